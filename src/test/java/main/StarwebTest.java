/*
 * Drives the Starweb application through its menu bar and the view's mouse handler, checking board
 * state, Global settings and whether the AI is thinking. Each test builds a fresh app with a small
 * board, a short search and the user as Player 1. Teardown gives both sides to the user, aborts
 * any search and joins threads named "AI", so no search runs on into the next test. Menu items are
 * looked up by their text, with submenus searched depth-first.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import game.Game;
import game.State;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

//------------------------------------------------------------------------------

class StarwebTest
{
	Starweb app;
	JMenuBar menuBar;

	@BeforeEach
	void setUp()
	{
		// Global's fields are static and earlier tests change them, so each test resets every
		// setting before the app is built.
		Global.playerColour = 1;
		Global.size = 0;
		Global.searchTime = 0.05;
		Global.showLegalMoves = false;
		Global.showLastMove = true;
		Global.showMoveOrder = false;
		Global.showWorking = true;
		Global.showCellIndices = false;
		app = new Starweb();
		app.createContent();
		menuBar = app.createMenuBar();
	}

	@AfterEach
	void tearDown() throws Exception
	{
		// Setting 3 gives both sides to the user, so no further AI move is wanted while the search
		// is stopped.
		Global.playerColour = 3;
		if (app.game().isThinking())
			app.game().abortSearch();
		// An aborted search still finishes on its thread, and may print; wait for every AI thread.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("AI"))
				thread.join(20000);
		assertTrue(!app.game().isThinking());
	}

	State state()
	{
		return app.game().state();
	}

	/**
	 * Looks through each top-level menu in turn and throws IllegalArgumentException naming the
	 * text if none holds it, so a renamed item fails the test loudly.
	 */
	JMenuItem item(String text)
	{
		for (int m = 0; m < menuBar.getMenuCount(); m++)
		{
			JMenuItem found = find(menuBar.getMenu(m), text);
			if (found != null)
				return found;
		}
		throw new IllegalArgumentException(text);
	}

	/**
	 * A submenu is searched before its own text is compared, and the first match in menu order
	 * wins; returns null when nothing matches.
	 */
	static JMenuItem find(JMenu menu, String text)
	{
		for (Component c : menu.getMenuComponents())
		{
			JMenuItem found = c instanceof JMenu ? find((JMenu) c, text) : null;
			if (found == null && c instanceof JMenuItem && ((JMenuItem) c).getText().equals(text))
				found = (JMenuItem) c;
			if (found != null)
				return found;
		}
		return null;
	}

	void click(String text)
	{
		// doClick(0) fires the item's action at once, holding it pressed for zero milliseconds.
		item(text).doClick(0);
	}

	/**
	 * The middle cell of the small board lies near the centre of the view's first layout.
	 */
	void press(int x, int y)
	{
		// Calls mousePressed directly with a built event at (x, y) in view coordinates, with one
		// click and no modifiers.
		app.gameView().mousePressed(new MouseEvent(app.gameView(), MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
	}

	/**
	 * Polls every 10 ms for up to 20 seconds and then asserts the condition, so a timeout fails
	 * the test rather than hanging it.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		long until = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < until)
			Thread.sleep(10);
		assertTrue(condition.getAsBoolean());
	}

	//-------------------------------------------------------------------------

	@Test
	void pressPlacesPieceAndAiAnswers() throws Exception
	{
		// The user's White piece is placed at once, while the AI's Black reply comes from its own
		// thread and is waited for.
		press(170, 235);
		assertEquals(1, state().white().cardinality());
		waitFor(() -> state().black().cardinality() == 1 && !app.game().isThinking());
		assertEquals(Game.P1, state().mover());

		// An occupied cell and a point far off the board change nothing.
		press(170, 235);
		press(5, 5);
		assertEquals(1, state().white().cardinality());
		// Two moves in all, the user's and the AI's reply, because the repeated press and the
		// off-board press added none.
		assertEquals(2, state().moveCount());
		assertTrue(!app.game().isThinking());
	}

	@Test
	void restartEmptiesBoard()
	{
		// With both sides given to the user, no AI search runs during this test.
		Global.playerColour = 3;
		app.game().makeMove(state().legalMoves().get(0), true);
		app.game().makeMove(state().legalMoves().get(0), true);
		click("Restart");
		assertTrue(state().white().isEmpty() && state().black().isEmpty());
		assertEquals(Game.P1, state().mover());
		assertEquals(0, state().moveCount());
	}

	@Test
	void playOutFillsBoardAndScores()
	{
		// The random playout fills every empty cell, and the winner must follow the score rule:
		// the higher total wins, and a tie goes to Player 2.
		click("Play Out (Random)");
		assertTrue(state().empty().isEmpty());
		int[] scores = new int[3];
		state().scoreGroups(scores);
		assertEquals(scores[1] > scores[2] ? Game.P1 : Game.P2, state().winner());
	}

	@Test
	void timePlayoutsKeepsPosition()
	{
		Global.playerColour = 3;
		app.game().makeMove(state().legalMoves().get(5), true);
		State before = new State(state());
		// System.out is swapped for a buffer and restored in finally, so the report can be checked
		// and later tests print normally.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try
		{
			click("Time Playouts");
		}
		finally
		{
			System.setOut(out);
		}
		// The report opens with the playout count, which is 100000.
		assertTrue(printed.toString().startsWith("100000 games in "));
		assertTrue(before.equals(state()));
		assertEquals(before.moveCount(), state().moveCount());
		assertEquals(Game.Empty, state().winner());
	}

	@Test
	void choosePlayerSetsWhoTheAiPlays() throws Exception
	{
		// With the user as Player 2, the AI opens as Player 1.
		click("Player 2");
		assertEquals(2, Global.playerColour);
		// The AI opens as Player 1, then waits for the user.
		waitFor(() -> state().white().cardinality() == 1 && !app.game().isThinking());
		click("Both");
		assertEquals(3, Global.playerColour);
		// The user moves for Player 2 as mousePressed does, and no AI answers.
		app.game().makeMove(state().legalMoves().get(0), true);
		app.game().nextMove();
		// A fixed pause gives time for any AI move that wrongly started to show up in the move
		// count.
		Thread.sleep(200);
		assertEquals(2, state().moveCount());
		assertTrue(!app.game().isThinking());
		// With None chosen, the AI plays both sides, so moves keep coming without the user.
		click("None");
		assertEquals(0, Global.playerColour);
		waitFor(() -> state().moveCount() >= 4);
		click("Player 1");
		assertEquals(1, Global.playerColour);
	}

	@Test
	void boardSizes()
	{
		click("Large");
		assertEquals(1, Global.size);
		// The empty large board offers 217 legal moves and the small one 103, and the text form
		// holds 18 '-' characters at either size.
		assertEquals(217, state().legalMoves().size());
		assertEquals(18, state().toString().chars().filter(ch -> ch == '-').count());
		click("Small");
		assertEquals(0, Global.size);
		assertEquals(103, state().legalMoves().size());
		assertEquals(18, state().toString().chars().filter(ch -> ch == '-').count());
	}

	@Test
	void boardSizeDuringSearchStartsNewGame() throws Exception
	{
		// A 10 second search is still running when the size changes.
		Global.searchTime = 10;
		click("Player 2");
		Game old = app.game();
		// The AI, opening as Player 1, is well into its search when the user reaches the Board menu.
		Thread.sleep(1000);
		// Changing size stops the old game's search and starts a new game, in which the AI, still
		// Player 1, begins thinking at once.
		click("Large");
		assertTrue(!old.isThinking());
		assertEquals(217, state().legalMoves().size());
		assertTrue(app.game().isThinking());
	}

	@Test
	void acceleratorsAreDistinct()
	{
		Set<KeyStroke> keys = new HashSet<KeyStroke>();
		// Each accelerator on a top-level menu item must be new to the set, and the failure
		// message names the item; items inside submenus are not visited.
		for (int m = 0; m < menuBar.getMenuCount(); m++)
			for (Component c : menuBar.getMenu(m).getMenuComponents())
				if (c instanceof JMenuItem && ((JMenuItem) c).getAccelerator() != null)
					assertTrue(keys.add(((JMenuItem) c).getAccelerator()), ((JMenuItem) c).getText());
	}

	@Test
	void searchTimes()
	{
		for (int secs : new int[] { 1, 2, 4, 8, 16, 32, 64 })
		{
			// The labels are the seconds followed by "s", and clicking one both sets
			// Global.searchTime and selects that item.
			click(secs + "s");
			assertEquals(secs, Global.searchTime);
			assertTrue(item(secs + "s").isSelected());
		}
	}

	@Test
	void showCheckBoxesFlipTheirFlags()
	{
		Map<String, BooleanSupplier> flags = Map.of(
			"Show Last Move", () -> Global.showLastMove,
			"Show Move Order", () -> Global.showMoveOrder,
			"Show Working", () -> Global.showWorking,
			"Show Cell Indices", () -> Global.showCellIndices);
		// Each toggle must flip both its Global flag and its menu check state.
		for (Map.Entry<String, BooleanSupplier> flag : flags.entrySet())
		{
			boolean before = flag.getValue().getAsBoolean();
			click(flag.getKey());
			assertEquals(!before, flag.getValue().getAsBoolean(), flag.getKey());
			assertEquals(!before, item(flag.getKey()).isSelected(), flag.getKey());
		}
	}

	/**
	 * Paints the view and counts the pixels in the grey of the legal move dots.
	 */
	int greyPixels()
	{
		// The image takes the view's current size, and paint draws into it off screen.
		BufferedImage image = new BufferedImage(app.gameView().getWidth(), app.gameView().getHeight(), BufferedImage.TYPE_INT_RGB);
		app.gameView().paint(image.createGraphics());
		int count = 0;
		// The mask drops the alpha byte, so only the exact RGB value 0xdcdcdc counts.
		for (int pixel : image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth()))
			if ((pixel & 0xffffff) == 0xdcdcdc)
				count++;
		return count;
	}

	@Test
	void showLegalMovesDrawsDots()
	{
		int without = greyPixels();
		click("Show Legal Moves");
		assertTrue(Global.showLegalMoves && item("Show Legal Moves").isSelected());
		// More than 1000 extra grey pixels shows the dots were drawn, and turning them off must
		// restore the exact count.
		assertTrue(greyPixels() > without + 1000);
		click("Show Legal Moves");
		assertTrue(!Global.showLegalMoves && !item("Show Legal Moves").isSelected());
		assertEquals(without, greyPixels());
	}

	@Test
	void restartDuringSearchPlacesNothing() throws Exception
	{
		// With a 10 second search, the AI is still thinking when Restart is clicked.
		Global.searchTime = 10;
		press(170, 235);
		waitFor(() -> app.game().isThinking());
		click("Restart");
		assertTrue(!app.game().isThinking());
		// The pause gives a stopped search time to place a move if it were going to; the board
		// must stay empty with Player 1 to move.
		Thread.sleep(500);
		assertTrue(state().white().isEmpty() && state().black().isEmpty());
		assertEquals(Game.P1, state().mover());
		assertTrue(!app.game().isThinking());
	}

	@Test
	void resetToDefault()
	{
		// Moves settings away from their defaults; Show Working starts on, so clicking it turns it
		// off.
		for (String label : new String[] { "Both", "Large", "8s", "Show Legal Moves", "Show Working", "Show Cell Indices" })
			click(label);
		click("Reset to Default");
		// The defaults are the user as Player 1, a small board, a 2 second search, and only Show
		// Last Move and Show Working on; the menu items must agree.
		assertEquals(1, Global.playerColour);
		assertEquals(0, Global.size);
		assertEquals(103, state().legalMoves().size());
		assertEquals(2, Global.searchTime);
		assertTrue(!Global.showLegalMoves && Global.showLastMove && !Global.showMoveOrder && Global.showWorking && !Global.showCellIndices);
		for (String label : new String[] { "Player 1", "Small", "2s", "Show Last Move", "Show Working" })
			assertTrue(item(label).isSelected(), label);
		for (String label : new String[] { "Both", "Large", "8s", "Show Legal Moves", "Show Move Order", "Show Cell Indices" })
			assertTrue(!item(label).isSelected(), label);
	}
}

//------------------------------------------------------------------------------

/*
 * Starts the Swing application and handles its menu commands. main builds a frame whose content is
 * a GameView linked to a Game, with a MainMenu that reports back to this object. actionPerformed
 * and itemStateChanged route each item by its label: they change Global settings, restart or
 * replace the game, and repaint the view. Restart, the four player choices and the two board sizes
 * abort any search in progress before acting.
 */
package main;

import game.Game;

import graphics.GameView;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;

//------------------------------------------------------------------------------

public class Starweb implements ActionListener, ItemListener
{
    protected static final String appName = "Starweb";
	/**
	 * The frame is static so showAboutDialog can use it as the dialog's owner; createGUI sets it.
	 */
	private static JFrame frame;
	
	/**
	 * Replaced by a new Game when the board size changes, so a reference taken earlier still
	 * points to the previous game; fetch the current one through game().
	 */
	protected Game game;
	protected GameView gameView;
	
	//-------------------------------------------------------------------------
	
    public Game game()
    {
    	return game;
    }
    
    //-------------------------------------------------------------------------
    
    public GameView gameView()
    {
    	return gameView;
    }

    //-------------------------------------------------------------------------
    
    void timePlayouts()
    {
    	// Time a batch of light random playouts
    	int numPlayouts = 100000;
    	Game gm = new Game(Global.size);
    	long startAt = System.currentTimeMillis();
    	for (int p = 0; p < numPlayouts; ++p)
    	{
    		gm.restart();
    		gm.playout(false);
    	}
    	long endAt = System.currentTimeMillis();
    	// The millisecond difference divided by 1000.0 gives fractional seconds: 2534 ms prints
    	// "100000 light playouts in 2.534s.".
    	double secs = (endAt - startAt) / 1000.0;
    	System.out.println("" + numPlayouts + " light playouts in " + secs + "s.");
    }
    
    //-------------------------------------------------------------------------
    
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The branches are tested in order and the first label match wins; an unmatched label does
		// nothing. Most tests use ==, which matches here because the menu labels and these tests
		// are the same string literals.
		JMenuItem source = (JMenuItem) e.getSource();
		
		if (source.getText() == "Restart")
		{
			if (game.isThinking())
				game.abortSearch();
			game.startNewGame();
		}
		else
		if (source.getText() == "Play Out (Random)")
		{
			game.playout(true);
			System.out.println(game.state().toString());
			gameView.repaint();
		}
		else
		if (source.getText().equals("Time Playouts"))
		{
			game.timePlayouts();
			gameView.repaint();
		}
		else
		if (source.getText() == "None")
		{
			if (game.isThinking())
				game.abortSearch();
			Global.playerColour = 0;
			gameView.repaint();
			game.nextMove();
		}
		else
		if (source.getText() == "Player 1")
		{
			if (game.isThinking())
				game.abortSearch();
			Global.playerColour = 1;
			gameView.repaint();
			game.nextMove();
		}
		else
		if (source.getText() == "Player 2")
		{
			if (game.isThinking())
				game.abortSearch();
			Global.playerColour = 2;
			gameView.repaint();
			game.nextMove();
		}
		else
		if (source.getText() == "Both")
		{
			if (game.isThinking())
				game.abortSearch();
			Global.playerColour = 3;
			gameView.repaint();
			game.nextMove();
		}
		else
		if (source.getText() == "1s")
		{
			// The search-time choices only store the seconds; no search in progress is aborted.
			Global.searchTime = 1;
		}
		else
		if (source.getText() == "2s")
		{
			Global.searchTime = 2;
		}
		else
		if (source.getText() == "4s")
		{
			Global.searchTime = 4;
		}
		else
		if (source.getText() == "8s")
		{
			Global.searchTime = 8;
		}
		else
		if (source.getText() == "16s")
		{
			Global.searchTime = 16;
		}
		else
		if (source.getText() == "32s")
		{
			Global.searchTime = 32;
		}
		else
		if (source.getText() == "64s")
		{
			Global.searchTime = 64;
		}
		else
		if (source.getText() == "Reset to Default")
		{
			// The labels of Global's starting values. Every Settings item that differs is chosen as
			// the user would choose it, so each flag flips with its check box and the Small branch
			// makes its new game. A radio item is only ever chosen: its group clears the others.
			List<String> defaults = Arrays.asList("Player 1", "Small", "2s", "Show Last Move", "Show Working");
			// Starts from the children of the menu that holds Reset to Default. Each submenu's
			// items are appended as it is reached, so the index loop also visits nested items;
			// separators match neither type and are skipped.
			List<Component> items = new ArrayList<Component>(Arrays.asList(source.getParent().getComponents()));
			for (int n = 0; n < items.size(); n++)
			{
				if (items.get(n) instanceof JMenu)
					items.addAll(Arrays.asList(((JMenu) items.get(n)).getMenuComponents()));
				else
				if (items.get(n) instanceof JCheckBoxMenuItem || items.get(n) instanceof JRadioButtonMenuItem)
				{
					JMenuItem item = (JMenuItem) items.get(n);
					boolean on = defaults.contains(item.getText());
					// For example, with Player 2 and Show Cell Indices selected: Player 1 is
					// clicked, Player 2 is left for its group to clear, and Show Cell Indices is
					// clicked off. That last click flips its Global flag through itemStateChanged.
					if (on != item.isSelected() && (on || item instanceof JCheckBoxMenuItem))
						item.doClick(0);
				}
			}
		}
		else
		if (source.getText() == "Refresh View")
		{
			// The flag is set before repaint so the paint it schedules sees it.
			gameView.setRedrawBoard(true);
			gameView.repaint();
		}
		else
		if (source.getText() == "About")
		{
			showAboutDialog();
		}
		else
		if (source.getText() == "Quit")
		{
			// Ends the JVM at once with status 0, the same effect as closing the window.
			System.exit(0);
		}
		else
		if (source.getText().equals("Small"))
		{
			// The old game's search is stopped first, as Restart does, and the new game is started
			// as createContent starts the first, so the AI opens if it plays Player 1.
			if (game.isThinking())
				game.abortSearch();
			Global.size = 0;
			// The view is reused, so the new game is linked to it and the view is flagged to
			// recalculate its graphics for the new board size.
			game = new Game(Global.size);
			game.linkView(gameView);
			gameView.setRecalculateGraphics(true);
			game.startNewGame();
			gameView.repaint();
		}
		else
		if (source.getText().equals("Large"))
		{
			if (game.isThinking())
				game.abortSearch();
			Global.size = 1;
			game = new Game(Global.size);
			game.linkView(gameView);
			gameView.setRecalculateGraphics(true);
			game.startNewGame();
			gameView.repaint();
		}
	}

	//-------------------------------------------------------------------------
	
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		// Fires once per check-box change, whether from a user click or from doClick in Reset to
		// Default.
		JMenuItem source = (JMenuItem) e.getSource();
		
		if (source.getText().equals("Show Legal Moves"))
		{
			Global.showLegalMoves = !Global.showLegalMoves;
			gameView.repaint();
		}
		else
		if (source.getText().equals("Show Last Move"))
		{
			Global.showLastMove = !Global.showLastMove;
			gameView.repaint();
		}
		else
		if (source.getText().equals("Show Move Order"))
		{
			Global.showMoveOrder = !Global.showMoveOrder;
			gameView.repaint();
		}
		else
		if (source.getText().equals("Show Working"))
		{
			Global.showWorking = !Global.showWorking;
			gameView.repaint();
		}
		else
		if (source.getText().equals("Show Cell Indices"))
		{
			Global.showCellIndices = !Global.showCellIndices;
			gameView.repaint();
		}
	}
	
	//-------------------------------------------------------------------------
	
	public void showAboutDialog()
	{
		// Line breaks are written into the text because JOptionPane shows each newline as a new
		// line.
		String aboutMessage =
				"Add a piece of your colour each turn.\n" +
				"\n" +
				"The board has 18 corners. Same-coloured groups score 1 pt for the first\n" + 
				"corner + 2 pts for the second corner + 3 pts for the third corner, etc.\n" +
				"\n" +
				"The player with the highest total score wins. Player 2 wins if scores are equal.\n" +
				"\n" +
				"Game by Alex Sample (c) 2017.\n" +
				"App by Jordan Example (c) 2017.\n" +
				"\n" +
				"Version 1.0";
		
		// The dialog is owned by the main frame and placed relative to it.
		JOptionPane.showMessageDialog(frame, aboutMessage, appName, JOptionPane.PLAIN_MESSAGE);
	}	
	
	//-------------------------------------------------------------------------

	public JMenuBar createMenuBar()
	{
		// This object serves as both listeners, so every menu command arrives in actionPerformed
		// or itemStateChanged here.
		return new MainMenu(this, this);
	}

	//-------------------------------------------------------------------------
	
	Container createContent()
	{
        // Create game object
        game = new Game(Global.size);
        // The game is started before the view exists and is linked to the view afterwards, in that
        // order. The Small and Large branches link first instead, because their view already
        // exists.
        game.startNewGame();
        
        // Create canvas
        gameView = new GameView(320, 480);
        gameView.setMainFrame(this);
        
        // Link view to game and draw board
        game.linkView(gameView);
		
        // Return drawing canvas
		return gameView;
	}
		
	//-------------------------------------------------------------------------
		
	private static void createGUI()
	{
		// Takes effect only for frames created afterwards, so it runs before the JFrame is
		// constructed.
		JFrame.setDefaultLookAndFeelDecorated(true);

		// Create and set up the window.
		frame = new JFrame("Frame");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// Create and set up the content pane.
		Starweb app = new Starweb();
		// The content is created before the menu bar, so game and gameView are set before any
		// handler can use them.
		Container contentPane = app.createContent();
		frame.setContentPane(contentPane);

		// Create menu bar
		JMenuBar menuBar = app.createMenuBar();
		frame.setJMenuBar(menuBar);
		
		// Display the window.
		frame.setSize(700, 820);
		// A null argument centres the window on the screen; the title set last replaces the
		// placeholder "Frame".
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
		frame.setTitle(appName);
	}

	//-------------------------------------------------------------------------
	
	public static void main(String[] args)
	{
		createGUI();
	}
	
	//-------------------------------------------------------------------------

}

//------------------------------------------------------------------------------

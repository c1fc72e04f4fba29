/*
 * Checks that, with Show Working on, the AI search started by the user's move hands its root node
 * to the view, and that the root's children cover exactly the legal replies. The test polls up to
 * 20 seconds for the view's searchRoot. It then aborts the search and joins every thread named
 * "AI", so no search outlives the test.
 */
package graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import game.Game;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import main.Global;

import org.junit.jupiter.api.Test;

import search.Node;

//------------------------------------------------------------------------------

class GameViewTest
{
	@Test
	void showWorkingHandsSearchRootToView() throws Exception
	{
		Global.size = 0;
		Global.playerColour = 1;
		Global.searchTime = 5;
		Global.showWorking = true;
		Game game = new Game(Global.size);
		GameView view = new GameView(320, 480);
		game.linkView(view);

		// The user's move, as mousePressed makes it, starts the AI's search.
		game.makeMove(84, true);
		game.nextMove();
		// Legal moves are read from the position the AI must answer, so they can be matched
		// against the root's children.
		List<Integer> legal = game.state().legalMoves();
		long until = System.currentTimeMillis() + 20000;
		while (view.searchRoot == null && System.currentTimeMillis() < until)
			Thread.sleep(10);
		Node root = view.searchRoot;
		game.abortSearch();
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("AI"))
				thread.join(20000);

		assertNotNull(root);
		Set<Integer> moves = new HashSet<Integer>();
		for (Node child : root.children())
			moves.add(child.state().lastMove());
		assertEquals(new HashSet<Integer>(legal), moves);
	}
}

//------------------------------------------------------------------------------

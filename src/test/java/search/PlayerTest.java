/*
 * Checks that a Player of kind PLAYER_MC for Player 2 answers the opening move at cell 84 with a
 * legal move. Once every legal move but the first has been played, it must pick that one remaining
 * move.
 */
package search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import game.Game;

import java.util.List;

import main.Global;

import org.junit.jupiter.api.Test;

//------------------------------------------------------------------------------

class PlayerTest
{
	@Test
	void mcPlayerAnswersWithLegalMove()
	{
		Global.size = 0;
		Game game = new Game(Global.size);
		game.makeMove(84, true);
		Player player = new Player(Player.PLAYER_MC, Game.P2, 0.1, 0, game);
		assertTrue(game.state().legalMoves().contains(player.bestMove(game.state(), null, null)));

		List<Integer> legal = game.state().legalMoves();
		for (int n = 1; n < legal.size(); n++)
			game.makeMove(legal.get(n), false);
		// Only legal.get(0) is left empty, so it is the single possible answer.
		assertEquals(legal.get(0), player.bestMove(game.state(), null, null));
	}
}

//------------------------------------------------------------------------------

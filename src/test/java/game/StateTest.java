package game;

import static org.junit.jupiter.api.Assertions.assertEquals;

import main.Global;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

//------------------------------------------------------------------------------

class StateTest
{
	@BeforeAll
	static void smallBoard()
	{
		Global.size = 0;
		new Game(Global.size);
	}

	static int[] scores(State state)
	{
		int[] scores = new int[3];
		state.scoreGroups(scores);
		return scores;
	}

	@Test
	void groupScoresByCornersJoined()
	{
		// Cells 8 and 10 are corners of the small board's bottom row; 9 lies between them.
		State state = new State();
		state.addPieceAt(8, Game.P1);
		state.addPieceAt(10, Game.P1);
		state.addPieceAt(84, Game.P2);
		assertEquals(2, scores(state)[Game.P1]);
		assertEquals(0, scores(state)[Game.P2]);
		state.addPieceAt(9, Game.P1);
		assertEquals(3, scores(state)[Game.P1]);
	}

	/**
	 * Cells up to 84 hold 9 corners in one group, and the cells after them the other 9; up to 88
	 * they hold 10 corners against 8.
	 */
	static State fullBoard(int lastWhite)
	{
		State state = new State();
		for (int cell : state.legalMoves())
			state.addPieceAt(cell, cell <= lastWhite ? Game.P1 : Game.P2);
		return state;
	}

	@Test
	void higherTotalWinsAndTieGoesToPlayer2()
	{
		State state = fullBoard(88);
		assertEquals(55, scores(state)[Game.P1]);
		assertEquals(36, scores(state)[Game.P2]);
		assertEquals(Game.P1, state.checkWin());

		state = fullBoard(84);
		assertEquals(45, scores(state)[Game.P1]);
		assertEquals(45, scores(state)[Game.P2]);
		assertEquals(Game.P2, state.checkWin());
	}
}

//------------------------------------------------------------------------------

/*
 * Picks a uniformly random legal move from the given state using the shared generator, and ignores
 * the time, iteration, view and thread arguments.
 */
package search;

import game.Game;
import game.State;

import graphics.GameView;

import java.util.List;

public class SearchRandom extends Search {
	public SearchRandom(Game game) {
		super(game);
	}
	@Override
	public int search(State state, double seconds, int maxIterations,
					  GameView gameView, Thread runner) {
		game.state().deepCopy(state);
		List<Integer> legal = state.legalMoves();
		return legal.get(rng.nextInt(legal.size()));
	}
}

package search;

import game.Game;
import game.State;

import graphics.GameView;

import java.util.Random;

import main.Global;

/**
 * Engines play search moves on their own game copy. The random source is seeded from the clock, so
 * runs differ.
 */
abstract class Search {
	// Estimated value of the chosen move.
	protected double   estimate = 0.0;
	// Game engine.
	protected Game     game     = null;
	/* Shared random number source. */
	protected static Random rng = new Random(System.currentTimeMillis());

	public Search(Game game) {
		// The passed game is not used; a fresh engine of the global size is made.
		this.game = new Game(Global.size);
	}
	public double getEstimate() { return estimate; }
	public abstract int search(State state, double seconds, int maxIterations,
							   GameView gameView, Thread runner);
}

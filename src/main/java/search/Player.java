/*
 * Player pairs a side (who) with a move-choosing strategy picked by an integer type code. setType
 * builds the matching Search engine, and gives none for the human code or any unknown code.
 * bestMove passes this player's per-move time and iteration limits to that engine, and estimate
 * reads back the value the engine stored for its last choice.
 */
package search;

import game.Game;
import game.State;

import graphics.GameView;

public class Player {
	public static final int PLAYER_HUMAN  = 0;
	public static final int PLAYER_RANDOM = 1;
	public static final int PLAYER_MC     = 2;
	public static final int PLAYER_UCT    = 3;
	
	public static final int numPlayerTypes = 10;
	
	// Which player.
	protected int who;
	// Time per move in seconds.
	protected double seconds = 0.0;
	// Max # iterations per move
	protected int maxIterations = 0;
	
	/**
	 * Codes other than the four constants get no engine from setType and the label "?".
	 */
	protected int type;

	protected Search search = null;

	public Player(int type, int who, double secs,
				  int iters, Game game) {
		this.who = who;
		this.seconds = secs;
		this.maxIterations = iters;
		setType(type, game);
	}
	
	public int who() {
		return who;
	}
	public String name() {
		return Game.StateNames[who];
	}

	public void setSeconds(double secs) {
		seconds = secs;
	}
	public double seconds() { return seconds; }
	public int maxIterations() { return maxIterations; }

	public double estimate() {
		// Human players have no engine, so their estimate is always 0.0.
		return search == null ? 0.0 : search.getEstimate();
	}

	public void setType(int type, Game game) {
			this.type = type;
		switch (this.type) {
		case PLAYER_HUMAN:
			search = null;
			break;
		case PLAYER_RANDOM:
			search = new SearchRandom(game);
			break;
		case PLAYER_MC:
			search = new SearchMC(game);
			break;
		case PLAYER_UCT:
			search = new SearchUCT(game);
			break;
		default:
			search = null;
			break;
		}
	}
	public String label() {
		switch (type) {
		case PLAYER_HUMAN:
			return "Human";
		case PLAYER_RANDOM:
			return "Random";
		case PLAYER_MC:
			return "MC";
		case PLAYER_UCT:
			return "UCT";
		default:
			return "?";
		}
	}
	public int type() { return type; }
	public boolean isAI() {
		if (type != PLAYER_HUMAN) {
			return true;
		} else {
			return false;
		}
	}
	// Side-effect: updates the search estimate.
	public int bestMove(State state, GameView gameView, Thread runner) {
		// This needs an engine, and setType creates one only for the random, MC and UCT codes.
		return search.search(state, seconds, maxIterations, gameView, runner);
	}
}

package search;

import game.Game;
import game.State;

import graphics.GameView;

public class SearchMC extends Search {
	protected Node   root     = null;
	// MC/UCT exploration rate constant.
	protected double explorationRate = 0.5;

	public SearchMC(Game game) {
		super(game);
	}
	/**
	 * Flat Monte Carlo: each iteration plays out one root move, tried once each before the UCB
	 * choice takes over.
	 */
	@Override
	public int search(State state, double seconds, int maxIterations,
					  GameView gameView, Thread runner) {
		long startAt = System.currentTimeMillis();
		root = new Node(new State(state));
		for (int move : state.legalMoves()) {
			game.state().deepCopy(state);
			game.makeMove(move, false);
			root.addChild(new Node(new State(game.state())));
		}
		int iterations = 0;
		do {
			Node child = iterations < root.children().size() ?
				root.children().get(iterations) : getUCBChoice(root, true);
			game.state().deepCopy(child.state());
			int winner = game.playout(false);
			child.visit(winner);
			root.visit(winner);
			iterations++;
			// Limits are checked every 2000 iterations, as in SearchUCT.
			if (iterations % 2000 == 0 &&
				((runner != null && runner.isInterrupted()) ||
				 (seconds != 0.0 && System.currentTimeMillis() - startAt > (long)(seconds * 1000.0)))) {
				break;
			}
		} while (maxIterations == 0 || iterations < maxIterations);
		Node bestNode = bestRootChild(root, true);
		estimate = bestNode.winRate();
		return bestNode.state().lastMove();
	}

	/**
	 * Figure out the child with the highest UCB value.
	 * @param node
	 * @param doExplore
	 * @return The UCB-highest child.
	 */
	protected Node getUCBChoice(Node node, boolean doExplore) {
		Node bestChild = null;
		double bestValue = Double.NEGATIVE_INFINITY;
		double parentLog = Math.log((double)node.visits());
		int numFound = 0;
		for (Node child: node.children()) {
			double uctValue = 0.0;
			double exploit  = 0.0;
			double explore  = 0.0;
			int mover = node.state().mover();
			// Known outcomes score from the parent's mover: win 1, loss -1, draw (3) 0. A known
			// win is returned at once, since nothing scores higher.
			if (child.isKnown()) {
				if (child.known() == Game.All) {
					exploit = 0.0;
				} else if (child.known() == mover) {
					exploit = 1.0;
				} else {
					exploit = -1.0;
				}
				if (exploit == 1.0) {
					return child;
				}
			} else {
				// UCT
				exploit = child.winRate();
				// Exploration term sqrt(ln N / n): a parent with 100 visits and a child with 10
				// gives about 0.68, scaled by 0.5 to 0.34.
				explore = doExplore ? (Math.sqrt(parentLog /
												 (double)child.visits()))
					: 0.0;
			}
			uctValue = exploit + explorationRate * explore;
			if (uctValue > bestValue ||
				(uctValue == bestValue && rng.nextInt() % ++numFound == 0)) {
				bestChild = child;
				bestValue = uctValue;
			}
		}
		// Null when the node has no children.
		return bestChild;
	}

	/** Description: Find the child of the passed node with
	 * highest value.
	 *
	 * @param node
	 * @param robust
	 * @return bestChild
	 */
	protected Node bestRootChild(Node node, boolean robust) {
		/* Based on parameter, choose child with max value or max
		   visits (robustness). */
		double reward = Double.NEGATIVE_INFINITY;
		Node bestChild = null;
		double bestValue = Double.NEGATIVE_INFINITY;
		int bestVisits = 0;
		int numFound = 0;
		for (Node child: node.children()) {
			// Robust mode picks the most visited child. Otherwise it picks the highest reward,
			// with known outcomes mapped as in getUCBChoice.
			if (robust) {
				if (child.visits() > bestVisits ||
					(child.visits() == bestVisits &&
					 rng.nextInt(++numFound) == 0)) {
					bestVisits = child.visits();
					bestChild = child;
				}
			} else {
				reward = Double.NEGATIVE_INFINITY;
				int mover = node.state().mover();
				if (child.isKnown()) {
					if (child.known() == Game.All) {
						reward = 0.0;
					} else if (child.known() == mover) {
						reward = 1.0;
					} else {
						reward = -1.0;
					}
				} else {
					reward = child.winRate();
				}
				if (reward > bestValue ||
					(reward == bestValue && rng.nextInt(++numFound) == 0)) {
					bestValue = reward;
					bestChild = child;
				}
			}
		}
		return bestChild;
	}
}

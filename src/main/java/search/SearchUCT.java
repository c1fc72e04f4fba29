package search;

import game.Game;
import game.State;

import graphics.GameView;

import java.util.List;

/**
 * Each iteration resets the private game to the root state, then descends, expands one move, plays
 * out and backpropagates.
 */
public class SearchUCT extends SearchMC {
	public SearchUCT(Game game) {
		super(game);
	}
	@Override
	public int search(State state, double seconds, int maxIterations,
					  GameView gameView, Thread runner) {
		/* Trivial/invalid cases. */
		if (state.winner() != Game.Empty) {
			return Game.Off;
		}
		List<Integer> legal = state.legalMoves();
		if (legal.size() == 0) {
 			return 0;
		} else if (legal.size() == 1) {
			/* Delay a bit before playing the only move. */
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// Sleep cleared the flag; it is set again so the caller's stop request stands.
				Thread.currentThread().interrupt();
			}
			return legal.get(0);
		}
		game.state().deepCopy(state);
		buildTree(state, seconds, maxIterations, gameView, runner);
		// Tree search leaves moves on the private game, so it is reset to the searched state.
		game.state().deepCopy(state);
		Node bestNode = bestRootChild(root, true);
		// For a known child the estimate is its winner code, otherwise its win rate.
		estimate = bestNode.isKnown() ? bestNode.known() : bestNode.winRate();
		return bestNode.state().lastMove();
	}
	
	private void buildTree(State state,
							   double seconds, int maxIterations,
							   GameView gameView, Thread runner) {
		long startAt = System.currentTimeMillis();
		// Seconds to milliseconds, e.g. 1.5 gives 1500.
		long searchTime = (long)(seconds * 1000.0);
		int iterations = 0;
		root = new Node(new State(state));
		List<Integer> legal = state.legalMoves();
		root.setUnvisited(legal);
		do {
			game.state().deepCopy(state);
			Node leaf = descend(root);
			leaf = expand(leaf);
			int eval = evaluate(leaf);
			backpropagate(leaf, eval);
			iterations++;
			// Limits are only checked every 2000 iterations, so the time limit can be overshot.
			// With seconds and maxIterations both 0, only an interrupt ends the loop.
			if (iterations % 2000 == 0) {
				long currentTime = System.currentTimeMillis();
				if ((runner != null && runner.isInterrupted()) ||
					(seconds != 0.0 && currentTime - startAt > searchTime)) {
					break;
				}
				// Rate in iterations per second, e.g. 4000 iterations in 2.0 s gives 2000.
				double elapsed = (currentTime - startAt) / 1000.0;
				if (gameView != null) {
					gameView.setIterations((double)iterations / elapsed);
					gameView.setSearchRoot(root);
					gameView.repaint();
				}
			}
		} while (maxIterations == 0 || iterations < maxIterations);
		if (gameView != null) {
			gameView.setSearchRoot(null);
			gameView.repaint();
		}
		System.out.println(iterations + " iterations (UCT).");
	}

	/*
	 * Walk down the tree from root node following the highest-value
	 * child until a leaf node is reached.
	 */
	Node descend(Node node) {
		Node current = node;
		while (true) {
			// Stop at a terminal node or one that still has unexpanded moves.
			if (current.isKnown() || !current.allVisited()) {
				break;
			}
			current = getUCBChoice(current, true);
			if (current == null) {
				System.out.println("** null UCB choice at depth " +
								   node.depth() + ".");
				return node;
			}
			// Replay the chosen move so the private game matches the current node.
			game.makeMove(current.state().lastMove(), false);
		}
		return current;
	}

	/** Given a leaf node at the end of tree descent, expand it by
	 * choosing an unvisited move and creating a new node (child) for
	 * that move and its resulting state.
	 *
	 * @param node	The node for which to find a child.
	 * @return		The newly created child node.
	 */
	Node expand(Node node) {
		/* Leaf node is terminal, so no need to expand. */
		if (node.isKnown()) {
			return node;
		}
		if (!game.state().equals(node.state())) {
			System.out.println("** Unmatched state.");
			System.out.println("======================\nGame state:\n" +
							   game.state().toString());
			System.out.println("\nNode state:\n" + node.state().toString());
		}
		int move = node.unvisitedMove();
		if (move == -1) {
			System.out.println("** No unvisited move -- stopping UCT expansion.");
			return node;
		}
		game.makeMove(move, false);
		int winner = game.state().winner();
		Node child = new Node(new State(game.state()));
		node.addChild(child);
		// Terminal children get no unvisited list; isKnown checks keep them out of expansion.
		if (winner != Game.Empty) {
			child.setKnown(winner);
		} else {
			List<Integer> legal = game.state().legalMoves();
			child.setUnvisited(legal);
		}
		return child;
	}
	
	int evaluate(Node node) {
		// Terminal nodes skip the playout and return their stored winner code.
		return node.isKnown() ? node.known() : game.playout(false);
	}
	
	void backpropagate(Node node, int result) {
		// Each node on the path counts the result from the view of its own parent's mover.
		for (Node ptr = node; ptr != null; ptr = ptr.parent()) {
			ptr.visit(result);
		}
	}
 
	void printNode(Node node) {
		if (node == null) {
			System.out.print("null\n");
			return;
		}
		int value = node.value();
		int visits = node.visits();
		int cell = node.state().lastMove();
		String str = "" + (cell == Game.Off ? "Off" : cell) +
			" (" + value + "/" + visits + ")";
		if (node.isKnown()) {
			switch (node.known()) {
			case Game.P1:
				str += " = P1";
				break;
			case Game.P2:
				str += " = P2";
				break;
			case Game.All:
				str += " = All";
				break;
			default:
				str += " ?";
				break;
			}
		} else {
			double rate = (double)value / (double)visits;
			str += " = " + rate;
		}
		str += " mover=" + node.state().mover() + ", winner=" + node.state().winner() + ".";
		System.out.println(str);
	}

	void printRoot(Node node) {
		if (node == null) {
			System.out.print("No root.\n");
			return;
		}
		printNode(node);
		System.out.print("\n");
		for (Node ptr : node.children()) {
			System.out.print("  ");
			printNode(ptr);
		}
	}

	void dumpWorking(State state, int iterations) {
		System.out.println("%========================================\n% " +
						   iterations + " iterations.");
		double maxValue = -1.0;
		/* Get max (most positive) value of all root's children. */
		for (Node node : root.children()) {
			if ((double)node.value() / (double)node.visits() > maxValue) {
				maxValue = (double)node.value() / (double)node.visits();
			}
		}
		System.out.println("% maxValue=" + maxValue);
		int maxVisits = 0;
		for (Node node : root.children()) {
			if (node.visits() > maxVisits) {
				maxVisits = node.visits();
			}
		}
		System.out.println("% maxVisits=" + maxVisits);
		/* Write the cells of the board that are on the board. */
		for (int cell = 0; cell < Game.cells; cell++) {
			if (Game.onBoard(cell)) {
				System.out.println("  " + cell + " Hexagon");
			}
		}
		/* Write the stones currently on the board. */
		for (int cell = 0; cell < Game.cells; cell++) {
			int value = state.stateAt(cell);
			if (value == Game.P1) {
				System.out.println("  " + cell + " P1");
			} else if (value == Game.P2) {
				System.out.println("  " + cell + " P2");
			}
		}
		/* Write each root child. */
		for (Node node : root.children()) {
			int cell = node.state().lastMove();
			// Radius is (visits / (maxVisits + 1)) to the power 0.25, e.g. 16 visits with a
			// maximum of 255 gives 0.5.
			double radius = Math.pow((double)node.visits() / (double)(maxVisits + 1),
									 0.25d);
			double reward = (double)node.value() / (double)node.visits();
			if (node.isKnown()) {
				reward = node.known() == state.mover() ? 1 : -1;
			}
			int  sign = reward < 0.0 ? -1 : 1;
			// The signed fourth root stretches small rewards: 0.0625 becomes 0.5, giving alpha
			// 0.75.
			reward = sign * Math.pow(Math.abs(reward), 0.25d);
			/* Map the -1..1 reward to 0..1. */
			double alpha = 0.5d + 0.5d * reward;
			if (alpha < 0.0) {
				alpha = 0.0;
			} else if (alpha > 1.0) {
				alpha = 1.0;
			}
			System.out.println("  " + cell + " " +
							   String.format("%.3f", alpha) + " " +
							   String.format("%.3f", radius) + " Disc");
		}
	}
}

package search;

import game.Game;
import game.State;

import java.util.ArrayList;
import java.util.List;

/**
 * Search tree node. value counts results from the view of the player whose move led here, so
 * winRate lies in -1..1.
 */
public class Node {
	// The state associated with this node. This includes the mover.
	protected State  state    = null;
	// List of unvisited moves.
	protected List<Integer> unvisited;

	// Simulation statistics
	protected int value   = 0; // wins minus losses
	protected int visits  = 0;
	protected int known   = 0; // Outcome is known

	protected Node parent  = null;
	protected List<Node>  children = new ArrayList<Node>();

	public Node(State _state) {
		state = _state;
	}
	public State state() {
		return state;
	}
	public boolean isKnown() {
		if (known > 0) {
			return true;
		} else {
			return false;
		}
	}

	public int known() { return known; }
	public void setKnown(int winner) { known = winner; }

	public int value() { return value; }
	public int visits() { return visits; }
	public Node parent() { return parent; }
	public List<Node> children() { return children; }
	public void addChild(Node child) {
		child.parent = this;
		children.add(child);
	}
	/* Remove and return an unvisited move chosen at random. */
	public int unvisitedMove() {
		if (unvisited.isEmpty()) {
			System.out.println("** Empty unvisited list.");
			return -1;
		}
		int n = Game.rng.nextInt(unvisited.size());
		int moveN = unvisited.get(n);
		unvisited.remove(n);
		return moveN;
	}
	public void setUnvisited(List<Integer> moves) {
		// The list is kept, not copied, so unvisitedMove removes moves from the caller's list.
		unvisited = moves;
	}
	public boolean allVisited() {
		return unvisited.isEmpty();
	}
	public double winRate() {
		// 0 if all draws
		return (double)value / (double)visits;
	}
	public void visit(int winner) {
		// Draws (winner 3) and nodes with a known outcome add a visit but leave value unchanged.
		if (isKnown() || winner == Game.All) {
			// No update needed.
		} else {
			// The root has no parent, so its results are credited to player 2.
			int owner = parent == null ? Game.P2 : parent.state.mover();
			if (winner == owner) {
				value++;
			} else {
				value--;
			}
		}
		visits++;
	}
	public int depth() {
		return parent == null ? 0 : parent().depth() + 1;
	}
}

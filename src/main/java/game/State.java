/*
 * Holds one board position as two BitSets of white (P1) and black (P2) stones, plus a packed int
 * for mover, winner, last move and move count. makeMove adds a stone for the side chosen by
 * move-count parity and then checks for a win. A game is decided only when no empty on-board cell
 * remains: each group touching corner cells scores x(x+1)/2, where x is its corner count. Geometry
 * comes from Game's static tables.
 */
package game;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class State {

	protected BitSet white=new BitSet();
	protected BitSet black=new BitSet();
	/**
	 * Each field is 9 bits wide, so values up to 511 fit; on 19x19, Off=362 fits.
	 */
	private int info;

	//State Constructor
	//=================
	public State() {
		reset();
	}
	public State(State source) { deepCopy(source); }
	
	// FUNCTIONS
	//==========
	public void reset() {
		white.clear();
		black.clear();
		info=0;
		setMover(Game.P1);
		setLastMove(Game.Off); 
	}

	public void deepCopy(State source)
	{
		// Clones, so the copy shares no BitSet with source.
		white=(BitSet)(source.white.clone());
		black=(BitSet)(source.black.clone());

		info=source.info;
	}
	
	/**
	 * Compares stones and mover only; winner, last move and count are ignored.
	 */
	public boolean equals(State o)
	{
		if (!(white.equals(o.white))) return false;
		if (!(black.equals(o.black))) return false;
		if (mover()!=o.mover()) return false;
		
		return true;
	}
	
	public BitSet white() { return white; }
	public BitSet black() { return black; }
	/**
	 * The union of the stones is flipped over 0..cells-1, then masked to board cells, which leaves
	 * the empty on-board cells.
	 */
	public BitSet empty() { BitSet empty=(BitSet)white.clone(); empty.or(black); empty.flip(0,Game.cells); empty.and(Game.onBoard); return empty; }
	
	// info packs mover (bits 0-2), winner (bits 3-5), last move (bits 6-14) and move count (bits 15-23)
	public int mover()   { return (info&7); }
	public void setMover(int who)   { info&=~7; info|=(who&7); }
	public int winner()    { return ((info>>3)&7); }
	public void setWinner(int who)    { info&=~0x0038; info|=(who&7)<<3; }
	public int lastMove() { return ((info>>6)&511); }
	public void setLastMove(int cell) { info&=~0x7fc0; info|=(cell&511)<<6; }
	public int moveCount() { return ((info>>15)&511); }
	public void setMoveCount(int num) { info&=~0xff8000; info|=(num&511)<<15; }
	
	
	// PIECE (handling)
	//=================
	
	public int stateAt(int cell) { if (cell==Game.Off) return Game.Empty; else if (white.get(cell)) return Game.P1; else if (black.get(cell)) return Game.P2; else return Game.Empty; }
	
	public void addPieceAt(int cell,int who)
	{
		// Any who other than P1 goes to black.
		if (who==Game.P1)
		{
			white.set(cell);
		}
		else
		{
			black.set(cell);
		}
		setMoveCount(moveCount()+1);
		setLastMove(cell);
	}
	
	public void makeMove(int cell)
	{
		// Count 0 gives P1 and count 1 gives P2; this parity, not the stored mover, picks the
		// colour.
		int mover=moveCount()%2+1;
		addPieceAt(cell,mover);
		
		// checkWin sees the new stone before the mover flips.
		checkWin();
		
		int nextMover=(moveCount()%2)+1;
		setMover(nextMover);
	}
	
	public int checkWin() {
		int winner=Game.Empty;
		BitSet empty=empty();
		// No result is set while any on-board cell is empty.
		if (empty.isEmpty())
		{
			int[] scores=new int[3];
			scoreGroups(scores);
			// Equal scores give the win to P2.
			if (scores[1]>scores[2]) winner=Game.P1;
			else if (scores[1]<scores[2]) winner=Game.P2;
			else winner=Game.P2; // DRAW
			setWinner(winner);
		}
		return winner;
	}
	
	public void scoreGroups(int[] scores)
	{
		// for every group reached from a corner cell:
		// score x[x+1]/2 where x=num corner cells in that group
		
		BitSet visited=new BitSet();
		// A one-element array, so the recursive visitGroup can add to the count.
		int[] count=new int[1];
		// Need to iterate over *occupied* CORNER cells
		for (int cell=Game.corners.nextSetBit(0); cell>=0; cell=Game.corners.nextSetBit(cell+1))
		{
			// visited persists across corners, so a group touching several corners is scored once.
			if (visited.get(cell)) continue;
			int who=stateAt(cell);
			if (who==Game.Empty) continue;
			count[0]=0; visitGroup(cell,who,visited,count);
			// For example, a group touching 4 corners scores 4*5/2=10.
			int value=count[0]*(count[0]+1)/2;
			if (white.get(cell)) scores[Game.P1]+=value;
			else if (black.get(cell)) scores[Game.P2]+=value;
		}
	}
	
	void visitGroup(int cell,int who,BitSet visited,int[] count)
	{
		if (Game.corners.get(cell)) count[0]++;
		visited.set(cell);
		for (int dirn=0; dirn<Game.numDirns; dirn++)
		{
			int cellN=Game.steps[cell][dirn][1];
			if (cellN==Game.Off) continue;
			if (visited.get(cellN)) continue;
			// Follows only neighbours of the same colour, so the group is a connected
			// single-colour region.
			if (stateAt(cellN)!=who) continue;
			visitGroup(cellN,who,visited,count);			
		}
	}
			

	
	public List<Integer> legalMoves()
	{
		List<Integer> legal=new ArrayList<Integer>();
		BitSet empty=empty();
		for (int cell=empty.nextSetBit(0); cell>=0; cell=empty.nextSetBit(cell+1))
		{
			if (!Game.onBoard(cell)) continue;
			legal.add(cell);
		}
		return legal;
	}
	
	// Display
	//========
	public String toString()
	{
		String str="";

		// Each row has 3*rows character columns, which leaves room for the slanted hex layout.
		char[][] map=new char[Game.rows][3*Game.rows];
		for (int row=0; row<Game.rows; row++) for (int col=0; col<3*Game.rows; col++) map[row][col]=' ';
		
		for (int cell=0; cell<Game.cells; cell++)
		{
			if (!Game.onBoard(cell)) continue;
			int row=cell/Game.cols;

			// This shears rows to draw the hexes; for example, with 13 rows, row 0 col 8 lands at
			// column 16+0-1-6=9.
			int col=2*(cell%Game.cols)+row-1-Game.rows/2;
			char ch=(Game.onBoard(cell)?'.':' ');
			if (Game.corners.get(cell)) ch='-';
			if (stateAt(cell)==Game.P1) ch='o';
			else if (stateAt(cell)==Game.P2) ch='x';
			// Marks the last move in upper case; '.' and '-' are unchanged.
			if (cell==lastMove()) ch=Character.toUpperCase(ch);
			
			map[row][col]=ch;
		}
		
		for (int row=0; row<Game.rows; row++)
		{
			// Rows print in reverse, so row 0 appears at the bottom.
			for (int col=0; col<3*Game.rows; col++) str=str+map[Game.rows-1-row][col];
			str+="\n";
		}
		
		str+="moveCount="+moveCount()+", winner="+winner()+", mover="+mover()+", lastMove="+lastMove();
				
		return str;
	}
}

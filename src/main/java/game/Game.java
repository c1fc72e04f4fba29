/*
 * Sets up a hexagonal board on a rows-by-cols grid, runs a game on it, and starts the computer
 * player's search when it is the computer's turn. construct and construct3Axes fill the static
 * geometry tables: the on-board cells, six directions, step lookups and corner cells. State reads
 * these tables for its moves and scoring. restart, makeMove and playout drive the shared State.
 * nextMove starts an AIThread whenever the computer is to move, and the thread hands its result
 * back through makeComputerMove, which calls nextMove again. Because of that loop,
 * computer-versus-computer games keep going on their own.
 */
package game;

import graphics.GameView;

import java.util.BitSet;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import main.Global;
import main.Stats;

import search.Player;

public class Game {
	protected GameView gameView=null;
	
	// Global Game-wide variables (not restricted to board size)
	//=========================
	public static final int Empty=0,P1=1,P2=2,All=3;
	/**
	 * Indexed by the player constants, so P1 is shown as "White" and P2 as "Black".
	 */
	public static final String[] StateNames={"Empty","White","Black","All"};
	public static final int numPlayers=2;
	
	// Game Constants
	//===============
	public static int rows=1,cols=1,cells=rows*cols,Off=cells+1;
	protected State state;

	// ALGEBRA
	protected int[] moveOrder;
	public static Random rng=new Random(System.currentTimeMillis());
	/**
	 * Static, so State reads them directly; they stay valid only once construct has run for the
	 * current size.
	 */
	protected static BitSet onBoard,corners;
	protected static int numDirns=6; public static int[][] dirns;
	/**
	 * Indexed [cell][dirn][dist], where dist runs from 0 to maxDist and dist 0 is the cell itself.
	 */
	public static final int maxDist=5; public static int[][][] steps;

	// AI THREAD
	private AIThread ai=null; protected boolean thinking=false;
	class AIThread implements Runnable
	{
		/**
		 * aborted is volatile because abortSearch writes it on another thread and run reads it
		 * afterwards.
		 */
		protected Thread runner; protected int bestMove=0; protected volatile boolean aborted=false;
		/**
		 * The search thread starts as soon as the object is built.
		 */
		public AIThread() {runner=new Thread(this,"AI"); runner.start();}
		public void run() {
			// Runs on the AI thread; thinking, set by nextMove, stays true until the search returns
			// or is aborted.
			int mover=state.mover();
			GameView gv=(Global.showWorking?gameView:null);
			int aiType=Player.PLAYER_UCT;
			Player player=new Player(aiType,mover,Global.searchTime,0,Game.this);
			bestMove=player.bestMove(state,gv,runner);
			// An aborted search plays nothing; abortSearch has already cleared thinking.
			if (aborted) return;
			// thinking is cleared before makeComputerMove, because that call's nextMove may set it
			// true again for the next computer turn.
			thinking=false;
			Game.this.makeComputerMove(bestMove); 
		}
	}


	// Statistics
	protected final int numMatches=1; protected Stats[][][] stats;	
	protected final int numSeeds=100000; protected int[] seeds=new int[numSeeds];

	// Bit counting
	protected static final int numBitsCounted=16,numBitCounts=131072;
	/**
	 * onBits[n] lists the positions of the set bits among the low 16 bits of n; for example, n=5
	 * gives {0,2} and bitCounts[5]=2.
	 */
	public static final int[][] onBits=new int[numBitCounts][numBitsCounted];
	public static final int[]   bitCounts=new int[numBitCounts];
	

	// CONSTRUCTOR
	//============
	public Game(int size)
	{
		// Precalculate bit counts
		for (int n=0; n<numBitCounts; n++)
		{	int count=0;
			for (int b=0; b<numBitsCounted; b++) if ((n&(1<<b))!=0) onBits[n][count++]=b;
			bitCounts[n]=count;
		}
		// Must run before new State(), since State.reset stores Game.Off, and Off only gets its
		// value for this board size here.
		construct();
		state=new State();
		
		// Indexed [player1][player2][outcome]; each dimension allows 10 player types, and outcome
		// has one slot per StateNames entry plus one.
		stats = new Stats[10][10][StateNames.length+1];
		for (int player1=0; player1<10; player1++)
		for (int player2=0; player2<10; player2++)
		for (int outcome=0; outcome<StateNames.length+1; outcome++) {
			String title=player1+"v"+player2+"["+outcome+"]";
			stats[player1][player2][outcome]=new Stats(title);
		}
		// Plays one whole random game and prints every position; restart then clears it.
		playout(true);
		restart();
	}
	
	public State state() { return state; }
	public void setState(State state) { this.state=state; }
	public boolean isThinking() {return thinking;}
	public void linkView(GameView gv) { gameView=gv; gameView.setGame(this); }
	
	// SETUP ALGEBRA
	//==============

	public void construct()
	{
		// Set up sizes
		if (Global.size==0) { rows=13; cols=13; } else if (Global.size==1) { rows=19; cols=19; }
		// Off is cells+1, which lies outside 0..cells-1, so onBoard(Off) is false and it works as
		// a "no cell" marker.
		cells=rows*cols; Off=cells+1;
		construct3Axes();

		// Set up Steps
		//=============
		steps=new int[cells][numDirns][maxDist+1];

		for (int row=0; row<rows; row++) for (int col=0; col<cols; col++)
		{
			int cell=cell(row,col);
			for (int dirn=0; dirn<numDirns; dirn++) 
			for (int dist=0; dist<maxDist+1; dist++) 
			{
				int rowD=row+dist*dirns[dirn][0];
				int colD=col+dist*dirns[dirn][1];
				// For example, on 13x13 from row 2, col 4 with dirn 1 (0,+1) and dist 2, this
				// gives cell(2,6)=32, provided that cell is on the board.
				steps[cell][dirn][dist]=(onBoard(rowD,colD)?cell(rowD,colD):Off);
			}
		}
		
		// Corners are the board cells with 3 or 5 neighbours
		corners=new BitSet();
		// Counts on-board neighbours through the dist-1 steps.
		for (int cell=onBoard.nextSetBit(0); cell>=0; cell=onBoard.nextSetBit(cell+1))
		{ int nbors=0; for (int dirn=0; dirn<numDirns; dirn++) if (steps[cell][dirn][1]!=Off) nbors++; if (nbors==3 || nbors==5) corners.set(cell); }
		
		Random rngLocal=new Random(System.currentTimeMillis());
		for (int s=0; s<numSeeds; s++) seeds[s]=rngLocal.nextInt(100000);
	}
	
	
	public void construct3Axes()
	{
		// moveOrder[cell] will hold the move number that filled the cell, or Off.
		moveOrder=new int[cells];
		
		// Per board size, per row: {first column, number of cells on board}
		int[][][] range={
			{ // First dimension indexes board size
				{8,3} ,
				{7,4} ,
				{4,9} ,
				{3,10},
				{2,11},
				{2,10},
				{2,9} ,
				{1,10} ,			
				{0,11} ,			
				{0,10} ,			
				{0,9} ,
				{2,4} ,
				{2,3} ,
			},
			{
				{12,4} ,
				{11,5} ,
				{10,6} ,
				{6,13},
				{5,14},
				{4,15},
				{3,16},
				{3,15},
				{3,14},
				{3,13},
				{2,14} ,
				{1,15} ,
				{0,16} ,
				{0,15} ,
				{0,14} ,
				{0,13} ,
				{3,6},
				{3,5},
				{3,4},
			},
		};
		
		
		onBoard=new BitSet();
		for (int row=0; row<rows; row++) 
		{
			int from=range[Global.size][row][0];
			// For example, size 0, row 0 {8,3} marks cols 8..10.
			int to=range[Global.size][row][0]+range[Global.size][row][1]-1;
			for (int col=from; col<=to; col++) { int cell=cell(row,col); onBoard.set(cell,true); }
		}

		numDirns=6;
		dirns=new int[numDirns][2];
		// The six axial hex neighbours as (drow,dcol); directions d and d+3 are opposite.
		dirns[0][0]= 1;        dirns[0][1]=  0;
		dirns[1][0]= 0;        dirns[1][1]=  1;
		dirns[2][0]=-1;        dirns[2][1]=  1;
		dirns[3][0]=-1;        dirns[3][1]=  0;
		dirns[4][0]= 0;        dirns[4][1]= -1;
		dirns[5][0]= 1;        dirns[5][1]= -1;
	}
		
	
	/**
	 * For example, with 13 columns, cell(2,4)=30.
	 */
	public static int cell(int row,int col) { return row*cols+col; }
	/**
	 * The bounds test comes first so that Off and negative values never reach the BitSet.
	 */
	public static boolean onBoard(int cell) { if (cell>=0 && cell<cells && onBoard.get(cell)) return true; return false; }
	public static boolean onBoard(int row,int col) { if (row>=0 && row<rows && col>=0 && col<cols && onBoard.get(cell(row,col))) return true; return false; }
	public int moveOrder(int cell) { return moveOrder[cell]; }

	
	// FUNCTIONS
	//==========

	public void restart()
	{
		for (int cell=0; cell<cells; cell++) moveOrder[cell]=Off;
		state.reset();
		state.setMover(P1);
	}
	
	public int makeMove(int cell,boolean store)
	{
		state.makeMove(cell);
		// moveCount has already been increased, so the first move records 1.
		if (store && onBoard(cell)) moveOrder[cell]=state.moveCount();

		return state.winner();
	}
	
	public boolean isOver()
	{
		if (state.winner()!=(Empty)) return true;
		return false;
	}
	
	public void nextMove()
	{
		if (isOver()) return;
		// All means the human plays both sides; otherwise the AI plays whichever side is not
		// playerColour.
		if (Global.playerColour!=All && Global.playerColour!=state.mover()) { thinking=true; ai=new AIThread(); }
	}
	
	void makeComputerMove(int move)
	{
		ai=null;
		// Recursing through nextMove lets the AI reply to itself when neither side is human.
		makeMove(move,true);
		if (gameView!=null) gameView.repaint();
		nextMove();
	}
		
	public void startNewGame()
	{
		restart();
		nextMove();
		if (gameView!=null) gameView.repaint();
	}
	
	public void interruptSearch() {
		// aborted stays false, so whatever bestMove returns after the interrupt is still played.
		if (ai!=null) { ai.runner.interrupt(); }
	}
	public void abortSearch() { 
		// aborted is set before the interrupt, so run sees it and plays nothing.
		if (ai!=null) { ai.aborted=true; ai.runner.interrupt(); thinking=false; }
	}

	public int playout(boolean store)
	{
		int winner=state.winner();
		if (winner!=Empty) return winner;

		List<Integer> legal=state.legalMoves(); 
		Collections.shuffle(legal);
		// Legal moves are every empty cell, and the winner is set only on a full board, so playing
		// them all in shuffled order ends the game.
		for (Integer cellI: legal)
		{
			makeMove(cellI,store);
			if (store) System.out.println(state.toString());
		}
		
		return state.winner();
	}
	
	public void timePlayouts()
	{
		final int NUM_PLAYOUTS=100000;
		long startAt=System.currentTimeMillis();
		
		// Each playout starts again from this copy, and the copy is restored at the end so the
		// live position is unchanged.
		State backup=new State(); backup.deepCopy(state);
		int[] win=new int[StateNames.length+1];
		int moves=0;

		for (int p=0; p<NUM_PLAYOUTS; p++)
		{
			state.deepCopy(backup);
			playout(false);
			// winner is at most 3, so it fits the StateNames.length+1 array.
			win[state.winner()]++;
			moves+=state.moveCount();
		}
		state.deepCopy(backup);
		double secs=(System.currentTimeMillis()-startAt)/1000.0;
		String str=String.format("%d games in %f seconds (%.3f/s, arg1).\nWins=%d/%d/%d/%d. %f moves avg.\n",NUM_PLAYOUTS,secs,NUM_PLAYOUTS/secs,win[0],win[1],win[2],win[3],moves/(float)NUM_PLAYOUTS);
		System.out.printf(str);
	}
	
	

}

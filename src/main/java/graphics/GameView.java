/*
 * Draws a hexagonal board game in a Swing panel and turns mouse presses into moves.
 * prepareGraphics derives a unit length u from the panel size, then computes each cell's pixel
 * centre and builds the disc and shadow sprites. paint reruns prepareGraphics when the size
 * changes or recalculateGraphics is set, then layers the board, the pieces and the overlays. When
 * set, it also draws search statistics from the searchRoot children and an iteration rate.
 * Positions are read from game.state() on each paint, so setGame must come before the first paint
 * or press.
 */
package graphics;

import game.Game;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.BitSet;
import java.util.List;
import java.util.Locale;

import javax.swing.JPanel;

import main.Global;
import main.Starweb;

import search.Node;

public class GameView extends JPanel implements MouseListener, MouseMotionListener
{
	private static final long serialVersionUID = 1L;

	protected Starweb mainFrame = null;

	protected Game game = null;

	protected boolean redrawBoard = false;
	protected boolean recalculateGraphics = false;

	protected boolean didInterrupt = false;

	protected BufferedImage imgShadow;
	/**
	 * Indexed by piece colour; only slots 1 and 2 are filled, by prepareGraphics.
	 */
	protected BufferedImage[] imgPiece = new BufferedImage[5];

	/**
	 * imgSize is the sprite side; u is the even unit length that sets hexagon spacing.
	 */
	protected int imgSize, u;

	/**
	 * These are starting values; paint overwrites them with the real panel size and rebuilds the
	 * geometry whenever they differ.
	 */
	int width = 340, height = 470;
	/**
	 * Pixel centre for each cell index, rebuilt by prepareGraphics; drawing and hit-testing both
	 * read it.
	 */
	private Point[] pix;
	/**
	 * Label anchors for the two players; showPlayers reads only slots 1 and 2.
	 */
	private Point[] ptPlayers = new Point[4];

	private double iterations = 0.0;

	protected Node searchRoot = null;


	public GameView( int width, int height )
	{
		int menuHeight = 18;
		// The panel gets the frame height minus the menu bar. prepareGraphics still uses the width
		// and height fields, which paint corrects on the first draw.
		this.setSize( width, height-menuHeight );

		prepareGraphics();

		addMouseListener( this );
		addMouseMotionListener( this );
	}

	public void setGame( Game g )
	{
		game = g;
		// A root left by the old game's search holds cells of its board, not of the new one.
		searchRoot = null;
	}

	public void setRedrawBoard( boolean set )
	{
		redrawBoard = set;
	}

	public void setRecalculateGraphics( boolean set )
	{
		recalculateGraphics = set;
	}

	public void setMainFrame( Starweb mf )
	{
		mainFrame = mf;
	}

	public void setIterations( double its )
	{
		iterations = its;
	}

	public void setSearchRoot( Node node )
	{
		searchRoot = node;
	}


	/**
	 * Maps a row and column to hex-grid pixels: each row shifts half a cell right and moves dY up.
	 * For example, dX 34, dY 24, row 2 and col 3 give x origin+136 and y origin-48.
	 */
	public static Point pixel( int dX, int dY, Point origin, float row, float col )
	{
		int x = origin.x + (int)(col*dX + row*dX/2.0f);
		int y = origin.y - (int)(row*dY);
		return new Point( x, y );
	}

	public void prepareGraphics()
	{
		int maxFit = Math.min( width, height );
		int marginOuter = maxFit/12;
		// Fits Game.rows+2 units into 90% of the space inside the margins and rounds the result
		// down to an even number. At 340 by 470, maxFit 340 and margin 28 make u the even floor of
		// 255.6/(Game.rows+2).
		u = ((int)(0.9*(maxFit-2*marginOuter)/(Game.rows+2)))/2*2;

		Point mid = new Point( width/2, height/2 );
		Point origin = new Point();
		int dX = 0, dY = 0;
		// Cells are u times root 3 apart horizontally and 1.5u apart between rows.
		dX = (int)(u * Math.sqrt(3.0));
		dY = u*3/2;
		// Positions the origin so that the middle cell lands at the panel centre, nudged 1 pixel
		// left and 10 pixels up.
		Point pt = pixel( dX, dY, new Point(0,0), (Game.rows)/2, (Game.cols)/2 );
		int ohX = mid.x-pt.x-1;
		int ohY = mid.y-pt.y-10;
		origin.setLocation( ohX, ohY );

		pix = new Point[Game.cells];
		for( int cell = 0; cell < Game.cells; cell++ )
		{
			// Cells are numbered row by row, with Game.cols cells per row.
			int row = cell/Game.cols;
			int col = cell%Game.cols;
			pix[cell] = pixel( dX, dY, origin, row, col );
		}

		// Sprites are about 1.67u across; the shadow is built from the light disc.
		imgSize = (int)(1.666*u);
		for( int colour = 1; colour <= 2; colour++ ) imgPiece[colour] = new DiscImage(imgSize,colour);
		imgShadow = new ShadowImage( imgPiece[1], 1.0f );

		ptPlayers[0] = new Point(0,0);
		ptPlayers[1] = new Point( 16, 17 );
		ptPlayers[2] = new Point( 16, 41 );
	}

	@Override
	public void paint( Graphics g )
	{
		Graphics2D g2d = (Graphics2D)g;
		g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING,
							  RenderingHints.VALUE_ANTIALIAS_ON );
		g2d.setRenderingHint( RenderingHints.KEY_RENDERING,
							  RenderingHints.VALUE_RENDER_QUALITY );
		g2d.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING,
							  RenderingHints.VALUE_TEXT_ANTIALIAS_ON );

		// A size change or the flag rebuilds the geometry and sprites; clearing the flag makes the
		// rebuild happen once.
		if( width != getWidth() || height != getHeight() || recalculateGraphics )
		{
			width = getWidth();
			height = getHeight();
			prepareGraphics();
			redrawBoard = true;
			recalculateGraphics = false;
		}

		drawBoard( g2d );
		drawState( g2d );

		// Overlays come after the board and pieces so they paint on top.
		if( searchRoot != null ) showCellEstimates( g2d );
		if( iterations != 0.0 ) showIterations( g2d );
	}

	void drawBoard( Graphics2D g2d )
	{
		g2d.setPaint( Color.white );
		g2d.fillRect( 0, 0, width, height );

		Color edgeColour = new Color( 120, 190, 240 );
		Color fillColour = new Color( 210, 230, 255 );

		// Here dY is u, the hexagon's half height, because the vertices below are offsets from the
		// cell centre.
		double dX = (int)(u * Math.sqrt(3.0));
		double dY = u;

		double[][] pts =
		{
			{ -dX/2, -dY/2 },
			{    0, -dY    },
			{  dX/2, -dY/2 },
			{  dX/2,  dY/2 },
			{    0,  dY    },
			{ -dX/2,  dY/2 }
		};

		int thick = 6;
		Stroke strokeA = new BasicStroke( thick, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER );
		g2d.setStroke( strokeA );
		g2d.setPaint( edgeColour );

		for( int cell = 0; cell < Game.cells; cell++ )
		{
			if( Game.onBoard( cell ) )
			{
				GeneralPath path = new GeneralPath();

				path.moveTo( pix[cell].x + (int)(pts[0][0]+.5), pix[cell].y + (int)(pts[0][1]+.5) );
				path.lineTo( pix[cell].x + (int)(pts[1][0]+.5), pix[cell].y + (int)(pts[1][1]+.5) );
				path.lineTo( pix[cell].x + (int)(pts[2][0]+.5), pix[cell].y + (int)(pts[2][1]+.5) );
				path.lineTo( pix[cell].x + (int)(pts[3][0]+.5), pix[cell].y + (int)(pts[3][1]+.5) );
				path.lineTo( pix[cell].x + (int)(pts[4][0]+.5), pix[cell].y + (int)(pts[4][1]+.5) );
				path.lineTo( pix[cell].x + (int)(pts[5][0]+.5), pix[cell].y + (int)(pts[5][1]+.5) );
				path.closePath();
				g2d.fill( path );
				g2d.draw( path );
			}
		}

		// Pass one stroked every hexagon with a 6-pixel edge line. This pass refills each cell and
		// redraws a 2-pixel edge, covering the inner half of those strokes so only the board's
		// outer rim keeps the heavy border.
		Stroke strokeB = new BasicStroke( 2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER );
		g2d.setStroke( strokeB );

		for( int cell = 0; cell < Game.cells; cell++ )
		{
			if( Game.onBoard( cell ) )
			{
				GeneralPath path = new GeneralPath();

				path.moveTo( pix[cell].x + (int)(pts[0][0]+.5), pix[cell].y + (int)(pts[0][1]+.5) );
				path.lineTo( pix[cell].x + (int)(pts[1][0]+.5), pix[cell].y + (int)(pts[1][1]+.5) );
				path.lineTo( pix[cell].x + (int)(pts[2][0]+.5), pix[cell].y + (int)(pts[2][1]+.5) );
				path.lineTo( pix[cell].x + (int)(pts[3][0]+.5), pix[cell].y + (int)(pts[3][1]+.5) );
				path.lineTo( pix[cell].x + (int)(pts[4][0]+.5), pix[cell].y + (int)(pts[4][1]+.5) );
				path.lineTo( pix[cell].x + (int)(pts[5][0]+.5), pix[cell].y + (int)(pts[5][1]+.5) );
				path.closePath();
				g2d.setPaint( fillColour );
				g2d.fill( path );
				g2d.setPaint( edgeColour );
				g2d.draw( path );
			}
		}
	}

	void showCellEstimates( Graphics2D g2d )
	{
		if( searchRoot == null ) return;

		// get max value
		double maxValue = -1;
        for (Node node : searchRoot.children()) {
			if( (double)node.value() / node.visits() > maxValue )
			{
                maxValue = (double) node.value() / node.visits();
            }
		}

		if( searchRoot == null ) return;

		int maxVisits = 0;
        for (Node node : searchRoot.children()) {
            if (node.visits() > maxVisits) {
                maxVisits = node.visits();
            }
        }
		
		if( searchRoot == null ) return;
		
        for (Node node : searchRoot.children()) {
            // Each child's state records the move that led to it, which gives the cell to mark.
            int cell = node.state().lastMove();
			
			// The radius grows with the fourth root of the visit share. For example, 100 visits
			// against a maximum of 1599 gives 0.0625, whose fourth root is 0.5, so r is
			// 0.2*imgSize. The +1 keeps even the busiest child below 0.4*imgSize.
			int r = (int)(Math.pow((double)node.visits()/(maxVisits+1),0.25) * (0.4*imgSize));
			double reward = (double)node.value()/node.visits();
            // A proven result replaces the mean: +1 if the known winner is the player to move,
            // else -1.
            if (node.isKnown())
            {
                reward = node.known() == game.state().mover() ? 1 : -1;
			}
            int sign = reward < 0 ? -1 : +1;
			// The sign-keeping fourth root stretches small rewards: 0.0625 becomes 0.5, giving
			// alpha 190, and rewards from -1 to 1 map to alpha 0..254.
			reward = sign*Math.pow( Math.abs(reward), 0.25 );
			int alpha = 127 + (int)(127*reward);
			if( alpha < 0 ) alpha = 0;
			else if( alpha > 255 ) alpha = 255;
			Color fill;
			// The colour follows the side to move, while the reward sets its opacity.
			switch( game.state().mover() )
			{
			case Game.P1:
				fill = new Color( 255, 255, 255, alpha );
				break;
			case Game.P2:
				fill = new Color( 0, 0, 0, alpha );	
				break;
			default:
				fill = new Color( 200, 200, 200, alpha );
				break;
			}
			g2d.setPaint( fill );
			g2d.fillOval( pix[cell].x-r+1, pix[cell].y-r+1, 2*r+1, 2*r+1 );
			g2d.setPaint( new Color( 0, 0, 0, alpha ) );
			g2d.drawOval( pix[cell].x-r+1, pix[cell].y-r+1, 2*r, 2*r );
		}
	}
	
	void showIterations( Graphics2D g2d )
	{
		Font font = new Font( "Helvetica", Font.PLAIN, 13 );

		Font oldFont = g2d.getFont();
		g2d.setFont( font );

		// The whole-number rate is formatted with US grouping commas and followed by /s.
		String str = NumberFormat.getNumberInstance( Locale.US ).format( (int)iterations )+"/s";
		int dotAt = str.indexOf( '.' );
		if( dotAt > 3 ) str = str.substring( 0, dotAt-3 )+","+str.substring( dotAt-3 );
		dotAt = str.indexOf( '.' );
		if( dotAt > 7 ) str = str.substring( 0, dotAt-7 )+","+str.substring( dotAt-7 );
		
		g2d.setPaint( new Color( 127, 127, 127 ) );

		// center
		Rectangle r = g2d.getFontMetrics().getStringBounds( str, g2d ).getBounds();
		// Centred on the measured string width, 16 pixels above the bottom edge.
		g2d.drawString( str, width/2-r.width/2, height-16 );

		g2d.setFont( oldFont );
	}

	void drawState( Graphics2D g2d )
	{
		// Later calls paint over earlier ones, so move numbers, dots and labels sit above the
		// pieces.
		drawPieces( g2d );
		if( Global.showMoveOrder ) showMoveOrder(g2d);
		if( Global.showLegalMoves ) showLegalMoves(g2d);
		showPlayers( g2d );
		if( Global.showCellIndices ) showCellLabels( g2d );
	}

	void drawPieces( Graphics2D g2d )
	{
		int prevCell = game.state().lastMove();
		// All shadows go down in their own first pass so that no shadow darkens a neighbouring
		// piece.
		for( int cell = 0; cell < Game.cells; cell++ ) if( game.state().stateAt( cell ) != Game.Empty )
		{
			g2d.drawImage( imgShadow, pix[cell].x-imgSize, pix[cell].y-imgSize, null );
		}

		for( int cell = 0; cell < Game.cells; cell++ )
		{
			int colour = game.state().stateAt( cell );
			if( colour != Game.Empty )
			{
				// Offsetting by half the sprite size centres it on the cell.
				g2d.drawImage( imgPiece[colour], pix[cell].x-imgSize/2, pix[cell].y-imgSize/2, null );
				if( cell == prevCell && Global.showLastMove )
				{
					Stroke stroke = new BasicStroke( 2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND );
					g2d.setStroke( stroke );

					// The last-move cross is dark on P1's pieces and pale otherwise, so it
					// contrasts with the piece.
					if( colour == Game.P1 ) g2d.setPaint( new Color( 40, 20, 0, 100 ) );
					else g2d.setPaint( new Color( 255, 250, 220, 160 ) );
					int r = 6;
					g2d.drawLine( pix[cell].x - r, pix[cell].y, pix[cell].x + r, pix[cell].y );
					g2d.drawLine( pix[cell].x, pix[cell].y-r, pix[cell].x, pix[cell].y+r );
				}
			}
		}
	}

	void showPlayers( Graphics2D g2d )
	{
		Font font = new Font( "Helvetica", Font.PLAIN, 16 );

		Font oldFont = g2d.getFont();
		g2d.setFont( font );

		Color black = new Color( 20, 0, 0 );
		Color light = new Color( 200, 200, 200 );
		Color dark = new Color( 20, 20, 20 );

		int[] scores = new int[3];
		// scoreGroups fills the array by player index; slots 1 and 2 are read below.
		game.state().scoreGroups( scores );
		// The highlighted player is the winner once there is one, otherwise the side to move.
		int star = game.state().winner() != Game.Empty ? game.state().winner() : game.state().mover();

		// player colour 3 means the user plays both sides
		String str = (Global.playerColour == 1 || Global.playerColour == 3) ? "You" : "AI";
		if( game.state().winner() == Game.P1 ) str += str.equals( "You" ) ? " win!" : " wins!";
		else if( game.state().winner() == Game.All ) str += " draw";

		int x = ptPlayers[1].x - 14, y = ptPlayers[1].y+3;
		if( star == Game.P1 ) g2d.setPaint( black ); else g2d.setPaint( light );
		if( star == Game.P1 ) g2d.setPaint( dark ); else g2d.setPaint( light );
		g2d.drawString( str, x+13, y+7 );
		g2d.drawString( scores[1]+"", x+60, y+7 );

		// The second label also shows swap or swaps while white() is empty and black() is not.
		str = (Global.playerColour == 2 || Global.playerColour == 3) ? "You" : "AI";
		if( game.state().winner() == Game.P2 ) str += str.equals( "You" ) ? " win!" : " wins!";
		else if( game.state().winner() == Game.All ) str += " draw";
		else if( game.state().white().isEmpty() && !game.state().black().isEmpty() ) str += Global.playerColour == 2 ? " swap" : " swaps";

		x = ptPlayers[2].x - 14;
		y = ptPlayers[2].y+3;
		if( star == Game.P2 ) g2d.setPaint( black ); else g2d.setPaint( light );
		if( star == Game.P2 ) g2d.setPaint( dark ); else g2d.setPaint( light );
		g2d.drawString( str, x+13, y+7 );
		g2d.drawString( scores[2]+"", x+60, y+7 );

		g2d.setFont( oldFont );
	}

	void showCellLabels( Graphics2D g2d )
	{
		Font font = new Font( "Helvetica", Font.BOLD, 14 );

		Font oldFont = g2d.getFont();
		g2d.setFont( font );

		g2d.setPaint( new Color( 120, 120, 120 ) );

		for( int cell = 0; cell < Game.cells; cell++ )
		{
			if( Game.onBoard( cell ) )
			{
				String str = cell+"";
				// The string width is measured so the label is centred on the cell.
				int extent = (int)g2d.getFontMetrics().getStringBounds( str, g2d ).getWidth();
				g2d.drawString( str, pix[cell].x-extent/2+1, pix[cell].y+6 );
			}
		}

		g2d.setFont( oldFont );
	}

	void showLegalMoves( Graphics2D g2d )
	{
		// Each dot's radius is an eighth of the sprite size, and a dot goes on every empty
		// on-board cell.
		int r = (int)(0.125*imgSize);

		g2d.setPaint( new Color( 220, 220, 220, 255 ) );
		
		BitSet empty = game.state().empty();
		for( int cell = empty.nextSetBit(0); cell >= 0; cell = empty.nextSetBit(cell+1) )
		{
			if( Game.onBoard( cell ) ) g2d.fillOval( pix[cell].x - r, pix[cell].y-r, r*2, r*2 );
		}
	}

	void showMoveOrder( Graphics2D g2d )
	{
		Font font = new Font( "Helvetica", Font.BOLD, 16 );

		Font oldFont = g2d.getFont();
		g2d.setFont( font );

		g2d.setPaint( new Color( 127, 127, 127, 255 ) );

		int order;
		for( int cell = 0; cell < Game.cells; cell++ )
		if( (order = mainFrame.game().moveOrder(cell)) > 0 && order < Game.cells )
		{
			String str = order+"";
			int extent = (int)g2d.getFontMetrics().getStringBounds( str, g2d ).getWidth();
			g2d.drawString( str, pix[cell].x-extent/2, pix[cell].y+6 );
		}
		g2d.setFont( oldFont );
	}

	/**
	 * Returns the nearest on-board cell when it lies within 0.6*imgSize of the point, else
	 * Game.Off. min_dist tracks the nearest cell even when it is too far away, so a farther cell
	 * can never win, and ties keep the lower index.
	 */
	int closestPlayableCell( int x, int y )
	{
		double min_dist = 1000;
		int closestCell = Game.Off;
		for( int cell = 0; cell < Game.cells; cell++ )
		{
			if( Game.onBoard( cell ) )
			{
				int dx = pix[cell].x-x, dy = pix[cell].y-y;
				double dist = Math.sqrt( dx*dx+dy*dy );
				if( dist < min_dist )
				{
					min_dist = dist;
					if( dist < 0.60*imgSize )
					{
						closestCell = cell;
					}
				}
			}
		}
		return closestCell;
	}
 
	/* implementing MouseListener and MouseMotionListener interfaces */
	public void mouseClicked( MouseEvent me ) {}
	public void mouseEntered( MouseEvent me ) {}
	public void mouseExited( MouseEvent me ) {}
	public void mouseMoved( MouseEvent me ) {}
	public void mouseDragged( MouseEvent me ) {}
	public void mouseReleased( MouseEvent me ) {}

	public void mousePressed( MouseEvent me )
	{
		// Presses are ignored while the AI is searching or after the game has ended.
		if( game.isThinking() )
		{
			System.out.println( "AI is thinking..." );
			return;
		}
		else if( game.isOver() )
		{
			System.out.println( "Game is over." );
			return;
		}
		
		// get cell at click position
		int cell = closestPlayableCell( me.getX(), me.getY() );
		if( cell != Game.Off )
		{
			List<Integer> legal = game.state().legalMoves();
			int m = 0;
			while( m < legal.size() && legal.get(m) != cell ) ++m;
			if( m >= legal.size() )
			{
				System.out.println( "** Couldn't find move in legal move list." );
				return;
			}
			// nextMove follows makeMove, and repaint then schedules a redraw of the new position.
			game.makeMove( cell, true );
			game.nextMove();

			repaint();
		}
		
		return;
	}
}

/*
 * Builds a shaded, anti-aliased disc sprite as a square ARGB image of side diameter, drawn once
 * from the constructor. render works on a scratch image twice the diameter: it paints a radial
 * gradient body, lays a blurred crescent highlight over it, and then cuts everything outside a
 * centred circle with an alpha mask. Finally it scales the middle of that scratch image down into
 * this image. The who code chooses the gradient colours.
 */
package graphics;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

public class DiscImage extends BufferedImage
{
	protected int diameter;
	/**
	 * 1 selects the light colours and 2 the dark ones; any other value leaves every gradient
	 * channel at 0, which gives a black disc.
	 */
	protected int who;


	public DiscImage( int diameter, int who )
	{
		super( diameter, diameter, BufferedImage.TYPE_INT_ARGB );

		this.diameter = diameter;
		this.who = who;

		render();
	}

	void render()
	{
		// The double-size scratch square leaves room around the disc. For example, diameter 40
		// gives an 80-pixel square with off 20, so the disc spans 20..60.
		int sz_master = 2*diameter;
		int off = diameter/2;

		Color clr_off = new Color( 0.0f, 0.0f, 0.0f, 0.0f );
		Color clr_off_w = new Color( 255, 255, 255, 1 );
		Color clr_on = new Color( 1.0f, 1.0f, 1.0f, 1.0f );

		BufferedImage img_master = new BufferedImage( sz_master, sz_master, BufferedImage.TYPE_INT_ARGB );
		Graphics2D g2d_master = (Graphics2D)img_master.getGraphics();
		g2d_master.setRenderingHint( RenderingHints.KEY_ANTIALIASING,
									 RenderingHints.VALUE_ANTIALIAS_ON );
		g2d_master.setRenderingHint( RenderingHints.KEY_RENDERING,
									 RenderingHints.VALUE_RENDER_QUALITY );

		int r0 = 0, g0 = 0, b0 = 0;
		int r1 = 0, g1 = 0, b1 = 0;

		switch( who )
		{
		case 1:  // light disc
			r0 = 100; g0 = 100; b0 = 80;
			r1 = 255; g1 = 250; b1 = 220;
			break;
		case 2:  // dark disc
			r0 = 20; g0 = 10; b0 = 0;
			r1 = 40; g1 = 20; b1 = 0;
			break;
		}

		Color clr_hi = new Color( 255, 250, 240 );

		// The gradient centre sits one pixel up and left of the scratch centre: 39,39 for diameter
		// 40.
		int cx = sz_master/2 - 1;
		int cy = sz_master/2 - 1;

		Point2D center = new Point2D.Float( cx, cy );
		float radius = (float)diameter/2.0f;
		// Colour r1 holds flat from the centre out to 80% of the radius and then fades to r0 at
		// the radius. Beyond the radius the gradient keeps r0, so the large oval below is r0
		// outside the disc.
		float[] dist = { 0.0f, 0.80f, 1.0f };
		Color[] colors = { new Color( r1, g1, b1 ), new Color( r1, g1, b1 ), new Color( r0, g0, b0 ) };

		RadialGradientPaint rgp = new RadialGradientPaint( center, radius, dist, colors );

		g2d_master.setPaint( rgp );
		g2d_master.fillOval( 2, 2, sz_master-2, sz_master-2 );

		BufferedImage img_hi = new BufferedImage( sz_master, sz_master, BufferedImage.TYPE_INT_ARGB );
		Graphics2D g2d_hi = (Graphics2D)img_hi.getGraphics();
		g2d_hi.setRenderingHint( RenderingHints.KEY_ANTIALIASING,
								 RenderingHints.VALUE_ANTIALIAS_ON );
		g2d_hi.setRenderingHint( RenderingHints.KEY_RENDERING,
								 RenderingHints.VALUE_RENDER_QUALITY );

		g2d_hi.setPaint( clr_off_w );
		g2d_hi.fillRect( 0, 0, sz_master, sz_master );
		g2d_hi.setPaint( clr_hi );

		// For diameter 40, the highlight radius is 16.4 and the hole radius is 23, with the hole
		// shifted 5.6 down and right. Subtracting the hole therefore leaves a crescent on the
		// upper left.
		float rHi = 0.41f * diameter;
		float rHole = 0.575f * diameter;
		float offHole = 0.14f * diameter;
		
		Shape hi = new Ellipse2D.Float( cx-rHi, cy-rHi, 2.0f*rHi, 2.0f*rHi );
		Area areaHi = new Area( hi );
		Shape hole = new Ellipse2D.Float( cx-rHole+offHole, cy-rHole+offHole, 2.0f*rHole, 2.0f*rHole );
		Area areaHole = new Area( hole );
		areaHi.subtract( areaHole );

		g2d_hi.fill( areaHi );
		g2d_hi.dispose();

		// The image returned by QuickBlur replaces the sharp highlight before it is layered onto
		// the body.
		img_hi = QuickBlur.blur( img_hi );

		g2d_master.drawImage( img_hi, 0, 0, null );

		BufferedImage img_mask = new BufferedImage( sz_master, sz_master, BufferedImage.TYPE_INT_ARGB );
		Graphics2D g2d_mask = (Graphics2D)img_mask.getGraphics();
		g2d_mask.setRenderingHint( RenderingHints.KEY_ANTIALIASING,
								   RenderingHints.VALUE_ANTIALIAS_ON );
		g2d_mask.setRenderingHint( RenderingHints.KEY_RENDERING,
								   RenderingHints.VALUE_RENDER_QUALITY );

		g2d_mask.setPaint( clr_off );
		g2d_mask.fillRect( 0, 0, sz_master, sz_master );
		g2d_mask.setPaint( clr_on );
		g2d_mask.fillOval( off, off, diameter, diameter );
		g2d_mask.dispose();

		// DST_IN keeps the body and highlight only where the mask is opaque, scaling their alpha
		// by the mask's, so the anti-aliased mask circle becomes the disc's edge.
		g2d_master.setComposite( AlphaComposite.getInstance( AlphaComposite.DST_IN, 1.0f ) );
		g2d_master.drawImage( img_mask, 0, 0, null );
		g2d_master.dispose();

		Graphics2D g2d_final = (Graphics2D)this.getGraphics();
		g2d_final.setRenderingHint( RenderingHints.KEY_ANTIALIASING,
									RenderingHints.VALUE_ANTIALIAS_ON );
		g2d_final.setRenderingHint( RenderingHints.KEY_RENDERING,
									RenderingHints.VALUE_RENDER_QUALITY );
		// Copies diameter+2 scratch pixels, from off-1 to off+diameter+1, into diameter pixels.
		// This slightly shrinks the result so the disc's soft rim fits inside the image.
		g2d_final.drawImage( img_master, 0, 0, diameter, diameter, off-1, off-1, off+diameter+1, off+diameter+1, null );
		g2d_final.dispose();
	}
}

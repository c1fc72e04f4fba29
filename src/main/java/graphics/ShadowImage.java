/*
 * Builds a soft drop shadow for a source image, in an ARGB image twice the source's width and
 * height. render fills a working buffer with opaque black and XOR-draws the source over it from
 * half the source's size. It then inverts the alpha channel with a lookup table and blurs the
 * result once per pixel of source width with QuickBlur. Last, it copies the result into this
 * image, shifted four pixels right and down.
 */
package graphics;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.LookupOp;
import java.awt.image.ShortLookupTable;

//-----------------------------------------------------------------------------

public class ShadowImage extends BufferedImage
{
    /**
     * The image must be sized before render runs, because render sizes its working buffers from
     * this image's getWidth and getHeight.
     */
    public ShadowImage(BufferedImage imgSrc, float intensity)
    {
    	super(imgSrc.getWidth() * 2, imgSrc.getHeight() * 2, BufferedImage.TYPE_INT_ARGB);
    	render(imgSrc, intensity);
    }
    
    void render(BufferedImage imgSrc, float intensity)
    {
    	// Off-screen working image
        BufferedImage img = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB); 
    	Graphics2D g2d = (Graphics2D) img.getGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        // Calculate image centre
    	int x0 = imgSrc.getWidth() / 2;
    	int y0 = imgSrc.getHeight() / 2;
    	
        // Draw image at centre of shadow image
        int off = 0;
        Color clrMask = new Color(0, 0, 0, 255);
        g2d.setPaint(clrMask);
        g2d.fillRect(0, 0, getWidth(), getHeight());
        Composite oldComp = g2d.getComposite();
        float darkness = 0.5f * intensity;
        // Over the opaque black field, XOR leaves alpha 1 - a*darkness, where a is the source
        // pixel's alpha. The inversion below turns that into a*darkness. With intensity 1, an
        // opaque source pixel becomes half-transparent black, and pixels outside the source become
        // fully transparent.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.XOR, darkness));
        g2d.drawImage(imgSrc, x0 + off, y0 + off, null);
        g2d.setComposite(oldComp);
        g2d.dispose();
        
        // Invert image alpha
        short[] invert = new short[256];
        short[] straight = new short[256];
        for (int i = 0; i < 256; i++) {
            invert[i] = (short) (255 - i);
            straight[i] = (short) i;
        }
        
        // Keep colour channels as they are, invert the alpha channel
        short[][] alphaInvert = { straight, straight, straight, invert };
	    BufferedImageOp invertOp = new LookupOp(new ShortLookupTable(0, alphaInvert), null);
        img = invertOp.filter(img, null);

    	// Blur repeatedly, once per pixel of source width
        int numPasses = imgSrc.getWidth();
    	for (int pass = 0 ; pass < numPasses; ++pass)
    		img = QuickBlur.blur(img);

    	// Draw result to this
   		int sx = img.getWidth();
   		int sy = img.getHeight();		
    	BufferedImage imgB = new BufferedImage(sx, sy, BufferedImage.TYPE_INT_ARGB);
    	g2d = (Graphics2D) imgB.getGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        int ox = 4;
        int oy = 4;
    	g2d.drawImage(img, ox, oy, null);
    	g2d.dispose();
    	
    	g2d = (Graphics2D) getGraphics();
        g2d.drawImage(imgB, 0, 0, null);
        g2d.dispose();
    }   	
}

//-----------------------------------------------------------------------------

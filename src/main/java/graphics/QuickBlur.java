/*
 * Softens an image by drawing it at twice its size and then drawing that copy back down to the
 * original size, so each resampling step blends every pixel slightly into its neighbours.
 */
package graphics;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

//-----------------------------------------------------------------------------

public class QuickBlur
{
	/**
	 * Returns a new ARGB image the same size as the source and only reads the source. For example,
	 * a 10x8 image passes through a 20x16 buffer and comes back as 10x8.
	 */
	public static BufferedImage blur(BufferedImage imgSrc)
	{
		int sx = imgSrc.getWidth();
		int sy = imgSrc.getHeight();		
		
		BufferedImage imgA = new BufferedImage(2 * sx, 2 * sy, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2dA = (Graphics2D) imgA.getGraphics();
		g2dA.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2dA.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		
		BufferedImage imgB = new BufferedImage(sx, sy, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2dB = (Graphics2D) imgB.getGraphics();
		g2dB.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2dB.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		
		// Double size of image
		g2dA.drawImage(imgSrc, 0, 0, 2 * sx, 2 * sy, 0, 0, sx, sy, null);
		
		// Resize back to normal
		g2dB.drawImage(imgA, 0, 0, sx, sy, 0, 0, 2 * sx, 2 * sy, null);
		g2dA.dispose();
		g2dB.dispose();
		
		return imgB;
	}
}

//-----------------------------------------------------------------------------

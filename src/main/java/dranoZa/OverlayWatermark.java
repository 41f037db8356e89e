package dranoZa;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.eclipse.swt.widgets.Display;

import miraTro.Guilog;

import run.Install;
import run.TroubleWidget;

/**
* This is a class that can take a given image file and
* add a watermark to it.
*/

public class OverlayWatermark {

	Display _display = null;

	public OverlayWatermark() { }

	public String combine(Display display) throws IOException {
		_display = display;
		String text="TWO";
		File source=new File(Install.imagesDir.getPath() + File.separator + "logo_mainshell_icon_64.bmp");
		Guilog.out_println(" OverlayWatermark: source="+source.toString());
		File watermark=new File(Install.imagesDir.getPath() + File.separator + "image_watercolor_yellow.bmp");
		Guilog.out_println(" OverlayWatermark: watermark="+watermark.toString());
		File destination=new File(Install.removePercentHome("%work%" + File.separator + "logo-watermarked.bmp"));
		Guilog.out_println(" OverlayWatermark: destination="+destination.toString());
		// The old file is removed first, so if writing fails the returned path names no file.
		destination.delete();

		// Only the image watermark is applied. addTextWatermark is not called from here.
		addImageWatermark(source, watermark, destination);
		return destination.toString();
	}


	/**
	* This method will add a yellow text based watermark near the bottom of the image,
	* centered horizontally
	*
	* @param text the text to write
	* @param type the type of image to write out
	* @param source the image to read
	* @param destination the destination of the image to write out
	* @throws IOException
	*/
	private void addTextWatermark(String text, String type, File source, File destination) throws IOException {
		BufferedImage image = ImageIO.read(source);

		// determine image type and handle correct transparency
		int imageType = "png".equalsIgnoreCase(type) ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
		BufferedImage watermarked = new BufferedImage(image.getWidth(), image.getHeight(), imageType);

		// initializes necessary graphic properties
		Graphics2D _wmg = (Graphics2D)watermarked.getGraphics();
		_wmg.drawImage(image, 0, 0, null);
		// Everything drawn after this, including the text, is blended at 40% opacity over the
		// copied image.
		AlphaComposite alphaChannel = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f);
		_wmg.setComposite(alphaChannel);
		_wmg.setColor(Color.YELLOW);
		_wmg.setFont(new Font("SansSerif", Font.BOLD, 30));
		FontMetrics fontMetrics = _wmg.getFontMetrics();
		Rectangle2D rect = fontMetrics.getStringBounds(text, _wmg);
		// calculates the coordinate where the String is painted
		int centerX = (image.getWidth() - (int)rect.getWidth()) / 2;
		// drawString positions the baseline, placed one sixth of the height above the bottom: a
		// height of 120 gives y = 100.
		int centerY0 = image.getHeight()/6;
		int centerY = image.getHeight() - centerY0;

		// paints the textual watermark
		_wmg.drawString(text, centerX, centerY);

		ImageIO.write(watermarked, type, destination);
		_wmg.dispose();
	}




	/**
	* This method is responsible for adding a watermark to the image
	*
	* @param source the image which will serve as our background
	* @param watermark the image we want to include in our watermark
	* @param destination where our output will be rendered
	* @throws IOException
	*/
	private void addImageWatermark(File source, File watermark, File destination) throws IOException {
		Guilog.out_println("OverlayImage:addWatermark\n"
		                       + "source="+source.toString()
		                       + "\nwatermark="+watermark.toString()
		                       + "\ndestination="+destination.toString());

		BufferedImage image = null;
		try {
			// A read failure is reported through TroubleWidget and printed instead of being thrown
			// to the caller.
			image = ImageIO.read(source);
		} catch (IOException e) {
			e.printStackTrace();
			TroubleWidget.open(" OverlayWatermark:\nIOEXception on watermark msg="+e.getMessage()
			                       +"\nsource="+source);
		}
		BufferedImage overlay = null;
		try {
			overlay = ImageIO.read(watermark);
		} catch (IOException e) {
			e.printStackTrace();
			TroubleWidget.open(" OverlayWatermark:\nIOEXception on watermark msg="+e.getMessage()
			                       +"\nwatermark="+watermark);
		}
		if (image == null || overlay == null) {
			throw new IOException("OverlayWatermark: image could not be read");
		}
		// The canvas takes the larger size in each dimension, e.g. 64x64 and 100x40 give 100x64.
		int w = Math.max(image.getWidth(), overlay.getWidth());
		int h = Math.max(image.getHeight(), overlay.getHeight());

		// Areas not covered by either image stay fully transparent in the ARGB canvas.
		BufferedImage combined = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

		Graphics g = combined.getGraphics();
		g.drawImage(image, 0, 0, null);
		// The overlay's top-left corner sits 50 left of and 30 above the centre: for 100x64 that
		// is (0, 2).
		g.drawImage(overlay, (w / 2)-50, (h / 2)-30, null); // TODO make movable and or size proportional

		try {
			// The data is written in PNG format whatever the destination's extension, so the alpha
			// channel is kept.
			ImageIO.write(combined, "PNG", destination);
		} catch (IOException e) {
			e.printStackTrace();
			TroubleWidget.open(" OverlayWatermark:\nIOEXception on write combined msg="+e.getMessage()
			                       +"\ncombined="+combined);
		}
	}

}

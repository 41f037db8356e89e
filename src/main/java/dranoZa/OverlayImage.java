package dranoZa;

import java.io.File;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

import miraTro.Guilog;

import run.Install;

/*
* Compose two images --
*/
public class OverlayImage {

    private Image returnImage = null;

    String input = Install.imagesDir.getPath() + File.separator + "logo_mainshell_icon_64.bmp";

    /**
     * OverlayImageAwt writes the same file name, so each save replaces the other's output.
     */
    private File output = new File(Install.removePercentHome("%work%" + File.separator + "mainshell_icon.bmp"));

    private Display _display = null;
    /**
     * constructor
     */
    public OverlayImage()
    {
        return;
    }

    /**
     * this method builds a filled image 20 pixels larger than the input icon,
     * saves it as a bmp and returns it
     */
    public Image combine(Display display) {
        _display = display;
        GC _gf;
        GC _fg;
        try {
            Image fgImage = new Image(display,input);
            _gf = new GC(fgImage);

            Guilog.out_println("OverlayImage: entered image input=" + input.toString());
            /*
             * take the size of the input image and enlarge it
             * by 20 pixels in each direction
             */
            Rectangle bounds = fgImage.getBounds ();
            int w = bounds.width;
            int h = bounds.height;

            // A 20-pixel border is added in each dimension, e.g. a 64x64 icon gives an 84x84
            // canvas.
            int _bgh = h + 20;
            int _bgw = w + 20;

            int type = 1;

            Image finalImage = new Image(display,_bgw,_bgh);
            _fg = new GC(finalImage);


            // set background color to red
            _fg.setBackground(display.getSystemColor(SWT.COLOR_RED));
            _fg.fillRectangle(0,0,_bgw,_bgh);

            // The image is saved while its GC is still open. setImage reads its pixel data through
            // getImageData.
            setImage(finalImage);


            // A GC holds native resources until disposed. finalImage is not disposed because it is
            // returned and the caller owns it.
            _gf.dispose();
            fgImage.dispose();
            _fg.dispose();
        } finally {
            Guilog.out_println("OverlayImage: exit2");
        }
        // syncExec blocks until the UI thread of MainGui.display has run this empty runnable.
        MainGui.display.syncExec( new Runnable() {
            public void run() {
            }
        });


        return getImage();
    }

    /**
     * stores the image and saves it to the output file as a bmp
     * @param finalImage
     */

    private void setImage(Image finalImage) {
        returnImage = finalImage;
        // The delete result is ignored, and save writes the file either way.
        output.delete();
        ImageLoader saver = new ImageLoader();
        saver.data = new ImageData[] {returnImage.getImageData()};
        saver.save(output.toString(), SWT.IMAGE_BMP);
        return;
    }
    /**
     * return the composed image
     * @return the image
     */
    private Image getImage() {
        return returnImage;
    }

}

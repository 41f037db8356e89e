package dranoZa;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.ImageIO;

import mainShell.MainGui;

import org.eclipse.swt.widgets.Display;

import miraTro.Guilog;

import run.Install;

/**
 * this class overlays one image onto another
 */
public class OverlayImageAwt {
    private BufferedImage returnImage = null;
    private File output = new File(Install.removePercentHome("%work%" + File.separator + "mainshell_icon.bmp"));

    private Display _display = null;
    /**
     * constructor
     */
    public OverlayImageAwt()
    {
        return;
    }

    /**
     * this method draws the icon onto a background 20 pixels larger,
     * saves the result as a bmp and returns the output file name
     */
    public String combine(Display display) {
        BufferedImage bgImageTemp;
        java.awt.Image fgImage;
        boolean written = false;
        _display = display;
        try {
            // Three separators follow "file:" before the images directory path, and ImageIO reads
            // the icon through this URL.
            URL urlImage1 = new URL ("file:" + File.separator + File.separator + File.separatorChar
                                     + Install.imagesDir.getPath() + File.separator + "logo_mainshell_icon_64.bmp");
            Guilog.out_println("OverlayImage: entered url="+urlImage1.toString());
            fgImage = ImageIO.read(urlImage1);

            int w = fgImage.getWidth(null);
            int h = fgImage.getHeight(null);

            /*
             * enlarge the combined height and width by 20 pixels each
             */
            int _bgh = h + 20;
            int _bgw = w + 20;

            // A new BufferedImage starts with all pixels zero, so drawing it paints a black
            // background.
            bgImageTemp = new BufferedImage(_bgw,_bgh,
                                            BufferedImage.TYPE_INT_BGR);

            int type = BufferedImage.TYPE_INT_RGB;
            BufferedImage finalImage = new BufferedImage(_bgw,_bgh,type);
            Graphics2D _fg = finalImage.createGraphics();

            _fg.drawImage(bgImageTemp,  0,  0, null );

            // A 10-pixel offset centres the icon inside the 20-pixel border: a 64-pixel icon
            // covers 10 to 73 on an 84-pixel canvas.
            _fg.drawImage(fgImage, 10,
                          10, null);


            // finalImage is TYPE_INT_RGB, so the image passed to the bmp writer has no alpha
            // channel.
            setImage(finalImage,"bmp");
            written = output.isFile();



        } catch (MalformedURLException e) {
            // Errors are printed, and the method then returns null instead of the output path,
            // since that file may be missing or stale.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Guilog.out_println("OverlayImage: exit2");
        }
        MainGui.display.syncExec( new Runnable() {
            public void run() {
            }
        });

        // The file path is returned, not the image.
        if (!written) {
            return null;
        }
        return output.toString();
    }

    /**
     * writes the image to the output file
     * @param finalImage
     */

    private void setImage(BufferedImage finalImage, String type) {
        try {
            output.delete();
            ImageIO.write(finalImage,type,output);
        } catch (IOException e) {
            e.printStackTrace();
            output.delete();
        }
    }
    /**
     * return the output file name
     * @return the file name
     */
    private String getImageName() {
        return output.toString();
    }

}

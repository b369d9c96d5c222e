// Stand-in for the phone's M3G (JSR-184) renderer: nothing is drawn in 3D.
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D extends Object3D
{
    private final int format;
    private final Image image;

    public Image2D(int format, Object image)
    {
        if (format < 96 || format > 100)
        {
            throw new IllegalArgumentException("bad format " + format);
        }
        if (!(image instanceof Image))
        {
            throw new IllegalArgumentException("image is not a javax.microedition.lcdui.Image");
        }
        this.format = format;
        this.image = (Image) image;
    }
}

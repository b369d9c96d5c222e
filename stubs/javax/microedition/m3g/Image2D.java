// Stand-in for the phone's M3G (JSR-184) renderer: nothing is drawn in 3D.
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D extends Object3D
{
    public static final int ALPHA = 96;
    public static final int LUMINANCE = 97;
    public static final int LUMINANCE_ALPHA = 98;
    public static final int RGB = 99;
    public static final int RGBA = 100;

    private final int format;
    private final Image image;

    public Image2D(int format, Object image)
    {
        if (format < ALPHA || format > RGBA)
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

    public int getFormat()
    {
        return format;
    }

    public int getWidth()
    {
        return image.getWidth();
    }

    public int getHeight()
    {
        return image.getHeight();
    }
}

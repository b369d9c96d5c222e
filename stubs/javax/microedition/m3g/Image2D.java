// Stand-in for the phone's M3G (JSR-184) renderer: nothing is drawn in 3D.
package javax.microedition.m3g;

public class Image2D extends Object3D
{
    private final int format;
    private final Object image;

    /**
     * Unchecked; M3G's Image2D throws on a null image or an unknown format.
     */
    public Image2D(int format, Object image)
    {
        this.format = format;
        this.image = image;
    }
}

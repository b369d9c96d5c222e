// Stand-in for the phone's M3G (JSR-184) renderer: nothing is drawn in 3D.
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;

public final class Loader
{
    private Loader()
    {
    }

    public static Object3D[] load(String name) throws IOException
    {
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null)
        {
            throw new IOException("Resource not found: " + name);
        }
        in.close();
        return new Object3D[] { new World() };
    }
}

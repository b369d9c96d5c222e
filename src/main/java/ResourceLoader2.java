import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.m3g.Loader;

public final class ResourceLoader2 extends ResourceLoader
{
  public final boolean loadImageData(DataInputStream resourceStream, String baseName, int bitsPerPixel, int imageType, int handle, int colorIndex)
    throws IOException
  {
    if (imageType == -7 && colorIndex == 0)
      try
      {
        String path;
        
        ResourceLoader.setObject(handle, Loader.load(path = new StringBuffer().append("/").append(baseName).toString()));
        return true;
      }
      catch (Exception e)
      {
        e.printStackTrace();
        return false;
      }
    
    return false;
  }
  
  public final Object readObject(DataInputStream bis, int path, int bpp, int handle)
    throws IOException
  {
    return null;
  }
}

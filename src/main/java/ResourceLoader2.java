/*
 * Loads part 0 of type -7 resources with the M3G Loader from "/" plus the resource name and stores
 * the result under itemId. Every other part or type returns false, and readObject returns null.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.m3g.Loader;

public final class ResourceLoader2 extends ResourceLoader
{
  public final boolean loadPart(DataInputStream in, String res, int size, int type, int itemId, int index)
    throws IOException
  {
    if (type == -7 && index == 0)
      try
      {
        ResourceLoader.setObject(itemId, Loader.load(new StringBuffer().append("/").append(res).toString()));
        return true;
      }
      catch (Exception e)
      {
        // A failed load is printed and reported as false instead of being thrown.
        e.printStackTrace();
        return false;
      }
    
    return false;
  }
  
  public final Object readObject(DataInputStream in, int size, int type, int itemId)
    throws IOException
  {
    return null;
  }
}

import javax.microedition.lcdui.Graphics;

public abstract class Screen
{
    public static int width;
    public static int height;

    // the soft key labels, left and right
    public String[] labels = new String[ 2 ];
    // 2: digit keys act as arrows, 3: text entry
    public int screenType = 2;

    public void update( final int ms )
    {
    }

    public abstract void draw( final Graphics graphics );

    public void setActive( final boolean active )
    {
    }

    public void handleKey( final int key )
    {
    }

    public void releaseKey( final int key )
    {
    }

    public void handleEvent( final int type , final int key , final char c )
    {
    }
}

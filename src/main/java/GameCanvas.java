/*
 * A full-screen canvas that passes painting, key presses and releases, and show and hide events to
 * AppController. Device key codes are first turned into the game's own key numbers by toGameKey.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas
{
    // the multi-tap letters of each digit key, the digit last
    public static final char[][] keySequences = { " 0".toCharArray() , ".,?!'-1".toCharArray() , "abc2".toCharArray() , "def3".toCharArray() , "ghi4".toCharArray() , "jkl5".toCharArray() , "mno6".toCharArray() , "pqrs7".toCharArray() , "tuv8".toCharArray() , "wxyz9".toCharArray() };

    public GameCanvas()
    {
        setFullScreenMode( true );
    }

    protected void paint( final Graphics graphics )
    {
        AppController.drawScreen( graphics );
    }

    protected void keyPressed( final int keyCode )
    {
        // A press is sent as 1 and a release as 2; keys that map to -1 are still passed on.
        AppController.handleKeyEvent( toGameKey( keyCode ) , 1 );
    }

    protected void keyReleased( final int keyCode )
    {
        AppController.handleKeyEvent( toGameKey( keyCode ) , 2 );
    }

    protected void showNotify()
    {
        // Command 11 is sent when the canvas is shown and 12 when it is hidden.
        AppController.handleCommand( 11 );
    }

    protected void hideNotify()
    {
        AppController.handleCommand( 12 );
    }

    // 1 up, 2 down, 3 left, 4 right, 5/6 soft keys, 7 fire, 10-19 digits, 20 '*', 21 '#', -1 other
    public final int toGameKey( final int keyCode )
    {
        // KEY_NUM0..KEY_NUM9 are the consecutive codes 48..57, so '5' (53) gives 15.
        if( keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9 )
        {
            return keyCode - KEY_NUM0 + 10;
        }
        if( keyCode == KEY_STAR )
        {
            return 20;
        }
        if( keyCode == KEY_POUND )
        {
            return 21;
        }
        // These raw codes are tested before getGameAction, so they are never turned into a
        // direction or fire.
        if( keyCode == -6 )
        {
            return 5;
        }
        if( keyCode == -7 )
        {
            return 6;
        }
        int action = 0;
        // getGameAction throws IllegalArgumentException for a code that is not valid. action then
        // stays 0, which matches no case, so the result is -1.
        try
        {
            action = getGameAction( keyCode );
        }
        catch( Exception e )
        {
        }
        switch( action )
        {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 3;
            case RIGHT:
                return 4;
            case FIRE:
                return 7;
        }
        return -1;
    }
}

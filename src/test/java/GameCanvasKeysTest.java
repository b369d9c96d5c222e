/*
 * Checks GameCanvas.toGameKey. Arrows, fire and the two soft keys map to game keys 1–7, '*' (42)
 * and '#' (35) map to 20 and 21, and unknown codes give -1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// the phone's key codes turned into the game keys every screen handles
public class GameCanvasKeysTest
{
    @Test
    public void keyCodesBecomeGameKeys() throws Exception
    {
        MicroEmu.init( 240 , 320 );
        final GameCanvas canvas = new GameCanvas();
        final int[] codes = { -1 , -2 , -3 , -4 , -5 , -6 , -7 , 42 , 35 , 99 , -8 };
        final int[] keys = { 1 , 2 , 3 , 4 , 7 , 5 , 6 , 20 , 21 , -1 , -1 };
        for( int i = 0; i < codes.length; i++ )
        {
            assertEquals( "key code " + codes[ i ] , keys[ i ] , canvas.toGameKey( codes[ i ] ) );
        }
        for( int d = 0; d < 10; d++ )
        {
            // Each digit's character code maps to 10 plus the digit, so '7' (55) must give 17.
            assertEquals( 10 + d , canvas.toGameKey( '0' + d ) );
        }
    }
}

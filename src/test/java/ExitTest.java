import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

// Exit in the main menu asks, and yes ends the MIDlet with the progress saved
public class ExitTest
{
    // MIDlet.notifyDestroyed sets its private flag before telling the emulator
    static void assertDestroyed() throws Exception
    {
        final Field f = MIDlet.class.getDeclaredField( "destroyed" );
        f.setAccessible( true );
        // Polled for up to 5 s, since the exit may finish after the key has returned.
        final long end = System.currentTimeMillis() + 5000L;
        while( !f.getBoolean( AppController.midlet ) && System.currentTimeMillis() < end )
        {
            Thread.sleep( 10L );
        }
        assertTrue( "notifyDestroyed" , f.getBoolean( AppController.midlet ) );
    }

    @Test
    public void yesEndsTheMidletAndSaves() throws Exception
    {
        final Menu main = AppDriver.start();
        // Set only in memory after the start, so a 3 in the record proves a save on exit.
        Game.currentLevel = 3;
        AppDriver.choose( 42 );
        final Menu quit = (Menu) AppDriver.waitFor( Menu.class , 7 , main );
        assertEquals( "Yes" , quit.labels[ 0 ] );
        // Game key 5 answers Yes, the first label.
        AppDriver.key( 5 );
        assertDestroyed();
        // The first byte of record G is the level.
        assertEquals( 3 , AppController.readRecord( "G" )[ 0 ] );
    }
}

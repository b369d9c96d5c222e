/*
 * Checks an app's first launch on an empty record store: the language menu, then the sound prompt,
 * then start-up panels, then the main menu. Its static helpers (startGame, waitForMenu, press,
 * assertCareerFirst) are reused by SecondStartTest. Tests poll the current screen from the test
 * thread while the app runs on its own.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

// the first start on an empty RMS: language menu, sound prompt, start-up panels, main menu
public class StartupTest
{
    // polls the current screen until it is a Menu of this type whose first item runs this command
    static Menu waitForMenu( final int type , final int firstAction , final Vector seen ) throws Exception
    {
        // Gives up after 20 seconds, checking every 10 ms.
        final long end = System.currentTimeMillis() + 20000L;
        while( System.currentTimeMillis() < end )
        {
            final Screen screen = AppController.getCurrentScreen();
            // Keeps each distinct screen in order of first appearance, so callers can check
            // screens that passed by before the wanted menu showed.
            if( screen != null && !seen.contains( screen ) )
            {
                seen.addElement( screen );
            }
            if( screen instanceof Menu && ( (Menu) screen ).menuType == type && ( (Menu) screen ).getItem( 0 ).actionId == firstAction )
            {
                return (Menu) screen;
            }
            Thread.sleep( 10L );
        }
        final Screen s = AppController.getCurrentScreen();
        fail( "no menu of type " + type + " with first command " + firstAction + ", screen: " + s + ( s instanceof Menu ? " type " + ( (Menu) s ).menuType + " sel " + ( (Menu) s ).selectedIndex + " first " + ( (Menu) s ).getItem( 0 ).actionId : "" ) );
        // Never reached, as fail throws.
        return null;
    }

    static void press( final int keyCode )
    {
        // A press followed at once by its release, so the canvas sees one complete tap.
        AppController.gameCanvas.keyPressed( keyCode );
        AppController.gameCanvas.keyReleased( keyCode );
    }

    // the main menu's first item is Career (command 21) showing the string of the chosen language
    static void assertCareerFirst( final Menu main , final String career )
    {
        assertEquals( career , ResourceLoader.getString( 2 ) );
        final TextItem first = main.getItem( 0 );
        assertEquals( 21 , first.actionId );
        // The item's layout must be exactly as wide as the label in its font, which fails if the
        // layout was built for the other language's string.
        assertEquals( first.layout.font.stringWidth( career ) , first.layout.totalWidth );
    }

    /**
     * With null the record store stays empty after reset, so the first-start path runs; otherwise
     * the bytes are saved as record "L" before the app starts, for example { 1 } in
     * SecondStartTest.
     */
    static void startGame( final byte[] language ) throws Exception
    {
        MicroEmu.init( 240 , 320 );
        MicroEmu.loadJad( "racer.jad" );
        MicroEmu.reset();
        if( language != null )
        {
            AppController.writeRecord( language , "L" );
        }
        MicroEmu.start( new RMIDlet() );
    }

    @Test
    public void firstStartAsksLanguageAndSoundThenShowsMainMenu() throws Exception
    {
        startGame( null );
        final Vector seen = new Vector();
        final Menu languages = waitForMenu( 0 , 2 , seen );
        assertEquals( 2 , languages.size() );
        assertEquals( 240 , Screen.width );
        assertEquals( 320 , Screen.height );
        press( -5 );
        waitForMenu( 5 , -1 , seen );
        // Choosing the first language stores 0 in record "L" and loads the English strings.
        assertEquals( 0 , AppController.readRecord( "L" )[ 0 ] );
        assertEquals( "Language" , ResourceLoader.getString( 13 ) );
        // Cleared so that only screens shown after the sound prompt are counted as panels.
        seen.removeAllElements();
        press( -6 );
        final Menu main = waitForMenu( 0 , 21 , seen );
        assertTrue( Sound.isSoundOn() );
        int panels = 0;
        for( int i = 0; i < seen.size(); i++ )
        {
            panels += seen.elementAt( i ) instanceof StatusPanel ? 1 : 0;
        }
        assertTrue( "start-up panels seen: " + panels , panels >= 2 );
        assertCareerFirst( main , "Career" );
    }
}

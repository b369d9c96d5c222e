import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

// a start with record "L" saved (Spanish): no language menu, Spanish menus that work
public class SecondStartTest
{
    @Test
    public void savedLanguageSkipsLanguageMenu() throws Exception
    {
        // Byte 1 is the second row of the language table, Spanish.
        StartupTest.startGame( new byte[]{ 1 } );
        final Vector seen = new Vector();
        StartupTest.waitForMenu( 5 , -1 , seen );
        for( int i = 0; i < seen.size(); i++ )
        {
            // The language menu is the one whose first item runs command 2.
            assertFalse( "language menu shown" , seen.elementAt( i ) instanceof Menu && ( (Menu) seen.elementAt( i ) ).getItem( 0 ).actionId == 2 );
        }
        // -7 answers the sound prompt with no, which is why sound is off below.
        StartupTest.press( -7 );
        final Menu main = StartupTest.waitForMenu( 0 , 21 , seen );
        assertFalse( Sound.isSoundOn() );
        StartupTest.assertCareerFirst( main , "Carrera" );
        // down to Options, fire opens it, the right soft key goes back to a new main menu
        StartupTest.press( -2 );
        StartupTest.press( -2 );
        StartupTest.press( -2 );
        StartupTest.press( -5 );
        final TextItem language = StartupTest.waitForMenu( 4 , 26 , seen ).getItem( 5 );
        assertEquals( 1 , language.actionId );
        // Laid out with the Spanish word, so the item was built after the language was applied.
        assertEquals( language.layout.font.stringWidth( "Idioma" ) , language.layout.totalWidth );
        StartupTest.press( -7 );
        assertNotSame( main , StartupTest.waitForMenu( 0 , 21 , seen ) );
    }
}

import static org.junit.Assert.*;

import org.junit.Test;

// More games with a WAP address (the JAD's wapstatic): the left soft key asks the phone to open the page
// (command 27); MicroEmulator's platformRequest answers false without throwing, so the app shuts down
// rather than falling back to the static text
public class MoreGamesTest
{
    @Test
    public void leftSoftKeyOpensThePageAndEndsTheApp() throws Exception
    {
        final Menu main = AppDriver.start();
        // Set before the app ends so that record G can be shown to hold this level afterwards.
        Game.currentLevel = 2;
        AppDriver.choose( 46 );
        final Menu more = (Menu) AppDriver.waitFor( Menu.class , 11 , main );
        assertEquals( 1 , more.size() );
        assertTrue( AppDriver.text( more.getItem( 0 ) ).startsWith( "Press the left soft key" ) );
        AppDriver.key( 5 );
        ExitTest.assertDestroyed();
        assertEquals( "wap" , MenuController.moreGamesMode );
        assertEquals( 2 , AppController.screenMode );
        // The first byte of record G is the career level set above.
        assertEquals( 2 , AppController.readRecord( "G" )[ 0 ] );
    }
}

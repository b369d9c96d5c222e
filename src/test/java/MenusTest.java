/*
 * Starts the game once; each test then runs from whatever menu the previous test left. open gets
 * back to the main menu with the right soft key and chooses an item, waiting for a menu of the
 * given type that is a new screen. The tests cover option toggles saved through Game.prepare,
 * language switching and its "L" record, restart versus reset-all on the records menu, the about
 * text, and hiding and showing the app. Game's static fields and saved records carry over between
 * tests, so each test sets the values it asserts on.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

// the menus of the running game: options, records, about, pause and resume of the app
public class MenusTest
{
    @BeforeClass
    public static void startGame() throws Exception
    {
        AppDriver.start();
    }

    // from any menu: the right soft key back to the main menu, then the item with this command or target
    private static Menu open( final int target , final int type ) throws Exception
    {
        final Screen before = AppController.getCurrentScreen();
        // Assumes a Menu is current; type 0 is the main menu and needs no key.
        if( ( (Menu) before ).menuType != 0 )
        {
            AppDriver.key( 6 );
            AppDriver.waitFor( Menu.class , 0 , before );
        }
        final Screen main = AppController.getCurrentScreen();
        AppDriver.choose( target );
        // Passing main means a main menu still showing cannot satisfy the wait.
        return (Menu) AppDriver.waitFor( Menu.class , type , main );
    }

    @Test
    public void vibrationAndSoundSwitchShowAndSave() throws Exception
    {
        final Menu options = open( 39 , 4 );
        // Sound is off because AppDriver.start declined it.
        assertTrue( Constants.vibrateOn );
        assertFalse( Sound.isSoundOn() );
        assertEquals( ResourceLoader.getString( 33 ) , AppDriver.text( options.getItem( 2 ) ) );
        assertEquals( ResourceLoader.getString( 31 ) , AppDriver.text( options.getItem( 3 ) ) );
        AppDriver.command( 18 , options );
        assertFalse( Constants.vibrateOn );
        assertEquals( "Vibration: off" , AppDriver.text( options.getItem( 2 ) ) );
        // Setting vibrateOn back to true and calling Game.prepare, which gives false, shows that
        // command 18 saved the off state.
        Constants.vibrateOn = true;
        Game.prepare();
        assertFalse( "vibration saved" , Constants.vibrateOn );
        AppDriver.command( 18 , options );
        assertTrue( Constants.vibrateOn );
        assertEquals( "Vibration: on" , AppDriver.text( options.getItem( 2 ) ) );
        // Command 0 toggles sound, and each item's text follows; the options menu stays current
        // throughout.
        AppDriver.command( 0 , options );
        assertTrue( Sound.isSoundOn() );
        assertEquals( "Sound: on" , AppDriver.text( options.getItem( 3 ) ) );
        AppDriver.command( 0 , options );
        assertFalse( Sound.isSoundOn() );
        assertEquals( "Sound: off" , AppDriver.text( options.getItem( 3 ) ) );
        assertSame( options , AppController.getCurrentScreen() );
    }

    @Test
    public void languageMenuReloadsStringsAndReturnsToOptions() throws Exception
    {
        final Menu options = open( 39 , 4 );
        AppDriver.command( 1 , options );
        final Menu languages = (Menu) AppDriver.waitFor( Menu.class , 3 , null );
        assertEquals( 0 , languages.selectedIndex );
        // One down from English selects Español; fire reloads the strings and opens a new options
        // menu, so the wait excludes the old one.
        AppDriver.key( 2 );
        assertEquals( "Español" , AppDriver.text( languages.getSelected() ) );
        AppDriver.key( 7 );
        final Menu spanish = (Menu) AppDriver.waitFor( Menu.class , 4 , options );
        assertEquals( "Opciones" , ResourceLoader.getString( 5 ) );
        assertEquals( "Idioma" , AppDriver.text( spanish.getItem( spanish.size() - 1 ) ) );
        // The "L" record holds the chosen language's index, 1 for Español.
        assertEquals( 1 , AppController.readRecord( "L" )[ 0 ] );
        // and back to English the same way
        AppDriver.choose( 1 );
        AppDriver.waitFor( Menu.class , 3 , null );
        AppDriver.key( 1 );
        AppDriver.key( 7 );
        AppDriver.waitFor( Menu.class , 4 , spanish );
        assertEquals( "Options" , ResourceLoader.getString( 5 ) );
    }

    @Test
    public void restartCareerKeepsRecordsResetAllClearsThem() throws Exception
    {
        Game.currentLevel = 5;
        Game.bestTime = 200;
        Game.lapTimes[ 0 ] = 83450;
        Game.unlocked[ 3 ] = true;
        Menu options = open( 39 , 4 );
        // Restart (23) sets the level to 0 but keeps best time, lap times and unlocked tracks. The
        // 7-then-prepare round trip proves the 0 was saved.
        AppDriver.choose( 23 );
        options = (Menu) AppDriver.waitFor( Menu.class , 4 , options );
        assertEquals( 0 , Game.currentLevel );
        Game.currentLevel = 7;
        Game.prepare();
        assertEquals( "restart saved" , 0 , Game.currentLevel );
        assertTrue( "a won career's tracks stay open" , Game.unlocked[ 3 ] );
        Menu records = open( 38 , 13 );
        assertEquals( "Best time: 200" , AppDriver.text( records.getItem( 0 ) ) );
        assertEquals( "Total time: -" , AppDriver.text( records.getItem( 1 ) ) );
        // 83450 ms is 1 min 23.45 s, shown as 01:23:45.
        assertEquals( "1. Downtown\n01:23:45" , AppDriver.text( records.getItem( 2 ) ) );
        assertEquals( "2. Harbour\n-" , AppDriver.text( records.getItem( 3 ) ) );
        assertEquals( 14 , records.size() );
        options = open( 39 , 4 );
        // Reset all (11) clears lap times, best time and unlocked tracks, so the records then show
        // "-".
        AppDriver.choose( 11 );
        AppDriver.waitFor( Menu.class , 4 , options );
        assertEquals( 0 , Game.lapTimes[ 0 ] );
        assertEquals( 0 , Game.bestTime );
        assertFalse( Game.unlocked[ 3 ] );
        records = open( 38 , 13 );
        assertEquals( "Best time: -" , AppDriver.text( records.getItem( 0 ) ) );
        assertEquals( "1. Downtown\n-" , AppDriver.text( records.getItem( 2 ) ) );
    }

    @Test
    public void aboutShowsTheJadVersion() throws Exception
    {
        final Menu about = open( 29 , 10 );
        assertEquals( "Version 1.0.0" , AppDriver.text( about.getItem( 0 ) ) );
    }

    // hideNotify (12) takes the screen away, showNotify (11) brings the same menu back after 700 ms
    @Test
    public void hiddenAppShowsTheSameMenuAgain() throws Exception
    {
        final Menu options = open( 39 , 4 );
        // After command 12 the current screen becomes null once the event thread has handled it.
        AppController.handleCommand( 12 );
        final long end = System.currentTimeMillis() + 5000L;
        while( AppController.getCurrentScreen() != null && System.currentTimeMillis() < end )
        {
            Thread.sleep( 10L );
        }
        assertNull( AppController.getCurrentScreen() );
        // Timed from just before command 11, the same options menu must return no sooner than 650
        // ms.
        final long shown = System.currentTimeMillis();
        AppController.handleCommand( 11 );
        assertSame( options , AppDriver.waitFor( Menu.class , 4 , null ) );
        assertTrue( System.currentTimeMillis() - shown >= 650L );
    }
}

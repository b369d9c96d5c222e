/*
 * Builds menus straight from Menu.getLabel on an emulator with strings loaded and a MIDlet that is
 * never started, then moves the selection by calling handleKey directly. The tests check item
 * counts, commands, targets, enabled flags and selectedIndex. Menu contents follow static state
 * (MenuController.demoMode, Game's state, mode and level, and the MoreGames_Impl app property), so
 * each test sets what it needs before building.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

// menus built by Menu.getLabel and laid out by MenuController.layoutMenu, moved with game keys 1/2;
// no game threads run here, so nothing is activated (the start-up tests do that in the running game)
public class MenuRulesTest
{
    @BeforeClass
    public static void setUp() throws Exception
    {
        MicroEmu.init( 240 , 320 );
        MicroEmu.loadJad( "racer.jad" );
        MicroEmu.reset();
        ResourceLoader.init();
        ResourceLoader.get( 28 );
        ResourceLoader.get( 16 );
        ResourceLoader.get( 20 );
        AppController.midlet = new RMIDlet();
        // No canvas runs here to set the static screen size, so layout gets it from these lines.
        Screen.width = 240;
        Screen.height = 320;
    }

    private static void keys( final Menu menu , final int key , final int times )
    {
        for( int i = 0; i < times; i++ )
        {
            menu.handleKey( key );
        }
    }

    @Test
    public void optionsSkipFullGameUnlessDemo()
    {
        // Without demo mode item 0 is disabled, so the selection starts on item 1. Up from there
        // stays at 1, and seven downs stop at 5, the last item.
        MenuController.demoMode = false;
        final Menu options = Menu.getLabel( 39 );
        assertEquals( 6 , options.size() );
        assertEquals( 1 , options.getItem( 5 ).actionId );
        assertFalse( options.getItem( 0 ).enabled );
        assertEquals( 1 , options.selectedIndex );
        keys( options , 1 , 1 );
        assertEquals( 1 , options.selectedIndex );
        keys( options , 2 , 7 );
        assertEquals( 5 , options.selectedIndex );
        MenuController.demoMode = true;
        final Menu demo = Menu.getLabel( 39 );
        // demoMode is turned off again straight after building, so later menus see it off.
        MenuController.demoMode = false;
        assertTrue( demo.getItem( 0 ).enabled );
        assertEquals( 0 , demo.selectedIndex );
    }

    @Test
    public void mainMenuFollowsProgressAndMoreGames()
    {
        Game.reset();
        Game.currentLevel = 0;
        // With no MoreGames_Impl and nothing under way the menu has 8 items, and Career (21) is
        // first.
        MicroEmu.APP_PROPS.remove( "MoreGames_Impl" );
        Menu main = Menu.getLabel( 35 );
        assertEquals( 8 , main.size() );
        assertEquals( 21 , main.getItem( 0 ).actionId );
        assertEquals( 39 , main.getItem( 3 ).targetId );
        assertEquals( 38 , main.getItem( 4 ).targetId );
        // not cyclic: up at the top and down at the bottom stay
        keys( main , 1 , 1 );
        assertEquals( 0 , main.selectedIndex );
        // Nine downs from 0 stop at 7, the last of 8 items.
        keys( main , 2 , 9 );
        assertEquals( 7 , main.selectedIndex );
        assertEquals( 42 , main.getItem( 7 ).targetId );
        // Game.state 2 puts Continue (28) first and shifts the rest down one, so target 38 moves
        // from 4 to 5. "static" adds an item with target 46 at index 5, giving 10 items, while
        // "off" adds none, giving 9.
        Game.state = 2;
        MicroEmu.APP_PROPS.put( "MoreGames_Impl" , "static" );
        main = Menu.getLabel( 35 );
        assertEquals( 10 , main.size() );
        assertEquals( 28 , main.getItem( 0 ).actionId );
        assertEquals( 46 , main.getItem( 5 ).targetId );
        MicroEmu.APP_PROPS.put( "MoreGames_Impl" , "off" );
        main = Menu.getLabel( 35 );
        assertEquals( 9 , main.size() );
        assertEquals( 28 , main.getItem( 0 ).actionId );
        assertEquals( 38 , main.getItem( 5 ).targetId );
        // Resetting keeps Continue out of menus built later.
        Game.reset();
    }

    @Test
    public void levelSelectEnablesReachedLevels()
    {
        Game.mode = 1;
        Game.currentLevel = 2;
        // In mode 1 with level 2 reached, only levels 0 and 1 are enabled, and every item carries
        // action 9.
        final Menu levels = Menu.getLabel( 47 );
        assertEquals( 12 , levels.size() );
        for( int i = 0; i < 12; i++ )
        {
            assertEquals( "level " + i , i < 2 , levels.getItem( i ).enabled );
            assertEquals( 9 , levels.getItem( i ).actionId );
        }
        // Three downs from 0 stop at 1 because the disabled levels are skipped.
        keys( levels , 2 , 3 );
        assertEquals( 1 , levels.selectedIndex );
        keys( levels , 1 , 1 );
        assertEquals( 0 , levels.selectedIndex );
    }
}

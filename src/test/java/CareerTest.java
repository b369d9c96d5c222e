import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

// between the races: the career's story and intro screens, a lost challenge's results, the career's end
public class CareerTest
{
    /**
     * One main menu shared by every test. Commands are sent with it as source even when another
     * screen is current.
     */
    private static Menu main;

    @BeforeClass
    public static void startGame() throws Exception
    {
        main = AppDriver.start( 4 );
    }

    // as a start with this career level saved finds the game: nothing under way, career mode
    private static void savedCareer( final int level )
    {
        Game.currentLevel = level;
        Game.mode = 0;
        // Nothing under way once saved, as a fresh start would find it.
        Game.reset();
        Game.save();
    }

    // Continue on a saved career: the level's story, fire: its intro, fire: the race; Career later
    // starts that level again from its intro
    @Test
    public void continueShowsStoryThenIntroAndCareerStartsTheLevelAgain() throws Exception
    {
        savedCareer( 4 );
        // With a saved career, Continue (28) heads the main menu.
        assertEquals( 28 , main.getItem( 0 ).actionId );
        AppDriver.command( 28 , main );
        final Game game = (Game) AppDriver.waitFor( Game.class , 6 , null );
        assertEquals( 4 , Constants.levelIndex );
        AppDriver.key( 7 );
        assertEquals( 2 , Game.state );
        assertSame( game , AppController.getCurrentScreen() );
        AppDriver.key( 7 );
        // The race screen is Constants; Game.state is 1 while racing.
        final Constants race = (Constants) AppDriver.waitFor( Constants.class , 0 , null );
        assertEquals( 1 , Game.state );
        assertEquals( 0 , Game.mode );
        assertEquals( 4 , Constants.levelIndex );
        // Kept to tell a new race from this one.
        final Orderable player = Constants.player;
        AppDriver.key( 6 );
        // The right soft key pauses. The pause menu (type 2) has two items.
        final Menu pause = (Menu) AppDriver.waitFor( Menu.class , 2 , null );
        assertEquals( 2 , pause.size() );
        // Item 8 leads back to the main menu.
        AppDriver.choose( 8 );
        AppDriver.waitFor( Menu.class , 0 , null );
        AppDriver.choose( 21 );
        AppDriver.waitFor( Game.class , 3 , null );
        assertEquals( ResourceLoader.getString( 2 ) , line( game , 0 ) );
        assertEquals( 4 , Constants.levelIndex );
        assertEquals( 0 , Game.mode );
        AppDriver.key( 7 );
        // The same race screen object is shown again, but with a new player.
        assertSame( race , AppDriver.waitFor( Constants.class , 0 , null ) );
        assertNotSame( "a new race" , player , Constants.player );
    }

    // a line the Game screen shows, once it has been built for the screen's state
    private static String line( final Game game , final int i ) throws Exception
    {
        final java.lang.reflect.Field text = Game.class.getDeclaredField( "text" );
        final java.lang.reflect.Field lines = ItemStyle.class.getDeclaredField( "lines" );
        text.setAccessible( true );
        lines.setAccessible( true );
        // Gives the screen time to lay out the text for its new state.
        Thread.sleep( 200L );
        return ( (String[]) lines.get( text.get( game ) ) )[ i ];
    }

    // a career race won (the player put past its last lap): the right soft key on its results, then
    // Continue shows them again, naming the level raced; fire then opens the next level
    @Test
    public void wonRaceResultsComeBackOnContinue() throws Exception
    {
        savedCareer( 1 );
        AppDriver.command( 21 , main );
        final Game game = (Game) AppDriver.waitFor( Game.class , 3 , null );
        AppDriver.key( 7 );
        AppDriver.waitFor( Constants.class , 0 , null );
        // Past the last lap, the race ends at once as a win.
        Constants.player.lap = Constants.laps + 1;
        AppDriver.waitFor( Game.class , 5 , null );
        // trackMode is 0 for a career race and 1 for a challenge.
        assertEquals( 0 , Constants.trackMode );
        AppDriver.key( 6 );
        AppDriver.waitFor( Menu.class , 0 , null );
        AppDriver.choose( 28 );
        AppDriver.waitFor( Game.class , 5 , null );
        // The results name the level raced (1), not the one they lead to.
        assertEquals( ResourceLoader.getString( MenuController.levelNameIds[ 1 ] ) , line( game , 1 ) );
        AppDriver.key( 7 );
        AppDriver.waitFor( Game.class , 3 , null );
        assertEquals( ResourceLoader.getString( 2 ) , line( game , 0 ) );
        // The career has already moved on to level 2.
        assertEquals( 2 , Constants.levelIndex );
    }

    // a challenge lost to the pace car: results, then fire goes to the challenge select; the main menu
    // then offers no Continue, which would open that level as the career's
    @Test
    public void lostChallengeLeadsToChallengeSelect() throws Exception
    {
        savedCareer( 1 );
        // Kept to show that a challenge leaves the career's progress alone.
        final int level = Game.currentLevel;
        AppDriver.command( 19 , main );
        // Challenge select is menu type 12 in mode 2; the first level is selected.
        final Menu levels = (Menu) AppDriver.waitFor( Menu.class , 12 , null );
        assertEquals( 2 , Game.mode );
        assertEquals( 0 , levels.selectedIndex );
        AppDriver.command( 9 , levels );
        AppDriver.waitFor( Game.class , 3 , null );
        AppDriver.key( 7 );
        AppDriver.waitFor( Constants.class , 0 , null );
        // No keys are pressed; the race ends with the player second of two.
        AppDriver.waitFor( Game.class , 5 , null );
        assertEquals( 1 , Constants.trackMode );
        assertEquals( 2 , Game.racePosition );
        assertEquals( 2 , Game.raceCount );
        assertEquals( level , Game.currentLevel );
        AppDriver.key( 7 );
        // A new select menu object, not the one left earlier.
        final Menu select = (Menu) AppDriver.waitFor( Menu.class , 12 , levels );
        assertEquals( 2 , Game.mode );
        assertEquals( 0 , Game.state );
        AppDriver.key( 6 );
        final Menu menu = (Menu) AppDriver.waitFor( Menu.class , 0 , select );
        // Career (21) heads the menu, so no Continue is offered.
        assertEquals( 21 , menu.getItem( 0 ).actionId );
    }

    // a completed career saved: the main menu offers no Continue, Career shows the congratulations,
    // fire the career completed text
    @Test
    public void completedCareerShowsItsEnd() throws Exception
    {
        // Level 12 lies past the last of the 12 levels (0 to 11), so the career is complete.
        savedCareer( 12 );
        // Command 8 rebuilds the main menu from the saved state.
        AppDriver.command( 8 , null );
        final Menu menu = (Menu) AppDriver.waitFor( Menu.class , 0 , null );
        assertEquals( 21 , menu.getItem( 0 ).actionId );
        AppDriver.choose( 21 );
        AppDriver.waitFor( Game.class , 7 , null );
        AppDriver.key( 7 );
        final Menu end = (Menu) AppDriver.waitFor( Menu.class , 1 , null );
        // Line breaks from layout are turned into spaces to compare with the raw string.
        assertEquals( ResourceLoader.getString( 37 ) , AppDriver.text( end.getItem( 0 ) ).replace( '\n' , ' ' ) );
        assertEquals( 0 , Game.mode );
    }
}

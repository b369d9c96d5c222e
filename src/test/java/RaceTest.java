import static org.junit.Assert.*;

import org.junit.Test;

// a single race on level 0 driven to its results in real time by the game's own thread, the player
// steered with the keys toward the racing line; paused with the right soft key and hidden on the way
public class RaceTest
{
    // up held, left or right held toward the next racing line point
    private static void drive()
    {
        final int steer = AppDriver.steering();
        // The second argument 1 presses a key and 2 releases it, matching handleKey and releaseKey
        // in RaceRulesTest.
        AppController.handleKeyEvent( 1 , 1 );
        AppController.handleKeyEvent( steer == 3 ? 4 : 3 , 2 );
        if( steer != 0 )
        {
            AppController.handleKeyEvent( steer , 1 );
        }
        else
        {
            AppController.handleKeyEvent( 4 , 2 );
        }
    }

    // the pause menu stops the clock; Resume brings the same race back
    private static void pause( final Constants race ) throws Exception
    {
        AppDriver.key( 6 );
        AppDriver.waitFor( Menu.class , 2 , null );
        final int time = Game.elapsedTime;
        // 300 ms of real time must leave the race clock unchanged.
        Thread.sleep( 300L );
        assertEquals( time , Game.elapsedTime );
        AppDriver.choose( 16 );
        assertSame( race , AppDriver.waitFor( Constants.class , 0 , null ) );
        assertEquals( 1 , Game.state );
    }

    // hidden (12) and shown (11): the main menu with Continue first, which brings the same race back
    private static void hide( final Constants race ) throws Exception
    {
        AppController.handleCommand( 12 );
        final int time = Game.elapsedTime;
        AppController.handleCommand( 11 );
        final Menu main = (Menu) AppDriver.waitFor( Menu.class , 0 , null );
        assertEquals( 28 , main.getItem( 0 ).actionId );
        assertEquals( time , Game.elapsedTime );
        AppDriver.command( 28 , main );
        assertSame( race , AppDriver.waitFor( Constants.class , 0 , null ) );
    }

    @Test
    public void singleRaceRunsToItsResults() throws Exception
    {
        final Menu main = AppDriver.start( 1 );
        AppDriver.command( 20 , main );
        final Menu levels = (Menu) AppDriver.waitFor( Menu.class , 12 , null );
        assertEquals( 0 , levels.selectedIndex );
        AppDriver.command( 9 , levels );
        AppDriver.waitFor( Game.class , 2 , null );
        AppDriver.key( 7 );
        final Constants race = (Constants) AppDriver.waitFor( Constants.class , 0 , null );
        assertEquals( 1 , Game.mode );
        assertEquals( 0 , Constants.levelIndex );
        boolean paused = false;
        boolean hidden = false;
        // 330 seconds of real time for the whole race before the loop gives up.
        final long end = System.currentTimeMillis() + 330000L;
        while( !( AppController.getCurrentScreen() instanceof Game ) && System.currentTimeMillis() < end )
        {
            if( AppController.getCurrentScreen() == race )
            {
                drive();
                // The pause happens past 20 s of race time and the hide past 40 s. Because of the
                // else, the two never run in the same poll.
                if( !paused && Game.elapsedTime > 20000 )
                {
                    paused = true;
                    pause( race );
                }
                else if( !hidden && Game.elapsedTime > 40000 )
                {
                    hidden = true;
                    hide( race );
                }
            }
            Thread.sleep( 30L );
        }
        AppDriver.waitFor( Game.class , 5 , null );
        assertTrue( hidden );
        // Over 60 seconds, so both the pause and the hide happened during the race, not after it.
        assertTrue( "race time " + Game.raceTime , Game.raceTime > 60000 );
        assertTrue( Game.lapTimes[ 0 ] > 0 && Game.lapTimes[ 0 ] < Game.raceTime );
        assertEquals( 4 , Game.raceCount );
        // trackMode is 0 after a win and 1 after any other place.
        assertEquals( "place " + Game.racePosition , Game.racePosition == 1 ? 0 : 1 , Constants.trackMode );
        assertEquals( 1 , Game.currentLevel );
        // fire on the results: another track
        AppDriver.key( 7 );
        AppDriver.waitFor( Menu.class , 12 , levels );
        assertEquals( 1 , Game.mode );
    }
}

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

// the race's rules on a Constants screen updated here, frame by frame, with no app started: nothing
// else moves the cars, and the commands sent stay in the event queue, which nothing reads
public class RaceRulesTest
{
    /**
     * The resource item for each level index 0..11; indexes 3, 7 and 11 load items 11, 12 and 13.
     */
    private static final int[] ITEMS = { 2 , 3 , 4 , 11 , 5 , 6 , 7 , 12 , 8 , 9 , 10 , 13 };
    private static Vector queue;

    @Before
    public void setUp() throws Exception
    {
        MicroEmu.init( 240 , 320 );
        MicroEmu.reset();
        AppController.midlet = new RMIDlet();
        Screen.width = 240;
        Screen.height = 320;
        ResourceLoader.init();
        new Game();
        Game.restart();
        // One slot per level, all zero until a test sets one.
        Game.lapTimes = new int[ 12 ];
        // The private queue is swapped for a fresh Vector, so each test counts only the commands
        // it sent itself.
        final Field f = AppController.class.getDeclaredField( "eventQueue" );
        f.setAccessible( true );
        queue = new Vector();
        f.set( null , queue );
    }

    // how many times the results (command 16) were sent
    private static int resultsSent()
    {
        int sent = 0;
        for( int i = 0; i < queue.size(); i++ )
        {
            // Entries are Object[] whose first element is the command; equals compares the Integer
            // values.
            if( ( (Object[]) queue.elementAt( i ) )[ 0 ].equals( new Integer( 16 ) ) )
            {
                sent++;
            }
        }
        return sent;
    }

    private static Constants race( final int level , final int mode )
    {
        Game.mode = mode;
        Constants.levelIndex = level;
        ResourceLoader.get( ITEMS[ level ] );
        final Constants race = new Constants();
        race.start( 29 );
        // the start countdown
        for( int i = 0; i < 40; i++ )
        {
            race.update( 50 );
        }
        return race;
    }

    // puts the player halfway along the racing line's segment ending at point i, then one frame
    private static void stepTo( final Constants race , final int i )
    {
        // Example: with the previous point at (0,0) and point i at (10,20), the player goes to
        // (5,10). For i = 0, wrapIndex takes the last point.
        final short[][] line = Constants.player.frameIndices;
        final short[] a = line[ MathUtil.wrapIndex( i - 1 , line.length ) ];
        Constants.player.setPositionXY( ( a[ 0 ] + line[ i ][ 0 ] ) / 2.0F , ( a[ 1 ] + line[ i ][ 1 ] ) / 2.0F );
        race.update( 50 );
        assertEquals( i , Constants.player.index );
    }

    @Test
    public void finishLineCountsLapsAndPlacesFollowProgress()
    {
        final Constants race = race( 0 , 1 );
        final Orderable player = Constants.player;
        final int n = player.frameIndices.length;
        assertEquals( 0 , player.lap );
        // the rivals drive off while the player waits on the grid (put back behind the line, should a
        // rival or the traffic have pushed it over): last of four
        for( int i = 0; i < 80; i++ )
        {
            race.update( 50 );
        }
        stepTo( race , 0 );
        assertEquals( 4 , RaceHud.racerCount );
        assertEquals( 4 , RaceHud.position );
        assertEquals( 0 , player.lap );
        // over the finish line and on past everyone: lap 1, first
        for( int i = 1; i <= 12; i++ )
        {
            stepTo( race , i );
        }
        assertEquals( 1 , player.lap );
        assertEquals( 1 , RaceHud.position );
        // back over the finish line: lap 0 again, last
        for( int i = 11; i >= 0; i-- )
        {
            stepTo( race , i );
        }
        // Stepping from point 0 to the last point crosses the finish line backwards.
        stepTo( race , n - 1 );
        assertEquals( 0 , player.lap );
        assertEquals( 4 , RaceHud.position );
        // at 19 of first gear's top speed 20 the rev gauge lights nine of its ten segments: the ninth is drawn
        ResourceLoader.get( 14 );
        ResourceLoader.get( 15 );
        RaceHud.setSpeed( 19 , 0 );
        final Image image = Image.createImage( 240 , 320 );
        RaceHud.draw( image.getGraphics() );
        final int[] rgb = new int[ 1 ];
        image.getRGB( rgb , 0 , 1 , RaceHud.gaugeX + 62 , RaceHud.gaugeY + 45 , 1 , 1 );
        assertEquals( 0xE07030 , rgb[ 0 ] & 0xFFFFFF );
    }

    @Test
    public void crashPushesCarsApartAndCostsOneHealth()
    {
        final Orderable player = new Orderable();
        final Car2 rival = new Car2();
        player.node = Constants.createNode( 0 );
        rival.node = Constants.createNode( 1 );
        // 20 apart on y and facing each other, because the rival is turned 180 degrees.
        player.setPosition( 0.0F , 0.0F , 3.125F );
        rival.setPosition( 0.0F , 20.0F , 3.125F );
        rival.angle = 180.0F;
        player.refresh();
        rival.refresh();
        Constants.player = player;
        final CollisionWorld world = new CollisionWorld( 4 );
        world.add( player );
        world.add( rival );
        for( int i = 0; i < 2; i++ )
        {
            // each moved 4 toward the other this frame
            player.speed = 80.0F;
            rival.speed = 80.0F;
            player.offset[ 1 ] = 4.0F;
            rival.offset[ 1 ] = -4.0F;
            final float before = MathUtil.distance2D( player.getPosition() , rival.getPosition() );
            world.resolveCollisions();
            assertTrue( "crash " + i , MathUtil.distance2D( player.getPosition() , rival.getPosition() ) > before );
            // Put back where they started, so the second frame is a fresh head-on approach.
            player.setPositionXY( 0.0F , 0.0F );
            rival.setPositionXY( 0.0F , 20.0F );
        }
        // one crash while it lasts
        assertEquals( 2 , player.health );
        assertTrue( player.shaking );
        // side by side, each moved 5 toward the other this frame: the look-ahead crosses both sides of
        // the other car (a rival; a van, the player turned round), and the first contact, on the near
        // sides, pushes each back away from the other
        final Car van = new Car();
        van.type = Car.TYPE_TRAFFIC;
        van.node = Constants.createNode( 2 );
        final Car[] other = { rival , van };
        // The rival sits 10 to the right and slightly ahead; the van sits 13.9 to the left, level
        // with the player.
        final float[] x = { 10.0F , -13.9F };
        for( int i = 0; i < 2; i++ )
        {
            world.remove( 1 );
            world.add( other[ i ] );
            player.angle = 180.0F * i;
            other[ i ].angle = 0.0F;
            player.refresh();
            other[ i ].refresh();
            player.setPositionXY( 0.0F , 0.0F );
            other[ i ].setPositionXY( x[ i ] , 5.0F * ( 1 - i ) );
            // Each car's offset points toward the other one.
            player.offset[ 0 ] = x[ i ] > 0.0F ? 5.0F : -5.0F;
            player.offset[ 1 ] = 0.0F;
            other[ i ].offset[ 0 ] = -player.offset[ 0 ];
            other[ i ].offset[ 1 ] = 0.0F;
            world.resolveCollisions();
            // its move undone and 0.1 further
            assertEquals( "car " + i , -player.offset[ 0 ] * 1.02F , player.getPosition()[ 0 ] , 0.01F );
            assertEquals( "car " + i , x[ i ] - other[ i ].offset[ 0 ] * 1.02F , other[ i ].getPosition()[ 0 ] , 0.01F );
        }
    }

    // a career race on level 3 driven to its end and updated on, as the app does until the results show:
    // it ends once, at the finish; the win moves the career on and opens no track past it. Winning the
    // last level (its last lap's finish line crossed) opens every track
    @Test
    public void careerWinIsRecordedAndSaved() throws Exception
    {
        Game.currentLevel = 3;
        Game.lapTimes[ 3 ] = 1000;
        Constants race = race( 3 , 0 );
        // At most 8000 frames of 50 ms, 400 seconds of race time; the loop stops as soon as the
        // results are sent.
        for( int i = 0; i < 8000 && resultsSent() == 0; i++ )
        {
            final int steer = AppDriver.steering();
            race.handleKey( 1 );
            // Releases whichever of 3 and 4 is not wanted, so at most one steering key is held.
            race.releaseKey( steer == 3 ? 4 : 3 );
            if( steer != 0 )
            {
                race.handleKey( steer );
            }
            else
            {
                race.releaseKey( 4 );
            }
            race.update( 50 );
        }
        // Another 2000 ms, which must neither send the results again nor add to raceTime.
        for( int i = 0; i < 40; i++ )
        {
            race.update( 50 );
        }
        assertEquals( 1 , resultsSent() );
        assertEquals( "results of the finish" , Game.elapsedTime - 1500 - 40 * 50 , Game.raceTime );
        assertEquals( 5 , Game.subState );
        assertEquals( 0 , Constants.trackMode );
        assertEquals( 1 , Game.racePosition );
        assertEquals( 4 , Game.raceCount );
        assertTrue( Game.raceTime > 100000 );
        assertEquals( "best lap only lowered" , 1000 , Game.lapTimes[ 3 ] );
        assertEquals( Game.raceTime / 1000 , Game.bestTime );
        assertEquals( Game.raceTime / 1000 , Game.totalTime );
        assertEquals( 4 , Game.currentLevel );
        assertFalse( Game.unlocked[ 3 ] );
        // prepare has to bring back the saved level 4, which shows the win was saved.
        Game.currentLevel = 0;
        Game.prepare();
        assertEquals( 4 , Game.currentLevel );
        Game.currentLevel = 11;
        race = race( 11 , 0 );
        // The player is put on the last lap, so crossing the line from point 0 to point 1 ends the
        // race.
        Constants.player.lap = Constants.laps;
        stepTo( race , 0 );
        stepTo( race , 1 );
        assertEquals( 12 , Game.currentLevel );
        assertTrue( Game.unlocked[ 3 ] );
        // Cleared by hand to show that prepare restores the unlock from saved state.
        Game.unlocked[ 3 ] = false;
        Game.prepare();
        assertTrue( Game.unlocked[ 3 ] );
    }
}

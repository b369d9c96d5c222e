import static org.junit.Assert.*;

import java.lang.reflect.Field;

// the game started in-process and driven as the phone drives it: commands, game keys, screens awaited
final class AppDriver
{
    static Menu start() throws Exception
    {
        return start( 0 );
    }

    // starts the MIDlet with English and this career level saved and sound declined, up to the main menu
    static Menu start( final int level ) throws Exception
    {
        MicroEmu.init( 240 , 320 );
        MicroEmu.loadJad( "racer.jad" );
        MicroEmu.reset();
        // Record L holds the language; 0 is English. It is written before the start so the
        // language question is skipped.
        AppController.writeRecord( new byte[]{ 0 } , "L" );
        Game.currentLevel = level;
        // Saved so the started game reads this level back.
        Game.save();
        MicroEmu.start( new RMIDlet() );
        // The first menu is the sound question; game key 6 declines it.
        waitFor( Menu.class , 5 , null );
        key( 6 );
        return (Menu) waitFor( Menu.class , 0 , null );
    }

    // waits for a current screen of this class other than not: a Menu of menu type kind, a Game in
    // Game.state kind, any other screen; then until the event thread has finished what showed it
    // (AppController.setScreen(s, true) polls every 50 ms: a key switching screens before it sees s
    // would leave it waiting for good)
    static Screen waitFor( final Class type , final int kind , final Screen not ) throws Exception
    {
        final long end = System.currentTimeMillis() + 20000L;
        Screen s = null;
        while( System.currentTimeMillis() < end )
        {
            s = AppController.getCurrentScreen();
            if( type.isInstance( s ) && s != not && ( s instanceof Menu ? ( (Menu) s ).menuType == kind : !( s instanceof Game ) || Game.state == kind ) )
            {
                // An empty command queued behind whatever showed s. Once it is handled, the event
                // thread is done with that screen.
                command( -1 , null );
                return s;
            }
            Thread.sleep( 10L );
        }
        fail( "no " + type.getName() + " " + kind + ", current: " + s + ( s instanceof Menu ? " type " + ( (Menu) s ).menuType : "" ) + " Game.state " + Game.state );
        return null;
    }

    // sends a command as the screens do and waits until the event thread has handled it
    static void command( final int cmd , final Object source ) throws Exception
    {
        final int id = AppController.enqueue( cmd , source );
        final long end = System.currentTimeMillis() + 20000L;
        while( !AppController.isProcessed( id ) )
        {
            // Fails after 20 s instead of hanging the run.
            assertTrue( "command " + cmd + " not handled" , System.currentTimeMillis() < end );
            Thread.sleep( 10L );
        }
    }

    static void key( final int gameKey )
    {
        // Event types 1 then 2, one full stroke of the key.
        AppController.handleKeyEvent( gameKey , 1 );
        AppController.handleKeyEvent( gameKey , 2 );
    }

    // moves the current menu's selection with up/down to the item with this command or target, then fire
    static void choose( final int actionOrTarget )
    {
        final Menu menu = (Menu) AppController.getCurrentScreen();
        int wanted = -1;
        for( int i = 0; i < menu.size(); i++ )
        {
            // If several items match, the last one wins.
            if( menu.getItem( i ).actionId == actionOrTarget || menu.getItem( i ).targetId == actionOrTarget )
            {
                wanted = i;
            }
        }
        assertTrue( "no item " + actionOrTarget , wanted >= 0 );
        // At most 20 moves. A selection that cannot reach the item ends in the assertion below.
        for( int i = 0; i < 20 && menu.selectedIndex != wanted; i++ )
        {
            key( menu.selectedIndex < wanted ? 2 : 1 );
        }
        assertEquals( wanted , menu.selectedIndex );
        // Game key 7 is fire.
        key( 7 );
    }

    // an item's text as laid out, its lines joined by '\n'
    static String text( final TextItem item ) throws Exception
    {
        final Field f = ItemStyle.class.getDeclaredField( "lines" );
        // The field needs setAccessible to be read from here.
        f.setAccessible( true );
        final String[] lines = (String[]) f.get( item.layout );
        String s = lines[ 0 ];
        for( int i = 1; i < lines.length; i++ )
        {
            s += "\n" + lines[ i ];
        }
        return s;
    }

    // the key that steers the player toward the next racing line point: 3 left, 4 right, 0 straight on
    static int steering()
    {
        final Orderable p = Constants.player;
        if( p == null )
        {
            return 0;
        }
        final short[] g = p.frameIndices[ MathUtil.wrapIndex( p.index + 1 , p.frameIndices.length ) ];
        final float[] pos = p.getPosition();
        // The bearing to the point in degrees, with x negated so that positive means left. A point
        // 10 along +y gives 0°, one 10 toward -x gives 90°.
        float diff = (float) Math.toDegrees( Math.atan2( -( g[ 0 ] - pos[ 0 ] ) , g[ 1 ] - pos[ 1 ] ) ) - p.angle;
        // Brought into -180..180 so the shorter turn is chosen: 350 becomes -10.
        while( diff > 180.0F )
        {
            diff -= 360.0F;
        }
        while( diff < -180.0F )
        {
            diff += 360.0F;
        }
        // A 3° dead band keeps the keys from flipping on a nearly straight line.
        return diff > 3.0F ? 3 : ( diff < -3.0F ? 4 : 0 );
    }
}

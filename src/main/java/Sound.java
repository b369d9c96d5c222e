/*
 * Keeps up to 64 MIDI players in slots indexed by resource item id. load builds and realizes a
 * player from in-memory bytes or a class resource. play first stops whatever is running so only
 * one tune sounds, then starts the slot's player if sound is on. setSoundOn(false) and pauseAll
 * stop players without closing them; release closes one. Player failures are logged and not
 * rethrown.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// the music players, keyed by resource item id
public final class Sound
{
    /**
     * Ids must lie in 0..63: load's catch logs a bad id, while play and release throw.
     */
    private static final Player[] players = new Player[ 64 ];
    private static boolean soundOn = true;

    public static void load( final byte[] data , final int id , final String path )
    {
        try
        {
            final InputStream in = data != null ? new ByteArrayInputStream( data ) : GameMain.GAME_URL.getClass().getResourceAsStream( path );
            final Player player = Manager.createPlayer( in , "audio/midi" );
            // The slot is filled only after realize succeeds, so a failed load leaves the slot as
            // it was.
            player.realize();
            players[ id ] = player;
        }
        catch( Exception e )
        {
            DebugLog.logException( e , "sound " + id );
        }
    }

    // plays one tune at a time, only while sound is on
    public static void play( final int id , final int loops )
    {
        // This runs before the soundOn check, so play with sound off still silences a running
        // tune.
        stopAll();
        if( !soundOn || players[ id ] == null )
        {
            return;
        }
        try
        {
            players[ id ].setLoopCount( loops );
            players[ id ].start();
        }
        catch( Exception e )
        {
            DebugLog.log( "no sound: " + e );
        }
    }

    public static void release( final int id )
    {
        if( players[ id ] != null )
        {
            players[ id ].close();
            players[ id ] = null;
        }
    }

    public static void pauseAll()
    {
        stopAll();
    }

    // stops every player
    public static void stopAll()
    {
        for( int i = 0; i < players.length; i++ )
        {
            try
            {
                // Only STARTED players get stop, and each player has its own try, so one failure
                // does not skip the rest.
                if( players[ i ] != null && players[ i ].getState() == Player.STARTED )
                {
                    players[ i ].stop();
                }
            }
            catch( Exception e )
            {
                DebugLog.log( "no sound: " + e );
            }
        }
    }

    public static void setSoundOn( final boolean on )
    {
        soundOn = on;
        // Turning sound on restarts nothing; the next play call starts a tune.
        if( !on )
        {
            stopAll();
        }
    }

    public static boolean isSoundOn()
    {
        return soundOn;
    }
}

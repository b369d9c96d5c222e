/*
 * Loads each level's resource item, runs LevelLoader.load and builds a TrackData. It checks the
 * track's sizes, that the tracks differ, and that MathUtil's polygon walk goes once round the
 * racing line, one point per segment. A second test hands LevelLoader hand-made byte streams
 * through ResourceLoader.setObject and matches the exception messages.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;

// the 12 levels' RTDATA read by LevelLoader and the tracks TrackData builds from them
public class LevelDataTest
{
    /**
     * Resource item for each level index, which is not in level order: levels 3, 7 and 11 use
     * items 11, 12 and 13.
     */
    private static final int[] ITEMS = { 2 , 3 , 4 , 11 , 5 , 6 , 7 , 12 , 8 , 9 , 10 , 13 };

    @BeforeClass
    public static void setUp()
    {
        ResourceLoader.init();
    }

    @Test
    public void everyLevelBuildsAClosedTrackDrivenRound() throws Exception
    {
        final HashSet shapes = new HashSet();
        for( int level = 0; level < 12; level++ )
        {
            ResourceLoader.get( ITEMS[ level ] );
            LevelLoader.load( level );
            final TrackData track = new TrackData( level );
            final short[][] line = track.frameIndices;
            final int n = line.length;
            assertTrue( "level " + level , track.points.length > 20 && n > 20 );
            assertEquals( 4 , track.grid.length );
            // The key is the point count plus the first point. At least 8 distinct keys among 12
            // levels means most levels have a track of their own.
            shapes.add( track.points.length + " " + track.points[ 0 ][ 0 ] + " " + track.points[ 0 ][ 1 ] );
            // just behind point 0, then each segment's midpoint: one step on each time, back to 0
            final float[] p = { line[ 0 ][ 0 ] + ( line[ n - 1 ][ 0 ] - line[ 0 ][ 0 ] ) * 0.1F , line[ 0 ][ 1 ] + ( line[ n - 1 ][ 1 ] - line[ 0 ][ 1 ] ) * 0.1F };
            // p lies 10% of the way from point 0 back toward the last point, on the closing
            // segment, so the walk's next point is 0.
            int index = MathUtil.nextPolygonIndex( line , 0 , p , track.bounceWay );
            assertEquals( "level " + level + " start" , 0 , index );
            for( int i = 0; i < n; i++ )
            {
                final short[] b = line[ ( i + 1 ) % n ];
                p[ 0 ] = ( line[ i ][ 0 ] + b[ 0 ] ) / 2.0F;
                p[ 1 ] = ( line[ i ][ 1 ] + b[ 1 ] ) / 2.0F;
                index = MathUtil.nextPolygonIndex( line , index , p , track.bounceWay );
                // With n = 25, segment 24's midpoint lies between points 24 and 0, so the expected
                // index wraps to 0 and closes the loop.
                assertEquals( "level " + level + " segment " + i , ( i + 1 ) % n , index );
                // the nearest edge, asked for with -1 (clockwise): this segment, given by its end point
                assertEquals( "level " + level + " nearest " + i , ( i + 1 ) % n , MathUtil.nearestEdgeIndex( line , p , -1 ) );
            }
        }
        assertTrue( "distinct tracks: " + shapes.size() , shapes.size() >= 8 );
    }

    @Test
    public void badSegmentsAreRejected() throws Exception
    {
        ResourceLoader.get( 2 );
        assertLoadFails( -85 , 15 , 0 , "binary type" );
        assertLoadFails( -85 , 99 , 1 , "Unknown segment type:99" );
        assertLoadFails( 0 , 16 , 0 , "right format identifier" );
        // Clearing the fake bytes keeps later loads of item 2 from reading them.
        ResourceLoader.setObject( 2 , null );
    }

    // level 0 made of one segment holding a one-short array, its format id starting with this byte
    private static void assertLoadFails( final int first , final int segmentType , final int binaryType , final String message ) throws Exception
    {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream( bytes );
        // Only the first byte of the format id varies. With -85 the load gets past the id and
        // fails on the segment; with 0 it fails on the id itself.
        out.write( new byte[]{ (byte) first , 82 , 84 , 68 , 65 , 84 , 65 , -69 , 13 , 10 , 26 , 10 } );
        out.writeByte( 1 );
        out.writeByte( 1 );
        out.writeInt( 1 );
        out.writeInt( 18 );
        // binaryType and segmentType are the only segment fields the cases vary; the rest stay
        // fixed.
        out.writeInt( binaryType );
        out.writeInt( segmentType );
        out.writeInt( 1 );
        out.writeShort( 7 );
        ResourceLoader.setObject( 2 , bytes.toByteArray() );
        try
        {
            LevelLoader.load( 0 );
            fail( "segment type " + segmentType + " binary type " + binaryType + " loaded" );
        }
        catch( Exception e )
        {
            // Messages are matched as substrings, so extra text around them does not matter.
            assertTrue( e.getMessage() , e.getMessage().indexOf( message ) >= 0 );
        }
    }
}

/*
 * Base for loaders that parse a byte array as a DataHeader followed by segments. load checks that
 * the subclass defines both version numbers, opens a stream over the data, reads the header from
 * its start and then calls readSegment itemSegmentsCount times on that shared stream. The static
 * helpers decode a Segment's bytes according to its binaryType, big-endian as DataInputStream
 * reads them: type 0 is a short matrix, 1 a short array and 2 a single short. A null segment or a
 * wrong type raises an Exception.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public abstract class SectionLoader
{
    private DataHeader      header   = null;
    public LevelLoader      payload  = null;
    public DataInputStream  stream;

    /**
     * load rejects -1 from either version method as an undefined version.
     */
    public abstract byte getMajorVersion();

    public abstract byte getMinorVersion();

    private void openStream( final byte[] data ) throws Exception
    {
        // A stream left from an earlier load is closed first, so one loader can be reused.
        closeStream();
        stream = new DataInputStream( new ByteArrayInputStream( data ) );
        header = new DataHeader( stream );
    }

    /**
     * Each call should consume one segment, since the next call reads on from where it stops.
     */
    public abstract void readSegment( final DataInputStream in ) throws Exception;

    public final void load( final byte[] data ) throws Exception
    {
        if( getMinorVersion() == -1 || getMajorVersion() == -1 )
        {
            throw new Exception( "in class '" + getClass().getName() + "' is not defined Version number" );
        }
        openStream( data );
        for( int i = 0; i < header.itemSegmentsCount; i++ )
        {
            readSegment( stream );
        }
    }

    /**
     * Reads the first short of the data; null data gives 0.
     */
    public static short readShort( final Segment seg ) throws Exception
    {
        if( seg == null )
        {
            throw new Exception( "DataSecment is null!" );
        }
        if( seg.binaryType != 2 )
        {
            throw new Exception( "DataSecment binary type is not valid! binary type:(" + seg.binaryType + ")" );
        }
        if( seg != null && seg.data != null )
        {
            final DataInputStream in = new DataInputStream( new ByteArrayInputStream( seg.data ) );
            return in.readShort();
        }
        return 0;
    }

    /**
     * Data holds an int row count, an int column count, then that many shorts row by row, so 2
     * rows of 3 take 8 + 12 = 20 bytes. Null data gives null.
     */
    public static short[][] readShortMatrix( final Segment segment ) throws Exception
    {
        if( segment == null )
        {
            throw new Exception( "DataSecment is null!" );
        }
        if( segment.binaryType != 0 )
        {
            throw new Exception( "DataSecment binary type is not valid! binary type:(" + segment.binaryType + ")" );
        }
        if( segment != null && segment.data != null )
        {
            final DataInputStream in = new DataInputStream( new ByteArrayInputStream( segment.data ) );
            final int height = in.readInt();
            final int width = in.readInt();
            final short[][] matrix = new short[ height ][ width ];
            for( int y = 0; y < height; y++ )
            {
                for( int x = 0; x < width; x++ )
                {
                    matrix[ y ][ x ] = in.readShort();
                }
            }
            return matrix;
        }
        return null;
    }

    /**
     * Data holds an int count followed by that many shorts. Null data gives null.
     */
    public static short[] readShortArray( final Segment segment ) throws Exception
    {
        if( segment == null )
        {
            throw new Exception( "DataSecment is null!" );
        }
        if( segment.binaryType != 1 )
        {
            throw new Exception( "DataSecment binary type is not valid! binary type:(" + segment.binaryType + ")" );
        }
        if( segment != null && segment.data != null )
        {
            final DataInputStream input = new DataInputStream( new ByteArrayInputStream( segment.data ) );
            final int size = input.readInt();
            final short[] shortArray = new short[ size ];
            for( int i = 0; i < size; i++ )
            {
                shortArray[ i ] = input.readShort();
            }
            return shortArray;
        }
        return null;
    }

    /**
     * load leaves the stream open; this method releases it, ignores close errors and does nothing
     * when no stream is open.
     */
    public final void closeStream()
    {
        if( stream != null )
        {
            try
            {
                stream.close();
            }
            catch( Exception ex )
            {
            }
            stream = null;
        }
    }
}

/*
 * Reads one segment from a binary stream: a header of three big-endian ints (size, binary type,
 * segment type), then a payload whose length comes from the size.
 */
import java.io.DataInputStream;
import java.io.IOException;

public abstract class Segment
{
    public int    segmentSize = -1;

    public int    binaryType = -1;

    public int    segmentType = -1;

    public byte[] data    = null;

    private void readHeader( final DataInputStream in ) throws IOException
    {
        // The header fields must arrive in this fixed order.
        segmentSize = in.readInt();
        binaryType = in.readInt();
        segmentType = in.readInt();
        System.out.println( "reading= m_segmentSize:" + segmentSize + " m_segmentBinaryType:" + binaryType + " m_segmentType:" + segmentType );
    }

    public final void read( final DataInputStream in ) throws IOException
    {
        readHeader( in );
        // the segment size includes the 12 header bytes
        final int readSize = segmentSize - 12;
        // A size of 12 or less leaves data null rather than an empty array. A size of 20 gives an
        // 8-byte payload.
        if( readSize > 0 )
        {
            data = new byte[ readSize ];
            in.read( data );
        }
        else
        {
            data = null;
        }
    }
}

/*
 * Reads one segment per call and passes it to the registered payload, reporting format version
 * 1.1.
 */
import java.io.DataInputStream;

public final class StoreLoader extends SectionLoader
{
    public final byte getMajorVersion()
    {
        return 1;
    }

    public final byte getMinorVersion()
    {
        return 1;
    }

    public final void readSegment(DataInputStream stream) throws Exception
    {
        // The segment is read before payload is checked, so its bytes are consumed even when the
        // exception is thrown; segments with no data are skipped.
        Segment segment = new DefaultSegment();
        segment.read(stream);
        if(this.payload == null)
        {
            throw new Exception("No DataStore Registered");
        }
        else
        {
            if(segment.data != null)
            {
                this.payload.readSegment(segment);
            }

        }
    }
}

/*
 * Reads and checks the fixed header of a binary data stream: a format identifier that must match
 * the stored byte sequence exactly, then a major and a minor version byte and a 32-bit item
 * segment count, all kept in public fields.
 */
import java.io.DataInputStream;

public final class DataHeader {

	public byte majorVersion;
	public byte minorVersion;
	public int itemSegmentsCount;
	public  byte[] formatId = null;
	private static final byte[] formatIdentifier = { -85, 82, 84, 68, 65, 84, 65, -69, 13, 10, 26, 10 };

	public DataHeader(DataInputStream in) throws Exception {
		readHeader(in);

	}

	private void readHeader(DataInputStream in) throws Exception {
		formatId = new byte[formatIdentifier.length];
		in.read(formatId);
		for (int i = 0; i < formatIdentifier.length; i++) {
			// The first mismatching byte throws, so the version and count fields are never read
			// for a foreign stream.
			if (formatId[i] != formatIdentifier[i]) {
				throw new Exception("File is not in right format identifier:"
						+ new String(formatId));
			}
		}
		majorVersion = in.readByte();
		minorVersion = in.readByte();
		itemSegmentsCount = in.readInt();
		System.out.println("m_majorVersion:" + majorVersion
				+ "m_minorVersion:" + minorVersion
				+ "m_itemSegmentsCount: " + itemSegmentsCount);

	}

}

/*
 * Loads game resources on demand from an index resource and packed resource files. loadIndex reads
 * the index once: a name, offset and size per resource, a type plus main and part resources per
 * item, and group table locations. Callers queue item ids through requestLoad, get or
 * requestGroup, and loadPending orders the queued resources so reads within a file mostly move
 * forward. It then passes each slice to the registered loaders' readObject or loadPart and stores
 * the results in objects. Strings, images and sprite tables filled this way are shared static
 * arrays read by getString, formatString and drawSprite, and release clears them.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ResourceLoader {

	/* resource data */
	private static String[] resourceNames;
	/**
	 * Two ints per resource, byte offset then size within the named file. Offset -1 means the
	 * resource is the whole file, size 0 means no data, and size -1 means read to end of stream.
	 */
	private static int[] resourceOffsets;
	/**
	 * Per item, element 0 is the type code, element 1 the main resource index, and any further
	 * elements are part resource indices loaded after the main one.
	 */
	private static short[][] itemDefs;
	/**
	 * Resource index of each group table, passed to openStream.
	 */
	private static short[] groupOffsets;

	private static Object[] groupCache;

	/* instances */
	private static ResourceLoader[] loaders;
	/**
	 * Loaded object per item id; null means not loaded, which decides whether loadPending reads
	 * it.
	 */
	private static Object[] objects;
	private static String[] strings;
	/**
	 * Two shorts per sprite frame: the item whose byte array holds the frame, and the frame's byte
	 * offset in that array.
	 */
	private static short[] spriteTable;
	public static Image[] images;

	/* state */
	private static int languageIndex = 0;
	private static String placeholder;

	/* string cache */
	public static String[][] languageTable = null;

	/* pending load requests */
	private static short[] pendingIds = new short[10];
	private static int pendingCount = 0;

	/* shared sprite parameters */
	private static final short[] spriteParams = new short[6];

	/** Initializes the resource system */
	public static void init() {
		loaders = new ResourceLoader[1];
		loaders[0] = new ResourceLoader();
		strings = new String[180];
		// Fixed capacities: 180 strings, 21 images and 213 sprite frames at two shorts each.
		images = new Image[21];
		spriteTable = new short[426];
	}

	/** Adds a resource loader */
	public static void addLoader(ResourceLoader loader) {
		// New loaders go first, so loadPending asks them before older ones; loaders are tried in
		// order until one returns a result.
		ResourceLoader[] tmp = new ResourceLoader[loaders.length + 1];
		System.arraycopy(loaders, 0, tmp, 1, loaders.length);
		tmp[0] = loader;
		loaders = tmp;
	}

	/** Loads the resource index and definitions */
	private static synchronized void loadIndex() {
		// Non-null names mean the index was already read; the method is synchronized, so
		// concurrent callers cannot read it twice.
		if (resourceNames != null) {
			// already loaded
			return;
		}
		try {
			DataInputStream in = new DataInputStream(GameMain.GAME_URL
					.getClass().getResourceAsStream("/a"));
			short numRes = in.readShort();
			resourceNames = new String[numRes];
			resourceOffsets = new int[numRes * 2];
			for (int i = 0; i < numRes; i++) {
				resourceNames[i] = in.readUTF();
				resourceOffsets[i * 2 + 0] = in.readInt();
				resourceOffsets[i * 2 + 1] = in.readInt();
			}

			short numItems = in.readShort();
			itemDefs = new short[numItems][];
			objects = new Object[numItems];
			for (int i = 0; i < numItems; i++) {
				short type = (short) in.readByte();
				int numRefs = in.readByte();
				itemDefs[i] = new short[numRefs + 2];
				itemDefs[i][0] = type;
				itemDefs[i][1] = in.readShort();
				for (int j = 0; j < numRefs; j++) {
					itemDefs[i][j + 2] = in.readShort();
				}
			}

			short numGroups = in.readShort();
			groupOffsets = new short[numGroups];
			groupCache = new Object[numGroups];
			for (int i = 0; i < groupOffsets.length; i++) {
				groupOffsets[i] = in.readShort();
			}
			in.close();
		} catch (IOException ex) {
		}
	}

	/** Queues an item for loading */
	public static synchronized void requestLoad(int itemId) {
		if (itemId < 0) {
			return;
		}
		// skip if already queued
		for (int i = 0; i < pendingCount; i++) {
			if (pendingIds[i] == itemId) {
				return;
			}
		}
		// A full queue doubles, so the eleventh request grows 10 slots to 20.
		if (pendingCount == pendingIds.length) {
			short[] tmp = new short[pendingIds.length * 2];
			System.arraycopy(pendingIds, 0, tmp, 0, pendingIds.length);
			pendingIds = tmp;
		}
		pendingIds[pendingCount] = (short) itemId;
		pendingCount++;
	}

	/** Processes all queued items */
	public static synchronized void loadPending() {
		loadIndex();
		Vector loadOrder = new Vector();
		int minInsert = 0;
		for (int i = 0; i < pendingCount; i++) {
			int itemId = pendingIds[i];
			if (objects[itemId] != null) {
				/* do not load again if loaded */
				continue;
			}
			// Entries are {itemId, part index or -1 for the main resource, resource index}. The
			// main entry goes in first, and minInsert then keeps the item's parts after it,
			// because image parts read their start index from the main object.
			minInsert = 0;
			for (int j = -1; j < itemDefs[itemId].length - 2; j++) {
				int ref = (j == -1) ? itemDefs[itemId][1]
						: itemDefs[itemId][j + 2];
				int insertIndex = loadOrder.size();
				// Within a run of entries from the same file, the new entry goes before the first
				// one with a larger offset or after the run's last entry; with no same-file run it
				// goes to the end. Example: with entries at offsets 40 and 100 in one file, a new
				// one at 70 lands between them.
				for (int k = minInsert; k < loadOrder.size(); k++) {
					boolean sameFile = resourceNames[ref]
							.equals(resourceNames[((int[]) loadOrder
									.elementAt(k))[2]]);
					boolean lastInFile = (k == loadOrder.size() - 1 || !resourceNames[ref]
							.equals(resourceNames[((int[]) loadOrder
									.elementAt(k + 1))[2]]));
					if (sameFile
							&& resourceOffsets[(ref * 2)] < resourceOffsets[(((int[]) loadOrder
									.elementAt(k))[2] * 2)]) {
						insertIndex = k;
						break;
					}
					if (sameFile && lastInFile) {
						insertIndex = k + 1;
						break;
					}
				}
				if (j == -1) {
					minInsert = insertIndex + 1;
				}
				loadOrder.insertElementAt(new int[] { itemId, j, ref },
						insertIndex);
			}
		}

		try {
			DataInputStream in = null;
			String prevRes = null;
			int prevEnd = 0;
			for (int i = 0; i < loadOrder.size(); i++) {
				int[] desc = (int[]) loadOrder.elementAt(i);
				int itemId = desc[0];
				int ref = desc[2];
				String resName = resourceNames[ref];
				int offset = (resourceOffsets[(ref * 2)]);
				int size = (resourceOffsets[((ref * 2) + 1)]);
				// The stream is reopened when the file changes or the next offset lies behind
				// where the last slice ended; otherwise it skips forward, so a previous end of 120
				// and offset 150 skips 30 bytes.
				if (in == null || !resName.equals(prevRes) || prevEnd > offset) {
					if (in != null) {
						in.close();
						in = null;
					}
					// No stream for empty resources or whole-file ones; those are opened by name
					// below or, when size is -1, handed to loadPart by name.
					if (offset == -1 || size == 0) {
						in = null;
					} else {
						in = openStream(ref);
					}
				} else {
					skipFully(in, offset - prevEnd);
				}

				boolean loaded = false;
				if (desc[1] == -1) {
					if (offset == -1) {
						in = new DataInputStream(GameMain.GAME_URL.getClass()
								.getResourceAsStream("/" + resName));
					}
					for (int i2 = 0; i2 < loaders.length; i2++) {
						// Size 0 gives readObject no stream; the first non-null result is stored.
						loaded = (objects[itemId] = loaders[i2].readObject(size == 0 ? null : in, size, itemDefs[itemId][0], itemId)) != null;
						if (loaded) {
							break;
						}
					}
				} else {
					if (size != 0) {
						for (int i2 = 0; i2 < loaders.length; i2++) {
							loaded = loaders[i2].loadPart(in, (size == -1 ? resName : null), size, itemDefs[itemId][0], itemId, desc[1]);
							if (loaded) {
								break;
							}
						}
					}
				}
				// If no loader consumed the slice, its bytes are skipped so prevEnd matches the
				// stream position.
				if (!loaded && offset != -1) {
					/* skip over data no loader consumed */
					skipFully(in, size);
				}
				if (in != null) {
					prevRes = resName;
					prevEnd = offset + size;
				}
			}
			if (in != null) {
				in.close();
			}
		} catch (IOException ex) {
		}
		// Cleared even after an IOException, so failed items stay null until requested again.
		pendingCount = 0;
	}

	/** Creates an object from stream data */
	public Object readObject(DataInputStream in, int size, int type, int itemId)
			throws IOException {
		// Type -5 makes a plain marker object, -4 reads a string table and -3 a sprite sheet;
		// other types return the raw bytes.
		switch (type) {
		case -5:
			/* dummy object */
			return new Object();
		case -4: {
			int numLanguages = in.readByte();
			int numStringsToLoad = in.readShort();
			short startIdx = in.readShort();
			int skip = 0;
			int keep = 0;
			int end = 0;
			// The table holds numLanguages + 1 offsets; skip is the chosen language's, keep the
			// distance to the next, end the last read. Example: offsets 0, 500, 900 with
			// languageIndex 0 give skip 0, keep 500 and end 900, so 400 bytes are skipped after
			// the strings.
			for (int i = 0; i < numLanguages + 1; i++) {
				if (i == languageIndex) {
					skip = in.readInt();
				} else {
					end = in.readInt();
					if (i == languageIndex + 1) {
						keep = end - skip;
					}
				}
			}
			if (languageTable == null) {
				skipFully(in, skip);
				for (int i = 0; i < numStringsToLoad; i++) {
					// A slot is filled only while it holds the placeholder reference, compared
					// with ==, so strings already set are kept and their data is read past.
					if (strings[(startIdx + i)] == placeholder) {
						strings[(startIdx + i)] = in.readUTF();
					} else {
						in.readUTF();
					}
				}
				skipFully(in, end - (skip + keep));
			} else {
				// With a table already present, it is rebuilt with up to four strings per
				// language; the rest are read and dropped.
				languageTable = new String[numLanguages][];
				for (int i = 0; i < numLanguages; i++) {
					languageTable[i] = new String[4];
					for (int j = 0; j < numStringsToLoad; j++) {
						if (j < 4) {
							languageTable[i][j] = in.readUTF();
						} else {
							in.readUTF();
						}
					}
				}
			}
			// release uses this start and count to clear the strings again.
			return new short[] { startIdx, (short) numStringsToLoad };
		}
		case -3: {
			int numImages = in.readByte();
			int startId = in.readShort();
			int numSprites = in.readShort();
			int spriteDataSize = in.readShort();
			int vertexCount = in.readShort();
			int indexCount = in.readShort();
			// The result starts with an 8-byte prefix of four shorts: first image index, end image
			// index, indexCount, and indexCount + vertexCount; sprite data follows.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream(
					8 + spriteDataSize);
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeShort(startId);
			out.writeShort(startId + numImages);
			out.writeShort(indexCount);
			out.writeShort(indexCount + vertexCount);
			for (int i = 0; i < numSprites; i++) {
				int frameIdx = in.readShort();
				spriteTable[(frameIdx << 1)] = (short) itemId;
				// Offsets get 8 added to step past that prefix. Example: frame 5 stores the item
				// id at spriteTable[10] and its offset + 8 at spriteTable[11].
				spriteTable[((frameIdx << 1) + 1)] = (short) (in.readShort() + 8);
			}
			for (int i = 0; i < spriteDataSize; i++) {
				out.writeByte(in.readByte());
			}
			return bytes.toByteArray();
		}
		}
		return readAll(in, size);
	}

	/** Loads sound or image data for a part of an item */
	public boolean loadPart(DataInputStream in, String res, int size,
			int type, int itemId, int index) throws IOException {
		switch (type) {
		case -5: {
			if (in != null) {
				Sound.load(readAll(in, size), itemId, null);
			} else {
				Sound.load(null, itemId, "/" + res);
			}
			return true;
		}
		case -3: {
			byte[] data = (byte[]) getObject(itemId);
			// The first image index comes from the main object's prefix, so the main entry must
			// already be loaded; a first index of 4 and part 2 fill images[6].
			int destIdx = readShort(data, 0) + index;
			if (in != null) {
				byte[] tmp = readAll(in, size);
				images[destIdx] = Image.createImage(tmp, 0, tmp.length);
			} else {
				images[destIdx] = Image.createImage("/" + res);
			}
			return true;
		}
		}
		return false;
	}

	/** Gets an object, loading it if necessary */
	public static synchronized Object get(int itemId) {
		if (itemId < 0) {
			return null;
		} else {
			requestLoad(itemId);
			// The whole queue is processed, not just this item.
			loadPending();
			return objects[itemId];
		}
	}

	/** Releases an object */
	public static synchronized void release(int itemId) {
		if (itemId < 0) {
			return;
		} else if (objects == null || objects[itemId] == null) {
			return;
		}
		short type = itemDefs[itemId][0];
		switch (type) {
		case -5:
			Sound.release(itemId);
			break;
		case -4:
			short[] info = ((short[]) objects[itemId]);
			for (int i = info[0]; i < info[0] + info[1]; i++) {
				strings[i] = null;
			}
			break;
		case -3: {
			byte[] data = ((byte[]) objects[itemId]);
			int last = readShort(data, 2);
			int first = readShort(data, 0);
			// Clears the image range named in the prefix; first 4 and end 7 clear images 4 to 6.
			for (int i = first; i < last; i++) {
				images[i] = null;
			}
			break;
		}
		}
		objects[itemId] = null;
		System.gc();
	}

	/** Loads a group table */
	private static synchronized Object loadGroupTable(int groupId) {
		if (groupId < 0) {
			return null;
		}
		loadIndex();
		if (groupCache[groupId] != null) {
			return groupCache[groupId];
		}
		try {
			DataInputStream in = openStream(groupOffsets[groupId]);
			// Only group 0 is decoded, as a list of item id lists; other ids store nothing and
			// return null.
			switch (groupId) {
			case 0: {
				int numLists = in.readShort();
				short[][] lists = new short[numLists][];
				for (int i = 0; i < lists.length; i++) {
					int numItems = in.readShort();
					lists[i] = new short[numItems];
					for (int j = 0; j < numItems; j++) {
						lists[i][j] = in.readShort();
					}
				}
				groupCache[groupId] = lists;
				break;
			}
			}
			if (in != null) {
				in.close();
			}
		} catch (IOException ex) {
		}
		return groupCache[groupId];
	}

	/** Requests all items in a group */
	public static synchronized void requestGroup(int groupId) {
		// groupId selects one of the lists in group table 0.
		short[] items = ((short[][]) loadGroupTable(0))[groupId];
		for (int i = 0; i < items.length; i++) {
			requestLoad(items[i]);
		}
		loadPending();
	}

	/** Releases all items in a group */
	public static synchronized void releaseGroup(int groupId) {
		short[] items = ((short[][]) loadGroupTable(0))[groupId];
		for (int i = 0; i < items.length; i++) {
			release(items[i]);
		}
	}

	/** Gets an object from the loaded items */
	public static synchronized Object getObject(int itemId) {
		if (itemId < 0) {
			return null;
		} else if (objects != null) {
			return objects[itemId];
		}
		return null;
	}

	/** Sets an object in the loaded items */
	public static void setObject(int itemId, Object obj) {
		if (itemId < 0)
			return;
		objects[itemId] = obj;
	}

	/** Draws a sprite at the given position */
	public static void drawSprite(int x, int y, int spriteId, Graphics g) {
		int idx = spriteTable[(spriteId << 1) + 1];
		byte[] data = (byte[]) ResourceLoader.objects[spriteTable[(spriteId << 1)]];
		int type = data[idx++];
		// The low two bits select mode 0 (single image) or 1 (composite); bit 2 switches the
		// following values from bytes to big-endian shorts.
		int mode = (type & 0x3);
		boolean shortMode = (type & 0x4) != 0;
		int step = (shortMode ? 2 : 1);
		if (mode == 0) {
			if (shortMode) {
				for (int i = 0; i < 6; i++) {
					spriteParams[i] = (short) ((short) data[idx] << 8 | data[idx + 1] & 0xFF);
					idx += 2;
				}
			} else {
				for (int i = 0; i < 6; i++) {
					spriteParams[i] = data[idx++];
				}
			}
			// The image index is always two bytes in either mode. The six values are width,
			// height, anchor x and y, and source x and y within the image.
			Image imageData = images[(short) ((short) data[idx] << 8 | data[idx + 1] & 0xFF)];
			int drawX = x - spriteParams[2];
			int drawY = y - spriteParams[3];
			int rawX = drawX;
			int rawY = drawY;
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipW = g.getClipWidth();
			int clipH = g.getClipHeight();
			int drawW = spriteParams[0];
			int drawH = spriteParams[1];
			// The frame box is intersected with the current clip. Example: x 50 with anchor 10
			// gives drawX 40, and a clip starting at 45 trims 5 from the width.
			if (drawX < clipX) {
				drawW -= (clipX - drawX);
				drawX = clipX;
			}
			if (drawY < clipY) {
				drawH -= (clipY - drawY);
				drawY = clipY;
			}
			if (drawX + drawW > (clipW + clipX)) {
				drawW = (clipW + clipX) - drawX;
			}
			if (drawY + drawH > (clipH + clipY)) {
				drawH = (clipH + clipY) - drawY;
			}
			if (drawW > 0 && drawH > 0) {
				// Drawing the whole image shifted by the source offset inside this clip shows only
				// the frame; the old clip is restored after.
				g.setClip(drawX, drawY, drawW, drawH);
				g.drawImage(imageData, rawX - spriteParams[4], rawY
						- spriteParams[5], Graphics.TOP
						| Graphics.LEFT);
				g.setClip(clipX, clipY, clipW, clipH);
			}
		} else if (mode == 1) {
			// Composite data skips four values, then holds a two-byte count of entries, each an x
			// offset, y offset and sprite id drawn recursively.
			int drawIdx = idx + (step * 4);
			short count = (short) ((short) data[drawIdx] << 8 | data[drawIdx + 1] & 0xFF);
			drawIdx += 2;
			if (shortMode) {
				for (int i = 0; i < count; i++) {
					drawSprite(x
							+ ((short) data[drawIdx] << 8 | data[drawIdx + 1] & 0xFF),
							y
									+ ((short) data[drawIdx + 2] << 8 | data[drawIdx + 3] & 0xFF),
							((short) data[drawIdx + 4] << 8 | data[drawIdx + 5] & 0xFF),
							g);
					drawIdx += 6;
				}
			} else {
				for (int i = 0; i < count; i++) {
					drawSprite(x + data[drawIdx++], y + data[drawIdx++],
							data[drawIdx++], g);
				}
			}
		}
	}

	/** Reads a byte or short value from a sprite's data */
	public static int getSpriteByte(int spriteId, int pos) {
		int idx = spriteTable[(spriteId << 1) + 1];
		byte[] data = (byte[]) ResourceLoader.objects[spriteTable[(spriteId << 1)]];
		int type = data[idx++];
		boolean shortMode = (type & 0x4) != 0;
		int stepSize = (shortMode ? 2 : 1);
		int readIdx = idx;
		if (stepSize == 2) {
			readIdx += pos << 1;
			// Returns the value at position pos after the type byte, signed, in the width the
			// sprite uses.
			return (short) ((short) data[readIdx] << 8 | data[readIdx + 1] & 0xFF);
		} else {
			readIdx += pos;
			return data[readIdx];
		}
	}

	/** Sets which string segment is loaded */
	public static void setStringIndex(int idx) {
		// Affects string tables loaded after the call; strings already loaded keep their language.
		languageIndex = idx;
	}

	/** Gets a string by index */
	public static String getString(int index) {
		return strings[index];
	}

	/** Formats a string with arguments */
	public static String formatString(int strId, String[] args) {
		String str = getString(strId);
		StringBuffer sb = new StringBuffer(str.length());
		int last = 0;
		int curr = 0;
		while ((curr = str.indexOf('%', last)) != -1) {
			sb.append(str.substring(last, curr));
			// A '%' followed by digit d inserts args[d - 1]. Example: "Lap %1/%2" with {"2", "3"}
			// gives "Lap 2/3".
			sb.append(args[(str.charAt(curr + 1) - '1')]);
			last = curr + 2;
		}
		sb.append(str.substring(last));
		return sb.toString();
	}

	private static final short readShort(byte[] array, int offset) {
		// Big-endian signed 16-bit value.
		return (short) ((short) array[offset] << 8 | array[(offset + 1)] & 0xFF);
	}

	private static DataInputStream openStream(int index) throws IOException {
		// Size 0 gives null; offset -1 leaves the stream at the start of the file.
		if (resourceOffsets[index * 2 + 1] != 0) {
			InputStream in = GameMain.GAME_URL.getClass()
					.getResourceAsStream("/" + resourceNames[index]);
			DataInputStream dataIn = new DataInputStream(in);
			if (resourceOffsets[index * 2 + 0] != -1) {
				skipFully(dataIn, resourceOffsets[index * 2 + 0]);
			}
			return dataIn;
		}
		return null;
	}

	private static void skipFully(DataInputStream in, int bytes)
			throws IOException {
		int read = 0;
		// skipBytes may skip fewer bytes than asked, so it repeats until the count is reached.
		while (read < bytes) {
			int curr = in.skipBytes(bytes - read);
			read += curr;
		}
	}

	public static final byte[] readAll(InputStream in, int size)
			throws IOException {
		byte[] data;
		// A known size reads until the array is full; size -1 reads to end of stream in 1024-byte
		// chunks.
		if (size != -1) {
			data = new byte[size];
			int read = 0;
			while (read < data.length) {
				int curr = in.read(data, read, data.length - read);
				read += curr;
			}
		} else {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read = 0;
			while ((read = in.read(buffer)) >= 0) {
				bout.write(buffer, 0, read);
			}
			data = bout.toByteArray();
		}
		return data;
	}

}

// Builds the game's resource pack from the plain-text sources in src/main/res.
// Usage (run by pom.xml in generate-resources): java tools/Packer.java <srcDir> <outDir>
// Writes <outDir>/a (the index read by ResourceLoader.loadIndex), one file r<N> per data
// chunk and the placeholder model files named in items.txt. Sources:
//   items.txt   item ids -> kinds (PNG chunks, levels, strings, tunes, models) + group lists
//   sprites.txt sprite sheets (type -3) with their frames
//   strings.txt UI strings (item 28) and language table (item 27)
//   levels.txt  track centre lines of the 12 levels (RTDATA, type -1)
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import javax.imageio.ImageIO;

public class Packer {
    static File src, out;
    static final List<String> resNames = new ArrayList<>();
    static final List<int[]> resPos = new ArrayList<>();            // {offset, size}
    static final TreeMap<Integer, int[]> items = new TreeMap<>();   // id -> {type, mainRef, partRefs...}

    public static void main(String[] args) throws Exception {
        src = new File(args[0]);
        out = new File(args[1]);
        out.mkdirs();
        addRes("-", 0, 0); // resource 0: "no data"
        Map<Integer, List<Integer>> levels = readLevels();
        List<List<Integer>> lists = new ArrayList<>();
        for (String[] t : lines("items.txt")) {
            if (t[0].equals("list")) {
                List<Integer> l = new ArrayList<>();
                for (int i = 1; i < t.length; i++) l.add(Integer.parseInt(t[i]));
                lists.add(l);
                continue;
            }
            int id = Integer.parseInt(t[0]);
            switch (t[1]) {
                case "png": {
                    int w = Integer.parseInt(t[2]), h = Integer.parseInt(t[3]);
                    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                    fill(img, 0, 0, w, h, Integer.parseInt(t[4], 16), false);
                    put(id, -1, chunk(png(img)));
                    break;
                }
                case "level": put(id, -1, chunk(level(levels.get(Integer.parseInt(t[2]))))); break;
                case "strings": put(id, -4, chunk(uiStrings())); break;
                case "langs": put(id, -4, chunk(langTable())); break;
                case "midi": put(id, -5, 0, chunk(midi(t))); break;
                case "m3g": // 12-byte M3G file identifier, opened by name by the M3G Loader
                    Files.write(new File(out, t[2]).toPath(), new byte[] { (byte) 0xAB, 'J', 'S', 'R', '1',
                            '8', '4', (byte) 0xBB, 13, 10, 26, 10 });
                    put(id, -7, 0, addRes(t[2], -1, -1));
                    break;
                default: throw new IOException("items.txt: unknown kind " + t[1]);
            }
        }
        sheets();
        // group table 0: short numLists; per list: short n, n item ids
        ByteArrayOutputStream gb = new ByteArrayOutputStream();
        DataOutputStream g = new DataOutputStream(gb);
        g.writeShort(lists.size());
        for (List<Integer> l : lists) {
            g.writeShort(l.size());
            for (int id : l) g.writeShort(id);
        }
        int group = chunk(gb.toByteArray());
        // the index
        ByteArrayOutputStream ib = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ib);
        d.writeShort(resNames.size());
        for (int i = 0; i < resNames.size(); i++) {
            d.writeUTF(resNames.get(i));
            d.writeInt(resPos.get(i)[0]);
            d.writeInt(resPos.get(i)[1]);
        }
        int numItems = items.lastKey() + 1;
        d.writeShort(numItems);
        for (int id = 0; id < numItems; id++) {
            int[] it = items.getOrDefault(id, new int[] { -5, 0 });
            d.writeByte(it[0]);
            d.writeByte(it.length - 2);
            for (int k = 1; k < it.length; k++) d.writeShort(it[k]);
        }
        d.writeShort(1);
        d.writeShort(group);
        Files.write(new File(out, "a").toPath(), ib.toByteArray());
        System.out.println("Packer: " + resNames.size() + " resources, " + numItems + " items -> " + out);
    }

    static int addRes(String name, int offset, int size) {
        resNames.add(name);
        resPos.add(new int[] { offset, size });
        return resNames.size() - 1;
    }

    /** Writes a data chunk into its own file r<N>; returns its resource index. */
    static int chunk(byte[] data) throws IOException {
        String name = "r" + resNames.size();
        Files.write(new File(out, name).toPath(), data);
        return addRes(name, 0, data.length);
    }

    static void put(int id, int... def) throws IOException {
        if (items.put(id, def) != null) throw new IOException("item " + id + " defined twice");
    }

    /** Non-blank lines of a source file, '#' comments removed, split at whitespace. */
    static List<String[]> lines(String file) throws IOException {
        List<String[]> r = new ArrayList<>();
        for (String l : Files.readAllLines(new File(src, file).toPath(), StandardCharsets.UTF_8)) {
            int c = l.indexOf('#');
            l = (c >= 0 ? l.substring(0, c) : l).trim();
            if (!l.isEmpty()) r.add(l.split("\\s+"));
        }
        return r;
    }

    // ---- levels (RTDATA) ----

    static Map<Integer, List<Integer>> readLevels() throws IOException {
        Map<Integer, List<Integer>> m = new HashMap<>();
        List<Integer> cur = null;
        for (String[] t : lines("levels.txt")) {
            if (t[0].equals("level")) m.put(Integer.parseInt(t[1]), cur = new ArrayList<>());
            else for (String s : t) cur.add(Integer.parseInt(s));
        }
        return m;
    }

    static byte[] level(List<Integer> v) throws IOException {
        int n = v.size() / 2;
        int[] xs = new int[n], ys = new int[n];
        for (int i = 0; i < n; i++) { xs[i] = v.get(2 * i); ys[i] = v.get(2 * i + 1); }
        // start grid: 4 cars behind point 0, along the direction last point -> point 0
        double dx = xs[0] - xs[n - 1], dy = ys[0] - ys[n - 1], len = Math.hypot(dx, dy);
        dx /= len;
        dy /= len;
        int heading = (int) Math.round(Math.toDegrees(Math.atan2(-dx, dy)));  // faces (-sin h, cos h)
        heading = (heading + 360) % 360;
        int[] grid = new int[12];
        for (int car = 0; car < 4; car++) {
            double back = 30 + 40 * (car / 2), side = (car % 2 == 0 ? -20 : 20);
            grid[car * 3] = (int) Math.round(xs[0] - dx * back - dy * side);
            grid[car * 3 + 1] = (int) Math.round(ys[0] - dy * back + dx * side);
            grid[car * 3 + 2] = heading;
        }
        int[] line = new int[2 * n];
        for (int i = 0; i < n; i++) { line[2 * i] = xs[i]; line[2 * i + 1] = ys[i]; }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.write(new byte[] { -85, 82, 84, 68, 65, 84, 65, -69, 13, 10, 26, 10 });
        d.writeByte(1); // major
        d.writeByte(1); // minor
        d.writeInt(4);  // segment count
        segment(d, 1, 15, shorts(new int[] { n }, xs));
        segment(d, 1, 16, shorts(new int[] { n }, ys));
        segment(d, 0, 2, shorts(new int[] { n, 2 }, line));
        segment(d, 0, 3, shorts(new int[] { 4, 3 }, grid));
        return b.toByteArray();
    }

    /** Segment: int size (incl. this 12-byte header), int binaryType, int segmentType, data. */
    static void segment(DataOutputStream d, int binaryType, int type, byte[] data) throws IOException {
        d.writeInt(data.length + 12);
        d.writeInt(binaryType);
        d.writeInt(type);
        d.write(data);
    }

    static byte[] shorts(int[] ints, int[] shorts) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        for (int i : ints) d.writeInt(i);
        for (int s : shorts) d.writeShort(s);
        return b.toByteArray();
    }

    // ---- strings (type -4) ----

    static List<String[]> stringLines() throws IOException {
        List<String[]> r = new ArrayList<>();
        for (String l : Files.readAllLines(new File(src, "strings.txt").toPath(), StandardCharsets.UTF_8))
            if (!l.startsWith("#") && !l.trim().isEmpty()) r.add(l.replace("\\n", "\n").split("\\|", -1));
        return r;
    }

    static byte[] uiStrings() throws IOException {
        String[][] s = new String[2][180];
        for (String[] l : s) Arrays.fill(l, "");
        for (String[] t : stringLines()) {
            if (t[0].equals("lang")) continue;
            int id = Integer.parseInt(t[0].trim());
            s[0][id] = t[1];
            s[1][id] = t[2];
        }
        return stringTable(0, s);
    }

    static byte[] langTable() throws IOException {
        List<String[]> langs = new ArrayList<>();
        for (String[] t : stringLines()) if (t[0].equals("lang")) langs.add(Arrays.copyOfRange(t, 1, 5));
        // startIdx 176: ids 176..179 of the UI string array are unused, so releasing item 27 harms nothing
        return stringTable(176, langs.toArray(new String[0][]));
    }

    /** byte numLanguages, short numStrings, short startIdx, numLanguages+1 block offsets, blocks of writeUTF. */
    static byte[] stringTable(int startIdx, String[][] langs) throws IOException {
        ByteArrayOutputStream blocks = new ByteArrayOutputStream();
        DataOutputStream bd = new DataOutputStream(blocks);
        int[] offs = new int[langs.length + 1];
        for (int i = 0; i < langs.length; i++) {
            offs[i] = blocks.size();
            for (String s : langs[i]) bd.writeUTF(s);
        }
        offs[langs.length] = blocks.size();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(langs.length);
        d.writeShort(langs[0].length);
        d.writeShort(startIdx);
        for (int o : offs) d.writeInt(o);
        d.write(blocks.toByteArray());
        return b.toByteArray();
    }

    // ---- sound (type -5): a format-0 standard MIDI file, one note per eighth, 0 = rest ----

    static byte[] midi(String[] t) throws IOException {
        ByteArrayOutputStream tr = new ByteArrayOutputStream();
        int delta = 0;
        for (int i = 2; i < t.length; i++) {
            int note = Integer.parseInt(t[i]);
            if (note == 0) { delta += 48; continue; }
            tr.write(new byte[] { (byte) delta, (byte) 0x90, (byte) note, 100, 48, (byte) 0x80, (byte) note, 0 });
            delta = 0;
        }
        tr.write(new byte[] { (byte) delta, (byte) 0xFF, 0x2F, 0 }); // end of track
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeBytes("MThd");
        d.writeInt(6);
        d.writeShort(0);  // format 0
        d.writeShort(1);  // one track
        d.writeShort(96); // ticks per quarter note
        d.writeBytes("MTrk");
        d.writeInt(tr.size());
        d.write(tr.toByteArray());
        return b.toByteArray();
    }

    // ---- sprite sheets (type -3) ----

    static final int[] PALETTE = { 0xc04040, 0x40a040, 0x4060c0, 0xc0a030, 0x9040b0, 0x30a0a0,
            0xd07030, 0x708090, 0xa0c040, 0xc05090, 0x5080e0, 0x806040 };
    static final String FONT_CHARS = "0123456789:.$+-/";
    // 3x5 glyphs: 5 octal digits per character, one per row, 4 = left pixel
    static final String[] FONT = { "75557", "26227", "71747", "71317", "55711", "74717", "74757", "71122",
            "75757", "75717", "02020", "00002", "36736", "02720", "00700", "11244" };

    static void sheets() throws IOException {
        int item = -1, slot = 0;
        List<int[]> frames = new ArrayList<>(); // {id, w, h, ax, ay, colour, char or -1}
        List<String[]> ls = lines("sprites.txt");
        ls.add(new String[] { "sheet" }); // flushes the last sheet
        for (String[] t : ls) {
            if (t[0].equals("sheet")) {
                if (item >= 0) sheet(item, slot, frames);
                if (t.length < 3) break;
                item = Integer.parseInt(t[1]);
                slot = Integer.parseInt(t[2]);
                frames.clear();
            } else if (t[0].equals("font")) {
                int id = Integer.parseInt(t[1]);
                for (char c : t[4].toCharArray())
                    frames.add(new int[] { id++, Integer.parseInt(t[2]), Integer.parseInt(t[3]), 0, 0, 0xffffff, c });
            } else {
                int id = Integer.parseInt(t[0]);
                frames.add(new int[] { id, Integer.parseInt(t[1]), Integer.parseInt(t[2]),
                        t.length > 3 ? Integer.parseInt(t[3]) : 0, t.length > 4 ? Integer.parseInt(t[4]) : 0,
                        t.length > 5 ? Integer.parseInt(t[5], 16) : PALETTE[id % PALETTE.length], -1 });
            }
        }
    }

    static final Set<Integer> usedFrames = new HashSet<>(), usedSlots = new HashSet<>();

    static void sheet(int item, int slot, List<int[]> frames) throws IOException {
        if (!usedSlots.add(slot) || slot < 0 || slot > 20) throw new IOException("bad image slot " + slot);
        // shelf layout, rows at most 256 pixels wide (wider frames get a row of their own)
        int x = 0, y = 0, rowH = 0, w = 0;
        int[][] pos = new int[frames.size()][];
        for (int i = 0; i < frames.size(); i++) {
            int[] f = frames.get(i);
            if (x > 0 && x + f[1] > 256) { x = 0; y += rowH; rowH = 0; }
            pos[i] = new int[] { x, y };
            x += f[1];
            w = Math.max(w, x);
            rowH = Math.max(rowH, f[2]);
        }
        BufferedImage img = new BufferedImage(w, y + rowH, BufferedImage.TYPE_INT_ARGB);
        ByteArrayOutputStream db = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(db);
        ByteArrayOutputStream hb = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(hb);
        h.writeByte(1);        // numImages
        h.writeShort(slot);    // startId
        h.writeShort(frames.size());
        h.writeShort(frames.size() * 15); // sprite data size
        h.writeShort(0);       // vertexCount
        h.writeShort(0);       // indexCount
        for (int i = 0; i < frames.size(); i++) {
            int[] f = frames.get(i);
            if (!usedFrames.add(f[0]) || f[0] > 212) throw new IOException("bad frame id " + f[0]);
            if (f[6] < 0) fill(img, pos[i][0], pos[i][1], f[1], f[2], f[5], true);
            else glyph(img, pos[i][0], pos[i][1], f[1], f[2], FONT[FONT_CHARS.indexOf(f[6])]);
            h.writeShort(f[0]);
            h.writeShort(data.size());
            data.writeByte(4); // mode 0, short values
            for (int v : new int[] { f[1], f[2], f[3], f[4], pos[i][0], pos[i][1], slot }) data.writeShort(v);
        }
        h.write(db.toByteArray());
        put(item, -3, chunk(hb.toByteArray()), chunk(png(img)));
    }

    /** Flat-coloured rectangle, optionally with a 1px darker border. */
    static void fill(BufferedImage img, int x0, int y0, int w, int h, int rgb, boolean border) {
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                boolean edge = border && (x == 0 || y == 0 || x == w - 1 || y == h - 1);
                img.setRGB(x0 + x, y0 + y, 0xff000000 | (edge ? (rgb >> 1) & 0x7f7f7f : rgb));
            }
    }

    /** A 3x5 glyph stretched over the frame minus a 1px margin, white on transparent. */
    static void glyph(BufferedImage img, int x0, int y0, int w, int h, String rows) {
        for (int y = 0; y < h - 2; y++)
            for (int x = 0; x < w - 2; x++) {
                int row = rows.charAt(y * 5 / (h - 2)) - '0';
                if ((row >> (2 - x * 3 / (w - 2)) & 1) != 0) img.setRGB(x0 + 1 + x, y0 + 1 + y, 0xffffffff);
            }
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }
}

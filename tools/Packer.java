// Builds the resource pack from src/main/res for pom.xml: java tools/Packer.java <srcDir> <outDir>
// writes <outDir>/a (the index read by ResourceLoader.loadIndex), data chunks r<N> and model files.
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import javax.imageio.ImageIO;

public class Packer
{
    static Path srcDir;
    static Path outDir;
    /**
     * Built by addRes in index order; numRes is the next free index.
     */
    static final Bytes resources = new Bytes();      // per resource: name, offset, size
    static int numRes;
    static final Hashtable items = new Hashtable();  // Integer id -> index entry
    static int numItems; // highest id + 1
    static final Hashtable levels = new Hashtable(); // Integer n -> Vector of Integer x, y
    static final Hashtable used = new Hashtable();   // "s<slot>", "f<frame>" packed so far

    /**
     * DataOutputStream over a byte array; size() is the count of bytes written so far, which chunk
     * and segment rely on.
     */
    static class Bytes extends DataOutputStream
    {
        Bytes()
        {
            super( new ByteArrayOutputStream() );
        }

        byte[] bytes()
        {
            return ( (ByteArrayOutputStream) out ).toByteArray();
        }
    }

    public static void main( String[] args ) throws Exception
    {
        srcDir = Paths.get( args[ 0 ] );
        outDir = Paths.get( args[ 1 ] );
        Files.createDirectories( outDir );
        // Resource 0 is a placeholder, so a reference of 0 means no data and real chunks start at
        // 1.
        addRes( "-", 0, 0 ); // resource 0: "no data"
        Vector level = null;
        Vector ls = lines( "levels.txt" );
        for( int i = 0; i < ls.size(); i++ )
        {
            final String[] t = (String[]) ls.elementAt( i );
            if( t[ 0 ].equals( "level" ) )
            {
                level = new Vector();
                levels.put( Integer.valueOf( t[ 1 ] ), level );
                continue;
            }
            for( int k = 0; k < t.length; k++ )
            {
                // A level's values run on across lines as one flat x, y list; level() drops an odd
                // last value.
                level.addElement( Integer.valueOf( t[ k ] ) );
            }
        }
        // group table 0: short numLists; per list: short n, n item ids
        final Bytes lists = new Bytes();
        int numLists = 0;
        ls = lines( "items.txt" );
        for( int i = 0; i < ls.size(); i++ )
        {
            final String[] t = (String[]) ls.elementAt( i );
            if( t[ 0 ].equals( "list" ) )
            {
                numLists++;
                lists.writeShort( t.length - 1 );
                for( int k = 1; k < t.length; k++ )
                {
                    lists.writeShort( num( t[ k ] ) );
                }
                continue;
            }
            // Item lines read: id, kind, then kind-specific fields.
            put( num( t[ 0 ] ), item( t ) );
        }
        // Must run before the index is written, because the sheets add items and can raise
        // numItems.
        sheets();
        final Bytes g = new Bytes();
        g.writeShort( numLists );
        g.write( lists.bytes() );
        final int group = chunk( g );
        // the index
        final Bytes d = new Bytes();
        d.writeShort( numRes );
        d.write( resources.bytes() );
        d.writeShort( numItems );
        for( int id = 0; id < numItems; id++ )
        {
            final Object it = items.get( Integer.valueOf( id ) );
            // Ids with no entry get type -5, 0 parts and mainRef 0, the placeholder resource.
            d.write( it != null ? (byte[]) it : new byte[] { -5, 0, 0, 0 } ); // not listed: empty type -5
        }
        // One group table, held in resource group.
        shorts( d, new int[] { 1, group } );
        Files.write( outDir.resolve( "a" ), d.bytes() );
        System.out.println( "Packer: " + numRes + " resources, " + numItems + " items -> " + outDir );
    }

    /** Packs an items.txt line; returns { type, mainRef, partRefs... }. */
    static int[] item( String[] t ) throws Exception
    {
        final String kind = t[ 1 ];
        if( kind.equals( "png" ) )
        {
            final int w = num( t[ 2 ] );
            final int h = num( t[ 3 ] );
            final BufferedImage img = new BufferedImage( w, h, BufferedImage.TYPE_INT_RGB );
            final int[] rgb = new int[ w * h ];
            // A solid fill: t[4] is the colour as hex RGB.
            Arrays.fill( rgb, Integer.parseInt( t[ 4 ], 16 ) );
            img.setRGB( 0, 0, w, h, rgb, 0, w );
            return new int[] { -1, chunk( png( img ) ) };
        }
        if( kind.equals( "level" ) )
        {
            return new int[] { -1, chunk( level( (Vector) levels.get( Integer.valueOf( t[ 2 ] ) ) ) ) };
        }
        if( kind.equals( "strings" ) || kind.equals( "langs" ) )
        {
            return new int[] { -4, chunk( strings( kind.equals( "langs" ) ) ) };
        }
        if( kind.equals( "midi" ) )
        {
            // mainRef 0 is the placeholder; the MIDI chunk is the one part.
            return new int[] { -5, 0, chunk( midi( t ) ) };
        }
        if( kind.equals( "m3g" ) )
        {
            // M3G file identifier; the M3G Loader opens it by name
            Files.write( outDir.resolve( t[ 2 ] ), new byte[] { -85, 'J', 'S', 'R', '1', '8', '4', -69, 13, 10, 26, 10 } );
            return new int[] { -7, 0, addRes( t[ 2 ], -1, -1 ) };
        }
        throw new Exception( "items.txt: unknown kind " + kind );
    }

    static int num( String s )
    {
        return Integer.parseInt( s );
    }

    static void shorts( Bytes d, int[] v ) throws Exception
    {
        for( int i = 0; i < v.length; i++ )
        {
            d.writeShort( v[ i ] );
        }
    }

    static int addRes( String name, int offset, int size ) throws Exception
    {
        resources.writeUTF( name );
        resources.writeInt( offset );
        resources.writeInt( size );
        return numRes++;
    }

    /** Writes a data chunk to file r<N>; returns N, its resource index. */
    static int chunk( Bytes data ) throws Exception
    {
        // numRes is read before addRes increments it, so file r<N> and index N always agree.
        Files.write( outDir.resolve( "r" + numRes ), data.bytes() );
        return addRes( "r" + numRes, 0, data.size() );
    }

    /** Index entry: byte type, byte number of parts, short mainRef, shorts partRefs. */
    static void put( int id, int[] def ) throws Exception
    {
        final Bytes d = new Bytes();
        d.writeByte( def[ 0 ] );
        // The part count leaves out type and mainRef. Example: { -3, 5, 6 } is 1 part.
        d.writeByte( def.length - 2 );
        shorts( d, Arrays.copyOfRange( def, 1, def.length ) );
        // An id defined twice stops the build.
        if( items.put( Integer.valueOf( id ), d.bytes() ) != null )
        {
            throw new Exception( "item " + id + " defined twice" );
        }
        // Ids may have gaps; main fills them with empty entries.
        numItems = Math.max( numItems, id + 1 );
    }

    /** Non-blank lines of a source file without '#' comments, split at whitespace. */
    static Vector lines( String file ) throws Exception
    {
        final Vector r = new Vector();
        final Object[] ls = Files.readAllLines( srcDir.resolve( file ) ).toArray();
        for( int i = 0; i < ls.length; i++ )
        {
            // Everything from the first '#' is dropped, so no value in these files can contain
            // '#'.
            final String s = ( (String) ls[ i ] ).replaceAll( "(?s)#.*", "" ).trim();
            if( !s.isEmpty() )
            {
                r.addElement( s.split( "\\s+" ) );
            }
        }
        return r;
    }

    static Bytes level( Vector v ) throws Exception
    {
        final int n = v.size() / 2;
        final int[] p = new int[ 2 * n ];
        for( int i = 0; i < 2 * n; i++ )
        {
            p[ i ] = ( (Integer) v.elementAt( i ) ).intValue();
        }
        // start grid: 4 cars behind point 0, along the direction last point -> point 0
        double dx = p[ 0 ] - p[ 2 * n - 2 ];
        double dy = p[ 1 ] - p[ 2 * n - 1 ];
        final double len = Math.hypot( dx, dy );
        dx /= len;
        dy /= len;
        // atan2 gives -180..180 degrees; adding 360 and taking mod 360 maps it to 0..359. Example:
        // direction (1,0) gives -90, so heading 270, and (-sin 270, cos 270) = (1,0).
        final int heading = ( (int) Math.round( Math.toDegrees( Math.atan2( -dx, dy ) ) ) + 360 ) % 360; // faces (-sin h, cos h)
        final int[] grid = new int[ 12 ];
        for( int car = 0; car < 4; car++ )
        {
            // Cars 0 and 1 sit 30 back and cars 2 and 3 sit 70 back, 20 to either side. Example:
            // for direction (0,1), car 0 lands at (p0x + 20, p0y - 30).
            final double back = 30 + 40 * ( car / 2 );
            final double side = car % 2 == 0 ? -20 : 20;
            grid[ car * 3 ] = (int) Math.round( p[ 0 ] - dx * back - dy * side );
            grid[ car * 3 + 1 ] = (int) Math.round( p[ 1 ] - dy * back + dx * side );
            grid[ car * 3 + 2 ] = heading;
        }
        final Bytes d = new Bytes();
        // RTDATA identifier, version 1.1, 4 segments: xs, ys, racing line (the points), start grid
        d.write( new byte[] { -85, 82, 84, 68, 65, 84, 65, -69, 13, 10, 26, 10, 1, 1, 0, 0, 0, 4 } );
        // xs and ys take every other value, from offsets 0 and 1. The racing line is n rows of 2,
        // and the grid is 4 rows of x, y, heading.
        segment( d, 1, 15, new int[] { n }, p, 0, 2 );
        segment( d, 1, 16, new int[] { n }, p, 1, 2 );
        segment( d, 0, 2, new int[] { n, 2 }, p, 0, 1 );
        segment( d, 0, 3, new int[] { 4, 3 }, grid, 0, 1 );
        return d;
    }

    /** int size (incl. 12-byte header), int binaryType, int type; ints; every step-th v from first, as shorts. */
    static void segment( Bytes d, int binaryType, int type, int[] ints, int[] v, int first, int step ) throws Exception
    {
        final Bytes s = new Bytes();
        for( int i = 0; i < ints.length; i++ )
        {
            s.writeInt( ints[ i ] );
        }
        for( int i = first; i < v.length; i += step )
        {
            // writeShort keeps the low 16 bits, so every value must fit in -32768..32767.
            s.writeShort( v[ i ] );
        }
        // The size counts the three 12-byte header ints as well as the body.
        d.writeInt( s.size() + 12 );
        d.writeInt( binaryType );
        d.writeInt( type );
        d.write( s.bytes() );
    }

    /** Strings (type -4): byte numLanguages, short numStrings, short startIdx, int block offsets, blocks of writeUTF. */
    static Bytes strings( boolean langs ) throws Exception
    {
        // Ids 0..179 per language; a missing id stays "", and a larger id throws.
        String[][] s = new String[ 2 ][ 180 ];
        Arrays.fill( s[ 0 ], "" );
        Arrays.fill( s[ 1 ], "" );
        final Vector lt = new Vector();
        final Object[] ls = Files.readAllLines( srcDir.resolve( "strings.txt" ) ).toArray();
        for( int i = 0; i < ls.length; i++ )
        {
            final String l = (String) ls[ i ];
            // The literal \n becomes a newline. The -1 keeps trailing empty fields, so an empty
            // translation still yields t[2].
            final String[] t = l.replace( "\\n", "\n" ).split( "\\|", -1 );
            if( t[ 0 ].equals( "lang" ) )
            {
                // A lang row keeps fields 1..4: name, code, soft key, title.
                lt.addElement( Arrays.copyOfRange( t, 1, 5 ) );
            }
            else if( !langs && !l.startsWith( "#" ) && !l.trim().isEmpty() )
            {
                final int id = num( t[ 0 ].trim() );
                s[ 0 ][ id ] = t[ 1 ];
                s[ 1 ][ id ] = t[ 2 ];
            }
        }
        if( langs )
        {
            s = new String[ lt.size() ][];
            // Each language becomes one "language" of 4 strings, so numStrings is 4 and the ids
            // run 176..179.
            lt.copyInto( s );
        }
        final Bytes blocks = new Bytes();
        final Bytes d = new Bytes();
        d.writeByte( s.length );
        d.writeShort( s[ 0 ].length );
        // startIdx 176: UI string ids 176..179 are unused, so item 27 may be released
        d.writeShort( langs ? 176 : 0 );
        for( int i = 0; i < s.length; i++ )
        {
            // Offsets are relative to the start of the blocks. The extra final offset is the total
            // size, so each block's length is the next offset minus its own; 2 languages give 3
            // offsets.
            d.writeInt( blocks.size() );
            for( int k = 0; k < s[ i ].length; k++ )
            {
                blocks.writeUTF( s[ i ][ k ] );
            }
        }
        d.writeInt( blocks.size() );
        d.write( blocks.bytes() );
        return d;
    }

    /** Sound (type -5): a format-0 standard MIDI file, one note per eighth, 0 = rest. */
    static Bytes midi( String[] t ) throws Exception
    {
        final Bytes tr = new Bytes();
        int delta = 0;
        for( int i = 2; i < t.length; i++ )
        {
            final int note = num( t[ i ] );
            if( note == 0 )
            {
                // 48 ticks at 96 per quarter note is an eighth. Rests pile up into the next note's
                // delta, and trailing rests go before the end of track.
                delta += 48;
                continue;
            }
            writeDelta( tr, delta, 0 );
            // Note on at velocity 100, then a note off 48 ticks later. 48 fits in one delta byte.
            tr.write( new byte[] { (byte) 0x90, (byte) note, 100, 48, (byte) 0x80, (byte) note, 0 } );
            delta = 0;
        }
        writeDelta( tr, delta, 0 );
        tr.write( new byte[] { (byte) 0xFF, 0x2F, 0 } ); // end of track
        final Bytes d = new Bytes();
        // format 0, one track, 96 ticks per quarter note
        d.write( new byte[] { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k' } );
        d.writeInt( tr.size() );
        d.write( tr.bytes() );
        return d;
    }

    /** A delta time as MIDI's variable-length quantity: 7 bits a byte, high bit set on all but the last. */
    static void writeDelta( Bytes tr, int ticks, int more ) throws Exception
    {
        if( ticks > 127 )
        {
            // High groups are written first, each with the continuation bit. Example: 200 gives
            // 0x81 then 0x48.
            writeDelta( tr, ticks >> 7, 0x80 );
        }
        tr.writeByte( ticks & 0x7F | more );
    }

    // ---- sprite sheets (type -3) ----

    static final int[] PALETTE = { 0xc04040, 0x40a040, 0x4060c0, 0xc0a030, 0x9040b0, 0x30a0a0,
            0xd07030, 0x708090, 0xa0c040, 0xc05090, 0x5080e0, 0x806040 };
    /**
     * FONT holds one glyph per character, in this order. A character not listed gives indexOf -1,
     * and draw fails.
     */
    static final String FONT_CHARS = "0123456789:.$+-/";
    // 3x5 glyphs: 5 octal digits per character, one per row, 4 = left pixel
    static final String[] FONT = { "75557", "26227", "71747", "71317", "55711", "74717", "74757", "71122",
            "75757", "75717", "02020", "00002", "36736", "02720", "00700", "11244" };

    static void sheets() throws Exception
    {
        int item = -1;
        int slot = 0;
        final Vector frames = new Vector(); // int[] { id, w, h, ax, ay, colour, char or -1, x, y }
        final Vector ls = lines( "sprites.txt" );
        // The sentinel has fewer than 3 fields: it flushes the last sheet and ends the loop. A
        // real sheet line that short ends reading too.
        ls.addElement( new String[] { "sheet" } ); // flushes the last sheet
        for( int i = 0; i < ls.size(); i++ )
        {
            final String[] t = (String[]) ls.elementAt( i );
            if( t[ 0 ].equals( "sheet" ) )
            {
                if( item >= 0 )
                {
                    sheet( item, slot, frames );
                }
                if( t.length < 3 )
                {
                    break;
                }
                item = num( t[ 1 ] );
                slot = num( t[ 2 ] );
                frames.removeAllElements();
            }
            else if( t[ 0 ].equals( "font" ) )
            {
                for( int k = 0; k < t[ 4 ].length(); k++ )
                {
                    // Font frames get consecutive ids from t[1], white, anchored at 0,0.
                    frames.addElement( new int[] { num( t[ 1 ] ) + k, num( t[ 2 ] ), num( t[ 3 ] ), 0, 0, 0xffffff, t[ 4 ].charAt( k ), 0, 0 } );
                }
            }
            else
            {
                final int id = num( t[ 0 ] );
                // Frame lines read id, w, h, with optional ax, ay and hex colour. Without a
                // colour, the palette entry for id mod 12 is used.
                frames.addElement( new int[] { id, num( t[ 1 ] ), num( t[ 2 ] ),
                        t.length > 3 ? num( t[ 3 ] ) : 0, t.length > 4 ? num( t[ 4 ] ) : 0,
                        t.length > 5 ? Integer.parseInt( t[ 5 ], 16 ) : PALETTE[ id % PALETTE.length ], -1, 0, 0 } );
            }
        }
    }

    static void sheet( int item, int slot, Vector frames ) throws Exception
    {
        // Each slot 0..20 may be used by only one sheet.
        if( used.put( "s" + slot, "" ) != null || slot < 0 || slot > 20 )
        {
            throw new Exception( "bad image slot " + slot );
        }
        final int n = frames.size();
        final Bytes d = new Bytes();
        // numImages; startId, numFrames, data size, vertexCount, indexCount; per frame id, data offset
        d.writeByte( 1 );
        // 15 bytes per frame record: the mode byte plus 7 shorts.
        shorts( d, new int[] { slot, n, n * 15, 0, 0 } );
        // shelf layout: rows at most 256 pixels wide, wider frames on a row of their own
        int x = 0;
        int y = 0;
        int rowH = 0;
        int w = 0;
        for( int i = 0; i < n; i++ )
        {
            final int[] f = (int[]) frames.elementAt( i );
            // Frame ids are unique across all sheets and at most 212.
            if( used.put( "f" + f[ 0 ], "" ) != null || f[ 0 ] > 212 )
            {
                throw new Exception( "bad frame id " + f[ 0 ] );
            }
            shorts( d, new int[] { f[ 0 ], i * 15 } );
            // A frame starts a new row only when its row already holds something. A frame wider
            // than 256 still fits alone, so the sheet can be wider than 256.
            if( x > 0 && x + f[ 1 ] > 256 )
            {
                x = 0;
                y += rowH;
                rowH = 0;
            }
            f[ 7 ] = x;
            f[ 8 ] = y;
            x += f[ 1 ];
            w = Math.max( w, x );
            rowH = Math.max( rowH, f[ 2 ] );
        }
        // A sheet with no frames has width 0, and BufferedImage rejects it.
        final BufferedImage img = new BufferedImage( w, y + rowH, BufferedImage.TYPE_INT_ARGB );
        for( int i = 0; i < n; i++ )
        {
            final int[] f = (int[]) frames.elementAt( i );
            draw( img, f );
            d.writeByte( 4 ); // mode 0, short values
            shorts( d, new int[] { f[ 1 ], f[ 2 ], f[ 3 ], f[ 4 ], f[ 7 ], f[ 8 ], slot } );
        }
        // The frame data chunk is written first, so the PNG's resource index is one higher.
        put( item, new int[] { -3, chunk( d ), chunk( png( img ) ) } );
    }

    /** Frame f: its colour with a darker 1px border, or (font) its glyph inside that border. */
    static void draw( BufferedImage img, int[] f )
    {
        final String rows = f[ 6 ] < 0 ? null : FONT[ FONT_CHARS.indexOf( f[ 6 ] ) ];
        for( int y = 0; y < f[ 2 ]; y++ )
        {
            for( int x = 0; x < f[ 1 ]; x++ )
            {
                final boolean edge = x == 0 || y == 0 || x == f[ 1 ] - 1 || y == f[ 2 ] - 1;
                // The interior, w-2 by h-2, is scaled onto the 3x5 glyph. The row is
                // (y-1)*5/(h-2); the bit is 2 - (x-1)*3/(w-2), with '-' binding before '>>' and
                // '>>' before '&'. Font frames set only glyph pixels and leave the border
                // transparent; their w and h must exceed 2.
                if( rows == null || !edge && ( rows.charAt( ( y - 1 ) * 5 / ( f[ 2 ] - 2 ) ) - '0' >> 2 - ( x - 1 ) * 3 / ( f[ 1 ] - 2 ) & 1 ) != 0 )
                {
                    // The border halves each channel: c04040 becomes 602020. Every pixel drawn is
                    // opaque.
                    img.setRGB( f[ 7 ] + x, f[ 8 ] + y, 0xff000000 | ( edge ? ( f[ 5 ] >> 1 ) & 0x7f7f7f : f[ 5 ] ) );
                }
            }
        }
    }

    static Bytes png( BufferedImage img ) throws Exception
    {
        final Bytes d = new Bytes();
        ImageIO.write( img, "png", d );
        return d;
    }
}

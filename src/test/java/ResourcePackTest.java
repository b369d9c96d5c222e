import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// the generated resource pack read through ResourceLoader: strings, language table, sprite sheets
public class ResourcePackTest
{
    /**
     * Runs once for the class, so both tests share ResourceLoader's state and each test releases
     * what it loads.
     */
    @BeforeClass
    public static void setUp() throws Exception
    {
        MicroEmu.init( 240 , 320 );
        MicroEmu.reset();
        ResourceLoader.init();
    }

    @Test
    public void stringsInBothLanguagesAndLanguageTable()
    {
        // Chooses English before item 28 is loaded; after a release the strings read null.
        ResourceLoader.setStringIndex( 0 );
        ResourceLoader.get( 28 );
        assertEquals( "Language" , ResourceLoader.getString( 13 ) );
        assertEquals( "Version %1" , ResourceLoader.getString( 40 ) );
        assertEquals( "Version 1.0.0" , ResourceLoader.formatString( 40 , new String[]{ "1.0.0" } ) );
        ResourceLoader.release( 28 );
        assertNull( ResourceLoader.getString( 13 ) );
        ResourceLoader.setStringIndex( 1 );
        ResourceLoader.get( 28 );
        assertEquals( "Idioma" , ResourceLoader.getString( 13 ) );
        assertEquals( "Carrera" , ResourceLoader.getString( 2 ) );
        // read as MenuController.loadLanguage does: name, code, soft key, title
        ResourceLoader.languageTable = new String[ 5 ][];
        ResourceLoader.get( 27 );
        final String[][] languages = ResourceLoader.languageTable;
        ResourceLoader.languageTable = null;
        assertEquals( 2 , languages.length );
        assertEquals( "en" , languages[ 0 ][ 1 ] );
        assertEquals( "es" , languages[ 1 ][ 1 ] );
        assertEquals( "Language" , languages[ 0 ][ 3 ] );
        // the language table leaves the UI strings alone
        assertEquals( "Idioma" , ResourceLoader.getString( 13 ) );
    }

    @Test
    public void spriteSheetsDrawAndRelease()
    {
        ResourceLoader.get( 20 );
        ResourceLoader.get( 16 );
        assertEquals( 240 , ResourceLoader.getSpriteByte( 92 , 0 ) );
        assertTrue( ResourceLoader.getSpriteByte( 0 , 1 ) > 2 );
        // the English logo: 200 wide, anchored at its top centre, flat c03030 inside a border
        final int middle = ResourceLoader.getSpriteByte( 0 , 1 ) / 2;
        final Image image = Image.createImage( 240 , 320 );
        final Graphics g = image.getGraphics();
        // 200 wide and centred on x 120, so it covers x 20..219: x 10 stays the white of a new
        // mutable image.
        ResourceLoader.drawSprite( 120 , 0 , 0 , g );
        final int[] rgb = new int[ 1 ];
        image.getRGB( rgb , 0 , 1 , 120 , middle , 1 , 1 );
        assertEquals( 0xC03030 , rgb[ 0 ] & 0xFFFFFF );
        image.getRGB( rgb , 0 , 1 , 10 , middle , 1 , 1 );
        assertEquals( 0xFFFFFF , rgb[ 0 ] & 0xFFFFFF );
        // Drawing a sprite leaves the clip covering the whole image.
        assertEquals( 0 , g.getClipX() );
        assertEquals( 320 , g.getClipHeight() );
        // release frees the sheet's image slot and no other
        final int menuSlot = slot( 20 );
        final int logoSlot = slot( 16 );
        assertTrue( menuSlot != logoSlot );
        assertNotNull( ResourceLoader.images[ menuSlot ] );
        ResourceLoader.release( 20 );
        assertNull( ResourceLoader.images[ menuSlot ] );
        assertNull( ResourceLoader.getObject( 20 ) );
        assertNotNull( ResourceLoader.images[ logoSlot ] );
    }

    // the first image slot of a loaded sheet, as ResourceLoader.release reads it
    private static int slot( final int item )
    {
        final byte[] sheet = (byte[]) ResourceLoader.getObject( item );
        // A big-endian short; the & 0xFF stops the low byte's sign from spilling into the high
        // bits.
        return sheet[ 0 ] << 8 | sheet[ 1 ] & 0xFF;
    }
}

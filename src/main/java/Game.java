/*
 * Holds the game's shared static state: career progress, records and settings, the last race's
 * result and the values the HUD reads during a race. save serialises the progress fields to a
 * record store and prepare reads them back in the same order, so the two must change together. As
 * the screen shown between races, update builds one centred, wrapped text for the current state
 * and draw paints the background sprites, that text and the soft key icons. handleKey moves the
 * state on when key 5 or 7 is pressed and hands the next step to AppController as a numbered
 * command.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// the game's static state, its saved progress and the screen between races
public final class Game extends Screen
{
    // 0 none, 1 racing, 2 race intro, 3 challenge or new career intro, 5 results, 6 level story, 7 career completed
    public static int state;
    /**
     * reset and resetLevel set subState and subFlag to 0, and prepare sets subState to 2 when a
     * saved career is past its first level.
     */
    public static int subState;
    public static int subFlag;
    // 0 career, 1 single race, 2 challenge
    public static int mode;
    public static int currentLevel;
    /**
     * reset sets it and update clears it once the text has been rebuilt.
     */
    public static boolean dirty = true;
    // the story string ids of each level
    public static final short[][] levelData = { { 100 } , {} , {} , {} , { 101 } , {} , {} , {} , { 102 } , {} , {} , { 103 } };
    public static boolean resourcesLoaded;
    public static boolean levelLoaded;
    public static int[] lastKeys = { -1 , -1 };
    // [3]: the career won, every track open
    public static boolean[] unlocked = { true , false , false , false };
    // the best race time and the career's total, in seconds
    public static int bestTime;
    public static int totalTime;
    // each level's best lap time, in ms
    public static int[] lapTimes = new int[ 12 ];
    /**
     * splitTime fills this with minutes, seconds and hundredths; each call overwrites the previous
     * split.
     */
    public static final int[] timeParts = new int[ 3 ];
    public static final int opponentCount = 3;
    public static int menuMusic = 29;
    public static Image[] fontImages;
    /**
     * save, prepare and clearProgress all use this record store name; selectMode replaces it.
     */
    private static String storeName = "G";
    /**
     * When false, save still builds the bytes but writes nothing.
     */
    private static boolean storeCreated = true;

    // the last race: its time in ms, the player's place and the racers
    public static int raceTime;
    public static int racePosition;
    public static int raceCount;

    // the race as the HUD reads it
    public static int viewWidth;
    public static int viewHeight;
    public static int viewTop;
    public static float viewAspect = 1.0F;
    public static boolean challengeMode;
    public static Car2[] opponents = new Car2[ 0 ];
    public static boolean ghostActive;
    public static Car2 ghost;
    public static float steerValue;
    public static int raceTimeMs;
    public static int elapsedTime;
    public static int overlayTimer;
    public static int bonus;
    public static boolean useKmh = true;
    public static GlyphMap digitFont;
    public static GlyphMap timeFont;
    public static GlyphMap smallFont;
    public static GlyphMap moneyFont;

    private ItemStyle text;

    public Game()
    {
        // Each construction rebuilds all four shared fonts in the static fields.
        digitFont = new GlyphMap( "0123456789:." , GlyphMap.digitFrames , 10 , 14 );
        timeFont = new GlyphMap( "0123456789:." , GlyphMap.boldFrames , 7 , 10 );
        smallFont = new GlyphMap( "0123456789:." , GlyphMap.italicFrames , 6 , 8 );
        moneyFont = new GlyphMap( "$0123456789" , new int[]{ 143 , 173 , 174 , 175 , 176 , 177 , 178 , 179 , 180 , 181 , 182 } , 7 , 10 );
    }

    public static boolean usesSteeringBar()
    {
        return true;
    }

    public static int getBonus()
    {
        return bonus;
    }

    /**
     * Example: 125430 ms gives 125430/60000 = 2 minutes, 125430/1000 % 60 = 5 seconds and
     * 125430/10 % 100 = 43 hundredths.
     */
    public static void splitTime( final int ms )
    {
        timeParts[ 0 ] = ms / 60000;
        timeParts[ 1 ] = ms / 1000 % 60;
        timeParts[ 2 ] = ms / 10 % 100;
    }

    /**
     * Zero or less means no time has been recorded and shows "-"; otherwise 125430 gives
     * "2:05.43", with seconds and hundredths padded to two digits.
     */
    private static String formatTime( final int ms )
    {
        if( ms <= 0 )
        {
            return "-";
        }
        splitTime( ms );
        return timeParts[ 0 ] + ":" + ( timeParts[ 1 ] < 10 ? "0" : "" ) + timeParts[ 1 ] + "." + ( timeParts[ 2 ] < 10 ? "0" : "" ) + timeParts[ 2 ];
    }

    // chooses the record store the progress lives in
    public static void selectMode( final String name , final boolean create )
    {
        storeName = name;
        storeCreated = create;
    }

    /**
     * Writes one level byte, two ints, 12 lap ints, 4 unlock flags and the vibrate flag, which is
     * 62 bytes. currentLevel survives the round trip only within -128..127 because it is stored as
     * a signed byte. Any exception is logged and nothing is stored.
     */
    public static void save()
    {
        try
        {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream( bytes );
            out.writeByte( currentLevel );
            out.writeInt( bestTime );
            out.writeInt( totalTime );
            for( int i = 0; i < lapTimes.length; i++ )
            {
                out.writeInt( lapTimes[ i ] );
            }
            for( int i = 0; i < unlocked.length; i++ )
            {
                out.writeBoolean( unlocked[ i ] );
            }
            out.writeBoolean( Constants.vibrateOn );
            if( storeCreated )
            {
                AppController.writeRecord( bytes.toByteArray() , storeName );
            }
        }
        catch( Exception e )
        {
            DebugLog.logException( e , "save" );
        }
    }

    // reads the saved progress back; with none saved the defaults stay
    public static void prepare()
    {
        try
        {
            // Any failure, such as a record too short for every field, returns before subState is
            // touched, and fields read before the failure keep their new values.
            final DataInputStream in = new DataInputStream( new ByteArrayInputStream( AppController.readRecord( storeName ) ) );
            currentLevel = in.readByte();
            bestTime = in.readInt();
            totalTime = in.readInt();
            for( int i = 0; i < lapTimes.length; i++ )
            {
                lapTimes[ i ] = in.readInt();
            }
            for( int i = 0; i < unlocked.length; i++ )
            {
                unlocked[ i ] = in.readBoolean();
            }
            Constants.vibrateOn = in.readBoolean();
        }
        catch( Exception e )
        {
            return;
        }
        if( state == 0 && currentLevel > 0 )
        {
            // a career under way can be continued at its level
            subState = 2;
        }
    }

    // forgets where the game was
    public static void reset()
    {
        state = 0;
        subState = 0;
        subFlag = 0;
        dirty = true;
    }

    // forgets the last race
    public static void resetLevel()
    {
        raceTime = 0;
        racePosition = 0;
        raceCount = 0;
        subState = 0;
        subFlag = 0;
    }

    // a new career: back to the first level
    public static void restart()
    {
        currentLevel = 0;
        totalTime = 0;
        reset();
    }

    // forgets all saved progress and records
    public static void clearProgress()
    {
        // Only unlocked[3] is cleared, so the first three flags keep their values. A store that
        // doesn't exist makes deleteRecordStore throw, and that exception is ignored.
        restart();
        unlocked[ 3 ] = false;
        bestTime = 0;
        lapTimes = new int[ 12 ];
        Constants.vibrateOn = true;
        try
        {
            javax.microedition.rms.RecordStore.deleteRecordStore( storeName );
        }
        catch( Exception e )
        {
        }
    }

    /**
     * This is the height above the 18-pixel soft key strip that drawOverlay clears.
     */
    public static int getPanelHeight()
    {
        return Screen.height - 18;
    }

    // a menu bar: style 3 the selection, 28 its frame, 31 a plain item; percent of the width is filled
    public static void drawBar( final int x , final int y , final int w , final int h , final byte style , final boolean filled , final int percent , final int color , final boolean vertical , final Image[] images , final Graphics g )
    {
        // Example: w 120 at percent 50 fills 60 pixels. Style 28 ignores percent and only outlines
        // the full bar.
        final int fillWidth = w * percent / 100;
        if( style == 28 )
        {
            g.setColor( 0xF0C040 );
            g.drawRect( x , y , w - 1 , h - 1 );
            return;
        }
        // filled uses the caller's colour; otherwise style 3 gets the selection blue and every
        // other style gets the dark panel colour.
        g.setColor( filled ? color : ( style == 3 ? 0x4070C0 : 0x14203A ) );
        g.fillRect( x , y , fillWidth , h );
    }

    public static void drawBox( final int x , final int y , final int w , final int h , final Graphics g )
    {
        g.setColor( 0x14203A );
        g.fillRect( x , y , w , h );
        g.setColor( 0x4070C0 );
        // The w - 1 and h - 1 keep the outline inside the filled area.
        g.drawRect( x , y , w - 1 , h - 1 );
    }

    // the soft key icons, -1 for none
    public static void drawOverlay( final Graphics g , final boolean clear , final int left , final int right )
    {
        if( clear )
        {
            g.setColor( 0 );
            g.fillRect( 0 , Screen.height - 18 , Screen.width , 18 );
        }
        // Icon sprite ids are 100 plus the index, drawn 16 pixels above the bottom edge.
        if( left != -1 )
        {
            ResourceLoader.drawSprite( 2 , Screen.height - 16 , 100 + left , g );
        }
        if( right != -1 )
        {
            ResourceLoader.drawSprite( Screen.width - 16 , Screen.height - 16 , 100 + right , g );
        }
    }

    private static String name( final int level )
    {
        return ResourceLoader.getString( MenuController.levelNameIds[ level ] );
    }

    // builds the texts of the current state
    public final void update()
    {
        final int level = Constants.levelIndex;
        if( level >= MenuController.levelNameIds.length )
        {
            // past the last level there is no race: the career is completed
            state = 7;
        }
        String s = "";
        // A state with no case, such as 0 or 1, leaves s empty, so only the closing prompt is
        // shown.
        switch( state )
        {
            case 6:
                s = ResourceLoader.formatString( 50 , new String[]{ "" + ( level + 1 ) } ) + "\n" + name( level ) + "\n\n";
                for( int i = 0; i < levelData[ level ].length; i++ )
                {
                    s += ResourceLoader.getString( levelData[ level ][ i ] ) + "\n";
                }
                break;
            case 3:
                s = ResourceLoader.getString( mode == 2 ? 4 : 2 ) + "\n" + ( mode == 2 ? ResourceLoader.getString( 49 ) + "\n" : "" );
            // Case 3 has no break, so its heading is prepended to this race intro; case 2 on its
            // own starts from an empty s.
            case 2:
                s += ResourceLoader.formatString( 50 , new String[]{ "" + ( level + 1 ) } ) + "\n" + name( level ) + "\n" + ResourceLoader.formatString( 52 , new String[]{ "" + Constants.laps } ) + "\n" + ResourceLoader.getString( 44 ) + ": " + formatTime( lapTimes[ level ] );
                break;
            case 5:
                s = ResourceLoader.getString( Constants.trackMode == 0 ? 45 : 46 ) + "\n" + name( level ) + "\n" + ResourceLoader.getString( 42 ) + ": " + racePosition + "/" + raceCount + "\n" + ResourceLoader.getString( 43 ) + ": " + formatTime( raceTime ) + "\n" + ResourceLoader.getString( 44 ) + ": " + formatTime( lapTimes[ level ] );
                break;
            case 7:
                s = ResourceLoader.getString( 51 ) + "\n\n" + ResourceLoader.getString( 27 );
                break;
        }
        // Style 0x41 gives a proportional bold medium font, wrapped to 200 pixels; align -1
        // centres each line.
        text = new ItemStyle( s + "\n\n" + ResourceLoader.getString( 47 ) , 200 , 0x40 | 0x01 , -1 );
        dirty = false;
    }

    public final void handleKey( final int key )
    {
        // The right soft key always enqueues command 8, in any state.
        if( key == 6 )
        {
            AppController.enqueue( 8 , this );
            return;
        }
        if( key != 7 && key != 5 )
        {
            return;
        }
        switch( state )
        {
            case 6:
                state = 2;
                update();
                break;
            case 2:
            case 3:
                state = 1;
                AppController.enqueue( 28 , this );
                break;
            case 5:
                // A finished career shows the completed screen instead of enqueuing; otherwise the
                // mode picks command 25, 20 or 19.
                if( mode == 0 && currentLevel >= MenuController.levelNameIds.length )
                {
                    state = 7;
                    update();
                }
                else
                {
                    AppController.enqueue( mode == 0 ? 25 : ( mode == 1 ? 20 : 19 ) , this );
                }
                break;
            case 7:
                AppController.enqueue( 24 , this );
                break;
        }
    }

    public final void draw( final Graphics g )
    {
        // The text is built lazily on the first draw; after that, a state change shows up only
        // once update is called again.
        if( text == null )
        {
            update();
        }
        g.setClip( 0 , 0 , Screen.width , Screen.height );
        ResourceLoader.drawSprite( 0 , 0 , 70 , g );
        ResourceLoader.drawSprite( Screen.width / 2 , 20 , 60 , g );
        if( state == 5 )
        {
            ResourceLoader.drawSprite( Screen.width / 2 , 180 , Constants.trackMode == 0 ? 61 : 62 , g );
        }
        else
        {
            ResourceLoader.drawSprite( Screen.width / 2 , 180 , mode == 2 ? 67 : 66 , g );
        }
        // The block is centred by its widest line, starts 30 pixels from the top and is drawn
        // white with a black shadow.
        text.drawBlock( g , ( Screen.width - text.totalWidth ) / 2 , 30 , 0xFFFFFF , 0 );
        drawOverlay( g , false , 4 , 6 );
    }
}

/*
 * Sets up a headless MicroEmulator device and MIDlet bridge inside the test JVM, so MIDP code runs
 * without a window. init builds the device from an anonymous EmulatorContext and installs an
 * anonymous MicroEmulator that serves app properties from APP_PROPS and record stores from one
 * shared in-memory manager. loadJad fills APP_PROPS, reset empties the stores and makes a
 * placeholder MIDlet current, and start runs a MIDlet's startApp through the bridge. Tests call
 * init, optionally loadJad, then reset, before starting an app.
 */
import java.io.*;
import java.util.*;
import javax.microedition.midlet.MIDlet;
import org.microemu.*;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.*;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.*;
import org.microemu.util.MemoryRecordStoreManager;

// MicroEmulator 2.0.4 set up in the test JVM: a 240x320 device, in-memory RMS, the JAD's properties
public final class MicroEmu
{
    /**
     * Shared by every test in the JVM: loadJad only adds or overwrites keys and nothing clears
     * them, so keys from an earlier JAD stay, and an absent key yields null from getAppProperty.
     */
    public static final Map APP_PROPS = new HashMap();
    /**
     * One store manager outlives every init call; only reset empties it, so records written by one
     * test stay visible to the next until reset runs.
     */
    private static final RecordStoreManager RMS = new MemoryRecordStoreManager();

    public static synchronized void init( final int w , final int h ) throws IOException
    {
        final EmulatorContext ctx = new EmulatorContext()
        {
            final DisplayComponent dc = new NoUiDisplayComponent();
            final InputMethod im = new J2SEInputMethod();
            final DeviceDisplay dd = new J2SEDeviceDisplay( this );
            final FontManager fm = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return dc; }
            public InputMethod getDeviceInputMethod() { return im; }
            public DeviceDisplay getDeviceDisplay() { return dd; }
            public FontManager getDeviceFontManager() { return fm; }
            public InputStream getResourceAsStream( String n ) { return MicroEmu.class.getResourceAsStream( n ); }
            public boolean platformRequest( String url ) { return false; }
        };
        final DeviceImpl dev = DeviceImpl.create( ctx , MicroEmu.class.getClassLoader() , DeviceImpl.RESIZABLE_LOCATION , J2SEDevice.class );
        final J2SEDeviceDisplay d = (J2SEDeviceDisplay) dev.getDeviceDisplay();
        // The device's whole screen is w by h, but the paintable area starts 22 pixels down and is
        // h - 44 tall: for 240 by 320 that is 240 by 276 at y 22, leaving 22-pixel bands above and
        // below.
        d.setDisplayRectangle( new Rectangle( 0 , 0 , w , h ) );
        d.setDisplayPaintable( new Rectangle( 0 , 22 , w , h - 44 ) );
        DeviceFactory.setDevice( dev );
        MIDletBridge.setMicroEmulator( new MicroEmulator()
        {
            public RecordStoreManager getRecordStoreManager() { return RMS; }
            public Launcher getLauncher() { return null; }
            public String getAppProperty( String k ) { return (String) APP_PROPS.get( k ); }
            public InputStream getResourceAsStream( String n ) { return MicroEmu.class.getResourceAsStream( n ); }
            public void notifyDestroyed( MIDletContext c ) { }
            public void destroyMIDletContext( MIDletContext c ) { }
            // Returns 1 for every permission name, whatever is asked.
            public int checkPermission( String p ) { return 1; }
            public boolean platformRequest( String url ) { return false; }
        } );
    }

    // JAD "Key: Value" lines -> getAppProperty()
    public static void loadJad( final String file ) throws IOException
    {
        // The path is resolved against the working directory and read as UTF-8.
        final BufferedReader r = new BufferedReader( new InputStreamReader( new FileInputStream( file ) , "UTF-8" ) );
        for( String l; ( l = r.readLine() ) != null; )
        {
            final int i = l.indexOf( ':' );
            // Needs a colon past the first character, so lines without one and lines with an empty
            // key are skipped. The value is everything after the first colon, so "Key: a:b" stores
            // "a:b" under "Key", and a repeated key keeps its last value.
            if( i > 0 )
            {
                APP_PROPS.put( l.substring( 0 , i ).trim() , l.substring( i + 1 ).trim() );
            }
        }
        r.close();
    }

    // empty RMS, fresh MIDlet context, a dummy MIDlet current so resources are found
    public static void reset()
    {
        // Deletes every record store in the shared manager, so the next start sees an empty RMS.
        RMS.deleteStores();
        MIDletBridge.clear();
        MIDletBridge.setThreadMIDletContext( null );
        MIDletBridge.setCurrentMIDlet( new MIDlet()
        {
            protected void startApp() { }
            protected void pauseApp() { }
            protected void destroyApp( boolean u ) { }
        } );
        MIDletBridge.setThreadMIDletContext( null );
    }

    // as the emulator does: make m current for all threads, then call its startApp()
    public static void start( final MIDlet m ) throws Exception
    {
        // startApp is protected on MIDlet, so it is reached through the bridge's access object;
        // any exception it throws passes to the caller.
        MIDletBridge.getMIDletAccess( m ).startApp();
    }
}

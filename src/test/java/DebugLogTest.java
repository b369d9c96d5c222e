/*
 * Puts a GameCanvas on the emulator's Display, raises DebugLog.logException and checks that the
 * Debug form replaces the canvas and sets AppController.screenMode to 3. It then adds log lines
 * and fires the form's commands through press to set filters in a TextBox, show the filtered log,
 * clear it and return to the canvas. current polls the Display between steps because a new
 * displayable appears only after the emulator's event thread has handled it.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

// an exception shows the Debug form over the game; its commands filter the log and go back
public class DebugLogTest
{
    // the phone's press of the displayable's command with this label (MIDP keeps commands and listener private)
    private static void press( final Displayable d , final String label ) throws Exception
    {
        // The first command whose label matches is fired, and the test fails if none matches.
        final Method commands = Displayable.class.getDeclaredMethod( "getCommands" );
        final Method listener = Displayable.class.getDeclaredMethod( "getCommandListener" );
        commands.setAccessible( true );
        listener.setAccessible( true );
        final Vector v = (Vector) commands.invoke( d );
        for( int i = 0; i < v.size(); i++ )
        {
            final Command c = (Command) v.elementAt( i );
            if( c.getLabel().equals( label ) )
            {
                ( (CommandListener) listener.invoke( d ) ).commandAction( c , d );
                return;
            }
        }
        fail( "no command " + label );
    }

    private static String shown( final Display display )
    {
        // Expects the current displayable to be a Form whose first item is a StringItem.
        return ( (StringItem) ( (Form) display.getCurrent() ).get( 0 ) ).getText();
    }

    // Display.setCurrent goes through MicroEmulator's event thread
    private static Displayable current( final Display display , final Displayable not ) throws Exception
    {
        final long end = System.currentTimeMillis() + 5000L;
        // After 5 s the helper returns whatever is current, so the caller's assertSame reports a
        // screen that never changed.
        while( ( display.getCurrent() == null || display.getCurrent() == not ) && System.currentTimeMillis() < end )
        {
            Thread.sleep( 10L );
        }
        return display.getCurrent();
    }

    @Test
    public void exceptionShowsDebugFormWhoseFiltersPickLogLines() throws Exception
    {
        MicroEmu.init( 240 , 320 );
        MicroEmu.reset();
        // The MIDlet is never started; it is only there so Display.getDisplay has one to attach
        // to.
        AppController.midlet = new RMIDlet();
        final Display display = Display.getDisplay( AppController.midlet );
        final GameCanvas canvas = new GameCanvas();
        display.setCurrent( canvas );
        assertSame( canvas , current( display , null ) );
        DebugLog.logException( new Exception( "x" ) , "load" );
        final Form form = (Form) current( display , canvas );
        assertEquals( "Debug" , form.getTitle() );
        // The form lists the context, the exception's message and its class name with spaces for
        // dots, each ending in a newline.
        assertEquals( "load\nx\njava lang Exception\n" , shown( display ) );
        assertEquals( 3 , AppController.screenMode );
        DebugLog.log( "loading level" );
        DebugLog.log( "sound: an Exception" );
        DebugLog.log( "other thing" );
        DebugLog.log( "more other" );
        // "-x" leaves out lines starting with x, "?x" takes lines containing x, "x" lines starting with x
        press( form , "Set filters" );
        final TextBox box = (TextBox) current( display , form );
        // Entries are split on commas, with the spaces trimmed. "loading level" is dropped by
        // -load, "?Exception" keeps "sound: an Exception", and "oth" keeps "other thing". "more
        // other" matches none, so only those two lines remain.
        box.setString( "-load, ?Exception,oth" );
        // Back from the TextBox returns to the same form.
        press( box , "Back" );
        assertSame( form , current( display , box ) );
        press( form , "Show Log" );
        assertEquals( "sound: an Exception\nother thing\n" , shown( display ) );
        press( form , "Clear Log" );
        press( form , "Show Log" );
        assertEquals( "" , shown( display ) );
        press( form , "Back" );
        assertSame( canvas , current( display , form ) );
        // Back on the form restores the canvas and screen mode 1.
        assertEquals( 1 , AppController.screenMode );
    }
}

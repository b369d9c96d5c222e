/*
 * Keeps an in-memory log of at most 100 lines, each also printed to the console, and on exceptions
 * shows a debug Form over the current display. The form offers commands to list the log through
 * the filters, clear it, delete the RMS store named debug, and edit the filters in a TextBox that
 * returns to the form. While the form is up, screenMode 1 is switched to 3 so
 * AppController.handleCommand ignores commands 11 and 12; Back restores the previous Displayable
 * and mode 1.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public final class DebugLog implements CommandListener
{

    // TEXTOVY LOG
    static
    {
        final StringBuffer stringbuffer = new StringBuffer();
    }

    /**
     * Oldest entry first; log drops index 0 when a 101st line arrives, so at most 100 remain.
     */
    private static Vector logEntries   = new Vector();
    /**
     * Patterns checked by matchesFilter; an empty array shows every line.
     */
    public static String[] filters          = new String[ 0 ];

    public static final void log( final String s )
    {
        System.out.println( "DEBUG: " + s );
        logEntries.addElement( s );
        if( logEntries.size() > 100 )
        {
            logEntries.removeElementAt( 0 );
        }
    }

    /**
     * Logs the formatted text, prints the stack trace and opens the debug form with the same text.
     */
    public static final void logException( final Throwable t , final String s )
    {
        log( formatException( t , s ) );
        t.printStackTrace();
        showException( t , s );
    }

    /**
     * Joins the context string, the exception message and the class name, each ended by a newline;
     * a null context or message is left out.
     */
    private static String formatException( final Throwable t , final String s )
    {
        String text = "";
        if( s != null )
        {
            text += s + "\n";
        }
        if( t.getMessage() != null )
        {
            text += t.getMessage() + "\n";
        }
        text += t.getClass().getName() + "\n";
        return text;
    }


    private static final void showMessage( String info )
    {
        // Each call builds a new form that returns to whatever was displayed before it.
        final DebugLog debug = new DebugLog( Display.getDisplay( AppController.midlet ).getCurrent() );
        if( info != null )
        {
            // Dots become spaces, so java.lang.Exception shows as java lang Exception.
            info = info.replace( '.' , ' ' );
            debug.form.append( info );
        }
        // Only mode 1 is changed, so game mode 2 stays as it is.
        if( AppController.screenMode == 1 )
        {
            AppController.screenMode = 3;
        }
        Display.getDisplay( AppController.midlet ).setCurrent( debug.form );
    }

    private static void showException( final Throwable t , final String s )
    {
        showMessage( formatException( t , s ) );
        System.out.println( "DEBUG: " + s );
        t.printStackTrace();
    }

    /**
     * Displayable shown again when Back is chosen.
     */
    private final Displayable returnTo;
    private final Form        form;
    /**
     * Added only to the filter TextBox, so commandAction can tell leaving the editor apart from
     * leaving the form.
     */
    private final Command     filterBackCommand = new Command( "Back" , Command.BACK , 1 );
    private final Command     backCommand       = new Command( "Back" , Command.BACK , 1 );
    private final Command     showLogCommand    = new Command( "Show Log" , Command.SCREEN , 1 );
    private final Command     clearLogCommand   = new Command( "Clear Log" , Command.SCREEN , 2 );
    private final Command     clearRmsCommand   = new Command( "Clear Log in RMS" , Command.SCREEN , 3 );
    private final Command     setFiltersCommand = new Command( "Set filters" , Command.SCREEN , 4 );

    private DebugLog( final Displayable returnTo )
    {
        this.form = new Form( "Debug" );
        this.returnTo = returnTo;
        this.form.addCommand( backCommand );
        this.form.addCommand( showLogCommand );
        this.form.addCommand( clearRmsCommand );
        this.form.addCommand( clearLogCommand );
        this.form.addCommand( setFiltersCommand );
        this.form.setCommandListener( this );
    }

    // "-x" excludes lines starting with x, "?x" accepts lines containing x, "x" accepts lines starting with x
    private static boolean matchesFilter( final String text )
    {
        if( filters.length == 0 )
        {
            return true;
        }
        // Counts include patterns that did not match. Filters are checked in order, and the first
        // exclusion or inclusion that hits decides. With filters -net and ui, a line starting with
        // net is dropped and one starting with ui is kept; a line starting with db is dropped
        // because an include pattern was not met. With only -net, that db line is kept since
        // includeCount stays 0.
        int includeCount = 0;
        for( int i = 0; i < filters.length; i++ )
        {
            if( filters[ i ].startsWith( "-" ) )
            {
                if( text.startsWith( filters[ i ].substring( 1 ) ) )
                {
                    return false;
                }
            }
            else
            {
                if( filters[ i ].startsWith( "?" ) )
                {
                    if( text.indexOf( filters[ i ].substring( 1 ) ) >= 0 )
                    {
                        return true;
                    }
                }
                else
                {
                    if( text.startsWith( filters[ i ] ) )
                    {
                        return true;
                    }
                }
                includeCount++;
            }
        }
        return includeCount == 0;
    }

    public final void commandAction( final Command command , final Displayable set )
    {
        // Every other command first empties the form so only its own output shows.
        if( command == backCommand )
        {
            Display.getDisplay( AppController.midlet ).setCurrent( returnTo );
            if( AppController.screenMode == 3 )
            {
                AppController.screenMode = 1;
            }
            return;
        }
        while( form.size() > 0 )
        {
            form.delete( 0 );
        }
        if( command == showLogCommand )
        {
            int skipCount = 0;
            final StringBuffer output = new StringBuffer();
            if( logEntries.size() > 100 )
            {
                skipCount = logEntries.size() - 100;
            }
            final Enumeration entries = logEntries.elements();
            while( entries.hasMoreElements() )
            {
                if( skipCount > 0 )
                {
                    skipCount--;
                }
                else
                {
                    final String line = (String) entries.nextElement() + "\n";
                    if( matchesFilter( line ) )
                    {
                        output.append( line );
                    }
                }
            }
            form.append( output.toString() );
        }
        else if( command == clearLogCommand )
        {
            form.append( "Debug log cleared!" );
            // A new Vector replaces the old one, dropping every entry.
            logEntries = new Vector();
        }
        else if( command == clearRmsCommand )
        {
            form.append( "Debug log in RMS cleared!" );
            try
            {
                // A missing store or any other RMS error is ignored.
                RecordStore.deleteRecordStore( "debug" );
            }
            catch( Exception e )
            {
            }
        }
        else if( command == setFiltersCommand )
        {
            // The current filters are joined with commas to prefill the editor, so -net and ?err
            // appear as -net,?err.
            String filterText = "";
            if( filters.length > 0 )
            {
                filterText = filters[ 0 ];
                for( int i = 1; i < filters.length; i++ )
                {
                    filterText += "," + filters[ i ];
                }
            }
            // The TextBox holds at most 100 characters.
            final TextBox filterBox = new TextBox( "Set log filters" , filterText , 100 , TextField.ANY );
            filterBox.addCommand( filterBackCommand );
            filterBox.setCommandListener( this );
            Display.getDisplay( AppController.midlet ).setCurrent( filterBox );
        }
        else if( command == filterBackCommand )
        {
            // Here set is the filter TextBox, the only displayable that carries filterBackCommand.
            final TextBox filterBox = (TextBox) set;
            final String filterText = filterBox.getString().trim();
            if( filterText.length() < 1 )
            {
                filters = new String[ 0 ];
            }
            else
            {
                // split the text at commas
                final Vector parts = new Vector();
                // Each part is trimmed, and a trailing comma adds nothing: -net, ?err, gives -net
                // and ?err.
                int pos = 0;
                int partStart;
                while( pos < filterText.length() )
                {
                    partStart = pos;
                    pos = filterText.indexOf( ',' , partStart );
                    if( pos == -1 )
                    {
                        pos = filterText.length();
                    }
                    parts.addElement( filterText.substring( partStart , pos ).trim() );
                    pos++;
                }
                int idx = 0;
                filters = new String[ parts.size() ];
                final Enumeration en = parts.elements();
                while( en.hasMoreElements() )
                {
                    filters[ idx ] = (String) en.nextElement();
                    idx++;
                }
            }
            // Returns to the form, which was emptied above.
            Display.getDisplay( AppController.midlet ).setCurrent( form );
        }
    }
}

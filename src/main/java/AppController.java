/*
 * Runs the application's life cycle and main loop on worker threads, each an AppController holding
 * a fixed index into threadStates. Thread 2 builds the canvas, loads resources and starts two more
 * threads: thread 0 updates and repaints the current screen and performs screen swaps, and thread
 * 1 passes queued commands to the MenuController in order. handleCommand moves the shared state
 * value through pause and resume, handing delayed resumes to thread 3, and shutdown hands teardown
 * to thread 4. Key events from the canvas are routed to the current screen, with multi-tap text
 * entry on screens of type 3, and helpers cover RMS records and clip intersection.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class AppController implements Runnable
{
    /**
     * Thread 2 passes this MIDlet to Display.getDisplay, and thread 4 calls notifyDestroyed on it.
     */
    public static MIDlet         midlet;
    public static GameCanvas     gameCanvas;
    public static MenuController menuController;

    /**
     * Screen being updated and drawn; only thread 0 assigns it, by taking nextScreen between
     * frames.
     */
    private static Screen currentScreen    = null;
    /**
     * Screen requested by setScreen, picked up by thread 0 on its next pass.
     */
    private static Screen nextScreen       = null;
    /**
     * Status per thread index 0 to 4: 1 stopped, 2 running, 3 asked to stop. The loops in threads
     * 0 and 1 keep going only while their entry is 2.
     */
    private static int[]  threadStates      = new int[ 5 ];
    /**
     * Index of the job this instance runs in run.
     */
    private final int     threadId;
    /**
     * FIFO of pending commands, each an Object array of command, sequence id and argument; thread
     * 2 creates it, so enqueue can be used only after startup.
     */
    private static Vector eventQueue;
    /**
     * Last id handed out by enqueue; ids start at 1 and rise by one per event.
     */
    private static int    eventCounter    = 0;
    /**
     * Id of the last event thread 1 has finished, whether or not its handler threw.
     */
    private static int    lastProcessedId = 0;
    /**
     * Life-cycle state: 1 before startup, 2 running, 3 paused, 4 resume scheduled, 5 resuming, 6
     * pause requested while a resume is scheduled, 7 shutting down. Threads 0 and 1 only do work
     * in states 2 and 7.
     */
    private static int    state            = 1;

    /**
     * 1 normal, 2 game mode as set by setScreenMode; DebugLog switches 1 to 3 while its form is
     * shown. Commands 11 and 12 are honored only in mode 1.
     */
    public static int            screenMode       = 1;

    private final static Font    font              = Font.getFont( Font.FACE_MONOSPACE , Font.STYLE_PLAIN , Font.SIZE_MEDIUM );

    /**
     * Bit n is set while key code n is held; handleCommand clears every bit.
     */
    private static int    pressedKeys      = 0;
    /**
     * Time of the last multi-tap press, reset to 0 after a long-press release so the next press
     * starts a fresh cycle.
     */
    private static long   lastKeyTime      = 0L;
    private static int    lastKey          = 0;
    private static int    repeatCount      = 0;

    /**
     * Each instance starts its own thread at once, so constructing one is how a job in run is
     * launched.
     */
    private AppController( final int threadId )
    {
        this.threadId = threadId;
        new Thread( this ).start();
    }

    /**
     * Command 1 starts the application, 3 and 11 resume, 2 and 12 pause. A resume from state 3
     * moves to 4 and starts thread 3, which waits 700 ms before resuming. A pause arriving in that
     * window sets 6, so thread 3 leaves the state at 3, and a further resume in state 6 sets 4
     * again so the waiting thread goes ahead. Other commands and states are ignored.
     */
    public static void handleCommand( final int cmd )
    {
        // Any life-cycle command clears held keys, so no key stays marked as pressed across a
        // pause.
        pressedKeys = 0;
        if( ( cmd == 11 || cmd == 12 ) && screenMode != 1 )
        {
            return;
        }
        switch( cmd )
        {
            case 1:
                new AppController( 2 );
                break;
            case 3:
            case 11:
                if( state == 3 )
                {
                    state = 4;
                    new AppController( 3 );
                }
                else if( state == 6 )
                {
                    state = 4;
                }
                break;
            case 2:
            case 12:
                if( state == 2 )
                {
                    // The menu gets its pause call before the state changes, so threads 0 and 1
                    // keep running until it returns.
                    menuController.handleLifecycle( 2 );
                    state = 3;
                }
                else if( state == 4 )
                {
                    state = 6;
                }
                break;
        }
    }

    /**
     * Returns the new event's id; pass it to isProcessed to learn when thread 1 has handled it.
     * For example, the third call returns 3.
     */
    public static int enqueue( final int cmd , final Object arg )
    {
        eventCounter++;
        final Object[] event = new Object[ 3 ];
        event[ 0 ] = new Integer( cmd );
        event[ 1 ] = new Integer( eventCounter );
        event[ 2 ] = arg;
        eventQueue.addElement( event );
        return eventCounter;
    }

    public static boolean isProcessed( final int eventId )
    {
        // Thread 1 handles events in queue order and ids rise, so every id at or below the last
        // handled one is done: with lastProcessedId 5, ids 1 to 5 give true and 6 gives false.
        if( eventId <= lastProcessedId  )
        {
            return true;
        }
        return false;
    }

    /**
     * Only thread 0 performs the swap, so with forceSwitch the caller polls every 50 ms until the
     * swap is made; the call must therefore not come from thread 0 with forceSwitch set. Asking
     * for the screen already current does nothing.
     */
    public static void setScreen( final Screen screen , final boolean forceSwitch )
    {
        if( currentScreen != screen )
        {
            nextScreen = screen;
            while( forceSwitch )
            {
                if( currentScreen == screen )
                {
                    return;
                }
                try
                {
                    Thread.sleep( 50L );
                }
                catch( InterruptedException ex )
                {
                }
            }
        }
    }

    public static Screen getCurrentScreen()
    {
        return currentScreen;
    }

    public static void setScreenMode( final boolean gameMode )
    {
        // Either choice replaces mode 3 if DebugLog had set it.
        screenMode = gameMode ? 2 : 1;
    }

    public static void shutdown()
    {
        // State 7 keeps threads 0 and 1 working while thread 4 stops them and destroys the MIDlet.
        state = 7;
        new AppController( 4 );
    }

    // thread 0 updates and repaints the screen, 1 processes queued events,
    // 2 starts the application, 3 resumes it, 4 shuts it down
    public final void run()
    {
        try
        {
            synchronized( threadStates )
            {
                // A thread whose entry shutdown already set to 3 exits without starting and skips
                // the final reset, so its entry stays 3.
                if( threadStates[ threadId ] == 3 )
                {
                    return;
                }
                threadStates[ threadId ] = 2;
            }
            if( threadId == 2 )
            {
                eventQueue = new Vector( 5 );
                gameCanvas = new GameCanvas();
                // The canvas is made current before its size is read, so Screen.width and
                // Screen.height come from the displayed canvas.
                Display.getDisplay( midlet ).setCurrent( gameCanvas );
                Screen.width = gameCanvas.getWidth();
                Screen.height = gameCanvas.getHeight();
                ResourceLoader.init();
                // Every entry, this thread's own included, is reset to 1 before threads 0 and 1
                // start and mark themselves 2.
                for( int i = 0; i < 5; i++ )
                {
                    threadStates[ i ] = 1;
                }
                new AppController( 0 );
                new AppController( 1 );
                menuController = new MenuController();
                // State 2 lets threads 0 and 1 begin work before the menu receives its start call.
                state = 2;
                menuController.handleLifecycle( 1 );
            }
            else if( threadId == 3 )
            {
                // The 700 ms wait lets a pause that arrives right after a resume cancel it by
                // moving the state to 6.
                Thread.sleep( 700L );
                if( state == 4 )
                {
                    state = 5;
                    try
                    {
                        // Errors from the resume handler are swallowed so the state still returns
                        // to 2.
                        menuController.handleLifecycle( 3 );
                    }
                    catch( Throwable t )
                    {
                    }
                    state = 2;
                }
                else
                {
                    // Any state other than 4 at the end of the wait, such as 6 from a pause during
                    // it, becomes 3.
                    state = 3;
                }
            }
            else if( threadId == 4 )
            {
                try
                {
                    synchronized( threadStates )
                    {
                        // Asks every running thread, this one included, to stop; threads 0 and 1
                        // leave their loops on their next check.
                        for( int i = 0; i < 5; i++ )
                        {
                            if( threadStates[ i ] == 2 )
                            {
                                threadStates[ i ] = 3;
                            }
                        }
                    }
                    try
                    {
                        // The menu gets its shutdown call after the stop flags are set, and its
                        // errors do not block teardown.
                        menuController.handleLifecycle( 4 );
                    }
                    catch( Throwable t2 )
                    {
                    }
                    // This thread marked itself 3 in the loop above; setting it to 1 keeps its own
                    // entry from holding up the wait below.
                    threadStates[ 4 ] = 1;
                    boolean threadsRunning = true;
                    final long startTime = System.currentTimeMillis();
                    // Polls every 100 ms until all five entries read 1, giving up after 1.5 s so
                    // notifyDestroyed is reached even if a thread never stops.
                    while( threadsRunning && System.currentTimeMillis() - startTime < 1500L )
                    {
                        threadsRunning = false;
                        for( int j = 0; j < 5; j++ )
                        {
                            threadsRunning = ( threadsRunning || threadStates[ j ] != 1 );
                        }
                        try
                        {
                            Thread.sleep( 100L );
                        }
                        catch( InterruptedException ex )
                        {
                        }
                    }
                }
                catch( Throwable t3 )
                {
                }
                midlet.notifyDestroyed();
            }
            else if( threadId == 0 )
            {
                long lastTime = System.currentTimeMillis();
                while( threadStates[ threadId ] == 2 )
                {
                    if( state == 2 || state == 7 )
                    {
                        if( currentScreen != null )
                        {
                            long elapsed = System.currentTimeMillis() - lastTime;
                            // Frame time is capped, so after a 2 s stall update receives 500
                            // rather than 2000.
                            if( elapsed > 500L )
                            {
                                elapsed = 500L;
                            }
                            lastTime = System.currentTimeMillis();
                            currentScreen.update( (int) elapsed );
                            gameCanvas.repaint();
                            gameCanvas.serviceRepaints();
                        }
                        else
                        {
                            // With no screen the clock is kept current, so a new screen's first
                            // update gets only one pass's time.
                            lastTime = System.currentTimeMillis();
                        }
                    }
                    else
                    {
                        try
                        {
                            Thread.sleep( 100L );
                        }
                        catch( InterruptedException ex2 )
                        {
                        }
                    }
                    // The swap comes after serviceRepaints has returned and also runs while
                    // paused, so a forced setScreen can finish in any state this loop runs in; the
                    // old screen is deactivated before the new one is activated.
                    if( currentScreen != nextScreen )
                    {
                        if( currentScreen != null )
                        {
                            currentScreen.setActive( false );
                        }
                        currentScreen = nextScreen;
                        if( currentScreen != null )
                        {
                            currentScreen.setActive( true );
                        }
                    }
                    // The 1 ms sleep yields to other threads on each pass.
                    Thread.sleep( 1L );
                }
            }
            else if( threadId == 1 )
            {
                while( threadStates[ threadId ] == 2 )
                {
                    // Outside states 2 and 7 the queue is left alone and checked again every 100
                    // ms.
                    while( state != 2 && state != 7 )
                    {
                        try
                        {
                            Thread.sleep( 100L );
                        }
                        catch( InterruptedException ex3 )
                        {
                        }
                    }
                    if( !eventQueue.isEmpty() )
                    {
                        // One event is taken per pass, oldest first.
                        final Object[] event = (Object[]) eventQueue.firstElement();
                        eventQueue.removeElementAt( 0 );
                        try
                        {
                            // A throwing handler is ignored so the queue keeps moving, and the
                            // event still counts as processed.
                            menuController.handleCommand( ((Integer) event[ 0 ]).intValue() , event[ 2 ] );
                        }
                        catch( Throwable t4 )
                        {
                        }
                        lastProcessedId = ((Integer) event[ 1 ]).intValue();
                    }
                    Thread.sleep( 1L );
                }
            }
        }
        catch( Throwable t5 )
        {
            // If thread 0 or 1 hits an unexpected error while still marked running, a replacement
            // with the same index starts after 200 ms, finds the entry at 2 and carries on. Other
            // threads, and a thread asked to stop, fall through and are marked stopped.
            if( threadStates[ threadId ] == 2 && ( threadId == 0 || threadId == 1 ) )
            {
                try
                {
                    Thread.sleep( 200L );
                }
                catch( InterruptedException ex4 )
                {
                }
                new AppController( threadId );
                return;
            }
        }
        synchronized( threadStates )
        {
            // Marks this thread stopped, which the wait in thread 4 looks for.
            threadStates[ threadId ] = 1;
        }
    }

    /**
     * Draws the left label at x 2 and the right one at width minus 2, their bottoms 2 pixels above
     * the screen's bottom edge. After the first pass the loop switches position, anchor and label,
     * even when the left label was null or empty and so was not drawn.
     */
    private static final void drawSoftKeys( final Graphics graphics , final Screen screen )
    {
        graphics.setFont( font );
        // The screen's draw may have narrowed the clip, so it is reset to the full screen before
        // the labels are drawn.
        graphics.setClip( 0 , 0 , Screen.width , Screen.height );
        String label = screen.labels[ 0 ];
        final String rightLabel = screen.labels[ 1 ];
        final int textY = Screen.height - 2;
        int anchor = Graphics.BOTTOM | Graphics.LEFT;
        int x = 2;
        for( int i = 0; i < 2; i++ )
        {
            if( label != null && label.length() > 0 )
            {
                // black outline, then the white label on top
                graphics.setColor( 0 );
                graphics.drawString( label , x , textY - 1 , anchor );
                graphics.drawString( label , x + 1 , textY , anchor );
                graphics.drawString( label , x - 1 , textY , anchor );
                graphics.drawString( label , x , textY + 1 , anchor );
                graphics.setColor( 0xFFFFFF );
                graphics.drawString( label , x , textY , anchor );
            }
            x = Screen.width - 2;
            anchor = Graphics.BOTTOM | Graphics.RIGHT;
            label = rightLabel;
        }
    }

    public static void drawScreen( final Graphics g )
    {
        try
        {
            // currentScreen is read once into a local, so a swap by thread 0 during this call
            // cannot mix two screens. The soft keys are drawn last, on top, and any error is
            // swallowed so painting never throws.
            final Screen screen = currentScreen;
            if( screen != null )
            {
                g.setClip( 0 , 0 , Screen.width , Screen.height );
                screen.draw( g );
                drawSoftKeys( g , screen );
            }
        }
        catch( Throwable t )
        {
        }
    }

    public static void handleKeyEvent( int keyCode , final int eventType )
    {
        try
        {
            final Screen screen = currentScreen;
            if( screen == null )
            {
                return;
            }
            // Type 1 is a press and type 2 a release; code -1 has no bit in pressedKeys. On
            // screens of type 2, codes 15, 12, 14, 18 and 16 become 7, 1, 3, 2 and 4 before the
            // screen sees them, on press and on release alike.
            if( eventType == 1 )
            {
                if( keyCode != -1 )
                {
                    pressedKeys = ( pressedKeys | 1 << keyCode );
                }
                // On text screens, presses of keys 10 to 21 go only to multi-tap entry and never
                // reach handleKey.
                if( screen.screenType == 3 && ( ( keyCode >= 10 && keyCode <= 21 ) || keyCode == 21 ) )
                {
                    dispatchKey( keyCode , screen );
                    return;
                }
                if( screen.screenType == 2 )
                {
                    if( keyCode == 15 )
                    {
                        keyCode = 7;
                    }
                    else if( keyCode == 12 )
                    {
                        keyCode = 1;
                    }
                    else if( keyCode == 14 )
                    {
                        keyCode = 3;
                    }
                    else if( keyCode == 18 )
                    {
                        keyCode = 2;
                    }
                    else if( keyCode == 16 )
                    {
                        keyCode = 4;
                    }
                }
                screen.handleKey( keyCode );
            }
            else if( eventType == 2 )
            {
                if( keyCode != -1 )
                {
                    pressedKeys = ( pressedKeys & ~( 1 << keyCode ) );
                }
                // A release more than 1200 ms after the press counts as a long press and sends
                // event 102 with the last character of that key's sequence; for key 12 that is the
                // last entry of keySequences[2]. Zeroing lastKeyTime makes the next press start a
                // new cycle. Quicker releases of keys 10 to 19 on this screen type are not passed
                // on.
                if( screen.screenType == 3 && keyCode >= 10 && keyCode <= 19 )
                {
                    final long now = System.currentTimeMillis();
                    if( now - lastKeyTime > 1200L )
                    {
                        screen.handleEvent( 102 , keyCode , GameCanvas.keySequences[ keyCode - 10 ][ GameCanvas.keySequences[ keyCode - 10 ].length - 1 ] );
                        repeatCount = 0;
                        lastKeyTime = 0L;
                    }
                }
                else
                {
                    if( screen.screenType == 2 )
                    {
                        if( keyCode == 15 )
                        {
                            keyCode = 7;
                        }
                        else if( keyCode == 12 )
                        {
                            keyCode = 1;
                        }
                        else if( keyCode == 14 )
                        {
                            keyCode = 3;
                        }
                        else if( keyCode == 18 )
                        {
                            keyCode = 2;
                        }
                        else if( keyCode == 16 )
                        {
                            keyCode = 4;
                        }
                    }
                    screen.releaseKey( keyCode );
                }
            }
        }
        catch( Throwable t )
        {
        }
    }

    // multi-tap text input: repeated presses of the same key within 700 ms cycle through its characters
    private static final void dispatchKey( int keyCode , final Screen screen )
    {
        // A press of the same key within 700 ms of the previous one advances repeatCount; anything
        // else restarts it at 0. Keys 10 to 20 map to sequence index 0 to 10. The first press
        // sends event 100 and repeats send 101, with the character at repeatCount modulo the
        // sequence length, so a sequence of length 3 pressed four times gives indexes 0, 1, 2, 0.
        final long now = System.currentTimeMillis();
        if( now - lastKeyTime < 700L && keyCode == lastKey )
        {
            repeatCount++;
        }
        else
        {
            repeatCount = 0;
        }
        // Key 21 sends event 103 with a zero character and leaves lastKey and lastKeyTime as they
        // were.
        if( keyCode == 21 )
        {
            screen.handleEvent( 103 , keyCode , '\0' );
            return;
        }
        keyCode -= 10;
        lastKeyTime = now;
        lastKey = keyCode + 10;
        // An index past the end of keySequences, or an empty sequence, sends nothing, though
        // lastKey and lastKeyTime have already been updated.
        if( keyCode < GameCanvas.keySequences.length && GameCanvas.keySequences[ keyCode ].length > 0 )
        {
            screen.handleEvent( ( repeatCount > 0 ) ? 101 : 100 , keyCode + 10 , GameCanvas.keySequences[ keyCode ][ repeatCount % GameCanvas.keySequences[ keyCode ].length ] );
        }
    }

    /**
     * Returns record 1 of an existing store and never creates one. A store with no records raises
     * NullPointerException, and errors from opening, such as a missing store, reach the caller.
     * The store is closed in every case.
     */
    public static byte[] readRecord( final String name ) throws Exception
    {
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore( name , false );
            if( store != null && store.getNumRecords() >= 1 )
            {
                return store.getRecord( 1 );
            }
            throw new NullPointerException();
        }
        catch( Exception e )
        {
            throw e;
        }
        finally
        {
            try
            {
                if( store != null )
                {
                    store.closeRecordStore();
                }
            }
            catch( Exception ex )
            {
            }
        }
    }

    /**
     * Keeps the data as record 1, creating the store if needed. When the store has no records it
     * first adds an empty one, which in a fresh store gets id 1, so setRecord has a record to
     * overwrite. The store is closed even on failure.
     */
    public static void writeRecord( final byte[] data , final String name ) throws Exception
    {
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore( name , true );
            if( store.getNumRecords() < 1 )
            {
                store.addRecord( null , 0 , 0 );
            }
            store.setRecord( 1 , data , 0 , data.length );
        }
        catch( Exception e )
        {
            throw e;
        }
        finally
        {
            try
            {
                if( store != null )
                {
                    store.closeRecordStore();
                }
            }
            catch( Exception ex )
            {
            }
        }
    }

    /**
     * Saves the current clip as x, y, width, height into outClip, which needs length 4 or more, so
     * the caller can restore it, then narrows the clip to its overlap with the rectangle. With
     * clip 0,0,100,100 and rectangle -10,20,50,200, x moves to 0 and width drops to 40, and the
     * bottom at 220 is cut back to 100, giving height 80, so the clip becomes 0,20,40,80. An empty
     * overlap returns false and leaves the clip unchanged.
     */
    public static boolean intersectClip( final Graphics g , final int x , final int y , final int width , final int height , final int[] outClip )
    {
        final int currentX = g.getClipX();
        final int currentY = g.getClipY();
        final int currentWidth = g.getClipWidth();
        final int currentHeight = g.getClipHeight();
        outClip[ 0 ] = currentX;
        outClip[ 1 ] = currentY;
        outClip[ 2 ] = currentWidth;
        outClip[ 3 ] = currentHeight;
        int newX = x;
        int newWidth = width;
        int newY = y;
        int newHeight = height;
        if( newX < currentX )
        {
            newWidth -= currentX - newX;
            newX = currentX;
        }
        if( newY < currentY )
        {
            newHeight -= currentY - newY;
            newY = currentY;
        }
        if( newX + newWidth > currentX + currentWidth )
        {
            newWidth = currentX + currentWidth - newX;
        }
        if( newY + newHeight > currentY + currentHeight )
        {
            newHeight = currentY + currentHeight - newY;
        }
        if( newWidth <= 0 || newHeight <= 0 )
        {
            return false;
        }
        g.setClip( newX , newY , newWidth , newHeight );
        return true;
    }
}

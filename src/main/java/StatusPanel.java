/*
 * Draws a full-screen 240 by 320 status display with an optional icon and text block stacked and
 * centred vertically, and an optional progress bar below them. The factories choose the icon,
 * background colour and whether the bar is shown. update advances a progress counter shared by all
 * panels and posts an event once it passes the limit set by startProgress. draw repaints the
 * static parts only while the panel is dirty, but redraws the bar on every call.
 */
import javax.microedition.lcdui.Graphics;

public final class StatusPanel extends Screen
{
    /**
     * Static, so startProgress or update on any panel moves the bar drawn by every panel.
     */
    private static int progress;
    /**
     * draw clears this, so later draws repaint only the progress bar.
     */
    private boolean dirty = true;
    private boolean showProgress;
    public int eventType = -1;
    private int progressMax = -1;
    private int iconId      = -1;
    private ItemStyle textBlock;
    private int color = 0x000000;

    private StatusPanel()
    {
    }

    /**
     * No progress bar, only the icon over a solid background.
     */
    public static StatusPanel createColored( final int iconId , final int color )
    {
        final StatusPanel panel = new StatusPanel();
        panel.iconId = iconId;
        panel.color = color;
        return panel;
    }

    /**
     * Keeps the default black background.
     */
    public static StatusPanel createBlank( final int iconId )
    {
        final StatusPanel panel = new StatusPanel();
        panel.iconId = iconId;
        panel.showProgress = true;
        return panel;
    }

    public static StatusPanel createWithProgress( final int iconId , final int color )
    {
        final StatusPanel panel = new StatusPanel();
        panel.iconId = iconId;
        panel.showProgress = true;
        panel.color = color;
        return panel;
    }

    public final void startProgress( final int max )
    {
        progress = 0;
        progressMax = max;
    }

    public final void setActive( final boolean flag )
    {
        // The flag is not read; any call forces a full repaint on the next draw.
        dirty = true;
    }

    public final void update( final int delta )
    {
        progress += delta;
        // While progress stays above the limit and eventType is set, each call enqueues the event
        // again.
        if( eventType != -1 && progressMax != -1 && progress > progressMax )
        {
            AppController.enqueue( eventType , this );
        }
        try
        {
            // Each update blocks the calling thread for 100 ms.
            Thread.sleep( 100L );
        }
        catch( InterruptedException ex )
        {
        }
    }

    public final void draw( final Graphics graphics )
    {
        graphics.setClip( 0 , 0 , 240 , 320 );
        int contentHeight = 0;
        if( iconId != -1 )
        {
            contentHeight += 3 + ResourceLoader.getSpriteByte( iconId , 1 );
        }
        if( textBlock != null )
        {
            contentHeight += 3 + textBlock.height;
        }
        // Shift binds looser than minus, so this is (320 - contentHeight) / 2. For example, 60
        // pixels of content starts at y 130.
        int startY = 320 - contentHeight >> 1;
        if( dirty )
        {
            graphics.setColor( color );
            graphics.fillRect( 0 , 0 , 240 , 320 );
        }
        if( iconId != -1 )
        {
            if( dirty )
            {
                // Centred using sprite byte 0 as the width, then offset by bytes 2 and 3.
                ResourceLoader.drawSprite( ( 240 - ResourceLoader.getSpriteByte( iconId , 0 ) >> 1 ) + ResourceLoader.getSpriteByte( iconId , 2 ) , startY + ResourceLoader.getSpriteByte( iconId , 3 ) , iconId , graphics );
            }
            startY += 3 + ResourceLoader.getSpriteByte( iconId , 1 );
        }
        if( textBlock != null )
        {
            if( dirty )
            {
                textBlock.drawBlock( graphics , 0 , startY , 0xFFFFFF , 0 );
            }
            startY += 3 + textBlock.height;
        }
        if( showProgress )
        {
            int barY = startY;
            // A bar that would reach row 320 is pinned at y 308 so it stays on screen.
            if( barY + 11 >= 320 )
            {
                barY = 308;
            }
            graphics.setColor( 0xA0A0A0 );
            graphics.drawRect( 80 , barY , 80 , 11 );
            graphics.setColor( 0x202020 );
            // Darkens the four corner pixels of the outline.
            graphics.fillRect( 80 , barY , 1 , 1 );
            graphics.fillRect( 160 , barY , 1 , 1 );
            graphics.fillRect( 80 , barY + 11 , 1 , 1 );
            graphics.fillRect( 160 , barY + 11 , 1 , 1 );
            graphics.setColor( color );
            graphics.fillRect( 82 , barY + 2 , 78 , 8 );
            // the bar fills up and restarts every 4000 units of progress
            final int fillWidth = 80 * ( progress % 4001 ) / 4000 - 2;
            // At progress 2000 the width is 80*2000/4000-2 = 38. At 0 or 4001 it is -2, so nothing
            // is drawn.
            if( fillWidth > 0 )
            {
                graphics.setColor( 0xb0b0b0 );
                graphics.fillRect( 82 , barY + 2 , fillWidth , 8 );
            }
        }
        dirty = false;
    }
}

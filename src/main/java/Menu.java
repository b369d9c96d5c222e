/*
 * Builds menu screens from numeric ids. getLabel fills a new Menu with header lines and TextItems,
 * each holding a text id, an action id and a target screen id, sets the soft keys and hands it to
 * MenuController.layoutMenu. Style and layout settings live in sparse id/value int arrays handled
 * by setValue and getValue. handleKey moves the selection over enabled items and fires either the
 * selected item's action or a soft key, which can run the item, enqueue an AppController command
 * or open another screen by id. draw paints the background, lets the controller paint, centres the
 * header and draws the items in a clipped, scrolling window.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// the list and text screens, built by id
public final class Menu extends Screen
{
    public static MenuController controller;

    /**
     * The type getLabel chose; the same value is passed to layoutMenu.
     */
    public int       menuType;
    /**
     * Pixels the list is scrolled up; select keeps the selected item inside the window.
     */
    public int       scrollOffset;
    /**
     * Out of range makes getSelected return null.
     */
    public int       selectedIndex;
    // the widest item text
    public int       width;
    // the alignment new item texts take
    public int       align        = -1;
    /**
     * Id/value pairs, one value per id, filled in the constructor.
     */
    public int[]     styleValues;
    /**
     * Id 7 is the header's top, 11 the gap between the header and the list, and 13 the list
     * window's height, as draw uses them.
     */
    private int[]    layoutValues;
    private final Vector items    = new Vector();
    private final Vector lines    = new Vector();
    /**
     * For each soft key: -2 runs the selected item, 0 or more enqueues that command, and otherwise
     * a target of 0 or more opens that screen; -3 with target -1 does nothing.
     */
    private final int[]  softActions = { -3 , -3 };
    private final int[]  softTargets = { -1 , -1 };
    /**
     * When false, moving past either end of the list stops instead of wrapping.
     */
    private boolean  cyclic       = true;

    public Menu()
    {
        final int[] ids = { 0 , 1 , 6 , 10 , 11 , 12 , 13 , 15 , 16 , 17 };
        final int[] values = { Font.FACE_PROPORTIONAL , Font.STYLE_BOLD , 512 , 200 , 0 , 0xFFFFFF , 0x000000 , 0xFFD040 , 0x707070 , 0x909090 };
        for( int i = 0; i < ids.length; i++ )
        {
            styleValues = setValue( ids[ i ] , values[ i ] , styleValues , 1 );
        }
        // the layout of a menu that layoutMenu does not lay out
        setLayoutValue( (byte) 11 , 7 );
        // The list window is the panel height less 40 pixels.
        setLayoutValue( (byte) 13 , Game.getPanelHeight() - 40 );
    }

    // builds the screen with this id, then lets the controller lay it out
    public static Menu getLabel( final int id )
    {
        final Menu menu = new Menu();
        // Any id without its own case stays type 1.
        int type = 1;
        // By default soft key 1 opens screen 35.
        menu.setSoftKey( 1 , "" , -3 , 35 , true );
        switch( id )
        {
            case 35:
                type = 0;
                menu.item( 1 , 28 , -1 );
                menu.item( 2 , 21 , -1 );
                menu.item( 3 , 20 , -1 );
                menu.item( 4 , 19 , -1 );
                // Items with action -1 and a target open that screen when chosen.
                menu.item( 5 , -1 , 39 );
                menu.item( 6 , -1 , 46 );
                menu.item( 7 , -1 , 38 );
                menu.item( 8 , 14 , -1 );
                menu.item( 9 , 29 , -1 );
                menu.item( 10 , -1 , 42 );
                // On screen 35, soft key 1 opens screen 42 instead.
                menu.setSoftKey( 1 , "" , -3 , 42 , true );
                break;
            case 37:
                menu.header( 27 );
                menu.item( 37 , -1 , -1 );
                break;
            case 38:
                type = 13;
                menu.header( 7 );
                break;
            case 39:
                type = 4;
                menu.header( 5 );
                menu.item( 11 , 26 , -1 );
                menu.item( 12 , 23 , -1 );
                menu.item( 33 , 18 , -1 );
                menu.item( 30 , 0 , -1 );
                menu.item( 14 , 11 , -1 );
                break;
            case 40:
                menu.header( 11 );
                menu.item( 28 , -1 , -1 );
                break;
            case 41:
                type = 2;
                menu.header( 19 );
                menu.item( 22 , 15 , -1 );
                menu.item( 23 , 19 , -1 );
                menu.item( 24 , 20 , -1 );
                menu.item( 25 , 16 , -1 );
                menu.item( 26 , 8 , -1 );
                // On the pause screen, soft key 1 enqueues command 16, the same command a finished
                // race sends.
                menu.setSoftKey( 1 , "" , 16 , -1 , true );
                break;
            case 42:
                type = 7;
                menu.header( 10 );
                menu.item( 18 , -1 , -1 );
                menu.setSoftKey( 0 , ResourceLoader.getString( 16 ) , 7 , -1 , true );
                menu.setSoftKey( 1 , ResourceLoader.getString( 17 ) , -3 , 35 , true );
                break;
            case 43:
                type = 5;
                menu.item( 15 , -1 , -1 );
                menu.setSoftKey( 0 , ResourceLoader.getString( 16 ) , 4 , -1 , true );
                menu.setSoftKey( 1 , ResourceLoader.getString( 17 ) , 5 , -1 , true );
                break;
            case 44:
                type = 6;
                menu.header( 8 );
                menu.item( 29 , -1 , -1 );
                break;
            case 45:
                type = 10;
                menu.header( 9 );
                menu.item( 0 , -1 , -1 );
                menu.item( 34 , -1 , -1 );
                break;
            case 46:
                type = 11;
                menu.header( 6 );
                menu.item( 35 , -1 , -1 );
                menu.item( 36 , -1 , -1 );
                break;
            case 47:
                type = 12;
                // One item per level name, each with action 9.
                for( int i = 0; i < MenuController.levelNameIds.length; i++ )
                {
                    menu.item( MenuController.levelNameIds[ i ] , 9 , -1 );
                }
                break;
        }
        if( type == 0 || type == 2 || type == 4 || type == 12 )
        {
            // These types get soft key 0 set to run the selected item.
            menu.setSoftKey( 0 , "" , -2 , -1 , true );
        }
        menu.menuType = type;
        MenuController.layoutMenu( menu , type );
        // If item 0 is disabled, the selection steps forward to the first enabled item.
        if( menu.getSelected() != null && !menu.getSelected().enabled )
        {
            menu.move( 1 );
        }
        return menu;
    }

    public static Screen findScreen( final int id )
    {
        // Each call builds a fresh Menu.
        return getLabel( id );
    }

    private void header( final int textId )
    {
        addLine( ResourceLoader.getString( textId ) , -1 );
    }

    private void item( final int textId , final int action , final int target )
    {
        // The new item takes the current align field as its alignment.
        final TextItem item = new TextItem( ResourceLoader.getString( textId ) , align , this );
        item.actionId = action;
        item.targetId = target;
        append( item );
    }

    // the sparse id/value arrays: each id is followed by count values
    public static int[] setValue( final int id , final int value , int[] values , final int count )
    {
        // A null array starts empty. A found id is updated in place and the same array returned;
        // otherwise the result is a new, longer array, so callers must keep the return value.
        // [0,5] with id 1 and value 7 gives [0,5,1,7].
        if( values == null )
        {
            values = new int[ 0 ];
        }
        for( int i = 0; i < values.length; i += count + 1 )
        {
            if( values[ i ] == id )
            {
                values[ i + 1 ] = value;
                return values;
            }
        }
        final int[] grown = new int[ values.length + count + 1 ];
        System.arraycopy( values , 0 , grown , 0 , values.length );
        grown[ values.length ] = id;
        grown[ values.length + 1 ] = value;
        return grown;
    }

    public static int getValue( final int id , final int[] values , final int count )
    {
        // Returns 0 for a missing id or a null array, so a stored 0 looks the same as a missing
        // id.
        for( int i = 0; values != null && i < values.length; i += count + 1 )
        {
            if( values[ i ] == id )
            {
                return values[ i + 1 ];
            }
        }
        return 0;
    }

    public static boolean hasValue( final int id , final int[] values )
    {
        // Steps over pairs, one value per id.
        for( int i = 0; values != null && i < values.length; i += 2 )
        {
            if( values[ i ] == id )
            {
                return true;
            }
        }
        return false;
    }

    public final void setLayoutValue( final byte id , final int value )
    {
        layoutValues = setValue( id , value , layoutValues , 1 );
    }

    public final int getLayoutValue( final byte id )
    {
        return getValue( id , layoutValues , 1 );
    }

    // a header line
    public final void addLine( final String text , final int align )
    {
        lines.addElement( new ItemStyle( text , 230 , Font.FACE_PROPORTIONAL | Font.STYLE_BOLD | Font.SIZE_LARGE , align ) );
    }

    // the header's height
    public final int getHeaderHeight()
    {
        // An empty header is still 8 pixels high.
        int h = 8;
        for( int i = 0; i < lines.size(); i++ )
        {
            h += ( (ItemStyle) lines.elementAt( i ) ).height;
        }
        return h;
    }

    public final void append( final TextItem item )
    {
        items.addElement( item );
    }

    public final void insert( final TextItem item , final int index )
    {
        items.insertElementAt( item , index );
    }

    public final TextItem getItem( final int index )
    {
        return (TextItem) items.elementAt( index );
    }

    public final int size()
    {
        return items.size();
    }

    // removes item i
    public final void removeItem( final int index )
    {
        items.removeElementAt( index );
        if( selectedIndex >= items.size() )
        {
            selectedIndex = items.size() - 1;
        }
    }

    /**
     * An item's top is the sum of the earlier item heights plus a 4-pixel gap each. Scrolling
     * moves the window only as far as needed: with 20-pixel items, item 5 starts at 120, and a
     * 100-pixel window at offset 0 scrolls to 44, so its bottom meets the window's bottom.
     */
    public final void select( final int index )
    {
        selectedIndex = index;
        int top = 0;
        for( int i = 0; i < index; i++ )
        {
            top += getItem( i ).getHeight() + 4;
        }
        final int visible = getVisibleHeight();
        if( top < scrollOffset )
        {
            scrollOffset = top;
        }
        else if( top + getItem( index ).getHeight() + 4 > scrollOffset + visible )
        {
            scrollOffset = top + getItem( index ).getHeight() + 4 - visible;
        }
    }

    public final TextItem getSelected()
    {
        if( selectedIndex < 0 || selectedIndex >= items.size() )
        {
            return null;
        }
        return getItem( selectedIndex );
    }

    public final void setSoftKey( final int index , final String label , final int action , final int target , final boolean shown )
    {
        labels[ index ] = label;
        softActions[ index ] = action;
        softTargets[ index ] = target;
    }

    public final void setCyclic( final boolean cyclic )
    {
        this.cyclic = cyclic;
    }

    /**
     * Also recomputes width as the widest item, so getWidth is current only after this runs;
     * getVisibleHeight calls it.
     */
    public final int getContentHeight()
    {
        int h = 0;
        width = 0;
        for( int i = 0; i < items.size(); i++ )
        {
            h += getItem( i ).getHeight() + 4;
            if( getItem( i ).layout.totalWidth > width )
            {
                width = getItem( i ).layout.totalWidth;
            }
        }
        return h;
    }

    // the height the list shows at once
    public final int getVisibleHeight()
    {
        return Math.min( getContentHeight() , getLayoutValue( (byte) 13 ) );
    }

    public final int getWidth()
    {
        return width;
    }

    // moves the selection over the enabled items
    private void move( final int step )
    {
        int index = selectedIndex;
        for( int tries = 0; tries < items.size(); tries++ )
        {
            index += step;
            if( index < 0 || index >= items.size() )
            {
                if( !cyclic )
                {
                    return;
                }
                index = index < 0 ? items.size() - 1 : 0;
            }
            if( getItem( index ).enabled )
            {
                select( index );
                return;
            }
        }
    }

    private void activate()
    {
        final TextItem item = getSelected();
        // Only an enabled item with an action runs.
        if( item != null && item.enabled && item.hasAction() )
        {
            item.performAction();
        }
    }

    private void softKey( final int index )
    {
        // Checked in order: run the item, then a command, then a target screen.
        if( softActions[ index ] == -2 )
        {
            activate();
        }
        else if( softActions[ index ] >= 0 )
        {
            AppController.enqueue( softActions[ index ] , this );
        }
        else if( softTargets[ index ] >= 0 )
        {
            AppController.setScreen( findScreen( softTargets[ index ] ) , false );
        }
    }

    /**
     * Key 1 moves up and 2 moves down. Key 7 runs the selected item, or falls back to soft key 0
     * when that item has no action. Keys 5 and 6 are the two soft keys.
     */
    public final void handleKey( final int key )
    {
        switch( key )
        {
            case 1:
                move( -1 );
                break;
            case 2:
                move( 1 );
                break;
            case 7:
                if( getSelected() != null && getSelected().hasAction() )
                {
                    activate();
                }
                else
                {
                    softKey( 0 );
                }
                break;
            case 5:
                softKey( 0 );
                break;
            case 6:
                softKey( 1 );
                break;
        }
    }

    public final void draw( final Graphics graphics )
    {
        graphics.setClip( 0 , 0 , Screen.width , height );
        graphics.setColor( 0x0A1020 );
        graphics.fillRect( 0 , 0 , Screen.width , height );
        final int view = getLayoutValue( (byte) 13 );
        MenuController.paintMenu( graphics , this , view );
        // Header lines start 4 pixels below layout value 7 and are centred one under another.
        int y = getLayoutValue( (byte) 7 ) + 4;
        for( int i = 0; i < lines.size(); i++ )
        {
            final ItemStyle line = (ItemStyle) lines.elementAt( i );
            line.drawBlock( graphics , ( Screen.width - line.totalWidth ) / 2 , y , 0xFFFFFF , 0 );
            y += line.height;
        }
        final int visible = getVisibleHeight();
        // The list starts below the header and the gap, moved down by half the unused window: a
        // 200-pixel window showing 120 pixels starts 40 lower.
        final int top = getHeaderHeight() + getLayoutValue( (byte) 11 ) + ( Math.max( view - visible , 0 ) >> 1 );
        // The clip adds a 5-pixel margin above and below the window, so highlights at its edges
        // are not cut off.
        graphics.setClip( 0 , top - 5 , Screen.width , visible + 10 );
        y = top - scrollOffset;
        // The selected item is highlighted only if it has an action.
        final boolean highlight = getSelected() != null && getSelected().hasAction();
        for( int i = 0; i < items.size(); i++ )
        {
            final TextItem item = getItem( i );
            // Each item is centred using its style value 10.
            item.paint( graphics , ( Screen.width - item.getStyleValue( 10 ) ) / 2 , y , highlight && i == selectedIndex );
            y += item.getHeight() + 4;
        }
        // The full-screen clip is restored for later drawing.
        graphics.setClip( 0 , 0 , Screen.width , height );
    }
}

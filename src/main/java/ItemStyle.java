/*
 * Splits a string at newlines, wraps each paragraph at spaces to a pixel width in one MIDP font,
 * and records the widest line and the total height so that callers can centre the block.
 * drawSegment paints a range of the lines, each one centred within the widest line when align is
 * -1, with an optional one-pixel shadow.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// a block of text word-wrapped to a width in one font
public final class ItemStyle
{
    // the wrap width, the widest line's width, the block's height
    public int width;
    public int totalWidth;
    public int height;
    public Font font;
    private String[] lines;
    private final boolean centred;

    public ItemStyle( final String text , final int width , final int style , final int align )
    {
        this.width = width;
        this.centred = align == -1;
        // The style value packs face (0x60), style (0x07) and size (0x18) bits for Font.getFont.
        this.font = Font.getFont( style & 0x60 , style & 0x07 , style & 0x18 );
        final Vector wrapped = new Vector();
        int start = 0;
        // The <= keeps a trailing newline as a final empty line: "a\n" gives "a" and "", and empty
        // text gives one empty line.
        while( start <= text.length() )
        {
            int end = text.indexOf( '\n' , start );
            if( end == -1 )
            {
                end = text.length();
            }
            wrap( text.substring( start , end ) , wrapped );
            start = end + 1;
        }
        this.lines = new String[ wrapped.size() ];
        wrapped.copyInto( this.lines );
        for( int i = 0; i < this.lines.length; i++ )
        {
            if( this.font.stringWidth( this.lines[ i ] ) > this.totalWidth )
            {
                this.totalWidth = this.font.stringWidth( this.lines[ i ] );
            }
        }
        // Empty lines count toward the height.
        this.height = this.lines.length * this.font.getHeight();
    }

    // breaks a paragraph at spaces so that each line fits the width
    private void wrap( final String paragraph , final Vector out )
    {
        String line = "";
        int start = 0;
        while( start < paragraph.length() )
        {
            // Two spaces in a row produce an empty word, which joins as an extra space.
            int end = paragraph.indexOf( ' ' , start );
            if( end == -1 )
            {
                end = paragraph.length();
            }
            final String word = paragraph.substring( start , end );
            final String joined = line.length() == 0 ? word : line + " " + word;
            // A line breaks only when it already holds a word, so a single word wider than the
            // width still gets a line of its own.
            if( line.length() > 0 && this.font.stringWidth( joined ) > this.width )
            {
                out.addElement( line );
                line = word;
            }
            else
            {
                line = joined;
            }
            start = end + 1;
        }
        // The last line is always added, so an empty paragraph yields one empty line.
        out.addElement( line );
    }

    public final void drawBlock( final Graphics g , final int x , final int y , final int color , final int shadow )
    {
        drawSegment( g , x , y , color , shadow , 0 , this.lines.length , true );
    }

    // draws lines from..to-1; a shadow colour of -1 draws no shadow
    public final void drawSegment( final Graphics g , final int x , int y , final int color , final int shadow , final int from , final int to , final boolean first )
    {
        g.setFont( this.font );
        for( int i = from; i < to && i < this.lines.length; i++ )
        {
            final int lineX = this.centred ? x + ( this.totalWidth - this.font.stringWidth( this.lines[ i ] ) ) / 2 : x;
            final int lineY = y + i * this.font.getHeight();
            if( shadow != -1 )
            {
                g.setColor( shadow );
                g.drawString( this.lines[ i ] , lineX + 1 , lineY + 1 , Graphics.TOP | Graphics.LEFT );
            }
            g.setColor( color );
            g.drawString( this.lines[ i ] , lineX , lineY , Graphics.TOP | Graphics.LEFT );
        }
    }
}

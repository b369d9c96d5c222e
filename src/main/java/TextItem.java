/*
 * A menu entry that lays out text in an ItemStyle and paints it. Its style values fall back to the
 * owning Menu's values when they are not set on the item. setText works out the available width,
 * ORs style ids 0-9 into one value and rebuilds the layout. getWidth, getHeight and paint then
 * read that layout, padded by style 11 on each side. paint draws either one coloured block or a
 * series of frame segments, optionally switching font for each one, and performAction either
 * enqueues an action or switches screen.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextItem
{
  public Menu owner = null;
  public boolean enabled = true;
  
  public int actionId = -1;
  public int targetId = -1;
  
  public ItemStyle layout;
  public int[] styleValues;
  
  private boolean hasFonts = false;
  private int[] fontFaces = null;
  private int[] fontSizes = null;
  private int[] fontStyles = null;
  
  private int[] frames = null;
  private int[] frameDelays = null;
  
  public TextItem() {}
  
  public TextItem(String text, int align, Menu owner)
  {
    this.owner = owner;
    this.setText(text, align);
  }
  
  /**
   * Frames and delays are copied only when frames is non-null, and the three font arrays only when
   * hasFonts is true and fontFaces is non-null. paint indexes every one of these arrays up to
   * frames.length, so each must be at least that long.
   */
  public TextItem(String text, int align, Menu owner, int[] frames, int[] frameDelays, boolean hasFonts, int[] fontFaces, int[] fontSizes, int[] fontStyles, int value)
  {
    this.owner = owner;
    // Style ids 0, 7 and 1 all receive the same value, and they are set before setText so the new
    // layout picks them up.
    this.setStyle(0, value);
    this.setStyle(7, value);
    this.setStyle(1, value);
    
    if (frames != null)
    {
      this.frames = new int[frames.length];
      this.frameDelays = new int[frameDelays.length];
      System.arraycopy(frames, 0, this.frames, 0, frames.length);
      System.arraycopy(frameDelays, 0, this.frameDelays, 0, frameDelays.length);
    }
    
    this.hasFonts = hasFonts;
    if (this.hasFonts && fontFaces != null)
    {
      this.fontFaces = new int[fontFaces.length];
      System.arraycopy(fontFaces, 0, this.fontFaces, 0, fontFaces.length);
      
      this.fontSizes = new int[fontSizes.length];
      System.arraycopy(fontSizes, 0, this.fontSizes, 0, fontSizes.length);
      
      this.fontStyles = new int[fontStyles.length];
      System.arraycopy(fontStyles, 0, this.fontStyles, 0, fontStyles.length);
    }
    
    this.setText(text, align);
  }
  
  public final int getWidth()
  {
    int width = this.getStyleValue(10);
    
    // When style 6 is 512, the width is the laid-out text width plus padding on both sides.
    // Otherwise, when style 9 is 8192, the owner's width is used. In all other cases style 10 is
    // the width.
    if (this.getStyleValue(6) == 512)
    {
      ItemStyle l = this.layout;
      if (l != null)
        width = l.width + this.getStyleValue(11) * 2;
    }
    else if (this.owner != null && this.getStyleValue(9) == 8192)
    {
      width = this.owner.getWidth();
    }
    
    return width;
  }
  
  public final int getHeight()
  {
    ItemStyle l = this.layout;
    return (l != null ? l.height : 0) + this.getStyleValue(11) * 2;
  }
  
  public final void paint(Graphics g, int x, int y, boolean selected)
  {
    int pad = this.getStyleValue(11);
    
    ItemStyle l = this.layout;
    if (l == null)
      return;
    
    if (this.getStyleValue(6) == 512)
      x -= l.totalWidth - l.width >> 1;
    
    if (this.frames == null)
    {
      // Colour style ids: 12 when enabled, 15 when enabled and selected, 16 when disabled, 17 when
      // disabled and selected. Style 13 is passed along with the colour.
      int tcid = this.enabled ? (selected ? 15 : 12) : (selected ? 17 : 16);
      l.drawBlock(g, x + pad, y + pad, this.getStyleValue(tcid), this.getStyleValue(13));
      return;
    }
    
    if (this.hasFonts)
      l.font = Font.getFont(this.fontFaces[0], this.fontSizes[0], this.fontStyles[0]);
    
    // Only the first segment is drawn with the last flag true. Segment i covers indices i to i+1.
    l.drawSegment(g, x + pad, y + pad, this.frames[0], this.frameDelays[0], 0, 1, true);
    
    for (int i = 1; i < this.frames.length; i++)
    {
      if (this.hasFonts)
        l.font = Font.getFont(this.fontFaces[i], this.fontSizes[i], this.fontStyles[i]);
      
      l.drawSegment(g, x + pad, y + pad, this.frames[i], this.frameDelays[i], i, i + 1, false);
    }
  }
  
  public final boolean hasAction()
  {
    if (this.actionId == -1 && this.targetId == -1)
      return false;
    
    return true;
  }
  
  public static boolean isSelectable()
  {
    return false;
  }
  
  /**
   * actionId takes precedence over targetId. The enqueue result is returned only in that case, and
   * a screen switch or no action returns -1.
   */
  public final int performAction()
  {
    if (this.actionId != -1)
      return AppController.enqueue(this.actionId, this);
    
    if (this.targetId != -1)
      AppController.setScreen(Menu.findScreen(this.targetId), false);
    
    return -1;
  }
  
  public final void setStyle(int id, int value)
  {
    this.styleValues = Menu.setValue(id, value, this.styleValues, 1);
  }
  
  public final int getStyleValue(int id)
  {
    // An id that is missing from this item is looked up on the owner. Without an owner, the item's
    // own array is read even when the id is missing.
    if (this.owner != null && !Menu.hasValue(id, this.styleValues))
      return Menu.getValue(id, this.owner.styleValues, 1);
    
    return Menu.getValue(id, this.styleValues, 1);
  }
  
  public final void setText(String text, int align)
  {
    if (text == null)
      text = "";
    
    ItemStyle l = this.layout;
    // The layout is cleared while measuring so that getWidth, when style 6 is 512, falls back to
    // style 10 instead of the old text's width. The old layout is then restored before it is
    // replaced.
    this.layout = null;
    
    int textWidth = this.getWidth();
    
    this.layout = l;
    // Removes the padding on both sides to leave the width available to the text itself.
    textWidth -= this.getStyleValue(11) * 2;
    
    int style = 0;
    
    // The ten values are combined as bit flags, for example 512 from style 6 and 8192 from style
    // 9.
    for (int i = 0; i < 10; i++)
      style |= this.getStyleValue(i);
    
    this.layout = new ItemStyle(text, textWidth, style, align);
  }
}

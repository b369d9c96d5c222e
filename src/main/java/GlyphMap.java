/*
 * Draws strings made from a fixed set of characters as sprite glyphs with a constant advance, and
 * measures them. The constructor builds a lookup table from character code to the character's
 * position in the source string. drawString uses that position to pick a sprite id, and
 * stringWidth returns the width drawString covers.
 */
import javax.microedition.lcdui.Graphics;

public final class GlyphMap
{
  public static final int[] shortFrames = {143, 144, 145, 146};
  public static final int[] boldFrames = {173, 174, 175, 176, 177, 178, 179, 180, 181, 182, 183, 184};
  public static final int[] italicFrames = {189, 190, 191, 192, 193, 194, 195, 196, 197, 198, 199, 200};
  public static final int[] digitFrames = {2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
  
  private byte[] indexMap;
  private int[] glyphIds;
  private int advance;
  private int minChar;
  
  public GlyphMap(String chars, int[] spriteIds, int advance, int width)
  {
    this.minChar = Integer.MAX_VALUE;
    int maxChar = Integer.MIN_VALUE;
    
    for (byte i = 0; i < chars.length(); i++)
    {
      char c = chars.charAt(i);
      if (c > maxChar)
        maxChar = c;
      if (c < this.minChar)
        this.minChar = c;
    }
    
    // The table spans every code from the lowest character to the highest. For example,
    // "0123456789" covers codes 48 to 57 and gives 10 entries. Codes in that span that are missing
    // from the string keep 0, so they map to the first sprite id.
    this.indexMap = new byte[maxChar - this.minChar + 1];
    this.glyphIds = spriteIds;
    this.advance = advance;
    
    // map each character (offset by minChar) to its position in the character string
    for (byte i = 0; i < chars.length(); i++)
    {
      int ci = chars.charAt(i) - this.minChar;
      this.indexMap[ci] = i;
    }
  }
  
  public final void drawString(int x, int y, String text, int spacing, Graphics g)
  {
    int l = text.length();
    
    for (int i = 0; i < l; i++)
    {
      int ci = text.charAt(i) - this.minChar;
      int spriteId;
      
      // Characters outside the table are skipped, and a sprite id of 0 draws nothing. The pen
      // still advances in both cases, so such characters leave a gap.
      if (ci >= 0 && ci < this.indexMap.length && (spriteId = this.glyphIds[this.indexMap[ci]]) != 0)
      {
        ResourceLoader.drawSprite(x, y, spriteId, g);
      }
      x += this.advance + spacing;
    }
  }
  
  public final int stringWidth(String text, int spacing)
  {
    int l = text.length();
    
    if (l <= 1)
      return l * this.advance;
    
    // Spacing only goes between glyphs. For example, 3 characters with advance 8 and spacing 2
    // give 2*10+8 = 28, and an empty string gives 0.
    return (l - 1) * (this.advance + spacing) + this.advance;
  }
}

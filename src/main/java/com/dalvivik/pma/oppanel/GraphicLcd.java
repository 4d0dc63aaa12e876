package com.dalvivik.pma.oppanel;

import com.dalvivik.pma.util.HttpUtils;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Hashtable;

import javax.swing.border.SoftBevelBorder;

/**
 * 
 * This class is used to draw the graphic LCD.
 * 
 *  
 */

public class GraphicLcd extends PnlLcd
{
  /**
   * Margin around the 128 x 64 pixel area; the clip rectangle (3, 5) in updateLcd and update
   * matches its left and top values.
   */
  private static Insets    insets     = new Insets(5, 3, 5, 3);
  private static final int WIDTH      = 128;
  private static final int HEIGHT     = 64;

  private Hashtable        fontTable  = null;

  public GraphicLcd(PnlBase op)
  {
    this(op, -1, 1.0);
  }

  public GraphicLcd(PnlBase op, int bevelType, double scale)
  {
    // Component size is the pixel area plus the insets: 128+3+3 = 134 by 64+5+5 = 74.
    super(op, new Rectangle(0, 0, WIDTH + insets.left + insets.right, HEIGHT + insets.top + insets.bottom), scale);

    if (bevelType != -1)
    {
      setBorder(new SoftBevelBorder(bevelType));
    }

    lineHeight = 8;
    lineWidth = WIDTH;
    // 128 / 16 = 8 pixels per character, giving 16 characters per 8-pixel line.
    maxCharWidth = lineWidth / 16;
  }

  public void setFonts(Hashtable fontTable)
  {
    this.fontTable = fontTable;
  }

  @Override
  public void showMessage(String msg1, String msg2)
  {
    clearLCD();
    update(1, msg1, false, 0);

    // Line 1 and line 4 are used, which leaves blank rows between the two messages.
    update(4, msg2, false, 0);

    repaint();
  }

  @Override
  protected void updateLcd(int lineNr)
  {
    char ch;
    String strText = strArr[lineNr];
    if (strText == null)
      return;

    Graphics lcdGraphics;
    BufferedImage glyph;
    int x, yTop, len, wG;

    // Rows are 8 pixels high, so line 2 starts at y = 2*8 + 5 = 21.
    yTop = (lineNr * lineHeight) + insets.top;
    x = insets.left;
    len = strText.length();
    lcdGraphics = lcdImage.getGraphics();
    /* clip to the area reserved for the lcd */
    lcdGraphics.setClip(3, 5, WIDTH, HEIGHT);

    if (fontTable != null)
    {
      /* use line font if glyph found else use basic font */
      MenuFont font = (MenuFont)fontTable.get(new Integer(fontType[lineNr]));
      // Font 0 is the fallback for characters missing from the line's own font.
      MenuFont basicFont = (MenuFont)fontTable.get(new Integer(0));
      // Advance for a missing glyph spreads the string over the full width; for 16 characters that
      // is 128/16 = 8 pixels.
      wG = (len > 0) ? WIDTH / len : 0;

      /* first fill the LCD area we are going to repaint */
      lcdGraphics.fillRect(0, yTop, getWidth(), font.getDimension().height);

      /* loop through & print each character of the string */
      for (int i = 0; i < len; i++)
      {
        ch = strText.charAt(i);

        /* get the glyph from the font table */
        glyph = font.getGlyph(ch);
        if (glyph == null)
        {
          glyph = basicFont.getGlyph(ch);
        }

        /* draw character if found else print space */
        if (glyph != null)
        {
          if (reverseVideo[lineNr])
          {
            // The reverse color model is applied to the same raster, so the glyph is drawn
            // inverted without copying its pixels.
            glyph = new BufferedImage(reverseColorModel, glyph.getRaster(), false, null);
          }
          lcdGraphics.drawImage(glyph, x, yTop, null);
          x += glyph.getWidth();
        }
        else
        {
          /* character not in font table so print space */
          lcdGraphics.drawString(" ", x, yTop);
          x += wG;
        }
      } // end-for i
    }
    else
    {
      lcdGraphics.drawString(strText, x, yTop);
    }
  }

  /**
   * This method returns the contents of the graphic display unit
   * as compressed binary text, prefixed with its length as eight
   * hex digits.
   * 
   * @return String
   */
  @Override
  public String getText()
  {
    Raster r = lcdImage.getData();
    DataBuffer buf = r.getDataBuffer();
    int size = buf.getSize();
    byte bBuf[] = new byte[size];

    for (int i = 0; i < size; i++)
    {
      // Only the low 8 bits of each element are kept.
      bBuf[i] = (byte)(buf.getElem(i) & 0x00FF);
    }

    String s = HttpUtils.getCompressedBinary(bBuf);
    String l = Integer.toHexString(s.length());

    // The length is left-padded to 8 hex digits; a 300-character payload gives the prefix
    // "0000012c".
    return ("00000000".substring(0, 8 - l.length()) + l + s);
  }

  /**
   * Replaces the LCD image with the given compressed image data.
   */
  public void updateImage(String imageData)
  {
    byte tBuf[] = HttpUtils.getUnCompressedBinary(imageData);

    WritableRaster wr = lcdImage.getRaster();
    DataBuffer buf = wr.getDataBuffer();
    int size = buf.getSize();

    // Extra input bytes beyond the raster are dropped; if the input is short, the rest of the
    // raster keeps its old pixels.
    for (int i = 0; i < tBuf.length && i < size ; i++)
    {
      buf.setElem(i, tBuf[i]);
    }
    repaint();
  }

  /**
    * Draws a single glyph of font 2 on the LCD.
    *
    * @param args x position, y position, font id, glyph index, reverse flag
    */
  public void update(Object args[])
  {
    // args must hold Integer, Integer, Integer, Integer and Boolean in that order, or a cast
    // throws.
    int xPos = ((Integer)args[0]).intValue();
    int yPos = ((Integer)args[1]).intValue();
    int fontId = ((Integer)args[2]).intValue();
    int index = ((Integer)args[3]).intValue();
    boolean reverse = ((Boolean)args[4]).booleanValue();

    if (fontTable != null)
    {
      MenuFont menuFont = (MenuFont)fontTable.get(new Integer(2));
      BufferedImage glyph = menuFont.getGlyph(index);

      if (glyph != null)
      {
        if (reverse)
        {
          glyph = new BufferedImage(reverseColorModel, glyph.getRaster(), false, null);
        }

        Graphics lcdGraphics = lcdImage.getGraphics();
        /* clip to the area reserved for the lcd */
        lcdGraphics.setClip(3, 5, WIDTH, HEIGHT);
        // Positions are relative to the pixel area; the insets are added here. No repaint is made.
        lcdGraphics.drawImage(glyph, xPos + insets.left, yPos + insets.top, null);
      }
    }
  }
}

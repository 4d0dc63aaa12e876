/*
 * Renders a single-line text model the way a hex editor's character column might, with control
 * characters shown by name, shown as a dot, or hidden, depending on the display mode. getCharWidth
 * is the one place that measures a character, masking it to its low byte and applying the mode.
 * getSegmentWidth, modelToView, viewToModel and getPreferredSpan all measure through it, so caret
 * placement, hit testing and sizing agree with what drawPlainChars and drawMarkedChars paint. Font
 * metrics are refreshed in getPreferredSpan, and the other methods rely on that cached value.
 */
package com.dalvivik.pma.gui;

import com.dalvivik.pma.components.ControlCharNames;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.FieldView;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.View;

public class HexFieldView extends FieldView {
  public static final int MODE_HIDE_CONTROL = 0;
  public static final int MODE_NAME_CONTROL = 1;
  public static final int MODE_DOT_CONTROL = 2;

  /**
   * Read on every measure and paint, so changing it alters widths as well as drawing; it takes
   * effect on the next layout or repaint.
   */
  private int displayMode = MODE_NAME_CONTROL;
  /**
   * Font the cached metrics were built from, compared by identity to notice when the container
   * font changes.
   */
  private Font font = null;

  public HexFieldView( Element elem ) {
    super( elem );
  }

  public void setDisplayMode( int mode ) {
    displayMode = mode;
  }

  public int getDisplayMode() {
    return displayMode;
  }

  public Shape modelToView( int pos, Shape a, Position.Bias b )
          throws BadLocationException {
    Document doc = getDocument();
    Element root = doc.getDefaultRootElement();
    int index = root.getElementIndex( pos );
    Element line = root.getElement( index );
    // The caret rectangle starts at the left edge of the line and moves right by the measured
    // width of the text before pos, using the same per-character widths as painting.
    Rectangle rect = (Rectangle) adjustAllocation( a );

    int lineStart = line.getStartOffset();
    Segment segment = getLineBuffer();
    int length = pos - lineStart;
    doc.getText( lineStart, length, segment );
    int x = rect.x + getSegmentWidth( segment );
    int width = 1;

    rect.x = x;
    // A one-pixel-wide caret, with the height of one line of the current font.
    rect.width = width;
    rect.height = metrics.getHeight();

    return rect;
  }

  public int viewToModel( float fx, float fy, Shape a, Position.Bias[] bias ) {

    int x = (int) fx;
    int y = (int) fy;
    bias[0] = Position.Bias.Forward;
    int offs = 0;
    Rectangle alloc = a.getBounds();
    Document doc = getDocument();

    if( y < alloc.y ) {
      // Above allocation.
      offs = getStartOffset();
    }
    else if( y > ( alloc.y + alloc.height ) ) {
      // Below allocation.
      offs = getEndOffset() - 1;
    }
    else {
      // In vertical range.
      Element root = doc.getDefaultRootElement();
      // Row index is the vertical distance divided by the line height, for example y 25 with
      // alloc.y 5 and height 10 gives row 2.
      int linesFromTop = Math.abs( ( y - alloc.y ) / metrics.getHeight() );
      if( linesFromTop >= root.getElementCount() ) {
        // Below the last line.
        offs = getEndOffset() - 1;
      }
      else {
        Element line = root.getElement( linesFromTop );

        if( x < alloc.x ) {
          // Left of view.
          offs = line.getStartOffset();
        }
        else if( x > ( alloc.x + alloc.width ) ) {
          // Right of view.
          offs = line.getEndOffset();
        }
        else {
          // Inside
          int lineStart = line.getStartOffset();
          int lineEnd = line.getEndOffset();
          loadLineText( lineStart, lineEnd );
          // Converts the horizontal click distance into a character count within the line.
          int width = offsetForWidth( alloc.x, x - alloc.x, getLineBuffer() );
          offs = lineStart + width;
        }
      }
    }
    // Clamps offsets such as a line end offset, which can lie past the document length.
    return Math.min( offs, doc.getLength() );
  }

  /**
   * Adds character widths until the total reaches the target width, then returns the index of the
   * character holding that point. With widths of 7 and a target of 10, the loop stops after two
   * characters (total 14), giving 1. A target of 0 returns 0 because of the clamp.
   */
  private int offsetForWidth( int x, int width, Segment segment ) {
    int len = 0;
    int offs = 0;
    int text_len = segment.offset + segment.count;
    int total_width;
    for( offs = segment.offset, total_width = 0;
            ( offs < text_len ) && ( total_width < width ); ++offs ) {
      total_width += getCharWidth( segment.array[offs] );
    }
    return Math.max( 0, offs - 1 - segment.offset );
  }

  public float getPreferredSpan( int axis ) {
    Container container = getContainer();
    Font c_font = container.getFont();
    // Metrics are rebuilt on first use and whenever the container font object differs from the
    // cached one.
    if( ( metrics == null ) || ( c_font != font ) ) {
      metrics = container.getFontMetrics( c_font );
      this.font = c_font;
    }
    switch( axis ) {
      case View.X_AXIS:
        int end = getDocument().getEndPosition().getOffset();
        // The preferred width is the measured width of all text up to one before the end position
        // offset.
        loadLineText( 0, end - 1 );
        return getSegmentWidth( getLineBuffer() );
      default:
        return metrics.getHeight();
    }
  }

  protected int getLineWidth( Element line ) {
    if( line != null ) {
      loadLineText( line.getStartOffset(), line.getEndOffset() );
      return getSegmentWidth( getLineBuffer() );
    }
    return 0;
  }

  private int getSegmentWidth( Segment s ) {
    int width = 0;
    for( int i = s.offset, count = s.offset + s.count; i < count; ++i ) {
      width += getCharWidth( s.array[i] );
    }
    return width;
  }

  private int getCharWidth( char ch ) {
    // Only the low byte decides the width, so characters above 0xFF are measured as their low
    // byte.
    ch &= 0xff;
    if( Character.isISOControl( ch ) ) {
      if( displayMode == MODE_NAME_CONTROL ) {
        // In name mode only codes below 0x20 take their name's width. Other control codes, 0x7F to
        // 0x9F, take the dot's width.
        return ( ch < 0x20 ) ? metrics.stringWidth( ControlCharNames.NAMES[ch] ) : metrics.charWidth( '.' );
      }
      else if( displayMode == MODE_DOT_CONTROL ) {
        return metrics.charWidth( '.' );
      }
      else {
        // Hidden control characters take no space, matching drawPlainChars, which skips them.
        return 0;
      }
    }
    else {
      return metrics.charWidth( ch );
    }
  }

  // ########################################################################
  // # View
  // ########################################################################

  public void paint( Graphics g, Shape a ) {
    if( ( (JTextComponent) getContainer() ).isVisible() ) {
      Document doc = getDocument();

      // Determine visible range. The Graphics may be clipped.
      Rectangle clip_bounds = g.getClipBounds();

      // Draw view
      Rectangle alloc = (Rectangle) a;
      int x = alloc.x;
      int y = alloc.y + metrics.getAscent();

      Element root = doc.getDefaultRootElement();
      int numElements = root.getElementCount();
      // Each line is drawn after the previous one on the same baseline, with x carried forward.
      // The loop ends once x passes the right edge of the clip.
      for( int i = 0; ( i < numElements ) && ( x < clip_bounds.x + clip_bounds.width ); ++i ) {
        Element line = root.getElement( i );
        int y_pos = y;
        int line_start_offset = line.getStartOffset();
        int line_end_offset = line.getEndOffset();
        x = paintLine( line, g, x, y_pos );
      }
    }
  }

  protected int paintLine( Element line, Graphics g, int x, int y ) {
    try {
      return drawLine( line, g, x, y );
    }
    catch( Exception ex ) {
      ex.printStackTrace();
      // On failure the next line restarts at x 0.
      return 0;
    }
  }

  private int drawLine( Element line, Graphics g, int x, int y )
          throws BadLocationException {
    int lineStart = line.getStartOffset();
    int lineEnd = line.getEndOffset();
    return drawUnselectedText( g, x, y, Math.min( lineStart, lineEnd ), lineEnd );
  }

  private void loadLineText( int start, int end ) {
    try {
      getDocument().getText( start, end - start, getLineBuffer() );
    }
    catch( BadLocationException ex ) {
      ex.printStackTrace();
    }
  }

  protected int drawUnselectedText( Graphics g, int x, int y, int p0, int p1 )
          throws BadLocationException {
    try {
      Segment segment = getLineBuffer();
      loadLineText( p0, Math.min( p1, getDocument().getLength() ) );

      // Copies the characters out of the shared line buffer into their own array before drawing.
      char buffer[] = ( new String( segment.array, segment.offset, segment.count ).toCharArray() );

      if( displayMode == MODE_HIDE_CONTROL ) {
        x = drawPlainChars( buffer, g, x, y );
      }
      else {
        x = drawMarkedChars( buffer, g, x, y );
      }
    }
    catch( Exception ex ) {
      ex.printStackTrace();
    }
    return x;
  }

  private int drawPlainChars( char[] buffer, Graphics g, int x, int y ) {
    JTextComponent comp = (JTextComponent) getContainer();
    g.setColor( comp.isEnabled() ? comp.getForeground() : comp.getDisabledTextColor() );

    for( int i = 0; i < buffer.length; ++i ) {
      char ch = (char) ( buffer[i] & 0xff );

      if( Character.isISOControl( ch ) ) {
        // do not print control Chars
      }
      else {
        g.drawString( "" + ch, x, y );
        x += metrics.charWidth( ch );
      }
    }

    return x;
  }

  private int drawMarkedChars( char[] buffer, Graphics g, int x, int y ) {

    JTextComponent comp = (JTextComponent) getContainer();
    // Disabled components use the disabled text colour, as in drawPlainChars.
    Color fgcolor = comp.isEnabled() ? comp.getForeground() : comp.getDisabledTextColor();
    g.setColor( fgcolor );

    // Tracks whether red is currently set, so the colour changes only where text switches between
    // control and ordinary characters.
    boolean markcolor = false;

    for( int i = 0; i < buffer.length; ++i ) {
      char ch = (char) ( buffer[i] & 0xff );

      if( Character.isISOControl( ch ) ) {
        if( markcolor == false ) {
          g.setColor( Color.red );
          markcolor = true;
        }

        String reprstr = ".";
        if( ( displayMode == MODE_NAME_CONTROL ) && ( ch < 0x20 ) ) {
          // Codes below 0x20 are drawn by name in name mode. Every other control code is drawn as
          // a dot.
          reprstr = ControlCharNames.NAMES[ch];
        }
        g.drawString( reprstr, x, y );
        x += metrics.stringWidth( reprstr );
      }
      else {
        if( markcolor == true ) {
          g.setColor( fgcolor );
          markcolor = false;
        }
        g.drawString( "" + ch, x, y );
        x += metrics.charWidth( ch );
      }
    }

    return x;
  }
}

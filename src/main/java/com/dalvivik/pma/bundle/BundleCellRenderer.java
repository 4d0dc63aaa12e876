/*
 * Paints table cells for CstEntry values with its own drawing instead of the default label text.
 * getTableCellRendererComponent records the column, the selection and the entry's error, warning
 * and 16384 flags in fields, and paintComponent reads those fields, so a cell must pass through
 * that method before it is painted. paintComponent chooses colors, fills the background and then
 * switches on the column: column 1 draws the input tokens, column 2 the describeMode text, and
 * column 3 the raw output. Both stream painters walk a char array from the left and stop when the
 * chars run out or x passes the cell width. In each char array, printable chars are drawn as text,
 * control chars by name, other chars as ".", and references as boxed labels.
 */
package com.dalvivik.pma.bundle;

import com.dalvivik.pma.paa.CstEntryField;
import com.dalvivik.pma.paa.PaaEntity;

import com.dalvivik.pma.components.ControlCharNames;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * cell renderer extensions for the table view of a character sequence
 */
public class BundleCellRenderer extends DefaultTableCellRenderer {

  protected CstEntry entry = null;
  /**
   * One decoder is shared by every iteration of paintTokens; each char is passed to decode before
   * its category and low value are read.
   */
  protected CstCharacter tokenReader = new CstCharacter('0');

  private char[] chars = null;
  /**
   * Replaced in paintComponent with metrics for the Graphics font, so measured widths match the
   * drawn glyphs.
   */
  FontMetrics metrics = getFontMetrics(getFont());

  private int column = 0;
  private int lastIndex = -1;
  private PaaEntity entity;
  private int entityType;
  private Color foreground;
  private Color highlight;
  
  /**
   * These colors are reassigned on every paint from the selection, inactive and highlight state,
   * so the initial values only matter before the first paint.
   */
  private Color errorColor = Color.red;
  private Color textColor = Color.black;
  private Color background = getBackground();
  private Color selectionBackground = Color.black;
  private Color selectionForeground = Color.white;
  private Color linkColor = Color.blue; 
  
  private boolean selected = false;
  private boolean inactive = false;
  private boolean hasEntity = false;
  private boolean hasWarning = false;
  private boolean highlighted = false;

  public BundleCellRenderer() {
    super();
  }

  public Component getTableCellRendererComponent(JTable table, Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus, int row,
                                                 int column) {
    selectionBackground = table.getSelectionBackground();
    selectionForeground = table.getSelectionForeground();	
	// Values that are not a CstEntry become an empty CstEntry, so entry is never null once this
	// method has run.
	entry = value instanceof CstEntry ?
			(CstEntry)value : new CstEntry();
	this.column = column;
	this.selected = isSelected;
    // highlighted darkens the selection background and turns the error and link colors into the
    // text color.
    hasEntity = entry.hasError();
    hasWarning = entry.hasWarning();
	inactive = entry.hasFlag(16384);
	highlighted = hasEntity || hasWarning;
	// super stores the value text and colors, but paintComponent below never calls
	// super.paintComponent, so that text is not drawn.
	return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
  }

  /**
   * paint the output buffer
   * 
   * @param gr Graphics
   */
  protected void paintComponent(Graphics gr) {
   
    // entry is null only before the first call to getTableCellRendererComponent.
    if (entry != null) {
    	
      metrics = getFontMetrics(gr.getFont());

      // determine current rendering colors
	  if (selected) {
        // Selection takes precedence over the inactive state, and the inactive state takes
        // precedence over error and warning coloring.
        background = highlighted ? selectionBackground.darker() : selectionBackground;
        errorColor = selectionForeground;
        textColor = selectionForeground;
        linkColor = selectionForeground;
	  }
	  else if (inactive) {
        background = getBackground();
        errorColor = SystemColor.inactiveCaption;
        textColor = SystemColor.inactiveCaption;
        linkColor = SystemColor.inactiveCaption;
	  }
	  else {
        background = hasEntity ? CstEntryField.errorColor :
        		     hasWarning ? CstEntryField.warningColor : getBackground();
        textColor = Color.black;
        // On an error or warning background, control chars and the arrow use the text color
        // instead of red and blue.
        errorColor = highlighted ? textColor : Color.red;
        linkColor = highlighted ? textColor : Color.blue;
      }
	  
	  // and paint the component background
      gr.setColor(background);
      // The whole cell is filled here because no default painting happens underneath.
      gr.fillRect(0, 0, getWidth(), getHeight());
      
      // Column 0 and any other column get only the background.
      switch (column) {
        case 1: // tokens
	      chars = entry.inputChars(true);
	      paintTokens(gr);
       	  break;
        case 2: // description
          gr.setColor(textColor);
          gr.drawString(entry.describeMode(), 0, metrics.getAscent());
          break;
        case 3: // raw output
	      lastIndex = -1;
	      chars = entry.collectOutput(true, true);
          paintRaw(gr);
	      break;
	      
	    default:
          break;
      }
    }
  }

  /**
   * print token input stream
   *
   */
  private void paintTokens(Graphics gr) {
	
	int w = getWidth();
	int h = getHeight();
	int x = 2;
	int y;
	
	int n = 0;
	
	String text = "";
	boolean active;
	
	y = metrics.getAscent();
	
    // The arrow is drawn when n, the count of chars consumed, equals dst. For example, dst 3
    // places it after the third char; dst 0 never matches, because n is already incremented when
    // it is checked.
    int dst = entry.findEndIndex();
    
    active = !entry.hasFlag(16384);
    // running numbers shown in front of the names of type 0 and type 2 references
    int img = 1; 
    int lnk = 1; 
    
    // Tokens past the right edge are not visited at all.
    while ((n < chars.length) && (x < w)) {
      tokenReader.decode(chars[n++]);
	  if (tokenReader.hasCategory()) {
	    int number = 0;
	    int type = tokenReader.getCategory();
		switch (type) {
		  case 0:
			entityType = 0;
			highlight = CstEntryField.patternColor;
			number = img++;
			break;
		  case 1:
		    entityType = 1;
		    highlight = CstEntryField.patternColor;
		    break;
		  case 2:
		    entityType = 2;
		    highlight = CstEntryField.variableColor;
		    number = lnk++;
			break;
		  case 3:
		    // Category 3 is looked up with entity type 4, not 3.
		    entityType = 4;
		    highlight = CstEntryField.attributeColor;
		    break;
		  // For other categories, entityType and highlight keep the previous token's values and
		  // number stays 0, so no prefix is added.
		  default:
		    break;
		}
		entity = PaaBase.findEntryInContainer(tokenReader.getLow(), entityType);
		String label;
		// A failed lookup shows "Not Found!" in the error color, unless the row is selected or
		// inactive.
		if (entity == null) {
		  label = "Not Found!";
		  foreground = (selected || inactive) ? textColor : CstEntryField.errorColor;
		}
		else {
		  foreground = textColor;
		  label = ((number == 0) ? "" : number + ": ") + entity.getName();
	    }
		// The label box starts at x+2 and is ntw+4 wide, the text sits at x+4, and x advances by
		// ntw+8. For example, ntw 30 gives a box from x+2 to x+36, and the next item starts at
		// x+38.
		int ntw = metrics.stringWidth(label);
		gr.setColor((selected || inactive) ? background : highlight);
		gr.fillRect(x+2,1,ntw+4,h-3);
		gr.setColor(foreground);
		// Category 1 labels are filled but not framed.
		if (type != 1)
          gr.drawRect(x+2,1,ntw+4,h-3);
		gr.drawString(label, x+4, y);
		x += (ntw + 8);
	  }
	  else {
	    char c = (char) tokenReader.getLow();
	    String label;
	    
	    // Codes 32 to 127 are drawn as themselves. Codes below 32 use ControlCharNames.names[c],
	    // and higher codes show "."; for example, 9 shows names[9] and 200 shows ".".
	    if ((c >= 32) && (c <= 127)) {
	      label = ""+c;
	      foreground = textColor;
	    }
	    else {
	      label = (c < 32) ? ControlCharNames.names[c] : ".";
	      foreground = errorColor;
	    }
	    int ntw = metrics.stringWidth(label);
	    
	    // marked characters are reverse highlighted
	    tokenReader.clearFlags(~32);
	    if (tokenReader.hasFlags()) {
	      gr.setColor(CstEntryField.formattedPatternColor);
	      // The mark fills exactly the glyph width, with no margin, and x advances only by ntw.
	      gr.fillRect(x,1,ntw,h-2);
	    }
	    gr.setColor(foreground);
	    gr.drawString(label, x, y);
	    x += ntw;
	  }
	  if (n == dst) {
	    // set color and write as indicator...
	    gr.setColor(selected || inactive ? textColor : linkColor);
	    gr.drawString(" -> ",x,y);
	    x += metrics.stringWidth(" -> ");;
	  }
    }
  }

  /**
   * print machine-readable stream
   *
   */
  private void paintRaw(Graphics gr) {
	  
    int w = getWidth();
    int h = getHeight();
    int x = 2;
    int y;
  
    int n = 0;
  
    String text = "";
    boolean active;
    PaaEntity imag;
	    
    y = metrics.getAscent();
    
    entry.getMode();
    active = !entry.hasFlag(16384);
    while ((n < chars.length) && (x < w)) {
      // Unlike paintTokens, this method decodes each char into a fresh CstCharacter.
      CstCharacter chr = new CstCharacter(chars[n++]);
      int c = chr.getHighNibble();
      // A high nibble of -1 marks a plain char, which is drawn with the same printable,
      // control-name and "." rules as in paintTokens.
      if (c == -1) {
        // normal character
        c = (char) chr.getLow();
        if ((c >= 32) && (c <= 127)) {
          text = ""+(char)c;
          gr.setColor(textColor);
          gr.drawString(text, x, y);
          x += metrics.stringWidth(text);
        }
        else {
          text = (c < 32) ? ControlCharNames.names[c] : ".";
      	  gr.setColor(errorColor);
          gr.drawString(text, x, y);
          x += metrics.stringWidth(text);
        }
      }
      else {
      	// reference: drawn as a framed label
      	int num = chr.getSubValue();
        // High nibbles 0, 1 and 2 show only a number: nibble 0 shows the sub value, and nibbles 1
        // and 2 show it plus one. A sub value of 4 gives "4", "5" and "5".
        switch (chr.getHighNibble()) {
    	  case 1:
    	    num++;
    	    // falls through
    	  case 0:
    	    foreground = Color.black;
    	    highlight = CstEntryField.patternColor;
    	    text = "" + num;
    	    break;
    	  case 2:
    	    foreground = Color.black;
    	    highlight = CstEntryField.variableColor;
    	    text = "" + (num + 1);
    	    break;
    	  case 3:
    	    // Nibble 3 is looked up as entity type 4, and nibble 8 as type 3.
    	    imag = PaaBase.findEntryInContainer(num, 4);
    	    foreground = (imag == null) ?
    	    		CstEntryField.errorColor : textColor;
    	    highlight = CstEntryField.attributeColor;
    	    text = (imag == null) ? "Not Found!" : imag.getName();
    	    break;
    	  case 8:
    	    imag = PaaBase.findEntryInContainer(num, 3);
    	    foreground = (imag == null) ?
    	    		CstEntryField.errorColor : textColor;
    	    highlight = CstEntryField.formattedPatternColor;
    	    text = (imag == null) ? "Not Found!" : imag.getName();
    	    break;
    	  default:
    	    break;
        }
        // The box geometry matches paintTokens, except that every reference here is framed.
        int ntw = metrics.charsWidth(text.toCharArray(), 0, text.length());
        gr.setColor((selected || inactive) ? background : highlight);
        gr.fillRect(x+2,1,ntw+4,h-3);
        gr.setColor(foreground);
        gr.drawRect(x+2,1,ntw+4,h-3);
        gr.drawString(text, x+4, y);
        x += (ntw + 8);
      }
    }
  }
  
}

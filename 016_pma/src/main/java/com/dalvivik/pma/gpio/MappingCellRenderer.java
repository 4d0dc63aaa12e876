/*
 * Paints Mapping rows of a JTable itself instead of using the label text.
 * getTableCellRendererComponent stores the mapping, column, selection and disabled state in
 * fields, and paintComponent, which runs afterwards for that cell, draws from them, so the two
 * must keep that order. Boolean cell values get a shared check box instead. Disabled mappings are
 * painted in the inactive caption color, and in the parameters column the bytes of a reply-to-host
 * action that are not printable ASCII stand out in errorColor.
 */
package com.dalvivik.pma.gpio;

import com.dalvivik.pma.components.ControlCharNames;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Render a Mapping for display by a JTable
 */
public class MappingCellRenderer extends DefaultTableCellRenderer {
	protected Mapping mapping   = null;
	private char[]    chars     = null;
	private boolean   selected  = false;
	/**
	 * Refreshed on each paint; drawValue reads this field, so it only runs from paintComponent
	 * after the refresh.
	 */
	private FontMetrics metrics = getFontMetrics(getFont());
	private int       column    = 0;
	private JCheckBox checkBox  = new JCheckBox();
	private boolean   disabled  = false;
	/**
	 * These colors are recomputed on every paint from the selection and disabled state.
	 */
	private Color errorColor = Color.red;
	private Color textColor  = Color.black;
	private Color background = getBackground();
	private Color selectedBackground = Color.black;
	private Color selectedForeground = Color.white;

    public Component getTableCellRendererComponent(JTable table,
				     Object value,
				     boolean isSelected,
				     boolean hasFocus,
				     int row, int column) {
    	// Selection colors come from the table on every call, so they follow the table's current
    	// look.
    	selectedBackground = table.getSelectionBackground();
    	selectedForeground = table.getSelectionForeground();
    	
    	if (value instanceof Mapping) {
    		mapping = (Mapping)value;
    		this.column = column;
    		selected = isSelected;
    	} else if (value instanceof Boolean) {
    		// Boolean values return the check box at once, skipping the disabled test and the
    		// label setup below.
    		checkBox.setSelected(((Boolean)value).booleanValue());
    		return(checkBox);
    	} else {
    		// An empty Mapping lets the disabled test below run for values that are not mappings.
    		mapping = new Mapping();
    	}
    	disabled = mapping.testFlag(Mapping.FLAG_DISABLE);
	    // The superclass configures this label for the cell and returns it; the label's own text
	    // is not drawn, because paintComponent below does all the drawing.
	    return(super.getTableCellRendererComponent(table, value, 
	    		isSelected, hasFocus, row, column));
	}  // getTableCellRendererComponent(JTable, Object, boolean, boolean, int, int)
	
	protected void paintComponent(Graphics g) {	
		if (mapping != null) {
			if (selected) {
				background = selectedBackground;
				errorColor = disabled?SystemColor.inactiveCaption:selectedForeground;
				textColor  = disabled?SystemColor.inactiveCaption:selectedForeground;
			} else {
				background = getBackground();
				textColor  = disabled?SystemColor.inactiveCaption:Color.black;
				errorColor = disabled?SystemColor.inactiveCaption:Color.red;
			}
			g.setColor(background);
			g.fillRect(0,0,getWidth(),getHeight());
			// Fetched after the background fill so that the text positions below use the current
			// font.
			metrics = getFontMetrics(getFont());
			
			g.setColor(textColor);
			int xpos = 2;
			// Drawing at the ascent puts the top of the text at the top of the cell.
			int ypos = metrics.getAscent();
			
			// Columns 1 to 4 each draw one part of the mapping; any other column gets only the
			// background fill.
			switch (column) {
			case 1:   // name column
                g.drawString(mapping.getName(),xpos,ypos);
                break;
			case 2:   // GPIO event column
				g.drawString(mapping.getGpioEvent().describe(),xpos,ypos);
                break;
			case 3:   // GPIO action column
				g.drawString(mapping.getGpioAction().getDisplayName(),xpos,ypos);
                break;
			case 4:   // parameters column
				drawValue(g);
                break;
			default:
				break;
			}
		}
	}  // paintComponent(Graphics)

	/**
	 * For a reply-to-host action, draws the reply byte by byte, then an arrow and the interface
	 * name; any other action draws its parameter description.
	 */
	private void drawValue(Graphics g) {
		int width = getWidth();
		getHeight();
		int xpos = 2;
		int ypos = metrics.getAscent();
		GpioEvent action = mapping.getGpioAction();
		
		switch (action.getType()) {
		// Reply bytes are drawn one at a time, advancing xpos by each piece's width and stopping
		// once xpos reaches the cell width.
		case 0x300:   // reply to host
			int index = 0;
			byte[] replyText = action.replyText;
			String charStr;
			char ch;

			charStr = "";
			while ((replyText != null) && (index < replyText.length) && (xpos < width)) {
				// Masking with 0xFF turns the signed byte into 0 to 255 before the range test.
				ch = (char)(replyText[index++]&0xFF);
				if (ch < 0x20 || ch > 0x7F) {
					// Bytes below 0x20 are drawn by their name in ControlCharNames.NAMES and bytes
					// above 0x7F as a dot, both in errorColor; for example the bytes 'O','K',0x0D
					// draw O and K in textColor, then NAMES[13] in errorColor.
					charStr = ch < 0x20 ? ControlCharNames.NAMES[ch] : ".";
					g.setColor(errorColor);
					g.drawString(charStr, xpos, ypos);
					xpos += metrics.stringWidth(charStr);
				} else {
					charStr = "" + ch;
					g.setColor(textColor);
					g.drawString(charStr,xpos,ypos);
					xpos += metrics.stringWidth(charStr);
				}
			}
			charStr =" -> ";
			g.setColor(disabled?SystemColor.inactiveCaptionText:Color.blue);
			g.drawString(charStr,xpos,ypos);
			g.setColor(textColor);
			xpos += metrics.stringWidth(charStr);
			// interfaceIndex indexes INTERFACE_NAMES directly, so 1 draws "Serial interface.".
			charStr = GpioItem.INTERFACE_NAMES[action.interfaceIndex]+" interface.";
			g.drawString(charStr,xpos,ypos);
			
			break;
		default:
        	g.setColor(textColor);
			g.drawString(action.getParameterDescription(), xpos, ypos);
		}
	}  // drawValue(Graphics)
}  // class MappingCellRenderer

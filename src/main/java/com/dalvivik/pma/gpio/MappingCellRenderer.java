/*
 * Paints the rows of a mapping table, one cell at a time. getTableCellRendererComponent returns a
 * checkbox for Boolean cells. For a mapping cell it stores the mapping, column and selection state
 * in fields, and paintComponent later reads those fields to draw the cell, so each paint depends
 * on the configure call just before it. The description column draws the mapping name. The event
 * and action columns draw an optional icon and then the entity's info text one character at a
 * time, coloring control codes, high characters and marker characters apart from plain ASCII.
 */
package com.dalvivik.pma.gpio;

import com.dalvivik.pma.components.ConvertTables;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * MappingCellRenderer class displays a <@link Mapping> object
 * for rendering.
 * 
 */
public class MappingCellRenderer extends DefaultTableCellRenderer {

	// the mapping to be displayed
	private Mapping mapping = null;
	/**
	 * Together with column, disabled, hasError and hasWarning, this holds state from the latest
	 * configure or paint call until the next one overwrites it.
	 */
	private boolean isSelected = false;
	/**
	 * Metrics are taken once from the font present at construction; they give the text baseline
	 * and how far x advances per character.
	 */
	private FontMetrics fm = getFontMetrics(getFont());
	private int column = 0;
	/**
	 * Boolean cells get this shared checkbox in place of the label.
	 */
	private JCheckBox jcbEnabled = new JCheckBox();
	private boolean disabled = false;

	private boolean hasError = false;
	private boolean hasWarning = false;

	private Color ctrlColor = Color.red;
	private Color asciiColor = Color.black;
	private Color background = getBackground();
    private Color selectionBackground = Color.black;
	private Color selectionForeground = Color.white;
	/**
	 * These pale tints are the unselected backgrounds for error and warning cells; a selected cell
	 * instead shows errors and warnings through its text color.
	 */
	private Color errorColor = new Color(1.0f, 0.85f, 0.85f);
	private Color warningColor = new Color(1.0f, 1.0f, 0.85f);

	@Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, 
			int row, int column) {
		
		this.selectionBackground = table.getSelectionBackground();
		this.selectionForeground = table.getSelectionForeground();

		if (value instanceof Mapping) {
			mapping = (Mapping)value;
			this.column = column;
			// Column and selection are updated only for Mapping values, so the fallback branch
			// below keeps whatever column the previous call stored.
			this.isSelected = isSelected;
		} else if (value instanceof Boolean) {
			jcbEnabled.setSelected((Boolean)value);
			return jcbEnabled;
		} else {
			// An empty mapping stands in for unknown values so that the flag test below never runs
			// on null.
			mapping = new Mapping();
		}

		// mapping flag 1: disabled
		disabled = mapping.testFlag(1);

		// The superclass still sets up the label, but the visible content comes only from
		// paintComponent.
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}

	@Override
    protected void paintComponent(Graphics g) {
		// super.paintComponent is not called, so the label's own text is never drawn, and a column
		// outside the three cases leaves the cell unpainted.
		if (mapping != null) {
			switch (column) {
			case MappingTable.COLUMN_DESCRIPTION:
				paintDescription(g);
				break;
			case MappingTable.COLUMN_EVENT:
				// The error and warning fields must be set before paintObject because it reads
				// them to pick colors.
				hasError = mapping.testFlag(65536);
				hasWarning = mapping.testFlag(131072);
				paintObject(g, mapping.getGpioEvent());
				break;
			case MappingTable.COLUMN_ACTION:
				hasError = mapping.testFlag(262144);
				hasWarning = mapping.testFlag(524288);
				paintObject(g, mapping.getGpioAction());
			}
		}
	}
	
	private void paintDescription(Graphics g) {
		if (isSelected) {
			background = selectionBackground;
			asciiColor = disabled ? SystemColor.inactiveCaption : selectionForeground;
		} else {
			background = getBackground();
			asciiColor = disabled ? SystemColor.inactiveCaption : Color.black;
		}
		g.setColor(background);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(asciiColor);
		g.drawString(mapping.getName(), 2, fm.getAscent());
	}

	private void paintObject(Graphics g, GpioBaseEntity gpioEntity) {
		// Text starts 2 pixels from the left edge, with its baseline one font ascent below the
		// top.
		int width = getWidth(), y = fm.getAscent(), x = 2;
		String text = "";
		
		if (isSelected) {
			background = selectionBackground;
			asciiColor = hasError ? Color.red 
					: hasWarning ? Color.yellow 
					: disabled ? SystemColor.inactiveCaption : selectionForeground;
		} else {
			background = hasError ? errorColor 
					: hasWarning ? warningColor 
					: getBackground();
			asciiColor = disabled ? SystemColor.inactiveCaption : Color.black;
		}
		g.setColor(background);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		// show icon, if any
		if (gpioEntity.hasOption(1)) {
			Icon icon = gpioEntity.getAgmIcon();
            // The icon is drawn at the current x and pushes the text right by the icon's width.
            icon.paintIcon(this, g, x, 0);
            x += icon.getIconWidth();
		}
		
		// paint the text
		char[] buf = gpioEntity.getInfo().toCharArray();
		g.setColor(asciiColor);
		// Drawing stops once x reaches the cell width, so long info text is clipped instead of
		// wrapped.
		for (int i = 0; i < buf.length && x < width; i++) {
			char ch = buf[i];
			// A control code is replaced by its entry in ConvertTables.ctrlCodes; for example,
			// 0x0A draws ctrlCodes[10] in ctrlColor.
			if (ch < 0x20) { // control codes 00..1F
				text = ConvertTables.ctrlCodes[ch];
				Color oldColor = g.getColor();
				g.setColor(disabled ? asciiColor : ctrlColor);
				g.drawString(text, x, y);
				x += fm.stringWidth(text);
				g.setColor(oldColor);
			} else if (ch < 0x7f) { // standard ASCII 20..7E
				g.drawChars(buf, i, 1, x, y);
				x += fm.charWidth(buf[i]);
			} else if (ch < 0xff) { // invalid chars 7F..FE
				Color oldColor = g.getColor();
				g.setColor(disabled ? asciiColor : ctrlColor);
				g.drawString(".", x, y);
				x += fm.stringWidth(".");
				g.setColor(oldColor);
			} else if (ch == 0x104) { // parameter
				int charOffset = ch - 256;
				if (g.getColor() == Color.magenta) {
					g.setColor(asciiColor);
					g.drawChars(GpioBaseEntity.paramChars, charOffset, 1, x, y);
				} else {
					g.drawChars(GpioBaseEntity.paramChars, charOffset, 1, x, y);
					g.setColor(disabled ? asciiColor : Color.magenta);
				}
				x += fm.charWidth(GpioBaseEntity.paramChars[charOffset]);
			} else if (ch == 0x100) { // string separator
				int charOffset = ch - 256;
				if (g.getColor() == Color.blue) {
					g.setColor(asciiColor);
					g.drawChars(GpioBaseEntity.paramChars, charOffset, 1, x, y);
				} else {
					g.drawChars(GpioBaseEntity.paramChars, charOffset, 1, x, y);
					g.setColor(disabled ? asciiColor : Color.blue);
				}
				x += fm.charWidth(GpioBaseEntity.paramChars[charOffset]);
			}
		}
	}
}

/*
 * Paints the cells of a mapping table. Boolean values are returned as a shared check box, while
 * Mapping values are painted by hand: the name in column 1, the event label in column 2, and the
 * action label in column 3. getTableCellRendererComponent stores the mapping, column and selection
 * in fields that paintComponent reads afterwards, so it must run before each paint. Flags on the
 * mapping pick the colors, and marker characters in the labels switch the text color on and off.
 */
package com.dalvivik.pma.gpio;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import com.dalvivik.pma.components.ControlCharNames;

public class GpioCellRenderer extends DefaultTableCellRenderer {

	private Mapping mapping = null;
	private boolean selected = false;
	/**
	 * Measured once from the font at construction; later font changes do not update it.
	 */
	private FontMetrics metrics = getFontMetrics(getFont());
	private int column = 0;
	private JCheckBox checkBox = new JCheckBox();
	private boolean highlight = false;
	private boolean hasFlagA = false, hasFlagB = false;
	private Color errorColor = Color.red;
	private Color textColor = Color.black;
	private Color background = getBackground();
	private Color selectionBackground = Color.black;
	private Color selectionForeground = Color.white;
	private Color errorBackground = new Color(1.0f, 0.85f, 0.85f);
	private Color warningBackground = new Color(1.0f, 1.0f, 0.85f);

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		selectionBackground = table.getSelectionBackground();
		selectionForeground = table.getSelectionForeground();

		if (value instanceof Mapping) {
			mapping = (Mapping) value;
			this.column = column;
			this.selected = isSelected;
		} else if (value instanceof Boolean) {
			checkBox.setSelected(((Boolean) value).booleanValue());
			return checkBox;
		} else {
			// Other values are painted from an empty Mapping, and column and selected are not
			// updated for them.
			mapping = new Mapping();
		}

		// Flag 1 on the mapping selects the muted inactiveCaption text color in every column.
		highlight = mapping.testFlag(1);
		
		return super.getTableCellRendererComponent(table, value, isSelected,
				hasFocus, row, column);
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (mapping != null) {
			// Column 0 and any column above 3 paint nothing.
			switch (column) {

			case 1:
				paintText(g);
				break;

			case 2:
				// Each entry column reads its own flag pair. The first flag gives red text or the
				// error background, the second gives yellow text or the warning background, and
				// the first takes precedence.
				hasFlagA = mapping.testFlag(65536);
				hasFlagB = mapping.testFlag(131072);
				paintEntry(g, mapping.getGpioEvent());
				break;

			case 3:
				hasFlagA = mapping.testFlag(262144);
				hasFlagB = mapping.testFlag(524288);
				paintEntry(g, mapping.getGpioAction());
				break;

			}
		}
	}

	private void paintText(Graphics g) {

		if (selected) {
			background = selectionBackground;
			textColor = (highlight ? SystemColor.inactiveCaption : selectionForeground);
		} else {
			background = getBackground();
			textColor = (highlight ? SystemColor.inactiveCaption : Color.black);
		}

		g.setColor(background);
		g.fillRect(0, 0, getWidth(), getHeight());

		g.setColor(textColor);
		g.drawString(mapping.getEntityName(), 2, metrics.getAscent());
	}

	private void paintEntry(Graphics g, GpioEntity2 entity) {

		final int width = getWidth();
		final int ascent = metrics.getAscent();
		int dx = 2;

		String label = "";

		Icon agmIcon;

		if (selected) {
			background = selectionBackground;
			textColor = (hasFlagA ? Color.red
					: (hasFlagB ? Color.yellow : (highlight ? SystemColor.inactiveCaption
							: selectionForeground)));
		} else {
			background = (hasFlagA ? errorBackground
					: (hasFlagB ? warningBackground : getBackground()));
			textColor = (highlight ? SystemColor.inactiveCaption : Color.black);
		}

		g.setColor(background);
		g.fillRect(0, 0, getWidth(), getHeight());

		// Entities with flag 1 get their icon drawn first, and the label starts after the icon's
		// width.
		if ((entity.hasFlag(1))) {
			agmIcon = entity.getAgmIcon();
			agmIcon.paintIcon(this, g, dx, 0);
			dx += agmIcon.getIconWidth();
		}

		label = entity.getLabel();
		final char[] chars = label.toCharArray();
		g.setColor(textColor);

		String control;
		Color color;
		
		// control characters are drawn by name, other non-ASCII as a dot,
		// and the two marker characters toggle a highlight color
		for (int index = 0; index < chars.length && dx < width; index++) {
			// Drawing stops once dx reaches the cell width. Characters 127 to 254 print as a dot,
			// while 255 and higher characters other than the two markers are skipped without
			// advancing.
			char ch = chars[index];
			if (ch < 32) {
				// ch is below 32 here, so ControlCharNames.NAMES needs at least 32 entries.
				control = ControlCharNames.NAMES[ch];
				color = g.getColor();
				g.setColor(highlight ? textColor : errorColor);
				g.drawString(control, dx, ascent);
				dx += metrics.stringWidth(control);
				g.setColor(color);
			} else if (ch < 127) {
				g.drawChars(chars, index, 1, dx, ascent);
				dx += metrics.charWidth(chars[index]);
			} else if (ch < 255) {
				color = g.getColor();
				g.setColor(highlight ? textColor : errorColor);
				g.drawString(".", dx, ascent);
				dx += metrics.stringWidth(".");
				g.setColor(color);
			} else if (ch == '\u0104') {
				ch -= 256;
				// Markers work as a toggle. An opening marker draws its glyph in the current color
				// and then switches to magenta; the closing one switches back to textColor before
				// drawing, so text between a pair is magenta. With highlight set, the color stays
				// textColor throughout.
				if (g.getColor() == Color.magenta) {
					g.setColor(textColor);
					g.drawChars(GpioEntity2.QUOTE_CHARS, ch, 1, dx, ascent);
				} else {
					g.drawChars(GpioEntity2.QUOTE_CHARS, ch, 1, dx, ascent);
					g.setColor(highlight ? textColor : Color.magenta);
				}
				dx += metrics.charWidth(GpioEntity2.QUOTE_CHARS[ch]);
			} else if (ch == '\u0100') {
				ch -= 256;
				if (g.getColor() == Color.blue) {
					g.setColor(textColor);
					g.drawChars(GpioEntity2.QUOTE_CHARS, ch, 1, dx, ascent);
				} else {
					g.drawChars(GpioEntity2.QUOTE_CHARS, ch, 1, dx, ascent);
					g.setColor(highlight ? textColor : Color.blue);
				}
				dx += metrics.charWidth(GpioEntity2.QUOTE_CHARS[ch]);
			}
		}
	}

}

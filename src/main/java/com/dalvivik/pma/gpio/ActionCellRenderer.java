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
import com.dalvivik.pma.util.GlyphTable;

/**
 * Cell renderer for mapping tables.
 */
public class ActionCellRenderer extends DefaultTableCellRenderer {
    private Mapping mapping = null;
    private boolean selected = false;
    /**
     * The metrics come from the font set at construction; if the font changes later, they are not
     * updated.
     */
    private FontMetrics metrics = getFontMetrics(getFont());
    private int column = 0;
    private JCheckBox checkBox = new JCheckBox();
    private boolean dimmed = false;
    private boolean errorFlag = false;
    private boolean warningFlag = false;
    private Color controlColor = Color.red;
    private Color textColor = Color.black;
    private Color background = getBackground();
    private Color selectedBackground = Color.black;
    private Color selectedForeground = Color.white;
    private Color errorBackground = new Color(1f, 0.85f, 0.85f);
    private Color warningBackground = new Color(1f, 1f, 0.85f);

    /**
     * Gets the component used for drawing the cell.
     * 
     * @param table The JTable that is asking the renderer to draw. 
     * @param value The value of the cell to be rendered. It is up to the
     *        specific renderer to interpret and draw the value.
     * @param isSelected True if the cell is to be rendered with the selection
     *        highlighted; otherwise false.
     * @param isFocused True if the cell has the focus.
     * @param row The row index of the cell being drawn.
     * @param column The column index of the cell being drawn.
     * @return The component used for drawing the cell.
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
    		boolean isSelected, boolean isFocused, int row, int column) {
        // Remember selection color
        selectedBackground = table.getSelectionBackground();
        selectedForeground = table.getSelectionForeground();
        if (value instanceof Mapping) {
            mapping = (Mapping) value;
            this.column = column;
            this.selected = isSelected;
        } else if (value instanceof Boolean) {
            // Boolean cells are drawn by a shared check box, which skips the mapping and flag
            // logic.
            checkBox.setSelected(((Boolean) value).booleanValue());
            return checkBox;
        } else {
            // Any other value is replaced by an empty Mapping, so painting never sees a null
            // mapping. The stored column and selection are not updated in this case.
            mapping = new Mapping();
        }
        dimmed = mapping.testFlag(1);
        return super.getTableCellRendererComponent(table, value, isSelected,
                isFocused, row, column);
    }

    /**
     * Paints the component.
     * 
     * @param g0 the Graphics context in which to paint.
     */
    protected void paintComponent(Graphics g0) {
    	if (mapping != null) {
    		switch (column) {
    	    case 1:
    	        paintLabel(g0);
    	        break;
    	    case 2:
    	        // Event cells read flags 0x10000 (error) and 0x20000 (warning); action cells read
    	        // 0x40000 and 0x80000 instead.
    	        errorFlag = mapping.testFlag(65536);
    	        warningFlag = mapping.testFlag(131072);
    	        paintEntity(g0, mapping.getGpioEvent());
    	        break;
    	    case 3:
    	        errorFlag = mapping.testFlag(262144);
    	        warningFlag = mapping.testFlag(524288);
    	        paintEntity(g0, mapping.getGpioAction());
    	        break;
            }
    	}       
    }

    /**
     * Performs painting of mapping label.
     * 
     * @param g0 the Graphics target to render into.
     */
    private void paintLabel(Graphics g0) {
        if (selected) {
            background = selectedBackground;
            textColor = (dimmed ? SystemColor.inactiveCaption : selectedForeground);
        } else {
            background = getBackground();
            textColor = (dimmed ? SystemColor.inactiveCaption : Color.black);
        }
        g0.setColor(background);
        g0.fillRect(0, 0, getWidth(), getHeight());
        g0.setColor(textColor);
        g0.drawString(mapping.getName(), 2, metrics.getAscent());
    }

    /**
     * Paints an entity to the given context.
     * 
     * @param g0 the Graphics target to render into.
     * @param entity the entity to render.
     */
    private void paintEntity(Graphics g0, GpioBaseEntity entity) {
        int w = getWidth();
        int baseLine = metrics.getAscent();
        int x = 2;
        char[] buffer;
        String controlText = "";
        Icon icon;
        if (selected) {
            background = selectedBackground;
            textColor = errorFlag ? Color.red
                    : warningFlag ? Color.yellow : (dimmed ? SystemColor.inactiveCaption
                            : selectedForeground);
        } else {
            background = errorFlag ? errorBackground : warningFlag ? warningBackground : getBackground();
            textColor = (dimmed ? SystemColor.inactiveCaption : Color.black);
        }
        g0.setColor(background);
        g0.fillRect(0, 0, getWidth(), getHeight());
        // Paint icon if available
        if (entity.hasOption(1)) {
            icon = entity.getIcon();
            icon.paintIcon(this, g0, x, 0);
            x += icon.getIconWidth();
        }
        // Paint string; '\u0104' and '\u0100' toggle highlighted sections
        buffer = entity.getInfo().toCharArray();
        g0.setColor(textColor);
        // Drawing stops once x passes the cell width, which truncates long labels.
        for (int i = 0; (i < buffer.length) && (x < w); i++) {
            char c = buffer[i];
			// Control characters are drawn as their names in the control color, so a single char
			// can take up several characters of width.
			if (c < ' ') {
				controlText = ControlCharNames.NAMES[(int) (c)];
				Color color = g0.getColor();
				g0.setColor(dimmed ? textColor : controlColor);
				g0.drawString(controlText, x, baseLine);
				x += metrics.stringWidth(controlText);
				g0.setColor(color);
			} else if (c < 0x7f) {
				g0.drawChars(buffer, i, 1, x, baseLine);
				x += metrics.charWidth(buffer[i]);
			} else if (c < 0xff) {
				controlText = ".";
				Color color = g0.getColor();
				g0.setColor(dimmed ? textColor : controlColor);
				g0.drawString(controlText, x, baseLine);
				x += metrics.stringWidth(controlText);
				g0.setColor(color);
			} else if (c == '\u0104') {
				// The marker char minus 256 gives the index into GlyphTable.GLYPHS; 0x104 becomes
				// 4 and 0x100 becomes 0.
				int index = (c - 256);
				// Each marker switches the highlight on or off: the first one turns on magenta and
				// the next one goes back to the text color. Blue is toggled the same way by the
				// other marker. When dimmed, the highlight stays in the text color.
				if (g0.getColor() == Color.magenta) {
					g0.setColor(textColor);
					g0.drawChars(GlyphTable.GLYPHS, index, 1, x, baseLine);
					x += metrics.charWidth(GlyphTable.GLYPHS[index]);
				} else {
					g0.drawChars(GlyphTable.GLYPHS, index, 1, x, baseLine);
					x += metrics.charWidth(GlyphTable.GLYPHS[index]);
					g0.setColor(dimmed ? textColor : Color.magenta);
				}
			} else if (c == '\u0100') {
				int index = (c - 256);
				if (g0.getColor() == Color.blue) {
					g0.setColor(textColor);
					g0.drawChars(GlyphTable.GLYPHS, index, 1, x, baseLine);
					x += metrics.charWidth(GlyphTable.GLYPHS[index]);
				} else {
					g0.drawChars(GlyphTable.GLYPHS, index, 1, x, baseLine);
					x += metrics.charWidth(GlyphTable.GLYPHS[index]);
					g0.setColor(dimmed ? textColor : Color.blue);
				}
			}
		}
	}

}

/*
 * Renders GPIO mapping table cells by painting them by hand instead of through the label text.
 * getTableCellRendererComponent records the cell's Mapping, column and selection state in fields,
 * and returns a shared checkbox for Boolean values. paintComponent then picks a drawing routine by
 * column: the name for column 1, the event for column 2 and the action for column 3. Colors depend
 * on selection, a dimmed flag and per-column error and warning flag bits. Event and action text is
 * drawn glyph by glyph, so control codes, high characters and delimiter markers each get their own
 * rendering.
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
import com.dalvivik.pma.util.ListingEntity;

/**
 * The cell renderer.
 */
public class GpioCellRenderer extends DefaultTableCellRenderer {
    private Mapping currentMapping = null;
    private boolean selected = false;
    /**
     * Measured once from the font at construction; all text positions and widths use these
     * metrics, even if the font changes later.
     */
    private FontMetrics fontMetrics = getFontMetrics(getFont());
    private int column = 0;
    private JCheckBox checkBox = new JCheckBox();
    /**
     * Set from bit 1 of the mapping for each cell; when true, it overrides the other text colors
     * with the inactive caption color.
     */
    private boolean dimmed = false;
    /**
     * Set in paintComponent for the column being drawn, just before drawGpioItem reads it.
     */
    private boolean errorFlag = false;
    private boolean warningFlag = false;
    private Color errorColor = Color.red;
    /* Adjustable colors */
    private Color textColor = Color.black;
    /**
     * Holds the fill color chosen by the last draw; it starts as the component's default
     * background.
     */
    private Color background = getBackground();
    private Color selectionBackground = Color.black;
    private Color selectionForeground = Color.white;
    private Color errorBackground = new Color( 1.0f, 0.85f, 0.85f );
    private Color warningBackground = new Color( 1.0f, 1.0f, 0.85f );

    public GpioCellRenderer() { super(); }
    /**
     * Prepares the component for the given column and row, and returns
     * it for painting.
     */
    public Component getTableCellRendererComponent
    (
        JTable table, Object value, boolean selected, boolean hasFocus, int row, int column
    ) {
        // Selection colors are read from the table on each call so they follow the table's
        // settings.
        selectionBackground = table.getSelectionBackground();
        selectionForeground = table.getSelectionForeground();
        if (value instanceof Mapping) {
            currentMapping = (Mapping) value;
            this.column = column;
            this.selected = selected;
        }
        else if (value instanceof Boolean) {
            // Boolean cells return the shared checkbox and skip label painting; the Mapping fields
            // keep the values from the last mapping cell.
            checkBox.setSelected(((Boolean)value).booleanValue());
            return checkBox;
        }
        else
            currentMapping = new Mapping();
        dimmed = currentMapping.testFlag(1);
        return super.getTableCellRendererComponent(table, value, selected, hasFocus, row, column);
    }
    /**
     * Paints the component.
     */
    protected void paintComponent(Graphics g) {
        // super.paintComponent is not called here, so the label's own text is not painted; columns
        // other than 1, 2 and 3 get no drawing.
        if (currentMapping != null)
            switch (column) {
            case 1: // Identification
                drawPlainText(g);
                break;
            case 2: // Event
                // The event column tests flag bits 65536 and 131072, while the action column below
                // uses 262144 and 524288.
                errorFlag   = currentMapping.testFlag(65536);
                warningFlag = currentMapping.testFlag(131072);
                drawGpioItem(g, currentMapping.getGpioEvent());
                break;
            case 3: // Action
                errorFlag   = currentMapping.testFlag(262144);
                warningFlag = currentMapping.testFlag(524288);
                drawGpioItem(g, currentMapping.getGpioAction());
                break;
            }
    }
    /**
     * Draws the mapping's identifier.
     */
    private void drawPlainText(Graphics g) {
        if (selected) {
            background = selectionBackground;
            textColor  = dimmed ? SystemColor.inactiveCaption : selectionForeground;
        }
        else {
            background = getBackground();
            textColor  = dimmed ? SystemColor.inactiveCaption : Color.black;
        }
        g.setColor(background);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(textColor);
        // Drawing the baseline at the font ascent places the text at the top of the cell, 2 pixels
        // in.
        g.drawString(currentMapping.getName(), 2, fontMetrics.getAscent());
    }
    /**
     * Draw the given entity.
     */
    private void drawGpioItem(Graphics g, GpioBaseEntity e) {
        int maxPixels = getWidth();
        int height    = fontMetrics.getAscent();
        int pixels    = 2;
        String str    = "";
        if (selected) {
            background = selectionBackground;
            // A selected cell shows error text in red and warning text in yellow on the selection
            // background. An unselected cell tints the background instead and keeps black or
            // dimmed text.
            textColor  = errorFlag ? Color.red : warningFlag ? Color.yellow : dimmed ? SystemColor.inactiveCaption : selectionForeground;
        }
        else {
            background = errorFlag ? errorBackground : warningFlag ? warningBackground : getBackground();
            textColor  = dimmed ? SystemColor.inactiveCaption : Color.black;
        }
        g.setColor(background);
        g.fillRect(0, 0, getWidth(), getHeight());
        // Option 1 draws the entity's icon first, and the text starts after the icon's width.
        if (e.hasOption(1)) {
            Icon icon = e.getAgmIcon();
            icon.paintIcon(this, g, pixels, 0);
            pixels += icon.getIconWidth();
        }
        char [] chars = e.getInfo().toCharArray();
        g.setColor(textColor);
        // No further characters are drawn once pixels reaches the cell width, although the last
        // one drawn may run past it.
        for (int i = 0; i < chars.length && pixels < maxPixels; i++)
            if (chars[i] < 32) { // Special characters (control codes)
                // Codes below 32 index ControlCharNames.names and are drawn as that name in the
                // error color unless dimmed. The previous color is restored so an open highlight
                // continues after the name.
                str = ControlCharNames.names[chars[i]];
                Color c = g.getColor();
                g.setColor(dimmed ? textColor : errorColor);
                g.drawString(str, pixels, height);
                pixels += fontMetrics.stringWidth(str);
                g.setColor(c);
            }
            else if (chars[i] < 127) { // Plain ASCII
                g.drawChars(chars, i, 1, pixels, height);
                pixels += fontMetrics.charWidth(chars[i]);
            }
            else if (chars[i] < 255) { // High ASCII
                Color c = g.getColor();
                g.setColor(dimmed ? textColor : errorColor);
                g.drawString(".", pixels, height);
                pixels += fontMetrics.stringWidth(".");
                g.setColor(c);
            }
            else if (chars[i] == '\u0104') { // Delimiter toggling magenta highlighting
                // Compares by reference. When dimmed, the color was set to textColor, so it never
                // equals magenta and every marker is drawn in the dimmed color.
                if (g.getColor() == Color.magenta) {
                    g.setColor(textColor);
                    g.drawChars(ListingEntity.delimiters, chars[i]-256, 1, pixels, height);
                }
                else {
                    g.drawChars(ListingEntity.delimiters, chars[i]-256, 1, pixels, height);
                    g.setColor(dimmed ? textColor : Color.magenta);
                }
                pixels += fontMetrics.charWidth(ListingEntity.delimiters[chars[i]-256]);
            }
            else if (chars[i] == '\u0100') { // Delimiter toggling blue highlighting
                if (g.getColor() == Color.blue) {
                    g.setColor(textColor);
                    g.drawChars(ListingEntity.delimiters, chars[i]-256, 1, pixels, height);
                }
                else {
                    g.drawChars(ListingEntity.delimiters, chars[i]-256, 1, pixels, height);
                    g.setColor(dimmed ? textColor : Color.blue);
                }
                pixels += fontMetrics.charWidth(ListingEntity.delimiters[chars[i]-256]);
            }
    }
}

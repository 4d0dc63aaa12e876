/*
 * Renders configuration tree rows as plain text without icons, painting the label itself so that
 * parts of it can appear in a highlight colour. getTreeCellRendererComponent picks the normal and
 * highlight colours for each node from its access bits. paintComponent then draws the text segment
 * by segment, switching colour at marker characters.
 */
package com.dalvivik.pma.cfg;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class ConfigTreeRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer, ConfigConstants {
    Color blackColor = Color.black;
    Color selectedTextColor = Color.blue;
    // light blue font color
    Color lightBlueColor = new Color(127, 127, 255);
    Color selectionBackground;
    FontMetrics metrics;
    /**
     * Baseline y for drawString, fixed from the font set in the constructor.
     */
    int baseline;

    /**
     * Constructor
     */
    public ConfigTreeRenderer() {
        super();
        setFont(new Font("Dialog", Font.PLAIN, 12));
        metrics = getFontMetrics(getFont());
        baseline = metrics.getLeading() + metrics.getAscent();
        // Keeps the default selection background so that applyColors can restore it after a greyed
        // row.
        selectionBackground = getBackgroundSelectionColor();
    }

    protected void applyColors(Object value) {
        if (value instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
            PmaCfgMenu item = (PmaCfgMenu)node.getUserObject();
            // Access bits for the node's active configuration; any bit left after the mask greys
            // the row and its highlights and switches the selection background to light grey.
            int access = item.fAccess[item.getActiveCfg()];
            access &= FLAG_MASK_144;
            if (access != 0) {
                blackColor = Color.gray;
                selectedTextColor = lightBlueColor;
                setBackgroundSelectionColor(Color.lightGray);
            }
            else {
                blackColor = Color.black;
                selectedTextColor = Color.blue;
                setBackgroundSelectionColor(selectionBackground);
            }
        }
    }

    /**
     * Need this to get the selected state
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value, 
        boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        // Icons are removed, because paintComponent draws only text, starting at x = 0.
        setIcon(null);
        applyColors(value);
        return this;
    }

    /**
     * Returns the pixel width of the drawn text so that the caller can advance the x position.
     */
    private int drawSegment(String s, Graphics g, int x) {
        g.drawString(s, x, baseline);
        return metrics.stringWidth(s);
    }

    /**
     * Override paintComponent to draw your own text.
     */
    public void paintComponent(Graphics g) {
        char[] chars = getText().toCharArray();
        // The buffer is at least as long as the text, so copying every character into it cannot
        // overflow.
        char[] tagValue = new char[Math.max(80, chars.length)];
        int offset = 0, j = 0;
        // A selected row uses the selection text colour for every segment, so highlights do not
        // show on it.
        g.setColor(selected ? getTextSelectionColor() : blackColor);
        for (int i = 0; i < chars.length; i++) {
            // Characters 6 and 21 are markers and are never drawn: text gathered before a marker
            // is drawn in the current colour, and then the colour switches. For text A, 6, B, 21,
            // C, segment A is drawn in the normal colour, B in the highlight colour and C in the
            // normal colour again.
            if (chars[i] == (char)6) { // start highlighted text
                if (j != 0) {
                    offset += drawSegment((new String(tagValue, 0, j)), g, offset);
                    j = 0;
                }
                g.setColor(selected ? getTextSelectionColor() : selectedTextColor);
                continue;
            }
            if (chars[i] == (char)21) { // end highlighted text
                if (j != 0) {
                    offset += drawSegment((new String(tagValue, 0, j)), g, offset);
                    j = 0;
                }
                g.setColor(selected ? getTextSelectionColor() : blackColor);
                continue;
            }
            tagValue[j++] = chars[i];
        }
        // Draws whatever follows the last marker.
        if (j != 0)
            drawSegment((new String(tagValue, 0, j)), g, offset);
    }
}

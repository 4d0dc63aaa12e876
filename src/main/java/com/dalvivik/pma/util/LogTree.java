/*
 * A Swing tree whose cells show validation entries: nodes holding an EntryValidationStatus are
 * drawn with that entry's icon and description, and the description is painted one character at a
 * time with special marks for codes a plain label cannot show. The renderer keeps the last
 * rendered entry in a field that its label UI reads while painting, so a cell's render call must
 * come before that cell is painted. Any other node renders as a fallback message in the normal
 * label style.
 */
package com.dalvivik.pma.util;

import com.dalvivik.pma.components.ConvertTables;
import com.dalvivik.pma.paa.EntryValidationStatus;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.plaf.basic.BasicLabelUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class LogTree extends JTree {
    /**
     * Installs the custom renderer and asks for ten visible rows when the scroll viewport is
     * sized.
     */
    public LogTree(DefaultMutableTreeNode root) {
        super(root);
        setCellRenderer(new TreeLogRenderer());
        setVisibleRowCount(10);
    }

    class TreeLogRenderer
    extends DefaultTreeCellRenderer
    implements TreeCellRenderer {
        /**
         * Entry of the cell being rendered, or null; reset on every render call so that non-entry
         * cells fall back to standard text painting.
         */
        EntryValidationStatus evs = null;
        public Component getTreeCellRendererComponent(JTree tree,
        Object value,
        boolean selected,
        boolean expanded,
        boolean leaf,
        int row,
        boolean hasFocus) {
            // The superclass sets colours, selection state and the default icon first; the icon
            // and text set below override them.
            super.getTreeCellRendererComponent(tree,
            value, selected, expanded, leaf, row, hasFocus);
            evs = null;
            if (value instanceof DefaultMutableTreeNode) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
                Object userObject = node.getUserObject();
                if (userObject instanceof EntryValidationStatus) {
                    evs = (EntryValidationStatus) userObject;
                    setIcon(evs.icon);
                    setText(evs.description);
                } else {
                    setText("Don't know how to render " + userObject);
                }
            } else {
                setText("Don't know how to render " + value);
            }
            // The same renderer instance is returned for every cell, which is why evs must be
            // reset on each call.
            return this;
        }

        /**
         * Swing calls updateUI when the label is created and when the look and feel changes, so
         * the custom text painting survives a look-and-feel switch.
         */
        public void updateUI() {
            setUI(new BasicLabelUI() {
                protected void paintEnabledText(JLabel l,
                Graphics g,
                String s,
                int textX,
                int textY) {
                    // validation entries get the custom character painting
                    if (evs != null) {
                        // Characters are drawn left to right and x advances by the width of each
                        // drawn piece, so substituted strings and colours can mix on one baseline.
                        FontMetrics fm = g.getFontMetrics(g.getFont());
                        int y = textY;
                        int x = textX;
                        char[] buf = s.toCharArray();
                        g.setColor(Color.black);
                        for (int i=0;i<buf.length ;i++ ) {
                            char ch = buf[i];
                            // Control codes below 0x20 are drawn in red as the string
                            // ConvertTables.ctrlCodes holds for that code, and the previous colour
                            // is then restored.
                            if (ch < 0x20) {	// control characters.
                        String tmp = ConvertTables.ctrlCodes[ch];
                        Color oldColor = g.getColor();
                        g.setColor(Color.red);
                        g.drawString(tmp, x, y);
                        x += fm.stringWidth(tmp);
                        g.setColor(oldColor);
                            } else if (ch < 0x7f) {	// normal characters.
                            g.drawChars(buf, i, 1, x, y);
                            x += fm.charWidth(buf[i]);
                            } else if (ch < 0x100) { // invalid chars above 7F
                        Color oldColor = g.getColor();
                        g.setColor(Color.red);
                        g.drawString(".", x, y);
                        x += fm.stringWidth(".");
                        g.setColor(oldColor);
                            } else if (ch < 0x105) {
                                int charOffset = ch - 256;
                                if (g.getColor() == Color.blue) {
                        g.setColor(Color.black);
                        g.drawChars(Entity.paramChars, charOffset, 1, x, y);
                                } else {
                        g.drawChars(Entity.paramChars, charOffset, 1, x, y);
                        g.setColor(Color.blue);
                                }
                            x += fm.charWidth(Entity.paramChars[charOffset]);
                            }
                        }
                    } else {
                        // Non-entry cells use the standard label painting.
                        super.paintEnabledText(l, g, s, textX, textY);
                    }
                }
            });
        }
    }
}

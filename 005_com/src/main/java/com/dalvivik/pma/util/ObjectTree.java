/*
 * Shows a tree whose nodes hold LogNode objects, drawing each node's icon and text and making
 * hidden characters visible. getTreeCellRendererComponent stores the cell's LogNode in the shared
 * field item just before the label is painted. The custom label UI reads that field to choose
 * between its own per-character painting and the default painting.
 */
package com.dalvivik.pma.util;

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

import com.dalvivik.pma.components.ControlCharNames;
import com.dalvivik.pma.cstupload.LogNode;

public class ObjectTree extends JTree {

    public ObjectTree(DefaultMutableTreeNode t) {
        super(t);
        setCellRenderer(new ObjectTreeRenderer(this));
        setVisibleRowCount(10);
    }

    static class ObjectTreeRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {

        private final ObjectTree tree;
        /**
         * Node of the cell being rendered, or null when the cell's node is not a LogNode.
         */
        LogNode item;

        ObjectTreeRenderer(ObjectTree t) {
            tree = t;
            item = null;
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

            // Cleared first so a non-LogNode cell does not reuse the previous cell's node.
            item = null;

            if (value instanceof DefaultMutableTreeNode) {
                Object o = ((DefaultMutableTreeNode) value).getUserObject();
                if (o instanceof LogNode) {
                    item = (LogNode) o;
                    setIcon(item.icon);
                    setText(item.text);
                } else {
                    setText("Don't know how to render " + o);
                }
            } else {
                setText("Don't know how to render " + value);
            }

            return this;
        }

        @Override
        public void updateUI() {
            // The custom label UI is installed here, rather than once, so it is put back whenever
            // the look and feel is updated.
            setUI(new BasicLabelUI() {
                @Override
                protected void paintEnabledText(JLabel l, Graphics g, String s, int textX, int textY) {
                    if (item != null) {
                        FontMetrics fm = g.getFontMetrics(g.getFont());
                        int y = textY;
                        int x = textX;
                        char chars[] = s.toCharArray();

                        g.setColor(Color.black);

                        for (int i = 0; i < chars.length; i++) {
                            char c = chars[i];
                            // Control codes below space are drawn in red as the entry of
                            // ControlCharNames.names at that code; for example, code 9 draws
                            // names[9].
                            if (c < ' ') {
                                String display = ControlCharNames.names[(int) c];
                                Color color = g.getColor();
                                g.setColor(Color.red);
                                g.drawString(display, x, y);
                                x += fm.stringWidth(display);
                                g.setColor(color);
                            } else if (c < 0177) {
                                g.drawChars(chars, i, 1, x, y);
                                x += fm.charWidth(chars[i]);
                            } else if (c <= 0377) {
                                Color color = g.getColor();
                                g.setColor(Color.red);
                                g.drawString(".", x, y);
                                x += fm.stringWidth(".");
                                g.setColor(color);
                            } else if (c < 0405) {
                                int glyphIndex = c - 0400;
                                if (g.getColor() == Color.blue) {
                                    g.setColor(Color.black);
                                    g.drawChars(GlyphTable.glyphs, glyphIndex, 1, x, y);
                                } else {
                                    g.drawChars(GlyphTable.glyphs, glyphIndex, 1, x, y);
                                    g.setColor(Color.blue);
                                }
                                x += fm.charWidth(GlyphTable.glyphs[glyphIndex]);
                            }
                        }
                    } else {
                        // This cell has no LogNode, so the standard label painting applies.
                        super.paintEnabledText(l, g, s, textX, textY);
                    }
                }
            });
        }
    }
}

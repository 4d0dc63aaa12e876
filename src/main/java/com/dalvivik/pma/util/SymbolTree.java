/*
 * Shows a tree whose nodes carry CstTreeNodeInfo user objects, each drawn with its icon and text,
 * painted so that non-printable characters stay visible. The renderer records the node it is
 * preparing in item, and its custom label UI checks item when painting. Control characters below
 * 32 are drawn as red names from ControlCharNames, codes 127 to 254 as a red dot, and codes 256 to
 * 260 as quote characters from EntityDescriptor that switch the text after them between black and
 * blue. Any other node shows a fallback message painted normally.
 */
package com.dalvivik.pma.util;

import com.dalvivik.pma.components.ControlCharNames;
import com.dalvivik.pma.pattern.CstTreeNodeInfo;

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

public class SymbolTree extends JTree {

    public SymbolTree(DefaultMutableTreeNode rootNode) {
        super(rootNode);
        this.setCellRenderer(new SymbolCellRenderer());
        // Sets how many rows the preferred viewport height covers when the tree sits in a scroll
        // pane.
        this.setVisibleRowCount(10);
    }

    class SymbolCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {

        /**
         * One renderer paints every row, so this holds the node of the cell last prepared; the
         * paint code reads it to choose custom or normal drawing.
         */
        CstTreeNodeInfo item = null;

        @Override
        public Component getTreeCellRendererComponent(
                JTree tree,
                Object value,
                boolean sel,
                boolean expanded,
                boolean leaf,
                int row,
                boolean hasFocus) {

            // Applies the default selection colours, icons and border before the icon and text are
            // replaced below.
            super.getTreeCellRendererComponent(
                    tree, value, sel,
                    expanded, leaf, row,
                    hasFocus);

            // Cleared on each call so a cell without CstTreeNodeInfo never paints with the
            // previous cell's item.
            item = null;

            if (value instanceof DefaultMutableTreeNode) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
                Object usrObj = node.getUserObject();
                if (usrObj instanceof CstTreeNodeInfo) {
                    item = (CstTreeNodeInfo) usrObj;
                    this.setIcon(item.icon);
                    this.setText(item.text);
                } else {
                    this.setText("Don't know how to render " + usrObj);
                }
            } else {
                this.setText("Don't know how to render " + value);
            }

            return this;
        }

        @Override
        public void updateUI() {
            // updateUI runs from the JComponent constructor and on look-and-feel changes, so
            // installing the UI here keeps the custom painting after a theme switch.
            setUI(new BasicLabelUI() {
                
                @Override
                protected void paintEnabledText(JLabel l, Graphics g, String str, int textX, int textY) {
                    if (item != null) {
                        FontMetrics fm = g.getFontMetrics(g.getFont());
                        int x = textX;
                        int y = textY;
                        char[] strChars = str.toCharArray();
                        // Text starts black whatever the selection foreground would be.
                        g.setColor(Color.black);
                        for (int c = 0; c < strChars.length; c++) {
                            // For example code 9 draws names[9] in red, moves x by that name's
                            // width, then restores the previous colour so text inside quotes stays
                            // blue.
                            if (strChars[c] < 32) {
                                String cName = ControlCharNames.names[strChars[c]];
                                Color curColor = g.getColor();
                                g.setColor(Color.red);
                                g.drawString(cName, x, y);
                                x += fm.stringWidth(cName);
                                g.setColor(curColor);
                            } else if (strChars[c] < 127) {
                                g.drawChars(strChars, c, 1, x, y);
                                x += fm.charWidth(strChars[c]);
                            } else if (strChars[c] < 255) {
                                Color curColor = g.getColor();
                                g.setColor(Color.red);
                                g.drawString(".", x, y);
                                x += fm.stringWidth(".");
                                g.setColor(curColor);
                            } else {
                                // Code 256 draws QUOTE_CHARS[0], up to 260 for QUOTE_CHARS[4]. An
                                // opening quote is drawn black and then turns the colour blue; the
                                // next one sets black before drawing, so quoted text is blue and
                                // both marks black. Code 255 and codes above 260 draw nothing and
                                // leave x unchanged.
                                if (strChars[c] > 255 && strChars[c] < 261) {
                                    if (g.getColor() == Color.blue) {
                                        g.setColor(Color.black);
                                        g.drawChars(EntityDescriptor.QUOTE_CHARS, (int) strChars[c] - 256, 1, x, y);
                                    } else {
                                        g.drawChars(EntityDescriptor.QUOTE_CHARS, (int) strChars[c] - 256, 1, x, y);
                                        g.setColor(Color.blue);
                                    }
                                    x += fm.charWidth(EntityDescriptor.QUOTE_CHARS[(int) strChars[c] - 256]);
                                }
                            }
                        }
                    } else {
                        // No CstTreeNodeInfo was found, so the label's standard painting draws the
                        // fallback message.
                        super.paintEnabledText(l, g, str, textX, textY);
                    }
                }
            });
        }
    }
}

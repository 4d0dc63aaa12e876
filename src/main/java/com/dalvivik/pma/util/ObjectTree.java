package com.dalvivik.pma.util;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

import com.dalvivik.pma.components.ControlCharNames;
import com.dalvivik.pma.paa.EntryValidationStatus;

public class ObjectTree extends JTree {

    public ObjectTree(DefaultMutableTreeNode tree) {
        super(tree);

        setCellRenderer(new NodeCellRenderer(this));
        setVisibleRowCount(10);

    }  // end of constructor()

    /**
     * Paints EntryValidationStatus nodes character by character so control characters and section markers
     * show in colour; other nodes get the default label painting.
     */
    static class NodeCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {

        EntryValidationStatus item;
        private final ObjectTree owner;

        NodeCellRenderer(ObjectTree tree) {
            owner = tree;
            item = null;
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value,
                boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {

            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

            // Cleared on every call so a node that is not a EntryValidationStatus falls back to the default
            // painting; the shared renderer paints right after being configured, so item matches
            // the row just set up.
            item = null;
            if ( value instanceof DefaultMutableTreeNode ) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
                value = node.getUserObject();
                if ( value instanceof EntryValidationStatus ) {
                    item = (EntryValidationStatus)value;
                    this.setIcon(item.icon);
                    this.setText(item.description);
                } else {
                    this.setText("Don't know how to render " + value);
                }
            } else {
                this.setText("Don't know how to render " + value);
            }

            return this;
        }

        public void updateUI() {
            // Installed from updateUI so a look-and-feel change keeps this painting rather than
            // replacing the UI.
            setUI(new BasicLabelUI() {

                protected void paintEnabledText(JLabel label, Graphics g, String s, int textX, int textY) {
                    if ( item != null ) {
                        FontMetrics fm = g.getFontMetrics(g.getFont());
                        int x = textX;
                        int y = textY;
                        int xx = x;
                        char[] chars = s.toCharArray();
                        // Each paint starts outside any section; blue marks text inside one.
                        g.setColor(Color.black);

                        // process all of the chars in this CstMessage
                        for ( int i = 0; i < chars.length; ++i ) {
                            char c = chars[i];
                            // Codes 0-31 are drawn by name in red and advance by the width of the
                            // name.
                            if ( c < 32) {
                                String cname = ControlCharNames.names[c];
                                // The colour is saved and restored so a red name does not end a
                                // blue section.
                                Color scolor = g.getColor();
                                g.setColor(Color.red);
                                g.drawString(cname, xx, y);
                                xx += fm.stringWidth(cname);
                                g.setColor(scolor);
                            } else if ( c < 127) {
                                g.drawChars(chars, i, 1, xx, y);
                                xx += fm.charWidth(chars[i]);
                            } else if ( c < 256 ) {
                                // Codes 127-255 are drawn as a red dot, again without disturbing a
                                // blue section.
                                Color scolor = g.getColor();
                                g.setColor(Color.red);
                                g.drawString(".", xx, y);
                                xx += fm.stringWidth(".");
                                g.setColor(scolor);
                            } else if ( c > 255 && c < 261 ) {
                                // Codes from 256 index ListingEntity.delimiters from 0; for
                                // example, 258 draws delimiters[2]. The delimiters themselves are
                                // drawn black, and only the text between an opening and a closing
                                // one is blue.
                                int j = c - 256;
                                // toggle section marks in this message
                                if ( g.getColor() == Color.blue ) {
                                    // end the section
                                    g.setColor(Color.black);
                                    g.drawChars(ListingEntity.delimiters, j, 1, xx, y);
                                } else {
                                    // start the section
                                    g.drawChars(ListingEntity.delimiters, j, 1, xx, y);
                                    g.setColor(Color.blue);
                                }
                                xx += fm.charWidth(ListingEntity.delimiters[j]);
                            }
                        }
                    } else {
                        super.paintEnabledText(label, g, s, textX, textY);
                    }
                }
            });
        }
    }
} // End of class ObjectTree

package com.dalvivik.pma.cfg;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class ConfigCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer, ConfigTokens {

    Color normalColor = Color.black;
    Color highlightColor = Color.blue;
    Color lightBlue = new Color(127, 127, 255);
    Color defaultSelectionColor;
    FontMetrics fontMetrics;
    int baseline;

    public ConfigCellRenderer() {
        super();
        setFont(new Font("Dialog", Font.PLAIN, 12));
        fontMetrics = getFontMetrics(getFont());
        baseline = fontMetrics.getLeading() + fontMetrics.getAscent();
        defaultSelectionColor = getBackgroundSelectionColor();
    }

    protected void updateColors(Object value) {
        if (value instanceof DefaultMutableTreeNode) {
            ConfigEntry entry = (ConfigEntry) ((DefaultMutableTreeNode) value).getUserObject();
            if ((entry.flags[entry.configNum] & 0x90) != 0) {
                normalColor = Color.gray;
                highlightColor = lightBlue;
                setBackgroundSelectionColor(Color.lightGray);
            } else {
                normalColor = Color.black;
                highlightColor = Color.blue;
                setBackgroundSelectionColor(defaultSelectionColor);
            }
        }
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        setIcon((Icon) null);
        updateColors(value);
        return this;
    }

    private int drawSegment(String data, Graphics g, int offset) {
        g.drawString(data, offset, baseline);
        return fontMetrics.stringWidth(data);
    }

    public void paintComponent(Graphics g) {
        char[] in = getText().toCharArray();
        char[] out = new char[in.length];
        int opos = 0;
        int offset = 0;

        g.setColor(selected ? getTextSelectionColor() : normalColor);
        for (int inpos = 0; inpos < in.length; inpos++) {
            switch (in[inpos]) {
                case '\u0006':
                    if (opos != 0) {
                        offset += drawSegment(String.valueOf(out, 0, opos), g, offset);
                        opos = 0;
                    }
                    g.setColor(selected ? getTextSelectionColor() : highlightColor);
                    break;
                case '\u0015':
                    if (opos != 0) {
                        offset += drawSegment(String.valueOf(out, 0, opos), g, offset);
                        opos = 0;
                    }
                    g.setColor(selected ? getTextSelectionColor() : normalColor);
                    break;
                default:
                    out[opos++] = in[inpos];
            }
        }
        if (opos != 0) {
            drawSegment(String.valueOf(out, 0, opos), g, offset);
        }
    }
}

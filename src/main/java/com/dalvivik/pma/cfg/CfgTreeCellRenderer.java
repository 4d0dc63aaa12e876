package com.dalvivik.pma.cfg;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class CfgTreeCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer, ConfigConstants {

    //  Colors for regular text. Black for enabled items, gray for disabled items.
    //  Highlighted text is blue, or a pale blue for disabled items. Text of a
    //  selected node is always drawn in the text selection color.
    Color textColor = Color.black;
    Color selectedTextColor = Color.blue;
    Color disabledSelectedColor = new Color(127, 127, 255);

    //  Color for node background when selected
    Color selectionBackground;

    //  Font metrics for coloring text within a node
    FontMetrics fontMetrics;
    int baselineY;

    //  menu item related values
    PmaCfgMenu menuItem;

    public static Icon plusIcon = PmaCfgFrame.resources.getImageIcon("circlePlus");
    public static Icon starIcon = PmaCfgFrame.resources.getImageIcon("circleStar");
    public static Icon replacementIcon = PmaCfgFrame.resources.getImageIcon("replacement");
    public static Icon minusIcon = PmaCfgFrame.resources.getImageIcon("circleMinus");
    public static Icon xIcon = PmaCfgFrame.resources.getImageIcon("circleX");
    public static Icon deltaMinusIcon = PmaCfgFrame.resources.getImageIcon("deltaMinus");
    public static Icon deltaPlusIcon = PmaCfgFrame.resources.getImageIcon("deltaPlus");
    public static Icon deltaIcon = PmaCfgFrame.resources.getImageIcon("delta");
    public static Icon migReportIcon = PmaCfgFrame.resources.getImageIcon("migReport");

    public CfgTreeCellRenderer() {
        setFont(new Font("Dialog", Font.PLAIN, 12));
        fontMetrics = this.getFontMetrics(getFont());
        baselineY = fontMetrics.getLeading() + fontMetrics.getAscent();

        selectionBackground = getBackgroundSelectionColor();
    }

    protected void updateColors(Object value) {
        if (value instanceof PmaCfgNode) {
            PmaCfgMenu menuItem = (PmaCfgMenu) ((PmaCfgNode) value).getUserObject();
            if (menuItem != null && ( (menuItem.isAdvanced(menuItem.getActiveCfg()) && menuItem.isAdvancedUserDisabled(menuItem.getActiveCfg())) || (menuItem.fAccess[menuItem.getActiveCfg()] & 0x90) != 0)) {
                textColor = Color.gray;
                selectedTextColor = disabledSelectedColor;
                setBackgroundSelectionColor(Color.lightGray);
            } else {
                textColor = Color.black;
                selectedTextColor = Color.blue;
                setBackgroundSelectionColor(selectionBackground);
            }
        }
    }

    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        FontMetrics metrics = this.getFontMetrics(getFont());

        char[] chars = getText().toCharArray();
        int textWidth = 0;
        for (int i = 0; i < chars.length; i++) {
            textWidth += metrics.charWidth(chars[i]);
        }
        d.width += textWidth;

        d.height = metrics.getHeight();

        return d;
    }

    /**
     * Sets the value of the current tree cell to <code>value</code>.
     * If <code>selected</code> is true, the cell will be drawn as if selected.
     * If <code>expanded</code> is true the node is currently expanded and
     * if <code>leaf</code> is true the node represents a leaf and if
     * <code>hasFocus</code> is true the node currently has focus.
     * <code>tree</code> is the JTree the receiver is being configured
     * for. Returns the Component that the renderer uses to draw the value.
     *
     * @return    the <code>Component</code> that the renderer uses to draw the value
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
        boolean leaf, int row, boolean hasFocus) {

        PmaCfgMenu parentMenu = null;

        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

        //  clear the icon
        setIcon(null);

        //  update text color based on if the menu item is enabled or disabled
        updateColors(value);

        if (PmaCfgFrame.fontChanged) {
            tree.setRowHeight(this.getPreferredSize().height);
            PmaCfgFrame.fontChanged = false;
        }

        if (value instanceof PmaCfgNode) {
            menuItem = (PmaCfgMenu) ((PmaCfgNode) value).getUserObject();

            if ( ( (PmaCfgNode) value).getParent() != null) {
                parentMenu = (PmaCfgMenu) ( ( (PmaCfgNode) ((PmaCfgNode) value).getParent())).getUserObject();
            }

            int stateType;
            if (parentMenu != null) {
                stateType = PmaCfgDataModel.getMenuState(parentMenu, menuItem);
            } else {
                stateType = menuItem.updateState;
            }

            if (PmaCfgFrame.showMenuChangeIcons) {
                setToolTipText(PmaCfgDataModel.getMenuToolTip(parentMenu, menuItem));

                //  pick the icon for the item's migration state
                switch (stateType) {
                    case 1:
                        setIcon(plusIcon);
                        break;
                    case 2:
                        setIcon(xIcon);
                        break;
                    case 3:
                        setIcon(minusIcon);
                        break;
                    case 4:
                        setIcon(deltaIcon);
                        break;
                    case 5:
                        setIcon(replacementIcon);
                        break;
                    case 6:
                        setIcon(migReportIcon);
                        break;
                    case 7:
                        setIcon(starIcon);
                        break;
                    case 8:
                        setIcon(deltaMinusIcon);
                        break;
                    case 9:
                        setIcon(deltaPlusIcon);
                        break;
                    case 11:
                        setIcon(deltaIcon);
                        break;
                }
            }
        }

        return this;
    }

    public void setFontFace(String fontFace, int fontSize) {
        setFont(new Font(fontFace, Font.PLAIN, fontSize));
        fontMetrics = this.getFontMetrics(getFont());
        baselineY = fontMetrics.getLeading() + fontMetrics.getAscent();
    }

    private int drawText(String text, Graphics g, int offset) {
        g.drawString(text.trim(), offset, baselineY);
        return fontMetrics.stringWidth(text);
    }

    public void paintComponent(Graphics g) {
        Icon currIcon;
        char[] altText = new char[getText().length()];
        int textLen = 0;
        int textOffset = 0;
        int iconWidth = 0;

        if ( (currIcon = getIcon()) != null) {
            iconWidth = currIcon.getIconWidth() + getIconTextGap();
            textOffset = iconWidth;
            currIcon.paintIcon(this, g, 0, 0);
        }
        char[] text = getText().trim().toCharArray();

        g.setColor(selected ? getTextSelectionColor() : textColor);

        //  '\u0006' starts highlighted text, '\u0015' returns to regular text
        for (int i = 0; i < text.length; i++) {
            if (text[i] == '\u0006') {
                if (textLen != 0) {
                    textOffset += drawText(String.valueOf(altText, 0, textLen), g, textOffset);
                    textLen = 0;
                }
                g.setColor(selected ? getTextSelectionColor() : selectedTextColor);
            } else if (text[i] == '\u0015') {
                if (textLen != 0) {
                    textOffset += drawText(String.valueOf(altText, 0, textLen), g, textOffset);
                    textLen = 0;
                }
                g.setColor(selected ? getTextSelectionColor() : textColor);
            } else {
                altText[textLen++] = text[i];
            }
        }
        if (textLen != 0) {
            textOffset += drawText(String.valueOf(altText, 0, textLen), g, textOffset);
        }
    }
}

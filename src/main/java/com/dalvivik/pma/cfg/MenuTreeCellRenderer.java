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

public class MenuTreeCellRenderer extends DefaultTreeCellRenderer
  implements TreeCellRenderer, ConfigConstants {

  Color textColor = Color.black;
  Color highlightColor = Color.blue;
  Color lightHighlightColor = new Color(127, 127, 255);
  Color defaultSelectionColor;

  FontMetrics fontMetrics;
  int baseline;

  public MenuTreeCellRenderer() {
    // let's do segmented greyed+user rendering
    setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    fontMetrics = this.getFontMetrics(this.getFont());
    baseline = fontMetrics.getLeading() + fontMetrics.getAscent();
    defaultSelectionColor = this.getBackgroundSelectionColor();
  }

  protected void updateColors(Object value) {
    if (value instanceof DefaultMutableTreeNode) {
      PmaCfgMenu node = (PmaCfgMenu)((DefaultMutableTreeNode)value).getUserObject();
      if ((node.fAccess[node.getActiveCfg()] & 0x90) == 0 && (node.fAccess[node.getActiveCfg()] & 0x100) == 0) {
        textColor = Color.black;
        highlightColor = Color.blue;
        this.setBackgroundSelectionColor(defaultSelectionColor);
      } else {
        textColor = Color.gray;
        highlightColor = lightHighlightColor;
        this.setBackgroundSelectionColor(Color.lightGray);
      }
    }
  }

  public Component getTreeCellRendererComponent(JTree tree, Object value,boolean sel,
    boolean expanded,boolean leaf, int row, boolean hasFocus) {

    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
    this.setIcon((Icon)null);
    updateColors(value);
    return this;
  }

  private int drawSegment (String s, Graphics g, int idx) {
    g.drawString(s, idx, baseline);
    return (fontMetrics.stringWidth(s));
  }

  public void paintComponent(Graphics g) {
    int i, segLen=0, idx=0;
    char [] text;
    char [] segment;

    text = this.getText().toCharArray();
    segment = new char[80];

    if (this.selected)
      g.setColor(this.getTextSelectionColor());
    else
      g.setColor(textColor);

    for (i=0; i<text.length; i++) {
      // '\u0006' switches to the highlight color, '\u0015' back to the text color
      if (text[i] == '\u0006') {
        if (segLen != 0) {
          idx += drawSegment(String.valueOf(segment, 0, segLen), g, idx);
          segLen = 0;
        }
        if (this.selected)
          g.setColor(this.getTextSelectionColor());
        else
          g.setColor(highlightColor);
      } else if (text[i] == '\u0015') {
        if (segLen != 0) {
          idx += drawSegment(String.valueOf(segment, 0, segLen), g, idx);
          segLen = 0;
        }
        if (this.selected)
          g.setColor(this.getTextSelectionColor());
        else
          g.setColor(textColor);
      } else {
        segment[segLen++] = text[i];
      }
    }
    if (segLen != 0)
      drawSegment(String.valueOf(segment, 0, segLen), g, idx);
  }
}

/*
 * Shows a tree of EntryValidationStatus nodes with their icon and description, and paints the
 * description so that hidden characters become visible. The renderer keeps the node it last
 * configured in a field, and its label UI reads that field while painting. Other nodes get default
 * text painting, while status nodes are drawn character by character.
 */
package com.dalvivik.pma.util;

import com.dalvivik.pma.components.ControlCharNames;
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

public class ItemTree extends JTree {

   public ItemTree(DefaultMutableTreeNode rootNode){
      super(rootNode);
      setCellRenderer(new NodeCellRenderer());
      setVisibleRowCount(10);
   }
   
  class NodeCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {
    /**
     * Status of the cell being drawn; set while configuring the renderer and read by the label UI
     * during painting.
     */
    EntryValidationStatus item = null;
    
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
      // Reset for each cell because the same renderer component draws every row, so a previous
      // status node must not trigger custom painting.
      item = null;
      // A node that is not a DefaultMutableTreeNode holding an EntryValidationStatus gets fallback
      // text and keeps item null.
      if (value instanceof DefaultMutableTreeNode){
        Object userObj = ((DefaultMutableTreeNode)value).getUserObject();
        if (userObj instanceof EntryValidationStatus){
          item = (EntryValidationStatus)userObj;
          setIcon(item.icon);
          setText(item.description);
        }
        else {
          setText("Don't know how to render "+userObj);
        }
      }
      else {
        setText("Don't know how to render "+value);
      }
      return this;      
    }
    
    public void updateUI(){
      // Installed from updateUI so the custom painting survives look-and-feel changes; only
      // enabled text is painted this way.
      setUI(new BasicLabelUI(){
          protected void paintEnabledText(JLabel l, Graphics g, String s, int textX, int textY) {
            // if we don't have custom item for this tree node, just draw the text
            if (item == null){
              super.paintEnabledText(l, g, s, textX, textY);
              return;
            }
            FontMetrics fm = g.getFontMetrics(g.getFont());
            int x = textX, y = textY;
            char[] buf = s.toCharArray();
            g.setColor(Color.black);
            // Characters below 32 are drawn as their names from ControlCharNames in red, 32..126
            // as themselves, and 127..255 as a red dot. 256..260 are drawn as symbols from
            // Entity.paramChars, and anything higher is skipped without advancing x.
            for (int i=0; i<buf.length; i++){
              char c = buf[i];
              if (c < 32){
                String name = ControlCharNames.names[c];
                Color old = g.getColor();
                g.setColor(Color.red);
                g.drawString(name, x, y);
                x += fm.stringWidth(name);
                g.setColor(old);
              }
              else if (c < 127){
                g.drawChars(buf, i, 1, x, y);
                x += fm.charWidth(buf[i]);
              }
              else if (c < 256){
                Color old = g.getColor();
                g.setColor(Color.red);
                g.drawString(".", x, y);
                x += fm.stringWidth(".");
                g.setColor(old);
              }
              else if (c < 261){
                // characters from 256 on index the symbol table
                int pos = c - 256;
                // Symbol characters toggle the colour. The first is drawn black and switches to
                // blue, so the following characters are blue until the next symbol, which is drawn
                // black and switches back. For example, a symbol, then ab, then a symbol paints ab
                // in blue. The check compares Color references.
                if (g.getColor() == Color.blue){
                  g.setColor(Color.black);
                  g.drawChars(Entity.paramChars, pos, 1, x, y);
                }
                else {
                  g.drawChars(Entity.paramChars, pos, 1, x, y);
                  g.setColor(Color.blue);
                }
                x += fm.charWidth(Entity.paramChars[pos]);
              }
            }    
          }
        });
    }
  }
   
}

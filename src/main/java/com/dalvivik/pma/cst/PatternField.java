package com.dalvivik.pma.cst;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.BadLocationException;

/**
 * Field of the pattern window holding a pattern's cells: plain characters, and character
 * classes (ByteRangeSet) inserted from the pop-up as set-member cells (0x4100 plus the code).
 */
public class PatternField extends InputEditor {

  /** Set-member compare bits of a character class cell. */
  public static final int CLASS_CELL = 0x4100;

  /** The character classes the pop-up offers. */
  private Vector items = new Vector();

  public PatternField() {
    super(CstUtil.INPUT_FIELD);
  }

  public void setItems(Vector characters) {
    items = characters;
  }

  protected boolean isCellBoxed(char packed) {
    return (packed & CLASS_CELL) == CLASS_CELL;
  }

  protected String getCellLabel(char packed) {
    if (isCellBoxed(packed)) {
      ByteRangeSet set = findClass(packed & 0xFF);
      return (set == null) ? "?" : set.getDescription();
    }
    return CstUtil.getLabel((char) (packed & 0xFF), field, mode);
  }

  private ByteRangeSet findClass(int code) {
    for (int i = 0; i < items.size(); i++) {
      ByteRangeSet set = (ByteRangeSet) items.elementAt(i);
      if (set.getCode() == code) {
        return set;
      }
    }
    return null;
  }

  protected void processMouseEvent(MouseEvent e) {
    if (e.isPopupTrigger() && isEnabled() && isEditable() && items.size() > 0) {
      final int position = viewToModel(e.getPoint());
      JPopupMenu menu = new JPopupMenu();
      for (int i = 0; i < items.size(); i++) {
        final ByteRangeSet set = (ByteRangeSet) items.elementAt(i);
        JMenuItem item = new JMenuItem(set.toString());
        item.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            try {
              getDocument().insertString(position, "" + (char) (CLASS_CELL | (set.getCode() & 0xFF)), null);
            } catch (BadLocationException ex) {
            }
          }
        });
        menu.add(item);
      }
      menu.show(this, e.getX(), e.getY());
      return;
    }
    super.processMouseEvent(e);
  }
}

package com.dalvivik.pma.cst;

import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * CST entry field with a pop-up that inserts references at the clicked position: patterns in
 * the input, input fields (or, in mode 10, protocols) in the output.
 */
public class PatternEditor extends InputEditor {

  /** The field's text. */
  protected CodeDocument document = new CodeDocument();
  /** Patterns of the input field that the output may copy, in order. */
  protected Vector items = new Vector();
  /** Protocols the output of mode 10 may name. */
  protected Vector secondaryItems = new Vector();

  private boolean popupEnabled = true;

  public PatternEditor(int field) {
    super(field);
    setDocument(document);
  }

  public void setPopupEnabled(boolean enabled) {
    popupEnabled = enabled;
  }

  protected void processMouseEvent(MouseEvent e) {
    if (e.isPopupTrigger() && isEnabled() && isEditable()) {
      JPopupMenu menu = buildPopup(viewToModel(e.getPoint()));
      if (menu.getComponentCount() > 0) {
        menu.show(this, e.getX(), e.getY());
      }
      return;
    }
    super.processMouseEvent(e);
  }

  /** The insert items for a position; none while the pop-up is disabled and not in mode 10. */
  JPopupMenu buildPopup(int position) {
    JPopupMenu menu = new JPopupMenu();
    if (field == CstUtil.OUTPUT_FIELD) {
      if (mode == 10) {
        for (int i = 0; i < secondaryItems.size(); i++) {
          addItem(menu, new ProtocolInsertItem(this, secondaryItems, position,
                                      secondaryItems.elementAt(i).toString()), i);
        }
      } else if (popupEnabled) {
        for (int i = 0; i < items.size(); i++) {
          Pattern pattern = (Pattern) items.elementAt(i);
          addItem(menu, new PatternInsertItem(this, items, true, position,
                                     (i + 1) + ": " + pattern.getText()), i);
        }
      }
    } else if (popupEnabled) {
      Vector patterns = CstManager.patterns;
      for (int i = 0; i < patterns.size(); i++) {
        addItem(menu, new PatternInsertItem(this, patterns, false, position,
                                   patterns.elementAt(i).toString()), i);
      }
    }
    return menu;
  }

  private void addItem(JPopupMenu menu, InsertItem item, int index) {
    item.setActionCommand(Integer.toString(index));
    menu.add(item);
  }

  /** Pop-up item that inserts one reference; its action command is the item's index. */
  public abstract class InsertItem extends JMenuItem implements ActionListener {
    public InsertItem(String description) {
      super(description);
      addActionListener(this);
    }
  }

  /** The field's document; inserts cells without attributes. */
  public static class CodeDocument extends PlainDocument {
    public void insertString(int offset, String cells) throws BadLocationException {
      insertString(offset, cells, null);
    }
  }
}

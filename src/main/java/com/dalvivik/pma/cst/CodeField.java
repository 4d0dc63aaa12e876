package com.dalvivik.pma.cst;

import java.util.Vector;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * One field of the entry editor (CommandPanel): 0 input, 1 output, 2 auxiliary input. After
 * each edit it tells its AttributeListeners the last cell typed (or that the field was cleared),
 * the patterns it holds and where they stand; in mode 10 it hands on the protocols.
 */
public class CodeField extends PatternEditor {

  /** Position of each pattern of this field, in order. */
  private int[] indexMap = new int[0];

  public CodeField(int field) {
    super(field);
    document.addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        contentChanged();
      }

      public void removeUpdate(DocumentEvent e) {
        contentChanged();
      }

      public void changedUpdate(DocumentEvent e) {
      }
    });
  }

  public void setMode(int mode) {
    this.mode = mode;
    if (field == CstUtil.INPUT_FIELD) {
      firePatternEvent(PatternEvent.PATTERNS_CHANGED,
                       (mode == 10) ? new Vector(CstManager.protocols) : new Vector());
    }
    revalidate();
    repaint();
  }

  /** Sets the cells and the mode they are shown for. */
  public void setTextForMode(String cells, int mode) {
    setMode(mode);
    setText(cells);
  }

  /** The input's patterns, which the output's pop-up offers. */
  public void setItems(Vector patterns) {
    items = patterns;
  }

  /** The protocols the output of mode 10 offers. */
  public void setSecondaryItems(Vector protocols) {
    secondaryItems = protocols;
  }

  /** Positions of the input's patterns, one per item. */
  public void setIndexMap(int[] map) {
    indexMap = map;
  }

  public int[] getIndexMap() {
    return indexMap;
  }

  public synchronized void addAttributeListener(AttributeListener l) {
    listenerList.add(AttributeListener.class, l);
  }

  public synchronized void removeAttributeListener(AttributeListener l) {
    listenerList.remove(AttributeListener.class, l);
  }

  private void contentChanged() {
    String cells = getText();
    if (cells.length() == 0) {
      firePatternEvent(PatternEvent.ATTRIBUTE_CLEARED, new Integer(-1));
    } else {
      firePatternEvent(PatternEvent.ATTRIBUTE_CHANGED,
                       new Integer(cells.charAt(cells.length() - 1)));
    }
    if (field != CstUtil.OUTPUT_FIELD) {
      Vector patterns = new Vector();
      int[] map = new int[cells.length()];
      for (int i = 0; i < cells.length(); i++) {
        char packed = cells.charAt(i);
        if (CstUtil.isMarker(packed, field, mode)) {
          Pattern pattern = CstManager.findPattern(packed & 0xFF);
          if (pattern != null) {
            map[patterns.size()] = i;
            patterns.addElement(pattern);
          }
        }
      }
      int[] positions = new int[patterns.size()];
      System.arraycopy(map, 0, positions, 0, positions.length);
      firePatternEvent(PatternEvent.PATTERNS_REMOVED, patterns);
      firePatternEvent(PatternEvent.PATTERNS_ADDED, positions);
    }
  }

  protected void firePatternEvent(int id, Object data) {
    PatternEvent event = new PatternEvent(this, id, data);
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == AttributeListener.class) {
        ((AttributeListener) listeners[i + 1]).attributesChanged(event);
      }
    }
  }
}

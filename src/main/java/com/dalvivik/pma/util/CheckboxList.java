package com.dalvivik.pma.util;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * 
 * A graphical component that contains check boxes in each line.<br>
 *          Contains object list, list model, and a render.
 */
public class CheckboxList extends JList {
  /**
   * The list always shows this model; setListData and the insert methods edit it in place instead
   * of replacing the model as JList.setListData would.
   */
  private DefaultListModel listModel = new DefaultListModel();

  private boolean allowMultipleSelections = true;

  private boolean requireSelection = false;

  /**
   * Row under the last mouse press, or -1 when the press hit no row; mouseReleased compares
   * against it so that a press and release on different rows toggle nothing.
   */
  private int pressedIndex = -1;

  /**
   * Constructor for a vector of data
   * 
   * @param listData
   */
  public CheckboxList(Vector listData) {
    this(listData.toArray());
  }

  /**
   * Constructor for a list of data
   * 
   * @param listData
   */
  public CheckboxList(Object[] listData) {

    // The model and renderer must be installed before setListData, which fills listModel through
    // addItem.
    setModel(listModel);
    setCellRenderer(new JCheckBoxCellRenderer());
    setListData(listData);
  }

  /**
   * Allow multiple selections
   * 
   * @param allowMultiple
   */
  public void setAllowMultipleSelection(boolean allowMultiple) {
    allowMultipleSelections = allowMultiple;
  }

  /**
   * Requires selection.
   * 
   * @param required
   */
  public void setRequiresSelection(boolean required) {
    requireSelection = required;
    // Turning the requirement on with nothing checked checks the first row; on an empty list that
    // index is out of range and nothing gets checked.
    if (requireSelection && getSelectedIndices().length == 0) {
      setSelectedIndex(0);
    }
  }

  /**
   * Replaces the data in the model
   * 
   * @param listData
   */
  @Override
  public void setListData(Object[] listData) {
    // renew data element and rebuild the entire data.
    listModel.removeAllElements();

    if ((listData != null) && listData.length > 0) {
      for (int i = 0; i < listData.length; i++) {
        addItem(listData[i]);
      }
    }
  }

  /**
   * Append an item to the list
   * 
   * @param item
   */
  public void addItem(Object item) {
    // Add an item at the end position of list of JcheckBox objects.
    insertItem(item, listModel.getSize());
  }

  /**
   * Insert an item at the selected index position
   * 
   * @param item
   */
  public void insertItem(Object item) {
    // nothing is inserted when no item is selected
    int index = getSelectedIndex();
    if (index >= 0) {
      insertItem(item, index);
    }
  }

  /**
   * index must lie in 0..size; addItem passes size to append at the end.
   */
  private void insertItem(Object item, int index) {
    listModel.insertElementAt(item, index);
  }

  /**
   * Update the checked status at given index
   * 
   * @param check
   * @param index
   */
  public void setChecked(boolean check, int index) {
    // The checked state is the JList selection, so a check made here ignores
    // allowMultipleSelections and requireSelection.
    if (check) {
      addSelectionInterval(index, index);
    } else {
      removeSelectionInterval(index, index);
    }
  }

  /**
   * Return the checked status at given index
   * 
   * @param index
   * @return
   */
  public boolean getChecked(int index) {
    return isSelectedIndex(index);
  }

  /**
   * get list item at given index position
   * 
   * @param index
   * @return
   */
  public Object getItemAt(int index) {
    return listModel.elementAt(index);
  }

  /**
   * Process events at each line
   * 
   * @param me
   */
  @Override
  public void processMouseEvent(MouseEvent me) {
    // Only press and release are handled, and the base class never sees them, so the default JList
    // click selection cannot interfere with the toggling.
    int id = me.getID();
    if (id == MouseEvent.MOUSE_PRESSED) {
      mousePressed(me);
    } else if (id == MouseEvent.MOUSE_RELEASED) {
      mouseReleased(me);
    }
  }

  /**
   * process event during mouse move.
   * 
   * @param me
   */
  @Override
  public void processMouseMotionEvent(MouseEvent me) {
  }

  /**
   * Render check boxes in the check box list
   * 
   */
  private class JCheckBoxCellRenderer extends JCheckBox implements ListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList listbox, Object value, int index,
        boolean isSelected, boolean cellHasFocus) {
      // This sets the list background to the checkbox background on every paint, so rows look the
      // same whether selected or not.
      listbox.setBackground(getBackground());

      setSelected(isSelected);
      // A null item throws here during painting.
      setText(value.toString());
      return this;
    }
  }

  /**
   * Mouse event processor when mouse is pressed
   * 
   */
  public void mousePressed(MouseEvent e) {
    JList list = (JList) e.getSource();
    // locationToIndex returns the nearest row for points below the last one, and -1 only on an
    // empty list.
    pressedIndex = list.locationToIndex(e.getPoint());
  }

  /**
   * Toggles the item when released on the same line it was pressed on, then updates display
   * 
   */
  public void mouseReleased(MouseEvent e) {
    int index = locationToIndex(e.getPoint());
    if (index == pressedIndex) {
      if (isSelectedIndex(index)) {
        // A checked row is unchecked unless it is the last checked row and a selection is
        // required.
        if ((!requireSelection) || (getSelectedIndices().length > 1)) {
          removeSelectionInterval(index, index);
        }
      } else {
        if (allowMultipleSelections) {
          addSelectionInterval(index, index);
        } else {
          // In single mode, checking a row clears every other check.
          setSelectedIndex(index);
        }
      }
      repaint();
    }
  }
}

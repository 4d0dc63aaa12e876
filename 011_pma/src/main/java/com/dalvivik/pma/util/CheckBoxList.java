/*
 * A Swing list that draws each item as a check box and replaces the default mouse handling with
 * its own. A press records the cell under the pointer, and a release on that same cell toggles the
 * cell's selection. Items live in a private DefaultListModel that the constructors install before
 * filling it, so setListData and the add and insert methods all write into that one model. The
 * multiSelect flag chooses between adding to the selection and replacing it, and alwaysSelectOne
 * keeps the last selected cell from being cleared.
 */
package com.dalvivik.pma.util;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/*  A list whose cells are drawn as check boxes; a click on a cell toggles
 *  its selection.
 * */
public class CheckBoxList extends JList {
  /* --------------------------- constructor ------------------------------- */
  public CheckBoxList(Vector p_items)
  {
    // Converts the vector to an array and reuses the array constructor.
    this(p_items.toArray());
  }

  public CheckBoxList(Object args[])
  {
    // Field initializers run before this body, so model already exists here; it is installed
    // before setListData fills it so the items show in this list.
    setModel(model);
    setCellRenderer(new CheckBoxRenderer(this));
    setListData(args);
  }

  public void setMultiSelect(boolean multiSelect)
  {
    this.multiSelect = multiSelect;
  }

  public void setAlwaysSelectOne(boolean selectOne)
  {
    this.alwaysSelectOne = selectOne;
    // Turning the rule on while nothing is selected selects the first cell.
    if (alwaysSelectOne && (getSelectedIndices().length == 0))
      setSelectedIndex(0);
  }

  public void setListData(Object args[])
  {
    // Overrides JList.setListData so the shared model is emptied and refilled rather than
    // replaced; a null or empty array leaves the list empty.
    model.removeAllElements();
    if(args != null && args.length > 0)
    {
      for (int ii=0; ii<args.length; ii++)
        addElement(args[ii]);
    }
  }

  public void addElement(Object obj)
  {
    insertElement(obj, model.getSize());
  }

  public void insertAtSelection(Object obj)
  {
    // getSelectedIndex gives the lowest selected index, or -1 when nothing is selected, in which
    // case nothing is inserted; otherwise the new item takes that index and pushes the selected
    // item down.
    int firstSelected = getSelectedIndex();
    if (firstSelected >= 0)
      insertElement(obj, firstSelected);
  }

  private void insertElement(Object obj, int i)
  {
    model.insertElementAt(obj, i);
  }

  public void setItemSelected(boolean state, int i)
  {
    if (state)
      addSelectionInterval(i, i);
    else
      removeSelectionInterval(i, i);
  }

  public boolean isItemSelected(int i)
  {
    return isSelectedIndex(i);
  }

  public Object getElementAt(int i)
  {
    return model.elementAt(i);
  }

  /**
   * Events with other ids, such as clicks, enter and exit, are dropped, and super is never called,
   * so JList's own mouse listeners never see these events.
   */
  public void processMouseEvent(MouseEvent e)
  {
    final int id = e.getID();
    if(id == MouseEvent.MOUSE_PRESSED)
      recordPress(e);
    else if (id == MouseEvent.MOUSE_RELEASED)
      handleRelease(e);
  }

  /**
   * Dropping motion events means a drag never extends the selection.
   */
  public void processMouseMotionEvent(MouseEvent e)
  {
    // mouse motion is ignored
  }

  /**
   * One check box instance draws every cell; its checked state mirrors the cell's selection and
   * its label is the item's toString, so items must be non-null.
   */
  private static class CheckBoxRenderer
    extends JCheckBox
    implements ListCellRenderer
  {
    private CheckBoxRenderer(CheckBoxList list)
    {
      owner = list;
    }

    public Component getListCellRendererComponent(JList list,
      Object value, // value to display
      int index, // cell index
      boolean isSelected, // is the cell selected
      boolean cellHasFocus)// the list and the cell have the focus
    {
      JList uselessList = (JList)list;
      // Copies the check box's background onto the list, so the list and its cells share one
      // color.
      uselessList.setBackground(getBackground());
      this.setSelected(isSelected);
      setText(value.toString());
      return this;
    }
    private final CheckBoxList owner;
  }

  public void recordPress(MouseEvent e)
  {
    // locationToIndex returns the nearest cell, or -1 only for an empty list, so a press below the
    // last item records the last index.
    pressedIndex = ((JList)e.getSource()).locationToIndex(e.getPoint());
  }

  public void handleRelease(MouseEvent e)
  {
    int index = locationToIndex(e.getPoint());
    // The toggle happens only when press and release land on the same cell; a press on cell 2
    // released over cell 4 changes nothing.
    if (index == pressedIndex)
    {
      // A selected cell is cleared; an unselected cell joins the selection when multiSelect is on,
      // otherwise it replaces the selection.
      if (isSelectedIndex(index))
      {
        // With alwaysSelectOne on, a cell is cleared only while some other cell stays selected.
        if ((! alwaysSelectOne) || (getSelectedIndices().length > 1))
          removeSelectionInterval(index, index);
      }
      else if (multiSelect)
        addSelectionInterval(index, index);
      else
        setSelectedIndex(index);
      repaint();
    }
  }

  private DefaultListModel model = new DefaultListModel();
  private boolean multiSelect = true;
  private boolean alwaysSelectOne = false;
  /**
   * Cell under the most recent press; -1 before any press.
   */
  private int pressedIndex = -1;

}

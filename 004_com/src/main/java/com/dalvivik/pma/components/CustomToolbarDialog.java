/*
 * Lets the user choose which entries of a resource-defined item list appear on a custom toolbar,
 * shown as a list of checkboxes broken up by separators. populate builds one cell per key of the
 * full list and checks an item by walking the selected key list in step with it, so the selected
 * keys are expected in the full list's order. OK writes the checked keys back into
 * preferences.customToolbars, replacing the entry at toolbarIndex or appending a new one when the
 * index is 99999. Clear all, set all and restore defaults only change checkbox states, and nothing
 * is stored until OK.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.ProductPreferences;
import com.dalvivik.pma.ui.BaseDialog;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class CustomToolbarDialog extends BaseDialog
{

  ResourceUiFactory resources3 = ProductFrame.messages;
  JButton clearAllButton = new JButton(ProductFrame.messages.getLabel("clearall"));
  JButton setAllButton = new JButton(ProductFrame.messages.getLabel("setall"));
  JButton restoreDefaultsButton = new JButton(ProductFrame.messages.getLabel("restoredef"));

  JPanel mainPanel = new JPanel(new BorderLayout());
  JPanel flowPanel = new JPanel(new FlowLayout());
  JPanel buttonPanel2 = new JPanel(new FlowLayout());
  JPanel gridPanel = new JPanel(new GridLayout(10, 1));
  JScrollPane scrollPane = new JScrollPane();

  public Vector listModel = new Vector();

  private JList itemList;

  /**
   * Holds one cell per allItemKeys entry at the same index, a JSeparator for keys starting with
   * '-' and a JCheckBox otherwise; applyChanges, setAllChecked, restoreDefaults, the renderer and
   * the mouse listener all rely on that alignment.
   */
  private Vector cellComponents;

  private String[] allItemKeys;
  private String[] defaultItemKeys;
  private String[] selectedItemKeys;

  private ProductFrame parent;
  private ProductPreferences preferences;
  private String sourceListKey;
  private String defaultListKey;
  /**
   * Position of the toolbar being edited in preferences.customToolbars, or 99999 when a new
   * toolbar is being created.
   */
  private int toolbarIndex;

  // index of a newly added toolbar in preferences.customToolbars
  private int savedIndex;

  public CustomToolbarDialog(ProductFrame parent, int toolbarIndex, String sourceListKey,
                              String defaultListKey)
  {
    super(parent);

    this.parent = parent;
    this.toolbarIndex = toolbarIndex;
    this.sourceListKey = sourceListKey;
    this.defaultListKey = defaultListKey;

    preferences = parent.getCurrentPreferences();
    setTitle(resources3.getTitle("customtoolbar"));

    try
    {
      // A failure here is only printed; the dialog is still placed and may be only partly built.
      populate();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    DialogPlacer.placeDialog(parent, this);
  }

  @Override
  public void populate() throws Exception
  {

    setSize(new Dimension(350, 411));
    ((GridLayout) gridPanel.getLayout()).setVgap(5);
    gridPanel.add(clearAllButton);
    gridPanel.add(setAllButton);
    gridPanel.add(restoreDefaultsButton);
    buttonPanel2.add(gridPanel);
    mainPanel.add(scrollPane, "Center");
    mainPanel.add(buttonPanel2, "East");
    mainPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));

    addToCenter(mainPanel, "Center");

    clearAllButton.addActionListener(this);
    setAllButton.addActionListener(this);
    restoreDefaultsButton.addActionListener(this);

    allItemKeys = resources3.getStringArray(sourceListKey);
    defaultItemKeys = resources3.getStringArray(defaultListKey);

    // For an existing toolbar, the saved StringBuffer of space-separated keys is split back into
    // keys; a new toolbar starts from the default keys.
    if (toolbarIndex != 99999)
    {
      selectedItemKeys = resources3.split(((StringBuffer) preferences.customToolbars.elementAt(toolbarIndex))
          .toString());
    }
    else
    {
      selectedItemKeys = defaultItemKeys;
    }

    itemList = new JList(listModel);
    cellComponents = new Vector(allItemKeys.length);
    JCheckBox box;
    // Index into selectedItemKeys that advances only on a match, so keys out of order are missed:
    // with all = [a, b, c] and selected = [c, a], a and b never match c, c matches, and a is left
    // unchecked.
    int selectedPos = 0;

    for (int k = 0; k < allItemKeys.length; k++)
    {
      // handle separator lines (keys beginning with '-')
      if (allItemKeys[k].startsWith("-"))
      {
        cellComponents.addElement(new JSeparator());

        // a matching separator in the selected list is skipped as well
        if (selectedPos < selectedItemKeys.length
            && allItemKeys[k].compareTo(selectedItemKeys[selectedPos]) == 0)
        {
          selectedPos++;
        }
      }
      else
      {
        box = new JCheckBox();
        box.setLayout(new GridBagLayout());
        box.add(new JLabel(resources3.getLabel(allItemKeys[k]), resources3.getIcon(allItemKeys[k]),
            SwingConstants.LEFT), new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 15, 0, 0), 0, 0));
        // Gives the checkbox the list's background so rows look uniform.
        box.setBackground(itemList.getBackground());

        // set checkbox as selected if item list contains this item
        if (selectedPos < selectedItemKeys.length
            && allItemKeys[k].compareTo(selectedItemKeys[selectedPos]) == 0)
        {
          box.setSelected(true);
          selectedPos++;
        }

        cellComponents.addElement(box);
      }
    }

    // The renderer ignores the list's value and returns the stored cell component, so the painted
    // checkbox is the one whose state is kept.
    itemList.setCellRenderer(new CheckBoxRenderer());
    itemList.setListData(cellComponents);
    itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    itemList.addMouseListener(new ToggleMouseListener());

    scrollPane.getViewport().add(itemList, null);
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {

    Object source = event.getSource();
    String actionCommand = event.getActionCommand();

    // The "ok" and "cancel" commands are checked before the button sources.
    if (actionCommand.equals("ok"))
    {
      applyChanges();
    }
    else if (actionCommand.equals("cancel"))
    {
      cancelChanges();
    }
    else if (source == restoreDefaultsButton)
    {
      restoreDefaults();
    }
    else if (source == clearAllButton)
    {
      setAllChecked(false);
    }
    else if (source == setAllButton)
    {
      setAllChecked(true);
    }
  }

  void applyChanges()
  {

    // Set to 1 right after a separator is written and reset by each checked item, so separators
    // with no checked item between them collapse: cells [sep, A unchecked, sep, B checked] give "-
    // B ".
    int pending = 0;
    StringBuffer buffer = new StringBuffer();

    // build string of command names for user-defined toolbar, may include '-'
    // separators,
    // but don't insert consecutive separators.
    for (int k = 0; k < cellComponents.size(); k++)
    {
      if (cellComponents.elementAt(k) instanceof JCheckBox)
      {
        if (((JCheckBox) cellComponents.elementAt(k)).isSelected())
        {
          // Every key is followed by a space, so the stored string ends with a space.
          buffer.append(allItemKeys[k] + ' ');
          pending = 0;
        }
      }
      else
      { // separator found
        if (pending == 0)
        {
          buffer.append("- ");
          pending = 1;
        }
      }
    }

    if (toolbarIndex == 99999)
    {
      preferences.customToolbars.addElement(buffer);
      // savedIndex is set only here; when an existing toolbar is edited it keeps its initial 0.
      savedIndex = preferences.customToolbars.size() - 1;
    }
    else
    {
      preferences.customToolbars.setElementAt(buffer, toolbarIndex);
    }

    // Marks the dialog as accepted; isValid reports this so callers can tell OK from cancel.
    this.valid = true;
    setVisible(false);
  }

  void cancelChanges()
  {
    setVisible(false);

  }

  void setAllChecked(boolean checked)
  {
    // allItemKeys.length equals the size of cellComponents, so every cell is visited.
    for (int k = 0; k < allItemKeys.length; k++)
    {
      if (cellComponents.elementAt(k) instanceof JCheckBox)
      {
        ((JCheckBox) cellComponents.elementAt(k)).setSelected(checked);
      }
    }

    repaint();
  }

  void restoreDefaults()
  {
    // Everything is cleared first so only the default keys end up checked.
    setAllChecked(false);
    int selectedPos = 0;

    // Uses the same in-step walk as populate and stops once every default key has been matched.
    for (int k = 0; k < allItemKeys.length && selectedPos < defaultItemKeys.length; k++)
    {
      if (cellComponents.elementAt(k) instanceof JCheckBox)
      {
        // set checkbox as selected if item list contains this item
        if (allItemKeys[k].compareTo(defaultItemKeys[selectedPos]) == 0)
        {
          ((JCheckBox) cellComponents.elementAt(k)).setSelected(true);
          selectedPos++;
        }
      }
      else
      {
        // a matching separator in the default list is skipped as well
        if (allItemKeys[k].compareTo(defaultItemKeys[selectedPos]) == 0)
        {
          selectedPos++;
        }
      }
    }

    repaint();
  }

  /**
   * Renders by handing back the cell stored at the row index rather than configuring itself.
   */
  class CheckBoxRenderer extends JCheckBox implements ListCellRenderer
  {
    public java.awt.Component getListCellRendererComponent(JList list, Object value,
                                                             int index, boolean isSelected,
                                                             boolean cellHasFocus)
    {

      return (java.awt.Component) cellComponents.elementAt(index);
    }
  }

  class ToggleMouseListener extends MouseAdapter
  {
    /**
     * Row under the last press; -1 until the first press.
     */
    int pressedIndex = -1;

    @Override
    public void mousePressed(MouseEvent event)
    {
      JList list = (JList) event.getSource();
      pressedIndex = list.locationToIndex(event.getPoint());
    }

    @Override
    public void mouseReleased(MouseEvent event)
    {
      JList list = (JList) event.getSource();
      int index = list.locationToIndex(event.getPoint());

      // Toggles only when press and release land on the same row, so dragging across rows changes
      // nothing; separators never toggle.
      if (index == pressedIndex)
      {
        Object obj = cellComponents.elementAt(index);

        if (cellComponents.elementAt(index) instanceof JCheckBox)
        {
          JCheckBox box = (JCheckBox) obj;
          box.setSelected(!box.isSelected());
          list.repaint();
        }
      }
    }
  }

  @Override
  public boolean isValid()
  {
    // Returns the flag set by applyChanges rather than the component layout state.
    return this.valid;
  }

  // return index of saved toolbar preferences (in ProductPreferences.customToolbars)
  public int getSavedIndex()
  {
    // Only meaningful after OK on a new toolbar (index 99999); then it is the position of the
    // appended entry.
    return savedIndex;
  }
}

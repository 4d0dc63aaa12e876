/*
 * Swing dialog for editing the list of data fields: the entry controls above a ListEditor build a
 * DataField, which is validated and then added, inserted or updated in the list. The list is
 * loaded from the data-field entity container in GpioProperties and, on OK, written to the
 * BLOCK_DATA_FIELDS entity block. Button presses and list notifications all arrive in
 * actionPerformed as command strings. nvmSizeUsed tracks the total size of fields flagged
 * non-volatile, caps it at MAX_NVM_SIZE, and follows the list's itemAdded and itemRemoved
 * notifications. Changing a field's type or removing it is refused when the parent GpioBase
 * reports that something uses the field.
 */
package com.dalvivik.pma.gpio;

import com.dalvivik.pma.layout.BaseDialog;
import com.dalvivik.pma.paa.EntryValidationStatus;
import com.dalvivik.pma.util.ListEditor;
import com.dalvivik.pma.util.LogTree;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;

/**
* <p>Title: DefineDataFieldsDialog</p>
* <p>Description: The DefineDataFieldsDialog class defines the data fields
* maintained by the GPIO manager.</p>
*/
public class DefineDataFieldsDialog extends BaseDialog {

  /** maximum non volatile size used */
  public static final int MAX_NVM_SIZE = 128;

  /** resources for this dialog */
  private ResourceHandler resources;
  
  /** list editor */
  private ListEditor listEditor;
  
  /** name text field */
  private JTextField jtfName;
  
  /** type combo box */
  private JComboBox jcbType;

  /** initial value spin box, used for numbers only */
  private GpioSpinBox psbInitialValue;

  /** initial value text field, used for non-numbers only */
  private JTextField jtfInitialValue;

  /** store non volatile check box */
  private JCheckBox jcbStoreNvm;

  /** size used of non volatile ram */
  private int nvmSizeUsed;

  /**
  * Constructs the DefineDataFieldsDialog
  */
  public DefineDataFieldsDialog(JFrame aFrame) {
    super(aFrame);
    
    // Dialog titles and messages are looked up in this bundle under keys such as defineDataFields,
    // nameNotDefined and duplicateName.
    resources    = new ResourceHandler('e',"com.dalvivik.pma.resources.GpioConfigManager");

    listEditor   = new ListEditor(255);
    jtfName      = new JTextField();
    jcbType      = new JComboBox(DataField.LONG_TYPE_DESCRIPTIONS);
    // Starts at 0 with a range of 0 to 255 until typeChangedActionPerformed applies the limits of
    // the selected integer type.
    psbInitialValue = new GpioSpinBox(0l,0l,255l);
    jtfInitialValue = new JTextField();
    jcbStoreNvm = new JCheckBox("Non Volatile");
    // Changes only through itemAdded and itemRemoved notifications from the list editor.
    nvmSizeUsed = 0;

    try {
      setTitle(resources.getTitle("defineDataFields"));
      init();
      // Loads the current data fields; okActionPerformed writes the edited list back to the
      // data-field block.
      listEditor.setListData(GpioProperties.getEntityContainer(CommonConstants.ENTITY_DATA_FIELD).toArray());
      setDefaultButton("add");
      setCycleFocusOnEnter(true);
      setVisible(true);
    } catch (Exception e) {
    }
  }
  
  /**
  * Initialize the dialog
  * @exception Exception
  */
  public void init() throws Exception {
    JPanel mainPanel = new JPanel(new GridBagLayout());
    mainPanel.setBorder(BorderFactory.createEtchedBorder());
    mainPanel.add(new JLabel("Name:"),
                 new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.EAST,
                                        GridBagConstraints.NONE,
                                        new Insets(5,5,0,11),0,0));
    mainPanel.add(jtfName,new GridBagConstraints(1,0,1,1,1.0,0.0,GridBagConstraints.WEST,
                                 GridBagConstraints.BOTH,new Insets(5,0,0,5),0,0));
    mainPanel.add(new JLabel("Type:"),new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.EAST,
                                        GridBagConstraints.NONE,new Insets(5,5,0,11),0,0));
    mainPanel.add(jcbType,new GridBagConstraints(1,1,1,1,0.0,0.0,GridBagConstraints.WEST,
                                 GridBagConstraints.HORIZONTAL,new Insets(5,0,5,5),0,0));
    mainPanel.add(new JLabel("Initial Value"),new GridBagConstraints(2,0,1,1,1.0,0.0,GridBagConstraints.WEST,
                                        GridBagConstraints.NONE,new Insets(5,5,0,5),0,0));
    // The spin box and the text field share grid cell (2,1); init hides the text field, and
    // typeChangedActionPerformed shows one of them for the selected type.
    mainPanel.add(psbInitialValue,new GridBagConstraints(2,1,1,1,1.0,0.0,GridBagConstraints.EAST,
                                        GridBagConstraints.BOTH,
                                        new Insets(5,5,5,5),0,0));
    mainPanel.add(jtfInitialValue,new GridBagConstraints(2,1,1,1,1.0,0.0,GridBagConstraints.EAST,
                                        GridBagConstraints.BOTH,
                                        new Insets(5,5,5,5),0,0));
    mainPanel.add(jcbStoreNvm,new GridBagConstraints(1,2,1,1,0.0,1.0,GridBagConstraints.EAST,
                                                     GridBagConstraints.HORIZONTAL,
                                                     new Insets(5,0,5,0),0,0));
    // List editor commands such as add, insert, update, remove, itemAdded and itemRemoved all
    // reach actionPerformed.
    listEditor.addActionListener(this);
    jtfInitialValue.setVisible(false);
    jcbType.setActionCommand("typeChanged");
    jcbType.addActionListener(this);

    addControl(mainPanel,BorderLayout.NORTH);
    addControl(listEditor,BorderLayout.CENTER);

    pack();
    setSize(450,getHeight());
  }

  /**
  * Gets the data fields from the dialog
  * @return Object[]
  */
  public Object[] getDataFields() {
    return listEditor.getlistData();
  }

  /**
  * Gets the active data field from the dialog
  * @return DataField
  */
  private DataField getDataField() {
    // The combo box index is passed as the field type, and editActionPerformed selects the index
    // from getType, so LONG_TYPE_DESCRIPTIONS must stay in type order.
    DataField newField = DataFieldFactory.getInstance(jcbType.getSelectedIndex());
    newField.setName(jtfName.getText());
    // Text field visibility decides the value kind: its text for string fields, otherwise the spin
    // box value as a Long.
    if (jtfInitialValue.isVisible())
      newField.setInitialValue(jtfInitialValue.getText());
    else
      newField.setInitialValue(new Long(psbInitialValue.getLongValue()));
    // Flag 0 marks a field as non-volatile; the size accounting and validation test the same flag.
    if (jcbStoreNvm.isSelected())
      newField.setFlag(0);
    return newField;
  }

  /**
  * Clears the entry fields
  */
  private void newActionPerformed() {
    jtfName.setText("");
    jtfInitialValue.setText("");
    // Selecting an index fires the combo box action, so typeChangedActionPerformed restores the
    // controls for the first type.
    jcbType.setSelectedIndex(0);
    jcbStoreNvm.setSelected(false);
  }

  /**
  * Updates the total size used for non volatile fields
  * @param aSource : object
  */
  private void itemAddedActionPerformed(Object aSource) {
    DataField dataField = (DataField)aSource;
    // Only non-volatile fields count, e.g. two flagged fields of size 4 raise the total to 8.
    if (dataField.testFlag(0))
      nvmSizeUsed = nvmSizeUsed + dataField.getSize();
  }

  /**
  * Adds a data field to the list
  */
  private void addActionPerformed() {
    DataField dataField = getDataField();
    // With a null old field, the new field may not share a name with any listed field.
    if (validateDataField(dataField,null))
      listEditor.addItem(dataField);
  }

  /**
  * Validates data field
  * @param aDataField : DataField
  * @return boolean is valid ?
  */
  private boolean validateDataField(DataField aDataField,DataField aOldField) {
    String name = aDataField.getName();
    if (name.length() == 0) {
      JOptionPane.showMessageDialog(this,resources.getMessage("nameNotDefined"),
                                    resources.getTitle("error"),JOptionPane.ERROR_MESSAGE);
      return false;
    }
    Object[] fields = listEditor.getlistData();
    for (int i = 0;i < fields.length;i++) {
      // Fields are compared by identity with aOldField, so an updated field may keep its own name
      // while any other equal name is a duplicate.
      if ((DataField)fields[i] != aOldField &&
          name.equals(((DataField)fields[i]).getName())) {
        JOptionPane.showMessageDialog(this,resources.getMessage("duplicateName"),
                                      resources.getTitle("error"),JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    if (aDataField.testFlag(0)) {
      // On update the old field's share is taken off first: with 124 bytes used, replacing a
      // 4-byte non-volatile field by an 8-byte one gives 124 + 8 - 4 = 128 and passes, while a new
      // 8-byte field gives 132 and is refused.
      int newSize = nvmSizeUsed + aDataField.getSize();
      if (aOldField != null && aOldField.testFlag(0))
        newSize -= aOldField.getSize();
      if (newSize > MAX_NVM_SIZE) {
        JOptionPane.showMessageDialog(this,"Non Volatile option not allowed for this field!\n" + 
                                           "The size reserved for non volatile fields is exceeded.\n",
                                           "Error",JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    return true;
  }

  /**
  * Inserts a data field to the list
  */
  private void insertActionPerformed() {
    DataField dataField = getDataField();
    if (validateDataField(dataField,null))
      listEditor.insertItem(getDataField());
  }

  /**
  * Updates a data field to the list
  * @param aSource : Object
  */
  private void updateActionPerformed(Object aSource) {
    DataField newField = getDataField();
    DataField oldField = (DataField)aSource;
    // Usage is checked only when the type changes; a new name or initial value goes straight to
    // validation.
    if (oldField.getType() != newField.getType()) {
      EntryValidationStatus evs = new EntryValidationStatus(this,
        "Update Log: " + resources.getMessage("objectInUse") + " data field.",
        resources.getImageIcon("gpioLog"));
      DefaultMutableTreeNode root = new DefaultMutableTreeNode(evs);
      Container parent = getParent();
      // Without a GpioBase parent no usage is found and the type change goes ahead.
      if (parent instanceof GpioBase) {
        GpioBase gpioBase = (GpioBase)parent;
        evs = new EntryValidationStatus(this,oldField.getInfo() + " used by:",oldField.getIcon());
        DefaultMutableTreeNode fieldNode = new DefaultMutableTreeNode(evs);
        if (gpioBase.usesGpioEntity(CommonConstants.ENTITY_DATA_FIELD,oldField.getId(),fieldNode))
          root.add(fieldNode);
      }
      // Any child means some entity uses the old field; the log is shown and the list stays
      // unchanged.
      if (root.getChildCount() > 0) {
        JOptionPane.showMessageDialog(this,new JScrollPane(new LogTree(root)),
                                      resources.getTitle("error") + " - Updating DataField",
                                      JOptionPane.ERROR_MESSAGE);
        return;
      }
    }
    if (validateDataField(newField,oldField))
      listEditor.updateItem(newField);
  }

  /**
  * Edits an entry
  * @param aSource : Object
  */
  private void editActionPerformed(Object aSource) {
    if (aSource instanceof DataField) {
      DataField dataField = (DataField)aSource;
      jtfName.setText(dataField.getName());
      // The type is selected before the value is filled in because the combo action runs
      // typeChangedActionPerformed, which resets the spin box to 0 and picks the visible input.
      jcbType.setSelectedIndex(dataField.getType());
      Object initialValue = dataField.getInitialValue();
      if (initialValue instanceof Number)
        psbInitialValue.setLongValue(((Number)initialValue).longValue());
      else
      if (initialValue instanceof String)
        jtfInitialValue.setText((String)initialValue);
      jcbStoreNvm.setSelected(dataField.testFlag(0));
    }
  }

  /**
  * Subtract the size of the item removed to total size used for non volatile fields
  * @param aSource : Object
  */
  private void itemRemovedActionPerformed(Object aSource) {
    // Mirrors itemAddedActionPerformed so nvmSizeUsed keeps matching the non-volatile fields in
    // the list.
    if (((DataField)aSource).testFlag(0))
      nvmSizeUsed -= ((DataField)aSource).getSize();
  }

  /**
  * Removes a data field or all data fields from the list
  * @param aSource : Object
  */
  private boolean removeActionPerformed(Object aSource) {
    // The event source is the array of fields to drop, for both a single remove and clear.
    Object[] dataFields = (Object[])aSource;
    EntryValidationStatus evs = new EntryValidationStatus(this,
      "Remove Log: " + resources.getMessage("objectInUse") + " data field(s).",
      resources.getImageIcon("gpioLog"));
    DefaultMutableTreeNode root = new DefaultMutableTreeNode(evs);
    Container parent = getParent();
    if (parent instanceof GpioBase) {
      GpioBase gpioBase = (GpioBase)parent;
      for(int i = 0;i < dataFields.length;i++) {
        DataField dataField = (DataField)dataFields[i];
        evs = new EntryValidationStatus(this,dataField.getInfo() + " used by:",dataField.getIcon());
        DefaultMutableTreeNode fieldNode = new DefaultMutableTreeNode(evs);
        if (gpioBase.usesGpioEntity(CommonConstants.ENTITY_DATA_FIELD,dataField.getId(),fieldNode)) {
          root.add(fieldNode);
          // A field in use is replaced by null in the array handed to removeItems, and its usages
          // go into the log.
          dataFields[i] = null;
        }
      }
    }
    listEditor.removeItems(dataFields);
    if (root.getChildCount() > 0) {
      JOptionPane.showMessageDialog(this,new JScrollPane(new LogTree(root)),
                                    resources.getTitle("error") + " - Removing DataField(s)",JOptionPane.ERROR_MESSAGE);
    }
    // True when at least one field was kept because it is in use.
    return (root.getChildCount() > 0);
  }

  /**
  * Makes spin box or text field visible as appropriate for selected type
  */
  private void typeChangedActionPerformed() {
    int type = jcbType.getSelectedIndex();
    // A shared instance suffices since only its class, limits and allowNvRam are read.
    DataField dataField = DataFieldFactory.getSharedInstance(type);
    jcbStoreNvm.setEnabled(dataField.allowNvRam());
    // Integer types get the spin box bounded by the type's own minimum and maximum and reset to 0.
    if (dataField instanceof IntegerField) {
      psbInitialValue.setLongMinimum(((IntegerField)dataField).getMinValue());
      psbInitialValue.setLongMaximum(((IntegerField)dataField).getMaxValue());
      psbInitialValue.setValue(0L);
      jtfInitialValue.setVisible(false);
      psbInitialValue.setVisible(true);
    } else
    if (dataField instanceof StringDataField) {
      jtfInitialValue.setVisible(true);
      psbInitialValue.setVisible(false);
      // Clears any non-volatile selection carried over from the previous type.
      jcbStoreNvm.setSelected(false);
    } else
    if (dataField instanceof BooleanField) {
    }
  }

  /**
  * Sets the data fields in the entity container
  */
  private void okActionPerformed() {
    // Replaces the block's data-field entities with the current list; valid becomes true here and
    // false on cancel.
    EntityBlock entityBlock = (EntityBlock)GpioProperties.getBlock(CommonConstants.BLOCK_DATA_FIELDS);
    entityBlock.setEntities(listEditor.getlistData());
    valid = true;
    setVisible(false);
  }
  
  /**
  * Responds to action events
  * @param ae : ActionEvent
  */
  public void actionPerformed(ActionEvent ae) {
    String command = ae.getActionCommand();
    if   (command.equals("new")) {
      newActionPerformed();
    } else
    if   (command.equals("add")) {
      addActionPerformed();
    } else
    if   (command.equals("itemAdded")) {
      itemAddedActionPerformed(ae.getSource());
    } else
    if   (command.equals("insert")) {
      insertActionPerformed();
    } else
    if   (command.equals("update")) {
      updateActionPerformed(ae.getSource());
    } else
    if   (command.equals("edit")) {
      editActionPerformed(ae.getSource());
    } else
    if   (command.equals("itemRemoved")) {
      itemRemovedActionPerformed(ae.getSource());
    } else
    if   (command.equals("clear")) {
      // clear and remove share one handler, both passing the fields to drop as the event source.
      removeActionPerformed(ae.getSource());
    } else
    if   (command.equals("remove")) {
      removeActionPerformed(ae.getSource());
    } else
    if   (command.equals("typeChanged")) {
      typeChangedActionPerformed();
    } else
    if   (command.equals("cancel")) {
      valid = false;
      setVisible(false);
    } else
    if   (command.equals("ok")) {
      okActionPerformed();
    }
  }
}

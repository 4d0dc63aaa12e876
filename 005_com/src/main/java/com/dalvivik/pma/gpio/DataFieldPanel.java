/*
 * A Swing editor panel that edits one ProcessAction as a destination field, an operator and a
 * source value. loadSettings lays out the controls with GridBagLayout and fills them from the
 * action. It then registers listeners, so that later choices re-run updateDestination,
 * updateSourceVisibility, updateOperatorState and updateEnabledState. These update methods share
 * activeComponent, the one value editor currently in use, which updateDestination must set before
 * the others run. saveSettings reads the controls back into a new ProcessAction and uses the same
 * value encoding that loadSettings decodes.
 */
package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import com.dalvivik.pma.util.ItemComboBox;
import com.dalvivik.pma.util.ItemRenderer;

class DataFieldPanel extends EntityEditor {
  /**
   * sourceTextPanel is a combo box despite its name; it lists the labels or range values of
   * OptoInput and IntegerField destinations.
   */
  private ItemComboBox
      destinationBox = new ItemComboBox(),
      operatorBox = new ItemComboBox(ProcessAction.OPERATORS),
      typeBox = new ItemComboBox(SourceKind.KINDS),
      sourceBox = new ItemComboBox(),
      sourceTextPanel = new ItemComboBox();
  private NumberField entityPanel;
  private JTextField valueField;
  /**
   * This is one of sourceTextPanel, entityPanel or valueField. It stays null until
   * updateDestination runs, so any update method called before that would throw on it.
   */
  private JComponent activeComponent;
  private JCheckBox evaluateBox = new JCheckBox("Evaluate", false);
  /**
   * destinations feeds the destination box. allDestinations comes from
   * getFilteredEntities(context, -1) and is scanned in updateDestination for candidate sources.
   */
  private FieldEntity[] destinations = null, allDestinations = null;
  /**
   * This is compared with the selected destination's slot. Only a differing slot rebuilds the
   * source list, operators and value editor.
   */
  private int lastDestinationId = -1;

  public boolean loadSettings(GpioAction2 action) {
    setSettingsKey("dataFieldSettings");

    destinations = EntityRegistry.getAllEntities(context);
    destinationBox.setItems(destinations);
    destinationBox.setRenderer(new ItemRenderer());
    allDestinations = EntityRegistry.getFilteredEntities(context, -1);

    GridBagConstraints s1 = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                                                   GridBagConstraints.NONE,
                                                   new Insets(5, 5, 0, 5), 0, 0);
    add(new JLabel("Destination"), s1);
    s1 = new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
                                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0);
    add(destinationBox, s1);
    s1 = new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
                                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0);
    add(evaluateBox, s1);

    s1 = new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                                GridBagConstraints.NONE,
                                new Insets(5, 5, 0, 5), 0, 0);
    add(new JLabel("Operator"), s1);
    s1 = new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
                                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0);
    add(operatorBox, s1);

    s1 = new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                                GridBagConstraints.NONE,
                                new Insets(5, 5, 0, 5), 0, 0);
    add(new JLabel("Source"), s1);
    sourceBox.setRenderer(new ItemRenderer());
    // sourceBox, sourceTextPanel, entityPanel and valueField all occupy grid cell (0,4). Which one
    // shows is decided only by the setVisible calls in updateDestination and
    // updateSourceVisibility.
    s1 = new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
                                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0);
    add(sourceBox, s1);
    add(sourceTextPanel, s1);
    entityPanel = new NumberField();
    s1 = new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
                                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0);
    add(entityPanel, s1);
    valueField = new JTextField("");
    s1 = new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
                                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0);
    add(valueField, s1);

    s1 = new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                                GridBagConstraints.NONE,
                                new Insets(5, 5, 0, 5), 0, 0);
    add(new JLabel("Type"), s1);
    s1 = new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
                                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0);
    add(typeBox, s1);

    // The panel only works with ProcessAction; any other GpioAction2 raises ClassCastException
    // here.
    ProcessAction action2 = (ProcessAction) action;

    // init destination
    FieldEntity field = action2.getField();
    // The stored field is matched by getType(), not by identity. If no element has that type, the
    // selection is left unchanged.
    if (field != null) {
      DefaultComboBoxModel model = (DefaultComboBoxModel)destinationBox.getModel();
      int entityID = field.getType();
      for (int i = 0; i < model.getSize(); i++) {
        if (entityID == ((FieldEntity) model.getElementAt(i)).getType()) {
          destinationBox.setSelectedIndex(i);
          break;
        }
      }
    }
    else {
      destinationBox.setSelectedIndex(0);
    }
    evaluateBox.setSelected(action2.isEvaluate());
    // This must precede the type, operator and visibility steps below, because it sets
    // activeComponent and may narrow the operator list.
    updateDestination();

    // init source kind
    typeBox.setSelectedIndex(action2.getSourceKind());

    // init operator
    int index = action2.getOperatorIndex();
    // updateDestination may have shrunk the operator list, so a stored index at or past the
    // current item count is ignored and the selection chosen there is kept.
    if (index < operatorBox.getItemCount()) {
      operatorBox.setSelectedIndex(index);
      updateOperatorState();
    }

    updateSourceVisibility();

    // init value
    Object value = action2.getValue();
    // A String value goes to the text field. A Number is decoded according to source kind and
    // destination type, mirroring saveSettings.
    if (value instanceof String) {
      valueField.setText( (String) value);
    }
    else if (value instanceof Number) {
      Number number = (Number) value;
      // source kind 1 refers to another entity by its type
      if (action2.getSourceKind() == 1) {
        FieldEntity entity = EntityRegistry.getEntity(context,
            number.intValue());
        sourceBox.setSelectedItem(entity);
      }
      else {
        // init field
        if (field != null && field.getType() == 4098) {
          // For a type 4098 destination, the number is an index into the sourceTextPanel list, not
          // a literal value.
          sourceTextPanel.setSelectedIndex(number.intValue());
        }
        else {
          entityPanel.setValue(number.longValue());
        }
      }
    }

    // One listener serves three boxes and reacts only to SELECTED events; a DESELECTED event only
    // records the item into lastItem.
    ItemListener listener = new ItemListener() {
      Object lastItem = null;

      public void itemStateChanged(ItemEvent event) {
        Object source = event.getSource();
        int state = event.getStateChange();
        if (state == ItemEvent.SELECTED) {
          if (source == destinationBox) {
            updateDestination();
          }
          else if (source == typeBox) {
            updateSourceVisibility();
          }
          else if (source == operatorBox) {
            updateOperatorState();
          }
        }
        else if (state == ItemEvent.DESELECTED)
          lastItem = event.getItem();
      }
    };

    evaluateBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        updateEnabledState();
      }
    });

    // Listeners are added after all the programmatic selections above, so initialising the
    // controls does not re-trigger the update methods.
    destinationBox.addItemListener(listener);
    typeBox.addItemListener(listener);
    operatorBox.addItemListener(listener);

    return true;
  }

  private void updateDestination() {
    FieldEntity item = (FieldEntity) destinationBox.getSelectedItem();
    int slot = item.getSlot();
    // A read-only destination forces Evaluate on and locks it, and makes entityPanel active
    // without rebuilding the source list or changing visibility.
    if (item.isReadOnly()) {
      evaluateBox.setSelected(true);
      evaluateBox.setEnabled(false);
      activeComponent = entityPanel;
    }
    else if (slot != lastDestinationId) {
      evaluateBox.setEnabled(true);
      int type = item.getType();
      DefaultComboBoxModel comboBoxModel = (DefaultComboBoxModel) sourceBox.
          getModel();
      comboBoxModel.removeAllElements();
      // Candidate sources share the destination's slot but not its type, so a field is never
      // offered as its own source.
      for (int i = 0; i < allDestinations.length; i++) {
        if (slot == allDestinations[i].getSlot() &&
            type != allDestinations[i].getType()) {
          comboBoxModel.addElement(allDestinations[i]);
        }
      }
      // When no candidate exists, the kind range ends at 1 instead of KINDS.length.
      typeBox.setItemsRange(SourceKind.KINDS, 0,
                            comboBoxModel.getSize() == 0 ? 1 :
                            SourceKind.KINDS.length);

      if (item instanceof OptoInput) {
        activeComponent = sourceTextPanel;
        sourceTextPanel.setItems( ( (OptoInput) item).getLabels());
        operatorBox.setItemsRange(ProcessAction.OPERATORS, 0, 1);
        operatorBox.setSelectedIndex(0);
      }
      else if (item instanceof IntegerField) {
        activeComponent = sourceTextPanel;
        sourceTextPanel.setItems(IntegerField.getRange());
        operatorBox.setItemsRange(ProcessAction.OPERATORS, 0, 1);
        operatorBox.setSelectedIndex(0);
        // IntegerField, unlike OptoInput, also resets the source kind to index 0.
        typeBox.setSelectedIndex(0);
      }
      else if (item instanceof NumericValue) {
        activeComponent = entityPanel;
        entityPanel.setMaxValue(((NumericValue) item).getMaxValue());
        entityPanel.setMinValue(((NumericValue) item).getMinValue());
        operatorBox.setItems(ProcessAction.OPERATORS);
      }
      else {
        activeComponent = valueField;
        operatorBox.setItems(ProcessAction.OPERATORS_TEXT);
      }
      // All three editors are hidden first, so exactly one, the active one, is left visible.
      sourceTextPanel.setVisible(false);
      entityPanel.setVisible(false);
      valueField.setVisible(false);
      activeComponent.setVisible(true);
    }
    updateEnabledState();
  }

  private void updateEnabledState() {
    // With Evaluate selected, every editing control is disabled; otherwise all are enabled,
    // undoing any disabling done by updateOperatorState.
    if (evaluateBox.isSelected()) {
      operatorBox.setEnabled(false);
      typeBox.setEnabled(false);
      sourceBox.setEnabled(false);
      activeComponent.setEnabled(false);
    }
    else {
      operatorBox.setEnabled(true);
      typeBox.setEnabled(true);
      sourceBox.setEnabled(true);
      activeComponent.setEnabled(true);
    }
  }

  private void updateOperatorState() {
    FieldEntity item = (FieldEntity) destinationBox.getSelectedItem();
    // For read-only destinations or Evaluate mode, the enabled state set by updateEnabledState is
    // left alone.
    if (!item.isReadOnly() && !evaluateBox.isSelected()) {
      String item2 = operatorBox.getSelectedItem().toString();
      // Only the operator whose text is "Reset" disables the type box and value editor; any other
      // operator enables them.
      boolean flag = !item2.equals("Reset");
      typeBox.setEnabled(flag);
      activeComponent.setEnabled(flag);
    }
  }

  private void updateSourceVisibility() {
    // Kind index 0 shows the active value editor. Any other kind shows sourceBox instead, for
    // picking another entity.
    if (typeBox.getSelectedIndex() == 0) {
      sourceBox.setVisible(false);
      activeComponent.setVisible(true);
    }
    else {
      sourceBox.setVisible(true);
      activeComponent.setVisible(false);
    }
  }

  public GpioAction2 saveSettings() {
    // A new action is built on every call; the action given to loadSettings is never modified.
    ProcessAction action = new ProcessAction();
    FieldEntity field = (FieldEntity)destinationBox.getSelectedItem();
    action.setName(context);
    action.setType(field.getType());

    // In Evaluate mode the controls are ignored. The action always gets kind 0, operator index 1,
    // and an empty string for slot 6 or Long 0 otherwise.
    if (evaluateBox.isSelected()) {
      action.setSourceKind(0);
      // slot 6 holds text values
      if (field.getSlot() == 6) {
        action.setOperatorIndex(1);
        action.setValue("");
      }
      else {
        action.setOperatorIndex(1);
        action.setValue(new Long(0));
      }
    }
    else {
      action.setOperatorIndex(operatorBox.getSelectedIndex());
      int typeIndex = typeBox.getSelectedIndex();
      action.setSourceKind(typeBox.getSelectedIndex());
      // Kind 1 stores the chosen entity's type as a Long, which loadSettings turns back into an
      // entity through EntityRegistry.getEntity.
      if (typeIndex == 1) {
        action.setValue(new Long( ( (DisplayItem) sourceBox.getSelectedItem()).
                                 getType()));
      }
      else {
        switch (field.getSlot()) {
          case 6:
            action.setValue(valueField.getText());
            break;
          default:
            // This mirrors loadSettings: a type 4098 destination stores the selected list index,
            // and other slots store the number field's value.
            if (field.getType() == 4098) {
              action.setValue(new Long(sourceTextPanel.getSelectedIndex()));
            }
            else {
              action.setValue(new Long(entityPanel.getValue()));
            }
        }
      }
    }
    return action;
  }
}

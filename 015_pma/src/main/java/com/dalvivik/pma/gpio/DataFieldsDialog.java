/*
 * Lets the user build and edit the list of GpioField objects that `config` holds. The form (name,
 * type, initial value, non-volatile box) is turned into a field by createFieldFromForm, checked by
 * validateField, and then added, inserted or updated in the EditableList. The list and the type
 * combo report back through actionPerformed, which dispatches on the action command. The running
 * non-volatile byte total is kept in step with the list by the "itemAdded" and "itemRemoved"
 * events. Updates that change a field's type, and removals, are refused for fields the parent
 * GpioConfigFrame reports as in use. "ok" writes the list into config entity 3 and hides the
 * dialog; "cancel" hides it without writing.
 */
package com.dalvivik.pma.gpio;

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

import com.dalvivik.pma.bundle.MessageNode;
import com.dalvivik.pma.util.EditableList;
import com.dalvivik.pma.util.LocalizedStrings;
import com.dalvivik.pma.util.TreeView;
import com.dalvivik.pma.window.ButtonDialog;

/**
 * User interface for manipulating the collection of <code>GpioField</code>
 * objects.
 * 
 */
public class DataFieldsDialog extends ButtonDialog
{

    // the max number of bytes allocated for all non-volatile fields
    public static final int NON_VOLATILE_LIMIT = 128;

    private LocalizedStrings messages = new LocalizedStrings('e',
            "com.dalvivik.pma.resources.GpioConfigManager");

    /**
     * Holds the GpioField items on screen; once buildContent registers this dialog as its
     * listener, the list's events reach actionPerformed.
     */
    private EditableList fieldList = new EditableList(255);
    private JTextField nameField = new JTextField();
    /**
     * The selected index is stored directly as the field type, and index 6 switches the form to a
     * string value.
     */
    private JComboBox typeCombo = new JComboBox(GpioField.TYPE_RANGE_DESCRIPTIONS);
    /**
     * Starts at 0 with bounds 0..255; onTypeChanged replaces the bounds with those of the selected
     * type.
     */
    private NumberSpinner numberField = new NumberSpinner(0L, 0L, 255L);
    /**
     * Shares a grid cell with numberField, and only one of the two is visible at a time; which one
     * is visible decides the kind of value createFieldFromForm reads.
     */
    private JTextField stringValueField = new JTextField();
    private JCheckBox nonVolatileBox = new JCheckBox("Non Volatile");
    /**
     * Sum of getSize() over the non-volatile fields, raised and lowered only by the list's
     * itemAdded and itemRemoved events; validateField compares it with NON_VOLATILE_LIMIT.
     */
    private int nonVolatileTotal = 0;
    private GpioManager config = null;

    /**
     * Constructor for the DataFieldsDialog object
     */
    public DataFieldsDialog(JFrame frame, GpioManager config)
    {
        super(frame);
        try
        {
            this.config = config;
            // buildContent runs before the list is filled, so every component and listener exists
            // when the items arrive.
            setTitle(this.messages.getTitle("defineDataFields"));
            buildContent();
            // Loads the entity collection at index 0 of the manager into the list as the starting
            // content.
            this.fieldList.setItems(config.getEntities(0)
                            .toArray());
            setDefaultButton2("add");
            setEnterMovesFocus(true);
            setVisible(true);
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Lays out the field form and the field list.
     */
    public void buildContent() throws Exception
    {
        JPanel fieldPropPanel = new JPanel(new GridBagLayout());
        fieldPropPanel.setBorder(BorderFactory.createEtchedBorder());

        // named field properties
        fieldPropPanel.add(new JLabel("Name:"), new GridBagConstraints(0, 0,
                        1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                        GridBagConstraints.NONE, new Insets(5, 5, 0, 11), 0, 0));
        fieldPropPanel.add(this.nameField, new GridBagConstraints(1, 0, 1, 1,
                        1.0, 0.0, GridBagConstraints.WEST,
                        GridBagConstraints.BOTH, new Insets(5, 0, 0, 5),
                        0, 0));

        fieldPropPanel.add(new JLabel("Type:"), new GridBagConstraints(0, 1, 1,
                        1, 0.0, 0.0, GridBagConstraints.EAST,
                        GridBagConstraints.NONE, new Insets(5, 5, 0, 11), 0, 0));
        fieldPropPanel.add(this.typeCombo, new GridBagConstraints(1, 1, 1, 1,
                        0.0, 0.0, GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0,
                        0));

        fieldPropPanel.add(new JLabel("Initial Value"), new GridBagConstraints(
                        2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        // numberField and stringValueField below occupy the same cell (2,1); visibility toggled in
        // onTypeChanged decides which one shows.
        fieldPropPanel.add(this.numberField, new GridBagConstraints(2, 1, 1, 1,
                        1.0, 0.0, GridBagConstraints.EAST,
                        GridBagConstraints.BOTH, new Insets(5, 5, 5, 5),
                        0, 0));
        fieldPropPanel.add(this.stringValueField, new GridBagConstraints(2, 1,
                        1, 1, 1.0, 0.0, GridBagConstraints.EAST,
                        GridBagConstraints.BOTH, new Insets(5, 5, 5, 5),
                        0, 0));
        fieldPropPanel.add(this.nonVolatileBox, new GridBagConstraints(1, 2, 1,
                        1, 0.0, 1.0, GridBagConstraints.EAST,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0,
                        0));

        this.fieldList.addActionListener(this);
        // Hidden at start so the initially selected type edits its value through the numeric
        // spinner.
        this.stringValueField.setVisible(false);
        // The custom command routes combo selections to onTypeChanged in actionPerformed.
        this.typeCombo.setActionCommand("typeChanged");
        this.typeCombo.addActionListener(this);

        addToContentPanel(fieldPropPanel, BorderLayout.NORTH);
        addToContentPanel(this.fieldList, BorderLayout.CENTER);

        // Packs to get the natural height, then fixes the width at 450 while keeping that height.
        pack();
        setSize(450, getHeight());

    }

    /**
     * <code>Object[]</code> of <code>GpioField</code> objects.
     * 
     * @return <code>Object[] </code> of <code>GpioField</code> objects.
     */
    public Object[] getFields()
    {
        // Returns the list as currently edited, including changes not yet applied; unlike
        // applyAndClose it does not write to the config.
        return this.fieldList.getItems();
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    //
    // Internal logic below
    //
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    /* (non javadoc) Get field settings entered by the user. */
    private GpioField createFieldFromForm()
    {
        GpioField field = new GpioField();
        field.setName(this.nameField.getText());
        field.setType(this.typeCombo.getSelectedIndex());

        // The visible value editor picks the value kind: a String for type 6, otherwise a Long
        // from the spinner.
        if (this.stringValueField.isVisible())
        {
            field.setValue(this.stringValueField.getText());
        }
        else
        {
            field.setValue(new Long(this.numberField.getValueLong()));
        }

        // The non-volatile mode is only set when the box is ticked; otherwise the field keeps
        // whatever the GpioField constructor gave it.
        if (this.nonVolatileBox.isSelected())
        {
            field.setNovRam(GpioField.novRamMode);
        }

        return field;
    }

    /* (non javadoc) Empty form. */
    private void resetForm()
    {
        // Clears name, string value, type and the non-volatile box; the spinner's value is not
        // touched directly here.
        this.nameField.setText("");
        this.stringValueField.setText("");
        this.typeCombo.setSelectedIndex(0);
        this.nonVolatileBox.setSelected(false);
    }

    /**
     * Handles "itemAdded": for example, with a total of 120, adding a non-volatile field whose
     * size is 4 raises it to 124.
     */
    private void addNonVolatileSize(Object itemAdded)
    {
        GpioField item = (GpioField) itemAdded;
        if (item.isNovRam(GpioField.novRamMode))
        {
            this.nonVolatileTotal += item.getSize();
        }
    }

    /* (non javadoc) Add custom data field, verify field value is not duplicate. */
    private void addField()
    {
        // Validated with no original field, so every existing name counts as a duplicate and the
        // whole field size is added to the budget.
        GpioField field = createFieldFromForm();

        if (validateField(field, null))
        {
            this.fieldList.addItem(field);
        }
    }

    /* (non javadoc) Validate field before added to list. */
    private boolean validateField(GpioField field, GpioField origField)
    {
        // name must not be empty
        String name = field.getName();
        // An empty name is rejected with a message and the list stays unchanged.
        if (name.length() == 0)
        {
            JOptionPane.showMessageDialog(this,
                            this.messages.getMessage("nameNotDefined"),
                            this.messages.getTitle("error"),
                            JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // field.name != another field in the list
        Object[] fields = this.fieldList.getItems();
        // The original field is skipped by identity, so an update may keep its own name; names are
        // compared with equals, so the check is case-sensitive.
        for (int ii = 0; ii < fields.length; ii++)
        {
            if (((GpioField) fields[ii] != origField)
                            && (name.equals(((GpioField) fields[ii]).getName())))
            {
                JOptionPane.showMessageDialog(this,
                                this.messages.getMessage("duplicateName"),
                                this.messages.getTitle("error"),
                                JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        // field.bytesize + non volatile total <= NON_VOLATILE_LIMIT
        if (field.isNovRam(GpioField.novRamMode))
        {
            // Projected budget: with a total of 126 and a new non-volatile size of 8, an update of
            // a non-volatile field of size 4 gives 126 + 8 - 4 = 130, which exceeds 128 and is
            // refused.
            int tempVolatileTotal = this.nonVolatileTotal + field.getSize();
            // Only a non-volatile original already counts in the total, so only then is its size
            // taken back out.
            if (origField != null && origField.isNovRam(GpioField.novRamMode))
            {
                tempVolatileTotal -= origField.getSize();
            }

            if (tempVolatileTotal > NON_VOLATILE_LIMIT)
            {
                JOptionPane.showMessageDialog(this, "Non Volatile option "
                                + "not allowed for this field!\n"
                                + "The size reserved for non volatile "
                                + "fields is exceeded.\n", "Error",
                                JOptionPane.ERROR_MESSAGE);
                return false;
            }

        }

        return true;
    }

    /* (non javadoc) Insert field before selection. */
    private void insertField()
    {
        // This implementation does not validate that field order leads to
        // index violation.
        if (validateField(createFieldFromForm(), null))
        {
            // A second field is built from the unchanged form and inserted; the instance that
            // passed validation is not the one stored.
            this.fieldList.insertItem(createFieldFromForm());
        }
    }

    /* (non javadoc) Update list value with field entered into form. */
    private void updateField(Object realSource)
    {
        // The event source is the list entry being edited; the replacement is built fresh from the
        // form.
        GpioField field = createFieldFromForm();
        GpioField origField = (GpioField) realSource;

        // the field type may not change while the field is in use
        if (origField.getType() != field.getType())
        {
            MessageNode node = new MessageNode(
                            this,
                            "Update Log: "
                                            + this.messages
                                                            .getMessage("objectInUse")
                                            + " data field.",
                            this.messages.getIcon("gpioLog"));
            DefaultMutableTreeNode topNode = new DefaultMutableTreeNode(node);

            // Find any references to the field in use
            Container parent = getParent();
            // References can only be looked up through a GpioConfigFrame parent; with any other
            // parent the type change goes on to plain validation.
            if (parent instanceof GpioConfigFrame)
            {
                GpioConfigFrame configFrame = (GpioConfigFrame) parent;
                MessageNode refNode = new MessageNode(
                                this,
                                origField.getInfo() + " used by:",
                                origField.getIcon());
                DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(
                                refNode);

                // The reference node joins the log only when addTreeNodes returns true for this
                // field's id.
                if (configFrame.addTreeNodes(0, origField.getId(), treeNode))
                {
                    topNode.add(treeNode);
                }
            }

            // Any child in the log means the field is in use, so the references are shown as a
            // tree and the update is dropped.
            if (topNode.getChildCount() > 0)
            {
                JOptionPane.showMessageDialog(this,
                                new JScrollPane(new TreeView(topNode)),
                                this.messages.getTitle("error")
                                                + " - Updating DataField",
                                JOptionPane.ERROR_MESSAGE);
                return;
            }
        }

        // Validate before updating the list.
        if (validateField(field, ((GpioField) realSource)))
        {
            this.fieldList.updateItem(field);
        }
    }

    /* (non javadoc) Load field settings into form for editing. */
    private void loadFieldForEdit(Object realSource)
    {
        // Sources that are not GpioField leave the form unchanged.
        if (realSource instanceof GpioField)
        {
            GpioField origField = (GpioField) realSource;
            this.nameField.setText(origField.getName());
            // The type is set before the value because the combo's action event runs
            // onTypeChanged, which resets the spinner to 0 and changes its bounds.
            this.typeCombo.setSelectedIndex(origField.getType());
            Object value = origField.getValue();
            // Only the editor matching the value's kind is filled; the other keeps its earlier
            // contents while hidden.
            if (value instanceof Number)
            {
                this.numberField.setValueLong(((Number) value).longValue());
            }
            else if (value instanceof String)
            {
                this.stringValueField.setText((String) value);
            }
            this.nonVolatileBox.setSelected(origField
                            .isNovRam(GpioField.novRamMode));
        }
    }

    /**
     * Handles "itemRemoved", the mirror of addNonVolatileSize, so the total falls by the size of
     * each removed non-volatile field.
     */
    private void subtractNonVolatileSize(Object itemRemoved)
    {
        if (((GpioField) itemRemoved).isNovRam(GpioField.novRamMode))
        {
            this.nonVolatileTotal -= ((GpioField) itemRemoved).getSize();
        }
    }

    /* (non javadoc) Remove field from list. */
    private boolean removeFields(Object removedItems)
    {

        // Fields still in use are kept and reported.
        Object[] request = (Object[]) removedItems;
        MessageNode node = new MessageNode(
                        this,
                        "Remove Log: "
                                        + this.messages.getMessage("objectInUse")
                                        + " data field(s).",
                        this.messages.getIcon("gpioLog"));
        DefaultMutableTreeNode topNode = new DefaultMutableTreeNode(node);

        // Find any references to the fields in use.
        Container parent = getParent();
        if (parent instanceof GpioConfigFrame)
        {

            GpioConfigFrame configFrame = (GpioConfigFrame) parent;
            for (int ii = 0; ii < request.length; ii++)
            {
                GpioField oldField = (GpioField) request[ii];
                MessageNode refNode = new MessageNode(
                                this,
                                oldField.getInfo() + " used by:",
                                oldField.getIcon());
                DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(
                                refNode);
                if (configFrame.addTreeNodes(0, oldField.getId(), treeNode))
                {
                    topNode.add(treeNode);
                    // Clearing the slot keeps this in-use field out of the removal request passed
                    // to removeItems.
                    request[ii] = null;
                }
            }
        }

        // Fields still in the request are removed even when others were kept, so a removal can
        // partly succeed.
        this.fieldList.removeItems(request);

        if (topNode.getChildCount() > 0)
        {
            JOptionPane.showMessageDialog(this,
                            new JScrollPane(new TreeView(topNode)),
                            this.messages.getTitle("error")
                                            + " - Removing DataField(s)",
                            JOptionPane.ERROR_MESSAGE);
        }
        // True means at least one requested field stayed in the list.
        return topNode.getChildCount() > 0;
    }

    /**
     * Adjust numeric field based on new selected type.
     */
    private void onTypeChanged()
    {
        // The spinner's limits follow the type, using the combo index as the type number.
        int index = this.typeCombo.getSelectedIndex();
        this.numberField.setMinimumValue(GpioField.minValueOf(index));
        this.numberField.setMaximumValue(GpioField.maxValueOf(index));

        // type 6 holds a string value
        if (index == 6)
        {
            this.stringValueField.setVisible(true);
            this.numberField.setVisible(false);
            // String fields cannot be non-volatile: the box is cleared and locked, so
            // createFieldFromForm never marks them.
            this.nonVolatileBox.setSelected(false);
            this.nonVolatileBox.setEnabled(false);
        }
        else
        {
            // Every switch to a numeric type resets the value to 0 after the new bounds are set.
            this.numberField.applyValue(0L);
            this.stringValueField.setVisible(false);
            this.numberField.setVisible(true);
            this.nonVolatileBox.setEnabled(true);

        }

    }

    private void applyAndClose()
    {

        ((EntityBlock) this.config.getEntity(3))
                        .setEntities(this.fieldList.getItems());
        // `valid` tells the caller the dialog ended with "ok"; "cancel" sets it false.
        this.valid = true;
        setVisible(false);
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    //
    // Listeners
    //
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    /**
     * ActionListener interface implementation.
     */
    public void actionPerformed(ActionEvent ev)
    {
        // One listener serves the buttons, the list and the type combo, so every action is told
        // apart only by its command string.
        String command = ev.getActionCommand();

        if (command.equals("new"))
        {
            resetForm();
        }
        else if (command.equals("add"))
        {
            addField();
        }
        else if (command.equals("itemAdded"))
        {
            addNonVolatileSize(ev.getSource());
        }
        else if (command.equals("insert"))
        {
            insertField();
        }
        else if (command.equals("update"))
        {
            updateField(ev.getSource());
        }
        else if (command.equals("edit"))
        {
            loadFieldForEdit(ev.getSource());
        }
        else if (command.equals("itemRemoved"))
        {
            subtractNonVolatileSize(ev.getSource());
        }
        else if (command.equals("clear"))
        {
            removeFields(ev.getSource());
        }
        else if (command.equals("remove"))
        {
            removeFields(ev.getSource());
        }
        else if (command.equals("typeChanged"))
        {
            onTypeChanged();
        }
        else if (command.equals("cancel"))
        {
            this.valid = false;
            setVisible(false);
        }
        else if (command.equals("ok"))
        {
            applyAndClose();
        }
    }

}
// EOF DataFieldsDialog.java

/*
 * Parameter panel for a wait step, set either as a fixed number of milliseconds in a spinner or as
 * a data field picked from a combo, with a checkbox to switch between them. init builds the
 * widgets from an action and treats id 785 as the data-field form. getAction builds a new action:
 * with the box ticked it uses id 785, the field's id in paramValue1, level 3 and option 1;
 * otherwise it uses id 784 with the spinner value.
 */
package com.dalvivik.pma.gpio;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

class WaitStepEditor extends ParameterPanel {
    private final JCheckBox useDataFieldBox;
    private GpioSpinBox valueSpinner = null;
    private JComboBox entityCombo = null;

    WaitStepEditor() {
        useDataFieldBox = new JCheckBox("Use DataField");
    } // constructor


    @Override
    public boolean init(GpioAction action) {
        init("wait");

        // value field
        boolean useDataField = action.getId() == 785;
        add(new JLabel(resources.getLabel("wait")+" ms"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,11), 0,0));
        // The spinner is seeded from paramValue1 narrowed to int, so in the data-field form it
        // starts at the field id.
        valueSpinner = new GpioSpinBox((int)action.paramValue1, 50L, 2147483647L);
        valueSpinner.setIncrement(50);
        valueSpinner.setPreferredSize(new Dimension(50, 21));
        add(valueSpinner,new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,5,5,0), 0,0));

        // data field list
        Vector list = GpioProperties.getEntityContainer(0);
        // The checkbox and combo are added only if at least one data field exists.
        if (list != null && list.size() > 0) {
            // create combo list
            Vector comboList = new Vector(list.size());
            Enumeration en = list.elements();
            DataField field = null, currField = null;
            while (en.hasMoreElements()) {
                field = (DataField)en.nextElement();
                // Fields of type 6 cannot be chosen.
                if (field.getType() != 6) {
                    comboList.addElement(field);
                    if (field.getId() == action.paramValue1)
                        currField = field; // find current selection
                }
            }

            // Without eligible fields the checkbox is never added and stays unselected, so
            // getAction always takes the spinner branch and never reads the null combo.
            if (comboList.size() > 0) {
                // setup dialog components
                useDataFieldBox.setSelected(useDataField);
                add(useDataFieldBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,5,5,0), 0,0));
                entityCombo = new JComboBox(comboList);
                // The combo shares grid cell (0,1) with the spinner, and their visibility is kept
                // opposite so that only one of them shows.
                add(entityCombo,new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0,
                  GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,5,5,0), 0,0));

                // set visibility state
                if (useDataField) {
                    valueSpinner.setVisible(false);
                }
                else {
                    entityCombo.setVisible(false);
                }

                // select current field
                if (currField != null)
                    entityCombo.setSelectedItem(currField);

                // attach listener
                useDataFieldBox.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                       boolean show = useDataFieldBox.isSelected();
                       valueSpinner.setVisible(!show);
                       entityCombo.setVisible(show);
                    }
                });
            }
        }

        return true;
    }

    @Override
    public GpioAction getAction() {
        GpioAction action = new GpioAction();
        // entityCombo exists here because the checkbox can only be ticked when it was added
        // together with the combo.
        if (useDataFieldBox.isSelected()) {
            action.setId(785);
            action.paramValue1 = ((DataField)entityCombo.getSelectedItem()).getId();
            action.setLevel(3);
            action.setOption(true, 1);
        }
        else {
            action.setId(784);
            action.paramValue1 = valueSpinner.getLongValue();
        }

        return action;
    }

} // class WaitStepEditor

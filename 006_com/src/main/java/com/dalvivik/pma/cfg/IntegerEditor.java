package com.dalvivik.pma.cfg;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Editor for range and enum items (tag types 3 and 6) with one spinner for each of units 0 to 8.
 */
public class IntegerEditor extends AbstractConfigDialog {

    NumericSpinner[] spinners = new NumericSpinner[] {
        new NumericSpinner(), new NumericSpinner(), new NumericSpinner(), new NumericSpinner(), new NumericSpinner(),
        new NumericSpinner(), new NumericSpinner(), new NumericSpinner(), new NumericSpinner()
    };

    JLabel rangeLabel = new JLabel();
    PanelMouseListener mouseHandler = new PanelMouseListener(this);
    int allowSign;
    int selectedIndex;

    public IntegerEditor(ConfigEditor editor, ConfigItem s, int startUnit, boolean thisDialogOnly) {
        super(editor, s, startUnit, thisDialogOnly);
    }

    /**
     * Create and populate the editor UI
     */
    public void load() {
        if (canEdit()) {
            try {
                buildUi();            
                setVisible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            System.out.println("Integer Editor cannot edit " + 
                config);
        }
    }

    /**
     * Can we edit this item type?
     * @return true if editable
     */
    public boolean canEdit() {
        return config.tagType == 3 || config.tagType == 6;
    }

    /**
     * Set the value of an item in the printer unit configuration, from
     * the value of the spinner in the form.
     * @param spinner the spinner holding the value of the field 
     * @param n       the printer unit number, zero based
     */
    private void applyValue(NumericSpinner spinner, int n) {
        if (controller.isConfigLoaded(n)) {
            int value = spinner.getValue();
            // Values outside the unit's min and max are silently dropped and the old value stays.
            if (value >= config.minValues[n] && value <= config.maxValues[n]) {                
                this.config.values[n]= value;
            }
        }
    }

    /**
     * Commit values that have changed to the configuration tree
     */
    public void readValues() {
        for (int i=0; i<=8; i++) {
            applyValue(spinners[i], i);
        }
    }

    /**
     * Update a field in the form under package control.
     * @param spinner the spinner showing the value of the field
     * @param n       the printer unit number, zero based
     */
    private void refreshField(NumericSpinner spinner, int n) {
        // Unit 0 is editable only in factory edit; disabled spinners show the unit 0 value.
        if (!controller.isConfigLoaded(n) || (n==0 && !factoryEdit)) {
            spinner.setScrollValue(config.values[0]);
            spinner.setEnabled(false);            
        }
        else {
            spinner.setScrollValue(config.values[n]);
            spinner.setEnabled(true);            
        }
    }

    /**
     * Update the form to match the package property values
     */
    public void refreshValues() {
        for (int i=0; i<=8; i++) {
            refreshField(spinners[i], i);
        }
    }

    public void refreshUnitView(int i) {
        refreshField(spinners[i], i);
    }

    public void copyTo(int s, int d) {
        spinners[d].setScrollValue(spinners[s].getValue());
    }

    void showRange(int i) {
        rangeLabel.setText(ConfigEditor.messages.getText("minValue") + " " +
                                 config.formatValue(config.minValues[i]) + "               "
                                 + ConfigEditor.messages.getText("maxValue") + " "
                                 + config.formatValue(config.maxValues[i]));
        selectedIndex = i;
    }

    /**
     * Shows the range of the unit panel the mouse has entered.
     */
    public void onMouseEnter(MouseEvent e) {
        Object source = e.getSource();
        if (source instanceof JPanel) {
            JPanel p = (JPanel)source;
            for (int i = 0; i <= 8; i++) {
                if (p == this.unitPanels[i]) {
                    // The label is rebuilt only when the pointer moves to a different unit.
                    if (i != selectedIndex) {
                        showRange(i);
                    }
                    return;
                }
            }
        }
    }

    public void createField(int n) {
        spinners[n].setMinimum(config.minValues[n]);
        spinners[n].setMaximum(config.maxValues[n]);
        // Decimals are stored in allowSign, which acceptsChar uses to allow a decimal point.
        allowSign = config.getDecimals();
        spinners[n].setDecimals(allowSign);
        spinners[n].setStep(config.step);
        this.unitPanels[n].add(spinners[n], BorderLayout.CENTER);
        this.unitPanels[n].addMouseListener(mouseHandler);
    }

    public void updateField(int n) {
        spinners[n].setMinimum(config.minValues[n]);
        spinners[n].setMaximum(config.maxValues[n]);
        spinners[n].setScrollValue(config.values[n]);
        if (selectedIndex == n) {
            showRange(n);
        }
    }

    public void buildUi() throws Exception {
        try {
            buildUi(rangeLabel);
            // init the range display
            showRange(0);
            for (int i=0; i<=8; i++) {
                createField(i);
            }
            // initialize user interface
            refreshAll();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public boolean acceptsChar(char c) {
        // '-' is always accepted; '.' only when the item has decimals.
        return (allowSign != 0 && c == '.'|| (c == '-'));
    }

}

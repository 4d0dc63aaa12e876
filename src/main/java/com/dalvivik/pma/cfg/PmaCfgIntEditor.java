package com.dalvivik.pma.cfg;

import com.dalvivik.pma.util.ResourceHandler;

import javax.swing.JLabel;

/**
 * Editor of an integer menu (types 3 and 6): one spin box per configuration, limited to the
 * configuration's minimum, maximum and increment.
 */
public class PmaCfgIntEditor extends PmaCfgMenuEditor {
    private ResourceHandler resources = PmaCfgFrame.resources;

    protected PmaSpinBox[] spinCfg = new PmaSpinBox[9];
    protected JLabel rangeLabel = new JLabel();

    public PmaCfgIntEditor(PmaCfgFrame cfg, PmaCfgMenu Menu, int DefaultDest, boolean fFactoryEdit) {
        super(cfg, Menu, DefaultDest, fFactoryEdit);
    }

    public void edit() {
        if (typeOk()) {
            try {
                showRange(iCopyTo);
                jbInit(rangeLabel);
                for (int i = 0; i <= 8; i++) {
                    spinCfg[i] = new PmaSpinBox();
                    spinCfg[i].setMinimum(cfgMenu.lMin[i]);
                    spinCfg[i].setMaximum(cfgMenu.lMax[i]);
                    spinCfg[i].setDecimalPlaces(cfgMenu.getDecimalPlaces());
                    spinCfg[i].setIncrement(cfgMenu.lInc);
                    groupBox[i].add(spinCfg[i], "Center");
                }
                update();
                pack();
                setVisible(true);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("Integer Editor cannot edit " + cfgMenu);
        }
    }

    public boolean typeOk() {
        return cfgMenu.Mt == 3 || cfgMenu.Mt == 6;
    }

    /** Shows the allowed range of one configuration. */
    protected void showRange(int iCfg) {
        rangeLabel.setText(resources.getLabel("minValue") + " " + cfgMenu.valueToString(cfgMenu.lMin[iCfg])
                + "    " + resources.getLabel("maxValue") + " " + cfgMenu.valueToString(cfgMenu.lMax[iCfg]));
    }

    /**
     * Called by PmaCfgMenu.setRange when a rule changes the range of configuration iCfg.
     */
    public void setRange(int iCfg) {
        if (spinCfg[iCfg] == null)
            return;
        spinCfg[iCfg].setMinimum(cfgMenu.lMin[iCfg]);
        spinCfg[iCfg].setMaximum(cfgMenu.lMax[iCfg]);
        updateControl(iCfg);
        showRange(iCfg);
    }

    public void updateConfig() {
        for (int i = 0; i <= 8; i++)
            if (fExists(i))
                cfgMenu.setValue(spinCfg[i].getValue(), i);
    }

    public void updateControls() {
        for (int i = 0; i <= 8; i++)
            updateControl(i);
    }

    public void updateControl(int iCfg) {
        // Disabled boxes show the factory value.
        if (fExists(iCfg)) {
            spinCfg[iCfg].setIntValue(cfgMenu.lValue[iCfg]);
            spinCfg[iCfg].setEnabled(true);
        } else {
            spinCfg[iCfg].setIntValue(cfgMenu.lValue[0]);
            spinCfg[iCfg].setEnabled(false);
        }
    }

    public void propagateValue(int iSrc, int iDest) {
        spinCfg[iDest].setIntValue(spinCfg[iSrc].getValue());
    }
}

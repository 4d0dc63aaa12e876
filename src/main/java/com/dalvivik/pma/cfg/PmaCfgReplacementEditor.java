package com.dalvivik.pma.cfg;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComboBox;

/**
 * Editor of an integer menu whose message names some values with replacement strings
 * ("%ds/value/text/"): each configuration gets a combo box of the values in its range, named
 * by their replacement text where there is one.
 */
public class PmaCfgReplacementEditor extends PmaCfgIntEditor {

    protected JComboBox[] choiceCfg = new JComboBox[9];
    /** The values listed in each configuration's combo box. */
    protected Vector[] values = new Vector[9];
    private Hashtable<Number, String> names;

    public PmaCfgReplacementEditor(PmaCfgFrame cfg, PmaCfgMenu Menu, int DefaultDest, boolean fFactoryEdit) {
        super(cfg, Menu, DefaultDest, fFactoryEdit);
    }

    public void edit() {
        if (typeOk()) {
            try {
                names = PmaCfgMenuDisplay.getReplacementValues(cfgMenu, 0);
                showRange(iCopyTo);
                jbInit(rangeLabel);
                for (int i = 0; i <= 8; i++) {
                    choiceCfg[i] = new JComboBox();
                    fillChoice(i);
                    groupBox[i].add(choiceCfg[i], "Center");
                }
                update();
                pack();
                setVisible(true);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("Replacement Editor cannot edit " + cfgMenu);
        }
    }

    /** Lists the values from minimum to maximum of configuration iCfg in steps of the increment. */
    private void fillChoice(int iCfg) {
        int step = Math.max(1, cfgMenu.lInc);
        values[iCfg] = new Vector();
        choiceCfg[iCfg].removeAllItems();
        for (int v = cfgMenu.lMin[iCfg]; v <= cfgMenu.lMax[iCfg]; v += step) {
            values[iCfg].add(Integer.valueOf(v));
            String text = (names == null) ? null : names.get(Integer.valueOf(v));
            choiceCfg[iCfg].addItem(text != null ? text : cfgMenu.valueToString(v));
        }
    }

    public void setRange(int iCfg) {
        if (choiceCfg[iCfg] == null)
            return;
        fillChoice(iCfg);
        updateControl(iCfg);
        showRange(iCfg);
    }

    public void updateConfig() {
        for (int i = 0; i <= 8; i++)
            if (fExists(i) && choiceCfg[i].getSelectedIndex() >= 0)
                cfgMenu.setValue(((Integer)values[i].get(choiceCfg[i].getSelectedIndex())).intValue(), i);
    }

    public void updateControl(int iCfg) {
        int value = fExists(iCfg) ? cfgMenu.lValue[iCfg] : cfgMenu.lValue[0];
        choiceCfg[iCfg].setEnabled(fExists(iCfg));
        choiceCfg[iCfg].setSelectedIndex(values[iCfg].indexOf(Integer.valueOf(value)));
    }

    public void propagateValue(int iSrc, int iDest) {
        int index = choiceCfg[iSrc].getSelectedIndex();
        if (index >= 0)
            choiceCfg[iDest].setSelectedIndex(values[iDest].indexOf(values[iSrc].get(index)));
    }
}

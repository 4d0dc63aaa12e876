/*
 * Menu editor that accepts any menu. edit calls the base jbInit with a null label, runs update and
 * shows the dialog. The overridden update, config and propagate methods do nothing, so no
 * configuration value is read into or written from controls here.
 */
package com.dalvivik.pma.cfg;

public class PmaCfgNullEditor extends PmaCfgMenuEditor {
    public PmaCfgNullEditor(PmaCfgFrame cfg, PmaCfgMenu Menu, int DefaultDest, boolean fFactoryEdit) {
        super(cfg, Menu, DefaultDest, fFactoryEdit);
    }

    public void edit() {
        if (typeOk()) {
            try {
                jbInit((javax.swing.JLabel)null);
                update();
                setVisible(true);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("Null Editor cannot edit " + cfgMenu);
        }
    }

    public boolean typeOk() {
        return true;
    }

    public void updateConfig() {
    }

    public void updateControls() {
    }

    public void updateControl(int iCfg) {
    }

    public void propagateValue(int iSrc, int iDest) {
    }
}

package com.dalvivik.pma.oppanel;

/**
 * A key of the variant 1 panels: a key with its labels (and arrows) beside it, as the side
 * label keys.
 */
public class MddKeyPanel extends SideLabels {

    public MddKeyPanel(PanelLayoutBase toPanel, ItemModel model, ButtonSpec spec) {
        super(toPanel, model, spec);
    }
}

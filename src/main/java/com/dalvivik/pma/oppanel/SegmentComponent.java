package com.dalvivik.pma.oppanel;

import java.awt.Font;

/**
 * A key of the narrow panel (kind 4): a plain key showing its labels as its text.
 */
public class SegmentComponent extends EnableableComponent {

    public SegmentComponent(PanelLayoutBase toPanel, ItemModel model, ButtonSpec spec) {
        super(toPanel, model, spec);
        String text = "";
        for (int i = 0; i < model.labels.length; i++) {
            if (model.labels[i] != null)
                text = (text.length() == 0) ? model.labels[i] : text + " " + model.labels[i];
        }
        setFont(new Font("Dialog", Font.PLAIN, 9));
        setMargin(new java.awt.Insets(0, 0, 0, 0));
        setFocusPainted(false);
        setText(text);
    }
}

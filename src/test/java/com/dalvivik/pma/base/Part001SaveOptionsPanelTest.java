package com.dalvivik.pma.base;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;

import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class Part001SaveOptionsPanelTest {

    /** Choosing "new application" and then typing the old name back saves with the current version again. */
    @Test
    void nameTypedBackKeepsTheVersion() throws Exception {
        ProgramVersion info = new ProgramVersion();
        info.setName("probe");
        info.setVersion(2);
        ProgramVersion[] saved = new ProgramVersion[1];
        SwingUtilities.invokeAndWait(() -> {
            SaveOptionsPanel panel = new SaveOptionsPanel(info);
            JTextField name = null;
            JRadioButton newApp = null;
            for (Component c : panel.getComponents()) {
                if (c instanceof JTextField) {
                    name = (JTextField) c;
                } else if (c instanceof JRadioButton && ((JRadioButton) c).getText().equals("Save as new application")) {
                    newApp = (JRadioButton) c;
                }
            }
            name.setText("other");
            newApp.doClick();
            name.setText("probe");
            saved[0] = panel.getUpdatedInfo();
        });
        assertEquals("V2.00A ", saved[0].getVersionLabel());
    }
}

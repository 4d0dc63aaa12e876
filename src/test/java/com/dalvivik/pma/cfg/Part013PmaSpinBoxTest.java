package com.dalvivik.pma.cfg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/** The configuration spin box steps from and keeps the number its field shows. */
class Part013PmaSpinBoxTest {

    @Test
    void upArrowStepsFromTypedNumber() {
        PmaSpinBox box = new PmaSpinBox(10L, 0L, 100L);
        PmaSpinBox.SpinTextField field = (PmaSpinBox.SpinTextField) box.getComponent(0);
        field.setText("50");
        field.processKeyEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0L, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
        assertEquals(51L, box.getLongValue());
    }

    @Test
    void decimalValueSurvivesLeavingTheFieldInACommaDecimalLocale() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            PmaSpinBox box = new PmaSpinBox(125L, 0L, 1000L);
            box.setDecimalPlaces(1);
            PmaSpinBox.SpinTextField field = (PmaSpinBox.SpinTextField) box.getComponent(0);
            field.processFocusEvent(new FocusEvent(field, FocusEvent.FOCUS_LOST));
            assertEquals(125L, box.getLongValue());
        } finally {
            Locale.setDefault(before);
        }
    }
}

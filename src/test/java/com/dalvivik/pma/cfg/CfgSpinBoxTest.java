package com.dalvivik.pma.cfg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.FocusEvent;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/** The spin box of integer menus keeps the value its field shows. */
class CfgSpinBoxTest {

    @Test
    void decimalValueOfAThousandOrMoreSurvivesLeavingTheField() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            SpinBox box = new SpinBox(12345, 0, 100000);
            box.setDecimalPlaces(1);
            SpinBox.SpinTextField field = (SpinBox.SpinTextField) box.getComponent(0);

            field.processFocusEvent(new FocusEvent(field, FocusEvent.FOCUS_LOST));
            assertEquals(12345, box.getValueLong());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    void longDecimalValueSurvivesLeavingTheField() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            SpinBox box = new SpinBox(123456789, 0, 999999999);
            box.setDecimalPlaces(1);
            SpinBox.SpinTextField field = (SpinBox.SpinTextField) box.getComponent(0);

            field.processFocusEvent(new FocusEvent(field, FocusEvent.FOCUS_LOST));
            assertEquals(123456789, box.getValueLong());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    void decimalValueSurvivesLeavingTheFieldInACommaDecimalLocale() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            SpinBox box = new SpinBox(125, 0, 1000);
            box.setDecimalPlaces(1);
            SpinBox.SpinTextField field = (SpinBox.SpinTextField) box.getComponent(0);

            field.processFocusEvent(new FocusEvent(field, FocusEvent.FOCUS_LOST));
            assertEquals(125, box.getValueLong());
        } finally {
            Locale.setDefault(before);
        }
    }
}

package com.dalvivik.pma.cfg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.FocusEvent;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/** The integer spinner keeps an edit typed into the number it shows. */
class Part015IntSpinnerTest {

    @Test
    void editedDecimalValueOfAThousandOrMoreIsKept() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            IntSpinner spinner = new IntSpinner(12345, 0, 100000);
            spinner.setDecimalPlaces(1);
            IntSpinner.SpinTextField field = (IntSpinner.SpinTextField) spinner.getComponent(1);
            String shown = field.getText();
            field.setText(shown.substring(0, shown.length() - 1) + "7");
            field.processFocusEvent(new FocusEvent(field, FocusEvent.FOCUS_LOST));
            assertEquals(12347, spinner.getCurrent());
        } finally {
            Locale.setDefault(before);
        }
    }
}

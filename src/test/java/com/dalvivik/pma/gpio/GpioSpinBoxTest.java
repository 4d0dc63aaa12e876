package com.dalvivik.pma.gpio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.FocusEvent;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/** The spin box of the GPIO parameter dialogs keeps the value its field shows. */
class GpioSpinBoxTest {

	@Test
	void decimalValueOfAThousandOrMoreSurvivesLeavingTheField() {
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.US);
		try {
			GpioSpinBox box = new GpioSpinBox(12345, 0, 100000);
			box.setDecimalPlaces(1);
			GpioSpinBox.SpinTextField field = (GpioSpinBox.SpinTextField) box.getComponent(0);

			field.processFocusEvent(new FocusEvent(field, FocusEvent.FOCUS_LOST));
			assertEquals(12345, box.getLongValue());
		} finally {
			Locale.setDefault(before);
		}
	}
}

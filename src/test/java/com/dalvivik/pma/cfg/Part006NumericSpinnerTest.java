package com.dalvivik.pma.cfg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Numeric spinner (006 cfg): a typed value is snapped to the step grid when committed. */
class Part006NumericSpinnerTest {

  @Test
  void typedValueOnTheStepGridIsKept() {
    NumericSpinner spinner = new NumericSpinner(0, 0, 100);
    spinner.setStep(5);
    spinner.textField.setText("10");

    assertEquals(10, spinner.getTextValue());
  }

  @Test
  void typedValueOffTheGridSnapsToTheNearestStep() {
    NumericSpinner spinner = new NumericSpinner(0, 0, 100);
    spinner.setStep(5);
    spinner.textField.setText("13");

    assertEquals(15, spinner.getTextValue());
  }
}

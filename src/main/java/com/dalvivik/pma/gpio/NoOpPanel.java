package com.dalvivik.pma.gpio;

/**
 * This class edits a No-Op GPIO entity.
 */
class NoOpPanel extends ParameterPanel {

  /**
   * Loads the data.
   * 
   * @param data The GpioAction.
   * @return TRUE if successful.
   */
  @Override
  public boolean init(GpioAction data) {
    // There are no parameters, so nothing is added to the panel.
    return true;
  }

  /**
   * Get the data entered in this panel.
   * 
   * @return the data.
   */
  @Override
  public GpioAction getAction() {
    return new GpioAction("", 768);
  }

}

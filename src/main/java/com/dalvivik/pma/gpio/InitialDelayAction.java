package com.dalvivik.pma.gpio;

/**
 * This class represents a delay action. The delay is usually taken from the Timers settings.
 */
public class InitialDelayAction extends IntegerField {

  /**
   * Contructs a new instance for the given timer.
   */
  public InitialDelayAction(GpioTimer timer, boolean initial) {
    // Uses the default name and id when timer is null.
    super("null", 4, 6144);
    if (timer != null) {
      setName(timer.getName() + "_" + (initial ? "InitialDelay" : "Delay"));
      // two ids per timer slot: delay and initial delay
      id = 6144 + timer.getId() * 2 + (initial ? 1 : 0);
    }
    this.setLevel(13);
  }

}

/*
 * Progress bar spanning -99 to 99 that also stores adjustable upper and lower limits, 50 and -50
 * by default, and installs a BasicVuMeterUI each time updateUI runs.
 */
package com.dalvivik.pma.components;

import javax.swing.JProgressBar;

public class VuMeter extends JProgressBar {

  int upperLimit = 50;
  int lowerLimit = -50;

  public VuMeter() {
    super();
    setMinimum(-99);
    setMaximum(99);
  }

  public void setUpperLimit(int limit) {
    upperLimit = limit;
  }

  public void setLowerLimit(int limit) {
    lowerLimit = limit;
  }

  public int getUpperLimit() {
    return upperLimit;
  }

  public int getLowerLimit() {
    return lowerLimit;
  }

  public void setVuMeterUI ( MenuEntryReader vumeterUI ) {
    super.setUI ( vumeterUI );
  }

  public void updateUI ( ) {
    setUI ( new BasicVuMeterUI ( ) );
  }

  public String getUIClassID ( ) {
    return "BasicVuMeterUI";
  }

}

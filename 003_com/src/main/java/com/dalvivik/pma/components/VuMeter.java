package com.dalvivik.pma.components;

import javax.swing.JProgressBar;

/**
 * Meter ranging from -99 to 99 with separate positive and negative threshold levels.
 */
public class VuMeter extends JProgressBar {

  //
  // Fields
  //
  int positiveLevel = 50;
  int negativeLevel = -50;


  //
  // Constructors
  //
  public VuMeter() {
    // The symmetric range lets negative readings draw on the left side of centre.
    setMinimum(-99);
    setMaximum(99);
  }


  /**
   * Set the configurable positive threshold percent.
   * @param positiveLevel range threshold percent for the positive side range
   */
  public void setPositiveLevel(int positiveLevel) {
    this.positiveLevel = positiveLevel;
  }

  /**
   * Set the configurable negative threshold percent.
   * @param negativeLevel range threshold percent for the negative side range
   */
  public void setNegativeLevel(int negativeLevel) {
    this.negativeLevel = negativeLevel;
  }

  public int getPositiveLevel() {
    return positiveLevel;
  }

  public int getNegativeLevel() {
    return negativeLevel;
  }


  public void setVuMeterUI(ProgressBarStyle newUI) {
    super.setUI(newUI);
  }

  //
  // Overridden Methods
  //

  /**
   * Installs a <code>RangeProgressBarUI</code> as the UI delegate.
   * @see JComponent#updateUI
   */
  public void updateUI() {
    // Always installs RangeProgressBarUI, ignoring the look and feel, so a theme change cannot
    // replace it.
    setUI(new RangeProgressBarUI());
  }


  /**
   * Gets the UIClassID property (a string) of this component.
   *
   * @return The string "BasicVuMeterUI"
   * @see JComponent#getUIClassID
   */
  public String getUIClassID() {
    return "BasicVuMeterUI";
  }
}

/*
 * Holds the texts and numeric settings, all kept as strings, that ODVQualityWizardBase.init reads
 * to build the intensity and speed spin boxes, their labels, the buttons and the two-row barcode
 * table. Callers fill it through the public setters, while the getters are package-private, so
 * only classes in this package read the values back. The numeric fields are turned into ints with
 * Integer.parseInt during init, so they must hold decimal integer text before init runs.
 */
package com.dalvivik.pma.speedkeys;

/**
 * All data necessary to construct the GUI components for ODV Quality menu. Each menu line is stored in its own
 * attribute. Sub classes can have more elements as needed for construction.
 */

public abstract class ODVQualityWizardData {
  // menu selections displayed on the printer, if any.

  public String intensityMenu = "";
  /**
   * Neither menu field is read by the base wizard; ODVQWprint reads both directly.
   */
  public String speedMenu = "";

  /* Intensity Components */
  protected String intensityLine1 = "";
  protected String intensityLine2 = "";
  /**
   * Minimum and maximum bound the intensity spin box; text such as "1.5" or "ten" makes
   * Integer.parseInt in init throw NumberFormatException.
   */
  protected String intensityMinimum = "";
  protected String intensityMaximum = "";
  /**
   * Decimal places and increment are passed to the spin box as ints, so they follow the same
   * parsing rule as the bounds.
   */
  protected String intensityDecimalPlaces = "";
  protected String intensityIncrement = "";
  /**
   * Parsed into the wizard's initial intensity, which is the value the spin box is reset to and
   * restoreSettings receives when a non-OK, non-test-print button is pressed.
   */
  protected String intensityCurrent = "";

  /* Speed Components */
  protected String speedLine1 = "";
  protected String speedLine2 = "";
  protected String speedMinimum = "";
  protected String speedMaximum = "";
  protected String speedDecimalPlaces = "";
  protected String speedIncrement = "";
  /**
   * Plays the same role for speed as intensityCurrent does for intensity.
   */
  protected String speedCurrent = "";

  /* Panel and button components */
  protected String panelTitle = "";
  /**
   * Caption of the button whose press calls applySettings with the current spin box values.
   */
  protected String testPrint = "";
  /**
   * The OK button is recognised by its action command "ok", not by this caption, so the text can
   * change freely.
   */
  protected String okButton = "";
  /**
   * The Cancel button has no action command set, so any text here falls into the restore branch of
   * the wizard's actionPerformed.
   */
  protected String cancelButton = "";
  /**
   * Settings and status fill column 0 of rows 0 and 1 of the results table; column 1 later shows
   * the saving progress text.
   */
  protected String barcodeSettings = "";
  protected String barcodeStatus = "";

  /* Intensity accessors */

  public void setIntensityLine1(String line1) {
    intensityLine1 = line1;
  }

  String getIntensityLine1() {
    return intensityLine1;
  }

  public void setIntensityLine2(String line2) {
    intensityLine2 = line2;
  }

  String getIntensityLine2() {
    return intensityLine2;
  }

  public void setIntensityMinimum(String min) {
    intensityMinimum = min;
  }

  String getIntensityMinimum() {
    return intensityMinimum;
  }

  public void setIntensityMaximum(String max) {
    intensityMaximum = max;
  }

  String getIntensityMaximum() {
    return intensityMaximum;
  }

  public void setIntensityDecPlaces(String deciPlace) {
    intensityDecimalPlaces = deciPlace;
  }

  String getIntensityDecPlaces() {
    return intensityDecimalPlaces;
  }

  public void setIntensityIncrement(String inc) {
    intensityIncrement = inc;
  }

  String getIntensityIncrement() {
    return intensityIncrement;
  }

  public void setIntensityCurrent(String current) {
    intensityCurrent = current;
  }

  String getIntensityCurrent() {
    return intensityCurrent;
  }

  /* Speed accessors */

  public void setSpeedLine1(String line1) {
    speedLine1 = line1;
  }

  String getSpeedLine1() {
    return speedLine1;
  }

  public void setSpeedLine2(String line2) {
    speedLine2 = line2;
  }

  String getSpeedLine2() {
    return speedLine2;
  }

  public void setSpeedMinimum(String min) {
    speedMinimum = min;
  }

  String getSpeedMinimum() {
    return speedMinimum;
  }

  public void setSpeedMaximum(String max) {
    speedMaximum = max;
  }

  String getSpeedMaximum() {
    return speedMaximum;
  }

  public void setSpeedDecPlaces(String deciPlace) {
    speedDecimalPlaces = deciPlace;
  }

  String getSpeedDecPlaces() {
    return speedDecimalPlaces;
  }

  public void setSpeedIncrement(String inc) {
    speedIncrement = inc;
  }

  String getSpeedIncrement() {
    return speedIncrement;
  }

  public void setSpeedCurrent(String current) {
    speedCurrent = current;
  }

  String getSpeedCurrent() {
    return speedCurrent;
  }

  /* Panel accessors */

  public void setTitle(String title) {
    panelTitle = title;
  }

  /**
   * Not read by the base wizard's init; only ODVQWprint uses it among the shown methods.
   */
  String getTitle() {
    return panelTitle;
  }

  public void setTestPrint(String tstPrt) {
    testPrint = tstPrt;
  }

  String getTestPrint() {
    return testPrint;
  }

  public void setOkText(String ok) {
    okButton = ok;
  }

  String getOkText() {
    return okButton;
  }

  public void setCancelText(String cancel) {
    cancelButton = cancel;
  }

  String getCancelText() {
    return cancelButton;
  }

  public void setBarcodeSettings(String settings) {
    barcodeSettings = settings;
  }

  String getBarcodeSettings() {
    return barcodeSettings;
  }

  public void setBarcodeStatus(String status) {
    barcodeStatus = status;
  }

  String getBarcodeStatus() {
    return barcodeStatus;
  }

  /**
   * Debug helper that prints out all stored values.
   */
  public void ODVQWprint() {

    // Each field is read through its getter and written to standard output on its own line.
    System.out.println("ODV Intensity Line 1 = " + getIntensityLine1());
    System.out.println("ODV Intensity Line 2 = " + getIntensityLine2());
    System.out.println("ODV Intensity Minimum = " + getIntensityMinimum());
    System.out.println("ODV Intensity Maximum = " + getIntensityMaximum());
    System.out.println("ODV Intensity Decimal Places = " + getIntensityDecPlaces());
    System.out.println("ODV Intensity Increment = " + getIntensityIncrement());
    System.out.println("ODV Intensity Current = " + getIntensityCurrent());

    System.out.println("ODV Speed Line 1 = " + getSpeedLine1());
    System.out.println("ODV Speed Line 2 = " + getSpeedLine2());
    System.out.println("ODV Speed Minimum = " + getSpeedMinimum());
    System.out.println("ODV Speed Maximum = " + getSpeedMaximum());
    System.out.println("ODV Speed Decimal Places = " + getSpeedDecPlaces());
    System.out.println("ODV Speed Increment = " + getSpeedIncrement());
    System.out.println("ODV Speed Current = " + getSpeedCurrent());

    System.out.println("ODV panel title = " + getTitle());
    System.out.println("ODV panel test print button = " + getTestPrint());
    System.out.println("ODV panel OK = " + getOkText());
    System.out.println("ODV panel Cancel = " + getCancelText());
    System.out.println("ODV panel Barcode Settings = " + getBarcodeSettings());
    System.out.println("ODV panel Barcode Status = " + getBarcodeStatus());

    // The two menu fields have no getters, so they are read directly.
    System.out.println("Print Intensity menu = " + intensityMenu);
    System.out.println("Speed Menu = " + speedMenu);

  }
}

/*
 * Holds, as plain strings, the labels, limits and current values for an intensity setting and a
 * speed setting, a set of panel texts, and two menu names, and prints them all with dumpSettings.
 * Values come in through public setters or public fields, and are read back only by
 * package-private getters or by direct field access. No strings are parsed or checked.
 */
package com.dalvivik.pma.cfg;

/**
 * Abstract with no abstract methods, so a concrete subclass is needed to create an instance.
 */
public abstract class ConfigProperties {
   /**
    * Public fields with no setters; dumpSettings reads these two directly instead of through
    * getters.
    */
   public String printIntensityMenu = "";
   public String speedMenu = "";

   /**
    * Each protected field starts as "", so dumpSettings prints empty text rather than "null" until
    * a setter changes it; passing null to a setter makes it print "null".
    */
   protected String intensityLine1 = "";
   protected String intensityLine2 = "";
   protected String intensityMinimum = "";
   protected String intensityMaximum = "";
   /**
    * Kept as text, so any string is accepted here, for example "2" or "two".
    */
   protected String intensityDecimals = "";
   protected String intensityIncrement = "";
   protected String intensityCurrent = "";
   protected String speedLine1 = "";
   protected String speedLine2 = "";
   protected String speedMinimum = "";
   protected String speedMaximum = "";
   protected String speedDecimals = "";
   protected String speedIncrement = "";
   protected String speedCurrent = "";
   protected String panelTitle = "";
   protected String testPrintButton = "";
   protected String okButton = "";
   protected String cancelButton = "";
   protected String barcodeSettings = "";
   protected String barcodeStatus = "";

   /**
    * Each setter overwrites its field without checking, so the last call wins.
    */
   public void setIntensityLine1(String value) {
      intensityLine1 = value;
   }

   /**
    * Getters are package-private while setters are public, so code outside com.dalvivik.pma.cfg
    * can write these values but not read them back.
    */
   String getIntensityLine1() {
      return intensityLine1;
   }

   public void setIntensityLine2(String value) {
      intensityLine2 = value;
   }

   String getIntensityLine2() {
      return intensityLine2;
   }

   public void setIntensityMinimum(String value) {
      intensityMinimum = value;
   }

   String getIntensityMinimum() {
      return intensityMinimum;
   }

   public void setIntensityMaximum(String value) {
      intensityMaximum = value;
   }

   String getIntensityMaximum() {
      return intensityMaximum;
   }

   public void setIntensityDecimals(String value) {
      intensityDecimals = value;
   }

   String getIntensityDecimals() {
      return intensityDecimals;
   }

   public void setIntensityIncrement(String value) {
      intensityIncrement = value;
   }

   String getIntensityIncrement() {
      return intensityIncrement;
   }

   /**
    * The current value is a string like the limits; nothing here checks it against the minimum or
    * maximum.
    */
   public void setIntensityCurrent(String value) {
      intensityCurrent = value;
   }

   String getIntensityCurrent() {
      return intensityCurrent;
   }

   public void setSpeedLine1(String value) {
      speedLine1 = value;
   }

   String getSpeedLine1() {
      return speedLine1;
   }

   public void setSpeedLine2(String value) {
      speedLine2 = value;
   }

   String getSpeedLine2() {
      return speedLine2;
   }

   public void setSpeedMinimum(String value) {
      speedMinimum = value;
   }

   String getSpeedMinimum() {
      return speedMinimum;
   }

   public void setSpeedMaximum(String value) {
      speedMaximum = value;
   }

   String getSpeedMaximum() {
      return speedMaximum;
   }

   public void setSpeedDecimals(String value) {
      speedDecimals = value;
   }

   String getSpeedDecimals() {
      return speedDecimals;
   }

   public void setSpeedIncrement(String value) {
      speedIncrement = value;
   }

   String getSpeedIncrement() {
      return speedIncrement;
   }

   public void setSpeedCurrent(String value) {
      speedCurrent = value;
   }

   String getSpeedCurrent() {
      return speedCurrent;
   }

   /**
    * The panel texts below are printed after the intensity and speed values in dumpSettings.
    */
   public void setPanelTitle(String value) {
      panelTitle = value;
   }

   String getPanelTitle() {
      return panelTitle;
   }

   public void setTestPrintButton(String value) {
      testPrintButton = value;
   }

   String getTestPrintButton() {
      return testPrintButton;
   }

   public void setOkButton(String value) {
      okButton = value;
   }

   String getOkButton() {
      return okButton;
   }

   public void setCancelButton(String value) {
      cancelButton = value;
   }

   String getCancelButton() {
      return cancelButton;
   }

   public void setBarcodeSettings(String value) {
      barcodeSettings = value;
   }

   String getBarcodeSettings() {
      return barcodeSettings;
   }

   public void setBarcodeStatus(String value) {
      barcodeStatus = value;
   }

   String getBarcodeStatus() {
      return barcodeStatus;
   }

   /**
    * Prints one line per value to System.out in a fixed order: intensity, speed, panel texts, then
    * the two menu names. The protected values are read through their getters, so a subclass in
    * this package that overrides a getter changes what is printed.
    */
   public void dumpSettings() {
      System.out.println("ODV Intensity Line 1 = " + getIntensityLine1());
      System.out.println("ODV Intensity Line 2 = " + getIntensityLine2());
      System.out.println("ODV Intensity Minimum = " + getIntensityMinimum());
      System.out.println("ODV Intensity Maximum = " + getIntensityMaximum());
      System.out.println("ODV Intensity Decimal Places = " + getIntensityDecimals());
      System.out.println("ODV Intensity Increment = " + getIntensityIncrement());
      System.out.println("ODV Intensity Current = " + getIntensityCurrent());
      System.out.println("ODV Speed Line 1 = " + getSpeedLine1());
      System.out.println("ODV Speed Line 2 = " + getSpeedLine2());
      System.out.println("ODV Speed Minimum = " + getSpeedMinimum());
      System.out.println("ODV Speed Maximum = " + getSpeedMaximum());
      System.out.println("ODV Speed Decimal Places = " + getSpeedDecimals());
      System.out.println("ODV Speed Increment = " + getSpeedIncrement());
      System.out.println("ODV Speed Current = " + getSpeedCurrent());
      System.out.println("ODV panel title = " + getPanelTitle());
      System.out.println("ODV panel test print button = " + getTestPrintButton());
      System.out.println("ODV panel OK = " + getOkButton());
      System.out.println("ODV panel Cancel = " + getCancelButton());
      System.out.println("ODV panel Barcode Settings = " + getBarcodeSettings());
      System.out.println("ODV panel Barcode Status = " + getBarcodeStatus());
      System.out.println("Print Intensity menu = " + printIntensityMenu);
      System.out.println("Speed Menu = " + speedMenu);
   }
}

package com.dalvivik.pma.applet;

import java.util.StringTokenizer;

/**
 * QualityWizardData.  This data structure holds the quality wizard data
 * parsed from a reply string.<BR>
 * The data is composed of 20 values presented in this
 * order:<br>
 * Init Fields (7 items)
 * <ul>
 * <li>printerModel
 * <li>printerISO
 * <li>paperStripe
 * <li>oneInch
 * <li>twoInch
 * <li>calibration
 * <li>backPrint
 * </ul>
 * Advance Settings (7 items)
 * <ul>
 * <li>cutFormLength
 * <li>cutLongOffset
 * <li>cutShortOffset
 * <li>cutPaperOut
 * <li>cutNetDelay
 * <li>cutNetOffset
 * <li>cutNetLength
 * </ul>
 * Adjust Fields (6 items)
 * <ul>
 * <li>islandCenter
 * <li>densityMin
 * <li>densityMax
 * <li>phLeft
 * <li>phCenter
 * <li>hole
 * </ul>
 */
public class QualityWizardData
    extends com.dalvivik.pma.cfg.ConfigProperties {

  /**
   * Both tokenizers are fields, so their positions last beyond the constructor.
   */
  StringTokenizer storage = null;
  StringTokenizer recordFields = null;

  /**
   * Stores a new set of quality wizard data parsed from the given string.
   * @param data String
   */
  public QualityWizardData(String data) {

    try {

      // The reply has three ';' records of 7, 7 and 6 comma-separated values, in the order listed
      // above.
      storage = new StringTokenizer(data, ";");
      String key = storage.nextToken();

      recordFields = new StringTokenizer(key, ",");

      // Read Init Fields
      setIntensityLine1(recordFields.nextToken()); // printerModel
      setIntensityLine2(recordFields.nextToken()); // printerISO
      setIntensityMinimum(recordFields.nextToken()); // paperStripe
      setIntensityMaximum(recordFields.nextToken()); // oneInch
      setIntensityDecimals(recordFields.nextToken()); // twoInch
      setIntensityIncrement(recordFields.nextToken()); // calibration
      setIntensityCurrent(recordFields.nextToken()); // backPrint

      // Once the first record is consumed, this moves on to the Advance Settings record.
      key = storage.nextToken();
      recordFields = new StringTokenizer(key, ",");
      // Read Advance Settings
      setSpeedLine1(recordFields.nextToken()); // cutFormLength
      setSpeedLine2(recordFields.nextToken()); // cutLongOffset
      setSpeedMinimum(recordFields.nextToken()); // cutShortOffset
      setSpeedMaximum(recordFields.nextToken()); // cutPaperOut
      setSpeedDecimals(recordFields.nextToken()); // cutNetDelay
      setSpeedIncrement(recordFields.nextToken()); // cutNetOffset
      setSpeedCurrent(recordFields.nextToken()); // cutNetLength

      key = storage.nextToken();
      recordFields = new StringTokenizer(key, ",");
      // Read Adjust Fields
      setPanelTitle(recordFields.nextToken()); // islandCenter
      setOkButton(recordFields.nextToken()); // densityMin
      setCancelButton(recordFields.nextToken()); // densityMax
      setTestPrintButton(recordFields.nextToken()); // phLeft
      setBarcodeSettings(recordFields.nextToken()); // phCenter
      setBarcodeStatus(recordFields.nextToken()); // hole

    }
    catch (Exception e) {
      System.out.println(
          "ODVQualityWizardAppletData:Error in constructor " + e.toString());
    }

  }

}

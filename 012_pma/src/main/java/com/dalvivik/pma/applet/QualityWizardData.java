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
    extends com.dalvivik.pma.base.WizardFields {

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
      setPrinterModel(recordFields.nextToken()); // printerModel
      setPrinterIso(recordFields.nextToken()); // printerISO
      setPaperStripe(recordFields.nextToken()); // paperStripe
      setOneInch(recordFields.nextToken()); // oneInch
      setTwoInch(recordFields.nextToken()); // twoInch
      setCalibration(recordFields.nextToken()); // calibration
      setBackPrint(recordFields.nextToken()); // backPrint

      // Once the first record is consumed, this moves on to the Advance Settings record.
      key = storage.nextToken();
      recordFields = new StringTokenizer(key, ",");
      // Read Advance Settings
      setCutFormLength(recordFields.nextToken()); // cutFormLength
      setCutLongOffset(recordFields.nextToken()); // cutLongOffset
      setCutShortOffset(recordFields.nextToken()); // cutShortOffset
      setCutPaperOut(recordFields.nextToken()); // cutPaperOut
      setCutNetDelay(recordFields.nextToken()); // cutNetDelay
      setCutNetOffset(recordFields.nextToken()); // cutNetOffset
      setCutNetLength(recordFields.nextToken()); // cutNetLength

      key = storage.nextToken();
      recordFields = new StringTokenizer(key, ",");
      // Read Adjust Fields
      setIslandCenter(recordFields.nextToken()); // islandCenter
      setDensityMin(recordFields.nextToken()); // densityMin
      setDensityMax(recordFields.nextToken()); // densityMax
      setPhLeft(recordFields.nextToken()); // phLeft
      setPhCenter(recordFields.nextToken()); // phCenter
      setHole(recordFields.nextToken()); // hole

    }
    catch (Exception e) {
      System.out.println(
          "ODVQualityWizardAppletData:Error in constructor " + e.toString());
    }

  }

}

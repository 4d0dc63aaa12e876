package com.dalvivik.pma.bvfy;

/**
 *  Holds the ODV RFID product reference used throughout the application.
 */
public class OdvBarcodeRfid {

  /**
   *  Signifies the ODV RFID product
   */
  public static final int PRODUCT_ODV_RFID = 4;

}

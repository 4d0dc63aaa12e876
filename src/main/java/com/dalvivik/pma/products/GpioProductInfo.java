/*
 * Fills the inherited product fields for a time-limited build: name, version, release and expiry
 * text, three info lines and image paths.
 */
package com.dalvivik.pma.products;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import com.dalvivik.pma.util.MessageBundle;

class GpioProductInfo extends ProductInfo {
  static MessageBundle messages = new MessageBundle('e', ProductLoader.resourcePackage + "GpioConfigManager");

  public GpioProductInfo() 
  {
    productName = messages.getTitle("product");

    version = "beta-1";
    releaseDate = "Jan 24, 2003";
    try {
      // Uses the default-locale date format; if parsing fails, the exception is printed and
      // expiryTime keeps its prior value.
      expiryTime = DateFormat.getDateInstance().parse("Feb 24, 2003").getTime();
    } catch (ParseException e) {
      System.out.println(e);
    }
    
    infoLines[0] = productName;
    infoLines[1] = "Version " + version + " " + releaseDate + " , P/N " + partNumber;
    infoLines[2] ="Time limited version, expire date " +
      new Date(expiryTime).toString() + ".";
    
    imagePath = "/com/dalvivik/pma/images/gpiomgr_splash.jpg"; 
    iconPath = "/com/dalvivik/pma/images/gpioicon.gif"; 
  }
  
}

/*
 * Captures the local hour and minute once, when constructed, and returns them as a zero-padded
 * 24-hour time string.
 */
package com.dalvivik.pma.servlet;

import java.text.DecimalFormat;
import java.util.Calendar;

public class PpmTimeBean {
  private int hours;
  private int minutes;

  // default constructor
  public PpmTimeBean() {
      Calendar now = Calendar.getInstance();
      hours = now.get(Calendar.HOUR_OF_DAY);
      minutes = now.get(Calendar.MINUTE);
  }

  // accessors

  public int getHours() {
      return hours;
  }
  public int getMinutes() {
      return minutes;
  }
  public String getTime() {
      // The "00" pattern pads single digits, so 9 hours and 5 minutes become "09:05".
      DecimalFormat df1 = new DecimalFormat("00");
      return df1.format(hours) + ":" +df1.format(minutes);
  }
}

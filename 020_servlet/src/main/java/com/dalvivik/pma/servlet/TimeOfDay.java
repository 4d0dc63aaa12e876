/*
 * Captures the hour (0–23) and minute of the moment of construction from the default calendar, and
 * formats them as two-digit HH:MM.
 */
package com.dalvivik.pma.servlet;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;

public class TimeOfDay {

  private int hour, minute;

  public TimeOfDay() {
    Calendar calendar = Calendar.getInstance();
    hour = calendar.get(Calendar.HOUR_OF_DAY);
    minute = calendar.get(Calendar.MINUTE);
  }

  public int getHour() {
    return hour;
  }

  public int getMinute() {
    return minute;
  }

  /**
   * The "00" pattern pads each part, so hour 9 and minute 5 give "09:05".
   */
  public String formatTime() {
    NumberFormat f = new DecimalFormat("00");
    return new StringBuffer().append(f.format(hour)).append(":").append(f
        .format(minute)).toString();
  }
}

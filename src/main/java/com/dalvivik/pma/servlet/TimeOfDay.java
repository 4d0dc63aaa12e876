/*
 * Captures the local hour (0 to 23) and minute once at construction and formats them as
 * zero-padded HH:MM.
 */
package com.dalvivik.pma.servlet;

import java.text.DecimalFormat;
import java.util.Calendar;

public class TimeOfDay {

	private int hour;
	private int minute;

	public TimeOfDay() {
		Calendar cal = Calendar.getInstance();
		hour = cal.get(Calendar.HOUR_OF_DAY);
		minute = cal.get(Calendar.MINUTE);

	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public String formatTime() {
		DecimalFormat df = new DecimalFormat("00");
		// For example, hour 9 and minute 5 give 09:05.
		return (df.format(hour) + ":" + df.format(minute));
	}
}

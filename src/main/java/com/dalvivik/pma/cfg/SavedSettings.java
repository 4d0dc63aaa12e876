/*
 * Serializable pair of a PrinterSettings and a Date; toString shows the date, then the settings in
 * parentheses.
 */
package com.dalvivik.pma.cfg;

import java.io.Serializable;
import java.util.Date;

class SavedSettings implements Serializable {
	PrinterSettings settings;
	Date date;
	
	public SavedSettings(PrinterSettings s, Date d) {
		settings = s;
		date = d;
	}
	
	public String toString() {
		return new String(date.toString()+" ("+settings.toString()+")");
	}
	
	public PrinterSettings getSettings() {
		return settings;
	}
	
	public Date getDate() {
		return date;
	}
	
}

package com.dalvivik.pma.servlet;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * This class builds a bean to retain time information.
 */
public class PpmTimeBean {

    private int hours;

    private int minutes;

    /**
     * The time is taken once, on construction, in the default time zone. Later getTime calls
     * return that moment.
     */
    public PpmTimeBean() {
        // Get system time
        Calendar myTime = Calendar.getInstance();
        // Set time in this class
        hours = myTime.get(Calendar.HOUR_OF_DAY);
        minutes = myTime.get(Calendar.MINUTE);
    }

    /**
     * Get hours
     * 
     * @return hours since midnight
     */
    public int getHours() {
        return hours;
    }

    /**
     * Get minutes
     * 
     * @return minutes since start of hour
     */
    public int getMinutes() {
        return minutes;
    }

    /**
     * Get hour and minute in HH:MM format
     * 
     * @return time as HH:MM
     */
    public String getTime() {
        // The "00" pattern pads to two digits, so 9 hours and 5 minutes gives "09:05".
        DecimalFormat frmTime = new DecimalFormat("00");
        return (frmTime.format(hours) + ":" + frmTime.format(minutes));
    }
}

package com.dalvivik.pma.util;

import java.util.Observable;

/***
 * The HostEntry class represents an address of a host.
 */
public class HostEntry extends Observable {

    String title = "";
    String primaryText = "";
    String secondaryText = "";

    /** Specifies text type to be returned by getText */
    public static final int PRIMARY = 0;

    /** Specifies text type to be returned by getText */
    public static final int SECONDARY = 1;

    String address = "";

    /**
     * getText - Get text to display
     * @param text_type PRIMARY or SECONDARY
     * @return String
     */
    public String getText(int text_type) {

        // Any value other than PRIMARY, including invalid ones, selects the secondary text.
        if (text_type == PRIMARY) {
            return primaryText;
        }

        return secondaryText;
    }

    /**
     * setText - Set text to display
     * @param text_type PRIMARY or SECONDARY
     * @param text java.lang.String
     */
    public void setText(int text_type, String text) {

        // Any type other than PRIMARY writes the secondary text, and no observers are notified of
        // the change.
        if (text_type == PRIMARY) {
            primaryText = text;
        } else {
            secondaryText = text;
        }
    }

    /**
     * getHost - the part of the address before the first colon
     *
     * @return the host, or an empty string if the address has no colon
     */
    public String getHost() {

        String host = "";
        // For "printer1:9100" the host is "printer1"; an address with no colon yields an empty
        // host, not the whole address.
        if (address.indexOf(":") != -1) {
            host = address.substring(0, address.indexOf(":"));
        }
        return host;
    }

    /**
     * @return java.lang.String
     */
    public String getAddress() {
        return address;
    }

    /**
     * @return java.lang.String
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param s java.lang.String
     */
    public void setTitle(String s) {
        title = s;
    }

    /**
     * @param a java.lang.String
     */
    public void setAddress(String a) {
        address = a;
    }

}

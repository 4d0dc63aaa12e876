/*
 * Logs in to a printer, sends a list-interfaces command and splits the reply into lines of
 * whitespace-separated tokens. Lines before a line containing "WLAN:" describe interfaces and are
 * kept whole in interfaces; lines after it become key/value pairs in settings. hasWlan and
 * getSetting only read those two arrays, so they reflect the last successful loadInterfaces call
 * and see empty arrays before one.
 */
package com.dalvivik.pma.components;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * <p>Title: InterfaceInfo</p>
 * <p>Description: Retrieve interface settings from a printer</p>
 */

public class InterfaceInfo extends ParserBase implements Serializable {
    public static final int STATE_NONE = 0;
    public static final int STATE_OK = 1;
    public static final int STATE_WARN = 2;
    public static final int STATE_ERROR = 3;
    public static final int STATE_UNKNOWN = 4;

    /**
     * Both start empty and are replaced only after a successful login; a failed login leaves their
     * previous contents in place.
     */
    public String[][] interfaces = new String[0][];
    public String[][] settings = new String[0][];

    public void loadInterfaces(String host, String community, String password) {
	String strToken;
        String strInfo;
	StringTokenizer stoken;
        StringTokenizer stoken2;
        int nRow, nCol;
        int nRows, nColumns;
	String [][] raw;
	int ndx;
	int j;
	int if_left;
	int set_offset;
	int if_top;
	int set_top;
	int if_count;
	int set_count;
	boolean wlan = false;

        if (null == password) {
        	password = "";
    	}

    	if (login(host, community, password) == false) {
    		return;
    	}

	strInfo = sendCommand("list ifc");

	// parse the information
	stoken = new StringTokenizer(strInfo, "\n");
	nRows = stoken.countTokens();
	raw = new String[nRows][];
	// cycle through each line
	for (nRow = 0; nRow < nRows; nRow++) {
	    strToken = stoken.nextToken();
	    stoken2 = new StringTokenizer(strToken);
	    nColumns = stoken2.countTokens();
	    raw[nRow] = new String[nColumns];
	    // cycle through each column
	    for (nCol = 0; nCol < nColumns; nCol++) {
		raw[nRow][nCol] = stoken2.nextToken();
	    } // inner for
	} // outer for

	// establish bounds
	if_left = 0;
	// The first two lines of the reply are always skipped; interface lines are those before the
	// WLAN line whose second token contains a colon, and they are copied as if they directly
	// follow the two skipped lines.
	if_top = 2;
	set_top = 0;
	if_count = 0;
	set_count = 0;

	for (ndx = 0; ndx < raw.length; ndx++) {
		if (raw[ndx].length != 0) {
			if (ndx < if_top) {
				// skip
	    		}
	    		else if (raw[ndx][if_left].startsWith("----------")) {
			}
			else if (raw[ndx][if_left].indexOf("WLAN:") >= 0) {
				// Every non-empty line after the "WLAN:" line counts as a setting, except
				// dashed separators and "Status" lines that the copy loop later skips.
				wlan = true;
				set_top = ndx + 1;
	    		}
	    		else if (wlan == false && raw[ndx][if_left + 1].indexOf(":") >= 0) {
				if_count++;
	    		}
	    		else if (wlan == true && !raw[ndx][if_left].equals("Status")) {
				set_count++;
	    		}
	    	}
	}

	interfaces = new String[if_count][];
	for (ndx = 0; ndx < if_count; ndx++) {
		interfaces[ndx] = new String[raw[ndx+if_top].length];
		for (j = 0; j < raw[ndx+if_top].length; j++) {
	    		interfaces[ndx][j] = raw[ndx+if_top][j];
		}
	}

	settings = new String[set_count][];
	// set_offset counts the raw lines consumed below the WLAN header
	set_offset = 0;
	// ndx is decremented for dashed, Status and empty lines so the same settings slot is filled
	// from the next raw line; set_offset moves on by one raw line on each pass.
	for (ndx = 0; ndx < set_count; ndx++) {
		settings[ndx] = new String[2];
		j = 0;
		// Ordinary lines take the first token as key and the second as value, append any further
		// tokens after a space, and ignore "=" tokens: the tokens ssid = office net yield key ssid
		// and value office net.
		for (int k = 0; k < raw[set_offset+set_top].length; k++) {
			if (raw[set_offset+set_top][k].indexOf("=") >= 0) {
			}
			else if (raw[set_offset+set_top][k].equals("pmm")) {
				settings[ndx][j++] = raw[set_offset+set_top][k];
				settings[ndx][j++] = raw[set_offset+set_top][k+2];
				k = raw[set_offset+set_top].length;
			}
			else if (raw[set_offset+set_top][k].equals("defkey")) {
				settings[ndx][j++] = raw[set_offset+set_top][k];
				settings[ndx][j++] = raw[set_offset+set_top][k+3];
				k = raw[set_offset+set_top].length;
			}
			else if (raw[set_offset+set_top][k].equals("opts")) {
				// opts lines are read by their total token count: two tokens give an empty value,
				// three give the third token, and four give the third and fourth joined by a
				// comma.
				int len = raw[set_offset+set_top].length;
				if (len == 2) {
					settings[ndx][j++] = raw[set_offset+set_top][k];
					settings[ndx][j++] = "";
				}
				else if (len == 3) {
					settings[ndx][j++] = raw[set_offset+set_top][k];
					settings[ndx][j++] = raw[set_offset+set_top][k+2];
				}
				else if (len == 4) {
					settings[ndx][j++] = raw[set_offset+set_top][k];
					settings[ndx][j++] = raw[set_offset+set_top][k+2] + "," + raw[set_offset+set_top][k+3];
				}
				k = raw[set_offset+set_top].length;
			}
			else if (raw[set_offset+set_top][k].startsWith("----------")) {
				k = raw[set_offset+set_top].length;
				ndx--;
			}
			else if (raw[set_offset+set_top][k].equals("Status")) {
				k = raw[set_offset+set_top].length;
				ndx--;
			}
			else if (j < 2) {
				settings[ndx][j++] = raw[set_offset+set_top][k];
			}
			else {
				settings[ndx][1] = settings[ndx][1] + " " + raw[set_offset+set_top][k];
			}
		}
		if (raw[set_offset+set_top].length == 0) {
			ndx--;
		}
		set_offset = set_offset + 1;
	}

	// logout is not reached if parsing throws.
	logout();
    }

    public boolean hasWlan() {
	int i;
	for (i = 0; i < interfaces.length; i++) {
		// True when any interface line has wlan as its third token.
		if (interfaces[i][+2].equals("wlan")) {
			return (true);
		}
	}
	return (false);
    }

    public String getSetting(String s) {
	int i;
	for (i = 0; i < settings.length; i++) {
		// Returns the value of the first setting whose key matches, or null when none does; a line
		// that had only a key gives a null value.
		if (settings[i][0].equals(s)) {
			return (settings[i][1]);
		}
	}
	return (null);
    }
}

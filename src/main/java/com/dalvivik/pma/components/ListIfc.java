/*
 * Logs in over Telnet, runs "list stored ifc" and turns the text reply into two tables: interface
 * rows and name/value pairs of wireless settings. read first splits every reply line into tokens,
 * keeping an ssid line as a two-field row. It then finds where the interface header and the
 * "WLAN:" section start, copies the interface rows, and walks the wireless rows by keyword.
 * isWlan, getWlanParameter and is802_11_gCard read the tables and flag that read fills. An error
 * reply or a failed login leaves both tables as they were.
 */
package com.dalvivik.pma.components;

import java.io.Serializable;
import java.util.StringTokenizer;

public class ListIfc extends Telnet implements Cloneable, Serializable {

	public static final int IFC_IFNUM = 0;
	public static final int IFC_ADDR = 1;
	public static final int IFC_TYPE = 2;
	public static final int IFC_LINK = 3;
	public static final int IFC_OPTIONS = 4;

	/**
	 * interfaces rows follow the IFC_ column order. wlanInfo rows are two-element name/value
	 * pairs, and a slot stays null where its row supplies nothing.
	 */
	private String interfaces[][] = new String[0][];
	private String wlanInfo[][] = new String[0][];
	private boolean card802_11_g = false;

	public ListIfc() {
		super();
	}

	@Override
	public Object clone() {
		ListIfc newListIfc = null;
		try {
			newListIfc = (ListIfc) super.clone();
		}
		catch (CloneNotSupportedException e) {
		}
		return newListIfc;
	}
	
	public boolean is802_11_gCard(){
		return card802_11_g;
	}

	public void read(String IPAddress, String login, String password) {
		int i, j;

		final String commandStr = "list stored ifc";
		StringTokenizer lineTokens, fieldTokens;
		int i1, fieldCount, lineCount;
		int ifcCount, ifcStart, wlanStart, wlanCount;
		String nextStr, tempStr;

		ifcCount = ifcStart = wlanStart = wlanCount = 0;
		int wepLength = 0;

		if (password == null) {
			password = "";
		}

		if (init(IPAddress, login, password)) {

			String response = sendCommand(commandStr);
			if (response.indexOf("Error") >= 0) {
				closeTelnetSession();
				return;
			}
			lineTokens = new StringTokenizer(response, "\n");
			lineCount = lineTokens.countTokens();
			String values[][] = new String[lineCount][];

			for (i1 = 0; i1 < lineCount; i1++) {

				nextStr = lineTokens.nextToken();

				if (nextStr.indexOf("ssid") >= 0) {

					// The ssid value runs from two characters past '=' up to, but not including,
					// the last character. For a 12-character line with '=' at index 5, it is
					// characters 7 to 10.
					tempStr = nextStr.substring(nextStr.indexOf('=') + 2, nextStr.length() - 1);
					values[i1] = new String[2];
					values[i1][0] = "ssid";
					values[i1][1] = tempStr;
				}
				else {

					fieldTokens = new StringTokenizer(nextStr);
					fieldCount = fieldTokens.countTokens();
					values[i1] = new String[fieldCount];
					for (j = 0; j < fieldCount; j++) {
						values[i1][j] = fieldTokens.nextToken();
					}
				}
			}

			boolean wlan = false;

			// Blank, "list" and "--" rows are skipped. The row after the "IFNUM ADDR" header marks
			// the first interface, and the row after the "WLAN:" line marks the first wireless
			// row. Rows whose second field holds a colon count as interfaces only before WLAN
			// appears; other rows after it count as wireless rows.
			for (i = 0; i < values.length; i++) {    //calulate number interfaces & start
				if(values[i].length == 0 || values[i][0].startsWith("list") || values[i][0].startsWith("--")) {
					continue;
				}
				if(values[i][0].equals("IFNUM") && values[i][1].equals("ADDR")) {  // for non-wireless printers, Ex: prn
					ifcStart = i + 1;
				} 
				else if (values[i][0].indexOf("WLAN:") >= 0) { // Identify wireless lan interface, Ex: WLAN: beam
					wlan = true;
					wlanStart = i + 1;
				} 
				else if (!wlan && values[i].length > 1 && values[i][1].indexOf(":") >= 0) { // count number of interfaces for non-wireless printers only
				    ifcCount++;
				}
				else if (wlan) {  // start calculating wlan settings when 'WLAN: beam' is identified
					wlanCount++;
				}
			}
			// Without a WLAN section only one interface row is kept, so three counted rows still
			// give interfaces a length of 1.
			if(ifcCount > 1 && !wlan) {  // only one interface is kept when no WLAN section is listed
				ifcCount = 1;
			}
			interfaces = new String[ifcCount][];

			for (i = 0; i < ifcCount; i++) {
				// Interface rows are copied as one block of ifcCount rows starting at ifcStart.
				interfaces[i] = new String[values[i + ifcStart].length];  //copy data into interfaces

				for (j = 0; j < (values[i + ifcStart].length); j++) {
					interfaces[i][j] = values[i + ifcStart][j];
				}
			}

			if (wlan && (wlanStart > 0)) {
				// wlanInfo gets wlanCount + 1 slots. index walks the source rows while i walks the
				// slots, and a "--" row decrements i so that the next source row reuses the same
				// slot.
				wlanInfo = new String[wlanCount + 1][];
				int cnt;
				int index = 0;
				for (i = 0; i <= wlanCount; i++) {
					wlanInfo[i] = new String[2];
					cnt = 0;
					// Only tokens without '=' are examined, except in an ssid row, where every
					// token is. Each keyword branch reads fixed offsets past the keyword (j + 2
					// skips the "=" token) and then sets j past the end of the row to stop.
					for (j = 0; index + wlanStart < values.length && j < values[index + wlanStart].length; j++) {
						if ((values[index + wlanStart][j].indexOf("=") < 0)
								|| (values[index + wlanStart][0].equalsIgnoreCase("ssid"))) {
							
							if(values[index + wlanStart][j].startsWith("--")) {
								j = values[index + wlanStart].length;
								i--;
							}
							else if (values[index + wlanStart][j].equals("pmm")) {
								wlanInfo[i][cnt++] = values[index + wlanStart][j];
								wlanInfo[i][cnt++] = values[index + wlanStart][j + 2];
								j = values[index + wlanStart].length;
							}
							else if (values[index + wlanStart][j].equals("defkey")) {
								// A defkey row of four or more tokens keeps the two tokens after
								// "=", joined by a space.
								if (values[index + wlanStart].length < 4){
									wlanInfo[i][cnt++] = values[index + wlanStart][j];
									wlanInfo[i][cnt++] = values[index + wlanStart][j + 2];
								}
								else {
									wlanInfo[i][cnt++] = values[index + wlanStart][j];
									
									wlanInfo[i][cnt++] = values[index + wlanStart][j + 2] + " " + values[index + wlanStart][j + 3];
								}
								j = values[index + wlanStart].length;
							}
							else if (values[index + wlanStart][j].equals("opts")) {
								int optsLength = values[index + wlanStart].length;

								// opts values are joined with commas, so "opts = a b" gives "a,b".
								// A bare "opts =" row gives an empty value.
								if (optsLength == 2) {
									wlanInfo[i][cnt++] = values[index + wlanStart][j];
									wlanInfo[i][cnt++] = "";
								}
								else if (optsLength > 2) {
									wlanInfo[i][cnt++] = values[index + wlanStart][j];
									tempStr = "";
									for (int k = (j + 2); k < optsLength; k++) {
										tempStr += (values[index + wlanStart][k] + ",");
									}

									wlanInfo[i][cnt++] = tempStr.substring(0, tempStr.length() - 1);
								}
								j = values[index + wlanStart].length;
							}
							else if (values[index + wlanStart][j].equals("Status")) {
								wlanInfo[i][cnt++] = values[index + wlanStart][j];
								tempStr = "";
								// The value is every token from the third one on, each followed by
								// a space, so it keeps a trailing space.
								for (int k = 2; k < values[index + wlanStart].length; k++) {
									tempStr += (values[index + wlanStart][k] + " ");
								}
								wlanInfo[i][cnt++] = tempStr;
								j = values[index + wlanStart].length;
							}
							else if (values[index + wlanStart][j].indexOf("key") == 0) {

								// The name of a key row is the keyword joined to the next token.
								// The value is the token three places on, plus ",40" when the row
								// has fewer than 9 tokens and ",128" otherwise.
								wlanInfo[i][cnt++] = (values[index + wlanStart][j] + values[index + wlanStart][j + 1]);

								wepLength = values[index + wlanStart].length;
								if (wepLength < 9) { 
									wlanInfo[i][cnt++] = (values[index + wlanStart][j + 3] + ",40");
								}
								else {
									wlanInfo[i][cnt++] = (values[index + wlanStart][j + 3] + ",128");
								}
								j = values[index + wlanStart].length;
							}
							else if (values[index + wlanStart][j].indexOf("profile") == 0) {
								// Any profile row sets card802_11_g, and read never resets it, so
								// it stays true for later reads of this object.
								card802_11_g  = true;
								wlanInfo[i][cnt++] = values[index + wlanStart][j];
								tempStr = "";
								for (int k = 2; k < values[index + wlanStart].length; k++) {
									tempStr += (values[index + wlanStart][k] + " "); 
								}
								wlanInfo[i][cnt++] = tempStr;
								j = values[index + wlanStart].length;
							}
							else if (values[index + wlanStart][j].equals("radio")) {
								wlanInfo[i][cnt++] = values[index + wlanStart][j];
								// For radio, the value is the token after the first standalone
								// "=".
								for (int k = 1; k < values[index + wlanStart].length; k++) {
									if (values[index + wlanStart][k].equals("=")){
										wlanInfo[i][cnt++] = values[index + wlanStart][k + 1];
										break;
									}								
								}
								j = values[index + wlanStart].length; 
							}
							else {
								// Any other token at position 0, 1 or 2 is stored in order, first
								// as the name and then as the value.
								if (j < 3) {
									wlanInfo[i][cnt++] = values[index + wlanStart][j];
								}
							}
						}
					}
					index++;
				}
			}

			closeTelnetSession();
		}

	}

	public boolean isWlan() {
		for (int i = 0; i < interfaces.length; i++) {
			// Returns true when any interface row has "wlan" as its type field.
			if (interfaces[i][IFC_TYPE].equals("wlan")) {
				return true;
			}
		}

		return false;
	}

	public String getWlanParameter(String name) {
		for (int i = 0; i < wlanInfo.length; i++) {
			// The name is matched ignoring case, and slots whose name is null or empty are
			// skipped. The first match wins, and null means the setting was not found.
			if ((wlanInfo[i][0] != null) &&
				(wlanInfo[i][0].equals("") == false) &&
				(wlanInfo[i][0].equalsIgnoreCase(name))) {
				return (wlanInfo[i][1]);
			}
		}
		return null;
	}
}

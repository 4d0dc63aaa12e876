/*
 * Reads a device's stored interface configuration over a telnet session and parses the output into
 * two string tables: ifTable, one token row per adapter, and settings, name and value pairs from
 * the wireless section. loadConfig must run first; hasWlan and getValue only read the tables it
 * leaves behind, and before any load they see empty arrays and answer false and null.
 */
package com.dalvivik.pma.components;

import java.io.Serializable;
import java.util.StringTokenizer;

public class WlanSettings extends Telnet implements Cloneable, Serializable {
    public static final int STATE_NONE = 0;

    public static final int STATE_ONE = 1;

    public static final int STATE_TWO = 2;

    public static final int STATE_THREE = 3;

    public static final int STATE_FOUR = 4;

    /**
     * Both tables start empty; a failed or refused load leaves whatever was there before.
     */
    public String[][] ifTable = new String[0][];

    public String[][] settings = new String[0][];

    /**
     * Returns null instead of throwing when the superclass refuses to clone.
     */
    public Object clone() {
        WlanSettings c;

        try {
            c = (WlanSettings) super.clone();
        } catch (CloneNotSupportedException ex) {
            c = null;
        }
        return c;
    }

    public void loadConfig(String address, String user, String pwd) {
        // A null password is sent as an empty string.
        if (pwd == null) { pwd = ""; }

        // If init fails nothing is parsed and both tables keep their previous contents.
        if (init(address, user, pwd)) {
            String buf = sendCommand("list stored ifc");
            // Output containing Error anywhere ends the session without touching the tables.
            if (buf.indexOf("Error") >= 0) {
                closeTelnetSession();
                return;
            }
            StringTokenizer st = new StringTokenizer(buf, "\n");
            int nol = st.countTokens();
            String[][] temp = new String[nol][];
            for (int y = 0; y < nol; y++) {
                String nexToken = st.nextToken();
                if (nexToken.indexOf("ssid") >= 0) {
                    // For a line such as ssid="net1" the value starts two characters after '=' and
                    // drops the final character, giving net1; the line is kept whole rather than
                    // split, so spaces in the value survive.
                    String ssid = nexToken.substring(nexToken.indexOf('=') + 2, nexToken.length() - 1);
                    temp[y] = new String[2];
                    temp[y][0] = "ssid";
                    temp[y][1] = ssid;
                } else {
                    // Other lines are split on whitespace; a blank line gives a zero-length row,
                    // which both later passes pass over.
                    StringTokenizer sk = new StringTokenizer(nexToken);
                    int token_cnt = sk.countTokens();
                    temp[y] = new String[token_cnt];
                    for (int x = 0; x < token_cnt; x++) {
                        temp[y][x] = sk.nextToken();
                    }
                }
            }
            int adapt_cnt = 0;
            int state = WlanSettings.STATE_NONE;
            int wlan_cnt = 0;
            int hdr = 0;
            int ifc = 0;
            // This pass only classifies rows: it records where adapter rows begin (after the IFNUM
            // ADDR header) and where wireless rows begin (after the WLAN: line), and counts rows
            // of each kind.
            for (int y = 0; y < temp.length; y++) {
                if (temp[y].length == 0) {
                } else if (temp[y][0].startsWith("----------")) {
                } else if (temp[y][0].equals("IFNUM") && temp[y][1].equals("ADDR")) {
                    ifc = y + 1;
                } else if (temp[y][0].indexOf("WLAN:") >= 0) {
                    state = WlanSettings.STATE_ONE;
                    hdr = y + 1;
                } else if (state == WlanSettings.STATE_NONE && temp[y].length > 1 && temp[y][1].indexOf(":") >= 0)
                    adapt_cnt++;
                else if (state == WlanSettings.STATE_ONE)
                    wlan_cnt++;
            }
            // Copies adapt_cnt consecutive rows starting right after the header, so the counted
            // adapter rows must follow it with nothing between.
            ifTable = new String[adapt_cnt][];
            for (int y = 0; y < adapt_cnt; y++) {
                ifTable[y] = new String[temp[y + ifc].length];
                for (int x = 0; x < temp[y + ifc].length; x++) {
                    ifTable[y][x] = temp[y + ifc][x];
                }
            }
            // One slot more than the counted wireless rows; slots no row fills keep null entries,
            // which getValue skips.
            settings = new String[wlan_cnt + 1][];
            int hdr_pos = 0;
            for (int a = 0; a <= wlan_cnt; a++) {
                settings[a] = new String[2];
                int settings_index = 0;
                // hdr_pos walks the rows after the WLAN: line and stops at the end of the output
                // even if slots remain.
                for (int t = 0; hdr_pos + hdr < temp.length && t < temp[hdr_pos + hdr].length; t++) {
                    // Tokens containing = are skipped except on ssid rows, whose value may itself
                    // contain =.
                    if ((temp[hdr_pos + hdr][t].indexOf("=") >= 0) && !temp[hdr_pos + hdr][0].equalsIgnoreCase("ssid"))
                        continue;
                    // A separator row ends the row and decrements a, so the next row reuses the
                    // same slot.
                    if (temp[hdr_pos + hdr][t].startsWith("----------")) {
                        t = temp[hdr_pos + hdr].length;
                        a--;
                    } else if (temp[hdr_pos + hdr][t].equals("pmm")) {
                        // Stores the name and the token two places after it, skipping the one
                        // between; the rest of the row is ignored.
                        settings[a][settings_index++] = temp[hdr_pos + hdr][t];
                        settings[a][settings_index++] = temp[hdr_pos + hdr][t + 2];
                        t = temp[hdr_pos + hdr].length;
                    } else if (temp[hdr_pos + hdr][t].equals("defkey")) {
                        // With fewer than four tokens the value is the third token; otherwise the
                        // third and fourth joined by a space.
                        if (temp[hdr_pos + hdr].length < 4) {
                            settings[a][settings_index++] = temp[hdr_pos + hdr][t];
                            settings[a][settings_index++] = temp[hdr_pos + hdr][t + 2];
                        } else {
                            settings[a][settings_index++] = temp[hdr_pos + hdr][t];
                            settings[a][settings_index++] = temp[hdr_pos + hdr][t + 2] + " " + temp[hdr_pos + hdr][t + 3];
                        }
                        t = temp[hdr_pos + hdr].length;
                    } else if (temp[hdr_pos + hdr][t].equals("opts")) {
                        int row_len = temp[hdr_pos + hdr].length;
                        // A two-token row gives an empty value; longer rows join every token from
                        // the third on with commas, so opts x a b gives a,b.
                        if (row_len == 2) {
                            settings[a][settings_index++] = temp[hdr_pos + hdr][t];
                            settings[a][settings_index++] = "";
                        } else if (row_len > 2) {
                            settings[a][settings_index++] = temp[hdr_pos + hdr][t];
                            String optstr = "";
                            for (int opt = t + 2; opt < row_len; opt++) {
                                optstr += temp[hdr_pos + hdr][opt] + ",";
                            }
                            settings[a][settings_index++] = optstr.substring(0, optstr.length() - 1);
                        }
                        t = temp[hdr_pos + hdr].length;
                    } else if (temp[hdr_pos + hdr][t].equals("Status")) {
                        settings[a][settings_index++] = temp[hdr_pos + hdr][t];
                        String ststr = "";
                        // Joins tokens from index 2 to the end, each followed by a space, so the
                        // value ends in a space.
                        for (int st2 = 2; st2 < temp[hdr_pos + hdr].length; st2++) {
                            ststr += temp[hdr_pos + hdr][st2] + " ";
                        }
                        settings[a][settings_index++] = ststr;
                        t = temp[hdr_pos + hdr].length;
                    } else if (temp[hdr_pos + hdr][t].indexOf("key") == 0) {
                        // The name joins this token with the next (key and 1 give key1); the value
                        // is the fourth token plus ",40" for rows under nine tokens, otherwise
                        // ",128".
                        settings[a][settings_index++] = temp[hdr_pos + hdr][t] + temp[hdr_pos + hdr][t + 1];
                        if (temp[hdr_pos + hdr].length < 9) {
                            settings[a][settings_index++] = (temp[hdr_pos + hdr][t + 3] + "," + "40");
                        } else {
                            settings[a][settings_index++] = (temp[hdr_pos + hdr][t + 3] + "," + "128");
                        }
                        t = temp[hdr_pos + hdr].length;
                    } else if (t < 3) {
                        // Rows with no keyword fill the slot from their leading tokens, name then
                        // value, as ssid rows do.
                        settings[a][settings_index++] = temp[hdr_pos + hdr][t];
                    }
                }
                hdr_pos++;
            }
            closeTelnetSession();
        }
    }

    public boolean hasWlan() {
        for (int y = 0; y < ifTable.length; y++) {
            // Reads the third token of each adapter row, so each row needs at least three tokens;
            // the first equal to wlan answers true.
            if (ifTable[y][2].equals("wlan")) { return true; }
        }
        return false;
    }

    public String getValue(String target) {
        for (int a = 0; a < settings.length; a++) {
            if ((settings[a][0] != null) && !settings[a][0].equals("")) {
                // Names match ignoring case and the first matching slot wins; null when none
                // matches.
                if (settings[a][0].equalsIgnoreCase(target)) { return settings[a][1]; }
            }
        }
        return null;
    }
}

package com.dalvivik.pma.components;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * This class holds the data used to configure the wireless interface device on a printer.
 */
public class WirelessInterfaceConfig extends Telnet implements Cloneable, Serializable {
    public static final int FLAG_0 = 0;
    public static final int FLAG_1 = 1;
    public static final int FLAG_2 = 2;
    public static final int FLAG_3 = 3;
    public static final int FLAG_4 = 4;
    public String[][] addressRows = new String[0][];
    public String[][] wlanRows = new String[0][];

    /**
     * Creates and returns a copy of this object.
     *
     * @return  a copy of this object.
     */
    @Override
    public Object clone() {
        WirelessInterfaceConfig newObj = null;
        try {
            // super.clone() is a shallow copy, so the clone shares addressRows and wlanRows with
            // this object; replacing an array on one does not affect the other, but editing its
            // elements does.
            newObj = (WirelessInterfaceConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            // Should never get thrown because we are Cloneable
        }
        return newObj;
    }

    /**
     * Loads a copy of the current wireless interface config from the specified printer.
     *
     * @param address    IP address of printer.
     * @param community  Community string of printer.
     * @param passwd     Password of printer.
     */
    public void loadWlanConfig(String address, String community, String passwd) {
        // A null password is sent as an empty string, so connect() is never given null.
        if (passwd == null) {
            passwd = "";
        }
       
        if (init(address, community, passwd)) {
            String liststored = sendCommand("list stored ifc");
            // If the printer answers with an error, the previous addressRows and wlanRows are kept
            // unchanged.
            if (liststored.indexOf("Error")>=0) {
                // Command not supported by the printer
                closeTelnetSession();
                return;
            }
            
            // The first token is the address of the physical interface. After that
            //is a list of the settings in the WLAN: section. Tokens are: Field name,
            //equal sign, then the value. One option is an exception.
            StringTokenizer t1 = new StringTokenizer(liststored, "\n");
            // Each newline-separated line becomes one row of allrows, in printer order; blank
            // lines are not produced because StringTokenizer skips empty tokens.
            int rows = t1.countTokens();
            
            String[][] allrows = new String[rows][];
            for (int i = 0; i < rows; i++) {
                String nextRow = t1.nextToken();
                // Any line containing "ssid" anywhere is kept as one value, because the network
                // name may contain spaces that whitespace tokenizing would split.
                if (nextRow.indexOf("ssid")>=0) {
                    // all of rest of string is data
                    String str = nextRow.substring(nextRow.indexOf('=')+2, nextRow.length()-1);
                    allrows[i] = new String[2];
                    allrows[i][0] = "ssid";
                    allrows[i][1] = str;
                } else {
                    StringTokenizer t2 = new StringTokenizer(nextRow);
                    int cols = t2.countTokens();
                    allrows[i] = new String[cols];
                    for (int j = 0 ; j < cols; j++) {
                        allrows[i][j] = t2.nextToken();
                    }
                }
            }
            // Now set up the address rows and wlan settings

            int addrStart = 0;
            int addrCount = 0;
            boolean foundWLanSection = false;
            int wlanStart = 0;
            int wlanSettingsCount = 0;
            
            for (int j = 0; j < allrows.length; j++) {
                
                // Empty rows and dash separator lines are neither headers nor settings and must
                // not be counted.
                if ((allrows[j].length != 0) && (!allrows[j][0].startsWith("----------"))){
                    // The "IFNUM ADDR" header marks the start of the address table; the address
                    // rows are taken to follow it contiguously.
                    if (allrows[j][0].equals("IFNUM") && allrows[j][1].equals("ADDR")) {
                        addrStart = j+1;
                    }
                    else if (allrows[j][0].indexOf("WLAN:") >= 0) {
                        foundWLanSection = true;
                        wlanStart = j+1;
                    }
                    else if (foundWLanSection == false && allrows[j].length > 1 && allrows[j][1].indexOf(":") >= 0) {
                        addrCount++;
                        }
                    else if (foundWLanSection != false) {
                    wlanSettingsCount++;
                    }
                }
            }
            
            
            addressRows = new String[addrCount][];
            
            // Copies addrCount rows starting just after the header; a non-address row inside that
            // range would be copied in place of a later address row.
            for (int j = 0; j < addrCount; j++) {
                addressRows[j] = new String[allrows[j+addrStart].length];
                for (int k = 0; k < allrows[j+addrStart].length; k++) {
                    addressRows[j][k] = allrows[j+addrStart][k];
                }
            }
            
            //Adjusted rows
            wlanRows = new String[wlanSettingsCount+1][];
            
            // ifRow walks the source rows independently of j, so a skipped dash line advances
            // ifRow without using up an output slot.
            int ifRow = 0;
            for (int j = 0; j <= wlanSettingsCount; j++) {
                wlanRows[j] = new String[2];
                int nxt = 0;
                for (int k = 0; k < allrows[ifRow+wlanStart].length; k++) {
                    // Bare '=' tokens and name=value tokens are dropped, except on the ssid row,
                    // whose value must stay whole.
                    if (allrows[ifRow+wlanStart][k].indexOf("=") >=0 && !(allrows[ifRow+wlanStart][0].equalsIgnoreCase("ssid"))) {
                        // Skip equal signs, except on the ssid row
                        continue;
                    }
                    // A dash line ends the inner loop and decrements j, so the next source row
                    // fills the same output slot.
                    if (allrows[ifRow+wlanStart][k].startsWith("----------")) {
                        //Cycle through and delete the dashes line.
                        k= allrows[ifRow+wlanStart].length;
                        j--;
                    }
                    
                    else if (allrows[ifRow+wlanStart][k].equals("pmm")) {
                        wlanRows[j][nxt++] = allrows[ifRow+wlanStart][k];
                        wlanRows[j][nxt++] = allrows[ifRow+wlanStart][k+2];
                        k=allrows[ifRow+wlanStart].length;
                    }
                    else if (allrows[ifRow+wlanStart][k].equals("defkey")) {
                        // defkey takes one value token, or joins the next two with a space when
                        // the row has four or more tokens.
                        if (allrows[ifRow+wlanStart].length < 4) {
                            wlanRows[j][nxt++] = allrows[ifRow+wlanStart][k];
                            wlanRows[j][nxt++] = allrows[ifRow+wlanStart][k+2];
                        }
                        else {
                            wlanRows[j][nxt++] = allrows[ifRow+wlanStart][k];
                            wlanRows[j][nxt++] = allrows[ifRow+wlanStart][k+2] + " " + allrows[ifRow+wlanStart][k+3];
                        }
                        k = allrows[ifRow+wlanStart].length;
                    }
                    else if (allrows[ifRow+wlanStart][k].equals("opts")) {
                        int tokensInRow = allrows[ifRow+wlanStart].length;
                        String opts = ""; //All of the options are put together here.
                        // With only two tokens, opts has no values and is stored as an empty
                        // string.
                        if (tokensInRow == 2) {
                            wlanRows[j][nxt++] = allrows[ifRow+wlanStart][k];
                            wlanRows[j][nxt++] = ""; //None of the options keys are filled.
                        }
                        else if (tokensInRow > 2) {
                            wlanRows[j][nxt++] = allrows[ifRow+wlanStart][k];
                            // Values are joined with commas and the trailing comma is removed;
                            // "opts = a b" gives "a,b".
                            for (int option = k+2; option < tokensInRow; option++) {
                                //Filling in the options keys.
                                opts = opts + allrows[ifRow+wlanStart][option] + ",";
                            }
                            wlanRows[j][nxt++] = opts.substring(0, opts.length()-1);
                        }
                        k = allrows[ifRow+wlanStart].length;
                    }
                    else if (allrows[ifRow+wlanStart][k].equals("Status")) {
                        wlanRows[j][nxt++] = allrows[ifRow+wlanStart][k];
                        String nwlanRows = "";
                        // The Status value is every token from index 2 on, each followed by a
                        // space, so it ends with a trailing space.
                        for (int h = 2; h < allrows[ifRow+wlanStart].length ; h++) {
                            nwlanRows = nwlanRows + allrows[ifRow+wlanStart][h]+ " ";
                        }
                        wlanRows[j][nxt++] = nwlanRows;
                        k = allrows[ifRow+wlanStart].length;
                    }
                    else if (allrows[ifRow+wlanStart][k].indexOf("key")==0) {
                        //Key name and key number are joined into one setting name
                        wlanRows[j][nxt++] = allrows[ifRow+wlanStart][k] + allrows[ifRow+wlanStart][k+1];
                        
                        // Rows with fewer than 9 tokens are tagged ",40" and longer rows ",128",
                        // so "key 1 = abcd" yields "abcd,40".
                        if (allrows[ifRow+wlanStart].length <9) {
                            wlanRows[j][nxt++] = allrows[ifRow+wlanStart][k+3] + ",40";
                        }
                        else {
                            wlanRows[j][nxt++] = allrows[ifRow+wlanStart][k+3] + ",128";
                        }
                        k = allrows[ifRow+wlanStart].length;
                    }
                    else if (k < 3) {
                    wlanRows[j][nxt++] = allrows[ifRow+wlanStart][k];
                    }
                    
                }
                ifRow++;
            }
            //Done with calculating ifc settings
            closeTelnetSession();
        }
    }

    /**
     * Returns true if the current wireless interface config has an entry for wireless lan.
     *
     * @return  true if there is an entry for wireless lan.
     */
    public boolean hasWlan() {
        for (int i=0; i < addressRows.length; i++) {
            // Each address row is expected to have at least three tokens, the third naming the
            // interface type.
            if (addressRows[i][2].equals("wlan")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the value for the specified key. Keys are compared ignoring case.
     *
     * @param key  key to use when searching for a value.
     * @return     value for the specified key, null if not found.    
     */
    public String getSetting(String key) {
        // Rows with a null or empty name are skipped; the first matching row wins.
        for (int i=0; i < wlanRows.length; i++) {
            if (wlanRows[i][0] != null 
                    && (!wlanRows[i][0].equals(""))
                    && (wlanRows[i][0].equalsIgnoreCase(key)) ) {
                return wlanRows[i][1];
            }
        }
        return null;
    }
}

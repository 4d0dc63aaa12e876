/*
 * Holds what one poll learns about one printer in public mutable fields, reports which of those
 * fields differ from a stored copy, and maps alert locations to value-type codes. A caller fills
 * an instance, then calls diff with the stored copy; diff passes each compared field through
 * addIfChanged, which collects name, new value and old value triples. The nine-slot alert arrays
 * share one index per alert row: clearAlertsForCode blanks the rows that match a trap's code, and
 * reset sets every row and the index arrays to null. mapAlertType reads the static alertCodeTypes
 * table, which the static initializer fills once when the class loads. parseMacAddress and
 * parseHexByte are stateless helpers that read no instance field.
 */
package com.dalvivik.pma.components;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/** 
 * This class holds printer information.
 */

public class PrinterSnmpData {

    static long featureMaskLow = 551669057536L;
    static long featureMaskHigh = 551685193727L;

    /**
     *    printers identifier, host name or ip address
     */
    public String host = "";

    /**
     *    community name to access the printer.
     */
    public String community = "public";
    
    /**
     *    error text.
     */
    public String errorText = "";

    /**
     *    is the printer enabled for poll.
     */
    public boolean enabled = false;

    /**
     *    status code.
     */
    public int statusCode = 0;

    /**
     *    system description.
     */
    public String sysDescr = "";

    /**
     *    system name
     */
    public String sysName = "";
    
    /**
     *    NIC value.
     */
    public String nic = "";

    /**
     *    when was the printer last polled.
     */
    public long timestamp = 0L;

    /**
     *    last poll was successful.
     */
    public boolean valid = false;

    /**
     * Starts true, unlike valid and enabled, which start false, so a fresh instance counts as
     * connected until something sets otherwise.
     */
    public boolean connected = true;

    /**
     * 	  model name.
     */
    public String modelName = "";

    public String gotoValue = "";

    /**
     *    label.
     */
    public String deviceLabel = "";

    public String deviceModel = "";

    /**
     *    host resource device status.
     */
    public String hrDeviceStatus = "";

    /**
     *    host resource printer status.
     */
    public String hrPrinterStatus = "";

    /**
     *    vendor name.
     */
    public String vendorName = "";

    /**
     *    firmware version.
     */
    public String firmwareVersion = "";

    /**
     *    door status.
     */
    public String doorStatus = "";

    /**
     *    pending status.
     */
    public String pendingStatus = "";

    /**
     *    vendor oid
     */
    public String vendorOid = "";
    
    /**
     *    Store the printer address
     */
    public String addressText = "";
    
    /**
     *    Store the number of job count
     */
    public String jobCount = "";
    
    /**
     *    To store the printer url
     */
    public String webUrl = "";
    
    /**
     *    To store the number of pages
     */
    public String pages = "";

    /**
     *    last error information.
     */
    public String lastError = "";


    /**
     *	read community name.
     */
    public String readCommunity = "";

    /**
     *	console text.
     */
    public String consoleText1 = "";
    /**
     * diff reports consoleText2 through consoleText5 under the names prtConsoleDisplayBufferText2
     * through prtConsoleDisplayBufferText5.
     */
    public String consoleText2 = "";
    public String consoleText3 = "";
    public String consoleText4 = "";
    public String consoleText5 = "";
    
    /**
     * consoleText6 to consoleText8 are compared in diff the same way, under the names
     * prtConsoleDisplayBufferText6 to prtConsoleDisplayBufferText8.
     */
    public String consoleText6 = "";
    public String consoleText7 = "";
    public String consoleText8 = "";

    public String additionalInfo = "";

    /**
     *	Marker Supply type
     */
    public String markerSuppliesType="";

    /**
     *	Marker Supply Unit
     */
    public String markerSuppliesSupplyUnit="";

    /**
     *	Marker Supply Max capacity
     */
    public String markerSuppliesMaxCapacity="";

    /**
     *	Marker Supply Level
     */
    public String markerSuppliesLevel="";
    
    /**
     *    Printer uptime
     */
    public String uptime = "";

    /**
     *	Device Connection Type
     */
    public String connectionType="";

    /**
     *	CDP supplies information, compared only for "transport" connections
     */
    public String cdpSuppliesType = "";
    /**
     * diff compares these three and cdpSuppliesType only when connectionType equals "transport"
     * exactly; for any other value, including different case, differences here are never reported.
     */
    public String cdpSuppliesSupplyUnit = "";
    public String cdpSuppliesMaxCapacity = "";
    public String cdpSuppliesLevel = "";

    /**
     *	alert table information
     */
    public String[] alertIndex = {"","","","","","","","",""};
    /**
     * The seven alert arrays each have nine slots, and slot j of every array describes the same
     * alert row. clearAlertsForCode and reset always clear a row across all seven together, and
     * diff reads only slots 1 to 8. Code that resizes one array must resize all seven and
     * alertTypes' use with them.
     */
    public String[] alertSeverityLevel = {"","","","","","","","",""};
    public String[] alertTrainingLevel = {"","","","","","","","",""};
    public String[] alertGroup = {"","","","","","","","",""};
    public String[] alertLocation = {"","","","","","","","",""};
    public String[] alertCode = {"","","","","","","","",""};
    public String[] alertDescription = {"","","","","","","","",""};

    public boolean dirty = false;

    public String ipAddress = "";

    public String snmpVersion = "";

    public String prtLocation = "";

    public String prtSerialNumber = "";

    public String ledState = "";

    /**
     *    Store the manufacturer
     */
    public String manufacturer = "";
    
    /**
     *    Unique Identifier
     */
    public String uniqueId = "";
    
    public String fallbackText = "";
    
    /**
     * Page Count.
     */ 
    public int pageCounter = 0;
    
    /**
     * Array of row indexes of the table
     */
    public int[] rowIndexes = new int[0];
    
    /**
     * Array of column indexes of the table
     */
    public int[] columnIndexes = new int[0];

    /**
     * HP Panel Text
     */
    public String hpEntPanelText = "";
    
    /**
     * HP State
     */
    public String hpEntState = "";

    /**
     * Zebra Model Value
     */
    public String zebraModel = "";
    
    /**
     * Zebra Text
     */
    public String zebraText = "";
    
    /**
     * Zebra State
     */
    public String zebraState = "";
    
    /**
     * These four fields are package-private, unlike the rest, so only classes in this package can
     * read or set them.
     */
    boolean discovered = false;
    String sysContact = "";
    String rawData = "";
    boolean ready = false;

    /**
     * A shared static table keyed by Integer alert location, with an Integer TYPE_ constant as
     * each value. The static initializer fills it once per class load, and every instance reads
     * the same table. A raw Hashtable stores Objects, so mapAlertType has to cast what it gets
     * back to Integer.
     */
    public static Hashtable alertCodeTypes = new Hashtable();

    /**
     * Has fifteen slots while the alert arrays have nine, so only indexes 0 to 8 can be set
     * through mapAlertType; a larger index fails on alertLocation before this array is touched.
     * TYPE_UNKNOWN can be used above its own declaration because it is a compile-time constant.
     */
    public int[] alertTypes = {TYPE_UNKNOWN,
                               TYPE_UNKNOWN,
                               TYPE_UNKNOWN,
                               TYPE_UNKNOWN,
                               TYPE_UNKNOWN,
                               TYPE_UNKNOWN,
                               TYPE_UNKNOWN,
                               TYPE_UNKNOWN,
                               TYPE_UNKNOWN,
                               TYPE_UNKNOWN,
                               TYPE_UNKNOWN,
                               TYPE_UNKNOWN,
                               TYPE_UNKNOWN,
                               TYPE_UNKNOWN,
                               TYPE_UNKNOWN};

    /**
     * Value-type codes 0 to 15, stored in alertTypes and used as the values of alertCodeTypes.
     * TYPE_UNKNOWN is the fallback when a location is blank or missing from the table, and neither
     * it nor TYPE_EXTENDED appears as a table value.
     */
    public final static int TYPE_UNKNOWN    = 0;                 // default type
    public final static int TYPE_ALERT      = 1;
    public final static int TYPE_VOID       = 2;
    public final static int TYPE_ARRAY      = 3;
    public final static int TYPE_VALUE      = 4;
    public final static int TYPE_BYTE       = 5;
    public final static int TYPE_SHORT      = 6;
    public final static int TYPE_PAGE       = 7;
    public final static int TYPE_INTEGER    = 8;
    public final static int TYPE_LONG       = 9;
    public final static int TYPE_COUNTER    = 10;
    public final static int TYPE_GAUGE      = 11;
    public final static int TYPE_TIMER      = 12;
    public final static int TYPE_CHAR       = 13;
    public final static int TYPE_STRING     = 14;
    public final static int TYPE_EXTENDED   = 15;

    /**
     * Sets only host; every other field keeps its declared default. diff relies on this to build a
     * blank copy to compare against when it is given null.
     */
    public PrinterSnmpData(String ncs) {
        super();
        host = ncs;
    }

    /**
     * Parses a MAC address given either as 12 hex digits or as six hex groups
     * separated by ':', '.', ',' or '-'. Returns an empty array if malformed.
     */
    public static byte[] parseMacAddress(String address) {
        byte[] bytes = new byte[6];
        // Twelve is six bytes at two hex digits each, the length of an address written with no
        // separators.
        int    len = 12;

        int i = 0;
        int index = 0;

        // The form is chosen only by length: any string of exactly 12 characters is cut into six
        // two-character pairs, for example "001A2B3C4D5E" gives 0x00, 0x1A, 0x2B, 0x3C, 0x4D,
        // 0x5E. A null address throws here, because length() is called before any check.
        if (address.length() == len) {
            // no colons.
            while (i < len) {
                // A pair that is not valid hex becomes 0 through parseHexByte instead of failing
                // the whole address, so "00ZZ00000000" still returns six bytes, with the second
                // one 0.
                String s = new String(address.substring(i, i+2));
                bytes[index++] = parseHexByte(s);
                i = i + 2;
            }

        } else {
            // Any of ':', '.', ',' or '-' ends a token, and StringTokenizer skips runs of them, so
            // "00::1A:2B:3C:4D:5E" still yields six tokens, and separators may even be mixed, as
            // in "00-1A:2B.3C,4D-5E".
            StringTokenizer st = new StringTokenizer(address, ":.,-");

            // Exactly six tokens are required. Five or seven give a zero-length array, and callers
            // can tell failure from success only by that length, because a token that fails to
            // parse still gives a byte.
            if (st.countTokens() != 6) {
                return new byte[0];
            }

            // parse the address.
            while (st.hasMoreTokens()) {
                // Each token goes through parseHexByte and is not limited to two digits. "1FF"
                // parses to 511 and the byte cast keeps the low eight bits, giving 0xFF. A
                // one-digit token such as "A" gives 0x0A.
                String s = new String(st.nextToken());
                bytes[index++] = parseHexByte(s);
            }

            if (index != 6) {
                return new byte[0];
            }
        }

        return bytes;  
    }

    /**
     * Parses a hexadecimal string into a byte, 0 if it cannot be parsed.
     */
    public static byte parseHexByte(String s) {
        // Stays 0 when parsing fails, so bad input and the text "00" both give 0.
        int  ret = 0;

        try {
            // Radix 16 takes upper or lower case digits and a leading sign, so "ff", "FF" and "-1"
            // all end as byte -1. Integer.parseInt throws NumberFormatException for null too, so a
            // null string also returns 0 without an exception escaping.
            ret  = Integer.parseInt(s,16);

        } catch (NumberFormatException e) {
            // do nothing.
        }
         
        // The cast keeps only the low eight bits: 255 becomes -1, 256 becomes 0, and 127 stays
        // 127.
        return (byte) ret;
    }

    /**
     * Returns {name, this value, db value} for every compared value that differs.
     */
    public Vector diff(PrinterSnmpData db) {
    	
        // Each element is a String[3] built by addIfChanged. Elements follow the order of the
        // calls below, so consumers that read by position see error first and Zebra state last.
        Vector newval = new Vector();

        // With no stored copy, comparison runs against a blank instance with the same host. Every
        // non-empty field is then reported, for example sysName "lab1" gives {"sysName", "lab1",
        // ""}.
        if (db == null) {
            db = new PrinterSnmpData(this.host);
        }

        // The first argument is the name consumers see, not the field name: errorText is reported
        // as "error".
        addIfChanged(newval, "error", errorText, db.errorText);
        addIfChanged(newval, "sysDescr", sysDescr, db.sysDescr);
        addIfChanged(newval, "sysName", sysName, db.sysName);
        addIfChanged(newval, "hrDeviceStatus", hrDeviceStatus, db.hrDeviceStatus);
        addIfChanged(newval, "nic", nic, db.nic);
        addIfChanged(newval, "hrPrinterStatus", hrPrinterStatus, db.hrPrinterStatus);


        // The eight console lines are compared one by one, so a change in one line adds just one
        // entry.
        addIfChanged(newval, "prtConsoleDisplayBufferText1", consoleText1, db.consoleText1);
        addIfChanged(newval, "prtConsoleDisplayBufferText2", consoleText2, db.consoleText2);
        addIfChanged(newval, "prtConsoleDisplayBufferText3", consoleText3, db.consoleText3);
        addIfChanged(newval, "prtConsoleDisplayBufferText4", consoleText4, db.consoleText4);
        addIfChanged(newval, "prtConsoleDisplayBufferText5", consoleText5, db.consoleText5);
        
        addIfChanged(newval, "prtConsoleDisplayBufferText6", consoleText6, db.consoleText6);
        addIfChanged(newval, "prtConsoleDisplayBufferText7", consoleText7, db.consoleText7);
        addIfChanged(newval, "prtConsoleDisplayBufferText8", consoleText8, db.consoleText8);
        
        // Marker supply values and location and serial number are compared for every connection
        // type, unlike the CDP values below.
        addIfChanged(newval, "prtMarkerSuppliesType", markerSuppliesType, db.markerSuppliesType);
        addIfChanged(newval, "prtMarkerSuppliesSupplyUnit", markerSuppliesSupplyUnit, db.markerSuppliesSupplyUnit);
        addIfChanged(newval, "prtMarkerSuppliesMaxCapacity", markerSuppliesMaxCapacity, db.markerSuppliesMaxCapacity);
        addIfChanged(newval, "prtMarkerSuppliesLevel", markerSuppliesLevel, db.markerSuppliesLevel);
        addIfChanged(newval, "prtLocation", prtLocation, db.prtLocation);
        addIfChanged(newval, "prtSerialNumber", prtSerialNumber, db.prtSerialNumber);
        
        // connectionType must be non-null here, because equals is called on it; it starts as ""
        // and only becomes null if a caller assigns null.
        if(connectionType.equals("transport")) {
        	addIfChanged(newval, "prtCDPSuppliesType", cdpSuppliesType, db.cdpSuppliesType);
        	addIfChanged(newval, "prtCDPSuppliesSupplyUnit", cdpSuppliesSupplyUnit, db.cdpSuppliesSupplyUnit);
        	addIfChanged(newval, "prtCDPSuppliesMaxCapacity", cdpSuppliesMaxCapacity, db.cdpSuppliesMaxCapacity);
        	addIfChanged(newval, "prtCDPSuppliesLevel", cdpSuppliesLevel, db.cdpSuppliesLevel);
    	}
        
        // Runs i from 1 to 8, so alert slot 0 and alertDescription are never compared. Names get
        // the slot number appended, for example prtAlertCode3 for alertCode[3], and db's arrays
        // must have at least nine slots.
        for (int i = 1; i < 9; i++) {
           addIfChanged(newval, "prtAlertIndex" + new Integer(i).toString(), alertIndex[i], db.alertIndex[i]);
           addIfChanged(newval, "prtAlertSeverityLevel" + new Integer(i).toString(), alertSeverityLevel[i], db.alertSeverityLevel[i]);
           addIfChanged(newval, "prtAlertTrainingLevel" + new Integer(i).toString(), alertTrainingLevel[i], db.alertTrainingLevel[i]);
           addIfChanged(newval, "prtAlertGroup" + new Integer(i).toString(), alertGroup[i], db.alertGroup[i]);
           addIfChanged(newval, "prtAlertLocation" + new Integer(i).toString(), alertLocation[i], db.alertLocation[i]);
           addIfChanged(newval, "prtAlertCode" + new Integer(i).toString(), alertCode[i], db.alertCode[i]);
        }
        //HP printer
        addIfChanged(newval, "HpEntMibPanelText", hpEntPanelText, db.hpEntPanelText);
        addIfChanged(newval, "HpEntMibState", hpEntState, db.hpEntState);
        //Zebra Printer
        addIfChanged(newval, "ZebraModel", zebraModel, db.zebraModel);
        addIfChanged(newval, "ZebraText", zebraText, db.zebraText);
        addIfChanged(newval, "ZebraState", zebraState, db.zebraState);
        // Empty when nothing differs, and never null.
        return (newval);
    }

    /**
     * Compares with null handling: two nulls count as equal and add nothing, while null against ""
     * counts as a change. After reset a slot holds null, so comparing with a stored copy whose
     * slot is "" reports {name, null, ""}.
     */
    void addIfChanged(Vector v, String name, String nval, String oval) {
        if (nval == null && oval == null) return;

        if (nval != null && oval != null) {
            // Equality is exact, case-sensitive string equality, so "Ready" against "ready" is
            // reported.
            if (nval.equals(oval)) return;
        }

        // Triple layout is name, then this instance's value, then the stored value; either value
        // may be null.
        String[] ps= new String[3];
        ps[0] = name;
        ps[1] = nval;
        ps[2] = oval;

        v.addElement(ps);
    }


    /**
     * Sets alertTypes[index] from the location in the same slot. Index must be 0 to 8, and
     * alertLocation[index] must be non-null, so after reset this throws NullPointerException. A
     * location of "2403" gives TYPE_TIMER (12); "2409" is not in the table and gives TYPE_UNKNOWN.
     */
    void mapAlertType(int index) {
        if (alertLocation[index].length() != 0) 
        {
            // Location text is turned into an Integer because the table keys are Integers, and a
            // String key would never match. Text that is not a decimal integer, such as "A12" or "
            // 2015", throws NumberFormatException, which is not caught here.
            Integer alertLocationInt = new Integer(alertLocation[index]);
            Integer alertCodeType = (Integer)alertCodeTypes.get(alertLocationInt);
            // A location that parses but has no table entry falls back to TYPE_UNKNOWN, the same
            // as a blank location.
            if (alertCodeType != null) {
                this.alertTypes[index] = alertCodeType.intValue();
            } else {
                this.alertTypes[index] = TYPE_UNKNOWN;
            }
        } else {
            this.alertTypes[index] = TYPE_UNKNOWN;
        }
    }

    /**
     * Blanks every alert row whose location text equals the trap's alert code in decimal, across
     * all nine slots including 0, and does not stop at the first match. Matching is string
     * equality, so code 2015 matches "2015" but not "02015". Rows become "" rather than null, and
     * alertTypes is left unchanged.
     */
    void clearAlertsForCode(PpmTrap i) {
        for (int j = 0; j < alertLocation.length; j++) {
         // The null check lets this run after reset without throwing; null and empty slots are
         // skipped.
         if (alertLocation[j] != null && alertLocation[j].length() > 0) { 
           if (alertLocation[j].equals(Integer.toString(i.getAlertCode()))) { 
            // All seven arrays are cleared for the matching row, which keeps every row either
            // fully filled or fully blank.
            alertIndex[j] = ""; 
            alertSeverityLevel[j] = ""; 
            alertTrainingLevel[j]="";
            alertGroup[j]="";
            alertLocation[j]="";
            alertCode[j]="";
            alertDescription[j]="";}
         }
        }
    }
    
    /**
     * Sets every alert slot to null and replaces the two index arrays and alertTypes with null.
     * After this, mapAlertType throws, and diff reports each null slot against a non-null stored
     * slot. Reading rowIndexes or columnIndexes needs a null check until they are assigned again.
     */
    public void reset() {
    	// The bound is alertLocation's length, which works only while all seven alert arrays keep
    	// the same length.
    	for (int i = 0; i < alertLocation.length; i++) {
    		alertIndex[i] = null;
    		alertSeverityLevel[i] = null;
    		alertTrainingLevel[i] = null;
    		alertGroup[i] = null;
    		alertLocation[i] = null;
    		alertCode[i] = null;
    		alertDescription[i] = null;
    	}
    	// These become null rather than zero-length, so code that reads .length must check for
    	// null first.
    	rowIndexes = null;
    	columnIndexes = null;
    	alertTypes = null;
    }
    
    static {
        // Runs once when the class loads, before any instance can call mapAlertType. Keys are the
        // decimal alert locations that mapAlertType parses; a later put for a key already present
        // would replace its earlier type.
        alertCodeTypes.put(new Integer(2000), new Integer(TYPE_VOID));
        alertCodeTypes.put(new Integer(2001), new Integer(TYPE_ARRAY));
        alertCodeTypes.put(new Integer(2002), new Integer(TYPE_BYTE));
        alertCodeTypes.put(new Integer(2005), new Integer(TYPE_GAUGE));
        alertCodeTypes.put(new Integer(2006), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2008), new Integer(TYPE_VOID));
        alertCodeTypes.put(new Integer(2015), new Integer(TYPE_ALERT));
        alertCodeTypes.put(new Integer(2018), new Integer(TYPE_VALUE));
        alertCodeTypes.put(new Integer(2020), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2022), new Integer(TYPE_ALERT));
        alertCodeTypes.put(new Integer(2023), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2025), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2027), new Integer(TYPE_ALERT));
        alertCodeTypes.put(new Integer(2028), new Integer(TYPE_ALERT));
        alertCodeTypes.put(new Integer(2029), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2031), new Integer(TYPE_ARRAY));
        alertCodeTypes.put(new Integer(2032), new Integer(TYPE_BYTE));
        alertCodeTypes.put(new Integer(2034), new Integer(TYPE_SHORT));
        alertCodeTypes.put(new Integer(2035), new Integer(TYPE_GAUGE));
        alertCodeTypes.put(new Integer(2037), new Integer(TYPE_VALUE));
        alertCodeTypes.put(new Integer(2038), new Integer(TYPE_VALUE));
        alertCodeTypes.put(new Integer(2039), new Integer(TYPE_VALUE));
        alertCodeTypes.put(new Integer(2041), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2057), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2060), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2080), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2087), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2219), new Integer(TYPE_ALERT));
        alertCodeTypes.put(new Integer(2220), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2221), new Integer(TYPE_ALERT));
        alertCodeTypes.put(new Integer(2222), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2223), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2224), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2226), new Integer(TYPE_GAUGE));
        alertCodeTypes.put(new Integer(2300), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2301), new Integer(TYPE_INTEGER));
        
        // The entries go on in groups, and each put is independent; order matters only if a key is
        // repeated.
        alertCodeTypes.put(new Integer(2017), new Integer(TYPE_VALUE));
        alertCodeTypes.put(new Integer(2019), new Integer(TYPE_VALUE));
        alertCodeTypes.put(new Integer(2026), new Integer(TYPE_ALERT));
        alertCodeTypes.put(new Integer(2045), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2056), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2058), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2062), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2065), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2081), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2082), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2083), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2084), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2085), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2086), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2088), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2089), new Integer(TYPE_SHORT));
        alertCodeTypes.put(new Integer(2090), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2092), new Integer(TYPE_SHORT));
        alertCodeTypes.put(new Integer(2101), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2102), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2107), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2110), new Integer(TYPE_VALUE));
        alertCodeTypes.put(new Integer(2111), new Integer(TYPE_VALUE));
        alertCodeTypes.put(new Integer(2112), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2113), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2114), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2115), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2116), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2117), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2118), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2119), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2120), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2121), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2122), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2123), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2124), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2125), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2126), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2127), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2128), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2129), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2130), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2131), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2132), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2133), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2134), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2135), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2136), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2137), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2138), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2139), new Integer(TYPE_SHORT));
        alertCodeTypes.put(new Integer(2200), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2201), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2202), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2203), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2227), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2228), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2229), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2230), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2231), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2232), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2233), new Integer(TYPE_GAUGE));
        alertCodeTypes.put(new Integer(2234), new Integer(TYPE_ALERT));
        alertCodeTypes.put(new Integer(2235), new Integer(TYPE_GAUGE));
        alertCodeTypes.put(new Integer(2236), new Integer(TYPE_GAUGE));
        alertCodeTypes.put(new Integer(2237), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2238), new Integer(TYPE_ALERT));
        alertCodeTypes.put(new Integer(2239), new Integer(TYPE_GAUGE));
        alertCodeTypes.put(new Integer(2240), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2241), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2242), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2243), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2244), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2245), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2246), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2247), new Integer(TYPE_COUNTER));
        
        // Locations 2263 and 2266 to 2275 all map to TYPE_GAUGE. Locations 2264 and 2265 have no
        // entry and so give TYPE_UNKNOWN.
        alertCodeTypes.put(new Integer(2263), new Integer(TYPE_GAUGE));
        alertCodeTypes.put(new Integer(2266), new Integer(TYPE_GAUGE));
        alertCodeTypes.put(new Integer(2267), new Integer(TYPE_GAUGE));
        alertCodeTypes.put(new Integer(2268), new Integer(TYPE_GAUGE));
        alertCodeTypes.put(new Integer(2269), new Integer(TYPE_GAUGE));
        alertCodeTypes.put(new Integer(2270), new Integer(TYPE_GAUGE));
        alertCodeTypes.put(new Integer(2271), new Integer(TYPE_GAUGE));
        alertCodeTypes.put(new Integer(2272), new Integer(TYPE_GAUGE));
        alertCodeTypes.put(new Integer(2273), new Integer(TYPE_GAUGE));
        alertCodeTypes.put(new Integer(2274), new Integer(TYPE_GAUGE));
        alertCodeTypes.put(new Integer(2275), new Integer(TYPE_GAUGE));
        
        // 2276 to 2282 continue the same run of TYPE_GAUGE entries.
        alertCodeTypes.put(new Integer(2276), new Integer(TYPE_GAUGE));
        alertCodeTypes.put(new Integer(2277), new Integer(TYPE_GAUGE));
        alertCodeTypes.put(new Integer(2278), new Integer(TYPE_GAUGE));
        alertCodeTypes.put(new Integer(2279), new Integer(TYPE_GAUGE));
        alertCodeTypes.put(new Integer(2280), new Integer(TYPE_GAUGE));
        alertCodeTypes.put(new Integer(2281), new Integer(TYPE_GAUGE));
        alertCodeTypes.put(new Integer(2282), new Integer(TYPE_GAUGE));
        
        // The 2400 group is where TYPE_TIMER, TYPE_LONG, TYPE_CHAR and TYPE_STRING are used, for
        // example 2439 gives TYPE_STRING (14). Gaps such as 2409, 2444 and 2445 give TYPE_UNKNOWN.
        alertCodeTypes.put(new Integer(2400), new Integer(TYPE_SHORT));
        alertCodeTypes.put(new Integer(2401), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2402), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2403), new Integer(TYPE_TIMER));
        alertCodeTypes.put(new Integer(2404), new Integer(TYPE_TIMER));
        alertCodeTypes.put(new Integer(2405), new Integer(TYPE_SHORT));
        alertCodeTypes.put(new Integer(2406), new Integer(TYPE_PAGE));
        alertCodeTypes.put(new Integer(2407), new Integer(TYPE_INTEGER));
        alertCodeTypes.put(new Integer(2408), new Integer(TYPE_LONG)); 
        alertCodeTypes.put(new Integer(2410), new Integer(TYPE_LONG));
        alertCodeTypes.put(new Integer(2411), new Integer(TYPE_LONG));
        alertCodeTypes.put(new Integer(2412), new Integer(TYPE_LONG));
        alertCodeTypes.put(new Integer(2413), new Integer(TYPE_LONG));
        alertCodeTypes.put(new Integer(2414), new Integer(TYPE_INTEGER));
        alertCodeTypes.put(new Integer(2415), new Integer(TYPE_INTEGER));
        alertCodeTypes.put(new Integer(2416), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2417), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2418), new Integer(TYPE_SHORT));
        alertCodeTypes.put(new Integer(2419), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2420), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2421), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2422), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2423), new Integer(TYPE_SHORT));
        alertCodeTypes.put(new Integer(2424), new Integer(TYPE_SHORT));
        alertCodeTypes.put(new Integer(2425), new Integer(TYPE_SHORT));
        alertCodeTypes.put(new Integer(2426), new Integer(TYPE_ALERT));
        alertCodeTypes.put(new Integer(2427), new Integer(TYPE_ALERT));
        alertCodeTypes.put(new Integer(2428), new Integer(TYPE_ALERT));
        alertCodeTypes.put(new Integer(2429), new Integer(TYPE_GAUGE));
        alertCodeTypes.put(new Integer(2430), new Integer(TYPE_INTEGER));
        alertCodeTypes.put(new Integer(2431), new Integer(TYPE_LONG));
        alertCodeTypes.put(new Integer(2432), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2433), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2434), new Integer(TYPE_LONG));
        alertCodeTypes.put(new Integer(2435), new Integer(TYPE_LONG));
        alertCodeTypes.put(new Integer(2436), new Integer(TYPE_CHAR));
        alertCodeTypes.put(new Integer(2437), new Integer(TYPE_CHAR));
        alertCodeTypes.put(new Integer(2438), new Integer(TYPE_CHAR));
        alertCodeTypes.put(new Integer(2439), new Integer(TYPE_STRING));
        alertCodeTypes.put(new Integer(2440), new Integer(TYPE_STRING));
        alertCodeTypes.put(new Integer(2441), new Integer(TYPE_STRING));
        alertCodeTypes.put(new Integer(2442), new Integer(TYPE_CHAR));
        alertCodeTypes.put(new Integer(2443), new Integer(TYPE_STRING));
        alertCodeTypes.put(new Integer(2446), new Integer(TYPE_STRING));
        alertCodeTypes.put(new Integer(2447), new Integer(TYPE_STRING));
        // The 2500 group mixes counters, bytes, arrays and pages. Missing numbers such as 2514 to
        // 2516 and 2528 give TYPE_UNKNOWN.
        alertCodeTypes.put(new Integer(2501), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2502), new Integer(TYPE_ARRAY));
        alertCodeTypes.put(new Integer(2503), new Integer(TYPE_BYTE));
        alertCodeTypes.put(new Integer(2504), new Integer(TYPE_BYTE));
        alertCodeTypes.put(new Integer(2505), new Integer(TYPE_BYTE));
        alertCodeTypes.put(new Integer(2506), new Integer(TYPE_ARRAY));
        alertCodeTypes.put(new Integer(2507), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2508), new Integer(TYPE_BYTE));
        alertCodeTypes.put(new Integer(2509), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2510), new Integer(TYPE_PAGE));
        alertCodeTypes.put(new Integer(2511), new Integer(TYPE_PAGE));
        alertCodeTypes.put(new Integer(2512), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2513), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2517), new Integer(TYPE_BYTE));
        alertCodeTypes.put(new Integer(2518), new Integer(TYPE_BYTE));
        alertCodeTypes.put(new Integer(2519), new Integer(TYPE_BYTE));
        alertCodeTypes.put(new Integer(2520), new Integer(TYPE_BYTE));
        alertCodeTypes.put(new Integer(2521), new Integer(TYPE_BYTE));
        alertCodeTypes.put(new Integer(2522), new Integer(TYPE_BYTE));
        alertCodeTypes.put(new Integer(2523), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2524), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2525), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2526), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2527), new Integer(TYPE_BYTE));
        alertCodeTypes.put(new Integer(2529), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2530), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2531), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2532), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2533), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2534), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2538), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2539), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2540), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2541), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2542), new Integer(TYPE_SHORT));
        alertCodeTypes.put(new Integer(2543), new Integer(TYPE_ALERT));
        alertCodeTypes.put(new Integer(2544), new Integer(TYPE_ALERT));
        alertCodeTypes.put(new Integer(2545), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2546), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2550), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2554), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2555), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2556), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2557), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2558), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2559), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2560), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2561), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2562), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2563), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2564), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2565), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2566), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2567), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2568), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2569), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2570), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2571), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2572), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2573), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2574), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2575), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2576), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2577), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2578), new Integer(TYPE_COUNTER));
        // 2580 to 2595 form an unbroken run of TYPE_VALUE entries.
        alertCodeTypes.put(new Integer(2580), new Integer(TYPE_VALUE));
        alertCodeTypes.put(new Integer(2581), new Integer(TYPE_VALUE));
        alertCodeTypes.put(new Integer(2582), new Integer(TYPE_VALUE));
        alertCodeTypes.put(new Integer(2583), new Integer(TYPE_VALUE));
        alertCodeTypes.put(new Integer(2584), new Integer(TYPE_VALUE));
        alertCodeTypes.put(new Integer(2585), new Integer(TYPE_VALUE));
        alertCodeTypes.put(new Integer(2586), new Integer(TYPE_VALUE));
        alertCodeTypes.put(new Integer(2587), new Integer(TYPE_VALUE));
        alertCodeTypes.put(new Integer(2588), new Integer(TYPE_VALUE));
        alertCodeTypes.put(new Integer(2589), new Integer(TYPE_VALUE));
        alertCodeTypes.put(new Integer(2590), new Integer(TYPE_VALUE));
        alertCodeTypes.put(new Integer(2591), new Integer(TYPE_VALUE));
        alertCodeTypes.put(new Integer(2592), new Integer(TYPE_VALUE));
        alertCodeTypes.put(new Integer(2593), new Integer(TYPE_VALUE));
        alertCodeTypes.put(new Integer(2594), new Integer(TYPE_VALUE));
        alertCodeTypes.put(new Integer(2595), new Integer(TYPE_VALUE));
        alertCodeTypes.put(new Integer(2596), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2597), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2598), new Integer(TYPE_COUNTER));
        // 2599 to 2626 mostly map to TYPE_ARRAY or TYPE_BYTE. 2606 and 2613 have no entry.
        alertCodeTypes.put(new Integer(2599), new Integer(TYPE_ARRAY));
        alertCodeTypes.put(new Integer(2600), new Integer(TYPE_BYTE));
        alertCodeTypes.put(new Integer(2601), new Integer(TYPE_ARRAY));
        alertCodeTypes.put(new Integer(2602), new Integer(TYPE_ARRAY));
        alertCodeTypes.put(new Integer(2603), new Integer(TYPE_ARRAY));
        alertCodeTypes.put(new Integer(2604), new Integer(TYPE_ARRAY));
        alertCodeTypes.put(new Integer(2605), new Integer(TYPE_ARRAY));
        alertCodeTypes.put(new Integer(2607), new Integer(TYPE_ARRAY));
        alertCodeTypes.put(new Integer(2608), new Integer(TYPE_ARRAY));
        alertCodeTypes.put(new Integer(2609), new Integer(TYPE_BYTE));
        alertCodeTypes.put(new Integer(2610), new Integer(TYPE_BYTE));
        alertCodeTypes.put(new Integer(2611), new Integer(TYPE_ARRAY));
        alertCodeTypes.put(new Integer(2612), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2614), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2615), new Integer(TYPE_BYTE));
        alertCodeTypes.put(new Integer(2620), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2621), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2622), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2623), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2624), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2625), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2626), new Integer(TYPE_ARRAY));
        // The 2800 group holds counters, shorts and bytes. Numbers skipped here, such as 2802 and
        // 2810 to 2814, give TYPE_UNKNOWN.
        alertCodeTypes.put(new Integer(2800), new Integer(TYPE_GAUGE));
        alertCodeTypes.put(new Integer(2801), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2803), new Integer(TYPE_SHORT));
        alertCodeTypes.put(new Integer(2804), new Integer(TYPE_SHORT));
        alertCodeTypes.put(new Integer(2805), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2806), new Integer(TYPE_BYTE));
        alertCodeTypes.put(new Integer(2807), new Integer(TYPE_BYTE));
        alertCodeTypes.put(new Integer(2808), new Integer(TYPE_BYTE));
        alertCodeTypes.put(new Integer(2809), new Integer(TYPE_COUNTER));
        
        alertCodeTypes.put(new Integer(2815), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2816), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2817), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2819), new Integer(TYPE_COUNTER));
        
        alertCodeTypes.put(new Integer(2823), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2824), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2825), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2826), new Integer(TYPE_COUNTER));
        
        alertCodeTypes.put(new Integer(2828), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2829), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2830), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2831), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2832), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2833), new Integer(TYPE_COUNTER));
        
        // 2834 to 2837 map to TYPE_ALERT, between two runs of counters.
        alertCodeTypes.put(new Integer(2834), new Integer(TYPE_ALERT));
        alertCodeTypes.put(new Integer(2835), new Integer(TYPE_ALERT));
        alertCodeTypes.put(new Integer(2836), new Integer(TYPE_ALERT));
        alertCodeTypes.put(new Integer(2837), new Integer(TYPE_ALERT));
        
        // The last entries, 2838 to 2841, are counters. Anything above 2841 has no entry and gives
        // TYPE_UNKNOWN in mapAlertType.
        alertCodeTypes.put(new Integer(2838), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2839), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2840), new Integer(TYPE_COUNTER));
        alertCodeTypes.put(new Integer(2841), new Integer(TYPE_COUNTER));
     }
}

/*
 * Holds the values gathered by one SNMP poll of a device, identified by its IP address, and
 * compares two such polls field by field. diff walks a fixed list of string fields plus alert
 * slots 1 to 8, and testField adds a {name, this value, other value} triple to the result for each
 * mismatch. The seven prtAlert arrays are parallel: setAlertType turns a slot's location code into
 * an alert type through the static AlertTable shared by all instances, removeAlert blanks every
 * slot matching a trap, and dispose nulls the slots. The static helpers validateHardwareAddress
 * and calByte turn a hardware address string into six bytes.
 */
package com.dalvivik.pma.components;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Description: Structure to hold the data gathered by an SNMP poll
 */
public class SnmpPollResults {
    static long firstAlertNic = 551669057536L;
    static long lastAlertNic = 551685193727L;

    /**
     * Set by the constructor; diff also copies it into the blank object it compares against when
     * given null.
     */
    public String ip = "";
    public String passwd = "public";
    /**
     * Compared first in diff, so a change in the error text is reported like any other field
     * change.
     */
    public String error = "";
    public boolean fail = false;
    public int state = 0;

    public String sysDescr = "";
    public String sysName = "";
    public String nic = "";
    public long timestamp = 0;
    public boolean alert = false;
    public boolean isUTF8Encoded = true;
    public String ifPhysAddress = "";
    public String currentSubNetMask = "";
    public String ipRouteNextHop = "";
    public String ipRouteMask = "";

    /**
     * Because these hold the enumerated integers as text, diff compares them as strings: "3" and
     * "03" count as different.
     */
    public String hrDeviceStatus = ""; //String - Enumerated Integer;
    public String hrPrinterStatus = ""; //String - Enumerated Integer;

    public String wirelessCardPresent = "";
    public String wirelessAntennaSide = "";
    public String wirelessHardwiredSide = "";
    public String otherInterfaceLink = "";
    public String hrSignalStrength = "";

    public String pwrCartPresent = "";
    public String pcBatteryVoltage = "";
    public String pcBatteryCurrent = "";
    public String pcChargeStatus = "";
    public String pcTimeRemaining = "";

    public String cdpPrinterPresent = "";

    /**
     * The eight display buffer lines are compared one by one in diff and reported under their own
     * field names; prtConsoleDisplaySize is not compared.
     */
    public String prtConsoleDisplayBufferText1 = "";
    public String prtConsoleDisplayBufferText2 = "";
    public String prtConsoleDisplayBufferText3 = "";
    public String prtConsoleDisplayBufferText4 = "";
    public String prtConsoleDisplayBufferText5 = "";
    public String prtConsoleDisplayBufferText6 = "";
    public String prtConsoleDisplayBufferText7 = "";
    public String prtConsoleDisplayBufferText8 = "";
    public String prtConsoleDisplaySize = "";

    /**
     * diff reads this field on the current object only: the CDP supply fields are compared just
     * when it is exactly "transport", case-sensitive.
     */
    public String prtMarkerSuppliesDescription = "";
    public String prtMarkerSuppliesType = ""; //String - Enumerated Integer;
    public String prtMarkerSuppliesSupplyUnit = ""; //String - Enumerated Integer;
    public String prtMarkerSuppliesMaxCapacity = "";
    public String prtMarkerSuppliesLevel = "";

    public String prtModelName = "";
    public String prtCustomModelName = "";
    /**
     * These four fields only appear in diff's output when the current object's marker supplies
     * description is "transport".
     */
    public String prtCDPSuppliesType = ""; //String - Enumerated Integer;
    public String prtCDPSuppliesSupplyUnit = ""; //String - Enumerated Integer;
    public String prtCDPSuppliesMaxCapacity = "";
    public String prtCDPSuppliesLevel = "";

    /**
     * The seven prtAlert arrays are parallel, with nine slots each (0 to 8), and slot i in every
     * array describes the same alert; diff compares slots 1 to 8, while removeAlert and dispose
     * touch all nine.
     */
    public String[] prtAlertIndex = {"", "", "", "", "", "", "", "", ""};
    public String[] prtAlertSeverityLevel = {"", "", "", "", "", "", "", "", ""};
    public String[] prtAlertTrainingLevel = {"", "", "", "", "", "", "", "", ""};
    public String[] prtAlertGroup = {"", "", "", "", "", "", "", "", ""};
    public String[] prtAlertLocation = {"", "", "", "", "", "", "", "", ""};
    public String[] prtAlertCode = {"", "", "", "", "", "", "", "", ""};
    /**
     * Message text is blanked and nulled along with its slot but is not among the fields diff
     * compares.
     */
    public String[] prtAlertMsg = {"", "", "", "", "", "", "", "", ""};

    public boolean discovered = false;
    public String serverName = "";
    public String smbWorkGroup = "";
    /**
     * diff reports changes to this field under the name "prtLocation", not under its field name.
     */
    public String location = "";
    /**
     * diff reports changes to this field under the name "prtSerialNumber".
     */
    public String serialnumber = "";
    public String memoryDesc = "";
    public String memorySize = "";
    public String memoryUsed = "";
    public String efcInstalled = "";
    public double efcMemoryAvailable = 0.0;
    /**
     * Empty arrays by default, but dispose sets both to null, so code reading them after dispose
     * must check for null.
     */
    public int[] printNetVersion = new int[0];
    public int[] printerCompatibility = new int[0];
    public String partNumberAndVersion = "";

    public String HpEntMibPanelText = "";
    public String HpEntMibState = "";
    public String ZebraModel = "";
    public String ZebraText = "";
    public String ZebraState = "";
    public String T2NText = "";
    public String T2NState = "";
    public String T2NModel = "";
    boolean isNATWireless = false;
    String natAddress = "";
    String nativeAddress = "";
    boolean hasNATAddresses = false;

    /**
     * One table is shared by every instance and filled once when the class is loaded; keys and
     * values are Integer objects, so a lookup must also use an Integer, as setAlertType does after
     * parsing the location string.
     */
    static public Hashtable AlertTable = new Hashtable();
    /**
     * setAlertType writes this array at the alert slot index (0 to 8), so only the first nine of
     * its fifteen entries are set by the shown code; dispose sets the whole array to null.
     */
    public int[] PtxAlertType = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Alert type codes stored in AlertTable and PtxAlertType; NO_ALERT (0) is also what
     * setAlertType stores when a slot is empty or its location code is not in the table.
     */
    public static final int NO_ALERT = 0;
    public static final int WARNING_ALERT = 1;
    public static final int OFFLINE_ALERT = 2;
    public static final int MEDIA_INPUT_ALERT = 3;
    public static final int MEDIA_OUTPUT_ALERT = 4;
    public static final int MEDIA_PATH_ALERT = 5;
    public static final int MARKER_ALERT = 6;
    public static final int CUTTER_ALERT = 7;
    public static final int BARCODE_ALERT = 8;
    public static final int SCANNER_ALERT = 9;
    public static final int INTERVENTION_ALERT = 10;
    public static final int CONSUMABLE_ALERT = 11;
    public static final int LABEL_ALERT = 12;
    public static final int POWER_CART_ALERT = 13;
    public static final int RFID_ALERT = 14;
    /**
     * Equals the number of distinct type codes above, 0 through 14, and matches the length of
     * PtxAlertType.
     */
    public static final int ALERT_COUNT = 15;

    // Maps a printer alert location code to its alert type
    static
    {
        // Each put links one location code to one type constant; Hashtable keeps only the last
        // value put for a key, so an entry added twice lower down would override the earlier one.
        AlertTable.put(new Integer(2000), new Integer(OFFLINE_ALERT));
        AlertTable.put(new Integer(2001), new Integer(MEDIA_INPUT_ALERT));
        AlertTable.put(new Integer(2002), new Integer(MEDIA_PATH_ALERT));
        AlertTable.put(new Integer(2005), new Integer(CONSUMABLE_ALERT));
        AlertTable.put(new Integer(2006), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2008), new Integer(OFFLINE_ALERT));
        AlertTable.put(new Integer(2015), new Integer(WARNING_ALERT));
        AlertTable.put(new Integer(2018), new Integer(MEDIA_OUTPUT_ALERT));
        AlertTable.put(new Integer(2020), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2022), new Integer(WARNING_ALERT));
        AlertTable.put(new Integer(2023), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2025), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2027), new Integer(WARNING_ALERT));
        AlertTable.put(new Integer(2028), new Integer(WARNING_ALERT));
        AlertTable.put(new Integer(2029), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2031), new Integer(MEDIA_INPUT_ALERT));
        AlertTable.put(new Integer(2032), new Integer(MEDIA_PATH_ALERT));
        AlertTable.put(new Integer(2034), new Integer(MARKER_ALERT));
        AlertTable.put(new Integer(2035), new Integer(CONSUMABLE_ALERT));
        AlertTable.put(new Integer(2037), new Integer(MEDIA_OUTPUT_ALERT));
        AlertTable.put(new Integer(2038), new Integer(MEDIA_OUTPUT_ALERT));
        AlertTable.put(new Integer(2039), new Integer(MEDIA_OUTPUT_ALERT));
        AlertTable.put(new Integer(2041), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2057), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2060), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2080), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2087), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2219), new Integer(WARNING_ALERT));
        AlertTable.put(new Integer(2220), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2221), new Integer(WARNING_ALERT));
        AlertTable.put(new Integer(2222), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2223), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2224), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2226), new Integer(CONSUMABLE_ALERT));
        AlertTable.put(new Integer(2300), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2301), new Integer(BARCODE_ALERT));
        // Entries are not in numeric order; order makes no difference to a hash lookup, so new
        // codes can be added anywhere in this block.
        AlertTable.put(new Integer(2017), new Integer(MEDIA_OUTPUT_ALERT));
        AlertTable.put(new Integer(2019), new Integer(MEDIA_OUTPUT_ALERT));
        AlertTable.put(new Integer(2026), new Integer(WARNING_ALERT));
        AlertTable.put(new Integer(2045), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2056), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2058), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2062), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2065), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2081), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2082), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2083), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2084), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2085), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2086), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2088), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2089), new Integer(MARKER_ALERT));
        AlertTable.put(new Integer(2090), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2092), new Integer(MARKER_ALERT));
        AlertTable.put(new Integer(2101), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2102), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2107), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2110), new Integer(MEDIA_OUTPUT_ALERT));
        AlertTable.put(new Integer(2111), new Integer(MEDIA_OUTPUT_ALERT));
        AlertTable.put(new Integer(2112), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2113), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2114), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2115), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2116), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2117), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2118), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2119), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2120), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2121), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2122), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2123), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2124), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2125), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2126), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2127), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2128), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2129), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2130), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2131), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2132), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2133), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2134), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2135), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2136), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2137), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2138), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2139), new Integer(MARKER_ALERT));
        AlertTable.put(new Integer(2200), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2201), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2202), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2203), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2227), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2228), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2229), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2230), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2231), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2232), new Integer(INTERVENTION_ALERT));
        // Codes in the 2200s map mostly to intervention and consumable types; a code missing from
        // this list is not an error, it just yields NO_ALERT in setAlertType.
        AlertTable.put(new Integer(2233), new Integer(CONSUMABLE_ALERT));
        AlertTable.put(new Integer(2234), new Integer(WARNING_ALERT));
        AlertTable.put(new Integer(2235), new Integer(CONSUMABLE_ALERT));
        AlertTable.put(new Integer(2236), new Integer(CONSUMABLE_ALERT));
        AlertTable.put(new Integer(2237), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2238), new Integer(WARNING_ALERT));
        AlertTable.put(new Integer(2239), new Integer(CONSUMABLE_ALERT));
        AlertTable.put(new Integer(2240), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2241), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2242), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2243), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2244), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2245), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2246), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2247), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2263), new Integer(CONSUMABLE_ALERT));
        AlertTable.put(new Integer(2266), new Integer(CONSUMABLE_ALERT));
        AlertTable.put(new Integer(2267), new Integer(CONSUMABLE_ALERT));
        AlertTable.put(new Integer(2268), new Integer(CONSUMABLE_ALERT));
        AlertTable.put(new Integer(2269), new Integer(CONSUMABLE_ALERT));
        AlertTable.put(new Integer(2270), new Integer(CONSUMABLE_ALERT));
        AlertTable.put(new Integer(2271), new Integer(CONSUMABLE_ALERT));
        AlertTable.put(new Integer(2272), new Integer(CONSUMABLE_ALERT));
        AlertTable.put(new Integer(2273), new Integer(CONSUMABLE_ALERT));
        AlertTable.put(new Integer(2274), new Integer(CONSUMABLE_ALERT));
        AlertTable.put(new Integer(2275), new Integer(CONSUMABLE_ALERT));
        AlertTable.put(new Integer(2276), new Integer(CONSUMABLE_ALERT));
        AlertTable.put(new Integer(2277), new Integer(CONSUMABLE_ALERT));
        AlertTable.put(new Integer(2278), new Integer(CONSUMABLE_ALERT));
        AlertTable.put(new Integer(2279), new Integer(CONSUMABLE_ALERT));
        AlertTable.put(new Integer(2280), new Integer(CONSUMABLE_ALERT));
        AlertTable.put(new Integer(2281), new Integer(CONSUMABLE_ALERT));
        AlertTable.put(new Integer(2282), new Integer(CONSUMABLE_ALERT));
        AlertTable.put(new Integer(2400), new Integer(MARKER_ALERT));
        AlertTable.put(new Integer(2401), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2402), new Integer(INTERVENTION_ALERT));
        // LABEL_ALERT is reached only through codes 2403 and 2404 in this table.
        AlertTable.put(new Integer(2403), new Integer(LABEL_ALERT));
        AlertTable.put(new Integer(2404), new Integer(LABEL_ALERT));
        AlertTable.put(new Integer(2405), new Integer(MARKER_ALERT));
        AlertTable.put(new Integer(2406), new Integer(CUTTER_ALERT));
        AlertTable.put(new Integer(2407), new Integer(BARCODE_ALERT));
        AlertTable.put(new Integer(2408), new Integer(SCANNER_ALERT));
        AlertTable.put(new Integer(2410), new Integer(SCANNER_ALERT));
        AlertTable.put(new Integer(2411), new Integer(SCANNER_ALERT));
        AlertTable.put(new Integer(2412), new Integer(SCANNER_ALERT));
        AlertTable.put(new Integer(2413), new Integer(SCANNER_ALERT));
        AlertTable.put(new Integer(2414), new Integer(BARCODE_ALERT));
        AlertTable.put(new Integer(2415), new Integer(BARCODE_ALERT));
        AlertTable.put(new Integer(2416), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2417), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2418), new Integer(MARKER_ALERT));
        AlertTable.put(new Integer(2419), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2420), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2421), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2422), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2423), new Integer(MARKER_ALERT));
        AlertTable.put(new Integer(2424), new Integer(MARKER_ALERT));
        AlertTable.put(new Integer(2425), new Integer(MARKER_ALERT));
        AlertTable.put(new Integer(2426), new Integer(WARNING_ALERT));
        AlertTable.put(new Integer(2427), new Integer(WARNING_ALERT));
        AlertTable.put(new Integer(2428), new Integer(WARNING_ALERT));
        AlertTable.put(new Integer(2429), new Integer(CONSUMABLE_ALERT));
        AlertTable.put(new Integer(2430), new Integer(BARCODE_ALERT));
        AlertTable.put(new Integer(2431), new Integer(SCANNER_ALERT));
        AlertTable.put(new Integer(2432), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2433), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2434), new Integer(SCANNER_ALERT));
        AlertTable.put(new Integer(2435), new Integer(SCANNER_ALERT));
        // POWER_CART_ALERT comes only from 2436, 2437, 2438 and 2442, and RFID_ALERT only from
        // 2439 to 2441, 2443, 2446 and 2447.
        AlertTable.put(new Integer(2436), new Integer(POWER_CART_ALERT));
        AlertTable.put(new Integer(2437), new Integer(POWER_CART_ALERT));
        AlertTable.put(new Integer(2438), new Integer(POWER_CART_ALERT));
        AlertTable.put(new Integer(2439), new Integer(RFID_ALERT));
        AlertTable.put(new Integer(2440), new Integer(RFID_ALERT));
        AlertTable.put(new Integer(2441), new Integer(RFID_ALERT));
        AlertTable.put(new Integer(2442), new Integer(POWER_CART_ALERT));
        AlertTable.put(new Integer(2443), new Integer(RFID_ALERT));
        AlertTable.put(new Integer(2446), new Integer(RFID_ALERT));
        AlertTable.put(new Integer(2447), new Integer(RFID_ALERT));
        // The 2500 and 2600 ranges are mostly intervention, media path, media input and media
        // output types; for example setAlertType turns a location of "2580" into
        // MEDIA_OUTPUT_ALERT (4).
        AlertTable.put(new Integer(2501), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2502), new Integer(MEDIA_INPUT_ALERT));
        AlertTable.put(new Integer(2503), new Integer(MEDIA_PATH_ALERT));
        AlertTable.put(new Integer(2504), new Integer(MEDIA_PATH_ALERT));
        AlertTable.put(new Integer(2505), new Integer(MEDIA_PATH_ALERT));
        AlertTable.put(new Integer(2506), new Integer(MEDIA_INPUT_ALERT));
        AlertTable.put(new Integer(2507), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2508), new Integer(MEDIA_PATH_ALERT));
        AlertTable.put(new Integer(2509), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2510), new Integer(CUTTER_ALERT));
        AlertTable.put(new Integer(2511), new Integer(CUTTER_ALERT));
        AlertTable.put(new Integer(2512), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2513), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2517), new Integer(MEDIA_PATH_ALERT));
        AlertTable.put(new Integer(2518), new Integer(MEDIA_PATH_ALERT));
        AlertTable.put(new Integer(2519), new Integer(MEDIA_PATH_ALERT));
        AlertTable.put(new Integer(2520), new Integer(MEDIA_PATH_ALERT));
        AlertTable.put(new Integer(2521), new Integer(MEDIA_PATH_ALERT));
        AlertTable.put(new Integer(2522), new Integer(MEDIA_PATH_ALERT));
        AlertTable.put(new Integer(2523), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2524), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2525), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2526), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2527), new Integer(MEDIA_PATH_ALERT));
        AlertTable.put(new Integer(2529), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2530), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2531), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2532), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2533), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2534), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2538), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2539), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2540), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2541), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2542), new Integer(MARKER_ALERT));
        AlertTable.put(new Integer(2543), new Integer(WARNING_ALERT));
        AlertTable.put(new Integer(2544), new Integer(WARNING_ALERT));
        AlertTable.put(new Integer(2545), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2546), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2550), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2554), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2555), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2556), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2557), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2558), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2559), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2560), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2561), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2562), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2563), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2564), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2565), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2566), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2567), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2568), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2569), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2570), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2571), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2572), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2573), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2574), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2575), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2576), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2577), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2578), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2580), new Integer(MEDIA_OUTPUT_ALERT));
        AlertTable.put(new Integer(2581), new Integer(MEDIA_OUTPUT_ALERT));
        AlertTable.put(new Integer(2582), new Integer(MEDIA_OUTPUT_ALERT));
        AlertTable.put(new Integer(2583), new Integer(MEDIA_OUTPUT_ALERT));
        AlertTable.put(new Integer(2584), new Integer(MEDIA_OUTPUT_ALERT));
        AlertTable.put(new Integer(2585), new Integer(MEDIA_OUTPUT_ALERT));
        AlertTable.put(new Integer(2586), new Integer(MEDIA_OUTPUT_ALERT));
        AlertTable.put(new Integer(2587), new Integer(MEDIA_OUTPUT_ALERT));
        AlertTable.put(new Integer(2588), new Integer(MEDIA_OUTPUT_ALERT));
        AlertTable.put(new Integer(2589), new Integer(MEDIA_OUTPUT_ALERT));
        AlertTable.put(new Integer(2590), new Integer(MEDIA_OUTPUT_ALERT));
        AlertTable.put(new Integer(2591), new Integer(MEDIA_OUTPUT_ALERT));
        AlertTable.put(new Integer(2592), new Integer(MEDIA_OUTPUT_ALERT));
        AlertTable.put(new Integer(2593), new Integer(MEDIA_OUTPUT_ALERT));
        AlertTable.put(new Integer(2594), new Integer(MEDIA_OUTPUT_ALERT));
        AlertTable.put(new Integer(2595), new Integer(MEDIA_OUTPUT_ALERT));
        AlertTable.put(new Integer(2596), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2597), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2598), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2599), new Integer(MEDIA_INPUT_ALERT));
        AlertTable.put(new Integer(2600), new Integer(MEDIA_PATH_ALERT));
        AlertTable.put(new Integer(2601), new Integer(MEDIA_INPUT_ALERT));
        AlertTable.put(new Integer(2602), new Integer(MEDIA_INPUT_ALERT));
        AlertTable.put(new Integer(2603), new Integer(MEDIA_INPUT_ALERT));
        AlertTable.put(new Integer(2604), new Integer(MEDIA_INPUT_ALERT));
        AlertTable.put(new Integer(2605), new Integer(MEDIA_INPUT_ALERT));
        AlertTable.put(new Integer(2607), new Integer(MEDIA_INPUT_ALERT));
        AlertTable.put(new Integer(2608), new Integer(MEDIA_INPUT_ALERT));
        AlertTable.put(new Integer(2609), new Integer(MEDIA_PATH_ALERT));
        AlertTable.put(new Integer(2610), new Integer(MEDIA_PATH_ALERT));
        AlertTable.put(new Integer(2611), new Integer(MEDIA_INPUT_ALERT));
        AlertTable.put(new Integer(2612), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2614), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2615), new Integer(MEDIA_PATH_ALERT));
        AlertTable.put(new Integer(2620), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2621), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2622), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2623), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2624), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2625), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2626), new Integer(MEDIA_INPUT_ALERT));
        // Codes from 2800 on end the table; 2834 to 2837 are the only warnings in this range.
        AlertTable.put(new Integer(2800), new Integer(CONSUMABLE_ALERT));
        AlertTable.put(new Integer(2801), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2803), new Integer(MARKER_ALERT));
        AlertTable.put(new Integer(2804), new Integer(MARKER_ALERT));
        AlertTable.put(new Integer(2805), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2806), new Integer(MEDIA_PATH_ALERT));
        AlertTable.put(new Integer(2807), new Integer(MEDIA_PATH_ALERT));
        AlertTable.put(new Integer(2808), new Integer(MEDIA_PATH_ALERT));
        AlertTable.put(new Integer(2809), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2815), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2816), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2817), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2819), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2823), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2824), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2825), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2826), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2828), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2829), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2830), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2831), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2832), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2833), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2834), new Integer(WARNING_ALERT));
        AlertTable.put(new Integer(2835), new Integer(WARNING_ALERT));
        AlertTable.put(new Integer(2836), new Integer(WARNING_ALERT));
        AlertTable.put(new Integer(2837), new Integer(WARNING_ALERT));
        AlertTable.put(new Integer(2838), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2839), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2840), new Integer(INTERVENTION_ALERT));
        AlertTable.put(new Integer(2841), new Integer(INTERVENTION_ALERT));
    }

    /**
     * Only the address is set; every other field keeps its declared default, and diff depends on
     * that when it builds a blank object to compare against.
     */
    public SnmpPollResults(String ip) {
        this.ip = ip;
    }

    /**
     * Returns six bytes for a valid address, or an empty array when a separated form does not
     * split into exactly six parts; the argument must not be null, since its length is read first.
     */
    public static byte[] validateHardwareAddress(String myHardwareAddress) {
        byte hardwareAddress[] = new byte[6];
        int count = 0;
        int length = 12;
        int i = 6;

        /*
         * Either 12 hex digits without separators, or 6 hex pairs
         * separated by ':', '.', ',' or '-'
         */
        if (myHardwareAddress.length() == 12) {
            // Twelve characters are read as six two-character hex pairs with no separators, e.g.
            // "0A1B2C3D4E5F" gives bytes 0x0A, 0x1B, 0x2C, 0x3D, 0x4E, 0x5F.
            while (count < 12) {
                // Takes characters count and count+1; with count 4 that is "2C", stored at index 4
                // / 2 = 2.
                String fractionString = new String(myHardwareAddress.substring(count, count + 2));
                // calByte never throws, so a pair that is not hex such as "ZZ" becomes a zero byte
                // and the address is still returned as valid.
                hardwareAddress[count / 2] = calByte(fractionString);
                count += 2;
            }
        } else {
            // Any mix of ':', '.', ',' and '-' splits the string; StringTokenizer treats a run of
            // separators as one, so "0A::1B" gives two tokens, not three.
            StringTokenizer st = new StringTokenizer(myHardwareAddress, ":.,-");
            String temp;

            // Checking the token count before parsing keeps the loop below within the six-byte
            // array; "0A-1B-2C" has three tokens and is rejected at once.
            if (st.countTokens() != 6) { //illegal hardware address
                return new byte[0];
            }

            while (st.hasMoreTokens()) {
                temp = new String(st.nextToken());

                // Tokens are not length-checked: "1FF" parses as 511 and calByte keeps only the
                // low eight bits, 0xFF.
                hardwareAddress[count] = calByte(temp);

                count++;;
            }

            // With six tokens counted above, the loop runs exactly six times, so count is 6
            // whenever this is reached.
            if (count != 6) { //illegal hardware address
                return new byte[0];
            }
        }

        // Either path returns the same six-element array, filled in address order from index 0.
        return hardwareAddress;
    }

    /**
     * Parses the string as hexadecimal and narrows it to a signed byte: "7F" gives 127, "FF" gives
     * 255 which becomes -1, and "100" gives 256 which becomes 0.
     */
    public static byte calByte(String s) {
        int i = 0;

        try {
            // A null, empty or non-hex string throws NumberFormatException here, which is caught,
            // leaving i at 0 so the result is byte 0.
            i = Integer.parseInt(s, 16);
        } catch (NumberFormatException e) {
        }

        // The cast keeps the low eight bits of the parsed int and discards the rest.
        return (byte) i;
    }

    /**
     * Compares this poll with another and returns a Vector of String[3] entries {name, this value,
     * other value}, one per differing field; an empty Vector means every compared field matched.
     */
    public Vector diff(SnmpPollResults snmp) {
        Vector v = new Vector();

        // assume the input is new
        if (snmp == null) {
            // A null argument is treated as a first poll: the blank object holds only defaults, so
            // every compared field of this object that is not "" shows up as a change.
            snmp = new SnmpPollResults(this.ip);
        }

        // report differences (only values which have changed are stored in the
        // vector)

        testField(v, "error", this.error, snmp.error);
        // Fields are tested in a fixed order and entries are appended in that same order, so
        // callers see changes in the order listed here.
        testField(v, "sysDescr", this.sysDescr, snmp.sysDescr);
        testField(v, "sysName", this.sysName, snmp.sysName);
        testField(v, "hrDeviceStatus", this.hrDeviceStatus, snmp.hrDeviceStatus);
        testField(v, "nic", this.nic, snmp.nic);
        testField(v, "hrPrinterStatus", this.hrPrinterStatus, snmp.hrPrinterStatus);

        testField(v, "prtConsoleDisplayBufferText1", this.prtConsoleDisplayBufferText1, snmp.prtConsoleDisplayBufferText1);
        testField(v, "prtConsoleDisplayBufferText2", this.prtConsoleDisplayBufferText2, snmp.prtConsoleDisplayBufferText2);
        testField(v, "prtConsoleDisplayBufferText3", this.prtConsoleDisplayBufferText3, snmp.prtConsoleDisplayBufferText3);
        testField(v, "prtConsoleDisplayBufferText4", this.prtConsoleDisplayBufferText4, snmp.prtConsoleDisplayBufferText4);
        testField(v, "prtConsoleDisplayBufferText5", this.prtConsoleDisplayBufferText5, snmp.prtConsoleDisplayBufferText5);
        testField(v, "prtConsoleDisplayBufferText6", this.prtConsoleDisplayBufferText6, snmp.prtConsoleDisplayBufferText6);
        testField(v, "prtConsoleDisplayBufferText7", this.prtConsoleDisplayBufferText7, snmp.prtConsoleDisplayBufferText7);
        testField(v, "prtConsoleDisplayBufferText8", this.prtConsoleDisplayBufferText8, snmp.prtConsoleDisplayBufferText8);

        testField(v, "prtMarkerSuppliesType", this.prtMarkerSuppliesType, snmp.prtMarkerSuppliesType);
        testField(v, "prtMarkerSuppliesSupplyUnit", this.prtMarkerSuppliesSupplyUnit, snmp.prtMarkerSuppliesSupplyUnit);
        testField(v, "prtMarkerSuppliesMaxCapacity", this.prtMarkerSuppliesMaxCapacity, snmp.prtMarkerSuppliesMaxCapacity);
        testField(v, "prtMarkerSuppliesLevel", this.prtMarkerSuppliesLevel, snmp.prtMarkerSuppliesLevel);

        // The reported names here differ from the field names, so code reading the result must
        // look for "prtLocation" and "prtSerialNumber".
        testField(v, "prtLocation", this.location, snmp.location);
        testField(v, "prtSerialNumber", this.serialnumber, snmp.serialnumber);

        // The test uses this object's description only; if the other poll has CDP values but this
        // one is not "transport", no CDP difference is reported.
        if (this.prtMarkerSuppliesDescription.equals("transport")) {
            testField(v, "prtCDPSuppliesType", this.prtCDPSuppliesType, snmp.prtCDPSuppliesType);
            testField(v, "prtCDPSuppliesSupplyUnit", this.prtCDPSuppliesSupplyUnit, snmp.prtCDPSuppliesSupplyUnit);
            testField(v, "prtCDPSuppliesMaxCapacity", this.prtCDPSuppliesMaxCapacity, snmp.prtCDPSuppliesMaxCapacity);
            testField(v, "prtCDPSuppliesLevel", this.prtCDPSuppliesLevel, snmp.prtCDPSuppliesLevel);
        }

        // Slots 1 to 8 are compared and slot 0 is not; each reported name gets the slot number
        // appended, e.g. "prtAlertCode3" for slot 3.
        for (int i = 1; i < 9; i++) {
            testField(v, "prtAlertIndex" + String.valueOf(i), this.prtAlertIndex[i], snmp.prtAlertIndex[i]);
            testField(v, "prtAlertSeverityLevel" + String.valueOf(i), this.prtAlertSeverityLevel[i], snmp.prtAlertSeverityLevel[i]);
            testField(v, "prtAlertTrainingLevel" + String.valueOf(i), this.prtAlertTrainingLevel[i], snmp.prtAlertTrainingLevel[i]);
            testField(v, "prtAlertGroup" + String.valueOf(i), this.prtAlertGroup[i], snmp.prtAlertGroup[i]);
            testField(v, "prtAlertLocation" + String.valueOf(i), this.prtAlertLocation[i], snmp.prtAlertLocation[i]);
            testField(v, "prtAlertCode" + String.valueOf(i), this.prtAlertCode[i], snmp.prtAlertCode[i]);
        }
        // These vendor and device panel fields follow the alert slots and are compared
        // unconditionally.
        testField(v, "HpEntMibPanelText", this.HpEntMibPanelText, snmp.HpEntMibPanelText);
        testField(v, "HpEntMibState", this.HpEntMibState, snmp.HpEntMibState);

        // Zebra specific SNMP
        testField(v, "ZebraModel", this.ZebraModel, snmp.ZebraModel);
        testField(v, "ZebraText", this.ZebraText, snmp.ZebraText);
        testField(v, "ZebraState", this.ZebraState, snmp.ZebraState);

        // T2N Specific SNMP
        testField(v, "T2NText", this.T2NText, snmp.T2NText);
        testField(v, "T2NState", this.T2NState, snmp.T2NState);
        testField(v, "T2NModel", this.T2NModel, snmp.T2NModel);


        // The Vector is new on each call, so callers may keep or change it freely.
        return v;
    }

    /**
     * Adds one entry only when the two values differ; callers pass the current value as s1 and the
     * other poll's value as s2.
     */
    void testField(Vector miscompares, String name, String s1, String s2) {
        // Two nulls count as equal, which matters after dispose has nulled the alert slots of both
        // objects.
        if ((s1 == null) && (s2 == null)) {
            return;
        }

        // When exactly one side is null the values count as different, e.g. null against "" is
        // reported as a change.
        if ((s1 != null) && (s2 != null)) {
            if (s1.equals(s2)) {
                return;
            }
        }

        // The entry keeps the raw values, nulls included, so readers of the result must handle
        // null in positions 1 and 2.
        String[] res = new String[3];

        res[0] = name;
        res[1] = s1;
        res[2] = s2;

        // Entries are appended in call order, matching the field order in diff.
        miscompares.addElement(res);
    }

    /**
     * Looks up the location code of one alert slot and stores its alert type in PtxAlertType at
     * the same index; index must be 0 to 8, and the method cannot be used after dispose, which
     * nulls both arrays it reads and writes.
     */
    void setAlertType(int index) {
        Integer type;
        Integer location;

        // An empty location means no alert in this slot, so the parse below is skipped and
        // NO_ALERT is stored.
        if (prtAlertLocation[index].length() != 0) {
            // The location string must be a decimal integer; text such as "abc" makes the Integer
            // constructor throw NumberFormatException, which this method does not catch.
            location = new Integer(prtAlertLocation[index]);
            // A parsed code missing from AlertTable gives null here, e.g. "9999", while "2403"
            // gives LABEL_ALERT (12).
            type = (Integer) AlertTable.get(location);
            if (type != null) {
                PtxAlertType[index] = type.intValue();
            } else {
                // An unknown code is stored as NO_ALERT, the same as an empty slot, so callers
                // cannot tell the two apart from PtxAlertType alone.
                PtxAlertType[index] = this.NO_ALERT;
            }
        } else {
            PtxAlertType[index] = this.NO_ALERT;
        }
    }

    /**
     * Blanks every alert slot whose location equals the trap's location in decimal text; all
     * matching slots are cleared, not just the first, and a trap with no matching slot changes
     * nothing.
     */
    void removeAlert(PpmTrap trap) {

        for (int i = 0; i < prtAlertLocation.length; i++) {
            // Null and empty locations are skipped, so this also works after dispose; the
            // comparison is exact text, so a stored "02403" would not match a location of 2403.
            if (prtAlertLocation[i] != null &&
                    prtAlertLocation[i].length() > 0 &&
                    prtAlertLocation[i].equals(Integer.toString(trap.getLocation()))) {
                // Slots are reset to "" rather than null, so a later diff against an untouched
                // poll compares empty strings, not nulls.
                prtAlertIndex[i] = "";
                prtAlertSeverityLevel[i] = "";
                prtAlertTrainingLevel[i] = "";
                prtAlertGroup[i] = "";
                prtAlertLocation[i] = "";
                prtAlertCode[i] = "";
                prtAlertMsg[i] = "";
            }
        }

    }

    /**
     * Clears the alert entries and releases the version and alert type arrays
     */
    public void dispose() {
        // The loop length comes from prtAlertLocation and is used for all seven arrays, which are
        // all declared with nine slots.
        for (int i = 0; i < this.prtAlertLocation.length; i++) {
            this.prtAlertIndex[i] = null;
            this.prtAlertSeverityLevel[i] = null;
            this.prtAlertTrainingLevel[i] = null;
            this.prtAlertGroup[i] = null;
            this.prtAlertLocation[i] = null;
            this.prtAlertCode[i] = null;
            this.prtAlertMsg[i] = null;
        }

        // These arrays are set to null rather than emptied, so code reading them after dispose
        // must check for null first.
        this.printNetVersion = null;
        this.printerCompatibility = null;
        // After this, setAlertType can no longer store a type for any slot, since it writes into
        // this array.
        this.PtxAlertType = null;
    }
}

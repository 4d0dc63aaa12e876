/*
 * Holds one polled snapshot of a printer's state as public fields and reports how two snapshots
 * differ. diff walks a fixed list of string fields and passes each pair to addIfChanged, which
 * appends a label, this object's value and the other object's value to a Vector only when they
 * differ. A static table filled once at class load maps numeric codes to the type constants;
 * resolveCode uses it to turn the alert location text in one slot into codes for that slot.
 * parseMacAddress and parseHexByte are standalone static helpers that turn MAC address text into
 * six bytes.
 */
package com.dalvivik.pma.components;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Callers read and write the fields directly. The constructor resets each field it sets, so a
 * freshly built instance is the baseline diff compares against when it is given null.
 */
public class PrinterStatus {

    static long maskA = 551669057536L;

    static long maskB = 551685193727L;

    /**
     * Blanked first in the constructor and set from the argument only at its end; diff(null)
     * passes it on to the baseline instance it builds.
     */
    public String address;

    /**
     * Starts as public rather than empty; diff compares neither this nor community2.
     */
    public String community;

    /**
     * Compared by diff under the label error, not under the field name.
     */
    public String errorText;

    /**
     * flag, index, stamp and enabled start as false or zero and are not compared by diff.
     */
    public boolean flag;

    public int index;

    public String sysDescr;

    public String sysName;

    public String nic;

    public long stamp;

    public boolean enabled;

    /**
     * No field from text through text10 is compared by diff, so changes to them never appear in
     * its result.
     */
    public String text;

    public String text2;

    public String text3;

    public String text4;

    public String text5;

    public String text6;

    public String text7;

    public String text8;

    public String text9;

    public String text10;

    public String hrDeviceStatus;

    /** The hrPrinterStatus value a Printer MIB probe reads. */
    public String printerState;

    /**
     * Compared by diff. printerState just above has no initializer and no constructor reset, so it
     * stays null until a caller sets it, and diff ignores it.
     */
    public String hrPrinterStatus;

    public String consoleDisplayBufferText1;

    public String consoleDisplayBufferText2;

    public String markerSuppliesType;

    public String markerSuppliesSupplyUnit;

    public String markerSuppliesMaxCapacity;

    /**
     * Compared by diff one field at a time, like the other marker supply fields above.
     */
    public String markerSuppliesLevel;

    /**
     * Every alert array has 14 slots, indexed in step with codes. diff reads slots 1 to 8 of each,
     * and resolveCode reads alertLocations[i] and writes codes[i], so the arrays must stay at
     * least as long as the highest index used.
     */
    public String alertIndexes[] = { "", "", "", "", "", "", "", "", "", "", "",
            "", "", "" };

    public String alertSeverityLevels[] = { "", "", "", "", "", "", "", "", "",
            "", "", "", "", "" };

    public String alertTrainingLevels[] = { "", "", "", "", "", "", "", "", "",
            "", "", "", "", "" };

    public String alertGroups[] = { "", "", "", "", "", "", "", "", "", "", "",
            "", "", "" };

    /**
     * resolveCode reads these entries as numbers. An empty entry gives code 0, decimal text is
     * looked up in valueTable, and any other text makes new Integer throw NumberFormatException.
     */
    public String alertLocations[] = { "", "", "", "", "", "", "", "", "", "",
            "", "", "", "" };

    public String alertCodes[] = { "", "", "", "", "", "", "", "", "", "", "",
            "", "", "" };

    public boolean changed;

    /**
     * valueCodesText, valueCodesText2, community2 and snmpText start empty and take no part in
     * diff.
     */
    public String valueCodesText;

    public String valueCodesText2;

    public String community2;

    public String snmpText;

    /**
     * The constructor gives valueCodes and valueLimits empty arrays rather than null, so their
     * length can be read without a null check.
     */
    public int valueCodes[];

    public int valueLimits[];

    /**
     * The constructor gives each instance its own InterfaceInfo instead of leaving this null.
     */
    public InterfaceInfo snapshot;

    public String hpEntMibPanelText;

    public String hpEntMibState;

    public String zebraModel;

    public String zebraText;

    public String zebraState;

    /**
     * Shared by all instances and filled once by the static block below. Keys are Integer codes
     * and values are Integer type constants. A lookup with a String key, such as the raw location
     * text, would not match, which is why resolveCode converts first.
     */
    public static Hashtable valueTable = new Hashtable();

    /**
     * In step with the alert arrays: resolveCode stores in codes[i] the type constant for
     * alertLocations[i], or 0 (typeUnknown) when no type is found.
     */
    public int codes[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * The values 0 to 13 are what valueTable stores and codes receives; typeUnknown is also the
     * result for an empty or unmapped location.
     */
    public static final int typeUnknown = 0;

    public static final int typeInteger = 1;

    public static final int typeString = 2;

    public static final int typeBoolean = 3;

    public static final int typeAddress = 4;

    public static final int typeTimer = 5;

    public static final int typeCounter = 6;

    public static final int typeGauge = 7;

    public static final int typeEnum = 8;

    public static final int typeBits = 9;

    public static final int typeOctets = 10;

    public static final int typeDate = 11;

    public static final int typeLong = 12;

    public static final int typeOther = 13;

    static {
        // A code absent from this table, such as 2003, resolves to typeUnknown. Hashtable.put
        // replaces an existing entry, so putting the same code twice would keep only the later
        // type. The entries are not in strict numeric order (2017 and 2019 come after 2301), so
        // check the whole block before adding a code.
        valueTable.put(new Integer(2000), new Integer(typeString));
        valueTable.put(new Integer(2001), new Integer(typeBoolean));
        valueTable.put(new Integer(2002), new Integer(typeTimer));
        valueTable.put(new Integer(2005), new Integer(typeDate));
        valueTable.put(new Integer(2006), new Integer(typeOctets));
        valueTable.put(new Integer(2008), new Integer(typeString));
        valueTable.put(new Integer(2015), new Integer(typeInteger));
        valueTable.put(new Integer(2018), new Integer(typeAddress));
        valueTable.put(new Integer(2020), new Integer(typeOctets));
        valueTable.put(new Integer(2022), new Integer(typeInteger));
        valueTable.put(new Integer(2023), new Integer(typeOctets));
        valueTable.put(new Integer(2025), new Integer(typeOctets));
        valueTable.put(new Integer(2027), new Integer(typeInteger));
        valueTable.put(new Integer(2028), new Integer(typeInteger));
        valueTable.put(new Integer(2029), new Integer(typeOctets));
        valueTable.put(new Integer(2031), new Integer(typeBoolean));
        valueTable.put(new Integer(2032), new Integer(typeTimer));
        valueTable.put(new Integer(2034), new Integer(typeCounter));
        valueTable.put(new Integer(2035), new Integer(typeDate));
        valueTable.put(new Integer(2037), new Integer(typeAddress));
        valueTable.put(new Integer(2038), new Integer(typeAddress));
        valueTable.put(new Integer(2039), new Integer(typeAddress));
        valueTable.put(new Integer(2041), new Integer(typeOctets));
        valueTable.put(new Integer(2057), new Integer(typeOctets));
        valueTable.put(new Integer(2060), new Integer(typeOctets));
        valueTable.put(new Integer(2080), new Integer(typeOctets));
        valueTable.put(new Integer(2087), new Integer(typeOctets));
        valueTable.put(new Integer(2219), new Integer(typeInteger));
        valueTable.put(new Integer(2220), new Integer(typeOctets));
        valueTable.put(new Integer(2221), new Integer(typeInteger));
        valueTable.put(new Integer(2222), new Integer(typeOctets));
        valueTable.put(new Integer(2223), new Integer(typeOctets));
        valueTable.put(new Integer(2224), new Integer(typeOctets));
        valueTable.put(new Integer(2226), new Integer(typeDate));
        valueTable.put(new Integer(2300), new Integer(typeOctets));
        valueTable.put(new Integer(2301), new Integer(typeEnum));
        // These codes fill gaps in the run above; their position in the block has no effect on
        // lookups.
        valueTable.put(new Integer(2017), new Integer(typeAddress));
        valueTable.put(new Integer(2019), new Integer(typeAddress));
        valueTable.put(new Integer(2026), new Integer(typeInteger));
        valueTable.put(new Integer(2045), new Integer(typeOctets));
        valueTable.put(new Integer(2056), new Integer(typeOctets));
        valueTable.put(new Integer(2058), new Integer(typeOctets));
        valueTable.put(new Integer(2062), new Integer(typeOctets));
        valueTable.put(new Integer(2065), new Integer(typeOctets));
        valueTable.put(new Integer(2081), new Integer(typeOctets));
        valueTable.put(new Integer(2082), new Integer(typeOctets));
        valueTable.put(new Integer(2083), new Integer(typeOctets));
        valueTable.put(new Integer(2084), new Integer(typeOctets));
        valueTable.put(new Integer(2085), new Integer(typeOctets));
        valueTable.put(new Integer(2086), new Integer(typeOctets));
        valueTable.put(new Integer(2088), new Integer(typeOctets));
        valueTable.put(new Integer(2089), new Integer(typeCounter));
        valueTable.put(new Integer(2090), new Integer(typeOctets));
        valueTable.put(new Integer(2092), new Integer(typeCounter));
        valueTable.put(new Integer(2101), new Integer(typeOctets));
        valueTable.put(new Integer(2102), new Integer(typeOctets));
        valueTable.put(new Integer(2107), new Integer(typeOctets));
        valueTable.put(new Integer(2110), new Integer(typeAddress));
        valueTable.put(new Integer(2111), new Integer(typeAddress));
        valueTable.put(new Integer(2112), new Integer(typeOctets));
        valueTable.put(new Integer(2113), new Integer(typeOctets));
        valueTable.put(new Integer(2114), new Integer(typeOctets));
        valueTable.put(new Integer(2115), new Integer(typeOctets));
        valueTable.put(new Integer(2116), new Integer(typeOctets));
        valueTable.put(new Integer(2117), new Integer(typeOctets));
        valueTable.put(new Integer(2118), new Integer(typeOctets));
        valueTable.put(new Integer(2119), new Integer(typeOctets));
        valueTable.put(new Integer(2120), new Integer(typeOctets));
        valueTable.put(new Integer(2121), new Integer(typeOctets));
        valueTable.put(new Integer(2122), new Integer(typeOctets));
        valueTable.put(new Integer(2123), new Integer(typeOctets));
        valueTable.put(new Integer(2124), new Integer(typeOctets));
        valueTable.put(new Integer(2125), new Integer(typeOctets));
        valueTable.put(new Integer(2126), new Integer(typeOctets));
        valueTable.put(new Integer(2127), new Integer(typeOctets));
        valueTable.put(new Integer(2128), new Integer(typeOctets));
        valueTable.put(new Integer(2129), new Integer(typeOctets));
        valueTable.put(new Integer(2130), new Integer(typeOctets));
        valueTable.put(new Integer(2131), new Integer(typeOctets));
        valueTable.put(new Integer(2132), new Integer(typeOctets));
        valueTable.put(new Integer(2133), new Integer(typeOctets));
        valueTable.put(new Integer(2134), new Integer(typeOctets));
        valueTable.put(new Integer(2135), new Integer(typeOctets));
        valueTable.put(new Integer(2136), new Integer(typeOctets));
        valueTable.put(new Integer(2137), new Integer(typeOctets));
        valueTable.put(new Integer(2138), new Integer(typeOctets));
        valueTable.put(new Integer(2139), new Integer(typeCounter));
        valueTable.put(new Integer(2200), new Integer(typeOctets));
        valueTable.put(new Integer(2201), new Integer(typeOctets));
        valueTable.put(new Integer(2202), new Integer(typeOctets));
        valueTable.put(new Integer(2203), new Integer(typeOctets));
        valueTable.put(new Integer(2400), new Integer(typeCounter));
        valueTable.put(new Integer(2401), new Integer(typeOctets));
        valueTable.put(new Integer(2402), new Integer(typeOctets));
        // Only 2403 and 2404 map to typeLong.
        valueTable.put(new Integer(2403), new Integer(typeLong));
        valueTable.put(new Integer(2404), new Integer(typeLong));
        valueTable.put(new Integer(2405), new Integer(typeCounter));
        valueTable.put(new Integer(2406), new Integer(typeGauge));
        valueTable.put(new Integer(2407), new Integer(typeEnum));
        valueTable.put(new Integer(2408), new Integer(typeBits));
        valueTable.put(new Integer(2410), new Integer(typeBits));
        valueTable.put(new Integer(2411), new Integer(typeBits));
        valueTable.put(new Integer(2412), new Integer(typeBits));
        valueTable.put(new Integer(2413), new Integer(typeBits));
        valueTable.put(new Integer(2414), new Integer(typeEnum));
        valueTable.put(new Integer(2415), new Integer(typeEnum));
        valueTable.put(new Integer(2416), new Integer(typeOctets));
        valueTable.put(new Integer(2417), new Integer(typeOctets));
        valueTable.put(new Integer(2418), new Integer(typeCounter));
        valueTable.put(new Integer(2419), new Integer(typeOctets));
        valueTable.put(new Integer(2420), new Integer(typeOctets));
        valueTable.put(new Integer(2421), new Integer(typeOctets));
        valueTable.put(new Integer(2422), new Integer(typeOctets));
        valueTable.put(new Integer(2423), new Integer(typeCounter));
        valueTable.put(new Integer(2424), new Integer(typeCounter));
        valueTable.put(new Integer(2425), new Integer(typeCounter));
        valueTable.put(new Integer(2426), new Integer(typeInteger));
        valueTable.put(new Integer(2427), new Integer(typeInteger));
        valueTable.put(new Integer(2428), new Integer(typeInteger));
        valueTable.put(new Integer(2429), new Integer(typeDate));
        valueTable.put(new Integer(2430), new Integer(typeEnum));
        valueTable.put(new Integer(2431), new Integer(typeBits));
        valueTable.put(new Integer(2432), new Integer(typeOctets));
        valueTable.put(new Integer(2433), new Integer(typeOctets));
        valueTable.put(new Integer(2434), new Integer(typeBits));
        valueTable.put(new Integer(2435), new Integer(typeBits));
        // Only 2436, 2437 and 2438 map to typeOther.
        valueTable.put(new Integer(2436), new Integer(typeOther));
        valueTable.put(new Integer(2437), new Integer(typeOther));
        valueTable.put(new Integer(2438), new Integer(typeOther));
        valueTable.put(new Integer(2501), new Integer(typeOctets));
        valueTable.put(new Integer(2502), new Integer(typeBoolean));
        valueTable.put(new Integer(2503), new Integer(typeTimer));
        valueTable.put(new Integer(2504), new Integer(typeTimer));
        valueTable.put(new Integer(2505), new Integer(typeTimer));
        valueTable.put(new Integer(2506), new Integer(typeBoolean));
        valueTable.put(new Integer(2507), new Integer(typeOctets));
        valueTable.put(new Integer(2508), new Integer(typeTimer));
        valueTable.put(new Integer(2509), new Integer(typeOctets));
        valueTable.put(new Integer(2510), new Integer(typeGauge));
        valueTable.put(new Integer(2511), new Integer(typeGauge));
        valueTable.put(new Integer(2512), new Integer(typeOctets));
        valueTable.put(new Integer(2513), new Integer(typeOctets));
        valueTable.put(new Integer(2517), new Integer(typeTimer));
        valueTable.put(new Integer(2518), new Integer(typeTimer));
        valueTable.put(new Integer(2519), new Integer(typeTimer));
        valueTable.put(new Integer(2520), new Integer(typeTimer));
        valueTable.put(new Integer(2521), new Integer(typeTimer));
        valueTable.put(new Integer(2522), new Integer(typeTimer));
        valueTable.put(new Integer(2523), new Integer(typeOctets));
        valueTable.put(new Integer(2524), new Integer(typeOctets));
        valueTable.put(new Integer(2525), new Integer(typeOctets));
        valueTable.put(new Integer(2526), new Integer(typeOctets));
        valueTable.put(new Integer(2527), new Integer(typeTimer));
        valueTable.put(new Integer(2529), new Integer(typeOctets));
        valueTable.put(new Integer(2530), new Integer(typeOctets));
        valueTable.put(new Integer(2531), new Integer(typeOctets));
        valueTable.put(new Integer(2532), new Integer(typeOctets));
        valueTable.put(new Integer(2533), new Integer(typeOctets));
        valueTable.put(new Integer(2534), new Integer(typeOctets));
        valueTable.put(new Integer(2538), new Integer(typeOctets));
        valueTable.put(new Integer(2539), new Integer(typeOctets));
        valueTable.put(new Integer(2540), new Integer(typeOctets));
        valueTable.put(new Integer(2541), new Integer(typeOctets));
        valueTable.put(new Integer(2542), new Integer(typeCounter));
        valueTable.put(new Integer(2543), new Integer(typeInteger));
        valueTable.put(new Integer(2544), new Integer(typeInteger));
        valueTable.put(new Integer(2545), new Integer(typeOctets));
        valueTable.put(new Integer(2546), new Integer(typeOctets));
        valueTable.put(new Integer(2550), new Integer(typeOctets));
        valueTable.put(new Integer(2554), new Integer(typeOctets));
        valueTable.put(new Integer(2555), new Integer(typeOctets));
        valueTable.put(new Integer(2556), new Integer(typeOctets));
        valueTable.put(new Integer(2557), new Integer(typeOctets));
        valueTable.put(new Integer(2558), new Integer(typeOctets));
        valueTable.put(new Integer(2559), new Integer(typeOctets));
        valueTable.put(new Integer(2560), new Integer(typeOctets));
        valueTable.put(new Integer(2561), new Integer(typeOctets));
        valueTable.put(new Integer(2562), new Integer(typeOctets));
        valueTable.put(new Integer(2563), new Integer(typeOctets));
        valueTable.put(new Integer(2564), new Integer(typeOctets));
        valueTable.put(new Integer(2565), new Integer(typeOctets));
        valueTable.put(new Integer(2566), new Integer(typeOctets));
        valueTable.put(new Integer(2567), new Integer(typeOctets));
        valueTable.put(new Integer(2568), new Integer(typeOctets));
        valueTable.put(new Integer(2569), new Integer(typeOctets));
        valueTable.put(new Integer(2570), new Integer(typeOctets));
        valueTable.put(new Integer(2571), new Integer(typeOctets));
        valueTable.put(new Integer(2572), new Integer(typeOctets));
        valueTable.put(new Integer(2573), new Integer(typeOctets));
        valueTable.put(new Integer(2574), new Integer(typeOctets));
        valueTable.put(new Integer(2575), new Integer(typeOctets));
        valueTable.put(new Integer(2576), new Integer(typeOctets));
        valueTable.put(new Integer(2577), new Integer(typeOctets));
        valueTable.put(new Integer(2578), new Integer(typeOctets));
        // The sixteen codes from 2580 to 2595 all map to typeAddress.
        valueTable.put(new Integer(2580), new Integer(typeAddress));
        valueTable.put(new Integer(2581), new Integer(typeAddress));
        valueTable.put(new Integer(2582), new Integer(typeAddress));
        valueTable.put(new Integer(2583), new Integer(typeAddress));
        valueTable.put(new Integer(2584), new Integer(typeAddress));
        valueTable.put(new Integer(2585), new Integer(typeAddress));
        valueTable.put(new Integer(2586), new Integer(typeAddress));
        valueTable.put(new Integer(2587), new Integer(typeAddress));
        valueTable.put(new Integer(2588), new Integer(typeAddress));
        valueTable.put(new Integer(2589), new Integer(typeAddress));
        valueTable.put(new Integer(2590), new Integer(typeAddress));
        valueTable.put(new Integer(2591), new Integer(typeAddress));
        valueTable.put(new Integer(2592), new Integer(typeAddress));
        valueTable.put(new Integer(2593), new Integer(typeAddress));
        valueTable.put(new Integer(2594), new Integer(typeAddress));
        valueTable.put(new Integer(2595), new Integer(typeAddress));
        valueTable.put(new Integer(2596), new Integer(typeOctets));
        valueTable.put(new Integer(2597), new Integer(typeOctets));
        valueTable.put(new Integer(2598), new Integer(typeOctets));
        valueTable.put(new Integer(2599), new Integer(typeBoolean));
        valueTable.put(new Integer(2600), new Integer(typeTimer));
        valueTable.put(new Integer(2601), new Integer(typeBoolean));
        valueTable.put(new Integer(2602), new Integer(typeBoolean));
        valueTable.put(new Integer(2603), new Integer(typeBoolean));
        valueTable.put(new Integer(2604), new Integer(typeBoolean));
        valueTable.put(new Integer(2605), new Integer(typeBoolean));
        valueTable.put(new Integer(2607), new Integer(typeBoolean));
        valueTable.put(new Integer(2608), new Integer(typeBoolean));
        valueTable.put(new Integer(2609), new Integer(typeTimer));
        valueTable.put(new Integer(2610), new Integer(typeTimer));
        valueTable.put(new Integer(2611), new Integer(typeBoolean));
        valueTable.put(new Integer(2612), new Integer(typeOctets));
        valueTable.put(new Integer(2614), new Integer(typeOctets));
        valueTable.put(new Integer(2615), new Integer(typeTimer));
        valueTable.put(new Integer(2620), new Integer(typeOctets));
        valueTable.put(new Integer(2621), new Integer(typeOctets));
        valueTable.put(new Integer(2622), new Integer(typeOctets));
        valueTable.put(new Integer(2623), new Integer(typeOctets));
        valueTable.put(new Integer(2624), new Integer(typeOctets));
        valueTable.put(new Integer(2625), new Integer(typeOctets));
        valueTable.put(new Integer(2626), new Integer(typeBoolean));
        // Codes from 2800 up use only typeDate, typeOctets, typeCounter and typeTimer.
        valueTable.put(new Integer(2800), new Integer(typeDate));
        valueTable.put(new Integer(2801), new Integer(typeOctets));
        valueTable.put(new Integer(2803), new Integer(typeCounter));
        valueTable.put(new Integer(2804), new Integer(typeCounter));
        valueTable.put(new Integer(2805), new Integer(typeOctets));
        valueTable.put(new Integer(2806), new Integer(typeTimer));
        valueTable.put(new Integer(2807), new Integer(typeTimer));
        valueTable.put(new Integer(2808), new Integer(typeTimer));
        valueTable.put(new Integer(2809), new Integer(typeOctets));
        valueTable.put(new Integer(2815), new Integer(typeOctets));
        valueTable.put(new Integer(2816), new Integer(typeOctets));
        valueTable.put(new Integer(2817), new Integer(typeOctets));
        valueTable.put(new Integer(2819), new Integer(typeOctets));
        valueTable.put(new Integer(2823), new Integer(typeOctets));
        valueTable.put(new Integer(2824), new Integer(typeOctets));
        valueTable.put(new Integer(2825), new Integer(typeOctets));
        valueTable.put(new Integer(2826), new Integer(typeOctets));
        valueTable.put(new Integer(2828), new Integer(typeOctets));
        valueTable.put(new Integer(2829), new Integer(typeOctets));
        valueTable.put(new Integer(2830), new Integer(typeOctets));
        valueTable.put(new Integer(2831), new Integer(typeOctets));
        valueTable.put(new Integer(2832), new Integer(typeOctets));

    }

    /**
     * Returns six bytes, or an empty array when the text has another shape, so callers must check
     * the length rather than test for null. A null argument throws NullPointerException at
     * s.length().
     */
    public static byte[] parseMacAddress(String s) {
        byte[] mac = new byte[6];
        int i = 0;
        // Any 12-character string takes this path, even one with separators. 001A2B3C4D5E gives 00
        // 1A 2B 3C 4D 5E, but 1:2:3:4:5:66 is cut into pairs such as 1:, which parse to 0, so only
        // the last byte is 0x66.
        if (s.length() == 12) {
            for (i = 0; i < 12; i += 2) {
                String sbyte = new String(s.substring(i, i + 2));
                mac[i / 2] = parseHexByte(sbyte);
            }
            return mac;
        }
        // Any mix of colon, dot, comma and dash splits the text. 0-1A-2b:3C.4D,5E gives six
        // tokens, and single digits are accepted, so 0:1:2:3:4:5 becomes the bytes 0 to 5.
        StringTokenizer etoke = new StringTokenizer(s, ":.,-");
        int count = etoke.countTokens();
        // StringTokenizer treats a run of separators as one, so 00::1A:2B:3C:4D:5E still yields
        // six tokens and is accepted; five or seven groups return an empty array.
        if (count != 6) {
            return new byte[0];
        }
        // Each token goes through parseHexByte, so a bad group such as ZZ becomes 0 rather than
        // rejecting the address.
        for (i = 0; etoke.hasMoreTokens();) {
            String aa = new String(etoke.nextToken());
            mac[i] = parseHexByte(aa);
            i += 1;
        }
        if (i != 6) {
            return new byte[0];
        }
        return mac;
    }

    /**
     * Only the low eight bits of the parsed value are kept. FF gives -1 as a signed byte, and 1FF
     * (511) also gives -1. Integer.parseInt accepts a leading minus, so -1 yields -1 as well.
     */
    public static byte parseHexByte(String s) {
        int i = 0;
        try {
            i = Integer.parseInt(s, 16);
        } catch (NumberFormatException e) {
            // invalid hex text yields 0
        }
        return (byte) i;
    }

    /**
     * Overwrites each initialized field again and gives the instance its own fresh alert arrays,
     * so no state is shared with other instances beyond the static valueTable.
     */
    public PrinterStatus(String address) {
        this.address = "";
        this.community = "public";
        this.errorText = "";
        this.flag = false;
        this.index = 0;
        this.sysDescr = "";
        this.sysName = "";
        this.nic = "";
        this.stamp = 0L;
        this.enabled = false;
        this.text = "";

        this.text2 = "";
        this.text3 = "";
        this.text4 = "";
        this.text5 = "";
        this.text6 = "";
        this.text7 = "";
        this.text8 = "";
        this.text9 = "";
        this.text10 = "";
        this.hrDeviceStatus = "";
        this.hrPrinterStatus = "";
        this.consoleDisplayBufferText1 = "";
        // Starts as a single space, not empty. diff(null) therefore reports this field when a
        // caller has set it to the empty string, and skips it when it still holds the space.
        this.consoleDisplayBufferText2 = " ";
        this.markerSuppliesType = "";
        this.markerSuppliesSupplyUnit = "";
        this.markerSuppliesMaxCapacity = "";
        this.markerSuppliesLevel = "";
        this.alertIndexes = new String[] { "", "", "", "", "", "", "", "", "",
                "", "", "", "", "" };
        this.alertSeverityLevels = new String[] { "", "", "", "", "", "", "",
                "", "", "", "", "", "", "" };
        this.alertTrainingLevels = new String[] { "", "", "", "", "", "", "",
                "", "", "", "", "", "", "" };
        this.alertGroups = new String[] { "", "", "", "", "", "", "", "", "",
                "", "", "", "", "" };
        this.alertLocations = new String[] { "", "", "", "", "", "", "", "",
                "", "", "", "", "", "" };
        this.alertCodes = new String[] { "", "", "", "", "", "", "", "", "", "",
                "", "", "", "" };
        this.changed = false;
        this.valueCodesText = "";
        this.valueCodesText2 = "";
        this.community2 = "";
        this.snmpText = "";
        this.valueCodes = new int[0];
        this.valueLimits = new int[0];
        // InterfaceInfo is built here, once per instance.
        this.snapshot = new InterfaceInfo();
        this.hpEntMibPanelText = "";
        this.hpEntMibState = "";
        this.zebraModel = "";
        this.zebraText = "";
        this.zebraState = "";
        this.address = address;

    }

    /**
     * Entries come out in the fixed order of the calls below, each a String[3] of label, this
     * object's value, then ps's value. When ps is null the comparison runs against a newly built
     * instance for the same address, so only fields that differ from their constructor defaults
     * appear.
     */
    public Vector diff(PrinterStatus ps) {
        Vector v = new Vector();
        if (ps == null) {
            ps = new PrinterStatus(this.address);
        }
        addIfChanged(v, "error", this.errorText, ps.errorText);
        addIfChanged(v, "sysDescr", this.sysDescr, ps.sysDescr);
        addIfChanged(v, "sysName", this.sysName, ps.sysName);
        addIfChanged(v, "hrDeviceStatus", this.hrDeviceStatus,
                ps.hrDeviceStatus);
        addIfChanged(v, "nic", this.nic, ps.nic);
        addIfChanged(v, "hrPrinterStatus", this.hrPrinterStatus,
                ps.hrPrinterStatus);
        addIfChanged(v, "prtConsoleDisplayBufferText1",
                this.consoleDisplayBufferText1, ps.consoleDisplayBufferText1);
        addIfChanged(v, "prtConsoleDisplayBufferText2",
                this.consoleDisplayBufferText2, ps.consoleDisplayBufferText2);
        addIfChanged(v, "prtMarkerSuppliesType", this.markerSuppliesType,
                ps.markerSuppliesType);
        addIfChanged(v, "prtMarkerSuppliesSupplyUnit",
                this.markerSuppliesSupplyUnit, ps.markerSuppliesSupplyUnit);
        addIfChanged(v, "prtMarkerSuppliesMaxCapacity",
                this.markerSuppliesMaxCapacity, ps.markerSuppliesMaxCapacity);
        addIfChanged(v, "prtMarkerSuppliesLevel", this.markerSuppliesLevel,
                ps.markerSuppliesLevel);
        // Only slots 1 to 8 are compared; slot 0 and slots 9 to 13 never show up in the result.
        // Each label carries its slot number, for example prtAlertCode3 for alertCodes[3].
        for (int i = 1; i < 9; i++) {
            addIfChanged(v,
                    new StringBuffer().append("prtAlertIndex")
                            .append(String.valueOf(i)).toString(),
                    this.alertIndexes[i], ps.alertIndexes[i]);
            addIfChanged(v,
                    new StringBuffer().append("prtAlertSeverityLevel")
                            .append(String.valueOf(i)).toString(),
                    this.alertSeverityLevels[i], ps.alertSeverityLevels[i]);
            addIfChanged(v,
                    new StringBuffer().append("prtAlertTrainingLevel")
                            .append(String.valueOf(i)).toString(),
                    this.alertTrainingLevels[i], ps.alertTrainingLevels[i]);
            addIfChanged(v,
                    new StringBuffer().append("prtAlertGroup")
                            .append(String.valueOf(i)).toString(),
                    this.alertGroups[i], ps.alertGroups[i]);
            addIfChanged(v,
                    new StringBuffer().append("prtAlertLocation")
                            .append(String.valueOf(i)).toString(),
                    this.alertLocations[i], ps.alertLocations[i]);
            addIfChanged(v,
                    new StringBuffer().append("prtAlertCode")
                            .append(String.valueOf(i)).toString(),
                    this.alertCodes[i], ps.alertCodes[i]);
        }
        // These labels begin with a capital letter, unlike the ones above, so code that matches on
        // label text must use them exactly as written.
        addIfChanged(v, "HpEntMibPanelText", this.hpEntMibPanelText,
                ps.hpEntMibPanelText);
        addIfChanged(v, "HpEntMibState", this.hpEntMibState, ps.hpEntMibState);
        addIfChanged(v, "ZebraModel", this.zebraModel, ps.zebraModel);
        addIfChanged(v, "ZebraText", this.zebraText, ps.zebraText);
        addIfChanged(v, "ZebraState", this.zebraState, ps.zebraState);
        return v;
    }

    /**
     * A null on one side against any string, even an empty one, counts as a change; for example,
     * before null and after empty adds label, null and the empty string. Two nulls or two equal
     * strings add nothing.
     */
    void addIfChanged(Vector v, String label, String before, String after) {
        if (before == null && after == null) {
            return;
        }
        if (before != null && after != null && before.equals(after)) {
            return;
        }
        String sa[] = new String[3];
        sa[0] = label;
        sa[1] = before;
        sa[2] = after;
        v.addElement(sa);
    }

    /**
     * i must lie in 0 to 13, or the array access throws ArrayIndexOutOfBoundsException. Example:
     * alertLocations[2] set to 2406 gives codes[2] = typeGauge (7), while 2003, which is absent
     * from the table, gives 0.
     */
    void resolveCode(int i) {
        if (this.alertLocations[i].length() != 0) {
            // The text is parsed only here. Text such as 12a, or 2406 padded with spaces, throws
            // NumberFormatException to the caller and leaves codes[i] at its previous value.
            Integer key = new Integer(this.alertLocations[i]);
            Integer type = (Integer) valueTable.get(key);
            if (type != null) {
                this.codes[i] = type.intValue();
            } else {
                this.codes[i] = 0;
            }
        } else {
            this.codes[i] = 0;
        }
    }

}

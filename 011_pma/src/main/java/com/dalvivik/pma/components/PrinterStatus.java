/*
 * Holds one printer's polled values as public string fields and finds what changed between two
 * polls. compareWith() walks a fixed list of fields against an earlier snapshot and collects each
 * differing pair through addDifference() as a {name, current, earlier} array. Alert data sits in
 * parallel arrays indexed by slot. resolveAlertLevel() turns a slot's location code into a KIND_*
 * number through the shared static codeLevelMap and stores it in alertLevels, and clearAlertsFor()
 * blanks every slot whose location matches a decoded trap. The static parseMacAddress() and
 * parseHexByte() turn MAC text into six raw bytes.
 */
package com.dalvivik.pma.components;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p>Title: PrinterStatus</p>
 *
 * <p>Description: This bean contains status information requested from a printer.</p>
 *
 */

@SuppressWarnings("unchecked")
public class PrinterStatus {

  static long rangeStart = 551669057536L;
  static long rangeEnd = 551685193727L;

  public String host = "";

  public String community = "public";
  public String errorStatus = "";
  public boolean enabled = false;
  public int snmpVersion = 0;
  public String sysDescr = "";
  public String sysName = "";
  public String nic = "";
  public long timeoutMillis = 0;
  public boolean ready = false;
  public String contactPerson = "";
  public String pageCountText = "";
  public String jobName = "";
  public String hrDeviceStatus = "";
  public String hrPrinterStatus = "";
  public String ipAddress = "";
  public String macAddress = "";
  public String vendorName = "";
  public String bootLoaderVersion = "";
  public String printerName = "";
  public String comment = "";
  public String contact = "";
  public String uptime = "";
  public String modelNumber = "";
  public String manufacturer = "";
  public String hostPort = "";

  public String consoleText1 = "";
  /**
   * Unlike the other text fields this one starts as a single space, so a comparison against a
   * fresh PrinterStatus reports prtConsoleDisplayBufferText2 whenever the current value is
   * anything other than one space, including an empty string.
   */
  public String consoleText2 = " ";

  public String transportType = "";

  public String suppliesType = "";
  public String suppliesSupplyUnit = "";
  public String suppliesMaxCapacity = "";
  public String suppliesLevel = "";

  public String cdpSuppliesType = "";
  public String cdpSuppliesSupplyUnit = "";
  public String cdpSuppliesMaxCapacity = "";
  public String cdpSuppliesLevel = "";

  /**
   * The six alert arrays are parallel: slot i of each describes the same alert, and alertLevels[i]
   * holds its category. Each has nine slots; compareWith reads slots 1 to 8, while clearAlertsFor
   * walks every slot of alertLocation.
   */
  public String[] alertIndex = {
      "", "", "", "", "", "", "", "", ""};

  public String[] alertSeverityLevel = {
      "", "", "", "", "", "", "", "", ""};

  public String[] alertTrainingLevel = {
      "", "", "", "", "", "", "", "", ""};

  public String[] alertGroup = {
      "", "", "", "", "", "", "", "", ""};

  public String[] alertLocation = {
      "", "", "", "", "", "", "", "", ""};

  public String[] alertCode = {
      "", "", "", "", "", "", "", "", ""};

  public boolean dirty = false;

  public String rawData = "";

  public String serialNumber = "";
  public String firmwareVersion = "";
  public String location = "";

  public int severityCodes[] = new int[0];
  public int trainingCodes[] = new int[0];

  public String hpEntMibPanelText = "";
  public String hpEntMibState = "";

  public String zebraModel = "";
  public String zebraText = "";
  public String zebraState = "";

  // alert location code -> KIND_* category
  public static Hashtable codeLevelMap = new Hashtable();

  static {
    // Keys are alert location codes as Integer and values are KIND_* numbers, so 2000 maps to 2
    // (KIND_WARNING) and 2403 maps to 12 (KIND_INK). resolveAlertLevel parses a slot's location
    // text into the key, and a code with no entry gives KIND_UNKNOWN. The table is filled once
    // when the class loads and is shared by every instance; a second put for the same key would
    // replace the first. The values used run from 1 to 14, so no entry yields KIND_UNKNOWN or
    // KIND_OTHER.
    codeLevelMap.put(new Integer(2000), new Integer(2));
    codeLevelMap.put(new Integer(2001), new Integer(3));
    codeLevelMap.put(new Integer(2002), new Integer(5));
    codeLevelMap.put(new Integer(2005), new Integer(11));
    codeLevelMap.put(new Integer(2006), new Integer(10));
    codeLevelMap.put(new Integer(2008), new Integer(2));
    codeLevelMap.put(new Integer(2015), new Integer(1));
    codeLevelMap.put(new Integer(2018), new Integer(4));
    codeLevelMap.put(new Integer(2020), new Integer(10));
    codeLevelMap.put(new Integer(2022), new Integer(1));
    codeLevelMap.put(new Integer(2023), new Integer(10));
    codeLevelMap.put(new Integer(2025), new Integer(10));
    codeLevelMap.put(new Integer(2027), new Integer(1));
    codeLevelMap.put(new Integer(2028), new Integer(1));
    codeLevelMap.put(new Integer(2029), new Integer(10));
    codeLevelMap.put(new Integer(2031), new Integer(3));
    codeLevelMap.put(new Integer(2032), new Integer(5));
    codeLevelMap.put(new Integer(2034), new Integer(6));
    codeLevelMap.put(new Integer(2035), new Integer(11));
    codeLevelMap.put(new Integer(2037), new Integer(4));
    codeLevelMap.put(new Integer(2038), new Integer(4));
    codeLevelMap.put(new Integer(2039), new Integer(4));
    codeLevelMap.put(new Integer(2041), new Integer(10));
    codeLevelMap.put(new Integer(2057), new Integer(10));
    codeLevelMap.put(new Integer(2060), new Integer(10));
    codeLevelMap.put(new Integer(2080), new Integer(10));
    codeLevelMap.put(new Integer(2087), new Integer(10));
    codeLevelMap.put(new Integer(2219), new Integer(1));
    codeLevelMap.put(new Integer(2220), new Integer(10));
    codeLevelMap.put(new Integer(2221), new Integer(1));
    codeLevelMap.put(new Integer(2222), new Integer(10));
    codeLevelMap.put(new Integer(2223), new Integer(10));
    codeLevelMap.put(new Integer(2224), new Integer(10));
    codeLevelMap.put(new Integer(2226), new Integer(11));
    codeLevelMap.put(new Integer(2300), new Integer(10));
    codeLevelMap.put(new Integer(2301), new Integer(8));
    codeLevelMap.put(new Integer(2017), new Integer(4));
    codeLevelMap.put(new Integer(2019), new Integer(4));
    codeLevelMap.put(new Integer(2026), new Integer(1));
    codeLevelMap.put(new Integer(2045), new Integer(10));
    codeLevelMap.put(new Integer(2056), new Integer(10));
    codeLevelMap.put(new Integer(2058), new Integer(10));
    codeLevelMap.put(new Integer(2062), new Integer(10));
    codeLevelMap.put(new Integer(2065), new Integer(10));
    codeLevelMap.put(new Integer(2081), new Integer(10));
    codeLevelMap.put(new Integer(2082), new Integer(10));
    codeLevelMap.put(new Integer(2083), new Integer(10));
    codeLevelMap.put(new Integer(2084), new Integer(10));
    codeLevelMap.put(new Integer(2085), new Integer(10));
    codeLevelMap.put(new Integer(2086), new Integer(10));
    codeLevelMap.put(new Integer(2088), new Integer(10));
    codeLevelMap.put(new Integer(2089), new Integer(6));
    codeLevelMap.put(new Integer(2090), new Integer(10));
    codeLevelMap.put(new Integer(2092), new Integer(6));
    codeLevelMap.put(new Integer(2101), new Integer(10));
    codeLevelMap.put(new Integer(2102), new Integer(10));
    codeLevelMap.put(new Integer(2107), new Integer(10));
    codeLevelMap.put(new Integer(2110), new Integer(4));
    codeLevelMap.put(new Integer(2111), new Integer(4));
    codeLevelMap.put(new Integer(2112), new Integer(10));
    codeLevelMap.put(new Integer(2113), new Integer(10));
    codeLevelMap.put(new Integer(2114), new Integer(10));
    codeLevelMap.put(new Integer(2115), new Integer(10));
    codeLevelMap.put(new Integer(2116), new Integer(10));
    codeLevelMap.put(new Integer(2117), new Integer(10));
    codeLevelMap.put(new Integer(2118), new Integer(10));
    codeLevelMap.put(new Integer(2119), new Integer(10));
    codeLevelMap.put(new Integer(2120), new Integer(10));
    codeLevelMap.put(new Integer(2121), new Integer(10));
    codeLevelMap.put(new Integer(2122), new Integer(10));
    codeLevelMap.put(new Integer(2123), new Integer(10));
    codeLevelMap.put(new Integer(2124), new Integer(10));
    codeLevelMap.put(new Integer(2125), new Integer(10));
    codeLevelMap.put(new Integer(2126), new Integer(10));
    codeLevelMap.put(new Integer(2127), new Integer(10));
    codeLevelMap.put(new Integer(2128), new Integer(10));
    codeLevelMap.put(new Integer(2129), new Integer(10));
    codeLevelMap.put(new Integer(2130), new Integer(10));
    codeLevelMap.put(new Integer(2131), new Integer(10));
    codeLevelMap.put(new Integer(2132), new Integer(10));
    codeLevelMap.put(new Integer(2133), new Integer(10));
    codeLevelMap.put(new Integer(2134), new Integer(10));
    codeLevelMap.put(new Integer(2135), new Integer(10));
    codeLevelMap.put(new Integer(2136), new Integer(10));
    codeLevelMap.put(new Integer(2137), new Integer(10));
    codeLevelMap.put(new Integer(2138), new Integer(10));
    codeLevelMap.put(new Integer(2139), new Integer(6));
    codeLevelMap.put(new Integer(2200), new Integer(10));
    codeLevelMap.put(new Integer(2201), new Integer(10));
    codeLevelMap.put(new Integer(2202), new Integer(10));
    codeLevelMap.put(new Integer(2203), new Integer(10));
    codeLevelMap.put(new Integer(2227), new Integer(10));
    codeLevelMap.put(new Integer(2228), new Integer(10));
    codeLevelMap.put(new Integer(2229), new Integer(10));
    codeLevelMap.put(new Integer(2230), new Integer(10));
    codeLevelMap.put(new Integer(2231), new Integer(10));
    codeLevelMap.put(new Integer(2232), new Integer(10));
    codeLevelMap.put(new Integer(2233), new Integer(11));
    codeLevelMap.put(new Integer(2234), new Integer(1));
    codeLevelMap.put(new Integer(2235), new Integer(11));
    codeLevelMap.put(new Integer(2236), new Integer(11));
    codeLevelMap.put(new Integer(2237), new Integer(10));
    codeLevelMap.put(new Integer(2238), new Integer(1));
    codeLevelMap.put(new Integer(2239), new Integer(11));
    codeLevelMap.put(new Integer(2240), new Integer(10));
    codeLevelMap.put(new Integer(2241), new Integer(10));
    codeLevelMap.put(new Integer(2242), new Integer(10));
    codeLevelMap.put(new Integer(2243), new Integer(10));
    codeLevelMap.put(new Integer(2244), new Integer(10));
    codeLevelMap.put(new Integer(2245), new Integer(10));
    codeLevelMap.put(new Integer(2246), new Integer(10));
    codeLevelMap.put(new Integer(2247), new Integer(10));
    codeLevelMap.put(new Integer(2400), new Integer(6));
    codeLevelMap.put(new Integer(2401), new Integer(10));
    codeLevelMap.put(new Integer(2402), new Integer(10));
    // 2403 and 2404 are the only codes that map to 12, KIND_INK.
    codeLevelMap.put(new Integer(2403), new Integer(12));
    codeLevelMap.put(new Integer(2404), new Integer(12));
    codeLevelMap.put(new Integer(2405), new Integer(6));
    codeLevelMap.put(new Integer(2406), new Integer(7));
    codeLevelMap.put(new Integer(2407), new Integer(8));
    codeLevelMap.put(new Integer(2408), new Integer(9));
    codeLevelMap.put(new Integer(2410), new Integer(9));
    codeLevelMap.put(new Integer(2411), new Integer(9));
    codeLevelMap.put(new Integer(2412), new Integer(9));
    codeLevelMap.put(new Integer(2413), new Integer(9));
    codeLevelMap.put(new Integer(2414), new Integer(8));
    codeLevelMap.put(new Integer(2415), new Integer(8));
    codeLevelMap.put(new Integer(2416), new Integer(10));
    codeLevelMap.put(new Integer(2417), new Integer(10));
    codeLevelMap.put(new Integer(2418), new Integer(6));
    codeLevelMap.put(new Integer(2419), new Integer(10));
    codeLevelMap.put(new Integer(2420), new Integer(10));
    codeLevelMap.put(new Integer(2421), new Integer(10));
    codeLevelMap.put(new Integer(2422), new Integer(10));
    codeLevelMap.put(new Integer(2423), new Integer(6));
    codeLevelMap.put(new Integer(2424), new Integer(6));
    codeLevelMap.put(new Integer(2425), new Integer(6));
    codeLevelMap.put(new Integer(2426), new Integer(1));
    codeLevelMap.put(new Integer(2427), new Integer(1));
    codeLevelMap.put(new Integer(2428), new Integer(1));
    codeLevelMap.put(new Integer(2429), new Integer(11));
    codeLevelMap.put(new Integer(2430), new Integer(8));
    codeLevelMap.put(new Integer(2431), new Integer(9));
    codeLevelMap.put(new Integer(2432), new Integer(10));
    codeLevelMap.put(new Integer(2433), new Integer(10));
    codeLevelMap.put(new Integer(2434), new Integer(9));
    codeLevelMap.put(new Integer(2435), new Integer(9));
    // Codes 2436 to 2438 and 2442 map to 13, KIND_HEAD; codes 2439 to 2441 map to 14, KIND_FEED.
    codeLevelMap.put(new Integer(2436), new Integer(13));
    codeLevelMap.put(new Integer(2437), new Integer(13));
    codeLevelMap.put(new Integer(2438), new Integer(13));
    codeLevelMap.put(new Integer(2439), new Integer(14));
    codeLevelMap.put(new Integer(2440), new Integer(14));
    codeLevelMap.put(new Integer(2441), new Integer(14));
    codeLevelMap.put(new Integer(2442), new Integer(13));
    codeLevelMap.put(new Integer(2501), new Integer(10));
    codeLevelMap.put(new Integer(2502), new Integer(3));
    codeLevelMap.put(new Integer(2503), new Integer(5));
    codeLevelMap.put(new Integer(2504), new Integer(5));
    codeLevelMap.put(new Integer(2505), new Integer(5));
    codeLevelMap.put(new Integer(2506), new Integer(3));
    codeLevelMap.put(new Integer(2507), new Integer(10));
    codeLevelMap.put(new Integer(2508), new Integer(5));
    codeLevelMap.put(new Integer(2509), new Integer(10));
    codeLevelMap.put(new Integer(2510), new Integer(7));
    codeLevelMap.put(new Integer(2511), new Integer(7));
    codeLevelMap.put(new Integer(2512), new Integer(10));
    codeLevelMap.put(new Integer(2513), new Integer(10));
    codeLevelMap.put(new Integer(2517), new Integer(5));
    codeLevelMap.put(new Integer(2518), new Integer(5));
    codeLevelMap.put(new Integer(1519), new Integer(5));
    codeLevelMap.put(new Integer(2520), new Integer(5));
    codeLevelMap.put(new Integer(2521), new Integer(5));
    codeLevelMap.put(new Integer(2522), new Integer(5));
    codeLevelMap.put(new Integer(2523), new Integer(10));
    codeLevelMap.put(new Integer(2524), new Integer(10));
    codeLevelMap.put(new Integer(2525), new Integer(10));
    codeLevelMap.put(new Integer(2526), new Integer(10));
    codeLevelMap.put(new Integer(2527), new Integer(5));
    codeLevelMap.put(new Integer(2529), new Integer(10));
    codeLevelMap.put(new Integer(2530), new Integer(10));
    codeLevelMap.put(new Integer(2531), new Integer(10));
    codeLevelMap.put(new Integer(2532), new Integer(10));
    codeLevelMap.put(new Integer(2533), new Integer(10));
    codeLevelMap.put(new Integer(2534), new Integer(10));
    codeLevelMap.put(new Integer(2538), new Integer(10));
    codeLevelMap.put(new Integer(2539), new Integer(10));
    codeLevelMap.put(new Integer(2540), new Integer(10));
    codeLevelMap.put(new Integer(2541), new Integer(10));
    codeLevelMap.put(new Integer(2542), new Integer(6));
    codeLevelMap.put(new Integer(2543), new Integer(1));
    codeLevelMap.put(new Integer(2544), new Integer(1));
    codeLevelMap.put(new Integer(2545), new Integer(10));
    codeLevelMap.put(new Integer(2546), new Integer(10));
    codeLevelMap.put(new Integer(2550), new Integer(10));
    codeLevelMap.put(new Integer(2554), new Integer(10));
    codeLevelMap.put(new Integer(2555), new Integer(10));
    codeLevelMap.put(new Integer(2556), new Integer(10));
    codeLevelMap.put(new Integer(2557), new Integer(10));
    codeLevelMap.put(new Integer(2558), new Integer(10));
    codeLevelMap.put(new Integer(2559), new Integer(10));
    codeLevelMap.put(new Integer(2560), new Integer(10));
    codeLevelMap.put(new Integer(2561), new Integer(10));
    codeLevelMap.put(new Integer(2562), new Integer(10));
    codeLevelMap.put(new Integer(2563), new Integer(10));
    codeLevelMap.put(new Integer(2564), new Integer(10));
    codeLevelMap.put(new Integer(2565), new Integer(10));
    codeLevelMap.put(new Integer(2566), new Integer(10));
    codeLevelMap.put(new Integer(2567), new Integer(10));
    codeLevelMap.put(new Integer(2568), new Integer(10));
    codeLevelMap.put(new Integer(2569), new Integer(10));
    codeLevelMap.put(new Integer(2570), new Integer(10));
    codeLevelMap.put(new Integer(2571), new Integer(10));
    codeLevelMap.put(new Integer(2572), new Integer(10));
    codeLevelMap.put(new Integer(2573), new Integer(10));
    codeLevelMap.put(new Integer(2574), new Integer(10));
    codeLevelMap.put(new Integer(2575), new Integer(10));
    codeLevelMap.put(new Integer(2576), new Integer(10));
    codeLevelMap.put(new Integer(2577), new Integer(10));
    codeLevelMap.put(new Integer(2578), new Integer(10));
    // Codes 2580 through 2595 form an unbroken run that all map to 4, KIND_FATAL.
    codeLevelMap.put(new Integer(2580), new Integer(4));
    codeLevelMap.put(new Integer(2581), new Integer(4));
    codeLevelMap.put(new Integer(2582), new Integer(4));
    codeLevelMap.put(new Integer(2583), new Integer(4));
    codeLevelMap.put(new Integer(2584), new Integer(4));
    codeLevelMap.put(new Integer(2585), new Integer(4));
    codeLevelMap.put(new Integer(2586), new Integer(4));
    codeLevelMap.put(new Integer(2587), new Integer(4));
    codeLevelMap.put(new Integer(2588), new Integer(4));
    codeLevelMap.put(new Integer(2589), new Integer(4));
    codeLevelMap.put(new Integer(2590), new Integer(4));
    codeLevelMap.put(new Integer(2591), new Integer(4));
    codeLevelMap.put(new Integer(2592), new Integer(4));
    codeLevelMap.put(new Integer(2593), new Integer(4));
    codeLevelMap.put(new Integer(2594), new Integer(4));
    codeLevelMap.put(new Integer(2595), new Integer(4));
    codeLevelMap.put(new Integer(2596), new Integer(10));
    codeLevelMap.put(new Integer(2597), new Integer(10));
    codeLevelMap.put(new Integer(2598), new Integer(10));
    codeLevelMap.put(new Integer(2599), new Integer(3));
    codeLevelMap.put(new Integer(2600), new Integer(5));
    codeLevelMap.put(new Integer(2601), new Integer(3));
    codeLevelMap.put(new Integer(2602), new Integer(3));
    codeLevelMap.put(new Integer(2603), new Integer(3));
    codeLevelMap.put(new Integer(2604), new Integer(3));
    codeLevelMap.put(new Integer(2605), new Integer(3));
    codeLevelMap.put(new Integer(2607), new Integer(3));
    codeLevelMap.put(new Integer(2608), new Integer(3));
    codeLevelMap.put(new Integer(2609), new Integer(5));
    codeLevelMap.put(new Integer(2610), new Integer(5));
    codeLevelMap.put(new Integer(2611), new Integer(3));
    codeLevelMap.put(new Integer(2612), new Integer(10));
    codeLevelMap.put(new Integer(2614), new Integer(10));
    codeLevelMap.put(new Integer(2615), new Integer(5));
    codeLevelMap.put(new Integer(2620), new Integer(10));
    codeLevelMap.put(new Integer(2621), new Integer(10));
    codeLevelMap.put(new Integer(2622), new Integer(10));
    codeLevelMap.put(new Integer(2623), new Integer(10));
    codeLevelMap.put(new Integer(2624), new Integer(10));
    codeLevelMap.put(new Integer(2625), new Integer(10));
    codeLevelMap.put(new Integer(2626), new Integer(3));
    codeLevelMap.put(new Integer(2800), new Integer(11));
    codeLevelMap.put(new Integer(2801), new Integer(10));
    codeLevelMap.put(new Integer(2803), new Integer(6));
    codeLevelMap.put(new Integer(2804), new Integer(6));
    codeLevelMap.put(new Integer(2805), new Integer(10));
    codeLevelMap.put(new Integer(2806), new Integer(5));
    codeLevelMap.put(new Integer(2807), new Integer(5));
    codeLevelMap.put(new Integer(2808), new Integer(5));
    codeLevelMap.put(new Integer(2809), new Integer(10));
    codeLevelMap.put(new Integer(2815), new Integer(10));
    codeLevelMap.put(new Integer(2816), new Integer(10));
    codeLevelMap.put(new Integer(2817), new Integer(10));
    codeLevelMap.put(new Integer(2819), new Integer(10));
    codeLevelMap.put(new Integer(2823), new Integer(10));
    codeLevelMap.put(new Integer(2824), new Integer(10));
    codeLevelMap.put(new Integer(2825), new Integer(10));
    codeLevelMap.put(new Integer(2826), new Integer(10));
    codeLevelMap.put(new Integer(2828), new Integer(10));
    codeLevelMap.put(new Integer(2829), new Integer(10));
    codeLevelMap.put(new Integer(2830), new Integer(10));
    codeLevelMap.put(new Integer(2831), new Integer(10));
    codeLevelMap.put(new Integer(2832), new Integer(10));
  }

  /**
   * Fifteen zeros, so every slot starts as KIND_UNKNOWN. resolveAlertLevel reads
   * alertLocation[index] before it writes here, so with nine-slot location arrays only indexes 0
   * to 8 can be set through it.
   */
  public int alertLevels[] = {
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

  /**
   * Every other field keeps its declared default, which is also what compareWith compares against
   * when it is given null.
   */
  public PrinterStatus(String host) {
    this.host = host;
  }

  /**
   * These numbers are the values stored in codeLevelMap and in alertLevels. KIND_UNKNOWN (0) is
   * also the result for an empty or unmapped location.
   */
  public static final int KIND_UNKNOWN = 0;
  public static final int KIND_INFO = 1;
  public static final int KIND_WARNING = 2;
  public static final int KIND_ERROR = 3;
  public static final int KIND_FATAL = 4;
  public static final int KIND_ALARM = 5;
  public static final int KIND_TRAP = 6;
  public static final int KIND_STATE = 7;
  public static final int KIND_CONFIG = 8;
  public static final int KIND_LINK = 9;
  public static final int KIND_MARKER = 10;
  public static final int KIND_PAPER = 11;
  public static final int KIND_INK = 12;
  public static final int KIND_HEAD = 13;
  public static final int KIND_FEED = 14;
  public static final int KIND_OTHER = 15;

  /**
   * Returns six bytes for a well-formed address, and an empty array when the separated form does
   * not have exactly six parts. value must not be null, since its length is read first. Hex parts
   * that fail to parse become 0 through parseHexByte rather than raising an error.
   */
  public static byte[] parseMacAddress(String value) {

    byte result[] = new byte[6];

    // assume format is the following "xxxxxxxxxxxx"
    if (value.length() == 12) {

      // Any 12-character value takes this branch, whether or not it holds separators.
      // "001122AABBCC" is read as the pairs 00, 11, 22, AA, BB, CC, and AA is stored as the byte
      // -86.
      String temp = "";
      for (int i = 0; i < 12; i += 2) {
        temp = new String(value.substring(i, i + 2));
        result[i / 2] = parseHexByte(temp);
      }

    }
    else {

      // Colon, dot, comma and hyphen all split the text, so "00:11:22:aa:bb:cc" and
      // "00-11-22-aa-bb-cc" give the same bytes. A one-digit part such as "a" becomes 0x0A.
      StringTokenizer tokens = new StringTokenizer(value, ":.,-");
      // Checking the count first keeps the loop from writing past result[5] when there are more
      // than six parts, and it also rejects fewer parts.
      if (tokens.countTokens() != 6) {
        return new byte[0];
      }

      int i = 0;
      while (tokens.hasMoreTokens()) {
        String temp = new String(tokens.nextToken());
        result[i++] = parseHexByte(temp);
      }

      if (i != 6) {
        return new byte[0];
      }
    }

    return result;
  }

  /**
   * Keeps the low eight bits of the parsed value, so "ff" and "1ff" both give -1. Empty, null or
   * non-hex text gives 0 because the NumberFormatException is caught and ignored.
   */
  public static byte parseHexByte(String value) {

    int val = 0;

    try {
      // Base-16 parsing accepts either letter case, so "AB" and "ab" both give 171, which the cast
      // then turns into -85.
      val = Integer.parseInt(value, 16);
    }
    catch (NumberFormatException e) {
    }


    return (byte) val;
  }

  /**
   * Returns a Vector of String[3] entries {name, current value, earlier value} in the fixed order
   * of the calls below; fields that match add no entry. The names are labels chosen here and do
   * not always equal the field names: consoleText1, for example, is reported as
   * prtConsoleDisplayBufferText1.
   */
  public Vector compareWith(PrinterStatus before) {

    Vector changes = new Vector();

    // A null earlier snapshot is replaced by a fresh object with default values, so the first poll
    // reports every field that has moved off its default.
    if (before == null) {
      before = new PrinterStatus(host);
    }

    // Current values always come from this object and earlier values from before; errorStatus is
    // reported under the label "error".
    addDifference(changes, "error", errorStatus, before.errorStatus);

    addDifference(changes, "sysDescr", sysDescr, before.sysDescr);

    addDifference(changes, "sysName", sysName, before.sysName);

    addDifference(changes, "hrDeviceStatus", hrDeviceStatus, before.hrDeviceStatus);

    addDifference(changes, "nic", nic, before.nic);

    addDifference(changes, "hrPrinterStatus", hrPrinterStatus, before.hrPrinterStatus);

    addDifference(changes, "prtConsoleDisplayBufferText1", consoleText1, before.consoleText1);

    addDifference(changes, "prtConsoleDisplayBufferText2", consoleText2, before.consoleText2);

    addDifference(changes, "prtMarkerSuppliesType", suppliesType, before.suppliesType);

    addDifference(changes, "prtMarkerSuppliesSupplyUnit", suppliesSupplyUnit, before.suppliesSupplyUnit);

    addDifference(changes, "prtMarkerSuppliesMaxCapacity", suppliesMaxCapacity, before.suppliesMaxCapacity);

    addDifference(changes, "prtMarkerSuppliesLevel", suppliesLevel, before.suppliesLevel);

    // The CDP supply fields are compared only when transportType is exactly "transport", and
    // transportType must not be null here.
    if (transportType.equals("transport")) {

      addDifference(changes, "prtCDPSuppliesType", cdpSuppliesType, before.cdpSuppliesType);

      addDifference(changes, "prtCDPSuppliesSupplyUnit", cdpSuppliesSupplyUnit, before.cdpSuppliesSupplyUnit);

      addDifference(changes, "prtCDPSuppliesMaxCapacity", cdpSuppliesMaxCapacity, before.cdpSuppliesMaxCapacity);

      addDifference(changes, "prtCDPSuppliesLevel", cdpSuppliesLevel, before.cdpSuppliesLevel);
    }

    // Slot 0 is skipped, so a change there never appears, and both objects need at least nine
    // entries in each alert array. Each label carries the slot number, for example prtAlertCode3
    // for alertCode[3].
    for (int i = 1; i < 9; i++) {
      addDifference(changes, "prtAlertIndex" + String.valueOf(i), alertIndex[i], before.alertIndex[i]);
      addDifference(changes, "prtAlertSeverityLevel" + String.valueOf(i), alertSeverityLevel[i], before.alertSeverityLevel[i]);
      addDifference(changes, "prtAlertTrainingLevel" + String.valueOf(i), alertTrainingLevel[i], before.alertTrainingLevel[i]);
      addDifference(changes, "prtAlertGroup" + String.valueOf(i), alertGroup[i], before.alertGroup[i]);
      addDifference(changes, "prtAlertLocation" + String.valueOf(i), alertLocation[i], before.alertLocation[i]);
      addDifference(changes, "prtAlertCode" + String.valueOf(i), alertCode[i], before.alertCode[i]);
    }

    // The last five fields are compared whatever transportType holds.
    addDifference(changes, "HpEntMibPanelText", hpEntMibPanelText, before.hpEntMibPanelText);

    addDifference(changes, "HpEntMibState", hpEntMibState, before.hpEntMibState);

    addDifference(changes, "ZebraModel", zebraModel, before.zebraModel);

    addDifference(changes, "ZebraText", zebraText, before.zebraText);

    addDifference(changes, "ZebraState", zebraState, before.zebraState);

    // An empty Vector means that no compared field differs.
    return changes;
  }

  /**
   * Records a change when exactly one side is null, or when both are non-null and unequal; two
   * nulls or two equal strings add nothing. For after "idle" and before "printing" under the name
   * hrPrinterStatus, the entry added is {"hrPrinterStatus", "idle", "printing"}.
   */
  void addDifference(Vector changes, String name, String after, String before) {

    if (after == null && before == null) {
      return;
    }

    if (after != null && before != null && after.equals(before)) {
      return;
    }

    // The order name, current, earlier is what callers of compareWith receive, so reordering these
    // assignments changes every reported entry.
    String[] change = new String[3];
    change[0] = name;
    change[1] = after;
    change[2] = before;
    changes.addElement(change);
  }

  /**
   * Sets alertLevels[index] from the slot's location. "2403" gives 12 (KIND_INK); "9999", which
   * has no entry, and an empty location both give KIND_UNKNOWN. index must be a valid slot of
   * alertLocation, and the location must not be null.
   */
  void resolveAlertLevel(int index) {

    // An empty location resets the level to KIND_UNKNOWN instead of leaving an older category in
    // place.
    if (alertLocation[index].length() != 0) {

      // The location text must be a decimal integer; anything else, such as "A1", throws
      // NumberFormatException out of this method.
      Integer key = new Integer(alertLocation[index]);
      Integer col = (Integer) (codeLevelMap.get(key));

      // A hit stores the mapped number directly; for example, 2035 gives 11, KIND_PAPER.
      if (col != null) {
        alertLevels[index] = col.intValue();
      }
      else {
        alertLevels[index] = KIND_UNKNOWN;
      }
    }
    else {
      alertLevels[index] = KIND_UNKNOWN;
    }
  }

  /**
   * Blanks every alert slot, from index 0 up, whose location text equals the decoder's location
   * number written in decimal, so several slots with the same location are all cleared.
   * alertLevels is left unchanged.
   */
  void clearAlertsFor(SnmpTrapDecoder dec) {
    for (int i = 0; i < alertLocation.length; i++) {
      // Null and empty slots are skipped, so the equals call below never runs on null.
      if (alertLocation[i] != null && alertLocation[i].length() > 0) {
        // The match is on exact text, so a slot holding "02403" does not match a decoder location
        // of 2403.
        if (alertLocation[i].equals(Integer.toString(dec.getLocation()))) {
          alertIndex[i] = "";
          alertSeverityLevel[i] = "";
          alertTrainingLevel[i] = "";
          alertGroup[i] = "";
          alertLocation[i] = "";
          alertCode[i] = "";
        }
      }
    }
  }
}

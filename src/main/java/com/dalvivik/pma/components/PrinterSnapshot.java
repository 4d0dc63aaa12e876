/*
 * Holds one polled picture of a printer's state as public fields, with nine-slot parallel alert
 * tables, and reports what changed between two such pictures. diff walks a fixed list of fields,
 * and addChange appends a {name, this value, other value} triple for each pair that differs, so
 * the caller receives a Vector of String[3]. A static table, built once when the class loads, maps
 * numeric alert location codes to one of the KIND_ constants. mapAlertType uses that table to fill
 * alertStates for one slot, and clearAlert blanks every alert slot whose location matches a trap.
 * parseMac and parseHexByte are standalone static helpers that turn MAC text into six bytes.
 */
package com.dalvivik.pma.components;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Fields start as empty strings, zero or false, never null. addChange copes with null values, but
 * mapAlertType calls length() on alertLocation without a null check, so code that assigns these
 * public fields should keep them non-null.
 */
public class PrinterSnapshot {
  static long codeMin = 551669057536L;
  static long codeMax = 551685193727L;

  public String host = "";
  public String community = "public";
  /**
   * The six alert arrays are parallel: slot i of each describes the same alert row, and an empty
   * string marks an unused slot. They have nine slots, 0 to 8. diff compares only slots 1 to 8,
   * while mapAlertType and clearAlert accept any slot.
   */
  public String alertIndex[] = new String[] { "", "", "", "", "", "", "", "", "" };
  public String alertSeverity[] = new String[] { "", "", "", "", "", "", "", "", "" };
  public String alertTraining[] = new String[] { "", "", "", "", "", "", "", "", "" };
  public String alertGroup[] = new String[] { "", "", "", "", "", "", "", "", "" };
  public String alertLocation[] = new String[] { "", "", "", "", "", "", "", "", "" };
  public String alertCode[] = new String[] { "", "", "", "", "", "", "", "", "" };

  public String error = "";
  public boolean valid = false;
  public int errorCount = 0;
  public String sysDescr = "";
  public String sysName = "";
  public String nic = "";
  public long timestamp = 0;
  public boolean dirty = false;

  public String model = "";
  public String firmware = "";
  public String ipAddress = "";
  public String hrDeviceStatus = "";
  public String hrPrinterStatus = "";
  public String userName = "";
  public String password = "";
  public String domain = "";
  public String version = "";

  public String contact = "";

  public String uptime = "";
  public String sysObjectId = "";
  public String vendor = "";
  public String product = "";
  public String mask = "";
  public String gateway = "";

  public String consoleText1 = "";
  public String consoleText2 = "";
  public String consoleText3 = "";
  public String consoleText4 = "";
  public String consoleText5 = "";
  public String consoleText6 = "";
  public String consoleText7 = "";
  public String consoleText8 = "";
  public String statusText = "";
  /**
   * diff compares the CDP supply fields only when this value is exactly "transport", matched
   * case-sensitively. Any other value, including the default empty string, skips them. It must not
   * be null when diff runs, because equals is called on it.
   */
  public String connection = "";

  // Supply data
  public String suppliesType = "";
  /**
   * diff reports the type, unit, max capacity and level fields under prtMarkerSupplies* names.
   * suppliesInfo and suppliesDescr are not part of the comparison.
   */
  public String suppliesSupplyUnit = "";
  public String suppliesMaxCapacity = "";
  public String suppliesLevel = "";
  public String suppliesInfo = "";

  public boolean alertsLoaded = false;
  public String prtInfo = "";
  public String prtName = "";
  public String prtLocation = "";
  public String serialNumber = "";
  public String dateCode = "";
  public String lastUpdate = "";
  public String paper = "";
  public String suppliesDescr = "";
  public String deviceDescr = "";
  public String consoleLineCount = "";
  public String index = "";
  public String charset = "";

  // Cdp
  public String cdpPresent = "false";
  /**
   * cdpPresent above is text defaulting to "false", not a boolean. Of the CDP fields, diff
   * compares only the type, unit, capacity and level ones; cdpSupplyDescr and cdpPresent are never
   * compared.
   */
  public String cdpSupplyDescr = "";
  public String cdpSuppliesType = "";
  public String cdpSuppliesSupplyUnit = "";
  public String cdpSuppliesMaxCapacity = "";
  public String cdpSuppliesLevel = "";
  public int pageCount = 0;

  /**
   * Both start as zero-length arrays rather than null, so length checks work before any data has
   * been stored.
   */
  public int[] levels = new int[0];
  public int[] counts = new int[0];

  public String hpPanelText = "";
  public String hpState = "";

  public String zebraModel = "";
  public String zebraText = "";
  public String zebraState = "";

  // Maps alert location codes to their kind
  public static Hashtable codeTypes = new Hashtable();

  /**
   * These kind codes are the values held in codeTypes and alertStates and run from 0 to 15.
   * KIND_NONE also serves as the result for an empty slot or an unregistered location.
   */
  public static final int KIND_NONE = 0;
  public static final int KIND_COUNTER = 1;
  public static final int KIND_GAUGE = 2;
  public static final int KIND_STRING = 3;
  public static final int KIND_ENUM = 4;
  public static final int KIND_FLAG = 5;
  public static final int KIND_TIMESTAMP = 6;
  public static final int KIND_RANGE = 7;
  public static final int KIND_ID = 8;
  public static final int KIND_INDEX = 9;
  public static final int KIND_TEXT = 10;
  public static final int KIND_BYTES = 11;
  public static final int KIND_DATE = 12;
  public static final int KIND_CODE = 13;
  public static final int KIND_LEVEL = 14;
  public static final int KIND_MAX = 15;

  static {
    // Filled once at class load and shared by every instance. Keys and values are boxed Integers,
    // so a lookup must use an Integer key; a Long or String key would miss. Hashtable.put replaces
    // an existing entry, so if a code were listed twice, the later kind would win. For example,
    // 2439 maps to KIND_LEVEL (14) and 2034 to KIND_TIMESTAMP (6).
    codeTypes.put(new Integer(2000), new Integer(KIND_GAUGE));
    codeTypes.put(new Integer(2001), new Integer(KIND_STRING));
    codeTypes.put(new Integer(2002), new Integer(KIND_FLAG));
    codeTypes.put(new Integer(2005), new Integer(KIND_BYTES));
    codeTypes.put(new Integer(2006), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2008), new Integer(KIND_GAUGE));
    codeTypes.put(new Integer(2015), new Integer(KIND_COUNTER));
    codeTypes.put(new Integer(2018), new Integer(KIND_ENUM));
    codeTypes.put(new Integer(2020), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2022), new Integer(KIND_COUNTER));
    codeTypes.put(new Integer(2023), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2025), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2027), new Integer(KIND_COUNTER));
    codeTypes.put(new Integer(2028), new Integer(KIND_COUNTER));
    codeTypes.put(new Integer(2029), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2031), new Integer(KIND_STRING));
    codeTypes.put(new Integer(2032), new Integer(KIND_FLAG));
    codeTypes.put(new Integer(2034), new Integer(KIND_TIMESTAMP));
    codeTypes.put(new Integer(2035), new Integer(KIND_BYTES));
    codeTypes.put(new Integer(2037), new Integer(KIND_ENUM));
    codeTypes.put(new Integer(2038), new Integer(KIND_ENUM));
    codeTypes.put(new Integer(2039), new Integer(KIND_ENUM));
    codeTypes.put(new Integer(2041), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2057), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2060), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2080), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2087), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2219), new Integer(KIND_COUNTER));
    codeTypes.put(new Integer(2220), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2221), new Integer(KIND_COUNTER));
    codeTypes.put(new Integer(2222), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2223), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2224), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2226), new Integer(KIND_BYTES));
    codeTypes.put(new Integer(2300), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2301), new Integer(KIND_ID));
    codeTypes.put(new Integer(2017), new Integer(KIND_ENUM));
    codeTypes.put(new Integer(2019), new Integer(KIND_ENUM));
    codeTypes.put(new Integer(2026), new Integer(KIND_COUNTER));
    codeTypes.put(new Integer(2045), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2056), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2058), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2062), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2065), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2081), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2082), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2083), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2084), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2085), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2086), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2088), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2089), new Integer(KIND_TIMESTAMP));
    codeTypes.put(new Integer(2090), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2092), new Integer(KIND_TIMESTAMP));
    codeTypes.put(new Integer(2101), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2102), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2107), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2110), new Integer(KIND_ENUM));
    codeTypes.put(new Integer(2111), new Integer(KIND_ENUM));
    codeTypes.put(new Integer(2112), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2113), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2114), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2115), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2116), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2117), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2118), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2119), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2120), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2121), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2122), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2123), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2124), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2125), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2126), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2127), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2128), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2129), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2130), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2131), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2132), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2133), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2134), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2135), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2136), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2137), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2138), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2139), new Integer(KIND_TIMESTAMP));
    codeTypes.put(new Integer(2200), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2201), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2202), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2203), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2227), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2228), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2229), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2230), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2231), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2232), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2233), new Integer(KIND_BYTES));
    codeTypes.put(new Integer(2234), new Integer(KIND_COUNTER));
    codeTypes.put(new Integer(2235), new Integer(KIND_BYTES));
    codeTypes.put(new Integer(2236), new Integer(KIND_BYTES));
    codeTypes.put(new Integer(2237), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2238), new Integer(KIND_COUNTER));
    codeTypes.put(new Integer(2239), new Integer(KIND_BYTES));
    codeTypes.put(new Integer(2240), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2241), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2242), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2243), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2244), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2245), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2246), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2247), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2400), new Integer(KIND_TIMESTAMP));
    codeTypes.put(new Integer(2401), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2402), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2403), new Integer(KIND_DATE));
    codeTypes.put(new Integer(2404), new Integer(KIND_DATE));
    codeTypes.put(new Integer(2405), new Integer(KIND_TIMESTAMP));
    codeTypes.put(new Integer(2406), new Integer(KIND_RANGE));
    codeTypes.put(new Integer(2407), new Integer(KIND_ID));
    codeTypes.put(new Integer(2408), new Integer(KIND_INDEX));
    codeTypes.put(new Integer(2410), new Integer(KIND_INDEX));
    codeTypes.put(new Integer(2411), new Integer(KIND_INDEX));
    codeTypes.put(new Integer(2412), new Integer(KIND_INDEX));
    codeTypes.put(new Integer(2413), new Integer(KIND_INDEX));
    codeTypes.put(new Integer(2414), new Integer(KIND_ID));
    codeTypes.put(new Integer(2415), new Integer(KIND_ID));
    codeTypes.put(new Integer(2416), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2417), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2418), new Integer(KIND_TIMESTAMP));
    codeTypes.put(new Integer(2419), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2420), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2421), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2422), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2423), new Integer(KIND_TIMESTAMP));
    codeTypes.put(new Integer(2424), new Integer(KIND_TIMESTAMP));
    codeTypes.put(new Integer(2425), new Integer(KIND_TIMESTAMP));
    codeTypes.put(new Integer(2426), new Integer(KIND_COUNTER));
    codeTypes.put(new Integer(2427), new Integer(KIND_COUNTER));
    codeTypes.put(new Integer(2428), new Integer(KIND_COUNTER));
    codeTypes.put(new Integer(2429), new Integer(KIND_BYTES));
    codeTypes.put(new Integer(2430), new Integer(KIND_ID));
    codeTypes.put(new Integer(2431), new Integer(KIND_INDEX));
    codeTypes.put(new Integer(2432), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2433), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2434), new Integer(KIND_INDEX));
    codeTypes.put(new Integer(2435), new Integer(KIND_INDEX));
    codeTypes.put(new Integer(2436), new Integer(KIND_CODE));
    codeTypes.put(new Integer(2437), new Integer(KIND_CODE));
    codeTypes.put(new Integer(2438), new Integer(KIND_CODE));
    codeTypes.put(new Integer(2439), new Integer(KIND_LEVEL));
    codeTypes.put(new Integer(2440), new Integer(KIND_LEVEL));
    codeTypes.put(new Integer(2441), new Integer(KIND_LEVEL));
    codeTypes.put(new Integer(2442), new Integer(KIND_CODE));
    codeTypes.put(new Integer(2443), new Integer(KIND_LEVEL));
    codeTypes.put(new Integer(2446), new Integer(KIND_LEVEL));
    codeTypes.put(new Integer(2447), new Integer(KIND_LEVEL));
    codeTypes.put(new Integer(2501), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2502), new Integer(KIND_STRING));
    codeTypes.put(new Integer(2503), new Integer(KIND_FLAG));
    codeTypes.put(new Integer(2504), new Integer(KIND_FLAG));
    codeTypes.put(new Integer(2505), new Integer(KIND_FLAG));
    codeTypes.put(new Integer(2506), new Integer(KIND_STRING));
    codeTypes.put(new Integer(2507), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2508), new Integer(KIND_FLAG));
    codeTypes.put(new Integer(2509), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2510), new Integer(KIND_RANGE));
    codeTypes.put(new Integer(2511), new Integer(KIND_RANGE));
    codeTypes.put(new Integer(2512), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2513), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2517), new Integer(KIND_FLAG));
    codeTypes.put(new Integer(2518), new Integer(KIND_FLAG));
    codeTypes.put(new Integer(2519), new Integer(KIND_FLAG));
    codeTypes.put(new Integer(2520), new Integer(KIND_FLAG));
    codeTypes.put(new Integer(2521), new Integer(KIND_FLAG));
    codeTypes.put(new Integer(2522), new Integer(KIND_FLAG));
    codeTypes.put(new Integer(2523), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2524), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2525), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2526), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2527), new Integer(KIND_FLAG));
    codeTypes.put(new Integer(2529), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2530), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2531), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2532), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2533), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2534), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2538), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2539), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2540), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2541), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2542), new Integer(KIND_TIMESTAMP));
    codeTypes.put(new Integer(2543), new Integer(KIND_COUNTER));
    codeTypes.put(new Integer(2544), new Integer(KIND_COUNTER));
    codeTypes.put(new Integer(2545), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2546), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2550), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2554), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2555), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2556), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2557), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2558), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2559), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2560), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2561), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2562), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2563), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2564), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2565), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2566), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2567), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2568), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2569), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2570), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2571), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2572), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2573), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2574), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2575), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2576), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2577), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2578), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2580), new Integer(KIND_ENUM));
    codeTypes.put(new Integer(2581), new Integer(KIND_ENUM));
    codeTypes.put(new Integer(2582), new Integer(KIND_ENUM));
    codeTypes.put(new Integer(2583), new Integer(KIND_ENUM));
    codeTypes.put(new Integer(2584), new Integer(KIND_ENUM));
    codeTypes.put(new Integer(2585), new Integer(KIND_ENUM));
    codeTypes.put(new Integer(2586), new Integer(KIND_ENUM));
    codeTypes.put(new Integer(2587), new Integer(KIND_ENUM));
    codeTypes.put(new Integer(2588), new Integer(KIND_ENUM));
    codeTypes.put(new Integer(2589), new Integer(KIND_ENUM));
    codeTypes.put(new Integer(2590), new Integer(KIND_ENUM));
    codeTypes.put(new Integer(2591), new Integer(KIND_ENUM));
    codeTypes.put(new Integer(2592), new Integer(KIND_ENUM));
    codeTypes.put(new Integer(2593), new Integer(KIND_ENUM));
    codeTypes.put(new Integer(2594), new Integer(KIND_ENUM));
    codeTypes.put(new Integer(2595), new Integer(KIND_ENUM));
    codeTypes.put(new Integer(2596), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2597), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2598), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2599), new Integer(KIND_STRING));
    codeTypes.put(new Integer(2600), new Integer(KIND_FLAG));
    codeTypes.put(new Integer(2601), new Integer(KIND_STRING));
    codeTypes.put(new Integer(2602), new Integer(KIND_STRING));
    codeTypes.put(new Integer(2603), new Integer(KIND_STRING));
    codeTypes.put(new Integer(2604), new Integer(KIND_STRING));
    codeTypes.put(new Integer(2605), new Integer(KIND_STRING));
    codeTypes.put(new Integer(2607), new Integer(KIND_STRING));
    codeTypes.put(new Integer(2608), new Integer(KIND_STRING));
    codeTypes.put(new Integer(2609), new Integer(KIND_FLAG));
    codeTypes.put(new Integer(2610), new Integer(KIND_FLAG));
    codeTypes.put(new Integer(2611), new Integer(KIND_STRING));
    codeTypes.put(new Integer(2612), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2614), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2615), new Integer(KIND_FLAG));
    codeTypes.put(new Integer(2620), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2621), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2622), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2623), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2624), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2625), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2626), new Integer(KIND_STRING));
    codeTypes.put(new Integer(2800), new Integer(KIND_BYTES));
    codeTypes.put(new Integer(2801), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2803), new Integer(KIND_TIMESTAMP));
    codeTypes.put(new Integer(2804), new Integer(KIND_TIMESTAMP));
    codeTypes.put(new Integer(2805), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2806), new Integer(KIND_FLAG));
    codeTypes.put(new Integer(2807), new Integer(KIND_FLAG));
    codeTypes.put(new Integer(2808), new Integer(KIND_FLAG));
    codeTypes.put(new Integer(2809), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2815), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2816), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2817), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2819), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2823), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2824), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2825), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2826), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2828), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2829), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2830), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2831), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2832), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2833), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2834), new Integer(KIND_COUNTER));
    codeTypes.put(new Integer(2835), new Integer(KIND_COUNTER));
    codeTypes.put(new Integer(2836), new Integer(KIND_COUNTER));
    codeTypes.put(new Integer(2837), new Integer(KIND_COUNTER));
    codeTypes.put(new Integer(2838), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2839), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2840), new Integer(KIND_TEXT));
    codeTypes.put(new Integer(2841), new Integer(KIND_TEXT));
  }

  /**
   * Holds one kind per slot and is filled by mapAlertType. It has 15 entries while the alert
   * arrays have 9, so only indices 0 to 8 are reachable: a larger index makes alertLocation throw
   * ArrayIndexOutOfBoundsException first.
   */
  public int alertStates[] = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

  /**
   * Only host is set here; every other field keeps its default. diff relies on this when it
   * substitutes a fresh snapshot for a null argument.
   */
  public PrinterSnapshot(String h) {
    host = h;
  }

  // Parses a MAC address given as 12 hex digits or as six separated hex groups
  public static byte[] parseMac(String mac) {
    // Returns six bytes on success. A separated form that does not split into exactly six groups
    // returns a zero-length array instead. A null argument throws NullPointerException at the
    // length check.
    byte[] data = new byte[6];
    int i = 0;
    // Any 12-character input takes this branch, even one that contains separators. For example,
    // "0:1:2:3:4:55" is read as the pairs "0:", "1:", "2:", "3:", "4:" and "55"; the first five
    // fail to parse and become 0, and only the last gives 0x55. Plain input such as "001A2B3C4D5E"
    // yields 0x00, 0x1A, 0x2B, 0x3C, 0x4D and 0x5E.
    if (mac.length() == 12) {
      for (i = 0; i < 12; i += 2) {
        String sub = new String(mac.substring(i, i + 2));
        data[i / 2] = parseHexByte(sub);
      }
    } else {
      // Colon, dot, comma and hyphen all split groups, and a run of them counts as one separator,
      // so "00::1A-2B.3C,4D:5E" still yields six tokens. Groups need not be two digits: "a" gives
      // 0x0A, and "1ff" gives 0xFF because parseHexByte keeps only the low byte.
      StringTokenizer toks = new StringTokenizer(mac, ":.,-");
      // The count is checked before any parsing. A five-group string therefore returns the empty
      // array instead of leaving a byte unset, and a seven-group string returns it instead of
      // writing past the end of data.
      if (toks.countTokens() != 6) {
        return new byte[0];
      }
      while (toks.hasMoreTokens() == true) {
        String mu = new String(toks.nextToken());
        data[i] = parseHexByte(mu);
        i++;
      }
      if (i != 6) {
        return new byte[0];
      }
    }
    return data;
  }

  /**
   * Parses the text as a signed base-16 int and narrows it to a byte, keeping the low eight bits.
   * For example, "ff" gives 255, which is stored as -1, and "-1" also gives -1. Text that
   * Integer.parseInt rejects, such as "0x1A" or "1ffffffff", which is too large for an int, yields
   * 0, so a bad group cannot be told apart from a real 00.
   */
  public static byte parseHexByte(String data) {
    // Assume failure zero
    int zero = 0;
    try {
      zero = Integer.parseInt(data, 16);
    } catch (NumberFormatException ex) {
    }
    return (byte) zero;
  }

  /**
   * Puts this snapshot's value second and other's value third in each triple, the positions
   * addChange names old and cur. Entries appear in the order of the calls below, and an empty
   * Vector means no compared field differs. Fields not listed here, such as model, firmware,
   * ipAddress or pageCount, never appear.
   */
  public Vector diff(PrinterSnapshot other) {
    Vector changes = new Vector();
    // A null other is replaced by a fresh snapshot for the same host. Every compared field of this
    // snapshot that is non-empty then shows up as a change against "". For example, a sysName of
    // "lab-1" yields {"sysName", "lab-1", ""}.
    if (other == null) {
      other = new PrinterSnapshot(this.host);
    }

    addChange(changes, "error", this.error, other.error);
    addChange(changes, "sysDescr", this.sysDescr, other.sysDescr);
    addChange(changes, "sysName", this.sysName, other.sysName);
    addChange(changes, "hrDeviceStatus", this.hrDeviceStatus, other.hrDeviceStatus);
    addChange(changes, "nic", this.nic, other.nic);
    addChange(changes, "hrPrinterStatus", this.hrPrinterStatus, other.hrPrinterStatus);

    // The reported names are fixed strings that can differ from the field names. For example,
    // consoleText1 is reported as prtConsoleDisplayBufferText1 and serialNumber as
    // prtSerialNumber, so anything that consumes the Vector must key on these strings.
    addChange(changes, "prtConsoleDisplayBufferText1", this.consoleText1, other.consoleText1);
    addChange(changes, "prtConsoleDisplayBufferText2", this.consoleText2, other.consoleText2);
    addChange(changes, "prtConsoleDisplayBufferText3", this.consoleText3, other.consoleText3);
    addChange(changes, "prtConsoleDisplayBufferText4", this.consoleText4, other.consoleText4);
    addChange(changes, "prtConsoleDisplayBufferText5", this.consoleText5, other.consoleText5);
    addChange(changes, "prtConsoleDisplayBufferText6", this.consoleText6, other.consoleText6);
    addChange(changes, "prtConsoleDisplayBufferText7", this.consoleText7, other.consoleText7);
    addChange(changes, "prtConsoleDisplayBufferText8", this.consoleText8, other.consoleText8);
    addChange(changes, "prtMarkerSuppliesType", this.suppliesType, other.suppliesType);
    addChange(changes, "prtMarkerSuppliesSupplyUnit", this.suppliesSupplyUnit, other.suppliesSupplyUnit);
    addChange(changes, "prtMarkerSuppliesMaxCapacity", this.suppliesMaxCapacity, other.suppliesMaxCapacity);

    addChange(changes, "prtMarkerSuppliesLevel", this.suppliesLevel, other.suppliesLevel);
    addChange(changes, "prtLocation", this.prtLocation, other.prtLocation);
    addChange(changes, "prtSerialNumber", this.serialNumber, other.serialNumber);

    // The condition reads only this snapshot's connection. The CDP fields are therefore compared
    // whenever this side is "transport", whatever the other side holds.
    if (this.connection.equals("transport") == true) {
      addChange(changes, "prtCDPSuppliesType", this.cdpSuppliesType, other.cdpSuppliesType);
      addChange(changes, "prtCDPSuppliesSupplyUnit", this.cdpSuppliesSupplyUnit, other.cdpSuppliesSupplyUnit);
      addChange(changes, "prtCDPSuppliesMaxCapacity", this.cdpSuppliesMaxCapacity, other.cdpSuppliesMaxCapacity);
      addChange(changes, "prtCDPSuppliesLevel", this.cdpSuppliesLevel, other.cdpSuppliesLevel);
    }

    // compare the alert table entries
    for (int i = 1; i < 9; i++) {
      // Slots 1 to 8 are compared; slot 0 of each alert array is not. Each name gets the slot
      // number appended, so slot 3 gives prtAlertCode3. Both snapshots' arrays need at least nine
      // entries, or indexing throws ArrayIndexOutOfBoundsException.
      addChange(changes, "prtAlertIndex" + String.valueOf(i), this.alertIndex[i], other.alertIndex[i]);
      addChange(changes, "prtAlertSeverityLevel" + String.valueOf(i), this.alertSeverity[i], other.alertSeverity[i]);
      addChange(changes, "prtAlertTrainingLevel" + String.valueOf(i), this.alertTraining[i], other.alertTraining[i]);
      addChange(changes, "prtAlertGroup" + String.valueOf(i), this.alertGroup[i], other.alertGroup[i]);
      addChange(changes, "prtAlertLocation" + String.valueOf(i), this.alertLocation[i], other.alertLocation[i]);
      addChange(changes, "prtAlertCode" + String.valueOf(i), this.alertCode[i], other.alertCode[i]);
    }

    // These vendor-specific values are compared unconditionally. A pair of snapshots that never
    // set them holds "" on both sides and adds no entry.
    addChange(changes, "HpEntMibPanelText", this.hpPanelText, other.hpPanelText);
    addChange(changes, "HpEntMibState", this.hpState, other.hpState);

    addChange(changes, "ZebraModel", this.zebraModel, other.zebraModel);
    addChange(changes, "ZebraText", this.zebraText, other.zebraText);
    addChange(changes, "ZebraState", this.zebraState, other.zebraState);

    return changes;
  }

  /**
   * Appends {name, old, cur} unless the two values are equal, and two nulls count as equal. A null
   * on just one side always produces an entry that keeps the null, so code that reads positions 1
   * and 2 of a triple must allow for null.
   */
  void addChange(Vector changes, String name, String old, String cur) {
    if (old == null && cur == null) {
      return;
    }
    // equals is called only when both values are non-null. A mix of null and non-null falls
    // through to the append below.
    if (old != null && cur != null) {
      if (old.equals(cur) == true) {
        return;
      }
    }
    String[] cvals = new String[3];
    cvals[0] = name;
    cvals[1] = old;
    cvals[2] = cur;
    changes.addElement(cvals);
  }

  /**
   * Sets alertStates[index] from the kind registered for the numeric code in alertLocation[index].
   * For example, "2406" gives KIND_RANGE (7), while an empty slot or a code missing from codeTypes
   * gives KIND_NONE. index must be between 0 and 8, and the slot must not be null.
   */
  void mapAlertType(int index) {
    if (this.alertLocation[index].length() != 0) {
      // new Integer(String) parses decimal text and throws NumberFormatException for text such as
      // "24a" or " 2406". The exception propagates to the caller and leaves alertStates[index]
      // unchanged. The parsed Integer matches the table's Integer keys by value.
      Integer num = new Integer(this.alertLocation[index]);
      Integer type = (Integer) codeTypes.get(num);
      if (type != null) {
        this.alertStates[index] = type.intValue();
      } else {
        this.alertStates[index] = KIND_NONE;
      }
    } else {
      this.alertStates[index] = KIND_NONE;
    }
  }

  /**
   * Blanks all six alert fields in every slot whose location text equals the trap's location
   * written in decimal. Every slot with a matching location is cleared, and if none match the
   * arrays stay as they were. alertStates is not touched here; a later mapAlertType call on a
   * cleared slot sets it to KIND_NONE. The alert argument must not be null.
   */
  void clearAlert(PpmTrap alert) {
    for (int i = 0; i < this.alertLocation.length; i++) {
      // Null and empty slots are passed over before the comparison, so unlike mapAlertType this
      // loop tolerates null entries.
      if (this.alertLocation[i] != null) {
        if (this.alertLocation[i].length() > 0) {
          // The comparison is textual. A stored location of "02406" does not match a trap location
          // of 2406, because Integer.toString produces "2406".
          if (this.alertLocation[i].equals(Integer.toString(alert.getLocation())) == true) {
            this.alertIndex[i] = "";
            this.alertSeverity[i] = "";
            this.alertTraining[i] = "";
            this.alertGroup[i] = "";
            this.alertLocation[i] = "";
            this.alertCode[i] = "";
          }
        }
      }
    }
  }
}

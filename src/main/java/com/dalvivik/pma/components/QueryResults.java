package com.dalvivik.pma.components;

/**
 * The status of one printer as PrinterSnmpProbe reads it: SNMP and telnet values, kept as
 * the text the printer gave.
 */
public class QueryResults {

  public String host = "";
  public String community = "public";

  /** 1 online, 2 busy, 3 offline (mapStatusCode) */
  public int status = 0;
  public long fetchTime = 0L;
  public boolean hasError = false;
  public String errorMessage = "";

  public String mibType = "";
  public String sysDescr = "";
  public String sysName = "";
  public String printerStatus = "";
  public String deviceStatus = "";
  public String vendorStatus = "";
  public int[] firmwareVersion = new int[0];
  public int[] trainingVersion = new int[0];

  public String macAddress = "";
  public String gateway = "";
  public String gatewayMask = "";
  public String otherIpAddress = "";
  public String hasSecondEthernet = "false";
  public String onFirstInterface = "false";
  public String onSecondInterface = "false";

  public String consoleLine1 = "";
  public String consoleLine2 = "";

  /** Printer-MIB alert table rows (1.3.6.1.2.1.43.18.1.1.x), by row number */
  public boolean hasConsole = false;
  public String[] consoleIndex = {"", "", "", "", "", "", "", "", ""};
  public String[] consoleText = {"", "", "", "", "", "", "", "", ""};
  public String[] consoleColumn = {"", "", "", "", "", "", "", "", ""};
  public String[] consoleStatus = {"", "", "", "", "", "", "", "", ""};
  public String[] consoleUnit = {"", "", "", "", "", "", "", "", ""};
  public String[] consoleLevel = {"", "", "", "", "", "", "", "", ""};
  /** Alert type of each row, from its location (consoleUnit) */
  public int[] consoleType = new int[9];

  public String ribbonDescription = "";
  public String ribbonMaxCapacity = "";
  public String ribbonLevel = "";
  public String ribbonStatus = "";

  public String hasTransport = "false";
  public String transportUnit = "";
  public String transportDescription = "";
  public String transportMaxCapacity = "";
  public String transportLevel = "";
  public String transportStatus = "";

  public String upsPresent = "false";
  public String upsAgentVersion = "";
  public String upsName = "";
  public String upsSoftwareVersion = "";
  public String upsModel = "";

  public String jetDirectName = "";
  public String jetDirectVersion = "";
  public String zebraModel = "";
  public String zebraFirmware = "";
  public String zebraSerial = "";

  /**
   * Sets the alert type of row i from its location code, through the alert table of
   * SnmpPollResults; an empty or unknown location is no alert.
   */
  public void updateConsoleLine(int i) {
    Integer type = null;
    if (consoleUnit[i].length() != 0) {
      type = (Integer) SnmpPollResults.AlertTable.get(new Integer(consoleUnit[i]));
    }
    consoleType[i] = (type != null) ? type.intValue() : SnmpPollResults.NO_ALERT;
  }
}

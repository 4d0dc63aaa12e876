/*
 * Polls network printers over SNMP and fills an SnmpPollResults with what they report. Each single
 * get goes through the six-argument read, which paces requests through a shared static timestamp
 * and opens a new connection per call. It returns one string per requested OID on success and a
 * one-element array starting with "Error:" on each caught failure, so callers check that shape
 * before indexing. walk and readifAddrTable instead step with get-next over one connection, and
 * walk reports each value to Observers through addValue. readStatus is the entry point: it reads
 * sysDescr, hands recognised foreign devices to their own readers, then checks the device against
 * the known description lists or the OEM OIDs. After that it reads printer MIB entries,
 * interfaces, gateway, alerts, state and version in that order, falling back to a telnet "list
 * prn" session through ListPrn when the printer MIB reads fail.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.NameValuePair;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Observable;
import java.util.StringTokenizer;
import java.util.Vector;

import mellator.asn1.Asn1Value;
import mellator.asn1.OID;
import mellator.snmp.io.SnmpConnection;
import mellator.snmp.io.SnmpException;
import mellator.snmp.io.SnmpPeer;
import mellator.snmp.io.Varbind;

/**
 * The SNMP query.
 *
 */
public class SnmpQuery extends Observable
{
  /**
   * MIB object identifiers used as request strings; entries ending in .0 name scalar instances,
   * while others are table columns or cells that callers extend with an index.
   */
  public static final String sysDescr = "1.3.6.1.2.1.1.1.0";

  public static final String sysName = "1.3.6.1.2.1.1.5.0";

  public static final String prtLocation = "1.3.6.1.2.1.1.6.0";

  /**
   * Column prefix only; updateInterfaceProperties appends "." and an interface index, so index 1
   * or 2 produces exactly ifPhysAddressWired or ifPhysAddressWireless.
   */
  public static final String ifPhysAddressStart = "1.3.6.1.2.1.2.2.1.6";

  /**
   * read and walk compare reply names against this and ifPhysAddressWireless by exact string
   * equality to decide that the value is raw MAC bytes to format with macStr instead of asnString.
   */
  public static final String ifPhysAddressWired = "1.3.6.1.2.1.2.2.1.6.1";

  public static final String ifPhysAddressWireless = "1.3.6.1.2.1.2.2.1.6.2";

  /**
   * Read by getInterfaceCount; its value sizes the address-table walk in
   * updateInterfaceProperties.
   */
  public static final String ifNumber = "1.3.6.1.2.1.2.1.0";

  /**
   * isInterfacePresent appends "." plus the interface number, e.g. interface 2 gives
   * 1.3.6.1.2.1.2.2.1.3.2.
   */
  public static final String ifType = "1.3.6.1.2.1.2.2.1.3";

  /**
   * isInterfacePresent counts an interface as present only when its ifType reply parses to exactly
   * this number.
   */
  public static final int ifType_ethernet = 6;

  /**
   * readifAddrTable starts get-next from this table root itself, so its first step lands on the
   * first cell of the table.
   */
  public static final String ifAddrTable = "1.3.6.1.2.1.4.20";

  public static final String ieee802dot11 = "1.2.840.10036.1.1.1.1.2";

  /**
   * Chosen by getWirelessSignalStrength when the embedded flag is false; hrEmbeddedSignalStrength
   * is used when it is true.
   */
  public static final String hrSignalStrength = "1.3.6.1.4.1.649.2.3.1.1.1.2";

  public static final String hrEmbeddedSignalStrength = "1.3.6.1.4.1.10504.2.3.1.1.1.2";

  public static final String ipRouteNextHop = "1.3.6.1.2.1.4.21.1.7.0.0.0.0";

  /**
   * Read only by handleOlderPrintNet, which stores "No Subnet Mask" when this read fails.
   */
  public static final String ipRouteMask = "1.3.6.1.2.1.4.21.1.11.0.0.0.0";

  public static final String prtModelName = "1.3.6.1.2.1.25.3.2.1.3.1";

  // UPS Battery info
  public static final String upsBatteryStatus				= "1.3.6.1.2.1.33.1.2.1.0";
  /**
   * These battery OIDs are requested together by updatePowerCartStatus, which maps reply positions
   * to fields, so their order in that request matters.
   */
  public static final String upsEstimatedMinutesRemaining	= "1.3.6.1.2.1.33.1.2.3.0";
  public static final String upsEstimatedChargeRemaining	= "1.3.6.1.2.1.33.1.2.4.0";
  public static final String upsBatteryVoltage				= "1.3.6.1.2.1.33.1.2.5.0";
  public static final String upsBatteryCurrent				= "1.3.6.1.2.1.33.1.2.6.0";

  // hrDeviceStatus, enum values
  public static final String hrDeviceStatus = "1.3.6.1.2.1.25.3.2.1.5.1";

  /**
   * Enumeration values of hrDeviceStatus; updateState and readT2NStatus compare the reply text
   * with the literals "2", "3" and "5" rather than with these constants.
   */
  public static final int hrDeviceStatus_unknown = 1;

  public static final int hrDeviceStatus_running = 2;

  public static final int hrDeviceStatus_warning = 3;

  public static final int hrDeviceStatus_testing = 4;

  public static final int hrDeviceStatus_down = 5;

  public static final String hrPrinterStatus = "1.3.6.1.2.1.25.3.5.1.1.1";

  /**
   * Enumeration values of hrPrinterStatus; readT2NStatus compares the reply with the literals "3",
   * "4" and "5".
   */
  public static final int hrPrinterStatus_other = 1;

  public static final int hrPrinterStatus_unknown = 2;

  public static final int hrPrinterStatus_idle = 3;

  public static final int hrPrinterStatus_printing = 4;

  public static final int hrPrinterStatus_warmup = 5;

  /**
   * Storage table columns; callers append a row suffix such as hrStorage_EFC, e.g. hrStorage_size
   * + hrStorage_EFC gives 1.3.6.1.2.1.25.2.3.1.5.3.
   */
  public static final String hrStorageIndex = "1.3.6.1.2.1.25.2.3.1.1";

  public static final String hrStorage_type = "1.3.6.1.2.1.25.2.3.1.2";

  public static final String hrStorage_descr = "1.3.6.1.2.1.25.2.3.1.3";

  public static final String hrStorage_allocationUnits = "1.3.6.1.2.1.25.2.3.1.4";

  public static final String hrStorage_size = "1.3.6.1.2.1.25.2.3.1.5";

  public static final String hrStorage_used = "1.3.6.1.2.1.25.2.3.1.6";

  public static final String hrStorage_allocationFailures = "1.3.6.1.2.1.25.2.3.1.7";

  /**
   * Row suffixes keep their leading dot so they can be concatenated straight onto an hrStorage
   * column string.
   */
  public static final String hrStorage_PtrDRAM = ".1";

  public static final String hrStorage_PrtFlash = ".2";

  public static final String hrStorage_EFC = ".3";

  public static final String hrStorage_NicDRAM = ".4";

  public static final String hrStorage_NicFlash = ".5";

  /**
   * isUTF8Encoded reads this and compares the parsed number with UTF8_ENCODED to choose the
   * decoding for all later reads of a poll.
   */
  public static final String prtDataEncoding = "1.3.6.1.2.1.43.7.1.1.4.1.1";

  public static final String prtSerialNumber = "1.3.6.1.2.1.43.5.1.1.17.1";

  /**
   * Marker supplies cells for row 1.1; updatePrinterMibEntries always requests these and stores
   * them by reply position.
   */
  public static final String prtMarkerSuppliesType = "1.3.6.1.2.1.43.11.1.1.5.1.1";

  public static final String prtMarkerSuppliesDescription = "1.3.6.1.2.1.43.11.1.1.6.1.1";

  public static final String prtMarkerSuppliesSupplyUnit = "1.3.6.1.2.1.43.11.1.1.7.1.1";

  public static final String prtMarkerSuppliesMaxCapacity = "1.3.6.1.2.1.43.11.1.1.8.1.1";

  public static final String prtMarkerSuppliesLevel = "1.3.6.1.2.1.43.11.1.1.9.1.1";

  /**
   * Same columns as the prtMarkerSupplies cells but for row 1.2; updatePrinterMibEntries requests
   * them only when the supplies description read returned exactly "transport".
   */
  public static final String prtCDPSuppliesType = "1.3.6.1.2.1.43.11.1.1.5.1.2";

  public static final String prtCDPSuppliesDescription = "1.3.6.1.2.1.43.11.1.1.6.1.2";

  public static final String prtCDPSuppliesSupplyUnit = "1.3.6.1.2.1.43.11.1.1.7.1.2";

  public static final String prtCDPSuppliesMaxCapacity = "1.3.6.1.2.1.43.11.1.1.8.1.2";

  public static final String prtCDPSuppliesLevel = "1.3.6.1.2.1.43.11.1.1.9.1.2";

  /**
   * Its reply becomes the line count passed to readDisplayLines, so it must be a decimal number.
   */
  public static final String prtConsoleDisplaySize = "1.3.6.1.2.1.43.5.1.1.11.1";

  public static final String prtConsoleDisplayBufferText = "1.3.6.1.2.1.43.16.5.1.2.1.";

  /**
   * Fixed line-1 cell, requested directly by readT2NStatus.
   */
  public static final String prtConsoleDisplayBufferText1 = "1.3.6.1.2.1.43.16.5.1.2.1.1";

  public static final String prtConsoleDisplayBufferText2 = "1.3.6.1.2.1.43.16.5.1.2.1.2";

  public static final String prtConsoleDisplayBufferText3 = "1.3.6.1.2.1.43.16.5.1.2.1.3";

  public static final String prtConsoleDisplayBufferText4 = "1.3.6.1.2.1.43.16.5.1.2.1.4";

  public static final String prtConsoleDisplayBufferText5 = "1.3.6.1.2.1.43.16.5.1.2.1.5";

  public static final String prtConsoleDisplayBufferText6 = "1.3.6.1.2.1.43.16.5.1.2.1.6";

  public static final String prtConsoleDisplayBufferText7 = "1.3.6.1.2.1.43.16.5.1.2.1.7";

  public static final String prtConsoleDisplayBufferText8 = "1.3.6.1.2.1.43.16.5.1.2.1.8";

  /**
   * checkAlerts sends a get-next from this cell to test whether alert rows exist, and appends "."
   * plus an index to probe one row.
   */
  public static final String prtAlertIndex = "1.3.6.1.2.1.43.18.1.1.1.1";

  /**
   * Column boundary for compareOids: a get-next reply from prtAlertIndex that sorts below this OID
   * is still inside the alert index column.
   */
  public static final String prtAlertMax = "1.3.6.1.2.1.43.18.1.1.9";

  public static final String prtAlertSeverityLevel = "1.3.6.1.2.1.43.18.1.1.2.1.1";

  public static final String prtAlertTrainingLevel = "1.3.6.1.2.1.43.18.1.1.3.1.1";

  public static final String prtAlertGroup = "1.3.6.1.2.1.43.18.1.1.4.1.1";

  public static final String prtAlertLocation = "1.3.6.1.2.1.43.18.1.1.6.1.1";

  public static final String prtAlertCode = "1.3.6.1.2.1.43.18.1.1.7.1.1";

  /**
   * Prefixes ending in the row separator; checkAlerts appends the alert index, e.g. index 4 gives
   * 1.3.6.1.2.1.43.18.1.1.2.1.4.
   */
  public static final String prtAlertSeverityLevelNoIndex = "1.3.6.1.2.1.43.18.1.1.2.1.";

  public static final String prtAlertTrainingLevelNoIndex = "1.3.6.1.2.1.43.18.1.1.3.1.";

  public static final String prtAlertGroupNoIndex = "1.3.6.1.2.1.43.18.1.1.4.1.";

  public static final String prtAlertLocationNoIndex = "1.3.6.1.2.1.43.18.1.1.6.1.";

  public static final String prtAlertCodeNoIndex = "1.3.6.1.2.1.43.18.1.1.7.1.";

  /**
   * Also a prefix with a trailing dot despite its name; checkAlerts appends the alert index to
   * reach the message cell.
   */
  public static final String prtAlertMsgIndex = "1.3.6.1.2.1.43.18.1.1.8.1.";

  /**
   * Enterprise OIDs read only by readJetDirectStatus, whose reply positions 3 and 4 receive them.
   */
  public static final String HpEntMibPanelText = "1.3.6.1.4.1.11.2.3.9.1.1.3.0";

  public static final String HpEntMibState = "1.3.6.1.4.1.11.2.4.3.1.2.0";

  /**
   * Enterprise OIDs read only by readZebraNetStatus, in the order model, text, state.
   */
  public static final String ZebraModel = "1.3.6.1.4.1.683.6.2.3.2.1.15.1";

  public static final String ZebraText = "1.3.6.1.4.1.683.6.2.3.2.1.3.1";

  public static final String ZebraState = "1.3.6.1.4.1.683.6.2.3.2.1.5.1";

  /**
   * T2NText equals prtConsoleDisplayBufferText1 and T2NModel equals sysName as strings;
   * readT2NStatus requests T2NModel and prtConsoleDisplayBufferText1.
   */
  public static final String T2NText = "1.3.6.1.2.1.43.16.5.1.2.1.1";

  public static final String T2NState = "1.3.6.1.2.1.43.17.6.1.5.1.1";

  public static final String T2NModel = "1.3.6.1.2.1.1.5.0";

  /**
   * isDalvivikOEM reads this first and tries ptnxOEMIdentifier2 only when this one fails; a reply
   * without the "Error:" prefix from either one marks the device as OEM.
   */
  public static final String ptnxOEMIdentifier = "1.3.6.1.4.1.649.2.1.2.1.1.2.2";

  public static final String ptnxOEMIdentifier2 = "1.3.6.1.4.1.10504.1";
  
  /**
   * Read at the end of updatePrinterMibEntries; partNumberAndVersion is set only when the reply is
   * not an error.
   */
  public static final String ptnxPartnumberAndVersion = "1.3.6.1.4.1.11.2.3.9.4.2.1.1.3.6.0";

  /**
   * isPrintNet matches these anywhere in sysDescr, while parseVersion takes the first entry that
   * sysDescr starts with, so a longer name must stay before a shorter name it begins with, as
   * "PrintNet Enterprise" stays before "PrintNet".
   */
  private String[] PTNXPrinters =
  {
      "GENICOM Thermal Ptr",
      "HEWLETT-PACKARD",
      "S24 Print Server",
      // IPDS nics
      "IBM 6500",
      "IBM 6400",
      "IBM 4400",
      "IBM Infoprint",
      "InfoPrint 6400",
      "InfoPrint 6500",
      "InfoPrint 6700",

      // Unisys nic
      "UMS LineMatrixSeries",

      // PTNX nics
      "Integrated PrintNet Enterprise",
      "WLAN PrintNet Enterprise",
      "PrintNet Enterprise",
      "PrintNet",
      "NetPrint",
      // CompuPrint S809 nic
      "Dalvivik S809"
      };

  /**
   * Matched anywhere in sysDescr by isSATONet; a match also makes isDalvivikOEM return false
   * without any SNMP read.
   */
  private String SATOPrinters[] =
  {
    "SATO Network Printing"
  };

  /**
   * readStatus writes this into results.sysDescr after a device passes only the OEM OID check, so
   * parseVersion finds no name prefix there and updateVersionInfo stores empty version arrays.
   */
  static final String ADDITIONAL_OEM_PTRS = "AdditionalOEMs";

  /**
   * Filled by addValue during walk and cleared at the start of each walk, so it holds only the
   * latest walk's entries and error texts.
   */
  public Vector walkValues = new Vector();

  /**
   * Earliest time in milliseconds at which read may send its next request; static, so pacing spans
   * all instances, and it is changed only inside the block synchronized on
   * StatMonProps.snmpPacingMsec.
   */
  private static long nextRequest = 0;

  /**
   * An empty array leaves the peer's own timeout in place; a non-empty array from the second
   * constructor replaces SnmpPeer.timeout in read, while walk and readifAddrTable don't set it.
   */
  private int[] timeout = new int[0];

  /**
   * 106 = UTF-8
   */
  private static final int UTF8_ENCODED = 106;

  private static final int DALVIVIK_OEM = 1;

  public static final int NUM_OF_TOKENS = 4;

  byte englishText[] =
  { 0x4f, 0x4e, 0x4c, 0x49, 0x4E, 0x45, 0x20 };

  byte japaneseText[] =
  { (byte) 0xe8, (byte) 0x82, (byte) 0xb0, (byte) 0xe3, (byte) 0x83, (byte) 0x81, (byte) 0xe3,
      (byte) 0x83, (byte) 0x94, (byte) 0xe3, (byte) 0x83, (byte) 0xa8, (byte) 0xe3, (byte) 0x83,
      (byte) 0xb8 };

  byte koreanText[] =
  { (byte) 0xea, (byte) 0xb0, (byte) 0x94, (byte) 0xea, (byte) 0xb1, (byte) 0x82, (byte) 0xea,
      (byte) 0xb2, (byte) 0x85, (byte) 0xea, (byte) 0xb2, (byte) 0xb5, (byte) 0xea, (byte) 0xb3,
      (byte) 0x86 };

  byte simplifiedChineseText[] =
  { (byte) 0xe4, (byte) 0xba, (byte) 0x80, (byte) 0xe4, (byte) 0xba, (byte) 0xb5, (byte) 0xe4,
      (byte) 0xb9, (byte) 0xb6, (byte) 0xe4, (byte) 0xb9, (byte) 0xa8, (byte) 0xe4, (byte) 0xbb,
      (byte) 0x8b };

  int alternateText = 0;

  /**
   * Constructor.
   */
  public SnmpQuery()
  {
  }

  /**
   * Constructor.
   * 
   * @param timeout
   */
  public SnmpQuery(int[] timeout)
  {
    // The caller's array is stored by reference, so changes the caller makes to it later show up
    // in subsequent reads.
    this.timeout = timeout;
  }

  /**
   * Read value from SNMP for OID.
   * 
   * @param name
   * @param ipAddress
   * @param community
   * @param oid
   * @param isUTF8Encoded
   * @return the value or error text.
   */
  public String read(String name, String ipAddress, String community, String oid,
      boolean isUTF8Encoded)
  {
    // Wraps the single OID in a list and returns element 0, which holds either the value or the
    // error text, because each caught failure returns a one-element array.
    Vector oids = new Vector();
    oids.addElement(oid);

    String retstr[] = read(name, ipAddress, community, oids, isUTF8Encoded);

    return retstr[0];
  }

  /**
   * Read values from SNMP for OIDs.
   * 
   * @param name
   * @param ipAddress
   * @param community
   * @param oids
   * @param isUTF8Encoded
   * @return the values or error text.
   */
  public String[] read(String name, String ipAddress, String community, Vector oids,
      boolean isUTF8Encoded)
  {
    // Delegates with next set to false, so this is a plain get whose reply order callers use to
    // map values to fields.
    return read(name, ipAddress, community, oids, isUTF8Encoded, false);
  }

  /**
   * Read values from SNMP for OIDs.
   * 
   * @param name
   * @param ipAddress
   * @param community
   * @param oids
   * @param isUTF8Encoded
   * @param next
   * @return state value or error text.
   */
  public String[] read(String name, String ipAddress, String community, Vector oids,
      boolean isUTF8Encoded, boolean next)
  {
    // Both start as null; the connection is created only after pacing and name lookup succeed.
    SnmpPeer peer = null;
    SnmpConnection connection = null;

    // trottle snmp requests
    synchronized (StatMonProps.snmpPacingMsec)
    {
      // Waits until nextRequest, then sets it to now plus the pacing interval; e.g. with 200 ms
      // pacing and the last request sent at t=1000, a call at t=1050 sleeps 150 ms and sets
      // nextRequest to about 1400. Sleeping while holding the lock makes concurrent reads queue
      // behind each other.
      long delay = nextRequest - (new Date()).getTime();
      if (delay > 0)
      {
        try
        {
          // An interrupt ends the wait early and the request still goes out.
          Thread.sleep(delay);
        }
        catch (InterruptedException e)
        {
        }
      }
      // Uses the time after the sleep, so the gap is measured from when this request actually
      // starts.
      nextRequest = (new Date()).getTime() + StatMonProps.snmpPacingMsec.intValue();
    }

    // create SNMP peer
    try
    {
      // Name resolution may block on DNS; an unresolvable host returns the one-element "Error:
      // Unknown device" array without opening a socket.
      peer = new SnmpPeer(name, InetAddress.getByName(ipAddress), community);
    }
    catch (UnknownHostException uhe)
    {
      return new String[]
      {
        "Error: Unknown device"
      };
    }

    // set user timeout
    if (timeout.length > 0)
    {
      // Applied only for a non-empty array, so the default constructor keeps the library's
      // timeout.
      peer.timeout = timeout;
    }

    // create SNMP connection
    try
    {
      // Each call opens its own connection; it is closed on each return path after a request is
      // sent.
      connection = new SnmpConnection(peer);
    }
    catch (SocketException uhe)
    {
      return new String[]
      {
        "Error: Cannot connect to device"
      };
    }

    // convert OIDs to Varbinds
    Vector varbinds = new Vector();
    Enumeration enumList = oids.elements();
    while (enumList.hasMoreElements())
    {
      // Each list element is cast to String and parsed into an OID; an element of another type
      // throws ClassCastException, which this method doesn't catch.
      String oidstr = (String) enumList.nextElement();
      OID oid = new OID(oidstr);
      varbinds.addElement(oid);
    }

    // get SNMP response
    try
    {
      // next selects get-next, where the reply names the object actually reached; otherwise a
      // plain get of every listed OID in one request.
      Varbind result[] = next ? connection.getNextRequest(varbinds) : connection
          .getRequest(varbinds);

      // Closed before the reply is converted, so formatting the values can't keep the socket open.
      connection.close();
      connection = null;

      // A null result is reported as "Error: No response" with the same one-element shape as the
      // other failures.
      if (result == null)
      {
        return new String[]
        {
          "Error: No response"
        };
      }
      
      // Marks the address as a known printer as soon as any reply arrives, before values are
      // checked; skipped when no properties object exists.
      if (ProductFrame.getStatMonProps() != null)
      	ProductFrame.getStatMonProps().addKnownPrinter(ipAddress);

      String outstrs[] = new String[result.length];

      // Get-next output has two strings, [0] the name of the object reached and [1] its value;
      // only result[0] is used even when several OIDs were requested.
      if (next)
      {
        outstrs = new String[2];

        outstrs[0] = asnString(result[0].name, isUTF8Encoded);
        outstrs[1] = asnString(result[0].value, isUTF8Encoded);
      }
      else
      {
        for (int i = 0; i < result.length; i++)
        {
          String asnstr;

          // Reply names are compared with the two MAC OIDs so that raw address bytes become
          // colon-separated hex instead of decoded text.
          if (asnString(result[i].name, isUTF8Encoded).equals(SnmpQuery.ifPhysAddressWired)
              | asnString(result[i].name, isUTF8Encoded).equals(SnmpQuery.ifPhysAddressWireless))
          {
            asnstr = macStr((byte[]) result[i].value.content);
          }
          else
          {
            asnstr = asnString(result[i].value, isUTF8Encoded);
          }

          // When the text starts with a quote, the first and last characters are removed, e.g.
          // "\"abc\"" becomes abc.
          if (asnstr.indexOf('\"') == 0)
          {
            asnstr = asnstr.substring(1, asnstr.length() - 1);
          }
          outstrs[i] = asnstr;
        }
      }

      return outstrs;
    }
    catch (SnmpException e)
    {
      // SNMP and I/O failures both close the connection and return a one-element error array, the
      // shape that callers test with length == 1 or the "Error:" prefix.
      connection.close();
      return new String[]
      {
        "Error: SNMP error"
      };
    }
    catch (IOException ioe)
    {
      connection.close();
      return new String[]
      {
        "Error: Communication error"
      };
    }
  }

  /**
   * Add values and notify passed components.
   * 
   * @param string
   */
  public void addValue(String value)
  {
    // Keeps the value in walkValues for later reading of the whole list.
    walkValues.addElement(value);

    // setChanged must come first; without it Observable.notifyObservers doesn't call any observer.
    setChanged();

    // Observers receive only the newest value as the argument, not the accumulated list.
    notifyObservers(value);
  }

  /**
   * Walk OID tree.
   * 
   * @param name
   * @param ipAddress
   * @param community
   * @param oid
   * @param isUTF8Encoded
   */
  public void walk(String name, String ipAddress, String community, String oid,
      boolean isUTF8Encoded)
  {
    // Clearing first means observers and walkValues see only this walk's entries.
    walkValues.removeAllElements();

    SnmpPeer peer = null;
    SnmpConnection connection = null;

    // create SNMP peer
    try
    {
      peer = new SnmpPeer(name, InetAddress.getByName(ipAddress), community);
    }
    catch (UnknownHostException uhe)
    {
      addValue("Error: Unknown device");
      return;
    }

    // create SNMP connection
    try
    {
      connection = new SnmpConnection(peer);
    }
    catch (SocketException uhe)
    {
      addValue("Error: Cannot connect to device");
      return;
    }

    // get SNMP response
    Vector varbinds = new Vector();
    String lastOid = null;
    // The trailing dot limits the prefix test to descendants: walking 1.3.6.1.2.1.1 accepts
    // 1.3.6.1.2.1.1.5.0 but rejects 1.3.6.1.2.1.10.1, which shares the text but not the subtree.
    String subtree = new OID(oid).toString() + ".";
    while (true) // stops on error, on a repeated object or at the end of the subtree
    {
      varbinds.removeAllElements();
      // Each step asks for the object after oid, which is advanced to the last reply name, so the
      // walk moves forward one object per request.
      varbinds.addElement(new OID(oid));
      try
      {
        Varbind result[] = connection.getNextRequest(varbinds);

        if (result == null)
        {
          addValue("Error: No response");
          connection.close();
          return;
        }

        String outstr = asnString(result[0].name, isUTF8Encoded);

        // Leaving the subtree is the normal end of a walk, so no entry is added before the
        // connection closes.
        if (!outstr.startsWith(subtree))
        {
          connection.close();
          return;
        }

        // An agent that returns the same name again would make get-next loop forever, so a repeat
        // ends the walk with an error entry.
        if (lastOid == null || !lastOid.equals(outstr))
        {
          lastOid = outstr;

          // Entries take the form "oid=value"; MAC cells are formatted with macStr and everything
          // else with asnString.
          outstr += "=";

          outstr += asnString(result[0].name, isUTF8Encoded).equals(
              SnmpQuery.ifPhysAddressWired)
              | asnString(result[0].name, isUTF8Encoded).equals(
                  SnmpQuery.ifPhysAddressWireless) ? macStr((byte[]) result[0].value
              .content) : asnString(result[0].value, isUTF8Encoded);

          addValue(outstr);

          // The next request starts from the name just returned.
          oid = result[0].name.content.toString();
        }
        else
        {
          addValue("Error: Repeated object");
          connection.close();
          return;
        }
      }
      catch (SnmpException e)
      {
        // An SnmpException ends the walk quietly, without an error entry, unlike the I/O and
        // argument failures below.
        connection.close();
        return;
      }
      catch (IOException ioe)
      {
        addValue("Error: Communication error");
        connection.close();
        return;
      }
      catch (IllegalArgumentException iae)
      {
        // The exception's own text is appended so observers see why the walk stopped.
        addValue("Error: " + iae);
        connection.close();
        return;
      }
    }
  }

  /**
   * @param name
   * @param ipAddress
   * @param community
   * @param rows
   * @param isUTF8Encoded
   * @return address table
   */
  public String[] readifAddrTable(String name, String ipAddress, String community, int rows,
      boolean isUTF8Encoded)
  {
    // Holds rows*2 cells in get-next order, which runs down each table column before the next one;
    // with 2 addresses and rows=3 the six cells are two addresses, two interface indexes, then two
    // masks, the layout updateInterfaceProperties indexes into.
    String[] addrTableValues = new String[rows * 2];
    SnmpPeer peer = null;
    SnmpConnection connection = null;

    // create SNMP peer
    try
    {
      peer = new SnmpPeer(name, InetAddress.getByName(ipAddress), community);
    }
    catch (UnknownHostException uhe)
    {
      // Errors go into slot 0 and the remaining slots stay null, which callers must handle.
      addrTableValues[0] = "Error: Unknown device";
      return addrTableValues;
    }

    // create SNMP connection
    try
    {
      connection = new SnmpConnection(peer);
    }
    catch (SocketException uhe)
    {
      addrTableValues[0] = "Error: Cannot connect to device";
      return addrTableValues;
    }

    // walk (2 x rows) values of the address entries table
    Vector varbinds = new Vector();
    String oid = ifAddrTable;
    for (int i = 0; i < rows * 2; i++)
    {
      varbinds.removeAllElements();
      varbinds.addElement(new OID(oid));
      try
      {
        // One get-next per cell; the reply name becomes the starting point of the next step.
        Varbind result[] = connection.getNextRequest(varbinds);

        if (result == null)
        {
          addrTableValues[0] = "Error: No response";
          connection.close();
          return addrTableValues;
        }

        // Only the value is kept, so a cell's column is known only from its position in the array.
        addrTableValues[i] = asnString(result[0].value, isUTF8Encoded);

        // Continuing from the reply name lets the walk cross from one column into the next.
        oid = result[0].name.content.toString();

      }
      catch (SnmpException e)
      {
      }
      catch (IOException ioe)
      {
        // I/O and argument errors store their text in the current slot and stop the loop, leaving
        // later slots null.
        addrTableValues[i] = "Error: Communication error";
        break;
      }
      catch (IllegalArgumentException iae)
      {
        addrTableValues[i] = "Error: " + iae;
        break;
      }

    }
    // The shared connection is closed once, after the loop ends or breaks.
    connection.close();
    return addrTableValues;
  }

  /**
   * Value to string conversion.
   * 
   * @param val
   * @param isUTF8Encoded
   * @return ASN text
   */
  public synchronized String asnString(Asn1Value val, boolean isUTF8Encoded)
  {
    // Converts by the runtime type of the library's content object: numbers and OIDs through
    // toString, String unchanged, byte[] as OctetString text, null content as the text "NULL" and
    // any other type as "<UNKNOWN>".
    String convertedBytes;

    Object content = val.content;

    if (content == null)
    {
      return "NULL";
    }
    else if (content instanceof Integer)
    {
      return content.toString();
    }
    else if (content instanceof Long)
    {
      return content.toString();
    }
    else if (content instanceof String)
    {
      return (String) content;
    }
    else if (content instanceof byte[]) // OctetString
    {
      convertedBytes = "";
      try
      {
        if (isUTF8Encoded)
        {
          // UTF-8 is used when prtDataEncoding reported that encoding; isUTF8Encoded is called
          // with false itself since the encoding isn't known yet.
          convertedBytes = new String((byte[]) content, "UTF-8");
        }
        else
        {
          // ISO-8859-1 maps each byte to one character, so any byte sequence decodes without loss
          // of length.
          convertedBytes = new String((byte[]) content, "ISO-8859-1");
        }
      }
      catch (UnsupportedEncodingException e)
      {
        // Falls back to the platform default charset if the named charset isn't available.
        convertedBytes = new String((byte[]) content);
      }
      return convertedBytes;
    }
    else if (content instanceof OID)
    {
      return content.toString();
    }
    else
    {
      return "<UNKNOWN>";
    }
  }

  /**
   * Read status from SNMP anssign results.
   * 
   * @param results
   */
  public void readStatus(SnmpPollResults results)
  {
    // State 3 and a fresh timestamp are set first, so any early return below leaves the poll with
    // the same state updateState gives a failed poll.
    results.state = 3;
    results.timestamp = (new Date()).getTime();

    // read system description form MIB-II
    if (!updateSysDescr(results))
    {
      // The sysDescr failure text has already been stored in results.error.
      return;
    }

    // check for foreign printer devices
    if (handleForeignPrinters(results.sysDescr, results))
    {
      // True means a reader for that device type filled results, so the rest of the PrintNet flow
      // is skipped.
      return;
    }

    // The OemType system property selects the check; when it is unset the value is "standard".
    String oem = System.getProperty("OemType", "standard");

    // if legacy SATO OEM, return if printer is not SATO device.
    // Otherwise, check if printer is a PrintNet Device or Dalvivik OEM device.
    if (oem.equals("sato"))
    {
      // With the "sato" setting, devices that don't match SATOPrinters are rejected and nothing
      // else is read.
      if (!isSATONet(results.sysDescr))
      {
        results.error = "Error: Not a supported device";
        results.fail = true;
        return;
      }
    }
    else if (!isPrintNet(results.sysDescr))
    {
      // A device outside PTNXPrinters must answer one of the OEM identifier OIDs; otherwise the
      // failure text is replaced by "Error: Not a supported device".
      if (!isDalvivikOEM(results))
      {
        results.error = "Error: Not a supported device";
        results.fail = true;
        return;
      }

      results.sysDescr = ADDITIONAL_OEM_PTRS;
    }

    // The encoding is read once here and passed into every later read of this poll.
    results.isUTF8Encoded = isUTF8Encoded(results.ip, results.passwd);

    // Failure here means the printer MIB reads didn't succeed, so the telnet path fills state,
    // display lines, MAC, gateway and mask instead.
    if (!updatePrinterMibEntries(results))
    {
      // Could be an older version of PrintNet
      handleOlderPrintNet(results.sysDescr, results);
      return;
    }

    // PrintNet standard MIB supports printer MIB
    results.nic = "Printer MIB";

    // Interfaces are read before the gateway and alerts, and updateState runs after checkAlerts,
    // so the state reflects everything read so far.
    updateInterfaceProperties(results);

    results.ipRouteNextHop = getNextHop(results.ip, results.passwd, results.isUTF8Encoded);

    checkAlerts(results);
    updateState(results);

    // Version parsing works on results.sysDescr, which still holds the reply text unless the OEM
    // branch replaced it.
    updateVersionInfo(results);
  }

  /**
   * Determine if PrintNet is an older version.<br>
   * 
   * @param sysDescr
   * @return boolean
   */
  private boolean isOlderPrintNet(String sysDescr)
  {
    // Finds the token after "Version" and marks the device old when the first number is outside 1
    // to 8, or for 1.x when the second number is below 1 or the third below 4; e.g. 1.1.3 is old,
    // 1.1.4 is not, 0.9 is old and 2.0 is not.
    boolean oldVersion = false;

    StringTokenizer tk = new StringTokenizer(sysDescr);
    String[] strArray = new String[tk.countTokens()];
    int tkCnt = tk.countTokens();
    for (int i = 0; i < tkCnt; i++)
    {
      strArray[i] = tk.nextToken();
    }
    for (int i = 0; i < strArray.length; i++)
    {
      String s = strArray[i];

      if (s.equals("Version"))
      {
        String verNum = strArray[i + 1];
        StringTokenizer vtk = new StringTokenizer(verNum, ".");
        int segment1 = 0;
        String segment = "";
        try
        {
          segment = vtk.nextToken();
          segment1 = Integer.parseInt(segment);
          if (segment1 < 1 || segment1 > 8)
          {
            oldVersion = true;
          }

          if (!oldVersion && segment1 == 1)
          {
            segment = vtk.nextToken();
            int segment2 = Integer.parseInt(segment);
            if (segment2 < 1)
            {
              oldVersion = true;
            }

            if (!oldVersion)
            {
              segment = vtk.nextToken();
              int segment3 = Integer.parseInt(segment);
              if (segment3 < 4)
              {
                oldVersion = true;
              }
            }
          }
        }
        catch (NumberFormatException e)
        {
          // A non-numeric segment is logged and leaves oldVersion as set by the segments read
          // before it.
          System.out.println("SnmpQuery.isOlderVersion():Bad version segment value.");
        }
      }
    }
    return oldVersion;
  }

  /**
   * PrintNet specific? Loops through the array of known PrintNet supported Printers
   * 
   * @param printerType
   * @return boolean
   */
  public boolean isPrintNet(String printerType)
  {
    // Substring match anywhere in the description, so extra text around a known name still
    // matches; the first hit stops the loop.
    boolean matchedPrinter = false;

    for (int i = 0; i < PTNXPrinters.length; i++)
    {
      if (printerType.indexOf(PTNXPrinters[i]) >= 0)
      {
        matchedPrinter = true;
        break;
      }
    }
    return matchedPrinter;
  }

  /**
   * Special 'Dalvivik-OEM PrintNet' device? The MIB-II Dalvivik OEM device string for PrintNet
   * differs from standard PrintNet device string. Check here for the OEM OID device. If either test
   * passes, the device is assumed to be OEM.
   * 
   * @param results
   * @return boolean
   */
  public boolean isDalvivikOEM(SnmpPollResults results)
  {
    // Descriptions matching SATOPrinters are excluded before any SNMP read.
    boolean isOEM = false;

    if (isSATONet(results.sysDescr))
    {
      return isOEM;
    }

    Vector oids = new Vector();
    oids.addElement(ptnxOEMIdentifier);

    // Requested without UTF-8 decoding, since only success or the "Error:" prefix matters here.
    String[] retStrs = read("ptr1", results.ip, results.passwd, oids, false);
    // Guards against a missing or empty reply by turning it into error text, so indexing [0] below
    // can't fail.
    if ((retStrs == null) || (retStrs.length < 1))
    {
      retStrs = new String[1];
      retStrs[0] = "Error: No string returned";
    }

    // The second identifier is tried only when the first one failed.
    if (retStrs[0].indexOf("Error:") == 0)
    {
      Vector oids2 = new Vector();
      oids2.addElement(ptnxOEMIdentifier2);

      String[] retStrs2 = read("ptr1", results.ip, results.passwd, oids2, false);
      if ((retStrs2 == null) || (retStrs2.length < 1))
      {
        retStrs2 = new String[1];
        retStrs2[0] = "Error: No string returned";
      }

      if (retStrs2[0].indexOf("Error:") == 0)
      {
        // When both reads fail, the first read's error text is kept in results.
        results.error = retStrs[0];
        results.fail = true;
        return isOEM;
      }
    }
    // Reached when either identifier read succeeded, whatever its value.
    isOEM = true;

    return isOEM;
  }

  /**
   * SATO specific? Loops through array of known SATO supported printers.
   * 
   * @param printerType
   * @return boolean
   */
  public boolean isSATONet(String printerType)
  {
    boolean matchedPrinter = false;
    for (int i = 0; i < SATOPrinters.length; i++)
    {
      if (printerType.indexOf(SATOPrinters[i]) >= 0)
      {
        matchedPrinter = true;
        break;
      }
    }
    return matchedPrinter;
  }

  /**
   * Update version information.
   * 
   * @param results
   */
  public void updateVersionInfo(SnmpPollResults results)
  {
    // parse version info
    int[][] ver = SnmpQuery.parseVersion(results.sysDescr, PTNXPrinters);

    // default compatibility numbers when the description has none
    if (ver[0].length > 0 && ver[1].length == 0)
    {
      // Defaults apply only when a version number was parsed but no dash-separated compliance
      // token followed; e.g. "PrintNet Enterprise Version 5.2.1" gives version {5,2,1} and
      // compatibility {2,2,0}.
      ver[1] = new int[3];
      ver[1][0] = 2; // protocol
      ver[1][1] = 2; // printer
      ver[1][2] = 0; // PAW
    }
    // When no name prefix matched, both fields receive empty arrays.
    results.printNetVersion = ver[0];
    results.printerCompatibility = ver[1];
  }

  /**
   * Is interface present?
   * 
   * @param intf
   * @param ip
   * @param passwd
   * @param isUTF8Encoded
   * @return true, if interface present.
   */
  boolean isInterfacePresent(int intf, String ip, String passwd, boolean isUTF8Encoded)
  {
    Vector oids = new Vector();

    try
    {
      // Builds the ifType cell for the given interface number, e.g. 1 gives 1.3.6.1.2.1.2.2.1.3.1.
      oids.addElement(ifType + "." + Integer.toString(intf));

      String retStrs[] = read("ptr1", ip, passwd, oids, isUTF8Encoded);
      // An unreadable cell counts as no interface.
      if (retStrs[0].indexOf("Error:") == 0)
      {
        return false;
      }
      else if (Integer.parseInt(retStrs[0]) == ifType_ethernet)
      {
        return true;
      }
    }
    catch (Exception e)
    {
      // A reply that isn't a number lands here and also yields false.
      System.out.println("isInterfacePresent Exception: " + e.toString());
    }

    return false;
  }

  /**
   * Get interface count.
   * 
   * @param ip
   * @param passwd
   * @param isUTF8Encoded
   * @return number of interfaces
   */
  int getInterfaceCount(String ip, String passwd, boolean isUTF8Encoded)
  {
    Vector oids = new Vector();

    oids.addElement(ifNumber);

    // Returns 0 on an error reply, which makes updateInterfaceProperties skip the address table.
    String retStrs[] = read("ptr1", ip, passwd, oids, isUTF8Encoded);
    if (retStrs[0].indexOf("Error:") == 0)
    {
      return 0;
    }

    return Integer.parseInt(retStrs[0]);
  }

  /**
   * Get wireless signal strength.
   * 
   * @param ip
   * @param passwd
   * @param embedded
   * @param isUTF8Encoded
   * @return wireless signal strength, "-1" as fail.
   */
  String getWirelessSignalStrength(String ip, String passwd, boolean embedded, boolean isUTF8Encoded)
  {
    Vector oids = new Vector();

    // The embedded flag from isEmbeddedNIC decides which enterprise OID holds the signal strength.
    if (embedded)
    {
      oids.addElement(hrEmbeddedSignalStrength);
    }
    else
    {
      oids.addElement(hrSignalStrength);
    }

    String retStrs[] = read("ptr1", ip, passwd, oids, isUTF8Encoded);
    if (retStrs[0].indexOf("Error:") == 0)
    {
      // "-1" is returned as text and stored in results.hrSignalStrength on failure.
      return "-1";
    }

    return retStrs[0];
  }

  /**
   * @param results
   * @return true, if updated.
   */
  boolean updateSysDescr(SnmpPollResults results)
  {
    Vector oids = new Vector();
    oids.addElement(sysDescr);

    // Read without UTF-8 because the device's encoding isn't known until later in readStatus.
    String[] retStrs = read("ptr1", results.ip, results.passwd, oids, false);
    if ((retStrs == null) || (retStrs.length < 1))
    {
      retStrs = new String[1];
      retStrs[0] = "Error: No string returned";
    }

    // On failure, error and fail are set so readStatus can return at once.
    if (retStrs[0].indexOf("Error:") == 0)
    {
      results.error = retStrs[0];
      results.fail = true;
      return false;
    }

    results.sysDescr = retStrs[0];

    return true;
  }

  /**
   * Update power cart status.
   * 
   * @param results
   */
  void updatePowerCartStatus(SnmpPollResults results)
  {
    // Five values in one request; reply position i matches the i-th OID added: 0 status, 1
    // voltage, 2 current, 3 charge, 4 minutes.
    Vector oids = new Vector();

    oids.addElement(upsBatteryStatus);
    oids.addElement(upsBatteryVoltage);
    oids.addElement(upsBatteryCurrent);
    oids.addElement(upsEstimatedChargeRemaining);
    oids.addElement(upsEstimatedMinutesRemaining);

    String[] retStrs = read("ptr1", results.ip, results.passwd, oids, results.isUTF8Encoded);

    // Treated as absent when the read fails or the battery current reads exactly "1"; on failure
    // the reply has one element and the || stops before retStrs[2] is read.
    if (retStrs[0].indexOf("Error:") == 0 || retStrs[2].equals("1"))
    {
      results.pwrCartPresent = "false";
    }
    else
    {
      results.pwrCartPresent = "true";
      results.pcBatteryVoltage = retStrs[1]; // in tenths of volts
      results.pcBatteryCurrent = retStrs[2]; // in tenths of amperes
      results.pcChargeStatus = retStrs[3]; // in percent
      results.pcTimeRemaining = retStrs[4];
    }
  }

  /**
   * @param results
   */
  void updateInterfaceProperties(SnmpPollResults results)
  {
    // Defaults to interface 1 for the MAC lookup unless the address table shows the polled address
    // on another interface.
    String phyAddrIndex = "1";
    int indexOfIP = 0;

    // Flags are reset to "false" first, so a return partway through leaves them false rather than
    // holding old values.
    results.wirelessCardPresent = "false";
    results.wirelessAntennaSide = "false";
    results.wirelessHardwiredSide = "false";
    results.pwrCartPresent = "false";

    // check for wired card
    boolean ethernetCardPresent = isInterfacePresent(1, results.ip, results.passwd,
        results.isUTF8Encoded);

    // check for wireless card
    boolean wirelessCardPresent = isInterfacePresent(2, results.ip, results.passwd,
        results.isUTF8Encoded);
    // Interface 2 with an ethernet ifType is taken as the wireless card; interface 1 is the wired
    // one.
    if (wirelessCardPresent)
    {
      results.wirelessCardPresent = "true";
    }

    // check for embedded NIC.
    boolean embeddedNICPresent = isEmbeddedNIC(results.ip, results.passwd, wirelessCardPresent,
        results.isUTF8Encoded);

    // Without a usable interface count the address table isn't read and the MAC isn't fetched
    // either.
    int interfaces = getInterfaceCount(results.ip, results.passwd, results.isUTF8Encoded);
    if (interfaces < 1)
    {
      return;
    }

    // Asking for interfaces + 1 rows gives 2*(interfaces+1) cells: 6 cells for two interfaces and
    // 4 for one, the two layouts handled below.
    String[] tableEntries = readifAddrTable("ptr1", results.ip, results.passwd, interfaces + 1,
        results.isUTF8Encoded);

    // A short or missing table stops the update here, with the defaults set above still in place.
    if ((tableEntries == null) || (tableEntries.length < interfaces))
    {
      return;
    }

    // search for IPAddress matching NIC IP address in list and grab mac and subnetmask
    for (int i = 0; i < interfaces; i++)
    {
      // Searches the address cells for the polled address; a match takes that entry's interface
      // index and mask, and reaching the last cell without a match treats the polled address as a
      // translated one.
      if (!results.ip.equals(tableEntries[i]))
      {
        if (i + 1 == interfaces) // This is the nat/firewall address
        {
          // The polled address is stored as the NAT address, and the device's own address is
          // looked up by telnet below.
          results.natAddress = results.ip;
          results.hasNATAddresses = true;

          String wiredNativeAddress = "";
          String wirelessNativeAddress = "";
          String indexStr = "";

          for (int j = 0; j < interfaces; j++) // Get the native ip address list
          {
            // move through the MIB II table of IP
            // addreses until the interface index
            // matches
            if (tableEntries.length == 6)
            {
              // In the 6-cell layout the interface index of address j sits two cells later; in the
              // 4-cell layout the single index sits at [1].
              indexStr = tableEntries[j + 2];
            }
            else if (tableEntries.length == 4)
            {
              indexStr = tableEntries[1];
            }
            // A null cell means the walk stopped early, reported as no response; an error cell's
            // own text is kept.
            if (indexStr == null || indexStr.indexOf("Error:") == 0)
            {
              if (indexStr == null)
                results.error = "Error: No response";
              else
                results.error = indexStr;
              results.fail = true;
              return;
            }
            try
            {
              int index = Integer.parseInt(indexStr);

              if (index == 1)
              {
                if (!tableEntries[j].equals("0.0.0.0"))
                {
                  wiredNativeAddress = tableEntries[j];
                }
              }
              else if (index == 2)
              {
                if (!tableEntries[j].equals("0.0.0.0"))
                {
                  wirelessNativeAddress = tableEntries[j];
                }
              }

            }
            catch (Exception e)
            {
              results.error = "Error: No response";
              results.fail = true;
              return;
            }

          }

          // The native address comes from the printer over telnet, not from SNMP.
          results.nativeAddress = findNativeIP(results.ip);

          // The native address must equal one of the table addresses found above; otherwise the
          // poll fails with "Error: No response".
          if (results.nativeAddress.equals(wiredNativeAddress))
          {
            results.isNATWireless = false;
          }
          else if (results.nativeAddress.equals(wirelessNativeAddress))
          {
            results.isNATWireless = true;
          }
          else
          {
            results.error = "Error: No response";
            results.fail = true;
            return;
          }

          // Finds the native address's position to take its interface index and mask.
          for (int j = 0; j < interfaces; j++) // Get the index for the wired/wireless
          {
            if (results.nativeAddress.equals(tableEntries[j]))
            {
              if (tableEntries.length == 6)
              {
                phyAddrIndex = tableEntries[j + 2];

                // indexOfIP points at the other address cell, e.g. with the match at 0 it is 1,
                // and it later supplies otherInterfaceLink.
                if (j == 0)
                {
                  indexOfIP = 1;
                }
                else
                {
                  indexOfIP = 0;
                }

                // In the 6-cell layout the mask of address j sits four cells later.
                results.currentSubNetMask = tableEntries[j + 4];
              }
              else if (tableEntries.length == 4)
              {
                // In the 4-cell layout [1] is the only interface index and [2] the mask.
                phyAddrIndex = tableEntries[1];
                indexOfIP = 0;
                results.currentSubNetMask = tableEntries[2];
              }
              break;
            }
          }
        }
      }
      else
      {
        // The polled address itself appears in the table, so its index and mask are taken
        // directly, using the same layout rules as the NAT branch.
        if (tableEntries.length == 6)
        {
          phyAddrIndex = tableEntries[i + 2];

          if (i == 0)
          {
            indexOfIP = 1;
          }
          else
          {
            indexOfIP = 0;
          }

          results.currentSubNetMask = tableEntries[i + 4];
        }
        else if (tableEntries.length == 4)
        {
          phyAddrIndex = tableEntries[1];
          indexOfIP = 0;
          results.currentSubNetMask = tableEntries[2];
        }
        break;
      }
    }

    // With both cards present, interface index "2" puts the polled address on the antenna side;
    // any other index puts it on the wired side.
    if (ethernetCardPresent && wirelessCardPresent)
    {
      if (phyAddrIndex.equals("2"))
      {
        results.wirelessAntennaSide = "true";
        results.wirelessHardwiredSide = "false";
      }
      else
      {
        results.wirelessHardwiredSide = "true";
        results.wirelessAntennaSide = "false";
      }

      // Records the other interface's address using the position chosen above.
      results.otherInterfaceLink = tableEntries[indexOfIP];
    }
    else if (wirelessCardPresent)
    {
      results.wirelessAntennaSide = "true";
      results.wirelessHardwiredSide = "false";
    }

    // Signal strength and battery values are read only when a wireless card was found.
    if (wirelessCardPresent)
    {
      results.hrSignalStrength = getWirelessSignalStrength(results.ip, results.passwd,
          embeddedNICPresent, results.isUTF8Encoded);
      updatePowerCartStatus(results);
    }

    // retrieve the MAC address of the active interface
    Vector oids = new Vector();

    // Index 1 or 2 makes this exactly ifPhysAddressWired or ifPhysAddressWireless, so read formats
    // the reply with macStr.
    oids.addElement(ifPhysAddressStart + "." + phyAddrIndex);
    String retStrs[] = read("ptr1", results.ip, results.passwd, oids, results.isUTF8Encoded);
    if (retStrs[0].indexOf("Error:") == 0)
    {
      // A failed MAC read stores an empty string rather than error text.
      results.ifPhysAddress = "";
    }
    else
    {
      results.ifPhysAddress = retStrs[0];
    }

  }

  /**
   * @param natAddress
   * @return native IP
   */
  private String findNativeIP(String natAddress)
  {
    // Returns an empty string when no telnet session could be opened.
    String nativeIP = "";

    ListPrn lPrn = openListPrn(natAddress);
    if (lPrn != null)
    {
      nativeIP = lPrn.getNativeIP(natAddress);
      // The session is closed right after the single query.
      lPrn.closeTelnetSession();
    }

    return nativeIP;
  }

  /**
   * @param ip
   * @param passwd
   * @param isUTF8Encoded
   * @return true, if present.
   */
  private boolean isDualNICPresent(String ip, String passwd, boolean isUTF8Encoded)
  {
    boolean present = false;
    Vector oids = new Vector();

    oids.addElement(ifPhysAddressWired);
    String[] retStrs = read("ptr1", ip, passwd, oids, isUTF8Encoded);
    // True only for a non-error reply containing the fixed prefix 00:80:72:0A, written in macStr's
    // uppercase colon format.
    if (retStrs[0].indexOf("Error:") != 0 && retStrs[0].indexOf("00:80:72:0A") >= 0)
    {
      present = true;
    }
    return present;
  }

  /**
   * @param ip
   * @param passwd
   * @param wirelessCardPresent
   * @param isUTF8Encoded
   * @return true, if present.
   */
  private boolean isEmbeddedNIC(String ip, String passwd, boolean wirelessCardPresent,
      boolean isUTF8Encoded)
  {
    boolean present = false;
    Vector oids = new Vector();

    // Checks the wireless interface's MAC when a wireless card exists, otherwise the wired one.
    if (wirelessCardPresent)
    {
      oids.addElement(ifPhysAddressWireless);
    }
    else
    {
      oids.addElement(ifPhysAddressWired);
    }

    String[] retStrs = read("ptr1", ip, passwd, oids, isUTF8Encoded);
    // True only for a non-error reply containing the fixed prefix 00:08:96, in macStr's format.
    if (retStrs[0].indexOf("Error:") != 0 && retStrs[0].indexOf("00:08:96") >= 0)
    {
      present = true;
    }
    return present;
  }

  /**
   * Reads prtDataEncoding without UTF-8 decoding and returns true only when the reply parses to
   * 106; the parse happens only after the "Error:" test passes.
   */
  public boolean isUTF8Encoded(String ip, String passwd)
  {
    Vector oids = new Vector();
    boolean utf8Encoded = false;

    oids.addElement(prtDataEncoding);
    String[] retStrs = read("ptr1", ip, passwd, oids, false);
    if ((retStrs[0].indexOf("Error:") != 0) && (Integer.parseInt(retStrs[0]) == UTF8_ENCODED))
    {
      utf8Encoded = true;
    }
    return utf8Encoded;
  }

  private boolean readDisplayLines(SnmpPollResults results, int nLines)
  {
    for (int l = 1; l <= nLines; l++)
    {
      Vector oids = new Vector();

      String id = prtConsoleDisplayBufferText + l;

      oids.addElement(id);

      String[] retStrs = read("ptr1", results.ip, results.passwd, oids, results.isUTF8Encoded);
      if (retStrs[0].indexOf("Error:") != 0)
      {
        switch (l)
        {
          case 1:
            results.prtConsoleDisplayBufferText1 = retStrs[0];
            break;

          case 2:
            results.prtConsoleDisplayBufferText2 = retStrs[0];
            break;

          case 3:
            results.prtConsoleDisplayBufferText3 = retStrs[0];
            break;

          case 4:
            results.prtConsoleDisplayBufferText4 = retStrs[0];
            break;

          case 5:
            results.prtConsoleDisplayBufferText5 = retStrs[0];
            break;

          case 6:
            results.prtConsoleDisplayBufferText6 = retStrs[0];
            break;

          case 7:
            results.prtConsoleDisplayBufferText7 = retStrs[0];
            break;

          case 8:
            results.prtConsoleDisplayBufferText8 = retStrs[0];
            break;

          default:
            results.prtConsoleDisplayBufferText8 += retStrs[0];
            break;
        }
      }
      else
      {
        if (l == 0)
        {
          results.error = retStrs[0];
          results.fail = true;
          return false;
        }
        else
        {
          // An unreadable line ends the loop; the later lines stay as they were.
          break;
        }
      }
    }
    return true;
  }

  /**
   * @param results
   * @return true, if updated.
   */
  boolean updatePrinterMibEntries(SnmpPollResults results)
  {
    // index is reset before each batch and advanced once per field, so it must stay in step with
    // the order of the addElement calls.
    Vector oids = new Vector();
    int index = 0;
    boolean CDPPrinter = false;

    // Reset first, so a device that is no longer a CDP printer doesn't keep the old flag.
    results.cdpPrinterPresent = "false";

    // check for cdp printer.
    oids.addElement(prtMarkerSuppliesDescription);
    String[] retStrs = read("ptr1", results.ip, results.passwd, oids, results.isUTF8Encoded);
    // A one-element reply is also what an error looks like, so only the exact text "transport"
    // marks the CDP printer.
    if ((retStrs.length == 1) && (retStrs[0].equals("transport")))
    {
      CDPPrinter = true;
      results.cdpPrinterPresent = "true";
      results.prtMarkerSuppliesDescription = retStrs[0];
    }

    // get item information from printer MIB.
    index = 0;
    oids.removeAllElements();
    oids.addElement(hrPrinterStatus);
    oids.addElement(sysName);
    oids.addElement(hrDeviceStatus);
    oids.addElement(prtConsoleDisplaySize);
    oids.addElement(prtLocation);
    oids.addElement(prtModelName);

    retStrs = read("ptr1", results.ip, results.passwd, oids, results.isUTF8Encoded);
    // A successful reply has six values, so a length of 1 can only be an error array.
    if (retStrs.length == 1) // got an error message here.
    {
      results.error = retStrs[0];
      results.fail = true;
      return false;
    }

    results.hrPrinterStatus = retStrs[index++];
    results.sysName = retStrs[index++];
    results.hrDeviceStatus = retStrs[index++];
    results.prtConsoleDisplaySize = retStrs[index++];
    results.location = retStrs[index++];
    results.prtModelName = retStrs[index++];

    // The display size reply must be a decimal number; its value sets how many display lines are
    // read.
    readDisplayLines(results, new Integer(results.prtConsoleDisplaySize).intValue());

    // get marker supplies data from MIB
    index = 0;
    oids.removeAllElements();
    oids.addElement(prtMarkerSuppliesType);
    oids.addElement(prtMarkerSuppliesSupplyUnit);
    oids.addElement(prtMarkerSuppliesMaxCapacity);
    oids.addElement(prtMarkerSuppliesLevel);
    oids.addElement(prtSerialNumber);
    // Description, size and used for the hrStorage_EFC row, e.g. 1.3.6.1.2.1.25.2.3.1.3.3 for the
    // description.
    oids.addElement(hrStorage_descr + hrStorage_EFC);
    oids.addElement(hrStorage_size + hrStorage_EFC);
    oids.addElement(hrStorage_used + hrStorage_EFC);
    if (CDPPrinter)
    {
      oids.addElement(prtCDPSuppliesType);
      oids.addElement(prtCDPSuppliesSupplyUnit);
      oids.addElement(prtCDPSuppliesMaxCapacity);
      oids.addElement(prtCDPSuppliesLevel);
    }

    // The reply has 8 values, or 12 for a CDP printer, in the order the OIDs were added.
    retStrs = read("ptr1", results.ip, results.passwd, oids, results.isUTF8Encoded);
    if (retStrs.length == 1) // got an error message here.
    {
      results.error = retStrs[0];
      results.fail = true;
      return false;
    }

    results.prtMarkerSuppliesType = retStrs[index++];
    results.prtMarkerSuppliesSupplyUnit = retStrs[index++];
    results.prtMarkerSuppliesMaxCapacity = retStrs[index++];
    results.prtMarkerSuppliesLevel = retStrs[index++];
    results.serialnumber = retStrs[index++];
    results.memoryDesc = retStrs[index++];
    results.memorySize = retStrs[index++];
    results.memoryUsed = retStrs[index++];
    if (CDPPrinter)
    {
      results.prtCDPSuppliesType = retStrs[index++];
      results.prtCDPSuppliesSupplyUnit = retStrs[index++];
      results.prtCDPSuppliesMaxCapacity = retStrs[index++];
      results.prtCDPSuppliesLevel = retStrs[index++];
    }

    // get PartNumberAndVersion
    oids.removeAllElements();
    oids.addElement(ptnxPartnumberAndVersion);
    retStrs = read("ptr1", results.ip, results.passwd, oids, results.isUTF8Encoded);
    // A failed read leaves partNumberAndVersion unchanged rather than storing error text.
    if (!(retStrs[0].indexOf("Error:") == 0))
    {
      results.partNumberAndVersion = retStrs[0];
    }

    // An empty sysName leaves serverName unchanged.
    if (results.sysName.length() > 0)
    {
      results.serverName = results.sysName;
    }

    // efc memory is specified by descr field for storage_EFC
    if (results.memoryDesc.indexOf("Expanded") >= 0)
    {
      // The hrStorage_EFC row counts as installed only when its description contains "Expanded".
      results.efcInstalled = "true";

      // calculate efc memory available
      double totalMemSize = Double.parseDouble(results.memorySize);
      double memoryUsed = Double.parseDouble(results.memoryUsed);
      // Computes (size − used − 1 − 10) × 1024 from the storage size and used values; e.g. size 64
      // and used 20 give (64 − 20 − 11) × 1024 = 33792.
      results.efcMemoryAvailable = ((totalMemSize - memoryUsed - 1 - 10) * 1024);

    }
    else
    {
      results.efcInstalled = "false";
      results.efcMemoryAvailable = 0.0;
    }

    return true;
  }

  /**
   * A get-next from prtAlertIndex shows whether any alert row exists; if so, each slot from 1 up
   * is probed by index and its six fields are read in one request.
   */
  void checkAlerts(SnmpPollResults results)
  {

    Vector oids = new Vector();
    oids.addElement(prtAlertIndex);
    String retAlertStrs[] = read("ptr1", results.ip, results.passwd, oids, results.isUTF8Encoded,
        true);

    // If the OID following prtAlertIndex is still below prtAlertMax
    // then start crawling Alert MIB
    boolean hasAlerts = false;
    try
    {
      // An error reply such as "Error: No response" fails the numeric parse, which is caught and
      // leaves hasAlerts false.
      hasAlerts = compareOids(retAlertStrs[0], prtAlertMax) < 0;
    }
    catch (NumberFormatException e)
    {
    }
    if (hasAlerts)
    {
      // Slot 0 of the alert arrays is left untouched; indexes run from 1 to one less than the
      // array length.
      for (int alertIndex = 1; alertIndex < results.prtAlertIndex.length; ++alertIndex)
      {
        // set values to empty string in case the reads fail
        results.prtAlertIndex[alertIndex] = "";
        // Slots are emptied first so a failed read doesn't leave a previous poll's alert in place.
        results.prtAlertSeverityLevel[alertIndex] = "";
        results.prtAlertTrainingLevel[alertIndex] = "";
        results.prtAlertGroup[alertIndex] = "";
        results.prtAlertLocation[alertIndex] = "";
        results.prtAlertCode[alertIndex] = "";
        results.prtAlertMsg[alertIndex] = "";

        // The list is cleared and the probe OID added first, so the later request carries the
        // probe again as element 0, followed by the six field OIDs.
        oids.clear();
        oids.addElement(prtAlertIndex + "." + String.valueOf(alertIndex));
        retAlertStrs = read("ptr1", results.ip, results.passwd, oids, results.isUTF8Encoded);

        // only continue if an alert entry exists at this index
        if (retAlertStrs[0].equals(String.valueOf(alertIndex)))
        {

          // we are still good so we can talk to the printer. Get the rest of
          // the alert data

          String Severity = prtAlertSeverityLevelNoIndex + String.valueOf(alertIndex);
          String Training = prtAlertTrainingLevelNoIndex + String.valueOf(alertIndex);
          String Group = prtAlertGroupNoIndex + String.valueOf(alertIndex);
          String Location = prtAlertLocationNoIndex + String.valueOf(alertIndex);
          String Code = prtAlertCodeNoIndex + String.valueOf(alertIndex);
          String AlertMsg = prtAlertMsgIndex + String.valueOf(alertIndex);

          oids.addElement(Severity);
          oids.addElement(Training);
          oids.addElement(Group);
          oids.addElement(Location);
          oids.addElement(Code);
          oids.addElement(AlertMsg);

          // Seven values come back on success: the index, five properties and the message.
          retAlertStrs = read("ptr1", results.ip, results.passwd, oids, results.isUTF8Encoded);

          // Check to see if we still didn't timeout. We want an array of 7
          // values
          // The first is the Alert index
          // The next 5 are the alert properties
          // The last is the Alert message
          if (retAlertStrs.length == 7)
          {
            results.prtAlertIndex[alertIndex] = retAlertStrs[0];
            results.prtAlertSeverityLevel[alertIndex] = retAlertStrs[1];
            results.prtAlertTrainingLevel[alertIndex] = retAlertStrs[2];
            results.prtAlertGroup[alertIndex] = retAlertStrs[3];
            results.prtAlertLocation[alertIndex] = retAlertStrs[4];
            results.prtAlertCode[alertIndex] = retAlertStrs[5];
            results.prtAlertMsg[alertIndex] = retAlertStrs[6];
            // alert is set only for rows read in full; setAlertType receives the slot that was
            // filled.
            results.alert = true;
            results.setAlertType(alertIndex);
          } // retAlertStrs == 7
        } // retAlertStrs[0].equals(alertIndex)
      } // alert crawl
    } // if hasAlerts
  }

  /**
   * Compares two dotted OIDs numerically.
   */
  int compareOids(String oid1, String oid2) throws NumberFormatException
  {
    // Compares component by component as integers and returns the first difference, or puts a
    // shorter prefix first; e.g. 1.3.6.1.2.1.43.18.1.1.1.1.4 against 1.3.6.1.2.1.43.18.1.1.9 gives
    // 1 − 9 = −8 at the eleventh component.
    int rv = 0, val1 = 0, val2 = 0;
    StringTokenizer tok1 = new StringTokenizer(oid1, ".");
    StringTokenizer tok2 = new StringTokenizer(oid2, ".");
    while (true)
    {
      if (!tok1.hasMoreTokens() && !tok2.hasMoreTokens())
      {
        return rv;
      }
      else if (!tok1.hasMoreTokens())
      {
        return -1;
      }
      else if (!tok2.hasMoreTokens())
      {
        return 1;
      }
      // A non-numeric component throws NumberFormatException, which checkAlerts catches.
      val1 = Integer.parseInt(tok1.nextToken());
      val2 = Integer.parseInt(tok2.nextToken());
      if (val1 != val2)
      {
        return (val1 - val2);
      }
    }
  }

  /**
   * Update state.
   * 
   * @param results
   */
  void updateState(SnmpPollResults results)
  {
    // Starts at 2; fail gives 3, and hrDeviceStatus "2", "3" and "5" give 1, 2 and 3, so any other
    // status such as "1" or "4" keeps 2.
    results.state = 2;
    if (results.fail)
    {
      results.state = 3;
    }
    else if (results.hrDeviceStatus.equals("2")) // Device is running
    {
      results.state = 1;
    }
    else if (results.hrDeviceStatus.equals("3")) // Device is Warning
    {
      results.state = 2;
    }
    else if (results.hrDeviceStatus.equals("5")) // Device is Down
    {
      results.state = 3;
    }
  }

  /**
   * @param ip
   * @param passwd
   * @param isUTF8Encoded
   * @return the next hop.
   */
  String getNextHop(String ip, String passwd, boolean isUTF8Encoded)
  {
    Vector oids = new Vector();

    oids.addElement(ipRouteNextHop);

    // Single read of the default route's next hop; an error reply becomes the text "No Gateway".
    String retStrs[] = read("ptr1", ip, passwd, oids, isUTF8Encoded);
    if (retStrs[0].indexOf("Error:") == 0)
    {
      return "No Gateway";
    }
    return retStrs[0];
  }

  /**
   * Reads telnet responses from a printer. Tests for older version of PrintNet
   * 
   * @param sysDescr
   * @param results
   */
  public void handleOlderPrintNet(String sysDescr, SnmpPollResults results)
  {
    // Marks the device as MIB-II only, the value results.nic keeps when the printer MIB reads
    // fail.
    results.nic = "MIBII";
    results.sysDescr = sysDescr;

    ListPrn lPrn = openListPrn(results.ip);
    if (lPrn != null)
    {
      // The reply starts with "Error" when the telnet command fails, which this code reports as a
      // password problem on the display lines.
      String response = lPrn.sendCommand("list prn");
      if (response.indexOf("Error") == 0)
      {
        results.state = 3;
        results.prtConsoleDisplayBufferText1 = "Telnet Error";
        results.prtConsoleDisplayBufferText2 = "Check <guest> password";
      }
      else
      {
        // The reply is parsed into name/value pairs; "interface:" sets the state from online or
        // offline, and "printer lcd:" takes its value plus the following pair's value as the two
        // display lines.
        Vector nameValuePairs = lPrn.readValues(response, lPrn.getItemNames());
        for (int i = 0; i < nameValuePairs.size(); i++)
        {
          if (((NameValuePair) nameValuePairs.get(i)).getName().equals("interface:")) // interface: online
          {
            if (((NameValuePair) nameValuePairs.get(i)).getValue().equals("online")) // Interface online
            {
              results.state = 1;
            }
            else
            // offline
            {
              results.state = 3;
            }
          }
          else if (((NameValuePair) nameValuePairs.get(i)).getName().equals("printer lcd:"))
          {
            results.prtConsoleDisplayBufferText1 = ((NameValuePair) nameValuePairs.get(i)).getValue();
            results.prtConsoleDisplayBufferText2 = ((NameValuePair) nameValuePairs.get(i + 1)).getValue();
          }
        }
        // Version parsing runs only after a good telnet reply.
        updateVersionInfo(results);
      }
      // The telnet session is closed before the SNMP reads below.
      lPrn.closeTelnetSession();

      // get the MAC
      Vector oids = new Vector();
      String[] retStrs = new String[0];
      try
      {
        oids.addElement(ifPhysAddressWired);
        retStrs = read("ptr1", results.ip, results.passwd, oids, results.isUTF8Encoded);
        if (retStrs[0].indexOf("Error:") == 0)
        {
          // A failed MAC read jumps to the catch, skipping the gateway and mask reads, and stores
          // the MAC error text as the poll error.
          throw new Exception("Error");
        }
        results.ifPhysAddress = retStrs[0];
        // Each OID is removed after its read so each request carries only one OID.
        oids.remove(ifPhysAddressWired);

        // get next hop IP
        oids.addElement(ipRouteNextHop);
        retStrs = read("ptr1", results.ip, results.passwd, oids, results.isUTF8Encoded);
        if (retStrs[0].indexOf("Error:") == 0)
        {
          results.ipRouteNextHop = "No Gateway";
          oids.remove(ipRouteNextHop);
        }
        else
        {
          results.ipRouteNextHop = retStrs[0];
          oids.remove(ipRouteNextHop);
        }

        // get current subnet mask
        oids.addElement(ipRouteMask);
        retStrs = read("ptr1", results.ip, results.passwd, oids, results.isUTF8Encoded);

        if (retStrs[0].indexOf("Error:") == 0)
        {
          results.currentSubNetMask = "No Subnet Mask";
          oids.remove(ipRouteMask);
        }
        else
        {
          results.currentSubNetMask = retStrs[0];
          oids.remove(ipRouteMask);
        }
      }
      catch (Exception e)
      {
        results.error = retStrs[0];
        results.fail = true;
      }
    }
    else
    {
      results.error = "Could not open Telnet socket";
      results.fail = true;
    }
  }

  /**
   * Open socket to ListPrn object.
   * 
   * @param ip
   * @return the ListPrn object socket.
   */
  ListPrn openListPrn(String ip)
  {
    // Uses the guest password stored for this address in the printer database, or an empty
    // password when the address has no entry.
    boolean openedSocket = false;
    ListPrn lPrn = new ListPrn();
    
		if (ProductFrame.getPdb().findPrinterProperties(ip) == null)
		{
			// try blank password
			openedSocket = lPrn.init(ip, "guest", "");
		}
		else
		{
			// use entered password
			openedSocket = lPrn.init(ip, "guest", ProductFrame.getPdb().findPrinterProperties(ip).getGuestPassword());
		}
    if (openedSocket)
    {
      return lPrn;
    }
    // null means the session couldn't be opened, and callers check for it before sending commands.
    return null;
  }

  // Returns the version number and compatibility.
  // Note that the first is formatted:
  // major.minor.g
  // where:
  // - g(xxx) is the gamma release of major.minor
  // - g(xxx)[alphabetic] is the xxx release of gamma gamma number
  //
  // The second number string is:
  // p-l-s : protocol(p)-mibs(printer MIB)-snmp(size)
  public static int[][] parseVersion(String str, String[] names)
  {
    // Both arrays start empty, so each early return gives callers zero-length version and
    // compatibility.
    int i = 0, x;
    int[][] ver = new int[2][0]; // 0: version number, 1: operating parameters
    ver[0] = new int[0];
    ver[1] = new int[0];

    // first, find the token
    for (x = 0; x < names.length; x++)
    {
      // Picks the first name that the description starts with; names earlier in the array win.
      if (str.startsWith(names[x]))
      {
        break;
      }
    }
    if (x == names.length)
    {
      return ver;
    }

    // Only the text after the name is tokenized on whitespace, and at least two tokens are needed,
    // e.g. "Version 5.2.1".
    StringTokenizer st = new StringTokenizer(str.substring(names[x].length()));
    if (st.countTokens() >= 2)
    {
      String versionToken = "";
      // Skips tokens until one has a dot after its first character; running out of tokens returns
      // the empty arrays.
      while (!(versionToken.indexOf(".") > 0))
      {
        try
        {
          versionToken = st.nextToken();
        }
        catch (Exception e)
        {
          return ver;
        }
      }

      // now get the version numbers
      StringTokenizer v = new StringTokenizer(versionToken, ".");
      int vCount = v.countTokens();
      ver[0] = new int[vCount];
      for (i = 0; i < vCount; i++)
      {
        // drop non numeric characters before parsing
        String nt = v.nextToken();
        // Non-digits are dropped before parsing, e.g. "3b" becomes "3" and "12a4" becomes "124"; a
        // segment with no digits parses as empty and becomes 0.
        char[] ca = new char[nt.length()];
        int len = nt.length();
        for (int j = 0; j < nt.length(); j++)
        {
          int digit = Character.digit(nt.charAt(j), 10);
          if (digit >= 0)
          {
            ca[j - (nt.length() - len)] = nt.charAt(j);
          }
          else
          {
            len--;
          }
        }

        // append only valid chars
        char[] adjusted = new char[len];
        for (int j = 0; j < len; j++)
        {
          adjusted[j] = ca[j];
        }

        String intStr = new String(adjusted);

        // now parse the integer
        try
        {
          ver[0][i] = Integer.parseInt(intStr);
        }
        catch (NumberFormatException ex)
        {
          ver[0][i] = 0;
        }
      }

      // and finally, get the compliance numbers
      if (st.countTokens() >= 1)
      {
        // The token after the version is split on dashes, e.g. "2-2-0" gives {2,2,0}; a
        // non-numeric part becomes 0.
        StringTokenizer c = new StringTokenizer(st.nextToken(), "-");
        int cCount = c.countTokens();
        ver[1] = new int[cCount];
        for (i = 0; i < cCount; i++)
        {
          try
          {
            ver[1][i] = Integer.parseInt(c.nextToken());
          }
          catch (NumberFormatException ex)
          {
            ver[1][i] = 0;
          }
        }
      }
    }
    return ver;
  }

  /**
   * MAC bytes to string.
   * 
   * @param bytes
   * @return the String representation.
   */
  public static String macStr(byte[] bytes)
  {
    // Two uppercase hex digits per byte, joined by colons; e.g. {0x00, 0x1b, 0xff} gives
    // "00:1B:FF" and an empty array gives "".
    int val;
    boolean colon;
    String str;

    str = "";
    colon = false;
    for (int i = 0; i < bytes.length; i++)
    {
      if (colon)
      {
        str += ":";
      }
      colon = true;
      // Masking with 0xff turns signed bytes into 0 to 255, e.g. (byte) 0xff becomes 255 instead
      // of −1.
      val = (bytes[i]) & 0xff;
      // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so 0x0A becomes
      // "10a", then "10A", then "0A".
      str += Integer.toHexString(0x100 + val).toUpperCase().substring(1);
    }

    return str;
  }

  /**
   * Check for foreign printers.
   * 
   * @param sysDescr
   * @param results
   * @return true, if foreign printer.
   */
  boolean handleForeignPrinters(String sysDescr, SnmpPollResults results)
  {
    // Descriptions containing S809 or S828 go to readCompuprintStatus; the other readers are
    // chosen only when the description starts with their marker text.
    if ((sysDescr.indexOf("S809") < 0) && (sysDescr.indexOf("S828") < 0))
    {
      if (sysDescr.indexOf("HP ETHERNET") == 0)
      {
        results.nic = "JetDirect";
        readJetDirectStatus(results);
        return true;
      }
      if (sysDescr.indexOf("ZebraNet") == 0)
      {
        results.nic = "ZebraNet";
        readZebraNetStatus(results);
        return true;
      }
      if (sysDescr.indexOf("T2N") == 0)
      {
        results.nic = "T2N";
        readT2NStatus(results);
        return true;
      }
      return false;
    }

    results.nic = "Printer MIB";
    readCompuprintStatus(results);
    return true;

  }

  /**
   * Read CompuPrint printer status.
   * 
   * @param results
   */
  private void readCompuprintStatus(SnmpPollResults results)
  {
    // Eleven OIDs in one request; reply positions map to fields in the order added, so inserting
    // an OID shifts every field after it.
    Vector oids = new Vector();

    oids.addElement(hrPrinterStatus); // get state information
    oids.addElement(sysName);
    oids.addElement(hrDeviceStatus);
    oids.addElement(prtConsoleDisplaySize);
    oids.addElement(prtModelName);
    oids.addElement(ifPhysAddressWired); // MAC address
    oids.addElement("1.3.6.1.4.1.6345.1.1.5.6.0"); // Get version information
    // extract the version info from enterprise MIB
    oids.addElement("1.3.6.1.4.1.6345.1.1.5.2.0"); // get subnet mask information
    oids.addElement("1.3.6.1.4.1.6345.1.1.5.3.0"); // next hop
    oids.addElement(prtLocation);
    oids.addElement("1.3.6.1.4.1.6345.1.1.5.9.0");

    String[] retStrs = read("ptr1", results.ip, results.passwd, oids, results.isUTF8Encoded);
    if (retStrs.length == 1) // got an error message here.
    {
      results.error = retStrs[0];
      results.fail = true;
      return;
    }

    // The timestamp is refreshed after a good reply, replacing the one readStatus set before
    // polling.
    results.timestamp = (new Date()).getTime();

    int index = 0;
    results.hrPrinterStatus = retStrs[index++];
    results.sysName = results.serverName = retStrs[index++];
    results.hrDeviceStatus = retStrs[index++];
    results.prtConsoleDisplaySize = retStrs[index++];
    results.prtModelName = retStrs[index++];
    results.ifPhysAddress = retStrs[index++];

    String versionInfo = retStrs[index++];
    // Keeps the text after "Version" and the one character following it, e.g. "... Version 1.2"
    // gives "1.2".
    results.partNumberAndVersion = versionInfo.substring(versionInfo.lastIndexOf("Version")
        + "Version".length() + 1);

    results.currentSubNetMask = retStrs[index++];
    results.ipRouteNextHop = retStrs[index++];
    results.location = retStrs[index++];
    results.serialnumber = retStrs[index++];
    // Fixed values stand in for marker supplies fields because these devices' replies don't
    // include them.
    results.prtMarkerSuppliesType = "-1"; // there is no prtMarkerSuppliesType in cs809's mib
    results.prtMarkerSuppliesSupplyUnit = "0"; // There is no prtMarkerSupplies mib for S809
    results.prtMarkerSuppliesMaxCapacity = "0"; // There is no prtMarkerSupplies mib for S809
    results.prtMarkerSuppliesLevel = "0"; // There is no prtMarkerSupplies mib for S809

    // updateState sets the state from hrDeviceStatus before the display lines are read.
    updateState(results);
    readDisplayLines(results, new Integer(results.prtConsoleDisplaySize).intValue());
  }

  /**
   * Read HP Jet Direct printer status.
   * 
   * @param results
   */
  private void readJetDirectStatus(SnmpPollResults results)
  {
    // Five OIDs in one request; the reply refreshes sysDescr, and the state is set to 2 whatever
    // the device reports.
    Vector oids = new Vector();

    oids.addElement(sysDescr); // get state information
    oids.addElement(sysName);
    oids.addElement(ifPhysAddressWired); // MAC address
    oids.addElement(HpEntMibPanelText); // display text
    oids.addElement(HpEntMibState); // ready state

    // get SNMP results
    String[] retStrs = read("ptr1", results.ip, results.passwd, oids, results.isUTF8Encoded);
    if (retStrs.length == 1) // got an error message here.
    {
      results.error = retStrs[0];
      results.fail = true;
      return;
    }

    results.timestamp = (new Date()).getTime();

    // parse the results
    int index = 0;
    results.sysDescr = retStrs[index++];
    results.sysName = retStrs[index++];
    results.ifPhysAddress = retStrs[index++];
    results.HpEntMibPanelText = retStrs[index++];
    results.HpEntMibState = retStrs[index++];
    results.state = 2; // Ready by default
  }

  /**
   * Read ZebraNet printer status.
   * 
   * @param results
   */
  private void readZebraNetStatus(SnmpPollResults results)
  {
    // Six OIDs in one request; as with readJetDirectStatus, the state is set to 2 whatever the
    // reply says.
    Vector oids = new Vector();

    oids.addElement(sysDescr); // get state information
    oids.addElement(sysName);
    oids.addElement(ifPhysAddressWired); // MAC address
    oids.addElement(ZebraModel); // ZebraNet model
    oids.addElement(ZebraText); // display text
    oids.addElement(ZebraState); // ready state

    String[] retStrs = read("ptr1", results.ip, results.passwd, oids, results.isUTF8Encoded);
    if (retStrs.length == 1) // got an error message here.
    {
      results.error = retStrs[0];
      results.fail = true;
      return;
    }

    results.timestamp = (new Date()).getTime();

    int index = 0;
    results.sysDescr = retStrs[index++];
    results.sysName = retStrs[index++];
    results.ifPhysAddress = retStrs[index++];
    results.ZebraModel = retStrs[index++];
    results.ZebraText = retStrs[index++];
    results.ZebraState = retStrs[index++];
    results.state = 2; // Ready by default
  }

  /**
   * Read T2N printer status.
   * 
   * @param results
   */
  private void readT2NStatus(SnmpPollResults results)
  {
    // Seven OIDs: positions 0 to 4 fill identity and display fields, position 5 is hrPrinterStatus
    // and position 6 hrDeviceStatus.
    Vector oids = new Vector();

    oids.addElement(sysDescr); // get state information
    oids.addElement(sysName);
    oids.addElement(ifPhysAddressWired); // MAC address
    oids.addElement(T2NModel); // T2N model
    oids.addElement(prtConsoleDisplayBufferText1); // display text
    oids.addElement(hrPrinterStatus); // ready state
    oids.addElement(hrDeviceStatus);

    // get SNMP results
    String[] retStrs = read("ptr1", results.ip, results.passwd, oids, results.isUTF8Encoded);
    if (retStrs.length == 1) // got an error message here.
    {
      results.error = retStrs[0];
      results.fail = true;
      return;
    }

    results.timestamp = (new Date()).getTime();

    // parse the results
    int index = 0;
    results.sysDescr = retStrs[index++];
    results.sysName = retStrs[index++];
    results.ifPhysAddress = retStrs[index++];

    results.T2NModel = retStrs[index++];

    results.T2NText = retStrs[index++];
    // Alert slot 1 starts as a "Not Ready" alert of type 2; printer status 3, 4 or 5 clears it and
    // sets the matching state text.
    results.T2NState = "NOT READY"; // Not Ready by default
    results.prtAlertIndex[1] = "1";
    results.PtxAlertType[1] = 2;
    results.prtAlertMsg[1] = "Not Ready";

    if (retStrs[index].equals("3"))
    {
      results.T2NState = "READY";
      results.prtAlertIndex[1] = "";
      results.PtxAlertType[1] = 0;
      results.prtAlertMsg[1] = "Ready";
    }
    else if (retStrs[index].equals("4"))
    {
      results.T2NState = "Printing";
      results.PtxAlertType[1] = 0;
      results.prtAlertIndex[1] = "";
      results.prtAlertMsg[1] = "Printing";
    }
    else if (retStrs[index].equals("5"))
    {
      results.T2NState = "Warming Up";
      results.prtAlertIndex[1] = "";
      results.PtxAlertType[1] = 0;
      results.prtAlertMsg[1] = "Warming Up";
    }
    index++;
    // Maps hrDeviceStatus the same way updateState does: "2" gives 1, "5" gives 3, and any other
    // value keeps 2.
    results.state = 2; // Ready by default
    // results.hrDeviceStatus (2=running, 3=warning, 5=down)
    if (retStrs[index].equals("2"))
    {
      results.state = 1;
    }
    else if (retStrs[index].equals("3"))
    {
      results.state = 2;
    }
    else if (retStrs[index].equals("5"))
    {
      results.state = 3;
    }
  }

  /**
   * Is MAC address from wireless adapter?
   * 
   * @param macAddr
   * @return True, if wireless MAC address.
   */
  boolean isWirelessMAC(String macAddr)
  {
    // Parses the last two characters as hex and treats an odd value as the antenna side, e.g.
    // "...:0B" is 11, so true, and "...:0A" is 10, so false.
    boolean isAntennaSide = false;
    // check last byte - if odd, then on antenna side, if even, on wired side
    String lastTwoHexDigits = macAddr.substring(macAddr.length() - 2, macAddr.length());
    if (this.isOdd(lastTwoHexDigits))
    {
      isAntennaSide = true;
    }
    return isAntennaSide;

  }

  /**
   * @param num
   * @return True, if odd.
   */
  boolean isOdd(String num)
  {
    try
    {
      // Text that isn't hex counts as even, so isWirelessMAC returns false for it.
      return (Integer.parseInt(num, 16) % 2) != 0;
    }
    catch (NumberFormatException nfe)
    {
      return false;
    }
  }
}

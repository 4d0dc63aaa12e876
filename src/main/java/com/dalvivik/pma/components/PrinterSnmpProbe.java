package com.dalvivik.pma.components;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Observable;
import java.util.StringTokenizer;
import java.util.Vector;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.NameValuePair;

import mellator.asn1.Asn1Value;
import mellator.asn1.OID;
import mellator.snmp.io.SnmpConnection;
import mellator.snmp.io.SnmpException;
import mellator.snmp.io.SnmpPeer;
import mellator.snmp.io.Varbind;

/**
 * SNMP query support.
 * <P>
 * This class provides single and multiple field SNMP queries, as well as
 * supporting NextRequest queries to walk along the OID tree. A number of helper
 * methods are provided to assist in specific SNMP query cases.
 */
public class PrinterSnmpProbe
    extends Observable
{
    /*
     * OID definitions.
     */
    public static final String sysDescrOid = "1.3.6.1.2.1.1.1.0"; // sysDescr of device.
    public static final String sysNameOid = "1.3.6.1.2.1.1.5.0"; // System name.
    public static final String ifPhysAddressColumnOid = "1.3.6.1.2.1.2.2.1.6"; // Interface MAC address column.
    public static final String ifPhysAddressPort1Oid = "1.3.6.1.2.1.2.2.1.6.1"; // MAC address of first interface.
    public static final String ifPhysAddressPort2Oid = "1.3.6.1.2.1.2.2.1.6.2"; // MAC address of second interface.
    public static final String ifNumberOid = "1.3.6.1.2.1.2.1.0"; // Number of interfaces.
    public static final String ifTypeColumnOid = "1.3.6.1.2.1.2.2.1.3"; // Interface type column.
    public static final int ifTypeEthernetCsmacd = 6; // Identifies an Ethernet interface.
    public static final String ipAddrTableOid = "1.3.6.1.2.1.4.20"; // IP address table

    public static final String ansiStandardOid = "1.2.840.10036.1.1.1.1.2";
    public static final String vendorStatusOid = "1.3.6.1.4.1.649.2.3.1.1.1.2"; // Vendor printer status string
    public static final String vendorStatusAltOid = "1.3.6.1.4.1.10504.2.3.1.1.1.2"; // Alternate vendor printer status string
    public static final String defaultRouteNextHopOid = "1.3.6.1.2.1.4.21.1.7.0.0.0.0"; // Default gateway address
    public static final String defaultRouteMaskOid = "1.3.6.1.2.1.4.21.1.11.0.0.0.0"; // Mask for default gateway

    /*
     * UPS MIB - for reading info from attached UPS.
     */
    public static final String upsManufacturerOid = "1.3.6.1.2.1.33.1.2.1.0"; // UPS manufacturer name
    public static final String upsModelOid = "1.3.6.1.2.1.33.1.2.3.0"; // UPS model
    public static final String upsSoftwareVersionOid = "1.3.6.1.2.1.33.1.2.4.0"; // UPS software version
    public static final String upsAgentVersionOid = "1.3.6.1.2.1.33.1.2.5.0"; // UPS SNMP agent version
    public static final String upsNameOid = "1.3.6.1.2.1.33.1.2.6.0"; // UPS system name
    public static final String hrDeviceStatusOid = "1.3.6.1.2.1.25.3.2.1.5.1"; // Host Resources MIB device status

    /*
     * Status codes.
     */
    public static final int statusOnline = 1;
    public static final int statusWarning = 2;
    public static final int statusOffline = 3;
    public static final int statusDegraded = 4;
    public static final int statusFatal = 5;
    public static final String hrPrinterStatusOid = "1.3.6.1.2.1.25.3.5.1.1.1"; // Host Resources MIB printer status

    public static final int stateCodeOne = 1;
    public static final int stateCodeTwo = 2;
    public static final int stateCodeThree = 3;
    public static final int stateCodeFour = 4;
    public static final int stateCodeFive = 5;

    public static final String consoleDisplayTextOid = "1.3.6.1.2.1.43.16.5.1.2.1.1"; // Console display buffer, line 1
    public static final String consoleLightsOid = "1.3.6.1.2.1.43.16.5.1.2.1.2"; // Console display buffer, line 2

    /*
     * Supply OIDs - from standard Printer MIB.
     */
    public static final String supplyDescriptionOid1 = "1.3.6.1.2.1.43.11.1.1.5.1.1"; // Ribbon description
    public static final String supplyUnitOid1 = "1.3.6.1.2.1.43.11.1.1.6.1.1"; // Ribbon unit (type of measurement)
    public static final String supplyMaxCapacityOid1 = "1.3.6.1.2.1.43.11.1.1.7.1.1"; // Ribbon max capacity
    public static final String supplyLevelOid1 = "1.3.6.1.2.1.43.11.1.1.8.1.1"; // Ribbon level (current value)
    public static final String supplyStatusOid1 = "1.3.6.1.2.1.43.11.1.1.9.1.1"; // Ribbon status
    public static final String supplyDescriptionOid2 = "1.3.6.1.2.1.43.11.1.1.5.1.2"; // Transport description
    public static final String supplyUnitOid2 = "1.3.6.1.2.1.43.11.1.1.6.1.2"; // Transport unit (type of measurement)
    public static final String supplyMaxCapacityOid2 = "1.3.6.1.2.1.43.11.1.1.7.1.2"; // Transport max capacity
    public static final String supplyLevelOid2 = "1.3.6.1.2.1.43.11.1.1.8.1.2"; // Transport level (current value)
    public static final String supplyStatusOid2 = "1.3.6.1.2.1.43.11.1.1.9.1.2"; // Transport status

    /*
     * Console emulation OIDs
     */
    public static final String consoleDisplayIndexOid = "1.3.6.1.2.1.43.18.1.1.1.1"; // Console line index
    public static final String consoleDisplayCountOid = "1.3.6.1.2.1.43.18.1.1.9"; // Upper bound for console OIDs
    public static final String consoleLineTextOid = "1.3.6.1.2.1.43.18.1.1.2.1.1"; // Text fields
    public static final String consoleLineColumnOid = "1.3.6.1.2.1.43.18.1.1.3.1.1"; // Text column
    public static final String consoleLineStatusOid = "1.3.6.1.2.1.43.18.1.1.4.1.1"; // Text status
    public static final String consoleLineUnitOid = "1.3.6.1.2.1.43.18.1.1.6.1.1"; // Measurement unit
    public static final String consoleLineLevelOid = "1.3.6.1.2.1.43.18.1.1.7.1.1"; // Level number
    public static final String consoleRowPrefix = "1.3.6.1.2.1.43.18.1.1.2.1."; // Text prefix (append row #)
    public static final String consoleColumnPrefix = "1.3.6.1.2.1.43.18.1.1.3.1."; // Column prefix (append row #)
    public static final String consoleStatusPrefix = "1.3.6.1.2.1.43.18.1.1.4.1."; // Status prefix (append row #)
    public static final String consoleUnitPrefix = "1.3.6.1.2.1.43.18.1.1.6.1."; // Unit prefix (append row #)
    public static final String consoleLevelPrefix = "1.3.6.1.2.1.43.18.1.1.7.1."; // Level prefix (append row #)

    /*
     * JetDirect OIDs
     */
    public static final String hpJetDirectNameOid = "1.3.6.1.4.1.11.2.3.9.1.1.3.0"; // JetDirect name
    public static final String hpJetDirectVersionOid = "1.3.6.1.4.1.11.2.4.3.1.2.0"; // JetDirect version string

    /*
     * ZebraNet OIDs
     */
    public static final String zebraModelOid = "1.3.6.1.4.1.683.6.2.3.2.1.15.1"; // Zebra model
    public static final String zebraFirmwareOid = "1.3.6.1.4.1.683.6.2.3.2.1.3.1"; // Zebra firmware version
    public static final String zebraSerialOid = "1.3.6.1.4.1.683.6.2.3.2.1.5.1"; // Zebra S/N

    /**
     * Model names that identify supported devices in the sysDescr string. The
     * firmware and training versions are parsed from the text following the
     * matching name.
     */
    private String[] printerModelNames = { "GENICOM Thermal Ptr",
            "HEWLETT-PACKARD", "S24 Print Server", "IBM 6500", "IBM 6400",
            "IBM 4400", "IBM Infoprint", "UMS LineMatrixSeries",
            "Integrated PrintNet Enterprise", "WLAN PrintNet Enterprise",
            "PrintNet Enterprise", "PrintNet", "NetPrint"
    };

    public static final int maxRetries = 4;

    /**
     * Array of output lines (Strings), used during walking the OID tree to
     * output values for observers.
     */
    public Vector outputLines = new Vector();

    /*
     * Earliest time in milliseconds at which the next SNMP request may be sent.
     */
    private static long lastRequestTime = 0;

    /**
     * Array to store timeout values for retries, if non-zero length.
     */
    private int[] timeoutSettings = new int[0];

    /*
     * ------------------------------------------------------------------------
     * Public methods
     * ------------------------------------------------------------------------
     */

    /**
     * Constructor - default SNMP timeouts.
     */
    public PrinterSnmpProbe() {
        this(new int[0]);
    }

    /**
     * Constructor - includes setting custom timeout values for retries.
     * 
     * @param timeouts Array of timeout values for each retry. A zero-length
     *        array keeps the SnmpPeer defaults.
     * @see mellator.snmp.io.SnmpPeer
     */
    public PrinterSnmpProbe(int[] timeouts) {
        this.timeoutSettings = timeouts;
    }

    /**
     * Query a single string value from SNMP MIB, returned as String.
     * 
     * @param peer SNMP peer name as defined by device element of SNMP MIB.
     * @param host TCP/IP address of SNMP peer.
     * @param community SNMP community name, such as "public".
     * @param oid Object Identifier string of specific SNMP MIB value to query.
     * @return String containing queried SNMP value.
     */
    public String querySingle(String peer, String host, String community,
            String oid) {
        Vector oids = new Vector();

        oids.addElement(oid);

        return query(peer, host, community, oids)[0];
    }

    /**
     * Query a set of string values from SNMP MIB, returned as single String
     * delimited by ':'.
     * 
     * @param peer SNMP peer name as defined by device element of SNMP MIB.
     * @param host TCP/IP address of SNMP peer.
     * @param community SNMP community name, such as "public".
     * @param oids Vector of Object Identifier strings of SNMP MIB values to
     *        query.
     * @return String containing concatenated queried SNMP values.
     */
    public String queryAsString(String peer, String host, String community,
            Vector oids) {
        String concatVals = "";
        String[] val = query(peer, host, community, oids);

        boolean needSeparator = false;
        for (int i = 0; i < val.length; i++) {
            if (needSeparator == true) {
                concatVals = concatVals + ":";
            }
            concatVals = concatVals + val[i];

            needSeparator = true;
        }

        return concatVals;
    }

    /**
     * Query a set of string values from SNMP MIB, returned as array of String.
     * 
     * @param peer SNMP peer name as defined by device element of SNMP MIB.
     * @param host TCP/IP address of SNMP peer.
     * @param community SNMP community name, such as "public".
     * @param oids Vector of Object Identifier Strings of SNMP MIB values to
     *        query.
     * @return String array of queried SNMP values.
     */
    public String[] query(String peer, String host, String community,
            Vector oids) {
        return snmpQuery(peer, host, community, oids, false);
    }

    /**
     * Function to query SNMP device for values corresponding to target OIDs.
     * 
     * @param peer Device SNMP MIB name ("ptr1").
     * @param host IP address of device
     * @param community Community name for SNMP query.
     * @param oids Vector of OID Strings for which to query device.
     * @param nextRequest If <code>true</code>, issue GetNextRequest instead of
     *        direct GetRequest. Command used to walk along an OID tree.
     * @return String array of queried SNMP values, in same order as OIDs in
     *         oids Vector.
     */
    public String[] snmpQuery(String peer, String host, String community,
            Vector oids, boolean nextRequest) {
        SnmpConnection conn = null;
        SnmpPeer snmpPeer = null;

        /*
         * Add a delay to separate SNMP requests sent to the network.
         */
        synchronized (StatMonProps.snmpPacingMsec) {
            long currentTime = (new Date()).getTime();
            // lastRequestTime is the earliest time the next request may go out, so a positive
            // difference is how long this caller still has to wait.
            long delay = lastRequestTime - currentTime;
            if (delay > 0) {
                try {
                    // An interrupt during the wait is swallowed and the request is sent early.
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                }
            }

            /*
             * Set the last request time, incremented by the new delay amount.
             */
            lastRequestTime = (new Date()).getTime()
                    + StatMonProps.snmpPacingMsec.intValue();
        }

        try {
            snmpPeer = new SnmpPeer(peer, InetAddress.getByName(host),
                    community);
        }
        catch (UnknownHostException e) {
            // Every failure is reported as a one-element array whose text starts with "Error:";
            // callers test either the length or that prefix, so the message texts must keep that
            // prefix.
            return new String[] { "Error: Unknown device" };
        }

        // If the array of custom SNMP timeout settings is valid (non-zero
        // length), set those values instead of the defaults.
        if (timeoutSettings.length > 0) {
            // The array is shared with the peer as it stands, one entry per retry; an empty array
            // keeps the peer's own defaults.
            snmpPeer.timeout = timeoutSettings;
        }

        try {
            conn = new SnmpConnection(snmpPeer);
        }
        catch (SocketException e) {
            return new String[] { "Error: Cannot connect to device" };
        }

        Enumeration e;

        Vector tmp = new Vector();

        /*
         * Loop through vector of OIDs and convert each String to OID and place
         * this OID in tmp vector.
         */
        for (e = oids.elements(); e.hasMoreElements();) {
            String oid = (String) e.nextElement();
            tmp.addElement(new OID(oid));
        }

        try {
            Varbind[] binds;

            // Two-element results are not checked for errors here; a single-element array always
            // means an error.
            if (nextRequest == true) {
                binds = conn.getNextRequest(tmp);
            }
            else {
                binds = conn.getRequest(tmp);
            }

            if (binds == null) {
                return new String[] { "Error: No response" };
            }

            if (ProductFrame.getStatMonProps() != null) {
                ProductFrame.getStatMonProps().addKnownPrinter(host);
            }

            /*
             * Loop through array returned and convert each to corresponding
             * String.
             */
            String[] results = new String[binds.length];

            // Results for a plain GetRequest stay in the same order as the OIDs passed in, which
            // the callers that read the array by index depend on.
            if (nextRequest == true) {
                // A GetNextRequest result always has two entries, the OID that was reached and its
                // value, and only the first varbind is read, whatever the number of OIDs sent.
                results = new String[2];
                results[0] = valueToString(binds[0].name);
                results[1] = valueToString(binds[0].value);
            }
            else {

                for (int i = 0; i < binds.length; ++i) {
                    String oid = valueToString(binds[i].name);
                    String valueText;
                    // MAC address values come back as raw bytes and are formatted as
                    // colon-separated hex here; decoding them as text would garble them. Only
                    // interfaces 1 and 2 are matched, so a MAC address read through any other OID
                    // goes through valueToString.
                    if ((oid.equals(PrinterSnmpProbe.ifPhysAddressPort1Oid) | oid
                            .equals(PrinterSnmpProbe.ifPhysAddressPort2Oid))) {
                        valueText = macToString((byte[]) binds[i].value.content);
                    }
                    else {
                        valueText = valueToString(binds[i].value);
                    }

                    // remove the quotes
                    if (valueText.indexOf('"') == 0) {
                        valueText = valueText.substring(1, valueText.length() - 1);
                    }

                    results[i] = valueText;
                }
            }

            return results;
        }
        catch (SnmpException snmpEx) {
            return new String[] { "Error: SNMP error" };
        }
        catch (IOException ioEx) {
            return new String[] { "Error: Communication error" };
        }
        finally {
            conn.close();
        }
    }

    /**
     * Internal method for adding a line of text to the output array for
     * observers to read via a local Observer object. Used during "walkOids".
     * 
     * @param line Text String to append to output lines, and display to
     *        observer.
     */
    public void appendLine(String line) {
        outputLines.addElement(line);

        // setChanged is required before notifyObservers, or Observable delivers nothing.
        setChanged();

        notifyObservers(line);
    }

    /**
     * Issues only GetNextRequests to the device, walking along the OID tree and
     * outputting each query value so an observer can view it.
     * 
     * @param peer SNMP peer name as defined by device element of SNMP MIB.
     * @param host TCP/IP address of SNMP peer.
     * @param community SNMP community name, such as "public".
     * @param startOid Beginning OID in String form from which to begin walking
     *        down the OID tree.
     */
    public void walkOids(String peer, String host, String community,
            String startOid) {

        // The output of an earlier walk is cleared, so observers and readers of outputLines see
        // only this walk.
        outputLines.removeAllElements();

        SnmpConnection conn = null;
        SnmpPeer snmpPeer = null;

        try {
            snmpPeer = new SnmpPeer(peer, InetAddress.getByName(host),
                    community);
        }
        catch (UnknownHostException e) {
            appendLine("Error: Unknown device");
            return;
        }

        try {
            conn = new SnmpConnection(snmpPeer);
        }
        catch (SocketException e) {
            appendLine("Error: Cannot connect to device");
            return;
        }

        Vector data = new Vector();

        String currentOid = startOid;

        String saveObjId = null;
        String oid = null;

        while (true) {
            data.removeAllElements();

            // Each step asks for the OID that follows the last one returned, so the walk moves
            // forward one object at a time.
            data.addElement(new OID(currentOid));

            try {
                Varbind[] binds;

                binds = conn.getNextRequest(data);

                if (binds == null) {
                    appendLine("Error: No response");
                    return;
                }

                oid = valueToString(binds[0].name);

                // The walk ends where the requested subtree ends.
                if (!oid.startsWith(new OID(startOid).toString() + ".")) {
                    return;
                }

                if (saveObjId != null) {
                    // An agent that hands back the same OID twice would keep the loop running
                    // forever; a repeat ends the walk.
                    if (saveObjId.equals(oid) == true) {
                        appendLine("Error: Repeated object");
                        return;
                    }
                }

                saveObjId = oid;

                String tmp3 = "";

                tmp3 = saveObjId + "=";

                String tmpStr = tmp3;

                if ((valueToString(binds[0].name)
                        .equals(PrinterSnmpProbe.ifPhysAddressPort1Oid) | valueToString(
                        binds[0].name).equals(
                        PrinterSnmpProbe.ifPhysAddressPort2Oid))) {
                    tmpStr += macToString((byte[]) binds[0].value.content);
                }
                else {
                    tmpStr += valueToString(binds[0].value);
                }

                appendLine(tmpStr);

                // The OID name's content, not the formatted value, is what the next request
                // continues from.
                currentOid = binds[0].name.content.toString();
            }
            catch (SnmpException snmpEx) {
                // An SNMP error, such as reaching the end of the MIB view, ends the walk quietly
                // without an error line.
                return;
            }
            catch (IOException ioEx) {
                appendLine("Error: Communication error");
                return;
            }
            catch (IllegalArgumentException e) {
                appendLine("Error: " + e);
                return;
            }
        }
    }

    /**
     * Method reads the list of IP addresses for the target printer.
     * 
     * @param peer SNMP peer name as defined by device element of SNMP MIB.
     * @param host TCP/IP address of SNMP peer.
     * @param community SNMP community name, such as "public".
     * @param maxEntries Number of interfaces; (maxEntries * 2) GetNextRequests
     *        are issued along the IP address table.
     * @return Values read along the IP address table, array size
     *         (maxEntries * 2). The second half holds the interface indexes
     *         belonging to the addresses in the first half.
     */
    public String[] fetchIpAddresses(String peer, String host,
            String community, int maxEntries) {
        // The array holds two values per interface: the first half is filled with entries from one
        // column of the IP address table and the second half with the next column's entries. With
        // 2 interfaces, four requests fill slots 0..3, and slots 2 and 3 hold the interface
        // indexes for the addresses in 0 and 1.
        String[] allVals = new String[maxEntries * 2];

        SnmpConnection conn = null;
        SnmpPeer snmpPeer = null;

        try {
            snmpPeer = new SnmpPeer(peer, InetAddress.getByName(host),
                    community);
        }
        catch (UnknownHostException e) {
            // On an early error only slot 0 is set and the other slots stay null.
            allVals[0] = "Error: Unknown device";
            return allVals;
        }

        try {
            conn = new SnmpConnection(snmpPeer);
        }
        catch (SocketException e) {
            allVals[0] = "Error: Cannot connect to device";
            return allVals;
        }

        Vector data = new Vector();

        String currentOid = PrinterSnmpProbe.ipAddrTableOid;

        for (int i = 0; i < (maxEntries * 2); i++) {
            data.removeAllElements();

            data.addElement(new OID(currentOid));

            try {
                Varbind[] binds;

                binds = conn.getNextRequest(data);

                if (binds == null) {
                    allVals[0] = "Error: No response";
                    conn.close();
                    return allVals;
                }

                allVals[i] = valueToString(binds[0].value);

                currentOid = binds[0].name.content.toString();
            }
            catch (SnmpException snmpEx) {
            }
            catch (IOException ioEx) {
                allVals[i] = "Error: Communication error";
                conn.close();
                return allVals;
            }
            catch (IllegalArgumentException e) {
                allVals[i] = "Error: " + e;
                conn.close();
                return allVals;
            }
        }

        conn.close();
        return allVals;
    }

    /**
     * Method used to convert the SNMP server's value object into a string
     * corresponding to the object's value - handles Integer, Long, String,
     * byte[] and OID types.
     * 
     * @return String representation of value.
     */
    public synchronized String valueToString(Asn1Value value) {
        Object content = value.content;

        // A value with no content reads as the text "NULL", not as a Java null.
        if (content == null) {
            return "NULL";
        }

        if (content instanceof Integer) {
            return content.toString();
        }
        else if (content instanceof Long) {
            return content.toString();
        }
        else if (content instanceof String) {
            return (String) content;
        }
        else if (content instanceof byte[]) {
            // Byte arrays are decoded with the platform default charset, so non-text octet strings
            // such as MAC addresses need macToString.
            return new String((byte[]) content);
        }
        else if (content instanceof OID) {
            return content.toString();
        }
        else {
            return "<UNKNOWN>";
        }
    }

    /*
     * ------------------------------------------------------------------------
     * Printer-specific methods
     * ------------------------------------------------------------------------
     */

    /**
     * This method is passed a query results object with a valid IP address and
     * then runs SNMP queries on that IP address, setting the various values in
     * the query results.
     */
    public void probePrinter(QueryResults queryOutput) {
        // Status 3 stays in place when any of the early steps below returns before mapStatusCode
        // runs.
        queryOutput.status = 3; // Default status
        queryOutput.fetchTime = (new Date()).getTime(); // Time when status was
        // fetched

        /*
         * First, try to read the printer's sysDescr information.
         */
        if (!readSysDescr(queryOutput)) {
            return;
        }

        /*
         * Special processing for HP JetDirects and ZebraNets.
         */
        if (detectSpecialDevice(queryOutput.sysDescr, queryOutput)) {
            return;
        }

        // Make sure this is a supported device. If not, no point
        // reading all the rest of the OIDs.
        if (!isSupportedDevice(queryOutput.sysDescr)) {
            queryOutput.errorMessage = "Error: Not a supported device";
            queryOutput.hasError = true;
            return;
        }

        /*
         * Second, try to read standard Printer MIB information. If we can't
         * read the MIB info, treat the printer as an MIBII printer and open a
         * Telnet session to read printer info.
         */
        if (!readPrinterMibInfo(queryOutput)) {

            // If we can't read SNMP info, Telnet to printer and read info var
            // using "list prn"
            probeTelnetStatus(queryOutput.sysDescr, queryOutput);

            return; // Telnet/MIBII case handled - we're done.
        }
        else {
            queryOutput.mibType = "Printer MIB";
        }

        /*
         * Third, read interface information and gateway values.
         */
        readPrinterInfo(queryOutput);
        queryOutput.gateway = readGateway(queryOutput.host,
                queryOutput.community);
        queryOutput.gatewayMask = readGatewayMask(queryOutput.host, queryOutput.community);

        /*
         * Fourth, read the console lines if the device supports them.
         */
        readConsoleDisplay(queryOutput);

        /*
         * Finally, map the status and parse the version numbers.
         */
        mapStatusCode(queryOutput);

        applyVersionIds(queryOutput);
    }

    /**
     * Determines whether the version number following the "Version" token of
     * the given string is to be treated as old.
     */
    private boolean isOlderVersion(String versionString) {
        boolean isOldVersion = false;

        // parse out major version string numbers

        StringTokenizer strtok = new StringTokenizer(versionString);
        // All whitespace-separated tokens are collected first so the token after "Version" can be
        // looked up by index.
        String[] segArr = new String[strtok.countTokens()];
        for (int i = 0, ntok = strtok.countTokens(); i < ntok; i++) {
            segArr[i] = strtok.nextToken();
        }

        for (int i = 0; i < segArr.length; ++i) {
            if (segArr[i].equals("Version")) {
                // If "Version" is the last token, this index runs past the end of the array.
                String verStr = segArr[i + 1];
                StringTokenizer tok = new StringTokenizer(verStr,
                        ".");

                int tMajor = 0;
                int tMinor = 0;
                int tField2 = 0;

                try {
                    tMajor = Integer.parseInt(tok.nextToken());

                    // Majors outside 1..8 count as old. Within that range only major 1 is checked
                    // further: 1.0.x is old, 1.1.3 is old, 1.1.4 is not, and any 2.x through 8.x
                    // is not.
                    if (tMajor < 1 || tMajor > 8) {
                        isOldVersion = true;
                    }
                    if (isOldVersion == false) {
                        if (tMajor == 1) {
                            tMinor = Integer.parseInt(tok.nextToken());
                            if (tMinor < 1) {
                                isOldVersion = true;
                            }

                            if (isOldVersion == false) {
                                tField2 = Integer.parseInt(tok.nextToken());
                                if (tField2 < 4) {
                                    isOldVersion = true;
                                }
                            }
                        }
                    }

                }
                catch (NumberFormatException e) {
                    // A non-numeric segment leaves whatever was decided so far, so "Version 1.x"
                    // reports not old.
                    System.out
                            .println("SnmpQuery.isOlderVersion():Bad version segment value.");
                }
            }
        }

        return isOldVersion;
    }

    public boolean isSupportedDevice(String sysDescrInfo) {
        // Any name in the list contained in the descriptor string matches.
        int actual = -1;
        boolean foundIt = false;

        // The names are checked in array order, and the first one found anywhere in the string
        // counts; only a match matters here, not which name matched.
        for (int i = 0; i < printerModelNames.length; ++i) {
            actual = sysDescrInfo.indexOf(printerModelNames[i]);

            if (actual >= 0) {
                foundIt = true;
                break;
            }
        }

        return foundIt;
    }

    /**
     * Updates the qr structure with the firmware version and training version.
     * The version values are parsed out from the SysDescr string returned from
     * the device.
     */
    public void applyVersionIds(QueryResults qr) {
        int[][] versionIds = parseVersionNumbers(qr.sysDescr,
                printerModelNames);

        // A firmware version without a training version gets the training
        // version 2-2-0.
        if ((versionIds[0].length > 0) && (versionIds[1].length == 0)) {
            versionIds[1] = new int[3];
            versionIds[1][0] = 2;
            versionIds[1][1] = 2;
            versionIds[1][2] = 0;
        }

        qr.firmwareVersion = versionIds[0];
        qr.trainingVersion = versionIds[1];
    }

    /**
     * Determines if the specified interface index corresponds to an Ethernet
     * interface.
     * 
     * @param port Index of port to query (1 = first interface, 2 = second
     *        interface).
     * @param host Host IP address.
     * @param community SNMP community ("public").
     * @return <code>true</code> if the specified interface is an Ethernet
     *         interface, <code>false</code> otherwise.
     */
    boolean isEthernetInterface(int port, String host, String community) {
        boolean isEthernet = false;

        /*
         * Build OID for this port.
         */
        Vector oidValues = new Vector();
        oidValues.addElement(ifTypeColumnOid + "." + Integer.toString(port));

        String[] tmpStr = query("ptr1", host, community, oidValues);

        // Any query failure is treated as "not Ethernet", so an unreachable device shows as having
        // no Ethernet ports.
        if (tmpStr[0].indexOf("Error:") == 0) {
            return false;
        }

        // A non-numeric ifType throws NumberFormatException to the caller.
        int ifType = Integer.parseInt(tmpStr[0]);

        /*
         * Check for ethernet interface type.
         */
        if (ifType == ifTypeEthernetCsmacd) {
            isEthernet = true;
        }

        return isEthernet;
    }

    /**
     * Determines the number of interfaces on this printer.
     * 
     * @param host Host IP address.
     * @param community SNMP community ("public").
     * @return Integer value indicating number of device interfaces, where a
     *         value of 0 indicates an error.
     */
    int getInterfaceCount(String host, String community) {
        Vector oidValues = new Vector();
        oidValues.addElement(ifNumberOid);

        String[] tmpStr = query("ptr1", host, community, oidValues);

        if (tmpStr[0].indexOf("Error:") == 0) {
            return 0;
        }

        // A non-numeric reply throws NumberFormatException; a reply that is an error message
        // returns 0, which callers take as failure.
        int nPorts = Integer.parseInt(tmpStr[0]);

        return nPorts;
    }

    /**
     * Method used to read the vendor printer status OID.
     * 
     * @param host TCP/IP address of printer.
     * @param community SNMP community name (typically "public").
     * @param firstPort If <code>true</code>, read the alternate vendor status
     *        OID.
     * @return String containing the status value, or "-1" on error.
     */
    String readVendorStatus(String host, String community, boolean firstPort) {
        Vector oidValues = new Vector();
        // The flag picks the alternate vendor OID, whatever its name suggests; readPrinterInfo
        // passes the result of hasJetDirectMac here.
        if (firstPort) {
            oidValues.addElement(vendorStatusAltOid);
        }
        else {
            oidValues.addElement(vendorStatusOid);
        }

        /*
         * Perform SNMP query to read vendor OID.
         */
        String[] tmpStr = query("ptr1", host, community, oidValues);

        if (tmpStr[0].indexOf("Error:") == 0) {
            return "-1";
        }

        return tmpStr[0];
    }

    /**
     * Method used to query sysDescr OID of printer.
     * 
     * @param qr Reference to query results object.
     * @return <code>true</code> if sysDescr was successfully read and stored,
     *         <code>false</code> if it was not read, and the error is stored in
     *         the query results.
     */
    boolean readSysDescr(QueryResults qr) {
        Vector oidValues = new Vector();
        oidValues.addElement(sysDescrOid);

        /*
         * Perform SNMP query to read system description value.
         */
        String[] tmpStr = new String[1];
        tmpStr = query("ptr1", qr.host, qr.community,
                oidValues);
        // The null and empty-array checks turn an unexpected result into an "Error:" message, so
        // the prefix test below always has an element to read.
        if ((tmpStr == null) || (tmpStr.length < 1)) {
            tmpStr = new String[1];
            tmpStr[0] = "Error: No string returned";
        }

        // Indicate that there was an error reading sysDescr.
        if (tmpStr[0].indexOf("Error:") == 0) {
            qr.errorMessage = tmpStr[0];
            qr.hasError = true;
            return false;
        }
        else {
            qr.sysDescr = tmpStr[0];
            return true;
        }
    }

    /**
     * Method used to read UPS info OIDs.
     * 
     * @param qr Reference to query results object.
     */
    void readUpsInfo(QueryResults qr) {
        Vector oidValues = new Vector();
        oidValues.addElement(upsManufacturerOid);
        oidValues.addElement(upsAgentVersionOid);
        oidValues.addElement(upsNameOid);
        oidValues.addElement(upsSoftwareVersionOid);
        oidValues.addElement(upsModelOid);

        /*
         * Perform SNMP query to read UPS status values.
         */
        String[] tmpStr = new String[5];
        tmpStr = query("ptr1", qr.host, qr.community,
                oidValues);

        // An error or a UPS name of "1" means no UPS.
        if ((tmpStr[0].indexOf("Error:") == 0) || (tmpStr[2].equals("1"))) {
            qr.upsPresent = "false";
            return;
        }
        else {
            qr.upsPresent = "true"; // We found and read a UPS
            qr.upsAgentVersion = tmpStr[1];
            qr.upsName = tmpStr[2];
            qr.upsSoftwareVersion = tmpStr[3];
            qr.upsModel = tmpStr[4];
        }

        return;
    }

    /**
     * Method to query device for interface values, setting the corresponding
     * qr fields to their values.
     * 
     * @param qr Reference to Query Results object, holding query values.
     */
    void readPrinterInfo(QueryResults qr) {
        // Initialize query results object interface fields to defaults.
        qr.hasSecondEthernet = "false";
        qr.onSecondInterface = "false";
        qr.onFirstInterface = "false";

        // Reset status of UPS flag to default state.
        qr.upsPresent = "false";

        // Query device for the type of its first two interfaces.
        boolean bEtherPort1 = isEthernetInterface(1, qr.host,
                qr.community);

        boolean bEtherPort2 = isEthernetInterface(2, qr.host,
                qr.community);

        if (bEtherPort2 == true) {
            qr.hasSecondEthernet = "true";
        }

        // Check the MAC address for a JetDirect address block.
        boolean mac = hasJetDirectMac(qr.host,
                qr.community, bEtherPort2);

        int nInterfaces = getInterfaceCount(qr.host,
                qr.community);

        // If we don't have any interfaces, something is wrong.
        if (nInterfaces < 1) {
            return;
        }

        // Fetch all of the IP addresses for this device - two iterations per
        // interface (IP address and port #).
        String[] ipAddresses = fetchIpAddresses("ptr1", qr.host,
                qr.community, nInterfaces);
        // The array always has 2 * nInterfaces entries, so this length test only returns early if
        // nInterfaces is too large for those two halves to be read.
        if ((ipAddresses == null) || (ipAddresses.length < nInterfaces)) {
            return;
        }

        // Iterate through list of IP addresses until we find our IP address in
        // the device list.
        String port = "1";
        int otherIndex = 0;
        for (int i = 0; i < nInterfaces; ++i) {

            if (qr.host.equals(ipAddresses[i])  == false) {
                continue;
            }

            // Index i in the first half pairs with i + length/2 in the second half, which holds
            // the interface index for that address. With 2 interfaces and a match at i = 1, the
            // port is taken from slot 3.
            port = ipAddresses[i + (ipAddresses.length / 2)];
            if (i == 0) {
                // otherIndex only picks between slots 0 and 1, so the "other" address is right
                // only for devices with two interfaces.
                otherIndex = 1;
            }
            else {
                otherIndex = 0;
            }
            break;
        }

        // Indicate which Ethernet interface is in use.
        if ((bEtherPort1 == true) && (bEtherPort2 == true)) {

            if (port.equals("2")) {
                qr.onSecondInterface = "true";
                qr.onFirstInterface = "false";
            }
            else {
                qr.onFirstInterface = "true";
                qr.onSecondInterface = "false";
            }
            qr.otherIpAddress = ipAddresses[otherIndex];
        }
        else if (bEtherPort2 == true) {

            qr.onSecondInterface = "true";
            qr.onFirstInterface = "false";
        }

        /*
         * With a second Ethernet interface, also read the vendor status OID and
         * the UPS information.
         */
        if (bEtherPort2 == true) {
            qr.vendorStatus = readVendorStatus(qr.host, qr.community, mac);
            readUpsInfo(qr);
        }

        // Fetch the MAC address for the interface we need.
        String tmpStr[] = null;

        Vector v = new Vector();
        // The MAC address is read for the interface index found above; in a plain GetRequest only
        // ports 1 and 2 get the byte-to-hex formatting.
        v.addElement(ifPhysAddressColumnOid + "." + port);

        // Perform SNMP query to address of interface requested.
        tmpStr = query("ptr1", qr.host, qr.community, v);

        if (tmpStr[0].indexOf("Error:") == 0) {
            qr.macAddress = "";
        }
        else {
            qr.macAddress = tmpStr[0];
        }

        return;
    }

    /**
     * Helper method to request the MAC address of the first interface and
     * check whether it lies in the 00:80:72:0A address block.
     * 
     * @param host Device IP address.
     * @param community SNMP community ("public").
     * @return <code>true</code> if the MAC address lies in the block, and
     *         <code>false</code> if it does not or could not be read.
     */
    private boolean hasNetworkCardMac(String host, String community) {
        boolean bPN = false;

        /*
         * Perform SNMP query to read the MAC address of the first interface.
         */
        Vector oidValues = new Vector();
        oidValues.addElement(ifPhysAddressPort1Oid);

        String[] tmpStr = query("ptr1", host, community, oidValues);

        if (tmpStr[0].indexOf("Error:") == 0) {
            // Error reading the interface MAC address - use default value of
            // false.
        }
        else {
            // This check only works if the MAC address has been formatted as upper-case
            // colon-separated hex by macToString.
            if (tmpStr[0].indexOf("00:80:72:0A") >= 0) {
                bPN = true;
            }
        }

        return bPN;
    }

    /**
     * Determines whether the MAC address of the first or second interface
     * contains "00:08:96", indicating a JetDirect card.
     * 
     * @param host Host IP address.
     * @param community SNMP community ("public").
     * @param firstPort If <code>true</code>, check the MAC address of the
     *        second interface, otherwise the first one.
     */
    private boolean hasJetDirectMac(String host, String community,
            boolean firstPort) {
        boolean mac = false;
        Vector oidValues = new Vector();

        if (firstPort) {
            oidValues.addElement(ifPhysAddressPort2Oid); // .2
        }
        else {
            oidValues.addElement(ifPhysAddressPort1Oid); // .1
        }

        String[] tmpStr = query("ptr1", host, community, oidValues);

        if (tmpStr[0].indexOf("Error:") == 0) {
            // Error reading the MAC address - use default value of false.
        }
        else {
            // Determine if we have a JetDirect.
            if (tmpStr[0].indexOf("00:08:96") >= 0) {
                mac = true;
            }

        }

        return mac;
    }

    /**
     * Method that attempts to read Printer MIB information. If successful,
     * returns <code>true</code>, otherwise <code>false</code>. If Printer MIB
     * information is read, updates it in the query results object referenced.
     * 
     * @param qr Reference to Query Results structure being used for this query
     *        session.
     * @return <code>true</code> if able to read Printer MIB information, and
     *         <code>false</code> if not.
     */
    boolean readPrinterMibInfo(QueryResults qr) {
        /*
         * Read the first supply unit to check for a transport.
         */
        Vector oidValues = new Vector();
        oidValues.addElement(supplyUnitOid1);

        qr.hasTransport = "false";

        boolean readPrinterMibSuccess = true;
        boolean hasTransport = false;

        String[] tmpStr = query("ptr1", qr.host, qr.community, oidValues);

        // Only a single value equal to "transport" turns the transport reads on; an error reply
        // also has length 1 but never matches.
        if (tmpStr.length == 1 && tmpStr[0].equals("transport")) {
            hasTransport = true;
            qr.hasTransport = "true";
            qr.transportUnit = tmpStr[0];
        }

        // Read rest of printer info OIDs.
        oidValues.removeAllElements();

        oidValues.addElement(hrPrinterStatusOid); // 1.3.6.1.2.1.25.3.5.1.1.1
        oidValues.addElement(sysNameOid); // 1.3.6.1.2.1.1.5.0
        oidValues.addElement(hrDeviceStatusOid); // 1.3.6.1.2.1.25.3.2.1.5.1
        oidValues.addElement(consoleDisplayTextOid); // 1.3.6.1.2.1.43.16.5.1.2.1.1
        oidValues.addElement(consoleLightsOid); // 1.3.6.1.2.1.43.16.5.1.2.1.2
        oidValues.addElement(supplyDescriptionOid1); // 1.3.6.1.2.1.43.11.1.1.5.1.1
        oidValues.addElement(supplyMaxCapacityOid1); // 1.3.6.1.2.1.43.11.1.1.7.1.1
        oidValues.addElement(supplyLevelOid1); // 1.3.6.1.2.1.43.11.1.1.8.1.1
        oidValues.addElement(supplyStatusOid1); // 1.3.6.1.2.1.43.11.1.1.9.1.1

        // If we determined we have a transport, read specific OIDs for that.
        if (hasTransport) {
            oidValues.addElement(supplyDescriptionOid2); // 1.3.6.1.2.1.43.11.1.1.5.1.2
            oidValues.addElement(supplyMaxCapacityOid2); // 1.3.6.1.2.1.43.11.1.1.7.1.2
            oidValues.addElement(supplyLevelOid2); // 1.3.6.1.2.1.43.11.1.1.8.1.2
            oidValues.addElement(supplyStatusOid2); // 1.3.6.1.2.1.43.11.1.1.9.1.2
        }

        // Query all of the printer MIB info in string form.
        tmpStr = query("ptr1", qr.host, qr.community, oidValues);

        // A successful reply always has 9 or 13 entries, one per OID, so a length of 1 can only be
        // an error.
        if (tmpStr.length == 1) {
            // A single value is an error message.
            qr.errorMessage = tmpStr[0];
            qr.hasError = true;
            readPrinterMibSuccess = false;
            return readPrinterMibSuccess;
        }
        else {
            // The fields are read in the same order the OIDs were added; the two lists must change
            // together.
            int tidx = 0;
            qr.printerStatus = tmpStr[tidx++]; // 1.3.6.1.2.1.25.3.5.1.1.1
            qr.sysName = tmpStr[tidx++]; // 1.3.6.1.2.1.1.5.0
            qr.deviceStatus = tmpStr[tidx++]; // 1.3.6.1.2.1.25.3.2.1.5.1
            qr.consoleLine1 = tmpStr[tidx++]; // 1.3.6.1.2.1.43.16.5.1.2.1.1
            qr.consoleLine2 = tmpStr[tidx++]; // 1.3.6.1.2.1.43.16.5.1.2.1.2
            qr.ribbonDescription = tmpStr[tidx++]; // 1.3.6.1.2.1.43.11.1.1.5.1.1
            qr.ribbonMaxCapacity = tmpStr[tidx++]; // 1.3.6.1.2.1.43.11.1.1.7.1.1
            qr.ribbonLevel = tmpStr[tidx++]; // 1.3.6.1.2.1.43.11.1.1.8.1.1
            qr.ribbonStatus = tmpStr[tidx++]; // 1.3.6.1.2.1.43.11.1.1.9.1.1
            if (hasTransport) {
                qr.transportDescription = tmpStr[tidx++]; // 1.3.6.1.2.1.43.11.1.1.5.1.2
                qr.transportMaxCapacity = tmpStr[tidx++]; // 1.3.6.1.2.1.43.11.1.1.7.1.2
                qr.transportLevel = tmpStr[tidx++]; // 1.3.6.1.2.1.43.11.1.1.8.1.2
                qr.transportStatus = tmpStr[tidx++]; // 1.3.6.1.2.1.43.11.1.1.9.1.2
            }
        }

        return readPrinterMibSuccess;
    }

    /**
     * Helper method to read the printer console lines.
     * 
     * @param qr Reference to Query Results structure being used for this query
     *        session.
     */
    void readConsoleDisplay(QueryResults qr) {
        Vector oidValues = new Vector();

        oidValues.addElement(consoleDisplayIndexOid); // 1.3.6.1.2.1.43.18.1.1.1.1
        // A GetNextRequest is used because the index column may start at any row; the OID it
        // returns decides whether console rows exist.
        String[] tmpStr = snmpQuery("ptr1", qr.host,
                qr.community, oidValues, true); // Issue GetNextRequest instead of plain
        // GetRequest.

        boolean lcdMethod = false;

        // Console lines are supported if the next OID lies below the count
        // OID.
        try {
            // If the OID returned comes before the count column, it lies inside the console table.
            // A reply that is an error message is not a dotted OID, throws NumberFormatException,
            // and leaves console reading off.
            lcdMethod = compareOids(tmpStr[0], consoleDisplayCountOid) < 0;
        }
        catch (NumberFormatException e) {
        }

        if (lcdMethod == true) {

            // Read each console line present on the device.
            for (int i = 1; i < qr.consoleIndex.length; ++i) {
                // Each row is cleared first, so a row the device does not report shows up empty
                // and not stale.
                qr.consoleIndex[i] = "";
                qr.consoleText[i] = "";
                qr.consoleColumn[i] = "";
                qr.consoleStatus[i] = "";
                qr.consoleUnit[i] = "";
                qr.consoleLevel[i] = "";

                oidValues.clear();

                oidValues.addElement(consoleDisplayIndexOid + "." + String.valueOf(i)); // 1.3.6.1.2.1.43.18.1.1.1.1.n
                tmpStr = query("ptr1", qr.host, qr.community, oidValues);

                // A row is present only if its index OID reads back its own row number.
                if (tmpStr[0].equals(String.valueOf(i))) {

                    String oidText = consoleRowPrefix + String.valueOf(i);
                    String oidAttr = consoleColumnPrefix + String.valueOf(i);
                    String oidStatus = consoleStatusPrefix + String.valueOf(i);
                    String oidUnit = consoleUnitPrefix + String.valueOf(i);
                    String oidLevel = consoleLevelPrefix + String.valueOf(i);

                    // The index OID stays first in the list.
                    oidValues.addElement(oidText);
                    oidValues.addElement(oidAttr);
                    oidValues.addElement(oidStatus);
                    oidValues.addElement(oidUnit);
                    oidValues.addElement(oidLevel);

                    tmpStr = query("ptr1", qr.host, qr.community, oidValues);

                    // Anything other than six values is an error reply, and the row keeps its
                    // cleared fields.
                    if (tmpStr.length == 6) {
                        qr.consoleIndex[i] = tmpStr[0];
                        qr.consoleText[i] = tmpStr[1];
                        qr.consoleColumn[i] = tmpStr[2];
                        qr.consoleStatus[i] = tmpStr[3];
                        qr.consoleUnit[i] = tmpStr[4];
                        qr.consoleLevel[i] = tmpStr[5];

                        qr.hasConsole = true;

                        qr.updateConsoleLine(i);
                    }
                }
            }
        }
    }

    /**
     * Compares two dotted OIDs numerically, component by component.
     * 
     * @param gotOid An OID returned as the result of a GetNextRequest.
     * @param displayOid OID to compare against.
     * @return A negative value if gotOid is lower than displayOid, zero if
     *         equal, and a positive value if higher.
     * @exception NumberFormatException
     */
    int compareOids(String gotOid, String displayOid)
        throws NumberFormatException {
        int result = 0;

        StringTokenizer tokGot = new StringTokenizer(gotOid, ".");
        StringTokenizer tokDisplay = new StringTokenizer(displayOid, ".");

        int iDigGot = 0;
        int iDigDisplay = 0;
        // The loop ends as soon as either OID runs out of parts, so a shorter prefix always sorts
        // first; for example 1.3.6 < 1.3.6.1.
        while (tokGot.hasMoreTokens() || tokDisplay.hasMoreTokens() == true) {

            if (tokGot.hasMoreTokens()  == false) {
                result = -1; // I.e. gotOid < displayOid
                break;
            }

            if (tokDisplay.hasMoreTokens()  == false) {
                result = 1; // I.e. gotOid > displayOid
                break;
            }

            iDigGot = Integer.parseInt(tokGot.nextToken());
            iDigDisplay = Integer.parseInt(tokDisplay.nextToken());

            if (iDigGot == iDigDisplay) {
                // Same - go to next token.
                continue;
            }

            // The difference of the first unequal parts gives the sign; for example parts 9 and 7
            // give +2.
            result = iDigGot - iDigDisplay;
            break;
        }

        return result;
    }

    /**
     * Maps the Host Resources device status read from the printer to the
     * status of the query results object.
     * 
     * @param qr Reference to Query Results structure being used for this query
     *        session.
     */
    void mapStatusCode(QueryResults qr) {
        // Any device status other than 2, 3 or 5 keeps status 2.
        qr.status = 2;

        if (qr.deviceStatus.equals("2")) {
            qr.status = 1;
        }
        else if (qr.deviceStatus.equals("3")) {
            qr.status = 2;
        }
        else if (qr.deviceStatus.equals("5")) {
            qr.status = 3;
        }

        return;
    }

    /**
     * Reads the printer's default gateway address.
     * 
     * @param host Device IP address to query.
     * @param community SNMP community name ("public").
     * @return String representation of gateway IP address, or "No Gateway" on
     *         error.
     */
    String readGateway(String host, String community) {
        Vector oidValues = new Vector();

        oidValues.addElement(defaultRouteNextHopOid); // 1.3.6.1.2.1.4.21.1.7.0.0.0.0

        String[] tmpStr = query("ptr1", host, community, oidValues);

        if (tmpStr[0].indexOf("Error:") == 0) {
            return "No Gateway";
        }

        return tmpStr[0];
    }

    /**
     * Reads the mask of the printer's default gateway.
     * 
     * @param host Device IP address to query.
     * @param community SNMP community name ("public").
     * @return String representation of the gateway mask, or "No Gateway" on
     *         error.
     */
    String readGatewayMask(String host, String community) {
        Vector oidValues = new Vector();

        oidValues.addElement(defaultRouteMaskOid); // 1.3.6.1.2.1.4.21.1.11.0.0.0.0

        String[] tmpStr = query("ptr1", host, community, oidValues);

        if (tmpStr[0].indexOf("Error:") == 0) {
            return "No Gateway";
        }

        return tmpStr[0];
    }

    /**
     * Method to obtain MIBII status info through a Telnet session, followed by
     * SNMP reads of MAC address and gateway values.
     * 
     * @param sysDescr Printer description text.
     * @param qr Reference to Query Results data structure.
     */
    public void probeTelnetStatus(String sysDescr, QueryResults qr) {

        qr.mibType = "MIBII";
        qr.sysDescr = sysDescr;

        // Open a Telnet channel to the printer.
        ListPrn session = openTelnetSession(qr.host);

        if (session != null) {
            String resp = session.sendCommand("list prn");

            // Telnet failures are marked by a reply starting with "Error"; they set offline status
            // and a password hint, not hasError.
            if (resp.indexOf("Error") == 0) {
                qr.status = 3;
                qr.consoleLine1 = "Telnet Error";
                qr.consoleLine2 = "Check <guest> password";
            }
            else {
                Vector respLines = session.readValues(resp, session.getItemNames());

                for (int i = 0; i < respLines.size(); ++i) {
                    if (((NameValuePair) respLines.get(i)).getName()
                            .equals("interface:")) {

                        if (((NameValuePair) respLines.get(i)).getValue().equals(
                                "online")) {
                            qr.status = 1;
                        }
                        else {
                            qr.status = 3;
                        }
                    }
                    else if (((NameValuePair) respLines.get(i)).getName()
                            .equals("printer lcd:")) {
                        qr.consoleLine1 = ((NameValuePair) respLines.get(i))
                                .getValue();
                        // The LCD value spans two lines, so the line after "printer lcd:" is taken
                        // as the second console line; a label on the last line would read past the
                        // end.
                        qr.consoleLine2 = ((NameValuePair) respLines.get(i + 1))
                                .getValue();
                    }
                }

                applyVersionIds(qr);
            }

            // Close the Telnet session.
            session.closeTelnetSession();

            Vector oidList = new Vector();

            String[] snmpInfo = new String[0];

            try {
                // Read MAC address: OID 1.3.6.1.2.1.2.2.1.6.1
                oidList.addElement(ifPhysAddressPort1Oid);
                snmpInfo = query("ptr1", qr.host, qr.community, oidList);

                // A failed MAC address read skips the gateway reads and records the error message.
                if (snmpInfo[0].indexOf("Error:") == 0) {
                    throw new Exception("Error");
                }
                else {
                    qr.macAddress = snmpInfo[0];
                }

                // The list holds one OID at a time, so each OID is removed after use.
                oidList.remove(ifPhysAddressPort1Oid);

                // Read gateway address - OID 1.3.6.1.2.1.4.21.1.7.0.0.0.0
                oidList.addElement(defaultRouteNextHopOid);
                snmpInfo = query("ptr1", qr.host, qr.community, oidList);

                if (snmpInfo[0].indexOf("Error:") == 0) {
                    // Indicate that there was no gateway.
                    qr.gateway = "No Gateway";
                    oidList.remove(defaultRouteNextHopOid);
                }
                else {
                    qr.gateway = snmpInfo[0];
                    oidList.remove(defaultRouteNextHopOid);
                }

                // Read gateway mask - OID 1.3.6.1.2.1.4.21.1.11.0.0.0.0
                oidList.addElement(defaultRouteMaskOid);
                snmpInfo = query("ptr1", qr.host, qr.community, oidList);

                if (snmpInfo[0].indexOf("Error:") == 0) {
                    // Indicate that there was no gateway.
                    qr.gatewayMask = "No Gateway";
                    oidList.remove(defaultRouteMaskOid);
                }
                else {
                    qr.gatewayMask = snmpInfo[0];
                    oidList.remove(defaultRouteMaskOid);
                }
            }
            catch (Exception e2) {
                // The catch reports the last SNMP reply, which is the error text thrown for the
                // MAC address read.
                qr.errorMessage = snmpInfo[0];
                qr.hasError = true;
            }
        }
        else {
            qr.errorMessage = "Could not open Telnet socket";
            qr.hasError = true;
        }
    }

    /**
     * Opens a Telnet session to the printer, logging in as "guest" with the
     * stored printer password, or an empty one if the printer has no stored
     * properties.
     * 
     * @param printerName TCP/IP name of printer.
     * @return Telnet session connected to specified printer, or null if unable
     *         to perform connection.
     */
    ListPrn openTelnetSession(String printerName) {
        ListPrn session = new ListPrn();

        boolean connected;

        // With no stored properties an empty password is used; otherwise the stored Telnet
        // password for the host is used.
        if (ProductFrame.getDatabase().findPrinterProperties(
                printerName)  == null) {
            connected = session.init(printerName, "guest", "");
        }
        else {
            connected = session.init(printerName, "guest",
                    ProductFrame.getDatabase().findPrinterProperties(
                            printerName).getGuestPassword());
        }

        if (connected) {
            return session;
        }

        return null;
    }

    /**
     * Returns arrays of integer arrays that stores numeric portions of a
     * printer's SysDescr, such as printer firmware revision "1.2.5" and
     * training revision "2-1-0". The 0th array in the returned int arrays array
     * stores firmware revision info, and the 1st (second) array stores training
     * revision info (if any). Invalid firmware and training revisions are
     * indicated by zero-length arrays in the returned arrays array.
     * 
     * @param sysDescr String result of reading a printer's sysDescr OID value,
     *        giving printer model, firmware, and training information.
     * @param printerNames Model names, one of which must start sysDescr.
     * @return Array containing two element arrays of ints: the firmware, and the
     *         training revision numbers.
     */
    public static int[][] parseVersionNumbers(String sysDescr,
            String[] printerNames) {
        int[][] verInt = new int[2][0];

        // set default version string to empty
        verInt[0] = new int[0];
        verInt[1] = new int[0];

        // Find the model name the descriptor string starts with.
        int actual = -1;
        // Names are tried in array order and the first prefix wins, so longer names must come
        // before shorter ones that start them, as "Integrated PrintNet Enterprise" comes before
        // "PrintNet Enterprise" and "PrintNet".
        for (actual = 0; actual < printerNames.length; ++actual) {
            if (sysDescr.startsWith(printerNames[actual]) == true) {
                break;
            }
        }

        if (actual == printerNames.length) {
            return verInt;
        }

        // Get the text following the model name
        String tmp = sysDescr.substring(printerNames[actual].length());

        StringTokenizer st = new StringTokenizer(tmp);

        int count = st.countTokens();

        // At least two tokens must follow the model name before a firmware token is searched for.
        if (count < 2) {
            return verInt;
        }

        // Firmware version is the first token with a period after its first
        // character
        tmp = "";
        // The first token with a '.' after its first character is taken as firmware; if none
        // exists, no version is returned.
        while (tmp.indexOf(".") <= 0) {
            if (!st.hasMoreTokens()) {
                return verInt;
            }
            tmp = st.nextToken();
        }

        // process firmware tokens
        StringTokenizer sb = new StringTokenizer(tmp, ".");

        int ntok = sb.countTokens();
        verInt[0] = new int[ntok];

        for (int i = 0; i < ntok; ++i) {
            tmp = sb.nextToken();

            // keep only the digits of the token
            char[] tstNum = new char[tmp.length()];
            int j = 0;
            for (int i2 = 0; i2 < tmp.length(); ++i2) {
                if (Character.digit(tmp.charAt(i2), 10) >= 0) {
                    tstNum[j] = tmp.charAt(i2);
                    ++j;
                }
            }
            char[] noTstNum = new char[j];
            for (j = 0; j < noTstNum.length; ++j) {
                noTstNum[j] = tstNum[j];
            }
            tmp = new String(noTstNum);

            verInt[0][i] = (tmp.length() > 0) ? Integer.parseInt(tmp) : 0;
        }

        // another token remains?
        if (st.countTokens() >= 1) {
            sb = new StringTokenizer(st.nextToken(), "-");

            ntok = sb.countTokens();

            verInt[1] = new int[ntok];

            try {
                for (int i = 0; i < ntok; ++i) {
                    verInt[1][i] = Integer.parseInt(sb.nextToken());
                }
            }
            catch (NumberFormatException e) {
                // the token is not a list of option numbers
                verInt[1] = new int[0];
            }
        }

        return verInt;
    }

    /**
     * Converts an array of MAC bytes obtained from an SNMP query and converts
     * it to its String equivalent. For example, an array such as {00, 00, 00,
     * 0A, 54, D9} would become the String "00:00:00:0A:54:D9".
     * 
     * @param mac Array of bytes returned from SNMP query about a target
     *        interface's physical (MAC) address.
     * @return String form of MAC address.
     */
    public static String macToString(byte[] mac) {
        String macStr = "";
        boolean added = false;

        for (int i = 0; i < mac.length; ++i) {
            if (added == true) {
                macStr += ":";
            }
            added = true;

            int val = mac[i] & 255;
            // Adding 256 always gives a three-digit hex number, and dropping the first digit keeps
            // a leading zero; for example 0x0A gives "10a", which becomes "0A".
            val += 256;

            macStr += Integer.toHexString(val).toUpperCase().substring(1);
        }

        return macStr;
    }

    /**
     * Method used to check for networked peripherals that self-identify in the
     * sysdescr. Currently supports HP JetDirect and ZebraNet.
     * 
     * @param sysDescr Printer description text.
     * @param qr Reference to Query Results data structure.
     */
    boolean detectSpecialDevice(String sysDescr, QueryResults qr) {
        // Both checks need the marker at the start of sysDescr, not anywhere in it.
        if (sysDescr.indexOf("HP ETHERNET") == 0) {
            // This is an HP JetDirect device. Read MAC and info directly.
            qr.mibType = "JetDirect";
            readJetDirectInfo(qr);
            return true;
        }
        else if (sysDescr.indexOf("ZebraNet") == 0) {
            // This is a ZebraNet device. Read MAC and info directly.
            qr.mibType = "ZebraNet";
            readZebraInfo(qr);
            return true;
        }

        return false;
    }

    /**
     * Reads JetDirect-specific information and stores it in the query results.
     * 
     * @param qr Reference to Query Results data structure.
     */
    public void readJetDirectInfo(QueryResults qr) {
        Vector oidValues = new Vector();
        oidValues.addElement(sysDescrOid);
        oidValues.addElement(sysNameOid);
        oidValues.addElement(ifPhysAddressPort1Oid);
        oidValues.addElement(hpJetDirectNameOid);
        oidValues.addElement(hpJetDirectVersionOid);

        // Query all of the JetDirect info in string form.
        String[] tmpStr = query("ptr1", qr.host, qr.community, oidValues);

        // A full reply has five entries in the order the OIDs were added; one entry means an
        // error.
        if (tmpStr.length == 1) {
            // A single value is an error message.
            qr.errorMessage = tmpStr[0];
            qr.hasError = true;
            return;
        }

        qr.fetchTime = (new Date()).getTime(); // Time when status was fetched

        int tidx = 0;
        qr.sysDescr = tmpStr[tidx++]; // sysDescrOid
        qr.sysName = tmpStr[tidx++]; // sysNameOid
        // The MAC address comes from ifPhysAddressPort1Oid, so query has already formatted it as
        // colon hex.
        qr.macAddress = tmpStr[tidx++]; // ifPhysAddressPort1Oid
        qr.jetDirectName = tmpStr[tidx++]; // hpJetDirectNameOid
        qr.jetDirectVersion = tmpStr[tidx++]; // hpJetDirectVersionOid
        qr.status = 2;

        return;

    }

    /**
     * Reads ZebraNet-specific information and stores it in the query results.
     * 
     * @param qr Reference to Query Results data structure.
     */
    public void readZebraInfo(QueryResults qr) {
        Vector oidValues = new Vector();
        oidValues.addElement(sysDescrOid);
        oidValues.addElement(sysNameOid);
        oidValues.addElement(ifPhysAddressPort1Oid);
        oidValues.addElement(zebraModelOid);
        oidValues.addElement(zebraFirmwareOid);
        oidValues.addElement(zebraSerialOid);

        // Query all of the Zebra info in string form.
        String[] tmpStr = query("ptr1", qr.host, qr.community, oidValues);

        // A full reply has six entries in the order the OIDs were added; one entry means an error.
        if (tmpStr.length == 1) {
            // A single value is an error message.
            qr.errorMessage = tmpStr[0];
            qr.hasError = true;
            return;
        }

        qr.fetchTime = (new Date()).getTime(); // Time when status was fetched

        int tidx = 0;
        qr.sysDescr = tmpStr[tidx++]; // sysDescrOid
        qr.sysName = tmpStr[tidx++]; // sysNameOid
        qr.macAddress = tmpStr[tidx++]; // ifPhysAddressPort1Oid
        qr.zebraModel = tmpStr[tidx++]; // zebraModelOid
        qr.zebraFirmware = tmpStr[tidx++]; // zebraFirmwareOid
        qr.zebraSerial = tmpStr[tidx++]; // zebraSerialOid
        qr.status = 2;

        return;

    }

    /**
     * Checks whether the last two characters of a MAC address string form an
     * odd hex value.
     * 
     * @param macAddress MAC address string of at least two characters.
     */
    boolean hasOddLastByte(String macAddress) {
        boolean badMac = false;

        // A string shorter than two characters throws StringIndexOutOfBoundsException.
        String lastByte = macAddress.substring(macAddress.length() - 2,
                macAddress.length());

        if (isOddHex(lastByte)) {
            badMac = true;
        }

        return badMac;
    }

    /**
     * Checks the specified hex String to check whether it represents an integer
     * which is odd.
     * 
     * @param hexInt An integer in base 16.
     * @return <code>true</code> if the value of "hexInt" is an odd number, and
     *         <code>false</code> otherwise (that is, the value is even or
     *         "hexInt" isn't valid hex).
     */
    boolean isOddHex(String hexInt) {
        int x = 0;

        try {
            x = Integer.parseInt(hexInt, 16);
        }
        catch (NumberFormatException e) {
            // Input is not a valid hex number.
            return false;
        }

        // For example "0B" parses to 11, which is odd; invalid hex counts as not odd.
        return (x % 2 != 0);
    }
    
    
}

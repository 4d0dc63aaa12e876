/*
 * Reads one ASN.1-encoded SNMP trap message from a stream and copies selected values from it into
 * instance fields, which the protected getters then expose to subclasses and package code. decode
 * checks the outer sequence (version, which must be 0, then community and PDU), reads the PDU
 * fields by fixed position, then walks the varbinds. The first varbind's value becomes the index,
 * and each later varbind whose OID equals one of the prefix constants followed by that index fills
 * the matching field. Fields keep their values from earlier decode calls unless a new message
 * overwrites them. When verbose is set, each step is printed to debugOut.
 */
package com.dalvivik.pma.components;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import mellator.asn1.Asn1Value;
import mellator.asn1.OID;
import mellator.snmp.io.SnmpDecodeException;
import mellator.snmp.io.SnmpException;
import mellator.snmp.io.Varbind;

/**
   An SNMP trap decoder.
 */
public class SnmpTrapDecoder
{

// Debugging flag.

    private boolean verbose = false;

// Trap values.
    private int index;
    /**
     * Like the fields below it, this is filled by decode only when a varbind OID is the matching
     * prefix plus the current index; otherwise it keeps its previous value, or 0 before any match.
     */
    private int severityLevel;
    private int trainingLevel;
    private int alertGroup;
    private int alertGroupIndex;
    private int location;
    private int alertCode;
    /**
     * Read with getString rather than getInt, because this is the only text value taken from the
     * varbinds.
     */
    private String description;
    /**
     * Milliseconds since the epoch, taken from the local clock when decode finishes, not from the
     * trap's own time stamp field.
     */
    private long timestamp;
    /**
     * decode never writes this; it changes only through setText.
     */
    private String text;
    /**
     * Set to true by decode when the generic trap type is 0; only setColdStart can clear it again.
     */
    private boolean coldStart;

    /**
     * Wraps System.err without auto-flush, so verbose output appears only when decode flushes it
     * at the end.
     */
    static PrintWriter debugOut = new PrintWriter (System.err);

    /**
     * Each prefix ends with a dot so that appending the index gives a complete OID string; with
     * index 7, prefix B becomes "1.3.6.1.2.1.43.18.1.1.2.1.7".
     */
    private static final String ENTERPRISE_OID_PREFIX_A = "1.3.6.1.2.1.43.18.1.1.1.1.";
    private static final String ENTERPRISE_OID_PREFIX_B = "1.3.6.1.2.1.43.18.1.1.2.1.";
    private static final String OID_PREFIX_C = "1.3.6.1.2.1.43.18.1.1.3.1.";
    private static final String OID_PREFIX_D = "1.3.6.1.2.1.43.18.1.1.4.1.";
    private static final String OID_PREFIX_E = "1.3.6.1.2.1.43.18.1.1.5.1.";
    private static final String OID_PREFIX_F = "1.3.6.1.2.1.43.18.1.1.6.1.";
    private static final String OID_PREFIX_G = "1.3.6.1.2.1.43.18.1.1.7.1.";
    private static final String OID_PREFIX_H = "1.3.6.1.2.1.43.18.1.1.8.1.";
    private static final String OID_PREFIX_I = "1.3.6.1.2.1.43.18.1.1.9.1.";



    /**
     * Public codes for callers; decode stores the raw integers it reads and does not compare them
     * against any of these constants.
     */
    public static final int SEVERITY_1 = 1;
    public static final int SEVERITY_3 = 3;
    public static final int SEVERITY_4 = 4;
    public static final int SEVERITY_5 = 5;

    public static final int STATUS_1 = 1;
    public static final int STATUS_2 = 2;
    public static final int STATUS_3 = 3;
    public static final int STATUS_4 = 4;
    public static final int STATUS_5 = 5;
    public static final int STATUS_6 = 6;
    public static final int STATUS_7 = 7;

    public static final int DEVICE_TYPE_1 = 1;
    public static final int DEVICE_TYPE_3 = 3;
    public static final int DEVICE_TYPE_4 = 4;
    public static final int DEVICE_TYPE_5 = 5;
    public static final int DEVICE_TYPE_6 = 6;
    public static final int DEVICE_TYPE_7 = 7;
    public static final int DEVICE_TYPE_8 = 8;
    public static final int DEVICE_TYPE_9 = 9;
    public static final int DEVICE_TYPE_10 = 10;
    public static final int DEVICE_TYPE_11 = 11;
    public static final int DEVICE_TYPE_12 = 12;
    public static final int DEVICE_TYPE_13 = 13;
    public static final int DEVICE_TYPE_14 = 14;
    public static final int DEVICE_TYPE_15 = 15;
    public static final int DEVICE_TYPE_16 = 16;
    public static final int DEVICE_TYPE_17 = 17;
    public static final int DEVICE_TYPE_18 = 18;

    public static final int ALERT_CODE_1 = 1;
    public static final int ALERT_CODE_2 = 2;
    public static final int ALERT_CODE_3 = 3;
    public static final int ALERT_CODE_4 = 4;
    public static final int ALERT_CODE_5 = 5;
    public static final int ALERT_CODE_6 = 6;
    public static final int ALERT_CODE_7 = 7;
    public static final int ALERT_CODE_8 = 8;
    public static final int ALERT_CODE_9 = 9;
    public static final int ALERT_CODE_10 = 10;
    public static final int ALERT_CODE_11 = 11;
    public static final int ALERT_CODE_12 = 12;
    public static final int ALERT_CODE_13 = 13;
    public static final int ALERT_CODE_14 = 14;
    public static final int ALERT_CODE_15 = 15;
    public static final int ALERT_CODE_16 = 16;
    public static final int ALERT_CODE_17 = 17;
    public static final int ALERT_CODE_18 = 18;
    public static final int ALERT_CODE_19 = 19;
    public static final int ALERT_CODE_20 = 20;
    public static final int ALERT_CODE_21 = 21;
    public static final int ALERT_CODE_22 = 22;
    public static final int ALERT_CODE_23 = 23;
    public static final int ALERT_CODE_24 = 24;
    public static final int ALERT_CODE_25 = 25;
    public static final int ALERT_CODE_26 = 26;
    public static final int ALERT_CODE_27 = 27;
    public static final int ALERT_CODE_28 = 28;
    public static final int ALERT_CODE_29 = 29;
    public static final int ALERT_CODE_30 = 30;
    public static final int ALERT_CODE_32 = 32;
    public static final int ALERT_CODE_33 = 33;
    public static final int ALERT_CODE_34 = 34;
    public static final int ALERT_CODE_35 = 35;
    public static final int ALERT_CODE_36 = 36;
    public static final int ALERT_CODE_37 = 37;
    public static final int ALERT_CODE_38 = 38;

    public static final int EVENT_503 = 503;
    public static final int EVENT_504 = 504;
    public static final int EVENT_505 = 505;
    public static final int EVENT_506 = 506;
    public static final int EVENT_507 = 507;

    public static final int CHANNEL_801 = 801;
    public static final int CHANNEL_802 = 802;
    public static final int CHANNEL_803 = 803;
    public static final int CHANNEL_804 = 804;
    public static final int CHANNEL_805 = 805;
    public static final int CHANNEL_806 = 806;
    public static final int CHANNEL_807 = 807;
    public static final int CHANNEL_808 = 808;
    public static final int CHANNEL_809 = 809;
    public static final int CHANNEL_810 = 810;
    public static final int CHANNEL_811 = 811;
    public static final int CHANNEL_812 = 812;
    public static final int CHANNEL_813 = 813;

    public static final int RESULT_901 = 901;
    public static final int RESULT_902 = 902;
    public static final int RESULT_903 = 903;
    public static final int RESULT_904 = 904;

    public static final int OPERATION_1001 = 1001;
    public static final int OPERATION_1002 = 1002;
    public static final int OPERATION_1003 = 1003;
    public static final int OPERATION_1004 = 1004;
    public static final int OPERATION_1005 = 1005;

    public static final int PARAMETER_1101 = 1101;
    public static final int PARAMETER_1102 = 1102;
    public static final int PARAMETER_1103 = 1103;
    public static final int PARAMETER_1104 = 1104;
    public static final int PARAMETER_1105 = 1105;
    public static final int PARAMETER_1106 = 1106;
    public static final int PARAMETER_1107 = 1107;
    public static final int PARAMETER_1108 = 1108;
    public static final int PARAMETER_1109 = 1109;
    public static final int PARAMETER_1110 = 1110;
    public static final int PARAMETER_1111 = 1111;
    public static final int PARAMETER_1112 = 1112;
    public static final int PARAMETER_1113 = 1113;
    public static final int PARAMETER_1114 = 1114;
    public static final int PARAMETER_1115 = 1115;

    public static final int TRAP_1301 = 1301;
    public static final int TRAP_1302 = 1302;
    public final int TRAP_1303 = 1303;

    public static final int STATE_1501 = 1501;
    public static final int STATE_1502 = 1502;
    public static final int STATE_1503 = 1503;
    public static final int STATE_1504 = 1504;
    public static final int STATE_1505 = 1505;
    public static final int STATE_1506 = 1506;
    public static final int STATE_1507 = 1507;
    public static final int STATE_1509 = 1509;

    public static final int FLAG_1801 = 1801;


    public static final int LEVEL_0 = 0;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_4 = 4;
    public static final int LEVEL_5 = 5;
    public static final int LEVEL_6 = 6;


    public void reset()
    {
    }
/**
   Gets the trap index.
 */
    protected int getIndex()
    {
        // Holds the value of the first varbind of the last decoded message, whatever that
        // varbind's OID was.
        return index;
    }

    protected boolean isColdStart()
    {
        // Stays true across later decode calls, even for traps whose generic type is not 0, until
        // setColdStart(false) is called.
        return coldStart;
    }


    protected void setColdStart (boolean flag)
    {
        coldStart = flag;
    }


/**
   Gets the severity level.
 */
    protected int getSeverityLevel()
    {
        return severityLevel;
    }
/**
   Gets the training level.
 */
    protected int getTrainingLevel()
    {
        return trainingLevel;
    }
/**
   Gets the alert group.
 */
    protected int getAlertGroup()
    {
        return alertGroup;
    }
/**
   Gets the alert group index.
 */
    protected int getAlertGroupIndex()
    {
        return alertGroupIndex;
    }
/**
   Gets the location.
 */
    protected int getLocation()
    {
        return location;
    }
/**
   Gets the alert code.
 */
    protected int getAlertCode()
    {
        return alertCode;
    }
/**
   Gets the description.
 */
    protected String getDescription()
    {
        return description;
    }
/**
   Gets the timestamp (in local time).
 */
    protected long getTimestamp()
    {
        // Local receive time in milliseconds, as set at the end of decode.
        return timestamp;
    }
/**
   Gets the trap text.
 */
    protected String getText()
    {
        return text;
    }

/**
   Sets the trap text.
 */
    protected void setText (String s)
    {
        text = s;
    }

/**
   Decodes a trap message read from the given stream.
 */
    protected void decode (InputStream in)
        throws IOException, SnmpException
    {
      // Get ASN.1 object.
    Asn1Value message= Asn1Value.decode (in);

    // A valid message is an ASN.1 sequence whose content is a Vector; any other content skips to
    // the final else and throws SnmpDecodeException("message").
    if (message.content instanceof Vector)
    {
      Vector messageFields= (Vector)message.content;

      // Version
      Asn1Value version;

      // Vector.elementAt throws ArrayIndexOutOfBoundsException for a missing position, which is
      // turned into SnmpDecodeException naming the missing part.
      try {
        version= (Asn1Value)messageFields.elementAt(0);
      }
      catch (ArrayIndexOutOfBoundsException aioobe) {
        throw new SnmpDecodeException ("version");
      }

      // Only version 0 is accepted; any other value throws before the community or PDU is read.
      if (version.getInt()!=0)
        throw new SnmpDecodeException ("illegal version");

      // Community.
      Asn1Value community;

      try {
        // The community must be present, but its value is not checked against anything.
        community= (Asn1Value)messageFields.elementAt(1);
      }
      catch (ArrayIndexOutOfBoundsException aioobe) {
        throw new SnmpDecodeException ("community");
      }

      // Protocol data unit (PDU).
      Asn1Value pdu;

      try {
        pdu= (Asn1Value)messageFields.elementAt(2);
      }
      catch (ArrayIndexOutOfBoundsException aioobe) {
        throw new SnmpDecodeException ("pdu missing");
      }

      // The PDU fields are read by fixed position 0 to 5; these lookups and casts are not wrapped,
      // so a short PDU or non-Vector content throws the runtime exception from Vector or the cast,
      // not SnmpDecodeException.
      Vector pduFields= (Vector)pdu.content;
      Asn1Value enterprise = (Asn1Value)pduFields.elementAt (0);
      if (verbose)
      {
          debugOut.print (" enterprise : ");
          enterprise.print (debugOut);
      }

      // Agent Address
      Asn1Value agentAddress = (Asn1Value)pduFields.elementAt (1);
      if (verbose)
      {
          debugOut.print (" agentAddress : ");
          agentAddress.print (debugOut);
      }

      // Generic trap type.
      Asn1Value genericTrap = (Asn1Value)pduFields.elementAt (2);
      if (verbose)
      {
          debugOut.print (" gentrap: ");
          genericTrap.print (debugOut);
      }

      // Only generic type 0 changes state here; any other value leaves coldStart as it was.
      if (genericTrap.getInt() == 0)
          setColdStart (true);

      // Specific trap type.
      Asn1Value specificTrap = (Asn1Value)pduFields.elementAt (3);
      if (verbose)
      {
          debugOut.print (" spectrap ");
          specificTrap.print (debugOut);
      }

      // Time stamp
      Asn1Value timeStamp = (Asn1Value)pduFields.elementAt (4);
      if (verbose)
      {
          // Part of the verbose output goes to System.out, not debugOut, so it appears on a
          // different stream.
          System.out.println ("timeStamp content=\t" + timeStamp.content);
          System.out.println ("timeStamp identifier=\t" + timeStamp.identifier);
          debugOut.print (" timeStamp ");
          timeStamp.print (debugOut);
      }

      // Varbinds
      Asn1Value varbindsAsn1Value = (Asn1Value)pduFields.elementAt (5);
      // Turns the ASN.1 sequence into a Vector of Varbind objects with name and value.
      Vector varbinds = Varbind.decodeSequence (varbindsAsn1Value);

      if (verbose)
        debugOut.print (" \r\nvarbinds ");

   
      Enumeration varbindsEnum = varbinds.elements();
      // Ensures that only the first varbind sets the index, regardless of its OID, so the sender
      // must put the index varbind first; every later varbind is matched against prefix plus that
      // index.
      boolean indexFound = false;
      while (varbindsEnum.hasMoreElements()) {
          Varbind varbind = (Varbind)varbindsEnum.nextElement();
          // Dotted-string form of the varbind's OID, compared with the prefix strings below.
          String foo = ((OID)varbind.name.content).toString();

          if (!indexFound) {
              index = varbind.value.getInt();
              if (verbose)
                  debugOut.print (" index " + index);
              indexFound = true;
          }
          else  if (foo.equals(ENTERPRISE_OID_PREFIX_B + index)) {
              severityLevel = varbind.value.getInt();
              if (verbose)
                  debugOut.print (" severityLevel " + severityLevel);
          }
          else if (foo.equals(OID_PREFIX_C + index)) {
              trainingLevel = varbind.value.getInt();
              if (verbose)
                  debugOut.print (" trainingLevel " + trainingLevel);
          }
          else if (foo.equals(OID_PREFIX_D + index)) {
              alertGroup = varbind.value.getInt();
              if (verbose)
                  debugOut.print (" alertGroup " + alertGroup);
          }
          else if (foo.equals(OID_PREFIX_E + index)) {
              alertGroupIndex = varbind.value.getInt();
              if (verbose)
                  debugOut.print (" alertGroupIndex " + alertGroupIndex);
          }
          else if (foo.equals(OID_PREFIX_F + index)) {
              location = varbind.value.getInt();
              if (verbose)
                  debugOut.print (" location " + location);
          }
          else if (foo.equals(OID_PREFIX_G + index)) {
              alertCode = varbind.value.getInt();
              if (verbose)
                  debugOut.print (" alertCode " + alertCode);
          }
          else if (foo.equals(OID_PREFIX_H + index)) {
              description = varbind.value.getString();
              if (verbose)
                  debugOut.print (" description " + description);
          }
          // Runs for every varbind, including the index varbind and ones that matched no prefix.
          if (verbose) {
            varbind.name.print (debugOut);   // Print the name of OID.
            varbind.value.print (debugOut);
          }
      }

      // Save local trap time.
      timestamp= new Date().getTime();

      if (verbose)
        debugOut.flush();
    }
    else {
      // Reached when the outer value is not a sequence.
      throw new SnmpDecodeException ("message");
    }
  }
}

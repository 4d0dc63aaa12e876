/*
 * Decodes an SNMPv1 trap message from a stream and keeps the alert fields it carries. parseTrap()
 * checks the message envelope, reads the trap PDU by fixed positions, and then scans the variable
 * bindings. The first binding supplies a row index; later bindings are matched by an object
 * identifier built from a column prefix plus that index. Parsed values are read back through the
 * protected getters. Subclasses and same-package callers can also set flag and label.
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

public class SnmpTrap {
  /**
   * Initialised false with no setter, so the trace output in parseTrap() stays off.
   */
  private boolean             debug         = false;
  /**
   * Row index taken from the first variable binding; it selects which OIDs the later bindings must
   * match.
   */
  private int                 index;
  private int                 severityLevel;
  private int                 trainingLevel;
  private int                 alertGroup;
  private int                 alertGroupIndex;
  private int                 location;
  private int                 alertCode;
  private String              description;
  /**
   * Local clock time in milliseconds when parsing finished, not the trap's own time-stamp field.
   */
  private long                timestamp;
  /**
   * parseTrap() does not fill this; only setLabel() assigns it.
   */
  private String              label;

  /**
   * parseTrap() sets this to true when the generic-trap value is 0 and never clears it, so it
   * stays true across later parses until setFlag(false).
   */
  private boolean             flag;

  /**
   * Shared by all instances and wraps standard error; parseTrap() flushes it at the end of a debug
   * parse.
   */
  static PrintWriter          traceWriter   = new PrintWriter(System.err);

  /**
   * Each prefix gets the decimal index appended. For example, index 7 turns the column 2 prefix
   * into 1.3.6.1.2.1.43.18.1.1.2.1.7, the OID matched for severityLevel. Columns 2 to 8 are the
   * ones parseTrap() compares against.
   */
  private static final String OID_COLUMN_1  = "1.3.6.1.2.1.43.18.1.1.1.1.";
  private static final String OID_COLUMN_2  = "1.3.6.1.2.1.43.18.1.1.2.1.";
  private static final String OID_COLUMN_3  = "1.3.6.1.2.1.43.18.1.1.3.1.";
  private static final String OID_COLUMN_4  = "1.3.6.1.2.1.43.18.1.1.4.1.";
  private static final String OID_COLUMN_5  = "1.3.6.1.2.1.43.18.1.1.5.1.";
  private static final String OID_COLUMN_6  = "1.3.6.1.2.1.43.18.1.1.6.1.";
  private static final String OID_COLUMN_7  = "1.3.6.1.2.1.43.18.1.1.7.1.";
  private static final String OID_COLUMN_8  = "1.3.6.1.2.1.43.18.1.1.8.1.";
  private static final String OID_COLUMN_9  = "1.3.6.1.2.1.43.18.1.1.9.1.";

  /**
   * Numeric codes grouped by name prefix. The same value appears in several groups (1 is in groups
   * 1 to 4 and 13), so a value only means something together with its group.
   */
  public static final int     GROUP1_1      = 1;
  public static final int     GROUP1_3      = 3;
  public static final int     GROUP1_4      = 4;
  public static final int     GROUP1_5      = 5;
  public static final int     GROUP2_1      = 1;
  public static final int     GROUP2_2      = 2;
  public static final int     GROUP2_3      = 3;
  public static final int     GROUP2_4      = 4;
  public static final int     GROUP2_5      = 5;
  public static final int     GROUP2_6      = 6;
  public static final int     GROUP2_7      = 7;
  public static final int     GROUP3_1      = 1;
  public static final int     GROUP3_3      = 3;
  public static final int     GROUP3_4      = 4;
  public static final int     GROUP3_5      = 5;
  public static final int     GROUP3_6      = 6;
  public static final int     GROUP3_7      = 7;
  public static final int     GROUP3_8      = 8;
  public static final int     GROUP3_9      = 9;
  public static final int     GROUP3_10     = 10;
  public static final int     GROUP3_11     = 11;
  public static final int     GROUP3_12     = 12;
  public static final int     GROUP3_13     = 13;
  public static final int     GROUP3_14     = 14;
  public static final int     GROUP3_15     = 15;
  public static final int     GROUP3_16     = 16;
  public static final int     GROUP3_17     = 17;
  public static final int     GROUP3_18     = 18;
  public static final int     GROUP4_1      = 1;
  public static final int     GROUP4_2      = 2;
  public static final int     GROUP4_3      = 3;
  public static final int     GROUP4_4      = 4;
  public static final int     GROUP4_5      = 5;
  public static final int     GROUP4_6      = 6;
  public static final int     GROUP4_7      = 7;
  public static final int     GROUP4_8      = 8;
  public static final int     GROUP4_9      = 9;
  public static final int     GROUP4_10     = 10;
  public static final int     GROUP4_11     = 11;
  public static final int     GROUP4_12     = 12;
  public static final int     GROUP4_13     = 13;
  public static final int     GROUP4_14     = 14;
  public static final int     GROUP4_15     = 15;
  public static final int     GROUP4_16     = 16;
  public static final int     GROUP4_17     = 17;
  public static final int     GROUP4_18     = 18;
  public static final int     GROUP4_19     = 19;
  public static final int     GROUP4_20     = 20;
  public static final int     GROUP4_21     = 21;
  public static final int     GROUP4_22     = 22;
  public static final int     GROUP4_23     = 23;
  public static final int     GROUP4_24     = 24;
  public static final int     GROUP4_25     = 25;
  public static final int     GROUP4_26     = 26;
  public static final int     GROUP4_27     = 27;
  public static final int     GROUP4_28     = 28;
  public static final int     GROUP4_29     = 29;
  public static final int     GROUP4_30     = 30;
  public static final int     GROUP4_32     = 32;
  public static final int     GROUP4_33     = 33;
  public static final int     GROUP4_34     = 34;
  public static final int     GROUP4_35     = 35;
  public static final int     GROUP4_36     = 36;
  public static final int     GROUP4_37     = 37;
  public static final int     GROUP4_38     = 38;
  public static final int     GROUP5_503    = 503;
  public static final int     GROUP5_504    = 504;
  public static final int     GROUP5_505    = 505;
  public static final int     GROUP5_506    = 506;
  public static final int     GROUP5_507    = 507;
  public static final int     GROUP6_801    = 801;
  public static final int     GROUP6_802    = 802;
  public static final int     GROUP6_803    = 803;
  public static final int     GROUP6_804    = 804;
  public static final int     GROUP6_805    = 805;
  public static final int     GROUP6_806    = 806;
  public static final int     GROUP6_807    = 807;
  public static final int     GROUP6_808    = 808;
  public static final int     GROUP6_809    = 809;
  public static final int     GROUP6_810    = 810;
  public static final int     GROUP6_811    = 811;
  public static final int     GROUP6_812    = 812;
  public static final int     GROUP6_813    = 813;
  public static final int     GROUP7_901    = 901;
  public static final int     GROUP7_902    = 902;
  public static final int     GROUP7_903    = 903;
  public static final int     GROUP7_904    = 904;
  public static final int     GROUP8_1001   = 1001;
  public static final int     GROUP8_1002   = 1002;
  public static final int     GROUP8_1003   = 1003;
  public static final int     GROUP8_1004   = 1004;
  public static final int     GROUP8_1005   = 1005;
  public static final int     GROUP9_1101   = 1101;
  public static final int     GROUP9_1102   = 1102;
  public static final int     GROUP9_1103   = 1103;
  public static final int     GROUP9_1104   = 1104;
  public static final int     GROUP9_1105   = 1105;
  public static final int     GROUP9_1106   = 1106;
  public static final int     GROUP9_1107   = 1107;
  public static final int     GROUP9_1108   = 1108;
  public static final int     GROUP9_1109   = 1109;
  public static final int     GROUP9_1110   = 1110;
  public static final int     GROUP9_1111   = 1111;
  public static final int     GROUP9_1112   = 1112;
  public static final int     GROUP9_1113   = 1113;
  public static final int     GROUP9_1114   = 1114;
  public static final int     GROUP9_1115   = 1115;
  public static final int     GROUP10_1301  = 1301;
  public static final int     GROUP10_1302  = 1302;
  public final int            GROUP10_1303  = 1303;
  public static final int     GROUP11_1501  = 1501;
  public static final int     GROUP11_1502  = 1502;
  public static final int     GROUP11_1503  = 1503;
  public static final int     GROUP11_1504  = 1504;
  public static final int     GROUP11_1505  = 1505;
  public static final int     GROUP11_1506  = 1506;
  public static final int     GROUP11_1507  = 1507;
  public static final int     GROUP11_1509  = 1509;
  public static final int     GROUP12_1801  = 1801;
  public static final int     GROUP13_0     = 0;
  public static final int     GROUP13_1     = 1;
  public static final int     GROUP13_2     = 2;
  public static final int     GROUP13_3     = 3;
  public static final int     GROUP13_4     = 4;
  public static final int     GROUP13_5     = 5;
  public static final int     GROUP13_6     = 6;

  /**
   * Does nothing. The parsed fields keep their values, so a reused instance still reports the
   * previous trap's value for any binding a new trap lacks.
   */
  public void reset() {
  }


  /**
   * Each getter returns the last value parseTrap() stored. A field whose binding never arrived
   * stays 0, or null for the strings.
   */
  protected int getIndex() {
    return index;
  }


  protected boolean isFlag() {
    return flag;
  }


  protected void setFlag(final boolean flag) {
    this.flag = flag;
  }


  protected int getSeverityLevel() {
    return severityLevel;
  }


  protected int getTrainingLevel() {
    return trainingLevel;
  }


  protected int getAlertGroup() {
    return alertGroup;
  }


  protected int getAlertGroupIndex() {
    return alertGroupIndex;
  }


  protected int getLocation() {
    return location;
  }


  protected int getAlertCode() {
    return alertCode;
  }


  protected String getDescription() {
    return description;
  }


  protected long getTimestamp() {
    return timestamp;
  }


  protected String getLabel() {
    return label;
  }


  protected void setLabel(final String label) {
    this.label = label;
  }


  /**
   * Expects one encoded trap message on the stream. Envelope problems raise SnmpDecodeException. A
   * short or malformed PDU surfaces as ArrayIndexOutOfBoundsException or ClassCastException from
   * the unchecked element accesses.
   */
  protected void parseTrap(final InputStream is) throws IOException,
  SnmpException {
    Asn1Value msg = Asn1Value.decode(is);
    // A message whose content is not a sequence is rejected at the end with
    // SnmpDecodeException("message").
    if (msg.content instanceof Vector) {
      Vector v = (Vector) msg.content;
      Asn1Value vers, comm, spdu;
      try {
        // Vector.elementAt throws ArrayIndexOutOfBoundsException for a missing element; each
        // envelope part turns that into a decode error naming the part.
        vers = (Asn1Value) v.elementAt(0);
      } catch (ArrayIndexOutOfBoundsException e) {
        throw new SnmpDecodeException("version");
      }
      // Version value 0 is SNMPv1, the only version whose trap layout is read below; anything else
      // is rejected.
      if (vers.getInt() != 0) {
        throw new SnmpDecodeException("illegal version");
      }
      try {
        // The community is read only to confirm it is present; its value is neither checked nor
        // stored.
        comm = (Asn1Value) v.elementAt(1);
      } catch (ArrayIndexOutOfBoundsException e) {
        throw new SnmpDecodeException("community");
      }
      try {
        spdu = (Asn1Value) v.elementAt(2);
      } catch (ArrayIndexOutOfBoundsException e) {
        throw new SnmpDecodeException("pdu missing");
      }
      // The PDU content is cast straight to a Vector, and its six positions are read by index
      // without the envelope's checks.
      Vector requestVb = (Vector) spdu.content; // 0 = enterprise;
      // 1=agentAddress; 2=gentrap; 3=spectrap; 4=timeStamp;
      // 5=varbinds
      Asn1Value enterprise = (Asn1Value) requestVb.elementAt(0);
      if (debug) {
        traceWriter.print(" enterprise : ");
        enterprise.print(traceWriter);
      }

      Asn1Value agentAddress = (Asn1Value) requestVb.elementAt(1);
      if (debug) {
        traceWriter.print(" agentAddress : ");
        agentAddress.print(traceWriter);
      }

      Asn1Value gentraps = (Asn1Value) requestVb.elementAt(2);
      if (debug) {
        traceWriter.print(" gentrap: ");
        gentraps.print(traceWriter);
      }

      // In SNMPv1, generic-trap 0 is coldStart; only that case sets flag.
      if (gentraps.getInt() == 0) {
        setFlag(true);
      }
      // spectrap and the trap's time-stamp are only traced, never stored.
      Asn1Value spectrap = (Asn1Value) requestVb.elementAt(3);
      if (debug) {
        traceWriter.print(" spectrap ");
        spectrap.print(traceWriter);
      }

      Asn1Value timeStamp = (Asn1Value) requestVb.elementAt(4);
      if (debug) {
        System.out.println("timeStamp content=\t" + timeStamp.content);
        System.out.println("timeStamp identifier=\t" + timeStamp.identifier);
        traceWriter.print(" timeStamp ");
        timeStamp.print(traceWriter);
      }

      Asn1Value varbindList = (Asn1Value) requestVb.elementAt(5);

      // Varbind.decodeSequence turns the binding list into Varbind objects, iterated in message
      // order.
      Vector def = Varbind.decodeSequence(varbindList);

      if (debug) {
        traceWriter.print(" \r\nvarbinds ");
      }

      boolean firstCycle = true;

      for (Enumeration def2 = def.elements(); def2.hasMoreElements();) {
        Varbind vb = (Varbind) def2.nextElement();
        // The binding name is cast to OID and compared in its dotted-string form.
        String name = ( (OID) vb.name.content).toString();
        // The first binding's value becomes index whatever its OID, so the trap must list the
        // index binding first. Every later binding is compared against a column prefix plus that
        // index.
        if (firstCycle) {

          index = vb.value.getInt();
          if (debug) {
            traceWriter.print(" index " + index);
          }

          firstCycle = false;

        } else if (name.equals(OID_COLUMN_2.concat(String.valueOf(index)))) {

          severityLevel = vb.value.getInt();
          if (debug) {
            traceWriter.print(" severityLevel " + severityLevel);
          }

        } else if (name.equals(OID_COLUMN_3.concat(String.valueOf(index)))) {

          trainingLevel = vb.value.getInt();
          if (debug) {
            traceWriter.print(" trainingLevel " + trainingLevel);
          }

        } else if (name.equals(OID_COLUMN_4.concat(String.valueOf(index)))) {

          alertGroup = vb.value.getInt();
          if (debug) {
            traceWriter.print(" alertGroup " + alertGroup);
          }

        } else if (name.equals(OID_COLUMN_5.concat(String.valueOf(index)))) {

          alertGroupIndex = vb.value.getInt();
          if (debug) {
            traceWriter.print(" alertGroupIndex " + alertGroupIndex);
          }

        } else if (name.equals(OID_COLUMN_6.concat(String.valueOf(index)))) {

          location = vb.value.getInt();
          if (debug) {
            traceWriter.print(" location " + location);
          }

        } else if (name.equals(OID_COLUMN_7.concat(String.valueOf(index)))) {

          alertCode = vb.value.getInt();
          if (debug) {
            traceWriter.print(" alertCode " + alertCode);
          }

        } else if (name.equals(OID_COLUMN_8.concat(String.valueOf(index)))) {

          // Only the description is read as a string; every other matched column is read with
          // getInt().
          description = vb.value.getString();
          if (debug) {
            traceWriter.print(" description " + description);
          }

        }
        // Debug tracing prints every binding, including those that matched no column and are
        // otherwise ignored.
        if (debug) {
          vb.name.print(traceWriter);
          vb.value.print(traceWriter);
        }
      }
      // Stamped after the loop, so timestamp marks when this parse completed.
      timestamp = new Date().getTime();

      if (debug) {
        traceWriter.flush();
      }

    } else {
      throw new SnmpDecodeException("message");
    }
  }
}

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
 * This class can be used to decode a printer alert SNMP Trap datagram.
 */

public 
class SnmpTrapDecoder  {

	private boolean debug = false;
	private int trapIndex;
	private int severityLevel;
	private int trainingLevel;
	private int alertGroup;
	private int alertGroupIndex;
	private int location;
	private int alertCode;
	private String description;
	private long timestamp;
	private String community; 
    
    static PrintWriter log = new PrintWriter(System.err);
    
	/**
	 * Each prefix is followed by the alert index read from the first varbind to form the full OID
	 * that is matched below.
	 */
	private String alertTypeOidPrefix      = "1.3.6.1.2.1.43.18.1.1.1.1.";
    private String severityOidPrefix       = "1.3.6.1.2.1.43.18.1.1.2.1.";
    private String trainingOidPrefix       = "1.3.6.1.2.1.43.18.1.1.3.1.";
    private String alertGroupOidPrefix     = "1.3.6.1.2.1.43.18.1.1.4.1.";
    private String alertGroupIndexOidPrefix= "1.3.6.1.2.1.43.18.1.1.5.1.";
    private String locationOidPrefix       = "1.3.6.1.2.1.43.18.1.1.6.1.";
    private String alertCodeOidPrefix      = "1.3.6.1.2.1.43.18.1.1.7.1.";
    private String descriptionOidPrefix    = "1.3.6.1.2.1.43.18.1.1.8.1.";
    /**
     * No varbind is compared against this prefix in parseTrap.
     */
    private String oidPrefix9    = "1.3.6.1.2.1.43.18.1.1.9.1.";
	
    // Alert code constants
    public final int CODE_A_1 = 1;
    /**
     * Numbering in several groups skips values, e.g. no 2 here, so a constant's suffix is not its
     * value.
     */
    public final int CODE_A_2 = 3;
    public final int CODE_A_3 = 4;
    public final int CODE_A_4 = 5;

    public final int CODE_B_1 = 1;
    public final int CODE_B_2 = 2;
    public final int CODE_B_3 = 3;
    public final int CODE_B_4 = 4;
    public final int CODE_B_5 = 5;
    public final int CODE_B_6 = 6;
    public final int CODE_B_7 = 7;
    
    public final int CODE_C_1 = 1;
    public final int CODE_C_2 = 3;
    public final int CODE_C_3 = 4;
    public final int CODE_C_4 = 5;
    public final int CODE_C_5 = 6;
    public final int CODE_C_6 = 7;
    public final int CODE_C_7 = 8;
    public final int CODE_C_8 = 9;
    public final int CODE_C_9 = 10;
    public final int CODE_C_10= 11;
    public final int CODE_C_11= 12;
    public final int CODE_C_12= 13;
    public final int CODE_C_13= 14;
    public final int CODE_C_14= 15;
    public final int CODE_C_15= 16;
    public final int CODE_C_16= 17;
    public final int CODE_C_17= 18;
    
    public final int CODE_D_1 = 1;
    public final int CODE_D_2 = 2;
    public final int CODE_D_3 = 3;
    public final int CODE_D_4 = 4;
    public final int CODE_D_5 = 5;
    public final int CODE_D_6 = 6;
    public final int CODE_D_7 = 7;
    public final int CODE_D_8 = 8;
    public final int CODE_D_9 = 9;
    public final int CODE_D_10 = 10;
    public final int CODE_D_11 = 11;
    public final int CODE_D_12 = 12;
    public final int CODE_D_13 = 13;
    public final int CODE_D_14 = 14;
    public final int CODE_D_15 = 15;
    public final int CODE_D_16 = 16;
    public final int CODE_D_17 = 17;
    public final int CODE_D_18 = 18;
    public final int CODE_D_19 = 19;
    public final int CODE_D_20 = 20;
    public final int CODE_D_21 = 21;
    public final int CODE_D_22 = 22;
    public final int CODE_D_23 = 23;
    public final int CODE_D_24 = 24;
    public final int CODE_D_25 = 25;
    public final int CODE_D_26 = 26;
    public final int CODE_D_27 = 27;
    public final int CODE_D_28 = 28;
    public final int CODE_D_29 = 29;
    public final int CODE_D_30 = 30;
    public final int CODE_D_31 = 32;
    public final int CODE_D_32 = 33;
    public final int CODE_D_33 = 34;
    public final int CODE_D_34 = 35;
    public final int CODE_D_35 = 36;
    public final int CODE_D_36 = 37;
    public final int CODE_D_37 = 38;

    public final int CODE_E_1 = 503;
    public final int CODE_E_2 = 504;
    public final int CODE_E_3 = 505;
    public final int CODE_E_4 = 506;
    public final int CODE_E_5 = 507;

    public final int CODE_F_1 = 801;
    public final int CODE_F_2 = 802;
    public final int CODE_F_3 = 803;
    public final int CODE_F_4 = 804;
    public final int CODE_F_5 = 805;
    public final int CODE_F_6 = 806;
    public final int CODE_F_7 = 807;
    public final int CODE_F_8 = 808;
    	
    public final int CODE_F_9 =  809;
    public final int CODE_F_10 = 810;
    public final int CODE_F_11 = 811;
    public final int CODE_F_12 = 812;
    public final int CODE_F_13 = 813;
    
    public final int CODE_G_1 =  901;
    public final int CODE_G_2 = 902;
    public final int CODE_G_3 = 903;
    public final int CODE_G_4 = 904;

    public final int CODE_H_1 =  1001;
    public final int CODE_H_2 = 1002;
    public final int CODE_H_3 = 1003;
    public final int CODE_H_4 = 1004;
    public final int CODE_H_5 = 1005;

    public final int CODE_I_1 =  1101;
    public final int CODE_I_2 = 1102;
    public final int CODE_I_3 = 1103;
    public final int CODE_I_4 = 1104;
    public final int CODE_I_5 = 1105;
    public final int CODE_I_6 = 1106;
    public final int CODE_I_7 = 1107;
    public final int CODE_I_8 = 1108;
    public final int CODE_I_9 = 1109;
    public final int CODE_I_10 = 1110;
    public final int CODE_I_11 = 1111;
    public final int CODE_I_12 = 1112;
    public final int CODE_I_13 = 1113;
    public final int CODE_I_14 = 1114;
    public final int CODE_I_15 = 1115;
    
    public final int CODE_J_1 =  1301;
    public final int CODE_J_2 = 1302;
    public final int CODE_J_3 = 1303;

    public final int CODE_K_1 = 1501;
    public final int CODE_K_2 = 1502;
    public final int CODE_K_3 = 1503;
    public final int CODE_K_4 = 1504;
    public final int CODE_K_5 = 1505;
    public final int CODE_K_6 = 1506;
    public final int CODE_K_7 = 1507;
    public final int CODE_K_8 = 1509;

    public final int CODE_L_1 = 1801;
    
	
	/**
	 * Create the SNMP Trap Decoder.
	 */
	public SnmpTrapDecoder() {
        
	}	

	/**
	 * Hook for subclasses; does nothing by default.
	 */
    public void onTrap() {
	}
    
	/**
	 * Return the alert index value
	 * @return alert table index of current active alerts
	 */
	protected int getIndex() {
		return trapIndex;
	}
    
	/**
	 * Return the alert severity level value
	 * @return alert severity of current active alert
	 */
	protected int getSeverityLevel() {
		return severityLevel;
	}
    
	/**
	 * Return the alert training level value
	 * @return alert training level of current active alert
	 */
	protected int getTrainingLevel() {
		return trainingLevel;
	}
    
	/**
	 * Return the alert group value
	 * @return alert group of current active alert
	 */
	protected int getAlertGroup() {
		return alertGroup;
	}
    
	/**
	 * Return the alert group index value
	 * @return alert group index of current active alert
	 */
	protected int getAlertGroupIndex() {
		return alertGroupIndex;
	}
    
	/**
	 * Return the alert location value
	 * @return alert location of current active alert
	 */
	protected int getLocation() {
		return location;
	}
    
	/**
	 * Return the alert code value
	 * @return alert code of current active alert
	 */
	protected int getAlertCode() {
		return alertCode;
	}
    
	/**
	 * Return the alert description value
	 * @return alert description of current active alert
	 */
	protected String getDescription() {
		return description;
	}
    
	/**
	 * Return the timestamp value
	 * @return timestamp
	 */
	protected long getTimestamp() {
		return timestamp;
	}
    
	/**
	 * Return the community value
	 * @return community
	 */
	protected String getCommunity() {
		return community;
	}
    
	/**
	 * Set the community value
	 */
	protected void setCommunity(String community) {
		this.community = community;
	}
    
	/**
	 * This object can be used to decode SNMPv1 Trap datagrams .
	 *
	 * @param is the snmp trap sent from printer to decode
	 * @exception IOException if there are communications problems
	 * 
	 */
	protected void parseTrap(InputStream is) throws IOException, SnmpException {
		Asn1Value message = Asn1Value.decode(is);

		if (message.content instanceof Vector) {
			Vector messageSeq = (Vector)message.content;
			Asn1Value messageVbl = null;
			try {
				// A missing version, community or PDU element becomes an SnmpDecodeException
				// naming the part, instead of an index exception.
				messageVbl = (Asn1Value)messageSeq.elementAt(0);
			} catch(ArrayIndexOutOfBoundsException e) {
				throw new SnmpDecodeException("version");
			}
			
			int i = messageVbl.getInt();
			// Version 0 is the SNMPv1 encoding; any other version is rejected.
			if (i != 0) {
				throw new SnmpDecodeException("illegal version");
			}
			
			Asn1Value community = null;
			try {
				// The community value is read but not stored; the community field changes only
				// through setCommunity.
				community = (Asn1Value)messageSeq.elementAt(1);
			} catch(ArrayIndexOutOfBoundsException e) {
				throw new SnmpDecodeException("community");
			}
			
			Asn1Value pduVbl = null;
			try {
				pduVbl = (Asn1Value)messageSeq.elementAt(2);
			} catch(ArrayIndexOutOfBoundsException e) {
				throw new SnmpDecodeException("pdu missing");
			}

			// The PDU fields are taken by position with no checks, so a short or malformed PDU
			// throws a runtime exception instead of SnmpDecodeException.
			Vector pduSeq = (Vector)pduVbl.content;
			Asn1Value enterpriseVbl = (Asn1Value)pduSeq.elementAt(0);
			if (debug) {
				log.print(" enterprise : ");
				enterpriseVbl.print(log);
			}
			
			Asn1Value agentAddressVbl = (Asn1Value)pduSeq.elementAt(1);
			if (debug) {
				log.print(" agentAddress : ");
				agentAddressVbl.print(log);
			}
			
			Asn1Value gentrapVbl = (Asn1Value)pduSeq.elementAt(2);
			if (debug) {
				log.print(" gentrap: ");
				gentrapVbl.print(log);
			}

			Asn1Value spectrapVbl = (Asn1Value)pduSeq.elementAt(3);
			if (debug) {
				log.print(" spectrap ");
				spectrapVbl.print(log);
			}
			
			Asn1Value timeStampVbl = (Asn1Value)pduSeq.elementAt(4);
			if (debug) {
				System.out.println( "timeStamp content=\t"+timeStampVbl.content+"" );
				System.out.println( "timeStamp identifier=\t"+timeStampVbl.identifier+"" );
				
				log.print(" timeStamp ");
				timeStampVbl.print(log);
			}

			Vector varbinds = Varbind.decodeSequence((Asn1Value)pduSeq.
							  elementAt(5));
			if (debug) {
				log.print(" \r\nvarbinds ");
			}
			
			boolean readIndex;
			String oid;

			// the first varbind carries the alert index
			readIndex = true;
			// Varbinds whose OID matches no prefix are skipped; a repeated OID overwrites the
			// earlier value.
			for (Enumeration e = varbinds.elements(); e.hasMoreElements();){
				Varbind vb = (Varbind)e.nextElement();
				oid = ((OID)vb.name.content).toString();
				if (readIndex) {
					trapIndex = vb.value.getInt();
					if (debug) {
						log.print(" index "+trapIndex);
					}
					readIndex = false;
				}
				else if (oid.equals(severityOidPrefix.concat(String.valueOf(trapIndex)))) {
					severityLevel = vb.value.getInt();
					if (debug) {
						log.print(" severityLevel "+severityLevel);
					}
				}
				else if (oid.equals(trainingOidPrefix.concat(String.valueOf(trapIndex)))) {
					trainingLevel = vb.value.getInt();
					if (debug) {
						log.print(" trainingLevel "+trainingLevel);
					}
				}
				else if (oid.equals(alertGroupOidPrefix.concat(String.valueOf(trapIndex)))) {
					alertGroup = vb.value.getInt();
					if (debug) {
						log.print(" alertGroup "+alertGroup);
					}
				}
				else if (oid.equals(alertGroupIndexOidPrefix.concat(String.valueOf(trapIndex)))) {
					alertGroupIndex = vb.value.getInt();
					if (debug) {
						log.print(" alertGroupIndex "+alertGroupIndex);
					}
				}
				else if (oid.equals(locationOidPrefix.concat(String.valueOf(trapIndex)))) {
					location = vb.value.getInt();
					if (debug) {
						log.print(" location "+location);
					}
				}
				else if (oid.equals(alertCodeOidPrefix.concat(String.valueOf(trapIndex)))) {
					alertCode = vb.value.getInt();
					if (debug) {
						log.print(" alertCode "+alertCode);
					}
				}
				else if (oid.equals(descriptionOidPrefix.concat(String.valueOf(trapIndex)))) {
					description = vb.value.getString();
					if (debug) {
						log.print(" description "+description);
					}
				}
				if (debug) {
					vb.name.print(log);
					vb.value.print(log);
				}
			}

			// record when the trap was decoded
			timestamp = new Date().getTime();

			if (debug) {
				log.flush();
			}
		} else {
			throw new SnmpDecodeException("message");
		}
	}
	
	// END decoder
}

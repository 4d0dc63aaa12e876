/*
 * Decodes one SNMPv1 trap message from a stream and keeps the Printer MIB alert fields it carries
 * as instance state. service reads the outer sequence (version, community, PDU) and rejects any
 * version other than 0. It then reads the PDU fields by position, sets the cold-start flag for
 * generic trap 0, and matches each varbind name against the alert-table column prefixes, using the
 * first varbind's value as the row index. The getters expose the stored values once service has
 * returned. The IP address never comes from the message, so the caller supplies it through
 * setIpAddress.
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
 * service never resets the fields it fills, so an instance reused for a second trap keeps any
 * value the second trap does not carry, and unset fields stay at 0 or null.
 */
public class PpmTrap {
	/**
	 * When true, service prints each decoded part to err and also prints the time stamp's content
	 * and identifier to System.out; err is flushed only on this path.
	 */
	private boolean debugTrap 				= false;             

	/**
	 * Taken from the first varbind and appended to each column prefix below to build the exact
	 * names that the other varbinds must carry.
	 */
	private int index;
	private int severityLevel;
	private int trainingLevel;
	private int alertGroup;
	private int alertGroupIndex;
	private int location;
	private int alertCode;
	private String description;
	/**
	 * Holds the receiver's clock in milliseconds since the epoch, read when decoding ends, not the
	 * PDU's own time stamp.
	 */
	private long timeTicks;
	/**
	 * service never assigns this; it stays null until setIpAddress is called.
	 */
	private String IpAddress;
	/**
	 * service only ever sets this to true, so after a cold-start trap it stays true until
	 * setColdStart(false) is called.
	 */
	private boolean coldStart;
	
	/**
	 * Static, so all instances share one buffered writer; text reaches standard error only when it
	 * is flushed.
	 */
	static PrintWriter err  = new PrintWriter(System.err);

	//OID for Printer MIB trap information or notifications..
	private static final String OID_INDEX 			= "1.3.6.1.2.1.43.18.1.1.1.1.";	
	/**
	 * Each prefix ends in ".1." so that appending the index gives a full instance name, e.g. index
	 * 7 turns this one into 1.3.6.1.2.1.43.18.1.1.2.1.7, which must equal a varbind name exactly.
	 */
	private static final String OID_SEVERITY_LEVEL 	= "1.3.6.1.2.1.43.18.1.1.2.1.";
	private static final String OID_TRAINING_LEVEL 	= "1.3.6.1.2.1.43.18.1.1.3.1.";
	private static final String OID_GROUP 			= "1.3.6.1.2.1.43.18.1.1.4.1.";
	private static final String OID_GROUP_INDEX 	= "1.3.6.1.2.1.43.18.1.1.5.1.";
	private static final String OID_LOCATION 		= "1.3.6.1.2.1.43.18.1.1.6.1.";
	private static final String OID_CODE 			= "1.3.6.1.2.1.43.18.1.1.7.1.";
	private static final String OID_DESCRIPTION 	= "1.3.6.1.2.1.43.18.1.1.8.1.";
	private static final String OID_TIME 			= "1.3.6.1.2.1.43.18.1.1.9.1.";

	//Severity Level
	public static final int SEVERITY_LEVEL_OTHER 				= 1;
	/**
	 * service stores the raw integer it receives, so a value with no constant here passes through
	 * unchanged.
	 */
	public static final int SEVERITY_LEVEL_CRITICAL 			= 3;
	public static final int SEVERITY_LEVEL_WARNING_UNARY 		= 4;
	public static final int SEVERITY_LEVEL_WARNING_BINARY 	= 5;

	//Training Level
	public static final int TRAIN_LEVEL_OTHER 				= 1;
	public static final int TRAIN_LEVEL_UNKOWN 				= 2;
	public static final int TRAIN_LEVEL_UNTRAINED 			= 3;
	public static final int TRAIN_LEVEL_TRAINED 			= 4;
	public static final int TRAIN_LEVEL_FILEDSERVICE 		= 5;
	public static final int TRAIN_LEVEL_MANAGEMENT 			= 6;
	public static final int TRAIN_LEVEL_NO_INTERVENTION 	= 7;

	//Alert Group
	public static final int ALERT_GROUP_OTHER 				= 1;
	public static final int ALERT_GROUP_HOST_STORAGE 		= 3;
	public static final int ALERT_GROUP_HOST_DEVICE 		= 4;
	public static final int ALERT_GROUP_GENERAL_PRINTER 	= 5;
	public static final int ALERT_GROUP_COVER 				= 6;
	public static final int ALERT_GROUP_LOCALIZATION 		= 7;
	public static final int ALERT_GROUP_INPUT 				= 8;
	public static final int ALERT_GROUP_OUTPUT 				= 9;
	public static final int ALERT_GROUP_MARKER 				= 10;
	public static final int ALERT_GROUP_MARKER_SUPPLIES 	= 11;
	public static final int ALERT_GROUP_MARKER_COLORANT 	= 12;
	public static final int ALERT_GROUP_MEDIA_PATH 			= 13;
	public static final int ALERT_GROUP_CHANNEL 			= 14;
	public static final int ALERT_GROUP_INTERPRETER 		= 15;
	public static final int ALERT_GROUP_CONSOLE_DISPLAY 	= 16;
	public static final int ALERT_GROUP_CONSOLE_LIGHTS 		= 17;
	public static final int ALERT_GROUP_ALERT 				= 18;

	// Alert Code
	public static final int ALERT_CODE_OTHER 										= 1;
	public static final int ALERT_CODE_UNKOWN 										= 2;
	public static final int ALERT_CODE_COVER_OPENED 								= 3;
	public static final int ALERT_CODE_COVER_CLOSED 								= 4;
	public static final int ALERT_CODE_INTERLOCK_OPENED 							= 5;
	public static final int ALERT_CODE_INTERLOCK_CLOSED 							= 6;
	public static final int ALERT_CODE_CONFIG_CHANGED 								= 7;
	public static final int ALERT_CODE_JAMMED 										= 8;
	public static final int ALERT_CODE_SUBUNIT_MISSING 								= 9;
	public static final int ALERT_CODE_SUBUNIT_LIFE_ALMOST_OVER 					= 10;
	public static final int ALERT_CODE_SUBUNIT_LIFE_OVER 							= 11;
	public static final int ALERT_CODE_SUBUNIT_ALMOST_EMPTY 						= 12;
	public static final int ALERT_CODE_SUBUNIT_EMPTY 								= 13;
	public static final int ALERT_CODE_SUBUNIT_ALMOST_FULL 							= 14;
	public static final int ALERT_CODE_SUBUNIT_FULL 								= 15;
	public static final int ALERT_CODE_SUBUNIT_NEAR_LIMIT 							= 16;
	public static final int ALERT_CODE_SUBUNIT_AT_LIMIT 							= 17;
	public static final int ALERT_CODE_SUBUNIT_OPENED 								= 18;
	public static final int ALERT_CODE_SUBUNIT_CLOSED 								= 19;
	public static final int ALERT_CODE_SUBUNIT_TURNED_ON 							= 20;
	public static final int ALERT_CODE_SUBUNIT_TURNED_OFF 							= 21;
	public static final int ALERT_CODE_SUBUNIT_OFFLINE 								= 22;
	public static final int ALERT_CODE_SUBUNIT_POWER_SAVER 							= 23;
	public static final int ALERT_CODE_SUBUNIT_WARMING_UP 							= 24;
	public static final int ALERT_CODE_SUBUNIT_ADDED 								= 25;
	public static final int ALERT_CODE_SUBUNIT_REMOVED 								= 26;
	public static final int ALERT_CODE_SUBUNIT_RESOURCE_ADDED 						= 27;
	public static final int ALERT_CODE_SUBUNIT_RESOURSE_REMOVED 					= 28;
	public static final int ALERT_CODE_SUBUNIT_RECOVERABLE_FAILURE 					= 29;
	public static final int ALERT_CODE_SUBUNIT_UNRECOVERABLE_FAILURE 				= 30;
	public static final int ALERT_CODE_SUBUNIT_RECOVERABLE_STORAGE_ERROR 			= 32;
	public static final int ALERT_CODE_SUBUNIT_MOTOR_FALIURE 						= 33;
	public static final int ALERT_CODE_SUBUNIT_MEMORY_EXHAUSTED 					= 34;
	public static final int ALERT_CODE_SUBUNIT_UNDER_TEMPERATURE 					= 35;
	public static final int ALERT_CODE_SUBUNIT_OVER_TEMPERATURE 					= 36;
	public static final int ALERT_CODE_SUBUNIT_TIMING_FAILURE 						= 37;
	public static final int ALERT_CODE_SUBUNIT_THEMISTOR_FAILURE 					= 38;
	/**
	 * The hundreds part of these codes equals an ALERT_GROUP value, e.g. 801 / 100 = 8 =
	 * ALERT_GROUP_INPUT and 1101 / 100 = 11 = ALERT_GROUP_MARKER_SUPPLIES; service does not
	 * cross-check the code against the received group.
	 */
	public static final int ALERT_CODE_POWER_UP 									= 503;
	public static final int ALERT_CODE_POWER_DOWN 									= 504;
	public static final int ALERT_CODE_NMS_RESET 									= 505;
	public static final int ALERT_CODE_MANUAL_RESET 								= 506;
	public static final int ALERT_CODE_READY_TO_PRINT 								= 507;

	public static final int ALERT_CODE_MEDIA_TRAY_MISSING 							= 801;
	public static final int ALERT_CODE_MEDIA_SIZE_CHANGE 							= 802;
	public static final int ALERT_CODE_MEDIA_WEIGHT_CHANGED 						= 803;
	public static final int ALERT_CODE_MEDIA_TYPE_CHANGED 							= 804;
	public static final int ALERT_CODE_MEDIA_COLOR_CHANGED 							= 805;
	public static final int ALERT_CODE_MEIDA_FORM_CHANGED 							= 806;
	public static final int ALERT_CODE_MEDIA_SUPPLY_LOW 							= 807;
	public static final int ALERT_CODE_MEDIA_SUPPLY_EMPTY 							= 808;
	public static final int ALERT_CODE_MEDIA_CHANGE_REQUEST 						= 809;
	public static final int ALERT_CODE_MEDIA_MAUNAL_INPUT_REQUEST 					= 810;
	public static final int ALERT_CODE_MEDIA_TRAY_POSITION_FAILURE 					= 811;
	public static final int ALERT_CODE_MEDIA_TRAY_ELEVATION_FAILURE 				= 812;
	public static final int ALERT_CODE_MEDIA_CANNOT_FEED_SIZE_SELECT 				= 813;

	public static final int ALERT_CODE_OUTPUTMEDIA_TRAY_MISSING 					= 901;
	public static final int ALERT_CODE_OUTPUTMEDIA_TRAY_ALMOST_FULL 				= 902;
	public static final int ALERT_CODE_OUTPUTMEDIA_TRAY_FULL 						= 903;
	public static final int ALERT_CODE_OUTPUTMAILBOX_SELECT_FAILURE 				= 904;

	public static final int ALERT_CODE_FUSER_UNDER_TEMERATURE 						= 1001; 
	public static final int ALERT_CODE_FUSER_OVER_TEMERATURE 						= 1002; 
	public static final int ALERT_CODE_FUSER_TIMING_FAILURE 						= 1003; 
	public static final int ALERT_CODE_FUSER_THERMISTOR_FAILURE 					= 1004; 
	public static final int ALERT_CODE_MARKER_ADJUSTING_PRINT_QUALITY 				= 1005;

	public static final int ALERT_CODE_TONER_EMPTY 									= 1101; 
	public static final int ALERT_CODE_INK_EMPTY 									= 1102; 
	public static final int ALERT_CODE_RIBBON_EMPTY 								= 1103; 
	public static final int ALERT_CODE_TONER_ALMOST_EMPTY 							= 1104; 
	public static final int ALERT_CODE_INK_ALMOST_EMPTY 							= 1105; 
	public static final int ALERT_CODE_RIBBON_ALMOST_EMPTY 							= 1106; 
	public static final int ALERT_CODE_TONER_RECEPTACLE_ALMOST_FULL 				= 1107; 
	public static final int ALERT_CODE_INK_RECEPTACLE_ALMOST_FULL 					= 1108; 
	public static final int ALERT_CODE_TONER_RECEPTACLE_FULL 						= 1109; 
	public static final int ALERT_CODE_INK_RECEPTACLE_FULL 							= 1110; 
	public static final int ALERT_CODE_OPC_ALMOST_OVER 								= 1111; 
	public static final int ALERT_CODE_OPC_LIFE_OVER 								= 1112; 
	public static final int ALERT_CODE_DEVELOPER_ALMOST_EMPTY 						= 1113;
	public static final int ALERT_CODE_DEVELOPER_EMPTY 								= 1114;
	public static final int ALERT_CODE_TONER_MISSING 								= 1115; 
	public static final int ALERT_CODE_MEDIAPATH_TRAY_MISSING 						= 1301; 
	public static final int	ALERT_CODE_MEDIAPATH_TRAY_ALMOST_FULL 					= 1302;
	public final int 		ALERT_CODE_MEDIAPATH_TRAY_FULL 							= 1303;

	public static final int ALERT_CODE_MEMORY_INCREASE 								= 1501; 
	public static final int ALERT_CODE_MEMORY_DECREASE 								= 1502; 
	public static final int ALERT_CODE_CARTRIDGE_ADDED 								= 1503; 
	public static final int ALERT_CODE_CARTRIDGE_DELETED 							= 1504;
	public static final int ALERT_CODE_RESOURSE_ADDED 								= 1505; 
	public static final int ALERT_CODE_RESOURSE_DELETED 							= 1506; 
	public static final int ALERT_CODE_RESOURSE_UNAVAILABLE 						= 1507; 
	public static final int ALERT_CODE_COMPLEX_PAGE_ENCOUNTER 						= 1509; 

	public static final int ALERT_CODE_ALERT_REMOVAL_OBCE 							= 1801; 

	/**
	 * These follow the generic-trap field of an SNMPv1 trap PDU; service tests only for
	 * GENTRAP_COLDSTART.
	 */
	public static final int GENTRAP_COLDSTART  	= 0;
	public static final int GENTRAP_WARMSTART  	= 1;
	public static final int GENTRAP_LINKDOWN	= 2;
	public static final int GENTRAP_LINKUP		= 3;
	public static final int GENTRAP_AUTHFAIL	= 4;
	public static final int GENTRAP_EGPLOSS		= 5;
	public static final int GENTRAP_ENTSPEC		= 6;	//Enterprise Specific

	public void PpmTrap(){
	}

	protected int getindex(){
		return index;
	}

	protected boolean isColdStart(){
		return coldStart;
	}

	protected void setColdStart(boolean coldStart){
		this.coldStart = coldStart;
	}

	protected int getSeverityLevel(){
		return severityLevel;
	}

	protected int getTrainingLevel(){
		return trainingLevel;
	}

	protected int getAlertGroup(){
		return alertGroup;
	}

	protected int getAlertGroupIndex(){
		return alertGroupIndex;
	}

	protected int getLocation(){
		return location;
	}

	/**
	 * Returns 0 if no varbind named the code column for the received index.
	 */
	protected int getAlertCode(){
		return alertCode;
	}

	protected String getDescription(){
		return description;
	}

	/**
	 * Milliseconds since the epoch as read by service, suitable for new Date(getTimeTicks()).
	 */
	protected long getTimeTicks(){
		return timeTicks;
	}

	protected String getPrinterIpAdd(){
		return IpAddress; 
	}

	/**
	 * Needed because the agent address in the PDU is read only for debug output and never stored.
	 */
	protected void setIpAddress(String IpAdd){
		IpAddress = IpAdd; 
	}

	/**
	 * Reads exactly one message from request and fills the fields as a side effect. It throws
	 * SnmpDecodeException when the message is not a sequence, lacks version, community or PDU, or
	 * has a version other than 0. The six PDU fields are read without those guards, so a PDU with
	 * fewer elements ends in an ArrayIndexOutOfBoundsException instead.
	 */
	protected void service (InputStream request) throws IOException, SnmpException
	{
		// Decodes a single ASN.1 value from the stream; a constructed sequence arrives with a
		// Vector as its content.
		Asn1Value value = Asn1Value.decode(request);

		if (value.content instanceof Vector) {
			Vector snmpMsgParts = (Vector) value.content;
			Asn1Value version;
			try {
				version = (Asn1Value) snmpMsgParts.elementAt(0);
			} catch (ArrayIndexOutOfBoundsException e) {
				throw new SnmpDecodeException("version");	
			}
			// Version 0 is the SNMPv1 encoding, whose trap PDU layout the positional reads below
			// assume.
			if (version.getInt() != 0) {
				throw new SnmpDecodeException("illegal version");	
			}
			Asn1Value community;
			try {
				// Only the element's presence is required here; its value is not used further in
				// this method.
				community = (Asn1Value) snmpMsgParts.elementAt(1);
			} catch (ArrayIndexOutOfBoundsException e) {
				throw new SnmpDecodeException("community");	
			}

			// get the trap pdu
			Asn1Value pdu;
			try {
				pdu = (Asn1Value) snmpMsgParts.elementAt(2);
			} catch (ArrayIndexOutOfBoundsException e) {
				throw new SnmpDecodeException("pdu missing");	
			}

			// The PDU content is cast directly, so it must be a constructed value whose elements
			// are enterprise, agent address, generic trap, specific trap, time stamp and varbind
			// list, in that order.
			Vector pduParts = (Vector) pdu.content;

			//Enterprise ID
			Asn1Value enterprise = (Asn1Value) pduParts.elementAt(0);
			if(debugTrap) {
				err.print (" enterprise : " );
				enterprise.print (err);
			}

			//Agent Address
			Asn1Value agentAddress = (Asn1Value) pduParts.elementAt(1);
			if(debugTrap) {
				err.print (" agentAddress : ");
				agentAddress.print (err);
			}
			//General Trap
			Asn1Value genTrap = (Asn1Value) pduParts.elementAt(2);
			if(debugTrap) {
				err.print (" gentrap: ");
				genTrap.print (err);
			}
			// Any other generic trap value leaves coldStart as it already was.
			if (genTrap.getInt() == GENTRAP_COLDSTART )
				setColdStart(true);			

			//Specify Trap
			Asn1Value specTrap = (Asn1Value) pduParts.elementAt(3);
			if(debugTrap) {
				err.print (" spectrap ");
				specTrap.print (err);
			}

			//Time Stamp
			Asn1Value timeStamp = (Asn1Value) pduParts.elementAt(4);
			if(debugTrap) {
				System.out.println("timeStamp content=\t"+timeStamp.content);
				System.out.println("timeStamp identifier=\t"+timeStamp.identifier);
				err.print (" timeStamp ");
				timeStamp.print (err);
			}

			// get the varbindList
			Asn1Value varbinds = (Asn1Value) pduParts.elementAt(5);
			// Produces the varbinds in the order they appear in the message, which the index rule
			// below depends on.
			Vector decoded = Varbind.decodeSequence (varbinds);

			if(debugTrap) {
				err.print (" \r\nvarbinds ");
			}
			// Marks that the next varbind is the one whose value supplies the row index.
			boolean firstElement = true;

			for (Enumeration e = decoded.elements(); e.hasMoreElements();) {

				Varbind varbind = (Varbind) e.nextElement();
				// that's the varbind name, that includes all digits of the received varbind name OID
				String oid = ((OID) varbind.name.content).toString();
				
				// The first varbind's name is not checked; its value alone becomes index, so if
				// the agent sends a different varbind first, none of the later names match and the
				// fields stay unchanged.
				if (firstElement) {
					//The index value assume will be first element, itself is not belongs to any group
					index = varbind.value.getInt();
					if(debugTrap) {
						err.print (" index "+ index);
					}
					firstElement = false;
				} else if (oid.equals(OID_SEVERITY_LEVEL + String.valueOf(index))){
					severityLevel = varbind.value.getInt();
					if(debugTrap) {
						err.print (" severityLevel "+ severityLevel);
					}
				} else if (oid.equals(OID_TRAINING_LEVEL + String.valueOf(index))){
					trainingLevel = varbind.value.getInt();
					if(debugTrap) {
						err.print (" trainingLevel "+ trainingLevel);
					}
				} else if (oid.equals(OID_GROUP + String.valueOf(index))){
					alertGroup= varbind.value.getInt();
					if(debugTrap) {
						err.print (" alertGroup "+ alertGroup);
					}
				} else if (oid.equals(OID_GROUP_INDEX + String.valueOf(index))){
					alertGroupIndex= varbind.value.getInt();
					if(debugTrap) {
						err.print (" alertGroupIndex "+ alertGroupIndex);
					}
				} else if (oid.equals(OID_LOCATION + String.valueOf(index))){
					location= varbind.value.getInt();
					if(debugTrap) {
						err.print (" location "+ location);
					}
				} else if (oid.equals(OID_CODE + String.valueOf(index))){
					alertCode = varbind.value.getInt();
					if(debugTrap) {
						err.print (" alertCode "+ alertCode);
					}
				} else if (oid.equals(OID_DESCRIPTION + String.valueOf(index))){
					// The description column is read as a string, while every other column is read
					// with getInt.
					description= varbind.value.getString();
					if(debugTrap) {
						err.print (" description "+ description);
					}
				}
				// Printed for every varbind, including the index varbind and any that matched no
				// column.
				if(debugTrap) {
					varbind.name.print (err);
					varbind.value.print (err);
				}

			}	// end of for loop

			// Set after the loop, so it records when decoding finished, in milliseconds rather
			// than the hundredths of a second used by SNMP time ticks.
			timeTicks = new Date().getTime();

			if(debugTrap) {
				// Output written to err above stays in its buffer until this flush.
				err.flush();	
			}

		} else {
			// Reached when the outer decoded value is not a sequence, so no field is changed.
			throw new SnmpDecodeException ("message");
		}

	}	// end of service method

}	// end PpmTrap class

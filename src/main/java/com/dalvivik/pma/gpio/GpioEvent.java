/*
 * Models one printer event, identified by an integer id, together with the table of id constants
 * and a static catalog of prototype events. setId derives groupID and hasParameters from the range
 * the id falls in. The group then drives getName, getGroupInfo and validateEntity, which build
 * display text from resource labels and check the event against the printer model held by
 * GpioProperties. read decodes a length-prefixed name and an id, and picks a specialised subclass
 * by id range. write emits the same layout, translating power-save ids for model 1.
 * getAvailableEvents filters the catalog by model and by the hardware property.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class GpioEvent extends GpioBaseObject
{

	/**
	 * Every group ID has this top bit set, so a group value can never equal a non-negative event
	 * id.
	 */
	public static final int	MANAGER_EVENT_MASK			= 0x80000000;

	// GROUP ID's - MANAGER_EVENT_MASK
	public static final int	GROUP_NONE					= 0x80000000;
	/**
	 * Each group is the mask ORed with the first id of its range, e.g. 0x80000000 | 0x00000100
	 * gives this value; GROUP_WARNINGS breaks the pattern by adding 1 to the errors group.
	 */
	public static final int GROUP_OPTO_COUPLER			= 0x80000100;
	public static final int GROUP_PSA					= 0x80000200;
	public static final int GROUP_ERRORS				= 0x80000300;
	public static final int GROUP_WARNINGS				= 0x80000301;
	public static final int GROUP_KEY					= 0x80000400;
	public static final int GROUP_ODV					= 0x80000500;
	public static final int GROUP_PAA					= 0x80010000;
	public static final int GROUP_PARAM					= 0x80020000;
	public static final int GROUP_UCP_DATA				= 0x80020100;

	// Opto-coupler
	public static final int	FIRST_OPTO_COUPLER_EVENT	= 0x00000100;

	/**
	 * Inputs are coded in the low byte: bits 4-7 pick a bank of eight and the low three bits the
	 * input, while a low nibble of 8 or more means active, so 0x108 is the active form of 0x100.
	 */
	public static final int	OPTO_COUPLER_1_INACTIVE		= 0x00000100;
	public static final int	OPTO_COUPLER_1_ACTIVE		= 0x00000108;

	// PSA
	public static final int	FIRST_PSA_EVENT				= 0x00000200;
	public static final int	PSA_POWERED_UP				= 0x00000200;
	public static final int	PSA_OFFLINE					= 0x00000201;
	public static final int	PSA_ONLINE					= 0x00000202;
	public static final int	PSA_START_PRINTING			= 0x00000203;
	public static final int	PSA_PRINTED_JOB				= 0x00000204;
	public static final int	PSA_START_PAPER_MOVE		= 0x00000205;
	public static final int	PSA_END_PAPER_MOVE			= 0x00000206;
	public static final int	PSA_DATA_PROCESSING			= 0x00000207;
	public static final int	PSA_DATA_PROCESSED			= 0x00000208;
	public static final int	PSA_BUFFERS_EMPTY			= 0x00000209;
	public static final int	PSA_DATA_PENDING			= 0x0000020A;
	/**
	 * setId rewrites this id to PSA_PAUSED, so an event built with 0x20B reports and writes 0x20C.
	 */
	public static final int	PSA_STATUS_OFFLINE_PAUSED	= 0x0000020B;
	public static final int	PSA_PAUSED					= 0x0000020C;
	public static final int	PSA_SINGLE_LABEL			= 0x0000020E;
	public static final int	PSA_CONTINUES_LABEL			= 0x0000020F;
	public static final int	PSA_END_PRINTING			= 0x00000210;
	public static final int	PSA_CUTTER_CYCLED			= 0x00000211;
	public static final int	PSA_LABEL_FAILED			= 0x00000212;
	/**
	 * read routes ids from 0x280 up to, but not including, 0x2FF to LabelPrintingEvent.
	 */
	public static final int PSA_LABEL_PRINTING			= 0x00000280;
	public static final int PSA_LAST_LABEL_PRINTING		= 0x000002FF;

	// Errors - Warnings
	public static final int	FIRST_ERROR_WARNING_EVENT	= 0x00000300;

	/**
	 * A cleared error code is its set code plus 0x20, e.g. 0x301 and 0x321; validateErrorEvent
	 * subtracts 0x20 from any id at or above this value to find the set partner.
	 * STATUS_IMP_POWER_SAVE_ON shares this value.
	 */
	public static final int FIRST_CLEAR_EVENT			= 0x00000320;

	/**
	 * The catch-all error codes are tested before the 0x20 arithmetic in getErrorInfo and
	 * validateErrorEvent, because subtracting 0x20 from them matches no set code.
	 */
	public static final int ERROR_ANY_SET				= 0x00000350;
	public static final int ERROR_ANY_CLEARED			= 0x00000351;

	/**
	 * Set codes for the non-IMP printers; validateErrorEvent returns 2 for these on model 1.
	 */
	public static final int ERROR_PAPER_OUT_SET			= 0x00000301;
	public static final int ERROR_RIBBON_OUT_SET		= 0x00000302;
	public static final int ERROR_TOF_DETECT_FAULT_SET	= 0x00000308;
	public static final int ERROR_CUTTER_FAULT_SET		= 0x00000312;
	public static final int ERROR_PRINTHEAD_OPEN_SET	= 0x0000030B;
	public static final int ERROR_CUTTER_DOOR_OPEN_SET	= 0x0000031A;
	public static final int ERROR_REWINDER_FULL_SET		= 0x0000031B;

	public static final int ERROR_PAPER_OUT_CLEARED		= 0x00000321;
	public static final int ERROR_RIBBON_OUT_CLEARED	= 0x00000322;
	public static final int ERROR_TOF_DETECT_FAULT_CLEARED	= 0x00000328;
	public static final int ERROR_CUTTER_FAULT_CLEARED	= 0x00000332;
	public static final int ERROR_PRINTHEAD_OPEN_CLEARED= 0x0000032B;
	public static final int ERROR_CUTTER_DOOR_OPEN_CLEARED = 0x0000033A;
	public static final int ERROR_REWINDER_FULL_CLEARED	= 0x0000033B;

	/**
	 * These two ids follow the +0x20 pairing, but setId puts them in GROUP_NONE without parameters
	 * rather than in the error group.
	 */
	public static final int STATUS_POWER_SAVE_ON		= 0x00000306;
	public static final int STATUS_POWER_SAVE_OFF		= 0x00000326;
	
	/**
	 * Set codes that validateErrorEvent accepts only on model 1 and returns 2 for on any other
	 * model.
	 */
	public static final int ERROR_IMP_PLATEN_OPEN_SET	   = 0x0000030C;
	public static final int ERROR_IMP_PAPER_JAM_SET		   = 0x00000313;
	public static final int ERROR_IMP_PAPER_EMPTY_SET	   = 0x00000314;
	public static final int ERROR_IMP_RIBBON_STALL_SET	   = 0x00000316;
	public static final int ERROR_IMP_STACKER_FAULT_SET	   = 0x00000318;
	public static final int ERROR_IMP_STACKER_FULL_SET	   = 0x00000319;
	/**
	 * The model 1 wire codes for power save: getEventId writes 0x320 and 0x340 in place of 0x306
	 * and 0x326, and read maps them back, so in memory the id never depends on the model.
	 */
	public static final int STATUS_IMP_POWER_SAVE_ON	   = 0x00000320;


	/**
	 * Cleared forms of the IMP errors, again set code plus 0x20, e.g. 0x30C becomes 0x32C.
	 */
	public static final int ERROR_IMP_PLATEN_OPEN_CLEARED	   = 0x0000032C;
	public static final int ERROR_IMP_PAPER_JAM_CLEARED		   = 0x00000333;
	public static final int ERROR_IMP_PAPER_EMPTY_CLEARED	   = 0x00000334;
	public static final int ERROR_IMP_RIBBON_STALL_CLEARED	   = 0x00000336;
	public static final int ERROR_IMP_STACKER_FAULT_CLEARED	   = 0x00000338;
	public static final int ERROR_IMP_STACKER_FULL_CLEARED	   = 0x00000339;
	public static final int STATUS_IMP_POWER_SAVE_OFF		   = 0x00000340;

	/**
	 * setId files these, and the two WARNING_ANY ids, under GROUP_WARNINGS; every other id from
	 * 0x300 to 0x3FF becomes an error unless it is a status or label-presence id.
	 */
	public static final int WARNING_RIBBON_LOW_SET		= 0x0000031D;
	public static final int WARNING_RIBBON_LOW_CLEARED	= 0x0000033D;

	public static final int WARNING_ANY_SET				= 0x00000352;
	public static final int WARNING_ANY_CLEARED			= 0x00000353;

	/**
	 * Although these sit in the error range, setId gives them GROUP_NONE, and validateEntity
	 * returns 2 for them on model 1.
	 */
	public static final int LABEL_PRESENT				= 0x00000307;
	public static final int LABEL_TAKEN					= 0x00000327;

	// Panel
	public static final int	FIRST_KEY_EVENT				= 0x00000400;
	/**
	 * Exclusive upper bound of the key range, equal to FIRST_ODV_EVENT; read treats 0x400 up to
	 * 0x4FF as key ids.
	 */
	public static final int	LAST_KEY_EVENT			    = 0x00000500;

	/**
	 * The key tables for the different panels reuse the same values from 0x400, so one number
	 * names different keys depending on the panel; constants from two tables cannot share one
	 * switch.
	 */
	public static final int	KEY_ON_OFFLINE				= 0x00000400;
	public static final int	KEY_MENU					= 0x00000401;
	public static final int	KEY_ENTER					= 0x00000402;
	public static final int	KEY_LEFT					= 0x00000403;
	public static final int	KEY_RIGHT					= 0x00000404;
	public static final int	KEY_UP						= 0x00000405;
	public static final int	KEY_DOWN					= 0x00000406;
	public static final int KEY_FEED					= 0x00000407;
	public static final int KEY_PAUSE					= 0x00000408;
	public static final int KEY_CANCEL					= 0x00000409;

	public static final int	KEY_T4M_FEED				= 0x00000400;
	public static final int	KEY_T4M_PAUSE				= 0x00000401;
	public static final int	KEY_T4M_ENTER				= 0x00000402;
	public static final int	KEY_T4M_CANCEL			    = 0x00000403;
	public static final int	KEY_T4M_RIGHT				= 0x00000404;
	public static final int	KEY_T4M_LEFT				= 0x00000405;
	public static final int	KEY_T4M_UP					= 0x00000406;
	public static final int	KEY_T4M_DOWN				= 0x00000407;
	public static final int KEY_T4M_MENU				= 0x00000408;

	public static final int	KEY_T8_PAUSE				= 0x00000400;
	public static final int	KEY_T8_FEED					= 0x00000401;
	public static final int	KEY_T8_LSOFT				= 0x00000402;
	public static final int	KEY_T8_LEFT			   	    = 0x00000403;
	public static final int	KEY_T8_UP		    		= 0x00000404;
	public static final int	KEY_T8_ENTER				= 0x00000405;
	public static final int	KEY_T8_DOWN					= 0x00000406;
	public static final int	KEY_T8_RIGHT				= 0x00000407;
	public static final int KEY_T8_RSOFT				= 0x00000408;

	public static final int	KEY_T6_PAUSE				= 0x00000400;
	public static final int	KEY_T6_FEED					= 0x00000401;
	public static final int	KEY_T6_LSOFT				= 0x00000402;
	public static final int	KEY_T6_LEFT			   	    = 0x00000403;
	public static final int	KEY_T6_UP		    		= 0x00000404;
	public static final int	KEY_T6_ENTER				= 0x00000405;
	public static final int	KEY_T6_DOWN					= 0x00000406;
	public static final int	KEY_T6_RIGHT				= 0x00000407;
	public static final int KEY_T6_RSOFT				= 0x00000408;

	public static final int	KEY_IMP_ONLINE_CLEAR                = 0x00000400;
	public static final int	KEY_IMP_PAPER_ADVANCE				= 0x00000401;
	public static final int	KEY_IMP_VIEW_EJECT					= 0x00000402;
	public static final int	KEY_IMP_CANCEL						= 0x00000403;
	public static final int	KEY_IMP_SET_TOF			    		= 0x00000404;
	public static final int	KEY_IMP_PRT_CONFIG					= 0x00000405;
	public static final int	KEY_IMP_JOB_SELECT			    	= 0x00000406;
	public static final int	KEY_IMP_ENTER						= 0x00000407;
	public static final int	KEY_IMP_UP							= 0x00000408;
	public static final int KEY_IMP_NEXT				        = 0x00000409;
	public static final int KEY_IMP_DOWN				        = 0x0000040A;
	public static final int KEY_IMP_PREV				        = 0x0000040B;


	// ODV
	public static final int	FIRST_ODV_EVENT				= 0x00000500;
	/**
	 * setId gives every id from 0x500 up to, but not including, 0x600 GROUP_ODV with parameters,
	 * whether or not a constant is named for it.
	 */
	public static final int	ODV_BAD_BARCODE_SET			= 0x00000500;
	public static final int	ODV_MISSING_BARCODE_SET		= 0x00000501;
	public static final int FIRST_ODV_QUALITY_EVENT		= 0x00000502;
	public static final int	ODV_DECODABILITY_SET		= 0x00000502;
	public static final int	ODV_DEFECTS_SET				= 0x00000503;
	public static final int	ODV_PCT_DECODE_SET		    = 0x00000504;
	public static final int	ODV_SB_CONTRAST_SET			= 0x00000505;
	public static final int	ODV_QUIET_ZONES_SET			= 0x00000506;
	public static final int	ODV_ENCODE_SET			    = 0x00000507;
	public static final int	ODV_CALIBRATION_SET			= 0x00000508;
	public static final int	ODV_SIGNAL_CLIPPING_SET		= 0x00000509;
	public static final int	ODV_CHECKSUM_FAIL_SET		= 0x0000050A;
	public static final int	ODV_DATA_INVALID_SET		= 0x0000050B;

	/**
	 * In getGroupInfo these are the only ODV ids not named for a single defect; only
	 * ALL_ERRORS_CLEARED swaps the trailing word from set to cleared.
	 */
	public static final int ODV_QUALITY_ANY_SET			= 0x00000540;
	public static final int ODV_ALL_ERRORS_CLEARED		= 0x00000541;

    // RFID
    public static final int FIRST_RFID_EVENT                         = 0x00000600;
    /**
     * setId puts 0x600 to 0x605 in GROUP_ERRORS, and getGroupInfo sends any error id at or above
     * 0x600 to getRfidInfo rather than getErrorInfo.
     */
    public static final int ERROR_RFID_MAX_RETRY_SET                 = 0x00000602;
    public static final int ERROR_RFID_MAX_RETRY_CLEARED             = 0x00000603;
    public static final int ERROR_RFID_TAG_FAILED_SET                = 0x00000604;
    public static final int ERROR_RFID_TAG_FAILED_CLEARED            = 0x00000605;

    // Overstrike related event ID's
    public static final int OVERSTRIKE_PENDING_RFID					 = 0x00000600;
    public static final int OVERSTRIKE_PENDING_ODV	                 = 0x00000640;
    public static final int OVERSTRIKE_PENDING_MANUAL	             = 0x00000641;
    /**
     * setId gives ids from 0x606 to 0x6FF, such as these, groupID Integer.MIN_VALUE, which equals
     * GROUP_NONE (0x80000000), with no parameters.
     */
    public static final int LABEL_COMPLETED_NORMAL			         = 0x00000642;
    public static final int LABEL_COMPLETED_TEST			         = 0x00000643;
    public static final int LABEL_OVERSTRIKE_RFID			         = 0x00000644;
    public static final int LABEL_OVERSTRIKE_ODV			         = 0x00000645;
    public static final int LABEL_OVERSTRIKE_MANUAL			         = 0x00000646;
    public static final int LABEL_REJECTED				             = 0x00000647;
    public static final int LABEL_REJECTED_RFID                      = 0x00000648;
    public static final int LABEL_REJECTED_ODV			             = 0x00000649;
    public static final int LABEL_CANCELED			                 = 0x0000064A;
    public static final int LABEL_REPRINT_ACCEPTED			         = 0x0000064B;
    public static final int LABEL_REPRINT_FAILED_01			         = 0x0000064C;
    public static final int LABEL_REPRINT_FAILED_02			         = 0x0000064D;
    public static final int LABEL_REPRINT_FAILED_03			         = 0x0000064E;
    public static final int LABEL_FLUSH_ACCEPTED			         = 0x0000064F;
    public static final int LABEL_FLUSH_FAILED_01			         = 0x00000650;
    public static final int LABEL_FLUSH_FAILED_02			         = 0x00000651;
    /**
     * The label-printed ids are scattered: 0x20D lies in the PSA range and 0x601 in the RFID
     * range, so read catches them through isLabelPrintedEvent before any generic handling.
     */
    public static final int LABEL_PRINTED_NORMAL			         = 0x0000020D;
    public static final int LABEL_PRINTED_OVERSTRIKE_RFID            = 0x00000601;
    public static final int LABEL_PRINTED_OVERSTRIKE_ODV             = 0x00000661;
    public static final int LABEL_PRINTED_OVERSTRIKE_OTHER           = 0x00000662;
    public static final int LABEL_PRINTED_TEST                       = 0x00000663;
    
    
	// Table
	public static final int		FIRST_TABLE_EVENT			= 0x00000700;
	/**
	 * read uses this as an exclusive bound, so TableEvent covers 0x700 to 0x7FE.
	 */
	public static final int		LAST_TABLE_EVENT			= 0x000007FF;

	// Sensor
	public static final int	FIRST_SENSOR_EVENT          = 0x00000800;
	/**
	 * read sends 0x800 up to, but not including, 0x8FF to SensorEvent.
	 */
	public static final int	LAST_SENSOR_EVENT           = 0x000008FF;

	// PAA
	public static final int	FIRST_PAA_EVENT				= 0x00010000;
	/**
	 * setId gives ids in this range, bounds included, GROUP_PAA; getGroupInfo shows the low 16
	 * bits.
	 */
	public static final int	LAST_PAA_EVENT				= 0x0001FFFF;

	/**
	 * In read, any id at or above 0x20000 that is outside the UCP range and is not one of these
	 * three codes raises an IOException.
	 */
	public static final int	FIRST_PARAM_EVENT			= 0x00020000;
	public static final int	DATA_FIELD_CHANGED			= 0x00020000;
	public static final int	TIMER_EXPIRED				= 0x00020001;
	/**
	 * read builds a GpioKeyEvent for this id and feeds it the stream's data block as parameters.
	 */
	public static final int	KEY_COMBO_EVENT				= 0x00020002;
	public static final int	LAST_PARAM_EVENT			= 0x0002FFFF;

	/**
	 * The UCP range sits inside the parameter range, so setId and read both test it first; its
	 * upper bound is exclusive in both, leaving 0x201FF to the parameter branch.
	 */
	public static final int FIRST_UCP_DATA				= 0x00020100;
	public static final int LAST_UCP_DATA				= 0x000201FF;
	/**
	 * Same value as Integer.MAX_VALUE, which getMaxId returns.
	 */
	public static final int MAX_EVENT_ID				= 0x7FFFFFFF;

	/**
	 * Set only by setId and compared by getName, getGroupInfo and validateEntity; ids that match
	 * no branch in setId keep the previous value.
	 */
	public int groupID									= GROUP_NONE;

	/**
	 * Prototype events in display order, filtered by getAvailableEvents. Rows with id 0xF0000000
	 * are headings: as an int the id is negative, so setId gives them GROUP_NONE and no
	 * parameters. The option word is what the filter tests. The two-argument constructor passes
	 * 0x00070000, which holds both 0x00010000 (models 0, 3, 4, 5) and 0x00020000 (model 1). Rows
	 * built with only 0x00010000 therefore never show on model 1, and the Panel Events heading
	 * built with 0x00020000 shows only there.
	 */
	public static GpioEvent[]	events	= {
		// Opto-coupler
		 new GpioEvent("", 0x00000100, true),
		 new GpioEvent(" -  Status Events", 0xF0000000),
		// Status
		 new GpioEvent("Printer Powered Up", 0x00000200),
		 new GpioEvent("Printer Online", 0x00000202),
		 new GpioEvent("Printer Offline", 0x00000201),
		 new GpioEvent("", GpioEvent.PSA_PAUSED),
		 new GpioEvent("", STATUS_POWER_SAVE_ON),
		 new GpioEvent("", STATUS_POWER_SAVE_OFF),

		 // Data Controller
		 new GpioEvent(" -  Data Controller Events", 0xF0000000),
		 new GpioEvent("Start Data Processing", PSA_DATA_PROCESSING),
		 new GpioEvent("End Data Processing", PSA_DATA_PROCESSED),
		 new GpioEvent("Printer Buffers Empty", PSA_BUFFERS_EMPTY),

		 // Engine Controller
		 new GpioEvent(" -  Engine Controller Events", 0xF0000000),
		 new AgmEvent("", 0x0000020E),
		 new AgmEvent("", GpioEvent.PSA_CONTINUES_LABEL),

		 new GpioEvent("", PSA_DATA_PENDING, 0x00010000),
		 new GpioEvent("", PSA_START_PRINTING),

		 new LabelPrintingEvent(),

		 new GpioEvent("Ended Printing", PSA_END_PRINTING),
		 new GpioEvent("Started Paper Move", PSA_START_PAPER_MOVE),

		// Start print Job Control Events
		new LabelPrintedEvent(),
		new OverstrikePendingEvent(),

		// Completed Job Events
		new AgmEvent("Label Completed", LABEL_COMPLETED_NORMAL, 0x00010000, 15),
		new AgmEvent("Label Rejected", LABEL_REJECTED, 0x00010000, 15),
		new AgmEvent("Label Canceled", LABEL_CANCELED, 0x00010000, 15),
		new AgmEvent("Label Failed", PSA_LABEL_FAILED, 0x00010000, 9),

		// Label presence events
		new GpioEvent("Label Present", LABEL_PRESENT, 0x00010000),
		new GpioEvent("Label Taken", LABEL_TAKEN, 0x00010000),

		new GpioEvent("", PSA_PRINTED_JOB, 0x00010000),
		new GpioEvent("", GpioEvent.PSA_END_PAPER_MOVE),
		new GpioEvent("Cutter Cycled", PSA_CUTTER_CYCLED, 0x00010000, 9),


		// -----------------------------------------------------------

		// -----------------------------------------------------------
		new SensorEvent(), // sensor events
		// -----------------------------------------------------------

		// Errors
		new GpioEvent(" -  Error / Warning Events", 0xF0000000),
		new GpioEvent("Printer Error", ERROR_ANY_SET),
	 	new GpioEvent("Printer Warning", WARNING_ANY_SET, 0x00010000),

		new GpioEvent(" -  Panel / ODV Events", 0xF0000000, 0x00010000),

		new GpioEvent(" -  Panel Events", 0xF0000000, 0x00020000),

		// Keys
		new GpioKeyEvent(),

		new GpioEvent("ODV", 0x00000500, 0x00010000),

		// PAA
		new GpioEvent(" -  Misc", 0xF0000000),
		new GpioEvent("PAA", FIRST_PAA_EVENT),

		// Parameters
		new DataFieldChangedEvent(),
		new TimerEvent(),

		// Table events
		new TableEvent(FIRST_TABLE_EVENT),
		new TableEvent(FIRST_TABLE_EVENT + 1),


		// USER Events
		new UcpDataEvent()
		};

	/**
	 * Default id 0x100 is the first opto-coupler input, pin 1 by setId's formula.
	 */
	public GpioEvent()
	{
		this("Input Opto-coupler", 0x00000100);
	}

	public GpioEvent(String name, int id)
	{
		this(name, id, 0x00070000);
	}

	/**
	 * Bit 0x00080000 marks a hardware event, and getAvailableEvents hides it when PROP_HARDWARE is
	 * false.
	 */
	public GpioEvent(String name, int id, boolean isHardware)
	{
		this(name, id, 0x00070000);
		setOption(isHardware, 0x00080000);
	}

	/**
	 * Options are applied before setId, so the hardware bit that setId adds for opto-coupler ids
	 * comes after the caller's options.
	 */
	public GpioEvent(String name, int id, int options)
	{
		this.name = name;
		setOption(true, options);
		setId(id);
	}

	public GpioEvent(String name, int id, int options, int level)
	{
		this(name, id, options);
		setLevel(level);
	}

	/**
	 * Get all available events for a given printer model, honouring the hardware property.
	 *
	 * @return A list of events available for the given printer model.
	 */
	public static GpioEvent[] getAvailableEvents(int printerModel)
	{
		// Read on every call, so a change to the property takes effect on the next filter.
		boolean useHardware = ((Boolean) PropertyBlock.GET_PROPERTY("PROP_HARDWARE")).booleanValue();
        Vector<GpioEvent> available = new Vector<GpioEvent>();

		for (int i=0; i<events.length; i++)
		{
			if (!useHardware && events[i].hasOption(0x00080000))
				continue;

			// Models 0, 4 and 5 go straight to the shared 0x00010000 test. Model 1 uses its own
			// 0x00020000 test and skips the shared one through continue. Model 3 first drops the
			// paper-move events. Any other model gets an empty array. Example: "Label Present"
			// (0x00010000 only) is kept for model 0 and dropped for model 1.
			switch (printerModel)
			{
				case 0:
				case 4:
				case 5:
					break;
				case 1:
					if (events[i].hasOption(0x00020000))
						available.addElement(events[i]);
					continue;
				case 3:
		            if (events[i].id == PSA_START_PAPER_MOVE ||
		            	events[i].id == PSA_END_PAPER_MOVE)
		            {
		            	continue;
		            }
					break;
				default:
					continue;
			}

			if (events[i].hasOption(0x00010000))
				available.addElement(events[i]);
		}

		// The result keeps catalog order and holds the same instances as events, not copies.
		return available.toArray(new GpioEvent[available.size()]);
	}

	public String getEntityType() { return "Event"; }

	/**
	 * Opto-coupler events always use one fixed name. Certain ids get built-in names, and
	 * everything else falls back to the stored name through super.getName.
	 */
	public String getName()
	{
		String result = "";

		if (groupID == GROUP_OPTO_COUPLER)
		{
			return "Input Opto-coupler";
		}

		// Special Labeling Cases
		switch (id)
		{
			case PSA_START_PRINTING:
				result = "Started Printing";
				break;
			case PSA_PRINTED_JOB:
				result = "Labels Pending, None";
				break;
			case PSA_START_PAPER_MOVE:
				result = "Started Paper Move";
				break;
			case PSA_END_PAPER_MOVE:
				result = "Ended Paper Move";
				break;
			case PSA_DATA_PENDING:
				result = "Label Pending";
				break;
			case PSA_PAUSED:
				result = "Printer Local";
				break;
			case PSA_SINGLE_LABEL:
				// Uses the printerModel field that validateEntity and clone refresh, so model 1
				// gives "Single Page Mode, Enabled" and other models give "Single Label Mode,
				// Enabled".
				result = "Single " + (printerModel == 1 ? "Page" : "Label") + " Mode, Enabled";
				break;
			case PSA_CONTINUES_LABEL:
				result = "Single " + (printerModel == 1 ? "Page" : "Label") + " Mode, Disabled";
				break;
			case STATUS_POWER_SAVE_ON:
			case STATUS_IMP_POWER_SAVE_ON:
				result = "Power Save Mode, Entered";
				break;
			case STATUS_POWER_SAVE_OFF:
			case STATUS_IMP_POWER_SAVE_OFF:
				result = "Power Save Mode, Exited";
				break;
			default:
				break;
		}

		if (result.length() == 0)
			result = super.getName();

		return result;
	}

	public int getMaxId() { return Integer.MAX_VALUE; }

	/**
	 * Branch order matters: the UCP test must precede the parameter bound, because UCP ids exceed
	 * FIRST_PARAM_EVENT. Ids from 0x400 to 0x4FF, from 0x700 to 0xFFFF, and from 0x20000 upward
	 * outside UCP match no branch and leave groupID and hasParameters as they were.
	 */
	public void setId(int id)
	{
		this.id = id;

		if (id >= GpioEvent.FIRST_UCP_DATA && id < GpioEvent.LAST_UCP_DATA)
		{
			groupID = GROUP_UCP_DATA;
		}
		else if (id < FIRST_PARAM_EVENT)
		{
			if (id < FIRST_OPTO_COUPLER_EVENT)
			{
				groupID = GROUP_NONE;
				hasParameters = false;
			}
			else if (id < FIRST_PSA_EVENT)
			{
				// Bits 4-7 select a bank of eight, the id modulo 8 the input within it, and +1
				// makes the count start at 1. For example, 0x107 gives 0*8+7+1 = 8 and 0x118 gives
				// 1*8+0+1 = 9.
				int pin = (((id & 0xF0) >> 4) * 8) + (id % 8) + 1;

				// Side effect: any id that reaches pin 8 or more turns on extended IO in
				// configuration block 7, even when the event is only being constructed or read.
				if (pin >= 8)
				{
					ConfigurationBlock cb = (ConfigurationBlock) GpioProperties.getBlock(7);
					cb.setExtendedIO(true);
				}

				groupID = GROUP_OPTO_COUPLER;
				hasParameters = true;
				// Opto-coupler events are hardware events
				setOption(true, 0x00080000);
			}
			else if (id < FIRST_ERROR_WARNING_EVENT)
			{
				// The id is assigned first and then replaced, so the offline-paused code is stored
				// as PSA_PAUSED.
				if (id == PSA_STATUS_OFFLINE_PAUSED)
				{
					this.id = PSA_PAUSED;
				}
				groupID = GROUP_PSA;
				hasParameters = false;
			}
			else if (id < FIRST_KEY_EVENT)
			{
				// Defaults to parameters for the error range; the status and label-presence cases
				// below turn it back off.
				hasParameters = true;

				switch (id)
				{
					case STATUS_POWER_SAVE_ON:
					case LABEL_PRESENT:
					case STATUS_POWER_SAVE_OFF:
					case LABEL_TAKEN:
						groupID = GROUP_NONE;
						hasParameters = false;
						break;
					case WARNING_RIBBON_LOW_SET:
					case WARNING_RIBBON_LOW_CLEARED:
					case WARNING_ANY_SET:
					case WARNING_ANY_CLEARED:
						groupID = GROUP_WARNINGS;
						break;
					default:
						groupID = GROUP_ERRORS;
						break;
				}
			}
			else if (id >= FIRST_ODV_EVENT)
			{
				if (id < GpioEvent.FIRST_RFID_EVENT)
				{
					groupID = GROUP_ODV;
					hasParameters = true;
				}
				else if (id <= GpioEvent.ERROR_RFID_TAG_FAILED_CLEARED)
				{
					groupID = GROUP_ERRORS;
					hasParameters = true;
				}
				else if (id < GpioEvent.FIRST_TABLE_EVENT)
				{
					groupID = Integer.MIN_VALUE;
					hasParameters = false;
				}
				else if (id >= FIRST_PAA_EVENT && id <= LAST_PAA_EVENT)
				{
					groupID = GROUP_PAA;
					hasParameters = true;
				}
			}
		}
	}

	/**
	 * Layout: a signed 2-byte length, that many name bytes, then a 4-byte id. The receiver's state
	 * is not used; a new event is returned. Ranges are tested in this order: UCP, parameter, key,
	 * table, sensor, label printing, label printed, overstrike pending, and finally the generic
	 * path.
	 */
	public GpioEntity read(DataInputStream dis) throws IOException
	{
		byte[] data;
		int idRead;

		int dataLength = dis.readShort();
		data = new byte[dataLength];
		if (data.length > 0)
			dis.readFully(data);
		idRead = dis.readInt();

		// A plain event is built first and kept only when no specialised range claims the id; the
		// name bytes are applied only on the generic path.
		GpioEvent gpioEvent = new GpioEvent("", idRead);

		// Microcode 'User' events
		if (idRead >= GpioEvent.FIRST_UCP_DATA && idRead < GpioEvent.LAST_UCP_DATA)
		{
			gpioEvent = new UcpDataEvent(idRead);
		}
		// Parameters
		else if (idRead >= GpioEvent.FIRST_PARAM_EVENT)
		{
			GpioParameterEvent paramEvent = null;

			// Data Field Changed
			if (idRead == GpioEvent.DATA_FIELD_CHANGED)
			{
				paramEvent = new DataFieldChangedEvent();
			}
			// Timer Expired
			else if (idRead == GpioEvent.TIMER_EXPIRED)
			{
				paramEvent = new TimerEvent();
			}
			// Key Combo
			else if (idRead == GpioEvent.KEY_COMBO_EVENT)
			{
				paramEvent = new GpioKeyEvent();
			}
			else
			{
				throw new IOException("GpioEvent with id [" + idRead + "] not supported.");
			}

			if (paramEvent != null)
			{
				// For parameter events the data block holds parameters, not a name.
				paramEvent.readParameters(data);
				gpioEvent = (GpioEvent) paramEvent;
			}
		}
		// Key events (id is which key pressed)
		else if ((idRead >= FIRST_KEY_EVENT) && (idRead < LAST_KEY_EVENT))
		{
			gpioEvent = new GpioKeyEvent(idRead);
		}
		// Table events
		else if (idRead >= FIRST_TABLE_EVENT && idRead < LAST_TABLE_EVENT)
		{
			gpioEvent = new TableEvent(idRead);
		}
		// Sensor events
		else if (idRead >= GpioEvent.FIRST_SENSOR_EVENT && idRead < GpioEvent.LAST_SENSOR_EVENT)
		{
			gpioEvent = new SensorEvent(idRead);
		}
		// Label printing events
		else if ((idRead >= PSA_LABEL_PRINTING) && (idRead < PSA_LAST_LABEL_PRINTING))
		{
			gpioEvent = new LabelPrintingEvent(idRead);
		}
		else if (isLabelPrintedEvent(idRead))
		{
			gpioEvent = new LabelPrintedEvent(idRead);
		}
		else if (isOverstrikePendingEvent(idRead))
		{
			gpioEvent = new OverstrikePendingEvent(idRead);
		}
		else
		{
			gpioEvent.setId(idRead);
			// Decoded with the platform default charset, matching getBytes in write.
			gpioEvent.setName(new String(data));

			switch (idRead)
			{
				case PSA_SINGLE_LABEL:		// Single Label Mode Enabled
				case PSA_CONTINUES_LABEL:	// Single Label Mode Disabled
					// Replaced by an AgmEvent with an empty name, discarding the name read from
					// the stream.
					gpioEvent = new AgmEvent("", idRead);
					break;
				case PSA_CUTTER_CYCLED:

					// Gives the generic object level 9, matching the Cutter Cycled catalog entry.
					gpioEvent.setLevel(9);
					gpioEvent.setOption(true, 0x00010000);

					break;

				case PSA_LABEL_FAILED:
					gpioEvent = new AgmEvent("Label Failed", PSA_LABEL_FAILED, 0x00010000, 9);
					break;
				case STATUS_IMP_POWER_SAVE_ON:
					// Normalises the model 1 wire code to the generic id; getEventId converts it
					// back on write.
					gpioEvent.setId(STATUS_POWER_SAVE_ON);
					break;
				case STATUS_IMP_POWER_SAVE_OFF:
					gpioEvent.setId(STATUS_POWER_SAVE_OFF);
					break;
				// These ids are rebuilt exactly as their catalog entries, with the stored name
				// discarded.
				case LABEL_COMPLETED_NORMAL:
					gpioEvent = new AgmEvent("Label Completed", LABEL_COMPLETED_NORMAL, 0x00010000, 15);
					break;
				case LABEL_REJECTED:
					gpioEvent = new AgmEvent("Label Rejected", LABEL_REJECTED, 0x00010000, 15);
					break;
				case LABEL_CANCELED:
					gpioEvent = new AgmEvent("Label Canceled", LABEL_CANCELED, 0x00010000, 15);
					break;
				default:
				{
					break;
				}
			}
		}

		return (gpioEvent);
	}

	private boolean isLabelPrintedEvent(int id)
	{
		return (id == LABEL_PRINTED_NORMAL ||
			id == LABEL_PRINTED_OVERSTRIKE_RFID ||
			id == LABEL_PRINTED_OVERSTRIKE_ODV ||
			id == LABEL_PRINTED_OVERSTRIKE_OTHER ||
			id == LABEL_PRINTED_TEST);
	}

	private boolean isOverstrikePendingEvent(int id)
	{
		//  0x00000600 - RFID //0x00000640 - ODV //0x00000641 - Manual
		return(id == OVERSTRIKE_PENDING_RFID ||
			id == OVERSTRIKE_PENDING_ODV ||
			id == OVERSTRIKE_PENDING_MANUAL);
	}

	/**
	 * Mirror of read. With an empty name only a zero length is written before the id, which read's
	 * length guard expects.
	 */
	public void write(DataOutputStream dos) throws IOException
	{
		byte[] nameBuf = name.trim().getBytes();
		dos.writeShort(nameBuf.length);
		if (nameBuf.length > 0)
			dos.write(nameBuf);
		dos.writeInt(getEventId());
	}

	/**
	 * The model comes from GpioProperties at write time, not from the printerModel field. On model
	 * 1, 0x306 is written as 0x320 and 0x326 as 0x340; every other id is written unchanged.
	 */
	protected int getEventId()
	{
		int currentModel = GpioProperties.getPrinterModel();

		switch (id)
		{
			case STATUS_POWER_SAVE_ON:
				if (currentModel == 1)
					return (STATUS_IMP_POWER_SAVE_ON);
				break;
			case STATUS_POWER_SAVE_OFF:
				if (currentModel == 1)
					return (STATUS_IMP_POWER_SAVE_OFF);
			default:
				break;
		}

		return (id);
	}

	public String toString() { return (getName()); }

	public String eventToString()
	{
		// Wraps the name and group detail in EVENT tags set off by newlines.
		String result = "\n<EVENT " + getName() + getGroupInfo() + " ></EVENT>\n";

		return (result);
	}

	public String getInfo()
	{
		return (getName() + getGroupInfo());
	}

	private String getGroupInfo()
	{
		String result = "";

		if (groupID == GROUP_OPTO_COUPLER)
		{
			int pin =  (((id & 0xF0) >> 4) * 8) + (id % 8) + 1;
			result = result + " \u0104" + pin + '\u0104' + " ";
			result = result + ((id & 0x0F) >= 8 ? resources.getLabel("active") : resources.getLabel("inactive"));
		}
		else if (groupID == GROUP_PSA)
		{
		}
		else if (groupID == GROUP_ERRORS)
		{
			if (id >= GpioEvent.FIRST_RFID_EVENT)
				result = " " + getRfidInfo();
			else
				result = " " + getErrorInfo();
		}
		else if (groupID == GROUP_WARNINGS)
		{
			result += " - \u0100";

			switch (id)
			{
				case GpioEvent.WARNING_RIBBON_LOW_SET:
					result += resources.getLabel("ribbonLow") + " " + resources.getLabel("set");
					break;
				case GpioEvent.WARNING_RIBBON_LOW_CLEARED:
					result += resources.getLabel("ribbonLow") + " " + resources.getLabel("cleared");
					break;
				case GpioEvent.WARNING_ANY_SET:
					result += resources.getLabel("any") + " " + resources.getLabel("set");
					break;
				case GpioEvent.WARNING_ANY_CLEARED:
					result += resources.getLabel("any") + " " + resources.getLabel("cleared");
					break;
				default:
				break;
			}

			result += '\u0100';
		}
		else if (groupID == GROUP_KEY)
		{
		}
		else if (groupID == GROUP_ODV)
		{
			// The defect name goes between markers, followed by " set" unless ALL_ERRORS_CLEARED
			// switches it to cleared.
			result = " \u0100";
			String addOn = " " + resources.getLabel("set");

			switch (id)
			{
				case ODV_QUALITY_ANY_SET:
					result += resources.getLabel("any") + " " + resources.getLabel("qualityError");
					break;
				case ODV_ALL_ERRORS_CLEARED:
					result += resources.getLabel("allErrors");
					addOn = " " + resources.getLabel("cleared");
					break;
				case ODV_BAD_BARCODE_SET:
					result += resources.getLabel("badBarcode");
					break;
				case ODV_MISSING_BARCODE_SET:
					result += resources.getLabel("missingBarcode");
					break;
				case ODV_DECODABILITY_SET:
					result += resources.getLabel("decodability");
					break;
				case ODV_CHECKSUM_FAIL_SET:
					result += resources.getLabel("checksumFail");
					break;
				case ODV_ENCODE_SET:
					result += resources.getLabel("encode");
					break;
				case ODV_CALIBRATION_SET:
					result += resources.getLabel("calibration");
					break;
				case ODV_SIGNAL_CLIPPING_SET:
					result += resources.getLabel("signalClipping");
					break;
				case ODV_SB_CONTRAST_SET:
					result += resources.getLabel("sbContrast");
					break;
				case ODV_DATA_INVALID_SET:
					result += resources.getLabel("dataInvalid");
					break;
				case ODV_QUIET_ZONES_SET:
					result += resources.getLabel("quietZones");
					break;
				case ODV_DEFECTS_SET:
					result += resources.getLabel("defects");
					break;
				case ODV_PCT_DECODE_SET:
					result += resources.getLabel("pctDecode");
					break;
				default:
				break;
			}

			result += '\u0100' + addOn;
		}
		else if (groupID == GROUP_PAA)
		{
			result = result + ", id == \u0104" + (id & 0x0000FFFF) + '\u0104';
		}

		return (result);
	}

	/**
	 * A low byte above 0x20 marks a cleared code: 0x321 becomes 0x301 (paper out) with "cleared".
	 * The resulting set code selects the label, and an unknown code leaves it empty between the
	 * markers.
	 */
	private String getErrorInfo()
	{
		if (id == ERROR_ANY_SET)
			return ('\u0100' + resources.getLabel("any") + '\u0100' + " " + resources.getLabel("set"));
		else if (id == ERROR_ANY_CLEARED)
			return ('\u0100' + resources.getLabel("any") + '\u0100' + " " + resources.getLabel("cleared"));

		String result = "";
		String addOn = " ";

		int errorType = id;

		if ((errorType & 0xFF) > 0x20)
		{
			errorType -= 0x20;
			addOn += resources.getLabel("cleared");
		}
		else
		{
			addOn += resources.getLabel("set");
		}

		switch (errorType)
		{
			case ERROR_PAPER_OUT_SET:
				result = resources.getLabel("paperOut");
				break;
			case ERROR_RIBBON_OUT_SET:
				result = resources.getLabel("ribbonOut");
				break;
			case ERROR_TOF_DETECT_FAULT_SET:
				result = resources.getLabel("tofDetectFault");
				break;
			case ERROR_IMP_PLATEN_OPEN_SET:
				result = resources.getLabel("platenOpen");
				break;
			case ERROR_IMP_PAPER_JAM_SET:
				result = resources.getLabel("paperJam");
				break;
			case ERROR_IMP_PAPER_EMPTY_SET:
				result = resources.getLabel("paperEmpty");
				break;
			case ERROR_PRINTHEAD_OPEN_SET:
				result = resources.getLabel("printHeadOpen");
				break;
			case ERROR_CUTTER_FAULT_SET:
				result = resources.getLabel("cutterFault");
				break;
			case ERROR_IMP_RIBBON_STALL_SET:
				result = resources.getLabel("ribbonStall");
				break;
			case ERROR_IMP_STACKER_FAULT_SET:
				result = resources.getLabel("stackerFault");
				break;
			case ERROR_IMP_STACKER_FULL_SET:
				result = resources.getLabel("stackerFull");
				break;
			case ERROR_CUTTER_DOOR_OPEN_SET:
				result = "Cutter Door Open";
				break;
			case ERROR_REWINDER_FULL_SET:
				result = "Rewinder Full";
				break;
			default:
				break;
		}

		return ('\u0100' + result + '\u0100' + addOn);
	}

	private String getRfidInfo()
	{
		String result = "";
		String addOn = " ";

		switch (id)
		{
			case ERROR_RFID_MAX_RETRY_SET:
				result = resources.getLabel("rfidMaxRetry");
				addOn = addOn + resources.getLabel("set");
				break;
			case ERROR_RFID_MAX_RETRY_CLEARED:
				result = resources.getLabel("rfidMaxRetry");
				addOn = addOn + resources.getLabel("cleared");
				break;
			case ERROR_RFID_TAG_FAILED_SET:
				result = resources.getLabel("rfidTagFailed");
				addOn = addOn + resources.getLabel("set");
				break;
			case ERROR_RFID_TAG_FAILED_CLEARED:
				result = resources.getLabel("rfidTagFailed");
				addOn = addOn + resources.getLabel("cleared");
				break;
			default:
				break;
		}

		return ('\u0100' + result + '\u0100' + addOn);
	}

	/**
	 * A nonzero status from the base check is returned unchanged. Otherwise the result depends on
	 * the group and on the current model from GpioProperties, with 2 returned for the combinations
	 * listed below.
	 */
	public int validateEntity()
	{
		int status = super.validateEntity();
		if (super.validateEntity() != 0) return (status);

		int currentModel = GpioProperties.getPrinterModel();

		switch (groupID)
		{
			case GROUP_NONE:
				if (currentModel == 1)
				{
					switch (id)
					{
						case LABEL_PRESENT:
						case LABEL_TAKEN:
							status = 2;
							break;
						default:
							break;
					}
				}
				break;
			case GROUP_ODV:
				if (currentModel == 1)
					status = 2;
				break;
			case GROUP_ERRORS:
				if (id >= GpioEvent.FIRST_RFID_EVENT)
				{
                    if (currentModel == 1)
                        status = 2;
                }
                else
                {
                    status = validateErrorEvent();
                }
				break;
			case GROUP_WARNINGS:
				if (currentModel == 1)
					status = 2;
				break;
			case GROUP_PSA:
				switch (id)
				{
					case PSA_PAUSED:
					case PSA_SINGLE_LABEL:
					case PSA_CONTINUES_LABEL:
						// Side effect: syncs the printerModel field to the current model so
						// getName's Page/Label wording follows the printer.
						if (printerModel != currentModel)
							printerModel = currentModel;
						break;
					case PSA_PRINTED_JOB:
					case PSA_DATA_PENDING:
						if (currentModel == 1)
							status = 2;
						break;
					case PSA_START_PAPER_MOVE:
					case PSA_END_PAPER_MOVE:
						if (currentModel == 3)
							status = 2;
						break;
					default:
						break;
				}
				break;
			case GROUP_OPTO_COUPLER:
				// A nonzero bank nibble means pin 9 or higher (e.g. 0x118); this needs extended IO
				// enabled in configuration block 7, otherwise the status is 2.
				if ((id & 0xF0) > 0)
				{
					ConfigurationBlock cb = (ConfigurationBlock) GpioProperties.getBlock(7);
					if (!cb.isExtendedIOEnabled())
						status = 2;
				}
				break;
			default:
				status = super.validateEntity();
				break;
		}

		return (status);
	}

	/**
	 * The catch-all codes always pass. A cleared code is reduced by 0x20 to its set partner, e.g.
	 * 0x333 becomes 0x313 (IMP paper jam), which gives 0 on model 1 and 2 elsewhere. Plain errors
	 * give 2 on model 1, and the cutter door and rewinder errors give 2 on every model but 3.
	 */
	private int validateErrorEvent()
	{
		if ((id == ERROR_ANY_SET) || (id == ERROR_ANY_CLEARED))
			return (0);

		int state = 0;
		int pModel = GpioProperties.getPrinterModel();
		int tmpId = id;
		if (id >= GpioEvent.FIRST_CLEAR_EVENT)
			tmpId = id - 0x20;

		switch (tmpId)
		{
			case GpioEvent.ERROR_PAPER_OUT_SET:
			case GpioEvent.ERROR_RIBBON_OUT_SET:
			case GpioEvent.ERROR_TOF_DETECT_FAULT_SET:
			case GpioEvent.ERROR_PRINTHEAD_OPEN_SET:
			case GpioEvent.ERROR_CUTTER_FAULT_SET:
				state = (pModel == 1 ? 2 : 0);
				break;

			case GpioEvent.ERROR_IMP_PLATEN_OPEN_SET:
			case GpioEvent.ERROR_IMP_PAPER_JAM_SET:
			case GpioEvent.ERROR_IMP_PAPER_EMPTY_SET:
			case GpioEvent.ERROR_IMP_RIBBON_STALL_SET:
			case GpioEvent.ERROR_IMP_STACKER_FAULT_SET:
			case GpioEvent.ERROR_IMP_STACKER_FULL_SET:
				state = (pModel == 1 ? 0 : 2);
				break;

			case GpioEvent.ERROR_CUTTER_DOOR_OPEN_SET:
			case GpioEvent.ERROR_REWINDER_FULL_SET:
				state = (pModel != 3 ? 2 : 0);
				break;

			default:
				break;
		}

		return (state);
	}

	/**
	 * Check to see if the specified object is the same as this one
	 * Meaning that the objectID's have the same value
	 */
	public boolean equals(Object other)
	{
		// Only the id is compared, so instances of different subclasses, or with different names
		// or groups, are equal when their ids match.
		if (other instanceof GpioEvent)
			return (other == this || ((GpioEvent) other).id == this.id);
		else
			return (false);
	}

	/**
	 * The copy gets the current printer model stamped on it; null is returned if the base class
	 * refuses to clone.
	 */
	public Object clone()
	{
		GpioEvent newGpioEvent;
		try
		{
			newGpioEvent = (GpioEvent) super.clone();
			newGpioEvent.printerModel = GpioProperties.getPrinterModel();
		}
		catch (CloneNotSupportedException e)
		{
			newGpioEvent = null;
		}
		return newGpioEvent;
	}

}

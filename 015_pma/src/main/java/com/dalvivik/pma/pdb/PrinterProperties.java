/*
 * Holds one printer's settings and status in a mutable, serializable object: connection
 * parameters, passwords, wireless and Kerberos configuration, compatibility levels and battery,
 * ink and transport readings. Wireless and Kerberos fields are filled from the key/value settings
 * objects lIfc and lKb by loadWirelessProperties and loadKerberosValues, which fall back to
 * defaults for missing keys, and the ...Str methods turn the numeric codes back into lowercase
 * tokens. edit shows a PrinterSettingsDialog seeded from these fields, copies the values back only
 * when the dialog reports valid, then reloads both groups. Compatibility is judged by comparing
 * the printNetVersion and printerCompatibility arrays against required levels, and the static
 * getPrintJobNumber decodes a job replica name into a 12-bit number.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.components.KerberosSettings;
import com.dalvivik.pma.components.WirelessSettings;
import com.dalvivik.pma.ctrlport.ModemProperties;
import com.dalvivik.pma.ctrlport.PmaSerialSettings;
import com.dalvivik.pma.util.PpmUtils;

import java.io.Serializable;
import java.util.StringTokenizer;

public class PrinterProperties implements PrinterCommConstants, Serializable, Cloneable {
	/**
	 * Fixed serial version, so serialized instances stay readable across compatible field changes
	 * as long as this value is kept.
	 */
	static final long serialVersionUID = -2937634077907513260L;

	public static final byte AccessMethod = 0;

	public static final byte Centronics = 1;
	public static final byte DataProducts = 2;
	public static final byte RS232_9600 = 3;
	public static final byte RS232_19200 = 4;
	public static final byte RS232_38400 = 5;
	public static final byte RS232_115000 = 6;
	public static final byte RS422_9600 = 7;
	public static final byte RS422_19200 = 8;
	public static final byte RS422_38400 = 9;
	public static final byte RS422_115000 = 10;
	public static final byte DebugPort = 11;

	public static boolean jobArray[];

	public static final int DefaultJobSize = 3;

	/**
	 * Passwords start empty, so getPassword on a fresh object returns "P" followed by nine spaces.
	 */
	protected String name = "New_Printer", description = "A template", userPassword = "", rootPassword = "", guestPassword = "", telnetRootPassword = "", ipAddress = "127.0.0.1";
	protected boolean rootPasswordEnabled = false;
	/**
	 * downloadTimeout and downloadInitialDelay travel to and from the dialog in edit as its
	 * watchdog index and its download timeout respectively.
	 */
	protected int accessMethod = 0, downloadTimeout = 0, downloadInitialDelay = 60, selectedWEPKey = 0, tcpPort = 3001, timeOut = 15;
	protected byte iDownloadMode = 0;
	/**
	 * edit hands these objects to the dialog and, after acceptance, stores whatever objects the
	 * dialog returns in their place.
	 */
	protected PmaSerialSettings serialSettings = new PmaSerialSettings();
	protected ModemProperties modemProps = new ModemProperties();

	public boolean showRibbonStatus = false;
	public boolean snmpUpdated = false;
	public boolean snmpFailed = false;
	public String hwAddress = "", ipMask = "", gateway = "", serverName = "", smbWorkGroup = "", location = "", serialnumber = "";
	/**
	 * Empty arrays mean no level reported: getCompatibilityLevel then returns FE_LEVEL, and
	 * getCompatibilityLevel1 applies its minimum of 2 only when printNetVersion is non-empty.
	 */
	public int printNetVersion[] = {};
	public int printerCompatibility[] = {};

	/**
	 * Raw wireless and Kerberos key/value sources; the typed fields below are derived from them by
	 * loadWirelessProperties and loadKerberosValues and are overwritten on every load.
	 */
	public WirelessSettings lIfc = new WirelessSettings();
	public KerberosSettings lKb = new KerberosSettings();

	private boolean cdpPresent = false;
	/**
	 * Both readings start at -1 and change only through their setters.
	 */
	private int inkPercentage = -1;
	private int transportPercentage = -1;

	/**
	 * Codes stored in networkMode, txRate, antennaDiversity, powerMode, packetPreamble and
	 * WEPEncryption; the matching ...Str methods and loadWirelessProperties translate between
	 * these codes and text tokens.
	 */
	public static final int
	Infrastructure = 0, Ad_Hoc = 1, Pseudo = 2, // for networkMode
			MHz1 = 0, MHz2 = 1, MHz5 = 2, MHz11 = 3, MHzAuto = 4, // for packet transmit speed
			Primary = 0, Aux = 1, Diverse = 2, // for antennaDiversity
			CAM = 0, LEVEL_1 = 1, LEVEL_2 = 2, LEVEL_3 = 3, LEVEL_4 = 4, LEVEL_5 = 5, // for powerMode
			DefaultPreamble = 0, LongPreamble = 1, ShortPreamble = 2, // for packetPreamble
			EncryptionNone = 0, Encryption40 = 1, Encryption128 = 2; // for WEPEncryption
	public static final String WEPKeyAscii = "Ascii", WEPKeyHex = "Hex"; // for WEPKeysType
	public static final int Open = 0, Shared = 1, Kerberos = 2, Leap = 3; // for authentication

	/**
	 * Starts at -1; the warning and error thresholds of 40 and 10 are only stored and returned by
	 * this class.
	 */
	public int antennaStrength = -1;
	public int antennaStrengthWarning = 40;
	public int antennaStrengthError = 10;
	public boolean wirelessAntennaSide = false, wirelessHardwiredSide = false, pwrCartPresent = false;
	public String IFnum = "2";
	public String essid = "101";
	public int networkMode = Infrastructure,
			txRate = MHzAuto, // MHzAuto is the default value
			antennaDiversity = Diverse, // Diverse is the default value.
			powerMode = CAM;// This is the default value.

	public boolean encryptionActive = false;
	public int WEPEncryption = EncryptionNone; // Default i.e. 40
	/**
	 * Four key slots, indexed 0 to 3 by setWEPKey, getWEPKey and getWEPKeyType; the constructor
	 * fills every slot so none is null on a fresh object.
	 */
	public String WEPKeys[] = new String[4], WEPKeysType[] = new String[4];
	public int WEPKeySelected = 0;
	/**
	 * batteryVoltage and batteryCurrent hold the setter argument scaled by 0.1, and
	 * batteryTimeRemaining holds it divided by 60.
	 */
	public float batteryVoltage = 0, batteryCurrent = 0, batteryTimeRemaining = 0;
	public int batteryPercentCharge = -1;
	public String subChannelNum = "default";
	public int packetPreamble = DefaultPreamble, authentication = Open;
	public String transmitPwr = "100";

	public String leapUserName = "";
	private String leapPassword = "";
	private String leapConfirm = "";
	public String mobileIPAddr = "";
	public String mobileKey = "";
	public String mobileRegTimeout = "";
	public String mobileDelay = "";
	public boolean roaming = false;
	public boolean kerberosActive = false;
	public String batteryChargeStatus = "";
	protected String kerberosStatus = "";
	/**
	 * Initial Kerberos values; loadKerberosValues uses different fallbacks for some of them when a
	 * key is absent, such as 12 hour(s) for the ticket lifetime instead of 43200 second(s).
	 */
	protected String interfaceLink = "", clockSkew = "300", ticketKb = "43200", renewableKb = "0";

	private String kerberosPassword = "", kbConfirmPassword = "";

	/**
	 * Kerberos text fields filled by loadKerberosValues; KDC_Port starts as "88" but is set to
	 * empty when that method finds no KDCPort key.
	 */
	protected String printServerKb = "", accessPointKb = ""        //
	, KDC_Name = "", KDC_Realm = "", KDC_Port = "88"//
	, clockSkewUnitKb = "second(s)", ticketUnitKb = "second(s)", renewableUnitKb = "second(s)"//
	, ServicePrincipal = ""//
	, credStartDate = "", credStartTime = "", credExpireDate = "", credExpireTime = "";

	public int retryTime = 600;

	/**
	 * SOFTWARE_TYPE, NICCOMP_TYPE and FE_TYPE select entries 0, 1 and 2 of printerCompatibility,
	 * and NICCOMP_LEVEL3 is the minimum software level both isCompatible methods accept.
	 */
	public static final int NICCOMP_LEVEL3 = 3, SOFTWARE_LEVEL = 3, NICCOMP_LEVEL = 3, FE_LEVEL = 0;
	public static final int SOFTWARE_TYPE = 0, NICCOMP_TYPE = 1, FE_TYPE = 2;

	public PrinterProperties() {
		// Every WEP slot starts as an empty key of type Hex.
		for (int i = 0; i < 4; i++) {
			WEPKeys[i] = "";
			WEPKeysType[i] = WEPKeyHex;
		}
	}

	public Object clone() {
		// Copies through PpmUtils.deepClone rather than Object.clone, so how nested objects and
		// arrays are copied is decided by that helper.
		return PpmUtils.deepClone(this);
	}

	/**
	 * When a password is sent to the printer, make sure it is at least 9 characters long. Leading with "B" for the root password and "P" for a user password.
	 * 
	 * @param password The password.
	 * @param root True if this password is a root password.
	 */
	public String adjustPassword(String password, boolean root) {
		// trim runs before padding, so surrounding spaces are dropped and then replaced by
		// trailing padding; a null password throws NullPointerException here.
		password = password.trim();
		// Pads to nine characters and leaves longer passwords untouched; for example "abc" becomes
		// "abc" plus six spaces, so the root form is ten characters starting with B.
		for (int i = password.length(); i < 9; i++)
			password = password + " ";
		if (root) {
			return ("B" + password);
		} else {
			return ("P" + password);
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Convert a job replica name into an index. Three characters of the name are decoded as 5-bit digits and the lower 12 bits of the result are returned. Returns 3 if the name cannot be decoded.
	 * 
	 * @param jobReplica The job replica name.
	 * @return index The 12-bit index.
	 */
	public static int getPrintJobNumber(String jobReplica) {
		// index is built as a long and masked to 12 bits before the cast to int.
		long index = 0;
		int i = 0;

		// Names shorter than ten characters, or null, throw a RuntimeException from substring,
		// which the catch turns into the fallback value.
		try {
			// Pick three characters of the name.
			byte tbyte[] = (jobReplica.substring(6, 7) + jobReplica.substring(9, 10) + jobReplica.substring(2, 3)).toUpperCase().getBytes();
			// Map substituted letters back
			for (i = 0; i < tbyte.length; i++) {
				// The characters are taken in the order position 6, position 9, position 2, and
				// upper-casing happens before this mapping, so lower-case w, x, y and z are
				// remapped too.
				if (tbyte[i] == 'W') {
					tbyte[i] = '0';
				} else if (tbyte[i] == 'X') {
					tbyte[i] = '1';
				} else if (tbyte[i] == 'Y') {
					tbyte[i] = 'I';
				} else if (tbyte[i] == 'Z') {
					tbyte[i] = 'O';
				}
			}
			for (i = 0; i < tbyte.length; i++) {
				// Digits 0 to 9 become values 0 to 9; letters are shifted down by a further 7 so
				// that A becomes 10 and V becomes 31, one value per 5-bit digit. The mapping above
				// turns W and X into 0 and 1, and Y and Z into I (18) and O (24).
				tbyte[i] -= '0';
				if (tbyte[i] > 9) {
					tbyte[i] -= 7;
				}
				// Worked example: for "ABCDEFGHIJKL" the picked characters are G, J, C with values
				// 16, 19, 12, so index = (16*32 + 19)*32 + 12 = 17004.
				index = (index << 5) + tbyte[i];
			}
			// Keeps only the low 12 bits, so the result lies in 0 to 4095; the example 17004
			// becomes 17004 - 4*4096 = 620.
			index = index & 0x00000FFFl;
			return ((int) index);
		} catch (RuntimeException e) {

		}
		// Reached only when decoding threw.
		return (3);
	}

	public String getName() {
		return (name);
	}

	public void setMACAddress(String macAddress) {
		this.hwAddress = macAddress;
	}

	public String getMACAddress() {
		return (hwAddress);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return (description);
	}

	/**
	 * Check compatibility of this printer with a list of compatibility levels. The printer compatibility numbers are compared with a list of <NICCOMP/SW/FE> level numbers. All levels must be present
	 * and equal within the printer in order to be compatible.<br>
	 * This is done by checking the print network level along with the compatibility level.<br>
	 * 
	 * @param level int[] of print network levels.
	 * @param level2 int[] of compatibility levels.
	 * @return boolean true if the printer is compatible.
	 */
	public boolean checkCompatibility(int level[], int level2[]) {
		// When both print network arrays are null the printer counts as compatible without looking
		// at the second pair of arrays.
		if ((printNetVersion == null) && (level == null)) { // both null should return true
			return (true);
		}
		// level2 is read without a null check, so callers pass a non-null array whenever the first
		// pair is non-null.
		if ((printNetVersion == null) || (level == null))
			return (false);
		// Lengths must match exactly; for example a printer reporting {1, 2} never matches a
		// required {1, 2, 0}, even though the common prefix is equal.
		if ((printNetVersion.length != level.length) || (printerCompatibility.length != level2.length))
			return (false);

		// Element-wise equality, not a minimum: a printer at a higher level than required is still
		// reported incompatible.
		for (int i = 0; i < printNetVersion.length; i++) {
			if (printNetVersion[i] != level[i])
				return (false);
		}
		for (int i = 0; i < printerCompatibility.length; i++) {
			if (printerCompatibility[i] != level2[i])
				return (false);
		}
		return (true);
	}

	/**
	 * Return the compatibility as a string.
	 * 
	 * @return String The version numbers.
	 */
	public String getCompatibilityLevelString() {
		// Uses the NICCOMP entry through getCompatibilityLevel1, so any printer with a print
		// network version shows at least [V2] , and a printer with both arrays empty gets level 0
		// and shows [V?] .
		int level = getCompatibilityLevel1();
		if (level < 2)
			return ("[V?] ");
		return ("[V" + level + "] ");
	}

	/**
	 * Return the compatibility level of the software.
	 * 
	 * @param level int SOFTWARE_TYPE, NICCOMP_TYPE or FE_TYPE
	 * @return int compatibility level. <br>
	 */
	public int getCompatibilityLevel(int level) {
		// Missing or empty arrays yield FE_LEVEL, which is 0; otherwise level indexes the array
		// directly, so a non-empty array shorter than level+1 throws
		// ArrayIndexOutOfBoundsException.
		if ((printerCompatibility == null) || (printerCompatibility.length == 0))
			return (FE_LEVEL);
		return (printerCompatibility[level]);
	}

	/**
	 * Return the compatibility level of the software.
	 * 
	 * @return int compatibility level.
	 */
	public int getCompatibilityLevel0() {
		return (getCompatibilityLevel(SOFTWARE_TYPE));
	}

	/**
	 * Return the compatibility level of the software.
	 * 
	 * @return int compatibility level. <br>
	 *         Printers that report a print network level are treated as at least level 2.
	 */
	public int getCompatibilityLevel1() {
		// Example: printerCompatibility {3, 1, 0} gives 1 here, and a non-empty printNetVersion
		// raises the result to 2.
		int i = getCompatibilityLevel(NICCOMP_TYPE);
		if ((printNetVersion != null) && (printNetVersion.length > 0)) {
			// has print network level, so we should treat this printer as at least level 2 and above
			if (i < 2)
				i = 2;
		}
		return (i);
	}

	/**
	 * Return the compatibility level of the software.
	 * 
	 * @return int compatibility level.
	 */
	public int getCompatibilityLevel2() {
		return (getCompatibilityLevel(FE_TYPE));
	}

	/**
	 * Check for compatibility level 3
	 * 
	 * @return boolean true if compatible
	 */
	public boolean isCompatible(long maxLevel) {
		// first level must be NICCOMP_LEVEL3 or above, and
		// second level must be equal or above the given level.
		if ((getCompatibilityLevel0() < NICCOMP_LEVEL3) || (getCompatibilityLevel1() < maxLevel))
			return (false);
		// Example: with printerCompatibility {3, 1, 0} and a non-empty printNetVersion,
		// isCompatible(2) returns true because the second level is raised to 2, while
		// isCompatible(3) returns false.
		return (true);
	}

	/**
	 * Check for compatibility level 3 of given ppm level
	 * 
	 * @return boolean true if compatible
	 */
	public static boolean isCompatible(long maxLevel, int[] printerLevel) {
		// Unlike the instance method, this one works on a raw array, requires exactly three
		// entries and applies no minimum of 2 to the second level; for example {3, 1, 0} fails for
		// maxLevel 2.
		if (printerLevel.length != 3)
			return false;
		// first level must be NICCOMP_LEVEL3 or above, and second level must be equal or above the given level.
		if ((printerLevel[SOFTWARE_TYPE] < NICCOMP_LEVEL3) || (printerLevel[NICCOMP_TYPE] < maxLevel))
			return false;
		return true;
	}

	/**
	 * Return the correct password, which after sending to printer a "B" (root) or "P" (user) will need to be prepended onto the beginning properly
	 * 
	 * @return String.
	 */
	public String getPassword() {
		// The supervisor flag chooses both which stored password is sent and whether it is
		// prefixed with B or P; the other password is ignored.
		return (getRootPasswordEnabled() ? //
				adjustPassword(rootPassword, true) : adjustPassword(userPassword, false));
	}

	public void setUserPassword(String password) {
		userPassword = password;
	}

	public String getUserPassword() {
		return (userPassword);
	}

	public void setRootPassword(String password) {
		rootPassword = password;
	}

	public String getRootPassword() {
		return (rootPassword);
	}

	public void setTelnetRootPassword(String password) {
		telnetRootPassword = password;
	}

	public String getTelnetRootPassword() {
		return (telnetRootPassword);
	}

	public void setGuestPassword(String password) {
		guestPassword = password;
	}

	public String getGuestPassword() {
		return (guestPassword);
	}

	public void setRootPasswordEnabled(boolean isRoot) {
		rootPasswordEnabled = isRoot;
	}

	public boolean getRootPasswordEnabled() {
		return (rootPasswordEnabled);
	}

	public void setAccessMethod(int access) {
		accessMethod = access;
	}

	public int getAccessMethod() {
		return (accessMethod);
	}

	public void setDownloadTimeout(int millisecond) {
		downloadTimeout = millisecond;
	}

	public int getDownloadTimeout() {
		return (downloadTimeout);
	}

	public void setDownloadInitialDelay(int seconds) {
		downloadInitialDelay = seconds;
	}

	public int getDownloadInitialDelay() {
		return (downloadInitialDelay);
	}

	public void setIpAddress(String ip) {
		ipAddress = ip;
	}

	public String getIpAddress() {
		return (ipAddress);
	}

	public void setTcpPort(int tcpport) {
		tcpPort = tcpport;
	}

	public int getTcpPort() {
		return (tcpPort);
	}

	public void setTimeOut(int val) {
		timeOut = val;
	}

	public int getTimeOut() {
		return (timeOut);
	}

	public void setSelectedWEPKey(int key) {
		selectedWEPKey = key;
	}

	public int getSelectedWEPKey() {
		return (selectedWEPKey);
	}

	public String getSelectedWEPKeyStr() {
		return String.valueOf(selectedWEPKey);
	}

	public void setWEPKey(int key, String keyValue, String keyType) {
		// key must be 0 to 3; the value and its type are stored side by side in the two parallel
		// arrays.
		WEPKeys[key] = keyValue;
		WEPKeysType[key] = keyType;
	}

	public String getWEPKey(int key) {
		return (WEPKeys[key]);
	}

	public String getWEPKeyType(int key) {
		return (WEPKeysType[key]);
	}

	public boolean isWirelessAntennaSide() {
		return (wirelessAntennaSide);
	}

	public void setWirelessAntennaSide(boolean hasAntenna) {
		wirelessAntennaSide = hasAntenna;
	}

	public boolean isWirelessHardwiredSide() {
		return (wirelessHardwiredSide);
	}

	public void setWirelessHardwiredSide(boolean hasWired) {
		wirelessHardwiredSide = hasWired;
	}

	public void setPwrCartPresent(boolean isPresent) {
		pwrCartPresent = isPresent;
	}

	public boolean getPwrCartPresent() {
		return (pwrCartPresent);
	}

	public String getInterfaceLink() {
		return (interfaceLink);
	}

	public void setInterfaceLink(String interfaceVal) {
		interfaceLink = interfaceVal;
	}

	public String getIFnum() {
		return IFnum;
	}

	public void setIFNum(String val) {
		IFnum = val;
	}

	public String getMobileIP() {
		return (mobileIPAddr);
	}

	public void setMobileIP(String mobileVal) {
		mobileIPAddr = mobileVal;
	}

	public String getMobileSecurityKey() {
		return (mobileKey);
	}

	public void setMobileSecurityKey(String mobileVal) {
		mobileKey = mobileVal;
	}

	public String getRegTimeout() {
		return (mobileRegTimeout);
	}

	public void setRegTimeout(String mobileVal) {
		mobileRegTimeout = mobileVal;
	}

	public String getDelayTime() {
		return (mobileDelay);
	}

	public void setDelayTime(String mobileVal) {
		mobileDelay = mobileVal;
	}

	public void setESSID(String str) {
		essid = str;
	}

	public String getESSID() {
		return essid;
	}

	public int getNetworkMode() {
		return networkMode;
	}

	public void setNetworkMode(int i) {
		networkMode = i;
	}

	public String getNetworkModeStr() {
		// Unknown codes fall back to "managed", the same token as Infrastructure.
		String strNetworkMode = "managed";
		switch (getNetworkMode()) {
		case Infrastructure:
			strNetworkMode = "managed";
			break;

		case Ad_Hoc:
			strNetworkMode = "adhoc";
			break;

		case Pseudo:
			strNetworkMode = "pseudo";
			break;

		default:
			strNetworkMode = "managed";
			break;
		}
		return strNetworkMode;
	}

	public void setTxRate(int i) {
		txRate = i;
	}

	public int getTxRate() {
		return txRate;
	}

	public String getTxRateStr() {
		// Any code outside MHz1 to MHzAuto renders as "auto"; the initial "1" is always
		// overwritten by the switch.
		String strTxRate = "1";
		switch (getTxRate()) {
		case MHz1:
			strTxRate = "1";
			break;

		case MHz2:
			strTxRate = "2";
			break;

		case MHz5:
			strTxRate = "5";
			break;

		case MHz11:
			strTxRate = "11";
			break;

		case MHzAuto:
			strTxRate = "auto";
			break;

		default:
			strTxRate = "auto";
			break;
		}
		return strTxRate;
	}

	public void setPreamble(int i) {
		packetPreamble = i;
	}

	public int getPreamble() {
		return packetPreamble;
	}

	public String getPreambleStr() {
		String strPreamble = "default";
		switch (getPreamble()) {
		case DefaultPreamble:
			strPreamble = "default";
			break;

		case LongPreamble:
			strPreamble = "long";
			break;

		case ShortPreamble:
			strPreamble = "short";
			break;

		default:
			strPreamble = "default";
			break;
		}
		return strPreamble;
	}

	public void setSubChannel(String str) {
		subChannelNum = str;
	}

	public String getSubChannel() {
		return subChannelNum;
	}

	public void setAntennaDiversity(int i) {
		antennaDiversity = i;
	}

	public int getAntennaDiversity() {
		return antennaDiversity;
	}

	public String getAntennaDiversityStr() {
		String strAntennaDiversity = "diverse";
		switch (getAntennaDiversity()) {
		case Primary:
			strAntennaDiversity = "primary";
			break;

		case Aux:
			strAntennaDiversity = "aux";
			break;

		case Diverse:
			strAntennaDiversity = "diverse";
			break;

		default:
			strAntennaDiversity = "diverse";
			break;
		}
		return strAntennaDiversity;
	}

	public void setBatteryChargeStatus(String str) {
		batteryChargeStatus = str;
	}

	public String getBatteryChargeStatus() {
		return batteryChargeStatus;
	}

	public void setPowerMode(int i) {
		powerMode = i;
	}

	public int getPowerMode() {
		return powerMode;
	}

	public int getAuthentication() {
		return authentication;
	}

	public String getAuthenticationStr() {
		String strGetAuth = "open";
		switch (getAuthentication()) {
		case Open:
			strGetAuth = "open";
			break;

		case Shared:
			strGetAuth = "shared";
			break;

		case Kerberos:
			strGetAuth = "kerb";
			break;
		// Leap shares the default branch, so any unknown authentication code is rendered as "leap"
		// rather than "open".
		case Leap:
		default:
			strGetAuth = "leap";
			break;
		}
		return strGetAuth;
	}

	public void setAuthentication(int flag) {
		authentication = flag;
	}

	public String getLeapConfirm() {
		return leapConfirm;
	}

	public void setLeapConfirm(String leapConfirm) {
		this.leapConfirm = leapConfirm;
	}

	public String getLeapPassword() {
		return leapPassword;
	}

	public void setLeapPassword(String leapPassword) {
		this.leapPassword = leapPassword;
	}

	public String getLeapUserName() {
		return leapUserName;
	}

	public void setLeapUserName(String leapUserName) {
		this.leapUserName = leapUserName;
	}

	public String getPowerModeStr() {
		// Each power level code maps to a number token (LEVEL_3 gives "500"); CAM and any unknown
		// code give "off".
		String strPowerMode = "off";
		switch (getPowerMode()) {
		case CAM:
			strPowerMode = "off";
			break;

		case LEVEL_1:
			strPowerMode = "100";
			break;

		case LEVEL_2:
			strPowerMode = "250";
			break;

		case LEVEL_3:
			strPowerMode = "500";
			break;

		case LEVEL_4:
			strPowerMode = "750";
			break;

		case LEVEL_5:
			strPowerMode = "1000";
			break;

		default:
			strPowerMode = "off";
			break;
		}
		return strPowerMode;
	}

	public void setTransmitPower(String str) {
		transmitPwr = str;
	}

	public String getTransmitPower() {
		return transmitPwr;
	}

	/**
	 * Edit printer properties dialog.
	 * 
	 * @param parent The data base.
	 */
	public boolean edit(PrinterDataBase parent) {
		// The frame is marked busy before the dialog is built and cleared only after dispose, so
		// it stays busy for as long as the dialog is in use.
		parent.frame.setBusy(true);
		PrinterSettingsDialog d = new PrinterSettingsDialog(parent, this, "Printer Properties");
		d.buildContent();

		// Fill up dialog with current data
		d.setName(getName());
		d.setDescription(getDescription());
		d.setUserPassword(getUserPassword());
		d.setSupervisorPassword(getRootPassword());
		d.setGuestPassword(getGuestPassword());
		d.setTelnetPassword(getTelnetRootPassword());
		d.setSupervisorMode(getRootPasswordEnabled());
		// The pairing is shifted: the dialog's watchdog value carries downloadTimeout and its
		// download timeout carries downloadInitialDelay; the copy-back below uses the same
		// pairing, so values round-trip.
		d.setWatchdogIndex(getDownloadTimeout());
		d.setDownloadTimeout(getDownloadInitialDelay());
		d.setIpAddress(getIpAddress());
		d.setPortNumber(getTcpPort());
		d.setTimeout(getTimeOut());
		d.setDownloadMethodIndex(getDownloadMode());

		d.setHardwareAddress(hwAddress);
		d.setMask(ipMask);
		d.setGateway(gateway);
		d.setPrintServerName(serverName);
		d.setSmbWorkgroup(smbWorkGroup);
		d.setLocation(location);
		d.setSerialNumber(serialnumber);
		d.setAccessMethod(getAccessMethod());
		// Passes the current serial and modem objects; after acceptance the objects the dialog
		// returns replace them.
		d.setSerialSettings(serialSettings);
		d.setModemProperties(modemProps);

		d.refreshInfo();
		d.show();

		// Fields change only when the dialog reports valid; otherwise every field keeps its
		// previous value and edit returns false.
		boolean b = d.isValid();
		if (b) {
			setName(d.getName());
			setDescription(d.getDescription());
			setUserPassword(d.getUserPassword());
			setRootPassword(d.getSupervisorPassword());
			setGuestPassword(d.getGuestPassword());
			setTelnetRootPassword(d.getTelnetPassword());
			setRootPasswordEnabled(d.isSupervisorMode());
			setAccessMethod(d.getAccessMethodIndex());
			setDownloadTimeout(d.getWatchdogIndex());
			setDownloadInitialDelay(d.getDownloadTimeout());
			setIpAddress(d.getIpAddress());
			setTcpPort(d.getPortNumber());
			setTimeOut(d.getTimeout());
			setDownloadMode(d.getDownloadMethod());
			setSerialSettings(d.getSerialSettings());
			setModemProps(d.getModemProperties());

			// Reloads the derived wireless fields and then the Kerberos fields from lIfc and lKb;
			// the Kerberos load runs second, so its KerberosActive value overrides the
			// kerberosActive set from the wireless opts.
			loadWirelessProperties();
			loadKerberosValues();
		}
		d.dispose();
		parent.frame.setBusy(false);
		return (b);
	}

	public void setSerialSettings(PmaSerialSettings s) {
		serialSettings = s;
	}

	public PmaSerialSettings getSerialSettings() {
		return (serialSettings);
	}

	public void setModemProps(ModemProperties m) {
		modemProps = m;
	}

	public ModemProperties getModemProps() {
		return (modemProps);
	}

	/**
	 * Set the file download mode for this printer. The file download mode is used to transfer of files to this printer.
	 * 
	 * @param downloadMode Tells the server how to transfer the data files to the printer.
	 */
	public void setDownloadMode(byte downloadMode) {
		iDownloadMode = downloadMode;
	}

	/**
	 * Get the download mode for this printer. The file download mode is used to transfer of files to this printer.
	 * 
	 * @return byte download mode.
	 */
	public byte getDownloadMode() {
		return (iDownloadMode);
	}

	public String getTxPower() {
		return transmitPwr;
	}

	public void setInternationalRoaming(boolean b) {
		roaming = b;
	}

	public String getInterRoamingStr() {
		String strInternatRoaming = "";
		// Produces the same tokens that loadWirelessProperties reads back from the opts entry:
		// "intnl" when roaming is on, "-intnl" otherwise.
		if (roaming) {
			strInternatRoaming = "intnl";
		} else {
			strInternatRoaming = "-intnl";
		}
		return strInternatRoaming;
	}

	public boolean getInternationalRoaming() {
		return roaming;
	}

	public void setEncryption(int flag) {
		WEPEncryption = flag;
	}

	public int getEncryption() {
		return WEPEncryption;
	}

	public String getEncryptionStr() {
		String strEncrypType = "";
		// Only Encryption128 maps to "128bit"; EncryptionNone and Encryption40 give "40bit".
		if (WEPEncryption != Encryption128) {
			strEncrypType = "40bit";
		} else {
			strEncrypType = "128bit";
		}
		return strEncrypType;
	}

	public void setWEPEnabled(boolean bval) {
		encryptionActive = bval;
	}

	public boolean getWEPEnabled() {
		return encryptionActive;
	}

	public String getWEPEnabledStr() {
		String strEncryEnabled = "";
		if (encryptionActive) {
			strEncryEnabled = "true";
		} else {
			strEncryEnabled = "false";
		}
		return strEncryEnabled;
	}

	/**
	 * Method to get the WEPEncryption from the polling functionality
	 */
	public int getWEPEncryption() {
		int val = 0;
		try {
			// Integer.parseInt throws NumberFormatException for null as well as non-numeric text,
			// so a missing or unreadable WEPEncryptLen yields 0.
			val = Integer.parseInt(lIfc.getValue("WEPEncryptLen"));
		} catch (NumberFormatException e) {
		}
		return val;
	}

	/**
	 * Method to get the WEPEncryptionStr from the polling functionality
	 */
	public String getWEPEncryptionStr() {
		String strValue = "40bit";
		// A length above 5 counts as 128-bit: "13" gives 128bit, while "5", 0 or a missing value
		// give 40bit.
		if (getWEPEncryption() > 5) {
			strValue = "128bit";
		}
		return strValue;
	}

	/**
	 * Method to check WEP is enabled or disabled
	 * 
	 * @return boolean
	 */
	public boolean isWEPEnabled() {
		boolean retval = true;
		String wepenab = lIfc.getValue("defkey");
		// A value containing "disabled" counts as disabled; a missing "defkey" counts as enabled.
		if (wepenab != null && wepenab.indexOf("disabled") >= 0) {
			retval = false;
		} else {
			retval = true;
		}
		return retval;
	}

	/**
	 * Determine the properties of the given WEP key.
	 * 
	 * @param key The key number of interest.
	 * @return byte of bits set as follows: bit 0 - 1: 40 bit length key / 0: 128 bit length key bit 1 - 1: transmitting WEP key / 0: not transmit WEP key bit 2 - 1: shared key / 0: is not shared key
	 */
	public byte isWEPKeySet(int key) {
		byte temp = 0;
		boolean shared = false;
		boolean fortybit = false;
		boolean xmit = false;
		String sTemp = "";
		// The entry is looked up as "key" plus the number, e.g. "key2"; it must hold at least two
		// comma-separated tokens, or nextToken throws NoSuchElementException.
		if (lIfc.getValue("key" + Integer.toString(key)) != null) {
			sTemp = lIfc.getValue("key" + Integer.toString(key));
			StringTokenizer s = new StringTokenizer(sTemp, ",");
			String s1 = s.nextToken();
			String s2 = s.nextToken();
			// Matches ignore case: a first token of "xx" marks the key as shared, and a second
			// token of "40" marks it as 40-bit.
			shared = s1.equalsIgnoreCase("xx");
			fortybit = s2.equalsIgnoreCase("40");

		}
		String s4 = lIfc.getValue("defkey");
		// The key is the transmit key only when defkey is exactly its number as text, so a defkey
		// of "enabled" never sets this bit.
		if (s4 != null && s4.equals(Integer.toString(key))) {
			xmit = true;
		} else if (s4 != null && s4.indexOf("disabled") > 0) {
		}
		// Example: key 2 with entry "xx,40" and defkey "2" sets bits 0, 1 and 2, returning 7; with
		// no entry and another defkey it returns 0.
		if (fortybit)
			temp |= 1;
		if (xmit)
			temp = (byte) (temp | (byte) (1 << 1));
		if (shared)
			temp = (byte) (temp | (byte) (1 << 2));
		return temp;
	}

	/**
	 * Every field is assigned on every call, either from lIfc or from a default, except
	 * networkMode and powerMode, which keep their previous value when the key holds an
	 * unrecognised token.
	 */
	public void loadWirelessProperties() {
		String sTemp = "";

		sTemp = lIfc.getValue("ifnum");
		if (sTemp != null) {
			IFnum = sTemp;
		} else {
			IFnum = "2";
		}

		sTemp = lIfc.getValue("ssid");
		if (sTemp != null) {
			essid = sTemp;
		} else {
			essid = "101";
		}

		sTemp = lIfc.getValue("mode");
		if (sTemp != null) {
			// The codes written here are the literal values of Infrastructure, Ad_Hoc and Pseudo.
			if (sTemp.equals("managed")) {
				networkMode = 0;
			} else if (sTemp.equals("adhoc")) {
				networkMode = 1;
			} else if (sTemp.equals("pseudo")) {
				networkMode = 2;
			}
		} else {
			networkMode = 0;
		}

		sTemp = lIfc.getValue("antenna");
		if (sTemp != null) {
			// "auxiliary" selects Aux; any other token, including "diverse", gives Diverse.
			if (sTemp.equals("primary")) {
				antennaDiversity = 0;
			} else if (sTemp.equals("auxiliary")) {
				antennaDiversity = 1;
			} else {
				antennaDiversity = 2;
			}
		} else {
			antennaDiversity = 2;
		}

		sTemp = lIfc.getValue("preamble");
		if (sTemp != null) {
			if (sTemp.equals("long")) {
				packetPreamble = 1;
			} else if (sTemp.equals("short")) {
				packetPreamble = 2;
			} else {
				packetPreamble = 0;
			}
		} else {
			packetPreamble = 0;
		}

		sTemp = lIfc.getValue("pmm");
		if (sTemp != null) {
			// "normal" gives CAM and the numeric tokens "100" to "1000" give LEVEL_1 to LEVEL_5.
			if (sTemp.equals("normal")) {
				powerMode = 0;
			} else if (sTemp.equals("100")) {
				powerMode = 1;
			} else if (sTemp.equals("250")) {
				powerMode = 2;
			} else if (sTemp.equals("500")) {
				powerMode = 3;
			} else if (sTemp.equals("750")) {
				powerMode = 4;
			} else if (sTemp.equals("1000")) {
				powerMode = 5;
			}
		} else {
			powerMode = 0;
		}

		sTemp = lIfc.getValue("channel");
		if (sTemp != null) {
			subChannelNum = sTemp;
		} else {
			subChannelNum = "default";
		}

		sTemp = lIfc.getValue("speed");
		if (sTemp != null) {
			// Unknown speed tokens, such as "auto", give MHzAuto.
			if (sTemp.equals("1")) {
				txRate = 0;
			} else if (sTemp.equals("2")) {
				txRate = 1;
			} else if (sTemp.equals("5")) {
				txRate = 2;
			} else if (sTemp.equals("11")) {
				txRate = 3;
			} else {
				txRate = 4;
			}
		} else {
			txRate = 4;
		}

		sTemp = lIfc.getValue("txpwr");
		if (sTemp != null) {
			// A trailing percent sign is cut off, so "75%" becomes "75"; a value starting with %
			// is kept whole because indexOf must be above 0. A missing key leaves transmitPwr
			// empty rather than the initial "100".
			if (sTemp.indexOf("%") > 0) {
				transmitPwr = sTemp.substring(0, sTemp.indexOf("%"));
			} else {
				transmitPwr = sTemp;
			}
		} else {
			transmitPwr = "";
		}

		sTemp = lIfc.getValue("opts");
		// Options are matched as substrings; "-intnl" keeps roaming off. Anything containing
		// "kerb" turns Kerberos on.
		if (sTemp != null) {
			if (sTemp.equals("")) {
				roaming = false;
				kerberosActive = false;
			} else {
				// Example: "intnl kerb" sets both roaming and kerberosActive, while "-intnl kerb"
				// sets only kerberosActive.
				if (sTemp.indexOf("intnl") >= 0 && sTemp.indexOf("-intnl") < 0) {
					roaming = true;
				} else {
					roaming = false;
				}
				if (sTemp.indexOf("kerb") >= 0) {
					kerberosActive = true;
				} else {
					kerberosActive = false;
				}
			}
		} else {
			roaming = false;
			kerberosActive = false;
		}

		sTemp = lIfc.getValue("defkey");
		if (sTemp != null) {
			// Only the exact token "enabled" turns encryptionActive on; isWEPEnabled reads the
			// same key but treats everything except text containing "disabled" as enabled.
			if (sTemp.equals("enabled")) {
				encryptionActive = true;
			} else {
				encryptionActive = false;
			}
		} else {
			encryptionActive = false;
		}

		sTemp = lIfc.getValue("auth");
		if (sTemp != null) {
			if (sTemp.equals("open")) {
				authentication = 0;
			} else if (sTemp.equals("shared")) {
				authentication = 1;
			} else if (sTemp.equals("kerb")) {
				authentication = 2;
			} else {
				// Any unrecognised token selects Leap (3).
				authentication = 3;
			}
		} else {
			authentication = 0;
		}

		sTemp = lIfc.getValue("user");
		if (sTemp != null) {
			leapUserName = sTemp;
		} else {
			leapUserName = "";
		}

		// The wireless "Status" entry, not lKb, fills kerberosStatus.
		sTemp = lIfc.getValue("Status");
		if (sTemp == null) {
			kerberosStatus = "";
		} else {
			kerberosStatus = sTemp;
		}
	}

	public boolean isNetworkPrinter() {
		// Access methods 0 and 1 count as network access; every other value is treated as
		// non-network.
		boolean b = (accessMethod == 0 || accessMethod == 1);

		return b;
	}

	public WirelessSettings getlIfc() {
		return lIfc;
	}

	public void setlIfc(WirelessSettings p) {
		lIfc = p;
	}

	public KerberosSettings getlKb() {
		return lKb;
	}

	public void setlKb(KerberosSettings p) {
		lKb = p;
	}

	public int getAntennaStrength() {
		return antennaStrength;
	}

	public void setAntennaStrength(int strength) {
		this.antennaStrength = strength;
	}

	public int getAntennaStrengthWarningThreshold() {
		return antennaStrengthWarning;
	}

	public void setAntennaStrengthWarningThreshold(int threshold) {
		this.antennaStrengthWarning = threshold;
	}

	public int getAntennaStrengthErrorThreshold() {
		return antennaStrengthError;
	}

	public void setAntennaStrengthErrorThreshold(int threshold) {
		this.antennaStrengthError = threshold;
	}

	public float getBatteryVoltage() {
		return batteryVoltage;
	}

	public void setBatteryVoltage(int voltage) {
		// Scales tenths to units: 125 is stored as 12.5.
		this.batteryVoltage = voltage * 0.1f;
	}

	public float getBatteryCurrent() {
		return batteryCurrent;
	}

	public void setBatteryCurrent(int current) {
		// Same 0.1 scaling as the voltage: -20 becomes -2.0.
		this.batteryCurrent = current * 0.1f;
	}

	public int getBatteryPercentCharge() {
		return batteryPercentCharge;
	}

	public void setBatteryPercentCharge(int percent) {
		this.batteryPercentCharge = percent;
	}

	public float getBatteryTimeRemaining() {
		return this.batteryTimeRemaining;
	}

	public void setBatteryTimeRemaining(int time) {
		// Divides by 60, so 90 becomes 1.5.
		this.batteryTimeRemaining = time / 60.0f;
	}

	public boolean getShowBattery() {
		// Battery display follows the power cart presence flag.
		return pwrCartPresent;
	}

	public String getKerberosStatus() {
		return kerberosStatus;
	}

	public void setKerberosStatus(String status) {
		this.kerberosStatus = status;
	}

	public void setKDCName(String kdcName) {
		KDC_Name = kdcName;
	}

	public String getKDCName() {
		return KDC_Name;
	}

	public void setKDCRealm(String kdcRealm) {
		KDC_Realm = kdcRealm;
	}

	public String getKDCRealm() {
		return KDC_Realm;
	}

	public void setKDCPort(String kdcPort) {
		KDC_Port = kdcPort;
	}

	public String getKDCPort() {
		return KDC_Port;
	}

	public void setClockSkew(String skew) {
		this.clockSkew = skew;
	}

	public String getClockSkew() {
		return clockSkew;
	}

	public void setClockSkewUnit(String skewUnit) {
		clockSkewUnitKb = skewUnit;
	}

	public String getClockSkewUnit() {
		return clockSkewUnitKb;
	}

	public void setTicketLifetime(String ticketLife) {
		this.ticketKb = ticketLife;
	}

	public String getTicketLifetime() {
		return ticketKb;
	}

	public void setTicketLifetimeUnit(String ticketUnit) {
		ticketUnitKb = ticketUnit;
	}

	public String getTicketLifetimeUnit() {
		return ticketUnitKb;
	}

	public void setRenewableLifetime(String renewableTime) {
		this.renewableKb = renewableTime;
	}

	public String getRenewableLifetime() {
		return renewableKb;
	}

	public void setRenewableLifetimeUnit(String renewableUnit) {
		renewableUnitKb = renewableUnit;
	}

	public String getRenewableLifetimeUnit() {
		return renewableUnitKb;
	}

	public void setKerberosPassword(String kbPassword) {
		kerberosPassword = kbPassword;
	}

	public String getKerberosPassword() {
		return kerberosPassword;
	}

	public void setKbConfirmPassword(String confirmPassword) {
		kbConfirmPassword = confirmPassword;
	}

	public String getKbConfirmPassword() {
		return kbConfirmPassword;
	}

	public void setKerberos(boolean bval) {
		kerberosActive = bval;
	}

	public boolean getKerberosEnabled() {
		return kerberosActive;
	}

	public String getServicePrincipal() {
		return ServicePrincipal;
	}

	public void setServicePrincipal(String spn) {
		this.ServicePrincipal = spn;
	}

	public String getStartDate() {
		return credStartDate;
	}

	public void setStartDate(String startdate) {
		this.credStartDate = startdate;
	}

	public String getStartTime() {
		return credStartTime;
	}

	public void setStartTime(String starttime) {
		this.credStartTime = starttime;
	}

	public String getExpireDate() {
		return credExpireDate;
	}

	public void setExpireDate(String expiredate) {
		this.credExpireDate = expiredate;
	}

	public String getExpireTime() {
		return credExpireTime;
	}

	public void setExpireTime(String expiretime) {
		this.credExpireTime = expiretime;
	}

	public String getKerberos() {
		// Token for Kerberos activity: "auth" when active, "-auth" otherwise.
		String strKerberos = "-auth";
		if (kerberosActive)
			strKerberos = "auth";

		return strKerberos;
	}

	public void clearCredentials() {
		// Clears only the service principal and its start and expiry fields; KDC settings,
		// lifetimes and passwords are kept.
		ServicePrincipal = "";
		credExpireDate = "";
		credExpireTime = "";
		credStartDate = "";
		credStartTime = "";
	}

	/**
	 * Assigns every Kerberos field from lKb, using a default when a key is missing; kerberosActive
	 * is true only for the value "active", compared ignoring case.
	 */
	public void loadKerberosValues() {
		String sTemp = "";

		sTemp = lKb.getValue("KerberosActive");
		if (sTemp != null) {
			if (sTemp.equalsIgnoreCase("active")) {
				kerberosActive = true;
			} else {
				kerberosActive = false;
			}
		} else {
			kerberosActive = false;
		}

		sTemp = lKb.getValue("ClockSkew");
		if (sTemp != null) {
			clockSkew = sTemp;
		} else {
			clockSkew = "300";
		}

		sTemp = lKb.getValue("ClockSkewUnit");
		if (sTemp != null) {
			clockSkewUnitKb = sTemp;
		} else {
			clockSkewUnitKb = "second(s)";
		}

		sTemp = lKb.getValue("TicketLifetime");
		if (sTemp != null) {
			ticketKb = sTemp;
		} else {
			// The fallback pair is 12 hour(s), not the initial 43200 second(s) of the fields.
			ticketKb = "12";
		}

		sTemp = lKb.getValue("TicketLifetimeUnit");
		if (sTemp != null) {
			ticketUnitKb = sTemp;
		} else {
			ticketUnitKb = "hour(s)";
		}

		sTemp = lKb.getValue("RenewableLifetime");
		if (sTemp != null) {
			renewableKb = sTemp;
		} else {
			renewableKb = "0";
		}

		sTemp = lKb.getValue("RenewableLifetimeUnit");
		if (sTemp != null) {
			renewableUnitKb = sTemp;
		} else {
			renewableUnitKb = "second(s)";
		}

		sTemp = lKb.getValue("PSName");
		if (sTemp != null) {
			printServerKb = sTemp;
		} else {
			printServerKb = "";
		}

		sTemp = lKb.getValue("AccessPoint");
		if (sTemp != null) {
			accessPointKb = sTemp;
		} else {
			accessPointKb = "";
		}

		sTemp = lKb.getValue("KDCName");
		if (sTemp != null) {
			KDC_Name = sTemp;
		} else {
			KDC_Name = "";
		}

		sTemp = lKb.getValue("KDCRealm");
		if (sTemp != null) {
			KDC_Realm = sTemp;
		} else {
			KDC_Realm = "";
		}

		sTemp = lKb.getValue("KDCPort");
		if (sTemp != null) {
			KDC_Port = sTemp;
		} else {
			// A missing KDCPort clears the port rather than restoring the initial "88".
			KDC_Port = "";
		}

		sTemp = lKb.getValue("ServicePrincipal");
		if (sTemp != null) {
			ServicePrincipal = sTemp;
		} else {
			ServicePrincipal = "";
		}

		sTemp = lKb.getValue("SrvPrinStartDate");
		if (sTemp != null) {
			credStartDate = sTemp;
		} else {
			credStartDate = "";
		}

		sTemp = lKb.getValue("SrvPrinStartTime");
		if (sTemp != null) {
			credStartTime = sTemp;
		} else {
			credStartTime = "";
		}

		sTemp = lKb.getValue("SrvPrinExpireDate");
		if (sTemp != null) {
			credExpireDate = sTemp;
		} else {
			credExpireDate = "";
		}

		sTemp = lKb.getValue("SrvPrinExpireTime");
		if (sTemp != null) {
			credExpireTime = sTemp;
		} else {
			credExpireTime = "";
		}
	}

	public void setPSName(String psName) {
		this.printServerKb = psName;
	}

	public String getPSName() {
		return printServerKb;
	}

	public void setAccessPoint(String ap) {
		accessPointKb = ap;
	}

	public String getAccessPoint() {
		return accessPointKb;
	}

	public void updatedByPoller() {
		// Only the wireless fields are refreshed; Kerberos fields change only through
		// loadKerberosValues or their setters.
		loadWirelessProperties();
	}

	/**
	 * Returns if printer is CDP or not.
	 * 
	 * @return boolean cdp
	 */
	public boolean isCDP() {
		return cdpPresent;
	}

	/**
	 * Returns ink percentage.
	 * 
	 * @return int ink percentage
	 */
	public int getInkPercentage() {
		return inkPercentage;
	}

	/**
	 * Returns transport percentage.
	 * 
	 * @return int transport percentage
	 */
	public int getTransportPercentage() {
		return transportPercentage;
	}

	/**
	 * Set if printer is CDP or not.
	 * 
	 * @param cdpPresent true if the printer is CDP
	 */
	public void setCDPPresent(boolean cdpPresent) {
		this.cdpPresent = cdpPresent;
	}

	/**
	 * Sets transport percentage.
	 * 
	 * @param transport transport percentage
	 */
	public void setTransportPercentage(int transport) {
		this.transportPercentage = transport;
	}

	/**
	 * Sets ink percentage.
	 * 
	 * @param inkPer ink percentage
	 */
	public void setInkPercentage(int inkPer) {
		this.inkPercentage = inkPer;
	}

}

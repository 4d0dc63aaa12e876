/*
 * Holds one printer's naming, password, connection, wireless and Kerberos settings as a
 * serializable, cloneable bean made mostly of plain getters and setters. Wireless fields are
 * filled by loadFromSettings (also run by refresh) from string entries in the WlanSettings object,
 * and Kerberos fields by loadKerberosFromConfig from the KerberosInfo object, so those objects
 * must be filled or replaced before the load call. Several name methods turn the numeric wireless
 * codes back into short keyword strings, and getKeyFlags packs one WEP key entry into a small bit
 * set. toXmlElement and fromXmlElement move names, passwords, connection values, a few display
 * flags and serial and modem child elements to and from a JDOM PrinterProperty element, passing
 * passwords through BitScrambler.
 */
package com.dalvivik.pma.status;

import com.dalvivik.pma.components.KerberosInfo;
import com.dalvivik.pma.components.WlanSettings;
import com.dalvivik.pma.scramble.BitScrambler;
import com.dalvivik.pma.ctrlport.ModemProperties;
import com.dalvivik.pma.ctrlport.PmaSerialSettings;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.XmlAttributeUtil;

import java.io.Serializable;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
 * Implements PrinterConstants, Serializable and Cloneable; clone produces copies through
 * PpmUtils.deepClone rather than Object.clone.
 */
public class PrinterSettings implements PrinterConstants, Serializable, Cloneable {
	/**
	 * A fixed serialVersionUID lets previously serialized instances keep loading while the field
	 * layout stays compatible.
	 */
	static final long serialVersionUID = -2937634077907513260L;

	/**
	 * Byte codes held in downloadMode; fromXmlElement narrows the stored int back to a byte, so
	 * any mode code must fit in a signed byte.
	 */
	public static final byte DOWNLOAD_MODE_0 = 0;
	public static final byte DOWNLOAD_MODE_1 = 1;
	public static final byte DOWNLOAD_MODE_2 = 2;
	public static final byte DOWNLOAD_MODE_3 = 3;
	public static final byte DOWNLOAD_MODE_4 = 4;
	public static final byte DOWNLOAD_MODE_5 = 5;
	public static final byte DOWNLOAD_MODE_6 = 6;
	public static final byte DOWNLOAD_MODE_7 = 7;
	public static final byte DOWNLOAD_MODE_8 = 8;
	public static final byte DOWNLOAD_MODE_9 = 9;
	public static final byte DOWNLOAD_MODE_10 = 10;
	public static final byte DOWNLOAD_MODE_11 = 11;

	public static final int DEFAULT_VERSION = 3;

	/**
	 * These initial values double as defaults: toXmlElement compares each field with a freshly
	 * constructed instance, and fromXmlElement starts from one, so changing an initialiser changes
	 * both what is written and what a missing attribute reads back as.
	 */
	protected String printerName = "New_Printer";
	protected String description = "A template";
	protected String userPassword = "";
	protected String rootPassword = "";
	protected String guestPassword = "";
	protected String telnetRootPassword = "";
	protected boolean rootPasswordEnabled = false;
	protected int accessMethod = ACCESS_0;
	protected int downloadTimeout = 1;
	protected int sessionTimeout = 60;
	protected int pageMode = 0;
	protected String ipAddress = "127.0.0.1";
	protected int tcpPort = 3001;
	protected int timeOut = 15;

	/**
	 * Private, so outside code reaches it through setDownloadMode and getDownloadMode; it is
	 * stored as a byte and written to XML as an int.
	 */
	private byte downloadMode = DOWNLOAD_MODE_0;

	public static boolean[] flags;
	

	public boolean showRibbonStatus = false;

	/**
	 * Each instance starts with its own PmaSerialSettings and ModemProperties; the setters swap in
	 * the caller's object, and fromXmlElement replaces both with decoded ones.
	 */
	protected PmaSerialSettings serialSettings = new PmaSerialSettings();

	protected ModemProperties modemProperties = new ModemProperties();

	public boolean verboseLogging = false;

	public boolean autoReconnect = false;

	public String displayName = "";
	public String serialNumber = "";
	public String location = "";
	public String contact = "";
	public String comment = "";
	public String firmwareVersion = "";
	public String model = "";
	/**
	 * Source of the string entries read by loadFromSettings, getWepKeyLength, isDefaultKeyActive
	 * and getKeyFlags through getValue; replacing it has no effect on the copied fields until
	 * loadFromSettings or refresh runs again.
	 */
	public WlanSettings wirelessConfig = new WlanSettings();
	public KerberosInfo kerberosConfig = new KerberosInfo();
	/**
	 * Changed only through setModified; no other method in this class sets or clears it.
	 */
	private boolean modified = false;

	/**
	 * Field initialisers run before this body, so wepKeys and wepKeyFormats already have four
	 * slots; each key starts as an empty string and each format as HEX_FORMAT.
	 */
	public PrinterSettings() {
		for (int i = 0; i < this.wepKeys.length; i++) {
			this.wepKeys[i] = "";
			wepKeyFormats[i] = HEX_FORMAT;
		}
		return;
	}

	/**
	 * Copies through PpmUtils.deepClone, so the nested settings objects are handled by that helper
	 * rather than by a shallow field copy from Object.clone.
	 */
	public Object clone() {
		return PpmUtils.deepClone(this);
	}

	/**
	 * Trims the password, pads it with spaces to at least nine characters and prefixes one letter;
	 * for example "abc" with permanent true gives "Babc" followed by six spaces, ten characters in
	 * all. Longer input is not cut, and a null password throws NullPointerException on trim.
	 */
	public String formatPaddedName(String password, boolean permanent) {
		String testPassword = password.trim();
		// pad to nine characters
		for (int i = testPassword.length(); i < 9; i++)
			testPassword += " ";
		// "B" marks the permanent form and "P" the other, so the result is always one character
		// longer than the padded text.
		if (permanent)
			testPassword = "B" + testPassword;
		else
			testPassword = "P" + testPassword;
		return testPassword;
	}

	public void setPrinterName(String name) {
		this.printerName = name;
		return;
	}

	/**
	 * Builds a number from three characters of the code, taken from positions 6, 9 and 2 in that
	 * order, each treated as a 5-bit digit. Any RuntimeException, such as a code shorter than ten
	 * characters or a null code, is swallowed and the starting value 3 is returned.
	 */
	public static int decodeSerialCode(String serialCode) {
		// Returned unchanged whenever the try block throws before the final assignment.
		int rv = 3;
		try {
			// Example: for "AB3CDE5GH7" the picks are position 6 '5', position 9 '7' and position
			// 2 '3', giving "573".
			String charString = serialCode.substring(6, 7) + serialCode.substring(9, 10) + serialCode.substring(2, 3);
			byte[] byteValues = charString.toUpperCase().getBytes();

			// Conversion of non alpha-numeric values
			for (int i = 0; i < byteValues.length; i++) {
				// 0 - 9 and A - P are legit values
				if (byteValues[i] == 0x57) {
					// W -> 0
					byteValues[i] = 0x30;
				} else if (byteValues[i] == 0x58) {
					// X -> 1
					byteValues[i] = 0x31;
				} else if (byteValues[i] == 0x59) {
					// Y -> I
					byteValues[i] = 0x49;
				} else if (byteValues[i] == 0x5A) {
					// Z -> O
					byteValues[i] = 0x4F;
				}
			}
			// Conversion of alpha-numeric values
			long code = 0;
			// Digits map to 0-9 and letters A-P to 10-25 after the earlier remapping, so each
			// value fits the five bits it is shifted into.
			for (int i = 0; i < byteValues.length; i++) {
				// A-P -> A-P. A = 10, B = 11, ..., P = 25
				byteValues[i] -= 0x30;
				// Letters start at 0x41, seven past '9' (0x39), so after subtracting 0x30 a letter
				// lands at 17 or more and the extra 7 brings 'A' down to 10.
				if (byteValues[i] > 9) {
					byteValues[i] = (byte) (byteValues[i] - 7);
				}
				// Each new digit goes into the low five bits; "573" gives 5, then 5*32+7=167, then
				// 167*32+3=5347.
				code = code << 5;
				code += (long) byteValues[i];
			}

			// Three 5-bit digits make 15 bits, and the mask keeps the low 12; 5347 is 0x14E3, so
			// the result is 0x4E3, which is 1251.
			rv = (int) (code & 0x0FFF);

		} catch (RuntimeException rte) {
		}

		return rv;
	}

	public String getPrinterName() {
		return this.printerName;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public void setDisplayName(String name) {
		this.displayName = name;
		return;
	}

	public void setDescription(String desc) {
		this.description = desc;
		return;
	}

	public String getDescription() {
		return this.description;
	}

	public boolean checkRanges(int[] ranges, int[] values) {
		return true;
	}

	/**
	 * Builds the "[V<n>] " prefix from getSecondaryVersion; values below 2 print as "[V?] ", and
	 * with the shown getVersionFor the tag is "[V3] ".
	 */
	public String getVersionTag() {
		int primaryVersion = getSecondaryVersion();
		if (primaryVersion < 2) {
			return "[V?] ";
		}
		return "[V" + primaryVersion + "] ";
	}

	/**
	 * Returns 3 for every type, and getPrimaryVersion, getSecondaryVersion and getTertiaryVersion
	 * all route through here, so overriding this one method changes all three.
	 */
	public int getVersionFor(int type) {
		return 3;
	}

	public int getPrimaryVersion() {
		return this.getVersionFor(VERSION_PRIMARY);
	}

	public int getSecondaryVersion() {
		return this.getVersionFor(VERSION_SECONDARY);
	}

	public int getTertiaryVersion() {
		return this.getVersionFor(VERSION_TERTIARY);
	}

	public boolean isSupported(long flag) {
		return true;
	}

	public static boolean isAllowed(long flag, int[] list) {
		return true;
	}

	/**
	 * Uses the root password with the "B" prefix when root access is enabled, otherwise the user
	 * password with the "P" prefix, both padded by formatPaddedName.
	 */
	public String getPasswordLabel() {
		if (getRootPasswordEnabled()) {
			return formatPaddedName(rootPassword, true);
		} else {
			return this.formatPaddedName(userPassword, false);
		}
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
		return;
	}

	public String getUserPassword() {
		return this.userPassword;
	}

	public void setRootPassword(String rootPassword) {
		this.rootPassword = rootPassword;
		return;
	}

	public String getRootPassword() {
		return this.rootPassword;
	}

	public void setTelnetRootPassword(String rootPassword) {
		this.telnetRootPassword = rootPassword;
		return;
	}

	public String getTelnetRootPassword() {
		return this.telnetRootPassword;
	}

	public void setGuestPassword(String guestPassword) {
		this.guestPassword = guestPassword;
		return;
	}

	public String getGuestPassword() {
		return this.guestPassword;
	}

	public void setRootPasswordEnabled(boolean rootPasswordEnabled) {
		this.rootPasswordEnabled = rootPasswordEnabled;
		return;
	}

	public boolean getRootPasswordEnabled() {
		return this.rootPasswordEnabled;
	}

	public void setAccessMethod(int accessMethod) {
		this.accessMethod = accessMethod;
		return;
	}

	public int getAccessMethod() {
		return this.accessMethod;
	}

	public void setDownloadTimeout(int downloadTimeout) {
		this.downloadTimeout = downloadTimeout;
		return;
	}

	public int getDownloadTimeout() {
		return this.downloadTimeout;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
		return;
	}

	public String getIpAddress() {
		return this.ipAddress;
	}

	public void setTcpPort(int tcpPort) {
		this.tcpPort = tcpPort;
		return;
	}

	public int getTcpPort() {
		return this.tcpPort;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
		return;
	}

	public int getTimeOut() {
		return this.timeOut;
	}

	public void setPageMode(int pageMode) {
		this.pageMode = pageMode;
		return;
	}

	public int getPageMode() {
		return this.pageMode;
	}

	public String getPageModeText() {
		return Integer.toString(this.pageMode);
	}

	//
	// Wireless connection related methods and variables.
	//

	public static final int ACCESS_0 = 0;
	public static final int ACCESS_1 = 1;
	public static final int ACCESS_2 = 2;

	public static final int SPEED_0 = 0;
	public static final int SPEED_1 = 1;
	public static final int SPEED_2 = 2;
	public static final int SPEED_3 = 3;
	public static final int SPEED_4 = 4;

	public static final int MODE_0 = 0;
	public static final int MODE_1 = 1;
	public static final int MODE_2 = 2;

	public static final int POWER_MGMT_0 = 0;
	public static final int POWER_MGMT_1 = 1;
	public static final int POWER_MGMT_2 = 2;
	public static final int POWER_MGMT_3 = 3;
	public static final int POWER_MGMT_4 = 4;
	public static final int POWER_MGMT_5 = 5;

	public static final int PREAMBLE_0 = 0;
	public static final int PREAMBLE_1 = 1;
	public static final int PREAMBLE_2 = 2;

	public static final int VERSION_PRIMARY = 0;
	public static final int VERSION_SECONDARY = 1;
	public static final int VERSION_TERTIARY = 2;

	public static final String ASCII_FORMAT = "Ascii";
	public static final String HEX_FORMAT = "Hex";

	public static final int AUTH_0 = 0;
	public static final int AUTH_1 = 1;
	public static final int AUTH_2 = 2;
	public static final int AUTH_3 = 3;

	/**
	 * channelIndex starts at -1 until set; retryLimit and maxPending are plain values with setters
	 * and are not read by the load methods.
	 */
	public int channelIndex = -1;
	public int retryLimit = 40;
	public int maxPending = 10;

	/**
	 * Writes the key and its format into the same slot of the two parallel arrays; index must be 0
	 * to 3 or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public void setWepKeyEntry(int index, String key, String format) {
		wepKeys[index] = key;
		wepKeyFormats[index] = format;
	}

	public String getWepKey(int index) {
		return wepKeys[index];
	}

	public String getWepKeyFormat(int index) {
		return wepKeyFormats[index];
	}

	public static final int CHANNEL_LIMIT_1 = 3;
	public static final int CHANNEL_LIMIT_2 = 3;
	public static final int CHANNEL_LIMIT_3 = 3;

	// MODE options: 0 - managed, 1 - Ad-Hoc, 2 - Pseudo Ad-Hoc

	public boolean wirelessAntennaSide = false;
	public boolean wirelessHardwiredSide = false;
	public boolean wirelessEnabled = false;
	public String interfaceNumber = "2";
	public String ssid = "101";
	public int mode = 0;
	public int speed = 4;
	public String txPower = "100";
	public boolean kerberosEnabled = false;
	public int preamble = 0;
	public int antenna = 2;
	public int powerMgmt = 0;

	// EncryptionBits: 0 - 40bit, 1 - 128bit
	public int encryptionBits = ENCRYPTION_BITS_0;

	/**
	 * Four slots, indexes 0 to 3, kept in step with wepKeyFormats; the constructor fills both so
	 * neither holds null after construction.
	 */
	public String[] wepKeys = new String[4];

	// WepKeyFormats: Ascii or Hex
	public String[] wepKeyFormats = new String[4];

	public int pollCount = 0;
	public float gainLow = (float) 0;
	public float gainHigh = (float) 0;
	public int retryCount = 0;
	public float idleMinutes = 0;
	public String channel = "default";

	// AuthMode options: 0 - open, 1 - shared, 2 - kerb
	public int authMode = 0;

	public String user = "";
	private String password = "";
	private String domain = "";
	public String group = "";

	public String vendor = "";
	public String hostname = "";
	public String region = "";
	public boolean internal = false;
	public String bssid = "";
	protected String status = "";
	protected String macAddress = "";

	// Kerberos authentication parameters.
	protected String clockSkew = "300";
	/**
	 * 43200 seconds is 12 hours, the same span loadKerberosFromConfig falls back to as "12" with
	 * unit "hour(s)" when the entries are missing.
	 */
	protected String ticketLifetime = "43200";
	protected String renewableLifetime = "0";
	private String principal = "";
	private String realmName = "";
	protected String psName = "";
	protected String accessPoint = "";
	protected String kdcName = "";
	protected String kdcRealm = "";
	/**
	 * 88 is the standard Kerberos KDC port; loadKerberosFromConfig sets this field to an empty
	 * string, not 88, when KDCPort is absent.
	 */
	protected String kdcPort = "88";
	protected String clockSkewUnit = "second(s)";
	protected String ticketLifetimeUnit = "second(s)";
	protected String renewableLifetimeUnit = "second(s)";

	// Additional kerberos settings
	protected String servicePrincipal = "";
	protected String srvPrinStartDate = "";
	protected String srvPrinStartTime = "";
	protected String srvPrinExpireDate = "";
	protected String srvPrinExpireTime = "";

	public int reconnectDelay = 600;

	public static final int ENCRYPTION_BITS_0 = 0;

	public float getGainLow() {
		return gainLow;
	}

	/**
	 * Takes the gain in tenths and stores it as a float, so 25 becomes about 2.5; getGainLow
	 * returns the converted value, not the int passed in.
	 */
	public void setGainLow(int gain) {
		this.gainLow = (float) gain * (float) 0.1;
		return;
	}

	public float getGainHigh() {
		return gainHigh;
	}

	/**
	 * Same tenths conversion as setGainLow: 12 becomes about 1.2.
	 */
	public void setGainHigh(int gain) {
		this.gainHigh = (float) gain * (float) 0.1;
		return;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int count) {
		this.retryCount = count;
		return;
	}

	public float getIdleMinutes() {
		return idleMinutes;
	}

	/**
	 * Takes seconds but stores minutes, so 90 becomes 1.5; float division keeps the fraction that
	 * int division would drop.
	 */
	public void setIdleMinutes(int seconds) {
		this.idleMinutes = (float) seconds / (float) 60.0;
		return;
	}

	public boolean isWirelessOn() {
		return this.wirelessEnabled;
	}

	public String getStatus() {
		return this.status;
	}

	public void setStatus(String status) {
		this.status = status;
		return;
	}

	public boolean getWirelessAntennaSide() {
		return wirelessAntennaSide;
	}

	public void setWirelessAntennaSide(boolean myside) {
		this.wirelessAntennaSide = myside;
		return;
	}

	public boolean getWirelessHardwiredSide() {
		return wirelessHardwiredSide;
	}

	public void setWirelessHardwiredSide(boolean otherside) {
		this.wirelessHardwiredSide = otherside;
		return;
	}

	public void setWirelessEnabled(boolean enabled) {
		this.wirelessEnabled = enabled;
		return;
	}

	public boolean getWirelessEnabled() {
		return this.wirelessEnabled;
	}

	public String getMacAddress() {
		return this.macAddress;
	}

	public void setMacAddress(String address) {
		this.macAddress = address;
		return;
	}

	public String getInterfaceNumber() {
		return this.interfaceNumber;
	}

	public void setInterfaceNumber(String number) {
		this.interfaceNumber = number;
		return;
	}

	public String getGroup() {
		return this.group;
	}

	public void setGroup(String group) {
		this.group = group;
		return;
	}

	public String getVendor() {
		return this.vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
		return;
	}

	public String getHostname() {
		return this.hostname;
	}

	public void setHostname(String host) {
		this.hostname = host;
		return;
	}

	public String getRegion() {
		return this.region;
	}

	public void setRegion(String region) {
		this.region = region;
		return;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
		return;
	}

	public String getSsid() {
		return this.ssid;
	}

	public int getMode() {
		return this.mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
		return;
	}

	/**
	 * Maps the mode code to the keyword loadFromSettings reads back; any code other than 1 or 2
	 * names as "managed".
	 */
	public String getModeName() {

		String value = "";

		switch (this.getMode()) {

			case MODE_0:
				value = "managed";
				break;
			case MODE_1:
				value = "adhoc";
				break;
			case MODE_2:
				value = "pseudo";
				break;
			default:
				value = "managed";
				break;
		}

		return value;

	}

	public void setSpeed(int speed) {
		this.speed = speed;
		return;

	}

	public int getSpeed() {
		return this.speed;
	}

	/**
	 * Turns speed codes 0 to 3 into "1", "2", "5" and "11", the strings loadFromSettings turns
	 * back into codes; 4 or any other value gives "auto".
	 */
	public String getSpeedName() {

		String value = "";

		switch (this.getSpeed()) {

			case 0:
				value = "1";
				break;
			case 1:
				value = "2";
				break;
			case 2:
				value = "5";
				break;
			case 3:
				value = "11";
				break;
			default:
				value = "auto";
				break;
		}

		return value;

	}

	public void setPreamble(int preamble) {
		this.preamble = preamble;
		return;
	}

	public int getPreamble() {
		return this.preamble;
	}

	/**
	 * Code 1 gives "long" and 2 gives "short"; 0 and any unknown code give "default".
	 */
	public String getPreambleName() {

		String value = "";

		switch (this.getPreamble()) {

			case 0:
				value = "default";
				break;
			case 1:
				value = "long";
				break;
			case 2:
				value = "short";
				break;
			default:
				value = "default";
				break;
		}

		return value;

	}

	public void setChannel(String channel) {
		this.channel = channel;
		return;
	}

	public String getChannel() {
		return this.channel;
	}

	public void setAntenna(int antenna) {
		this.antenna = antenna;
		return;
	}

	public int getAntenna() {
		return this.antenna;
	}

	/**
	 * Code 0 gives "primary" and 1 gives "aux"; 2 and any other code give "diverse", matching the
	 * field's default of 2.
	 */
	public String getAntennaName() {

		String value = "";

		switch (this.getAntenna()) {

			case 0:
				value = "primary";
				break;
			case 1:
				value = "aux";
				break;
			case 2:
				value = "diverse";
				break;
			default:
				value = "diverse";
				break;
		}

		return value;

	}

	public void setBssid(String id) {
		this.bssid = id;
		return;
	}

	public String getBssid() {
		return this.bssid;
	}

	public void setPowerMgmt(int mgmt) {
		this.powerMgmt = mgmt;
		return;
	}

	public int getPowerMgmt() {
		return this.powerMgmt;
	}

	public int getAuthMode() {
		return this.authMode;
	}

	/**
	 * Codes 0 to 2 give "open", "shared" and "kerb"; every other code, including the 3 that
	 * loadFromSettings assigns to unrecognised auth strings, gives "leap".
	 */
	public String getAuthModeName() {

		String value = "";

		switch (this.getAuthMode()) {

			case AUTH_0:
				value = "open";
				break;
			case AUTH_1:
				value = "shared";
				break;
			case AUTH_2:
				value = "kerb";
				break;
			default:
				value = "leap";
				break;
		}

		return value;

	}

	public void setAuthMode(int authMode) {
		this.authMode = authMode;
		return;
	}

	public String getDomain() {
		return this.domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
		return;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
		return;
	}

	public String getUser() {
		return this.user;
	}

	public void setUser(String user) {
		this.user = user;
		return;
	}

	/**
	 * Codes 1 to 5 give the interval strings "100" to "1000"; 0 and any unknown code give "off".
	 */
	public String getPowerMgmtName() {

		String value = "";

		switch (this.getPowerMgmt()) {

			case POWER_MGMT_0:
				value = "off";
				break;
			case POWER_MGMT_1:
				value = "100";
				break;
			case POWER_MGMT_2:
				value = "250";
				break;
			case POWER_MGMT_3:
				value = "500";
				break;
			case POWER_MGMT_4:
				value = "750";
				break;
			case POWER_MGMT_5:
				value = "1000";
				break;
			default:
				value = "off";
				break;
		}

		return value;

	}

	public void setTxPower(String txPower) {
		this.txPower = txPower;
		return;
	}

	public String getTxPower() {
		return this.txPower;
	}

	public void setSerialSettings(PmaSerialSettings serialSettings) {
		this.serialSettings = serialSettings;
	}

	public PmaSerialSettings getSerialSettings() {
		return this.serialSettings;
	}

	public void setModemProperties(ModemProperties modemProperties) {
		this.modemProperties = modemProperties;
	}

	public ModemProperties getModemProperties() {
		return this.modemProperties;
	}

	public void setDownloadMode(byte downloadMode) {
		this.downloadMode = downloadMode;
	}

	public byte getDownloadMode() {
		return this.downloadMode;
	}

	public void setSessionTimeout(int sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}

	public int getSessionTimeout() {
		return this.sessionTimeout;
	}

	public String getTxPowerValue() {

		return this.txPower;

	}

	public void setInternal(boolean isInternal) {
		this.internal = isInternal;
		return;
	}

	/**
	 * Returns "intnl" when the internal flag is set and "-intnl" otherwise.
	 */
	public String getInternalLabel() {

		String value = "";

		if (this.internal) {
			value = "intnl";
		} else {
			value = "-intnl";
		}

		return value;

	}

	public boolean getInternal() {
		return this.internal;
	}

	public void setEncryptionBits(int encryptionBits) {
		this.encryptionBits = encryptionBits;
	}

	public int getEncryptionBits() {
		return this.encryptionBits;
	}

	/**
	 * Only ENCRYPTION_BITS_0 names as "40bit"; any other value, not just 1, names as "128bit".
	 */
	public String getEncryptionBitsName() {

		String value = "";

		if (this.encryptionBits == ENCRYPTION_BITS_0) {
			value = "40bit";
		} else {
			value = "128bit";
		}

		return value;

	}

	public boolean defaultKeyEnabled;

	public void setDefaultKeyEnabled(boolean enabled) {
		this.defaultKeyEnabled = enabled;
		return;
	}

	public boolean getDefaultKeyEnabled() {
		return this.defaultKeyEnabled;
	}

	/**
	 * Spells the flag as the literal strings "true" or "false".
	 */
	public String getDefaultKeyText() {

		String value = "";

		if (this.defaultKeyEnabled) {
			value = "true";
		} else {
			value = "false";
		}

		return value;

	}

	/**
	 * Parses the WEPEncryptLen entry as an int; a missing entry makes Integer.parseInt throw
	 * NumberFormatException, so both a missing and a non-numeric entry give 0.
	 */
	public int getWepKeyLength() {

		int len = 0;

		try {
			len = Integer.parseInt(this.wirelessConfig.getValue("WEPEncryptLen"));
		} catch (NumberFormatException nfe) {
			len = 0;
		}

		return len;

	}

	/**
	 * A length above 5 names as "128bit", so 5 gives "40bit" and 13 gives "128bit"; a missing or
	 * unparsable length counts as 0 and gives "40bit".
	 */
	public String getWepKeyBitsName() {

		String value = "40bit";

		if (getWepKeyLength() > 5) {
			value = "128bit";
		}

		return value;

	}

	/**
	 * Active unless the defkey entry contains "disabled" anywhere; a missing entry counts as
	 * active.
	 */
	public boolean isDefaultKeyActive() {

		boolean retval = true;
		String defkey = this.wirelessConfig.getValue("defkey");

		if (defkey != null && defkey.indexOf("disabled") >= 0) {
			retval = false;
		}

		return retval;

	}

	/**
	 * Packs one key's settings into bits: 1 when the key entry's second field is "40", 2 when
	 * defkey names this index, 4 when the first field is "xx". For example key1 = "xx,40" with
	 * defkey = "1" gives 1+2+4 = 7 for index 1.
	 */
	public byte getKeyFlags(int index) {

		boolean asciiforced = false;
		boolean is40bit = false;
		boolean isdefaultkey = false;

		// The entry must hold at least two comma-separated fields; with fewer,
		// StringTokenizer.nextToken throws NoSuchElementException, which is not caught here.
		if (this.wirelessConfig.getValue("key" + Integer.toString(index)) != null) {
			String value = this.wirelessConfig.getValue("key" + Integer.toString(index));
			StringTokenizer st = new StringTokenizer(value, ",");
			asciiforced = st.nextToken().equalsIgnoreCase("xx");
			is40bit = st.nextToken().equalsIgnoreCase("40");
		}

		String defkey = this.wirelessConfig.getValue("defkey");

		// The default key is matched by comparing defkey with the index written in decimal, so "1"
		// matches index 1; a null defkey matches nothing.
		if (Integer.toString(index).equals(defkey)) {

			isdefaultkey = true;

		} else if (defkey != null && defkey.indexOf("disabled") > 0) {

		}

		// With no key entry and no default match all three flags stay false and the result is 0.
		byte flags = 0;

		if (is40bit) {

			flags++;

		}

		if (isdefaultkey) {

			flags += 2;

		}

		if (asciiforced) {

			flags += 4;

		}

		return flags;

	}

	/**
	 * Copies wireless settings from wirelessConfig into the fields, turning keyword strings into
	 * numeric codes. A missing key usually resets the field to a fixed fallback, while an
	 * unrecognised mode or pmm value leaves that field as it was.
	 */
	public void loadFromSettings() {

		@SuppressWarnings("unused")
		String temp = "";
		String ifnum = this.wirelessConfig.getValue("ifnum");

		if (ifnum != null) {
			this.interfaceNumber = ifnum;
		} else {
			this.interfaceNumber = "2";
		}
		String ssidString = this.wirelessConfig.getValue("ssid");

		if (ssidString != null) {
			this.ssid = ssidString;
		} else {
			this.ssid = "101";
		}
		String mode = this.wirelessConfig.getValue("mode");

		// Only the three exact keywords change the mode; any other non-null string keeps the
		// current code.
		if (mode != null) {

			if (mode.equals("managed")) {
				this.mode = 0;
			} else if (mode.equals("adhoc")) {
				this.mode = 1;
			} else if (mode.equals("pseudo")) {
				this.mode = 2;
			}
		} else {
			this.mode = 0;
		}
		String antennaString = this.wirelessConfig.getValue("antenna");

		// "primary" gives 0 and "auxiliary" gives 1; any other string, and a missing entry, give
		// 2.
		if (antennaString != null) {

			if (antennaString.equals("primary")) {
				this.antenna = 0;
			} else if (antennaString.equals("auxiliary")) {
				this.antenna = 1;
			} else {
				this.antenna = 2;
			}
		} else {
			this.antenna = 2;
		}
		String preambleString = this.wirelessConfig.getValue("preamble");

		if (preambleString != null) {

			if (preambleString.equals("long")) {
				this.preamble = 1;
			} else if (preambleString.equals("short")) {
				this.preamble = 2;
			} else {
				this.preamble = 0;
			}
		} else {
			this.preamble = 0;
		}
		String pmm = this.wirelessConfig.getValue("pmm");

		// "normal" maps to 0 and the interval strings map to 1 to 5; an unlisted string leaves
		// powerMgmt unchanged.
		if (pmm != null) {

			if (pmm.equals("normal")) {
				this.powerMgmt = 0;
			} else if (pmm.equals("100")) {
				this.powerMgmt = 1;
			} else if (pmm.equals("250")) {
				this.powerMgmt = 2;
			} else if (pmm.equals("500")) {
				this.powerMgmt = 3;
			} else if (pmm.equals("750")) {
				this.powerMgmt = 4;
			} else if (pmm.equals("1000")) {
				this.powerMgmt = 5;
			}
		} else {
			this.powerMgmt = 0;
		}
		String channel = this.wirelessConfig.getValue("channel");

		if (channel != null) {
			this.channel = channel;
		} else {
			this.channel = "default";
		}
		String speed = this.wirelessConfig.getValue("speed");

		if (speed != null) {

			if (speed.equals("1")) {
				this.speed = 0;
			} else if (speed.equals("2")) {
				this.speed = 1;
			} else if (speed.equals("5")) {
				this.speed = 2;
			} else if (speed.equals("11")) {
				this.speed = 3;
			} else {
				this.speed = 4;
			}
		} else {
			this.speed = 4;
		}
		// Read in the TX Power percentage values of the various units.
		String percentage = this.wirelessConfig.getValue("txpwr");

		// Drops everything from the first "%" on, so "75%" becomes "75"; a "%" in the first
		// position is not stripped, and a missing entry gives an empty string rather than the
		// field's initial "100".
		if (percentage != null) {

			if (percentage.indexOf("%") > 0) {
				this.txPower = percentage.substring(0, percentage.indexOf("%"));
			} else {
				this.txPower = percentage;
			}
		} else {
			this.txPower = "";
		}
		String opts = this.wirelessConfig.getValue("opts");

		// Flags are found by substring search, so any opts text containing "intnl" sets internal
		// and any containing "kerb" sets kerberosEnabled; null and empty opts clear both.
		if (opts != null) {

			if (!opts.equals("")) {

				if (opts.indexOf("intnl") >= 0) {
					this.internal = true;
				} else {
					this.internal = false;
				}

				if (opts.indexOf("kerb") >= 0) {
					this.kerberosEnabled = true;
				} else {
					this.kerberosEnabled = false;
				}
			} else {
				this.internal = false;
				this.kerberosEnabled = false;
			}
		} else {
			this.internal = false;
			this.kerberosEnabled = false;
		}
		String defkeyinfo = this.wirelessConfig.getValue("defkey");

		// Only the exact string "enabled" turns the default key on; any other value, or none,
		// turns it off.
		if (defkeyinfo != null) {

			if (defkeyinfo.equals("enabled")) {
				this.defaultKeyEnabled = true;
			} else {
				this.defaultKeyEnabled = false;
			}
		} else {
			this.defaultKeyEnabled = false;
		}
		String auth = this.wirelessConfig.getValue("auth");

		// Unknown auth strings become code 3, which getAuthModeName names "leap"; a missing entry
		// gives 0, open.
		if (auth != null) {

			if (auth.equals("open")) {
				this.authMode = 0;
			} else if (auth.equals("shared")) {
				this.authMode = 1;
			} else if (auth.equals("kerb")) {
				this.authMode = 2;
			} else {
				this.authMode = 3;
			}
		} else {
			this.authMode = 0;
		}
		String user = this.wirelessConfig.getValue("user");

		if (user != null) {
			this.user = user;
		} else {
			this.user = "";
		}
		// The key is read with a capital S, unlike the other wireless keys read above.
		String state = this.wirelessConfig.getValue("Status");

		if (state == null) {
			this.status = "";
		} else {
			this.status = state;
		}
		return;

	}

	/**
	 * ACCESS_0 and ACCESS_1 count as local; ACCESS_2 or any other value does not.
	 */
	public boolean isLocalAccess() {

		return (this.accessMethod == ACCESS_0 || this.accessMethod == ACCESS_1) ? true : false;

	}

	public WlanSettings getWirelessConfig() {
		return wirelessConfig;
	}

	public void setWirelessConfig(WlanSettings wirelessConfig) {
		this.wirelessConfig = wirelessConfig;
	}

	public KerberosInfo getKerberosConfig() {
		return kerberosConfig;
	}

	public void setKerberosConfig(KerberosInfo kerberosConfig) {
		this.kerberosConfig = kerberosConfig;
	}

	public int getChannelIndex() {
		return channelIndex;
	}

	public void setChannelIndex(int channelIndex) {
		this.channelIndex = channelIndex;
	}

	public int getRetryLimit() {
		return retryLimit;
	}

	public void setRetryLimit(int retryLimit) {
		this.retryLimit = retryLimit;
	}

	public int getMaxPending() {
		return maxPending;
	}

	public void setMaxPending(int maxPending) {
		this.maxPending = maxPending;
	}

	public String getKdcName() {
		return this.kdcName;
	}

	public void setKdcName(String kdcName) {
		this.kdcName = kdcName;
		return;
	}

	public String getKdcRealm() {
		return this.kdcRealm;
	}

	public void setKdcRealm(String realm) {
		this.kdcRealm = realm;
		return;
	}

	public String getKdcPort() {
		return this.kdcPort;
	}

	public void setKdcPort(String port) {
		this.kdcPort = port;
		return;
	}

	public String getClockSkew() {
		return this.clockSkew;
	}

	public void setClockSkew(String skew) {
		this.clockSkew = skew;
		return;
	}

	public String getClockSkewUnit() {
		return this.clockSkewUnit;
	}

	public void setClockSkewUnit(String unit) {
		this.clockSkewUnit = unit;
		return;
	}

	public String getTicketLifetime() {
		return this.ticketLifetime;
	}

	public void setTicketLifetime(String time) {
		this.ticketLifetime = time;
		return;
	}

	public String getTicketLifetimeUnit() {
		return this.ticketLifetimeUnit;
	}

	public void setTicketLifetimeUnit(String unit) {
		this.ticketLifetimeUnit = unit;
		return;
	}

	public String getRenewableLifetime() {
		return this.renewableLifetime;
	}

	public void setRenewableLifetime(String time) {
		this.renewableLifetime = time;
		return;
	}

	public String getRenewableLifetimeUnit() {
		return this.renewableLifetimeUnit;
	}

	public void setRenewableLifetimeUnit(String unit) {
		this.renewableLifetimeUnit = unit;
		return;
	}

	public String getPrincipal() {
		return this.principal;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
		return;
	}

	public String getRealmName() {
		return this.realmName;
	}

	public void setRealmName(String name) {
		this.realmName = name;
		return;
	}

	public boolean getKerberosEnabled() {
		return this.kerberosEnabled;
	}

	public void setKerberosEnabled(boolean enabled) {
		this.kerberosEnabled = enabled;
		return;
	}

	public String getServicePrincipal() {
		return this.servicePrincipal;
	}

	public void setServicePrincipal(String service) {
		this.servicePrincipal = service;
		return;
	}

	public String getSrvPrinStartDate() {
		return this.srvPrinStartDate;
	}

	public void setSrvPrinStartDate(String start) {
		this.srvPrinStartDate = start;
		return;
	}

	public String getSrvPrinStartTime() {
		return this.srvPrinStartTime;
	}

	public void setSrvPrinStartTime(String start) {
		this.srvPrinStartTime = start;
		return;
	}

	public String getSrvPrinExpireDate() {
		return this.srvPrinExpireDate;
	}

	public void setSrvPrinExpireDate(String end) {
		this.srvPrinExpireDate = end;
		return;
	}

	public String getSrvPrinExpireTime() {
		return this.srvPrinExpireTime;
	}

	public void setSrvPrinExpireTime(String end) {
		this.srvPrinExpireTime = end;
		return;
	}

	/**
	 * Returns "auth" when Kerberos is enabled and "-auth" otherwise.
	 */
	public String getAuthOption() {

		String option = "-auth";

		if (this.kerberosEnabled) {
			option = "auth";
		}

		return option;

	}

	/**
	 * Empties the five service principal fields together so a start or expiry value is not left
	 * behind from an earlier principal.
	 */
	public void clearServiceFields() {
		this.servicePrincipal = "";
		this.srvPrinExpireDate = "";
		this.srvPrinExpireTime = "";
		this.srvPrinStartDate = "";
		this.srvPrinStartTime = "";
		return;
	}

	// Read in kerberos configuration settings.
	public void loadKerberosFromConfig() {

		@SuppressWarnings("unused")
		String temp = "";
		// Copies Kerberos settings from kerberosConfig by entry name, each missing entry falling
		// back to a fixed value; kerberosEnabled becomes true only when KerberosActive equals
		// "active" ignoring case.
		String active = this.kerberosConfig.getEntry("KerberosActive");

		if (active != null) {

			if (active.equalsIgnoreCase("active")) {
				this.kerberosEnabled = true;
			} else {
				this.kerberosEnabled = false;
			}
		} else {
			this.kerberosEnabled = false;
		}
		String skewString = this.kerberosConfig.getEntry("ClockSkew");

		if (skewString != null) {
			this.clockSkew = skewString;
		} else {
			this.clockSkew = "300";
		}
		String skewUnit = this.kerberosConfig.getEntry("ClockSkewUnit");

		if (skewUnit != null) {
			this.clockSkewUnit = skewUnit;
		} else {
			this.clockSkewUnit = "second(s)";
		}
		// When TicketLifetime is missing the fallback is "12" paired with "hour(s)" below, which
		// matches the 43200-second initialiser in duration but not in unit.
		String ticketLifetime = this.kerberosConfig.getEntry("TicketLifetime");

		if (ticketLifetime != null) {
			this.ticketLifetime = ticketLifetime;
		} else {
			this.ticketLifetime = "12";
		}
		String ticketLifetimeUnit = this.kerberosConfig.getEntry("TicketLifetimeUnit");

		if (ticketLifetimeUnit != null) {
			this.ticketLifetimeUnit = ticketLifetimeUnit;
		} else {
			this.ticketLifetimeUnit = "hour(s)";
		}
		String renewableLifetime = this.kerberosConfig.getEntry("RenewableLifetime");

		if (renewableLifetime != null) {
			this.renewableLifetime = renewableLifetime;
		} else {
			this.renewableLifetime = "0";
		}
		String renewableUnit = this.kerberosConfig.getEntry("RenewableLifetimeUnit");

		if (renewableUnit != null) {
			this.renewableLifetimeUnit = renewableUnit;
		} else {
			this.renewableLifetimeUnit = "second(s)";
		}
		String psName = this.kerberosConfig.getEntry("PSName");

		if (psName != null) {
			this.psName = psName;
		} else {
			this.psName = "";
		}
		String accessPoint = this.kerberosConfig.getEntry("AccessPoint");

		if (accessPoint != null) {
			this.accessPoint = accessPoint;
		} else {
			this.accessPoint = "";
		}
		String kdcName = this.kerberosConfig.getEntry("KDCName");

		if (kdcName != null) {
			this.kdcName = kdcName;
		} else {
			this.kdcName = "";
		}
		String kdcRealm = this.kerberosConfig.getEntry("KDCRealm");

		if (kdcRealm != null) {
			this.kdcRealm = kdcRealm;
		} else {
			this.kdcRealm = "";
		}
		// A missing KDCPort leaves the port empty, so callers that need a number must handle "".
		String kdcPort = this.kerberosConfig.getEntry("KDCPort");

		if (kdcPort != null) {
			this.kdcPort = kdcPort;
		} else {
			this.kdcPort = "";
		}
		String servicePrincipal = this.kerberosConfig.getEntry("ServicePrincipal");

		if (servicePrincipal != null) {
			this.servicePrincipal = servicePrincipal;
		} else {
			this.servicePrincipal = "";
		}
		String srvPrinStartDate = this.kerberosConfig.getEntry("SrvPrinStartDate");

		if (srvPrinStartDate != null) {
			this.srvPrinStartDate = srvPrinStartDate;
		} else {
			this.srvPrinStartDate = "";
		}
		String srvPrinStartTime = this.kerberosConfig.getEntry("SrvPrinStartTime");

		if (srvPrinStartTime != null) {
			this.srvPrinStartTime = srvPrinStartTime;
		} else {
			this.srvPrinStartTime = "";
		}
		String srvPrinExpireDate = this.kerberosConfig.getEntry("SrvPrinExpireDate");

		if (srvPrinExpireDate != null) {
			this.srvPrinExpireDate = srvPrinExpireDate;
		} else {
			this.srvPrinExpireDate = "";
		}
		String srvPrinExpireTime = this.kerberosConfig.getEntry("SrvPrinExpireTime");

		if (srvPrinExpireTime != null) {
			this.srvPrinExpireTime = srvPrinExpireTime;
		} else {
			this.srvPrinExpireTime = "";
		}
		return;

	}

	public void setPsName(String name) {
		this.psName = name;
		return;
	}

	public String getPsName() {

		return this.psName;

	}

	public void setAccessPoint(String point) {
		this.accessPoint = point;
		return;
	}

	public String getAccessPoint() {

		return this.accessPoint;

	}

	/**
	 * Re-reads the wireless fields from wirelessConfig; call it after replacing or updating that
	 * object, since the fields are copies and do not follow it.
	 */
	public void refresh() {
		loadFromSettings();
	}

	public static final int KIND_0 = 0;
	public static final int KIND_1 = 1;
	public static final int KIND_2 = 2;

	/**
	 * Tag name for XML element.
	 */
	public static final String ELEMENT_NAME = "PrinterProperty";

	/**
	 * Return a JDOM Element which encodes this object.
	 */
	public org.jdom.Element toXmlElement() {
		// A fresh instance supplies the comparison value for each attribute, so the written
		// element depends on the field initialisers above.
		PrinterSettings defaults = new PrinterSettings();
		Element element = new Element(ELEMENT_NAME);
		XmlAttributeUtil.setStringAttributeIfDifferent(element, "name", this.printerName, defaults.printerName);
		XmlAttributeUtil.setStringAttributeIfDifferent(element, "description", this.description, defaults.description);
		// Each password is passed through BitScrambler.encode before it is written, and
		// fromXmlElement runs the read value through BitScrambler.decode.
		XmlAttributeUtil.setStringAttributeIfDifferent(element, "userPassword", BitScrambler.encode(this.userPassword), defaults.userPassword);
		XmlAttributeUtil.setStringAttributeIfDifferent(element, "rootPassword", BitScrambler.encode(this.rootPassword), defaults.rootPassword);
		XmlAttributeUtil.setStringAttributeIfDifferent(element, "telnetRootPassword", BitScrambler.encode(this.telnetRootPassword), defaults.telnetRootPassword);
		XmlAttributeUtil.setStringAttributeIfDifferent(element, "guestPassword", BitScrambler.encode(this.guestPassword), defaults.guestPassword);
		XmlAttributeUtil.setBooleanAttributeIfDifferent(element, "rootPasswordEnabled", this.rootPasswordEnabled, defaults.rootPasswordEnabled);
		XmlAttributeUtil.setIntAttributeIfDifferent(element, "accessMethod", this.accessMethod, defaults.accessMethod);
		XmlAttributeUtil.setIntAttributeIfDifferent(element, "downloadTimeout", this.downloadTimeout, defaults.downloadTimeout);
		XmlAttributeUtil.setStringAttributeIfDifferent(element, "ipAddress", this.ipAddress, defaults.ipAddress);
		XmlAttributeUtil.setIntAttributeIfDifferent(element, "tcpPort", this.tcpPort, defaults.tcpPort);
		XmlAttributeUtil.setIntAttributeIfDifferent(element, "timeOut", this.timeOut, defaults.timeOut);
		XmlAttributeUtil.setIntAttributeIfDifferent(element, "downloadMode", this.downloadMode, defaults.downloadMode);
		XmlAttributeUtil.setBooleanAttributeIfDifferent(element, "showRibbonStatus", this.showRibbonStatus, defaults.showRibbonStatus);
		XmlAttributeUtil.setBooleanAttributeIfDifferent(element, "wirelessAntennaSide", this.wirelessAntennaSide, defaults.wirelessAntennaSide);
		XmlAttributeUtil.setBooleanAttributeIfDifferent(element, "wirelessHardwiredSide", this.wirelessHardwiredSide, defaults.wirelessHardwiredSide);
		// The serial and modem children are added only when they carry at least one attribute, so
		// settings with nothing to record add no empty child elements.
		org.jdom.Element serialXml = this.serialSettings.encodeXmlElement();
		if (serialXml.getAttributes().size() > 0)
			element.addContent(serialXml);
		org.jdom.Element modemXml = this.modemProperties.encodeXmlElement();
		if (modemXml.getAttributes().size() > 0)
			element.addContent(modemXml);
		return element;
	}

	/**
	 * Return a PrinterSettings object encoded by a JDOM Element which was
	 * created by toXmlElement. In case JDOM Element is missing any attributes,
	 * default fields for that attribute are filled in with defaults from a newly
	 * constructed object. This way, the class can always be deserialized, even
	 * if the file format is changed in the future, and fields are later added
	 * to the deserialized object.
	 */
	public static PrinterSettings fromXmlElement(org.jdom.Element parent) {
		// Starts from a default instance, so any attribute absent from the element, or a missing
		// PrinterProperty child, leaves the constructor value in place.
		PrinterSettings ps = new PrinterSettings();
		Element element = parent.getChild(ELEMENT_NAME);
		if (element != null) {
			ps.printerName = XmlAttributeUtil.getStringAttribute(element, "name", ps.printerName);
			ps.description = XmlAttributeUtil.getStringAttribute(element, "description", ps.description);
			// Passwords fall back to an empty string before decoding, not to the default field, so
			// a missing attribute is decoded from "".
			ps.userPassword = BitScrambler.decode(XmlAttributeUtil.getStringAttribute(element, "userPassword", ""));
			ps.rootPassword = BitScrambler.decode(XmlAttributeUtil.getStringAttribute(element, "rootPassword", ""));
			ps.telnetRootPassword = BitScrambler.decode(XmlAttributeUtil.getStringAttribute(element, "telnetRootPassword", ""));
			ps.guestPassword = BitScrambler.decode(XmlAttributeUtil.getStringAttribute(element, "guestPassword", ""));
			ps.rootPasswordEnabled = XmlAttributeUtil.getBooleanAttribute(element, "rootPasswordEnabled", ps.rootPasswordEnabled);
			ps.accessMethod = XmlAttributeUtil.getIntAttribute(element, "accessMethod", ps.accessMethod);
			ps.downloadTimeout = XmlAttributeUtil.getIntAttribute(element, "downloadTimeout", ps.downloadTimeout);
			ps.ipAddress = XmlAttributeUtil.getStringAttribute(element, "ipAddress", ps.ipAddress);
			ps.tcpPort = XmlAttributeUtil.getIntAttribute(element, "tcpPort", ps.tcpPort);
			ps.timeOut = XmlAttributeUtil.getIntAttribute(element, "timeOut", ps.timeOut);
			// The int is narrowed to a byte, so a stored value above 127 wraps to a negative mode
			// code.
			ps.downloadMode = (byte) (XmlAttributeUtil.getIntAttribute(element, "downloadMode", ps.downloadMode));
			ps.showRibbonStatus = XmlAttributeUtil.getBooleanAttribute(element, "showRibbonStatus", ps.showRibbonStatus);
			ps.wirelessAntennaSide = XmlAttributeUtil.getBooleanAttribute(element, "wirelessAntennaSide", ps.wirelessAntennaSide);
			ps.wirelessHardwiredSide = XmlAttributeUtil.getBooleanAttribute(element, "wirelessHardwiredSide", ps.wirelessHardwiredSide);
		}
		// note serial settings element is child of the PS child
		// so pass the PS child to the utility method
		ps.setSerialSettings(PmaSerialSettings.decodeXmlElement(element));
		// note modemProperties element is child of the PS child
		// so pass the PS child to the utility method
		ps.setModemProperties(ModemProperties.decodeXmlElement(element));
		return ps;
	}

	public boolean isModified() {
		return modified;
	}

	/**
	 * Both levels start at -1 and change only through their setters; nothing else in this class
	 * reads them.
	 */
	private int minLevel = -1;
	private int maxLevel = -1;

	public int getMinLevel() {
		return minLevel;
	}

	public int getMaxLevel() {
		return maxLevel;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public void setMaxLevel(int maxLevel) {
		this.maxLevel = maxLevel;
	}

	public void setMinLevel(int minLevel) {
		this.minLevel = minLevel;
	}
}

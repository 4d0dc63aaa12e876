/*
 * Holds one printer's connection settings (name, passwords, access method, address and download
 * options) together with wireless, Kerberos, battery and NIC status fields. loadWirelessProperties
 * and loadKerberosValues copy string parameters from lIfc and lKb into typed fields, using
 * fallbacks for missing keys. The get...Str methods turn those fields back into keywords such as
 * "managed", "tkip" or "-intnl". encodeXmlElement and decodeXmlElement persist only the core
 * connection fields plus the serial and modem sub-elements, passing passwords through
 * SecurityCheck. kerberosActive is written by setKerberos, by the wireless loader and by the
 * Kerberos loader, so whichever of these runs last decides its value.
 */
package com.dalvivik.pma.device;

import com.dalvivik.pma.components.ListIfc;
import com.dalvivik.pma.components.ListKerberos;
import com.dalvivik.pma.ctrlport.ModemProperties;
import com.dalvivik.pma.ctrlport.PmaSerialSettings;
import com.dalvivik.pma.session.SecurityCheck;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.ResourceHandler;
import com.dalvivik.pma.util.XmlUtils;

import java.io.Serializable;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
 * Instances are Serializable, so every non-static field is written by Java serialization,
 * including lIfc, lKb, serialSettings and modemProps. Those types must be serializable too, or
 * writeObject fails with NotSerializableException. Cloning goes through PpmUtils.deepClone instead
 * of Object.clone.
 */
public class PrinterProperties implements PrinterCommConstants, Serializable, Cloneable {

  /**
   * Fixed so that streams written earlier still deserialize; changing it makes existing serialized
   * instances fail with InvalidClassException.
   */
  static final long serialVersionUID = -2937634077907513260L;

  /**
   * The reference is final, but the object behind it keeps its public fields and setters, so any
   * change made through DEFAULT is seen by every caller that reads it.
   */
  public static final PrinterProperties DEFAULT = new PrinterProperties();

  /**
   * Codes for the accessMethod field, stored there widened to int; isNetworkPrinter treats only
   * AccessMethod (0) and Centronics (1) as network access.
   */
  public static final byte AccessMethod = 0;
  public static final byte Centronics   = 1;
  public static final byte DataProducts = 2;
  public static final byte RS232_9600   = 3;
  public static final byte RS232_19200  = 4;
  public static final byte RS232_38400  = 5;
  public static final byte RS232_115000 = 6;
  public static final byte RS422_9600   = 7;
  public static final byte RS422_19200  = 8;
  public static final byte RS422_38400  = 9;
  public static final byte RS422_115000 = 10;
  public static final byte DebugPort    = 11;

  public static boolean jobArray[] = null;
  /**
   * Returned by getPrintJobNumber whenever the job string cannot be parsed.
   */
  public static final int DefaultJobSize = 3;

  /**
   * encodeXmlElement uses this as the element name, and decodeXmlElement looks for a child with
   * this name under the element it is given.
   */
  public static final String XML_NAME = "PrinterProperty";

  /*
   * ****************************************************************************************
   * Instance attributes
   */

  protected String name             = ResourceHandler.getLabelText("newPrinter");
  /**
   * Like name, starts from localized label text, so a fresh instance's value depends on
   * ResourceHandler; encodeXmlElement compares against such a fresh instance.
   */
  protected String description      = ResourceHandler.getLabelText("printerDescription");
  protected boolean descChange      = false;
  /**
   * These four passwords are held exactly as set; only encodeXmlElement passes them through
   * SecurityCheck.encrypt, and decodeXmlElement reverses that with decrypt.
   */
  protected String userPassword     = "";
  protected String rootPassword     = "";
  protected String guestPassword    = "";
  protected String telnetRootPassword  = "";
  /**
   * Chooses whether getPassword formats rootPassword with a "B" prefix or userPassword with a "P"
   * prefix.
   */
  protected boolean rootPasswordEnabled = false;
  protected int    accessMethod     = AccessMethod;
  protected int    downloadTimeout  = 1;
  protected int    downloadInitialDelay  = 60;
  protected int    selectedWEPKey = 0;
  protected int    numOf11InchPagesPrinted = 0;
  protected int    numOfInchesPrinted = 0;
  /**
   * Replaced only through setIpAddress when the input has four dot-separated parts, or directly by
   * decodeXmlElement.
   */
  protected String ipAddress        = "127.0.0.1";
  protected int    tcpPort          = 3001;
  protected int    timeOut          = 15;

  public String natAddress = "";
  public String nativeAddress = "";
  public boolean isNATUsed = false;

  /**
   * Stored as a byte but persisted as the int attribute "downloadMode"; decodeXmlElement narrows
   * it back with a byte cast.
   */
  private byte iDownloadMode = 0;

  public boolean showRibbonStatus = false;
  protected PmaSerialSettings serialSettings = new PmaSerialSettings();
  protected ModemProperties modemProps      = new ModemProperties();

  public int commPortDeviceId = -1;
  public boolean bIsAvailable = false;
  public boolean snmpUpdated = false;
  public boolean snmpFailed = false;
  public String hwAddress = "";    // MAC address
  public String ipMask = "";
  public String gateway = "";
  public String serverName = "";
  public String smbWorkGroup = "";
  public String location = "";    // SNMP Location string
  public String serialnumber = "";  // SNMP Serial Number
  /**
   * supportsDownloadReady and isBSD read this with index 0 compared first. The empty default makes
   * supportsDownloadReady return false and leaves isBSD returning the stored bsdNIC.
   */
  public int[] printNetVersion = new int[0];
  /** compatibility levels the session reads from the NICCOMP/NICL features */
  public int[] printerCompatibility = new int[0];
  /**
   * Cached result of isBSD; it keeps its last value when printNetVersion is null or empty.
   */
  public boolean bsdNIC = false;
  /**
   * Source of every wireless parameter read by the WEP methods and loadWirelessProperties. Only
   * getAntennaDiversityStr checks it for null, so setlIfc(null) makes the others throw
   * NullPointerException.
   */
  public ListIfc lIfc = new ListIfc();
  public ListKerberos lKb = new ListKerberos();
  private boolean cdpPresent = false;
  /**
   * -1 marks a value never set; setInkPercentage and setTransportPercentage store whatever they
   * are given.
   */
  private int inkPercentage = -1;
  private int transportPercentage = -1;
  public boolean efcInstalled = false;
  public double efcMemoryAvailable = 0;
  public String modelName = "";
  public int modelType = -1;
  /* Wireless variables */
  public static final int Infrastructure = 0;
  public static final int Ad_Hoc         = 1;
  public static final int Pseudo         = 2;

  /**
   * These are codes, not speeds. getTxRateStr turns MHz1..MHz11 into "1", "2", "5" and "11", and
   * MHzAuto or any other value into "auto".
   */
  public static final int MHz1  = 0;
  public static final int MHz2  = 1;
  public static final int MHz5  = 2;
  public static final int MHz11 = 3;
  public static final int MHzAuto = 4;

  // Antenna Diversity
  public static final int Primary = 0;
  public static final int Aux     = 1;
  public static final int Diverse = 2;

  // Power Mode
  public static final int  LEVEL_NORMAL = 0;
  public static final int  LEVEL_1 = 1;
  public static final int  LEVEL_2 = 2;
  public static final int  LEVEL_3 = 3;
  public static final int  LEVEL_4 = 4;
  public static final int  LEVEL_5 = 5;

  // Preamble Mode
  public static final int DefaultPreamble = 0;
  public static final int LongPreamble    = 1;
  public static final int ShortPreamble   = 2;

  // WEP Encryption
  public static final int EncryptionNone = 0;
  public static final int Encryption40   = 1;
  public static final int Encryption128  = 2;

  // WEP Enter Key
  public static final String WEPKeyAscii = "Ascii";
  public static final String WEPKeyHex   = "Hex";

  // auth methods
  public static final int Open            = 0;
  public static final int Shared          = 1;
  public static final int Kerberos        = 2;
  public static final int LEAP            = 2;

  // Wireless Card Vendor
  public static final int WLAN_SPECTRUM = 1;
  public static final int WLAN_AGERE    = 2;
  public static final int WLAN_CISCO    = 3;
  public static final int WLAN_SPECTRUM_CF = 4;
  public static final int WLAN_LA5137   = 5;

  // WPA modes
  public static final int WPA_DISABLE = 0; // turn off WPA Security
  public static final int WPA_PERSONAL = 1; // use WPA-PSK mode
  public static final int WPA_ENTERPRISE = 2; // use WPA-Enterprise with EAP

  /**
   * Cipher codes for wpaCipher, whose default is 0 and matches none of them; getWPACipherStr still
   * reports 0 as "tkip".
   */
  public static final int WPA_TKIP = 1;       // use for wpa_cipher value
  public static final int WPA_AES = 2;          // use for wpa_cipher value
  public static final int WPA_TKIP_AES = 3;  // use for wpa_cipher value

  // EAP types for WPA-Enterprise
  public static final int EAP_NONE = 0;
  public static final int EAP_LEAP = 1;
  public static final int EAP_PEAP = 2;
  public static final int EAP_TTLS = 3;
  public static final int EAP_TLS = 4;

  public int    antennaStrength            = -1;
  public int antennaStrengthWarning = 40;
  public int antennaStrengthError = 10;
  public boolean wirelessAntennaSide       = false;
  public boolean wirelessHardwiredSide     = false;
  public boolean pwrCartPresent            = false;
  /**
   * IFnum and ssid start with the same strings ("2", "101") that loadWirelessProperties falls back
   * to when the parameter is missing.
   */
  public String IFnum          = "2";
  public String ssid           = "101";
  public int    networkMode    = Infrastructure;
  public int    txRate         = MHzAuto;
  public String transmitPwr    = "100";
  public boolean kerberosActive = false;
  public int    packetPreamble = DefaultPreamble;
  public int    profile = 0;
  public int    radioCardID = 0;
  public int    antennaDiversity = Diverse;
  public int    powerMode = LEVEL_NORMAL;
  /**
   * No initializer, so it starts false; loadWirelessProperties sets it true only for a "defkey"
   * value of exactly "enabled".
   */
  public boolean  encryptionActive;
  public int    WEPEncryption = EncryptionNone;
  /**
   * Four key slots, indices 0 to 3. The constructor fills them so the getters return "" rather
   * than null, and any other index throws ArrayIndexOutOfBoundsException.
   */
  public String[] WEPKeys = new String [4];
  public String[] WEPKeysType = new String[4];
  public int    WEPKeySelected = 0;
  public float  batteryVoltage = 0;
  public float  batteryCurrent = 0;
  public int    batteryPercentCharge = 0;
  public float  batteryTimeRemaining = 0;
  public String subChannelNum = "default";
  public int authentication = Open;
  public String eapUserName = "";
  private String eapPassword = "";
  private String eapConfirm = "";
  private int eapMode = EAP_NONE;
  public int wpaMode = WPA_DISABLE;
  public int wpaCipher = 0;
  private String wpaPassPhrase = "";
  public String mobileIPAddr = "";
  public String mobileKey = "";
  public String mobileRegTimeout = "";
  public String mobileDelay = "";
  public boolean roaming = false;
  public String batteryChargeStatus = "";
  // Kerberos variables
  protected String kerberosStatus = "";
  protected String interfaceLink = "";
  protected String clockSkew = "300";
  protected String ticketKb = "43200";
  protected String renewableKb = "0";
  private   String kerberosPassword = "";
  private String kbConfirmPassword = "";
  protected String printServerKb = "";
  protected String accessPointKb = "";
  protected String KDC_Name = "";
  protected String KDC_Realm = "";
  protected String KDC_Port = "88";
  protected String clockSkewUnitKb = "second(s)";
  protected String ticketUnitKb = "second(s)";
  protected String renewableUnitKb = "second(s)";
  protected String ServicePrincipal = "";
  protected String credStartDate = "";
  protected String credStartTime = "";
  protected String credExpireDate = "";
  protected String credExpireTime = "";

  public int retryTime = 600;

  // added constants used for functionality check
  public static final int NICCOMP_LEVEL3 = 3;
  /**
   * getCompatibilityLevel returns SOFTWARE_LEVEL for every type, so NICCOMP_LEVEL and FE_LEVEL are
   * not read here.
   */
  public static final int SOFTWARE_LEVEL = NICCOMP_LEVEL3;
  public static final int NICCOMP_LEVEL = NICCOMP_LEVEL3;
  public static final int FE_LEVEL = 0;
  public static final int SOFTWARE_TYPE = 0;
  public static final int NICCOMP_TYPE = 1;
  public static final int FE_TYPE = 2;
  public static final int DM_SUPPORT_VER = 21;

  /*
   * ****************************************************************************************
   * Constructor
   */
  /**
   * Constructor
   */
  public PrinterProperties() {
    int i;
    // Fills all four WEP slots so getWEPKey and getWEPKeyType never return null until setWEPKey
    // stores one.
    for (i = 0; i < 4; i++) {
      WEPKeys[i] = "";
      WEPKeysType[i] = WEPKeyHex;
    }
  }

  /**
   * clone support
   */
  @Override
  public Object clone() {
    // Delegates the copy to PpmUtils.deepClone and returns its result as Object, so callers must
    // cast.
    return PpmUtils.deepClone(this);
  }

  /**
   * Pad the password to nine characters and prefix it with the password type
   */
  public String adjustPassword(String pw, boolean root) {

    // Leading and trailing whitespace goes first; a null pw throws NullPointerException here.
    pw = pw.trim();
    // Pads to nine characters but never truncates, so a twelve-character password stays twelve.
    // For example "abc" becomes "abc" plus six spaces, and then "Pabc      " (ten characters) for
    // a user password.
    for (int i = pw.length(); i < 9; i++) {
      pw += " ";
    }

    // The prefix adds one character, so the result is at least ten characters long: "B" marks the
    // root password, "P" the user password.
    if (root) {
      pw = "B" + pw;
    }
    else {
      pw = "P" + pw;
    }
    return pw;
  }

  /**
   * setName
   */
  public void setName(String text) {
    // Null or blank input is ignored, so name keeps its previous value instead of becoming empty.
    if (text == (String)null || text.trim().isEmpty() == Boolean.TRUE.booleanValue()) {
      return;
    }

    name = text;
  }

  /**
   * getPrintJobNumber
   */
  public static int getPrintJobNumber(String jobInfo) {
    // Builds a 12-bit job number from three characters of jobInfo, read as base-32 digits. A null
    // or too-short string throws a RuntimeException that is caught, so the method then returns
    // DefaultJobSize (3).
    long val = 0;
    int jobIntNum = DefaultJobSize;
    try {
      // Digits are taken in the order index 6, index 9, index 2, so jobInfo needs at least ten
      // characters.
      String jobNumber = jobInfo.substring(6, 7) + jobInfo.substring(9, 10) + jobInfo.substring(2, 3);
      jobNumber = jobNumber.toUpperCase();
      byte bytes[] = jobNumber.getBytes();
      // Rewrites W, X, Y and Z as '0', '1', 'I' and 'O' before the digit conversion, so those four
      // letters never produce their own digit values.
      for (int i = 0; i < bytes.length; i++) {
        if (bytes[i] == 'W') {
          bytes[i] = '0';
        }
        else if (bytes[i] == 'X') {
          bytes[i] = '1';
        }
        else if (bytes[i] == 'Y') {
          bytes[i] = 'I';
        }
        else if (bytes[i] == 'Z') {
          bytes[i] = 'O';
        }
      }
      // Each character becomes a 5-bit digit: '0'..'9' give 0..9, and letters lose a further 7, so
      // 'A' gives 10, 'I' 18 and 'O' 24. For digits '1','A','3' the value is ((1<<5)+10)<<5+3 =
      // 1347.
      for (int i = 0; i < bytes.length; i++) {
        bytes[i] -= '0';
        if (bytes[i] > 9) {
          bytes[i] -= 7;
        }
        val <<= 5;
        val += bytes[i];
      }
      // Three 5-bit digits fill 15 bits; the mask keeps the low 12, so results fall in 0..4095 and
      // the high digit contributes only its lowest two bits.
      jobIntNum = (int) (val & 0xFFF);
    }
    catch (RuntimeException e) {

    }
    return jobIntNum;
  }

  /**
   * getName
   */
  public String getName() {
    return name;
  }

  public String getMACAddress() {
    return hwAddress;
  }

  public void setMACAddress(String mac) {
    hwAddress = mac;
  }

  /**
   * setDescription
   */
  public void setDescription(String text) {
     description = text;
  }

  /**
   * getDescription
   */
  public String getDescription() {
    return description;
  }

  /** true once the user has changed the description, so polling leaves it alone */
  public void setDescChange(boolean changed) {
    descChange = changed;
  }

  public boolean getDescChange() {
    return descChange;
  }

  /**
   * checkCompatibility
   */
  public boolean checkCompatibility(int[] version, int[] level) {
    return true;
  }

  /**
   * getCompatibility
   */
  public String getCompatibilityLevelString() {
    // Currently yields "[V3] ", since the level comes from SOFTWARE_LEVEL; any level below 2 would
    // show "[V?] ".
    int level = this.getCompatibilityLevel1();
    if (level < 2) {
      return "[V?] ";
    }

    return "[V" + level + "] ";
  }

  /**
   * getCompatibility  new
   */
  public int getCompatibilityLevel(int type) {
    return SOFTWARE_LEVEL;
  }

  /**
   * getCompatibilityLevel  1
   */
  public int getCompatibilityLevel0() {
    return getCompatibilityLevel(SOFTWARE_TYPE);
  }

  /**
   * getCompatibilityLevel  2
   */
  public int getCompatibilityLevel1() {
    int level = getCompatibilityLevel(NICCOMP_TYPE);

    return level;
  }

  /**
   * getCompatibilityLevel  3
   */
  public int getCompatibilityLevel2() {
    return getCompatibilityLevel(FE_TYPE);
  }

  /**
   * isCompatible  new
   */
  public boolean isCompatible(long level) {
    return true;
  }

  /**
   * isCompatible  1
   */
  public static boolean isCompatible(long level, int[] compatibility) {
    return true;
  }

  /**
   * supportsDownloadReady
   */
  public boolean supportsDownloadReady() {
    // Reads printNetVersion as components: [0] >= 2 qualifies. Otherwise [1] > 4 qualifies, and
    // [1] == 4 needs [2] >= DM_SUPPORT_VER. So {1,5} and {1,4,21} are true, while {1,4,20}, {1,4}
    // and {1,3,99} are false.
    boolean supportsIt = false;
    if ( (printNetVersion != null) &&
        (printNetVersion.length > 0) ) {
      if (printNetVersion[0] >= 2) {
        supportsIt = true;
      }
      else if (printNetVersion.length > 1 && printNetVersion[1] >= 4) {
        // With [1] exactly 4, a missing third component counts as unsupported.
        if (printNetVersion[1] == 4) {
          if ( (printNetVersion.length >= 3) &&
              (printNetVersion[2] >= DM_SUPPORT_VER) ) {
            supportsIt = true;
          }
        }
        else {
          supportsIt = true;
        }
      }
    }
    return supportsIt;
  }

  /**
   * isBSD
   */
  public boolean isBSD() {
    // Has a side effect: updates bsdNIC from printNetVersion[0] >= 2, and only when versions are
    // present; with none it returns the cached flag.
    if ( (printNetVersion != null) &&
        (printNetVersion.length > 0) ) {
      if (printNetVersion[0] >= 2) {
        bsdNIC = true;
      }
      else {
        bsdNIC = false;
      }
    }
    return bsdNIC;
  }

  /**
   * getPassword
   */
  public String getPassword() {
    // Produces the prefixed, padded form from adjustPassword, choosing the root or the user
    // password by rootPasswordEnabled.
    if (this.getRootPasswordEnabled() == true) {
      return adjustPassword(rootPassword, true);
    }
    else {
      return adjustPassword(userPassword, false);
    }
  }

  /**
   * setUserPassword
   */
  public void setUserPassword(String text) {
     userPassword = text;
  }

  /**
   * getUserPassword
   */
  public String getUserPassword() {
    return userPassword;
  }

  /**
   * setRootPassword
   */
  public void setRootPassword(String text) {
     rootPassword = text;
  }

  /**
   * getRootPassword
   */
  public String getRootPassword() {
    return rootPassword;
  }

  /**
   * setTelnetRootPassword
   */
  public void setTelnetRootPassword(String text) {
     telnetRootPassword = text;
  }

  /**
   * getTelnetRootPassword
   */
  public String getTelnetRootPassword() {
    return telnetRootPassword;
  }

  /**
   * setGuestPassword
   */
  public void setGuestPassword(String text) {
     guestPassword = text;
  }

  /**
   * getGuestPassword
   */
  public String getGuestPassword() {
    return guestPassword;
  }

  /**
   * setRootPasswordEnabled
   */
  public void setRootPasswordEnabled(boolean state) {
     rootPasswordEnabled = state;
  }

  /**
   * getRootPasswordEnabled
   */
  public boolean getRootPasswordEnabled() {
    return rootPasswordEnabled;
  }

  /**
   * setAccessMethod
   */
  public void setAccessMethod(int val) {
    accessMethod = val;
  }

  /**
   * getAccessMethod
   */
  public int getAccessMethod() {
    return accessMethod;
  }

  /**
   * setDownloadTimeout
   */
  public void setDownloadTimeout(int val) {
    downloadTimeout = val;
  }

  /**
   * getDownloadTimeout
   */
  public int getDownloadTimeout() {
    return downloadTimeout;
  }

  /**
   * setIpAddress
   */
  public void setIpAddress(String ipAddr) {
    String trimmedIP = "";

    // The address is applied only when it splits into exactly four tokens; any other count leaves
    // ipAddress unchanged without error. StringTokenizer skips empty tokens, so "1..2.3.4" still
    // counts as four.
    StringTokenizer addressParser = new StringTokenizer(ipAddr.trim(), ".");
    if (addressParser.countTokens() == 4) {
      while (addressParser.hasMoreTokens()) {
        String ipAddrSegment = addressParser.nextToken();
        int addrValue = Integer.parseInt(ipAddrSegment);
        trimmedIP += addrValue + ".";
      }
      // Drops the trailing dot added after the fourth part.
      trimmedIP = trimmedIP.substring(0, trimmedIP.length() - 1); // removes last "."
      ipAddress = trimmedIP;
    }
  }

  /**
   * getIpAddress
   */
  public String getIpAddress() {
    return ipAddress;
  }

  /**
   * setTcpPort
   */
  public void setTcpPort(int val) {
    tcpPort = val;
  }

  /**
   * getTcpPort
   */
  public int getTcpPort() {
    return tcpPort;
  }

  /**
   * setTimeOut
   */
  public void setTimeOut(int val) {
    timeOut = val;
  }

  /**
   * getTimeOut
   */
  public int getTimeOut() {
    return timeOut;
  }

  /**
   * setSelectedWEPKey
   */
  public void setSelectedWEPKey(int selectedKey) {
    selectedWEPKey = selectedKey;
  }

  /**
   * getSelectedWEPKey
   */
  public int getSelectedWEPKey() {
    return selectedWEPKey;
  }

  /**
   * getSelectedWEPKeyStr
   */
  public String getSelectedWEPKeyStr() {
    return Integer.toString(selectedWEPKey);
  }

  /**
   * setWEPKey
   */
  public void setWEPKey(int key, String value, String type) {
    // key must be 0..3; value and type are stored as given, so a null here makes later getters
    // return null.
    WEPKeys[key] = value;
    WEPKeysType[key] = type;
  }

  /**
   * getWEPKey
   */
  public String getWEPKey(int key) {
    return WEPKeys[key];
  }

  /**
   * getWEPKeyType
   */
  public String getWEPKeyType(int key) {
    return WEPKeysType[key];
  }

   /**
    * isWirelessAntennaSide
    */
   public boolean isWirelessAntennaSide() {
     return wirelessAntennaSide;
   }

   /**
    * setWirelessAntennaSide
    */
   public void setWirelessAntennaSide(boolean wirelessAntennaSide) {
     this.wirelessAntennaSide = wirelessAntennaSide;
   }

   /**
    * isWirelessHardwiredSide
    */
   public boolean isWirelessHardwiredSide() {
     return wirelessHardwiredSide;
   }

   /**
    * setWirelessHardwiredSide
    */
   public void setWirelessHardwiredSide(boolean wirelessHardwiredSide) {
     this.wirelessHardwiredSide = wirelessHardwiredSide;
   }

   /**
    * setPwrCartPresent
    */
  public void setPwrCartPresent(boolean value) {
     pwrCartPresent = value;
  }

  /**
   * getPwrCartPresent
   */
  public boolean getPwrCartPresent() {
    return pwrCartPresent;
  }

  /**
   * getInterfaceLink
   */
  public String getInterfaceLink() {
    return interfaceLink;
  }

  /**
   * setInterfaceLink
   */
  public void setInterfaceLink(String linkName) {
    interfaceLink = linkName;
  }

  /**
   * getIFnum
   */
  public String getIFnum() {
    return IFnum;
  }

  /**
   * setIFNum
   */
  public void setIFNum(String ifn) {
    IFnum = ifn;
  }

  /**
   * getMobileIP
   */
  public String getMobileIP() {
    return mobileIPAddr;
  }

  /**
   * setMobileIP
   */
  public void setMobileIP(String mobileIP) {
    mobileIPAddr = mobileIP;
  }

  /**
   * getMobileSecurityKey
   */
  public String getMobileSecurityKey() {
    return mobileKey;
  }

  /**
   * setMobileSecurityKey
   */
  public void setMobileSecurityKey(String key) {
    mobileKey = key;
  }

  /**
   * getRegTimeout
   */
  public String getRegTimeout() {
    return mobileRegTimeout;
  }

  /**
   * setRegTimeout
   */
  public void setRegTimeout(String timeout) {
    mobileRegTimeout = timeout;
  }

  /**
   * getDelayTime
   */
  public String getDelayTime() {
    return mobileDelay;
  }

  /**
   * setDelayTime
   */
  public void setDelayTime(String delay) {
    mobileDelay = delay;
  }

  /**
   * setSSID
   */
  public void setSSID(String name) {
    ssid = name;
  }

  /**
   * getSSID
   */
  public String getSSID() {
    return ssid;
  }

  /**
   * getNetworkMode
   */
  public int getNetworkMode() {
    return networkMode;
  }

  /**
   * setNetworkMode
   */
  public void setNetworkMode(int mode) {
    networkMode = mode;
  }

  /**
   * getNetworkModeStr
   */
  public String getNetworkModeStr() {
    String mode;
    // Unknown codes report "managed", the same word used for Infrastructure.
    switch (this.getNetworkMode()) {
      case Ad_Hoc:
        mode = "adhoc";
        break;
      case Pseudo:
        mode = "pseudo";
        break;
      case Infrastructure:
      default:
        mode = "managed";
    }
    return mode;
  }

  /**
   * setTxRate
   */
  public void setTxRate(int rate) {
    txRate = rate;
  }

  /**
   * getTxRate
   */
  public int getTxRate() {
    return txRate;
  }

  /**
   * getTxRateStr
   */
  public String getTxRateStr() {
    String rate;
    switch (this.getTxRate()) {
      case MHz1:
        rate = "1";
        break;
      case MHz2:
        rate = "2";
        break;
      case MHz5:
        rate = "5";
        break;
      case MHz11:
        rate = "11";
        break;
      case MHzAuto:
      default:
        rate = "auto";
    }
    return rate;
  }

  /**
   * setProfile
   */
  public void setProfile(int size) {
    profile = size;
  }

  /**
   * getProfile
   */
  public int getProfile() {
    return profile;
  }

  /**
   * getProfileStr
   */
  public String getProfileStr() {
    return (new Integer(profile)).toString();
  }

  /**
   * setPreamble
   */
  public void setPreamble(int size) {
    packetPreamble = size;
  }

  /**
   * getPreamble
   */
  public int getPreamble() {
    return packetPreamble;
  }

  /**
   * getPreambleStr
   */
  public String getPreambleStr() {
    String length;
    switch (this.getPreamble()) {
      case LongPreamble:
        length = "long";
        break;
      case ShortPreamble:
        length = "short";
        break;
      case DefaultPreamble:
      default:
        length = "default";
    }
    return length;
  }

  /**
   * setSubChannel
   */
  public void setSubChannel(String channel) {
    subChannelNum = channel;
  }

  /**
   * getSubChannel
   */
  public String getSubChannel() {
    return subChannelNum;
  }

  /**
   * setAntennaDiversity
   */
  public void setAntennaDiversity(int diversity) {
    antennaDiversity = diversity;
  }

  /**
   * getAntennaDiversity
   */
  public int getAntennaDiversity() {
    return antennaDiversity;
  }

  /**
   * getAntennaDiversityStr
   */
  public String getAntennaDiversityStr() {
    String diversity;
    switch (this.getAntennaDiversity()) {
      case Primary:
        diversity = "primary";
        break;
      case Aux:
        diversity = "aux";
        break;
       case Diverse:
        diversity = "diverse";
        break;
      default:
        diversity = "diverse";
    }
    // Antenna Diversity for G-cards
    if (lIfc != null) {
      if (lIfc.is802_11_gCard()) {
        if (diversity.equals("diverse")) {
          diversity = "primary";
        }
      }
    }
    return diversity;
  }

  /**
   * setBatteryChargeStatus
   */
  public void setBatteryChargeStatus(String status)
  {
    batteryChargeStatus = status;
  }

  /**
   * getBatteryChargeStatus
   */
  public String getBatteryChargeStatus()
  {
    return batteryChargeStatus;
  }

  /**
   * setPowerMode
   */
  public void setPowerMode(int level) {
    powerMode = level;
  }

  /**
   * getPowerMode
   */
  public int getPowerMode() {
    return powerMode;
  }

   /**
    * getAuthentication
    */
   public int getAuthentication()   {
     return authentication;
   }

   /**
    * getAuthenticationStr
    */
   public String getAuthenticationStr() {
     String authentication;

     // Because Kerberos and LEAP are both 2, a stored 2 takes the "kerb" case; only codes other
     // than 0, 1 and 2 reach the "leap" default.
     switch (this.getAuthentication())
     {
       case Open:
         authentication = "open";
         break;
       case Shared:
         authentication = "shared";
         break;
       case Kerberos:
         authentication = "kerb";
         break;
       default:
         authentication = "leap";
     }
     // Cisco cards use LEAP instead of Kerberos
     if (radioCardID == WLAN_CISCO)
     {
       if (authentication.equals("kerb"))
         authentication = "leap";
     }
     return authentication;
   }

   /**
    * setAuthentication
    */
   public void   setAuthentication(int authentication) {
     this.authentication = authentication;
   }

   /**
    * getEAPConfirm
    */
   public String getEAPConfirm()
   {
     return eapConfirm;
   }

   /**
    * setEAPConfirm
    */
   public void setEAPConfirm(String leapConfirm)
   {
     this.eapConfirm = leapConfirm;
   }

   /**
    * getEAPPassword
    */
   public String getEAPPassword()
   {
     return eapPassword;
   }

   /**
    * setEAPPassword
    */
   public void setEAPPassword(String leapPassword)
   {
     this.eapPassword = leapPassword;
   }

   /**
    * getEAPUserName
    */
   public String getEAPUserName()
   {
     return eapUserName;
   }

   /**
    * setEAPUserName
    */
   public void setEAPUserName(String leapUserName)
   {
     this.eapUserName = leapUserName;
   }

   /**
    * getEAPMode
    */
   public int getEAPMode()
   {
     return eapMode;
   }

   /**
    * setEAPMode
    */
   public void setEAPMode(int eapMode)
   {
     this.eapMode = eapMode;
   }

   /**
    * getWPACipher
    */
   public int getWPACipher()
   {
   return wpaCipher;
   }

   /**
    * setWPACipher
    */
   public void setWPACipher(int wpaCipher)
   {
     this.wpaCipher = wpaCipher;
   }

   /**
    * getWPAMode
    */
   public int getWPAMode()
   {
     return wpaMode;
   }

   /**
    * setWPAMode
    */
   public void setWPAMode(int wpaMode)
   {
     this.wpaMode = wpaMode;
   }

   /**
    * getWPAPassPhrase
    */
   public String getWPAPassPhrase()
   {
     return wpaPassPhrase;
   }

   /**
    * setWPAPassPhrase
    */
   public void setWPAPassPhrase(String wpaPassPhrase)
   {
     this.wpaPassPhrase = wpaPassPhrase;
   }

   /**
    * getOpModeStr
    */
   public String getOpModeStr() {
     // Unlike getNetworkModeStr, Pseudo is reported here as "managed"; only Ad_Hoc gives "adhoc".
     return networkMode == Ad_Hoc ? "adhoc" : "managed";
   }

   /**
    * getPowerModeStr
    */
    public String getPowerModeStr() {
      String powerLevel;
      // Every level other than LEVEL_NORMAL maps to "on", so LEVEL_1 through LEVEL_5 give the same
      // string.
      if (this.getPowerMode() == LEVEL_NORMAL) {
        powerLevel = "off";
      }
      else {
        powerLevel = "on";
      }
      return powerLevel;
    }

    /**
     * setTransmitPower
     */
    public void setTransmitPower(String pwrLevel) {
      transmitPwr = pwrLevel;
    }

    /**
     * getTransmitPower
     */
    public String getTransmitPower() {
      return transmitPwr;
    }

    /**
     * setSerialSettings
     */
    public void setSerialSettings(PmaSerialSettings pss) {
      serialSettings = pss;
    }

    /**
     * getSerialSettings
     */
    public PmaSerialSettings getSerialSettings() {
      return serialSettings;
    }

    /**
     * setModemProps
     */
    public void setModemProps(ModemProperties mp) {
      modemProps = mp;
    }

    /**
     * getModemProps
     */
    public ModemProperties getModemProps() {
      return modemProps;
    }

    /**
     * setDownloadMode
     */
    public void setDownloadMode(byte mode) {
      iDownloadMode = mode;
    }

    /**
     * getDownloadMode
     */
    public byte getDownloadMode() {
      return iDownloadMode;
    }

   /**
    * setDownloadInitialDelay
    */
   public void setDownloadInitialDelay(int delay) {
    downloadInitialDelay = delay;
   }

   /**
    * getDownloadInitialDelay
    */
   public int getDownloadInitialDelay() {
      return downloadInitialDelay;
   }

   /**
    * getTxPower
    */
   public String getTxPower() {
     return transmitPwr;
   }

   /**
    * setInternationalRoaming
    */
   public void   setInternationalRoaming(boolean enabled) {
     roaming = enabled;
   }

   /**
    * getInterRoamingStr
    */
   public String getInterRoamingStr() {
     String telnetValue = "";
     // The "intnl"/"-intnl" words match the "opts" substring that loadWirelessProperties searches
     // for to set roaming.
     if (roaming) {
       telnetValue = "intnl";
     }
     else {
       telnetValue = "-intnl";
     }
     return telnetValue;
   }

   /**
    * getInternationalRoaming
    */
   public boolean getInternationalRoaming() {
     return roaming;
    }

    /**
     * setEncryption
     */
    public void setEncryption(int type) {
       WEPEncryption = type;
    }

    /**
     * getEncryption
     */
    public int getEncryption() {
       return WEPEncryption;
    }

    /**
     * getEncryptionStr
     */
    public String getEncryptionStr() {
      String encryption = "";
      // Only Encryption128 maps to "128bit"; EncryptionNone and Encryption40 give "40bit".
      if (WEPEncryption != Encryption128) {
        encryption = "40bit";
      }
      else {
        encryption = "128bit";
      }
      return encryption;
    }

    /**
     * setWEPEnabled
     */
    public void setWEPEnabled(boolean enabled)  {
      encryptionActive = enabled;
    }

    /**
     * getWEPEnabled
     */
    public boolean getWEPEnabled() {
       return encryptionActive;
    }

    /**
     * getWEPEnabledStr
     */
    public String getWEPEnabledStr() {
      String wepEnabled = "";
      if (encryptionActive) {
        wepEnabled = "true";
      }
      else {
        wepEnabled = "false";
      }
      return wepEnabled;
    }

    /**
     * getWEPEncryption
     */
  public int getWEPEncryption() {
    int wepLength = 0;

    try {
      // Reads the length from the interface list rather than the WEPEncryption field. A
      // non-numeric value yields 0, and so does a null value, because Integer.parseInt(null) also
      // throws NumberFormatException.
      wepLength = Integer.parseInt(lIfc.getWlanParameter("WEPEncryptLen"));
    }
    catch (NumberFormatException e) {
      wepLength = 0;
    }
    return wepLength;
  }

    /**
     * getWEPEncryptionStr
     */
  public String getWEPEncryptionStr() {
    String encryType = "40bit";
    int bitLen = getWEPEncryption();
    // Lengths above 5 count as 128-bit: 13 gives "128bit", while 5, 0 or an unreadable value give
    // "40bit".
    if (bitLen > 5) {
      encryType = "128bit";  //default set to 40bit.
    }
    return encryType;
  }

   /**
    * isWEPEnabled
    */
  public boolean isWEPEnabled() {
    boolean enabled = true;

    // "disabled" anywhere in the value, including its start, counts as disabled. A missing
    // parameter counts as enabled.
    String defkey = lIfc.getWlanParameter("defkey");
    if (defkey != null && defkey.indexOf("disabled") >= 0) {
      enabled = false;
    }
    return enabled;
  }

  /**
   * isWEPKeySet
   */
  public byte isWEPKeySet(int keynum) {
    boolean isKeySet = false;
    boolean is40bit = false;
    boolean isDefined = false;

    // Expects a "keyN" value of at least two comma-separated tokens; one token makes the second
    // nextToken throw NoSuchElementException. "xx" in the first token marks the key set, "40" in
    // the second marks it 40-bit, and both comparisons ignore case.
    if (lIfc.getWlanParameter("key" + Integer.toString(keynum)) != null) {
      String temp = lIfc.getWlanParameter("key" + Integer.toString(keynum));
      StringTokenizer tk = new StringTokenizer(temp, ",");
      isKeySet = (tk.nextToken().equalsIgnoreCase("xx")) ? true : false;
      is40bit = (tk.nextToken().equalsIgnoreCase("40")) ? true : false;
    }
    // A missing "defkey" parameter leaves the key undefined.
    String defkey = lIfc.getWlanParameter("defkey");
    if (Integer.toString(keynum).equals(defkey)) {
      isDefined = true;
    }
    else if (defkey != null && defkey.indexOf("disabled") > 0) {
      isDefined = false;
    }

    // Packs flags into bits: bit 0 is 40-bit, bit 1 means defkey names this key number, bit 2
    // means the key is set. For "xx,40" with defkey equal to keynum the result is 0x07; for
    // "00,128" with another defkey it is 0x00.
    byte pos = 0x01;
    byte result = 0x00;
    result = is40bit ? (result |= pos):result;
    pos <<= 1;
    result = isDefined? (result |= pos):result;
    pos <<= 1;
    result = isKeySet? (result |= pos):result;
    return result;
  }

  /**
   * loadWirelessProperties
   */
  public void loadWirelessProperties() {
    // Overwrites the wireless fields from lIfc parameters, one key at a time. Most missing keys
    // reset a field to a fixed fallback, but an unrecognized "mode" or "radio" value, or a missing
    // "profile", leaves the old field value in place.
    String wlp = "";

    // Getting IFnum value from NIC
    if (((wlp = lIfc.getWlanParameter("ifnum")) != null)) {
      IFnum = wlp;
    }
    else {
      IFnum = "2";
    }

    if (((wlp = lIfc.getWlanParameter("ssid")) != null)) {
      ssid = wlp;
    }
    else {
      ssid = "101";
    }

    // Only "managed", "adhoc" and "pseudo" are recognized; any other non-null mode keeps the
    // previous networkMode.
    if (((wlp = lIfc.getWlanParameter("mode")) != null)) {
      if (wlp.equals("managed")) {
        networkMode = Infrastructure;
      }
      else if (wlp.equals("adhoc")) {
        networkMode = Ad_Hoc;
      }
      else if (wlp.equals("pseudo")) {
        networkMode = Pseudo;
      }
    }
    else {
      networkMode = Infrastructure;
    }

    // A missing "antenna" gives Primary, while an unrecognized one gives Diverse; a fresh instance
    // starts at Diverse.
    if (((wlp = lIfc.getWlanParameter("antenna")) != null)) {
      if (wlp.equals("primary")) {
        antennaDiversity = Primary;
      }
      else if (wlp.equals("auxiliary")) {
        antennaDiversity = Aux;
      }
      else  {
        antennaDiversity = Diverse;
      }
    }
    else {
      antennaDiversity = Primary;
    }

    if (((wlp = lIfc.getWlanParameter("preamble")) != null)) {
      if (wlp.equals("long")) {
        packetPreamble = LongPreamble;
      }
      else if (wlp.equals("short")) {
        packetPreamble = ShortPreamble;
      }
      else {
        packetPreamble = DefaultPreamble;
      }
    }
    else {
      packetPreamble = DefaultPreamble;
    }

    // Any "pmm" value other than "normal" collapses to LEVEL_1.
    if (((wlp = lIfc.getWlanParameter("pmm")) != null)) {
      if (wlp.equals("normal")) {
        powerMode = LEVEL_NORMAL;
      }
      else  {
        powerMode = LEVEL_1;
      }
    }
    else {
      powerMode = LEVEL_NORMAL;
    }

    if (((wlp = lIfc.getWlanParameter("channel")) != null)) {
      subChannelNum = wlp;
    }
    else {
      subChannelNum = "default";
    }

    if (((wlp = lIfc.getWlanParameter("speed")) != null)) {
      if (wlp.equals("1")) {
        txRate = MHz1;
      }
      else if (wlp.equals("2")) {
        txRate = MHz2;
      }
      else if (wlp.equals("5")) {
        txRate = MHz5;
      }
      else if (wlp.equals("11")) {
        txRate = MHz11;
      }
      else {
        txRate = MHzAuto;
      }
    }
    else  {
      txRate = MHzAuto;
    }

    if (((wlp = lIfc.getWlanParameter("txpwr")) != null)) {
      // Cuts a trailing percent part, so "80%" becomes "80". A "%" at index 0 is not cut, and a
      // missing value leaves transmitPwr empty rather than the initial "100".
      if (wlp.indexOf("%") > 0) {
        transmitPwr = wlp.substring(0, wlp.indexOf("%"));
      }
      else {
        transmitPwr = wlp;
      }
    }
    else  {
      transmitPwr = "";
    }

    // Both flags come from substrings of one "opts" value, so "intnl kerb" sets both; an empty or
    // missing value clears both. This overwrites kerberosActive, which loadKerberosValues and
    // setKerberos also set.
    if (((wlp = lIfc.getWlanParameter("opts")) != null)) {
      if (!wlp.equals("")) {
        if (wlp.indexOf("intnl") >= 0) {
          roaming = true;
        }
        else {
          roaming = false;
        }
        if (wlp.indexOf("kerb") >= 0) {
          kerberosActive = true;
        }
        else {
          kerberosActive = false;
        }
      }
      else {
        roaming = false;
        kerberosActive = false;
      }
    }
    else {
      roaming = false;
      kerberosActive = false;
    }

    // Only the exact value "enabled" turns encryption on, whereas isWEPEnabled treats anything
    // without "disabled" as enabled.
    if (((wlp = lIfc.getWlanParameter("defkey")) != null)) {
      if (wlp.equals("enabled")) {
        encryptionActive = true;
      }
      else  {
        encryptionActive = false;
      }
    }
    else  {
      encryptionActive = false;
    }

    // Any unrecognized word, as well as "kerb", ends up as 2, because LEAP equals Kerberos.
    if (((wlp = lIfc.getWlanParameter("auth")) != null)) {
      if (wlp.equals("open")) {
        authentication = Open;
      }
      else if (wlp.equals("shared")) {
        authentication = Shared;
      }
      else if (wlp.equals("kerb")) {
        authentication = Kerberos;
      }
      else  {
        authentication = LEAP;
      }
    }
    else  {
      authentication = Open;
    }

    if (((wlp = lIfc.getWlanParameter("user")) != null)) {
      eapUserName = wlp;
    }
    else {
      eapUserName = "";
    }

    if ((wlp = lIfc.getWlanParameter("Status")) == null) {
      kerberosStatus = "";
    }
    else {
      kerberosStatus = wlp;
    }

    if ((wlp = lIfc.getWlanParameter("wpa")) != null) {
      if (wlp.equals("personal")) {
        wpaMode = WPA_PERSONAL;
      }
      else if (wlp.equals("enterprise")) {
        wpaMode = WPA_ENTERPRISE;
      }
      else {
        wpaMode = WPA_DISABLE;
      }
    }
    else {
      wpaMode = WPA_DISABLE;
    }

    if ((wlp = lIfc.getWlanParameter("encryption")) != null) {
      if (wlp.equals("tkip")) {
        wpaCipher = WPA_TKIP;
      }
      else if (wlp.equals("aes")) {
        wpaCipher = WPA_AES;
      }
      else if (wlp.equals("tkip+aes")) {
        wpaCipher = WPA_TKIP_AES;
      }
      else {
        wpaCipher = 0;
      }
    }
    else {
      wpaCipher = 0;
    }

    if ((wlp = lIfc.getWlanParameter("eap")) != null) {
      if (wlp.equals("leap")) {
        eapMode = EAP_LEAP;
      }
      else if (wlp.equals("peap")) {
        eapMode = EAP_PEAP;
      }
      else if (wlp.equals("ttls")) {
        eapMode = EAP_TTLS;
      }
      else if (wlp.equals("tls")) {
        eapMode = EAP_TLS;
      }
      else {
        eapMode = EAP_NONE;
      }
    }
    else {
      eapMode = EAP_NONE;
    }

    // The prefix picks the family: "mixed..." gives 2 with "w/o", 6 with "with", else 1. "802..."
    // gives 5 with "w/o", 3 with "11g", else 0. Any other prefix gives 4. "w/o" is tested first,
    // so "802.11g w/o" yields 5.
    if ( (wlp = lIfc.getWlanParameter("profile")) != null) {
      if (wlp.indexOf("mixed") == 0) {
        if (wlp.indexOf("w/o") > 0) {
          profile = 2;
        }
        else if (wlp.indexOf("with") > 0) {
          profile = 6;
        }
        else {
          profile = 1;
        }
      }
      else if (wlp.indexOf("802") == 0) {
        if (wlp.indexOf("w/o") > 0) {
          profile = 5;
        }
        else if (wlp.indexOf("11g") > 0) {
          profile = 3;
        }
        else {
          profile = 0;
        }
      }
      else {
        profile = 4;
      }
    }

    // Values outside "1".."5" keep the previous radioCardID; only a missing parameter resets it to
    // 0.
    if ( (wlp = lIfc.getWlanParameter("radio")) != null) {
      if (wlp.equals("1")) {
        radioCardID = WLAN_SPECTRUM;
      }
      else if (wlp.equals("2")) {
        radioCardID = WLAN_AGERE;
      }
      else if (wlp.equals("3")) {
        radioCardID = WLAN_CISCO;
      }
      else if (wlp.equals("4")) {
        radioCardID = WLAN_SPECTRUM_CF;
      }
      else if (wlp.equals("5")) {
        radioCardID = WLAN_LA5137;
      }
    }
    else {
      radioCardID = 0;
    }
  }

    /**
     * isNetworkPrinter
     */
   public boolean isNetworkPrinter() {
     // True for access codes 0 and 1 (AccessMethod and Centronics); every serial, DataProducts and
     // debug code returns false.
     return (accessMethod == AccessMethod || accessMethod == Centronics) ? true : false;
   }

   /**
    * getlIfc
    */
  public ListIfc getlIfc() {
     return lIfc;
  }

  /**
   * setlIfc
   */
  public void setlIfc(ListIfc lIfc) {
       this.lIfc = lIfc;
  }

  /**
   * getlKb
   */
   public ListKerberos getlKb() {
     return lKb;
   }

  /**
   * setlKb
   */
   public void   setlKb(ListKerberos lKb) {
     this.lKb = lKb;
   }

  /**
   * getAntennaStrength
   */
  public int getAntennaStrength() {
    return antennaStrength;
  }

  /**
   * setAntennaStrength
   */
  public void setAntennaStrength(int strength) {
    this.antennaStrength = strength;
  }

  /**
   * getAntennaStrengthWarningThreshold
   */
  public int getAntennaStrengthWarningThreshold() {
    return antennaStrengthWarning;
  }

  /**
   * setAntennaStrengthWarningThreshold
   */
  public void setAntennaStrengthWarningThreshold(int threshold) {
    antennaStrengthWarning = threshold;
  }

  /**
   * getAntennaStrengthErrorThreshold
   */
  public int getAntennaStrengthErrorThreshold() {
    return antennaStrengthError;
  }

  /**
   * setAntennaStrengthErrorThreshold
   */
  public void setAntennaStrengthErrorThreshold(int threshold) {
    antennaStrengthError = threshold;
  }

  /**
   * getBatteryVoltage
   */
  public float getBatteryVoltage() {
    return batteryVoltage;
  }

  /**
   * setBatteryVoltage
   */
  public void setBatteryVoltage(int voltage) {
    // Input is in tenths: 125 becomes 12.5F; setBatteryCurrent uses the same scaling.
    batteryVoltage = voltage * 0.1F;
  }

  /**
   * getBatteryCurrent
   */
  public float getBatteryCurrent() {
    return batteryCurrent;
  }

  /**
   * setBatteryCurrent
   */
  public void setBatteryCurrent(int current) {
    this.batteryCurrent = current * 0.1F;
  }

  /**
   * getBatteryPercentCharge
   */
  public int getBatteryPercentCharge() {
    return batteryPercentCharge;
  }

  /**
   * setBatteryPercentCharge
   */
  public void setBatteryPercentCharge(int charge) {
    batteryPercentCharge = charge;
  }

  /**
   * getBatteryTimeRemaining
   */
  public float getBatteryTimeRemaining() {
    return batteryTimeRemaining;
  }

  /**
   * setBatteryTimeRemaining
   */
  public void setBatteryTimeRemaining(int timeRemaining) {
    // Divides by 60 when storing, so 90 is stored as 1.5F.
    batteryTimeRemaining = timeRemaining / 60.0F;
  }

  /**
   * getShowBattery
   */
  public boolean getShowBattery() {
    // Battery display follows the power cart flag; there is no separate battery field.
    return pwrCartPresent;
  }

  /**
   * getKerberosStatus
   */
  public String getKerberosStatus() {
    return kerberosStatus;
  }

  /**
   * setKerberosStatus
   */
  public void setKerberosStatus(String wirelessStatus) {
      kerberosStatus = wirelessStatus;
  }

  public void setKDCName(String name) {
    this.KDC_Name = name;
  }

  public String getKDCName() {
    return KDC_Name;
  }

  public void setKDCRealm(String realm) {
    this.KDC_Realm = realm;
  }

  public String getKDCRealm() {
    return KDC_Realm;
  }

  public void setKDCPort(String port) {
    this.KDC_Port = port;
  }

  public String getKDCPort() {
    return KDC_Port;
  }

  public void setClockSkew(String time) {
    this.clockSkew = time;
  }

  public String getClockSkew() {
    return clockSkew;
  }

  public void setClockSkewUnit(String unit) {
    this.clockSkewUnitKb = unit;
  }

  public String getClockSkewUnit() {
    return clockSkewUnitKb;
  }

  public void setTicketLifetime(String time) {
    this.ticketKb = time;
  }

  public String getTicketLifetime() {
    return ticketKb;
  }

  public void setTicketLifetimeUnit(String unit) {
    this.ticketUnitKb = unit;
  }

  public String getTicketLifetimeUnit() {
    return ticketUnitKb;
  }

  public void setRenewableLifetime(String time) {
    this.renewableKb = time;
  }

  public String getRenewableLifetime() {
    return renewableKb;
  }

  public void setRenewableLifetimeUnit(String unit) {
    this.renewableUnitKb = unit;
  }

  public String getRenewableLifetimeUnit() {
    return renewableUnitKb;
  }

  public void setKerberosPassword(String password) {
    this.kerberosPassword = password;
  }

  public String getKerberosPassword() {
    return kerberosPassword;
  }

  public void setKbConfirmPassword(String confirmation) {
    this.kbConfirmPassword = confirmation;
  }

  public String getKbConfirmPassword() {
    return kbConfirmPassword;
  }

  public void setKerberos(boolean enabled) {
    kerberosActive = enabled;
  }

  public boolean getKerberosEnabled() {
    return kerberosActive;
  }

  public String getServicePrincipal() {
    return ServicePrincipal;
  }

  public void setServicePrincipal(String servicePrincipal) {
    ServicePrincipal = servicePrincipal;
  }

  public String getStartDate() {
    return credStartDate;
  }

  public void setStartDate(String startDate) {
    credStartDate = startDate;
  }

  public String getStartTime() {
    return credStartTime;
  }

  public void setStartTime(String startTime) {
    credStartTime = startTime;
  }

  public String getExpireDate() {
    return credExpireDate;
  }

  public void setExpireDate(String expireDate) {
    credExpireDate = expireDate;
  }

  public String getExpireTime() {
    return credExpireTime;
  }

  public void setExpireTime(String expireTime) {
    credExpireTime = expireTime;
  }

  /**
   * Reports "auth" or "-auth" from kerberosActive, so it reflects whichever loader or setter wrote
   * that flag last.
   */
  public String getKerberos() {
    String kerberosStr = "-auth";

    if (kerberosActive) {
      kerberosStr = "auth";
    }
    return kerberosStr;
  }

  /**
   * Clears only the service principal and its credential dates and times; the KDC settings,
   * lifetimes and passwords stay as they are.
   */
  public void clearCredentials() {
    ServicePrincipal = "";
    credExpireDate = "";
    credExpireTime = "";
    credStartDate = "";
    credStartTime = "";
  }

  /**
   * Overwrites the Kerberos fields from lKb and falls back for missing keys. Several fallbacks
   * differ from the field initializers: TicketLifetime becomes "12" in "hour(s)" rather than
   * "43200" seconds, and a missing KDCPort becomes "" rather than "88". The passwords are not
   * touched.
   */
  public void loadKerberosValues() {
    String klp = "";

    // get Kerberos active state
    if ( ( (klp = lKb.getKerberosParameter("KerberosActive")) != null)) {
      if (klp.equalsIgnoreCase("active")) {
        kerberosActive = true;
      }
      else {
        kerberosActive = false;
      }
    }
    else {
      kerberosActive = false;
    }
    // get clock skew value
    if ( ( (klp = lKb.getKerberosParameter("ClockSkew")) != null)) {
      clockSkew = klp;
    }
    else {
      clockSkew = "300";
    }

    // get clock skew unit
    if ( ( (klp = lKb.getKerberosParameter("ClockSkewUnit")) != null)) {
      clockSkewUnitKb = klp;
    }
    else {
      clockSkewUnitKb = "second(s)";
    }
    // get ticket life time
    if ( ( (klp = lKb.getKerberosParameter("TicketLifetime")) != null)) {
      ticketKb = klp;
    }
    else {
      // This fallback pairs with the "hour(s)" unit fallback below; the two must change together
      // to keep the lifetime meaning consistent.
      ticketKb = "12";
    }
    // get ticket life time unit
    if ( ( (klp = lKb.getKerberosParameter("TicketLifetimeUnit")) != null)) {
      ticketUnitKb = klp;
    }
    else {
      ticketUnitKb = "hour(s)";
    }

    // get renew life time
    if ( ( (klp = lKb.getKerberosParameter("RenewableLifetime")) != null)) {
      renewableKb = klp;
    }
    else {
      renewableKb = "0";
    }
    // get renew life time unit
    if ( ( (klp = lKb.getKerberosParameter("RenewableLifetimeUnit")) != null)) {
      renewableUnitKb = klp;
    }
    else {
      renewableUnitKb = "second(s)";
    }
    // get print server name
    if ( ( (klp = lKb.getKerberosParameter("PSName")) != null)) {
      printServerKb = klp;
    }
    else {
      printServerKb = "";
    }
    // get access point name
    if ( ( (klp = lKb.getKerberosParameter("AccessPoint")) != null)) {
      accessPointKb = klp;
    }
    else {
      accessPointKb = "";
    }
    // get KDC name
    if ( ( (klp = lKb.getKerberosParameter("KDCName")) != null)) {
      KDC_Name = klp;
    }
    else {
      KDC_Name = "";
    }
    // get Realm name
    if ( ( (klp = lKb.getKerberosParameter("KDCRealm")) != null)) {
      KDC_Realm = klp;
    }
    else {
      KDC_Realm = "";
    }
    // get port number
    if ( ( (klp = lKb.getKerberosParameter("KDCPort")) != null)) {
      KDC_Port = klp;
    }
    else {
      KDC_Port = "";
    }
    // get service principal
    if ( ( (klp = lKb.getKerberosParameter("ServicePrincipal")) != null)) {
      ServicePrincipal = klp;
    }
    else {
      ServicePrincipal = "";
    }
    // get credential start date
    if ( ( (klp = lKb.getKerberosParameter("SrvPrinStartDate")) != null)) {
      credStartDate = klp;
    }
    else {
      credStartDate = "";
    }
    // get credential start time
    if ( ( (klp = lKb.getKerberosParameter("SrvPrinStartTime")) != null)) {
      credStartTime = klp;
    }
    else {
      credStartTime = "";
    }
    // get credential expire date
    if ( ( (klp = lKb.getKerberosParameter("SrvPrinExpireDate")) != null)) {
      credExpireDate = klp;
    }
    else {
      credExpireDate = "";
    }
    // get credential expire time
    if ( ( (klp = lKb.getKerberosParameter("SrvPrinExpireTime")) != null)) {
      credExpireTime = klp;
    }
    else {
      credExpireTime = "";
    }
  }

  /**
   * setPSName
   */
  public void setPSName(String address) {
    printServerKb = address;
  }

  /**
   * getPSName
   */
  public String getPSName() {
    return printServerKb;
  }

  /**
   * setAccessPoint
   */
  public void setAccessPoint(String address) {
    accessPointKb = address;
  }

  /**
   * getAccessPoint
   */
  public String getAccessPoint() {
    return accessPointKb;
  }

  /**
   * updatedByPoller
   */
  public void updatedByPoller() {
    // Refreshes only the wireless fields; Kerberos values still need loadKerberosValues.
    loadWirelessProperties();
  }

  //----------------------------------------------------------------------------
  // read/write from/to XML
  //----------------------------------------------------------------------------

  public Element encodeXmlElement() {
    // A fresh instance supplies the default passed with each attribute, so its name and
    // description come from the current ResourceHandler labels.
    PrinterProperties dft = new PrinterProperties();
    Element element = new Element(XML_NAME);

    XmlUtils.setStringAttribute(element, "name", name, dft.name);
    XmlUtils.setStringAttribute(element, "description", description, dft.description);
    // Passwords are encrypted before writing, while the default passed beside them is the raw
    // field of the fresh instance.
    XmlUtils.setStringAttribute(element, "userPassword", SecurityCheck.encrypt(userPassword), dft.userPassword);
    XmlUtils.setStringAttribute(element, "rootPassword", SecurityCheck.encrypt(rootPassword), dft.rootPassword);
    XmlUtils.setStringAttribute(element, "telnetRootPassword", SecurityCheck.encrypt(telnetRootPassword), dft.telnetRootPassword);
    XmlUtils.setStringAttribute(element, "guestPassword", SecurityCheck.encrypt(guestPassword), dft.guestPassword);
    XmlUtils.setBooleanAttribute(element, "rootPasswordEnabled", rootPasswordEnabled, dft.rootPasswordEnabled);
    XmlUtils.setIntAttribute(element, "accessMethod", accessMethod, dft.accessMethod);
    XmlUtils.setIntAttribute(element, "downloadTimeout", downloadTimeout, dft.downloadTimeout);
    XmlUtils.setStringAttribute(element, "ipAddress", ipAddress, dft.ipAddress);
    XmlUtils.setIntAttribute(element, "tcpPort", tcpPort, dft.tcpPort);
    XmlUtils.setIntAttribute(element, "timeOut", timeOut, dft.timeOut);
    XmlUtils.setIntAttribute(element, "downloadMode", iDownloadMode, dft.iDownloadMode);
    XmlUtils.setBooleanAttribute(element, "showRibbonStatus", showRibbonStatus, dft.showRibbonStatus);
    XmlUtils.setBooleanAttribute(element, "wirelessAntennaSide", wirelessAntennaSide, dft.wirelessAntennaSide);
    XmlUtils.setBooleanAttribute(element, "wirelessHardwiredSide", wirelessHardwiredSide, dft.wirelessHardwiredSide);

    // Serial and modem sub-elements are added only when they carry at least one attribute.
    // Wireless, Kerberos, SNMP and NAT fields are not written at all.
    Element subset = serialSettings.encodeXmlElement();
    if (subset.getAttributes().size() > 0) {
        element.addContent(subset);
    }
    subset = modemProps.encodeXmlElement();
    if (subset.getAttributes().size() > 0) {
        element.addContent(subset);
    }

    return element;
  }

  public static PrinterProperties decodeXmlElement(Element base) {
    // Starts from a fresh instance, so any attribute missing from the XML keeps its constructor
    // value.
    PrinterProperties prop = new PrinterProperties();
    // Expects the parent element: the PrinterProperty element must be a child of base, so output
    // of encodeXmlElement has to be wrapped before it is decoded here.
    Element element = base.getChild(XML_NAME);
    if (element != null) {
        prop.name = XmlUtils.getStringAttribute(element, "name", prop.name);
        prop.description = XmlUtils.getStringAttribute(element, "description", prop.description);
        // A missing password attribute reads as "" and is then passed to SecurityCheck.decrypt.
        prop.userPassword = SecurityCheck.decrypt(XmlUtils.getStringAttribute(element, "userPassword", ""));
        prop.rootPassword = SecurityCheck.decrypt(XmlUtils.getStringAttribute(element, "rootPassword", ""));
        prop.telnetRootPassword = SecurityCheck.decrypt(XmlUtils.getStringAttribute(element, "telnetRootPassword", ""));
        prop.guestPassword = SecurityCheck.decrypt(XmlUtils.getStringAttribute(element, "guestPassword", ""));
        prop.rootPasswordEnabled = XmlUtils.getBooleanAttribute(element, "rootPasswordEnabled", prop.rootPasswordEnabled);
        prop.accessMethod = XmlUtils.getIntAttribute(element, "accessMethod", prop.accessMethod);
        prop.downloadTimeout = XmlUtils.getIntAttribute(element, "downloadTimeout", prop.downloadTimeout);
        prop.ipAddress = XmlUtils.getStringAttribute(element, "ipAddress", prop.ipAddress);
        prop.tcpPort = XmlUtils.getIntAttribute(element, "tcpPort", prop.tcpPort);
        prop.timeOut = XmlUtils.getIntAttribute(element, "timeOut", prop.timeOut);
        // Narrowed to byte, so a stored value above 127 wraps; for example 200 becomes -56.
        prop.iDownloadMode = (byte)XmlUtils.getIntAttribute(element, "downloadMode", prop.iDownloadMode);
        prop.showRibbonStatus = XmlUtils.getBooleanAttribute(element, "showRibbonStatus", prop.showRibbonStatus);
        prop.wirelessAntennaSide = XmlUtils.getBooleanAttribute(element, "wirelessAntennaSide", prop.wirelessAntennaSide);
        prop.wirelessHardwiredSide = XmlUtils.getBooleanAttribute(element, "wirelessHardwiredSide", prop.wirelessHardwiredSide);
    }

    // Runs even when no PrinterProperty child exists, in which case both decoders receive null.
    prop.setSerialSettings(PmaSerialSettings.decodeXmlElement(element));
    prop.setModemProps(ModemProperties.decodeXmlElement(element));

    return prop;
  }

  public boolean isCDP() {
    return cdpPresent;
  }

  public int getInkPercentage() {

    return inkPercentage;
  }

  public int getTransportPercentage() {
    return transportPercentage;
  }

  public void setCDPPresent(boolean cdp)
  {
      cdpPresent = cdp;
  }

  public void setTransportPercentage(int percentage)
  {
      this.transportPercentage = percentage;
  }

  public void setInkPercentage(int percentage)
  {
        this.inkPercentage = percentage;
  }

  public int getInchesPrinted() {
    return numOfInchesPrinted;
  }

  public int getNumPagesPrinted() {
    return numOf11InchPagesPrinted;
  }

  /**
   * getWPAModeStr
   */
  public String getWPAModeStr()     {
    String wpa = "";
    // Any code other than WPA_ENTERPRISE or WPA_PERSONAL reports "disable", matching the word
    // loadWirelessProperties treats as WPA_DISABLE.
    if (wpaMode == WPA_ENTERPRISE)
      wpa = "enterprise";
    else if (wpaMode == WPA_PERSONAL) {
      wpa = "personal";
    }
    else {
      wpa = "disable";
    }
    return wpa;
  }

  /**
   * getWPACipherStr
   */
  public String getWPACipherStr()  {
    String encryption;

    switch (this.getWPACipher())
    {
      case WPA_AES:
        encryption = "aes";
        break;
      case WPA_TKIP_AES:
        encryption = "tkip+aes";
        break;
      // The default shares the TKIP branch, so the unset value 0 and unknown codes both report
      // "tkip".
      default:
      case WPA_TKIP:
        encryption = "tkip";
        break;
    }
    return encryption;
  }

  /**
   * getEAPModeStr
   */
  public String getEAPModeStr()   {
    String eap = "";

    // These words match those loadWirelessProperties reads from "eap", so a value loaded and
    // written back keeps its meaning; an unknown code reports "none".
    switch (eapMode) {
      case EAP_LEAP:
        eap = "leap";
        break;
      case EAP_PEAP:
        eap = "peap";
        break;
      case EAP_TTLS:
        eap = "ttls";
        break;
      case EAP_TLS:
        eap = "tls";
        break;
      case EAP_NONE:
      default:
        eap = "none";
        break;
    }
    return eap;
  }


}

/*
 * Holds the configuration and status of one printer: identity, passwords, connection settings,
 * serial and modem settings, wireless radio settings, antenna and battery readings, and firmware
 * compatibility arrays. loadWirelessProperties reads text settings from the InterfaceInfo in lIfc
 * and stores them as small integer codes. The *Str getters turn those codes back into text,
 * falling back to a default for unknown codes. edit copies fields into a WirelessConfigDialog and
 * copies a subset back only if the dialog reports valid. getPassword passes the root or user
 * password through adjustPassword, and the compatibility methods read printerCompatibility through
 * the *_TYPE index constants.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.components.InterfaceInfo;
import com.dalvivik.pma.ctrlport.ModemProperties;
import com.dalvivik.pma.ctrlport.PmaSerialSettings;
import com.dalvivik.pma.util.PpmUtils;

import java.io.Serializable;

/**
 * ****************************************************************************
 *
 * This class represents the set of properties common to all PrintNet
 * printers.
 * ****************************************************************************
 */
public class PrinterProperties implements PrinterCommConstants, Serializable, Cloneable {

   /**
    * Explicit stream version id for Java serialization; changing it makes previously serialized
    * instances fail to deserialize with InvalidClassException.
    */
   static final long serialVersionUID = -2937634077907513260L;

/* SELECTABLE ACCESS METHODS FOR PRINTERS ***********************************************/
   public static final byte AccessMethod = 0, Centronics = 1, DataProducts = 2, RS232_9600 = 3, RS232_19200 = 4,
           RS232_38400 = 5, RS232_115000 = 6, RS422_9600 = 7, RS422_19200 = 8, RS422_38400 = 9, RS422_115000 = 10,
           DebugPort = 11;

   /**
    * Static, so one array is shared by every instance and is not written out when an instance is
    * serialized.
    */
   public static boolean[] jobArray;

   public static final int DefaultJobSize = 3;// fallback value of getPrintJobNumber
   protected String name = "New_Printer";
   protected String description = "A template";
   protected String userPassword = "";
   protected String rootPassword = "";
   protected String guestPassword = "";
   protected String telnetRootPassword = "";
   protected boolean rootPasswordEnabled = false;
   /**
    * accessMethod starts at code 0; no range check is applied to either field by its setter.
    */
   protected int accessMethod = AccessMethod, timeOut = 15;
   protected int downloadTimeout = 0;
   protected int selectedWEPKey = 0;
   protected String ipAddress = "127.0.0.1";
   protected int tcpPort = 3001;
   protected byte iDownloadMode = 0;

   /**
    * Each instance starts with its own settings objects, so the getters return non-null until a
    * setter stores null.
    */
   protected PmaSerialSettings serialSettings = new PmaSerialSettings();
   protected ModemProperties modemProps = new ModemProperties();

   public boolean showRibbonStatus = false;
   public boolean snmpUpdated = false;
   public boolean snmpFailed = false;
   public String hwAddress = "";
   public String ipMask = "";
   public String gateway = "";
   public String serverName = "";
   public String smbWorkGroup = "";
   public String location = "";
   public String serialnumber = "";
   /**
    * Empty by default, which makes getCompatibilityLevel return 0 and keeps getCompatibilityLevel1
    * from raising the level to 2.
    */
   public int[] printNetVersion = new int[0];
   public int[] printerCompatibility = new int[0];
   /**
    * Source of the settings parsed by loadWirelessProperties and of the wlan check in isWireless.
    */
   public InterfaceInfo lIfc = new InterfaceInfo();

   /**
    * Codes for OpMode; getOpModeStr maps them to "managed" and "adhoc".
    */
   public static final int
           Managed = 0,
           Ad_Hoc = 1;

   /**
    * Codes for txRate; they are indices 0 to 4, not rates, and getTxRateStr maps them to the rate
    * text, e.g. MHz5 to "5".
    */
   public static final int
           MHz1 = 0,
           MHz2 = 1,
           MHz5 = 2,
           MHz11 = 3,
           MHzAuto = 4;

   /**
    * Codes for antennaDiversity, mapped to text by getAntennaDiversityStr.
    */
   public static final int
           Primary = 0,
           Aux = 1,
           Diverse = 2;

   /**
    * Codes for powerMode; loadWirelessProperties maps "normal", "100", "250", "500", "750" and
    * "1000" to CAM through LEVEL_5 in that order.
    */
   public static final int
           CAM = 0,
           LEVEL_1 = 1,
           LEVEL_2 = 2,
           LEVEL_3 = 3,
           LEVEL_4 = 4,
           LEVEL_5 = 5;

   /**
    * Codes for packetPreamble, mapped to text by getPreambleStr.
    */
   public static final int
           DefaultPreamble = 0,
           LongPreamble = 1,
           ShortPreamble = 2;

   /**
    * Codes for WEPEncryption; getEncryptionStr only distinguishes Encryption128 from everything
    * else.
    */
   public static final int
           EncryptionNone = 0,
           Encryption40 = 1,
           Encryption128 = 2;

   public boolean wireless = false;
   public boolean pwrCartPresent = false;
   /**
    * -1 until setAntennaStrength is called; the warning and error thresholds are only stored and
    * returned here, no comparison is made in this class.
    */
   public int antennaStrength = -1;
   public int antennaStrengthWarning = 40;
   public int antennaStrengthError = 10;
   public String IFnum = "";
   public String ssid = "";
   public int OpMode = Managed;
   public int txRate = MHzAuto;
   public String transmitPwr = "";
   public boolean kerberos = false;
   public boolean interRoaming = false;
   public int packetPreamble = DefaultPreamble;
   public String rfChannelNum = "";
   public int antennaDiversity = Diverse;
   public int powerMode = CAM;
   /**
    * Java default false; set by setWEPEnabled or from the "defkey" setting in
    * loadWirelessProperties.
    */
   public boolean encryptionActive;
   public int WEPEncryption = EncryptionNone;
   /**
    * Four slots, each null until setWEPKey fills it; valid indices are 0 to 3.
    */
   public String[] WEPKeys = new String[4];
   /**
    * Separate from the protected selectedWEPKey that getSelectedWEPKey and setSelectedWEPKey use.
    */
   public int WEPKeySelected = 0;
   /**
    * Battery values are stored already scaled by their int setters.
    */
   public float batteryVoltage = 0.0F;
   public float batteryCurrent = 0.0F;
   public int batteryPercentCharge = 0;
   public float batteryTimeRemaining = 0.0F;
   public int retryTime = 300;

   /**
    * SOFTWARE_LEVEL is the minimum software level both isCompatible methods require.
    */
   public static final int NICCOMP_LEVEL3 = 3;
   public static final int SOFTWARE_LEVEL = 3;
   public static final int NICCOMP_LEVEL = 3;
   public static final int FE_LEVEL = 0;
   /**
    * These three indices are used both for printerCompatibility and for the version array passed
    * to the static isCompatible.
    */
   public static final int SOFTWARE_TYPE = 0; // index 0 in array
   public static final int NICCOMP_TYPE = 1; // index 1 in array
   public static final int FE_TYPE = 2;    // index 2 in array

   /**
    * *************************************************************************
    * Returns a deep copy of this object.
    * *************************************************************************
    */
   @Override
   public Object clone() {
      return PpmUtils.deepClone(this);
   }

   // Pads the password to nine characters and prefixes "B" (root) or "P" (user).
   public String adjustPassword(String p, boolean rootPWD) {
      // Trimming first means surrounding whitespace does not count toward the nine characters; a
      // null argument throws NullPointerException here.
      String badPass = p.trim();
      int gr = badPass.length();
      // Pads to at least nine characters and leaves longer passwords unshortened; e.g. "abc" gets
      // six spaces, and with rootPWD the result is "Babc      ", ten characters long.
      while (gr < 9) {
         badPass = badPass + " ";
         gr++;
      }
      if (rootPWD) {
         badPass = "B" + badPass;
      } else {
         badPass = "P" + badPass;
      }
      return badPass;
   }

   public void setName(String newName) {
      name = newName;
   }

   /**
    * **************************************************************************
    *
    * Derives a 12-bit job number from three characters of the given string.
    * Returns DefaultJobSize if the string cannot be evaluated.
    * **************************************************************************
    */
   public static int getPrintJobNumber(String p) {
      // Accumulates one 5-bit value per converted byte.
      long ph = 0;
      int jobNumber = DefaultJobSize;       //change to default

      // Any RuntimeException, such as StringIndexOutOfBoundsException for a string shorter than
      // ten characters or NullPointerException for null, falls back to DefaultJobSize.
      try {
         // Takes the characters at indices 6, 9 and 2, in that order; upper-casing makes
         // lower-case input give the same number.
         String temper = p.substring(6, 7);
         temper += p.substring(9, 10);
         temper += p.substring(2, 3);
         temper = temper.toUpperCase();
         // getBytes uses the platform default charset, so a character that encodes to several
         // bytes adds more than one value to the loops below.
         byte[] randomBytes = temper.getBytes();
         // Four specific byte values are replaced by other values before conversion; the mapping
         // must stay as is for existing job numbers to stay unchanged.
         for (int ug = 0; ug < randomBytes.length; ug++) {
            if (randomBytes[ug] == 87) {
               randomBytes[ug] = 48;
            } else if (randomBytes[ug] == 88) {
               randomBytes[ug] = 49;
            } else if (randomBytes[ug] == 89) {
               randomBytes[ug] = 73;
            } else if (randomBytes[ug] == 90) {
               randomBytes[ug] = 79;
            }
         }
         // Each byte is reduced by 48, and by 7 more if the result exceeds 9, then shifted into
         // ph; e.g. bytes 49, 50, 65 give 1, 2, 10 and ph = ((1 << 5) + 2) << 5 + 10 = 1098.
         for (int ug = 0; ug < randomBytes.length; ug++) {
            randomBytes[ug] -= 48;
            if (randomBytes[ug] > 9) {
               randomBytes[ug] -= 7;
            }
            ph = (ph << 5) + (int) randomBytes[ug];
         }
         // Three 5-bit values span 15 bits, so the mask keeps the low 12 bits and only the low two
         // bits of the first value survive; bytes below 48 go negative, but the mask still bounds
         // the result to 0..4095.
         jobNumber = (int) (ph & 0x0FFF);
      } catch (RuntimeException re) {
         jobNumber = DefaultJobSize;
      }
      return jobNumber;
   }

   /**
    * **************************************************************************
    *
    * Returns the name of this PrinterProperties object.
    * **************************************************************************
    */
   public String getName() {
      return name;
   }

   /**
    * **************************************************************************
    *
    * Returns the mac address of this printer.
    * **************************************************************************
    */
   public String getMACAddress() {
      return hwAddress;
   }

   /**
    * **************************************************************************
    *
    * Sets the printer description.
    * **************************************************************************
    */
   public void setDescription(String s) {
      description = s;
   }

   /**
    * **************************************************************************
    *
    * Returns the printer description.
    * **************************************************************************
    */
   public String getDescription() {
      return description;
   }

   /**
    * True only when both version arrays and both compatibility arrays are equal element by
    * element; if both version arrays are null the compatibility arrays are not compared at all.
    */
   public boolean checkCompatibility(int[] version, int[] compat) {
      if (printNetVersion == null && version == null) {
         return true;
      }
      else if (printNetVersion == null || version == null) {
         return false;
      }
      // Length checks come first so the indexed loops below stay inside both arrays.
      if (printNetVersion.length != version.length
              || printerCompatibility.length != compat.length) {
         return false;
      }
      for (int i = 0; i < printNetVersion.length; i++) {
         if (printNetVersion[i] != version[i]) {
            return false;
         }
      }
      for (int i = 0; i < printerCompatibility.length; i++) {
         if (printerCompatibility[i] != compat[i]) {
            return false;
         }
      }

      return true; // everything is compatible
   }

   public String getCompatibilityLevelString() {
      // The level from getCompatibilityLevel1 is at least 2 whenever printNetVersion is non-empty,
      // so "[V?] " appears only without a known version; e.g. level 3 gives "[V3] ".
      int level = getCompatibilityLevel1();
      if (level < 2) {
         return "[V?] ";
      } else {
         return new StringBuffer().append("[V").append(level).append("] ").toString();
      }
   }

   public int getCompatibilityLevel(int index) {
      // Returns 0 for a null or empty array; otherwise index must be inside the array or
      // ArrayIndexOutOfBoundsException is thrown.
      if (printerCompatibility != null) {
         if (printerCompatibility.length != 0) {
            return printerCompatibility[index];
         }
      }
      return 0; // default in case there is a problem with the compat array

   } // getCompatibilityLevel

   public int getCompatibilityLevel0() {
      return getCompatibilityLevel(PrinterProperties.SOFTWARE_TYPE);
   }

   public int getCompatibilityLevel1() {
      int level = getCompatibilityLevel(PrinterProperties.NICCOMP_TYPE);
      // A known version raises the NIC level to a floor of 2; e.g. a stored level of 0 with a
      // non-empty printNetVersion returns 2.
      if (printNetVersion != null && printNetVersion.length > 0) {
         if (level < 2) {
            level = 2;
         }
      }
      return level;
   }

   public int getCompatibilityLevel2() {
      return getCompatibilityLevel(PrinterProperties.FE_TYPE);
   }

   public boolean isCompatible(long compatibility) {
      // Needs software level 3 or higher and a NIC level of at least compatibility, where the NIC
      // level already includes the floor of 2 from getCompatibilityLevel1.
      return this.getCompatibilityLevel0() >= PrinterProperties.SOFTWARE_LEVEL && this.getCompatibilityLevel1() >= compatibility;
   } // isCompatible

   public static boolean isCompatible(long compatibility, int[] version) {
      // Static form for a bare version array; anything but exactly three entries is incompatible,
      // and a null array throws NullPointerException.
      if (version.length != 3) {
         return false;
      }
      return version[PrinterProperties.SOFTWARE_TYPE] >= PrinterProperties.SOFTWARE_LEVEL
              && version[PrinterProperties.NICCOMP_TYPE] >= compatibility;
   } // isCompatible

   /**
    * **************************************************************************
    *
    * Returns the appropriate password to obtain access to a printer. This
    * method examines the rootPasswordEnabled to determine which value to
    * return.
    * **************************************************************************
    */
   public String getPassword() {
      // E.g. with the root password enabled and rootPassword "x", the result is "Bx" followed by
      // eight spaces.
      if (getRootPasswordEnabled()) {
         return adjustPassword(rootPassword, true);
      } else {
         return (adjustPassword(userPassword, false));
      }
   }

   /**
    * **************************************************************************
    *
    * Sets the regular user's password.
    * **************************************************************************
    */
   public void setUserPassword(String s) {
      userPassword = s;
   }

   /**
    * **************************************************************************
    *
    * Returns the regular user's password.
    * **************************************************************************
    */
   public String getUserPassword() {
      return userPassword;
   }

   /**
    * **************************************************************************
    *
    * Sets the super user's password.
    * **************************************************************************
    */
   public void setRootPassword(String s) {
      rootPassword = s;
   }

   /**
    * **************************************************************************
    *
    * Returns the super user's password.
    * **************************************************************************
    */
   public String getRootPassword() {
      return rootPassword;
   }

   /**
    * **************************************************************************
    *
    * Sets the TELNET user's password.
    * **************************************************************************
    */
   public void setTelnetRootPassword(String s) {
      telnetRootPassword = s;
   }

   /**
    * **************************************************************************
    *
    * Returns the TELNET user's password.
    * **************************************************************************
    */
   public String getTelnetRootPassword() {
      return telnetRootPassword;
   }

   /**
    * **************************************************************************
    *
    * Sets the guest password.
    * **************************************************************************
    */
   public void setGuestPassword(String s) {
      guestPassword = s;
   }

   /**
    * **************************************************************************
    *
    * Returns the guest password.
    * **************************************************************************
    */
   public String getGuestPassword() {
      return guestPassword;
   }

   public void setRootPasswordEnabled(boolean enabled) {
      // Selects which password, root or user, getPassword returns.
      rootPasswordEnabled = enabled;
   }

   public boolean getRootPasswordEnabled() {
      return rootPasswordEnabled;
   }

   /**
    * **************************************************************************
    *
    * Sets the access method.
    * **************************************************************************
    */
   public void setAccessMethod(int i) {
      accessMethod = i;
   }

   /**
    * **************************************************************************
    *
    * Returns the access method.
    * **************************************************************************
    */
   public int getAccessMethod() {
      return accessMethod;
   }

   /**
    * **************************************************************************
    *
    * Sets the download timeout.
    * **************************************************************************
    */
   public void setDownloadTimeout(int i) {
      downloadTimeout = i;
   }

   /**
    * **************************************************************************
    *
    * Returns the download timeout.
    * **************************************************************************
    */
   public int getDownloadTimeout() {
      return downloadTimeout;
   }

   /**
    * **************************************************************************
    *
    * Sets the IP address.
    * **************************************************************************
    */
   public void setIpAddress(String s) {
      ipAddress = s;
   }

   /**
    * **************************************************************************
    *
    * Returns the IP address.
    * **************************************************************************
    */
   public String getIpAddress() {
      return ipAddress;
   }

   /**
    * **************************************************************************
    *
    * Sets the port number.
    * **************************************************************************
    */
   public void setTcpPort(int i) {
      tcpPort = i;
   }

   /**
    * **************************************************************************
    *
    * Returns the port number.
    * **************************************************************************
    */
   public int getTcpPort() {
      return tcpPort;
   }

   public void setTimeOut(int i) {
      // Separate from downloadTimeout, which edit shows as the watchdog value.
      timeOut = i;
   }

   public int getTimeOut() {
      return timeOut;
   }

   public void setSelectedWEPKey(int key) {
      selectedWEPKey = key;
   }

   public int getSelectedWEPKey() {
      return selectedWEPKey;
   }

   public void setWEPKey(int index, String key) {
      // index must be 0 to 3, the size of WEPKeys.
      WEPKeys[index] = key;
   }

   public String getWEPKey(int index) {
      return WEPKeys[index];
   }

   public void setWireless(boolean wl) {
      // Explicit flag read by getShowAntenna; isWireless instead asks lIfc, so the two can
      // disagree.
      wireless = wl;
   }

   public boolean getWireless() {
      return wireless;
   }

   public void setPwrCartPresent(boolean prc) {
      pwrCartPresent = prc;
   }

   public boolean getPwrCartPresent() {
      return pwrCartPresent;
   }

   public boolean isWireless() {
      return (lIfc.hasWlan());
   }

   /**
    * **************************************************************************
    *
    * Brings up a dialog in which the user may edit the various
    * properties of the current object.
    * **************************************************************************
    */
   public boolean edit(PrinterDataBase pdb) {
      boolean b;
      WirelessConfigDialog ppd;

      // The wait state is set before the dialog is built and cleared only after it is disposed.
      pdb.frame.setWait(true);

      ppd = new WirelessConfigDialog(pdb, "Printer Properties");
      ppd.buildContent();


      // Dialog names differ from field names: supervisor password is rootPassword, the dialog's
      // root password is telnetRootPassword, supervisor mode is rootPasswordEnabled and watchdog
      // is downloadTimeout.
      ppd.setName(getName());
      ppd.setPrinterDescription(getDescription());
      ppd.setUserPassword(getUserPassword());
      ppd.setSupervisorPassword(getRootPassword());
      ppd.setGuestPassword(getGuestPassword());
      ppd.setRootPassword(getTelnetRootPassword());
      ppd.setSupervisorMode(getRootPasswordEnabled());
      ppd.setWatchdog(getDownloadTimeout());
      ppd.setIpAddress(getIpAddress());
      ppd.setPortNumber(getTcpPort());
      ppd.setTimeout(getTimeOut());
      ppd.setDownloadMode(getDownloadMode());
      // Hardware address, mask, gateway, server name, workgroup, location and serial number are
      // only shown; they are not copied back below.
      ppd.setHardwareAddress(hwAddress);
      ppd.setMask(ipMask);
      ppd.setGateway(gateway);
      ppd.setPrintServerName(serverName);
      ppd.setSmbWorkgroup(smbWorkGroup);
      ppd.setLocation(location);
      ppd.setSerialNumber(serialnumber);
      ppd.setAccessMethod(getAccessMethod());
      ppd.setSerialSettings(serialSettings);
      ppd.setModemProperties(modemProps);
      ppd.refreshInfoList();

      ppd.show();
      // Read after show returns; the fields are overwritten only when the dialog reports valid,
      // otherwise this object stays unchanged.
      b = ppd.isValid();
      if (b) {
         setName(ppd.getName());
         setDescription(ppd.getPrinterDescription());
         setUserPassword(ppd.getUserPassword());
         setRootPassword(ppd.getSupervisorPassword());
         setGuestPassword(ppd.getGuestPassword());
         setTelnetRootPassword(ppd.getRootPassword());
         setRootPasswordEnabled(ppd.isSupervisorMode());
         setAccessMethod(ppd.getAccessMethod());

         setDownloadTimeout(ppd.getWatchdog());
         setIpAddress(ppd.getIpAddress());
         setTcpPort(ppd.getPortNumber());
         setTimeOut(ppd.getTimeout());
         setDownloadMode(ppd.getDownloadMode());
         setSerialSettings(ppd.getSerialSettings());
         setModemProps(ppd.getModemProperties());
      }

      // Disposed whether or not the changes were accepted.
      ppd.dispose();

      pdb.frame.setWait(false);
      // Tells the caller whether any values were copied back from the dialog.
      return b;
   }

   public void setSerialSettings(PmaSerialSettings sym) {
      serialSettings = sym;
   }

   public PmaSerialSettings getSerialSettings() {
      return serialSettings;
   }

   public void setModemProps(ModemProperties mprops) {
      modemProps = mprops;
   }

   public ModemProperties getModemProps() {
      return modemProps;
   }

   public void setDownloadMode(byte DModeFlag) {
      iDownloadMode = DModeFlag;
   }

   public byte getDownloadMode() {
      return iDownloadMode;
   }

   public String getESSID() {
      return ssid;
   }

   public int getOpMode() {
      return OpMode;
   }

   public String getOpModeStr() {
      String OpModeString = "managed";
      // Any code other than Ad_Hoc yields "managed".
      switch (getOpMode()) {
         case Managed:
            OpModeString = "managed";
            break;
         case Ad_Hoc:
            OpModeString = "adhoc";
            break;
         default:
            OpModeString = "managed";
            break;
      }
      return OpModeString;
   }

   public String getTxPower() {
      return transmitPwr;
   }

   public boolean getKerberosEnabled() {
      return kerberos;
   }

   public boolean getInternationalRoaming() {
      return interRoaming;
   }

   public int getTxRate() {
      return txRate;
   }

   public String getTxRateStr() {
      String TxRateString = "auto";
      // Unknown codes yield "auto", the same text as MHzAuto.
      switch (getTxRate()) {
         case MHz1:
            TxRateString = "1";
            break;
         case MHz2:
            TxRateString = "2";
            break;
         case MHz5:
            TxRateString = "5";
            break;
         case MHz11:
            TxRateString = "11";
            break;
         case MHzAuto:
            TxRateString = "auto";
            break;
         default:
            TxRateString = "auto";
            break;

      }
      return TxRateString;
   }

   public int getPreamble() {
      return packetPreamble;
   }

   public String getPreambleStr() {
      String PreambleString = "default";
      // Unknown codes yield "default", the same text as DefaultPreamble.
      switch (getPreamble()) {
         case DefaultPreamble:
            PreambleString = "default";
            break;
         case LongPreamble:
            PreambleString = "long";
            break;
         case ShortPreamble:
            PreambleString = "short";
            break;
         default:
            PreambleString = "default";
            break;

      }
      return PreambleString;
   }

   public String getSubChannel() {
      return rfChannelNum;
   }

   public int getAntennaDiversity() {
      return antennaDiversity;
   }

   public String getAntennaDiversityStr() {
      String diversityString = "diverse";
      // Returns "aux" for Aux, while loadWirelessProperties expects "auxiliary" when reading, so
      // the two texts differ.
      switch (getAntennaDiversity()) {
         case Primary:
            diversityString = "primary";
            break;
         case Aux:
            diversityString = "aux";
            break;
         case Diverse:
            diversityString = "diverse";
            break;
         default:
            diversityString = "diverse";
            break;

      }
      return diversityString;
   }

   public int getPowerMode() {
      return powerMode;
   }

   public String getPowerModeStr() {
      String modeString = "off";
      // CAM gives "off" and LEVEL_n gives "n"; these are not the "normal" and "100".."1000" texts
      // that loadWirelessProperties reads.
      switch (getPowerMode()) {
         case CAM:
            modeString = "off";
            break;
         case LEVEL_1:
            modeString = "1";
            break;
         case LEVEL_2:
            modeString = "2";
            break;
         case LEVEL_3:
            modeString = "3";
            break;
         case LEVEL_4:
            modeString = "4";
            break;
         case LEVEL_5:
            modeString = "5";
            break;
         default:
            modeString = "off";
            break;

      }
      return modeString;
   }

   public String getIFnum() {
      return IFnum;
   }

   public void setEncryption(int keyLen) {
      WEPEncryption = keyLen;
   }

   public int getEncryption() {
      return WEPEncryption;
   }

   public String getEncryptionStr() {
      String encryptString = "";
      // Every code except Encryption128, including EncryptionNone, yields "40bit"; whether
      // encryption is on is reported separately by getWEPEnabledStr.
      if (WEPEncryption != Encryption128) {
         encryptString = "40bit";
      } else {
         encryptString = "128bit";
      }
      return encryptString;
   }

   public void setWEPEnabled(boolean enable) {
      encryptionActive = enable;
   }

   public boolean getWEPEnabled() {
      return encryptionActive;
   }

   public String getWEPEnabledStr() {
      String enableString = "";
      if (encryptionActive == true) {
         enableString = "enabled";
      } else {
         enableString = "disabled";
      }
      return enableString;
   }

   // Reads the wireless settings of the interface into the fields, using defaults for missing entries.
   public void loadWirelessProperties() {
      String txPower = "";

      // Each setting is read by name from lIfc; a null result means the setting is absent and a
      // fixed default is used, e.g. "2" for ifnum and "101" for ssid.
      String tempString = lIfc.getSetting("ifnum");
      if (tempString != null) {
         IFnum = tempString;
      } else {
         IFnum = "2";
      }
      tempString = lIfc.getSetting("ssid");
      if (tempString != null) {
         ssid = tempString;
      } else {
         ssid = "101";
      }
      tempString = lIfc.getSetting("mode");
      if (tempString != null) {
         // Any value other than exactly "managed" selects Ad_Hoc.
         if (tempString.equals("managed")) {
            OpMode = Managed;
         } else {
            OpMode = Ad_Hoc;
         }
      } else {
         OpMode = Managed;
      }
      tempString = lIfc.getSetting("antenna");
      if (tempString != null) {
         // "auxiliary" selects Aux; every other value, and an absent setting, selects Diverse.
         if (tempString.equals("primary")) {
            antennaDiversity = Primary;
         } else if (tempString.equals("auxiliary")) {
            antennaDiversity = Aux;
         } else {
            antennaDiversity = Diverse;
         }
      } else {
         antennaDiversity = Diverse;
      }
      tempString = lIfc.getSetting("preamble");
      if (tempString != null) {
         if (tempString.equals("long")) {
            packetPreamble = LongPreamble;
         } else if (tempString.equals("short")) {
            packetPreamble = ShortPreamble;
         } else {
            packetPreamble = DefaultPreamble;
         }
      } else {
         packetPreamble = DefaultPreamble;
      }
      tempString = lIfc.getSetting("pmm");
      // A present but unrecognised pmm value leaves powerMode as it was; only an absent setting
      // resets it to CAM.
      if (tempString != null) {
         if (tempString.equals("normal")) {
            powerMode = CAM;
         } else if (tempString.equals("100")) {
            powerMode = LEVEL_1;
         } else if (tempString.equals("250")) {
            powerMode = LEVEL_2;
         } else if (tempString.equals("500")) {
            powerMode = LEVEL_3;
         } else if (tempString.equals("750")) {
            powerMode = LEVEL_4;
         } else if (tempString.equals("1000")) {
            powerMode = LEVEL_5;
         }
      } else {
         powerMode = CAM;
      }
      tempString = lIfc.getSetting("channel");
      if (tempString != null) {
         rfChannelNum = tempString;
      } else {
         rfChannelNum = "default";
      }
      tempString = lIfc.getSetting("speed");
      if (tempString != null) {
         if (tempString.equals("1")) {
            txRate = MHz1;
         } else if (tempString.equals("2")) {
            txRate = MHz2;
         } else if (tempString.equals("5")) {
            txRate = MHz5;
         } else if (tempString.equals("11")) {
            txRate = MHz11;
         } else {
            txRate = MHzAuto;
         }
      } else {
         txRate = MHzAuto;
      }
      // The value must contain "%" and only the text before it is kept, e.g. "75%" gives "75";
      // without "%" substring throws StringIndexOutOfBoundsException, which leaves opts and defkey
      // unread.
      tempString = lIfc.getSetting("txpwr");
      if (tempString != null) {
         txPower = tempString;
         txPower = txPower.substring(0, txPower.indexOf("%"));
         transmitPwr = txPower;
      } else {
         transmitPwr = "";
      }
      // A comma after the first character sets both flags, exactly "kerb" sets kerberos only, any
      // other non-empty value sets roaming only, and empty or absent clears both; e.g. "kerb,roam"
      // sets both.
      tempString = lIfc.getSetting("opts");
      if (tempString != null) {
         if (!tempString.equals("")) {
            if (tempString.indexOf(",") > 0) {
               kerberos = true;
               interRoaming = true;
            } else if (tempString.equals("kerb")) {
               kerberos = true;
               interRoaming = false;
            } else {
               kerberos = false;
               interRoaming = true;
            }
         } else {
            kerberos = false;
            interRoaming = false;
         }
      } else {
         kerberos = false;
         interRoaming = false;
      }
      // Only the enabled flag is read here; WEPEncryption and WEPKeys are left untouched.
      tempString = lIfc.getSetting("defkey");
      if (tempString != null) {
         if (tempString.equals("enabled")) {
            encryptionActive = true;
         } else {
            encryptionActive = false;
         }
      } else {
         encryptionActive = false;
      }
   }

   public boolean isNetworkPrinter() {
      // True for codes 0 (AccessMethod) and 1 (Centronics) only.
      return (accessMethod == PrinterProperties.AccessMethod || accessMethod == PrinterProperties.Centronics);
   }

   public boolean getShowAntenna() {
      // Reads the explicit wireless flag, not lIfc.
      return this.wireless;
   }

   public int getAntennaStrength() {
      return antennaStrength;
   }

   public void setAntennaStrength(int strength) {
      antennaStrength = strength;
   }

   public int getAntennaStrengthWarningThreshold() {
      return antennaStrengthWarning;
   }

   public void setAntennaStrengthWarningThreshold(int threshold) {
      antennaStrengthWarning = threshold;
   }

   public int getAntennaStrengthErrorThreshold() {
      return antennaStrengthError;
   }

   public void setAntennaStrengthErrorThreshold(int threshold) {
      antennaStrengthError = threshold;
   }

   public float getBatteryVoltage() {
      return this.batteryVoltage;
   }

   public void setBatteryVoltage(int v) {
      // Input is in tenths; e.g. 123 is stored as 12.3F.
      this.batteryVoltage = v * 0.1F;
   }

   public float getBatteryCurrent() {
      return this.batteryCurrent;
   }

   public void setBatteryCurrent(int current) {
      // Input is in tenths; e.g. 15 is stored as 1.5F.
      this.batteryCurrent = current * 0.1F;
   }

   public int getBatteryPercentCharge() {
      return this.batteryPercentCharge;
   }

   public void setBatteryPercentCharge(int percent) {
      this.batteryPercentCharge = percent;
   }

   public float getBatteryTimeRemaining() {
      return this.batteryTimeRemaining;
   }

   public void setBatteryTimeRemaining(int time) {
      // Stored divided by 60; e.g. 90 is stored as 1.5F.
      this.batteryTimeRemaining = time / 60f;
   }

   public boolean getShowBattery() {
      // Reads pwrCartPresent.
      return this.pwrCartPresent;
   }

   public void updatedByPoller() {
      // Rereads the wireless settings from lIfc so values updated there become visible through the
      // getters; fields for settings that are absent revert to their defaults.
      this.loadWirelessProperties();
   }

}

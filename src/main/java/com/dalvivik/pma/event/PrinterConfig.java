/*
 * Holds one printer's connection, password, wireless and Kerberos settings as a serializable bean,
 * and converts them to and from other forms. loadWirelessConfig and loadKerberosConfig copy string
 * properties out of the attached PrinterAuthSession and KerberosSession into typed fields, so they
 * must run after those sessions are filled. The get...Name methods turn those typed fields back
 * into the matching strings. toXml and fromXml persist a fixed subset: name, description, the four
 * passwords, connection and timing values, two wireless-side flags, and the serial and modem
 * settings. Every other field comes back at its constructor default. getKeyFlags,
 * getWepEncryptLength and isDefaultKeyPresent read the wireless session directly on each call
 * instead of the copied fields.
 */
package com.dalvivik.pma.event;

import com.dalvivik.pma.components.KerberosSession;
import com.dalvivik.pma.components.PrinterAuthSession;
import com.dalvivik.pma.connection.ChallengeVerifier;
import com.dalvivik.pma.ctrlport.ModemProperties;
import com.dalvivik.pma.ctrlport.PmaSerialSettings;
import com.dalvivik.pma.util.AttributeHelper;
import com.dalvivik.pma.util.PpmUtils;

import java.io.Serializable;
import java.util.StringTokenizer;

import org.jdom.Element;

public class PrinterConfig implements PrinterConstants, Serializable, Cloneable {

    /**
     * A fixed serial version lets Java serialization keep reading streams written before a
     * compatible change to the fields; changing it makes earlier serialized instances unreadable.
     */
    static final long serialVersionUID = -2937634077907513260L;

    public static final byte PROP_0 = (byte) 0;

    public static final byte PROP_1 = (byte) 1;

    public static final byte PROP_2 = (byte) 2;

    public static final byte PROP_3 = (byte) 3;

    public static final byte PROP_4 = (byte) 4;

    public static final byte PROP_5 = (byte) 5;

    public static final byte PROP_6 = (byte) 6;

    public static final byte PROP_7 = (byte) 7;

    public static final byte PROP_8 = (byte) 8;

    public static final byte PROP_9 = (byte) 9;

    public static final byte PROP_10 = (byte) 10;

    public static final byte PROP_11 = (byte) 11;

    /**
     * Static, so one array is shared by every instance and is not part of an instance's serialized
     * state. This class never assigns it, so it stays null until something else does.
     */
    public static boolean[] flagArray;

    /**
     * Also the fallback that parseHexCode returns when the code cannot be read.
     */
    public static final int DEFAULT_RETRY_COUNT = 3;

    /**
     * Tag of the element that toXml builds, and the child name that fromXml looks for under its
     * argument.
     */
    public static final String ELEMENT_NAME = "PrinterProperty"; //$NON-NLS-1$

    /**
     * The initial values of the fields written by toXml are the defaults it compares against, and
     * the fallbacks fromXml uses when an attribute is absent.
     */
    protected String printerName = "New_Printer"; //$NON-NLS-1$

    protected String description = "A template"; //$NON-NLS-1$

    /**
     * Returned, with a P prefix, by getFormattedRootPassword whenever the root password is not
     * enabled.
     */
    protected String userPassword = ""; //$NON-NLS-1$

    protected String rootPassword = ""; //$NON-NLS-1$

    protected String guestPassword = ""; //$NON-NLS-1$

    protected String telnetRootPassword = ""; //$NON-NLS-1$

    /**
     * Chooses which password getFormattedRootPassword formats, and whether it gets the B or the P
     * prefix.
     */
    protected boolean rootPasswordEnabled = false;

    /**
     * Values 0 and 1 count as direct access in isDirectAccess; other values are stored and
     * persisted as given.
     */
    protected int accessMethod = 0;

    protected int downloadTimeout = 1;

    protected int sessionTimeout = 60;

    protected int retryCount = 0;

    /**
     * Like pollInterval, this has a getter but no setter here, so it stays 0 unless a subclass or
     * deserialization sets it.
     */
    protected int maxRetries = 0;

    protected int pollInterval = 0;

    /**
     * setIpAddress replaces this only when its input splits into exactly four numeric dotted
     * parts; otherwise the previous address stays.
     */
    protected String ipAddress = "127.0.0.1"; //$NON-NLS-1$

    protected int tcpPort = 3001;

    protected int timeOut = 15;

    public String comment = ""; //$NON-NLS-1$

    public String contact = ""; //$NON-NLS-1$

    public boolean enabledFlag = false;

    private byte downloadMode = 0;

    public boolean showRibbonStatus = false;

    /**
     * toXml writes this as a child element only when its encoding has attributes, and fromXml
     * replaces it with a newly decoded object.
     */
    protected PmaSerialSettings serialSettings = new PmaSerialSettings();

    protected ModemProperties modemProperties = new ModemProperties();

    public boolean autoStart = false;

    public boolean verbose = false;

    public String model = ""; //$NON-NLS-1$

    public String firmwareVersion = ""; //$NON-NLS-1$

    public String ownerName = ""; //$NON-NLS-1$

    public String location = ""; //$NON-NLS-1$

    public String hostname = ""; //$NON-NLS-1$

    public String notes = ""; //$NON-NLS-1$

    public String macAddress = ""; //$NON-NLS-1$

    // Shown on the properties dialog's information tab; serialLevel above 1 keeps its serial tab.
    public String subnetMask = ""; //$NON-NLS-1$

    public String gateway = ""; //$NON-NLS-1$

    public String serialNumber = ""; //$NON-NLS-1$

    public int serialLevel = 0;

    /**
     * Empty by default, which keeps supportsNewFirmware false until at least two parts are stored.
     */
    public int[] versionParts = new int[0];

    /**
     * Source of the strings that loadWirelessConfig parses. getKeyFlags, getWepEncryptLength and
     * isDefaultKeyPresent dereference it without a null check, so setting it to null makes them
     * throw NullPointerException; getAntennaName does check for null.
     */
    public PrinterAuthSession wirelessConfig = new PrinterAuthSession();

    /**
     * Source for loadKerberosConfig, which dereferences it on its first step, so it must be
     * non-null before that call.
     */
    public KerberosSession kerberosConfig = new KerberosSession();

    private boolean autoDetect = false;

    /**
     * Both channel bounds start at -1 and are stored exactly as passed to their setters, with no
     * range or ordering check.
     */
    private int minChannel = -1;

    private int maxChannel = -1;

    public boolean active = false;

    public int activeIndex = 0;

    public String ownerEmail = ""; //$NON-NLS-1$

    public static final int LEVEL_LOW = 0;

    public static final int LEVEL_MEDIUM = 1;

    public static final int LEVEL_HIGH = 2;

    public static final int SIGNAL_0 = 0;

    public static final int SIGNAL_1 = 1;

    public static final int SIGNAL_2 = 2;

    public static final int SIGNAL_3 = 3;

    public static final int SIGNAL_4 = 4;

    public static final int LINK_0 = 0;

    public static final int LINK_1 = 1;

    public static final int LINK_2 = 2;

    public static final int PROFILE_0 = 0;

    public static final int PROFILE_1 = 1;

    public static final int PROFILE_2 = 2;

    public static final int PROFILE_3 = 3;

    public static final int PROFILE_4 = 4;

    public static final int PROFILE_5 = 5;

    public static final int SECURITY_0 = 0;

    public static final int SECURITY_1 = 1;

    public static final int SECURITY_2 = 2;

    public static final int ANTENNA_0 = 0;

    public static final int ANTENNA_1 = 1;

    public static final int ANTENNA_2 = 2;

    /**
     * Encodings kept in keyTypes; the constructor marks all four slots as Hex.
     */
    public static final String ASCII_MODE = "Ascii"; //$NON-NLS-1$

    public static final String HEX_MODE = "Hex"; //$NON-NLS-1$

    public static final int RATE_0 = 0;

    public static final int RATE_1 = 1;

    public static final int RATE_2 = 2;

    public static final int RATE_2B = 2;

    public static final int RATE_1B = 1;

    public static final int RATE_2C = 2;

    public static final int RATE_3 = 3;

    public static final int RATE_4 = 4;

    public static final int RATE_5 = 5;

    public static final int WPA_0 = 0;

    public static final int WPA_1 = 1;

    public static final int WPA_2 = 2;

    public static final int AUTH_1 = 1;

    public static final int AUTH_2 = 2;

    public static final int AUTH_3 = 3;

    public static final int EAP_0 = 0;

    public static final int EAP_1 = 1;

    public static final int EAP_2 = 2;

    public static final int EAP_3 = 3;

    /**
     * Starts at -1 and changes only through setSelectedIndex.
     */
    public int selectedIndex = -1;

    public int scanInterval = 40;

    public int retryDelay = 10;

    public boolean wirelessAntennaSide = false;

    public boolean wirelessHardwiredSide = false;

    public boolean wirelessEnabled = false;

    /**
     * Same value that loadWirelessConfig falls back to when the session has no ifnum property.
     */
    public String interfaceNumber = "2"; //$NON-NLS-1$

    /**
     * Same value that loadWirelessConfig falls back to when the session has no ssid property.
     */
    public String ssid = "101"; //$NON-NLS-1$

    /**
     * Values 0, 1 and 2 correspond to managed, adhoc and pseudo in both getModeName and
     * loadWirelessConfig.
     */
    public int wirelessMode = 0;

    /**
     * Indexes 0 to 3 name the rates 1, 2, 5 and 11. The default 4, and any other value, reads as
     * auto in getSpeedName.
     */
    public int speedIndex = 4;

    /**
     * Kept without a percent sign. When the session has no txpwr property, loadWirelessConfig sets
     * this to empty rather than back to "100".
     */
    public String txPower = "100"; //$NON-NLS-1$

    public boolean kerberosEnabled = false;

    public int preambleType = 0;

    public int profileType = PROFILE_0;

    /**
     * A value of 3 makes getAuthName report kerb as leap.
     */
    public int radioNumber = 0;

    /**
     * The constructor default is 2, but loadWirelessConfig sets 0 when the session has no antenna
     * property.
     */
    public int antennaSelect = ANTENNA_2/*DIVERSITY*/;

    public int powerManagement = 0;

    public boolean defaultKeyEnabled;

    public int wepKeyBits = 0;

    /**
     * Parallel to keyTypes and indexed 0 to 3. The constructor fills every slot, so neither array
     * holds null until a caller stores one.
     */
    public String[] keyValues = new String[4];

    public String[] keyTypes = new String[4];

    public int keyIndex = 0;

    public float rtsThreshold = 0.0F;

    public float fragThreshold = 0.0F;

    public int beaconPeriod = 0;

    public float durationHours = 0.0F;

    public String channel = "default"; //$NON-NLS-1$

    /**
     * 0, 1 and 2 are named open, shared and kerb by getAuthName; any other value is named leap.
     */
    public int authType = 0;

    public String username = ""; //$NON-NLS-1$

    private String eapUser = ""; //$NON-NLS-1$

    private String eapPassword = ""; //$NON-NLS-1$

    private int eapType = EAP_0;

    /**
     * 1 is personal and 2 is enterprise; 0 and any other value are named disable by
     * getWpaModeName.
     */
    public int wpaMode = WPA_0;

    /**
     * 1 to 3 are tkip, aes and tkip+aes; getEncryptionName also reports 0 as tkip.
     */
    public int encryptionType = 0;

    private String wepKey = ""; //$NON-NLS-1$

    public String pskPassphrase = ""; //$NON-NLS-1$

    public String macFilter = ""; //$NON-NLS-1$

    public String bssid = ""; //$NON-NLS-1$

    public String networkName = ""; //$NON-NLS-1$

    public boolean internalFlag = false;

    public String credentialSet = ""; //$NON-NLS-1$

    /**
     * Filled from the session's "Status" property by loadWirelessConfig, or set to empty when that
     * property is absent.
     */
    protected String status = ""; //$NON-NLS-1$

    protected String kerberosDomain = ""; //$NON-NLS-1$

    protected String clockSkew = "300"; //$NON-NLS-1$

    /**
     * 43200 seconds equals 12 hours, the same lifetime that loadKerberosConfig falls back to, but
     * expressed as "12" with unit hour(s).
     */
    protected String ticketLifetime = "43200"; //$NON-NLS-1$

    protected String renewableLifetime = "0"; //$NON-NLS-1$

    private String kerberosFlags = ""; //$NON-NLS-1$

    private String kerberosOptions = ""; //$NON-NLS-1$

    protected String psName = ""; //$NON-NLS-1$

    protected String accessPoint = ""; //$NON-NLS-1$

    protected String kdcName = ""; //$NON-NLS-1$

    protected String kdcRealm = ""; //$NON-NLS-1$

    /**
     * loadKerberosConfig sets this to empty, not "88", when the session has no KDCPort property.
     */
    protected String kdcPort = "88"; //$NON-NLS-1$

    protected String clockSkewUnit = "second(s)"; //$NON-NLS-1$

    protected String ticketLifetimeUnit = "second(s)"; //$NON-NLS-1$

    protected String renewableLifetimeUnit = "second(s)"; //$NON-NLS-1$

    protected String servicePrincipal = ""; //$NON-NLS-1$

    protected String srvPrinStartDate = ""; //$NON-NLS-1$

    protected String srvPrinStartTime = ""; //$NON-NLS-1$

    protected String srvPrinExpireDate = ""; //$NON-NLS-1$

    protected String srvPrinExpireTime = ""; //$NON-NLS-1$

    public int reconnectInterval = 600;

    public static final int DEFAULT_RETRY_LIMIT = 3;

    public static final int RETRY_3B = 3;

    public static final int RETRY_3C = 3;

    public static final int CHANNEL_0 = 0;

    public static final int CHANNEL_0B = 0;

    public static final int CHANNEL_1 = 1;

    public static final int CHANNEL_2 = 2;

    public static final int CHANNEL_21 = 21;

    /**
     * toXml and fromXml both call this constructor, so whatever it sets is the baseline that
     * unsaved fields return to after a reload.
     */
    public PrinterConfig() {
        for (int i = 0; i < 4; i++) {
            keyValues[i] = ""; //$NON-NLS-1$
            keyTypes[i] = HEX_MODE;
        }
    }

    /** 
       Override the clone of Object.
       Use the comprehensive and expensive deepClone method.
      */
    @Override
    public Object clone() {
        // Returns whatever PpmUtils.deepClone builds from this instance; callers cast the result
        // back to PrinterConfig.
        return PpmUtils.deepClone(this);
    }

    // Pads the trimmed name to nine characters and prefixes "B" or "P".
    public String formatName(String str, boolean rootPasswordEnabled) {
        // Trimming happens first, so surrounding blanks do not count toward the nine characters. A
        // longer value is kept whole: "  abc " becomes "abc" plus six spaces, then "B" or "P" in
        // front, 10 characters in all, while "abcdefghijk" stays 11 characters plus the prefix.
        String formatted = str.trim();
        while (formatted.length() < 9) {
            formatted = formatted + " "; //$NON-NLS-1$
        }
        // The parameter shadows the field of the same name, so the prefix follows the argument,
        // not this instance's setting.
        if (rootPasswordEnabled) {
            formatted = "B" + formatted; //$NON-NLS-1$
        } else {
            formatted = "P" + formatted; //$NON-NLS-1$
        }
        return formatted;
    }

    public void setPrinterName(String str) {

        printerName = str;

    }

    /**
      * Decodes characters 7, 10 and 3 of the code as base-32 digits
      * (W, X, Y, Z stand for 0, 1, I, O) and returns the low 12 bits;
      * returns 3 when the code cannot be read.
     */
    public static int parseHexCode(String str) {
        long res = 0x00L;
        // Returned unchanged when any step throws RuntimeException: a null code or one shorter
        // than ten characters makes substring fail.
        int retval = DEFAULT_RETRY_COUNT;
        try {
            // Index 6 comes first, so it becomes the most significant digit, followed by index 9
            // and then index 2. Upper-casing makes letters case-insensitive.
            byte[] tByte =
                (
                    str.substring(6, 7)
                        + str.substring(9, 10)
                        + str.substring(2, 3)).toUpperCase().getBytes();
            for (int i = 0; i < tByte.length; i++) {
                if (tByte[i] == 87)
                    tByte[i] = 48;
                else if (tByte[i] == 88)
                    tByte[i] = 49;
                else if (tByte[i] == 89)
                    tByte[i] = 73;
                else if (tByte[i] == 90)
                    tByte[i] = 79;
            }
            // Each digit shifts in five bits, so three digits fill 15 bits. Example: characters
            // "3", "A", "5" become 3, 10 and 5, giving ((3*32)+10)*32+5 = 3397, which the 12-bit
            // mask leaves unchanged.
            for (int i = 0; i < tByte.length; i++) {
                tByte[i] -= 48;
                if (tByte[i] > 9)
                    tByte[i] -= 7;
                res = (res << 5) + tByte[i];
            }
            // The mask keeps only bits 0 to 11, dropping the top three bits of the first digit.
            // For example, a first digit of 31 followed by two zeros gives 31744, which masks to
            // 3072.
            retval = (int) (res & 0xFFF);
        } catch (RuntimeException ex) {
        }
        return retval;
    }

    public String getPrinterName() {
        return printerName;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String str) {
        model = str;
    }

    public void setDescription(String str) {

        description = str;
    }

    public String getDescription() {
        return description;
    }

    public boolean isVersionSupported(int[] behaviorArray, int[] versionArray) {
        // Always true, whatever the arrays hold; isSupported and isFeatureSupported behave the
        // same way.
        return true;
    }

    public String getVersionLabel() {
        // getVersionFor returns 3 for every index, so this yields "[V3] "; the "[V?] " branch
        // applies only if an override returns less than 2.
        int vr = getCurrentVersion();
        if (vr < 2) {
            return "[V?] "; //$NON-NLS-1$
        }
        return "[V" + vr + "] "; //$NON-NLS-1$ //$NON-NLS-2$
    }

    public int getVersionFor(int etIndex) {
        // every printer is treated as version 3
        return 3;
    }

    public int getMinVersion() {
        // Minimum, current and maximum all go through getVersionFor, so they all report 3 unless
        // it is overridden.
        return getVersionFor(0);
    }

    public int getCurrentVersion() {
        return getVersionFor(1);
    }

    public int getMaxVersion() {
        return getVersionFor(2);
    }

    public boolean isSupported(long capability) {
        return true;
    }

    public static boolean isFeatureSupported(long featureID, int[] versionArray) {
        return true;
    }

    public boolean supportsNewFirmware() {
        boolean retval = false;
        // Only the second part, and sometimes the third, is compared. {1,5} gives true and
        // {1,4,21} gives true, while {1,4,20}, {1,4} and {2,3,99} all give false.
        if (versionParts != null && versionParts.length > 1) {
            if (versionParts[1] >= 4) {
                if (versionParts[1] == 4) {
                    if (versionParts.length >= 3 && versionParts[2] >= 21) {
                        retval = true;
                    }
                } else {
                    retval = true;
                }
            }
        }

        return retval;
    }

    /**
      @return the formatted name
     */
    public String getFormattedRootPassword() {
        // Root mode formats rootPassword with prefix B; otherwise userPassword is formatted with
        // prefix P. Both go through the same nine-character padding.
        if (isRootPasswordEnabled()) {
            return formatName(rootPassword, true);
        }
        return formatName(userPassword, false);

    }

    public void setUserPassword(String password) {
        userPassword = password;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setRootPassword(String str) {
        rootPassword = str;
    }

    public String getRootPassword() {
        return rootPassword;
    }

    public void setTelnetRootPassword(String str) {

        telnetRootPassword = str;
    }

    public String getTelnetRootPassword() {
        return telnetRootPassword;
    }

    public void setGuestPassword(String str) {
        guestPassword = str;
    }

    public String getGuestPassword() {
        return guestPassword;
    }

    public void setRootPasswordEnabled(boolean b) {
        rootPasswordEnabled = b;
    }

    public boolean isRootPasswordEnabled() {

        return rootPasswordEnabled;
    }

    public void setAccessMethod(int i) {

        accessMethod = i;
    }

    public int getAccessMethod() {

        return accessMethod;
    }

    public void setDownloadTimeout(int i) {
        downloadTimeout = i;
    }

    public int getDownloadTimeout() {
        return downloadTimeout;
    }

    public void setIpAddress(String str) {
        StringTokenizer tokens = new StringTokenizer(str.trim(), "."); //$NON-NLS-1$
        int nToken = tokens.countTokens();
        String dname = ""; //$NON-NLS-1$
        // Any other token count, such as a host name or "1.2.3", is ignored without error and
        // leaves the stored address unchanged.
        if (nToken == 4) {
            while (tokens.hasMoreTokens()) {
                int index = Integer.parseInt(tokens.nextToken());
                dname = dname + index + "."; //$NON-NLS-1$
            }
            // Removes the dot that the loop appends after the last part.
            ipAddress = dname.substring(0, dname.length() - 1);
        }

    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setTcpPort(int i) {

        tcpPort = i;
    }

    public int getTcpPort() {
        return tcpPort;
    }

    public void setTimeOut(int timeout) {

        timeOut = timeout;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setRetryCount(int i) {
        retryCount = i;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getRetryCountText() {
        return Integer.toString(retryCount);
    }

    public void setKeyEntry(int index, String key, String keyEncoding) {
        // The index must be 0 to 3, the size of both key arrays; any other index throws
        // ArrayIndexOutOfBoundsException.
        keyValues[index] = key;
        keyTypes[index] = keyEncoding;
    }

    public String getKeyEntry(int index) {
        return keyValues[index];
    }

    public String getKeyType(int index) {
        return keyTypes[index];
    }

    public boolean isWirelessAntennaSide() {
        return wirelessAntennaSide;
    }

    public void setWirelessAntennaSide(boolean newWirelessAntennaSide) {
        wirelessAntennaSide = newWirelessAntennaSide;
    }

    public boolean isWirelessHardwiredSide() {
        return wirelessHardwiredSide;
    }

    public void setWirelessHardwiredSide(boolean newWirelessHardwiredSide) {
        wirelessHardwiredSide = newWirelessHardwiredSide;
    }

    public void setWirelessEnabled(boolean status) {
        wirelessEnabled = status;
    }

    public boolean isWirelessEnabled() {
        return wirelessEnabled;
    }

    public String getKerberosDomain() {
        return kerberosDomain;
    }

    public void setKerberosDomain(String domain) {
        kerberosDomain = domain;
    }

    public String getInterfaceNumber() {
        return interfaceNumber;
    }

    public void setInterfaceNumber(String interface_number) {
        interfaceNumber = interface_number;
    }

    public String getPskPassphraseValue() {
        return pskPassphrase;
    }

    public void setPskPassphrase(String passphrase) {
        pskPassphrase = passphrase;
    }

    public String getMacFilter() {
        return macFilter;
    }

    public void setMacFilter(String macfilter) {
        macFilter = macfilter;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssidprinter) {
        bssid = bssidprinter;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setNetworkName(String networkname) {
        networkName = networkname;
    }

    public void setSsid(String s) {
        ssid = s;
    }

    public String getSsid() {
        return ssid;
    }

    public int getWirelessMode() {
        return wirelessMode;
    }

    public void setWirelessMode(int i) {
        wirelessMode = i;
    }

    public String getModeName() {
        // Mirrors the mode parsing in loadWirelessConfig; any value outside 0 to 2 is reported as
        // managed.
        switch (getWirelessMode()) {
            case 0 :
                return "managed"; //$NON-NLS-1$
            case 1 :
                return "adhoc"; //$NON-NLS-1$
            case 2 :
                return "pseudo"; //$NON-NLS-1$
        }
        return "managed"; //$NON-NLS-1$
    }

    public void setSpeedIndex(int i) {
        speedIndex = i;
    }

    public int getSpeedIndex() {
        return speedIndex;
    }

    public String getSpeedName() {
        // Matches how loadWirelessConfig parses speed, so a value that is read in and named again
        // gives back the same string.
        switch (getSpeedIndex()) {
            case RATE_0 :
                return "1"; //$NON-NLS-1$
            case RATE_1 :
                return "2"; //$NON-NLS-1$
            case RATE_2 :
                return "5"; //$NON-NLS-1$
            case RATE_3 :
                return "11"; //$NON-NLS-1$

        }
        return "auto"; //$NON-NLS-1$
    }

    public void setProfileType(int i) {
        profileType = i;
    }

    public int getProfileType() {
        return profileType;
    }

    public String getProfileTypeText() {
        return new Integer(profileType).toString();
    }

    public void setPreambleType(int i) {
        preambleType = i;
    }

    public int getPreambleType() {
        return preambleType;
    }

    public String getPreambleName() {
        // Inverse of the preamble parsing in loadWirelessConfig; values outside 0 to 2 are
        // reported as default.
        switch (getPreambleType()) {
            case 0 :
                return "default"; //$NON-NLS-1$
            case 1 :
                return "long"; //$NON-NLS-1$
            case 2 :
                return "short"; //$NON-NLS-1$
        }
        return "default"; //$NON-NLS-1$
    }

    public void setChannel(String s) {
        channel = s;
    }

    public String getChannel() {
        return channel;
    }

    public void setAntennaSelect(int i) {
        antennaSelect = i;
    }

    public int getAntennaSelect() {
        return antennaSelect;
    }

    public String getAntennaName() {
        String result;
        switch (getAntennaSelect()) {
            case ANTENNA_0 :
                result = "primary"; //$NON-NLS-1$
                break;
            case ANTENNA_1 :
                result = "aux"; //$NON-NLS-1$
                break;
            case ANTENNA_2 :
                result = "diverse"; //$NON-NLS-1$
                break;
            default :
                result = "diverse"; //$NON-NLS-1$
                break;
        }
        // When the session reports a single antenna, diverse is reported as primary. This also
        // covers out-of-range selections, which first fall to diverse.
        if (wirelessConfig != null && wirelessConfig.isSingleAntenna()) {
            if (result.equals("diverse")) { //$NON-NLS-1$
                result = "primary"; //$NON-NLS-1$
            }
        }
        return result;
    }

    public void setCredentialSet(String s) {
        credentialSet = s;
    }

    public String getCredentialSet() {
        return credentialSet;
    }

    public void setPowerManagement(int i) {
        powerManagement = i;
    }

    public int getPowerManagement() {
        return powerManagement;
    }

    public int getAuthType() {
        return authType;
    }

    public String getAuthName() {
        // Starting from leap means any authType outside 0 to 2 keeps that name.
        String result = "leap"; //$NON-NLS-1$
        switch (getAuthType()) {

            case 0 :
                result = "open"; //$NON-NLS-1$
                break;
            case 1 :
                result = "shared"; //$NON-NLS-1$
                break;
            case 2 :
                result = "kerb"; //$NON-NLS-1$
                break;
            default :
                break;
        }
        // With radio 3, kerb is reported as leap; open and shared are unaffected.
        if (radioNumber == 3 && result.equals("kerb")) { //$NON-NLS-1$
            result = "leap"; //$NON-NLS-1$
        }
        return result;
    }

    public void setAuthType(int i) {
        authType = i;
    }

    public String getEapPassword() {
        return eapPassword;
    }

    public void setEapPassword(String s) {
        eapPassword = s;
    }

    public String getEapUser() {
        return eapUser;
    }

    public void setEapUser(String s) {
        eapUser = s;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String s) {
        username = s;
    }

    public int getEapType() {
        return eapType;
    }

    public void setEapType(int i) {
        eapType = i;
    }

    public int getEncryptionType() {
        return encryptionType;
    }

    public void setEncryptionType(int i) {
        encryptionType = i;
    }

    public int getWpaMode() {
        return wpaMode;
    }

    public void setWpaMode(int i) {
        wpaMode = i;
    }

    public String getWepKey() {
        return wepKey;
    }

    public void setWepKey(String s) {
        wepKey = s;
    }

    public String getPowerManagementName() {
        // Any nonzero value reads as on; loadWirelessConfig stores 1 for every pmm string except
        // normal.
        if (getPowerManagement() == 0)
            return "off"; //$NON-NLS-1$
        return "on"; //$NON-NLS-1$
    }

    public void setTxPower(String s) {
        txPower = s;
    }

    public String getTxPower() {
        return txPower;
    }

    public void setSerialSettings(PmaSerialSettings serialSettings) {
        this.serialSettings = serialSettings;
    }

    public PmaSerialSettings getSerialSettings() {
        return serialSettings;
    }

    public void setModemProperties(ModemProperties modemProperties) {
        this.modemProperties = modemProperties;
    }

    public ModemProperties getModemProperties() {
        return modemProperties;
    }

    public void setDownloadMode(byte i) {
        downloadMode = i;
    }

    public byte getDownloadMode() {
        return downloadMode;
    }

    public void setSessionTimeout(int sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    public int getSessionTimeout() {
        return sessionTimeout;
    }

    public String getTxPowerSetting() {
        return txPower;
    }

    public void setInternalFlag(boolean internal) {
        internalFlag = internal;
    }

    public String getInternalName() {
        String retval = ""; //$NON-NLS-1$
        // Returns "intnl" or "-intnl" depending on the flag.
        if (internalFlag) {
            retval = "intnl"; //$NON-NLS-1$
        } else {
            retval = "-intnl"; //$NON-NLS-1$
        }
        return retval;
    }

    public boolean isInternalFlag() {
        return internalFlag;
    }

    public void setWepKeyBits(int i) {
        wepKeyBits = i;
    }

    public int getWepKeyBits() {
        return wepKeyBits;
    }

    public String getWepKeyBitsName() {
        String retval = ""; //$NON-NLS-1$
        // Only 0 means 40-bit; every other value, including negatives, is named 128bit.
        if (wepKeyBits == 0) {
            retval = "40bit"; //$NON-NLS-1$
        } else {
            retval = "128bit"; //$NON-NLS-1$
        }
        return retval;
    }

    public void setDefaultKeyEnabled(boolean enabled) {
        defaultKeyEnabled = enabled;
    }

    public boolean isDefaultKeyEnabled() {
        return defaultKeyEnabled;
    }

    public String getDefaultKeyEnabledName() {
        String retval = ""; //$NON-NLS-1$
        if (defaultKeyEnabled) {
            retval = "true"; //$NON-NLS-1$
        } else {
            retval = "false"; //$NON-NLS-1$
        }
        return retval;
    }

    public int getWepEncryptLength() {
        int retval = 0;
        try {
            // parseInt throws NumberFormatException for a missing (null) or non-numeric property,
            // which leaves the result at 0.
            retval =
                Integer.parseInt(wirelessConfig.getProperty("WEPEncryptLen")); //$NON-NLS-1$
        } catch (NumberFormatException ex) {
        }
        return retval;
    }

    public String getWepEncryptLabel() {
        String retval = "40bit"; //$NON-NLS-1$
        // Lengths above 5 count as 128-bit: 13 gives 128bit, while 5 or an unreadable value gives
        // 40bit.
        if (getWepEncryptLength() > 5) {
            retval = "128bit"; //$NON-NLS-1$
        }
        return retval;
    }

    /**
     * False when defkey contains "disabled", e.g. "disabled" or "1 (disabled)".
     */
    public boolean isDefaultKeyPresent() {
        boolean present = true;
        String defKeyValue = wirelessConfig.getProperty("defkey"); //$NON-NLS-1$
        if (defKeyValue != null && defKeyValue.indexOf(
            "disabled") >= 0) { //$NON-NLS-1$
            present = false;
        }
        return present;
    }

    /**
     * Builds a bit set for key slot i from the wireless session. The "key<i>" property must hold
     * at least two comma-separated tokens, type first and bit length second; fewer tokens throw
     * NoSuchElementException.
     * For example, "xx,40" with defkey "2" and i = 2 gives 0x07.
     */
    public byte getKeyFlags(int i) {
        boolean xx = false;
        boolean is40 = false;
        int defKey = 0;
        // The key property name is "key" plus the slot number, such as "key0". When it is absent,
        // the type and length flags both stay false.
        if (wirelessConfig.getProperty("key" + Integer.toString(i)) != null) { //$NON-NLS-1$
            String keyValue =
                wirelessConfig.getProperty("key" + Integer.toString(i)); //$NON-NLS-1$
            StringTokenizer tk = new StringTokenizer(keyValue, ","); //$NON-NLS-1$
            // Comparisons ignore case, so "XX,40" sets the same bits as "xx,40"; tokens after the
            // second are ignored.
            xx = tk.nextToken().equalsIgnoreCase("xx"); //$NON-NLS-1$
            is40 = tk.nextToken().equalsIgnoreCase("40"); //$NON-NLS-1$
        }
        String defKeyValue = wirelessConfig.getProperty("defkey"); //$NON-NLS-1$
        // The default flag needs defkey to equal the slot number exactly, so "2" matches slot 2
        // but " 2" and "2 (disabled)" do not.
        if (Integer.toString(i).equals(defKeyValue)) {
            defKey = 1;
        } else if (defKeyValue != null &&
            defKeyValue.indexOf(
                "disabled") //$NON-NLS-1$
                > 0) {
        }

        // bit 0: 40-bit key, bit 1: default key, bit 2: key type "xx"
        byte retval = 0x0;
        if (is40) {
            retval |= 0x01;
        }
        if (defKey != 0) {
            retval |= (byte) (0x01 << 1);
        }
        if (xx) {
            retval |= (byte) ((0x01 << 1) << 1);
        }
        return retval;
    }

    /**
     Reads the wireless settings from the wireless session.
     **/
    public void loadWirelessConfig() {
        // Must run after wirelessConfig has been filled. Most properties either set their field
        // or, when absent, reset it to a fallback, so values from an earlier load or from setters
        // are overwritten.
        String enterfield = ""; //$NON-NLS-1$

        enterfield = wirelessConfig.getProperty("ifnum"); //$NON-NLS-1$
        if (enterfield != null) {
            interfaceNumber = enterfield;
        } else {
            interfaceNumber = "2"; //$NON-NLS-1$
        }

        enterfield = wirelessConfig.getProperty("ssid"); //$NON-NLS-1$
        if (enterfield != null) {
            ssid = enterfield;
        } else {
            ssid = "101"; //$NON-NLS-1$
        }

        enterfield = wirelessConfig.getProperty("mode"); //$NON-NLS-1$
        // An unrecognized mode string leaves wirelessMode as it was; only an absent property
        // resets it to 0.
        if (enterfield != null) {
            if (enterfield.equals("managed")) { //$NON-NLS-1$
                wirelessMode = 0;
            } else if (enterfield.equals("adhoc")) { //$NON-NLS-1$
                wirelessMode = 1;
            } else if (enterfield.equals("pseudo")) { //$NON-NLS-1$
                wirelessMode = 2;
            }
        } else {
            wirelessMode = 0;
        }

        enterfield = wirelessConfig.getProperty("antenna"); //$NON-NLS-1$
        if (enterfield != null) {
            // Any value other than primary or auxiliary selects 2, but an absent property selects
            // 0.
            if (enterfield.equals("primary")) { //$NON-NLS-1$
                antennaSelect = 0;
            } else if (enterfield.equals("auxiliary")) { //$NON-NLS-1$
                antennaSelect = 1;
            } else {
                antennaSelect = 2;
            }
        } else {
            antennaSelect = 0;
        }

        enterfield = wirelessConfig.getProperty("preamble"); //$NON-NLS-1$
        if (enterfield != null) {
            if (enterfield.equals("long")) { //$NON-NLS-1$
                preambleType = 1;
            } else if (enterfield.equals("short")) { //$NON-NLS-1$
                preambleType = 2;
            } else {
                preambleType = 0;
            }
        } else {
            preambleType = 0;
        }

        enterfield = wirelessConfig.getProperty("pmm"); //$NON-NLS-1$
        if (enterfield != null) {
            // Only the exact string normal means off; every other value, including an empty one,
            // turns power management on.
            if (enterfield.equals("normal")) { //$NON-NLS-1$
                powerManagement = 0;
            } else {
                powerManagement = 1;
            }
        } else {
            powerManagement = 0;
        }

        enterfield = wirelessConfig.getProperty("channel"); //$NON-NLS-1$
        if (enterfield != null) {
            channel = enterfield;
        } else {
            channel = "default"; //$NON-NLS-1$
        }

        enterfield = wirelessConfig.getProperty("speed"); //$NON-NLS-1$
        // Any value other than 1, 2, 5 or 11, including "auto", maps to index 4.
        if (enterfield != null) {
            if (enterfield.equals("1")) { //$NON-NLS-1$
                speedIndex = 0;
            } else if (enterfield.equals("2")) { //$NON-NLS-1$
                speedIndex = 1;
            } else if (enterfield.equals("5")) { //$NON-NLS-1$
                speedIndex = 2;
            } else if (enterfield.equals("11")) { //$NON-NLS-1$
                speedIndex = 3;
            } else {
                speedIndex = 4;
            }
        } else {
            speedIndex = 4;
        }

        enterfield = wirelessConfig.getProperty("txpwr"); //$NON-NLS-1$
        if (enterfield != null) {
            // Cuts at the first percent sign only when it is not the first character, so "75%"
            // gives "75" but "%75" is kept as is.
            if (enterfield.indexOf("%") > 0) { //$NON-NLS-1$
                txPower =
                    enterfield.substring(0, enterfield.indexOf("%")); //$NON-NLS-1$
            } else {
                txPower = enterfield;
            }
        } else {
            txPower = ""; //$NON-NLS-1$
        }

        enterfield = wirelessConfig.getProperty("opts"); //$NON-NLS-1$
        // Both flags are substring matches anywhere in the value, so "kerb,intnl" sets both.
        // loadKerberosConfig also writes kerberosEnabled, so whichever of the two loads runs last
        // decides its value.
        if (enterfield != null) {
            if (!enterfield.equals("")) { //$NON-NLS-1$
                if (enterfield.indexOf("intnl") >= 0) { //$NON-NLS-1$
                    internalFlag = true;
                } else {
                    internalFlag = false;
                }
                if (enterfield.indexOf("kerb") >= 0) { //$NON-NLS-1$
                    kerberosEnabled = true;
                } else {
                    kerberosEnabled = false;
                }
            } else {
                internalFlag = false;
                kerberosEnabled = false;
            }
        } else {
            internalFlag = false;
            kerberosEnabled = false;
        }

        enterfield = wirelessConfig.getProperty("defkey"); //$NON-NLS-1$
        // Only the exact string enabled sets the flag, whereas isDefaultKeyPresent tests defkey
        // for the substring disabled.
        if (enterfield != null) {
            if (enterfield.equals("enabled")) { //$NON-NLS-1$
                defaultKeyEnabled = true;
            } else {
                defaultKeyEnabled = false;
            }
        } else {
            defaultKeyEnabled = false;
        }

        enterfield = wirelessConfig.getProperty("auth"); //$NON-NLS-1$
        if (enterfield != null) {
            // Any value besides open and shared, including an unknown name, maps to 2.
            if (enterfield.equals("open")) { //$NON-NLS-1$
                authType = 0;
            } else if (enterfield.equals("shared")) { //$NON-NLS-1$
                authType = 1;
            } else if (enterfield.equals("kerb")) { //$NON-NLS-1$
                authType = 2;
            } else {
                authType = 2;
            }
        } else {
            authType = 0;
        }

        enterfield = wirelessConfig.getProperty("user"); //$NON-NLS-1$
        if (enterfield != null) {
            username = enterfield;
        } else {
            username = ""; //$NON-NLS-1$
        }

        //status
        enterfield = wirelessConfig.getProperty("Status"); //$NON-NLS-1$
        if (enterfield == null) {
            status = "";//$NON-NLS-1$
        } else {
            status = enterfield;
        }

        enterfield = wirelessConfig.getProperty("wpa"); //$NON-NLS-1$
        if (enterfield != null) {
            // "personal" gives 1 and "enterprise" gives 2; anything else, including "disable",
            // gives 0, which getWpaModeName names disable.
            if (enterfield.equals("personal")) { //$NON-NLS-1$
                wpaMode = 1;
            } else if (enterfield.equals("enterprise")) { //$NON-NLS-1$
                wpaMode = 2;
            } else {
                wpaMode = 0;
            }

        } else {
            wpaMode = 0;
        }

        enterfield = wirelessConfig.getProperty("encryption"); //$NON-NLS-1$
        // An unknown or absent value gives 0, which getEncryptionName still names tkip, the same
        // as 1.
        if (enterfield != null) {
            if (enterfield.equals("tkip")) { //$NON-NLS-1$
                encryptionType = 1;
            } else if (enterfield.equals("aes")) { //$NON-NLS-1$
                encryptionType = 2;
            } else if (enterfield.equals("tkip+aes")) { //$NON-NLS-1$
                encryptionType = 3;
            } else {
                encryptionType = 0;
            }
        } else {
            encryptionType = 0;
        }

        enterfield = wirelessConfig.getProperty("eap"); //$NON-NLS-1$
        // An unknown or absent value gives EAP_0, which getEapName names none.
        if (enterfield != null) {
            if (enterfield.equals("leap")) { //$NON-NLS-1$
                eapType = EAP_1;
            } else if (enterfield.equals("peap")) { //$NON-NLS-1$
                eapType = EAP_2;
            } else if (enterfield.equals("ttls")) { //$NON-NLS-1$
                eapType = EAP_3;
            } else {
                eapType = EAP_0;
            }
        } else {
            eapType = EAP_0;
        }

        enterfield = wirelessConfig.getProperty("profile"); //$NON-NLS-1$
        // Unlike most properties here, an absent profile leaves profileType unchanged.
        if (enterfield != null) {
            // Prefix mixed: "w/o" is tested before "with", so a value containing both gives 2, and
            // a value with neither gives 1. The later markers count only past index 0.
            if (enterfield.indexOf("mixed") == 0) //starts with 'mixed' //$NON-NLS-1$
                {
                if (enterfield.indexOf("w/o") > 0) { //$NON-NLS-1$
                    profileType = 2;
                } else if (enterfield.indexOf("with") > 0) { //$NON-NLS-1$
                    profileType = 6;
                } else {
                    profileType = 1;
                }

            } else if (enterfield.indexOf("802") == 0) //starts with '802' //$NON-NLS-1$
                {
                if (enterfield.indexOf("w/o") > 0) { //$NON-NLS-1$
                    profileType = 5;
                } else if (enterfield.indexOf("11g") > 0) { //$NON-NLS-1$
                    profileType = 3;
                } else {
                    profileType = 0;
                }

            } else {
                profileType = 4;
            }
        }
        enterfield = wirelessConfig.getProperty("radio"); //$NON-NLS-1$
        // Strings other than 1 to 5 leave radioNumber unchanged; only an absent property resets it
        // to 0.
        if (enterfield != null) {
            if (enterfield.equals("1")) { //$NON-NLS-1$
                radioNumber = 1;
            } else if (enterfield.equals("2")) { //$NON-NLS-1$
                radioNumber = 2;
            } else if (enterfield.equals("3")) { //$NON-NLS-1$
                radioNumber = 3;
            } else if (enterfield.equals("4")) { //$NON-NLS-1$
                radioNumber = 4;
            } else if (enterfield.equals("5")) { //$NON-NLS-1$
                radioNumber = 5;
            }
        } else {
            radioNumber = 0;
        }
    }

    public boolean isDirectAccess() {
        // Any other method value, including negatives, is not direct access.
        return accessMethod == 0 || accessMethod == 1;
    }

    public PrinterAuthSession getWirelessConfig() {
        return wirelessConfig;

    }

    public void setWirelessConfig(PrinterAuthSession auth) {
        wirelessConfig = auth;
    }

    public KerberosSession getKerberosConfig() {
        return kerberosConfig;
    }

    public void setKerberosConfig(KerberosSession krb) {
        kerberosConfig = krb;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int i) {
        selectedIndex = i;
    }

    public int getScanInterval() {
        return scanInterval;
    }

    public void setScanInterval(int i) {
        scanInterval = i;
    }

    public int getRetryDelay() {
        return retryDelay;
    }

    public void setRetryDelay(int i) {
        retryDelay = i;
    }

    public float getRtsThreshold() {
        return rtsThreshold;
    }

    public void setRtsThreshold(int rtsThreshold) {
        // Setter and getter use different scales: passing 25 stores 2.5, and getRtsThreshold
        // returns 2.5.
        this.rtsThreshold = (float) rtsThreshold * 0.1F;
    }

    public float getFragThreshold() {
        return fragThreshold;
    }

    public void setFragThreshold(int fragThreshold) {
        // Same tenfold scaling as the RTS threshold: passing 15 stores 1.5.
        this.fragThreshold = (float) fragThreshold * 0.1F;
    }

    public int getBeaconPeriod() {
        return beaconPeriod;
    }

    public void setBeaconPeriod(int beaconPeriod) {
        this.beaconPeriod = beaconPeriod;
    }

    public float getDurationHours() {
        return durationHours;
    }

    public void setDurationMinutes(int durationMinutes) {
        // Float division, so 90 minutes gives 1.5 hours rather than 1.
        this.durationHours = (float) durationMinutes / 60F;
    }

    public boolean isWirelessActive() {
        // Reads the same flag as isWirelessEnabled.
        return wirelessEnabled;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String str) {

        status = str;

    }

    public void setKdcName(String str) {
        kdcName = str;
    }

    public String getKdcName() {
        return kdcName;
    }

    public void setKdcRealm(String str) {
        kdcRealm = str;
    }

    public String getKdcRealm() {
        return kdcRealm;
    }

    public void setKdcPort(String str) {
        kdcPort = str;
    }

    public String getKdcPort() {
        return kdcPort;
    }

    public void setClockSkew(String str) {
        clockSkew = str;
    }

    public String getClockSkew() {
        return clockSkew;
    }

    public void setClockSkewUnit(String str) {
        clockSkewUnit = str;
    }

    public String getClockSkewUnit() {
        return clockSkewUnit;
    }

    public void setTicketLifetime(String str) {
        ticketLifetime = str;
    }

    public String getTicketLifetime() {
        return ticketLifetime;
    }

    public void setTicketLifetimeUnit(String str) {
        ticketLifetimeUnit = str;
    }

    public String getTicketLifetimeUnit() {
        return ticketLifetimeUnit;
    }

    public void setRenewableLifetime(String str) {
        renewableLifetime = str;
    }

    public String getRenewableLifetime() {
        return renewableLifetime;
    }

    public void setRenewableLifetimeUnit(String str) {
        renewableLifetimeUnit = str;
    }

    public String getRenewableLifetimeUnit() {
        return renewableLifetimeUnit;
    }

    public void setKerberosFlags(String str) {
        kerberosFlags = str;
    }

    public String getKerberosFlags() {
        return kerberosFlags;
    }

    public void setKerberosOptions(String str) {
        kerberosOptions = str;
    }

    public String getKerberosOptions() {
        return kerberosOptions;
    }

    public void setKerberosEnabled(boolean enabled) {
        kerberosEnabled = enabled;
    }

    public boolean isKerberosEnabled() {
        return kerberosEnabled;
    }

    public String getServicePrincipal() {
        return servicePrincipal;
    }

    public void setServicePrincipal(String sp) {
        servicePrincipal = sp;
    }

    public String getSrvPrinStartDateValue() {
        return srvPrinStartDate;
    }

    public void setSrvPrinStartDate(String spsd) {
        srvPrinStartDate = spsd;
    }

    public String getSrvPrinStartTime() {
        return srvPrinStartTime;
    }

    public void setSrvPrinStartTime(String spst) {
        srvPrinStartTime = spst;
    }

    public String getSrvPrinExpireDate() {
        return srvPrinExpireDate;
    }

    public void setSrvPrinExpireDate(String spst) {
        srvPrinExpireDate = spst;
    }

    public String getSrvPrinExpireTime() {
        return srvPrinExpireTime;
    }

    public String getKerberosAuthName() {
        // Returns "auth" when Kerberos is enabled and "-auth" otherwise.
        String retval = "-auth"; //$NON-NLS-1$
        if (kerberosEnabled) {
            retval = "auth"; //$NON-NLS-1$
        }
        return retval;
    }

    public void setSrvPrinExpireTime(String spst) {
        srvPrinExpireTime = spst;
    }

    public void clearKerberosFields() {
        // Clears only the service principal and its start and expiry dates and times; the KDC,
        // realm, lifetimes and enabled flag are kept.
        servicePrincipal = ""; //$NON-NLS-1$
        srvPrinExpireDate = ""; //$NON-NLS-1$
        srvPrinExpireTime = ""; //$NON-NLS-1$
        srvPrinStartDate = ""; //$NON-NLS-1$
        srvPrinStartTime = ""; //$NON-NLS-1$
    }

    /**
         Update the config from the kerberos session.
     */
    public void loadKerberosConfig() {
        // Must run after kerberosConfig has been filled. Each absent property resets its field to
        // a fallback, so values set through setters are overwritten.
        String enterfield = ""; //$NON-NLS-1$
        enterfield = kerberosConfig.getProperty("KerberosActive"); //$NON-NLS-1$
        if (enterfield != null) {
            // The comparison ignores case, so "ACTIVE" and "Active" both enable Kerberos; any
            // other value disables it.
            if (enterfield.equalsIgnoreCase("active")) { //$NON-NLS-1$
                kerberosEnabled = true;
            } else {
                kerberosEnabled = false;
            }
        } else {
            kerberosEnabled = false;
        }

        enterfield = kerberosConfig.getProperty("ClockSkew"); //$NON-NLS-1$
        if (enterfield != null) {
            clockSkew = enterfield;
        } else {
            clockSkew = "300"; //$NON-NLS-1$
        }

        enterfield = kerberosConfig.getProperty("ClockSkewUnit"); //$NON-NLS-1$
        if (enterfield != null) {
            clockSkewUnit = enterfield;
        } else {
            clockSkewUnit = "second(s)"; //$NON-NLS-1$
        }

        enterfield = kerberosConfig.getProperty("TicketLifetime"); //$NON-NLS-1$
        if (enterfield != null) {
            ticketLifetime = enterfield;
        } else {
            // This fallback, 12 with unit hour(s), equals the field initializer 43200 second(s),
            // so a lifetime is only meaningful together with its unit field.
            ticketLifetime = "12"; //$NON-NLS-1$
        }

        enterfield = kerberosConfig.getProperty("TicketLifetimeUnit"); //$NON-NLS-1$
        if (enterfield != null) {
            ticketLifetimeUnit = enterfield;
        } else {
            ticketLifetimeUnit = "hour(s)"; //$NON-NLS-1$
        }

        enterfield = kerberosConfig.getProperty("RenewableLifetime"); //$NON-NLS-1$
        if (enterfield != null) {
            renewableLifetime = enterfield;
        } else {
            renewableLifetime = "0"; //$NON-NLS-1$
        }

        enterfield = kerberosConfig.getProperty("RenewableLifetimeUnit"); //$NON-NLS-1$
        if (enterfield != null) {
            renewableLifetimeUnit = enterfield;
        } else {
            renewableLifetimeUnit = "second(s)"; //$NON-NLS-1$
        }

        enterfield = kerberosConfig.getProperty("PSName"); //$NON-NLS-1$
        if (enterfield != null) {
            psName = enterfield;
        } else {
            psName = ""; //$NON-NLS-1$
        }

        enterfield = kerberosConfig.getProperty("AccessPoint"); //$NON-NLS-1$
        if (enterfield != null) {
            accessPoint = enterfield;
        } else {
            accessPoint = ""; //$NON-NLS-1$
        }

        enterfield = kerberosConfig.getProperty("KDCName"); //$NON-NLS-1$
        if (enterfield != null) {
            kdcName = enterfield;
        } else {
            kdcName = ""; //$NON-NLS-1$
        }

        enterfield = kerberosConfig.getProperty("KDCRealm"); //$NON-NLS-1$
        if (enterfield != null) {
            kdcRealm = enterfield;
        } else {
            kdcRealm = ""; //$NON-NLS-1$
        }

        enterfield = kerberosConfig.getProperty("KDCPort"); //$NON-NLS-1$
        if (enterfield != null) {
            kdcPort = enterfield;
        } else {
            // The fallback here is empty, not the "88" that the field starts with.
            kdcPort = ""; //$NON-NLS-1$
        }

        enterfield = kerberosConfig.getProperty("ServicePrincipal"); //$NON-NLS-1$
        if (enterfield != null) {
            servicePrincipal = enterfield;
        } else {
            servicePrincipal = ""; //$NON-NLS-1$
        }

        enterfield = kerberosConfig.getProperty("SrvPrinStartDate"); //$NON-NLS-1$
        if (enterfield != null) {
            srvPrinStartDate = enterfield;
        } else {
            srvPrinStartDate = ""; //$NON-NLS-1$
        }

        enterfield = kerberosConfig.getProperty("SrvPrinStartTime"); //$NON-NLS-1$
        if (enterfield != null) {
            srvPrinStartTime = enterfield;
        } else {
            srvPrinStartTime = ""; //$NON-NLS-1$
        }

        enterfield = kerberosConfig.getProperty("SrvPrinExpireDate"); //$NON-NLS-1$
        if (enterfield != null) {
            srvPrinExpireDate = enterfield;
        } else {
            srvPrinExpireDate = ""; //$NON-NLS-1$
        }

        enterfield = kerberosConfig.getProperty("SrvPrinExpireTime"); //$NON-NLS-1$
        if (enterfield != null) {
            srvPrinExpireTime = enterfield;
        } else {
            srvPrinExpireTime = ""; //$NON-NLS-1$
        }
    }

    public void setPsName(String kps) {

        psName = kps;

    }

    public String getPsName() {
        return psName;
    }

    public void setAccessPoint(String kap) {

        accessPoint = kap;

    }

    public String getAccessPoint() {
        return accessPoint;
    }

    public void reloadWirelessConfig() {
        // Re-parses the current session and overwrites setter changes to most wireless fields, but
        // profile and unrecognized mode or radio strings leave their fields as they were.
        loadWirelessConfig();

    }

    /** 
       Encode this bean to an XML Element representation.
      */
    public Element toXml() {
        // A fresh instance supplies the constructor defaults that each attribute is compared with,
        // so the element can carry only what differs from them.
        PrinterConfig defaultBean = new PrinterConfig();
        Element pp = new Element(ELEMENT_NAME);

        AttributeHelper.setStringIfChanged(
            pp,
            "name",
            printerName,
            defaultBean.printerName);
        AttributeHelper.setStringIfChanged(
            pp,
            "description",
            description,
            defaultBean.description);
        // Passwords go through ChallengeVerifier.encodePassword, and fromXml reverses this with
        // decodePassword. The comparison value is the unencoded default.
        AttributeHelper.setStringIfChanged(
            pp,
            "userPassword",
            ChallengeVerifier.encodePassword(userPassword),
            defaultBean.userPassword);
        AttributeHelper.setStringIfChanged(
            pp,
            "rootPassword",
            ChallengeVerifier.encodePassword(rootPassword),
            defaultBean.rootPassword);
        AttributeHelper.setStringIfChanged(
            pp,
            "telnetRootPassword",
            ChallengeVerifier.encodePassword(telnetRootPassword),
            defaultBean.telnetRootPassword);
        AttributeHelper.setStringIfChanged(
            pp,
            "guestPassword",
            ChallengeVerifier.encodePassword(guestPassword),
            defaultBean.guestPassword);
        AttributeHelper.setBooleanIfChanged(
            pp,
            "rootPasswordEnabled",
            rootPasswordEnabled,
            defaultBean.rootPasswordEnabled);
        AttributeHelper.setIntIfChanged(
            pp,
            "accessMethod",
            accessMethod,
            defaultBean.accessMethod);
        AttributeHelper.setIntIfChanged(
            pp,
            "downloadTimeout",
            downloadTimeout,
            defaultBean.downloadTimeout);
        AttributeHelper.setStringIfChanged(
            pp,
            "ipAddress",
            ipAddress,
            defaultBean.ipAddress);
        AttributeHelper.setIntIfChanged(
            pp,
            "tcpPort",
            tcpPort,
            defaultBean.tcpPort);
        AttributeHelper.setIntIfChanged(
            pp,
            "timeOut",
            timeOut,
            defaultBean.timeOut);
        // The byte is widened to int for the attribute; fromXml narrows it back with a cast.
        AttributeHelper.setIntIfChanged(
            pp,
            "downloadMode",
            downloadMode,
            defaultBean.downloadMode);
        AttributeHelper.setBooleanIfChanged(
            pp,
            "showRibbonStatus",
            showRibbonStatus,
            defaultBean.showRibbonStatus);
        AttributeHelper.setBooleanIfChanged(
            pp,
            "wirelessAntennaSide",
            wirelessAntennaSide,
            defaultBean.wirelessAntennaSide);
        AttributeHelper.setBooleanIfChanged(
            pp,
            "wirelessHardwiredSide",
            wirelessHardwiredSide,
            defaultBean.wirelessHardwiredSide);

        // Serial and modem settings are nested as child elements only when their encoding carries
        // at least one attribute.
        Element serialE = serialSettings.encodeXmlElement();
        if (serialE.getAttributes().size() > 0) {
            pp.addContent(serialE);
        }

        Element modemE = modemProperties.encodeXmlElement();
        if (modemE.getAttributes().size() > 0) {
            pp.addContent(modemE);
        }

        return pp;
    }

    public static PrinterConfig fromXml(Element PE) {
        // The argument is the parent of the element toXml returns: the method looks up a
        // PrinterProperty child, and when there is none, the fields keep their constructor
        // defaults.
        PrinterConfig pc = new PrinterConfig();
        Element printerPropE = PE.getChild(ELEMENT_NAME);
        if (printerPropE != null) {
            pc.printerName =
                AttributeHelper.getJdomString(printerPropE, "name", pc.printerName);
            pc.description =
                AttributeHelper.getJdomString(
                    printerPropE,
                    "description",
                    pc.description);
            // A missing password attribute is read as empty before decoding, rather than taking
            // the field's current value.
            pc.userPassword =
                ChallengeVerifier.decodePassword(
                    AttributeHelper.getJdomString(
                        printerPropE,
                        "userPassword",
                        "")); //$NON-NLS-1$ //$NON-NLS-2$
            pc.rootPassword =
                ChallengeVerifier.decodePassword(
                    AttributeHelper.getJdomString(
                        printerPropE,
                        "rootPassword",
                        "")); //$NON-NLS-1$ //$NON-NLS-2$
            pc.telnetRootPassword =
                ChallengeVerifier.decodePassword(
                    AttributeHelper.getJdomString(
                        printerPropE,
                        "telnetRootPassword",
                        "")); //$NON-NLS-1$ //$NON-NLS-2$
            pc.guestPassword =
                ChallengeVerifier.decodePassword(
                    AttributeHelper.getJdomString(
                        printerPropE,
                        "guestPassword",
                        "")); //$NON-NLS-1$ //$NON-NLS-2$
            pc.rootPasswordEnabled =
                AttributeHelper.getJdomBoolean(
                    printerPropE,
                    "rootPasswordEnabled",
                    pc.rootPasswordEnabled);

            pc.accessMethod = AttributeHelper.getInt(printerPropE, "accessMethod", pc.accessMethod);
            pc.downloadTimeout = AttributeHelper.getInt(printerPropE, "downloadTimeout", pc.downloadTimeout);
            pc.ipAddress = AttributeHelper.getJdomString(printerPropE, "ipAddress", pc.ipAddress);
            pc.tcpPort = AttributeHelper.getInt(printerPropE, "tcpPort", pc.tcpPort);
            pc.timeOut = AttributeHelper.getInt(printerPropE, "timeOut", pc.timeOut);
            // The cast wraps values outside -128 to 127; for example, an attribute of 300 is
            // stored as 44.
            pc.downloadMode =
                (byte) AttributeHelper.getInt(
                    printerPropE,
                    "downloadMode",
                    pc.downloadMode);
            pc.showRibbonStatus =
                AttributeHelper.getJdomBoolean(
                    printerPropE,
                    "showRibbonStatus",
                    pc.showRibbonStatus);
            pc.wirelessAntennaSide =
                AttributeHelper.getJdomBoolean(
                    printerPropE,
                    "wirelessAntennaSide",
                    pc.wirelessAntennaSide);
            pc.wirelessHardwiredSide =
                AttributeHelper.getJdomBoolean(
                    printerPropE,
                    "wirelessHardwiredSide",
                    pc.wirelessHardwiredSide);
        }

        // Serial and modem settings are decoded from the same child even when it was not found,
        // and they replace the objects the constructor created.
        PmaSerialSettings serialSettings =
            PmaSerialSettings.decodeXmlElement(printerPropE);
        ModemProperties modemProps =
            ModemProperties.decodeXmlElement(printerPropE);
        pc.setSerialSettings(serialSettings);
        pc.setModemProperties(modemProps);
        return pc;
    }

    /**
      Is auto detect selected.
      */
    public boolean isAutoDetect() {
        return autoDetect;
    }

    /**
        Get the minimum channel.
        */
    public int getMinChannel() {
        return minChannel;
    }

    /**
        Get the maximum channel.
        */
    public int getMaxChannel() {
        return maxChannel;
    }

    /**
        Set the scan auto detect mode 
        */
    public void setAutoDetect(boolean b) {
        autoDetect = b;
    }

    /**
        Set the maximum channel.
        */
    public void setMaxChannel(int b) {
        maxChannel = b;
    }

    /**
        Set the minimum channel.
        */
    public void setMinChannel(int b) {
        minChannel = b;
    }

    public int getPollInterval() {
        return pollInterval;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    /**
     * 
     * @return the wpamode name
     */
    public String getWpaModeName() {
        String retval = ""; //$NON-NLS-1$
        // Only 2 and 1 have their own names; 0 and any other value give "disable", which
        // loadWirelessConfig parses back to 0.
        if (wpaMode == 2) {
            retval = "enterprise"; //$NON-NLS-1$
        } else if (wpaMode == 1) {
            retval = "personal"; //$NON-NLS-1$
        } else {
            retval = "disable"; //$NON-NLS-1$
        }

        return retval;
    }

    /**
    * 
    * @return the encryption name
    */
    public String getEncryptionName() {
        String result = "tkip"; //$NON-NLS-1$
        // The default case maps 0 and every out-of-range value to tkip, the same name as 1.
        switch (getEncryptionType()) {
            case 1 :
                result = "tkip"; //$NON-NLS-1$
                break;
            case 2 :
                result = "aes"; //$NON-NLS-1$
                break;
            case 3 :
                result = "tkip+aes"; //$NON-NLS-1$
                break;
            default :
                result = "tkip"; //$NON-NLS-1$
                break;
        }
        return result;
    }

    /**
    * 
    * @return the  eap name
    */
    public String getEapName() {
        String result = ""; //$NON-NLS-1$
        // Only EAP_1 to EAP_3 have names; EAP_0 and any other value give "none", which
        // loadWirelessConfig parses back to EAP_0.
        switch (eapType) {
            case EAP_1 :
                result = "leap"; //$NON-NLS-1$
                break;
            case EAP_2 :
                result = "peap"; //$NON-NLS-1$
                break;
            case EAP_3 :
                result = "ttls"; //$NON-NLS-1$
                break;
            default :
                result = "none"; //$NON-NLS-1$
                break;
        }
        return result;
    }
}

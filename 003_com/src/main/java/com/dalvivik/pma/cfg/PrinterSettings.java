package com.dalvivik.pma.cfg;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * Manages the collection of configuration files for a printer.  This class is an <b>OutputStream</b>
 * and also provides <b>InputStream</b>-style read methods.  Bytes written into the stream are parsed
 * to separate the individual configurations; reading returns the configurations (and, if enabled,
 * their names) in the form sent to the printer.
 */
public class PrinterSettings extends OutputStream implements Serializable {

    static final long serialVersionUID = 535686544392979223L;

    //  Configuration storage.  Configuration names and values are all kept as byte arrays instead of
    //  strings to more accurately reflect the byte-oriented nature of the printer interface.
    private byte[][] configs = {null, null, null, null, null, null, null, null, null};
    private byte[][] cfgname = {null, null, null, null, null, null, null, null, null};
    private boolean[] fOutput = {false, false, false, false, false, false, false, false, false};
    private boolean[] fProtected = {false, false, false, false, false, false, false, false, false};
    private int[] iConfigSize = {0, 0, 0, 0, 0, 0, 0, 0, 0};

    private int[] iOutputPoss = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    private boolean fDownloadNames = false;

    //  State variables for the read and write modes:
    private boolean fCheckNextByteIn = true;
    private boolean fSpace;
    private int iInput = -1;
    private int iOutput = 0;

    //  Used to assemble the output buffer.  Allocated the first time it is read() using totalBytes()
    //  to determine the length.
    private byte[] outBuff = null;

    //  Codes for system menu item fields:
    /** Index of the menu number field of a menu item. */  public static final int MENU_NUMBER = 0;
    /** Index of the value field of a menu item. */       public static final int MENU_VALUE = 1;
    /** Index of the flags field of a menu item. */       public static final int MENU_FLAGS = 2;
    /** Index of the name field of a menu item. */        public static final int MENU_NAME = 3;
    /** Index of the type field of a menu item. */        public static final int MENU_TYPE = 4;

    /**
     * Sets all configuration data at once.  The byte array given here must be formatted in the
     * internal format required by the printer.  The array will be parsed to extract the configuration
     * sets and their names.
     * @param bytes The byte array containing all configuration names and values, in internal format.
     */
    public void setRawSettings(byte[] bytes) {
        fDownloadNames = true;

        //  8 configurations, each with a 40 byte name:
        for(int i = 0; i < 8; i++) {
            byte[] configName = new byte[40];
            System.arraycopy(bytes, i * 40, configName, 0, 40);
            cfgname[i + 1] = configName;
        }

        // Data starts after the name block: 8 names of 40 bytes each is 320.
        int i2 = 320;  //Location of the start of the current configuration data.
        int iConfig = 0;  //Number of the configuration being extracted.
        int iSpaceCountIn = 0;

        // A configuration ends at a second space; it is cut there only when the digit after that
        // space is higher than the current index, so later spaces inside the same configuration
        // keep it going.
        for(int i3 = i2; i3 < bytes.length; ) {
            if(bytes[i3++] == ' ')
              iSpaceCountIn++;

            if(iSpaceCountIn == 2) {
                iSpaceCountIn = 0;

                int nextConfig;
                if(i3 < bytes.length) {
                    // The byte after the space pair is taken as an ASCII digit, so '3' gives
                    // configuration 3.
                    nextConfig = bytes[i3] - '0';
                } else {
                    //  At the end of the buffer, so finish off the current configuration.
                    nextConfig = iConfig + 1;
                }
                if(nextConfig > iConfig) {
                    // The stored slice includes the trailing two spaces but not the next digit,
                    // which starts the following slice.
                    iConfigSize[iConfig] = i3 - i2;
                    byte[] configName = new byte[iConfigSize[iConfig]];
                    System.arraycopy(bytes, i2, configName, 0, iConfigSize[iConfig]);
                    configs[iConfig] = configName;
                    fOutput[iConfig] = true;
                    i2 = i3;
                    iConfig++;
                }
            }
        }
    }

    /**
     * Writes one byte into the stream.  The first byte written, and each byte that follows two
     * spaces, is read as the number of the configuration that the following data belongs to.
     * @param iIn The byte to write into the stream.
     */
    public void write(int iIn) {
        if(fCheckNextByteIn) {
            // The digit selects the slot; a non-digit byte gives an index outside 0 to 8 and
            // throws.
            int i = iIn - '0';
            // A new 2048-byte buffer is made only when the index changes, so repeating the same
            // digit appends to the existing data.
            if(iInput != i) {
                configs[i] = new byte[2048];
                iConfigSize[i] = 0;
                iInput = i;
                fOutput[iInput] = true;
            }
            fCheckNextByteIn = false;
            fSpace = false;
        }
        // Two spaces in a row arm the digit check for the next byte; a single space followed by
        // another byte does not reset fSpace, so any two spaces end a configuration.
        if(iIn == ' ') {
            if(fSpace)
              fCheckNextByteIn = true;
            else
              fSpace = true;
        }
        // Grow by 1024 bytes when full, keeping the bytes already written.
        if(iConfigSize[iInput] == configs[iInput].length) {
            byte[] cfg = configs[iInput];
            configs[iInput] = new byte[configs[iInput].length + 1024];
            for(int j = 0; j < cfg.length; j++)
              configs[iInput][j] = cfg[j];
        }
        configs[iInput][iConfigSize[iInput]++] = (byte)iIn;
    }

    /**
     * Resets the write state and the read position of the stream.
     */
    public void close() {
        // The next byte written will again be read as a configuration number.
        fCheckNextByteIn = true;
        iInput = -1;
        // Resets only the read position; outBuff is kept, so later changes to configurations do
        // not change what read() returns.
        iOutput = 0;
    }

    /**
     * Assigns an arbitrary name to a specific configuration.
     * @param sName The new name for this configuration.  Use null or empty string to clear an existing
     *		name.
     * @param iName The configuration index associated with this name, 1 through 8.
     * @param nameSize One more than the number of bytes stored for the name; shorter names are
     *		padded with spaces.
     * @see #getDownloadNamesFlag()
     */
    public void setName(String sName, int iName, int nameSize) {
        if(iName >= 1 && iName <= 8) {
            if(sName == null || sName.length() == 0) {
                cfgname[iName] = null;
                fDownloadNames = fHasCfgNames();
            } else {
                byte[] sBytes = sName.getBytes();
                // Names are stored as nameSize - 1 bytes, truncated or padded with spaces;
                // nameSize 16 stores 15 bytes.
                cfgname[iName] = new byte[nameSize - 1];
                int i = 0;
                for(; i < sBytes.length && i < nameSize - 1; i++)
                  cfgname[iName][i] = sBytes[i];
                for(; i < nameSize - 1; i++)
                  cfgname[iName][i] = ' ';
                fDownloadNames = true;
            }
        }
    }

    /**
     * Remove a configuration name and clear the download names flag.
     * @param iName The index of the name to remove.
     * @see #setName
     */
    public void clearName(int iName) {
        if(iName >= 1 && iName <= 8) {
            cfgname[iName] = null;
        }
        // Clears the download flag even when other configurations are still named.
        fDownloadNames = false;
    }

    public byte[] getName(int iName) {
        if(iName >= 1 && iName <= 8) {
            return cfgname[iName];
        } else
          return null;
    }

    /**
     * Check for config names.  No configs are named by default.  At least one config must be named
     * before the container will download names to the printer.  If none is named, the download names
     * flag is cleared.
     * @return True if any configuration is named.
     */
    public boolean fHasCfgNames() {
        for(int i = 1; i <= 8; i++)
          if(cfgname[i] != null)
            return true;
        // Clearing the flag here means any call with no names left also turns downloading off.
        fDownloadNames = false;
        return false;
    }

    /**
     * Check for the existence of a configuration.
     * @return True if data is stored for the configuration.
     */
    public boolean fExists(int iIn) {
        if(configs[iIn] == null)
          return false;
        else
          return true;
    }

    /**
     * Enables or disables output of a configuration.  Ignored once reading has started or if the
     * configuration does not exist.
     */
    public void setOutput(int iSet, boolean fNewState) {
        // Once any byte has been read, the output buffer is fixed, so changes are refused.
        if(iOutput != 0)
          return;
        if(configs[iSet] == null)
          return;
        if(fOutput[iSet] && !fNewState)
          fOutput[iSet] = false;
        else
          if(fNewState && !fOutput[iSet])
            fOutput[iSet] = true;
    }

    /**
     * Returns the total number of bytes of the output stream, including already-read data.
     * @return The total number of bytes which will be returned by successive calls to read().
     */
    private int totalBytes() {
        if(outBuff == null) {
            int i = 0;
            for(int j = 0; j <= 8; j++) {
                if(fOutput[j]) {
                    // Each enabled configuration adds two 15 separator bytes around its data; each
                    // downloaded name adds 41 bytes: the 29 code, a letter and 39 name bytes.
                    i += iConfigSize[j] + 2;
                }
                // This counts index 0 as well, while setupOutput writes names only for 1 to 8;
                // cfgname[0] is never set by the shown code, so both give the same total.
                if(fDownloadNames && cfgname[j] != null)
                  i += 41;
            }
            return i;
        } else
          return outBuff.length;
    }

    /**
     * Constructs the output buffer from the enabled configurations and, if enabled, the
     * configuration names.
     */
    private void setupOutput() {
        if(outBuff != null)
          return;

        // Built once, on first read; totalBytes() then returns this length.
        outBuff = new byte[totalBytes()];
        int i = 0;
        for(int j = 0; j <= 8; j++)
          if(fOutput[j]) {
            // Each configuration is framed by byte 15, which ConfigDownloadThread treats as the
            // point to wait for an acknowledgement.
            outBuff[i++] = 15;
            System.arraycopy(configs[j], 0, outBuff, i, iConfigSize[j]);
            i += iConfigSize[j];
            outBuff[i++] = 15;
        }

        if(fDownloadNames) {
            for(int k = 1; k <= 8; k++)
              if(cfgname[k] != null) {

                byte[] arr = null;
                try {
                    arr = (new String(cfgname[k])).getBytes("ISO8859_1");
                } catch(Exception e) {
                      arr = (new String(cfgname[k])).getBytes();
                      System.out.println("Error converting to codepage ISO8859_1");
                }
                outBuff[i++] = 29;
                // Configuration k is sent as letter '@' + k, so 1 becomes 'A' and 8 becomes 'H'.
                outBuff[i++] = (byte)('@' + k);
                // Always 39 bytes; names shorter than 39 are padded with spaces.
                for(int l = 0; l < 39; l++)
                  if(l >= arr.length)
                    outBuff[i++] = ' ';
                  else
                    outBuff[i++] = arr[l];
              }
        }
    }

    /**
     * Returns the output state of the specified configuration.
     * @param iConfig A value between 0 and 8 indicating the configuration to be checked.
     * @return true if the configuration will be present in the data stream, false otherwise.
     */
    public boolean getState(int iConfig) {
        return fOutput[iConfig];
    }

    /**
     * Returns one byte from the stream.
     * @return Returns the next byte in the stream.  Returns -1 if the end of the stream has been reached.
     */
    public int read() {
        if(outBuff == null)
          setupOutput();
        if(iOutput < outBuff.length)
          return outBuff[iOutput++] & 0xff;
        else
          return -1;
    }

    /**
     * Returns the percentage (0-100) of output completed.  This will normally be used during write
     * operations to the printer.
     * @return The percentage of the stream completed.
     */
    public int getPercentComplete() {
        int i = totalBytes();
        if(i == 0)
          return 100;
        else
          return iOutput * 100 / i;
    }

    /**
     * Unlike InputStream, iOffset discards that many stream bytes, and the data is still stored
     * from abData[0]; returns 0 rather than -1 at end of stream.
     */
    public int read(byte[] abData, int iOffset, int iLength) {

        //  The offset skips bytes of the stream; data is always stored from the start of the array.
        if(iOffset != 0)
         for(int i = iOffset; i > 0; i--)
          read();

        int iCnt = 0;
        for (iCnt = 0; iCnt < iLength; iCnt++){
          int iData = read();
          if (iData == -1)
            break;
          abData[iCnt] = (byte) iData;
        }
        return iCnt;
    }

    public int available() {
        // Counts bytes not yet read, including all remaining configurations and names.
        return totalBytes() - iOutput;
    }

    /**
     * Specifies whether a configuration is protected.
     * @param iConfig The index of the configuration to be modified.
     * @param fProt true to enable protection, false to disable.
     */
    public void setProtected(int iConfig, boolean fProt) {
        fProtected[iConfig] = fProt;
    }

    public boolean getProtected(int iConfig) {
        return fProtected[iConfig];
    }

    public byte[] getCfg(int iConfig) {
        return configs[iConfig];
    }

    /**
     * Returns a vector containing the menu information for a specified configuration.  The menu information
     * is stored as a list of strings with five entries for each menu item.
     * @param iConfig The configuration that you want the menu items for.
     * @return A menu item list stored as a string vector.
     */
    public Vector getCfgMenus(int iConfig) {

        Vector vt = new Vector();
        byte byConfigBuffer[] = configs[iConfig];
        if (byConfigBuffer == null)
          return vt;

        int iIndex = 0;
        // Items are read until a zero byte or the end of the buffer; the 2048-byte blocks from
        // write() are zero-filled past the data.
        while ( (iIndex < byConfigBuffer.length) && (byConfigBuffer[iIndex] != 0x00)) {
          //One-character prefix
          vt.addElement( new String( byConfigBuffer, iIndex++, 1));
          //Menu Number, leading zeros removed (at least one digit is kept)
          String sMenuNumber = new String( byConfigBuffer, iIndex, 8);
          int iNumZeroIdx = 0;
          // Strips at most 7 leading zeros, so "00000000" becomes "0".
          for(; iNumZeroIdx < 7 && sMenuNumber.charAt( iNumZeroIdx) == '0'; iNumZeroIdx++);
          vt.addElement( sMenuNumber.substring(iNumZeroIdx));
          iIndex+=8;
          //Menu Type
          vt.addElement( new String( byConfigBuffer, iIndex, 2));
          iIndex+=2;
          //Menu name
          int iMenuNameLen = 0;
          // The name runs up to the next space (0x20).
          for( int iMenuNameIdx = iIndex; ((iMenuNameIdx < byConfigBuffer.length) && (byConfigBuffer[iMenuNameIdx] != 0x20)); iMenuNameIdx++)
                           iMenuNameLen++;

          vt.addElement( new String( byConfigBuffer, iIndex, iMenuNameLen));
          iIndex+= iMenuNameLen+1;
          //Value
          vt.addElement( new String( byConfigBuffer, iIndex, 2));
          // The two-byte value is followed by one separator byte, which is skipped.
          iIndex+=3;
        }
        return vt;
    }

    /**
     * Check the downloadNames state of the memory buffer.
     * @return State of the downloadNames flag.
     */
    public boolean getDownloadNamesFlag(){
        return fDownloadNames;
    }

    /**
     * Enables or disables downloading of configuration names.  If you try to set the state to true, but
     * no configurations are named, downloading stays disabled.  Ignored once reading has started.
     * @param fDown The new download state to use.
     */
    public void setNames(boolean fDown) {
        if(iOutput != 0)
          return;
        if(fDown && fHasCfgNames())
            fDownloadNames = true;
        else
            fDownloadNames = false;
    }

    public String toString() {
        char[] cConfigNums = new char[18];
        if(fOutput[0])
          cConfigNums[0] = 'F';
        else
          cConfigNums[0] = ' ';
        cConfigNums[1] = ' ';
        for(int i = 1; i <= 8; i++) {
            if(fOutput[i])
              cConfigNums[i << 1] = (char)(i + 48);
            else
              cConfigNums[i << 1] = ' ';
            cConfigNums[(i << 1) + 1] = ' ';
        }
        return new String(cConfigNums);
    }

}

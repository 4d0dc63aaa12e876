package com.dalvivik.pma.cfg;

import java.io.OutputStream;
import java.io.Serializable;

public class PrinterSettings extends OutputStream implements Serializable {
    static final long serialVersionUID = 535686544392979223L;
    
    /**
     * Nine slots for configurations 0 to 8, indexed by the ASCII digit that starts each
     * configuration's data.
     */
    private byte[][] configs   = {null,null,null,null,null,null,null,null,null};
    /**
     * Names of configurations 1 to 8; index 0 is unused
     */
    private byte[][] cfgname        = {null, null, null, null, null, null, null, null, null};
    private boolean[] fOutput       = {false,false,false,false,false,false,false,false,false};
    private boolean[] fProtected    = {false,false,false,false,false,false,false,false,false};
    private int[] iConfigSize       = {0,0,0,0,0,0,0,0,0};
    private int[] iOutputPoss       = {0,0,0,0,0,0,0,0,0};
    private boolean fDownloadNames  = false;
    private boolean fCheckNextByteIn = true;
    //Set once a space was seen since the config number
    private boolean fSpace;
    private int iInput = -1;
    private int iOutput= 0;
    private byte[] outBuff = null;

    /**
     * Collects written bytes per configuration, then plays them back through read() as one buffer
     * built on first read.
     */
    public PrinterSettings() {

    }
	/**
 	 * Writes the specified byte to this file output stream.
	 */
    public void write(int b) {
        //If first byte or the byte after the second space, need to figure out which config number it is
        if(fCheckNextByteIn) {
            //convert the ASCII digit to the config number
            int newpos = b - 0x30;
            //Its a new config. Reset the arrays.
            if(iInput != newpos) {
                // A new digit starts a fresh 2048-byte buffer with its size reset to zero.
                configs[newpos] = new byte[2048];
                iConfigSize[newpos] = 0;
                iInput = newpos;
                fOutput[iInput] = true;
            }
            //Now we're done finding out what input we're on. Don't check again
            //till we find the second space
            fCheckNextByteIn = false;
            fSpace = false;
        }
        //On the second space since the config number, the next byte is the new configuration number
        if(b == '\040') {
            if(fSpace)
                fCheckNextByteIn = true;
            else
                fSpace = true;
        }
        //Readjust our internal byte array if it gets full
        if(iConfigSize[iInput] == configs[iInput].length) {
            byte[] temp = configs[iInput];
            configs[iInput] = new byte[configs[iInput].length + 1024];
            for(int i = 0; i < temp.length; i++)
                configs[iInput][i] = temp[i];
        }
        //Copy the byte to the internal buffer
        configs[iInput][iConfigSize[iInput]++] = (byte)b;
    }
	/**
     * Resets the read and write state
     */
    public void close() {
        // outBuff is kept, so a later read serves the same bytes again instead of rebuilding them.
        fCheckNextByteIn = true;
        iInput = -1;
        iOutput = 0;
    }
	/**
     * Associates a cfg name, cfgName, to a cfgNumber
     */
    public void setName(String name, int cfgNum, int len) {
  in:{
        if(cfgNum < 1 || cfgNum > 8)
            break in;
        if(name == null || name.length() == 0) {
            cfgname[cfgNum] = null;
            fDownloadNames = fHasCfgNames();
            break in;
        }
        byte[] bytes = name.getBytes();
        // Stores len-1 bytes, truncating longer names and padding shorter ones with spaces.
        // Example: "AB" with len 5 becomes "AB  ".
        cfgname[cfgNum] = new byte[len-1];
    	int i;
        for(i = 0; i < bytes.length && i < len-1; i++)
            cfgname[cfgNum][i] = bytes[i];
        for(; i < len-1; i++)
            cfgname[cfgNum][i] = (byte)'\040';
        fDownloadNames = true;
    }
  }

	/**
 	 * Associates a null cfg name to a cfgNumber
 	 */
    public void clearName(int cfgNum) {
        if(cfgNum >= 1 && cfgNum <= 8)
           cfgname[cfgNum] = null;
         // Turns name download off once no names remain set.
         fDownloadNames =	fDownloadNames && fHasCfgNames();
         return;
    }

  public byte[] getName(int cfgNum) {
    if(cfgNum >= 1 && cfgNum <= 8)
      return cfgname[cfgNum];
    else
      return null;
  }

    /**
     * Returns true if any cfg name is set
     */
    public boolean fHasCfgNames() {
       for(int i = 1; i <= 8; i++)
           if(cfgname[i] != null)
               return true;
        fDownloadNames = false;
        return false;
    }

    /**
     * @param cfg the config number to check
     * @return true if number exists, otherwise false
     */
    public boolean fExists(int cfg) {
        if(configs[cfg] == null)
            return false;
        else
            return true;
    }

    /**
     * @param cfg Which configuration to output
     * @param fOutputTheBits Output or not
     */
    public void setOutput(int cfg, boolean fOutputTheBits) {
        // Output selection is frozen once reading has started.
        if(iOutput != 0)
            return;
        if(configs[cfg] == null)
            return;
        if(fOutput[cfg] && !fOutputTheBits) {
            fOutput[cfg] = false;
        }else if(fOutputTheBits && !fOutput[cfg]) {
            fOutput[cfg] = true;
        }
    }

    /**
     * @return Total number of bytes avaiable for reading.
     */
    private int totalBytes() {
        int bos = 0;
        if(outBuff != null)
            return outBuff.length;
        else {
            for(int i =0; i <= 8; i++) {
                if(fOutput[i])
                   bos += iConfigSize[i] + 2;
                //Each downloaded name takes a marker, the config letter and 39 name bytes
                if(fDownloadNames)
                    if(cfgname[i] != null)
                        bos += 1 + 1 + 39;
            }
            return bos;
        }
    }

	/**
	 * Create the byte []
	 */
    private void setupOutput() {
        // The buffer is built only once; later changes to configurations or names do not affect
        // it.
        if(outBuff != null)
            return;
        int pos = 0;
        outBuff = new byte[totalBytes()];
        for(int i =0; i <= 8; i++) {
            if(!fOutput[i])
                continue;
            outBuff[pos++] = (byte)'\017';
            System.arraycopy(configs[i],0,outBuff,pos,iConfigSize[i]);
            pos += iConfigSize[i];
            outBuff[pos++] = (byte)'\017';

        }
        //Append the names if we're suppose to...
        if(fDownloadNames)
            for(int i = 1; i <= 8; i++) {
               if(cfgname[i] == null)
                   continue;
                byte[] temp = null;
                try {
                    String str = new String(cfgname[i]);
                    temp = str.getBytes("ISO8859_1");
                } catch (Exception ex) {
                    temp = new String(cfgname[i]).getBytes();
                    System.out.println("Error converting to codepage ISO8859_1");
                }
                outBuff[pos++] = (byte)'\035';
                // The configuration letter is '@' plus the number, so configuration 1 becomes 'A'.
                outBuff[pos++] = (byte)('\100' + i);
                for(int j=0; j < 39; j++) {

                    // Names shorter than 39 bytes are padded with spaces.
                    if(j >= temp.length) {
                        outBuff[pos++] = (byte)'\040';
                    }
                    else {
                        outBuff[pos++] = temp[j];
                    }
                }
            }
    }
    /**
     * @param cfg configuration number
     * @return true if the configuration is output
     */
    public boolean getState(int cfg) {
        return fOutput[cfg];
    }
	/**
     * @return the next output byte, or -1 at the end
     */
    public int read() {
        if(outBuff == null)
            setupOutput();
             // Returns each byte unsigned in 0..255, so -1 can only mean the end of the data.
             if(iOutput < outBuff.length) {
                return(int)(outBuff[iOutput++] & 0xFF);
            }
            else
               return -1;
    }

    public int getPercentComplete() {
        int b = totalBytes();
        if(b == 0)
            return 100;
        else
            return (iOutput * 100) / b;
    }
    /**
     * same as FileInputStream read. Sorta.
     */
    public int read(byte[] b, int off, int len) {
		// Bytes before off are consumed and thrown away, and the data is then written starting at
		// b[0], not b[off].
		if(off != 0)
			while(off > 0) {
				read();
				off--;
			}
    	int i;
    	for(i = 0; i < len; i++) {
    		int temp = read();
    		if(temp == -1)
    			break;
    		b[i] = (byte)temp;
    	}
    	return i;
    }
	/**
     * @return Total number of bytes avaiable for reading.
     */
    public int available() {
        return totalBytes() - iOutput;
    }
	/**
	 * Are we going to output this particular protected config?
	 */
    public void setProtected(int cfgnum, boolean fPsf) {
        fProtected[cfgnum] = fPsf;
    }
    public boolean getProtected(int cfgnum) {
        return fProtected[cfgnum];
    }
    public byte[] getCfg(int cfgnum) {
       return configs[cfgnum];
    }
	/**
	 * Are we outputting cfg names or current configurations
	 */
    public boolean getDownloadNamesFlag() {
        return fDownloadNames;
    }
        /**
     * @param fIncludeCfgNames Sets the cfgNames to be downloaded
     */
    public void setNames(boolean fIncludeCfgNames) {
        if(iOutput != 0)
            return;
        if(fIncludeCfgNames)
            if(fHasCfgNames())
                fDownloadNames = true;
            else
                fDownloadNames = false;
        else
            fDownloadNames = false;
    }
    /**
     * Shows which configurations are output
     */
    public String toString() {
        char[] temparray = new char[18];
        // Ten characters are filled: 'F' or a space for configuration 0, then for each
        // configuration 1 to 8 its digit or a space, each followed by a space. The remaining
        // characters stay '\0'.
        if(fOutput[0])
           temparray[0] = 'F';
        else
           temparray[0] = ' ';
        temparray[1] = ' ';
        for(int i=1; i <= 8; i++) {
            if(fOutput[i])
                temparray[i<<1] = (char)(0x30 + i);
            else
                temparray[i<<1] = ' ';
            temparray[(i<<1) + 1] = ' ';
        }

        return new String(temparray);
    }

}

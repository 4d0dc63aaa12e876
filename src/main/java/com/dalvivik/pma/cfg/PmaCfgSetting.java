package com.dalvivik.pma.cfg;

import java.io.Reader;

/** A PmaCfgSetting is the information present for each line
	of a .cfg text file. It contains the kind, the address, a code,
	its name and its setting type. */

public class PmaCfgSetting implements ConfigConstants {

    public byte kind;
    public int address;
    public short code;
    public String name;
    public byte settingType;
    private char[] addressChars = new char[8];
    private char[] codeChars = new char[2];
    public boolean valid;

    /** Constructor PmaCfgSetting. */
    public PmaCfgSetting () {
	reset ();
    }

    public void reset () {
	kind = 0;
	valid = true;
    }

    /**
     * Reads one setting line: a kind digit, 8 hex address digits, 2 hex code digits, a name token
     * of up to 16 chars and a type token of up to 5. Returns false and closes the reader at end of
     * input or at the 0x1d marker.
     */
    public boolean read (Reader reader) {
	int iType;
	try {
	    /* Read the first non-whitespace token on the current line */
	    do
		iType = reader.read ();
	    while (iType == 0xf || iType == 0x20 || iType == 6); // Skip whitespace
	    if (iType == -1 ||	// EOF 
		iType == 0x1d) {// end of settings break the loop
		reader.close ();
		valid = false;
		return false;
	    }
	    // Kind is the digit value of the first char, so '3' gives 3.
	    kind = (byte)(iType - (byte)'0');
	    reader.read (addressChars);
	    // Parsed as long first so addresses up to FFFFFFFF fit before narrowing to int; FFFFFFFF
	    // becomes -1.
	    address = (int) Long.parseLong (String.valueOf (addressChars), 16);
	    reader.read (codeChars);
	    code = (short) Integer.parseInt(String.valueOf (codeChars), 16);
	    name = PmaCfgDataModel.getToken (reader, 16);
	    parseType (PmaCfgDataModel.getToken (reader, 5));
	} catch (Exception exc) {
	    System.out.println ("PmaCfgSetting exception " + exc);
	    // A malformed line leaves valid false but keeps the reader open, so the caller decides
	    // whether to go on.
	    valid = false;
	}
	return valid;
    }

    private void parseType (String s) {
	if (s.equals (".a"))
	    settingType = 1;
	else if (s.equals (".e"))
	    settingType = 2;
	else if (s.equals (".i"))
	    settingType = 3;
	else if (s.equals (".sz"))
	    settingType = 5;
	else if (s.equals (".iset"))
	    settingType = 6;
	else if (s.equals (".ie"))
	    settingType = 8;
	else if (s.equals (".ei"))
	    settingType = 9;
	else
	    valid = false;
    }

}

package com.dalvivik.pma.cfg;

public class ConfigSetting implements  ConfigConstants {
	
	public byte		menuType;			/* menu cmd for this item */
	public int		address;			// value address
	public short    checksum;			// checksum value
	public String   name;				/* displayed name of this item */
	public byte		typeCode;			/* type code */
	public boolean	valid;
	
	private char[]	addressChars = new char[8];
	private char[]	checksumChars = new char[2];

	public ConfigSetting() {
		reset();
	}
	
	public void reset() {
		menuType = 0;
		valid = true;
	}
	
	//Read a single menu item off the stream
	public boolean read(ConfigReader file) {
		
		try {
			int b;
			
  			// skip whitespaces and read menu type
			while ((b=file.read())==15 || (b==32));
			if (b==-1) {
				file.close();
				valid = false;
				return false;
			}
			if (b==29) {
				file.close();
				valid = false;
				return false;
			}
			
			menuType = (byte) (b-'0');
		
			// read hex address
			file.read(addressChars);
			// The address is parsed as a long so that 8 hex digits above 7FFFFFFF fit before being
			// narrowed to int; for example FFFFFFFF becomes -1.
			address = (int)Long.parseLong(String.valueOf(addressChars), 16);
			
			// read 2 digit hex checksum
			file.read(checksumChars);
			checksum = (short)Integer.parseInt(String.valueOf(checksumChars), 16);
			
			// read item name
			name = file.readString(16);
			
			// read item type
			parseType(file.readString(5));
				

		} catch (Exception e) {
			System.out.println ("PmaCfgSetting exception " + e);
			if ((e.toString().indexOf("NumberFormatException")) != -1) {
			}
			file.close();
			valid = false;
		}
		
		return valid;

	} // Read one item
	
	/**
	 * An unknown type string marks the setting invalid and leaves typeCode unchanged.
	 */
	private void parseType(String str) {
		if (str.equals(".a"))
			typeCode = 1;
		else if (str.equals(".e"))
			typeCode = 2;
		else if (str.equals(".i"))
			typeCode = 3;
		else if (str.equals(".sz"))
			typeCode = 5;
		else if (str.equals(".iset"))
			typeCode = 6;
		else if (str.equals(".ie"))
			typeCode = 8;
		else if (str.equals(".ei"))
			typeCode = 9;
		else {
			valid = false;
			return;
		}

	}
	
}

package com.dalvivik.pma.cfg;

/**
 * Configuration settings in a CFG file are stored as records made of a
 * one digit group, an eight digit hex address, a two digit hex length,
 * an option name and a kind.  Basic record processing has been
 * implemented in this class.
 */
public class ConfigSetting implements ConfigTokens {
  /** 0-8 */
  public byte group;
  /** parameter address */
  public int address;
  /** length of the parameter value */
  public short size;
  /** option name -- read as a 16 character token */
  public String name;
  /** datatype -- one of:  a,e,i,sz,iset,ie,ei */
  public byte kind;
  /** <code>true</code> if this setting was read successfully
   * @see #read
   */
  public boolean valid;

  private char[] addressChars = new char[8];
  private char[] sizeChars    = new char[2];

  /**
   * Default c'tor
   * valid flag set to true
   * group set to 0
   */
  public ConfigSetting() {
    // A new setting starts valid with group 0, and it remains so until read() fails.
    reset();
  }

  /**
   * Reset the data structures & values
   */
  public void reset() {
    group   = 0;
    // Only group and valid are reset. Address, size, name and kind keep their values from the
    // previous record.
    valid   = true;
  }

  /**
   * Fills records from token stream
   * @param tr ConfigTokenReader
   * @return boolean true if a valid setting was read
   */
  public boolean read(ConfigTokenReader tr) {
    try {
      int c;
      // skip separator characters
      do { c=tr.read(); } 
	  while( c==15 || c==32 );
        
      // bail if we hit EOF
      if( c==-1 ) {
        tr.close();
		// At EOF the reader is closed, so no further records can be read from it.
		valid = false;
        return false;
      }

      // group number is one digit
      group   = (byte)(c-'0');

      // Address in hex
      tr.read(addressChars);
      // The eight hex digits are parsed as a long and then narrowed, so values up to FFFFFFFF wrap
      // to negative ints.
      address = (int)Long.parseLong(String.valueOf(addressChars),16);
    
      // Length in hex
      tr.read(sizeChars);
      // Two hex digits limit the size to 0..255.
      size = (short)Integer.parseInt(String.valueOf(sizeChars),16);
                                    
      // parameter option is 16 characters wide
      name = tr.readToken(16);

      // parse kind field
      parseKind(tr.readToken(5));
    } catch( Exception e ) {
	  System.out.println("PmaCfgSetting exception "+e);
      if( e.toString().indexOf("NumberFormatException")!=-1 ) {
      }
      // Any parse or read error closes the reader and marks the setting invalid.
      tr.close();
      valid = false;
    }
    return valid;
  }


  /**
   * helper method for <code>read</code>
   * sets object <code>kind</code> data member to correct class value,
   * or marks the setting invalid for an unknown kind
   */
  private void parseKind(String string) {
    // An unknown kind leaves kind unchanged and clears valid, and read() then returns false.
    if(	    string.equals(".a")) kind = 1;
    else if( string.equals(".e")) kind = 2;
    else if( string.equals(".i")) kind = 3;
    else if( string.equals(".sz")) kind = 5;
    else if( string.equals(".iset")) kind = 6;
    else if( string.equals(".ie")) kind = 8;
    else if( string.equals(".ei")) kind = 9;
    else valid = false;
  }
}

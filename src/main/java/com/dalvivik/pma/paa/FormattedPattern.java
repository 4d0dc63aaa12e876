package com.dalvivik.pma.paa;

import com.dalvivik.pma.util.HexString;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * This class is used to represent the Formatted Pattern entity of a PAA file.
 */
public class FormattedPattern extends PaaEntity {

  /**
   * Interperetation Flags
   */
  public static int FLAG_NONE           = 0x00000000;

  /**
   * Flags are bit values combined in one int; setFlag ORs them and clearFlag masks them out.
   */
  public static int FLAG_AUTO_DELIMITER = 0x00000001;

  public static int FLAG_START_DELIMITER = 0x00000002;

  public static int FLAG_END_DELIMITER  = 0x00000004;

  public static int FLAG_FLUSH_AUTO_DELIMITER  = 0x00000008;

  public static int FLAG_INCLUDE_AUTO_DELIMITER  = 0x00000010;


  private int     dataPattern     = 0;

  private int     minLength       = 0;

  /**
   * Lengths are written as 16-bit shorts, so values must fit a signed short to survive write/read.
   */
  private int     maxLength       = 16;

  private int     startDelimiter  = 0;

  private int     endDelimiter    = 0;

  private int     flags           = FLAG_NONE;

  // needed for the PaaEntity abstract class
  public static Vector container  = new Vector();


/**
 * Constructor for FormattedPattern.
 */
public FormattedPattern() {
	super();
}

  /**
   * Constructor for FormattedPattern.
   */
  public FormattedPattern( String name ) {
    super();
    this.name = name;
  }

  /**
   * Sets the name.
   */
  public void setName( String name ) {
    this.name = name;
  }

  /**
   * Sets the id.
   */
  public void setId( int id ) {
    this.id = id;
  }

  /**
   * @see com.dalvivik.pma.paa.PaaEntity#getInfoId()
   * the infoIdentifier is used when getting this entity from a printer
   */
  public int getInfoId() {
    // Identifier used when this entity type is requested from the printer.
    return 11;
  }

  /**
   * @see com.dalvivik.pma.paa.PaaEntity#getEntityName()
   */
  @Override
  public String getEntityName() {
    return "PAA_FORMATTED_PATTERN";
  }

  /**
   * @see com.dalvivik.pma.paa.PaaEntity#getAbreviation()
   */
  @Override
  public String getAbreviation() {
    return "FPT";
  }

  /**
   * @see com.dalvivik.pma.paa.PaaEntity#getContainer()
   */
  @Override
  public Vector getContainer() {
    return container;
  }

  /**
   * Sets the data pattern.
   * 
   * @param pattern The pattern to set
   */
  public void setDataPattern( int pattern ) {
    dataPattern = pattern;
  }

  /**
   * Returns the data pattern.
   * 
   * @return int
   */
  public int getDataPattern() {
    return dataPattern;
  }

  /**
   * Sets the minimumLength.
   * 
   * @param length The minimumLength to set
   */
  public void setMinimumLength( int length ) {
    minLength = length;
  }

  /**
   * Returns the minimumLength.
   * 
   * @return int
   */
  public int getMinimumLength() {
    return minLength;
  }

  /**
   * Sets the maximumLength.
   * 
   * @param length The maximumLength to set
   */
  public void setMaximumLength( int length ) {
    maxLength = length;
  }

  /**
   * Returns the maximumLength.
   * 
   * @return int
   */
  public int getMaximumLength() {
    return maxLength;
  }

  /**
   * @param delimiter The start delimiter to set
   */
  public void setStartDelimiter( int delimiter ) {
    startDelimiter = delimiter;
  }

  /**
   * Returns the start delimiter.
   * 
   * @return int
   */
  public int getStartDelimiter() {
    return startDelimiter;
  }

  /**
   * @param delimiter The end delimiter to set
   */
  public void setEndDelimiter( int delimiter ) {
    endDelimiter = delimiter;
  }

  /**
   * Returns the end delimiter.
   * 
   * @return int
   */
  public int getEndDelimiter() {
    return endDelimiter;
  }

  /**
   * Clears all the flags
   * 
   */
  public void clearAllFlags() {
    flags = FLAG_NONE;
  }

  /**
   * Set the given flag
   * 
   * @param flag 
   */  
  public void setFlag( int flag ) {
    flags = flags | flag; // make sure the flag is set
  }

  /**
   * Clear the given flag
   * 
   * @param flag 
   */  
  public void clearFlag( int flag ) {
    flags = flags & (~flag); // make sure the flag is cleared
  }

  /**
   * Returns the flags
   * 
   * @return int 
   */  
  public int getFlags() {
    return flags;
  }

  /**
   * Returns  true if given logical bit flag is set
   * 
   * @param flag 
   * @return boolean
   */  
  public boolean testFlag( int flag ) {
    // With a flag above bit 30 the sign bit could make this test false; the defined flags are all
    // low bits.
    return (flags & flag) > 0;
  }
  
  public boolean equals( Object other ) {
    // Equality is by name only, and a null name throws NullPointerException; hashCode is not
    // overridden to match.
    return (other instanceof FormattedPattern) 
             ? this.name.equals( ((FormattedPattern)other).name ) 
             : false;
  }

public String toString() {
	return name;
}  
  
  /**
   *  This function returns a formatted string describing the contents of this FormattedPattern.
   *
   *  @param Vector    Unused.
   *  @return String   Output string.
   */
  public String patternToString( Vector usedObjects ) {
    String result = "\n<FORMATTED_PATTERN " + this.name + " >";

    // Id becomes two hex digits, e.g. 26 gives "%P1A"; ids of 256 or more would index past a
    // 16-entry table.
    result += "\n  ID: %P" + (char)HexString.binToHex[id / 16] + (char)HexString.binToHex[id % 16] +
              "\n";
    
    result += "\n</FORMATTED_PATTERN>\n";
    return result;
  }


  /**
  * This method writes this Object to a DataOutputStream (Plus header).
  *
  * @param  dos          Opened output stream.
  * @exception IOException Unable to write to the stream.
  */
  public int write( DataOutputStream dos ) throws IOException {    
    // Field order must match read exactly: id, name length, name, start, pattern, end, min, max,
    // flags.
    dos.writeShort( this.id );  
    String s = this.name.trim();
    int len = s.length();
    if( len > 0 ) {
      // Name is padded to even length, e.g. "ABC" (3) is written with length 4 as "ABC ".
      dos.writeShort( len + len % 2 ); // make sure it's an even number
      // Writes one byte per character, so non-Latin-1 name characters lose their high byte.
      dos.writeBytes( s + "  ".substring( 0, len % 2 ) );
    } else {
      dos.writeShort( 0 );
    }

    dos.writeShort( this.startDelimiter );
    dos.writeShort( this.dataPattern );
    dos.writeShort( this.endDelimiter );
    dos.writeShort( this.minLength );
    dos.writeShort( this.maxLength );
    dos.writeInt( this.flags );
  
    // Return value is a fixed 5, not a byte count.
    return 5;
  }



  /*
       * This method reads from an opened inputstream for getting a single instance
       * of this class.
       *
       *@param  dis                       The inputstream to read from.
       */
  public void  read( DataInputStream dis ) throws IOException {
  
    // Signed 16-bit read, so ids above 32767 come back negative.
    id = dis.readShort(); // always 2 bytes

    int len = dis.readShort();
    if( len > 0 ) {
      byte[] buf = new byte[len]; // always even
      // A zero length leaves the previous name unchanged.
      dis.readFully( buf );
      // The pad space written by write is trimmed off, so the name reads back as written.
      name = new String( buf ).trim();
    }
    
    startDelimiter = dis.readShort();
    dataPattern = dis.readShort();
    endDelimiter = dis.readShort();
    minLength = dis.readShort();
    maxLength = dis.readShort();
    flags = dis.readInt();
  }

}

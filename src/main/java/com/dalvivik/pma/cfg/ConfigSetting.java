package com.dalvivik.pma.cfg;

import java.io.Reader;

////////////////////////////////////////////////////////////////////////////////
/**
 *
 * The ConfigSetting class is used to represent a configuration setting
 * read from a stream.
 *
 */
public class ConfigSetting implements ConfigConstants
{
  /**
   * The depth of this setting.
   */
	public byte depth;
	
  /**
   * The record id for this setting.
   */
	public int recordId;

  /**
   * The sequence number of this setting.
   */
	public short sequence;

  /**
   * The label of this setting.
   */
	public String label;

  /**
   * This is the kind of the setting (options, numeric, etc.)
   */
	public byte kind;

  /**
   * This indicates if the setting is valid.
   */
	public boolean valid;

  /**
   *  Buffer for the 8 hex chars of the ID. 
   */
  private char idChars[] = new char[8];

  /**
   *  Buffer for the 2 hex chars of the sequence. 
   */
  private char seqChars[] = new char[2];

  //------------------------------------------------------------------------
  /**
   * The ConfigSetting of this method is used to establish a
   * configuration setting.
   *
   */
  public ConfigSetting()
  {
    reset();
  }

  //------------------------------------------------------------------------
  /**
   * This method is used to reset the persisent data.  
   */
  public void reset()
  {
    depth = 0;
    valid = true;
  }

  //------------------------------------------------------------------------
  /**
   * This method is used to read data from the stream and populate the setting.
   */
  public boolean read( Reader in)
  {
    try     
    {
      // Record layout: depth digit, 8 hex ID chars, 2 hex sequence chars, then label and type
      // tokens.
      int b;

      do  // skip 0x0F, <SP> and ACK characters
      {  
        b = in.read();
      }
      while (( b == 0xf) || ( b == 0x20) || ( b == 0x6));

      // if EOF or 0x1D, there are no more settings
      if ( b == -1 || b == 0x1d)
      {
        // The end of settings closes the reader, so no later read can follow.
        in.close();
        valid = false;
      }
      else
      {
        // The first byte is an ASCII digit; '3' gives depth 3.
        depth = (byte)(b - 0x30);

        // next, get the ID (8 hex chars)
        b = in.read( idChars);
        // Parsed as a long so IDs above 7FFFFFFF fit before the cast; "FFFFFFFF" gives -1.
        recordId = (int) Long.parseLong( String.valueOf( idChars), 16);

        // next, get the sequence number (2 hex chars)
        b = in.read( seqChars);
        sequence = (short) Integer.parseInt( String.valueOf( seqChars), 16);

        // next, get the label
        label = PmaCfgDataModel.getToken( in, 16);  

        // next, get the data type
        String dataType = PmaCfgDataModel.getToken( in, 5);
        // An unknown type leaves valid false, and parsing stops.
        parseKind( dataType);
      }
    }
    catch ( Exception e)
    {
      System.out.println("PmaCfgSetting exception " + e);
      // Any read or parse error marks the setting, and the rest of the stream, as unusable.
      valid = false;
    }

    return valid;
  }

  //------------------------------------------------------------------------
  /**
   * This method is used to parse the kind of the setting based on 
   * the type of the data that follows.
   * @param dataType the type of data.
   */
  private void parseKind( String dataType)
  {
    // Kinds 4 and 7 are never set here.
    if (dataType.equals( ".a"))
      kind = 1;
    else if (dataType.equals( ".e"))
      kind = 2;
    else if (dataType.equals( ".i"))
      kind = 3;
    else if (dataType.equals( ".sz"))
      kind = 5;
    else if (dataType.equals( ".iset"))
      kind = 6;
    else if (dataType.equals( ".ie"))
      kind = 8;
    else if (dataType.equals( ".ei"))
      kind = 9;
    // some unknown kind -- we won't understand the rest of the stream
    else
      valid = false;
  }
}

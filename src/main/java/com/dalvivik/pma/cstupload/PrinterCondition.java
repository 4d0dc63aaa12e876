package com.dalvivik.pma.cstupload;

import com.dalvivik.pma.util.HexUtil;
import com.dalvivik.pma.util.MessageBundle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
	Class definition of PrinterCondition class, which stores the
	condition that the service module is to check for in the output
	data stream, as well as the associated status.
*/

public class PrinterCondition
{
	// default status value
  public static final int STATUS_NONE=0;
	// status always follows the condition
	public static final int ALWAYS=0x10000*0x8000;
	// status follows the condition if 'job complete' is on
	public static final int JOB_COMPLETE=0x10000*0x4000;
	// status follows the condition if 'job in process' is on
	public static final int JOB_IN_PROCESS=0x10000*0x2000;
	// status follows the condition if 'wait job complete' is on
	public static final int WAIT_JOB_COMPLETE=0x10000*0x1000;

  // version of PrinterCondition class
  public int version = 0;
	// condition name
	public String conditionName = "";
	// the output string that causes the condition
	public String outputData = "";
  // status flags, only the upper byte is stored:
	// <p>
	// bit 31 - status always follows the condition
	// <br>bit 30 - status follows the condition if job is complete
	// <br>bit 29 - status follows the condition if job is in process
	// <br>bit 28 - status follows the condition if waiting for job completion
	public int statusFlags = STATUS_NONE;

	private static MessageBundle resourceBundle = new MessageBundle('e', "com.dalvivik.pma.resources.CstManager");

	/**
	 * Default Constructor.
	 */
	public PrinterCondition()
	{ 
	}
	/**
	 * Constructor.
	 */
	public PrinterCondition(String conditionName, String outputData)
	{
		this.conditionName = conditionName;
		this.outputData = outputData;
	}
	/**
	 * Constructor - retrieve data from the input stream.
	 */
	public PrinterCondition(DataInputStream dis) throws IOException
	{
		read(dis);
	}
	/** 
	 * override equals to compare two PrinterCondition objects
	 */
	public boolean equals(Object obj)
	{
	  if(obj instanceof PrinterCondition)
		{
			if(obj==this)
				return true;

			// Equality looks only at statusFlags; two conditions with different names or output
			// data but the same flags compare equal. hashCode is not overridden to match.
			return (this.statusFlags == ((PrinterCondition)obj).statusFlags);
		}

		return false;
	}
	/**
	* Produce a nice string summary.
	* @return a formatted string.
	*/
	public String toString()
	{
		return conditionName + " -> " + outputData;
	}
	/**
	*	Display condition properties in human readable format.
	*			
	* @return human readable string.
	*/
	public String describe()
	{
		String data = "\n<CONDITION " + conditionName + " >\n";

		data = data + dumpOutput();

		data += "STATUS: ";

		if (statusFlags == STATUS_NONE)
		  data += " none";
		else
		{
		  // ALWAYS is bit 31, which makes it negative as an int, so it is tested with != 0; the
		  // other flags are positive and can use > 0.
		  if ((statusFlags & ALWAYS) != 0)
			  data += " always";
		  if ((statusFlags & JOB_IN_PROCESS) > 0)
				data += resourceBundle.getString("jobInProcess");
		  if ((statusFlags & JOB_COMPLETE) > 0)
				data += resourceBundle.getString("jobComplete");
		  if ((statusFlags & WAIT_JOB_COMPLETE) > 0)
				data += resourceBundle.getString("waitJobComplete");
		}

		data += "\n</CONDITION>\n";

		return data;
	}
  /**
   * Format the output data.
   * <p>
   * @return formatted data.
   */
  private String dumpOutput()
  {
		int loop, rownum=0;
		String data = "";
		String lineData = "OUTPUT: ";
		String spaces = "        ";
		String toHex = spaces;
    char outputChars[] = outputData.toCharArray();
		
		for (loop=0; loop < outputChars.length; loop++)
		{
			// Each character is masked to its low byte, so a char above 0xFF shows as its low byte
			// only. Bytes from space to 0x7F print as themselves, with "-" beneath.
			if ((outputChars[loop]&0xFF)>=' ' && (outputChars[loop]&0xFF)<='\u007f')
			{
				lineData += (char)(outputChars[loop]&0xFF);
				toHex += "-";
			}
			else
			{	
        // Any other byte is shown as two hex digits stacked vertically: high nibble on the text
        // line, low nibble on the line below. For example, 0x0D puts '0' above and 'D' below.
        lineData += "" + (char)HexUtil.HEX_DIGITS[(outputChars[loop]&0xFF)/16];
        toHex += "" + (char)HexUtil.HEX_DIGITS[(outputChars[loop]&0xFF)%16];
			}

			// Rows wrap every 72 characters, and a full row is marked with " ~". Continuation rows
			// are indented by eight spaces instead of "OUTPUT: ".
			if (++rownum==72)
			{
				data += lineData + " ~\n" + toHex + " ~\n";
				lineData = toHex = spaces;
				rownum=0;
			}
		}

		// A final partial row is flushed here; empty output data produces no OUTPUT lines at all.
		if (rownum>0)
			data += lineData + "\n" + toHex + "\n";

    return data;
  }
	/**
	* Write data of - condition name, version, version data, status, output.
	* <p>
	* @exception IOException
	*/
	public void write(DataOutputStream dos) throws IOException
	{
		// The record layout is: name length, name bytes, version, a count of status bytes (always
		// 1), the status byte, output length, then output bytes. read() expects this exact order.
		dos.writeShort(conditionName.length());
		// writeBytes keeps only the low byte of each char, and the length prefix counts chars, so
		// the two stay consistent.
		dos.writeBytes(conditionName);
		dos.writeShort(version); // write version value
		dos.writeShort(1); // write version data
		// Only bits 24..31 survive; the shift takes the top byte, which holds every defined flag.
		dos.writeByte(statusFlags>>24); // write upper byte of status data
		dos.writeShort(outputData.length());
		dos.writeBytes(outputData);  // full output data
	}
	/**
	* Read data.
	* @param dis  the input stream.
	* @exception IOException
	*/
	private void read(DataInputStream dis) throws IOException
	{
		int version_data;
		int i;
		// The lengths are signed shorts, so a prefix above 32767 reads as negative and new byte[]
		// throws.
		byte[] fieldBytes = new byte[dis.readShort()];

		if (fieldBytes.length>0)
		{
		  // A single read() call may return fewer bytes than requested; this code does not check
		  // the count.
		  dis.read(fieldBytes);
		  conditionName = new String(fieldBytes);
		}

    // read version data of this condition
		version = dis.readShort();
		// read number of version characters
		version_data = dis.readShort(); // read version data of class

		if (version_data>0)
		{
		  // read version characters
			fieldBytes = new byte[version_data];
			dis.read(fieldBytes); // read all version characters
			// Each iteration assigns rather than ORs, so with more than one status byte only the
			// last one survives. With the count of 1 that write() produces, the byte lands in bits
			// 24..31, and a set bit 7 sign-extends to a negative int, matching ALWAYS.
			for (i=0; i<fieldBytes.length; i++)
		    statusFlags = fieldBytes[i]<<(24-8*i);	  // set each byte in each iteration
		}
		fieldBytes = new byte[dis.readShort()];
		dis.read(fieldBytes); // read the output data
		outputData = new String(fieldBytes, "ISO-8859-1");
 	}
}

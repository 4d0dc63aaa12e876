package com.dalvivik.pma.components;

import com.dalvivik.pma.util.HexString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Twinax buffer class.  Provides a collection of methods for twinax data buffered in an
 * interface.
 */
public class TwinaxBuffer extends HostBuffer implements Serializable
{
	/**
	 * Data stream is of type SCS.
	 */
	public static final short SCS_DATA = 0;
	/**
	 * Data is of type IPDS.
	 */
	public static final short IPDS_DATA = 1;
	/**
	 * Reverse data was sent back to the host.
	 */
	public static final short REVERSE_DATA = 128;
	 
	/**
	 * Offset to the real data (excluding face byte and control information).
	 */
	private static final byte DATA_OFFSET = 2;
	/**
	 * Bit positions for supported data formats.
	 */
	private static final int supported = 10;

	/**
	 * Cumulative reverse data (byte arrays)
	 */
	private Vector reverseData = new Vector();

	/**
	 * Constructor for a twinax buffer.
	 * @param buf New data for twinax buffer.
	 */
	public TwinaxBuffer(byte[] buf)
	{
		// Byte 1 of the buffer carries the data type bit; bit 0 set marks IPDS data.
		super((byte) 5);
		if (buf != null) {
			// Requires at least two bytes; a shorter non-null buffer throws.
			isIpds = ((buf[1]&1) > 0);
			data = buf;
		}
	}

    /**
	 * Include given reverse data in the record, if any.
	 * @param data New reverse data (byte array)
	 */
	public void addReverseData(byte[] data)
	{
		if (data != null)
			reverseData.addElement(data);
	}

	public byte[] getReverseData(){
		byte[] result = null;

		// Returns null, not an empty array, when no reverse data was added.
		if(reverseData.size() > 0) {
			try {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				Enumeration enumList = reverseData.elements();
				while(enumList.hasMoreElements()) {
					Object element = enumList.nextElement();
					if(element instanceof byte[])
						buf.write((byte[]) element);
				}
				result = buf.toByteArray();
			}
			catch(IOException ioe) {
				ioe.printStackTrace();
			}
		}

		return result;
	}
    /**
	 * Return true if this format type is supported by twinax hardware.
	 * @param format The data format requested.
	 * @return True if requested data format supported by twinax hardware.
	 */
	public boolean isSupported(int format)
	{
		// The value 10 has bits 1 and 3 set, so only formats sharing those bits are reported.
		return (supported & format) != 0;
	}

	/**
	 * Method to convert a twinax buffer recording into Capstone format.
	 * @param data Cumulative data for entire recording.  
	 * @param outputName Base name of the chained output files.
	 * @return Vector of Strings representing the converted file(s).
	 */
    public static Vector toCapstone(Vector data, String outputName)
	{
		Vector fileData = new Vector(0);
		int size = data.size();
		int nrOfFiles = 0;
		StringBuffer buffer = new StringBuffer("");
		buffer.append("include chk_stat.mon\r\n\r\n");

		for(int i = 0; i < size; i++) {
			
      		buffer.append(((TwinaxBuffer) data.elementAt(i)).toCapstone(false));
			// Once a chunk passes 32000 chars it ends with a chain command to the next numbered
			// file and a new chunk is started; the last file ends with END.
			if (buffer.length() > 32000) {
				buffer.append("chain " + outputName + nrOfFiles++ + ".mon\r\n");
				fileData.addElement(buffer.toString());
				buffer = new StringBuffer("");
				buffer.append("include chk_stat.mon\r\n\r\n");
			}
		}
		buffer.append("END\r\n");
		fileData.addElement(buffer.toString());
		return fileData;
    }

	/**
	 * Turn this buffer into a Capstone format string.
	 * @param hideCrChar Boolean value to hide carriage returns
	 * @return A String containing a Capstone monitor file.
	 */
	public String toCapstone(boolean hideCrChar)
	{
		return toCapstone(hideCrChar,data);
	}

    private String toCapstone(boolean hideCrChar,byte[] data)
	{
		StringBuffer toAppend = new StringBuffer("");

		if (data != null) {
			String newLine = (hideCrChar ? "\n" : "\r\n");
			// buffer * 3 + newline stuff + command stuff 
			byte[] line = new byte[72];

			toAppend.append("PSEND | "+newLine+"\\");

			int ind = 0;
			int lc = 0;
			// Skips the first two bytes (DATA_OFFSET) of face byte and control information; the
			// loop covers data.length - 2 bytes.
			int len = data.length - 2;
			while (ind < len) {		
				int b = data[DATA_OFFSET+(ind++)] & 0xFF;
				line[lc++] = HexString.binToHex[(b>>4) & 0xF];
				line[lc++] = HexString.binToHex[b & 0xF];
				line[lc++] = (byte) 0x20;
				// Each byte takes 3 chars, so a line is flushed after 24 bytes (72 chars).
				if (lc > 70) {
					toAppend.append(new String(line));
					toAppend.append("\\|"+newLine+"\\");
					lc = 0;
					line = new byte[72];
				}
			}
			toAppend.append(new String(line,0,lc));
			toAppend.append("\\"+newLine+"GOSUB CHECK_STATUS"+newLine);
		}

		return toAppend.toString();
	} 
 
 	/**
	 * Turn this buffer into a Hexdump format string.  Hexdump adds
	 * a header above all the hex values, as well as an additional
	 * column on the far right to translate the HEX to a printable ASCII character.
	 * @return A String containing the buffer's data in Hexdump format.
	 */
	public String toHexDump() 
	{
		String result = "";

		if(data != null) {
			result += "-> Host data ...\n";
			result += toHexDump(data) + "\n";
		}

		if(reverseData.size() > 0) {
			result += "<- Reverse data ...\n";
			Enumeration enumList = reverseData.elements();
			while(enumList.hasMoreElements()) {
				Object element = enumList.nextElement();
				if(element instanceof byte[]) 
					result += toHexDump((byte[]) element) + "\n";
			}
		}

        return result;
	}

	private String toHexDump(byte[] data)
	{
		StringBuffer toAppend = new StringBuffer();
		byte[] template = "0       |       1       |       2       |       3       |       4       |       5       |       6       |       7       |       8       |       9       |       A       |       B       |       C       |       D       |       E       |       F       |       ".getBytes();

		final int LINE_LENGTH = 64;

		byte[][] line = new byte[4][LINE_LENGTH+1];

		int pos = 0;
		// Host data begins after the 2 leading control bytes.
		int len = data.length - 2;

		for(int ind=0; ind < len; ind++){
			//	data.length gets hit many times... for speed, use len var
			int b = data[DATA_OFFSET+ind];
			//	get int value of byte (unsigned)
			b = 0x000000FF & b;

			// Builds four rows per 64-byte block: a column ruler, high nibble, low nibble, and
			// EBCDIC text.
			pos = ind%LINE_LENGTH;
			line[0][pos] = template[ind % template.length];
			line[1][pos] = ConvertTables.asciiVal[b >> 4 & 0x0f];
			line[2][pos] = ConvertTables.asciiVal[b & 0x0f];

			// Values below 64 and 0xFF are treated as non-printable and shown as '-'.
			if((b > 63) && (b != 0xFF))
				line[3][pos] = (byte) ConvertTables.ebcdicToAscii[b - 64];
			else
				line[3][pos] = (byte) '-';

			if(pos == (LINE_LENGTH-1)){
				for(int i = 0; i < 4; i++){
					//	Finish each line and add to buffer
					line[i][pos+1] = (byte) 0x0a;
					toAppend.append(new String(line[i]));
					line[i] = new byte[LINE_LENGTH+1];	//	Reset line
				}
			}
		}

		// With empty data pos stays 0, so a one-char row plus newline is still written for each of
		// the four rows.
		if(pos != (LINE_LENGTH-1)) {	//	Don't add if already added at end of last loop
			for(int i = 0; i < 4; i++){
				//	Finish each line and add to buffer
				line[i][pos+1] = (byte) 0x0a;
				toAppend.append(new String(line[i],0,pos+2));
			}
		}

		return toAppend.toString();
	}
	
}

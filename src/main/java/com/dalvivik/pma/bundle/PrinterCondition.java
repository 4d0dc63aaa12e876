package com.dalvivik.pma.bundle;

import com.dalvivik.pma.util.HexCodec;
import com.dalvivik.pma.util.MessageBundle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A printer condition contains a trigger (condition string) and the output
 * string to send to the printer. A status value holds flags telling when the
 * condition applies (always, job complete, job in process, wait for job
 * complete).
 */
public class PrinterCondition
{
	private static MessageBundle resources = new MessageBundle('e',
	   "com.dalvivik.pma.resources.CstManager");

	/** the trigging status flags. */
	public static final int NONE = 0;
	/**
	 * Flags sit in the top byte, because write() stores only status >> 24 as one byte.
	 */
	public static final int ALWAYS = 0x80000000;
	public static final int JOB_COMPLETE = 0x40000000;
	public static final int JOB_IN_PROCESS = 0x20000000;
	public static final int WAIT_JOB_COMPLETE = 0x10000000;

	public int type = 0;
	public String condition = "";  // condition to send to trigger
	public String output = "";     // characters to send to printer
	public int status = NONE;

	public PrinterCondition()
	{

	}

	public PrinterCondition(String condition, String output)
	{
		this.condition = condition;
		this.output = output;
	}

	public PrinterCondition(DataInputStream in) throws IOException
	{
		read(in);
	}

	/**
	 * return true if other objects equal
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof PrinterCondition)
		{
			if (obj == this)
			{
				return true;
			}

			// Equality compares only the status flags, so conditions with different trigger or
			// output strings are equal when their flags match.
			return (status == ((PrinterCondition)obj).status);
		}
		else
		{
			return false;
		}
	}

	/**
	 * returns string presentation
	 */
	public String toString()
	{
		return condition + " -> " + output;
	}


	/**
	 * returns status string dump of condition
	 */
	public String describe()
	{
		String S = "\n<CONDITION " + condition + " >\n" + hexDump();
		S += "STATUS: ";
		if (status == NONE)
		{
			S += " none";
		}
		else
		{
			if ((status & ALWAYS) != 0)
			{
				S += " always";
			}
			// JOB_COMPLETE and the others are positive ints, so > 0 works for them; ALWAYS is the
			// sign bit and needs != 0.
			if ((status & JOB_IN_PROCESS) > 0)
			{
				S += resources.getString("jobInProcess");
			}
			if ((status & JOB_COMPLETE) > 0)
			{
				S += resources.getString("jobComplete");
			}
			if ((status & WAIT_JOB_COMPLETE) > 0)
			{
				S += resources.getString("waitJobComplete");
			}
		}
		S += "\n</CONDITION>\n";
		return S;
	} 

	/**
	 * dumps fields as ASCII or Hex if value is non-printable.
	 */
	private String hexDump()
	{
		String S = "";
		String S1 = "OUTPUT: ";
		String S2 = "        ";
		int len = 0;
		int chTemp = 0;

		char[] ch = output.toCharArray();

		for (int j = 0; j < ch.length; j++)
		{
			// Only the low byte of each char is shown; characters 32..127 print as themselves,
			// others as two hex digits split across the two lines, e.g. 0x1B puts '1' above and
			// 'B' below.
			chTemp = (char)(ch[j] & 0xFF);
			if (chTemp >= 32 && chTemp <= 127)
			{
				S1 += (char)(ch[j] & 0xFF);
				S2 += "-";
			}
			else
			{
				S1 += "" + (char)HexCodec.HEX_DIGITS[chTemp/16];
				S2 += "" + (char)HexCodec.HEX_DIGITS[chTemp%16];
			}
			// Wraps every 72 characters, marking continued lines with " ~".
			if (++len == 72) // break at 72 characters
			{
				S += S1 + " ~\n" + S2 + " ~\n";
				S2 = "        ";
				S1 = "        ";
				len = 0;
			}
		}
		if (len > 0)
		{
			S += S1 + "\n" + S2 + "\n";
		}
		return S;
	}


	/**
	 * write condition to output stream
	 */
	public void write(DataOutputStream out) throws IOException
	{
		// Layout: short length, condition bytes, short type, short flag-byte count (always 1), one
		// flag byte, short length, output bytes. writeBytes keeps only the low byte of each char.
		out.writeShort(condition.length());
		out.writeBytes(condition);
		out.writeShort(type);
		out.writeShort(1);
		out.writeByte(status >> 24);  // hardcode to one byte only
		out.writeShort(output.length());
		out.writeBytes(output);
	}


	/**
	 * read condition from input stream
	 */
	private void read(DataInputStream in) throws IOException
	{
		// readShort is signed, so a length above 32767 gives a negative array size and throws.
		byte[] b = new byte[in.readShort()];
		if (b.length > 0)
		{
			// A single read may return fewer bytes than the array holds; the rest stay zero.
			in.read(b);
			condition = new String(b);
		}
		type = in.readShort();
		int n = in.readShort();
		if (n > 0)
		{
			b = new byte[n];
			in.read(b);
			for (int i = 0; i < b.length; i++)
			{
				// Each byte is assigned rather than OR-ed, so with more than one flag byte only
				// the last one survives; a negative byte sign-extends before the shift.
				status = (int) b[i] << (24 - (i * 8));
			}
		}
		// output string length is a short
		b = new byte[in.readShort()];
		in.read(b);
		output = new String(b);
	}

}

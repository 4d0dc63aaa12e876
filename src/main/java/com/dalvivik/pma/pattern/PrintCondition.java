/*
 * Pairs a condition string with output text, a copy count and status flags kept in the top byte of
 * an int. write and read use a length-prefixed binary layout: condition, copies, status-byte
 * count, status bytes, output. describe renders the flags and a two-line hex dump of the output.
 * Equality depends only on status.
 */
package com.dalvivik.pma.pattern;

import com.dalvivik.pma.util.HexFormatter;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PrintCondition
{
	/**
	 * Supplies the localized flag labels that describe appends.
	 */
	private static ResourceUiFactory cstManager = new ResourceUiFactory('e', "com.dalvivik.pma.resources.CstManager");

	public static final int NONE           = 0;
	/**
	 * ALWAYS is the sign bit, which is why describe tests it with != 0 while the lower flags use >
	 * 0.
	 */
	public static final int ALWAYS         = 0x80000000;
	public static final int JOB_COMPLETE   = 0x40000000;
	public static final int JOB_IN_PROCESS = 0x20000000;
	public static final int WAIT_JOB_COMPLETE = 0x10000000;

	public int copies = 0;
	public String condition = "";
	public String output = "";
	public int status = NONE;

	public PrintCondition ()
	{
	}

	public PrintCondition (String condition, String output)
	{
		this.condition = condition;
		this.output = output;
	}

	public PrintCondition (DataInputStream dataInput) throws IOException
	{
		this.read (dataInput);
	}

	@Override
	public boolean equals (Object other)
	{
		if (other instanceof PrintCondition)
		{
			if (other == this)
			{
				return true;
			}
			else
			{
				PrintCondition that = (PrintCondition)other;
				// Condition, output and copies are ignored, so any two objects with the same flags
				// are equal.
				return this.status == that.status;
			}
		}
		else
		{
			return false;
		}
	}

	@Override
	public String toString()
	{
		return condition + " -> " + output;
	}

	public String describe()
	{
		String out = "\n<CONDITION " + condition + " >\n" + hexDump();

		out += "STATUS: ";
		if (status == NONE)
		{
			out += " none";
		}
		else
		{
			if ((status & ALWAYS) != 0)
			{
				out += " always";
			}
			if ((status & JOB_IN_PROCESS) > 0)
			{
				out += cstManager.getString("jobInProcess");
			}
			if ((status & JOB_COMPLETE) > 0)
			{
				out += cstManager.getString("jobComplete");
			}
			if ((status & WAIT_JOB_COMPLETE) > 0)
			{
				out += cstManager.getString("waitJobComplete");
			}
		}
		out += "\n</CONDITION>\n";
		return out;
	}

	// Two-line dump of the output: printable characters on the first line,
	// non-printable ones as hex digits split over both lines.
	private String hexDump ()
	{
		String out = "";
		String hex = "OUTPUT: ";
		String chars = "        ";
		int ix = 0;
		char[] array = output.toCharArray();

		for (int i=0; i<array.length; i++)
		{
			// Only the low 8 bits are used. A control or high character splits into hex digits:
			// byte 0x1B puts hexDigits[1] on the upper line and hexDigits[11] on the lower.
			// Character 127 counts as printable.
			char c = (char)(array[i] & 0xff);
			if ((c < ' ') || (c > 127))
			{
				hex += (char)HexFormatter.hexDigits[c / 16];
				chars += (char)HexFormatter.hexDigits[c % 16];
			}
			else
			{
				hex += (char)(array[i] & 0xff);
				chars += "-";
			}

			// Every 72 characters both lines are flushed with a " ~" continuation mark, and new
			// lines start with 8 spaces to align under "OUTPUT: ".
			if (++ix == 72)
			{
				out += hex + " ~\n" + chars + " ~\n";
				chars = "        ";
				hex = "        ";
				ix = 0;
			}
		}
		// Flushes a partial final pair; empty output gives "".
		if (ix > 0)
		{
			out += hex + "\n" + chars + "\n";
		}
		return out;
	}

	public void write (DataOutputStream dataOutput)
		throws IOException
	{
		// Lengths are char counts written as shorts, and writeBytes keeps only the low byte of
		// each char.
		dataOutput.writeShort(condition.length());
		dataOutput.writeBytes(condition);
		dataOutput.writeShort(copies);
		// Always one status byte: the flag byte from the top of status.
		dataOutput.writeShort(1);
		dataOutput.writeByte(status >> 24);
		dataOutput.writeShort(output.length());
		dataOutput.writeBytes(output);
	}

    private void read(DataInputStream dataInput) throws IOException
    {
        int count = 0;
        // A zero length skips the read, so condition keeps its initial "".
        byte[] aByte = new byte[dataInput.readShort()];
        if(aByte.length > 0)
        {
            dataInput.readFully(aByte);
            condition = new String(aByte);
        }
        copies = dataInput.readShort();
        count = dataInput.readShort();
        if(count > 0)
        {
            aByte = new byte[count];
            // status bytes are stored starting with the most significant one
            for(dataInput.read(aByte) ; count > 0; count--)
                status = aByte[aByte.length - count] << 24 - (aByte.length - count) * 8;

        }
        aByte = new byte[dataInput.readShort()];
        dataInput.readFully(aByte);
        // ISO-8859-1 maps each byte to one char, mirroring the low-byte writeBytes output.
        output = new String(aByte, "ISO-8859-1");
    }
}

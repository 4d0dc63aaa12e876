/*
 * Describes a named printer condition with a priority, an output string and a status bit mask. The
 * condition can be read from and written to a binary data stream. describe renders it as text,
 * showing the output as a two-row character and hex dump.
 */
package com.dalvivik.pma.paa;

import com.dalvivik.pma.util.HexCodec;
import com.dalvivik.pma.util.MessageBundle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PrinterCondition {
	private static MessageBundle resources = new MessageBundle( 'e', "com.dalvivik.pma.resources.CstManager" );

	public int priority = 0;
	public String name = "";
	public String output = "";
	public int status = NONE;

	/**
	 * Each flag sits in the top byte, and that byte is the only part of status that write stores.
	 */
	public static final int NONE            = 0x00000000;
	public static final int ALWAYS          = 0x80000000;
	public static final int JOB_COMPLETE    = 0x40000000;
	public static final int JOB_IN_PROCESS  = 0x20000000;
	public static final int WAIT_JOB_COMPLETE= 0x10000000;

	public PrinterCondition() { }

	public PrinterCondition( String name, String data)
	{
		this.name = name;
		output = data;
	}

	public PrinterCondition( DataInputStream input ) throws IOException
	{
		read( input );
	}

	@Override
	public boolean equals( Object other )
	{
		if( other instanceof PrinterCondition )
		{
			PrinterCondition lineObject = (PrinterCondition)other;
			if( other == this )
				return true;
			else
				return status == lineObject.status;
		}
		else
			return false;
	}

	@Override
	public String toString()
	{
		return ( name +" -> "+ output );
	}

	public String describe()
	{
		String dstr = "\n<CONDITION " +name +" >\n"+ formatOutput();
		dstr += "STATUS: ";
		if( status == NONE )
			dstr += " none";
		else
		{
			if( ( status & ALWAYS ) > 0 )
				dstr += " always";
			if( ( status & JOB_IN_PROCESS ) > 0 )
                dstr += resources.getString("jobInProcess");
			if( ( status & JOB_COMPLETE ) > 0 )
                dstr += resources.getString("jobComplete");
				if( ( status & WAIT_JOB_COMPLETE ) > 0 )
                    dstr += resources.getString("waitJobComplete");
		}
		dstr += "\n</CONDITION>\n";
		return ( dstr );
	}

	private String formatOutput()
	{
		String line = "";
		String upper = "OUTPUT: ";
		String lower = "        ";
		int len = 0;
		// Each character, masked to its low byte, fills one column. Bytes from 32 to 127 print as
		// themselves on the upper row with '-' below. Other bytes print as their high hex digit
		// above and low digit below, so 0x1B shows '1' over 'B'.
		char[] data = output.toCharArray();
		for( int k = 0; k < data.length; k++ )
		{
			if( ( ((char)(data[k]&0x0FF)) < 32 ) || ( ((char)(data[k]&0x0FF)) > 127 ) )
			{
				char chr = data[k];
				chr = ((char)(chr&0x0FF));
				upper = upper + ( "" + ((char)HexCodec.HEX_DIGITS[chr/16 ]) );
				lower = lower + ( "" + ((char)HexCodec.HEX_DIGITS[chr%16 ]) );
			}
			else
			{
				upper = upper + ( (char)(data[k]&0x0FF) );
				lower = lower + "-";
			}
			len++;
			// After 72 columns the row pair ends with a " ~" continuation marker, and the next
			// pair starts with an 8-space indent.
			if( len == 72 )
			{
				line += upper +" ~\n"+ lower +" ~\n";
				upper = "        ";
				lower = "        ";
				len = 0;
			}
		}
		if( len > 0 )
		{
			line += upper +"\n"+ lower +"\n";
		}
		return( line );
	}

	public void write( DataOutputStream output ) throws IOException
	{
		// The layout is: short name length, name bytes, short priority, short status length
		// (always 1), one status byte, short output length, output bytes. writeBytes keeps only
		// the low byte of each char.
		output.writeShort( name.length() );
		output.writeBytes( name );
		output.writeShort( priority );
		output.writeShort( 1 );
		// writeByte keeps the low 8 bits of status>>24, which is the top byte, so JOB_COMPLETE is
		// written as 0x40.
		output.writeByte( status>>24 );
		output.writeShort( this.output.length() );
		output.writeBytes( this.output );
	}

	private void read( DataInputStream input ) throws IOException
	{
		// Reads the fields in the same order that write produced them.
		int len = input.readShort();
		byte[] nameData = new byte[len];
		if( len > 0 )
		{
			input.read( nameData );
			name = new String( nameData );
		}
		priority = input.readShort();
		len = input.readShort();
		if( len > 0 )
		{
			byte[] data = new byte[len];
			input.read( data );
			// Each byte is shifted into place from the top down, so the single byte that write
			// produced, such as 0x40, comes back as 0x40000000.
			for( int k = 0; k < data.length; k++ )
				status = data[k]<<( 24-(k*8) );
		}
		len = input.readShort();
		byte[] data = new byte[len];
		input.read( data );
		output = new String( data );
	}
}

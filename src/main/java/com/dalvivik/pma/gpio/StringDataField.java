/*
 * Data field whose initial value is a string. It is stored as a 2-byte length followed by that
 * many bytes of the string's platform-default encoding, so "AB" is written as 00 02 41 42.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class StringDataField extends DataField {
	private String initialValue;
	
	public StringDataField() {
		super(6);		
		initialValue = "";
	}
	
	public boolean allowNvRam(){
		return false;
	}

	public void setInitialValue(Object value){
		// Null becomes the empty string, so initialValue is never null.
		initialValue = value == null ? "" : value.toString();
	}
	
	public Object getInitialValue(){
		return initialValue;
	}

	public int getSize(){
		return initialValue.length();
	}
	
	protected void writeInitialValue(DataOutputStream dos) throws IOException
	{
		byte[] buf = initialValue.getBytes();
		dos.writeShort(buf.length);
		dos.write(buf);
	}
	
	protected void readInitialValue(DataInputStream dis) throws IOException
	{
		int size = dis.readShort();
		// A zero or negative length reads no bytes and yields the empty string.
		if(size > 0)
		{
			byte[] buf = new byte[size];
			dis.readFully(buf);
			initialValue = new String(buf);
		}
		else
		{
			initialValue = "";
		}
	}
	
}

package com.dalvivik.pma.util;

public class GrowableBuffer
{
	private byte[] buffer = new byte[0];


	public byte[] getBuffer()
	{
		return(this.buffer);
	}


	public int getLength()
	{
		return(buffer.length);
	}


	/**
	 * A null array throws. The first append keeps the caller's array itself, so later changes to
	 * it show here. Each later append copies everything: 3 bytes plus 2 gives a new 5-byte array.
	 */
	public void append(byte[] out)
	{
		// exit if there's nothing to append to the buffer
		if(out.length <= 0) {
			return;
		}

		// If buffer is empty, directly assign new bytes to buffer, otherwise
		// append new bytes to existing bytes in order of occurrence
		if(buffer.length == 0) {
			buffer = out;
		} else {
			byte[] newbuf = buffer;
			buffer = new byte[newbuf.length + out.length];
			System.arraycopy(newbuf, 0, buffer, 0, newbuf.length);
			System.arraycopy(out, 0, buffer, newbuf.length, out.length);
		}
	}
}

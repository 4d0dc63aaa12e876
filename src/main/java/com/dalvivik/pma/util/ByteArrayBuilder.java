/*
 * Collects bytes by making a new array of exactly the right size on each append; getBuffer returns
 * that array itself.
 */
package com.dalvivik.pma.util;

public class ByteArrayBuilder {

	private byte[] buffer = new byte[0];
	
	public byte[] getBuffer(){
		return buffer;
	}
	
	public int size(){
		return buffer.length;
	}
	
	public void append(byte[] bytes ){

		if( bytes.length > 0 ){
			
			if( buffer.length == 0 ){
				// The first non-empty append keeps the caller's array uncopied, so changes to it
				// show through until the next append.
				buffer = bytes;
			}
			else {
				
				byte[] newb = new byte[buffer.length + bytes.length];
				System.arraycopy(buffer, 0, newb, 0, buffer.length);
				System.arraycopy(bytes, 0, newb, buffer.length, bytes.length);
				buffer = newb;
			}
		}

	}
	
}

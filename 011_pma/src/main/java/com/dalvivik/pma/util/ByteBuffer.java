package com.dalvivik.pma.util;

/**
 * This simple class extends the byte[] so that readers can dynamically grow the
 * number of bytes as they're read -- particularly when the number of bytes to
 * be read is unknown. The underlying class used to grow arrays in Java:
 * System.arraycopy, is a native method, so use of this class should be kept to
 * a minimum. It should not be used inside a read loop for example.
 * Example code:
 * 
 * <pre>
 * <code> 
    InputStream in = ...
    byte[] buf = new byte[256];
    ByteBuffer byteBuffer = new ByteBuffer();
    int bytesRead = 0;
    while ( 0 <= (bytesRead = in.read(buf)) )
    {
    	byteBuffer.append(buf);	// append the read bytes to our ByteBuffer
    }
    
    byte[] bytes = byteBuffer.getData();
 * </code>
 * </pre>
 * 
 */
public class ByteBuffer
{
	/**
	 * Starts empty, so getData() on a new buffer returns a zero-length array, never null.
	 */
	private byte[] data = new byte[0];

	public ByteBuffer()
	{
		return;
	}

	public byte[] getData()
	{
		// Returns the backing array itself, with no copy.
		return data;
	}

	public int getLength()
	{
		return data.length;
	}

	/**
	 * Copy 'bytes' to 'data', growing the underlying 'data' array to
	 * accomadate.
	 * 
	 * @param bytes The byte array to append.
	 * 
	 */
	public void append(byte[] bytes)
	{
		if( 0 < bytes.length )
		{
			// The first non-empty array is copied into the backing array, so later writes
			// to it by the caller do not show through getData().
			if( 0 == data.length )
			{
				data = bytes.clone();
			}
			else
			{
				// create a new byte array of the new size, and then
				// copy the previous array contents and the array to
				// be appended.
				byte[] tmpData = data;
				// Example: 5 held bytes plus 3 appended gives an 8-byte array, with the old bytes
				// at 0-4 and the new ones at 5-7.
				data = new byte[tmpData.length + bytes.length];
				System.arraycopy(tmpData, 0, data, 0, tmpData.length);
				System.arraycopy(bytes, 0, data, tmpData.length, bytes.length);
			}
		}
	}
}

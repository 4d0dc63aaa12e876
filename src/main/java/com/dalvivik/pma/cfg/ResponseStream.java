package com.dalvivik.pma.cfg;

import java.io.InputStream;
import java.io.PipedInputStream;

import com.dalvivik.pma.ctrlport.ProtocolReader;

/**
 * Collects a single response from the ProtocolReader pipe. Bytes can be read with read() only
 * after the end marker has been seen.
 */
class ResponseStream extends InputStream {
	protected ProtocolReader controller;
	protected String command = null;
	protected PipedInputStream pipe = null;
	protected int length = 0;
	protected int readPos = 0;
	protected byte[] request = null;
	protected byte[] buffer = null;
	protected boolean done = false;
	protected boolean cancelled = false;
	private boolean expectPoll;
	

	public ResponseStream() {
		super();
	}
		
	public ResponseStream(ProtocolReader pc, String command, byte[] request, int buffSize) {
		super();
		this.controller = pc;
		this.command = command;
		this.request = request;
		this.buffer = new byte[buffSize];
		
		// The stream is registered with the reader during construction, before readResponse sends
		// the request.
		controller.writeStream(this, command);
		pipe = controller.getInputStream(this, command);
	}
	
	public ResponseStream(ProtocolReader pc, String command, byte[] request, int buffSize, boolean poll) {
		this(pc, command, request, buffSize);
		expectPoll = poll;
	}
	

	public int getLength() {
		return length;
	}
	
	
	public boolean awaitCompletion() {
		// Polls every 100 ms. Returns false only if the stream was cancelled before the end marker
		// arrived.
		while(!cancelled && !done) {
			try { Thread.sleep(100); } catch(Exception e) { };
		}
		return done;
	}
	
	
	/** Sends the request, if any, then repeatedly reads what it can get and appends it to the buffer,
	 * until the end of the message is reached or the stream is cancelled.
	 * Caller must check {@link #getLength()} to see how many bytes were read.
	 */
	public void readResponse() {
		try {
			if(!cancelled) {
				if(request != null) controller.write(request);
				
				// loop to retrieve data, and exit when the message is complete
				while (!cancelled && !done) {
					
					if (length == buffer.length) {
						cancelled = true;
						break;
					}
					// Up to 512 bytes land at offset length, never more than the space left.
					int lastRead = pipe.read(buffer, length, Math.min(512, buffer.length - length));
					
					if(lastRead < 0 ) break;
					
					length += lastRead;
					
					// a trailing 0x06 marks the end of the message
					if (buffer[length - 1] == 0x06) {
						// The 0x06 marker is dropped from the length, so it never appears in
						// getData().
						--length;
						if(expectPoll) {
							// In poll mode the code waits 500 ms after a marker and finishes only
							// if no more bytes have arrived. If more came, the marker is kept as
							// data.
							Thread.sleep(500);
							// more data may still follow the end marker
							if (pipe.available() == 0) {
								done = true;
							} else {
								++length;
							}
						} else
							done = true;
					}
				}
			}
		} catch (Exception e) {
			System.out.println(e);
			cancelled = true;
		}
		try {
			controller.removeStream(this, command);
			controller.releaseStream(this, command);
		} catch (Exception e) {
			System.out.println(e);
		}
	}
	
	
	public byte[] getData() {
		byte[] data = new byte[length];
		System.arraycopy(buffer, 0, data, 0, length);
		return data;
	}
	

	public int read() {
		if (done && readPos < length) {
			return buffer[readPos++] & 0xff;
		} else {
			return -1;
		}
	}
	
	
	public void cancel() {
		cancelled = true;
	}

}

package com.dalvivik.pma.cfg;

import java.io.InputStream;

import com.dalvivik.pma.ctrlport.ControlPortReader;

/**
 * Reads a command's reply from a control port into a fixed buffer, and can restart reading after
 * the consumed bytes are counted.
 */
class PortReadTask extends BufferedReadTask 
{  
	private int baseOffset = 0;
	private boolean waiting = true;

	// constructor  
	public PortReadTask(ControlPortReader cport, String port, byte [] cmd, 
			int blkSize)
	{  
		this.port = cport;
		this.commandName = port;
		this.request = cmd;
		// Reads go in 512-byte chunks, so blkSize should leave room for the whole reply.
		this.buffer = new byte[ blkSize ];
	}  

	/**
	 * Position across all reads since construction: bytes consumed in earlier rounds plus bytes
	 * read in this one.
	 */
	public int getTotalRead() {
		return baseOffset+bytesRead;
	}

	public void selectChannel(int channel) {
		//
		//	Channel
		//
		request[1] = (byte) (0x41 + channel);  

		// Only the first selection pauses and releases the reader waiting in readData.
		if ( waiting ) {
			waiting = false;
			try { Thread.sleep(500); } catch (InterruptedException e) {} 
		}
		
	}

	// start read task
	public void readData() 
	{  
		// thread termination  
		if (aborted) 
			return;  

		// wait until a channel has been selected
		while ( waiting ) {
			try { Thread.sleep(100); } catch (Exception e) {}
		}
		boolean opened = false;
		try 
		{  
			//
			//	Opens port
			//
			this.port.write(this, this.commandName);  
			opened = true;

			//
			// Gets port input stream
			//
			InputStream input = this.port.getStream(this, this.commandName);  

			//
			// Sends command
			//
			this.port.send( this.request );		

			// Reads until end of stream or stop
			while (!aborted && !done) 
			{  
				// Reads from port
				int isread = input.read( buffer, bytesRead, Math.min(512, buffer.length - bytesRead)); 
				// End of stream ends the read loop; any other count is appended.
				if ( isread == -1 ) {
					done = true;
					continue;
				}

				bytesRead += isread;
				if ( bytesRead == buffer.length ) {
					done = true;
				}
			}  
			//
			// Flushes port
			//
			this.port.flush(this, this.commandName);  

			//
			// Closes port
			//
			this.port.putObject(this, this.commandName);  
			opened = false;
		}  
		catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}
		finally {
			if ( opened ) {
				try {
					this.port.flush(this, this.commandName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					this.port.putObject(this, this.commandName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}  

	//  
	//	resets the counters and reads again
	//  
	public void reset() 
	{  
		// Must run before bytesRead is cleared so getTotalRead stays continuous.
		baseOffset += readPos;
		readPos = 0;
		bytesRead = 0;  
		done = false;  

		// do reading on another thread  
		new Thread() 
		{  
			public void run() { readData();  }
		}.start();  
	} 	
}

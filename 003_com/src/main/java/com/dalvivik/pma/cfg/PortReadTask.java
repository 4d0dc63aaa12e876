package com.dalvivik.pma.cfg;

import java.io.InputStream;

import com.dalvivik.pma.ctrlport.ControlPortReader;
import com.dalvivik.pma.ctrlport.PortInputStream;

/**
 * Reads a command's reply from a control port into a fixed buffer, and can restart reading after
 * the consumed bytes are counted.
 */
class PortReadTask extends PortTask 
{  
	private int baseOffset = 0;
	private boolean waiting = true;

	// constructor  
	public PortReadTask(ControlPortReader cport, String port, byte [] cmd, 
			int blkSize)
	{  
		this.controlPort = cport;
		this.portName = port;
		this.command = cmd;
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
		command[1] = (byte) (0x41 + channel);  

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
		if (stopped) 
			return;  

		// wait until a channel has been selected
		while ( waiting ) {
			try { Thread.sleep(100); } catch (Exception e) {}
		}
		try 
		{  
			//
			//	Opens port
			//
			this.controlPort.write(this, this.portName);  

			//
			// Gets port input stream
			//
			InputStream input = new PortInputStream(this.controlPort.getStream(this, this.portName));  

			//
			// Sends command
			//
			this.controlPort.send( this.command );		

			// Reads until end of stream or stop
			while (!stopped && !finished) 
			{  
				// Reads from port
				int isread = input.read( buffer, bytesRead, 512); 
				// End of stream ends the read loop; any other count is appended.
				if ( isread == -1 ) {
					finished = true;
					continue;
				}

				bytesRead += isread;
			}  
			//
			// Flushes port
			//
			this.controlPort.flush(this, this.portName);  

			//
			// Closes port
			//
			this.controlPort.putObject(this, this.portName);  
		}  
		catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}
	}  

	//  
	//	resets the counters and reads again
	//  
	public void reset() 
	{  
		// Must run before bytesRead is cleared so getTotalRead stays continuous.
		baseOffset += consumed;
		consumed = 0;
		bytesRead = 0;  
		finished = false;  

		// do reading on another thread  
		new Thread() 
		{  
			public void run() { readData();  }
		}.start();  
	} 	
}

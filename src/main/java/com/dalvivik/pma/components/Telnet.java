package com.dalvivik.pma.components;

import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.NameValuePair;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.util.StringTokenizer;
import java.util.Vector;

public class Telnet {

	protected boolean portOpen = false;
	protected int psPort = 23;
	protected Socket socket;
	protected DataInputStream in;
	protected PrintWriter out;

	protected volatile boolean fRunning = false;
	protected volatile boolean fInterrupted = false;

	protected static final Boolean set = new Boolean(true);
	protected static final Boolean clear = new Boolean(false);

	public static final long TwoSecs = 2000;
	public static final long FiveSecs = 5000;
	
	byte[] testBuf;	
	protected String login = "";
	protected String password = "";
	protected String printerIPAddr = "";
	protected PrinterProperties pp;

	public static final char CR = '\r';
	public static final char LF = '\n';
	public static final String CRLF = CR + "" + LF;

	public Telnet() {
	}

	/**
	 * Initialize Telnet session
	 * 
	 * @param printerIPAddr
	 * @param login
	 * @param password
	 * @return boolean / true if the connection was opened
	 */
	 public boolean init( String printerIPAddr, String login, String password){
		 
		boolean openedConn = false;
		this.login = login;
		this.password = password;
		this.printerIPAddr = printerIPAddr;

		// A stream left from an earlier session does not count when this open fails.
		if (!openPort( printerIPAddr ) || in == null){
			openedConn = false;
		} else {
			openedConn = true;
		}
 		// The properties are looked up after the port is opened. findMatch and readResponse read
 		// pp later to choose the timeout and the address to cut at.
 		pp = ProductFrame.getPdb().findPrinterProperties(printerIPAddr);
		return openedConn;
	 }
	
	/**
	 * Send telnet command to the printer
	 * 
	 * @param telnetCmd
	 * @return String / printer response
	 */
	public String sendCommand( String telnetCmd  )
	{
		
		if( openTelnetSession()){
			try {
				out.printf("%s%s", telnetCmd, CRLF);
			} catch (Exception e) {
				System.out.println(e);
			}
			//Allow time for response to arrive from printer!
			try {
				// The fixed pause gives the printer time to start replying before readResponse
				// polls the stream.
				Thread.sleep(200);		
			} catch (InterruptedException e) {
				;
			}	
			return readResponse(false);		
		} else {
			return "Error: Failed to open Telnet connection";
		}
	}	
	/**
	 * This function gets the Native IP Address of device
	 * 
	 * @param telnetCmd
	 * @return
	 */
	public String getNativeIP( String telnetCmd  )
	{
		
		if( openTelnetSession()){
			try {
				out.printf("%s%s", telnetCmd, CRLF);
			} catch (Exception e) {
				System.out.println(e);
			}
			//Allow time for response to arrive from printer!
			try {
				Thread.sleep(200);		
			} catch (InterruptedException e) {
				;
			}
			return readResponse(true);
		} else {
			return "Error: Failed to open Telnet connection";
		}
	}	

	/**
	 * Pulls out the values of requested 'items' from the PS telnet command response
	 * 
	 * @param response
	 * @param String[] items
	 * @return Vector / values from the response
	 */
	public Vector readValues( String response, String[] items ) {
		Vector  nameValue = new Vector();
		// StringTokenizer treats every character of the separator as a delimiter. With "\r\n",
		// either character splits a line, and empty lines are never returned.
		StringTokenizer st = new StringTokenizer(response, System.getProperty("line.separator"));
		int     vCount = st.countTokens();

		String[] tempValues = new String[vCount];

		int i, j;
		for( i = 0; i < vCount; i++ ){
			tempValues[i] = st.nextToken();
		}
		
		// Strip off entries from tempValues that are not elements in items
		// also trim spaces from before and after the value.
		for( i = 0; i < items.length; i++){
			for( j = 0; j < tempValues.length; j++){
				// The check is > 0, so an item found at the very start of a line is not matched.
				// Every line containing the item adds its own pair, so the same name can appear
				// more than once. Example: the line "  Speed: 10" with the item "Speed:" gives the
				// pair ("Speed:", "10").
				if( tempValues[j].indexOf(items[i]) > 0 ){
					String name = items[i];          // get the element from items []
					String value = tempValues[j].substring( tempValues[j].indexOf(items[i]) + items[i].length(), tempValues[j].length() );    // get the value from the response
					value = value.trim();
					nameValue.addElement(new NameValuePair( name, value )); // Add element and value to nameValue structure
				}
			}
		}
		return nameValue;
	}
	/**
	 * Reads chars from the printer until the match character(s)
	 * are found.  Gives up after TwoSecs, or FiveSecs when NAT is used
	 * or the printer properties are unknown.
	 * 
	 * @param Match String
	 * @return boolean found or not
	 */
	public boolean findMatch(String match) {
		byte[]  compare;
		byte    tempByte = '*';
		boolean mismatch = false;
		boolean timedOut = false;
		boolean found = false;
		compare = new byte[25];
		
		long timeoutTime;
		
		// No printer properties or NAT in use gets the longer five second window; only known,
		// non-NAT printers get two seconds.
		if (pp != null && pp.isNATUsed) { 
			timeoutTime = FiveSecs;
		} else if (pp == null) {
			timeoutTime = FiveSecs;
		} else {
			timeoutTime = TwoSecs;
		}

		try
		{
			byte[] matchBytes = match.getBytes();
			long startOfSearchTime = System.currentTimeMillis();
			long currentTime;
			while( !found && !timedOut )
			{
				// Reaching the limit only marks the timeout; the rest of this pass still runs, so
				// one more byte may be read before the loop ends.
				if ( (currentTime = System.currentTimeMillis()) - startOfSearchTime >= timeoutTime )
					timedOut = true;
				if ( in.available() == 0 ) {
					Thread.sleep(10);  // no data available to read right now, sleep for a while
				} else {
					tempByte = in.readByte();
					if( tempByte == matchBytes[0] )
					{
						compare[0] = tempByte;
						// Once the first byte matches, the following bytes are read with blocking
						// readByte calls, outside the timeout check. The compare buffer is 25
						// bytes, so a match string longer than 25 bytes would overrun it.
						for( int i = 1; i < match.length(); i++ )
						{
							compare[i] = in.readByte();
							if( compare[i] != matchBytes[i] ){
								new String(compare);
								// On a mismatch, the bytes read so far are consumed and dropped.
								// The search resumes from the next unread byte, not from inside
								// the failed attempt.
								mismatch = true;
								break;
							}
						}
						if( !mismatch ){
							new String(compare);
							found = true;
						}
						else 
							mismatch = false;
					} //if
				}
			}
		}
		catch (Exception e) {
			System.out.println(e);
		}
		return( found );
	}

	/**
	 * Logs in and opens the session using login and password.
	 * 
	 * @return true if session opened succesfully
	 */
	public boolean openTelnetSession()
	{
		boolean opened = false;

		try {
				// The steps must run in this order: wait for the login prompt, send the login,
				// wait for the password prompt, send the password, then wait for the shell prompt
				// built from the login name.
				if( !findMatch("login:") )	
					throw new Exception("Error: Could not find the login prompt.");
				out.printf("%s%s", login, CRLF);
		
				if( !findMatch("Password:") )	
					throw new Exception("Error: Could not find the password prompt.");

				// A null password is sent as an empty line, so accounts with no password can still
				// answer the prompt.
				if(password == null)
				{
					out.printf("%s", CRLF);
				} else 
				{
					out.printf("%s%s", password, CRLF);
				}	
				Thread.sleep(200);

				// The session counts as open only if the "<login>>" prompt appears within the
				// findMatch timeout.
				if ( findMatch(login+">") ) {
					opened = true;
				}		
		}
		
		catch (Exception e) {
			System.out.println(e.getMessage());
		}

		return opened;
	}
	/**
	 * Reads and discards whatever is currently in the input buffer.
	 */
	private void getPrompt()
	{
		byte tempByte = '*';
		boolean flushed = false;
		int k = 0;
		testBuf = new byte[500];
		try
		{
			
			// continue reading characters until the buffer is empty
			while( !flushed )
			{
				if ( in.available() == 0 ){
					flushed = true;
				} else {
						tempByte = in.readByte();
						testBuf[k++] = tempByte;
				}
			}
		}
		catch (Exception e) {
			System.out.println(e);
		}
		
	}
	/**
	 * Reads from printer until the login prompt appears or the read times out.
	 * 
	 * @return String / the printer response
	 */
	private String readResponse(boolean ipAddressOnly)
	{
		byte[] responseBuffer;
		byte tempByte = '*';
		String response = "";
		boolean timedOut = false;
		boolean flush = false;
		// The response is collected in a fixed 10000 byte buffer. A longer reply ends in an
		// exception that is printed, and the result is the empty string.
		responseBuffer = new byte[10000];
		int k = 0;
		testBuf = new byte[1000];
		try
		{
			long startOfSearchTime = System.currentTimeMillis();
			long currentTime;
			while( !flush && !timedOut )
			{
				if ( (currentTime = System.currentTimeMillis()) - startOfSearchTime >= FiveSecs )
					timedOut = true;
				if ( in.available() == 0 ){
					// The whole buffer, including its unfilled zero bytes, is searched each time
					// the stream runs dry. The prompt ends the read only when it is found after
					// position 0.
					String tempStr = new String(responseBuffer);
					String prompt = login + "> ";
				    if (tempStr.indexOf(login + ">") > 0) {
				    	flush = true;
				    } else {
				    	Thread.sleep(10);  // no data available to read right now, sleep for a while
				    }
				} else {
					tempByte = in.readByte();
					responseBuffer[k++] = tempByte;
				}
			}
			if( flush && !timedOut){
				String tempStr = new String(responseBuffer);
				// In this mode the result is the text before the first ':' on the first line that
				// contains "guest" after its first character. If no line qualifies, the empty
				// string is returned.
				if( ipAddressOnly){ 
					StringTokenizer stok = new StringTokenizer(tempStr,"\n");
					int count = stok.countTokens();
					for(int i = 0; i < count; i++ )
					{
						String nextLine = stok.nextToken();
						if( nextLine.indexOf("guest") > 0 ){
							StringTokenizer stok1 = new StringTokenizer(nextLine,":");
							response = stok1.nextToken();
							
							return response;
						}
					}
				} else {
					int indexofIPAddr = 0;
					if( pp != null && pp.isNATUsed ){
						// Under NAT the printer echoes its native address, so the reply is cut at
						// the last occurrence of that address instead of the address used to
						// connect.
						indexofIPAddr = tempStr.lastIndexOf( pp.nativeAddress );
					} else {
						indexofIPAddr = tempStr.lastIndexOf( printerIPAddr );
					}
					// The result runs from index 1 up to the last occurrence of the address,
					// skipping the first byte. An address found at index 0 or 1 yields the error
					// text.
					if ( indexofIPAddr > 1 ) {
						response = tempStr.substring(1,indexofIPAddr);
					} else {
						response = "Error: Could not find index of IP Address";
						System.out.println(response);
					}
				}				
			}
		}
		catch (Exception e) {
			System.out.println(e);
		}

		return( response );
	}
	/**
	 * Get the number of bytes in the input buffer
	 * 
	 * @return Number of the bytes in the buffer
	 */
	public int available() throws IOException {
		// When no connection is open this reports 0 instead of failing.
		return (in != null) ? in.available() : 0;
	}

	/**
	 * <p>
	 * Attempt to open the connection until the specified timeout has occurred.
	 * Connector will return the Socket when connection is established or
	 * return null if timeout has occurred. It will propagate the Exception if
	 * the one is thrown during connection processing.
	 * </p>
	 * 
	 * <p>
	 * The timeout specification includes the operating system connection overhead 
	 * such as name resolution. 
	 * </p>
	 * <p>
	 * <ul>
	 * <li>timeout < 0 -> blocking</li>
	 * <li>timeout == 0 -> no wait -> connection will immediately either succeed or timeout</li>
	 * <li>timeout > 0 -> effective timeout </li>
	 * </ul>
	 * <p>
	 * <b>Warning!</b> The created socket, when timeout == 0, will remain open.
	 * Use the connection to determine if connection was successful or
	 * surrender control of managing the socket to the garbage collector by 
	 * ignoring the new connection altogether.
	 * Use at your own risk.
	 * </p> 
	 */
	private class Connector implements Runnable 
	{
		private String address = "";
		private int port = 0;
		private boolean mDoneWaiting = false;
		private Object mSocketOrException = null;

		/**
		 * Constructs a connector for the address and port specified 
		 */
		public Connector( String address, int port )
		{
			this.address = address;
			this.port = port;
		}

		/** 
		 * Connects and returns a socket connection if it was able to connected
		 * within the timeout specified.  
		 * 
		 * @param timeout the number of milliseconds to wait
		 * @return the opened socket within the timeout
		 * @exception SocketException Socket problems
		 * @exception InterruptedException Thread problems
		 */
		public synchronized Socket connect(long timeout) throws SocketException, InterruptedException{
			try
			{
				// If the worker thread has already stored a result, no waiting happens.
				if (mSocketOrException == null) {
					if (timeout < 0) {
						wait();
					} 
					else{
						// Reached only when timeout is 0, so a zero timeout returns null at once.
						if (timeout <= 0)
							return null;
						wait(timeout); // wait only for 'timeout' ms
					} 
				}
			}
			finally
			{
				// This is set in finally so that a worker finishing after the wait will not store
				// its socket for a caller that has already given up.
				mDoneWaiting = true;
			}

			if (mSocketOrException instanceof Socket) {
				return (Socket) mSocketOrException;
			}
			else if (mSocketOrException instanceof InterruptedIOException) {
				throw new InterruptedException();
			}
			else if (mSocketOrException instanceof Exception) {
				throw new SocketException("Unable to connect to " + address + ", " + ((Exception) mSocketOrException).getMessage());
			}
			else
				return null;
		}

		/**
		 * Worker thread that actually opens up the Socket to the supplied 
		 * address and port.  Upon successful connection it will notify the 
		 * connect() method.
		 */
		public void run(){
			try
			{
				// The outer socket field is assigned even when the connection arrives after
				// connect() has timed out. closePort closes whatever this field holds.
				socket = new Socket(address, port);
				synchronized(this)
				{
					if (!mDoneWaiting)
					{
						mSocketOrException = socket;
						notify();
					}
				}
			}
			catch (Exception e)
			{
				synchronized(this)
				{
					mSocketOrException = e;
					notify();
				}
			}
		}
	}//end Connector
	/**
	 * Opens the port to this printer.
	 * Uses a thread to open the Socket so that it doesn't block if the connection
	 * can't be made immediately.
	 */
	private boolean openPort( String psIPAddr )
	{
		if(!portOpen){
			// This always connects to port 23, whatever psPort holds.
			Connector connector = new Connector(psIPAddr, 23);
			Thread sktThread = new Thread(connector);
			sktThread.start();
			
			try {
				socket = connector.connect(FiveSecs);
				// Reference assigned to socket, open successful
				if(socket != null){
		            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		            out = new PrintWriter(socket.getOutputStream(), true);
		            portOpen = true;
				}else{
					// After a timeout the worker thread is interrupted, but a blocking Socket
					// constructor is not guaranteed to stop because of this.
					sktThread.interrupt();
				}
			} catch (IOException e) {
				System.out.println("Exception occured trying to open the socket.");
			} catch (InterruptedException ie){
				sktThread.interrupt();
			} 
		}	
        return( portOpen );
	}

	/**
	 * Closes the port if it has been opened
	 * 
	 * @return boolean / true if port is closed
	 */
	private boolean closePort()
	{
		try {
			if (portOpen) {
				socket.close();
				// A two second pause follows the close before portOpen is cleared.
				Thread.sleep(2000);
				portOpen = false;
			}
		}
		catch (Exception e){
			System.out.println(e);
		}
	    return( true );
	}
	
	/**
	 * Logs out of the Telnet command session
	 * Closes port
	 * 
	 */
	public void closeTelnetSession()
	{
		try {
			// If the port never opened, out is null. The resulting exception is printed and the
			// close still proceeds.
			out.printf("%s%s", "exit", CRLF);
		}
		catch (Exception e){
			System.out.println(e);
		}
		if (fRunning)
	        fInterrupted = true;

		if (portOpen) {
	        closePort();
		}
	}
}

package com.dalvivik.pma.session;

import com.dalvivik.pma.file.ByteStreamDecoder;
import com.dalvivik.pma.file.HexDigits;
import com.dalvivik.pma.ctrlport.SessionConnectThread;
import com.dalvivik.pma.ctrlport.ControlPort;
import com.dalvivik.pma.ctrlport.ModemController;
import com.dalvivik.pma.ctrlport.SessionSerialPort;
import com.dalvivik.pma.ctrlport.ProtocolReader;
import com.dalvivik.pma.ctrlport.SocketCtrlPort;
import com.dalvivik.pma.pdb.PrinterCommConstants;
import com.dalvivik.pma.pdb.PrinterController;
import com.dalvivik.pma.pdb.PrinterProperties;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.security.SecureRandom;

import javax.swing.Timer;

public 
class PrinterSession 
    implements PrinterCommConstants,
		       SessionListener,
		       ActionListener 
{
	
	/**
	 * COMMENT: Indicates the control port used for current connection
	 */
	public ControlPort controlPort = null;
	
	/**
	 * COMMENT: Indicates the probe port used for network probing
	 */
	public ControlPort probePort = null;
	
	public int accessMethod = 100;
	
	public ProtocolReader sessionWorker = null;
	
	protected PrinterProperties printerProperties;
	
	public String password = "          ";
	
	public boolean sessionOpen = false;
	
	/**
	 * COMMENT: For status notification
	 */
	public SessionStatus statusNotifier = new SessionStatus();
	
	protected int softwareId = -1;
	
	protected int softwareVersionId = -1;
	
	protected ModemController modemSession = null;  

	protected byte[] pendingBytes = null;  
	
	protected int pendingIndex = 0;  

	/**
	 * COMMENT: A boolean to say whether you get a trace or not.
	 */
	protected boolean traceEnabled = false;
	
	protected boolean timerSuppressed = false;
	
	protected volatile boolean busy = false;

	/** Makes the check and the setting of busy one step. */
	private final Object writeLock = new Object();
	
	protected boolean reconnecting = false;
	
    private PrinterController controller;
	
	protected byte[] randomKey = new byte[12];
	
	protected int securityViolations = 0;
	
	protected int retryLimit = 0;
	
	/**
	 * Milliseconds
	 */
	protected final static int SESSION_TIMEOUT_MS = 600000;
	
	protected Timer keepAliveTimer;
	
	protected SessionConnectThread connectThread;
	
	public PrinterSession(PrinterController controllerIn)
	{	
		controller = controllerIn;
		keepAliveTimer = new Timer(SESSION_TIMEOUT_MS, this);  //actionListener					
	}
	
	protected void startWorker()
	// setup the reader worker thread
	{
		sessionWorker = new ProtocolReader();
		sessionWorker.setSession(this);
		sessionWorker.setCtrlPort(controlPort);
	}
	

	/*
		openSession()
		Open a session.
		Uses connect(), beginSession() and disconnect()
		Invoked from Controller to begin communication
	*/
	public boolean openSession()
	{
		if (!connect())
			return false;
			
		//Set up the reader worker thread
		startWorker();
		
		// beginSession()
		if (!beginSession())
		{
			if (controller.isBusy())
				statusNotifier.setStatus(12);
			else if (accessMethod != 1 && accessMethod != 0)
				statusNotifier.setStatus(26);
			else
				statusNotifier.setStatus(24);
		}

		if (!sessionOpen)
		{
			disconnect();
		}
		else if ( (accessMethod == 4 || accessMethod == 5) &&
				printerProperties.getModemProps().getEnableCallBack())
		{
			String callBackNumber = printerProperties.getModemProps().getCallBackNumber() + "*";
			sendOptionalTimeout((new String('\u001f'+callBackNumber)).getBytes(), false);
			statusNotifier.setStatusDetail(5,callBackNumber, 0);
			
			//Pause here to give modem time to build the dial-out string
			pause(3000);

			//Stop the reading thread
			sessionWorker.requestStop();
			while (sessionWorker.isAlive())
			{
				pause(10);
			}
			sessionWorker = null;
			
			sessionOpen = false;
			
			if (modemSession.hangUp())
			{
				if (!modemSession.waitForConnect(80))    // Can't wait forever...
				{
					// The call-back isn't answering so bail!
					if (!controlPort.closePort())
					{
						statusNotifier.setStatus(39);
					}
					controlPort = null;
				}
				else
				// must be connected, so proceed to opening session
				{
					startWorker();
					if (!beginSession())
					{
						if (controller.isBusy())
							statusNotifier.setStatus(12);
						else
							statusNotifier.setStatus(26);
						disconnect();
					}
				}	
			}
		}
			
		if (sessionOpen)
		{
			// start the timer
			keepAliveTimer.start();
			setTimerSuppressed(false);
		}
		return sessionOpen;
	}


    /** 
	 * @return
	 */
	public boolean connect() {
		boolean success = true;
		if  (printerProperties != null)
        {
            accessMethod = printerProperties.getAccessMethod();

            // establish the control port 
			switch (accessMethod)
			{
				case 0:
				case 1:
					controlPort =  new SocketCtrlPort();
	                controlPort.setParent(this);
	                controlPort.setHostName(printerProperties.getIpAddress());
					controlPort.setPort(printerProperties.getTcpPort());
	                retryLimit = 15;	
	                connectThread = new SessionConnectThread(this, printerProperties.getTimeOut());
	                break;
				case 2:
				case 3:
				case 4:
				case 5:
                    controlPort = new SessionSerialPort();
                    controlPort.setPort(printerProperties.getSerialSettings());
                    retryLimit = 10;//reconnect attempts for serial
                    connectThread = new SessionConnectThread(this, 10);
                    break;
				default:
					return false;
	        }
			
			connectThread.start();
			int loop = 0;
			
			while ((connectThread.isAlive()) && (!connectThread.isInterrupted())
							&& (!controller.isBusy()))
			{
				if (loop++%50 ==0)
					statusNotifier.setStatusDetail(10, "", 0);	
				pause(100);
			}
			
			if (controller.isBusy())
			{
				statusNotifier.setStatusDetail(12, "", 0);
				return false;
			}
			
			int error = connectThread.getErrorCode();
			
			if (error != -1)
			{
				statusNotifier.setStatus(error);
				return false;
			}
			
			if (connectThread.isTimedOut())
			{
				statusNotifier.setStatus(37);
				return false;
			}
        	
            // Modem access: initialise the modem and dial
            if ((accessMethod == 4) || (accessMethod == 5)) 
            {
				modemSession = new ModemController();
				success = modemSession.initModem(this);
				if (success)
				{
					success = modemSession.dial();
				}
				if (!success)
					controlPort.closePort();
            }
		}  // if printer properties
		else
        {
			// Flag a session error arising 'cos no printer properties have been set
			System.out.println("Session error: No printer properties set");
		}
		return success;
	}
    

	protected boolean sendChallenge()
	{
		//Send ESC
		sendByteOptionalTimeout((byte)27, false);
		String passwordStr = new String('\u0018'+password.substring(0,10));
		//Send random key
		SecureRandom randomObj = new SecureRandom();
		randomObj.nextBytes(randomKey);
		
		// Limit random key to valid 6-bit printable chars
		for (int i = 0; i < 12; i++)  
		{
			randomKey[i] &= 127;			// Clear bit 7 and set bit 6
			randomKey[i] |= 0x40; 
		}
		
		// Send the header and random-key				
		String sendKey = passwordStr + (new String(randomKey));
		sendOptionalTimeout(sendKey.getBytes(), false);
		
		// Wait for a response.  If none comes back, flush the prompt
		// and try again.
		if (waitForResponse())
		{
			return true;
		}
		
		System.out.println("No response, trying to exit debugger");
		writeCommand("");
		
		//Flush whatever prompt was in progress
		flushCommand();
		
		//Retry the header and random-key send
		sendOptionalTimeout(sendKey.getBytes(), false);
		return	waitForResponse();
	
	}
	
	protected boolean beginSession()
	{
		sessionWorker.writeStream(this, "INITSESN");
		pendingBytes = null;
		pendingIndex = 0;
		
		// Send the header and random-key, and see if you get something
		boolean success = sendChallenge();
		if (success)
		{
			byte [] readResponse  = new byte [1];		
			boolean challengeHandled = false;

			// Read back first character.  An '@' starts a
			// secured-initial-frame; the response byte follows it.
			readBytes(readResponse.length, readResponse);			
			if (readResponse[0] == 64)
			{
				challengeHandled = verifyChallenge(readResponse[0]);
				if (!challengeHandled)
					readBytes(readResponse.length, readResponse);
			}
			else
			{
				sendByteOptionalTimeout((byte)27, false);
			}

			if (!challengeHandled)
			{
				switch (readResponse[0])
				{
					case 51:
						// The session is ready to accept commands
						sessionOpen = true;
						securityViolations = 0;    // Reset count
						
						// Read printer ID
						readPrinterIds();
						System.out.println("Session correctly opened");
						break;
					case 52:
						statusNotifier.setStatus(20);
						break;
					case 53:
						statusNotifier.setStatus(19);
						break;
					case 55:
						statusNotifier.setStatus(22);
						break;
					case 56:
						sessionOpen = true;
						securityViolations = 0;    // Reset count
						statusNotifier.setStatus(23);
						readPrinterIds();
						break;
					case 57:
						System.out.println("Security violation");
						statusNotifier.setStatus(36);
						break;
					default:
						System.out.println("Unexpected response on begin session: " +readResponse[0]);
						statusNotifier.setStatus(38);
						break;
				}   // End case statement
			}
		}

		sessionWorker.removeStream(this,"INITSESN");
		
		return success;
	}  // beginSession()

	/**
	 * Reads the secured-initial-frame, verifies the printer's key and
	 * answers with the scrambled key.
	 * 
	 * @param byteIn Response byte
	 * 
	 * @return TRUE if the frame could not be read
	 */
	protected boolean verifyChallenge(byte byteIn)
	{
		byte[] readStr = new byte[1];  // We need bytes not character data here

		ByteStreamDecoder sixBitString = new ByteStreamDecoder();
		sixBitString.feed(byteIn);

		boolean doneFlag = false;
		boolean found = false;
		
		do
		{							
			if (!readBytes(readStr.length, readStr))
			{
				// response timeout or error, so bail out		
				return true;
			}
			
			int result = sixBitString.feed(readStr[0]);
			if (result == -1)   // frame could not be decoded
			{
				doneFlag = true;
				continue;
			}
			if (result == 2)    // a complete value was decoded
			{	
				if(sixBitString.getLastValue() == 24)  // 0x18
				{
					found = true;
					continue; // found it
				}
				else
				{
					// The line is corrupted.
					doneFlag = true;
				}
			}
						
		} while (!found && !doneFlag);
		
		if (found)
		{	
			byte [] lockBuffer = sixBitString.getBytes();
			
			// Verify the key
			byte [] encodedLocalKey = new byte [12];
			int lockIndex = 0;	// Where we are copying out from
			int localIndex = 0;	// Where we are copying in to
			byte [] rxLocalKey = new byte [12];
			
			
			for (int i = 0; i < 12; i++)
			{
				encodedLocalKey[localIndex++] = lockBuffer[lockIndex++];
				rxLocalKey[i] = lockBuffer[lockIndex++]; 
			}
			
			SessionCipher encodeVector = new SessionCipher(randomKey);
			boolean success = encodeVector.verify(encodedLocalKey);
		
			if (success)
			{
				SessionCipher decodeVector = new SessionCipher(rxLocalKey);
				byte[] scrambledKey = decodeVector.scramble();
				sendAndWait(scrambledKey,10);
			}
			else
			{
				securityViolations++;
				
				if (securityViolations == 3)
				{
					// Alas, the third strike is out, you're fired!
					statusNotifier.setStatus(36);
					System.out.println("Third security violation:  Printer Manager locked");
					
					while(true);  // Lock up
				}	

				sendOptionalTimeout((new String("@@@@@@@@@@@@")).getBytes(), false);
			}
		}

		return doneFlag;
	}
	
	// session does its own disconnect from printer, which it allows to reset
	public boolean closeSession(boolean forceClose)
	{ 
		if (!sessionOpen)
			return false;

		sessionOpen = false;
		// Stop the timer so we send no more blanks
		keepAliveTimer.stop();
		pause(1000);  
		if (sessionWorker != null)
		{
			sessionWorker.writeStream(this, "INITSESN");

			if (forceClose)
			{
				sendByteOptionalTimeout((byte)26, false);
				pause(2000);  //Give the printer time to handle command	
				sendByteOptionalTimeout((byte)16, false);
			}
			else
			{	
				if (requestClose())
				{	
					byte [] instr = new byte [1];
					readBytes(instr.length, instr);
					
					sessionWorker.removeStream(this, "INITSESN");
					
					switch (instr[0])
					{
						case 49:
							System.out.println("Session correctly closed");
							break;
						case 50:
							statusNotifier.setStatus(21);
							System.out.println("Session correctly closed Printer Not Password Protected");
							break;
						case 53:
							statusNotifier.setStatus(19);
							break;
						default:
							System.out.println("Unexpected session close response " + instr[0]);
							statusNotifier.setStatus(38);
							// Stream error, so the session is still regarded as open
							sessionOpen = true;
					}
				} 
				else  // requestClose failed
				{
					sessionWorker.removeStream(this, "INITSESN");
					sessionOpen = true;  // Reset back to open
				}
			}
			disconnect();
		} // if data-mode stream not-null

		accessMethod = 100;
		return !sessionOpen;
		
	} // Close session

	/** 
	 * @return
	 */
	protected boolean requestClose() {
		sendByteOptionalTimeout((byte)26, false);
		return waitForResponse();
	}
	
	
	protected void disconnect()
	{
		//The following should free up the reader worker thread
		sessionWorker.requestStop();
							
		while (sessionWorker.isAlive())
		{
			pause(10);	
		}
					
		if ((accessMethod == 4)  || (accessMethod == 5))
			modemSession.hangUp();

		if (!controlPort.closePort())
		{
			statusNotifier.setStatus(39);
		}

		sessionWorker = null;
		
		controlPort = null;
	}
	
	private boolean waitForResponse()
	{
		int tries = 0;
				
		do
		{
			if (sessionWorker.availableBytes(this, "INITSESN") != 0)
			{
				
				return true;
			}
			
			// use this time as a 1-second wait for control port to settle
			pause(1000);
			if (controller.isBusy())
				return false;
		} while (++tries < retryLimit);
		
		return false;
	}
	
	private boolean readBytes(int length, byte[] dest)
	{
		int inCount = 0;
		while (inCount < length)
		{	
			if (pendingBytes != null && pendingIndex <= (pendingBytes.length - 1))
			{
				dest[inCount++] = pendingBytes[pendingIndex++];
				continue;
			}
			pendingIndex = 0;
			if (!waitForResponse())
			{
				pendingBytes = null;
				return false;
			}
			pendingBytes = sessionWorker.readStreamBytes(this, "INITSESN");
		}

		return true;
	}
		
	private void readPrinterIds()
	{
		byte [] idStr = new byte [2];
		
		if (readBytes(idStr.length, idStr))
		{
			String tempStr = new String(idStr,0,2);
			HexDigits hex = new HexDigits(tempStr);
			softwareId = hex.toInt();
			
			if (readBytes(idStr.length, idStr))
			{
				tempStr = new String(idStr,0,2);
				hex = new HexDigits(tempStr);
				softwareVersionId = hex.toInt();
			}
		}
		System.out.println("Printer software ID: " + softwareId);
		System.out.println("" + softwareVersionId);
	}
	
	public int getSoftwareId()
	{
		return softwareId;
	}	
		
	public int getSoftwareVersionId()
	{
		return softwareVersionId;
	}	
		
	public void setPrinterProperties(PrinterProperties printerPropertiesIn)
	{
		printerProperties = printerPropertiesIn;
	}

	public PrinterController getMonitor()
	{
		return controller;
	}

	public PrinterProperties getPrinterProperties()
	{
		return printerProperties;
	}

	public void setPassword(String passwordIn)
	{
		password = passwordIn;
	}
		
	public boolean changePassword(String newPasswordIn)
	{
		boolean success = false;
		
		if (!sessionOpen)
			return false;
		
		String passwordStr;
		
		if (password.compareTo(newPasswordIn) == 0)
			return true;
		
		sessionWorker.writeStream(this, "INITSESN");
		
		passwordStr = new String('\u0019' + newPasswordIn);
		byte[] outStr = passwordStr.getBytes();
		sendWithTimeout(outStr);
		
		if (!waitForResponse())
			return false;
		
		byte [] instr = new byte [1];
		readBytes(instr.length, instr);
		
		sessionWorker.removeStream(this, "INITSESN");
		
		switch (instr[0])
		{
			case 48:
			case 54:
				success = true;
				password = newPasswordIn;
				break;
			case 52:
				statusNotifier.setStatus(20);
				break;
			case 55:
				statusNotifier.setStatus(22);
				break;
			default:
				// Stream fault
				System.out.println("Unexpected session response after change password " + instr[0]);
				statusNotifier.setStatus(38);
		}
		
		return success;
	}
	
	public String getPassword()
	{
		return password;
	}
		
	/*
		resetPassword()
		- Reset the password to blanks.
	*/
	public void resetPassword() {
	 	password = "          ";
	}

	/**
	 * 
	 * Checks whether the password marks the printer as protected ('P' at position 0).
	 */
	public boolean isPasswordSet()
	{
		if (!password.equals("") &&  // Not valid to have an empty password vector
		  password.charAt(0) == 'P')   // Protected at position 0
		{
			statusNotifier.setStatus(22);
			return true;
		}
		return false;
	}

	protected void writeCommand(String cmdIn)
	{
		byte buffer[] = new byte [1];
		byte[] cmd = cmdIn.getBytes();
		for (int i = 0; i < cmdIn.length(); i++)
		{
			buffer[0] = cmd[i];
			controlPort.writeBytes(buffer);
			
			if (traceEnabled == true)
			System.out.println("Out: " + buffer[0] + " " + new String(buffer));	
			
			pause(100);	
		}
	}

	protected boolean flushCommand()
	{
		String command = "";
		writeCommand(command);
		
		return true;
	}
	
	
	protected void waitWithDots()
	{
		sessionWorker.writeStream(this, "INITSTM$");
		
		for (int i = 0; i < 100; i++)
		{
			sendWithTimeout((new String("")).getBytes());
		
			sessionWorker.readStreamBytes(this, "INITSTM$");
			
			System.out.print(".");
		}
		
		sessionWorker.removeStream(this,"INITSTM$");
	}

	protected void sendBlank()
	{
		writeCommand("");
	}
	
	public void pause(int millis)
	{
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {}
	}
	
	/**
	*  Waits until no other send is in progress, then marks this one as busy.
	*/
	public void acquireLock()
	{
		synchronized (writeLock) {
			while (busy) {
				pause(10);
			}
			busy = true;
		}
	}
	
	public void waitForAck(int retryCycle)
	{
		boolean success = true;
		
		if (retryCycle > 0)
		{
			success = pollIdle(retryCycle);
		}
		else
		{
			sessionWorker.removeStream(this, "INITOKCM");
		}
			
		busy = false;
		
		if (!success && !this.reconnecting )
		{	
			statusNotifier.setStatus(45);
		}
	}
	
	private boolean pollIdle(int retryCycle)
	{
		boolean success = false;
		while (!success && controlPort.getIdleTime() <= retryCycle)
		{
			if (sessionWorker.availableBytes(this, "INITOKCM") != 0)
			{
				success = true;
				sessionWorker.readStreamBytes(this, "INITOKCM");		
			}
			else	
				pause(100);
		}
		sessionWorker.removeStream(this, "INITOKCM");  // Ensure removed in case of timeout
		
		return success;
	}
	
	private void sendBytes(byte[] bytesIn)
	{
		sessionWorker.writeStream(this, "INITOKCM");
		
		// If the session is open, hold the keep-alive timer while sending
		if (sessionOpen)
		{
			keepAliveTimer.stop();
			sessionWorker.write(bytesIn);
			keepAliveTimer.start();
		}
		else
			sessionWorker.write(bytesIn);
	}
		
	public void sendAndWait(byte[] bytesIn, int retryCycle)
	{
		acquireLock();
		sendBytes(bytesIn);
		waitForAck(retryCycle);
	}
	
	public void sendWithRetries(byte[] bytesIn, int numberOfRetries, int retryCycle)
	{
		boolean success = false;
		if (numberOfRetries > 0 && retryCycle > 0)
		{
			while (numberOfRetries > 0 && !success)
			{
				acquireLock();
				sendBytes(bytesIn);
				success = pollIdle(retryCycle);
				busy = false;
				numberOfRetries--;	
			}	
			
			// If not success already, fire off the notice...	
			if (!success) 
			{
				statusNotifier.setStatus(45);			
			}
			
		}
	}

	public void sendByte(byte byteIn, int retryCycle)
	{
		byte [] temp = new byte [1];
		temp[0] = byteIn;
		sendAndWait(temp, retryCycle);
	}

	public void sendWithTimeout(byte[] bytesIn)
	{
		sendAndWait(bytesIn, printerProperties.getTimeOut());
	} 
	
	public void sendByteWithTimeout(byte byteIn)
	{
		sendByte(byteIn, printerProperties.getTimeOut());
	} 
	
	public void sendOptionalTimeout(byte[] bytesIn, boolean useTimeout)
	{
		if (useTimeout)
		{
			sendAndWait(bytesIn, printerProperties.getTimeOut());
		}
		else
		{
			sendAndWait(bytesIn, 0);
		}
	} 
	
	
	public void sendByteOptionalTimeout(byte byteIn, boolean useTimeout)
	{
		if (useTimeout)
		{
			sendByte(byteIn, printerProperties.getTimeOut());
		}
		else
		{
			sendByte(byteIn, 0);
		}
	} 
	
	public void reconnect(boolean showStatus)
	{
		if (reconnecting)
		{  // Stay synchronized, wait until connected
			while (reconnecting)
			{
				pause(10);  // Wait for another process to finish reconnecting
			}	
		}
		else
		{
			reconnecting = true;
			if (showStatus)
			{
				statusNotifier.setStatusDetail(9,"", 0);
				controller.setControlsEnabled(false);
				resetPort(30); //Give it 30 seconds
				controller.setControlsEnabled(true);
			}
			else
				resetPort(30);  //Give it 30 seconds
			
			reconnecting = false;
		}
	}
	
	protected void resetPort(int delay) {
		if (controlPort != null) {
			controlPort.closePort();
			pause(delay * 1000);
			try {
				controlPort.init();
			} catch (Exception e) {  // Network link dies
				statusNotifier.setStatus(47);
			}
		}
	}

	/**
	 * Opens a probe connection to the printer's download port
	 * (system property NIC_DLPORT, default 3010).
	 */
	public boolean connectNetwork()
	{
		if  (printerProperties != null) {
			accessMethod = printerProperties.getAccessMethod();

			switch (accessMethod){
				case 0:
					probePort =  new SocketCtrlPort();
					probePort.setParent(this);
					probePort.setHostName(printerProperties.getIpAddress());
					int tcpPort;
					try {
						tcpPort = 
							Integer.parseInt(System.getProperty(
									"NIC_DLPORT","3010"));
					} catch (NumberFormatException e) {
						tcpPort = 3010;
					}
					probePort.setPort(tcpPort);  // DL communication port
					
					try {
						int result = probePort.init();
						if (result != 0) {
							if (result == 1)
								statusNotifier.setStatus(17);
							else
								statusNotifier.setStatus(18);
							return false;
						}
						else
							return true;
					} catch (UnknownHostException uh) {
						statusNotifier.setStatus(15);
						return false;
					} catch (ConnectException ce) {
						statusNotifier.setStatus(25);
						return false;
					} catch (NoRouteToHostException noroute) {
						statusNotifier.setStatus(16);
						return false;
					} catch (Exception e) {
						statusNotifier.setStatus(14);
						return false;
					}							
				default:
					return false;
			}
		}
		else { // Running session has no properties?
			System.out.println("\r\nSession error: No printer properties set");
			return false;
		}
	}

	public void disconnectNetwork() {
		if (probePort != null)
			probePort = null;
    }

	/**
	 * While suppressed, the keep-alive timer sends no blank to the printer.
	 */
	public void setTimerSuppressed(boolean enabled){
		timerSuppressed = enabled;
	}

	/**
	 * ActionListener interface
	 */
	public void actionPerformed(ActionEvent event)
	{ //GUI thread
		if (event.getSource() == keepAliveTimer && !timerSuppressed) {
			sendWithTimeout((new String("")).getBytes());
		}
	}
	
}

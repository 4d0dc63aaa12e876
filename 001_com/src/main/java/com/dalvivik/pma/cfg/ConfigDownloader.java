package com.dalvivik.pma.cfg;

import com.dalvivik.pma.paa.LanguageFetcher;
import com.dalvivik.pma.products.Product;
import com.dalvivik.pma.session.ConnectionListener;
import com.dalvivik.pma.session.ControlSession;
import com.dalvivik.pma.session.PrinterSession;
import com.dalvivik.pma.update.UpdateDownloader;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.StatusModel;

import java.util.Observable;
import java.util.Observer;

/**
 * Implements the download thread of the PMA configuration editor.
 * This class is used to send the selected slots of the loaded configuration to the 
 * named printer. It can send the configuration names and the settings of each
 * selected slot, and afterwards tells the printer that the download is complete.
 * 
 * A running download can be stopped by calling the cancel() method.
 */
public class ConfigDownloader extends StatusModel implements Runnable, ConnectionListener, ConfigConstants {
	
	/** The local reference to the printer session running the command */
	PrinterSession printer;
	
	/** The local reference to the control session running the command */
	ControlSession controlSession;
	
	/** The name of the printer being commanded */
	String printerName;
	
	/** The actual config to be sent */
	PrinterConfig2 config = null;
	
	/** The cst to be sent */
	UpdateDownloader updateConfig = null;
	
	/** Contains flags which represents which configs are being downloaded */
	int selectedSlots[];
	
	/** The actual slot which is selected */
	int slot;
	
	/** Set once run() has completed */
	boolean finished = false;
	
	/** Set to stop the download */
	volatile boolean cancelled = false;
	
	/** The lookup table for resources related to downloading config */
	public static MessageBundle resources = new MessageBundle( 'e', "com.dalvivik.pma.resources.ConfigEdit" );
	
	/** The status key represents the current state/progress of this class */
	public String statusKey = "";
	
	/** Flag that indicates if the downloader failed to download */
	private boolean failed = false;
	
	/** The message that should be displayed if this class fails to download */
	private String errorMessage = "";
	
	/** The detailed message that should be displayed if this class fails to download */
	private String errorDetail = "";
	
	/**
	 * Constructs an instance of this class to download a loaded configuration. 
	 * 
	 * @param printerName The printer to be commanded
	 * @param config The configuration to be sent
	 * @param selectedSlots Flags for the slots to be sent
	 * @param slot Current slot for the incoming config
	 */
	public ConfigDownloader ( String printerName, PrinterConfig2 config, int selectedSlots[], int slot ) {
		this.printerName = printerName;
		this.config = config;
		this.selectedSlots = selectedSlots;
		this.slot = slot;
	}

	/**
	 * Constructs an instance of this class to download an update configuration. 
	 * 
	 * @param printerName The printer to be commanded
	 * @param updateConfig The configuration to be sent
	 * @param selectedSlots Flags for the slots to be sent
	 */	
	public ConfigDownloader ( String printerName, UpdateDownloader updateConfig, int selectedSlots[]) {
		this.printerName = printerName;
		this.selectedSlots = selectedSlots;
		this.updateConfig = updateConfig;
	}

	
	
	/**
	 * Called to update the state of the current message being displayed in the progress
	 * dialog.
	 * 
	 * @param status The status key
	 */
	void setStatus(String status) {
		
		statusKey = status;
		
		refreshMessage();
		
		// Notify the observers
		setChanged();
		notifyObservers();		
	}
	
	/**
	 * Called to update the state of the current message being displayed in the progress
	 * dialog, passing an argument to the message and the observers.
	 * 
	 * @param status The status key
	 * @param name The argument of the message
	 */
	void setStatusWithArg(String status, Object name) {
		
		statusKey = status;
		
		updateMessage((String) name);
		
		// Notify the observers
		setChanged();
		notifyObservers(name);		
	}	
	
	/**
	 * Get the current slot being updated by the instance running in this thread
	 */
	public int getSlot() {
		return(slot);
	}
	
	/**
	 * Gets the state of this thread. Evaluates true once the run() method of this 
	 * class has completed.
	 * 
	 * @return whether download is finished.
	 */
	public boolean isFinished() {
		return(finished);
	}
	
	/**
	 * Opens the sessions to the printer and calls the send configuration routine.
	 */
	public void run() {
		
		// Grab the main printer session
		printer = Product.getInstance().attachPrinter(printerName);
		if (printer == null) {
			setStatus("downloadConfig:noprinter");
			failed = true;
			finished = true;
			return;
		}
		
		try {
			controlSession = new ControlSession(printer);

			if (controlSession.open()) {
			
				// Check the printer's security access
				if (printer.isConnected()) {
				
					// Make sure the config names match those being downloaded
					if (((updateConfig != null) && (updateConfig.isCstPresent())) || this.checkConfigNames()) {
						
						// Get exclusive access to control session
						if (printer.claimOwner(this)) {
							
							// The claim owner succeeded, send the configuration
							sendConfig();
							
							// Finished w/configuration
							printer.releaseAfterDelay(this, 0);
						}
						else {
							// Cannot get control session
							setStatus( "downloadConfig:accessError" );
							failed = true;
						}
					}
				}
				else {
					setStatus( "downloadConfig:securityError" );
					failed = true;
				}
			}
		} 
		catch (Exception ex) {
			System.out.println("Unhandled exception occurred during download - " + ex.toString());
			failed = true;
			errorMessage = ex.toString();
			return;
		}
		finally {
			controlSession.close();
			finished = true;
		}

	}
	
	/**
	 * Serializes the selected configuration slots and sends them to the printer.
	 */
	public void sendConfig (  ) {

		boolean aborted = false;
		long currentTimeMillis = 0;
		long lastUpdateMillis = 0;
		byte sendBuffer[] = null;
		
		// Begin the control command sequence
		printer.startControlCommand(this, "");
		
		currentTimeMillis = System.currentTimeMillis();

		// Get the menu names first (if any)
		if (selectedSlots[LANG_10] == 1) {
			// Send only names ?
			setStatus("downloadConfig:namesOnly");
	
			// Send the names of slots 1 to 8; the factory slot is not named here
			for (int i = INDEX_1; i < 9; ++i) {
				
				if ((config != null && config.configNames[i - 1] != null) ||
					(updateConfig != null && updateConfig.configNames[i - 1] != null)) {
				
					// Get the bytes of the name
					byte[] tmpName = null;
					
					try {
						if (config != null) {
							tmpName = new String(config.configNames[i - 1]).getBytes("ISO8859_1");
						}
						else if (updateConfig != null) {
							tmpName = new String(updateConfig.configNames[i - 1]).getBytes("ISO8859_1");
						}
					}
					catch (Exception e) {
						// Fall back to the default encoding
						if (config != null) {
							tmpName = new String(config.configNames[i - 1]).getBytes();
						}
						else if (updateConfig != null) {
							tmpName = new String(updateConfig.configNames[i - 1]).getBytes();
						}										
						System.out.println("Error converting to codepage ISO8859_1");
					}
					// Create the 40 bytes of the name, padded with spaces
					byte[] thisName = new byte[TOKEN_40];
					
					// Fill the buffer with the name string
					int off = 0;
					for (int j = 0; j < TOKEN_40; j++) {
						if (config != null) {
							if ( j >= config.configNames[i-1].length())
								thisName[off++] = (byte) ' ';
							else
								thisName[off++] = (byte) tmpName[j];
						}
						else if (updateConfig != null) {
							if ( j >= updateConfig.configNames[i-1].length())
								thisName[off++] = (byte) ' ';
							else
								thisName[off++] = (byte) tmpName[j];						
						}
					}
					// Get the send buffer (the 40 bytes of the name
					// preceded by the two opcode bytes)
					byte[] nameData = new byte[TOKEN_2 + thisName.length];
					nameData[TOKEN_0] = (byte) 0x1d;
					nameData[TOKEN_1] = (byte) (0x41 + i - 1);
					// Move the actual name data into the working buffer
					System.arraycopy(thisName, TOKEN_0, nameData, TOKEN_2, thisName.length);
	
					// Send the whole 42 bytes to the printer
					printer.sendBytes(nameData, true, this);
				}
			}
		}
	
		// Init the buffer to send and calc what to stop at
		int offset = 0;
		int overhead = 0;
		
		if (printer.hasFeature("")) {
			overhead = TOKEN_40 + TOKEN_2;
		} else {
			overhead = 34;
		}
		
		// Send the settings of each selected slot
		for (int i = INDEX_0; i < 9; ++i) {
	
			if (selectedSlots[i] != 1) {

				// Skip to next slot
				continue;
			}
			
			if (config!=null) {
				sendBuffer = config.serializeSection(printer, i);
			}
			else if (updateConfig!=null) {
				sendBuffer = updateConfig.serializeConfig(i);
			} 

			if (sendBuffer == null) {
				// No data
				continue;
			}

			// Init the buffer to send and calc what to stop at
			offset = 0;
			
			// Send the whole buffer in blocks
			while (offset < sendBuffer.length)  {
				
				// Wait on printer
				if (!waitForPrinter()) {
					aborted = true;
					break;
				}
				
				// Send whole fields until the block limit is reached
				int byteCount = 0;

				while (!cancelled && byteCount < (20000 - overhead) && 
					   offset < sendBuffer.length) {
					
					// Get the end of the field at the current position
					// and read it in from the original array
					int nextOffset = PrinterConfig2.skipField(sendBuffer, offset);
					byte[] tmpBuffer = new byte[nextOffset - offset];
					
					// Copy the bytes from original to our temp buffer
					System.arraycopy(sendBuffer, offset, tmpBuffer, 0, tmpBuffer.length); 
					// Update our status dialog with the config name
					//  being sent
					currentTimeMillis = System.currentTimeMillis();
					if (currentTimeMillis > (lastUpdateMillis + 500)) {
						lastUpdateMillis = currentTimeMillis;
						// Factory or 1-8
						if (i == 0)
							setStatusWithArg("downloadConfig:configSent", "Factory");
						else if (config != null && updateConfig == null)
							setStatusWithArg("downloadConfig:configSent", config.configNames[i-1]);
						else if (updateConfig != null) {
							setStatusWithArg("downloadConfig:configSent", updateConfig.configNames[i-1]);
						}
					}
					
					
					printer.sendRawBytes(tmpBuffer, this);

					// Advance past the field sent
					offset = nextOffset;
					byteCount += tmpBuffer.length;
				}
				
				// Wait on printer
				if (!waitForPrinter()) {
					aborted = true;
					break;
				}
			}
			
			if (aborted) {
				// Waiting on the printer failed
				failed = true;
				break;
			}
		}
		
		if (!aborted && (config != null) && (config.powerUpNum > -1) && ( updateConfig == null )) {
			
			// Signal the end of the download to the printer
			printer.sendBytes (new byte[] {}, false, this);
			setStatus("downloadConfig:powerUpConfig");
			// Give the printer time before showing completion
			PpmUtils.pause(1000);
			
		} else if (!aborted && updateConfig != null) {
			
			// Signal the end of the download to the printer
			printer.sendBytes (new byte[] {}, false, this);
			setStatus("downloadConfig:powerUpConfig");
			// Give the printer time before showing completion
			PpmUtils.pause(1000);
		}
		
		// End the control command sequence
		printer.endControlCommand(this, "");
		
		// If no abort sent, show finished message
		if (!aborted) {
			// Status
			setStatus("downloadConfig:done");
		}
	}

	/**
	 * Wait for printer until it is ready. This method waits for up to 45 seconds.
	 * 
	 * @return	Returns true if the printer answered ready and the download was not cancelled.
	 */
	private boolean waitForPrinter() {
		
		boolean isFailed = false; // has the function failed?
		int waitCount = 180; // 180 polls of 250 ms (45 seconds)
		
		// Discard any response still pending
		if (printer.getControlStatus(this, "") > 0) {
			printer.readControlData(this, "");
		}
			
		// Ask the printer for its state
		if (printer.hasFeature("")) {
			printer.sendBytes(new byte[] {}, false, this);
		}
		else {
			printer.sendByte((byte)0x0f, false, this);
		}
		
		// Sleep up to 45 seconds waiting on the response 
		while (!cancelled && !isFailed) {
			
			PpmUtils.pause(250);
			
			// Decrease count
			--waitCount;
			
			if (waitCount == 0) {
				// Stop out of the loop
				isFailed = true;
				break;
			}
			
			// Nothing available yet
			if (printer.getControlStatus(this, "") == 0) {
				continue;
			}

			// Check the first byte only; a '1' means the printer is ready
			if (printer.readControlData(this, "")[TOKEN_0] != 0x31) {
				// Any other response fails
				isFailed = true;
				break;
			}
			else {
				// Stop waiting and continue
				isFailed = false;
				break;
			}
		}
		
		// Done waiting
		return(!isFailed && !cancelled);
	}
	
	/**
	 * Refresh the current dialog message to reflect a status change for the
	 * download process.
	 */
	private void refreshMessage() {
		updateMessage("");
	}
	
	/**
	 * Refresh the current dialog message to reflect a status change for the
	 * download process.
	 */
	private void updateMessage(String s) {
		
		setTitle("Downloading Settings:msg");
		
		// Current state of the dialog
		if (statusKey.equals("downloadConfig:namesOnly")) {
			setLine(LANG_0, resources.getString("namesOnlyLong"));
			setLine(LANG_1, resources.getString("namesOnlyShort"));
		}
		else if (statusKey.equals("downloadConfig:nodata")) {
			setLine(LANG_0, resources.getString("noConfigLoaded"));
			setLine(LANG_1, resources.getString("noConfigLoaded"));
		}
		else if (statusKey.equals("downloadConfig:noprinter")) {
			setLine(LANG_0, resources.getString("noPrinter"));
			setLine(LANG_1, resources.getString("noPrinter"));
		}
		else if (statusKey.equals("downloadConfig:configSent")){
			String constant, midLine;
					
			constant = " configuration  => " + s;
			midLine = "Downloading " + constant;

			setLine(LANG_0, midLine);
			setLine(LANG_1, constant);
		}
		else if (statusKey.equals("downloadConfig:powerUpConfig")) {
			setLine(LANG_0, resources.getString("setPowerUpConfigLong"));
			setLine(LANG_1, resources.getString("setPowerUpConfigShort"));
		}	
		else if (statusKey.equals("downloadConfig:securityError")) {
			setLine(LANG_0, resources.getString("securityError"));
			setLine(LANG_1, resources.getString("securityError"));
			errorMessage = resources.getString("securityError");
		}
		else if (statusKey.equals("downloadConfig:accessError")) {
			setLine(LANG_0, resources.getString("accessError"));
			setLine(LANG_1, resources.getString("accessError"));
			errorMessage = resources.getString("accessError");
		}
		else if (statusKey.equals("downloadConfig:waitOnPrinter")) {
			setLine(LANG_0, resources.getString("waitOnPrinter"));
			setLine(LANG_1, resources.getString("waitOnPrinter"));
		}
		else if (statusKey.equals("downloadConfig:cstWarning1")) {
			setLine (LANG_1, resources.getMessage("cstWarningShort"));
			setLine	(LANG_0, resources.getMessage("cstWarning1Long"));
			statusKey = "downloadConfig:" + s;
		}
		else if (statusKey.equals("downloadConfig:cstError1")) {
			setLine(LANG_1, resources.getMessage("cstErrorShort"));
			setLine(LANG_0, resources.getMessage("cstError1Long"));
			errorMessage = resources.getMessage("cstErrorShort");
			errorDetail = resources.getMessage("cstError1Long");
			statusKey = "downloadConfig:" + s;
		}
		else if (statusKey.equals("downloadConfig:cstError2")) {
			setLine (LANG_1, resources.getMessage("cstErrorShort"));
			setLine	(LANG_0, resources.getMessage("cstError2Long"));
			errorMessage = resources.getMessage("cstErrorShort");
			errorDetail = resources.getMessage("cstError2Long");
			statusKey = "downloadConfig:" + s;
		}
		else if (statusKey.equals("downloadConfig:done")) {
			// Done state, clear the messages
			setLine(LANG_0, " ");
			setLine(LANG_1, " ");
		}
	}
	
	/**
	 * Compares the configuration names being downloaded with the names read
	 * from the printer. A mismatch, or names missing on the printer, is an error;
	 * names only on the printer give a warning.
	 * 
	 * @return <code>true</code> if the download may go on
	 */
	private boolean checkConfigNames () {
		
		boolean result = true;
		String[] configNames = null;
		
		if (config != null){
			// Get the menu data
			configNames = config.getMenuNames();
		}
		else if (updateConfig != null) {
			// Get the cst menu data
			configNames = updateConfig.getCstInfo();
		}
		
		// From the printer
		String[] codepageNames = readCodepageNames(printer);

		// Cfg has no values for the menu names
		if (configNames==null || configNames.length==0) {	
			
			// Pass with a warning if the printer list is not empty or null
			if(codepageNames != null && codepageNames.length > 0) {
				setStatusWithArg("downloadConfig:cstWarning1", "cstWarning");
				
			}
		}
		else { // cfg has values for the menu names

			// Fail if the printer list is empty/null
			if(codepageNames == null || codepageNames.length == 0) {
				setStatusWithArg("downloadConfig:cstError2", "cstError");
				failed = true;
				result = false;				
			}
			else { // Compare both lists
				
				boolean compareResult = true;
								
				compareResult &= (codepageNames.length == configNames.length);
				for (int i=0; i<configNames.length && compareResult; ++i) {
					compareResult &= configNames[i].equals(codepageNames[i]);
				}
				
				if (!compareResult) {
					setStatusWithArg("downloadConfig:cstError1", "cstError");
					failed = true;
					result = false;
				}				
			}
		}
		
		return (result); // true for no errors, false for errors
	}
	
	/**
	 * Reads the configuration names from the printer to compare
	 * against the names being downloaded.
	 * 
	 * @return	The array of names that is read
	 */
	private String[] readCodepageNames(PrinterSession printer) {
		
		// Create the fetcher for the printer's names
		LanguageFetcher langFetcher = new LanguageFetcher(null, printer, true);

		// Report progress while the names are read
		langFetcher.addObserver(new Observer() {
			public void update(Observable obj, Object arg) {
				setStatus("downloadConfig:cstInfo");
			}
		});

		// Begin reading
		langFetcher.run();
		
		langFetcher.finish();
		langFetcher.deleteObservers();

		// The array of menu names that is read
		return langFetcher.getNames();		
	}
	
	public void cancel() {
		
		// Set flag
		cancelled = true;
		
		// Wait for download to finish
		while(!isFinished()) {
			PpmUtils.pause(50);
		}
		
		// Escape out of operation, send ESCape to the printer
		printer.sendByteDirect((byte)0x1b, false);
		
		// Close the control session if it is still open
		if (controlSession.isOpen()) {
			controlSession.close();
		}
	}

	/**
	 * Returns the status of the download operation.
	 * If true, that means that we failed to download.
	 * If false, we have succeeded.
	 * 
	 * @return true if the download failed.
	 */
	public boolean isFailed() {
		return ( failed );
	}
	
	/**
	 * Returns message to be displayed if this downloader failed to download.
	 * 
	 * @return the error message
	 */
	public String getErrorMessage () {
		
		return ( errorMessage );
	}
	
	/**
	 * Returns the detailed message to be displayed if this downloader failed to download.
	 *
	 * @return the error detail
	 */
	public String getErrorDetail () {

		return ( errorDetail );
	}
}

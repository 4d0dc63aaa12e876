/*
 * Downloads saved printer settings to an attached printer on a worker thread. run attaches to the
 * printer by name, logs in, checks security access and checks that the printer's file list matches
 * the local one. It then takes the connection lock and calls sendConfig, which sends the slot
 * names, each enabled slot's data in acknowledged batches, and the power-up slot. Each step
 * reports progress by setting a state key, rebuilding the message text for it and notifying
 * observers, while cancel, called from another thread, raises a volatile flag that the send loops
 * poll.
 */
package com.dalvivik.pma.cfg;

import com.dalvivik.pma.config.CaptureListener;
import com.dalvivik.pma.config.PrinterConnection;
import com.dalvivik.pma.config.PrinterLogin;
import com.dalvivik.pma.paa.PaaRetriever;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ComponentLocator;
import com.dalvivik.pma.util.HostEntry;
import com.dalvivik.pma.util.PpmUtils;

import java.util.Observable;
import java.util.Observer;

public class ConfigDownloader extends HostEntry implements Runnable, CaptureListener,ConfigConstants {
    PrinterConnection 			printer;
    PrinterLogin 				printerSession;
    String 						printerName;
    PrinterConfigStore			configData;
    int[]				 		sectionEnabled;
    int							slot;
    boolean 					finished = false;
	/**
	 * Written by cancel on another thread and polled by the send loop and waitForPrinter, hence
	 * volatile.
	 */
	volatile boolean 			cancelled = false;
 	public static ComponentLocator messages = new ComponentLocator('e',
	                                                    "com.dalvivik.pma.resources.ConfigEdit");
	/**
	 * Key that updateMessage matches to choose the message text; observers read it after each
	 * notification.
	 */
	public String 				state = "";                                                    

    public ConfigDownloader(String printerName, PrinterConfigStore configData, int[]sectionEnabled, int slot) {
    	this.printerName = printerName;
    	this.configData = configData;
    	this.sectionEnabled = sectionEnabled;
    	this.slot = slot;
    	
    }
    
 
    /**
     * The message text is rebuilt before observers are told, so they read text that matches the
     * new state.
     */
    void setState(String state) {
    	this.state = state;
    	clearMessage();
		setChanged();
		notifyObservers();
    }

	/**
	 * arg must be a String: it is cast for the message and also passed on to observers.
	 */
	void setStateWithValue(String state, Object arg) {
	    this.state = state;
		updateMessage((String) arg);
		setChanged();
		notifyObservers(arg);
    }
    
    
    public int getSlot() {
    	return slot;
    }

    public boolean isFinished() {
    	return finished;
    }

	/**
	 * Each failure leaves its own state: noprinter, securityError and accessError are set here,
	 * and verifyCstList sets its cst states; a failed login sets none. Exceptions are swallowed,
	 * and the finally block logs out and sets finished, which releases a waiting cancel.
	 */
	public void run() {
    	printer = ProductFrame.getPrinterDatabase().attachPrinter(printerName);
 		if(printer == null) {
	    	setState("downloadConfig:noprinter");
	    	finished = true;
 			return;
		}
		
 		try {
 			//create a printer session
		    printerSession = new PrinterLogin(printer); 		    
			if(printerSession.login()) {
 				if(printer.hasSecurityAccess()) {
					if(verifyCstList()) {
						// The lock is taken only after security and the file list pass, and is
						// released once sendConfig ends, however it ends.
						if(printer.lock(this)) {// lock PrinterConnection, so only we have access to the I/O
							try {
						    	sendConfig();
							} finally {
						    	printer.unlock(this, 0);// release lock on PrinterConnection 
							}
						} else {
				    		setState("downloadConfig:accessError");							
						}
					} 
				} else {
		    		setState("downloadConfig:securityError");
				}
			}
		} catch (Exception ee) {
		} finally {
			printerSession.logout();  
		    finished = true;		
		} 
	}	    

	/**
	 * sends all selected config slots
	 */
    public void sendConfig() {
    	int skip;
    	byte dataArray[];
    	long tt;
    	long time = 0;
		boolean error = false;
		
		// The capture tag opened here is the one waitForPrinter reads from, and it is closed at
		// the end of this method even after an error.
		printer.startCapture(this, "INITCFGD");
	    tt = System.currentTimeMillis();

	    // Send the config names...
	    if(sectionEnabled[ConfigConstants.SLOT_10] == 1) {
	    	setState("downloadConfig:namesOnly");
			for(int i=1; i < ConfigConstants.SLOT_COUNT+1; i++) {
		    	byte buffy[], buffy2[], buffy3[];
		    	int rindex=0;
		    		
		    	if(configData.configNames[i-1] == null)
		    		continue;

				try {
                    // Falls back to the platform default encoding if ISO8859_1 is not supported.
                    buffy = new String(configData.configNames[i-1]).getBytes("ISO8859_1");
				} catch (Exception ee) {
					buffy = new String(configData.configNames[i-1]).getBytes();
					// If this fails we could be screwed.
					System.out.println("Error converting to codepage ISO8859_1");
				}		    	
				
		    	
		    	// Pad to 40
		    	buffy2 = new byte[40];
		    	// Copies one byte per character of the name and pads with spaces to 40 bytes. For
		    	// "Label" that gives 5 bytes followed by 35 spaces; a longer name is cut at 40.
		    	for(int j=0; j < 40; j++) {
		    		if(j >= configData.configNames[i-1].length()) {
		    			buffy2[rindex++] = ' ';
		    		}
		    		else  {
		    		  buffy2[rindex++] = buffy[j];
		    		}
		    	}
		    	
		    	// The frame is 42 bytes: prefix byte 0x1d, then a slot letter 65+(i-1), so slot 1
		    	// gives 'A' and slot 8 gives 'H', then the padded name.
		    	buffy3 = new byte[buffy2.length+2];
		    	buffy3[0] = 0x1d;
		    	buffy3[1] = (byte)(65+(i-1));
		    	System.arraycopy(buffy2,0,buffy3,2,buffy2.length);
		    	
				printer.sendCommand(buffy3, true,  this);
		    }
	    }

	    // tell the user whats happening.
        for (int i = 0; i < ConfigConstants.SLOT_COUNT + 1; i++) {
            if(sectionEnabled[i] == 1) {
		    	// i is slot

				byte[] data = configData.saveConfig(i);

				if(data == null)
					continue;
				// send data
				int index=0;
				// The printer must acknowledge before and after each batch. A batch takes whole
				// pieces, each ending at the next boundary found by skipHeader, until at least
				// 20000 bytes have gone out, so it can run over. For example, pieces of 15000 and
				// 8000 bytes go out as one batch of 23000.
				while(index < data.length) {
					if(waitForPrinter() == false) {
						error = true;
						break;
					}
					int bytesRead=0;
					while(cancelled == false && bytesRead < 20000 && index < data.length) {
						skip = PrinterConfigStore.skipHeader(data, index);
						dataArray = new byte[skip - index];
						System.arraycopy(data, index, dataArray, 0, dataArray.length);
						index = skip;
						bytesRead += dataArray.length;  
						tt  = System.currentTimeMillis();
						// time starts at 0, so the first piece always reports; after that,
						// progress is reported at most every 500 ms.
						if(tt > (time+500)) {// Only update every .5 seconds
							time = tt;
		                    if(i == 0) {
		                        setStateWithValue("downloadConfig:configSent", "Factory");
                            } else {
		                        setStateWithValue("downloadConfig:configSent", configData.configNames[i-1]);
                            }
						}
						printer.sendData(dataArray,this);
					}
					if(waitForPrinter() == false) {
						error = true;
						break;
					}
				}
				// A timeout, a bad reply or a cancel also stops the remaining slots.
				if(error == true) {
					break;
				}
	    	}
    	}

		// Skipped on error or when powerUpConfig is negative. For powerUpConfig 2 it sends 0x1e,
		// 'B', 'C', then pauses one second.
		if(error == false && configData.powerUpConfig > -1) {
		    byte buffy[] = new byte[3];
		    buffy[0] = 0x1e;
		    buffy[1] = 'B';
		    buffy[2] = (byte)(65+configData.powerUpConfig);

		    printer.sendCommand(buffy, false, this);
		    setState("downloadConfig:powerUpConfig");
		    PpmUtils.pause(1000);
		}
		printer.stopCapture(this, "INITCFGD");
		// done is set only when every batch was acknowledged; on error the last progress state
		// stays.
		if(error == false) {
		    setState("downloadConfig:done");
		}
   	} 

   
	/**
	 * Drains any pending capture so that an old reply is not taken as the answer, sends control
	 * byte 0x0f, then polls every 250 ms. A reply starting with '1' means ready, and any other
	 * reply fails at once. It also fails after 180 polls (about 45 seconds) without a reply, or on
	 * cancel.
	 */
	private boolean waitForPrinter() {
		int ii;
		boolean error = false;
		
		ii = 180;
		if(printer.getAvailable(this,"INITCFGD") > 0) {
		    printer.readCapture(this,"INITCFGD");
		}
		printer.sendControlByte((byte)0x0f, false, this);
		while(cancelled == false && error==false) {
		    PpmUtils.pause(250);
			ii--;
		    if(ii == 0) {
				error = true;
		        continue;
		    }

		    int fAvail = printer.getAvailable(this, "INITCFGD");
			if (fAvail == 0) continue;
		    	
		    byte buffy[] = printer.readCapture(this,"INITCFGD");
	    	if(buffy[0] == '1')
	    		break;

	    	error=true;
		}
		if(error == true || cancelled == true) {
			return false;
		}
		return true;
	}


    /**
     * Goes through updateMessage with an empty value, so the state-specific text is still set.
     */
    private void clearMessage()  {
		updateMessage("");
	}
	
    /*Updates the message section for the current state.
   	@arg - value to insert in message string.*/
    private void updateMessage(String arg) {
    	// Index 0 takes the long text and index 1 the short one; a state with no branch here, such
    	// as cstInfo, leaves both unchanged.
    	setAddress("Downloading Settings:msg");

	    if(state.equals("downloadConfig:namesOnly")) {
	    	setText(0, messages.getString("namesOnlyLong"));
	    	setText(1, messages.getString("namesOnlyShort"));
	    } else if (state.equals("downloadConfig:nodata")) {
	    	setText(0, messages.getString("noConfigLoaded"));
	    	setText(1, messages.getString("noConfigLoaded"));
	    } else if(state.equals("downloadConfig:noprinter")) {
	    	setText(0, messages.getString("noPrinter"));
	    	setText(1, messages.getString("noPrinter"));
	    } else if (state.equals("downloadConfig:configSent")) {
            // For "Factory", the long text becomes "Downloading  configuration  => Factory".
            arg = " configuration  => " + arg;
	        setText(0, "Downloading " + arg);
	    	setText(1, arg);
	    } else if(state.equals("downloadConfig:powerUpConfig")) {
	    	setText(0, messages.getString("setPowerUpConfigLong"));
	    	setText(1, messages.getString("setPowerUpConfigShort"));
	    } else if(state.equals("downloadConfig:securityError")) {
	    	setText(0, messages.getString("securityError"));
	    	setText(1, messages.getString("securityError"));
	    } else if(state.equals("downloadConfig:accessError")) {
	    	setText(0, messages.getString("accessError"));
	    	setText(1, messages.getString("accessError"));	    	
	    } else if(state.equals("downloadConfig:waitOnPrinter")) {
	    	setText(0, messages.getString("waitOnPrinter"));
	    	setText(1, messages.getString("waitOnPrinter"));
	    } else if(state.equals("downloadConfig:cstWarning1")) {
	    	setText(1,messages.getMessage("cstWarningShort"));
	    	setText(0, messages.getMessage("cstWarning1Long"));
			// The cst branches replace state with "downloadConfig:" plus arg, so observers
			// notified afterwards see, for example, "downloadConfig:cstError" rather than
			// cstError1.
			state = "downloadConfig:"+arg;
	    }else if(state.equals("downloadConfig:cstError1")) {
	    	setText(1,messages.getMessage("cstErrorShort"));
	    	setText(0, messages.getMessage("cstError1Long"));
			state = "downloadConfig:"+arg;
	    }else if(state.equals("downloadConfig:cstError2")) {
	    	setText(1,messages.getMessage("cstErrorShort"));
	    	setText(0, messages.getMessage("cstError2Long"));
			state = "downloadConfig:"+arg;	    	    	    	
	    } else if(state.equals("downloadConfig:done")) {
	    	setText(0, " ");
	    	setText(1, " ");
	    } 
    }

	/**
	 * Returns false only when the local file names and the list read from the printer disagree.
	 * With no local files it passes, warning if the printer has some. Otherwise both lists must
	 * have the same length and equal names in the same order, so {"a","b"} against {"b","a"}
	 * fails.
	 */
	private boolean verifyCstList() {

		// Get the current list of files
		boolean errorStatus = true;
            String[] currentFiles = configData.getFileNames();

            String[] cstList = readCstList(printer);

			if(currentFiles == null || currentFiles.length == 0) {
				// We don't have any local files
				if(cstList != null && cstList.length > 0) {
					setStateWithValue("downloadConfig:cstWarning1","cstWarning");
					errorStatus = true;
				}
			} else {
				if(cstList == null || cstList.length <= 0) {
					setStateWithValue("downloadConfig:cstError2","cstError");
					errorStatus = false;
				} else {
					if(cstList.length != currentFiles.length) {
						setStateWithValue("downloadConfig:cstError1","cstError");
						errorStatus = false;
					} else {
						boolean flag = true;
						for(int i=0; i < currentFiles.length && flag == true; i++) {
							flag = currentFiles[i].equals(cstList[i]);
						}
						if(flag == false) {
							setStateWithValue("downloadConfig:cstError1","cstError");
							errorStatus = false;
						}
					}
				}
			}
			return errorStatus;
		}

    /**
     * Runs the retriever on the calling thread, so this blocks until the list is read; each update
     * it posts is shown as the cstInfo state.
     */
    private String[] readCstList(PrinterConnection printer) {

    	PaaRetriever retrieve = new PaaRetriever(null,printer,true);

    	retrieve.addObserver(new Observer() {
    		public void update(Observable obs, Object obj) {
				setState("downloadConfig:cstInfo");
    		}
    	});

    	retrieve.run();
		retrieve.finish();
    	return retrieve.getFileList();
    }

	/**
	 * Blocks, polling every 50 ms, until run has set finished, so it must be called from a thread
	 * other than the one running run. It then sends raw byte 27 and logs out again.
	 */
	public void cancel() {
		cancelled = true;

		while(isFinished() == false) {
			PpmUtils.pause(50);
		}
		if(printer != null) {
		 	printer.sendRawByte((byte)27, false);
		}
		if(printerSession != null) {
			printerSession.logout();  
		}
	}    
}

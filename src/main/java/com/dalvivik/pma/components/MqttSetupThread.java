package com.dalvivik.pma.components;

import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.ResourceHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.MissingResourceException;

/**
 * Thread that sets up a single MQTT printer and reports its progress to the table model
 */
public class MqttSetupThread extends Thread {

	/**
	 * Shared with the table model; run reads isRunning and isAbortSetup from it, and the final
	 * status update and notify are done under its THREAD_LOCK.
	 */
	public MqttPrinter ptr;
	public MqttTableModel tableModel;
	public ArrayList<String> telnetCommands;
	public ResourceHandler resources;
	public boolean isFailSetup;
	public String[] ptxFileNames;
	
	public Socket socket;
	public OutputStream os;

	/**
	 * Indexes into ptxFileNames; the array must hold at least four entries for any upload whose
	 * flag is set.
	 */
	public static final int PTX_CERT_FILE = 0;
	public static final int PTX_FILE_STORE = 1;
	public static final int PTX_PRINTER_CERT = 2;
	public static final int PTX_PRIVATE_KEY = 3;
	
	/**
	 * Files are streamed raw to this port, so a file's contents are sent as they are, with nothing
	 * added by this code.
	 */
	public static final int ASCII_PORT = 9100;

	/**
	 * Constructor that initializes variables and resource handler
	 * @param mqtt printer to set up
	 * @param model table model that is used
	 * @param listCmds with each command listed
	 * @param ptxFiles list of ptx files to upload
	 */
	public MqttSetupThread(MqttPrinter mqtt, MqttTableModel model, ArrayList<String> listCmds, String[] ptxFiles) {
		ptr = mqtt;
		tableModel = model;
		telnetCommands = listCmds;
		isFailSetup = false;
		ptxFileNames = ptxFiles;
		try {
            // If the bundle is missing, resources stays null and the first setStatus call in run
            // throws a NullPointerException.
            this.resources  = new ResourceHandler('e', "com.dalvivik.pma.resources.MqttSetup");
        } catch(MissingResourceException mre) {
            System.out.println("Exception in MqttSetupThread(): "+mre.toString());
        }
	}
	
	/**
	 * Sets up the Mqtt printer by uploading cert files, ptr cert, private key, and uploading system config commands.
	 */
	public void run() {
		
		// Steps run in a fixed order: CA cert, file store, printer cert, private key, then config.
		// Each later step is skipped once a step fails or isRunning is cleared.
		if (isPrinterOnline()) {
			if (ptr.isRunning && (ptr.isUploadCertFile)) {
				uploadCertFile();
			}
			
			if (!isFailSetup && ptr.isRunning && (ptr.isUploadFileStore)) {
				uploadFileStore();
			}
			
			if (!isFailSetup && ptr.isRunning && ptr.isUploadPtrCert) {
				uploadPtrCert();
			}
			
			if (!isFailSetup && ptr.isRunning && ptr.isUploadPrvtKey) {
				uploadPrvtKey();
			}
			
			if (!isFailSetup && ptr.isRunning && ptr.isMqttSetup) {
				sendMqttConfig();
			}
			
			// When no config is sent, a reset is still issued so uploaded files take effect;
			// sendMqttConfig already waits for its own reboot.
			if (!isFailSetup && ptr.isRunning && !ptr.isMqttSetup) {
				setStatus(resources.getMessage("printerReboot"));
				sendTelnetCmd("reset", ptr.mqttPtr.getIpAddress(), "root", ptr.mqttPtr.getTelnetRootPassword());
				if (!(waitForPrinterReboot(ptr.mqttPtr.getIpAddress(), "root", ptr.mqttPtr.getTelnetRootPassword()))) {
					setStatus(resources.getMessage("rebootStatus"));
					isFailSetup = true;
				}
			}

		} else {
			setStatus(resources.getMessage("printerOffline"));
		}
		
		// Under the lock, an abort leaves isRunning as the aborter set it; otherwise isRunning is
		// cleared here. Waiters on THREAD_LOCK are woken in both cases.
		synchronized(ptr.THREAD_LOCK) {
			if (!ptr.isRunning && ptr.isAbortSetup) {
				setStatus(resources.getMessage("setupAbort"));
			} else {
				// Failure paths have already set their own status, so success must not overwrite
				// it.
				if (!isFailSetup) {
					setStatus(resources.getMessage("success"));
				}
				ptr.isRunning = false;
			}
			ptr.THREAD_LOCK.notifyAll();
		}
		
	}
	
	/**
	 * Checks if the selected printer is online or not
	 * @return state of the given printer 
	 */
	public boolean isPrinterOnline() {
		
		boolean isOnline = false;
		boolean isPtrResponse = false;
		int retryCount = 0;
		String response;
		String intfcStr = "";
		String rootPass = ptr.mqttPtr.getTelnetRootPassword();
		String ipAddr = ptr.mqttPtr.getIpAddress();
		LpStat ptrStatus = new LpStat();
		
		setStatus(resources.getMessage("connecting"));
		
		// Polls up to 10 times, 500 ms apart, about 5 seconds in all, for a reply containing
		// "interface".
		do {
			response = ptrStatus.getPrinterStatus(ipAddr, "root", rootPass);
			if (!(response.equals("")) && (response.contains("interface"))) {
				isPtrResponse = true;
				break;
			} else {
				retryCount++;
				PpmUtils.pause(500);
			}
		} while (retryCount != 10);
		
		if (isPtrResponse) {
			String[] splitResponse = response.split("\\r?\\n");
			for (String line : splitResponse) {
				if (line.contains("interface")) {
					intfcStr = line;
					break;
				}
			}
			// Only the first line that mentions "interface" decides whether the printer is online.
			if (intfcStr.contains("online")) {
				isOnline = true;
			} else {
				isFailSetup = true;
			}
		} else {
			isFailSetup = true;
		}
		
		return isOnline;
		
	}
	
	/**
	 * Updates the status of the table 
	 * @param status state of the printer while in the setup process
	 */
	public void setStatus(String status) {	
		// With no table model the status is not stored on the printer either.
		if (tableModel != null) {
			ptr.printerStatus = status;
			tableModel.fireTableDataChanged();
		}
	}
	
	/**
	 * Sends the configuration commands to the printer and waits for the printer to reboot
	 * in order for it to take effect
	 */
	public void sendMqttConfig() {
		
		PrinterProperties pp = ptr.mqttPtr;			// reads printer IP address and root password
		String ip = pp.getIpAddress();
		String rootUser = "root";
		String rootPass = pp.getTelnetRootPassword();
		boolean isSuccess = true;
		
		setStatus(resources.getMessage("sendingConfig"));
		
		// Each command is sent in its own telnet session; stop at the first failure
		for (String cmd : telnetCommands) {
			if (!(sendTelnetCmd(cmd, ip, rootUser, rootPass))) {
				isSuccess = false;
				break;
			}
		}
		
		// If all commands were sent, wait for the printer to reboot
		if (isSuccess) {
			setStatus(resources.getMessage("printerReboot"));
			if (!(waitForPrinterReboot(ip, rootUser, rootPass))) {
				setStatus(resources.getMessage("rebootStatus"));
				isFailSetup = true;
			} 
		} else {
			// a command could not be sent
			setStatus(resources.getMessage("sendConfigFail"));
			isFailSetup = true;
		}
		
	}
	
	/**
	 * Sends an individual telnet command in order to write the settings entered by the user
	 * @param cmd command to send to the printer
	 * @param ip printer ip address
	 * @param user root user
	 * @param pass root password
	 * @return true if command was successfully sent
	 */
	public boolean sendTelnetCmd(String cmd, String ip, String user, String pass) {
		
		boolean isCmdSent = false;
		Telnet telnetSession = new Telnet();
		
		try {
			if (telnetSession.init(ip, user, pass)) {
				String responseCmd = telnetSession.sendCommand(cmd);
				// A reset restarts the printer, so its reply is not checked; other commands must
				// answer with "ok".
				if (cmd.equals("reset") || (responseCmd.contains("ok"))) {	
					isCmdSent = true;
				}
				telnetSession.closeTelnetSession();
			}
		} catch (Exception e) {
			System.out.println("Error in sendTelnetCmd(): " + cmd);
		}
		
		return isCmdSent;
	}
	
	/**
	 * Waits for the printer status to come back after printer reboot.
	 * @param ip printer ip address
	 * @param user user name root
	 * @param pass root password
	 * @return true if printer has successfully rebooted
	 */
	public boolean waitForPrinterReboot(String ip, String user, String pass) {
		
		boolean isPrinterRebooted = false;
		// Five minutes in all. The status is queried only when the remaining time is a multiple of
		// 20 s, so the first query comes 20 s after the reset and then every 20 s, about 15
		// queries in all.
		int timeout = 300000;
		LpStat lpStatus = new LpStat();
		
		while ((!isPrinterRebooted) && timeout > 0) {
			
			PpmUtils.pause(1000);
			timeout -= 1000;
			
			if (timeout % 20000 == 0) {
				String lpResponse = lpStatus.getPrinterStatus(ip, user, pass);
				// Either word means the printer answers again after the reboot.
				if (lpResponse.contains("offline") || lpResponse.contains("online")) {
					isPrinterRebooted = true;
				}
				lpStatus.closeTelnetSession();
			}
		}
		
		return isPrinterRebooted;
		
	}
	
	/**
	 * Uploads cert file to the printer by first checking the socket connection and then sending
	 * the file to the printer
	 */
	public void uploadCertFile() {
		setStatus(resources.getMessage("sendCertFile"));
		if (!(sendFile(ptxFileNames[PTX_CERT_FILE]))) {
			isFailSetup = true;
			setStatus(resources.getMessage("sendCertFail"));
		} 
	}
	
	/**
	 * Uploads the file store for the selected printer
	 */
	public void uploadFileStore() {
		setStatus(resources.getMessage("sendFileStore"));
		if (!(sendFile(ptxFileNames[PTX_FILE_STORE]))) {
			isFailSetup = true;
			setStatus(resources.getMessage("sendFileStoreFail"));
		} 
	}
	
	/**
	 * Uploads the printer certification to the printer
	 */
	public void uploadPtrCert() {
		setStatus(resources.getMessage("sendPtrCert"));
		if (!(sendFile(ptxFileNames[PTX_PRINTER_CERT]))) {
			isFailSetup = true;
			setStatus(resources.getMessage("sendPtrCertFail"));
		} 
	}
	
	/** 
	 * Uploads the printer private key to the printer
	 */
	public void uploadPrvtKey() {
		setStatus(resources.getMessage("sendPrvtKey"));
		if (!(sendFile(ptxFileNames[PTX_PRIVATE_KEY]))) {
			isFailSetup = true;
			setStatus(resources.getMessage("sendPrvtKeyFail"));
		} 
	}
	
	/**
	 * Sends a file to the printer, if file exists
	 * @param name of the file being sent
	 * @return boolean if file was successfully sent
	 */
	public boolean sendFile(String name) {
		
		boolean isSentFile = false;
		String ip = ptr.mqttPtr.getIpAddress();

		try {
			File file = new File(name);
			// The whole file is read into one buffer; a file over 2 GB does not fit in an int
			// length.
			byte[] fileBlock = new byte[(int) file.length()];
			
			if (isOpenSocket(ip)) {
				os = socket.getOutputStream();
				InputStream is = new FileInputStream(file);
				// A single read call is relied on to fill the buffer.
				is.read(fileBlock);
				os.write(fileBlock);
				os.flush();
				// Closing the socket ends the job on the port-9100 connection.
				os.close();
				is.close();
				socket.close();
				isSentFile = true;
			}
		}  catch (IOException ioe) {
			System.out.println(ioe);
		}

		return isSentFile;
		
	}
	
	/**
	 * Opens the socket using ASCII Port 9100
	 * @param ip printer ip address
	 * @return true if the socket was opened
	 */
	public boolean isOpenSocket(String ip) {
		
		boolean isOpened = false;
		// Up to 5 attempts 2.5 s apart, so an unreachable printer costs about 12.5 seconds.
		int numOfRetries = 5;
		
		while ((numOfRetries != 0) && !isOpened) {
			try {
				socket =  new Socket(ip, ASCII_PORT);
				isOpened = true;
			} catch (IOException ioe) {
				System.out.println("Socket Exception: "+ioe.toString());
			} finally {
				if (!isOpened) {
					numOfRetries--;
					PpmUtils.pause(2500);
				} 
			}
		}
		return isOpened;
	}
	
}

package com.dalvivik.pma.printer;

import com.dalvivik.pma.cfg.ConfigHandler;
import com.dalvivik.pma.ctrlport.AckResponseSink;
import com.dalvivik.pma.ctrlport.CommandThread;
import com.dalvivik.pma.ctrlport.PortReaderThread;
import com.dalvivik.pma.ctrlport.PrintDataReader;
import com.dalvivik.pma.ctrlport.TextResponseSink;
import com.dalvivik.pma.messages.MessageTable;
import com.dalvivik.pma.messages.PrinterSession;
import com.dalvivik.pma.products.ConnectProgressDialog;
import com.dalvivik.pma.util.FirmwareImage;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.PpmUtils;

import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * The Class is used for communicate with each connected printer. It contain
 * all the printer information like modelCode, port, session,
 * keyData, supportedModels, allowedModels
 * It can be used to open the printer port, control port.
 *  
 */

public class PrinterMaintenance extends ObservableDevice implements PrinterListener, MessageTable {
   
   /**
	* MessageBundle is used for display the message according to local
	* configuration.
	*/
   static MessageBundle bundle = new MessageBundle('e',
													"com.dalvivik.pma.resources.Maint");

   
   /**
    * List of internal files we needs to filter out.
    */

   public final static String[] internalFileNames = {"EthDLoad    ","WLanLoad    "};
   
   /**
    * Firmware Flash Upload Feature
    */
   public static final String FEATURE_FLASH_UPLOAD = "FFUPLD";

   /**
    * Firmware Flash Extended Upload Feature
    */
   public static final String FEATURE_FLASH_UPLOAD_EXT = "FFUPLD_EXT";

   /**
    * Firmware Flash Version Feature
    */
   public static final String FEATURE_FLASH_VERSION = "FFVER";

   /**
    * Extended Menu options.
    */
   public static final String FEATURE_MENU_EXT = "MNUX1";
   
   /**
    * Printer PPM Message Controlled Feature.
    */
   public static final String FEATURE_PPM_MSG_CONTROL = "PPM_MSG_CTL";
   	
   /**
    * Speed keys enabled featured.
    */
   public static final String FEATURE_SPEED_KEYS = "SPDKYS";
   
   /**
    * Printer NIC Autoconfiguration Feature
    */
   public static final String FEATURE_NIC_AUTO = "NICAUTO";

   /**
    * User filters available Feature
    */
   public static final String FEATURE_USER_FILTERS = "UFLTS";
   
   /**
    * Config download is Password Protected Feature
    */
   public static final String FEATURE_CONFIG_PASSWORD = "CSTPWD";
   
   /**
    * Ability to download NIC components feature.
    */
   public static final String FEATURE_NIC_COMPONENT = "NICCOMP";
   
   /**
    * Ability to lock and unlock menus feature.
    */
   public static final String FEATURE_MENU_LOCK = "MENULOCK";
   
   /**
    * Ability to download rules files feature.
    */
   public static final String FEATURE_RULES_DOWNLOAD = "RULES_D";
   
   /**
    * The Ability to save rules files to active file in flash feature.
    */
   public static final String FEATURE_RULES_SAVE = "RULES_S";   

   /**
    * Printer support extended RFID.
    */
   public static final String FEATURE_RFID_EXT = "RFID_EXT";

   /**
    * Printer support Configuration Download.
    */
   public static final String FEATURE_CONFIG_DOWNLOAD = "ECFGDWN" ;  

   /**
    * Printer support Printer Profiler Tool.
    */
   public static final String FEATURE_PROFILER = "PROFILER" ;  

   
public static final byte BYTE_ZERO = 0x00;
public static final byte BYTE_ONE = 0x31;
public static final byte BYTE_TWO = 0x32;
public static final byte BYTE_THREE = 0x33;
public static final byte BYTE_FOUR = 0x34;
public static final byte BYTE_FIVE = 0x35;

   
   
   PrinterSession port;
   private PortReaderThread ctrlPort;
   private Vector responses = null;
   private byte[] keyData = null;
   private byte pointerValue = 0x00;
   private int printerModel = -1;
   private Vector allowedModels = null;
   private int mode;
   private int[] supportedModels = null;
   private int defaultDeleteMode = 3;
   private Object sessionOwner = null;
   private boolean ending = false;
   /**
    * Number of waiting time seconds before stop communication to the printer.
    */
   int waitSeconds = 0;
   private PrinterMonitor session = null;
   private PrinterProperties printer;
   private boolean starting = false;
   private boolean halted = false;
   private Hashtable messageTable = new Hashtable();   
   private int entryCount;

   /**
	* The Constructor for communicate with printer.
	*
	* @param printer     the printer object.
	*/

   public PrinterMaintenance(PrinterProperties printer) {
	  this.printer = printer;
   }

   /**
	* Opens the Port for printer communication.
	*
	* @return true, if successfully complete the open the printer port.
	*/

   private boolean open() {
	  /**
	   * Create a new printer Session.
	   */
	  PrinterSession sess = new PrinterSession(this);

	  /**
	   * Based on the print session get the password from printer properties
	   */
	  sess.setPassword(getPrinter().getPassword());
	  sess.setPrinterProps(getPrinter());

	  /**
	   * Open the printer session.
	   */
	  if (!sess.openSession()) {
		 return false;
	  }

	  ctrlPort = sess.ctrlThread;

	  /**
	   * Read the key data from the printer.
	   */
	  readKeyData(sess);

	  /**
	   * Set the printer model. If model is not set, then close the session
	   * and return the false.
	   */
	  setModelFromKey(sess);
	  if (printerModel == -1) {
		/**
		 * There was a problem reading the key value
		 */
		reportError(56);
		sess.closeSession();
		return false;
	  }

	  /**
	   * Model 10 is only accepted in mode 5.
	   */
	  if (printerModel == 10 && this.getMode() != 5) {
		reportError(54);
		sess.closeSession();
		return false;
	  }

	  /**
	   * Mode 5 only accepts model 10.
	   */
	  if (printerModel != 10 && this.getMode() == 5) {
		reportError(54);
		sess.closeSession();
		return false;
	  }

	  /**
	   * If the userlist of printer model is not null then compare the model
	   * code to the softwareID. if match then allow the printer model,
	   * if not match then close the printer session.
	   */
	  int compare = compareModel(sess.getSoftwareId());
	  if (compare != 0) {
		reportError((compare < 0 ? 55 : 56));
		sess.closeSession();
		return false;
	  }
	  if (halted) {
		sess.closeSession();
		return false;
	  }
	  /**
	   * Loads the feature list.
	   */
	  loadStatus(true, sess);

	  /**
	   * Save the the printer session.
	   */
	  session = new PrinterMonitor(this);

	  /**
	   * Based on the printer model extended session feature will be set true.
	   */
	  if (printerModel == 3 ||
		  printerModel == 6 ||
		  printerModel == 9 ||
		  printerModel == 10) {
		 session.setExtended(true);
	  }

	  /**
	   * After successfully complete the printer session then assign the
	   * session port to this port.
	   */
	  port = sess;
	  return true;
   }

   /**
	* Read the keyData and pointer value of the printer through the
	* INITKEYM and INITPTRM transfers of the control port.
	* 
	* @param sess The printer session
	* 
	*/
   private void readKeyData(PrinterSession sess) {
	  byte[] buf = new byte[1024];
	  byte[] vData;
	  int index = 0;

	  ctrlPort.write(this, "INITKEYM");
	  ctrlPort.write(this, "INITPTRM");

	  /**
	   * Send the Key command to set model string. Ask for the key value
	   * from the printer.
	   */
	  sess.writeByteMessage((byte) 3);

	  /**
	   * Whether the key data is read until nothing more is available.
	   */
	  boolean keepData = false;

	  /**
	   * Software ids up to 3 send the key data without a trailing ACK.
	   */
	  if (sess.getSoftwareId() <= 3) {
		 keepData = true;
	  }

	  if (keepData) {
		 /**
		  * Read the key value until the printer don't send any key data.
		  */
		 while (ctrlPort.available(this, "INITKEYM") != 0) {
			/**
			 * Read the key data into the buffer.
			 */
			vData = ctrlPort.readAvailable(this, "INITKEYM");
			index = appendBounded(vData, buf, index);
		 }
	  } else {
		 do {
			/**
			 * Read the key data into the buffer.
			 */
			vData = ctrlPort.readAvailable(this, "INITKEYM");
			index = appendBounded(vData, buf, index);
		 } while (vData[vData.length - 1] != 6); // ACK

		 /**
		  * Capture the pointer value.
		  */
		 index--;
		 if (ctrlPort.available(this, "INITPTRM") != 0) {
			vData = ctrlPort.readAvailable(this, "INITPTRM");
			pointerValue = vData[0];
		 }
	  }

	  /**
	   * Complete to read the key data and pointer value then clear the data
	   * of the control port.
	   */
	  ctrlPort.clearSink(this, "INITPTRM");
	  ctrlPort.clearSink(this, "INITKEYM");

	  /**
	   * Create the buffer with new size. Copy the data to the buffer.
	   */
	  keyData = new byte[index];
	  System.arraycopy(buf, 0, keyData, 0, index);
   }

   /**
	* Copies as much of the source data into the destination buffer, starting
	* at the given index, as the buffer can hold.
	*
	* @return the index following the last copied byte.
	*/
   private static int appendBounded(byte[] src, byte[] dest, int index) {
	  int count = Math.max(0, Math.min(src.length, dest.length - index));
	  System.arraycopy(src, 0, dest, index, count);
	  return index + count;
   }

   
   public void readRfTable(){
	   byte[] mybuffer = new byte[50];
	   byte[] data = new byte[2048];
	   byte[] vData;
	   boolean isFirstLoop = true;
	   boolean bDataRead = false;
	   int index_mybuffer = 0;
	   int defaultTimeout = 30;
	   int commplete = 255;

	   ctrlPort.write(this, "INITRFTS");
	   String cmd = new String("\u0015R");
	   sendText(cmd, false);
	   

	   long time = System.currentTimeMillis() + (defaultTimeout * 1000);
	      
	   
	   while (System.currentTimeMillis() <= time && commplete >0) {
		   
	         if (ctrlPort.available(this, "INITRFTS") <= 0) {
	            PpmUtils.pause(10L);
	         }
	         if (ctrlPort.available(this, "INITRFTS") > 0) {
	            
	        	vData = ctrlPort.readAvailable(this, "INITRFTS");
	        	time = System.currentTimeMillis() + (defaultTimeout * 1000);
	            data = new byte[vData.length + index_mybuffer];
	           if (index_mybuffer > 0)	           
	        	   System.arraycopy(mybuffer, 0, data, 0, index_mybuffer);
	           
	            int length2 = vData.length + index_mybuffer;
	            	           
	            System.arraycopy(vData, 0, data, index_mybuffer, vData.length);
	            
	            index_mybuffer = 0;
	            int index2 = 0;
	            
	            while (index2<length2) {
	            		            	
	            	// Each entry is terminated by an ACK
	            	if (data[index2] == 6) {
	            		if (isFirstLoop) {
	            			parseEntry(entryBytes(mybuffer, index_mybuffer));
	            			isFirstLoop = false;
	            			bDataRead = true;
	            			commplete = this.entryCount - 1;
	            			index_mybuffer = 0;
	            		}
	            		else
	            		{	            			
	            			parseEntry(entryBytes(mybuffer, index_mybuffer));
	            			commplete--;
	            			index_mybuffer = 0;
	            			if(commplete == 0)
	            				break;
	            		}            		
	            	}
	            	else if (index_mybuffer < mybuffer.length) {
	            		mybuffer[index_mybuffer++] = data[index2];
	            	}
	            	index2 ++;
	            }
	         }
	            
	      }	   
	   
	   ctrlPort.clearSink(this, "INITRFTS");
   }
   
   private static byte[] entryBytes(byte[] src, int length) {
	   byte[] entry = new byte[length];
	   System.arraycopy(src, 0, entry, 0, length);
	   return entry;
   }
   
   private void parseEntry(byte[] input)
   {
	   Integer unitCode;
	   
	   StringTokenizer tok = new StringTokenizer(new String(input),"\t");
	   entryCount = new Integer(tok.nextToken()).intValue();
	   unitCode = new Integer(tok.nextToken());
	   messageTable.put(unitCode, tok.nextToken());
   }
   
   public String getMessage(Integer unitCode)
   {
	   String message = (String)messageTable.get(unitCode);
	   if(message == null)
		   message = unitCode.toString();
	   return message;
   }
   
   /**
	* Loads the status from IO stream.
	* 
	* @param extOnly  skip loading when the software id is 4 or lower.
	* @param sess The printer session
	*/

   private void loadStatus(boolean extOnly, PrinterSession sess) {
	  byte[] buf = new byte[1024];
	  
	  int index = 0;
	  /**
	   * Clear the response of the printer.
	   */
	  responses = null;

	  /**
	   * if extOnly status and the software id is less than or qual to 4 just 
	   * return.
	   */
	  if (extOnly && sess.getSoftwareId() <= 4) {
		 return;
	  }

	  /**
	   * Create the response vector
	   */
	  responses = new Vector();

	  /**
	   * Set the signal for the contol port 
	   */
	  ctrlPort.write(this, "INITSTA1");

	  /**
	   * Request the status list from the printer.
	   */
	  sess.writeMessage(new String("\u0007C").getBytes());
	  byte[] vData;

	  while (ctrlPort.available(this, "INITSTA1") != 0) {
		 /**
		  * Read the status into buffer.
		  */
		 vData = ctrlPort.readAvailable(this, "INITSTA1");
		 index = appendBounded(vData, buf, index);
	  }

	  /**
	   * Drop a trailing ACK.
	   */
	  if (index > 0 && buf[index - 1] == 6) {
		 index--;

	  }

	  /**
	   * Loop the buffer content, if HT in found then replace with 0x01.
	   */
	  for (int i = 0; i < index; i++) {
		 if (buf[i] == (byte) 9) {
			buf[i] = 1;
		 }
	  }

	  /**
	   * Clear the control port for get status.
	   */
	  ctrlPort.clearSink(this, "INITSTA1");

	  /**
	   * Take the data in to string token
	   */
	  StringTokenizer tok = new StringTokenizer(new String(buf, 0, index), "\u0001");
	  while (tok.hasMoreElements()) {
		 String s = (String) tok.nextElement();
		 responses.addElement(s);
	  }
   }

   /**
	* The Method check the feature status form the printer response. 
	* Once the status update the feature response will check feature from
	* vector.
	* 
	* @param data Feature need to check.
	* @return     True if the feature matches any of the
	*             features available on the connected printer, otherwise false.
	*/
   public boolean hasFeature(String data) {
	  if (responses == null) {
		 loadStatus(false, port);
	  }

	  Enumeration enumeration = responses.elements();
	  while (enumeration.hasMoreElements()) {
		 String s = (String) enumeration.nextElement();
		 if (data.equals(s)) {
			return true;
		 }
	  }
	  return false;
   }
   
   public int getFlashVersion()
   {
	   int val = 0;
	   
	   if(responses == null)
	   {
		   loadStatus(false,port);
	   }
	   
	   Enumeration enumeration = responses.elements();
	   while (enumeration.hasMoreElements()) {
		   String s = enumeration.nextElement().toString();
		   if(s.startsWith(FEATURE_FLASH_VERSION)){
			   val = Integer.parseInt(s.substring(FEATURE_FLASH_VERSION.length(),s.length()));
			   break;
		   }
	   }
	   
	   return val;
   }

   /**
	* Set the response data for the printer for update feature list.
	* 
	* @param feature  Feature need to change.
	* @param reset     Reset value.
	* @return true check the response of the printer.
	*/
   public boolean checkFeature(String feature, boolean reset) {
	  if (reset) {
		 /**
		  * Clear response if any response available for the printer.
		  */
		 if (responses != null) {
			responses.removeAllElements();
		 }

		 /**
		  * Set the printer Response Null
		  */
		 responses = null;
	  }

	  return hasFeature(feature);
   }

   /**
	* Returns true if the session's password check succeeds.
	*/
   public boolean isReady() {
	  return port.checkPassword();
   }

   
   
   /**
	* Analyze the key data and set the printer model value.
	*/
   private void setModelFromKey(PrinterSession sess) {
	  /**
	   * Store the key[0], It will process the key value and store the 
	   * printer type to printerModel.
	   */
	  switch (Character.getNumericValue((char) keyData[0])) {
		case 0:
		   printerModel = 0;
		   break;
		case 1:
		   printerModel = 1;
		   break;
		case 3:
		   printerModel = 2;
		   break;
		case 4:
		   printerModel = 3;
		   if (sess.getVersionId() == 1) {
			  printerModel = 6;
		   }
		   break;
		case 5:
		   printerModel = 5;
		   break;
		case 6:
		   printerModel = 4;
		   break;
		case 7:
		   printerModel = 7;
		   break;
		case 8:
		   printerModel = 8;
		   break;
		case 9:
		   printerModel = 9;
		   break;
		case 10:
		   printerModel = 10;
		   break;
		default:
		   printerModel = -1;
		   break;
	  }
   }

   /**
	* Close the printer Session
	*/
   private void closeSession() {
	  if (session != null) {
		 session.stopAll();
		 session = null;
	  }
   }

   /**
	* Close the printer Port
	*/
   public void closePort() {
	  if (port != null) {
		 port.closeSession();
		 port = null;
	  }
   }

   /**
	* Sets the connection mode.
	* @param flag The mode.
	*/
   public void setMode(int flag) {
	  this.mode = flag;
   }

   /**
	* Gets the connection mode.
	*/
   public int getMode() {
	  return this.mode;
   }

   /**
	* Navigate the password of printer to access resource based on the password.
	*/
   public boolean navigate(String password) {
	  int index = 0;
	  boolean letMeNavigate;
	  if (password == null) {
		 letMeNavigate = port.changePassword("          ");
	  } else {
		 letMeNavigate = port.changePassword(password);
	  }

	  return letMeNavigate;
   }

   /**
	 * Send PRINTER ONLINE (L) or PRINTER OFFLINE (M) message.
	 */
   public void setOnlineState(boolean online) {

	  if ( online )
	  {
	    sendString("\u0015L");
	  }
	  else
	  {
		sendString("\u0015M");
	  }
   }

   /**
	* Set port mode.
	*/
   public void setPortMode(int mode) {
	  applyPortMode(mode, true);
   }

   /**
	* Applies a port mode change.
	*/
   public void applyPortMode(int mode, boolean now) {
	  if (port != null) {
		 if (now) {
			port.disconnectNow(mode);
		 } else {
			new HClosure(this, mode).start();
		 }
	  }
   }

   /**
	* The Method is used to download the Firmware to the printer. It will Send
	* the download command the printer.
	* 
	* @param board   The TextLabel.
	* @param shared     Mark the download is shared.
	* @return           returns true
	*/
   public boolean downloadFirmware(JLabel board, Object shared) {
	  boolean okay = isReady();

	  if (!okay) {
		 return okay;
	  }

	  notifyEvent(24, "", 4);
	  byte[] abyte0 = {
		 14, getCodeByte(), (byte) (65 + getBaseCode())};
	  sendBytes(abyte0, false, shared);
	  setSuspended(true);

	  int i = getWaitSeconds();
	  while (i-- > 0) {
		 PpmUtils.pause(1000L);
		 if (board != null) {
			board.setText("T-" + i + "s");
		 }
		 notifyEvent(29, "Download Wait " + i + "s", 0);
	  }
	  return true;
   }

   /**
	* Sets suspended state.
	* 
	* @param state     Suspended state.
	*/
   public void setSuspended(boolean state) {
	  if (port != null) {
		 port.setIdle(state);
	  }
   }

   public void stopPort(Object shared) {
	  PrinterSession session = port;
	  boolean opened = true;

	  if (session == null) {
		 session = new PrinterSession(this);
		 session.setPrinterProps(getPrinter());
		 opened = session.openPort();
	  }

	  if (opened) {
		 // a minimum of 10 seconds...
		 waitSeconds = Math.max(10, waitSeconds);

		 notifyEvent(16, getName() + ".", 0);
		 session.primaryPort.write(new byte[] {
		 0x10});
		 session.setIdle(true);

		 if (session != port) {
			session.primaryPort.closePort();
		 } else {
			ctrlPort.resetToMisc();
		 }
	  }
   }

   public boolean startTransfer(Object owner, String name) {
	  ctrlPort.write(owner, name);
	  return true;
   }

   public void endTransfer(Object owner, String name) {
	  ctrlPort.clearSink(owner, name);
	  PpmUtils.pause(1000L);
   }

   public int pollTransfer(Object owner, String name) {
	  return ctrlPort.available(owner, name);
   }

   public byte[] readTransfer(Object owner, String name) {
	  return ctrlPort.readAvailable(owner, name);
   }

   public byte readSignal(Object owner, String name) {
	  return ctrlPort.readByte(owner, name);
   }

   public int readByteFrom(Object owner, String name) throws IOException {
	  return ctrlPort.getInputStream(owner, name).read();
   }

   public int readInto(Object owner, String name, byte abyte0[]) throws IOException {
	  return ctrlPort.getInputStream(owner, name).read(abyte0);
   }

   public long getAvailable() {
	  return port.primaryPort != null ? port.primaryPort.getBytesAvailable() : -1L;
   }

   /**
	* Build the Configuration.
	* 
	* @param config the configuration handler
	* @return the built configuration, or null if it is not valid
	*/
   public byte[] buildConfig(ConfigHandler config) {
	  byte[] data = null;

	  if (config == null) {
		 return null;
	  }

	  byte[] vers = config.getData("INITCFGV");
	  byte[] names = config.getData("INITCFGN");

	  if (vers != null && names != null) {

		 /**
		  * create config blob
		  */
		 int length = 320 + vers.length;
		 data = new byte[length];

		 /**
		  * copy version array
		  */
		 System.arraycopy(vers, 0, data, 320, vers.length);

		 /**
		  * store each name
		  */
		 for (int i = 0; i < 8; i++) {
			int offset = i * 39;
			int newOffset = i * 40;

			System.arraycopy(names, offset, data, newOffset,
							 39);
			data[newOffset + 39] = (byte) 32;
		 }
	  }

	  if (config.isCancelled()) {
		 sendByte((byte) 27, false);
	  }

	  /**
	   * send back the built config.
	   */
	  return config.validateEntries(data)
			 ? data
			 : null;

   }

   /**
	* Write a String to the specified connection.
	*/
   public void sendRaw(String string) {
	  port.writeBytesOpt((new String('\u000e' + string)).getBytes(), false);
   }

   /**
	* Getters and Setters
	*/

   /**
	* Get Printer Name.
	* 
	* @return   Printer name.
	*/
   public String getName() {
	  return getPrinter() == null
			 ? ""
			 : getPrinter().getName();
   }

   /**
	* Get the Name of the Printer Model.
	* 
	* @return   Printer Model.
	*/
   public String getModelName() {
	  return getPrinter() == null
			 ? ""
			 : getPrinter().getModelName();
   }
   /**
	* Gets printer session.
	*/
   public PrinterMonitor getSession() {
	  return session;
   }

   /**
	* Gets key data.
	*/
   public byte[] getKeyData() {
	  return keyData;
   }

   /**
	* Gets model code.
	*/
   public int getModelCode() {
	  return printerModel;
   }

   /**
	* Get pointer value.
	*/
   public int getPointer() {
	  return pointerValue;
   }

   /**
	* Get the printer name for string value.
	*/
   public String toString() {
	  return getPrinter().getName();
   }

   public PrinterInfo createState() {
	  return PrinterInfo.queryPrinter(this);
   }

   /**
	* Getter for the printer properties.
	*/
   public PrinterProperties getPrinter() {
	  return printer;
   }

   /**
	* Setter for the printer properties.
	*/
   public void setPrinter(PrinterProperties printer) {
	  this.printer = printer;
   }

   public void addObserver(Observer observer) {
	  super.addObserver(observer);
	  
	  if ( isLocked() ) 
	  {
		  // Printer has been locked to be disconnected in this case
		  while ( isLocked() )
			  PpmUtils.pause(100L);
	  }

	  if (observer instanceof ConnectionCallback) {
		 if (port == null) {
			new HClosure2(this).start();
		 } else if (port.isConnected()) {
			port.setAttached(true);
			port.disconnect(false, 0);
		 } else {
			port.setAttached(true);
			boolean disconnecting = port.isDisconnecting();
			if (disconnecting) {
			   notifyEvent(9, "", 0);
			} else {
			   notifyEvent(19, "", 0);
			}
		 }
	  }
   }

   /**
	* The Method call from the thread when monitor thread start. It create the 
	* user session with the printer and get the status of same.
	* 
	*/
   final void startSession() {
	  synchronized (this) {
		 if (starting) {
			return;
		 }
		 starting = true;
	  }

	  halted = false;

	  if (open()) {
		 notifyEvent(11, getName(), 4);
		 notifyEvent(27, "", 0);
	  } else {
		 port = null;
		 notifyEvent(15, getName(), 4);
	  }
	  starting = false;
   }

   public void onPortClosed(PrinterSession session) {
	  if (session == port) {
		 port = null;
	  }
   }

   /**
	* The Method Call when the remove from the observer from the printer 
	* Maintenance. It will remove the Printer from the connection list.
	*/
   public void deleteObserver(Observer observer) {
	  removeObserver(observer, defaultDeleteMode);
   }

   public void removeObserver(Observer observer, int nbrOfSeconds) {
	  super.deleteObserver(observer);

	  if (observer instanceof ConnectionCallback && port != null) {
		 port.extendIdleTimeout(nbrOfSeconds);
		 port.setAttached(false);
		 notifyEvent(27, "", 0);
	  }
   }

   public void resumePort(ConnectionCallback callback) {
	  port.setAttached(true);
   }

   public void handleEvent(ObservableDevice.Event e) {
	  if (e.code != 12 && halted) {
		 return;
	  }
	  if (e.code == 25) {
		 forwardFinal(e);
		 closeSession();
	  } else {
		 forward(e);

		 switch (e.code) {
			case 14:
			case 58:
			   port = null;
			   break;

			case 21:
			   sendByte((byte) 2);
			   break;
		 }
	  }
   }

   public int getPortType() {
	  return getPrinter().getPortType();
   }

   public int getBaudRate() {
	  return getPrinter().getSerialSettings().getBaudRate();
   }

   public int getBaseCode() {
	  int base = getPrinter().getBaseCode();

	  switch (base) {
		 case 10:
			base = 14;
			break;
		 case 11:
			base = 19;
			break;
		 case 12:
			base = 24;
			break;
		 case 13:
			base = 29;
			break;
		 case 14:
			base = 39;
			break;
		 case 15:
			base = 49;
			break;
		 case 16:
			base = 59;
			break;
	  }

	  return base;
   }

   public byte getCommandByte() {
	  return getPrinter().getCommandByte();
   }

   public int getWaitSeconds() {
	  return getPrinter().getWaitSeconds();
   }

   public byte getCodeByte() {
	  int type = getPortType();
	  char code = 65;

	  if (type == 2 || type == 4) {
		 int rate = getBaudRate();
		 switch (rate) {
			case 4:
			   code = 67;
			   break;
			case 5:
			   code = 68;
			   break;
			default:
			   code = 69;
			   break;
		 }
	  } else if (type == 3 || type == 5) {
		 code = 75;
	  }

	  return (byte) code;
   }

   /**
	* The Method check the nameEqual with the name or not.
	*/
   public boolean equals(Object object) {
	  String name = getPrinter().getName();

	  if (object instanceof PrinterMaintenance) {
		 return this == object
				? true
				 : name.equals(((PrinterMaintenance) object).getName());
	  }

	  return false;
   }

   /**
	* Following are Send Command methods to send the data to the printer
	* from the port.
	*/
   
   
   /**
	* The Method Send the Command to the printer.
	*/
   public void sendCommand(String command, Object sharedBy) {
	  sendBytes(command.getBytes(), true, sharedBy);
   }
   
   /**
	* The Method Send the String data to the printer. 
	*/

   public void sendString(String str) {
	  sendBytes(str.getBytes(), true, null);
   }

   /**
	* The Method Send the String data to the printer.
	*/
   public void sendText(String text, boolean sendDirect) {
	  sendBytes(text.getBytes(), sendDirect, null);
   }

   /**
	* The Method Send the String data to the printer.
	*/
   public void sendText(String text, boolean sendDirect, Object sharedBy) {
	  sendBytes(text.getBytes(), sendDirect, sharedBy);
   }

   /**
	* The Method Send the Byte data to the printer.
	*/
   public void sendByte(byte byt) {
	  sendBytes(new byte[] {
		 byt}, true, null);
   }

   /**
	* The Method Send the Byte data to the printer.
	*/
   public void sendByte(byte byt, Object sharedBy) {
	  sendBytes(new byte[] {
		 byt}, true, sharedBy);
   }

   public void sendByte(byte byt, boolean mode) {
	  sendBytes(new byte[] {
		 byt}, mode);
   }

   public void sendByte(byte byt, boolean mode, Object sharedBy) {
	  sendBytes(new byte[] {
		 byt}, mode, sharedBy);
   }

   /**
	* The Method Send the Byte Array data to the printer.
	*/
   public void sendBytes(byte[] buf) {
	  sendBytes(buf, true, null);
   }

   public void sendBytes(byte[] buf, boolean sendDirect) {
	  sendBytes(buf, sendDirect, null);
   }

   /**
	* The Method Send the Byte Array data to the printer.
	*/
   public void sendBytes(byte[] buf, boolean sendDirect, Object sharedBy) {
	  if (port == null) {
		 // not started
		 return;
	  }

	  if (sessionOwner != null && sessionOwner != sharedBy) {
		 notifyEvent(22, "", 0);
		 Toolkit toolkit = Toolkit.getDefaultToolkit();
		 toolkit.beep();
		 return;
	  }

	  if (port.isOpen()) {
		 if (sendDirect) {
			port.writeBytesOpt(buf, true);
		 } else {
			new HClosure3(this, buf).start();
		 }
	  }
   }

   public void writeByte(byte b) {
	  writeBytesTo(new byte[] {
		 b}, null);
   }

   public void writeBytes(byte[] buf) {
	  writeBytesTo(buf, null);
   }

   public void writeBytesTo(byte[] buf, Object sharedBy) {
	  if (port == null || (sessionOwner != null && sessionOwner != sharedBy)) {
		 Toolkit toolkit = Toolkit.getDefaultToolkit();
		 toolkit.beep();
		 return;
	  }
	  port.writeFrame(buf);
   }
   /**
	* The Method work for Printer failure.
	*/
   public void halt() {
	  halted = true;
	  notifyEvent(12, "", 4);
   }

   /**
	* The Method set the value of the deleteMode.
	*/
   public void setDeleteMode(int defaultDeleteMode) {
	  this.defaultDeleteMode = defaultDeleteMode;
   }

   /**
	* The Method return whether the printer was halted.
	*/
   public boolean isHalted() {
	  return halted;
   }

   /**
	* Suppresses or enables the keep-alive messages of the session.
	*/
   public void setQuiet(boolean mode) {
	  port.setKeepAliveSuppressed(mode);
   }
   /**
	* The Method send Bytes.
	* 
	* @param buf   The data need to send to the printer
	* @param owner The session owner
	* @throws IOException
	* @return  true send the byte successfully.
	*/
   public boolean sendRawBytes(byte[] buf, Object owner) throws IOException {
	  if (owner != sessionOwner) {
		 return false;
	  }
	  boolean bl = false;
	  if (port != null) {
		 if (getPortType() == 0 || getPortType() == 1) {
			bl = port.sendNet(buf);
		 } else {
			port.primaryPort.write(buf);
			bl = true;
		 }
	  }
	  return bl;
   }

   /**
	* The Method close the network port.
	*/
   public void flush() {
	  if (port != null) {
		 if (getPortType() == 0 || getPortType() == 1) {
			port.closeNetPort();
		 }
	  }
   }

   public boolean isOpen() {
	  return port == null ? false : port.isOpen();
   }

   public boolean isConnected() {
	  return port.isConnected();
   }

   public boolean isBusy() {
	  if (port != null) {
		 return port.isDisconnecting();
	  }

	  return starting;
   }

   /**
	* The Method return the value if user try to make
	* the connection.
	*/
   public boolean canConnect() {
	  return checkAvailable(null);
   }

   /**
	* Method used to check the printer session.
	* 
	* The method open the Error dialog if the port is disconnecting.
	*/
   public boolean checkAvailable(JFrame frame) {
	  if ((port != null) && port.isDisconnecting()) {
		 if (frame != null) {
			JOptionPane.showMessageDialog(frame,
										  sessionResources.getText("initializingPort"),
										  bundle.getTitle("information"),
										  JOptionPane.INFORMATION_MESSAGE);
		 }
		 return false;
	  }
	  if (sessionOwner != null) {
		 if (frame != null) {
			JOptionPane.showMessageDialog(frame,
										  sessionResources.getText("sessionLocked"),
										  bundle.getTitle("information"),
										  JOptionPane.INFORMATION_MESSAGE);
		 }
		 return false;
	  }
	  return true;
   }

   public boolean isLocked() {
	  return port == null ? false : port.isClosing();
   }

   public String captureCommand(String command) {
	  return captureData(command, null);
   }

   public String captureData(String command, Object sharedBy) {
	  String value = "";
	  ConnectionWaiter waiter = new ConnectionWaiter(this);
	  if (waiter.waitForConnection()) {
		 TextResponseSink sink = new TextResponseSink(this);
		 PrintDataReader reader = new PrintDataReader(sink, "INITPCFG", true);
		 reader.start();
		 sendCommand(Character.toString((char) 5) + command, sharedBy);
		 while (!sink.isDone()) {
			PpmUtils.pause(100L);
		 }
		 reader.requestStop();
		 value = sink.getText();
		 waiter.cancel(3);
	  }
	  return (value.length() == 0)
			 ? "No data captured"
			 : value;
   }

	/**
	* Downloads the first file in the list that matches the specified name. If
	* found, returns the file with its data. Otherwise returns null.
	* 
	* @param shared   Object reference (cookie)
	* @param filename Name of file to download
	* @param board     Label to receive status
	* 
	*/
   
   public FirmwareImage findFile(Object shared, String filename, JLabel board) {
	  Vector vector = listFlashFiles(shared, board);
	  if (vector != null && vector.size() > 0) {
		 FirmwareImage ffi = null;
		 boolean found = false;
		 Enumeration e = vector.elements();
		 while (e.hasMoreElements() && !found) {
			ffi = (FirmwareImage) e.nextElement();
			found = ffi.getName().equals(filename);
		 }
		 if (found) {
			ffi.setData(downloadFileData(filename, shared, board, false));
		 } else {
			ffi = null;
			if (board != null) {
			   board.setText(bundle.getText("fileNotFound"));
			}
		 }
		 return ffi;
	  }
	  return null;
   }

   /**
	* Lists all files in the printer's flash storage.
	* 
	* @param shared   Object reference (cookie)
	* 
	* 
	* @return vector of files or null
	*/
   public Vector listFiles(Object shared) {
	  return this.listFlashFiles(shared, (JLabel) null);
   }

   /**
	* Lists all files in the printer's flash storage.
	* 
	* @param shared   Object reference (cookie)
	* @param board     Label to receive status
	* 
	* @return vector of files or null
	*/
   public Vector listFlashFiles(Object shared, JLabel board) {
	  Vector files = null;
	  if (board == null) {
		 board = new JLabel();
	  }
	  ConnectionWaiter waiter = openSession(shared, board);
	  if (waiter != null) {
		 try {
			if (!hasFeature(FEATURE_FLASH_UPLOAD_EXT)) {
			   throw new Exception(
					bundle.getText("flashFileUploadNotSupported"));
			}
			int version = getFlashVersion();
			byte[] data, buf;
			files = new Vector();
			AckResponseSink sink = new AckResponseSink(this, 1024);
			CommandThread thread = new CommandThread(sink, "INITFILU", 5000L);
			thread.start();
			int count;
			board.setText(bundle.getStatus("uploadFlashInfo"));
			String command = "";
			if (version >= 2) {
			   if (version >= 3) {
				  command = "\u0015UH002";
			   } else {
				  command = "\u0015UH001";
			   }
			} else {
			   command = "\u0015UH000";
			}
			sendText(command, true, shared);
			while (!sink.isDone()) {
			   PpmUtils.pause(10L);
			}
			thread.requestStop();
			data = sink.takeBytes();
			buf = new byte[255];
			DataInputStream dis =
			   new DataInputStream(new ByteArrayInputStream(data));
			dis.read(buf, 0, 4);
			count = Integer.parseInt(new String(buf, 0, 4));
			while (count-- > 0) {
			   FirmwareImage file = new FirmwareImage();
			   file.setOwner(this);
			   int length = 12;
			   if (version < 2) {
				  dis.read(buf, 0, length);
			   } else {
				  dis.read(buf, 0, 2);
				  length = Integer.parseInt(new String(buf, 0, 2));
				  dis.read(buf, 0, length);
			   }
			   file.setName(new String(buf, 0, length));
			   if (version > 2) {
				  dis.read(buf, 0, 8);
				  long code = Long.parseLong(new String(buf, 0, 8), 16);
				  file.setCompressionCode(code);
			   }
			   dis.read(buf, 0, 8);
			   file.setSignature(Long.parseLong(new String(buf, 0, 8), 16));
			   dis.read(buf, 0, 8);
			   file.setOffset(Long.parseLong(new String(buf, 0, 8), 16));
			   dis.read(buf, 0, 8);
			   file.setSize(Long.parseLong(new String(buf, 0, 8), 16));
			   if(!isInternalFile(file.getName())){
				   files.add(file);
			   }
			}
			if (files.size() <= 0) {
			   board.setText(bundle.getText("noFilesFound"));
			}
			return files;
		 } catch (Exception e) {
			if (files != null) {
			   files.removeAllElements();
			   files = null;
			}
			board.setText(e.getMessage());
		 } finally {
			waiter.detach();
		 }
	  }
	  return files;
   }
   
   // Files to filter out.
   public boolean isInternalFile(String name){
	   for(int i = 0; i < internalFileNames.length; i++) {
		   if (name.equals(internalFileNames[i]))
			   return true;
	   }
	   return false;
   }

   /**
	* Downloads the specified file. Returns the file as a byte array or null
	* if unable to download.
	* 
	* @param shared   Object reference (cookie)
	* @param filename Name of file to download
	* 
	*/
   public byte[] downloadFile(String filename, Object shared) {
	  return downloadFileData(filename, shared, null,	false);
   }

   /**
	* Downloads the specified file. Returns the file as a byte array or null
	* if unable to download.
	* 
	* @param shared    Object reference (cookie)
	* @param filename Name of file to download
	* @param board     Label to receive status
	* @param bank     True if the file is in bank
	*/
   public byte[] downloadFileData(
   String filename, Object shared, JLabel board, boolean bank) {
	  byte[] data = null;
	  if (board == null) {
		 board = new JLabel();
	  }
	  ConnectionWaiter waiter = openSession(shared, board);
	  if (waiter != null) {
		 try {
			int version = getFlashVersion();
			AckResponseSink sink = new AckResponseSink(
				this, true, 10);
			CommandThread thread = new CommandThread(sink, "INITFILU", 5000L);
			thread.start();
			int length = filename.length();
			if (version < 2) {
			   if (length != 12) {
				  if (length < 12) {
					 while (filename.length() < 12) {
						filename += " ";
					 }
				  } else {
					 filename = filename.substring(0, 12);
				  }
			   }
			   sendText("\u0015UN" + filename, (board == null), shared);
			} else {
			   if (bank) {
				  filename = "B:" + filename;
			   }
			   length = filename.length();
			   String s =	length >= 10
						  ? "" + length
						  : "0" + length;
			   sendText("\u0015UL" + s + filename, (board == null), shared);
			}
			String head = getName()
					+ ": ["
					+ filename
					+ "] ";
			while (!sink.isDone()) {
			   board.setText(head + sink.receivedCount() + " bytes received.");
			   PpmUtils.pause(50L);
			}
			board.setText(head + sink.receivedCount() + " bytes received.");
			thread.requestStop();
			data = sink.takeBytes();
		 } catch (Exception e) {
			board.setText(e.getMessage());
			data = null;
		 } finally {
			waiter.detach();
		 }
	  }
	  return data;
   }

   /**
	* Deletes the specified file.
	* 
	* @param shared     Object reference (cookie)
	* @param filename Name of file to delete
	* @param board     Label to receive status
	* @param bank     Bank flag set true if the file is in bank 
	*/
   public boolean deleteFile(
   String filename, Object shared, JLabel board, boolean bank) {
	  boolean deleted = false;
	  if (board == null) {
		 board = new JLabel();
	  }
	  ConnectionWaiter waiter = openSession(shared, board);
	  if (waiter != null) {
		 try {
			if (bank) {
			   filename = "B:" + filename;
			}
			int length = filename.length();
			if (getFlashVersion() <= 0) {
			   throw new Exception(bundle.getText("deleteFileUploadNotSupported"));
			}
			String s = length >= 10
					   ? "" + length
					   : "0" + length;
			sendCommand("\u0015UD" + s + filename,
				shared);
			deleted = true;
		 } catch (Exception e) {
			board.setText(e.getMessage());
		 } finally {
			waiter.detach();
		 }
	  }
	  return deleted;
   }

   public boolean optimizeFileSystem(Object shared, JLabel board) {
	  boolean optimized = false;
	  if (board == null) {
		 board = new JLabel();
	  }
	  ConnectionWaiter waiter = openSession(shared, board);
	  if (waiter != null) {
		 try {
			if (getFlashVersion() <= 0) {
			   throw new Exception(bundle.getText("optimzeFileSystemNotSupported"));
			}
			board.setText("Optimizing printer[ " + getName() + "]");
			// 10 seconds
			waitSeconds = Math.max(10, waitSeconds);
			notifyEvent(26, getName() + ".", 0);
			sendText("\u0015UO", false, shared);
			port.setIdle(true);
			optimized = true;
		 } catch (Exception e) {
			board.setText(e.getMessage());
		 } finally {
			waiter.detach();
		 }
	  }
	  return optimized;
   }

   public byte[] getFlashFileInfo(Object shared) {
	  return fetchFlashFileInfo(shared, null);
   }

   public byte[] fetchFlashFileInfo(Object shared, JLabel board) {
	  String header = "Get flash file info - ";
	  byte[] data = null;
	  if (board == null) {
		 board = new JLabel();
	  }
	  ConnectionWaiter waiter = openSession(shared, board);
	  if (waiter != null) {
		 try {
			if (getFlashVersion() <= 1) {
			   throw new Exception(bundle.getText("getFileSystemInfoNotSupported"));
			}
			AckResponseSink sink = new AckResponseSink(this, 24);
			CommandThread thread = new CommandThread(sink, "INITFILI", 5000L);
			thread.start();
			sendText("\u0015UI", true, shared);
			int i = 0;
			while (!sink.isDone()) {
			   board.setText(header	+ "waiting" + "....."
								.substring(0, 1 + (((++i) / 10) % 5)));
			   PpmUtils.pause(50L);
			}
			thread.requestStop();
			data = sink.takeBytes();
			board.setText(header + "completed.");
		 } catch (Exception e) {
			board.setText(header + e.getMessage());
		 } finally {
			waiter.detach();
		 }
	  }
	  return data;
   }

   public ConnectionWaiter acquireSession(Object owner) {
	  return openSession(owner, null);
   }

   public ConnectionWaiter openSession(Object owner, JLabel board) {
	  if (owner != null && owner == sessionOwner) {
		 JLabel label = (board == null)
						? new JLabel()
						 : board;
		 ConnectionWaiter waiter = new HClosure4(this, this, label);
		 label.setText(bundle.getStatus("connecting"));
		 return waiter.waitForConnection()
				? waiter
				 : null;
	  }

	  return null;
   }

   public void sendReset(int onOff) {
	  sendString("\u000bJA");
   }

   public void sendRange(long hexLower, long hexUpper) {
	  sendString("\u0015H" + Long.toString(hexLower + 100000000L).substring(1)
				 + Long.toString(hexUpper + 100000000L).substring(1));
   }

   public int getAvailableCount() {
	  return port.getSoftwareId();
   }

   public void setFilter(Vector models) {
	  this.allowedModels = models;
   }

   public int getWaitTime() {
	  return waitSeconds;
   }

   public synchronized boolean claimOwner(Object owner) {
	  if (sessionOwner != null) {
		 return sessionOwner == owner;
	  }

	  sessionOwner = owner;
	  return (sessionOwner != null);
   }

   public void releaseOwner(Object owner, int seconds) {
	  if (sessionOwner == owner) {
		 synchronized (this) {
			if (ending) {
			   return;
			}
			waitSeconds = seconds;
			ending = true;
		 }

		 if (port != null) {
			port.extendIdleTimeout(seconds);
		 }

		 if (waitSeconds == 0) {
			unlock();
		 } else {
			new HClosure5(this).start();
		 }
	  }
   }

   final void unlock() {
	  sessionOwner = null;
	  notifyEvent(23, getPrinter().getName(), 4);
	  ending = false;
   }

   public void setSupportedModels(int[] models) {
	  this.supportedModels = models;
   }

   private boolean isAllowed(int model) {
	  boolean listed = false;
	  if (allowedModels == null || allowedModels.size() == 0) {
		 listed = true;
	  } else {
		 for (int i = 0; i < allowedModels.size(); i++) {
			int selected = ((Integer) allowedModels.elementAt(i)).intValue();
			if (selected == model) {
			   listed = true;
			   break;
			}
		 }
	  }
	  return listed;
   }

   public boolean connectWithDialog(JFrame frame) {
	  if (checkAvailable(frame) == false)
		 return false;
	  if (!isOpen()) {
		 new ConnectProgressDialog(
			 frame,
			 bundle.getTitle("connecting") + " [" + getName() + "]",
			 bundle.getText("connecting"),  this);
	  }
	  return true;
   }

   private int compareModel(int model){
	   int retval = -1;
	   
	   if(supportedModels == null || supportedModels.length == 0)
		   return 0;
	   for(int i=0; i < supportedModels.length; i++){
		   if(model == supportedModels[i])
			   return 0;
		   if(model > supportedModels[i])
			   retval =1;
	   }
	   return retval;
   }
}

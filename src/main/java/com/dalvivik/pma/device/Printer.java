package com.dalvivik.pma.device;

import com.dalvivik.pma.cfg.PmaCfgReceiver;
import com.dalvivik.pma.ctrlport.DefaultReader;
import com.dalvivik.pma.ctrlport.DefaultStreamConsumer;
import com.dalvivik.pma.ctrlport.PmaDemultiplexer;
import com.dalvivik.pma.ctrlport.TextReader;
import com.dalvivik.pma.ctrlport.TextStreamConsumer;
import com.dalvivik.pma.products.PtrAttachMessage;
import com.dalvivik.pma.session.PmaSession;
import com.dalvivik.pma.session.PmaSessionMsgTxt;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.PrinterFile;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * This class is the facade of this device package. It aggregates other 
 * classes in this package to work as seamless as possible.
 * It contains the
 * information about the Printer's ID and where it is attached to and thus
 * what areas are allowed to access it.
 */
public class Printer
extends PrinterObservable
implements PrinterCommConstants, PmaSessionMsgTxt
{
  static ResourceHandler resources = new ResourceHandler('e',
                                                       "com.dalvivik.pma.resources.Maint");

  public final static String[] protectedFiles = {
    "EthDLoad    ",
    "WLanLoad    "};
    
    
  public final static String PTR_ATTR_FlashUpload = "FFUPLD";
  public final static String PTR_ATTR_FlashUploadExt = "FFUPLD_EXT";
  public final static String PTR_ATTR_FlashFileVersion = "FFVER";
  public final static String PTR_ATTR_MenuCtrl1 = "MNUX1";
  public final static String PTR_ATTR_MesgCtrl1 = "PPM_MSG_CTL";
  public final static String PTR_ATTR_SpeedKeys = "SPDKYS";
  public final static String PTR_ATTR_NicAuto = "NICAUTO";
  public final static String PTR_ATTR_CauseFault = "UFLTS";
  public final static String PTR_ATTR_CSTPassword = "CSTPWD";
  public final static String PTR_ATTR_NicComp = "NICCOMP";
  public final static String PTR_ATTR_MenusLock= "MENULOCK";
  public final static String PTR_ATTR_DynRules = "RULES_D";
  public final static String PTR_ATTR_StatRules = "RULES_S";
  public final static String PTR_ATTR_RFIDFormat = "RFID_EXT";
  public final static String PTR_ATTR_ExtCfgFormat = "ECFGDWN";
  public final static String PTR_ATTR_Profiler = "PROFILER";
  public final static String PTR_ATTR_ProfilerV2 = "PROFILERV2";
  public final static String PTR_ATTR_UTF8 = "DLUTF8";
  public final static String PTR_ATTR_Cypress = "T5rES";
  public final static String PTR_ATTR_Info = "PRTINFO";

    //// Classifying of the KMM
  public final static byte KMM_UNKNOWN = 0;
  public final static byte KMM_CMX_IMPACT = '1'; //0x31
  public final static byte KMM_PPC_IMPACT = '2'; //0x32
  public final static byte KMM_CMX_THERMAL = '3'; //0x33
  public final static byte KMM_PPC_THERMAL = '4'; //0x34
  public final static byte KMM_CMX_LASER = '5'; //0x35

private PmaSession session;
private PmaDemultiplexer streamIO;
private Vector printerAttributes = null;
private byte[] keyMap = null;  //keymap received from printer
private byte keyMapModel = 0; //model category received from printer
private int model = -1;             //determined from keyMap[0]
private int required_prg_file_hw_type = 0;
private Vector allowedID=null;
private int  OEMCfgID;
private int[] compatibleVersions=null;
private int leaseTime = 3;
private Object exclusiveAccessOwner=null;
private boolean isGivingUpExclusiveAccess=false;
private int secSessionLocked=0;

private LcdText lcdText = null;
private PrinterProperties properties;
private boolean connecting = false;
private boolean cancelConnect = false;
private Hashtable rfidTagTable = new Hashtable();  //table with rfid tags from
                                                //printer rfid.tag file
private PrinterInfo printerInfo=null;
private int totalTagCount;


 //----------------------------------------- Constructor ---
 /**
  * Constructor.
  *
 * @param props PrinterProperties  an object to hold the basic connection info
  */
 public Printer(PrinterProperties props) {
   properties=props;
 }

 //----------------------------------------- init ---
 /**
  *  Queries printer for various characteristics like keymap and model
  *
  * return boolean  true to indicate that initialization has been completed
  */
 private boolean init() {
   PmaSession tmpSession = new PmaSession(this);
   tmpSession.setPassword(getPrinterProperties().getPassword());
   tmpSession.setPrinterProps(getPrinterProperties());
   if (!tmpSession.open())
     return false;

   streamIO= tmpSession.pmaIO;
   //get emulation keymap to identify printer model
   determinePrinterProperties(tmpSession);

   //determine model
   determinePrinterModel(tmpSession);
   if (model==-1) {
     setError(56);
     tmpSession.close();
     return false;
   }

   //check if the OEM configuration ID matches the model
   if (model==10 && getOEMCfgID()!=5 ||
         model!=10 && getOEMCfgID()==5)  {
     setError(54);
     tmpSession.close();
     return false;
   }
   //check if this PMA version is compatible with the printer
   int versionComparison = compareProductVersion(tmpSession.getPrinterPmaVersion());
   if (versionComparison != 0){
     setError(versionComparison<0?
              55:
               56);
     tmpSession.close();
     return false;
   }
   //check if user cancelled session
   if (cancelConnect) {
     tmpSession.close();
     return false;
   }

   //determine printer attributes
   determinePrinterAttributes(true, tmpSession);
   determineProgramHardwareType();
   lcdText = new LcdText(this);
   //set ribbon length indicator to true for these models
   if (model==3||model==6||model==9||
       model==10 || model == 12 || model ==
       13)
     lcdText.setRibbonLengthIndicator(true);
   session = tmpSession;

   //read printer information
   printerInfo = PrinterInfo.readPrinterInfo(this);

   return true;
 }

 //----------------------------------------- determinePrinterProperties ---
 /**
  * Queries printer for its emulation keymap to identify the printer model.
  * From printer version 4 on, the model category is read as well;
  * getModelCategory() returns KMM_UNKNOWN, KMM_CMX_IMPACT, KMM_PPC_IMPACT,
  * KMM_CMX_THERMAL, KMM_PPC_THERMAL or KMM_CMX_LASER.
 * @param sesn PmaSession
  */
 private void determinePrinterProperties(PmaSession sesn) {
   byte[] bfr=new byte[1024];
   byte[] tbuf=null;
   int bfrcnt=0;

   // Get the keymap
   streamIO.addConsumer(this,"INITKEYM");
   streamIO.addConsumer(this,"INITPTRM");
   sesn.doPrinterCommand((byte) 3);
   // read the key map if printer version is up to 3
   if (sesn.getPrinterPmaVersion()<=3) {
     while (streamIO.getAvailable(this,"INITKEYM")!=0) {
       //get keymap
       tbuf=streamIO.getBytes(this,"INITKEYM");
       System.arraycopy(tbuf,0,bfr,bfrcnt,tbuf.length);
       bfrcnt+=tbuf.length;
     }
   }
   else {//beginning with printer version 4
     // wait till end-of-stream received and remove it
     do {
       tbuf=streamIO.getBytes(this,"INITKEYM");
       System.arraycopy(tbuf, 0, bfr, bfrcnt, tbuf.length);
       bfrcnt += tbuf.length;
     } while (tbuf[tbuf.length -1] != 6 );
     bfrcnt--; //lose the ACK
     if (streamIO.getAvailable(this,"INITPTRM")!=0) {
       tbuf= streamIO.getBytes(this, "INITPTRM");
       keyMapModel=tbuf[0];
     }
   }
   streamIO.removeConsumer(this,"INITPTRM");
   streamIO.removeConsumer(this,"INITKEYM");

   keyMap=new byte[bfrcnt];
   System.arraycopy(bfr, 0, keyMap, 0, bfrcnt);
 }

 //----------------------------------------- readRFIDTagTable ---
 /**
  * Read all tag names and corresponding index from the file
  * "infoMsg/rfid.tag" in the printer.  Each tagspec message contains:
  *   total # of tags<tab>tag index#<tab>tag name.
  * Store data in Hastable for future string conversions when viewing
  * statistics, rules, status entries, etc.
  **/
 public void readRFIDTagTable() {
   byte tagMsg[] = new byte[50];
   byte bfr[] = new byte[2048];
   byte tbuf[]=null;
   int index=0;
   int endOfBuf=0;
   int waitTime =30;  //seconds
   int tagCount=255;
   boolean firstMsg=true;

   streamIO.addConsumer(this,"INITRFTS");
   sendCommand(new String("\025R"), false);

   long stopTime = System.currentTimeMillis() + waitTime * 1000;
   boolean cmdReceived = false;

   while(System.currentTimeMillis() <= stopTime && tagCount > 0) {
     if (streamIO.getAvailable(this, "INITRFTS") > 0) {
       tbuf = streamIO.getBytes(this, "INITRFTS");
       if (cmdReceived)
         stopTime = System.currentTimeMillis() + waitTime * 1000;
       for (int i=0; i < bfr.length ; i++)
         bfr[i] = 0;  //clear it
       if (index > 0)
         System.arraycopy(tagMsg,0,bfr,0,index);
       System.arraycopy(tbuf,0,bfr,index,tbuf.length);
       endOfBuf = index + tbuf.length;
       index = 0;
       for (int i = 0; i < endOfBuf ; i++) {
         if (bfr[i] == 6) {   //end of 1 complete msg
           if (firstMsg) {
             parseTagMsg(tagMsg, index);
             tagCount = totalTagCount -1;  //decrement, as already read 1st tag
             firstMsg = false;
             cmdReceived = true;
             index = 0;
           }
           else {
             parseTagMsg(tagMsg, index);
             tagCount--;
             index = 0;
             if (tagCount == 0)
               break;
           }
         }
         else
           tagMsg[index++] = bfr[i];
       }
     }
     else
       PpmUtils.pause(10);
   }
   streamIO.removeConsumer(this,"INITRFTS");
 }

 //----------------------------------------- parseTagMsg  ---
 /**
  * Parse the RF tag message, which contains 1 tag
  *
 * @param tagMsg byte[]  includes 1 tag specification only,
  *   Format:  total_count<tab>index_number<tab>tag_name
 * @param length int  number of bytes of tagMsg that belong to this tag
  **/
 private void parseTagMsg(byte[] tagMsg, int length) {

   StringTokenizer tk = new StringTokenizer(new String(tagMsg, 0, length),"\t");
   totalTagCount = new Integer(tk.nextToken()).intValue();
   Integer tagIndex = new Integer(tk.nextToken());
   String tagName = tk.nextToken();
   rfidTagTable.put(tagIndex, tagName);
 }

 //----------------------------------------- getRFIDTagName  ---
 /**
  * Get RF tag name for the given index number, else, return the same in
  *  String format, if tag name not defined.
  *
  * @param tagIndex Integer  tag index
  **/
 public String getRFIDTagName(Integer tagIndex) {
   String tagName = (String)rfidTagTable.get(tagIndex);

   if (tagName == null)   //tagIndex not defined in rfid.tag file
     tagName = tagIndex.toString();

   return tagName;
 }

 //----------------------------------------- determinePrinterAttributes ---
 /**
  * Queries printer to obtain a list of printer attributes (like if a
 *  feature is supported). If forceDetermination is set and the
 * PrinterPmaVersion of the printer is less than 4, the call will terminate
 * without querying the printer but assume its attributes to be unknown.
 * @param forceDetermination boolean
 * @param forcedSession PmaSession
  */
 private void determinePrinterAttributes(boolean forceDetermination, PmaSession forcedSession) {
   byte[] bfr = new byte[1024];
   int bfrcnt = 0;
   byte[] tbuf = null;

   printerAttributes = null;
   if (forceDetermination && forcedSession.getPrinterPmaVersion() < 4) return;
   printerAttributes = new Vector();

   //request the printer attributes
   streamIO.addConsumer(this,"INITSTA1");
   forcedSession.doPrinterCommand(new String(Character.toString((char) 7) + Character.toString('C')).getBytes());
   while (streamIO.getAvailable(this,"INITSTA1")!=0) {
     //get attributes
     tbuf=streamIO.getBytes(this,"INITSTA1");
     System.arraycopy(tbuf, 0, bfr, bfrcnt, tbuf.length);
     bfrcnt += tbuf.length;
   }
   //lose last byte if last byte is 6 (ACK)
   if (bfrcnt>0 && bfr[bfrcnt-1] == 6) {
     bfrcnt--;
   }
   //replace any 09 (HT) with 01 (SOH) so can use that as tokens for stringtokenizer
   for (int i=0;i<bfrcnt;i++)
     if (bfr[i]==9) bfr[i]= 1;

   streamIO.removeConsumer(this,"INITSTA1");

   StringTokenizer toknzr = new StringTokenizer(new String(bfr, 0, bfrcnt), "\001");
   while (toknzr.hasMoreElements()) {
     String str = (String) toknzr.nextElement();
     printerAttributes.addElement(str);
   }
 }

 //----------------------------------------- checkPrinterAttribute ---
 /**
  *  Checks if the printer has the attribute.
  * If the printer attributes have no yet been read, readthe printer's attributes first
  *
 * @param str String attribute to look for
  * @return boolean true if the printer has that attributes, else false
  */
 public boolean checkPrinterAttribute(String str) {
   if (printerAttributes == null) {
     if (session == null)
       return false;
     determinePrinterAttributes(false, session);
   }
   Enumeration enu = printerAttributes.elements();
   while (enu.hasMoreElements()) {
     if (str.equals(enu.nextElement()))
       return true;
   }
   return false;
 }

 /**
  * @return boolean true if the printer supports UTF-8 downloads
  */
 public boolean isUTF8(){
   boolean supports = false;

   if (checkPrinterAttribute(PTR_ATTR_UTF8))
     supports=true;

   return supports;
 }

 //----------------------------------------- getFlashFileVersion ---
 /**
  * Gets the Flash File version
  */
 public int getFlashFileVersion() {
   if (printerAttributes == null)
     determinePrinterAttributes(false, session);

   Enumeration enu = printerAttributes.elements();
   while (enu.hasMoreElements()) {
     String attr = enu.nextElement().toString();
     if (attr.startsWith(PTR_ATTR_FlashFileVersion)) {
       return Integer.
           parseInt(attr.substring(PTR_ATTR_FlashFileVersion.length(), attr.length()));
     }
   }
   return 0;
 }


  /**
   * determines, depending on the model, what hardware type is valid for the hex
   * files. The hardware type is important to detect Cypress engines.
   */
 private void determineProgramHardwareType() {
   required_prg_file_hw_type=0;

 switch (model) {
   case 0: //falling through
   case 1: required_prg_file_hw_type = 'X';
     break;
   case 2: required_prg_file_hw_type = 'T';
     break;
   case 3 : //falling through
   case 6: required_prg_file_hw_type = 'P';
     if (getModelCategory()==KMM_PPC_THERMAL) required_prg_file_hw_type = 'C';
     if (checkPrinterAttribute(PTR_ATTR_Cypress)) required_prg_file_hw_type = 'S';
     break;
   case 4 : required_prg_file_hw_type = 'U';
     break;
   case 5: required_prg_file_hw_type   = 'V';
     break;
   case 7 : //falling through
   case 8 : required_prg_file_hw_type = 'H';
     break;
   case 9 : //falling through
   case 10 : required_prg_file_hw_type = 'B';
     break;
   case 11 : required_prg_file_hw_type = 'M';
     break;
   case 12 : required_prg_file_hw_type = 'R';
     break;
   case 13 : required_prg_file_hw_type = 'N';
     break;
   default:
     break;
 }
 }

 /**
  * Gets the Required Hardware Type value for loading program file (i.e. .hex)
  * @return int - the value of the required hardware type
  */
 public int getRequiredProgramFileHardwareType() {
   return required_prg_file_hw_type;
 }

 //----------------------------------------- checkPrinterAttribute ---
 /**
  * Checks if the printer has the attribute. If the flag <code>reread</code> ist set
  * the printer's attributes are read first.
  *
 * @param str String attribute to look for
 * @param reread boolean false, if printer attributes have been read, else true
  * @return boolean true if the printer has the attribute, otherwise false
  */
 public boolean checkPrinterAttribute(String str, boolean reread) {
   if (reread) {
     if (printerAttributes!=null)
       printerAttributes.removeAllElements();
     printerAttributes = null;
   }

   return checkPrinterAttribute(str);
 }
 //----------------------------------------- haveFullAccess ---
 /**
  * Returns whether the current PMA session has full access to the
  * currently connected printer.
  * @return boolean true if the session has full access
  */
 public boolean haveFullAccess() {
   return session.haveFullAccess();
 }

 //----------------------------------------- determinePrinterModel ---
 /**
  * Determines printer's model from keymap.
 *
 * @param sesn PmaSession
  */
 private void determinePrinterModel(PmaSession sesn) {
   int printerModel=Character.getNumericValue((char) keyMap[0]);

   switch (printerModel) {
     case 0: model = 0;
     break;
     case 1: model = 1;
     break;
   case 3: model = 2;
     break;
   case 4:
       model = 3;
       if (sesn.getOemIdentifier()== 1) model=6;
     break;
   case 5: model = 5;
     break;
   case 6: model = 4;
     break;
   case 7: model = 7;
     break;
     case 8: model=8;
       break;

   case 9: model = 9;
     break;
   case 10: model = 10;
     break;
   case 11: model = 11;
     break;
   case 12: model = 12;
     break;
   case 13: model = 13;
       break;
   default:
     model = -1; //unknown printer

   }
 }

 //------------------------------------- closingSession ---
 /**
  * Release all resources and references from this session.
  */
 private void closingSession() {
   if (lcdText!=null) {
     lcdText.close();
     lcdText = null;
   }
 }

 //--------------------------------------------- dispose ---
 /**
  * Called to destroy this object.
  * <br>Use this call when you want to stop using this object. The method will
  * release all resources and close any connection to the printer. Note that you
  * should be very careful when you call dispose() - we encourage you to call
  * dispose() from a non GUI thread and only call it once. Any operation that
  * you're trying to send to the printer might lock you GUI and make it impossible
  * for the processor to handle the dispose() call.
  */
 public void dispose() {
   if (session != null) {
     session.close();
     session = null;
   }
 }

 //----------------------------------------- setOEMCfgID ---
 /**
  * Storing IDs for printers from which cfg files may be used.
  *
 * @param id int
  */
 public void setOEMCfgID(int id) {
   OEMCfgID=id;
 }

 //----------------------------------------- getOEMId ---
 /**
  * Returns the OEMCfgID for the printer.
  *
  * @return OEMCfgID flag
  */
 public int getOEMCfgID () {
   return OEMCfgID;
 }

 //----------------------------------------- setPassword ---
 /**
  * Password the password provided as printer access key
  * if the string password passed in is null, then the password is set to be 10 blanks.
  * @param password String
  * @return boolean true if changed otherwise false.
  */
 public boolean setPassword(String password){
   boolean success = false;
   if(password == null){
     success = session.changePassword("          ");
   }else{
     success = session.changePassword(password);
   }
   return success;
 }

 //----------------------------------------- setMenusLock ---
 /**
  * Locks or unlocks the printer menus.
  * @param lock boolean if true then lock menu.  If false then unlock menu.
  */
 public void setMenusLock(boolean lock) {
   if(lock){
     sendCommand("\025L");
   }else{
    //Not lock the menus
     sendCommand("\025M");
   }
 }

 // ----------------------------------- reconnect ---
 /**
  * Resets the control port connection with the given delay
  *
 * @param delayInSeconds int delay after reset
  */
 public void reconnect(int delayInSeconds) {
   reconnect(delayInSeconds,true);
 }

 /**
  * resets the control port of the session, in a separate thread if not waiting
  *
 * @param delayInSeconds int
 * @param wait boolean
  */
 public void reconnect(
     final int delayInSeconds,
     boolean wait) {
   if(this.session != null) {
     if (wait) session.resetCtrlPort(delayInSeconds);
     else new Thread() {
       public void run() {
         session.resetCtrlPort(delayInSeconds);
       }
     }.start();
   }
 }

 //----------------------------------------- enterDownloadMode ---
 /**
  *
  * @param countDownLabel JLabel
  * @param exclusiveAccessOwner Object owner of exclusive access to printer
  */
 public boolean enterDownloadMode(JLabel countDownLabel,Object exclusiveAccessOwner) {
   if (!haveFullAccess()) return false;
   startDownLoadMode(exclusiveAccessOwner);
   int wait=getDownloadInitialDelay();
   while (wait-- > 0) {
     PpmUtils.pause(1000);
     if (countDownLabel!=null)
      countDownLabel.setText("T-" + wait + "s");
     setStatus(29, "Download Wait " + wait + "s", 0);
   }

   // after the initial delay -- now wait till the ip connection is set up
   wait=0;
   while (!session.ctrlport.isReadyForDownload()) {
     if (countDownLabel!=null)
       countDownLabel.setText(".....".substring(0,1+wait++%4));
     setStatus(29, "Waiting for printer" + "....".substring(0,wait++%4), 0);
     PpmUtils.pause(1000);
   }
   return true;
 }


 //------------------------------------- setReconnectRequired ---
 /**
  * Controls the printers behavior regarding disconnecting after a print job
  * has been sent to the printer.
  * @param val boolean
  */
 public void setReconnectRequired(boolean val) {
   if(session != null)
     session.setReconnectRequired(val);
 }

 //----------------------------------------- reboot ---
 /**
  * Reboots printer and then reconnects.
  * Please note that if the session was not started as 'rebootOnly' the underlying
  * session will be closed (and not reconnect)!
  *
 * @param rebootOnly boolean  true if only a reboot is requested, false otherwise
  */
 public void reboot(boolean rebootOnly) {
   reboot(rebootOnly,false);
 }
 
 /**
  * reboot printer with optimization if supported
  * @param rebootOnly boolean
  * @param withOptimse boolean
  */
 public void reboot(boolean rebootOnly, boolean withOptimse) {
   boolean portOpen = true;
   PmaSession tempSession = session;
   if(tempSession == null) {
     tempSession = new PmaSession(this);
     tempSession.setPrinterProps(this.getPrinterProperties());
     if(rebootOnly) {
         portOpen = tempSession.open();
     }else{
         portOpen = tempSession.openControlPort();
     }
   }
   try {
  	 Thread.sleep(3000);
   }catch (InterruptedException ie) {}
   if(portOpen)  {
     secSessionLocked = Math.max(10,secSessionLocked);
     if (withOptimse)
      tempSession.ctrlport.writeBytes("\025UO".getBytes());
     else
      tempSession.ctrlport.writeBytes(new byte[]{16});
     tempSession.setReconnectRequired(true);
     setStatus(16, getName() + ".", 0);

     if(rebootOnly) {
       tempSession.resetCtrlPort(0);
     }
     if(tempSession !=session) {
       if(rebootOnly) {
         tempSession.close();
       }else{
         tempSession.ctrlport.closePort();
       }
     }else{
       streamIO.reset();
     }
   }else{
      setStatus(15, getName() + ".", 0);
   }
 }

 //----------------------------------------- addStreamReader ---
 public boolean addStreamReader (Object consumer,String streamName) {
   streamIO.addConsumer(consumer,streamName);
   return true;
 }

 //----------------------------------------- removeStreamReader ---
 public void removeStreamReader(Object consumer,String streamName) {
   streamIO.removeConsumer(consumer,streamName);
   PpmUtils.pause(1000);
 }

 public int getAvailable(Object consumer, String streamName) {
   return streamIO.getAvailable(consumer,streamName);
 }

 public byte[] getBytes(Object consumer, String streamName) {
   return streamIO.getBytes(consumer, streamName);
 }

 public byte getByte(Object consumer, String streamName) {
   return streamIO.getByte(consumer, streamName);
 }

 public int read(Object consumer,String streamName) throws IOException {
   return streamIO.getInputStream(consumer, streamName).read();
 }

 public int read(Object consumer, String streamName, byte[] buf) throws IOException {
   return streamIO.getInputStream(consumer, streamName).read(buf);
 }
 /**
  * The idle time of the session
  * @return long the idle time in milliseconds
  */
 public long getSessionIdleTime() { 
	 return (session.ctrlport != null) ? session.ctrlport.getIdleTime() : -1;
 }

 /**
  * Creates a byte array that is similar to the information in a .cfg file
  * INITCFGV are all the settings values.
  * INITCFGN are all the setting names -- 39 chars per setting.
  * The first 320 bytes hold the 8 setting names, each padded to 40 bytes with a
  * blank, followed by the setting values.
  * @return byte[]
  * @param receiver PmaCfgReceiver
  */
 public byte[] getRawSettings(PmaCfgReceiver receiver) {
   byte[] rawSettings = null;

   if (receiver == null)
     return null;

   final String CFGV = "INITCFGV";
   final String CFGN = "INITCFGN";

   byte[] settings = receiver.getConfigData(CFGV);
   byte[] names = receiver.getConfigData(CFGN);
   if(settings != null && names != null) {
     rawSettings = new byte[settings.length + 320];
     System.arraycopy(settings, 0, rawSettings, 320, settings.length);

     for(int cfgNumber=0; cfgNumber < 8; cfgNumber++) {
       int nameOffset = cfgNumber * 39;
       int settingOffset = cfgNumber * 40;
       System.arraycopy(names, nameOffset, rawSettings, settingOffset, 39);
       rawSettings[settingOffset + 39] = 32;
     }
   }
   if (receiver.isCanceled()) {
     sendCommand((byte) 27, false);
   }

   return receiver.testRawSetting(rawSettings)?rawSettings:null;

 }

 //----------------------------------------- fileDownloadMode ---
 /**
  * Set download mode - in controlport
  *
  * @param method String  determines which download mode to set.
  */
 public void fileDownloadMode(String method) {

   session.doPrinterCommand( new String('\u000e' + method).getBytes(), false);
 }

 //----------------------------------------- getName ---
 /**
  * Return component name
  */
 public String getName() {
   return getPrinterProperties() == null ? "" : getPrinterProperties().getName();
 }

 public String getIpAddress() {
   if (getPrinterProperties()==null)
     return "";
   return getPrinterProperties().getIpAddress();
 }

//----------------------------------------- getLcdText ---
/**
 * Allowing to use a LCD text class to detect changes in the printer's display.
 * Using this class is prefered since this detection also runs on command line
 * based client and not only on a graphical client (e.g. connection via telnet)
 *
 * @return LcdText text version of the LCD display
 */
public LcdText getLcdText() {
   return lcdText;
}

 //----------------------------------------- getKeyMap ---
 /**
  * Return the emulation keymap received from the printer
  */
 public byte[] getKeyMap() {
   return keyMap;
 }

 //----------------------------------------- getModel ---
 /**
  * Return an ID representing the model
  */
 public int getModel() {
   return model;
 }

 public int getModelCategory(){
   return keyMapModel;
 }

 //----------------------------------------- toString ---
 /**
  * Convert this object to a string by returning the printer name
  */
 public String toString() {
   return getPrinterProperties().getName();
 }

 //----------------------------------------- getPrinterInfo ---
 /**
  * Return an object PrinterInfo that contains identity
  * information about the printer
  */
 public PrinterInfo getPrinterInfo() {
   return printerInfo;
 }

 //----------------------------------------- getPrinterProperties ---
 /**
  * Return the PrinterProperties object for this printer
  */
 public PrinterProperties getPrinterProperties() {
   return properties;
 }

 //----------------------------------------- setPrinterProperties ---
 /**
  * Set a new PrinterProperty
  * @param props PrinterProperties
  */
 public void  setPrinterProperties(PrinterProperties props )  {
   properties = props;
 }

 //------------------------------------------ addObserver ---
 /**
  * Adds an observer to the set of observers for this printer and end any
  * ongoing delayed disconnect. The connection to the printer will be established
  * in a separate thread and the execution will continue immediately.
  * However, to signal that the observer will access the printer, the printer
  * specific keepalive/disconnect process is informed about this access and the
  * printer will remain in online (connected) state until all observers have signaled
  * that they are leaving the printer or the printer access got relased for exclusive
  * access when stopped or otherwise.
  *
  * @see PrinterObserver
  * @param o Observer
  */
 public void addObserver(Observer o) {
   super.addObserver(o);
   //this could be a differet 'instance' of the printer than the observer utilizes...
   if (isClosing()) {
     //let the caller wait for a diconnect to finish....
     while (isClosing()) {
       PpmUtils.pause(100);
     }
   }
   if (o instanceof PrinterObserver) {
     if (session==null) {
       new Thread(){
         public void run() {
           openConnection();
         }
       }.start();
     } else {
       if ( session != null && session.isReconnectRequired()) {//in case we were in 'non keep alive mode' before
         session.setKeepLease(true);
         session.resetCtrlPort(false, 0);
       } else {
         session.setKeepLease(true); //going online will reset this flag in session...
         if (session.isInitializingPort())
           setStatus(9, "", 0);
         else
           setStatus(19, "", 0);
       }
     }
   }
 }
 private void openConnection() {
   synchronized (this) {
     if (connecting)
       return;
     else
       connecting = true;
   }

   cancelConnect = false;
   if (init()) {
     setStatus(11, getName(), 4);
     setStatus(27, "", 0);
   }
   else {
     session = null;
     setStatus(15, getName(), 4);
   }

   connecting = false;
 }

 //------------------------------------------ sessionClosed ---
 /**
  * Informs the object that the session is closed.
  * @param closedSession PmaSession
  */
 public void sessionClosed(PmaSession closedSession) {
   if (closedSession == session) {
     session = null;
   }
 }

 public void deleteObserver(Observer o) {
   deleteObserver(o,  leaseTime);
 }

 public void deleteObserver(
     Observer o,
     int keepAliveTimeInSeconds) {
   super.deleteObserver(o);
   if (o instanceof PrinterObserver) {
     if (session!=null) {
       session.setKeepAliveTime(keepAliveTimeInSeconds);
       session.setKeepLease(false);
       setStatus(27, "", 0);
     }
   }
 }

 /**
  * Extends the connection lease (to the printer) for the given observer
  * @param po PrinterObserver
  */
 public void renewLeaseFor(PrinterObserver po) {
   session.setKeepLease(true);
 }

 //------------------------------------------ sendMessage ---
 /**
  * Send a storeMessage to all observer. This method is used by observer that share the
  * same session to the printer so that they all act on the same type of
  * information from the printer.
  * @param message PrinterObservable.Message
  *
  * @see Message
  */
 public void sendMessage(PrinterObservable.Message message) {
   // If we are canceling the connection then unless we are canceling the
   // last message from the other thread let's not send any messages to our
   // observers
   if (message.id != 12 && cancelConnect) return;
   if (message.id==25) {
     distrubuteSyncMessage(message);
     closingSession();
     return;
   }
   distrubuteMessage(message);

   switch (message.id) {
     case 14 : //the session is gone
     case 58 :
       session=null;
       break;
     case 21:
       sendCommand((byte) 2);
       break;
   }
 }

 public int getAccessMethod() {
   return getPrinterProperties().getAccessMethod();
 }

 public int getBaudRate() {
   return getPrinterProperties().getSerialSettings().getBaudRate();
 }

 public int getDownloadTimeout() {
   int minutes = getPrinterProperties().getDownloadTimeout();
   switch (minutes) {
     case 10 : minutes =14;
             break;
     case 11 : minutes=19;
             break;
     case 12 : minutes=24;
             break;
     case 13 : minutes=29;
             break;
     case 14 : minutes=39;
             break;
     case 15 : minutes=49;
             break;
     case 16 : minutes=59;
             break;
   }
   return minutes;
 }
 
 public byte getDownloadMode() {
   return getPrinterProperties().getDownloadMode();
 }

 public int getDownloadInitialDelay() {
   return getPrinterProperties().getDownloadInitialDelay();
 }

 public byte getDownloadMethod() {
   byte downloadMethod = 65;
   int accessMethod = getAccessMethod();
   if (accessMethod == 2 || accessMethod == 4) {
     switch (getBaudRate()) {
       case 4 : downloadMethod = 67;
         break;
       case 5 : downloadMethod = 68;
         break;
       default :
         downloadMethod = 69;
     }
   }
   if (accessMethod == 3 || accessMethod == 5) {
     downloadMethod = 75;
   }
   return downloadMethod;
 }

/**
 * Testing if a object is equal to this one. In most cases this is the case when the
 * have the same connection name -- be careful: the object to compare is not necessary
 * a printer but may be any other object.
 *
 * @param obj Object of type Printer .... every other case will return this method with false
 * @return boolean
 */
  public boolean equals (Object obj) {
    String name = getPrinterProperties().getName();
    if ( obj instanceof Printer ) {
      return this == obj ? true : name.equals(((Printer)obj).getName());
    }

    return false;
  }


  /**
   * Sends a command to the printer and waits until it has been sent.
   *
   * @param command String command to send to the printer
   * @param owner Object the owner of the session (caller).
   */
  public void sendCommand(String command, Object owner) {
    sendCommand(command.getBytes(), true, owner);
  }

  public void sendCommand(String command) {
    sendCommand(command.getBytes(), true,null);
  }

  public void sendCommand(String command, boolean wait) {
    sendCommand(command.getBytes(), wait, null);
  }

  public void sendCommand(String command, boolean wait, Object owner) {
    sendCommand(command.getBytes(), wait, owner);
  }

  public void sendCommand(byte command) {
    sendCommand(new byte[]{command}, true, null);
  }

  public void sendCommand(byte command, Object owner) {
      sendCommand(new byte[]{command}, true, owner);
        }

  public void sendCommand(byte command, boolean wait) {
    sendCommand(new byte[]{command}, wait);
  }

  public void sendCommand(byte command, boolean wait, Object owner) {
    sendCommand(new byte[]{command}, wait, owner);
  }

  public void sendCommand(byte[] command) {
    sendCommand(command, true, null);
  }

  public void sendCommand(byte[] command, boolean wait) {
    sendCommand(command, wait, null);
  }


  /**
   * Sends a command to the printer.
   * This is the main entry to send commands to the printer. If the session is
   * locked to another owner, nothing is sent.
   *
   * @param command byte[] command to send to the printer
   * @param wait boolean if true wait until the command is sent, else deliver
   * it in a separate thread.
   * @param owner Object the owner of the session (caller).
   */
  public void sendCommand(
      final byte[] command,
      final boolean wait,
      final Object owner) {
    // If session is not available then just return.
    if (session==null) return;
    // if the session is locked to one particular object and we are not
    // the the owner, then we are not allowed to send anything to the printer
    if (exclusiveAccessOwner!=null && exclusiveAccessOwner !=owner) {
      setStatus(22,"",0);
      Toolkit.getDefaultToolkit().beep();
      return;
    }
    if (!session.isOpen()) return;
    if(wait) {
      session.doPrinterCommand(command,true);
    }
    else {
      new Thread() {
        public void run() {
          session.doPrinterCommand(command,false);
        }
      }.start();
    }
  }

  public void sendByte(byte b) {
    sendBytes(new byte[]{b}, null);
  }

	public void sendBytes(byte[] bytes) {
		sendBytes(bytes, null);
	}

  public void sendBytes(byte[] bytes,Object owner) {
    if (session==null || !(exclusiveAccessOwner==null || exclusiveAccessOwner==owner))
      Toolkit.getDefaultToolkit().beep();
    else
    	session.sendBytes(bytes);
  }

  /**
   * Cancels an ongoing connection attempt. The method sets the cancel flag
   * and informs the observers about the cancelation.
   */
  public void setCancelConnect() {
    cancelConnect=true;
    setStatus(12,"",4);
  }

  /**
   * Setting the time the connection to the printer should be hold either after the
   * at the end of a session when no more observers exist or (when we have exclusive access)
   * after a certain time, when the owner of exclusive access has not send any
   * command to the printer.
   * @param seconds int time in seconds after the last action was send to the
   * printer to disconnect from the printer
   */
  public void setLeaseTime(int seconds){
    leaseTime=seconds;
  }
  public boolean isCancelConnect() {
    return cancelConnect;
  }
  public void setKeepaliveInhibit(boolean b) {
    session.setKeepaliveInhibit(b);
  }
  public boolean download(byte[] data, Object owner) throws IOException {
      if(owner != exclusiveAccessOwner) {
        return false;
      }else {
       
        boolean printed = false;
        if (session!=null) {
        	 if (getAccessMethod() == 0 || getAccessMethod() == 1
        		|| getAccessMethod() == 6) {
        		 printed =session.printData(data);
        	 }
        	 else {
        		 session.ctrlport.writeBytes(data);
        		 printed = true;
        	 }
        }
        return printed;
      }

  }
  
  public void closeDownloadPort() {
	  if (session != null) {
		  endDownLoadMode();
		  if (getAccessMethod() == 0 || getAccessMethod() == 1) {
			  session.closePrintNetPrintport();
		  }
	  }
  }

  public boolean isConnected() {
    return session == null ? false : session.isOpen();
  }

  public boolean isReconnectRequired() {
    return session.isReconnectRequired();
  }

  public boolean  isConnecting() {
    if(session != null) {
      return session.isInitializingPort();
    }else{
      return connecting;
    }
  }

  public boolean isAvailable() {
    return isAvailable(null);
  }

  public boolean isAvailable(JFrame parent) {
    if (session !=null && session.isInitializingPort()) {
      if (parent!=null)
        JOptionPane.showMessageDialog(parent,PmaSession.resources.getMessage("initializingPort"),
                                    resources.getTitle("information"),
                                    JOptionPane.INFORMATION_MESSAGE);
      return false;
    }
    if  (exclusiveAccessOwner != null) {
      if (parent!=null)
       JOptionPane.showMessageDialog(parent,PmaSession.resources.getMessage("sessionLocked"),
                                    resources.getTitle("information"),
                                    JOptionPane.INFORMATION_MESSAGE);
      return false;
    }

    return true;
  }

  public boolean isClosing() {
    return session == null ? false : session.isClosing();
  }

  /**
   * get a configuration file by sending 005[CONFIG_ID]
   * @param configId String
   * @return String
   */
  public String getConfig(String configId) {
    return getConfig(configId, null);
  }

  /**
   * Get a configuration file by sending 005[CONFIG_ID]
   *
  * @param configId String configuration ID
  * @param owner Object the owner of the session (caller), may be null
  * @return String
   */
  public String getConfig(String configId, Object owner) {
    String result = "";
    DefaultPrinterObserver printerObserver=new DefaultPrinterObserver(this);

    if (printerObserver.waitUntilConnected()) {
      TextStreamConsumer consumer = new TextStreamConsumer(this);
      TextReader reader = new TextReader(consumer, "INITPCFG", true);
      reader.start();
      if (owner!=null)
        sendCommand('\u0005' + configId, owner);
      else
        sendCommand('\u0005' + configId);
      while (!consumer.isComplete())
        PpmUtils.pause(100);
      reader.dispose();
      result = consumer.getData();
      printerObserver.disconnect(3);
    }
    if (result.length()==0)
      result="No data captured";
    return result;
  }

 	//----------------------------getFlashFile --
 	/**
 	 * gets a flash file with the given name
 	 * @param name String
 	 * @return PrinterFile the file with its data if successful, otherwise null
 	 */
 	public PrinterFile getFlashFile(Object owner,String name, JLabel status) {
 		Vector files = getFlashFileHeaders(owner,status);
 		if (files!=null && files.size()>0) {
 			PrinterFile file = null;
 			boolean fileFound = false;
 			Enumeration fileEnum=files.elements();
 			while (fileEnum.hasMoreElements() && !fileFound) {
 				file=(PrinterFile)fileEnum.nextElement();
 				fileFound=file.getName().equals(name);
 			}
 			if (fileFound)
 				file.setData(getFileData(name,owner,status, false));
 			else {
 				file = null;
 				String msg = resources.getMessage("fileNotFound");
 				if (status != null)
 					status.setText(msg);
 			}
 			return file;
 		}
 		return null;
 	}
  public Vector getFlashFileHeaders(Object owner) {
    return getFlashFileHeaders(owner, null);
  }
 	/**
   * Returns a list of files stored in the printers flash memory.
   * @return Vector with PrinterFile objects, or null on failure
   */
  public Vector getFlashFileHeaders(Object owner, JLabel status) {
    Vector printerFiles = null;
    if (status==null)
      status = new JLabel();
    DefaultPrinterObserver printerObserver=getObserverForExclusiveOwner(owner, status);

    if (printerObserver!=null) {
      try {
    	  if (!checkPrinterAttribute(PTR_ATTR_FlashUploadExt)) {
    		  throw new Exception(resources.getMessage("flashFileUploadNotSupported"));
    	  }
    	  int ffsVersion = getFlashFileVersion();
    	  printerFiles = new Vector();
    	  DefaultStreamConsumer consumer = new DefaultStreamConsumer(this, 1024);
    	  DefaultReader reader = new DefaultReader(consumer, "INITFILU", 5000);
    	  reader.start();
    	  status.setText(resources.getLabel("uploadFlashInfo"));
 			String command = "";
 			if (ffsVersion >= 2) {
 				if (ffsVersion >= 3)
 					command = "\025UH002";
 				else
 					command = "\025UH001";
 			}else{
 				command = "\025UH000";
 			}
 			sendCommand(command, true, owner);
 			while (!consumer.isComplete())
 				PpmUtils.pause(10);

 			reader.dispose();
 			byte[] headerData = consumer.getData();

 			byte tmpBuf[] = new byte[255];
 			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(headerData));
 			dis.read(tmpBuf,0,4);  //get number of files in flash
 			int fileCount = Integer.parseInt(new String(tmpBuf,0,4));
 			while (fileCount-- > 0) {
 				PrinterFile printerFile=new PrinterFile();
 				printerFile.setPrinter(this);
 				int nameSize = 12;
 				if (ffsVersion < 2)
 					dis.read(tmpBuf,0,nameSize);
 				else {
 					dis.read(tmpBuf,0,2);
 					nameSize = Integer.parseInt(new String(tmpBuf,0,2));
 					dis.read(tmpBuf,0,nameSize);
 				}
 				printerFile.setName(new String(tmpBuf,0,nameSize));
 				if (ffsVersion > 2) {
 					dis.read(tmpBuf,0,8);  //location
 					printerFile.setLocation(Long.parseLong(new String(tmpBuf,0,8),16));
 				}
 				dis.read(tmpBuf,0,8);  //property
 				printerFile.setProperty(Long.parseLong(new String(tmpBuf,0,8),16));
 				dis.read(tmpBuf,0,8);  //hexString(crc)
 				printerFile.setChecksum(Long.parseLong(new String(tmpBuf,0,8),16));
 				dis.read(tmpBuf,0,8);  //hexString(fileLength)
 				printerFile.setLength(Long.parseLong(new String(tmpBuf,0,8),16));
 				if (!isProtectedFile(printerFile.getName()))
     				printerFiles.add(printerFile);

 			}
     if (printerFiles.size() <= 0)
       status.setText(resources.getMessage("noFilesFound"));
      }
      catch (Exception e){
        if(printerFiles != null){
          printerFiles.removeAllElements();
          printerFiles = null;
        }
        status.setText(e.getMessage());
      }
      finally {
        printerObserver.disconnect();
      }

    }
    return printerFiles;
  }

	public boolean isProtectedFile(String fileName) {
		for (int i=0;i<protectedFiles.length;i++) {
			if (fileName.equals(protectedFiles[i]))
				return true;
		}
		return false;
	}

	public byte[] getFileData(String name,Object owner) {
		return getFileData(name,owner,null, false);
	}
	/**
	 * Returns the data associated with the given file name.
	 * @param name String  file name.
	 * @param owner Object to request exclusive access -- if this returns true, then file will get downloaded.
	 * @return byte[] if the file exists, an byte array of data if possitive, else null.
	 */
	public byte[] getFileData(String name,Object owner, JLabel status, boolean fromEFC) {
		byte[] fileData = null;

		if (status==null)
			status = new JLabel();
		DefaultPrinterObserver printerObserver=getObserverForExclusiveOwner(owner, status);

		if (printerObserver!=null)
			try {
				int ffVersion = getFlashFileVersion();
				DefaultStreamConsumer consumer = new DefaultStreamConsumer(this, true, 10);
				DefaultReader reader = new DefaultReader(consumer, "INITFILU", 5000);
				reader.start();
				int len = name.length();
				if (ffVersion < 2) {
					if (len != 12) {
						if (len < 12)
							while (name.length() < 12)
								name += " ";
						else
							name = name.substring(0,12);
					}
					sendCommand("\025UN" + name, (status==null), owner);
				}
				else {
					if(fromEFC) name = "B:" + name; //ver. 2: use path before file name. value avail. B: A:
					len=name.length();
					String nn=len>=10?""+len:"0"+len;
					String command="\025UL"+nn+name;
					sendCommand(command, (status==null), owner);
				}

				String msg = getName() + ": [" + name + "] ";
				while (!consumer.isComplete()) {
						status.setText(msg + consumer.getBytesRead() + " " + ResourceHandler.getLabelText("bytesReceived"));
						PpmUtils.pause(50);
				}

				status.setText(msg + consumer.getBytesRead() + " " + ResourceHandler.getLabelText("bytesReceived"));

				reader.dispose();
				fileData = consumer.getData();
			} catch (Exception e) {
				status.setText(e.getMessage());
				fileData = null;
			} finally {
				printerObserver.disconnect();
			}
		return fileData;

	}

	/**
	 * Deletes a flash file with the given name
	 * @param name String
	* @return boolean true if successful, otherwise false
	 */
	public boolean deleteFlashFile(String name,Object owner,JLabel status, boolean fromEFC){
		boolean isDeleted = false;

		if (status==null)
			status = new JLabel();
		DefaultPrinterObserver printerObserver=getObserverForExclusiveOwner(owner, status);

		if (printerObserver!=null)
			try {
				if(fromEFC) name = "B:" + name; //ver. 2: use path before file name. value avail. B: A:
				int len = name.length();
				if (getFlashFileVersion() <= 0)
					throw new Exception(resources.getMessage("deleteFileUploadNotSupported"));
				String nn = len >= 10 ? "" + len : "0" + len;
				String command = "\025UD" + nn + name;
				sendCommand(command, owner);
				isDeleted = true;
			} catch (Exception e) {
				status.setText(e.getMessage());
			} finally {
				printerObserver.disconnect();
			}
		return isDeleted;
	}


	public boolean optimizeAndReboot(Object owner,JLabel status) {
		  boolean isOptimized = false;
		  if (status==null)
		    status = new JLabel();
		  DefaultPrinterObserver printerObserver=getObserverForExclusiveOwner(owner, status);

		  if (printerObserver!=null)
		    try {
		      if (getFlashFileVersion()<=0)
		         throw new Exception(resources.getMessage("optimzeFileSystemNotSupported"));

		      status.setText("Optimizing printer[ "+ getName() +"]");
			  secSessionLocked = Math.max(10,secSessionLocked);
		      setStatus(26, getName() + ".", 0);
		    	sendCommand("\025UO",false,owner);
		    	session.setReconnectRequired(true);
		    	isOptimized = true;
		    } catch (Exception e) {
		      status.setText(e.getMessage());
		    } finally {
		      printerObserver.disconnect();
		    }
		  return isOptimized;
		}

	public byte[] getFlashFileInfo(Object owner) {
		return getFlashFileInfo(owner, null);
	}
	
	/**
	 * getFlashFileInfo
	 * @return byte[] the flash file system info, or null on failure
	 */
	public byte[] getFlashFileInfo(Object owner, JLabel status) {
		String msgIntro = "Get flash file info - ";
		byte[] ffsInfo = null;

		if (status==null)
			status = new JLabel();
	  DefaultPrinterObserver printerObserver=getObserverForExclusiveOwner(owner, status);
	  if (printerObserver!=null) {
	    try
			{
				if (getFlashFileVersion() <= 1)
						throw new Exception(resources.getMessage("getFileSystemInfoNotSupported"));

				DefaultStreamConsumer consumer = new DefaultStreamConsumer(this, 24);
				DefaultReader reader = new DefaultReader(consumer, "INITFILI", 5000);
				reader.start();
				sendCommand("\025UI", true, owner);
	      int waitCount = 0;
				while (!consumer.isComplete()) {
	        status.setText(msgIntro + "waiting" + ".....".substring(0,1+ ++waitCount/10%5));
					PpmUtils.pause(50);
				}

				reader.dispose();
				ffsInfo = consumer.getData();
				status.setText(msgIntro + "completed.");
			}
			catch (Exception e)
			{
				status.setText(msgIntro + e.getMessage());
			}
      finally {
        printerObserver.disconnect();
      }
	  }
		return ffsInfo;
	}

	public DefaultPrinterObserver getObserverForExclusiveOwner(Object owner) {
	  return getObserverForExclusiveOwner(owner, null);
	}

	public DefaultPrinterObserver getObserverForExclusiveOwner(Object owner, JLabel status) {
	  //abort if owner of printer isn't the one specified
	  if(owner == null || owner != exclusiveAccessOwner)
	    return null;
	  final JLabel jlblMessage;
	  if (status == null)
	    jlblMessage  = new JLabel();
	  else
	    jlblMessage = status;
	  DefaultPrinterObserver printerObserver=new DefaultPrinterObserver(this){
	      public void update(Observable o, Object arg) {
	    	  super.update(o, arg);
					Message storeMessage = (Message)arg;
					if(storeMessage.id > 30){
	    	  	jlblMessage.setText(getShortMessageText(storeMessage.id));
					}
	      }
	    };

	  jlblMessage.setText(resources.getLabel("connecting"));
	  if (!printerObserver.waitUntilConnected())
	    return null;

	return printerObserver;
	}

public void setFault(int type) {
  sendCommand("\013JA");
}


 /**
  * Sets compatibility levels for profiling when PPM connects to printer
  *
 * @param level1 long Profiling in Printer
 * @param level2 long Profiling in Printer application
  */

 public void setCompatibilityLevels(long level1, long level2){
   //pad with leading 1 that will be stripped off
   sendCommand(new String("\025H" + Long.toString(level1 + 100000000l).substring(1) +
                          Long.toString(level2 + 100000000l).substring(1)));
 }

 //----------------------------------------- getPrinterPmaVersion ---
 /**
  * Get printer's product revision value
  *
 * @return int int
  */
 public int getPrinterPmaVersion(){
   return session.getPrinterPmaVersion();
 }

 public void setAllowedOEMID(Vector v){
   allowedID=v;
 }

public int getSecondsSessionIsLocked() {
  return secSessionLocked;
}

public synchronized boolean getExclusiveAccess(Object requester) {
  if (exclusiveAccessOwner!=null) {
	  // the current owner keeps its access
	  if (exclusiveAccessOwner == requester) {
		  return true;
	  }
    return false;
  }
  else
	  // provide access for the requester
    exclusiveAccessOwner=requester;
    
  return exclusiveAccessOwner!=null;
}

public void giveUpExclusiveAccess(
    Object owner,
    int seconds) {
  if (exclusiveAccessOwner==owner) {
    synchronized (this) {
      if (isGivingUpExclusiveAccess)
        return;
      else {
        secSessionLocked=seconds;
        isGivingUpExclusiveAccess=true;
      }
    }
    if (session!=null) {
    	// set keep-alive time for the remaining lock period
    	session.setKeepAliveTime(seconds);
    }
    if (secSessionLocked==0) {
      unlockSession();
      return;
    }
    else
      new Thread() {
        public void run() {
          while (secSessionLocked-->0)
            PpmUtils.pause(1000);
          unlockSession();
        }}.start();
  }
}
/**
 * Release exclusive access and inform every other observer that now
 * they are able to get into the printer.
 */
private void unlockSession() {
    exclusiveAccessOwner = null;
    setStatus(23 , getPrinterProperties().getName(),  4);
    isGivingUpExclusiveAccess = false;
}

public void setCompatibleVersions(int[] cv) {
    compatibleVersions = cv;
  }

  private boolean checkOEMID(int ID){
  if (allowedID==null || allowedID.size()==0)
    return true;
  else {
    for (int i=0;i<allowedID.size();i++){
      Integer validID=(Integer)allowedID.elementAt(i);
     if (validID.intValue()==ID)
      return true;
    }
  }
  return false;
  }

  public boolean connectingAllowed(JFrame parent) {
    if (!isAvailable(parent))
      return false;
    if (!isConnected())
      new PtrAttachMessage(parent, resources.getTitle("connecting") + " [" +
                              getName() + "]",
                              resources.getMessage("connecting"), this);
    return true;
  }

  private int compareProductVersion(int version){
    int retval = -1;
  //no compatible versions given: every version is accepted
  if(compatibleVersions == null || compatibleVersions.length == 0){
  	return 0;
  }
    for (int i=0;i<compatibleVersions.length;i++) {
      if(version == compatibleVersions[i]){
        return 0;
      }else if(version > compatibleVersions[i]){
        retval = 1;
      }
    }
    return retval;
  }
  
  
  /**
   * has the printer signaled that it is ready for download
   * @return boolean
   */
  public boolean isReadyForDownload() {
  	return session == null ? true : session.ctrlport.isReadyForDownload();
  }

  /**
   * send to the printer the command to enter download mode
   * @param owner Object owner of exclusive access to printer
   */
  public void startDownLoadMode(Object owner) {
  	setStatus(24, "", 4);
  	sendCommand(new byte[] {14, getDownloadMethod(),(byte)('A' + getDownloadTimeout()) },false, owner);
  	PpmUtils.pause(1000);
  	session.ctrlport.setIsDownloading(true);
	setReconnectRequired(true);
  }

  /**
   * send to the printer the command to exit download mode
   */
  public void endDownLoadMode() {
  	session.ctrlport.setIsDownloading(false);
  }
   
}

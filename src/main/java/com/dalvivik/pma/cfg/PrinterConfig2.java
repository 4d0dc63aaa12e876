package com.dalvivik.pma.cfg;

import com.dalvivik.pma.codec.TextDecoder;
import com.dalvivik.pma.session.ConnectionListener;
import com.dalvivik.pma.session.ControlSession;
import com.dalvivik.pma.session.PrinterSession;
import com.dalvivik.pma.ctrlport.CompressedInputStream;
import com.dalvivik.pma.products.Product;
import com.dalvivik.pma.products.ProductPreferences;
import com.dalvivik.pma.util.ConfigArchive;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.StatusObservable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.tree.DefaultTreeModel;

import org.jdom.Document;
import org.jdom.output.XMLOutputter;

/**
 *
 *  This class encapsulates all printer configurations (menus, etc.)
 *  A single PrinterConfig2 object has a Hashtable of PmaCfgMenu objects
 *  which maps with the contents of the control ports printer menus.
 *
 */

public class PrinterConfig2
    extends StatusObservable
                  implements ConfigConstants,
                             ConnectionListener,
                             ConfigEvents,
                             Serializable {
  /**
   * fully-qualified filename (i.e., drive:/directory/filename)
   */
  public volatile String configFile;
  /**
   * used to track how many bytes the user has sent or received over
   * the port
   */
  public volatile int bytesTransferred = 0;

  public Date lastModified = new Date();

  /** expiry date of this configuration */
  private Date expiryDate = null;  // initially, no date

  volatile boolean dirty = false;

  /**
   * true after user merges this config with another
   */
  volatile boolean migrated = false;

  /** true if the mCfg menus are hidden */
  private boolean hideMenuCfg = false;

  /**
   * language selected for user display
   */
  public int selectedLanguage = 0;

  /**
   * selected configuration number
   */
  public int selectedCfgNum = 0;
  /**
   * hashtable containing all menus indexed by the tag value
   */
  Hashtable menus = new Hashtable();
  /**
   * true for each configuration filter the user wishes to load
   */
  public boolean[] sectionUsed = {
      true, false, false, false, false, false, false, false, false};
  /**
   * true indicates the language was loaded
   */
  public boolean[] languageLoaded = {
      false, false, false, false, false, false, false, false, false, false, false, false
  };
  /**
   * names of the loaded languages
   */
  public String[] languageNames = new String[LANGUAGE_NAMES.length];
  /**
   * recommended name for the configuration
   */
  public String[] configNames = {
      "1", "2", "3", "4", "5", "6", "7", "8"};
  /**
   * length of a configuration name, depending on the printer model
   */
  public int nameLength = 16;
  /**
   * the selected power up setting
   */
  public int powerUpNum = -1;
  /**
   * how much of this configuration has been loaded
   */
  volatile int loadStatus = LOAD_EMPTY;
  static final int LOAD_EMPTY = 0;
  static final int LOAD_STATIC = 1;
  static final int LOAD_FULL = 2;
  /**
   * the model of printer from which the configuration was read,
   * -1 if unknown.
   * set when the configurations structure is read.
   */
  int printerModel = -1;

  boolean flagIo = false;

  /** whether this connection is to a hidden printer or not */
  private boolean hidden;
  /**
   * communication port for writing settings to printer
   */
  public PrinterSession printerComm = null;
  /**
   * the observers that are to be updated when things change
   */
  public Vector observers = new Vector();
  /**
   * accessing dynamic and static rule tables
   */
  FileDataReader rules = null;
  /**
   * Migration modes -- what to do with a printer configuration file.
   */
  public static final int MIGRATION_NONE = 0;
  public static final int MIGRATION_ADD = 1;
  public static final int MIGRATION_KEEP = 2;
  public static final int MIGRATION_REPLACE = 3;
  public static final int MIGRATION_MERGE = 4;
  /**
   * table read from the configuration file containing reference to information otherwise deleted by the printer
   */
  String[][] migrationTable = new String[0][0];

  public static final int UPDATE_NONE = 0;
  public static final int UPDATE_ADD = 1;
  public static final int UPDATE_REMOVE = 2;
  public static final int UPDATE_CHANGE = 3;

  /**
   * The mode in which this config is being migrated as dictated by the user.
   */
  public int migrationMode = MIGRATION_NONE;

  private String reportHeadingLong = "";
  private String reportHeadingShort = "";

  /** contains a reference to all the VMM menu names */
  private String[] menuNames = null;

  public static MessageBundle strings = new MessageBundle('e',"com.dalvivik.pma.resources.UpdateLoader");

  /**
   * special menu names
   */
  public static final String SAVE_MENU_TAG = "save_menu";
  public static final String OFFLINE_TAG = "offline";
  public static final String OFFLINE_OTHER_TAG = "offline_other";
  public static final String FACTORY_TAG = "factory";
  public static final String HIDDEN1_TAG = "hidden1";//hidden menu
  private static final String ADV_USER_TAG = "adv_user";
  private String[] specialMenuNames={SAVE_MENU_TAG,OFFLINE_TAG,OFFLINE_OTHER_TAG,FACTORY_TAG,HIDDEN1_TAG};

  /** true if static rules are loaded */
  public boolean staticRulesLoaded = false;

  /** true if the printer runs in advanced mode */
  public boolean advancedMode = false;

  /**
   * default constructor -- use this to create and parse files
   */
  public PrinterConfig2() {
    rules = new FileDataReader(this);
  }
  /**
   * constructor to use during migration -- add filedialog as observer.
   * @param observer
   */
  public PrinterConfig2(Observer observer) {
    this();
    addObserver(observer);
  }

    public Enumeration getMenus() {
        return menus.elements();
    }

  public String[] getLanguageNameList() {
    return languageNames;
  }

  void setConfigName(int number, byte[] name) {
    configNames[number] = new String(name);
  }

  /**
   * @param index
   * @return the configuration name, or an empty string for an invalid index
   */
  String getConfigName(int index) {
    return (index >= 0 && index < configNames.length)
        ? configNames[index] : "";
  }

  static int skipField(byte[] addr, int offset) {

    if (offset >= addr.length) {
      return addr.length;
    }
    while (addr[offset++] != ' ');
    while (addr[offset++] != ' ');
    return offset;
  }

  /**
   * Builds a byte array for a section of the configuration in the form
   * returned by the printer's control port.
   * @param section
   * @return byte array containing the serialized menu data.
   */
  public byte[] serializeSection(PrinterSession comm, int section) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
   if (!sectionUsed[section])
      return null;

    PmaCfgMenu saveMenu = getMenuByName(this,this.SAVE_MENU_TAG); // read from system menu saveMenu
    saveMenu.save(section, out, comm);


    ConfigTreeNode menuTree = new ConfigTreeNode(saveMenu);
    DefaultTreeModel treeModel = new DefaultTreeModel(menuTree);
    buildTreeWithHidden(treeModel, menuTree, true);


    Enumeration e = ( (ConfigTreeNode) treeModel.getRoot()).children();
    while (e.hasMoreElements()) {
      ConfigTreeNode tn = (ConfigTreeNode) e.nextElement();
      PmaCfgMenu cm = (PmaCfgMenu) tn.getUserObject();
      if (cm != null) {
        cm.save(section, out, comm);
      }
      saveMenuTree(tn, section, out, comm);

    }
    return out.toByteArray();
  }


  private void saveMenuTree(ConfigTreeNode parentNode, int section, OutputStream out,
      PrinterSession comm) {
    Enumeration e = parentNode.children();
    while (e.hasMoreElements()) {
      ConfigTreeNode aChild = (ConfigTreeNode) e.nextElement();
      PmaCfgMenu menuItem = (PmaCfgMenu) aChild.getUserObject();
      if (menuItem != null) {
        menuItem.save(section, out, comm);
        // the alpha tag menu follows the selected RFID tag type
        if (menuItem.getTag().equals("eRfidTagType")) {
          PmaCfgMenu cm = (PmaCfgMenu) getMenu("eRfidAlphTag");
          if (cm != null && cm.children != null) {
            PmaCfgMenu pcm = (PmaCfgMenu) menuItem.children.elementAt(menuItem.lValue[section]);
            int index = 0;
            if (pcm != null) {
              String tag = pcm.getTag();
              for (int i = 0; i < cm.children.size(); i++) {
                PmaCfgMenu tpcm = (PmaCfgMenu) cm.children.elementAt(i);
                if (tpcm != null && tpcm.getTag().equals(tag)) {
                  index = i;
                  break;
                }
              }
            }
            cm.setValue(index, section);
            cm.save(section, out, comm);
          }
        }
      }
      if (!aChild.isLeaf()) {
        saveMenuTree(aChild, section, out, comm);
      }
    }
  }



  /**
   * Recursively write name=value pairs for child menus.
   * @param parentNode
   * @param section
   */
  private void writeMenuTree(ConfigTreeNode parentNode, int section,
                             StringWriter out) {
    Enumeration e = parentNode.children();
    while (e.hasMoreElements()) {
      ConfigTreeNode aChild = (ConfigTreeNode) e.nextElement();
      PmaCfgMenu menuItem = (PmaCfgMenu) aChild.getUserObject();
      if (menuItem != null)
        writeMenuLine(section, menuItem, out);
      if (!aChild.isLeaf()) {
        writeMenuTree(aChild, section, out);
      }
    }
  }

    public boolean isHideMenuCfg() {
        return hideMenuCfg;
    }

    public String[] getSpecialMenuNames() {
        return this.specialMenuNames;
    }

  public void setHideMenuCfg(boolean hide) {
    hideMenuCfg = hide;
  }

  /**
   * true iff this connection is to a hidden printer
   * @return
   */
  public boolean isHidden() {
    return hidden;
  }

  /**
   * record whether this connection is to a hidden printer or not
   * @param hidden
   */
    public void setHidden(boolean hidden) {
    this.hidden = hidden;
  }

  /**
   * write data about this config to a file.
   * @param dest
   * @throws IOException
   */
  public void saveToFile(File dest) throws IOException {
    String sysdir = System.getProperty("file.separator");
    File tempFile = null;
    File tempFilePtr = null;
    String rulesStr = null;
    
    tempFile = rules.getStaticRulesFile();

    // create XML format of dynamic rules
    if (rules.getDynamicRuleCount() > 0) {
      final Document doc = rules.toDocument();
      final XMLOutputter xmlOutputter = new XMLOutputter();
      rulesStr = xmlOutputter.outputString(doc);
    }

    if (tempFile == null && rulesStr == null) {
    	tempFilePtr = dest;
    } else {
        tempFilePtr = new File(Product.configDir+sysdir+"ptrConfigs.cfg");
    }
    
    PrinterConfigIo.getInstance().save(tempFilePtr, this);

    ZipOutputStream zos = null;
    FileInputStream fis = null;

    ByteArrayInputStream bais = null;
    try {
      // If either exists, then need to ZIP to store one or more files, otherwise use plain text format
      if (tempFile != null || rulesStr != null) {
          zos = new ZipOutputStream(new FileOutputStream(dest));

          if (tempFile != null) {
            fis = new FileInputStream(tempFile);
            PpmUtils.saveToZipFile(zos, fis, "srules.xml");
            fis.close();
          }
          
          if (rulesStr != null) {
        	   bais = new ByteArrayInputStream(rulesStr.getBytes());
        	   PpmUtils.saveToZipFile(zos, bais, "drules.xml");
        	   bais.close();
          }

          fis = new FileInputStream(tempFilePtr);
          PpmUtils.saveToZipFile(zos, fis, tempFilePtr.getName());
          fis.close();
          zos.close();

          // remove temporary files
          if (tempFile != null && tempFile.exists()) {
            tempFile.delete();
          }
          if (tempFilePtr.exists()) {
            tempFilePtr.delete();
          }
      }
    }
    catch (IOException e) {
      if (fis != null) {
        fis.close();
      }
      if (zos != null) {
        zos.close();
      }
      if (bais != null) {
    	  bais.close();
      }
      // remove temporary files
      if (tempFilePtr.exists()) {
        tempFilePtr.delete();
      }
      if (tempFile != null && tempFile.exists()) {
        tempFile.delete();
      }
      throw new IOException(e.getMessage()); 
    }
  }

  /**
   * close the editors of all menus
   */
  void closeEditors() {
      Enumeration menuList = getMenus();
   while (menuList.hasMoreElements()) {
      ( (PmaCfgMenu) menuList.nextElement()).closeEditor();
    }
  }

  /**
   * remove all references to any menus this config object may have contained
   */
  public void clearMenus() {
    menus.clear();
  }

  public Enumeration getMenuKeys() {
      return menus.keys();
  }

  /**
   * remove references to all other objects
   */
  public void dispose()  {
    Enumeration elements = menus.elements();
    PmaCfgMenu menu;
    while (elements.hasMoreElements()) {
      menu = (PmaCfgMenu) elements.nextElement();
      if (menu != null)
        menu.dispose();
    }
    menus = null;
    configNames = null;
    sectionUsed = null;
    lastModified = null;
    menuNames = null;
    languageNames = null;
    rules = null;
    if (observers != null) {
      observers.removeAllElements();
      observers = null;
    }
    printerComm = null;
    for (int i = 0; i < migrationTable.length; i++) {
      migrationTable[i] = null;
    }
    migrationTable = null;
    reportHeadingLong = null;
    reportHeadingShort = null;
    specialMenuNames = null;
    expiryDate = null;
  }

  /**
   * read the version of bootcfg from the printer
   * @param requester -- requester owner
   * @param comm -- communication port
   * @return -- a two-digit integer
   */
  public static int readVersion(Object requester, PrinterSession comm) {
    byte[] resp = new byte[1024];
    byte[] data = null;
    int respLen = 0;
    int version = -1;
    String getVer = "\u000bIbootcfg         ";

    comm.startControlCommand(requester, "INITMNUI");
    comm.sendCommand(new String(getVer), true);
    long lastdata = System.currentTimeMillis();
    while (true) {
      if (comm.getControlStatus(requester, "INITMNUI") == 0) {
        if (System.currentTimeMillis() - lastdata >= 10000) {
          break;
        }
        // nothing there yet, wait a bit
        try {
          Thread.sleep(50);
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
      }
      else {
        // take it off the top
        data = comm.readControlData(requester, "INITMNUI");
        lastdata = System.currentTimeMillis();
        System.arraycopy(data, 0, resp, respLen, data.length);
        respLen += data.length;
        if (data[data.length - 1] == 6) {
          // got an <ACK> so end of response
          respLen--;
          break;
        }
      }
    }
    comm.endControlCommand(requester, "INITMNUI");
    byte[] temp = new byte[respLen];
    System.arraycopy(resp, 0, temp, 0, respLen);
    try {
      version = Integer.parseInt(new String(temp));
    }
    catch (NumberFormatException nfe) {}
    return version;
  }

  /**
   * check whether the given file is a valid configuration
   * @param file
   * @return boolean
   */
  public static boolean isConfigFile(File file) {
    boolean isCfgFile = false;
    try {
      if (isZipConfig(file)) {
        isCfgFile = true;
      }
      if (!isCfgFile) {
        FileInputStream fis = new FileInputStream(file);
        if (isGzipSerialized(fis)) {
          isCfgFile = true;
        }
        fis.close();
      }
    }
    catch (Exception e) {}
    return isCfgFile;
  }

  /**
   *  Check if the given config is a ZIP config.
   *  @param config either File or ZipFile
   */
  public static boolean isZipConfig(Object config) {
    try {
      ZipFile zFile;
      if (config instanceof File) {
        zFile = new ZipFile( (File) config);
      }
      else {
        if (config instanceof ZipFile) {
          zFile = (ZipFile) config;
        }
        else {
          return false;
        }
      }

      // look for ptrConfigs.cfg file
      ZipEntry zEntry;
      for (Enumeration e = zFile.entries(); e.hasMoreElements(); ) {
        zEntry = (ZipEntry) e.nextElement();
        if (!zEntry.isDirectory()) {
          if (zEntry.getName().equals("ptrConfigs.cfg")) {
            return true;
          }
        }
      }
    }
    catch (Exception e) {
      return false;
    }

    return false;
  }

  /**
   *  Check whether file stream is gzip serialized content.
   *  @param iStream opened InputStream already pointing at configuration file.
   */
  public static boolean isGzipSerialized(InputStream iStream) {
    try {
      GZIPInputStream zis = new GZIPInputStream(iStream);
      ObjectInputStream ois = openConfigObjectStream(zis);
      PrinterSettings ps = (PrinterSettings)ois.readObject();
      return true;
    }
    catch (Exception e) {
      return false;
    }
  }

  /**
   * open an object stream that only resolves strings, primitive types,
   * arrays of these and classes of this configuration package.
   */
  private static ObjectInputStream openConfigObjectStream(InputStream in) throws IOException {
    return new ObjectInputStream(in) {
      protected Class resolveClass(ObjectStreamClass desc)
          throws IOException, ClassNotFoundException {
        Class resolved = super.resolveClass(desc);
        Class base = resolved;
        while (base.isArray()) {
          base = base.getComponentType();
        }
        String ownName = PrinterConfig2.class.getName();
        String ownPackage = ownName.substring(0, ownName.lastIndexOf('.') + 1);
        if (base.isPrimitive() || base == String.class
            || base.getName().startsWith(ownPackage)) {
          return resolved;
        }
        throw new InvalidClassException(desc.getName(),
            "class not permitted in configuration file");
      }
    };
  }

  public boolean ensureLoaded() {
    if (menus == null || menus.size() == 0) {
      byte[][] sections;
      try {
        sections = loadSections(new File(configFile), 0);
        parseSections(sections);
        return true;
      }
      catch (IOException ex) {
        return false;
      }
    }
    else
      return true; // already loaded
  }


  /**
   *  store all the config data into byte arrays.
   *  these are identical to the arrays returned by reading
   *  a configuration list from the printer's control port
   */
  public byte[][] loadSections(File theFile, int loadMode) throws IOException {
    byte[][] result = null;
    try {
        result = readSections(theFile);
    }
    catch (ClassNotFoundException ex) {}
    catch (IOException ex) {
      throw ex;
    }

    if (result != null) {
      loadStatus = LOAD_FULL;
    }

    return result;
  }

  public byte[][] readSections(File ptrcfgFile) throws IOException, ClassNotFoundException {
    byte[][] sectionTable = new byte[17][];
    int i;
    FileInputStream fis = new FileInputStream(ptrcfgFile);
    GZIPInputStream zis = new GZIPInputStream(fis);
    ObjectInputStream ois = openConfigObjectStream(zis);
    Object object = ois.readObject();
    if (object instanceof String[]) {
      menuNames = (String[])object;
      object = ois.readObject();
    }

    if (object instanceof PrinterSettings) {
      PrinterSettings ps = (PrinterSettings)object;

      ConfigSaveObject cso = (ConfigSaveObject) ois.readObject();
      powerUpNum = cso.selectedPwrUpNum;
      hideMenuCfg = cso.fHide_mCfg_NoNVM;
      selectedLanguage = cso.selectedLanguage;
      selectedCfgNum = cso.selectedCfgNum;
      printerModel = cso.printerModel;
      sectionTable[0] = ( (String) ois.readObject()).getBytes();
      sectionTable[1] = joinSections(ps.configs);
      sectionTable[2] = joinSections(ps.cfgname);
      sectionTable[4] = ( (String) ois.readObject()).getBytes();
      sectionTable[3] = new byte[0];
      i = 5;
      byte[] buffer = new byte[4];
      while (ois.read(buffer) == 4) {
        int length = readInt(buffer, 0);
        if (length > 0) {
          int offset = 0;
          sectionTable[i] = new byte[length];
          while (offset < length) {
            offset +=
                ois.read(sectionTable[i], offset, length - offset);
          }
        }
        else {
          break;
        }
        sectionTable[i] = decodeStream(new ByteArrayInputStream(sectionTable[i]));
        i++;
      }
    }
    ois.close();
    return sectionTable;
  }



  byte[][] archiveSections(ConfigArchive archive) {
    byte[][] result = new byte[17][];
    result[0] = archive.getStructure();
    if (result[0] == null)
      return null;
    result[4] = new byte[0];
    for (int i = 0; i < LANGUAGE_NAMES.length; i++) {
      byte[] temp = archive.getLanguage(i);
      result[5 + i] = archive.getLanguage(i);
      if (temp.length > 0) {
        result[5 + i] = compressText(result[5 + i]);
      }
    }

    return result;
  }

  /**
   * concatenate the given sections into a single array
   */
  public static byte[] joinSections(byte[][] sectionList) {
    int length = 0;
    for (int i = 0; i < sectionList.length; i++) {
      if (sectionList[i] != null)
        length = length + sectionList[i].length;
    }
    byte[] result = new byte[length];
    int offset = 0;
    for (int i = 0; i < sectionList.length; i++) {
      if (sectionList[i] != null) {
        System.arraycopy(sectionList[i], 0, result, offset, sectionList[i].length);
        offset = offset + sectionList[i].length;
      }
    }
    // occasionally we will see nulls included in the string names
    // get rid of them
    for (int i = 0; i < result.length; i++) {
      if (result[i] == 0) {
        result[i] = (byte) ' ';
      }
    }
    return result;
  }

  public static int readInt(byte[] b, int offset) {
    int result = ((b[offset + 3] & 0xff) << 0) + ((b[offset + 2] & 0xff) << 8) +
        ((b[offset + 1] & 0xff) << 16) +
        ( (b[offset + 0] & 0xff) << 24);
    return result;
  }

  /**
   * notify observers that we have changed
   * @param note
   * @param param
   */
  void notifyLabel(String note, Object param) {
    setNotice(note);
    setChanged();
    notifyObservers(param);
  }

  /**
   * notify observers that we have changed
   */
  public void notifyChanged() {
    setChanged();
    notifyObservers();
  }

  Vector findMenusWithState(int state) {
    Vector stateList = new Vector();
      Enumeration menuList = menus.elements();
    PmaCfgMenu aMenu;
    MenuState aState;
    while (menuList.hasMoreElements()) {
      aMenu = (PmaCfgMenu) menuList.nextElement();
      if (aMenu.states.size() > 1) {
        for (int i = 0; i < aMenu.states.size(); i++) {
          aState = (MenuState) aMenu.states.elementAt(i);
          if (aState.getState() == state && !stateList.contains(aMenu)) {
            stateList.addElement(aMenu);
          }
        }
        continue;
      }
      if (aMenu.updateState == state && !stateList.contains(aMenu)) {
        stateList.addElement(aMenu);
      }
    }
    return stateList;
  }

  /**
   * provide a list of string names for the languages in this config
   * file.  Will not stop the parsing.
   */

  public String[] getLanguageNames() {
    PmaCfgMenu languages = getMenu("display_lan");
    if (languages == null)
      return new String[0];
    int temp = languages.children.size();
    languageNames = new String[temp];
    for (int i = 0; i < temp; i++) {
      languageNames[i] = ( (PmaCfgMenu) languages.getChild(i)).
          getTag();
    }
    return languageNames;
  }

  public static String languageCodeToName(String code) {
    for (int i = 0; i < LANGUAGE_NAMES.length; i++) {
      if (LANGUAGE_NAMES[i][0].equals(code)) {
        return LANGUAGE_NAMES[i][1];
      }
    }
    return "";
  }

  public static String languageNameToCode(String name) {
    for (int i = 0; i < LANGUAGE_NAMES.length; i++) {
      if (LANGUAGE_NAMES[i][1].equals(name)) {
        return LANGUAGE_NAMES[i][0];
      }
    }
    return "";
  }

  public int indexOfLanguage(String language) {
    int indx;
    for (indx = 0; indx < languageNames.length; indx++) {
      if (languageNames[indx].equals(language))
        break;
    }
    return indx;
  }


  public int indexOfLanguageCode(String code) {
    return indexOfLanguage(languageNameToCode(code));
  }

  /**
   * get a set of flags indicating which languages are included in
   * this config file.  this can only be called after the languages
   * have been loaded from the file.  This will not stop the thread
   * that does the parsing.
   */
  public boolean[] getLanguageFlags() {
    boolean[] languageFlags = new boolean[17];
    if (languageNames == null) {
      languageNames = getLanguageNames();
    }
    for (int i = 1; i < languageNames.length; i++) {
      languageFlags[5 + i] = true;
    }
    return languageFlags;
  }

  /**
   * decodes the given byte array presented in ST5B format to a java string
   * and returns it.
   */
  public String decodeText(byte[] stringBuffer) {

    TextDecoder source = new TextDecoder();
    source.init();
    if (!source.openBytes(stringBuffer))
      return "";

    StringBuffer text = new StringBuffer();
    int nCharsRead;
    char[] rxBuffer = new char[1024];
    try {
      nCharsRead = source.read(rxBuffer);
      while (nCharsRead > 0) {
        text.append(rxBuffer, 0, (nCharsRead));
        nCharsRead = source.read(rxBuffer);
      }
    }
    catch (IOException iox) {
      return "";
    }
    return new String(text);
  }

  /**
   * return the size we should be using based on the printer type
   * @return
   */
  public int getLineLength() {
    int yesSir;
    if (printerModel == 1) {
      yesSir = 40;
    }
    else if (printerModel == 7) {
      yesSir = 24;
    }
    else {
      yesSir = 16;
    }
    return yesSir;
  }

  /**
   * parse features.cfg file
   * entries are
   * MENU u/h number
   * and
   * NVMENU u/h number
   */
  void parseFeatureFiles(Reader config) {

    String tag = null;
    PmaCfgMenu aMenu = null;
    char[] junk = new char[1];
    do {
      tag = readToken(config, 16);
      if (tag != null) {
        aMenu = getMenu(tag);

        if (aMenu != null) {
          tag = readToken(config, 16);
          if (tag.equals("h"))
            aMenu.fFeature = true;
          else if (tag.equals("u"))
            aMenu.fFeature = false;
          try {
            config.read(junk, 0, 1);
            String value = new String(junk);
            int ivalue = Integer.parseInt(value);
            aMenu.lValue[0] = ivalue;
          }
          catch (IOException ex) {
            ex.printStackTrace();
          }
          aMenu.fHasFeatureFile = true;
        }
        // skip the rest of the line
        try {
          while (config.read(junk, 0, 1) > 0 && junk[0] != '\n') {
          }
        }
        catch (IOException ex1) {}
      }
    }
    while (tag != null);
  }

  /**
   * read from a stream, skipping, spaces, and return the 1st
   * token encountered.  Token is terminated by a space/newline
   * or end of stream
   */
  static String readToken(Reader config, int tokenLength) {
    int nextByte = 0;
    int index = 0;
    byte[] charVector = new byte[tokenLength];
    try {
      do {
        nextByte = config.read();
      }
      while (nextByte == (int) ' ' || nextByte == (int) '\n');
      if (nextByte != -1) {
        do {
          charVector[index++] = (byte) nextByte;
          if (index >= tokenLength)
        	  break;
          nextByte = config.read();
        }
        while (nextByte != -1 && nextByte != (int) ' ' &&
               nextByte != (int) '\n');
      }
    }
    catch (Exception ex) {}

    String result = null;
    if (index != 0)
      result = new String(charVector, 0, index);
    return result;
  }

  /**
   * read data about each menu and its children
   *      tag  accessLevel value desc1 desc2 desc3
   */
  private void parseSettings(Reader config) {
    AccessEntryReader aer = new AccessEntryReader();
    PmaCfgMenu aMenu;
    while (aer.read(config)) {
      sectionUsed[aer.section] = true;
      aMenu = (PmaCfgMenu) getMenu(aer.tag);
      if (aMenu != null && aMenu.menuType == aer.menuType) {
        aMenu.setValue(aer.value, aer.section);
        aMenu.fAccess[aer.section] = aer.access;
        if (aMenu.isAdvanced(9)) {
          aMenu.fAccess[aer.section] |= 0x100;
        }
      }
      aer.reset();
    }
  }

  static void parseAccessSettings(PrinterConfig2 saveTo, Reader config) {
    AccessEntryReader aer = new AccessEntryReader();
    PmaCfgMenu aMenu;
    while (aer.read(config)) {
      saveTo.sectionUsed[aer.section] = true;
      aMenu = getMenuByName(saveTo, aer.tag);
      if (aMenu == null || aMenu.menuType != aer.menuType) {
        aMenu = PmaCfgMenu.getMenu(aer.tag, saveTo,
                                   true);
        aMenu.menuType = aer.menuType;
        aMenu.setValue(aer.value, aer.section);
        aMenu.fAccess[aer.section] = aer.access;
      }
      else {
        aMenu.setValue(aer.value, aer.section);
        aMenu.fAccess[aer.section] = aer.access;
      }
      aer.reset();
    }

  }

  /**
   * copy the contents of one section to another
   * @param srcNum - int index representing config to move (section)
   * @param destNum - int index to copy to (section)
   */
  void copyColumn(int srcNum, int destNum) {
    Enumeration menuList = getMenus();
    PmaCfgMenu cm;
    sectionUsed[destNum] = true;
    while (menuList.hasMoreElements()) {
      cm = (PmaCfgMenu) menuList.nextElement();
      cm.lValue[destNum] = cm.lValue[srcNum];
      if (srcNum == 0) {
        cm.fAccess[destNum] = cm.fAccess[9];
      }
      else {
        cm.fAccess[destNum] = cm.fAccess[srcNum];
      }
    }
    cm = getMenu(ADV_USER_TAG);
    updateAdvancedUser(cm, destNum);
    rules.copySection(destNum);   //Copy rules too

    setAction("update_labels");

    notifyLabel("copy:cmd", new Integer(destNum));
    dirty = true;
  }

  public void updateAdvancedUser(PmaCfgMenu cm, int indx) {
    PmaCfgMenu tcm = null;
    if (cm != null && cm.getTag().equals(ADV_USER_TAG)) {
      if (cm.getValue(indx) == 0x01) {
          Enumeration menuList = getMenus();

        while (menuList.hasMoreElements()) {
          tcm = (PmaCfgMenu) menuList.nextElement();
          if (tcm.isAdvanced(9)) {
            tcm.setAdvancedUserEnabled(indx, true);
          }
        }
      }
      else {

          Enumeration menuList = getMenus();

        while (menuList.hasMoreElements()) {
          tcm = (PmaCfgMenu) menuList.nextElement();
          if (tcm.isAdvanced(9)) {
            tcm.setAdvancedUserEnabled(indx, false);
          }
        }
      }
      tcm = getMenu("eFormSizeUnit");
      if (tcm != null)
        rules.applyRules(tcm, indx);
      tcm = getMenu("igpswitch");
      if (tcm != null)
        rules.applyRules(tcm, indx);
      tcm = getMenu("aplio");
      if (tcm != null)
        rules.applyRules(tcm, indx);
      tcm = getMenu("eSlewAuto");
      if (tcm != null)
        rules.applyRules(tcm, indx);
    }
  }
  public static int readPrinterValue(Object requester, PrinterSession pe,
                                     String tag, int indx) throws
      NumberFormatException {
    byte[] getVal = buildReadCommand(tag, indx);
    byte[] response = sendAndWait(requester, pe, "INITMNUI", getVal);
    if (response != null) {
      return (int) Long.parseLong("0" + new String(response), 16);
    }
    else {
      throw new NumberFormatException();
    }
  }

  public static byte[] buildReadCommand(String tag, int indx) {
    byte[] asciiTag = tag.getBytes();
    byte[] paddedTag = new byte[26];
    for (int i = 0; i < paddedTag.length; i++) {
      paddedTag[i] = ' ';
    }
    paddedTag[0] = 11;
    paddedTag[1] = 'N';
    System.arraycopy(asciiTag, 0, paddedTag, 2, asciiTag.length);
    byte[] asciiVal = Long.toString(0x100000000L + indx, 16).substring(
        1).toUpperCase().getBytes();
    System.arraycopy(asciiVal, 0, paddedTag, 18, asciiVal.length);
    return paddedTag;
  }

  public static byte[] sendAndWait(Object requester, PrinterSession pe, String command, byte[] contents) {
    pe.startControlCommand(requester, command);
    if (contents != null)
      pe.sendBytes(contents, false, requester);
    long lastdata = System.currentTimeMillis();
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    boolean finished = false;
    byte[] data = null;
    boolean ack = false;
    while (!finished) {
      if (pe.getControlStatus(requester, command) > 0) {
        data = pe.readControlData(requester, command);
        try {
          baos.write(data);
        }
        catch (IOException ex) {
          finished = true;
          break;
        }
        ack = false;
        for (int i = data.length - 1; i >= 0; i--) {
          if (data[i] == 6) {
            ack = true;
            break;
          }
        }
        if (ack) {
          break;
        }
        lastdata = System.currentTimeMillis();
      }
      else {
        if (System.currentTimeMillis() - lastdata < 10000) {
          PpmUtils.pause(50);
        }
        else {
          finished = true;
        }
      }
    }
    pe.endControlCommand(requester, command);

    if (finished) {
      return null;
    }
    byte[] tmp = baos.toByteArray();
    byte[] temp = new byte[tmp.length - 1];
    System.arraycopy(tmp, 0, temp, 0, temp.length);
    return temp;
  }

  /**
   * execute a merge of the settings in this config and another config.
   * User is presented with the results.
   * @param oldConfig
   */
  public void mergeFrom(PrinterConfig2 oldConfig, OutputStream bak) {

    /* record which banks are present in the old configuration */
    for (int i = 0; i < sectionUsed.length; i++) {
      if (sectionUsed[i] == false) {
        sectionUsed[i] = oldConfig.sectionUsed[i];
      }
    }

    migrateFrom(oldConfig);

  }

  /**
   * true if every emulation switch option of the old configuration
   * is also present in this configuration
   */
  public boolean sameSwitches(PrinterConfig2 oldConfig) {
    PmaCfgMenu tswitch;
    boolean same = false;
    int i, j;
    tswitch = (PmaCfgMenu)oldConfig.menus.get("igpswitch");
    PmaCfgMenu tswitchj = (PmaCfgMenu)this.menus.get("igpswitch");
    if (tswitch != null && tswitchj != null) {
      for (i = 0; i < tswitch.getMenuIndexCount(); i++) {
        PmaCfgMenu tMenuI = (PmaCfgMenu) tswitch.children.get(i);
        boolean found = false;
        for (j = 0; j < tswitchj.getMenuIndexCount(); j++) {
          PmaCfgMenu tMenuJ = (PmaCfgMenu) tswitchj.getChild(j);
          if ( (tMenuJ != null) && (tMenuJ.getTag().equals(tMenuI.getTag()))) {
            found = true;
            break;
          }
        }
        if (!found) { //didn't find it
          return false;
        }
        same = true;
      }
    }
    return same;
  }
  public boolean loadFromPrinter(PrinterSession port, boolean [] sections) {
    boolean success = false;

    if (port != null) {
      if(sections[0]) {
        setHideMenuCfg(port.getPortState() < 3);
        setPrinterModel(port.getPrinterType());
        nameLength = getLineLength();
      }
      bytesTransferred = 0;
      byte [][] sectionData = collectSections(this, port, sections, true, true);
      if (sectionData != null) {
        parseSections(sectionData);
        powerUpNum = readVersion(this, port);
        loadStatus = LOAD_STATIC;
        dirty = true;
        success = true;
      }
    }
    return success;
  }

  /**
   * uses 'port' to read this printer's configuration structure and
   * compares its menus with those of the old configuration.
   * @param port - open port to this config's printer.
   * @param oldConfig
   * @return -- true if the printer has menus the old configuration lacks
   */
  public boolean comparePrinter(PrinterSession port, PrinterConfig2 oldConfig) {
    boolean menusAreNew = false;
    boolean[] sections = new boolean[17];
    // use replace as a flag to this section that menus will get compared
    migrationMode = PrinterConfig2.MIGRATION_REPLACE;
    for (int i = 0; i < sections.length; i++) {
      sections[i] = false;
    }
    sections[0] = true;
    bytesTransferred = 0;
    byte[][] sectionData = collectSections(this, port, sections, false, true);
    if (sectionData != null) {
      parseSections(sectionData);
    }
    Hashtable status = PrinterConfig2.menuStatuses(oldConfig, this);
    Enumeration keys = status.keys();
    String key;
    while (keys.hasMoreElements()) {
      key = (String) keys.nextElement();
      if (((String) status.get(key)).equals("new"))
        menusAreNew = true;
    }
    migrationMode = MIGRATION_NONE;

    return menusAreNew;
  }

  /**
   * read the data from a config file
   * @param file
   * @return a byte array matching the results when the same printer configuration
   * is read from the printer.
   */
  public byte[][] readFileSections(File file) {
    byte[][] sections = readArchiveSections(file);
    if (sections != null) {
      return sections;
    }
    try {
      sections = loadSections(file, 0);
    }
    catch (Exception iox) {}
    return sections;
  }

  byte[][] readArchiveSections(File ptrfile) {

    // use the new zip file
    ConfigArchive archive = new ConfigArchive(ptrfile);
    if (archive.getFile() == null || ! archive.isValid())
      return null;
    // load sections
    if (! archive.load()) {
      return null;
    }
    else
      return archiveSections(archive);
  }


  public  boolean loadIfReady(PrinterSession port) {
    if (port == null) return false;
    boolean loaded = false;
    if (port != null) {
      ControlSession controler = new ControlSession(port);
      if (controler.lock()) { //if lock succeeds
        boolean sections[] = new boolean[17];
        for (int i = 0; i < sections.length; i++) {
          sections[i] = false;
        }
        sections[0] = true;
        bytesTransferred = 0;
        byte[][] sectionData = collectSections(this, port, sections,
                                               false, true);
        if (sectionData != null) {
          parseSections(sectionData);
          loaded = true;
        }
        controler.unlock(); //if lock was acquired unlock
      }
    }
    return loaded;
  }

  /**
   * load settings into this config from a port.
   * @param port -- the printer to load
   * @param sections -- array listing the sections to load
   * @param uploadStaticRules
   * @param loadAllLanguages
   * @return -- true if the sections were read, false if not.
   */
  public  boolean downloadSections(PrinterSession port, boolean [] sections, boolean uploadStaticRules, boolean loadAllLanguages ) {
    boolean success = false;

    if (port != null) {
        ControlSession controlSession = new ControlSession(port);  // attempt to acquire
        if (controlSession.lock()) {  // if it succeeded
          setAdvancedMode(port.supportsUtf8());
            if(sections[0]) {
              setHideMenuCfg(port.getPortState() < 3);
              setPrinterModel(port.getPrinterType());
              nameLength = getLineLength();
            }

            bytesTransferred = 0;
            byte[][] sectionData = collectSections(this, port, sections,uploadStaticRules,
                loadAllLanguages);
            if (sectionData != null) {
              parseSections(sectionData);
              powerUpNum = readVersion(this, port);
              touchMenus();
              loadStatus = LOAD_STATIC;
              dirty = true;
              success = true;
            }
            controlSession.unlock();
        }
    }
    return success;
  }

  public boolean loadLanguages(PrinterSession port, boolean [] sections) {
    boolean loadSuccess = true; // none to read
    migrationMode = MIGRATION_KEEP;
    if (loadIfReady(port)) {
      String[] lang = getLanguageNames();
      ProductPreferences prefs = Product.getPreferences();
      for (int i = 1; i < prefs.languagePrefs.length; i++) {
        if (prefs.languagePrefs[i]) {
          String name = PrinterConfig2.LANGUAGE_NAMES[i][0];
          for (int j = 1; j < lang.length; j++) {
            if (lang[j].equals(name)) {
              sections[5 + j] = true;
            }
          }
        }
      }
    }
    else {
      loadSuccess = false;
    }
    migrationMode=MIGRATION_NONE;
    return loadSuccess;
  }

  public void setAdvancedMode(boolean yes) {
    advancedMode = yes;
  }


  /**
   * run the migration report writer to write settings to 'dest'
   * @param oldConfig
   * @param dest
   * @throws IOException
   */
  public void writeDiffReport(PrinterConfig2 oldConfig, OutputStream dest) throws IOException {
    DataOutputStream dos = new DataOutputStream(dest);
    MigrationReportWriter report = new MigrationReportWriter(dos,
        oldConfig, this);
    report.write();
    dos.close();
  }
  /**
   * merge the settings of 2 config files
   * @param oldConfig
   */
  private void migrateFrom(PrinterConfig2 oldConfig) {
    if (oldConfig != null) {
      setAction("toggle_menus");
      setNotice("Migrating:cmd");
      notifyChanged();
      setMessage(0, strings.getString("performingMigrationLong"));
      setMessage(1, strings.getString("performingMigrationShort"));
      setNotice("Migrating:msg");
      notifyChanged();

      mergeMenus(oldConfig, this);

      for (int i = 0; i < configNames.length; i++) {
        configNames[i] = oldConfig.configNames[i];
      }
      powerUpNum = oldConfig.powerUpNum;
      migrated = true;
      setAction("show");
      setNotice("Migrating:cmd");
      notifyChanged();
    }
  }

  //call touchMenus and the ensureStates routine will copy
  //forward all states from old to new.  Otherwise they won't be
  //visible in the report
  private void touchMenus() {
      Enumeration menuList = getMenus();
    PmaCfgMenu cm;
    while (menuList.hasMoreElements()) {
      cm = (PmaCfgMenu) menuList.nextElement();
      if (cm != null)
        cm.getName();
    }
  }

  private void migrateMenus(PrinterConfig2 oldConfig) {
      Enumeration menuList = oldConfig.getMenus();
    PmaCfgMenu aMenu;
    while (menuList.hasMoreElements()) {
      aMenu = (PmaCfgMenu) menuList.nextElement();
      if (aMenu == null)
        continue;
      ensureStates(oldConfig, aMenu);
    }
  }

  public void buildTreeWithHidden(DefaultTreeModel theTree,
                                  ConfigTreeNode currentRoot,
                                  boolean flag) {
    int pos = 0;
    PmaCfgMenu userObject = (PmaCfgMenu) ( (ConfigTreeNode) currentRoot).getUserObject();
    if (userObject != null) {
      for (int i = 0; i < userObject.children.size(); i++) {
        PmaCfgMenu ms = (PmaCfgMenu) userObject.children.elementAt(i);
        // skip missing menus, menus the module does not support and internal menu types
        if (ms == null || ms.fFeature
            || ms.menuType == 0
            || ms.menuType == 4) {
          continue;
        }
        //Menu should be added only if M-Class (Hidden Menus) or label exist
        if (flag || ms.pchMessage[0]!=null) {

          ConfigTreeNode newNode = new ConfigTreeNode(ms);
          userObject.addNode(newNode);
          theTree.insertNodeInto(newNode, currentRoot, pos++);
          if (ms.hasChildren()) {
            buildTreeWithHidden(theTree, newNode, flag);
          }
        }
      }
    }
  }

  public void buildTree(DefaultTreeModel theTree,
                        ConfigTreeNode currentRoot) {
    int pos = 0;
    PmaCfgMenu userObject = (PmaCfgMenu) ( (ConfigTreeNode) currentRoot).getUserObject();

    if (userObject != null) {
      for (int i = 0; i < userObject.children.size(); i++) {
        PmaCfgMenu ms = (PmaCfgMenu) userObject.children.elementAt(i);
        // skip missing menus and internal menu types
        if (ms == null
            || ms.menuType == 0
            || ms.menuType == 4)
          continue;

        ConfigTreeNode newNode = new ConfigTreeNode(ms);
        userObject.addNode(newNode);
        theTree.insertNodeInto(newNode, currentRoot, pos++);
        if (ms.hasChildren()) {
          buildTree(theTree, newNode);
        }
      }
    }
  }

  // ----------------------------------------------------------------------------
  //    Migration routines
  // ----------------------------------------------------------------------------

  /**
   *
   * @param oldConfig
   * @param requester
   */
  private void mergeMenus(PrinterConfig2 oldConfig, Object requester) {

    migrateMenus(oldConfig);
    migrateMenus(this);


    String tag;
    PmaCfgMenu oldMenu, newMenu;
    Hashtable status = menuStatuses(oldConfig, this);
    Vector temp = keysWithStatus(status, "new");

    for (int i = 0; i < temp.size(); i++) {
      boolean clue = false;
      tag = (String) temp.elementAt(i);
      // menus that replace migrated menus are not reported as new
      for (int j = 0; j < migrationTable.length; j++) {
        if (tag.equals(migrationTable[j][1].trim())) {
          clue = true;
        }
      }
      if (!clue)
        markNewMenu( (PmaCfgMenu) menus.get(tag));
    }

    temp = keysWithStatus(status, "old");
    mergeOldMenus(oldConfig, temp, requester);

    temp = keysWithStatus(status, "both");
    for (int i = 0; i < temp.size(); i++) {
      tag = (String) temp.elementAt(i);
      oldMenu = (PmaCfgMenu) oldConfig.menus.get(tag);
      newMenu = (PmaCfgMenu) menus.get(tag);
      newMenu.mvClear();
      oldMenu.mvClear();

      try {
        if (oldMenu.menuType == 0 && newMenu.menuType == 0) {}
        else if (oldMenu.menuType == 1 && newMenu.menuType == 1) {
          compareChildMenus(oldMenu, newMenu);
        }
        else if (oldMenu.menuType == 2 && newMenu.menuType == 2) {
          compareMenus(oldConfig, oldMenu, newMenu);
        }
        else if (oldMenu.menuType == 3 && newMenu.menuType == 3) {
          mergeIntMenus(oldConfig, oldMenu, newMenu);
        }
        else if ( (oldMenu.menuType == 4 && newMenu.menuType == 4)
                 || (oldMenu.menuType == 5 && newMenu.menuType == 5)) {}
        else if (oldMenu.menuType == 6 && newMenu.menuType == 6) {
          mergeIntMenus(oldConfig, oldMenu, newMenu);
        }
        else if (oldMenu.menuType == 7 && newMenu.menuType == 7) {}
        else if (oldMenu.menuType == 8 && newMenu.menuType == 8) {
          mergeEnumMenus(oldConfig, oldMenu, newMenu);
        }
        else if (oldMenu.menuType == 9 && newMenu.menuType == 9) {
          mergeEnumMenus(oldConfig, oldMenu, newMenu);
        }
        else if (oldMenu.menuType == 10 && newMenu.menuType == 10) {}
        else { // the menu type has changed
          newMenu.type_changed.before = oldMenu.menuType;
          newMenu.type_changed.after = newMenu.menuType;
          newMenu.updateState = 10;
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
      // take the old access levels, keeping the new low bit
      for (int j = 0; j < oldMenu.fAccess.length; j++) {
        newMenu.fAccess[j] = (oldMenu.fAccess[j] & 0xfffe)
            | (newMenu.fAccess[j] & 0x01); //New Access Level
      }
    }

  }

  private void mergeOldMenus(PrinterConfig2 oldConfig, Vector temp, Object requester) {
    String tag;
    PmaCfgMenu oldMenu;
    PmaCfgMenu newMenu;

    for (int i = 0; i < temp.size(); i++) {
      tag = (String) temp.elementAt(i);
      oldMenu = (PmaCfgMenu) oldConfig.menus.get(tag);

      for (int k = 0; k < migrationTable.length; k++) {
        String from = migrationTable[k][0].trim();
        String to = migrationTable[k][1].trim();
        newMenu = (PmaCfgMenu) menus.get(to);

        if (tag.equals(from)) {
           for (int l = 0; l < (oldMenu.lValue.length - 1); l++) {
             if (oldConfig.sectionUsed[l]) {
               if (getPrinterComm() != null) {
                 try {
                   newMenu.lValue[l] = PrinterConfig2.readPrinterValue(
                       requester, getPrinterComm(), from, oldMenu.lValue[l]);
                   markMenuRedefined(oldMenu, newMenu);
                   newMenu.menuReplaced = true;
                 }
                 catch (NumberFormatException nfe) {
                   markMenuRedefined(oldMenu, newMenu);
                   newMenu.printerMigrationFailed = true;
                 }
               }
               else {
                 markMenuRedefined(oldMenu, newMenu);
                 newMenu.printerMigrationFailed = true;
               }
             }
           }
        }
      }

      if (oldMenu.updateState != 5) {
        markDeletedMenu(oldMenu);
      }
    }
  }

  private Vector keysWithStatus(Hashtable h, String status) {
    Vector v = new Vector();
    Enumeration e = h.keys();
    String key;
    while(e.hasMoreElements()) {
      key = (String)e.nextElement();
      if((String)h.get(key) == status) {
        v.addElement(key);
      }
    }
    return v;
  }
  private void compareChildMenus(PmaCfgMenu oldMenu, PmaCfgMenu newMenu) {
    MenuState aState;
    int i, j;
    PmaCfgMenu oldChild, newChild;
    boolean found;
    if(oldMenu.getMenuIndexCount() == 0 && newMenu.getMenuIndexCount()== 0)
      return;
    else if(oldMenu.getMenuIndexCount() > newMenu.getMenuIndexCount()) {
      for (i = 0; i < oldMenu.getMenuIndexCount(); i++) {
        oldChild = (PmaCfgMenu) oldMenu.children.elementAt(i);
        found = false;
        for (j = 0; j < newMenu.getMenuIndexCount(); j++) {
          newChild = newMenu.getChild(j);
          if (newChild == null) continue;
          if (newChild.getTag().equals(oldChild.getTag())) {
            found = true;
            break;
          }
        }
        if (!found) { //can't find it so it must have been removed
          aState = findStateFor(oldMenu, oldChild);
          if (aState != null) {
            if (aState.getState() != 5
               || aState.getState() != UPDATE_REMOVE) {
              markSubmenuRemoved(oldMenu, oldChild);
            }
          }
        }
      }
    }
    else if(newMenu.getMenuIndexCount() > oldMenu.getMenuIndexCount()) {
      for(i = 0; i < newMenu.getMenuIndexCount(); i++) {
        newChild = (PmaCfgMenu)newMenu.children.elementAt(i);
        found = false;
        for(j = 0; j < oldMenu.getMenuIndexCount(); j++) {
          oldChild = oldMenu.getChild(j);
          if(oldChild == null) continue;
          if(oldChild.getTag().equals(newChild.getTag())) {
            found = true;
            break;
          }
        }
        if(!found) { //cant find it so it must have been added
          aState = findStateFor(newMenu, newChild);
          if(aState != null) {
            if(aState.getState() != 5) {
              markSubmenuAdded(newMenu, newChild);
            }
          }
        }
      }
    }
    else { //they had equal number of children
      for(i = 0; i < newMenu.getMenuIndexCount(); i++) {
        newChild = (PmaCfgMenu)newMenu.children.elementAt(i);
        oldChild = (PmaCfgMenu)oldMenu.getChild(i);
        if(oldChild.getTag().equals(newChild.getTag())) continue;
        // the child at this position differs, so check whether the new child is newly added
        found = false;
        for(j = 0; j < oldMenu.getMenuIndexCount(); j++) {
          oldChild = (PmaCfgMenu)oldMenu.getChild(j);
          if(oldChild == null) continue;
          if(newChild.getTag().equals(oldChild.getTag())) {
            found = true;
            break;
          }
        }
        if(!found) { //new child is not in the old menu so it must be new
          aState = findStateFor(newMenu, newChild);
          if (aState != null) {
            if (aState.getState() != 5) {
              markSubmenuAdded(newMenu, newChild);
            }
          }
        }
      }
      for(i = 0; i < oldMenu.getMenuIndexCount(); i++) {
        oldChild = (PmaCfgMenu)oldMenu.children.elementAt(i);
        found = false;
        for(j = 0; j < newMenu.getMenuIndexCount(); j++) {
          newChild = (PmaCfgMenu)newMenu.getChild(j);
          if(newChild == null) continue;
          if(newChild.getTag().equals(oldChild.getTag())) {
            found = true;
            break;
          }
        }
        if(!found) { //cant find it so it must have been removed
          aState = findStateFor(oldMenu, oldChild);
          if (aState != null) {
            if (aState.getState() != 5
                || aState.getState() != UPDATE_REMOVE) {
              markSubmenuRemoved(oldMenu, oldChild);
            }
          }
        }
      }
    }
  }

  public boolean hasAnyEnabled() {
    boolean allDisabled = false;

    for (int i=1; i < sectionUsed.length; i++) {
      allDisabled = sectionUsed[i];
      if (allDisabled) {
        break;
      }
    }
    return allDisabled;
  }

    private void compareMenus(PrinterConfig2 oldConfig, PmaCfgMenu oldMenu, PmaCfgMenu newMenu) {
    PmaCfgMenu oldChild, newChild;
    int i, j;
    boolean sub1, sub2;
    sub1 = sub2 = true;

    boolean equalSubmenus = true;
    MenuState aState;
    if(oldMenu.parent == null || oldMenu.parent.getTag().length() == 0) sub1 = false;
    if(newMenu.parent == null || newMenu.parent.getTag().length() == 0) sub2 = false;
    if(sub1 && sub2) {
      if(oldMenu.getMenuIndexCount() == 0 && newMenu.getMenuIndexCount() == 0)
        return;
      else if (oldMenu.getMenuIndexCount() > newMenu.getMenuIndexCount()) {
        for (i = 0; i < oldMenu.getMenuIndexCount(); i++) {
          oldChild = (PmaCfgMenu) oldMenu.children.elementAt(i);
          newChild = null;
          boolean found = false;
          for (j = 0; j < newMenu.getMenuIndexCount(); j++) {
            newChild = newMenu.getChild(j);
            if (newChild != null) {
              if (newChild.getTag().equals(oldChild.getTag())) {
                found = true;
                break;
              }
            }
          }
          if (!found) { //can't find it so it must have been removed
            aState = findStateFor(oldMenu, oldChild);
            if (aState != null) {
              if(aState.getState()!=5) {
                markOptionRemoved(oldMenu, oldChild);
                oldMenu.optionsRemoved.addElement(oldChild.getName());
              }
            }
          }
        }
      }
      else if (newMenu.getMenuIndexCount() > oldMenu.getMenuIndexCount()) {
        for (i = 0; i < newMenu.getMenuIndexCount(); i++) {
          newChild = (PmaCfgMenu) newMenu.children.elementAt(i);
          oldChild = null;
          boolean found = false;
          for (j = 0; j < oldMenu.getMenuIndexCount(); j++) {
            oldChild = oldMenu.getChild(j);
            if (oldChild != null) {
              if (oldChild.getTag().equals(newChild.getTag())) {
                found = true;
                break;
              }
            }
          }
          if (!found) { //cant find it so it must have been added
            aState = findStateFor(newMenu, newChild);
            if (aState != null) {
              if (aState.getState() != 5) {
                markOptionAdded(newMenu, newChild);
                newMenu.optionsAdded.addElement(newChild.getName());
              }
            }
          }
        }
      }
      else { // they have the same number of children
        for (i = 0; i < newMenu.getMenuIndexCount(); i++) {
          newChild = (PmaCfgMenu) newMenu.children.elementAt(i);
          oldChild = (PmaCfgMenu) oldMenu.getChild(i);
          if (!oldChild.getTag().equals(newChild.getTag())) {
            boolean found = false;
            for (j = 0; j < oldMenu.getMenuIndexCount(); j++) {
              oldChild = oldMenu.getChild(j);
              if (oldChild != null) {
                if (oldChild.getTag().equals(newChild.getTag())) {
                  found = true;
                  break;
                }
              }
            }
            if (!found) { //cant find it so it must have been added
              aState = findStateFor(oldMenu, oldChild);
              if (aState != null) {
                if (aState.getState() != 5) {

                  markOptionAdded(newMenu, newChild);
                  newMenu.optionsAdded.addElement(newChild.getName());
                }
              }
            }
          }
        }
        // The following loop checks to see if old elements removed from
        // or added to new menu relative to old menu
        for (i = 0; i < oldMenu.getMenuIndexCount(); i++) {
          oldChild = (PmaCfgMenu) oldMenu.children.elementAt(i);
          // search for old child in new menu. If failed then add it to the
          // removed options list
          boolean found = false;
          for (j = 0; j < newMenu.getMenuIndexCount(); j++) {
            newChild = newMenu.getChild(j);
            if (newChild != null) {
              if (newChild.getTag().equals(oldChild.getTag())) {
                found = true;
                break;
              }
            }
          }
          if (!found) { //cant find it so it must have been removed
            aState = findStateFor(oldMenu, oldChild);
            if (aState != null) {
              if(aState.getState()!=5) {
                markOptionRemoved(oldMenu, oldChild);
                oldMenu.optionsRemoved.addElement(oldChild.getName());
              }
            }
          }
        }
      }
      //now all options accounted for......
      if (oldMenu.lValue[9] != newMenu.lValue[9]) { //default changed
        boolean defaultIsSame=true;
        if (!((PmaCfgMenu)oldMenu.getchildren().get(oldMenu.lValue[9])).getTag().
                      equals(((PmaCfgMenu)newMenu.getchildren().get(newMenu.lValue[9])).getTag()) ) {
            defaultIsSame=false;
          }
        if (!defaultIsSame) {
          equalSubmenus = false;
          newMenu.defaultValueChanged.before = oldMenu.lValue[9];
          newMenu.defaultValueChanged.after = newMenu.lValue[9];
          markDefaultChanged(newMenu);
        }
      }
      for (i = 0; i < oldConfig.sectionUsed.length; i++) {
        if (!oldConfig.sectionUsed[i]) {
          newMenu.lValue[i] = newMenu.lValue[9]; //didn't use it
          continue;
        }
        if (oldMenu.lValue[i] == oldMenu.lValue[9]
            && equalSubmenus == false) {
          newMenu.lValue[i] = newMenu.lValue[9];
          // equalSubmenus == false means default values have changed
          // so this config does not have the default value that
          // is really the default
          newMenu.setToDefaultValue[i].before = oldMenu.lValue[i];
          newMenu.setToDefaultValue[i].after = newMenu.lValue[9];
          markSelectionChanged(newMenu);
        }
        else if (oldMenu.lValue[i] != oldMenu.lValue[9]) {
          oldChild = oldMenu.getChild(oldMenu.lValue[i]);
          boolean optionFound = false;
          boolean adjusted = false;
          for (j = 0; j < newMenu.getMenuIndexCount(); j++) {
            newChild = newMenu.getChild(j);
            if (newChild != null && oldChild != null) {
              if (newChild.getTag().equals(oldChild.getTag())) {
                optionFound = true;
                if (j != oldMenu.lValue[i]) {
                  newMenu.lValue[i] = j;
                  newMenu.adjustedValue[i].before = oldMenu.
                      lValue[i];
                  newMenu.adjustedValue[i].after = newMenu.
                      lValue[i];
                  adjusted = true;
                  markSelectionChanged(newMenu);
                }
                break;
              }
            }
          }
          if (!optionFound) {
            // old value not found, set to factory
            newMenu.lValue[i] = newMenu.lValue[9];
            newMenu.setToDefaultValue[i].before = oldMenu.lValue[i];
            newMenu.setToDefaultValue[i].after = newMenu.lValue[9];
            markSelectionChanged(newMenu);
          } else if (!adjusted) {
            newMenu.lValue[i] = oldMenu.lValue[i];
          }
        }
        else {
          newMenu.lValue[i] = newMenu.lValue[9]; //config was at factory for this setting
        }
      }
    }
  }
    private void mergeEnumMenus(PrinterConfig2 oldConfig, PmaCfgMenu oldMenu, PmaCfgMenu newMenu) {
    int i, j;
    boolean found;
    int indx;

    boolean equalSubmenus = true;

    if(oldMenu.getMenuIndexCount() == 0 && newMenu.getMenuIndexCount()== 0)
      return;

    // The following loop checks to see if a new option
    // was added in newMenu rel to oldMenu

    for (i=0; i < newMenu.lEnumeration.length; i++) {
      int opt  = newMenu.lEnumeration[i];
      if (i < oldMenu.lEnumeration.length) {
        if (oldMenu.lEnumeration[i] != opt) {
          found = false;
          for(j = 0; j < oldMenu.lEnumeration.length; j++) {
            if(oldMenu.lEnumeration[j] == opt) {
              found = true;
              break;
            }
          }
          if(!found) {
                markOptionsAdded(newMenu);
                newMenu.optionsAdded.addElement(new Integer(opt));
          }
        }
      }
    }

    // The following loop checks to see if old elements removed from
    //  new menu relative to old menu
    for(i = 0; i < oldMenu.lEnumeration.length; i++) {
      int opt = oldMenu.lEnumeration[i];
      found = false;
      for(j = 0; j < newMenu.lEnumeration.length; j++) {
        if(opt == newMenu.lEnumeration[j]) {
          found = true;
          break;
        }
      }
      if(!found) {
          markOptionsRemoved(oldMenu);
          oldMenu.optionsRemoved.addElement(new Integer(opt));
      }
    }
    //now all options accounted for......
    if(oldMenu.lValue[9] != newMenu.lValue[9]) { //default changed
      equalSubmenus = false;
      newMenu.defaultValueChanged.before = oldMenu.lValue[9];
      newMenu.defaultValueChanged.after = newMenu.lValue[9];
      markDefaultChanged(newMenu);
    }
    for (i = 0; i < oldMenu.lValue.length - 1; i++) {
      if (oldMenu.lValue[i] == oldMenu.lValue[9] && !equalSubmenus) {
        newMenu.lValue[i] = newMenu.lValue[9];
        newMenu.setToDefaultValue[i].before = oldMenu.lValue[i];
        newMenu.setToDefaultValue[i].after = newMenu.lValue[9];
        markSelectionChanged(newMenu);
      }
      else if (oldMenu.lValue[i] != newMenu.lValue[i]) {
        if (oldMenu.lValue[i] == oldMenu.lValue[9]) {
          newMenu.lValue[i] = newMenu.lValue[9];
          continue; //user was using default so use the new default
        }
        int fromOpt = oldMenu.lEnumeration[oldMenu.lValue[i]];
        indx = newMenu.lEnumeration.length;
        found = false;
        for (j = 0; j < newMenu.lEnumeration.length; j++) {
          if (newMenu.lEnumeration[j] == fromOpt) {
            indx = j;
            found = true;
            break;
          }
        }
        if (!found) {
          if (oldConfig.sectionUsed[i]) {
            newMenu.lValue[i] = newMenu.lValue[9];
            newMenu.setToDefaultValue[i].before = oldMenu.lValue[i];
            newMenu.setToDefaultValue[i].after = newMenu.lValue[9];
            markSelectionChanged(newMenu);
          }
        }
        else { //found the option
          if(oldConfig.sectionUsed[i]) {
            if (indx >= oldMenu.lEnumeration.length
                || oldMenu.lEnumeration[indx] !=
                newMenu.lEnumeration[indx]) {
              newMenu.adjustedValue[i].before = newMenu.
                  lValue[i];
              newMenu.adjustedValue[i].after = indx;
              newMenu.lValue[i] = indx;
              markSelectionChanged(newMenu);
            }
            else {
              newMenu.lValue[i] = oldMenu.lValue[i];
            }
          } //new default values are already set
        }
      }
      else {
        newMenu.lValue[i] = newMenu.lValue[9];
      }
    }
  }

  private void mergeIntMenus(PrinterConfig2 oldConfig, PmaCfgMenu oldMenu, PmaCfgMenu newMenu) {
    int i;

    boolean changedDef=false;
    if (oldMenu.lValue[9] != newMenu.lValue[9]) {
      newMenu.defaultValueChanged.before = oldMenu.lValue[9];
      newMenu.defaultValueChanged.after = newMenu.lValue[9];
      changedDef = true;
      markDefaultChanged(newMenu);
    }

    if (oldMenu.lMin[9] != newMenu.lMin[9]
        || oldMenu.lMax[9] != newMenu.lMax[9]) {
      if(oldMenu.lMin[9] != newMenu.lMin[9]) {
        newMenu.intMinDefaultChanged.before = oldMenu.lMin[9];
        newMenu.intMinDefaultChanged.after = newMenu.lMin[9];
      }
      if(oldMenu.lMax[9] != newMenu.lMax[9]) {
        newMenu.intMaxDefaultChanged.before = oldMenu.lMax[9];
        newMenu.intMaxDefaultChanged.after = newMenu.lMax[9];
      }
      markIntRangeChanged(newMenu);
    }

    boolean msgFor=false;
    for (i = 0; i < (newMenu.lValue.length-1); i++) {
      if (oldMenu.lValue[i]<newMenu.lMin[9]) {
        if (oldConfig.sectionUsed[i]) {
          newMenu.lValue[i] = newMenu.lValue[9];
          newMenu.intDefaultBelowMin[i].before = oldMenu.lValue[i];
          newMenu.intDefaultBelowMin[i].after = newMenu.lValue[i];
          msgFor=true;
        }
      }
      else if (oldMenu.lValue[i]>newMenu.lMax[9]) {
        if (oldConfig.sectionUsed[i]) {
          newMenu.lValue[i] = newMenu.lValue[9];
          newMenu.intDefaultAboveMax[i].before = oldMenu.lValue[i];
          newMenu.intDefaultAboveMax[i].after = newMenu.lValue[i];
          msgFor=true;
        }
      }
      else if (oldConfig.sectionUsed[i]) {
        newMenu.lValue[i] = oldMenu.lValue[i];
        if(i == 0 && changedDef && oldMenu.lValue[0]==oldMenu.lValue[9]) {
          newMenu.lValue[i] = newMenu.lValue[9];
        }
      }
      else { //didn't use config
        newMenu.lValue[i] = newMenu.lValue[9];
      }

      if (oldMenu.lInc != newMenu.lInc) {
        newMenu.incrementChanged.before = oldMenu.lInc;
        newMenu.incrementChanged.after = newMenu.lInc;
      }
    }
    if (msgFor) {
      markRangeChanged(newMenu);
    }
  }

  /**
   * marks the given menu as new and updates the states of all parent
   * menus accordingly
   */
  private void markNewMenu(PmaCfgMenu aMenu) {
    MenuState aState;
    aMenu.updateState = 7;
    for(int i = 0; i < aMenu.states.size(); i++) {
      aState = (MenuState)aMenu.states.elementAt(i);
      aState.setState(7);
      aState.setText("This is a new menu ");
      if(!aMenu.isDefeated()) {
        notifyStates(aState);
      }
    }
  }

  private void markDeletedMenu(PmaCfgMenu aMenu) {
    MenuState aState;
    aMenu.updateState=UPDATE_REMOVE;
    for(int i = 0; i < aMenu.states.size(); i++) {
      aState = (MenuState)aMenu.states.elementAt(i);
      aState.setState(UPDATE_REMOVE);
      aState.setText("Deleted from all menus ");
      if(!aMenu.isDefeated())
        notifyStates(aState);
    }
  }


  private void markSubmenuAdded(PmaCfgMenu aParent, PmaCfgMenu aChild) {
    MenuState aState;

    Enumeration e = statesForMenu(aParent, aChild).elements();
    while (e.hasMoreElements()) { //Iterate through states
      aState = (MenuState) e.nextElement();
      if (aState.getState() != 7) {
        aState.setState(UPDATE_ADD);
        aState.setText("This submenu was added ");
      }
      if (!aChild.isDefeated() && aChild.isEditableMenu()) {
        notifyStates(aState);
      }

    }
  }
/**
 * searches all paths leading to this menu and builds a list of states
 */
  private Vector statesForMenu(PmaCfgMenu parent, PmaCfgMenu aChild) {
    Vector states = new Vector();
    MenuState tstate;

    if (parent == null || aChild == null)
      return states;

    for (int i = 0; i < aChild.states.size(); i++) {
      tstate = (MenuState) aChild.states.elementAt(i);
      if (tstate.getParentTag().equals(parent.getTag()))
        states.add(tstate);
    }
    return states;
  }

/**
 * searches a path for the description of this menu and returns the state object;
 * without a match the last state checked is returned
 */
  private MenuState findStateFor(PmaCfgMenu parent, PmaCfgMenu child) {
    MenuState state = null;

    if (parent == null || child == null)
      return state;

    for (int i = 0; i < child.states.size(); i++) {
      state = (MenuState) child.states.elementAt(i);
      if (state.getParentTag().equals(parent.getTag()))
        return state;
    }
    return state;
  }

  /**
   * searches a path for the description of this menu and returns the state type
   */
  public static int getStateType(PmaCfgMenu parent, PmaCfgMenu child) {
    int type = UPDATE_NONE;
    MenuState tstate = null;

    if (parent == null || child == null) {
      if (child != null && child.states.size() > 0) {
        tstate = (MenuState) child.states.elementAt(0);
        type = tstate.getState();
      }
      return type;
    }

    for (int i = 0; i < child.states.size(); i++) {
      tstate = (MenuState) child.states.elementAt(i);
      if (tstate.getParentTag().equals(parent.getTag()))
        return tstate.getState();
    }
    return type;
  }

  /**
   * searches a path for the description of this menu and returns the state text
   */
  public static String getStateText(PmaCfgMenu parent, PmaCfgMenu child) {
    String type = "";
    MenuState tstate = null;

    if (parent == null || child == null) {
      if (child != null && child.states.size() > 0) {
        tstate = (MenuState) child.states.elementAt(0);
        type = tstate.getText();
      }
      return type;
    }

    for (int i = 0; i < child.states.size(); i++) {
      tstate = (MenuState) child.states.elementAt(i);
      if (tstate.getParentTag().equals(parent.getTag()))
        return tstate.getText();
    }
    return type;
  }

  private void markSubmenuRemoved(PmaCfgMenu aParent, PmaCfgMenu aChild) {
    MenuState aState;
    Enumeration e = statesForMenu(aParent, aChild).elements();
    while (e.hasMoreElements()) {
      aState = (MenuState) e.nextElement();
      if(aState.getState() != UPDATE_REMOVE) {
        aState.setState(UPDATE_CHANGE);
        aState.setText("This submenu has been removed ");
      }
      if (!aChild.isDefeated() && aChild.isEditableMenu()) {
        notifyStates(aState);
      }
    }
  }

  private void markMenuRedefined(PmaCfgMenu oldMenu, PmaCfgMenu newMenu) {
    MenuState aState;
    oldMenu.updateState=5;
    for(int i = 0; i < oldMenu.states.size(); i++) {
      aState = (MenuState)oldMenu.states.elementAt(i);
      aState.setState(5);
      aState.setText("This menu has been redefined");
      if (!oldMenu.isDefeated())
        notifyStates(aState);
    }
    newMenu.updateState=5;
    for (int i = 0; i < newMenu.states.size(); i++) {
      aState = (MenuState) newMenu.states.elementAt(i);
      aState.setState(5);
      aState.setText("This menu has been redefined");
      if (!newMenu.isDefeated())
        notifyStates(aState);
    }
  }
  private void markOptionsAdded(PmaCfgMenu aMenu) {
    MenuState aState;
    aMenu.updateState = 9;
    for(int i = 0; i < aMenu.states.size(); i++) {
      aState = (MenuState)aMenu.states.elementAt(i);
      aState.setState(9);
      aState.setText("Options have been added");
      if(!aMenu.isDefeated()) {
        notifyStates(aState);
      }
    }
  }

  private void markSelectionChanged(PmaCfgMenu aMenu) {
    MenuState aState;
    aMenu.updateState=11;
    for (int i = 0; i < aMenu.states.size(); i++) {
      aState=(MenuState)aMenu.states.elementAt(i);
      if (aState.getState()==4) {
        aState.setState(11);
        aState.setText("Menu selections have changed");
      }
      if (!aMenu.isDefeated() && aMenu.isEditableMenu())
        notifyStates(aState);
    }
  }

  private void markDefaultChanged(PmaCfgMenu aMenu) {
    MenuState aState;
    aMenu.updateState=11;
    for (int i = 0; i < aMenu.states.size(); i++) {
      aState=(MenuState)aMenu.states.elementAt(i);
      aState.setState(11);
      aState.setText("Default menu settings have changed");
      if (!aMenu.isDefeated())
        notifyStates(aState);
    }
  }

  private void markOptionAdded(PmaCfgMenu aParent, PmaCfgMenu aChild) {
    MenuState aState;
    MenuState bState;
    Enumeration e = statesForMenu(aParent, aChild).elements();
    while (e.hasMoreElements()) {
      aState = (MenuState) e.nextElement();
      aState.setState(9);
      aState.setText("This option has been added");
      if (!aChild.isDefeated()) {
        Enumeration en = statesForMenu(aState.getParent(),
                                                   aParent).elements();
        while (en.hasMoreElements()) {
          bState = (MenuState) en.nextElement();
          if (bState.getState() != UPDATE_ADD
              && bState.getState() != 7){
            bState.setState(9);
            bState.setText("Options have been added");
          }
          if ( !aChild.isDefeated()) {
            notifyStates(bState);
          }
        }
      }
    }
  }

  private void markOptionsRemoved(PmaCfgMenu aMenu) {
    MenuState aState;
    aMenu.updateState=8;
    for(int i = 0; i < aMenu.states.size(); i++) {
      aState = (MenuState)aMenu.states.elementAt(i);
      aState.setState(8);
      aState.setText("Options have been removed");
      if(!aMenu.isDefeated()) {
        notifyStates(aState);
      }
    }
  }

  private void markOptionRemoved(PmaCfgMenu aParent, PmaCfgMenu aChild) {
    MenuState aState, bState;
    Enumeration e = statesForMenu(aParent, aChild).elements();
    while (e.hasMoreElements()) {
      aState = (MenuState) e.nextElement();
      aState.setState(8);
      aState.setText("This option has been removed ");
      if (!aChild.isDefeated()) {
        Enumeration en = statesForMenu(aState.getParent(),
                                                   aParent).elements();
        while (en.hasMoreElements()) {
          bState = (MenuState) en.nextElement();
          if (bState.getState() != UPDATE_CHANGE) {
            bState.setState(8);
            bState.setText("Options have been removed ");
          }
          if ( !aChild.isDefeated()) {
            notifyStates(bState);
          }
        }
      }
    }
  }

  private void markRangeChanged(PmaCfgMenu aMenu) {
    MenuState aState;
    aMenu.updateState = 4;
    for(int i = 0; i < aMenu.states.size(); i++) {
      aState = (MenuState)aMenu.states.elementAt(i);
      aState.setState(4);
      aState.setText("Setting changed to fit within the new range");
      if(!aMenu.isDefeated() && aMenu.isEditableMenu()) {
        notifyStates(aState);
      }
    }
  }

  private void markIntRangeChanged(PmaCfgMenu aMenu) {
    MenuState aState;
    aMenu.updateState = 4;
    for (int i = 0; i < aMenu.states.size(); i++) {
      aState = (MenuState) aMenu.states.elementAt(i);
      aState.setState(4);
      aState.setText("Integer range changed");
      if (!aMenu.isDefeated() && aMenu.isEditableMenu()) {
        notifyStates(aState);
      }
    }
  }

  /**
   * marks the states of the menus on the path of the given state as changed;
   * stops at the first defeated or non-editable menu.
   */

  private void notifyStates(MenuState aState) {
    PmaCfgMenu aMenu;
    MenuState bState;
    for (int i = aState.path.size() - 1; i >= 0; i--) {
      aMenu = (PmaCfgMenu) aState.path.elementAt(i);
      for (int j = 0; j < aMenu.states.size(); j++) {
        bState = (MenuState) aMenu.states.elementAt(j);
        if (aMenu.isDefeated() || !aMenu.isEditableMenu())
          return;
        if (bState.getState() == UPDATE_NONE)
          bState.setState(4);
        if(bState.getText().length()==0)
          bState.setText("Submenus have changed");
      }
    }
  }

  private Vector findParentMenus(PrinterConfig2 root, PmaCfgMenu aMenu) {
    /* this function searches the whole tree to return a list of parents for this menu */
    Vector parentMenus = new Vector();
    PmaCfgMenu parent, tmenu;
      Enumeration menuList = root.getMenus();
    while (menuList.hasMoreElements()) {
      parent=(PmaCfgMenu)menuList.nextElement();
      if (parent == null || !parent.isAParent()) {
        continue;
      }
      Enumeration childm = parent.getchildren().elements();
      while (childm.hasMoreElements()) {
        tmenu = (PmaCfgMenu) childm.nextElement();
        if (aMenu.getTag().equals(tmenu.getTag())) {
          parentMenus.addElement(parent);
          break;
        }
      }
    }
    return parentMenus;
  }

  private Vector ensureStates(PrinterConfig2 root, PmaCfgMenu aMenu) {
    /* ensure that this menu and all its children have states associated */
    Vector parentMenus = null;
    PmaCfgMenu parent;
    Vector temp;
    MenuState aState = null;
    if (aMenu.states.size() == 0) {
      parentMenus = findParentMenus(root, aMenu);
      if (parentMenus.size() > 0) {
        Enumeration parentEnum = parentMenus.elements();
        while(parentEnum.hasMoreElements()) {
          parent = (PmaCfgMenu)parentEnum.nextElement();
          temp = ensureStates(root, parent);
          Enumeration envar = temp.elements();
          while(envar.hasMoreElements()) {
            MenuState bar = (MenuState)envar.nextElement();
            if(bar.path.size() > 0) {
              aState = new MenuState(aMenu);
              aState.setParentTag(parent.getTag());
              for(int i = 0; i < bar.path.size(); i++) {
                aState.addPath((PmaCfgMenu)bar.path.elementAt(bar.path.size() - 1 - i));
              }
              aMenu.states.add(aState);
            }
          }
        }
      }
      else {
        aState = new MenuState(aMenu);
        aMenu.states.add(aState);
      }
    }
    return aMenu.states;
  }

  public Vector getMenuPaths(PmaCfgMenu aMenu, boolean do_tag) {
    Vector retVect = new Vector();
    PmaCfgMenu parentMenu;
    PmaCfgMenu childMenu ;
    Enumeration elements = menus.elements();
    Enumeration enumChildren;
    while(elements.hasMoreElements()) {
      parentMenu = (PmaCfgMenu)elements.nextElement();
      if(parentMenu == null || parentMenu.getchildren() == null) continue;
      enumChildren = parentMenu.getchildren().elements();
      while(enumChildren.hasMoreElements()) {
        childMenu = (PmaCfgMenu)enumChildren.nextElement();
        if(aMenu.getTag().equals(childMenu.getTag())) {
          if(MigrationReportWriter.userMenusOnly) {
            if(parentMenu.isUserMenu()) {
              if(retVect.indexOf(PmaCfgMenu.getPath(parentMenu, do_tag, MigrationReportWriter.userMenusOnly)) == -1)
                retVect.addElement(PmaCfgMenu.getPath(parentMenu, do_tag, MigrationReportWriter.userMenusOnly));
            }
          }
          else
            if(retVect.indexOf(PmaCfgMenu.getPath(parentMenu, do_tag, MigrationReportWriter.userMenusOnly)) == -1)
              retVect.addElement(PmaCfgMenu.getPath(parentMenu, do_tag, MigrationReportWriter.userMenusOnly));
        }
      }
    }

    String path;
    if(retVect.size() > 0) {
      for(int i = 0; i < retVect.size(); i++) {
        path = (String)retVect.get(i);
        if(do_tag)
          path += "/" + aMenu.getTag();
        else
          path += "/" + aMenu.getName();
        retVect.set(i, path);
      }
    }
    return retVect;
  }

  /**
   * compare 2 settings files and return a table of new, obsolete and
   * common menus.
   * @param oldConfig
   * @param newConfig
   * @return
   */

    public static Hashtable menuStatuses(PrinterConfig2 oldConfig, PrinterConfig2
                                           newConfig) {
    // Find deleted, added, or changed settings
    Hashtable results = new Hashtable();
    String tag;

      Enumeration menuList = oldConfig.menus.keys();
    while (menuList.hasMoreElements()) {
      tag = (String) menuList.nextElement();
      results.put(tag, "old");
    }

      menuList = newConfig.menus.keys();
    while (menuList.hasMoreElements()) {
      tag = (String) menuList.nextElement();
      if (results.containsKey(tag)) {
        results.put(tag, "both");
      }
      else {
        results.put(tag, "new");
      }
    }
    return results;
  }

  // ----------------------------------------------------------------------------
  //    Setters and getters
  // ----------------------------------------------------------------------------
  public void setPrinterModel(int model) {
    printerModel = model;
  }

  /**
   * @return the name of the printer model, or an empty string if unknown
   */
  public String getPrinterModelName() {
    if (printerModel < 0)
      return "";
    else
      return ConnectionListener.PRINTER_MODEL_NAMES[printerModel];
  }

  public PmaCfgMenu getMenu(String key) {
    PmaCfgMenu result = (PmaCfgMenu) menus.get(key);
    return result;
  }

    public int getValueOf(String tag, int index) {
      PmaCfgMenu childMenu = null;
      PmaCfgMenu aMenu = getMenu(tag);
      if(aMenu == null) return -1;
      if (aMenu.getTag().equals("igpswitch")) {
              if (aMenu.getValue(index)==0x04  //Is it set to on-Line GPL?
                  && aMenu.children.size()>=5) { //Are there IGL and SGL selections?
              childMenu=aMenu.getChild(4);
              if (childMenu.getTag().equals("emuligl")) {
                return 0x05;
              } else if (childMenu.getTag().equals("emulsgl")) {
                return 0x06;
              } else {
                return aMenu.getValue(index);
              }
            } else { //Not active
                return aMenu.getValue(index);
            }
      } else {  //Trust that this menu.value is current
          return aMenu.getValue(index);
      }
    }


    public static PmaCfgMenu getMenuByName(PrinterConfig2 parent, String key) {
      return  (PmaCfgMenu) parent.menus.get(key);
    }

  public PmaCfgMenu getMenuOf(PmaCfgMenu aMenu) {
    return (PmaCfgMenu) menus.get(aMenu);
  }

  public void putMenu(String key, PmaCfgMenu value) {
    menus.put(key, value);
  }

  public PrinterSession getPrinterComm() {
    return printerComm;
  }

  public void setPrinterComm(PrinterSession port) {
    printerComm = port;
  }

  public void writeSection(int section, StringWriter out) {
    if (menus.size() == 0)
      return;
    if (!sectionUsed[section])
      return;
    PmaCfgMenu saveMenu = getMenuByName(this,this.SAVE_MENU_TAG);



    writeMenuLine(section, saveMenu, out);

    ConfigTreeNode menuTree = new ConfigTreeNode(saveMenu);
    DefaultTreeModel treeModel = new DefaultTreeModel(menuTree);
    buildTree(treeModel, menuTree);

    Enumeration e = ( (ConfigTreeNode) treeModel.getRoot()).children();

    while (e.hasMoreElements()) {
      ConfigTreeNode tn = (ConfigTreeNode) e.nextElement();
      PmaCfgMenu cm = (PmaCfgMenu) tn.getUserObject();
      if (cm != null) {
        writeMenuLine(section, cm, out);
      }
      writeMenuTree(tn, section, out);
    }

  }

  public int getPrinterModel() {
    return printerModel;
  }

  /**
   * get the recommended model name prefixes
   * @return - model prefix and type prefix
   */
  public String[] getModelPrefixes() {
    String[] modelNames = new String[2];
    modelNames[0] = "CMX";
    modelNames[1] = "STD";
    switch (getPrinterModel()) {
      case 1:
        modelNames[1] = "IBM";
        break;
      case 2:
        modelNames[0] = "T4K";
        break;
      case 3:
        modelNames[0] = "T5K";
        break;
      case 4:
        modelNames[0] = "L10";
        break;
      case 5:
        modelNames[0] = "L50";
        break;
      case 6:
        modelNames[0] = "T5K";
        modelNames[1] = "IBM";
        break;
      case 7:
        modelNames[0] = "P7K";
        modelNames[1] = "IBM";
        break;
      case 8:
        modelNames[0] = "P7K";
        break;
      case 9:
        modelNames[0] = "PEG";
        break;
      case 10:
        modelNames[0] = "PEG";
        modelNames[1] = "SATO";
        break;
      default:
        break;
    }

    return modelNames;
  }

  /**
   * build and return the text of the setup string to download to a printer
   * this routine parallels writeSection.  it writes each section to a stream
   * and then the configuration names and the power up configuration.
   * @return
   */
  public String buildSetupText(int module) {

    // include names, and text for selected banks only
    String stx = "PTX_SETUP";
    if (module == 1) {
      stx = "PTR_SETUP";
    }
    StringWriter sout = new StringWriter();

    sout.write("!" + stx + "\r\n");
    int i;

    for (i = 1; i < 9; i++) {
      if (sectionUsed[i] == false)
        continue;
      sout.write("CONFIG-DOWNLOAD;" + i + ".\r\n");
      writeSection(i, sout); //Config 1 is index 0 etc.
    }
    sout.write("CONFIG-DOWNLOAD;END.\r\n");

    // now write the name strings
    for (int j = 0; j < 8; j++) {
      if (configNames[j] != null) {
        sout.write("CONFIG-SET_NAME;" + (j + 1) + "\r\n");
        sout.write(configNames[j] + "\r\n");
      }
    }

    // finally, the new power up config
    if (powerUpNum > 0) {
      sout.write("CONFIG-POWERUP;" + powerUpNum + "\r\n");

    }

    if (stx.equals("PTR_SETUP")) {
        sout. write("PTR_END\r\n");

    }
    else {
      sout.write("PTX_END\r\n");

    }

    return sout.toString();
  }

  /**
   * Write a tag, type, value and access line for the given menu.
   */
  private void writeMenuLine(int section, PmaCfgMenu cm, StringWriter out) {
    String tag = cm.getTag();


    out.write(tag + "\t" + cm.getTypeAsString()
              + "\t" + Integer.toString(getValueOf(tag, section)) + "\t"
              + "0x" + Integer.toHexString(cm.fAccess[section]) + "\r\n");
  }

  /**
   * Simply find the guard save menu and return whether it is set.
   */
  public boolean isGuardSaved(int section) {
    PmaCfgMenu cm = getMenu("guardsave");
    if (cm.getValue(section) == 0) {
      return false;
    }
    return true;
  }

  private byte[][] collectSections(Object parent, PrinterSession comm, boolean[] useSection, boolean getRules, boolean getText) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int[] sectionIndex = new int[18];
    byte[][] xSectionTable = new byte[17][];
    sectionIndex[0] = 0;

    if (getRules && comm.hasFeature("RULES_D")) {
        // if printer supports dynamic rules and user wants to upload them
        if (!uploadRawSection(parent, comm, out, "INITRULD", new byte[]{11, 82})) {
            setMessage(0, strings.getString("errorUploadingDynRulesLong"));
            setMessage(1, strings.getString("errorUploadingDynRulesShort"));
            setNotice("Uploading:msg");
            notifyChanged();
        }

        // read dynamic rules from printer
        try {
            rules.loadDynamicRules(new String(out.toString()));
        }
        catch (Exception ex) {
            Product.showError(strings.getText("dynamicRuleError"));
        }
    }

    if (getRules) {
      comm.claimOwner(parent);
      if ( !loadStaticRules(comm, "STARULES.GZ")) {
          setMessage(0, strings.getString("errorUploadingStaticRulesLong"));
          setMessage(1, strings.getString("errorUploadingStaticRulesShort"));
          setNotice("Uploading:msg");
          notifyChanged();
      }else{
    	  staticRulesLoaded = true;
      }
      comm.releaseAfterDelay(parent, 0);
    }

    boolean useMigrationData = comm.hasFeature("MENUMIG");
    if (useSection[0] && ! uploadRawSection(parent, comm, out, "INITCFGS", new byte[]{6})) {
      setMessage(0, strings.getString("errorUploadingStructureLong"));
      setMessage(1, strings.getString("errorUploadingStructureShort"));
      setNotice("Uploading:msg");
      notifyChanged();
      return null;
    }
    sectionIndex[1] = out.size();

    if (useSection[1]) {
      comm.startControlCommand(parent, "INITCFGN");
      comm.startControlCommand(parent, "INITCFGG");
      if (! uploadRawSection(parent, comm, out, "INITCFGV", new byte[]{23})) {
        setMessage(0, strings.getString("errorUploadingSettingsLong"));
        setMessage(1, strings.getString("errorUploadingSettingsShort"));
        setNotice("Uploading:msg");
        notifyChanged();
        return null;
      }
    }
    sectionIndex[2] = out.size();

    if (useSection[1]
        && ! uploadRawSection(parent, comm, out, "INITCFGN", null)) {
      setMessage(0, strings.getString("errorUploadingNamesLong"));
      setMessage(1, strings.getString("errorUploadingNamesShort"));
      setNotice("Uploading:msg");
      notifyChanged();
      return null;
    }
    sectionIndex[3] = out.size();
    if (useSection[1] && useMigrationData) {
      if (! uploadRawSection(parent, comm, out, "INITCFGG", null)) {
        setMessage(0, strings.getString("migrationTableErrorLong"));
        setMessage(1, strings.getString("migrationTableErrorShort"));
        setNotice("Uploading:msg");
        notifyChanged();
        return null;
      }
    }

    sectionIndex[4] = out.size();
    if (useSection[4]) {
      if (! uploadRawSection(parent, comm, out, "INITFEAT", new byte[]{28})) {
        setMessage(0, strings.getString("errorUploadingFeaturesLong"));
        setMessage(1, strings.getString("errorUploadingFeaturesShort"));
        setNotice("Uploading:msg");
        notifyChanged();
        return null;
      }
    }

    sectionIndex[5] = out.size();
    if (getText) {
      // text entries
      for (int i = 0; i < LANGUAGE_NAMES.length; i++) {
        if (useSection[5 + i]) {
          if (! uploadRawSection(parent, comm, out, "INITCFGL", new byte[]{22,(byte)(i+65)})) {
            setMessage(0, strings.getString("errorUploadingTextLong"));
            setMessage(1, strings.getString("errorUploadingTextShort"));
            setNotice("Uploading:msg");
            return null;
          }
        }
        sectionIndex[5 + i + 1] = out.size();
      }
    }

    byte[] temp = out.toByteArray();

    for (int i = 0; i < xSectionTable.length; i++) {
      int index = sectionIndex[i + 1] - sectionIndex[i];
      if (index > 0) {
        xSectionTable[i] = new byte[index];
        System.arraycopy(temp, sectionIndex[i], xSectionTable[i], 0,
                         xSectionTable[i].length);
      }
      else {
        xSectionTable[i] = new byte[0];
      }
    }

    // decode & recompress text sections
    if (getText) {
      setMessage(0, strings.getString("decodingLanguages"));
      setMessage(1, strings.getString("decodingLanguages"));
      setNotice("Uploading:msg");
      notifyChanged();
      for (int i = 5; i < 17; i++) {
        if (xSectionTable[i].length > 0) {
          xSectionTable[i] = compressText(xSectionTable[i]);
        }
      }
    }

    for (int i = 5; i < 17; i++) {
      if (useSection[i] && xSectionTable[i].length == 0 && (i != 3 || i != 4)) {
        xSectionTable = null;
        break;
      }
    }
    return xSectionTable;
  }

  boolean loadStaticRules(PrinterSession controller, String resource) {
    boolean result = false;
    byte[] ruleData = controller.downloadFile(resource, this);
    if (ruleData != null) {
        try {
            // inflate and read static rules
            GZIPInputStream zipIn = new GZIPInputStream(new ByteArrayInputStream(ruleData));
            rules.setModelPrefixes(getModelPrefixes());
            if (rules.readStaticRules(zipIn, true))
                result = true;
        }
        catch (Exception ex) {
            Product.showError(strings.getText("staticRuleError"));
            result = false;
        }
    }
    return result;
  }

  /**
   * decompress the stream in 'source' and use it to create a byte
   * array using ST5B format.
   */
  byte[] compressText(byte[] source) {
    return decodeStream(new CompressedInputStream(new ByteArrayInputStream(
        source)));
  }

  /**
   * decompress the data in 'source' and, using that data, create a
   * byte array using ST5B format.
   */
  byte[] decodeStream(InputStream source) {
    char[] rxBuffer;
    byte[] result;
    int nCharsRead = 0;

    TextDecoder stream = new TextDecoder();
    stream.init();

    if (!stream.openStream(source))
      return new byte[nCharsRead];

    rxBuffer = new char[409600];
    try {
      nCharsRead = stream.read(rxBuffer, 0, 409600);
    }
    catch (IOException iox) {
      rxBuffer = new char[0];
    }

    result = new byte[nCharsRead];
    for (int i = 0; i < nCharsRead; i++) {
      result[i] = (byte) rxBuffer[i];
    }
    return result;

  }

  /**
   * use the printer's port to upload a section and write the resulting data to a stream.  this does not parse the data, and the data remains in the printer's format
   * @param parent
   * @param comm
   * @param out
   * @param command
   * @param info
   * @return true if the data transfer was successful
   */
  private boolean uploadRawSection(Object parent, PrinterSession comm, OutputStream out, String command, byte[] info) {
    boolean finished = false;
    long timeCheck;

    comm.startControlCommand(parent, command);
    if (info != null)
        comm.sendBytes(info, false, parent);
    timeCheck = System.currentTimeMillis();
    long lastShown = 0;
    while (!finished) {
        if (comm.getControlStatus(parent, command) <= 0) {
            // wait for 10 seconds at the most, or wait until something arrives
            if (System.currentTimeMillis() - timeCheck < 10000) {
                PpmUtils.pause(50);
            }
            else {
                finished = true;
            }
            continue;
        }

        // take it off the top
        byte[] data = comm.readControlData(parent, command);
        bytesTransferred += data.length;
        boolean holdAck = false;
        int indx = 0;
        try {
            for (int i = data.length - 1; i >= 0; i--) {
                if (data[i] == '\006'){
                    holdAck = true;
                    indx = i;
                    break;
                }
            }
            if (holdAck) {
                byte []temp = new byte[indx];
                for (int i = 0; i < indx; i++) {
                    temp[i] = data[i];
                }
                out.write(temp);
            }
            else {
                out.write(data);
            }
        }
        catch (IOException iox) {
            System.out.println("Error: uploadRawSection - " + iox);
            finished = true;
            break;
        }

        if (holdAck) {
            break;
        }
        else {
            timeCheck = System.currentTimeMillis();
            if (timeCheck > lastShown + 1000) {
                    lastShown = timeCheck;
                    setMessage(0, strings.getString("bytesUploaded") + " = " + bytesTransferred);
                    setMessage(1, strings.getString("bytesUploaded") + " = " + bytesTransferred );
                    setAction("received");
                    setNotice("Uploading:both");
                    notifyChanged();
                }
        }
    }
    comm.endControlCommand(parent, command);
    return ! finished;

  }

  /**
   * parse the data for each section.  most sections have pretty predictable formats and are easy to parse, except for text sections
   * which are compressed.
   * @param data
   * @return true if the data was parsed, false if there are too few sections
   */
  public boolean parseSections(byte[][] data) {
    byte[] temp;
    int index;
    int count;

    if (data.length < 17)
      return false;
    // store menu data
    if (data[0].length > 0) {
      setMessage(0, strings.getString("parsingStructureLong"));
      setMessage(1, strings.getString("parsingStructureShort") );
      setNotice("Parsing:msg");
      notifyChanged();

      PmaCfgMenu.loadString(this, new InputStreamReader(new ByteArrayInputStream(data[0])),0);
    }
    // store menu settings
    if (data[1].length > 0) {
        setMessage(0, strings.getString("parsingSettingsLong"));
        setMessage(1, strings.getString("parsingSettingsShort"));
        setNotice("Parsing:msg");
      notifyChanged();
      parseSettings(new InputStreamReader(new ByteArrayInputStream(data[1])));
    }

    // store configuration names
    if (data[2].length > 0) {
      setMessage(0, strings.getString("parsingNamesLong"));
      setMessage(1, strings.getString("parsingNamesShort"));
      setNotice("Parsing:msg");
      notifyChanged();

      index = 0;
      int step = data[2].length / 8;
      for (int i = 1; i <= 8; i++) {
        configNames[i - 1] = new String(data[2], index,
                                        nameLength - 1);
        index = index + step;
      }
    }

    // store migration data
    if (data[3].length > 0) {
        setMessage(0, strings.getString("parsingMigrationTable"));
        setMessage(1, strings.getString("parsingMigrationTable"));
        setNotice("Parsing:msg");
        notifyChanged();
      // migration data comes in chunks; count them and build a table
      count = 0;
      for (int i = 0; i < data[3].length; i++) {
        if (data[3][i] == 15)
          count++;
      }
      migrationTable = new String[count][2];
      // 2nd dimension is [0] old or [1] new menu
      count = 0;
      index = 0;
      String menuTag;
      temp = new byte[16];
      for (int i = 0; i < data[3].length; i++) {
        if ( (data[3][i] == 32)
            || (data[3][i] == 15)) {
          // a new tag is starting
          for (int j = 0; j < temp.length; j++) {
            temp[j] = 32;
          }
          System.arraycopy(data[3], index,
                           temp, 0, i - index);
          int whichMenuTag = (data[3][
              i] == ' ' ? 0 : 1);
          menuTag = new String(temp);
          migrationTable[count][whichMenuTag] = menuTag;
          if (whichMenuTag == 1) {
            count++;
          }
          index = i + 1;
        }
      }
    }

    // store feature files
    if (data[4].length > 0) {
        setMessage(0, strings.getString("parsingFeatureFilesLong"));
        setMessage(1, strings.getString("parsingFeaturesFilesShort"));
        setNotice("Parsing:msg");
        notifyChanged();
      parseFeatureFiles(new InputStreamReader(new ByteArrayInputStream(data[4])));
    }

    // load text sections
    for (int i = 5; i < 17; i++) {
        setMessage(0, strings.getString("decodingLanguages"));
        setMessage(1, strings.getString("decodingLanguages"));
        setNotice("Parsing:msg");
        notifyChanged();

      if (data[i] != null && data[i].length > 0) {
        PmaCfgMenu.loadString(this, new InputStreamReader(new ByteArrayInputStream(data[i])),i - 5);
        languageLoaded[i - 5] = true;
      }
    }

    // completed
    setMessage(0, strings.getString("done"));
    setMessage(1, strings.getString("done"));
    setNotice("Parsing:msg");
    notifyChanged();

    return true;
  }

  public void reportProgress(String which, String message) {
    String shortMSG = "";
    String longMSG = "";
    boolean notify = false;

    if (which.equals("heading_added")) {
      reportHeadingLong = strings.getString("addedMenusLong");
      reportHeadingShort = strings.getString("addedMenusShort");
    }
    else if (which.equals("heading_removed")) {
      reportHeadingLong = strings.getString("removedMenusLong");
      reportHeadingShort = strings.getString("removedMenusShort");
    }
    else if (which.equals("heading_changed")) {
      reportHeadingLong = strings.getString("changedMenusLong");
      reportHeadingShort = strings.getString("changedMenusShort");
    }
    else if (which.equals("heading_text")) {
      reportHeadingLong = strings.getString("changedTextMessagesLong");
      reportHeadingShort = strings.getString("changedTextMessagesShort");
      shortMSG = reportHeadingShort;
      longMSG = reportHeadingLong;
      notify = true;
    }
    else if (which.equals("heading_done")) {
      reportHeadingLong = strings.getString("reportDoneLong");
      reportHeadingShort = strings.getString("reportDoneShort");
      shortMSG = reportHeadingShort;
      longMSG = reportHeadingLong;
      notify = true;
    }
    else if (which.equals("clear")) {
      shortMSG = " ";
      longMSG = " ";
      notify = true;
    }
    else if (which.equals("menu")) {
      longMSG = reportHeadingLong + " => " + message;
      shortMSG = reportHeadingShort + " => " + message;
      notify = true;
    }

    // update observers
    if (notify) {
      setMessage(0, longMSG);
      setMessage(1, shortMSG);
      setNotice("Report:msg");
      notifyChanged();
    }
  }

  public void setMenuNames(String menuNames[]) {
    this.menuNames = menuNames;
  }

  public String[] getMenuNames() {
    return menuNames;
  }

  public Date getLastModified() {
    return lastModified;
  }

  public void setLastModified(Date d) {
    this.lastModified=d;
  }

  public boolean isIo() {
    return flagIo;
  }

  public void setIo(boolean b) {
    this.flagIo = b;
  }
  public Date getExpiryDate() {
    return this.expiryDate ;
  }
  public void setExpiryDate(Date date){
    this.expiryDate = date ;
  }
}

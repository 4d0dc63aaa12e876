/*
 * Holds a printer's configuration menus and per-configuration values, and moves them between the
 * printer, saved files and a text setup script. Data arrives as a fourteen-slot table of byte
 * sections: uploadSections fills it from the printer, readSections from a gzipped object stream
 * and extractSections from a program archive. parseSections turns that table into menus, settings,
 * names, a migration map, feature flags and language text. mergeMenus and its helpers compare this
 * model with an older one, carry values across and record per-menu change states that spread to
 * enclosing menus. Progress reaches observers through setObservedMsg, setObservedState and
 * notifyListeners, and the printer model must be set before uploading and parsing.
 */
package com.dalvivik.pma.cfg;

import com.dalvivik.pma.compression.LzHuffDecodeStream;
import com.dalvivik.pma.ctrlport.PmaEncodedInputStream;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.ProductPreferences;
import com.dalvivik.pma.status.JobWaiter;
import com.dalvivik.pma.status.PrinterConstants;
import com.dalvivik.pma.status.PrinterSession;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.ObservableLabeledValues;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.ProgramFile;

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

public class ConfigModel
	extends PmaCfgDataModel
    implements ConfigConstants, PrinterConstants, ConfigAccess, Serializable {

  /**
   * Path of the gzipped settings file that ensureLoaded reads when the model has no menus yet.
   */
  public volatile String fileName;
  /**
   * Running count of uploaded bytes. Callers reset it to zero before uploadSections, and
   * uploadRawSection adds each block's full length, terminator included, then shows the total in
   * progress messages.
   */
  public volatile int bytesReceived = 0;
  public Date lastModified = new Date();
  private Date savedDate = null;

  /**
   * Set by copyValue, loadFromPrinter and downloadSections; this class only ever sets it to true.
   */
  volatile boolean dirty = false;
  /**
   * Set by migrateFrom once another model's menus and names have been merged in.
   */
  volatile boolean migrated = false;



  /**
   * One flag per language slot, indexed by section number minus five; parseSections sets a flag
   * when that language's text section was non-empty and loaded.
   */
  public boolean[] sectionLoaded = {
      false, false, false, false, false, false, false, false, false
  };

  /**
   * Language tags in printer order. The array is sized from ConfigConstants.languageNames at
   * construction and replaced by loadLanguageTags with the children of the display_lan menu;
   * languageFlags and downloadLanguages skip index 0.
   */
  public String[] languageTags = new String[ConfigConstants.languageNames.length];


  /**
   * Holds one of the STATE_ values below: loadSections sets STATE_LOADED after a successful file
   * read, and loadFromPrinter and downloadSections set STATE_IMPORTED after a printer upload.
   */
  volatile int loadState = STATE_NEW;

  final static int STATE_NEW = 0;
  final static int STATE_IMPORTED = 1;
  final static int STATE_LOADED = 2;

  /**
   * Printer model code; -1 means unset, which makes getLabel return an empty string, columnWidth
   * fall back to 16 and getPrinterFamilies keep its default pair.
   */
  int printerModel = -1;

  boolean refreshPending = false;

  private boolean saveRequested;

  /**
   * Session that migrateValues uses to ask the printer to convert values of redefined menus; while
   * it is null, such menus are marked as failed migrations.
   */
  public PrinterSession printerLink = null;
  public Vector menuQueue = new Vector();
  /**
   * Rule store bound to this model: filled from printer uploads, written out by saveToFile and
   * given the selected column by copyValue.
   */
  StaticRules store = null;

  /**
   * Indices into the fourteen-slot section table; the slots after SECTION_FEATURES hold one
   * language text each, so slot SECTION_FEATURES + 1 + k belongs to language k.
   */
  public static final int SECTION_STRUCTURE = 0;
  public static final int SECTION_SETTINGS = 1;
  public static final int SECTION_NAMES = 2;
  public static final int SECTION_MIGRATION = 3;
  public static final int SECTION_FEATURES = 4;

  /**
   * Rows of {old tag, new tag} parsed from the migration section. Each entry is a space-padded
   * 16-byte string, so readers trim before comparing.
   */
  String[][] migrationMap = new String[0][0];

  /**
   * Values stored in migrationMode. compareWith and downloadLanguages write SECTION_ constants
   * into it while they run and put SECTION_STRUCTURE back afterwards.
   */
  public static final int ACCESS_READ = 0;
  public static final int ACCESS_WRITE = 1;
  public static final int ACCESS_HIDDEN = 2;
  public static final int ACCESS_LOCKED = 3;

  public int migrationMode = ACCESS_READ;

  /**
   * Current report heading pair, set by the heading_ actions of reportStatus and placed in front
   * of each later menu message.
   */
  private String headingLong = "";
  private String headingShort = "";

  /**
   * Transfer type names passed to the session. CMD_INIT_GLOBAL also fetches the migration table,
   * and CMD_INIT_MENU carries the power-up and value-conversion queries.
   */
  public static final String CMD_INIT_GLOBAL = "INITCFGG";
  public static final String CMD_INIT_MENU = "INITMNUI";

  /**
   * Language list that readSections finds ahead of the settings object, when the file starts with
   * one.
   */
  private String[] savedLanguages = null;


  public static MessageBundle resources = new MessageBundle('e',
      "com.dalvivik.pma.resources.UpdateLoader");

  public static final String MENU_SAVE = "save_menu";
  public static final String MENU_OFFLINE = "offline";
  public static final String MENU_OFFLINE_OTHER = "offline_other";
  public static final String MENU_FACTORY = "factory";
  public static final String MENU_HIDDEN1 = "hidden1";

  /**
   * Returned by getMenuNames; its length decides validatePaaMenu.
   */
  private String[] menuNames = {
      MENU_SAVE,MENU_OFFLINE,MENU_OFFLINE_OTHER,MENU_FACTORY,MENU_HIDDEN1
  };

  /**
   * Set once the static rules download and parse succeed during an upload.
   */
  public boolean rulesLoaded = false;

  /**
   * The rule store is created here so that uploads and saves always find one.
   */
  public ConfigModel() {
	super();
    store = new StaticRules(this);
  }

  public ConfigModel(Observer observer) {
    this();
    addObserver(observer);
  }

  public Enumeration getMenuElements() {
	return menus.elements();
  }

  public String[] getLanguageTags() {
	return languageTags;
  }

  void setConfigName(int index, byte[] pbData) {
	cfgname[index] = new String(pbData);
  }

  String getConfigName(int index) {
	// An index outside the array yields an empty string rather than an exception.
	if (index >= 0 && index < cfgname.length) {
	  return cfgname[index];
	}
	else {
	  return "";
	}
  }

  /**
   * Returns the position just after the second space from pos, or data.length when pos is already
   * at or past the end; for "ab cd ef" and pos 0 it returns 6, the start of "ef".
   */
  static int skipToken(byte[] data, int pos) {
	if (pos >= data.length) {
	  return data.length;
	}
	while (data[pos++] != ' ');
	while (data[pos++] != ' ');
	return pos;
  }

  /**
   * Serializes one configuration column as the concatenated output of PmaCfgMenu.save: first the
   * save menu, then every menu that addNodesFiltered keeps, in depth-first order. Returns null
   * when that column was never loaded.
   */
  public byte[] exportSection(int number) {
	byte[] b = null;
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	if (!configLoaded[number]) {
	  return null;
	}
	PmaCfgMenu node = findMenu(this, MENU_SAVE);
	node.save(number, bytes);

	// The tree is rooted at the save menu, so its children form the top level; with includeSetup
	// true the filter keeps setup menus but still drops feature menus and those whose Mt is 0 or
	// 4.
	ConfigTreeNode root = new ConfigTreeNode(node);

	DefaultTreeModel treeModel = new DefaultTreeModel(root);

	addNodesFiltered(treeModel, root, true);
	ConfigTreeNode rootNode = (ConfigTreeNode) treeModel.getRoot();
	Enumeration rte = rootNode.children();

	// Top-level children are written here and their descendants by writeSubmenus, so every parent
	// is written before its children.
	while (rte.hasMoreElements()) {
	  ConfigTreeNode childNode = (ConfigTreeNode) rte.nextElement();
	  PmaCfgMenu menu = (PmaCfgMenu) childNode.getUserObject();
	  if (menu != null) {
		menu.save(number, bytes);
	  }
	  writeSubmenus(childNode, number, bytes);
	}

	b = bytes.toByteArray();
	return b;
  }

  /**
   * Pre-order walk: each node's menu is saved before its children are visited.
   */
  private void writeSubmenus(ConfigTreeNode root, int number,
							 OutputStream bytes) {
	Enumeration rte = root.children();
	while (rte.hasMoreElements()) {
	  ConfigTreeNode childNode = (ConfigTreeNode) rte.nextElement();
	  PmaCfgMenu menu = (PmaCfgMenu) childNode.getUserObject();
	  if (menu != null) {
		menu.save(number, bytes);
	  }
	  if (!childNode.isLeaf()) {
		writeSubmenus(childNode, number, bytes);
	  }
	}
  }

  /**
   * Text counterpart of writeSubmenus, used by writeMenuSection, with the same parent-before-child
   * order.
   */
  private void writeSubmenusText(ConfigTreeNode root, int number,
								 StringWriter w) {
	Enumeration rte = root.children();
	while (rte.hasMoreElements()) {
	  ConfigTreeNode childNode = (ConfigTreeNode) rte.nextElement();
	  PmaCfgMenu menu = (PmaCfgMenu) childNode.getUserObject();
	  if (menu != null) {
		writeMenuLine(number, menu, w);
	  }
	  if (!childNode.isLeaf()) {
		writeSubmenusText(childNode, number, w);
	  }
	}
  }

  public boolean getHideNvm() {
	return getHide_mCfg_NoNVM();
  }

  public String[] getMenuNames() {
	return menuNames;
  }

  /**
   * Whether a paa menu is wanted for the current menu names: paa_menu4 never, paa_menu1 and
   * paa_menu2 only when the names span more than one page.
   */
  public boolean validatePaaMenu(String tag) {
	boolean validItem = false;
	// With no menu names every tag is rejected.
	if (getMenuNames() != null && getMenuNames().length != 0) {
	  if (tag.equals("paa_menu4")) {
		// never valid
	  }
	  else if (tag.equals("paa_menu1") || tag.equals("paa_menu2")) {
		validItem = getMenuNames().length > 8;
	  }
	  else {
		validItem = true;
	  }
	}
	return validItem;
  }


  public void setHideNvm(boolean hideNvm) {
	setHide_mCfg_NoNVM(hideNvm);
  }

  public boolean getSaveRequested() {
    return saveRequested;
  }
  public void setSaveRequested(boolean saveRequested) {
    this.saveRequested = saveRequested;
  }

  /**
   * Writes the configurations through PmaCfgFileAccess. When the store holds rules, the
   * configurations go to a temporary ptrConfigs.cfg under ProductFrame.ppmHome and are then zipped
   * with srules.xml and drules.xml into configFilePath; otherwise they go straight to
   * configFilePath. hasConfigEntry later recognises such archives by the ptrConfigs.cfg entry.
   */
  public void saveToFile(File configFilePath) throws IOException {
      String fileSep = System.getProperty("file.separator");
      ZipOutputStream zipOut = null;
      FileInputStream in = null;
      File configFile;
      ByteArrayInputStream bin = null;
      File saveRules = null;
      String tmpRules = null;
      //first write the static rules to a temporary file
      saveRules = store.writeTempRulesFile();

      // The in-memory rules are turned into XML text only when there is at least one rule.
      if(store.getRuleCount() > 0){
          Document rulesDoc = store.toDocument();
          //keep the dynamic rules as XML text
          XMLOutputter xo = new XMLOutputter();
          tmpRules = xo.outputString(rulesDoc);
      }

      //save printer configs at first
      //whether static or dynamic rules loaded, save configfile to a temp one.
      if(saveRules != null || tmpRules != null){//for rules saving
          configFile = new File(ProductFrame.ppmHome + fileSep + "ptrConfigs.cfg");
      }else{
          configFile = configFilePath;
      }

      // Runs before the zip is opened, so the temporary file is complete when it is copied into
      // the archive.
      PmaCfgFileAccess.getAccess().writeCfgs(configFile, this, VERSION);
      //then save rules file to printerCfg file
      try{
          if(saveRules != null || tmpRules != null){
              zipOut = new ZipOutputStream(new FileOutputStream(configFilePath));
              //insert two rules files to printerCfg
              if(saveRules != null){
                  in = new FileInputStream(saveRules);
                  PpmUtils.saveToZipFile(zipOut, in, "srules.xml");
                  in.close();
              }

              if(tmpRules != null){
                  bin = new ByteArrayInputStream(tmpRules.getBytes());
                  PpmUtils.saveToZipFile(zipOut, bin, "drules.xml");
                  bin.close();
              }

              //add printer configs file to printerCfg
              in = new FileInputStream(configFile);
              // The entry keeps the temporary file's name, ptrConfigs.cfg, which is the name
              // hasConfigEntry looks for.
              PpmUtils.saveToZipFile(zipOut, in, configFile.getName());
              in.close();
              zipOut.close();
              //delete temp file
              if(saveRules != null && saveRules.exists()){
                  saveRules.delete();
              }
              if(configFile.exists()){
                  configFile.delete();
              }
          }
      }catch(IOException e){
          // On any copy failure the open streams are closed and both temporary files removed
          // before the error is rethrown with the same message.
          if(in != null){
              in.close();
          }
          if(zipOut != null){
              zipOut.close();
          }
          if(bin != null){
              bin.close();
          }
          if(configFile.exists()){
              configFile.delete();
          }
          if(saveRules != null && saveRules.exists()){
              saveRules.delete();
          }
          throw new IOException(e.getMessage());
      }
  }

  /**
   * Asks every menu in the table to close its editor.
   */
  void closeEditors() {
	Enumeration en = getMenuElements();
	while (en.hasMoreElements()) {
	  PmaCfgMenu cfgMenu = (PmaCfgMenu) en.nextElement();
	  cfgMenu.closeEditor();
	}
  }

  public void clearMenus() {
    menus.clear();
  }

  public Enumeration getMenuKeys() {
    return menus.keys();
  }

  /**
   * Disposes each menu and then drops the references. Afterwards menus and most arrays are null,
   * so this must be the last call made on the model.
   */
  public void dispose() {
  Enumeration en = menus.elements();
  while (en.hasMoreElements()) {
    PmaCfgMenu m = (PmaCfgMenu) en.nextElement();
	if (m != null) {
	  m.dispose();
	}
  }
  menus = null;
  cfgname = null;
  configLoaded = null;
  lastModified = null;
  savedLanguages = null;
  languageTags = null;
  store = null;
  if (menuQueue != null) {
    menuQueue.removeAllElements();
    menuQueue = null;
  }
  printerLink = null;
  for (int i = 0; i < migrationMap.length; i++) {
    migrationMap[i] = null;
  }
  migrationMap = (String[][]) null;
  headingLong = null;
  headingShort = null;
  menuNames = null;
  savedDate = null;
}


///////////////////////////
//
//	Persistent storage
//
//////////////////////////

public static int readPowerUpNumber(Object messageKey, PrinterSession printerLink) {
  // Reply blocks are gathered until one ends with byte 6; the text before that byte is the
  // power-up number in decimal.
  byte[] buf = new byte[1024];
  byte[] barr = null;
  int offset = 0;
  int selectedPwrUp = -1;

  printerLink.startTransfer(messageKey, CMD_INIT_MENU);
  printerLink.sendStringRaw(new String("\013I" + "bootcfg" + "         "),
							true);
  do {
	barr = printerLink.readTransfer(messageKey, CMD_INIT_MENU);
	System.arraycopy(barr, 0, buf, offset, barr.length);
	offset += barr.length;
  } while (barr[barr.length - 1] != 6);

  // drop the trailing acknowledgement byte
  offset--;

  printerLink.finishTransfer(messageKey, "INITMNUS");

  byte[] tmp = new byte[offset];
  System.arraycopy(buf, 0, tmp, 0, offset);
  try {
	// A reply that is not a decimal number leaves the result at -1.
	selectedPwrUp = Integer.parseInt(new String(tmp));
  }
  catch (NumberFormatException nex) {
  }
  return selectedPwrUp;
}

// static methods for analyzing config data regardless of type

public static boolean isConfigFile(File target) {
  // A file counts as a configuration when it is a zip holding ptrConfigs.cfg or a gzipped settings
  // stream whose first object is a PrinterSettings; any exception, for example from a missing
  // file, yields false.
  boolean yes = false;
  try {
    if (hasConfigEntry(target)) {
      yes = true;
    }
    if (!yes) {
      FileInputStream fin = new FileInputStream(target);
      boolean nyes = isSerializedSettings(fin);
      if (nyes) {
        yes = true;
      }
      fin.close();
    }
  }
  catch (Exception ex) {}
  return yes;
}

/**
 * Accepts a File, opened as a zip, or an already open ZipFile. Any other object, an unreadable
 * archive or one without a non-directory entry named ptrConfigs.cfg gives false.
 */
public static boolean hasConfigEntry(Object result) {
    try {
        ZipFile zf;
        if (result instanceof File) {
            zf = new ZipFile((File) result);
        }
        else if (result instanceof ZipFile) {
            zf = (ZipFile) result;
        }
        else {
            return false;
        }
        Enumeration en = zf.entries();
        while (en.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) en.nextElement();
            if (entry.isDirectory()) {
                continue;
            }
            String zname = entry.getName();
      if (zname.equals("ptrConfigs.cfg")) {
        return true;
      }
    }
  }
  catch (Exception ex) {
	/* ignore */
  }
  return false;
}


/**
 * Reads only the first object: true when the stream is gzip, passes the class filter of
 * openSettingsStream and that object is a PrinterSettings; every failure becomes false. The stream
 * is consumed, so a caller reopens the file before reading it again.
 */
public static boolean isSerializedSettings(InputStream is) {
  try {
	GZIPInputStream gis = new GZIPInputStream(is);
	ObjectInputStream ois = openSettingsStream(gis);
	PrinterSettings importedSettings = (PrinterSettings)ois.readObject();
	return true;
  }
  catch (Exception ex) {
  }
  return false;
}

// settings files hold only the program's own classes and core java.lang/java.util types
public static ObjectInputStream openSettingsStream(InputStream in) throws IOException {
  return new ObjectInputStream(in) {
	protected Class resolveClass(ObjectStreamClass desc) throws IOException,
		ClassNotFoundException {
	  // Array names are reduced to their element class: "[Ljava.lang.String;" becomes
	  // java.lang.String, and primitive arrays such as "[I" become empty and pass. The package
	  // must match exactly, so java.util.zip and java.lang.reflect classes are rejected while
	  // java.util.Hashtable and nested names such as java.util.Map$Entry pass.
	  String name = desc.getName();
	  int dims = 0;
	  while (dims < name.length() && name.charAt(dims) == '[') {
		dims++;
	  }
	  if (dims > 0) {
		name = name.charAt(dims) == 'L'
			? name.substring(dims + 1, name.length() - 1) : "";
	  }
	  int dot = name.lastIndexOf('.');
	  String pkg = dot < 0 ? "" : name.substring(0, dot);
	  if (name.length() > 0 && !pkg.equals("java.lang") && !pkg.equals("java.util")
		  && !name.startsWith("com.dalvivik.pma.")) {
		// A rejected class fails the whole readObject call with InvalidClassException, an
		// IOException: isSerializedSettings turns it into false and readSections passes it on.
		throw new InvalidClassException(desc.getName(),
			"class not allowed in settings file");
	  }
	  return super.resolveClass(desc);
	}
  };
}

/**
 * Lazy loader: a model that already has menus counts as loaded; otherwise the file named by
 * fileName is read and parsed, and a read error returns false.
 */
public boolean ensureLoaded() {

  if ((menus != null && menus.size() != 0)) {
	return true;
  }
  byte[][] sections = null;
  try {
	sections = loadSections(new File(fileName), 0);
	parseSections(sections);
	return true;
  }
  catch (IOException iex) {
	return false;
  }
}

 /**
  * A ClassNotFoundException is swallowed and gives null, while IOExceptions propagate. loadState
  * becomes STATE_LOADED only for a non-null table.
  */
 public byte[][] loadSections(File sourceFile, int hideMode) throws
	  IOException {
	byte[][] sections = (byte[][])null;

	try {
	  sections = readSections(sourceFile);
	}
	catch (ClassNotFoundException cnfe) {
	}
	catch(IOException ioe) {
	  throw ioe;
	}

	if (sections != null) {
	  loadState = STATE_LOADED;
	}

	return sections;
  }

/**
 * Reads the settings file format: an optional String[] of languages, then a PrinterSettings, a
 * ConfigSaveObject with the selections, a default-settings string, one further string and a run of
 * length-prefixed encoded blocks. The saved selections are restored into the model as a side
 * effect.
 */
public byte[][] readSections(File sourceFile) throws IOException,
	ClassNotFoundException {
  byte[][] sections = new byte[14][];
  FileInputStream fs = new FileInputStream(sourceFile);
  GZIPInputStream gzip = new GZIPInputStream(fs);
  ObjectInputStream ios = openSettingsStream(gzip);
  Object o = ios.readObject();
  // The language list is optional, so the next object is read only after it has been taken.
  if (o instanceof String[]) {
	savedLanguages = (String[])o;
	o = ios.readObject();
  }
  // Any other object leaves all fourteen slots null.
  if (o instanceof PrinterSettings) {
	PrinterSettings ps = (PrinterSettings) o;
	ConfigSaveObject configSaveObject = (ConfigSaveObject) ios.readObject();
	powerUpConfig = configSaveObject.selectedPwrUpNum;
	setHide_mCfg_NoNVM(configSaveObject.fHide_mCfg_NoNVM);
	currentLanguage = configSaveObject.selectedLanguage;
	currentCfgNum = configSaveObject.selectedCfgNum;
	printerModel = configSaveObject.printerModel;
	String defaultSettings = (String)ios.readObject();
	sections[0] = defaultSettings.getBytes();
	byte[][] userSettings = ps.configs;
	// Settings and names are stored per configuration in PrinterSettings and flattened into single
	// buffers, with zero bytes turned into spaces.
	byte[] allSettings = joinSections(userSettings);
	sections[1] = allSettings;
	byte[][] userNames = ps.cfgname;
	byte[] uns = joinSections(userNames);
	sections[2] = uns;

	String migration = (String) ios.readObject();

	// The string read here goes into slot 4, the SECTION_FEATURES slot, and slot 3 stays empty, so
	// parseSections builds no migration map from a file.
	sections[4] = migration.getBytes();

	sections[3] = new byte[0];

	// read sections
	int kind = 5;
	byte[] barr = new byte[4];
	// Each block is a 4-byte big-endian length followed by that many encoded bytes, decoded into
	// slots 5 upward; a short length read or a length of zero or less ends the list.
	while (ios.read(barr) == 4) {
	  int sectionLen = readInt(barr, 0);
	  if (sectionLen <= 0) {
		break;
	  }
	  byte[] sectionBytes = new byte[sectionLen];
	  int n = 0;
	  // read may return fewer bytes than asked for, so it repeats until the whole block is in.
	  while (n < sectionLen) {
		n += ios.read(sectionBytes, n, sectionLen - n);
	  }
	  ByteArrayInputStream bin = new ByteArrayInputStream(sectionBytes);
	  sections[kind] = readDecodedBytes(bin);
	  kind++;
	}
  }
  ios.close();
  return sections;
}

// builds the section table from a printer archive
  byte[][] extractSections(ProgramFile archive) {

	// Archive tables fill only the structure slot, an empty features slot and the language slots;
	// slots 1 to 3 stay null.
	byte[][] sections = new byte[14][];

	sections[SECTION_STRUCTURE] = archive.getDcCfgStruct();
	// Without a structure the archive is unusable, and null is returned.
	if (sections[SECTION_STRUCTURE] == null) {
	  return (byte[][]) null;
	}

	sections[SECTION_FEATURES] = new byte[0];
	for (int kind = 0; kind < ConfigConstants.languageNames.length; kind++) {

	  byte[] zbuf = archive.getLanguageText(kind);
	  sections[SECTION_FEATURES + 1 + kind] = archive.getLanguageText(kind);
	  // Empty language texts stay as empty arrays; non-empty ones are decoded with decodeSection,
	  // the same way as printer uploads.
	  if (zbuf.length > 0) {
		sections[SECTION_FEATURES + 1 + kind] = decodeSection(sections[
			SECTION_FEATURES + 1 + kind]);
	  }
	}

	return sections;
  }

// joins the non-null buffers, replacing zero bytes with spaces
public static byte[] joinSections(byte[][] buffers) {
  // Two passes: the total length of the non-null buffers first, then the copy in order. Example:
  // {"AB", null, "C\0"} gives "ABC " of length 4.
  int len = 0;
  for (int i = 0; i < buffers.length; i++) {
	if (buffers[i] == null) {
	  continue;
	}
	len += buffers[i].length;
  }
  byte[] result = new byte[len];
  int pos = 0;
  for (int i = 0; i < buffers.length; i++) {
	if (buffers[i] == null) {
	  continue;
	}
	System.arraycopy(buffers[i], 0, result, pos, buffers[i].length);
	pos += buffers[i].length;
  }
  for (int i = 0; i < result.length; i++) {
	if (result[i] != 0) {
	  continue;
	}
	result[i] = ' ';
  }
  return result;
}


/**
 * Big-endian 32-bit read of buf[pos] to buf[pos+3]: bytes 00 00 01 02 give 258 and FF FF FF FF
 * give -1. Four bytes must be available from pos.
 */
public static int readInt(byte[] buf, int pos) {
  return ( ( (buf[pos + 3] & 0xff) << 0) + ( (buf[pos + 2] & 0xff) << 8) +
		  ( (buf[pos + 1] & 0xff) << 16) + ( (buf[pos + 0] & 0xff) << 24));
}


//////////////////////
//
//
//	Observer utilities
//
//////////////////////

void fireChange(String qualifiedName, Object value) {
	// The state name is set before notifying, so it is already in place when observers receive
	// value.
	setObservedState(qualifiedName);
	setChanged();
	notifyObservers(value);
}

public void notifyListeners() {
	// notifyObservers sends nothing unless setChanged was called first.
	setChanged();
	notifyObservers();
}

////////////////////////////////
//
//  Data Structure maintenance
//
////////////////////////////////

Vector findMenusByState(int state) {
  // A menu with more than one path matches when any path has a depth equal to state; a menu with
  // one path or none matches on updateState. Each menu is listed once.
  Vector v = new Vector();
  Enumeration en = menus.elements();
  while (en.hasMoreElements()) {
	PmaCfgMenu m = (PmaCfgMenu) en.nextElement();
	if (m.states.size() > 1) {
	  for (int i = 0; i < m.states.size(); i++) {
		MenuPath sp = (MenuPath) m.states.elementAt(i);
		if (sp.getDepth() != state) {
		  continue;
		}
		if (!v.contains(m)) {
		  v.addElement(m);
		}
	  }
	}
	else if (m.updateState == state) {
	  if (!v.contains(m)) {
		v.addElement(m);
	  }
	}
  }
  return v;
}

public String[] loadLanguageTags() {
  // Returns an empty array and leaves languageTags untouched when there is no display_lan menu;
  // otherwise languageTags is replaced by the child tags in child order.
  PmaCfgMenu langMenu = getMenu("display_lan");
  if(langMenu == null)
	  return new String[0];
  int size = langMenu.children.size();
  languageTags = new String[size];
  for (int i = 0; i < size; i++) {
	PmaCfgMenu kid = langMenu.getChild(i);
	languageTags[i] = kid.getTag();
  }
  return languageTags;
}

public static String tagToDisplayName(String tag) {
  // languageNames rows are {tag, display name}; an unknown value gives an empty string.
  for (int i = 0; i < ConfigConstants.languageNames.length; i++) {
	if (ConfigConstants.languageNames[i][0].equals(tag)) {
	  return ConfigConstants.languageNames[i][1];
	}
  }
  return "";
}

public static String displayNameToTag(String displayName) {
  for (int i = 0; i < ConfigConstants.languageNames.length; i++) {
	if (ConfigConstants.languageNames[i][1].equals(displayName)) {
	  return ConfigConstants.languageNames[i][0];
	}
  }
  return "";
}

public int indexOfLanguage(String tag) {
  // Returns the first matching index, or languageTags.length when the tag is absent, so callers
  // must check the bound.
  int idx = 0;
  for (; idx < languageTags.length; idx++) {
	if (languageTags[idx].equals(tag)) {
	  break;
	}
  }
  return idx;
}

public int indexOfDisplayName(String displayName) {
  // An unknown display name becomes the empty tag before the lookup.
  return indexOfLanguage(displayNameToTag(displayName));
}

public boolean[] languageFlags() {
  // Flags sized for the fourteen-slot section table. With three tags, slots 6 and 7 (languages 1
  // and 2) become true, and slot 5 for index 0 stays false.
  boolean[] flags = new boolean[14];
  if (languageTags == null) {
	languageTags = loadLanguageTags();
  }

  // start with 1, there is the GLOBAL at 0 and
  // tags.length is an exclusive bound
  for (int kind = 1; kind < languageTags.length; kind++) {
	flags[SECTION_FEATURES + 1 + kind] = true;
  }
  return flags;
}

/**
 * Decodes compressed text in 1024-char chunks until the decoder returns zero or less; an
 * IOException yields an empty string instead of partial text.
 */
public String decodeText(byte[] source) {
	int count;
	LzHuffDecodeStream r = new LzHuffDecodeStream();
	r.clear();
	r.setSource(source);
	try {
		StringBuffer sb = new StringBuffer();
		char[] cbuf = new char[1024];

		count = r.read(cbuf);

		while (count > 0) {
			sb.append(cbuf, 0, count);
			count = r.read(cbuf);
		}
		return new String(sb);
	}
	catch (IOException ex) {
		return "";
	}
}


/**
 * Name width stored in cfgnamesize, from which parseSections takes cfgnamesize - 1 characters per
 * name: model 1 gives 40, model 7 gives 24 and every other code 16.
 */
int columnWidth() {
	int nWidth;

	if (printerModel == 1) {
		nWidth = 40;
	}	else if (printerModel == 7) {
		nWidth = 24;
	}
	else {
		nWidth = 16;
	}
	return nWidth;
}

/**
 * Reads lines of the form "tag flag digit". For a known tag, flag h sets fFeature, u clears it and
 * anything else leaves it; the single next character becomes lValue[0] and fHasFeatureFile is set.
 * The rest of every line is skipped up to the newline. For "menuA h 1", menuA gets fFeature true
 * and lValue[0] 1.
 */
void loadMenuValues(Reader reader) {
	char[] ixf = new char[1];
	String cursor;
	do {
		cursor = readToken(reader, 16);
		if (cursor != null) {
			PmaCfgMenu menu = getMenu(cursor);
			if (menu != null) {
				cursor = readToken(reader, 16);
				if (cursor.equals("h")) {
					menu.fFeature = true;
				}
				else if (cursor.equals("u")) {
					menu.fFeature = false;
				}
				try {
					// readToken already consumed the space after the flag, so this reads the digit
					// itself.
					reader.read(ixf, 0, 1);
					String s = new String(ixf);
					int nValue = Integer.parseInt(s);
					menu.lValue[0] = nValue;
				}
				catch (IOException ioe) {
					ioe.printStackTrace();
				}
				menu.fHasFeatureFile = true;
			}
			try {
				while (reader.read(ixf, 0, 1) > 0) {
					if (ixf[0] == '\n') {
						break;
					}
				}
			}
			catch (IOException ex) {}
		}
	} while (cursor != null);
}

/**
 * Skips spaces and newlines, then collects at most chars bytes up to the next space, newline or
 * end of input, consuming the delimiter. Returns null when the input ends before any byte. A
 * longer token is split, and the remainder starts the next read. Read errors end the token
 * silently.
 */
static String readToken(Reader reader, int chars) {
	int count = 0, c;
	byte[] buffer = new byte[chars];
	try {
		do {
			c = reader.read();
		} while (c == ' ' || c == '\n');

		if (c != -1) {
			buffer[count++] = (byte) c;
			while (count < chars) {
				if ( - 1 == (c = reader.read())) {
					break;
				}
				if (c == ' ' || c == '\n') {
					break;
				}
				buffer[count++] = (byte) c;
			}
		}
	}
	catch (Exception ex) {
	}
	String s = null;
	if (count != 0) {
		s = new String(buffer, 0, count);
	}
	return s;
}

/**
 * Applies each setting record to the existing menu of the same name and type, storing the value
 * and access code for the record's column. The column is marked loaded even when no menu matches,
 * and records that do not match are dropped, so the structure must be parsed first.
 */
private void loadAccessEntries(Reader reader) {
	PmaCfgSetting setting = new PmaCfgSetting();

	while (setting.read(reader)) {
		configLoaded[setting.kind] = true;
		PmaCfgMenu m = getMenu(setting.name);
		if (m == null || m.Mt != setting.settingType) {
			setting.reset();
			continue;
		}
		m.setValue(setting.address, setting.kind);
		m.fAccess[setting.kind] = setting.code;
		setting.reset();
	}
}

// loads settings into the model, creating menus that are missing or of another type
static void loadAccessEntriesInto(ConfigModel configModel, Reader reader) {
	// Unlike loadAccessEntries, a missing or differently typed menu is fetched through
	// PmaCfgMenu.getMenu and given the record's type before the value is stored, so every record
	// is applied.
	PmaCfgSetting setting = new PmaCfgSetting();

	while (setting.read(reader)) {
		configModel.configLoaded[setting.kind] = true;
		PmaCfgMenu m = findMenu(configModel, setting.name);
		if (m == null || m.Mt != setting.settingType) {
			m = PmaCfgMenu.getMenu(setting.name, configModel, true);
			m.Mt = setting.settingType;
			m.setValue(setting.address, setting.kind);
			m.fAccess[setting.kind] = setting.code;
		}
		else {
			m.setValue(setting.address, setting.kind);
			m.fAccess[setting.kind] = setting.code;
		}
		setting.reset();
	}
}

/**
 * Copies the value and access code from column source to column target in every menu and marks
 * target loaded. Observers then get the update_labels command and a copy:cmd change carrying the
 * target index, and the model becomes dirty.
 */
void copyValue(int source, int target) {

	Enumeration en = menus.elements();
	configLoaded[target] = true;

	while (en.hasMoreElements()) {
		PmaCfgMenu m = (PmaCfgMenu) en.nextElement();
		m.lValue[target] = m.lValue[source];
		m.fAccess[target] = m.fAccess[source];
	}
	store.setCaseIndex(target);

	setObservedCommand("update_labels");
	fireChange("copy:cmd", new Integer(target));
	dirty = true;
}


//  Printer configuration interaction

public static int queryIntValue(Object messageKey, PrinterSession session,
									String tag, int oldValue) throws
	NumberFormatException {
  // Asks the printer to convert oldValue for tag and parses the reply as hex. The leading "0" lets
  // an empty reply parse as 0; "FFFFFFFF" parses to 4294967295 and is masked back to -1. A null
  // reply after a timeout throws NumberFormatException, as does non-hex text, and migrateValues
  // catches both.
  byte[] response = exchangeCommand(messageKey, session, CMD_INIT_MENU,
									buildCommand(tag, oldValue));

  if (response != null) {
	String hsint = new String("0" + new String(response));
	long li = Long.parseLong(hsint, 16);
	return (int) (li & 0xFFFFFFFFL);
  }
  throw new NumberFormatException();
}

/**
 * Builds a fixed 26-byte command: two prefix bytes, the tag in a 16-byte space-padded field and
 * the value as eight upper-case hex digits. For value 255, 0x100000000 + 255 prints as 1000000ff
 * and dropping the first digit leaves 000000FF, so the added bit keeps the leading zeros.
 */
public static byte[] buildCommand(String label, int value) {
  byte[] bytes = label.getBytes();

  int len = 2 + 16 + 8;
  byte[] command = new byte[len];

  // the command is padded with spaces
  for (int i = 0; i < command.length; i++) {
	command[i] = ' ';
  }
  // the tag is always prefixed with two bytes.
  command[0] = 11;
  command[1] = 'N';

  System.arraycopy(bytes, 0, command, 2, bytes.length);
  String hexValue = Long.toString(0x100000000L + (long)value, 16).substring(
	  1).toUpperCase();
  bytes = hexValue.getBytes();
  System.arraycopy(bytes, 0, command, 2 + 16, bytes.length);
  return command;
}

// sends a command to the printer and reads the reply up to the
// acknowledgement byte, which is stripped from the result
public static byte[] exchangeCommand(Object messageKey, PrinterSession
									 session, String type,
									 byte[] command) {

  // The command is sent only when one is given; the transfer is opened either way.
  session.startTransfer(messageKey, type);

  if (command != null) {
	session.sendBytesTo(command, false, messageKey);
  }

  byte[] barr = null;

  // The timeout counts from the last received block, not from the start, so a slow but steady
  // reply is not cut off.
  int timeOut = 10000; // miliseconds
  long t0 = System.currentTimeMillis();

  ByteArrayOutputStream bais = new ByteArrayOutputStream();

  boolean error = false;

  while (!error) {
	// Polls every 50 ms; reading stops at the first block that contains byte 6 anywhere in it.
	if (session.pollTransfer(messageKey, type) > 0) {
	  barr = session.readTransfer(messageKey, type);

	  try {
		bais.write(barr);
	  }
	  catch (IOException ioe) {
		error = true;
		continue;
	  }

	  boolean found = false;
	  for (int i = barr.length - 1; i >= 0; i--) {
		if (barr[i] == 6) {
		  found = true;
		  break;
		}
	  }
	  if (found) {
		break;
	  }
	  t0 = System.currentTimeMillis();
	}
	else {
	  if (System.currentTimeMillis() - t0 >= timeOut) {
		  error = true;
		  continue;
	  }
	  PpmUtils.pause(50);
	}
  }
  session.finishTransfer(messageKey, type);

  // Timeouts and write errors both return null, after the transfer has been finished.
  if (error) {
	return null;
  }

  // Only the last byte of the whole reply is dropped.
  byte[] answer = bais.toByteArray();
  byte[] rval = new byte[answer.length - 1];
  System.arraycopy(answer, 0, rval, 0, rval.length);
  return rval;

}

/**
 * Like exchangeCommand, but streams blocks into bytes as they arrive and reports progress; returns
 * false on a 10-second gap or a write error. The final block is cut at its last byte 6, so neither
 * that byte nor anything after it is written.
 */
private boolean uploadRawSection(Object messageKey, PrinterSession session,
								 OutputStream bytes, String section, byte[]
								 cmd) {
  byte[] barr = null;
  boolean error = false;
  session.startTransfer(messageKey, section);

  if (cmd != null) {
	session.sendBytesTo(cmd, false, messageKey);
  }

  int timeOut = 10000; // miliseconds
  long t0 = System.currentTimeMillis();
  long lastTime = 0;

  while (!error) {
	if (session.pollTransfer(messageKey, section) > 0) {
	  barr = session.readTransfer(messageKey, section);

	  this.bytesReceived += barr.length;

	  // strip out terminator on last block
	  boolean found = false;
	  int i = 0;

	  try {
		for (i = barr.length - 1; i >= 0; i--) {
		  if (barr[i] == 6) {
			found = true;
			break;
		  }
		}

		if (found) {
		  byte[] tmp = new byte[i];
		  for (int y = 0; y < i; y++) {
			tmp[y] = barr[y];
		  }
		  bytes.write(tmp);
		}
		else {
		  bytes.write(barr);
		}
	  }
	  catch (IOException ioe) {
		error = true;
		System.out.println("Error: uploadRawSection - " + ioe);
		continue;
	  }
	  if (found) {
		break;
	  }
	  t0 = System.currentTimeMillis();

	  // Progress goes to observers at most once a second.
	  if (t0 > (lastTime + 1000)) {
		lastTime = t0;
		setObservedMsg(0, resources.getString("bytesUploaded") + " = " + this.bytesReceived);
		setObservedMsg(1, resources.getString("bytesUploaded") + " = " + this.bytesReceived);
		setObservedCommand("received");
		setObservedState("Uploading:both");
		notifyListeners();
	  }
	}
	else {
	  if (System.currentTimeMillis() - t0 >= timeOut) {
		error = true;
		continue;
	  }
	  PpmUtils.pause(50);
	}
  }
  session.finishTransfer(messageKey, section);
  return (error == false); // success flag
}

  /**
   * Columns already loaded here stay loaded and unloaded ones take the target's flag; migrateFrom
   * then carries the target's values and names over.
   */
  public void mergeFrom(ConfigModel target, OutputStream bytes) {

	// take over the sections enabled in the target
	for (int i = 0; i < configLoaded.length; i++) {
	  if (!configLoaded[i]) {
		configLoaded[i] = target.configLoaded[i];
	  }
	}
	migrateFrom(target);
  }

  /**
   * True only when both models have an igpswitch menu, the target's has at least one child, and
   * every target child tag also appears among this model's children; extra children here do not
   * matter.
   */
  public boolean hasSameIgpMenu(ConfigModel target) {
	PmaCfgMenu targetIgp = (PmaCfgMenu) target.menus.get("igpswitch");
	PmaCfgMenu sourceIgp = (PmaCfgMenu) menus.get("igpswitch");
	int i, j;
	boolean found = false;
	boolean igpExists = false;

	if (targetIgp == null || sourceIgp == null) {
	  return false;
	}
	for (i = 0; i < targetIgp.getMenuIndexCount(); i++) {
	  PmaCfgMenu targetChild = (PmaCfgMenu) targetIgp.children.get(i);
	  found = false;
	  for (j = 0; j < sourceIgp.getMenuIndexCount(); j++) {
		PmaCfgMenu sourceChild = sourceIgp.getChild(j);
		if (sourceChild == null) {
		  continue;
		}
		if (sourceChild.getTag().equals(targetChild.getTag())) {
		  found = true;
		  break;
		}
	  }
	  if (found == false) {
		return false;
	  }
	  else {
		igpExists = true;
	  }
	}
	return igpExists;
  }

  /**
   * Sets the printer model, name width and NVM hiding before uploading, because getPrinterFamilies
   * feeds the static rules and cfgnamesize the name parsing. Then it uploads rules and language
   * text, parses them, reads the power-up number and marks the model imported and dirty; without a
   * session or after a failed upload it returns false.
   */
  public boolean loadFromPrinter(PrinterSession session, boolean[] requested) {
  byte[][] sections = null;
  boolean success = false;

  if (session != null) {
	if (requested[0] == true) {
	  // A queue count below three hides the NVM entries.
	  setHideNvm(session.getQueueCount() < 3);
	  setPrinterModel(session.getPrinterType());
	  cfgnamesize = columnWidth();
	}
	bytesReceived = 0;
	sections = uploadSections(this, session, requested, true,true);
	if (sections != null) {
	  parseSections(sections);
	  powerUpConfig = readPowerUpNumber((Object) this, session);
	  loadState = STATE_IMPORTED;
	  dirty = true;
	  success = true;
	}
  }
  return success;
}

/** uploads the menu structure from the printer and reports whether it has
   menus that the other model lacks. */
public boolean compareWith(PrinterSession session, ConfigModel other) {
	byte[][] sections = null;
	boolean[] requested;
	boolean hasNewSubmenu = false;

	// migrationMode holds SECTION_MIGRATION while the structure is uploaded and parsed, and is set
	// to SECTION_STRUCTURE on return.
	migrationMode = ConfigModel.SECTION_MIGRATION;
	requested = new boolean[14];
	for (int i = 0; i < requested.length; i++) {
		requested[i] = false;
	}
	requested[ConfigModel.SECTION_STRUCTURE] = true;

	bytesReceived = 0;
	// Only the structure is fetched, without rules.
	sections = uploadSections(this, session, requested, false, true);

	if (sections != null) {
		parseSections(sections);
	}

	// The other model is treated as the old one, so tags found only in this model are classified
	// new; after a failed upload the existing menus are compared as they stand.
	Hashtable htStatus = ConfigModel.classifyMenus(other, this);

	Enumeration en = htStatus.keys();
	String tag;

	while (en.hasMoreElements()) {
		tag = (String) en.nextElement();
		String status = (String) htStatus.get(tag);
		if (status.equals("new")) {
			hasNewSubmenu = true;
		}
	}

	migrationMode = ConfigModel.SECTION_STRUCTURE;
	return hasNewSubmenu;

}

  /**
   * Program archives are tried first; otherwise the file is read as a gzipped settings stream. Any
   * failure gives null.
   */
  public byte[][] loadFromFile(File readSource) {
	byte[][] result = (byte[][])null;
	byte[][] sections = loadArchive(readSource);
	if (sections != null) {
	  result = sections;
	}
	else {
	  try {
		sections = loadSections(readSource,0);
		result = sections;
	  }
	  catch (Exception ex) {
	  }
	}
	return result;
  }

  byte[][] loadArchive(File readSource) {
	ProgramFile archive = new ProgramFile(readSource);
	// Archives without file descriptors or without a DC program, or whose config info cannot be
	// updated, are not used.
	if (archive.getFileDescriptors() == null || !archive.hasDcProgram()) {
	  return (byte[][]) null;
	}
	if (archive.updateConfigInfo() == false) {
	  return (byte[][]) null;
	}

	return extractSections(archive);
  }

/**
 * Waits for the printer through JobWaiter and, only if waitForCompletion returns true, uploads and
 * parses the structure alone, without rules. The language flag passed is true, but no language
 * slot is requested, so no text is fetched.
 */
public boolean downloadFromPrinter(PrinterSession session) {
  byte[][] sections = null;
  boolean success = false;

  if (session == null) {
	return success;
  }

  if (session != null) {
	JobWaiter waiter = new JobWaiter(session);
	boolean timeout = waiter.waitForCompletion();
	if (timeout) {
	  boolean[] uploadInterface = new boolean[14];
	  for (int i = 0; i < uploadInterface.length; i++) {
		uploadInterface[i] = false;
	  }
	  uploadInterface[0] = true;

	  bytesReceived = 0;
	  sections = uploadSections(this, session, uploadInterface, false, true);
	  if (sections != null) {
		parseSections(sections);
		success = true;
	  }
	  waiter.detach();
	}
  }
  return success;
}

// uploads the requested sections once the printer is ready
 public boolean downloadSections(PrinterSession session, boolean[] sections,
								boolean uploadSetup,boolean useCache) {
	// Works like loadFromPrinter but waits for the printer first and lets the caller choose
	// whether rules are uploaded and whether language text is included.
	byte[][] sr = null;
	boolean success = false;
	if (session != null) {
	  JobWaiter waiter = new JobWaiter(session);
	  boolean timeout = waiter.waitForCompletion();
	  if (timeout) {
		if (sections[0] == true) {
		  setHideNvm(session.getQueueCount() < 3);
		  setPrinterModel(session.getPrinterType());
		  cfgnamesize = columnWidth();
		}
		bytesReceived = 0;
		sr = uploadSections(this, session, sections, uploadSetup,useCache);
		if (sr != null) {
		  parseSections(sr);
		  powerUpConfig = readPowerUpNumber((Object) this, session);
		  loadState = STATE_IMPORTED;
		  dirty = true;
		  success = true;
		}
		waiter.detach();
	  }
	}
	return success;
  }

// uploads the menu structure and flags the preferred languages for upload
public boolean downloadLanguages(PrinterSession session, boolean[] sections) {

	// Loads the structure, then, for each preferred language from index 1 on, looks for its tag
	// among the printer's display_lan children (also from index 1) and sets the request flag for
	// slot SECTION_FEATURES + 1 + k. Example: preference 3 matching printer child 2 sets
	// sections[7]. The array is filled in place; nothing is uploaded here.
	boolean success = true;

	this.migrationMode = SECTION_NAMES;
	if (downloadFromPrinter(session)) {
	  String[] tags = loadLanguageTags();
	  ProductPreferences pp = ProductFrame.getPreferences();
	  for (int i = 1; i < pp.languagePrefs.length; i++) {
		if (pp.languagePrefs[i]) {

		  String tag = ConfigConstants.languageNames[i][0];
		  for (int k = 1; k < tags.length; k++) {
			if (tags[k].equals(tag)) {
			  sections[SECTION_FEATURES + 1 + k] = true;
			}
		  }
		}
	  }
	}
	else {
	  success = false;
	}
	migrationMode = SECTION_STRUCTURE;
	return success;
  }

////////////////////////////////////
//
//	Config Report
//
///////////////////////////////////

public void writeTo(ConfigModel target, OutputStream sou) throws IOException {
  // Closing os also closes sou.
  DataOutputStream os = new DataOutputStream(sou);
  ConfigReportWriter output = new ConfigReportWriter(os, target, this);
  output.writeReport();
  os.close();
}

/**
 * Announces the migration with a toggle_menus command and long and short messages, merges the
 * menus, then takes the names and power-up configuration from target and ends with a show command.
 * target.cfgname must be at least as long as cfgname.
 */
private void migrateFrom(ConfigModel target) {

	if (target != null) {

	  setObservedCommand("toggle_menus");
	  setObservedState("Migrating:cmd");
	  notifyListeners();

	  setObservedMsg(0, resources.getString("performingMigrationLong"));
	  setObservedMsg(1, resources.getString("performingMigrationShort"));
	  setObservedState("Migrating:msg");
	  notifyListeners();

	  mergeMenus(target, (Object) this);
	  for (int i = 0; i < cfgname.length; i++) {
		  cfgname[i] = target.cfgname[i];
	  }

	  powerUpConfig = target.powerUpConfig;
	  migrated = true;

	  setObservedCommand("show");
	  setObservedState("Migrating:cmd");
	  notifyListeners();
  }
}

/**
 * Gives every menu of target its MenuPath states before the menus are classified.
 */
private void migrateMenus(ConfigModel target) {
	Enumeration en;

	en = target.getMenuElements();
	while (en.hasMoreElements()) {
	  PmaCfgMenu m = (PmaCfgMenu) en.nextElement();
	  if (m != null) {
		ensureStates(target, m);
	  }
	}
  }

  /**
   * Builds the tree under rootNode from the menu's children in order. It skips null menus, feature
   * menus, menus whose Mt is 0 or 4 and, when includeSetup is false, menus with no first message.
   * Each kept child is also added to its parent menu with addNode and then recursed into.
   */
  public void addNodesFiltered(DefaultTreeModel treeModel,
							   ConfigTreeNode rootNode,boolean includeSetup) {
	int count = 0;
	PmaCfgMenu tmp = (PmaCfgMenu) rootNode.getUserObject();

	if (tmp != null) {
	  for (int i = 0; i < tmp.children.size(); i++) {
		PmaCfgMenu menu = (PmaCfgMenu) tmp.children.elementAt(i);

		if (menu == null) {
		  continue;
		}
		if (menu.fFeature == true) {
		  continue;
		}
		if (menu.Mt == 0) {
		  continue;
		}
		if (menu.Mt == 4) {
		  continue;
		}
		if(!(includeSetup || menu.pchMessage[0] != null)) {
		  continue;
		}
		ConfigTreeNode node = new ConfigTreeNode(menu);
		tmp.addNode(node);
		treeModel.insertNodeInto(node, rootNode, count++);
		if (menu.hasChildren()) {
		  addNodesFiltered(treeModel, node,includeSetup);
		}
	  }
	}
  }

  /**
   * Same walk as addNodesFiltered without the feature and message filters; writeMenuSection uses
   * it, so feature menus appear in setup scripts.
   */
  public void addNodes(DefaultTreeModel treeModel, ConfigTreeNode rootNode) {
    int count = 0;
    PmaCfgMenu tmp = (PmaCfgMenu) rootNode.getUserObject();


    if (tmp != null) {
      for (int i = 0; i < tmp.children.size(); i++) {
        PmaCfgMenu menu = (PmaCfgMenu) tmp.children.elementAt(i);

        if (menu == null) {
          continue;
        }
        if (menu.Mt == 0) {
          continue;
        }
        if (menu.Mt == 4) {
          continue;
        }
        ConfigTreeNode node = new ConfigTreeNode(menu);
        tmp.addNode(node);
        treeModel.insertNodeInto(node, rootNode, count++);
        if (menu.hasChildren()) {
          addNodes(treeModel, node);
        }
      }
    }
  }

  ///////////////////////////////////////
  //
  //  Model & menu migration
  //
  ///////////////////////////////////////

  private void mergeMenus(ConfigModel target, Object printerLink) {
	PmaCfgMenu menu1;
	PmaCfgMenu menu2;
	String tag;

	// States for both models are built first, because every mark method below works on them.
	migrateMenus(target);
	migrateMenus(this);

	// target is passed as the old model and this one as the updated model.
	Hashtable status_table = ConfigModel.classifyMenus(target, this);

	/////////////////////////////
	// seperate the menus by status
	/////////////////////////////
	Vector added = keysWithStatus(status_table, "new");

	// New tags that a migrationMap row names as its new tag are skipped here, since migrateValues
	// marks those as redefined.
	for (int i = 0; i < added.size(); i++) {
	  boolean seen = false;
	  tag = (String) added.elementAt(i);

	  for (int k = 0; k < migrationMap.length; k++) {
		if (tag.equals(migrationMap[k][1].trim())) {
		  seen = true;
		}
	  }
	  if (seen) {
		continue;
	  }
	  PmaCfgMenu newMenu = (PmaCfgMenu) menus.get(tag);
	  markNew(newMenu);
	}

	Vector deleted = keysWithStatus(status_table, "old");

	migrateValues(target, deleted, printerLink);

	Vector both = keysWithStatus(status_table, "both");
	for (int i = 0; i < both.size(); i++) {
	  tag = (String) both.elementAt(i);
	  menu1 = (PmaCfgMenu) target.menus.get(tag);
	  menu2 = (PmaCfgMenu) menus.get(tag);
	  // Change records of both menus are cleared before they are compared.
	  menu2.mvClear();
	  menu1.mvClear();
	  try {
		// Menus whose Mt is the same on both sides are merged by kind: 1 by submenus, 2 by option
		// tags, 3 and 6 as integer ranges, 8 and 9 as enumerations; 0, 4, 5, 7 and 10 need no
		// value merge. A changed Mt is recorded in type_changed, with updateState 10.
		if (menu1.Mt == 0 && menu2.Mt == 0) {
		  ;
		}
		else if (menu1.Mt == 1 && menu2.Mt == 1) {
		  compareSubmenus(menu1, menu2);
		}
		else if (menu1.Mt == 2 && menu2.Mt == 2) {
		  mergeMenuPair(target, menu1, menu2);
		}
		else if (menu1.Mt == 3 && menu2.Mt == 3) {
		  mergeIntMenu(target, menu1, menu2);
		}
		else if (menu1.Mt == 4 && menu2.Mt == 4) {
		  ;
		}
		else if (menu1.Mt == 5 && menu2.Mt == 5) {
		  ;
		}
		else if (menu1.Mt == 6 && menu2.Mt == 6) {
		  mergeIntMenu(target, menu1, menu2);
		}
		else if (menu1.Mt == 7 && menu2.Mt == 7) {
		  ;
		}
		else if (menu1.Mt == 8 && menu2.Mt == 8) {
		  mergeEnumMenu(target, menu1, menu2);
		}
		else if (menu1.Mt == 9 && menu2.Mt == 9) {
		  mergeEnumMenu(target, menu1, menu2);
		}
		else if (menu1.Mt == 10 && menu2.Mt == 10) {
		  ;
		}
		else {
		  menu2.type_changed.before = menu1.Mt;
		  menu2.type_changed.after = menu2.Mt;
		  menu2.updateState = 10;
		}
	  }
	  catch (Exception ex) {
		// A failing merge is printed and the loop goes on, still applying the access merge below.
		ex.printStackTrace();
	  }

	  // keep access bit 0 of the new menu, take the other bits from the old one
	  for (int k = 0; k < menu1.fAccess.length; k++) {
		// Example: old 0x0006 and new 0x0001 give 0x0007; old 0x0003 and new 0x0000 give 0x0002.
		menu2.fAccess[k] = (menu1.fAccess[k] & 0xFFFE) | (menu2.fAccess[k] &
			0x1);
	  }
	}

  }

  /**
   * For each tag found only in the old model, finds the migrationMap rows that name it as old tag
   * and, for each loaded column except the last, asks the printer to convert the old value into
   * the new menu. The printerLink parameter is only the message key; the session comes from
   * getPrinterLink(). Old menus that were not redefined are marked deleted.
   */
  private void migrateValues(ConfigModel target, Vector deleted,
							 Object printerLink) {
	String tag;

	for (int i = 0; i < deleted.size(); i++) {
	  tag = (String) deleted.elementAt(i);
	  PmaCfgMenu oldMenu = (PmaCfgMenu) target.menus.get(tag);
	  for (int k = 0; k < this.migrationMap.length; k++) {
		String old_tag = migrationMap[k][0].trim();
		String new_tag = migrationMap[k][1].trim();
		PmaCfgMenu newMenu = (PmaCfgMenu) this.menus.get(new_tag);
		if (!tag.equals(old_tag)) {
		  continue;
		}

		// The last column is excluded from the loop.
		for (int n = 0; n < oldMenu.lValue.length - 1; n++) {
		  if (!target.configLoaded[n]) {
			continue;
		  }
		  if (getPrinterLink() != null) {
			try {
			  newMenu.lValue[n] = queryIntValue(printerLink,
										   getPrinterLink(), old_tag,
										   oldMenu.lValue[n]);
			  // A successful conversion marks both menus redefined and the new one as replaced.
			  markRedefined(oldMenu, newMenu);
			  newMenu.menuReplaced = true;
			}
			catch (NumberFormatException nex) {
			  markRedefined(oldMenu, newMenu);
			  newMenu.printerMigrationFailed = true;
			}
		  }
		  else {
			markRedefined(oldMenu, newMenu);
			newMenu.printerMigrationFailed = true;
		  }
		}
	  }
	  // markRedefined sets updateState 5, which keeps a migrated menu from also being marked
	  // deleted.
	  if (oldMenu.updateState != 5) {
		markDeleted(oldMenu);
	  }
	}
  }

  ///////////////////////////////////////////
  //
  // State markup
  //
  ///////////////////////////////////////////

  private Vector keysWithStatus(Hashtable status_table, String status) {
	// Compares by reference, which matches because classifyMenus stores the literals "old", "both"
	// and "new" and callers pass the same literals.
	String tag;
	Vector v = new Vector();
	Enumeration en = status_table.keys();
	while (en.hasMoreElements()) {
	  tag = (String) en.nextElement();
	  if ( (String) status_table.get(tag) == status) {
		v.addElement(tag);
	  }
	}
	return v;
  }

  /**
   * Compares the children of two menus by tag. Children missing from the new menu are marked
   * removed unless their path depth is 5 or 2, and children missing from the old menu are marked
   * added unless their depth is 5. When the counts differ, only the larger side is searched; with
   * equal counts, positions whose tags differ are checked for additions, then every old child is
   * checked for removal.
   */
  private void compareSubmenus(PmaCfgMenu source, PmaCfgMenu target) {
	if (source.getMenuIndexCount() == 0 &&
		target.getMenuIndexCount() == 0) {
	  return;
	}
	if (source.getMenuIndexCount() > target.getMenuIndexCount()) {
	  for (int i = 0; i < source.getMenuIndexCount(); i++) {
		PmaCfgMenu kid = (PmaCfgMenu) source.children.elementAt(i);
		boolean found = false;
		for (int k = 0; k < target.getMenuIndexCount(); k++) {
		  PmaCfgMenu m = target.getChild(k);
		  if (m == null) {
			continue;
		  }
		  if (m.getTag().equals(kid.getTag())) {
			found = true;
			break;
		  }

		}
		if (! (found)) {
		  MenuPath state_source = findStateFor(source, kid);
		  if (state_source == null) {
			continue;
		  }
		  if (state_source.getDepth() != 5 && state_source.getDepth() !=
			  2) {
			markSubmenuRemoved(source, kid);
		  }
		}
	  }
	}
	else if (target.getMenuIndexCount() > source.getMenuIndexCount()) {
	  for (int i = 0; i < target.getMenuIndexCount(); i++) {
		PmaCfgMenu tkid = (PmaCfgMenu) target.children.elementAt(i);
		boolean found = false;
		for (int k = 0; k < source.getMenuIndexCount(); k++) {
		  PmaCfgMenu m = source.getChild(k);
		  if (m == null) {
			continue;
		  }
		  if (m.getTag().equals(tkid.getTag())) {
			found = true;
			break;
		  }
		}
		if (! (found)) {
		  MenuPath state_tkid = findStateFor(target, tkid);
		  if (state_tkid == null) {
			continue;
		  }
		  if (state_tkid.getDepth() != 5) {
			markSubmenuAdded(target, tkid);
		  }
		}
	  }
	}
	else {
	  for (int i = 0; i < target.getMenuIndexCount(); i++) {
		PmaCfgMenu ttkid = (PmaCfgMenu) target.children.elementAt(i);
		PmaCfgMenu kid = source.getChild(i);
		String tag1 = kid.getTag();
		String tag2 = ttkid.getTag();
		if (!tag1.equals(tag2)) {
		  boolean found = false;
		  for (int k = 0; k < source.getMenuIndexCount(); k++) {
			kid = source.getChild(k);
			if (kid == null) {
			  continue;
			}
			if (kid.getTag().equals(ttkid.getTag())) {
			  found = true;
			  break;
			}
		  }
		  if (! (found)) {
			MenuPath state_tkid = findStateFor(target, ttkid);
			if (state_tkid == null) {
			  continue;
			}
			if (state_tkid.getDepth() != 5) {
			  markSubmenuAdded(target, ttkid);
			}
		  }
		}
	  }
	  for (int i = 0; i < source.getMenuIndexCount(); i++) {
		PmaCfgMenu tkid = (PmaCfgMenu) source.children.elementAt(i);
		boolean found = false;
		for (int k = 0; k < target.getMenuIndexCount(); k++) {
		  PmaCfgMenu m = target.getChild(k);
		  if (m == null) {
			continue;
		  }
		  if (m.getTag().equals(tkid.getTag())) {
			found = true;
			break;
		  }
		}
		if (! (found)) {
		  MenuPath state_tkid = findStateFor(source, tkid);
		  if (state_tkid == null) {
			continue;
		  }
		  if (state_tkid.getDepth() != 5 && state_tkid.getDepth() != 2) {
			markSubmenuRemoved(source, tkid);
		  }
		}
	  }

	}
	return;

  }

  /**
   * True when any column from index 1 up is loaded; column 0 is not counted.
   */
  public boolean hasEnabledSection() {
	boolean result=false;
	for(int i=1;i < configLoaded.length; i++) {
	  result = configLoaded[i];
	  if(result) {
		break;
	  }
	}
	return result;
  }

  // Compares the options of two menus and migrates the selections of the
  // source menu into the new one.
  private void mergeMenuPair(ConfigModel target, PmaCfgMenu source,
							 PmaCfgMenu menu) {
	int k;
	int i;
	boolean found;
	boolean adjusted_default = false;
	PmaCfgMenu kid;
	PmaCfgMenu tmp;
	// Menus without a parent, or whose parent has an empty tag, are left alone.
	if (source.parent == null || source.parent.getTag().length() == 0) {
	  return;
	}
	if (menu.parent == null || menu.parent.getTag().length() == 0) {
	  return;
	}

	  if (source.getMenuIndexCount() == 0 &&
		  menu.getMenuIndexCount() == 0) {
		return;
	  }
	  // The option comparison follows compareSubmenus but records the child names in
	  // optionsRemoved and optionsAdded.
	  if (source.getMenuIndexCount() > menu.getMenuIndexCount()) {
		for (i = 0; i < source.getMenuIndexCount(); i++) {
		  kid = (PmaCfgMenu) source.children.elementAt(i);
		  found = false;
		  for (k = 0; k < menu.getMenuIndexCount(); k++) {
			PmaCfgMenu m = menu.getChild(k);
			if (m == null) {
			  continue;
			}
			if (m.getTag().equals(kid.getTag())) {
			  found = true;
			  break;
			}

		  }
		  if (! (found)) {
			MenuPath state_source = findStateFor(source, kid);
			if (state_source == null) {
			  continue;
			}
			if (state_source.getDepth() != 5) {
			  markOptionRemoved(source, kid);
			  source.optionsRemoved.addElement(kid.getName());
			}
		  }
		}
	  }
	  else if (menu.getMenuIndexCount() >
			   source.getMenuIndexCount()) {
		for (i = 0; i < menu.getMenuIndexCount(); i++) {
		  kid = (PmaCfgMenu) menu.children.elementAt(i);
		  found = false;
		  for (k = 0; k < source.getMenuIndexCount(); k++) {
			PmaCfgMenu m = source.getChild(k);
			if (m == null) {
			  continue;
			}
			if (m.getTag().equals(kid.getTag())) {
			  found = true;
			  break;
			}
		  }
		  if (! (found)) {
			MenuPath state_tkid = findStateFor(menu, kid);
			if (state_tkid == null) {
			  continue;
			}
			if (state_tkid.getDepth() != 5) {
			  markOptionAdded(menu, kid);
			  menu.optionsAdded.addElement(kid.getName());
			}
		  }
		}
	  }
	  else {
		for (i = 0; i < menu.getMenuIndexCount(); i++) {
		  kid = (PmaCfgMenu) menu.children.elementAt(i);
		  tmp = source.getChild(i);
		  String tag1 = tmp.getTag();
		  String tag2 = kid.getTag();
		  if (!tag1.equals(tag2)) {
			found = false;
			for (k = 0; k < source.getMenuIndexCount(); k++) {
			  tmp = source.getChild(k);
			  if (tmp == null) {
				continue;
			  }
			  if (tmp.getTag().equals(kid.getTag())) {
				found = true;
				break;
			  }
			}
			if (! (found)) {
			  MenuPath state_source = findStateFor(menu, kid);
			  if (state_source == null) {
				continue;
			  }
			  if (state_source.getDepth() != 5) {
				markOptionAdded(menu, kid);
				menu.optionsAdded.addElement(kid.getName());
			  }
			}
		  }
		}
		for (i = 0; i < source.getMenuIndexCount(); i++) {
		  kid = (PmaCfgMenu) source.children.elementAt(i);
		  found = false;
		  for (k = 0; k < menu.getMenuIndexCount(); k++) {
			PmaCfgMenu m = menu.getChild(k);
			if (m == null) {
			  continue;
			}
			if (m.getTag().equals(kid.getTag())) {
			  found = true;
			  break;
			}
		  }
		  if (! (found)) {
			MenuPath state_source = findStateFor(source, kid);
			if (state_source == null) {
			  continue;
			}
			if (state_source.getDepth() != 5) {
			  markOptionRemoved(source, kid);
			  source.optionsRemoved.addElement(kid.getName());
			}
		  }
		}

	  }

	  //
	  //  Compare default settings.
	  //

	  if (source.lValue[9] != menu.lValue[9]) {
		if (!((PmaCfgMenu) source.getchildren().get(source.lValue[9])).getTag().equals(
			((PmaCfgMenu) menu.getchildren().get(menu.lValue[9])).getTag())) {
		  adjusted_default = true;
		  menu.defaultValueChanged.before = source.lValue[9];
		  menu.defaultValueChanged.after = menu.lValue[9];
		  markDefaultChanged(menu);
		}
	  }

	  // Unloaded columns take the new default. Columns at the old default also take it, recorded
	  // when the default changed. Custom choices keep their option by tag: with old options a, b,
	  // c and c chosen at index 2, new options a, c give index 1, recorded in adjustedValue as 2
	  // to 1. A chosen option missing from the new list resets to the default.
	  for (i = 0; i < target.configLoaded.length; i++) {
		if (!target.configLoaded[i]) {
		  menu.lValue[i] = menu.lValue[9];
		  continue;
		}
		if (source.lValue[i] == source.lValue[9] && adjusted_default) {
		  menu.lValue[i] = menu.lValue[9];
		  menu.setToDefaultValue[i].before = source.lValue[i];
		  menu.setToDefaultValue[i].after = menu.lValue[9];
		  markSelectionChanged(menu);
		}
		else if (source.lValue[i] == source.lValue[9]) {
		  menu.lValue[i] = menu.lValue[9];
		}
		else {
		  // we now know that this is a custom choice so we only want
		  // to check for transfer beyond the range
		  PmaCfgMenu src_value = source.getChild(source.lValue[i]);
		  boolean found_value = false;
		  boolean adjusted = false;
		  for (k = 0; k < menu.getMenuIndexCount(); k++) {
			PmaCfgMenu m = menu.getChild(k);
			if (m == null || src_value == null) {
			  continue;
			}
			if (m.getTag().equals(src_value.getTag())) {
			  if (k != source.lValue[i]) {
				adjusted = true;
				menu.lValue[i] = k;
				menu.adjustedValue[i].before = source.lValue[i];
				menu.adjustedValue[i].after = menu.lValue[i];
				markSelectionChanged(menu);
			  }
			  found_value = true;
			  break;
			}
		  }
		  if (!found_value) {
			menu.lValue[i] = menu.lValue[9];
			menu.setToDefaultValue[i].before = source.lValue[i];
			menu.setToDefaultValue[i].after = menu.lValue[9];
			markSelectionChanged(menu);
		  }
		  else if (!adjusted) {
			// The same tag at the same index keeps the old index.
			menu.lValue[i] = source.lValue[i];
		  }
		}
	  }
	}

  // Default settings trump adjusted settings
private void mergeEnumMenu(ConfigModel target, PmaCfgMenu source,
						   PmaCfgMenu menu) {
  // lEnumeration lists option values and lValue holds indices into it. Added options are values at
  // differing positions that the old list lacks; removed options are old values missing from the
  // new list. A default change is detected by index in slot 9.
  boolean default_changed = false;
  int i, k;
  if (source.getMenuIndexCount() == 0 &&
	  menu.getMenuIndexCount() == 0) {
	return;
  }

  for (i = 0; i < menu.lEnumeration.length; i++) {
	int option = menu.lEnumeration[i];
	if (i < source.lEnumeration.length && source.lEnumeration[i] != option) {
	  boolean option_included = false;
	  for (k = 0; k < source.lEnumeration.length; k++) {
		if (source.lEnumeration[k] == option) {
		  option_included = true;
		  break;
		}
	  }
	  if (option_included == false) {
		markOptionsAdded(menu);
		menu.optionsAdded.addElement(new Integer(option));
	  }
	}
  }
  for (i = 0; i < source.lEnumeration.length; i++) {
	int option = source.lEnumeration[i];
	boolean found = false;
	for (k = 0; k < menu.lEnumeration.length; k++) {
	  if (option == menu.lEnumeration[k]) {
		found = true;
		break;
	  }
	}
	if (found == false) {
	  markOptionsRemoved(source);
	  source.optionsRemoved.addElement(new Integer(option));
	}
  }

  if (source.lValue[9] != menu.lValue[9]) {
	default_changed = true;
	menu.defaultValueChanged.before = source.lValue[9];
	menu.defaultValueChanged.after = menu.lValue[9];
	markDefaultChanged(menu);
  }

  // For each column except the last: at the old default with a changed default, it takes the new
  // default and the change is recorded. An index equal to the new menu's own index or to the old
  // default takes the new default silently. Otherwise the selected value is looked up in the new
  // list.
  for (int n = 0; n < source.lValue.length - 1; n++) {
	if (source.lValue[n] == source.lValue[9] && default_changed) {
	  menu.lValue[n] = menu.lValue[9];
	  menu.setToDefaultValue[n].before = source.lValue[n];
	  menu.setToDefaultValue[n].after = menu.lValue[9];
	  markSelectionChanged(menu);
	}
	else if (source.lValue[n] == menu.lValue[n] ||
			 source.lValue[n] == source.lValue[9]) {
	  menu.lValue[n] = menu.lValue[9];
	}
	else {
	  int value = source.lEnumeration[source.lValue[n]];

	  // index of the selected value in the new menu
	  int index_of_default = menu.lEnumeration.length;

	  boolean found = false;
	  for (int j = 0; j < menu.lEnumeration.length; j++) {
		if (menu.lEnumeration[j] == value) {
		  found = true;
		  index_of_default = j;
		  break;
		}
	  }

	  // A value the new list lacks resets a loaded column to the default and is recorded; unloaded
	  // columns keep the menu's own value.
	  if (!found) {
		if (!target.configLoaded[n]) {
		  continue;
		}
		else {
		  menu.lValue[n] = menu.lValue[9];
		  menu.setToDefaultValue[n].before = source.lValue[n];
		  menu.setToDefaultValue[n].after = menu.lValue[9];
		  markSelectionChanged(menu);
		}
		continue;
	  }
	  else {
		if (!target.configLoaded[n]) {
		  continue;
		}
		else {
		  // Example: old values 10, 20, 30 with 30 chosen at index 2, new values 10, 30. 30 sits
		  // at index 1 where the old list has 20, so the column becomes 1 and the change is
		  // recorded. When the entries at the found index agree, the old index is kept.
		  if (index_of_default >= source.lEnumeration.length ||
			  source.lEnumeration[index_of_default] !=
			  menu.lEnumeration[index_of_default]) {
			menu.adjustedValue[n].before = menu.lValue[n];
			menu.adjustedValue[n].after = index_of_default;
			menu.lValue[n] = index_of_default;
			markSelectionChanged(menu);
		  }
		  else {
			menu.lValue[n] = source.lValue[n];
		  }
		}
	  }
	}
  }
}

/**
 * Records changes to the default in slot 9, to the range in lMin[9] and lMax[9] and to lInc, then
 * checks each column except the last against the new range. Example: new range 5 to 50 with
 * default 10 and an old loaded value of 60 gives 10, recorded in intDefaultAboveMax as 60 to 10,
 * and markRangeAdjusted is then called.
 */
private void mergeIntMenu(ConfigModel target, PmaCfgMenu source,
						  PmaCfgMenu menu) {
  boolean default_changed = false;
  if (source.lValue[9] != menu.lValue[9]) {
	menu.defaultValueChanged.before = source.lValue[9];
	menu.defaultValueChanged.after = menu.lValue[9];
	default_changed = true;
	markDefaultChanged(menu);
  }

  if (source.lMin[9] != menu.lMin[9] ||
	  source.lMax[9] != menu.lMax[9]) {
	if (source.lMin[9] != menu.lMin[9]) {
	  menu.intMinDefaultChanged.before = source.lMin[9];
	  menu.intMinDefaultChanged.after = menu.lMin[9];
	}
	if (source.lMax[9] != menu.lMax[9]) {
	  menu.intMaxDefaultChanged.before = source.lMax[9];
	  menu.intMaxDefaultChanged.after = menu.lMax[9];
	}
	markIntegerRangeChanged(menu);
  }

  boolean outside_limits = false;

  for (int n = 0; n < menu.lValue.length - 1; n++) {
	// values below minimum
	if (source.lValue[n] < menu.lMin[9]) {
	  if (target.configLoaded[n]) {
		menu.lValue[n] = menu.lValue[9];
		menu.intDefaultBelowMin[n].before = source.lValue[n];
		menu.intDefaultBelowMin[n].after = menu.lValue[n];
		outside_limits = true;
	  }
	}
	else if (source.lValue[n] > menu.lMax[9]) {
	  if (target.configLoaded[n]) {
		menu.lValue[n] = menu.lValue[9];
		menu.intDefaultAboveMax[n].before = source.lValue[n];
		menu.intDefaultAboveMax[n].after = menu.lValue[n];
		outside_limits = true;
	  }
	}
	else if (target.configLoaded[n]) {
	  // In-range values in loaded columns are kept; column 0 follows a changed default only when
	  // it held the old default.
	  menu.lValue[n] = source.lValue[n];

	  if (n == 0 && default_changed) {
		if (source.lValue[0] == source.lValue[9]) {
		  menu.lValue[0] = menu.lValue[9];
		}
	  }
	}
	else {
	  // Unloaded columns take the new default.
	  menu.lValue[n] = menu.lValue[9];
	}
	// Runs once per column and records the same pair each time.
	if (source.lInc != menu.lInc) {
	  menu.incrementChanged.before = source.lInc;
	  menu.incrementChanged.after = menu.lInc;
	}
  }

  // Called after markIntegerRangeChanged, so its hint replaces that one on every path.
  if (outside_limits) {
	markRangeAdjusted(menu);
  }
}

/**
 * Sets updateState and every path to 7 with a hint, and lifts enclosing menus unless this menu is
 * defeated. The mark methods below differ in the code and hint they store and in which existing
 * codes they keep: markSubmenuAdded keeps 7, markSubmenuRemoved keeps 2, markSelectionChanged
 * upgrades only 4, and the parent updates in markOptionAdded and markOptionRemoved keep 1 and 7,
 * or 3.
 */
private void markNew(PmaCfgMenu m) {
  MenuPath state;
  m.updateState = 7;
  for (int i = 0; i < m.states.size(); i++) {
	state = (MenuPath) m.states.elementAt(i);
	state.setDepth(7);
	state.setHint("This is a new menu ");
	if (!m.isDefeated()) {
	  propagateToParents(state);
	}
  }
}

/**
 * Code 2 on every path; compareSubmenus treats codes 2 and 5 as already handled.
 */
private void markDeleted(PmaCfgMenu m) {
  MenuPath state;
  m.updateState = 2;
  for (int i = 0; i < m.states.size(); i++) {
	state = (MenuPath) m.states.elementAt(i);
	state.setDepth(2);
	state.setHint("Deleted from all menus ");
	if (!m.isDefeated()) {
	  propagateToParents(state);
	}
  }
}

/**
 * Only the paths of tkid under target change; parents are lifted only for children that are not
 * defeated and are editable.
 */
private void markSubmenuAdded(PmaCfgMenu target, PmaCfgMenu tkid) {
  MenuPath state;
  Enumeration en = findStatesFor(target, tkid).elements();

  while (en.hasMoreElements()) {
	state = (MenuPath) en.nextElement();
	if (state.getDepth() != 7) {
	  state.setDepth(1);
	  state.setHint("This submenu was added ");
	}
	if (!tkid.isDefeated() && tkid.isEditableMenu()) {
	  propagateToParents(state);
	}
  }
}

/**
 * Returns every path of tkid whose title equals target's tag, or an empty vector for null
 * arguments.
 */
private Vector findStatesFor(PmaCfgMenu target, PmaCfgMenu tkid) {
  Vector v = new Vector();
  MenuPath state;
  if (target == null || tkid == null) {
	return v;
  }

  for (int i = 0; i < tkid.states.size(); i++) {
	state = (MenuPath) tkid.states.elementAt(i);

	if (state.getTitle().equals(target.getTag())) {
	  v.add(state);
	}
  }
  return v;
}

private MenuPath findStateFor(PmaCfgMenu target, PmaCfgMenu tkid) {
  MenuPath result_state = null;

  if (target == null || tkid == null) {
	return result_state;
  }
  // without a matching label the last state examined is returned
  for (int i = 0; i < tkid.states.size(); i++) {
	result_state = (MenuPath) tkid.states.elementAt(i);
	if (result_state.getTitle().equals(target.getTag())) {
	  return result_state;
	}
  }
  return result_state;
}

/**
 * With a null target the first path's depth is used; otherwise the depth of the path titled with
 * target's tag, or 0 when none matches.
 */
public static int getStateCode(PmaCfgMenu target, PmaCfgMenu tkid) {
  int code = 0;
  MenuPath state = null;
  if (target == null || tkid == null) {
	if (tkid != null && tkid.states.size() > 0) {
	  code = ((MenuPath) tkid.states.elementAt(0)).getDepth();
	}
	return code;
  }
  for (int i = 0; i < tkid.states.size(); i++) {
	state = (MenuPath) tkid.states.elementAt(i);
	if (state.getTitle().equals(target.getTag())) {
	  code = state.getDepth();
	  return code;
	}
  }
  return code;
}

/**
 * Same lookup as getStateCode, but returns the hint, or an empty string.
 */
public static String getStateText(PmaCfgMenu target, PmaCfgMenu tkid) {
  String label = "";
  MenuPath state = null;
  if (target == null || tkid == null) {
	if (tkid != null && tkid.states.size() > 0) {
	  label = ( (MenuPath) tkid.states.elementAt(0)).getHint();
	}
	return label;
  }
  for (int i = 0; i < tkid.states.size(); i++) {
	state = (MenuPath) tkid.states.elementAt(i);
	if (state.getTitle().equals(target.getTag())) {
	  label = state.getHint();
	  return label;
	}
  }
  return label;
}

private void markSubmenuRemoved(PmaCfgMenu source, PmaCfgMenu tkid) {
  MenuPath state;
  Vector kid_states = findStatesFor(source, tkid);
  Enumeration en = kid_states.elements();

  while (en.hasMoreElements()) {
	state = (MenuPath) en.nextElement();
	if (state.getDepth() != 2) {
	  state.setDepth(3);
	  state.setHint("This submenu has been removed ");
	}
	if (!tkid.isDefeated() && tkid.isEditableMenu()) {
	  propagateToParents(state);
	}
  }
}

/**
 * Both the old and the new menu get code 5 on every path; migrateValues relies on this to skip
 * markDeleted.
 */
private void markRedefined(PmaCfgMenu source, PmaCfgMenu menu) {
  MenuPath state;
  source.updateState = 5;
  for (int i = 0; i < source.states.size(); i++) {
	state = (MenuPath) source.states.elementAt(i);
	state.setDepth(5);
	state.setHint("This menu has been redefined");
	if (!source.isDefeated()) {
	  propagateToParents(state);
	}
  }
  menu.updateState = 5;
  for (int i = 0; i < menu.states.size(); i++) {
	state = (MenuPath) menu.states.elementAt(i);
	state.setDepth(5);
	state.setHint("This menu has been redefined");
	if (!menu.isDefeated()) {
	  propagateToParents(state);
	}
  }
}

// Mark menu as one that has new options
private void markOptionsAdded(PmaCfgMenu m) {
  MenuPath state;
  m.updateState = 9;
  for (int i = 0; i < m.states.size(); i++) {
	state = (MenuPath) m.states.elementAt(i);
	state.setDepth(9);
	state.setHint("Options have been added");
	if (!m.isDefeated()) {
	  propagateToParents(state);
	}
  }
}

/**
 * Stores 11 in updateState but changes only paths currently at 4, so paths with other codes keep
 * them.
 */
private void markSelectionChanged(PmaCfgMenu m) {
  MenuPath state;
  m.updateState = 11;
  for (int i = 0; i < m.states.size(); i++) {

	state = (MenuPath) m.states.elementAt(i);
	if (state.getDepth() == 4) {
	  state.setDepth(11);
	  state.setHint("Menu selections have changed");
	}
	if (!m.isDefeated() && m.isEditableMenu()) {
	  propagateToParents(state);
	}
  }
}

private void markDefaultChanged(PmaCfgMenu m) {
  MenuPath state;
  m.updateState = 11;
  for (int i = 0; i < m.states.size(); i++) {

	state = (MenuPath) m.states.elementAt(i);
	state.setDepth(11);
	state.setHint("Default menu settings have changed");
	if (!m.isDefeated()) {
	  propagateToParents(state);
	}
  }
}

/**
 * Marks the option's paths under target with 9, then gives the option menu's own paths under each
 * grandparent 9 unless they are already 1 or 7, and lifts those.
 */
private void markOptionAdded(PmaCfgMenu target, PmaCfgMenu tkid) {
  MenuPath state;
  MenuPath ppath;
  Enumeration en = findStatesFor(target, tkid).elements();

  while (en.hasMoreElements()) {
	state = (MenuPath) en.nextElement();
	state.setDepth(9);
	state.setHint("This option has been added");
	if (!tkid.isDefeated()) {
	  // The Parent menu path must have positions
	  // added to them
	  Enumeration pen = findStatesFor(state.getGrandparent(),
									  target).elements();
	  while (pen.hasMoreElements()) {
		ppath = (MenuPath) pen.nextElement();
		if (ppath.getDepth() != 1 && ppath.getDepth() != 7) {
		  ppath.setDepth(9);
		  ppath.setHint("Options have been added");
		}
		if (!tkid.isDefeated()) {
		  propagateToParents(ppath);
		}
	  }

	}
  }
  return;
}

private void markOptionsRemoved(PmaCfgMenu m) {
  MenuPath state;
  m.updateState = 8;
  for (int i = 0; i < m.states.size(); i++) {
	state = (MenuPath) m.states.elementAt(i);
	state.setDepth(8);
	state.setHint("Options have been removed");
	if (!m.isDefeated()) {
	  propagateToParents(state);
	}
  }
}

/**
 * Counterpart of markOptionAdded with code 8; parent paths already at 3 keep their code.
 */
private void markOptionRemoved(PmaCfgMenu target, PmaCfgMenu tkid) {
  MenuPath state;
  MenuPath ppath;
  Enumeration en = findStatesFor(target, tkid).elements();

  while (en.hasMoreElements()) {
	state = (MenuPath) en.nextElement();
	state.setDepth(8);
	state.setHint("This option has been removed ");
	if (!tkid.isDefeated()) {
	  Enumeration pen = findStatesFor(state.getGrandparent(),
									  target).elements();
	  while (pen.hasMoreElements()) {
		ppath = (MenuPath) pen.nextElement();
		if (ppath.getDepth() != 3) {
		  ppath.setDepth(8);
		  ppath.setHint("Options have been removed ");
		}
		if (!tkid.isDefeated()) {
		  propagateToParents(ppath);
		}
	  }

	}
  }
}

/**
 * propagateToParents raises enclosing paths from 0 to this same code 4.
 */
private void markRangeAdjusted(PmaCfgMenu m) {
  MenuPath state;
  m.updateState = 4;
  for (int i = 0; i < m.states.size(); i++) {
	state = (MenuPath) m.states.elementAt(i);
	state.setDepth(4);
	state.setHint("Setting changed to fit within the new range");
	if (!m.isDefeated() && m.isEditableMenu()) {
	  propagateToParents(state);
	}
  }
}

private void markIntegerRangeChanged(PmaCfgMenu m) {
  MenuPath state;
  m.updateState = 4;
  for (int i = 0; i < m.states.size(); i++) {
	state = (MenuPath) m.states.elementAt(i);
	state.setDepth(4);
	state.setHint("Integer range changed");
	if (!m.isDefeated() && m.isEditableMenu()) {
	  propagateToParents(state);
	}
  }
}

// marks the states of the enclosing menus as changed; stops at the first
// defeated or non-editable menu
private void propagateToParents(MenuPath state) {
	// Walks state.menus from last to first; in each menu every path at 0 becomes 4 and an empty
	// hint gets a default text, so stronger codes set earlier are kept.
	for (int i = state.menus.size() - 1; i >= 0; i--) {
		PmaCfgMenu m = (PmaCfgMenu) state.menus.elementAt(i);
		for (int k = 0; k < m.states.size(); k++) {
			MenuPath parent_state = (MenuPath) m.states.elementAt(k);
			if (m.isDefeated()) {
				return;
			}
			if (m.isEditableMenu() == false) {
				return;
			}
			if (parent_state.getDepth() == 0) {
				parent_state.setDepth(4);
			}
			if (parent_state.getHint().length() == 0) {
				parent_state.setHint("Submenus have changed");
			}
		}
	}
}

/**
 * Lists every menu of target that is a parent with a child carrying m's tag, one entry per parent.
 */
private Vector findParentMenus(ConfigModel target, PmaCfgMenu m) {

  Vector pmenus = new Vector();
  Enumeration en = target.getMenuElements();

  while (en.hasMoreElements()) {
	PmaCfgMenu parent = (PmaCfgMenu) en.nextElement();

	if (parent != null && parent.isAParent()) {
	  Enumeration children = parent.getchildren().elements();

	  while (children.hasMoreElements()) {
		PmaCfgMenu child = (PmaCfgMenu) children.nextElement();
		if (m.getTag().equals(child.getTag())) {
		  pmenus.addElement(parent);
		  break;
		}
	  }
	}
  }
  return pmenus;
}

/**
 * Builds m's paths once and keeps them in m.states. For each parent, its own paths are built
 * recursively and copied in reverse into a new path titled with the parent's tag; a menu without
 * parents gets one bare path. Parent paths with no menus produce nothing.
 */
private Vector ensureStates(ConfigModel target, PmaCfgMenu m) {
  Vector pmenus;
  PmaCfgMenu pmen;
  Enumeration en;
  MenuPath p;
  MenuPath ppp;
  if (m.states.size() == 0) {
	pmenus = findParentMenus(target, m);
	if (pmenus.size() > 0) {
	  en = pmenus.elements();
	  while (en.hasMoreElements()) {
		pmen = (PmaCfgMenu) en.nextElement();
		{
		  Enumeration renum = ensureStates(target, pmen).elements();
		  while (renum.hasMoreElements()) {
			p = (MenuPath) renum.nextElement();
			if (p.menus.size() > 0) {
			  ppp = new MenuPath(m);
			  ppp.setTitle(pmen.getTag());
			  for (int i = 0; i < p.menus.size(); i++) {
				ppp.pushMenu( (PmaCfgMenu)
							p.menus.elementAt(p.menus.
											  size() - 1 - i));
			  }
			  m.states.add(ppp);
			}
		  }
		}
	  }
	}
	else {
	  ppp = new MenuPath(m);
	  m.states.add(ppp);
	}
  }
  return m.states;
}

/**
 * Collects the distinct parent paths of m from getPath, skipping non-user parents in user report
 * mode, then appends "/" and m's tag when fqn is set, or its name otherwise; "a/b" becomes "a/b/c"
 * for a menu tagged c.
 */
public Vector getMenuPaths(PmaCfgMenu m, boolean fqn) {
  Vector pmenus = new Vector();

  Enumeration en = menus.elements();
  while (en.hasMoreElements()) {
	PmaCfgMenu parent = (PmaCfgMenu) en.nextElement();
	if (parent == null || parent.getchildren() == null) {
	  continue;
	}
	Enumeration children = parent.getchildren().elements();
	while (children.hasMoreElements()) {
	  PmaCfgMenu child = (PmaCfgMenu) children.nextElement();
	  if (m.getTag().equals(child.getTag())) {
		if (ConfigReportWriter.userMode && !parent.isUserMenu()) {
		  continue;
		}
		if (pmenus.indexOf(PmaCfgMenu.getPath(parent, fqn, ConfigReportWriter.userMode)) == -1) {
		  pmenus.addElement(PmaCfgMenu.getPath(parent, fqn, ConfigReportWriter.userMode));
		}
	  }
	}
  }
  if (pmenus.size() > 0) {
	for (int q = 0; q < pmenus.size(); q++) {
	  String path = (String) pmenus.get(q);
	  String newpath;
	  if (fqn) {
		newpath = path + "/" + m.getTag();
	  }
	  else {
		newpath = path + "/" + m.getName();
	  }
	  pmenus.set(q, newpath);
	}
  }
  return pmenus;
}

/**
 * Example: old tags x, y and updated tags y, z give x old, y both and z new.
 */
public static Hashtable classifyMenus(ConfigModel old, ConfigModel updated) {
  Hashtable status_dict = new Hashtable();

  Enumeration en = old.menus.keys();
  String tag;

  while (en.hasMoreElements()) {
	tag = (String) en.nextElement();
	status_dict.put(tag, "old");
  }

  en = updated.menus.keys();
  while (en.hasMoreElements()) {
	tag = (String) en.nextElement();
	if (status_dict.containsKey(tag)) {
	  status_dict.put(tag, "both");
	}
	else {
	  status_dict.put(tag, "new");
	}
  }
  return status_dict;
}


public void setPrinterModel(int printerModel) {
  this.printerModel = printerModel;
}

public String getLabel() {
  if (printerModel < 0) {
	return "";
  }
  // The code must be a valid index into MODEL_NAMES.
  return PrinterConstants.MODEL_NAMES[printerModel];
}

public PmaCfgMenu getMenu(String tag) {
  return (PmaCfgMenu)menus.get(tag);
}


/**
 * Returns -1 for an unknown tag. For igpswitch with value 4 and at least five children, a fifth
 * child tagged emuligl yields 5 and one tagged emulsgl yields 6; otherwise the stored value for
 * kind is returned. writeMenuLine writes values through this.
 */
public int getValue2(String tag, int kind) {
  PmaCfgMenu controlCodes;
  PmaCfgMenu m;

  if ( (m = getMenu(tag)) == null) {
	return -1;
  }
  if (m.getTag().equals("igpswitch")) {
    if (m.getValue(kind) == 4 && m.children.size() >= 5) {
	  controlCodes = m.getChild(4);
	  if (controlCodes.getTag().equals("emuligl")) {
		return 5;
	  }
	  else if (controlCodes.getTag().equals("emulsgl")) {
		return 6;
	  }
	}
  }
  return m.getValue(kind);
}


public static PmaCfgMenu findMenu(ConfigModel model, String key) {
	return ((PmaCfgMenu)model.menus.get(key));
}

public PmaCfgMenu lookupMenu(PmaCfgMenu m) {
	return ((PmaCfgMenu)menus.get(m));
}

public void putMenu(String key, PmaCfgMenu menu) {
	menus.put(key, menu);
}

public PrinterSession getPrinterLink() {
  return printerLink;
}

public void setPrinterLink(PrinterSession printerLink) {
  this.printerLink = printerLink;
}

////////////////////////
//
//    Printer 'interface' or
//	  platform specific code
//
////////////////////////////////

public void writeMenuSection(int kind,
							 StringWriter w) {
  // Writes nothing when there are no menus or the column is not loaded; otherwise the save menu
  // line comes first, then every menu kept by addNodes in parent-before-child order.
  PmaCfgMenu node;
  if (menus.size() == 0)
	return;
  if (!configLoaded[kind]) {
	return;
  }

  node = findMenu(this, MENU_SAVE);
  writeMenuLine(kind, node, w);

  ConfigTreeNode root = new ConfigTreeNode(node);
  DefaultTreeModel treeModel = new DefaultTreeModel(root);
  addNodes(treeModel, root);

  ConfigTreeNode rootNode = (ConfigTreeNode) treeModel.getRoot();
  Enumeration rte = rootNode.children();
  while (rte.hasMoreElements()) {
	ConfigTreeNode childNode = (ConfigTreeNode) rte.nextElement();
	PmaCfgMenu menu = (PmaCfgMenu) childNode.getUserObject();
	if (menu != null) {
	  writeMenuLine(kind, menu, w);
	}
	writeSubmenusText(childNode, kind, w);
  }
}

public int getPrinterModel() {
  return printerModel;
}

/**
 * Starts from the pair CMX, STD and replaces one or both for model codes 1 to 8; other codes keep
 * the pair. uploadStaticRules passes the result to the store before reading rules.
 */
public String[] getPrinterFamilies() {

	int nType;

	String[] result = new String[2];

	result[0] = "CMX";
	result[1] = "STD";

	nType = getPrinterModel();
	switch (nType) {
	  case 1:
		result[1] = "IBM";
		break;
	  case 2:
		result[0] = "T4K";
		break;
	  case 3:
		result[0] = "T5K";
		break;
	  case 4:
		result[0] = "L10";
		break;
	  case 5:
		result[0] = "L50";
		break;
	  case 6:
		result[0] = "T5K";
		result[1] = "IBM";
		break;
	  case 7:
		result[0] = "P7K";
		result[1] = "IBM";
		break;
	  case 8:
		result[0] = "P7K";
		break;
	  default:
		break;
	}

	return result;
  }

  /**
   * Builds the text script: a start line chosen by printerLanguage (1 selects PTR_SETUP, anything
   * else PTX_SETUP), a CONFIG-DOWNLOAD block for each loaded column from 1 to 8, each non-null
   * name of the first eight as CONFIG-SET_NAME with a 1-based number, CONFIG-POWERUP when
   * powerUpConfig is positive, and the matching end line. Lines end with CR LF.
   */
  public String buildSetupScript(int printerLanguage) {
	String command = "PTX_SETUP";
	String endCommand = "PTX_END";
	if (printerLanguage == 1) {
	  command = "PTR_SETUP";
	  endCommand = "PTR_END";
	}

	StringWriter w = new StringWriter();
	w.write("!" + command + "\r\n");
	for (int i = 1; i < 9; i++) {
	  if (!this.configLoaded[i])
		continue;
	  w.write("CONFIG-DOWNLOAD;" + i + ".\r\n");
	  writeMenuSection(i, w);
	}
	w.write("CONFIG-DOWNLOAD;END.\r\n");
	for (int i = 0; i < 8; i++) {
	  String name = cfgname[i];
	  if (name == null)
		continue;
	  w.write("CONFIG-SET_NAME;" + (i + 1) + "\r\n");
	  w.write(name + "\r\n");
	}
	if (this.powerUpConfig > 0) {
	  w.write("CONFIG-POWERUP;" + this.powerUpConfig + "\r\n");
	}
	w.write(endCommand + "\r\n");
	return w.toString();
  }

  /**
   * Writes the tag, the type text, the value from getValue2 and the access code in hex, separated
   * by tabs; value 3 with access 5 ends in a tab, 3, a tab and 0x5, then CR LF.
   */
  private void writeMenuLine(int kind, PmaCfgMenu m,
							 StringWriter w) {
	String tag1 = m.getTag();
	w.write(tag1 + "\t" +
			m.getTypeAsString() + "\t" +
			java.lang.Integer.toString(getValue2(tag1, kind)) +
			"\t" +
			"0x" + java.lang.Integer.toHexString(m.fAccess[kind]) +
			"\r\n");
  }

  /**
   * Requires a guardsave menu; a non-zero value in column kind counts as saved.
   */
  public boolean isGuardSaved(int kind) {
	PmaCfgMenu guard = getMenu("guardsave");
	return guard.getValue(kind) != 0;
  }

  /**
   * Uploads the requested sections in a fixed order into one buffer and records the buffer size
   * after each in limits, so slot i spans limits[i] to limits[i+1]; skipped sections give empty
   * slots. Example: 100 structure bytes and 50 settings bytes give limits 0, 100, 150, so slot 0
   * is bytes 0 to 99 and slot 1 bytes 100 to 149. Any failing section after the rules returns
   * null.
   */
  private byte[][] uploadSections(Object messageKey, PrinterSession session,
								  boolean[] uploadInterface,boolean includeRules,boolean includeLanguages) {
	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	int[] limits = new int[15];
	byte[][] sections = new byte[14][];
	int len;

	boolean hasMigration;

	limits[0] = 0;

	// Dynamic rules are fetched only when the printer reports RULES_D; a failure is reported, but
	// whatever arrived is still handed to the store.
	if(includeRules) {
	  if (session.hasStatus("RULES_D")) {
		if (!uploadRawSection(messageKey, session, bos,
			"INITRULD", new byte[] {11, 82})) {
		  setObservedMsg(0, resources.getString("errorUploadingDynRulesLong"));
		  setObservedMsg(1, resources.getString("errorUploadingDynRulesShort"));
		  setObservedState("Uploading:msg");
		  notifyListeners();
		}
		try {
		  store.parseRules(new String(bos.toString()));
		}
		catch (java.lang.Exception ex) {
		  ProductFrame.appendErrorMessage(resources.getMessage("dynamicRuleError"));
		}
		// The buffer is cleared so the rule text does not become part of the structure section.
		bos.reset();
	  }
	}

	if(includeRules) {
	  session.tryLock(messageKey);
	  // Static rules arrive as a gzipped file; success sets rulesLoaded.
	  if (!uploadStaticRules(session, "STARULES.GZ")) {
		setObservedMsg(0, resources.getString("errorUploadingStaticRulesLong"));
		setObservedMsg(1, resources.getString("errorUploadingStaticRulesShort"));
		setObservedState("Uploading:msg");
		notifyListeners();
	  }
	  else {
		rulesLoaded = true;
	  }
	  session.setIdleTimeoutFor(messageKey, 0);
	}

	hasMigration = session.hasStatus("MENUMIG");

	//////////////////////////////
	// get the mem menu structure
	//////////////////////////////

	if (uploadInterface[SECTION_STRUCTURE]) {
	  if (!uploadRawSection(messageKey, session,
							bos, "INITCFGS",
							new byte[] {6})) {
		setObservedMsg(0, resources.getString("errorUploadingStructureLong"));
		setObservedMsg(1, resources.getString("errorUploadingStructureShort"));
		setObservedState("Uploading:msg");
		notifyListeners();
		return (byte[][]) null;
	  }
	}
	// Recorded even when the structure was not requested, which leaves slot 0 empty.
	limits[SECTION_STRUCTURE + 1] = bos.size();

	//////////////////////////////////
	// get the mem menu settings
	//////////////////////////////////

	if (uploadInterface[SECTION_SETTINGS]) {
	  session.startTransfer(messageKey, "INITCFGN");
	  session.startTransfer(messageKey, CMD_INIT_GLOBAL);

	  if (!uploadRawSection(messageKey, session,
							bos, "INITCFGV",
							new byte[] {23})) {
		setObservedMsg(0, resources.getString("errorUploadingSettingsLong"));
		setObservedMsg(1, resources.getString("errorUploadingSettingsShort"));
		setObservedState("Uploading:msg");
		notifyListeners();
		return (byte[][]) null;
	  }
	}

	//////////////////////////////////
	// get the mem menu names
	//////////////////////////////////

	limits[SECTION_SETTINGS + 1] = bos.size();
	// Names are uploaded whenever settings are requested; they have no flag of their own.
	if (uploadInterface[SECTION_SETTINGS]) {

	  if (!uploadRawSection(messageKey, session,
							bos, "INITCFGN",
							null)) {
		setObservedMsg(0, resources.getString("errorUploadingNamesLong"));
		setObservedMsg(1, resources.getString("errorUploadingNamesShort"));
		setObservedState("Uploading:msg");
		notifyListeners();
		return (byte[][]) null;
	  }
	}

	//////////////////////////////////
	// get the migration table
	//////////////////////////////////

	limits[SECTION_NAMES + 1] = bos.size();
	// The migration table needs both the settings flag and a MENUMIG status from the printer.
	if (uploadInterface[SECTION_SETTINGS] && hasMigration) {

	  if (!uploadRawSection(messageKey, session, bos,
							CMD_INIT_GLOBAL,
							null)) {
		setObservedMsg(0, resources.getString("migrationTableErrorLong"));
		setObservedMsg(1, resources.getString("migrationTableErrorShort"));
		setObservedState("Uploading:msg");
		notifyListeners();
		return (byte[][]) null;
	  }
	}

	limits[SECTION_MIGRATION + 1] = bos.size();

	if (uploadInterface[SECTION_FEATURES]) {
	  if (!uploadRawSection(messageKey, session, bos,
				"INITFEAT", new byte[] {28})) {
		setObservedMsg(0, resources.getString("errorUploadingFeaturesLong"));
		setObservedMsg(1, resources.getString("errorUploadingFeaturesShort"));
		setObservedState("Uploading:msg");
		notifyListeners();
		return (byte[][]) null;
	  }
	}

	limits[SECTION_FEATURES + 1] = bos.size();
	// Language slots run from 5 to 13, so languageNames may have at most nine entries for the
	// limit indices to fit. Each language's limit is set even when it is not requested, giving an
	// empty slot. The request byte is the language index plus 0x41.
	if(includeLanguages) {
		  for (int kind = 0; kind < ConfigConstants.languageNames.length; kind++) {
			if (uploadInterface[SECTION_FEATURES + 1 + kind]
				&& !uploadRawSection(messageKey, session, bos,
				"INITCFGL", new byte[] {22, (byte) (kind + 0x41)})) {
				setObservedMsg(0, resources.getString("errorUploadingTextLong"));
				setObservedMsg(1, resources.getString("errorUploadingTextShort"));
				setObservedState("Uploading:msg");

				return (byte[][]) null;
			}
			limits[SECTION_FEATURES + 1 + kind + 1] = bos.size();
		  }
	}

	byte[] all = bos.toByteArray();
	// Without includeLanguages the limits past slot 5 stay 0, so those spans are zero or negative
	// and become empty slots.
	for (int i = 0; i < sections.length; i++) {
	  len = limits[i + 1] - limits[i];
	  if (len > 0) {
		sections[i] = new byte[len];
		System.arraycopy(all, limits[i], sections[i], 0, sections[i].length);
	  }
	  else {
		sections[i] = new byte[0];
	  }
	}

	// Language text arrives encoded and is decoded only after the buffer has been sliced.
	if(includeLanguages) {
		setObservedMsg(0, resources.getString("decodingLanguages"));
		setObservedMsg(1, resources.getString("decodingLanguages"));
		setObservedState("Uploading:msg");
		notifyListeners();
		for (int i = SECTION_FEATURES + 1;
		  i < sections.length; i++) {
		  if (sections[i].length > 0) {
			sections[i] = decodeSection(sections[i]);
		  }
		}
	}

	return sections;
  }

  /**
   * Downloads the named file through the session and reads it as gzipped rules; the printer
   * families are given to the store before readRules. Any exception returns false and appends an
   * error message, and a null download returns false without a message.
   */
  boolean uploadStaticRules(PrinterSession session, String fileName) {
    boolean success = false;
    byte[] buf = session.downloadFile(fileName, this);
    if (buf != null) {
      try {
        InputStream sis = null;
        GZIPInputStream is = null;

        sis = new ByteArrayInputStream(buf);
        is = new GZIPInputStream(sis);

        store.setPlatform(getPrinterFamilies());

        success = store.readRules(is, true);
      }
      catch (Exception stex) {
        success = false;
        ProductFrame.appendErrorMessage(resources.getMessage("staticRuleError"));
      }
    }
    return success;
  }

// decodes a raw section as uploaded from the printer
byte[] decodeSection(byte[] buf) {
    // Two layers: PmaEncodedInputStream over the raw bytes, then LzHuffDecodeStream in
    // readDecodedBytes.
    PmaEncodedInputStream fis = new PmaEncodedInputStream(new ByteArrayInputStream(buf));
    return readDecodedBytes(fis);
}

/**
 * Makes a single read of at most 200000 chars and narrows each char to a byte; only what that one
 * read returns is kept, and an IOException gives an empty array.
 */
byte[] readDecodedBytes(InputStream in) {
	LzHuffDecodeStream r = new LzHuffDecodeStream();
	r.clear();
	r.setSource(in);
	char[] cb = new char[200000];
	int n = 0;
	try {
	  n = r.read(cb, 0, cb.length);
	}
	catch (IOException ex) {
	  cb = new char[0];
	}
	byte[] buf = new byte[n];
	for (int k = 0; k < n; k++) {
	  buf[k] = (byte) cb[k];
	}
	return buf;
}

/**
 * Needs at least fourteen slots, non-null up to the features slot. The structure is parsed first
 * because loadAccessEntries only updates menus that already exist; settings, names, the migration
 * map, feature values and language text follow.
 */
public boolean parseSections(byte[][] sections) {
	if (sections.length < 14) {
	  return false;
	}

	if (sections[SECTION_STRUCTURE].length > 0) {
	  setObservedMsg(0, resources.getString("parsingStructureLong"));
	  setObservedMsg(1, resources.getString("parsingStructureShort"));
	  setObservedState("Parsing:msg");
	  notifyListeners();
	  PmaCfgMenu.loadString(this, new InputStreamReader(new
		  ByteArrayInputStream(sections[SECTION_STRUCTURE])), 0);
	}

	if (sections[SECTION_SETTINGS].length > 0) {

	  setObservedMsg(0, resources.getString("parsingSettingsLong"));
	  setObservedMsg(1, resources.getString("parsingSettingsShort"));
	  setObservedState("Parsing:msg");
	  notifyListeners();
	  loadAccessEntries(new InputStreamReader(new ByteArrayInputStream(
		  sections[SECTION_SETTINGS])));
	}

	int pos = 0;
	int linelen;

	if (sections[SECTION_NAMES].length > 0) {

	  setObservedMsg(0, resources.getString("parsingNamesLong"));
	  setObservedMsg(1, resources.getString("parsingNamesShort"));
	  setObservedState("Parsing:msg");
	  notifyListeners();
	  // Names are eight equal lines, and each name is the first cfgnamesize - 1 bytes of its line.
	  // Example: 128 bytes with cfgnamesize 16 give 16-byte lines and 15-character names at
	  // offsets 0, 16, 32 and so on.
	  linelen = sections[SECTION_NAMES].length / 8;
	  for (int i = 1; i <= 8; i++) {
		cfgname[i - 1] = new String(sections[2],
										pos, cfgnamesize - 1);
		pos += linelen;
	  }
	}

	if (sections[SECTION_MIGRATION].length > 0) {
	  setObservedMsg(0, resources.getString("parsingMigrationTable"));
	  setObservedMsg(1, resources.getString("parsingMigrationTable"));
	  setObservedState("Parsing:msg");
	  notifyListeners();
	  // entries are "old new" pairs, each terminated by byte 15
	  int len = 0;
	  // Counting the terminators first sizes the map at one row per pair.
	  for (int i = 0; i < sections[3].length; i++) {
		if (sections[3][i] == 15) {
		  len++;
		}
	  }
	  this.migrationMap = new String[len][2];
	  int q = 0;
	  int lastPos = 0;
	  int ix = 0;
	  byte[] tmp = new byte[16];

	  // A space ends an old tag and byte 15 ends a new tag. Each piece is copied into a 16-byte
	  // space-filled buffer, so "ab cd" followed by byte 15 yields the row {"ab" padded, "cd"
	  // padded}, and readers must trim.
	  for (int i = 0; i < sections[3].length; i++) {

		if (sections[3][i] == ' ' ||
			sections[3][i] == 15) {
		  for (int k = 0; k < tmp.length; k++) {
			tmp[k] = ' ';
		  }

		  System.arraycopy(sections[3], lastPos,
						   tmp, 0, i - lastPos);
		  ix = sections[3][i] == ' ' ? 0 : 1;
		  String ntag = new String(tmp);
		  migrationMap[q][ix] = ntag;
		  if (ix == 1) {
			q++;
		  }
		  lastPos = i + 1;
		}
	  }
	}

	if (sections[SECTION_FEATURES].length > 0) {
	  setObservedMsg(0, resources.getString("parsingFeatureFilesLong"));
	  setObservedMsg(1, resources.getString("parsingFeaturesFilesShort"));
	  setObservedState("Parsing:msg");
	  notifyListeners();
	  loadMenuValues(new InputStreamReader(new
		  ByteArrayInputStream(sections[SECTION_FEATURES])));
	}

	// Slot i holds the text for language i - 5. Null or empty slots are skipped, but the decoding
	// message is still sent for each of them.
	for (int i = SECTION_FEATURES + 1;
		 i < sections.length; i++) {
	  setObservedMsg(0, resources.getString("decodingLanguages"));
	  setObservedMsg(1, resources.getString("decodingLanguages"));
	  setObservedState("Parsing:msg");
	  notifyListeners();
	  if (sections[i] == null) {
		continue;
	  }
	  if (sections[i].length > 0) {
		PmaCfgMenu.loadString(this, new
				   InputStreamReader(new
									 ByteArrayInputStream(sections[
			  i])), i - (SECTION_FEATURES + 1));
		sectionLoaded[i - (SECTION_FEATURES + 1)] = true;
	  }

	}
	setObservedMsg(0, resources.getString("done"));
	setObservedMsg(1, resources.getString("done"));
	setObservedState("Parsing:msg");
	notifyListeners();
	return true;
}

	/**
	 * heading_added, heading_removed and heading_changed only store the heading pair. heading_text
	 * and heading_done also show it, clear shows blanks, and menu shows the current heading, an
	 * arrow and the menu name. Any other action does nothing.
	 */
	public void reportStatus(String action, String menu) {

		boolean report = false;

		String msgLong = "";
		String msgShort = "";

		if (action.equals("heading_added")) {
			headingLong = resources.getString("addedMenusLong");
			headingShort = resources.getString("addedMenusShort");
		}
		else if (action.equals("heading_removed")) {
			headingLong = resources.getString("removedMenusLong");
			headingShort = resources.getString("removedMenusShort");
		}
		else if (action.equals("heading_changed")) {
			headingLong = resources.getString("changedMenusLong");
			headingShort = resources.getString("changedMenusShort");
		}
		else if (action.equals("heading_text")) {
			headingLong = resources.getString("changedTextMessagesLong");
			headingShort = resources.getString("changedTextMessagesShort");
			msgLong = headingLong;
			msgShort = headingShort;
			report = true;
		}
		else if (action.equals("heading_done")) {
			headingLong = resources.getString("reportDoneLong");
			headingShort = resources.getString("reportDoneShort");
			msgLong = headingLong;
			msgShort = headingShort;
			report = true;
		}
		else if (action.equals("clear")) {
			msgLong = " ";
			msgShort = " ";
			report = true;
		}
		else if (action.equals("menu")) {
			msgLong = headingLong + " => " + menu;
			msgShort = headingShort + " => " + menu;
			report = true;
		}

		if (report) {
			setObservedMsg(0, msgLong);
			setObservedMsg(1, msgShort);
			setObservedState("Report:msg");
			notifyListeners();
		}
	}

	public void setSavedLanguages(String[] languages) {
		savedLanguages = languages;
	}

	public String[] getSavedLanguages() {
		return savedLanguages;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date d) {
		lastModified = d;
	}

	public boolean getRefreshPending() {
		return refreshPending;
	}

	public void setRefreshPending(boolean pending) {
		refreshPending = pending;
	}

	public Date getSavedDate() {
		return savedDate;
	}

	public void setSavedDate(Date date) {
		savedDate = date;
	}

}

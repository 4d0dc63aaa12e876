package com.dalvivik.pma.cfg;

import com.dalvivik.pma.ctrlport.RawTextInputStream;
import com.dalvivik.pma.printer.ConnectionWaiter;
import com.dalvivik.pma.printer.PrinterListener;
import com.dalvivik.pma.printer.PrinterMaintenance;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.ProductPreferences;
import com.dalvivik.pma.text.TextDecoder;
import com.dalvivik.pma.util.ConfigEntry;
import com.dalvivik.pma.util.MessageBundle;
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

/**
 * Holds a printer's configuration information. Reads from or writes to a file or printer.
 */
public class PrinterConfig extends ConfigEntry implements ConfigConstants, PrinterListener, ConfigDataSource, Serializable {

	public volatile String fileName;

	public volatile int bytesReceived = 0;

	public java.util.Date lastModified = new java.util.Date();

	private java.util.Date fileDate = null;

	volatile boolean modified = false;

	volatile boolean migrated = false;

	private boolean hideMenuConfig = false;

	public int language = 0;

	public int configNum = 0;

	Hashtable menus = new Hashtable();

	public boolean sectionsPresent[] = { true, false, false, false, false, false, false, false, false };

	public boolean languageLoaded[] = { false, false, false, false, false, false, false, false, false };

	public String languageNames[] = new String[LANGUAGE_TABLE.length];

	public String configNames[] = { "1", "2", "3", "4", "5", "6", "7", "8" };

	public int configNameLength = 16;

	public int powerUpNum = -1;

	volatile int loadState = LOAD_NONE;

	final static int LOAD_NONE = 0;

	final static int LOAD_FROM_PRINTER = 1;

	final static int LOAD_FROM_FILE = 2;

	int printerModel = -1;

	boolean needsSave = false;

	private boolean usesRules;

	public PrinterMaintenance printer = null;

	public Vector pendingItems = new Vector();

	RuleEngine ruleFiles = null;

	public static final int SECTION_STRUCTURE = 0;

	public static final int SECTION_SETTINGS = 1;

	public static final int SECTION_NAMES = 2;

	public static final int SECTION_MIGRATION_TABLE = 3;

	public static final int SECTION_FEATURES = 4;

	/**
	 * migration table: pairs of old menu tag and new menu tag
	 */
	String[][] migrationTable = new String[0][0];

	public static final int MODE_NONE = 0;

	public static final int MODE_UPDATE = 1;

	public static final int MODE_TEXT = 2;

	public static final int MODE_CHANGE = 3;

	public int operationMode = MODE_NONE;

	private String reportHeadingLong = "";

	private String reportHeadingShort = "";

	public static final String MIGRATION_TABLE_COMMAND = "INITCFGG";

	public static final String MENU_GET_COMMAND = "INITMNUI";

	private String[] ruleSetNames = null;

	public static MessageBundle resources = new MessageBundle('e', "com.dalvivik.pma.resources.UpdateLoader");

	/**
	 * options under the save_menu menu to be hidden while we are not connected
	 * to a printer
	 */
	public static final String SAVE_MENU_TAG = "save_menu";

	public static final String OFFLINE_TAG = "offline";

	public static final String OFFLINE_OTHER_TAG = "offline_other";

	public static final String FACTORY_TAG = "factory";

	public static final String HIDDEN_TAG = "hidden1";

	private static final String ADV_USER_TAG = "adv_user";

	private String[] hiddenMenuTags = { SAVE_MENU_TAG, OFFLINE_TAG, OFFLINE_OTHER_TAG, FACTORY_TAG, HIDDEN_TAG };

	public boolean staticRulesLoaded = false;

	public PrinterConfig() {
		ruleFiles = new RuleEngine(this);
	}

	/**
	 * PrinterConfig constructor
	 * 
	 * @param o
	 *            Observer
	 */
	public PrinterConfig(Observer o) {
		this();
		addObserver(o);
	}

	public Enumeration getMenus() {
		return menus.elements();
	}

	/**
	 * getLanguageNames
	 * 
	 * @return String[]
	 */
	public String[] getLanguageNames() {
		return languageNames;
	}

	/**
	 * Set a configuration name
	 * 
	 * @param num
	 *            the configuration number
	 * @param b
	 *            the name
	 */
	void setConfigName(int num, byte b[]) {
		configNames[num] = new String(b);
	}

	/**
	 * Get a configuration name
	 * 
	 * @param num
	 *            the configuration number
	 * @return String
	 */
	String getConfigName(int num) {
		if (num < 0 || num >= configNames.length) {
			return "";
		} else {
			return configNames[num];
		}
	}

	static int skipHeader(byte[] buf, int index) {
		if (index >= buf.length) {
			return buf.length;
		}

		while (buf[index++] != ' ') {
		}

		while (buf[index++] != ' ') {
		}

		return index;

	}

	/**
	 * Save the menu settings to a stream of bytes
	 * 
	 * @param print
	 *            the printer to notify of progress
	 * @param section
	 *            the section to write
	 * @return byte[] the resulting stream
	 */
	public byte[] serializeMenus(PrinterMaintenance print, int section) {
		PmaCfgMenu mnu = null;
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();

		// Ignore this section if no settings were present from the printer
		if (!sectionsPresent[section]) {
			return null;
		}

		mnu = lookupMenu(this, SAVE_MENU_TAG);
		mnu.save(section, bOut, print);
		MenuTreeNode mroot = new MenuTreeNode(mnu);
		DefaultTreeModel dtm = new DefaultTreeModel(mroot);
		this.buildMenuTree(dtm, mroot, true);
		Enumeration enum2 = ((MenuTreeNode) dtm.getRoot()).children();
		while (enum2.hasMoreElements()) {
			MenuTreeNode opt = (MenuTreeNode) enum2.nextElement();
			PmaCfgMenu m = (PmaCfgMenu) opt.getUserObject();
			if (m != null) {
				m.save(section, bOut, print);
			}
			saveChildMenus(opt, section, bOut, print);
		}

		return bOut.toByteArray();
	}

	private void saveChildMenus(MenuTreeNode mnn, int section, OutputStream bOut, PrinterMaintenance print) {
		Enumeration enum2 = mnn.children();
		while (enum2.hasMoreElements()) {
			MenuTreeNode opt = (MenuTreeNode) enum2.nextElement();
			PmaCfgMenu m = (PmaCfgMenu) opt.getUserObject();
			if (m != null) {
				m.save(section, bOut, print);
			}
			if (!opt.isLeaf()) {
				saveChildMenus(opt, section, bOut, print);
			}
		}

	}

	private void writeChildMenus(MenuTreeNode mnn, int section, StringWriter printWriter) {
		Enumeration enum2 = mnn.children();
		while (enum2.hasMoreElements()) {
			MenuTreeNode opt = (MenuTreeNode) enum2.nextElement();
			PmaCfgMenu m = (PmaCfgMenu) opt.getUserObject();
			if (m != null) {
				writeMenuLine(section, m, printWriter);
			}
			if (!opt.isLeaf()) {
				writeChildMenus(opt, section, printWriter);
			}
		}

	}

	public boolean getHideMenuConfig() {
		return (hideMenuConfig);
	}

	public String[] getHiddenMenuTags() {
		return (hiddenMenuTags);
	}

	public void setHideMenuConfig(boolean hideMenuConfig) {
		this.hideMenuConfig = hideMenuConfig;
	}

	public boolean getUsesRules() {
		return (usesRules);
	}

	public void setUsesRules(boolean usesRules) {
		this.usesRules = usesRules;
	}

	/**
	 * Save settings to a file
	 * 
	 * @param f
	 *            the file to save to
	 */
	public void saveToFile(File f) throws IOException {

		String separator = System.getProperty("file.separator");
		ZipOutputStream zos = null;
		InputStream in = null;
		ByteArrayInputStream bIn = null;
		Document dDoc = null;
		String output = null;

		File saveRulesFile = ruleFiles.getStaticRulesFile();
		if (ruleFiles.getDynamicRuleCount() > 0) {
			dDoc = ruleFiles.getDynamicRules();
			XMLOutputter outputter = new XMLOutputter();
			output = outputter.outputString(dDoc);
		}
		File lfFile = null;
		if ((saveRulesFile == null) && (output == null)) {
			lfFile = f;
		} else {
			lfFile = new File(ProductFrame.homeDir + separator + "ptrConfigs.cfg");
		}

		ConfigFiles cf = ConfigFiles.getInstance();
		cf.writeConfig(lfFile, this);

		try {
			if ((saveRulesFile != null) || (output != null)) {
				zos = new ZipOutputStream(new FileOutputStream(f));
				if (saveRulesFile != null) {
					in = new FileInputStream(saveRulesFile);
					PpmUtils.saveToZipFile(zos, in, "srules.xml");
					in.close();
				}
				if (output != null) {
					bIn = new ByteArrayInputStream(output.getBytes());
					PpmUtils.saveToZipFile(zos, bIn, "drules.xml");
					bIn.close();
				}
				in = new FileInputStream(lfFile);
				PpmUtils.saveToZipFile(zos, in, lfFile.getName());
				in.close();

				zos.close();
				if (saveRulesFile != null && saveRulesFile.exists()) {
					saveRulesFile.delete();
				}
				if (lfFile.exists()) {
					lfFile.delete();
				}
			}
		} catch (IOException e) {
			if (in != null) {
				in.close();
			}
			if (zos != null) {
				zos.close();
			}
			if (bIn != null) {
				bIn.close();
			}
			if (lfFile.exists()) {
				lfFile.delete();
			}
			if (saveRulesFile != null && saveRulesFile.exists()) {
				saveRulesFile.delete();
			}
			throw new IOException(e.getMessage());
		}

	}

	void closeEditors() {
		Enumeration menuEnum = getMenus();

		while (menuEnum.hasMoreElements()) {
			PmaCfgMenu m = (PmaCfgMenu) menuEnum.nextElement();
			m.closeEditor();
		}
	}

	/**
	 * Remove the menus (for re-loading)
	 */
	public void clearMenus() {
		menus.clear();
	}

	public Enumeration getMenuKeys() {
		return menus.keys();
	}

	/**
	 * Call dispose on all the menus. Needed to release memory (before garbage
	 * collection).
	 */
	public void releaseResources() {
		PmaCfgMenu m;
		Enumeration menuEnum = menus.elements();

		while (menuEnum.hasMoreElements()) {
			m = (PmaCfgMenu) menuEnum.nextElement();
			if (m != null) {
				m.dispose();
			}
		}

		menus = null;
		configNames = null;
		sectionsPresent = null;
		lastModified = null;
		ruleSetNames = null;
		languageNames = null;
		ruleFiles = null;
		if (pendingItems != null) {
			pendingItems.removeAllElements();
			pendingItems = null;
		}
		printer = null;
		for (int i = 0; i < migrationTable.length; i++) {
			migrationTable[i] = null;
		}
		migrationTable = null;
		reportHeadingLong = null;
		reportHeadingShort = null;
		hiddenMenuTags = null;
		fileDate = null;

	}

	/**
	 * Query the printer for its powerup number
	 * 
	 * @param person
	 *            the owner of the printer transfer
	 * @param print
	 *            the printer to query
	 * @return int the powerup number (-1 if not found)
	 */
	public static int queryPowerUpNumber(Object person, PrinterMaintenance print) {
		byte b[] = new byte[1024];
		byte target[] = null;
		int count = 0;
		int ret = -1;

		print.startTransfer(person, MENU_GET_COMMAND);

		// Ask the printer to send the powerup number
		print.sendText(new String((char) 0x0b + "I" + "bootcfg         "), true);

		byte[] data;
		do {
			// Read the bytes from the printer
			data = print.readTransfer(person, MENU_GET_COMMAND);

			// Store the bytes in our read buffer
			System.arraycopy(data, 0, b, count, data.length);
			count += data.length;
		} while (data[data.length - 1] != 0x06);
		// Ack is last byte

		count--; // Don't count the Ack as part of the data

		print.endTransfer(person, MENU_GET_COMMAND.substring(0, 8) + 'S');

		// ------- Read the reply -------
		target = new byte[count];
		System.arraycopy(b, 0, target, 0, target.length);

		// Parse the powerup number out of the number in ASCII decimal
		try {
			ret = Integer.parseInt(new String(target));
		} catch (NumberFormatException e) {
		}

		return ret;
	}

	/**
	 * Test the given file
	 * 
	 * @param f
	 *            the file
	 * @return boolean true if the file contains a valid configuration
	 */
	public static boolean isConfigFile(File f) {
		boolean success = false;

		try {
			if (hasConfigEntry(f)) {
				success = true;
			}
			// If not a zip file with a config entry
			if (!success) {
				FileInputStream is = new FileInputStream(f);
				// If the contents of the file are a serialized config
				if (isSerializedConfig(is)) {
					success = true;
				}
				is.close();
			}
		} catch (Exception e) {
			success = false;
		}
		return success;
	}

	/**
	 * See whether a zip file contains a config entry
	 * 
	 * @param o
	 *            the zip file or file
	 * @return boolean
	 */
	public static boolean hasConfigEntry(Object o) {
		try {
			// Open the file as a ZIP
			ZipFile xLoad = null;
			if (o instanceof File) {
				xLoad = new ZipFile((File) o);
			} else if (o instanceof ZipFile) {
				xLoad = (ZipFile) o;
			} else {
				return false;
			}

			// Get the config entry
			Enumeration enEntries = xLoad.entries();
			while (enEntries.hasMoreElements()) {
				ZipEntry ze = (ZipEntry) enEntries.nextElement();

				if (!ze.isDirectory() && ze.getName().equals("ptrConfigs.cfg")) {
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * Test to see whether the given stream consists of gzipped serialized
	 * configuration
	 * 
	 * @param stream
	 *            the stream
	 * @return boolean true means the input consists of a serialized
	 *         gzipped configuration
	 */
	public static boolean isSerializedConfig(InputStream stream) {
		boolean success = false;

		try {
			GZIPInputStream zIn = new GZIPInputStream(stream);
			ObjectInputStream oIn = openSettingsStream(zIn);

			PrinterSettings o = (PrinterSettings) oIn.readObject();

			// Successfully read printer settings from the stream
			success = true;
		} catch (Exception e) {
			success = false;
		}

		return success;
	}

	// settings files hold only the program's own classes and core java.lang/java.util types
	private static ObjectInputStream openSettingsStream(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			protected Class resolveClass(ObjectStreamClass desc) throws IOException,
					ClassNotFoundException {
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
					throw new InvalidClassException(desc.getName(),
							"class not allowed in settings file");
				}
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * Ensure that the menus have been loaded
	 * 
	 * @return boolean success
	 */
	public boolean ensureLoaded() {
		if (menus == null || menus.size() == 0) {
			try {
				// Read the byte array
				parseSections(readConfigSections(new File(fileName), 0));
			} catch (IOException e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Read settings from the given file
	 * 
	 * @param f
	 *            the file to read from
	 */
	public byte[][] readConfigSections(File f, int mode) throws IOException {
		byte[][] bBuf = null;

		try {
			bBuf = readSerializedConfig(f);
		} catch (ClassNotFoundException ex) {
			// The file couldn't be loaded as a serialized file
		} catch (IOException ex) {
			throw ex;
		}

		if (bBuf != null) {
			loadState = LOAD_FROM_FILE;
		}
		return bBuf;

	}

	/**
	 * Load serialized settings
	 * 
	 * @param f
	 *            the file to load from
	 * @return byte[][] the sections
	 */
	public byte[][] readSerializedConfig(File f) throws IOException, ClassNotFoundException {
		byte[][] bBuf = new byte[14][];

		FileInputStream fIn = new FileInputStream(f);
		GZIPInputStream zIn = new GZIPInputStream(fIn);
		ObjectInputStream oIn = openSettingsStream(zIn);

		Object o = oIn.readObject(); // Could be a string array of rule files
		if (o instanceof String[]) {
			ruleSetNames = (String[]) o;
			o = oIn.readObject();
		}

		if (o instanceof PrinterSettings) {
			PrinterSettings p = (PrinterSettings) o;
			ConfigSaveObject cobj = (ConfigSaveObject) oIn.readObject();
			powerUpNum = cobj.selectedPwrUpNum;
			hideMenuConfig = cobj.fHide_mCfg_NoNVM;
			language = cobj.selectedLanguage;
			configNum = cobj.selectedCfgNum;
			printerModel = cobj.printerModel;
			bBuf[0] = ((String) oIn.readObject()).getBytes();
			bBuf[1] = concatSections(p.configs); // menu values
			bBuf[2] = concatSections(p.cfgname); // name of configurations
			bBuf[4] = ((String) oIn.readObject()).getBytes();
			bBuf[3] = new byte[0];

			int index = 5;
			byte rdBuf[] = new byte[4];
			while (oIn.read(rdBuf) == 4) {
				int numRead = readInt(rdBuf, 0);
				if (numRead <= 0) {
					break;
				}
				bBuf[index] = new byte[numRead];

				int count = 0;
				while (count < numRead) {
					count += oIn.read(bBuf[index], count, numRead - count);
				}
				bBuf[index] = decodeStream(new ByteArrayInputStream(bBuf[index]));
				index++;
			}
		}

		oIn.close();
		return bBuf;
	}

	/**
	 * Extract the data for all sections from a program file
	 * 
	 * @param f
	 *            the program file
	 * @return byte[][] the sections
	 */
	byte[][] extractSections(ProgramFile f) {
		byte[][] rBuf = new byte[14][];
		rBuf[0] = f.readZipPayload();
		if (rBuf[0] == null) {
			return null;
		}
		rBuf[1] = rBuf[2] = rBuf[3] = rBuf[4] = new byte[0];
		for (int i = 0; i < LANGUAGE_TABLE.length; i++) {
			byte[] buf = f.readZipEntry(i);
			rBuf[5 + i] = f.readZipEntry(i);
			if (buf.length > 0) {
				rBuf[5 + i] = decodeSection(rBuf[5 + i]);
			}
		}

		return rBuf;
	}

	/**
	 * Combine byte arrays into one large array
	 * 
	 * @param input
	 *            the array of arrays
	 */
	public static byte[] concatSections(byte[][] input) {
		int size = 0;

		// Count how large the total array must be
		for (int i = 0; i < input.length; i++) {
			if (input[i] != null) {
				size += input[i].length;
			}

		}

		// Allocate the composite array
		byte[] result = new byte[size];

		// Insert the contents into the composite array
		int nextfree = 0;
		for (int i = 0; i < input.length; i++) {
			if (input[i] != null) {
				System.arraycopy(input[i], 0, result, nextfree, input[i].length);
				nextfree += input[i].length;
			}
		}

		// Convert all nulls to blanks (to make it look like read data)
		for (int i = 0; i < result.length; i++) {
			if (result[i] == 0) {
				result[i] = ' ';
			}
		}
		return result;
	}

	/**
	 * Read an integer from the byte array
	 * 
	 * @param buf
	 *            the byte array
	 * @param i
	 *            the offset
	 * @return the bytes at the given offset as an integer
	 */
	public static int readInt(byte[] buf, int i) {
		return ((buf[i + 3] & 0xFF) << 0) + ((buf[i + 2] & 0xFF) << 8) + ((buf[i + 1] & 0xFF) << 16) + ((buf[i + 0] & 0xFF) << 24);
	}

	void notifyChange(String msg, Object obj) {
		setEntry(msg);
		setChanged();
		notifyObservers(obj);
	}

	public void fireChanged() {
		setChanged();
		notifyObservers();
	}

	/**
	 * Find menus with states having the given type
	 * 
	 * @param type
	 *            the state type
	 * @return Vector the resulting menus
	 */
	Vector findMenusWithState(int type) {
		Vector vRet = new Vector();

		for (Enumeration e = menus.elements(); e.hasMoreElements();) {
			PmaCfgMenu mnu = (PmaCfgMenu) e.nextElement();
			if (mnu.states.size() > 1) {
				for (int i = 0; i < mnu.states.size(); i++) {
					if (((MenuState) mnu.states.elementAt(i)).getType() == type && (!vRet.contains(mnu))) {
						vRet.addElement(mnu);
					}
				}
			} else {
				if (mnu.updateState == type && (!vRet.contains(mnu))) {
					vRet.addElement(mnu);
				}
			}
		}

		return vRet;
	}

	/**
	 * Load language names from the menu items of the display_lan menu
	 * 
	 * @return String[] the language names
	 */
	public String[] loadLanguageNames() {

		PmaCfgMenu mnu = getMenu("display_lan");
		if (mnu == null) {
			return new String[0];
		}

		int max = mnu.children.size();
		languageNames = new String[max];

		// Loop getting the items
		for (int i = 0; i < max; i++) {
			PmaCfgMenu child = mnu.getChild(i);
			languageNames[i] = child.getTag();
		}

		return languageNames;
	}

	/**
	 * Get the language name for the configuration given its 2 char code
	 * 
	 * @param languageCode
	 *            String the 2 character language code
	 * @return String the language name
	 */
	public static String getLanguageName(String languageCode) {
		for (int j = 0; j < LANGUAGE_TABLE.length; j++) {
			if (LANGUAGE_TABLE[j][0].equals(languageCode)) {
				return LANGUAGE_TABLE[j][1];
			}
		}
		return "";
	}

	public static String getLanguageCode(String languageName) {
		for (int j = 0; j < LANGUAGE_TABLE.length; j++) {
			if (LANGUAGE_TABLE[j][1].equals(languageName)) {
				return LANGUAGE_TABLE[j][0];
			}
		}
		return "";
	}

	/**
	 * Get the index of the given language name
	 * 
	 * @param s
	 *            the language name
	 * @return int the index of that language name in languageNames
	 */
	public int indexOfLanguage(String s) {
		int i = 0;

		while (i < languageNames.length && !languageNames[i].equals(s)) {
			i++;
		}

		return i;
	}

	/**
	 * indexOfLanguageName
	 * 
	 * @param s
	 *            String
	 * @return int
	 */
	public int indexOfLanguageName(String s) {
		return indexOfLanguage(getLanguageCode(s));
	}

	/**
	 * Get an array of booleans that have TRUE for the entries for which we have
	 * languages available. Excludes the first entry.
	 * 
	 * @return boolean[] the corresponding array
	 */
	public boolean[] getLanguageSelection() {
		boolean[] select = new boolean[9 + 5];
		if (languageNames == null) {
			languageNames = loadLanguageNames();
		}
		for (int i = 1; i < languageNames.length; i++) {
			select[5 + i] = true;
		}
		return select;
	}

	/**
	 * Read the text for a given language into a string
	 * 
	 * @param b
	 *            the input data
	 * @return String the decoded text
	 */
	public String readText(byte[] b) {
		TextDecoder decoder = new TextDecoder();
		decoder.initialize();
		decoder.setInput(b);

		try {
			StringBuffer sBuf = new StringBuffer();
			char[] cBuf = new char[1024];
			int charlen = decoder.read(cBuf);
			while (charlen > 0) {
				sBuf.append(cBuf, 0, charlen);
				charlen = decoder.read(cBuf);
			}
			return new String(sBuf);
		} catch (IOException e) {
		}
		return "";
	}

	int getConfigNameLength() {
		int configNameLength;
		if (printerModel == 1) {
			configNameLength = 40;
		} else if (printerModel == 7) {
			configNameLength = 24;
		} else {
			configNameLength = 16;
		}
		return configNameLength;
	}

	/**
	 * Read the feature file names
	 * 
	 * @param r
	 *            the reader to read from
	 */
	void parseFeatureFiles(Reader r) {
		String tag = null;
		char[] input = new char[1];

		do {
			tag = readToken(r, 16);
			if (tag != null) {
				PmaCfgMenu m = getMenu(tag);
				if (m != null) {
					tag = readToken(r, 16);
					if (tag.equals("h")) {
						m.fFeature = true;
					} else if (tag.equals("u")) {
						m.fFeature = false;
					}
					try {
						r.read(input, 0, 1);
						int i = Integer.parseInt(new String(input));
						m.lValue[0] = i;
					} catch (IOException e) {
						e.printStackTrace();
					}
					m.fHasFeatureFile = true;
				}
				// Skip to the end of the line
				try {
					while (r.read(input, 0, 1) > 0 && input[0] != '\n') {
						;
					}
				} catch (IOException e) {
				}
			}
		} while (tag != null);
	}

	/**
	 * Read a menu tag
	 * 
	 * @param str
	 *            the input reader
	 * @param tagLength
	 *            the maximum tag length
	 * @return String the tag
	 */
	static String readToken(Reader str, int tagLength) {
		// Read a series of bytes until whitespace found
		int count = 0;
		byte[] bTag = new byte[tagLength];

		try {
			int b = str.read();
			while (b == ' ' || b == '\n') {
				b = str.read();
			}
			if (b != -1) {
				bTag[count++] = (byte) b;
				while (count < tagLength) {
					b = str.read();
					if (b == -1) {
						break;
					}
					if (b == ' ' || b == '\n') {
						break;
					}
					bTag[count++] = (byte) b;
				}
			}
		} catch (Exception e) {
		}

		if (count == 0) {
			return null;
		} else {
			return new String(bTag, 0, count);
		}
	}

	/**
	 * Read the settings section and place each setting in the matching menu
	 * 
	 * @param in
	 *            the reader to read from
	 */
	private void parseSettings(Reader in) {
		PmaCfgMenu mnu = null;

		ConfigSetting s = new ConfigSetting();

		while (s.read(in)) {
			sectionsPresent[s.depth] = true;

			// Variable mnu is the menu
			mnu = getMenu(s.label);

			if (mnu != null) {
				if (mnu.Mt == s.kind) {
					mnu.setValue(s.recordId, s.depth);

					// The menus are stored in separate columns (for each config)
					mnu.fAccess[s.depth] = s.sequence;
					if (mnu.isAdvanced(9)) {
						mnu.fAccess[s.depth] |= 0x100;
					}
				}
			}
			s.reset();
		}

	}

	/**
	 * Read in all the settings; if a menu is found use it, if not then create
	 * it
	 * 
	 * @param newPtr
	 *            PrinterConfig
	 * @param in
	 *            Reader
	 */
	static void parseSettingsInto(PrinterConfig newPtr, Reader in) {
		ConfigSetting s = new ConfigSetting();
		PmaCfgMenu mnu;

		while (s.read(in)) {
			newPtr.sectionsPresent[s.depth] = true;
			// Variable mnu is the menu
			mnu = lookupMenu(newPtr, s.label);
			if ((mnu != null) && (mnu.Mt == s.kind)) {

				mnu.setValue(s.recordId, s.depth);
				mnu.fAccess[s.depth] = s.sequence;

			}

			else {
				mnu = PmaCfgMenu.getMenu(s.label, newPtr, true);
				mnu.Mt = s.kind;
				mnu.setValue(s.recordId, s.depth);
				mnu.fAccess[s.depth] = s.sequence;
			}
			s.reset();
		}

	}

	/**
	 * Inform the menus to copy one value column to another
	 * 
	 * @param src
	 *            the column to copy from
	 * @param dest
	 *            the column to copy to
	 */
	void copyValueColumn(int src, int dest) {
		Enumeration menuEnum = getMenus();
		sectionsPresent[dest] = true;

		while (menuEnum.hasMoreElements()) {
			PmaCfgMenu m = (PmaCfgMenu) menuEnum.nextElement();
			m.lValue[dest] = m.lValue[src];
			if (src == 0) {
				m.fAccess[dest] = m.fAccess[9];
			} else {
				m.fAccess[dest] = m.fAccess[src];
			}
		}
		updateAdvancedUser(getMenu(ADV_USER_TAG), dest);
		// Copy rules from the source to destination
		ruleFiles.copyRulesTo(dest);

		setTitle("update_labels");
		notifyChange("copy:cmd", new Integer(dest));

		modified = true;

	}

	public void updateAdvancedUser(PmaCfgMenu user, int column) {
		if (user != null && user.getTag().equals(ADV_USER_TAG)) {
			if (user.getValue(column) == 1) {
				Enumeration menuEnum = getMenus();

				while (menuEnum.hasMoreElements()) {
					PmaCfgMenu m = (PmaCfgMenu) menuEnum.nextElement();
					if (m.isAdvanced(9)) {
						m.setAdvancedUserEnabled(column, true);
					}
				}
			} else {
				Enumeration menuEnum = getMenus();

				while (menuEnum.hasMoreElements()) {
					PmaCfgMenu m = (PmaCfgMenu) menuEnum.nextElement();
					if (m.isAdvanced(9)) {
						m.setAdvancedUserEnabled(column, false);
					}
				}
			}

			// Re-apply the rules of the menus that depend on the advanced user
			// setting
			PmaCfgMenu m = getMenu("eFormSizeUnit");
			if (m != null) {
				ruleFiles.applyRules(m, column);
			}
			m = getMenu("igpswitch");
			if (m != null) {
				ruleFiles.applyRules(m, column);
			}
			m = getMenu("aplio");
			if (m != null) {
				ruleFiles.applyRules(m, column);
			}
			m = getMenu("eSlewAuto");
			if (m != null) {
				ruleFiles.applyRules(m, column);
			}

		}
	}

	/**
	 * Read a value from a printer interactively
	 * 
	 * @param obj
	 *            the ownership token
	 * @param print
	 *            the printer
	 * @param tag
	 *            the menu tag to read
	 * @param def
	 *            the value to send with the query
	 */
	public static int readPrinterValue(Object obj, PrinterMaintenance print, String tag, int def) throws NumberFormatException {
		byte[] result = sendAndReceive(obj, print, MENU_GET_COMMAND, buildQueryCommand(tag, def));

		if (result != null) {
			return (int) (0xffffffffL & Long.parseLong("0" + new String(result), 16));
		}
		throw new NumberFormatException();
	}

	/**
	 * Build a menu query command
	 * 
	 * @param tag
	 *            the tag to query
	 * @param val
	 *            the value to send
	 * @return the command
	 */
	public static byte[] buildQueryCommand(String tag, int val) {
		byte[] bTag = tag.getBytes();

		byte[] cmd = new byte[26];

		for (int i = 0; i < cmd.length; i++) {
			cmd[i] = ' ';
		}

		// Build the portions of the command

		cmd[0] = (byte) 11;
		cmd[1] = 'N';
		System.arraycopy(bTag, 0, cmd, 2, bTag.length); // label

		// eight upper case hex digits
		String sVal = Long.toString(val + 0x100000000L, 16);
		byte[] bVal = sVal.substring(1).toUpperCase().getBytes();
		System.arraycopy(bVal, 0, cmd, 18, bVal.length); // value

		return cmd;
	}

	/**
	 * sendAndReceive
	 * 
	 * @param obj
	 *            Object
	 * @param print
	 *            PrinterMaintenance
	 * @param cmd
	 *            String
	 * @param msg
	 *            byte[]
	 * @return byte[] the reply without the trailing ACK, or null on timeout
	 */
	public static byte[] sendAndReceive(Object obj, PrinterMaintenance print, String cmd, byte[] msg) {
		boolean failTimeout = false;

		print.startTransfer(obj, cmd);

		// Ask the printer to send the current value
		if (msg != null) {
			print.sendBytes(msg, false, obj);
		}

		long lastTime = System.currentTimeMillis();

		ByteArrayOutputStream bOut = new ByteArrayOutputStream();

		while (!failTimeout) {
			if (print.pollTransfer(obj, cmd) > 0) {
				// Get the bytes from the transfer facility
				byte[] bytes = print.readTransfer(obj, cmd);

				try {
					bOut.write(bytes);
				} catch (IOException e) {
					failTimeout = true;
					continue;
				}
				boolean ack = false;
				for (int i = bytes.length - 1; i >= 0; i--) {
					if (bytes[i] == 0x06) {
						ack = true;
						break;
					}
				}

				// If we got an ACK, stop reading
				if (ack) {
					break;
				} else {
					// Remember the last time some data came back
					lastTime = System.currentTimeMillis();
				}
			} else {
				// No data -- If too much time has passed -- fail
				if (System.currentTimeMillis() - lastTime >= 10000L) {
					failTimeout = true;
				} else {
					// Hang around for something to happen...
					PpmUtils.pause(50);
				}
			}
		}

		print.endTransfer(obj, cmd);

		// Abort on error
		if (failTimeout) {
			return null;
		}

		// ------- Read the reply -------
		byte[] bResult = bOut.toByteArray();
		byte[] bAns = new byte[bResult.length - 1];
		System.arraycopy(bResult, 0, bAns, 0, bAns.length);

		return bAns;
	}

	/**
	 * Mark the sections of the other configuration as present where this one
	 * lacks them, then migrate the other configuration into this one
	 * 
	 * @param other
	 *            the other configuration
	 */
	public void mergeFrom(PrinterConfig other, OutputStream out) {
		for (int i = 0; i < sectionsPresent.length; i++) {
			if (!sectionsPresent[i]) {
				sectionsPresent[i] = other.sectionsPresent[i];
			}
		}

		migrateFrom(other);
	}

	public boolean hasSameIgpSwitch(PrinterConfig other) {
		boolean haveSwitch = false;
		PmaCfgMenu i1 = (PmaCfgMenu) other.menus.get("igpswitch");
		PmaCfgMenu i2 = (PmaCfgMenu) menus.get("igpswitch");
		if ((i1 != null) && (i2 != null)) {
			for (int j = 0; j < i1.getMenuIndexCount(); j++) {
				PmaCfgMenu mnu = (PmaCfgMenu) i1.children.get(j);
				boolean found = false;
				for (int i = 0; i < i2.getMenuIndexCount(); i++) {
					PmaCfgMenu c = i2.getChild(i);
					if (c != null) {
						if (c.getTag().equals(mnu.getTag())) {
							found = true;
							break;
						}
					}
				}
				if (found) {
					haveSwitch = true;
				} else {
					return false;
				}
			}
		}

		return haveSwitch;
	}

	/**
	 * Read all sections from the printer
	 * 
	 * @param print
	 *            the printer to read from
	 */
	public boolean downloadSections(PrinterMaintenance print, boolean sections[]) {
		byte[][] all;

		boolean success = false;
		if (print != null) {
			if (sections[0]) {
				setHideMenuConfig(print.getAvailable() < 3);
				setPrinterModel(print.getModelCode());
				configNameLength = getConfigNameLength();
			}

			bytesReceived = 0;

			all = uploadAllSections(this, print, sections, true, true);
			if (all != null) {
				parseSections(all);
			} else {
				return false;
			}

			powerUpNum = queryPowerUpNumber(this, print);

			loadState = LOAD_FROM_PRINTER;
			modified = true;
			success = true;
		}

		return success;
	}

	/**
	 * Does the printer have menus that the original configuration does not
	 * have
	 * 
	 * @param print
	 *            PrinterMaintenance
	 * @param originalConfig
	 *            PrinterConfig
	 * @return boolean
	 */
	public boolean hasNewMenus(PrinterMaintenance print, PrinterConfig originalConfig) {
		byte[][] all;

		boolean success = false;
		boolean[] sections = new boolean[14];

		operationMode = PrinterConfig.MODE_CHANGE;

		for (int i = 0; i < sections.length; i++) {
			sections[i] = false;
		}

		sections[0] = true;

		// Read only the structure section
		bytesReceived = 0;
		all = uploadAllSections(this, print, sections, false, true);
		if (all != null) {
			parseSections(all);
		}

		boolean newMenusFound = false;
		Hashtable h = PrinterConfig.diffMenuKeys(originalConfig, this);
		for (Enumeration en = h.keys(); en.hasMoreElements();) {
			String strKey = (String) en.nextElement();
			String val = (String) h.get(strKey);
			if (val.equals("new")) {
				newMenusFound = true;
			}
		}

		operationMode = PrinterConfig.MODE_NONE;
		return newMenusFound;

	}

	/**
	 * Open a program file or a serialized configuration file
	 * 
	 * @param f
	 *            the file
	 * @return byte[][] the sections
	 */
	public byte[][] loadConfigFile(File f) {
		byte[][] all = null;
		byte[][] buf = null;

		buf = loadSavedSections(f);
		if (buf != null) {
			return buf;
		}

		// Try to read a serialized config file
		try {
			buf = readConfigSections(f, 0);
		} catch (Exception e) {
		}

		return buf;
	}

	/**
	 * Load the sections from a program file
	 * 
	 * @param f
	 *            the file to load
	 * @return byte[][] the byte array
	 */
	byte[][] loadSavedSections(File f) {
		ProgramFile p = new ProgramFile(f);

		// See if the file is a valid program file
		if (p.getEntries() != null && p.hasDcProgram()) {

			// Read the zipped portion and see if we can read config structure
			// from it
			if (!p.parseZipLayout()) {
				return null;
			}

			return extractSections(p);
		}

		return null;
	}

	/**
	 * Read the menu structure from the given printer
	 * 
	 * @param p
	 *            the printer
	 * @return boolean success
	 */
	public boolean downloadFromPrinter(PrinterMaintenance p) {
		byte[][] all;
		boolean sections[];
		boolean success = false;

		if (p == null) {
			return success;
		}

		if (p != null) {
			ConnectionWaiter w = new ConnectionWaiter(p);
			if (w.waitForConnection()) {
				sections = new boolean[14];
				for (int i = 0; i < sections.length; i++) {
					sections[i] = false;
				}
				sections[0] = true;
				bytesReceived = 0;
				all = uploadAllSections(this, p, sections, false, true);
				if (all != null) {
					parseSections(all);
					success = true;
				}
				w.detach();
			}
		}

		return success;
	}

	public boolean downloadSections(PrinterMaintenance p, boolean[] sections, boolean downloadRules, boolean downloadText) {
		byte[][] all;
		boolean success = false;

		if (p != null) {
			ConnectionWaiter w = new ConnectionWaiter(p);
			if (w.waitForConnection()) {
				if (sections[0]) {
					setHideMenuConfig(p.getAvailable() < 3);
					setPrinterModel(p.getModelCode());
					configNameLength = getConfigNameLength();
				}
				bytesReceived = 0;
				all = uploadAllSections(this, p, sections, downloadRules, downloadText);
				if (all != null) {
					parseSections(all);
					powerUpNum = queryPowerUpNumber(this, p);
					refreshMenuNames();
					loadState = LOAD_FROM_PRINTER;
					modified = true;
					success = true;
				}
				w.detach();
			}
		}

		return success;
	}

	/**
	 * Read the printer's menu structure and select the text sections of the
	 * preferred languages that the printer has
	 * 
	 * @param p
	 *            Printer
	 * @return boolean
	 */
	public boolean downloadLanguages(PrinterMaintenance p, boolean[] sections) {
		boolean status = true;

		operationMode = PrinterConfig.MODE_TEXT;

		if (downloadFromPrinter(p)) {
			String langList[] = loadLanguageNames();
			ProductPreferences pp = ProductFrame.getSharedPreferences();
			for (int i = 1; i < pp.languagePrefs.length; i++) {
				if (pp.languagePrefs[i]) {
					String s = LANGUAGE_TABLE[i][0];

					// find the language to download
					for (int j = 1; j < langList.length; j++) {
						if (langList[j].equals(s)) {
							sections[5 + j] = true;
						}
					}
				}
			}
		} else {
			status = false;
		}

		// restore the operation Mode
		operationMode = PrinterConfig.MODE_NONE;
		return status;
	}

	/**
	 * Export the differences between two configurations
	 * 
	 * @param original
	 *            the configuration before migrating to this new config
	 * @param out
	 *            the output stream to place the report in
	 */
	public void exportTo(PrinterConfig original, OutputStream out) throws IOException {
		DataOutputStream dOut = new DataOutputStream(out);
		new MigrationReport(dOut, original, this).writeReport();
		dOut.close();
	}

	/**
	 * Migrate the other settings into this configuration
	 * 
	 * @param other
	 *            the other config
	 */
	private void migrateFrom(PrinterConfig other) {
		if (other != null)

		{
			setTitle("toggle_menus");
			setEntry("Migrating:cmd");
			fireChanged();

			setValue(0, resources.getString("performingMigrationLong"));
			setValue(1, resources.getString("performingMigrationShort"));
			setEntry("Migrating:msg");
			fireChanged();
			migrateMenus(other, this);

			for (int i = 0; i < configNames.length; i++) {
				configNames[i] = other.configNames[i];
			}
			powerUpNum = other.powerUpNum;

			// All done
			migrated = true;

			setTitle("show");
			setEntry("Migrating:cmd");
			fireChanged();
		}

	}

	/**
	 * Refresh all menu names
	 */
	private void refreshMenuNames() {
		Enumeration e = getMenus();
		while (e.hasMoreElements()) {
			PmaCfgMenu m = (PmaCfgMenu) e.nextElement();
			if (m != null) {
				m.getName();
			}
		}
	}

	/**
	 * @param old
	 *            PrinterConfig
	 */
	private void compareAllMenus(PrinterConfig old) {
		Enumeration e = old.getMenus();
		while (e.hasMoreElements()) {
			PmaCfgMenu m = (PmaCfgMenu) e.nextElement();
			if (m != null) {
				buildStates(old, m);
			}
		}
	}

	/**
	 * @param treeModel
	 *            DefaultTreeModel
	 * @param node
	 *            MenuTreeNode
	 */
	public void buildMenuTree(DefaultTreeModel treeModel, MenuTreeNode node, boolean addValuePanel) {
		PmaCfgMenu mnu = (PmaCfgMenu) node.getUserObject();
		int index = 0;
		if (mnu != null) {
			for (int i = 0; i < mnu.children.size(); ++i) {
				PmaCfgMenu child = (PmaCfgMenu) mnu.children.elementAt(i);
				if ((child != null) && (!child.fFeature)) {
					if (child.Mt != 0 && child.Mt != 4) {
						if (addValuePanel || child.pchMessage[0] != null) {
							MenuTreeNode newNode = new MenuTreeNode(child);
							mnu.addNode(newNode);
							treeModel.insertNodeInto(newNode, node, index++);
							// build nodes
							if (child.hasChildren()) {
								buildMenuTree(treeModel, newNode, addValuePanel);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * @param treeModel
	 *            DefaultTreeModel
	 * @param node
	 *            MenuTreeNode
	 */
	public void buildMenuTreeAll(DefaultTreeModel treeModel, MenuTreeNode node) {
		PmaCfgMenu mnu = (PmaCfgMenu) node.getUserObject();
		int index = 0;
		if (mnu != null) {
			for (int i = 0; i < mnu.children.size(); ++i) {
				PmaCfgMenu child = (PmaCfgMenu) mnu.children.elementAt(i);
				if ((child != null)) {
					if (child.Mt != 0 && child.Mt != 4) {
						MenuTreeNode newNode = new MenuTreeNode(child);
						mnu.addNode(newNode);
						treeModel.insertNodeInto(newNode, node, index++);
						// build nodes
						if (child.hasChildren()) {
							buildMenuTreeAll(treeModel, newNode);
						}
					}
				}
			}
		}
	}

	/**
	 * @param of
	 *            PrinterConfig
	 */
	private void migrateMenus(PrinterConfig of, Object target) {

		compareAllMenus(of);
		compareAllMenus(this);

		// process all "new" menus
		Hashtable h = diffMenuKeys(of, this);
		Vector v = filterKeys(h, "new");
		for (int i = 0; i < v.size(); i++) {
			String key = (String) v.elementAt(i);
			boolean definedInTable = false;
			for (int j = 0; j < migrationTable.length; j++) {
				String newTag = migrationTable[j][1].trim();
				if (key.equals(newTag)) {
					definedInTable = true;
				}
			}
			if (!definedInTable) {
				PmaCfgMenu m = (PmaCfgMenu) menus.get(key);
				markNewMenu(m);
			}
		}

		// Process the migration table for the old menus
		Vector old = filterKeys(h, "old");
		migrateOptionValues(of, old, target);

		// compare menus present in both configurations
		Vector both = filterKeys(h, "both");
		for (int i = 0; i < both.size(); i++) {
			String key = (String) both.elementAt(i);
			PmaCfgMenu m_old = (PmaCfgMenu) of.menus.get(key);
			PmaCfgMenu m_new = (PmaCfgMenu) menus.get(key);
			m_new.mvClear();
			m_old.mvClear();
			try {
				if ((m_old.Mt != 0) || (m_new.Mt != 0)) {
					if ((m_old.Mt == 1) && (m_new.Mt == 1)) {
						compareSubmenus(m_old, m_new);
					} else if ((m_old.Mt == 2) && (m_new.Mt == 2)) {
						compareMenu(of, m_old, m_new);
					} else if ((m_old.Mt == 3) && (m_new.Mt == 3)) {
						compareIntMenu(of, m_old, m_new);
					} else if ((m_old.Mt == 4) && (m_new.Mt == 4)) {
						// not much to check here
					} else if ((m_old.Mt == 5) && (m_new.Mt == 5)) {
						// not much to check here
					} else if ((m_old.Mt == 6) && (m_new.Mt == 6)) {
						compareIntMenu(of, m_old, m_new);
					} else if ((m_old.Mt == 7) && (m_new.Mt == 7)) {
						// not much to check here
					} else if ((m_old.Mt == 8) && (m_new.Mt == 8)) {
						compareEnumMenu(of, m_old, m_new);
					} else if ((m_old.Mt == 9) && (m_new.Mt == 9)) {
						compareEnumMenu(of, m_old, m_new);
					} else if ((m_old.Mt == 10) && (m_new.Mt == 10)) {
						// not much to check here
					} else {
						// changed the type so we cannot compare it
						m_new.type_changed.before = m_old.Mt;
						m_new.type_changed.after = m_new.Mt;
						m_new.updateState = 10;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// keep bit 0 of the new menu's access, take the other bits from the
			// old menu
			for (int j = 0; j < m_old.fAccess.length; j++) {
				m_new.fAccess[j] = m_old.fAccess[j] & 0xfffe | m_new.fAccess[j] & 1;
			}
		}
	}

	private void migrateOptionValues(PrinterConfig of, Vector old, Object target) {
		// Process the migration table: read the values of redefined menus from
		// the printer

		for (int i = 0; i < old.size(); i++) {
			String key = (String) old.elementAt(i);
			PmaCfgMenu m_old = (PmaCfgMenu) of.menus.get(key);
			for (int j = 0; j < migrationTable.length; j++) {
				String oldTag = migrationTable[j][0].trim();
				String newTag = migrationTable[j][1].trim();
				PmaCfgMenu m_new = (PmaCfgMenu) menus.get(newTag);
				if (key.equals(oldTag)) {
					for (int k = 0; k < (m_old.lValue.length - 1); k++) {
						// only migrate the sections that we have
						if (of.sectionsPresent[k]) {
							if (getPrinter() != null) {
								try {
									m_new.lValue[k] = readPrinterValue(target, getPrinter(), oldTag, m_old.lValue[k]);
									markRedefined(m_old, m_new);
									m_new.menuReplaced = true;
								} catch (NumberFormatException e) {
									markRedefined(m_old, m_new);
									m_new.printerMigrationFailed = true;
								}
							}

							else {
								markRedefined(m_old, m_new);
								m_new.printerMigrationFailed = true;
							}

						}
					}
				}
			}

			// menus marked as redefined are not marked as deleted
			if (m_old.updateState != 5) {
				markDeleted(m_old);
			}
		}
	}

	/**
	 * Filter out menu keys of a certain type
	 * 
	 * @param h
	 *            the hashtable
	 * @param type
	 *            the menu type
	 * @return Vector the corresponding menu keys
	 */
	private Vector filterKeys(Hashtable h, String type) {
		Vector v = new Vector();
		Enumeration en = h.keys();
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement();
			String val = (String) h.get(key);
			if (val == type) {
				v.addElement(key);
			}
		}
		return v;
	}

	/**
	 * @param m_old
	 *            PmaCfgMenu
	 * @param m_new
	 *            PmaCfgMenu
	 */
	private void compareSubmenus(PmaCfgMenu m_old, PmaCfgMenu m_new) {
		if ((m_old.getMenuIndexCount() == 0 && m_new.getMenuIndexCount() == 0)) {
			return;
		}

		// new menu has fewer options now
		if (m_old.getMenuIndexCount() > m_new.getMenuIndexCount()) {
			for (int j = 0; j < m_old.getMenuIndexCount(); j++) {
				PmaCfgMenu oldChild = (PmaCfgMenu) m_old.children.elementAt(j);
				boolean foundit = false;
				for (int i = 0; i < m_new.getMenuIndexCount(); i++) {
					PmaCfgMenu child = m_new.getChild(i);
					if (child == null)
						continue;
					if (child.getTag().equals(oldChild.getTag())) {
						foundit = true;
						break;
					}
				}
				if (!foundit) {
					MenuState oldState = findState(m_old, oldChild);
					if (oldState != null) {
						if (oldState.getType() != 5 || oldState.getType() != 2) {
							markSubmenuRemoved(m_old, oldChild);
						}
					}
				}
			}
		} else if (m_new.getMenuIndexCount() > m_old.getMenuIndexCount()) {
			for (int j = 0; j < m_new.getMenuIndexCount(); j++) {
				PmaCfgMenu newChild = (PmaCfgMenu) m_new.children.elementAt(j);
				boolean foundit = false;
				for (int i = 0; i < m_old.getMenuIndexCount(); i++) {
					PmaCfgMenu child = m_old.getChild(i);
					if (child == null)
						continue;
					if (child.getTag().equals(newChild.getTag())) {
						foundit = true;
						break;
					}
				}
				if (!foundit) {
					MenuState newState = findState(m_new, newChild);
					if (newState != null) {
						if (newState.getType() != 5) {
							markSubmenuAdded(m_new, newChild);
						}
					}
				}
			}
		} else {
			// they're the same length but they may be in different orders
			for (int j = 0; j < m_new.getMenuIndexCount(); j++) {
				PmaCfgMenu newChild = (PmaCfgMenu) m_new.children.elementAt(j);
				if (!m_old.getChild(j).getTag().equals(newChild.getTag())) {
					// look for the child in the old
					boolean foundit = false;
					for (int i = 0; i < m_old.getMenuIndexCount(); i++) {
						PmaCfgMenu child = m_old.getChild(i);
						if (child == null)
							continue;
						if (child.getTag().equals(newChild.getTag())) {
							foundit = true;
							break;
						}
					}
					if (!foundit) {
						MenuState newState = findState(m_new, newChild);
						if (newState != null) {
							if (newState.getType() != 5) {
								markSubmenuAdded(m_new, newChild);
							}
						}
					}
				}
			}

			for (int j = 0; j < m_old.getMenuIndexCount(); j++) {
				PmaCfgMenu oldChild = (PmaCfgMenu) m_old.children.elementAt(j);
				boolean foundit = false;
				for (int i = 0; i < m_new.getMenuIndexCount(); i++) {
					PmaCfgMenu child = m_new.getChild(i);
					if (child == null)
						continue;
					if (child.getTag().equals(oldChild.getTag())) {
						foundit = true;
						break;
					}
				}
				if (!foundit) {
					MenuState oldState = findState(m_old, oldChild);
					if (oldState != null) {
						if (oldState.getType() != 5 || oldState.getType() != 2) {
							markSubmenuRemoved(m_old, oldChild);
						}
					}
				}
			}

		}
	}

	public boolean hasConfigSections() {
		boolean rs = false;
		for (int i = 1; i < sectionsPresent.length; i++) {
			rs = sectionsPresent[i];
			if (rs) {
				break;
			}
		}

		return rs;
	}

	/**
	 * @param of
	 *            PrinterConfig
	 * @param m_old
	 *            PmaCfgMenu
	 * @param m_new
	 *            PmaCfgMenu
	 */
	private void compareMenu(PrinterConfig of, PmaCfgMenu m_old, PmaCfgMenu m_new) {
		boolean defaultChanged = false;

		// only menus below the top level are compared
		if ((m_old.parent != null) && (m_old.parent.getTag().length() != 0)) {
			if ((m_new.parent != null) && (m_new.parent.getTag().length() != 0)) {
				// do we have no children in either menu
				if ((m_old.getMenuIndexCount() == 0 && m_new.getMenuIndexCount() == 0)) {
					return;
				}

				// new menu has fewer options now
				if (m_old.getMenuIndexCount() > m_new.getMenuIndexCount()) {
					for (int j = 0; j < m_old.getMenuIndexCount(); j++) {
						PmaCfgMenu oldChild = (PmaCfgMenu) m_old.children.elementAt(j);
						boolean foundit = false;
						for (int i = 0; i < m_new.getMenuIndexCount(); i++) {
							PmaCfgMenu child = m_new.getChild(i);
							if (child == null)
								continue;
							if (child.getTag().equals(oldChild.getTag())) {
								foundit = true;
								break;
							}
						}
						if (!foundit) {
							MenuState oldState = findState(m_old, oldChild);
							if (oldState != null) {
								if (oldState.getType() != 5) {
									markOptionRemoved(m_old, oldChild);
									m_old.optionsRemoved.addElement(oldChild.getName());
								}
							}
						}
					}
				} else if (m_new.getMenuIndexCount() > m_old.getMenuIndexCount()) {
					for (int j = 0; j < m_new.getMenuIndexCount(); j++) {
						PmaCfgMenu newChild = (PmaCfgMenu) m_new.children.elementAt(j);
						boolean foundit = false;
						for (int i = 0; i < m_old.getMenuIndexCount(); i++) {
							PmaCfgMenu child = m_old.getChild(i);
							if (child == null)
								continue;
							if (child.getTag().equals(newChild.getTag())) {
								foundit = true;
								break;
							}
						}
						if (!foundit) {
							MenuState newState = findState(m_new, newChild);
							if (newState != null) {
								if (newState.getType() != 5) {
									markOptionAdded(m_new, newChild);
									m_new.optionsAdded.addElement(newChild.getName());
								}
							}
						}
					}
				} else {
					// they're the same length but they may be in different orders
					for (int j = 0; j < m_new.getMenuIndexCount(); j++) {
						PmaCfgMenu newChild = (PmaCfgMenu) m_new.children.elementAt(j);
						PmaCfgMenu oldChild = m_old.getChild(j);
						if (!oldChild.getTag().equals(newChild.getTag())) {
							// look for the child in the old
							boolean foundit = false;
							for (int i = 0; i < m_old.getMenuIndexCount(); i++) {
								oldChild = m_old.getChild(i);
								if (oldChild == null)
									continue;
								if (oldChild.getTag().equals(newChild.getTag())) {
									foundit = true;
									break;
								}
							}
							if (!foundit) {
								MenuState oldState = findState(m_old, oldChild);
								if (oldState != null) {
									if (oldState.getType() != 5) {
										markOptionAdded(m_new, newChild);
										m_new.optionsAdded.addElement(newChild.getName());
									}
								}
							}
						}
					}
					for (int j = 0; j < m_old.getMenuIndexCount(); j++) {
						PmaCfgMenu oldChild = (PmaCfgMenu) m_old.children.elementAt(j);
						boolean foundit = false;
						for (int i = 0; i < m_new.getMenuIndexCount(); i++) {
							PmaCfgMenu child = m_new.getChild(i);
							if (child == null)
								continue;
							if (child.getTag().equals(oldChild.getTag())) {
								foundit = true;
								break;
							}
						}
						if (!foundit) {
							MenuState oldState = findState(m_old, oldChild);
							if (oldState != null) {
								if (oldState.getType() != 5) {
									markOptionRemoved(m_old, oldChild);
									m_old.optionsRemoved.addElement(oldChild.getName());
								}
							}
						}
					}
				}

				// Check the new default value
				if (m_old.lValue[9] != m_new.lValue[9]
						&& !((PmaCfgMenu) m_old.getchildren().get(m_old.lValue[9])).getTag().equals(((PmaCfgMenu) m_new.getchildren().get(m_new.lValue[9])).getTag())) {
					defaultChanged = true;
					m_new.defaultValueChanged.before = m_old.lValue[9];
					m_new.defaultValueChanged.after = m_new.lValue[9];
					markDefaultChanged(m_new);
				}
				// now for each different config validate the setting.
				for (int i = 0; i < of.sectionsPresent.length; i++) {
					// check to see that we have these sections
					if (of.sectionsPresent[i]) {
						if (m_old.lValue[i] == m_old.lValue[9] && defaultChanged) {
							// set to the new default
							m_new.lValue[i] = m_new.lValue[9];
							m_new.setToDefaultValue[i].before = m_old.lValue[i];
							m_new.setToDefaultValue[i].after = m_new.lValue[9];
							markSelectionChanged(m_new);
						} else if (m_old.lValue[i] != m_old.lValue[9]) {
							PmaCfgMenu oldChild = m_old.getChild(m_old.lValue[i]);
							boolean foundit = false;
							boolean foundAdjust = false;
							for (int j = 0; j < m_new.getMenuIndexCount(); j++) {
								PmaCfgMenu child = m_new.getChild(j);
								if (child == null || oldChild == null)
									continue;
								if (child.getTag().equals(oldChild.getTag())) {
									foundit = true;
									// if the index differs then modify the new
									// value and log the change
									if (j != m_old.lValue[i]) {
										m_new.lValue[i] = j;
										m_new.adjustedValue[i].before = m_old.lValue[i];
										m_new.adjustedValue[i].after = m_new.lValue[i];
										foundAdjust = true;
										markSelectionChanged(m_new);
									} else {
										m_new.lValue[i] = m_old.lValue[i];
									}
									break;
								}
							}
							if (foundAdjust) {
							}
							else if (!foundAdjust && foundit) {
							}

							// if not found then set to default.
							else {
								m_new.lValue[i] = m_new.lValue[9];
								m_new.setToDefaultValue[i].before = m_old.lValue[i];
								m_new.setToDefaultValue[i].after = m_new.lValue[9];
								markSelectionChanged(m_new);
							}
						}
						else {
							m_new.lValue[i] = m_new.lValue[9];
						}
					}
					// else we don't have this section
					else {
						m_new.lValue[i] = m_new.lValue[9];
					}
				}

			}
		}
	}

	/**
	 * @param of
	 *            PrinterConfig
	 * @param m_old
	 *            PmaCfgMenu
	 * @param m_new
	 *            PmaCfgMenu
	 */
	private void compareEnumMenu(PrinterConfig of, PmaCfgMenu m_old, PmaCfgMenu m_new) {
		boolean defaultChanged = false;

		if ((m_old.getMenuIndexCount() == 0 && m_new.getMenuIndexCount() == 0)) {
			return;
		}

		// checking for new options
		for (int i = 0; i < m_new.lEnumeration.length; i++) {
			int newVal = m_new.lEnumeration[i];

			if (i < m_old.lEnumeration.length) {
				if (m_old.lEnumeration[i] != newVal) {
					boolean foundit = false;
					for (int j = 0; j < m_old.lEnumeration.length; j++) {
						if (m_old.lEnumeration[j] == newVal) {
							foundit = true;
							break;
						}
					}
					// isn't in the old file
					if (!foundit) {
						markOptionsAdded(m_new);
						m_new.optionsAdded.addElement(new Integer(newVal));
					}
				}
			}
		}
		// checking for old options
		for (int i = 0; i < m_old.lEnumeration.length; i++) {
			int oldVal = m_old.lEnumeration[i];
			boolean foundit = false;
			for (int j = 0; j < m_new.lEnumeration.length; j++) {
				if (oldVal == m_new.lEnumeration[j]) {
					foundit = true;
					break;
				}
			}
			// isn't in the new file
			if (!foundit) {
				markOptionsRemoved(m_old);
				m_old.optionsRemoved.addElement(new Integer(oldVal));
			}
		}

		if (m_old.lValue[9] != m_new.lValue[9]) {
			defaultChanged = true;
			m_new.defaultValueChanged.before = m_old.lValue[9];
			m_new.defaultValueChanged.after = m_new.lValue[9];

			markDefaultChanged(m_new);
		}

		// now for each different config compare.
		for (int i = 0; i < (m_old.lValue.length - 1); i++) {
			if (m_old.lValue[i] == m_old.lValue[9] && (defaultChanged)) {
				// set to the default loaded from the printer
				m_new.lValue[i] = m_new.lValue[9];
				m_new.setToDefaultValue[i].before = m_old.lValue[i];
				m_new.setToDefaultValue[i].after = m_new.lValue[9];
				markSelectionChanged(m_new);
			} else if (m_old.lValue[i] != m_new.lValue[i] && m_old.lValue[i] != m_old.lValue[9]) {
				// get the old enum
				int oldenum = m_old.lEnumeration[m_old.lValue[i]];
				// find the corresponding enum to set the value;
				int findIntValue = m_new.lEnumeration.length;
				boolean foundit = false;
				for (int j = 0; j < m_new.lEnumeration.length; j++) {
					if (m_new.lEnumeration[j] == oldenum) {
						findIntValue = j;
						foundit = true;
						break;
					}
				}
				if (foundit) {
					if (of.sectionsPresent[i]) {
						if (findIntValue != m_old.lValue[i]) {
							m_new.adjustedValue[i].before = m_new.lValue[i];
							m_new.adjustedValue[i].after = findIntValue;
							m_new.lValue[i] = findIntValue;
							markSelectionChanged(m_new);
						} else {
							m_new.lValue[i] = m_old.lValue[i];
						}
					}
				}
				// if we do not have the value then set to the default value
				// loaded from the printer
				else {
					if (of.sectionsPresent[i]) {
						m_new.lValue[i] = m_new.lValue[9];
						m_new.setToDefaultValue[i].before = m_old.lValue[i];
						m_new.setToDefaultValue[i].after = m_new.lValue[9];
						markSelectionChanged(m_new);
					}
				}

			}

			else {
				// set to the default loaded from the printer
				m_new.lValue[i] = m_new.lValue[9];
			}
		}

	}

	/**
	 * @param of
	 *            PrinterConfig
	 * @param m_old
	 *            PmaCfgMenu
	 * @param m_new
	 *            PmaCfgMenu
	 */
	private void compareIntMenu(PrinterConfig of, PmaCfgMenu m_old, PmaCfgMenu m_new) {

		boolean defaultChanged = false;

		if (m_old.lValue[9] != m_new.lValue[9]) {
			m_new.defaultValueChanged.before = m_old.lValue[9];
			m_new.defaultValueChanged.after = m_new.lValue[9];
			defaultChanged = true;

			markDefaultChanged(m_new);
		}

		if (m_old.lMin[9] != m_new.lMin[9] || m_old.lMax[9] != m_new.lMax[9]) {
			if (m_old.lMin[9] != m_new.lMin[9]) {
				m_new.intMinDefaultChanged.before = m_old.lMin[9];
				m_new.intMinDefaultChanged.after = m_new.lMin[9];
			}

			if (m_old.lMax[9] != m_new.lMax[9]) {
				m_new.intMaxDefaultChanged.before = m_old.lMax[9];
				m_new.intMaxDefaultChanged.after = m_new.lMax[9];
			}

			markRangeChanged(m_new);
		}

		// now for each different config compare.
		boolean foundError = false;
		for (int i = 0; i < (m_old.lValue.length - 1); i++) {
			// below the new range
			if (m_old.lValue[i] < m_new.lMin[9]) {

				if (of.sectionsPresent[i]) {
					m_new.lValue[i] = m_new.lValue[9];
					m_new.intDefaultBelowMin[i].before = m_old.lValue[i];
					m_new.intDefaultBelowMin[i].after = m_new.lValue[i];
					foundError = true;
				}
			}
			// above the new range
			else if (m_old.lValue[i] > m_new.lMax[9]) {
				if (of.sectionsPresent[i]) {
					m_new.lValue[i] = m_new.lValue[9];
					m_new.intDefaultAboveMax[i].before = m_old.lValue[i];
					m_new.intDefaultAboveMax[i].after = m_new.lValue[i];
					foundError = true;
				}
			}
			else {
				if (of.sectionsPresent[i]) {
					m_new.lValue[i] = m_old.lValue[i];
					if (i == 0 && (defaultChanged)) {
						if (m_old.lValue[0] == m_old.lValue[9]) {
							m_new.lValue[0] = m_new.lValue[9];

						}
					}
				}

				else
					m_new.lValue[i] = m_new.lValue[9];
			}
			// increment changed
			if (m_old.lInc != m_new.lInc) {
				m_new.incrementChanged.before = m_old.lInc;
				m_new.incrementChanged.after = m_new.lInc;
			}
		}

		if (foundError) {
			markRangeFit(m_new);
		}

	}

	/**
	 * @param m_new
	 *            PmaCfgMenu
	 */
	private void markNewMenu(PmaCfgMenu m_new) {
		m_new.updateState = 7;
		for (int map = 0; map < m_new.states.size(); map++) {
			MenuState mn = (MenuState) m_new.states.elementAt(map);
			mn.setType(7);
			mn.setText("This is a new menu ");
			if (!m_new.isDefeated())
				propagateStates(mn);
		}
	}

	/**
	 * @param m_old
	 *            PmaCfgMenu
	 */
	private void markDeleted(PmaCfgMenu m_old) {
		m_old.updateState = 2;
		for (int map = 0; map < m_old.states.size(); map++) {
			MenuState mn = (MenuState) m_old.states.elementAt(map);
			mn.setType(2);
			mn.setText("Deleted from all menus ");
			if (!m_old.isDefeated())
				propagateStates(mn);
		}
	}

	/**
	 * Mark every state of new_child that has parent new_parent as a new
	 * submenu
	 * 
	 * @param new_parent
	 *            PmaCfgMenu
	 * @param new_child
	 *            PmaCfgMenu
	 */
	private void markSubmenuAdded(PmaCfgMenu new_parent, PmaCfgMenu new_child) {
		Vector v = getStatesFor(new_parent, new_child);
		for (Enumeration e = v.elements(); e.hasMoreElements();) {
			MenuState mn = (MenuState) e.nextElement();
			if (mn.getType() != 7) {
				mn.setType(1);
				mn.setText("This submenu was added ");
			}
			if (!new_child.isDefeated() && new_child.isEditableMenu())
				propagateStates(mn);

		}
	}

	/**
	 * @param parent
	 *            PmaCfgMenu
	 * @param child
	 *            PmaCfgMenu
	 * @return Vector
	 */
	private Vector getStatesFor(PmaCfgMenu parent, PmaCfgMenu child) {
		Vector v = new Vector();
		if (parent == null || child == null) {
			return v;
		}
		for (int map = 0; map < child.states.size(); map++) {
			MenuState mn = (MenuState) child.states.elementAt(map);
			if (mn.getParentTag().equals(parent.getTag())) {
				v.add(mn);
			}
		}
		return v;
	}

	/**
	 * @param parent
	 *            PmaCfgMenu
	 * @param child
	 *            PmaCfgMenu
	 * @return MenuState the state of child under parent, else the last state
	 *         of child
	 */
	private MenuState findState(PmaCfgMenu parent, PmaCfgMenu child) {
		MenuState mn = null;
		if (parent == null || child == null) {
			return mn;
		}
		for (int map = 0; map < child.states.size(); map++) {
			mn = (MenuState) child.states.elementAt(map);
			if (mn.getParentTag().equals(parent.getTag())) { return mn; }
		}

		return mn;
	}

	public static int getStateType(PmaCfgMenu parent, PmaCfgMenu child) {
		int type = 0;
		MenuState mn = null;
		if (parent == null || child == null) {
			if (child != null && child.states.size() > 0) {
				mn = (MenuState) child.states.elementAt(0);
				type = mn.getType();
			}

			return type;
		}
		for (int map = 0; map < child.states.size(); map++) {
			mn = (MenuState) child.states.elementAt(map);
			if (mn.getParentTag().equals(parent.getTag())) {
				type = mn.getType();
				break;
			}
		}

		return type;
	}

	public static String getStateText(PmaCfgMenu parent, PmaCfgMenu child) {
		String text = "";
		MenuState mn = null;
		if (parent == null || child == null) {
			if (child != null && child.states.size() > 0) {
				mn = (MenuState) child.states.elementAt(0);
				text = mn.getText();
			}

			return text;
		}
		for (int map = 0; map < child.states.size(); map++) {
			mn = (MenuState) child.states.elementAt(map);
			if (mn.getParentTag().equals(parent.getTag())) {
				text = mn.getText();
				break;
			}
		}

		return text;
	}

	/**
	 * Mark every state of old_child that has parent old_parent as removed
	 * 
	 * @param old_parent
	 *            PmaCfgMenu
	 * @param old_child
	 *            PmaCfgMenu
	 */
	private void markSubmenuRemoved(PmaCfgMenu old_parent, PmaCfgMenu old_child) {
		Vector v = getStatesFor(old_parent, old_child);
		for (Enumeration e = v.elements(); e.hasMoreElements();) {
			MenuState mn = (MenuState) e.nextElement();
			if (mn.getType() != 2) {
				mn.setType(3);
				mn.setText("This submenu has been removed ");
			}
			if (!old_child.isDefeated() && old_child.isEditableMenu())
				propagateStates(mn);

		}

	}

	/**
	 * @param m_old
	 *            PmaCfgMenu
	 * @param m_new
	 *            PmaCfgMenu
	 */
	private void markRedefined(PmaCfgMenu m_old, PmaCfgMenu m_new) {
		m_old.updateState = 5;

		for (int map = 0; map < m_old.states.size(); map++) {
			MenuState mn = (MenuState) m_old.states.elementAt(map);
			mn.setType(5);
			mn.setText("This menu has been redefined");
			if (!m_old.isDefeated())
				propagateStates(mn);
		}

		m_new.updateState = 5;

		for (int map = 0; map < m_new.states.size(); map++) {
			MenuState mn = (MenuState) m_new.states.elementAt(map);
			mn.setType(5);
			mn.setText("This menu has been redefined");
			if (!m_new.isDefeated())
				propagateStates(mn);
		}

	}

	/**
	 * @param m
	 *            PmaCfgMenu
	 */
	private void markOptionsAdded(PmaCfgMenu m) {
		m.updateState = 9;
		for (int map = 0; map < m.states.size(); map++) {
			MenuState mn = (MenuState) m.states.elementAt(map);
			mn.setType(9);
			mn.setText("Options have been added");

			if (!m.isDefeated())
				propagateStates(mn);
		}

	}

	/**
	 * @param m
	 *            PmaCfgMenu
	 */
	private void markSelectionChanged(PmaCfgMenu m) {
		m.updateState = 11;
		for (int map = 0; map < m.states.size(); map++) {
			MenuState mn = (MenuState) m.states.elementAt(map);
			if (mn.getType() == 4) {
				mn.setType(11);
				mn.setText("Menu selections have changed");
			}
			if (!m.isDefeated() && m.isEditableMenu())
				propagateStates(mn);
		}

	}

	private void markDefaultChanged(PmaCfgMenu m) {
		m.updateState = 11;
		for (int map = 0; map < m.states.size(); map++) {
			MenuState mn = (MenuState) m.states.elementAt(map);
			mn.setType(11);
			mn.setText("Default menu settings have changed");
			if (!m.isDefeated())
				propagateStates(mn);
		}

	}

	/**
	 * Mark the new child and the states of its parent
	 * 
	 * @param new_parent
	 *            PmaCfgMenu
	 * @param new_child
	 *            PmaCfgMenu
	 */
	private void markOptionAdded(PmaCfgMenu new_parent, PmaCfgMenu new_child) {
		Vector v = getStatesFor(new_parent, new_child);
		for (Enumeration e = v.elements(); e.hasMoreElements();) {
			MenuState mn = (MenuState) e.nextElement();

			mn.setType(9);
			mn.setText("This option has been added");

			if (!new_child.isDefeated()) {
				Vector sv = getStatesFor(mn.getParent(), new_parent);
				for (Enumeration s = sv.elements(); s.hasMoreElements();) {
					MenuState pn = (MenuState) s.nextElement();
					if ((pn.getType() != 1) && pn.getType() != 7) {
						pn.setType(9);
						pn.setText("Options have been added");
					}

					if (!new_child.isDefeated())
						propagateStates(pn);
				}
			}

		}
	}

	/**
	 * @param m
	 *            PmaCfgMenu
	 */
	private void markOptionsRemoved(PmaCfgMenu m) {
		m.updateState = 8;
		for (int map = 0; map < m.states.size(); map++) {
			MenuState mn = (MenuState) m.states.elementAt(map);
			mn.setType(8);
			mn.setText("Options have been removed");
			if (!m.isDefeated())
				propagateStates(mn);
		}

	}

	/**
	 * Mark the removed child and the states of its parent
	 * 
	 * @param old_parent
	 *            PmaCfgMenu
	 * @param old_child
	 *            PmaCfgMenu
	 */
	private void markOptionRemoved(PmaCfgMenu old_parent, PmaCfgMenu old_child) {
		Vector v = getStatesFor(old_parent, old_child);
		for (Enumeration e = v.elements(); e.hasMoreElements();) {
			MenuState mn = (MenuState) e.nextElement();

			mn.setType(8);
			mn.setText("This option has been removed ");

			if (!old_child.isDefeated()) {
				Vector sv = getStatesFor(mn.getParent(), old_parent);
				for (Enumeration s = sv.elements(); s.hasMoreElements();) {
					MenuState pn = (MenuState) s.nextElement();
					if (pn.getType() != 3) {
						pn.setType(8);
						pn.setText("Options have been removed ");
					}
					if (!old_child.isDefeated()) {
						propagateStates(pn);
					}
				}
			}
		}
	}

	/**
	 * @param m
	 *            PmaCfgMenu
	 */
	private void markRangeFit(PmaCfgMenu m) {
		m.updateState = 4;
		for (int map = 0; map < m.states.size(); map++) {
			MenuState mn = (MenuState) m.states.elementAt(map);
			mn.setType(4);
			mn.setText("Setting changed to fit within the new range");
			if (!m.isDefeated() && m.isEditableMenu())
				propagateStates(mn);

		}
	}

	/**
	 * @param m
	 *            PmaCfgMenu
	 */
	private void markRangeChanged(PmaCfgMenu m) {
		m.updateState = 4;
		for (int map = 0; map < m.states.size(); map++) {
			MenuState mn = (MenuState) m.states.elementAt(map);
			mn.setType(4);
			mn.setText("Integer range changed");
			if (!m.isDefeated() && m.isEditableMenu())
				propagateStates(mn);
		}
	}

	/**
	 * Mark the states of the parent menus of a changed state
	 * 
	 * @param mn
	 *            MenuState
	 */
	private void propagateStates(MenuState mn) {
		for (int roi = mn.parents.size() - 1; roi >= 0; roi--) {
			PmaCfgMenu p = (PmaCfgMenu) mn.parents.elementAt(roi);
			for (int pi = 0; pi < p.states.size(); pi++) {
				MenuState ms = (MenuState) p.states.elementAt(pi);

				if (p.isDefeated() || !p.isEditableMenu()) {
					return;
				}
				if (ms.getType() == 0) {
					ms.setType(4);
				}

				if (ms.getText().length() == 0) {
					ms.setText("Submenus have changed");
				}

			}
		}
	}

	/**
	 * Find the menus of a configuration that have the given menu as a child
	 * 
	 * @param child
	 *            PmaCfgMenu
	 */
	private Vector findParentMenus(PrinterConfig of, PmaCfgMenu child) {

		Vector parents = new Vector();
		Enumeration en = of.getMenus();
		while (en.hasMoreElements()) {
			PmaCfgMenu p = (PmaCfgMenu) en.nextElement();
			if ((p != null) && (p.isAParent())) {
				Enumeration c = p.getchildren().elements();
				while (c.hasMoreElements()) {
					PmaCfgMenu m = (PmaCfgMenu) c.nextElement();
					if (child.getTag().equals(m.getTag())) {
						parents.addElement(p);
						break;
					}
				}
			}
		}
		return parents;
	}

	/**
	 * @param of
	 *            PrinterConfig
	 * @param child
	 *            PmaCfgMenu
	 */
	private Vector buildStates(PrinterConfig of, PmaCfgMenu child) {
		MenuState origState = null;
		Vector priorStates = new Vector();

		if (child.states.size() == 0) {
			// build a Vector of the prior parents
			Vector parent_menus = findParentMenus(of, child);
			if (parent_menus.size() > 0) {
				for (Enumeration e = parent_menus.elements(); e.hasMoreElements();) {
					PmaCfgMenu parent = (PmaCfgMenu) e.nextElement();
					Vector levels = buildStates(of, parent);
					for (Enumeration e2 = levels.elements(); e2.hasMoreElements();) {
						MenuState ms = (MenuState) e2.nextElement();
						if (ms.parents.size() > 0) {
							MenuState origMenuState = new MenuState(child);
							origMenuState.setParentTag(parent.getTag());

							for (int i = 0; i < ms.parents.size(); i++) {
								PmaCfgMenu p = (PmaCfgMenu) ms.parents.elementAt((ms.parents.size() - 1 - i));
								origMenuState.addParent(p);
							}
							child.states.add(origMenuState);

						}
					}
				}
			}

			else {
				origState = new MenuState(child);
				child.states.add(origState);
			}

		}

		return child.states;
	}

	public Vector getMenuPaths(PmaCfgMenu child, boolean isTag) {
		Vector v = new Vector();
		for (Enumeration pEnum = menus.elements(); pEnum.hasMoreElements();) {
			PmaCfgMenu parent = (PmaCfgMenu) pEnum.nextElement();
			if ((parent != null) && (parent.getchildren() != null)) {
				for (Enumeration mEnum = parent.getchildren().elements(); mEnum.hasMoreElements();) {
					PmaCfgMenu child_menu = (PmaCfgMenu) mEnum.nextElement();
					if (child.getTag().equals(child_menu.getTag())) {
						// in user mode skip over factory level menus
						if (MigrationReport.userMode ? parent.isUserMenu() : true) {
							int index = v.indexOf(PmaCfgMenu.getPath(parent, isTag, MigrationReport.userMode));
							if (index == -1) {
								v.addElement(PmaCfgMenu.getPath(parent, isTag, MigrationReport.userMode));
							}
						}
					}
				}
			}
		}
		String flag = "";
		if (v.size() > 0) {
			for (int j = 0; j < v.size(); j++) {
				flag = (String) v.get(j);
				if (isTag) {
					flag = flag + "/" + child.getTag();
				} else {
					flag = flag + "/" + child.getName();
				}
				v.set(j, flag);
			}
		}
		return v;
	}

	public static Hashtable diffMenuKeys(PrinterConfig of, PrinterConfig nf) {
		Hashtable h = new Hashtable();
		// tag all of the old menus first
		for (Enumeration e1 = of.menus.keys(); e1.hasMoreElements();) {
			String oldKey = (String) e1.nextElement();
			h.put(oldKey, "old");
		}
		// tag the new menus, and the menus present in both
		for (Enumeration e2 = nf.menus.keys(); e2.hasMoreElements();) {
			String newKey = (String) e2.nextElement();
			if (h.containsKey(newKey)) {
				h.put(newKey, "both");
			} else {
				h.put(newKey, "new");
			}
		}

		return h;
	}

	/**
	 * Set the printer model code
	 * 
	 * @param printerModel
	 *            int the printer model code
	 */
	public void setPrinterModel(int printerModel) {
		this.printerModel = printerModel;
	}

	public String getCurrentName() {
		if (printerModel < 0) { return ""; }
		return PrinterListener.MODEL_NAMES[printerModel];
	}

	/**
	 * Get a given menu
	 * 
	 * @param s
	 *            the desired menu name
	 */
	public PmaCfgMenu getMenu(String s) {
		return (PmaCfgMenu) menus.get(s);
	}

	/**
	 * getIntValue
	 * 
	 * @param tag
	 *            String
	 * @param section
	 *            int
	 * @return int
	 */
	public int getIntValue(String tag, int section) {
		PmaCfgMenu opt = null;

		PmaCfgMenu mnu = getMenu(tag);

		if (mnu == null) { return -1; }

		// translate the igpswitch emulation options to IGL or SGL
		if (mnu.getTag().equals("igpswitch") && (mnu.getValue(section) == 4) && mnu.children.size() >= 5) {
			opt = mnu.getChild(4);

			if (opt.getTag().equals("emuligl")) { return 5; }

			if (opt.getTag().equals("emulsgl")) {
				return 6;
			}
		}

		return mnu.getValue(section);
	}

	/**
	 * Find a menu of the given configuration by its tag
	 * 
	 * @param of
	 *            PrinterConfig
	 * @param predicate
	 *            String
	 * @return PmaCfgMenu
	 */
	public static PmaCfgMenu lookupMenu(PrinterConfig of, String predicate) {
		return (PmaCfgMenu) of.menus.get(predicate);
	}

	/**
	 * Get the menu stored under the given key
	 * 
	 * @param m
	 *            the key
	 */
	public PmaCfgMenu findMenuByRef(PmaCfgMenu m) {
		return (PmaCfgMenu) menus.get(m);
	}

	public void putMenu(String s, PmaCfgMenu m) {
		menus.put(s, m);
	}

	/**
	 * Get the printer that set this configuration
	 * 
	 * @return Printer the printer
	 */
	public PrinterMaintenance getPrinter() {
		return printer;
	}

	/**
	 * Set the printer that this config is attached to
	 * 
	 * @param p
	 *            the printer
	 */
	public void setPrinter(PrinterMaintenance p) {
		printer = p;
	}

	/**
	 * Write our section
	 * 
	 * @param index
	 *            the section to write
	 * @param printWriter
	 *            the writer to put the text in
	 */
	public void writeMenuSection(int index, StringWriter printWriter) {
		PmaCfgMenu mnu = null;

		if (menus.size() != 0 && sectionsPresent[index]) {
			mnu = lookupMenu(this, PrinterConfig.SAVE_MENU_TAG);
			writeMenuLine(index, mnu, printWriter);
			MenuTreeNode mroot = new MenuTreeNode(mnu);
			DefaultTreeModel dtm = new DefaultTreeModel(mroot);
			buildMenuTreeAll(dtm, mroot);
			Enumeration enum2 = ((MenuTreeNode) dtm.getRoot()).children();
			while (enum2.hasMoreElements()) {
				MenuTreeNode opt = (MenuTreeNode) enum2.nextElement();
				PmaCfgMenu m = (PmaCfgMenu) opt.getUserObject();
				if (m != null) {
					writeMenuLine(index, m, printWriter);
				}
				writeChildMenus(opt, index, printWriter);
			}
		}
	}

	public int getPrinterModel() {
		return printerModel;
	}

	public String[] getPrinterModelPrefixes() {
		String[] mPrefix = new String[2];
		mPrefix[0] = "CMX";
		mPrefix[1] = "STD";

		switch (getPrinterModel()) {
		case 1:
			mPrefix[1] = "IBM";
			break;
		case 2:
			mPrefix[0] = "T4K";
			break;
		case 3:
			mPrefix[0] = "T5K";
			break;
		case 4:
			mPrefix[0] = "L10";
			break;
		case 5:
			mPrefix[0] = "L50";
			break;
		case 6:
			mPrefix[0] = "T5K";
			mPrefix[1] = "IBM";
			break;
		case 7:
			mPrefix[0] = "P7K";
			mPrefix[1] = "IBM";
			break;
		case 8:
			mPrefix[0] = "P7K";
			break;
		case 9:
			mPrefix[0] = "PEG";
			break;
		case 10:
			mPrefix[0] = "PEG";
			mPrefix[1] = "SATO";
			break;
		}
		return mPrefix;
	}

	/**
	 * Build a setup script that contains all required commands to duplicate the
	 * current settings
	 * 
	 * @param type
	 *            the script type to build (1 for PTR, else PTX)
	 * @return String
	 */
	public String buildSetupScript(int type) {
		String tag = "PTX_SETUP";

		if (type == 1) {
			tag = "PTR_SETUP";
		}

		StringWriter printWriter = new StringWriter();

		printWriter.write("!" + tag + "\r\n");

		// Write items for sections of settings
		for (int i = 1; i < 9; i++) {
			if (sectionsPresent[i]) {
				printWriter.write("CONFIG-DOWNLOAD" + ";" + i + ".\r\n");
				writeMenuSection(i, printWriter);
			}
		}
		printWriter.write("CONFIG-DOWNLOAD" + ";" + "END" + ".\r\n");
		// Write the configuration names
		for (int i = 0; i < 8; i++) {
			String name = configNames[i];
			if (name != null) {
				printWriter.write("CONFIG-SET_NAME" + ";" + (i + 1) + "\r\n");
				printWriter.write(name + "\r\n");
			}
		}

		// Write the powerup number (if known)
		if (powerUpNum > 0) {
			printWriter.write("CONFIG-POWERUP" + ";" + powerUpNum + "\r\n");
		}

		if (tag.equals("PTR_SETUP")) {
			printWriter.write("PTR_END" + "\r\n");
		} else {
			printWriter.write("PTX_END" + "\r\n");
		}

		return printWriter.toString();
	}

	/**
	 * Write a single line of text for a menu
	 * 
	 * @param mnu
	 *            the menu to write
	 * @param printWriter
	 *            the writer to place the text
	 */
	private void writeMenuLine(int config, PmaCfgMenu mnu, StringWriter printWriter) {
		String tag;
		tag = mnu.getTag();
		printWriter.write(tag + "\t" + mnu.getTypeAsString() + "\t" + Integer.toString(getIntValue(tag, config)) + "\t" + "0x" + Integer.toHexString(mnu.fAccess[config]) + "\r\n");
	}

	public boolean isGuardSaved(int config) {
		PmaCfgMenu mnu = getMenu("guardsave");
		return mnu.getValue(config) == 0 ? false : true;
	}

	/**
	 * Read all sections
	 * 
	 * @param person
	 *            the owner of the printer transfers
	 * @param print
	 *            the printer to read from
	 * @param sections
	 *            the sections to read
	 * @param bRules
	 *            should the rules be read?
	 * @param bLoadText
	 *            should the text sections be read?
	 * @return byte[][] the raw byte arrays
	 */
	private byte[][] uploadAllSections(Object person, PrinterMaintenance print, boolean sections[], boolean bRules, boolean bLoadText) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int[] offsets = new int[15];
		byte[][] bFiles = new byte[14][];
		offsets[0] = 0;

		// ---------------- Get the rules ---------------------

		// Does the printer support rules?
		if (bRules && print.hasFeature("RULES_D")) {
			// Get the rules file
			if (!uploadRawSection(person, print, out, "INITRULD", new byte[] { 0x0b, 'R' })) {
				setValue(0, resources.getString("errorUploadingDynRulesLong"));
				setValue(1, resources.getString("errorUploadingDynRulesShort"));
				setEntry("Uploading:msg");
				fireChanged();
			}

			try {
				ruleFiles.loadDynamicRules(new String(out.toString()));
			} catch (Exception self) {
				ProductFrame.appendStatusText(resources.getMessage("dynamicRuleError"));
			}
		}

		if (bRules) {
			print.claimOwner(person);

			if (!uploadStaticRules(print, "STARULES.GZ")) {
				setValue(0, resources.getString("errorUploadingStaticRulesLong"));
				setValue(1, resources.getString("errorUploadingStaticRulesShort"));
				setEntry("Uploading:msg");
				fireChanged();
			} else {
				staticRulesLoaded = true;
			}

			print.releaseOwner(person, 0);
		}

		boolean bMigrationEnabled = print.hasFeature("MENUMIG");

		// ------------------- Get the structure ----------------------------
		if (sections[0]) {
			if (!uploadRawSection(person, print, out, "INITCFGS", new byte[] { 0x06 })) {
				setValue(0, resources.getString("errorUploadingStructureLong"));
				setValue(1, resources.getString("errorUploadingStructureShort"));
				setEntry("Uploading:msg");
				fireChanged();

				// without the structure there is no point in going further
				return null;
			}
		}
		offsets[1] = out.size();

		// Download menu values
		if (sections[1]) {
			print.startTransfer(person, "INITCFGN");
			print.startTransfer(person, MIGRATION_TABLE_COMMAND);
			if (!uploadRawSection(person, print, out, "INITCFGV", new byte[] { 0x17 })) {
				setValue(0, resources.getString("errorUploadingSettingsLong"));
				setValue(1, resources.getString("errorUploadingSettingsShort"));
				setEntry("Uploading:msg");
				fireChanged();
				return null;
			}
		}
		offsets[2] = out.size();

		// Download names
		if (sections[1]) {
			if (!uploadRawSection(person, print, out, "INITCFGN", null)) {
				setValue(0, resources.getString("errorUploadingNamesLong"));
				setValue(1, resources.getString("errorUploadingNamesShort"));
				setEntry("Uploading:msg");
				fireChanged();
				return null;
			}
		}
		offsets[3] = out.size();

		// Download Migration table
		if (sections[1]) {
			if (bMigrationEnabled && !uploadRawSection(person, print, out, MIGRATION_TABLE_COMMAND, null)) {
				setValue(0, resources.getString("migrationTableErrorLong"));
				setValue(1, resources.getString("migrationTableErrorShort"));
				setEntry("Uploading:msg");
				fireChanged();
				return null;
			}
		}
		offsets[4] = out.size();

		// Download Features
		if (sections[4]) {
			if (!uploadRawSection(person, print, out, "INITFEAT", new byte[] { 0x1C })) {
				setValue(0, resources.getString("errorUploadingFeaturesLong"));
				setValue(1, resources.getString("errorUploadingFeaturesShort"));
				setEntry("Uploading:msg");
				fireChanged();
				return null;
			}
		}
		offsets[5] = out.size();

		// ------------------ Download Text -------------------

		if (bLoadText) {
			for (int i = 0; i < LANGUAGE_TABLE.length; i++) {
				if (sections[5 + i] && !uploadRawSection(person, print, out, "INITCFGL", new byte[] { 0x16, (byte) (65 + i) })) {
					setValue(0, resources.getString("errorUploadingTextLong"));
					setValue(1, resources.getString("errorUploadingTextShort"));
					setEntry("Uploading:msg");
					return null;
				}

				offsets[5 + i + 1] = out.size();
			}
		}

		byte[] bAll = out.toByteArray();

		// Separate the sections
		for (int i = 0; i < bFiles.length; i++) {
			int size = offsets[i + 1] - offsets[i];
			if (size > 0) {
				bFiles[i] = new byte[size];
				System.arraycopy(bAll, offsets[i], bFiles[i], 0, bFiles[i].length);
			} else {
				bFiles[i] = new byte[0];
			}
		}

		if (bLoadText) {
			// Convert text to ASCII (from raw)
			setValue(0, resources.getString("decodingLanguages"));
			setValue(1, resources.getString("decodingLanguages"));
			setEntry("Uploading:msg");
			fireChanged();

			for (int i = 5; i < 14; i++) {
				if (bFiles[i].length > 0) {
					bFiles[i] = decodeSection(bFiles[i]);
				}
			}
		}

		return bFiles;
	}

	boolean uploadStaticRules(PrinterMaintenance print, String ruleFileName) {
		boolean success = false;

		// Get the static rules file
		byte[] bFile = print.downloadFile(ruleFileName, this);

		if (bFile != null) {
			try {
				GZIPInputStream psta = new GZIPInputStream(new ByteArrayInputStream(bFile));
				ruleFiles.setModelPrefixes(getPrinterModelPrefixes());
				if (ruleFiles.loadStaticRules(psta, true))
					success = true;
			} catch (Exception self) {
				ProductFrame.appendStatusText(resources.getMessage("staticRuleError"));
				success = false;
			}
		}
		return success;
	}

	/**
	 * Decode data from raw encoding to ASCII
	 * 
	 * @param buf
	 *            the input data
	 * @return byte[] the decoded data
	 */
	byte[] decodeSection(byte[] buf) {
		return decodeStream(new RawTextInputStream(new ByteArrayInputStream(buf)));
	}

	/**
	 * decodeStream
	 * 
	 * @param in
	 *            InputStream
	 * @return byte[]
	 */
	byte[] decodeStream(InputStream in) {
		TextDecoder reader = new TextDecoder();

		byte[] b;
		reader.initialize();
		reader.setInputStream(in);

		char[] cbuf = new char[200000];
		try {
			int count = reader.read(cbuf, 0, cbuf.length);

			// Convert to bytes
			b = new byte[count];

			for (int i = 0; i < count; i++) {
				b[i] = (byte) cbuf[i];
			}
		} catch (IOException e) {
			b = new byte[0];
		}
		return b;
	}

	/**
	 * Read one raw section
	 * 
	 * @param person
	 *            the owner of the transfer
	 * @param print
	 *            the printer to read from
	 * @param out
	 *            the output stream to store the result in
	 * @param asyncCommand
	 *            the (async) command to issue
	 * @param msg
	 *            the bytes to send, or null
	 * @return boolean
	 */
	private boolean uploadRawSection(Object person, PrinterMaintenance print, OutputStream out, String asyncCommand, byte[] msg) {
		int state = 0;
		long lastME = 0;
		boolean failure = false;

		print.startTransfer(person, asyncCommand);

		if (msg != null) {
			print.sendBytes(msg, false, person);
		}

		long lastTime = System.currentTimeMillis();

		while (state == 0 && failure == false) {
			if (print.pollTransfer(person, asyncCommand) > 0) {
				// Get the bytes from the transfer facility
				byte[] bytes = print.readTransfer(person, asyncCommand);
				bytesReceived += bytes.length;
				int index = -1;
				boolean bAckFound = false;
				try {
					int indexCom = bytes.length - 1;
					for (index = bytes.length - 1; index >= 0; index--) {
						if (bytes[index] == 0x06) {
							bAckFound = true;
							indexCom = index;
							break;
						}
					}
					// Write all but the ACK
					if (bAckFound)
						out.write(bytes, 0, indexCom);
					else
						out.write(bytes);
				} catch (IOException e) {

					System.out.println("Error: uploadRawSection - " + e);

					failure = true;
					continue;
				}

				// Look for ACK in incoming stream
				if (bAckFound) {
					// Finish out the transfer
					state = 1;
				} else {

					// Remember the last time some data came back
					lastTime = System.currentTimeMillis();

					// See if it's time to report some progress
					if (lastTime > lastME + 1000) {
						lastME = lastTime;

						setValue(0, resources.getString("bytesUploaded") + " = " + bytesReceived);
						setValue(1, resources.getString("bytesUploaded") + " = " + bytesReceived);
						setTitle("received");
						setEntry("Uploading:both");
						fireChanged();
					}

				}
			} else {
				// No data -- If too much time has passed
				if (System.currentTimeMillis() - lastTime >= 10000L) {
					failure = true;
				} else {
					// Hang around for something to happen...
					PpmUtils.pause(50);
				}
			}
		}

		print.endTransfer(person, asyncCommand);

		return !failure;
	}

	/**
	 * Parse a complete set of sections
	 * 
	 * @param sections
	 *            the sections of encoded information
	 * @return boolean success
	 */
	public boolean parseSections(byte[][] sections) {
		Reader in;

		if (sections.length < 14) { return false; }

		// Parse the structure section
		if (sections[0].length > 0) {
			setValue(0, resources.getString("parsingStructureLong"));
			setValue(1, resources.getString("parsingStructureShort"));
			setEntry("Parsing:msg");
			fireChanged();

			in = new InputStreamReader(new ByteArrayInputStream(sections[0]));
			PmaCfgMenu.loadString(this, in, 0);
		}

		// Parse the configuration settings file
		if (sections[1].length > 0) {
			setValue(0, resources.getString("parsingSettingsLong"));
			setValue(1, resources.getString("parsingSettingsShort"));
			setEntry("Parsing:msg");

			fireChanged();

			in = new InputStreamReader(new ByteArrayInputStream(sections[1]));
			parseSettings(in);
		}

		if (sections[2].length > 0) {
			setValue(0, resources.getString("parsingNamesLong"));
			setValue(1, resources.getString("parsingNamesShort"));
			setEntry("Parsing:msg");
			fireChanged();

			// Build a table from the byte array
			int start = 0;
			int size = sections[2].length / 8;

			for (int i = 1; i <= 8; i++) {
				configNames[i - 1] = new String(sections[2], start, configNameLength - 1);
				start += size;
			}
		}
		// Parse the migration table

		if (sections[3].length > 0) {
			setValue(0, resources.getString("parsingMigrationTable"));
			setValue(1, resources.getString("parsingMigrationTable"));
			setEntry("Parsing:msg");
			fireChanged();

			int start = 0;
			int index = 0;

			// determine the number entries of the table
			int count = 0;
			for (int i = 0; i < sections[3].length; i++) {
				if (sections[3][i] == 0x0F) {
					count++;
				}
			}
			// migrationTable has sets of two strings..first is the old menu tag,
			// second is the new tag
			migrationTable = new String[count][2];
			int c = 0;
			byte[] value = new byte[16];
			for (int i = 0; i < sections[3].length; i++) {
				if (sections[3][i] == 0x20 || sections[3][i] == 0x0F) {
					for (int j = 0; j < value.length; j++) {
						value[j] = 0x20;
					}
					System.arraycopy(sections[3], start, value, 0, i - start);
					index = (sections[3][i] == ' ') ? 0 : 1;
					String s = new String(value);
					migrationTable[c][index] = s;
					if (index == 1)
						c++;
					start = i + 1;
				}
			}
		}

		// Parse the feature file names
		if (sections[4].length > 0) {
			setValue(0, resources.getString("parsingFeatureFilesLong"));
			setValue(1, resources.getString("parsingFeaturesFilesShort"));
			setEntry("Parsing:msg");
			fireChanged();
			in = new InputStreamReader(new ByteArrayInputStream(sections[4]));
			parseFeatureFiles(in);
		}

		// Parse all text sections
		for (int i = 5; i < 14; i++) {

			setValue(0, resources.getString("decodingLanguages"));
			setValue(1, resources.getString("decodingLanguages"));
			setEntry("Parsing:msg");
			fireChanged();

			if (sections[i] != null && sections[i].length > 0) {
				in = new InputStreamReader(new ByteArrayInputStream(sections[i]));
				PmaCfgMenu.loadString(this, in, i - 5);
				languageLoaded[i - 5] = true;
			}
		}

		setValue(0, resources.getString("done"));
		setValue(1, resources.getString("done"));
		setEntry("Parsing:msg");
		fireChanged();

		return true;
	}

	public void reportProgress(String action, String data) {
		boolean bNotify = false;
		String strLong = "";
		String strShort = "";

		if (action.equals("heading_added")) {
			// Added Menus
			reportHeadingLong = resources.getString("addedMenusLong");
			reportHeadingShort = resources.getString("addedMenusShort");
		} else if (action.equals("heading_removed")) {
			// removed Menus
			reportHeadingLong = resources.getString("removedMenusLong");
			reportHeadingShort = resources.getString("removedMenusShort");
		} else if (action.equals("heading_changed")) {
			// Changed Menus
			reportHeadingLong = resources.getString("changedMenusLong");
			reportHeadingShort = resources.getString("changedMenusShort");
		} else if (action.equals("heading_text")) {
			// Changed Text
			reportHeadingLong = resources.getString("changedTextMessagesLong");
			reportHeadingShort = resources.getString("changedTextMessagesShort");
			bNotify = true;
			strLong = reportHeadingLong;
			strShort = reportHeadingShort;
		} else if (action.equals("heading_done")) {
			// Done
			reportHeadingLong = resources.getString("reportDoneLong");
			reportHeadingShort = resources.getString("reportDoneShort");
			bNotify = true;
			strLong = reportHeadingLong;
			strShort = reportHeadingShort;
		} else if (action.equals("clear")) {
			// Cleared
			bNotify = true;
			strLong = " ";
			strShort = " ";
		}

		else if (action.equals("menu")) {
			strLong = reportHeadingLong + " => " + data;

			strShort = reportHeadingShort + " => " + data;
			bNotify = true;
		}

		if (bNotify) {
			setValue(0, strLong);
			setValue(1, strShort);
			setEntry("Report:msg");
			fireChanged();

		}
	}

	public void setRuleSetNames(String[] ruleSetNames) {
		this.ruleSetNames = ruleSetNames;
	}

	public String[] getRuleSetNames() {
		return ruleSetNames;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	public boolean getNeedsSave() {
		return needsSave;
	}

	public void setNeedsSave(boolean needsSave) {
		this.needsSave = needsSave;
	}

	public Date getFileDate() {
		return fileDate;
	}

	public void setFileDate(Date fileDate) {
		this.fileDate = fileDate;
	}

}

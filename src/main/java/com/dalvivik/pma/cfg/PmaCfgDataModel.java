package com.dalvivik.pma.cfg;

import com.dalvivik.pma.compression.LzHuffDecodeStream;
import com.dalvivik.pma.ctrlport.PmaEncodedInputStream;
import com.dalvivik.pma.device.DefaultPrinterObserver;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterCommConstants;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.ProductPreferences;
import com.dalvivik.pma.util.PmaObservable;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.ProgramFile;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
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
 * This class defines the configuration data model. It manages a collection of
 * configuration menu objects and controls access to them.
 */
public class PmaCfgDataModel extends PmaObservable implements PmaCfgTokens, PrinterCommConstants, PmaCfgAccess, Serializable {

	public static final int	VERSION						= 2;

	/** The name of the data model. */
	public volatile String	filename					= null;
	/** Number of bytes uploaded so far. */
	public volatile int		count						= 0;
	/** The creation date of the model. */
	public Date				createDate					= new Date();
	private Date			savedDate					= null;
	/**
	 * PmaCfgDataModel has changed in a way that it needs to be written out.
	 */
	volatile boolean		saveNeeded					= false;

	volatile boolean		saveConvertedNeeded			= false;

	private boolean			fHide_mCfg_NoNVM			= false;

	/** Index of the currently selected language. */
	public int				currentLanguage				= 0;
	/** Number of the currently selected configuration. */
	public int				currentCfgNum				= 0;
	/** A collection of menu objects. */
	Hashtable				menus						= new Hashtable();
	/** Set if the indexed configuration number has settings. */
	public boolean[]		configLoaded				= { true, false, false, false, false, false, false, false, false };
	/** Set if the indexed language is loaded. */
	public boolean[]		loadedLanguages				= { false, false, false, false, false, false, false, false, false, false, false, false, false };

	/** The language tags loaded from the printer. */
	public String[]		langTags					= new String[languages.length];
	/** The names of the configurations. */
	public String[]		cfgname						= { "1", "2", "3", "4", "5", "6", "7", "8" };
	/** Maximum length of config name. */
	public int			cfgnamesize					= 16;
	/** The power up configuration. */
	public int			powerUpConfig				= -1;
	/** Indicates where the settings came from. */
	volatile int		loadStatus					= NOT_LOADED;

	/* Defines where the settings data came from. */
	/** No settings. */
	static final int	NOT_LOADED					= 0;
	/** The settings were loaded directly from the printer. */
	static final int	FROM_PRINTER				= 1;
	/** The settings were loaded from the local disk or network file system. */
	static final int	FROM_DISK					= 2;

	/** The printer model as defined in PrinterCommConstants. */
	int					printerModel				= -1;
	/** True when a the current save is done for menu migration. */
	boolean				migrationSave				= false;

	private boolean		migrationInProgress;
	/**
	 * A reference to the printer from which the model was loaded. This is only
	 * used to support migration from one version of firmware to another.
	 */
	public Printer		migrationPrinter			= null;
	/**
	 * A list of PmaCfgMenu objects which had their position in the menus
	 * changed.
	 */
	public Vector		menusMoved					= new Vector();
	/** A list of inter menu relationships based on an XML file format. */
	CfgExtRules			link						= null;

	/** Indexes of migration table strings. */
	public static final int	MENU_NUMBER				= 0;
	public static final int	MENU_VALUE				= 1;
	public static final int	MENU_FLAGS				= 2;
	public static final int	MENU_NAME				= 3;
	public static final int	MENU_TYPE				= 4;

	/**
	 * A table of menu conversions. Each entry contains a menu from which the
	 * data is migrated followed by the menu into which the data is migrated.
	 */
	String[][]				migrationTable				= new String[][] {};

	/** Defines the type of upload when reading in changes from the printer. */
	public static final int	UPLOADING_CONFIGS			= 0;
	public static final int	UPLOADING_LANG				= 1;
	public static final int	VERIFYING_LANGS				= 2;
	public static final int	COMPARING_CONFIGS			= 3;

	public int uploadType = UPLOADING_CONFIGS;

	private String					reportHeadingLong	= "";
	private String					reportHeadingShort	= "";

	private String[]				cstNames			= null;

	private int	version								= 1;

	public static ResourceHandler	resources					= new ResourceHandler('e', "com.dalvivik.pma.resources.UpdateLoader");

	public static final String		rootSavedMenu		= "save_menu";
	public static final String		rootOffline			= "offline";
	public static final String		rootOfflineOther	= "offline_other";
	public static final String		rootfactory			= "factory";
	public static final String		roothidden1			= "hidden1";

	private final static String		ADMIN_USER_MENU		= "adv_user";

	private String[]				rootsList			= { rootSavedMenu, rootOffline, rootOfflineOther, rootfactory, roothidden1 };
	
	/** Indicates if the configuration menus were loaded from a printer. */
	public boolean					staticRulesFromPtr	= false;

	/**
	 * Create a configuration data model.
	 */
	public PmaCfgDataModel() {
		link = new CfgExtRules(this);
	}

	/**
	 * Create a configuration data model that notifies the given observer.
	 * 
	 * @param ob
	 *            An observer which implements the update(Observable observed,
	 *            Object arg) method which will updated as changes are saved.
	 */
	public PmaCfgDataModel(Observer ob) {
		this();
		addObserver(ob);
	}

	/**
	 * The menu objects contained within this data model.
	 * 
	 * @return An enumeration of the collection of menu objects.
	 */
	public Enumeration getMenus() {
		return menus.elements();
	}

	/**
	 * The language tags loaded from the printer. They may be set by
	 * PmaCfgDataModel.getLanguageTagsFromMenu().
	 * 
	 * @return The string array of language tags.
	 */
	public String[] getLangTags() {
		return langTags;
	}

	/**
	 * Sets the name of a configuration.
	 * 
	 * @param i
	 *            The configuration index to set.
	 * @param name
	 *            The new name of the configuration.
	 */
	void setConfigName(int i, byte[] name) {
		cfgname[i] = new String(name);
	}

	/**
	 * Returns the name of a configuration.
	 * 
	 * @param i
	 *            The configuration index to get.
	 * @return The name of the configuration.
	 */
	String getConfigName(int i) {
		if (i < 0 || i >= cfgname.length) {
			return "";
		} else {
			return cfgname[i];
		}
	}

	/**
	 * Moves past the next two space characters from the provided index. If the
	 * index is at or past the end of the buffer the length of the buffer is
	 * returned.
	 * 
	 * @param buf
	 *            The buffer to scan.
	 * @param index
	 *            The index from which to start the scan.
	 * @return The index after the second space or the buffer length.
	 */
	static int getNextDownloadIndex(byte[] buf, int index) {
		if (index >= buf.length) {
			return buf.length;
		}
		// Move past the first space
		while (buf[index++] != 32)
			;
		// Move past the second space
		while (buf[index++] != 32)
			;
		return index;
	}

	/**
	 * Get the data to be downloaded to the specified printer for the
	 * configuration indicated by cfgNumber.
	 * 
	 * @param printer
	 *            The printer destination for the configurations.
	 * @param cfgNumber
	 *            The configuration to be downloaded.
	 * @return An array containing The saved configuration data, or null if the
	 *         configuration is not loaded.
	 */
	public byte[] getDownloadData(Printer printer, int cfgNumber) {
		DefaultTreeModel treeModel = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		if (!configLoaded[cfgNumber]) {
			// This config wasn't created yet
			return null;
		}

		// Get the root of the menu tree
		PmaCfgMenu menuRoot = getMenu(this, rootSavedMenu);
		menuRoot.save(cfgNumber, baos, printer);

		// Create the root tree node for the menu root object
		PmaCfgNode nodeRoot = new PmaCfgNode(menuRoot);
		treeModel = new DefaultTreeModel(nodeRoot);

		// Create the menu tree structure
		buildTreeModel(treeModel, nodeRoot, true);
	
		Enumeration mainMenuNodes = ((PmaCfgNode)treeModel.getRoot()).children();
		while (mainMenuNodes.hasMoreElements()) {
			PmaCfgNode node = (PmaCfgNode)mainMenuNodes.nextElement();
			PmaCfgMenu menu = (PmaCfgMenu)node.getUserObject();
			if (menu != null) {
				menu.save(cfgNumber, baos, printer);
			}

			expandSubNodes(node, cfgNumber, baos, printer);

		}
		return baos.toByteArray();
	}

	private Font	font;

	public void setFont(Font font) {
		this.font = font;
	}

	public Font getFont() {
		return font;
	}

	/**
	 * Scans all children nodes of the given node recursively and writes the
	 * menu objects associated with the nodes to the output. When the RFID tag
	 * type menu is written, the Alpha Tag menu value is set from the selected
	 * tag type option and written as well.
	 * 
	 * @param node
	 *            The currently selected node in the tree.
	 */
	private void expandSubNodes(PmaCfgNode node, int cfgNumber, OutputStream baos, Printer printer) {

		Enumeration subNodes = node.children();
		while (subNodes.hasMoreElements()) {
			PmaCfgNode subNode = (PmaCfgNode)subNodes.nextElement();
			PmaCfgMenu menu = (PmaCfgMenu)subNode.getUserObject();
			if (menu != null) {
				menu.save(cfgNumber, baos, printer);
				if (menu.getTag().equals("eRfidTagType")) {
					PmaCfgMenu alphaTagMenu = getMenu("eRfidAlphTag");
					if (alphaTagMenu != null) {
						if (alphaTagMenu.children != null) {
							PmaCfgMenu option = (PmaCfgMenu)menu.children.elementAt(menu.lValue[cfgNumber]);
							int optionIndex = 0;
							if (option != null) {
								String optionName = option.getTag();
								// search for this option's tag in the alphaTagList
								// if found, this optionIndex will be used
								for (int i = 0; i < alphaTagMenu.children.size(); i++) {
									PmaCfgMenu alphaOption = (PmaCfgMenu)alphaTagMenu.children.elementAt(i);
									if (alphaOption != null) {
										if (alphaOption.getTag().equals(optionName)) {
											optionIndex = i;
											break; // from for loop
										}
									}
								}
							}
							
							alphaTagMenu.setValue(optionIndex, cfgNumber);
							alphaTagMenu.save(cfgNumber, baos, printer);
							
						}
					}
				}
			}
			if (!subNode.isLeaf()) {
				expandSubNodes(subNode, cfgNumber, baos, printer);
			}
		}
	}

	private void expandSubMenus(PmaCfgNode node, int cfgNumber, StringWriter out) {

		Enumeration subNodes = node.children();
		while (subNodes.hasMoreElements()) {
			PmaCfgNode subNode = (PmaCfgNode)subNodes.nextElement();
			PmaCfgMenu menu = (PmaCfgMenu)subNode.getUserObject();
			if (menu != null) {
				ptxSetupMenuWrite(cfgNumber, menu, out);
			}
			if (!subNode.isLeaf()) {
				expandSubMenus(subNode, cfgNumber, out);
			}
		}
	}

	public boolean getHide_mCfg_NoNVM() {
		return fHide_mCfg_NoNVM;
	}

	public String[] getRootsList() {
		return this.rootsList;
	}

	public void setHide_mCfg_NoNVM(boolean flg) {
		fHide_mCfg_NoNVM = flg;
	}

	public boolean isMigrationInProgress() {
		return migrationInProgress;
	}

	public void setMigrationInProgress(boolean migrationInProgress) {
		this.migrationInProgress = migrationInProgress;
	}

	/**
	 * Write the data objects for all configurations into a file with the
	 * specified name using the current save protocol.
	 * 
	 * @param newFile
	 *            The file to write.
	 * @throws IOException
	 *             on failure.
	 */
	public void save(File newFile) throws IOException {
		save(newFile, VERSION);
	}

	/**
	 * Write the data objects for all configurations into a file with the
	 * specified name using the specified protocol. If rules are present, the
	 * configurations and rules are packed into a zip file.
	 * 
	 * @param newFile
	 *            The file to write.
	 * @param version
	 *            The protocol for saving the file.
	 * @throws IOException
	 *             on failure.
	 */
	public void save(File newFile, int version) throws IOException {
		String separator = System.getProperty("file.separator");

		File sRules = null;
		File ptrCfg = null;
		String dRules = null;

		sRules = link.getStaticRules();
		if (link.dynamicRulesSize() > 0) {
			Document doc = link.writeXmlDynamicRules();
			XMLOutputter out = new XMLOutputter();
			dRules = out.outputString(doc);
		}

		// if no rules then zip isn't needed
		if (sRules == null && dRules == null) {
			ptrCfg = newFile;
		} else {
			ptrCfg = new File(ProductFrame.ppmHome + separator + "ptrConfigs.cfg");
		}

		PmaCfgFileAccess.getAccess().writeCfgs(ptrCfg, this, version);

		ZipOutputStream zos = null;
		FileInputStream fis = null;
		ByteArrayInputStream bain = null;
		try {
			if (sRules != null || dRules != null) {
				zos = new ZipOutputStream(new FileOutputStream(newFile));

				if (sRules != null) {
					fis = new FileInputStream(sRules);
					PpmUtils.saveToZipFile(zos, fis, "srules.xml");
					fis.close();
				}
				if (dRules != null) {
					bain = new ByteArrayInputStream(dRules.getBytes());
					PpmUtils.saveToZipFile(zos, bain, "drules.xml");
					bain.close();
				}
				fis = new FileInputStream(ptrCfg);
				PpmUtils.saveToZipFile(zos, fis, ptrCfg.getName());
				fis.close();

				zos.close();
				if (sRules != null) {
					if (sRules.exists()) sRules.delete();
				}
				if (ptrCfg.exists()) ptrCfg.delete();

			}
		} catch (IOException ioe) {
			if (fis != null) fis.close();
			if (zos != null) zos.close();
			if (bain != null) bain.close();
			if (ptrCfg.exists()) ptrCfg.delete();
			if (sRules != null) {
				if (sRules.exists()) sRules.delete();
			}
			throw new IOException(ioe.getMessage());
		}
	}

	void closeMenuEditors() {
		Enumeration eMenu = getMenus();
		while (eMenu.hasMoreElements()) {
			((PmaCfgMenu)eMenu.nextElement()).closeEditor();
		}
	}

	/**
	 * Removes all entries from the menu collection.
	 */
	public void clearMenus() {
		menus.clear();
	}

	public Enumeration getMenuTags() {
		return menus.keys();
	}

	public void dispose() {
		Enumeration enumList = menus.elements();
		while (enumList.hasMoreElements()) {
			PmaCfgMenu menu = (PmaCfgMenu)enumList.nextElement();
			if (menu != null) {
				menu.dispose();
			}
		}
		menus = null;
		cfgname = null;
		configLoaded = null;
		createDate = null;
		cstNames = null;
		langTags = null;

		link = null;

		if (menusMoved != null) {
			menusMoved.removeAllElements();
			menusMoved = null;
		}

		migrationPrinter = null;

		for (int i = 0; i < migrationTable.length; i++) {
			migrationTable[i] = null;
		}
		
		migrationTable = null;
	
		reportHeadingLong = null;
		reportHeadingShort = null;

		rootsList = null;

		savedDate = null;

	}

	/**
	 * Requests the power up configuration index. This method should only be
	 * called when installed as an exclusive stream reader on the indicated
	 * printer.
	 * 
	 * @param owner
	 *            The object that owns access to the printer.
	 * @param printer
	 *            The printer from which to read the power up configuration.
	 */
	public static int getPwrUpConfig(Object owner, Printer printer) {
		byte bfr[] = new byte[1024];
		byte tbuf[] = null;
		int bfrcnt = 0;
		int configNum = -1;

		printer.addStreamReader(owner, "INITMNUI");
		printer.sendCommand(new String("\u000bIbootcfg         "), true);

		long lastData = System.currentTimeMillis();
		while (true) {
			// Wait for data to arrive on this stream
			if (printer.getAvailable(owner, "INITMNUI") == 0) {
				if (System.currentTimeMillis() - lastData >= 10000) {
					break;
				}
				try {
					Thread.sleep(50);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// We have some data get all of it
			} else {
				tbuf = printer.getBytes(owner, "INITMNUI");
				lastData = System.currentTimeMillis();
				if (bfrcnt + tbuf.length > bfr.length) {
					bfr = java.util.Arrays.copyOf(bfr, bfrcnt + tbuf.length);
				}
				System.arraycopy(tbuf, 0, bfr, bfrcnt, tbuf.length);
				bfrcnt += tbuf.length;
				if (tbuf[tbuf.length - 1] == 6) {
					// The last character is a ctrl/F - we are done
					bfrcnt--;
					break;
				}
			}
		}
		printer.removeStreamReader(owner, "INITMNUI");

		byte[] menuValue = new byte[bfrcnt];
		System.arraycopy(bfr, 0, menuValue, 0, bfrcnt);

		try {
			configNum = Integer.parseInt(new String(menuValue));
		} catch (NumberFormatException nfe) {
		}

		return configNum;
	}

	/**
	 * Test to see if the provided file is a configuration file of the current
	 * format.
	 */
	public static boolean isConfigFile(File file) {
		boolean aCfgFile = false;
		try {
			// first check for xml format
			if (isXmlConfigFile(file)) {
				aCfgFile = true;
			}
			// check for serialized format
			if (!aCfgFile) {
				FileInputStream fis = new FileInputStream(file);
				if (isSerializedConfigFile(fis)) {
					aCfgFile = true;
				}
				fis.close();
			}
		} catch (Exception e) { }
		return aCfgFile;
	}

	/**
	 * Test to see if the given file is an xml configuration file.
	 */
	public static boolean isXmlConfigFile(Object file) {
		ZipFile			zipFile;
		ZipEntry		zipEntry;
		String			name;

		try {
			if (file instanceof File) {
				zipFile = new ZipFile((File)file);
			} else if (file instanceof ZipFile) {
				zipFile = (ZipFile)file;
			} else {
				return false;
			}
			for (Enumeration enumList = zipFile.entries(); enumList.hasMoreElements();) {
				zipEntry = (ZipEntry)enumList.nextElement();
				if (zipEntry.isDirectory()) {
					continue;
				}
				name = zipEntry.getName();
				if (name.equals("ptrConfigs.cfg")) {
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * Test to see if the given stream holds a serialized configuration file.
	 */
	public static boolean isSerializedConfigFile(InputStream in) {

		try {
			// read first object and check that it is a PrinterSettings
			GZIPInputStream gzis = new GZIPInputStream(in);
			ObjectInputStream ios = new ObjectInputStream(gzis);
			ios.setObjectInputFilter(PmaCfgDataModel::checkConfigClass);
			PrinterSettings printerSettings = (PrinterSettings)ios.readObject();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Restricts the classes read from a serialized configuration file to the
	 * configuration classes of this package and the basic value types they
	 * hold.
	 */
	private static ObjectInputFilter.Status checkConfigClass(ObjectInputFilter.FilterInfo info) {
		Class<?> c = info.serialClass();
		if (c == null) {
			return ObjectInputFilter.Status.UNDECIDED;
		}
		while (c.isArray()) {
			c = c.getComponentType();
		}
		if (c.isPrimitive() || c == String.class || c == Date.class || c == Boolean.class || c == Character.class
				|| (Number.class.isAssignableFrom(c) && c.getName().startsWith("java.lang."))
				|| (c.getPackage() != null && c.getPackage().getName().equals(PmaCfgDataModel.class.getPackage().getName()))) {
			return ObjectInputFilter.Status.ALLOWED;
		}
		return ObjectInputFilter.Status.REJECTED;
	}

	/**
	 * Open the file specified by the filename property. Return true if the
	 * menus are already loaded or the file is successfully opened and parsed.
	 * 
	 * @return True if the open succeeded, false if not.
	 */
	public boolean open() {
		if (menus != null && menus.size() != 0) {
			return true;
		}

		try {
			byte[][] data = open(new File(filename), 0);
			if (data == null || data[0] == null) {
				return false;
			}
			parseRaw(data);
		} catch (IOException ioe) {
			return false;
		}
		return true;
	}

	/**
	 * Open the given file and return its contents as a byte array without parsing
	 * it.
	 */
	public byte[][] open(File newFile, int language) throws IOException {
		byte[][] data = null;

		try {
			data = openSerialized(newFile);
		} catch (ClassNotFoundException cnfe) {
			// it's not a current version file, that's okay
		} catch (IOException ioe) {
			throw ioe;
		}

		if (data != null) {
			loadStatus = FROM_DISK;
		}

		return data;
	}

	/**
	 * Open the given file using the serialization scheme but return its content
	 * sections as a byte array without parsing it.
	 */
	public byte[][] openSerialized(File newFile) throws IOException, ClassNotFoundException {
		byte[][] data = new byte[18][];
		FileInputStream fis = new FileInputStream(newFile);
		GZIPInputStream gzis = new GZIPInputStream(fis);
		ObjectInputStream ios = new ObjectInputStream(gzis);
		ios.setObjectInputFilter(PmaCfgDataModel::checkConfigClass);
		Object o = ios.readObject();
		if (o instanceof String[]) {
			cstNames = (String[])o;
			o = ios.readObject();
		}

		if (o instanceof PrinterSettings) {
			PrinterSettings printerSettings = (PrinterSettings)o;

			ConfigSaveObject saveObject = (ConfigSaveObject)ios.readObject();

			powerUpConfig = saveObject.selectedPwrUpNum;

			this.fHide_mCfg_NoNVM = saveObject.fHide_mCfg_NoNVM;

			currentLanguage = saveObject.selectedLanguage;
			currentCfgNum = saveObject.selectedCfgNum;

			printerModel = saveObject.printerModel;

			// Read the saved strings and byte buffers from the file and put them
			// where the other code will use them.
			data[0] = ((String)ios.readObject()).getBytes();
			data[1] = concat(printerSettings.configs);
			data[2] = concat(printerSettings.cfgname);
			data[4] = ((String)ios.readObject()).getBytes();
			data[3] = new byte[0];

			int index = 5;
			byte[] buf = new byte[4];
			int bytes = 0;
			while (ios.read(buf) == 4) {
				bytes = getInt(buf, 0);
				if (bytes <= 0) {
					break;
				}
				data[index] = new byte[bytes];
				int cnt;
				for (int ptr = 0; ptr < bytes; ptr += cnt) {
					cnt = ios.read(data[index], ptr, bytes - ptr);
				}
				data[index] = decodeLzh(new ByteArrayInputStream(data[index]));
				index++;
			}
		}

		ios.close();

		return data;
	}

	/**
	 * Converts the configuration content of a program file into the section
	 * byte arrays.
	 * 
	 * @param programFile
	 *            The program file containing the configuration.
	 * @return An array of byte array with the program file content laid out to
	 *         match the installed configuration array, or null if there is no
	 *         configuration structure.
	 */
	byte[][] loadProgramFileConfigData(ProgramFile programFile) {
		byte[][] data = new byte[18][];

		data[0] = programFile.getDcCfgStruct();
		if (data[0] == null) {
			return null;
		}

		data[4] = new byte[0];

		byte[] langtext;
		for (int i = 0; i < languages.length; i++) {
			// size is 0 if none in prg file
			langtext = programFile.getLanguageText(i);
			data[5 + i] = programFile.getLanguageText(i);
			if (langtext.length > 0) {
				data[5 + i] = decodeSixBitLzh(data[5 + i]);
			}
		}

		return data;
	}

	/**
	 * Concatenate the given byte arrays into one. Bytes of zero value are
	 * recoded to spaces.
	 * 
	 * @param src
	 *            Array containing byte arrays to be concatenated.
	 * @return The array created by concatenation of the input array elements.
	 */
	public static byte[] concat(byte[][] src) {

		byte[] data;
		int len = 0;
		for (int i = 0; i < src.length; i++) {
			if (src[i] != null) {
				len += src[i].length;
			}
		}

		data = new byte[len];
		int index = 0;
		for (int i = 0; i < src.length; i++) {
			if (src[i] != null) {
				System.arraycopy(src[i], 0, data, index, src[i].length);
				index += src[i].length;
			}
		}
		for (int i = 0; i < data.length; i++) {
			if (data[i] == 0) {
				data[i] = 32;
			}
		}
		return data;
	}

	/**
	 * Decodes four bytes starting from the given offset into a four (4) byte
	 * integer value (MSB first).
	 * 
	 * @param b
	 *            Array containing the four (4) unsigned bytes which are to be
	 *            decoded into a four (4) byte integer value.
	 * @param off
	 *            offset into byte array to the start of the bytes to decode.
	 * @return decoded 4 byte integer (MSB first).
	 */
	public static int getInt(byte[] b, int off) {
		return ((b[off + 3] & 0xFF) << 0) + ((b[off + 2] & 0xFF) << 8) + ((b[off + 1] & 0xFF) << 16) + ((b[off + 0] & 0xFF) << 24);
	}

	/**
	 * Set the model state and notify the observers with the given object.
	 */
	void setObservedState(String state, Object arg) {
		setObservedState(state);
		setChanged();
		notifyObservers(arg);
	}

	public void tellObservers() {
		setChanged();
		notifyObservers();
	}

	/**
	 * Create a list of menus with the specified state.
	 * 
	 * @param menuState
	 *            The state to search for.
	 * @return a vector of menu objects containing the specified state.
	 */
	Vector getMenusByState(int menuState) {
		Vector foundMenus = new Vector();
		PmaCfgMenu menu;
		MenuState ms;

		Enumeration enumList = menus.elements();
		while (enumList.hasMoreElements()) {
			menu = (PmaCfgMenu)enumList.nextElement();
			if (menu.states.size() > 1) {
				for (int i = 0; i < menu.states.size(); i++) {
					ms = (MenuState)menu.states.elementAt(i);
					if (ms.getMenuState() == menuState) {
						if (!foundMenus.contains(menu)) {
							foundMenus.addElement(menu);
						}
					}
				}
			} else {
				if (menu.updateState == menuState) {
					if (!foundMenus.contains(menu)) {
						foundMenus.addElement(menu);
					}
				}
			}
		}

		return foundMenus;
	}

	/**
	 * Loads the language tags from the menu tags under the display_lan menu. If
	 * there is no such menu an empty array is returned.
	 * 
	 * @return The string array of language tags loaded from the menus.
	 */
	public String[] getLanguageTagsFromMenu() {
		PmaCfgMenu langMenu = getMenu("display_lan");

		if (langMenu == null) {
			return new String[0];
		}

		int langs = langMenu.children.size();

		langTags = new String[langs];

		for (int i = 0; i < langs; i++) {
			langTags[i] = langMenu.getChild(i).getTag();
		}

		return langTags;
	}

	/**
	 * Search the list of available languages to find one with the provided tag.
	 * Return the name or the empty string if no matching language is found.
	 */
	public static String getLanguageNameFromTag(String tag) {

		for (int i = 0; i < languages.length; i++) {
			if (languages[i][0].equals(tag)) {
				return languages[i][1];
			}
		}
		return "";
	}

	/**
	 * Search the list of available languages to find one with the provided name.
	 * Return the tag or the empty string if no matching language is found.
	 */
	public static String getLanguageTagFromName(String name) {

		for (int i = 0; i < languages.length; i++) {
			if (languages[i][1].equals(name)) {
				return languages[i][0];
			}
		}
		return "";
	}

	/**
	 * Search the list of available languages to find one with the provided tag.
	 * Return the index or -1 if no matching language is found.
	 */
	public static int getLanguageIndexForTag(String tag) {

		for (int i = 0; i < languages.length; i++) {
			if (languages[i][0].equals(tag)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Retrieves the index of a given language tag in langTags. If not found,
	 * returns langTags.length
	 * 
	 * @return The index of the language tag.
	 * @param tag
	 *            The language tag to find the index for.
	 */
	public int getLanguageIndexFromTag(String tag) {
		int i = 0;
		while ((i < langTags.length) && (!langTags[i].equals(tag))) {
			i++;
		}
		return i;
	}

	/**
	 * Retrieves the index of a given language name in langTags. If not found,
	 * returns langTags.length
	 * 
	 * @return The index of the language tag.
	 * @param name
	 *            The name of the language.
	 */
	public int getLanguageIndexFromName(String name) {
		return getLanguageIndexFromTag(getLanguageTagFromName(name));
	}

	/**
	 * Create an array containing true for each language section after the first
	 * language tag.
	 * 
	 * @return An array with true for each additional language section.
	 */
	public boolean[] getExtraLanguageSelects() {
		boolean[] selects = new boolean[18];

		if (langTags == null) {
			langTags = getLanguageTagsFromMenu();
		}

		for (int i = 1; i < langTags.length; i++) {
			selects[5 + i] = true;
		}

		return selects;
	}

	/**
	 * Decompress the provided bytes using PMA's decompression routine and return
	 * the result.
	 * 
	 * @param text
	 *            A byte array containing the compressed language text.
	 * @return The decompressed text.
	 */
	public String decodeLanguageText(byte[] text) {
		LzHuffDecodeStream lzh = new LzHuffDecodeStream();
		lzh.clear();
		if (!lzh.setSource(text)) {
			return "";
		}

		try {
			StringBuffer unzippedData = new StringBuffer();
			char[] tmpBuf = new char[1024];
			int byteCount = lzh.read(tmpBuf);
			while (byteCount > 0) {
				unzippedData.append(tmpBuf, 0, byteCount);
				byteCount = lzh.read(tmpBuf);
			}

			return new String(unzippedData);

		} catch (IOException ioe) {
		}

		return "";
	}

	/**
	 * Return the configuration name size for the current printer model.
	 */
	public int getOEMCfgNameSize() {
		int size;

		if (printerModel == 1) {
			size = 40;
		} else if (printerModel == 7) {
			size = 24;
		} else {
			size = 16;
		}

		return size;
	}

	/**
	 * Load the menu objects with the hidden property that is needed for setup code
	 * generation from the printer.
	 * 
	 * @param r
	 *            The reader for the feature data.
	 */
	void loadFeature(Reader r) {

		String token = null;
		int value;
		char[] chTemp = new char[1];

		do {
			token = getToken(r, 16);
			if (token != null) {
				PmaCfgMenu cfgMenu = getMenu(token);
				if (cfgMenu != null) {
					// now get the hidden/unhidden flag of the menu
					token = getToken(r, 16);
					if (token.equals("h")) {
						cfgMenu.fFeature = true;
					} else if (token.equals("u")) {
						cfgMenu.fFeature = false;
					}

					try {
						r.read(chTemp, 0, 1);
						value = Integer.parseInt(new String(chTemp));
						cfgMenu.lValue[0] = value;
					} catch (IOException e) {
						e.printStackTrace();
					}
					cfgMenu.fHasFeatureFile = true;
				}

				// read to end of line
				try {
					while (r.read(chTemp, 0, 1) > 0) {
						if (chTemp[0] == '\n') {
							break;
						}
					}
				} catch (IOException e) {
				}
			}

		} while (token != null);
	}

	/**
	 * Searches the reader for a token representing a menu word. A menu word is
	 * terminated by a space or a newline.
	 * 
	 * @param r
	 *            The reader.
	 * @param MaxBytes
	 *            The maximum length of the token.
	 * @return The menu word or null if there are no more.
	 */
	static String getToken(Reader r, int MaxBytes) {

		int TokenSize = 0;
		byte[] bytes = new byte[MaxBytes];

		try {
			int iData;

			// Bypass any leading blanks or newlines
			do {
				iData = r.read();
			} while (iData == 32 || iData == 10);

			if (iData == -1) // no more data pending
				;
			else {
				// We have a character record it and then get the rest of the token
				bytes[TokenSize++] = (byte)iData;
				// Get the rest of the token
				while (TokenSize < MaxBytes) {
					iData = r.read();
					if (iData == -1 || iData == 32 || iData == 10) {
						break;
					}
					bytes[TokenSize++] = (byte)iData;
				}
			}
		} catch (Exception e) {
		}

		String str = null;
		if (TokenSize != 0) str = new String(bytes, 0, TokenSize);

		return str;
	}

	private void loadUserSettings(Reader rdr) {
		PmaCfgMenu menu;
		PmaCfgSetting setting = new PmaCfgSetting();

		while (setting.read(rdr)) {
			// Mark the existence of this config from the configuration data
			configLoaded[setting.kind] = true;

			// Find the associated menu by name
			menu = getMenu(setting.name);
			if ((menu != null) && (menu.Mt == setting.settingType)) {
				// Matching menu object of correct type found so update it
				menu.setValue(setting.address, setting.kind);
				menu.fAccess[setting.kind] = setting.code;
				if(menu.isAdvanced(9)) {
					menu.fAccess[setting.kind] |= 0x100; // mark the advanced user setting as available
				}
			}
			setting.reset();
		}
	}

	/**
	 * Search the provided stream reader to get the settings contained based on the
	 * written format when the configuration data is saved. Menus not found are
	 * created from the setting's name and type.
	 */
	static void loadUserSettings(PmaCfgDataModel dm, Reader rdr) {
		PmaCfgMenu menu;
		PmaCfgSetting setting = new PmaCfgSetting();

		while (setting.read(rdr)) {
			// Mark the existence of this config from the configuration data
			dm.configLoaded[setting.kind] = true;

			// Find the associated menu by name
			menu = getMenu(dm, setting.name);
			if ((menu != null) && (menu.Mt == setting.settingType)) {
				// Matching menu object of correct type found so update it
				menu.setValue(setting.address, setting.kind);
				menu.fAccess[setting.kind] = setting.code;
			} else {
				// No matching menu, so create one using the name and type
				// from the settings data.
				menu = PmaCfgMenu.getMenu(setting.name, dm, true);
				menu.Mt = setting.settingType;
				menu.setValue(setting.address, setting.kind);
				menu.fAccess[setting.kind] = setting.code;
			}
			setting.reset();
		}
	}

	/**
	 * Copies the values and access settings of every menu from one configuration
	 * to another.
	 * 
	 * @param from
	 *            The configuration number to copy from.
	 * @param to
	 *            The configuration number to copy to.
	 */
	void copy(int from, int to) {
		Enumeration eMenu = getMenus();
		configLoaded[to] = true;
		while (eMenu.hasMoreElements()) {
			PmaCfgMenu cfgMenu = (PmaCfgMenu)eMenu.nextElement();

			cfgMenu.lValue[to] = cfgMenu.lValue[from];

			// Set the access fields
			if (from == 0) {
				// copied from factory so use the base access values
				cfgMenu.fAccess[to] = cfgMenu.fAccess[9];
			} else {
				cfgMenu.fAccess[to] = cfgMenu.fAccess[from];
			}
			
		}

		// check here to see if this copied config has this setting enabled
		PmaCfgMenu cfgMenu = getMenu(ADMIN_USER_MENU);
		checkAdminUserSetting(cfgMenu, to);
		
		link.init(to);

		setObservedCommand("update_labels");
		setObservedState("copy:cmd", new Integer(to));

		saveNeeded = true;
	}

	/**
	 * If the given menu is the advanced user menu, enable or disable the
	 * advanced menus for the configuration according to its value and refresh
	 * the affected rules.
	 * 
	 * @param cfgMenu
	 *            The menu to check.
	 * @param cfgNum
	 *            The configuration number.
	 */
	public void checkAdminUserSetting(PmaCfgMenu cfgMenu, int cfgNum) {
		PmaCfgMenu	tempMenu = null;

		if (cfgMenu != null) {
			if (cfgMenu.getTag().equals(ADMIN_USER_MENU)) {
				if(cfgMenu.getValue(cfgNum) == 1) {
					//enabled
					for (Enumeration enumList = getMenus(); enumList.hasMoreElements();) {
						PmaCfgMenu menu = (PmaCfgMenu)enumList.nextElement();
						if( menu.isAdvanced(9) ) {
							menu.setAdvancedUserEnabled(cfgNum, true);
						}
					}
				} else {
					//disabled
					for (Enumeration enumList = getMenus(); enumList.hasMoreElements();) {
						PmaCfgMenu menu = (PmaCfgMenu)enumList.nextElement();
						if( menu.isAdvanced(9) ) {
							menu.setAdvancedUserEnabled(cfgNum, false);
						}
					}
				}
				// rules are affected by the advanced user setting, so refresh them
				tempMenu = getMenu("eFormSizeUnit");
				if(tempMenu != null) {
					link.updateOne(tempMenu, cfgNum);
				}
				tempMenu = getMenu("igpswitch");
				if(tempMenu != null) {
					link.updateOne(tempMenu, cfgNum);
				}
				tempMenu = getMenu("aplio");
				if(tempMenu != null) {
					link.updateOne(tempMenu, cfgNum);
				}
				tempMenu = getMenu("eSlewAuto");
				if(tempMenu != null) {
					link.updateOne(tempMenu, cfgNum);
				}
			}
		}
	}

	/**
	 * Request that the printer convert the value of a menu not in the new menu
	 * structure to the value of its replacement. This method should only be
	 * called when installed as an exclusive stream reader on the printer.
	 * 
	 * @param owner
	 *            The object that owns access to the printer.
	 * @param printer
	 *            The printer that performs the conversion.
	 * @param oldTag
	 *            The tag of the old menu.
	 * @param oldValue
	 *            The value from the settings of the old menu object.
	 */
	public static int getMigratedValue(Object owner, Printer printer, String oldTag, int oldValue) throws NumberFormatException {
		int returnValue = -1;
		byte[] bytes = uploadTerminatedString(owner, printer, "INITMNUI", createMigrateCommand(oldTag, oldValue));

		if (bytes != null) {
			returnValue = (int)(0xFFFFFFFF & Long.parseLong("0" + new String(bytes), 16));
		} else {
			throw new NumberFormatException();
		}
		return returnValue;
	}

	/**
	 * Creates a migration command containing the command prefix, the old tag
	 * padded with spaces, followed by the old value as 8 hex digits.
	 */
	public static byte[] createMigrateCommand(String oldTag, int oldValue) {
		byte[] buf = oldTag.getBytes();
		byte[] command = new byte[26];

		for (int i = 0; i < command.length; i++) {
			command[i] = 32;
		}
		command[0] = 11;
		command[1] = 78;

		System.arraycopy(buf, 0, command, 2, buf.length);
		buf = Long.toString(0x100000000L + oldValue, 16).substring(1).toUpperCase().getBytes();
		System.arraycopy(buf, 0, command, 18, buf.length);

		return command;
	}

	/**
	 * Sends the command and reads the reply up to the ctrl/F terminator. This
	 * method should only be called when installed as an exclusive stream reader
	 * on the indicated printer.
	 * 
	 * @param owner
	 *            The object that owns access to the printer.
	 * @param printer
	 *            The printer from which to read.
	 * @return The reply without the terminator, or null on failure.
	 */
	public static byte[] uploadTerminatedString(Object owner, Printer printer, String stream, byte[] command) {
		boolean fail = false;

		printer.addStreamReader(owner, stream);

		if (command != null) {
			printer.sendCommand(command, false, owner);
		}

		long receivedAt = System.currentTimeMillis();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		while (!fail) {
			// Wait for data to arrive on this stream
			if (printer.getAvailable(owner, stream) <= 0) {
				long idleTime = System.currentTimeMillis() - receivedAt;
				if (idleTime >= 10000) {
					fail = true;
				} else {
					PpmUtils.pause(50);
				}
			} else {
				// We have some data write all of it
				byte[] bytes = printer.getBytes(owner, stream);

				try {
					baos.write(bytes);
				} catch (IOException ioe) {
					fail = true;
					continue;
				}

				boolean ctrlF = false;
				// + if ctrl/F is in the buffer
				for (int i = bytes.length - 1; i >= 0; i--) {
					if (bytes[i] == 6) {
						ctrlF = true;
						break;
					}
				}
				if (ctrlF) {
					break;
				}

				// + reset the receive time
				receivedAt = System.currentTimeMillis();
			}
		}

		printer.removeStreamReader(owner, stream);

		if (fail) {
			return null;
		} else {
			byte[] termValue = baos.toByteArray();
			// Remove the control/F terminator
			byte[] newValue = new byte[termValue.length - 1];
			System.arraycopy(termValue, 0, newValue, 0, newValue.length);

			return newValue;
		}
	}

	/**
	 * Migrates the settings of a previously loaded model into this model.
	 * 
	 * @param previousDataModel
	 *            A previously loaded/saved menu model.
	 * @param report
	 *            The report stream.
	 */
	public void migrate(PmaCfgDataModel previousDataModel, OutputStream report) {

		// Mark all configurations that were loaded as present
		for (int i = 0; i < configLoaded.length; i++) {
			if (!configLoaded[i]) {
				configLoaded[i] = previousDataModel.configLoaded[i];
			}
		}
		migrateSettings(previousDataModel);

	}

	public boolean checkEmulations(PmaCfgDataModel prevDataModel) {
		boolean emulationsMatch = false;
		PmaCfgMenu prevChild = null;
		PmaCfgMenu newChild = null;
		boolean foundMatch = false;
		PmaCfgMenu prevMenu = (PmaCfgMenu)prevDataModel.menus.get("igpswitch");
		PmaCfgMenu newMenu = (PmaCfgMenu)menus.get("igpswitch");
		if (prevMenu != null && newMenu != null) {
			for (int i = 0; i < prevMenu.getMenuIndexCount(); i++) {
				prevChild = (PmaCfgMenu)prevMenu.children.get(i);
				foundMatch = false;
				for (int j = 0; j < newMenu.getMenuIndexCount(); j++) {
					newChild = newMenu.getChild(j);
					if (newChild != null) {
						if (newChild.getTag().equals(prevChild.getTag())) {
							foundMatch = true;
							break;
						}
					}
				}
				if (!foundMatch) {
					emulationsMatch = false;
					break;
				} else {
					emulationsMatch = true;
				}
			}
		}
		return emulationsMatch;
	}

	/**
	 * Reads the selected sections from the printer and completes data model
	 * initialization based on printer capabilities.
	 */
	public boolean convert(Printer printer, boolean[] selected) {
		boolean success = false;
		byte[][] data;

		if (printer!=null) {
			if (selected[0]) {
				setHide_mCfg_NoNVM(printer.getPrinterPmaVersion() < 3);
				setPrinterModel(printer.getModel());
				cfgnamesize = getOEMCfgNameSize();
			}

			// Read the structure
			count = 0;
			data = uploadRaw(this, printer, selected, true, true);

			if (data != null) {
				// parse the uploaded data
				parseRaw(data);

				// Read the power up configuration
				powerUpConfig = PmaCfgDataModel.getPwrUpConfig(this, printer);

				loadStatus = FROM_PRINTER;
				saveNeeded = true;
				success = true;
			}
		}

		return success;
	}

	public boolean compareMenuStructures(Printer printer, PmaCfgDataModel prevDataModel) {
		boolean different = false;
		boolean[] selected = new boolean[18];
		uploadType = COMPARING_CONFIGS;

		for (int i = 0; i < selected.length; i++) {
			selected[i] = false;
		}
		// upload structure only
		selected[0] = true;
		byte[][] data;

		count = 0;
		data = uploadRaw(this, printer, selected, false, true);
		if (data != null) {
			// parse the uploaded data
			parseRaw(data);
		}
		String name;
		String type;
		Hashtable mergedMenusDirectory = getMergedMenusDirectory(prevDataModel, this);
		for (Enumeration keys = mergedMenusDirectory.keys(); keys.hasMoreElements();) {
			name = (String)keys.nextElement();
			type = (String)mergedMenusDirectory.get(name);
			if (type.equals("new")) {
				different = true;
			}
		}
		uploadType = UPLOADING_CONFIGS;
		return different;
	}

	/**
	 * Open the given file and return its contents as a byte array without parsing
	 * it. If the file is a program file with a dynamic configuration, its
	 * configuration information is returned.
	 */
	public byte[][] open(File newFile) {
		byte[][] data = null;

		data = readDcCfg(newFile);
		if (data != null) {
			return data;
		}

		try {
			data = open(newFile, 0);
		} catch (Exception e) {}
		return data;

	}

	/**
	 * Dynamic configuration. Reads the configuration information contained in a
	 * program file.
	 */
	byte[][] readDcCfg(File newFile) {
		byte[][] data = null;

		ProgramFile programFile = new ProgramFile(newFile);
		if (programFile.getFileDescriptors() == null || !programFile.hasDcProgram()) {
			return data; // no database files or no dynamic config database
		}

		if (!programFile.updateConfigInfo()) {
			return data; // prg file has no cfg or an error was encountered
		}

		return loadProgramFileConfigData(programFile);
	}

	/**
	 * Retrieves the menu structure from the specified printer.
	 */
	public boolean uploadStructure(Printer printer) {
		boolean success = false;

		if (printer == null) {
			return success;
		}

		if (printer != null) {
			DefaultPrinterObserver printerObserver = new DefaultPrinterObserver(printer);
			if (printerObserver.waitUntilConnected()) {
				// Read the structure
				byte[][] data;
				boolean[] selected = new boolean[18];

				for (int i = 0; i < selected.length; i++) {
					selected[i] = false;
				}
				selected[0] = true; // only get structure

				count = 0;
				data = uploadRaw(this, printer, selected, false, true);

				if (data != null) {
					parseRaw(data);
					success = true;
				}
				printerObserver.disconnect();
			}
		}
		return success;
	}

	/**
	 * Retrieves the selected sections of the saved configuration from the
	 * specified printer.
	 * 
	 * @param printer
	 *            The printer from which to read the settings.
	 * @param selected
	 *            An array containing booleans indicating which sections to
	 *            upload.
	 */
	public boolean upload(Printer printer, boolean[] selected, boolean getRules, boolean getLanguages) {

		boolean success = false;

		if (printer != null) {

			DefaultPrinterObserver printerObserver = new DefaultPrinterObserver(printer);
			if (printerObserver.waitUntilConnected()) {
				setUTF8(printer.isUTF8());
				if (selected[0]) {
					setHide_mCfg_NoNVM(printer.getPrinterPmaVersion() < 3);
					setPrinterModel(printer.getModel());
					cfgnamesize = getOEMCfgNameSize();
				}

				// Read the structure
				byte[][] data;

				count = 0;
				data = uploadRaw(this, printer, selected, getRules, getLanguages);

				if (data != null) {
					parseRaw(data);

					// Read the power up configuration
					powerUpConfig = PmaCfgDataModel.getPwrUpConfig(this, printer);

					loadiDecimalValues();

					loadStatus = FROM_PRINTER;
					saveNeeded = true;
					success = true;
				}

				printerObserver.disconnect();

			}

		}

		return success;
	}

	public boolean addLanguagePrefs(Printer printer, boolean[] selected) {
		String[] tags;
		boolean languagesChecked = true;

		uploadType = VERIFYING_LANGS;

		if (uploadStructure(printer)) {

			// Get the printer's language tags
			tags = getLanguageTagsFromMenu();

			// Select each language in prefs that the printer has
			ProductPreferences prefs = ProductFrame.getPreferences();
			for (int i = 1; i < prefs.languagePrefs.length; i++) {
				if (prefs.languagePrefs[i]) {
					String tag = languages[i][0];
					for (int j = 1; j < tags.length; j++) {
						if (tags[j].equals(tag)) {
							// add language preference to selected data to be uploaded
							selected[5 + j] = true;
						}
					}
				}
			}

		} else {
			// bad upload of structure
			languagesChecked = false;
		}
		uploadType = UPLOADING_CONFIGS;
		return languagesChecked;
	}


	/**
	 * Sets UTF8 to true if printer supports UTF-8 printing
	 */
	public void setUTF8(boolean utf8) {
		supportsUTF8 = utf8;
	}

	public boolean supportsUTF8 = false;
	
	public void createReport(PmaCfgDataModel previousDataModel, OutputStream os) throws IOException {

		DataOutputStream dos = new DataOutputStream(os);

		PmaCfgReport changeReport = new PmaCfgReport(dos, previousDataModel, this);
		changeReport.generateReport();
		dos.close();
	}

	/**
	 * Merges menu data from the previous configuration into the new configuration,
	 * along with the configuration names and the power up configuration.
	 */

	private void migrateSettings(PmaCfgDataModel previousDataModel) {
		if (previousDataModel != null) {

			setObservedCommand("toggle_menus");
			setObservedState("Migrating:cmd");
			tellObservers();

			setObservedMsg(0, resources.getLabel("performingMigrationLong"));
			setObservedMsg(1, resources.getLabel("performingMigrationShort"));
			setObservedState("Migrating:msg");
			tellObservers();

			smartSettingsUpdate(previousDataModel, this);

			for (int i = 0; i < cfgname.length; i++) {
				cfgname[i] = previousDataModel.cfgname[i];
			}
			powerUpConfig = previousDataModel.powerUpConfig;
			saveConvertedNeeded = true;
			setObservedCommand("show");
			setObservedState("Migrating:cmd");
			tellObservers();
		}
	}

	private void loadiDecimalValues() {
		Enumeration enumList = getMenus();

		// make sure all of the iDecimal values are set in the menus and accessible
		while (enumList.hasMoreElements()) {
			PmaCfgMenu menu = (PmaCfgMenu)enumList.nextElement();
			if (menu != null) {
				menu.getName();
			}
		}
	}

	private void buildAllPaths(PmaCfgDataModel model) {
		// loop through all the menus
		Enumeration enumList = model.getMenus();
		PmaCfgMenu menu;
		while (enumList.hasMoreElements()) {
			menu = (PmaCfgMenu)enumList.nextElement();
			if (menu != null) {
				buildAllMenuStates(model, menu);
			}
		}
	}
	
	public void buildTreeModel(DefaultTreeModel treeModel, PmaCfgNode parentNode, boolean fromDownload) {
		PmaCfgNode child;

		// Start with the top menu nodes
		PmaCfgMenu parent = (PmaCfgMenu)parentNode.getUserObject();
		if (parent != null) {
			int nodeIndex = 0;
			// Create each of the children nodes and insert them in the tree model
			for (int i = 0; i < parent.children.size(); i++) {
				PmaCfgMenu menuChild = (PmaCfgMenu)parent.children.elementAt(i);
				if (menuChild != null && !menuChild.fFeature) { //fFeature is feature flag, if true is internal menu
					if (menuChild.Mt != 0 && menuChild.Mt != 4) {
						if (fromDownload || menuChild.getMessage(0) != null) {
							child = new PmaCfgNode(menuChild);
							parent.addNode(child);
							treeModel.insertNodeInto(child, parentNode, nodeIndex++);
							// If this child has children recursively call this method to create their children
							if (menuChild.hasChildren()) {
								buildTreeModel(treeModel, child, fromDownload);
							}
						}
					}
				}
			}
		}
	}

	public void buildCompleteTree(DefaultTreeModel treeModel, PmaCfgNode parentNode) {
		PmaCfgNode child;

		// Start with the top menu nodes
		PmaCfgMenu parent = (PmaCfgMenu)parentNode.getUserObject();
		if (parent != null) {
			int nodeIndex = 0;
			// Create each of the children nodes and insert them in the tree model
			for (int i = 0; i < parent.children.size(); i++) {
				PmaCfgMenu menuChild = (PmaCfgMenu)parent.children.elementAt(i);
				if (menuChild != null && menuChild.Mt != 0 && menuChild.Mt != 4) {
					child = new PmaCfgNode(menuChild);
					parent.addNode(child);
					treeModel.insertNodeInto(child, parentNode, nodeIndex++);
					// If this child has children recursively call this method to create their children
					if (menuChild.hasChildren()) {
						buildCompleteTree(treeModel, child);
					}
				}
			}
		}
	}

	private void smartSettingsUpdate(PmaCfgDataModel previous, Object owner) {

		// first, build all the paths for all the menus in both models
		buildAllPaths(previous);
		buildAllPaths(this);

		// fill the hashtable with the menus that have been added, removed or changed
		// the directory will contain menu names followed by type indicator
		Hashtable mergedMenusDirectory = getMergedMenusDirectory(previous, this);

		String name;
		String newMenuName;
		PmaCfgMenu newMenu;
		Vector newMenus;
		Vector oldMenus;
		Vector bothMenus;
		// loop through the directory
		newMenus = sortByKey(mergedMenusDirectory, "new");

		// loop through all the new menus
		for (int i = 0; i < newMenus.size(); i++) {
			boolean migratedMenu = false;
			name = (String)newMenus.elementAt(i);
			// loop through the migration table
			for (int j = 0; j < migrationTable.length; j++) {
				newMenuName = migrationTable[j][1].trim();
				if (name.equals(newMenuName)) {
					// found a name match
					migratedMenu = true;
				}
			}
			if (!migratedMenu) {
				// Since the new menu was not found in the migration table we will
				// need to update the menu appropriately
				newMenu = (PmaCfgMenu)menus.get(name);
				menuNew(newMenu);
			}

		}

		// loop through the directory to check the older menus
		oldMenus = sortByKey(mergedMenusDirectory, "old");

		updateRemovedMenus(previous, oldMenus, owner);
		
		PmaCfgMenu menuPrev;
		PmaCfgMenu menuNew;

		// loop through the directory to check for the menus that are in both
		// models, because we have to check the options, values and states
		bothMenus = sortByKey(mergedMenusDirectory, "both");

		for (int i = 0; i < bothMenus.size(); i++) {

			name = (String)bothMenus.elementAt(i);
			menuPrev = (PmaCfgMenu)previous.menus.get(name);
			menuNew = (PmaCfgMenu)menus.get(name);
			menuNew.mvClear();
			menuPrev.mvClear();

			try {
				if (menuPrev.Mt != 0 || menuNew.Mt != 0) {
					if (menuPrev.Mt == 1 && menuNew.Mt == 1) {

						updateAlternationMenu(menuPrev, menuNew);

					} else if (menuPrev.Mt == 2 && menuNew.Mt == 2) {

						updateEnumerationMenu(previous, menuPrev, menuNew);

					} else if (menuPrev.Mt == 3 && menuNew.Mt == 3) {

						updateIntegerMenu(previous, menuPrev, menuNew);

					} else if ((menuPrev.Mt == 4 && menuNew.Mt == 4) || (menuPrev.Mt == 5 && menuNew.Mt == 5)) {

						// nothing to update for these types

					} else if (menuPrev.Mt == 6 && menuNew.Mt == 6) {

						updateIntegerMenu(previous, menuPrev, menuNew);

					} else if (menuPrev.Mt == 7 && menuNew.Mt == 7) {

						// nothing to update for this type

					} else if ((menuPrev.Mt == 8 && menuNew.Mt == 8) || (menuPrev.Mt == 9 && menuNew.Mt == 9)) {

						updateIntEnumOrEnumIntMenu(previous, menuPrev, menuNew);

					} else if (menuPrev.Mt == 10 && menuNew.Mt == 10) {

						// nothing to update for this type

					} else {
						menuNew.type_changed.before = menuPrev.Mt;
						menuNew.type_changed.after = menuNew.Mt;
						menuNew.updateState = 10;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

			}

			/*
			 * update the access settings for the new menu(s)
			 */
			for( int j = 0; j < menuPrev.fAccess.length; j++ ) {
				// Take the access settings from the previous menu but keep the
				// lowest bit from the new one
				menuNew.fAccess[j] = (menuPrev.fAccess[j] & 0xFFFE) | (menuNew.fAccess[j] & 0x0001);
			}
		}
	}

	/**
	 * Update menu state, menu tooltip and updateState for the removed menus,
	 * migrating their values to replacement menus where the migration table
	 * defines them.
	 */

	private void updateRemovedMenus(PmaCfgDataModel previousDataModel, Vector oldMenus, Object owner) {
		// loop through each of the removed menus
		for (int i = 0; i < oldMenus.size(); i++) {
			PmaCfgMenu newMenu;
			PmaCfgMenu oldMenu;
			String name = (String)oldMenus.elementAt(i);
			String oldMenuName;
			String newMenuName;

			oldMenu = (PmaCfgMenu)previousDataModel.menus.get(name);

			// loop through the migration table to see if a menu exists to
			// replace the removed menu
			for (int j = 0; j < migrationTable.length; j++) {
				oldMenuName = migrationTable[j][0].trim();
				newMenuName = migrationTable[j][1].trim();
				newMenu = (PmaCfgMenu)menus.get(newMenuName);
				if (name.equals(oldMenuName)) {
					for (int k = 0; k < oldMenu.lValue.length - 1; k++) {
						if (previousDataModel.configLoaded[k]) {
							if (getMigrationPrinter() != null) {
								try {
									newMenu.lValue[k] = getMigratedValue(owner, getMigrationPrinter(), oldMenuName, oldMenu.lValue[k]);
									menuPrinterMigrated(oldMenu, newMenu);
									newMenu.menuReplaced = true;
								} catch (NumberFormatException e) {
									// failure
									menuPrinterMigrated(oldMenu, newMenu);
									newMenu.printerMigrationFailed = true;
								}
							} else {
								// no printer to migrate values
								menuPrinterMigrated(oldMenu, newMenu);
								newMenu.printerMigrationFailed = true;
							}
						}
					}
				}
			}

			if (oldMenu.updateState != 5) {
				menuDeleted(oldMenu);
			}
		}
	}

	/**
	 * This method will return a Vector containing the keys of the given type.
	 */
	private Vector sortByKey(Hashtable table, String key) {
		Vector foundMenus = new Vector();
		String name;
		String type;
		for (Enumeration keys = table.keys(); keys.hasMoreElements();) {
			name = (String)keys.nextElement();
			type = (String)table.get(name);
			if (type == key) {
				foundMenus.addElement(name);
			}
		}

		return foundMenus;
	}

	/**
	 * This method will update the alternation type for both menus.
	 */
	private void updateAlternationMenu(PmaCfgMenu menuPrev, PmaCfgMenu menuNew) {

		boolean foundChild = false;
		PmaCfgMenu childOld;
		PmaCfgMenu childNew;
		MenuState ms;

		// first, make sure both menus have children
		if (menuPrev.getMenuIndexCount() == 0 && menuNew.getMenuIndexCount() == 0) {
			return;
		}
		if (menuPrev.getMenuIndexCount() > menuNew.getMenuIndexCount()) {

			// loop through the old menu's children
			for (int i = 0; i < menuPrev.getMenuIndexCount(); i++) {
				childOld = (PmaCfgMenu)menuPrev.children.elementAt(i);

				// see if prevChild is in newMenu children
				foundChild = false;
				// loop through the new menu
				for (int j = 0; j < menuNew.getMenuIndexCount(); j++) {
					childNew = menuNew.getChild(j);
					if (childNew != null) {
						if (childNew.getTag().equals(childOld.getTag())) {
							foundChild = true;
							break;
						}
					}
				}

				if (!foundChild) {
					ms = findMenuState(menuPrev, childOld);
					if (ms != null) {
						if (ms.getMenuState() != 5 || ms.getMenuState() != 2) {
							menuAlternationRemoved(menuPrev, childOld);
						}
					}
				}
			}
		} else if (menuNew.getMenuIndexCount() > menuPrev.getMenuIndexCount()) {

			for (int i = 0; i < menuNew.getMenuIndexCount(); i++) {
				childNew = (PmaCfgMenu)menuNew.children.elementAt(i);

				// see if newChild is in prevMenu children
				foundChild = false;
				// loop through the prev menus
				for (int j = 0; j < menuPrev.getMenuIndexCount(); j++) {
					childOld = menuPrev.getChild(j);
					if (childOld != null) {
						if (childOld.getTag().equals(childNew.getTag())) {
							foundChild = true;
							break;
						}
					}
				}
				if (!foundChild) {
					ms = findMenuState(menuNew, childNew);
					if (ms != null) {
						if (ms.getMenuState() != 5) {
							menuAlternationAdded(menuNew, childNew);
						}
					}
				}
			}
		} else {
			for (int i = 0; i < menuNew.getMenuIndexCount(); i++) {
				childNew = (PmaCfgMenu)menuNew.children.elementAt(i);
				childOld = menuPrev.getChild(i);

				if (!childOld.getTag().equals(childNew.getTag())) {
					// child names are different
					// check in the menu prev for the new child
					// and make updates accordingly.
					foundChild = false;
					for (int j = 0; j < menuPrev.getMenuIndexCount(); j++) {
						childOld = menuPrev.getChild(j);
						if (childOld != null) {
							if (childOld.getTag().equals(childNew.getTag())) {
								foundChild = true;
								break;
							}
						}
					}
					if (!foundChild) {
						ms = findMenuState(menuNew, childNew);
						if (ms != null) {
							if (ms.getMenuState() != 5) {
								menuAlternationAdded(menuNew, childNew);
							}
						}
					}
				}
			}
			// loop through the menu prev to check for removed menus
			for (int i = 0; i < menuPrev.getMenuIndexCount(); i++) {
				childOld = (PmaCfgMenu)menuPrev.children.elementAt(i);

				// see if prevChild is in newMenu children
				foundChild = false;
				// loop through the new menus
				for (int j = 0; j < menuNew.getMenuIndexCount(); j++) {
					childNew = menuNew.getChild(j);
					if (childNew != null) {
						if (childNew.getTag().equals(childOld.getTag())) {
							foundChild = true;
							break;
						}
					}
				}
				if (!foundChild) {
					ms = findMenuState(menuPrev, childOld);
					if (ms != null) {
						if (ms.getMenuState() != 5 || ms.getMenuState() != 2) {
							menuAlternationRemoved(menuPrev, childOld);
						}
					}
				}
			}
		}
	}

	public boolean isConfigsLoaded() {

		boolean savedConfigs = false;

		for (int i = 1; i < configLoaded.length; i++) {
			savedConfigs = configLoaded[i];
			if (savedConfigs) {
				break;
			}
		}
		return savedConfigs;
	}

	/**
	 * Updates the menu state, tooltip, option updateState, default value updateState
	 * and the option added and/or removed lists
	 */
	private void updateEnumerationMenu(PmaCfgDataModel prevDataModel, PmaCfgMenu menuPrev, PmaCfgMenu menuNew) {
		boolean foundChild = false;
		boolean defaultValueChanged = false;
		boolean adjustedValue = false;
		PmaCfgMenu childOld;
		PmaCfgMenu childNew;
		MenuState ms;

		// both menus must have a parent with a tag
		if (menuPrev.parent != null && menuPrev.parent.getTag().length() != 0 && menuNew.parent != null && menuNew.parent.getTag().length() != 0) {

			if (menuPrev.getMenuIndexCount() == 0 && menuNew.getMenuIndexCount() == 0) {
				return;
			}

			if (menuPrev.getMenuIndexCount() > menuNew.getMenuIndexCount()) {
				// loop through the old menu's children
				for (int i = 0; i < menuPrev.getMenuIndexCount(); i++) {
					childOld = (PmaCfgMenu)menuPrev.children.elementAt(i);

					// see if prevChild is in newMenu children
					foundChild = false;
					// loop through the new menu
					for (int j = 0; j < menuNew.getMenuIndexCount(); j++) {
						childNew = menuNew.getChild(j);
						if (childNew != null) {
							if (childNew.getTag().equals(childOld.getTag())) {
								foundChild = true;
								break;
							}
						}
					}
					if (!foundChild) {

						ms = findMenuState(menuPrev, childOld);
						if (ms != null) {
							if (ms.getMenuState() != 5) {
								menuOptionRemoved(menuPrev, childOld);
								menuPrev.optionsRemoved.addElement(childOld.getName());
							}
						}
					}
				}
			} else if (menuNew.getMenuIndexCount() > menuPrev.getMenuIndexCount()) {
				// loop through the new menus children
				for (int i = 0; i < menuNew.getMenuIndexCount(); i++) {
					childNew = (PmaCfgMenu)menuNew.children.elementAt(i);

					// see if newChild is in prevMenu children
					foundChild = false;
					// loop through the prev menus
					for (int j = 0; j < menuPrev.getMenuIndexCount(); j++) {
						childOld = menuPrev.getChild(j);
						if (childOld != null) {
							if (childOld.getTag().equals(childNew.getTag())) {
								foundChild = true;
								break;
							}
						}
					}
					if (!foundChild) {
						ms = findMenuState(menuNew, childNew);
						if (ms != null) {
							if (ms.getMenuState() != 5) {
								menuOptionAdded(menuNew, childNew);
								menuNew.optionsAdded.addElement(childNew.getName());
							}
						}
					}
				}
			} else {
				for (int i = 0; i < menuNew.getMenuIndexCount(); i++) {
					childNew = (PmaCfgMenu)menuNew.children.elementAt(i);
					childOld = menuPrev.getChild(i);

					if (!childOld.getTag().equals(childNew.getTag())) {
						// child names are different
						// check the menu prev for the new child
						// and make updates accordingly.
						foundChild = false;
						for (int j = 0; j < menuPrev.getMenuIndexCount(); j++) {
							childOld = menuPrev.getChild(j);
							if (childOld != null) {
								if (childOld.getTag().equals(childNew.getTag())) {
									foundChild = true;
									break;
								}
							}
						}
						if (!foundChild) {
							ms = findMenuState(menuPrev, childOld);
							if (ms != null) {
								if (ms.getMenuState() != 5) {
									menuOptionAdded(menuNew, childNew);
									menuNew.optionsAdded.addElement(childNew.getName());
								}
							}
						}
					}
				}
				// loop through the prev menus to check for removed menus
				for (int i = 0; i < menuPrev.getMenuIndexCount(); i++) {
					childOld = (PmaCfgMenu)menuPrev.children.elementAt(i);

					// see if prevChild is in newMenu children
					foundChild = false;
					// loop through the new menus
					for (int j = 0; j < menuNew.getMenuIndexCount(); j++) {
						childNew = menuNew.getChild(j);
						if (childNew != null) {
							if (childNew.getTag().equals(childOld.getTag())) {
								foundChild = true;
								break;
							}
						}
					}
					if (!foundChild) {
						ms = findMenuState(menuPrev, childOld);
						if (ms != null) {
							if (ms.getMenuState() != 5) {
								menuOptionRemoved(menuPrev, childOld);
								menuPrev.optionsRemoved.addElement(childOld.getName());
							}
						}
					}
				}
			}

			// Check to see if the default value has been changed.
			if (menuPrev.lValue[9] != menuNew.lValue[9]) {
				String oldTag = ((PmaCfgMenu)menuPrev.getchildren().get(menuPrev.lValue[9])).getTag();
				String newTag = ((PmaCfgMenu)menuNew.getchildren().get(menuNew.lValue[9])).getTag();

				// check to make sure the previous default value
				// isn't just pointing to a different tag index
				if (!oldTag.equals(newTag)) {
					defaultValueChanged = true;
					menuNew.defaultValueChanged.before = menuPrev.lValue[9];
					menuNew.defaultValueChanged.after = menuNew.lValue[9];
					menuDefaultsChanged(menuNew);
				}
			}

			for (int i = 0; i < prevDataModel.configLoaded.length; i++) {
				if (prevDataModel.configLoaded[i]) {
					// check to see if the previous config's value matches the changed default
					if (menuPrev.lValue[i] == menuPrev.lValue[9] && defaultValueChanged) {
						menuNew.lValue[i] = menuNew.lValue[9];
						menuNew.setToDefaultValue[i].before = menuPrev.lValue[i];
						menuNew.setToDefaultValue[i].after = menuNew.lValue[9];
						menuSettingsChanged(menuNew);
					} else if (menuPrev.lValue[i] != menuPrev.lValue[9]) {
						// value isn't default so check if the tag index is the same
						childOld = menuPrev.getChild(menuPrev.lValue[i]);
						foundChild = false;
						adjustedValue = false;
						for (int j = 0; j < menuNew.getMenuIndexCount(); j++) {
							childNew = menuNew.getChild(j);
							if (childNew != null && childOld != null) {
								if (childNew.getTag().equals(childOld.getTag())) {
									// the tags match so see if it's the same index
									if (j != menuPrev.lValue[i]) {
										// tell the user that the value changed
										menuNew.lValue[i] = j;
										menuNew.adjustedValue[i].before = menuPrev.lValue[i];
										menuNew.adjustedValue[i].after = menuNew.lValue[i];
										adjustedValue = true;
										menuSettingsChanged(menuNew);
									}
									foundChild = true;
									break;
								}
							}
						}
						if (!foundChild) {
							// The tag wasn't found so set the new value to the default
							menuNew.lValue[i] = menuNew.lValue[9];
							menuNew.setToDefaultValue[i].before = menuPrev.lValue[i];
							menuNew.setToDefaultValue[i].after = menuNew.lValue[9];
							menuSettingsChanged(menuNew);
						} else {
							if (!adjustedValue) {
								menuNew.lValue[i] = menuPrev.lValue[i];
							}
						}
					} else {
						// Value was set to default so use the new default
						menuNew.lValue[i] = menuNew.lValue[9];
					}
				} else {
					// the config wasn't loaded so copy over the default value
					menuNew.lValue[i] = menuNew.lValue[9];
				}
			}
		}
	}

	/**
	 * Updates the menu state, tooltip, option updateState, default value updateState
	 * and the option added and/or removed lists.
	 */
	private void updateIntEnumOrEnumIntMenu(PmaCfgDataModel prevDataModel, PmaCfgMenu menuPrev, PmaCfgMenu menuNew) {
		int intPrev = 0;
		int intNew = 0;
		int foundIndex = 0;
		boolean foundInt = false;
		boolean defaultValueChanged = false;

		if (menuPrev.getMenuIndexCount() == 0 && menuNew.getMenuIndexCount() == 0) {
			return;
		}

		// loop through the new enumeration menu integers
		for (int i = 0; i < menuNew.lEnumeration.length; i++) {
			intNew = menuNew.lEnumeration[i];
			// first check that there's a prev cfg int
			if (i < menuPrev.lEnumeration.length) {
				intPrev = menuPrev.lEnumeration[i];
				if (intPrev != intNew) {
					foundInt = false;

					// search the prev enumeration list for the new int
					for (int j = 0; j < menuPrev.lEnumeration.length; j++) {
						intPrev = menuPrev.lEnumeration[j];
						if (intPrev == intNew) {
							foundInt = true;
							break;
						}
					}
					if (!foundInt) {
						menuOptionAdded(menuNew);
						menuNew.optionsAdded.addElement(new Integer(intNew));
					}
				}
			}
		}
		// loop through the prev menu enumeration
		for (int i = 0; i < menuPrev.lEnumeration.length; i++) {
			intPrev = menuPrev.lEnumeration[i];
			foundInt = false;
			// loop through the new menu enumeration
			for (int j = 0; j < menuNew.lEnumeration.length; j++) {
				intNew = menuNew.lEnumeration[j];
				if (intPrev == intNew) {
					foundInt = true;
					break;
				}
			}
			// the prev int is not in the new enumeration
			if (!foundInt) {
				menuOptionRemoved(menuPrev);
				menuPrev.optionsRemoved.addElement(new Integer(intPrev));
			}
		}
		// check the updateState of the default values
		if (menuPrev.lValue[9] != menuNew.lValue[9]) {
			defaultValueChanged = true;
			menuNew.defaultValueChanged.before = menuPrev.lValue[9];
			menuNew.defaultValueChanged.after = menuNew.lValue[9];
			menuDefaultsChanged(menuNew);
		}
		// Run through each of the configs to check for settings changes
		for (int i = 0; i < menuPrev.lValue.length - 1; i++) {

			// check to see if the previous value matches the changed default
			if (menuPrev.lValue[i] == menuPrev.lValue[9] && defaultValueChanged) {
				menuNew.lValue[i] = menuNew.lValue[9];
				menuNew.setToDefaultValue[i].before = menuPrev.lValue[i];
				menuNew.setToDefaultValue[i].after = menuNew.lValue[9];
				menuSettingsChanged(menuNew);
			} else if (menuPrev.lValue[i] != menuNew.lValue[i] && menuPrev.lValue[i] != menuPrev.lValue[9]) {
				// get the integer that corresponds to the selected
				// menu index
				intPrev = menuPrev.lEnumeration[menuPrev.lValue[i]];

				// search for the previous cfg integer in the new enumeration
				foundIndex = menuNew.lEnumeration.length;
				foundInt = false;
				for (int j = 0; j < menuNew.lEnumeration.length; j++) {
					if (menuNew.lEnumeration[j] == intPrev) {
						foundIndex = j;
						foundInt = true;
						break;
					}
				}
				if (foundInt) {
					if (prevDataModel.configLoaded[i]) {
						// check to see if the value of the menu
						// has changed
						if (foundIndex >= menuPrev.lEnumeration.length || menuPrev.lEnumeration[foundIndex] != menuNew.lEnumeration[foundIndex]) {
							menuNew.adjustedValue[i].before = menuNew.lValue[i];
							menuNew.adjustedValue[i].after = foundIndex;
							menuNew.lValue[i] = foundIndex;
							menuSettingsChanged(menuNew);
						} else {
							menuNew.lValue[i] = menuPrev.lValue[i];
						}
					}
				} else {
					if (prevDataModel.configLoaded[i]) {
						menuNew.lValue[i] = menuNew.lValue[9];
						menuNew.setToDefaultValue[i].before = menuPrev.lValue[i];
						menuNew.setToDefaultValue[i].after = menuNew.lValue[9];
						menuSettingsChanged(menuNew);
					}
				}
			} else {
				menuNew.lValue[i] = menuNew.lValue[9];
			}
		}
	}

	/**
	 * Updates the range, menu state, tooltip, updateState and types of min/max
	 * updates that have occured.
	 */
	private void updateIntegerMenu(PmaCfgDataModel prevDataModel, PmaCfgMenu menuPrev, PmaCfgMenu menuNew) {
		boolean baseDefaultChanged = false;

		// check the updateState of the default values
		if (menuPrev.lValue[9] != menuNew.lValue[9]) {
			menuNew.defaultValueChanged.before = menuPrev.lValue[9];
			menuNew.defaultValueChanged.after = menuNew.lValue[9];
			baseDefaultChanged = true;
			menuDefaultsChanged(menuNew);
		}
		// check if the range has changed
		if (menuPrev.lMin[9] != menuNew.lMin[9] || menuPrev.lMax[9] != menuNew.lMax[9]) {

			// check if min or max values changed
			if (menuPrev.lMin[9] != menuNew.lMin[9]) {
				menuNew.intMinDefaultChanged.before = menuPrev.lMin[9];
				menuNew.intMinDefaultChanged.after = menuNew.lMin[9];
			}
			if (menuPrev.lMax[9] != menuNew.lMax[9]) {
				menuNew.intMaxDefaultChanged.before = menuPrev.lMax[9];
				menuNew.intMaxDefaultChanged.after = menuNew.lMax[9];
			}
			menuRangeChanged(menuNew);
		}

		boolean settingChanged = false;
		for (int i = 0; i < menuNew.lValue.length - 1; i++) {
			if (menuPrev.lValue[i] < menuNew.lMin[9]) {
				// the prev cfg value is out of range, so use the default
				if (prevDataModel.configLoaded[i]) {
					menuNew.lValue[i] = menuNew.lValue[9];

					menuNew.intDefaultBelowMin[i].before = menuPrev.lValue[i];
					menuNew.intDefaultBelowMin[i].after = menuNew.lValue[i];
					settingChanged = true;
				}
			} else if (menuPrev.lValue[i] > menuNew.lMax[9]) {

				if (prevDataModel.configLoaded[i]) {
					menuNew.lValue[i] = menuNew.lValue[9];

					menuNew.intDefaultAboveMax[i].before = menuPrev.lValue[i];
					menuNew.intDefaultAboveMax[i].after = menuNew.lValue[i];
					settingChanged = true;
				}

			} else {
				if (prevDataModel.configLoaded[i]) {
					if (i == 0) {
						if (baseDefaultChanged && menuPrev.lValue[0] == menuPrev.lValue[9]) {
							menuNew.lValue[0] = menuNew.lValue[9];
						} else {
							menuNew.lValue[i] = menuPrev.lValue[i];
						}
					} else {
						menuNew.lValue[i] = menuPrev.lValue[i];
					}
				} else {
					menuNew.lValue[i] = menuNew.lValue[9];
				}
			}
			// check the updateState of the increment
			if (menuPrev.lInc != menuNew.lInc) {
				menuNew.incrementChanged.before = menuPrev.lInc;
				menuNew.incrementChanged.after = menuNew.lInc;
			}
		}

		if (settingChanged) {
			menuIntegerValuesChanged(menuNew);
		}

	}

	/**
	 * Add a New state to the specified and all the menus direct parents.
	 */

	private void menuNew(PmaCfgMenu newMenu) {
		MenuState ms = null;

		newMenu.updateState = 7;
		for (int i = 0; i < newMenu.states.size(); i++) {
			ms = (MenuState)newMenu.states.elementAt(i);
			ms.setMenuState(7);
			ms.setMenuToolTip("This is a new menu ");

			if (!newMenu.isDefeated()) {
				markChangeOnAncestors(ms);

			}
		}
	}

	/**
	 * Add a Deleted state to the specified and all the menus direct parents.
	 */
	private void menuDeleted(PmaCfgMenu deletedMenu) {
		MenuState ms = null;

		deletedMenu.updateState = 2;
		for (int i = 0; i < deletedMenu.states.size(); i++) {
			ms = (MenuState)deletedMenu.states.elementAt(i);
			ms.setMenuState(2);
			ms.setMenuToolTip("Deleted from all menus ");

			if (!deletedMenu.isDefeated()) {
				markChangeOnAncestors(ms);

			}
		}
	}

	/**
	 * Add an Added state to the specified and all of the menus ancestors.
	 */
	private void menuAlternationAdded(PmaCfgMenu parent, PmaCfgMenu child) {
		Vector mstates = findAllMenuStates(parent, child);
		MenuState ms = null;
		for (Enumeration states = mstates.elements(); states.hasMoreElements();) {
			ms = (MenuState)states.nextElement();
			if (ms.getMenuState() != 7) {
				ms.setMenuState(1);
				ms.setMenuToolTip("This submenu was added ");
			}
			if (!child.isDefeated()) {
				if (child.isEditableMenu()) {
					markChangeOnAncestors(ms);

				}
			}
		}
	}

	private Vector findAllMenuStates(PmaCfgMenu parent, PmaCfgMenu child) {
		Vector menuStates = new Vector();
		MenuState ms = null;
		if (parent != null && child != null) {
			for (int i = 0; i < child.states.size(); i++) {
				ms = (MenuState)child.states.elementAt(i);
				if (ms.getParentTag().equals(parent.getTag())) {
					menuStates.add(ms);
				}
			}
		}
		return menuStates;
	}

	private MenuState findMenuState(PmaCfgMenu parent, PmaCfgMenu child) {
		MenuState ms = null;
		if (parent != null && child != null) {
			for (int i = 0; i < child.states.size(); i++) {
				ms = (MenuState)child.states.elementAt(i);
				if (ms.getParentTag().equals(parent.getTag())) {
					return ms;
				}
			}
		}
		return ms;
	}

	public static int getMenuState(PmaCfgMenu parent, PmaCfgMenu child) {
		int menuState = 0;
		MenuState ms = null;

		if (parent != null && child != null) {
			for (int i = 0; i < child.states.size(); i++) {
				ms = (MenuState)child.states.elementAt(i);
				if (ms.getParentTag().equals(parent.getTag())) {
					menuState = ms.getMenuState();
					return menuState;
				}
			}
		} else {
			if (child != null) {
				if (child.states.size() > 0) {
					ms = (MenuState)child.states.elementAt(0);
					menuState = ms.getMenuState();
				}
			}
		}

		return menuState;
	}

	public static String getMenuToolTip(PmaCfgMenu parent, PmaCfgMenu child) {
		String toolTip = "";
		MenuState ms = null;

		if (parent != null && child != null) {
			for (int i = 0; i < child.states.size(); i++) {
				ms = (MenuState)child.states.elementAt(i);
				if (ms.getParentTag().equals(parent.getTag())) {
					toolTip = ms.getMenuToolTip();
					return toolTip;
				}
			}
		} else {
			if (child != null) {
				if (child.states.size() > 0) {
					ms = (MenuState)child.states.elementAt(0);
					toolTip = ms.getMenuToolTip();
				}
			}
		}

		return toolTip;
	}

	/**
	 * Add a Removed state to the specified and all of the menus ancestors.
	 */
	private void menuAlternationRemoved(PmaCfgMenu parent, PmaCfgMenu child) {
		Vector mstates = findAllMenuStates(parent, child);
		MenuState ms = null;
		for (Enumeration states = mstates.elements(); states.hasMoreElements();) {
			ms = (MenuState)states.nextElement();
			if (ms.getMenuState() != 2) {
				ms.setMenuState(3);
				ms.setMenuToolTip("This submenu has been removed ");
			}
			if (!child.isDefeated()) {
				if (child.isEditableMenu()) {
					markChangeOnAncestors(ms);

				}
			}
		}
	}

	/**
	 * Add a printer migrated state to the menu whose values were migrated and
	 * its parents, and to the menu that acquired the values and its parents.
	 * 
	 * @param from
	 *            The source menu from which values were migrated.
	 * @param to
	 *            The destination menu to which values were migrated.
	 */
	private void menuPrinterMigrated(PmaCfgMenu from, PmaCfgMenu to) {

		// the migrated state is set for all the menu states (parents)
		from.updateState = 5;
		for (int i = 0; i < from.states.size(); i++) {
			MenuState ms = (MenuState)from.states.elementAt(i);
			ms.setMenuState(5);
			ms.setMenuToolTip("This menu has been redefined");

			if (!from.isDefeated()) {
				markChangeOnAncestors(ms);

			}
		}

		to.updateState = 5;
		for (int i = 0; i < to.states.size(); i++) {
			MenuState ms = (MenuState)to.states.elementAt(i);
			ms.setMenuState(5);
			ms.setMenuToolTip("This menu has been redefined");

			if (!to.isDefeated()) {
				markChangeOnAncestors(ms);

			}
		}
	}

	/**
	 * Add an Options Added state to the specified and all of the menus ancestors.
	 */
	private void menuOptionAdded(PmaCfgMenu to) {
		to.updateState = 9;
		// mark on itself
		for (int i = 0; i < to.states.size(); i++) {
			MenuState ms = (MenuState)to.states.elementAt(i);
			ms.setMenuState(9);
			ms.setMenuToolTip("Options have been added");

			if (!to.isDefeated()) {
				markChangeOnAncestors(ms);

			}
		}
	}

	private void menuSettingsChanged(PmaCfgMenu to) {
		to.updateState = 11;
		// mark on itself
		for (int i = 0; i < to.states.size(); i++) {
			MenuState ms = (MenuState)to.states.elementAt(i);
			if (ms.getMenuState() == 4) {
				ms.setMenuState(11);
				ms.setMenuToolTip("Menu selections have changed");
			}

			if (!to.isDefeated()) {
				if (to.isEditableMenu()) {
					markChangeOnAncestors(ms);
				}
			}
		}
	}

	private void menuDefaultsChanged(PmaCfgMenu to) {
		to.updateState = 11;
		// mark on itself
		for (int i = 0; i < to.states.size(); i++) {
			MenuState ms = (MenuState)to.states.elementAt(i);
			ms.setMenuState(11);
			ms.setMenuToolTip("Default menu settings have changed");

			if (!to.isDefeated()) {
				markChangeOnAncestors(ms);

			}
		}
	}

	/**
	 * Add an Option Added state to the specified menu and it's parent.
	 */
	private void menuOptionAdded(PmaCfgMenu parent, PmaCfgMenu optionMenu) {
		Vector mstates = findAllMenuStates(parent, optionMenu);
		for (Enumeration states = mstates.elements(); states.hasMoreElements();) {
			MenuState ms = (MenuState)states.nextElement();
			ms.setMenuState(9);
			ms.setMenuToolTip("This option has been added");
			if (!optionMenu.isDefeated()) {
				Vector gps = findAllMenuStates(ms.getGrandParent(), parent);
				for (Enumeration gpstates = gps.elements(); gpstates.hasMoreElements();) {
					MenuState gpms = (MenuState)gpstates.nextElement();
					if (gpms.getMenuState() != 1 && gpms.getMenuState() != 7) {
						gpms.setMenuState(9);
						gpms.setMenuToolTip("Options have been added");
					}
					if (!optionMenu.isDefeated()) {
						markChangeOnAncestors(gpms);

					}
				}
			}
		}
	}

	/**
	 * Add an Options Removed state to the specified menu and all of its ancestors.
	 */
	private void menuOptionRemoved(PmaCfgMenu parent) {
		parent.updateState = 8;
		for (int i = 0; i < parent.states.size(); i++) {
			MenuState ms = (MenuState)parent.states.elementAt(i);
			ms.setMenuState(8);
			ms.setMenuToolTip("Options have been removed");
			if (!parent.isDefeated()) {
				markChangeOnAncestors(ms);

			}
		}
	}

	/**
	 * Add an Option Removed state to the specified menu and it's parent.
	 */
	private void menuOptionRemoved(PmaCfgMenu parent, PmaCfgMenu optionMenu) {
		Vector mstates = findAllMenuStates(parent, optionMenu);
		for (Enumeration states = mstates.elements(); states.hasMoreElements();) {
			MenuState ms = (MenuState)states.nextElement();
			ms.setMenuState(8);
			ms.setMenuToolTip("This option has been removed ");
			if (!optionMenu.isDefeated()) {
				Vector gps = findAllMenuStates(ms.getGrandParent(), parent);
				for (Enumeration gpstates = gps.elements(); gpstates.hasMoreElements();) {
					MenuState gpms = (MenuState)gpstates.nextElement();
					if (gpms.getMenuState() != 3) {
						gpms.setMenuState(8);
						gpms.setMenuToolTip("Options have been removed ");
					}
					if (!optionMenu.isDefeated()) {
						markChangeOnAncestors(gpms);

					}
				}
			}
		}
	}

	private void menuIntegerValuesChanged(PmaCfgMenu to) {
		to.updateState = 4;
		// mark on itself
		for (int i = 0; i < to.states.size(); i++) {
			MenuState ms = (MenuState)to.states.elementAt(i);
			ms.setMenuState(4);
			ms.setMenuToolTip("Setting changed to fit within the new range");

			if (!to.isDefeated()) {
				if (to.isEditableMenu()) {
					markChangeOnAncestors(ms);

				}
			}
		}
	}

	private void menuRangeChanged(PmaCfgMenu to) {
		to.updateState = 4;
		// mark on itself
		for (int i = 0; i < to.states.size(); i++) {
			MenuState ms = (MenuState)to.states.elementAt(i);
			ms.setMenuState(4);
			ms.setMenuToolTip("Integer range changed");

			if (!to.isDefeated()) {
				if (to.isEditableMenu()) {
					markChangeOnAncestors(ms);

				}
			}
		}
	}

	/**
	 * Add the required change state to all the ancestors on the path of the
	 * given menu state, stopping at the first defeated or non-editable ancestor.
	 */
	private void markChangeOnAncestors(MenuState ms) {

		for (int i = ms.path.size() - 1; i >= 0; i--) {
			PmaCfgMenu parent = (PmaCfgMenu)ms.path.elementAt(i);
			for (int j = 0; j < parent.states.size(); j++) {
				MenuState pms = (MenuState)parent.states.elementAt(j);
				if (parent.isDefeated() || !parent.isEditableMenu()) {
					return;
				}
				if (pms.getMenuState() == 0) {
					pms.setMenuState(4);
				}
				if (pms.getMenuToolTip().length() == 0) {
					pms.setMenuToolTip("Submenus have changed");
				}
			}
		}
	}

	/**
	 * Search the specified data models for all posible parents to the specific
	 * menu. This method will look at every menu under the model and try to find it
	 * under all the menus children.
	 * 
	 * @param model
	 *            The PmaCfgDataModel to search for the parents.
	 * @param menu
	 *            The menu used to find the parents.
	 * @return Vector containing the direct parents.
	 */
	private Vector findAllParentMenus(PmaCfgDataModel model, PmaCfgMenu menu) {
		Vector parents = new Vector();

		// loop through all the menus
		Enumeration enumList = model.getMenus();
		while (enumList.hasMoreElements()) {

			PmaCfgMenu potentialParent = (PmaCfgMenu)enumList.nextElement();
			if (potentialParent != null) {

				if (potentialParent.isAParent()) {
					Enumeration children = potentialParent.getchildren().elements();
					// check if it's under one of it's children
					while (children.hasMoreElements()) {
						PmaCfgMenu child = (PmaCfgMenu)children.nextElement();
						// found the menu so exit the loop
						if (menu.getTag().equals(child.getTag())) {
							parents.addElement(potentialParent);
							break;
						}
					}
				}
			}
		}

		return parents;
	}

	/**
	 * Add a MenuState to the menu state vector for each unique path to the provided
	 * menu object.
	 */
	private Vector buildAllMenuStates(PmaCfgDataModel model, PmaCfgMenu menu) {

		Vector parents = new Vector();
		MenuState ms = null;

		if (menu.states.size() == 0) {
			// not visited yet, so find all possible parents and build all the
			// menu paths to it.
			parents = findAllParentMenus(model, menu);

			// If no parents then create a new menuState otherwise build the
			// ancestors paths
			if (parents.size() > 0) {
				for (Enumeration parentList = parents.elements(); parentList.hasMoreElements();) {
					PmaCfgMenu parent = (PmaCfgMenu)parentList.nextElement();
					Vector ancestors = buildAllMenuStates(model, parent);
					for (Enumeration ancestorList = ancestors.elements(); ancestorList.hasMoreElements();) {
						MenuState ancestor = (MenuState)ancestorList.nextElement();
						if (ancestor.path.size() > 0) {
							ms = new MenuState(menu);
							ms.setParentTag(parent.getTag());
							for (int i = 0; i < ancestor.path.size(); i++) {
								ms.addToPath((PmaCfgMenu)ancestor.path.elementAt(ancestor.path.size() - 1 - i));
							}
							menu.states.add(ms);
						}
					}
				}
			} else {
				ms = new MenuState(menu);
				menu.states.add(ms);
			}
		}
		return menu.states;
	}

	/**
	 * Creates a list with the paths of all menus in this model that contain the
	 * target menu as a child, each extended with the target menu itself.
	 * 
	 * @param targetMenu
	 *            The menu whose paths are wanted.
	 * @param tags
	 *            True to build the paths from tags, false to use names.
	 * @return Vector containing the full paths.
	 */
	public Vector findAllPaths(PmaCfgMenu targetMenu, boolean tags) {
		Vector paths = new Vector();

		String menuPath = "";

		// loop through all the menus
		Enumeration enumList = menus.elements();

		while (enumList.hasMoreElements()) {

			PmaCfgMenu menu = (PmaCfgMenu)enumList.nextElement();
			if (menu != null) {
				if (menu.getchildren() != null) {
					Enumeration children = menu.getchildren().elements();
					// if the target menu is one of the menu's children then
					// the menu is its parent
					while (children.hasMoreElements()) {
						PmaCfgMenu child = (PmaCfgMenu)children.nextElement();
						if (targetMenu.getTag().equals(child.getTag())) {
							if (!PmaCfgReport.userReport || menu.isUserMenu()) {
								if (paths.indexOf(PmaCfgMenu.getPath(menu, tags, PmaCfgReport.userReport)) == -1) {
									paths.addElement(PmaCfgMenu.getPath(menu, tags, PmaCfgReport.userReport));
								}
							}
						}
					}
				}
			}
		}

		// now add the target menu to all of the paths
		if (paths.size() > 0) {
			for (int i = 0; i < paths.size(); i++) {
				menuPath = (String)paths.get(i);

				if (tags) {
					menuPath = menuPath + "/" + targetMenu.getTag();
				} else {
					menuPath = menuPath + "/" + targetMenu.getName();
				}
				paths.set(i, menuPath);
			}
		}

		return paths;
	}

	/**
	 * This method reads the two provided PmaCfgDataModel objects and adds the menu
	 * names from both hashTables to a new hashtable called merge that contains an
	 * indicator saying that the menu exist in the "old", "new" or "both" model
	 * directories.
	 * 
	 * @param previous
	 *            The PmaCfgDataModel directory for the old menus.
	 * @param newModel
	 *            The PmaCfgDataModel directory for the current menus.
	 * @return a Hashtable including all the added, removed and changed menus
	 */
	public static Hashtable getMergedMenusDirectory(PmaCfgDataModel previous, PmaCfgDataModel newModel) {
		Hashtable merge = new Hashtable();
		String name;

		for (Enumeration keys = previous.menus.keys(); keys.hasMoreElements();) {
			name = (String)keys.nextElement();
			// mark as removed menu
			merge.put(name, "old");
		}

		for (Enumeration keys = newModel.menus.keys(); keys.hasMoreElements();) {
			name = (String)keys.nextElement();
			// check if it is a menu in both models or a new menu
			if (merge.containsKey(name)) {
				merge.put(name, "both");
			} else {
				merge.put(name, "new");
			}
		}

		return merge;
	}

	/**
	 * Set the printer model. The valid printer models are defined in
	 * PrinterCommConstants.
	 * 
	 * @param model
	 *            The printer model.
	 * @see com.dalvivik.pma.device.Printer#getModel()
	 */
	public void setPrinterModel(int model) {
		printerModel = model;
	}

	/**
	 * Return the model name of the currently active printer or the empty string
	 * if none
	 * 
	 * @return The model name defined in PrinterCommConstants or "" if none.
	 */
	@Override
	public String getPrinterModelString() {
		String pm = "";

		if (printerModel < 0) {
			return pm;
		} else {
			pm = models[printerModel];
		}

		return pm;
	}

	/**
	 * Return the menu specified by the tag or null if no such menu exists.
	 * 
	 * @param name
	 *            The unique tag of the menu.
	 * @return The menu object with the specified tag.
	 */
	@Override
	public PmaCfgMenu getMenu(String name) {
		return (PmaCfgMenu)menus.get(name);
	}

	/**
	 * Return the value of the menu specified by the tag for the given
	 * configuration, or -1 if no such menu exists.
	 * 
	 * @param tag
	 *            The unique tag of the menu.
	 * @param cfg
	 *            The configuration number.
	 * @return The menu value.
	 */
	@Override
	public int getMenuValue(String tag, int cfg) {
		PmaCfgMenu menu = null;

		menu = getMenu(tag);

		if (menu == null) {
			return -1;
		} else if (menu.getTag().equals("igpswitch") && menu.getValue(cfg) == 4 && menu.children.size() >= 5) {
			// When the IGP switch selects its fifth option, report emuligl as 5
			// and emulsgl as 6
			PmaCfgMenu child = menu.getChild(4);
			if (child.getTag().equals("emuligl")) {
				return 5;
			} else if (child.getTag().equals("emulsgl")) {
				return 6;
			}
		}

		return menu.getValue(cfg);
	}

	/**
	 * Return the menu specified by the tag or null if no such menu exists.
	 * 
	 * @param name
	 *            The unique tag of the menu.
	 * @return The menu object with the specified tag.
	 */
	public static PmaCfgMenu getMenu(PmaCfgDataModel dm, String name) {
		return (PmaCfgMenu)dm.menus.get(name);
	}

	/**
	 * Return the hashtable entry associated with the specified key.
	 * 
	 * @param menu
	 *            The key
	 * @return The menu object associated with the specified key.
	 */
	public PmaCfgMenu getMenu(PmaCfgMenu menu) {
		return (PmaCfgMenu)menus.get(menu);
	}

	/**
	 * Add a menu to the collection.
	 * 
	 * @param name
	 *            The unique menu tag identifying the menu.
	 * @param menu
	 *            The menu to be added.
	 */
	public void addMenu(String name, PmaCfgMenu menu) {
		menus.put(name, menu);
	}

	/**
	 * Returns the current setting of the migrationPrinter.
	 * 
	 * @return The migrationPrinter.
	 */
	public Printer getMigrationPrinter() {
		return migrationPrinter;
	}

	/**
	 * Sets the value of migrationPrinter.
	 * 
	 * @param ptr
	 *            The value to assign migrationPrinter.
	 */
	public void setMigrationPrinter(Printer ptr) {
		migrationPrinter = ptr;
	}

	public void writeSavedCfgMenus(int iCfg, StringWriter out) {
		DefaultTreeModel treeModel = null;

		if (menus.size() == 0) {
			return;
		}

		if (!configLoaded[iCfg]) {
			return;
		}

		// Get the root of the menu tree
		PmaCfgMenu menuRoot = getMenu(this, rootSavedMenu);
		ptxSetupMenuWrite(iCfg, menuRoot, out);

		// create the root tree node for the menu root object
		PmaCfgNode nodeRoot = new PmaCfgNode(menuRoot);

		treeModel = new DefaultTreeModel(nodeRoot);

		// Get the menu tree structure
		buildCompleteTree(treeModel, nodeRoot);
		// Get the top level nodes
		Enumeration mainMenuNodes = ((PmaCfgNode)treeModel.getRoot()).children();
		while (mainMenuNodes.hasMoreElements()) {
			PmaCfgNode node = (PmaCfgNode)mainMenuNodes.nextElement();
			PmaCfgMenu menu = (PmaCfgMenu)node.getUserObject();
			if (menu != null) {
				ptxSetupMenuWrite(iCfg, menu, out);
			}
			expandSubMenus(node, iCfg, out);
		}

	}

	/**
	 * Get the printer model.
	 * 
	 * @return The printer model.
	 */
	public int getPrinterModel() {
		return printerModel;
	}

	/**
	 * Returns the 3 character product code and the platform code for the current
	 * printer model.
	 */
	public String[] getPrinterPlatform() {
		String[] platform = new String[2];
		platform[0] = "CMX";
		platform[1] = "STD";

		switch (getPrinterModel()) {
			case 1:
				platform[1] = "IBM";
				break;
			case 2:
				platform[0] = "T4K";
				break;
			case 3:
				platform[0] = "T5K";
				break;
			case 4:
				platform[0] = "L10";
				break;
			case 5:
				platform[0] = "L50";
				break;
			case 6:
				platform[0] = "T5K";
				platform[1] = "IBM";
				break;
			case 7:
				platform[0] = "P7K";
				platform[1] = "IBM";
				break;
			case 8:
				platform[0] = "P7K";
				break;
			case 9:
				platform[0] = "PEG";
				break;
			case 10:
				platform[0] = "PEG";
				platform[1] = "SATO";
				break;
			case 11:
				platform[0] = "P8K";
				break;
			case 12:
				platform[0] = "T8K";
				break;
			case 13:
				platform[0] = "T6K";
				break;
			default:
				break;
		}
		return platform;
	}

	/**
	 * Writes the setup configuration string for all loaded configurations,
	 * followed by the configuration names and the power up configuration.
	 */
	public String writePtxSetupString(int oem) {

		int cfg;
		String ptxSetupName = "PTX_SETUP";

		if (oem == 1) {
			ptxSetupName = "PTR_SETUP";
		}

		StringWriter out = new StringWriter();
		out.write("!" + ptxSetupName + "\r\n");

		for (cfg = 1; cfg < 9; cfg++) {
			if (configLoaded[cfg]) {
				out.write("CONFIG-DOWNLOAD;" + cfg + ".\r\n");
				writeSavedCfgMenus(cfg, out);
			}
		}
		out.write("CONFIG-DOWNLOAD;END.\r\n");

		String name;
		for (cfg = 0; cfg < 8; cfg++) {
			name = cfgname[cfg];

			if (name != null) {
				out.write("CONFIG-SET_NAME;" + (cfg + 1) + "\r\n");
				out.write(name + "\r\n");
			}
		}

		if (powerUpConfig > 0) {
			out.write("CONFIG-POWERUP;" + powerUpConfig + "\r\n");
		}

		if (ptxSetupName.equals("PTR_SETUP")) {
			out.write("PTR_END\r\n");
		} else {
			out.write("PTX_END\r\n");
		}

		return out.toString();
	}
	
	/**
	 * Write the given menu to the provided stream. No error checking is
	 * implemented, but the specified configuration number and stream should not be
	 * null or invalid respectively.
	 */
	private void ptxSetupMenuWrite(int iCfg, PmaCfgMenu menu, StringWriter out) {
		String tag = menu.getTag();
		out.write(tag + "\t" + menu.getTypeAsString() + "\t" + Integer.toString(getMenuValue(tag, iCfg)) + "\t0x" + Integer.toHexString(menu.fAccess[iCfg]) + "\r\n");
	}
	
	/**
	 * indicates whether the saved config menu supports protected menu settings
	 */

	public boolean isProtected(int iCfg) {
		PmaCfgMenu menuProtect = getMenu("guardsave");
		return (!(menuProtect.getValue(iCfg) == 0));
	}

	private byte[][] uploadRaw(Object exclusiveOwner, Printer printer, boolean[] selected, boolean getRules, boolean getLanguages) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int[] offsets = new int[19];
		offsets[0] = 0;
		byte[][] data = new byte[18][];

		boolean isMigratable;

		// Upload the dynamic rules first if printer supports them
		if (getRules && printer.checkPrinterAttribute("RULES_D")) {
			if (!uploadRawSection(exclusiveOwner, printer, baos, "INITRULD", new byte[] { 0x0B, 'R' })) {
				setObservedMsg(0, resources.getLabel("errorUploadingDynRulesLong"));
				setObservedMsg(1, resources.getLabel("errorUploadingDynRulesShort"));
				setObservedState("Uploading:msg");
				tellObservers();
			}
			try {
				link.addDynamicRule(new String(baos.toString()));
			} catch (Exception ex) {
				ProductFrame.appendErrorMessage((resources.getMessage("dynamicRuleError")));
			}
			baos.reset();
		}

		// Upload the static rules
		if (getRules) {
			printer.getExclusiveAccess(exclusiveOwner);
			if (readStaticRules(printer, "STARULES.GZ") == false) {
				setObservedMsg(0, resources.getLabel("errorUploadingStaticRulesLong"));
				setObservedMsg(1, resources.getLabel("errorUploadingStaticRulesShort"));
				setObservedState("Uploading:msg");
				tellObservers();
			} else {
				staticRulesFromPtr = true;
			}
			printer.giveUpExclusiveAccess(exclusiveOwner, 0);
		}

		isMigratable = printer.checkPrinterAttribute("MENUMIG");
		// Read the command structure of the menus from the printer
		if (selected[0]) {
			if (!uploadRawSection(exclusiveOwner, printer, baos, "INITCFGS", new byte[] { 0x06 })) {
				setObservedMsg(0, resources.getLabel("errorUploadingStructureLong"));
				setObservedMsg(1, resources.getLabel("errorUploadingStructureShort"));
				setObservedState("Uploading:msg");
				tellObservers();
				return null;
			}
		}

		offsets[1] = baos.size();

		// Read the configuration settings from the printer
		if (selected[1]) {
			printer.addStreamReader(exclusiveOwner, "INITCFGN");
			printer.addStreamReader(exclusiveOwner, "INITCFGG");
			if (!uploadRawSection(exclusiveOwner, printer, baos, "INITCFGV", new byte[] { 23 })) {
				setObservedMsg(0, resources.getLabel("errorUploadingSettingsLong"));
				setObservedMsg(1, resources.getLabel("errorUploadingSettingsShort"));
				setObservedState("Uploading:msg");
				tellObservers();
				return null;
			}
		}

		offsets[2] = baos.size();

		if (selected[1]) {
			if (!uploadRawSection(exclusiveOwner, printer, baos, "INITCFGN", null)) {
				setObservedMsg(0, resources.getLabel("errorUploadingNamesLong"));
				setObservedMsg(1, resources.getLabel("errorUploadingNamesShort"));
				setObservedState("Uploading:msg");
				tellObservers();
				return null;
			}
		}

		offsets[3] = baos.size();
		if (selected[1] && isMigratable) {
			if (!uploadRawSection(exclusiveOwner, printer, baos, "INITCFGG", null)) {
				setObservedMsg(0, resources.getLabel("migrationTableErrorLong"));
				setObservedMsg(1, resources.getLabel("migrationTableErrorShort"));
				setObservedState("Uploading:msg");
				tellObservers();
				return null;
			}
		}

		offsets[4] = baos.size();
		if (selected[4]) {
			if (!uploadRawSection(exclusiveOwner, printer, baos, "INITFEAT", new byte[] { 28 })) {
				setObservedMsg(0, resources.getLabel("errorUploadingFeaturesLong"));
				setObservedMsg(1, resources.getLabel("errorUploadingFeaturesShort"));
				setObservedState("Uploading:msg");
				tellObservers();
				return null;
			}
		}

		offsets[5] = baos.size();

		// Get the language data from the printer if any languages are desired.
		if (getLanguages) {
			for (int i = 0; i < languages.length; i++) {
				if (selected[5 + i]) {
					if (!uploadRawSection(exclusiveOwner, printer, baos, "INITCFGL", new byte[] { 22, (byte)('A' + i) })) {
						setObservedMsg(0, resources.getLabel("errorUploadingTextLong"));
						setObservedMsg(1, resources.getLabel("errorUploadingTextShort"));
						setObservedState("Uploading:msg");
						return null;
					}
				}
				offsets[5 + i + 1] = baos.size();
			}
		}
		byte[] buf = baos.toByteArray();
		for (int i = 0; i < data.length; i++) {
			int len = offsets[i + 1] - offsets[i];
			if (len > 0) {
				data[i] = new byte[len];
				System.arraycopy(buf, offsets[i], data[i], 0, data[i].length);
			} else {
				data[i] = new byte[0];
			}
		}
		if (getLanguages) {
			setObservedMsg(0, resources.getLabel("decodingLanguages"));
			setObservedMsg(1, resources.getLabel("decodingLanguages"));
			setObservedState("Uploading:msg");
			tellObservers();

			for (int i = 5; i < 18; i++) {
				if (data[i].length > 0) {
					data[i] = decodeSixBitLzh(data[i]);
				}
			}
		}

		for (int i = 5; i < 18; i++) {
			if (selected[i] && data[i].length == 0) {
				if (i != 3 || i != 4) {
					data = null;
					break;
				}
			}
		}

		return data;
	}

	boolean readStaticRules(Printer printer, String name) {
		boolean ret;
		ret = false;
		byte[] fileData = null;
		InputStream in = null;

		fileData = printer.getFileData(name, this);
		if (fileData != null) {
			try {
				in = new GZIPInputStream(new ByteArrayInputStream(fileData));
				link.setPrinterPlatform(getPrinterPlatform());
				if (link.addStaticRules(in, true)) {
					ret = true;
				}
			} catch (Exception ex) {
				ProductFrame.appendErrorMessage((resources.getMessage("staticRuleError")));
				ret = false;
			}
		}

		return ret;
	}

	/**
	 * Unpack and decompress a configuration section in the printer's encoded
	 * format.
	 * 
	 * @param sixBitLzh
	 *            A section containing compressed data in the printer's format.
	 * @return The un-packed and decompressed data.
	 */
	byte[] decodeSixBitLzh(byte[] sixBitLzh) {
		PmaEncodedInputStream encodedInStream = new PmaEncodedInputStream(new ByteArrayInputStream(sixBitLzh));
		return decodeLzh(encodedInStream);
	}

	// Decompress the data of the given stream
	byte[] decodeLzh(InputStream in) {
		LzHuffDecodeStream lzh = new LzHuffDecodeStream();
		lzh.clear();
		if (!lzh.setSource(in)) {
			return new byte[0];
		}

		char[] chars = new char[614400];
		int cnt = 0;
		try {
			cnt = lzh.read(chars, 0, 614400);
		} catch (IOException ioe) {
			chars = new char[0];
		}

		byte[] unlzh = new byte[cnt];
		for (int i = 0; i < cnt; i++) {
			unlzh[i] = (byte)chars[i];
		}
		return unlzh;
	}

	/**
	 * Send the specified bytes to the printer and write the bytes received on the
	 * designated stream to the output stream until the ctrl/F terminator arrives
	 * or the reception times out.
	 * 
	 * @param owner
	 *            The object that is reading data from the printer. Only one object
	 *            may own the output stream handling of a printer at a time.
	 * @param printer
	 *            The printer from which to read.
	 * @param out
	 *            The output stream to write when bytes are received.
	 * @param stream
	 *            The name of the printer stream to read.
	 * @param command
	 *            The bytes to be sent to the printer.
	 */
	private boolean uploadRawSection(Object owner, Printer printer, OutputStream out, String stream, byte[] command) {
		boolean fail = false;

		printer.addStreamReader(owner, stream);

		if (command != null) {
			printer.sendCommand(command, false, owner);
		}

		long receivedAt = System.currentTimeMillis();
		long lastNotice = 0;

		while (!fail) {
			// Wait for data to arrive on this stream
			if (printer.getAvailable(owner, stream) <= 0) {
				long idleTime = System.currentTimeMillis() - receivedAt;
				if (idleTime >= 10000) {
					fail = true;
				} else {
					PpmUtils.pause(50);
				}
			} else {
				// We have some data write all of it
				byte[] bytes = printer.getBytes(owner, stream);
				count += bytes.length;

				boolean ctrlF = false;
				int termCharPos = 0;
				// See if ctrl/F is in the buffer
				try {
					for (int i = bytes.length - 1; i >= 0; i--) {
						if (bytes[i] == 6) {
							ctrlF = true;
							termCharPos  = i;
							break;
						}
					}
					if (ctrlF) {
						// do it this way because the end of buffer may not be the terminator!
						byte[] tempBuf = new byte[termCharPos]; 
						for(int i = 0; i < termCharPos; i++)
							tempBuf[i] = bytes[i];
						out.write(tempBuf);
					} else {
						out.write(bytes);
					}

				} catch (IOException ioe) {
					System.out.println("Error: uploadRawSection - " + ioe);
					fail = true;
					continue;
				}

				if (ctrlF) {
					break;
				}

				// Preserve the time of reception
				receivedAt = System.currentTimeMillis();

				// Send an update to the observers if appropriate.
				if (receivedAt > lastNotice + 1000) {
					lastNotice = receivedAt;
					setObservedMsg(0, resources.getLabel("bytesUploaded") + " = " + count);
					setObservedMsg(1, resources.getLabel("bytesUploaded") + " = " + count);
					setObservedCommand("received");
					setObservedState("Uploading:both");
					tellObservers();
				}
			}
		}
		printer.removeStreamReader(owner, stream);

		return !fail;
	}

	/**
	 * Parse the de-structured data. The number of elements in the array must be at
	 * least 18.
	 * 
	 * @param data
	 *            The de-structured data.
	 */
	public boolean parseRaw(byte[][] data) {
		if (data.length < 18) {
			return false;
		}

		if (data[0].length > 0) {
			setObservedMsg(0, resources.getLabel("parsingStructureLong"));
			setObservedMsg(1, resources.getLabel("parsingStructureShort"));
			setObservedState("Parsing:msg");
			tellObservers();

			PmaCfgMenu.loadString(this, new InputStreamReader(new ByteArrayInputStream(data[0])), 0);
		}

		if (data[1].length > 0) {
			setObservedMsg(0, resources.getLabel("parsingSettingsLong"));
			setObservedMsg(1, resources.getLabel("parsingSettingsShort"));
			setObservedState("Parsing:msg");
			tellObservers();
			this.loadUserSettings(new InputStreamReader(new ByteArrayInputStream(data[1])));
		}

		if (data[2].length > 0) {
			setObservedMsg(0, resources.getLabel("parsingNamesLong"));
			setObservedMsg(1, resources.getLabel("parsingNamesShort"));
			setObservedState("Parsing:msg");
			tellObservers();
			int index = 0;
			int raw_length = data[2].length / 8;
			for (int i = 1; i <= 8; i++) {
				cfgname[i - 1] = new String(data[2], index, cfgnamesize - 1);
				index += raw_length;
			}
		}

		if (data[3].length > 0) {
			setObservedMsg(0, resources.getLabel("parsingMigrationTable"));
			setObservedMsg(1, resources.getLabel("parsingMigrationTable"));
			setObservedState("Parsing:msg");
			tellObservers();
			int index = 0;
			for (int i = 0; i < data[3].length; i++) {
				if (data[3][i] == 0x0F) {
					index++;
				}
			}
			migrationTable = new String[index][2];
			index = 0;
			int pair = 0;
			byte[] buf = new byte[16];

			for (int i = 0; i < data[3].length; i++) {
				if (data[3][i] == 32 || data[3][i] == 0x0F) {
					for (int j = 0; j < buf.length; j++) {
						buf[j] = 32;
					}
					System.arraycopy(data[3], index, buf, 0, i - index);
					int entry = (data[3][i] == 32) ? 0 : 1;
					String str = new String(buf);
					migrationTable[pair][entry] = str;
					if (entry == 1) {
						pair++;
					}
					index = i + 1;
				}
			}
		}

		if (data[4].length > 0) {
			setObservedMsg(0, resources.getLabel("parsingFeatureFilesLong"));
			setObservedMsg(1, resources.getLabel("parsingFeaturesFilesShort"));
			setObservedState("Parsing:msg");
			tellObservers();
			this.loadFeature(new InputStreamReader(new ByteArrayInputStream(data[4])));
		}

		for (int i = 5; i < 18; i++) {
			setObservedMsg(0, resources.getLabel("decodingLanguages"));
			setObservedMsg(1, resources.getLabel("decodingLanguages"));
			setObservedState("Parsing:msg");
			tellObservers();
			if (data[i] != null) {
				if (data[i].length > 0) {
					PmaCfgMenu.loadString(this, new InputStreamReader(new ByteArrayInputStream(data[i])), i - 5);
					loadedLanguages[i - 5] = true;
				}
			}
		}

		setObservedMsg(0, resources.getLabel("done"));
		setObservedMsg(1, resources.getLabel("done"));
		setObservedState("Parsing:msg");
		tellObservers();
		return true;
	}

	/**
	 * Used for passing information about the report. Used for updating the loader
	 * UI from within the model.
	 */
	public void setReportInfo(String cmd, String data) {
		String lMsg = "";
		String sMsg = "";
		boolean sendMsg = false;

		if (cmd.equals("heading_added")) {
			reportHeadingLong = resources.getLabel("addedMenusLong");
			reportHeadingShort = resources.getLabel("addedMenusShort");
		} else if (cmd.equals("heading_removed")) {
			reportHeadingLong = resources.getLabel("removedMenusLong");
			reportHeadingShort = resources.getLabel("removedMenusShort");
		} else if (cmd.equals("heading_changed")) {
			reportHeadingLong = resources.getLabel("changedMenusLong");
			reportHeadingShort = resources.getLabel("changedMenusShort");
		} else if (cmd.equals("heading_text")) {
			reportHeadingLong = resources.getLabel("changedTextMessagesLong");
			reportHeadingShort = resources.getLabel("changedTextMessagesShort");
			lMsg = reportHeadingLong;
			sMsg = reportHeadingShort;
			sendMsg = true;
		} else if (cmd.equals("heading_done")) {
			reportHeadingLong = resources.getLabel("reportDoneLong");
			reportHeadingShort = resources.getLabel("reportDoneShort");
			lMsg = reportHeadingLong;
			sMsg = reportHeadingShort;
			sendMsg = true;
		} else if (cmd.equals("clear")) {
			sMsg = " ";
			lMsg = " ";
			sendMsg = true;
		} else if (cmd.equals("menu")) {
			lMsg = reportHeadingLong + " => " + data;
			sMsg = reportHeadingShort + " => " + data;
			sendMsg = true;
		}

		if (sendMsg) {
			setObservedMsg(0, lMsg);
			setObservedMsg(1, sMsg);
			setObservedState("Report:msg");
			tellObservers();
		}

	}

	public void setCstNames(String[] info) {
		cstNames = info;
	}

	public String[] getCstNames() {
		return cstNames;
	}

	/**
	 * Returns the current setting of the Date createDate.
	 * 
	 * @return The createDate.
	 */
	public Date getCreateDate() {
		return createDate;
	}

	/**
	 * Sets the value of createDate.
	 * 
	 * @param createDate
	 *            The value to assign createDate.
	 */
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public boolean isMigrationSave() {
		return migrationSave;
	}

	public void setMigrationSave(boolean migrationSave) {
		this.migrationSave = migrationSave;
	}

	/**
	 * @return the savedDate
	 */
	public Date getSavedDate() {
		return savedDate;
	}

	/**
	 * @param savedDate
	 *            the savedDate to set
	 */
	public void setSavedDate(Date savedDate) {
		this.savedDate = savedDate;
	}

	/**
	 * @return the version
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * @param v
	 *            the version to set
	 */
	public void setVersion(int v) {
		this.version = v;
	}

}

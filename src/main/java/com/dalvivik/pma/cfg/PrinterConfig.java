package com.dalvivik.pma.cfg;

import com.dalvivik.pma.compression.LzHuffDecodeStream;
import com.dalvivik.pma.ctrlport.PmaEncodedInputStream;
import com.dalvivik.pma.event.PrinterConstants;
import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.event.PrinterWaiter;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.ProductPreferences;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.ProgramImage;
import com.dalvivik.pma.util.ResourceUiFactory;
import com.dalvivik.pma.util.SettingsModel;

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
 * Holds the menu configurations of a printer.
 *
 */
public class PrinterConfig extends PmaCfgDataModel implements ConfigAccess, ConfigConstants, PrinterConstants, CfgLookup, Serializable
{
    /** The file format constant. */
    public static final int FILE_FORMAT = 2;

    /** The byte count received. */
    public volatile int bytesReceived = 0;

    // The last modified.: PmaCfgDataModel.createDate
    /** The last saved. */
    private Date lastSaved = null; // date config was last written to disk
    
    /** The config changed. */
    volatile boolean configChanged = false;
    
    /** The migrated. */
    volatile boolean migrated = false;
    
    // The hide no nvm flag: PmaCfgDataModel.getHide_mCfg_NoNVM
    
	// The config file path.: PmaCfgDataModel.filename
    // The selected language.: PmaCfgDataModel.currentLanguage
    // The selected cfg num.: PmaCfgDataModel.currentCfgNum
    // The menus.: PmaCfgDataModel.menus
    // The section enabled.: PmaCfgDataModel.configLoaded
    // The language loaded.: PmaCfgDataModel.loadedLanguages
    // The display languages.: PmaCfgDataModel.langTags
    // The setting names.: PmaCfgDataModel.cfgname
    // The name length.: PmaCfgDataModel.cfgnamesize
    // The power up num.: PmaCfgDataModel.powerUpConfig
    /** The load state. */
    volatile int loadState = NO_UPLOAD;
    
    /** The Constant NO_UPLOAD. */
    static final int NO_UPLOAD = 0;
    
    /** The Constant UPLOAD_ONLY. */
    static final int UPLOAD_ONLY = 1;
    
    /** The Constant UPLOAD_FULL. */
    static final int UPLOAD_FULL = 2;
    
	// The printer model values: PmaCfgDataModel.printerModel
    /** The auto save. */
    boolean autoSave = false;

    /** The keepFile flag. */
    private boolean keepFile;

    /** The printer connection to which this config belongs in a LIVE view. */
    public PrinterSession printer = null;
    
    /** The pending changes. */
    public Vector pendingChanges = new Vector();
    
    /** The rules. */
    /* static rule support */
    StaticRules rules = null;
    
    /** The Constant CHANGE_NONE. */
    /* differences from current selection */
    public static final int CHANGE_NONE = 0;
    
    /** The Constant CHANGE_ADDED. */
    public static final int CHANGE_ADDED = 1;
    
    /** The Constant CHANGE_REMOVED. */
    public static final int CHANGE_REMOVED = 2;
    
    /** The Constant CHANGE_MODIFIED. */
    public static final int CHANGE_MODIFIED = 3;
    
    /** The Constant CHANGE_TEXT. */
    public static final int CHANGE_TEXT = 4;

    // The migration table: PmaCfgDataModel.migrationTable
    /** The Constant MIGRATE_NONE. */
    public static final int MIGRATE_NONE = 0;
    
    /** The Constant MIGRATE_KEEP. */
    public static final int MIGRATE_KEEP = 1;
    
    /** The Constant MIGRATE_COPY. */
    public static final int MIGRATE_COPY = 2;
    
    /** The Constant MIGRATE_MERGE. */
    public static final int MIGRATE_MERGE = 3;
    
    /** The merge mode. */
    public int mergeMode = MIGRATE_NONE;
    
    /** The report heading long. */
    private String reportHeadingLong = "";
    
    /** The report heading short. */
    private String reportHeadingShort = "";
    
    /** The feature files. */
    private String[] featureFiles = null;
    
    /** The file version. */
    private int fileVersion = 1;

    /** The messages. */
    public static ResourceUiFactory messages = new ResourceUiFactory('e',
            "com.dalvivik.pma.resources.UpdateLoader");

    /** The Constant SAVE_MENU2. */
    public final static String SAVE_MENU2 = "save_menu";
    
    /** The Constant OFFLINE_MENU. */
    public final static String OFFLINE_MENU = "offline";
    
    /** The Constant OFFLINE_OTHER_MENU. */
    public final static String OFFLINE_OTHER_MENU = "offline_other";
    
    /** The Constant FACTORY_MENU. */
    public final static String FACTORY_MENU = "factory";
    
    /** The Constant HIDDEN_MENU. */
    public final static String HIDDEN_MENU = "hidden1";
    
    /** The Constant ADV_USER_MENU. */
    private final static String ADV_USER_MENU = "adv_user";

    /** The hidden menu tags. */
    private String[] hiddenMenuTags =
    { SAVE_MENU2, OFFLINE_MENU, OFFLINE_OTHER_MENU, FACTORY_MENU, HIDDEN_MENU };
    
    /** The static rules loaded. */
    public boolean staticRulesLoaded = false;
    
    // The force rules (utf8) flag: PmaCfgDataModel.supportsUTF8

    /** Program display font. */
    
    private Font displayFont;
    
    /**
     * Instantiates a new PrinterConfig
     */
    public PrinterConfig()
    {
        super();
        rules = new StaticRules(this);
    }

    /**
     * Instantiates a new PrinterConfig.
     *
     * @param origObserver the orig observer
     */
    public PrinterConfig(Observer origObserver)
    {
        this();
        addObserver(origObserver);
    }

    /**
     * Gets the menu enumeration.
     *
     * @return the menu enumeration
     */
    public Enumeration getMenuEnumeration()
    {
        return menus.elements();
    }

    /**
     * Gets the display language names.
     *
     * @return the display language names
     */
    public String[] getDisplayLanguageNames()
    {
        return langTags;
    }

    /**
     * Sets the name bytes.
     *
     * @param index the index
     * @param buffer the buffer
     */
    void setNameBytes(int index, byte[] buffer)
    {
        cfgname[index] = new String(buffer);
    }

    /**
     * Gets the name.
     *
     * @param index the index
     * @return the name
     */
    String getName(int index)
    {
        if (index >= 0 && index < cfgname.length)
        {
            return cfgname[index];
        } else
            return "";
    }

    /**
     * Skip two fields.
     *
     * @param buffer the buffer
     * @param start the start
     * @return the int
     */
    static int skipTwoFields(byte[] buffer, int start)
    {
        int length = buffer.length;
        int index = start;

        if (index >= length)
        {
            return length;
        }
        byte[] spaceToken = new byte[1];
        spaceToken[0] = (byte) 0x20; // ASCII space

        while (buffer[index++] != spaceToken[0])
            ;
        while (buffer[index++] != spaceToken[0])
            ;
        return index;
    }
    
	public byte[] exportMenuBytes(PrinterSession session, int type) {

		OutputStream outputStream = null;

		outputStream = new ByteArrayOutputStream();
		
		if (!configLoaded[type])
			return null;
		PmaCfgMenu menu = findMenu(this, SAVE_MENU2);
		menu.save(type, outputStream, session);
		MenuTreeNode root = new MenuTreeNode(menu);
		DefaultTreeModel treeModel = new DefaultTreeModel(root);

		buildTree(treeModel, root, true);
		Enumeration children = ((MenuTreeNode) treeModel.getRoot()).children(); // get top-level children
		while (children.hasMoreElements()) {
			MenuTreeNode node = (MenuTreeNode) children.nextElement();
			PmaCfgMenu tmpMenu = (PmaCfgMenu) node.getUserObject();
			if (tmpMenu != null)
				tmpMenu.save(type, outputStream, session);
			saveMenuTree(node, type, outputStream, session);
		}
		
		return ((ByteArrayOutputStream) outputStream).toByteArray();
	}
    
    /**
     * Sets the program display font.
     */
    public void setDisplayFont(Font font) {
    	this.displayFont = font;
    }
    
    /**
     * Returns the program display font.
     */
    public Font getDisplayFont() {
    	return this.displayFont;
    }
    
    /**
     * Save menu tree.
     *
     * @param parent the parent
     * @param type the type
     * @param writer the writer
     */
    private void saveMenuTree(MenuTreeNode parent, int type, OutputStream writer, PrinterSession session)
    {
        Enumeration children = parent.children();
        while (children.hasMoreElements())
        {
            MenuTreeNode node = (MenuTreeNode) children.nextElement();
            PmaCfgMenu mniInfo = (PmaCfgMenu) node.getUserObject();
            if (mniInfo != null)
            {
                mniInfo.save(type, writer, session);
            	if (mniInfo.getTag().equals("eRfidTagType")) {
            		// use dropdown selection to update eRfidAlphTag menu
            		PmaCfgMenu tmpMenu = getMenu("eRfidAlphTag");
            		if (tmpMenu != null && tmpMenu.children != null){
            			PmaCfgMenu child = (PmaCfgMenu) mniInfo.children.elementAt(mniInfo.lValue[type]);
        		        int newValue = 0;
            			if (child != null) {
            				String childTag = child.getTag();
                    		for (int i=0;i<tmpMenu.children.size();i++) {
                    			PmaCfgMenu grandchild = (PmaCfgMenu) tmpMenu.children.elementAt(i);
                    			if (grandchild != null && grandchild.getTag().equals(childTag)) {
                    				newValue = i;
                    				break;
                    			}
                    		}
            			}
                		tmpMenu.setValue(newValue, type);
            			tmpMenu.save(type, writer, session);
            		}
            	}
            }
            if (!node.isLeaf())
                saveMenuTree(node, type, writer, session);
        }
    }

    /**
     * Write menu tree.
     *
     * @param parent the parent
     * @param type the type
     * @param writer the writer
     */
    private void writeMenuTree(MenuTreeNode parent, int type, StringWriter writer)
    {
        Enumeration children = parent.children();
        while (children.hasMoreElements())
        {
            MenuTreeNode node = (MenuTreeNode) children.nextElement();
            PmaCfgMenu mniInfo = (PmaCfgMenu) node.getUserObject();
            if (mniInfo != null)
                writeMenuLine(type, mniInfo, writer);
            if (!node.isLeaf())
                writeMenuTree(node, type, writer);
        }
    }

    /**
     * Checks if is hide no nvm.
     *
     * @return true, if is hide no nvm
     */
    public boolean isHideNoNvm()
    {
        return getHide_mCfg_NoNVM();
    }

    /**
     * Gets the hidden menu tags.
     *
     * @return the hidden menu tags
     */
    public String[] getHiddenMenuTags()
    {
        return hiddenMenuTags;
    }

    /**
     * Sets the hide no nvm.
     *
     * @param val the new hide no nvm
     */
    public void setHideNoNvm(boolean val)
    {
        setHide_mCfg_NoNVM(val);
    }
    
    /** 
     * check if config file should be kept.
     *
     * @return true, if is keep file
     */
    public boolean isKeepFile() {
    	return keepFile;
    }
    
    /** 
     * set the KeepFile value.
     *
     * @param keepFile the new value
     */
    public void setKeepFile(boolean keepFile) { this.keepFile = keepFile; }

    /**
     * Save binary file. Contains the rule files and the config file.
     *
     * @param saveFile the save file
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public void saveFile(File saveFile) throws IOException
    {
        saveFileWithMode(saveFile, UPLOAD_FULL);
    }

    /**
     * Save file with mode.
     *
     * @param saveFile the save file
     * @param outMode the out mode
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public void saveFileWithMode(File saveFile, int outMode) throws IOException
    {
    	String sep = System.getProperty("file.separator");
        ZipOutputStream zOut = null;
        FileInputStream fInput = null;
        String ruleXml = null;
        ByteArrayInputStream bInput = null;

        File ruleFile = rules.writeTempRulesFile();
        if (rules.getRuleCount() > 0)
        {
            Document doc = rules.toDocument();
            XMLOutputter outputter = new XMLOutputter();
            ruleXml = outputter.outputString(doc);
        }

        File xmlFile;
        if (ruleFile != null || ruleXml != null) // rules present: config goes into a zip with them
            xmlFile = new File(ProductFrame.ppmHome + sep + "ptrConfigs.cfg");
        else
            xmlFile = saveFile;
        ConfigXmlStore xmlStore = ConfigXmlStore.getInstance();
        xmlStore.saveToFile(xmlFile, this, outMode);


        try
        {
            if (ruleFile != null || ruleXml != null) // don't need to zip for only one file
            {
                zOut = new ZipOutputStream(new FileOutputStream(saveFile));
                if (ruleFile != null)
                {
                    fInput = new FileInputStream(ruleFile);
                    PpmUtils.saveToZipFile(zOut, fInput, "srules.xml");
                    fInput.close(); // close the file after saving to zip
                }
                if (ruleXml != null)
                {
                	bInput = new ByteArrayInputStream(ruleXml.getBytes());
                    PpmUtils.saveToZipFile(zOut, bInput, "drules.xml");
                    bInput.close(); // close the file after saving to zip
                }
                fInput = new FileInputStream(xmlFile);
                PpmUtils.saveToZipFile(zOut, fInput, xmlFile.getName());
                fInput.close();
                zOut.close(); // close zip file to flush data
                if (ruleFile != null && ruleFile.exists())
                    ruleFile.delete();
                if (xmlFile.exists())
                    xmlFile.delete();
            }
        } 
        catch (IOException ioe)
        {
            if (fInput != null)
                fInput.close();
            if (zOut != null)
                zOut.close();
            if (bInput != null)
                bInput.close();
            if (xmlFile.exists())
                xmlFile.delete();
            if (ruleFile != null && ruleFile.exists())
                ruleFile.delete();
            throw new IOException(ioe.getMessage());
        }
    }

    /**
     * Close editors.
     */
    void closeEditors()
    {
        Enumeration menuEnum = getMenuEnumeration();

        while (menuEnum.hasMoreElements())
        {
            PmaCfgMenu menu = (PmaCfgMenu) menuEnum.nextElement();
            menu.closeEditor();
        }
    }

    /**
     * Clear menus.
     */
    public void clearMenus()
    {
        menus.clear();
    }

    /**
     * Gets the menu keys.
     *
     * @return the menu keys
     */
    public Enumeration getMenuKeys()
    {
        return menus.keys();
    }

    /**
     * Get rid of the all the menus to clean up memory.
     */
    public void dispose()
    {
        Enumeration e = menus.elements();
        while (e.hasMoreElements())
        {
            PmaCfgMenu menu = (PmaCfgMenu) e.nextElement();
            if (menu != null)
            {
                menu.dispose();
            }
        }

        menus = null;
        cfgname = null;
        configLoaded = null;
        createDate = null;
        featureFiles = null;
        langTags = null;

        rules = null;

        if (pendingChanges != null)
        {
            pendingChanges.removeAllElements();
            pendingChanges = null;
        }

        printer = null;

        for (int i = 0; i < migrationTable.length; i++)
        {
            migrationTable[i] = null;
        }
        migrationTable = null;
        reportHeadingLong = null;
        reportHeadingShort = null;

        hiddenMenuTags = null;
        lastSaved = null;
    }

    /**
     * Asks the printer for its "bootcfg" value and reads the numeric answer.
     *
     * @param owner the owner
     * @param p the p
     * @return the value read, or -1 if it could not be parsed
     */
    public static int readUploadedInt(Object owner, PrinterSession p)
    {
        byte[] buffer = new byte[1024];
        byte[] atomic = null;
        int index = 0;
        int number = -1;

        p.startTransfer(owner, "INITMNUI");

        String send = new String("\u000bIbootcfg         ");
        p.sendText(send, true);

        long lastTime = System.currentTimeMillis();
        while (true)
        {
            int waiting = p.availableBytes(owner, "INITMNUI");
            if (waiting == 0)
            {
                if (System.currentTimeMillis() - lastTime >= 10 * 1000)
                {
                    p.finishTransfer(owner, "INITMNUI");
                    return number;
                }
                try
                {
                    Thread.sleep(50);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                continue;
            }
            atomic = p.readBytes(owner, "INITMNUI");
            lastTime = System.currentTimeMillis();

            if (index + atomic.length > buffer.length)
                buffer = java.util.Arrays.copyOf(buffer, index + atomic.length);
            System.arraycopy(atomic, 0, buffer, index, atomic.length);
            index += atomic.length;
            if (atomic[atomic.length - 1] == (byte) 0x06) // flag for the end
            {
                index--; // don't count ACK in length
                break;
            }
        }
        p.finishTransfer(owner, "INITMNUI");

        byte[] xfer = new byte[index]; // adjusted length
        System.arraycopy(buffer, 0, xfer, 0, index); // copy only the data
        try
        {
            number = Integer.parseInt(new String(xfer));
        } catch (NumberFormatException nfe)
        {
        } // failure leaves number to -1 as default

        return number;
    }

    /**
     * Checks whether the file holds a saved configuration.
     *
     * @param inputFile the input file
     * @return true, if is valid config file
     */
    public static boolean isValidConfigFile(File inputFile)
    {
        boolean result = false;

        try
        {
            if (hasConfigEntry(inputFile))
            {
                result = true;
            }
            if (result == false)
            {
                FileInputStream inputStream = new FileInputStream(inputFile);
                if (isSerializedSettings(inputStream))
                {
                    result = true;
                }
                inputStream.close();
            }
        } catch (Exception e)
        {
        }
        return result;
    }

    /**
     * Does this file or ZIP file contain a ptrConfigs.cfg file entry
     *
     * @param input the input
     * @return true, if successful
     */
    public static boolean hasConfigEntry(Object input)
    {
        boolean result = false;

        try
        {
            String myName;
            Enumeration entries;
            ZipFile zFile;
            ZipEntry entry;

            if (input instanceof File)
                zFile = new ZipFile((File) input);
            else if (input instanceof ZipFile)
                zFile = (ZipFile) input;
            else
                return false;

            entries = zFile.entries();
            while (entries.hasMoreElements())
            {
                entry = (ZipEntry) entries.nextElement();
                if (entry.isDirectory())
                    continue;
                myName = entry.getName();
                if (myName.equals("ptrConfigs.cfg"))
                {
                    result = true;
                    break;
                }
            }
        } catch (Exception e)
        {
            result = false;
        }

        return result;
    }

    /**
     * Checks if is serialized settings.
     *
     * @param input the input
     * @return true, if is serialized settings
     */
    public static boolean isSerializedSettings(InputStream input)
    {
        PrinterSettings s;

        try
        {
            GZIPInputStream gZip = new GZIPInputStream(input);
            ObjectInputStream oi = ConfigModel.openSettingsStream(gZip);
            s = (PrinterSettings) oi.readObject();
            return true;
        } catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Ensure loaded.
     *
     * @return true, if successful
     */
    public boolean ensureLoaded()
    {
        if (menus != null && menus.size() != 0)
        {
            return true;
        }

        try
        {
            // default behavior checks saved file OR opened direct file
            File lConfig = new File(filename);
            byte[][] inputSections = readConfigBytes(lConfig, 0);
            parseSections(inputSections);
        } catch (IOException ioe)
        {
            return false;
        }
        return true;
    }

    /**
     * Reads the sections of a saved config file.
     *
     * @param configFile the config file
     * @param uploadPreference full or short
     * @return Read byte[][] from a PrinterConfig object file.
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public byte[][] readConfigBytes(File configFile, int uploadPreference) throws IOException
    {
        byte[][] inputSections = null;

        try
        {
            inputSections = readConfigSections(configFile);
        } catch (ClassNotFoundException cnfe) // not a serialized object
        {
            // either a valid archive OR an invalid file
        } catch (IOException ioe)
        {
            throw ioe;
        }

        if (inputSections != null)
        {
            loadState = UPLOAD_FULL;
        }
        return inputSections;
    }

    /**
     * Read binary file. Return sections as byte[][];
     *
     * @param sourceFile the source file
     * @return the byte[][]
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws ClassNotFoundException the class not found exception
     */
    public byte[][] readConfigSections(File sourceFile) throws IOException, ClassNotFoundException
    {
        byte[][] buffer = new byte[17][];
        FileInputStream inputStream = new FileInputStream(sourceFile);
        GZIPInputStream gzip = new GZIPInputStream(inputStream);
        ObjectInputStream inputObject = ConfigModel.openSettingsStream(gzip);
        Object readObject;
        PrinterSettings printerSettings;

        readObject = inputObject.readObject();
        if (readObject instanceof String[])
        {
            featureFiles = (String[]) readObject;
            readObject = inputObject.readObject();
        }

        if (readObject instanceof PrinterSettings)
        {
            printerSettings = (PrinterSettings) readObject;
            ConfigSaveObject so = (ConfigSaveObject) inputObject.readObject();
            powerUpConfig = so.selectedPwrUpNum;
            setHide_mCfg_NoNVM(so.fHide_mCfg_NoNVM);
            currentLanguage = so.selectedLanguage;
            currentCfgNum = so.selectedCfgNum;
            printerModel = so.printerModel;

            buffer[0] = ((String) inputObject.readObject()).getBytes();
            buffer[1] = joinSections(printerSettings.configs);
            buffer[2] = joinSections(printerSettings.cfgname);
            buffer[4] = ((String) inputObject.readObject()).getBytes();
            buffer[3] = new byte[0];

            int count = 5; // index of first country file
            byte[] countTag = new byte[4];
            while (inputObject.read(countTag) == countTag.length)
            {
                int size = readBigEndianInt(countTag, 0);
                if (size <= 0) // presume end of useful data
                    break;
                buffer[count] = new byte[size];
                int read = 0;
                while (read < size)
                {
                    read += inputObject.read(buffer[count], read, size - read);
                }
                ByteArrayInputStream bInput = new ByteArrayInputStream(buffer[count]);
                buffer[count] = readDecodedText(bInput);
                count++;
			}
        }
        inputObject.close();
        return buffer;
    }

    /**
     * Read uncompressed old-style menu archive into a byte[][].
     *
     * @param pArchive the archive
     * @return the byte[][]
     */
    byte[][] extractSections(ProgramImage pArchive)
    {
        byte[][] altSections = new byte[17][];
        altSections[0] = pArchive.readConfigBytes();
        if (altSections[0] == null)
        {
            return null;
        }

        altSections[4] = new byte[0];

        for (int i = 0; i < LANGUAGE_TABLE.length; i++)
        {
            byte[] block = pArchive.readBlock(i);
            altSections[5 + i] = pArchive.readBlock(i);
            if (block.length > 0)
            {
                altSections[5 + i] = decodeSection(altSections[5 + i]);
            }
        }
        return altSections;
    }

    /**
     * Join sections.
     *
     * @param sections the sections
     * @return the byte[]
     */
    public static byte[] joinSections(byte[][] sections)
    {
        int totalSize = 0;
        int index = 0;

        for (int i = 0; i < sections.length; i++)
        {
            if (sections[i] != null)
                totalSize += sections[i].length;
        }
        byte[] buffer = new byte[totalSize];
        for (int i = 0; i < sections.length; i++)
        {
            if (sections[i] != null)
            {
                System.arraycopy(sections[i], 0, buffer, index, sections[i].length);
                index += sections[i].length;
            }
        }
        /*
         * Clean up any null bytes that could have been inadvertantly inserted during data upload.
         */
        for (int i = 0; i < buffer.length; i++)
        {
            if (buffer[i] == (byte) 0x00)
            {
                buffer[i] = (byte) 0x20; // Set bad NULL to space
            }
        }
        return buffer;
    }

    /**
     * Reads a big-endian int.
     *
     * @param buffer the buffer
     * @param start the start
     * @return the int
     */
    public static int readBigEndianInt(byte[] buffer, int start)
    {
        return ((buffer[start + 3] & 0x000000ff) << 0) + ((buffer[start + 2] & 0x000000ff) << 8) + ((buffer[start + 1] & 0x000000ff) << 16) + ((buffer[start + 0] & 0x000000ff) << 24);
    }

    /**
     * Sets the location and notifies observers with the given data.
     *
     * @param location the location
     * @param data the data
     */
    void notifyChange(String location, Object data)
    {
        setObservedState(location);
        setChanged();
        notifyObservers(data);
    }

    /**
     * Force changed.
     */
    public void fireChanged()
    {
        setChanged();
        notifyObservers();
    }

    /**
     * Gets the menus with state.
     *
     * @param state the state
     * @return the menus with state
     */
    Vector getMenusWithState(int state)
    {
        Vector result = new Vector();
        Enumeration menuEnum = menus.elements();
        while (menuEnum.hasMoreElements())
        {
            PmaCfgMenu menu = (PmaCfgMenu) menuEnum.nextElement();
            if (menu.states.size() > 1)
            { // check each path for the given state
                for (int i = 0; i < menu.states.size(); i++)
                {
                    if (((MenuPath) menu.states.elementAt(i)).getDepth() == state && !result.contains(menu))
                    {
                        result.addElement(menu);
                    }
                }
            } else if (menu.updateState == state && !result.contains(menu))
            {
                result.addElement(menu);
            }
        }
        return result;
    }

    /**
     * Gets the available lan ids.
     *
     * @return the available lan ids
     */
    public String[] computeDisplayLanguages()
    {
        PmaCfgMenu lanMenu = getMenu("display_lan");
        if (lanMenu == null)
        {
            return new String[0];
        }

        int mycount = lanMenu.children.size();
        langTags = new String[mycount];
        for (int i = 0; i < mycount; i++)
        {
            langTags[i] = lanMenu.getChild(i).getTag();
        }
        return langTags;
    }

    /**
     * Gets the language for code.
     *
     * @param code the code
     * @return the language for code
     */
    public static String getLanguageForCode(String code)
    {
        for (int i = 0; i < LANGUAGE_TABLE.length; i++)
        {
            if (LANGUAGE_TABLE[i][0].equals(code))
            {
                return LANGUAGE_TABLE[i][1];
            }
        }
        return "";
    }

    /**
     * Gets the code for language.
     *
     * @param langName the lang name
     * @return the code for language
     */
    public static String getCodeForLanguage(String langName)
    {
        for (int i = 0; i < LANGUAGE_TABLE.length; i++)
        {
            if (LANGUAGE_TABLE[i][1].equals(langName))
            {
                return LANGUAGE_TABLE[i][0];
            }
        }
        return "";
    }

    /**
     * Index of language.
     *
     * @param lanCode the lan code
     * @return the int
     */
    public static int indexOfLanguage(String lanCode)
    {
        for (int i = 0; i < LANGUAGE_TABLE.length; i++)
        {
            if (LANGUAGE_TABLE[i][0].equals(lanCode))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Index of language code in the Config menu list of language options.
     *
     * @param lanCode the lan code
     * @return the int
     */
    public int indexOfDisplayLanguage(String lanCode)
    {
        int myindex = 0;

        while (myindex < langTags.length)
        {
            if (langTags[myindex].equals(lanCode))
            {
                break;
            } else
            {
                myindex++;
            }
        }

        return myindex;
    }

    /**
     * Index of language name.
     *
     * @param displayName the display name
     * @return the int
     */
    public int indexOfLanguageName(String displayName)
    {
        // convert display name to language code
        String code = PrinterConfig.getCodeForLanguage(displayName);
        return indexOfDisplayLanguage(code);
    }

    /**
     * Selects every display language except the first one.
     *
     * @return the language selection
     */
    public boolean[] getLanguageSelection()
    {
        boolean[] retVal = new boolean[17];
        if (langTags == null)
        {
            langTags = computeDisplayLanguages();
        }
        for (int i = 1; i < langTags.length; i++)
        {
            retVal[5 + i] = true;
        }
        return retVal;
    }

    /**
     * String-returning version of lzhReader readText method.
     *
     * @param inputArray the input array
     * @return the string
     */
    public String decodeText(byte[] inputArray)
    {
        LzHuffDecodeStream reader = new LzHuffDecodeStream();
        reader.clear();
        if (!reader.setSource(inputArray))
        {
            return "";
        }
        String result;
        try
        {
            StringBuffer buffer = new StringBuffer();
            char[] charBuffer = new char[1024];
            int read = reader.read(charBuffer);
            while (read > 0)
            {
                buffer.append(charBuffer, 0, read);
                read = reader.read(charBuffer);
            }
            result = new String(buffer);
        } catch (IOException ioe)
        {
            result = "";
        }

        return result;
    }

    /**
     * Depends on printer model.
     *
     * @return the display rows
     */
    public int getDisplayRows()
    {
        int retVal;
        if (printerModel == 1)
            retVal = 40;
        else if (printerModel == 7)
            retVal = 24;
        else
            retVal = 16;
        return retVal;
    }

    /**
     * Populate installed feature files.
     *
     * @param reader the reader
     */
    void loadFeatureFiles(Reader reader)
    {
        String menuTag;

        char[] single = new char[1];
        while (true)
        {
            menuTag = readToken(reader, 16);
            if (menuTag == null)
            {
                break;
            }
            PmaCfgMenu menu = getMenu(menuTag);
            int index = 0;
            if (menu != null)
            {
                // read the next token (h,u)
                String nextToken = readToken(reader, 16);
                if (nextToken.equals("h"))
                    menu.fFeature = true;
                else if (nextToken.equals("u"))
                    menu.fFeature = false;

                try
                {
                    reader.read(single, index, 1);
                    int tmpValue = Integer.parseInt(new String(single));
                    menu.lValue[0] = tmpValue;
                } catch (IOException ioe)
                {
                    ioe.printStackTrace();
                }

                menu.fHasFeatureFile = true;
            }
            try
            {
                while (reader.read(single, index, 1) > 0 && single[index] != '\n')
                    ;
            } catch (IOException ioe)
            {

            }
        }
    }

    /**
     * Read a file one byte at a time until a space character is encountered, or a maximum length token is read.
     *
     * @param reader the reader
     * @param maxlength the maxlength
     * @return the string
     */
    static String readToken(Reader reader, int maxlength)
    {
        int index = 0;
        int next;
        byte[] token = new byte[maxlength];
        try
        {
            // skip any space or line feed
            do
            {
                next = reader.read();
            } while (next == 32 || next == 10);

            // stop at end of stream
            if (next != -1)
            {
                token[index++] = (byte) next;
                while (index < maxlength)
                {
                    next = reader.read();
                    if (next == -1 || next == 32 || next == 10)
                        break;
                    token[index++] = (byte) next;
                }
            }
        } catch (Exception e)
        {
        }
        String result = null;
        if (index != 0)
            result = new String(token, 0, index);
        return result;
    }

    /**
     * Reads settings pairs in the form tag/value.
     */
    private void loadSettings(Reader reader)
    {
        PmaCfgSetting setting = new PmaCfgSetting();
        while (true)
        {
            if (!setting.read(reader))
                break;
            configLoaded[setting.kind] = true;
            PmaCfgMenu menu = getMenu(setting.name);
            if (menu != null && menu.Mt == setting.settingType)
            {
                menu.setValue(setting.address, setting.kind);
                menu.fAccess[setting.kind] = setting.code;
                if (menu.isAdvanced(9))
                    menu.fAccess[setting.kind] |= 0x100;
            }
            setting.reset();
        }
    }

    /**
     * Load a config from reading tag/value pairs in the form settingName\tsettingType\tvalue.
     *
     * @param newConfig the new config
     * @param reader the reader
     */
    static void loadSettingsInto(PrinterConfig newConfig, Reader reader)
    {
        PmaCfgSetting setting = new PmaCfgSetting();
        while (true)
        {
            if (!setting.read(reader))
                break;
            newConfig.configLoaded[setting.kind] = true;
            PmaCfgMenu menu = findMenu(newConfig, setting.name);
            if (menu != null && menu.Mt == setting.settingType)
            {
                menu.setValue(setting.address, setting.kind);
                menu.fAccess[setting.kind] = setting.code;
            } else
            {
                menu = PmaCfgMenu.getMenu(setting.name, newConfig, true);
                menu.Mt = setting.settingType;
                menu.setValue(setting.address, setting.kind);
                menu.fAccess[setting.kind] = setting.code;
            }
            setting.reset();
        }
    }

	/**
	 * Copy fields of this config into another config slot. For visual feedback, all changed menus are reported to
	 * observers.
	 *
	 * @param source the source
	 * @param destination the destination
	 */
	void copyConfig(int source, int destination) {
		Enumeration menuEnumeration = getMenuEnumeration();
		configLoaded[destination] = true;
		while (menuEnumeration.hasMoreElements()) {
			PmaCfgMenu menu = (PmaCfgMenu) menuEnumeration.nextElement();
			menu.lValue[destination] = menu.lValue[source];
			if (source == 0)
				menu.fAccess[destination] = menu.fAccess[9];
			else
				menu.fAccess[destination] = menu.fAccess[source];
		}

		applyAdvancedUser(getMenu(ADV_USER_MENU), destination);
		rules.setCaseIndex(destination);

		setObservedCommand("update_labels");
		notifyChange("copy:cmd", new Integer(destination));
		configChanged = true;
	}

    /**
     * Applies the Advanced User Mode to enable/disable related menus.
     * 
     * @param advUserMenu the ADV_USER_MENU
     * @param configSlot the config slot  
     */
    public void applyAdvancedUser(PmaCfgMenu advUserMenu, int configSlot) {
        
        PmaCfgMenu menu = null;
        Enumeration menuEnum = null;

        if (advUserMenu != null && advUserMenu.getTag().equals(ADV_USER_MENU)) {
            if (advUserMenu.getValue(configSlot) == 1) {
                menuEnum = getMenuEnumeration();
                while (menuEnum.hasMoreElements()) {
                    menu = (PmaCfgMenu) menuEnum.nextElement();
                    if (menu.isAdvanced(9)) {
                        menu.setAdvancedUserEnabled(configSlot, true);
                    }
                }    
            
            }
            else  {
            
                menuEnum = getMenuEnumeration();
                while (menuEnum.hasMoreElements()) {
                    menu = (PmaCfgMenu) menuEnum.nextElement();
                    if (menu.isAdvanced(9)) {
                        menu.setAdvancedUserEnabled(configSlot, false);
                    }
                }
            }
            menu = getMenu("eFormSizeUnit");
            if(menu != null)
             {
            rules.applyMenuRulesFor(menu, configSlot);
            }   
            menu = getMenu("igpswitch");
            if(menu != null)
            {
            rules.applyMenuRulesFor(menu, configSlot);
            }
            menu = getMenu("aplio");
            if(menu != null)
            {
            rules.applyMenuRulesFor(menu, configSlot);
            }
            menu = getMenu("eSlewAuto");
            if(menu != null)
            {
            rules.applyMenuRulesFor(menu, configSlot);
            }
            
        }
    }

    /**
     * Pulls the current value of a menu tag from the printer.
     *
     * @param p the p
     * @param loopBack the loop back
     * @param menuTag the menu tag
     * @param defaultValue the default value
     * @return the int
     * @throws NumberFormatException the number format exception
     */
    public static int readRemoteNumber(Object loopBack, PrinterSession p, String menuTag, int defaultValue) throws NumberFormatException
    {
        byte[] response = exchangeWithPrinter(loopBack, p, "INITMNUI", buildRequest(menuTag, defaultValue));
        long unsigned;
        if (response != null)
            unsigned = Long.parseLong("0" + new String(response), 16) & 0xffffffffL;
        else
            throw new NumberFormatException();
        return (int) unsigned;
    }

    /**
     * Builds the request.
     *
     * @param menuTag the menu tag
     * @param defaultValue the default value
     * @return the byte[]
     */
    public static byte[] buildRequest(String menuTag, int defaultValue)
    {
        byte[] tiny = menuTag.getBytes();
        byte[] snd = new byte[26];
        for (int i = 0; i < snd.length; i++)
        {
            snd[i] = (byte) 0x20;
        }
        snd[0] = (byte) 0xB;
        snd[1] = (byte) 'N';
        System.arraycopy(tiny, 0, snd, 2, tiny.length);
        // value as eight upper-case hex digits
        byte[] valField = Long.toString(0x100000000L + defaultValue, 16).substring(1).toUpperCase().getBytes();
        System.arraycopy(valField, 0, snd, 16 + 2, valField.length);

        return snd;
    }

    /**
     * Exchange with printer.
     *
     * @param p the p
     * @param loopBack the loop back
     * @param command the command
     * @param someBytes the some bytes
     * @return the byte[]
     */
    public static byte[] exchangeWithPrinter(Object loopBack, PrinterSession p, String command, byte[] someBytes)
    {
        byte[] atomic = null; // receives each chunk of data
        byte[] response = null; // store data in response to this call
        int hcError = 0; // counts errors that occur during the exchange
        long lastTime;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();	
        p.startTransfer(loopBack, command);
        if (someBytes != null)
            p.sendBytesOwned(someBytes, false, loopBack);
        lastTime = System.currentTimeMillis();
        while (hcError == 0)
        {
            int waiting = p.availableBytes(loopBack, command);
            if (waiting <= 0)
            {
                if (System.currentTimeMillis() - lastTime < 10 * 1000)
                    PpmUtils.pause(50);
                else
                    hcError = 1;
                continue;
            }
            atomic = p.readBytes(loopBack, command);
            try
            {
                stream.write(atomic);
            } catch (IOException ioe)
            {
                hcError = 1;
                continue;
            }
            boolean done = false;
            for (int i = atomic.length - 1; i >= 0; i--)
            {
                if (atomic[i] == (byte) 0x06)
                {
                    done = true;
                    break;
                }
            }
            if (done)
                break;
            lastTime = System.currentTimeMillis();
        }
        p.finishTransfer(loopBack, command);
        if (hcError != 0)
            return null;
        atomic = stream.toByteArray();
        response = new byte[atomic.length - 1];
        System.arraycopy(atomic, 0, response, 0, response.length);

        return response;
    }

    /**
     * Merge information gotten from another PrinterConfig into struct of this config, handling any conflicts. By
     * convention, the source PrinterConfig is considered the "older" configuration.
     *
     * @param other the other
     * @param observer the observer
     */
    public void mergeFrom(PrinterConfig other, OutputStream observer)
    {
        int i;
        for (i = 0; i < configLoaded.length; i++)
        {
            if (!configLoaded[i])
            {
                configLoaded[i] = other.configLoaded[i];
            }
        }
        migrateFrom(other);
    }

    /**
     * Compare two IGP switch menu tags to return true if they are compatible.
     *
     * @param other the other
     * @return true, if successful
     */
    public boolean hasCompatibleIgpSwitch(PrinterConfig other)
    {
        PmaCfgMenu igpSwitch, otherSwitch;
        boolean found = false;
        otherSwitch = (PmaCfgMenu) other.menus.get("igpswitch");
        igpSwitch = (PmaCfgMenu) menus.get("igpswitch");
        if (otherSwitch != null && igpSwitch != null)
        {
            for (int i = 0; i < otherSwitch.getMenuIndexCount(); i++)
            {
                PmaCfgMenu switchTab = (PmaCfgMenu) otherSwitch.children.get(i);
                boolean exist = false;
                for (int j = 0; j < igpSwitch.getMenuIndexCount(); j++)
                {
                    PmaCfgMenu testMenu = igpSwitch.getChild(j);
                    if (testMenu != null && testMenu.getTag().equals(switchTab.getTag()))
                    {
                        exist = true;
                        break;
                    }
                }
                if (exist == false)
                    return false;
                found = true;
            }
        }

        return found;
    }

    /**
     * Loads the selected sections from the printer.
     *
     * @param p the p
     * @param sections the sections
     * @return true, if successful
     */
    public boolean loadFromPrinter(PrinterSession p, boolean[] sections)
    {
        boolean retVal = false;
        byte[][] inputSections = null;

        if (p != null)
        {
            if (sections[0]) // operation expects valid config data
            {
                setHideNoNvm(p.getRxCount() < 3);
                setPrinterModel(p.getPrinterType());
                cfgnamesize = getDisplayRows();
            }

            bytesReceived = 0;
            inputSections = uploadAll(this, p, sections, true, true);
            if (inputSections != null)
            {
                parseSections(inputSections);
                powerUpConfig = readUploadedInt(this, p);
                loadState = UPLOAD_ONLY;
                configChanged = true;
                retVal = true;
            }
        }
        return retVal;
    }
  
  		/**
  		 * Compare this object to an external one to discover if the external one has menu types not
  		 * currently captured.
  		 *
  		 * @param p the p
  		 * @param other the other
  		 * @return true, if successful
  		 */
  		public boolean hasNewMenus(PrinterSession p, PrinterConfig other) {
  			boolean retVal = false;
  			boolean[] sections = new boolean[17];
  			mergeMode = MIGRATE_MERGE;
  
  			for (int i = 0; i < sections.length; i++) {
  				sections[i] = false;
  			}
  
  			sections[0] = true;
  			byte[][] inputSections = null;
  			bytesReceived = 0;
  			inputSections = uploadAll(this, p, sections, false, true);
  			if (inputSections != null)
  				parseSections(inputSections);
  
  			Hashtable compare = compareConfigs(other, this); // old vs. new
  			Enumeration keys = compare.keys();
  			while (keys.hasMoreElements()) {
  				String check = (String) compare.get((String) keys.nextElement());
  
  				if (check.equals("new")) {
  					retVal = true;
  				}
  			}
  			mergeMode = MIGRATE_NONE;
  			return retVal;
  		}
  
  		public byte[][] loadConfigFile(File f) {
  			byte[][] returnArray = null;

  			returnArray = loadFromMenuArchive(f);
  			if (returnArray != null)
  				return returnArray;
  			try {
  				// new settings file needs to be tested last, as a serialized
  				// object is difficult to test otherwise
  				returnArray = readConfigBytes(f, 0);
  			} catch (Exception e) {
  			}
  			return returnArray;
  		}

  		byte[][] loadFromMenuArchive(File f) {
  			byte[][] returnArray;
  			ProgramImage pArchive = new ProgramImage(f);
  			if (pArchive.getPrograms() != null && pArchive.hasDcProgram()) {
  				if (pArchive.locateConfig() == false) {
  					return null;
  				}
  				returnArray = extractSections(pArchive);
  				return returnArray;
  			}
  			return null;
  		}

  		/**
  		 * Uploads the menu structure from the printer while holding the printer.
  		 *
  		 * @param p the p
  		 * @return true, if successful
  		 */
  		public boolean uploadFromPrinter(PrinterSession p) {
  			boolean retVal = false;
  			if (p == null)
  				return retVal;
  			if (p != null) {
  				PrinterWaiter waiter = new PrinterWaiter(p);
  				if (waiter.waitForCompletion()) {
  					boolean[] sections = new boolean[17];
  					for (int i = 0; i < sections.length; i++) {
  						sections[i] = false;
  					}
  					sections[0] = true;
  					bytesReceived = 0;
  					byte[][] inputSections = uploadAll(this, p, sections, false, true);
  					if (inputSections != null) {
  						parseSections(inputSections);
  						retVal = true;
  					}
  					waiter.detach();
  				}
  			}
  			return retVal;
  		}

  		/**
  		 * Loads the selected sections from the printer while holding the printer.
  		 *
  		 * @param p the p
  		 * @param sections the sections
  		 * @param deviceBusy whether rules are loaded too
  		 * @param decode whether language sections are loaded
  		 * @return true, if successful
  		 */
  		public boolean loadFromPrinterLocked(PrinterSession p, boolean[] sections, boolean deviceBusy, boolean decode) {
  			boolean retVal = false;
  			if (p != null) {
  				PrinterWaiter waiter = new PrinterWaiter(p);
  				if (waiter.waitForCompletion()) {
  					setDirtyFlag(p.supportsUtf8());
  					if (sections[0]) {
  						setHideNoNvm(p.getRxCount() < 3);
  						setPrinterModel(p.getPrinterType());
  						cfgnamesize = getDisplayRows();
  					}
  					bytesReceived = 0;
  					byte[][] inputSections = uploadAll(this, p, sections, deviceBusy, decode);
  					if (inputSections != null) {
  						parseSections(inputSections);
  						powerUpConfig = readUploadedInt(this, p);
  						refreshMenuNames();
  						loadState = UPLOAD_ONLY;
  						configChanged = true;
  						retVal = true;
  					}
  					waiter.detach();
  				}
  			}
  			return retVal;
  		}

  		public boolean uploadLanguages(PrinterSession p, boolean[] displaySections) {
  			boolean returnValue = true;

  			mergeMode = PrinterConfig.MIGRATE_COPY;
  			if (uploadFromPrinter(p)) {
  				// select preferred languages
  				String[] langCodes = computeDisplayLanguages();
  				ProductPreferences pp = ProductFrame.getPreferences();
  				for (int i = 1; i < pp.languagePrefs.length; i++) {
  					if (pp.languagePrefs[i]) {
  						String iThLang = PrinterConfig.LANGUAGE_TABLE[i][0];
  						for (int j = 1; j < langCodes.length; j++) {
  							if (langCodes[j].equals(iThLang)) {
  								displaySections[5 + j] = true;
  							}
  						}
  					}
  				}
  			} else {
  				returnValue = false;
  			}
  			mergeMode = PrinterConfig.MIGRATE_NONE;
  			return returnValue;
  		}

    /**
     * Set dirty flag.
     *
     * @param force the new dirty flag
     */
    public void setDirtyFlag(boolean force)
    {
        supportsUTF8 = force;
    }

    /**
     * Writes a report comparing an old config with this one.
     *
     * @param oldConfig the old config
     * @param stream the stream
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public void writeConfig(PrinterConfig oldConfig, OutputStream stream) throws IOException
    {
        DataOutputStream dataStream = new DataOutputStream(stream);
        ConfigReportWriter reporter = new ConfigReportWriter(dataStream, oldConfig, this);
        reporter.writeReport();
        dataStream.close();
    }

    /**
     * Migrate another PrinterConfig instance into this PrinterConfig instance. At exit, this will effectively contain a
     * merged config.
     *
     * @param other the other
     */
    private void migrateFrom(PrinterConfig other)
    {

        if (other == null)
        {
            return;
        }

        setObservedCommand("toggle_menus");
        setObservedState("Migrating:cmd");
        fireChanged();

        setObservedMsg(0, messages.getLabel("performingMigrationLong"));
        setObservedMsg(1, messages.getLabel("performingMigrationShort"));
        setObservedState("Migrating:msg");
        fireChanged();

        migrateConfig(other, this);

        for (int i = 0; i < cfgname.length; i++)
        {
            cfgname[i] = other.cfgname[i];
        }
        powerUpConfig = other.powerUpConfig;

        migrated = true;
        setObservedCommand("show");
        setObservedState("Migrating:cmd");
        fireChanged();
    }

    /**
     * Refresh menu names.
     */
    private void refreshMenuNames()
    {
        // be sure all names are up to date
        Enumeration nameEnum = getMenuEnumeration();
        while (nameEnum.hasMoreElements())
        {
            PmaCfgMenu menu = (PmaCfgMenu) nameEnum.nextElement();
            if (menu != null)
                menu.getName();
        }
    }

    /**
     * Collects the menu paths of every menu in the given config.
     */
    private void migrateMenus(PrinterConfig pConfig)
    {
        Enumeration menuEnum = pConfig.getMenuEnumeration();

        while (menuEnum.hasMoreElements())
        {
            PmaCfgMenu menu = (PmaCfgMenu) menuEnum.nextElement();
            if (menu != null)
                collectStates(pConfig, menu);
        }
    }

    /**
     * Builds the menu tree.
     *
     * @param treeModel the tree model
     * @param parent the parent
     * @param editable the editable
     */
    public void buildTree(DefaultTreeModel treeModel, MenuTreeNode parent, boolean editable)
    {
        int poscount = 0;

        PmaCfgMenu mniInfo = (PmaCfgMenu) parent.getUserObject();
        if (mniInfo != null)
        {
            for (int i = 0; i < mniInfo.children.size(); i++)
            {
                PmaCfgMenu menuInfo = (PmaCfgMenu) mniInfo.children.elementAt(i);
                if (menuInfo != null && !menuInfo.fFeature && menuInfo.Mt != 0 && menuInfo.Mt != 4)
                {
                    if (editable || menuInfo.getMessage(0) != null)
                    {
                        MenuTreeNode newMenu = new MenuTreeNode(menuInfo);
                        mniInfo.addNode(newMenu);
                        treeModel.insertNodeInto(newMenu, parent, poscount++);

                        if (menuInfo.hasChildren())
                            buildTree(treeModel, newMenu, editable);
                    }
                }
            }
        }
    }

    /**
     * Builds the menu tree.
     *
     * @param treeModel the tree model
     * @param parent the parent
     */
    public void buildTreeAll(DefaultTreeModel treeModel, MenuTreeNode parent)
    {
        int poscount = 0;

        PmaCfgMenu mniInfo = (PmaCfgMenu) parent.getUserObject();
        if (mniInfo != null)
        {
            for (int i = 0; i < mniInfo.children.size(); i++)
            {
                PmaCfgMenu menuInfo = (PmaCfgMenu) mniInfo.children.elementAt(i);
                if (menuInfo != null && menuInfo.Mt != 0 && menuInfo.Mt != 4)
                {
                    MenuTreeNode newMenu = new MenuTreeNode(menuInfo);
                    mniInfo.addNode(newMenu);
                    treeModel.insertNodeInto(newMenu, parent, poscount++);

                    if (menuInfo.hasChildren())
                        buildTreeAll(treeModel, newMenu);
                }
            }
        }
    }

    /**
     * modifies "this" configuration. Looks for any incompatible differences in the old config versus the new config.
     *
     * @param oldConfig the old config
     * @param observer the observer
     */
    private void migrateConfig(PrinterConfig oldConfig, Object observer)
    {
        Vector added, both, temp;

        migrateMenus(oldConfig); // add good paths for extra old config info
        migrateMenus(this); // add good paths for extra new config info
                            // compare old config versus new config

        Hashtable diff = compareConfigs(oldConfig, this);

        added = filterKeys(diff, "new");

        for (int i = 0; i < added.size(); i++)
        {
            boolean isMigrated = false;
            String menuName = (String) added.elementAt(i);
            for (int j = 0; j < migrationTable.length; j++)
            {
                if (menuName.equals(migrationTable[j][1].trim()))
                {
                    isMigrated = true;
                }
            }

            if (!isMigrated)
            {
                // The new config has a new menu
                markNewMenu((PmaCfgMenu) menus.get(menuName));
            }
        }

        temp = filterKeys(diff, "old");

        migrateOptions(oldConfig, temp, observer);
        both = filterKeys(diff, "both");

        for (int i = 0; i < both.size(); i++)
        {
            String menuName = (String) both.elementAt(i);
            PmaCfgMenu oldMenu = (PmaCfgMenu) oldConfig.menus.get(menuName);
            PmaCfgMenu newMenu = (PmaCfgMenu) menus.get(menuName);
            
            newMenu.mvClear();
            oldMenu.mvClear();
            
            try
            {
                if (oldMenu.Mt == 0 && newMenu.Mt == 0)
                {
                } else if (oldMenu.Mt == 1 && newMenu.Mt == 1)
                {
                    compareSubmenus(oldMenu, newMenu);
                } else if (oldMenu.Mt == 2 && newMenu.Mt == 2)
                {
                    migrateMenuPair(oldConfig, oldMenu, newMenu);
                } else if (oldMenu.Mt == 3 && newMenu.Mt == 3)
                {
                    migrateIntMenu(oldConfig, oldMenu, newMenu);
                } else if (oldMenu.Mt == 4 && newMenu.Mt == 4)
                {
                } else if (oldMenu.Mt == 5 && newMenu.Mt == 5)
                {
                } else if (oldMenu.Mt == 6 && newMenu.Mt == 6)
                {
                    migrateIntMenu(oldConfig, oldMenu, newMenu);
                } else if (oldMenu.Mt == 7 && newMenu.Mt == 7)
                {
                } else if (oldMenu.Mt == 8 && newMenu.Mt == 8)
                {
                    migrateEnumMenu(oldConfig, oldMenu, newMenu);
                } else if (oldMenu.Mt == 9 && newMenu.Mt == 9)
                {
                    migrateEnumMenu(oldConfig, oldMenu, newMenu);
                } else if (oldMenu.Mt == 10 && newMenu.Mt == 10)
                {
                } else
                {
                    newMenu.type_changed.before = oldMenu.Mt;
                    newMenu.type_changed.after = newMenu.Mt;
                    newMenu.updateState = 10;
                }
            } catch (Exception exc)
            {
                exc.printStackTrace();
            }

            for (int k = 0; k < oldMenu.fAccess.length; k++)
                newMenu.fAccess[k] = (oldMenu.fAccess[k] & 0xfffe) | (newMenu.fAccess[k] & 0x00000001);
        }
    }

    /**
     * Migrate options.
     *
     * @param oldConfig the old config
     * @param pSubtraction the subtraction
     * @param observer the observer
     */
    private void migrateOptions(PrinterConfig oldConfig, Vector pSubtraction,
    
            Object observer)
    {
        for (int i = 0; i < pSubtraction.size(); i++)
        {
            String menuName = (String) pSubtraction.elementAt(i);
            PmaCfgMenu oldmenu = (PmaCfgMenu) oldConfig.menus.get(menuName);
            for (int j = 0; j < migrationTable.length; j++)
            {
                String trimmed = migrationTable[j][0];
                String match = trimmed.trim();
                String target = migrationTable[j][1].trim();
                PmaCfgMenu newMenu = (PmaCfgMenu) menus.get(target);
                if (menuName.equals(match))
                {
                    for (int k = 0; k < oldmenu.lValue.length - 1; k++)
                    {
                        if (oldConfig.configLoaded[k])
                        {
                            if (getPrinter() != null)
                            {
                                try
                                {
                                    newMenu.lValue[k] = readRemoteNumber(observer, getPrinter(), match, oldmenu.lValue[k]);
                                    markRedefined(oldmenu, newMenu);
                                    newMenu.menuReplaced = true;
                                } catch (NumberFormatException exc)
                                {
                                    markRedefined(oldmenu, newMenu);
                                    newMenu.printerMigrationFailed = true;
                                }
                            } else
                            {
                                markRedefined(oldmenu, newMenu);
                                newMenu.printerMigrationFailed = true;
                            }
                        }
                    }
                }
            }//end for j
            if (oldmenu.updateState != 5)
            {
                markDeleted(oldmenu);
            }
        }
    }

    /**
     * Collect keys matching the specified value and place them in a Vector.
     *
     * @param hashTable the hash table
     * @param value the value
     * @return the vector
     */
    private Vector filterKeys(Hashtable hashTable, String value)
    {
        Vector retVal = new Vector();
        Enumeration hashEnum = hashTable.keys();
        while (hashEnum.hasMoreElements())
        {
            String current = (String) hashEnum.nextElement();
            if ((String) hashTable.get(current) == value)
            {
                retVal.addElement(current);
            }
        }
        return retVal;
    }

    /**
     * Compares the submenus of two menus and marks the added and removed ones.
     *
     * @param oldMenu the old menu
     * @param newMenu the new menu
     */
    private void compareSubmenus(PmaCfgMenu oldMenu, PmaCfgMenu newMenu)
    {
        int i, j;

        if ((oldMenu.getMenuIndexCount() == 0) && (newMenu.getMenuIndexCount() == 0))
            return;
        PmaCfgMenu oldIndex, newIndex;
        if (oldMenu.getMenuIndexCount() > newMenu.getMenuIndexCount())
        {
            for (i = 0; i < oldMenu.getMenuIndexCount(); i++)
            {
                oldIndex = (PmaCfgMenu) oldMenu.children.elementAt(i);
                boolean found = false;
                for (j = 0; j < newMenu.getMenuIndexCount(); j++)
                {
                    newIndex = newMenu.getChild(j);
                    if (newIndex != null && newIndex.getTag().equals(oldIndex.getTag()))
                    {
                        found = true;
                        break;
                    }
                }
                if (!found)
                {
                    // This selection has been removed from its parent menu
                    MenuPath path = findState(oldMenu, oldIndex);
                    if (path != null && (path.getDepth() != 5 || path.getDepth() != 2))
                    {
                        markSubmenuRemoved(oldMenu, oldIndex);
                    }
                }
            }
        } else if (newMenu.getMenuIndexCount() > oldMenu.getMenuIndexCount())
        {
            for (i = 0; i < newMenu.getMenuIndexCount(); i++)
            {
                newIndex = (PmaCfgMenu) newMenu.children.elementAt(i);
                boolean found = false;
                for (j = 0; j < oldMenu.getMenuIndexCount(); j++)
                {
                    oldIndex = oldMenu.getChild(j);
                    if (oldIndex != null && oldIndex.getTag().equals(newIndex.getTag()))
                    {
                        found = true;
                        break;
                    }
                }
                if (!found)
                {
                    MenuPath path = findState(newMenu, newIndex);
                    if (path != null && path.getDepth() != 5)
                    {
                        markSubmenuAdded(newMenu, newIndex);
                    }
                }
            }
        } else
        {
            for (i = 0; i < newMenu.getMenuIndexCount(); i++)
            {
                newIndex = (PmaCfgMenu) newMenu.children.elementAt(i);
                if (!oldMenu.getChild(i).getTag().equals(newIndex.getTag()))
                {
                    // This selection has been moved to a different position in
                    // its parent menu
                    boolean found = false;
                    for (j = 0; j < oldMenu.getMenuIndexCount(); j++)
                    {
                        oldIndex = oldMenu.getChild(j);
                        if (oldIndex != null && oldIndex.getTag().equals(newIndex.getTag()))
                        {
                            found = true;
                            break;
                        }
                    }
                    if (!found)
                    {
                        MenuPath path = findState(newMenu, newIndex);
                        if (path != null && path.getDepth() != 5)
                        {
                            markSubmenuAdded(newMenu, newIndex);
                        }
                    }
                }
            }
            for (i = 0; i < oldMenu.getMenuIndexCount(); i++)
            {
                oldIndex = (PmaCfgMenu) oldMenu.children.elementAt(i);
                boolean found = false;
                for (j = 0; j < newMenu.getMenuIndexCount(); j++)
                {
                    newIndex = newMenu.getChild(j);
                    if (newIndex != null && newIndex.getTag().equals(oldIndex.getTag()))
                    {
                        found = true;
                        break;
                    }
                }
                if (!found)
                {
                    // This selection has been removed from its parent menu
                    MenuPath path = findState(oldMenu, oldIndex);
                    if (path != null && (path.getDepth() != 5 || path.getDepth() != 2))
                    {
                        markSubmenuRemoved(oldMenu, oldIndex);
                    }
                }
            }
        }
    }

    public boolean hasAnySection() {
		boolean retVal = false;

		for (int i = 1; i < configLoaded.length; i++) {
			retVal = configLoaded[i];
			if (retVal)
				break;
		}
		return retVal;
	}

    /**
     * Compares the option lists of two menus by tag and migrates the selected values.
     *
     * @param oldConfig the old config
     * @param oldMenu the old menu
     * @param newMenu the new menu
     */
    private void migrateMenuPair(PrinterConfig oldConfig, PmaCfgMenu oldMenu, PmaCfgMenu newMenu)
    {
        int i, j;
        PmaCfgMenu oldIndex, newIndex;
        boolean allstate = false, change = false;

        if (oldMenu.parent == null || oldMenu.parent.getTag().length() == 0)
        {
            return;
        }
        if (newMenu.parent == null || newMenu.parent.getTag().length() == 0)
        {
            return;
        }

        if ((oldMenu.getMenuIndexCount() == 0) && (newMenu.getMenuIndexCount() == 0))
        {
            return;
        }

        if (oldMenu.getMenuIndexCount() > newMenu.getMenuIndexCount())
        {
            for (i = 0; i < oldMenu.getMenuIndexCount(); i++)
            {
                oldIndex = (PmaCfgMenu) oldMenu.children.elementAt(i);
                boolean found = false;
                for (j = 0; j < newMenu.getMenuIndexCount(); j++)
                {
                    newIndex = newMenu.getChild(j);
                    if (newIndex != null && newIndex.getTag().equals(oldIndex.getTag()))
                    {
                        found = true;
                        break;
                    }
                }
                if (!found)
                {
                    // This selection has been removed from its parent menu
                    MenuPath path = findState(oldMenu, oldIndex);
                    if (path != null && path.getDepth() != 5)
                    {
                        markOptionRemoved(oldMenu, oldIndex);
                        oldMenu.optionsRemoved.addElement(oldIndex.getName());
                    }
                }
            }
        } else if (newMenu.getMenuIndexCount() > oldMenu.getMenuIndexCount())
        {
            for (i = 0; i < newMenu.getMenuIndexCount(); i++)
            {
                newIndex = (PmaCfgMenu) newMenu.children.elementAt(i);
                boolean found = false;
                for (j = 0; j < oldMenu.getMenuIndexCount(); j++)
                {
                    oldIndex = oldMenu.getChild(j);
                    if (oldIndex != null && oldIndex.getTag().equals(newIndex.getTag()))
                    {
                        found = true;
                        break;
                    }
                }
                if (!found)
                {
                    // This selection has been added to its parent menu
                    MenuPath path = findState(newMenu, newIndex);
                    if (path != null && path.getDepth() != 5)
                    {
                        markOptionAdded(newMenu, newIndex);
                        newMenu.optionsAdded.addElement(newIndex.getName());
                    }
                }
            }
        } else
        {
            for (i = 0; i < newMenu.getMenuIndexCount(); i++)
            { // handle option additions
                newIndex = (PmaCfgMenu) newMenu.children.elementAt(i);
                oldIndex = oldMenu.getChild(i);
                if (!oldIndex.getTag().equals(newIndex.getTag()))
                {
                    // This selection has been moved to a different position in
                    // its parent menu
                    boolean found = false;
                    for (j = 0; j < oldMenu.getMenuIndexCount(); j++)
                    {
                        oldIndex = oldMenu.getChild(j);
                        if (oldIndex != null && oldIndex.getTag().equals(newIndex.getTag()))
                        {
                            found = true;
                            break;
                        }
                    }
                    if (!found)
                    {
                        MenuPath path = findState(oldMenu, oldIndex);
                        if (path != null && path.getDepth() != 5)
                        {
                            newIndex = (PmaCfgMenu) newMenu.children.elementAt(i);
                            markOptionAdded(newMenu, newIndex);
                            newMenu.optionsAdded.addElement(newIndex.getName());
                        }
                    }
                }
            }
            for (i = 0; i < oldMenu.getMenuIndexCount(); i++)
            { // did anything get removed?
                oldIndex = (PmaCfgMenu) oldMenu.children.elementAt(i);
                boolean found = false;
                for (j = 0; j < newMenu.getMenuIndexCount(); j++)
                {
                    newIndex = newMenu.getChild(j);
                    if (newIndex != null && newIndex.getTag().equals(oldIndex.getTag()))
                    {
                        found = true;
                        break;
                    }
                }
                if (!found)
                {
                    // This selection has been removed from its parent menu
                    MenuPath path = findState(oldMenu, oldIndex);
                    if (path != null && path.getDepth() != 5)
                    {
                        markOptionRemoved(oldMenu, oldIndex);
                        oldMenu.optionsRemoved.addElement(oldIndex.getName());
                    }
                }
            }
        }
        if (oldMenu.lValue[9] != newMenu.lValue[9])
        {
            if (((PmaCfgMenu) oldMenu.getchildren().get(oldMenu.lValue[9])).getTag().equals(((PmaCfgMenu) newMenu.getchildren().get(newMenu.lValue[9])).getTag()) == false)
            {
                allstate = true;
                newMenu.defaultValueChanged.before = oldMenu.lValue[9];
                newMenu.defaultValueChanged.after = newMenu.lValue[9];
                markDefaultChanged(newMenu);
            }
        }
        for (i = 0; i < oldConfig.configLoaded.length; i++)
        {
            if (oldConfig.configLoaded[i])
            {
                if ((oldMenu.lValue[i] == oldMenu.lValue[9]) && allstate)
                {
                    newMenu.lValue[i] = newMenu.lValue[9];
                    newMenu.setToDefaultValue[i].before = oldMenu.lValue[i];
                    newMenu.setToDefaultValue[i].after = newMenu.lValue[9];
                    markSelectionsChanged(newMenu);
                } else if (oldMenu.lValue[i] != oldMenu.lValue[9])
                {
                    PmaCfgMenu oldOption = oldMenu.getChild(oldMenu.lValue[i]);
                    change = false;
                    boolean found = false;
                    for (j = 0; j < newMenu.getMenuIndexCount(); j++)
                    {
                        PmaCfgMenu newOption = newMenu.getChild(j);
                        if (newOption != null && oldOption != null && newOption.getTag().equals(oldOption.getTag()))
                        {
                            found = true;
                            if (j != oldMenu.lValue[i])
                            {
                                newMenu.lValue[i] = j;
                                newMenu.adjustedValue[i].before = oldMenu.lValue[i];
                                newMenu.adjustedValue[i].after = newMenu.lValue[i];
                                change = true;
                                markSelectionsChanged(newMenu);
                            }
                            break;
                        }
                    }
                    if (!found)
                    {
                        newMenu.lValue[i] = newMenu.lValue[9];
                        newMenu.setToDefaultValue[i].before = oldMenu.lValue[i];
                        newMenu.setToDefaultValue[i].after = newMenu.lValue[9];
                        markSelectionsChanged(newMenu);
                    } else if (change == false)
                    {
                        newMenu.lValue[i] = oldMenu.lValue[i];
                    }
                } else
                {
                    newMenu.lValue[i] = newMenu.lValue[9];
                }
            } else
            {
                newMenu.lValue[i] = newMenu.lValue[9];
            }

        }
    }

    /**
     * Migrate enum menu.
     *
     * @param oldConfig the old config
     * @param oldMenu the old menu
     * @param newMenu the new menu
     */
    private void migrateEnumMenu(PrinterConfig oldConfig, PmaCfgMenu oldMenu, PmaCfgMenu newMenu)
    {
        int i, j;
        boolean found = false;
        boolean allstate = false, change = false;

        if (oldMenu.getMenuIndexCount() == 0 && newMenu.getMenuIndexCount() == 0)
        {
            return;
        }

        for (i = 0; i < newMenu.lEnumeration.length; i++)
        {
            int newOption = newMenu.lEnumeration[i];
            if (i < oldMenu.lEnumeration.length && oldMenu.lEnumeration[i] != newOption)
            {
                found = false;
                for (j = 0; j < oldMenu.lEnumeration.length; j++)
                {
                    int oldOption = oldMenu.lEnumeration[j];
                    if (oldOption == newOption)
                    {
                        found = true;
                        break;
                    }
                }
                if (!found)
                {
                    markOptionsAdded(newMenu);
                    newMenu.optionsAdded.addElement(new Integer(newOption));
                }
                continue;
            }
        }

        for (i = 0; i < oldMenu.lEnumeration.length; i++)
        {
            int oldOption = oldMenu.lEnumeration[i];
            found = false;
            for (j = 0; j < newMenu.lEnumeration.length; j++)
            {
                int newOption = newMenu.lEnumeration[j];
                if (oldOption == newOption)
                {
                    found = true;
                    break;
                }
            }
            if (!found)
            {
                markOptionsRemoved(oldMenu);
                oldMenu.optionsRemoved.addElement(new Integer(oldOption));
            }
        }

        if (oldMenu.lValue[9] != newMenu.lValue[9])
        {
            allstate = true;
            newMenu.defaultValueChanged.before = oldMenu.lValue[9];
            newMenu.defaultValueChanged.after = newMenu.lValue[9];
            markDefaultChanged(newMenu);
        }

        for (i = 0; i < oldMenu.lValue.length - 1; i++)
        {
            if ((oldMenu.lValue[i] == oldMenu.lValue[9]) && allstate)
            {
                newMenu.lValue[i] = newMenu.lValue[9];
                newMenu.setToDefaultValue[i].before = oldMenu.lValue[i];
                newMenu.setToDefaultValue[i].after = newMenu.lValue[9];
                markSelectionsChanged(newMenu);
            } else
            {
                if (oldMenu.lValue[i] != newMenu.lValue[i] && oldMenu.lValue[i] != oldMenu.lValue[9])
                {
                    int oldOption = oldMenu.lEnumeration[oldMenu.lValue[i]];
                    change = false;
                    j = newMenu.lEnumeration.length;
                    found = false;
                    for (j = 0; j < newMenu.lEnumeration.length; j++)
                    {
                        int newOption = newMenu.lEnumeration[j];
                        if (newOption == oldOption)
                        {
                            found = true;
                            break;
                        }
                    }
                    if (!found)
                    {
                        if (oldConfig.configLoaded[i])
                        {
                            newMenu.lValue[i] = newMenu.lValue[9];
                            newMenu.setToDefaultValue[i].before = oldMenu.lValue[i];
                            newMenu.setToDefaultValue[i].after = newMenu.lValue[9];
                            markSelectionsChanged(newMenu);
                        }
                    } else
                    {
                        if (oldConfig.configLoaded[i])
                        {
                            if (j != oldMenu.lValue[i])
                            {
                                newMenu.adjustedValue[i].before = newMenu.lValue[i];
                                newMenu.adjustedValue[i].after = j;
                                newMenu.lValue[i] = j;
                                change = true;
                                markSelectionsChanged(newMenu);
                            }
                            if (change == false)
                                newMenu.lValue[i] = oldMenu.lValue[i];
                        }
                    }
                } else
                {
                    newMenu.lValue[i] = newMenu.lValue[9];
                }
            }
        }
    }

    /**
     * Migrates the values of an integer menu, checking them against the new range.
     *
     * @param oldConfig the old config
     * @param oldMenu the old menu
     * @param newMenu the new menu
     */
    private void migrateIntMenu(PrinterConfig oldConfig, PmaCfgMenu oldMenu, PmaCfgMenu newMenu)
    {
        int i;
        boolean allstate = false, below = false, above = false;

        if (oldMenu.lValue[9] != newMenu.lValue[9])
        {
            newMenu.defaultValueChanged.before = oldMenu.lValue[9];
            newMenu.defaultValueChanged.after = newMenu.lValue[9];
            allstate = true;
            markDefaultChanged(newMenu);
        }

        if (oldMenu.lMin[9] != newMenu.lMin[9] || oldMenu.lMax[9] != newMenu.lMax[9])
        {
            if (oldMenu.lMin[9] != newMenu.lMin[9])
            {
                newMenu.intMinDefaultChanged.before = oldMenu.lMin[9];
                newMenu.intMinDefaultChanged.after = newMenu.lMin[9];
            }
            if (oldMenu.lMax[9] != newMenu.lMax[9])
            {
                newMenu.intMaxDefaultChanged.before = oldMenu.lMax[9];
                newMenu.intMaxDefaultChanged.after = newMenu.lMax[9];
            }
            markRangeChanged(newMenu);
        }
        below = false;
        above = false;
        for (i = 0; i < newMenu.lValue.length - 1; i++)
        {
            if (oldMenu.lValue[i] < newMenu.lMin[9])
            {
                if (oldConfig.configLoaded[i])
                {
                    newMenu.lValue[i] = newMenu.lValue[9];
                    newMenu.intDefaultBelowMin[i].before = oldMenu.lValue[i];
                    newMenu.intDefaultBelowMin[i].after = newMenu.lValue[i];
                    below = true;
                }
            } else if (oldMenu.lValue[i] > newMenu.lMax[9])
            {
                if (oldConfig.configLoaded[i])
                {
                    newMenu.lValue[i] = newMenu.lValue[9];
                    newMenu.intDefaultAboveMax[i].before = oldMenu.lValue[i];
                    newMenu.intDefaultAboveMax[i].after = newMenu.lValue[i];
                    above = true;
                }
            } else if (oldConfig.configLoaded[i])
            {
                newMenu.lValue[i] = oldMenu.lValue[i];
                if (i == 0 && allstate && oldMenu.lValue[0] == oldMenu.lValue[9])
                    newMenu.lValue[0] = newMenu.lValue[9];
            } else
            {
                newMenu.lValue[i] = newMenu.lValue[9];
            }
            if (oldMenu.lInc != newMenu.lInc)
            {
                newMenu.incrementChanged.before = oldMenu.lInc;
                newMenu.incrementChanged.after = newMenu.lInc;
            }
        }
        if (below || above)
        {
            markRangeFit(newMenu);
        }
    }

    /**
     * Mark each path as new.
     *
     * @param menu the menu
     */
    private void markNewMenu(PmaCfgMenu menu)
    {
        menu.updateState = 7;
        for (int i = 0; i < menu.states.size(); i++)
        {
            MenuPath path = (MenuPath) menu.states.elementAt(i);
            path.setDepth(7);
            path.setHint("This is a new menu ");
            if (menu.isDefeated())
                continue;
            else
            {
                propagateToParents(path);
            }
        }
    }

    /**
     * Mark each path as deleted.
     *
     * @param menu the menu
     */
    private void markDeleted(PmaCfgMenu menu)
    {
        menu.updateState = 2;
        for (int i = 0; i < menu.states.size(); i++)
        {
            MenuPath path = (MenuPath) menu.states.elementAt(i);
            path.setDepth(2);
            path.setHint("Deleted from all menus ");
            if (menu.isDefeated())
                continue;
            else
            {
                propagateToParents(path);
            }
        }
    }

    /**
     * Mark the paths of an added submenu.
     *
     * @param mnNew the mn new
     * @param mniParent the mni parent
     */
    private void markSubmenuAdded(PmaCfgMenu mnNew, PmaCfgMenu mniParent)
    {
        Enumeration oPaths;
        Vector paths = findStates(mnNew, mniParent);
        oPaths = paths.elements();
        while (oPaths.hasMoreElements())
        {
            MenuPath path = (MenuPath) oPaths.nextElement();
            if (path.getDepth() != 7)
            {
                path.setDepth(1);
                path.setHint("This submenu was added ");
            }
            if (mniParent.isDefeated() || !mniParent.isEditableMenu())
                continue;
            else
            {
                propagateToParents(path);
            }
        }
    }

    /**
     * Find paths on menu.
     *
     * @param menu the menu
     * @param find the find
     * @return the vector
     */
    private Vector findStates(PmaCfgMenu menu, PmaCfgMenu find)
    {
        Vector results = new Vector();
        if (menu != null && find != null)
        {
            MenuPath path;
            for (int i = 0; i < find.states.size(); i++)
            {
                path = (MenuPath) find.states.elementAt(i);
                if (path.getTitle().equals(menu.getTag()))
                    results.add(path);
            }
        }
        return results;
    }

    /**
     * Find path on menu.
     *
     * @param menu the menu
     * @param find the find
     * @return the menu path
     */
    private MenuPath findState(PmaCfgMenu menu, PmaCfgMenu find)
    {
        MenuPath path = null;
        if (menu != null && find != null)
        {
            for (int i = 0; i < find.states.size(); i++)
            {
                path = (MenuPath) find.states.elementAt(i);
                if (path.getTitle().equals(menu.getTag()))
                    return path;
            }
        }
        return path;
    }

    /**
     * Gets the state type.
     *
     * @param menu the menu
     * @param parent the parent
     * @return the state type
     */
    public static int getStateType(PmaCfgMenu menu, PmaCfgMenu parent)
    {
        MenuPath path;
        int retVal = 0;

        if (menu != null && parent != null)
        {
            for (int i = 0; i < parent.states.size(); i++)
            {
                path = (MenuPath) parent.states.elementAt(i);
                if (path.getTitle().equals(menu.getTag()))
                {
                    retVal = path.getDepth();
                    break;
                }
            }
        } else if (parent != null && parent.states.size() > 0)
        {
            retVal = ((MenuPath) parent.states.elementAt(0)).getDepth();
        }

        return retVal;
    }

    /**
     * Gets the state text.
     *
     * @param menu the menu
     * @param parent the parent
     * @return the state text
     */
    public static String getStateText(PmaCfgMenu menu, PmaCfgMenu parent)
    {
        MenuPath path;
        String retVal = "";

        if (menu != null && parent != null)
        {
            for (int i = 0; i < parent.states.size(); i++)
            {
                path = (MenuPath) parent.states.elementAt(i);
                if (path.getTitle().equals(menu.getTag()))
                {
                    retVal = path.getHint();
                    break;
                }
            }
        } else if (parent != null && parent.states.size() > 0)
        {
            retVal = ((MenuPath) parent.states.elementAt(0)).getHint();
        }

        return retVal;
    }

    /**
     * Mark the paths of a removed submenu.
     *
     * @param menuOld the menu old
     * @param menuNew the menu new
     */
    private void markSubmenuRemoved(PmaCfgMenu menuOld, PmaCfgMenu menuNew)
    {
        Enumeration oPaths;
        Vector paths = findStates(menuOld, menuNew);
        oPaths = paths.elements();
        while (oPaths.hasMoreElements())
        {
            MenuPath path = (MenuPath) oPaths.nextElement();
            if (path.getDepth() != 2)
            {
                path.setDepth(3);
                path.setHint("This submenu has been removed ");
            }
            if (menuNew.isDefeated() || !menuNew.isEditableMenu())
                continue;
            else
            {
                propagateToParents(path);
            }
        }
    }

    /**
     * Mark each path of both menus as redefined.
     *
     * @param menu the menu
     * @param mnNew the mn new
     */
    private void markRedefined(PmaCfgMenu menu, PmaCfgMenu mnNew)
    {
        menu.updateState = 5;
        for (int i = 0; i < menu.states.size(); i++)
        {
            MenuPath path = (MenuPath) menu.states.elementAt(i);
            path.setDepth(5);
            path.setHint("This menu has been redefined");
            if (menu.isDefeated())
                continue;
            else
            {
                propagateToParents(path);
            }
        }
        mnNew.updateState = 5;
        for (int i = 0; i < mnNew.states.size(); i++)
        {
            MenuPath path = (MenuPath) mnNew.states.elementAt(i);
            path.setDepth(5);
            path.setHint("This menu has been redefined");
            if (mnNew.isDefeated())
                continue;
            else
            {
                propagateToParents(path);
            }
        }
    }

    /**
     * Mark each path as having added options.
     *
     * @param menu the menu
     */
    private void markOptionsAdded(PmaCfgMenu menu)
    {
        menu.updateState = 9;
        for (int i = 0; i < menu.states.size(); i++)
        {
            MenuPath path = (MenuPath) menu.states.elementAt(i);
            path.setDepth(9);
            path.setHint("Options have been added");
            if (menu.isDefeated())
                continue;
            else
            {
                propagateToParents(path);
            }
        }
    }

    /**
     * Mark each path as having changed selections.
     *
     * @param menu the menu
     */
    private void markSelectionsChanged(PmaCfgMenu menu)
    {
        menu.updateState = 11;
        for (int i = 0; i < menu.states.size(); i++)
        {
            MenuPath path = (MenuPath) menu.states.elementAt(i);
            if (path.getDepth() == 4)
            {
                path.setDepth(11);
                path.setHint("Menu selections have changed");
            }
            if (menu.isDefeated() || !menu.isEditableMenu())
                continue;
            else
            {
                propagateToParents(path);
            }
        }
    }

    /**
     * Mark each path as having a changed default.
     *
     * @param menu the menu
     */
    private void markDefaultChanged(PmaCfgMenu menu)
    {
        menu.updateState = 11;
        for (int i = 0; i < menu.states.size(); i++)
        {
            MenuPath path = (MenuPath) menu.states.elementAt(i);
            path.setDepth(11);
            path.setHint("Default menu settings have changed");
            if (menu.isDefeated())
                continue;
            else
            {
                propagateToParents(path);
            }
        }
    }

    /**
     * Mark the paths of an added option and of its menu.
     *
     * @param menu the menu
     * @param option the option
     */
    private void markOptionAdded(PmaCfgMenu menu, PmaCfgMenu option)
    {
        Enumeration oPaths;
        Vector paths = findStates(menu, option);
        oPaths = paths.elements();
        while (oPaths.hasMoreElements())
        {
            MenuPath path = (MenuPath) oPaths.nextElement();
            path.setDepth(9);
            path.setHint("This option has been added");
            if (option.isDefeated())
                continue;
            else
            {
                Vector pPaths;
                Enumeration epPaths;
                MenuPath pPath;
                pPaths = findStates(path.getGrandparent(), menu);
                epPaths = pPaths.elements();
                while (epPaths.hasMoreElements())
                {
                    pPath = (MenuPath) epPaths.nextElement();
                    if (pPath.getDepth() != 1 && pPath.getDepth() != 7)
                    {
                        pPath.setDepth(9);
                        pPath.setHint("Options have been added");
                    }
                    if (option.isDefeated())
                        continue;
                    else
                    {
                        propagateToParents(pPath);
                    }
                }
            }
        }
    }

    /**
     * Mark each path as having removed options.
     *
     * @param menu the menu
     */
    private void markOptionsRemoved(PmaCfgMenu menu)
    {
        menu.updateState = 8;
        for (int i = 0; i < menu.states.size(); i++)
        {
            MenuPath path = (MenuPath) menu.states.elementAt(i);
            path.setDepth(8);
            path.setHint("Options have been removed");
            if (menu.isDefeated())
                continue;
            else
            {
                propagateToParents(path);
            }
        }
    }

    /**
     * Mark the paths of a removed option and of its menu.
     *
     * @param menu the menu
     * @param option the option
     */
    private void markOptionRemoved(PmaCfgMenu menu, PmaCfgMenu option)
    {
        Vector paths = findStates(menu, option);
        Enumeration oPaths = paths.elements();
        while (oPaths.hasMoreElements())
        {
            MenuPath path = (MenuPath) oPaths.nextElement();
            path.setDepth(8);
            path.setHint("This option has been removed ");
            if (option.isDefeated())
                continue;
            else
            {
                Vector pPaths;
                Enumeration epPaths;
                MenuPath pPath;
                pPaths = findStates(path.getGrandparent(), menu);
                epPaths = pPaths.elements();
                while (epPaths.hasMoreElements())
                {
                    pPath = (MenuPath) epPaths.nextElement();
                    if (pPath.getDepth() != 3)
                    {
                        pPath.setDepth(8);
                        pPath.setHint("Options have been removed ");
                    }
                    if (option.isDefeated())
                        continue;
                    else
                    {
                        propagateToParents(pPath);
                    }
                }
            }
        }
    }

    /**
     * Mark each path as having a value moved into the new range.
     *
     * @param menu the menu
     */
    private void markRangeFit(PmaCfgMenu menu)
    {
        menu.updateState = 4;
        for (int i = 0; i < menu.states.size(); i++)
        {
            MenuPath path = (MenuPath) menu.states.elementAt(i);
            path.setDepth(4);
            path.setHint("Setting changed to fit within the new range");
            if (menu.isDefeated() || !menu.isEditableMenu())
                continue;
            else
            {
                propagateToParents(path);
            }
        }
    }

    /**
     * Mark each path as having a changed range.
     *
     * @param menu the menu
     */
    private void markRangeChanged(PmaCfgMenu menu)
    {
        menu.updateState = 4;
        for (int i = 0; i < menu.states.size(); i++)
        {
            MenuPath path = (MenuPath) menu.states.elementAt(i);
            path.setDepth(4);
            path.setHint("Integer range changed");
            if (menu.isDefeated() || !menu.isEditableMenu())
                continue;
            else
            {
                propagateToParents(path);
            }
        }
    }

    /**
     * Notifies parent MenuPath objects that some of their children have changed state.
     *
     * @param changedPath the changed path
     */
    private void propagateToParents(MenuPath changedPath)
    {
        PmaCfgMenu menu;

        for (int i = changedPath.menus.size() - 1; i >= 0; i--)
        { // every parent in path gets marked with a parent status
            menu = (PmaCfgMenu) changedPath.menus.elementAt(i);
            for (int j = 0; j < menu.states.size(); j++)
            {
                MenuPath pPath;
                pPath = (MenuPath) menu.states.elementAt(j);
                if (menu.isDefeated() || !menu.isEditableMenu())
                    return;
                if (pPath.getDepth() == 0)
                    pPath.setDepth(4);
                if (pPath.getHint().length() == 0)
                    pPath.setHint("Submenus have changed");
            }
        }
    }

    /**
     * What are the parent menus for this object?
     *
     * @param config the old config
     * @param menu the menu
     * @return Vector of menus
     */
    private Vector findParentMenus(PrinterConfig config, PmaCfgMenu menu)
    {
        Vector result = new Vector();
        PmaCfgMenu test, child;
        Enumeration testEnum, children;

        testEnum = config.getMenuEnumeration();
        while (testEnum.hasMoreElements())
        {
            test = (PmaCfgMenu) testEnum.nextElement();
            /* must find parent menu */
            if (test == null || !test.isAParent())
                continue;
            else
            {
                children = test.getchildren().elements();
                while (children.hasMoreElements())
                {
                    child = (PmaCfgMenu) children.nextElement();
                    if (menu.getTag().equals(child.getTag()))
                    {
                        result.addElement(test);
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Collects the menu paths from the top-level menus down to this menu and stores them with the menu.
     *
     * @param config the old config
     * @param menu the menu
     * @return the vector
     */
    private Vector collectStates(PrinterConfig config, PmaCfgMenu menu)
    {
        Vector parents = new Vector();
        Enumeration pEnum;
        MenuPath oldPath;

        if (menu.states.size() == 0)
        {
            parents = findParentMenus(config, menu);
            if (parents.size() > 0)
            {
                pEnum = parents.elements();
                while (pEnum.hasMoreElements())
                {
                    PmaCfgMenu parent;
                    parent = (PmaCfgMenu) pEnum.nextElement();
                    Vector result = collectStates(config, parent);
                    Enumeration resEnum = result.elements();
                    while (resEnum.hasMoreElements())
                    {
                        oldPath = (MenuPath) resEnum.nextElement();
                        if (oldPath.menus.size() > 0)
                        {
                            MenuPath newPath;
                            newPath = new MenuPath(menu);
                            newPath.setTitle(parent.getTag());
                            for (int i = 0; i < oldPath.menus.size(); i++)
                            {
                                newPath.pushMenu((PmaCfgMenu) oldPath.menus.elementAt(oldPath.menus.size() - 1 - i));
                            }
                            menu.states.add(newPath);
                        }// non-zero sized path
                    }// end menu paths
                }// end parent menus
            } else
            {
                MenuPath path = new MenuPath(menu);
                menu.states.add(path);
            }
        }
        return menu.states;
    }

    /**
     * Return all of the tabs and submenu names where a menu appears. Don't allow duplication of path names.
     *
     * @param menu the menu
     * @param tags the tags
     * @return the menu paths
     */
    public Vector getMenuPaths(PmaCfgMenu menu, boolean tags)
    {
        Vector result = new Vector();
        String path = "";
        PmaCfgMenu mnParent = null;
        PmaCfgMenu mniParent = null;

        Enumeration pEnum = menus.elements();
        while (pEnum.hasMoreElements())
        {
            mnParent = (PmaCfgMenu) pEnum.nextElement();

            if (mnParent == null || mnParent.getchildren() == null)
            {
                continue;
            }

            Enumeration mEnum = mnParent.getchildren().elements();
            while (mEnum.hasMoreElements())
            {
                mniParent = (PmaCfgMenu) mEnum.nextElement();
                if (menu.getTag().equals(mniParent.getTag()))
                {
                	// don't allow duplications of path names
                    if ((ConfigReportWriter.userMode == false || 
                    		mnParent.isUserMenu()) && 
	                    		result.indexOf(PmaCfgMenu.getPath(mnParent, tags, ConfigReportWriter.userMode)) == -1)
	                {
	                    result.addElement(PmaCfgMenu.getPath(mnParent, tags, ConfigReportWriter.userMode));
	                }
                }
            }
        }
        
        // modify path with either tags or menu names
        if (result.size() > 0) {
        	for (int i = 0; i < result.size(); i++) {
        		String myName = (String) result.get(i);
        		if (tags) {
	        		path = myName + "/" + menu.getTag();
	        	} else {
	        		path = myName + "/" + menu.getName();
	        	}
        		result.set(i, path);
        	}
        }

        return result;
    }

    /**
     * Compares menu names in two configs. We can determine if a name appeared, disappeared, or stayed the same.
     *
     * @param old the old
     * @param newer the newer
     * @return hashtable of labeled menu names
     */
    public static Hashtable compareConfigs(PrinterConfig old, PrinterConfig newer)
    {
        Hashtable result = new Hashtable();

        Enumeration keys = old.menus.keys();
        while (keys.hasMoreElements())
        {
            result.put((String) keys.nextElement(), "old");
        }

        Enumeration newKeys = newer.menus.keys();
        while (newKeys.hasMoreElements())
        {
            String newKey = (String) newKeys.nextElement();
            if (result.containsKey(newKey))
            {
                result.put(newKey, "both");
            } else
            {
                result.put(newKey, "new");
            }
        }
        return result;
    }

    /**
     * Sets the printer model.
     *
     * @param model the new printer model
     */
    public void setPrinterModel(int model)
    {
        printerModel = model;
    }

    /**
     * Get the model name of this config.
     *
     * @return the config name
     */
    public String getConfigName()
    {
        String retval = "";
        if (printerModel >= 0)
        {
            retval = MODEL_NAMES[printerModel];
        }
        return retval;
    }

    /**
     * Use the tag to retrieve a menu quickly.
     *
     * @param key the menu tag
     * @return the cfg menu
     */
    public PmaCfgMenu getMenu(String key)
    {
        return (PmaCfgMenu) menus.get(key);
    }

    /** ConfigAccess: the value of a menu, as getInt. */
    public int getValue2(String tag, int index)
    {
        return getInt(tag, index);
    }

    /** ConfigAccess: the model name, as getConfigName. */
    public String getLabel()
    {
        return getConfigName();
    }

    /**
     * Gets the int.
     *
     * @param tag the tag
     * @param index the index
     * @return the int
     */
    public int getInt(String tag, int index)
    {
    	PmaCfgMenu igpswitch = null;
        PmaCfgMenu menu = getMenu(tag);
        if (menu == null)
            return -1;
        if (menu.getTag().equals("igpswitch") && menu.getValue(index) == 4) {
            if (menu.children.size() >= 5) {
                igpswitch = menu.getChild(4);
                if (igpswitch.getTag().equals("emuligl"))
                    return 5;
                else if (igpswitch.getTag().equals("emulsgl"))
                    return 6;
            }
        }	    
            
        return menu.getValue(index);
    }

    /**
     * Find a menu for a given config.
     *
     * @param config the config
     * @param locator the locator
     * @return the cfg menu
     */
    public static PmaCfgMenu findMenu(PrinterConfig config, String locator)
    {
        return (PmaCfgMenu) config.menus.get(locator);
    }

    /**
     * Use the object to get the menu off the tree!.
     *
     * @param menu the menu
     * @return the menu by object
     */
    public PmaCfgMenu getMenuByObject(PmaCfgMenu menu)
    {
        return (PmaCfgMenu) menus.get(menu);
    }

    /**
     * Put the specified menu in the menu list.
     *
     * @param name - the non-unique name of the menu
     * @param menuItem
     */
    public void putMenu(String name, PmaCfgMenu menuItem)
    {
        menus.put(name, menuItem);
    }

    /**
     * fast way to get at the printer in use right now.
     *
     * @return the printer
     */
    public PrinterSession getPrinter()
    {
        return printer;
    }

    /**
     * Sets the printer.
     *
     * @param p the new printer
     */
    public void setPrinter(PrinterSession p)
    {
        printer = p;
    }

    /**
     * Implements a "save file" as string text.
     *
     * @param type the type
     * @param writer the writer
     */
    public void writeSettings(int type, StringWriter writer)
    {
        PmaCfgMenu menu = null;

        if (menus.size() == 0 || !configLoaded[type])
        {
            return;
        }

        menu = findMenu(this, SAVE_MENU2);
        writeMenuLine(type, menu, writer); // display the submenu tag as well; required for valid file

        MenuTreeNode root;
        DefaultTreeModel treeModel;
        root = new MenuTreeNode(menu);

        treeModel = new DefaultTreeModel(root);
        
        buildTreeAll(treeModel, root);
        
        Enumeration children = ((MenuTreeNode) treeModel.getRoot()).children(); // get top-level children
        while (children.hasMoreElements())
        {
            MenuTreeNode node = (MenuTreeNode) children.nextElement();
            PmaCfgMenu mniInfo = (PmaCfgMenu) node.getUserObject();
            if (mniInfo != null)
                writeMenuLine(type, mniInfo, writer);
            writeMenuTree(node, type, writer); // start with writing first-level child containers
        }// end while

    }

    /**
     * Gets the printer model.
     *
     * @return the printer model
     */
    public int getPrinterModel()
    {
        return printerModel;
    }

    /**
     * 
     * @return a string array containing the ERN model and interface identifier
     */
    public String[] getModelNames()
    {
        String[] retVal = new String[2];
        int modelValue = getPrinterModel();

        retVal[0] = "CMX";
        retVal[1] = "STD";

        switch (modelValue)
        {
        case 1:
            retVal[1] = "IBM";
            break;
        case 2:
            retVal[0] = "T4K";
            break;
        case 3:
            retVal[0] = "T5K";
            break;
        case 4:
            retVal[0] = "L10";
            break;
        case 5:
            retVal[0] = "L50";
            break;
        case 6:
            retVal[0] = "T5K";
            retVal[1] = "IBM";
            break;
        case 7:
            retVal[0] = "P7K";
            retVal[1] = "IBM";
            break;
        case 8:
            retVal[0] = "P7K";
            break;
        case 9:
            retVal[0] = "PEG";
            break;
        case 10:
            retVal[0] = "PEG";
            retVal[1] = "SATO";
            break;
        default:
            break;
        }
        return retVal;
    }

    /**
     * Build a file in the PTR_SETUP format.
     *
     * @return the string
     */
    public String buildSetupScript(int scriptMode)
    {
        String header = "PTX_SETUP";
        StringWriter writer;
        int cfgNum = 1;

        if (scriptMode == UPLOAD_ONLY)
        {
            header = "PTR_SETUP";
        }

        writer = new StringWriter();

        writer.write("!" + header + "\r\n");

        cfgNum = 1;
        while (cfgNum < 9)
        { // only do this for 8 non-factory configs
            if (configLoaded[cfgNum])
            {
                writer.write("CONFIG-DOWNLOAD;" + cfgNum + ".\r\n");
                writeSettings(cfgNum, writer);
            }
            cfgNum++;
        }

        writer.write("CONFIG-DOWNLOAD;END.\r\n");

        for (int k = 0; k < 8; k++)
        {
            String myName = cfgname[k];
            if (myName != null)
            {
                writer.write("CONFIG-SET_NAME;" + (k + 1) + "\r\n");
                writer.write(myName + "\r\n");
            }
        }

        if (powerUpConfig > 0)
        {
            writer.write("CONFIG-POWERUP;" + powerUpConfig + "\r\n");
        }

        if (header.equals("PTR_SETUP"))
        {
            writer.write("PTR_END\r\n");
        } else
        {
            writer.write("PTX_END\r\n");
        }

        return writer.toString();
    }

    /**
     * Write out <menutag>\t<menutype>\t<selection>\t<access>\r\n
     *
     * @param type the config slot
     * @param menu the menu
     * @param writer the writer
     */
    private void writeMenuLine(int type, PmaCfgMenu menu, StringWriter writer)
    {
        String temp = menu.getTag();
        writer.write(temp + "\t" + menu.getTypeAsString() + "\t" + Integer.toString(getInt(temp, type)) + "\t" + "0x" + Integer.toHexString(menu.fAccess[type]) + "\r\n");
    }

    /**
     * Convenience method to return true when the GuardSave menu option is set.
     *
     * @param config the config
     * @return true, if is guarded
     */
    public boolean isGuarded(int config)
    {
        PmaCfgMenu guardMenu;
        int guardValue;

        guardMenu = getMenu("guardsave");
        guardValue = guardMenu.getValue(config);
        if (guardValue == 0)
            return false;
        else
            return true;
    }

    /**
     * Upload all selected config sections from the printer.
     *
     * @param loopBack the loop back
     * @param p the p
     * @param sections the sections
     * @param deviceBusy the device busy
     * @param decode the decode
     * @return the byte[][]
     */
    private byte[][] uploadAll(Object loopBack, PrinterSession p, boolean[] sections, boolean deviceBusy, boolean decode)
    {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        int[] offsets = new int[18];
        byte[][] result = new byte[17][];

        offsets[0] = 0;
        // LOAD RULES PORTION
        if (deviceBusy)
        {
            if (p.hasStatus("RULES_D"))
            {
                if (uploadSection(loopBack, p, byteStream, "INITRULD", new byte[] { 11, 'R' }) == false)
                {
                    setObservedMsg(0, messages.getLabel("errorUploadingDynRulesLong"));
                    setObservedMsg(1, messages.getLabel("errorUploadingDynRulesShort"));
                    setObservedState("Uploading:msg");
                    fireChanged();
                }
                try
                {
                    rules.parseRules(new String(byteStream.toString()));
                } catch (Exception exc)
                {
                    ProductFrame.appendErrorMessage(messages.getMessage("dynamicRuleError"));
                } // keep going
                byteStream.reset();
            }
        }
        if (deviceBusy)
        {
        	p.tryClaimOwner(loopBack);
            if (uploadStaticRules(p, "STARULES.GZ") == false)
            {
                setObservedMsg(0, messages.getLabel("errorUploadingStaticRulesLong"));
                setObservedMsg(1, messages.getLabel("errorUploadingStaticRulesShort"));
                setObservedState("Uploading:msg");
                fireChanged();
            } else
            {
                staticRulesLoaded = true;
            }
            p.setCountdown(loopBack, 0);
        }
		boolean hasMigrationTable = p.hasStatus("MENUMIG");
		if (sections[0])
		{
			if (uploadSection(loopBack, p, byteStream, "INITCFGS", new byte[]
			{ 6 }) == false)
			{
				setObservedMsg(0, messages.getLabel("errorUploadingStructureLong"));
				setObservedMsg(1, messages.getLabel("errorUploadingStructureShort"));
				setObservedState("Uploading:msg");
				fireChanged();
				return null;
			}
		}
		offsets[1] = byteStream.size();
		if (sections[1]) // Optionally active
		{
			p.startTransfer(loopBack, "INITCFGN");
			p.startTransfer(loopBack, "INITCFGG");
			if (uploadSection(loopBack, p, byteStream, "INITCFGV", new byte[]
			{ 23 }) == false)
			{
				setObservedMsg(0, messages.getLabel("errorUploadingSettingsLong"));
				setObservedMsg(1, messages.getLabel("errorUploadingSettingsShort"));
				setObservedState("Uploading:msg");
				fireChanged();
				return null;
			}
		}
		offsets[2] = byteStream.size();
		// load any file names
		if (sections[1])
		{
			if (uploadSection(loopBack, p, byteStream, "INITCFGN", null) == false)
			{
				setObservedMsg(0, messages.getLabel("errorUploadingNamesLong"));
				setObservedMsg(1, messages.getLabel("errorUploadingNamesShort"));
				setObservedState("Uploading:msg");
				fireChanged();
				return null;
			}
		}
		offsets[3] = byteStream.size();
		if (sections[1] && hasMigrationTable)
		{
			if (uploadSection(loopBack, p, byteStream, "INITCFGG", null) == false)
			{
				setObservedMsg(0, messages.getLabel("migrationTableErrorLong"));
				setObservedMsg(1, messages.getLabel("migrationTableErrorShort"));
				setObservedState("Uploading:msg");
				fireChanged();
				return null;
			}
		}

		offsets[4] = byteStream.size();
		if (sections[4])
		{
			if (uploadSection(loopBack, p, byteStream, "INITFEAT", new byte[]
			{ 28 }) == false)
			{
				setObservedMsg(0, messages.getLabel("errorUploadingFeaturesLong"));
				setObservedMsg(1, messages.getLabel("errorUploadingFeaturesShort"));
				setObservedState("Uploading:msg");
				fireChanged();
				return null;
			}
		}
		// load any country files
		offsets[5] = byteStream.size();
		if (decode)
		{
			for (int i = 0; i < LANGUAGE_TABLE.length; i++)
			{
				if (sections[5 + i])
				{
					if (uploadSection(loopBack, p, byteStream, "INITCFGL", new byte[]
					{ 22, (byte) ('A' + i) }) == false)
					{
						setObservedMsg(0, messages.getLabel("errorUploadingTextLong"));
						setObservedMsg(1, messages.getLabel("errorUploadingTextShort"));
						setObservedState("Uploading:msg");
						return null;
					}
				} // endif
				offsets[5 + i + 1] = byteStream.size();
			} // end for
		} // end if
		byte[] buffer = byteStream.toByteArray();
		for (int i = 0; i < result.length; i++)
		{
			int size = offsets[i + 1] - offsets[i];
			if (size > 0)
			{
				result[i] = new byte[size];
				System.arraycopy(buffer, offsets[i], result[i], 0, result[i].length);
			} else
			{
				result[i] = new byte[0]; // unavailable language
			}
		}
        if (decode)
        {
            setObservedMsg(0, messages.getLabel("decodingLanguages"));
            setObservedMsg(1, messages.getLabel("decodingLanguages"));
            setObservedState("Uploading:msg");
            fireChanged();

            for (int i = 5; i < 17; i++)
            { // levels of config set
                if (result[i].length > 0)
                    result[i] = decodeSection(result[i]);
            }
        }
        // no valid data if any selected section came back empty
        for (int i = 5; i < 17; i++)
        {
            if (sections[i])
            {
                if (result[i].length == 0)
                {
                    if (i != 3 || i != 4)
                    {
                        result = null;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Upload the GZIP-compressed static rules file from the printer and load the rules.
     *
     * @param p the p
     * @param fileName the file name
     * @return true, if successful
     */
    boolean uploadStaticRules(PrinterSession p, String fileName)
    {
        boolean retval = false;
        byte[] inputArray = p.readFile(fileName, this);
        if (inputArray != null)
        {
            try
            {
                GZIPInputStream inputStream = new GZIPInputStream(new ByteArrayInputStream(inputArray));
                rules.setPlatform(getModelNames());
                if (rules.readRules(inputStream, true))
                {
                    retval = true;
                }
            } catch (Exception exc)
            {
                ProductFrame.appendErrorMessage(messages.getMessage("staticRuleError"));
                retval = false;
            }
        }
        return retval;
    }

    /**
     * Decode a section to a byte[].
     *
     * @param input the input
     * @return the byte[]
     */
    byte[] decodeSection(byte[] input)
    {
        InputStream oper = new PmaEncodedInputStream(new ByteArrayInputStream(input));
        return readDecodedText(oper);
    }

    /**
     * Read decoded text in the form of a byte[].
     *
     * @param inputStream the input
     * @return the byte[]
     */
    byte[] readDecodedText(InputStream inputStream)
    {
        byte[] retVal;
        char[] result;
        int read = 0;

        LzHuffDecodeStream reader = new LzHuffDecodeStream();
        reader.clear();
        if (!reader.setSource(inputStream))
            return new byte[read];

        result = new char[409600];
        try
        {
            read = reader.read(result, 0, 409600);
        } catch (IOException ioe)
        {
            result = new char[0];
        }
        retVal = new byte[read];
        for (int i = 0; i < read; i++)
        {
            retVal[i] = (byte) result[i];
        }
        return retVal;
    }

    /**
     * Load a single section from the attached printer.
     *
     * @param loopBack the loop back
     * @param p the p
     * @param byteStream the byte stream
     * @param section the section
     * @param start the start
     * @return true, if successful
     */
    private boolean uploadSection(Object loopBack, PrinterSession p, OutputStream byteStream, String section, byte[] start)
    {
        byte[] buffer; // interior, temporary storage
        boolean hcError = false;
        int waiting;
        long lastTime;

        p.startTransfer(loopBack, section);
        if (start != null)
            p.sendBytesOwned(start, false, loopBack);
        lastTime = System.currentTimeMillis();
        long lastUpdate = 0;

        while (!hcError)
        {
            waiting = p.availableBytes(loopBack, section);
            if (waiting <= 0)
            {
                if (System.currentTimeMillis() - lastTime < 10 * 1000)
                    PpmUtils.pause(50);
                else
                    hcError = true;
                continue;
            }
            buffer = p.readBytes(loopBack, section);
            bytesReceived += buffer.length;
            boolean done = false;
            int cutOff = 0;
            try
            {
            	for (int i = buffer.length - 1; i >= 0; i--)
            	{
            		if (buffer[i] == (byte) 0x06)
            		{
            			done = true;
            			cutOff = i;
            			break;
            		}
            	}
            	if (done)
            	{
            		byte[] replacement = new byte[cutOff];
            		for (int i = 0; i < cutOff; i++)
            			replacement[i] = buffer[i];
            		byteStream.write(replacement);
            	}
            	else
            		byteStream.write(buffer);
            }
            catch (IOException ioe)
            {
            	System.out.println("Error: uploadRawSection - " + ioe);
            	hcError = true;
            	continue;
            }
            if (done)
            {
                break;
            }
            lastTime = System.currentTimeMillis();
            if (lastTime > lastUpdate + 1000)
            {
                lastUpdate = lastTime;
                setObservedMsg(0, messages.getLabel("bytesUploaded") + " = " + bytesReceived);
                setObservedMsg(1, messages.getLabel("bytesUploaded") + " = " + bytesReceived);
                setObservedCommand("received");
                setObservedState("Uploading:both");
                fireChanged();
            }
        } // end while
        p.finishTransfer(loopBack, section);
        return !hcError;
    }

    /**
     * Parses the uploaded or loaded sections into this config.
     *
     * @param inputSections the sections
     * @return false if there are too few sections
     */
    public boolean parseSections(byte[][] inputSections)
    {
        if (inputSections.length < 17)
            return false;

        if (inputSections[0].length > 0)
        {
            setObservedMsg(0, messages.getLabel("parsingStructureLong"));
            setObservedMsg(1, messages.getLabel("parsingStructureShort"));
            setObservedState("Parsing:msg");
            fireChanged();
            PmaCfgMenu.loadString(this, new InputStreamReader(new ByteArrayInputStream(inputSections[0])), 0);
        }

        if (inputSections[1].length > 0)
        {
            setObservedMsg(0, messages.getLabel("parsingSettingsLong"));
            setObservedMsg(1, messages.getLabel("parsingSettingsShort"));
            setObservedState("Parsing:msg");
            fireChanged();
            loadSettings(new InputStreamReader(new ByteArrayInputStream(inputSections[1])));
        }

        if (inputSections[2].length > 0)
        {// found names file
            setObservedMsg(0, messages.getLabel("parsingNamesLong"));
            setObservedMsg(1, messages.getLabel("parsingNamesShort"));
            setObservedState("Parsing:msg");
            fireChanged();
            int currentIndex = 0;
            int size = inputSections[2].length / 8;
            for (int k = 1; k <= 8; k++)
            {
                cfgname[k - 1] = new String(inputSections[2], currentIndex, cfgnamesize - 1);
                currentIndex += size;
            }
        }

        if (inputSections[3].length > 0)
        {// found old-style migration table
            setObservedMsg(0, messages.getLabel("parsingMigrationTable"));
            setObservedMsg(1, messages.getLabel("parsingMigrationTable"));
            setObservedState("Parsing:msg");
            fireChanged();
            int tableSize = 0;
            for (int i = 0; i < inputSections[3].length; i++)
            {
                if (inputSections[3][i] == (byte) 15)
                {
                    tableSize++;
                }
            }
            migrationTable = new String[tableSize][2];
            int index = 0;
            int currentIndex = 0;
            byte[] sizeBuffer = new byte[16];
            for (int i = 0; i < inputSections[3].length; i++)
            {
                if (inputSections[3][i] == (byte) 32 || inputSections[3][i] == (byte) 15)
                {
                    for (int k = 0; k < sizeBuffer.length; k++)
                    {
                        sizeBuffer[k] = (byte) 32;
                    }
                    System.arraycopy(inputSections[3], index, sizeBuffer, 0, i - index);
                    int row = inputSections[3][i] == (byte) 32 ? 0 : 1;
                    String item = new String(sizeBuffer);
                    migrationTable[currentIndex][row] = item;
                    if (row == 1)
                    {
                        currentIndex++;
                    }
                    index = i + 1;
                }
            }
        }

        if (inputSections[4].length > 0)
        {
            setObservedMsg(0, messages.getLabel("parsingFeatureFilesLong"));
            setObservedMsg(1, messages.getLabel("parsingFeaturesFilesShort"));
            setObservedState("Parsing:msg");
            fireChanged();
            loadFeatureFiles(new InputStreamReader(new ByteArrayInputStream(inputSections[4])));
        }

        for (int k = 5; k < 17; k++)
        { // levels of config set
            setObservedMsg(0, messages.getLabel("decodingLanguages"));
            setObservedMsg(1, messages.getLabel("decodingLanguages"));
            setObservedState("Parsing:msg");
            fireChanged();

            // assume that only the selected sections are viable
            if (inputSections[k] != null && inputSections[k].length > 0)
            {
                PmaCfgMenu.loadString(this, new InputStreamReader(new ByteArrayInputStream(inputSections[k])), k - 5);
                loadedLanguages[k - 5] = true;
            }

        } // end for
        setObservedMsg(0, messages.getLabel("done"));
        setObservedMsg(1, messages.getLabel("done"));
        setObservedState("Parsing:msg");
        fireChanged();
        return true;
    }

    /**
     * Reports a change line to the observers.
     *
     * @param reason the reason
     * @param data the data
     */
    public void reportChange(String reason, String data)
    {
        boolean lineReady = false;
        String lineLong = "";
        String lineShort = "";

        if (reason.equals("heading_added"))
        {
            reportHeadingLong = messages.getLabel("addedMenusLong");
            reportHeadingShort = messages.getLabel("addedMenusShort");
        } else if (reason.equals("heading_removed"))
        {
            reportHeadingLong = messages.getLabel("removedMenusLong");
            reportHeadingShort = messages.getLabel("removedMenusShort");
        } else if (reason.equals("heading_changed"))
        {
            reportHeadingLong = messages.getLabel("changedMenusLong");
            reportHeadingShort = messages.getLabel("changedMenusShort");
        } else if (reason.equals("heading_text"))
        {
            reportHeadingLong = messages.getLabel("changedTextMessagesLong");
            reportHeadingShort = messages.getLabel("changedTextMessagesShort");
            lineReady = true;
            lineLong = reportHeadingLong;
            lineShort = reportHeadingShort;
        } else if (reason.equals("heading_done"))
        {
            reportHeadingLong = messages.getLabel("reportDoneLong");
            reportHeadingShort = messages.getLabel("reportDoneShort");
            lineReady = true;
            lineLong = reportHeadingLong;
            lineShort = reportHeadingShort;
        } else if (reason.equals("clear"))
        {
            lineReady = true;
            lineShort = " ";
            lineLong = " ";
        } else if (reason.equals("menu"))
        {
            lineReady = true;
            lineLong = reportHeadingLong + " => " + data;
            lineShort = reportHeadingShort + " => " + data;
        }
        if (lineReady)
        {
            setObservedMsg(0, lineLong);
            setObservedMsg(1, lineShort);
            setObservedState("Report:msg");
            fireChanged();
        }

    }

    /**
     * Sets the feature files.
     *
     * @param p the new feature files
     */
    public void setFeatureFiles(String[] p)
    {
        featureFiles = p;
    }

    /**
     * Gets the feature files.
     *
     * @return the feature files
     */
    public String[] getFeatureFiles()
    {
        return featureFiles;
    }

    /**
     * Gets the last modified.
     *
     * @return the last modified
     */
    public Date getLastModified()
    {
        return createDate;
    }

    /**
     * Sets the last modified.
     *
     * @param val the new last modified
     */
    public void setLastModified(Date val)
    {
        createDate = val;
    }

    /**
     * Is this configuration to be saved automatically
     *
     * @return true, if is auto save
     */
    public boolean isAutoSave()
    {
        return autoSave;
    }

    /**
     * mark this configuration as auto-saveable.
     *
     * @param autoSave the new auto save
     */
    public void setAutoSave(boolean autoSave)
    {
        this.autoSave = autoSave;
    }

    /**
     * When was this config last saved to disk?
     *
     * @return the last saved
     */
    public Date getLastSaved()
    {
        return lastSaved;
    }

    /**
     * Set the last-saved-to-disk setting for this config.
     *
     * @param lastSaved the new last saved
     */
    public void setLastSaved(Date lastSaved)
    {
        this.lastSaved = lastSaved;
    }

    /**
     * Gets the file version.
     *
     * @return the file version
     */
    public int getFileVersion()
    {
        return fileVersion;
    }

    /**
     * Sets the file version.
     *
     * @param fileVersion the new file version
     */
    public void setFileVersion(int fileVersion)
    {
        this.fileVersion = fileVersion;
    }
}

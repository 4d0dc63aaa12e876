package com.dalvivik.pma.cfg;

import com.dalvivik.pma.codec.CharDecoder;
import com.dalvivik.pma.config.PrinterConnection;
import com.dalvivik.pma.config.PrinterLogin;
import com.dalvivik.pma.ctrlport.UcsInputStream;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.ProductPreferences;
import com.dalvivik.pma.util.ComponentLocator;
import com.dalvivik.pma.util.FlashFile;
import com.dalvivik.pma.util.HostEntry;
import com.dalvivik.pma.util.PpmUtils;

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
import java.util.zip.ZipOutputStream;

import javax.swing.tree.DefaultTreeModel;

import org.jdom.Document;
import org.jdom.output.XMLOutputter;

public class PrinterConfigStore extends HostEntry implements ConfigConstants, com.dalvivik.pma.config.CaptureListener, MenuSource, Serializable {
   public volatile int bytesTransferred = 0;
   public volatile String configPath;
   public Date date = new Date();
   private Date savedDate = null;
   volatile boolean dirty = false;
   volatile boolean migrated = false;
   private boolean hidden = false;
   public int language = 0;
   public int configNum = 0;
   Hashtable menus = new Hashtable();
   public boolean[] configPresent = new boolean[]{true, false, false, false, false, false, false, false, false};
   public boolean[] languageLoaded = new boolean[]{false, false, false, false, false, false, false, false, false};
   public String[] languageNames = new String[ConfigConstants.LANGUAGES.length];
   public String[] configNames = new String[]{"1", "2", "3", "4", "5", "6", "7", "8"};
   public int nameLength = 16;
   public int powerUpConfig = -1;
   volatile int loadState = 0;
   static final int MODE_IDLE = 0;
   static final int MODE_LOAD = 1;
   static final int MODE_SAVE = 2;
   int printerModel = -1;
   boolean readOnly = false;
   private boolean autoLoad;
   public PrinterConnection printerConnection = null;
   public Vector pendingMessages = new Vector();
   ConfigRules rules = null;
   public static final int ACCESS_NONE = 0;
   public static final int ACCESS_READ = 1;
   public static final int ACCESS_WRITE = 2;
   public static final int ACCESS_HIDDEN = 3;
   public static final int ACCESS_LOCKED = 4;
   String[][] migrationTable = new String[0][0];
   public static final int LOAD_NONE = 0;
   public static final int LOAD_STRUCTURE = 1;
   public static final int LOAD_SETTINGS = 2;
   public static final int LOAD_NAMES = 3;
   public int migrationMode = 0;
   private String headingLong = "";
   private String headingShort = "";
   public static final String CMD_INIT_CFG_GLOBAL = "INITCFGG";
   public static final String CMD_INIT_MENU = "INITMNUI";
   private String[] fileNames = null;
   public static ComponentLocator resources;
   public static final String SAVE_MENU = "save_menu";
   public static final String OFFLINE_MENU = "offline";
   public static final String OFFLINE_OTHER_MENU = "offline_other";
   public static final String FACTORY_MENU = "factory";
   public static final String HIDDEN_MENU = "hidden1";
   private String[] menuNames;
   public boolean staticRulesLoaded;

   public PrinterConfigStore() {
      this.menuNames = new String[]{"save_menu", "offline", "offline_other", "factory", "hidden1"};
      this.staticRulesLoaded = false;
      this.rules = new ConfigRules(this);
   }

   public PrinterConfigStore(Observer observer) {
      this();
      this.addObserver(observer);
   }

   public Enumeration menuElements() {
      return this.menus.elements();
   }

   public String[] getLanguageNames() {
      return this.languageNames;
   }

   void setConfigName(int num, byte[] bytes) {
      this.configNames[num] = new String(bytes);
   }

   String getConfigName(int configNum) {
      return configNum >= 0 && configNum < this.configNames.length ? this.configNames[configNum] : "";
   }

   static int skipHeader(byte[] section, int sessionLength) {
      if (sessionLength >= section.length) {
         return section.length;
      } else {
         while(section[sessionLength++] != 32) {
         }

         while(section[sessionLength++] != 32) {
         }

         return sessionLength;
      }
   }

   public byte[] saveConfig(int num) {
      PmaCfgMenu tempMenus = null;
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      if (!this.configPresent[num]) {
         return null;
      } else {
         tempMenus = getMenuFrom(this, "save_menu");
         tempMenus.save(num, baos);
         MenuTreeNode top = new MenuTreeNode(tempMenus);
         DefaultTreeModel treeModel = new DefaultTreeModel(top);
         this.buildTree(treeModel, top);
         MenuTreeNode root = (MenuTreeNode)treeModel.getRoot();
         Enumeration e = root.children();

         while(e.hasMoreElements()) {
            MenuTreeNode node = (MenuTreeNode)e.nextElement();
            tempMenus = (PmaCfgMenu)node.getUserObject();
            if (tempMenus != null) {
               tempMenus.save(num, baos);
            }

            this.saveMenuTree(node, num, baos);
         }

         return baos.toByteArray();
      }
   }

   private void saveMenuTree(MenuTreeNode node, int num, OutputStream out) {
      PmaCfgMenu tempMenus = null;
      Enumeration e = node.children();

      while(e.hasMoreElements()) {
         MenuTreeNode child = (MenuTreeNode)e.nextElement();
         tempMenus = (PmaCfgMenu)child.getUserObject();
         if (tempMenus != null) {
            tempMenus.save(num, out);
         }

         if (!child.isLeaf()) {
            this.saveMenuTree(child, num, out);
         }
      }

   }

   private void writeMenuTree(MenuTreeNode node, int num, StringWriter out) {
      PmaCfgMenu curMenu = null;
      Enumeration e = node.children();

      while(e.hasMoreElements()) {
         MenuTreeNode cNode = (MenuTreeNode)e.nextElement();
         curMenu = (PmaCfgMenu)cNode.getUserObject();
         if (curMenu != null) {
            this.writeMenuLine(num, curMenu, out);
         }

         if (!cNode.isLeaf()) {
            this.writeMenuTree(cNode, num, out);
         }
      }

   }

   public boolean isHidden() {
      return this.hidden;
   }

   public String[] getMenuNames() {
      return this.menuNames;
   }

   public void setHidden(boolean hidden) {
      this.hidden = hidden;
   }

   public boolean isAutoLoad() {
      return this.autoLoad;
   }

   public void setAutoLoad(boolean autoLoad) {
      this.autoLoad = autoLoad;
   }

   public void saveToFile(File file) throws IOException {
      String separator = System.getProperty("file.separator");
      String output = null;
      String cfgFile_nm = separator + "ptrConfigs.cfg";
      File tempFile = null;
      File srFile = this.rules.getStaticRulesFile();
      int dRuleCount = this.rules.getDynamicRuleCount();
      Document doc = null;
      if (dRuleCount > 0) {
         doc = this.rules.toDocument();
         XMLOutputter out = new XMLOutputter();
         output = out.outputString(doc);
      }

      // With rules present the configuration goes into a zip archive together with them
      if (srFile != null || output != null) {
         tempFile = new File(ProductFrame.homeDirectory + cfgFile_nm);
      } else {
         tempFile = file;
      }

      ConfigFile.getInstance().save(tempFile, this);
      ZipOutputStream zipOut = null;
      FileInputStream fis = null;
      ByteArrayInputStream bais = null;

      try {
         if (srFile != null || output != null) {
            zipOut = new ZipOutputStream(new FileOutputStream(file));
            if (srFile != null) {
               fis = new FileInputStream(srFile);
               PpmUtils.saveToZipFile(zipOut, fis, "srules.xml");
               fis.close();
            }

            if (output != null) {
               bais = new ByteArrayInputStream(output.getBytes());
               PpmUtils.saveToZipFile(zipOut, bais, "drules.xml");
               bais.close();
            }

            fis = new FileInputStream(tempFile);
            PpmUtils.saveToZipFile(zipOut, fis, tempFile.getName());
            fis.close();
            zipOut.close();
            if (srFile != null && srFile.exists()) {
               srFile.delete();
            }

            if (tempFile.exists()) {
               tempFile.delete();
            }
         }

      } catch (IOException ex) {
         if (fis != null) {
            fis.close();
         }

         if (zipOut != null) {
            zipOut.close();
         }

         if (bais != null) {
            bais.close();
         }

         if (tempFile.exists()) {
            tempFile.delete();
         }

         if (srFile != null && srFile.exists()) {
            srFile.delete();
         }

         throw new IOException(ex.getMessage());
      }
   }

   void closeEditors() {
      Enumeration e = this.menuElements();

      while(e.hasMoreElements()) {
         ((PmaCfgMenu)e.nextElement()).closeEditor();
      }

   }

   public void clearMenus() {
      this.menus.clear();
   }

   public Enumeration menuKeys() {
      return this.menus.keys();
   }

   public void dispose() {
      Enumeration e = this.menus.elements();

      int i;
      while(e.hasMoreElements()) {
         PmaCfgMenu pmaCfg = (PmaCfgMenu)e.nextElement();
         if (pmaCfg != null) {
            pmaCfg.dispose();
         }
      }

      this.menus = null;
      this.configNames = null;
      this.configPresent = null;
      this.date = null;
      this.fileNames = null;
      this.languageNames = null;
      this.rules = null;
      if (this.pendingMessages != null) {
         this.pendingMessages.removeAllElements();
         this.pendingMessages = null;
      }

      this.printerConnection = null;

      for(i = 0; i < this.migrationTable.length; ++i) {
         this.migrationTable[i] = null;
      }

      this.migrationTable = (String[][])null;
      this.headingLong = null;
      this.headingShort = null;
      this.menuNames = null;
      this.savedDate = null;
   }

   public void readPowerUp(PrinterConnection conn) {
      byte[] section = new byte[1024];
      byte[] part = null;
      int index = 0;
      conn.startCapture(this, "INITMNUI");
      conn.send("\u000bIbootcfg         ", true);

      // The reply ends with an ACK byte (6)
      do {
         part = conn.readCaptured(this, "INITMNUI");
         System.arraycopy(part, 0, section, index, part.length);
         index += part.length;
      } while(part[part.length - 1] != 6);

      --index;
      conn.stopCapture(this, "INITMNUS");
      byte[] finalSection = new byte[index];
      System.arraycopy(section, 0, finalSection, 0, index);

      try {
         this.powerUpConfig = Integer.parseInt(new String(finalSection));
      } catch (NumberFormatException ignored) {
         ;
      }

   }

   public static boolean isConfigFile(File configFile) {
      boolean isConfig = false;

      try {
         FileInputStream fis = new FileInputStream(configFile);
         if (isTextConfig(fis)) {
            isConfig = true;
         }

         fis.close();
         if (!isConfig) {
            fis = new FileInputStream(configFile);
            if (isSerialized(fis)) {
               isConfig = true;
            }

            fis.close();
         }
      } catch (Exception ignored) {
         ;
      }

      return isConfig;
   }

   public static boolean isTextConfig(InputStream in) {
      try {
         byte[] bytes = new byte[100];
         int sz = in.read(bytes);
         if (sz == bytes.length) {
            if (new String(bytes).indexOf("PrinterConfigurations") >= 0) {
               return true;
            }

            return false;
         }

         return false;
      } catch (Exception ex) {
         return false;
      }
   }

   public static boolean isSerialized(InputStream in) {
      try {
         GZIPInputStream gis = new GZIPInputStream(in);
         ObjectInputStream str = openSettingsStream(gis);
         PrinterSettings settings = (PrinterSettings)str.readObject();
         return true;
      } catch (Exception ex) {
         return false;
      }
   }

   private static ObjectInputStream openSettingsStream(InputStream in) throws IOException {
      return new ObjectInputStream(in) {
         protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            String name = desc.getName();
            int dims = 0;
            while(dims < name.length() && name.charAt(dims) == '[') {
               ++dims;
            }

            String element = name.substring(dims);
            if (dims > 0 && element.length() == 1) {
               return super.resolveClass(desc);
            }

            if (dims > 0 && element.startsWith("L") && element.endsWith(";")) {
               element = element.substring(1, element.length() - 1);
            }

            if (element.startsWith("com.dalvivik.pma.") || element.startsWith("java.lang.") || element.startsWith("java.util.")) {
               return super.resolveClass(desc);
            }

            throw new InvalidClassException(name, "Unexpected class in configuration file");
         }
      };
   }

   public boolean ensureLoaded() {
      if (this.menus != null && this.menus.size() != 0) {
         return true;
      } else {
         try {
            byte[][] rawSections = this.loadSafe(new File(this.configPath), 0);
            if (rawSections == null) {
               return false;
            }

            this.parseSections(rawSections);
            return true;
         } catch (IOException ex) {
            return false;
         }
      }
   }

   public byte[][] loadSafe(File file, int mode) throws IOException {
      byte[][] sections = (byte[][])null;

      try {
         sections = this.readSections(file, mode);
      } catch (ClassNotFoundException ignored) {
         ;
      } catch (IOException ex) {
         throw ex;
      }

      if (sections != null) {
         this.loadState = 2;
      }

      return sections;
   }

   public byte[][] readSections(File file, int mode) throws IOException, ClassNotFoundException {
      byte[][] sections = new byte[14][];
      FileInputStream fis = new FileInputStream(file);
      GZIPInputStream gis = new GZIPInputStream(fis);
      ObjectInputStream inputStream = openSettingsStream(gis);
      Object obj = inputStream.readObject();
      if (obj instanceof String[]) {
         this.fileNames = (String[])obj;
         obj = inputStream.readObject();
      }

      PrinterSettings oldSettings;
      if (obj instanceof PrinterSettings) {
         oldSettings = (PrinterSettings)obj;
         ConfigSaveObject saveObj = (ConfigSaveObject)inputStream.readObject();
         this.powerUpConfig = saveObj.selectedPwrUpNum;
         this.hidden = saveObj.fHide_mCfg_NoNVM;
         this.language = saveObj.selectedLanguage;
         this.configNum = saveObj.selectedCfgNum;
         this.printerModel = saveObj.printerModel;
         sections[0] = ((String)inputStream.readObject()).getBytes();
         sections[1] = joinSections(oldSettings.configs);
         sections[2] = joinSections(oldSettings.cfgname);
         sections[4] = ((String)inputStream.readObject()).getBytes();
         sections[3] = new byte[0];
         int i = 5;

         // Language sections follow, each prefixed with a big-endian length
         for(byte[] lenBytes = new byte[4]; inputStream.read(lenBytes) == 4; ++i) {
            int len = readInt(lenBytes, 0);
            if (len <= 0) {
               break;
            }

            sections[i] = new byte[len];

            for(int sessionLength = 0; sessionLength < len; sessionLength += inputStream.read(sections[i], sessionLength, len - sessionLength)) {
               ;
            }

            sections[i] = this.readAllChars(new ByteArrayInputStream(sections[i]));
         }
      }

      inputStream.close();
      return sections;
   }

   byte[][] sectionsFrom(FlashFile ff) {
      byte[][] sections = new byte[14][];
      sections[0] = ff.getMenuData();
      if (sections[0] == null) {
         return (byte[][])null;
      } else {
         sections[4] = new byte[0];

         for(int i = 0; i < ConfigConstants.LANGUAGES.length; ++i) {
            byte[] b = ff.getLanguageData(i);
            sections[5 + i] = ff.getLanguageData(i);
            if (b.length > 0) {
               sections[5 + i] = this.decodeBytes(sections[5 + i]);
            }
         }

         return sections;
      }
   }

   public static byte[] joinSections(byte[][] sections) {
      int i = 0;

      int sz;
      for(sz = 0; sz < sections.length; ++sz) {
         if (sections[sz] != null) {
            i += sections[sz].length;
         }
      }

      byte[] joined = new byte[i];
      i = 0;

      for(sz = 0; sz < sections.length; ++sz) {
         if (sections[sz] != null) {
            System.arraycopy(sections[sz], 0, joined, i, sections[sz].length);
            i += sections[sz].length;
         }
      }

      for(i = 0; i < joined.length; ++i) {
         if (joined[i] == 0) {
            joined[i] = 32;
         }
      }

      return joined;
   }

   public static int readInt(byte[] buffer, int sessionLength) {
      return ((buffer[sessionLength + 3] & 255) << 0) + ((buffer[sessionLength + 2] & 255) << 8) + ((buffer[sessionLength + 1] & 255) << 16) + ((buffer[sessionLength + 0] & 255) << 24);
   }

   void notifyChange(String address, Object data) {
      this.setAddress(address);
      this.setChanged();
      this.notifyObservers(data);
   }

   public void notifyListeners() {
      this.setChanged();
      this.notifyObservers();
   }

   Vector menusWithState(int state) {
      Vector v = new Vector();
      Enumeration e = this.menus.elements();

      while(true) {
         while(e.hasMoreElements()) {
            PmaCfgMenu pmaCfg = (PmaCfgMenu)e.nextElement();
            if (pmaCfg.states.size() > 1) {
               for(int i = 0; i < pmaCfg.states.size(); ++i) {
                  if (((MenuState)pmaCfg.states.elementAt(i)).getState() == state && !v.contains(pmaCfg)) {
                     v.addElement(pmaCfg);
                  }
               }
            } else if (pmaCfg.updateState == state && !v.contains(pmaCfg)) {
               v.addElement(pmaCfg);
            }
         }

         return v;
      }
   }

   public String[] loadLanguageNames() {
      PmaCfgMenu menu = this.getMenu("display_lan");
      if (menu == null) {
         return new String[0];
      } else {
         int count = menu.children.size();
         this.languageNames = new String[count];

         for(int i = 0; i < count; ++i) {
            this.languageNames[i] = menu.getChild(i).getTag();
         }

         return this.languageNames;
      }
   }

   public static String languageCodeToName(String language) {
      for(int i = 0; i < ConfigConstants.LANGUAGES.length; ++i) {
         if (ConfigConstants.LANGUAGES[i][0].equals(language)) {
            return ConfigConstants.LANGUAGES[i][1];
         }
      }

      return "";
   }

   public static String nameToLanguageCode(String language) {
      for(int i = 0; i < ConfigConstants.LANGUAGES.length; ++i) {
         if (ConfigConstants.LANGUAGES[i][1].equals(language)) {
            return ConfigConstants.LANGUAGES[i][0];
         }
      }

      return "";
   }

   public int languageIndex(String language) {
      int i;
      for(i = 0; i < this.languageNames.length && !this.languageNames[i].equals(language); ++i) {
         ;
      }

      return i;
   }

   public int languageIndexOfName(String language) {
      return this.languageIndex(nameToLanguageCode(language));
   }

   public boolean[] languagesToLoad() {
      boolean[] loadLang = new boolean[14];
      if (this.languageNames == null) {
         this.languageNames = this.loadLanguageNames();
      }

      for(int i = 1; i < this.languageNames.length; ++i) {
         loadLang[5 + i] = true;
      }

      return loadLang;
   }

   public String decodeText(byte[] data) {
      CharDecoder cs = new CharDecoder();
      cs.initialize();
      cs.setInput(data);

      try {
         StringBuffer sb = new StringBuffer();
         char[] buffer = new char[1024];
         int numBytes = cs.read(buffer);

         while(numBytes > 0) {
            sb.append(buffer, 0, numBytes);
            numBytes = cs.read(buffer);
         }

         return new String(sb);
      } catch (IOException ex) {
         return "";
      }
   }

   int getPageLines() {
      int pLines;
      if (this.printerModel == 1) {
         pLines = 40;
      } else if (this.printerModel == 7) {
         pLines = 24;
      } else {
         pLines = 16;
      }

      return pLines;
   }

   void loadFeatures(Reader reader) {
      char[] buffer = new char[1];

      String id;
      do {
         id = readToken(reader, 16);
         if (id != null) {
            PmaCfgMenu menu = this.getMenu(id);
            if (menu != null) {
               id = readToken(reader, 16);
               if (id.equals("h")) {
                  menu.fFeature = true;
               } else if (id.equals("u")) {
                  menu.fFeature = false;
               }

               try {
                  reader.read(buffer, 0, 1);
                  int index = Integer.parseInt(new String(buffer));
                  menu.lValue[0] = index;
               } catch (IOException ex) {
                  ex.printStackTrace();
               }

               menu.fHasFeatureFile = true;
            }

            try {
               while(reader.read(buffer, 0, 1) > 0 && buffer[0] != '\n') {
                  ;
               }
            } catch (IOException ignored) {
               ;
            }
         }
      } while(id != null);

   }

   static String readToken(Reader reader, int limit) {
      int count = 0;
      byte[] line = new byte[limit];

      try {
         int chi;
         do {
            chi = reader.read();
         } while(chi == 32 || chi == 10);

         if (chi != -1) {
            line[count++] = (byte) chi;

            while(count < limit) {
               chi = reader.read();
               if (chi == -1 || chi == 32 || chi == 10) {
                  break;
               }

               line[count++] = (byte) chi;
            }
         }
      } catch (Exception ignored) {
         ;
      }

      String result = null;
      if (count != 0) {
         result = new String(line, 0, count);
      }

      return result;
   }

   private void loadValues(Reader reader) {
      SettingEntry entry = new SettingEntry();

      while(entry.read(reader)) {
         this.configPresent[entry.configIndex] = true;
         PmaCfgMenu m = this.getMenu(entry.tag);
         if (m != null && m.Mt == entry.type) {
            m.setValue(entry.value, entry.configIndex);
            m.fAccess[entry.configIndex] = entry.access;
         }

         entry.clear();
      }

   }

   static void loadValuesInto(PrinterConfigStore s, Reader reader) {
      SettingEntry entry = new SettingEntry();

      while(entry.read(reader)) {
         s.configPresent[entry.configIndex] = true;
         PmaCfgMenu m = getMenuFrom(s, entry.tag);
         if (m != null && m.Mt == entry.type) {
            m.setValue(entry.value, entry.configIndex);
            m.fAccess[entry.configIndex] = entry.access;
         } else {
            m = PmaCfgMenu.getMenu(entry.tag, s, true);
            m.Mt = entry.type;
            m.setValue(entry.value, entry.configIndex);
            m.fAccess[entry.configIndex] = entry.access;
         }

         entry.clear();
      }

   }

   void copyConfig(int source, int destination) {
      Enumeration menus = this.menuElements();
      this.configPresent[destination] = true;

      while(menus.hasMoreElements()) {
         PmaCfgMenu menu = (PmaCfgMenu)menus.nextElement();
         menu.lValue[destination] = menu.lValue[source];
         menu.fAccess[destination] = menu.fAccess[source];
      }

      this.rules.copyRules(destination);
      this.setTitle("update_labels");
      this.notifyChange("copy:cmd", new Integer(destination));
      this.dirty = true;
   }

   public static int uploadNumber(Object owner, PrinterConnection connection, String tag, int number) throws NumberFormatException {
      byte[] sectionResult = uploadSection(owner, connection, "INITMNUI", buildCommand(tag, number));
      if (sectionResult != null) {
         return (int)(Long.parseLong("0" + new String(sectionResult), 16) & -1L);
      } else {
         throw new NumberFormatException();
      }
   }

   public static byte[] buildCommand(String tag, int number) {
      byte[] tagBytes = tag.getBytes();
      byte[] cmdBuffer = new byte[26];

      int i;
      for(i = 0; i < cmdBuffer.length; ++i) {
         cmdBuffer[i] = 32;
      }

      cmdBuffer[0] = 11;
      cmdBuffer[1] = 78;
      System.arraycopy(tagBytes, 0, cmdBuffer, 2, tagBytes.length);
      // Eight hex digits, zero padded
      byte[] numBytesUnpadded = Long.toString(4294967296L + (long)number, 16).substring(1).toUpperCase().getBytes();
      System.arraycopy(numBytesUnpadded, 0, cmdBuffer, 18, numBytesUnpadded.length);
      return cmdBuffer;
   }

   public static byte[] uploadSection(Object owner, PrinterConnection connection, String command, byte[] parameters) {
      connection.startCapture(owner, command);
      if (parameters != null) {
         connection.sendData(parameters, false, owner);
      }

      long startTime = System.currentTimeMillis();
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      boolean isTimeout = false;

      while(!isTimeout) {
         if (connection.capturedLength(owner, command) > 0) {
            byte[] packet = connection.readCaptured(owner, command);

            try {
               baos.write(packet);
            } catch (IOException ex) {
               isTimeout = true;
               continue;
            }

            boolean isComplete = false;

            for(int k = packet.length - 1; k >= 0; --k) {
               if (packet[k] == 6) {
                  isComplete = true;
                  break;
               }
            }

            if (isComplete) {
               break;
            }

            startTime = System.currentTimeMillis();
         } else if (System.currentTimeMillis() - startTime >= 10000L) {
            isTimeout = true;
         } else {
            PpmUtils.pause(50L);
         }
      }

      connection.stopCapture(owner, command);
      if (isTimeout) {
         return null;
      } else {
         byte[] unpadded = baos.toByteArray();
         byte[] clean = new byte[unpadded.length - 1];
         System.arraycopy(unpadded, 0, clean, 0, clean.length);
         return clean;
      }
   }

   public void mergeFrom(PrinterConfigStore store, OutputStream out) throws IOException {
      for(int i = 0; i < this.configPresent.length; ++i) {
         if (!this.configPresent[i]) {
            this.configPresent[i] = store.configPresent[i];
         }
      }

      this.migrate(store);
   }

   public boolean hasSameIgpSwitch(PrinterConfigStore store) {
      boolean possibleMatch = false;
      boolean result = false;
      PmaCfgMenu s = (PmaCfgMenu)store.menus.get("igpswitch");
      PmaCfgMenu t = (PmaCfgMenu)this.menus.get("igpswitch");
      if (s != null && t != null) {
         for(int i = 0; i < s.getMenuIndexCount(); ++i) {
            PmaCfgMenu sMenu = (PmaCfgMenu)s.children.get(i);
            boolean matchFound = false;

            for(int j = 0; j < t.getMenuIndexCount(); ++j) {
               PmaCfgMenu tMenu = t.getChild(j);
               if (tMenu != null && tMenu.getTag().equals(sMenu.getTag())) {
                  matchFound = true;
                  break;
               }
            }

            if (!matchFound) {
               result = false;
               break;
            }

            result = true;
         }
      }

      return result;
   }

   public boolean downloadSections(PrinterConnection c, boolean[] sectionsToDownload) {
      boolean result = false;
      if (c != null) {
         if (sectionsToDownload[0]) {
            this.setHidden(c.getAccessLevel() < 3);
            this.setPrinterModel(c.getPrinterModel());
            this.nameLength = this.getPageLines();
         }

         this.bytesTransferred = 0;
         byte[][] sectionBytes = this.downloadSectionsRaw(this, c, sectionsToDownload, true, true);
         if (sectionBytes != null) {
            this.parseSections(sectionBytes);
            this.readPowerUp(c);
            this.loadState = 1;
            this.dirty = true;
            result = true;
         }
      }

      return result;
   }

   public void loadFrom(FlashFile flash) {
   }

   public boolean checkNewMenus(PrinterConnection c, PrinterConfigStore staticDataStore) {
      boolean result = false;
      boolean[] sectionsToDownload = new boolean[14];
      this.migrationMode = 3;

      for(int i = 0; i < sectionsToDownload.length; ++i) {
         sectionsToDownload[i] = false;
      }

      sectionsToDownload[0] = true;
      this.bytesTransferred = 0;
      byte[][] rawSectionBytes = this.downloadSectionsRaw(this, c, sectionsToDownload, false, true);
      if (rawSectionBytes != null) {
         this.parseSections(rawSectionBytes);
      }

      Hashtable table = compareMenus(staticDataStore, this);
      Enumeration howManyChanges = table.keys();

      while(howManyChanges.hasMoreElements()) {
         String key = (String)howManyChanges.nextElement();
         if (((String)table.get(key)).equals("new")) {
            result = true;
         }
      }

      this.migrationMode = 0;
      return result;
   }

   public byte[][] readSectionsFrom(File f) {
      byte[][] sections = (byte[][])null;
      sections = this.readMigrationFile(f);
      if (sections != null) {
         return sections;
      } else {
         try {
            sections = this.loadSafe(f, 0);
         } catch (Exception ignored) {
            ;
         }

         return sections;
      }
   }

   byte[][] readMigrationFile(File f) {
      FlashFile ff = new FlashFile(f);
      if (ff.getHeader() != null && ff.isValid()) {
         if (!ff.isSupported()) {
            return (byte[][])null;
         } else {
            byte[][] migratedSections = this.sectionsFrom(ff);
            return migratedSections;
         }
      } else {
         return (byte[][])null;
      }
   }

   public boolean downloadAll(PrinterConnection c) {
      boolean result = false;
      if (c == null) {
         return result;
      } else {
         if (c != null) {
            PrinterLogin pl = new PrinterLogin(c);
            if (pl.login()) {
               boolean[] sectionsToDownload = new boolean[14];

               for(int i = 0; i < sectionsToDownload.length; ++i) {
                  sectionsToDownload[i] = false;
               }

               sectionsToDownload[0] = true;
               this.bytesTransferred = 0;
               byte[][] rawSectionBytes = this.downloadSectionsRaw(this, c, sectionsToDownload, false, true);
               if (rawSectionBytes != null) {
                  this.parseSections(rawSectionBytes);
                  result = true;
               }

               pl.logout();
            }
         }

         return result;
      }
   }

   public boolean download(PrinterConnection c, boolean[] sectionsToDownload, boolean staticRules, boolean addMenus) {
      boolean result = false;
      if (c != null) {
         PrinterLogin pl = new PrinterLogin(c);
         if (pl.login()) {
            if (sectionsToDownload[0]) {
               this.setHidden(c.getAccessLevel() < 3);
               this.setPrinterModel(c.getPrinterModel());
               this.nameLength = this.getPageLines();
            }

            this.bytesTransferred = 0;
            byte[][] rawSectionBytes = this.downloadSectionsRaw(this, c, sectionsToDownload, staticRules, addMenus);
            if (rawSectionBytes != null) {
               this.parseSections(rawSectionBytes);
               this.readPowerUp(c);
               this.loadState = 1;
               this.dirty = true;
               result = true;
            }

            pl.logout();
         }
      }

      return result;
   }

   public boolean downloadLanguages(PrinterConnection c, boolean[] sectionsToDownload) {
      boolean downloaded = true;
      this.migrationMode = 2;
      if (this.downloadAll(c)) {
         String[] allLanguages = this.loadLanguageNames();
         ProductPreferences preferences = ProductFrame.getSharedPreferences();

         for(int i = 1; i < preferences.languagePrefs.length; ++i) {
            if (preferences.languagePrefs[i]) {
               String name = LANGUAGES[i][0];

               for(int j = 1; j < allLanguages.length; ++j) {
                  if (allLanguages[j].equals(name)) {
                     sectionsToDownload[5 + j] = true;
                  }
               }
            }
         }
      } else {
         downloaded = false;
      }

      this.migrationMode = 0;
      return downloaded;
   }

   public void writeTo(PrinterConfigStore target, OutputStream out) throws IOException {
      DataOutputStream dos = new DataOutputStream(out);
      MenuDatabaseBuilder dbBuilder = new MenuDatabaseBuilder(dos, target, this);
      dbBuilder.build();
      dos.close();
   }

   private void migrate(PrinterConfigStore oldData) {
      if (oldData != null) {
         this.setTitle("toggle_menus");
         this.setAddress("Migrating:cmd");
         this.notifyListeners();
         this.setText(0, resources.getString("performingMigrationLong"));
         this.setText(1, resources.getString("performingMigrationShort"));
         this.setAddress("Migrating:msg");
         this.notifyListeners();
         this.mergeConfigs(oldData, this);

         for(int i = 0; i < this.configNames.length; ++i) {
            this.configNames[i] = oldData.configNames[i];
         }

         this.powerUpConfig = oldData.powerUpConfig;
         this.migrated = true;
         this.setTitle("show");
         this.setAddress("Migrating:cmd");
         this.notifyListeners();
      }
   }

   private void copyMenus(PrinterConfigStore store) {
      Enumeration allMenus = store.menuElements();

      while(true) {
         PmaCfgMenu menu;
         do {
            if (!allMenus.hasMoreElements()) {
               return;
            }

            menu = (PmaCfgMenu)allMenus.nextElement();
         } while(menu == null);

         this.ensureStates(store, menu);
      }
   }

   public void buildTree(DefaultTreeModel treeModel, MenuTreeNode root) {
      int index = 0;
      PmaCfgMenu parentMenu = (PmaCfgMenu)root.getUserObject();
      if (parentMenu != null) {
         for(int i = 0; i < parentMenu.children.size(); ++i) {
            PmaCfgMenu menu = (PmaCfgMenu)parentMenu.children.elementAt(i);
            if (menu != null && !menu.fFeature && menu.Mt != 0 && menu.Mt != 4 && menu.pchMessage[0] != null) {
               MenuTreeNode curNode = new MenuTreeNode(menu);
               parentMenu.addNode(curNode);
               treeModel.insertNodeInto(curNode, root, index++);
               if (menu.hasChildren()) {
                  this.buildTree(treeModel, curNode);
               }
            }
         }

      }
   }

   private void mergeConfigs(PrinterConfigStore source, Object owner) {
      String key = "";
      this.copyMenus(source);
      this.copyMenus(this);
      Hashtable table = compareMenus(source, this);
      Vector newKeys = this.keysWithStatus(table, "new");

      int i;
      int j;
      for(i = 0; i < newKeys.size(); ++i) {
         boolean found = false;
         key = (String)newKeys.elementAt(i);

         for(j = 0; j < this.migrationTable.length; ++j) {
            if (key.equals(this.migrationTable[j][1].trim())) {
               found = true;
            }
         }

         if (!found) {
            this.markNew((PmaCfgMenu)this.menus.get(key));
         }
      }

      this.migrateValues(source, this.keysWithStatus(table, "old"), owner);
      Vector existingKeys = this.keysWithStatus(table, "both");

      for(i = 0; i < existingKeys.size(); ++i) {
         PmaCfgMenu newMenu = null;
         PmaCfgMenu oldMenu = null;
         key = (String)existingKeys.elementAt(i);
         oldMenu = (PmaCfgMenu)source.menus.get(key);
         newMenu = (PmaCfgMenu)this.menus.get(key);
         newMenu.mvClear();
         oldMenu.mvClear();

         try {
            if (oldMenu.Mt != 0 || newMenu.Mt != 0) {
               if (oldMenu.Mt == 1 && newMenu.Mt == 1) {
                  this.mergeSubmenusEqual(source, oldMenu, newMenu);
               } else if (oldMenu.Mt == 2 && newMenu.Mt == 2) {
                  this.mergeMenu(source, oldMenu, newMenu);
               } else if (oldMenu.Mt == 3 && newMenu.Mt == 3) {
                  this.mergeRangeMenu(source, oldMenu, newMenu);
               } else if (oldMenu.Mt == 4 && newMenu.Mt == 4 || oldMenu.Mt == 5 && newMenu.Mt == 5) {
                  ;
               } else if (oldMenu.Mt == 6 && newMenu.Mt == 6) {
                  this.mergeRangeMenu(source, oldMenu, newMenu);
               } else if (oldMenu.Mt == 7 && newMenu.Mt == 7) {
                  ;
               } else if (oldMenu.Mt == 8 && newMenu.Mt == 8) {
                  this.mergeEnumMenu(source, oldMenu, newMenu);
               } else if (oldMenu.Mt == 9 && newMenu.Mt == 9) {
                  this.mergeEnumMenu(source, oldMenu, newMenu);
               } else if (oldMenu.Mt == 10 && newMenu.Mt == 10) {
                  ;
               } else {
                  newMenu.type_changed.before = oldMenu.Mt;
                  newMenu.type_changed.after = newMenu.Mt;
                  newMenu.updateState = 10;
               }
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         // Keep the old access bits except the lowest one, which comes from the new menu
         for(j = 0; j < oldMenu.fAccess.length; ++j) {
            newMenu.fAccess[j] = oldMenu.fAccess[j] & 0xfffe | newMenu.fAccess[j] & 1;
         }
      }

   }

   private void migrateValues(PrinterConfigStore source, Vector keys, Object owner) {
      for(int k = 0; k < keys.size(); ++k) {
         String aKey = (String)keys.elementAt(k);
         PmaCfgMenu oldMenu = (PmaCfgMenu)source.menus.get(aKey);

         for(int i = 0; i < this.migrationTable.length; ++i) {
            String tableKey = this.migrationTable[i][0].trim();
            String newKey = this.migrationTable[i][1].trim();
            PmaCfgMenu newMenu = (PmaCfgMenu)this.menus.get(newKey);
            if (aKey.equals(tableKey)) {
               for(int j = 0; j < oldMenu.lValue.length - 1; ++j) {
                  if (source.configPresent[j]) {
                     if (this.getPrinterConnection() != null) {
                        try {
                           newMenu.lValue[j] = uploadNumber(owner, this.getPrinterConnection(), tableKey, oldMenu.lValue[j]);
                           this.markRedefined(oldMenu, newMenu);
                           newMenu.menuReplaced = true;
                        } catch (NumberFormatException ex) {
                           this.markRedefined(oldMenu, newMenu);
                           newMenu.printerMigrationFailed = true;
                        }
                     } else {
                        this.markRedefined(oldMenu, newMenu);
                        newMenu.printerMigrationFailed = true;
                     }
                  }
               }
            }
         }

         if (oldMenu.updateState != 5) {
            this.markDeleted(oldMenu);
         }
      }

   }

   private Vector keysWithStatus(Hashtable table, String status) {
      Vector keysWithStatus = new Vector();
      Enumeration iter = table.keys();

      while(iter.hasMoreElements()) {
         String key = (String)iter.nextElement();
         String aStatus = (String)table.get(key);
         if (aStatus == status) {
            keysWithStatus.addElement(key);
         }
      }

      return keysWithStatus;
   }

   private void mergeSubmenusEqual(PrinterConfigStore source, PmaCfgMenu oldMenu, PmaCfgMenu newMenu) {
      PmaCfgMenu oMenu = null;
      PmaCfgMenu nMenu = null;
      if (oldMenu.getMenuIndexCount() == 0 && newMenu.getMenuIndexCount() == 0) {
         return;
      }

      boolean found;
      int i;
      int j;
      MenuState state;
      if (oldMenu.getMenuIndexCount() > newMenu.getMenuIndexCount()) {
         for(i = 0; i < oldMenu.getMenuIndexCount(); ++i) {
            oMenu = (PmaCfgMenu)oldMenu.children.elementAt(i);
            found = false;

            for(j = 0; j < newMenu.getMenuIndexCount(); ++j) {
               nMenu = newMenu.getChild(j);
               if (nMenu != null && nMenu.getTag().equals(oMenu.getTag())) {
                  found = true;
                  break;
               }
            }

            if (!found) {
               state = this.findState(oldMenu, oMenu);
               if (state != null && (state.getState() != 5 || state.getState() != 2)) {
                  this.markSubmenuRemoved(oldMenu, oMenu);
               }
            }
         }
      } else if (newMenu.getMenuIndexCount() > oldMenu.getMenuIndexCount()) {
         for(i = 0; i < newMenu.getMenuIndexCount(); ++i) {
            nMenu = (PmaCfgMenu)newMenu.children.elementAt(i);
            found = false;

            for(j = 0; j < oldMenu.getMenuIndexCount(); ++j) {
               oMenu = oldMenu.getChild(j);
               if (oMenu != null && oMenu.getTag().equals(nMenu.getTag())) {
                  found = true;
                  break;
               }
            }

            if (!found) {
               state = this.findState(newMenu, nMenu);
               if (state != null && state.getState() != 5) {
                  this.markSubmenuAdded(newMenu, nMenu);
               }
            }
         }
      } else {
         for(i = 0; i < newMenu.getMenuIndexCount(); ++i) {
            nMenu = (PmaCfgMenu)newMenu.children.elementAt(i);
            oMenu = oldMenu.getChild(i);
            if (!oMenu.getTag().equals(nMenu.getTag())) {
               found = false;

               for(j = 0; j < oldMenu.getMenuIndexCount(); ++j) {
                  oMenu = oldMenu.getChild(j);
                  if (oMenu != null && oMenu.getTag().equals(nMenu.getTag())) {
                     found = true;
                     break;
                  }
               }

               if (!found) {
                  state = this.findState(newMenu, nMenu);
                  if (state != null && state.getState() != 5) {
                     this.markSubmenuAdded(newMenu, nMenu);
                  }
               }
            }
         }

         for(i = 0; i < oldMenu.getMenuIndexCount(); ++i) {
            oMenu = (PmaCfgMenu)oldMenu.children.elementAt(i);
            found = false;

            for(j = 0; j < newMenu.getMenuIndexCount(); ++j) {
               nMenu = newMenu.getChild(j);
               if (nMenu != null && nMenu.getTag().equals(oMenu.getTag())) {
                  found = true;
                  break;
               }
            }

            if (!found) {
               state = this.findState(oldMenu, oMenu);
               if (state != null && (state.getState() != 5 || state.getState() != 2)) {
                  this.markSubmenuRemoved(oldMenu, oMenu);
               }
            }
         }
      }

   }

   public boolean hasAnyLanguage() {
      boolean result = false;

      for(int num = 1; num < this.configPresent.length; ++num) {
         result = this.configPresent[num];
         if (result) {
            break;
         }
      }

      return result;
   }

   private void mergeMenu(PrinterConfigStore source, PmaCfgMenu oldMenu, PmaCfgMenu newMenu) {
      PmaCfgMenu oMenu = null;
      PmaCfgMenu nMenu = null;
      boolean isOCState = false;
      boolean isNCState = false;
      boolean isReset = false;
      if (oldMenu.parent != null && oldMenu.parent.getTag().length() != 0) {
         if (newMenu.parent != null && newMenu.parent.getTag().length() != 0) {
            if (oldMenu.getMenuIndexCount() == 0 && newMenu.getMenuIndexCount() == 0) {
               return;
            }

            int i;
            int j;
            boolean found;
            MenuState state;
            if (oldMenu.getMenuIndexCount() > newMenu.getMenuIndexCount()) {
               for(i = 0; i < oldMenu.getMenuIndexCount(); ++i) {
                  oMenu = (PmaCfgMenu)oldMenu.children.elementAt(i);
                  found = false;

                  for(j = 0; j < newMenu.getMenuIndexCount(); ++j) {
                     nMenu = newMenu.getChild(j);
                     if (nMenu != null && nMenu.getTag().equals(oMenu.getTag())) {
                        found = true;
                        break;
                     }
                  }

                  if (!found) {
                     state = this.findState(oldMenu, oMenu);
                     if (state != null && state.getState() != 5) {
                        this.markOptionRemoved(oldMenu, oMenu);
                        oldMenu.optionsRemoved.addElement(oMenu.getName());
                     }
                  }
               }
            } else if (newMenu.getMenuIndexCount() > oldMenu.getMenuIndexCount()) {
               for(i = 0; i < newMenu.getMenuIndexCount(); ++i) {
                  nMenu = (PmaCfgMenu)newMenu.children.elementAt(i);
                  found = false;

                  for(j = 0; j < oldMenu.getMenuIndexCount(); ++j) {
                     oMenu = oldMenu.getChild(j);
                     if (oMenu != null && oMenu.getTag().equals(nMenu.getTag())) {
                        found = true;
                        break;
                     }
                  }

                  if (!found) {
                     state = this.findState(newMenu, nMenu);
                     if (state != null && state.getState() != 5) {
                        this.markOptionAdded(newMenu, nMenu);
                        newMenu.optionsAdded.addElement(nMenu.getName());
                     }
                  }
               }
            } else {
               for(i = 0; i < newMenu.getMenuIndexCount(); ++i) {
                  nMenu = (PmaCfgMenu)newMenu.children.elementAt(i);
                  oMenu = oldMenu.getChild(i);
                  if (!oMenu.getTag().equals(nMenu.getTag())) {
                     found = false;

                     for(j = 0; j < oldMenu.getMenuIndexCount(); ++j) {
                        oMenu = oldMenu.getChild(j);
                        if (oMenu != null && oMenu.getTag().equals(nMenu.getTag())) {
                           found = true;
                           break;
                        }
                     }

                     if (!found) {
                        state = this.findState(oldMenu, oMenu);
                        if (state != null && state.getState() != 5) {
                           this.markOptionAdded(newMenu, nMenu);
                           newMenu.optionsAdded.addElement(nMenu.getName());
                        }
                     }
                  }
               }

               for(i = 0; i < oldMenu.getMenuIndexCount(); ++i) {
                  oMenu = (PmaCfgMenu)oldMenu.children.elementAt(i);
                  found = false;

                  for(j = 0; j < newMenu.getMenuIndexCount(); ++j) {
                     nMenu = newMenu.getChild(j);
                     if (nMenu != null && nMenu.getTag().equals(oMenu.getTag())) {
                        found = true;
                        break;
                     }
                  }

                  if (!found) {
                     state = this.findState(oldMenu, oMenu);
                     if (state != null && state.getState() != 5) {
                        this.markOptionRemoved(oldMenu, oMenu);
                        oldMenu.optionsRemoved.addElement(oMenu.getName());
                     }
                  }
               }
            }

            // Index 9 holds the default value
            if (oldMenu.lValue[9] != newMenu.lValue[9] && !((PmaCfgMenu)oldMenu.getchildren().get(oldMenu.lValue[9])).getTag().equals(((PmaCfgMenu)newMenu.getchildren().get(newMenu.lValue[9])).getTag())) {
               isReset = true;
               newMenu.defaultValueChanged.before = oldMenu.lValue[9];
               newMenu.defaultValueChanged.after = newMenu.lValue[9];
               this.markDefaultChanged(newMenu);
            }

            for(i = 0; i < source.configPresent.length; ++i) {
               if (source.configPresent[i]) {
                  if (oldMenu.lValue[i] == oldMenu.lValue[9] && isReset) {
                     newMenu.lValue[i] = newMenu.lValue[9];
                     newMenu.setToDefaultValue[i].before = oldMenu.lValue[i];
                     newMenu.setToDefaultValue[i].after = newMenu.lValue[9];
                     this.markSelectionChanged(newMenu);
                  } else if (oldMenu.lValue[i] != oldMenu.lValue[9]) {
                     oMenu = oldMenu.getChild(oldMenu.lValue[i]);
                     found = false;
                     boolean isMenuAdjusted = false;

                     for(j = 0; j < newMenu.getMenuIndexCount(); ++j) {
                        nMenu = newMenu.getChild(j);
                        if (nMenu != null && oMenu != null && nMenu.getTag().equals(oMenu.getTag())) {
                           if (j != oldMenu.lValue[i]) {
                              newMenu.lValue[i] = j;
                              newMenu.adjustedValue[i].before = oldMenu.lValue[i];
                              newMenu.adjustedValue[i].after = newMenu.lValue[i];
                              isMenuAdjusted = true;
                              this.markSelectionChanged(newMenu);
                           }

                           found = true;
                           break;
                        }
                     }

                     if (!found) {
                        newMenu.lValue[i] = newMenu.lValue[9];
                        newMenu.setToDefaultValue[i].before = oldMenu.lValue[i];
                        newMenu.setToDefaultValue[i].after = newMenu.lValue[9];
                        this.markSelectionChanged(newMenu);
                     } else if (!isMenuAdjusted) {
                        newMenu.lValue[i] = oldMenu.lValue[i];
                     }
                  } else {
                     newMenu.lValue[i] = newMenu.lValue[9];
                  }
               } else {
                  newMenu.lValue[i] = newMenu.lValue[9];
               }
            }

         }
      }
   }

   private void mergeEnumMenu(PrinterConfigStore source, PmaCfgMenu oldMenu, PmaCfgMenu newMenu) {
      int a = 0;
      int b = 0;
      boolean isReset = false;
      if (oldMenu.getMenuIndexCount() != 0 || newMenu.getMenuIndexCount() != 0) {
         for(int i = 0; i < newMenu.lEnumeration.length; ++i) {
            int nValue = newMenu.lEnumeration[i];
            if (i < oldMenu.lEnumeration.length) {
               a = oldMenu.lEnumeration[i];
               if (a != nValue) {
                  boolean found = false;

                  for(int j = 0; j < oldMenu.lEnumeration.length; ++j) {
                     a = oldMenu.lEnumeration[j];
                     if (a == nValue) {
                        found = true;
                        break;
                     }
                  }

                  if (!found) {
                     this.markOptionsAdded(newMenu);
                     newMenu.optionsAdded.addElement(new Integer(nValue));
                  }
               }
            }
         }

         for(int i = 0; i < oldMenu.lEnumeration.length; ++i) {
            a = oldMenu.lEnumeration[i];
            boolean exists = false;

            for(int k = 0; k < newMenu.lEnumeration.length; ++k) {
               b = newMenu.lEnumeration[k];
               if (a == b) {
                  exists = true;
                  break;
               }
            }

            if (!exists) {
               this.markOptionsRemoved(oldMenu);
               oldMenu.optionsRemoved.addElement(new Integer(a));
            }
         }

         if (oldMenu.lValue[9] != newMenu.lValue[9]) {
            isReset = true;
            newMenu.defaultValueChanged.before = oldMenu.lValue[9];
            newMenu.defaultValueChanged.after = newMenu.lValue[9];
            this.markDefaultChanged(newMenu);
         }

         for(int i = 0; i < oldMenu.lValue.length - 1; ++i) {
            if (oldMenu.lValue[i] == oldMenu.lValue[9] && isReset) {
               newMenu.lValue[i] = newMenu.lValue[9];
               newMenu.setToDefaultValue[i].before = oldMenu.lValue[i];
               newMenu.setToDefaultValue[i].after = newMenu.lValue[9];
               this.markSelectionChanged(newMenu);
            } else if (oldMenu.lValue[i] != newMenu.lValue[i] && oldMenu.lValue[i] != oldMenu.lValue[9]) {
               a = oldMenu.lEnumeration[oldMenu.lValue[i]];
               boolean foundNew = false;
               b = newMenu.lEnumeration.length;

               for(int k = 0; k < newMenu.lEnumeration.length; ++k) {
                  if (newMenu.lEnumeration[k] == a) {
                     b = k;
                     foundNew = true;
                     break;
                  }
               }

               if (!foundNew) {
                  if (source.configPresent[i]) {
                     newMenu.lValue[i] = newMenu.lValue[9];
                     newMenu.setToDefaultValue[i].before = oldMenu.lValue[i];
                     newMenu.setToDefaultValue[i].after = newMenu.lValue[9];
                     this.markSelectionChanged(newMenu);
                  }
               } else if (source.configPresent[i]) {
                  if (b >= oldMenu.lEnumeration.length || oldMenu.lEnumeration[b] != newMenu.lEnumeration[b]) {
                     newMenu.adjustedValue[i].before = newMenu.lValue[i];
                     newMenu.adjustedValue[i].after = b;
                     newMenu.lValue[i] = b;
                     this.markSelectionChanged(newMenu);
                  } else {
                     newMenu.lValue[i] = oldMenu.lValue[i];
                  }
               }
            } else {
               newMenu.lValue[i] = newMenu.lValue[9];
            }
         }

      }
   }

   private void mergeRangeMenu(PrinterConfigStore source, PmaCfgMenu oldMenu, PmaCfgMenu newMenu) {
      boolean isReset = false;
      if (oldMenu.lValue[9] != newMenu.lValue[9]) {
         newMenu.defaultValueChanged.before = oldMenu.lValue[9];
         newMenu.defaultValueChanged.after = newMenu.lValue[9];
         isReset = true;
         this.markDefaultChanged(newMenu);
      }

      if (oldMenu.lMin[9] != newMenu.lMin[9] || oldMenu.lMax[9] != newMenu.lMax[9]) {
         if (oldMenu.lMin[9] != newMenu.lMin[9]) {
            newMenu.intMinDefaultChanged.before = oldMenu.lMin[9];
            newMenu.intMinDefaultChanged.after = newMenu.lMin[9];
         }

         if (oldMenu.lMax[9] != newMenu.lMax[9]) {
            newMenu.intMaxDefaultChanged.before = oldMenu.lMax[9];
            newMenu.intMaxDefaultChanged.after = newMenu.lMax[9];
         }

         this.markRangeChanged(newMenu);
      }

      boolean rangeChanged = false;

      for(int i = 0; i < newMenu.lValue.length - 1; ++i) {
         if (oldMenu.lValue[i] < newMenu.lMin[9]) {
            if (source.configPresent[i]) {
               newMenu.lValue[i] = newMenu.lValue[9];
               newMenu.intDefaultBelowMin[i].before = oldMenu.lValue[i];
               newMenu.intDefaultBelowMin[i].after = newMenu.lValue[i];
               rangeChanged = true;
            }
         } else if (oldMenu.lValue[i] > newMenu.lMax[9]) {
            if (source.configPresent[i]) {
               newMenu.lValue[i] = newMenu.lValue[9];
               newMenu.intDefaultAboveMax[i].before = oldMenu.lValue[i];
               newMenu.intDefaultAboveMax[i].after = newMenu.lValue[i];
               rangeChanged = true;
            }
         } else if (source.configPresent[i]) {
            newMenu.lValue[i] = oldMenu.lValue[i];
            if (i == 0 && isReset && oldMenu.lValue[0] == oldMenu.lValue[9]) {
               newMenu.lValue[0] = newMenu.lValue[9];
            }
         } else {
            newMenu.lValue[i] = newMenu.lValue[9];
         }

         if (oldMenu.lInc != newMenu.lInc) {
            newMenu.incrementChanged.before = oldMenu.lInc;
            newMenu.incrementChanged.after = newMenu.lInc;
         }
      }

      if (rangeChanged) {
         this.markRangeFit(newMenu);
      }

   }

   private void markNew(PmaCfgMenu menu) {
      menu.updateState = 7;

      for(int i = 0; i < menu.states.size(); ++i) {
         MenuState state = (MenuState)menu.states.elementAt(i);
         state.setState(7);
         state.setMessage("This is a new menu ");
         if (!menu.isDefeated()) {
            this.propagateState(state);
         }
      }

   }

   private void markDeleted(PmaCfgMenu menu) {
      menu.updateState = 2;

      for(int i = 0; i < menu.states.size(); ++i) {
         MenuState state = (MenuState)menu.states.elementAt(i);
         state.setState(2);
         state.setMessage("Deleted from all menus ");
         if (!menu.isDefeated()) {
            this.propagateState(state);
         }
      }

   }

   private void markSubmenuAdded(PmaCfgMenu oldMenu, PmaCfgMenu newMenu) {
      Vector v = this.statesFor(oldMenu, newMenu);
      Enumeration e = v.elements();

      while(e.hasMoreElements()) {
         MenuState state = (MenuState)e.nextElement();
         if (state.getState() != 7) {
            state.setState(1);
            state.setMessage("This submenu was added ");
         }

         if (!newMenu.isDefeated() && newMenu.isEditableMenu()) {
            this.propagateState(state);
         }
      }

   }

   private Vector statesFor(PmaCfgMenu parent, PmaCfgMenu menu) {
      Vector v = new Vector();
      if (parent != null && menu != null) {
         for(int i = 0; i < menu.states.size(); ++i) {
            MenuState tempState = (MenuState)menu.states.elementAt(i);
            if (tempState.getParentTag().equals(parent.getTag())) {
               v.add(tempState);
            }
         }
      }

      return v;
   }

   private MenuState findState(PmaCfgMenu parent, PmaCfgMenu menu) {
      MenuState result = null;
      if (parent != null && menu != null) {
         for(int i = 0; i < menu.states.size(); ++i) {
            result = (MenuState)menu.states.elementAt(i);
            if (result.getParentTag().equals(parent.getTag())) {
               break;
            }
         }
      }

      return result;
   }

   public static int stateCode(PmaCfgMenu parent, PmaCfgMenu menu) {
      int retCode = 0;
      MenuState tempState = null;
      if (parent != null && menu != null) {
         for(int i = 0; i < menu.states.size(); ++i) {
            tempState = (MenuState)menu.states.elementAt(i);
            if (tempState.getParentTag().equals(parent.getTag())) {
               return tempState.getState();
            }
         }
      } else if (menu != null && menu.states.size() > 0) {
         retCode = ((MenuState)menu.states.elementAt(0)).getState();
      }

      return retCode;
   }

   public static String stateText(PmaCfgMenu parent, PmaCfgMenu menu) {
      String result = "";
      MenuState tempState = null;
      if (parent != null && menu != null) {
         for(int i = 0; i < menu.states.size(); ++i) {
            tempState = (MenuState)menu.states.elementAt(i);
            if (tempState.getParentTag().equals(parent.getTag())) {
               return tempState.getMessage();
            }
         }
      } else if (menu != null && menu.states.size() > 0) {
         result = ((MenuState)menu.states.elementAt(0)).getMessage();
      }

      return result;
   }

   private void markSubmenuRemoved(PmaCfgMenu parent, PmaCfgMenu menu) {
      Vector v = this.statesFor(parent, menu);
      Enumeration e = v.elements();

      while(e.hasMoreElements()) {
         MenuState state = (MenuState)e.nextElement();
         if (state.getState() != 2) {
            state.setState(3);
            state.setMessage("This submenu has been removed ");
         }

         if (!menu.isDefeated() && menu.isEditableMenu()) {
            this.propagateState(state);
         }
      }

   }

   private void markRedefined(PmaCfgMenu oldMenu, PmaCfgMenu newMenu) {
      oldMenu.updateState = 5;

      int i;
      MenuState state;
      for(i = 0; i < oldMenu.states.size(); ++i) {
         state = (MenuState)oldMenu.states.elementAt(i);
         state.setState(5);
         state.setMessage("This menu has been redefined");
         if (!oldMenu.isDefeated()) {
            this.propagateState(state);
         }
      }

      newMenu.updateState = 5;

      for(i = 0; i < newMenu.states.size(); ++i) {
         state = (MenuState)newMenu.states.elementAt(i);
         state.setState(5);
         state.setMessage("This menu has been redefined");
         if (!newMenu.isDefeated()) {
            this.propagateState(state);
         }
      }

   }

   private void markOptionsAdded(PmaCfgMenu menu) {
      menu.updateState = 9;

      for(int i = 0; i < menu.states.size(); ++i) {
         MenuState state = (MenuState)menu.states.elementAt(i);
         state.setState(9);
         state.setMessage("Options have been added");
         if (!menu.isDefeated()) {
            this.propagateState(state);
         }
      }

   }

   private void markSelectionChanged(PmaCfgMenu menu) {
      menu.updateState = 11;

      for(int i = 0; i < menu.states.size(); ++i) {
         MenuState state = (MenuState)menu.states.elementAt(i);
         if (state.getState() == 4) {
            state.setState(11);
            state.setMessage("Menu selections have changed");
         }

         if (!menu.isDefeated() && menu.isEditableMenu()) {
            this.propagateState(state);
         }
      }

   }

   private void markDefaultChanged(PmaCfgMenu menu) {
      menu.updateState = 11;

      for(int i = 0; i < menu.states.size(); ++i) {
         MenuState state = (MenuState)menu.states.elementAt(i);
         state.setState(11);
         state.setMessage("Default menu settings have changed");
         if (!menu.isDefeated()) {
            this.propagateState(state);
         }
      }

   }

   private void markOptionAdded(PmaCfgMenu parent, PmaCfgMenu menu) {
      MenuState state = null;
      MenuState child = null;
      Vector v = this.statesFor(parent, menu);
      Enumeration e = v.elements();

      while(e.hasMoreElements()) {
         state = (MenuState)e.nextElement();
         state.setState(9);
         state.setMessage("This option has been added");
         if (!menu.isDefeated()) {
            Vector vc = this.statesFor(state.getParentMenu(), parent);
            Enumeration ec = vc.elements();

            while(ec.hasMoreElements()) {
               child = (MenuState)ec.nextElement();
               if (child.getState() != 1 && child.getState() != 7) {
                  child.setState(9);
                  child.setMessage("Options have been added");
               }

               if (!menu.isDefeated()) {
                  this.propagateState(child);
               }
            }
         }
      }

   }

   private void markOptionsRemoved(PmaCfgMenu menu) {
      menu.updateState = 8;

      for(int i = 0; i < menu.states.size(); ++i) {
         MenuState state = (MenuState)menu.states.elementAt(i);
         state.setState(8);
         state.setMessage("Options have been removed");
         if (!menu.isDefeated()) {
            this.propagateState(state);
         }
      }

   }

   private void markOptionRemoved(PmaCfgMenu parent, PmaCfgMenu menu) {
      MenuState state = null;
      MenuState child = null;
      Vector v = this.statesFor(parent, menu);
      Enumeration e = v.elements();

      while(e.hasMoreElements()) {
         state = (MenuState)e.nextElement();
         state.setState(8);
         state.setMessage("This option has been removed ");
         if (!menu.isDefeated()) {
            Vector vc = this.statesFor(state.getParentMenu(), parent);
            Enumeration ec = vc.elements();

            while(ec.hasMoreElements()) {
               child = (MenuState)ec.nextElement();
               if (child.getState() != 3) {
                  child.setState(8);
                  child.setMessage("Options have been removed ");
               }

               if (!menu.isDefeated()) {
                  this.propagateState(child);
               }
            }
         }
      }

   }

   private void markRangeFit(PmaCfgMenu menu) {
      menu.updateState = 4;

      for(int i = 0; i < menu.states.size(); ++i) {
         MenuState state = (MenuState)menu.states.elementAt(i);
         state.setState(4);
         state.setMessage("Setting changed to fit within the new range");
         if (!menu.isDefeated() && menu.isEditableMenu()) {
            this.propagateState(state);
         }
      }

   }

   private void markRangeChanged(PmaCfgMenu menu) {
      menu.updateState = 4;

      for(int i = 0; i < menu.states.size(); ++i) {
         MenuState state = (MenuState)menu.states.elementAt(i);
         state.setState(4);
         state.setMessage("Integer range changed");
         if (!menu.isDefeated() && menu.isEditableMenu()) {
            this.propagateState(state);
         }
      }

   }

   private void propagateState(MenuState state) {
      for(int i = state.path.size() - 1; i >= 0; --i) {
         PmaCfgMenu parent = (PmaCfgMenu)state.path.elementAt(i);

         for(int j = 0; j < parent.states.size(); ++j) {
            MenuState parentState = (MenuState)parent.states.elementAt(j);
            if (parent.isDefeated() || !parent.isEditableMenu()) {
               return;
            }

            if (parentState.getState() == 0) {
               parentState.setState(4);
            }

            if (parentState.getMessage().length() == 0) {
               parentState.setMessage("Submenus have changed");
            }
         }
      }

   }

   private Vector parentsOf(PrinterConfigStore staticDataStore, PmaCfgMenu child) {
      Vector parents = new Vector();
      Enumeration menus = staticDataStore.menuElements();

      while(true) {
         PmaCfgMenu parent;
         do {
            if (!menus.hasMoreElements()) {
               return parents;
            }

            parent = (PmaCfgMenu)menus.nextElement();
         } while(parent == null || !parent.isAParent());

         Enumeration children = parent.getchildren().elements();

         while(children.hasMoreElements()) {
            PmaCfgMenu aChild = (PmaCfgMenu)children.nextElement();
            if (child.getTag().equals(aChild.getTag())) {
               parents.addElement(parent);
               break;
            }
         }
      }
   }

   private Vector ensureStates(PrinterConfigStore staticDataStore, PmaCfgMenu child) {
      Vector states = new Vector();
      String parentKey = null;
      if (child.states.size() == 0) {
         Vector parents = this.parentsOf(staticDataStore, child);
         if (parents.size() > 0) {
            Enumeration iter = parents.elements();

            while(iter.hasMoreElements()) {
               PmaCfgMenu parent = (PmaCfgMenu)iter.nextElement();
               parentKey = parent.getTag();
               states = this.ensureStates(staticDataStore, parent);
               Enumeration iter2 = states.elements();

               while(iter2.hasMoreElements()) {
                  MenuState parentState = (MenuState)iter2.nextElement();
                  if (parentState.path.size() > 0) {
                     MenuState newState = new MenuState(child);
                     newState.setParentTag(parent.getTag());

                     for(int k = 0; k < parentState.path.size(); ++k) {
                        newState.addToPath((PmaCfgMenu)parentState.path.elementAt(parentState.path.size() - 1 - k));
                     }

                     child.states.add(newState);
                  }
               }
            }
         } else {
            MenuState tempState = new MenuState(child);
            child.states.add(tempState);
         }
      }

      return child.states;
   }

   public Vector menuPaths(PmaCfgMenu thisMenu, boolean isScript) {
      Vector paths = new Vector();
      String pathName = "";
      Enumeration menuList = this.menus.elements();

      while(true) {
         PmaCfgMenu thisPMA;
         do {
            do {
               if (!menuList.hasMoreElements()) {
                  if (paths.size() > 0) {
                     for(int i = 0; i < paths.size(); ++i) {
                        String existingPath = (String)paths.get(i);
                        String finalPath = "";
                        if (isScript) {
                           finalPath = existingPath + "/" + thisMenu.getTag();
                        } else {
                           finalPath = existingPath + "/" + thisMenu.getName();
                        }

                        paths.set(i, finalPath);
                     }
                  }

                  return paths;
               }

               thisPMA = (PmaCfgMenu)menuList.nextElement();
            } while(thisPMA == null);
         } while(thisPMA.getchildren() == null);

         Enumeration submenuList = thisPMA.getchildren().elements();

         while(submenuList.hasMoreElements()) {
            PmaCfgMenu submenu = (PmaCfgMenu)submenuList.nextElement();
            if (thisMenu.getTag().equals(submenu.getTag()) && (!MenuDatabaseBuilder.userMenusOnly || thisPMA.isUserMenu()) && paths.indexOf(PmaCfgMenu.getPath(thisPMA, isScript, MenuDatabaseBuilder.userMenusOnly)) == -1) {
               paths.addElement(PmaCfgMenu.getPath(thisPMA, isScript, MenuDatabaseBuilder.userMenusOnly));
            }
         }
      }
   }

   public static Hashtable compareMenus(PrinterConfigStore oldDataStore, PrinterConfigStore newDataStore) {
      Hashtable result = new Hashtable();
      Enumeration oldIter = oldDataStore.menus.keys();

      String oldKey;
      while(oldIter.hasMoreElements()) {
         oldKey = (String)oldIter.nextElement();
         result.put(oldKey, "old");
      }

      oldIter = newDataStore.menus.keys();

      while(oldIter.hasMoreElements()) {
         oldKey = (String)oldIter.nextElement();
         if (result.containsKey(oldKey)) {
            result.put(oldKey, "both");
         } else {
            result.put(oldKey, "new");
         }
      }

      return result;
   }

   public void setPrinterModel(int printerModel) {
      this.printerModel = printerModel;
   }

   public String getPrinterModelName() {
      return this.printerModel < 0 ? "" : com.dalvivik.pma.config.CaptureListener.MODEL_NAMES[this.printerModel];
   }

   public PmaCfgMenu getMenu(String tag) {
      return (PmaCfgMenu)this.menus.get(tag);
   }

   public int getValueFor(String tag, int configNumber) {
      PmaCfgMenu subMenu = null;
      PmaCfgMenu zMenu = this.getMenu(tag);
      if (zMenu == null) {
         return -1;
      } else {
         if (zMenu.getTag().equals("igpswitch") && zMenu.getValue(configNumber) == 4 && zMenu.children.size() >= 5) {
            subMenu = zMenu.getChild(4);
            if (subMenu.getTag().equals("emuligl")) {
               return 5;
            }

            if (subMenu.getTag().equals("emulsgl")) {
               return 6;
            }
         }

         return zMenu.getValue(configNumber);
      }
   }

   public static PmaCfgMenu getMenuFrom(PrinterConfigStore store, String key) {
      return (PmaCfgMenu)store.menus.get(key);
   }

   public PmaCfgMenu getMenuByKey(PmaCfgMenu key) {
      return (PmaCfgMenu)this.menus.get(key);
   }

   public void putMenu(String key, PmaCfgMenu menu) {
      this.menus.put(key, menu);
   }

   public PrinterConnection getPrinterConnection() {
      return this.printerConnection;
   }

   public void setPrinterConnection(PrinterConnection connection) {
      this.printerConnection = connection;
   }

   public void writeSection(int num, StringWriter out) {
      PmaCfgMenu zMenus = null;
      if (this.menus.size() != 0 && this.configPresent[num]) {
         PmaCfgMenu uMenu = getMenuFrom(this, "save_menu");
         this.writeMenuLine(num, uMenu, out);
         MenuTreeNode top = new MenuTreeNode(uMenu);
         DefaultTreeModel treeModel = new DefaultTreeModel(top);
         this.buildTree(treeModel, top);
         MenuTreeNode root = (MenuTreeNode)treeModel.getRoot();
         Enumeration e = root.children();

         while(e.hasMoreElements()) {
            MenuTreeNode node = (MenuTreeNode)e.nextElement();
            uMenu = (PmaCfgMenu)node.getUserObject();
            if (uMenu != null) {
               this.writeMenuLine(num, uMenu, out);
            }

            this.writeMenuTree(node, num, out);
         }

      }
   }

   public int getPrinterModel() {
      return this.printerModel;
   }

   public String[] getPrinterFamilies() {
      String[] printerFamilies = new String[]{"CMX", "STD"};
      switch(this.getPrinterModel()) {
      case 1:
         printerFamilies[1] = "IBM";
         break;
      case 2:
         printerFamilies[0] = "T4K";
         break;
      case 3:
         printerFamilies[0] = "T5K";
         break;
      case 4:
         printerFamilies[0] = "L10";
         break;
      case 5:
         printerFamilies[0] = "L50";
         break;
      case 6:
         printerFamilies[0] = "T5K";
         printerFamilies[1] = "IBM";
         break;
      case 7:
         printerFamilies[0] = "P7K";
         printerFamilies[1] = "IBM";
         break;
      case 8:
         printerFamilies[0] = "P7K";
      }

      return printerFamilies;
   }

   public String toConfigText(int fileType) {
      String type = "PTX_SETUP";
      if (fileType == 1) {
         type = "PTR_SETUP";
      }

      StringWriter out = new StringWriter();
      out.write("!" + type + "\r\n");

      int name;
      for(name = 1; name < 9; ++name) {
         out.write("CONFIG-DOWNLOAD;" + name + ".\r\n");
         this.writeSection(name, out);
      }

      out.write("CONFIG-DOWNLOAD;END.\r\n");

      for(name = 0; name < 8; ++name) {
         String configName = this.configNames[name];
         if (configName != null) {
            out.write("CONFIG-SET_NAME;" + (name + 1) + "\r\n");
            out.write(configName + "\r\n");
         }
      }

      if (this.powerUpConfig > 0) {
         out.write("CONFIG-POWERUP;" + this.powerUpConfig + "\r\n");
      }

      if (type.equals("PTR_SETUP")) {
         out.write("PTR_END\r\n");
      } else {
         out.write("PTX_END\r\n");
      }

      return out.toString();
   }

   private void writeMenuLine(int num, PmaCfgMenu menu, StringWriter out) {
      String tag = menu.getTag();
      out.write(tag + "\t" + menu.getTypeAsString() + "\t" + Integer.toString(this.getValueFor(tag, num)) + "\t" + "0x" + Integer.toHexString(menu.fAccess[num]) + "\r\n");
   }

   public boolean isGuardSaved(int ncfg) {
      return this.getMenu("guardsave").getValue(ncfg) != 0;
   }

   private byte[][] downloadSectionsRaw(Object owner, PrinterConnection connection, boolean[] sectionsToDownload, boolean downloadStaticRulesData, boolean addMenus) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      int[] offsets = new int[15];
      String dRulesFile = "RULES_D";
      String sRulesFile = "STARULES.GZ";
      boolean isAutoMenus = false;
      byte[][] sectionBytes = new byte[14][];
      offsets[0] = 0;
      if (downloadStaticRulesData && connection.hasFile(dRulesFile)) {
         byte[] cmdParam = new byte[]{11, 82};
         if (!this.uploadRaw(owner, connection, baos, "INITRULD", cmdParam)) {
            this.setText(0, resources.getString("errorUploadingDynRulesLong"));
            this.setText(1, resources.getString("errorUploadingDynRulesShort"));
            this.setAddress("Uploading:msg");
            this.notifyListeners();
         }

         try {
            String tempString = new String(baos.toString());
            this.rules.loadDynamicRules(tempString);
         } catch (Exception ex) {
            ProductFrame.appendStatusText(resources.getMessage("dynamicRuleError"));
         }

         baos.reset();
      }

      if (downloadStaticRulesData) {
         connection.lock(owner);
         if (!this.downloadStaticRules(connection, sRulesFile)) {
            this.setText(0, resources.getString("errorUploadingStaticRulesLong"));
            this.setText(1, resources.getString("errorUploadingStaticRulesShort"));
            this.setAddress("Uploading:msg");
            this.notifyListeners();
         } else {
            this.staticRulesLoaded = true;
         }

         connection.unlock(owner, 0);
      }

      isAutoMenus = connection.hasFile("MENUMIG");
      byte[] header;
      if (sectionsToDownload[0]) {
         header = new byte[]{6};
         if (!this.uploadRaw(owner, connection, baos, "INITCFGS", header)) {
            this.setText(0, resources.getString("errorUploadingStructureLong"));
            this.setText(1, resources.getString("errorUploadingStructureShort"));
            this.setAddress("Uploading:msg");
            this.notifyListeners();
            return (byte[][])null;
         }
      }

      offsets[1] = baos.size();
      if (sectionsToDownload[1]) {
         connection.startCapture(owner, "INITCFGN");
         connection.startCapture(owner, "INITCFGG");
         header = new byte[]{23};
         boolean result = this.uploadRaw(owner, connection, baos, "INITCFGV", header);
         if (!result) {
            this.setText(0, resources.getString("errorUploadingSettingsLong"));
            this.setText(1, resources.getString("errorUploadingSettingsShort"));
            this.setAddress("Uploading:msg");
            this.notifyListeners();
            return (byte[][])null;
         }
      }

      offsets[2] = baos.size();
      if (sectionsToDownload[1]) {
         if (!this.uploadRaw(owner, connection, baos, "INITCFGN", (byte[])null)) {
            this.setText(0, resources.getString("errorUploadingNamesLong"));
            this.setText(1, resources.getString("errorUploadingNamesShort"));
            this.setAddress("Uploading:msg");
            this.notifyListeners();
            return (byte[][])null;
         }
      }

      offsets[3] = baos.size();
      if (sectionsToDownload[1] && isAutoMenus) {
         if (!this.uploadRaw(owner, connection, baos, "INITCFGG", (byte[])null)) {
            this.setText(0, resources.getString("migrationTableErrorLong"));
            this.setText(1, resources.getString("migrationTableErrorShort"));
            this.setAddress("Uploading:msg");
            this.notifyListeners();
            return (byte[][])null;
         }
      }

      offsets[4] = baos.size();
      if (sectionsToDownload[4]) {
         header = new byte[]{28};
         if (!this.uploadRaw(owner, connection, baos, "INITFEAT", header)) {
            this.setText(0, resources.getString("errorUploadingFeaturesLong"));
            this.setText(1, resources.getString("errorUploadingFeaturesShort"));
            this.setAddress("Uploading:msg");
            this.notifyListeners();
            return (byte[][])null;
         }
      }

      offsets[5] = baos.size();
      if (addMenus) {
         for(int i = 0; i < ConfigConstants.LANGUAGES.length; ++i) {
            if (sectionsToDownload[5 + i]) {
               header = new byte[]{22, (byte)(65 + i)};
               if (!this.uploadRaw(owner, connection, baos, "INITCFGL", header)) {
                  this.setText(0, resources.getString("errorUploadingTextLong"));
                  this.setText(1, resources.getString("errorUploadingTextShort"));
                  this.setAddress("Uploading:msg");
                  return (byte[][])null;
               }
            }

            offsets[5 + i + 1] = baos.size();
         }
      }

      byte[] rawBytes = baos.toByteArray();

      int i;
      for(i = 0; i < sectionBytes.length; ++i) {
         int size = offsets[i + 1] - offsets[i];
         if (size > 0) {
            sectionBytes[i] = new byte[size];
            System.arraycopy(rawBytes, offsets[i], sectionBytes[i], 0, sectionBytes[i].length);
         } else {
            sectionBytes[i] = new byte[0];
         }
      }

      if (addMenus) {
         this.setText(0, resources.getString("decodingLanguages"));
         this.setText(1, resources.getString("decodingLanguages"));
         this.setAddress("Uploading:msg");
         this.notifyListeners();

         for(i = 5; i < 14; ++i) {
            if (sectionBytes[i].length > 0) {
               sectionBytes[i] = this.decodeBytes(sectionBytes[i]);
            }
         }
      }

      return sectionBytes;
   }

   boolean downloadStaticRules(PrinterConnection conn, String fileName) {
      ByteArrayInputStream bais = null;
      GZIPInputStream zIs = null;
      boolean updated = false;
      byte[] sRules = conn.readFile(fileName, this);
      if (sRules != null) {
         try {
            bais = new ByteArrayInputStream(sRules);
            zIs = new GZIPInputStream(bais);
            this.rules.setPrinterFamilies(this.getPrinterFamilies());
            if (this.rules.loadStaticRules(zIs, true)) {
               updated = true;
            }
         } catch (Exception ex) {
            ProductFrame.appendStatusText(resources.getMessage("staticRuleError"));
            updated = false;
         }
      }

      return updated;
   }

   byte[] decodeBytes(byte[] bytes) {
      ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
      UcsInputStream ucs = new UcsInputStream(bais);
      return this.readAllChars(ucs);
   }

   byte[] readAllChars(InputStream stream) {
      int BUFFER_SIZE = 200000;
      CharDecoder cs = new CharDecoder();
      cs.initialize();
      cs.setInput(stream);
      int n = 0;
      char[] chars = new char[BUFFER_SIZE];

      try {
         n = cs.read(chars, 0, chars.length);
      } catch (IOException ex) {
         chars = new char[0];
      }

      byte[] bytes = new byte[n];

      for(int i = 0; i < n; ++i) {
         bytes[i] = (byte)chars[i];
      }

      return bytes;
   }

   // Collects the captured reply up to the ACK byte (6); gives up after 10 s without data
   private boolean uploadRaw(Object owner, PrinterConnection connection, OutputStream stream, String command, byte[] parameters) {
      boolean fail = false;
      connection.startCapture(owner, command);
      if (parameters != null) {
         connection.sendData(parameters, false, owner);
      }

      long startTime = System.currentTimeMillis();
      long lastUpdate = 0L;

      while(!fail) {
         if (connection.capturedLength(owner, command) > 0) {
            byte[] packet = connection.readCaptured(owner, command);
            this.bytesTransferred += packet.length;
            boolean isCompleteResponse = false;
            int cutoff = 0;
            int totalBytes;

            try {
               for(totalBytes = packet.length - 1; totalBytes >= 0; --totalBytes) {
                  if (packet[totalBytes] == 6) {
                     isCompleteResponse = true;
                     cutoff = totalBytes;
                     break;
                  }
               }

               if (isCompleteResponse) {
                  byte[] tempbytes = new byte[cutoff];

                  for(int i = 0; i < cutoff; ++i) {
                     tempbytes[i] = packet[i];
                  }

                  stream.write(tempbytes);
               } else {
                  stream.write(packet);
               }
            } catch (IOException ex) {
               System.out.println("Error: uploadRawSection - " + ex);
               fail = true;
               continue;
            }

            if (isCompleteResponse) {
               break;
            }

            startTime = System.currentTimeMillis();
            if (startTime > lastUpdate + 1000L) {
               lastUpdate = startTime;
               totalBytes = this.bytesTransferred;
               this.setText(0, resources.getString("bytesUploaded") + " = " + totalBytes);
               this.setText(1, resources.getString("bytesUploaded") + " = " + totalBytes);
               this.setTitle("received");
               this.setAddress("Uploading:both");
               this.notifyListeners();
            }
         } else if (System.currentTimeMillis() - startTime >= 10000L) {
            fail = true;
         } else {
            PpmUtils.pause(50L);
         }
      }

      connection.stopCapture(owner, command);
      return !fail;
   }

   public boolean parseSections(byte[][] sectionBytes) {
      int sessionLength;
      if (sectionBytes.length < 14) {
         return false;
      } else {
         if (sectionBytes[0].length > 0) {
            this.setText(0, resources.getString("parsingStructureLong"));
            this.setText(1, resources.getString("parsingStructureShort"));
            this.setAddress("Parsing:msg");
            this.notifyListeners();
            PmaCfgMenu.loadString(this, new InputStreamReader(new ByteArrayInputStream(sectionBytes[0])), 0);
         }

         if (sectionBytes[1].length > 0) {
            this.setText(0, resources.getString("parsingSettingsLong"));
            this.setText(1, resources.getString("parsingSettingsShort"));
            this.setAddress("Parsing:msg");
            this.notifyListeners();
            this.loadValues(new InputStreamReader(new ByteArrayInputStream(sectionBytes[1])));
         }

         int chunkSize;
         if (sectionBytes[2].length > 0) {
            this.setText(0, resources.getString("parsingNamesLong"));
            this.setText(1, resources.getString("parsingNamesShort"));
            this.setAddress("Parsing:msg");
            this.notifyListeners();
            sessionLength = 0;
            chunkSize = sectionBytes[2].length / 8;

            for(int i = 1; i <= 8; ++i) {
               this.configNames[i - 1] = new String(sectionBytes[2], sessionLength, this.nameLength - 1);
               sessionLength += chunkSize;
            }
         }

         if (sectionBytes[3].length > 0) {
            this.setText(0, resources.getString("parsingMigrationTable"));
            this.setText(1, resources.getString("parsingMigrationTable"));
            this.setAddress("Parsing:msg");
            this.notifyListeners();
            int rows = 0;

            for(sessionLength = 0; sessionLength < sectionBytes[3].length; ++sessionLength) {
               if (sectionBytes[3][sessionLength] == 15) {
                  ++rows;
               }
            }

            // Each row is "old-key<space>new-key<15>"
            this.migrationTable = new String[rows][2];
            sessionLength = 0;
            int row = 0;
            byte[] buf = new byte[16];

            for(chunkSize = 0; chunkSize < sectionBytes[3].length; ++chunkSize) {
               if (sectionBytes[3][chunkSize] == 32 || sectionBytes[3][chunkSize] == 15) {
                  for(int i = 0; i < buf.length; ++i) {
                     buf[i] = 32;
                  }

                  System.arraycopy(sectionBytes[3], sessionLength, buf, 0, chunkSize - sessionLength);
                  byte column;
                  if (sectionBytes[3][chunkSize] == 32) {
                     column = 0;
                  } else {
                     column = 1;
                  }

                  String value = new String(buf);
                  this.migrationTable[row][column] = value;
                  if (column == 1) {
                     ++row;
                  }

                  sessionLength = chunkSize + 1;
               }
            }
         }

         if (sectionBytes[4].length > 0) {
            this.setText(0, resources.getString("parsingFeatureFilesLong"));
            this.setText(1, resources.getString("parsingFeaturesFilesShort"));
            this.setAddress("Parsing:msg");
            this.notifyListeners();
            this.loadFeatures(new InputStreamReader(new ByteArrayInputStream(sectionBytes[4])));
         }

         for(sessionLength = 5; sessionLength < 14; ++sessionLength) {
            this.setText(0, resources.getString("decodingLanguages"));
            this.setText(1, resources.getString("decodingLanguages"));
            this.setAddress("Parsing:msg");
            this.notifyListeners();
            if (sectionBytes[sessionLength] != null && sectionBytes[sessionLength].length > 0) {
               PmaCfgMenu.loadString(this, new InputStreamReader(new ByteArrayInputStream(sectionBytes[sessionLength])), sessionLength - 5);
               this.languageLoaded[sessionLength - 5] = true;
            }
         }

         this.setText(0, resources.getString("done"));
         this.setText(1, resources.getString("done"));
         this.setAddress("Parsing:msg");
         this.notifyListeners();
         return true;
      }
   }

   public void reportProgress(String msg, String text) {
      boolean shouldReport = false;
      String shortDesc = "";
      String longDesc = "";
      if (msg.equals("heading_added")) {
         this.headingLong = resources.getString("addedMenusLong");
         this.headingShort = resources.getString("addedMenusShort");
      } else if (msg.equals("heading_removed")) {
         this.headingLong = resources.getString("removedMenusLong");
         this.headingShort = resources.getString("removedMenusShort");
      } else if (msg.equals("heading_changed")) {
         this.headingLong = resources.getString("changedMenusLong");
         this.headingShort = resources.getString("changedMenusShort");
      } else if (msg.equals("heading_text")) {
         this.headingLong = resources.getString("changedTextMessagesLong");
         this.headingShort = resources.getString("changedTextMessagesShort");
         shortDesc = this.headingLong;
         longDesc = this.headingShort;
         shouldReport = true;
      } else if (msg.equals("heading_done")) {
         this.headingLong = resources.getString("reportDoneLong");
         this.headingShort = resources.getString("reportDoneShort");
         shortDesc = this.headingLong;
         longDesc = this.headingShort;
         shouldReport = true;
      } else if (msg.equals("clear")) {
         longDesc = " ";
         shortDesc = " ";
         shouldReport = true;
      } else if (msg.equals("menu")) {
         shortDesc = this.headingLong + " => " + text;
         longDesc = this.headingShort + " => " + text;
         shouldReport = true;
      }

      if (shouldReport) {
         this.setText(0, shortDesc);
         this.setText(1, longDesc);
         this.setAddress("Report:msg");
         this.notifyListeners();
      }

   }

   public void setFileNames(String[] names) {
      this.fileNames = names;
   }

   public String[] getFileNames() {
      return this.fileNames;
   }

   public Date getDate() {
      return this.date;
   }

   public void setDate(Date date) {
      this.date = date;
   }

   public boolean isReadOnly() {
      return this.readOnly;
   }

   public void setReadOnly(boolean readOnly) {
      this.readOnly = readOnly;
   }

   public Date getSavedDate() {
      return this.savedDate;
   }

   public void setSavedDate(Date savedDate) {
      this.savedDate = savedDate;
   }

   static {
      resources = new ComponentLocator('e', "com.dalvivik.pma.resources.UpdateLoader");
   }
}

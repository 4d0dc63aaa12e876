/*
 * Converts a PmaCfgDataModel to an XML document and back, and writes that document to a file. On
 * save, saveToFile picks a document builder by menu level, serializes it through an identity
 * Transformer, and writes plain or gzip-compressed UTF-8 depending on the GZipPdb system property.
 * On load, parseConfigFile parses the file into a DOM and restoreConfig copies the General
 * attributes and then every Menu element back into the model. Menu children are stored as tag
 * links and resolved only after all menus are rebuilt. Callers share one eagerly created
 * PrinterConfigXml, whose save and load entry points are synchronized on that object.
 */
package com.dalvivik.pma.cfg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.dalvivik.pma.util.ConfigAwareFileDetector;

public abstract class ConfigXmlStore {
  /**
   * Created once when the class loads, so getInstance never returns null; its concrete type
   * supplies buildDocumentForVersion for menu levels other than 1.
   */
  private static PrinterConfigXml instance = new PrinterConfigXml();
  
  /**
   * Protected so subclasses can be created, while other callers go through getInstance.
   */
  protected ConfigXmlStore() {
  }
  
  /*
   *  get instance of abstract singleton class
   */
  public static ConfigXmlStore getInstance() {
    // Returns the same object on every call, so the synchronized saveToFile and loadConfig calls
    // made through it never overlap.
    return instance;
  }
  
  /*
   *  implemented by child classes to build xml document for given menu level
   */
  abstract Document buildDocumentForVersion(PmaCfgDataModel cfg, int menuLevel);
  
  /*
   *  saves the config to disk
   */
  public synchronized void saveToFile(File f, PmaCfgDataModel cfg, int menuLevel) throws IOException {
    // Menu level 1 uses the layout built by buildDocument in this class; every other level, for
    // example 2, goes to the subclass's buildDocumentForVersion.
    Document doc = null;
    if (menuLevel == 1) {
      doc = buildDocument(cfg);
    }
    else {
      doc = buildDocumentForVersion(cfg, menuLevel);
    }
    OutputStream os = null;
    Writer out = null;
    //GZIP Config Files
    if (System.getProperty("GZipPdb", "off").toLowerCase().equals("off")) { //$NON-NLS-1$
      out = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
    }
    else {
      os = new FileOutputStream(f);
      GZIPOutputStream zip = new GZIPOutputStream(os);
      out = new OutputStreamWriter(zip, "UTF-8");
    }
    // write document to a stream
    TransformerFactory tf = TransformerFactory.newInstance();
    TransformerException failure = null;
    try {
      // A transformer created without a stylesheet copies the DOM unchanged to the writer as XML
      // text, so the file holds exactly the elements and attributes the builder created.
      Transformer transformer = tf.newTransformer();
      DOMSource ds = new DOMSource(doc);
      StreamResult result = new StreamResult(out);
      transformer.transform(ds, result);
    }
    catch (TransformerConfigurationException e) {
      e.printStackTrace();
      failure = e;
    }
    catch (TransformerException e) {
      e.printStackTrace();
      failure = e;
    }
    // Closing the writer also closes the gzip and file streams, which writes the gzip trailer.
    // On a transform error the file is still closed, may be incomplete, and an IOException is thrown.
    out.flush();
    out.close();
    if (failure != null) {
      throw new IOException(failure);
    }
  }
  
  /*
   *  builds the xml document from the current configuration
   */
  Document buildDocument(PmaCfgDataModel cfg) {
    // Returns null only when no DocumentBuilder can be created; that error is printed and not
    // rethrown.
    Document doc = null;
    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
    try {
      DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
      doc = docBuilder.newDocument();
      Element rootElement = doc.createElement("PrinterConfigurations");
      
      Element genNode = doc.createElement("General");
      // Dates use the default-style date format of the JVM's default locale, so only the day is
      // stored and the text depends on the locale; restoreConfig tries other locales for this
      // reason. savedDate is optional and omitted when null, while the creation date has no such
      // check.
      genNode.setAttribute("creationDate", DateFormat.getDateInstance().format(cfg.getCreateDate()));
      if (cfg.getSavedDate() != null) {
        genNode.setAttribute("savedDate", DateFormat.getDateInstance().format(cfg.getSavedDate()));
      }
      
      // PaaInfo is written only for a non-empty name list, with a 0-based attribute per name: the
      // names {"A","B"} give count="2", cstName0="A" and cstName1="B".
      String[] s = cfg.getCstNames();
      if ((s != null) && (s.length > 0)) {
        Element paaNode = doc.createElement("PaaInfo");
        paaNode.setAttribute("source", "printer");
        paaNode.setAttribute("count", "" + s.length);
        for (int i = 0; i < s.length; i++) {
          paaNode.setAttribute("cstName" + i, s[i]);
        }
        genNode.appendChild(paaNode);
      }

      // Values are written with String.valueOf, so booleans become "true"/"false" and ints become
      // decimal text; restoreConfig reads them back with Boolean.valueOf and Integer.parseInt.
      genNode.setAttribute("hideCfgNoNVMFlag", String.valueOf(cfg.getHide_mCfg_NoNVM()));
      genNode.setAttribute("currentLanguage", String.valueOf(cfg.currentLanguage));
      genNode.setAttribute("currentCfgNumber", String.valueOf(cfg.currentCfgNum));
      genNode.setAttribute("configNameSize", String.valueOf(cfg.cfgnamesize));
      genNode.setAttribute("powerUpCfg", String.valueOf(cfg.powerUpConfig));
      genNode.setAttribute("printerModel", String.valueOf(cfg.getPrinterModel()));
      genNode.setAttribute("migrationSave", String.valueOf(cfg.isMigrationSave()));
      
      Element childNode = doc.createElement("LoadedConfigurations");
      // Index 0 is written as configFactory and the rest as config1 to configN, so a 9-entry array
      // gives configFactory and config1..config8; restoreConfig ignores configFactory and sets
      // index 0 to true.
      for (int i = 0; i < cfg.configLoaded.length; i++) {
        if (i == 0) {
          childNode.setAttribute("configFactory", String.valueOf(cfg.configLoaded[i]));
        }
        else {
          childNode.setAttribute("config" + String.valueOf(i), String.valueOf(cfg.configLoaded[i]));
        }
      }
      genNode.appendChild(childNode);
      
      // Attribute names here are language names with spaces turned into underscores, since an XML
      // name cannot hold a space; names that come back empty get no attribute. restoreConfig
      // rebuilds the same names to find each flag.
      if (cfg.langTags.length > 0) {
        childNode = doc.createElement("LoadedLanguages");
        for (int i = 0; i < cfg.langTags.length; i++) {
          String lang = PmaCfgDataModel.getLanguageNameFromTag(cfg.langTags[i]);
          // Swapping one space for one underscore keeps the length, so the index loop stays in
          // step with the rebuilt string and every space is replaced, for example "A B" becomes
          // "A_B".
          if (lang.indexOf(" ") > 0) { //$NON-NLS-1$
            for (int m = 0; m < lang.length(); m++) {
              if (lang.charAt(m) == ' ') {
                StringBuffer buf = new StringBuffer(lang);
                buf.replace(m, m + 1, "_"); //$NON-NLS-1$
                lang = buf.toString();
              }
            }
          }
          if (lang.length() > 0) {
            childNode.setAttribute(lang, String.valueOf(cfg.loadedLanguages[i]));
          }
        }
        genNode.appendChild(childNode);
      }
      
      childNode = doc.createElement("ConfigurationNames");
      // Names are stored 1-based, so cfgname[0] becomes config1; restoreConfig applies the same +1
      // offset.
      for (int i = 0; i < cfg.cfgname.length; i++) {
        childNode.setAttribute("config" + String.valueOf(i + 1), cfg.cfgname[i]);
      }
      genNode.appendChild(childNode);
      
      rootElement.appendChild(genNode);
      
      // now the Menus node
      Element menuElem = doc.createElement("Menus");
      // Each menu becomes one Menu element in the order getMenus yields them; menus without a tag
      // are skipped, and paa_ menus are skipped unless MenuFactory.isMenuSelectable accepts them,
      // the same test later applied to SubMenus links.
      for (Enumeration en = cfg.getMenus(); en.hasMoreElements();) {
        PmaCfgMenu menu = (PmaCfgMenu) en.nextElement();

        if (menu.pchName == null) {
          continue;
        }
        if (menu.pchName.startsWith("paa_") && !MenuFactory.isMenuSelectable(cfg, menu)) { //$NON-NLS-1$
          continue;
        }
        
        childNode = doc.createElement("Menu");
        childNode.setAttribute("tag", String.valueOf(menu.pchName));
        childNode.setAttribute("type", String.valueOf(menu.Mt));
        // The parent is stored by tag and not by position, and restoreConfig looks it up again
        // with PmaCfgMenu.getMenu.
        if (menu.parent != null) {
          childNode.setAttribute("parent", menu.parent.getTag());
        }
        childNode.setAttribute("nvmOffset", String.valueOf(menu.wNvmOffset));
        childNode.setAttribute("editable", String.valueOf(menu.fEditable));
        childNode.setAttribute("feature", String.valueOf(menu.fFeature));
        childNode.setAttribute("hasRules", String.valueOf(menu.fHasRules));
        childNode.setAttribute("getString", String.valueOf(menu.fGetString));
        childNode.setAttribute("decimalPlaces", String.valueOf(menu.iDecimal));
        childNode.setAttribute("integerInc", String.valueOf(menu.lInc));
        childNode.setAttribute("activeCfg", String.valueOf(menu.getActiveCfg()));
        childNode.setAttribute("migrationReportChange", String.valueOf(menu.updateState));
        
        // The ten access slots map as index 0 to factory, 1 through 8 to config1..config8 and 9 to
        // base, so fAccess needs at least ten entries; ConfigurationValues and the minimum and
        // maximum elements use the same layout.
        Element attrNode = doc.createElement("MenuAccess");
        {
          attrNode.setAttribute("factory", String.valueOf(menu.fAccess[0]));
          for (int i = 1; i < 9; i++) {
            attrNode.setAttribute("config" + String.valueOf(i), String.valueOf(menu.fAccess[i]));
          }
          attrNode.setAttribute("base", String.valueOf(menu.fAccess[9]));
        }
        childNode.appendChild(attrNode);
        
        // the messages for a menu, one node per language unless all equal the first one
        attrNode = doc.createElement("MessageText");
        // nmb counts languages whose message differs from message 0, with both non-null. Messages
        // {"Speed","Speed","Vitesse"} give nmb=1 and one child per language; {"Speed","Speed"}
        // give nmb=0 and a single shared message with sameAsEnglish="true". Only indices below
        // langTags.length are compared.
        int nmb = 0;
        for (int j = 0; j < cfg.langTags.length; j++) {
          if ((menu.getMessage(0) != null) && (menu.getMessage(j) != null) && !menu.getMessage(0).equals(menu.getMessage(j))) {
            nmb++;
          }
        }
        if (nmb > 0) {
          for (int j = 0; j < cfg.langTags.length; j++) {
            if (menu.getMessage(j) == null) {
              continue;
            }
            String lang = PmaCfgDataModel.getLanguageNameFromTag(cfg.langTags[j]);
            if (lang.indexOf(" ") > 0) { //$NON-NLS-1$
              for (int m = 0; m < lang.length(); m++) {
                if (lang.charAt(m) == ' ') {
                  StringBuffer buf = new StringBuffer(lang);
                  buf.replace(m, m + 1, "_"); //$NON-NLS-1$
                  lang = buf.toString();
                }
              }
            }
            // Each child is named after its language with spaces turned into underscores, the same
            // rule as LoadedLanguages, so restoreConfig can find it by that name.
            Element node = doc.createElement(lang);
            // Without UTF-8 support, every character above U+007F becomes '?', and the converted
            // text is written back into the menu, so saving also changes the model held in memory.
            if (!cfg.supportsUTF8) {
              String msg = replaceNonAscii(menu.getMessage(j));
              menu.setMessage(msg, j);
            }
            // Leading and trailing whitespace is trimmed on save, so a reload does not bring it
            // back.
            node.setAttribute("message", menu.getMessage(j).trim());
            attrNode.appendChild(node);
          }
          attrNode.setAttribute("sameAsEnglish", "false");
        }
        else {
          if (menu.getMessage(0) != null) {
            attrNode.setAttribute("sameAsEnglish", "true");
            attrNode.setAttribute("message", menu.getMessage(0).trim());
          }
        }
        // MessageText is kept only when it has attributes; it has none, and is dropped, when nmb
        // is 0 and message 0 is null.
        if (attrNode.getAttributes().getLength() > 0) {
          childNode.appendChild(attrNode);
        }
        
        // Values are written only for menu types 3, 9, 8, 6 and 2; minimum and maximum only for
        // types 3 and 6; the enumeration only for types 9 and 8 when the array is present.
        if ((menu.Mt == 3) || (menu.Mt == 9) || (menu.Mt == 8)
            || (menu.Mt == 6) || (menu.Mt == 2)) {
          attrNode = doc.createElement("ConfigurationValues");
          attrNode.setAttribute("factory", String.valueOf(menu.lValue[0]));
          for (int i = 1; i < 9; i++) {
            attrNode.setAttribute("config" + String.valueOf(i), String.valueOf(menu.lValue[i]));
          }
          attrNode.setAttribute("base", String.valueOf(menu.lValue[9]));
          childNode.appendChild(attrNode);
        }
        if ((menu.Mt == 3) || (menu.Mt == 6)) {
          attrNode = doc.createElement("ConfigMinimumValues");
          attrNode.setAttribute("factory", String.valueOf(menu.lMin[0]));
          for (int i = 1; i < 9; i++) {
            attrNode.setAttribute("config" + String.valueOf(i), String.valueOf(menu.lMin[i]));
          }
          attrNode.setAttribute("base", String.valueOf(menu.lMin[9]));
          childNode.appendChild(attrNode);
          
          attrNode = doc.createElement("ConfigMaximumValues");
          attrNode.setAttribute("factory", String.valueOf(menu.lMax[0]));
          for (int i = 1; i < 9; i++) {
            attrNode.setAttribute("config" + String.valueOf(i), String.valueOf(menu.lMax[i]));
          }
          attrNode.setAttribute("base", String.valueOf(menu.lMax[9]));
          childNode.appendChild(attrNode);
        }
        // Attributes are value0 to valueN-1; restoreConfig sizes the array from the attribute
        // count, so this element must carry no other attributes.
        if (((menu.Mt == 9) || (menu.Mt == 8)) && (menu.lEnumeration != null)) {
          attrNode = doc.createElement("Enumeration");
          for (int j = 0; j < menu.lEnumeration.length; j++) {
            attrNode.setAttribute("value" + String.valueOf(j), String.valueOf(menu.lEnumeration[j])); //$NON-NLS-1$
          }
          childNode.appendChild(attrNode);
        }
        
        // last is the tag of all children
        if (menu.children != null) {
          // A two-child list named enable then disable, or disable then enable, in any case, is
          // saved as a single flag attribute and no links; restoreConfig recreates it with the
          // lowercase tags "enable" and "disable". Any other list becomes one MenuLink per child,
          // and an empty list gives an empty SubMenus.
          attrNode = doc.createElement("SubMenus");
          boolean fEnableDisable = false, fDisableEnable = false;
          if (menu.children.size() == 2) {
            PmaCfgMenu firstChild = (PmaCfgMenu) menu.children.get(0);
            PmaCfgMenu secondChild = (PmaCfgMenu) menu.children.get(1);
            if (firstChild.pchName.equalsIgnoreCase("enable") && secondChild.pchName.equalsIgnoreCase("disable")) {
              fEnableDisable = true;
              fDisableEnable = false;
              attrNode.setAttribute("enableDisableMenus", "true");
            }
            if (firstChild.pchName.equalsIgnoreCase("disable") && secondChild.pchName.equalsIgnoreCase("enable")) {
              fEnableDisable = false;
              fDisableEnable = true;
              attrNode.setAttribute("disableEnableMenus", "true");
            }
          }
          if (!fEnableDisable && !fDisableEnable) {
            for (PmaCfgMenu child : (Vector<PmaCfgMenu>) menu.children) {
              if (child.pchName.startsWith("paa_") && !MenuFactory.isMenuSelectable(cfg, child)) { //$NON-NLS-1$
                continue;
              }
              Element node = doc.createElement("MenuLink");
              node.setAttribute("tag", child.pchName);
              attrNode.appendChild(node);
            }
          }
          childNode.appendChild(attrNode);
        }
        menuElem.appendChild(childNode);
      }
      rootElement.appendChild(menuElem);
      // The root is attached only after it is filled in, giving the document its single root
      // element.
      doc.appendChild(rootElement);
    }
    catch (ParserConfigurationException pce) {
      pce.printStackTrace();
    }
    return doc;
  }

  /*
   *  finds the last element with the given tag below the parent element.
   */
  protected Element findElement(Element parentElement, String tag) {
    // getElementsByTagName searches all descendants in document order, not only direct children,
    // and the loop keeps the last match, so a deeper element of the same name can win over an
    // earlier direct child; the result is null when nothing matches.
    Element elem = null;
    NodeList nl = parentElement.getElementsByTagName(tag);
    for (int k = 0; k < nl.getLength(); k++) {
      String name = nl.item(k).getNodeName();
      if (name.equals(tag)) {
        elem = (Element) nl.item(k);
      }
    }
    return elem;
  }

  /**
   * Checks to see if the file already in XML or not.
   * @param f - File to be checked
   * @return - xml or not
   */
  private boolean isXmlFile(File f) {
    // The first line must have "xml" at characters 2 to 4, as in "<?xml". An empty file makes
    // readLine return null, and a line shorter than five characters makes substring throw; neither
    // is an IOException, so both reach the caller, while a gzip file fails the test and returns
    // false.
    String keyword = ""; //$NON-NLS-1$
    try {
      BufferedReader reader = new BufferedReader(new FileReader(f));
      keyword = reader.readLine().substring(2, 5);
      if (!keyword.equals("xml")) { //$NON-NLS-1$
        return false;
      }
      else {
        return true;
      }
    }
    catch (IOException e) {
      return false;
    }
  }
  
  /*
   *  loads configuration from disk
   */
  public synchronized boolean loadConfig(File f, PmaCfgDataModel cfg) {
    {
      // The synchronized wrapper keeps a load from running during saveToFile on the shared
      // instance; parseConfigFile is public and not synchronized.
      int k = 0;
      return parseConfigFile(f, cfg);
    }
  }

  /**
   * This method reads an XML configuration file, gets the 
   * document element, and parses the configuration
   * @param f The XML file to be parsed
   */
  public boolean parseConfigFile(File f , PmaCfgDataModel cfg) {
      // retVal becomes false only when an exception gets past the inner catches, which in practice
      // means it came from restoreConfig.
      boolean retVal = true;
      Document doc = null;
      try {
        DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        try {
          // external entities and DTDs are not loaded
          domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
          domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
          DocumentBuilder builder = null;
          builder = domFactory.newDocumentBuilder();
          // Files whose first line reads as XML are parsed directly; any other file is parsed from
          // the stream returned by ConfigAwareFileDetector.openInput.
          if (isXmlFile(f)) {
            doc = builder.parse(f);
          }
          else {
            doc = builder.parse(ConfigAwareFileDetector.openInput(f));
          }
        }
        catch (SAXException sxe) {
          Exception x = sxe;
          if (sxe.getException() != null) {
            x = sxe.getException();
          }
          x.printStackTrace();
        }
        catch (ParserConfigurationException pce) {
          pce.printStackTrace();
        }
        catch (IOException ioe) {
          ioe.printStackTrace();
        }
        // This runs even after a parse error; doc is then null, restoreConfig throws on
        // getDocumentElement, and the outer catch logs it and returns false.
        restoreConfig(doc, cfg);
      }
      catch (Exception e) {
        Logger.getLogger("global").log(Level.SEVERE, "Unable to load configuration file, cause " + e.getMessage());//$NON-NLS-1$ //$NON-NLS-2$
        retVal = false;
      }
      return retVal;
  }
    
  /*
   *  restore back to application model from xml doc model
   */
  protected void restoreConfig(Document doc, PmaCfgDataModel cfg) throws Exception {
    // Steps run in order: General attributes, LoadedConfigurations, ConfigurationNames, language
    // tags from the display_lan menu, then a full menu rebuild and link resolution. Model fields
    // already set stay changed when a later required element is missing and an Exception ends the
    // restore.
    Element rootElem = doc.getDocumentElement();
    Element genElem = findElement(rootElem, "General");
    
    if (genElem == null) {
      throw new Exception("Missing 'General' element");
    }
    
    /*
     *  first get the general information, the creation and saved dates.
     *  Try the default locale first, if it fails try all other available locales until successful.
     */
    String sDt = "";
    // On a parse failure every available locale is tried with MEDIUM style, which matches the
    // default style used when saving, and the first one that parses wins; if none does, the
    // model's date stays as it was. A file saved under one locale can then still load under
    // another.
    try {
      if (genElem.getAttributeNode("creationDate") != null) {
        sDt = genElem.getAttribute("creationDate");
        cfg.setCreateDate(DateFormat.getDateInstance().parse(sDt));
      }
    } catch (ParseException pe) {
      Locale[] lcl = Locale.getAvailableLocales();
      for (int i=0;i<lcl.length;i++){
        try{
          cfg.setCreateDate(DateFormat.getDateInstance(DateFormat.MEDIUM, lcl[i]).parse(sDt));
          break;
        } catch (ParseException pex){
          continue;
        }
      }
    }
    try {
      if (genElem.getAttributeNode("savedDate") != null) {
        sDt = genElem.getAttribute("savedDate");
        cfg.setSavedDate(DateFormat.getDateInstance().parse(sDt));
      }
    } catch (ParseException pe) {
      Locale[] lcl = Locale.getAvailableLocales();
      for (int i=0;i<lcl.length;i++){
        try{
          cfg.setSavedDate(DateFormat.getDateInstance(DateFormat.MEDIUM, lcl[i]).parse(sDt));
          break;
        } catch (ParseException pex){
          continue;
        }
      }
    }
    
    // Missing attributes leave the model's current values; malformed numbers make Integer.parseInt
    // throw NumberFormatException, which aborts the restore and makes parseConfigFile return
    // false.
    if (genElem.getAttributeNode("hideCfgNoNVMFlag") != null) {
      cfg.setHide_mCfg_NoNVM(Boolean.valueOf(genElem.getAttribute("hideCfgNoNVMFlag")));
    }
    if (genElem.getAttributeNode("currentLanguage") != null) {
      cfg.currentLanguage = Integer.parseInt(genElem.getAttribute("currentLanguage"));
    }
    if (genElem.getAttributeNode("currentCfgNumber") != null) {
      cfg.currentCfgNum = Integer.parseInt(genElem.getAttribute("currentCfgNumber"));
    }
    if (genElem.getAttributeNode("configNameSize") != null) {
      cfg.cfgnamesize = Integer.parseInt(genElem.getAttribute("configNameSize"));
    }
    if (genElem.getAttributeNode("powerUpCfg") != null) {
      cfg.powerUpConfig = Integer.parseInt(genElem.getAttribute("powerUpCfg"));
    }
    if (genElem.getAttributeNode("printerModel") != null) {
      cfg.setPrinterModel(Integer.parseInt(genElem.getAttribute("printerModel")));
    }
    if (genElem.getAttributeNode("migrationSave") != null) {
      // This sets a static flag on PmaCfgFrame, so loading any file affects it globally.
      PmaCfgFrame.showMenuChangeIcons = Boolean.valueOf(genElem.getAttribute("migrationSave"));
    }
    
    Element tempElement = findElement(genElem, "LoadedConfigurations");
    if (tempElement == null) {
      throw new Exception("Missing 'LoadedConfigurations' element");
    }
    String tempTag = ""; //$NON-NLS-1$
    String tempString = ""; //$NON-NLS-1$
    // Slot 0 is always set to true, whatever configFactory says; other slots are set only when
    // their configN attribute exists, and Boolean.valueOf yields true only for "true" in any case.
    for (int i = 0; i < cfg.configLoaded.length; i++) {
      if (i == 0) {
        cfg.configLoaded[0] = true;
      }
      else {
        tempTag = "config" + String.valueOf(i);
        if (tempElement.getAttributeNode(tempTag) != null) {
          tempString = tempElement.getAttribute(tempTag);
          cfg.configLoaded[i] = Boolean.valueOf(tempString);
        }
      }
    }
    
    //Since the displayLanguages may not be stored sequentially, get all the languages in order, then get the load boolean.
    Element langElement = findElement(genElem, "LoadedLanguages");
    // Only its presence is checked here; its flags are read below while walking display_lan,
    // because the order of that menu's links decides which loadedLanguages index each flag goes
    // to.
    if (langElement == null) {
      throw new Exception("Missing 'LoadedLanguages' element");
    }
    
    tempElement = findElement(genElem, "ConfigurationNames");
    if (tempElement == null) {
      throw new Exception("Missing 'ConfigurationNames' element");
    }
    for (int i = 0; i < cfg.cfgname.length; i++) {
      if (tempElement.getAttributeNode("config" + String.valueOf(i + 1)) != null) {
        cfg.cfgname[i] = tempElement.getAttribute("config" + String.valueOf(i + 1));
      }
    }
    
    /*
     *  now read the menu information
     */
    tempElement = findElement(rootElem, "Menus");
    // This first pass must come before the menu rebuild, because message slots are matched to
    // languages by the langTags order set here. The links of the display_lan menu, in order,
    // become cfg.langTags, and each tag's language name, with spaces turned into underscores,
    // selects its loaded flag; without a display_lan menu, langTags keeps its old value.
    NodeList menuList = tempElement.getElementsByTagName("Menu");
    for (int i = 0; i < menuList.getLength(); i++) {
      Element elem = (Element) menuList.item(i);
      if ((elem.getAttributeNode("tag") != null) && elem.getAttribute("tag").equals("display_lan")) {
        Element linkElement = findElement(elem, "SubMenus");
        cfg.langTags = new String[linkElement.getElementsByTagName("MenuLink").getLength()];
        int index = 0;
        NodeList nl = linkElement.getElementsByTagName("MenuLink");
        for (int j = 0; j < nl.getLength(); j++) {
          Element e = (Element) nl.item(j);
          if (e.getAttributeNode("tag") != null) {
            cfg.langTags[index] = e.getAttribute("tag");
            String lang = PmaCfgDataModel.getLanguageNameFromTag(cfg.langTags[index]);
            if (lang.indexOf(" ") > 0) { //$NON-NLS-1$
              for (int l = 0; l < lang.length(); l++) {
                if (lang.charAt(l) == ' ') {
                  StringBuffer buf = new StringBuffer(lang);
                  buf.replace(l, l + 1, "_"); //$NON-NLS-1$
                  lang = buf.toString();
                }
              }
            }
            if (langElement.getAttributeNode(lang) != null) {
              tempString = langElement.getAttribute(lang);
              cfg.loadedLanguages[index] = Boolean.valueOf(tempString);
            }
            index++;
          }
        }
      }
    }
    
    /*
     *  remove all current menu configuration and rebuild
     */
    cfg.clearMenus();
    // The menu registry is cleared first; every Menu element with a tag then gets its menu from
    // PmaCfgMenu.getMenu before the paa_ test, and paa_ menus for which ItemMenu.isHidden2 returns
    // false get none of their attributes copied.
    NodeList nl = tempElement.getElementsByTagName("Menu");
    for (int i = 0; i < nl.getLength(); i++) {
      Element elem = (Element) nl.item(i);
      
      if (elem.getAttributeNode("tag") != null) {
        PmaCfgMenu menu = PmaCfgMenu.getMenu(elem.getAttribute("tag"), cfg, true);
        if (elem.getAttribute("tag").startsWith("paa_") && !ItemMenu.isHidden2(elem.getAttribute("tag"), cfg)) { //$NON-NLS-1$
          continue;
        }
        if (elem.getAttributeNode("type") != null) {
          menu.Mt = (byte) Integer.parseInt(elem.getAttribute("type"));
        }
        if (elem.getAttributeNode("parent") != null) {
          menu.parent = PmaCfgMenu.getMenu(elem.getAttribute("parent"), cfg, true);
        }
        if (elem.getAttributeNode("nvmOffset") != null) {
          menu.wNvmOffset = Boolean.valueOf(elem.getAttribute("nvmOffset")).booleanValue();
        }
        if (elem.getAttributeNode("editable") != null) {
          menu.fEditable = Boolean.valueOf(elem.getAttribute("editable")).booleanValue();
        }
        if (elem.getAttributeNode("feature") != null) {
          menu.fFeature = Boolean.valueOf(elem.getAttribute("feature")).booleanValue();
        }
        if (elem.getAttributeNode("hasRules") != null) {
          menu.fHasRules = Boolean.valueOf(elem.getAttribute("hasRules")).booleanValue();
        }
        if (elem.getAttributeNode("getString") != null) {
          menu.fGetString = Boolean.valueOf(elem.getAttribute("getString")).booleanValue();
        }
        if (elem.getAttributeNode("decimalPlaces") != null) {
          menu.iDecimal = Integer.parseInt(elem.getAttribute("decimalPlaces"));
        }
        if (elem.getAttributeNode("integerInc") != null) {
          menu.lInc = Integer.parseInt(elem.getAttribute("integerInc"));
        }
        if (elem.getAttributeNode("activeCfg") != null) {
          menu.setActiveCfg(Integer.parseInt(elem.getAttribute("activeCfg")));
        }
        if (elem.getAttributeNode("migrationReportChange") != null) {
          menu.updateState = Integer.parseInt(elem.getAttribute("migrationReportChange"));
        }
        
        // Once MenuAccess exists, all ten attributes are needed: getAttribute returns "" for a
        // missing one, and parseInt("") throws, aborting the load. The value, minimum and maximum
        // blocks below follow the same rule.
        Element tempElement2 = findElement(elem, "MenuAccess");
        if (tempElement2 != null) {
          tempTag = "factory";
          tempString = tempElement2.getAttribute(tempTag);
          menu.fAccess[0] = Integer.parseInt(tempString);
          for (int j = 1; j < 9; j++) {
            tempTag = "config" + String.valueOf(j);
            tempString = tempElement2.getAttribute(tempTag);
            menu.fAccess[j] = Integer.parseInt(tempString);
          }
          //Base Value
          tempTag = "base";
          tempString = tempElement2.getAttribute(tempTag);
          menu.fAccess[9] = Integer.parseInt(tempString);
        }
        
        tempElement2 = findElement(elem, "MessageText");
        Element tempElement3 = null;
        // With sameAsEnglish, every slot up to LANGUAGE_TABLE.length gets the shared message.
        // Otherwise slots within langTags take their language child, and a missing child leaves
        // that slot unchanged. Later slots take the top-level message attribute, which is "" in
        // this form, since save wrote no such attribute. For example, with 10 table entries and 4
        // tags, slots 4 to 9 get "".
        if (tempElement2 != null) {
          tempTag = "sameAsEnglish";
          boolean sameAsEnglish = false;
          tempString = tempElement2.getAttribute(tempTag);
          if (tempString.equalsIgnoreCase("true")) { //$NON-NLS-1$
            sameAsEnglish = true;
          }
          for (int j = 0; j < ConfigConstants.LANGUAGE_TABLE.length; j++) {
            if (sameAsEnglish) {
              //borrow the same string as Config Factory
              menu.setMessage(tempElement2.getAttribute("message"), j);
            }
            else if (j < cfg.langTags.length) {
              String lang = PmaCfgDataModel.getLanguageNameFromTag(cfg.langTags[j]);
              if (lang.indexOf(" ") > 0) { //$NON-NLS-1$
                for (int l = 0; l < lang.length(); l++) {
                  if (lang.charAt(l) == ' ') {
                    StringBuffer buf = new StringBuffer(lang);
                    buf.replace(l, l + 1, "_"); //$NON-NLS-1$
                    lang = buf.toString();
                  }
                }
              }
              tempElement3 = findElement(tempElement2, lang);
              if (tempElement3 != null) {
                menu.setMessage(tempElement3.getAttribute("message"), j);
              }
            }
            else {
              //borrow the same string as Config Factory
              menu.setMessage(tempElement2.getAttribute("message"), j);
            }
          }
        }
        
        tempElement2 = findElement(elem, "ConfigurationValues");
        if (tempElement2 != null) {
          menu.lValue[0] = Integer.parseInt(tempElement2.getAttribute("factory"));
          for (int j = 1; j < 9; j++) {
            tempString = "config" + String.valueOf(j);
            menu.lValue[j] = Integer.parseInt(tempElement2.getAttribute(tempString));
          }
          //Base Value
          tempString = "base";
          menu.lValue[9] = Integer.parseInt(tempElement2.getAttribute(tempString));
        }
        
        /*
         *  for limited and password we also save min/max
         */
        tempElement2 = findElement(elem, "ConfigMinimumValues");
        if (tempElement2 != null) {
          menu.lMin[0] = Integer.parseInt(tempElement2.getAttribute("factory"));
          for (int j = 1; j < 9; j++) {
            tempString = "config" + String.valueOf(j);
            menu.lMin[j] = Integer.parseInt(tempElement2.getAttribute(tempString));
          }
          //Base Value
          tempString = "base";
          menu.lMin[9] = Integer.parseInt(tempElement2.getAttribute(tempString));
        }
        
        tempElement2 = findElement(elem, "ConfigMaximumValues");
        if (tempElement2 != null) {
          menu.lMax[0] = Integer.parseInt(tempElement2.getAttribute("factory"));
          for (int j = 1; j < 9; j++) {
            tempString = "config" + String.valueOf(j);
            menu.lMax[j] = Integer.parseInt(tempElement2.getAttribute(tempString));
          }
          //Base Value
          tempString = "base";
          menu.lMax[9] = Integer.parseInt(tempElement2.getAttribute(tempString));
        }
        
        //For enumeration, and only those have it.
        tempElement2 = findElement(elem, "Enumeration");
        if (tempElement2 != null) {
          // The array length equals the attribute count, so three attributes are read as value0,
          // value1 and value2.
          menu.lEnumeration = new int[tempElement2.getAttributes().getLength()];
          for (int j = 0; j < menu.lEnumeration.length; j++) {
            tempTag = "value" + String.valueOf(j); //$NON-NLS-1$
            tempString = tempElement2.getAttribute(tempTag);
            menu.lEnumeration[j] = Integer.parseInt(tempString);
          }
        }
        
        // last is the tag of all children
        tempElement2 = findElement(elem, "SubMenus");
        // Children are first stored as tag strings, because a link can name a menu that appears
        // later in the file; the last loop swaps them for menu objects. Tags are appended after
        // any entries the vector already holds.
        if (tempElement2 != null) {
          if (menu.children == null) {
            menu.children = new Vector<>();
          }
          // based on enable/disable
          if (tempElement2.getAttributeNode("enableDisableMenus") != null) {
            menu.children.addElement("enable");
            menu.children.addElement("disable");
          }
          else if (tempElement2.getAttributeNode("disableEnableMenus") != null) {
            menu.children.addElement("disable");
            menu.children.addElement("enable");
          }
          else {
            NodeList childList = tempElement2.getElementsByTagName("MenuLink");
            for (int j = 0; j < childList.getLength(); j++) {
              Element e = (Element) childList.item(j);
              menu.children.addElement(e.getAttribute("tag"));
            }
          }
        }
      }
    }
    
    //Replace the child tags of each menu with the actual menus
    for (Enumeration en = cfg.getMenuTags(); en.hasMoreElements();) {
      String key = (String) en.nextElement();
      PmaCfgMenu menu = cfg.getMenu(key);
      Vector cList = menu.getchildren();
      if (cList != null) {
        Vector<PmaCfgMenu> newChildren = new Vector<PmaCfgMenu>();
        for (int ic = 0; ic < cList.size(); ic++) {
          Object childMenu = cfg.getMenu((String) cList.get(ic));
          if (childMenu != null) {
            newChildren.addElement((PmaCfgMenu) childMenu);
          }
        }
        cList.removeAllElements();
        cList.addAll(newChildren);
      }
    }
  }
  
  /**
   * String.replace swaps every copy of the found character at once, and '?' is ASCII, so later
   * indices still line up; "Café" becomes "Caf?".
   */
  protected String replaceNonAscii(String str) {
    for (int i = 0; i < str.length(); i++) {
      if (str.charAt(i) > '\u007F') {
        str = str.replace(str.charAt(i), '?');
      }
    }
    return str;
  }
  
  /**
   * The result is ten digits, two each for year, month, day, 24-hour hour and minute, in the
   * default time zone.
   */
  String currentTimestamp() {
    Date date = new Date();
    SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");//$NON-NLS-1$
    return sdf.format(date);
  }
  
  /**
   * The file is edited in place: the first creationDate value is overwritten with currentTimestamp
   * and padded with spaces, without reparsing the XML. The name must be followed directly by ="
   * with no spaces, and the scan works on raw bytes, so a gzip-compressed file never matches.
   */
  private void updateCreationDate(File f) {
    RandomAccessFile randomFile = null;
    try {
      randomFile = new RandomAccessFile(f, "rw"); //$NON-NLS-1$
      
      long beginId = 0;
      long endId = 0;
      byte[] buf = new byte[12];
      byte tempByte = 0;
      boolean searching = true;
      long filePointer = 0;
      long oldSize = 0;
      
      filePointer = 0;
      randomFile.seek(filePointer);
      // Bytes are read one at a time until a 'c' begins the 12 bytes "creationDate"; after a
      // mismatch the scan resumes after those 12 bytes, not one byte after the 'c'. Reaching the
      // end of the file throws EOFException, which the catch below absorbs.
      while (searching) {
        tempByte = randomFile.readByte();
        
        if (tempByte == 'c') {
          {
            buf[0] = tempByte;
            for (int k = 1; k < 12; k++) {
              buf[k] = randomFile.readByte();
            }
          }
          
          if ((new String(buf)).equals("creationDate")) {
            // The pointer sits just after the name, on '=', so beginId is the opening quote and
            // beginId + 1 is the first value byte; after the closing quote is read, endId is two
            // bytes past it.
            beginId = randomFile.getFilePointer() + 1;
            randomFile.seek(beginId + 1);
            while (true) {
              if (randomFile.readByte() == '\"') {
                break;
              }
            }
            endId = randomFile.getFilePointer() + 1;
            searching = false;
          }
          else {
            continue;
          }
          
          {
            // With a value of length L, oldSize is L + 3 and newSize is 11. For L = 12, oldSize is
            // 15, so after the new closing quote L - 10 = 2 spaces are written, covering the last
            // old character and the old quote.
            oldSize = endId - beginId;
            String astr = currentTimestamp();
            
            randomFile.seek(beginId + 1);
            randomFile.write(astr.getBytes());
            randomFile.write('\"');
            
            int newSize = astr.length() + 1;
            if (newSize < oldSize) {
              long mark = randomFile.getFilePointer();
              for (long i = mark + 1; i < endId; i++) {
                randomFile.write(' ');
              }
            }
          }
        }
      }
    }
    catch (IOException ex) {
      // end of file reached without a creation date, or the file could not be written
    }
    finally {
      try {
        if (randomFile != null) {
          randomFile.close();
        }
      }
      catch (IOException ex) {
        ex.printStackTrace();
      }
    }
  }
  
  /**
   * Returns true only when the file's first line reads as XML and an element named ConfigSetting
   * exists anywhere under the root. For other files doc stays null, getDocumentElement throws, and
   * the catch prints the file name and returns false.
   */
  public boolean hasConfigSetting(File f) {
    Document doc = null;
    boolean retVal = false;
    try {
      DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
      try {
        // external entities and DTDs are not loaded
        domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder builder = null;
        builder = domFactory.newDocumentBuilder();
        if (isXmlFile(f)) {
          doc = builder.parse(f);
        }
      }
      catch (SAXException sxe) {
        Exception x = sxe;
        if (sxe.getException() != null) {
          x = sxe.getException();
        }
        x.printStackTrace();
      }
      catch (ParserConfigurationException pce) {
        pce.printStackTrace();
      }
      catch (IOException ioe) {
        ioe.printStackTrace();
      }
      Element rootElem = doc.getDocumentElement();
      Element elem = findElement(rootElem, "ConfigSetting");
      if (elem != null) {
        retVal = true;
      }
    }
    catch (Exception e) {
      System.out.println("Unable to read file " + f.getName());//$NON-NLS-1$
      if (e.getMessage() != null) {
        System.out.println("\nError: " + e.getMessage());//$NON-NLS-1$
      }
    }
    return retVal;
  }
}

package com.dalvivik.pma.pdb;

import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.ctrlport.ModemProperties;
import com.dalvivik.pma.ctrlport.PmaSerialSettings;
import com.dalvivik.pma.session.SessionCipher;
import com.dalvivik.pma.util.PpmUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Holds the printer tree list in memory and moves it to and from one XML file, plain or gzipped.
 * The file's Body is one Entry per tree, in list order, followed by one extra fake entry that load
 * always drops.
 */
public class PrinterDatabase {

  /**
   * A vector of PrinterTree Objects that make up the printer
   * database in memory.
   */
  Vector trees = new Vector();

  /**
   * The file name of the XML printer database
   * file.
   */
  String fileName = null;

  /**
   * The version of the printer database
   * file.
   */
  String version = "1.0";

/*--------------------------------------------------------------
 *
 * Constructors
 *
 *--------------------------------------------------------------*/

  /**
   * Constructor for printer database.
   *
   * @param fileName The XML printer database file name.
   */
  public PrinterDatabase(String fileName) {

    // Only the name is stored here; nothing is read until load() is called.
    this.fileName = fileName;
  }

  /**
   * Constructor for the printer database.
   *
   * @param fileName The XML printer database file name.
   * @param trees A vector of printer trees.
   */
  public PrinterDatabase(String fileName, Vector trees) {

    this.fileName = fileName;
    // The vector is kept as passed, not copied, so later changes by the caller show up in the next
    // save().
    this.trees = trees;
  }

/*--------------------------------------------------------------
 *
 * Public API
 *
 *--------------------------------------------------------------*/

  /**
   * Sets the printer trees in memory.
   *
   * @param trees A vector of printer trees.
   */
  public void setTrees(Vector trees) {

    this.trees = trees;
  }

  /**
   * Retrieves the printer trees in memory.
   *
   * @return A vector of printer trees..
   */
  public Vector getTrees() {

    return (trees);
  }

  /**
   * Loads the printer trees from disk to memory.
   *
   * @return <code>true</code> if there was an error.
   */
  public boolean load() {

    Document doc = null;

    doc = readDocument();
    if (doc == null) {
      System.err.println("Error:  Could not create PrinterDatabase");
      return true;
    }

    // This replaces the whole list. The fake last entry written by save() is not part of the
    // result.
    trees = parseTrees(doc);
    return false;
  }

  /**
   * Saves the printer trees from memory to the disk.
   *
   * @return <code>true</code> if there was an error.
   */
  public boolean save() {

    Document doc = buildDocument(trees);
    try {
      writeDocument(doc);
    } catch (IOException e) {
      System.out.println("Could not write printer database to XML");
      return true;
    }

    return false;
  }

  /**
   * Writes out an XML Document.
   *
   * @param doc The XML Document.
   * @exception IOException If an I/O error occurs.
   */
  void writeDocument(Document doc) throws IOException {

    // Prepare to create XML document.
    Writer writer = null;

    // GZip or not.
    if ("off".equals(System.getProperty("GZipPdb", "off"))) {
      // The writer encodes as UTF-8, matching the "UTF-8" the outputter is told for the
      // declaration.
      writer = new java.io.OutputStreamWriter(new FileOutputStream(fileName), "UTF-8");
    } else {
      FileOutputStream fos = new FileOutputStream(fileName);
      GZIPOutputStream gzos = new GZIPOutputStream(fos);
      writer = new java.io.OutputStreamWriter(gzos, "UTF-8");
    }

    // Create an XMLOutputter object and write the XML document
    // to the disk.
    XMLOutputter xmlOutputter = new XMLOutputter("  ", true, "UTF-8");
    xmlOutputter.output(doc, writer);
    // Closing the writer also finishes the gzip stream; the gzip trailer is only written at this
    // point.
    writer.close();
  }

  /**
   * Read the document into memory.
   *
   * @return The XML Document.
   */
  Document readDocument() {

    Document doc = null;

    if ((new File(fileName)).exists()) {

      // Create an XML document parser.
      try {
        SAXBuilder builder = new SAXBuilder();
        // External general and parameter entities are turned off, so parsing never fetches outside
        // content. Java encoding names are allowed in the declaration.
        builder.setFeature("http://apache.org/xml/features/"
            + "allow-java-encodings", true);
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        // Check how to read Document
        if (isPlainXml()) {
          try {           
            doc = builder.build(new File(fileName));
          } catch (JDOMException je) {
            // If plain XML fails to parse, the SaveDate attribute is rewritten in place and the
            // parse is tried once more. A second failure prints the first error and leaves doc
            // null.
            updateSaveDate();
            try {
              doc = builder.build(new File(fileName));
            } catch (JDOMException jdomException) {
              System.out.println("Error: " + je);
            }
          }
        } else {
          FileInputStream fis = new FileInputStream(fileName);
          GZIPInputStream gzis = new GZIPInputStream(fis);
          // Anything whose first line does not look like XML is read as gzip. A non-gzip file ends
          // up in the catch below.
          doc = builder.build(gzis);
        }
      } catch (Exception de) {
        System.out.println("Error: " + de);
      }
    } else { // no database file yet: build a document from an empty tree list
      Vector trees = new Vector();
      doc = buildDocument(trees);
    }
    return doc;
  }
  
  /**
   * Checks whether the database file starts as plain (not gzipped) XML.
   *
   * @return <code>true</code> if the first line names "xml".
   */
  private boolean isPlainXml(){
    
    BufferedReader buffElement;
    try {
      buffElement = new BufferedReader(new FileReader(fileName));
      // The first line must have at least 5 characters, or substring throws.
      if ((buffElement.readLine().substring(2, 5)).equals("xml")){
        return true;
      }
    } catch (IOException io ) { return false; }
    
    return false;    
  }
  
  /**
   * Finds the first "SaveDate" bytes in the file and overwrites the quoted value after it with the
   * current time, without changing the file length. Spaces fill any bytes left over from the old
   * value. All I/O errors are ignored.
   */
  private void updateSaveDate() {
    try {
      // create instance of random access file and search for "SaveDate" txt
      RandomAccessFile raf = new RandomAccessFile(fileName, "rw");
      long currSpot = 0, saveSpot = 0,tempSpot = 0;
      byte [] buf = {0,0,0,0,0,0,0,0};
      byte b;
      boolean searching = true;
      
      // search for 'SaveDate' pattern
      raf.seek(0);
      while (searching){
        b = raf.readByte();
        // 0x53 is 'S'. When it matches, the next 7 bytes are read as a block, even if that block
        // holds another 'S'.
        if (b == 0x53){
          buf[0] = b;
          for (int i = 1; i < 8; i++){
            buf[i] = raf.readByte();
          }
          String temp = new String(buf);
          if (temp.equals(("SaveDate"))){
            // The pointer now sits just after "SaveDate"; adding 1 skips the '=' sign.
            saveSpot = raf.getFilePointer() + 1 ;//scip equals sign
  
            // One more byte skips the opening quote, so writing starts at the first character of
            // the old value.
            raf.seek(saveSpot + 1); // skip quotations
            
            // find the closing quote of the existing save date
            while (true){ 
              b = raf.readByte();
              // 0x22 is the double quote that closes the old value.
              if (b == 0x22)
                break;              
             }
            
            // tempSpot is one past the byte after the old closing quote; the padding loop below
            // stops there.
            tempSpot = raf.getFilePointer() + 1; // remember ending pos of old text
                        
            // get new saveDate
            String saveDate = currentSaveDate();
            // An old value shorter than the new one takes only as many characters as fit.
            saveDate = saveDate.substring(0, (int) Math.min(saveDate.length(), tempSpot - saveSpot - 3));
            
            // insert new date and quotes into document
            raf.seek(saveSpot + 1); // skip quotations
            // The new value is 12 characters (yyMMddHHmmss). With an old value of the same length,
            // the new closing quote lands where the old one was.
            raf.write(saveDate.getBytes()); // write to current location in file
            raf.write(0x22); // write to current location in file
            currSpot = raf.getFilePointer() + 1 ; // remember after saveDate writen
            
            // replace old text with spaces
            for (long i = currSpot; i < tempSpot;i++){
              // 0x20 is a space. It pads the area where the old, longer value was, so the file
              // keeps its length and stays well formed.
              raf.write(0x20);
            }
                        
            searching = false;
          }
        }
      }    
      // If the file ends before "SaveDate" is found, readByte throws EOFException. The catch below
      // ends the search, and this close is skipped.
      raf.close(); //close file as changes should be saved on close
      }        
    catch (IOException e1) {}
  
  }

  /**
   * Reads an attribute of a named child element.
   *
   * @param element The parent element.
   * @param elementName The name of the child element.
   * @param attributeName The name of the attribute.
   *
   * @return The attribute value, or an empty string if the child is missing.
   */
  String getChildAttribute(Element element, String elementName, String attributeName) {

    Element child = element.getChild(elementName);
    if (child == null) {
      return "";
    }
    return (PpmUtils.getStringAttribute(child, attributeName, ""));
  }

  /**
   * Parses the XML element for the settings of a config file node.
   * If the value is not found, the default value will be used.
   *
   * @param nodeElement The printer database node element.
   * @param tree The printer tree.
   */
  void readConfigNode(Element nodeElement, PrinterTree tree) {

    // After reading, the type is set to 0, the config node type.
    String name = getChildAttribute(nodeElement, "ConfigNode", "ConfigFile");
    tree.setText(name);
    tree.setType(0);
  }

  /**
   * Parses the XML element for the settings of a folder node.
   * If the value is not found, the default value will be used.
   *
   * @param nodeElement The printer database node element.
   * @param tree The printer tree.
   */
  void readFolderNode(Element nodeElement, PrinterTree tree) {

    String name = getChildAttribute(nodeElement, "FolderNode", "name");
    tree.setText(name);
  }

  /**
   * Parses the XML element for the settings of a printer node.
   * If the value is not found, the default value will be used.
   *
   * @param nodeElement The printer database node element.
   * @param tree The printer tree.
   */
  void readPrinterNode(Element nodeElement, PrinterTree tree) {

    PrinterProperties printerProperties = new PrinterProperties();
    ModemProperties modemProps = new ModemProperties();
    PmaSerialSettings serialProps = new PmaSerialSettings();

    Element printerNode = nodeElement.getChild("PrinterNode");
    if (printerNode != null) {
      Element printerProperty = printerNode.getChild("PrinterProperty");
      if (printerProperty != null) {
        printerProperties.setName(
            PpmUtils.getStringAttribute(printerProperty, "name", ""));
        printerProperties.setDescription(
            PpmUtils.getStringAttribute(printerProperty, "description", ""));
        // Passwords are stored encoded and decoded here. SessionCipher.resetKeyIndex() in parseTrees runs
        // before the first of these calls.
        printerProperties.setUserPassword(SessionCipher.decodeString(
            PpmUtils.getStringAttribute(printerProperty, "userPassword", "")));
        printerProperties.setRootPassword(SessionCipher.decodeString(
            PpmUtils.getStringAttribute(printerProperty, "rootPassword", "")));
        printerProperties.setTelnetRootPassword(SessionCipher.decodeString(
            PpmUtils.getStringAttribute(printerProperty, "telnetRootPassword", "")));
        printerProperties.setGuestPassword(SessionCipher.decodeString(
            PpmUtils.getStringAttribute(printerProperty, "guestPassword", "")));
        printerProperties.setRootPasswordEnabled(
            PpmUtils.getBooleanAttribute(printerProperty, "rootPasswordEnabled", false));

        printerProperties.setAccessMethod(PpmUtils.getIntAttribute(printerProperty, "accessMethod", 0));
        printerProperties.setDownloadTimeout(PpmUtils.getIntAttribute(printerProperty, "downloadTimeout", 0));
        // The default initial delay is 60, not 0, unlike the other numeric fields.
        printerProperties.setDownloadInitialDelay(PpmUtils.getIntAttribute(printerProperty, "downloadInitialDelay", 60));

        printerProperties.setIpAddress(PpmUtils.getStringAttribute(printerProperty, "ipAddress", ""));
        printerProperties.setTcpPort(PpmUtils.getIntAttribute(printerProperty, "tcpPort", 0));
        printerProperties.setTimeOut(PpmUtils.getIntAttribute(printerProperty, "timeOut", 0));
        // The stored int is cast to a byte, so any value above 127 wraps around.
        printerProperties.setDownloadMode((byte) PpmUtils.getIntAttribute(printerProperty, "downloadMode", 0));
        printerProperties.showRibbonStatus = (
            PpmUtils.getBooleanAttribute(printerProperty, "showRibbonStatus", false));

        printerProperties.setWirelessAntennaSide(
            PpmUtils.getBooleanAttribute(printerProperty, "wirelessAntennaSide", false));

        printerProperties.setCDPPresent(
            PpmUtils.getBooleanAttribute(printerProperty, "cdpPresent", false));

        // Serial settings
        Element serialSettings = printerProperty.getChild("SerialSettings");
        if (serialSettings != null) {
          serialProps.setPortNum(PpmUtils.getIntAttribute(serialSettings, "portNum", 0));
          // The serial and modem fields are stored as names and turned back into values by the
          // matching get...Name lookups. The defaults are given as names too.
          serialProps.setBaudRate(PmaSerialSettings.getBaudRateName(PpmUtils.getStringAttribute(serialSettings, "baudRate", "BAUD9600")));
          serialProps.setByteSize(PmaSerialSettings.getByteSizeName(PpmUtils.getStringAttribute(serialSettings, "byteSize", "BYTELEN8")));
          serialProps.setParity(PmaSerialSettings.getParityName(PpmUtils.getStringAttribute(serialSettings, "parity", "NOPARITY")));
          serialProps.setStopBits(PmaSerialSettings.getStopBitsName(PpmUtils.getStringAttribute(serialSettings, "stopBits", "ONESTOPBIT")));
        }

        // Modem Properties
        Element modemProperties = printerProperty.getChild("ModemProps");
        if (modemProperties != null) {
          modemProps.setPhoneNumber(PpmUtils.getStringAttribute(modemProperties, "phoneNumber", ""));
          modemProps.setCallBackNumber(PpmUtils.getStringAttribute(modemProperties, "callBackNumber", ""));
          modemProps.setWaitForDialTone(PpmUtils.getBooleanAttribute(modemProperties, "waitForDialTone", false));
          modemProps.setEnableCallBack(PpmUtils.getBooleanAttribute(modemProperties, "enableCallBack", false));
          modemProps.setShowStatus(PpmUtils.getBooleanAttribute(modemProperties, "showStatus", false));
          modemProps.setFlowControl(ModemProperties.getFlowControlName(PpmUtils.getStringAttribute(modemProperties, "flowControl", "FC_XON_XOFF")));
          modemProps.setDialMethod(ModemProperties.getDialMethodName(PpmUtils.getStringAttribute(modemProperties, "dialMethod", "DM_TONE")));
        }
      }
    }
    printerProperties.setSerialSettings(serialProps);
    printerProperties.setModemProps(modemProps);
    tree.setPrinterProperties(printerProperties);
  }

  /**
   * Parses the XML element for the settings of an upgrade node.
   * If the value is not found, the default value will be used.
   *
   * @param nodeElement The printer database node element.
   * @param tree The printer tree.
   */
  void readUpgradeNode(Element nodeElement, PrinterTree tree) {

    Element upgradeNode = nodeElement.getChild("UpgradeNode");
    if (upgradeNode != null) {
      String flashFile = PpmUtils.getStringAttribute(upgradeNode, "FlashFile", "");
      tree.setText(flashFile);
    }
  }

  /**
   * Parses the XML element for the settings of a subnet node.
   * If the value is not found, the default value will be used.
   *
   * @param nodeElement The printer database node element.
   * @param tree The printer tree.
   */
  void readSubnetNode(Element nodeElement, PrinterTree tree) {

    String name = getChildAttribute(nodeElement, "SubnetNode", "name");
    tree.setText(name);
  }

  /**
   * Parses the XML element for the settings of a Pnloc node.
   * If the value is not found, the default value will be used.
   *
   * @param nodeElement The printer database node element.
   * @param tree The printer tree.
   */
  void readPnlocNode(Element nodeElement, PrinterTree tree) {

    String name = getChildAttribute(nodeElement, "PnlocNode", "state");
    tree.setText(name);
  }

  /**
   * Parses the XML element for the settings of a Pnptrs node.
   * If the value is not found, the default value will be used.
   *
   * @param nodeElement The printer database node element.
   * @param tree The printer tree.
   */
  void readPnptrsNode(Element nodeElement, PrinterTree tree) {

    String name = getChildAttribute(nodeElement, "PnptrsNode", "name");
    tree.setText(name);
  }

  /**
   * Parses the XML element for the settings of a Status node.
   * If the value is not found, the default value will be used.
   *
   * @param nodeElement The printer database node element.
   * @param tree The printer tree.
   */
  void readStatusNode(Element nodeElement, PrinterTree tree) {

    Element statusNode = nodeElement.getChild("StatusNode");
    if (statusNode != null) {
      String state = PpmUtils.getStringAttribute(statusNode, "state", "");
      tree.setState(PrinterTree.getStateName(state));
      String text = PpmUtils.getStringAttribute(statusNode, "text", "");
      tree.setText(text);
    }
  }

  /**
   * This method parses the printer database trees.
   *
   * @param doc The printer database document.
   *
   * @return A vector of printer trees.
   */
  Vector parseTrees(Document doc) {

    SessionCipher.resetKeyIndex();
    Vector trees = new Vector();

    Element printerDatabase = doc.getRootElement();
    Element bodyElement = printerDatabase.getChild("Body");
    // If there are no entries, return.
    if (bodyElement == null) {
      // A document with no Body gives an empty list, not null.
      return (trees);
    }

    // Parse each entry; the last one is the fake node.
    List nodeElements = bodyElement.getChildren("Entry");
    int max = nodeElements.size();
    // Stops at max - 1 to drop the fake node that buildDocument always writes last. With no
    // entries at all, max is 0 and the loop does not run.
    for (int i = 0; i < max - 1; i++) {

      // Read in an entry.
      PrinterTree tree = new PrinterTree();
      Element entry = (Element)nodeElements.get(i);
      // Ids are stored with a leading "_"; parseId removes it, so "_12" becomes 12 and "_-1"
      // becomes -1.
      tree.setID(parseId(PpmUtils.getStringAttribute(entry, "id")));

      tree.setType(PrinterTree.getTypeName(
          PpmUtils.getStringAttribute(entry, "type")));
      tree.setActive(PpmUtils.getBooleanAttribute(entry, "active"));
      tree.setCollapsed(PpmUtils.getBooleanAttribute(entry, "collapsed"));
      tree.setNextSiblingID(parseId(PpmUtils.getStringAttribute(entry, "sibling")));
      tree.setFirstChildID(parseId(PpmUtils.getStringAttribute(entry, "child")));

      // Type 7 and unknown types have no node-specific data; they keep only the common attributes
      // read above.
      switch (tree.getType()) {
        case 0 :
          readConfigNode(entry, tree);
          break;
        case 1 :
          readFolderNode(entry, tree);
          break;
        case 2 :
          readPrinterNode(entry, tree);
          break;
        case 3 :
          readUpgradeNode(entry, tree);
          break;
        case 4 :
          readSubnetNode(entry, tree);
          break;
        case 5 :
          readPnlocNode(entry, tree);
          break;
        case 6 :
          readPnptrsNode(entry, tree);
          break;
        case 8 :
          readStatusNode(entry, tree);
          break;
      }

      trees.addElement(tree);
    }

    return (trees);
  }

  /**
   * This method writes out a config node.
   *
   * @param body The body element.
   * @param tree The printer tree.
   */
  void writeConfigNode(Element body, PrinterTree tree) {

    // Add a Config Node.
    Element node = new Element("ConfigNode");
    body.addContent(node);
    node.setAttribute(new Attribute("ConfigFile", tree.getText()));
  }

  /**
   * This method writes out folder node.
   *
   * @param body The body element.
   * @param tree The printer tree.
   */
  void writeFolderNode(Element body, PrinterTree tree) {

    // Add a Folder Node.
    Element node = new Element("FolderNode");
    body.addContent(node);
    node.setAttribute(new Attribute("name", tree.getText()));
  }

  /**
   * This method writes out a printer node.
   *
   * @param body The body element.
   * @param tree The printer tree.
   */
  void writePrinterNode(Element body, PrinterTree tree) {

    // Add a Printer Node.
    Element printerNode = new Element("PrinterNode");
    body.addContent(printerNode);

    // Get current Printer Properties
    PrinterProperties pp = tree.getPrinterProperties();
    Element node = new Element("PrinterProperty");
    printerNode.addContent(node);

    node.setAttribute(new Attribute("name", pp.getName()));
    node.setAttribute(new Attribute("description", pp.getDescription()));
    // Passwords are encoded in entry order after the reset in buildDocument, so reading must go in
    // the same order.
    node.setAttribute(new Attribute("userPassword",  
        SessionCipher.encodeString(pp.getUserPassword())));
    node.setAttribute(new Attribute("rootPassword",
        SessionCipher.encodeString(pp.getRootPassword())));
    node.setAttribute(new Attribute("telnetRootPassword",  
        SessionCipher.encodeString(pp.getTelnetRootPassword())));
    node.setAttribute(new Attribute("guestPassword", 
        SessionCipher.encodeString(pp.getGuestPassword())));
    node.setAttribute(new Attribute("rootPasswordEnabled", formatBoolean(pp.getRootPasswordEnabled())));

    node.setAttribute(new Attribute("accessMethod", formatInt(pp.getAccessMethod())));
    node.setAttribute(new Attribute("downloadTimeout", formatInt(pp.getDownloadTimeout())));
    node.setAttribute(new Attribute("downloadInitialDelay", formatInt(pp.getDownloadInitialDelay())));

    node.setAttribute(new Attribute("ipAddress", pp.getIpAddress()));
    node.setAttribute(new Attribute("tcpPort", formatInt(pp.getTcpPort())));
    node.setAttribute(new Attribute("timeOut", formatInt(pp.getTimeOut())));
    node.setAttribute(new Attribute("downloadMode", formatByte(pp.getDownloadMode())));
    node.setAttribute(new Attribute("showRibbonStatus", formatBoolean(pp.showRibbonStatus)));
    node.setAttribute(new Attribute("wirelessAntennaSide", formatBoolean(pp.isWirelessAntennaSide())));
    node.setAttribute(new Attribute("cdpPresent", formatBoolean(pp.isCDP())));

    // Serial Settings
    PmaSerialSettings serialProps = pp.getSerialSettings();
    Element serialPropsNode = new Element("SerialSettings");
    node.addContent(serialPropsNode);
    serialPropsNode.setAttribute(new Attribute("portNum", formatInt(serialProps.getPortNum())));
    serialPropsNode.setAttribute(new Attribute("baudRate", PmaSerialSettings.setBaudRateName(serialProps.getBaudRate())));
    serialPropsNode.setAttribute(new Attribute("byteSize", PmaSerialSettings.setByteSizeName(serialProps.getByteSize())));
    serialPropsNode.setAttribute(new Attribute("parity", PmaSerialSettings.setParityName(serialProps.getParity())));
    serialPropsNode.setAttribute(new Attribute("stopBits", PmaSerialSettings.setStopBitsName(serialProps.getStopBits())));

    // Modem Properties
    ModemProperties modemProps = pp.getModemProps();
    Element modemPropsNode = new Element("ModemProps");
    node.addContent(modemPropsNode);
    modemPropsNode.setAttribute(new Attribute("phoneNumber", modemProps.getPhoneNumber()));
    modemPropsNode.setAttribute(new Attribute("callBackNumber", modemProps.getCallBackNumber()));
    modemPropsNode.setAttribute(new Attribute("waitForDialTone", formatBoolean(modemProps.getWaitForDialTone())));
    modemPropsNode.setAttribute(new Attribute("enableCallBack", formatBoolean(modemProps.getEnableCallBack())));
    modemPropsNode.setAttribute(new Attribute("showStatus", formatBoolean(modemProps.getShowStatus())));
    modemPropsNode.setAttribute(new Attribute("flowControl", ModemProperties.setFlowControlName(modemProps.getFlowControl())));
    modemPropsNode.setAttribute(new Attribute("dialMethod", ModemProperties.setDialMethodName(modemProps.getDialMethod())));
  }

  /**
   * This method writes out upgrade node.
   *
   * @param body The body element.
   * @param tree The printer tree.
   */
  void writeUpgradeNode(Element body, PrinterTree tree) {

    // Add an Upgrade Node.
    Element node = new Element("UpgradeNode");
    body.addContent(node);
    node.setAttribute(new Attribute("FlashFile", tree.getText()));
  }

  /**
   * This method writes out a subnet node.
   *
   * @param body The body element.
   * @param tree The printer tree.
   */
  void writeSubnetNode(Element body, PrinterTree tree) {

    // Add a Subnet Node.
    Element node = new Element("SubnetNode");
    body.addContent(node);
    node.setAttribute(new Attribute("name", tree.getText()));
  }

  /**
   * This method writes out a Pnloc node.
   *
   * @param body The body element.
   * @param tree The printer tree.
   */
  void writePnlocNode(Element body, PrinterTree tree) {

    // Add a Pnloc Node.
    Element node = new Element("PnlocNode");
    body.addContent(node);
    node.setAttribute(new Attribute("state", tree.getText()));
  }

  /**
   * This method writes out a Pnptrs node.
   *
   * @param body The body element.
   * @param tree The printer tree.
   */
  void writePnptrsNode(Element body, PrinterTree tree) {

    // Add a Pnptrs Node.
    Element node = new Element("PnptrsNode");
    body.addContent(node);
    node.setAttribute(new Attribute("name", tree.getText()));
  }

  /**
   * This method writes out a status node.
   *
   * @param body The body element.
   * @param tree The printer tree.
   */
  void writeStatusNode(Element body, PrinterTree tree) {

    // Add a Status Node.
    Element node = new Element("StatusNode");
    body.addContent(node);
    node.setAttribute(new Attribute("state", PrinterTree.setStateName(tree.getState())));
    node.setAttribute(new Attribute("text", tree.getText()));
  }

  /**
   * This method writes out a printer tree.
   *
   * @param body The body element.
   * @param tree The printer tree.
   */
  void writeEntry(Element body, PrinterTree tree) {

    Element entry = new Element("Entry");
    body.addContent(entry);
    entry.setAttribute(new Attribute("id", formatId(tree.getID())));
    entry.setAttribute(new Attribute("type",  PrinterTree.setTypeName(tree.getType())));
    // The "True"/"False" spelling must match what PpmUtils.getBooleanAttribute accepts when the
    // file is read.
    entry.setAttribute(new Attribute("active",
        (tree.isActive() ? "True" : "False")));
    entry.setAttribute(new Attribute("collapsed",
        (tree.isCollapsed() ? "True" : "False")));
    entry.setAttribute(new Attribute("sibling", formatId(tree.getNextSiblingID())));
    entry.setAttribute(new Attribute("child", formatId(tree.getFirstChildID())));

    switch (tree.getType()) {
      case 0 :
        writeConfigNode(entry, tree);
        break;
      case 1 :
        writeFolderNode(entry, tree);
        break;
      case 2 :
        writePrinterNode(entry, tree);
        break;
      case 3 :
        writeUpgradeNode(entry, tree);
        break;
      case 4 :
        writeSubnetNode(entry, tree);
        break;
      case 5 :
        writePnlocNode(entry, tree);
        break;
      case 6 :
        writePnptrsNode(entry, tree);
        break;
      case 8 :
        writeStatusNode(entry, tree);
        break;
    }
  }

  /**
   * Gets the current time and returns it as a formatted string.
   *
   * @return the current time and returns it as a formatted string.
   */
  String currentSaveDate() {
    Date d = new Date();
    SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
    return (format.format(d));
  }

  /**
   * Gets the current time and returns it as a formatted string.
   *
   * @return the current time and returns it as a formatted string.
   */
  String currentDateTime() {
    Date d = new Date();
    return (DateFormat.getDateTimeInstance(
        DateFormat.LONG, DateFormat.LONG).format(d));
  }

  /**
   * This method write the document.
   *
   * @param trees A vector of printer trees.
   *
   * @return The printer database document.
   */
  Document buildDocument(Vector trees) {

    // Create a root element for the document.
    Element printerDbase = new Element("PtnxPpmPrinterDatabase");
    Document doc = new Document(printerDbase);
    printerDbase.setAttribute(new Attribute("Version", version));
    printerDbase.setAttribute(new Attribute("SaveDate", currentSaveDate()));

    // Add a header node to the document.
    Element header = new Element("Header");
    printerDbase.addContent(header);

    // Add a body node to the document.
    Element body = new Element("Body");
    printerDbase.addContent(body);

    // Write out the entry list.
    int max = trees.size();
    // The codec is reset right before the first password is encoded.
    SessionCipher.resetKeyIndex();
    for (int i = 0; i < max; i++) {
      writeEntry(body, (PrinterTree) trees.elementAt(i));
    }

    // Write a fake node.
    writeFakeNode(body);

    // Return the document.
    return (doc);
  }

  /**
   * Writes a fake node to the printer database entry.
   *
   * @param body The body element of the printer database.
   */
  void writeFakeNode(Element body) {

    PrinterTree tree = new PrinterTree();
    tree.setID(-1);
    tree.setType(1);
    tree.setActive(false);
    tree.setCollapsed(false);
    tree.setNextSiblingID(-1);
    tree.setFirstChildID(-1);
    tree.setText("Fake Node");
    writeEntry(body, tree);
  }

  /**
   * This method formats an ID.
   *
   * @param id An ID.
   *
   * @return The formatted ID.
   */
  String formatId(int id) {

    Integer theID = new Integer(id);
    return ("_" + theID.toString());
  }

  /**
   * This method parses an ID.
   *
   * @param id An ID.
   *
   * @return The parsed ID.
   */
  int parseId(String id) {

    StringBuffer theID = new StringBuffer();
    for (int i = 1; i < id.length(); i++) {
      theID.append(id.charAt(i));
    }

    return (new Integer(theID.toString()));
  }

  /**
   * This method formats a boolean.
   *
   * @param b A boolean.
   *
   * @return The formatted boolean.
   */
  String formatBoolean(boolean b) {

    return (b ? "True" : "False");
  }

  /**
   * This method parses a boolean.
   *
   * @param b A boolean.
   *
   * @return The parsed boolean.
   */
  boolean parseBoolean(String b) {

    return (b.equals("True") ? true : false);
  }

  /**
   * This method formats an int.
   *
   * @param i An int.
   *
   * @return The formatted int.
   */
  String formatInt(int i) {

    return (new Integer(i).toString());
  }

  /**
   * This method parses an int.
   *
   * @param i An int.
   *
   * @return The parsed int.
   */
  int parseInt(String i) {

    return (new Integer(i));
  }

  /**
   * This method formats a byte.
   *
   * @param b A byte.
   *
   * @return The formatted byte.
   */
  String formatByte(byte b) {

    return ((new Byte(b)).toString());
  }

  /**
   * This method parses a byte.
   *
   * @param b A byte.
   *
   * @return The parsed byte.
   */
  byte parseByte(String b) {

    return ((new Byte(b)).byteValue());
  }
}

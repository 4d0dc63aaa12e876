package com.dalvivik.pma.pdb;

import com.dalvivik.pma.ctrlport.ModemProperties;
import com.dalvivik.pma.ctrlport.PmaSerialSettings;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.session.SecurityCheck;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.ResourceHandler;
import com.dalvivik.pma.util.XmlUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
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
 * Description: This Class handles the serialization/deserialization of
 * PrinterTree's database.
 */

// Save a Vector of printerTrees to an XML file.
public class XmlPdb {

   Vector database;
   String filename;
   String version;

   // open/create/save a database to the given filename
   public XmlPdb(String filename) {
      this.database = new Vector();
      this.filename = null;
      this.version = "1.0"; //PPM Version
      this.filename = filename;

   }

   /**
    * The passed Vector is kept as is, not copied, so later changes by the caller show up in the
    * next save().
    */
   public XmlPdb(String filename, Vector database) {
      this.database = new Vector();
      this.filename = null;
      this.version = "1.0"; //PPM Version
      this.filename = filename;
      this.database = database;
   }

   public void setDatabase(Vector database) {
      this.database = database;
   }

   public Vector getDatabase() {
      return this.database;
   }

   // Returns true on failure, false on success
   public boolean load() {
      // Read in the file
      Document doc = read();
      if (doc == null) {
         System.err.println("Error:  Could not create PrinterDatabase");
         return true;
      }

      // Extract the printertrees from the database.
      this.database = extractPrinterDatabase(doc);
      return false;
   }


   /**
    * Same convention as load(): true means the write failed. Only IOException is caught here.
    */
   public boolean save() {
      // Create a dom of the printerdatabase
      Document doc = createPdbDom(this.database);
      try {
         write(doc);
      } catch (IOException ioe) {
         System.out.println("Could not write printer database to XML");
         return true;
      }
      return false;
   }

   /**
    * The file is always overwritten from the start. Compression is used for any GZipPdb value
    * other than "off", and off is the default when the property is unset.
    */
   void write(Document doc) throws IOException {
      Writer out;

      // Compression is switched on by the GZipPdb system property
      if ("off".equals(System.getProperty("GZipPdb", "off"))) {

         // Write xml to a plain uncompressed file
         out = new OutputStreamWriter(new FileOutputStream(this.filename));
      } else {

         // Wrap the output and compress with gzip
         FileOutputStream fos = new FileOutputStream(this.filename);
         GZIPOutputStream gzos = new GZIPOutputStream(fos);
         out = new OutputStreamWriter(gzos);
      }

      // Serialize the dom pdb to a file
      XMLOutputter outputter = new XMLOutputter("  ", true, "UTF-8");
      outputter.output(doc, out);
      // Closing the writer also closes the GZIPOutputStream, which writes the gzip trailer.
      // Without this close a compressed file could not be read back.
      out.close();
   }

   // Load the database from the given filename
   Document read() {
      Document doc = null;
      File file = new File(this.filename);
      if (file.exists() != true) {
         // File does not exist: a basic printer database is built,
         // but no document is returned.
         Vector vec = new Vector();
         // The result is discarded, so a missing file still gives null and load() reports failure.
         createPdbDom(vec);
         return doc;
      }

      try {
         SAXBuilder builder = new SAXBuilder();
         builder.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
         // External entities are switched off, so parsing never pulls in other files or URLs named
         // in the document.
         builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
         builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

         // No plain xml header: load zipped xml
         if (!checkXmlHeader()) {
            FileInputStream fis = new FileInputStream(this.filename);
            GZIPInputStream gzis = new GZIPInputStream(fis);
            doc = builder.build(gzis);
            return doc;
         }

         // For regular plain uncompressed file
         try {
            // Parse and build the document
            doc = builder.build(new File(this.filename));
            return doc;
         }
         // Replace the date field and try again
         catch (JDOMException e) {
            replaceDate();
            try {
               doc = builder.build(new File(this.filename));
               return doc;
            } catch (JDOMException e2) {
               System.out.println("Error: " + e);
               return null;
            }
         }
      }
      // Error while parsing.
      catch (Exception e) {
         System.out.println("Error: " + e);
         return null;
      }
   }

   /**
    * True only when characters 2 to 4 of the first line are "xml", as in a first line starting
    * "<?xml". Any IOException counts as "not plain", which sends the caller to the gzip path.
    */
   private boolean checkXmlHeader() {
      try {
         BufferedReader br = new BufferedReader(new FileReader(this.filename));
         String s = br.readLine();
         // A first line shorter than 5 characters throws StringIndexOutOfBoundsException, which is
         // not an IOException. An empty file gives a null line and throws NullPointerException
         // instead.
         if (!s.substring(2, 5).equals("xml")) {
            return false;
         }
         return true;
      } catch (IOException e) {
         return false;
      }
   }

   /**
    * Edits the file directly. It overwrites the text between the quotes after the first "SaveDate"
    * with the current 12-digit date, cut to the old value's length when that is shorter, then pads
    * with spaces up to where the old closing quote was.
    */
   private void replaceDate() {
      try {
         // Open the file with read/write access
         RandomAccessFile raf = new RandomAccessFile(this.filename, "rw");
         // Initialize variables used below
         long startOfQuote = 0;
         long endOfQuote = 0;
         byte next;
         byte buf[] = new byte[8];
         boolean notFound = true;

         // Read from beginning of file
         raf.seek(0);

         while (notFound) {
            next = raf.readByte();
            // Only a byte 'S' starts an 8-byte comparison. If the comparison fails, the scan goes
            // on after those 8 bytes, not after the 'S'.
            if (next == 'S') {
               buf[0] = next;
               for (int j = 1; j < 8; j++) {
                  buf[j] = raf.readByte();
               }
               if (new String(buf).equals("SaveDate")) {
                  // Determine where the quoted date occurs
                  startOfQuote = raf.getFilePointer() + 1;
                  // The closing quote is looked for starting after the opening quote, so the scan
                  // cannot stop on the opening quote itself.
                  raf.seek(startOfQuote + 1);
                  while (true) {
                     if (raf.readByte() == '"') {
                        break;
                     }
                  }
                  // The pointer is already just past the closing quote. endOfQuote is one byte
                  // further on, and the padding loop below counts up to it.
                  endOfQuote = raf.getFilePointer() + 1;

                  // Replace the date with the current date
                  String newDate = this.getDateTimeString();
                  newDate = newDate.substring(0, (int) Math.min(newDate.length(), endOfQuote - startOfQuote - 3));
                  raf.seek(startOfQuote + 1);
                  raf.write(newDate.getBytes());
                  raf.write('"');

                  // Fill out the remaining locations between the end of the
                  // new date and the original end quote with spaces
                  // (if any are necessary).
                  long j = raf.getFilePointer() + 1;
                  while (j < endOfQuote) {
                     raf.write(' ');
                     j++;
                  }
                  // We're finished with our replacement.
                  notFound = false; // Stop this while loop
               }
            }
         }
         raf.close();
      } catch (IOException e) {
         return;
      }
   }

   /**
    * Reads one attribute from the named child element. It returns def when the child is missing;
    * when only the attribute is missing, XmlUtils is given def to use.
    */
   private String getSingleAttribute(Element base, String elementName, String attributeName, String def) {

      Element child;

      child = base.getChild(elementName);
      if (child == null) {
         return def;
      }
      return XmlUtils.getUTF8StringAttribute(child, attributeName, def);

   }

   void extractConfigNode(Element base, PrinterTree configNode) {

      // Parse the configNode
      configNode.setText(getSingleAttribute(base, "ConfigNode", "ConfigFile", ""));
      configNode.setType(0);

   }

   void extractFolderNode(Element base, PrinterTree folderNode) {

      folderNode.setText(getSingleAttribute(base, "FolderNode", "name", ResourceHandler.getLabelText("newFolder")));

   }

   /**
    * A PrinterProperties with SerialSettings and ModemProps is always attached, even when the
    * PrinterNode element or its children are missing. Missing values take the defaults given here,
    * for example a 60 second download initial delay and BAUD9600.
    */
   void extractPrinterNode(Element base, PrinterTree printerNode) {

      PrinterProperties prop = new PrinterProperties();
      ModemProperties mp = new ModemProperties();
      PmaSerialSettings pss = new PmaSerialSettings();
      Element child, grandchild, settings;

      child = base.getChild("PrinterNode");
      if (child != null) {
         grandchild = child.getChild("PrinterProperty");
         if (grandchild != null) {
            prop.setName(XmlUtils.getUTF8StringAttribute(grandchild, "name", PrinterProperties.DEFAULT.getName()));
            prop.setDescription(XmlUtils.getUTF8StringAttribute(grandchild, "description", PrinterProperties.DEFAULT.getDescription()));

            // The passwords are decrypted in entry order after SecurityCheck.resetKey(). They must
            // therefore be read in the same order in which createPdbDom encrypted them.
            prop.setUserPassword(SecurityCheck.decrypt(PpmUtils.getStringAttribute(grandchild, "userPassword", "")));
            prop.setRootPassword(SecurityCheck.decrypt(PpmUtils.getStringAttribute(grandchild, "rootPassword", "")));
            prop.setTelnetRootPassword(SecurityCheck.decrypt(PpmUtils.getStringAttribute(grandchild, "telnetRootPassword", "")));
            prop.setGuestPassword(SecurityCheck.decrypt(PpmUtils.getStringAttribute(grandchild, "guestPassword", "")));
            prop.setRootPasswordEnabled(PpmUtils.getBooleanAttribute(grandchild, "rootPasswordEnabled", false));

            prop.setAccessMethod(PpmUtils.getIntAttribute(grandchild, "accessMethod", 0));
            prop.setDownloadTimeout(PpmUtils.getIntAttribute(grandchild, "downloadTimeout", 0));
            prop.setDownloadInitialDelay(PpmUtils.getIntAttribute(grandchild, "downloadInitialDelay", 60));
            prop.setIpAddress(PpmUtils.getStringAttribute(grandchild, "ipAddress", ""));
            prop.setTcpPort(PpmUtils.getIntAttribute(grandchild, "tcpPort", 0));
            prop.setTimeOut(PpmUtils.getIntAttribute(grandchild, "timeOut", 0));
            prop.setDownloadMode((byte) PpmUtils.getIntAttribute(grandchild, "downloadMode", 0));
            prop.showRibbonStatus = PpmUtils.getBooleanAttribute(grandchild, "showRibbonStatus", false);
            prop.setWirelessAntennaSide(PpmUtils.getBooleanAttribute(grandchild, "wirelessAntennaSide", false));
            prop.setCDPPresent(PpmUtils.getBooleanAttribute(grandchild, "cdpPresent", false));
            prop.serialnumber = PpmUtils.getStringAttribute(grandchild, "serialNumber", "");
            settings = grandchild.getChild("SerialSettings");
            if (settings != null) {
               pss.setPortNum(PpmUtils.getIntAttribute(settings, "portNum", 0));
               pss.setBaudRate(PmaSerialSettings.getBaudRateName(PpmUtils.getStringAttribute(settings, "baudRate", "BAUD9600")));
               pss.setByteSize(PmaSerialSettings.getByteSizeName(PpmUtils.getStringAttribute(settings, "byteSize", "BYTELEN8")));
               pss.setParity(PmaSerialSettings.getParityName(PpmUtils.getStringAttribute(settings, "parity", "NOPARITY")));
               pss.setStopBits(PmaSerialSettings.getStopBitsName(PpmUtils.getStringAttribute(settings, "stopBits", "ONESTOPBIT")));
            }

            settings = grandchild.getChild("ModemProps");
            if (settings != null) {
               mp.setPhoneNumber(PpmUtils.getStringAttribute(settings, "phoneNumber", ""));
               mp.setCallBackNumber(PpmUtils.getStringAttribute(settings, "callBackNumber", ""));
               mp.setWaitForDialTone(PpmUtils.getBooleanAttribute(settings, "waitForDialTone", false));
               mp.setEnableCallBack(PpmUtils.getBooleanAttribute(settings, "enableCallBack", false));
               mp.setShowStatus(PpmUtils.getBooleanAttribute(settings, "showStatus", false));
               mp.setFlowControl(ModemProperties.getFlowControlName(PpmUtils.getStringAttribute(settings, "flowControl", "FC_XON_XOFF")));
               mp.setDialMethod(ModemProperties.getDialMethodName(PpmUtils.getStringAttribute(settings, "dialMethod", "DM_TONE")));
            }
         }
      }

      prop.setSerialSettings(pss);
      prop.setModemProps(mp);
      printerNode.setPrinterProperties(prop);

   }

   void extractUpgradeNode(Element base, PrinterTree upgradeNode) {

      upgradeNode.setText(getSingleAttribute(base, "UpgradeNode", "FlashFile", ""));

   }

   void extractSubnetNode(Element base, PrinterTree subnetNode) {

      subnetNode.setText(getSingleAttribute(base, "SubnetNode", "name", ""));

   }

   void extractLocatorNode(Element base, PrinterTree locatorNode) {

      locatorNode.setText(getSingleAttribute(base, "PnlocNode", "state", ""));

   }

   void extractLocatedNode(Element base, PrinterTree locatedNode) {

      locatedNode.setText(getSingleAttribute(base, "PnptrsNode", "name", ""));

   }

   // Read the state and text of a StatusNode
   void extractStatusNode(Element base, PrinterTree statusNode) {

      Element child;

      // Without a StatusNode child, the entry keeps its default state and text.
      child = base.getChild("StatusNode");
      if (child != null) {
         statusNode.setState(PrinterTree.getStateName(PpmUtils.getStringAttribute(child, "state", "")));
         statusNode.setText(getSingleAttribute(base, "StatusNode", "text", ""));
      }

   }

   // Process the pdb, returning a vector of printerTrees
   Vector extractPrinterDatabase(Document doc) {

      PrinterTree printerTree;
      Vector vec = new Vector();
      Element root, child;
      int nodes;
      List list;
      Element node;

      // The key is reset before any decrypt, matching the reset in createPdbDom before any
      // encrypt, so both sides start from the same key state.
      SecurityCheck.resetKey();

      root = doc.getRootElement();

      // Process the Body certain other relative attributes.
      child = root.getChild("Body");
      if (child == null) {
         return vec;
      }
      list = child.getChildren("Entry");

      nodes = list.size();
      // The last entry is the fake node and is skipped
      for (int j = 0; j < nodes - 1; j++) {
         printerTree = new PrinterTree();
         node = (Element) list.get(j);

         // printerTree
         printerTree.setID(getID(PpmUtils.getStringAttribute(node, "id")));
         printerTree.setType((PrinterTree.getTypeName(PpmUtils.getStringAttribute(node, "type"))));
         printerTree.setActive(PpmUtils.getBooleanAttribute(node, "active"));
         printerTree.setCollapsed(PpmUtils.getBooleanAttribute(node, "collapsed"));
         printerTree.setNextSiblingID(getID(PpmUtils.getStringAttribute(node, "sibling")));
         printerTree.setFirstChildID(getID(PpmUtils.getStringAttribute(node, "child")));

         // Now deal with corresponding printerTree Type
         switch (printerTree.getType()) {
            case 0:
               extractConfigNode(node, printerTree);
               break;
            case 1:
               extractFolderNode(node, printerTree);
               break;
            case 2:
               extractPrinterNode(node, printerTree);
               break;
            case 3:
               extractUpgradeNode(node, printerTree);
               break;
            case 4:
               extractSubnetNode(node, printerTree);
               break;
            case 5:
               extractLocatorNode(node, printerTree);
               break;
            case 6:
               extractLocatedNode(node, printerTree);
               break;
            case 8:
               extractStatusNode(node, printerTree);
               break;
            default:
               break;
         }

         // Now append the printerTree to the vector.
         vec.addElement(printerTree);
      } // endFor
      return vec;
   }


   // Serialize ConfigNode (no children)
   // Create a ConfigNode element under the given Entry element
   void appendConfigNode(Element base, PrinterTree configNode) {
      Element element = new Element("ConfigNode");
      base.addContent(element);

      XmlUtils.setUTF8StringAttribute(element, "ConfigFile", configNode.getText(), "");
   }


   // Serialize folder node. (no children)
   void appendFolderNode(Element base, PrinterTree folderNode) {
      Element element = new Element("FolderNode");
      base.addContent(element);

      XmlUtils.setUTF8StringAttribute(element, "name", folderNode.getText(), PrinterProperties.DEFAULT.getName());
   }


   // Create an PrinterNode element under the given Entry element
   void appendPrinterNode(Element base, PrinterTree printerNode) {

      PrinterProperties prop;
      PmaSerialSettings pss;
      ModemProperties mp;

      Element printerElement = new Element("PrinterNode");
      base.addContent(printerElement);

      prop = printerNode.getPrinterProperties();
      Element propertyElement = new Element("PrinterProperty");
      printerElement.addContent(propertyElement);
      XmlUtils.setUTF8StringAttribute(propertyElement, "name", prop.getName(), PrinterProperties.DEFAULT.getName());
      XmlUtils.setUTF8StringAttribute(propertyElement, "description", prop.getDescription(), PrinterProperties.DEFAULT.getDescription());
      propertyElement.setAttribute(new Attribute("userPassword", SecurityCheck.encrypt(prop.getUserPassword())));
      propertyElement.setAttribute(new Attribute("rootPassword", SecurityCheck.encrypt(prop.getRootPassword())));
      propertyElement.setAttribute(new Attribute("telnetRootPassword", SecurityCheck.encrypt(prop.getTelnetRootPassword())));
      propertyElement.setAttribute(new Attribute("guestPassword", SecurityCheck.encrypt(prop.getGuestPassword())));
      propertyElement.setAttribute(new Attribute("rootPasswordEnabled", setBoolean(prop.getRootPasswordEnabled())));
      propertyElement.setAttribute(new Attribute("accessMethod", setInt(prop.getAccessMethod())));
      propertyElement.setAttribute(new Attribute("downloadTimeout", setInt(prop.getDownloadTimeout())));
      propertyElement.setAttribute(new Attribute("downloadInitialDelay", setInt(prop.getDownloadInitialDelay())));
      // A null ipAddress, serial number or phone number would make the Attribute constructor
      // throw, so these fields must be non-null before save().
      propertyElement.setAttribute(new Attribute("ipAddress", prop.getIpAddress()));
      propertyElement.setAttribute(new Attribute("tcpPort", setInt(prop.getTcpPort())));
      // Add timeOut info
      propertyElement.setAttribute(new Attribute("timeOut", setInt(prop.getTimeOut())));
      propertyElement.setAttribute(new Attribute("downloadMode", setByte(prop.getDownloadMode())));
      propertyElement.setAttribute(new Attribute("showRibbonStatus", setBoolean(prop.showRibbonStatus)));
      propertyElement.setAttribute(new Attribute("wirelessAntennaSide", setBoolean(prop.isWirelessAntennaSide())));
      propertyElement.setAttribute(new Attribute("cdpPresent", setBoolean(prop.isCDP())));
      propertyElement.setAttribute(new Attribute("serialNumber", prop.serialnumber));

      pss = prop.getSerialSettings();
      Element serialElement = new Element("SerialSettings");
      propertyElement.addContent(serialElement);
      serialElement.setAttribute(new Attribute("portNum", setInt(pss.getPortNum())));
      serialElement.setAttribute(new Attribute("baudRate", PmaSerialSettings.setBaudRateName(pss.getBaudRate())));
      serialElement.setAttribute(new Attribute("byteSize", PmaSerialSettings.setByteSizeName(pss.getByteSize())));
      serialElement.setAttribute(new Attribute("parity", PmaSerialSettings.setParityName(pss.getParity())));
      serialElement.setAttribute(new Attribute("stopBits", PmaSerialSettings.setStopBitsName(pss.getStopBits())));

      mp = prop.getModemProps();
      Element modemElement = new Element("ModemProps");
      propertyElement.addContent(modemElement);
      modemElement.setAttribute(new Attribute("phoneNumber", mp.getPhoneNumber()));
      modemElement.setAttribute(new Attribute("callBackNumber", mp.getCallBackNumber()));
      modemElement.setAttribute(new Attribute("waitForDialTone", setBoolean(mp.getWaitForDialTone())));
      modemElement.setAttribute(new Attribute("enableCallBack", setBoolean(mp.getEnableCallBack())));
      modemElement.setAttribute(new Attribute("showStatus", setBoolean(mp.getShowStatus())));
      modemElement.setAttribute(new Attribute("flowControl", ModemProperties.setFlowControlName(mp.getFlowControl())));
      modemElement.setAttribute(new Attribute("dialMethod", ModemProperties.setDialMethodName(mp.getDialMethod())));

   }

   // Serialize upgrade Node. (no children)
   void appendUpgradeNode(Element base, PrinterTree upgradeNode) {
      Element element = new Element("UpgradeNode");
      base.addContent(element);

      XmlUtils.setUTF8StringAttribute(element, "FlashFile", upgradeNode.getText(), "");
   }


   // Serialize subnet Node. (no children)
   void appendSubnetNode(Element base, PrinterTree subnetNode) {
      Element element = new Element("SubnetNode");
      base.addContent(element);

      XmlUtils.setUTF8StringAttribute(element, "name", subnetNode.getText(), "");
   }


   // Serialize locator Node. (no children)
   void appendLocatorNode(Element base, PrinterTree locatorNode) {
      Element element = new Element("PnlocNode");
      base.addContent(element);

      XmlUtils.setUTF8StringAttribute(element, "state", locatorNode.getText(), "");
   }


   // Serialize located Node. (no children)
   void appendLocatedNode(Element base, PrinterTree locatedNode) {
      Element element = new Element("PnptrsNode");
      base.addContent(element);

      XmlUtils.setUTF8StringAttribute(element, "name", locatedNode.getText(), "");
   }


   // Serialize status Node with its state and text
   void appendStatusNode(Element base, PrinterTree statusNode) {
      Element element = new Element("StatusNode");
      base.addContent(element);

      element.setAttribute(new Attribute("state", PrinterTree.setStateName(statusNode.getState())));
      XmlUtils.setUTF8StringAttribute(element, "text", statusNode.getText(), "");
   }

   // Serialize Entry Node
   void appendDataBase(Element base, PrinterTree printerTreeNode) {
      Element dbNode;

      // Create a new Entry element as a child of the given element.
      dbNode = new Element("Entry");
      base.addContent(dbNode);

      // Add entry attributes
      dbNode.setAttribute(new Attribute("id", setID(printerTreeNode.getID())));
      dbNode.setAttribute(new Attribute("type", PrinterTree.setTypeName(printerTreeNode.getType())));
      dbNode.setAttribute(new Attribute("active", setBoolean(printerTreeNode.isActive())));
      dbNode.setAttribute(new Attribute("collapsed", setBoolean(printerTreeNode.isCollapsed())));
      dbNode.setAttribute(new Attribute("sibling", setID(printerTreeNode.getNextSiblingID())));
      dbNode.setAttribute(new Attribute("child", setID(printerTreeNode.getFirstChildID())));

      // Add entry subtree attributes
      switch (printerTreeNode.getType()) {
         case 0:
            appendConfigNode(dbNode, printerTreeNode);
            break;
         case 1:
            appendFolderNode(dbNode, printerTreeNode);
            break;
         case 2:
            appendPrinterNode(dbNode, printerTreeNode);
            break;
         case 3:
            appendUpgradeNode(dbNode, printerTreeNode);
            break;
         case 4:
            appendSubnetNode(dbNode, printerTreeNode);
            break;
         case 5:
            appendLocatorNode(dbNode, printerTreeNode);
            break;
         case 6:
            appendLocatedNode(dbNode, printerTreeNode);
            break;
         case 8:
            appendStatusNode(dbNode, printerTreeNode);
            break;
         default:
            break;
      } // end switch
   }

   // Return date in this format: yyMMddHHmmss
   String getDateTimeString() {
      Date date = new Date();
      DateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
      return sdf.format(date);
   }

   // Return extensive description of date.
   String getTimeString() {
      Date date = new Date();
      DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
      return df.format(date);
   }

   // Returns a dom of the printerDatabase vector.
   Document createPdbDom(Vector db) {
      Document doc;
      Element child;
      Element root;

      // Create the root element
      root = new Element("PtnxPpmPrinterDatabase");

      // Create the doc
      doc = new Document(root);

      // Set attributes to the root element
      root.setAttribute(new Attribute("Version", this.version));
      root.setAttribute(new Attribute("SaveDate", getDateTimeString()));

      // Add the header information
      child = new Element("Header");
      root.addContent(child);

      // Now add all the printerTree data into the body
      child = new Element("Body");
      root.addContent(child);

      // Iterate across all printerTrees, serializing them into xml
      int len = db.size();
      // This must run before the first appendDataBase so the encryption order lines up with the
      // reset in extractPrinterDatabase.
      SecurityCheck.resetKey();

      for (int i = 0; i < len; i++) {
         appendDataBase(child, (PrinterTree) db.elementAt(i));
      }

      insertFakeNode(child);

      return doc;
   }

   // Append a trailing folder entry, skipped again when loading
   void insertFakeNode(Element body) {
      PrinterTree printerTreeNode = new PrinterTree();

      printerTreeNode.setID(-1);
      printerTreeNode.setType(1);
      printerTreeNode.setActive(false);
      printerTreeNode.setCollapsed(false);
      printerTreeNode.setNextSiblingID(-1);
      printerTreeNode.setFirstChildID(-1);
      printerTreeNode.setText("Fake Node");

      appendDataBase(body, printerTreeNode);
   }

   // Id conversion functions:

   // set printerTree id number: put underscore in the front,
   // convert to XML's allowable format
   // for an XML attribute: must be a valid attribute name
   // must start with [a-z] [A-Z] or underscore "_"
   String setID(int id) {
      Integer i = new Integer(id);
      return "_" + i.toString();
   }

   // get printerTree id number: convert from xml format to
   // actual id number, stripping off the underscore "_"
   int getID(String id) {

      StringBuffer sb = new StringBuffer();

      for (int i = 1; i < id.length(); i++) {
         sb.append(id.charAt(i));
      }

      Integer i = new Integer(sb.toString());
      return i.intValue(); // This is the actual id number.
   }

   // Boolean conversion functions:
   // Set attribute to boolean value (true,false)
   String setBoolean(boolean b) {
      if (b) {
         return "True";
      } else {
         return "False";
      }
   }

   // get attribute from boolean value (true,false)
   boolean getBoolean(String b) {
      if (b.equals("True")) {
         return true;
      } else {
         return false;
      }
   }


   // Generic conversion functions:
   String setInt(int value) {
      Integer i = new Integer(value);
      return i.toString();
   }

   /**
    * Non-numeric input throws NumberFormatException.
    */
   int getInt(String value) {
      Integer i = new Integer(value);
      return i.intValue();
   }

   String setByte(byte data) {
      Byte b = new Byte(data);
      return b.toString();
   }

   /**
    * Accepts only -128 to 127. Anything outside that range or non-numeric throws
    * NumberFormatException.
    */
   byte getByte(String data) {
      Byte b = new Byte(data);
      return b.byteValue();
   }

}

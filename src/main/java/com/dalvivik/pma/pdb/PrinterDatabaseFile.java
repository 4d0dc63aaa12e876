/*
 * Saves and loads a list of PrinterTree entries as an XML document, written either as plain text
 * or gzip-compressed. load calls readFile to parse the file into the shared document field, then
 * readTrees turns each Entry element into a PrinterTree through a per-type read method and clears
 * the document. save goes the other way: writeDocument builds a fresh document through writeEntry
 * and the matching write methods, and writeFile serializes it. Paired translation methods turn
 * numeric codes into attribute strings and back, so each write method has a read counterpart that
 * must stay in step with it. load and save return true on failure and false on success.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.ctrlport.ModemProperties;
import com.dalvivik.pma.ctrlport.PmaSerialSettings;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.session.SessionCipher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class PrinterDatabaseFile 
{
   /**
    * Entries in document order; load replaces the whole vector, and save writes every element in
    * index order.
    */
   public Vector trees = new Vector();

   /**
    * Holds a DOM tree only while a load or save is in progress; load sets it back to null once the
    * trees are extracted, and writeDocument replaces it on each save.
    */
   Document document = null;

   /**
    * Resolved against the working directory in the single-argument constructor; its absolute path
    * becomes the DOCTYPE system id written by writeFile.
    */
   File dtdFile = new File("ppm_pdb1.dtd");
   String fileName = null;
   String dtdPath = null;
   /**
    * Written as the Version attribute of the root element; readTrees never checks it.
    */
   String version = "1.0";

   /**
    * Unlike the two-argument constructor, this one sets dtdPath, so files saved through it carry a
    * DOCTYPE declaration.
    */
   public PrinterDatabaseFile(String name)
   {
      //Initialize the things we need
      fileName = name;
      dtdPath = new String(dtdFile.getAbsolutePath());
   }

   /**
    * Leaves dtdPath null, so writeFile omits the DOCTYPE; the given vector is stored by reference
    * and shared with the caller, so a later change on either side shows in the other.
    */
   public PrinterDatabaseFile(String name, Vector trees)
   {
      this.fileName = name;
      this.trees = trees;
   }

   public void setTrees(Vector trees)
   {
      this.trees = trees;
   }

   public Vector getTrees()
   {
      return trees;
   }

   /**
    * Returns true on failure and false on success, the reverse of the usual convention. A missing
    * file is not a failure: readFile then builds an empty document, so trees becomes an empty
    * vector.
    */
   public boolean load()
   {
      if (readFile()) return true;
      if (document == null)
      {
         System.err.println("Error:  Could not create PrinterDatabaseFile");
         return true;
      }
      
      trees = readTrees();  
      // Dropping the DOM frees it; save does not need it because writeDocument rebuilds the
      // document from trees.
      document = null;  //Get rid of xml reference

      return false;
   }

   /**
    * Rebuilds the whole document from the current trees before writing, so the file always
    * reflects trees and not anything read earlier; returns writeFile's result, true on failure.
    */
   public boolean save()
   {
      writeDocument(trees);
      return writeFile();
   }

   /*
    ******************************** Read Functions *********************
    */

   void readConfigNode(Element el, PrinterTree tree)
   {
      // getElementsByTagName searches all descendants of this entry, so the ConfigNode need not be
      // a direct child; the entry must contain one, because item(0) is null otherwise and the cast
      // and attribute call fail.
      Node cnode = el.getElementsByTagName("ConfigNode").item(0);
      tree.setText(((Element)cnode).getAttribute("ConfigFile"));
   }

   void readFolderNode(Element el, PrinterTree tree)
   {
      Node fnode = el.getElementsByTagName("FolderNode").item(0);
      tree.setText(((Element)fnode).getAttribute("name"));
   }

   /**
    * Rebuilds PrinterProperties from the PrinterProperty element, then fills its nested serial
    * settings and modem properties from the SerialSettings and ModemProps elements below it,
    * reading the same attributes writePrinterNode writes.
    */
   void readPrinterNode(Element el, PrinterTree tree)
   {
      Node pnode = el.getElementsByTagName("PrinterNode").item(0);
      PrinterProperties props = new PrinterProperties();

      Node propnode = ((Element)pnode).getElementsByTagName("PrinterProperty").item(0);
      props.setName(((Element)propnode).getAttribute("name"));

      props.setDescription(((Element)propnode).getAttribute("description"));

      // User password is decoded before the root password, the same order in which
      // writePrinterNode encodes them; keep the two sides in the same order, since both run after
      // a single resetKeyIndex call per document.
      props.setUserPassword(SessionCipher.decodeString(((Element)propnode).getAttribute("userPassword")));
      props.setRootPassword(SessionCipher.decodeString(((Element)propnode).getAttribute("rootPassword")));

      props.setRootPasswordEnabled(stringToBool(((Element)propnode).getAttribute("rootPasswordEnabled")));

      // A missing or non-numeric value makes stringToInt throw NumberFormatException, which load
      // does not catch.
      props.setAccessMethod(stringToInt(((Element)propnode).getAttribute("accessMethod")));
      props.setDownloadTimeout(stringToInt(((Element)propnode).getAttribute("downloadTimeout")));
      props.setIpAddress(((Element)propnode).getAttribute("ipAddress"));
      props.setTcpPort(stringToInt(((Element)propnode).getAttribute("tcpPort")));
      props.setTimeOut(stringToInt(((Element)propnode).getAttribute("timeOut")));

      // downloadMode must fit a byte, -128 to 127, or stringToByte throws.
      props.setDownloadMode(stringToByte(((Element)propnode).getAttribute("downloadMode")));
      props.showRibbonStatus = stringToBool(((Element)propnode).getAttribute("showRibbonStatus"));

      //Need to do serial settings now
      PmaSerialSettings ser = new PmaSerialSettings();

      Node sernode = ((Element)propnode).getElementsByTagName("SerialSettings").item(0);
      ser.setPortNum(stringToInt(((Element)sernode).getAttribute("portNum")));
      // Serial fields are stored as the numeric codes of the translation tables below, e.g.
      // "BAUD9600" becomes 4; an unrecognised string becomes -1.
      ser.setBaudRate(stringToBaud(((Element)sernode).getAttribute("baudRate")));
      ser.setByteSize(stringToByteSize(((Element)sernode).getAttribute("byteSize")));
      ser.setParity(stringToParity(((Element)sernode).getAttribute("parity")));
      ser.setStopBits(stringToStopBits(((Element)sernode).getAttribute("stopBits")));

      //Need to do modem properites
      ModemProperties modem = new ModemProperties();

      Node modnode = ((Element)propnode).getElementsByTagName("ModemProps").item(0);
      modem.setPhoneNumber(((Element)modnode).getAttribute("phoneNumber"));
      modem.setCallBackNumber(((Element)modnode).getAttribute("callBackNumber"));
      modem.setWaitForDialTone(stringToBool(((Element)modnode).getAttribute("waitForDialTone")));
      modem.setEnableCallBack(stringToBool(((Element)modnode).getAttribute("enableCallBack")));
      modem.setShowStatus(stringToBool(((Element)modnode).getAttribute("showStatus")));
      modem.setFlowControl(stringToFlowControl(((Element)modnode).getAttribute("flowControl")));
      modem.setDialMethod(stringToDialMethod(((Element)modnode).getAttribute("dialMethod")));

      props.setSerialSettings(ser);
      props.setModemProps(modem);

      tree.setPrinterProperties(props);
   }

   void readUpgradeNode(Element el, PrinterTree tree)
   {
      Node unode = el.getElementsByTagName("UpgradeNode").item(0);
      tree.setText(((Element)unode).getAttribute("FlashFile"));
   }

   void readSubnetNode(Element el, PrinterTree tree)
   {
      Node snode = el.getElementsByTagName("SubnetNode").item(0);
      tree.setText(((Element)snode).getAttribute("name"));
   }

   void readPnlocNode(Element el, PrinterTree tree)
   {
      Node pnloc = el.getElementsByTagName("PnlocNode").item(0);
      tree.setText(((Element)pnloc).getAttribute("state"));
   }

   void readPnptrsNode(Element el, PrinterTree tree)
   {
      Node pnptrs = el.getElementsByTagName("PnptrsNode").item(0);
      tree.setText(((Element)pnptrs).getAttribute("name"));
   }

   void readStatusNode(Element el, PrinterTree tree)
   {
      Node snode = el.getElementsByTagName("StatusNode").item(0);
      // An unrecognised state string becomes -1.
      tree.setState(stringToState(((Element)snode).getAttribute("state")));
      tree.setText(((Element)snode).getAttribute("text"));
   }

   /**
    * Builds one PrinterTree per Entry in document order, so trees keeps the order in which the
    * entries were saved.
    */
   Vector readTrees()
   {
      // Called before any entry is decoded, mirroring the call in writeDocument before any entry
      // is encoded, so decoding and encoding each begin right after a resetKeyIndex call.
      SessionCipher.resetKeyIndex();
      Element root = document.getDocumentElement();
      Vector theTrees = new Vector();
      PrinterTree tree = null;

      NodeList nlist = root.getElementsByTagName("Entry");
      int nodeCount = nlist.getLength();  //The list is through the last entry
      // The last Entry is always the fake one appended by writeDocument and is dropped: a file
      // saved with 3 trees has 4 Entry elements, so nodeCount is 4 and listSize is 3. With no
      // Entry at all, listSize is -1 and the loop does not run.
      int listSize = nodeCount - 1; //Skip the last hidden entry THIS IS IMPORTANT

      for (int i = 0; i < listSize; i++)
      {
         tree = new PrinterTree();

         Node entry = nlist.item(i);
         // Ids are stored with a leading underscore; decodeId strips it, e.g. "_12" gives 12.
         int id = decodeId(((Element)entry).getAttribute("id"));
         tree.setID(id);

         // Unknown type strings give -1, which matches no case below, so such a tree keeps only
         // the common attributes.
         int type = stringToType(((Element)entry).getAttribute("type"));
         tree.setType(type);

         tree.setActive(stringToBool(((Element)entry).getAttribute("active")));
         tree.setCollapsed(stringToBool(((Element)entry).getAttribute("collapsed")));
         tree.setNextSiblingID(decodeId(((Element)entry).getAttribute("sibling")));
         tree.setFirstChildID(decodeId(((Element)entry).getAttribute("child")));

         // Type 7 has no case here, in writeEntry or in typeToString; these cases must match
         // writeEntry's so that each sub-element written is read back.
         switch(tree.getType())
         {
            case 0:
            {
               readConfigNode((Element)entry, tree);
               break;
            }
            case 1:
            {
               readFolderNode((Element)entry, tree);
               break;
            }
            case 2:
            {
               readPrinterNode((Element)entry, tree);
               break;
            }
            case 3:
            {
               readUpgradeNode((Element)entry, tree);
               break;
            }
            case 4:
            {
               readSubnetNode((Element)entry, tree);
               break;
            }
            case 5:
            {
               readPnlocNode((Element)entry, tree);
               break;
            }
            case 6:
            {
               readPnptrsNode((Element)entry, tree);
               break;
            }
            case 8:
            {
               readStatusNode((Element)entry, tree);
               break;
            }
         }

         // Every entry before the fake one is added, including those of unknown type.
         theTrees.addElement(tree);
      }

      return theTrees;
   }

   /*
    ******************************** Write Functions *********************
    */

   void writeConfigNode(Element parent, PrinterTree tree)
   {
      // Each write method appends its element to the entry before setting attributes; element and
      // attribute names must match what the corresponding read method looks up.
      Element child = document.createElement("ConfigNode");
      parent.appendChild(child);
      child.setAttribute("ConfigFile", tree.getText());
   }

   void writeFolderNode(Element parent, PrinterTree tree)
   {
      Element child = document.createElement("FolderNode");
      parent.appendChild(child);
      child.setAttribute("name", tree.getText());
   }

   void writePrinterNode(Element parent, PrinterTree tree)
   {
      // Writes the nesting readPrinterNode expects: PrinterNode, then PrinterProperty with
      // SerialSettings and ModemProps as its children.
      Element pnode = document.createElement("PrinterNode");
      parent.appendChild(pnode);

      PrinterProperties props = tree.getPrinterProperties();

      Element pchild = document.createElement("PrinterProperty");
      pnode.appendChild(pchild);
      pchild.setAttribute("name", props.getName());
      pchild.setAttribute("description", props.getDescription());
      // Encodes the user password before the root password, the order in which readPrinterNode
      // decodes them after resetKeyIndex.
      pchild.setAttribute("userPassword", 
             SessionCipher.encodeString(props.getUserPassword()));
      pchild.setAttribute("rootPassword", 
             SessionCipher.encodeString(props.getRootPassword()));
      pchild.setAttribute("rootPasswordEnabled", boolToString(props.getRootPasswordEnabled()));
      pchild.setAttribute("accessMethod", intToString(props.getAccessMethod()));
      pchild.setAttribute("downloadTimeout", intToString(props.getDownloadTimeout()));
      pchild.setAttribute("ipAddress", props.getIpAddress());
      pchild.setAttribute("tcpPort", intToString(props.getTcpPort()));
      pchild.setAttribute("timeOut", intToString(props.getTimeOut()));
      pchild.setAttribute("downloadMode", byteToString(props.getDownloadMode()));
      pchild.setAttribute("showRibbonStatus", boolToString(props.showRibbonStatus));

      PmaSerialSettings ser = props.getSerialSettings();
      Element sernode = document.createElement("SerialSettings");
      pchild.appendChild(sernode);
      sernode.setAttribute("portNum", intToString(ser.getPortNum()));
      // Numeric codes go out as names, e.g. baud code 4 becomes "BAUD9600"; a code outside a table
      // is written as an empty string, which reads back as -1.
      sernode.setAttribute("baudRate", baudToString(ser.getBaudRate()));
      sernode.setAttribute("byteSize", byteSizeToString(ser.getByteSize()));
      sernode.setAttribute("parity", parityToString(ser.getParity()));
      sernode.setAttribute("stopBits", stopBitsToString(ser.getStopBits()));

      ModemProperties modem = props.getModemProps();
      Element modnode = document.createElement("ModemProps");
      pchild.appendChild(modnode);
      modnode.setAttribute("phoneNumber", modem.getPhoneNumber());
      modnode.setAttribute("callBackNumber", modem.getCallBackNumber());
      modnode.setAttribute("waitForDialTone", boolToString(modem.getWaitForDialTone()));
      modnode.setAttribute("enableCallBack", boolToString(modem.getEnableCallBack()));
      modnode.setAttribute("showStatus", boolToString(modem.getShowStatus()));
      modnode.setAttribute("flowControl", flowControlToString(modem.getFlowControl()));
      modnode.setAttribute("dialMethod", dialMethodToString(modem.getDialMethod()));
   }

   void writeUpgradeNode(Element parent, PrinterTree tree)
   {
      Element child = document.createElement("UpgradeNode");
      parent.appendChild(child);
      child.setAttribute("FlashFile", tree.getText());
   }

   void writeSubnetNode(Element parent, PrinterTree tree)
   {
      Element child = document.createElement("SubnetNode");
      parent.appendChild(child);
      child.setAttribute("name", tree.getText());
   }

   void writePnlocNode(Element parent, PrinterTree tree)
   {
      Element child = document.createElement("PnlocNode");
      parent.appendChild(child);
      child.setAttribute("state", tree.getText());
   }

   void writePnptrsNode(Element parent, PrinterTree tree)
   {
      Element child = document.createElement("PnptrsNode");
      parent.appendChild(child);
      child.setAttribute("name", tree.getText());
   }

   void writeStatusNode(Element parent, PrinterTree tree)
   {
      Element child = document.createElement("StatusNode");
      parent.appendChild(child);
      // State is written by name, so codes 0 to 3 survive the round trip and any other code reads
      // back as -1.
      child.setAttribute("state", stateToString(tree.getState()));
      child.setAttribute("text", tree.getText());
   }

   //Use this when Writing a tree node
   void writeEntry(Element root, PrinterTree tree)
   {
      // Attributes common to every tree, read back one for one by readTrees.
      Element entry = document.createElement("Entry");
      root.appendChild(entry);
      entry.setAttribute("id", encodeId(tree.getID()));
      entry.setAttribute("type", typeToString(tree.getType()));
      entry.setAttribute("active", boolToString(tree.isActive()));
      entry.setAttribute("collapsed", boolToString(tree.isCollapsed()));
      entry.setAttribute("sibling", encodeId(tree.getNextSiblingID()));
      entry.setAttribute("child", encodeId(tree.getFirstChildID()));

      // Mirrors the switch in readTrees; an unknown type writes an Entry with no sub-element.
      switch(tree.getType())
      {
         case 0:
         {
            writeConfigNode(entry, tree);
            break;
         }
         case 1:
         {
            writeFolderNode(entry, tree);
            break;
         }
         case 2:
         {
            writePrinterNode(entry, tree);
            break;
         }
         case 3:
         {
            writeUpgradeNode(entry, tree);
            break;
         }
         case 4:
         {
            writeSubnetNode(entry, tree);
            break;
         }
         case 5:
         {
            writePnlocNode(entry, tree);
            break;
         }
         case 6:
         {
            writePnptrsNode(entry, tree);
            break;
         }
         case 8:
         {
            writeStatusNode(entry, tree);
            break;
         }
      }
   }

   /**
    * Long date and time in the JVM's default locale and time zone; stored only as the SaveDate
    * attribute and never read back.
    */
   String currentDate()
   {
      Date thisDate = new Date();
      String theTime = 
         DateFormat.getDateTimeInstance(DateFormat.LONG,
                                        DateFormat.LONG).format(thisDate);
      return theTime;
   }

   /**
    * Replaces the document field with a new one: a root element, an empty Header, then a Body
    * holding one Entry per tree in vector order, followed by the fake entry that readTrees drops.
    * An empty vector still yields a Body with just the fake entry, which is how readFile creates a
    * starting document.
    */
   void writeDocument(Vector trees)
   {
      document = newDocument();
      PrinterTree tree = null;

      Element root = document.
                      createElement("PtnxPpmPrinterDatabase");
      root.setAttribute("Version", version);
      root.setAttribute("SaveDate", currentDate());
      document.appendChild(root);

      Element header = (Element)root.appendChild(document.createElement("Header"));

      Element body = (Element)root.appendChild(document.createElement("Body"));

      int size = trees.size();
      // Reset right before the first entry is encoded, as readTrees does before the first one is
      // decoded.
      SessionCipher.resetKeyIndex();

      for (int i = 0; i < size; i++)
      {
         tree = (PrinterTree)trees.elementAt(i);
         writeEntry(body, tree);
      }

      // Must stay last: readTrees discards the final Entry unconditionally, so without it the last
      // real tree would be lost on the next load.
      writeFakeEntry(body);
   }

   /** An empty DOM document; the doctype is written by writeFile. */
   static Document newDocument()
   {
      // Wraps the checked ParserConfigurationException in an unchecked one, so callers need no
      // handler.
      try { return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument(); }
      catch (ParserConfigurationException e) { throw new IllegalStateException(e); }
   }

   /**
    * Returns true on failure. The GZipPdb system property picks the format: unset or "off" writes
    * plain UTF-8 XML, and any other value gzip-compresses it. Either form loads, because readFile
    * inspects the first line.
    */
   boolean writeFile()
   {
      Writer writer = null;
      try
      {
         if ("off".equals(System.getProperty("GZipPdb", "off")))
            writer = new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8");
         else
         {
            FileOutputStream fis = new FileOutputStream(fileName);
      
            GZIPOutputStream gos = new GZIPOutputStream(fis);
            writer = new OutputStreamWriter(gos, "UTF-8");
         }
         // An identity transformer serializes the DOM unchanged; the DOCTYPE system id is added
         // only when dtdPath was set by the single-argument constructor.
         Transformer out = TransformerFactory.newInstance().newTransformer();
         if (dtdPath != null)
            out.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, dtdPath);
         out.setOutputProperty(OutputKeys.INDENT, "yes");
         out.transform(new DOMSource(document), new StreamResult(writer));
         // Closing flushes the writer and, in the gzip case, finishes the compressed stream and
         // writes its trailer.
         writer.close();
      }
      catch(IOException | TransformerException e)
      {
         System.err.println("IO Exception writing document:"+e);
         return true;
      }

      return false;
   }

   /**
    * Returns true on failure. A missing file is not an error: an empty document is built in memory
    * instead, and nothing is written to disk.
    */
   boolean readFile()
   {
      DocumentBuilderFactory factory = null;
      DocumentBuilder builder = null;

      File file = new File(fileName);
      if (! file.exists()) //Start with an empty document
      {
         Vector temp = new Vector();
         writeDocument(temp);   
         return false;
      }
      try {
         factory = DocumentBuilderFactory.newInstance();
         builder = factory.newDocumentBuilder();
          
         BufferedReader br = new BufferedReader(new FileReader(fileName));
         String line = br.readLine();
         
         // The first line decides the format: a plain XML declaration begins "<?xml", so
         // characters 2 to 4 are "xml"; anything else is taken as gzip data and the file is
         // reopened as a byte stream. An empty file gives a null line and a line shorter than 5
         // characters makes substring throw; both land in the Throwable handler and return true.
         String isZipped = line.substring(2,5);
         if (isZipped.equals("xml"))
            document = builder.parse(new File(fileName));
         else //Assume its zipped
         {
            FileInputStream fis = new FileInputStream(fileName);
      
            GZIPInputStream gos = new GZIPInputStream(fis);
      
            document = builder.parse(gos);
         }

      } catch (SAXParseException e)
      {   
         // A malformed document returns failure without printing anything.
         return true;
      }
      catch (SAXException e)
      {
         e.getException();
         System.err.println("Other SAX Exception:");
         e.printStackTrace();
         return true;
      }
      catch (Throwable t)
      {
         // Catches everything else, including I/O errors and the exceptions raised by an empty or
         // short first line.
         t.printStackTrace();
         return true;
      }

      return false;
   }

   /**
    * Builds a folder-type entry with id, sibling and child all -1 and the text "Fake Node",
    * written after the real entries as the end marker that readTrees skips.
    */
   void writeFakeEntry(Element root)
   {
      PrinterTree invalid = new PrinterTree();
      int invalidInt = -1;
      String invalidString = "Fake Node";

      invalid.setID(invalidInt);
      invalid.setType(1);
      invalid.setActive(false);
      invalid.setCollapsed(false);
      invalid.setNextSiblingID(invalidInt);
      invalid.setFirstChildID(invalidInt);
      invalid.setText(invalidString);

      writeEntry(root, invalid);
   }

   /*
    ******************************** Translation functions  ***************
    */


   String encodeId(int id)
   {
      // For example, 42 becomes "_42" and -1 becomes "_-1".
      Integer tmp = new Integer(id);

      //The underscore is so we don't start with a number
      return ("_" + tmp.toString());
   }

   /**
    * Drops the first character whatever it is and parses the rest, so "_42" gives 42 and "_-1"
    * gives -1; an attribute of one character or none leaves nothing to parse, and
    * NumberFormatException is thrown.
    */
   int decodeId(String str)
   {
      StringBuffer buf = new StringBuffer();
      char ch;

      //Skip the first character
      for (int i = 1; i < str.length(); i++)
      {
         ch = str.charAt(i);
         buf.append(ch);
      }

      return new Integer(buf.toString());
   }

   /**
    * Codes and names must match stringToType exactly; 7 has no name, and any unlisted code writes
    * an empty string that reads back as -1.
    */
   String typeToString(int type)
   {
      switch(type)
      {
         case 0:
            return "CONFIG";
         case 1:
            return "FOLDER";
         case 2:
            return "PRINTER";
         case 3:
            return "UPGRADE";
         case 4:
            return "SUBNET";
         case 5:
            return "PNLOC";
         case 6:
            return "PNPTRS";
         case 8:
            return "STATUS";
      }

      return "";
   }

   int stringToType(String str)
   {
      if (str.equals("CONFIG"))
         return 0;
      else if (str.equals("FOLDER"))
         return 1; 
      else if (str.equals("PRINTER"))
         return 2; 
      else if (str.equals("UPGRADE"))
         return 3; 
      else if (str.equals("SUBNET"))
         return 4; 
      else if (str.equals("PNLOC"))
         return 5; 
      else if (str.equals("PNPTRS"))
         return 6; 
      else if (str.equals("STATUS"))
         return 8;

      return -1;
   }

   /**
    * States 0 to 3 round-trip through stringToState; other codes write an empty string and read
    * back as -1.
    */
   String stateToString(int state)
   {
      switch(state)
      {
         case 0:
            return "STALE";
         case 1:
            return "OK";
         case 2:
            return "WARNING";
         case 3:
            return "ERROR";
      }

      return "";
   }

   int stringToState(String str)
   {
      if (str.equals("STALE"))
         return 0;
      else if (str.equals("OK"))
         return 1;
      else if (str.equals("WARNING"))
         return 2;
      else if (str.equals("ERROR"))
         return 3;

      return -1;
   }


   /**
    * Codes 0 to 7 map to rates 600 through 57600, each double the one before except the last;
    * stringToBaud is the exact inverse.
    */
   String baudToString(int baud)
   {
      switch(baud)
      {
         case 0:
            return "BAUD600";
         case 1:
            return "BAUD1200";
         case 2:
            return "BAUD2400";
         case 3:
            return "BAUD4800";
         case 4:
            return "BAUD9600";
         case 5:
            return "BAUD19200";
         case 6:
            return "BAUD38400";
         case 7:
            return "BAUD57600";
      }

      return "";
   }

   int stringToBaud(String str)
   {
      if (str.equals("BAUD600"))
         return 0;
      else if (str.equals("BAUD1200"))
         return 1; 
      else if (str.equals("BAUD2400"))
         return 2; 
      else if (str.equals("BAUD4800"))
         return 3; 
      else if (str.equals("BAUD9600"))
         return 4; 
      else if (str.equals("BAUD19200"))
         return 5; 
      else if (str.equals("BAUD38400"))
         return 6; 
      else if (str.equals("BAUD57600"))
         return 7;

      return -1;
   }

   /**
    * Codes 0 to 2 for none, odd and even; inverse of stringToParity.
    */
   String parityToString(int par)
   {
      switch(par)
      {
         case 0:
            return "NOPARITY";
         case 1:
            return "ODDPARITY";
         case 2:
            return "EVENPARITY";
      }

      return "";
   }

   int stringToParity(String par)
   {
      if (par.equals("NOPARITY"))
         return 0;
      else if (par.equals("ODDPARITY"))
       return 1; 
      else if (par.equals("EVENPARITY"))
         return 2;

      return -1;
   }

   /**
    * Codes 0 and 1 for one and two stop bits; inverse of stringToStopBits.
    */
   String stopBitsToString(int stop)
   {
      switch(stop)
      {
         case 0:
            return "ONESTOPBIT";
         case 1:
            return "TWOSTOPBITS";
      }

      return "";
   }

   int stringToStopBits(String stop)
   {
      if (stop.equals("ONESTOPBIT"))
         return 0;
      else if (stop.equals("TWOSTOPBITS"))
       return 1; 

      return -1;
   }

   /**
    * Code 0 is 7-bit and 1 is 8-bit; inverse of stringToByteSize.
    */
   String byteSizeToString(int byt)
   {
      switch(byt)
      {
         case 0:
            return "BYTELEN7";
         case 1:
            return "BYTELEN8";
      }

      return "";
   }

   int stringToByteSize(String byt)
   {
      if (byt.equals("BYTELEN7"))
         return 0;
      else if (byt.equals("BYTELEN8"))
       return 1; 

      return -1;
   }

   /**
    * Codes 0 and 1 for tone and pulse; inverse of stringToDialMethod.
    */
   String dialMethodToString(int dial)
   {
      switch(dial)
      {
         case 0:
            return "DM_TONE";
         case 1:
            return "DM_PULSE";
      }

      return "";
   }

   /**
    * Inverse of flowControlToString; codes 0 to 2 for none, XON/XOFF and DTR/CTS, with -1 for
    * anything else.
    */
   int stringToFlowControl(String flow)
   {
      if (flow.equals("FC_NONE"))
         return 0;
      else if (flow.equals("FC_XON_XOFF"))
       return 1; 
      else if (flow.equals("FC_DTR_CTS"))
      return 2; 

      return -1;
   }

   String flowControlToString(int flow)
   {
      switch(flow)
      {
         case 0:
            return "FC_NONE";
         case 1:
            return "FC_XON_XOFF";
         case 2:
            return "FC_DTR_CTS";
      }

      return "";
   }

   int stringToDialMethod(String dial)
   {
      if (dial.equals("DM_TONE"))
         return 0;
      else if (dial.equals("DM_PULSE"))
       return 1; 

      return -1;
   }

   /**
    * Writes capitalised "True" or "False"; stringToBool accepts only the exact "True", so "true"
    * or any other text, including an absent attribute, reads as false.
    */
   String boolToString(boolean val)
   {
      if (val == true)
         return "True";

      return "False";
   }

   boolean stringToBool(String val)
   {
      if (val.equals("True"))
         return true;

      return false;
   }

   String intToString(int val)
   {
      Integer value = new Integer(val);
      return value.toString();
   }

   /**
    * Auto-unboxes a parsed Integer; non-numeric text or a value outside the int range throws
    * NumberFormatException.
    */
   int stringToInt(String val)
   {
      return new Integer(val);
   }

   String byteToString(byte val)
   {
      Byte value = new Byte(val);
      return value.toString();
   }

   /**
    * Parses signed decimal text in -128 to 127; "200" throws NumberFormatException.
    */
   byte stringToByte(String val)
   {
      Byte value = new Byte(val);
      return value.byteValue();
   }

}

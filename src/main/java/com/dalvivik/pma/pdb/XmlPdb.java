/*
 * Stores a list of PrinterTree nodes as an XML document and reads it back, as plain text or
 * gzip-compressed. load calls read, which chooses gzip or plain parsing by looking at the file's
 * first line, and then extractPrinterDatabase turns each Body "Entry" into a PrinterTree. save
 * builds the document through createPdbDom and appendDataBase and hands it to write. The tree is
 * stored flat: each entry names its next sibling and first child by an ID with a "_" prefix. The
 * database vector is the state shared by load and save, and a trailing placeholder entry is
 * written on save and dropped on load.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.ctrlport.ModemProperties;
import com.dalvivik.pma.ctrlport.PmaSerialSettings;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.session.SecurityCheck;
import com.dalvivik.pma.util.PpmUtils;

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
 * <b>XmlPdb</b> loads and saves the printer database.
 * <p>
 *
 */
public class XmlPdb
{
    /**
     * Holds the PrinterTree entries, in order, that save writes and load replaces; starts empty.
     */
    Vector database = new Vector();
    /**
     * Path used by every read, write and in-place date rewrite.
     */
    String filename = null;
    /**
     * Written as the root "Version" attribute; never checked on load.
     */
    String version  = "1.0";

    //----------------------------------------------------------
    /**
     * Create an object which reads and writes to the specified
     * database filename.
     *
     */
    public XmlPdb(String filename)
    {
       this.filename = filename;
    }
    
    /**
     * Create an object which reads and writes to the specified
     * database filename.
     *
     */
    public XmlPdb(String filename, Vector database)
    {
       // Stores the caller's vector itself, so later changes to it are what save writes.
       this.filename = filename;
       this.database = database;
    }
    
    /**
     * Replaces the vector that the next save writes; load overwrites it again.
     */
    public void setDatabase(Vector database) {
       this.database = database;
    }
    
    public Vector getDatabase() {
       return database;
    }

    //----------------------------------------------------------
    /**
     * Read the database into an internal vector.
     *
     * @return true if error occurs
     */
    public boolean load()
    {
        // A missing file does not count as an error, because read returns a document for an empty
        // database in that case.
        Document doc = read();

        if (doc == null)
        {
            System.err.println("Error:  Could not create PrinterDatabase");
            // The return value is inverted: true means failure, and the existing database vector
            // is left unchanged.
            return true;
        }

        // Only reached with a parsed document, so a failed load keeps the previous contents.
        database = extractPrinterDatabase(doc);
        return false;
    }

    //----------------------------------------------------------
    /**
     * Write the internal vector to the database.
     *
     * @return true if error occurs
     */
    public boolean save()
    {

        // Serialising resets the SecurityCheck key and stamps a new SaveDate before anything
        // touches the disk.
        Document doc = createPdbDom(database);

        try
        {
            write(doc);
            // false signals success, matching load's convention.
            return false;
        }
        catch (IOException ioe)
        {
            System.out.println("Could not write printer database to XML");
            return true;
        }

    }

    //----------------------------------------------------------
    /**
     * Write the document as plain XML, or gzipped unless the
     * "GZipPdb" system property is "off" (the default).
     */
    void write(Document doc) throws IOException
    {
        Writer out = null;

        // With the property unset the default "off" applies, so a plain UTF-8 file is written, and
        // any other value selects gzip.
        if("off".equals(System.getProperty("GZipPdb", "off")))
        {
            out = new OutputStreamWriter(new FileOutputStream(filename), "UTF-8");

        }
        else
        {
            FileOutputStream fos = new FileOutputStream(filename);
            // Wrapping the file stream in gzip means read later fails the header check and takes
            // the gzip branch.
            GZIPOutputStream gzos = new GZIPOutputStream(fos);
            out = new OutputStreamWriter(gzos, "UTF-8");
        }

        // JDOM's outputter is set to two-space indentation, line breaks and a UTF-8 declaration
        // matching the writer's charset.
        XMLOutputter outputter = new XMLOutputter("  ", true, "UTF-8");
        outputter.output(doc, out);
        // Closing the writer also closes the gzip stream, which writes the gzip trailer; without
        // it the compressed file would be truncated.
        out.close();

    }

    //----------------------------------------------------------
    /**
     * Read the database file into a JDOM Document.
     */
    Document read()
    {
        Document doc = null;

        File f = new File(filename);
        if (f.exists())
        {

            try
            {
                SAXBuilder builder = new SAXBuilder();

                // This Xerces feature lets the parser accept Java encoding names in the XML
                // declaration.
                builder.setFeature(
                    "http://apache.org/xml/features/allow-java-encodings",
                                    true);

                // A first line without "xml" at offsets 2 to 4 is taken to be gzip data, not a
                // "<?xml" declaration.
                if (!checkXmlHeader())
                {
                    FileInputStream fis = new FileInputStream(filename);
                    GZIPInputStream gzis = new GZIPInputStream(fis);
                    // Gzip files get no date-rewrite retry; a parse error here goes to the outer
                    // catch and yields null.
                    doc = builder.build(gzis);
                    return doc;
                }
                else
                {
                    try
                    {
                        doc = builder.build(new File(filename));
                        return doc;
                    }
                    catch (JDOMException e)
                    {
                         // After a plain-text parse failure, the SaveDate value is rewritten on
                         // disk and the parse is tried once more.
                         replaceDate();
                         try
                         {
                            doc = builder.build(new File(filename));
                            return doc;
                          }
                          catch (JDOMException e2)
                          {
                            // Reports the first parse error, not the retry's, then falls through
                            // to return null.
                            System.out.println("Error: " + e);
                          }
                    }
                    return null;
                 }
            }

            catch (Exception e)
            {
                // Any other failure, including I/O errors and exceptions from checkXmlHeader, is
                // printed and reported as null, which load treats as an error.
                System.out.println("Error: " + e);
                return null;
            }
        }
        else
        {
            // A missing file yields the document of an empty database.
            Vector vec = new Vector();
            // The result is a document with an empty Body plus the placeholder entry, which
            // extractPrinterDatabase skips, giving an empty vector.
            doc = createPdbDom(vec);
            return doc;
        }
    }

    //----------------------------------------------------------
    /**
     * Checks if DataBase file contains xml header
     *
     * @return true if it contains a XML header, else false
     */
    private boolean checkXmlHeader()
    {
        try
        {
            String s;
            // The file is read as text in the platform charset, which is enough to compare ASCII
            // bytes of a declaration.
            BufferedReader br = new BufferedReader(new FileReader(filename));
            s = br.readLine();
            // For "<?xml version=..." the characters at indices 2 to 4 are "xml". A first line
            // shorter than five characters throws an unchecked exception that read's catch-all
            // turns into null.
            if(!(s.substring(2,5).equals("xml")))
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        catch (IOException e)
        {
            // An I/O error here sends read down the gzip branch.
            return false;
        }


    }
    //----------------------------------------------------------
    /**
    * Overwrites the SaveDate attribute value in the database file with
    * the current date, padding the rest of the old value with blanks.
    *
    */
    private void replaceDate()
    {
         long startOfQuote;
         long endOfQuote;
         String newDate;
         // Holds exactly eight bytes, the length of "SaveDate", for comparison.
         byte buf[] = new byte[8];
         boolean notFound = true;

         try
         {
             // The file is opened read-write because the new value is written in place without
             // changing the file length.
             RandomAccessFile raf = new RandomAccessFile(filename, "rw");

             raf.seek(0);

             // parse through file looking for SaveDate tag
             while(notFound)
             {
                 // Running off the end of the file throws EOFException, which the empty catch
                 // below swallows, leaving the file unchanged.
                 byte next = raf.readByte();
                 if(next == 'S')
                 {
                    buf[0] = next;
                    // On a mismatch these seven bytes stay consumed, and scanning resumes after
                    // them.
                    for (int j = 1; j < 8; j++)
                        buf[j] = raf.readByte();
                    if(new String(buf).equals("SaveDate"))
                    {
                       // After "SaveDate" the pointer is on '=', so this is the offset of the
                       // opening quote. For example, with the quote at 100, a 12-character value
                       // at 101 to 112 and the closing quote at 113, the loop leaves the pointer
                       // at 114 and endOfQuote becomes 115.
                       startOfQuote = raf.getFilePointer() + 1;

                       // find the closing quote
                       raf.seek(startOfQuote+1);

                       while(raf.readByte() != '\"');
                       // endOfQuote is two past the closing quote, so endOfQuote - startOfQuote -
                       // 3 is the old value's length: 115 - 100 - 3 = 12 in the example.
                       endOfQuote = raf.getFilePointer() + 1;

                       newDate = getDateTimeString();
                       // An old value shorter than 12 characters takes only as many digits as fit.
                       newDate = newDate.substring(0, (int) Math.min(newDate.length(), endOfQuote - startOfQuote - 3));
                       // update saveDate
                       raf.seek(startOfQuote + 1);
                       // getDateTimeString() yields 12 digits, so the value becomes at most twelve
                       // digits and a closing quote. With an old value of 14 characters, the two
                       // leftover positions are filled with blanks.
                       raf.write(newDate.getBytes());
                       // In the 12-character example this lands on the old closing quote at 113,
                       // and the blank loop below writes nothing because j starts at 115.
                       raf.write('\"');

                       // fill out with blanks
                       for(long j = raf.getFilePointer() + 1; j < endOfQuote; j++)
                          raf.write(' ');

                       // Only the first SaveDate match is rewritten.
                       notFound = false;
                    }
                 }
               }
               // Reached only when a match was found; the end of the file throws before this
               // point.
               raf.close();
         }
         catch(IOException e) {}
    }

    //----------------------------------------------------------
    //----------------------------------------------------------
    String getSingleAttribute(Element base, String elementName, String attributeName)
    {
        // Only the first child with this name is looked at.
        Element child = base.getChild(elementName);
        if (child == null)
        {
            // A missing child gives an empty string, the same result as a missing attribute.
            return "";
        }

        return PpmUtils.getStringAttribute(child, attributeName, "");
    }

    /**
     * The text comes from the "ConfigFile" attribute.
     */
    void extractConfigNode(Element base, PrinterTree configNode)
    {
        configNode.setText(getSingleAttribute(base, "ConfigNode", "ConfigFile"));
        // Forces type 0, the same value that sends entries here from extractPrinterDatabase.
        configNode.setType(0);
    }


    void extractFolderNode(Element base, PrinterTree folderNode)
    {
        folderNode.setText(getSingleAttribute(base, "FolderNode", "name"));
    }


    /**
     * Always attaches new serial and modem settings to the node, even when the XML lacks those
     * elements, so the node never ends up without them. Missing attributes fall back to the
     * defaults given here.
     */
    void extractPrinterNode(Element base, PrinterTree printerNode)
    {
        PrinterProperties prop = new PrinterProperties();
        ModemProperties mp     =  new ModemProperties();
        PmaSerialSettings pss  = new PmaSerialSettings();

        Element printerNodeElem = base.getChild("PrinterNode");
        if (printerNodeElem != null)
        {
            Element propertyElem = printerNodeElem.getChild("PrinterProperty");
            if (propertyElem != null)
            {
                prop.setName(PpmUtils.getStringAttribute(propertyElem, "name", ""));
                prop.setDescription(PpmUtils.getStringAttribute(propertyElem, "description", ""));
                // The three passwords are decrypted in the order user, root, telnet root, the same
                // order appendPrinterNode encrypts them, after the key reset in
                // extractPrinterDatabase.
                prop.setUserPassword(SecurityCheck.decrypt(PpmUtils.getStringAttribute(propertyElem, "userPassword", "")));
                prop.setRootPassword(SecurityCheck.decrypt(PpmUtils.getStringAttribute(propertyElem, "rootPassword", "")));
                prop.setTelnetRootPassword(SecurityCheck.decrypt(PpmUtils.getStringAttribute(propertyElem, "telnetRootPassword", "")));
                prop.setRootPasswordEnabled(PpmUtils.getBooleanAttribute(propertyElem, "rootPasswordEnabled", false));
                prop.setAccessMethod(PpmUtils.getIntAttribute(propertyElem, "accessMethod", 0));
                prop.setDownloadTimeout(PpmUtils.getIntAttribute(propertyElem, "downloadTimeout", 0));
                // Unlike the other numeric fields, a missing initial delay defaults to 60, not 0.
                prop.setDownloadInitialDelay(PpmUtils.getIntAttribute(propertyElem, "downloadInitialDelay", 60));
                prop.setIpAddress(PpmUtils.getStringAttribute(propertyElem, "ipAddress", ""));
                prop.setTcpPort(PpmUtils.getIntAttribute(propertyElem, "tcpPort", 0));
                prop.setTimeOut(PpmUtils.getIntAttribute(propertyElem, "timeOut", 0));
                // The stored int is narrowed to a byte, so values outside -128 to 127 wrap.
                prop.setDownloadMode((byte)PpmUtils.getIntAttribute(propertyElem, "downloadMode", 0));
                prop.showRibbonStatus = PpmUtils.getBooleanAttribute(propertyElem, "showRibbonStatus", false);
                prop.setWirelessAntennaSide(PpmUtils.getBooleanAttribute(propertyElem, "wirelessAntennaSide", false));
                prop.setCDPPresent(PpmUtils.getBooleanAttribute(propertyElem, "cdpPresent", false));

                //Get Serial Number
                prop.serialnumber = PpmUtils.getStringAttribute(propertyElem, "serialNumber","");

                Element settingsElem = propertyElem.getChild("SerialSettings");
                if (settingsElem != null)
                {
                    pss.setPortNum(PpmUtils.getIntAttribute(settingsElem, "portNum", 0));
                    // Each serial field is stored as a symbolic name, for example "BAUD9600", and
                    // mapped back to a value by PmaSerialSettings.
                    pss.setBaudRate(PmaSerialSettings.getBaudRateName(PpmUtils.getStringAttribute(settingsElem, "baudRate", "BAUD9600")));
                    pss.setByteSize(PmaSerialSettings.getByteSizeName(PpmUtils.getStringAttribute(settingsElem, "byteSize", "BYTELEN8")));
                    pss.setParity(PmaSerialSettings.getParityName(PpmUtils.getStringAttribute(settingsElem, "parity", "NOPARITY")));
                    pss.setStopBits(PmaSerialSettings.getStopBitsName(PpmUtils.getStringAttribute(settingsElem, "stopBits", "ONESTOPBIT")));
                }

                settingsElem = propertyElem.getChild("ModemProps");
                if (settingsElem != null)
                {
                     mp.setPhoneNumber(PpmUtils.getStringAttribute(settingsElem, "phoneNumber",""));
                     mp.setCallBackNumber(PpmUtils.getStringAttribute(settingsElem, "callBackNumber",""));
                     mp.setWaitForDialTone(PpmUtils.getBooleanAttribute(settingsElem, "waitForDialTone",false));
                     mp.setEnableCallBack(PpmUtils.getBooleanAttribute(settingsElem, "enableCallBack",false));
                     mp.setShowStatus(PpmUtils.getBooleanAttribute(settingsElem, "showStatus",false));
                     // Flow control and dial method are also stored as names and default to
                     // "FC_XON_XOFF" and "DM_TONE".
                     mp.setFlowControl(ModemProperties.getFlowControlName(
                                       PpmUtils.getStringAttribute(settingsElem,
                                       "flowControl", "FC_XON_XOFF")));
                     mp.setDialMethod(ModemProperties.getDialMethodName(PpmUtils.getStringAttribute(settingsElem, "dialMethod", "DM_TONE")));
                }

            }
        }

        prop.setSerialSettings(pss);
        prop.setModemProps(mp);
        printerNode.setPrinterProperties(prop);

    }

    /**
     * Unlike the other extractors this reads the element directly, so a missing "UpgradeNode"
     * leaves the node's text untouched instead of setting it to empty.
     */
    void extractUpgradeNode(Element base, PrinterTree upgradeNode)
    {
        Element upgradeElem = base.getChild("UpgradeNode");
        if (upgradeElem != null)
            upgradeNode.setText(PpmUtils.getStringAttribute(upgradeElem, "FlashFile",""));
    }

    void extractSubnetNode(Element base, PrinterTree subnetNode)
    {
        subnetNode.setText(getSingleAttribute(base, "SubnetNode", "name"));
    }

    void extractLocatorNode(Element base, PrinterTree locatorNode)
    {
        // A locator node keeps its "state" attribute as text; no state conversion happens.
        locatorNode.setText(getSingleAttribute(base, "PnlocNode", "state"));
    }

    void extractLocatedNode(Element base, PrinterTree locatedNode)
    {
        locatedNode.setText(getSingleAttribute(base, "PnptrsNode", "name"));
    }

    /**
     * Sets both the state, mapped from its stored name, and the text, and only when a "StatusNode"
     * child exists.
     */
    void extractStatusNode(Element base, PrinterTree statusNode)
    {
        Element statusElem = base.getChild("StatusNode");
        if (statusElem != null)
        {
            statusNode.setState(PrinterTree.getStateName(PpmUtils.getStringAttribute(statusElem, "state","")));
            statusNode.setText(PpmUtils.getStringAttribute(statusElem, "text",""));
        }
    }


    Vector extractPrinterDatabase(Document doc)
    {
        // reset the key before decrypting the loaded entries
        SecurityCheck.resetKey();
        Vector vec = new Vector();

        Element root = doc.getRootElement();


        // A document without a Body yields an empty database.
        Element body = root.getChild("Body");
        if (body == null)
        {
            return vec;
        }


        List list = body.getChildren("Entry");
        // With zero entries the loop bound is -1 and nothing is extracted; with one entry only the
        // placeholder exists, so the result is also empty.
        int nodes = list.size();

        // the last entry is the fake node and is skipped
        for (int j = 0; j < nodes - 1; j++)
        {
            PrinterTree printerTree = new PrinterTree();

            Element node = (Element) list.get(j);
            // IDs are stored with a "_" prefix, such as "_42", which getID strips.
            printerTree.setID(getID(PpmUtils.getStringAttribute(node, "id")));
            printerTree.setType(PrinterTree.getTypeName(PpmUtils.getStringAttribute(node, "type")));
            printerTree.setActive(PpmUtils.getBooleanAttribute(node, "active"));
            printerTree.setCollapsed(PpmUtils.getBooleanAttribute(node, "collapsed"));
            printerTree.setNextSiblingID(getID(PpmUtils.getStringAttribute(node, "sibling")));
            printerTree.setFirstChildID(getID(PpmUtils.getStringAttribute(node, "child")));

            // Types 0 to 6 and 8 have their own child element. Any other type, such as 7, keeps
            // only the common attributes read above.
            switch (printerTree.getType())
            {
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
            }

            // The vector keeps document order, which is the order createPdbDom wrote the entries.
            vec.addElement(printerTree);

        }
        return vec;
    }

    //----------------------------------------------------------

    void appendConfigNode(Element base, PrinterTree configNode)
    {
        // The element is attached to the entry before its attribute is set; each append helper
        // below follows the same pattern.
        Element configElem = new Element ("ConfigNode");
        base.addContent(configElem);
        configElem.setAttribute(new Attribute("ConfigFile", configNode.getText()));
    }

    void appendFolderNode(Element base, PrinterTree folderNode)
    {
        Element folderElem = new Element ("FolderNode");
        base.addContent(folderElem);
        folderElem.setAttribute(new Attribute("name", folderNode.getText()));
    }

    /**
     * Mirrors extractPrinterNode attribute for attribute, so any field added here needs a matching
     * read there. The properties, serial settings and modem settings are all used directly, so
     * none may be null.
     */
    void appendPrinterNode(Element base, PrinterTree printerNode)
    {
        Element printerNodeElem = new Element("PrinterNode");
        base.addContent(printerNodeElem);
        PrinterProperties prop = printerNode.getPrinterProperties();
        Element propertyElem = new Element("PrinterProperty");
        printerNodeElem.addContent(propertyElem);
        propertyElem.setAttribute(new Attribute("name", prop.getName()));
        propertyElem.setAttribute(new Attribute("description", prop.getDescription()));
        // Encryption happens in the same user, root, telnet root order that extractPrinterNode
        // uses to decrypt.
        propertyElem.setAttribute(new Attribute("userPassword", SecurityCheck.encrypt(prop.getUserPassword())));
        propertyElem.setAttribute(new Attribute("rootPassword", SecurityCheck.encrypt(prop.getRootPassword())));
        propertyElem.setAttribute(new Attribute("telnetRootPassword", SecurityCheck.encrypt(prop.getTelnetRootPassword())));
        propertyElem.setAttribute(new Attribute("rootPasswordEnabled", setBoolean(prop.getRootPasswordEnabled())));
        propertyElem.setAttribute(new Attribute("accessMethod", setInt(prop.getAccessMethod())));
        propertyElem.setAttribute(new Attribute("downloadTimeout", setInt(prop.getDownloadTimeout())));
        propertyElem.setAttribute(new Attribute("downloadInitialDelay", setInt(prop.getDownloadInitialDelay())));
        propertyElem.setAttribute(new Attribute("ipAddress", prop.getIpAddress()));
        propertyElem.setAttribute(new Attribute("tcpPort", setInt(prop.getTcpPort())));
        propertyElem.setAttribute(new Attribute("timeOut", setInt(prop.getTimeOut())));
        // A byte such as -5 is written as "-5" and read back through getIntAttribute before being
        // narrowed again.
        propertyElem.setAttribute(new Attribute("downloadMode", setByte(prop.getDownloadMode())));
        propertyElem.setAttribute(new Attribute("showRibbonStatus", setBoolean(prop.showRibbonStatus)));
        propertyElem.setAttribute(new Attribute("wirelessAntennaSide", setBoolean(prop.isWirelessAntennaSide())));
        propertyElem.setAttribute(new Attribute("cdpPresent", setBoolean(prop.isCDP())));
        
        propertyElem.setAttribute(new Attribute("serialNumber", prop.serialnumber));
        
        
        PmaSerialSettings pss = prop.getSerialSettings();

        Element serialElem = new Element("SerialSettings");
        propertyElem.addContent(serialElem);
        serialElem.setAttribute(new Attribute("portNum", setInt(pss.getPortNum())));
        // Each serial value is turned into its symbolic name, which extractPrinterNode maps back.
        serialElem.setAttribute(new Attribute("baudRate", PmaSerialSettings.setBaudRateName(pss.getBaudRate())));
        serialElem.setAttribute(new Attribute("byteSize", PmaSerialSettings.setByteSizeName(pss.getByteSize())));
        serialElem.setAttribute(new Attribute("parity", PmaSerialSettings.setParityName(pss.getParity())));
        serialElem.setAttribute(new Attribute("stopBits", PmaSerialSettings.setStopBitsName(pss.getStopBits())));

        ModemProperties mp = prop.getModemProps();

        Element modemElem = new Element ("ModemProps");
        propertyElem.addContent(modemElem);

        modemElem.setAttribute(new Attribute("phoneNumber", mp.getPhoneNumber()));
        modemElem.setAttribute(new Attribute("callBackNumber", mp.getCallBackNumber()));
        modemElem.setAttribute(new Attribute("waitForDialTone", setBoolean(mp.getWaitForDialTone())));
        modemElem.setAttribute(new Attribute("enableCallBack", setBoolean(mp.getEnableCallBack())));
        modemElem.setAttribute(new Attribute("showStatus", setBoolean(mp.getShowStatus())));
        // Flow control and dial method are written as names, matching the lookups on load.
        modemElem.setAttribute(new Attribute("flowControl", ModemProperties.setFlowControlName(mp.getFlowControl())));
        modemElem.setAttribute(new Attribute("dialMethod", ModemProperties.setDialMethodName(mp.getDialMethod())));
    }

    void appendUpgradeNode(Element base, PrinterTree upgradeNode)
    {
        Element upgradeElem = new Element("UpgradeNode");
        base.addContent(upgradeElem);
        upgradeElem.setAttribute(new Attribute("FlashFile", upgradeNode.getText()));
    }

    void appendSubnetNode(Element base, PrinterTree subnetNode)
    {
        Element subnetElem = new Element ("SubnetNode");
        base.addContent(subnetElem);
        subnetElem.setAttribute(new Attribute("name", subnetNode.getText()));
    }

    void appendLocatorNode(Element base, PrinterTree locatorNode)
    {
        Element locatorElem = new Element ("PnlocNode");
        base.addContent(locatorElem);
        locatorElem.setAttribute(new Attribute("state", locatorNode.getText()));
    }

    void appendLocatedNode(Element base, PrinterTree locatedNode)
    {
        Element locatedElem = new Element ("PnptrsNode");
        base.addContent(locatedElem);
        locatedElem.setAttribute(new Attribute("name", locatedNode.getText()));
    }

    void appendStatusNode(Element base, PrinterTree statusNode)
    {
        Element statusElem = new Element("StatusNode");
        base.addContent(statusElem);
        // The state is written as its symbolic name, and extractStatusNode converts it back with
        // getStateName.
        statusElem.setAttribute(new Attribute("state", PrinterTree.setStateName(statusNode.getState())));
        statusElem.setAttribute(new Attribute("text", statusNode.getText()));
    }



    /**
     * Writes one "Entry" with the attributes every node has, then hands off by type to the
     * matching append helper. Types without a case get only the common attributes, the same set
     * that extractPrinterDatabase handles.
     */
    void appendDataBase (Element base, PrinterTree printerTreeNode)
    {
        Element node = new Element("Entry");
        base.addContent(node);
        // IDs get a "_" prefix, so 42 is written as "_42" and -1 as "_-1".
        node.setAttribute(new Attribute("id", setID(printerTreeNode.getID())));
        node.setAttribute(new Attribute("type", PrinterTree.setTypeName(printerTreeNode.getType())));
        node.setAttribute(new Attribute("active", setBoolean(printerTreeNode.isActive())));
        node.setAttribute(new Attribute("collapsed", setBoolean(printerTreeNode.isCollapsed())));
        node.setAttribute(new Attribute("sibling", setID(printerTreeNode.getNextSiblingID())));
        node.setAttribute(new Attribute("child", setID(printerTreeNode.getFirstChildID()) ));

        switch (printerTreeNode.getType())
        {
            case 0:
               appendConfigNode(node, printerTreeNode);
            break;
            case 1:
               appendFolderNode(node, printerTreeNode);
            break;
            case 2:
               appendPrinterNode(node, printerTreeNode);
            break;
            case 3:
               appendUpgradeNode(node, printerTreeNode);
            break;
            case 4:
               appendSubnetNode(node, printerTreeNode);
            break;
            case 5:
               appendLocatorNode(node, printerTreeNode);
            break;
            case 6:
               appendLocatedNode( node, printerTreeNode);
            break;
            case 8:
               appendStatusNode(node, printerTreeNode);
            break;
        }
    }


   String getDateTimeString()
   {
      Date date = new Date();
      // Two-digit year then month, day, hour, minute and second, giving 12 digits; for example, 5
      // March 2024 at 14:07:09 becomes "240305140709".
      DateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
      return sdf.format(date);
   }

   String getTimeString()
   {
      Date date = new Date();
      // Uses the default locale, so the format and length of the text vary by platform.
      DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
      return df.format(date);
   }

   // Build the printer database document
   Document createPdbDom(Vector db)
   {
      Element root = new Element("PtnxPpmPrinterDatabase");
      Document doc = new Document(root);
      // Both root attributes are set on every save, so each saved file carries its own save time.
      root.setAttribute(new Attribute("Version", version));
      root.setAttribute(new Attribute("SaveDate", getDateTimeString()));

      Element header = new Element("Header");
      // The header is written empty; loading never reads it.
      root.addContent(header);

      Element body = new Element("Body");
      root.addContent(body);

      int len = db.size();

      // reset the key before encrypting the entries
      SecurityCheck.resetKey();
      for (int i = 0; i < len; i++)
         appendDataBase(body, (PrinterTree) db.elementAt(i));

      // Always appended last; extractPrinterDatabase relies on this and drops the final entry.
      insertFakeNode(body);

      return doc;
   }


   /**
    * Builds a folder-type entry with ID -1 and no sibling or child, so it sits outside the linked
    * tree.
    */
   void insertFakeNode(Element body)
   {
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

   String setID(int id)
   {
       Integer i = new Integer(id);
       // Integer.toString keeps the minus sign, so the string is "_" followed by the signed
       // number.
       return "_" + i.toString();
   }

   /**
    * Drops the first character whatever it is and parses the rest in base 10. For example, "_42"
    * gives 42, and a non-numeric remainder throws NumberFormatException.
    */
   int getID(String id)
    {
        StringBuffer sb = new StringBuffer();
        for ( int i = 1 ; i < id.length(); i++ )
        {
            sb.append(id.charAt(i));
        }

        Integer i = new Integer(sb.toString());
        return i.intValue();

    }
    String setBoolean(boolean b)
    {
        // Writes "True" or "False" with capital first letters, the spelling getBoolean expects.
        if(b == true)
            return "True" ;
        else return "False";

    }

    boolean getBoolean(String b)
    {
    // Only the exact string "True" is true, so "true" or "TRUE" give false. A null argument
    // throws.
    if (b.equals("True") )
        return true;
    else return false ;
    }


    String setInt(int value)
    {
        Integer i = new Integer(value);
        return i.toString();
    }

    int getInt(String value)
    {

        // Parses a signed base-10 int and throws NumberFormatException on anything else.
        Integer i = new Integer(value);
        return i.intValue();

    }

    String setByte(byte data)
    {
       // Byte.toString gives the signed value in the range -128 to 127.
       Byte b = new Byte(data);

       return b.toString();
    }

    byte getByte(String data)
    {
       // Text outside the byte range -128 to 127, such as "200", throws NumberFormatException
       // instead of wrapping.
       Byte b = new Byte(data);
       return b.byteValue();
    }

    //----------------------------------------------------------
}//end XmlPdb

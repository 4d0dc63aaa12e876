package com.dalvivik.pma.pdb;

import com.dalvivik.pma.ctrlport.ModemProperties;
import com.dalvivik.pma.ctrlport.PmaSerialSettings;
import com.dalvivik.pma.messages.ActionLog;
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

public class PrinterDatabase {

    Vector trees;
    String version = "1.0";
    String filePath = null;

    /**
     * Constructor
     *
     * @param filePath Printer database file path
     */
    public PrinterDatabase(String filePath) {
	this.trees = new Vector();
	this.filePath = filePath;
    }

    /**
     * Constructor
     *
     * @param filePath Printer database file path
     * @param trees Trees of printers and folders in file
     */
    public PrinterDatabase(String filePath, Vector trees) {
	this.filePath = filePath;
	this.trees = trees;
    }

    /**
     * Set the trees
     *
     * @param trees Trees of printers and folders in file
     */
    public void setTrees(Vector trees) {
	this.trees = trees;
    }

    /**
     * Get the trees
     *
     * @return Trees of printers and folders in file
     */
    public Vector getTrees() {
	return this.trees;
    }

    /**
     * Load printer database
     *
     * @return true if failure, false otherwise
     */
    public boolean load() {
	Document doc = readDocument();
	if (doc == null) {
	    System.err.println("Error:  Could not create PrinterDatabase");
	    return true;
	}
	trees = parseTrees(doc);
	return false;
    }

    /**
     * Save printer database
     *
     * @return true if failure, false otherwise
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
     * Write printer database to file
     *
     * @param doc XML document to save
     */
    void writeDocument(Document doc) throws IOException {
	Writer out;
	if ("off".equals(System.getProperty("GZipPdb", "off"))) {
	    out = new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8");
	} else {
	    FileOutputStream fileOut = new FileOutputStream(filePath);
	    GZIPOutputStream gzipOut = new GZIPOutputStream(fileOut);
	    out = new OutputStreamWriter(gzipOut, "UTF-8");
	}
	XMLOutputter serializer = new XMLOutputter("  ", true, "UTF-8");
	serializer.output(doc, out);
	out.close();
    }

    /**
     * Read printer database from file
     *
     * @return Document of parsed database, null on failure
     */
    Document readDocument() {
	Document doc = null;
	File file = new File(filePath);
	if (!file.exists()) {
	    Vector emptyTree = new Vector();
	    doc = buildDocument(emptyTree);
	} else {
	    try {
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
		if (this.isXmlFormat() == true) {//plain xml format
		    try {
			doc = builder.build(new File(filePath));
		    } catch (JDOMException ex) {
			updateSaveDate();
			try {
			    doc = builder.build(new File(filePath));
			} catch (JDOMException jde) {
			    System.out.println("Error: " + ex);
			    return null;
			}
		    }
		} else { //compressed format
		    FileInputStream compressedIn = new FileInputStream(filePath);
		    doc = builder.build(new GZIPInputStream(compressedIn));
		}
	    } catch (Exception e) {
		System.out.println("Error: " + e);
		return null;
	    }
	}

	return doc;
    }

    /**
     * check if the pdb file is xml format or binary format
     */
    private boolean isXmlFormat() {
	BufferedReader fileIn = null;
	try {
	    fileIn = new BufferedReader(new FileReader(filePath));
	    String strFile = fileIn.readLine();
	    if ((strFile.substring(2, 5)).equals("xml")) {
		return true;
	    }
	} catch (IOException ex) {
	}
	return false;
    }

    /**
     * update the SaveDate field of an xml format file
     */
    private void updateSaveDate() {
	RandomAccessFile rand = null;
	boolean more;
	long endPos, startPos;
	byte buf[] = new byte[8];

	try {
	    more = true;
	    endPos = 0;
	    startPos = 0;

	    rand = new RandomAccessFile(filePath, "rw");

	    rand.seek(0);
	    while (more) {
		byte ch = rand.readByte();
		if (ch == 'S') {
		    buf[0] = ch;
		    for (int i = 1; i < 8; i++) {
			buf[i] = rand.readByte();
		    }
		    String str = new String(buf);
		    if (str.equals("SaveDate")) {
			startPos = rand.getFilePointer() + 1;
			rand.seek(startPos + 1); //1 for quotes
			while (rand.readByte() != '"') {
			}
			endPos = rand.getFilePointer() + 1; //1 for quotes

			str = formatSaveDate();
			rand.seek(startPos + 1); //1 for quotes
			rand.write(str.getBytes()); //write save date
			rand.write('"'); //write quotes

			//fill the rest of the old value with spaces
			for (long i = rand.getFilePointer() + 1; i < endPos; i++) {
			    rand.write(' ');
			}
			more = false;
		    }
		}
	    }
	    rand.close();
	} catch (IOException ex) {
	}
    }

    /**
     * Get an attribute from a child of the given element
     *
     * @param ele Element with the child
     * @param childName Tag of the child
     * @param attName Attribute to read from the child
     * @return Attribute string, "" if not found
     */
    String getChildAttribute(Element ele, String childName, String attName) {
	String str;
	Element child;

	child = ele.getChild(childName);
	if (child == null) {
	    return "";
	}
	str = PpmUtils.getStringAttribute(child, attName, "");
	return str;
    }

    /**
     * Read node-specific data from given element
     *
     * @param ele Element in parsed XML document to read
     * @param tree PrinterTree to fill in
     */
    void readConfigNode(Element ele, PrinterTree tree) {
	tree.setText(getChildAttribute(ele, "ConfigNode", "ConfigFile"));
    }

    /**
     * Read node-specific data from given element
     *
     * @param ele Element in parsed XML document to read
     * @param tree PrinterTree to fill in
     */
    void readFolderNode(Element ele, PrinterTree tree) {
	tree.setText(getChildAttribute(ele, "FolderNode", "name"));
    }

    /**
     * Read node-specific data from given element
     *
     * @param ele Element in parsed XML document to read
     * @param tree PrinterTree instance to fill in
     */
    void readPrinterNode(Element ele, PrinterTree tree) {
	PrinterProperties props = new PrinterProperties();
	ModemProperties modemProps = new ModemProperties();
	PmaSerialSettings serialSettings = new PmaSerialSettings();

	Element printerNode = ele.getChild("PrinterNode");
	if (printerNode != null) {
	    Element ptrProperty = printerNode.getChild("PrinterProperty");
	    if (ptrProperty != null) {
		props.setName(PpmUtils.getStringAttribute(ptrProperty, "name", ""));
		props.setDescription(PpmUtils.getStringAttribute(ptrProperty, "description", ""));
		props.setUserPassword(ActionLog.decode(PpmUtils.getStringAttribute(ptrProperty, "userPassword", "")));
		props.setRootPassword(ActionLog.decode(PpmUtils.getStringAttribute(ptrProperty, "rootPassword", "")));
		props.setTelnetRootPassword(ActionLog.decode(PpmUtils.getStringAttribute(ptrProperty, "telnetRootPassword", "")));
		props.setGuestPassword(ActionLog.decode(PpmUtils.getStringAttribute(ptrProperty, "guestPassword", "")));
		props.setRootPasswordEnabled(PpmUtils.getBooleanAttribute(ptrProperty, "rootPasswordEnabled", false));
		props.setAccessMethod(PpmUtils.getIntAttribute(ptrProperty, "accessMethod", 0));
		props.setDownloadTimeout(PpmUtils.getIntAttribute(ptrProperty, "downloadTimeout", 0));
		props.setDownloadInitialDelay(PpmUtils.getIntAttribute(ptrProperty, "downloadInitialDelay", 60));
		props.setIpAddress(PpmUtils.getStringAttribute(ptrProperty, "ipAddress", ""));
		props.setTcpPort(PpmUtils.getIntAttribute(ptrProperty, "tcpPort", 0));
		props.setTimeOut(PpmUtils.getIntAttribute(ptrProperty, "timeOut", 0));
                props.setDownloadMode((byte)PpmUtils.getIntAttribute(ptrProperty, "downloadMode", 0));
                props.showRibbonStatus = PpmUtils.getBooleanAttribute(ptrProperty, "showRibbonStatus", false);
		props.setWirelessAntennaSide(PpmUtils.getBooleanAttribute(ptrProperty, "wirelessAntennaSide", false));
		props.setCDPPresent(PpmUtils.getBooleanAttribute(ptrProperty, "cdpPresent", false));

		Element serialProps = ptrProperty.getChild("SerialSettings");
		if (serialProps != null) {
		    serialSettings.setPortNum(PpmUtils.getIntAttribute(serialProps, "portNum", 0));
		    serialSettings.setBaudRate(PmaSerialSettings.getBaudRateName(PpmUtils.getStringAttribute(serialProps, "baudRate", "BAUD9600")));
		    serialSettings.setByteSize(PmaSerialSettings.getByteSizeName(PpmUtils.getStringAttribute(serialProps, "byteSize", "BYTELEN8")));
		    serialSettings.setParity(PmaSerialSettings.getParityName(PpmUtils.getStringAttribute(serialProps, "parity", "NOPARITY")));
		    serialSettings.setStopBits(PmaSerialSettings.getStopBitsName(PpmUtils.getStringAttribute(serialProps, "stopBits", "ONESTOPBIT")));
		}

		Element modemElement = ptrProperty.getChild("ModemProps");
		if (modemElement != null) {
		    modemProps.setPhoneNumber(PpmUtils.getStringAttribute(modemElement, "phoneNumber", ""));
		    modemProps.setCallBackNumber(PpmUtils.getStringAttribute(modemElement, "callBackNumber", ""));
		    modemProps.setWaitForDialTone(PpmUtils.getBooleanAttribute(modemElement, "waitForDialTone", false));
		    modemProps.setEnableCallBack(PpmUtils.getBooleanAttribute(modemElement, "enableCallBack", false));
		    modemProps.setShowStatus(PpmUtils.getBooleanAttribute(modemElement, "showStatus", false));
		    modemProps.setFlowControl(ModemProperties.getFlowControlName(PpmUtils.getStringAttribute(modemElement, "flowControl", "FC_XON_XOFF")));
		    modemProps.setDialMethod(ModemProperties.getDialMethodName(PpmUtils.getStringAttribute(modemElement, "dialMethod", "DM_TONE")));
		}
	    }
	}
	props.setSerialSettings(serialSettings);
	props.setModemProps(modemProps);
	tree.setPrinterProperties(props);
    }

    /**
     * Read node-specific data from given element
     *
     * @param ele Element in parsed XML document to read
     * @param tree PrinterTree instance to fill in
     */
    void readUpgradeNode(Element ele, PrinterTree tree) {
	String flashFile, downloadMode;

	Element upgradeNode = ele.getChild("UpgradeNode");
	if (upgradeNode != null) {
	    flashFile = PpmUtils.getStringAttribute(upgradeNode, "FlashFile", "");
	    downloadMode = PpmUtils.getStringAttribute(upgradeNode, "DownloadMode", "");
	    tree.setText(flashFile);
	    tree.setDownloadMode(PrinterTree.getDownloadModeName(downloadMode));
	}
    }

    /**
     * Read node-specific data from given element
     *
     * @param ele Element in parsed XML document to read
     * @param tree PrinterTree to fill in
     */
    void readSubnetNode(Element ele, PrinterTree tree) {
	String name;

	name = getChildAttribute(ele, "SubnetNode", "name");
	tree.setText(name);
    }

    /**
     * Read node-specific data from given element
     *
     * @param ele Element in parsed XML document to read
     * @param tree PrinterTree to fill in
     */
    void readPnlocNode(Element ele, PrinterTree tree) {
	String name;

	name = getChildAttribute(ele, "PnlocNode", "state");
	tree.setText(name);
    }

    /**
     * Read node-specific data from given element
     *
     * @param ele Element in parsed XML document to read
     * @param tree PrinterTree to fill in
     */
    void readPnptrsNode(Element ele, PrinterTree tree) {
	String name;

	name = getChildAttribute(ele, "PnptrsNode", "name");
	tree.setText(name);
    }

    /**
     * Read node-specific data from given element
     *
     * @param ele Element in parsed XML document to read
     * @param tree PrinterTree to fill in
     */
    void readStatusNode(Element ele, PrinterTree tree) {
	String state, text;

	Element statusNode = ele.getChild("StatusNode");
	if (statusNode != null) {
	    state = PpmUtils.getStringAttribute(statusNode, "state", "");
	    text = PpmUtils.getStringAttribute(statusNode, "text", "");
	    tree.setState(PrinterTree.getStateName(state));
	    tree.setText(text);
	}
    }

    /**
     * Parse the given document and read all PrinterTrees into the database
     *
     * @param doc Parsed printer database document
     * @return Vector of PrinterTrees read from the document
     */
    Vector parseTrees(Document doc) {
	ActionLog.reset();
	Element root, body, ele;
	Vector trees;
	PrinterTree tree;
	int id, type;
	String id_str, type_str;

	trees = new Vector();

	root = doc.getRootElement();
	body = root.getChild("Body");
	if (body == null) {
	    return trees;
	}

	List children = body.getChildren("Entry");
	int count = children.size();

	// the last entry is the sentinel node and is skipped
	for (int i = 0; i < count - 1; i++) {
	    tree = new PrinterTree();
	    ele = (Element) children.get(i);

	    id_str = PpmUtils.getStringAttribute(ele, "id");
	    id = idFromString(id_str);
	    tree.setID(id);

	    type_str = PpmUtils.getStringAttribute(ele, "type");
	    type = PrinterTree.getTypeName(type_str);
	    tree.setType(type);

	    tree.setActive(PpmUtils.getBooleanAttribute(ele, "active"));

	    tree.setCollapsed(PpmUtils.getBooleanAttribute(ele, "collapsed"));

	    id_str = PpmUtils.getStringAttribute(ele, "sibling");
	    id = idFromString(id_str);
	    tree.setNextSiblingID(id);

	    id_str = PpmUtils.getStringAttribute(ele, "child");
	    id = idFromString(id_str);
	    tree.setFirstChildID(id);

	    switch (tree.getType()) {
		case 0:
		    readConfigNode(ele, tree);
		    break;
		case 1:
		    readFolderNode(ele, tree);
		    break;
		case 2:
		    readPrinterNode(ele, tree);
		    break;
		case 3:
		    readUpgradeNode(ele, tree);
		    break;
		case 4:
		    readSubnetNode(ele, tree);
		    break;
		case 5:
		    readPnlocNode(ele, tree);
		    break;
		case 6:
		    readPnptrsNode(ele, tree);
		    break;
		case 8:
		    readStatusNode(ele, tree);
		    break;
	    }
	    trees.addElement(tree);
	}

	return trees;
    }

    /**
     * Write node-specific data to given element
     *
     * @param ele Element in parsed XML document to write to
     * @param tree PrinterTree to read from
     */
    void writeConfigNode(Element ele, PrinterTree tree) {
	Element nodeEle;

	nodeEle = new Element("ConfigNode");
	ele.addContent(nodeEle);
	nodeEle.setAttribute(new Attribute("ConfigFile", tree.getText()));
    }

    /**
     * Write node-specific data to given element
     *
     * @param ele Element in parsed XML document to write to
     * @param tree PrinterTree to read from
     */
    void writeFolderNode(Element ele, PrinterTree tree) {
	Element nodeEle;

	nodeEle = new Element("FolderNode");
	ele.addContent(nodeEle);
	nodeEle.setAttribute(new Attribute("name", tree.getText()));
    }

    /**
     * Write node-specific data to given element
     *
     * @param ele Element in parsed XML document to write to
     * @param tree PrinterTree to read from
     */
    void writePrinterNode(Element ele, PrinterTree tree) {
	PrinterProperties props;
	ModemProperties modemProps;
	PmaSerialSettings serialSettings;
	Element nodeEle, ptrProperty, serialProps, modemElement;

	nodeEle = new Element("PrinterNode");
	ele.addContent(nodeEle);

	props = tree.getPrinterProperties();

	ptrProperty = new Element("PrinterProperty");
	nodeEle.addContent(ptrProperty);

	ptrProperty.setAttribute(new Attribute("name", props.getName()));
	ptrProperty.setAttribute(new Attribute("description", props.getDescription()));
	ptrProperty.setAttribute(new Attribute("userPassword", ActionLog.encode(props.getUserPassword())));
	ptrProperty.setAttribute(new Attribute("rootPassword", ActionLog.encode(props.getRootPassword())));
	ptrProperty.setAttribute(new Attribute("telnetRootPassword", ActionLog.encode(props.getTelnetRootPassword())));
	ptrProperty.setAttribute(new Attribute("guestPassword", ActionLog.encode(props.getGuestPassword())));
	ptrProperty.setAttribute(new Attribute("rootPasswordEnabled", booleanToString(props.getRootPasswordEnabled())));
	ptrProperty.setAttribute(new Attribute("accessMethod", intToString(props.getAccessMethod())));
	ptrProperty.setAttribute(new Attribute("downloadTimeout", intToString(props.getDownloadTimeout())));
	ptrProperty.setAttribute(new Attribute("downloadInitialDelay", intToString(props.getDownloadInitialDelay())));
	ptrProperty.setAttribute(new Attribute("ipAddress", props.getIpAddress()));
	ptrProperty.setAttribute(new Attribute("tcpPort", intToString(props.getTcpPort())));
	ptrProperty.setAttribute(new Attribute("timeOut", intToString(props.getTimeOut())));
        ptrProperty.setAttribute(new Attribute("downloadMode", byteToString(props.getDownloadMode())));
	ptrProperty.setAttribute(new Attribute("showRibbonStatus", booleanToString(props.showRibbonStatus)));
	ptrProperty.setAttribute(new Attribute("wirelessAntennaSide", booleanToString(props.isWirelessAntennaSide())));
	ptrProperty.setAttribute(new Attribute("cdpPresent", booleanToString(props.isCDP())));

	serialSettings = props.getSerialSettings();
	serialProps = new Element("SerialSettings");
	ptrProperty.addContent(serialProps);

	serialProps.setAttribute(new Attribute("portNum", intToString(serialSettings.getPortNum())));
	serialProps.setAttribute(new Attribute("baudRate", PmaSerialSettings.setBaudRateName(serialSettings.getBaudRate())));
	serialProps.setAttribute(new Attribute("byteSize", PmaSerialSettings.setByteSizeName(serialSettings.getByteSize())));
	serialProps.setAttribute(new Attribute("parity", PmaSerialSettings.setParityName(serialSettings.getParity())));
	serialProps.setAttribute(new Attribute("stopBits", PmaSerialSettings.setStopBitsName(serialSettings.getStopBits())));

	modemProps = props.getModemProps();
	modemElement = new Element("ModemProps");
	ptrProperty.addContent(modemElement);

	modemElement.setAttribute(new Attribute("phoneNumber", modemProps.getPhoneNumber()));
	modemElement.setAttribute(new Attribute("callBackNumber", modemProps.getCallBackNumber()));
	modemElement.setAttribute(new Attribute("waitForDialTone", booleanToString(modemProps.getWaitForDialTone())));
	modemElement.setAttribute(new Attribute("enableCallBack", booleanToString(modemProps.getEnableCallBack())));
	modemElement.setAttribute(new Attribute("showStatus", booleanToString(modemProps.getShowStatus())));
	modemElement.setAttribute(new Attribute("flowControl", ModemProperties.setFlowControlName(modemProps.getFlowControl())));
	modemElement.setAttribute(new Attribute("dialMethod", ModemProperties.setDialMethodName(modemProps.getDialMethod())));
    }

    /**
     * Write node-specific data to given element
     *
     * @param ele Element in parsed XML document to write to
     * @param tree PrinterTree to read from
     */
    void writeUpgradeNode(Element ele, PrinterTree tree) {
	Element nodeEle;

	nodeEle = new Element("UpgradeNode");
	ele.addContent(nodeEle);
	nodeEle.setAttribute(new Attribute("FlashFile", tree.getText()));
	nodeEle.setAttribute(new Attribute("DownloadMode", PrinterTree.setDownloadModeName(tree.getDownloadMode())));
    }

    /**
     * Write node-specific data to given element
     *
     * @param ele Element in parsed XML document to write to
     * @param tree PrinterTree to read from
     */
    void writeSubnetNode(Element ele, PrinterTree tree) {
	Element nodeEle;

	nodeEle = new Element("SubnetNode");
	ele.addContent(nodeEle);
	nodeEle.setAttribute(new Attribute("name", tree.getText()));
    }

    /**
     * Write node-specific data to given element
     *
     * @param ele Element in parsed XML document to write to
     * @param tree PrinterTree to read from
     */
    void writePnlocNode(Element ele, PrinterTree tree) {
	Element nodeEle;

	nodeEle = new Element("PnlocNode");
	ele.addContent(nodeEle);
	nodeEle.setAttribute(new Attribute("state", tree.getText()));
    }

    /**
     * Write node-specific data to given element
     *
     * @param ele Element in parsed XML document to write to
     * @param tree PrinterTree to read from
     */
    void writePnptrsNode(Element ele, PrinterTree tree) {
	Element nodeEle;

	nodeEle = new Element("PnptrsNode");
	ele.addContent(nodeEle);
	nodeEle.setAttribute(new Attribute("name", tree.getText()));
    }

    /**
     * Write node-specific data to given element
     *
     * @param ele Element in parsed XML document to write to
     * @param tree PrinterTree to read from
     */
    void writeStatusNode(Element ele, PrinterTree tree) {
	Element nodeEle;

	nodeEle = new Element("StatusNode");
	ele.addContent(nodeEle);
	nodeEle.setAttribute(new Attribute("state", PrinterTree.setStateName(tree.getState())));
	nodeEle.setAttribute(new Attribute("text", tree.getText()));
    }

    /**
     * Write a tree entry to the document
     *
     * @param ele Body of database
     * @param tree PrinterTree to output
     */
    void writeEntry(Element ele, PrinterTree tree) {
	Element nodeEle;
	String id;

	nodeEle = new Element("Entry");
	ele.addContent(nodeEle);

	id = idToString(tree.getID());
	nodeEle.setAttribute(new Attribute("id", id));
	nodeEle.setAttribute(new Attribute("type", PrinterTree.setTypeName(tree.getType())));
	nodeEle.setAttribute(new Attribute("active", booleanToString(tree.isActive())));
	nodeEle.setAttribute(new Attribute("collapsed", booleanToString(tree.isCollapsed())));

	id = idToString(tree.getNextSiblingID());
	nodeEle.setAttribute(new Attribute("sibling", id));

	id = idToString(tree.getFirstChildID());
	nodeEle.setAttribute(new Attribute("child", id));

	switch (tree.getType()) {
	    case 0:
		writeConfigNode(nodeEle, tree);
		break;
	    case 1:
		writeFolderNode(nodeEle, tree);
		break;
	    case 2:
		writePrinterNode(nodeEle, tree);
		break;
	    case 3:
		writeUpgradeNode(nodeEle, tree);
		break;
	    case 4:
		writeSubnetNode(nodeEle, tree);
		break;
	    case 5:
		writePnlocNode(nodeEle, tree);
		break;
	    case 6:
		writePnptrsNode(nodeEle, tree);
		break;
	    case 8:
		writeStatusNode(nodeEle, tree);
		break;
	}
    }

    /**
     * Convert current date to short string
     *
     * @return Short date string
     */
    String formatSaveDate() {
	Date date;
	SimpleDateFormat formatter;
	String dateStr;

	date = new Date();
	formatter = new SimpleDateFormat("yyMMddHHmmss");
	dateStr = formatter.format(date);
	return dateStr;
    }

    String formatDateTime() {
	Date date;
	DateFormat formatter;
	String dateStr;

	date = new Date();
	formatter = DateFormat.getDateTimeInstance(
		DateFormat.LONG, DateFormat.LONG);
	dateStr = formatter.format(date);
	return dateStr;
    }

    /**
     * Build XML document from PrinterTrees
     *
     * @param trees Vector of trees to output
     * @return Document representing the given trees
     */
    Document buildDocument(Vector trees) {
	Element root = new Element("PtnxPpmPrinterDatabase");
	Document doc = new Document(root);

	root.setAttribute(new Attribute("Version", version));
	root.setAttribute(new Attribute("SaveDate", formatSaveDate()));
	root.addContent(new Element("Header"));

	Element body = new Element("Body");
	root.addContent(body);

	int count = trees.size();
	ActionLog.reset();
	for (int i = 0; i < count; i++) {
	    writeEntry(body, (PrinterTree) trees.elementAt(i));
	}
	writeSentinelEntry(body);
	return doc;
    }

    /**
     * Write a sentinel printer tree entry
     *
     * @param ele Body of database
     */
    void writeSentinelEntry(Element ele) {
	PrinterTree tree = new PrinterTree();
	tree.setID(-1);
	tree.setType(1);
	tree.setActive(false);
	tree.setCollapsed(false);
	tree.setNextSiblingID(-1);
	tree.setFirstChildID(-1);
	tree.setText("Fake Node");
	this.writeEntry(ele, tree);
    }

    /**
     * Convert int node ID to string
     *
     * @param id Printer tree node ID
     * @return String representation of ID
     */
    String idToString(int id) {
	Integer integer = new Integer(id);
	return new StringBuffer().append("_").append(integer.toString()).toString();
    }

    /**
     * Convert string to int node ID
     *
     * @param str String representation of ID
     * @return Printer tree node ID
     */
    int idFromString(String str) {
	int value;
	StringBuffer strB = new StringBuffer();

	for (int i = 1; i < str.length(); i++) {
	    strB.append(str.charAt(i));
	}
	Integer integer = new Integer(strB.toString());
	value = integer.intValue();
	return value;
    }

    /**
     * Convert boolean to string
     *
     * @param bool Boolean to convert
     * @return String representation of boolean
     */
    String booleanToString(boolean bool) {
	if (bool) {
	    return "True";
	} else {
	    return "False";
	}
    }

    /**
     * Convert string to boolean
     *
     * @param str String representation of boolean
     * @return true or false based on given string
     */
    boolean stringToBoolean(String str) {
	if (str.equals("True")) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Convert int to string
     *
     * @param value Int to convert
     * @return String representation of int
     */
    String intToString(int value) {
	Integer integer = new Integer(value);
	return integer.toString();
    }

    /**
     * Convert string to int
     *
     * @param str String representation of int
     * @return Int equivalent of string
     */
    int stringToInt(String str) {
	Integer integer = new Integer(str);
	return integer.intValue();
    }

    /**
     * Convert byte to string
     *
     * @param value Byte to convert
     * @return String representation of byte
     */
    String byteToString(byte value) {
	Byte byteO = new Byte(value);
	return byteO.toString();
    }

    /**
     * Convert string to byte
     *
     * @param str String representation of byte
     * @return Byte equivalent of string
     */
    byte stringToByte(String str) {
	Byte byteO = new Byte(str);
	return byteO.byteValue();
    }
}

package com.dalvivik.pma.components;

import com.dalvivik.pma.event.PrinterConfig;
import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.event.PrinterWaiter;
import com.dalvivik.pma.menu.MenuConfig;
import com.dalvivik.pma.menu.MenuPanel;
import com.dalvivik.pma.menu.OptimizeWizard;
import com.dalvivik.pma.menu.SpeedKeysConsoleData;
import com.dalvivik.pma.printerdb.ObservablePrinterGroup;
import com.dalvivik.pma.printerdb.PrinterDataBase;
import com.dalvivik.pma.printerdb.PrinterTree;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ResourceUiFactory;
import com.dalvivik.pma.widget.OpPanelWidget;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Enumeration;
import java.util.List;
import java.util.ListIterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * PpmXmlSession provides a single session of XML requests
 */
class PpmXmlSession extends Thread {
    /**
     * Fields storing socket connection, reader, writer, server and object
     * storing printer group.
     */
    private Socket socket;

    private BufferedReader reader;

    private PrintWriter writer;

    private PpmXmlServer server;

    private ProductFrame productRegistry;

    private PrinterDataBase printerDb = null;

    /**
     * Fields storing XML nodes
     */
    private Element requestNode;

    private Document responseDoc;

    /*
     * Constructor sets the socket connection, opens the UTF-8 reader and
     * writer on it and starts the session thread.
     * @param socket connected client socket.
     * @param server server keeping the list of active sessions.
     * @param productRegistry product frame used to open printer windows.
     */
    public PpmXmlSession(Socket socket, PpmXmlServer server, ProductFrame productRegistry) {
        this.socket = socket;
        this.server = server;
        this.productRegistry = productRegistry;

        try {
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            OutputStreamWriter out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
            writer = new PrintWriter(out, true);
        } catch (IOException e) { /*
                                   * Can't get I/O streams from the socket.
                                   * discard and exit thread
                                   */
            try {
                socket.close();

            } catch (IOException ioe) {
                // if we end up here the socket is closed already
            }
            removeFromServer();
            return;
        }

        printerDb = ProductFrame.getDatabase();
        this.start();
    }

    /**
     * Finds printers and their statuses in the tree database,and creates an XML
     * response.Response XML files include information like Printer name, ip
     * address, status message, and state message
     */
    private void handleDatabaseNode() {
        int includeStatus = 0;

        if (((Element) requestNode.getFirstChild()).getAttribute("status").equals("yes")) {
            includeStatus = 1;
        }
        createNewDom2();

        Element databaseNode = responseDoc.createElement("DatabaseNode");
        requestNode.appendChild(databaseNode);
        Enumeration<?> printers = printerDb.findPrinters(printerDb.getRoot());

        while (printers.hasMoreElements()) {
            PrinterTree tree = (PrinterTree) printers.nextElement();
            if (tree.getType() == 2) {
                PrinterConfig ppm = tree.getPrinterProperties();
                String stateMsg;

                Element node = responseDoc.createElement("Printer");
                node.setAttribute("ID", ppm.getPrinterName());
                node.setAttribute("ipAddress", ppm.getIpAddress());
                if (includeStatus == 1) {
                    node.setAttribute("statusMsg", tree.getText());
                    stateMsg = "ERROR";
                    switch (tree.getState()) {
                        case 0:
                            stateMsg = "STALE";
                            break;

                        case 1:
                            stateMsg = "OK";
                            break;

                        case 2:
                            stateMsg = "WARNING";
                            break;

                        case 3:
                            stateMsg = "ERROR";
                            break;
                    }
                    node.setAttribute("stateMsg", stateMsg);
                }
                databaseNode.appendChild(node);
            }
        }
    }

    /**
     * Validates user name and password from the request XML. Response to the
     * consumer for login success.
     */
    private void handleUserLogin() {

        try {
            Element loginNode = (Element) requestNode.getFirstChild();

            String userName = loginNode.getAttribute("name");
            String password = loginNode.getAttribute("password");
            String ipAddress = loginNode.getAttribute("ipAddress");
            LoginChecker loginChecker = new LoginChecker(userName, password, ipAddress);
            String loginOutcome = String.valueOf(loginChecker.authenticate());
            Element node = null;
            // create new dom
            createNewDom2();
            node = responseDoc.createElement("UserLogin");
            node.appendChild(responseDoc.createTextNode(loginOutcome));
            requestNode.appendChild(node);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Finds user name, new and current password from XML nodes and sets the
     * new password for that user if the current one authenticates the user
     * as a login does. The response's ChangePassword node holds 1 if it was
     * changed, else 0.
     */
    private void handleChangePassword() {
        String changeOutcome = "0";

        try {
            Element changePassword = (Element) requestNode.getFirstChild();
            String userName = changePassword.getAttribute("name");
            String password = changePassword.getAttribute("password");
            String oldPassword = changePassword.getAttribute("oldPassword");
            String ipAddress = changePassword.getAttribute("ipAddress");

            LoginChecker loginChecker = new LoginChecker(userName, oldPassword, ipAddress);
            if (loginChecker.authenticate() <= loginChecker.PRIVILEGE_GUEST
                    || !loginChecker.updatePassword(userName, password)) {
                System.out.println(" Change password for " + userName + " not successfull.");
            } else {
                changeOutcome = "1";
            }
        } catch (Exception e) {
            System.out.println(e.toString());
            System.out.println(" Change password not successfull.");
        }

        createNewDom2();
        Element node = responseDoc.createElement("ChangePassword");
        node.appendChild(responseDoc.createTextNode(changeOutcome));
        requestNode.appendChild(node);
    }

    /**
     * Reads the PrinterFault node from the request XML and, for supported
     * product types, sends the padded fault type to the attached printer, or
     * a job command when the printer lacks the UFLTS status.
     */
    private void handlePrinterFault() {

        if (ProductFrame.getProductType() == 2
                || ProductFrame.getProductType() == 3
                || ProductFrame.getProductType() == 4
                || ProductFrame.getProductType() == 6
                || ProductFrame.getProductType() == 7) {

            try {
                Element printerFault = (Element) requestNode.getFirstChild();
                String printerName = printerFault.getAttribute("printerName");
                String type = printerFault.getAttribute("type");

                PrinterSession session = printerDb.attachPrinter(printerName);

                if (session != null) {
                    PrinterWaiter waiter = new PrinterWaiter(session);

                    String spaces = "                ";
                    String printerID = "";
                    String issueTicketErrorMsg = "";
                    if (type.length() < 16) {
                        issueTicketErrorMsg = type + spaces.substring(0, 16 - type.length());
                    } else {
                        issueTicketErrorMsg = type;
                    }
                    if (waiter.waitForCompletion()) {
                        if (session.hasStatus("UFLTS")) {
                            String faultData = new String("" + '\u0015' + 'G' + issueTicketErrorMsg);

                            session.sendText(faultData, true);
                            session.sendText(new String("" + '\u0015' + 'F'), true);
                        } else {
                            session.sendJobCommand(0);
                        }
                    }
                    waiter.detach();
                }
            } catch (Exception e) {
                System.out.println(e.toString());
                System.out.println(" Fault not generated.");
            }
        }
    }

    /**
     * Queries the configuration of the named printer with the given command
     * and returns each line of the result as a Result node.
     */
    private void handleConfigPrint() {
        try {
            Element configPrintNode = (Element) requestNode.getFirstChild();
            String printer = configPrintNode.getAttribute("name");
            String cmd = configPrintNode.getAttribute("cmd");
            Element node = null;
            String result = "";
            PrinterSession session = printerDb.attachPrinter(printer);

            if (session != null) {
                result = session.queryConfig(cmd);
                createNewDom2();
                node = responseDoc.createElement("ConfigPrintNode");
                StringBuffer buffer = new StringBuffer();

                for (int i = 0; i < result.length(); i++) {
                    if (result.charAt(i) == '\n') {
                        Element node1 = responseDoc.createElement("Result");
                        node1.setAttribute("Data", buffer.toString());
                        node.appendChild(node1);
                        buffer = new StringBuffer();
                    } else {
                        buffer.append(result.charAt(i));
                    }
                }
                requestNode.appendChild(node);
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Checks that the named printer can be opened and answers with the
     * error status.
     */
    private void handleKeepAlive() {

        PrinterWaiter waiter = null;
        String err = "NoError";
        Element node = responseDoc.createElement("KeepAlive");
        int waitTime = 0;

        try {
            Element firstNode = (Element) requestNode.getFirstChild();
            String printerName = firstNode.getAttribute("name");

            if (firstNode.getAttributeNode("value") != null) {
                waitTime = Integer.valueOf(firstNode.getAttribute("value"));
            }

            ObservablePrinterGroup opg = printerDb.attachPrinter(printerName);
            if (opg == null) {
                err = " KeepAlive: Can't open printer " + printerName;
                throw new Exception(err);
            }
            waiter = new PrinterWaiter(opg);
            if (!waiter.waitForCompletion()) {
                err = " KeepAlive: Can't open printer " + printerName;
                throw new Exception(err);
            }
            createNewDom2();
            responseDoc.adoptNode(node);

            node.setAttribute("error", err);
            requestNode.appendChild(node);
        } catch (Exception e) {
            /* Set error message if not already set */
            if (err.equals("NoError")) {
                err = " Error Processing KeepAlive" + e.toString();
            }
            System.out.println(e.toString());
            createNewDom2();
            responseDoc.adoptNode(node);

            node.setAttribute("error", err);
            requestNode.appendChild(node);
        }

        /* Release the printer connection */
        if (waiter != null) {
            if (waitTime > 0) {
                waiter.abort(waitTime);
            } else {
                waiter.detach();
            }
        }
    }

    /*
     * Handles Speed Keys requests on the named printer. Supported cmd values:
     * getMenusInfo returns the Speed Keys data for the printer type, getMenu
     * returns the attributes of one menu (type, values and lines), setMenu
     * sets the value of a menu.
     */
    private void handleSpeedKeys() {

        PrinterWaiter waiter = null;
        String err = "NoError";
        Element node = responseDoc.createElement("SpeedKeysNode");

        try {
            Element speedKeysNode = (Element) requestNode.getFirstChild();
            String printerName = speedKeysNode.getAttribute("name");
            String cmd = speedKeysNode.getAttribute("cmd");

            PrinterSession session = printerDb.attachPrinter(printerName);
            if (session == null) {
                err = " Speed Key: Can't open printer " + printerName;
                throw new Exception(err);
            }

            waiter = new PrinterWaiter(session);
            if (!waiter.waitForCompletion()) {
                err = " Speed Key: Can't open printer " + printerName;
                throw new Exception(err);
            }

            int firmwareType = session.getPrinterType();
            String printerType = String.valueOf(firmwareType);

            if ((firmwareType != 3 && firmwareType != 6)
                    || !session.hasStatus("SPDKYS")) {
                err = " Speed Keys feature is not supported in this printer";
                waiter.detach();
                throw new Exception(err);
            }
            if (!session.canSend()) {
                err = " Supervisor Password is required in PPM Console.";
                waiter.detach();
                throw new Exception(err);
            }

            if (cmd.equals("getMenusInfo")) {
                createNewDom2();
                responseDoc.adoptNode(node);
                node.setAttribute("printerType", printerType);
                node.setAttribute("cmd", cmd);
                /* Get Speed Keys Data */
                SpeedKeysConsoleData SpeedKeysConsoleData = new SpeedKeysConsoleData();
                List<?> speedKeysInfo = SpeedKeysConsoleData.getSpeedKeysInfo(printerType);
                ListIterator<?> li = speedKeysInfo.listIterator();
                while (li.hasNext()) {
                    Element importedNode = (Element) li.next();
                    node.appendChild(responseDoc.importNode(importedNode, true));
                }
                node.setAttribute("error", err);
                requestNode.appendChild(node);
            } else if (cmd.equals("getMenu")) {
                String menu = speedKeysNode.getAttribute("menu");
                MenuConfig menuConfig = new MenuConfig(session, menu);
                if (menuConfig.menuType == 999) {
                    err = "Speed Key: Menu " + menu + "is invalid. ";
                    waiter.detach();
                    throw new Exception(err);
                }
                createNewDom2();
                responseDoc.adoptNode(node);
                node.setAttribute("PrinterType", printerType);
                node.setAttribute("cmd", cmd);

                String menuType = String.valueOf(menuConfig.menuType);
                String maxValue = String.valueOf(menuConfig.maxValue);
                String minValue = String.valueOf(menuConfig.minValue);
                String index = String.valueOf(menuConfig.selectedIndex);
                String increment = String.valueOf(menuConfig.stepValue);
                String precision = String.valueOf(menuConfig.precision);
                String option = menuConfig.label;
                String value2 = menuConfig.secondLabel;

                Element menuNode = responseDoc.createElement("Menu");

                menuNode.setAttribute("type", menuType);
                menuNode.setAttribute("line1", option);
                if (menuConfig.menuType == 0) {
                    menuNode.setAttribute("currentValue", index);

                    if (menuConfig.optionCount > 0) {
                        Element menuListNode = responseDoc.createElement("Enums");

                        for (int i = 0; i < menuConfig.optionCount; i++) {
                            Element listItemNode = responseDoc.createElement("Item");

                            listItemNode.setAttribute("name", menuConfig.options[i]);
                            menuListNode.appendChild(listItemNode);
                        }
                        menuNode.appendChild(menuListNode);
                    }
                } else if (menuConfig.menuType == 1) {
                    menuNode.setAttribute("line2", value2);
                    menuNode.setAttribute("maxValue", maxValue);
                    menuNode.setAttribute("minValue", minValue);
                    menuNode.setAttribute("incrementValue", increment);
                    menuNode.setAttribute("decimalPlaces", precision);
                    menuNode.setAttribute("currentValue", index);
                } else {
                    menuNode.setAttribute("line2", value2);
                    ResourceUiFactory rFactory = new ResourceUiFactory('e',
                            "com.dalvivik.pma.resources.SpeedKeys");
                    menuNode.setAttribute("line3", rFactory.getLabel("executeMenu"));
                }
                node.appendChild(menuNode);
                node.setAttribute("error", err);
                requestNode.appendChild(node);
            } else if (cmd.equals("setMenu")) {
                String menu = speedKeysNode.getAttribute("menu");
                String spaces = "                ";
                String printerID = "";
                String issueTicketErrorMsg = "";

                if (menu.length() < 16) {
                    issueTicketErrorMsg = menu + spaces.substring(0, 16 - menu.length());
                } else {
                    issueTicketErrorMsg = menu;
                }
                int value = Integer.valueOf(speedKeysNode.getAttribute("value"));
                String updateData = new String("" + '\u000b' + 'H' + issueTicketErrorMsg
                        + MenuPanel.toHex(value));

                session.sendText(updateData, true);
                session.sendText(new String("" + '\u000b' + 'S' + '1'), true);
                createNewDom2();
                responseDoc.adoptNode(node);
                node.setAttribute("cmd", cmd);
                node.setAttribute("error", err);
                requestNode.appendChild(node);
            }

        } catch (Exception e) {
            /* Set error message if not already set */
            if (err.equals("NoError")) {
                err = " Error Processing Speed Key Request" + e.toString();
            }
            System.out.println(e.toString());
            createNewDom2();
            responseDoc.adoptNode(node);

            node.setAttribute("error", err);
            requestNode.appendChild(node);
        }

        /* Close printer connection */
        if (waiter != null) {
            waiter.detach();
        }
    }

    /**
     * Communicates with the printer's operator panel window. The keymap, size
     * and status commands return that data; any other command is sent to the
     * panel. Each result line is returned as a Result node.
     */
    private void handleOpPanel() {

        try {
            Element opPanelNode = (Element) requestNode.getFirstChild();
            String printer = opPanelNode.getAttribute("name");
            String cmd = opPanelNode.getAttribute("cmd");
            Element node = null;
            String result = null;

            ObservablePrinterGroup printerGroup = printerDb.attachPrinter(printer);
            if (printerGroup != null) {
                result = "";
                OpPanelWidget opPanelWidget = (OpPanelWidget) productRegistry
                        .openPrinterWindow(printerGroup, 2, true, false);
                if (opPanelWidget != null) {
                    if (cmd.equals("keymap")) {
                        result = opPanelWidget.getKeymapText();
                        result = result.replace('\t', '\n');
                    } else if (cmd.equals("size")) {
                        result = opPanelWidget.getSize() + "\n";
                    } else if (cmd.equals("status")) {
                        result = opPanelWidget.getStatusText() + "\n";
                    } else {
                        opPanelWidget.sendCommand(cmd);
                        result = "OK\n";
                    }
                } else {
                    result = "ERROR\n";
                }
                createNewDom2();
                node = responseDoc.createElement("OpPanelNode");

                StringBuffer buffer = new StringBuffer();

                for (int i = 0; i < result.length(); i++) {
                    if (result.charAt(i) == '\n') {
                        Element node1 = responseDoc.createElement("Result");
                        node1.setAttribute("Data", buffer.toString());
                        node.appendChild(node1);
                        buffer = new StringBuffer();
                    } else {
                        buffer.append(result.charAt(i));
                    }
                }
                requestNode.appendChild(node);
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /*
     * Handles ODV Quality Wizard requests on the named printer and creates an
     * XML response with cmd and error attributes.
     * getInfo returns the intensity and the speed menu data, each as comma
     * separated values (label, second label, minValue, maxValue, precision,
     * increment, currentValue) separated by a (;), and the wizard texts.
     * testPrint applies the given intensity and speed values.
     * saveSettings starts the wizard test.
     * getStatus returns the wizard setting and status messages.
     */
    private void handleOdvQualityWizard() {

        String err = "NoError";
        Element node = responseDoc.createElement("ODVQualityWizardNode");
        try {
            StringBuffer intensityData = new StringBuffer(1024);
            StringBuffer errorMsgData = new StringBuffer(1024);
            String OdvWizardSecondData = "";
            String OdvWizardFirstData = "";

            Element errNode = responseDoc.createElement("intensity_speedMenu");
            Element selectNode = (Element) requestNode.getFirstChild();
            String printerAddress = selectNode.getAttribute("name");
            String cmd = selectNode.getAttribute("cmd");

            ObservablePrinterGroup printerGroup = printerDb.attachPrinter(printerAddress);
            if (printerGroup == null) {
                err = " ODVqualityWizard: Can't open printer " + printerAddress;
                throw new Exception(err);
            }
            OptimizeWizard odvqualitywizard = (OptimizeWizard) productRegistry
                    .openPrinterWindow(printerGroup, 10, true, false);
            if (odvqualitywizard == null) {
                err = " ODVqualityWizard: Can not open ODV Quality Wizard for "
                        + printerAddress;
                throw new Exception(err);
            }

            /*
             * Command to get the intensity and speed menu settings
             */
            if (cmd.equals("getInfo")) {
                MenuConfig speedMenu = odvqualitywizard.getSpeedConfig();
                MenuConfig intensityMenu = odvqualitywizard.getIntensityConfig();
                intensityData.append(intensityMenu.label);
                intensityData.append(',');
                intensityData.append(intensityMenu.secondLabel);
                intensityData.append(',');
                intensityData.append(intensityMenu.minValue);
                intensityData.append(',');
                intensityData.append(intensityMenu.maxValue);
                intensityData.append(',');
                intensityData.append(intensityMenu.precision);
                intensityData.append(',');
                intensityData.append(intensityMenu.stepValue);
                intensityData.append(',');
                intensityData.append(intensityMenu.selectedIndex);

                intensityData.append(';');

                intensityData.append(speedMenu.label);
                intensityData.append(',');
                intensityData.append(speedMenu.secondLabel);
                intensityData.append(',');
                intensityData.append(speedMenu.minValue);
                intensityData.append(',');
                intensityData.append(speedMenu.maxValue);
                intensityData.append(',');
                intensityData.append(speedMenu.precision);
                intensityData.append(',');
                intensityData.append(speedMenu.stepValue);
                intensityData.append(',');
                intensityData.append(speedMenu.selectedIndex);

                errNode.setAttribute("data", intensityData.toString());

            }
            /*
             * Command to test print. Applies the intensity and the speed setting
             * values.
             */
            else if (cmd.equals("testPrint")) {
                int intensityValue = Integer.valueOf(selectNode.getAttribute("intensity"));
                int speedValue = Integer.valueOf(selectNode.getAttribute("speed"));
                odvqualitywizard.setSpeedValue(intensityValue);
                odvqualitywizard.setIntensityValue(speedValue);
                odvqualitywizard.applyValues();
            }
            /*
             * Command to start the wizard test.
             */
            else if (cmd.equals("saveSettings")) {
                odvqualitywizard.startTest();
            }
            /*
             * Command to get the wizard status and setting messages.
             */
            else if (cmd.equals("getStatus")) {
                OdvWizardSecondData = odvqualitywizard.getSecondMessage();
                OdvWizardFirstData = odvqualitywizard.getFirstMessage();
            }

            /* Create new dom */
            createNewDom2();
            responseDoc.adoptNode(node);

            node.setAttribute("error", err);
            node.setAttribute("cmd", cmd);

            if (cmd.equals("getInfo")) {
                // Loads the data at the <ODV> and <intensity_speedMenu>
                node.appendChild(responseDoc.adoptNode(errNode));

                Element ErrText = responseDoc.createElement("text");
                ResourceUiFactory ui = new ResourceUiFactory('e',
                        "com.dalvivik.pma.resources.SpeedKeys");
                errorMsgData.append(ui.getTitle("ODVWizard"));
                errorMsgData.append(',');
                errorMsgData.append(ui.getLabel("save"));
                errorMsgData.append(',');
                errorMsgData.append(ui.getLabel("restore"));
                errorMsgData.append(',');
                errorMsgData.append(ui.getLabel("testprint"));
                errorMsgData.append(',');
                errorMsgData.append(ui.getLabel("settingsrecommendation"));
                errorMsgData.append(',');
                errorMsgData.append(ui.getLabel("barcodeerror"));

                errorMsgData.append(';');

                ErrText.setAttribute("data", errorMsgData.toString());
                node.appendChild(ErrText);

            } else if (cmd.equals("getStatus")) {
                if (OdvWizardSecondData == null) {
                    OdvWizardSecondData = "Invalid";
                }
                if (OdvWizardFirstData == null) {
                    OdvWizardFirstData = "Invalid";
                }
                node.setAttribute("setting", OdvWizardFirstData);
                node.setAttribute("status", OdvWizardSecondData);
            }

            requestNode.appendChild(node);

        } catch (Exception e) {
            /* Set error message if not already set */
            if (err.equals("NoError")) {
                err = " Error Processing Speed Key Request" + e.toString();

            }
            System.out.println(err);
            createNewDom2();
            responseDoc.adoptNode(node);
            node.setAttribute("error", err);
            requestNode.appendChild(node);
        }
    }

    /*-------------------------------------------
    |                                           |
    |  request dispatcher utilty methods        |
    |                                           |
    |------------------------------------------*/

    /*
     * createNewDom2 creates a new response Document with a ppmXML root node.
     */
    private void createNewDom2() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);

        try {
            /* Create xml response */
            DocumentBuilder builder = factory.newDocumentBuilder();
            responseDoc = builder.newDocument();
            requestNode = responseDoc.createElement("ppmXML");
            responseDoc.appendChild(requestNode);
        } catch (Exception e) {
            System.out.println("PpmXmlServer: error in createNewDom() " + e);
        }
    }

    /*---------------------------------
    |                                 |
    |  tail-end of XML request        |
    |                                 |
    |---------------------------------*/

    /*
     * Matches message type and invokes various methods. Generates error, if
     * message type does not match with messages in request XML.
     */
    private void dispatchRequest() {
        try {
            /* Get the top-level node to check request type */
            Element firstNode = (Element) requestNode.getFirstChild();
            String type = firstNode.getNodeName();

            /* Process the request with a type-specific handler method */
            if (type.equals("DatabaseNode")) {
                handleDatabaseNode();
            } else if (type.equals("ConfigPrintNode")) {
                handleConfigPrint();
            } else if (type.equals("OpPanelNode")) {
                handleOpPanel();
            } else if (type.equals("UserLogin")) {
                handleUserLogin();
            } else if (type.equals("ChangePassword")) {
                handleChangePassword();
            } else if (type.equals("PrinterFault")) {
                handlePrinterFault();
            } else if (type.equals("SpeedKeysNode")) {
                handleSpeedKeys();
            } else if (type.equals("KeepAlive")) {
                handleKeepAlive();
            } else if (type.equals("ODVQualityWizardNode")) {
                handleOdvQualityWizard();
            } else {
                System.out.println("PpmXmlServer: unknown request named " + type);
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /* Send the response back to the client */
    private void sendXml() {

        TransformerFactory transfac = TransformerFactory.newInstance();
        Transformer trans;
        if (responseDoc != null) {
            try {
                trans = transfac.newTransformer();
                DOMSource source = new DOMSource(responseDoc);
                StreamResult result = new StreamResult(writer);
                trans.transform(source, result);
                writer.println('\u0006');
            } catch (TransformerConfigurationException tfe) {
                System.out.println("PpmXmlServer: error in sendXML()");
                tfe.printStackTrace();
            } catch (TransformerException te) {
                System.out.println("PpmXmlServer: error in sendXML()");
                te.printStackTrace();
            }
            writer.flush();
        }
    }

    /* Remove the session from the list of active sessions */

    void removeFromServer() {
        synchronized (server.sessions) {
            /* Look for the session and remove it (if it's there) */
            for (int i = 0; i < server.sessions.size(); i++) {
                if (server.sessions.elementAt(i).equals(this)) {
                    server.sessions.removeElementAt(i--);
                }
            }
        }
    }

    /* This is the thread's run() method that processes requests */
    @Override
    public void run() {
        String line;
        boolean sessionDone = false;
        boolean msgStarted = false;
        boolean msgDone = false;
        String msgPayload = "";

        while (!sessionDone) {
            try {

                line = reader.readLine();
                if (line == null) {
                    sessionDone = true;
                } else if (line.length() <= 0) {
                } /* ignore blank lines */
                else {

                    if (!msgStarted) { // if no start message mark
                        int spos = line.indexOf('\u0002');
                        if (spos >= 0) {
                            msgStarted = true;
                            if (line.length() < 2) {
                                continue;
                            }
                            else {
                                line = line.substring(spos + 1);
                            }
                        }
                        else {
                            continue;
                        }
                    }

                    /*
                     * Buffered readLine() strips the line breaks, so the lines
                     * of a message are joined without them.
                     */
                    int epos = line.indexOf('\u0006');
                    if (epos >= 0)

                    {
                        msgDone = true;
                        if (epos > 0) {
                            msgPayload = msgPayload + line.substring(0, epos);
                        }
                    }

                    if (msgDone) {
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        factory.setNamespaceAware(true);
                        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        /* Parse the xml request */
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        responseDoc = builder.parse(new ByteArrayInputStream(msgPayload.toString()
                                .getBytes("UTF-8")));
                        requestNode = responseDoc.getDocumentElement();
                        dispatchRequest();
                        sendXml();
                        msgPayload = "";
                        msgStarted = false;
                        msgDone = false;
                    }
                    else {
                        msgPayload = msgPayload + line;
                    }

                }
            } catch (Exception e) {
                System.out.println("PpmXmlServer: error in session run()\n" + e);
                sessionDone = true;
            }
        }

        /*
         * The session is now logging out, clean up
         */
        closeSession();
    }

    /**
     * Closes the socket and removes the session from the server.
     */
    public void closeSession() {
        try {
            socket.close();
        } catch (IOException ioe) {
        }

        removeFromServer();
    }
}

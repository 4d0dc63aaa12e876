package com.dalvivik.pma.components;

import com.dalvivik.pma.device.DefaultPrinterObserver;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.oppanel.OpPanel;
import com.dalvivik.pma.pdb.PdbPrinter;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.speedkeys.ODVQualityWizard;
import com.dalvivik.pma.speedkeys.SpeedKeysBase;
import com.dalvivik.pma.speedkeys.SpeedKeysConsoleData;
import com.dalvivik.pma.speedkeys.SpeedKeysMenu;
import com.dalvivik.pma.util.ResourceHandler;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.Socket;
import java.util.ListIterator;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/** Creates a session for a client connected on PpmXmlServer
 */
class PpmXmlSession extends Thread {
  private static final char STX = 2;
  private static final char ACK = 6;

	private Socket socket;
	private BufferedReader reader;
  private DataOutputStream output;
	private PpmXmlServer server;
	private ProductFrame products;

	private PrinterDataBase printerDb = null;

  private Element request;
  private org.jdom.Document document;

	/** Creates a new session
	 */
	public PpmXmlSession(Socket socket, PpmXmlServer server, ProductFrame products) {
		this.socket = socket;
		this.server = server;
		this.products = products;

		try {
  		reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
  		BufferedOutputStream buffOut = new BufferedOutputStream(socket.getOutputStream());
  		output = new DataOutputStream(buffOut);
  	}
		catch (IOException ex) {
			try {
  			socket.close();
  		}
  		catch (IOException ex2) {
  		}
  		removeSession();
  		return;
  	}

		printerDb = ProductFrame.getPdb();

		start();
	}

  /** The printer of that name, the open one if it is already open */
  private PdbPrinter attach(String name) {
    PdbPrinter printer = printerDb.getOpenPrinter(name);
    return printer != null ? printer : printerDb.attachPrinter(name);
  }

  /** Handle a request from client for providing the printers database
   */
  private void handleDatabaseRequest() {
  	boolean sendStatus = false;

  	if(((Element)request.getChildren().get(0)).getAttribute("status").getValue().equals("yes"))
  		sendStatus = true;

    createDocument();  // Recreate a new doc

    Element xmlNode = new Element("DatabaseNode");
    request.addContent(xmlNode);

    Vector xml = printerDb.getXMLdata();

    for(int i=0; i<xml.size(); i++) {
      PrinterTree node = (PrinterTree)xml.elementAt(i);

	    if(node.getType() != 2)
      	continue;

	    PrinterProperties pp = node.getPrinterProperties();

      // here should be a function SupportPPM_Supervisor()
      PdbPrinter printer = attach(pp.getName());
      if(printer == null || !printer.getPrinterProperties().isCompatible(3L))
      	continue;

 			Element printerNode = new Element("Printer");
			printerNode.setAttribute("ID", pp.getName());
			printerNode.setAttribute("ipAddress", pp.getIpAddress());

			if (sendStatus == true) {
				printerNode.setAttribute("statusMsg", node.getText());
				String state = "ERROR";
				switch (node.getState()) {
					case 0: state = "STALE";   break;
					case 1: state = "OK";      break;
					case 2: state = "WARNING"; break;
					case 3: state = "ERROR";   break;
				}
				printerNode.setAttribute("stateMsg", state);
			}

		  xmlNode.addContent(printerNode);
		}
  }

	/** Verify user's login request i.e. Username & Password
  */
	private void handleUserLogin() {
  	try {
  		Element xmlNode = (Element)request.getChildren().get(0);

  		String username = xmlNode.getAttribute("name")     .getValue();
  		String password = xmlNode.getAttribute("password").getValue();
  		String ip       = xmlNode.getAttribute("ipAddress").getValue();

  		LoginChecker loginChecker = new LoginChecker(username, password, ip);

			String result = String.valueOf(loginChecker.getAccessLevel());

  		createDocument();
  		Element element = new Element("UserLogin");
  		element.setText(result);
  		request.addContent(element);
  	}
  	catch(Exception ex) {
  		System.out.println(ex.toString());
  		return;
  	}
	}

	/** Verify user's Change Password request i.e. Username, current password & new Password;
	 *  the password is only changed if the current one logs the user in as handleUserLogin does;
	 *  the answer's ChangePassword element holds 1 if it was changed, else 0
  */
	private void handleChangePassword() {
  	String result = "0";
  	try {
  		Element xmlNode = (Element)request.getChildren().get(0);
  		String username = xmlNode.getAttribute("name")    .getValue();
  		String password = xmlNode.getAttribute("password").getValue();
  		String oldPassword = xmlNode.getAttribute("oldPassword").getValue();
  		String ip       = xmlNode.getAttribute("ipAddress").getValue();

  		LoginChecker loginChecker = new LoginChecker(username, oldPassword, ip);
  		if (loginChecker.getAccessLevel() <= loginChecker.ACCESS_MACHINE_DENIED
  				|| !loginChecker.setPassword(username, password)) {
	  		System.out.println(" Change password for " + username + " not successfull.");
  		}
  		else {
  			result = "1";
  		}
  	}
  	catch(Exception ex) {
  		System.out.println(ex.toString());
	  	System.out.println(" Change password not successfull.");
  	}

  	createDocument();
  	Element element = new Element("ChangePassword");
  	element.setText(result);
  	request.addContent(element);
	}

	/** Verify user's Printer Fault request i.e. PrinterName & Type of Fault
  */
	private void handlePrinterFault() {
		if (products.getProductType() != 2) {
			return;
		}
  	try {
  		Element xmlNode  = (Element)request.getChildren().get(0);
  		String printerName = xmlNode.getAttribute("printerName").getValue();
  		String type        = xmlNode.getAttribute("type").getValue();

			PdbPrinter printer;
			printer = attach(printerName);

			if (printer != null) {
    		DefaultPrinterObserver observer = new DefaultPrinterObserver(printer);

    		//pad name with spaces to size 16; longer names are used unchanged
    		String padding = "                ";
    		String vaultstring = "";
    		if (type.length() < 16) {
    			vaultstring = type + padding.substring(0,16-type.length());
    		}
    		else {
    			vaultstring = type;
    		}

    		if (observer.waitUntilConnected()) {
  				if (printer.checkPrinterAttribute("UFLTS") == true) {
      			printer.sendCommand(new String("\u0015G" + vaultstring), true); // write command
      			printer.sendCommand(new String("\u0015F"), true); // faulttest command
  				}
  				else {
						printer.sendCommand((byte) 2);	// force open session if not open
					}
    		}
    		observer.disconnect();
			}
  	}
  	catch(Exception ex) {
  		System.out.println(ex.toString());
	  	System.out.println(" Fault not generated.");
  	}
	}

  /** Handle a request from client for a config printing
   */
  private void handleConfigPrint() {
    try {
      request = document.getRootElement();

      Element xmlNode  = (Element)request.getChildren().get(0);
      String printerName = xmlNode.getAttribute("name").getValue();
      String ipAddress   = xmlNode.getAttribute("ipAddress").getValue();
      String cmd         = xmlNode.getAttribute("cmd").getValue();

      PdbPrinter printer = attach(printerName);
      if(printer == null)
      	return;

      String results = printer.getConfig(cmd);

      createDocument();

      Element xmlNode2 = new Element("ConfigPrintNode");
      StringBuffer line = new StringBuffer();
      for(int i=0; i<results.length(); i++) {
      	if(results.charAt(i) != '\n') {
      		line.append(results.charAt(i));
      		continue;
      	}

		  Element element = new Element("Result");
		  element.setAttribute("Data", line.toString());
		  xmlNode2.addContent(element);
      line = new StringBuffer();
      }
      request.addContent(xmlNode2);
    }
    catch(Exception ex) {
      System.out.println(ex.toString());
      return;
    }
  }

  /** Handle a request from client for a Keep Alive request
   *  This is just a way to make sure that PI is alive and session is established.
   */
  private void handleKeepAlive() {
    DefaultPrinterObserver observer = null;
  	String retval = "NoError";
    Element xmlNode2 = new Element("KeepAlive");
		int timeout =0;

    try {
      request = document.getRootElement();

      Element xmlNode  = (Element)request.getChildren().get(0);
      String printerName = xmlNode.getAttribute("name").getValue();
      Attribute attribute = xmlNode.getAttribute("value");
      if (attribute != null) {
      	String seconds = attribute.getValue();
				timeout = Integer.valueOf(seconds).intValue();
			}

      PdbPrinter printer = attach(printerName);
      if(printer == null) {
      	retval = " KeepAlive: Can't open printer " + printerName;
      	throw new Exception(retval);
  		}

      observer = new DefaultPrinterObserver(printer);
 		if(!observer.waitUntilConnected()) {
    	retval = " KeepAlive: Can't open printer " + printerName;
    	throw new Exception(retval);
 		}

 		createDocument();
 		xmlNode2.setAttribute("error", retval);
		request.addContent(xmlNode2);
    }
    catch(Exception ex) {
    	if (retval.equals("NoError")) {
    		retval = " Error Processing KeepAlive" + ex.toString();
    	}
      System.out.println(ex.toString());
      createDocument();
 		  xmlNode2.setAttribute("error", retval);
			request.addContent(xmlNode2);
    }

		if (observer != null) {
			if (timeout > 0) {
   				observer.disconnect(timeout);
   		}
   		else {
    			observer.disconnect();
			}
		}
  }

  /** Handle a request from client for Speed Keys
   *  This can be used for a cached commands
   */
  private void handleSpeedKeys() {
    DefaultPrinterObserver observer = null;
  	String retval = "NoError";
    Element xmlNode2 = new Element("SpeedKeysNode");

    try {
      request = document.getRootElement();

      Element xmlNode  = (Element)request.getChildren().get(0);
      String ipAddress   = xmlNode.getAttribute("ipAddress").getValue();
      String printerName = xmlNode.getAttribute("name").getValue();
      String cmd         = xmlNode.getAttribute("cmd").getValue();
      PdbPrinter printer = attach(printerName);
      if(printer == null) {
      	retval = " Speed Key: Can't open printer " + printerName;
      	throw new Exception(retval);
  		}

      observer = new DefaultPrinterObserver(printer);
 		if(!observer.waitUntilConnected()) {
    	retval = " Speed Key: Can't open printer " + printerName;
    	throw new Exception(retval);
 		}

   		//  Get Printer type
   		int mode  = printer.getModel();
   		String modeStr = String.valueOf(mode);

   		// Speed Keys are only available for printer modes 3 and 6
    	if ((mode == 3) || (mode == 6)) {

    		// Support for Speed Keys on this printer?
    		if (printer.checkPrinterAttribute("SPDKYS") == true) {
    			if (!printer.haveFullAccess()) {
	    			retval = " Supervisor Password is required in PPM Console.";
			      	observer.disconnect();
    	  			throw new Exception(retval);
    			}

      			if (cmd.equals("getMenusInfo")) {
			      	createDocument();

      				//*** get the list of panel names
      				xmlNode2.setAttribute("printerType", modeStr);
      				xmlNode2.setAttribute("cmd", cmd);
      				SpeedKeysConsoleData data = new SpeedKeysConsoleData();

      				//*** put panel names into the response
			      	for (int p = 0; p < data.getNumOfPanels(); p++) {
					    Element panel = new Element("Panel");
					    panel.setAttribute("title", data.GetPanelName(p));
					    for (int b = 0; b < data.GetNumOfButtons(p); b++) {
					    	Element button = new Element("Button");
					    	button.setAttribute("title", data.GetButtonLabel(p, b));
					    	button.setAttribute("inchesMenu", data.GetInchesMenu(p, b));
					    	button.setAttribute("mmMenu", data.GetmmMenu(p, b));
					    	panel.addContent(button);
					    }
					    xmlNode2.addContent(panel);
			      	}
   			      	xmlNode2.setAttribute("error", retval);
	  	    		request.addContent(xmlNode2);
   				} // "getMenusInfo"
   				else if (cmd.equals("getMenu")) {

   					String menu        = xmlNode.getAttribute("menu").getValue();

   					// Instantiate MenuInfo class
   					SpeedKeysMenu menuInfo = new SpeedKeysMenu(printer,menu);

    					// check for an invalid menu
   					if (menuInfo.menutype == 999) {
	   				retval = "Speed Key: Menu " + menu + "is invalid. ";
	      			observer.disconnect();
    	  			throw new Exception(retval);
    				}

			      	createDocument();

      				//*** output the contents of the menuInfo object
	   				xmlNode2.setAttribute("PrinterType", modeStr);
      				xmlNode2.setAttribute("cmd", cmd);

      				String type         = String.valueOf(menuInfo.menutype);
      				int itemCount       = menuInfo.enumStr == null ? 0 : menuInfo.enumStr.length;
      				String maxValue     = String.valueOf(menuInfo.maxValue);
      				String minValue     = String.valueOf(menuInfo.minValue);
      				String defaultValue = String.valueOf(menuInfo.currentValue);
      				String incrValue    = String.valueOf(menuInfo.incValue);
      				String decimalPlaces= String.valueOf(menuInfo.iDecimal);
      				String line1        = menuInfo.Line1;
      				String line2        = menuInfo.Line2;

      				Element menuNode = new Element("Menu");
      				menuNode.setAttribute("type", type);
      				menuNode.setAttribute("line1", line1);

      				//*** Numeric and enumeration menus use different xml structures
			    	if (menuInfo.menutype == 0) {
	      				menuNode.setAttribute("currentValue", defaultValue);

				      	if (itemCount > 0) {
				        	Element enumsNode = new Element("Enums");

				        	for (int i = 0; i < itemCount; i++)
				        	{
					    		Element enumNode = new Element("Item");
					   			enumNode.setAttribute("name", menuInfo.enumStr[i]);
					  			enumsNode.addContent(enumNode);
				        	}
							menuNode.addContent(enumsNode);
				      	}
    					}
			    	else if (menuInfo.menutype == 1) {
	      				menuNode.setAttribute("line2", line2);
      					menuNode.setAttribute("maxValue", maxValue);
	      				menuNode.setAttribute("minValue", minValue);
	      				menuNode.setAttribute("incrementValue", incrValue);
	      				menuNode.setAttribute("decimalPlaces", decimalPlaces);
      					menuNode.setAttribute("currentValue", defaultValue);
   					 }
   					 else {
	      				menuNode.setAttribute("line2", line2);
      					menuNode.setAttribute("line3", new ResourceHandler('e', "com.dalvivik.pma.resources.SpeedKeys").getResourceString("executeMenu"));
   					 }

					xmlNode2.addContent(menuNode);
      				xmlNode2.setAttribute("error", retval);
      				request.addContent(xmlNode2);
				}  // "getMenu"
   				else if (cmd.equals("setMenu")) {
   					// Get the parameters
   					String menu        = xmlNode.getAttribute("menu").getValue();

            		//pad name with spaces to size 16; longer names are used unchanged
            		String padding = "                ";
            		String vaultstring = "";
            		if (menu.length() < 16) {
            			vaultstring = menu + padding.substring(0,16-menu.length());
            		}
            		else {
            			vaultstring = menu;
            		}
     				int value = Integer.valueOf(xmlNode.getAttribute("value").getValue()).intValue();

    				// write Menu entry into vault
    				String menuCommand= "\u000bH" + vaultstring
    												+ SpeedKeysBase.converthex(value);
	      			printer.sendCommand(new String(menuCommand), true);

	      			// issue run command
      				printer.sendCommand(new String("\u000bS1"), true);

      				// build XML response
				   	createDocument();

      				xmlNode2.setAttribute("cmd", cmd);
   			      	xmlNode2.setAttribute("error", retval);
	  	    		request.addContent(xmlNode2);
				}  // "SetMenu"
			} // Speed Keys Feature ?
  	  		else {
   				retval = " Speed Keys feature is not supported in this printer";
      			observer.disconnect();
      			throw new Exception(retval);
  	  		}
   		} // supported printer mode
   		else {
    		//*** We don't support this printer type! Command will be ignored.
     		retval = " Speed Keys feature is not supported in this printer";
      		observer.disconnect();
      		throw new Exception(retval);
    	}
    }
    catch(Exception ex) {
    	if (retval.equals("NoError")) {
    		retval = " Error Processing Speed Key Request" + ex.toString();
    	}
      System.out.println(ex.toString());
      createDocument();
 		  xmlNode2.setAttribute("error", retval);
			request.addContent(xmlNode2);
    }

		if (observer != null) {
	    	observer.disconnect();
	    }
  }

  /** Handle a request from client for the text written on the operator panel
   *  This can be used for a remote text display
   */
  private void handleOpPanel() {
    try {
      request = document.getRootElement();

      Element xmlNode  = (Element)request.getChildren().get(0);
      String printerName = xmlNode.getAttribute("name").getValue();
      String ipAddress   = xmlNode.getAttribute("ipAddress").getValue();
      String cmd         = xmlNode.getAttribute("cmd").getValue();

      PdbPrinter printer = attach(printerName);
      if(printer == null)
      	return;

      String results = "";
      OpPanel op = (OpPanel)products.openApplication(printer, 2, true, false);
      if (op != null) {
      	if (cmd.equals("keymap"))
		      results = op.getKeymap().replace('\t', '\n');
          else if (cmd.equals("size"))
              results = op.getPanelSize() + "\n";
          else if (cmd.equals("status"))
              results = op.getStatus() + "\n";
        else {
          op.pressKey(cmd);
          results = "OK" + "\n";
        }
      }
      else {
      	results = "ERROR" + "\n";
      }

      createDocument();

      Element xmlNode2 = new Element("OpPanelNode");
      StringBuffer line = new StringBuffer();
      for(int i=0; i<results.length(); i++) {
      	if(results.charAt(i) != '\n') {
      		line.append(results.charAt(i));
      		continue;
      	}

		  Element element = new Element("Result");
		  element.setAttribute("Data", line.toString());
		  xmlNode2.addContent(element);
      line = new StringBuffer();
      }
      request.addContent(xmlNode2);
    }
    catch(Exception ex) {
      System.out.println(ex.toString());
      return;
    }
  }

  /** Handle a request from client for ODV Quality Wizard
   */
	private void handleOdvWizard() {
  	String retval = "NoError";
  	String cmd = "";
	StringBuffer intensity = new StringBuffer(1024);
	StringBuffer text = new StringBuffer(1024);

   Element xmlNode2 = new Element("ODVQualityWizardNode");

   try {

   	String name = "";
   	String setting ="";
   	String status ="";

	Element xmlNode3 = new Element("intensity_speedMenu");

	request = document.getRootElement();

	Element xmlNode  = (Element)request.getChildren().get(0);
	name       = xmlNode.getAttribute("name").getValue();
   	String ipAddress   = xmlNode.getAttribute("ipAddress").getValue();
   	cmd         = xmlNode.getAttribute("cmd").getValue();

    PdbPrinter printer = attach(name);

    if(printer == null) {
   		retval = " ODVqualityWizard: Can't open printer " + name;
      	throw new Exception(retval);
  	}


    ODVQualityWizard odvWizard = (ODVQualityWizard) products.openApplication(printer,
		10, true, false);

	if( odvWizard == null)
	{
		retval = " ODVqualityWizard: Can not open ODV Quality Wizard for " + name;
      	throw new Exception(retval);
	}

	// Process command
	if( cmd.equals("getInfo") )
	{
		SpeedKeysMenu speed = odvWizard.getSpeedMenu();
		SpeedKeysMenu intens = odvWizard.getIntensityMenu();

		intensity.append(intens.Line1);
		intensity.append(',');
		intensity.append(intens.Line2);
		intensity.append(',');
		intensity.append(intens.minValue);
		intensity.append(',');
		intensity.append(intens.maxValue);
		intensity.append(',');
		intensity.append(intens.iDecimal);
		intensity.append(',');
		intensity.append(intens.incValue);
		intensity.append(',');
		intensity.append(intens.currentValue);
		intensity.append(';');

		intensity.append(speed.Line1);
		intensity.append(',');
		intensity.append(speed.Line2);
		intensity.append(',');
		intensity.append(speed.minValue);
		intensity.append(',');
		intensity.append(speed.maxValue);
		intensity.append(',');
		intensity.append(speed.iDecimal);
		intensity.append(',');
		intensity.append(speed.incValue);
		intensity.append(',');
		intensity.append(speed.currentValue);

		xmlNode3.setAttribute("data", intensity.toString() );

	}
	else if( cmd.equals("testPrint"))
	{
		int ival = Integer.valueOf( xmlNode.getAttribute("intensity").getValue() ).intValue();
		int sval = Integer.valueOf( xmlNode.getAttribute("speed").getValue() ).intValue();

		odvWizard.putPrintIntensity(ival);
		odvWizard.putPrintSpeed(sval);

		odvWizard.doTestPrint();

	}
	else if( cmd.equals("saveSettings"))
	{
		odvWizard.doOK();
	}
	else if( cmd.equals("getStatus") )
	{
		status= odvWizard.getBarcodeStatus();
		setting= odvWizard.getSettingRecommend();
	}

 	createDocument();
 	xmlNode2.setAttribute("error", retval);
	xmlNode2.setAttribute("cmd", cmd );

	if(cmd.equals("getInfo"))
	{
		xmlNode2.addContent( xmlNode3 );
		Element xmlNode4 = new Element("text");

		ResourceHandler mb = new ResourceHandler('e', "com.dalvivik.pma.resources.SpeedKeys");
		text.append(mb.getTitle("ODVWizard"));
		text.append(',');
		text.append(mb.getResourceString("save"));
		text.append(',');
		text.append(mb.getResourceString("restore"));
		text.append(',');
		text.append(mb.getResourceString("testprint"));
		text.append(',');
		text.append(mb.getResourceString("settingsrecommendation"));
		text.append(',');
		text.append(mb.getResourceString("barcodeerror"));
		text.append(';');

		xmlNode4.setAttribute("data", text.toString());
		xmlNode2.addContent( xmlNode4 );

	}
	else if(cmd.equals("getStatus"))
	{
		if( status == null )
			status = "Invalid";
		if( setting == null )
			setting = "Invalid";
		xmlNode2.setAttribute("setting", setting );
		xmlNode2.setAttribute("status", status );

	}

	request.addContent(xmlNode2);
 }
 catch(Exception ex) {
    if (retval.equals("NoError")) {
    	retval = " Error Processing Speed Key Request" + ex.toString();
    	}
      System.out.println(retval);
      createDocument();
 	  xmlNode2.setAttribute("error", retval);
 	  request.addContent(xmlNode2);
    }
  }

  /** Creates a skeleton for a DOM document
   */
  private void createDocument() {
    // Create an empty document
		document = new org.jdom.Document(new Element("ppmXML"));

		try {
      request = document.getRootElement();
		}
		catch(Exception ex) {
			System.out.println("PpmXmlServer: error in createNewDom() " + ex);
		}
  }

  /** Disptach a request from client to the correct handleXX() handler
   */
  private void dispatchRequest() {
    try {
      request = document.getRootElement();

			String element = ((Element)request.getChildren().get(0)).getName();

      if(element.equals("DatabaseNode"))
      	handleDatabaseRequest();
      else if(element.equals("ConfigPrintNode"))
      	handleConfigPrint();
      else if(element.equals("OpPanelNode"))
      	handleOpPanel();
      else if(element.equals("UserLogin"))
      	handleUserLogin();
      else if(element.equals("ChangePassword"))
      	handleChangePassword();
      else if(element.equals("PrinterFault"))
      	handlePrinterFault();
      else if(element.equals("SpeedKeysNode"))
        handleSpeedKeys();
      else if(element.equals("KeepAlive"))
      	handleKeepAlive();
 	  else if(element.equals("ODVQualityWizardNode"))
      		handleOdvWizard();
      else
      	System.out.println("PpmXmlServer: unknown request named " + element);
    }
    catch(Exception ex) {
      System.out.println(ex.toString());
    }
  }

  /** Serialize the DOM document to a string
   */
  private String serializeDocument() {
  	String results = "";

    try {
		//Output the document to a byte buffer
			XMLOutputter outputter = new XMLOutputter("", false, "UTF-8");
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			outputter.output(document, buf);
			results = new String(buf.toByteArray());
  	}
    catch(IOException ex) {
      System.out.println("PpmXmlServer: error in saveXML()");
    }

  	return results;
  }


  /** Send the XML data to the client, terminated by ACK
   */
  private void sendXML2(String text) {
    try {
      output.writeChars(text + ACK);
      output.flush();
    }
    catch(Exception ex) {
      System.out.println("PpmXmlServer: error in sendXML()");
    }
  }

  /** Remove current session from main session list
   */
  void removeSession() {
    synchronized (server.sessions) {
      for(int i=0; i<server.sessions.size(); i++) {
        if(server.sessions.elementAt(i).equals(this))
          server.sessions.removeElementAt(i--);
      }
    }
  }

  /** Loop and read requests from client
   */
  public void run() {
    boolean found  = false;
  	boolean exit   = false;
  	boolean header = false;
  	boolean dummy  = false;
  	String  line   = "";

    while(exit == false) {
      try {
  			String text = reader.readLine();
        if(text == null) {
          exit = true;
          continue;
        }

        if(text.length() <= 0)
          continue;

  			if(header == false) {
  				int i = text.indexOf(STX);
  				if(i < 0)
  					continue;

  				header = true;
  				dummy = true;
  				if(text.length() < 2)
  					continue;
  				text = text.substring(i+1);
  			}

  			found = false;
  			int k = text.indexOf(ACK);
  			if(k >= 0) {
  				found = true;
  				if(k > 0)
  					line = line + text.substring(0, k);
  			}

  			dummy = false;
  			if(found == true) {
          SAXBuilder sb = new SAXBuilder();
          sb.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
          sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
          sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          document = sb.build(new StringReader(line));

  				dispatchRequest();
  				sendXML2(serializeDocument().toString());

  				line   = "";
  				header = false;
  				dummy  = false;
  				found  = false;
          continue;
  			}

        line = line + text;
      }
      catch(Exception ex) {
        System.out.println("PpmXmlServer: error in session run()\n" + ex);
       exit = true;
      }
    }
    // Closing session here
    this.close();
  }

  /** Closes session in error case
   *  It happens when a socket is disconnected by error
   */
  public void close() {
    try {
      socket.close();
    } catch (IOException e) {}
    removeSession();
  }

}

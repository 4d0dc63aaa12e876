/*
 * Serves one client connection on its own thread: run reads socket lines, gathers the text between
 * a character 2 start marker and a character 6 end marker, parses it as XML with external entities
 * and external DTDs turned off, and hands it to dispatchRequest. dispatchRequest picks a handler
 * by the name of the root's first child; each handler reads its attributes from that request, then
 * calls createNewDocument and fills the fresh ppmXML root with one reply node. The document and
 * root fields carry state between these steps, so whatever document stands after the handler is
 * what toXmlString serialises and sendXml writes back, followed by a character 6. When input ends
 * or an exception reaches run's loop, the session closes its socket and removes itself from the
 * server's client list.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.printerdb.PrinterDataBase;
import com.dalvivik.pma.printerdb.PrinterObserver;
import com.dalvivik.pma.printerdb.PrinterTree;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.status.JobWaiter;
import com.dalvivik.pma.status.PrinterSession;
import com.dalvivik.pma.status.PrinterSettings;
import com.dalvivik.pma.menu.MenuCatalog;
import com.dalvivik.pma.menu.MenuPanel;
import com.dalvivik.pma.menu.OdvWizardDialog;
import com.dalvivik.pma.menu.PrinterMenu;
import com.dalvivik.pma.panel.OperatorPanel;
import com.dalvivik.pma.util.MessageBundle;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.Socket;
import java.util.Enumeration;
import java.util.ListIterator;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * This class handles an individual xml connection
 */
class PpmXmlSession extends Thread {

	/** socket */
	private Socket socket;

	/** reader */
	private BufferedReader reader;

	/** output */
	private DataOutputStream output;

	/** server */
	private ConnectionListener server;

	/** the registry of all open products */
	private ProductFrame productRegistry;

	/** printerDb */
	private PrinterDataBase printerDb = null;

	/** root element of the current document */
	private Element root;

	/** document */
	private Document document;

	/**
	 * Constructor
	 *
	 * @param inSock socket
	 * @param inServer server
	 * @param inProducts list of open product frames
	 */
	public PpmXmlSession(Socket inSock, ConnectionListener inServer, ProductFrame inProducts) {

		socket = inSock;
		server = inServer;
		productRegistry = inProducts;

		/* get buffered streams for send/receive */
		try {
			// The reader decodes with the platform default charset; readLine strips line
			// terminators, which run relies on when it joins lines.
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

			// Replies are buffered, so sendXml must flush after each write for the client to
			// receive anything.
			BufferedOutputStream bufout = new BufferedOutputStream(socket.getOutputStream());
			output = new DataOutputStream(bufout);

		} catch (IOException e) {
			// If either stream cannot be obtained the session gives up: the socket is closed, any
			// entry for this session is removed from the server list, and the thread is never
			// started.
			try {
				socket.close();

			} catch (IOException ex) { }

			this.removeFromServer();

			// Returning here skips the database lookup and start, so run never executes for a
			// failed session.
			return;
		}
		// printerDb is assigned before start, so run and the handlers see it; start is called
		// here, so callers must not start the thread again, as a second start throws
		// IllegalThreadStateException.
		printerDb = ProductFrame.getDatabase();
		/* start session listner */
		this.start();
	}

	/**
	 * Construct printer database query reply
	 */
	private void buildDatabaseNode() {
		// Status fields are added only when the request's first child has status="yes"; any other
		// value gives ID and ipAddress only. A missing status attribute throws, dispatchRequest
		// catches it, and the unchanged request goes back as the reply.
		int showStatusInfo = 0;

		String showStatus = ((Element)root.getChildren().get(0)).getAttribute("status").getValue();

		if (showStatus.equals("yes")) {
			showStatusInfo = 1;
		}

		// Called only after the status flag is read, because it replaces root and with it the
		// request.
		this.createNewDocument();

		Element cNode = new Element("DatabaseNode");
		root.addContent(cNode);

		PrinterTree selNode = printerDb.getRoot();

		Enumeration printers = printerDb.findPrinters(selNode);

		while (printers.hasMoreElements()) {

			PrinterTree baseNode = (PrinterTree)printers.nextElement();

			// Only tree nodes of type 2 become Printer elements; other nodes found are skipped.
			if ( baseNode.getType() == 2 ) {
				PrinterSettings printerProps = baseNode.getPrinterProperties();

				Element printerNode = new Element("Printer");
				printerNode.setAttribute("ID", printerProps.getPrinterName());
				printerNode.setAttribute("ipAddress", printerProps.getIpAddress());

				if (showStatusInfo == 1) {
					printerNode.setAttribute("statusMsg", baseNode.getText());
					String stateStr = "ERROR"; // default

					// State 1 maps to OK, 2 to WARNING, 3 to ERROR and 0 to STALE; any other value
					// keeps the ERROR default.
					switch ( baseNode.getState() ) {
						case 1:
							stateStr = "OK";
							break;

						case 3:
							stateStr = "ERROR";
							break;

						case 2:
							stateStr = "WARNING";
							break;

						case 0:
							stateStr = "STALE";
							break;

						default:
							break;
					}

					printerNode.setAttribute("stateMsg", stateStr);
				}

				cNode.addContent(printerNode);
			}
		}
	}

	/**
	 * Handle user Login
	 */
	private void handleUserLogin() {
		try {
			// A missing attribute or a failure in ConfigStore lands in the catch before
			// createNewDocument runs, so the reply is then the request document itself rather than
			// a UserLogin node.
			Element firstNode = (Element)root.getChildren().get(0);

			String uname = firstNode.getAttribute("name").getValue();
			String pwd = firstNode.getAttribute("password").getValue();
			String ip = firstNode.getAttribute("ipAddress").getValue();

			ConfigStore config = new ConfigStore(uname, pwd, ip);

			// The UserLogin node carries the number from authenticate() as text, unchanged.
			String replyStr = String.valueOf(config.authenticate());

			this.createNewDocument();
			Element cNode = new Element("UserLogin");

			cNode.setText(replyStr);

			root.addContent(cNode);

		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * Handle user Change password; only done if the current password
	 * authenticates the user as a login does. The answer's ChangePassword
	 * node holds 1 if it was changed, else 0.
	 */
	private void handleChangePassword() {
		// Starts as 0 so that every failure path, exceptions included, still yields a
		// ChangePassword reply saying nothing was changed.
		String replyStr = "0";
		try {
			Element firstNode = (Element)root.getChildren().get(0);

			String uname = firstNode.getAttribute("name").getValue();
			String pwd = firstNode.getAttribute("password").getValue();
			String oldPwd = firstNode.getAttribute("oldPassword").getValue();
			String ip = firstNode.getAttribute("ipAddress").getValue();

			// ConfigStore is built with the old password, so authentication checks the current one
			// while the new one goes only to changePassword.
			ConfigStore config = new ConfigStore(uname, oldPwd, ip);

			// authenticate() gives 0 for a wrong password, 1 for a machine not allowed
			boolean status = config.authenticate() > 1 && config.changePassword(uname, pwd);

			// status is true only when authenticate() exceeded 1 and changePassword then
			// succeeded; the && skips changePassword entirely otherwise.
			if (status == false) {
				System.out.println(" Change password for " + uname + " not successfull.");
			}
			else {
				replyStr = "1";
			}

		} catch ( Exception e ) {
			System.out.println(e.toString());
			System.out.println(" Change password not successfull.");
		}

		// Runs after the catch, so the request has been fully read before createNewDocument
		// discards it.
		this.createNewDocument();
		Element cNode = new Element("ChangePassword");
		cNode.setText(replyStr);
		root.addContent(cNode);
	}

	/**
	 * Send Printer fault to a printer.
	 */
	private void sendPrinterFault() {
		// Acts only for product types 2, 3 and 4; for others nothing is done. This method never
		// calls createNewDocument, so in every case the reply is the request document unchanged.
		if (ProductFrame.getProductType() == 2
		    || ProductFrame.getProductType() == 3
		    || ProductFrame.getProductType() == 4) {

			try {

				Element firstNode = (Element)root.getChildren().get(0);

				String printerName = firstNode.getAttribute("printerName").getValue();
				String faultType = firstNode.getAttribute("type").getValue();

				PrinterSession printerSess = printerDb.attachPrinter(printerName);

				// A null session means no printer by that name could be attached; nothing is then
				// sent.
				if ( printerSess != null ) {

					JobWaiter waiter = new JobWaiter(printerSess);
					String spaces = "                ";

					// Fault types shorter than 16 characters are padded with spaces to exactly 16,
					// e.g. a 3-character type gets 13 spaces; longer ones are sent neither padded
					// nor cut.
					if (faultType.length() < 16) {
						faultType = new StringBuffer(faultType).append(spaces.substring(0, 16 -
						                                                                faultType.length())).toString();
					}

					// Commands go out only after the waiter reports completion; a printer with the
					// UFLTS status gets the fault type followed by a second command, any other
					// gets sendAbortJob(0).
					if ( waiter.waitForCompletion() ) {
						if ( printerSess.hasStatus("UFLTS") ) {
							printerSess.sendStringRaw(new String(new StringBuffer().append("\025G").append(faultType).toString()),
							                          true);
							printerSess.sendStringRaw(new String("\025F"), true);
						} else {
							printerSess.sendAbortJob(0);
						}
					}

					// Detached after either outcome of waitForCompletion.
					waiter.detach();
				}

			} catch (Exception e) {
				System.out.println(e.toString());
				System.out.println(" Fault not generated.");
			}
		}
	}

	/**
	 * Handle ConfigPrintNode request
	 */
	private void handleConfigPrint() {
		try {
			root = document.getRootElement();
			Element firstNode = (Element)root.getChildren().get(0);

			String printerName = firstNode.getAttribute("name").getValue();
			String queryStr = firstNode.getAttribute("cmd").getValue();

			PrinterSession printerSess = printerDb.attachPrinter(printerName);

			// With no such printer no reply document is built, so the request is echoed back.
			if ( printerSess != null ) {
				String replyStr = printerSess.queryConfig(queryStr);

				this.createNewDocument();
				Element cNode = new Element("ConfigPrintNode");

				StringBuffer onePart = new StringBuffer();

				// Splits the reply at each newline into Result elements; text after the last
				// newline is not emitted, e.g. "a\nb\nc" yields Results a and b only.
				for (int i = 0; i < replyStr.length(); i++ ) {
					if ( replyStr.charAt(i) != '\n' ) {
						onePart.append(replyStr.charAt(i));
					} else {
						Element rNode = new Element("Result");
						rNode.setAttribute("Data", onePart.toString());

						cNode.addContent(rNode);

						onePart = new StringBuffer();
					}
				}

				root.addContent(cNode);
			}

		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * Handle keepAlive
	 */
	private void handleKeepAlive() {
		// waiter stays null until a printer is attached, which tells the cleanup after the catch
		// whether anything needs releasing.
		JobWaiter waiter = null;

		// "NoError" is a sentinel: the two failure checks set a specific message before throwing,
		// and the catch substitutes a generic one only while the sentinel is still there.
		String errString = "NoError";

		Element cNode = new Element("KeepAlive");
		int keepAliveVal = 0;

		try {
			root = document.getRootElement();
			Element firstNode = (Element)root.getChildren().get(0);

			String squeeze = firstNode.getAttribute("name").getValue();
			// The value attribute is optional and leaves keepAliveVal at 0; a non-numeric value
			// throws NumberFormatException and yields a generic error reply.
			Attribute v = firstNode.getAttribute("value");

			if (v != null) {
				keepAliveVal = Integer.valueOf(v.getValue());
			}

			PrinterObserver printer = printerDb.attachPrinter(squeeze);

			if ( printer == null ) {
				errString = " KeepAlive: Can't open printer " + squeeze;
				throw ( new Exception(" KeepAlive: Can't open printer " + squeeze) );
			}

			waiter = new JobWaiter(printer);

			if ( !waiter.waitForCompletion() ) {
				errString = " KeepAlive: Can't open printer " + squeeze;
				throw ( new Exception(" KeepAlive: Can't open printer " + squeeze) );
			}

			// On success the reply is a KeepAlive node whose error attribute reads NoError.
			this.createNewDocument();
			cNode.setAttribute("error", errString);
			root.addContent(cNode);

		} catch (Exception e) {
			if ( errString.equals("NoError") ) {
				errString = " Error Processing KeepAlive" + e.toString();
			}

			System.out.println(e.toString());

			this.createNewDocument();
			cNode.setAttribute("error", errString);
			root.addContent(cNode);
		}

		// Runs after both success and failure. A positive value is passed to waiter.abort; 0 or a
		// negative value only detaches the waiter.
		if (waiter != null) {
			if (keepAliveVal > 0) {
				waiter.abort(keepAliveVal);
			} else {
				waiter.detach();
			}
		}
	}

	/**
	 * Speed keys support in ject settings with printers in offline
	 */
	private void handleSpeedKeys() {
		// Same sentinel and reply pattern as handleKeepAlive, with SpeedKeysNode as the reply
		// element.
		JobWaiter waiter = null;
		String errString = "NoError";
		Element speedNode = new Element("SpeedKeysNode");

		try {
			root = document.getRootElement();
			Element firstNode = (Element)root.getChildren().get(0);

			String squeeze = firstNode.getAttribute("name").getValue();
			String getCmd = firstNode.getAttribute("cmd").getValue();

			PrinterSession printer = printerDb.attachPrinter(squeeze);

			if ( printer == null ) {
				errString = " Speed Key: Can't open printer " + squeeze;
				throw ( new Exception(" Speed Key: Can't open printer " + squeeze) );
			} else {
				waiter = new JobWaiter(printer);

				if ( !waiter.waitForCompletion() ) {
					errString = " Speed Key: Can't open printer " + squeeze;
					throw ( new Exception(" Speed Key: Can't open printer " + squeeze) );

				} else {
					int printerType = printer.getPrinterType();
					String stringPrnType = String.valueOf(printerType);

					// Only printer types 3 and 6 that report the SPDKYS status and are ready get
					// past these checks; each refusal detaches the waiter and throws with its own
					// message.
					if ( (printerType == 3)
					     || (printerType == 6) ) {

						if ( printer.hasStatus("SPDKYS") ) {
							if ( !printer.isReady() ) {
								errString = " Supervisor Password is required in PPM Console.";
								waiter.detach();

								throw ( new Exception(errString) );
							} else {

								// getMenusInfo, getMenu and setMenu are the recognised commands;
								// any other cmd builds no reply, so the request itself is sent
								// back.
								if (getCmd.equals("getMenusInfo")) {
									this.createNewDocument();

									speedNode.setAttribute("printerType", stringPrnType);
									speedNode.setAttribute("cmd", getCmd);

									MenuCatalog smg = new MenuCatalog();

									Vector children = new Vector();

									//
									// construct the resonse
									//
									ListIterator li = smg.getMenusForType(stringPrnType).listIterator();

									// Elements are first collected into children so that detaching
									// them happens outside this walk over the source list.
									while (li.hasNext()) {
										Element e = (Element)li.next();

										children.add(e);
									}

									//
									// detach the children from the original document
									//
									li = children.listIterator();

									// JDOM lets an element have only one parent, so each menu
									// element is detached from its source before setChildren
									// adopts it.
									while (li.hasNext()) {
										Element e = (Element)li.next();

										e.detach();
									}

									//
									// add the children to the node being sent
									//
									speedNode.setChildren(children);

									//
									// send the info back to the user
									//
									speedNode.setAttribute("error", errString);
									root.addContent(speedNode);

								} else if (getCmd.equals("getMenu")) {
									String menu_name = firstNode.getAttribute("menu").getValue();
									PrinterMenu printerMenu = new PrinterMenu(printer, menu_name);

									// A menuType of 999 marks an unknown menu name and produces an
									// error reply.
									if (printerMenu.menuType == 999) {
										errString = "Speed Key: Menu " + menu_name + "is invalid. ";
										waiter.detach();

										throw ( new Exception(errString) );
									}

									this.createNewDocument();

									speedNode.setAttribute("PrinterType", stringPrnType);
									speedNode.setAttribute("cmd", getCmd);

									String strMenu = String.valueOf(printerMenu.menuType);
									String maxValue = String.valueOf(printerMenu.maxValue);
									String minValue = String.valueOf(printerMenu.minValue);
									String currentValue = String.valueOf(printerMenu.selected);
									String stepValue = String.valueOf(printerMenu.increment);
									String decimalValue = String.valueOf(printerMenu.decimals);
									String line1 = printerMenu.label;
									String line2 = printerMenu.description;

									//
									// create a menu node from the printerMenu object
									//
									Element menu = new Element("Menu");
									menu.setAttribute("type", strMenu);
									menu.setAttribute("line1", line1);

									// menuType 0 gives a current value plus an Enums list of its
									// items, omitted when itemCount is 0; 1 gives the numeric
									// range with step and decimal places; any other type gives a
									// second line and a third line from the SpeedKeys resource
									// bundle.
									if (printerMenu.menuType == 0) {

										menu.setAttribute("currentValue", currentValue);

										if (printerMenu.itemCount > 0) {
											Element enums = new Element("Enums");

											for (int i = 0; i < printerMenu.itemCount; i++) {
												Element item = new Element("Item");
												item.setAttribute("name", printerMenu.items[i]);

												enums.addContent(item);
											}

											menu.addContent(enums);
										}

									} else if (printerMenu.menuType == 1) {

										menu.setAttribute("line2", line2);
										menu.setAttribute("maxValue", maxValue);
										menu.setAttribute("minValue", minValue);
										menu.setAttribute("incrementValue", stepValue);
										menu.setAttribute("decimalPlaces", decimalValue);
										menu.setAttribute("currentValue", currentValue);

									} else {
										menu.setAttribute("line2", line2);

										MessageBundle msg = new MessageBundle('e',
										                                      "com.dalvivik.pma.resources.SpeedKeys");
										String line3 = msg.getString("executeMenu");

										menu.setAttribute("line3", line3);
									}

									//
									// add the menu node to the speed keys node
									//
									speedNode.addContent(menu);

									speedNode.setAttribute("error", errString);
									root.addContent(speedNode);

								} else if (getCmd.equals("setMenu")) {

									String menu_name = firstNode.getAttribute("menu").getValue();
									String padded_menu_name = "                ";

									// Menu names shorter than 16 characters are padded with spaces
									// to 16, e.g. "Speed" gets 11; longer names are used as they
									// are. The value follows as the hex text from MenuPanel.toHex.
									if (menu_name.length() < 16) {
										padded_menu_name = new StringBuffer(menu_name).append(padded_menu_name.substring(0,
																														 16 -
																														 menu_name.length())).toString();

									} else {
										padded_menu_name = menu_name;
									}

									// A missing or non-numeric value attribute throws before
									// anything is sent to the printer.
									int v = Integer.valueOf(firstNode.getAttribute("value").getValue());

									printer.sendStringRaw(new String(new StringBuffer().append("\013H").append(padded_menu_name).append(MenuPanel.toHex(
									                                                                                                                                   v)).toString()),
									                      true);
									printer.sendStringRaw(new String("\013S1"), true);

									// The reply for setMenu carries only cmd and the error
									// attribute.
									this.createNewDocument();
									speedNode.setAttribute("cmd", getCmd);
									speedNode.setAttribute("error", errString);
									root.addContent(speedNode);
								}
							}
						} else {
							errString = " Speed Keys feature is not supported in this printer";
							waiter.detach();

							throw ( new Exception(errString) );
						}
					} else {
						errString = " Speed Keys feature is not supported in this printer";
						waiter.detach();

						throw ( new Exception(errString) );
					}
				}
			}
		} catch (Exception e) {
			// A specific message set before a throw survives; only unexpected exceptions get the
			// generic text with the exception appended.
			if (errString.equals("NoError")) {
				errString = " Error Processing Speed Key Request" + e.toString();
			}

			System.out.println(e.toString());

			this.createNewDocument();
			speedNode.setAttribute("error", errString);
			root.addContent(speedNode);
		}

		// Reached after both success and failure, so the waiter is also released on the success
		// paths.
		if (waiter != null) {
			waiter.detach();
		}
	}

	/**
	 * Construct operator panel data
	 */
	private void handleOpPanel() {
		try {

			root = document.getRootElement();
			Element firstNode = (Element)root.getChildren().get(0);

			String squeeze = firstNode.getAttribute("name").getValue();
			String jCmd = firstNode.getAttribute("cmd").getValue();

			PrinterObserver printer = printerDb.attachPrinter(squeeze);

			// With no such printer nothing is built and the request is sent back unchanged.
			if ( printer != null ) {
				String replyStr = "";

				OperatorPanel op = (OperatorPanel)productRegistry.openPrinterDialog(printer,
				                                                                    2,
				                                                                    true, false);

				// A null result from openPrinterDialog with argument 2 gives a single ERROR
				// result.
				if ( op != null ) {
					// keymap returns the panel status with tabs turned into newlines, so each
					// tab-separated field becomes its own Result; size and status return one
					// value; any other cmd is passed to the panel as a command and answered with
					// OK.
					if ( jCmd.equals("keymap") ) {
						replyStr = op.getStatus();
						replyStr = replyStr.replace('\t', '\n');

					} else {
						if ( jCmd.equals("size") ) {
							int n = op.getPanelSize();
							// Each single-value reply ends in a newline because the splitting loop
							// below emits a Result only when it meets one; without it the reply
							// would hold no Result at all.
							replyStr = String.valueOf(n) + '\n';

						} else {
							if ( jCmd.equals("status") ) {
								replyStr = op.getEncodedState() + '\n';

							} else {
								op.sendCommand(jCmd);

								replyStr = "OK" + '\n';
							}
						}
					}

				} else {
					replyStr = "ERROR" + '\n';
				}

				this.createNewDocument();
				Element cNode = new Element("OpPanelNode");

				StringBuffer onePart = new StringBuffer();

				// Same newline split as in handleConfigPrint.
				for (int i1 = 0; i1 < replyStr.length(); i1++ ) {
					if ( replyStr.charAt(i1) != '\n' ) {
						onePart.append(replyStr.charAt(i1));
					} else {
						Element rNode = new Element("Result");
						rNode.setAttribute("Data", onePart.toString());

						cNode.addContent(rNode);

						onePart = new StringBuffer();
					}
				}

				root.addContent(cNode);
			}

		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}


	/**
	 * Construct quality wizard request.
	 */
	private void handleOdvQualityWizard() {
		// Same sentinel pattern; failures are reported through the error attribute of
		// ODVQualityWizardNode.
		String errString = "NoError";
		Element wizardNode = new Element("ODVQualityWizardNode");

		try {
			StringBuffer info_buf = new StringBuffer(1024);
			StringBuffer labels_buf = new StringBuffer(1024);

			String wizardSetting = "";
			String wizardStatus = "";
			Element intSpeed = new Element("intensity_speedMenu");

			root = document.getRootElement();

			Element firstNode = (Element)root.getChildren().get(0);

			String squeeze = firstNode.getAttribute("name").getValue();
			String getCmd = firstNode.getAttribute("cmd").getValue();

			PrinterObserver printer = printerDb.attachPrinter(squeeze);

			if ( printer == null ) {
				errString = " ODVqualityWizard: Can't open printer " + squeeze;
				throw ( new Exception(" ODVqualityWizard: Can't open printer " + squeeze) );
			}

			// openPrinterDialog with argument 10 must yield an OdvWizardDialog; null means the
			// wizard could not be opened and gives an error reply.
			OdvWizardDialog odv_obj = (OdvWizardDialog)productRegistry.openPrinterDialog(printer,
			                                                                             10,
			                                                                             true, false);

			if ( odv_obj == null ) {
				errString = " ODVqualityWizard: Can not open ODV Quality Wizard for " + squeeze;
				throw ( new Exception(errString) );
			}

			// getInfo fills intSpeed with seven comma-separated intensity values (label,
			// description, min, max, decimals, increment, selected), a semicolon, then the same
			// seven for speed.
			if (getCmd.equals("getInfo")) {

				PrinterMenu s_menu = odv_obj.getSpeedSettings();
				PrinterMenu i_menu = odv_obj.getIntensitySettings();

				info_buf.append(i_menu.label);
				info_buf.append(',');
				info_buf.append(i_menu.description);
				info_buf.append(',');
				info_buf.append(i_menu.minValue);
				info_buf.append(',');
				info_buf.append(i_menu.maxValue);
				info_buf.append(',');
				info_buf.append(i_menu.decimals);
				info_buf.append(',');
				info_buf.append(i_menu.increment);
				info_buf.append(',');
				info_buf.append(i_menu.selected);
				info_buf.append(';');
				info_buf.append(s_menu.label);
				info_buf.append(',');
				info_buf.append(s_menu.description);
				info_buf.append(',');
				info_buf.append(s_menu.minValue);
				info_buf.append(',');
				info_buf.append(s_menu.maxValue);
				info_buf.append(',');
				info_buf.append(s_menu.decimals);
				info_buf.append(',');
				info_buf.append(s_menu.increment);
				info_buf.append(',');
				info_buf.append(s_menu.selected);
				intSpeed.setAttribute("data", info_buf.toString());

			} else if (getCmd.equals("testPrint")) {
				// testPrint parses intensity and speed, sets both on the dialog, then calls
				// applyRecommended; a non-numeric attribute throws before anything is set.
				int intensityVal = Integer.valueOf(firstNode.getAttribute("intensity").getValue());
				int speedVal = Integer.valueOf(firstNode.getAttribute("speed").getValue());
				odv_obj.setIntensity(intensityVal);
				odv_obj.setSpeed(speedVal);
				odv_obj.applyRecommended();

			} else if (getCmd.equals("saveSettings")) {
				// saveSettings calls runTest on the dialog; neither testPrint nor saveSettings
				// adds content beyond the error and cmd attributes.
				odv_obj.runTest();

			} else if (getCmd.equals("getStatus")) {

				// getStatus takes the speed text as status and the intensity text as setting.
				wizardStatus = odv_obj.getSpeedText();
				wizardSetting = odv_obj.getIntensityText();
			}

			// Unlike handleSpeedKeys, an unrecognised cmd here still gets a reply node carrying
			// error and cmd.
			this.createNewDocument();
			wizardNode.setAttribute("error", errString);
			wizardNode.setAttribute("cmd", getCmd);

			if (getCmd.equals("getInfo")) {

				wizardNode.addContent(intSpeed);

				Element text = new Element("text");

				MessageBundle msg = new MessageBundle('e',
				                                      "com.dalvivik.pma.resources.SpeedKeys");

				// Six labels joined by commas and closed by a semicolon.
				labels_buf.append(msg.getWizardLabel("ODVWizard"));
				labels_buf.append(',');
				labels_buf.append(msg.getString("save"));
				labels_buf.append(',');
				labels_buf.append(msg.getString("restore"));
				labels_buf.append(',');
				labels_buf.append(msg.getString("testprint"));
				labels_buf.append(',');
				labels_buf.append(msg.getString("settingsrecommendation"));
				labels_buf.append(',');
				labels_buf.append(msg.getString("barcodeerror"));
				labels_buf.append(';');
				text.setAttribute("data", labels_buf.toString());
				wizardNode.addContent(text);

			} else if (getCmd.equals("getStatus")) {
				// Null texts are reported as Invalid.
				if (wizardStatus == null) {
					wizardStatus = "Invalid";
				}

				if (wizardSetting == null) {
					wizardSetting = "Invalid";
				}

				wizardNode.setAttribute("setting", wizardSetting);
				wizardNode.setAttribute("status", wizardStatus);
			}

			root.addContent(wizardNode);

		} catch (Exception e) {
			if ( errString.equals("NoError") ) {
				errString = " Error Processing Speed Key Request" + e.toString();
			}

			System.out.println(errString);

			this.createNewDocument();
			wizardNode.setAttribute("error", errString);
			root.addContent(wizardNode);
		}
	}

	/**
	 * creates empty document.
	 */
	private void createNewDocument() {
		// Each reply starts from a fresh document whose root is ppmXML; since root is reassigned
		// too, handlers must read the request before calling this.
		document = new Document(new Element("ppmXML"));

		try {
			root = document.getRootElement();

		} catch (Exception e) {
			System.out.println("PpmXmlServer: error in createNewDom() " + e);
		}
	}

	/**
	 * Check command type and dispatch appropriately.
	 */
	private void dispatchRequest() {
		// Exceptions from a handler, such as get(0) on a root with no children, are caught here;
		// the parsed request then stays in document and is sent back as the reply.
		try {

			/*
			 * Level 1: type of request node
			 */
			root = document.getRootElement();

			/*
			 * check request type
			 */
			Element firstNode = (Element)root.getChildren().get(0);
			String nodeName = firstNode.getName();

			if ( nodeName.equals("DatabaseNode") ) {
				this.buildDatabaseNode();

			} else if ( nodeName.equals("ConfigPrintNode") ) {
				this.handleConfigPrint();

			} else if ( nodeName.equals("OpPanelNode") ) {
				this.handleOpPanel();

			} else if ( nodeName.equals("UserLogin") ) {
				this.handleUserLogin();

			} else if ( nodeName.equals("ChangePassword") ) {
				this.handleChangePassword();

			} else if ( nodeName.equals("PrinterFault") ) {
				this.sendPrinterFault();

			} else if ( nodeName.equals("SpeedKeysNode") ) {
				this.handleSpeedKeys();

			} else if ( nodeName.equals("KeepAlive") ) {
				this.handleKeepAlive();

			} else if ( nodeName.equals("ODVQualityWizardNode") ) {
				this.handleOdvQualityWizard();

			} else {
				// An unknown name builds nothing, so the request is echoed.
				System.out.println("PpmXmlServer: unknown request named " + nodeName);
			}

		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * Return the current Document as an XML-encoded string
	 * @return output outputs the xml data in a string format
	 */
	private String toXmlString() {
		String xmlStr = "";

		try {
			// Serialises with no indentation and no added newlines, writing UTF-8 bytes.
			XMLOutputter outputter = new XMLOutputter("", false, "UTF-8");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			outputter.output(document, baos);

			// On an IOException the empty string is returned, so sendXml still sends the end
			// marker alone.
			xmlStr = new String(baos.toByteArray());

		} catch (IOException e) {
			System.out.println("PpmXmlServer: error in saveXML()");
		}

		return xmlStr;
	}

	/**
	 * send xml data.
	 *
	 * @param xmlData outputs the xml data in a string format
	 */
	private void sendXml(String xmlData) {
		try {
			// writeChars writes every character as two bytes, high byte first; the appended
			// character 6 marks the end of the reply just as it ends requests.
			output.writeChars(xmlData + '\006');
			output.flush();

		} catch ( Exception e ) {
			System.out.println("PpmXmlServer: error in sendXML()");
		}
	}

	/**
	 * Remove session from the server's client list.
	 */
	void removeFromServer() {
		// clients is shared with the server and other sessions, so it is locked while scanning;
		// after a removal i is stepped back so the element that slid into slot i is checked too,
		// removing every entry equal to this session.
		synchronized ( server.clients ) {
			for (int i = 0; i < server.clients.size(); i++) {
				if ( server.clients.elementAt(i).equals(this) ) {
					server.clients.removeElementAt(i--);
				}
			}
		}
	}

	/**
	 * Read XML data line by line from the socket, starting after the 0x02 marker
	 * and ending at the 0x06 marker.
	 */
	public void run() {
		// seenSTX turns true once a line held the character 2 start marker, seenETX once the
		// character 6 end marker is seen; xmlData accumulates the request between them.
		boolean stop = false;
		boolean seenETX = false;
		boolean seenSTX = false;

		String xmlData = "";

		int index;
		int len;

		while ( stop == false ) {
			try {
				String inStr = this.reader.readLine();

				// null means the client closed the stream, which ends the loop so close runs;
				// empty lines are skipped.
				if ( inStr == null ) {
					stop = true;

				} else if ( inStr.length() > 0 ) {
					//
					// anticipate end of xml on this character
					//
					len = inStr.length();

					// Lines before a start marker are dropped. A line that is only the marker
					// (length 1) is consumed; otherwise the text after the marker is kept and
					// examined for the end marker in the same pass.
					if ( seenSTX == false ) {
						index = inStr.indexOf(2);

						if ( index >= 0 ) {
							seenSTX = true;

							if ( len < 2 ) {
								continue;

							} else {
								inStr = inStr.substring(index + 1);
							}

						} else {
							continue;
						}
					}

					// Text before the end marker is appended and anything after it on that line is
					// dropped; lines join with no separator, e.g. a marker line ending "<ppmXML>",
					// then "<KeepAlive name=\"p1\"/>", then "</ppmXML>" plus end marker build
					// "<ppmXML><KeepAlive name="p1"/></ppmXML>".
					index = inStr.indexOf(6);

					if ( index >= 0 ) {
						seenETX = true;

						if ( index > 0 ) {
							xmlData = new StringBuffer().append(xmlData).append(inStr.substring(0,
							                                                                   index)).toString();
						}
					}

					//
					// check for end of xml stream
					//
					if ( seenETX == true ) {
						// A fresh SAXBuilder per request; allow-java-encodings lets the XML
						// declaration name Java encoding names.
						SAXBuilder parser = new SAXBuilder();
						parser.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
						// the request comes from the network: never resolve external entities
						parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
						parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

						// A parse error throws to the catch below, which ends the whole session,
						// not just this request.
						document = parser.build(new StringReader(xmlData));

						// One reply is sent per request, in request order, before the state is
						// reset.
						this.dispatchRequest();

						//
						// send reply as xml string
						//
						this.sendXml(this.toXmlString());

						//
						// prep for new document
						//
						xmlData = "";
						// Clearing both flags means the next request again needs its own start
						// marker.
						seenSTX = false;
						seenETX = false;
					} else {
						// No end marker yet, so the whole line joins the request.
						xmlData = new StringBuffer().append(xmlData).append(inStr).toString();
					}
				}

			} catch (Exception e2) {
				// Any exception here, such as a parse error, stops the loop.
				System.out.println(new StringBuffer().append("PpmXmlServer: error in session run()\n").append(e2).toString());
				stop = true;
			}
		}

		// Reached on every exit from the loop, so the socket is closed and the session removed
		// each time.
		this.close();
	}

	/**
	 * Close socket and remove from pool
	 */
	public void close() {
		try {
			// Errors on close are ignored so that removal from the server list still happens.
			this.socket.close();
		} catch ( IOException e ) { }

		this.removeFromServer();
	}
}

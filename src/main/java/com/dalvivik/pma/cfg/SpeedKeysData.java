package com.dalvivik.pma.cfg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.MessageBundle;

/**
 * This class represents the data model for the SpeedKeys editor. It extends the
 * class SpeedKeysModel but it also parses the XML document and uses the data
 * from the DOM to populate the model.
 * 
 * It also writes the default XML file if the existing one cannot be read.
 */
public class SpeedKeysData extends SpeedKeysModel {
	/**
	 * Parsed from SpeedKeys.xml. It stays null if neither the file nor the written default can be
	 * read.
	 */
	protected Document document;

	/**
	 * Rebuilt during parsing with resolved titles. Later lookups use this tree, not the parsed
	 * document.
	 */
	private Document newDocument; // working DOM to build with

	private Element newRoot; // reference to root node of working DOM

	/** File object for the XML file. */
	private File file = null;

	// This holds the strings that can be internationalized
	private MessageBundle resources = null;

	/**
	 * The default constructor builds the SpeedKeysData model.
	 */
	public SpeedKeysData() {
		// create the JDOM builder
		SAXBuilder builder = new SAXBuilder(); // b9's DOMBuilder reaches JDK-internal classes by reflection, which Java 17 refuses

		// create an i18n resource bundle object
		try {
			// If the bundle fails to load, resources stays null, and any later title or label
			// lookup throws inside the parse try block.
			this.resources = new MessageBundle('e', "com.dalvivik.pma.resources.SpeedKeys");
		} catch (Exception e) {
			System.out.println("Exception in SpeedKeysConsoleData constructor()," + "\n\n" + e.toString());
		}

		// Create an XML document object containing the data
		String filePath = null;
		try {
			// The SPDKEYSFILE_DIR system property, when set, overrides ProductFrame.ppmHome as the
			// folder that holds SpeedKeys.xml.
			String home = ProductFrame.ppmHome;
			// create filepath from homeDir env variable
			filePath = (System.getProperty("SPDKEYSFILE_DIR", home)) + System.getProperty("file.separator")
					+ "SpeedKeys.xml";
			System.out.println("Directory path to XML file = " + filePath);
		} catch (Exception e) {
			System.out.println("Exception in SpeedKeysConsoleData constructor()," + "\n\n" + e.toString());
		}
		// create the XML doc object from the file just read
		// attempt to build a DOM tree from the deafult SpeedKeys xml file
		boolean alreadyTried = false;
		// Runs at most twice. If the first read fails, the default file is written and the read is
		// retried. A second failure, or a failed write, falls through to parsing and then to the
		// break below.
		while (true) {
			try {
				document = builder.build(new File(filePath));
			} catch (Exception e) {
				System.out.println("Could not read " + filePath + " file: " + e);
				// alreadyTried stops an endless loop when the written default still cannot be
				// read.
				if (!alreadyTried) {
					try {
						writeDefaultFile(filePath);
						alreadyTried = true;
						continue; // try again to build DOC model
					} catch (Exception ex) {
						System.out.println("Error writing " + filePath + " file: " + ex);
					}
				}
			}

			// proceed with parsing if the XML file was successfully read
			try {
				// first get the root element "SpeedKeysNode"
				List children = document.getRootElement().getChildren();

				// get the first element of this list and get its name
				String firstName = ((Element) children.get(0)).getName();
				// newRoot must exist before PrinterType elements are added to it, and before
				// getPanelsForModel is called.
				createNewDocument();
				// Only the first child's name is checked. Every child is then assumed to be a
				// PrinterType with an id attribute.
				if (firstName.equals("PrinterType")) {

					// go through the tree and get the PrinterType number
					// and build the data structure using SpeedKeysModel
					ListIterator it = children.listIterator();
					while (it.hasNext()) {
						Element printertype = (Element) it.next();

						// Build the new DOM for the Speed Keys Dialog
						Element printertypeEl = new Element("PrinterType");

						// A missing attribute makes getAttribute return null, so the value call
						// throws. The outer catch then stops parsing, and any already-built types
						// remain.
						String pt = printertype.getAttribute("id").getValue();
						this.menu = new SpeedKeysModel.PrinterTypeNode(pt);
						printertypeEl.setAttribute("id", pt);

						System.out.println("SpeedKeysConsoleData: PrinterType = " + pt);

						List panels = printertype.getChildren();
						ListIterator it2 = panels.listIterator();
						while (it2.hasNext()) {
							Element panel = (Element) it2.next();

							Element pnl = new Element("Panel");

							// An empty text attribute means the title comes from the resource
							// bundle via tag. Otherwise the model keeps the literal text, and the
							// new DOM gets text looked up as a resource key.
							if (panel.getAttribute("text").getValue().equals("")) {
								this.panel = new SpeedKeysModel.PanelNode(
										this.resources.getTitle(panel.getAttribute("tag").getValue()));
								pnl.setAttribute("title",
										this.resources.getTitle(panel.getAttribute("tag").getValue()));
							} else {
								this.panel = new SpeedKeysModel.PanelNode(panel.getAttribute("text").getValue());
								pnl.setAttribute("title",
										this.resources.getTitle(panel.getAttribute("text").getValue()));
							}

							ListIterator it3 = panel.getChildren().listIterator();
							while (it3.hasNext()) {
								Element button = (Element) it3.next();

								Element btn = new Element("Button");

								String buttontext = button.getAttribute("text").getValue();
								// Buttons follow the same rule but use getLabel. A non-empty text
								// is used as-is in both the model and the new DOM.
								if (buttontext.equals("")) {
									this.button = new SpeedKeysModel.ButtonNode(
											this.resources.getLabel(button.getAttribute("tag").getValue()),
											button.getAttribute("inchesMenu").getValue(),
											button.getAttribute("mmMenu").getValue());
									btn.setAttribute("title",
											this.resources.getLabel(button.getAttribute("tag").getValue()));
								} else {
									this.button = new SpeedKeysModel.ButtonNode(buttontext,
											button.getAttribute("inchesMenu").getValue(),
											button.getAttribute("mmMenu").getValue());
									btn.setAttribute("title", buttontext);
								}
								// Both menu names are copied unchanged into the new DOM.
								btn.setAttribute("inchesMenu",
										button.getAttribute("inchesMenu").getValue());
								btn.setAttribute("mmMenu", button.getAttribute("mmMenu").getValue());

								this.panel.addButton(this.button);

								pnl.addContent(btn);
							}
							this.menu.addPanel(this.panel);

							printertypeEl.addContent(pnl);
						}
						// The PrinterType is attached only after all its panels are built, so a
						// failure partway through leaves this type out.
						newRoot.addContent(printertypeEl);
					}
				} else {
					System.out.println("File does not contain a PrinterType");
				}
			} catch (Exception e) {
				// Any parse error is printed and swallowed, so construction always completes,
				// possibly with an empty model.
				System.out.println(e.toString());
			}
			break;
		}
	}

	/**
	 * Overwrites any existing file at filePath. The single PrinterType has id "3,6", which
	 * getPanelsForModel splits at the comma.
	 */
	public void writeDefaultFile(String filePath) throws IOException {

		// An IOException here reaches the caller, which logs it and does not retry.
		FileOutputStream out = new FileOutputStream(filePath);
		PrintStream p = new PrintStream(out);
		p.println("<SpeedKeysNode>");
		p.println("<!-- PrinterType needs has to match with printer model definition in pdb/printre.java -->");
		p.println("<!-- CMX_STD = 0 ");
		p.println("     CMX_IBM = 1");
		p.println("     T4K_STD = 2");
		p.println("     T5K_STD = 3");
		p.println("     L10_STD = 4");
		p.println("     L50_STD = 5");
		p.println("     T5K_IBM = 6");
		p.println("-->");
		p.println("");
		p.println("  <PrinterType id=\"3,6\">");
		p.println("    <panel tag=\"setupTab\" text=\"\">");
		p.println("    	<button");
		p.println("	  tag=\"inches\"");
		p.println("	  text=\"\"");
		p.println("	  inchesMenu=\"\"");
		p.println("	  mmMenu=\"\"");
		p.println("	/>");
		p.println("	<button");
		p.println("	  tag=\"mms\"");
		p.println("	  text=\"\"");
		p.println("	  inchesMenu=\"\"");
		p.println("	  mmMenu=\"\"");
		p.println("	/>");
		p.println("    </panel>");
		p.println("    <panel tag=\"mediaTab\" text=\"\">");
		p.println("	<button");
		p.println("	   tag=\"labellenght\"  ");
		p.println("	   text=\"\"");
		p.println("           inchesMenu =\"physinchlength\"");
		p.println("           mmMenu=\"physmmlength\"");
		p.println("	/>");
		p.println("    	<button");
		p.println("	   tag=\"gapsense\" ");
		p.println("	   text=\"\" ");
		p.println("	   inchesMenu=\"mediasensor\"");
		p.println("	   mmMenu=\"mediasensor\"");
		p.println("	/>");
		p.println("	<button");
		p.println("	   tag=\"calibrate\"  ");
		p.println("	   text=\"\"");
		p.println("           inchesMenu=\"runcalibrate\"");
		p.println("           mmMenu=\"runcalibrate\"");
		p.println("	/>");
		p.println("	<button");
		p.println("	   tag=\"gapthreshold\" ");
		p.println("	   text=\"\"");
		p.println("	   inchesMenu=\"transcalvalue\"");
		p.println("	   mmMenu =\"transcalvalue\"");
		p.println("	/>");
		p.println("	<button");
		p.println("	   tag=\"paperout\"  ");
		p.println("	   text=\"\"");
		p.println("           inchesMenu =\"iTransPOThresh\"");
		p.println("	   mmMenu =\"iTransPOThresh\"");
		p.println("	/>");
		p.println("    </panel>");
		p.println("    <panel tag=\"qualityTab\" text=\"\">");
		p.println("    	<button");
		p.println("	   tag=\"printintensity\" ");
		p.println("	   text=\"\" ");
		p.println("	   inchesMenu=\"printintensity\"");
		p.println("	   mmMenu=\"printintensity\"");
		p.println("	/>");
		p.println("	<button");
		p.println("	   tag=\"printspeed\" ");
		p.println("	   text=\"\"");
		p.println("	   inchesMenu=\"printspeed\"");
		p.println("	   mmMenu =\"printmmspeed\"");
		p.println("	/>");
		p.println("    </panel>");
		p.println("    <panel tag=\"validatorTab\" text=\"\">");
		p.println("    	<button");
		p.println("	   tag=\"enablevalidator\" ");
		p.println("	   text=\"\" ");
		p.println("	   inchesMenu=\"eVerifyEnable\"");
		p.println("	   mmMenu=\"eVerifyEnable\"");
		p.println("	/>");
		p.println("	<button");
		p.println("	   tag=\"clearvalidator\" ");
		p.println("	   text=\"\"");
		p.println("	   inchesMenu=\"xClearData\"");
		p.println("	   mmMenu =\"xClearData\"");
		p.println("	/>");
		p.println("	<button");
		p.println("	   tag=\"validatormethod\"  ");
		p.println("	   text=\"\"");
		p.println("           inchesMenu =\"eTelemOutput\"");
		p.println("           mmMenu=\"eTelemOutput\"");
		p.println("	/>");
		p.println("	<button");
		p.println("	   tag=\"validatordatatype\"  ");
		p.println("	   text=\"\"");
		p.println("           inchesMenu=\"eTelemData\"");
		p.println("           mmMenu=\"eTelemData\"");
		p.println("	/>");
		p.println("    	<button");
		p.println("	   tag=\"validatorcontrast\" ");
		p.println("	   text=\"\" ");
		p.println("	   inchesMenu=\"eSblContrastOnOf\"");
		p.println("	   mmMenu=\"eSblContrastOnOf\"");
		p.println("	/>");
		p.println("	<button");
		p.println("	   tag=\"validatorzone\" ");
		p.println("	   text=\"\"");
		p.println("	   inchesMenu=\"eQZOnOff\"");
		p.println("	   mmMenu =\"eQZOnOff\"");
		p.println("	/>");
		p.println("	<button");
		p.println("	   tag=\"validatorperdecode\"  ");
		p.println("	   text=\"\"");
		p.println("           inchesMenu =\"pctdecode\"");
		p.println("           mmMenu=\"pctdecode\"");
		p.println("	/>");
		p.println("	<button");
		p.println("	   tag=\"validatordecode\"  ");
		p.println("	   text=\"\"");
		p.println("           inchesMenu=\"decodability\"");
		p.println("           mmMenu=\"decodability\"");
		p.println("	/>");
		p.println("	<button");
		p.println("	   tag=\"validatoraction\"  ");
		p.println("	   text=\"\"");
		p.println("           inchesMenu =\"eVerifyAction\"");
		p.println("	   mmMenu =\"eVerifyAction\"");
		p.println("	/>");
		p.println("	<button");
		p.println("	   tag=\"validatorbarcodes\"  ");
		p.println("	   text=\"\"");
		p.println("           inchesMenu =\"eNumCodes\"");
		p.println("	   mmMenu =\"eNumCodes\"");
		p.println("	/>");
		p.println("    </panel>");
		p.println("  </PrinterType>");
		p.println("</SpeedKeysNode>");

		// Closing the underlying stream also ends writing; PrintStream only buffers here.
		out.close();
	}

	/**
	 * This is THE active DOM tree that is worked on at run-time using methods
	 * from SpeedKeysModel and is the only reference used for any JDOM
	 * operations in the future by this class. All XML parsing of the main DOM
	 * should happen in the constructor and not outside of it.
	 */
	private void createNewDocument() {
		// create a new document and root node
		newDocument = new Document(new Element("NewDoc"));

		// newRoot is replaced each time, so earlier content on the working root is discarded.
		try {
			// set the reference to the root of this DOM
			newRoot = newDocument.getRootElement();
		} catch (Exception e) {
			System.out.println("SpeedKeysConsoleData: error in " + "createNewDOM() " + e);
		}
	}

	/**
	 * This method gets the correct PrinterType using the id parameter as a key
	 * and gets the panel child nodes from it and returns a list of them. This
	 * method is used by the Speed Key Designer dialog to create the speed key
	 * panels.
	 * 
	 * @param PrinterType
	 *            the a printer type
	 * @return the panel elements of the matching PrinterType or null if not
	 *         found.
	 * 
	 */
	@SuppressWarnings("unchecked")
	public List getPanelsForModel(String PrinterType) {
		// Throws NullPointerException if the constructor failed before createNewDocument ran,
		// because newRoot is still null.
		ListIterator li = newRoot.getChildren().listIterator();

		while (li.hasNext()) {
			Element printertype = (Element) li.next();
			String pt = printertype.getAttribute("id").getValue();
			// The id is a comma list. With "3,6", the argument "3" or "6" matches, but "36" does
			// not.
			StringTokenizer st = new StringTokenizer(pt, ",");
			while (st.hasMoreTokens()) {
				if (st.nextToken().equals(PrinterType)) {
					System.out.println("getSpeedKeysInfo: Printer model = " + pt);
					// Returns the first matching PrinterType; later duplicates with the same
					// number are never reached.
					return printertype.getChildren();
				}
			}
		}
		System.out.println("Error:SpeedKeys DOM does not contain this printer model => " + PrinterType);
		// Callers must handle null when no PrinterType lists this model.
		return null;
	}
}

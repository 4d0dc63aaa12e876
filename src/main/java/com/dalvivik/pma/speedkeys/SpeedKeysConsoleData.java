/*
 * Reads SpeedKeys.xml and turns it into the speed key layout, writing a default file first when
 * the file cannot be read and does not exist. The constructor walks each PrinterType, then its
 * panels, then their buttons. From these it builds PrinterInfo, PanelInfo and ButtonInfo objects
 * in inherited fields, and in parallel a second DOM whose elements carry translated titles.
 * getSpeedKeysInfo later searches that second DOM by model id, so it returns null until the
 * constructor has filled spdKeysRoot. Errors are printed to standard output, never thrown to the
 * caller.
 */
package com.dalvivik.pma.speedkeys;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ResourceHandler;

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

/**
 * SpeedKeysConsoleData gets the speed keys information from SpeedKeys.xml file.
 */
public class SpeedKeysConsoleData extends SpeedKeysData
{
	/**
	 * The document as parsed from disk; it stays null when parsing fails.
	 */
	protected Document doc;

	/**
	 * Holds only the elements the constructor copies out of doc, with titles already translated;
	 * replaced by each createNewDOM call.
	 */
	private Document newDoc;

	/**
	 * Root of newDoc and the only tree getSpeedKeysInfo reads; it stays null if loading fails
	 * before createNewDOM, for example when the file root has no children.
	 */
	private Element spdKeysRoot;

	private File XMLFile = null;

	/**
	 * Turns tag attributes into titles and labels; if it stays null, the first lookup throws
	 * inside the parsing try and ends the load.
	 */
	private ResourceHandler resources = null;

	/**
	 * Contructor
	 */
	public SpeedKeysConsoleData()
	{
		SAXBuilder builder = new SAXBuilder();

		try
		{
			// A failure here is only logged, so the constructor still goes on to locate and parse
			// the file.
			resources = new ResourceHandler('e', "com.dalvivik.pma.resources.SpeedKeys");
		}
		catch (Exception e)
		{
			System.out.println("Exception in SpeedKeysConsoleData constructor(),\n\n" + e.toString());
		}

		String logfile = null;
		try
		{
			// Build a DOM out of the xml configuration file
			String dir = ProductFrame.ppmHome;

			// The SPDKEYSFILE_DIR system property overrides ProductFrame.ppmHome; for example,
			// with the property set to /opt/pma and separator "/", the path is
			// /opt/pma/SpeedKeys.xml.
			logfile = System.getProperty("SPDKEYSFILE_DIR", dir) + System.getProperty("file.separator") + "SpeedKeys.xml";
			System.out.println("Directory path to XML file = " + logfile);
		}
		catch (Exception e)
		{
			System.out.println("Exception in SpeedKeysConsoleData constructor(),\n\n" + e.toString());
		}

		// try to read logfile, create a description file if it doesn't exist
		boolean fileCreated = false;
		// The loop runs at most two passes: a first parse, then one retry after a default file is
		// written; ok becomes true on every path through the processing try, so the loop always
		// ends.
		boolean ok = false;
		while (!ok)
		{
			File file = null;

			try
			{
				file = new File(logfile);
				doc = builder.build(file);
			}

			catch (Exception e)
			{
				System.out.println("Could not read " + logfile + " file: " + e);
				// A file is only written when none exists and none has been written yet; an
				// existing file that fails to parse is left alone, and processing goes on with doc
				// unchanged.
				if (!fileCreated && (file == null || !file.exists()))
				{
					try
					{
						createDescriptionFile(logfile);
						// The continue skips processing so that the next pass parses the file just
						// written.
						fileCreated = true;
						// read the newly created file
						continue;
					}

					catch (Exception ex)
					{
						System.out.println("Error writing " + logfile + " file: " + ex);
					}
				}
			}

			try
			{
				// If no document was built, this throws, and the catch at the end reports it and
				// stops the loop.
				Element root = doc.getRootElement();

				List allChildren = root.getChildren();

				// Only the first child's name is checked; an empty root makes get(0) throw before
				// createNewDOM, leaving spdKeysRoot null.
				Element firstChild = (Element) allChildren.get(0);
				String firstChildName = firstChild.getName();

				// Called before the name check, so a file whose first child is not a PrinterType
				// still yields an empty root rather than null.
				createNewDOM();
				if (!firstChildName.equals("PrinterType"))
				{
					System.out.println("File does not contain a PrinterType");
				}
				else
				{

					// Every child of the root is handled as a printer type, and every child of
					// those as a panel, whatever their element names.
					ListIterator i = allChildren.listIterator();
					while (i.hasNext())
					{
						Element modelElement = (Element) i.next();

						// Create a new element for PrinterType
						Element newModel = new Element("PrinterType");

						// The id may list several models, such as "3,6"; it is copied unsplit and
						// only split in getSpeedKeysInfo.
						String aModel = modelElement.getAttribute("id").getValue();
						printer = new PrinterInfo(aModel);

						// Add as an attribute the printer name
						newModel.setAttribute("id", aModel);

						System.out.println("SpeedKeysConsoleData: PrinterType = " + aModel);

						List ptrPanels = modelElement.getChildren();
						ListIterator j = ptrPanels.listIterator();
						while (j.hasNext())
						{
							Element panelElement = (Element) j.next();

							// Create a new element for panel
							Element newPanel = new Element("Panel");

							String aText = panelElement.getAttribute("text").getValue();
							// An empty text means the title comes from the resource bundle keyed
							// by tag; in the default file every panel has, for example, tag
							// setupTab with text "".
							if (aText.equals(""))
							{
								aPanel = new PanelInfo(resources.getTitle(panelElement.getAttribute("tag").getValue()));

								// Add as an attribute the translated text
								newPanel.setAttribute("title", resources.getTitle(panelElement.getAttribute("tag").getValue()));
							}
							else
							{
								aPanel = new PanelInfo(panelElement.getAttribute("text").getValue());

								// Add as an attribute the translated text
								newPanel.setAttribute("title", resources.getTitle(panelElement.getAttribute("text").getValue()));
							}

							List panelButtons = panelElement.getChildren();
							ListIterator k = panelButtons.listIterator();
							while (k.hasNext())
							{
								Element buttonElement = (Element) k.next();

								// Create a new element for button
								Element newButton = new Element("Button");

								// aText is reused here for the button's own text attribute.
								aText = buttonElement.getAttribute("text").getValue();
								if (aText.equals(""))
								{
									aButton = new ButtonInfo(resources.getLabel(buttonElement.getAttribute("tag").getValue()), buttonElement
											.getAttribute("inchesMenu").getValue(), buttonElement.getAttribute("mmMenu").getValue());

									// Add as an attribute the translated text
									newButton.setAttribute("title", resources.getLabel(buttonElement.getAttribute("tag").getValue()));
								}
								else
								{
									aButton = new ButtonInfo(aText, buttonElement.getAttribute("inchesMenu").getValue(), buttonElement.getAttribute("mmMenu")
											.getValue());

									// Add as an attribute the text as given
									newButton.setAttribute("title", aText);

								}
								// Menu names are copied unchanged, so both trees refer to the same
								// menus; a button missing inchesMenu or mmMenu makes getValue
								// throw and ends the load.
								newButton.setAttribute("inchesMenu", buttonElement.getAttribute("inchesMenu").getValue());
								newButton.setAttribute("mmMenu", buttonElement.getAttribute("mmMenu").getValue());

								// The object tree and the new DOM are built in the same order, so
								// the panels and buttons line up between them.
								aPanel.addButton(aButton);
								newPanel.addContent(newButton);
							}
							printer.addPanel(aPanel);
							newModel.addContent(newPanel);
						}

						// A printer type is attached only after all its panels are built; types
						// completed before an exception stay in spdKeysRoot.
						spdKeysRoot.addContent(newModel);
					}

				}
				ok = true;
			}
			catch (Exception lhs)
			{
				System.out.println(lhs.toString());
				// Any processing failure also ends the loop, keeping whatever was copied so far.
				ok = true;
			}
		}
	}

	/**
	 * Create a description file in case it's not there
	 */
	public void createDescriptionFile(String logfile) throws IOException
	{
		// Creates or truncates the file at that path; an IOException here is caught and logged by
		// the constructor.
		FileOutputStream f = new FileOutputStream(logfile);
		PrintStream ps = new PrintStream(f);


		// The written file has a SpeedKeysNode root with one PrinterType whose id is "3,6", and
		// panels and buttons with empty text so that titles come from resources.
		ps.println("<SpeedKeysNode>");
		ps.println("<!-- PrinterType needs has to match with printer model definition in pdb/printre.java -->");
		ps.println("<!-- CMX_STD = 0 ");
		ps.println("     CMX_IBM = 1");
		ps.println("     T4K_STD = 2");
		ps.println("     T5K_STD = 3");
		ps.println("     L10_STD = 4");
		ps.println("     L50_STD = 5");
		ps.println("     T5K_IBM = 6");
		ps.println("     T8K_STD = 12");
		ps.println("     T6K_STD = 13");
		ps.println("     T800_STD = 14");
		ps.println("     T4000_STD = 15");
		ps.println("-->");
		ps.println("");
		ps.println("  <PrinterType id=\"3,6\">");

		ps.println("    <panel tag=\"setupTab\" text=\"\">");
		ps.println("    \t<button");
		ps.println("\t  tag=\"inches\"");
		ps.println("\t  text=\"\"");
		ps.println("\t  inchesMenu=\"\"");
		ps.println("\t  mmMenu=\"\"");
		ps.println("\t/>");
		ps.println("\t<button");
		ps.println("\t  tag=\"mms\"");
		ps.println("\t  text=\"\"");
		ps.println("\t  inchesMenu=\"\"");
		ps.println("\t  mmMenu=\"\"");
		ps.println("\t/>");
		ps.println("    </panel>");
		ps.println("    <panel tag=\"mediaTab\" text=\"\">");
		ps.println("\t<button");
		ps.println("\t   tag=\"labellenght\"  ");
		ps.println("\t   text=\"\"");
		ps.println("           inchesMenu =\"physinchlength\"");
		ps.println("           mmMenu=\"physmmlength\"");
		ps.println("\t/>");
		ps.println("    \t<button");
		ps.println("\t   tag=\"gapsense\" ");
		ps.println("\t   text=\"\" ");
		ps.println("\t   inchesMenu=\"mediasensor\"");
		ps.println("\t   mmMenu=\"mediasensor\"");
		ps.println("\t/>");
		ps.println("\t<button");
		ps.println("\t   tag=\"calibrate\"  ");
		ps.println("\t   text=\"\"");
		ps.println("           inchesMenu=\"runcalibrate\"");
		ps.println("           mmMenu=\"runcalibrate\"");
		ps.println("\t/>");
		ps.println("\t<button");
		ps.println("\t   tag=\"gapthreshold\" ");
		ps.println("\t   text=\"\"");
		ps.println("\t   inchesMenu=\"transcalvalue\"");
		ps.println("\t   mmMenu =\"transcalvalue\"");
		ps.println("\t/>");
		ps.println("\t<button");
		ps.println("\t   tag=\"paperout\"  ");
		ps.println("\t   text=\"\"");
		ps.println("           inchesMenu =\"iTransPOThresh\"");
		ps.println("\t   mmMenu =\"iTransPOThresh\"");
		ps.println("\t/>");
		ps.println("    </panel>");
		ps.println("    <panel tag=\"qualityTab\" text=\"\">");
		ps.println("    \t<button");
		ps.println("\t   tag=\"printintensity\" ");
		ps.println("\t   text=\"\" ");
		ps.println("\t   inchesMenu=\"printintensity\"");
		ps.println("\t   mmMenu=\"printintensity\"");
		ps.println("\t/>");
		ps.println("\t<button");
		ps.println("\t   tag=\"printspeed\" ");
		ps.println("\t   text=\"\"");
		ps.println("\t   inchesMenu=\"printspeed\"");
		ps.println("\t   mmMenu =\"printfmmspeed\"");
		ps.println("\t/>");
		ps.println("    </panel>");
		ps.println("    <panel tag=\"validatorTab\" text=\"\">");
		ps.println("    \t<button");
		ps.println("\t   tag=\"enablevalidator\" ");
		ps.println("\t   text=\"\" ");
		ps.println("\t   inchesMenu=\"eVerifyEnable\"");
		ps.println("\t   mmMenu=\"eVerifyEnable\"");
		ps.println("\t/>");
		ps.println("\t<button");
		ps.println("\t   tag=\"clearvalidator\" ");
		ps.println("\t   text=\"\"");
		ps.println("\t   inchesMenu=\"xClearData\"");
		ps.println("\t   mmMenu =\"xClearData\"");
		ps.println("\t/>");
		ps.println("\t<button");
		ps.println("\t   tag=\"validatormethod\"  ");
		ps.println("\t   text=\"\"");
		ps.println("           inchesMenu =\"eTelemOutput\"");
		ps.println("           mmMenu=\"eTelemOutput\"");
		ps.println("\t/>");
		ps.println("\t<button");
		ps.println("\t   tag=\"validatordatatype\"  ");
		ps.println("\t   text=\"\"");
		ps.println("           inchesMenu=\"eTelemData\"");
		ps.println("           mmMenu=\"eTelemData\"");
		ps.println("\t/>");
		ps.println("    \t<button");
		ps.println("\t   tag=\"validatorcontrast\" ");
		ps.println("\t   text=\"\" ");
		ps.println("\t   inchesMenu=\"eSblContrastOnOf\"");
		ps.println("\t   mmMenu=\"eSblContrastOnOf\"");
		ps.println("\t/>");
		ps.println("\t<button");
		ps.println("\t   tag=\"validatorzone\" ");
		ps.println("\t   text=\"\"");
		ps.println("\t   inchesMenu=\"eQZOnOff\"");
		ps.println("\t   mmMenu =\"eQZOnOff\"");
		ps.println("\t/>");
		ps.println("\t<button");
		ps.println("\t   tag=\"validatorperdecode\"  ");
		ps.println("\t   text=\"\"");
		ps.println("           inchesMenu =\"pctdecode\"");
		ps.println("           mmMenu=\"pctdecode\"");
		ps.println("\t/>");
		ps.println("\t<button");
		ps.println("\t   tag=\"validatordecode\"  ");
		ps.println("\t   text=\"\"");
		ps.println("           inchesMenu=\"decodability\"");
		ps.println("           mmMenu=\"decodability\"");
		ps.println("\t/>");
		ps.println("\t<button");
		ps.println("\t   tag=\"validatoraction\"  ");
		ps.println("\t   text=\"\"");
		ps.println("           inchesMenu =\"eVerifyAction\"");
		ps.println("\t   mmMenu =\"eVerifyAction\"");
		ps.println("\t/>");
		ps.println("\t<button");
		ps.println("\t   tag=\"validatorbarcodes\"  ");
		ps.println("\t   text=\"\"");
		ps.println("           inchesMenu =\"eNumCodes\"");
		ps.println("\t   mmMenu =\"eNumCodes\"");
		ps.println("\t/>");
		ps.println("    </panel>");

		ps.println("  </PrinterType>");
		ps.println("</SpeedKeysNode>");

		f.close();
	}

	/**
	 * Create a new setup DOM
	 */
	private void createNewDOM()
	{
		// The root is named NewDoc; getSpeedKeysInfo only reads its children.
		newDoc = new Document(new Element("NewDoc"));
		try
		{
			// A failure here is only logged, which leaves spdKeysRoot null.
			spdKeysRoot = newDoc.getRootElement();
		}
		catch (Exception e)
		{
			System.out.println("SpeedKeysConsoleData: error in createNewDOM() " + e);
		}
	}

	/**
	 * Return the application display information for a specific printer model
	 * 
	 * @param printerModel
	 *            - printer model id
	 * @return The list of all panels available for this printer model, or null if none
	 */
	public List getSpeedKeysInfo(String printerModel)
	{

		// Try to find data for the printer model.

		// Assumption: Printer model attributes are delimited by ","

		if (spdKeysRoot == null)
		{
			// Null here means loading stopped before createNewDOM ran.
			return null;
		}
		List allModels = spdKeysRoot.getChildren();
		ListIterator i = allModels.listIterator();
		while (i.hasNext())
		{
			Element modelElement = (Element) i.next();

			String model = modelElement.getAttribute("id").getValue();
			// Ids are split on commas and each token must equal printerModel exactly, so in "3, 6"
			// the token is " 6" and does not match "6".
			StringTokenizer tk = new StringTokenizer(model, ",");
			while (tk.hasMoreTokens())
			{
				// Example: with printerModel "6" and id "3,6", the tokens are "3" and then "6",
				// which matches and returns that type's panels.
				if (tk.nextToken().equals(printerModel))
				{
					System.out.println("getSpeedKeysInfo: Printer model = " + model);
					// The first matching PrinterType in document order wins, and its live child
					// list from newDoc is returned.
					return modelElement.getChildren();
				}
			}
		}
		System.out.println("Error:SpeedKeys DOM does not contain this printer model => " + printerModel);
		// Null is also returned when no id contains the requested model.
		return null;
	}
}

/*
 * Saves and loads a printer configuration model as XML. save turns the model into a DOM through
 * buildDocument and writes it as UTF-8 text, gzip-compressed unless the GZipPdb system property is
 * "off", which is its default. readConfig parses either plain XML or input routed through
 * DalvivikFileDetector, then fills the same PmaCfgDataModel back in two passes over the Menu
 * elements. Menus refer to parents and children by tag, so loading stores child tags as Strings
 * first and turns them into PmaCfgMenu objects only after every menu exists. The single shared
 * instance synchronizes save and readConfigSynchronized on itself; readConfig and hasConfigSetting
 * are not synchronized.
 */
package com.dalvivik.pma.cfg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.dalvivik.pma.util.DalvivikFileDetector;

/**
 * Holds no data of its own apart from the singleton. State lives in the PmaCfgDataModel passed in,
 * plus the static PmaCfgFrame.showMenuChangeIcons flag that loading sets.
 */
public class PrinterConfigIo {

	/**
	 * Created when the class loads, so getInstance never returns null and needs no locking.
	 */
	private static PrinterConfigIo instance = new PrinterConfigIo();

	private PrinterConfigIo() {
	}

	public static PrinterConfigIo getInstance() {
		return instance;
	}

	/**
	 * Builds the whole DOM before opening the file, then streams it through a Transformer. Opening
	 * the FileOutputStream creates or truncates the file before transformation starts, so a
	 * transformation failure leaves an empty or partial file. Such failures close the writer and
	 * are rethrown as IOException with the cause attached.
	 */
	public synchronized void save(File file, PmaCfgDataModel ucConfig) throws IOException {

		Writer writer = null;

		// create the hierarchical representation of the PDB file
		Document doc = buildDocument(ucConfig);

		// With the default "off" the output is plain UTF-8 XML. Any other value of GZipPdb wraps
		// the stream in gzip; readConfig sends such files down its non-XML branch through
		// DalvivikFileDetector.
		if ("off".equals(System.getProperty("GZipPdb", "off")))
			writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		else {
			FileOutputStream fileOut = new FileOutputStream(file);
			GZIPOutputStream gzOut = new GZIPOutputStream(fileOut);
			writer = new OutputStreamWriter(gzOut, "UTF-8");
		}

		// A transformer made without a stylesheet copies the DOM unchanged to the writer.
		TransformerFactory tfactory = TransformerFactory.newInstance();
		try {
			Transformer transformer = tfactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(writer);
			transformer.transform(source, result);
		}
		catch (TransformerConfigurationException e) {
			e.printStackTrace();
			writer.close();
			throw new IOException(e.getMessage(), e);
		}
		catch (TransformerException e) {
			e.printStackTrace();
			writer.close();
			throw new IOException(e.getMessage(), e);
		}

		// Flush and close file
		writer.flush();
		// Closing the OutputStreamWriter also closes the stream chain under it; for gzip output
		// that finishes the compressed data.
		writer.close();
	}

	/**
	 * Returns a Document rooted at PrinterConfigurations, with a General section followed by a
	 * Menus section. If no DocumentBuilder can be made, the trace is printed and null is returned.
	 */
	Document buildDocument(PmaCfgDataModel ucConfig) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		Document doc = null;

		try {
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();

			Element config = doc.createElement("PrinterConfigurations");

			// The general section
			Element gen = doc.createElement("General"); {
				// Dates use the default locale's default-style format, so the text depends on the
				// machine that saved it. readConfig tries other locales when its default one
				// cannot parse the text.
				gen.setAttribute("creationDate", DateFormat.getDateInstance().format(ucConfig.getCreateDate()));
				if (ucConfig.getSavedDate() != null) {
					gen.setAttribute("savedDate", DateFormat.getDateInstance().format(ucConfig.getSavedDate()));
				}
				gen.setAttribute("hideCfgNoNVMFlag", String.valueOf(ucConfig.getHide_mCfg_NoNVM()));
				gen.setAttribute("currentLanguage", String.valueOf(ucConfig.currentLanguage));
				gen.setAttribute("currentCfgNumber", String.valueOf(ucConfig.currentCfgNum));
				gen.setAttribute("configNameSize", String.valueOf(ucConfig.cfgnamesize));
				gen.setAttribute("powerUpCfg", String.valueOf(ucConfig.powerUpConfig));
				gen.setAttribute("printerModel", String.valueOf(ucConfig.getPrinterModel()));
				gen.setAttribute("migrationSave", String.valueOf(ucConfig.isMigrationSave()));

				// Loaded configurations
				Element loaded = doc.createElement("LoadedConfigurations"); {
					// Attribute names mirror readConfig. Index 0 is written as configFactory,
					// which readConfig ignores because it always sets slot 0 to true. Index i is
					// written as config<i>, e.g. config3 for configLoaded[3].
					for (int i = 0; i < ucConfig.configLoaded.length; i++) {
						// The first configuration is factory.
						if (i == 0)
							loaded.setAttribute("configFactory", String.valueOf(ucConfig.configLoaded[i]));
						else
							loaded.setAttribute("config" + String.valueOf(i),
									String.valueOf(ucConfig.configLoaded[i]));
					}
				} gen.appendChild(loaded);

				// Loaded languages (only if at least one exists)
				if (ucConfig.langTags.length > 0) {
					// Attributes are keyed by language name rather than tag. The reader must
					// rebuild the same name from the same tag to find each value.
					Element loadedLang = doc.createElement("LoadedLanguages"); {
						for (int i = 0; i < ucConfig.langTags.length; i++) {

							// The attribute is keyed by the full language name rather than its code
							String lang = PmaCfgDataModel.getLanguageNameFromTag(ucConfig.langTags[i]);
							// XML names cannot contain spaces
							if (lang.indexOf(" ") > 0) {
								// Replaces each space with an underscore, rebuilding the string
								// each time. The length never changes, so j stays aligned; "Two
								// Words" becomes "Two_Words".
								for (int j = 0; j < lang.length(); j++) {
									if (lang.charAt(j) == ' ') {
										StringBuffer output = new StringBuffer(lang);
										output.replace(j, j + 1, "_");
										lang = output.toString();
									}
								}
							}
							// An empty name cannot be an attribute name, so that language's loaded
							// flag is not written and keeps its prior value on load.
							if (lang.length() > 0) {
								loadedLang.setAttribute(lang, String.valueOf(ucConfig.loadedLanguages[i]));
							}
						}
					} gen.appendChild(loadedLang);
				}

				// Configuration names
				Element name = doc.createElement("ConfigurationNames"); {
					// Names are 1-based in the file: cfgname[0] is written as config1, matching
					// the reader's i + 1.
					for (int i = 0; i < ucConfig.cfgname.length; i++) {
						name.setAttribute("config" + String.valueOf(i + 1), ucConfig.cfgname[i]);
					}
				} gen.appendChild(name);

				// PAA info
				if (ucConfig.getCstNames() != null && ucConfig.getCstNames().length > 0) {
					String[] cstNames = ucConfig.getCstNames();
					// The count attribute lets the reader size its array. Names follow as cstName0
					// to cstName<count-1>.
					Element cstName = doc.createElement("PaaInfo"); {
						cstName.setAttribute("source", "printer");
						cstName.setAttribute("count", "" + cstNames.length);
						for (int i = 0; i < cstNames.length; i++) {
							cstName.setAttribute("cstName" + i, cstNames[i]);
						}
					} gen.appendChild(cstName);
				}

			} config.appendChild(gen);

			// The menu section
			Element menus = doc.createElement("Menus"); {
				PmaCfgMenu nextMenu = null;
				// Only menus with a name are written, since the tag is the key readConfig uses to
				// rebuild and link menus.
				Enumeration list = ucConfig.getMenus();
				while (list.hasMoreElements()) {
					nextMenu = (PmaCfgMenu) (list.nextElement());

					if ((nextMenu.pchName != null)) {
						Element menu = doc.createElement("Menu"); {
							// Attributes
							menu.setAttribute("tag", String.valueOf(nextMenu.pchName));
							menu.setAttribute("type", String.valueOf(nextMenu.Mt));
							if (nextMenu.parent != null) {
								// The parent is stored by tag, and readConfig resolves it through
								// PmaCfgMenu.getMenu.
								menu.setAttribute("parent", nextMenu.parent.getTag());
							}
							menu.setAttribute("nvmOffset", String.valueOf(nextMenu.wNvmOffset));

							menu.setAttribute("editable", String.valueOf(nextMenu.fEditable));
							menu.setAttribute("feature", String.valueOf(nextMenu.fFeature));
							menu.setAttribute("hasRules", String.valueOf(nextMenu.fHasRules));
							menu.setAttribute("getString", String.valueOf(nextMenu.fGetString));
							menu.setAttribute("decimalPlaces", String.valueOf(nextMenu.iDecimal));
							menu.setAttribute("integerInc", String.valueOf(nextMenu.lInc));
							menu.setAttribute("activeCfg", String.valueOf(nextMenu.getActiveCfg()));
							menu.setAttribute("migrationReportChange", String.valueOf(nextMenu.updateState));

							// Menu access
							Element access = doc.createElement("MenuAccess"); {
								// fAccess, lValue, lMin and lMax are each written as ten slots:
								// index 0 as factory, 1 to 8 as config1 to config8, and 9 as base.
								// Each array must therefore hold at least ten entries.
								access.setAttribute("factory", String.valueOf(nextMenu.fAccess[0]));
								for (int i = 1; i < 9; i++) {
									access.setAttribute("config" + String.valueOf(i),
											String.valueOf(nextMenu.fAccess[i]));
								}
								access.setAttribute("base", String.valueOf(nextMenu.fAccess[9]));
							} menu.appendChild(access);

							// Message text
							Element mtext = doc.createElement("MessageText"); {
								// Only want to include entries that differ in content to
								// first (English), thus the checking
								String lang;
								// Counts languages whose non-null text differs from slot 0;
								// pchMessage must be at least as long as langTags. With texts
								// {"Ready", "Ready", "Bereit"} the count is 1, so every non-null
								// text is written under its own language element. With all texts
								// equal it is 0, and slot 0 is written once.
								int differentText = 0;
								for (int i = 0; i < ucConfig.langTags.length; i++) {
									// count texts that differ from the first (English) one
									if (nextMenu.pchMessage[0] != null && nextMenu.pchMessage[i] != null
											&& !nextMenu.pchMessage[0].equals(nextMenu.pchMessage[i])) {
										differentText++;
									}
								}

								// there is at least an entry
								if (differentText > 0) {
									for (int i = 0; i < ucConfig.langTags.length; i++) {
										// if one exists, then output it
										if (nextMenu.pchMessage[i] != null) {

											// The element is named by the full language name rather than its code
											lang = PmaCfgDataModel.getLanguageNameFromTag(ucConfig.langTags[i]);
											// XML names cannot contain spaces
											if (lang.indexOf(" ") > 0) {
												for (int j = 0; j < lang.length(); j++) {
													if (lang.charAt(j) == ' ') {
														StringBuffer output = new StringBuffer(lang);
														output.replace(j, j + 1, "_");
														lang = output.toString();
													}
												}
											}

											// The element is named by the underscored language
											// name, which readConfig finds with findElement on
											// MessageText.
											Element message = doc.createElement(lang); {
												if (!ucConfig.supportsUTF8) {
													// This overwrites the text in the model's own array,
													// not only in the output, so the '?' substitution
													// persists after save returns.
													nextMenu.pchMessage[i] = replaceNonAscii(nextMenu.pchMessage[i]);
												}
												message.setAttribute("message", nextMenu.pchMessage[i].trim());
											} mtext.appendChild(message);
										}
									}
									mtext.setAttribute("sameAsEnglish", "false");
								}

								// this will be the case if ALL text is English based
								else if (nextMenu.pchMessage[0] != null) {

									mtext.setAttribute("sameAsEnglish", "true");
									mtext.setAttribute("message", nextMenu.pchMessage[0].trim());
								}

								// When slot 0 is null and no text differs, MessageText has no
								// attributes and is left out. readConfig then leaves that menu's
								// texts as they are.
								if (mtext.getAttributes().getLength() > 0) {
									menu.appendChild(mtext);
								}
							}

							// Configuration values
							if ((nextMenu.Mt == 3)
									|| (nextMenu.Mt == 9)
									|| (nextMenu.Mt == 8)
									|| (nextMenu.Mt == 6)
									|| (nextMenu.Mt == 2)) {
								// Menu types 2, 3, 6, 8 and 9 carry per-configuration values.
								// Types 3 and 6 also get minimum and maximum ranges, and types 8
								// and 9 get an enumeration list.
								Element values = doc.createElement("ConfigurationValues"); {
									values.setAttribute("factory", String.valueOf(nextMenu.lValue[0]));
									for (int i = 1; i < 9; i++) {
										values.setAttribute("config" + String.valueOf(i),
												String.valueOf(nextMenu.lValue[i]));
									}
									values.setAttribute("base", String.valueOf(nextMenu.lValue[9]));
								} menu.appendChild(values);
							}

							// Minimum values per configuration
							if ((nextMenu.Mt == 3)
									|| (nextMenu.Mt == 6)) {
								Element minVals = doc.createElement("ConfigMinimumValues"); {
									minVals.setAttribute("factory", String.valueOf(nextMenu.lMin[0]));
									for (int i = 1; i < 9; i++) {
										minVals.setAttribute("config" + String.valueOf(i),
												String.valueOf(nextMenu.lMin[i]));
									}
									minVals.setAttribute("base", String.valueOf(nextMenu.lMin[9]));
								} menu.appendChild(minVals);
								// And the same with maximum
								Element maxVals = doc.createElement("ConfigMaximumValues"); {
									maxVals.setAttribute("factory", String.valueOf(nextMenu.lMax[0]));
									for (int i = 1; i < 9; i++) {
										maxVals.setAttribute("config" + String.valueOf(i),
												String.valueOf(nextMenu.lMax[i]));
									}
									maxVals.setAttribute("base", String.valueOf(nextMenu.lMax[9]));
								} menu.appendChild(maxVals);
							}

							// The fixed list of enumeration values
							if (((nextMenu.Mt == 9) || (nextMenu.Mt == 8))
									&& (nextMenu.lEnumeration != null)) {
								// Values are written as value0, value1, and so on. readConfig
								// sizes its array from the attribute count, so this element must
								// carry no other attributes.
								Element list2 = doc.createElement("Enumeration"); {
									for (int i = 0; i < nextMenu.lEnumeration.length; i++) {
										list2.setAttribute("value" + String.valueOf(i),
												String.valueOf(nextMenu.lEnumeration[i]));
									}
								} menu.appendChild(list2);
							}

							// The sub-menus of this menu
							if (nextMenu.children != null) {
								Element submenu = doc.createElement("SubMenus"); {
									// These flags record which boolean layout matched. When either
									// matches, no MenuLink elements are written, and readConfig
									// restores the children as lowercase "enable" and "disable" in
									// the recorded order.
									boolean firstEnableMenu = false;
									boolean firstDisableMenu = false;
									// Only a menu with exactly two children, named enable and
									// disable in either order and compared ignoring case, takes
									// the flag form.
									if (nextMenu.children.size() == 2) {
										PmaCfgMenu subMenuElement;
										subMenuElement = (PmaCfgMenu) nextMenu.children.get(0);
										if ((subMenuElement.pchName.equalsIgnoreCase("enable"))
												&& (((PmaCfgMenu) nextMenu.children.get(1)).pchName.equalsIgnoreCase("disable"))) {
											submenu.setAttribute("enableDisableMenus", "true");
											firstEnableMenu = true;
											firstDisableMenu = false;
										}

										if ((subMenuElement.pchName.equalsIgnoreCase("disable"))
												&& (((PmaCfgMenu) nextMenu.children.get(1)).pchName.equalsIgnoreCase("enable"))) {
											submenu.setAttribute("disableEnableMenus", "true");
											firstEnableMenu = false;
											firstDisableMenu = true;
										}
									}

									// If we don't have a boolean menu (the "disable" or "enable" menu structure), output the menu as is
									if (!firstEnableMenu && !firstDisableMenu) {
										// Children are PmaCfgMenu objects at this point, which is
										// how readConfig leaves them after converting link tags.
										for (PmaCfgMenu subMenuItem : (Vector<PmaCfgMenu>) nextMenu.children) {
											Element item = doc.createElement("MenuLink"); {
												item.setAttribute("tag", subMenuItem.pchName);
											} submenu.appendChild(item);
										}
									}
								} menu.appendChild(submenu);
							}
						} menus.appendChild(menu);
					}
				}
			} config.appendChild(menus);

			doc.appendChild(config);
		}
		catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		}

		return doc;
	}

	/**
	 * Searches all descendants of parent, not only direct children, in document order. Returns the
	 * last element with the given name, or null when there is none. readConfig calls it on each
	 * Menu element separately, so matches come from within that menu.
	 */
	private Element findElement(Element parent, String desiredElement) {
		Element element = null;
		NodeList nodes = parent.getElementsByTagName(desiredElement);
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeName().equals(desiredElement)) {
				element = (Element) nodes.item(i);
			}
		}
		return element;
	}

	/**
	 * check if the file is xml file;if so, return true;else if is binary file, will return false;
	 * 
	 * @param file the file to check
	 * @return true if the first line names xml
	 */
	private boolean isXmlFile(File file) {
		// Reads only the first line of the file; an I/O error counts as not XML.
		BufferedReader br = null;
		boolean b = false;
		try {
			br = new BufferedReader(new FileReader(file));
			String line = br.readLine();
			// Takes characters 2 to 4. For a declaration starting "<?xml" that is "xml".
			String s = line.substring(2, 5);

			if (s.equals("xml"))
				b = true;
			else
				b = false;
		} catch (IOException io) {
			b = false;
		}
		return b;
	}

	// Keeps documents from loading external entities or DTDs
	private static void disableExternalEntities(DocumentBuilderFactory factory) throws ParserConfigurationException {
		// If the parser does not recognize one of these features, setFeature throws
		// ParserConfigurationException and the caller's read fails.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
	}

	/**
	 * Same as readConfig, but serialized with save on the singleton.
	 */
	public synchronized boolean readConfigSynchronized(File in, PmaCfgDataModel ucConfig) {
		int i = 0;
		return readConfig(in, ucConfig);
	}

	/**
	 * Returns true only if every step completes. Any exception is printed with the file name and
	 * makes the result false: a missing required section, an unparseable number, or a failed
	 * parse. Fields are assigned as they are read, so the model may already be partly updated when
	 * that happens.
	 */
	public boolean readConfig(File in, PmaCfgDataModel ucConfig) {
		boolean status = true;
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		Document document = null;
		try {
			try {
				DocumentBuilder builder = null;
				disableExternalEntities(builderFactory);
				builder = builderFactory.newDocumentBuilder();
				// Non-XML input is converted to an XML source by DalvivikFileDetector before
				// parsing.
				if (isXmlFile(in))
					document = builder.parse(in);
				else
					document = builder.parse(DalvivikFileDetector.gunzipToTempFile(in));
				
			}
			catch (SAXException e) {
				// A SAXException may wrap the underlying exception, and the wrapped one is printed
				// when present.
				Exception x = e;
				if (e.getException() != null)
					x = e.getException();
				x.printStackTrace();
			}
			catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}

			// If parsing failed above, document is null and this throws NullPointerException into
			// the outer catch, so the method returns false.
			Element config = document.getDocumentElement();
			Element gen = findElement(config, "General");
			if (gen == null)
				throw new Exception("Missing 'General' element");

			String ttemp = "";
			try {
				// Only a present attribute is parsed; a missing creationDate keeps the model's
				// current date.
				if ((gen.getAttributeNode("creationDate")) != null) {
					ttemp = gen.getAttribute("creationDate");
					ucConfig.setCreateDate(DateFormat.getDateInstance().parse(ttemp));
				}
			} catch (ParseException e) {

				// when exception, then we have another try
				Locale[] aloc = Locale.getAvailableLocales();
				// Tries the MEDIUM style of each installed locale in turn and keeps the first that
				// parses. If none does, the date is left as it was and reading continues.
				for (int i = 0; i < aloc.length; i++) {
					try {
						ucConfig.setCreateDate(DateFormat.getDateInstance(
								DateFormat.MEDIUM, aloc[i]).parse(ttemp));
						break;
					} catch (ParseException ex) {
					}
				}
			}
			try {
				if ((gen.getAttributeNode("savedDate")) != null) {
					ttemp = gen.getAttribute("savedDate");
					ucConfig.setSavedDate(DateFormat.getDateInstance().parse(ttemp));
				}
			} catch (ParseException e) {
				// when exception, then we have another try
				Locale[] aloc = Locale.getAvailableLocales();
				for (int i = 0; i < aloc.length; i++) {
					try {
						ucConfig.setSavedDate(DateFormat.getDateInstance(
								DateFormat.MEDIUM, aloc[i]).parse(ttemp));
						break;
					} catch (ParseException ex) {
					}
				}
			}
			// Each General attribute is optional and keeps the model's value when absent. A
			// present but non-numeric integer throws NumberFormatException and fails the whole
			// read.
			if (gen.getAttributeNode("hideCfgNoNVMFlag") != null) {
				ucConfig.setHide_mCfg_NoNVM(Boolean.valueOf(gen.getAttribute("hideCfgNoNVMFlag")));
			}
			if (gen.getAttributeNode("currentLanguage") != null) {
				ucConfig.currentLanguage = Integer.parseInt(gen
						.getAttribute("currentLanguage"));
			}
			if (gen.getAttributeNode("currentCfgNumber") != null) {
				ucConfig.currentCfgNum = Integer.parseInt(gen
						.getAttribute("currentCfgNumber"));
			}
			if (gen.getAttributeNode("configNameSize") != null) {
				ucConfig.cfgnamesize = Integer.parseInt(gen
						.getAttribute("configNameSize"));
			}
			if (gen.getAttributeNode("powerUpCfg") != null) {
				ucConfig.powerUpConfig = Integer.parseInt(gen
						.getAttribute("powerUpCfg"));
			}
			if (gen.getAttributeNode("printerModel") != null) {
				ucConfig.setPrinterModel(Integer.parseInt(gen.getAttribute("printerModel")));
			}
			if (gen.getAttributeNode("migrationSave") != null) {
				// This sets a static flag on PmaCfgFrame rather than a model field, so it outlives
				// this model.
				PmaCfgFrame.showMenuChangeIcons = Boolean.valueOf(gen.getAttribute("migrationSave"));
			}

			Element loaded = findElement(gen, "LoadedConfigurations");
			if (loaded == null)
				throw new Exception("Missing 'LoadedConfigurations' element");

			String temp = "";
			// Slot 0 is always marked loaded. Other slots change only when a config<i> attribute
			// exists, and slots without one keep their previous value.
			for (int i = 0; i < ucConfig.configLoaded.length; i++) {
				if (i == 0) {
					ucConfig.configLoaded[0] = true;
				}
				else if (loaded.getAttributeNode("config" + String.valueOf(i)) != null) {
					temp = loaded.getAttribute("config" + String.valueOf(i));
					ucConfig.configLoaded[i] = Boolean.valueOf(temp);
				}
			}

			// finds LoadedLanguages element; it is absent when no language tags were saved
			Element loaded_languages = findElement(gen, "LoadedLanguages");
			// Only attributes that are present are copied, so configurations with no name in the
			// file keep their current names.
			Element cst_names = findElement(gen, "ConfigurationNames");
			if (cst_names == null)
				throw new Exception("Missing 'ConfigurationNames' element");
			for (int i = 0; i < ucConfig.cfgname.length; i++) {
				if (cst_names.getAttributeNode("config" + String.valueOf(i + 1)) != null) {
					ucConfig.cfgname[i] = cst_names.getAttribute("config"
							+ String.valueOf(i + 1));
				}
			}

			Element cstNodes = findElement(gen, "PaaInfo");
			if (cstNodes != null) {
				// count must be present and numeric, or the read fails. A cstName<i> missing from
				// the file reads as an empty string, as DOM getAttribute returns for an absent
				// attribute.
				int count = Integer.parseInt(cstNodes.getAttribute("count"));
				String[] cstNames = new String[count];
				for (int i = 0; i < count; i++) {
					cstNames[i] = cstNodes.getAttribute("cstName" + i);
				}
				ucConfig.setCstNames(cstNames);
			}

			// the menu section
			Element menus = findElement(config, "Menus");
			// first find display-language menu list.
			NodeList menuList = menus.getElementsByTagName("Menu");
			// First pass: only the display_lan menu is used. It rebuilds langTags in the order of
			// its SubMenus links, before the second pass matches message texts to languages.
			for (int i = 0; i < menuList.getLength(); i++) {
				Element element = (Element) menuList.item(i);
				if ((element.getAttributeNode("tag") != null)
						&& element.getAttribute("tag").equals("display_lan")) {

					Element menuLinks = findElement(element, "SubMenus");
					// The array is sized by all MenuLink elements, but only links with a tag fill
					// a slot, so trailing slots stay null when some links lack one. A display_lan
					// menu without SubMenus makes findElement return null and fails the read.
					ucConfig.langTags = new String[menuLinks
							.getElementsByTagName("MenuLink").getLength()];
					String lang;
					int count = 0;
					NodeList menuLinkList = menuLinks.getElementsByTagName("MenuLink");
					for (int j = 0; j < menuLinkList.getLength(); j++) {
						Element linkElement = (Element) menuLinkList.item(j);
						if (linkElement.getAttributeNode("tag") != null) {

							ucConfig.langTags[count] = linkElement.getAttribute("tag");
							// The attribute is keyed by the full language name rather than its code
							lang = PmaCfgDataModel.getLanguageNameFromTag(ucConfig.langTags[count]);

							// XML names cannot contain spaces
							if (lang.indexOf(" ") > 0) {
								for (int x = 0; x < lang.length(); x++) {
									if (lang.charAt(x) == ' ') {
										StringBuffer output = new StringBuffer(lang);
										output.replace(x, x + 1, "_");
										lang = output.toString();
									}
								}
							}
							// loadedLanguages is indexed like langTags and must be at least as
							// long. A missing LoadedLanguages section or attribute leaves the flag
							// unchanged.
							if (loaded_languages != null && loaded_languages.getAttributeNode(lang) != null) {
								temp = loaded_languages.getAttribute(lang);
								ucConfig.loadedLanguages[count] = Boolean.valueOf(temp);
							}
							count++;
						}
					}
				}
			}

			// The model's menus are cleared only after the language list is in place; the second
			// pass then recreates them from the Menu elements.
			ucConfig.clearMenus();

			// the menu section, 2nd time, with display-language menu list done,
			// we can create menus in the new display-language order.
			menuList = menus.getElementsByTagName("Menu");
			// Second pass over every Menu element, in document order.
			for (int i = 0; i < menuList.getLength(); i++) {
				Element element = (Element) menuList.item(i);
				if (element.getAttributeNode("tag") != null) {
					// The menu is obtained before the paa_ check. A tag rejected by
					// PaaCfgMenu.validatePaaMenu still goes through getMenu, but none of its
					// attributes or sections are applied.
					PmaCfgMenu menu = PmaCfgMenu.getMenu(
							element.getAttribute("tag"), ucConfig, true);
					// if the menu is for paa_ and that setting is not valid, don't read that paa setting
					if (!(element.getAttribute("tag").startsWith("paa_")) || PaaCfgMenu.validatePaaMenu(element.getAttribute("tag"), ucConfig)) {

						if (element.getAttributeNode("type") != null) {
							// The type is parsed as an int and narrowed to a byte.
							menu.Mt = (byte) Integer.parseInt(element
									.getAttribute("type"));
						}
						if (element.getAttributeNode("parent") != null) {
							menu.parent = PmaCfgMenu.getMenu(element
									.getAttribute("parent"), ucConfig, true);
						}
						if (element.getAttributeNode("nvmOffset") != null) {
							menu.wNvmOffset = Boolean.valueOf(element
									.getAttribute("nvmOffset"));
						}
						if (element.getAttributeNode("editable") != null) {
							menu.fEditable = Boolean.valueOf(element
									.getAttribute("editable"));
						}
						if (element.getAttributeNode("feature") != null)
							menu.fFeature = Boolean.valueOf(element
									.getAttribute("feature"));
						if (element.getAttributeNode("hasRules") != null)
							menu.fHasRules = Boolean.valueOf(element
									.getAttribute("hasRules"));
						if (element.getAttributeNode("getString") != null)
							menu.fGetString = Boolean.valueOf(element
									.getAttribute("getString"));
						if (element.getAttributeNode("decimalPlaces") != null)
							menu.iDecimal = Integer.parseInt(element
									.getAttribute("decimalPlaces"));
						if (element.getAttributeNode("integerInc") != null)
							menu.lInc = Integer.parseInt(element
									.getAttribute("integerInc"));
						if (element.getAttributeNode("activeCfg") != null)
							menu.setActiveCfg(Integer.parseInt(element
									.getAttribute("activeCfg")));
						if (element.getAttributeNode("migrationReportChange") != null) {
							menu.updateState = Integer.parseInt(element
									.getAttribute("migrationReportChange"));
						}

						// Unlike the General attributes, these sections are all-or-nothing. Once a
						// section exists, each of its ten attributes must be present and numeric,
						// or the whole read fails.
						Element access = findElement(element, "MenuAccess");
						if (access != null) {
							menu.fAccess[0] = Integer.parseInt(access
									.getAttribute("factory"));
							for (int j = 1; j < 9; j++) {
								menu.fAccess[j] = Integer.parseInt(access
										.getAttribute("config" + String.valueOf(j)));
							}
							menu.fAccess[9] = Integer.parseInt(access
									.getAttribute("base"));
						}

						Element mtext = findElement(element, "MessageText");
						if (mtext != null) {
							// Only the text "true", in any letter case, selects the shared form.
							// An absent attribute reads as an empty string and selects
							// per-language lookup.
							boolean sameAsEnglish = (mtext
									.getAttribute("sameAsEnglish")
									.equalsIgnoreCase("true") ? true : false);
							// the languages are now loaded,
							// so try to match them back up accordingly...
							for (int j = 0; j < menu.pchMessage.length; j++) {
								// was it saved as English?
								if (sameAsEnglish) {
									// In the shared form every slot, including slots beyond the
									// language list, gets the same text.
									menu.pchMessage[j] = mtext.getAttribute("message");
								}
								else {
									// no, ensure that we have a language from the
									// list loaded, else make it english...
									if (j < ucConfig.langTags.length) {

										// create the language name
										String lang = PmaCfgDataModel.getLanguageNameFromTag(ucConfig.langTags[j]);
										// XML names cannot contain spaces
										if (lang.indexOf(" ") > 0) {
											for (int x = 0; x < lang.length(); x++) {
												if (lang.charAt(x) == ' ') {
													StringBuffer output = new StringBuffer(lang);
													output.replace(x, x + 1, "_");
													lang = output.toString();
												}
											}
										}

										// Slot j is matched to langTags[j] by language name, and a
										// language with no element in the file gets null. Slots
										// beyond the language list fall back to the MessageText
										// message attribute instead.
										Element language = findElement(mtext, lang);
										menu.pchMessage[j] = (language != null) ? language.getAttribute("message") : null;
									}
									else {
										menu.pchMessage[j] = mtext.getAttribute("message");
									}
								}
							}
						}

						Element values = findElement(element, "ConfigurationValues");
						if ((values != null)) {
							menu.lValue[0] = Integer.parseInt(values
									.getAttribute("factory"));
							for (int j = 1; j < 9; j++) {
								menu.lValue[j] = Integer.parseInt(values
										.getAttribute("config" + String.valueOf(j)));
							}
							menu.lValue[9] = Integer.parseInt(values
									.getAttribute("base"));
						}

						Element minValues = findElement(element, "ConfigMinimumValues");
						if (minValues != null) {
							menu.lMin[0] = Integer.parseInt(minValues
									.getAttribute("factory"));
							for (int j = 1; j < 9; j++) {
								menu.lMin[j] = Integer.parseInt(minValues
										.getAttribute("config" + String.valueOf(j)));
							}
							menu.lMin[9] = Integer.parseInt(minValues.getAttribute("base"));
						}

						Element maxValues = findElement(element, "ConfigMaximumValues");
						if (maxValues != null) {
							menu.lMax[0] = Integer.parseInt(maxValues
									.getAttribute("factory"));
							for (int j = 1; j < 9; j++) {
								menu.lMax[j] = Integer.parseInt(maxValues
										.getAttribute("config" + String.valueOf(j)));
							}
							menu.lMax[9] = Integer.parseInt(maxValues.getAttribute("base"));
						}

						Element enumeration = findElement(element, "Enumeration");
						if (enumeration != null) {
							// The length is the number of attributes, so value0 to value<n-1> must
							// all exist. Any other attribute on this element would make parseInt
							// fail on a missing value name.
							menu.lEnumeration = new int[enumeration.getAttributes().getLength()];
							for (int j = 0; j < menu.lEnumeration.length; j++) {
								menu.lEnumeration[j] = Integer
										.parseInt(enumeration.getAttribute("value"
												+ String.valueOf(j)));
							}
						}

						Element subMenus = findElement(element, "SubMenus");
						if (subMenus != null) {
							if (menu.children == null) {
								// Children are stored as tag Strings for now. If getMenu returned
								// a menu that already has a children vector, these tags are
								// appended to it.
								menu.children = new Vector<String>();
							}
							// Enable/disable pairs are stored as a flag instead of links
							if ((subMenus.getAttributeNode("enableDisableMenus") != null)) {
								// The flag forms restore lowercase names, which the final pass
								// resolves to the menus tagged enable and disable.
								menu.children.addElement("enable");
								menu.children.addElement("disable");
							}
							else if ((subMenus
									.getAttributeNode("disableEnableMenus") != null)) {
								menu.children.addElement("disable");
								menu.children.addElement("enable");
							}
							else {
								NodeList menuLinkList = subMenus.getElementsByTagName("MenuLink");
								for (int j = 0; j < menuLinkList.getLength(); j++) {
									Element linkElement = (Element) menuLinkList.item(j);
									menu.children.addElement(linkElement.getAttribute("tag"));
								}
							}
						}
					}
				}
			}

			// Now that we have the menus, we need to turn
			// the menu children from String to PmaCfgMenu instances.
			PmaCfgMenu nextMenu = null;
			// Final pass: every child tag is replaced by the PmaCfgMenu registered under it. This
			// waits until all menus exist, because a child may appear after its parent in the
			// file.
			Enumeration keylist = ucConfig.getMenuTags();
			while (keylist.hasMoreElements()) {

				nextMenu = ucConfig.getMenu((String) (keylist.nextElement()));
				Vector list = nextMenu.getchildren();
				if (list != null) {
					Vector newlist = new Vector();
					for (int i = 0; i < list.size(); i++) {
						// Tags with no matching menu are dropped from the list.
						PmaCfgMenu linkmenu = ucConfig.getMenu((String) (list.get(i)));
						if (linkmenu != null) {
							newlist.addElement(linkmenu);
						}
					}
					// The vector is refilled in place, so every holder of this children vector
					// sees the converted PmaCfgMenu objects.
					list.removeAllElements();
					list.addAll(newlist);
				}
			}
		}
		catch (Exception e) {
			// Only the file name and message are printed; the exception's stack trace is not.
			System.out.println("Unable to read file " + in.getName());
			if (e.getMessage() != null) {
				System.out.println("\nError: " + e.getMessage());
			}
			status = false;
		}
		return status;
	}

	/**
	 * Replaces every character above 0x7F with '?'. String.replace swaps all copies of that
	 * character at once and keeps the length, so i stays valid; "café" becomes "caf?".
	 */
	private String replaceNonAscii(String str) {
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) > 0x7f) {
				str = str.replace(str.charAt(i), '?');
			}
		}
		return str;
	}

	/**
	 * Returns the current local time as ten digits: two-digit year, then month, day, hour and
	 * minute.
	 */
	String formatTimestamp() {
		Date date = new Date();
		SimpleDateFormat fmt = new SimpleDateFormat("yyMMddHHmm");
		return (fmt.format(date));
	}

	/**
	 * Rewrites the creationDate value in the raw file bytes with formatTimestamp, without parsing
	 * the XML, so it matches only where the attribute name appears literally. Each 'c' starts a
	 * 12-byte comparison, and those bytes are consumed even when they do not match. Reaching the
	 * end of the file throws EOFException, which the empty catch swallows, so a file without the
	 * attribute is left unchanged.
	 */
	private void updateCreationDate(File file) {
		RandomAccessFile raf = null;
		byte[] tname = new byte[12]; // creationDate has 12 chars
		char nextC;
		boolean tfinish = true;
		long tposition = 0;
		long tlongth = 0;

		try {
			raf = new RandomAccessFile(file, "rw");
			raf.seek(0);
			while (tfinish) {
				nextC = (char) raf.readByte();
				if (nextC == 'c') {
					tname[0] = (byte) nextC;
					for (int i = 1; i < 12; i++) {
						tname[i] = raf.readByte();
					}
					if ((new String(tname)).equals("creationDate")) {
						// Assumes the name is followed directly by =" with no spaces; the two
						// increments step over those two bytes.
						tposition = raf.getFilePointer();
						tposition++; // skip '='
						tposition++; // skip opening "
						raf.seek(tposition); // reset filepointer

						while (true) {
							nextC = (char) raf.readByte();
							if (nextC == '"') {
								break;
							}
						}
						// overwrite the original creation date and
						// blank out what is left of it.
						tlongth = raf.getFilePointer();
						// Worked example: an old value of 12 characters starting at offset p has
						// its closing quote at p+12, so tlongth becomes p+14. The timestamp then
						// fills p to p+9, the new quote goes at p+10, and the loop writes spaces
						// at p+11 and p+12.
						tlongth++;
						String tdate = formatTimestamp();
						raf.seek(tposition); // reset file pointer.
						raf.write(tdate.getBytes());
						raf.write('"');
						for (long pos = raf.getFilePointer() + 1; pos < tlongth; pos++) {
							raf.write(' ');
						}
						tfinish = false;
					}

				}
			}
		} catch (IOException e) {
		} finally {
			try {
				if (raf != null) {
					raf.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reports whether the root element has a ConfigSetting descendant. Only files that isXmlFile
	 * accepts are parsed. Any other file leaves document null, and the resulting exception is
	 * printed and yields false, as does any parse failure.
	 */
	public boolean hasConfigSetting(File file) {
		boolean hasConfigSetting = false;
		Document document = null;

		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = null;
			try {
				disableExternalEntities(builderFactory);
				builder = builderFactory.newDocumentBuilder();
				if (isXmlFile(file))
					document = builder.parse(file);
			}
			catch (SAXException e) {
				Exception x = e;
				if (e.getException() != null)
					x = e.getException();
				x.printStackTrace();
			}
			catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}

			Element config = document.getDocumentElement();
			Element configSetting = findElement(config, "ConfigSetting");
			if (configSetting != null) {
				hasConfigSetting = true;
			}
		}
		catch (Exception e) {
			System.out.println("Unable to read file " + file.getName());
			if (e.getMessage() != null) {
				System.out.println("\nError: " + e.getMessage());
			}
		}
		return hasConfigSetting;
	}
}

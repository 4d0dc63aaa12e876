/*
 * Converts a printer configuration data model to and from an XML document with a General header
 * and a Menus list. saveConfigurationAsVersion walks the model's menus and writes one Menu element
 * per named menu, with its access levels, message text in each loaded language, per-configuration
 * values and submenu links. readXml reads the header, rebuilds every menu from its element with
 * child links held as tag strings, runs a PAA or version 1 correction, and then replaces those
 * tags with the menu objects they name. Both directions pass the same fallback values to XmlUtils,
 * so anything written against a default reads back as that default.
 */
package com.dalvivik.pma.cfg;

import com.dalvivik.pma.util.XmlUtils;

import java.awt.Font;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*******************************************************************************
 * Class representing the XML configuration file format for version 2 files.
 ******************************************************************************/
public class PmaCfgFile extends PmaCfgFileAccess {

	/** Default settings */
	private static final PmaCfgDataModel configDefaults = new PmaCfgDataModel();

	/** Default settings */
	private static final PmaCfgMenu menuDefaults = new PmaCfgMenu("PmaMenuDefaults", configDefaults);

	/**
	 * XML-safe language names, indexed like PmaCfgDataModel.languages and used as both attribute
	 * and element names; spaces are not allowed in XML names, so a name such as "A B" is stored as
	 * "A_B".
	 */
	private static String[] languageTagNames = new String[PmaCfgDataModel.languages.length];

	static {
		// Runs once at class load, before either save or read can look names up by the index from
		// getLanguageIndexForTag.
		for (int i = 0; i < PmaCfgFile.languageTagNames.length; i++) {
			PmaCfgFile.languageTagNames[i] = PmaCfgDataModel.languages[i][1].replace(' ', '_');
		}
	}

	/**
	 * Save a configuration object to an XML document for version 2 files.
	 * 
	 * @param dm
	 *            The configuration file object to convert to XML
	 * @param version
	 *            The version level to save the file as
	 * @return The XML representation of the configuration file object
	 */
	@Override
	Document saveConfigurationAsVersion(PmaCfgDataModel dm, int version) {
		// Read before building so the PaaInfo block can be skipped when the model has no CST list.
		String[] cstNames = dm.getCstNames();

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = null;
		Document document = null;
		try {
			// If the builder cannot be configured, the catch below prints the trace and the method
			// returns null.
			db = dbf.newDocumentBuilder();
			document = db.newDocument();

			// The root is filled in first and appended last, so the two comment nodes added next
			// come before it in the document.
			Element rootElement = document.createElement("PrinterConfigurations");

			document.appendChild(document.createComment("Copyright: (C) 2009 Example Devices, Inc."
					+ "  All Rights Reserved"));
			document.appendChild(document.createComment("Appl.    : PNE Configuration Editor"));

			Element generalProps = document.createElement("General");

			// Dates use the default-locale date format; savedDate is written only when the model
			// has one.
			generalProps.setAttribute("creationDate", DateFormat.getDateInstance().format(dm.getCreateDate()));
			if (dm.getSavedDate() != null) {
				generalProps.setAttribute("savedDate", DateFormat.getDateInstance().format(dm.getSavedDate()));
			}
			// The version is always written as 2, the highest value readXml accepts before
			// rejecting a file as too new.
			XmlUtils.setIntAttribute(generalProps, "version", 2, 0);

			// Without a font the element is left out, and readXml then uses Dialog, plain, size
			// 12, the same values given here as fallbacks.
			Font dmFont = dm.getFont();
			if (dmFont != null) {
				Element fontProps = document.createElement("font");
				XmlUtils.setStringAttribute(fontProps, "fontName", dmFont.getName(), "Dialog");
				XmlUtils.setIntAttribute(fontProps, "fontStyle", dmFont.getStyle(), 0);
				XmlUtils.setIntAttribute(fontProps, "fontSize", dmFont.getSize(), 12);
				generalProps.appendChild(fontProps);
			}

			// Each header setting is written against the value held by the static default model,
			// which readXml uses as its fallback for the same attribute.
			XmlUtils.setBooleanAttribute(generalProps, "utf8", dm.supportsUTF8, configDefaults.supportsUTF8);
			XmlUtils.setBooleanAttribute(generalProps, "hideCfgNoNVMFlag", dm.getHide_mCfg_NoNVM(), configDefaults.getHide_mCfg_NoNVM());
			XmlUtils.setIntAttribute(generalProps, "currentLanguage", dm.currentLanguage, configDefaults.currentLanguage);
			XmlUtils.setIntAttribute(generalProps, "currentCfgNumber", dm.currentCfgNum, configDefaults.currentCfgNum);
			XmlUtils.setIntAttribute(generalProps, "configNameSize", dm.cfgnamesize, configDefaults.cfgnamesize);
			XmlUtils.setIntAttribute(generalProps, "powerUpCfg", dm.powerUpConfig, configDefaults.powerUpConfig);
			XmlUtils.setIntAttribute(generalProps, "printerModel", dm.getPrinterModel(), configDefaults.getPrinterModel());

			XmlUtils.setBooleanAttribute(generalProps, "migrationSave", dm.migrationSave, configDefaults.migrationSave);

			Element loadedConfigs = document.createElement("LoadedConfigurations");
			// Index 0 is stored as "configFactory" and index i as "config" + i, so configLoaded[3]
			// becomes config3.
			for (int i = 0; i < dm.configLoaded.length; i++) {
				XmlUtils.setBooleanAttribute(loadedConfigs, (i == 0 ? "configFactory": "config" + String.valueOf(i)), dm.configLoaded[i], configDefaults.configLoaded[i]);
			}
			generalProps.appendChild(loadedConfigs);

			// With no language tags this element is left out, and readXml then finds no
			// LoadedLanguages element.
			if (dm.langTags.length > 0) {
				Element loadedLang = document.createElement("LoadedLanguages");
				for (int i = 0; i < dm.langTags.length; i++) {
					// Tags are mapped to a language table index; an unknown tag gives -1 and is
					// logged and skipped, while the flag itself is taken by position i in
					// langTags.
					int index = PmaCfgDataModel.getLanguageIndexForTag(dm.langTags[i]);
					if (index != -1) {
						XmlUtils.setBooleanAttribute(loadedLang, PmaCfgFile.languageTagNames[index], dm.loadedLanguages[i], configDefaults.loadedLanguages[i]);
					} else {
						Logger.getLogger("global").log(Level.WARNING, "No language name found for tag ["+dm.langTags[i]+"]");
					}
				}
				generalProps.appendChild(loadedLang);
			}

			// Names are numbered from one here, so cfgname[0] is config1, unlike
			// LoadedConfigurations where config1 is configLoaded[1].
			Element configNames = document.createElement("ConfigurationNames");
			for (int i = 0; i < dm.cfgname.length; i++) {
				XmlUtils.setStringAttribute(configNames, "config" + String.valueOf(i + 1), dm.cfgname[i], configDefaults.cfgname[i]);
			}
			generalProps.appendChild(configNames);

			// Stores the count and one attribute per name, cstName0 to cstName(count-1), which
			// readXml reads back by the same index.
			if ((cstNames != null) && (cstNames.length > 0)) {
				Element paaInfo = document.createElement("PaaInfo");
				paaInfo.setAttribute("source", "printer");
				paaInfo.setAttribute("count", "" + cstNames.length);
				for (int i = 0; i < cstNames.length; i++) {
					paaInfo.setAttribute("cstName" + i, cstNames[i]);
				}
				generalProps.appendChild(paaInfo);
			}

			rootElement.appendChild(generalProps);

			Element configMenus = document.createElement("Menus");

			for (@SuppressWarnings("unchecked")
			Enumeration<PmaCfgMenu> e = (Enumeration<PmaCfgMenu>) dm.getMenus(); e.hasMoreElements();) {
				PmaCfgMenu menu = e.nextElement();
				// Menus without a name are not written at all.
				if (menu.pchName != null) {

					// save the supported languages alongside the display languages menu
					if (menu.pchName.equals("display_lan")) {
						// Records the display language menu's child tags in order; generalProps is
						// already in the tree, so appending to it here still lands in the saved
						// document.
						Element languageSupport = document.createElement("languageSupport");

						@SuppressWarnings("unchecked")
						Enumeration<PmaCfgMenu> languages = (Enumeration<PmaCfgMenu>) menu.getchildren().elements();
						while (languages.hasMoreElements()) {
							PmaCfgMenu childMenu = languages.nextElement();
							Element language = document.createElement("language");
							XmlUtils.setStringAttribute(language, "tag", childMenu.pchName, "");
							languageSupport.appendChild(language);
						}
						generalProps.appendChild(languageSupport);
					}

					Element menuElement = document.createElement("Menu");
					// The parent is written by its tag and resolved back to a menu by tag when
					// reading.
					menuElement.setAttribute("tag", String.valueOf(menu.pchName));

					XmlUtils.setIntAttribute(menuElement, "type", menu.Mt, menuDefaults.Mt);
					if (menu.parent != null) {
						menuElement.setAttribute("parent", menu.parent.getTag());
					}
					XmlUtils.setBooleanAttribute(menuElement, "nvmOffset", menu.wNvmOffset, menuDefaults.wNvmOffset);
					XmlUtils.setBooleanAttribute(menuElement, "editable", menu.fEditable, menuDefaults.fEditable);
					XmlUtils.setBooleanAttribute(menuElement, "feature", menu.fFeature, menuDefaults.fFeature);
					XmlUtils.setBooleanAttribute(menuElement, "hasRules", menu.fHasRules, menuDefaults.fHasRules);
					XmlUtils.setBooleanAttribute(menuElement, "getString", menu.fGetString, menuDefaults.fGetString);
					XmlUtils.setIntAttribute(menuElement, "decimalPlaces", menu.iDecimal, menuDefaults.iDecimal);
					XmlUtils.setIntAttribute(menuElement, "integerInc", menu.lInc, menuDefaults.lInc);
					// activeCfg is compared with the model's current configuration number, the
					// same fallback readXml uses.
					XmlUtils.setIntAttribute(menuElement, "activeCfg", menu.getActiveCfg(), dm.currentCfgNum);
					XmlUtils.setIntAttribute(menuElement, "migrationReportChange", menu.updateState, menuDefaults.updateState);

					Element access = document.createElement("MenuAccess");
					// Slot 0 is factory and slot 9 base, with slots 1 to 8 as config1 to config8;
					// base and each config are written against the factory level, which readXml
					// also uses as their fallback.
					XmlUtils.setIntAttribute(access, "factory", menu.fAccess[0], menuDefaults.fAccess[0]);
					XmlUtils.setIntAttribute(access, "base", menu.fAccess[9], menu.fAccess[0]);
					for (int i = 1; i < 9; i++) {
						XmlUtils.setIntAttribute(access, "config" + String.valueOf(i), menu.fAccess[i], menu.fAccess[0]);
					}
					menuElement.appendChild(access);

					Element text = document.createElement("MessageText");
					// concise is always set, so readXml reads files written here through its
					// concise branch.
					XmlUtils.setBooleanAttribute(text, "concise", true, false);
					XmlUtils.setStringAttribute(text, "message", menu.getMessage(0), "");
					// Language 0 is the plain message attribute above, so only languages 1 and up
					// get their own child element.
					for (int i = 1; i < dm.loadedLanguages.length; i++) {

						// Only loaded languages that have a message get an element, named by the
						// language's XML-safe name.
						if (dm.loadedLanguages[i] && (menu.getMessage(i) != null)) {
							int lIndex = PmaCfgDataModel.getLanguageIndexForTag(dm.langTags[i]);
							if (lIndex != -1) {
								Element langName = document.createElement(PmaCfgFile.languageTagNames[lIndex]);
								if (!dm.supportsUTF8) {
									// When UTF-8 is off, the message is rewritten in the menu
									// itself before writing, so saving also changes the model's
									// text.
									menu.setMessage(exchangeNonPrintableASCIIChars(menu.getMessage(i)), i);
								}
								// Language 0's message is passed as this attribute's default,
								// pairing with readXml's use of the plain message as fallback for
								// a missing language.
								XmlUtils.setStringAttribute(langName, "message", menu.getMessage(i), (i == 0 ? null : menu.getMessage(0)));

								// only write the tag if there's something to write
								if (langName.getAttributes().getLength() > 0) {
									text.appendChild(langName);
								}
							}
						}
					}

					menuElement.appendChild(text);

					// write values if this a "data" menu item
					if ( (menu.Mt == 3)
							|| (menu.Mt == 9)
							|| (menu.Mt == 8) 
							|| (menu.Mt == 6)
							|| (menu.Mt == 2)
							) {
						// Base is in slot 9 and factory in slot 0; factory and config1 to config8
						// are written against base, and readXml falls back to base for any of them
						// that is absent.
						Element configValues = document.createElement("ConfigurationValues");
						XmlUtils.setIntAttribute(configValues, "base", menu.lValue[9], menuDefaults.lValue[9]);
						XmlUtils.setIntAttribute(configValues, "factory", menu.lValue[0], menu.lValue[9]);
						for (int i = 1; i < 9; i++) {
							XmlUtils.setIntAttribute(configValues, "config" + String.valueOf(i), menu.lValue[i], menu.lValue[9]);
						}
						menuElement.appendChild(configValues);
					}

					// Only types 3 and 6 get minimum and maximum blocks, laid out in the same
					// slots as the values.
					if ((menu.Mt == 3) || (menu.Mt == 6)) {
						Element configMinValues = document.createElement("ConfigMinimumValues");
						XmlUtils.setIntAttribute(configMinValues, "base", menu.lMin[9], menuDefaults.lMin[9]);
						XmlUtils.setIntAttribute(configMinValues, "factory", menu.lMin[0], menu.lMin[9]);
						for (int i = 1; i < 9; i++) {
							XmlUtils.setIntAttribute(configMinValues, "config" + String.valueOf(i), menu.lMin[i], menu.lMin[9]);
						}
						menuElement.appendChild(configMinValues);

						Element configMaxValues = document.createElement("ConfigMaximumValues");
						XmlUtils.setIntAttribute(configMaxValues, "base", menu.lMax[9], menuDefaults.lMax[9]);
						XmlUtils.setIntAttribute(configMaxValues, "factory", menu.lMax[0], menu.lMax[9]);
						for (int i = 1; i < 9; i++) {
							XmlUtils.setIntAttribute(configMaxValues, "config" + String.valueOf(i), menu.lMax[i], menu.lMax[9]);
						}
						menuElement.appendChild(configMaxValues);
					}

					// so if there are enumeration items, write them out
					if (((menu.Mt == 9) || (menu.Mt == 8)) && (menu.lEnumeration != null)) {
						Element enumValues = document.createElement("Enumeration");
						for (int i = 0; i < menu.lEnumeration.length; i++) {
							enumValues.setAttribute("value" + String.valueOf(i), String.valueOf(menu.lEnumeration[i]));
						}
						menuElement.appendChild(enumValues);
					}

					if (menu.children != null) {
						Element submenus = document.createElement("SubMenus");

						boolean enableDisableMenus = false;
						boolean disableEnableMenus = false;

						// Exactly two children named enable then disable, or disable then enable,
						// in any letter case, are written as one flag attribute with no MenuLink
						// elements; readXml then recreates them as lowercase tags.
						if (menu.children.size() == 2) {

							PmaCfgMenu firstChild = (PmaCfgMenu) menu.children.get(0);
							if (firstChild.pchName.equalsIgnoreCase("enable")) {
								PmaCfgMenu secondChild = (PmaCfgMenu) menu.children.get(1);
								if (secondChild.pchName.equalsIgnoreCase("disable")) {
									submenus.setAttribute("enableDisableMenus", "true");
									enableDisableMenus = true;
									disableEnableMenus = false;
								}
							}
							if (firstChild.pchName.equalsIgnoreCase("disable")) {
								PmaCfgMenu secondChild = (PmaCfgMenu) menu.children.get(1);
								if (secondChild.pchName.equalsIgnoreCase("enable")) {
									submenus.setAttribute("disableEnableMenus", "true");
									disableEnableMenus = true;
									enableDisableMenus = false;
								}
							}
						}

						// Any other set of children, including two that do not match either pair,
						// is written as one MenuLink per child tag in order.
						if (!enableDisableMenus && !disableEnableMenus) {
							Iterator iterator = menu.children.iterator();
							while (iterator.hasNext()) {
								PmaCfgMenu child = (PmaCfgMenu) iterator.next();
								Element submenu = document.createElement("MenuLink");
								submenu.setAttribute("tag", child.pchName);
								submenus.appendChild(submenu);
							}
						}
						menuElement.appendChild(submenus);
					}
					configMenus.appendChild(menuElement);
				}
			}
			rootElement.appendChild(configMenus);
			document.appendChild(rootElement);

		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}

		return document;
	}

	/**
	 * Do the actual XML parsing work.
	 * 
	 * @param document
	 *            The XML document to read configuration from
	 * @param dm
	 *            The Data Model to write configuration to
	 * @throws Exception
	 */
	@Override
	protected void readXml(Document document, PmaCfgDataModel dm) throws Exception {
		// Set when the file's CST names differ from the list already linked to the model, and
		// chooses which correction runs after all menus are loaded.
		boolean fLinkPaa = false;

		Element root = document.getDocumentElement();

		// Returns null when the element is missing, so the three required header elements each
		// raise an exception and stop the read.
		Element generalProps = getChild(root, "General");
		if (generalProps == null) {
			throw new Exception("Missing 'General' element.");
		}
		
		// A missing version reads as 1, which later selects the version 1 menu correction;
		// anything above 2 is rejected.
		dm.setVersion(XmlUtils.getIntAttribute(generalProps, "version", 1));
		if (2 < dm.getVersion()) {
			throw new Exception("Configuration file created with newer version,\nPlease update your software.");
		}

		Element loadedConfigs = getChild(generalProps, "LoadedConfigurations");
		if (loadedConfigs == null) {
			throw new Exception("Missing 'LoadedConfigurations' element.");
		}

		// Absent when no language tags were saved; the languages then read as not loaded.
		Element loadedLang = getChild(generalProps, "LoadedLanguages");

		Element configNames = getChild(generalProps, "ConfigurationNames");
		if (configNames == null) {
			throw new Exception("Missing 'ConfigurationNames' element.");
		}

		dm.supportsUTF8 = XmlUtils.getBooleanAttribute(generalProps, "utf8", configDefaults.supportsUTF8);

		// Both dates share one fallback, so a file without savedDate gets the time of reading.
		Date defaultDate = new Date();
		dm.setCreateDate(XmlUtils.getDateAttribute(generalProps, "creationDate", defaultDate));
		dm.setSavedDate(XmlUtils.getDateAttribute(generalProps, "savedDate", defaultDate));

		Element fontProps = getChild(generalProps, "font");
		if (fontProps != null) {
			String name = XmlUtils.getStringAttribute(fontProps, "fontName", "Dialog");
			int style = XmlUtils.getIntAttribute(fontProps, "fontStyle", 0);
			int size = XmlUtils.getIntAttribute(fontProps, "fontSize", 12);

			dm.setFont(new Font(name, style, size));
		}
		else {
			dm.setFont(new Font("Dialog", Font.PLAIN, 12));
		}

		dm.setHide_mCfg_NoNVM(XmlUtils.getBooleanAttribute(generalProps, "hideCfgNoNVMFlag", configDefaults.getHide_mCfg_NoNVM()));
		dm.currentLanguage = XmlUtils.getIntAttribute(generalProps, "currentLanguage", configDefaults.currentLanguage);
		dm.currentCfgNum = XmlUtils.getIntAttribute(generalProps, "currentCfgNumber", configDefaults.currentCfgNum);
		dm.cfgnamesize = XmlUtils.getIntAttribute(generalProps, "configNameSize", configDefaults.cfgnamesize);
		dm.powerUpConfig = XmlUtils.getIntAttribute(generalProps, "powerUpCfg", configDefaults.powerUpConfig);
		dm.setPrinterModel(XmlUtils.getIntAttribute(generalProps, "printerModel", configDefaults.getPrinterModel()));

		// Also sets the frame's static flag, so reading a file changes what the user interface
		// shows; a missing attribute reads as false.
		dm.migrationSave = PmaCfgFrame.showMenuChangeIcons = XmlUtils.getBooleanAttribute(generalProps, "migrationSave", false);

		// Attribute names mirror the writer: configFactory for slot 0 and config + i after it,
		// while configuration names start at config1 for slot 0.
		for (int i = 0; i < dm.configLoaded.length; i++) {
			dm.configLoaded[i] = XmlUtils.getBooleanAttribute(loadedConfigs, (i == 0 ? "configFactory": "config" + String.valueOf(i)), configDefaults.configLoaded[i]);
		}

		for (int i = 0; i < dm.cfgname.length; i++) {
			dm.cfgname[i] = XmlUtils.getStringAttribute(configNames, "config" + String.valueOf(i + 1), configDefaults.cfgname[i]);
		}

		String[] cstNames = null;
		Element paaInfo = getChild(generalProps, "PaaInfo");
		if (paaInfo != null) {
			// A missing count reads as 1 and each missing name becomes "CST " plus its 1-based
			// position, so count 2 with no cstName1 gives "CST 2".
			int count = XmlUtils.getIntAttribute(paaInfo, "count", 1);
			cstNames = new String[count];
			for (int i = 0; i < count; i++) {
				cstNames[i] = XmlUtils.getStringAttribute(paaInfo, "cstName" + i, "CST " + (i + 1));
			}
		}
		String[] linkedNames = dm.getCstNames();
		// If a CST list is already linked to the model, it is kept. A different count or name in the file
		// triggers the PAA menu validation at the end in place of the version 1 correction. With
		// no linked list, the file's names are adopted.
		if (linkedNames != null) {
			if (cstNames != null) {
				// A different length sets the flag at once, and the loop below then does not run,
				// so a shorter file list is never indexed past its end.
				fLinkPaa = (cstNames.length != linkedNames.length);
				for (int i = 0; ((i < linkedNames.length) && (fLinkPaa == false)); i++) {
					if (!linkedNames[i].equals(cstNames[i])) {
						fLinkPaa = true;
					}
				}
			}
		} else if (cstNames != null) {
			dm.setCstNames(cstNames);
		}

		Element configMenus = getChild(root, "Menus");

		// Collects every Menu element under Menus, in document order, for both the language
		// fallback and the menu loop.
		NodeList menuList = configMenus.getElementsByTagName("Menu");

		// handle the version 2 language support
		Element languageSupport = getChild(generalProps, "languageSupport");
		if (languageSupport != null) {

			NodeList languageList = languageSupport.getElementsByTagName("language");
			// The languageSupport list defines langTags, and each loaded flag is looked up under
			// the XML-safe name of that tag; unknown tags read as not loaded.
			dm.langTags = new String[languageList.getLength()];
			for (int i = 0; i < dm.langTags.length; i++) {
				dm.langTags[i] = ((Element) languageList.item(i)).getAttribute("tag");
				int lIndex = PmaCfgDataModel.getLanguageIndexForTag(dm.langTags[i]);
				dm.loadedLanguages[i] = (lIndex == -1 ? false : XmlUtils.getBooleanAttribute(loadedLang, PmaCfgFile.languageTagNames[lIndex], false));
			}
		} else {

			// previous to version 2 we'll do it here via the "display language" menus
			for (int i = 0; i < menuList.getLength(); i++) {
				Element menu = (Element) menuList.item(i);

				// The first menu tagged display_lan supplies the language list; the loop stops
				// there.
				if (menu.getAttributeNode("tag") != null) {

					String tag = menu.getAttribute("tag");
					if (tag.equals("display_lan")) {
						
						Element sub = getChild(menu, "SubMenus");
						NodeList menuLinkList = sub.getElementsByTagName("MenuLink");
						dm.langTags = new String[menuLinkList.getLength()];
						
						// index advances only for links that carry a tag, so if one of three links
						// has none, langTags gets two entries and its last slot stays null.
						int index = 0;
						for (int j = 0; j < dm.langTags.length; j++) {
							Element link = (Element) menuLinkList.item(j);

							if (link.getAttributeNode("tag") != null) {
								dm.langTags[index] = link.getAttribute("tag");
								int lIndex = PmaCfgDataModel.getLanguageIndexForTag(dm.langTags[index]);
								dm.loadedLanguages[index] = (lIndex == -1 ? false : XmlUtils.getBooleanAttribute(loadedLang, PmaCfgFile.languageTagNames[lIndex], false));
								index++;
							}
						}
						break;
					}
				}
			}
		}
		
		// Menus already in the model are dropped before the file's menus are rebuilt.
		dm.clearMenus();
		for (int i = 0; i < menuList.getLength(); i++) {
			Element menu = (Element) menuList.item(i);

			// a menu item that fails to load is skipped so that the rest of
			// the file can still be read into the data model
			try {

				// A Menu element without a tag is passed over with no message.
				String menuTag = XmlUtils.getStringAttribute(menu, "tag", null);
	
				if (menuTag != null) {
					PmaCfgMenu cfgMenu = PmaCfgMenu.getMenu(menuTag, dm, true);
	
					// The type is narrowed to a byte to fit the menu's field.
					cfgMenu.Mt = (byte) XmlUtils.getIntAttribute(menu, "type", menuDefaults.Mt);
	
					if (menu.getAttributeNode("parent") != null) {
						// The parent is looked up by tag through the same getMenu call used for
						// the menu itself.
						cfgMenu.parent = PmaCfgMenu.getMenu(menu.getAttribute("parent"), dm, true);
					}
	
					cfgMenu.wNvmOffset = XmlUtils.getBooleanAttribute(menu, "nvmOffset", menuDefaults.wNvmOffset);
					cfgMenu.fEditable = XmlUtils.getBooleanAttribute(menu, "editable", menuDefaults.fEditable);
					cfgMenu.fFeature = XmlUtils.getBooleanAttribute(menu, "feature", menuDefaults.fFeature);
					cfgMenu.fHasRules = XmlUtils.getBooleanAttribute(menu, "hasRules", menuDefaults.fHasRules);
					cfgMenu.fGetString = XmlUtils.getBooleanAttribute(menu, "getString", menuDefaults.fGetString);
					cfgMenu.iDecimal = XmlUtils.getIntAttribute(menu, "decimalPlaces", menuDefaults.iDecimal);
					cfgMenu.lInc = XmlUtils.getIntAttribute(menu, "integerInc", menuDefaults.lInc);
					cfgMenu.iActiveCfg = XmlUtils.getIntAttribute(menu, "activeCfg", dm.currentCfgNum);
					cfgMenu.updateState = XmlUtils.getIntAttribute(menu, "migrationReportChange", menuDefaults.updateState);
	
					Element access = getChild(menu, "MenuAccess");
					// Without a MenuAccess element the menu keeps the access levels it already
					// has; factory falls back to the default menu, and base and each config fall
					// back to factory.
					if (access != null) {
						cfgMenu.fAccess[0] = XmlUtils.getIntAttribute(access, "factory", menuDefaults.fAccess[0]);
						cfgMenu.fAccess[9] = XmlUtils.getIntAttribute(access, "base", cfgMenu.fAccess[0]);
						for (int j = 1; j < 9; j++) {
							cfgMenu.fAccess[j] = XmlUtils.getIntAttribute(access, "config" + String.valueOf(j), cfgMenu.fAccess[0]);
						}
					}
	
					Element msgTxt = getChild(menu, "MessageText");
					if (msgTxt != null) {
						// The plain message attribute is used as the fallback text for every
						// language that has no message of its own.
						String engMsg = XmlUtils.getStringAttribute(msgTxt, "message", null);
	
						if (XmlUtils.getBooleanAttribute(msgTxt, "concise", false)) {
							for (int j = 0; j < PmaCfgMenu.languages.length; j++) {
								// Positions beyond langTags, or tags not in the language table,
								// get the plain message.
								if (j < dm.langTags.length) {
									int lIndex = PmaCfgDataModel.getLanguageIndexForTag(dm.langTags[j]);
									if (lIndex != -1) {
										cfgMenu.setMessage(XmlUtils.getStringAttribute(getChild(msgTxt, PmaCfgFile.languageTagNames[lIndex]), "message", engMsg), j);
									} else {
										cfgMenu.setMessage(engMsg, j);
									}
								} else {
									cfgMenu.setMessage(engMsg, j);
								}
							}
						} else if (XmlUtils.getBooleanAttribute(msgTxt, "sameAsEnglish", true)) {
							for (int j = 0; j < PmaCfgTokens.languages.length; j++) {
								cfgMenu.setMessage(engMsg, j);
							}
						} else {
							// With sameAsEnglish false, each language is read from its own element
							// exactly as in the concise branch.
							for (int j = 0; j < PmaCfgTokens.languages.length; j++) {
								if (j < dm.langTags.length) {
									int lIndex = PmaCfgDataModel.getLanguageIndexForTag(dm.langTags[j]);
									if (lIndex != -1) {
										cfgMenu.setMessage(XmlUtils.getStringAttribute(getChild(msgTxt, PmaCfgFile.languageTagNames[lIndex]), "message", engMsg), j);
									} else {
										cfgMenu.setMessage(engMsg, j);
									}
								} else {
									cfgMenu.setMessage(engMsg, j);
								}
							}
						}
					}
	
					Element cfgValues = getChild(menu, "ConfigurationValues");
					if (cfgValues != null) {
						// Factory and config1 to config8 fall back to base, so base 5 with only
						// config2="7" gives config2 7 and every other slot 5.
						cfgMenu.lValue[9] = XmlUtils.getIntAttribute(cfgValues, "base", menuDefaults.lValue[9]);
						cfgMenu.lValue[0] = XmlUtils.getIntAttribute(cfgValues, "factory", cfgMenu.lValue[9]);
						for (int j = 1; j < 9; j++) {
							cfgMenu.lValue[j] = XmlUtils.getIntAttribute(cfgValues, "config" + String.valueOf(j), cfgMenu.lValue[9]);
						}
					}
	
					Element cfgMinValues = getChild(menu, "ConfigMinimumValues");
					if (cfgMinValues != null) {
						// Minimum and maximum base values fall back to 0, and every other slot
						// falls back to its base.
						cfgMenu.lMin[9] = XmlUtils.getIntAttribute(cfgMinValues, "base", 0);
						cfgMenu.lMin[0] = XmlUtils.getIntAttribute(cfgMinValues, "factory", cfgMenu.lMin[9]);
						for (int j = 1; j < 9; j++) {
							cfgMenu.lMin[j] = XmlUtils.getIntAttribute(cfgMinValues, "config" + String.valueOf(j), cfgMenu.lMin[9]);
						}
					}
	
					Element cfgMaxValues = getChild(menu, "ConfigMaximumValues");
					if (cfgMaxValues != null) {
						cfgMenu.lMax[9] = XmlUtils.getIntAttribute(cfgMaxValues, "base", 0);
						cfgMenu.lMax[0] = XmlUtils.getIntAttribute(cfgMaxValues, "factory", cfgMenu.lMax[9]);
						for (int j = 1; j < 9; j++) {
							cfgMenu.lMax[j] = XmlUtils.getIntAttribute(cfgMaxValues, "config" + String.valueOf(j), cfgMenu.lMax[9]);
						}
					}
	
					Element enumValues = getChild(menu, "Enumeration");
					if (enumValues != null) {
						// The array size is the element's attribute count and entries are read as
						// value0 upward, with any missing one read as 0.
						cfgMenu.lEnumeration = new int[enumValues.getAttributes().getLength()];
						for (int j = 0; j < cfgMenu.lEnumeration.length; j++) {
							cfgMenu.lEnumeration[j] = XmlUtils.getIntAttribute(enumValues, "value" + String.valueOf(j), 0);
						}
					}
	
					Element subMenus = getChild(menu, "SubMenus");
					if (subMenus != null) {
						// At this stage children holds tag strings; they are replaced with menu
						// objects after all menus are loaded.
						if (cfgMenu.children == null) {
							cfgMenu.children = new Vector<String>();
						}
						
						if (subMenus.getAttributeNode("enableDisableMenus") != null) {
							cfgMenu.children.addElement("enable");
							cfgMenu.children.addElement("disable");
						} else if (subMenus.getAttributeNode("disableEnableMenus") != null) {
							cfgMenu.children.addElement("disable");
							cfgMenu.children.addElement("enable");
						} else {
							NodeList menuLinkList = subMenus.getElementsByTagName("MenuLink");
							for (int j = 0; j < menuLinkList.getLength(); j++) {
								Element subMenu = (Element) menuLinkList.item(j);
								cfgMenu.children.addElement(subMenu.getAttribute("tag"));
							}
						}
					}
				}
			}
			catch (Throwable e) {
				
				// report the failing menu and continue with the next one
				System.out.println("Error while writing menu ["+menu+"] - "+e.getMessage());
			}
		}

		// if we are using an older version, we should do some version specific
		// corrections to the data model
		if (fLinkPaa == true) {
			// A CST name mismatch takes precedence, so the version 1 correction runs only when the
			// names match or no list was linked.
			PaaMenuFactory.validatePaaMenu(dm);
		} else if (dm.getVersion() <= 1) {
			PaaMenuFactory.validateVersion1Menu(dm);
		}

		// replace the child menu tags with the menus they refer to
		@SuppressWarnings("unchecked")
		Enumeration<String> keys = (Enumeration<String>) dm.getMenuTags();
		while (keys.hasMoreElements()) {
			String tag =  keys.nextElement();
			PmaCfgMenu menu = dm.getMenu(tag);
			
			Vector childmenus = menu.getchildren();
			
			if (childmenus != null) {
				Vector<PmaCfgMenu> submenus = new Vector<PmaCfgMenu>();
				for (int i = 0; i < childmenus.size(); i++) {
					// Tags with no matching menu are dropped, so children ["a", "zz"] with no menu
					// zz become just menu a.
					PmaCfgMenu dmMenu = dm.getMenu((String) childmenus.get(i));
					if (dmMenu != null) {
						submenus.addElement(dmMenu);
					}
				}
				// The same Vector is cleared and refilled, so the menu keeps its own children
				// reference, which now holds PmaCfgMenu objects as saveConfigurationAsVersion
				// expects.
				childmenus.removeAllElements();
				childmenus.addAll(submenus);
				
				if (menu.pchName.equals("misc")) {
					System.out.println("Dummy");
				}
			}
		}
	}
}

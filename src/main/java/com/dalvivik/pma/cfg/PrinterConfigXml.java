/*
 * Converts a PmaCfgDataModel to a DOM document and back. buildDocumentForVersion writes a General
 * element (dates, font, flags, loaded configurations and languages, configuration names, CST
 * names) and then one Menu element per named menu. restoreConfig reads that layout back into an
 * existing model: it throws before changing anything if a required General child is missing, and
 * later clears and refills the model's menus. Both directions compare against, or fall back to,
 * the static defaultConfig and defaultMenu or a menu's own base or factory slot, and each read
 * uses the same default as its matching write. Restoring also sets the static
 * PmaCfgFrame.showMenuChangeIcons, which is state shared outside this class.
 */
package com.dalvivik.pma.cfg;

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

import com.dalvivik.pma.util.AttributeHelper;

/**
 * Class to read and write a PmaCfgDataModel to/from an XML file.
 */
public class PrinterConfigXml extends ConfigXmlStore {

	/**
	 * Reference model whose field values act as the comparison defaults when writing General
	 * attributes and as the fallbacks when reading them.
	 */
	private static final PmaCfgDataModel defaultConfig = new PmaCfgDataModel();
	/**
	 * Reference menu built against defaultConfig; its fields supply the per-attribute defaults for
	 * every Menu element in both directions.
	 */
	private static final PmaCfgMenu defaultMenu = new PmaCfgMenu("PmaMenuDefaults", defaultConfig);
	/**
	 * One XML element name per row of PmaCfgDataModel.languages, in the same order, so an index
	 * from getLanguageIndexForTag selects the element name directly.
	 */
	private static String[] languageElementNames = new String[PmaCfgDataModel.languages.length];

	static {
		for (int idx = 0; idx < languageElementNames.length; idx++) {
			// Column 1 of the language table becomes the element name with spaces turned into
			// underscores, because XML element names cannot contain spaces; for example "Foo Bar"
			// becomes "Foo_Bar".
			languageElementNames[idx] = PmaCfgDataModel.languages[idx][1].replace(' ', '_');
		}
	}

	/**
	 * Build a DOM Document for the supplied PmaCfgDataModel.
	 * 
	 * @param aConfig
	 *            PmaCfgDataModel to save to the Document
	 * @param aFormatVersion
	 *            format version to use
	 * 
	 * @return the XML Document
	 */
	@Override
	Document buildDocumentForVersion(PmaCfgDataModel aConfig, int aFormatVersion) {
		// CST names are written under PaaInfo as cstName0..cstNameN-1 together with a count;
		// restoreConfig compares them with the model's own names to decide whether menu values
		// must be reset.
		String[] mCfgPaaFiles = aConfig.getCstNames();

		// If creating the DocumentBuilder fails, the catch below prints the stack trace and xmlDoc
		// stays null, so null is returned.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Document xmlDoc = null;

		try {
			DocumentBuilder builder = factory.newDocumentBuilder();

			xmlDoc = builder.newDocument();
			Element root = xmlDoc.createElement("PrinterConfigurations");

			xmlDoc.appendChild(xmlDoc.createComment("Copyright: (C) 2009 Example Corp.  All Rights Reserved"));
			xmlDoc.appendChild(xmlDoc.createComment("Appl.    : PNE Configuration Editor"));

			Element general = xmlDoc.createElement("General");

			// Both dates are formatted with the default-locale date format; savedDate is written
			// only when set, and on restore either missing date falls back to the current time.
			general.setAttribute("creationDate", DateFormat.getDateInstance().format(aConfig.getCreateDate()));
			if (aConfig.getSavedDate() != null) {
				general.setAttribute("savedDate", DateFormat.getDateInstance().format(aConfig.getSavedDate()));
			}

			// Writes format version 2. restoreConfig treats a missing version as 1 and rejects
			// anything above 2.
			AttributeHelper.setIntIfChanged(general, "version", 2, 0);

			Font displayFont = aConfig.getFont();

			if (displayFont != null) {
				Element font = xmlDoc.createElement("font");
				// These defaults (Dialog, style 0, size 12) match the values restoreConfig uses
				// for missing font attributes and for a missing font element.
				AttributeHelper.setStringIfChanged(font, "fontName", displayFont.getName(), "Dialog");
				AttributeHelper.setIntIfChanged(font, "fontStyle", displayFont.getStyle(), 0);
				AttributeHelper.setIntIfChanged(font, "fontSize", displayFont.getSize(), 12);
				general.appendChild(font);
			}

			AttributeHelper.setBooleanIfChanged(general, "utf8", aConfig.supportsUTF8, defaultConfig.supportsUTF8);
			AttributeHelper.setBooleanIfChanged(general, "hideCfgNoNVMFlag", aConfig.getHide_mCfg_NoNVM(), defaultConfig.getHide_mCfg_NoNVM());
			AttributeHelper.setIntIfChanged(general, "currentLanguage", aConfig.currentLanguage, defaultConfig.currentLanguage);
			AttributeHelper.setIntIfChanged(general, "currentCfgNumber", aConfig.currentCfgNum, defaultConfig.currentCfgNum);
			AttributeHelper.setIntIfChanged(general, "configNameSize", aConfig.cfgnamesize, defaultConfig.cfgnamesize);
			AttributeHelper.setIntIfChanged(general, "powerUpCfg", aConfig.powerUpConfig, defaultConfig.powerUpConfig);
			AttributeHelper.setIntIfChanged(general, "printerModel", aConfig.getPrinterModel(), defaultConfig.getPrinterModel());
			// Note: autoSave indicates if we have done a migration save.
			AttributeHelper.setBooleanIfChanged(general, "migrationSave", aConfig.migrationSave, defaultConfig.migrationSave);

			Element loaded = xmlDoc.createElement("LoadedConfigurations");
			// Slot 0 is keyed configFactory and slot n as config<n>; the restore loop builds keys
			// the same way.
			for (int idx = 0; idx < aConfig.configLoaded.length; idx++) {
				String key = "config" + idx;
				if (idx == 0) {
					key = "configFactory";
				}
				AttributeHelper.setBooleanIfChanged(loaded, key, aConfig.configLoaded[idx], defaultConfig.configLoaded[idx]);
			}
			general.appendChild(loaded);

			// The LoadedLanguages element is created only when there are language tags. Each flag
			// is keyed by the language's element name, not its tag, and a tag that is not in the
			// language table is logged and skipped.
			if (aConfig.langTags.length > 0) {
				Element languages = xmlDoc.createElement("LoadedLanguages");
				for (int idx = 0; idx < aConfig.langTags.length; idx++) {
					int langIndex = PmaCfgDataModel.getLanguageIndexForTag(aConfig.langTags[idx]);
					if (langIndex != -1) {
						AttributeHelper.setBooleanIfChanged(languages, languageElementNames[langIndex], aConfig.loadedLanguages[idx], defaultConfig.loadedLanguages[idx]);
					} else {
						Logger.getLogger("global").log(Level.WARNING, "No language name found for tag [" + aConfig.langTags[idx] + "]");
					}
				}
				general.appendChild(languages);
			}

			Element cfgNames = xmlDoc.createElement("ConfigurationNames");
			// Names are keyed from config1, so cfgname[0] becomes config1 and cfgname[2] becomes
			// config3.
			for (int idx = 0; idx < aConfig.cfgname.length; idx++) {
				String key = "config" + (idx + 1);
				AttributeHelper.setStringIfChanged(cfgNames, key, aConfig.cfgname[idx], defaultConfig.cfgname[idx]);
			}
			general.appendChild(cfgNames);

			if (mCfgPaaFiles != null && mCfgPaaFiles.length > 0) {
				Element paa = xmlDoc.createElement("PaaInfo");
				paa.setAttribute("source", "printer");
				paa.setAttribute("count", "" + mCfgPaaFiles.length);
				for (int idx = 0; idx < mCfgPaaFiles.length; idx++) {
					String paaFile = "cstName" + idx;
					paa.setAttribute(paaFile, mCfgPaaFiles[idx]);
				}
				general.appendChild(paa);
			}

			root.appendChild(general);

			Element menus = xmlDoc.createElement("Menus");

			for (Enumeration e = aConfig.getMenus(); e.hasMoreElements();) {
				PmaCfgMenu cfgMenu = (PmaCfgMenu) e.nextElement();

				// Menus without a name are left out of the document entirely.
				if (cfgMenu.pchName != null) {
					// The children of the display_lan menu are also listed as
					// languageSupport/language tags under General. restoreConfig prefers that list
					// and scans the display_lan menu's SubMenus only when it is absent.
					if (cfgMenu.pchName.equals("display_lan")) {
						Element supportedLanguages = xmlDoc.createElement("languageSupport");
						for (Enumeration langEnum = cfgMenu.getchildren().elements(); langEnum.hasMoreElements();) {
							Element languageSupport = xmlDoc.createElement("language");
							PmaCfgMenu language = (PmaCfgMenu) langEnum.nextElement();
							AttributeHelper.setStringIfChanged(languageSupport, "tag", language.pchName, "");
							supportedLanguages.appendChild(languageSupport);
						}
						general.appendChild(supportedLanguages);
					}

					Element menu = xmlDoc.createElement("Menu");
					// Every Menu element carries a tag, since restoreConfig skips Menu elements
					// without one.
					menu.setAttribute("tag", String.valueOf(cfgMenu.pchName));

					AttributeHelper.setIntIfChanged(menu, "type", cfgMenu.Mt, defaultMenu.Mt);
					if (cfgMenu.parent != null) {
						menu.setAttribute("parent", cfgMenu.parent.getTag());
					}
					AttributeHelper.setBooleanIfChanged(menu, "nvmOffset", cfgMenu.wNvmOffset, defaultMenu.wNvmOffset);
					AttributeHelper.setBooleanIfChanged(menu, "editable", cfgMenu.fEditable, defaultMenu.fEditable);
					AttributeHelper.setBooleanIfChanged(menu, "feature", cfgMenu.fFeature, defaultMenu.fFeature);
					AttributeHelper.setBooleanIfChanged(menu, "hasRules", cfgMenu.fHasRules, defaultMenu.fHasRules);
					AttributeHelper.setBooleanIfChanged(menu, "getString", cfgMenu.fGetString, defaultMenu.fGetString);
					AttributeHelper.setIntIfChanged(menu, "decimalPlaces", cfgMenu.iDecimal, defaultMenu.iDecimal);
					AttributeHelper.setIntIfChanged(menu, "integerInc", cfgMenu.lInc, defaultMenu.lInc);
					// The default here is the model's current configuration number, and
					// restoreConfig uses the same value when activeCfg is missing.
					AttributeHelper.setIntIfChanged(menu, "activeCfg", cfgMenu.getActiveCfg(), aConfig.currentCfgNum);
					AttributeHelper.setIntIfChanged(menu, "migrationReportChange", cfgMenu.updateState, defaultMenu.updateState);

					// save the menu access elements
					Element xmlElement = xmlDoc.createElement("MenuAccess");
					// fAccess slot 0 holds the factory value, slot 9 the base value and slots 1..8
					// the configurations. Base and the configurations are compared against the
					// factory value, so the reader must read factory first.
					AttributeHelper.setIntIfChanged(xmlElement, "factory", cfgMenu.fAccess[0], defaultMenu.fAccess[0]);
					AttributeHelper.setIntIfChanged(xmlElement, "base", cfgMenu.fAccess[9], cfgMenu.fAccess[0]);
					for (int idx = 1; idx < 9; idx++) {
						String key = "config" + idx;
						AttributeHelper.setIntIfChanged(xmlElement, key, cfgMenu.fAccess[idx], cfgMenu.fAccess[0]);
					}
					menu.appendChild(xmlElement);

					// save the menu text elements
					xmlElement = xmlDoc.createElement("MessageText");
					// Written as true in every case. The non-concise branches in restoreConfig,
					// keyed on sameAsEnglish, apply only to documents without this flag.
					AttributeHelper.setBooleanIfChanged(xmlElement, "concise", true, false);

					// Message 0 goes on MessageText itself. Per-language child elements start at
					// index 1, and only for languages that are loaded and have a message.
					AttributeHelper.setStringIfChanged(xmlElement, "message", cfgMenu.getMessage(0), "");
					for (int idx = 1; idx < aConfig.loadedLanguages.length; idx++) {
						if (aConfig.loadedLanguages[idx] && cfgMenu.getMessage(idx) != null) {
							int langIndex = PmaCfgDataModel.getLanguageIndexForTag(aConfig.langTags[idx]);
							if (langIndex != -1) {
								Element text = xmlDoc.createElement(languageElementNames[langIndex]);
								if (!aConfig.supportsUTF8) {
									// Without UTF-8 support, non-ASCII characters are replaced in
									// the menu's stored message itself, so saving also changes the
									// model.
									cfgMenu.setMessage(replaceNonAscii(cfgMenu.getMessage(idx)), idx);
								}
								// The comparison value is message 0, and on restore a missing
								// per-language message falls back to message 0.
								AttributeHelper.setStringIfChanged(text, "message", cfgMenu.getMessage(idx), (idx == 0) ? null : cfgMenu.getMessage(0));
								// A language element is kept only if the helper actually set an
								// attribute on it.
								if (text.getAttributes().getLength() > 0) {
									xmlElement.appendChild(text);
								}
							}
						}
					}
					menu.appendChild(xmlElement);

					// save the menu configuration values
					if (cfgMenu.Mt == 3 || cfgMenu.Mt == 9
							|| cfgMenu.Mt == 8 || cfgMenu.Mt == 6
							|| cfgMenu.Mt == 2) {
						// ConfigurationValues uses slot 9 as base and slot 0 as factory. Factory
						// and config1..config8 are compared against base, the opposite order from
						// MenuAccess, and the reader mirrors this by reading base first.
						xmlElement = xmlDoc.createElement("ConfigurationValues");
						AttributeHelper.setIntIfChanged(xmlElement, "base", cfgMenu.lValue[9], defaultMenu.lValue[9]);
						AttributeHelper.setIntIfChanged(xmlElement, "factory", cfgMenu.lValue[0], cfgMenu.lValue[9]);
						for (int idx = 1; idx < 9; idx++) {
							String key = "config" + idx;
							AttributeHelper.setIntIfChanged(xmlElement, key, cfgMenu.lValue[idx], cfgMenu.lValue[9]);
						}
						menu.appendChild(xmlElement);
					}

					// save the minimum and maximum values
					if (cfgMenu.Mt == 3 || cfgMenu.Mt == 6) {
						// Minimum and maximum arrays use the same slot layout as lValue, with 9 as
						// base, 0 as factory and 1..8 as the configurations.
						xmlElement = xmlDoc.createElement("ConfigMinimumValues");
						AttributeHelper.setIntIfChanged(xmlElement, "base", cfgMenu.lMin[9], defaultMenu.lMin[9]);
						AttributeHelper.setIntIfChanged(xmlElement, "factory", cfgMenu.lMin[0], cfgMenu.lMin[9]);
						for (int idx = 1; idx < 9; idx++) {
							String key = "config" + idx;
							AttributeHelper.setIntIfChanged(xmlElement, key, cfgMenu.lMin[idx], cfgMenu.lMin[9]);
						}
						menu.appendChild(xmlElement);

						xmlElement = xmlDoc.createElement("ConfigMaximumValues");
						AttributeHelper.setIntIfChanged(xmlElement, "base", cfgMenu.lMax[9], defaultMenu.lMax[9]);
						AttributeHelper.setIntIfChanged(xmlElement, "factory", cfgMenu.lMax[0], cfgMenu.lMax[9]);
						for (int idx = 1; idx < 9; idx++) {
							String key = "config" + idx;
							AttributeHelper.setIntIfChanged(xmlElement, key, cfgMenu.lMax[idx], cfgMenu.lMax[9]);
						}
						menu.appendChild(xmlElement);
					}

					// save the enumeration values
					if ((cfgMenu.Mt == 9 || cfgMenu.Mt == 8) && cfgMenu.lEnumeration != null) {
						// Entries are keyed value0, value1, … by position. On restore, the array
						// length comes from lInc or from the attribute count, whichever is larger.
						xmlElement = xmlDoc.createElement("Enumeration");
						for (int idx = 0; idx < cfgMenu.lEnumeration.length; idx++) {
							String key = "value" + idx;
							AttributeHelper.setIntIfChanged(xmlElement, key, cfgMenu.lEnumeration[idx], 0);
						}
						menu.appendChild(xmlElement);
					}

					if (cfgMenu.children != null) {
						Element subMenus = xmlDoc.createElement("SubMenus");

						// determine this menu special case -- enable and disable menus
						boolean enableDisableMenus = false;
						boolean disableEnableMenus = false;
						// Exactly two children named enable and disable, in either order and
						// ignoring case, are written as a single flag instead of MenuLink
						// elements. restoreConfig recreates them as the lowercase tags in that
						// order.
						if (cfgMenu.children.size() == 2) {
							if (((PmaCfgMenu) cfgMenu.children.get(0)).pchName.equalsIgnoreCase("enable")) {
								if (((PmaCfgMenu) cfgMenu.children.get(1)).pchName.equalsIgnoreCase("disable")) {
									enableDisableMenus = true;
									disableEnableMenus = false;
									subMenus.setAttribute("enableDisableMenus", "true");
								}
							}
							if (((PmaCfgMenu) cfgMenu.children.get(0)).pchName.equalsIgnoreCase("disable")) {
								if (((PmaCfgMenu) cfgMenu.children.get(1)).pchName.equalsIgnoreCase("enable")) {
									disableEnableMenus = true;
									enableDisableMenus = false;
									subMenus.setAttribute("disableEnableMenus", "true");
								}
							}
						}

						// MenuLink elements keep the child order, which the restore loop preserves
						// when rebuilding the children vector.
						if (enableDisableMenus == false && disableEnableMenus == false) {
							for (Iterator childEnum = cfgMenu.children.iterator(); childEnum.hasNext();) {
								PmaCfgMenu subMenu = (PmaCfgMenu) childEnum.next();

								Element link = xmlDoc.createElement("MenuLink");
								link.setAttribute("tag", subMenu.pchName);
								subMenus.appendChild(link);
							}
						}
						menu.appendChild(subMenus);
					}

					menus.appendChild(menu);
				}
			}

			root.appendChild(menus);

			xmlDoc.appendChild(root);

		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		}

		return xmlDoc;
	}

	/**
	 * Reads a document in the layout written by buildDocumentForVersion into aConfig. Any missing
	 * attribute takes the same default its writer compared against. Menus are rebuilt from
	 * scratch, and child links are resolved only after all Menu elements are read.
	 */
	@Override
	protected void restoreConfig(Document aDocument, PmaCfgDataModel aConfig) throws Exception {

		// Set when the file's CST names differ from those already in the model; that triggers
		// MenuFactory.resetValues at the end.
		boolean cfgChange = false;

		Element root = aDocument.getDocumentElement();
		Element general = findElement(root, "General");
		// General, LoadedConfigurations and ConfigurationNames are required. Any of them missing
		// aborts the restore before the config is modified. LoadedLanguages is absent when no
		// language tags were saved; the languages then read as not loaded.
		if (general == null) {
			throw new Exception("Missing 'General' element.");
		}

		// A file with no version attribute counts as format 1. The version is stored on the model
		// before the check, and for 1 or lower it later triggers MenuFactory.syncMenuPairs.
		int formatVersion = AttributeHelper.getInt(general, "version", 1);
		aConfig.setVersion(formatVersion);
		if (2 < aConfig.getVersion()) {
			throw new Exception("Configuration file created with newer version,\nPlease update your software.");
		}

		Element loaded = findElement(general, "LoadedConfigurations");
		if (loaded == null) {
			throw new Exception("Missing 'LoadedConfigurations' element.");
		}

		Element languages = findElement(general, "LoadedLanguages");

		Element cfgNames = findElement(general, "ConfigurationNames");
		if (cfgNames == null) {
			throw new Exception("Missing 'ConfigurationNames' element.");
		}

		aConfig.supportsUTF8 = AttributeHelper.getBoolean(general, "utf8", defaultConfig.supportsUTF8);

		Date current = new Date();
		aConfig.setCreateDate(AttributeHelper.getDate(general, "creationDate", current));
		aConfig.setSavedDate(AttributeHelper.getDate(general, "savedDate", current));

		Element fontElement = findElement(general, "font");
		if (fontElement != null) {
			String fontName = AttributeHelper.getString(fontElement, "fontName", "Dialog");
			int fontStyle = AttributeHelper.getInt(fontElement, "fontStyle", Font.PLAIN);
			int fontSize = AttributeHelper.getInt(fontElement, "fontSize", 12);
			aConfig.setFont(new Font(fontName, fontStyle, fontSize));
		} else {
			// default to Dialog if no element present
			aConfig.setFont(new Font("Dialog", Font.PLAIN, 12));
		}

		aConfig.setHide_mCfg_NoNVM(AttributeHelper.getBoolean(general, "hideCfgNoNVMFlag", defaultConfig.getHide_mCfg_NoNVM()));
		aConfig.currentLanguage = AttributeHelper.getInt(general, "currentLanguage", defaultConfig.currentLanguage);
		aConfig.currentCfgNum = AttributeHelper.getInt(general, "currentCfgNumber", defaultConfig.currentCfgNum);
		aConfig.cfgnamesize = AttributeHelper.getInt(general, "configNameSize", defaultConfig.cfgnamesize);
		aConfig.powerUpConfig = AttributeHelper.getInt(general, "powerUpCfg", defaultConfig.powerUpConfig);
		aConfig.setPrinterModel(AttributeHelper.getInt(general, "printerModel", defaultConfig.getPrinterModel()));
		// Note: autoSave indicates if we have done a migration save.
		aConfig.migrationSave = AttributeHelper.getBoolean(general, "migrationSave", false);

		// Copies the migration flag into a static on PmaCfgFrame, so it affects state beyond this
		// model.
		PmaCfgFrame.showMenuChangeIcons = aConfig.migrationSave;

		for (int idx = 0; idx < aConfig.configLoaded.length; idx++) {
			String key = "config" + idx;
			if (idx == 0) {
				key = "configFactory";
			}
			// Uses the same key scheme as the writer: configFactory for slot 0, then config1,
			// config2, and so on.
			aConfig.configLoaded[idx] = AttributeHelper.getBoolean(loaded, key, defaultConfig.configLoaded[idx]);
		}

		for (int idx = 0; idx < aConfig.cfgname.length; idx++) {
			aConfig.cfgname[idx] = AttributeHelper.getString(cfgNames, "config" + (idx + 1), defaultConfig.cfgname[idx]);
		}

		String[] mCfgPaaFiles = null;
		Element cfgPaa = findElement(general, "PaaInfo");
		if (cfgPaa != null) {
			// With no count, one name is read. A missing cstName<i> becomes "CST i+1", for example
			// "CST 1" for index 0.
			int count = AttributeHelper.getInt(cfgPaa, "count", 1);
			mCfgPaaFiles = new String[count];
			for (int idx = 0; idx < count; idx++) {
				String paaFile = "cstName" + idx;
				mCfgPaaFiles[idx] = AttributeHelper.getString(cfgPaa, paaFile, "CST " + (idx + 1));
			}
		}

		// If the model already has CST names, they are kept and only compared with the file's
		// names. If it has none, the file's names are adopted. For example, current [A, B] against
		// file [A, C] sets cfgChange at index 1; lengths 2 and 3 set it without any per-name
		// check.
		String[] currentCstFiles = aConfig.getCstNames();
		if (currentCstFiles != null) {
			if (mCfgPaaFiles != null) {
				cfgChange = mCfgPaaFiles.length != currentCstFiles.length;
				for (int idx = 0; idx < currentCstFiles.length && cfgChange == false; idx++) {
					if (!currentCstFiles[idx].equals(mCfgPaaFiles[idx])) {
						cfgChange = true;
					}
				}
			}
		} else if (mCfgPaaFiles != null) {
			aConfig.setCstNames(mCfgPaaFiles);
		}

		Element elementMenus = findElement(root, "Menus");
		// Collects every Menu descendant in document order. This list is used both for the
		// language fallback and for the main restore loop.
		NodeList menus = elementMenus.getElementsByTagName("Menu");

		// Load Displayed Languages
		Element languageSupport = findElement(general, "languageSupport");
		if (languageSupport == null) {
			// load languages, using menus, for older files
			for (int idx = 0; idx < menus.getLength(); idx++) {
				Element xmlMenu = (Element) menus.item(idx);

				if (xmlMenu.getAttributeNode("tag") != null) {
					if (xmlMenu.getAttribute("tag").equals("display_lan")) {
						Element subMenus = findElement(xmlMenu, "SubMenus");
						NodeList languageMenus = subMenus.getElementsByTagName("MenuLink");

						// Links without a tag are skipped, so langCount can stay below the array
						// length and leave the last slots null.
						aConfig.langTags = new String[languageMenus.getLength()];

						int langCount = 0;
						for (int idx3 = 0; idx3 < aConfig.langTags.length; idx3++) {
							Element xmlLanguage = (Element) languageMenus.item(idx3);
							if (xmlLanguage.getAttributeNode("tag") != null) {
								aConfig.langTags[langCount] = xmlLanguage.getAttribute("tag");

								int langIndex = PmaCfgDataModel.getLanguageIndexForTag(aConfig.langTags[langCount]);
								aConfig.loadedLanguages[langCount] = (langIndex == -1) ? false : AttributeHelper.getBoolean(languages, languageElementNames[langIndex], false);

								langCount++;
							}
						}
						// Only the first display_lan menu is used.
						break;
					}
				}
			}
		} else {
			// Language order in the model follows the order of the language elements. Each loaded
			// flag is read from LoadedLanguages under that language's element name, and unknown
			// tags count as not loaded.
			NodeList languageElements = languageSupport.getElementsByTagName("language");
			aConfig.langTags = new String[languageElements.getLength()];

			for (int idx = 0; idx < aConfig.langTags.length; idx++) {
				aConfig.langTags[idx] = ((Element) languageElements.item(idx)).getAttribute("tag");

				int langIndex = PmaCfgDataModel.getLanguageIndexForTag(aConfig.langTags[idx]);
				aConfig.loadedLanguages[idx] = (langIndex == -1) ? false : AttributeHelper.getBoolean(languages, languageElementNames[langIndex], false);
			}
		}

		// Clear the menus of any data.
		aConfig.clearMenus();

		// restore menu key data values
		for (int idx = 0; idx < menus.getLength(); idx++) {
			// Each Menu element is restored inside its own try, so an exception from one element
			// is printed and the loop moves on to the next.
			Element xmlMenu = (Element) menus.item(idx);

			try {
				String tag = AttributeHelper.getString(xmlMenu, "tag", (String) null);
				if (tag != null) {
					PmaCfgMenu cfgMenu = PmaCfgMenu.getMenu(tag, aConfig, true);

					// Mt is a byte, so a stored type above 127 wraps; for example 200 becomes -56.
					cfgMenu.Mt = (byte) AttributeHelper.getInt(xmlMenu, "type", defaultMenu.Mt);

					if (xmlMenu.getAttributeNode("parent") != null) {
						// The parent is looked up through the same getMenu call used for the menu
						// itself.
						cfgMenu.parent = PmaCfgMenu.getMenu(xmlMenu.getAttribute("parent"), aConfig, true);
					}

					cfgMenu.wNvmOffset = AttributeHelper.getBoolean(xmlMenu, "nvmOffset", defaultMenu.wNvmOffset);

					cfgMenu.fEditable = AttributeHelper.getBoolean(xmlMenu, "editable", defaultMenu.fEditable);
					cfgMenu.fFeature = AttributeHelper.getBoolean(xmlMenu, "feature", defaultMenu.fFeature);
					cfgMenu.fHasRules = AttributeHelper.getBoolean(xmlMenu, "hasRules", defaultMenu.fHasRules);
					cfgMenu.fGetString = AttributeHelper.getBoolean(xmlMenu, "getString", defaultMenu.fGetString);

					cfgMenu.iDecimal = AttributeHelper.getInt(xmlMenu, "decimalPlaces", defaultMenu.iDecimal);
					cfgMenu.lInc = AttributeHelper.getInt(xmlMenu, "integerInc", defaultMenu.lInc);
					// Written through getActiveCfg but restored directly into iActiveCfg, with the
					// current configuration number as the default.
					cfgMenu.iActiveCfg = AttributeHelper.getInt(xmlMenu, "activeCfg", aConfig.currentCfgNum);
					cfgMenu.updateState = AttributeHelper.getInt(xmlMenu, "migrationReportChange", defaultMenu.updateState);

					// restore the menu access elements
					Element xmlElement = findElement(xmlMenu, "MenuAccess");
					if (xmlElement != null) {
						// Factory must be read first, because base and config1..config8 default to
						// it, matching the writer's comparisons.
						cfgMenu.fAccess[0] = AttributeHelper.getInt(xmlElement, "factory", defaultMenu.fAccess[0]);
						cfgMenu.fAccess[9] = AttributeHelper.getInt(xmlElement, "base", cfgMenu.fAccess[0]);
						for (int idx2 = 1; idx2 < 9; idx2++) {
							cfgMenu.fAccess[idx2] = AttributeHelper.getInt(xmlElement, "config" + idx2, cfgMenu.fAccess[0]);
						}
					}

					// restore the menu text elements
					xmlElement = findElement(xmlMenu, "MessageText");
					if (xmlElement != null) {
						String value = AttributeHelper.getString(xmlElement, "message", (String) null);
						boolean concise = AttributeHelper.getBoolean(xmlElement, "concise", false);

						// For each language slot, a known tag takes the message from its language
						// element and otherwise falls back to the main message. Slots beyond the
						// model's tags, or with unknown tags, get the main message.
						if (concise) {
							for (int idx2 = 0; idx2 < PmaCfgMenu.languages.length; idx2++) {
								if (idx2 < aConfig.langTags.length) {
									int langIndex = PmaCfgDataModel.getLanguageIndexForTag(aConfig.langTags[idx2]);
									if (langIndex != -1) {
										Element text = findElement(xmlElement, languageElementNames[langIndex]);
										cfgMenu.setMessage(AttributeHelper.getString(text, "message", value), idx2);
									} else {
										cfgMenu.setMessage(value, idx2);
									}
								} else {
									cfgMenu.setMessage(value, idx2);
								}
							}
						} else {
							// Documents without the concise flag default to sameAsEnglish; in that
							// case every slot of ConfigConstants.LANGUAGE_TABLE gets the main
							// message.
							boolean sameAsEnglish = AttributeHelper.getBoolean(xmlElement, "sameAsEnglish", true);
							if (sameAsEnglish) {
								// use the English text for every language
								for (int idx2 = 0; idx2 < ConfigConstants.LANGUAGE_TABLE.length; idx2++) {
									cfgMenu.setMessage(value, idx2);
								}
							} else {
								for (int idx2 = 0; idx2 < ConfigConstants.LANGUAGE_TABLE.length; idx2++) {
									if (idx2 < aConfig.langTags.length) {
										int langIndex = PmaCfgDataModel.getLanguageIndexForTag(aConfig.langTags[idx2]);
										if (langIndex != -1) {
											Element text = findElement(xmlElement, languageElementNames[langIndex]);
											cfgMenu.setMessage(AttributeHelper.getString(text, "message", value), idx2);
										} else {
											cfgMenu.setMessage(value, idx2);
										}
									} else {
										cfgMenu.setMessage(value, idx2);
									}
								}
							}
						}
					}

					// restore the menu configuration values
					xmlElement = findElement(xmlMenu, "ConfigurationValues");
					if (xmlElement != null) {
						// Base is read first because factory and config1..config8 fall back to it,
						// mirroring how they were written.
						cfgMenu.lValue[9] = AttributeHelper.getInt(xmlElement, "base", defaultMenu.lValue[9]);
						cfgMenu.lValue[0] = AttributeHelper.getInt(xmlElement, "factory", cfgMenu.lValue[9]);
						for (int idx2 = 1; idx2 < 9; idx2++) {
							cfgMenu.lValue[idx2] = AttributeHelper.getInt(xmlElement, "config" + idx2, cfgMenu.lValue[9]);
						}
					}

					// restore the minimum and maximum values
					xmlElement = findElement(xmlMenu, "ConfigMinimumValues");
					if (xmlElement != null) {
						// Same order as ConfigurationValues: base first, then factory and
						// config1..config8 defaulting to base.
						cfgMenu.lMin[9] = AttributeHelper.getInt(xmlElement, "base", 0);
						cfgMenu.lMin[0] = AttributeHelper.getInt(xmlElement, "factory", cfgMenu.lMin[9]);
						for (int idx2 = 1; idx2 < 9; idx2++) {
							cfgMenu.lMin[idx2] = AttributeHelper.getInt(xmlElement, "config" + idx2, cfgMenu.lMin[9]);
						}
					}

					xmlElement = findElement(xmlMenu, "ConfigMaximumValues");
					if (xmlElement != null) {
						// Same layout and read order as the minimum values.
						cfgMenu.lMax[9] = AttributeHelper.getInt(xmlElement, "base", 0);
						cfgMenu.lMax[0] = AttributeHelper.getInt(xmlElement, "factory", cfgMenu.lMax[9]);
						for (int idx2 = 1; idx2 < 9; idx2++) {
							cfgMenu.lMax[idx2] = AttributeHelper.getInt(xmlElement, "config" + idx2, cfgMenu.lMax[9]);
						}
					}

					xmlElement = findElement(xmlMenu, "Enumeration");
					if (xmlElement != null) {
						// The enumeration holds lInc entries (integerInc, read above). Zero-valued
						// entries are omitted when writing, since 0 is their default, and read back
						// as 0.
						cfgMenu.lEnumeration = new int[Math.max(cfgMenu.lInc, xmlElement.getAttributes().getLength())];
						for (int idx2 = 0; idx2 < cfgMenu.lEnumeration.length; idx2++) {
							cfgMenu.lEnumeration[idx2] = AttributeHelper.getInt(xmlElement, "value" + idx2, 0);
						}

					}

					// Children are stored as tag strings for now. The final loop replaces them
					// with menu objects once every Menu element has been read, so a link can name
					// a menu that appears later in the document.
					xmlElement = findElement(xmlMenu, "SubMenus");
					if (xmlElement != null) {
						if (cfgMenu.children == null) {
							cfgMenu.children = new Vector();
						}

						// The flag form rebuilds the pair as lowercase enable and disable tags, in
						// the order the flag names.
						if (xmlElement.getAttributeNode("enableDisableMenus") != null) {
							cfgMenu.children.addElement("enable");
							cfgMenu.children.addElement("disable");
						} else if (xmlElement.getAttributeNode("disableEnableMenus") != null) {
							cfgMenu.children.addElement("disable");
							cfgMenu.children.addElement("enable");
						} else {
							NodeList links = xmlElement.getElementsByTagName("MenuLink");
							for (int idx2 = 0; idx2 < links.getLength(); idx2++) {
								Element xmlLink = (Element) links.item(idx2);
								cfgMenu.children.addElement(xmlLink.getAttribute("tag"));
							}
						}
					}

				}
			} catch (Throwable t) {
				System.out.println("Error while writing menu [" + xmlMenu + "] - " + t.getMessage());
			}
		}

		// Changed CST names take priority: the values are reset, and the version-1 pair sync is
		// skipped.
		if (cfgChange == true) {
			MenuFactory.resetValues(aConfig);
		} else {
			if (aConfig.getVersion() <= 1) {
				MenuFactory.syncMenuPairs(aConfig);
			}
		}

		// Resolve Menu.children values to Menu objects.
		for (Enumeration menuKeys = aConfig.getMenuTags(); menuKeys.hasMoreElements();) {
			String tag = (String) menuKeys.nextElement();
			PmaCfgMenu cfgMenu = aConfig.getMenu(tag);
			// Each menu's children vector holds tag strings at this point, as added by the
			// SubMenus step above.
			Vector children = cfgMenu.getchildren();

			if (children != null) {
				Vector childrenObj = new Vector();
				for (int idx = 0; idx < children.size(); idx++) {
					String childName = (String) children.get(idx);
					PmaCfgMenu cfgChild = aConfig.getMenu(childName);
					// A tag with no matching menu is dropped from the children.
					if (cfgChild != null) {
						childrenObj.addElement(cfgChild);
					}
				}

				// The vector is refilled in place, so the menu keeps the same Vector instance, now
				// holding PmaCfgMenu objects in the original link order.
				children.removeAllElements();
				children.addAll(childrenObj);
				if (cfgMenu.pchName.equals("misc")) {
					System.out.println("Dummy");
				}

			}
		}
	}

}

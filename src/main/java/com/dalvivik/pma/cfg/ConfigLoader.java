/*
 * Saves a printer configuration model to an XML document and rebuilds the model from such a file
 * with JDOM, through one shared instance. writeConfig calls buildDocument, which puts a General
 * element (dates, flags, loaded configurations and languages, configuration names, optional
 * PaaInfo) and a Menus element with one Menu per named menu under a PrinterConfigurations root.
 * readConfigFile reverses this in a set order. It reads General first, then a scan of the menus
 * that finds the display_lan menu and fills the language tags. The full menu pass depends on those
 * tags, and a last pass turns each menu's child tags into menu objects. Attribute names written on
 * one side must match those read on the other.
 */
package com.dalvivik.pma.cfg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import com.dalvivik.pma.util.FileDetector;

/**
 * Per-configuration arrays (access, values, minimum, maximum) are written and read as ten slots:
 * index 0 as "factory", indexes 1 to 8 as "config1" to "config8", and index 9 as "base". The menu
 * arrays must therefore hold at least ten entries.
 */
public class ConfigLoader {

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance,
     * so the synchronized read and write methods lock on one shared object.
     */
    private static ConfigLoader instance = new ConfigLoader();

    private ConfigLoader() {
    }

    public static ConfigLoader getInstance() {
        return instance;
    }

    /**
     * Holds the instance lock around readConfigFile, so a read cannot interleave with writeConfig;
     * callers of readConfigFile directly do not take this lock.
     */
    public synchronized boolean readConfig(File f, ConfigModel model) {
        if (!readConfigFile(f, model)) {
            return false;
        }
        return true;
    }

    /**
     * Overwrites the file with the model's current state; the stream uses UTF-8, the encoding the
     * document declares, and message text is still reduced to ASCII while the document is built.
     */
    public synchronized void writeConfig(File f,
                                         ConfigModel model) throws java.io.IOException {
        // The whole document is built in memory before the file is opened, so an exception while
        // building leaves the existing file untouched.
        Document doc = buildDocument(model);

        Writer writer;
        // Opening the FileOutputStream truncates the file at once; a failure in output after this
        // point can leave the file partly written.
        writer = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");

        XMLOutputter outputter = new XMLOutputter();
        outputter.output(doc, writer);
        writer.close();
    }

    /**
     * Builds the document without touching the file system; menus whose name is null are skipped,
     * and message text is rewritten in the model as it is written out.
     */
    Document buildDocument(ConfigModel model) {
        //printer config file heirarchy
        //<PrinterConfigurations>
        //  <General> ... </General>
        //  <Menus> ... </Menus>
        //</PrinterConfigurations>
        Document doc;
        // The root passed to the Document is the same element that getRootElement returns below,
        // so printerConfigurations and root refer to one element.
        Element root = new Element("PrinterConfigurations");
        doc = new Document(root);
        Element printerConfigurations = doc.getRootElement();

        //Add General element
        Element general = new Element("General");
        // Uses the default-locale date instance, which keeps only the date, so the time of day is
        // lost. readConfigFile parses with the same default instance first and tries other locales
        // only when that fails.
        general.setAttribute("creationDate",
                             DateFormat.getDateInstance().format(model.getLastModified()));
        // savedDate is written only when set, and readConfigFile sets it only when the attribute
        // is present, so an unset saved date round-trips as absent.
        if (model.getSavedDate() != null) {
            general.setAttribute("savedDate",DateFormat.getDateInstance().format(model.getSavedDate()));
        }
        general.setAttribute("hideCfgNoNVMFlag",
                             String.valueOf(model.getHideNvm()));
        general.setAttribute("currentLanguage",
                             String.valueOf(model.currentLanguage));
        general.setAttribute("currentCfgNumber",
                             String.valueOf(model.currentCfgNum));
        general.setAttribute("configNameSize",
                             String.valueOf(model.cfgnamesize));
        general.setAttribute("powerUpCfg",
                             String.valueOf(model.powerUpConfig));
        // Save the model number of the configuration
        general.setAttribute("printerModel",
                             String.valueOf(model.getPrinterModel()));
        //save the migration flag
        general.setAttribute("migrationSave",
                             String.valueOf(model.getRefreshPending()));

        Element tempElement = new Element("LoadedConfigurations");
        // Index 0 is named "configFactory" and the rest "config" plus the index, so for four
        // entries the names are configFactory, config1, config2, config3. On reading, index 0 is
        // forced to true and configFactory is never read.
        for (int j = 0; j < model.configLoaded.length; j++) {
            if (j == 0) {
                tempElement.setAttribute("configFactory",
                                     String.valueOf(model.configLoaded[j]));
            } else {
                tempElement.setAttribute("config" + String.valueOf(j),
                                     String.valueOf(model.configLoaded[j]));
            }
        }
        general.addContent(tempElement);

        // With no language tags this element is not written at all, while readConfigFile requires
        // LoadedLanguages and returns false without it.
        if (model.languageTags.length > 0) {
            tempElement = new Element("LoadedLanguages");
            for (int j = 0; j < model.languageTags.length; j++) {
                String langDispName = ConfigModel.tagToDisplayName(model.languageTags[j]);
                // XML attribute names cannot be empty, so a tag with no display name gets no
                // LoadedLanguages entry, and on reading its sectionLoaded slot keeps its previous
                // value.
                if (langDispName.length() > 0) {
                    tempElement.setAttribute(langDispName,
                                         String.valueOf(model.sectionLoaded[j]));
                }
            }
            general.addContent(tempElement);
        }
        // Names are numbered from 1: cfgname[0] is stored as "config1", cfgname[2] as "config3",
        // matching the j + 1 used when reading.
        tempElement = new Element("ConfigurationNames");
        for (int j = 0; j < model.cfgname.length; j++) {
            tempElement.setAttribute("config" +
                                     String.valueOf(j + 1),
                                     model.cfgname[j]);
        }
        general.addContent(tempElement);

        // count records the array length so the reader can size its array and fetch cstName0 up to
        // cstName(count-1).
        if (model.getSavedLanguages() != null && model.getSavedLanguages().length > 0) {
            String[] cstNames = model.getSavedLanguages();
            tempElement = new Element("PaaInfo");
            tempElement.setAttribute("source","printer");
            tempElement.setAttribute("count",""+cstNames.length);
            for (int j = 0; j < cstNames.length; j++) {
                tempElement.setAttribute("cstName" + j, cstNames[j]);
            }
            general.addContent(tempElement);
        }

        printerConfigurations.addContent(general);

        //Now add all the menus
        Element menus = new Element("Menus");

        // Menus come in the order of the model's enumeration, and readConfigFile builds menus in
        // document order, so the parent and child links must be resolved by tag rather than by
        // position.
        Enumeration enums = model.getMenuElements();
        while (enums.hasMoreElements()) {
            PmaCfgMenu menuElem = (PmaCfgMenu) enums.nextElement();
            if (menuElem.pchName != null) {
                Element menuEle = new Element("Menu");
                menuEle.setAttribute("tag", String.valueOf(menuElem.pchName));
                menuEle.setAttribute("type", String.valueOf(menuElem.Mt));
                // Only the parent's tag is stored; readConfigFile resolves it back to a menu
                // object by that tag.
                if (menuElem.parent != null) {
                    menuEle.setAttribute("parent", menuElem.parent.getTag());
                }
                menuEle.setAttribute("nvmOffset",
                                     String.valueOf(menuElem.wNvmOffset));
                menuEle.setAttribute("editable",
                                     String.valueOf(menuElem.fEditable));
                menuEle.setAttribute("feature",
                                     String.valueOf(menuElem.fFeature));
                menuEle.setAttribute("hasRules",
                                     String.valueOf(menuElem.fHasRules));
                menuEle.setAttribute("getString",
                                     String.valueOf(menuElem.fGetString));
                menuEle.setAttribute("decimalPlaces",
                                     String.valueOf(menuElem.iDecimal));
                menuEle.setAttribute("integerInc",
                                     String.valueOf(menuElem.lInc));
                menuEle.setAttribute("activeCfg",
                                     String.valueOf(menuElem.getActiveCfg()));
                //migration attribute
                menuEle.setAttribute("migrationReportChange",
                                     String.valueOf(menuElem.updateState));

                // fAccess is written as ten integer attributes; readConfigFile parses every one of
                // them with Integer.parseInt, so none may be left out once MenuAccess exists.
                Element menuAccess = new Element("MenuAccess");
                menuAccess.setAttribute("factory",
                                        String.valueOf(menuElem.fAccess[0]));
                for (int j = 1; j < 9; j++) {
                    menuAccess.setAttribute("config" + String.valueOf(j),
                                            String.valueOf(menuElem.fAccess[j]));
                }
                menuAccess.setAttribute("base",
                                        String.valueOf(menuElem.fAccess[9]));
                menuEle.addContent(menuAccess);

                Element messageText = new Element("MessageText");
                // Counts languages whose message is non-null and differs from the message in slot
                // 0. For example, with "Speed" in slot 0 and "Vitesse" in slot 1 the count is 1,
                // so every language is written separately.
                int nDiffEng = 0;
                for (int j = 0; j < model.languageTags.length; j++) {
                    if (menuElem.pchMessage[0] != null &&
                        menuElem.pchMessage[j] != null &&
                        !menuElem.pchMessage[0].equals(menuElem.pchMessage[j])) {
                        nDiffEng++;
                    }
                }
                if (nDiffEng > 0) {
                    for (int j = 0; j < model.languageTags.length; j++) {
                        if (menuElem.pchMessage[j] != null) {
                            tempElement = new Element(ConfigModel.tagToDisplayName(model.languageTags[j]));
                            //Replace characters above 127 with '?'
                            menuElem.pchMessage[j] = replaceNonAscii(menuElem.pchMessage[j]);
                            tempElement.setAttribute("message",
                                                     menuElem.pchMessage[j]);
                            messageText.addContent(tempElement);
                        }
                    }
                    messageText.setAttribute("sameAsEnglish", "false");
                } else if (menuElem.pchMessage[0] != null) {
                    messageText.setAttribute("sameAsEnglish", "true");
                    messageText.setAttribute("message", menuElem.pchMessage[0]);
               }
               // With slot 0 null and no differing messages, no attribute is set and MessageText
               // is left out. readConfigFile then leaves this menu's messages as they were.
               if (messageText.getAttributes().size() > 0) {
                  menuEle.addContent(messageText);
               }

                // Only these type codes carry a value per configuration; the same ten-slot layout
                // as MenuAccess applies.
                if (menuElem.Mt == 3 ||
                    menuElem.Mt == 9 ||
                    menuElem.Mt == 8 ||
                    menuElem.Mt == 6 || menuElem.Mt == 2) {
                    Element configValues = new Element("ConfigurationValues");
                    configValues.setAttribute("factory",
                                              String.valueOf(menuElem.lValue[0]));
                    for (int j = 1; j < 9; j++) {
                        configValues.setAttribute("config" + String.valueOf(j),
                                                  String.valueOf(menuElem.lValue[j]));
                    }
                    configValues.setAttribute("base",
                                              String.valueOf(menuElem.lValue[9]));
                    menuEle.addContent(configValues);
                }
                // Types 3 and 6, a subset of the types given values above, also get minimum and
                // maximum arrays.
                if (menuElem.Mt == 3 || menuElem.Mt == 6) {
                    Element cfgMinValues =
                            new Element("ConfigMinimumValues");
                    cfgMinValues.setAttribute("factory",
                                              String.valueOf(menuElem.lMin[0]));
                    for (int j = 1; j < 9; j++) {
                        cfgMinValues.setAttribute("config" +
                                                  String.valueOf(j),
                                                  String.valueOf(menuElem.lMin[j]));
                    }
                    cfgMinValues.setAttribute("base",
                                              String.valueOf(menuElem.lMin[9]));
                    menuEle.addContent(cfgMinValues);

                    Element cfgMaxValues =
                            new Element("ConfigMaximumValues");
                    cfgMaxValues.setAttribute("factory",
                                              String.valueOf(menuElem.lMax[0]));
                    for (int j = 1; j < 9; j++) {
                        cfgMaxValues.setAttribute("config" +
                                                  String.valueOf(j),
                                                  String.valueOf(menuElem.lMax[j]));
                    }
                    cfgMaxValues.setAttribute("base",
                                              String.valueOf(menuElem.lMax[9]));
                    menuEle.addContent(cfgMaxValues);
                }
                // Enumeration entries are numbered from value0 up. The reader sizes its array from
                // the attribute count, so this element must hold only these value attributes.
                if ((menuElem.Mt == 9 || menuElem.Mt == 8)
                    && menuElem.lEnumeration != null) {
                    Element enumeration = new Element("Enumeration");
                    for (int j = 0; j < menuElem.lEnumeration.length; j++) {
                        enumeration.setAttribute("value" + String.valueOf(j),
                                                  String.valueOf(menuElem.lEnumeration[j]));
                    }
                    menuEle.addContent(enumeration);
                }
                if (menuElem.children != null) {
                    Element subMenus = new Element("SubMenus");
                    final Vector<PmaCfgMenu> vChildren = menuElem.children;
                    boolean fEnable = false;
                    boolean fDisable = false;
                    // A pair of children named enable and disable, in either order and ignoring
                    // case, is saved as a single flag attribute instead of two MenuLink elements.
                    // The reader recreates the two tags in lower case.
                    if (menuElem.children.size() == 2) {
                        if (vChildren.get(0).pchName.equalsIgnoreCase("enable") &&
                                vChildren.get(1).pchName.equalsIgnoreCase("disable")) {
                            subMenus.setAttribute("enableDisableMenus", "true");
                            fEnable = true;
                            fDisable = false;
                        }
                        if (vChildren.get(0).pchName.equalsIgnoreCase("disable") &&
                                vChildren.get(1).pchName.equalsIgnoreCase("enable")) {
                            subMenus.setAttribute("disableEnableMenus", "true");
                            fDisable = true;
                            fEnable = false;
                        }
                    }
                    // The two checks above cannot both match, so at most one flag is set; with
                    // neither set, every child is written as a MenuLink carrying its tag, in
                    // order.
                    if (fEnable == false && fDisable == false) {
                        for (final PmaCfgMenu pMenuLink : vChildren) {
                            Element menuLink = new Element("MenuLink");
                            menuLink.setAttribute("tag", pMenuLink.pchName);
                            subMenus.addContent(menuLink);
                        }
                    }
                    menuEle.addContent(subMenus);
                }
                menus.addContent(menuEle);
            }
        }
        printerConfigurations.addContent(menus);
        return doc;
    }

    /**
     * Utility method to replace characters above 127 with '?'
     * when writing out XML file.
     *
     * @param inStr - String to be checked
     * @return String - Scanned string with invalid characters replaced.
     */

    private String replaceNonAscii(String inStr) {
        char c;
        // Any character above 127 is replaced, wherever it occurs in the string.
        String outString = inStr;

        for (int i = 0; i < outString.length() ; i++) {
            c = outString.charAt(i);

            // String.replace swaps every copy of c at once, so later copies are already '?' when
            // the loop reaches them; for example "café" becomes "caf?".
            if ( (c > 127)) {
                outString = outString.replace(c, '?');
            }
        }
        return outString;
    }

//for xml files
    public boolean readConfigFile(File file, ConfigModel model) {
        // Every failure, including a missing required element or a number that does not parse,
        // ends in the catch at the bottom and gives false. Model fields set before the failure
        // stay set.
        String datastring = "";
        boolean status = false;
        try {
            status = false;
            Document doc;
            SAXBuilder builder;
            Element tempEle;
            List tempList;
            // Turning off both kinds of external entity keeps the parser from loading files or
            // URLs named in the document.
            builder = new SAXBuilder();
            // do not resolve external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            File f = null;

            try {
                // Input that FileDetector does not recognise as XML is gunzipped to a temporary
                // file first, and the document is parsed from that file.
                if (FileDetector.isXmlFile(file)) {
                    doc = builder.build(file);
                }
                else {
                    f = FileDetector.gunzipToTempFile(file);
                    doc = builder.build(f);
                }
            }
            catch (JDOMException e) {
                // A parse error removes the temporary file and is rethrown as a plain Exception,
                // so the outer handler prints its message.
                if (f != null) {
                    f.delete();
                }
                throw new Exception(e.getMessage());
            }

            Element printerConfigurations = doc.getRootElement();
            Element general = printerConfigurations.getChild("General");
            // General is required; without it the read stops here before any model field has been
            // changed.
            if (general == null) {
                throw new Exception("Missing 'General' element");
            }

            //parse general data
            try {
                // The attribute is first parsed with the default-locale date instance, which is
                // how buildDocument writes it.
                if (general.getAttribute("creationDate") != null) {
                    datastring = general.getAttributeValue("creationDate");
                    model.setLastModified(DateFormat.getDateInstance().parse(
                        datastring));
                }
            }
            catch (ParseException pe) {
                // When the default locale cannot parse the date, each available locale is tried in
                // MEDIUM style, and the loop stops at the first that succeeds. If none parses, the
                // model keeps its previous date.
                Locale[] localeArray = Locale.getAvailableLocales();
                int x;
                for (x = 0; x < localeArray.length; x++) {
                    try {
                        model.setLastModified(DateFormat.getDateInstance(DateFormat.
                            MEDIUM, localeArray[x]).parse(datastring));
                        break;
                    }
                    catch (ParseException pe2) {;
                    }
                }
            }
            
            // savedDate follows the same two-step parse as creationDate and reuses datastring.
            try {
                if (general.getAttribute("savedDate") != null) {
                    datastring = general.getAttributeValue("savedDate");
                    model.setSavedDate(DateFormat.getDateInstance().parse(datastring));
                }
            } catch (ParseException pe) {
                Locale[] localeArray = Locale.getAvailableLocales();
                for (int x = 0; x < localeArray.length; x++) {
                    try {
                        model.setSavedDate(DateFormat.getDateInstance(DateFormat.MEDIUM,
                            localeArray[x]).parse(datastring));
                        break;
                    } catch (ParseException ignored) {
                    }
                }
            }

            // Boolean.valueOf yields false for any text other than "true" in any case, so an
            // unexpected value clears the flag instead of failing the read.
            if (general.getAttribute("hideCfgNoNVMFlag") != null) {
                model.setHideNvm(Boolean.valueOf(general.getAttributeValue("hideCfgNoNVMFlag")));
            }
            if (general.getAttribute("currentLanguage") != null) {
                // Integer.parseInt throws on text that is not a number, which aborts the whole
                // read with false.
                model.currentLanguage =
                        Integer.parseInt(general.getAttributeValue(
                        "currentLanguage"));
            }
            if (general.getAttribute("currentCfgNumber") != null) {
                model.currentCfgNum =
                        Integer.parseInt(general.getAttributeValue(
                        "currentCfgNumber"));
            }
            if (general.getAttribute("configNameSize") != null) {
                model.cfgnamesize = Integer.parseInt(general.getAttributeValue(
                        "configNameSize"));
            }
            if (general.getAttribute("powerUpCfg") != null) {
                model.powerUpConfig =
                        Integer.parseInt(general.getAttributeValue(
                        "powerUpCfg"));
            }
            if (general.getAttribute("printerModel") != null) {
                model.setPrinterModel(Integer.parseInt(general.getAttributeValue(
                        "printerModel")));
            }
            // migration flag
            if(general.getAttribute("migrationSave") != null){
                // The migration flag is read into the static ConfigEditFrame.migrationDone, not
                // into the model, so every user of that class sees it.
                ConfigEditFrame.migrationDone = Boolean.valueOf(general.getAttributeValue("migrationSave"));
            }

            //parse loaded Elements
            Element loadedConfigurations =
                    general.getChild("LoadedConfigurations");
            if (loadedConfigurations == null) {
                throw new Exception("Missing 'LoadedConfigurations' element");
            }
            String s = "";
            // Only entries with a matching configN attribute change. Slot 0 is always set true,
            // and the rest keep their values when the attribute is missing.
            for (int j = 0; j < model.configLoaded.length; j++) {
                if (j == 0) {
                    model.configLoaded[0] = true;
                }else if (loadedConfigurations.getAttribute("config" + String.valueOf(j)) !=
                    null) {
                    s = loadedConfigurations.getAttributeValue("config" +
                            String.valueOf(j));
                    model.configLoaded[j] = Boolean.valueOf(s).booleanValue();
                }
            }

            // LoadedLanguages is only checked here. Its attributes are read later, once the
            // language tags have been found in the display_lan menu.
            Element loadedLanguages = general.getChild("LoadedLanguages");
            if (loadedLanguages == null) {
                throw new Exception("Missing 'LoadedLanguages' element");
            }

            Element configurationNames = general.getChild(
                    "ConfigurationNames");
            if (configurationNames == null) {
                throw new Exception("Missing 'ConfigurationNames' element");
            }
            // Names absent from the file leave the model's existing name in that slot.
            for (int j = 0; j < model.cfgname.length; j++) {
                if (configurationNames.getAttribute("config" +
                                                    String.valueOf(j + 1)) !=
                    null) {
                    model.cfgname[j] = configurationNames.
                                                    getAttributeValue("config" +
                            String.valueOf(j + 1));
                }
            }
            Element paaInfo = general.getChild("PaaInfo");
            if (paaInfo != null) {
                String [] cstNames = null;
                // count must be present and numeric, or parseInt throws and the read fails. A
                // missing cstName attribute leaves a null in its slot.
                int num = Integer.parseInt(paaInfo.getAttributeValue("count"));
                cstNames = new String [num];
                for (int j = 0; j < cstNames.length; j++) {
                    cstNames[j] = paaInfo.getAttributeValue("cstName" +j);
                }
                model.setSavedLanguages(cstNames);
            }


            //parse menu data
            Element menus = printerConfigurations.getChild("Menus");
            Element tempEle1=null,tempEle2=null;
            List tempList1,tempList2;
            int j = 0;
            // First pass over the menus. It finds the display_lan menu and takes its sub-menu tags
            // as the language list, which the message parsing in the second pass needs.
            tempList = menus.getChildren();
            for (int x = 0; x < tempList.size(); x++) {
                tempEle1 = (Element) tempList.get(x);
                if (tempEle1.getAttribute("tag") != null) {
                    if (tempEle1.getAttributeValue("tag").equals(
                            "display_lan")) {
                        tempEle2 = tempEle1.getChild("SubMenus");
                        tempList2 = tempEle2.getChildren();
                        // The array is sized from all child elements, but j advances only for
                        // children that have a tag, so untagged children leave null entries at the
                        // end.
                        model.languageTags = new String[tempList2.size()];
                        j = 0;
                        for (int y = 0; y < tempList2.size(); y++) {
                            tempEle = (Element) tempList2.get(y);
                            if (tempEle.getAttribute("tag") != null) {
                                model.languageTags[j] =
                                        tempEle.getAttributeValue("tag");
                                String langTag =
                                        ConfigModel.tagToDisplayName(model.languageTags[j]);
                                // sectionLoaded is indexed by the same j as languageTags, and its
                                // flag is read from the LoadedLanguages attribute named by the
                                // tag's display name.
                                if (loadedLanguages.getAttribute(langTag) != null) {
                                    String loadedValue =
                                            loadedLanguages.getAttributeValue(langTag);
                                    model.sectionLoaded[j] = Boolean.valueOf(loadedValue).booleanValue();
                                }
                                j++;
                            }
                        }
                    }
                }
            }


            // Existing menus are cleared only after all of General has been read, so a failure up
            // to here leaves the menu set unchanged.
            model.clearMenus();

            tempList = menus.getChildren();
            for (int x = 0; x < tempList.size(); x++) {
                tempEle = (Element) tempList.get(x);
                if (tempEle.getAttribute("tag") != null) {
                    // Second pass: each tagged Menu element fills the menu that PmaCfgMenu.getMenu
                    // returns for its tag; attributes that are absent leave that menu's field
                    // unchanged.
                    PmaCfgMenu menu = PmaCfgMenu.getMenu(tempEle.
                            getAttributeValue("tag"), model, true);
                    // A paa_ menu rejected by validatePaaMenu skips all the attribute parsing
                    // below.
                    if (tempEle.getAttributeValue("tag").startsWith("paa_")) {
                        if (model.validatePaaMenu(tempEle.
                                getAttributeValue("tag")) == false) {
                            continue;
                        }
                    }
                    if (tempEle.getAttribute("type") != null) {
                        menu.Mt =
                                (byte) Integer.parseInt(tempEle.
                                                        getAttributeValue(
                                "type"));
                    }
                    // The parent is looked up by tag with the same getMenu call, so it can be set
                    // even when the parent's own Menu element comes later in the file.
                    if (tempEle.getAttribute("parent") != null) {
                        menu.parent = PmaCfgMenu.getMenu(tempEle.
                                getAttributeValue("parent"), model, true);
                    }
                    if (tempEle.getAttribute("nvmOffset") != null) {
                        menu.wNvmOffset =
                                Boolean.valueOf(tempEle.
                                                getAttributeValue(
                                "nvmOffset")).booleanValue();
                    }
                    if (tempEle.getAttribute("editable") != null) {
                        menu.fEditable =
                                Boolean.valueOf(tempEle.
                                                getAttributeValue(
                                "editable")).booleanValue();
                    }
                    if (tempEle.getAttribute("feature") != null) {
                        menu.fFeature =
                                Boolean.valueOf(tempEle.
                                                getAttributeValue("feature")).booleanValue();
                    }
                    if (tempEle.getAttribute("hasRules") != null) {
                        menu.fHasRules =
                                Boolean.valueOf(tempEle.
                                                getAttributeValue(
                                "hasRules")).booleanValue();
                    }
                    if (tempEle.getAttribute("getString") != null) {
                        menu.fGetString =
                                Boolean.valueOf(tempEle.
                                                getAttributeValue(
                                "getString")).booleanValue();
                    }
                    if (tempEle.getAttribute("decimalPlaces") != null) {
                        menu.iDecimal =
                                Integer.parseInt(tempEle.getAttributeValue(
                                "decimalPlaces"));
                    }
                    if (tempEle.getAttribute("integerInc") != null) {
                        menu.lInc =
                                Integer.parseInt(tempEle.getAttributeValue(
                                "integerInc"));
                    }
                    if (tempEle.getAttribute("activeCfg") != null) {
                        menu.setActiveCfg(Integer.parseInt(tempEle.getAttributeValue(
                                "activeCfg")));
                    }
                    if (tempEle.getAttribute("migrationReportChange") != null) {
                        menu.updateState = Integer.parseInt(tempEle.getAttributeValue(
                                "migrationReportChange"));
                    }
                    // Once MenuAccess is present, all ten attributes must parse, otherwise the
                    // whole read returns false.
                    tempEle1 = tempEle.getChild("MenuAccess");
                    if (tempEle1 != null) {
                        menu.fAccess[0] =
                                Integer.parseInt(tempEle1.getAttributeValue(
                                "factory"));
                        for (j = 1; j < 9; j++) {
                            menu.fAccess[j] =
                                    Integer.parseInt(tempEle1.
                                                     getAttributeValue("config" +
                                    String.valueOf(j)));
                        }
                        menu.fAccess[9] =
                                Integer.parseInt(tempEle1.getAttributeValue("base"));
                    }

                    tempEle1 = tempEle.getChild("MessageText");
                    if (tempEle1 != null) {
                        // sameAsEnglish must be present on MessageText; every MessageText that
                        // buildDocument writes carries it.
                        boolean sameAsEnglish =
                                tempEle1.getAttributeValue(
                                "sameAsEnglish").equalsIgnoreCase("true");
                        // With sameAsEnglish false, a language tag without a matching child
                        // element gets a null message; slots past the
                        // known tags take the top-level message.
                        for (j = 0; j < menu.pchMessage.length; j++) {
                            if (sameAsEnglish == true) {
                                menu.pchMessage[j] =
                                        tempEle1.getAttributeValue("message");
                            }else if (j < model.languageTags.length) {
                                tempEle2 =
                                        tempEle1.getChild(ConfigModel.tagToDisplayName(model.languageTags[j]));
                                menu.pchMessage[j] = tempEle2 == null ? null :
                                        tempEle2.getAttributeValue("message");

                            }else{
                                menu.pchMessage[j] =
                                        tempEle1.getAttributeValue("message");
                            }
                        }
                    }
                    // Values, minimum and maximum use the same ten-slot layout as MenuAccess, and
                    // each is read only when its element exists.
                    tempEle1 = tempEle.getChild("ConfigurationValues");
                    if (tempEle1 != null) {
                        menu.lValue[0] =
                                Integer.parseInt(tempEle1.getAttributeValue(
                                "factory"));
                        for (j = 1; j < 9; j++) {
                            menu.lValue[j] =
                                    Integer.parseInt(tempEle1.
                                                     getAttributeValue("config" +
                                    String.valueOf(j)));
                        }
                        menu.lValue[9] =
                                Integer.parseInt(tempEle1.getAttributeValue("base"));
                    }
                    tempEle1 = tempEle.getChild("ConfigMinimumValues");
                    if (tempEle1 != null) {
                        menu.lMin[0] =
                                Integer.parseInt(tempEle1.
                                                 getAttributeValue("factory"));
                        for (j = 1; j < 9; j++) {
                            menu.lMin[j] =
                                    Integer.parseInt(tempEle1.
                                                     getAttributeValue(
                                    "config" + String.valueOf(j)));
                        }
                        menu.lMin[9] =
                                Integer.parseInt(tempEle1.
                                                 getAttributeValue("base"));
                    }
                    tempEle1 = tempEle.getChild("ConfigMaximumValues");
                    if (tempEle1 != null) {
                        menu.lMax[0] =
                                Integer.parseInt(tempEle1.
                                                 getAttributeValue("factory"));
                        for (j = 1; j < 9; j++) {
                            menu.lMax[j] =
                                    Integer.parseInt(tempEle1.
                                                     getAttributeValue(
                                    "config" + String.valueOf(j)));
                        }
                        menu.lMax[9] =
                                Integer.parseInt(tempEle1.
                                                 getAttributeValue("base"));

                    }
                    tempEle1 = tempEle.getChild("Enumeration");
                    if (tempEle1 != null) {
                        // Sizing from the attribute count relies on the element holding only
                        // value0 to valueN-1. For three attributes the indexes read are value0,
                        // value1 and value2.
                        menu.lEnumeration = new int[tempEle1.getAttributes().size()];
                        for (j = 0; j < menu.lEnumeration.length; j++) {
                            menu.lEnumeration[j] =
                                    Integer.parseInt(tempEle1.
                                                     getAttributeValue("value" +
                                    String.valueOf(j)));
                        }
                    }

                    // Tags are appended to any children the menu already has, and each entry is
                    // later matched to a menu by tag.
                    tempEle1 = tempEle.getChild("SubMenus");
                    if (tempEle1 != null) {
                        if (menu.children == null) {
                            menu.children = new Vector<PmaCfgMenu>();
                        }
                        // A flag attribute stands for the pair that buildDocument wrote without
                        // MenuLink elements, and the pair is rebuilt in the saved order.
                        if (tempEle1.getAttribute("enableDisableMenus") !=
                            null) {
                            menu.children.addElement("enable");
                            menu.children.addElement("disable");
                        } else if (tempEle1.getAttribute("disableEnableMenus") !=
                                   null) {
                            menu.children.addElement("disable");
                            menu.children.addElement("enable");
                        } else {
                            // Every child element's tag is added in document order, and the
                            // element name itself is not checked.
                            tempList1 = tempEle1.getChildren();
                            for (j = 0; j < tempList1.size(); j++) {
                                tempEle2 = (Element) tempList1.get(j);
                                menu.children.addElement(
                                        tempEle2.getAttributeValue("tag"));
                            }
                        }
                    }
                }
            }
            // Go through all menus and replace the child tags (strings) with the matching menus
            Enumeration enums = model.getMenuKeys();

            // Runs after every menu exists, so each child tag can be matched to its menu. A tag
            // that model.getMenu does not find is dropped, and the others keep their order.
            while (enums.hasMoreElements()) {
                Vector children =
                        model.getMenu( (String) enums.nextElement()).getchildren();
                if (children != null) {
                    Vector<PmaCfgMenu> tempVec = new Vector<>();
                    for (int i = 0; i < children.size(); i++) {
                        PmaCfgMenu menu = model.getMenu(((String)children.get(i)));
                        if (menu != null) {
                            tempVec.addElement(menu);
                        }
                    }
                    // The Vector is refilled in place rather than replaced, so anything holding a
                    // reference to this children list sees the resolved menus.
                    children.removeAllElements();
                    children.addAll(tempVec);
                }
            }


            // Reached only when every step above succeeded.
            status = true;

        } catch (Exception e) {
            // Errors are reported on standard output with the file name and any message, and the
            // caller sees only the false result.
            System.out.println("Unable to read file " +
                               file.getName());
            if (e.getMessage() != null) {
                System.out.println("\nError: " + e.getMessage());
            }
            status = false;  //false is stored in status value to indicate bad reading
        }
        return status;
    }

}

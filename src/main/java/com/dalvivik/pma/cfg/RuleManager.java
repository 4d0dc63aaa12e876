package com.dalvivik.pma.cfg;

import com.dalvivik.auto.psa.cfg.rules.v1_0.CaseType;
import com.dalvivik.auto.psa.cfg.rules.v1_0.ConfigurationRules;
import com.dalvivik.auto.psa.cfg.rules.v1_0.ConfigurationRulesType;
import com.dalvivik.auto.psa.cfg.rules.v1_0.MenuType;
import com.dalvivik.auto.psa.cfg.rules.v1_0.PlatformType;
import com.dalvivik.auto.psa.cfg.rules.v1_0.RuleType;
import com.dalvivik.auto.psa.cfg.rules.v1_0.SelectType;
import com.dalvivik.auto.psa.cfg.rules.v1_0.SrcDstType;
import com.dalvivik.auto.psa.cfg.rules.v1_0.TagTextType;
import com.dalvivik.auto.psa.cfg.rules.v1_0.TagsType;
import com.dalvivik.auto.psa.cfg.rules.v1_0.TextType;
import com.dalvivik.auto.psa.cfg.rules.v1_0.VersionType;
import com.dalvivik.pma.products.ProductFrame;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class RuleManager {
   public static final String RULES_PACKAGE = "com.dalvivik.auto.psa.cfg.rules.v1_0";

   JAXBContext jaxbContext = null;
   ConfigurationRules rules = null;
   private Vector entries = new Vector();
   private Hashtable tagRules = new Hashtable(); // save all the tags with their rules
   private Hashtable variables = new Hashtable(); // variable names with their values
   private Vector initRules = new Vector();
   private Hashtable tagGroups = new Hashtable(); // group each list of tags with a name

   // rules select the platform required
   private String productType = "T5K";
   private String oem = "STD";

   MenuLookup menus = null;

   float defaultValue = -1;
   int caseIndex = 0;
   private boolean srcIsVariable = false;
   private boolean dstIsVariable = false;

   String fileSeparator = System.getProperty("file.separator");

   private static final String DEFAULT_VERSION = "1.0";
   private String rulesVersion = "";

   static final int OP_ADD = 0;
   static final int OP_SUBTRACT = 1;
   static final int OP_MULTIPLY = 2;
   static final int OP_DIVIDE = 3;
   static final int OP_MOD = 4;
   static final int OP_RANGE_CHECK = 5;
   static final int OP_RANGE_SET = 6;

   /**
    * Instantiate a configuration rule manager.
    *
    * @param m Menu lookup object used by the manager.
    */
   public RuleManager(MenuLookup m) {
      menus = m;
   }

   /**
    * Set the target product and oem type.
    *
    * @param pt Product type
    * @param o OEM type
    */
   public void setTarget(String pt, String o) {
      productType = pt;
      oem = o;
   }

   /**
    * Set the target product and oem type. The array contains the product and oem types product type being the
    * lower address.
    *
    * @param platform Product and oem types
    */
   public void setTarget(String[] platform) {
      productType = platform[0];
      oem = platform[1];
      this.setTarget(productType, oem);
   }

   /**
    * Load the rules described by the argument. They are in hex format and each entry represents a dynamic rule.
    *
    * @param rules Rules in string format.
    */
   public void loadDynamicRules(String rules) {
      RuleEntry re;
      StringTokenizer st;

      if (rules.length() > 0) {
         st = new StringTokenizer(rules, "\u000f");
         while (st.hasMoreTokens()) {
            re = new RuleEntry();
            re.parse(st.nextToken());
            if (!re.isNop()) {
               // Only load valid rule entries
               entries.add(re);
            }
         }
      }
   }

   /**
    * Load the default static rules file.
    */
   public void loadDefaultRules() {
      try {
         InputStream inputStream = null;

         inputStream =
               new FileInputStream(ProductFrame.ppmHome + fileSeparator + "default_rules.xml");
         loadRules(inputStream, false);
         inputStream.close();
      } catch (IOException ie) {
         System.out.println("Error reading static rules file");
      }
   }

   /**
    * Get the number of rules already loaded.
    *
    * @return int Number of loaded rules into the rules manager.
    */
   public int getRuleCount() {
      return entries.size();
   }

   /**
    * Import the rules into the rule manager.
    * This appends to any existing rules.
    *
    * @param importFile File from which to read rules.
    */
   public void loadDynamicRulesFile(File importFile) {
      try {
         // Construct the parser and load the file.
         SAXBuilder b = new SAXBuilder();
         b.setFeature("http://xml.org/sax/features/external-general-entities", false);
         b.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         Document doc = b.build(importFile);

         // Get a list of all the rule elements
         Iterator elements = doc.getRootElement().getChildren().iterator();
         while (elements.hasNext()) {
            RuleEntry re = new RuleEntry();

            Element rule = (Element) elements.next();
            if (rule.getAttribute("tag") != null) {
               re.tag = rule.getAttributeValue("tag");
            }
            if (rule.getAttribute("operation") != null) {
               re.operation = re.getOperationCode(rule.getAttributeValue("operation"));
            }
            if (rule.getAttribute("value") != null) {
               re.value = Integer.parseInt(rule.getAttributeValue("value"));
            }
            entries.addElement(re);
         }
      } catch (JDOMException | IOException je) {
         System.out.println(je.getMessage());
      }
   }

   /**
    * Extract the loaded rules.
    *
    * @return Document Document of exported configuration rules.
    */
   public Document toDocument() {
      int i;
      RuleEntry entry;
      Element root = new Element("DynamicRules");
      Document doc = new Document(root);
      Element rule;
      Element rootElement = doc.getRootElement();

      for (i = 0; i < entries.size(); i++) {
         entry = (RuleEntry) entries.elementAt(i);
         rule = new Element("Rule");
         rule.setAttribute("tag", entry.tag);
         rule.setAttribute("operation", entry.getOperationName(entry.operation));
         rule.setAttribute("value", Integer.toString(entry.value));
         rootElement.addContent(rule);
      }

      return doc;
   }

   /**
    * Apply all loaded rules if they are to be applied for default values or accesses and limits.
    *
    * @param applyDefault Set to true to apply default rules, false to apply access rules.
    */
   public void applyDynamicRules(boolean applyDefault) {
      int i;
      RuleEntry entry;

      for (i = 0; i < entries.size(); i++) {
         entry = (RuleEntry) entries.elementAt(i);
         if (applyDefault) {
            entry.applyDefault();
         }
         else {
            entry.applyAccess();
            entry.applyMaxMin();
         }
      }
   }

   /**
    * Load Configuration Rules from an input stream.
    *
    * @param inputStream Input stream from which rules come.
    * @param validateVersion flag indicating if the version of the rules has to be validated.
    *
    * @return boolean true = rules were successfully loaded false = otherwise.
    */
   public boolean loadRules(InputStream inputStream, boolean validateVersion) {
      boolean rulesLoaded = false;

      // Load the Configuration Rules.
      try {
         jaxbContext = JAXBContext.newInstance(RULES_PACKAGE, this.getClass().getClassLoader());
         Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
         rules = (ConfigurationRules) unmarshaller.unmarshal(inputStream);

         if (!validateVersion || isVersionSupported()) {
            readRulesVersion();

            ProductFrame.appendErrorMessage("Using Static Rules Version " + rulesVersion + "\n");

            this.registerRootChoices();
            rulesLoaded = true;
         }
      } catch (JAXBException jaxbException) {
         System.out.println("JAXB: Cannot parse static rules: " + jaxbException);

      }
      return rulesLoaded;
   }

   private boolean isVersionSupported() {

      boolean supported = false;
      try {
         float currentRulesVersion = readRulesVersion();

         float rulesVersionReqInGUI  = Float.parseFloat(System.getProperty("SRULES_VERSION",
               DEFAULT_VERSION));

         if(currentRulesVersion >= rulesVersionReqInGUI) {
            supported = true;
         }

      } catch(NumberFormatException ne) {
         // an unparsable required version counts as unsupported
      }
      return supported;
   }


   private float readRulesVersion() {
      float rulesVersion = 0.0f;

      Iterator choices = ((ConfigurationRulesType)rules).getRootChoices().listIterator();

      while (choices.hasNext()) {
         Object choice = choices.next();
         if(choice instanceof ConfigurationRulesType.RulesVersion) {
            VersionType version =
               (ConfigurationRulesType.RulesVersion) choice;

            this.rulesVersion = ((Integer.parseInt(version.getMajor())) + "." + (Integer.parseInt(version.getMinor())));

            try {
               rulesVersion = Float.parseFloat(this.rulesVersion);
            } catch(NumberFormatException ne) {
            }
         }
      }
      return rulesVersion;
   }

   /**
    * Export the loaded rules into a temporary file.
    * @return A temporary file object.
    */
   public File exportRules() {
      FileOutputStream outputStream = null;
      File rulesFile = null;

      if (jaxbContext == null) {
         return rulesFile;
      }

      // Create an unpopulated, temporary static rules file
      try {
         rulesFile = File.createTempFile("static_rules", null);
         rulesFile.deleteOnExit();

         outputStream = new FileOutputStream(rulesFile);
      } catch (Exception e) {
         System.out.println("Error: Could not create a temporary static rules file " + e);

         return null;
      }

      // Fill in the temporary static rules file.
      try {
         Marshaller marshaller = jaxbContext.createMarshaller();
         marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, new Boolean(true));

         marshaller.marshal(rules, outputStream);
      } catch (JAXBException jaxbException) {
         System.out.println("JAXB: Cannot marshall static rules: " + jaxbException);
      }

      return rulesFile;
   }

   public boolean isLoaded() {
      if (rules == null) {
         return false;
      }
      else {
         return true;
      }
   }

   /**
    * Get the next rule from an iterator.
    * @param itor The iterator in use.
    * @return A rule object or null if no more.
    */
   ConfigurationRulesType.Rule nextRule(Iterator itor) {
      ConfigurationRulesType.Rule rule;

      do {
         if (!itor.hasNext()) {
            return null;
         }
         rule = (ConfigurationRulesType.Rule) itor.next();
      } while (!(rule instanceof ConfigurationRulesType.Rule));

      return rule;
   }

   /**
    * Apply all the init rules for the case index provided.
    *
    * @param caseIndex Case index to apply the rules for.
    */
   public void applyCase(int caseIndex) {
      this.caseIndex = caseIndex;
      Iterator i = initRules.iterator();
      while (i.hasNext()) {
         applyChoices(i.next());
      }
   }

   /**
    * Apply rules that match the menu tag.
    *
    * @param menu Menu object for which to apply rules.
    * @return true for rules applied, false otherwise.
    */
   boolean applyTagRules(PmaCfgMenu menu) {
      Object rules;
      boolean rulesApplied = false;

      if ((rules = tagRules.get(menu.getTag())) == null) {
         return rulesApplied;
      }

      if (rules instanceof Vector) {
         Iterator i;

         i =  ((Vector) rules).iterator();
         while (i.hasNext()) {
            this.applyChoices(i.next());
            rulesApplied = true;
         }
      }
      else {
         this.applyChoices(rules);
         rulesApplied = true;
      }

      return rulesApplied;
   }

   /**
    * Apply rules that match the menu tag and case index.
    *
    * @param menu Menu object for which to apply rules.
    * @param caseIndex Current case index.
    * @return true for rules applied, false otherwise.
    */
   public boolean applyMenuRulesIfChanged(PmaCfgMenu menu, int caseIndex) {
      boolean applied;

      this.caseIndex = caseIndex;
      applied = applyTagRules(menu);
      if (applied) {
         applyDynamicRules(false);
      }

      return applied;
   }

   /**
    * Apply rules that match the menu tag.
    *
    * @param menu Menu object for which to apply rules.
    * @param caseIndex Current case index.
    */
   public void applyMenuRules(PmaCfgMenu menu, int caseIndex) {
      this.caseIndex = caseIndex;
      boolean applied = applyTagRules(menu);
      if (applied) {
         applyDynamicRules(false);
      }
   }

   /**
    * Read rules in their tree structure and associate them with their menu tag.
    */
   void registerRootChoices() {
      Iterator i = ((ConfigurationRulesType)rules).getRootChoices().listIterator();
      while (i.hasNext()) {
         Object rule = i.next();
         if (rule instanceof ConfigurationRulesType.Rule) {
            this.registerRule((ConfigurationRulesType.Rule) rule);
         }
         else if (rule instanceof ConfigurationRulesType.Tags) {
            this.registerTags((ConfigurationRulesType.Tags) rule);
         }
      }
   }

   /**
    * Register the rule.
    *
    * @param rule Rule to treat.
    */
   void registerRule(ConfigurationRulesType.Rule rule) {
      PmaCfgMenu menu;

      if (rule == null) {
         return;
      }

      if (isPlatformMatch(rule, this.productType, this.oem)) {
         if (((RuleType)rule).getTag() != null) {
            menu = menus.findMenu(((RuleType)rule).getTag());
            if (menu != null) {
               menu.fHasRules = true;
            }

            Object existing = tagRules.get(((RuleType)rule).getTag());
            if (existing == null) {
               tagRules.put(((RuleType)rule).getTag(), rule);
            }
            else if (existing instanceof ConfigurationRulesType.Rule) {
               Vector v = new Vector();
               v.addElement(existing);
               v.addElement(rule);
               tagRules.put(((RuleType)rule).getTag(), v);
            }
            else if (existing instanceof Vector) {
               ((Vector) existing).addElement(rule);
            }
         }

         if (((RuleType)rule).getInit() != null) {
            if (((RuleType)rule).getInit().equals("true")) {
               initRules.add(rule);
            }
         }
      }
   }

   /**
    * Register tags.
    *
    * @param tags Named group of space separated tags.
    */
   void registerTags(ConfigurationRulesType.Tags tags) {
      if (tags == null) {
         return;
      }

      Vector tagVector = new Vector();
      StringTokenizer st = new StringTokenizer(((TagsType)tags).getValue());
      while (st.hasMoreTokens()) {
         tagVector.addElement(st.nextToken());
      }

      tagGroups.put(((TagsType)tags).getName(), tagVector);
   }

   /**
    * Parse a floating point value from a string or provide a default value. The default value is negative.
    *
    * @param s String to parse.
    * @return Float value parsed or negative value on parsing error.
    */
   float parseFloatOrDefault(String s) {
      float value = -1;

      try {
         if (s != null) {
            value = Float.parseFloat(s);
         }
      } catch (NumberFormatException e) {
      }

      return value;
   }

   /**
    * Parse an integer value from a string or provide a default value. The default value is negative.
    *
    * @param s String to parse.
    * @return Integer value parsed or negative value on parsing error.
    */
   int parseIntOrDefault(String s) {
      int value = -1;

      try {
         if (s != null) {
            value = Integer.parseInt(s);
         }
      } catch (NumberFormatException e) {
      }

      return value;
   }

   /**
    * Apply a sequence of rule choices.
    *
    * @param rule Rule containing choices.
    */
   void applyChoices(Object rule) {
      List ruleChoices = null;

      variables.clear();

      if (rule instanceof ConfigurationRulesType.Rule) {
         ruleChoices = ((ConfigurationRulesType.Rule) rule).getRuleChoices();
      }
      else if (rule instanceof SelectType.Rule) {
         ruleChoices = ((SelectType.Rule) rule).getRuleChoices();
      }

      if (rule == null) {
         return;
      }

      if (ruleChoices == null) {
         return;
      }

      Iterator li = ruleChoices.listIterator();
      while (li.hasNext()) {
         Object choice = li.next();

         if (choice instanceof RuleType.Menu) {
            applyMenuRule((RuleType.Menu) choice);
         }
         else if (choice instanceof RuleType.Select) {
            applySelect(choice);
         }
         else if (choice instanceof RuleType.Annotate) {
            applyAnnotate((RuleType.Annotate) choice);
         }
         else if (choice instanceof RuleType.Multiply) {
            applyMultiply((RuleType.Multiply) choice);
         }
         else if (choice instanceof RuleType.Divide) {
            applyDivide((RuleType.Divide) choice);
         }
         else if (choice instanceof RuleType.Add) {
            applyAdd((RuleType.Add) choice);
         }
         else if (choice instanceof RuleType.Subtract) {
            applySubtract((RuleType.Subtract) choice);
         }
         else if (choice instanceof RuleType.Mod) {
            applyMod((RuleType.Mod) choice);
         }
         else if (choice instanceof RuleType.RangeCheck) {
            applyRangeCheck((RuleType.RangeCheck) choice);
         }
         else if (choice instanceof RuleType.RangeSet) {
            applyRangeSet((RuleType.RangeSet) choice);
         }
      }
   }

   /**
    * Apply all parameters in the menu rule. Determine if they are visual effects or configuration change.
    * In the case of configuration change, also check the case index and the option flags that would enable
    * certain form of the parameters.
    *
    * @param rule Menu rule.
    */
   void applyMenuRule(RuleType.Menu rule) {
      Iterator tagList;
      float value = -1;
      String hide;
      String hideDown;
      String defeat;
      String advanced;
      String valueStr;
      String type;
      String menuTag;
      Vector tagVector = new Vector();

      if (rule == null) {
         return;
      }

      // If there are tags then use the ones of the related tag group.
      String tagGroupName = ((MenuType)rule).getTags();
      if (tagGroupName != null && tagGroups.containsKey(tagGroupName)) {
         // Copy so the single tag added below does not end up in the shared group
         tagVector = new Vector((Vector) tagGroups.get(tagGroupName));
      }

      // Add any additional single tag.
      menuTag = ((MenuType)rule).getTag();
      if (menuTag != null) {
         tagVector.addElement(menuTag);
      }

      // Gather the available attributes for their application.
      hide = ((MenuType)rule).getHide();
      hideDown = ((MenuType)rule).getHideDown();
      defeat = ((MenuType)rule).getDefeat();
      advanced = ((MenuType)rule).getAdvanced();
      valueStr = ((MenuType)rule).getValue();
      type = ((MenuType)rule).getType();

      tagList = tagVector.iterator();

      // Run select conditional operation to select appropriate value for given rule select type
      List selectObject = ((MenuType)rule).getSelect();
      if (selectObject.size() > 0) {
         applySelect((SelectType)selectObject.get(0));
      }

      value = parseFloatOrDefault(valueStr);
      if (value < 0) {
         // Didn't get a value so use default value if available
         value = defaultValue;
      }

      while (tagList.hasNext()) {
         PmaCfgMenu menu;
         menuTag = (String) tagList.next();

         menu = menus.findMenu(menuTag);
         if (menu != null && hide != null) {
            menu.setHide(caseIndex, hide.equals("true"));
         }
         else if (menu != null && hideDown != null) {
            menu.setHideDown(caseIndex, hideDown.equals("true"));
         }
         if (menu != null && defeat != null) {
            menu.setDefeat(defeat.equals("true"));
         }
         if (menu != null && advanced != null) {
            menu.setAdvanced(caseIndex, advanced.equals("true"));
         }
         if (menu != null && type != null) {
            int intVal = new Float(value).intValue();
            if (intVal >= 0) {
               if (type.equals("setting")) {
                  menu.setSetting(caseIndex, intVal);
               }
               else if (type.equals("default")) {
                  menu.setDefault(intVal);
               }
               else if (type.equals("min")) {
                  menu.setMin(caseIndex, intVal);
               }
               else if (type.equals("max")) {
                  menu.setMax(caseIndex, intVal);
               }
            }
         }
      }
   }

   /**
    * Apply a select rule or choice. The select choice is selected by the current configuration of the menu tag.
    *
    * @param choices Select rule or choice.
    */
   void applySelect(Object choices) {
      String tag;
      List selectChoices;
      int menuValue;
      Object selectObj = null;

      if (choices == null) {
         return;
      }

      if (choices instanceof RuleType.Select) {
         tag = ((SelectType)(RuleType.Select)choices).getTag();
         selectChoices = ((RuleType.Select)choices).getSelectChoices();
      }
      else if (choices instanceof SelectType.Select) {
         tag = ((SelectType)(SelectType.Select)choices).getTag();
         selectChoices = ((SelectType)(SelectType.Select)choices).getSelectChoices();
      }
      else {
         tag = ((SelectType)choices).getTag();
         selectChoices = ((SelectType)choices).getSelectChoices();
      }

      // In case the select item isn't set this way it allows the default
      // clause to be set to apply a default value
      defaultValue = -1;

      // Get the current value of the given menu item
      menuValue = getMenuValue(tag, caseIndex);
      if ((menuValue > 0) && (selectChoices.size() == 0)) {
         /* If the current value of the given menu item is greater than 0
            and there are no select choices then we must have a select item
            where the menu item's value above has set the value to be applied */
         defaultValue = (float) menuValue;
      }

      // Invalid value so bail
      if (menuValue < 0 || menuValue >= selectChoices.size()) {
         return;
      }

      // Get the choice
      selectObj = selectChoices.get(menuValue);

      if (selectObj instanceof SelectType.Case) {
         applySelectCase((SelectType.Case) selectObj);
      }
      else if (selectObj instanceof SelectType.Select) {
         applySelect( selectObj);
      }
      else if (selectObj instanceof SelectType.Rule) {
         applyChoices(selectObj);
      }
   }

   /**
    * Apply a choice case. Free choice originating from a rule or in sub selection node.
    *
    * @param selectCase Case whose selects are applied and whose value becomes the default value.
    */
   /**
    * The value of a menu in the given configuration, or -1 when it is not found; an emulation
    * switch set to 4 reads as 5 (IGL) or 6 (SGL) after its fifth option.
    */
   int getMenuValue(String tag, int cfg) {
      PmaCfgMenu menu = (menus == null) ? null : menus.findMenu(tag);
      if (menu == null)
         return -1;
      if (menu.getTag().equals("igpswitch") && menu.getValue(cfg) == 4 && menu.getChild(4) != null) {
         PmaCfgMenu emulationMenu = menu.getChild(4);
         if (emulationMenu.getTag().equals("emuligl"))
            return 5;
         if (emulationMenu.getTag().equals("emulsgl"))
            return 6;
      }
      return menu.getValue(cfg);
   }

   void applySelectCase(SelectType.Case selectCase) {
      if (selectCase == null) {
         return;
      }

      Iterator i = ((CaseType)selectCase).getSelect().listIterator();
      while (i.hasNext()) {
         applySelect(i.next());
      }

      defaultValue = parseFloatOrDefault(((CaseType)selectCase).getValue());
   }

   /**
    * Apply the annotation in all available languages.
    *
    * @param anno The annotation list of the menu item.
    */
   void applyAnnotate(RuleType.Annotate anno) {
      String anTag;
      PmaCfgMenu menu;

      anTag = ((TagTextType)anno).getTag();
      if (anTag == null) {
         return;
      }

      menu = menus.findMenu(anTag);
      if (menu == null) {
         return;
      }

      List textList = ((TagTextType)anno).getText();
      if (textList == null) {
         return;
      }

      // Add each text value into the annotation
      Iterator li = textList.listIterator();
      while (li.hasNext()) {
         TextType txt = (TextType) li.next();
         int lang = 0;

         if (txt.getLang().equals("Dutch")) {
            lang = 5;
         }
         else if (txt.getLang().equals("French")) {
            lang = 2;
         }
         else if (txt.getLang().equals("German")) {
            lang = 3;
         }
         else if (txt.getLang().equals("Italian")) {
            lang = 1;
         }
         else if (txt.getLang().equals("Portuguese")) {
            lang = 6;
         }
         else if (txt.getLang().equals("Spanish")) {
            lang = 4;
         }
         else if (txt.getLang().equals("Vietnamese")) {
            lang = 7;
         }
         else if (txt.getLang().equals("Polish")) {
            lang = 8;
         }

         menu.addAnnotation(lang, txt.getValue());
      }
   }

   /**
    * Execute the specified arithmetic operation on the source menu entry in the destination menu entry. The source is altered by
    * its relation to the destination. The source multiplied by or divided by factor could be different as numbers of decimal
    * places could be different between the source and the destination.
    *
    * @param opCode arithmetic operation.
    * @param mc Source/destination object describing the operation.
    */
   void applyArithmetic(int opCode, SrcDstType mc) {
      String src = mc.getSrc();
      String dst = mc.getDst();
      PmaCfgMenu srcMi;
      PmaCfgMenu dstMi;
      float value = -1;
      int lDiff = 0;
      int roundUp = 0; // scaling direction between source and destination decimal places
      float srcFactor;
      int k;

      // Check for any select operation
      applySelect(mc.getSelect());

      srcIsVariable = false;
      dstIsVariable = false;

      if (src.indexOf("*") == 0) {
         src = src.substring(1, src.length());
         srcIsVariable = true;
      }

      if (dst.indexOf("*") == 0) {
         dst = dst.substring(1, dst.length());
         dstIsVariable = true;
      }

      // srcMi value is not used when the source is a variable
      srcMi = menus.findMenu(src);
      dstMi = menus.findMenu(dst);
      value = parseFloatOrDefault(mc.getValue());
      if (value < 0) {
         value = defaultValue;
      }

      // Range operations need no value but need both menus; all other
      // operations need a value, a source and a destination.
      boolean rangeOp = opCode == OP_RANGE_CHECK || opCode == OP_RANGE_SET;
      if (rangeOp ? (srcMi == null || dstMi == null)
          : (value < 0 || (!srcIsVariable && srcMi == null) || (!dstIsVariable && dstMi == null))) {
         return;
      }

      srcFactor = 0;

      if (srcIsVariable) {
         try {
            srcFactor = Float.parseFloat((String) variables.get(src));
         } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
         }
      }
      else {
         srcFactor = srcMi.getValue(caseIndex);
      }

      switch (opCode) {
         case OP_ADD:
            srcFactor += value;
            break;

         case OP_SUBTRACT:
            srcFactor -= value;
            break;

         case OP_MULTIPLY:
            srcFactor *= value;
            break;

         case OP_DIVIDE:
            srcFactor /= value;
            break;

         case OP_MOD:
            srcFactor %= value;
            break;

         case OP_RANGE_CHECK:
            int siDP = srcMi.getDecimalPlaces();
            int diDP = dstMi.getDecimalPlaces();
            if (siDP > diDP) {
               lDiff = siDP - diDP;
            }
            else if (diDP > siDP) {
               lDiff = diDP - siDP;
               roundUp = 1;
            }
            int i = (new Float(srcFactor)).intValue();
            int d = dstMi.getValue(caseIndex);
            for (k = 0; k < lDiff; k += 1) {
               if (roundUp != 0) {
                  i = i * 10;
               }
               else {
                  d = d * 10;
               }
            }
            // Wrap to the minimum when just past the source limit,
            // otherwise clamp to the source limit
            if (d == i + 1) {
               d = dstMi.lMin[caseIndex];
            }
            else {
               // Don't change if dst value is less than source
               // and is not the maximum range, otherwise do change
               if (d > i || d == dstMi.lMax[caseIndex]) {
                  d = i;
               }
            }

            srcFactor = new Integer(d).floatValue();
            break;

         case OP_RANGE_SET:
            siDP = srcMi.getDecimalPlaces();
            diDP = dstMi.getDecimalPlaces();
            if (siDP > diDP) {
               lDiff = siDP - diDP;
               roundUp = 0;
            }
            else if (diDP > siDP) {
               lDiff = diDP - siDP;
               roundUp = 1;
            }
            for (k = 0; k < lDiff; k += 1) {
               if (roundUp != 0) {
                  srcFactor = srcFactor * 10;
               }
               else {
                  srcFactor = srcFactor / 10;
               }
            }
            String type = mc.getType();
            if (type.equals("min")) {
               dstMi.setMin(caseIndex, (new Float(srcFactor)).intValue());
            }
            else if (type.equals("max")) {
               dstMi.setMax(caseIndex, (new Float(srcFactor)).intValue());
            }
            return;
      }

      if (dstIsVariable) {
         variables.put(dst, Float.toString(srcFactor));
      }
      else {
         // Round value unless truncation is requested
         if (mc.getTruncate().equals("false")) {
            if (srcFactor > 0) {
               srcFactor += 0.5;
            }
            else {
               srcFactor -= 0.5;
            }
         }
         dstMi.setValue(new Float(srcFactor).intValue(), caseIndex);
      }
   }

   void applyMultiply(RuleType.Multiply mc) {
      applyArithmetic(OP_MULTIPLY, mc);
   }

   void applyDivide(RuleType.Divide mc) {
      applyArithmetic(OP_DIVIDE, mc);
   }

   void applyAdd(RuleType.Add mc) {
      applyArithmetic(OP_ADD, mc);
   }

   void applySubtract(RuleType.Subtract mc) {
      applyArithmetic(OP_SUBTRACT, mc);
   }

   void applyMod(RuleType.Mod mc) {
      applyArithmetic(OP_MOD, mc);
   }

   void applyRangeCheck(RuleType.RangeCheck mc) {
      applyArithmetic(OP_RANGE_CHECK, mc);
   }

   void applyRangeSet(RuleType.RangeSet mc) {
      applyArithmetic(OP_RANGE_SET, mc);
   }

   /**
    * Check whether the rule applies to the platform.
    *
    * @param rule Rule to check.
    *
    * @param pt Product type.
    *
    * @param o OEM type.
    *
    * @return boolean True if the rule has a platform matching the product and OEM type.
    */
   boolean isPlatformMatch(ConfigurationRulesType.Rule rule, String pt, String o) {
      Iterator i;
      PlatformType platform;
      Object choice;

      i = ((RuleType)rule).getRuleChoices().listIterator();
      while (i.hasNext()) {
         choice = i.next();
         if (choice instanceof RuleType.Platform) {
            platform = (RuleType.Platform) choice;
            if (platform.getType().equals(pt)) {
               if (platform.getOem().equals(o)) {
                  return true;
               }
            }
         }
      }

      // No match
      return false;
   }

   /**
    * The class represents a dynamic rule entry.
    */
   private class RuleEntry {
      public static final int OP_NONE = 0x00;
      public static final int OP_RESET = 0x01;
      public static final int OP_SET = 0x02;
      public static final int OP_DEFAULT = 0x03;
      public static final int OP_SET_MAXIMUM = 0x04;
      public static final int OP_SET_MINIMUM = 0x05;

      public String tag = "";
      public int operation = OP_NONE;
      public int value = 0;
      private boolean debug = false;

      /**
       * Parse the string and fill in rule representation.
       *
       * @param rule Rule in dynamic string object.
       */
      public void parse(String rule) {
         // The stream looks like Main1024 .r 00000000
         StringTokenizer st = new StringTokenizer(rule);
         tag = st.nextToken();
         String op = st.nextToken();
         if (op.equals(".s")) {
            operation = RuleEntry.OP_SET;
         }
         if (op.equals(".r")) {
            operation = RuleEntry.OP_RESET;
         }
         if (op.equals(".d")) {
            operation = RuleEntry.OP_DEFAULT;
         }
         if (op.equals(".m")) {
            operation = RuleEntry.OP_SET_MAXIMUM;
         }
         if (op.equals(".n")) {
            operation = RuleEntry.OP_SET_MINIMUM;
         }
         try {
            value = (int) Long.parseLong(st.nextToken(), 16);
         } catch (NumberFormatException e) {
            System.out.println("Bad hexadecimal value received in " + rule);
         }
      }

      public String getOperationName(int operationCode) {
         String opName = "";
         switch (operationCode) {
            case OP_RESET:
               opName = "Reset";
               break;
            case OP_SET:
               opName = "Set";
               break;
            case OP_DEFAULT:
               opName = "Default";
               break;
            case OP_SET_MAXIMUM:
               opName = "SetMaximum";
               break;
            case OP_SET_MINIMUM:
               opName = "SetMinimum";
               break;
            case OP_NONE:
            default:
               opName = "NOP";
               break;
         }
         return opName;
      }

      public int getOperationCode(String opName) {
         int opCode = OP_NONE;

         if (opName.equals("Reset")) {
            opCode = OP_RESET;
         }
         else if (opName.equals("Set")) {
            opCode = OP_SET;
         }
         else if (opName.equals("Default")) {
            opCode = OP_DEFAULT;
         }
         else if (opName.equals("SetMaximum")) {
            opCode = OP_SET_MAXIMUM;
         }
         else if (opName.equals("SetMinimum")) {
            opCode = OP_SET_MINIMUM;
         }

         return opCode;
      }

      /**
       * Determine if the entry represents no operation.
       *
       * @return True if the entry has no operation.
       */
      public boolean isNop() {
         return (operation == OP_NONE);
      }

      /**
       * Apply only the default rule.
       */
      public void applyDefault() {
         PmaCfgMenu menu;

         if (operation == OP_NONE) {
            return;
         }

         if (operation == OP_DEFAULT) {
            menu = menus.findMenu(tag);
            if (menu != null) {
               if (debug) {
                  System.out.println("DynRule " + tag + ":" + operation + ":" + value);
               }
               menu.lValue[0] = value;
            }
         }
      }

      /**
       * Apply only the maximum and minimum rules.
       */
      public void applyMaxMin() {
         PmaCfgMenu menu;

         if ((operation == OP_NONE) || (operation == OP_DEFAULT)) {
            return;
         }

         menu = menus.findMenu(tag);
         if (menu != null) {
            if (operation == OP_SET_MAXIMUM) {
               if (debug) {
                  System.out.println("DynRule " + tag + ":" + operation + ":" + value);
               }
               menu.lMax[0] = value;
            }
            else if (operation == OP_SET_MINIMUM) {
               if (debug) {
                  System.out.println("DynRule " + tag + ":" + operation + ":" + value);
               }
               menu.lMin[0] = value;
            }
         }
      }

      /**
       * Apply only the access rules.
       */
      public void applyAccess() {
         PmaCfgMenu menu;

         if ((operation == OP_NONE) || (operation == OP_DEFAULT)) {
            return;
         }

         menu = menus.findMenu(tag);
         if (menu != null) {
            if (debug) {
               System.out.println("DynRule " + tag + ":" + operation + ":" + value);
            }
            for (int i = 0; i < menu.fAccess.length; i++) {
               if (operation == OP_RESET) {
                  menu.fAccess[i] &= ~value;
                  menu.fFeature = false;
               }
               else if (operation == OP_SET) {
                  menu.fAccess[i] |= value;
                  menu.fFeature = true;
               }
            }
         }
      }
   }
}

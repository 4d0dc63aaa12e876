package com.dalvivik.pma.cfg;

import com.dalvivik.auto.psa.cfg.rules.v1_0.ConfigurationRules;
import com.dalvivik.auto.psa.cfg.rules.v1_0.ConfigurationRulesType;
import com.dalvivik.auto.psa.cfg.rules.v1_0.RuleType;
import com.dalvivik.auto.psa.cfg.rules.v1_0.SelectType;
import com.dalvivik.auto.psa.cfg.rules.v1_0.SrcDstType;
import com.dalvivik.auto.psa.cfg.rules.v1_0.TextType;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ResourceHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * This class is responsible for processing the rules captured within the 
 * configuration xml file.
 */
public class CfgExtRules implements Serializable {
	public static final String RulesJaxbPackage = "com.dalvivik.auto.psa.cfg.rules.v1_0";
	JAXBContext jaxbContext = null;
	ConfigurationRules configurationRules = null;
	private Vector dynRules = new Vector();		
	private Hashtable taggedRules = new Hashtable();
	private Hashtable storage = new Hashtable();
	private Vector defaultRules = new Vector();
	private Hashtable tagSets = new Hashtable();
	private String model = "T5K";
	private String oem = "STD";
	PmaCfgAccess parent = null;
	float caseValue = -1.0f;
	int cfg = 0;
	private boolean useSrcStorage = false;
	private boolean useDestStorage = false;
	String separator = System.getProperty("file.separator");
	private static final String BASE_SRULES_VERSION = "1.0";
	private String rulesVerNum = "";
	/**
	 * Creates an executor of external rules.
	 * @param parent interface to configuration menu.
	 */
	public CfgExtRules(PmaCfgAccess parent) {	
		this.parent = parent;
	}
	
	/**
	 * Sets the model and oem to be used in platform compatibility checks.
	 * @param model The name of the product. e.g. T5K, L2T.
	 * @param oem The name of an OEM brand. e.g. STD, AMS.
	 */
	public void setPrinterPlatform(String model,String oem){
		this.model = model;
		this.oem = oem;
	}

	/**
	 * Sets the model and oem to be used in platform compatibility checks.
	 * @param platform An array holding the model and oem.
	 * platform[0] should hold the model and platform[1] should hold the oem.
	 */
	public void setPrinterPlatform(String[] platform){
		// The array must hold at least two entries, model first and then oem.
		this.model = platform[0];
		this.oem = platform[1];
		setPrinterPlatform(model,oem);
	}

	// Parse dynamic rules separated by 0x0f characters
	public void addDynamicRule(String text) {	
		DynamicRule dynRule;
		StringTokenizer stk;
		
		if (text.length() > 0) {
			// Rules are separated by the 0x0f character; empty input adds nothing, and rules that
			// parse to NOP are discarded.
			stk = new StringTokenizer(text,""+(char)(0x0f));
	
			while (stk.hasMoreTokens()) {
				dynRule = new DynamicRule();
	
				dynRule.parseText(stk.nextToken());
	
				if (!dynRule.isNop())
					dynRules.add(dynRule);
		
			} // end while more tokens
		}
	}
	
	/**
	 * Reads the static rules from the default rules file in the product home directory.
	 */
	public void readXMLStaticRules() {	
		FileInputStream fio = null;
		
		try {
			fio = new FileInputStream(ProductFrame.ppmHome+separator+"default_rules.xml");
			addStaticRules(fio, false);
			fio.close();
		}catch (IOException e){
			System.out.println("Error reading static rules file");
		}
	}
	
	/**
	 * Retrieves the number of dynamic rules stored.
	 * @return Returns the size of the dynamic rules.
	 */
	public int dynamicRulesSize(){
		return dynRules.size();
	}

	/**
	 * Reads dynamic rules from an xml file. 
	 * @param file The file to be parsed.
	 */
	public void readXmlDynamicRules(File file){

		//Add new rules to dynRules vector
		try{
			SAXBuilder builder = new SAXBuilder();
			// Do not resolve external entities
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = builder.build(file);
			Element root = doc.getRootElement();
			Iterator iterator = root.getChildren().iterator();
			while(iterator.hasNext()){
				Element rule = (Element)iterator.next();
				DynamicRule dr = new DynamicRule();
				if(rule.getAttribute("tag")!=null)
					dr.tag = rule.getAttributeValue("tag");
				if(rule.getAttribute("operation")!=null)
					dr.op = dr.opToEnum(rule.getAttributeValue("operation"));
				if(rule.getAttribute("value")!=null)
					dr.val = Integer.parseInt(rule.getAttributeValue("value"));
				if(rule.getAttribute("strValue")!=null)
					dr.strValue = rule.getAttributeValue("strValue");
				dynRules.addElement(dr);
			}
		}catch (JDOMException | IOException e){System.out.println(e.getMessage());}
	}
	
	/**
	 * Builds an xml document holding the dynamic rules.
	 * @return Returns the document.
	 */
	public Document writeXmlDynamicRules(){
		Element rootElement=new Element("DynamicRules");
		Document doc = new Document(rootElement);
		rootElement = doc.getRootElement();
		for(int i=0;i<dynRules.size();i++){
			DynamicRule dynRule = (DynamicRule)dynRules.elementAt(i);
			Element rule = new Element("Rule");
			rule.setAttribute("tag",dynRule.tag);
			rule.setAttribute("operation",dynRule.opToString(dynRule.op));
			// A rule carries either text or a number, never both; when it has text the numeric
			// value is not written.
			if(dynRule.strValue.length() > 0)
				rule.setAttribute("strValue",dynRule.strValue);
			else
				rule.setAttribute("value",Integer.toString(dynRule.val));
			rootElement.addContent(rule);
		}
		return doc;
	}
	
	/**
	 * Iterates over the stored dynamic rules and performs the defined dynamic rule.
	 * @param defaults When set to 'true', sets the dynamic defaults and limits. When set to 'false', sets the dynamic flags and substitutes text. 
	 */
	public void applyDynamicRules(boolean defaults) {			
		DynamicRule dynRule;
		
		for (int i=0; i < dynRules.size() ; i++) {
			dynRule = (DynamicRule)dynRules.elementAt(i);
			
			// Defaults and limits are applied in one pass, and flags and text in another, chosen
			// by the caller.
			if(defaults){
				dynRule.setDefault();
				dynRule.setMaxOrMin();
			}else{
				dynRule.setFlags();
				dynRule.subsituteText();
			}
		}					
	}
		
	/**
	 * Reads in static rules from the given stream.
	 * @return Returns true when successfully executed.
	 */
	public boolean addStaticRules(InputStream in, boolean checkVersion) {
		boolean createdRules = false;
		try { 
			// create JAXBContext
			jaxbContext = JAXBContext.newInstance(RulesJaxbPackage, this.getClass().getClassLoader());
			// Now create an unmarshaller and parse the XML file
			Unmarshaller u = jaxbContext.createUnmarshaller();
			configurationRules = (ConfigurationRules) u.unmarshal(in);
			// Index tables are built only for rules accepted by the version check; unchecked loads
			// always accept.
			if (!checkVersion || isValidVersion()) {
				getVersionNumber();
				ProductFrame.appendErrorMessage(ResourceHandler.getMessageText("staticRules") + rulesVerNum + "\n");
				createIndexTables();
				createdRules = true;
			}
		}catch (JAXBException je) {
			System.out.println("JAXB: Cannot parse static rules: " + je);
		}
		return createdRules;
	}

	/**
	 * validates static rules file version against latest version
	 * @return true if the version is at least the required one
	 */
	private boolean isValidVersion(){
		boolean validVersion=false;
		try {
			// The required version can be raised or lowered through the SRULES_VERSION system
			// property; an unparseable property rejects the rules.
			if (getVersionNumber() >= Float.parseFloat(System.getProperty("SRULES_VERSION", BASE_SRULES_VERSION)))
				validVersion=true;
		} catch (NumberFormatException e){}
		return validVersion;
	}
	
	/**
	 * retrieve static rules file version
	 * @return version or 0 if version not available
	 */
	private float getVersionNumber() {
		float versionNumber = 0.0f;
		Iterator iter = configurationRules.getRootChoices().listIterator();
		while (iter.hasNext()) {
			Object choice = iter.next();
			if (choice instanceof ConfigurationRulesType.RulesVersion) { 
				ConfigurationRulesType.RulesVersion rulesVersion = (ConfigurationRulesType.RulesVersion) choice;
				// The version string is built as major.minor from integers, so major "1" and minor
				// "02" give "1.2". When several version elements exist, the last one wins.
				rulesVerNum = Integer.parseInt(rulesVersion.getMajor()) + "." + Integer.parseInt(rulesVersion.getMinor());
				try {
					versionNumber = Float.parseFloat(rulesVerNum);
				} catch (NumberFormatException e){}
			}
		}
		return versionNumber;
	}

	/**
	 * Writes the static rules to a temporary xml file.
	 * @return Returns the file, or null if no file could be created
	 */
	public File getStaticRules() {		
		File file = null;
		FileOutputStream fos = null;
		
		// Without a context from addStaticRules there is nothing to marshal, so null is returned.
		if(jaxbContext==null) return file;
		try {
			// Create temp file to store the rules.
			file = File.createTempFile("static_rules",null);
			fos = new FileOutputStream(file);
		}catch (Exception ex) {
			System.out.println("Error: Could not create a temporary static rules file "+ex);
			return null;
		}			
		try {
			Marshaller m=jaxbContext.createMarshaller();
			//format the JAXB output
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, new Boolean(true));
			m.marshal(configurationRules, fos);
		}catch(JAXBException je) {
			System.out.println("JAXB: Cannot marshall static rules: "+je);
		}
		try{
			fos.close();
		}catch(IOException e) {}
		
		return file;
	}
	
	/**
	 * Determines if a configurationRules instance exists.
	 * @return Returns true if static rules have been read.
	 */
	public boolean hasStaticRules(){
		return (configurationRules != null);
	}

	// Return the next 'rule' element found.
	ConfigurationRulesType.Rule nextRule(Iterator iter) {
		while (iter.hasNext()) {
			ConfigurationRulesType.Rule rule = (ConfigurationRulesType.Rule) iter.next();
			if (rule instanceof ConfigurationRulesType.Rule) {
				return rule;		
			}
		}			
		return null;
	}

	// When displaying a configuration, this is to be called to set default values
	public void init(int cfg) {
		this.cfg = cfg;
		Iterator iter = defaultRules.iterator();		
		while (iter.hasNext()) 
			executeRule(iter.next());
	}

	// Execute all rules that match the tag of the passed menu item
	boolean executeTaggedRules(PmaCfgMenu cfgMenu) {
		boolean executed = false;		
		// A menu with no stored rules returns false, so update() then skips the dynamic rules.
		Object rules = taggedRules.get(cfgMenu.getTag());
		
		if (rules == null) return executed;
				
		// more than 1 rule ?
		if (rules instanceof Vector) {
			Iterator iter = ((Vector)rules).iterator();
			while (iter.hasNext()) {
				executeRule(iter.next());
				executed = true;
			}
		} else {			
			executeRule(rules);
			executed = true;
		}
		return executed;
	}
	
	public boolean update(PmaCfgMenu cfgMenu, int cfg) {
		this.cfg = cfg;
		boolean fUpdate = executeTaggedRules(cfgMenu);
		
		// Flags and text are reapplied only after at least one rule ran.
		if(fUpdate)
			applyDynamicRules(false);
		
		return fUpdate;
	}
	
	public void updateOne(PmaCfgMenu cfgMenu, int cfg) {
	    this.cfg = cfg;
	    boolean fUpdate = executeTaggedRules(cfgMenu);
	    if (fUpdate)
	        applyDynamicRules(false);
	}

	// Scan the rules document and set up search tables
	void createIndexTables() {
		Object choice;
		Iterator iter = configurationRules.getRootChoices().listIterator();
		while (iter.hasNext()) {
			choice = iter.next();
			if (choice instanceof ConfigurationRulesType.Rule) 
				storeRule((ConfigurationRulesType.Rule)choice);
			else
				if (choice instanceof ConfigurationRulesType.Tags) 
					storeTagSet((ConfigurationRulesType.Tags)choice);
		}			
	}

	// Store this rule for possible future execution
	void storeRule(ConfigurationRulesType.Rule rule) {	
	Object storedObj;
	
		// Rules whose platform does not match the current model and oem are dropped and never
		// indexed.
		if (rule == null)
			return;
	
		if (!isPlatformRule(rule,model,oem))
			return;
	
		if (rule.getTag() != null) {
	
			// set flag in menu indicating that this item has rules
			PmaCfgMenu cfgMenu = parent.getMenu(rule.getTag()); 			
			if (cfgMenu != null) 
				cfgMenu.fHasRules = true;
	
			// get any previous rules
			storedObj = taggedRules.get(rule.getTag()); 			
		
			if (storedObj == null) {	// Save a single rule
		
				taggedRules.put(rule.getTag(),rule);
		
			} else 
				if (storedObj instanceof ConfigurationRulesType.Rule) { // Save 2 rules in a vector
				
					Vector vector = new Vector();
							
					vector.addElement(storedObj);
					vector.addElement(rule);
			
					taggedRules.put(rule.getTag(),vector);
		
				} else 
					if (storedObj instanceof Vector) // Save in vector
						((Vector)storedObj).addElement(rule);	
		}							
	
		// Rules marked init="true" are also kept for init(), in addition to any tag indexing.
		if (rule.getInit() != null && rule.getInit().equals("true")) 
			defaultRules.add(rule);			
	}

	// Store a set of tags
	void storeTagSet(ConfigurationRulesType.Tags tags) {

		if (tags == null) 
			return;
		
		Vector tagnames = new Vector();
		
		// The tag set value is split on whitespace into tag names.
		StringTokenizer tok = new StringTokenizer(tags.getValue());
		while (tok.hasMoreTokens()) 
			tagnames.addElement(tok.nextToken());
		
		tagSets.put(tags.getName(),tagnames);
	}
	
	// Parse in string value as float
	float parsePositiveFloat(String value) {
		// Both parse helpers return -1 for null or unparseable text, and callers treat any
		// negative result as "absent".
		float iValue = -1.0f;		
		try {
			if (value != null) 
				iValue = Float.parseFloat(value);
		} catch (NumberFormatException e) {}
		return iValue;
	}

	// Parse in string value as int	
	int parsePositiveInt(String value) {
		int iValue = -1;		
		try {
			if (value != null) 
				iValue = Integer.parseInt(value);
		} catch (NumberFormatException e) {}
		return iValue;
	}
					
	// Execute a rule
	void executeRule(Object rule) {
		// Each of the following execute methods may add to StorageHashtable
		// or change values for config items.
		// They all (at least) take a float and modify it so clear it here.
		
		// Rules come in two generated types, so either one is accepted.
		ConfigurationRulesType.Rule cfgRule = null;
		SelectType.Rule selectRule = null;
		List list = null;
		
		// Storage is cleared per rule, so '*' scratch values pass only between steps of the same
		// rule.
		storage.clear();
		
		// Rules for the advanced user menu are skipped.
		if (rule instanceof ConfigurationRulesType.Rule) {
			cfgRule = (ConfigurationRulesType.Rule) rule;
			// Rules tagged with the advanced user menu are skipped for both rule types.
			if (cfgRule.getTag() != null) {
				if (cfgRule.getTag().equals(ADMIN_USER_MENU))
					return;
			}
			list = cfgRule.getRuleChoices();
		} else if (rule instanceof SelectType.Rule) {
			selectRule = (SelectType.Rule) rule;
			if (selectRule.getTag() != null) {
				if (selectRule.getTag().equals(ADMIN_USER_MENU))
					return;
			}
			list = selectRule.getRuleChoices();
		}
		
		if (rule == null) return; 
		
		if (list == null) return;
		
		Iterator iter = list.listIterator();		
		while (iter.hasNext()) {
			Object element = iter.next();
		
			if (element instanceof RuleType.Menu) 
				executeMenu((RuleType.Menu)element); 
			else
				if (element instanceof RuleType.Select) 
					executeSelect(element); 
				else							
					if (element instanceof RuleType.Annotate) 
						executeAnnotate((RuleType.Annotate)element);					
					else							
						if (element instanceof RuleType.Multiply) 
							executeMultiply((RuleType.Multiply)element);
						else							
							if (element instanceof RuleType.Divide) 
								executeDivide((RuleType.Divide)element);
							else							
								if (element instanceof RuleType.Add) 
									executeAdd((RuleType.Add)element);
								else							
									if (element instanceof RuleType.Subtract) 
										executeSubtract((RuleType.Subtract)element);
									else							
										if (element instanceof RuleType.Mod) 
											executeMod((RuleType.Mod)element);
										else							
											if (element instanceof RuleType.RangeCheck) 
												executeRangeCheck((RuleType.RangeCheck)element);
											else							
												if (element instanceof RuleType.RangeSet) 
													executeRangeSet((RuleType.RangeSet)element);						
		}		
	}
		
	// Set values for the tagged menu found in the Menu object
	void executeMenu(RuleType.Menu menu) {
		Vector vector = new Vector();		
		String tag;
		float value = -1.0f;		

		if (menu == null) return;
		
		String tags = menu.getTags();		
		if (tags != null && tagSets.containsKey(tags)) 
			vector = new Vector((Vector)tagSets.get(tags)); // copy so the stored tag set is left unchanged

		tag = menu.getTag();		
		if (tag != null) 
			vector.addElement(tag);		
	
		// following are tri-stats
		String hide = menu.getHide();
		String hide_down = menu.getHideDown();
		String defeat = menu.getDefeat();
		menu.getAdvanced();
	
		String strValue = menu.getValue();	
		String type = menu.getType();				
	
		Iterator iter = vector.iterator();
		PmaCfgMenu cfgMenu;
		
		// The first select, if any, runs before the value is parsed so that caseValue is current
		// when the fallback below uses it.
		if (menu.getSelect().size() > 0) {
			List list = menu.getSelect();
			SelectType select = (SelectType)list.get(0);
			executeSelect(select); 
		} 
		
		value = parsePositiveFloat(strValue);
		
		// With no stated value, the value implied by the last select is used.
		if (value < 0) value = caseValue;
		
		while (iter.hasNext()) {
			
			tag = (String)iter.next();
			
			cfgMenu = parent.getMenu(tag);  
			if (cfgMenu != null) {
				// Hide takes precedence; hide_down is only applied when hide is absent.
				if (hide != null)
					cfgMenu.setHide(cfg, hide.equals("true"));
				else if (hide_down != null)
					cfgMenu.setHideDown(cfg, hide_down.equals("true"));
			}
			if (cfgMenu != null && defeat != null) cfgMenu.setDefeat(defeat.equals("true"));
			
			if (cfgMenu != null && type != null) {
				
				// The float is truncated to an int; a negative result, meaning no value, leaves
				// settings and limits untouched.
				int iValue = new Float(value).intValue();
		
				if (iValue >= 0) {
					if (type.equals("setting")) 
						cfgMenu.setSetting(cfg,iValue);
					else 
						if (type.equals("default")) 
							cfgMenu.setDefault(iValue);
						else
							if (type.equals("min")) 
								cfgMenu.setMin(cfg,iValue);								
							else 
								if (type.equals("max"))
									cfgMenu.setMax(cfg,iValue);
				}	
			}
		}
	}

	// Execute a 'decision tree'
	void executeSelect(Object select) {
		// JAXB generates several select types, so any of them is accepted.
		RuleType.Select ruleSelect = null;
		SelectType.Select selectTypeSelect = null;
		SelectType selectType = null;
		String tag = "";
		List choices = null;
		
	    if (select == null) return;
	    
	    if(select instanceof RuleType.Select) {
	        ruleSelect = (RuleType.Select)select;
    		tag = ruleSelect.getTag();				
    		choices = ruleSelect.getSelectChoices(); // cases ,selects,rules,menus ...
	    } else if (select instanceof SelectType.Select) {
	        selectTypeSelect = (SelectType.Select)select;
	        tag = selectTypeSelect.getTag();				
	        choices = selectTypeSelect.getSelectChoices();  // cases ,selects,rules ...
	    } else {
	        selectType = (SelectType)select;
	        tag = selectType.getTag();				
	        choices = selectType.getSelectChoices(); // cases ,selects, rules ...
	    }
	    	    	    
		// The case value is reset so that a stale value from an earlier select is not applied.
		caseValue = -1.0f;
	
		// get index of which choice/alternative to use
		int index = parent.getMenuValue(tag, cfg);
		
		// if the menu attribute is not found treat
		// the integer value of the menu as the index
		// currently item does not have number values for individual choices
		if (index > 0 && choices.size() == 0) 
			caseValue = index;	
					
	    // An out-of-range menu value selects nothing; caseValue keeps whatever was set above.
	    if (index < 0 || index >= choices.size())
            return;		
        
        Object choice = choices.get(index);
        if (choice instanceof SelectType.Case) {
            executeCase((SelectType.Case)choice);
        } else if (choice instanceof SelectType.Select) {
            executeSelect(choice);
        } else if (choice instanceof SelectType.Rule) {
            executeRule(choice);            
        }
	}

	// Execute rules within a 'case'
	void executeCase(SelectType.Case mycase) {
		if (mycase == null) return;		
		
		Iterator iter = mycase.getSelect().listIterator();
		// Nested selects run before this case's own value is read, so the case's value overrides
		// any caseValue they leave behind.
		while (iter.hasNext()) {
			executeSelect(iter.next());
		}
		
		// A missing or non-numeric case value gives -1, which means "no implied value".
		caseValue = parsePositiveFloat(mycase.getValue());
	}

	// Add annotations to a menu
	void executeAnnotate(RuleType.Annotate annotate) {

		String tag = annotate.getTag();

		if (tag == null) return;		
		
		PmaCfgMenu menu = parent.getMenu(tag); 			
					
		if (menu == null) return;			
	
		List list = annotate.getText();
		
		if (list == null) return;			
		
		Iterator iter = list.listIterator();
		TextType text;
						
		while (iter.hasNext()) {
			text = (TextType)iter.next();
			// language index, 0 for any language not listed
			int lang = 0;
			
			// Languages not listed map to index 0.
			if (text.getLang().equals("Dutch"))
				lang = 5;
			else
				if (text.getLang().equals("French")) 
					lang = 2;
				else if (text.getLang().equals("German")) 
					lang = 3;
				else if (text.getLang().equals("Italian")) 
					lang = 1;
				else if (text.getLang().equals("Portuguese")) 
					lang = 6;
				else if (text.getLang().equals("Spanish")) 
					lang = 4;
				else if (text.getLang().equals("Vietnamese")) 
					lang = 7;
				else if (text.getLang().equals("Polish")) 
                    lang = 8;
			
			menu.addAnnotation(lang, text.getValue());
		}
	}
		
	// Perform a src/dst operation	
	void sourceDestOp(int op, SrcDstType data) {
		String srcStr = data.getSrc();
		String destStr = data.getDst();
		int maxValDecPl = 0;
		int dstDecPl = 0;
		int numOfShifts = 0;
		int maxValue = 0;
		int checkVal = 0;
		int srcDecPl = 0;
		int destDecPl = 0;
		boolean shiftMaxVal = false;  //Whether or not to shift maxVal or regVal
		boolean multiplySrc = false;
		// The nested select runs first so that it can set caseValue, which is used below when no
		// explicit value is given.
		executeSelect(data.getSelect()); // Create temporary value
		// Reset storage values.  (A null pointer will be thrown if the storage strings are not having their value reset)
		useSrcStorage = false;
		useDestStorage = false;
		
		// A leading '*' names a scratch entry in storage rather than a menu, and the '*' is
		// stripped before the lookup.
		if(srcStr.indexOf("*")==0) {
			srcStr = srcStr.substring(1,srcStr.length());
			useSrcStorage = true;
		}
		
		if(destStr.indexOf("*")==0) {
			destStr = destStr.substring(1,destStr.length());
			useDestStorage = true;	
		}
		
		PmaCfgMenu src = parent.getMenu(srcStr); // from
		PmaCfgMenu dst = parent.getMenu(destStr); // to
	
		float value = parsePositiveFloat(data.getValue()); // get stated value
	
		if (value < 0.0f) 
			value = caseValue; // get implied value
		
		// Arithmetic ops need a non-negative value and every op needs both menus to exist. The range
		// ops run even when the value is negative, since they take their limits from the menus.
		if (((op == RANGE_CK_OP) || (op == RANGE_SET_OP) || !(value < 0.0f)) && src != null && dst != null) {
			float accum = 0.0f;

			if(useSrcStorage)
				try{
					accum = Float.parseFloat((String)storage.get(srcStr));  
				}catch(NumberFormatException e){ e.printStackTrace();}
			else
				accum = src.getValue(cfg);  // get value stored in 'from'
		
			// perform arithmetic operation
			switch (op) {
			case ADD_OP: accum += value; break;
			case SUB_OP: accum -= value; break;
			case MULT_OP: accum *= value; break;
			case DIV_OP: accum /= value; break;
			case MOD_OP: accum %= value; break;
			// The limit is brought to the destination's decimal places before comparing. For
			// example, a source with 1 place and a destination with 0 places means the limit is
			// divided by 10, so a limit of 125 (12.5) becomes 12 and a destination of 13 is clamped
			// to 12.
			case RANGE_CK_OP:
				//Limits the destination value to the value of the source
				maxValDecPl = src.getDecimalPlaces(); //The decimal places of source menu
				dstDecPl = dst.getDecimalPlaces(); //The decimal places of dest menu
				if(maxValDecPl>dstDecPl){
					numOfShifts = maxValDecPl-dstDecPl;
				}else if(dstDecPl>maxValDecPl){
					numOfShifts=dstDecPl-maxValDecPl;
					shiftMaxVal=true;
				}
				maxValue=new Float(accum).intValue();
				checkVal = dst.getValue(cfg);
				for(int i=0;i<numOfShifts;i++){
					if(shiftMaxVal){
						maxValue*=10;
					}else{
						maxValue/=10;
					}
				}
				// A value one step above the limit wraps round to the configuration's minimum. A
				// value beyond the limit, or sitting at the menu's maximum, is clamped to the
				// limit.
				if(checkVal==maxValue+1) {
					checkVal = dst.lMin[cfg];
				}
				else if(checkVal > maxValue || checkVal == dst.lMax[cfg])
					checkVal = (maxValue);
				accum=new Integer(checkVal).floatValue();
				break;
			case RANGE_SET_OP:
				//Given a source value, sets the max of this destination
				srcDecPl = src.getDecimalPlaces();
				destDecPl = dst.getDecimalPlaces();
				if(srcDecPl > destDecPl) {
					numOfShifts = srcDecPl-destDecPl;
					multiplySrc = false;
				}
				else if(destDecPl > srcDecPl) {
					numOfShifts = destDecPl-srcDecPl;
					multiplySrc = true;
				}
				// Only a "max" type does anything here; with any other type the destination is
				// left as is. This case returns instead of breaking, so it never writes through
				// storage or setValue below.
				String type = data.getType();
				// The source is scaled by 10 per decimal place of difference before comparing
				// against the destination's first maximum. The destination maximum is reduced to
				// the source value when the source is smaller, and restored to lMax[0] when it is
				// larger.
				if(!type.equals("min") && type.equals("max")) {
					accum =dst.lMax[0];
					maxValue=new Float(accum).intValue();
					checkVal = src.getValue(cfg);
					for(int i=0;i<numOfShifts;i++) {
						if(shiftMaxVal)
							maxValue*=10;
						else
							checkVal*=10;
					}
					if(checkVal < maxValue) {
						dst.setMax(cfg,checkVal);
					}
					else if(checkVal > maxValue)
						dst.setMax(cfg,dst.lMax[0]);
				}
				return;
			}
		
			if (useDestStorage) 
				storage.put(destStr,Float.toString(accum)); //Adding values to the storage Hashtable
			else { // save new value
			
				// Truncate (not round) value?
				if (data.getTruncate().equals("false")) 
					if (accum > 0.0f)
						accum += .5;
					else 
						accum -= .5;
			
				dst.setValue((new Float(accum)).intValue(),cfg);

				}
			}	
	}

	// Perform multiply
	void executeMultiply(RuleType.Multiply multiply) {
		sourceDestOp(MULT_OP,multiply);
	}

	// Perform divide
	void executeDivide(RuleType.Divide divide) {
		sourceDestOp(DIV_OP,divide);
	}

	// Perform add
	void executeAdd(RuleType.Add add) {
		sourceDestOp(ADD_OP,add);
	}
		
	// Perform subtract
	void executeSubtract(RuleType.Subtract subtract) {
		sourceDestOp(SUB_OP,subtract);
	}
	
	// Perform mod
	void executeMod(RuleType.Mod modulus) {
		sourceDestOp(MOD_OP, modulus);
	}
	
	// Perform range check
	void executeRangeCheck(RuleType.RangeCheck rangeCheck) {
		sourceDestOp(RANGE_CK_OP, rangeCheck);
	}
	
	//Perform range set
	void executeRangeSet(RuleType.RangeSet rangeSet) {
		sourceDestOp(RANGE_SET_OP, rangeSet);
	}

	// Check type/oem compatibility
	boolean isPlatformRule(ConfigurationRulesType.Rule rule, String type, String oem) {
		Iterator iter = rule.getRuleChoices().listIterator();
		while (iter.hasNext()) {
			Object choice = iter.next();
		
			if (choice instanceof RuleType.Platform) {
			
				RuleType.Platform platform = (RuleType.Platform)choice;
	
				// A rule applies only if one of its Platform children matches both type and oem
				// exactly; a rule without any Platform child never matches.
				if (platform.getType().equals(type) &&	platform.getOem().equals(oem)) 
					return true;	
			}
		}
		return false;
	}
	
	private static final String ADMIN_USER_MENU = "adv_user";

	// static data for dynamic rules				
	static final int ADD_OP = 0;
	static final int SUB_OP = 1;
	static final int MULT_OP = 2;
	static final int DIV_OP = 3;
	static final int MOD_OP = 4;
	static final int RANGE_CK_OP = 5;
	static final int RANGE_SET_OP = 6;
	
	// internal helper class for dynamic rules	
	private class DynamicRule {
	
		public static final int NOP = 0;
		public static final int RESET = 1;
		public static final int SET = 2;
		public static final int DEFAULT = 3;
	
		public static final int SET_MAXIMUM = 4;
		public static final int SET_MINIMUM = 5;
	
		public static final int SUB_PART_TEXT = 6;
		public static final int SUB_ALL_TEXT = 7;
	            
		public String tag = "";
		public int op = NOP;
		public int val = 0;
		public String strValue = "";

		private boolean debugRules = false;
	
		// Parses rule string to make a DynamicRule object
		public void parseText(String text)  {
			
			strValue = "";
			StringTokenizer stk = new StringTokenizer(text);
			// The expected form is "tag op [value]". When no text is captured, the last token is
			// read as hexadecimal, so "1F" gives 31.
			tag = stk.nextToken();
			String txt = stk.nextToken();
			
			if (txt.equals(".s")) 
				op = SET;
	
			if (txt.equals(".r")) 
				op = RESET;
	
			if (txt.equals(".d")) 
				op = DEFAULT;
	
			// The values of MOD_OP (4) and RANGE_CK_OP (5) equal SET_MAXIMUM and SET_MINIMUM, so
			// ".m" and ".n" act as set maximum and set minimum here.
			if (txt.equals(".m")) 
				op = MOD_OP;
	
			if (txt.equals(".n")) 
				op = RANGE_CK_OP;
							
			if (txt.equals(".v")) {
				op = SUB_PART_TEXT;
				strValue = stk.nextToken();	
			}
	
			// Every remaining token is joined with single spaces, so runs of spaces collapse to
			// one.
			if (txt.equals(".t")) {
				op = SUB_ALL_TEXT;
				strValue = stk.nextToken();					
				while(stk.hasMoreTokens())
					strValue += " "+ stk.nextToken();
				System.out.println("SUB_ALL_TEXT "+ tag +" "+ strValue);				
								
			}
			// Only rules without text take a numeric value; a bad hex token leaves val unchanged.
			if (strValue.length() == 0) {
				try {
					val = (int) Long.parseLong(stk.nextToken(),16);
				} catch (NumberFormatException nfe) {
					System.out.println("Bad hexadecimal value received in "+text);
				}
			}
		}
			
		// for debugging
		public String opToString(int op) {
		
			String opStr = "";
			switch(op) {
			
			case RESET: opStr = "Reset"; break;
			case SET: opStr = "Set"; break;
			case DEFAULT: opStr = "Default"; break;
			case SET_MAXIMUM: opStr = "SetMaximum"; break;
			case SET_MINIMUM: opStr = "SetMinimum"; break;
			case SUB_PART_TEXT : opStr = "SubPartialText"; break;
			case SUB_ALL_TEXT : opStr = "SubAllText"; break;
			default: opStr = "NOP";
		}
		return opStr;
	}

	/**
	 * Any unrecognised name maps to 0, which is NOP.
	 */
	public int opToEnum(String opStr) {
		int operation = 0;
		if(opStr.equals("Reset")) {
			operation = RESET;
		}
		else if(opStr.equals("Set")) {
			operation = SET;
		}
		else if(opStr.equals("Default")) {
			operation = DEFAULT;
		}
		else if(opStr.equals("SetMaximum")) {
			operation = SET_MAXIMUM;
		}
		else if(opStr.equals("SetMinimum")) {
			operation = SET_MINIMUM;
		}
		else if(opStr.equals("SubPartialText")) {
			operation = SUB_PART_TEXT;
		}
		else if(opStr.equals("SubAllText")) {
			operation = SUB_ALL_TEXT;
		}
		return operation;
	}
	
		public boolean isNop() {
			return op == NOP;
		}
	
		public void setDefault() {
			
			// Only the first slot of lValue is written, and only when the menu was not set by a
			// feature file.
			if (op != NOP && op == DEFAULT) {			
				
				PmaCfgMenu cfgMenu = parent.getMenu(tag);
				
				if (cfgMenu != null) {
					if(!cfgMenu.setByFeatureFile()){
						if(debugRules)
							System.out.println("DynRule "+tag +":"+opToString(op)+":"+val);
						cfgMenu.lValue[0] = val;
					}
				}
			}
		}
		
		/**
		 * Substitutes the given text with either partial text substitution or all text substitution. If '.v' 
		 * is given, partial text substitution will take place. If '.t' is given, all text substitution will take place.
		 * For partial substitution the message text must have a %vs at the changeable location.
		 */
		public void subsituteText() {
			if (op != NOP && op != DEFAULT) {			
				PmaCfgMenu cfgMenu = parent.getMenu(tag);
				if (cfgMenu != null) {
					if(op==SUB_PART_TEXT) {
						if(debugRules)
							System.out.println("DynRule "+tag +":"+opToString(op)+":"+strValue);
						// Nine message slots are scanned. quoteReplacement keeps '$' and '\' in
						// the text literal, and only the first "%vs" in each message is replaced.
						for(int i=0;i<9;i++) {
							String msg = cfgMenu.getMessage(i);
							if(msg!=null) {
								String newMsg = msg.replaceFirst("%vs",Matcher.quoteReplacement(strValue));
								cfgMenu.setMessage(newMsg,i);							
							}
						}										
					}
					else if(op==SUB_ALL_TEXT) { 
						if(debugRules)
							System.out.println("DynRule "+tag +":"+opToString(op)+":"+strValue);
						for(int i=0;i<9;i++) {
							if(cfgMenu.getMessage(i)!=null) {
								cfgMenu.setMessage(strValue,i);								
							}
						}	
					}
				}
			}
		}
		
		
		public void setMaxOrMin() {
			if (op != NOP && op != DEFAULT) {			
				PmaCfgMenu cfgMenu = parent.getMenu(tag);
				if (cfgMenu != null) {
					if(op == SET_MAXIMUM) {
						if(debugRules)
							System.out.println("DynRule "+tag +":"+opToString(op)+":"+val);
						// The last element of lMax and lMin is left as it is. Each value is then
						// passed through setValue again to bring it within the new limit.
						for(int i=0;i<cfgMenu.lMax.length-1;i++) {
							cfgMenu.lMax[i] = val;
							cfgMenu.setValue(cfgMenu.getValue(i),i);
						}
					}else if(op == SET_MINIMUM) {
						if(debugRules)
							System.out.println("DynRule "+tag +":"+opToString(op)+":"+val);
						for(int i=0;i<cfgMenu.lMin.length-1;i++) {
							cfgMenu.lMin[i] = val;
							cfgMenu.setValue(cfgMenu.getValue(i),i);
						}		
					}
				}
			}			
		}
	
		public void setFlags() {
			if (op != NOP && op != DEFAULT) {			
				PmaCfgMenu cfgMenu = parent.getMenu(tag);
				if (cfgMenu != null) {
					if(!cfgMenu.setByFeatureFile()){
						if(debugRules)
							System.out.println("DynRule "+tag +":"+opToString(op)+":"+val);
						// Bit 0x001 of the access flags decides fFeature; since this runs on each
						// element in turn, the last element's bit decides the final value.
						for (int i=0; i < cfgMenu.fAccess.length ; i++) {
							if (op == RESET)
								cfgMenu.fAccess[i] &= ~val;//reset the bit
							else if (op == SET)
								cfgMenu.fAccess[i] |= val;//set the bit
							if ((cfgMenu.fAccess[i] & 0x001) == 1) 
								cfgMenu.fFeature = true;
							else
								cfgMenu.fFeature = false;
						}
					}
				}
			}
		}
		
	}
	/**
	 * The parent is released, so no rule may be executed after this call.
	 */
	public void dispose() {
		storage.clear();
		taggedRules.clear();
		tagSets.clear();
		defaultRules.removeAllElements();
		dynRules.removeAllElements();
		configurationRules = null;
		parent = null;
	}
}

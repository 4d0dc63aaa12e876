package com.dalvivik.pma.cfg;

import com.dalvivik.auto.psa.cfg.rules.v1_0.ConfigurationRules;
import com.dalvivik.auto.psa.cfg.rules.v1_0.ConfigurationRulesType;
import com.dalvivik.auto.psa.cfg.rules.v1_0.RuleType;
import com.dalvivik.auto.psa.cfg.rules.v1_0.SelectType;
import com.dalvivik.auto.psa.cfg.rules.v1_0.SrcDstType;
import com.dalvivik.auto.psa.cfg.rules.v1_0.TextType;
import com.dalvivik.pma.products.ProductFrame;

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

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class StaticRules implements Serializable {

  // Static Rules variables
  public static final String rulesPackage = "com.dalvivik.auto.psa.cfg.rules.v1_0";
  JAXBContext jaxbContext = null;
	ConfigurationRules rootRules = null;
	
  private Vector	dynamicRules = new Vector();	// The dynamic rules are stored here until they are applied
	private	Hashtable rulesByTag = new Hashtable();		// Lookup Static rules by menu tag
	private	Hashtable stringValues = new Hashtable();	// Arithmetic rules with string arguments
	private	Vector initRules = new Vector();
	private	Hashtable tagGroups = new Hashtable();

	// Platform this these rules were imported from (so the proper rules can be applied)
	private String platformType = "T5K";
	private String oemName = "STD";

	// CFG menu data
  CfgLookup menus = null;

  float defaultValue = -1;	        // Default value (from Select/Case processing)
  int caseIndex = 0;		            // Current case number
  private boolean srcIndirect=false; // Source is indirect specifier
  private	boolean dstIndirect=false;	 // Destination is indirect specifier
  
  String fileSeparator = System.getProperty("file.separator");
  
  private static final String defaultRulesVersion = "1.0";
  private String rulesVersion = "";

	private static final String advancedUserTag = "adv_user";
	
	// Rules Arithmetic operations
	static final int ADD=0;
	static final int SUBTRACT=1;
	static final int MULTIPLY=2;
	static final int DIVIDE=3;
	static final int MOD=4;
	static final int RANGE_CHECK=5;
	static final int RANGE_SET=6;
	
	public StaticRules(CfgLookup menus) {
		this.menus = menus;
	}
	
	public void setPlatform(String platform, String oem) {
		platformType = platform;
		oemName = oem;
	}
	
	/**
	 * Expects at least two entries: platform then OEM.
	 */
	public void setPlatform(String[] platformData) {
		this.platformType = platformData[0];
		this.oemName = platformData[1];
		this.setPlatform(platformType, oemName);
	}

	public void loadDynamicRules(String rules) {
		if (rules.length() > 0) {
			// Rules arrive as one string separated by the \017 control character; each piece is
			// "tag code [text] hexvalue".
			StringTokenizer st = new StringTokenizer(rules,"\017");
			while (st.hasMoreTokens()) {
				DynamicRule rule = new DynamicRule();
				rule.parseLine(st.nextToken());
				// Lines whose code is not recognised are discarded here.
				if (rule.isNop() == false)
					dynamicRules.add(rule);
			}
		}
	}
		
  public void loadDefaultRules() {
    FileInputStream in;
    try {
      in = new FileInputStream(ProductFrame.homeDir + fileSeparator + 
    		"default_rules.xml");
      loadRules(in, false);
      in.close();      
    } catch (IOException e) {
      System.out.println("Error reading static rules file");			
    }
  }
  
  public int getRuleCount() {
    return dynamicRules.size();
  }

    /**
     * Appends to the current dynamic rules rather than replacing them. A non-numeric value
     * attribute throws NumberFormatException out of this method.
     */
    public void loadRulesFile(File rulesFile) {
    // This function enables the user to populate the dynamic rules from a custom xml file
    
    Element child;
    
    try {
      SAXBuilder builder = new SAXBuilder();
      // Do not resolve external entities from the rules file
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      Document rulesDoc = builder.build(rulesFile);
      Element rootNode = rulesDoc.getRootElement();
      List rules = rootNode.getChildren();

      Iterator elemItr = rules.iterator();
      // iterate over the list of rules and add each one to the dynamic rules
      while (elemItr.hasNext()) {
        child = (Element) elemItr.next();
				DynamicRule rule = new DynamicRule();
				if(child.getAttribute("tag") != null) {
					rule.tag = child.getAttributeValue("tag");
				}
				if(child.getAttribute("operation") != null) {
					rule.operation = rule.operationCode(child.getAttributeValue("operation"));
				}
				if(child.getAttribute("value") != null) {
					Integer temp = Integer.parseInt(child.getAttributeValue("value"));
					rule.value = temp.intValue();
				}
				if(child.getAttribute("strValue") != null) {
					rule.strValue = child.getAttributeValue("strValue");
				}
				dynamicRules.addElement(rule);
			}
    } catch (JDOMException jdome) {
      System.out.println(jdome.getMessage());
      return;
    } catch (IOException ioe) {
      System.out.println(ioe.getMessage());
      return;
    }
  }
  
  public org.jdom.Document toDocument() {
    // Make an empty document
    org.jdom.Element rootElement = new org.jdom.Element ("DynamicRules");
    org.jdom.Document doc = new org.jdom.Document (rootElement);
    org.jdom.Element subElement;
    
    // Root element receives our rules elements
    org.jdom.Element root = doc.getRootElement();
    
    for (int i=0; i<dynamicRules.size(); i++) {
      DynamicRule rule = (DynamicRule) dynamicRules.elementAt(i);
      subElement = new org.jdom.Element("Rule");
      subElement.setAttribute("tag",	rule.tag);
      subElement.setAttribute("operation",	rule.operationName(rule.operation));
      // A rule with text is saved only with strValue, so its numeric value is not written back.
      if (rule.strValue.length() > 0) {				// Strings are saved as strings
			subElement.setAttribute("strValue", rule.strValue);
		}
      else																		// Anything else is numeric
      subElement.setAttribute("value", Integer.toString(rule.value));
      
      // Add to the root list
      root.addContent(subElement);
    }
    return doc;
  }

	// Apply the set of dynamic rules
	public void applyRules(boolean restoreDefaults) {
		
		DynamicRule rule;
	    
			 for (int i=0; i < dynamicRules.size(); i++) {
				 rule = (DynamicRule) dynamicRules.elementAt(i);
				 // Restoring defaults applies default and max/min rules; otherwise access bits and
				 // text substitutions are applied.
				 if (restoreDefaults == true) {
					 rule.applyDefault();
					 rule.applyMaxMin();
				 }
				 else {
					 rule.applyAccess();
					 rule.applySubText();
				 }
			 }
	}
   
  // Load XML configuration files
  public boolean loadRules(InputStream is, boolean checkVersion) {
    boolean supportedRules = false;
    
    try {
    	jaxbContext = JAXBContext.newInstance(rulesPackage,getClass().getClassLoader());
			Unmarshaller um = jaxbContext.createUnmarshaller();
			
			rootRules = (ConfigurationRules) um.unmarshal(is);      
			
			// With checkVersion false any parsed file is accepted; otherwise the file version must
			// be at least SRULES_VERSION, or 1.0 when that property is unset.
			if (checkVersion == false ||
			    isVersionSupported() == true) {
				
				// Called again because the version check is skipped when checkVersion is false,
				// and rulesVersion must be filled for the log line.
				readRulesVersion();
			    
				ProductFrame.appendLog("Using Static Rules Version " + rulesVersion + "\n");
				supportedRules = true;
				applyRootChoices();
			}
		} 
		catch (JAXBException e) {
			System.out.println("JAXB: Cannot parse static rules: " + e);
		}
    return supportedRules;
  }
  
  private boolean isVersionSupported() {
    boolean supportedRules = false;
    
    try {
      float currentVersion = readRulesVersion();
      // A non-numeric SRULES_VERSION makes the rules unsupported rather than failing.
      String requestedVersionStr = System.getProperty("SRULES_VERSION", defaultRulesVersion);
      float requestedVersion = Float.parseFloat(requestedVersionStr);
      if (currentVersion >= requestedVersion) {
        supportedRules = true;
      }
    } catch (NumberFormatException nfe) {
      supportedRules = false;
    }
    
    return supportedRules;
  }
  
  private float readRulesVersion() {
    Iterator it;
	  Object obj;
		
		float curVersion = 0;
	  
	  it = rootRules.getRootChoices().listIterator();
			
		while (it.hasNext()) {
	    obj = it.next();
			if (obj instanceof ConfigurationRulesType.RulesVersion) {
	      ConfigurationRulesType.RulesVersion rulesVersion = (ConfigurationRulesType.RulesVersion) obj;
	      // The version string is rebuilt from integer parts, so "1" and "10" give "1.10", which
	      // parses as the float 1.1; a non-numeric part throws NumberFormatException out of this
	      // method.
	      this.rulesVersion = Integer.parseInt(rulesVersion.getMajor()) + "." + Integer.parseInt(rulesVersion.getMinor());
	      try {
	  	    curVersion = Float.parseFloat(this.rulesVersion);
	      } catch (NumberFormatException nfe) {
			    // ignore
			  }
		  }
		}
	  
	  return curVersion;
	}
  
  public File saveToTempFile() {
      File f = null;
	FileOutputStream os = null;
     
      if (jaxbContext == null) 
	      return f;

      try {
	f = File.createTempFile("static_rules", null);
	os = new FileOutputStream(f);
      }
      catch (Exception e) {
	  System.out.println("Error: Could not create a temporary static rules file " + e);
	  return null;
      }
 
      try {
	   Marshaller m = jaxbContext.createMarshaller();
 	   m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, new Boolean(true));
           m.marshal(rootRules, os);
      }
      catch (JAXBException e) {
	    System.out.println("JAXB: Cannot marshall static rules: " + e);
     }
      
      try {os.close(); } catch(IOException e) { }
      return f;
  }

    public boolean isLoaded() {
	return rootRules != null;
    }

  /**
   * Returns the first top-level Rule after the iterator's position, or null when none remains.
   */
  ConfigurationRulesType.Rule findRule(Iterator it) {
	Object obj;
	
	while (it.hasNext()) {
	    obj = it.next();
	    if (obj instanceof ConfigurationRulesType.Rule)
		return (ConfigurationRulesType.Rule) obj;
	}
	return null;	// Not found
	
    }
  
  // Apply all rules for current case
  public void applyAll(int caseIndex) {
          
	Object obj;
	Iterator it;
	
	this.caseIndex = caseIndex;
	it = initRules.iterator();
	while (it.hasNext()) {
	  obj = it.next();
	  applyRuleChoices(obj);
	}
  }
  
  // Implement all the rules for this menu item
  boolean applyRulesTo(PmaCfgMenu menu) {

	boolean ruleFound = false;
	Object obj;
	Iterator it;
	
	// See if we have rules for this tag
	obj = rulesByTag.get(menu.getTag());
	if (obj == null) 
		return ruleFound;		// No rules exist for this tag

	if (obj instanceof Vector) {
		// We have a vector of rules to invoke
		it = ((Vector) obj).iterator();
		while (it.hasNext()) {
			obj = it.next();
			applyRuleChoices(obj);	
		ruleFound = true;
		}
	}
	else {
		// We have one rule, apply it 
		applyRuleChoices(obj);
		ruleFound = true;
	}
	return ruleFound;
  }

  // Apply all rules for menu that is getting a new value (not at default)
  public boolean applyRulesToChanged(PmaCfgMenu menu, int caseIndex)
  {
	boolean ruleFound;
	
	this.caseIndex = caseIndex;
	ruleFound = this.applyRulesTo(menu);
	// If we found rules, we have changed inter menu relationships
	// so go apply the special default rules	
	if (ruleFound)
	    this.applyRules(false);

	return ruleFound;

  }
  
  // Apply all rules for current case
  public void applyRulesToCase(PmaCfgMenu menu, int caseIndex)
  {
	this.caseIndex = caseIndex;
	if (this.applyRulesTo(menu)) {
	    // If we found rules, we have changed inter menu relationships
	    // so go apply the special default rules	
	    this.applyRules(false);
	}
  }
  
  void applyRootChoices() {

	Iterator it;
	Object obj;
	
	it = rootRules.getRootChoices().listIterator();
		
	while (it.hasNext()) {
	    obj = it.next();
	    if (obj instanceof ConfigurationRulesType.Rule)
		addRule((ConfigurationRulesType.Rule) obj);
	    else if (obj instanceof ConfigurationRulesType.Tags) {
		addTags((ConfigurationRulesType.Tags) obj);
	    }
	}

  }
  
  void addRule(ConfigurationRulesType.Rule rule) {

	PmaCfgMenu menu;
	Object obj;	// Can be a rule or vector
	
	if (rule == null)
		return;

	// Verify this rule is meant for the current platform
	if (this.matchesPlatform(rule, this.platformType, this.oemName) == false)
		return;

	if (rule.getTag() != null) {
	    // Implement rule by tag of the menu
	    menu = menus.getMenu(rule.getTag());
	    
	    if (menu != null)
		menu.fHasRules = true;
	    
	    // A tag maps to a single rule first and is promoted to a Vector on its second rule, so
	    // readers must handle both shapes.
	    obj = rulesByTag.get(rule.getTag());
	    if (obj == null)
		rulesByTag.put(rule.getTag(), rule);
	    else {
		if (obj instanceof ConfigurationRulesType.Rule) {
		    Vector v = new Vector();
		    v.addElement(obj);
		    v.addElement(rule);
		    rulesByTag.put(rule.getTag(), v);	// Multiple rules for one item
		}
		else if (obj instanceof Vector) {
		    ((Vector) obj).addElement(rule);
		}
	    }
	}
	// Init rules are also applied for every case by applyAll, independently of the by-tag lookup.
	if (rule.getInit() != null && 
	    rule.getInit().equals("true"))
		initRules.add(rule);
	
  }

    // Add a group of tags for lookup by a rule
  void addTags(ConfigurationRulesType.Tags tags) {

	Vector v;
	
	if (tags == null)
		return;
	
	v = new Vector();
	
	StringTokenizer st = new StringTokenizer(tags.getValue());
	
	while (st.hasMoreTokens()) {
		v.addElement((String) st.nextToken());
	}
	
	tagGroups.put(tags.getName(), v);
	
    }

    float parseFloatOrDefault( String value ) {
	float defValue = -1;
	
	if( value != null ) {
	    try {
		defValue = Float.parseFloat(value);
	    }
	    catch( NumberFormatException e ) {
		// ignore
	    }
	}
	
	return defValue;
    }
    int parseIntOrDefault( String value ) {
	int defValue = -1;
	
	if( value != null ) {
	    try {
		defValue = Integer.parseInt(value);
	    }
	    catch( NumberFormatException e ) {
		// ignore
	    }
	}
	
	return defValue;
    }
    void applyRuleChoices(Object obj) {

	List choices = null;
	Iterator it;
	
	// String values live for one rule only; indirect names set by a previous rule are not visible
	// here.
	stringValues.clear();	// Discard all previous string values
	
	if (obj instanceof ConfigurationRulesType.Rule) {
	    ConfigurationRulesType.Rule rule = (ConfigurationRulesType.Rule) obj;
	    // Rules tagged for the advanced user are not applied here
	    if (rule.getTag() != null)
		if (rule.getTag().equals(advancedUserTag))	
		    return;
	    choices = rule.getRuleChoices();
	}
	else if (obj instanceof SelectType.Rule) {
	    SelectType.Rule rule = (SelectType.Rule) obj;
	    if (rule.getTag() != null)
		if (rule.getTag().equals(advancedUserTag))	
		    return;
	    choices = rule.getRuleChoices();				
	}
	
	if(obj == null)
	    return;
	
	if(choices == null) {
	    return;
	}
	
	it = choices.listIterator();
	while (it.hasNext()) {
	    obj = it.next();
	    
	    if      (obj instanceof RuleType.Menu)	
		applyMenuRule((RuleType.Menu) obj);
	    else if (obj instanceof RuleType.Select)	
		applySelect(obj);
	    else if (obj instanceof RuleType.Annotate)	
		applyAnnotate((RuleType.Annotate) obj);
	    else if (obj instanceof RuleType.Multiply)	
		applyMultiply((RuleType.Multiply) obj);
	    else if (obj instanceof RuleType.Divide)	
		applyDivide((RuleType.Divide) obj);
	    else if (obj instanceof RuleType.Add)		
		applyAdd((RuleType.Add) obj);
	    else if (obj instanceof RuleType.Subtract)	
		applySubtract((RuleType.Subtract) obj);
	    else if (obj instanceof RuleType.Mod)		
		applyMod((RuleType.Mod) obj);
	    else if (obj instanceof RuleType.RangeCheck)	
		applyRangeCheck((RuleType.RangeCheck) obj);
	    else if (obj instanceof RuleType.RangeSet)	
		applyRangeSet((RuleType.RangeSet) obj);
	}
    }
  
  // Apply a menu rule
  void applyMenuRule(RuleType.Menu menuRule) {

	Vector tags = new Vector();
	
	String tag;
	String hideFlag, defeatFlag, hideDownFlag;	// Values to use
	String	typeFlag;	// Type of value: setting, default, min, max
	Iterator it;
	PmaCfgMenu menu;
	float scriptValue = -1;

	if (menuRule == null)
		return;
	
	tag = menuRule.getTags();
	if (tag != null)
	    if (tagGroups.containsKey(tag)) {
		// Get the list from a previously captured group
		tags = new Vector((Vector) tagGroups.get(tag));
	    }
	
	tag = menuRule.getTag();
	if (tag != null)
	    tags.addElement(tag);
	hideFlag = menuRule.getHide();
	hideDownFlag = menuRule.getHideDown();
	defeatFlag = menuRule.getDefeat();
	menuRule.getAdvanced();
	String value = menuRule.getValue();
	typeFlag = menuRule.getType();

	it = tags.iterator();
	
	if (menuRule.getSelect().size() > 0) 
	    this.applySelect((SelectType) (menuRule.getSelect().get(0)));

	// Handle menu script value
	scriptValue = parseFloatOrDefault( value );
	// Negative means "no value given", so the default from the select above is used instead; a
	// still-negative value leaves settings, defaults, min and max untouched.
	if (scriptValue < 0)
	    scriptValue = defaultValue;

	while (it.hasNext()) {
	    tag = (String) it.next();
	    menu = menus.getMenu(tag);
	    // Hide takes priority; hideDown is applied only when no hide flag is given.
	    if (menu != null && hideFlag != null)
		menu.setHide(caseIndex, hideFlag.equals("true"));
	    else if (menu != null && hideDownFlag != null)
		menu.setHideDown(caseIndex, hideDownFlag.equals("true"));
	    if (menu != null && defeatFlag != null)
		menu.setDefeat(defeatFlag.equals("true"));
	    if (menu != null && typeFlag != null) {
		int scriptValueInt = (new Float(scriptValue)).intValue();
		if (scriptValueInt >= 0) {
		    if (typeFlag.equals("setting"))
			menu.setSetting(caseIndex, scriptValueInt);
		    else if (typeFlag.equals("default"))
			menu.setDefault(scriptValueInt);
		    else if (typeFlag.equals("min"))
			menu.setMin(caseIndex, scriptValueInt);
		    else if (typeFlag.equals("max"))
			menu.setMax(caseIndex, scriptValueInt);
		}
	    }
	}
    }

  /**
   * Accepts the three generated select shapes; anything else is cast to SelectType and throws if
   * it is not one.
   */
  void applySelect(Object obj) {

	String tag=null;
	int index;
	List selectChoices = null;
	
	if(obj == null)
	    return;
	
	if (obj instanceof RuleType.Select) {
	    RuleType.Select sel = (RuleType.Select) obj;
	    tag = sel.getTag();
	    selectChoices = sel.getSelectChoices();
	}
	else if (obj instanceof SelectType.Select) {
	    SelectType.Select sel = (SelectType.Select) obj;
	    tag = sel.getTag();
	    selectChoices = sel.getSelectChoices();
	}
	else {
	    SelectType sel = (SelectType) obj;
	    tag = sel.getTag();
	    selectChoices = sel.getSelectChoices();					
	}
	
	// Initial default value  = -1
	defaultValue = -1;
	
	// Find index by tag
	index = menus.getInt(tag, caseIndex);
	
	// If we have no cases, and the index is greater than zero,
	// that means we are to launch the action by setting the default
	// Let the ruleparser know we have a default to use
	
	if (index > 0) {
	    if (selectChoices.size() == 0)	
		defaultValue = index;
	}
	
	// An index outside the choices, including -1, selects nothing; a positive index with no
	// choices has already set defaultValue to the index.
	if(index < 0 || index >= selectChoices.size())
	    return;
      
      obj = selectChoices.get(index);
	    
      if (obj instanceof SelectType.Case) {
		  this.applyCase((SelectType.Case) obj);	
	  }
      else if (obj instanceof SelectType.Select) {
		  this.applySelect(obj);
	  }
	  else if (obj instanceof SelectType.Rule) {
		  // Sometimes we have a rule inside the select statement
		  this.applyRuleChoices(obj);
	  }
	
  }
  
  void applyCase(SelectType.Case selectCase) {

	Iterator i;
	
	if (selectCase == null)
	    return;
		
	i = selectCase.getSelect().listIterator();
	
	while (i.hasNext()) {
	    this.applySelect(i.next());		// Call for the next level of selection
	}
	
	// Set after the nested selects so the case's own value wins over any default they left; a
	// missing or bad value gives -1.
	defaultValue = parseFloatOrDefault(selectCase.getValue());
  }
  
  void applyAnnotate(RuleType.Annotate annotateRule) {
    String tag;
    int commLevel;
    
    PmaCfgMenu menu;
    List objlist;
    Iterator i;
    
    tag = annotateRule.getTag();
    if (tag == null)
	return;
    
    menu = menus.getMenu(tag);
    if (menu == null)
	return;
    
    objlist = annotateRule.getText();
    
    if (objlist == null)
	return;
    
    // Apply nuances for this menu item
    i = objlist.listIterator();
    
    while (i.hasNext()) {
	    TextType t = (TextType) i.next();
	    commLevel = 0;
	    // Languages not listed use level 0.
	    if (t.getLang().equals("Dutch")) 
		commLevel = 5;
	    else if (t.getLang().equals("French")) 
		commLevel = 2;
	    else if (t.getLang().equals("German")) 
		commLevel = 3;
	    else if (t.getLang().equals("Italian")) 
		commLevel = 1;
	    else if (t.getLang().equals("Portuguese")) 
		commLevel = 6;
	    else if (t.getLang().equals("Spanish")) 
		commLevel = 4;
	    else if (t.getLang().equals("Vietnamese")) 
		commLevel = 7;
	    else if (t.getLang().equals("Polish")) 
		commLevel = 8;
	    
	    menu.addAnnotation(commLevel, t.getValue());
    }
    
  }
  
  /**
   * Shared body for all arithmetic rules: reads the source, combines it with the script value and
   * writes to the destination menu or the indirect store. Range set adjusts the destination
   * maximum itself and returns early.
   */
  void applyArithmetic(int operation, SrcDstType arithRule) {

	String src = arithRule.getSrc();
	String dst = arithRule.getDst();
	float temp = 0;
	PmaCfgMenu srcMenu, dstMenu;
	int srcDecLength, dstDecLength;
	int lengthDiff = 0;
	int dstTarget;
	int factor = 0;
	int j;
	int	range; 
	String  scriptType;		// range set or range min or range max
	
	// Runs the select first so defaultValue reflects the current case before the script value is
	// resolved.
	this.applySelect(arithRule.getSelect());
	
	// Check for secondary (indirect) specifiers first
	srcIndirect = false;
	dstIndirect = false;
	// A leading "*" marks an indirect name, whose value lives in stringValues rather than in a
	// menu; the marker is stripped before lookup.
	if (src.indexOf("*") == 0) {
	    src = src.substring(1,src.length());
	    srcIndirect = true;
	}
	if (dst.indexOf("*") == 0) {
	    dst = dst.substring(1,dst.length());
	    dstIndirect = true;
	}
	
	srcMenu = menus.getMenu(src);
	dstMenu = menus.getMenu(dst);
	
	// A negative or unparseable value falls back to the default left by the last Select/Case,
	// which is itself -1 when none applied.
	float scriptValue = parseFloatOrDefault( arithRule.getValue() );
	if (scriptValue < 0)
	    scriptValue = defaultValue;
	// Range operations run even without a script value; every other operation is skipped in
	// that case, and every operation is skipped with a missing menu.
	if ((operation != RANGE_CHECK && operation != RANGE_SET && scriptValue < 0) ||
			srcMenu == null || dstMenu == null)
	    return;

	// If string, get string value here...
	if (srcIndirect)
	    try {
		temp = Float.parseFloat((String) stringValues.get(src));
	    }
	    catch (NumberFormatException e) {
		e.printStackTrace();
	    }
	else
	    temp = srcMenu.getValue(caseIndex);
	
	// Perform Operation
	switch (operation) {
	case ADD:
	    temp += scriptValue;
	    break;
	case SUBTRACT:
	    temp -= scriptValue;
	    break;
	case MULTIPLY:
	    temp *= scriptValue;
	    break;
	case DIVIDE:
	    temp /= scriptValue;
	    break;
	case MOD:
	    temp %= scriptValue;
	    break;
	case RANGE_CHECK:
	    // Make the destination menu fit into the source range
	    srcDecLength = srcMenu.getDecimalPlaces();
	    dstDecLength = dstMenu.getDecimalPlaces();
	    // Bring both values to the same number of decimal places before comparing: factor 1 scales
	    // the source up, factor 0 scales the source down. Example: source with 0 places and
	    // destination with 2 gives lengthDiff 2, so a source of 3 is compared as 300.
	    if (srcDecLength > dstDecLength) {
		lengthDiff = srcDecLength - dstDecLength;
		factor = 0;
	    }
	    else if (dstDecLength > srcDecLength) {
		lengthDiff = dstDecLength - srcDecLength;
		factor = 1;
	    }
	    j = (new Float(temp)).intValue();
	    dstTarget = dstMenu.getValue(caseIndex);
	    for (int i=0;i<lengthDiff;i++) {
		if (factor != 0)
		    j *= 10;
		else
		    j /= 10;
	    }
	    // The destination is compared in scaled units: if it sits exactly one step above the
	    // source it wraps to this case's minimum; if it is above the source or at this case's
	    // maximum it is clamped to the source. Example: source 5 with one extra decimal place on
	    // the destination gives j = 50, so a destination of 51 becomes lMin and 60 becomes 50.
	    if (dstTarget == j+1 )	// Range Check wraps at min
		dstTarget = dstMenu.lMin[(int) caseIndex];
	    else if (dstTarget > j ||
				 dstTarget == dstMenu.lMax[(int) caseIndex])	
		dstTarget = j;
	    
	    temp = (new Integer(dstTarget)).floatValue();
	    break;
	case RANGE_SET:
	    // Handle Range Max rounding of the source to the destination
	    srcDecLength = srcMenu.getDecimalPlaces();
	    dstDecLength = dstMenu.getDecimalPlaces();
	    if (srcDecLength > dstDecLength) {
		lengthDiff = srcDecLength - dstDecLength;
	    }
	    else if (dstDecLength > srcDecLength) {
		lengthDiff = dstDecLength - srcDecLength;
	    } 
	    scriptType = arithRule.getType();
	    if (scriptType.equals("min")) {
		// Range Min is not applied
	    } else if (scriptType.equals("max")) {
		// Range Max
		temp = (new Float(dstMenu.lMax[0])).floatValue();
		j = (new Float(temp)).intValue();
		
		range = srcMenu.getValue(caseIndex);
		// factor is never set on this path and stays 0, so only range is scaled by ten per
		// differing decimal place, whichever side has more places.
		for (int i=0;i<lengthDiff;i++) {
		    if (factor != 0)
			j *= 10;
		    else
			range *= 10;
		}
		// The maximum only moves up from the source value, or is reset to the case-0 maximum when
		// the source exceeds it; equal values leave it unchanged.
		if (range < j)					// We want range to increment up
		    dstMenu.setMax(caseIndex, range);	
			else if (range > j)	// or reset, never go down
			dstMenu.setMax(caseIndex, dstMenu.lMax[0]);
	    }
	    
	    return;
	    
	default:
	    break;
	}
	
	// If indirect, put value on stack
	if (dstIndirect)
	    stringValues.put(dst, Float.toString(temp));
	else {
	    // Not truncating, so round to the nearest integer (works with pos and neg)
	    if (arithRule.getTruncate().equals("false")) {
		if (temp > 0)
		    temp += 0.5;
		else
		    temp -= 0.5;
	    }
	    
	    // Convert to an integer (drops the fraction)
	    dstMenu.setValue((new Float(temp)).intValue(), caseIndex);
	}
    }

  void applyMultiply(RuleType.Multiply mult) {
    applyArithmetic(MULTIPLY, mult);
  }
  
  void applyDivide(RuleType.Divide divide) {
    applyArithmetic(DIVIDE, divide);
  }
  
  void applyAdd(RuleType.Add add) {
    applyArithmetic(ADD, add);
  }
  
  void applySubtract(RuleType.Subtract subtract) {
    applyArithmetic(SUBTRACT, subtract);
  }
  
  void applyMod(RuleType.Mod mod) {
    applyArithmetic(MOD, mod);
  }
  
  void applyRangeCheck(RuleType.RangeCheck rangeCheck) {
    applyArithmetic(RANGE_CHECK, rangeCheck);
  }
  
  void applyRangeSet(RuleType.RangeSet rangeSet) {
    applyArithmetic(RANGE_SET, rangeSet);
  }
  
  boolean matchesPlatform(ConfigurationRulesType.Rule rule, String platformType,
							  String oemName) {
	Iterator it;
	Object obj;
	RuleType.Platform p;
	
	it = rule.getRuleChoices().listIterator();
	
	while (it.hasNext()) {
	    obj = it.next();
	    if (obj instanceof RuleType.Platform) {
		p = (RuleType.Platform) obj;
		if (p.getType().equals(platformType) &&
		    p.getOem().equals(oemName))
		    return true;
	    }
	}
	return false;
  }
		
  /**
   * After reset menus is null, so rules cannot be added or applied until a new instance is built.
   */
  public void reset(){
    stringValues.clear();
    rulesByTag.clear();
    tagGroups.clear();
    initRules.removeAllElements();
    dynamicRules.removeAllElements();
    rootRules = null;
    menus = null;
  }

  private class DynamicRule {
    public static final int NONE = 0;
    public static final int RESET = 1;
    public static final int SET = 2;
    public static final int DEFAULT = 3;
    public static final int SET_MAXIMUM = 4;
    public static final int SET_MINIMUM = 5;
    public static final int SUB_PARTIAL_TEXT = 6;
    public static final int SUB_ALL_TEXT = 7;
    
    public String tag = "";
    public int operation = NONE;
    public int value = 0;
    public String strValue = "";
    private boolean debug = false;
	
    public void parseLine(String ln) {
      strValue = "";
      StringTokenizer st = new StringTokenizer(ln);
      // Each line must hold at least a tag and a code; missing tokens throw
      // NoSuchElementException.
      tag = st.nextToken();
      String code = st.nextToken();
      if (code.equals(".s"))
	operation = SET;
      if (code.equals(".r"))
	operation = RESET;
      if (code.equals(".d"))
	operation = DEFAULT;
      if (code.equals(".m"))
	operation = SET_MAXIMUM;
      if (code.equals(".n"))
	operation = SET_MINIMUM;
      if (code.equals(".v")) {
	operation = SUB_PARTIAL_TEXT;
	strValue = st.nextToken();	// String tag to substitute for
      }
      if (code.equals(".t")) {
	operation = SUB_ALL_TEXT;
	strValue = st.nextToken();	// String tag to substitute
      }
      // Text operations carry a string instead of a number; all others expect a hexadecimal value
      // as the third token.
      if (strValue.length() == 0) {
	// Parse the next token as a hexadecimal integer
	try {
	  value = Integer.parseInt(st.nextToken(),16);
	} catch(NumberFormatException nfe) {
	  System.out.println("Bad hexadecimal value received in " + ln);
	}
      }
    }
    
    public String operationName(int op) {
      String opName = "";
      
      switch (op) {
	case SET: 				opName = "Set"; break;
	case RESET:				opName = "Reset"; break;
	case DEFAULT:			opName = "Default"; break;
	case SET_MAXIMUM:		opName = "SetMaximum"; break;
	case SET_MINIMUM:		opName = "SetMinimum"; break;
	case SUB_PARTIAL_TEXT: 	opName = "SubPartialText"; break;
	case SUB_ALL_TEXT:		opName = "SubAllText"; break;
	default:							opName = "NOP"; 
      }
      return opName;
    }
    
    
    public int operationCode(String code) {
      int opCode = NONE;
      if (code.equals("Set"))
	opCode = SET;
      else if (code.equals("Reset"))
	opCode = RESET;
      else if (code.equals("Default"))
	opCode = DEFAULT;
      else if (code.equals("SetMaximum"))
	opCode = SET_MAXIMUM;
      else if (code.equals("SetMinimum"))
	opCode = SET_MINIMUM;
      else if (code.equals("SubPartialText"))
	opCode = SUB_PARTIAL_TEXT;
      else if (code.equals("SubAllText"))
	opCode = SUB_ALL_TEXT;
      
      return opCode;
    }
    
    
    public boolean isNop() {	
      return (operation == NONE);
    }
    
    // Apply default (only)
    public void applyDefault() {
      if (operation == NONE)
	return;	
      if (operation == SUB_PARTIAL_TEXT || operation == SUB_ALL_TEXT)
	return;	
      if (operation != DEFAULT)
	return;
      
      PmaCfgMenu menu = menus.getMenu(tag);
      if (menu == null)
	return;
      
      // If the feature file specified a value, don't let it be overridden with a default
	  if (menu.setByFeatureFile())	
		  return;
      
      if (debug) 
	System.out.println("DynRule " + tag + ":" + operationName(operation) +
			   ":" + value);
	
      // Only the case-0 value receives the default.
      menu.lValue[0] = value;
    }
    
    // Apply substitution  
    public void applySubText() {
      if (operation == NONE)
	return;	
      if (operation == SET || operation == RESET)
	return;	
      if (operation == DEFAULT)
	return;
      
      PmaCfgMenu menu = menus.getMenu(tag);
      if (menu == null)
	return;
      
      if (operation == SUB_PARTIAL_TEXT) {
	if (debug) 
	  System.out.println("DynRule " + tag + ":" + operationName(operation) + ":" + strValue);
        // Assumes messages 0 to 8; only the first "%vs" in each message is replaced, and strValue
        // is used as a regex replacement, so "$" or "\" in it are treated specially.
        for (int i=0;i<9;i++) {
          String str = menu.getMessage(i);
	  if(	str != null){
	    String regex = "%vs";
	    str = str.replaceFirst(regex, strValue);
	    menu.setMessage(str, i);
	  }
	}
      }
      if (operation == SUB_ALL_TEXT) {
	if (debug) 
	  System.out.println("DynRule " + tag + ":" + operationName(operation) + ":" + strValue);
        for (int i=0;i<9;i++) {
	  if (menu.getMessage(i) != null)
	    menu.setMessage(strValue, i);
	}
      }
    }
    
    // Apply Set/ReSet Maximum/Minimum
    public void applyMaxMin() {
      if (operation == NONE)
	return;	
      if (operation == SET || operation == RESET)
	return;	
      if (operation == DEFAULT)
	return;
      if (operation == SUB_PARTIAL_TEXT || operation == SUB_ALL_TEXT)
	return;	
      
      PmaCfgMenu menu = menus.getMenu(tag);
      if (menu == null)
	return;
      
      if (operation == SET_MAXIMUM) {
	if (debug) 
	  System.out.println("DynRule " + tag + ":" + operationName(operation) + ":" + value);
	// The last array element is not updated; each value is re-set afterwards so it is brought
	// inside the new limit.
	for (int i=0;i < menu.lMax.length-1;i++) {
	  menu.lMax[i] = value;
	  menu.setValue(menu.getValue(i),i);
	}
      }
      if (operation == SET_MINIMUM) {
	if (debug) 
	  System.out.println("DynRule " + tag + ":" + operationName(operation) + ":" + value);
	for (int i=0;i < menu.lMin.length-1;i++) {
	  menu.lMin[i] = value;
	  menu.setValue(menu.getValue(i),i);				// Make sure within range
	}
      }
    }
    
    public void applyAccess() {
      if (operation == NONE)
	return;	
      if (operation == DEFAULT)
	return;
      
      PmaCfgMenu menu = menus.getMenu(tag);
      if (menu != null) {
	
	// If the feature file specified a value, don't let it be overridden with a rule
	if (menu.setByFeatureFile())	
	  return;
	
	if (debug) 
	  System.out.println("DynRule " + tag + ":" + operationName(operation) + ":" + value);
	
	// SET ORs and RESET clears the value bits in every access word; bit 0 of each word decides
	// fFeature, so the last word's bit wins.
	for (int i=0;i<menu.fAccess.length;i++) {
	  if (operation == RESET) 
	    menu.fAccess[i] &= ~value;
	  else if (operation == SET) 
	    menu.fAccess[i] |= value;
	  if ((menu.fAccess[i] & 1) 
	      == 1)
	    menu.fFeature = true;
	  else
	    menu.fFeature = false;
	}
      }
      
    }
    
  }
}

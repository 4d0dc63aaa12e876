/*
 * Keeps two sets of rules for the configuration menus reached through ConfigAccess and applies
 * them to those menus. JAXB-bound rules come from XML through readRules. applyRootChoices files
 * the rules that match the platform by menu tag and records init rules and tag groups. Later,
 * update, updateOne and setCaseIndex walk a rule's choices: menu changes, selects driven by
 * current menu values, annotations, and arithmetic between menus or "*" variables. A second,
 * simpler list of RuleEntry items comes from a delimited string or a JDOM file and is applied by
 * applyRules. Shared fields caseIndex, defaultValue and variables carry state between these steps,
 * so setPlatform must come before readRules and readRules before any update.
 */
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
import java.util.ListIterator;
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

public class StaticRules extends CfgExtRules implements Serializable {	
	
	/**
	 * Package handed to JAXBContext.newInstance in readRules to find the generated binding
	 * classes.
	 */
	public static final String rulesPackage = "com.dalvivik.auto.psa.cfg.rules.v1_0";
	/**
	 * Created by readRules; writeTempRulesFile returns null while it is still null.
	 */
	JAXBContext jaxbContext = null;
	/**
	 * Root of the unmarshalled rules. It is assigned before the version check in readRules, so it
	 * stays set even when that check rejects the file.
	 */
	ConfigurationRules rules = null;
    /**
     * RuleEntry items appended by parseRules and loadRules; no method here clears it, so repeated
     * loads accumulate entries.
     */
    private Vector rulesList = new Vector();
    /**
     * Maps a menu tag to one ConfigurationRulesType.Rule, or to a Vector of them once a second
     * rule with the same tag is registered.
     */
    private Hashtable rulesByTag = new Hashtable();
    /**
     * Named intermediate results of "*" arithmetic targets, stored as Float.toString text and
     * keyed by the name without the "*". Every applyRuleChoices call clears it, including a nested
     * rule reached through a select.
     */
    private Hashtable variables = new Hashtable();
    /**
     * Registered rules whose init attribute is exactly "true", replayed in registration order by
     * setCaseIndex.
     */
    private Vector initRules = new Vector();
    /**
     * Group name mapped to a Vector of tag strings, built by applyTags and expanded in
     * applyMenuChoice.
     */
    private Hashtable tagGroups = new Hashtable();
    /**
     * Platform values compared by matchesPlatform at registration time until setPlatform replaces
     * them.
     */
    private String productType = "T5K";
    private String oem = "STD";
    ConfigAccess menus = null;
    /**
     * Value picked by the most recent select or case; -1 means none. It is the fallback whenever a
     * menu or arithmetic value attribute is missing, non-numeric or negative.
     */
    float defaultValue = -1f;
    /**
     * Index into the menus' per-case arrays; every update entry point sets it before any rule
     * choices read it.
     */
    int caseIndex = 0;
    private boolean srcIsVariable = false;
    private boolean dstIsVariable = false;
    String fileSeparator = System.getProperty("file.separator");
    private static final String defaultVersion = "1.0";
    /**
     * Text form "major.minor" filled in by parseVersion and shown in the message readRules
     * appends.
     */
    private String version = "";

    /**
     * Operation codes for applyArithmetic only; they are numbered separately from RuleEntry's
     * codes, so equal numbers there mean different operations.
     */
    static final int opAdd = 0;
    static final int opSubtract = 1;
    static final int opMultiply = 2;
    static final int opDivide = 3;
    static final int opMod = 4;
    static final int opRangeCheck = 5;
    static final int opRangeSet = 6;

    // Constructor

    public StaticRules(ConfigAccess menus)
    {
        super(null);
        this.menus = menus;
    }


    // Set product type and OEM

    public void setPlatform(String productType, String oem)
    {
        this.productType = productType;
        this.oem = oem;
    }

    /**
     * Expects at least two elements: index 0 is the product type and index 1 the OEM. A shorter
     * array throws ArrayIndexOutOfBoundsException.
     */
    public void setPlatform(String[] platform)
    {
        productType = platform[0];
        oem = platform[1];
        setPlatform(productType, oem);
    }

    //  Parse rule string

    public void parseRules(String rules)
    {
        // An empty string adds nothing. Each token between the separators in the literal below
        // becomes one RuleEntry, and entries that parse to NOP are dropped instead of stored.
        if (rules.length() > 0)
        {
            StringTokenizer lines = new StringTokenizer(rules,"\17");
            RuleEntry entry;
            while (lines.hasMoreTokens())
            {
                entry = new RuleEntry();
                // parseLine reads at least two whitespace tokens, so a blank or one-word line
                // throws NoSuchElementException out of this loop.
                entry.parseLine(lines.nextToken());
                if (!entry.isNop())
                    rulesList.add(entry);
            }
        }
    }


    // Load rules from default file

    public void loadDefaultRules()
    {
        try
        {
            // The file is read with checkVersion false, so a rules file of any version is accepted
            // here.
            FileInputStream is = new FileInputStream(ProductFrame.ppmHome + fileSeparator + "default_rules.xml");
            readRules(is, false);
            is.close();
        }
        catch (IOException e)
        {
            System.out.println("Error reading static rules file");
        }
    }



    // Return rule count

    public int getRuleCount()
    {
        return rulesList.size();
    }



    // Load rules
    
    public void loadRules(File rulesfile)
    {
    	// Every child of the root becomes a RuleEntry, whatever its element name. Missing
    	// attributes keep the entry defaults: tag "", NOP, value 0, strValue "". Unlike
    	// parseRules, NOP entries are kept here.
    	Document doc = null;
    	
		try {
			
			// Parse the input file without resolving external entities
			SAXBuilder sb = new SAXBuilder();
			// External general and parameter entities are switched off, so the parser does not
			// pull in outside content named by the file.
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			doc = sb.build(rulesfile);
			
			// Get the rules element
			Element root = doc.getRootElement();
			
			// Iterate over the children
			Iterator itr = root.getChildren().iterator();
			while (itr.hasNext()) {
				
				Element e = (Element) itr.next();
				RuleEntry rule = new RuleEntry();
				
				// Set the attributes
				if (e.getAttribute("tag") != null) {
					rule.tag = e.getAttributeValue("tag");
				}				
				if (e.getAttribute("operation") != null) {
					// An unknown operation name maps to 0, which is opNop.
					rule.operation = rule.operationCode(e.getAttributeValue("operation"));
				}
				if (e.getAttribute("value") != null) {
					// Read as decimal, unlike the hexadecimal of parseLine. A non-numeric value
					// throws NumberFormatException, which neither catch clause handles.
					rule.value = Integer.parseInt(e.getAttributeValue("value"));
				}
				if (e.getAttribute("strValue") != null) {
					rule.strValue = e.getAttributeValue("strValue");
				}	
				
				// Load the rule into the rulesList
				rulesList.addElement(rule);
				
			}

		} catch (JDOMException jde) {
			System.out.println(jde.getMessage());
		} catch (IOException ioe) {
			System.out.println(ioe.getMessage());
		}

    }
    
    // Export the rules list into a DOM document
    
    public Document toDocument() {

		// Produces the shape loadRules reads back. For example, an entry with tag "X", opSet and
		// value 31 becomes a Rule element with tag "X", operation "Set" and value "31", and
		// loadRules restores it as the same entry.
		Element root = new Element("DynamicRules");
		Document doc = new Document(root);
    	Element parent = doc.getRootElement();
    	
		for (int i = 0; i < rulesList.size(); i++) {
			RuleEntry rule = (RuleEntry) rulesList.elementAt(i);
			
			// Add rule as child of the rules element
			Element e = new Element("Rule");
			
			// Set the attributes
			e.setAttribute("tag", rule.tag);
			e.setAttribute("operation", rule.operationName(rule.operation));
			// A non-empty strValue is written in place of value, so text entries lose their
			// numeric field on export.
			if (rule.strValue.length() > 0) {
				e.setAttribute("strValue", rule.strValue);
			} else {
				e.setAttribute("value", Integer.toString(rule.value));
			}
			
			// Add element as child of the rules element
			parent.addContent(e);
		}

		// Return the document
		return doc;
    	
    }
    
    // Apply rules in list
    
    public void applyRules(boolean setDefaults)
    {
        RuleEntry rule;

        // Entries are applied in list order. With setDefaults only opDefault entries act;
        // otherwise each entry runs access, then min/max, then text.
        for (int i=0; i<rulesList.size(); i++)
        {
            rule = (RuleEntry)rulesList.elementAt(i);
            if(setDefaults) {
                rule.applyDefault();
            } else {
                rule.applyAccess();
                rule.applyMinMax();
                rule.applyText();
            }
        }

    }


    // *********************************************************************************
    // JavaAPI for XML Binding Implementation
    // *********************************************************************************

    public boolean readRules(InputStream is, boolean checkVersion)
    {
    	boolean handled = false;
    	
    	try {
        	// The class's own loader is passed so the binding classes are found on the same
        	// classpath as this class.
        	jaxbContext = JAXBContext.newInstance(
        			StaticRules.rulesPackage, 
        			this.getClass().getClassLoader());
			Unmarshaller unmar = jaxbContext.createUnmarshaller();
			rules =  (ConfigurationRules)unmar.unmarshal(is);
			
			// The check runs only when asked. On rejection the method returns false, but rules has
			// already been replaced and nothing has been registered.
			if(checkVersion && !isVersionSupported()) {
				return false;
			}
			
			// Run again here to fill version whether or not the check ran. A non-numeric major or
			// minor throws NumberFormatException out of readRules from this call.
			parseVersion();
			ProductFrame.appendErrorMessage("Using Static Rules Version " + version + "\n");

			// Registration adds to rulesByTag, initRules and tagGroups without clearing them, so a
			// second successful readRules adds to the first one's rules.
			applyRootChoices();
			
			// XXX: everything seemed ok
			handled = true;
		} catch (JAXBException e) {
			System.out.println("JAXB: Cannot parse static rules: " + e);
		}
		
		// True only when unmarshalling, the optional version check and registration all finished
		// without a JAXBException.
		return handled;
    }
	
	/**
	 * Compares the file's version with the minimum taken from system property SRULES_VERSION, or
	 * "1.0" when unset. With a file version of 1.2 and no property, 1.2 >= 1.0 gives true. A
	 * non-numeric property, or a file with no RulesVersion, gives false.
	 */
	private boolean isVersionSupported() {
		boolean result = false;
		
		try {
			float rulesVersion = parseVersion();
			float supported = Float.parseFloat(System.getProperty("SRULES_VERSION", StaticRules.defaultVersion));
			result = (rulesVersion >= supported);
		} catch (NumberFormatException e) {
		}
		
		return result;
	}
    
	/**
	 * Builds the text from the integer values of major and minor, so major 1 and minor 02 give
	 * "1.2". Major 1 and minor 10 give "1.10", which parses to 1.1 and so compares below 1.2. With
	 * several RulesVersion choices the last one wins; with none the result is 0.
	 */
	private float parseVersion() {
		float result = 0.0f;
		
		Iterator iterator = rules.getRootChoices().listIterator();
	    while (iterator.hasNext()) {
	        Object choice = iterator.next();
	        if(choice instanceof ConfigurationRulesType.RulesVersion) {
	        	ConfigurationRulesType.RulesVersion rulesVersion = (ConfigurationRulesType.RulesVersion) choice;
	        	version = (Integer.parseInt(rulesVersion.getMajor())) +
	        		"." +
	        		(Integer.parseInt(rulesVersion.getMinor()));
        		try {
                	result = Float.parseFloat(version);
        		} catch (NumberFormatException e) {
        		}
	        }
	        
	    }
	    
	    return result;
	}
	
	/**
	 * Marshals the currently loaded rules to a new temporary file named with prefix static_rules
	 * and the default suffix. The caller gets the file and must delete it.
	 */
	public File writeTempRulesFile() {
		File f = null;
		FileOutputStream fos = null;
		
		// Nothing has been loaded when the context is missing, so null is returned.
		if(jaxbContext == null) {
			return f;
		}
		
		try {
			f = File.createTempFile("static_rules", null);
			fos = new FileOutputStream(f);
		} catch(Exception e) {
			System.out.println("Error: Could not create a temporary static rules file " + e); 
			return null;
		}
		
		// A marshalling failure is only printed, and the file is still returned, possibly empty or
		// partial.
		try {
			Marshaller marshaller = jaxbContext.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, new Boolean(true));
			marshaller.marshal(rules, fos);
		} catch (JAXBException e) {
			System.out.println("JAXB: Cannot marshall static rules: " + e);
		}

		// close the file handle
		try {
			fos.close();
		} catch(IOException e) {}
		
		return f;
	}

    /**
     * True once unmarshalling has succeeded, even if the version check then rejected the rules.
     */
    public boolean isLoaded() {
        return (rules != null);
    }
    
    @SuppressWarnings("unchecked")
    ConfigurationRulesType.Rule findRule(Iterator iterator) {
        while (iterator.hasNext()) {
            ConfigurationRulesType.Rule rule = (ConfigurationRulesType.Rule)iterator.next();
            if(rule instanceof ConfigurationRulesType.Rule) {
				return rule;
            }
        }
        return null;
    }
    
    /**
     * Sets the case first because every rule choice reads caseIndex, then replays each init rule
     * against that case.
     */
    public void setCaseIndex(int id) {
        caseIndex = id;
        ListIterator iterator = initRules.listIterator();
        while(iterator.hasNext()) {
            Object rule = iterator.next();
            applyRuleChoices(rule);
        }
    }
    
    /**
     * Runs every rule registered for the menu's tag, in registration order. Returns false when
     * none are registered and true when at least one ran.
     */
    boolean applyMenuRules(PmaCfgMenu menu) {
        boolean matched = false;
        Object rules = rulesByTag.get(menu.getTag());
        if(rules == null) return matched;

        if(rules instanceof Vector) {
            ListIterator iterator = ((Vector)rules).listIterator();
            while(iterator.hasNext()) {
                Object rule = iterator.next();
                applyRuleChoices(rule);
                matched = true;
            }
        } else {
            applyRuleChoices(rules);
            matched = true;
        }
        
        return matched;
    }

    // Apply menu rules

	public boolean applyMenuRulesIfMatched(PmaCfgMenu menu, int id) {
		boolean result;
		caseIndex = id;
		result = applyMenuRules(menu);
		if (result)
			applyRules(false);
		return result;
	}

	public void applyMenuRulesFor(PmaCfgMenu menu, int id) {
		caseIndex = id;
		if (applyMenuRules(menu))
			applyRules(false);
	}

	// the menus call these forms when a value steps (as CfgExtRules); the rules held here apply
	public boolean update(PmaCfgMenu menu, int id) {
		return applyMenuRulesIfMatched(menu, id);
	}

	public void updateOne(PmaCfgMenu menu, int id) {
		applyMenuRulesFor(menu, id);
	}

    // Rules
    
    @SuppressWarnings("unchecked")
    void applyRootChoices() {
        // Only Rule and Tags choices act here; RulesVersion and other choice types are skipped.
        // Tag groups are looked up only when a menu choice runs, so a Tags element may follow the
        // rules that use it.
        ListIterator iterator = rules.getRootChoices().listIterator();
        while(iterator.hasNext()) {
            Object rule = iterator.next();
            if(rule instanceof ConfigurationRulesType.Rule) {
				applyRule((ConfigurationRulesType.Rule)rule);
            } else if(rule instanceof ConfigurationRulesType.Tags) {
                applyTags((ConfigurationRulesType.Tags)rule);
            }
        }
    }
    
    /**
     * Registers the rule rather than applying it. Only rules whose Platform choices match the
     * current product type and OEM are kept, so a rule with no Platform choice is never stored.
     */
    void applyRule(ConfigurationRulesType.Rule rule) {
        if(rule == null) return;
        
		if(matchesPlatform(rule, productType, oem)) {
			if(rule.getTag() != null) {
                PmaCfgMenu menu = menus.getMenu(rule.getTag());
                // Flags the menu as having rules when the tag names a known menu; the rule is
                // filed under the tag even when no such menu exists.
                if(menu != null) menu.fHasRules = true;
                
                // add the rule to the table
                Object var = rulesByTag.get(rule.getTag());
                // The first rule for a tag is stored directly; a second one turns the entry into a
                // Vector of both, and later ones are appended to it.
                if(var == null) {
                    rulesByTag.put(rule.getTag(), rule);
                } else {
                    if(var instanceof ConfigurationRulesType.Rule) {
                        Vector list = new Vector();
                        list.addElement(var);
                        list.addElement(rule);
                        rulesByTag.put(rule.getTag(), list);
                    } else if(var instanceof Vector) {
                        ((Vector)var).addElement(rule);
                    }
                }
            }
		    
			// keep track of the init rules
		    if(rule.getInit() != null) {
			    // The init flag is tested independently of the tag, so an init rule without a tag
			    // is still replayed by setCaseIndex.
			    if(rule.getInit().equals("true")) {
			        initRules.add(rule);
			    }
		    }
		}
	}

    /**
     * The tag list is split on whitespace. A later Tags element with the same name replaces the
     * earlier group.
     */
    void applyTags(ConfigurationRulesType.Tags tag) {
        if(tag == null) return;
        Vector list = new Vector();
        StringTokenizer tokens = new StringTokenizer(tag.getValue());
        while(tokens.hasMoreTokens()) {
            list.addElement(tokens.nextToken());
        }
        
        tagGroups.put(tag.getName(), list);        
    }
	    
	/**
	 * A missing or non-numeric string gives -1, the same as an explicit "-1", and callers treat
	 * any negative result as "no value": "2.5" gives 2.5, "abc" gives -1.
	 */
	float parseFloatValue(String value) {
	    float newValue = -1f;
	    if(value != null) {
            try {
                newValue = Float.parseFloat(value);
            } catch (NumberFormatException e) {}
	    }
	    return  newValue;
	}
    /**
     * Same convention as parseFloatValue: null or non-numeric input yields -1.
     */
    int parseIntValue(String value) {
        int newValue = -1;
        if(value != null) {
            try {
                newValue = Integer.parseInt(value);
            } catch (NumberFormatException e) {}
        }
        return  newValue;
    }

    /**
     * Accepts a top-level rule or a rule nested in a select; any other object, or null, returns
     * without doing anything. Choices run in document order, and defaultValue set by an earlier
     * select is still in force for later choices that lack a value. Platform choices and unknown
     * types are skipped.
     */
    @SuppressWarnings("unchecked")
    void applyRuleChoices(Object rule) {
        RuleType.Menu menu = null;
        SelectType.Select select = null;
        List list = null;

        // Cleared before anything else, so "*" variables never carry from one rule into the next.
        variables.clear();
        if(rule instanceof ConfigurationRulesType.Rule) {
            list =  ((ConfigurationRulesType.Rule)rule).getRuleChoices();
        } else if(rule instanceof SelectType.Rule) {
            list =  ((SelectType.Rule)rule).getRuleChoices();
        }
        if(rule == null) return;
        if(list == null) return;
                
        ListIterator iterator = list.listIterator();
        while(iterator.hasNext()) {
            Object element = iterator.next();
            if(element instanceof RuleType.Menu) {
                applyMenuChoice((RuleType.Menu)element);
            } else if(element instanceof RuleType.Select) {
                applySelect(element);
            } else if(element instanceof RuleType.Annotate) {
                applyAnnotate((RuleType.Annotate)element);
            } else if(element instanceof RuleType.Multiply) {
                applyMultiply((RuleType.Multiply)element);
            } else if(element instanceof RuleType.Divide) {
                applyDivide((RuleType.Divide)element);
            } else if(element instanceof RuleType.Add) {
                applyAdd((RuleType.Add)element);
            } else if(element instanceof RuleType.Subtract) {
                applySubtract((RuleType.Subtract)element);
            } else if(element instanceof RuleType.Mod) {
                applyMod((RuleType.Mod)element);
            } else if(element instanceof RuleType.RangeCheck) {
                applyRangeCheck((RuleType.RangeCheck)element);
            } else if(element instanceof RuleType.RangeSet) {
                applyRangeSet((RuleType.RangeSet)element);
            }
        }
    }
    
    /**
     * Targets are the members of the named group plus the single tag. A group name not in
     * tagGroups adds nothing, so only the single tag is used.
     */
    void applyMenuChoice(RuleType.Menu menuChoice) {
        String tags = null;
        String tag = null;
        Vector menuTags = new Vector();
        String hide = null;
        String hideDown = null;
        String defeat = null;
        String advanced = null;
        String value = null;
        String type = null;
        float newValue = -1f; 
        int intValue = -1;
        
        if(menuChoice == null) return;
        tags = menuChoice.getTags();
        if(tags != null) {
            // A copy of the stored group is taken, so adding the single tag leaves the group as it
            // is.
            if(tagGroups.containsKey(tags)) {
                menuTags = new Vector((Vector)tagGroups.get(tags));
            }
        }
        tag = menuChoice.getTag();
        if(tag != null) {
            menuTags.addElement(tag);
        }
        hide = menuChoice.getHide();
        hideDown = menuChoice.getHideDown();
        defeat = menuChoice.getDefeat();
        advanced = menuChoice.getAdvanced();
        value = menuChoice.getValue();
        type = menuChoice.getType();
        PmaCfgMenu menu;
        Iterator iterator = menuTags.iterator();
 
        // Only the first nested select runs. It must run before the value is parsed so that its
        // case value can serve as the fallback below.
        if(menuChoice.getSelect().size() > 0) {
            applySelect((SelectType)menuChoice.getSelect().get(0));
        }

        // An attribute value wins when it is non-negative; otherwise the select's defaultValue is
        // used, which is still -1 when no select picked one.
        newValue = parseFloatValue(value);
        if(newValue < 0) {
            newValue = defaultValue;
        }

        while(iterator.hasNext()) {
            tag = (String)iterator.next();
            menu = menus.getMenu(tag);
            // hide takes precedence: when both hide and hideDown are present, only hide is
            // applied. Each flag is true only for the exact text "true".
            if(menu != null && hide != null) 
                menu.setHide(caseIndex, hide.equals("true"));
            else if(menu != null && hideDown != null)
                menu.setHideDown(caseIndex, hideDown.equals("true"));
            if(menu != null && defeat !=null) 
                menu.setDefeat(defeat.equals("true"));
            if(menu != null && advanced !=null) 
                menu.setAdvanced(caseIndex, advanced.equals("true"));
            if(menu != null && type !=null) {
                // The float is truncated toward zero, so 3.9 gives 3. A negative result means no
                // value was found, and the type setting is skipped. Type names other than setting,
                // default, min and max are ignored.
                intValue = new Float(newValue).intValue();
                if(intValue >= 0) {
                    if(type.equals("setting")) {
                        menu.setSetting(caseIndex, intValue);
                    } else if(type.equals("default")) {
                        menu.setDefault(intValue);
                    } else if(type.equals("min")) {
                        menu.setMin(caseIndex, intValue);
                    } else if(type.equals("max")) {
                        menu.setMax(caseIndex, intValue);
                    }
                }
            }
        }
    }

    /**
     * Handles the three node shapes the schema produces. Any other non-null object fails the
     * SelectType cast with ClassCastException.
     */
    void applySelect(Object selectNode) {
        RuleType.Select ruleSelect = null;
        SelectType.Select select = null;
        SelectType selectType = null;
        String selectValue = "";
        List list = null;
        
        if(selectNode == null) return;

        if(selectNode instanceof RuleType.Select) {
            ruleSelect = (RuleType.Select)selectNode;
            selectValue = ruleSelect.getTag();
            list =  ruleSelect.getSelectChoices();
        } else if(selectNode instanceof SelectType.Select) {
            select = (SelectType.Select)selectNode;
            selectValue = select.getTag();
            list = select.getSelectChoices();
        } else {
            selectType = (SelectType)selectNode;
            selectValue = selectType.getTag();
            list = selectType.getSelectChoices();
        }

        int selection = 0;
        // Reset on every select, so a select that matches nothing leaves no default behind.
        defaultValue = -1f;
        // The current value of the menu named by the select's tag, at the current case, is used as
        // a zero-based child index.
        selection = menus.getValue2(selectValue, caseIndex);
        // With no children, a positive menu value becomes the default itself: a value of 7 gives
        // defaultValue 7, while 0 leaves it at -1.
        if(selection > 0 && list.size() == 0)
            defaultValue = selection;
        
        // A negative or too-large selection picks nothing. A Rule child runs through
        // applyRuleChoices, which clears variables.
        if(selection >= 0 && selection < list.size()) {
            Object selectionObject = list.get(selection);
            if(selectionObject instanceof SelectType.Case) {
                    applyCase((SelectType.Case)selectionObject);
            } else if(selectionObject instanceof SelectType.Select) {
                    applySelect(selectionObject);
            } else if(selectionObject instanceof SelectType.Rule) {
                    applyRuleChoices(selectionObject);
            }
        }
    }

    void applyCase(SelectType.Case selectCase) {
        if(selectCase == null) return;
        // Nested selects run first; then the case's own value overwrites whatever default they
        // set. A case without a value therefore leaves defaultValue at -1.
        ListIterator iterator = selectCase.getSelect().listIterator();
        while(iterator.hasNext()) {
            applySelect(iterator.next());
        }
        defaultValue = parseFloatValue(selectCase.getValue());
    }
    
    /**
     * Adds each text of the annotation to the tagged menu under a language index. A missing tag or
     * an unknown menu does nothing.
     */
    void applyAnnotate(RuleType.Annotate annotate) {
        String tag = null;
        TextType text = null;
        
        tag = annotate.getTag();
        if(tag == null) return;
        PmaCfgMenu menu = menus.getMenu(tag);
        if(menu == null) return;

        List list = annotate.getText();
        if(list == null) return;
        ListIterator iterator = list.listIterator();
        while(iterator.hasNext()) {
            text = (TextType)iterator.next();
            // Language names not listed below keep index 0, and the comparisons are
            // case-sensitive.
            int language = 0;
            if(text.getLang().equals("Dutch")) {
                language = 5;
            } else if(text.getLang().equals("French")) {
                language = 2;
            } else if(text.getLang().equals("German")) {
                language = 3;
            } else if(text.getLang().equals("Italian")) {
                language = 1;
            } else if(text.getLang().equals("Portuguese")) {
                language = 6;
            } else if(text.getLang().equals("Spanish")) {
                language = 4;
            } else if(text.getLang().equals("Vietnamese")) {
                language = 7;
            
            } else if(text.getLang().equals("Polish")) {
            	    
                language = 8;
        	}  
            
            menu.addAnnotation(language, text.getValue());
        }
    }
    
    /**
     * Reads a source (a menu value at the current case, or a "*" variable), combines it with the
     * rule's value, and writes the result to a destination menu or variable. Range operations
     * instead compare or set limits using the menus' decimal places.
     */
    void applyArithmetic(int operation, SrcDstType srcDst) {     
        PmaCfgMenu srcMenu = null;
        PmaCfgMenu dstMenu = null;
        String src = srcDst.getSrc();
        String dst = srcDst.getDst();
        String value = null;
        float newValue = -1f;
        int lOPvar = -1;
        float temp = 0f;
        int i;
        float flTemp;
        float k;
        int m;
        int n;

        int loops = 0;
        int scaleUp = 0;
        boolean matches = true;
                
        // Runs the attached select first so that defaultValue is ready as the fallback value.
        applySelect(srcDst.getSelect());
        
        srcIsVariable = false;
        dstIsVariable = false;
        // A leading "*" marks a variable name and is stripped. The stripped name is still looked
        // up as a menu below, but the variable flags decide which path is used.
        if(src.indexOf("*") == 0) {
            src = src.substring(1, src.length());
            srcIsVariable = true;
        }
        if(dst.indexOf("*") == 0) {
            dst = dst.substring(1, dst.length());
            dstIsVariable = true;
        }


        srcMenu = menus.getMenu(src);
        dstMenu = menus.getMenu(dst);
        value = srcDst.getValue();

        newValue = parseFloatValue(value);
        if(newValue < 0) newValue = defaultValue;

        // For the four basic operations and mod, a negative value (from both the attribute and the
        // selected default) skips the whole operation. A source or destination menu that does not
        // exist skips every operation, unless it is a "*" variable of a non-range operation.
        boolean rangeOp = (operation == opRangeCheck || operation == opRangeSet);
        if(!rangeOp)   {
            if(newValue < 0) matches = false;
            }
        if((srcMenu == null && (rangeOp || !srcIsVariable)) || (dstMenu == null && (rangeOp || !dstIsVariable))) matches = false;
            
        if(!matches) {
        }
        else {

            // A variable holding non-numeric text prints a stack trace and leaves the source at 0.
            if(srcIsVariable) {
                try {
                        temp = Float.parseFloat((String)variables.get(src));
                }
                catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                }
            }
            else {
                temp = (float)srcMenu.getValue(caseIndex);
            }

            switch (operation) {
                case opAdd:
                    // Float arithmetic. For example, a source of 40 with Multiply value 2.5 gives
                    // 100. Dividing by a value of 0 gives infinity, which the int conversion below
                    // turns into Integer.MAX_VALUE.
                    temp += newValue;
                    break;
                case opSubtract:
                    temp -= newValue;
                    break;
                case opMultiply:
                    temp *= newValue;
                    break;
                case opDivide:
                    temp /= newValue;
                    break;
                case opMod:
                    temp %= newValue;
                    break;
                // Range operations ignore the rule value; they work only from the source and
                // destination menus, which must both exist.
                case opRangeCheck:
                    //find number of places after decimal pointS
                    m = srcMenu.getDecimalPlaces();
                    n = dstMenu.getDecimalPlaces();
                    if(m>n) {
                        loops = m-n;
                        scaleUp = 0;
                    }
                    else if(n>m){
                        loops = n-m;
                        scaleUp = 1;
                    }

                    // Truncated to int before scaling, so scaling down uses integer division: 1234
                    // with 3 source places and 1 destination place becomes 12.
                    i = new Float(temp).intValue();
                    lOPvar = dstMenu.getValue(caseIndex);
                    // Brings the source to the destination's decimal places, ten per place. A
                    // source with 1 place and a destination with 3 give loops 2 and scaleUp 1, so the
                    // source is multiplied by 100; with more places on the source it is divided.
                    // With equal places loops stays 0 and nothing is scaled.
                    for(k=0;k<loops;k++) {
                        if(scaleUp == 1) i *= 10;
                        else i /= 10;
                    }

                    // With a source of 5 and equal places: a destination of 6 (one above) is reset
                    // to its minimum; a destination of 9, or one at its maximum, becomes 5; a
                    // destination of 3 stays 3.
                    if(lOPvar == (i+1)) lOPvar = dstMenu.lMin[caseIndex];                
                    else if((lOPvar > i) || (lOPvar == dstMenu.lMax[caseIndex])) lOPvar = i;
                    // The integer result then goes through the common destination write below;
                    // rounding an integer there leaves it unchanged, since 5 + 0.5 truncates back
                    // to 5.
                    temp = new Integer(lOPvar).floatValue();                
                    break;

                case opRangeSet:
                    //find number of places after decimal pointS
                    m = srcMenu.getDecimalPlaces();
                    n = dstMenu.getDecimalPlaces();

                    if(m>n) {
                        loops = m-n;
                        scaleUp = 0;
                    }
                    else if(n>m){
                        loops = n-m;
                        scaleUp = 1;
                    }
                    // Unlike the range check, scaling is done on the float, so fractions survive
                    // until the final truncation. A source of 25 with 0 places and a destination
                    // with 2 places gives 2500.
                    for(flTemp=0;flTemp<loops;flTemp++) {
                        if(scaleUp == 1) temp *= 10;
                        else temp /= 10;
                    }

                    // Only "min" and "max" change anything. The destination's value is never
                    // written here, because the method returns before the common write.
                    String type = srcDst.getType();
                    if(type.equals("min")) {
                        dstMenu.setMin(caseIndex, new Float(temp).intValue());
                    } else if(type.equals("max")) {
                        dstMenu.setMax(caseIndex, new Float(temp).intValue());
                    }
                    return;
            }

            // A variable receives text such as "100.0", which a later "*" source parses back.
            if(dstIsVariable) {
                variables.put(dst, Float.toString(temp));
            } else {
                // Rounds half away from zero only when truncate is exactly "false": 2.5 gives 3
                // and -2.5 gives -3. Any other value truncates, so 2.5 gives 2.
                if(srcDst.getTruncate().equals("false")) {
                    if(temp > 0) temp += 0.5;
                    else temp -= 0.5;
                }
                dstMenu.setValue(new Float(temp).intValue(), caseIndex);
            }
        }
    }
    
    /**
     * Each wrapper passes its element, viewed through its src, dst, value and select fields, to
     * applyArithmetic with the matching operation code.
     */
    void applyMultiply(RuleType.Multiply multiply) {
        applyArithmetic(opMultiply, (SrcDstType)multiply);
    }
    void applyDivide(RuleType.Divide divide) {
        applyArithmetic(opDivide, (SrcDstType)divide);
    }
    
    void applyAdd(RuleType.Add add) {
        applyArithmetic(opAdd, (SrcDstType)add);
    }
    
    void applySubtract(RuleType.Subtract subtract) {
        applyArithmetic(opSubtract, (SrcDstType)subtract);
    }
    
    void applyMod(RuleType.Mod mod) {
        applyArithmetic(opMod, (SrcDstType)mod);
    }
    
    void applyRangeCheck(RuleType.RangeCheck rangeCheck) {
        applyArithmetic(opRangeCheck, (SrcDstType)rangeCheck);
    }

    void applyRangeSet(RuleType.RangeSet rangeSet) {
        applyArithmetic(opRangeSet, (SrcDstType)rangeSet);
    }
    
    @SuppressWarnings("unchecked")
    boolean matchesPlatform(ConfigurationRulesType.Rule rule, String productType, String oem) {
		ListIterator iterator = rule.getRuleChoices().listIterator();
		while(iterator.hasNext()) {
		    Object choice = iterator.next();
		    if(choice instanceof RuleType.Platform) {
		        if(((RuleType.Platform)choice).getType().equals(productType) &&
					((RuleType.Platform)choice).getOem().equals(oem)) {
						return true;
					}
		    }
		}
		
		return false;
    }

    // Rule entry structure

    private class RuleEntry
    {
        /**
         * Operation codes for the simple rule list, numbered independently of the outer class's
         * arithmetic codes.
         */
        public static final int opNop       = 0;
        public static final int opReset     = 1;
        public static final int opSet       = 2;
        public static final int opDefault   = 3;
        public static final int opSetMaximum = 4;
        public static final int opSetMinimum = 5;
        public static final int opSubPartialText = 6;
        public static final int opSubAllText = 7;

        public String tag = "";         // Menu tag
        public int operation = opNop;       // Operation (opSet, etc)
        public int value = 0;           // Value
        public String strValue = "";    // String value

        private boolean verbose = false;



        // Parse line and set entry fields - Line form: <tag><opstring><value>,
        // where opstring are ".r", ".s", ".d", ".m", ".n", ".v", ".t": and <value> is hex,
        // or text for ".v" and ".t"

        public void parseLine(String line)
        {
            // strValue is cleared so that each line decides afresh whether a numeric value
            // follows. Tokens are split on whitespace, so ".v" and ".t" text is a single word. For
            // example, "TAG .s 1F" gives opSet with value 31, and "TAG .v abc" gives strValue
            // "abc".
            strValue = "";
            StringTokenizer tokens = new StringTokenizer(line);
            tag = tokens.nextToken();
            String op = tokens.nextToken();
            // An unknown operation string leaves the operation at its current value, opNop on a
            // fresh entry, so parseRules drops that line.
            if (op.equals(".s")) operation = opSet;
            if (op.equals(".r")) operation = opReset;
            if (op.equals(".d")) operation = opDefault;
            if (op.equals(".m")) operation = opSetMaximum;
            if (op.equals(".n")) operation = opSetMinimum;
            if (op.equals(".v")) {
                operation = opSubPartialText;
                strValue = tokens.nextToken();
            }
            if (op.equals(".t")) {
                operation = opSubAllText;
                strValue = tokens.nextToken();
            }
            if(strValue.length() == 0) {
                try {
                    // Parsed as a long and cast, so values above 7FFFFFFF keep their low 32 bits:
                    // "FFFFFFFF" gives -1. A bad value is only reported and leaves value
                    // unchanged; a missing token throws NoSuchElementException.
                    value = (int) Long.parseLong(tokens.nextToken(),16);
                } catch (NumberFormatException e) {
                    System.out.println("Bad hexadecimal value received in " + line);
                }
            }
        }


        // Function to return name of given operation

        public String operationName(int op)
        {
            // Inverse of operationCode. Unknown codes give "NOP", which operationCode maps back to
            // 0 because unmatched names yield 0.
            String name = "";
            switch(op)
            {
                case opReset:           name = "Reset"; break;
                case opSet:             name = "Set"; break;
                case opDefault:         name = "Default"; break;
                case opSetMaximum:      name = "SetMaximum"; break;
                case opSetMinimum:      name = "SetMinimum"; break;
                case opSubPartialText:  name = "SubPartialText"; break;
                case opSubAllText:      name = "SubAllText"; break;
                default:                name = "NOP";
            }
            return name;
        }
        public int operationCode(String name)
        {
            int opCode = 0; 
            if(name.equals("Reset")) {
                opCode = opReset;
            } else if(name.equals("Set")) {
                opCode = opSet; 
            } else if(name.equals("Default")) {
                opCode = opDefault; 
            } else if(name.equals("SetMaximum")) {
                opCode = opSetMaximum; 
            } else if(name.equals("SetMinimum")) {
                opCode = opSetMinimum; 
            } else if(name.equals("SubPartialText")) {
                opCode = opSubPartialText; 
            } else if(name.equals("SubAllText")) {
                opCode = opSubAllText; 
            }
            return opCode;
        }
        

        // Return true if line is NOP

        public boolean isNop()
        {
            return (operation == opNop);
        }


        // Apply default operation

        public void applyDefault()
        {
            PmaCfgMenu menu;

            // Only opDefault entries act. A menu set by the feature file is left alone, and only
            // case 0 of lValue is written.
            if (operation == opNop) return;
            if (operation == opDefault)
            {
                menu = menus.getMenu(tag);
                if (menu == null) return;
                if(menu.setByFeatureFile())
                    return;
                if (verbose) System.out.println("DynRule " + tag + ":" + operationName(operation) + ":" + value);
                menu.lValue[0] = value;
            }
        }
        
        public void applyText()
        {
            PmaCfgMenu menu;

            // Each of the first nine messages has its first "%vs" replaced. Each run consumes one
            // placeholder, so applying the list again fills the next "%vs" in the same message.
            // strValue is a replacement string, so "$" and backslash in it are interpreted by
            // replaceFirst.
            if (operation == opNop || operation == opDefault) return;
            menu = menus.getMenu(tag);
            if (menu == null) return;
            if(operation == opSubPartialText) {
                if (verbose) System.out.println("DynRule " + tag + ":" + operationName(operation) + ":" + strValue);
                String tempTxt = "";
                for (int i=0; i<9; i++) {
                    tempTxt = menu.pchMessage[i].replaceFirst("%vs", strValue);
                    menu.pchMessage[i] = tempTxt;
                }
            } else if(operation == opSubAllText) {
                if (verbose) System.out.println("DynRule " + tag + ":" + operationName(operation) + ":" + strValue);
                for (int i=0; i<9; i++) {
                    menu.pchMessage[i] = strValue;
                }
            }
        }

        public void applyMinMax()
        {
            PmaCfgMenu menu;

            // Only case 0 of the limit arrays is written.
            if (operation == opNop || operation == opDefault) return;
            menu = menus.getMenu(tag);
            if (menu == null) return;
            if (operation == opSetMaximum) {
                if (verbose) System.out.println("DynRule " + tag + ":" + operationName(operation) + ":" + value);
                menu.lMax[0] = value;
            } else if(operation == opSetMinimum) {
                if (verbose) System.out.println("DynRule " + tag + ":" + operationName(operation) + ":" + value);
                menu.lMin[0] = value;
            }
        }

        /**
         * Reset clears the value's bits in every access word and Set ORs them in: a word of 0x07
         * with value 0x02 becomes 0x05 on Reset, and with value 0x08 becomes 0x0F on Set. Other
         * operations leave the bits alone but still recompute fFeature.
         */
        public void applyAccess() {
         
            PmaCfgMenu menu;
            if(operation == opNop || operation == opDefault) 
                return;
            menu = menus.getMenu(tag);
            if(menu == null)
                return;
            if(menu.setByFeatureFile())
                return;
                if(verbose) 
                System.out.println("DynRule " + tag + ":" + operationName(operation) + ":" + value);
            for(int i=0; i < menu.fAccess.length; i++) {
                if(operation == opReset) {
                    menu.fAccess[i] = (menu.fAccess[i] & (~value));
                } else if(operation == opSet) {
                    menu.fAccess[i] = (menu.fAccess[i] | value);
                }
                // fFeature follows bit 0 of each word in turn, so after the loop it reflects the
                // last word only.
                if((menu.fAccess[i] & 0x01) == 1) {
                    menu.fFeature = true;
                } else {
                    menu.fFeature = false;
                }
            }
        }
    }
}

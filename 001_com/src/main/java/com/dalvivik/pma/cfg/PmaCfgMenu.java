package com.dalvivik.pma.cfg;

import com.dalvivik.pma.components.ControlCharNames;
import com.dalvivik.pma.session.PrinterSession;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StreamTokenizer;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Menu tag representing all objects in the tree, both
 * leaf and node.
 */
public class PmaCfgMenu implements ConfigConstants, Transferable, Serializable {
	class MenuLocation
	{
		byte   value = 0;
		int   start =0;
		int   end=0;
	}
	public Vector<MenuLocation> unicodeLocations = new Vector<MenuLocation>();

	/**
	 * Set the hex and unicode character indexes/values
	 */
	public void setLocation(byte pb,  int i, int j)  {
		MenuLocation mloc = (MenuLocation)new MenuLocation();
		mloc.value = pb;
		mloc.start = i;
		mloc.end = j;
		unicodeLocations.add(mloc);
	}
  public String           pchName = null;         // menu name
	public byte             menuType = 0;
	public int[]            fAccess = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	public String[]         pchMessage = new String[LANGUAGE_NAMES.length];
	public String[]         pchAnnotated = new String[LANGUAGE_NAMES.length];
	public boolean 					wNvmOffset = true;
  public boolean          fEditable = false;
	public boolean          fFeature = false;       // feature controlled menu
  public boolean          fHasFeatureFile = false; // feature file is loaded
  public boolean          fHasRules = false;      // menu has rules
  public boolean          fGetString;             // render values instead of placeholders
	public int[]            lValue = {0,0,0,0,0,0,0,0,0,0};
	public int	            iDecimal = 0;
	private char						decimalSeparator = '.';
	public int              lInc = 0;
	public int[]            lMin = {0,0,0,0,0,0,0,0,0,0};
	public int[]            lMax = {0,0,0,0,0,0,0,0,0,0};
  private boolean[]       advancedUserDisabled = {false,false,false,false,false,false,false,false,false,false};

	public int              iCount = 0;             // integers read
	public Vector           optionsMoved = new Vector();
	public Vector           optionsAdded = new Vector();
	public Vector           optionsRemoved = new Vector();
	public IntPair[] 				adjustedValue    = new IntPair[9];
	public IntPair[]				setToDefaultValue     = new IntPair[9];
	public IntPair[]				intDefaultBelowMin    = new IntPair[9];
	public IntPair[]				intDefaultAboveMax    = new IntPair[9];
	public IntPair        intMinDefaultChanged  = new IntPair();
	public IntPair        intMaxDefaultChanged  = new IntPair();
	public IntPair        incrementChanged      = new IntPair();
	public IntPair        defaultValueChanged   = new IntPair();
	public boolean				menuReplaced = false;
	public boolean				printerMigrationFailed = false;
	
	public IntPair				type_changed = new IntPair();	
	private int             activeCfgIndex=0;   // active configuration
				
	public int[]						lEnumeration;       // enumeration values
	public PmaCfgMenu       parent;             // menu's parent
	public Vector           children = null;    // menu's children menus
	public Vector           nodes = new Vector(1);// menu's tree nodes
	public Vector  					states = new Vector();

	public transient ConfigEditor  eMenu     = null;
	protected transient PrinterConfig2  dataModel   = null;

	// advance configuration migration status choices
	public static final int NO_CHANGE        = 0;
	public static final int MENU_ADDED       = 1;
	public static final int MENU_DELETED     = 2;
	public static final int MENU_REMOVED     = 3;
	public static final int MENU_CHANGED     = 4;
	public static final int MENU_PRINTER_MIGRATED= 5;
	public static final int MENU_MIGRATE_REPORT = 6;
	public static final int MENU_NEW 				= 7;
	public static final int OPTION_REMOVED   = 8;
	public static final int OPTION_ADDED     = 9;
	public static final int MENU_TYPE_CHANGED= 10;
	public static final int MENU_SETTINGS_CHANGED= 11;

	public static final DataFlavor INFO_FLAVOR =
	  new DataFlavor(PmaCfgMenu.class, "PSA Configuration Menu");
	static DataFlavor[] flavors = {INFO_FLAVOR};

	public int 							updateState = 0;
	String         tooltip  = null;

	private static final int CHAR_BUFFER_SIZE = 500;

  private static final boolean UNUSED_FLAG = false;

  /**
   * constructor
   */
  public PmaCfgMenu(String menuTag, PrinterConfig2 appConfig) {
    super();
    pchName = new String(menuTag);
    dataModel = appConfig;

    // initialize the migration value pairs
    for (int i=0; i<setToDefaultValue.length; i++)
    {
	    setToDefaultValue[i] = new IntPair();
	    adjustedValue[i] = new IntPair();
	    intDefaultBelowMin[i] = new IntPair();
	    intDefaultAboveMax[i] = new IntPair();
    }
  }

  /**
   * Enable editor application.
   */
  public void setEditorApplication(PrinterConfig2 handler) {
    dataModel = handler;
  }

  /**
   * Control the display of the menu.
   *
   * @param level
   * @param flag control display of this menu
   */
  public void setHide(int level, boolean flag) {
			// clear the bits
			fAccess[level] &= 0x010f;
			// set if required
			if (flag)
				fAccess[level] |= 0x0090;
	}

  /**
   * Control the display of the menu and all the sub menus.
   *
   * @param level
   * @param flag control display of this menu
   */
  public void setHideDown(int level, boolean flag) {
			/* clear the bits */
			fAccess[level] &= 0x010f;
			/* set if required */
			if (flag)
				fAccess[level] |= 0x00a0;
	}

  /**
   * Defeat the menu in all save areas.
   */
  public void setDefeat(boolean flag) {

	    for (int i = 0; i < fAccess.length; i++)
	    {
		    if (flag)
		    {
		        fAccess[i] |= (0x00000001); // defeat
		        fFeature = true;
		    }
		    else
		    {
		        fAccess[i] &= ~(0x00000001); //~defeat
		        fFeature = false;
		    }
	    }
	  }

  /**
   * Advanced menu.
   *
   * @param level
   * @param flag
   */
  public void setAdvanced(int level, boolean flag) {
			if (flag)
				fAccess[level] |= 0x0100;
			else
				fAccess[level] &= ~(0x0100);
	}

  /**
   * Set the menu's value.
   *
   * @param level
   * @param value
   */
  public void setSetting(int level, int value) {
			lValue[level] = value;
		}

  /**
   * Accessor methods.
   */
	public void setDefault(int level) {
		lValue[0] = level;
	}
	public void setMin(int level, int min) {
			lMin[level] = min;
	}
	public void setMax(int level, int max) {
			lMax[level] = max;
	}

  /**
   * Add identification to the menu.
   *
   * @param level
   * @param text
   */
  public void addAnnotation(int level, String text) {
    	pchAnnotated[level] = text;
    }

  /**
   * Find the value of a hex digit.
   *
   * @param c
   * @return short
   */
  private static short hexDigitValue(short c) {
	if (c >= 0x30 && c <= 0x39)
	    return (short) ((c & 0xff) - 0x30);
	else if (c >= 0x61 && c <= 0x66)
	    return (short) (10 + (c & 0xff) - 0x61);
	else if (c >= 0x41 && c <= 0x46)
	    return (short) (10 + (c & 0xff) - 0x41);
	else
	    return (short) 0;
    }

  /**
   * Render a formatted string from the language.
   *
   * @param level
   * @return String
   */
  private String renderText(int level)
  {
    char[] pchInfo;
    int i = 0;
    int j = 0;
    int v;
    char[] more = null;
    String temp = "";

    if (pchMessage[level] == null) {
	    pchInfo = pchName.toCharArray();
    }
    else {
	    pchInfo = pchMessage[level].toCharArray();
    }

    more = new char[pchInfo.length + 10];

    while (i < pchInfo.length) {
	    switch (pchInfo[i]) {
	    case '\\':
		    // an escape needs four more characters, otherwise stop here
		    try {
			    char peek = pchInfo[i + 4];
		    } catch (ArrayIndexOutOfBoundsException e) {
			    i = pchInfo.length;
			    continue;
		    }
		    ++i;
		    if (pchInfo[i] == '\\')
			    ++i;
		    switch(pchInfo[i]) {
		    case 'b':
			    --j;
			    break;
		    case 'f':
			    break;
		    case 'n':
			    more[j++] = ' ';
			    break;
		    case 'r':
			    j = 0;
			    break;
		    case 't':
			    while (j % 8 != 0)
				    more[j++] = ' ';
			    break;
		    case 'x':
			    ++i;
			    short sub = hexDigitValue((short) pchInfo[i++]);
			    sub = (short) ((sub << 4) + hexDigitValue((short) pchInfo[i]));
			    more[j++] = (char) ControlCharNames.toDisplayChar(sub);
			    break;
		    default:
			    more[j++] = pchInfo[i];
			    break;
		    }
		    ++i;
		    break;
	    case '%':
		    if (pchInfo[++i] == '-') // left justify
			    ++i;
		    // skip width specification
		    while(pchInfo[i] >= '0' && pchInfo[i] <= '9')
			    i++;
		    if (pchInfo[i] == '.' || pchInfo[i] == ',')
		    {
		        decimalSeparator = pchInfo[i++];
		        iDecimal = 0;
				  	while(pchInfo[i] >= '0' && pchInfo[i] <= '9')
				  	{
				  		iDecimal = iDecimal*10 +(pchInfo[i] -'0');
			  		  i++;
				  	}
		    }
		    switch (pchInfo[i]) {
		    case '?':
		    case 'v':
			    i += 2;
			    continue;
		    case 'Y':
		    case 'y':
		    case 'c':		      
		    case '-':
		    case '+':
		    case 's':
			    break;
		    case 'T':
		    case 'p':
		    case 't':
		    // tab character
			    if (j != 0) {
			        if (more[j - 1] != ' ')
                      more[j++] = ' ';
                }
			    break;
		    case '_':
			    i += 4;
			    continue;
        case 'x':
        case 'd':
			    if (fGetString)
			    {
				  	v = getValue(activeCfgIndex);

				  	if (v < 0)
				  	{
				  		more[j++] = '-';
				    	v = -v;
				  	}

				  	StringBuffer sb;
				  	if (pchInfo[i++] == 'x')
				  	{
				  		sb = new StringBuffer(Integer.toHexString(v));
				  	}
				  	else
				  	{
					  	sb = new StringBuffer((new Integer(v)).toString());
					  	// pad with leading zeroes
					  	while (iDecimal >= sb.length())
					  		sb.insert(0, '0');
					  	if (iDecimal != 0)
				  			sb.insert(sb.length() - iDecimal,decimalSeparator);
				  	}
				  	sb.insert(0, '\u0006');
				  	sb.append('\u0015');
				  	for (int s = 0; s < sb.length(); s++)
				  		more[j++] = (char) sb.charAt(s);
			    }
			    else
			    {
			    	more[j++] = 'n';
				  	if (iDecimal != 0)
				  	{
				  		more[j++] = decimalSeparator;
				  		for (int k=0; k<iDecimal; k++)
				  		{
				  			more[j++]='n';
				  		}
				  	}
			    	 i++;
			    }
          continue;
		    case 'e':     // end of tag
			    i = pchInfo.length;
			    continue;
		    default:
			    more[j++] = pchInfo[i++];
			    continue;
		    }
		    ++i;
		    break;
	    default:
		    more[j++] = pchInfo[i++];
		    break;
	    }
    }

    // Appended an (tag) to the global configuration if requested.
    if (pchAnnotated[level] != null) {
      temp = " ( " + pchAnnotated[level] + " ) ";
    }
    
    return new String(more, 0, j) + temp;
}

  /**
   * Menu Tag.
   *
   * @return String
   */
  public String getTag() {
    return pchName;
  }

  /**
   * Menu text in current language.
   * Render the menu text of the current language.
   *
   */
  @Override
  public synchronized String toString() {
    String text = "";
    fGetString = true;
    if (dataModel != null) {
      if (menuType == 2 && getChild(lValue[activeCfgIndex]) != null)
      {
        String s = renderText(dataModel.selectedLanguage) + ": \u0006";
        text = new String(s + getChild(lValue[activeCfgIndex]).renderText(dataModel.selectedLanguage));
      }
      else {
        text = renderText(dataModel.selectedLanguage);
      }
    }
    return text;
  }
  public synchronized String toEnumString() {
	    fGetString = true;
	    return renderText(dataModel.selectedLanguage);
  }
  /**
   * Menu text in requested language.
   * Render the menu text of the requested language.
   */
  public synchronized String toString(short language) {
    fGetString = true;
    if (menuType == 2 && getChild(lValue[activeCfgIndex]) != null) {
      return new String(renderText(language) + ": \u0006" + getChild(
          lValue[activeCfgIndex]).renderText(language));
    }
    return renderText(language);
  }

  /**
   * Menu name in application base language.
   * Render the menu name.
   */
  public synchronized String getName() {
    fGetString = false;
    return renderText(dataModel.selectedLanguage);
  }

  /**
   * Menu row at level.
   * Render the menu name for the requested level
   */
  public synchronized String getName(int level) {
    fGetString = false;
    return renderText(level);
  }

  public int getActiveCfg(){
    return activeCfgIndex;
  }

  public void setActiveCfg(int val){
    this.activeCfgIndex = val;
    if (getTag().equals("paa_menu2")) {
      applyPaaItems(lValue[val], val);
    }
  }

  /**
   * Add a block of text to the menu.
   *
   * @param st
   * @param level
   */
  public void addText(StreamTokenizer st, int level) throws IOException {
    int i = 0;
    int token;
    char[] temp = new char[CHAR_BUFFER_SIZE];
    String hex_flag = "\\\\x(..)";
  	int srcpos =0;
  	String str = "";
  	String s1;
  	String pcname = "";
    Pattern pattern = Pattern.compile(hex_flag);


		//build out string from multiple st lines into single string
	  while( (token = st.nextToken()) != StreamTokenizer.TT_EOF) {
	    if (token == StreamTokenizer.TT_WORD) {
	      // done when terminal quote encountered
	      if (st.sval.equals("\"")) {  // terminate the token
	        break;
	      }
	      if (i != 0) // separate the words
	        temp[i++] = ' ';
	      st.sval.getChars(0, st.sval.length(), temp, i);
	      i += st.sval.length();
	    }
	  }

	  if (i != 0) {
	  if (pchMessage[level] != null)
	    pchMessage[level] = null;
	  
	    if (dataModel.advancedMode) 
	    {
	  		// get the string value
	  		pcname =  new String(temp, 0, i);
	  		// get the matched location
	  		Matcher matcher = pattern.matcher(pcname);
	  		// set up the storage
	  		byte[] ba = new byte[pcname.length()];
	  
	  	   	while (matcher.find()) 
	      {
	  			// get the hex value 
	  			str= matcher.group();
	  			s1 = str.substring(2,4); 
	  			int j = matcher.start();
	  			int k = matcher.end();
	  			byte b = 0x00;
	  			
	  			try {
		  			b = (byte) Integer.parseInt(s1,16) ; //base 16
			  	} catch(NumberFormatException e) {
			  	}

			  	setLocation(b, j,k);
	      }
	  	
	  	   	
	  	   	if ( unicodeLocations.size() > 0)
				  {
			  		MenuLocation mloc = null;
				  	i=0; //reset the index
				  	int mvIndex = 0;
				  	
				  	while (srcpos < pcname.length()) 
				  	{
				  		mloc = (MenuLocation)unicodeLocations.elementAt(mvIndex);
				  		if (srcpos == mloc.start && swapNibbles(mloc.value) > 0x7F)
				  		{
				  			// eliminate another backslash as needed.
				  			if (i > 0 && ba[i-1] == (byte)0x5c) i--; 
				  			//set the char value
				  			ba[i++]= mloc.value ;
				  			srcpos=mloc.end; //unicode end;
				  			if (mvIndex+1 < unicodeLocations.size()) mvIndex++;
	            continue;
				  		}
				  		ba[i++]=(byte)pcname.charAt(srcpos++);
				  	}
			  
					   	try {
						  pchMessage[level] =new String (ba,"UTF-8").trim();
						}
						catch (UnsupportedEncodingException ee) {
							pchMessage[level] = "UTF-8 Encoding Error";
						}
			  	   	unicodeLocations.removeAllElements();


			  	}
	  	   	else pchMessage[level] = new String(temp, 0, i);
		  	
		  }
	    else
	    {
	    	pchMessage[level] = new String(temp, 0, i);
	    }

	    // level 0 text is the default for all other languages
	    if (level==0) {
	      for (int j=1;j<LANGUAGE_NAMES.length;j++) {
	        if (pchMessage[j]==null) pchMessage[j]=pchMessage[level];
	      }
	    }
	  }
	}

  /**
   * Set integer value for menu.
   *
   * @param lInc
   */
  public void SetValue(int lInc) {
    int iCountOld = iCount;
	  if (menuType == 6 || menuType == 3) {
	  	if (iCount == 0) {
		  	// the first integer is the default value
		  	for (int i=0;i<lValue.length; i++)
		  	{
		  		lValue[i] = lInc;
		  	}
			  iCount++;
	  	} else
	  	if (iCount == 1) {
		  	// the next integer is the increment
		  	this.lInc = lInc;
				iCount++;
	  	} else
	  	if (iCount == 2) {
	    	// the next integer is the minimum value
		  	for (int i=0;i<=9; i++){
		  		lMin[i] = lInc;
		  	}
	  		iCount++;
	  	} else
	  	if (iCount == 3) {
	    	// the next integer is the maximum value
	    	if (pchName.equals("paa_menu2"))
	    	{
	    		// one page for every eight menu names
	    		lInc = (dataModel.getMenuNames().length + 7) / 8;
          }
	    	for (int i=0;i<=9; i++)
		  	{
	    		lMax[i] = lInc;
		  	}
		  	iCount++;
	  	}
	  } else
	  if (menuType==2 ||
	      menuType==5) {
	  	if (iCount == 0) {
	      // the first integer is the default value
		  	for (int i=0;i<lValue.length; i++)
		  		lValue[i] = lInc;
			  iCount++;
	  	}
	  } else
	  if (menuType==8 || menuType==9) {
	  	if (iCount==0) {
	  		for (int i=0;i<lValue.length; i++)
	  			lValue[i] = lInc;   // set default value
	  		iCount++;
	  	}
	  	else if (iCount==1) {
	  		this.lInc=lInc;	  	// number of enumeration values
	  		lEnumeration = new int[lInc];
	  		iCount++;
	  	}
	  	else if (iCount<=this.lInc+1) {
	  		lEnumeration[iCount-2] = lInc; // set enumeration
	  		iCount++;
	    }
	  }

	  // report integers that were not consumed
	  if (iCountOld == iCount)
      System.out.println("Useless integer in menu " + pchName);

  }

  /**
   * Define type of .a menu.
   */
  public void SetAlternation() {

    if (menuType == 0) {
      menuType = 1;
      children = new Vector();
    } else
    // can have duplicates
    if (menuType != 1) {
      System.out.println("PMA can not retype " + pchName + " to .a");
    }
  }

  /**
   * Define type of .e menu.
   */
  public void SetEnumeration() {
    if (menuType == 0) {
      menuType = 2;
      children = new Vector();
    } else
    // can have duplicates
    if (menuType != 2) {
      System.out.println("PMA can not retype " + pchName + " to .e");
    }
  }

  /**
   * Define type of .i menu.
   */
  public void SetInteger() {
	if (menuType==0) menuType = 3;
    else
	    // can have duplicates
	if (menuType!=3)
	    System.out.println("PMA can not retype "+pchName+" to .i");
  }

	public void SetExecutable() {
		if (menuType==0) menuType = 4;
		else
		// can have duplicates
		if (menuType!=4)
		System.out.println("PMA can not retype "+pchName+" to .x");
	}

  /**
   * Define type of .sz menu.
   */
  public void SetString() {
  	if (menuType==0) {
  		menuType = 5;
  		children = new Vector();
  	}
    else
	  // can have duplicates
  	if (menuType != 5)
	    System.out.println("PMA can not retype "+pchName+" to .sz");
	}

  /**
   * Define type of .iset menu.
   */
  public void SetNumber() {
		if (menuType==0) menuType = 6;
		  else
		// can have duplicates
	if (menuType != 6)
		System.out.println("PMA can not retype "+pchName+" to .iset");
	}

  /**
   * Define type of .di menu.
   */
  public void SetDisplay() {
		if (menuType==0) menuType = 7;
		  else
		// can have duplicates
	if (menuType != 7)
		System.out.println("PMA can not retype "+pchName+" to .di");
	}

  /**
   * Define type of .ie menu.
   */
  public void SetIntenum() {
	if (menuType==0) menuType = 8;
	else
	// can have duplicates
	if (menuType != 8)
		System.out.println("PMA can not retype "+pchName+" to .ie");
	}

  /**
   * Define type of .ei menu.
   */
  public void SetEnumint() {
	if (menuType==0) menuType = 9;
	else
	// can have duplicates
	if (menuType != 9)
		System.out.println("PMA can not retype "+pchName+" to .ei");
	}

  /**
   * Is the menu hidden?
   *
   * @param level
   * @return boolean
   */
  public boolean isHidden(int level) {
  	boolean hidden = true;
  	if ((fAccess[level]&0x90)==0) hidden = false;
    return hidden;
  }

  /**
   * Is the menu defeated?
   *
   * @return boolean
   */
  public boolean isDefeated() {
        boolean isDefeat = true;
        if( (fAccess[9]&0x1)==0 ) isDefeat = false;
    return isDefeat;
  }

  /**
   * Is the menu advanced?
   *
   * @param level
   * @return boolean
   */
  public boolean isAdvanced(int level) {
  	boolean advanced = true;
  	if ((fAccess[level]&0x100)==0) advanced = false;
    return advanced;
  }

  /**
   * Enable advanced user control of a menu.
   * @param level
   * @param enabled
   */
  public void setAdvancedUserEnabled(int level, boolean enabled) {
    advancedUserDisabled[level] = enabled;
  }

  /**
   * Is advanced user disabled?
   */
  public boolean isAdvancedUserDisabled(int level) {
    return !advancedUserDisabled[level];
  }

  public boolean setByFeatureFile(){
	  return this.fHasFeatureFile ;
  }

  /* Set a menu to be hidden */
  public void SetHidden(String hexData) {
    fAccess[9] = (short) Integer.parseInt(hexData, 16);
    if (dataModel != null) {
      if (dataModel.isHideMenuCfg()) {
        if ((fAccess[9] & 3) == 0)
          return;
      }
      else {
        if ((fAccess[9] & 1) == 0)
          return;
      }
    }
    fFeature = true;
  }

  public void SetSetstring() {
	if (menuType==0) menuType = 10;
	else
	// can have duplicates
	if (menuType!=10)
		System.out.println("PMA can not retype "+pchName+" to .sset");
  }

  public void SetNosave() {
  		wNvmOffset=false;
  	}
  
  public boolean hasChildren() {
    if (children == null)
      return false;
    else
      return true;
  }
  
  public boolean hasNodes() {
	    if (nodes == null)
	      return false;
	    else
	      return true;   
  }
  
  public void addNode(ConfigTreeNode node)
  {
	  nodes.addElement((Object)node);
  }
  
  public Enumeration getNodes()
  {
	  return nodes.elements();
  }

  /**
   * Integer value of the menu at the given level.
   * Returns the integer value of the enumeration entry.
   *
   * @return int
   */
  public int getValue(int dataModel) {
		int value = 0;
		if (menuType == 8 || menuType == 9)
		{
			value = lEnumeration[lValue[dataModel]];
		}
		else if (menuType == 2
					|| menuType == 5
					|| menuType == 3
					|| menuType == 6)
		{
			value = lValue[dataModel];
		}
		return value;
		}

  /**
   * Set the value of this integer if within limits
   * otherwise it is set to min or max.
   *
   * @param value
   * @param dataModel
   * @return the entry selected, for verification
   */
  public int setValue(int value, int dataModel) {

	  if (dataModel == 9)
      return lValue[9];
    int valueToReturn = 0;
    // update the data structure for enumerations and numbers
    if (menuType == 8 || menuType == 9) {
      for (int i = 0; i < lInc; i++) {
        if (lEnumeration[i] == value) {
          lValue[dataModel] = i;
          break;
        }
      }
      valueToReturn = lEnumeration[lValue[dataModel]];
    }
    else {
      if (menuType == 2 ||
          menuType == 5) {
        if (value < lInc) {
          lValue[dataModel] = value;
        }
        valueToReturn = lValue[dataModel];
      }
      else {
        if (menuType == 3
            || menuType == 6) {
          if ( (value <= lMax[dataModel]) && (value >= lMin[dataModel])) {
            if (getTag().equals("paa_menu2")) {
              applyPaaItems(value, dataModel);
            }
            lValue[dataModel] = value;
          }
          else {
            if (value > lMax[dataModel]) {
              lValue[dataModel] = lMax[dataModel];
            }
            else if (value < lMin[dataModel]) {
              lValue[dataModel] = lMin[dataModel];
            }
          }
          valueToReturn = lValue[dataModel];
        }
      }
    }
    return valueToReturn;
  }

  /**
   * Set a hard range on an integer.
   *
   * @param rangeMin
   * @param rangeMax
   * @param dataModel
   */
	public void setRange(int rangeMin, int rangeMax, int dataModel, RuleHandler rules) {
		if (menuType == 3
			|| menuType == 6 && dataModel <= 8) {
				boolean changed = false;
				lMin[dataModel] = rangeMin;
				lMax[dataModel] = rangeMax;
				if (lValue[dataModel] > rangeMax) {
					lValue[dataModel] = rangeMax;
					changed = true;
				}
				else if (lValue[dataModel] < rangeMin) {
					lValue[dataModel] = rangeMin;	
					changed = true;		
				}
				// refresh value
				if (eMenu != null) ((IntegerEditor) eMenu).refreshValue(dataModel);
				if (fHasRules && changed)
					rules.onRangeChanged(this, dataModel);
		}
	}

  /**
   * Step one unit up in current menu.
   *
   * @param dataModel
   */
	public void menuNext(int dataModel, RuleHandler rules) {
    // don't support next for display
    if (dataModel > 8)
      return;

    // paa menus need special handling, step only changes visible item values
    if (getTag().equals("paa_menu") && this.dataModel.getMenuNames().length > 8) {
      stepPaaItem(true, dataModel);
      return;
    }
    else {
      if (menuType == 2 ||
          menuType == 5) {
        // step forwards and wrap, skipping unavailable options
        int defaultValue = this.lValue[dataModel];
        PmaCfgMenu menu;
        do{
        	lValue[dataModel]++;
        	if(lValue[dataModel] >= lInc){
        		lValue[dataModel] = 0;
        	}
            menu = getChild(lValue[dataModel]);
        }while((menu.fFeature && (menu.fAccess[dataModel]&0x20) == 0)
        		|| ((menu.fAccess[dataModel]&0x10) !=0 && lValue[dataModel] != defaultValue));

        if (getTag().equals("paa_menu1")) {
          refreshPaaMenus();
        }
      }
      else {
        if (menuType == 9 || menuType == 8) {
          lValue[dataModel]++;
          if (lValue[dataModel] >= lInc) {
            lValue[dataModel] = 0;
          }
        }
        else {
          if (menuType == 3 ||
              menuType == 6) {
            int value = lValue[dataModel]+lInc;
            int roundedValue = value - (value - lMin[dataModel]) % lInc;
            //check the roundedValue whether in the range of lMin and lMax
            if(roundedValue<lMin[dataModel] || roundedValue> lMax[dataModel])
            	roundedValue = lMin[dataModel];
            setValue(roundedValue, dataModel);
          }
          else {
            return;
          }
        }
      }
    }
    if (fHasRules) {
      rules.onValueStepped(this, dataModel);
    }
  }

  /**
   * Step one unit down in current menu.
   *
   * @param dataModel
   */
	public void menuPrev(int dataModel ,RuleHandler rules) {
    // don't support prev for display
    if (dataModel > 8)
      return;

    // paa menus need special handling, step only changes visible item values
    if (getTag().equals("paa_menu") && this.dataModel.getMenuNames().length > 8) {
      stepPaaItem(false, dataModel);
      return;
    }
    else {
      if (menuType == 2 ||
          menuType == 5) {
        // step backwards and wrap, skipping unavailable options
    	int defaultValue = this.lValue[dataModel];
        PmaCfgMenu menu;
        do{
        	lValue[dataModel]--;
        	if(lValue[dataModel] < 0){
        		lValue[dataModel] = lInc - 1;
        	}
            menu = getChild(lValue[dataModel]);
        }while((menu.fFeature && (menu.fAccess[dataModel]&0x20) == 0)
        		|| ((menu.fAccess[dataModel]&0x10) !=0 && lValue[dataModel] != defaultValue));
        

        if (getTag().equals("paa_menu1")) {
          refreshPaaMenus();
        }
      }
      else {
        if (menuType == 9 || menuType == 8) {
          lValue[dataModel] = lValue[dataModel] - 1;
          if (lValue[dataModel] < 0) {
            lValue[dataModel] = lInc - 1;
          }
        }
        else {
          if (menuType == 3 ||
              menuType == 6) {
            int value = lValue[dataModel] - lInc;
            // align to increment (consider non-zero min)
            if (value != lMin[dataModel]) {
              int remainder = (value - lMin[dataModel]) % lInc;
              if (remainder > 0) {
                value += lInc - remainder;
              }
              else if (remainder < 0) {
                value -= remainder;
              }
            }
            if(value<lMin[dataModel] ||value>lMax[dataModel])
            	value=lMax[dataModel];
            setValue(value, dataModel);
          }
          else {
            return;
          }
        }
      }
    }
    if (fHasRules) {
      rules.onValueStepped(this, dataModel);
    }
}

  /**
   * Join a menu to the level down tree.
   *
   * @param pNext
   */
  public void addTail(PmaCfgMenu pNext) {
    // new children are incremental and appended
  if (children != null) {
    if (!children.contains(pNext)) {
      pNext.setParent(this);
      children.addElement(pNext);
      lInc++;
    }
  }
}

  /**
   * Get the child enum.
   * @param index
   * @return PmaCfgMenu
   */
  public PmaCfgMenu getChild(int index) {
    PmaCfgMenu child = null;
    if (children != null) {
      if (children.size() > index) {
        Object o = (Object) children.elementAt(index);
        if (o instanceof PmaCfgMenu) {
          child = (PmaCfgMenu) o;
        }
      }
    }
    return child;
  }


  public int getMenuIndexCount() {
	  if (children != null) {
	      return children.size();
	  }
	  return 0;
  }

  /**
   * Find a menu in the tree.
   *
   * @param menuName
   * @param dataModel
   * @param createFlag create the menu when it does not exist
   * @return PmaCfgMenu
   */
  public static PmaCfgMenu getMenu(String menuName,
                                   PrinterConfig2 dataModel,
                                   boolean createFlag) {
    PmaCfgMenu pMenu = null;

    if (menuName == null)
      return null;

    // menu names limited to 16 characters
    String name = (menuName.length() > 16) ? menuName.substring(0, 16) : menuName;
    if (dataModel.menus.containsKey(name))
      pMenu = dataModel.getMenu(name);
    else if (createFlag) {
      pMenu = new PmaCfgMenu(name, dataModel);
      dataModel.putMenu(name, pMenu);
    }
    return pMenu;
  }

  /**
   * Edit this menu in a separate editor depending on the
   * menuType.
   *
   * @param softGroup
   * @param isLive
   */
  public void edit(ConfigEditFrame softGroup, boolean isLive) {
    if (eMenu == null) {
      if (dataModel != null) {
        switch (menuType) {
        case 2:
          if (getTag().equals("paa_menu3") || getTag().equals("paa_menu")) {
        	  eMenu = new PaaEditor(softGroup, this, 1, isLive);
          }
          else {
        	  eMenu = new EnumEditor(softGroup, this, 1, isLive);
          }
          break;
        case 3:
        case 6:
          eMenu = new IntegerEditor(softGroup, this, 1, isLive);
          break;
        case 8:
        case 9:
          eMenu = new IntEnumEditor(softGroup, this, 1, isLive);
          break;
        default:
          eMenu = new NullEditor(softGroup, this, 1, isLive);
        }
        // prepare the menu's editor for display
        eMenu.startEdit();
      }
    }
  }

  public void endEdit() {
    if (dataModel == null)
      return;

    if (getTag().equals("paa_menu1")) {
      refreshPaaMenus();
    }
    eMenu = null;
  }
  public int getDecimalPlaces() {
		return iDecimal;
	}

  /**
   * Combine the two nibbles of the low byte into an unsigned value.
   */
  private int swapNibbles(int j)
  {
		int fval = 0;
		int val  = 0;
		fval =  (j & 0xf) ;
		val =  (j & 0xf0) >>> 4;
		j = (fval + val*16);
		return j;

  }
  public String valueToString(int number) {
    Integer intValue = new Integer(number);
    String value = new String(intValue.toString());
    char[] decimal;
    if (iDecimal != 0) {
      int i, j=0;
      if (iDecimal > value.length()) {
        decimal  = new char[iDecimal + 1];
        decimal[j++] = decimalSeparator;

        for (i=iDecimal; i > 0; --i) {
          try {
            decimal[i] = value.charAt(value.length() - j++);
          }
          catch (StringIndexOutOfBoundsException e) {
            decimal[i] = '0';
          }
        }
      }
      else {
        decimal = new char[value.length() + 1];
        for (i=0, j=0; i<value.length(); ++i) {
          if (i + iDecimal == value.length()) {
            decimal[j++] = decimalSeparator;
          }
          decimal[j++] = value.charAt(i);
        }
      }
      value = new String(decimal);
    }
    return value;
  }

  /**
   * Clear menu editor.
   */
  public void closeEditor() {
    if (eMenu != null) {
      eMenu.finishEdit();
      eMenu = null;
    }
  }

  /**
   * Memory recovery.
   */
  public void dispose() {
	dataModel = null;
    closeEditor();
    // on the heap
    lEnumeration = null;
    pchName = null;
    pchAnnotated = null;
    pchMessage = null;
    tooltip = null;
    // pointers
    parent = null;
    if (children != null) {
      children.removeAllElements();
      children = null;
    }
    if (optionsMoved != null) {
    	optionsMoved.removeAllElements();
    	optionsMoved = null;
    }
    if (optionsAdded != null) {
    	optionsAdded.removeAllElements();
    	optionsAdded = null;
    }
    if (optionsRemoved != null) {
    	optionsRemoved.removeAllElements();
    	optionsRemoved =null;
    }
    if (states != null) {
    	states.removeAllElements();
    	states = null;
    }
    if (adjustedValue != null) {
		for (int i=0;i<9;i++){
			adjustedValue[i] 		= null;
			setToDefaultValue[i] 		= null;
			intDefaultAboveMax[i]= null;
			intDefaultBelowMin[i] 		= null;
		}
		this.intMaxDefaultChanged 	= null;
		this.intMinDefaultChanged 	= null;
		this.incrementChanged 		= null;
		this.defaultValueChanged 	= null;
		this.type_changed 			= null;
    }
    // arrays
    fAccess = null;
    lMax = null;
    lMin = null;
    lValue = null;
  }

  /**
   * Write the hex digits of a long to stream.
   * Always big endian network byte ordering.
   *
   * @param digits
   * @param value
   * @param o
   */
  static public void writehex(int digits, long value, OutputStream o)
      throws java.io.IOException {
    int utop = 0; // top nibble
    int lbot = 0; // bottom nibble
    int shift = (digits << 3) - 8;
    int mask = 0xFF; // needs to be masked

    while (shift >= 0) {
      int octet = (int) ( (value >> shift) & mask); // one octet at a time                         
      utop = (octet >> 4) & 0xF; // shift four and mask four to get each nibble
      lbot = octet & 0xF; // mask four to get bottom nibble
      if (utop <= 9) // put out valid decimal digit
        o.write(utop + 0x30); // to the output stream
      else // put out valid hex digit
        o.write(utop + 'A' - 10);
      if (lbot <= 9) // put out valid decimal digit
        o.write(lbot + 0x30);
      else // put out valid hex digit
        o.write(lbot + 'A' - 10);
      shift -= 8; // next octet
    }
  }

  /**
   * Write this menu's setting for the given level to the stream.
   *
   * @param dataModel Location in data structure.
   * @param w Output stream.
   * @param printer2 printer whose features select the format.
   */
  public void save(int dataModel, OutputStream w, PrinterSession printer2) {

    switch (menuType) {
    case 3:
      if (printer2.hasFeature("ECFGDWN")) {
        try {
          w.write(dataModel + 0x30);
          writehex(8, getValue(dataModel), w);
          writehex(1, fAccess[dataModel], w);
          w.write(pchName.getBytes());
          w.write(' ');
          w.write( ( (String) EMPTY_NAMES[menuType]).getBytes());
          w.write(' ');
        }
        catch (IOException ex) {
          System.out.println("Error saving configs: " + ex);
        }
        break;
      }
      else {
        try {
          w.write(dataModel + 0x30);
          writehex(4, getValue(dataModel), w);
          writehex(1, fAccess[dataModel], w);
          w.write(pchName.getBytes());
          w.write(' ');
          w.write( ( (String) EMPTY_NAMES[menuType]).getBytes());
          w.write(' ');
        }
        catch (IOException ex) {
          System.out.println("Error saving configs: " + ex);
        }
      }
      break;
    case 2:
      if (printer2.hasFeature("ECFGDWN")) {
        try {
          w.write(dataModel + 0x30);
          w.write(childNameField(dataModel).getBytes());
          writehex(1, fAccess[dataModel], w);
          w.write(pchName.getBytes());
          w.write(' ');
          w.write( ( (String) EMPTY_NAMES[menuType]).getBytes());
          w.write(' ');
        }
        catch (IOException ex) {
          System.out.println("Error saving configs: " + ex);
        }
        break;
      }
      else {
        try {
          w.write(dataModel + 0x30);
          writehex(4, getValue(dataModel), w);
          writehex(1, fAccess[dataModel], w);
          w.write(pchName.getBytes());
          w.write(' ');
          w.write( ( (String) EMPTY_NAMES[menuType]).getBytes());
          w.write(' ');
        }
        catch (IOException ex) {
          System.out.println("Error saving configs: " + ex);
        }
      }
      break;
    case 1:
    case 5:
    case 6:
    case 8:
    case 9:
      if (printer2.hasFeature("ECFGDWN")) {
        try {
          w.write(dataModel + 0x30);
          writehex(8, getValue(dataModel), w);
          writehex(1, fAccess[dataModel], w);
          w.write(pchName.getBytes());
          w.write(' ');
          w.write( ( (String) EMPTY_NAMES[menuType]).getBytes());
          w.write(' ');
        }
        catch (IOException ex) {
          System.out.println("Error saving configs: " + ex);
        }
        break;
      }
      else {
        try {
          w.write(dataModel + 0x30);
          writehex(4, getValue(dataModel), w);
          writehex(1, fAccess[dataModel], w);
          w.write(pchName.getBytes());
          w.write(' ');
          w.write( ( (String) EMPTY_NAMES[menuType]).getBytes());
          w.write(' ');
        }
        catch (IOException ex) {
          System.out.println("Error saving configs: " + ex);
        }
      }
      break;
    default:
      break;
    }
  }

  /**
   * Name of the selected enumeration option, padded with commas
   * to 16 characters.
   *
   * @param dataModel
   * @return String
   */
  private String childNameField(int dataModel) {
    String name = "                ";
    PmaCfgMenu e = (PmaCfgMenu) children.elementAt(lValue[dataModel]);

    if (e != null) {
      name = e.pchName;           // name of the element
      int len = name.length();
      if (len < 16) {
        for (int i = 0; i < 16 - len; i++) {
          name = name + ",";
        }
      }
    }
    return name;
  }

  /**
   * Used to determine if the node is a leaf or branch on a tree.
   *
   * @return
   */
  public boolean isAParent() {
    boolean parent = false;
    switch (menuType) {
    case 2:
    case 1:
      if (children != null && children.size() > 0)
      parent = true;
    default: break;
    }
    return parent;
  }

  /**
   * Add child to children list.
   * @param pMenu
   */
  public void add(PmaCfgMenu pMenu) {
    pMenu.setParent(this);
    children.add(pMenu);
  }

  public void remove(PmaCfgMenu pMenu) {
    pMenu.setParent(null);
    children.remove(pMenu);
  }

  /**
   * Get parent enum.
   * @return PmaCfgMenu
   */
  public PmaCfgMenu getParent() {
    return parent;
  }

  /**
   * Set parent enum.
   * @param parent
   */
  public void setParent(PmaCfgMenu parent) {
    this.parent = parent;
  }

  public Vector getPaths(){
	  return this.states;
  }
  public void setPaths(Vector newpaths){
	  this.states = newpaths;
  }

  public Vector getchildren(){
	  return this.children ;
  }


  @Override
  public Object clone(){
	  PmaCfgMenu copy = new PmaCfgMenu(pchName, dataModel);
	  return copy;

  }

  /**
   * Name of menu based on parent menus -- the path to the top.
   *
   * @return String
   */
  public static String getPath(PmaCfgMenu menu, boolean useTag, boolean preserveHidden) {
    Vector menus = new Vector();
    String path = "";
    PmaCfgMenu tmp = menu;
    PmaCfgMenu parent = null;

    while (true) {
      menus.insertElementAt(tmp, 0); // build genealogy
      parent = tmp.getParent();
      if (parent == null) // break if reaches the top
        break;
      else if (parent.pchMessage[0] == null) // stop below a menu without text
        break;
      tmp = parent;
    }

    for (int j = 0; j < menus.size(); j++) {
      PmaCfgMenu pMenu = (PmaCfgMenu) menus.elementAt(j);
      if (useTag) {
        if (preserveHidden || !pMenu.isHidden(9))
          path += "/" + pMenu.pchName;
        else
          path += "/" + "{" + pMenu.pchName + "}";
      }
      else {
        if (preserveHidden || !pMenu.isHidden(9) || pMenu.getName() == null)
          path += "/" + pMenu.getName();
        else
          path += "/" + "{" + pMenu.getName() + "}";
      }
    }
    return path;
  }
  public boolean isUserMenu() {
	  boolean isUser = false;
	  if (states.size() > 0) {
		for  (int j=0; j<states.size(); j++)
		{
			MenuState rootState = (MenuState) states.elementAt(j);
        	if (rootState.getPathString(true, true, true).indexOf("save_menu") >=0)
		  	{
        		isUser = true;
		  	}
		}
	  }
	  else
	  {
		if (getPath(this,true, true).indexOf("save_menu") >=0)
		{
			isUser = true;
		}
	  }
	  return isUser;
  }
  public boolean isEditableMenu() {
	  boolean advanced = true;
	  switch (menuType) {
	    case 0:
	    case 4:
	    case 7:
		case 10:
	    	advanced = false;
	    	break;
	    default:
	    	advanced = true;
    }
	  return advanced;
  }

  // Transferable interface methods
  public boolean isDataFlavorSupported(DataFlavor flavor) {
    // returning true means success
    return flavor.equals(INFO_FLAVOR);
  }

  public Object getTransferData(DataFlavor flavor) throws
      UnsupportedFlavorException, IOException {
    Object object = null;
    if (flavor.equals(INFO_FLAVOR)){
      object = this;
    }
    else{
      throw new UnsupportedFlavorException(flavor);
    }
    return object;
  }

  public DataFlavor[] getTransferDataFlavors() {
    return flavors;
  }

  private void writeCustom(ObjectOutputStream spool) throws IOException {
    spool.defaultWriteObject();
  }

  private void readCustom(ObjectInputStream spool) throws IOException,
      ClassNotFoundException {
    spool.defaultReadObject();
  }

  /**
   * Parse the menu hierarchy definition from the reader using a
   * StreamTokenizer so that characters are handled correctly.
   */
  public static void loadString(PrinterConfig2 dataModel, Reader reader, int level) {
    PmaCfgMenu pCurrent = null;

    StreamTokenizer st = new StreamTokenizer(reader);
    st.resetSyntax();
    st.whitespaceChars(0, ' ');
    st.wordChars('!', 255);

    int token;
    try {
      while ( (token = st.nextToken()) != StreamTokenizer.TT_EOF) {
        // get next tag or terminator
        if (pCurrent == null) { // if haven't set current tag yet
          if (token == StreamTokenizer.TT_WORD) {
            if (st.sval.equals("(")) { // if found, set current tag
          	  boolean paaMenu = false;
              if (st.nextToken() == StreamTokenizer.TT_WORD) {
                if (st.sval.startsWith("paa_")) {
                  if (!validatePaaMenu(st.sval, dataModel)) {
                    // skip paa menu creation request as necessary
                    continue;
                  }
                	paaMenu = true;
                }
                pCurrent = getMenu(st.sval, dataModel, true);
                if (pCurrent != null) {
                  pCurrent.iCount = 0;
                  
                  if (paaMenu) //init
                  {
                	  if (st.sval.equals("paa_menu2") || st.sval.equals("paa_menu"))
                	  {
                		  updateAccessFlags(pCurrent,dataModel);
                	  }
                  }
                }
              }
            }
          }
        }
        else if (token == StreamTokenizer.TT_WORD) { // already have current tag
      			// integers are values; anything else is a keyword or child name
      			try
				{
      				pCurrent.SetValue(Integer.parseInt(st.sval));
				}
				catch (NumberFormatException e)
				{
                    if (st.sval.equals(")")) {
                      pCurrent = null;
                    }
                    else if (st.sval.equals("\"")) {
                      pCurrent.addText(st, level);
                    }
                    else if (st.sval.equals(".a")) {
                      pCurrent.SetAlternation();
                    }
                    else if (st.sval.equals(".e") || st.sval.equals(".ex")) {
                      pCurrent.SetEnumeration();
                    }
                    else if (st.sval.equals(".i")) {
                      pCurrent.SetInteger();
                    }
                	else if (st.sval.equals(".x")) {
                  	  pCurrent.SetExecutable();
                    }
                    else if (st.sval.equals(".sz")) {
                      pCurrent.SetString();
                    }
                    else if (st.sval.equals(".iset")) {
                      pCurrent.SetNumber();
                    }
                    else if (st.sval.equals(".di")) {
                      pCurrent.SetDisplay();
                    }
                    else if (st.sval.equals(".ie")) {
                      pCurrent.SetIntenum();
                    }
                    else if (st.sval.equals(".ei")) {
                      pCurrent.SetEnumint();
                    }
                    else if (st.sval.equals(".h")) {
                      st.nextToken();
                      pCurrent.SetHidden(st.sval);
                    }
                	else if (st.sval.equals(".sset")) {
                  	  pCurrent.SetSetstring();
                    }
					else if (st.sval.equals(".n")){
						pCurrent.SetNosave();
					}
                    else if (st.sval.startsWith("paa_")) {
                      if (pCurrent.getTag().equals("paa_menu")
                            || pCurrent.getTag().equals("paa_menu3")
                          ) {
                        addPaaItem(dataModel, pCurrent, st.sval);
                        continue;
                      }
                      else {
                        if (validatePaaMenu(st.sval, dataModel)) {
                          pCurrent.addTail(getMenu(st.sval, dataModel, true));
                        }
                        continue;
                      }
                    }
                    else {
                      // add to enumeration
                      pCurrent.addTail(getMenu(st.sval, dataModel, true));
                    }
                }
        }
      }
    } catch (IOException e) {
      System.out.println("Exception " + e + " parsing configuration data");
    }
  }

  public void mvClear() {
	  //clear object values
	  	for (int i=0; i<setToDefaultValue.length; i++)
		{
	      	  setToDefaultValue[i].first =0;
	      	  setToDefaultValue[i].second =0;
	      	  adjustedValue[i].first =0;
	      	  adjustedValue[i].second =0;
	      	  intDefaultBelowMin[i].first =0;
	      	  intDefaultBelowMin[i].second =0;
	      	  intDefaultAboveMax[i].first =0;
	      	  intDefaultAboveMax[i].second =0;
		}
	    
		intMinDefaultChanged.first=0;
		intMinDefaultChanged.second=0;  
		intMaxDefaultChanged.first=0;
		intMaxDefaultChanged.second=0;
		incrementChanged.first=0;
		incrementChanged.second=0;
		defaultValueChanged.first=0;
		defaultValueChanged.second=0;
	  }

  /**
   * Label the paa items with the menu names of the given page.
   */
  private void applyPaaItems(int pageNumber, int dataModel) {
    if (pageNumber == 0) {
      return;
    }
    if (this.activeCfgIndex == dataModel) {
      String[] menuItems = this.dataModel.getMenuNames();
      int itemCount = Math.min(8,
                               menuItems.length - 8 * (pageNumber - 1));
      for (int i = 1; i <= itemCount; i++) {
        PmaCfgMenu paaItem = getMenu("paa_item" + i, this.dataModel, false);
        String menuName = menuItems[ (pageNumber - 1) * 8 + i - 1];
        for (int j = 0; j < paaItem.pchMessage.length; ++j) {
          paaItem.pchMessage[j] = menuName;
        }
      }
    }
    // reset item selection to zero if page number has changed
    if (pageNumber != lValue[dataModel]) {
      PmaCfgMenu menu = getMenu("paa_menu", this.dataModel, false);
      menu.lValue[dataModel] = 0;
    }

  }

  /**
   * Decide whether a paa menu should be created for the current menu names.
   */
  public static boolean validatePaaMenu(String tag, PrinterConfig2 dataModel) {
    boolean validItem = false;
    if (dataModel.getMenuNames() != null) {
      if (dataModel.getMenuNames().length != 0) {
        if (tag.equals("paa_menu4")) {
          // never valid
        }
        else if (tag.equals("paa_menu1") || tag.equals("paa_menu2")) {
          // only needed when the names span more than one page
          if (dataModel.getMenuNames().length > 8) {
            validItem = true;
          }
        }
        else {
          validItem = true;
        }
      }
    }
    return validItem;
  }

  /**
   * Add a paa item to the given menu, creating it as necessary.
   */
  private static void addPaaItem(PrinterConfig2 dataModel,
                                 PmaCfgMenu pCurrent, String pchName) {
    int entry = pchName.charAt(8) - (int)'0';
    String[] menuItems = dataModel.getMenuNames();
    if (menuItems.length > 8) {
      if (getMenu("paa_menu2", dataModel, false).lValue[0] == 0) {
        // do not create any paa menu items until paa_menu2 value assigned
        return;
      }
      int pageNumber = getMenu("paa_menu2", dataModel, false).lValue[0];
      if (entry > 0 && entry < 9 &&
          entry <= menuItems.length - 8 * (pageNumber - 1)) {
        entry = 8 * (pageNumber - 1) + entry - 1;
        PmaCfgMenu pAdd = getMenu(pchName, dataModel, true);
        for (int i = 0; i < pAdd.pchMessage.length; ++i) {
          pAdd.pchMessage[i] = menuItems[entry];
        }

        pCurrent.addTail(pAdd);
      }
    }
    else {
      if (menuItems.length > 0 && entry <= menuItems.length) {
        PmaCfgMenu pAdd = getMenu(pchName, dataModel, true);
        if (entry > 0) {
          for (int i = 0; i < pAdd.pchMessage.length; ++i) {
            pAdd.pchMessage[i] = menuItems[entry - 1];
          }
        }
        pCurrent.addTail(pAdd);
      }
    }
  }

  /**
   * Step the selected item within the visible page, wrapping at either end.
   */
  private void stepPaaItem(boolean mode, int dataModel) {
    int pagenum = Math.max(0, (getMenu("paa_menu2", this.dataModel, false).getValue(
        dataModel) - 1) * 8);
    int menusize = Math.min(8,
                            this.dataModel.getMenuNames().length - pagenum);
    if (mode) {
      if (lValue[dataModel] == menusize - 1) {
        lValue[dataModel] = 0;
      }
      else {
        lValue[dataModel]++;
      }
    }
    else {
      if (lValue[dataModel] == 0) {
        lValue[dataModel] = menusize - 1;
      }
      else {
        lValue[dataModel]--;
      }
    }
  }

  /**
   * Refresh the access flags of the paa menus.
   */
  private void refreshPaaMenus() {
    updateAccessFlags(getMenu("paa_menu2",dataModel,false), dataModel);
    updateAccessFlags(getMenu("paa_menu",dataModel,false), dataModel);
  }

  /**
   * Hide the provided menu on the levels where paa_menu1 is zero.
   */
  private static void updateAccessFlags(PmaCfgMenu menu
      ,PrinterConfig2 dataModel) {
    if(menu!=null)
    {
	    PmaCfgMenu p1 = getMenu("paa_menu1", dataModel, false);
	    if (p1 != null) {
	      for (int i = 0; i < 9; i++) {
	    	  if (p1.lValue[i] == 0)
	    	  {
	    		  menu.fAccess[i] |= 0x10;
	    	  }
	    	  else
	    	  {
	    		  menu.fAccess[i] &= ~0x10;
	    	  }
	      }
	    }
	    else {
	      for (int i = 0; i < 9; i++) {
	    	  menu.fAccess[i] &= ~0x10;
	      }
	    }
    }
  }

  public String getTypeAsString() {
  	String sType = "";
  	switch (menuType) {
  	case 1: 	sType = ".a";break;
  	case 2: 	sType = ".e";break;
  	case 4: 		sType = ".x";break;
  	case 3: 		sType = ".i";break;
  	case 5: 			sType = ".sz";break;
  	case 6: 			sType = ".iset";break;
  	case 7: 		sType = ".di";break;
  	case 8: 		sType = ".ie";break;
  	case 9: 		sType = ".ei";break;
  	case 10: 		sType = ".sset";break;
  	  }
  	return sType;
    }

  class IntPair implements Serializable {
	int first;
	int second;
  }
}

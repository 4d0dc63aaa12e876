package com.dalvivik.pma.util;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * Build a complete menuing system from a .properties specification
 */

public class MessageBundle  {
    /**************************************************************************
     * The following are properties attached to the end of the bundle key
     * name to access various properties of the menu item
     */
    static public final String  IMAGE_SUFFIX    = "Image";
    static public final String  TITLE_SUFFIX    = "Title";
    static public final String  LABEL_SUFFIX    = "Label";
    static public final String  ACTION_SUFFIX   = "Action";
    static public final String  TOOLTIP_SUFFIX  = "Tooltip";
    static public final String  MNEMONIC_SUFFIX = "Mnemonic";

    /**************************************************************************
     * The following are properties attached to the end of the bundle key
     * name to access various properties of the menu item
     */
    static public final String  SHORTCUT_SUFFIX = "Shortcut";
    static public final String  MESSAGE_SUFFIX  = "Message";
    static public final String  ARRAY_SUFFIX    = "Array";

    /**************************************************************************
     * This hashtable holds each active menu item by its key name
     */
    private Hashtable   items = new Hashtable();

    /**************************************************************************
     * This bundle contains all properties for this menu system
     */
     private ResourceBundle bundle = null;

    /**************************************************************************
     * This holds a list of the actions for this menu system
     */
    private Hashtable   actions = new Hashtable();

    /** For a subclass that keeps its own bundle and overrides getString. */
    protected MessageBundle() {
    }

    public MessageBundle(char locale, String bundleName)
    throws MissingResourceException {
	// Only 'e' uses the default locale; any other character selects German. A missing bundle
	// throws from the constructor.
	if(locale == 'e') {
	    this.bundle = ResourceBundle.getBundle(bundleName,
						    Locale.getDefault());
	} else {
	    this.bundle = ResourceBundle.getBundle(bundleName,
						    Locale.GERMAN);
	}
    }

    /*************************************************************************
     * Returns the string resource, or null if not found. 
     */
    public String getString(String key) {
	String val;

	try {
	    val = this.bundle.getString(key);

	} catch (MissingResourceException e) {
	    val = null;
	}

	return val;
    }

    /*************************************************************************
     * Returns the string resource, or null if not found. 
     */
    public String getMessage(String name) {
	return getString(name + MESSAGE_SUFFIX);
    }

    /*************************************************************************
     * Returns the mnemonic for the item, or '0' if not found.
     */
    public char getMnemonic(String key) {
	String mneStr = getString(key + MNEMONIC_SUFFIX);

	// A missing key gives '0'; otherwise only the first character is used.
	return mneStr == null?'0':mneStr.charAt(0);
    }

    /*************************************************************************
     * Returns the label string, or null if not found.
     */
    public String getLabel(String name) {
	return getString(name + LABEL_SUFFIX);
    }

    /*************************************************************************
     * Returns the title string, or null if not found.
     */
    public String getTitle(String name) {
	return getString(name + TITLE_SUFFIX);
    }

    /*************************************************************************
     * Returns the tooltip string, or null if not found.
     */
    public String getTooltip(String name) {
	return getString(name + TOOLTIP_SUFFIX);
    }

    /*************************************************************************
     * Split a string resource into an array of words based on whitespace
     */
    public String[] getTokens(String text) {
	// The key must exist: a null string makes the StringTokenizer throw.
	return (this.splitWords(getString(text))); 
    }

    /*************************************************************************
     * Returns the icon for an image resource
     */
    public ImageIcon getIcon(String imageName) {
	URL imageUrl = getResourceUrl(imageName + IMAGE_SUFFIX);
	// The image key must resolve to a resource, because a null URL makes the ImageIcon constructor
	// throw.
	return new ImageIcon(imageUrl);
    }

    /*************************************************************************
     * Returns the url for a image resource, or null if not found. 
     */
    public URL getImageUrl(String name) {
	return getResourceUrl(name + IMAGE_SUFFIX);
    }

    /*************************************************************************
     * Parse a string into an arry of strings
     */
    public String[] getArray(String arrayName) {
	String names = getString(arrayName + ARRAY_SUFFIX);

	// Spaces are not separators here, so "a, b" yields "a" and " b". The key must exist.
	return (tokenize(names, ",\t\n\r"));
    }

    /*************************************************************************
     * Add an action to this menu system
     */
    public void putAction(Object key, AbstractAction action) {
	// getAction looks entries up by String, so keys must be the same strings used as action names
	// in the bundle.
	actions.put(key, action);
    }

    /*************************************************************************
     * Remove an action from this menu system
     */
    public void removeAction(Object key) {
	actions.remove(key);
    }

    /*************************************************************************
     * Returns the url for a image resource, or null if not found. 
     */
    public URL getResourceUrl(String key) {
	URL url = null;
	String name = getString(key);

	if (name != null) {
	    // Class.getResource resolves the name relative to this class's package unless it starts
	    // with '/'.
	    url = this.getClass().getResource(name);
	}

	return url;
    }

    /*************************************************************************
     * Returns the action specified, null if not currently assigned
     */
    public Action getAction(String name) {
	return (Action)actions.get(name);
    }

    /*************************************************************************
     * Enable or disable a specified action
     */
    public void setActionEnabled(String action, boolean enable) {
	Action namedAction = getAction(action);

	if (namedAction != null) {
	    namedAction.setEnabled(enable);
	}
    }

    /*************************************************************************
     * Enable or disable a group of actions
     */
    public void setActionsEnabled(String actions[], boolean enable) {
	for(int i = 0; i < actions.length; i++) {
	    setActionEnabled(actions[i], enable);
	}
    }

    /*************************************************************************
     * Return a listener to handle changes in this menu
     */
    protected PropertyChangeListener createItemListener(JMenuItem b) {
        return new MenuItemListener(b);
    }

    /*************************************************************************
     * Parse a string into an array of tokens based on specified stop points
     */
    public String[] tokenize(String text, String stops) {
	Vector words;
	String tokens[];
	StringTokenizer st;

	words = new Vector();
	// Delimiters are not returned and runs of them produce no empty tokens, so "a  b" yields two
	// words.
	st = new StringTokenizer(text, stops);
	while(st.hasMoreTokens()) {
	    words.addElement(st.nextToken());
	}

	tokens = new String[words.size()];
	for(int i = 0; i < tokens.length; i++) {
	    tokens[i] = (String)words.elementAt(i);
	}

	return tokens;
    }

    /*************************************************************************
     * Parse a string into an array of tokens based on whitespace
     */
    public String[] splitWords(String text) {
	return tokenize(text, " \t\n\r");
    }

    /*************************************************************************
     * Names the other versions' callers use for the lookups above.
     */
    public String getText(String key) { return getString(key); }
    public String text(String key) { return getString(key); }
    public String get(String key) { return getString(key); }
    public String label(String name) { return getLabel(name); }
    public String title(String name) { return getTitle(name); }
    public String message(String name) { return getMessage(name); }
    public String getToolTip(String name) { return getTooltip(name); }
    public String getButtonText(String name) { return getLabel(name); }
    public String getDialogTitle(String name) { return getTitle(name); }
    public String getHeading(String name) { return getTitle(name); }
    public String getErrorMessage(String name) { return getMessage(name); }
    public static void setMenuEnabled(JMenuBar menuBar, String name, boolean enabled) { setMenuEnabledByName(menuBar, name, enabled); }
    public static Action getPopupAction(JPopupMenu menu, String name) {
	JMenuItem item = findMenuItem(menu, name);
	return item == null ? null : item.getAction();
    }
    public Action action(String name) { return getAction(name); }
    public String[] getStringArray(String arrayName) { return getArray(arrayName); }
    public String[] splitItems(String key) { return splitWords(getString(key)); }
    public ImageIcon getImageIcon(String imageName) { return getIcon(imageName); }
    public ImageIcon getImageIcon(String imageName, boolean useCache) { return getIcon(imageName); }
    public void registerAction(Object key, AbstractAction action) { putAction(key, action); }
    public void register(Object key, AbstractAction action) { putAction(key, action); }
    public void addAction(Object key, AbstractAction action) { putAction(key, action); }
    public JMenuItem getMenuItem(String name) { return (JMenuItem)items.get(name); }
    public String getPrompt(String name) { return getString(name + "Prompt"); }
    public String getOptional(String key) { return getString(key); }
    public String getDescription(String name) { return getMessage(name); }
    public String[] getDetail(String name) { return getArray(name); }
    public String[] getChoices(String name) { return getArray(name); }
    public String getTitleString(String name) { return getTitle(name); }
    public String[] parseToolbar(String text) { return splitWords(text); }
    public void setMenuItemEnabled(String name, boolean enable) {
	JMenuItem item = getMenuItem(name);
	if (item != null) {
	    item.setEnabled(enable);
	}
    }
    public JMenuBar createMenuBar() { return buildDefaultMenuBar(); }
    public JMenuBar createMenuBar(String key) { return buildMenuBar(key); }
    public JMenuBar getMenuBar(String key) { return buildMenuBar(key); }
    public JToolBar createToolBar() { return buildDefaultToolBar(); }
    public JToolBar createToolBar(String key) { return buildToolBar(key); }
    public JToolBar getToolBar(String key) { return buildToolBar(key); }
    public static JMenuItem findComponent(JMenuBar menu, String name) { return findMenuItem(menu, name); }
    public static JMenuItem findComponent(JMenu menu, String name) { return findMenuItem(menu, name); }
    public static JMenuItem findMenu(JMenuBar menu, String name) { return findMenuItem(menu, name); }

    /*************************************************************************
     * Build a menu bar with the specified bundleName
     */
    public JMenuBar buildMenuBar(String bundleName) {
	JMenuBar mb = new JMenuBar();
	// Each word names a menu whose Label and Mnemonic keys must exist.
	String menuName[] = splitWords(getString(bundleName));
	for(int i = 0; i < menuName.length; i++) {
	    JMenu menu = buildMenu(menuName[i]);

	    if (menu != null) {
		mb.add(menu);
	    }
	}

	return mb;
    }

    /*************************************************************************
     * Build the default menu bar specified in a bundle called "menubar"
     */
    public JMenuBar buildDefaultMenuBar() {
	return buildMenuBar("menubar");
    }

    /*************************************************************************
     * Build a popup menu with the specified bundleName
     */
    public JPopupMenu buildPopupMenu(String bundleName) {
	JPopupMenu       menu = new JPopupMenu();
	String           itemName[] = splitWords(getString(bundleName));
	JMenu            sub;
	
	for(int i = 0; i < itemName.length; i++) {
	    // Popups understand only "-" and the "sub" prefix; every other word becomes a plain item.
	    if(itemName[i].equals("-")) {
		menu.addSeparator();
	    } else if(itemName[i].startsWith("sub")) { 
		sub = buildMenu(itemName[i]);

		if(sub != null) {
		    menu.add(sub);
		}
	    } else {
		menu.add(configureItem(new JMenuItem(), itemName[i]));
	    }
	}

	return menu;
    }

    /*************************************************************************
     * Build a mutually exclusive group of choices from a properties bundle
     */
    private JMenu buildRadioGroupMenu(String bundleName) {
	ButtonGroup group      = new ButtonGroup();
	String      menuName   = getString(bundleName);
	String      itemName[] = (menuName == null) ? new String[0] : splitWords(menuName);
	JMenu       result     = new JMenu(getString(bundleName + LABEL_SUFFIX));
	JRadioButtonMenuItem item;

	// A missing mnemonic leaves the menu without one, as configureItem does.
	String mne = getString(bundleName + MNEMONIC_SUFFIX);
	if(mne != null) {
	    result.setMnemonic(mne.charAt(0));
	}

	for(int i = 0; i < itemName.length; i++) {
	    if(itemName[i].equals("-")) {
		result.addSeparator();
	    } else {
		// The cast holds because configureItem returns the same item it was given.
		item = (JRadioButtonMenuItem)
		        configureItem(new JRadioButtonMenuItem(), itemName[i]);
		group.add(item);
		result.add(item);

		// Default the first item to selected.
		item.setSelected(0 == i);
	    }
	}

	return result;
    }

    /*************************************************************************
     * Build one menu
     */
    private JMenu buildMenu(String bundleName) {
	JMenu result = new JMenu(getString(bundleName + LABEL_SUFFIX));
	// A missing mnemonic leaves the menu without one, as configureItem does.
	String mne = getString(bundleName + MNEMONIC_SUFFIX);
	if(mne != null) {
	    result.setMnemonic(mne.charAt(0));
	}
	// The bundle key becomes the action command, so findMenuItem can locate menus by that name.
	result.setActionCommand(bundleName);
	// "wirelessbatch" is shown only when the WIRELESS_OPTION system property is "true"; otherwise
	// it is dropped.
	String prop = System.getProperty("WIRELESS_OPTION", "false");
	String menuName = getString(bundleName);

	/*********************************************************************
	 * No menu items could be found with the specified key.  Return an
	 * empty menu.
	 */
	if (menuName == null) {
	    return result;
	}

	/*********************************************************************
	 * We have one or more item names to process, iterate and process each
	 */
  	String itemName[] = splitWords(menuName);

	// Word prefixes select the type: "sub" for a nested menu, "jrb" for a radio group, "jcb" for a
	// check box; "-" is a separator.
	for(int i = 0; i < itemName.length; i++) {
	    if(itemName[i].equals("-")) {
		result.addSeparator();
	    } else if(itemName[i].startsWith("sub")) { 
		result.add(buildMenu(itemName[i]));
	    } else if(itemName[i].startsWith("jrb")) {
		result.add(buildRadioGroupMenu(itemName[i]));
	    } else if(itemName[i].startsWith("jcb")) {
		result.add(configureItem(new JCheckBoxMenuItem(), itemName[i]));
	    } else if(itemName[i].equals("wirelessbatch") &&
	                prop.equals("true")) {
		result.add(configureItem(new JMenuItem(), itemName[i]));
	    } else if(!itemName[i].equals("wirelessbatch")) {
		result.add(configureItem(new JMenuItem(), itemName[i]));
	    }
	}

	return result;
    }

    /*************************************************************************
     * Apply the properties to a menu item specified in the bundle
     */
    private JMenuItem configureItem(JMenuItem item, String bundleName) {
	item.setText(getString(bundleName + LABEL_SUFFIX));

	String mne = getString(bundleName + MNEMONIC_SUFFIX);
	if(mne != null) {
	    item.setMnemonic(mne.charAt(0));
	}

	String stroke = getString(bundleName + SHORTCUT_SUFFIX);
	if(stroke != null) {
	    // The char widens to the int key-code overload, so the shortcut character is read as a key
	    // code. Upper-case letters match their VK codes ('S' is 83); lower case does not.
	    item.setAccelerator(KeyStroke.getKeyStroke(stroke.charAt(0),
							InputEvent.CTRL_MASK));
	}

	String action;
	// The icon is not set here; an image key only moves the text to the right.
	if ( getResourceUrl(bundleName + IMAGE_SUFFIX) != null) {
	    item.setHorizontalTextPosition(SwingConstants.RIGHT);
	}

	action = getString(bundleName + ACTION_SUFFIX);
	// Without an Action key, the item name doubles as the action name.
	if(null == action) {
	    action = bundleName;
	}
	item.setActionCommand(action);

	Action a = getAction(action);
	// Items without a registered action start disabled. The listener later keeps the item's text
	// and enabled state in step with the action.
	if(a != null) {
	    item.addActionListener(a);
	    a.addPropertyChangeListener(createItemListener(item));

	    // if action is disabled
	    // then menu item should be disabled
	    // but, it's possible for the menuitem to be disabled
	    // when the action is enabled
	    item.setEnabled(a.isEnabled());
	} else {
	    item.setEnabled(false);
	}

	// Items are recorded by item name, so a later item with the same name replaces the earlier
	// entry.
	items.put(bundleName, item);

	return item;
    }

    /*************************************************************************
     * Build a tool bar from a whitespace separated list of item names
     */
    public JToolBar buildToolBar(StringBuffer bundleName) {
	// The buffer text itself is split into item names; it is not used as a bundle key.
	return buildToolBar(splitWords(bundleName.toString()));
    }

    /*************************************************************************
     * Build the default tool bar specified in a bundle called "toolbar"
     */
    public JToolBar buildDefaultToolBar() {
	return buildToolBar("toolbar");
    }

    /*************************************************************************
     * Build a tool bar with the specified bundleName
     */
    public JToolBar buildToolBar(String bundleName) {
	return buildToolBar(splitWords(getString(bundleName)));
    }

    /*************************************************************************
     * Build a tool bar from a list of item names
     */
    public JToolBar buildToolBar(String itemName[]) {
	JToolBar result = new JToolBar();

	for(int i = 0; i < itemName.length; i++) {
	    if(itemName[i].equals("-")) {
		// "-" becomes a fixed 5-pixel gap rather than a separator.
		result.add(Box.createHorizontalStrut(5));
	    } else {
		result.add(buildToolButton(itemName[i]));
	    }
	}

	// The trailing glue takes the spare width so the buttons stay packed on the left.
	result.add(Box.createHorizontalGlue());
	result.setFloatable(false);

	return result;
    }

    /*************************************************************************
     * Apply the properties to a tool bar button specified in the bundle
     */
    private JButton buildToolButton(String bundleName) {
	URL url = getResourceUrl(bundleName + IMAGE_SUFFIX);
	JButton button = new JButton() {
		// Returning 0.5 centres every button vertically within the bar.
		public float getAlignmentY() { return 0.5f; }
	};

	button.setRequestFocusEnabled(false);
	button.setMargin(new Insets(1,1,1,1));

	String action = getString(bundleName + ACTION_SUFFIX);

	if(null == action) {
	    action = bundleName;
	}

	Action a = getAction(action);
	if (a != null) {
	    button.setAction(a);
	    // setAction copies the action's name as button text, so the text is cleared to leave an
	    // icon-only button.
	    button.setText("");
	} else {
	    button.setEnabled(false);
	}
	button.setActionCommand(action);

	// This runs after setAction so the bundle image replaces any icon the action supplies. The
	// image key must resolve, since a null URL throws.
	button.setIcon(new ImageIcon(url));

	String toolTip = getString(bundleName + TOOLTIP_SUFFIX);
	if(toolTip != null) {
	    button.setToolTipText(toolTip);
	}

	return button;
    }

    /*************************************************************************
     * Locate the specified submenu by name and enable/disable it
     */
    public static void setMenuEnabledByName(JMenuBar menuBar,
                                            String   name,
                                            boolean  enabled) {
	boolean done = false;
	Component comps[] = menuBar.getComponents();

	// Menus are matched by their visible text, not by action command. The search is depth-first
	// and stops at the first match.
	for(int i = 0; i < comps.length && !done; i++) {
	    if(comps[i] instanceof JMenu) {
		done = setSubmenuEnabledByName((JMenu)comps[i], name, enabled);
	    }
	}
    }

    /*************************************************************************
     * Locate the specified submenu by name and enable/disable it
     */
    public static boolean setSubmenuEnabledByName(JMenu menu,
                                                  String name,
                                                  boolean enabled) {
	boolean found = false;

	if(menu.getText().equals(name)) {
	    found = true;
	    setAllMenuItemsEnabled(menu, enabled);
	} else {
	    Component comps[] = menu.getMenuComponents();
	    for(int i = 0; i < comps.length && !found; i++) {
		if(comps[i] instanceof JMenu) {
		    found = setSubmenuEnabledByName((JMenu)comps[i],
		                                     name, enabled);
		}
	    }
	}

	return found;
    }

    /*************************************************************************
     * Activate/deactivate all menu items in an existing submenu
     */
    public static void setAllMenuItemsEnabled(JMenu menu, boolean enabled) {
	Component mc[] = menu.getMenuComponents();

	for(int i = 0; i < mc.length; i++) {
	    // JMenu is itself a JMenuItem, so it must be tested first: submenus are recursed into and
	    // left enabled, and only leaf items change.
	    if(mc[i] instanceof JMenu) {
		setAllMenuItemsEnabled((JMenu)mc[i], enabled);
	    } else if(mc[i] instanceof JMenuItem){
		((JMenuItem)mc[i]).setEnabled(enabled); 
	    }
	}
    }

    /*************************************************************************
     * Locate the specified menu item by action name
     */
    public static JMenuItem findMenuItem(JMenuBar menu, String name) {
	return findMenuItemIn(menu.getComponents(), name);	
    }

    /*************************************************************************
     * Locate the specified menu item by action name
     */
    public static JMenuItem findMenuItem(JPopupMenu menu, String name) {
	return findMenuItemIn(menu.getComponents(), name);	
    }

    /*************************************************************************
     * Locate a named menu item inside a list of menu components
     */
    private static JMenuItem findMenuItemIn(Object components[], String name) {
	JMenuItem result = null;

	for(int i = 0; i < components.length && result == null; i++) {
	    // At this level only JMenu entries are examined; plain items are found only inside those
	    // menus.
	    if(components[i] instanceof JMenu) {
		if(name.equals(((JMenuItem)components[i]).getActionCommand())) {
		    result = (JMenuItem)components[i];
	        } else {
	            result = findMenuItem((JMenu)components[i], name);
	        }
	    }
	}

	return result;
    }

    /*************************************************************************
     * Locate the specified menu item by action name
     */
    public static JMenuItem findMenuItem(JMenu menu, String name) {
	JMenuItem result = null;
	Component comps[] = menu.getMenuComponents();

	for(int i = 0; i < comps.length && result == null; i++) {
	    if (comps[i] instanceof JMenu) {
		// Menus from buildMenu carry their bundle key as action command, so a whole submenu can
		// match as well as a leaf item.
		if(name.equals(((JMenuItem)comps[i]).getActionCommand())) {
		    result = (JMenuItem)comps[i];
		} else {
		    result = findMenuItem((JMenu)comps[i], name);
		}
	    } else if(comps[i] instanceof JMenuItem) {
		if (name.equals(((JMenuItem)comps[i]).getActionCommand())) {
		    result = (JMenuItem)comps[i];
		}
	    }
	}

	return result;
    }

    /*************************************************************************
     * Find an actual button by the name of the action
     */
    public static JButton findToolButton(JToolBar tb, String name) {
	JButton result = null;
	Component buttons[] = tb.getComponents();

	for(int i = 0; i < buttons.length && result == null; i++) {
	    if (buttons[i] instanceof JButton) {
		if(name.equals(((JButton)buttons[i]).getActionCommand())) {
		    result = (JButton)buttons[i];
		}
	    }
	}

	return result;
    }

    /*************************************************************************
     * Listen for changes to one menu system
     */
    protected class MenuItemListener implements PropertyChangeListener {
	JMenuItem item;

	MenuItemListener(JMenuItem item) {
	    this.item = item;
	}

        public void propertyChange(PropertyChangeEvent evt) {
            String propertyName = evt.getPropertyName();

	    // Only the action's name and "enabled" changes are mirrored onto the item; other
	    // properties are ignored.
	    if (evt.getPropertyName().equals(Action.NAME)) {
                String text = (String) evt.getNewValue();
                item.setText(text);

            } else if (propertyName.equals("enabled")) {
                Boolean enabledState = (Boolean) evt.getNewValue();
                item.setEnabled(enabledState.booleanValue());
	    }
	}
    }
}

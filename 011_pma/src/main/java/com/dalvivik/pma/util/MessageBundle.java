package com.dalvivik.pma.util;

import java.awt.Component;
import java.awt.Event;
import java.awt.Insets;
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

/*
 * MessageBundle builds menus, popup menus and toolbars from the entries
 * of a ResourceBundle and keeps the actions they are bound to.
 *
 * Simple string values return the value in the resource bundle
 * matching the passed key, optionally followed by one of the suffixes
 * declared below.
 */
public class MessageBundle {
	public final static String IMAGE_SUFFIX = "Image";
	public final static String TITLE_SUFFIX = "Title";
	public final static String LABEL_SUFFIX = "Label";
	public final static String ACTION_SUFFIX = "Action";
	public final static String TOOLTIP_SUFFIX = "Tooltip";
	public final static String MNEMONIC_SUFFIX = "Mnemonic";
	public final static String SHORTCUT_SUFFIX = "Shortcut";
	public final static String MESSAGE_SUFFIX = "Message";
	public final static String ARRAY_SUFFIX = "Array";

	/**
	 * Keyed by item prefix; a prefix that is built twice keeps only the latest item.
	 */
	private Hashtable menuItems = new Hashtable();
	/**
	 * Actions must be put here before menus or toolbars are built. Items and buttons bind their
	 * action only when they are created, and they stay disabled if no action is found.
	 */
	private Hashtable actions = new Hashtable();
	private ResourceBundle bundle;

	// Cache of images created.
	private static final Hashtable iconCache = new Hashtable();

	/**
	 * Loads the ResourceBundle named resourceName for the default Locale
	 * when lang is 'e', otherwise for the German Locale.
	 */
	public MessageBundle(char lang, String resourceName) throws MissingResourceException {
		// Force resource bundle loading to the correct locale.
		if(lang == 'e') {
			bundle = ResourceBundle.getBundle(resourceName,Locale.getDefault());
		}
		else {
			bundle = ResourceBundle.getBundle(resourceName,Locale.GERMAN);
		}
	}

	/**
	 * Looks up a key in the ResourceBundle and attempts to return
	 * the value associated with that key.  If the key is missing, null is returned.
	 */
	public String lookup(String key) {
		String rs;

		try {
			rs = bundle.getString(key);
		}
		catch (MissingResourceException mre) {
			rs = null;
		}

		return rs;
	}

	/**
	 * Looks up a key ending in MESSAGE_SUFFIX for a String value of the
	 * message with that key.  If no message for this key exists, null is
	 * returned.
	 */
	public String getMessage(String key) {
		String m = key + MESSAGE_SUFFIX;
		String s = lookup(m);
		return s;
	}

	/**
	 * Looks up a key ending in MNEMONIC_SUFFIX for a Character value of the
	 * mnemonic.  If no mnemonic for this key exists, '0' is returned.
	 */
	public char getMnemonic(String key) {
		String mcp = lookup(key + MNEMONIC_SUFFIX);
		// The fallback is the digit '0', not the null character; an empty value throws on
		// charAt(0).
		return (mcp == null) ? '0' : mcp.charAt(0);
	}

	/**
	 * Looks up a key ending in LABEL_SUFFIX for a String identifier value.
	 * If no label for this key exists, null is returned.
	 */
	public String getLabel(String key) {
		return lookup(key + LABEL_SUFFIX);
	}

	/**
	 * Looks up a key ending in TITLE_SUFFIX for a String identifier value.
	 * If no title for this key exists, null is returned.
	 */
	public String getTitle(String key) {
		return lookup(key + TITLE_SUFFIX);
	}

	/**
	 * Looks up a key ending in TOOLTIP_SUFFIX for a String value.
	 * If no tooltip for this key exists, null is returned.
	 */
	public String getTooltip(String key) {
		return lookup(key + TOOLTIP_SUFFIX);
	}

	/**
	 * Looks up a key for a String value.
	 * This formatted String is split on whitespace and returned as an array.
	 */
	public String[] getTokens(String key) {
		return splitWords(lookup(key));
	}

	/**
	 * Looks up a key ending in IMAGE_SUFFIX for a filepath String value.
	 * This path is then used to construct an ImageIcon which is returned.
	 * If useCache is true, then an ImageIcon may be retrieved from the cache.
	 */
	public ImageIcon getImageIcon(String key, boolean useCache) {
		ImageIcon imageIcon = null;
		String imageLookup = key + IMAGE_SUFFIX;

		// Images are usually cached and stored between uses by lookup label.
		if (useCache) {
			// The cache is static and keyed only by the key plus "Image", so all instances share
			// it and the first bundle to load an icon wins, whatever its locale.
			if (iconCache.containsKey(imageLookup)) {
				imageIcon = (ImageIcon) iconCache.get(imageLookup);
			}
			else {
				imageIcon = new ImageIcon(findResource(imageLookup));
				iconCache.put(imageLookup, imageIcon);
			}
		}
		else {
			// getIcon takes this path, so each call builds a new ImageIcon.
			imageIcon = new ImageIcon(findResource(imageLookup));
		}

		// Return the reuseable ImageIcon instance.
		return imageIcon;
	}

	/**
	 * Call getImageIcon(key, false).
	 */
	public ImageIcon getIcon(String key) {
		return getImageIcon(key, false);
	}

	/**
	 * Looks up a key ending in IMAGE_SUFFIX for a filepath String value.
	 * If no image for this key exists, null is returned.
	 */
	public URL getImageUrl(String key) {
		return findResource(key + IMAGE_SUFFIX);
	}

	/**
	 * Looks up a key ending in ARRAY_SUFFIX for a formatted String value.
	 * This formatted String is tokenized on comma, tab and line breaks and
	 * returned as an array.
	 */
	public String[] getArray(String key) {
		// Commas, tabs and line breaks separate the items, so an item may contain spaces; runs of
		// separators give no empty items.
		return tokenize(lookup(key + ARRAY_SUFFIX), ",\t\n\r");
	}

	/**
	 * Puts AbstractAction action in the Hashtable of actions keyed by the
	 * Object key.  If key already exists, the old action is replaced.
	 */
	public void putAction(Object key, AbstractAction action) {
		// Replacing an action here does not rebind items or buttons that were already built.
		actions.put(key, action);
	}

	/**
	 * Removes AbstractAction action in the Hashtable of actions keyed by the
	 * Object key.
	 */
	public void removeAction(Object key) {
		actions.remove(key);
	}

	/**
	 * Looks up a key in the ResourceBundles based on ResourceBundle locale
	 * and returns the URL of the <code>resource</code> file.
	 */
	public URL findResource(String key) {

		URL u = null;
		String file = lookup(key);

		// The path resolves through the runtime class, so a relative path is taken from that
		// class's package and a leading "/" from the class path root.
		if (file != null)
			u = getClass().getResource(file);

		return u;
	}

	/**
	 * Looks up a key in the actions table and returns the Action object
	 * stored for that key.
	 */
	public Action getAction(String key) {
		return (Action) actions.get(key);
	}

	/**
	 * Looks up a key in the actions table and enables/disables the Action
	 * stored for that key, if any.
	 */
	public void setActionEnabled(String key, boolean enable) {
		Action action = getAction(key);
		if (action != null)
			action.setEnabled(enable);
	}

	/**
	 * Enables/disables the Actions stored for each of the keys.
	 */
	public void setActionsEnabled(String[] keys, boolean enable) {
		for (int i = 0; i < keys.length; i++)
			setActionEnabled(keys[i], enable);
	}

	/**
	 * Creates an inner class PropertyChangeListener instance for the menu's ActionListener.
	 * Subclasses can override to provide a custom listener.
	 */
	protected PropertyChangeListener createItemListener(JMenuItem menuItem) {
		return new ItemPropertyListener(menuItem);
	}

	/**
	 * Creates a String array from tokenizing the input String on the separator string
	 * converting each token to an array element.  Separator is a String to be used
	 * as the delimiter during entire tokenizing.
	 */
	public String[] tokenize(String tokenString, String separator) {

		Vector tokens = new Vector();
		// StringTokenizer throws NullPointerException for a null string, so every key passed
		// through lookup to here must exist.
		StringTokenizer st = new StringTokenizer(tokenString, separator);
		while (st.hasMoreTokens()) {
			tokens.addElement(st.nextToken());
		}

		String[] tokenArray = new String[tokens.size()];
		for (int i = 0; i < tokenArray.length; i++) {
			tokenArray[i] = (String) tokens.elementAt(i);
		}

		return tokenArray;
	}

	/**
	 * Creates a String array from tokenizing the input String on space, tab, newline, return.
	 * Each token is converted to an element and returned as an array.
	 */
	public String[] splitWords(String words) {
		return tokenize(words, " \t\n\r");
	}

	/**
	 * Creates, configures, and returns a JMenuBar instance assembled from the ResourceBundle
	 * entity found by the prefix.  The first token is the prefix to the displayed Menus.
	 * Resources for Menus hold an ordered sequence of compound ids associated with MenuItems
	 * and submenus displayed by the Menu.
	 */
	public JMenuBar createMenuBar(String key) {
		JMenuBar menuBar = new JMenuBar();

		// Each token names a top-level menu. createMenu never returns null, and it needs that
		// menu's Mnemonic key.
		final String[] menuList= splitWords(lookup(key));

		JMenu menu;
		for (int i = 0; i < menuList.length; i++) {
			menu = createMenu(menuList[i]);
			if (menu != null) {
				menuBar.add(menu);
			}
		}
		return menuBar;
	}

	/**
	 * Call createMenuBar("menubar").
	 * See createMenuBar().
	 */
	public JMenuBar getMenuBar() {
		return createMenuBar("menubar");
	}

	/**
	 * Creates, configures, and returns a JPopupMenu instance assembled from the ResourceBundle
	 * entity found by the prefix.  The first token is the prefix to the JPopupMenu key.
	 * Resources for JPopupMenus hold an ordered sequence of compound ids associated with MenuItems
	 * and submenus displayed by the Menu.
	 */
	public JPopupMenu createPopupMenu(String prefix) {
		JPopupMenu jPopupMenu = new JPopupMenu();

		final String[] menuList= splitWords(lookup(prefix));

		for (int i = 0; i < menuList.length; i++) {
			// Order matters: "-" is a separator, a "sub" prefix a submenu and "jcb" a check box. A
			// "jrb" token gets no radio menu here and becomes a plain item.
			if (menuList[i].equals("-")) {
				jPopupMenu.addSeparator();
			}
			else if (menuList[i].startsWith("sub")) {
				JMenu menu = createMenu(menuList[i]);
				if (menu != null) {
					jPopupMenu.add(menu);
				}
			}
			else if (menuList[i].startsWith("jcb")) {
				jPopupMenu.add(configureItem(new JCheckBoxMenuItem(), menuList[i]));
			}
			else {
				jPopupMenu.add(configureItem(new JMenuItem(), menuList[i]));
			}
		}
		return jPopupMenu;
	}

	/**
	 * To create a JMenu with mutually exclusive item selection, entity's content is
	 * followed by menu items added to a ButtonGroup.
	 */
	private JMenu createRadioMenu(String prefix) {
		JMenu radioMenu;
		ButtonGroup btnGroup = new ButtonGroup();

		final String[] menuList= splitWords(lookup(prefix));

		// Configure the radio menu
		radioMenu = new JMenu(lookup(prefix + LABEL_SUFFIX));
		radioMenu.setActionCommand(prefix);
		// The Mnemonic key is required here, unlike for plain items.
		radioMenu.setMnemonic(lookup(prefix + MNEMONIC_SUFFIX).charAt(0));

		// Create a ButtonGroup for this radioMenu.
		for (int s = 0, membersToGo = menuList.length; s < membersToGo; s++) {
			if (menuList[s].equals("-"))
				radioMenu.addSeparator();
			else {
				// Only the item at index 0 starts selected, so a list that opens with "-" starts
				// with none; the ButtonGroup keeps at most one selected afterwards.
				JRadioButtonMenuItem menuItem = (JRadioButtonMenuItem) configureItem(new JRadioButtonMenuItem(), menuList[s]);
				btnGroup.add(menuItem);
				radioMenu.add(menuItem);
				// Default selection choosen when radioMenu created.
				menuItem.setSelected(s == 0);
			}
		}

		return radioMenu;
	}

	/**
	 * A missing list under the prefix gives an empty menu, but the Mnemonic key must exist.
	 */
	private JMenu createMenu(String prefix) {
		JMenu menu = new JMenu(lookup(prefix + LABEL_SUFFIX));
		menu.setMnemonic(lookup(prefix + MNEMONIC_SUFFIX).charAt(0));
		menu.setActionCommand(prefix);
		// Must be exactly "true", case included, for the wirelessbatch entry to appear.
		String option = System.getProperty("WIRELESS_OPTION", "false");

		String value = lookup(prefix);
		if (value != null) {
			final String[] menuList = splitWords(value);

			for (int i = 0; i < menuList.length; i++) {
				// the help contents entry is only shown when help is available
				if (menuList[i].equalsIgnoreCase("helpContents")) {
					if (!ConsoleUtils.isAvailable()) {
						continue;
					}
				}

				if (menuList[i].equals("-")) {
					menu.addSeparator();
				}
				else if (menuList[i].startsWith("sub")) {
					// A "sub" prefix wins over "jrb" and "jcb", and submenus recurse through
					// createMenu.
					menu.add(createMenu(menuList[i]));
				}
				else if (menuList[i].startsWith("jrb")) {
					menu.add(createRadioMenu(menuList[i]));
				}
				else if (menuList[i].startsWith("jcb")) {
					menu.add(configureItem(new JCheckBoxMenuItem(), menuList[i]));
				}
				else if (menuList[i].equals("wirelessbatch")) {
					if (option.equals("true")) {
						menu.add(configureItem(new JMenuItem(), menuList[i]));
					}
				}
				else {
					if (!menuList[i].equals("wirelessbatch")) {
						menu.add(configureItem(new JMenuItem(), menuList[i]));
					}

				}
			}
		}

		return menu;
	}

	private JMenuItem configureItem(JMenuItem menuItem, String prefix) {
		menuItem.setText(lookup(prefix + LABEL_SUFFIX));

		String mcp = lookup(prefix + MNEMONIC_SUFFIX);
		if (mcp != null)
			menuItem.setMnemonic(mcp.charAt(0));

		String keystroke = lookup(prefix + SHORTCUT_SUFFIX);
		// The char widens to a key code, so the value should start with an upper-case letter or a
		// digit: 'S' is 83, VK_S, while 's' is 115, VK_F4. Ctrl is always added.
		if (keystroke != null)
			menuItem.setAccelerator(KeyStroke.getKeyStroke(keystroke.charAt(0), Event.CTRL_MASK));

		// Place the text to the right if the MenuItem has an image.
		if (findResource(prefix + IMAGE_SUFFIX) != null)
			menuItem.setHorizontalTextPosition(SwingConstants.RIGHT);

		// A prefix plus "Action" value lets several items share one action; otherwise the prefix
		// is the action key. This key also becomes the action command that findMenuItem matches.
		String actionKey = lookup(prefix + ACTION_SUFFIX);
		if (actionKey == null)
			actionKey = prefix;

		menuItem.setActionCommand(actionKey);
		Action action = getAction(actionKey);
		if (action != null) {
			menuItem.addActionListener(action);
			// Keeps the item's text and enabled state in step with later changes to the action.
			action.addPropertyChangeListener(createItemListener(menuItem));
			menuItem.setEnabled(action.isEnabled());
		}
		else {
			// A later putAction does not enable this item.
			menuItem.setEnabled(false);
		}

		menuItems.put(prefix, menuItem);

		return menuItem;
	}

	/**
	 *  Look up a menu item in the menuItems Hashtable.
	 */
	public JMenuItem getMenuItem(String prefix) {
		return (JMenuItem) menuItems.get(prefix);
	}

	/**
	 * Creates, configures, and returns a non-floatable JToolBar instance assembled
	 * from the whitespace separated ids in entityString.
	 * Each id is associated with a button, "-" with a separator.
	 */
	public JToolBar createToolBar(StringBuffer entityString) {
		return buildToolBar(splitWords(entityString.toString()));
	}

	/**
	 * Call createToolBarByKey("toolbar").
	 * See createToolBar().
	 */
	public JToolBar getToolBar() {
		return createToolBarByKey("toolbar");
	}

	/**
	 * Creates, configures, and returns a non-floatable JToolBar instance assembled
	 * from the ResourceBundle entity found by the prefix.
	 * Resources for Toolbars hold an ordered sequence of ids associated with buttons or separators.
	 */
	public JToolBar createToolBarByKey(String prefix) {
		return buildToolBar(splitWords(lookup(prefix)));
	}

	/**
	 * "-" becomes a 5-pixel strut, not a toolbar separator; the trailing glue takes up the spare
	 * width.
	 */
	public JToolBar buildToolBar(final String[] toolList) {
		JToolBar jToolBar = new JToolBar();

		for (int i = 0; i < toolList.length; i++) {
			if (toolList[i].equals("-")) {
				jToolBar.add(Box.createHorizontalStrut(5));
			}
			else {
				jToolBar.add(createToolButton(toolList[i]));
			}
		}

		jToolBar.add(Box.createHorizontalGlue());
		jToolBar.setFloatable(false);

		return jToolBar;
	}

	private JButton createToolButton(String prefix) {
		URL url = findResource(prefix + IMAGE_SUFFIX);

		JButton button = new JButton() {
			// Centres each button vertically in the toolbar's box layout so buttons of different
			// heights line up.
			public float getAlignmentY() {
				return 0.5f;
			}
		};

		button.setRequestFocusEnabled(false);
		button.setMargin(new Insets(1, 1, 1, 1));
		// setToolTipFor finds buttons by this name.
		button.setName(prefix);

		String actionKey = lookup(prefix + ACTION_SUFFIX);
		if (actionKey == null)
			actionKey = prefix;

		Action action = getAction(actionKey);
		if (action != null) {
			button.setAction(action);
			// setAction copies the action's name into the text, so the text is cleared afterwards
			// to leave an icon-only button.
			button.setText("");
		}
		else
			button.setEnabled(false);

		// Set after setAction so the bundle image replaces any icon the action carries.
		button.setIcon(new ImageIcon(url));

		// Set after setAction so the bundle tooltip overrides the one from the action.
		String toolTip = lookup(prefix + TOOLTIP_SUFFIX);
		if (toolTip != null)
			button.setToolTipText(toolTip);

		return button;
	}

	/**
	 *  Look for a button in a toolbar by name and set the tool tip appropriately.
	 */
	public void setToolTipFor(JToolBar toolBar, String key, String toolTip) {
		Component[] toolBarComps = toolBar.getComponents();
		for (int i = 0; i < toolBarComps.length; i++) {
			if (toolBarComps[i] instanceof JButton) {
				if (toolBarComps[i].getName().equals(key)) {
					((JButton) toolBarComps[i]).setToolTipText(toolTip);
				}
			}
		}
	}

	/**
	 * Matches the displayed menu text, which comes from the bundle and so differs by locale; the
	 * search stops at the first match.
	 */
	public static void setMenuEnabledByName(JMenuBar mb, String name, boolean enabled) {
		Component[] components = mb.getComponents();
		boolean found = false;
		for (int i = 0; i < components.length && !found; i++) {
			if (components[i] instanceof JMenu) {
				found = setSubmenuEnabled((JMenu) components[i], name, enabled);
			}
		}
	}

	public static boolean setSubmenuEnabled(JMenu jm, String name, boolean enabled) {
		boolean found = false;
		if (jm.getText().equals(name)) {
			found = true;
			setMenuEnabled(jm, enabled);
		}
		else {
			Component[] components = jm.getMenuComponents();
			for (int i = 0; i < components.length && !found; i++) {
				if (components[i] instanceof JMenu) {
					found = setSubmenuEnabled((JMenu) components[i], name, enabled);
				}
			}
		}
		return found;
	}

	/**
	 * JMenu is a JMenuItem, so it is tested first: nested menus are searched and their items
	 * changed, while the menus themselves keep their state.
	 */
	public static void setMenuEnabled(JMenu submenu, boolean enabled) {
		Component[] components = submenu.getMenuComponents();
		for (int i = 0; i < components.length; i++) {
			if (components[i] instanceof JMenu) {
				setMenuEnabled((JMenu) components[i], enabled);
			}
			else if (components[i] instanceof JMenuItem) {
				((JMenuItem) components[i]).setEnabled(enabled);
			}
		}
	}

	/**
	 *  Find a MenuItem in the MenuBar by ActionCommand string.
	 */
	public static JMenuItem findMenuItem(JMenuBar mb, String item) {
		return findItemIn(mb.getComponents(), item);
	}

	/**
	 *  Find a MenuItem in the PopupMenu by ActionCommand string.
	 */
	public static JMenuItem findPopupItem(JPopupMenu pm, String item) {
		return findItemIn(pm.getComponents(), item);
	}

	private static JMenuItem findItemIn(Object[] components, String item) {
		JMenuItem jMenuItem = null;

		for (int i = 0; i < components.length && jMenuItem == null; i++) {
			// JMenu extends JMenuItem, so it is tested first. A menu's own action command, its
			// prefix, is checked before its contents are searched depth first, and the first match
			// wins.
			if (components[i] instanceof JMenu) {
				if (item.equals(((JMenuItem) components[i]).getActionCommand())) {
					jMenuItem = ((JMenuItem) components[i]);
				}
				else {
					jMenuItem = findMenuItemIn((JMenu) components[i], item);
				}

			}
			else if (components[i] instanceof JMenuItem) {
				if (item.equals(((JMenuItem) components[i]).getActionCommand())) {
					jMenuItem = (JMenuItem) components[i];
				}
			}
		}
		return jMenuItem;
	}

	public static JMenuItem findMenuItemIn(JMenu jMenu, String item) {
		JMenuItem jMenuItem = null;
		Component[] jMenuComponents = jMenu.getMenuComponents();
		for (int z = 0; z < jMenuComponents.length && jMenuItem == null; z++) {
			if (jMenuComponents[z] instanceof JMenu) {
				if (item.equals(((JMenuItem) jMenuComponents[z]).getActionCommand())) {
					jMenuItem = ((JMenuItem) jMenuComponents[z]);
				}
				else {
					jMenuItem = findMenuItemIn((JMenu) jMenuComponents[z], item);
				}

			}
			else if (jMenuComponents[z] instanceof JMenuItem) {
				if (item.equals(((JMenuItem) jMenuComponents[z]).getActionCommand())) {
					jMenuItem = (JMenuItem) jMenuComponents[z];
				}
			}
		}
		return jMenuItem;
	}

	/**
	 *  Find a button in the toolbar by ActionCommand string.
	 */
	public static JButton findToolButton(JToolBar tb, String item) {
		JButton jButton = null;
		Component[] components = tb.getComponents();

		for (int i = 0; i < components.length && jButton == null; i++) {
			if (components[i] instanceof JButton) {
				if (item.equals(((JButton) components[i]).getActionCommand())) {
					jButton = (JButton) components[i];
				}
			}
		}
		return jButton;
	}

	/**
	 * Listener called when a property of the action bound to menuItem changes.
	 * The menuItem is the owner of this listener.
	 */
	protected class ItemPropertyListener implements PropertyChangeListener {
		JMenuItem menuItem;

		ItemPropertyListener(JMenuItem menuItem) {
			this.menuItem = menuItem;
		}

		/** Updates the item's text on a "Name" change and its enabled state on an "enabled" change. */
		public void propertyChange(PropertyChangeEvent e) {
			String propertyName = e.getPropertyName();
			// "Name" is the value of Action.NAME.
			if (e.getPropertyName().equals("Name")) {
				String nm = (String) e.getNewValue();
				menuItem.setText(nm);
			}
			else if (propertyName.equals("enabled")) {
				Boolean enabledState = ((Boolean) e.getNewValue());
				menuItem.setEnabled(enabledState);
			}
		}
	}
}

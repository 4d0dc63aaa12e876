/*
 * Builds Swing menus, popup menus and toolbars from resource-bundle text, and looks up labels,
 * titles, tooltips, messages, mnemonics, shortcuts and image paths by appending fixed suffixes to
 * a key. Each instance reads its own bundle and also a shared text bundle loaded once into a
 * static field. Actions are registered with putCommand before menus or toolbars are built, because
 * createMenuItem and createToolbarButton bind components to whatever action is registered under a
 * key and disable the component when none is. The static helpers then search built menu bars,
 * menus and toolbars by label, action command or name.
 */
package com.dalvivik.pma.util;

import java.awt.Component;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.UnsupportedEncodingException;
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

public class ResourceHandler {
	/**
	 * Suffixes appended to a base key to form bundle keys, e.g. key "open" with labelSuffix reads
	 * "openLabel".
	 */
	public final static String imageSuffix = "Image";
	public final static String titleSuffix = "Title";
	public final static String labelSuffix = "Label";
	public final static String actionSuffix = "Action";
	public final static String tipSuffix = "Tooltip";
	public final static String mnemonicSuffix = "Mnemonic";
	public final static String shortcutSuffix = "Shortcut";
	public final static String messageSuffix = "Message";
	public final static String arraySuffix = "Array";
	/**
	 * Action property under which getAction stores the caller's user object.
	 */
	public final static String ACTION_OBJECT = "ACTION_OBJECT";

	/**
	 * Every menu item built by createMenuItem, keyed by its command; a later item built for the
	 * same command replaces the earlier entry.
	 */
	private Hashtable menuItems = new Hashtable();

	private ResourceBundle resources;
	/**
	 * Actions registered through putCommand, looked up by command string in getAction.
	 */
	private Hashtable commands = new Hashtable();
	/**
	 * Last dot-separated segment of the bundle name, used by getTextValue to try bundle-specific
	 * keys first.
	 */
	private String fileSuffix = "";

	/**
	 * Shared across all instances and loaded by the first constructor that finds it; until then
	 * the static text getters return null.
	 */
	private static ResourceBundle defaultBundle = null;

	/**
	 * Static, and keyed only by key name plus "Image", so instances with different bundles share
	 * entries for the same key.
	 */
	private static final Hashtable iconCache = new Hashtable();

	/**
	 * ResourceHandler
	 * 
	 * @param location
	 *            location mode (not used)
	 * @param resource
	 *            String
	 */
	public ResourceHandler(char location, String resource) throws MissingResourceException {
		// The shared bundle is looked up only while the field is still null; if it is missing,
		// later constructors try again.
		if (ResourceHandler.defaultBundle == null) {
			try {
				ResourceHandler.defaultBundle = ResourceBundle.getBundle("com.dalvivik.pma.resources.text", Locale.getDefault());
			} catch (MissingResourceException mre) {
				// the shared text bundle is optional
			}
		}

		// Unlike the shared bundle, a missing instance bundle makes the constructor throw
		// MissingResourceException.
		resources = ResourceBundle.getBundle(resource, Locale.getDefault());
		// For "a.b.menus" this yields "menus"; with no dot lastIndexOf gives -1, so the whole name
		// is kept.
		fileSuffix = (resource.substring(resource.lastIndexOf('.') + 1));
	}

	/**
	 * getTextString
	 * 
	 * @param nm
	 *            String
	 * @return String
	 */
	private static String getTextString(String nm) {
		// Returns null when the shared bundle is absent, the key is missing, or UTF-8 is
		// unsupported.
		String text = null;

		if (ResourceHandler.defaultBundle != null) {
			try {
				text = ResourceHandler.defaultBundle.getString(nm);
				// Takes the string's ISO-8859-1 bytes and decodes them as UTF-8, so a bundle file
				// saved as UTF-8 but read as Latin-1 still yields the intended characters.
				text = new String(text.getBytes("ISO-8859-1"), "UTF-8");
			} catch (MissingResourceException mre) {
				text = null;
			} catch (UnsupportedEncodingException ex) {
				text = null;
			}
		}
		return (text);
	}

	public static String getLabelText(String key) {
		return getTextString(key + labelSuffix);
	}

	public static String getMessageText(String key) {
		return getTextString(key + messageSuffix);
	}

	public static String getTooltipText(String key) {
		return getTextString(key + tipSuffix);
	}

	public static String getTitleText(String key) {
		return getTextString(key + titleSuffix);
	}

	public static String[] getTextArray(String nm) {
		String resource = getTextString(nm + arraySuffix);
		if (resource != null) {
			// Commas, tabs and line breaks all split entries; runs of delimiters give no empty
			// elements.
			return tokenize(resource, ",\t\n\r");
		}
		// A missing array entry gives an empty array rather than null.
		return new String[0];
	}

	public String getValue(String key) {
		String value;
		try {
			// Reads only this instance's bundle; the shared text bundle is not consulted here.
			value = resources.getString(key);
		} catch (MissingResourceException mre) {
			value = null;
		}
		return value;
	}

	private String getTextValue(String key, String suffix) {
		// Lookup order for key "open", suffix "Label" and bundle "x.main": "openmainLabel" in the
		// shared bundle, then "openLabel" there, then "openLabel" in this instance's bundle; the
		// first non-null value wins.
		String text = getTextString(key + fileSuffix + suffix);
		if (text == null) {
			text = getTextString(key + suffix);
			if (text == null) {
				text = getValue(key + suffix);
			}
		}
		return text;
	}

	/**
	 * Set the property with given propertyName to given boolean value
	 * 
	 * @param propertyName
	 * @param b
	 */
	public static final void SET_BOOLEAN_PROPERTY(String propertyName, Boolean b) {
		// A null name or value leaves the system property unchanged.
		if (propertyName != null && b != null) {
			System.setProperty(propertyName, b.toString());
		}
	}

	/**
	 * Return the boolean value of given property
	 * 
	 * @param propertyName
	 * @return true or false
	 */
	public static final boolean GET_BOOLEAN_PROPERTY(String propertyName) {
		// Boolean.parseBoolean yields true only for "true" in any letter case, so an unset
		// property reads as false.
		return Boolean.parseBoolean(System.getProperty(propertyName));
	}

	/**
	 * getMessage
	 * 
	 * @param nm
	 *            String
	 * @return String
	 */
	public String getMessage(String nm) {
		return getTextValue(nm, messageSuffix);
	}

	public char getMnemonic(String cmd) {
		String mnemonic = getValue(cmd + mnemonicSuffix);
		// Returns the character '0' when the bundle has no mnemonic entry; otherwise only the
		// first character counts.
		return mnemonic == null ? '0' : mnemonic.charAt(0);
	}

	/**
	 * getLabel
	 * 
	 * @param nm
	 *            String
	 * @return String
	 */
	public String getLabel(String nm) {
		return getTextValue(nm, labelSuffix);
	}

	/**
	 * getTitle
	 * 
	 * @param nm
	 *            String
	 * @return String
	 */
	public String getTitle(String nm) {
		return getTextValue(nm, titleSuffix);
	}

	/**
	 * getTooltip
	 * 
	 * @param nm
	 *            String
	 * @return String
	 */
	public String getTooltip(String nm) {
		return getTextValue(nm, tipSuffix);
	}

	public String[] getKeys(String key) {
		// Splits the value on whitespace, so a descriptor such as "file edit help" yields three
		// keys.
		return tokenize(getValue(key));
	}

	public ImageIcon getImageIcon(String nm, boolean cache) {
		ImageIcon icon = null;
		String iconKey = nm + imageSuffix;

		// With caching, the first icon built for a key is returned to every later caller,
		// including other instances.
		if (cache) {
			if (iconCache.containsKey(iconKey)) {
				icon = (ImageIcon) iconCache.get(iconKey);
			} else {
				icon = new ImageIcon(getResource(iconKey));
				iconCache.put(iconKey, icon);
			}
		} else {
			icon = new ImageIcon(getResource(iconKey));
		}

		return icon;
	}

	/**
	 * getImageIconStatic
	 * 
	 * @param nm
	 *            String
	 * @return ImageIcon
	 */
	public static ImageIcon getImageIconStatic(String nm) {
		// find nm in our image folder
		URL url = ResourceHandler.class.getResource("/com/dalvivik/pma/images/" + nm);
		// Returns null when the image is not found in the images folder on the classpath.
		return url != null ? new ImageIcon(url) : null;
	}

	/**
	 * getImageIcon
	 * 
	 * @param nm
	 *            String
	 * @return ImageIcon
	 */
	public ImageIcon getImageIcon(String nm) {
		return getImageIcon(nm, false);
	}

	public URL getImageURL(String nm) {
		return getResource(nm + imageSuffix);
	}

	public String[] getArray(String nm) {
		// Uses the same three-step lookup as labels, so an array can be overridden per bundle in
		// the shared text file.
		String resource = getTextValue(nm, arraySuffix);
		return tokenize(resource, ",\t\n\r");
	}

	public void putCommand(Object key, AbstractAction a) {
		commands.put(key, a);
	}

	public void removeCommand(Object key) {
		commands.remove(key);
	}

	/**
	 * getResource
	 * 
	 * @param key
	 *            String
	 * @return URL
	 */
	public URL getResource(String key) {
		// The bundle value is a path passed to Class.getResource, so a leading "/" resolves from
		// the classpath root and anything else relative to this class's package; null when the key
		// or the resource is missing.
		URL url = null;
		String name = getValue(key);
		if (name != null) {
			url = this.getClass().getResource(name);
		}
		return url;
	}

	/**
	 * getAction
	 * 
	 * @param cmd
	 *            String
	 * @return Action
	 */
	public Action getAction(String cmd) {
		return getAction(cmd, null);
	}

	/**
	 * getAction
	 * 
	 * @param cmd
	 *            String
	 * @param userObject
	 *            Object
	 * @return Action
	 */
	public Action getAction(String cmd, Object userObject) {
		// Returns the same registered Action on every call, so components bound to it share its
		// state.
		Action a = (Action) commands.get(cmd);

		if (a != null) {
			// Overwrites the previous user object on the shared action; the one-argument overload
			// stores null.
			a.putValue(ACTION_OBJECT, userObject);
		}

		return a;
	}

	/**
	 * enableAction
	 * 
	 * @param a
	 *            String
	 * @param b
	 *            boolean
	 */
	public void enableAction(String a, boolean b) {
		// Commands with no registered action are skipped without error.
		Action action = getAction(a);
		if (action != null) {
			action.setEnabled(b);
		}
	}

	/**
	 * enableActions
	 * 
	 * @param actions
	 *            String[]
	 * @param b
	 *            boolean
	 */
	public void enableActions(String[] actions, boolean b) {
		// actions must not be null; each entry is handled independently.
		for (int i = 0; i < actions.length; i++) {
			enableAction(actions[i], b);
		}
	}

	/**
	 * createActionChangeListener
	 * 
	 * @param b
	 *            JMenuItem
	 * @return PropertyChangeListener
	 */
	protected PropertyChangeListener createActionChangeListener(JMenuItem b) {
		return new ActionChangedListener(b);
	}

	/*
	 * Listen handle property changes for actions, so that if you change a label
	 * it changes the menu item property.
	 */
	protected class ActionChangedListener implements PropertyChangeListener {
		JMenuItem menuItem;

		ActionChangedListener(JMenuItem mi) {
			super();
			this.menuItem = mi;
		}

		/**
		 * propertyChange
		 * 
		 * @param e
		 *            PropertyChangeEvent
		 */
		public void propertyChange(PropertyChangeEvent e) {
			String propertyName = e.getPropertyName();

			// Action.NAME changes set the item text; "enabled" changes set its enabled state;
			// other properties are ignored.
			if (e.getPropertyName().equals(Action.NAME)) {
				String text = (String) e.getNewValue();
				this.menuItem.setText(text);
			} else if (propertyName.equals("enabled")) {
				Boolean enabledState = (Boolean) e.getNewValue();
				this.menuItem.setEnabled(enabledState);
			}
		}
	}

	/**
	 * tokenize
	 * 
	 * @param input
	 *            String
	 * @param delim
	 *            String
	 * @return String[]
	 */
	public static String[] tokenize(String input, String delim) {
		Vector v = new Vector();
		// Each character of delim is a separate delimiter, e.g. "a,,b" with "," gives ["a","b"].
		StringTokenizer t = new StringTokenizer(input, delim);
		String cmd[];

		while (t.hasMoreTokens()) {
			v.addElement(t.nextToken());
		}
		cmd = new String[v.size()];
		for (int i = 0; i < cmd.length; i++) {
			cmd[i] = (String) v.elementAt(i);
		}

		return cmd;
	}

	/**
	 * tokenize
	 * 
	 * @param input
	 *            String
	 * @return String[]
	 */
	public String[] tokenize(String input) {
		return tokenize(input, " \t\n\r");
	}

	/**
	 * createMenubar
	 * 
	 * @param menuBarName
	 *            String
	 * @return JMenuBar
	 */
	public JMenuBar createMenubar(String menuBarName) {
		JMenuBar mb = new JMenuBar();
		String[] menuKeys = getKeys(menuBarName);
		// Each key names a top-level menu whose own bundle entry lists its items.
		for (int i = 0; i < menuKeys.length; i++) {
			JMenu m = createMenu(menuKeys[i]);
			if (m != null) {
				mb.add(m);
			}
		}
		
		return mb;
	}

	/**
	 * createMenubar
	 * 
	 * @return JMenuBar
	 */
	public JMenuBar createMenubar() {
		return createMenubar("menubar");
	}

	/**
	 * createPopUpMenu
	 * 
	 * @param popUpMenuName
	 *            String
	 * @return JPopupMenu
	 */
	public JPopupMenu createPopUpMenu(String popUpMenuName) {
		JPopupMenu mb = new JPopupMenu();
		String[] menuKeys = getKeys(popUpMenuName);
		for (int i = 0; i < menuKeys.length; i++) {
			// Recognises "-" for a separator, a "sub" prefix for a submenu and a "jcb" prefix for
			// a check box item; every other key becomes a plain item, so "jrb" radio menus are not
			// built here.
			if (menuKeys[i].equals("-")) {
				mb.addSeparator();
			} else if (menuKeys[i].startsWith("sub")) {
				JMenu m = createMenu(menuKeys[i]);
				if (m != null) {
					mb.add(m);
				}
			} else if (menuKeys[i].startsWith("jcb")) {
				mb.add(createMenuItem(new JCheckBoxMenuItem(), menuKeys[i]));
			} else {
				mb.add(createMenuItem(new JMenuItem(), menuKeys[i]));
			}
		}
		return mb;
	}

	/**
	 * createJRBMenu
	 * 
	 * @param key
	 *            String
	 * @return JMenu
	 */
	private JMenu createJRBMenu(String key) {
		JRadioButtonMenuItem jrb = null;
		ButtonGroup group = new ButtonGroup();
		String[] itemKeys = getKeys(key);
		JMenu menu = new JMenu(getLabel(key));
		menu.setActionCommand(key);
		// The key must have a Mnemonic entry in the bundle; its first character is used.
		menu.setMnemonic(getValue(key + mnemonicSuffix).charAt(0));

		for (int i = 0; i < itemKeys.length; i++) {
			if (itemKeys[i].equals("-")) {
				menu.addSeparator();
			} else {
				// All items join one ButtonGroup, so choosing one clears the others.
				jrb = (JRadioButtonMenuItem) createMenuItem(new JRadioButtonMenuItem(), itemKeys[i]);
				group.add(jrb);
				menu.add(jrb);
				// Set first option as default
				jrb.setSelected((i == 0));
			}
		}
		return menu;
	}

	/**
	 * createMenu
	 * 
	 * @param key
	 *            String
	 * @return JMenu
	 */
	private JMenu createMenu(String key) {
		JMenu menu = new JMenu(getLabel(key));
		// Requires a Mnemonic entry for the menu key, as in createJRBMenu.
		menu.setMnemonic(getValue(key + mnemonicSuffix).charAt(0));
		menu.setActionCommand(key);

		// Read once per menu; only the exact string "true" makes the wirelessbatch item appear.
		String wopt = System.getProperty("WIRELESS_OPTION", "false");
		String menuDescriptor = getValue(key);

		// A key with no descriptor produces an empty menu carrying only its label and mnemonic.
		if (menuDescriptor != null) {
			String[] itemKeys = tokenize(menuDescriptor);
			for (int i = 0; i < itemKeys.length; i++) {
				// Only add the Contents menu item if help is present.
				if (itemKeys[i].equalsIgnoreCase("helpContents") && !HelpSystem.isHelpPresent()) {
					continue;
				}

				if (itemKeys[i].equals("-")) {
					menu.addSeparator();
				} else if (itemKeys[i].startsWith("sub")) {
					// Submenus recurse through createMenu, so their keys need their own descriptor
					// and mnemonic entries.
					menu.add(createMenu(itemKeys[i]));
				} else if (itemKeys[i].startsWith("jrb")) {
					menu.add(createJRBMenu(itemKeys[i]));
				} else if (itemKeys[i].startsWith("jcb")) {
					menu.add(createMenuItem(new JCheckBoxMenuItem(), itemKeys[i]));
				} else if (itemKeys[i].equals("wirelessbatch") && wopt.equals("true")) {
					menu.add(createMenuItem(new JMenuItem(), itemKeys[i]));
				} else if (!itemKeys[i].equals("wirelessbatch")) {
					menu.add(createMenuItem(new JMenuItem(), itemKeys[i]));
				}
			}
		}
		return menu;
	}

	/**
	 * getShortCut
	 * 
	 * @param cmd
	 *            String
	 * @return KeyStroke
	 */
	public KeyStroke getShortCut(String cmd) {
		String shortCut = getValue(cmd + shortcutSuffix);

		if (shortCut != null) {
			// The char is widened to an int key code, so an entry of "S" gives Ctrl+S; letters
			// should be uppercase, since letter key codes match uppercase characters.
			return KeyStroke.getKeyStroke(shortCut.charAt(0), InputEvent.CTRL_MASK);
		}

		return null;
	}

	/**
	 * createMenuItem
	 * 
	 * @param mi
	 *            JMenuItem
	 * @param cmd
	 *            String
	 * @return JMenuItem
	 */
	private JMenuItem createMenuItem(JMenuItem mi, String cmd) {
		URL url = getResource(cmd + imageSuffix);
		// The image only changes text position here; no icon is set on the menu item.
		if (url != null) {
			mi.setHorizontalTextPosition(SwingConstants.RIGHT);
		}

		// The Action suffix lets several keys share one registered action; without it the key
		// itself is the command.
		String astr = getValue(cmd + actionSuffix);
		if (astr == null) {
			astr = cmd;
		}
		Action a = getAction(astr);

		if (a != null) {
			KeyStroke shortCut = getShortCut(cmd);
			if (shortCut != null) {
				// Accelerator, mnemonic and command are written onto the shared Action, so every
				// component bound to it picks up these values.
				a.putValue(Action.ACCELERATOR_KEY, shortCut);
			}

			String mnemonic = getValue(cmd + mnemonicSuffix);
			if (mnemonic != null) {
				a.putValue(Action.MNEMONIC_KEY, Integer.valueOf(mnemonic.charAt(0)));
			}
			a.putValue(Action.ACTION_COMMAND_KEY, cmd);
			mi.setAction(a);
		} else {
			// Items with no registered action stay visible but disabled.
			mi.setEnabled(false);
		}

		// Set after setAction because binding the action replaces the text with its name; getLabel
		// then gives the bundle label, or null when none exists.
		mi.setText(getLabel(cmd));
		menuItems.put(cmd, mi);

		return mi;
	}

	public JMenuItem getMenuItem(String cmd) {
		return (JMenuItem) menuItems.get(cmd);
	}

	/**
	 * createToolbar
	 * 
	 * @param toolBarStringBuf
	 *            StringBuffer
	 * @return JToolBar
	 */
	public JToolBar createToolbar(StringBuffer toolBarStringBuf) {
		String[] toolKeys = tokenize(toolBarStringBuf.toString());
		return createToolbar(toolKeys);
	}

	/**
	 * createToolbar
	 * 
	 * @return JToolBar
	 */
	public JToolBar createToolbar() {
		return createToolbar("toolbar");
	}

	/**
	 * createToolbar
	 * 
	 * @param toolBarName
	 *            String
	 * @return JToolBar
	 */
	public JToolBar createToolbar(String toolBarName) {
		return createToolbar(getKeys(toolBarName));
	}

	/**
	 * createToolbar
	 * 
	 * @param toolKeys
	 *            String[]
	 * @return JToolBar
	 */
	public JToolBar createToolbar(String[] toolKeys) {
		JToolBar toolbar = new JToolBar();
		for (int i = 0; i < toolKeys.length; i++) {
			if (toolKeys[i].equals("-")) {
				// A "-" becomes a fixed 10-pixel gap instead of a separator.
				toolbar.add(Box.createHorizontalStrut(10));
			} else {
				toolbar.add(createToolbarButton(toolKeys[i]));
			}
		}
		// Trailing glue takes up spare width so the buttons stay packed at the left.
		toolbar.add(Box.createHorizontalGlue());
		toolbar.setFloatable(false);
		return toolbar;
	}

	private JButton createToolbarButton(String key) {
		JButton b;
		URL url = getResource(key + imageSuffix);

		b = new JButton() {
			// Centres the button vertically within the toolbar row.
			public float getAlignmentY() {
				return 0.5f;
			}
		};
		b.setRequestFocusEnabled(false);
	        
		b.setMargin(new Insets(1, 1, 1, 1));
		// The name is the key, which setButtonToolTip later matches against.
		b.setName(key);

		String astr = getValue(key + actionSuffix);
		if (astr == null) {
			astr = key;
		}

		Action a = getAction(astr);
		if (a != null) {
			b.setAction(a);
			// Clears the text and mnemonic that setAction copied from the action, leaving an
			// icon-only button.
			b.setText("");
			b.setMnemonic('\0');
		} else {
			b.setEnabled(false);
		}

		ImageIcon icon = new ImageIcon(url);

		// always use a 17 pixel height icon
		if (icon.getIconHeight() != 17) {
			// Only the height is forced to 17 and the width is kept, so a 24x24 image becomes
			// 24x17.
			Image image = icon.getImage().getScaledInstance(icon.getIconWidth(), 17, Image.SCALE_SMOOTH);
			b.setIcon(new ImageIcon(image));
		} else {
			b.setIcon(icon);
		}

		// A missing tooltip leaves whatever tooltip setAction copied from the action.
		String tip = getTooltip(key);
		if (tip != null) {
			b.setToolTipText(tip);
		}

		return b;
	}

	public void setButtonToolTip(JToolBar toolbar, String btnName, String tooltip) {
		Component[] tbc = toolbar.getComponents();
		for (int i = 0; i < tbc.length; i++) {
			if (tbc[i] instanceof JButton) {
				// Every button whose name matches gets the tooltip, not only the first.
				if (tbc[i].getName().equals(btnName)) {
					((JButton) tbc[i]).setToolTipText(tooltip);
				}
			}
		}
	}

	/**
	 * setMenuEnabled
	 * 
	 * @param mb
	 *            JMenuBar
	 * @param label
	 *            String
	 * @param b
	 *            boolean
	 */
	public static void setMenuEnabled(JMenuBar mb, String label, boolean b) {
		Object[] obj = mb.getComponents();
		boolean found = false;
		// Stops after the first top-level menu whose subtree contains a menu with the given label.
		for (int i = 0; i < obj.length && !found; i++) {
			if (obj[i] instanceof JMenu) {
				found = setMenuEnabled((JMenu) obj[i], label, b);
			}
		}
	}

	/**
	 * setMenuEnabled
	 * 
	 * @param menu
	 *            JMenu
	 * @param label
	 *            String
	 * @param b
	 *            boolean
	 * @return boolean
	 */
	public static boolean setMenuEnabled(JMenu menu, String label, boolean b) {
		boolean found = false;
		// The match is on displayed text, so a label found in several menus affects only the first
		// one reached depth-first.
		if (menu.getText().equals(label)) {
			found = true;
			setMenuEnabled(menu, b);
		} else {
			Object[] obj = menu.getMenuComponents();
			for (int i = 0; i < obj.length && !found; i++) {
				if (obj[i] instanceof JMenu) {
					found = setMenuEnabled((JMenu) obj[i], label, b);
				}
			}

		}
		return found;
	}

	/**
	 * setMenuEnabled
	 * 
	 * @param menu
	 *            JMenu
	 * @param b
	 *            boolean
	 */
	public static void setMenuEnabled(JMenu menu, boolean b) {
		// Recurses into submenus and sets every leaf item; the menus themselves keep their own
		// enabled state.
		Object[] obj = menu.getMenuComponents();
		for (int i = 0; i < obj.length; i++) {
			if (obj[i] instanceof JMenu) {
				setMenuEnabled((JMenu) obj[i], b);
			} else if (obj[i] instanceof JMenuItem) {
				((JMenuItem) obj[i]).setEnabled(b);
			}
		}
	}

	/**
	 * getMenuItem
	 * 
	 * @param mb
	 *            JMenuBar
	 * @param cmd
	 *            String
	 * @return JMenuItem
	 */
	public static JMenuItem getMenuItem(JMenuBar mb, String cmd) {
		Object[] obj = mb.getComponents();
		return getMenuItem(obj, cmd);
	}

	/**
	 * getMenuItem
	 * 
	 * @param pm
	 *            JPopupMenu
	 * @param cmd
	 *            String
	 * @return JMenuItem
	 */
	public static JMenuItem getMenuItem(JPopupMenu pm, String cmd) {
		Object[] obj = pm.getComponents();
		return getMenuItem(obj, cmd);
	}

	/**
	 * getMenuItem
	 * 
	 * @param obj
	 *            Object[]
	 * @param cmd
	 *            String
	 * @return JMenuItem
	 */
	private static JMenuItem getMenuItem(Object[] obj, String cmd) {
		JMenuItem mi = null;
		// Depth-first by action command: a menu is compared by its own command before its children
		// are searched, and the search stops at the first hit.
		for (int i = 0; i < obj.length && mi == null; i++) {
			if (obj[i] instanceof JMenu) {
				if (cmd.equals(((JMenuItem) obj[i]).getActionCommand())) {
					mi = (JMenuItem) obj[i];
				} else {
					mi = getMenuItem((JMenu) obj[i], cmd);
				}
			} else if (obj[i] instanceof JMenuItem) {
				if (cmd.equals(((JMenuItem) obj[i]).getActionCommand())) {
					mi = (JMenuItem) obj[i];
				}
			}
		}

		return mi;
	}

	/**
	 * getMenuItem
	 * 
	 * @param menu
	 *            JMenu
	 * @param cmd
	 *            String
	 * @return JMenuItem
	 */
	public static JMenuItem getMenuItem(JMenu menu, String cmd) {
		JMenuItem mi = null;
		Object[] obj = menu.getMenuComponents();
		// Same search as the array version, starting from this menu's popup components.
		for (int i = 0; i < obj.length && mi == null; i++) {
			if (obj[i] instanceof JMenu) {
				if (cmd.equals(((JMenuItem) obj[i]).getActionCommand())) {
					mi = (JMenuItem) obj[i];
				} else {
					mi = getMenuItem((JMenu) obj[i], cmd);
				}
			} else if (obj[i] instanceof JMenuItem) {
				if (cmd.equals(((JMenuItem) obj[i]).getActionCommand())) {
					mi = (JMenuItem) obj[i];
				}
			}
		}

		return mi;
	}

	/**
	 * getToolBarButton
	 * 
	 * @param tb
	 *            JToolBar
	 * @param cmd
	 *            String
	 * @return JButton
	 */
	public static JButton getToolBarButton(JToolBar tb, String cmd) {
		JButton btn = null;
		Object[] obj = tb.getComponents();
		// Compares only direct JButton children of the toolbar against the action command; struts
		// and glue are skipped.
		for (int i = 0; i < obj.length && btn == null; i++) {
			if (obj[i] instanceof JButton) {
				if (cmd.equals(((JButton) obj[i]).getActionCommand())) {
					btn = (JButton) obj[i];
				}
			}
		}

		return btn;
	}
}

package com.dalvivik.pma.util;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.ProductPreferences;

import java.awt.Component;
import java.awt.Image;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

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

/**
 * Responsible for managing resource bundles. This handler manages GUI resources
 * such as menu items and their associated information and actions (mnemonic,
 * label, accelerator, etc.) as well as images.
 */
public class ResourceHandler extends com.dalvivik.pma.file.MessageBundle {
    public static final String imageSuffix = "Image";
    public static final String titleSuffix = "Title";
    public static final String labelSuffix = "Label";
    public static final String actionSuffix = "Action";
    public static final String tipSuffix = "Tooltip";
    public static final String mnemonicSuffix = "Mnemonic";
    public static final String shortcutSuffix = "Shortcut";
    public static final String messageSuffix = "Message";
    public static final String arraySuffix = "Array";
    public static final String ACTION_OBJECT = "ACTION_OBJECT";

    /** The shared text bundle (optional), read by the static get...Text methods */
    private static ResourceBundle textBundle = null;

    private Hashtable menuItems = new Hashtable();
    private ResourceBundle resources;
    private Hashtable commands = new Hashtable();

    private static Properties defProp = new Properties();

    /** Selected language represented by Locale instance */
    private static Locale locale;

    /** Base Preferences instance */
    private static ProductPreferences pref;

    /** The name of the preference file */
    private static String prefFileName = defProp.getProperty("PMAINI",
            ProductFrame.ppmHome + System.getProperty("file.separator")
                    + "ppm.ini");

    /**
     * Creates a new ResourceHandler for the specified file.
     */
    public ResourceHandler(char location, String resource)
            throws MissingResourceException {

        // Locale and preferences are static, so only the first handler built reads the preference
        // file; later handlers reuse its locale for their bundles.
        if ((pref == null) && (locale == null)) {
            // load the preference file, if it exists
            File infile = new File(prefFileName);
            // With no preference file the locale falls back to the JVM default. If the file exists
            // but cannot be read, the exception is printed and the locale falls back to the JVM
            // default.
            if (infile.exists()) {

                try {
                    FileInputStream fos = new FileInputStream(prefFileName);
                    GZIPInputStream gzos = new GZIPInputStream(fos);
                    ObjectInputStream ios = new ObjectInputStream(gzos);

                    // The file holds a GZIP-compressed serialized ProductPreferences, so the
                    // stream chain must unwrap the GZIP layer before object deserialization.
                    pref = (ProductPreferences) ios.readObject();

                    // languageSelection 0 maps to the JVM default locale and 1 to simplified
                    // Chinese; any other value, including negatives, maps to German.
                    switch (pref.languageSelection) {
                    case 0:
                        locale = Locale.getDefault();
                        break;
                    case 1:
                        locale = Locale.SIMPLIFIED_CHINESE;
                        break;
                    default:
                        locale = Locale.GERMAN;
                        break;
                    }
                    // The stream is closed only on the success path; if readObject or the cast
                    // throws, the close is skipped.
                    ios.close();
                } catch (Exception e) {
                    System.out.println(e);
                    if (locale == null) {
                        locale = Locale.getDefault();
                    }
                }

            } else {
                locale = Locale.getDefault();
            }
        }
        // This throws MissingResourceException when no bundle named by resource exists for the
        // locale or its fallbacks; the location argument is not used.
        resources = ResourceBundle.getBundle(resource, locale);
        setBundle(resources); // the same bundle for the MessageBundle lookups

    }

    /** The MessageBundle lookups read this handler's bundle and command table. */
    public String getString(String key) {
        return getResourceString(key);
    }

    public void putAction(Object key, AbstractAction action) {
        putCommand(key, action);
    }

    public void removeAction(Object key) {
        removeCommand(key);
    }

    /**
     * Returns the resource string associated with the given key.
     *
     * @param nm
     *            key name
     * @return resource string
     */
    public String getResourceString(String nm) {
        // Missing keys yield null instead of an exception, so every caller that builds a key with
        // a suffix must handle null.
        String str;

        try {
            str = resources.getString(nm);
        } catch (MissingResourceException mre) {
            str = null;
        }
        return str;
    }

    /**
     * Sets the specified Boolean property in <code>System.properties</code>
     * 
     * @param key
     *            The Property name.
     * @param b
     *            The Boolean value to be set.
     */
    public static final void SET_BOOLEAN_PROPERTY(String key, Boolean b) {

        if ((key == null) || (b == null))
            return;

        // Assign the value to the property
        System.setProperty(key, b.toString());
    }

    /**
     * Gets the specified property from <code>System.properties</code>
     * 
     * @param key
     *            The Property name.
     */
    public static final boolean GET_BOOLEAN_PROPERTY(String key) {

        return Boolean.parseBoolean(System.getProperty(key));

    }

    /**
     * Gets the message string associated with the given key name.
     */
    public String getMessage(String nm) {
        // Message keys are the name plus "Message"; for example "save" looks up "saveMessage".
        return getResourceString(nm + messageSuffix);
    }

    /**
     * Gets the menu's mnemonic for the specified menu item. The menu's
     * command key is used to retrieve the mnemonic.
     */
    public char getMnemonic(String cmd) {
        String mnemonic = getResourceString(cmd + mnemonicSuffix);
        // A missing mnemonic returns the character '0' rather than a null or zero char, so callers
        // cannot tell "no mnemonic" from a real '0'.
        return mnemonic == null ? '0' : mnemonic.charAt(0);
    }

    /**
     * Gets the menu's label for the specified menu item. The menu's command key
     * is used to retrieve the label.
     */
    public String getLabel(String nm) {
        return getResourceString(nm + labelSuffix);
    }

    /**
     * Gets the title string associated with the given key name.
     */
    public String getTitle(String nm) {
        return getResourceString(nm + titleSuffix);
    }

    /**
     * Gets the tooltip string associated with the given key name.
     */
    public String getTooltip(String nm) {
        return getResourceString(nm + tipSuffix);
    }

    /**
     * Returns the string for the space separated list of keys.
     */
    public String[] getKeys(String keys) {
        // A missing key passes null to tokenize, and StringTokenizer throws NullPointerException
        // on null input.
        return tokenize(getResourceString(keys));
    }

    /**
     * Returns the ImageIcon for the given key, optionally taken from the cache.
     */
    public ImageIcon getImageIcon(String nm, boolean fromCache) {
        ImageIcon icon = null;
        String iconKey = nm + imageSuffix;
        // The cache is static and keyed only by the suffixed key, so all handlers share entries; a
        // key cached under one bundle is reused even if another bundle maps it to a different
        // file.
        if (fromCache) {
            if (iconCache.containsKey(iconKey)) {
                icon = (ImageIcon) iconCache.get(iconKey);
            } else {
                // When the image key or file is missing, getResource returns null and the
                // ImageIcon(URL) constructor throws rather than producing an empty icon.
                icon = new ImageIcon(getResource(iconKey));
                iconCache.put(iconKey, icon);
            }
        } else {
            icon = new ImageIcon(getResource(iconKey));
        }
        return icon;
    }

    public ImageIcon getImageIcon(String nm) {
        return getImageIcon(nm, false);
    }

    private static final Hashtable iconCache = new Hashtable();

    /**
     * Returns a URL for the image file, or null if it could not be found.
     */
    public URL getImageURL(String nm) {
        return getResource(nm + imageSuffix);
    }

    /**
     * Returns a String array for the resource string. The array delimiter is
     * ",\t\n\r"
     */
    public String[] getArray(String nm) {
        String resource = getResourceString(nm + arraySuffix);
        // Commas as well as whitespace other than spaces split array entries, so "a b, c" yields
        // the two elements "a b" and " c".
        return tokenize(resource, ",\t\n\r");
    }

    /**
     * Puts a new command into the command map so that it can be invoked by a
     * menu item on an event
     * 
     * @param key
     *            command name
     * @param a
     *            Action command associated with the command name
     */
    public void putCommand(Object key, AbstractAction a) {
        commands.put(key, a);
    }

    /**
     * Remove the key from the command map.
     */
    public void removeCommand(Object key) {
        commands.remove(key);
    }

    /**
     * Returns a URL to the resource that is used by commands for menu items.
     * 
     * @param key
     *            the command key
     */
    public URL getResource(String key) {
        URL url = null;
        String name = getResourceString(key);
        if (name != null) {
            // The name is resolved relative to this class's package unless it starts with "/", in
            // which case it is resolved from the classpath root.
            url = getClass().getResource(name);
        }
        return url;
    }

    /**
     * Returns the Action corresponding to the given command key.
     */
    public Action getAction(String cmd) {
        return (Action) commands.get(cmd);
    }

    /**
     * Returns the Action of the command with the object it acts on stored as
     * its ACTION_OBJECT value.
     */
    public Action getAction(String cmd, Object userObject) {
        Action a = getAction(cmd);
        if (a != null) {
            a.putValue(ACTION_OBJECT, userObject);
        }
        return a;
    }

    /**
     * Text of the shared bundle com.dalvivik.pma.resources.text; null when the
     * bundle or the key is missing.
     */
    private static String getTextString(String key) {
        if (textBundle == null) {
            try {
                textBundle = ResourceBundle.getBundle("com.dalvivik.pma.resources.text",
                        locale != null ? locale : Locale.getDefault());
            } catch (MissingResourceException mre) {
                return null;
            }
        }
        try {
            return textBundle.getString(key);
        } catch (MissingResourceException mre) {
            return null;
        }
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

    /**
     * The comma separated list of the shared bundle; empty when missing.
     */
    public static String[] getTextArray(String key) {
        String list = getTextString(key + arraySuffix);
        Vector v = new Vector();
        if (list != null) {
            StringTokenizer t = new StringTokenizer(list, ",\t\n\r");
            while (t.hasMoreTokens()) {
                v.addElement(t.nextToken());
            }
        }
        String[] result = new String[v.size()];
        v.copyInto(result);
        return result;
    }

    /**
     * Enable/disable action corresponding to the given command
     * 
     * @param a
     *            command name
     * @param b
     *            true if the Action is to be enabled, else false
     */
    public void enableAction(String a, boolean b) {
        Action action = getAction(a);
        if (action != null) {
            action.setEnabled(b);
        }
    }

    /**
     * Enable/disable the Actions represented by the given list of command keys.
     * 
     * @param actions
     *            list of commands
     * @param b
     *            true if the Action is to be enabled, else false
     */
    public void enableActions(String[] actions, boolean b) {
        for (int i = 0; i < actions.length; i++) {
            enableAction(actions[i], b);
        }
    }

    /**
     * Create listener to reflect a new name, and enable/disable state.
     */
    protected PropertyChangeListener createActionChangeListener(JMenuItem b) {
        return new ActionChangedListener(b);
    }

    /**
     * ActionChangedListener to reflect a new name, and enable/disable state.
     */
    protected class ActionChangedListener implements PropertyChangeListener {
        JMenuItem menuItem;

        ActionChangedListener(JMenuItem mi) {
            menuItem = mi;
        }

        /**
         * Invoked when a property changes.
         */
        public void propertyChange(PropertyChangeEvent e) {
            String propertyName = e.getPropertyName();
            // Only the action name and the "enabled" property are mirrored into the menu item;
            // other property changes are ignored.
            if (e.getPropertyName().equals(javax.swing.Action.NAME)) {
                String text = (String) e.getNewValue();
                menuItem.setText(text);
            } else if (propertyName.equals("enabled")) {
                Boolean enabledState = (Boolean) e.getNewValue();
                menuItem.setEnabled(enabledState.booleanValue());
            }
        }
    }

    /**
     * Returns a list of string tokens from the take as String.
     * 
     * @param input
     *            string input
     * @param delim
     *            String of delimiters
     */
    public String[] tokenize(String input, String delim) {
        Vector v = new Vector();
        // Consecutive delimiters produce no empty tokens, and a null input throws
        // NullPointerException.
        StringTokenizer t = new StringTokenizer(input, delim);
        while (t.hasMoreTokens()) {
            v.addElement(t.nextToken());
        }
        String[] cmd = new String[v.size()];
        for (int i = 0; i < cmd.length; i++) {
            cmd[i] = (String) v.elementAt(i);
        }
        return cmd;
    }

    /**
     * Returns a list of string tokens from the take as String. The default
     * delimeter is whitespace.
     * 
     * @param input
     *            string input
     */
    public String[] tokenize(String input) {
        return tokenize(input, " \t\n\r");
    }

    /**
     * Creates a menubar for the menu name identified by the key "menubar". The
     * create method assumes the GUI is laid out as indicated in the menubar and
     * an Action object is stored for the command key of each menu item. Images
     * for menu items are assumed to be named by the menu item keys. menuitems
     * that have no corresponding Action object will be grayed out.
     * <p>
     * Returns the menubar component.
     */
    public JMenuBar createMenubar(String menuBarName) {
        JMenuBar mb = new JMenuBar();
        // The named key must exist, because a null descriptor fails in tokenize. Each top-level
        // entry is built as a submenu whatever its prefix.
        String[] menuKeys = tokenize(getResourceString(menuBarName));
        for (int i = 0; i < menuKeys.length; i++) {
            JMenu m = createMenu(menuKeys[i]);
            if (m != null) {
                mb.add(m);
            }
        }
        return mb;
    }

    /**
     * Creates a menubar for the menu name identified by the key "menubar". Calls createMenuBar(String menuBarName).
     */
    public JMenuBar createMenubar() {
        return createMenubar("menubar");
    }

    /**
     * Creates a popup menubar for the menu name identified by the key
     * "<code>menuName</code>". The create method assumes the GUI is laid out as
     * indicated in the menubar and an Action object is stored for the command
     * key of each menu item. Images for menu items are assumed to be named by
     * the menu item keys. menuitems that have no corresponding Action object
     * will be grayed out.
     * 
     * @return the menubar component
     */
    public JPopupMenu createPopUpMenu(String popUpMenuName) {
        JPopupMenu mb = new JPopupMenu();
        String[] menuKeys = tokenize(getResourceString(popUpMenuName));
        for (int i = 0; i < menuKeys.length; i++) {
            // In a popup, "-" adds a separator, a "sub" prefix adds a nested menu, and a "jcb"
            // prefix adds a checkbox item. Radio groups ("jrb") are not recognized here and become
            // plain items.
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
     * Creates a menu component for a JRadioButton
     * 
     * @param key
     *            the command key for group of buttons
     * @return the menu created
     */
    private JMenu createJRBMenu(String key) {
        // create a button group for the menu items
        ButtonGroup group = new ButtonGroup();

        // get the resource labels
        String itemList = getResourceString(key);
        String[] itemKeys = (itemList == null) ? new String[0] : tokenize(itemList);

        // create the menu
        JMenu menu = new JMenu(getResourceString(key + labelSuffix));
        menu.setActionCommand(key);
        // Without a "Mnemonic" entry the menu has no mnemonic.
        String mnemonic = getResourceString(key + mnemonicSuffix);
        if (mnemonic != null) {
            menu.setMnemonic(mnemonic.charAt(0));
        }

        // create the preferences from the resource labels
        for (int i = 0; i < itemKeys.length; i++) {
            if (itemKeys[i].equals("-")) {
                // add a menu separator
                menu.addSeparator();
            } else {
                // create the menu item
                JRadioButtonMenuItem jrb = (JRadioButtonMenuItem) createMenuItem(
                        new JRadioButtonMenuItem(), itemKeys[i]);
                // add to the group
                group.add(jrb);
                // add the item to the menu
                menu.add(jrb);

                // The first list entry starts selected. If that entry is "-", no item is
                // preselected, because i is 0 only for the separator.
                jrb.setSelected(i == 0);
            }
        }
        return menu;
    }

    /**
     * Creates a menu component to include submenu items
     */
    private JMenu createMenu(String key) {
        // switch the menu name to a label
        JMenu menu = new JMenu(getResourceString(key + labelSuffix));
        // Without a "Mnemonic" entry the menu has no mnemonic.
        String mnemonic = getResourceString(key + mnemonicSuffix);
        if (mnemonic != null) {
            menu.setMnemonic(mnemonic.charAt(0));
        }
        menu.setActionCommand(key);

        // "wirelessbatch" item must only be displayed if the WIRELESS_OPTION
        // property is true.
        String wopt = System.getProperty("WIRELESS_OPTION", "false");

        // build the list of menu items
        String menuDescriptor = getResourceString(key);
        if (menuDescriptor != null) {
            String[] itemKeys = tokenize(menuDescriptor);
            for (int i = 0; i < itemKeys.length; i++) {
                // The help entry is dropped entirely rather than disabled when the help system is
                // unavailable.
                if (itemKeys[i].equalsIgnoreCase("helpContents")) {
                    if (!HelpSystem.isHelpPresent()) {
                        continue; // if help system is not working skip help menu option
                    }
                }

                // Order matters: the prefix checks come before the "wirelessbatch" tests, so that
                // name only reaches the last two branches. It is shown only when the property is
                // exactly "true".
                if (itemKeys[i].equals("-")) {
                    menu.addSeparator();
                } else if (itemKeys[i].startsWith("sub")) {
                    menu.add(createMenu(itemKeys[i]));
                } else if (itemKeys[i].startsWith("jrb")) {
                    menu.add(createJRBMenu(itemKeys[i]));
                } else if (itemKeys[i].startsWith("jcb")) {
                    menu.add(createMenuItem(new JCheckBoxMenuItem(),
                            itemKeys[i]));
                } else if (itemKeys[i].equals("wirelessbatch")
                        && wopt.equals("true")) {
                    menu.add(createMenuItem(new JMenuItem(), itemKeys[i]));
                } else if (!itemKeys[i].equals("wirelessbatch")) {
                    menu.add(createMenuItem(new JMenuItem(), itemKeys[i]));
                }
            }
        }
        return menu;
    }

    /**
     * Create the menu item for the given key.
     */
    private JMenuItem createMenuItem(JMenuItem mi, String cmd) {
        // The image URL only shifts the text position; no icon is set on the menu item here.
        URL url = getResource(cmd + imageSuffix);
        if (url != null) {
            mi.setHorizontalTextPosition(JButton.RIGHT);
        }

        // An optional "<cmd>Action" entry lets several items share one registered Action;
        // otherwise the item key itself is the command name.
        String actionName = getResourceString(cmd + actionSuffix);
        if (actionName == null) {
            actionName = cmd;
        }
        Action a = getAction(actionName);
        if (a != null) {
            String shortCut = getResourceString(cmd + shortcutSuffix);
            if (shortCut != null) {
                // Shortcuts always use Ctrl plus the first character of the entry. This writes
                // onto the shared Action, so every component using it gets the accelerator.
                a.putValue(javax.swing.Action.ACCELERATOR_KEY,
                        KeyStroke.getKeyStroke(shortCut.charAt(0),
                                java.awt.Event.CTRL_MASK));
            }
            String mnemonic = getResourceString(cmd + mnemonicSuffix);
            if (mnemonic != null) {
                a.putValue(javax.swing.Action.MNEMONIC_KEY, new Integer(
                        mnemonic.charAt(0)));
            }
            // add an ActionCommandKey for use with Accessibility support
            a.putValue(javax.swing.Action.ACTION_COMMAND_KEY, cmd);

            // setAction replaces the item's text with the Action's name, which is why the label is
            // set again afterward.
            mi.setAction(a);
        } else {
            // Items with no registered Action stay visible but disabled. Registering the command
            // later does not enable them.
            mi.setEnabled(false);
        }
        mi.setText(getResourceString(cmd + labelSuffix));
        // A second item with the same key replaces the earlier entry, so getMenuItem(String)
        // returns the most recently built item.
        menuItems.put(cmd, mi);
        return mi;
    }

    /**
     * Returns the menu item created for the given key.
     */
    public JMenuItem getMenuItem(String cmd) {
        return (JMenuItem) menuItems.get(cmd);
    }

    /**
     * Creates a toolbar from the match list
     * 
     * @param toolBarStringBuf
     *            buttons to be matched
     * @return toolbar
     */
    public JToolBar createToolbar(StringBuffer toolBarStringBuf) {
        String[] toolKeys = tokenize(toolBarStringBuf.toString());
        return createToolbar(toolKeys);
    }

    /**
     * Creates a toolbar from the resource menu named "toolbar".
     * 
     * @return toolbar
     */
    public JToolBar createToolbar() {
        return createToolbar("toolbar");
    }

    /**
     * Creates a toolbar.
     * 
     * @param toolBarName
     *            menu name or key resouce identifier
     * @return toolbar
     */
    public JToolBar createToolbar(String toolBarName) {
        String[] toolKeys = tokenize(getResourceString(toolBarName));
        return createToolbar(toolKeys);
    }

    /**
     * Creates a toolbar.
     * 
     * @param toolKeys
     *            button keys; "-" adds a spacer
     * @return toolbar
     */
    public JToolBar createToolbar(String[] toolKeys) {
        JToolBar toolbar = new JToolBar();
        for (int i = 0; i < toolKeys.length; i++) {
            if (toolKeys[i].equals("-")) {
                // "-" becomes a 10-pixel gap instead of a separator.
                toolbar.add(Box.createHorizontalStrut(10));
            } else {
                toolbar.add(createToolbarButton(toolKeys[i]));
            }
        }
        // Trailing glue packs the buttons to the left when the toolbar is wider than its contents.
        toolbar.add(Box.createHorizontalGlue());
        toolbar.setFloatable(false);
        return toolbar;
    }

    /**
     * Creates the toolbar button for the given key.
     */
    private JButton createToolbarButton(String key) {
        URL url = getResource(key + imageSuffix);
        JButton b = new JButton() {
            public float getAlignmentY() {
                // The fixed 0.5 vertical alignment centers buttons of differing heights within the
                // toolbar row.
                return 0.5f;
            }
        };
        b.setRequestFocusEnabled(false);
        b.setMargin(new Insets(1, 1, 1, 1));

        // added to be able to retrieve the toolbar button
        b.setName(key);

        String actionName = getResourceString(key + actionSuffix);
        if (actionName == null) {
            actionName = key;
        }
        Action a = getAction(actionName);
        if (a != null) {

            b.setAction(a);

            // Clearing the text and mnemonic after setAction keeps the button icon-only even
            // though the Action carries a name.
            b.setText("");
            b.setMnemonic(0);
        } else {
            b.setEnabled(false);
        }

        // scale icons to a height of 17 pixels
        ImageIcon icon = new ImageIcon(url);
        // Only the height is forced to 17; the original width is kept, so a 24x24 image becomes
        // 24x17.
        if (icon.getIconHeight() != 17) {
            Image image = icon.getImage().getScaledInstance(
                    icon.getIconWidth(), 17, Image.SCALE_SMOOTH);
            b.setIcon(new ImageIcon(image));
        } else {
            b.setIcon(icon);
        }

        String tip = getResourceString(key + tipSuffix);
        if (tip != null) {
            b.setToolTipText(tip);
        }
        return b;
    }

    /**
     * Set the tool tip for a button in this toolbar
     * 
     * @param toolbar
     *            toolbar
     * @param btnName
     *            button name
     * @param tooltip
     *            tooltip
     */
    public void setButtonToolTip(JToolBar toolbar, String btnName, String tooltip) {

        Component[] tbc = toolbar.getComponents();
        for (int i = 0; i < tbc.length; i++) {
            if (tbc[i] instanceof JButton) {

                // Buttons without a name cause a NullPointerException here. Every matching button
                // is updated, not just the first.
                if (tbc[i].getName().equals(btnName)) {
                    ((JButton) tbc[i]).setToolTipText(tooltip);
                }
            }

        }
    }

    /**
     * Enable or disable the items of the first menu in the menubar whose
     * label matches.
     * 
     * @param mb
     *            menu bar
     * @param label
     *            menu label
     * @param enabled
     *            true if enabled
     */
    public static void setMenuEnabled(JMenuBar mb, String label, boolean enabled) {
        boolean found = false;
        Object[] components = mb.getComponents();
        // The search stops at the first top-level menu that contains a matching label at any
        // depth.
        for (int i = 0; (i < components.length) && !found; i++) {
            if (components[i] instanceof JMenu) {
                found = setMenuEnabled(((JMenu) components[i]), label, enabled);
            }
        }
    }

    /**
     * Set the selected menu items to enabled
     * 
     * @param menu
     *            menu
     * @param label
     *            menu item label
     * @param enabled
     *            true if enabled
     */
    public static boolean setMenuEnabled(JMenu menu, String label,
            boolean enabled) {

        boolean found = false;
        // Matching uses the displayed, localized label, so callers must pass the text from the
        // current bundle.
        if (menu.getText().equals(label)) {
            found = true;
            // The matching menu's own enabled state is untouched; only its descendants change.
            setMenuEnabled(menu, enabled);
        } else {
            Object[] items = menu.getMenuComponents();
            for (int i = 0; (i < items.length) && !found; i++) {
                if (items[i] instanceof JMenu) {
                    found = setMenuEnabled(((JMenu) items[i]), label, enabled);
                }
            }
        }
        return found;
    }

    /**
     * Set all the menu components within this menu to enabled
     * 
     * @param menu
     *            menu
     * @param enabled
     *            true if enabled
     */
    public static void setMenuEnabled(JMenu menu, boolean enabled) {
        Object[] items = menu.getMenuComponents();
        for (int i = 0; i < items.length; i++) {
            if (items[i] instanceof JMenu) {
                // Nested menus are recursed into rather than disabled themselves, so they remain
                // openable while their leaf items change state.
                setMenuEnabled((JMenu) items[i], enabled);
            } else if (items[i] instanceof JMenuItem) {
                ((JMenuItem) items[i]).setEnabled(enabled);
            }
        }
    }

    /**
     * Get the selected menu item from the menubar
     * 
     * @param mb
     *            menu bar
     * @param cmd
     *            command
     */
    public static JMenuItem getMenuItem(JMenuBar mb, String cmd) {
        return ResourceHandler.getMenuItem(mb.getComponents(), cmd);
    }

    /**
     * Get the selected menu item from the popup menu
     * 
     * @param pm
     *            popup menu
     * @param cmd
     *            command
     */
    public static JMenuItem getMenuItem(JPopupMenu pm, String cmd) {
        return ResourceHandler.getMenuItem(pm.getComponents(), cmd);
    }

    /**
     * Get the selected menu item from the array of menu components
     * 
     * @param items
     *            menu components
     * @param cmd
     *            command
     */
    private static JMenuItem getMenuItem(Object[] items, String cmd) {
        JMenuItem mi = null;
        for (int i = 0; (i < items.length) && (mi == null); i++) {
            if (items[i] instanceof JMenu) {
                // A menu whose action command matches is returned itself; otherwise the search
                // descends into it, depth first.
                if (cmd.equals(((JMenuItem) items[i]).getActionCommand())) {
                    mi = ((JMenuItem) items[i]);
                } else {
                    mi = ResourceHandler.getMenuItem((JMenu) items[i], cmd);
                }
            } else if (items[i] instanceof JMenuItem) {
                if (cmd.equals(((JMenuItem) items[i]).getActionCommand())) {
                    mi = ((JMenuItem) items[i]);
                }
            }
        }
        return mi;
    }

    /**
     * Get the selected menu item from the menu
     * 
     * @param menu
     *            menu
     * @param cmd
     *            command
     */
    public static JMenuItem getMenuItem(JMenu menu, String cmd) {
        JMenuItem mi = null;
        Object[] items = menu.getMenuComponents();
        for (int i = 0; (i < items.length) && (mi == null); i++) {
            if (items[i] instanceof JMenu) {
                if (cmd.equals(((JMenuItem) items[i]).getActionCommand())) {
                    mi = ((JMenuItem) items[i]);
                } else {
                    mi = ResourceHandler.getMenuItem((JMenu) items[i], cmd);
                }
            } else if (items[i] instanceof JMenuItem) {
                if (cmd.equals(((JMenuItem) items[i]).getActionCommand())) {
                    mi = ((JMenuItem) items[i]);
                }
            }
        }
        return mi;
    }

    /**
     * Get the selected toolbar button from the toolbar
     * 
     * @param tb
     *            toolbar
     * @param cmd
     *            command
     */
    public static JButton getToolBarButton(JToolBar tb, String cmd) {
        // The match is on the action command, which comes from the attached Action. Buttons built
        // without an Action may therefore not match their key.
        JButton btn = null;
        Object[] components = tb.getComponents();
        for (int i = 0; (i < components.length) && (btn == null); i++) {
            if (components[i] instanceof JButton) {
                if (cmd.equals(((JButton) components[i]).getActionCommand())) {
                    btn = ((JButton) components[i]);
                }
            }
        }
        return btn;
    }

    /**
     * This returns null until a handler has been constructed.
     */
    public static Locale getLocale() {
        return locale;
    }

} // ResourceHandler

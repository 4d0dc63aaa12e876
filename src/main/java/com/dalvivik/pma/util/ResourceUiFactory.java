/*
 * Builds Swing menus, popup menus and toolbars from a resource bundle. In the bundle, one key
 * lists space-separated item ids, and each id has suffixed keys such as Label, Mnemonic, Action,
 * Shortcut, Image and Tooltip. Actions must be registered with putAction before building, because
 * configureItem and createToolButton look them up at build time and disable any item or button
 * whose action is missing. Built items and buttons are kept by id for later lookup, icons can be
 * shared through a static cache, and static helpers search or enable components in existing menu
 * bars, popups and toolbars.
 */
package com.dalvivik.pma.util;

import java.awt.Component;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.KeyEvent;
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

public class ResourceUiFactory {

    public static final String IMAGE_KEY = "Image";
    public static final String TITLE_KEY = "Title";
    public static final String LABEL_KEY = "Label";
    public static final String ACTION_KEY = "Action";
    public static final String TOOLTIP_KEY = "Tooltip";
    public static final String MNEMONIC_KEY = "Mnemonic";
    public static final String SHORTCUT_KEY = "Shortcut";
    public static final String MESSAGE_KEY = "Message";
    public static final String ARRAY_KEY = "Array";
    /**
     * Holds the last menu item configured under each id; configureItem fills it and getMenuItem
     * reads it.
     */
    private Hashtable menuItems = new Hashtable();
    private ResourceBundle bundle;
    /**
     * Holds actions keyed by id, or by the value of an id's Action key. If no entry is found, the
     * component built for that id is disabled.
     */
    private Hashtable actions = new Hashtable();
    /**
     * Holds the last toolbar button built under each id.
     */
    private Hashtable toolButtons = new Hashtable();
    /**
     * Static, so an icon one factory loads is reused by every other factory in the JVM that asks
     * for the same key.
     */
    private static final Hashtable iconCache = new Hashtable();

    /**
     * Throws MissingResourceException when no bundle with this base name is found for the chosen
     * locale or its fallbacks.
     */
    public ResourceUiFactory(char localeFlag, String bundle_name)
            throws MissingResourceException {

        // 'e' uses the default locale, any other flag uses German
        if (localeFlag == 'e') {
            bundle = ResourceBundle
                    .getBundle(bundle_name, Locale.getDefault());
        } else {
            bundle = ResourceBundle.getBundle(bundle_name, Locale.GERMAN);
        }

    }// ResourceUiFactory()

    /**
     * Get a string translated from the user's locale bundle "name".
     */
    public String getString(String name) {

        // A missing key returns null instead of throwing; every suffix lookup below treats null as
        // "not configured".
        String s = null;
        try {
            s = bundle.getString(name);
        } catch (MissingResourceException e) {
            s = null;
        }
        return s;
    }

    /**
     * The System Property "name" to be set "value".
     */
    public static final void setSystemFlag(String name, Boolean value) {

        // A null name or value leaves the property untouched; otherwise the value is stored as
        // "true" or "false".
        if ((name == null) || (value == null))
            return;
        System.setProperty(name, value.toString());
    }

    /**
     * Get the the value of System Property "name".
     */
    public static final boolean getSystemFlag(String name) {
        // Only a value equal to "true", ignoring case, reads as true; an unset property reads as
        // false.
        return Boolean.parseBoolean(System.getProperty(name));
    }

    /**
     * The key is the id plus a suffix, e.g. getMessage("save") reads "saveMessage".
     */
    public String getMessage(String name) {
        return getString(name + MESSAGE_KEY);
    }

    public char getMnemonic(String name) {
        String mnemonic = getString(name + MNEMONIC_KEY);
        // An absent key yields the character '0'.
        return mnemonic == null ? '0' : mnemonic.charAt(0);
    }

    public String getLabel(String name) {
        return getString(name + LABEL_KEY);
    }

    public String getTitle(String name) {
        return getString(name + TITLE_KEY);
    }

    public String getTooltip(String name) {
        return getString(name + TOOLTIP_KEY);
    }

    public String[] getItems(String name) {
        return split(getString(name));
    }

    /**
     * The bundle key is the id plus Image, and its value is a resource path resolved by
     * getResourceUrl.
     */
    public ImageIcon getIcon(String name, boolean shared) {
    	ImageIcon icon = null;
        String cache = name + IMAGE_KEY;
        // Shared icons are cached once loaded; a null URL gives a null icon, which is not cached.
        if (shared) {
            if (iconCache.containsKey(cache)) {
                icon = (ImageIcon) iconCache.get(cache);
            } else {
                URL url = getResourceUrl(cache);
                if (url != null) {
                    icon = new ImageIcon(url);
                    iconCache.put(cache, icon);
                }
            }
        } else {
            URL url = getResourceUrl(cache);
            if (url != null) {
                icon = new ImageIcon(url);
            }
        }
        return icon;
    }

    public ImageIcon getIcon(String name) {
        return getIcon(name, false);
    }

    public URL getIconUrl(String name) {
        return getResourceUrl(name + IMAGE_KEY);
    }

    // The names other callers use for the lookups above.
    public String getText(String name) {
        return getString(name);
    }

    public String[] getStringArray(String name) {
        return getTokens(name);
    }

    public ImageIcon getImageIcon(String name) {
        return getIcon(name);
    }

    public URL getResource(String key) {
        return getResourceUrl(key);
    }

    public String getDialogTitle(String name) {
        return getTitle(name);
    }

    public String getFrameTitle(String name) {
        return getTitle(name);
    }

    public String getStatusText(String name) {
        return getMessage(name);
    }

    public static JMenuItem findComponent(JMenuBar menuBar, String command) {
        return findMenuItem(menuBar, command);
    }

    /**
     * Array values split on commas, tabs and line breaks but not on spaces. So "Red, Dark Blue"
     * gives "Red" and " Dark Blue", with the leading space kept.
     */
    public String[] getTokens(String name) {
        return tokenize(getString(name + ARRAY_KEY), ",\t\n\r");
    }

    // Note that this doesn't handle property changes.
    public void putAction(Object key, AbstractAction value) {
        // A later put under the same key replaces the entry, but components already built keep the
        // action they were given.
        actions.put(key, value);
    }

    public void removeAction(Object key) {
        actions.remove(key);
    }

    public URL getResourceUrl(String key) {
        URL url = null;
        // The bundle value is resolved with Class.getResource on the runtime class. A relative
        // path is looked up beside that class's package, and a leading slash starts from the
        // classpath root. An absent key or resource gives null.
        String value = getString(key);
        if (value != null) {
            url = getClass().getResource(value);
        }
        return url;
    }

    public Action getAction(String name) {
        return (Action) actions.get(name);
    }

    public void setActionEnabled(String name, boolean enable) {
        Action action = getAction(name);
        if (action != null) {
            action.setEnabled(enable);
        }
    }

    /**
     * Ids with no registered action are skipped without error.
     */
    public void setActionsEnabled(String[] names, boolean enable) {
        for (int i = 0; i < names.length; i++) {
            setActionEnabled(names[i], enable);
        }
    }

    /**
     * Supplies a listener that copies an action's name and enabled changes onto the item; nothing
     * in this class attaches it.
     */
    protected PropertyChangeListener createMenuItemListener(JMenuItem item) {
        return new MenuItemSyncListener(item);
    }

    protected class MenuItemSyncListener implements PropertyChangeListener {

        JMenuItem menuItem;

        MenuItemSyncListener(JMenuItem item) {
            menuItem = item;
        }

        public void propertyChange(PropertyChangeEvent e) {

            // The NAME value is cast to String and the enabled value to Boolean; other properties
            // are ignored.
            String pname = e.getPropertyName();
            if (e.getPropertyName().equals(Action.NAME)) {

                String text = (String) e.getNewValue();
                menuItem.setText(text);

            } else if (pname.equals("enabled")) {

                Boolean enabledState = (Boolean) e.getNewValue();
                menuItem.setEnabled(enabledState.booleanValue());
            }

        }// propertyChange()

    }// class MenuItemSyncListener

    public String[] tokenize(String input, String delimiters) {
        // Adjacent delimiters count as one, so "file  edit" yields two tokens. The Vector is then
        // copied into a String array of exactly that size.
        Vector v = new Vector();
        StringTokenizer t = new StringTokenizer(input, delimiters);
        while (t.hasMoreTokens()) {
            v.addElement(t.nextToken());
        }
        String[] cmds = new String[v.size()];
        for (int i = 0; i < cmds.length; i++) {
            cmds[i] = (String) v.elementAt(i);
        }
        return cmds;
    }

    public String[] split(String input) {
        return tokenize(input, " \t\n\r");
    }

    public JMenuBar createMenuBar(String name) {
        JMenuBar mb = new JMenuBar();
        // Each whitespace-separated id in the value of name becomes a top-level menu built by
        // createMenu.
        String[] ids = split(getString(name));
        for (int i = 0; i < ids.length; i++) {
            JMenu m = createMenu(ids[i]);
            if (m != null) {
                mb.add(m);
            }
        }
        return mb;
    }

    public JMenuBar getMenuBar() {
        return createMenuBar("menubar");
    }

    public JPopupMenu createPopupMenu(String name) {

        JPopupMenu popup = new JPopupMenu();
        // Ids are classified in order: "-" is a separator, a "sub" prefix builds a nested menu, a
        // "jcb" prefix builds a check box item, and anything else a plain item.
        String[] ids = split(getString(name));

        for (int i = 0; i < ids.length; i++) {

            if (ids[i].equals("-")) {
                popup.addSeparator();

            } else if (ids[i].startsWith("sub")) {

                JMenu m = createMenu(ids[i]);
                if (m != null) {
                    popup.add(m);
                }

            } else if (ids[i].startsWith("jcb")) {
                popup.add(configureItem(new JCheckBoxMenuItem(), ids[i]));

            } else {
                popup.add(configureItem(new JMenuItem(), ids[i]));
            }
        }

        return popup;

    }// createPopupMenu()

    /**
     * Build a menu of radio button items; the first item is selected.
     */
    private JMenu createRadioMenu(String nameKey) {

        // All radio items share one ButtonGroup, so selecting one clears the others. Only the
        // entry at list position 0 is selected, so a list that begins with "-" starts with none
        // selected.
        ButtonGroup bg = new ButtonGroup();
        String[] ids = split(getString(nameKey));
        JMenu m = new JMenu(getString(nameKey + LABEL_KEY));
        m.setActionCommand(nameKey);
        // A missing mnemonic key leaves the menu without a mnemonic.
        String mnemonic = getString(nameKey + MNEMONIC_KEY);
        if (mnemonic != null) {
            m.setMnemonic(mnemonic.charAt(0));
        }

        for (int i = 0; i < ids.length; i++) {

            if (ids[i].equals("-")) {
                m.addSeparator();

            } else {
                JRadioButtonMenuItem mi = (JRadioButtonMenuItem) configureItem(
                        new JRadioButtonMenuItem(), ids[i]);
                bg.add(mi);
                m.add(mi);
                mi.setSelected(i == 0);
            }
        }
        return m;

    }// createRadioMenu()

    private JMenu createMenu(String name) {

        // The label and mnemonic come from the id's suffixed keys. The action command is the id
        // itself, which findMenuItem matches against.
        JMenu m = new JMenu(getString(name + LABEL_KEY));
        String mnemonic = getString(name + MNEMONIC_KEY);
        if (mnemonic != null) {
            m.setMnemonic(mnemonic.charAt(0));
        }
        m.setActionCommand(name);
        // The wirelessbatch item appears only when WIRELESS_OPTION equals "true" exactly; an unset
        // property counts as "false".
        String wireless_option = System.getProperty("WIRELESS_OPTION", "false");
        String nameStr = getString(name);
        String[] ids = null;
        // An id with no list value of its own gives an empty menu.
        if (nameStr != null) {
        	ids = split(nameStr);
	        for (int i = 0; i < ids.length; i++) {
	        
	            // The helpContents entry is dropped whenever HelpSystem.isHelpPresent returns
	            // false.
	            if(ids[i].equalsIgnoreCase("helpContents")&& !HelpSystem.isHelpPresent()){
	                continue;
	            }
	            
	            // The prefix tests run in this order, so an id such as "subjcbX" becomes a
	            // submenu. A "jrb" prefix adds a nested menu of radio items.
	            if (ids[i].equals("-")) {
	                m.addSeparator();
	
	            } else if (ids[i].startsWith("sub")) {
	                m.add(createMenu(ids[i]));
	
	            } else if (ids[i].startsWith("jrb")) {
	                m.add(createRadioMenu(ids[i]));
	
	            } else if (ids[i].startsWith("jcb")) {
	                m.add(configureItem(new JCheckBoxMenuItem(), ids[i]));

	            // For Wireless Batch Menu Item. Add the wireless menu item.
	            } else if (ids[i].equals("wirelessbatch") && wireless_option.equals("true")) {
	                m.add(configureItem(new JMenuItem(), ids[i]));
	
	            // any other item; wirelessbatch stays hidden without the option
	            } else if (!(ids[i].equals("wirelessbatch"))) {
	                m.add(configureItem(new JMenuItem(), ids[i]));
	            }
	        }
        }
        return m;
        
    }//createMenu()

    private JMenuItem configureItem(JMenuItem mi, String name) {

        // If an image is configured for the item,
        // place the label to the right of it.
        URL url = getResourceUrl(name + IMAGE_KEY);
        if (url != null)
            mi.setHorizontalTextPosition(SwingConstants.RIGHT); // put the text (label) to the RIGHT of the icon
        // The Action key names the registered action to use. Without it the id itself is the
        // lookup key, so "open" with no openAction entry uses action "open".
        String action_id = getString(name + ACTION_KEY);

        if (action_id == null) {
            action_id = name;
        }// if config string null, use item name for lookup

        Action action = getAction(action_id);
        if (action != null) {

            String accel = getString(name + SHORTCUT_KEY);
            if (accel != null) {
                // The shortcut's first character is passed where a key code is expected, with
                // Ctrl, and an uppercase letter equals its VK_ code, so "S" gives Ctrl+S. These
                // values are written onto the shared Action, so every component using it gets
                // them, and the last configured id sets the action command.
                action.putValue(Action.ACCELERATOR_KEY, KeyStroke
                        .getKeyStroke(accel.charAt(0), KeyEvent.CTRL_MASK));
            }

            String mn = getString(name + MNEMONIC_KEY);
            if (mn != null) {
                action.putValue(Action.MNEMONIC_KEY, new Integer(mn.charAt(0)));
            }

            action.putValue(Action.ACTION_COMMAND_KEY, name);

            mi.setAction(action);

        } else {
            // Without an action the item stays disabled, but it still gets its label and is
            // recorded.
            mi.setEnabled(false);
        }
        // Runs after setAction, which copies the action's name as the text, so the bundle label
        // replaces it. A missing label leaves the item with no text.
        mi.setText(getString(name + LABEL_KEY));

        // A later item with the same id replaces this one in the map.
        menuItems.put(name, mi);
        return mi;
    }

    public JMenuItem getMenuItem(String name) {
        return (JMenuItem) menuItems.get(name);
    }

    public JToolBar createToolBarFromBuffer(StringBuffer buffer) {
        // The buffer holds whitespace-separated ids, handled exactly like a toolbar list read from
        // the bundle.
        return buildToolBar(split(buffer.toString()));
    }

    public JToolBar getToolBar() {
        return createToolBar("toolbar");
    }

    public JToolBar createToolBar(String name) {
        return buildToolBar(split(getString(name)));
    }

    public JToolBar buildToolBar(String names[]) {
        JToolBar t = new JToolBar();
        for (int i = 0; i < names.length; i++) {
            // A "-" id adds a 10-pixel gap. The trailing glue pushes all buttons to the left, and
            // the bar cannot be dragged off.
            if (names[i].equals("-")) {
                t.add(Box.createHorizontalStrut(10));
            } else {
                t.add(createToolButton(names[i]));
            }
        }
        t.add(Box.createHorizontalGlue());
        t.setFloatable(false);
        return t;
    }

    private JButton createToolButton(String name) {

        URL url = getResourceUrl(name + IMAGE_KEY);
        JButton b = new JButton() {

            // Centred vertical alignment keeps buttons of different heights lined up along the
            // bar.
            public float getAlignmentY() {
                return 0.5f;
            }
        };

        b.setRequestFocusEnabled(false);
        b.setMargin(new Insets(1, 1, 1, 1));
        // setToolTip and setButtonIcon match buttons by this component name.
        b.setName(name);
        toolButtons.put(name, b);

        String action_id = getString(name + ACTION_KEY);
        if (action_id == null) {
            action_id = name;
        }// if config string null, use item name for lookup

        Action action = getAction(action_id);
        if (action != null) {

            // setAction copies the action's name and mnemonic onto the button; both are cleared so
            // the button shows only its icon.
            b.setAction(action);
            b.setText(""); // TODO: This should happen automatically
                            // when an action is added to
                            // a toolbar button.
            b.setMnemonic(0);

        } else {
            b.setEnabled(false);
        }

        // Any icon not exactly 17 pixels high is rescaled to 17 high with its original width, so a
        // 24x24 image becomes 24x17. The icon is set after setAction, so it replaces any icon the
        // action supplied.
        int ICON_SIZE = 17;
        ImageIcon resizedImageIcon;
        if (url != null) {
        ImageIcon imageIcon = new ImageIcon(url);
        if (imageIcon.getIconHeight() !=  ICON_SIZE) {
            Image image = imageIcon.getImage(); // transform it
            Image newimg = image.getScaledInstance(imageIcon.getIconWidth(), ICON_SIZE, java.awt.Image.SCALE_SMOOTH);
            resizedImageIcon = new ImageIcon(newimg); // transform it back
            b.setIcon(resizedImageIcon);
           
        }else
            b.setIcon(imageIcon);
        }

        // Set last, so the bundle tooltip replaces any tooltip taken from the action.
        String tooltip = getString(name + TOOLTIP_KEY);

        if (tooltip != null) {
            b.setToolTipText(tooltip);
        }
        return b;
    }

    public void setToolTip(JToolBar toolBar, String name, String str) {
        Component[] components = toolBar.getComponents();
        // Every button whose name matches is updated, not only the first one.
        for (int i = 0; i < components.length; i++) {

            if (components[i] instanceof JButton) {

                if (components[i].getName().equals(name)) {
                    ((JButton) components[i]).setToolTipText(str);
                }
            }

        }
    }

    /**
     * Searches the top-level menus in order and stops at the first menu, at any depth, whose label
     * text equals name.
     */
    public static void setMenuEnabled(JMenuBar menuBar, String name,
            boolean state) {
        boolean found = false;
        Component[] components = menuBar.getComponents();

        for (int i = 0; i < components.length && found == false; i++) {
            if (components[i] instanceof JMenu) {
                JMenu menuItem = (JMenu) components[i];
                found = setMenuEnabled(menuItem, name, state);
            }
        }
    }// setMenuEnabled()

    public static boolean setMenuEnabled(JMenu menu, String name, boolean state) {
        boolean found = false;
        // Matches the visible label, not the action command.
        if (menu.getText().equals(name)) {
            found = true;
            setMenuEnabled(menu, state);
        } else {
            Component[] components = menu.getMenuComponents();
            for (int i = 0; i < components.length && found == false; i++) {
                if (components[i] instanceof JMenu) {
                    JMenu menuItem = (JMenu) components[i];
                    found = setMenuEnabled(menuItem, name, state);
                }
            }
        }
        return found;
    }// setMenuEnabled()

    /**
     * Recursive menu enabler.
     */
    public static void setMenuEnabled(JMenu menu, boolean state) {
        // Only leaf items are toggled. Submenus are searched recursively, but the menus
        // themselves, including this one, keep their own enabled state.
        Component[] components = menu.getMenuComponents();
        for (int i = 0; i < components.length; i++) {

            if (components[i] instanceof JMenu)
                setMenuEnabled((JMenu) components[i], state);

            else if (components[i] instanceof JMenuItem)
                ((JMenuItem) components[i]).setEnabled(state);
        }
    }// setMenuEnabled()

    public static JMenuItem findMenuItem(JMenuBar menuBar, String command) {
        return findMenuItem(menuBar.getComponents(), command);
    }

    public static JMenuItem findMenuItem(JPopupMenu menu, String command) {
        return findMenuItem(menu.getComponents(), command);
    }

    /**
     * Depth-first search that returns the first match by action command, testing a JMenu itself
     * before its children. A button with no action command reports its text instead, so an item
     * without an action can match by its label.
     */
    private static JMenuItem findMenuItem(Object[] components, String command) {
        JMenuItem menuItem = null;
        for (int i = 0; i < components.length && menuItem == null; i++) {
            if (components[i] instanceof JMenu) {
                if (command.equals(((JMenuItem) components[i])
                        .getActionCommand())) {
                    menuItem = (JMenuItem) components[i];
                } else {
                    menuItem = findMenuItem((JMenu) components[i], command);
                }
            } else if (components[i] instanceof JMenuItem
                    && command.equals(((JMenuItem) components[i])
                            .getActionCommand())) {
                menuItem = (JMenuItem) components[i];
            }
        }
        return menuItem;
    }

    /**
     * Searches only the menu's children; the menu passed in is not compared itself.
     */
    public static JMenuItem findMenuItem(JMenu menu, String command) {
        JMenuItem menuItem = null;
        Component[] components = menu.getMenuComponents();
        for (int i = 0; i < components.length && menuItem == null; i++) {
            if (components[i] instanceof JMenu) {
                if (command.equals(((JMenuItem) components[i])
                        .getActionCommand())) {
                    menuItem = (JMenuItem) components[i];
                } else {
                    menuItem = findMenuItem((JMenu) components[i], command);
                }
            } else if (components[i] instanceof JMenuItem
                    && command.equals(((JMenuItem) components[i])
                            .getActionCommand())) {
                menuItem = (JMenuItem) components[i];
            }
        }
        return menuItem;
    }

    public static JButton findButton(JToolBar toolBar, String command) {

        JButton button = null;
        Component[] components = toolBar.getComponents();
        for (int i = 0; i < components.length && button == null; i++) {

            if (components[i] instanceof JButton) {

                // A button takes its command from its action's ACTION_COMMAND_KEY, which
                // configureItem sets to the item id when the same action also backs a menu item.
                if (command.equals(((JButton) components[i]).getActionCommand())) {
                    button = (JButton) components[i];
                }
            }
        }
        return button;
    }

    // The names the PMA main window calls the members above.
    public String getButtonLabel(String name) {
        return getLabel(name);
    }

    public String getDetailedMessage(String name) {
        return getMessage(name);
    }

    public void registerAction(Object key, AbstractAction value) {
        putAction(key, value);
    }

    public JToolBar createCustomToolBar(StringBuffer buffer) {
        return createToolBarFromBuffer(buffer);
    }

    /** The last tool button built under this name, or null. */
    public JButton getButton(String name) {
        return (JButton) toolButtons.get(name);
    }

    public void setButtonIcon(JToolBar toolBar, String name, ImageIcon icon) {
        Component[] components = toolBar.getComponents();
        for (int i = 0; i < components.length; i++) {
            // The name is the receiver of equals, so components without a name never match.
            if (components[i] instanceof JButton && name.equals(components[i].getName())) {
                ((JButton) components[i]).setIcon(icon);
            }
        }
    }

    /**
     * Both this and getComponent delegate to the menu bar search by action command.
     */
    public static JMenuItem findItem(JMenuBar menuBar, String command) {
        return findMenuItem(menuBar, command);
    }

    public static JMenuItem getComponent(JMenuBar menuBar, String command) {
        return findMenuItem(menuBar, command);
    }

}// class ResourceUiFactory

package com.dalvivik.pma.file;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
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

public class MessageBundle extends com.dalvivik.pma.util.MessageBundle {
  public static final String imageSuffix = "Image";
  public static final String titleSuffix = "Title";
  public static final String labelSuffix = "Label";
  public static final String actionSuffix = "Action";
  public static final String tooltipSuffix = "Tooltip";
  public static final String mnemonicSuffix = "Mnemonic";
  public static final String shortcutSuffix = "Shortcut";
  public static final String messageSuffix = "Message";
  public static final String arraySuffix = "Array";

  private Hashtable menuItems = new Hashtable();

  private ResourceBundle bundle;
  private Hashtable actions = new Hashtable();

  public MessageBundle(char aLocale, String aBundleName ) throws MissingResourceException {
    Locale lcl = Locale.getDefault() ;
    if(aLocale == 'e'){
       bundle = ResourceBundle.getBundle(aBundleName, lcl);
    }else{
       bundle = ResourceBundle.getBundle(aBundleName, Locale.GERMAN );
    }
  }

  /** For a subclass that loads its bundle itself (see setBundle). */
  protected MessageBundle() {
  }

  protected void setBundle(ResourceBundle aBundle) {
    bundle = aBundle;
  }

  // Other names the callers use for the lookups below.
  public String getText(String key) { return getString(key); }
  public String getCaption(String key) { return getTitle(key); }
  public String getToolTip(String key) { return getTooltip(key); }
  public String[] getOptions(String key) { return getArray(key); }
  public String[] getStringArray(String key) { return getArray(key); }
  public String[] getMessageLines(String key) { return tokenize(getMessage(key), "\n"); }
  public URL getPath(String key) { return getImageUrl(key); }
  public ImageIcon loadIcon(String key) { return getIcon(key); }
  public JPopupMenu getPopupMenu(String key) { return createPopupMenu(key); }
  public void register(Object key, AbstractAction o) { putAction(key, o); }
  public String getFlagName(String key) { return getTooltip(key); }

  /**
   * Return the string identified by <code>key</code>.
   */
  public String getString(String key) {
    String s = null;
    try {
      s = bundle.getString(key);
    }
    catch (MissingResourceException ex) {
    }
    return s;
  }

  /**
   * Return the message identified by <code>key</code>.
   */
  public String getMessage(String key) {
    return getString(key + messageSuffix);
  }

  /**
   * Return the label identified by <code>key</code>.
   */
  public String getLabel(String key) {
    return getString(key + labelSuffix);
  }

  /**
   * Return the title identified by <code>key</code>.
   */
  public String getTitle(String key) {
    return getString(key + titleSuffix);
  }

  /**
   * Return the tooltip identified by <code>key</code>.
   */
  public String getTooltip(String key) {
    return getString(key + tooltipSuffix);
  }

  /**
   * Return an array of strings from a whitespace separated string.
   */
  public String[] getWords(String key) {
    return splitWhitespace(getString(key));
  }

  /**
   * Return an ImageIcon.
   */
  public ImageIcon getIcon(String key) {
    return new ImageIcon(getResourceUrl(key + imageSuffix));
  }

  /**
   * Return a URL for the image.
   */
   public URL getImageUrl(String key) {
    return getResourceUrl(key + imageSuffix);
  }

  /**
   * Return an array of strings from a comma separated string.
   */
  public String[] getArray(String key) {
    return tokenize(getString(key + arraySuffix), ",\t\n\r");
  }

  /**
   * Utility methods for an Action.
   */
  public void putAction(Object key, AbstractAction o) {
    actions.put(key, o);
  }

  /**
   * Remove from the Action hash table.
   */
  public void removeAction(Object key) {
    actions.remove(key);
  }

  /**
   * Return the URL of a resource specified by the resource name.
   */
  public URL getResourceUrl(String key) {
    URL url = null;
    String urlName = getString(key);
    if (urlName != null) {
      url = getClass().getResource(urlName);
    }
    return url;
  }

  /**
   * Return the Action associated with the name.
   */
  public Action getAction(String key) {
    return (Action) actions.get(key);
  }

  /**
   * Customize the property change listener.
   */
  protected PropertyChangeListener createPropertyListener(JMenuItem
    aMenuItem) {
    return new MenuItemListener(aMenuItem);
  }

  /**
   * Tokenize a string using the specified delimiters.
   */
  public String[] tokenize(String data, String delimiters) {
    Vector tokenList = new Vector();
    StringTokenizer tokenizer = new StringTokenizer(data, delimiters);

    while (tokenizer.hasMoreTokens()) {
      tokenList.addElement(tokenizer.nextToken());
    }

    String[] tokens = new String[tokenList.size()];
    for (int tokenCount = 0; tokenCount < tokens.length; tokenCount++) {
      tokens[tokenCount] = (String) tokenList.elementAt(tokenCount);
    }
    return tokens;
  }

  /**
   * Return an array of strings from a whitespace separated string.
   */
  public String[] splitWhitespace(String s) {
    return tokenize(s, " \t\n\r");
  }

  /**
   * Build the menu bar from the string.
   */
  public JMenuBar buildMenuBar(String menuTitle) {
    JMenuBar menuBar = new JMenuBar();
    String[] menuItems = splitWhitespace(getString(menuTitle));
    for (int itemCount = 0; itemCount < menuItems.length; itemCount++) {
      JMenu menu = createMenu(menuItems[itemCount]);
      if (menu != null) {
        menuBar.add(menu);
      }
    }
    return menuBar;
  }

  /**
   * Create a menu for the app.  By default this pulls the definition of the
   * menu from the associated resource file.
   */
  public JMenuBar createMenuBar() {
    return buildMenuBar("menubar");
  }

  /**
   * Create the popup menu just as the name says.
   */
  public JPopupMenu createPopupMenu(String menuTitle) {
    JPopupMenu mainMenu = new JPopupMenu();
    String[] menuItems = splitWhitespace(getString(menuTitle));
    for (int itemCount = 0; itemCount < menuItems.length; itemCount++) {
      if (menuItems[itemCount].equals("-")) {
        mainMenu.addSeparator();
      }
      else {
        JMenu menu = createMenu(menuItems[itemCount]);
        if (menu != null) {
          mainMenu.add(menu);
        }
      }
    }
    return mainMenu;
  }

  /**
   * Create a sub menu.
   */
  private JMenu createRadioMenu(String menuTitle) {
    ButtonGroup radioGroup = new ButtonGroup();
    String s = getString(menuTitle);
    String[] menuItems = (s == null) ? new String[0] : splitWhitespace(s);

    // Get the menu title information.
    JMenu menu = new JMenu(getString(menuTitle + labelSuffix));
    String mnemonic = getString(menuTitle + mnemonicSuffix);
    if (mnemonic != null) {
      menu.setMnemonic(mnemonic.charAt(0));
    }

    for (int itemCount = 0; itemCount < menuItems.length; itemCount++) {
      if (menuItems[itemCount].equals("-")) {
        menu.addSeparator();
      }
      else {
        JRadioButtonMenuItem mi = (JRadioButtonMenuItem)
          configureMenuItem(new JRadioButtonMenuItem(), menuItems[itemCount]);
        radioGroup.add(mi);
        menu.add(mi);
        mi.setSelected(itemCount == 0);
      }
    }
    // Return the menu. It will be added by the parent.
    return menu;
  }

  /**
   * Create a menu.
   */
  private JMenu createMenu(String menuTitle) {
    JMenu menu = new JMenu(getString(menuTitle + labelSuffix));
    String mnemonic = getString(menuTitle + mnemonicSuffix);
    if (mnemonic != null) {
      menu.setMnemonic(mnemonic.charAt(0));
    }
    menu.setActionCommand(menuTitle);

    // Get the entries from the .res file. If it starts with 'sub' or 'jrb',
    // recursively call this function or 'createRadioMenu'.
    String s = getString(menuTitle);
    if (s == null) return menu;
    
    String[] menuItems = splitWhitespace(s);
    for (int itemCount = 0; itemCount < menuItems.length; itemCount++) {
      if (menuItems[itemCount].equals("-")) {
        menu.addSeparator();
      }
      else if (menuItems[itemCount].startsWith("sub")) {
        menu.add(createMenu(menuItems[itemCount]));
      }
      else if (menuItems[itemCount].startsWith("jrb")) {
        menu.add(createRadioMenu(menuItems[itemCount]));
      }
      else if (menuItems[itemCount].startsWith("jcb")) {
         menu.add(configureMenuItem(new JCheckBoxMenuItem(), menuItems[itemCount]));
      }
      else {
        JMenuItem mi = configureMenuItem(new JMenuItem(), menuItems[itemCount]);
        menu.add(mi);
      }
    }

    return menu;
  }

  /**
   * Create the menu item and configure it.
   */
  private JMenuItem configureMenuItem(JMenuItem mi, String menuKey) {
    mi.setText(getString(menuKey + labelSuffix));
    String s = getString(menuKey + mnemonicSuffix);
    if (s != null) {
      mi.setMnemonic(s.charAt(0));
    }

    s = getString(menuKey + shortcutSuffix);
    if (s != null) {
      mi.setAccelerator(KeyStroke.getKeyStroke(s.charAt(0),
          ActionEvent.CTRL_MASK));
    }
    // Set the icons if there is one. Most of the menus have them.
    String iconUrl = menuKey + imageSuffix;
    if (getResourceUrl(iconUrl) != null) {
      mi.setHorizontalTextPosition(SwingConstants.RIGHT);
    }

    // Set the action command and the property change listener.
    String actionName = getString(menuKey + actionSuffix);
    if (actionName == null) {
      actionName = menuKey;
    }
    mi.setActionCommand(actionName);

    // Get the action. By default, assume it is disabled.
    Action action = getAction(actionName);
    if (action != null) {
      mi.addActionListener(action);
      PropertyChangeListener mil = createPropertyListener(mi);
      action.addPropertyChangeListener(mil);
      mi.setEnabled(action.isEnabled());
    }
    else {
      mi.setEnabled(false);
    }
    menuItems.put(menuKey, mi);
    return mi;
  }

  /**
   * Build the buttons into a tool bar.
   */
  public JToolBar createNamedToolBar(StringBuffer resourceName) {
    return buildToolBar(splitWhitespace(resourceName.toString()));
  }

  /**
   * Build the buttons into a tool bar.
   */
  public JToolBar createToolBar() {
    // The default tool bar name.
    return createNamedToolBar("toolbar");
  }

  /**
   * Build the buttons into a tool bar.
   */
  public JToolBar createNamedToolBar(String resourceName) {
    return buildToolBar(splitWhitespace(getString(resourceName)));
  }

  /**
   * Build the tool bar.
   */
  public JToolBar buildToolBar(String[] barNames) {
    JToolBar toolBar = new JToolBar();
    for (int itemCount = 0; itemCount < barNames.length; itemCount++) {
      if (barNames[itemCount].equals("-")) {
        toolBar.add(Box.createHorizontalStrut(5));
      }
      else {
        JButton button = createToolBarButton(barNames[itemCount]);
        toolBar.add(button);
      }
    }
    toolBar.add(Box.createHorizontalGlue());
    toolBar.setFloatable(false);
    return toolBar;
  }

  /**
   * The tool bar button has several definitions.
   */
  private JButton createToolBarButton(String menuTitle) {
    URL resource = getResourceUrl(menuTitle + imageSuffix);

    // It is a little tricky here... ALigning itself at the middle of
    // the toolbar.
    JButton button = new JButton(new ImageIcon(resource)) {
      public float getAlignmentY() {
        return 0.5f;
      }
    };

    button.setRequestFocusEnabled(false);
    button.setMargin(new Insets(1, 1, 1, 1));

    String actionName = getString(menuTitle + actionSuffix);
    if (actionName == null) {
      actionName = menuTitle;
    }

    // Set the action command for the button.
    Action action = getAction(actionName);
    if (action != null) {
      button.setActionCommand(actionName);
      button.addActionListener(action);
    }
    else {
      button.setEnabled(false);
    }

    String tooltip = getString(menuTitle + tooltipSuffix);
    if (tooltip != null) {
      button.setToolTipText(tooltip);
    }
    return button;
  }

  /**
   * Utility functions for the menu.
   */
  public static void setMenuEnabled(JMenuBar mb, String menuTitle,
      boolean enabled) {
    boolean breakOut = false;
    Component[] menus = mb.getComponents();
    for (int menuCount = 0; menuCount < menus.length && !breakOut;
        menuCount++) {
      if (menus[menuCount] instanceof JMenu) {
        breakOut = setSubmenuEnabled((JMenu) menus[menuCount], menuTitle,
          enabled);
      }
    }
  }

  public static boolean setSubmenuEnabled(JMenu menu,
      String menuTitle, boolean enabled) {
    boolean breakOut = false;
    if (menu.getText().equals(menuTitle)) {
      breakOut = true;
      setAllEnabled(menu, enabled);
    }
    else {
      Component[] menus = menu.getMenuComponents();
      for (int menuCount = 0; menuCount < menus.length && !breakOut;
          menuCount++) {
        if (menus[menuCount] instanceof JMenu) {
          breakOut = setSubmenuEnabled(
            (JMenu) menus[menuCount], menuTitle, enabled);
        }
      }
    }
    return breakOut;
  }

  /**
   * Enable or disable the MenuItems of the submenu.
   */
  public static void setAllEnabled(JMenu menu, boolean enabled) {
    Component[] menus = menu.getMenuComponents();
    for (int menuCount = 0; menuCount < menus.length; menuCount++) {
      if (menus[menuCount] instanceof JMenu) {
        setAllEnabled((JMenu) menus[menuCount], enabled);
      }
      else if (menus[menuCount] instanceof JMenuItem) {
        ((JMenuItem) menus[menuCount]).setEnabled(enabled);
      }
    }
  }

  /**
   * Find the specified menu.
   */
  public static JMenuItem findMenuItem(JMenuBar mainMenu, String menuTitle) {
    JMenuItem item = null;
    Component[] menus = mainMenu.getComponents();
    for (int menuCount = 0; menuCount < menus.length && (item == null);
        menuCount++) {
      if (menus[menuCount] instanceof JMenu) {
        if (menuTitle.equals(((JMenu) menus[menuCount]).getActionCommand())) {
          item = (JMenu) menus[menuCount];
        }
        else {
          item = findMenuItem((JMenu) menus[menuCount], menuTitle);
        }
      }
    }
    return item;
  }

  public static JMenuItem findMenuItem(JMenu menu, String menuTitle) {
    JMenuItem item = null;
    Component[] menus = menu.getMenuComponents();
    for (int menuCount = 0; menuCount < menus.length && (item == null);
        menuCount++) {
      if (menus[menuCount] instanceof JMenu) {
        if (menuTitle.equals(((JMenuItem) menus[menuCount]).getActionCommand())) {
          item = (JMenu) menus[menuCount];
        }
        else {
          item = findMenuItem((JMenu) menus[menuCount], menuTitle);
        }
      }
      else if (menus[menuCount] instanceof JMenuItem) {
        if (menuTitle.equals(((JMenuItem) menus[menuCount]).getActionCommand())) {
          item = (JMenuItem) menus[menuCount];
        }
      }
    }
    return item;
  }

  /**
   * Locate the specified Tool Bar Button.
   */
  public static JButton findToolBarButton(JToolBar tools, String buttonTitle) {
    JButton button = null;
    Component[] buttons = tools.getComponents();
    for (int barCount = 0; barCount < buttons.length && (button == null);
        barCount++) {
      if (buttons[barCount] instanceof JButton) {
        if (buttonTitle.equals(((JButton) buttons[barCount]).getActionCommand())) {
          button = (JButton) buttons[barCount];
        }
      }
    }
    return button;
  }

  /**
   * A convenience implementation of PropertyChangeListener that listens for
   * changes to JMenuItem text and enabled properties.
   */
  protected class MenuItemListener implements PropertyChangeListener {
    JMenuItem menuItem;

    MenuItemListener(JMenuItem mi) {
      menuItem = mi;
    }

    public void propertyChange(PropertyChangeEvent e) {
      String propertyName = e.getPropertyName();
      if (e.getPropertyName().equals(Action.NAME)) {
        String text = (String) e.getNewValue();
        menuItem.setText(text);
      }
      else if (propertyName.equals("enabled")) {
        Boolean enabledState = (Boolean) e.getNewValue();
        menuItem.setEnabled(enabledState.booleanValue());
      }
    }
  }
}

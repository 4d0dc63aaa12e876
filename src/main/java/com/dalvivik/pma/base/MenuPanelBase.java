package com.dalvivik.pma.base;

import com.dalvivik.pma.controls.ValueFieldPanel;
import com.dalvivik.pma.util.OptionParser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.RootPaneContainer;

/**
 * Speed-key menus: one tab per menu. The first tab chooses the form size unit,
 * the others hold one button per speed key; a button opens its menu (inch or
 * millimetre variant) in a panel that the subclass fills, with Ok and Cancel.
 * Menu types: 0 a list of choices, 1 a number, 2 text only.
 */
public abstract class MenuPanelBase implements ActionListener {

  protected String[] comboItems = null;
  protected ValueFieldPanel fieldsPanel = null;
  protected Container contentPane;

  private MenuData menus = null;
  private JTabbedPane tabs = null;
  private final JPanel menuPanel = new JPanel();
  private final Box top = Box.createVerticalBox();
  private final Box middle = Box.createVerticalBox();
  private final Box bottom = Box.createVerticalBox();
  private JRadioButton[] unitButtons = new JRadioButton[0];
  private JButton[] keyButtons = new JButton[0];
  private MenuData.MenuItem[] keyItems = new MenuData.MenuItem[0];
  private JComboBox combo = null;
  private int formSizeUnit = 0;
  private int menuType = -1;
  private String currentMenu = null;

  public MenuPanelBase(RootPaneContainer root) {
    contentPane = root.getContentPane();
    contentPane.setLayout(new BorderLayout());
    menuPanel.setLayout(new BoxLayout(menuPanel, BoxLayout.Y_AXIS));
    menuPanel.setBorder(BorderFactory.createLineBorder(Color.black));
  }

  public MenuPanelBase(RootPaneContainer root, MenuData menus) {
    this(root);
    this.menus = menus;
    tabs = new JTabbedPane();
    MenuData.MenuList list = menus.getMenuList();
    int keys = 0;
    for (int i = 1; i < list.size(); i++) {
      keys += list.getMenu(i).size();
    }
    keyButtons = new JButton[keys];
    keyItems = new MenuData.MenuItem[keys];
    keys = 0;
    for (int i = 0; i < list.size(); i++) {
      MenuData.Menu menu = list.getMenu(i);
      JPanel tab = new JPanel(new GridLayout(0, i == 0 ? 1 : 2, 10, 5));
      if (i == 0) {
        ButtonGroup group = new ButtonGroup();
        unitButtons = new JRadioButton[menu.size()];
        for (int j = 0; j < menu.size(); j++) {
          unitButtons[j] = new JRadioButton(menu.getItem(j).getId());
          unitButtons[j].addActionListener(this);
          group.add(unitButtons[j]);
          tab.add(unitButtons[j]);
        }
      } else {
        for (int j = 0; j < menu.size(); j++) {
          keyItems[keys] = menu.getItem(j);
          keyButtons[keys] = new JButton(keyItems[keys].getId());
          keyButtons[keys].addActionListener(this);
          tab.add(keyButtons[keys++]);
        }
      }
      JPanel holder = new JPanel();
      holder.add(tab);
      tabs.add(holder, menu.getId());
    }
    contentPane.add(tabs, BorderLayout.CENTER);
  }

  /** Sends a menu's new value to the printer. */
  public abstract void setMenuValue(String name, int value);

  /** Reads a menu from the printer and fills the menu panel (addTop...) and calls setMenuType. */
  public abstract void loadMenu(String name);

  public abstract void stopPolling();

  public void addTop(Component c) {
    top.add(c);
  }

  public void addMiddle(Component c) {
    middle.add(c);
  }

  public void addBottom(Component c) {
    bottom.add(c);
  }

  /** Selects the form size unit: 0 inches, otherwise millimetres. */
  public void setFormSizeUnit(int unit) {
    formSizeUnit = unit;
    int i = unit > 0 ? 1 : 0;
    if (i < unitButtons.length) {
      unitButtons[i].setSelected(true);
    }
  }

  /** Shows the loaded menu of the given type with Ok and Cancel. */
  public void setMenuType(int type) {
    menuType = type;
    JPanel buttons = new JPanel();
    JButton ok = new JButton("Ok");
    ok.setActionCommand("ok");
    ok.addActionListener(this);
    JButton cancel = new JButton("Cancel");
    cancel.setActionCommand("cancel");
    cancel.addActionListener(this);
    buttons.add(ok);
    buttons.add(cancel);
    showMenuPanel(buttons);
  }

  /** Shows what was added (an error text) without Ok and Cancel. */
  public void updateDisplay() {
    showMenuPanel(null);
  }

  public void shutdown() {
    stopPolling();
  }

  private void showMenuPanel(Component buttons) {
    menuPanel.removeAll();
    menuPanel.add(Box.createVerticalGlue());
    menuPanel.add(top);
    menuPanel.add(Box.createVerticalStrut(5));
    menuPanel.add(middle);
    menuPanel.add(Box.createVerticalStrut(5));
    menuPanel.add(bottom);
    menuPanel.add(Box.createVerticalGlue());
    if (buttons != null) {
      menuPanel.add(buttons);
    }
    if (tabs != null) {
      contentPane.remove(tabs);
    }
    contentPane.add(menuPanel, BorderLayout.CENTER);
    contentPane.validate();
    contentPane.repaint();
  }

  private void showTabs() {
    contentPane.remove(menuPanel);
    top.removeAll();
    middle.removeAll();
    bottom.removeAll();
    combo = null;
    fieldsPanel = null;
    if (tabs != null) {
      contentPane.add(tabs, BorderLayout.CENTER);
    }
    contentPane.validate();
    contentPane.repaint();
  }

  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    if (source instanceof JComboBox) {
      combo = (JComboBox) source;
      return;
    }
    for (int i = 0; i < unitButtons.length; i++) {
      if (source == unitButtons[i]) {
        formSizeUnit = i;
        setMenuValue("eFormSizeUnit", i);
        return;
      }
    }
    for (int i = 0; i < keyButtons.length; i++) {
      if (source == keyButtons[i]) {
        currentMenu = (formSizeUnit > 0) ? keyItems[i].getValue2() : keyItems[i].getValue1();
        showTabs();
        loadMenu(currentMenu);
        return;
      }
    }
    if ("ok".equals(e.getActionCommand())) {
      int value = 0;
      if (menuType == 0) {
        value = findCombo() == null ? 0 : ((OptionParser.Option) combo.getSelectedItem()).getIndex();
      } else if (menuType == 1 && fieldsPanel != null) {
        value = fieldsPanel.getValue();
      }
      String name = currentMenu;
      showTabs();
      setMenuValue(name, value);
    } else if ("cancel".equals(e.getActionCommand())) {
      showTabs();
    }
  }

  /** The list of choices of the shown menu. */
  private JComboBox findCombo() {
    for (int i = 0; combo == null && i < top.getComponentCount(); i++) {
      if (top.getComponent(i) instanceof JComboBox) {
        combo = (JComboBox) top.getComponent(i);
      }
    }
    return combo;
  }
}

package com.dalvivik.pma.cfg;

import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.speedkeys.SpeedKeysBase;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.RootPaneContainer;

/**
 * Speed-key panel of a printer session: one tab per panel of the model (the
 * first holds the inches/millimetre choice), one button per menu. A button
 * hands its menu (for the chosen unit) to onButtonSelected, which fills in the
 * labels and control and calls showMenu; Ok hands the chosen value to
 * onValueSelected. (SpeedKeysDialog's base, named MenuEditor there; that name
 * is held by 011's config menu editor frame.)
 */
public abstract class SpeedKeysPanelBase implements ActionListener {

  protected PrinterConnection connection = null;
  protected Container contentPane;
  private SpeedKeysModel model;

  private JTabbedPane tabs = new JTabbedPane();
  private JPanel menuPanel = new JPanel();
  private JRadioButton inchesButton = new JRadioButton();
  private JRadioButton mmButton = new JRadioButton();

  private JLabel titleLabel = null;
  private JLabel secondLabel = null;
  private JLabel thirdLabel = null;
  private JComboBox comboBox = null;
  private NumberSpinner spinner = null;

  private int menuType = 0;
  private String currentMenu = null;

  public SpeedKeysPanelBase(RootPaneContainer root, SpeedKeysModel model) {
    this.contentPane = root.getContentPane();
    this.model = model;
    menuPanel.setLayout(new BoxLayout(menuPanel, BoxLayout.Y_AXIS));
  }

  public void setConnection(PrinterConnection connection) {
    this.connection = connection;
  }

  /** Reads a menu's current value: VT 'I' + 16-character name, hex reply on INITMNUI ended by ACK. */
  public int queryValue(String menuName) {
    String name = (menuName + "                ").substring(0, Math.max(16, menuName.length()));
    StringBuffer reply = new StringBuffer();
    byte[] block;
    connection.beginTransfer(this, "INITMNUI");
    connection.sendTextSync("\u000bI" + name, true);
    do {
      block = connection.readBlock(this, "INITMNUI");
      reply.append(new String(block));
    } while (block.length == 0 || block[block.length - 1] != 0x06);
    connection.endTransfer(this, "INITMNUI");
    return (int) Long.parseLong(reply.substring(0, reply.length() - 1).trim(), 16);
  }

  /** Builds the tabs; a units value above 0 selects millimetres. */
  public void buildMenu(int units) {
    inchesButton.setText(model.getButtonName(0, 0));
    mmButton.setText(model.getButtonName(0, 1));
    inchesButton.setActionCommand("UnitsSelected");
    mmButton.setActionCommand("UnitsSelected");
    if (units > 0) {
      mmButton.setSelected(true);
    } else {
      inchesButton.setSelected(true);
    }
    ButtonGroup group = new ButtonGroup();
    group.add(inchesButton);
    group.add(mmButton);
    inchesButton.addActionListener(this);
    mmButton.addActionListener(this);

    JPanel unitsPanel = new JPanel(new GridLayout(2, 1));
    unitsPanel.add(inchesButton);
    unitsPanel.add(mmButton);
    tabs.add(centered(unitsPanel), model.getPanelName(0));

    for (int i = 1; i < model.getPanelCount(); i++) {
      int count = model.getButtonCount(i);
      JPanel buttons = new JPanel(new GridLayout((count + 1) / 2, 2, 10, 5));
      for (int j = 0; j < count; j++) {
        JButton button = new JButton(model.getButtonName(i, j));
        // both menu names travel with the button
        button.putClientProperty("inches", model.getInchesMenu(i, j));
        button.putClientProperty("mm", model.getMillimeterMenu(i, j));
        button.setActionCommand("MenuButton");
        button.addActionListener(this);
        buttons.add(button);
      }
      tabs.add(centered(buttons), model.getPanelName(i));
    }
    contentPane.add(tabs, BorderLayout.CENTER);
  }

  private static JPanel centered(JComponent content) {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(Box.createVerticalGlue());
    panel.add(content);
    panel.add(Box.createVerticalGlue());
    return panel;
  }

  public abstract void onConfirm();

  public abstract void onValueSelected(String menuName, int value);

  public abstract void onButtonSelected(String menuName);

  public static String toHex(int value) {
    return SpeedKeysBase.converthex(value);
  }

  public void setTitleLabel(JLabel label) {
    titleLabel = label;
  }

  public void setSecondLabel(JLabel label) {
    secondLabel = label;
  }

  public void setThirdLabel(JLabel label) {
    thirdLabel = label;
  }

  public void setComboBox(JComboBox box) {
    comboBox = box;
  }

  public void setMenuComponent(NumberSpinner spinner) {
    this.spinner = spinner;
  }

  /** Replaces the tabs by the editor of one menu: 0 list, 1 number, 2 execute. */
  public void showMenu(int type) {
    menuType = type;
    JComponent[] parts;
    switch (type) {
      case 0:
        parts = new JComponent[] { titleLabel, comboBox };
        break;
      case 1:
        parts = new JComponent[] { titleLabel, secondLabel, spinner };
        break;
      case 2:
        parts = new JComponent[] { titleLabel, secondLabel, thirdLabel };
        break;
      default:
        parts = new JComponent[0];
        break;
    }
    menuPanel.add(Box.createGlue());
    for (int i = 0; i < parts.length; i++) {
      menuPanel.add(parts[i]);
      menuPanel.add(Box.createRigidArea(new Dimension(0, 5)));
    }
    menuPanel.add(Box.createGlue());
    menuPanel.setBorder(BorderFactory.createLineBorder(java.awt.Color.black));

    JPanel okPanel = new JPanel();
    okPanel.setLayout(new BoxLayout(okPanel, BoxLayout.X_AXIS));
    JButton ok = new JButton("Ok");
    ok.setActionCommand("ok");
    ok.addActionListener(this);
    JButton cancel = new JButton("Cancel");
    cancel.setActionCommand("cancel");
    cancel.addActionListener(this);
    okPanel.add(ok);
    okPanel.add(cancel);
    menuPanel.add(okPanel);

    contentPane.remove(tabs);
    contentPane.add(menuPanel, BorderLayout.CENTER);
    contentPane.validate();
    contentPane.repaint();
  }

  private void showTabs() {
    contentPane.remove(menuPanel);
    menuPanel.removeAll();
    contentPane.add(tabs, BorderLayout.CENTER);
    contentPane.validate();
    contentPane.repaint();
  }

  public void actionPerformed(ActionEvent e) {
    String command = e.getActionCommand();
    if ("MenuButton".equals(command)) {
      JButton button = (JButton) e.getSource();
      currentMenu = (String) button.getClientProperty(inchesButton.isSelected() ? "inches" : "mm");
      onButtonSelected(currentMenu);
    } else if ("UnitsSelected".equals(command)) {
      onValueSelected("eFormSizeUnit", inchesButton.isSelected() ? 0 : 1);
    } else if ("ok".equals(command)) {
      switch (menuType) {
        case 0:
          onValueSelected(currentMenu, comboBox.getSelectedIndex());
          break;
        case 1:
          onValueSelected(currentMenu, spinner.readValue());
          break;
        case 2:
          onValueSelected(currentMenu, 0);
          break;
      }
      showTabs();
    } else if ("cancel".equals(command)) {
      showTabs();
    }
  }
}

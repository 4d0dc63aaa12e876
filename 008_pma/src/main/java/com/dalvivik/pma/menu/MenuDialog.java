package com.dalvivik.pma.menu;

import com.dalvivik.pma.cfg.SpinBox;
import com.dalvivik.pma.config.PrinterConnection;
import com.dalvivik.pma.dialog.OkCancelDialog;
import com.dalvivik.pma.util.ComponentLocator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

public class MenuDialog extends OkCancelDialog implements ActionListener {

  static ComponentLocator resources = null;

  static String menuKey = "";

  /** Menu bar container. */
  protected JMenuBar menuBar;

  private byte[] rawData = null;

  private int selectedValue = 0;

  JPanel contentPanel = new JPanel();

  JComboBox choiceBox = null;

  JLabel titleLabel = null;

  JLabel valueLabel = null;

  SpinBox slider = null;

  PrinterConnection printer;

  MenuData menuData;

  /**
   * Constructor for MenuDialog.
   */

  public MenuDialog(PrinterConnection p, String title, String key) {
    this.printer = p;
    this.menuKey = key;

    try {
      resources = new ComponentLocator('e', "com.dalvivik.pma.resources.SpeedKeys");
    } catch (Exception ex) {
      System.out.println(new StringBuffer().append("Exception in constructor SpeedKeys(),\n\n").append(ex.toString()).toString());
    }

    // Set up window generic properties.
    setTitle(title);

    try {
      // Create dialog content
      buildContent();

      pack();
      centerOnScreen();

      setResizable(true);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      addNotify();
      addWindowListener(new DClosure(this));
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Builds the content for this dialog box.
   */

  public void buildContent() throws Exception {
    contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

    menuData = new MenuData(printer, menuKey);

    if (menuData.menuType == 0) {
      buildChoiceMenu();
      contentPanel.add(Box.createGlue());
      contentPanel.add(titleLabel);
      contentPanel.add(Box.createRigidArea(new Dimension(0, 5)));
      contentPanel.add(choiceBox);
      contentPanel.add(Box.createGlue());
      contentPanel.setBorder(BorderFactory.createLineBorder(Color.black));
    } else if (menuData.menuType == 1) {
      buildSliderMenu();
      contentPanel.add(Box.createGlue());
      contentPanel.add(titleLabel);
      contentPanel.add(Box.createRigidArea(new Dimension(0, 5)));
      contentPanel.add(valueLabel);
      contentPanel.add(Box.createRigidArea(new Dimension(0, 5)));
      contentPanel.add(slider);
      contentPanel.add(Box.createGlue());
      contentPanel.setBorder(BorderFactory.createLineBorder(Color.black));
    } else if (menuData.menuType == 2) {
      buildLabelMenu();
      contentPanel.add(Box.createGlue());
      contentPanel.add(titleLabel);
      contentPanel.add(Box.createRigidArea(new Dimension(0, 5)));
      contentPanel.add(valueLabel);
      contentPanel.add(Box.createGlue());
      contentPanel.setBorder(BorderFactory.createLineBorder(Color.black));
    } else {
      System.out.println("Menu type not supported");
    }

    // Place these panels into the dialog.
    addPanel(contentPanel, BorderLayout.CENTER);
  }

  // center dialog on screen
  void centerOnScreen() {
    Toolkit kit = Toolkit.getDefaultToolkit();
    Dimension screenSize = kit.getScreenSize();
    setSize(screenSize.width * 1 / 4, screenSize.height * 1 / 4);
    Dimension dim = getSize();
    setLocation((screenSize.width - dim.width) / 2, (screenSize.height - dim.height) / 2);
  }

  private void buildChoiceMenu() {
    titleLabel = new JLabel(menuData.title);
    titleLabel.setAlignmentX(JLabel.CENTER_ALIGNMENT);
    choiceBox = new JComboBox(menuData.items);
    choiceBox.setSelectedIndex(menuData.defaultIndex);
    selectedValue = choiceBox.getSelectedIndex();
    choiceBox.addActionListener(this);
  }

  private void buildSliderMenu() {
    titleLabel = new JLabel(menuData.title);
    titleLabel.setAlignmentX(JLabel.CENTER_ALIGNMENT);

    valueLabel = new JLabel(menuData.valueLabel);
    valueLabel.setAlignmentX(JLabel.CENTER_ALIGNMENT);

    slider = new SpinBox();
    slider.setMinimum(menuData.minimum);
    slider.setMaximum(menuData.maximum);
    slider.setDecimals(menuData.decimals);
    slider.setStep(menuData.step);
    slider.applyValue(menuData.defaultIndex);
    slider.updateMaximumSize();
    slider.setAlignmentX(JLabel.CENTER_ALIGNMENT);
  }

  private void buildLabelMenu() {
    titleLabel = new JLabel(menuData.title);
    titleLabel.setAlignmentX(JLabel.CENTER_ALIGNMENT);

    valueLabel = new JLabel(menuData.valueLabel);
    valueLabel.setAlignmentX(JLabel.CENTER_ALIGNMENT);

  }

  /**
   * Method to initialize things when dialog is shown.
   */

  public void onShow() {
    // do nothing
  }

  public void dispose() {
    // do nothing
  }

  void applySelection() {

    if (menuData.menuType == 1) {
      selectedValue = slider.getValue();
    }

    // send menukey
    printer.send(new String(new StringBuffer().append((char) 11).append("H").append(menuKey).append(toHex(selectedValue)).toString()), true);
    // end menu updates
    printer.send(new String("\u000bS1"), true);
    this.setVisible(false);
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals("ok")) {
      applySelection();
    } else {
      if (e.getSource() == choiceBox) {
        selectedValue = ((JComboBox) e.getSource()).getSelectedIndex();
      } else {
        setVisible(false);
      }
    }
  }

  public static String toHex(int i) {
    int byteNumber = 4;
    long b = 0;
    byte[] hexData = new byte[8];
    int position = 0;
    int m = 0;
    int intValue = 0;
    int i1 = 0;
    int i2 = 0;

    b = i;
    byteNumber = byteNumber << 3;
    m = byteNumber - 8;
    i1 = 0;
    while (m >= 0) {
      intValue = (int) ((b >> m) & 0xFF);
      i2 = (intValue >> 4) & 0x0F;
      i1 = intValue & 0x0F;
      if (i2 <= 9) {
        hexData[position++] = (byte) (i2 + 0x30);
      } else {
        hexData[position++] = (byte) (i2 + 0x37);
      }
      if (i1 <= 9) {
        hexData[position++] = (byte) (i1 + 0x30);
      } else {
        hexData[position++] = (byte) (i1 + 0x37);
      }
      m -= 8;
    }

    return new String(hexData);
  }

}

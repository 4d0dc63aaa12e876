package com.dalvivik.pma.speedkeys;

import com.dalvivik.pma.cfg.PmaSpinBox;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.layout.BaseDialog;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

/**
 * Dialog for a single speed key menu. Depending on the menu type it shows an enumeration list, an integer spin box or
 * just the menu lines, and sends the selected value to the printer.
 */

public class SpeedKeys
    extends BaseDialog
    implements ActionListener {

  static ResourceHandler resources = null;

  /**
   * Static, so creating a new dialog overwrites the menu used by any dialog opened earlier.
   */
  static String MenuString = "";

  protected JMenuBar menuBar1;

  /** This is a buffer for the menu options. */
  private byte menuStruct[] = null;

  /** Holder for the selected value sent to the printer. */
  private int selected = 0;

  JPanel pnlKey = new JPanel();
  JComboBox enumList = null;
  JLabel menuLabel = null;
  JLabel menuLabel2 = null;
  PmaSpinBox intList = null;
  Printer printer;
  SpeedKeysMenu Menu;

  /**
   * Creates and lays out the dialog for the given menu.
   * 
   * @param printer
   *          - the printer is needed to send commands to the printer.
   */
  public SpeedKeys(Printer printer, String title, String menu) {
    this.printer = printer;
    MenuString = menu;

    try {
      // A failed load is only logged, and resources is left null.
      resources = new ResourceHandler('e', "com.dalvivik.pma.resources.SpeedKeys");
    } catch (Exception e) {
      System.out.println("Exception in constructor SpeedKeys()," + "\n\n" + e.toString());
    }

    setTitle(title);

    try {
      init();
      pack();
      setGeometry();
      setResizable(true);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      // Any exception from init() or the layout steps is only printed, so the dialog can still
      // appear only partly built.
      addNotify();
      // This window listener does nothing; closing is handled by DISPOSE_ON_CLOSE.
      this.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** Creates the panel and its subcomponents. */
  public void init() throws Exception {

    // create key panel
    pnlKey.setLayout(new BoxLayout(pnlKey, BoxLayout.Y_AXIS));
    Menu = new SpeedKeysMenu(printer, MenuString);
    // Menu type 0 is an enumeration list, 1 an integer spin box, and 2 labels only; any other
    // value leaves the panel empty.
    if (Menu.menutype == 0) {
      setupEnum();
      pnlKey.add(Box.createGlue());
      pnlKey.add(menuLabel);
      pnlKey.add(Box.createRigidArea(new Dimension(0, 5)));
      pnlKey.add(enumList);
      pnlKey.add(Box.createGlue());
      pnlKey.setBorder(BorderFactory.createLineBorder(Color.black));

    } else if (Menu.menutype == 1) {
      setupInt();
      pnlKey.add(Box.createGlue());
      pnlKey.add(menuLabel);
      pnlKey.add(Box.createRigidArea(new Dimension(0, 5)));
      pnlKey.add(menuLabel2);
      pnlKey.add(Box.createRigidArea(new Dimension(0, 5)));
      pnlKey.add(intList);
      pnlKey.add(Box.createGlue());
      pnlKey.setBorder(BorderFactory.createLineBorder(Color.black));
    } else if (Menu.menutype == 2) {
      setupExc();
      pnlKey.add(Box.createGlue());
      pnlKey.add(menuLabel);
      pnlKey.add(Box.createRigidArea(new Dimension(0, 5)));
      pnlKey.add(menuLabel2);
      pnlKey.add(Box.createGlue());
      pnlKey.setBorder(BorderFactory.createLineBorder(Color.black));
    } else {
      System.out.println("Menu type not supported");
    }

    addControl(pnlKey, BorderLayout.CENTER);

  } // !init //

  /* Sizes the dialog to a quarter of the screen and centers it. */
  void setGeometry() {

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // The dialog takes a quarter of the screen width and height; for a 1920x1080 screen that is
    // 480x270, placed at (720, 405).
    setSize((screenSize.width * 1) / 4, (screenSize.height * 1) / 4);

    Dimension frameSize = this.getSize();
    setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);

  } // !setGeometry //

  /**
   * This method is used when the menu contains an enumeration type of list.
   */
  private void setupEnum() {

    menuLabel = new JLabel(Menu.Line1);
    menuLabel.setAlignmentX(java.awt.Component.CENTER_ALIGNMENT);
    enumList = new JComboBox(Menu.enumStr);
    // The combo box starts on the printer's current index, and selected starts on the same index
    // until the user changes it.
    enumList.setSelectedIndex(Menu.currentValue);
    selected = Menu.currentValue;
    enumList.addActionListener(this);
  } // !setupEnum //

  /**
   * This method is used when the menu contains an integer type of list. Setup the Spinbox and all of its attributes.
   */
  private void setupInt() {
    menuLabel = new JLabel(Menu.Line1);
    menuLabel.setAlignmentX(java.awt.Component.CENTER_ALIGNMENT);
    menuLabel2 = new JLabel(Menu.Line2);
    menuLabel2.setAlignmentX(java.awt.Component.CENTER_ALIGNMENT);

    // Initialize and set the attributes for the Custom Scrollbar to be used for the value.
    intList = new com.dalvivik.pma.cfg.PmaSpinBox();
    intList.setMinimum(Menu.minValue);
    intList.setMaximum(Menu.maxValue);
    intList.setDecimalPlaces(Menu.iDecimal);
    intList.setIncrement(Menu.incValue);
    intList.setIntValue(Menu.currentValue);
    intList.setMaxSize();
    intList.setAlignmentX(java.awt.Component.CENTER_ALIGNMENT);
  } // !setupInt //

  /**
   * This method is used when the menu contains an exclusive type of list. Setup the menu lines.
   */
  private void setupExc() {
    menuLabel = new JLabel(Menu.Line1);
    menuLabel.setAlignmentX(java.awt.Component.CENTER_ALIGNMENT);
    menuLabel2 = new JLabel(Menu.Line2);
    menuLabel2.setAlignmentX(java.awt.Component.CENTER_ALIGNMENT);
  } // !setupExc //

  /**
   * Hook for the component to do its cleanup. Does nothing here.
   */
  public void close() {
  } // !close //

  /**
   * Hook for the component to finalize cleanup. Does nothing here.
   */
  public void dispose() {
  } // !dispose //

  /**
   * Applies the new value to the printer.
   */
  void applySettings() {
    // For an integer menu the spin box value is used; otherwise selected holds the last combo
    // index, the printer's current index if none was chosen, or 0 for a label-only menu.
    if (Menu.menutype == 1) {
      selected = intList.getValue();
    }
    // The command is character 11, then "H", the menu string and the value as 8 hex digits; for
    // example menu "AB" with value 3 gives "AB00000003" after the prefix.
    printer.sendCommand(new String((char) 11 + "H" + MenuString + converthex(selected)), true);
    // Sent second, after the value command.
    printer.sendCommand(new String((char) 11 + "S1"), true);
    this.setVisible(false);
  }

  /**
   * OK applies the settings, a list selection records the selected index, anything else hides the dialog.
   * 
   * @param e
   *          - the event.
   */
  public void actionPerformed(ActionEvent e) {
    // A missing action command would make this throw before the other checks are reached.
    if (e.getActionCommand().equals("ok")) {
      applySettings();
    } else if (e.getSource() == enumList) {
      JComboBox cb = (JComboBox) e.getSource();
      selected = cb.getSelectedIndex();
    } else {
      this.setVisible(false);
    }
  } // !actionPerformed //

  /**
   * This returns a string of hexadecimal characters. The length of the output is determined by bytes; the 4 bytes of
   * the int give 8 hex characters.
   * 
   * @param idata
   *          - the integer you want represented in hex.
   * @return The hexadecimal value of the integer supplied.
   */
  public static String converthex(int idata) {

    final int bytes = 4;
    long data = 0;

    byte[] output = new byte[8]; // This is the hex character information.
    int iPos = 0;
    // Sign extension is harmless, because only bits 0 to 31 are read.
    data = idata;

    // The shift goes 24, 16, 8, 0, so the most significant byte is written first.
    for (int iShift = (bytes << 3) - 8; iShift >= 0; iShift -= 8) {
      int iValue = (int) ((data >> iShift) & 0xff); // next byte
      int iUpper = (iValue >> 4) & 0xf;
      iValue = iValue & 0xf;
      if (iUpper <= 9) {
        output[iPos++] = (byte) (iUpper + (byte) '0');
      } else {
        output[iPos++] = (byte) (iUpper + ((byte) 'A' - 10));
      }
      if (iValue <= 9) {
        output[iPos++] = (byte) (iValue + (byte) '0');
      } else {
        output[iPos++] = (byte) (iValue + ((byte) 'A' - 10));
      }
    }
    return new String(output);
  } // !converthex //

}

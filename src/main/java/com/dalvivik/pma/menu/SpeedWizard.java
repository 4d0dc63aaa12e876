package com.dalvivik.pma.menu;

import com.dalvivik.pma.barcodeverify.OdvCaptureFrame;
import com.dalvivik.pma.barcodeverify.VerifySession;
import com.dalvivik.pma.components.BaseDialog;
import com.dalvivik.pma.config.PrinterConnection;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.products.ProductFrame;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.RootPaneContainer;
import javax.swing.Timer;

/**
 * Implementation class for an wizard to recommend optimum speed and intensity
 * values.
 */
public class SpeedWizard extends BaseDialog implements ActionListener, OdvCaptureFrame {

  private SettingsPanel wizard = null;

  private MenuData printSpeedMenu = null;

  private MenuData printIntensityMenu = null;

  private boolean userActive = false;

  static PrinterDataBase printerDatabase = null;

  private int tempValue = 0;

  private int failCount = 0;

  private boolean pending = true;

  private Timer timer = null;

  private final static String padding = "                ";

  public ProductFrame parent = null;

  VerifySession verifySession;

  // translated strings
  String optimumText = new String();

  String increaseText = new String();

  String reduceText = new String();

  String waitText = new String();

  String shortReportText = new String();

  String noResponseText = new String();

  String notOptimalText = new String();

  String shortErrorText = new String();

  String notEnabledText = new String();

  /**
   * Constructor to create the wizard.
   * 
   * @param parent
   *          Top Level Frame that creates this wizard.
   * @param p
   *          Connection to the active printer
   */

  public SpeedWizard(ProductFrame parent, PrinterConnection p, boolean startActive) {

    super(parent, p, "com.dalvivik.pma.resources.SpeedKeys", startActive);
    printerDatabase = ProductFrame.getPrinterDatabase();

    this.parent = parent;
    timer = new Timer(30000, this);

    try {
      setTitle(new StringBuffer().append(resources.getTitle("ODVWizard")).append(" [").append(p.getDisplayName()).append("]").toString());
      setResizable(true);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      addNotify();
      addWindowListener(new java.awt.event.WindowAdapter() {

        public void windowClosing(WindowEvent event) {
          close();
        }
      });
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public int getMaxLevel() {
    return 10;
  }

  public boolean supportsRetry() {
    return false;
  }

  @Override
  public boolean isReadOnly() {
    return false;
  }

  @Override
  public int[] getSelectedIndices() {
    return null;
  }

  @Override
  public boolean[] getFlags() {
    return new boolean[0];
  }

  @Override
  public void onDataChanged(Object[] data) {
    // do nothing

  }

  @Override
  public PrinterConnection getSettings(String how) {
    return printer;
  }

  @Override
  public void attachConnection(PrinterConnection printer) {
  }

  /**
   * Method to check, if recommendation is active.
   */
  public boolean isRecommendationEnabled() {
    return true;
  }

  /**
   * retrieves printhead DPI from printer
   */
  public int getPrintHeadDpi() {
    int DPI = 0;

    DPI = readSetting("diPrintHeadDPI"); // read value from printer

    return DPI;

  }

  @Override
  public int getLevelCount() {

    return 1;
  }

  public int getMinLevel() {
    return 0;
  }

  // reads a hexadecimal integer menu value from the printer
  private int readSetting(String name) {
    byte[] readBuffer = new byte[1024];
    byte[] copyBuffer = null;
    int bufferPos = 0;
    String data = "";
    String nameLF = new StringBuffer().append(name).append(padding.substring(0, 16 - name.length())).toString();

    printer.addReader(this, "INITMNUI");
    // send INITMNUI request to printer
    printer.send(new String(new StringBuffer().append((char) 11).append("I").append(nameLF).toString()), true);
    do {
      copyBuffer = printer.readReply(this, "INITMNUI");
      System.arraycopy(copyBuffer, 0, readBuffer, bufferPos, copyBuffer.length);
      bufferPos += copyBuffer.length;
    } while (copyBuffer[copyBuffer.length - 1] != (byte) 6);
    // remove ACK
    bufferPos--;
    printer.removeReader(this, "INITMNUI");

    copyBuffer = new byte[bufferPos];
    System.arraycopy(readBuffer, 0, copyBuffer, 0, bufferPos);
    data = new String(copyBuffer);

    return Integer.parseInt(data, 16);
  }

  public void onStatusUpdate(int type, String text) {
    if (type == 1) {
      wizard.resultTable.setText(optimumText, 0, 1);
      wizard.resultTable.setText(text, 1, 1);
      pending = true;
    } else if (type == 2) {
      wizard.resultTable.setText(increaseText, 0, 1);
      wizard.resultTable.setText(new StringBuffer().append(text).append(notOptimalText).toString(), 1, 1);
      pending = true;
    } else if (type == 3) {
      wizard.resultTable.setText(reduceText, 0, 1);
      wizard.resultTable.setText(new StringBuffer().append(text).append(notOptimalText).toString(), 1, 1);
      pending = true;
    } else if (type == 4) {
      if (!pending) {
        ++failCount;
        if (failCount == 3 || text.equals("Fail")) {
          wizard.resultTable.setText(noResponseText, 0, 1);
          wizard.resultTable.setText(text, 1, 1);
          pending = true;
        }
      }
    } else if (type == 5) {
      wizard.resultTable.setText(shortReportText, 0, 1);
      wizard.resultTable.setText(shortErrorText, 1, 1);
      pending = true;
    }
  }

  public void reset() {
    // do nothing

  }

  public MenuData getIntensityMenu() {
    userActive = true;
    return printIntensityMenu;
  }

  public MenuData getSpeedMenu() {
    userActive = true;
    return printSpeedMenu;
  }

  public int getSpeedIndex() {
    userActive = true;
    return wizard.speedBox.getValue();
  }

  public int getIntensityIndex() {
    userActive = true;
    return wizard.intensityBox.getValue();
  }

  public String getSpeedText() {
    userActive = true;
    return (String) wizard.resultTable.getValueAt(0, 1);
  }

  public String getIntensityText() {
    userActive = true;
    return (String) wizard.resultTable.getValueAt(1, 1);
  }

  public void setSpeed(int value) {
    userActive = true;
    wizard.speedBox.applyValue(value);
  }

  public void setIntensity(int value) {
    userActive = true;
    wizard.intensityBox.applyValue(value);
  }

  public void applyValues() {
    userActive = true;
    wizard.applyAndClose(printIntensityMenu.defaultIndex, printSpeedMenu.defaultIndex);
  }

  public void finishWizard() {
    userActive = true;
    wizard.onCancel();
  }

  public void applyCurrentValues() {
    userActive = true;
    wizard.applyTestValues(wizard.intensityBox.getValue(), wizard.speedBox.getValue());
  }

  // check if printerstate is correct (not printing)
  public boolean start() {
    // check if printer is not printing
    if (printer.getStatus().isAllowed(3L)) {

      // check if printer supports speedkeys
      int printerState = printer.getPrinterType();

      if ((printerState == 3 || printerState == 6) && printer.supports("SPDKYS")) {
        // check if security level allows changes
        if (printer.hasWriteAccess()) {

          // set text strings from messagecatalog
          optimumText = resources.getText("odvOptimumSettings");
          increaseText = resources.getText("OdvIncreaseSpeed");
          reduceText = resources.getText("OdvReduceSpeed");
          waitText = resources.getText("OdvPleaseWait");
          shortReportText = resources.getText("OdvShortReport");
          noResponseText = resources.getText("OdvNoResponse");
          notOptimalText = resources.getText("OdvNotOptimal");
          shortErrorText = resources.getText("OdvShortError");
          notEnabledText = resources.getText("OdvNotEnabled");

          // fetch recommended values from printer and display form
          SettingsModel dm = new SettingsForm();

          // read initial settings from printer
          printSpeedMenu = new MenuData(printer, "printspeed      ");
          printIntensityMenu = new MenuData(printer, "printintensity  ");
          dm.setIntensityTitle(printIntensityMenu.title);
          dm.setIntensityLabel(printIntensityMenu.valueLabel);
          dm.setIntensityMaximum(String.valueOf(printIntensityMenu.maximum));
          dm.setIntensityMinimum(String.valueOf(printIntensityMenu.minimum));
          dm.setIntensityDecimals(String.valueOf(printIntensityMenu.decimals));
          dm.setIntensityStep(String.valueOf(printIntensityMenu.step));
          dm.setIntensityDefault(String.valueOf(printIntensityMenu.defaultIndex));
          dm.setSpeedTitle(printSpeedMenu.title);
          dm.setSpeedLabel(printSpeedMenu.valueLabel);
          dm.setSpeedMaximum(String.valueOf(printSpeedMenu.maximum));
          dm.setSpeedMinimum(String.valueOf(printSpeedMenu.minimum));
          dm.setSpeedDecimals(String.valueOf(printSpeedMenu.decimals));
          dm.setSpeedStep(String.valueOf(printSpeedMenu.step));
          dm.setSpeedDefault(String.valueOf(printSpeedMenu.defaultIndex));

          dm.setTestPrintText(resources.getText("testprint"));
          dm.setOkText(ProductFrame.messages.getText("ok"));
          dm.setCancelText(ProductFrame.messages.getText("cancel"));

          dm.setRecommendationText(resources.getText("settingsrecommendation"));
          dm.setBarcodeErrorText(resources.getText("barcodeerror"));

          wizard = new PrintSettingsWizard(this, this, dm);
          try {
            wizard.init();
            wizard.setPrinter(printer);
          } catch (Exception ex) {
            ex.printStackTrace();
          }
          verifySession = new VerifySession(this, printer.getStatus(), "ODVWizardFile.odv");
          verifySession.start();
          verifySession.setActive(true);
          verifySession.connect();
        } else { // securityCheckFailed

          ProductFrame parent = this.parent;

          ProductFrame.appendStatusText(
              new StringBuffer().append(ProductFrame.messages.getMessage("securityViolation")).append('\n').toString());
          return false;
        }; // end if
      }

      else { // unsupportedFirmwareOrOptionsCheckFailed

        ProductFrame parent = this.parent;
        ProductFrame.appendStatusText(new StringBuffer().append(ProductFrame.messages.getMessage("operationNotSupported")).append('\n').toString());
        return false;
      };
    } else { // check failed

      JOptionPane.showMessageDialog(owner, ProductFrame.messages.getMessage("operationNotAllowed"), ProductFrame.messages.getTitle("error"),
          JOptionPane.ERROR_MESSAGE);
      return false;
    }

    pack();
    centerWindow();
    timer.start();
    return true;
  }

  // center window on screen
  void centerWindow() {
    Toolkit kit = Toolkit.getDefaultToolkit();
    Dimension screenSize = kit.getScreenSize();
    setSize(screenSize.width * 11 / 16, screenSize.height * 6 / 16);
    Dimension dim = getSize();
    setLocation((screenSize.width - dim.width) / 2, (screenSize.height - dim.height) / 2);
  }

  public void dispose() {
    super.dispose();
  }

  public void closeWizard() {
    close();
  }

  /**
   * Method to shut down the wizard.
   */

  public void close() {

    timer.stop();
    verifySession.close();

    printer.deleteObserver(this);
  }

  public void actionPerformed(ActionEvent event) {
    if (event.getSource() == timer) {
      if (userActive) {
        userActive = false;
      } else if (!isVisible()) {
        close();
      }
    }
  }

  static class PrintSettingsWizard extends SettingsPanel {
    private final SpeedWizard speedWizard;

    public PrintSettingsWizard(SpeedWizard speedWizard, RootPaneContainer f, SettingsModel dm) {
      super(f, dm);
      this.speedWizard = speedWizard;
      f.getRootPane().setBorder(BorderFactory.createRaisedBevelBorder());
    }

    public void applyTestValues(int intensity, int speed) {
      // Check, if Verify enabled
      // answer: 0=off, 1=ON
      if (speedWizard.readSetting("eVerifyEnable") == 1) {
        speedWizard.tempValue = intensity;
        printer.send(new String(new StringBuffer().append((char) 11).append("H").append("printintensity  ")
            .append(toHex(speedWizard.tempValue)).toString()), true);

        speedWizard.tempValue = speed;
        printer.send(new String(new StringBuffer().append((char) 11).append("H").append("printspeed      ")
            .append(toHex(speedWizard.tempValue)).toString()), true);

        speedWizard.tempValue = 9;
        printer.send(new String(new StringBuffer().append((char) 11).append("H").append("ptests          ")
            .append(toHex(speedWizard.tempValue)).toString()), true);
        resultTable.setText(speedWizard.waitText, 0, 1);
        resultTable.setText(speedWizard.waitText, 1, 1);
        speedWizard.pending = false;
        speedWizard.failCount = 0;
      } else { // eVerify not enabled -> abort test
        resultTable.setText(speedWizard.notEnabledText, 0, 1);
        resultTable.setText(speedWizard.noResponseText, 1, 1);
        speedWizard.pending = false;
        speedWizard.failCount = 0;
      }
    }

    public void onCancel() {
      printer.send(new String("\u000bS1"), true);
      speedWizard.closeWizard();
      speedWizard.setVisible(false);
    }

    public void applyAndClose(int intensity, int speed) {
      speedWizard.tempValue = intensity;
      printer.send(
          new String(
              new StringBuffer().append((char) 11).append("H").append("printintensity  ").append(toHex(speedWizard.tempValue)).toString()),
          true);

      speedWizard.tempValue = speed;
      printer.send(
          new String(
              new StringBuffer().append((char) 11).append("H").append("printspeed      ").append(toHex(speedWizard.tempValue)).toString()),
          true);
      speedWizard.closeWizard();
      speedWizard.setVisible(false);
    }

    @Override
    public void onShow() {
    }
  }

  class SettingsForm extends SettingsModel {
  }

}

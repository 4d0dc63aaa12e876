package com.dalvivik.pma.cfg;

import com.dalvivik.pma.barcodeverify.OdvWindow;
import com.dalvivik.pma.barcodeverify.VerifyController;
import com.dalvivik.pma.components.PanelWindow;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterSession;
import com.dalvivik.pma.products.MainFrame;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;
import javax.swing.RootPaneContainer;
import javax.swing.Timer;

public class OdvWizard extends PanelWindow implements ActionListener, OdvWindow {

  private WizardBase speedWizard = null;
  private DownloadTask speedSetting = null;
  private DownloadTask intensitySetting = null;
  private boolean userTouched = false;

  static PrinterDataBase productDb = null;
  private int testValue = 0;
  private int failCount = 0;
  private boolean idle = true;
  private Timer autoCloseTimer = null;

  private final static String PADDING = "                ";

  public MainFrame parent = null;
  VerifyController wizardFile;

  String optimumText = new String();
  String increaseText = new String();
  String reduceText = new String();
  String waitText = new String();
  String shortReportText = new String();
  String noResponseText = new String();
  String notOptimalText = new String();
  String shortErrorText = new String();
  String notEnabledText = new String();

  public OdvWizard(MainFrame parent, PrinterSession printer, boolean modal) {
    super(parent, printer, "com.dalvivik.pma.resources.SpeedKeys", modal);

    OdvWizard.productDb = MainFrame.getDatabase();
    this.parent = parent;

    autoCloseTimer = new Timer(30000, this);

    try {
      this.setTitle(bundle.getTitle("ODVWizard") + " [" + printer.getDisplayName() + "]");
      this.setResizable(true);
      this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      this.addNotify();
      this.addWindowListener(new java.awt.event.WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          cleanup();
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
    return;
  }

  public int getStepCount() {
    return 10;
  }

  public boolean isResettable() {
    return false;
  }

  public boolean isCancelable() {
    return false;
  }

  public int[] getSelectedIndices() {
    return null;
  }

  public boolean[] getFlags() {
    return new boolean[0];
  }

  public void handleUpdate(Object[] uData) {
    return;
  }

  public PrinterSession getPrinter(String productid) {
    return session;
  }

  public void onPrinterChange(PrinterSession newSession) {
    return;
  }

  public boolean isVerifyEnabled() {
    return true;
  }

  public int getPrintHeadDpi() {
    int value = 0;
    value = queryHexValue("diPrintHeadDPI");
    return value;

  }

  public int getMinimumValue() {
    return 1;
  }

  public int getDefaultValue() {
    return 0;
  }

  private int queryHexValue(String name) {
    boolean done = false;
    int index = 0;
    byte[] buffer = new byte[1024];
    byte[] temp = null;
    byte[] result = null;
    String resp = "";
    String paddedName = name
        + OdvWizard.PADDING.substring(0, 16 - name.length());

    session.registerResponse(this, "INITMNUI");
    session.sendString(new String("\u000bI" + paddedName), true);

    // Collect the response until it ends with 6
    while (!done) {
      temp = session.readResponse(this, "INITMNUI");
      System.arraycopy(temp, 0, buffer, index, temp.length);
      index += temp.length;
      if (temp[temp.length - 1] == 6)
        done = true;
    }
    index--;
    session.unregisterResponse(this, "INITMNUI");
    temp = new byte[index];
    System.arraycopy(buffer, 0, temp, 0, index);
    return Integer.parseInt(new String(temp), 16);
  }

  public void onStatusUpdate(int statusCode, String message) {
    if (statusCode == 1) {
      speedWizard.statusTable.setCell(optimumText, 0, 1);
      speedWizard.statusTable.setCell(message, 1, 1);
      idle = true;
    } else if (statusCode == 2) {
      speedWizard.statusTable.setCell(increaseText, 0, 1);
      speedWizard.statusTable.setCell(message + notOptimalText, 1, 1);
      idle = true;
    } else if (statusCode == 3) {
      speedWizard.statusTable.setCell(reduceText, 0, 1);
      speedWizard.statusTable.setCell(message + notOptimalText, 1, 1);
      idle = true;
    } else if (statusCode == 4) {
      if (!idle) {
        failCount++;
        if ((failCount == 3) || (message.equals("Fail"))) {
          speedWizard.statusTable.setCell(noResponseText, 0, 1);
          speedWizard.statusTable.setCell(message, 1, 1);
          idle = true;
        }
      }
    } else if (statusCode == 5) {
      speedWizard.statusTable.setCell(shortReportText, 0, 1);
      speedWizard.statusTable.setCell(shortErrorText, 1, 1);
      idle = true;
    }
  }

  public void onReset() {
    return;
  }

  public DownloadTask getIntensity() {
    userTouched = true;
    return intensitySetting;
  }

  public DownloadTask getSpeed() {
    userTouched = true;
    return speedSetting;
  }

  public int getIntensityValue() {
    userTouched = true;
    return speedWizard.intensityControl.getValue();
  }

  public int getSpeedValue() {
    userTouched = true;
    return speedWizard.speedControl.getValue();
  }

  public String getIntensityText() {
    userTouched = true;
    return (String) speedWizard.statusTable.getValueAt(0, 1);
  }

  public String getSpeedText() {
    userTouched = true;
    return (String) speedWizard.statusTable.getValueAt(1, 1);
  }

  public void setIntensityValue(int value) {
    userTouched = true;
    speedWizard.intensityControl.setValue(value);
    return;
  }

  public void setSpeedValue(int value) {
    userTouched = true;
    speedWizard.speedControl.setValue(value);
    return;
  }

  public void applyCurrentSettings() {
    userTouched = true;
    speedWizard.onAccept(intensitySetting.currentValue, speedSetting.currentValue);
    return;
  }

  public void startTest() {
    userTouched = true;
    speedWizard.onCancel();
    return;
  }

  public void runOptimization() {
    userTouched = true;
    speedWizard.onVerify(speedWizard.intensityControl.getValue(), speedWizard.speedControl.getValue());
    return;
  }

  public boolean showWizard() {

    if (!session.getPrinterInfo().isCompatible(3L)) {
      JOptionPane.showMessageDialog(dialogParent, MainFrame.resources.getMessage("operationNotAllowed"),
          MainFrame.resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    int mode = session.getOperatingMode();

    if ((mode == 3) || (mode == 6)) {
      if (!session.supportsFeature("SPDKYS")) {
        MainFrame.appendLog(MainFrame.resources.getMessage("operationNotSupported") + '\n');
        return false;
      }
    } else {
      MainFrame.appendLog(MainFrame.resources.getMessage("operationNotSupported") + '\n');
      return false;
    }

    if (!session.hasAccess()) {
      MainFrame.appendLog(MainFrame.resources.getMessage("securityViolation") + '\n');
      return false;
    }

    optimumText = bundle.getString("odvOptimumSettings");
    increaseText = bundle.getString("OdvIncreaseSpeed");
    reduceText = bundle.getString("OdvReduceSpeed");
    waitText = bundle.getString("OdvPleaseWait");
    shortReportText = bundle.getString("OdvShortReport");
    noResponseText = bundle.getString("OdvNoResponse");
    notOptimalText = bundle.getString("OdvNotOptimal");
    shortErrorText = bundle.getString("OdvShortError");
    notEnabledText = bundle.getString("OdvNotEnabled");

    // Create the GUI Panel
    WizardPanel panel = new OdvSettingsPanel();

    // Create DownloadTask objects for the settings
    speedSetting = new DownloadTask(session, "printspeed      ");
    intensitySetting = new DownloadTask(session, "printintensity  ");

    panel.setIntensityTitle(intensitySetting.title);
    panel.setIntensityDescription(intensitySetting.description);
    panel.setIntensityMinimum(String.valueOf(intensitySetting.minimum));
    panel.setIntensityMaximum(String.valueOf(intensitySetting.maximum));
    panel.setIntensityDefault(String.valueOf(intensitySetting.defaultValue));
    panel.setIntensityIncrement(String.valueOf(intensitySetting.increment));
    panel.setIntensityCurrent(String.valueOf(intensitySetting.currentValue));

    panel.setSpeedTitle(speedSetting.title);
    panel.setSpeedDescription(speedSetting.description);
    panel.setSpeedMinimum(String.valueOf(speedSetting.minimum));
    panel.setSpeedMaximum(String.valueOf(speedSetting.maximum));
    panel.setSpeedDefault(String.valueOf(speedSetting.defaultValue));
    panel.setSpeedIncrement(String.valueOf(speedSetting.increment));
    panel.setSpeedCurrent(String.valueOf(speedSetting.currentValue));

    panel.setTestPrintText(bundle.getString("testprint"));
    panel.setOkText(MainFrame.resources.getString("ok"));
    panel.setCancelText(MainFrame.resources.getString("cancel"));
    panel.setRecommendationText(bundle.getString("settingsrecommendation"));
    panel.setBarcodeErrorText(bundle.getString("barcodeerror"));

    // Create the WizardBase object
    speedWizard = new OdvWizardActions(this, this, panel);

    try {
      speedWizard.initialize();
      speedWizard.attachPrinter(session);
    } catch (Exception xc) {
      xc.printStackTrace();
    }

    wizardFile = new VerifyController(this, session.getPrinterInfo(), "ODVWizardFile.odv");
    wizardFile.start();
    wizardFile.setPaused(true);
    wizardFile.connect();

    pack();
    centerWindow();

    // Start the autoCloseTimer here...
    autoCloseTimer.start();

    return true;
  }

  void centerWindow() {
    java.awt.Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    setSize((screenSize.width * 11 / 16), (screenSize.height * 6 / 16));

    setLocation((screenSize.width - getSize().width) / 2, (screenSize.height - getSize().height)
        / 2);
  }

  public void dispose() {
    return;
  }

  public void onClose() {
    cleanup();
  }

  /**
   * Stops the timer, closes the verify session and stops observing the printer.
   */
  public void cleanup() {
    autoCloseTimer.stop();
    wizardFile.closeSession();

    session.deleteObserver(this);
  }

  /**
   * Check for recent activity when the auto-close timer fires.
   * 
   * @param evt
   *          the event that occurred
   */
  public void actionPerformed(ActionEvent evt) {

    // If the wizard was used since the last tick...
    if (evt.getSource() == autoCloseTimer) {
      if (userTouched)
        userTouched = false; // ...then reset userTouched
      else { // ...else clean up if the window is hidden.
        if (!isVisible())
          cleanup();
      }
    }
  }

  /**
   * The class which implements the event actions and link the wizard panels to the wizard base
   * class.
   */
  static class OdvWizardActions extends WizardBase {

    /** A reference to the parent class. */
    private final OdvWizard wizard;

    /**
     * The default public constructor.
     * 
     * @param wizard
     *          a reference to the parent class
     * @param owner
     *          a reference to the class that will contain the panel
     * @param panel
     *          a reference to the panel for this wizard
     */
    public OdvWizardActions(OdvWizard wizard, RootPaneContainer owner, WizardPanel panel) {
      super(owner, panel);
      this.wizard = wizard;

      // Add a new border
      owner.getRootPane().setBorder(javax.swing.BorderFactory.createRaisedBevelBorder());
    }

    /**
     * Called when the Verify button is pressed.
     * 
     * @param intensity
     * @param speed
     */
    public void onVerify(int intensity, int speed) {
      if (wizard.queryHexValue("eVerifyEnable") == 1) {

        wizard.testValue = intensity;
        printer.sendString(new String("\u000bHprintintensity  "
            + formatValue(wizard.testValue)), true);
        wizard.testValue = speed;
        printer.sendString(new String("\u000bHprintspeed      "
            + formatValue(wizard.testValue)), true);
        wizard.testValue = 9;
        printer.sendString(new String("\u000bHptests          " + formatValue(wizard.testValue)),
            true);

        statusTable.setCell(wizard.waitText, 0, 1);
        statusTable.setCell(wizard.waitText, 1, 1);
        wizard.idle = false;
        wizard.failCount = 0;
      } else {
        statusTable.setCell(wizard.notEnabledText, 0, 1);
        statusTable.setCell(wizard.noResponseText, 1, 1);
        wizard.idle = false;
        wizard.failCount = 0;
      }
      return;
    }

    /**
     * Called when the Cancel button is pressed.
     */
    public void onCancel() {
      printer.sendString(new String("\u000bS1"), true);
      wizard.onClose();
      wizard.setVisible(false);
      return;
    }

    /**
     * Called when the OK button is pressed.
     * 
     * @param intensity
     * @param speed
     */
    public void onAccept(int intensity, int speed) {
      wizard.testValue = intensity;
      printer.sendString(new String("\u000bHprintintensity  "
          + formatValue(wizard.testValue)), true);

      wizard.testValue = speed;
      printer.sendString(new String("\u000bHprintspeed      "
          + formatValue(wizard.testValue)), true);

      wizard.onClose();
      wizard.setVisible(false);
    }

    /**
     * Not used by this wizard.
     */
    public void onHelp() {
    }

  }

  /**
   * GUI Panel which contains User Interface elements for Speed Wizard utility.
   * 
   */
  class OdvSettingsPanel extends WizardPanel {

  }

}

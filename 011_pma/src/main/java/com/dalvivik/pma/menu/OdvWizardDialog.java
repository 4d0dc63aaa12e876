package com.dalvivik.pma.menu;

import com.dalvivik.pma.barcodeverify.BarcodeVerifier;
import com.dalvivik.pma.barcodeverify.LabelVerifier;
import com.dalvivik.pma.components.BaseFrame;
import com.dalvivik.pma.printerdb.PrinterDataBase;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.status.PrinterSession;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.RootPaneContainer;
import javax.swing.Timer;
import javax.swing.WindowConstants;

public class OdvWizardDialog extends BaseFrame implements ActionListener , BarcodeVerifier{
    private WizardBase wizard = null;

    private PrinterMenu speedSettings = null;
    private PrinterMenu intensitySettings = null;

    private boolean userActive = false;
    
    static PrinterDataBase printerDb = null;

    private int tempValue = 0;
    private int failCount = 0;
    private boolean waiting = true;

    private Timer timer = null;
    private static final int TIMEOUT = 30 * 1000;
    private static final String padding = "                ";

    public ProductFrame parent = null;

    LabelVerifier odvFile;

    String optimumLabel = new String();
    String increaseLabel = new String();
    String reduceLabel = new String();
    String pleaseWaitLabel = new String();
    String shortReportLabel = new String();
    String noResponseLabel = new String();
    String notOptimalSuffix = new String();
    String shortErrorLabel = new String();
    String notEnabledLabel = new String();

    public OdvWizardDialog(ProductFrame parent, PrinterSession printer, boolean ondemand){
      super(parent,printer, "com.dalvivik.pma.resources.SpeedKeys", ondemand);
      printerDb = ProductFrame.getDatabase();
      this.parent = parent;
      timer = new Timer(TIMEOUT, this);
      try {
         setTitle(bundle.getTitle("ODVWizard") + " [" + printer.getSessionName() + "]");
         setResizable(true);
         setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
         addNotify();

         //listen for window closing event
         this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
               cleanup();
            }
         });
      } catch (Exception e)
      {
         e.printStackTrace();
      }
  }
    public int getChannelCount() { return 10;}
    public boolean isRunning() { return false;}
    public boolean hasPending() { return false; }
    public int[] getIndexes() { return null; }
    public boolean[] getMarks() { return new boolean[]{}; }
    public void enqueue(Object [] command) {}
    public PrinterSession findStatus(String targetName) { return session;  }
    public void registerStatus(PrinterSession printer) {}
    public boolean isBusy() { return true; }
    public int getCount() {
        int count = 0;
        count = readPrinterSetting("diPrintHeadDPI");
        return count;
    }
    public int getErrorCount() { return 1; }
    public int getWarningCount() { return 0; }

    // menuName: up to 16 chars set to match printer's internal name
    private int readPrinterSetting(String menuName1)
    {
        byte[] ba;
        byte[] temp = new byte[1024];
        int len = 0;
        String menuName2 = "";
        menuName2 = menuName1 + padding.substring(0, 16 - menuName1.length());
        //Start transfer mode
        session.startTransfer(this, "INITMNUI");

        //Send request for the setting value
        session.sendStringRaw(new String("\u000bI" + menuName2), true);

        //Read reply until ACK
        while(true)
        {
            ba = session.readTransfer(this, "INITMNUI");
            System.arraycopy(ba, 0, temp, len, ba.length);
            len += ba.length;
            if(ba[ba.length - 1] == 6) 
                break;
        }
        len--;

        //Stop transfer mode
        session.finishTransfer(this, "INITMNUI");

        //Cut off ACK
        byte[] data = new byte[len];
        System.arraycopy(temp, 0, data, 0, len);

        return Integer.parseInt(new String(data), 16);
    }

    public void logMessage(int type,  String text) {
        if(type == 1)
        {
            wizard.resultTable.setCell(optimumLabel, 0, 1);
            wizard.resultTable.setCell(text, 1, 1);
            waiting = true;
        }
        else if(type == 2)
        {
            wizard.resultTable.setCell(increaseLabel, 0, 1);
            wizard.resultTable.setCell(text + notOptimalSuffix, 1, 1);
            waiting = true;
        }
        else if(type == 3)
        {
            wizard.resultTable.setCell(reduceLabel, 0, 1);
            wizard.resultTable.setCell(text + notOptimalSuffix, 1, 1);
            waiting = true;
        }
        else if(type == 4)
        {
            if(!waiting)
            {
                failCount++;
                if(failCount == 3 || text.equals("Fail"))
                {
                    wizard.resultTable.setCell(noResponseLabel, 0, 1);
                    wizard.resultTable.setCell(text, 1, 1);
                    waiting = true;
                }
            }
        }
        else if(type == 5)
        {
            wizard.resultTable.setCell(shortReportLabel, 0, 1);
            wizard.resultTable.setCell(shortErrorLabel, 1, 1);
            waiting = true;
        }
    }
    public void flush() {}
    public PrinterMenu getSpeedSettings(){ userActive = true; return speedSettings; }
    public PrinterMenu getIntensitySettings(){ userActive = true; return intensitySettings; }
    public int getIntensity(){ userActive = true; return wizard.intensitySpin.getValue();}
    public int getSpeed(){ userActive = true; return wizard.speedSpin.getValue();}
    public String getIntensityText(){ userActive = true; return (String)(wizard.resultTable.getValueAt(0, 1)); }
    public String getSpeedText(){ userActive = true; return (String) (wizard.resultTable.getValueAt(1, 1)); }
    public void setIntensity(int intens){ userActive = true; wizard.intensitySpin.setValue(intens); }
    public void setSpeed(int speed){ userActive = true; wizard.speedSpin.setValue(speed); }
    public void applySettings(){
        userActive = true;
        wizard.onApplySettings(intensitySettings.selected, speedSettings.selected);
    }
    public void runTest(){
        userActive = true;
        wizard.onCancel();
    }
    public void applyRecommended(){
        userActive = true;
        wizard.onVerify(wizard.intensitySpin.getValue(), wizard.speedSpin.getValue());
    }
    public boolean startWizard(){
        if(!session.getAuthorization().isPermitted(3L))
        {
            JOptionPane.showMessageDialog(parentComponent,
                                          ProductFrame.resources.getMessage("operationNotAllowed"), 
                                          ProductFrame.resources.getTitle("error"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // check printer type and speed keys support
        int pt = session.getPrinterType();
        if(pt != 3 &&  pt != 6 ||
           !session.hasFeature("SPDKYS"))
        {
            ProductFrame.appendLog(ProductFrame.resources.getMessage("operationNotSupported") + '\n');
            return false;
        }
        if(!session.checkAccess())
        {
            ProductFrame.appendLog(ProductFrame.resources.getMessage("securityViolation") + '\n');
            return false;
        }

        optimumLabel = bundle.getText("odvOptimumSettings");
        increaseLabel = bundle.getText("OdvIncreaseSpeed");
        reduceLabel = bundle.getText("OdvReduceSpeed");
        pleaseWaitLabel = bundle.getText("OdvPleaseWait");
        shortReportLabel = bundle.getText("OdvShortReport");
        noResponseLabel = bundle.getText("OdvNoResponse");
        notOptimalSuffix = bundle.getText("OdvNotOptimal");
        shortErrorLabel = bundle.getText("OdvShortError");
        notEnabledLabel = bundle.getText("OdvNotEnabled");

        WizardPanel configs = new WizardPanel();

        speedSettings = new PrinterMenu(session, "printspeed      ");
        intensitySettings = new PrinterMenu(session, "printintensity  ");
        configs.setIntensityLabel(intensitySettings.label);
        configs.setIntensityDescription(intensitySettings.description);
        configs.setIntensityMin(String.valueOf(intensitySettings.minValue));
        configs.setIntensityMax(String.valueOf(intensitySettings.maxValue));
        configs.setIntensityDecimals(String.valueOf(intensitySettings.decimals));
        configs.setIntensityIncrement(String.valueOf(intensitySettings.increment));
        configs.setIntensitySelected(String.valueOf(intensitySettings.selected));
        
        configs.setSpeedLabel(speedSettings.label);
        configs.setSpeedDescription(speedSettings.description);
        configs.setSpeedMin(String.valueOf(speedSettings.minValue));
        configs.setSpeedMax(String.valueOf(speedSettings.maxValue));
        configs.setSpeedDecimals(String.valueOf(speedSettings.decimals));
        configs.setSpeedIncrement(String.valueOf(speedSettings.increment));
        configs.setSpeedSelected(String.valueOf(speedSettings.selected));

        configs.setTestPrintText(bundle.getText("testprint"));
        configs.setOkText(ProductFrame.resources.getText("ok"));
        configs.setCancelText(ProductFrame.resources.getText("cancel"));
        configs.setRecommendationText(bundle.getText("settingsrecommendation"));
        configs.setBarcodeErrorText(bundle.getText("barcodeerror"));
        
        this.wizard = new SettingsWizard(this, this, configs);
        try{
            wizard.initComponents();
            wizard.setPrinter(session);
        } catch(Exception e)
        { e.printStackTrace();}
        this.odvFile = new LabelVerifier(this, session.getAuthorization(), "ODVWizardFile.odv");
        odvFile.startLoad();        
        odvFile.setSuspended(true);
        odvFile.openConnection();
        pack();
        centerWindow();
        timer.start();
        return true;
    }

    void centerWindow() {
       Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
       setSize((screenSize.width * 11)/16, (screenSize.height * 6)/16);
       Dimension dimSize = getSize();
       setLocation((screenSize.width-dimSize.width)/2,
                (screenSize.height-dimSize.height)/2);
    }

    public void dispose() {}

    public void closeWizard()
    {
        cleanup();
    }
    public void cleanup()
    {
        timer.stop();
        odvFile.shutdown();
        session.deleteObserver(this);
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == timer)
        {
            if(userActive) userActive = false;
            else
            {
                if(!isVisible())
                    cleanup();
            }
        }
    }

    static class SettingsWizard extends WizardBase {
        private final OdvWizardDialog dialog;
        public SettingsWizard(OdvWizardDialog dlg, RootPaneContainer container,  ConfigLoader configsHolder){
            super(container, configsHolder);
            dialog = dlg;
            container.getRootPane().setBorder(BorderFactory.createRaisedBevelBorder());
        }
        public void onOpen() {
        }
        public void onVerify(int intensity, int speed){
            if(dialog.readPrinterSetting("eVerifyEnable") == 1){
                dialog.tempValue = intensity;
		printer.sendStringRaw(new String("\u000bHprintintensity  " + formatHex(dialog.tempValue)), true);
                dialog.tempValue = speed;
		printer.sendStringRaw(new String("\u000bHprintspeed      " + formatHex(dialog.tempValue)), true);
                dialog.tempValue = 9;
		printer.sendStringRaw(new String("\u000bHptests          " + formatHex(dialog.tempValue)), true);

                resultTable.setCell(dialog.pleaseWaitLabel, 0, 1);
                resultTable.setCell(dialog.pleaseWaitLabel, 1, 1);
                dialog.waiting = false;
                dialog.failCount = 0;
            }
            else
            {
                resultTable.setCell(dialog.notEnabledLabel, 0, 1);
                resultTable.setCell(dialog.noResponseLabel, 1, 1);
                dialog.waiting = false;
                dialog.failCount = 0;
            }
        }
        public void onCancel(){
            printer.sendStringRaw(new String("\u000bS1"), true);
            dialog.closeWizard();
            dialog.setVisible(false);
        }
        public void onApplySettings(int intensity, int speed){
            dialog.tempValue = intensity;
            printer.sendStringRaw(new String("\u000bHprintintensity  " + formatHex(dialog.tempValue)), true);
            dialog.tempValue = speed;
            printer.sendStringRaw(new String("\u000bHprintspeed      " + formatHex(dialog.tempValue)), true);
            dialog.closeWizard();
            dialog.setVisible(false);
        }
    }
    class WizardPanel extends ConfigLoader
    { }
}

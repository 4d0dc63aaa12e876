package com.dalvivik.pma.menu;

import com.dalvivik.pma.barcodeverify.BarcodeVerifier;
import com.dalvivik.pma.barcodeverify.LabelVerifier;
import com.dalvivik.pma.components.BaseFrame;
import com.dalvivik.pma.pdb.PrinterDataBase;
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
    private SettingsWizard wizard = null;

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
         setTitle(messages.getTitle("ODVWizard") + " [" + printer.getSessionName() + "]");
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
    public boolean isActive() { return false;}
    public boolean hasPending() { return false; }
    public int[] getIndexes() { return null; }
    public boolean[] getMarks() { return new boolean[]{}; }
    public void enqueue(Object [] command) {}
    public PrinterSession findStatus(String targetName) { return device;  }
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
    private int readPrinterSetting(String menuName)
    {
        byte[] ba;
        byte[] temp = new byte[1024];
        int len = 0;
        String paddedName = "";
        paddedName = menuName + padding.substring(0, 16 - menuName.length());
        //Start transfer mode
        device.startTransfer(this, "INITMNUI");

        //Send request for the setting value
        device.sendStringRaw(new String("\u000bI" + paddedName), true);

        //Read reply until ACK
        while(true)
        {
            ba = device.readTransfer(this, "INITMNUI");
            System.arraycopy(ba, 0, temp, len, ba.length);
            len += ba.length;
            if(ba[ba.length - 1] == 6) 
                break;
        }
        len--;

        //Stop transfer mode
        device.finishTransfer(this, "INITMNUI");

        //Cut off ACK
        byte[] data = new byte[len];
        System.arraycopy(temp, 0, data, 0, len);

        return Integer.parseInt(new String(data), 16);
    }

    public void logMessage(int type,  String text) {
        if(type == 1)
        {
            wizard.tableModel.setCellValue(optimumLabel, 0, 1);
            wizard.tableModel.setCellValue(text, 1, 1);
            waiting = true;
        }
        else if(type == 2)
        {
            wizard.tableModel.setCellValue(increaseLabel, 0, 1);
            wizard.tableModel.setCellValue(text + notOptimalSuffix, 1, 1);
            waiting = true;
        }
        else if(type == 3)
        {
            wizard.tableModel.setCellValue(reduceLabel, 0, 1);
            wizard.tableModel.setCellValue(text + notOptimalSuffix, 1, 1);
            waiting = true;
        }
        else if(type == 4)
        {
            if(!waiting)
            {
                failCount++;
                if(failCount == 3 || text.equals("Fail"))
                {
                    wizard.tableModel.setCellValue(noResponseLabel, 0, 1);
                    wizard.tableModel.setCellValue(text, 1, 1);
                    waiting = true;
                }
            }
        }
        else if(type == 5)
        {
            wizard.tableModel.setCellValue(shortReportLabel, 0, 1);
            wizard.tableModel.setCellValue(shortErrorLabel, 1, 1);
            waiting = true;
        }
    }
    public void flush() {}
    public PrinterMenu getSpeedSettings(){ userActive = true; return speedSettings; }
    public PrinterMenu getIntensitySettings(){ userActive = true; return intensitySettings; }
    public int getIntensity(){ userActive = true; return wizard.firstSelector.getValue();}
    public int getSpeed(){ userActive = true; return wizard.secondSelector.getValue();}
    public String getIntensityText(){ userActive = true; return (String)(wizard.tableModel.getValueAt(0, 1)); }
    public String getSpeedText(){ userActive = true; return (String) (wizard.tableModel.getValueAt(1, 1)); }
    public void setIntensity(int intens){ userActive = true; wizard.firstSelector.setIntValue(intens); }
    public void setSpeed(int speed){ userActive = true; wizard.secondSelector.setIntValue(speed); }
    public void applySettings(){
        userActive = true;
        wizard.onValuesChanged(intensitySettings.selected, speedSettings.selected);
    }
    public void runTest(){
        userActive = true;
        wizard.saveSettings();
    }
    public void applyRecommended(){
        userActive = true;
        wizard.applyValues(wizard.firstSelector.getValue(), wizard.secondSelector.getValue());
    }
    public boolean build() { return startWizard(); }
    public boolean startWizard(){
        if(!device.getSessionInfo().isSupported(3L))
        {
            JOptionPane.showMessageDialog(parent,
                                          ProductFrame.resources.getMessage("operationNotAllowed"), 
                                          ProductFrame.resources.getTitle("error"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // check printer type and speed keys support
        int pt = device.getPrinterType();
        if(pt != 3 &&  pt != 6 ||
           !device.hasStatus("SPDKYS"))
        {
            ProductFrame.appendErrorMessage(ProductFrame.resources.getMessage("operationNotSupported") + '\n');
            return false;
        }
        if(!device.isReady())
        {
            ProductFrame.appendErrorMessage(ProductFrame.resources.getMessage("securityViolation") + '\n');
            return false;
        }

        optimumLabel = messages.getText("odvOptimumSettings");
        increaseLabel = messages.getText("OdvIncreaseSpeed");
        reduceLabel = messages.getText("OdvReduceSpeed");
        pleaseWaitLabel = messages.getText("OdvPleaseWait");
        shortReportLabel = messages.getText("OdvShortReport");
        noResponseLabel = messages.getText("OdvNoResponse");
        notOptimalSuffix = messages.getText("OdvNotOptimal");
        shortErrorLabel = messages.getText("OdvShortError");
        notEnabledLabel = messages.getText("OdvNotEnabled");

        WizardPanel configs = new WizardPanel();

        speedSettings = new PrinterMenu(device, "printspeed      ");
        intensitySettings = new PrinterMenu(device, "printintensity  ");
        configs.setIntensityLabel(intensitySettings.label);
        configs.setIntensitySecondLabel(intensitySettings.description);
        configs.setIntensityMin(String.valueOf(intensitySettings.minValue));
        configs.setIntensityMax(String.valueOf(intensitySettings.maxValue));
        configs.setIntensityPrecision(String.valueOf(intensitySettings.decimals));
        configs.setIntensityStep(String.valueOf(intensitySettings.increment));
        configs.setIntensitySelection(String.valueOf(intensitySettings.selected));
        
        configs.setSpeedLabel(speedSettings.label);
        configs.setSpeedSecondLabel(speedSettings.description);
        configs.setSpeedMin(String.valueOf(speedSettings.minValue));
        configs.setSpeedMax(String.valueOf(speedSettings.maxValue));
        configs.setSpeedPrecision(String.valueOf(speedSettings.decimals));
        configs.setSpeedStep(String.valueOf(speedSettings.increment));
        configs.setSpeedSelection(String.valueOf(speedSettings.selected));

        configs.setTestPrintText(messages.getText("testprint"));
        configs.setOkText(ProductFrame.resources.getString("ok"));
        configs.setCancelText(ProductFrame.resources.getString("cancel"));
        configs.setRecommendationText(messages.getText("settingsrecommendation"));
        configs.setBarcodeErrorText(messages.getText("barcodeerror"));
        
        this.wizard = new SettingsWizard(this, this, configs);
        try{
            wizard.initialize();
            wizard.setPrinter(device);
        } catch(Exception e)
        { e.printStackTrace();}
        this.odvFile = new LabelVerifier(this, device.getSessionInfo(), "ODVWizardFile.odv");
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
        device.deleteObserver(this);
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

    static class SettingsWizard extends AbstractSettingsPanel {
        PrinterSession printer;
        private final OdvWizardDialog dialog;
        public SettingsWizard(OdvWizardDialog dlg, RootPaneContainer container,  WizardStep configsHolder){
            super(container, configsHolder);
            dialog = dlg;
            container.getRootPane().setBorder(BorderFactory.createRaisedBevelBorder());
        }
        public void setPrinter(PrinterSession printer) { this.printer = printer; }
        public void onLoad() {
        }
        public void applyValues(int intensity, int speed){
            if(dialog.readPrinterSetting("eVerifyEnable") == 1){
                dialog.tempValue = intensity;
		printer.sendStringRaw(new String("\u000bHprintintensity  " + toHexString(dialog.tempValue)), true);
                dialog.tempValue = speed;
		printer.sendStringRaw(new String("\u000bHprintspeed      " + toHexString(dialog.tempValue)), true);
                dialog.tempValue = 9;
		printer.sendStringRaw(new String("\u000bHptests          " + toHexString(dialog.tempValue)), true);

                tableModel.setCellValue(dialog.pleaseWaitLabel, 0, 1);
                tableModel.setCellValue(dialog.pleaseWaitLabel, 1, 1);
                dialog.waiting = false;
                dialog.failCount = 0;
            }
            else
            {
                tableModel.setCellValue(dialog.notEnabledLabel, 0, 1);
                tableModel.setCellValue(dialog.noResponseLabel, 1, 1);
                dialog.waiting = false;
                dialog.failCount = 0;
            }
        }
        public void saveSettings(){
            printer.sendStringRaw(new String("\u000bS1"), true);
            dialog.closeWizard();
            dialog.setVisible(false);
        }
        public void onValuesChanged(int intensity, int speed){
            dialog.tempValue = intensity;
            printer.sendStringRaw(new String("\u000bHprintintensity  " + toHexString(dialog.tempValue)), true);
            dialog.tempValue = speed;
            printer.sendStringRaw(new String("\u000bHprintspeed      " + toHexString(dialog.tempValue)), true);
            dialog.closeWizard();
            dialog.setVisible(false);
        }
    }
    class WizardPanel extends WizardStep
    { }
}

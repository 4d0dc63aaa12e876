package com.dalvivik.pma.speedkeys;

import com.dalvivik.pma.bvfy.OdvPrinter;
import com.dalvivik.pma.bvfy.OdvPrinterClient;
import com.dalvivik.pma.components.PrinterApplication;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.products.ProductFrame;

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

public class ODVQualityWizard extends PrinterApplication implements ActionListener, OdvPrinterClient {

    private ODVQualityWizardBase base = null;
    private SpeedKeysMenu Speed = null;
    private SpeedKeysMenu Intensity = null;
    private boolean receivedXmlRequest = false;
    static PrinterDataBase pdb = null;
    private int selected = 0;
    private int labelCount = 0;
    private boolean barcodeFound = true;
    private Timer webAccessTimer = null;
    private static final String blankString = "                "; // 16 spaces
    public ProductFrame parent = null;

    OdvPrinter ODVData;
    String odvOptimumSettingsDisplay = new String();
    String OdvIncreaseSpeedDisplay = new String();
    String OdvReduceSpeedDisplay = new String();
    String OdvPleaseWaitDisplay = new String();
    String OdvShortReportDisplay = new String();
    String OdvNoResponseDisplay = new String();
    String OdvNotOptimalDisplay = new String();
    String OdvShortErrorDisplay = new String();
    String OdvNotEnabledDisplay = new String();


    class ODVQualityWizardFrameData extends ODVQualityWizardData {
    }


    class ODVQualityWizardFrameBase extends ODVQualityWizardBase {
        public ODVQualityWizardFrameBase(RootPaneContainer root, ODVQualityWizardData p) {
            super(root, p);
            // setup our gui.
            root.getRootPane().setBorder(
                    BorderFactory.createRaisedBevelBorder());
        }


        public void applySettings(int intensitysel, int speedsel, int bcdDemotype) {
            String menuName = "eVerifyEnable";
            String menuName2d = "eVerifyEnable2d";

            if ((ODVQualityWizard.this.getMenuValue(menuName) == 1)||(ODVQualityWizard.this.getMenuValue(menuName2d) ==1)) {
                ODVQualityWizard.this.selected = intensitysel;
                printer.sendCommand(
                        (new String("\u000bHprintintensity  " + converthex(ODVQualityWizard.this.selected))),
                        true);
                ODVQualityWizard.this.selected = speedsel;
                printer.sendCommand(
                        (new String("\u000bHprintspeed      " + converthex(ODVQualityWizard.this.selected))),
                        true);
                if (bcdDemotype == 1) {
                    ODVQualityWizard.this.selected = 9;
                } else if (bcdDemotype == 2) {
                    ODVQualityWizard.this.selected = 11;
                }
                printer.sendCommand(
                        (new String("\u000bHptests          " + converthex(ODVQualityWizard.this.selected))),
                        true);

                ODVWizardModel.setValueAt(ODVQualityWizard.this.OdvPleaseWaitDisplay, 0, 1);
                ODVWizardModel.setValueAt(ODVQualityWizard.this.OdvPleaseWaitDisplay, 1, 1);
                ODVQualityWizard.this.barcodeFound = false;
                ODVQualityWizard.this.labelCount = 0;
            } else {
                ODVWizardModel.setValueAt(ODVQualityWizard.this.OdvNotEnabledDisplay, 0, 1);
                ODVWizardModel.setValueAt(ODVQualityWizard.this.OdvNoResponseDisplay, 1, 1);
                ODVQualityWizard.this.barcodeFound = false;
                ODVQualityWizard.this.labelCount = 0;
            }
        }


        public void saveSettings() {
            printer.sendCommand(
                    (new String("\u000bS1")),
                    true);

            ODVQualityWizard.this.closeODVQualityWizard();
        }


        public void restoreSettings(int intensitysel, int speedsel) {
            ODVQualityWizard.this.selected = intensitysel;
            printer.sendCommand(
                    (new String("\u000bHprintintensity  " + converthex(ODVQualityWizard.this.selected))),
                    true);
            ODVQualityWizard.this.selected = speedsel;
            printer.sendCommand(
                    (new String("\u000bHprintspeed      " + converthex(ODVQualityWizard.this.selected))),
                    true);

            ODVQualityWizard.this.closeODVQualityWizard();
        }


        public void closeODVWizard() {

        }

    }


    public ODVQualityWizard(ProductFrame parent, Printer printer, boolean showOnInit) {
        super(parent, printer, "com.dalvivik.pma.resources.SpeedKeys", showOnInit);
        pdb = ProductFrame.getPdb();
        this.parent = parent;

        webAccessTimer = new Timer(30000, this);

        try {
            if (parent.getOEMCfgID() == 5) {
                setTitle(resources.getTitle("OBVWizard") + " [" + printer.getName() + "]");
            } else {
                setTitle(resources.getTitle("ODVWizard") + " [" + printer.getName() + "]");
            }
            setResizable(true);
            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            addNotify();

            addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosing(WindowEvent e) {
                    ODVQualityWizard.this.closeODVQualityWizard();
                }

            });

        } catch(Exception e) {
           e.printStackTrace();
        }
    }


    public int getApplicationID() {
        return 10;
    }


    public boolean isClosed() {
        return false;
    }


    public boolean isExtDbOpen() {
        return false;
    }


    public int[] getExtDbPropertyIndexes() {
        return null;
    }


    public String[] getPropertyTags() {
        return null;
    }


    public boolean[] getExtDbPropertyInts() {
        return new boolean[0];
    }


    public void addExtDbEntry(Object pentry[]) {
    }


    public Printer attachPrinter(String protocol) {
        return printer;
    }


    public void releasePrinter(Printer printer) {
    }


	public boolean isQualityReportRequired()
	{
		return true;
	}

	public int getHeadDpi()
	{
		int headDPI =0;
		String menu = "diPrintHeadDPI";
		headDPI = getMenuValue(menu);
		return headDPI;
	}

	
	public int countOdvPrinters()
	{	
	    return 1;
	}

    public int getExtDbBacklog()
	{
	    return 0;
	}


	private int getMenuValue(String menuString)
    {
        byte[] bfr = new byte[1024];
        byte[] tbuf = null;
        int bfrcnt = 0;
        String adjustedString = "";

        adjustedString = menuString +
                blankString.substring(0, (16 - menuString.length()));
        printer.addStreamReader(this, "INITMNUI");
        printer.sendCommand(new String(((char) 11) +
                "I" + adjustedString), true);
        boolean acked = false;
        do {
            tbuf = printer.getBytes(this, "INITMNUI");
            // fail out when a read returns nothing or the reply would overflow the buffer.
            if (tbuf == null || tbuf.length == 0 || bfrcnt + tbuf.length > bfr.length) {
                break;
            }
            System.arraycopy(tbuf, 0, bfr, bfrcnt, tbuf.length);
            bfrcnt += tbuf.length;
            acked = (tbuf[tbuf.length - 1] == (byte) 6);
        } while(!acked);

        printer.removeStreamReader(this, "INITMNUI");
        if (!acked) {
            return 0;
        }
        bfrcnt--;
        byte[] value = new byte[bfrcnt];
        System.arraycopy(bfr, 0, value, 0, bfrcnt);
        String menuValue = new String(value);
		return Integer.parseInt(menuValue, 16);
    }


    public void update(int settingreccom, String errormessage) {

        if(settingreccom == 1) {
            base.ODVWizardModel.setValueAt(odvOptimumSettingsDisplay, 0, 1);
            base.ODVWizardModel.setValueAt(errormessage, 1, 1);
            barcodeFound = true;
        } else if(settingreccom == 2) {
            base.ODVWizardModel.setValueAt(OdvIncreaseSpeedDisplay, 0, 1);
            base.ODVWizardModel.setValueAt(errormessage + OdvNotOptimalDisplay, 1, 1);
            barcodeFound = true;
        } else if(settingreccom == 3) {
            base.ODVWizardModel.setValueAt(OdvReduceSpeedDisplay, 0, 1);
            base.ODVWizardModel.setValueAt(errormessage + OdvNotOptimalDisplay, 1, 1);
            barcodeFound = true;
        } else if(settingreccom == 4) {
            if (barcodeFound == false) {
                labelCount++;
                if ((labelCount == 3) || (errormessage.equals("Fail"))) {
                    base.ODVWizardModel.setValueAt(OdvNoResponseDisplay, 0, 1);
                    base.ODVWizardModel.setValueAt(errormessage, 1, 1);
                    barcodeFound = true;
                }
            }
        } else if(settingreccom == 5) {
            base.ODVWizardModel.setValueAt(OdvShortReportDisplay, 0, 1);
            base.ODVWizardModel.setValueAt(OdvShortErrorDisplay, 1, 1);
            barcodeFound = true;
        }

    }


    public void updateSettings() {

    }


    public SpeedKeysMenu getIntensityMenu() {
        receivedXmlRequest = true;
        return Intensity;
    }


    public SpeedKeysMenu getSpeedMenu() {
        receivedXmlRequest = true;
        return Speed;

    }


    public int getPrintIntensity() {
        receivedXmlRequest = true;
        return (base.intensityList.getValue());
    }


    public int getPrintSpeed() {
        receivedXmlRequest = true;
        return (base.speedList.getValue());
    }


    public String getSettingRecommend() {
        receivedXmlRequest = true;
        return ((String) base.ODVWizardModel.getValueAt(0, 1));
    }


    public String getBarcodeStatus() {
        receivedXmlRequest = true;
        return ((String) base.ODVWizardModel.getValueAt(1, 1));
    }


    public void putPrintIntensity(int intensity) {
        receivedXmlRequest = true;
        base.intensityList.setIntValue(intensity);
    }


    public void putPrintSpeed(int speed) {
        receivedXmlRequest = true;
        base.speedList.setIntValue(speed);
    }


    public void doCancel() {
        receivedXmlRequest = true;
        base.restoreSettings(Intensity.currentValue, Speed.currentValue);
    }


    public void doOK() {
        receivedXmlRequest = true;
        base.saveSettings();
    }


    public void doTestPrint() {
        receivedXmlRequest = true;
        base.applySettings(base.intensityList.getValue(), base.speedList.getValue(), 1);
    }


    public boolean init() {

        PrinterProperties props = printer.getPrinterProperties();
        if(!props.isCompatible(3L)) {
            JOptionPane.showMessageDialog
            (parentFrame, ProductFrame.resources.getMessage("operationNotAllowed"),
                    ProductFrame.resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        int model = printer.getModel();
        if(!supportsODV(model)) {
            JOptionPane.showMessageDialog
            (parentFrame, ProductFrame.resources.getMessage("operationNotSupported"),
                    ProductFrame.resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if(!printer.haveFullAccess()) {
            ProductFrame.
            appendErrorMessage(ProductFrame.resources.getMessage("securityViolation") + '\n');
            return false;
        }

        odvOptimumSettingsDisplay = resources.getLabel("odvOptimumSettings");
        OdvIncreaseSpeedDisplay = resources.getLabel("OdvIncreaseSpeed");
        OdvReduceSpeedDisplay = resources.getLabel("OdvReduceSpeed");
        OdvPleaseWaitDisplay = resources.getLabel("OdvPleaseWait");
        OdvShortReportDisplay = resources.getLabel("OdvShortReport");
        OdvNoResponseDisplay = resources.getLabel("OdvNoResponse");
        OdvNotOptimalDisplay = resources.getLabel("OdvNotOptimal");
        OdvShortErrorDisplay = resources.getLabel("OdvShortError");
        OdvNotEnabledDisplay = resources.getLabel("OdvNotEnabled");

        ODVQualityWizardFrameData panelElements = new ODVQualityWizardFrameData();
        Speed = new SpeedKeysMenu(printer, "printspeed      ");
        Intensity = new SpeedKeysMenu(printer, "printintensity  ");

        panelElements.setIntensityLine1(Intensity.Line1);
        panelElements.setIntensityLine2(Intensity.Line2);
        panelElements.setIntensityMinimum(String.valueOf(Intensity.minValue));
        panelElements.setIntensityMaximum(String.valueOf(Intensity.maxValue));
        panelElements.setIntensityDecPlaces(String.valueOf(Intensity.iDecimal));
        panelElements.setIntensityIncrement(String.valueOf(Intensity.incValue));
        panelElements.setIntensityCurrent(String.valueOf(Intensity.currentValue));

        panelElements.setSpeedLine1(Speed.Line1);
        panelElements.setSpeedLine2(Speed.Line2);
        panelElements.setSpeedMinimum(String.valueOf(Speed.minValue));
        panelElements.setSpeedMaximum(String.valueOf(Speed.maxValue));
        panelElements.setSpeedDecPlaces(String.valueOf(Speed.iDecimal));
        panelElements.setSpeedIncrement(String.valueOf(Speed.incValue));
        panelElements.setSpeedCurrent(String.valueOf(Speed.currentValue));

        panelElements.setTestPrint2(resources.getLabel("testprint2"));
        panelElements.setTestPrint(resources.getLabel("testprint"));
        panelElements.setOkText(ProductFrame.resources.getLabel("ok"));
        panelElements.setCancelText(ProductFrame.resources.getLabel("cancel"));
        panelElements.setBarcodeSettings(resources.getLabel("settingsrecommendation"));
        panelElements.setBarcodeStatus(resources.getLabel("barcodeerror"));

        base = new ODVQualityWizardFrameBase(this, panelElements);

        try {
            base.init();
            base.setPrinter(printer);
        } catch(Exception e) {
            e.printStackTrace();
        }

        ODVData = new OdvPrinter(this, printer.getPrinterProperties(), "ODVWizardFile.odv");

        ODVData.load();
        ODVData.setDeleteOnExit(true);
        ODVData.startOdvPtr();

        pack();
        setGeometry();

        // start timer to ensure connection with active browser is maintained.
        webAccessTimer.start();

        return true;
    }


    void setGeometry() {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

        // ODV Wizard Frame Dimensions approximately: width(0.6875 of screen)/height(0.375 of screen).

        setSize(screen.width * 11 / 16, screen.height * 6 / 16);
        Dimension frameSize = getSize();
        setLocation(
                (screen.width - frameSize.width) / 2,
                (screen.height - frameSize.height) / 2);
    }


    public void dispose() {

    }


    private boolean supportsODV(int model) {
        boolean validModel = false;
        switch(model) {

            case 3:
            case 6:
            case 10:
            case 12:
            case 13:
                if(printer.checkPrinterAttribute("SPDKYS") == true) {
                    validModel = true;
                }
                break;

            default:
                // all the rest
                break;
        }
        return validModel;
    }


    public void closeODVQualityWizard() {
        close();
        setVisible(false);
    }


    public void close() {
        webAccessTimer.stop();
        ODVData.close();
        printer.deleteObserver(this);
    }


    public void actionPerformed(ActionEvent e) {
        if(e.getSource() == webAccessTimer) {
            if(receivedXmlRequest) {
                receivedXmlRequest = false;
            } else {
                if(isVisible() != true) {
                    // web timed past timeout, close and release browser.
                    close();
                }
            }
        }

  
    }

}

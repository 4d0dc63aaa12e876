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

/**
  * ODVQualityWizard Class
  */

	public class ODVQualityWizard extends PrinterApplication implements ActionListener, OdvPrinterClient
{
  private ODVQualityWizardBase base = null;
  private SpeedKeysMenu Speed = null;
  private SpeedKeysMenu Intensity = null;
  private boolean receivedXmlRequest = false;
  static PrinterDataBase pdb = null;
  private int selected = 0;
  private int labelCount = 0;
  private boolean barcodeFound = true;
  private Timer webAccessTimer = null;

  private static final String blankString = "                ";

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


/**
 * ODVQualityWizard
 *
 * @param parent ProductFrame
 * @param fixedPrinter Printer
 * @param showOnInit show the frame on init
 */
  public ODVQualityWizard(ProductFrame parent, Printer fixedPrinter, boolean showOnInit)
  {
      super(parent, fixedPrinter, "com.dalvivik.pma.resources.SpeedKeys", showOnInit);
      pdb = ProductFrame.getPdb();
      this.parent = parent;
      webAccessTimer = new Timer(30000,this);  // web access inactivity timer

      try {

        if(parent.getOEMCfgID() == 5) {
          setTitle(resources.getTitle("OBVWizard")+" ["+fixedPrinter.getName()+"]");
        } else {
          setTitle(resources.getTitle("ODVWizard")+" ["+fixedPrinter.getName()+"]");
        }
        setResizable(true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        addNotify();
			  addWindowListener(new WindowAdapter() {
			  	public void windowClosing(WindowEvent e) {
            closeODVQualityWizard();
				  }
      });

      } catch(Exception e) {e.printStackTrace();}
  }

  @Override
  public int getApplicationID() { return 10; }
  @Override
  public int getExtDbBacklog() { return 0; }
  @Override
  public int[] getExtDbPropertyIndexes() { return null; }
  @Override
  public boolean isClosed() { return false; }
  @Override
  public boolean isExtDbOpen() { return false; }
  @Override
  public String[] getPropertyTags() { return null; }
  @Override
  public Printer attachPrinter(String portName) { return printer; }
  @Override
  public void releasePrinter(Printer p) {}

  /**
   * ODV Client support
   */
  @Override
  public boolean isQualityReportRequired() { return true; }
  @Override
  public int getHeadDpi() {
    int headDPI = 0x00; // Obtain the Printhead dpi
    String menu = "diPrintHeadDPI";
    headDPI = getMenuValue(menu);
    return(headDPI);
  }
  @Override
  public int countOdvPrinters() {return 1; }
  @Override
  public boolean[] getExtDbPropertyInts() {
    return new boolean[0];

  }
  @Override
  public void addExtDbEntry(Object data[]) {return; }


  /*
   * Get menu value by sent that menu to printer
   */
  private int getMenuValue(String menu)
  {
    byte[] bfr = new byte[1024];
    byte[] tbuf = null;
    int bfrcnt = 0;
    String adjustedString = "";
    // pad the menu name to 16 characters
    adjustedString = menu + blankString.substring(0, 16 - menu.length());

    printer.addStreamReader(this, "INITMNUI");
    printer.sendCommand(new String("\u000b"+"I"+adjustedString), true);
    do {
      tbuf = printer.getBytes(this, "INITMNUI");
      System.arraycopy(tbuf, 0, bfr, bfrcnt, tbuf.length);
      bfrcnt += tbuf.length;
    } while (tbuf[tbuf.length-1] != 6);
    bfrcnt--; // don't include ACK in value
    printer.removeStreamReader(this, "INITMNUI");

    byte[] value = new byte[bfrcnt];
    System.arraycopy(bfr, 0, value, 0, bfrcnt);
    String menuValue = new String(value);
    int intValue = Integer.parseInt(menuValue, 16);

    return (intValue);
  }

  public void update(int settingRecommendation, String error)
  {
    if(settingRecommendation == 1)
     {
      base.ODVWizardModel.setValueAt(odvOptimumSettingsDisplay,0,1);
      base.ODVWizardModel.setValueAt(error,1,1);
      barcodeFound = true;
     }
    else if(settingRecommendation == 2)
     {
       base.ODVWizardModel.setValueAt(OdvIncreaseSpeedDisplay,0,1);
       base.ODVWizardModel.setValueAt(error + OdvNotOptimalDisplay,1,1);
       barcodeFound = true;
      }
      else if(settingRecommendation == 3)
       {
        base.ODVWizardModel.setValueAt(OdvReduceSpeedDisplay,0,1);
        base.ODVWizardModel.setValueAt(error + OdvNotOptimalDisplay,1,1);
        barcodeFound = true;
       }
       else if(settingRecommendation == 4)
        {
         if(!barcodeFound) {
          labelCount++;
          if(labelCount == 3 || error.equals("Fail")) {
           base.ODVWizardModel.setValueAt(OdvNoResponseDisplay,0,1);
           base.ODVWizardModel.setValueAt(error,1,1);
           barcodeFound = true;
          } // if(labelCount == 3 || error = Fail)
         } // if(!barcodeFound)
        }
        else if(settingRecommendation == 5)
         {
          base.ODVWizardModel.setValueAt(OdvShortReportDisplay,0,1);
          base.ODVWizardModel.setValueAt(OdvShortErrorDisplay,1,1);
          barcodeFound = true;
         }  // else if(settingRecommendation == 5)
  } // public void update(int settingRecommendation, String error)

/*===========================================================================*/
//===============================================================
       /*overriden methods from PrinterApplication needed*/
       public void updateSettings() {}

//==================================================================
  //method for web viewer access

  public SpeedKeysMenu getIntensityMenu() {
    receivedXmlRequest = true;
    return Intensity;
  }
  public SpeedKeysMenu getSpeedMenu() {
    receivedXmlRequest = true;
    return Speed;
  }
  public int getPrintIntensity(){
    receivedXmlRequest = true;
    return base.intensityList.getValue();
  }

  public int getPrintSpeed(){
    receivedXmlRequest = true;
    return base.speedList.getValue();
  }

  public String getSettingRecommend() {
    receivedXmlRequest = true;
    return (String)base.ODVWizardModel.getValueAt(0,1);
  }

  public String getBarcodeStatus() {
    receivedXmlRequest = true;
    return (String)base.ODVWizardModel.getValueAt(1,1);
  }

 public void putPrintIntensity(int value) {
   receivedXmlRequest = true;
   base.intensityList.setIntValue(value);
 }

 public void putPrintSpeed(int value) {
   receivedXmlRequest = true;
   base.speedList.setIntValue(value);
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
   base.applySettings(base.intensityList.getValue(), base.speedList.getValue());
 }

//================================================================


  public boolean init()
  {
 // check printer compatibility and/or full access permission

            // is this operation allowed on this printer?
        PrinterProperties props = printer.getPrinterProperties();
        if (!props.isCompatible(3L))
        {
            JOptionPane.showMessageDialog(parentFrame, ProductFrame.resources.getMessage("operationNotAllowed"), ProductFrame.resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
            return false;
        } else {
            // NOTE! must check for ODV capable printers here.
            int model = printer.getModel();
            if (!supportsODV(model))
            {
                JOptionPane.showMessageDialog(parentFrame, ProductFrame.resources.getMessage("operationNotSupported"), ProductFrame.resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        // Check for full access
        if (!printer.haveFullAccess())
        {
            ProductFrame.appendErrorMessage(ProductFrame.resources.getMessage("securityViolation")+'\n');
            return false;         // show error and do not continue
        }


//**************** Initialie Label *******************//

    odvOptimumSettingsDisplay   = resources.getLabel("odvOptimumSettings");
    OdvIncreaseSpeedDisplay     = resources.getLabel("OdvIncreaseSpeed");
    OdvReduceSpeedDisplay       = resources.getLabel("OdvReduceSpeed");
    OdvPleaseWaitDisplay        = resources.getLabel("OdvPleaseWait");
    OdvShortReportDisplay       = resources.getLabel("OdvShortReport");
    OdvNoResponseDisplay        = resources.getLabel("OdvNoResponse");
    OdvNotOptimalDisplay        = resources.getLabel("OdvNotOptimal");
    OdvShortErrorDisplay        = resources.getLabel("OdvShortError");
	  OdvNotEnabledDisplay        = resources.getLabel("OdvNotEnabled");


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
    panelElements.setTestPrint(resources.getLabel("testprint"));
    panelElements.setOkText(ProductFrame.resources.getLabel("ok"));
    panelElements.setCancelText(ProductFrame.resources.getLabel("cancel"));
    panelElements.setBarcodeSettings(resources.getLabel("settingsrecommendation"));
    panelElements.setBarcodeStatus(resources.getLabel("barcodeerror"));
    base = new ODVQualityWizardFrameBase(this, panelElements);

        try {
          base.init();
          base.setPrinter(printer);
        } catch (Exception e) { e.printStackTrace(); }

	    ODVData = new OdvPrinter(this, printer.getPrinterProperties(), "ODVWizardFile.odv");
      ODVData.load();   // Load the ODV settings
      ODVData.setDeleteOnExit(true);  // Delete data from file when done.
      ODVData.startOdvPtr();  // Start the ODV printer

      pack();
      setGeometry();
      webAccessTimer.start();   // Start a timer for web access inactivity...

      return(true);

  }


  void setGeometry() {
    // size and position
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    setSize(screenSize.width*11/16, screenSize.height*6/16);
    Dimension frameSize = getSize();
    setLocation((screenSize.width-frameSize.width)/2, (screenSize.height-frameSize.height)/2);
  }

  public void	dispose() { /* no-op */ }


    private boolean supportsODV(int model)
    {
        boolean validModel = false;
        switch( model ) {
          case 3:
          case 6:
          case 10:
          case 12:
          case 13:
            // check for Speed and Print Quality keys
            if (printer.checkPrinterAttribute("SPDKYS"))
                validModel = true;
            break;
          default:
            break;
        }
        return(validModel);
    }


    //================================================================================================

  public void closeODVQualityWizard() {
    close();
    setVisible(false);
  }

  public void close() {
    webAccessTimer.stop();
    ODVData.close();

    // no longer observing printer
    printer.deleteObserver(this);
  }

  public void actionPerformed(ActionEvent e)
  {
      if (e.getSource() == webAccessTimer) {
        if ( receivedXmlRequest ){
          receivedXmlRequest = false;
        } else {
          if (!isVisible()) {
            // Application is Closed
            close();
          }
        }
      }
  }

  class ODVQualityWizardFrameData extends ODVQualityWizardData {
  }
  class ODVQualityWizardFrameBase extends ODVQualityWizardBase {

    public ODVQualityWizardFrameBase(RootPaneContainer rpc, ODVQualityWizardData odvQualityWizardData) {
      super(rpc, odvQualityWizardData);
      rpc.getRootPane().setBorder(BorderFactory.createRaisedBevelBorder());
    }

    public void closeODVWizard() {}

    public void applySettings(int intensity, int speed)
    {
      String menuName = "eVerifyEnable";
      if (getMenuValue(menuName) == 1) {
       selected = intensity;
       printer.sendCommand (new String("\u000b"+"Hprintintensity  "+converthex(selected)), true);
       selected = speed;
       printer.sendCommand (new String("\u000b"+"Hprintspeed      "+converthex(selected)), true);
       selected = 0x09;
       printer.sendCommand (new String("\u000b"+"Hptests          "+converthex(selected)), true);
       ODVWizardModel.setValueAt(OdvPleaseWaitDisplay,0,1);
       ODVWizardModel.setValueAt(OdvPleaseWaitDisplay,1,1);
       barcodeFound = false;
       labelCount = 0;
      } else {  // else verifier is not enabled
       ODVWizardModel.setValueAt(OdvNotEnabledDisplay,0,1);
       ODVWizardModel.setValueAt(OdvNoResponseDisplay,1,1);
       barcodeFound = false;
       labelCount = 0;
      }
    }

    public void saveSettings() {
      printer.sendCommand (new String("\u000b"+"S1" ), true);
      closeODVQualityWizard();
    }

    public void restoreSettings(int intensity, int speed) {
      selected = intensity;
      printer.sendCommand (new String("\u000b"+"Hprintintensity  "+converthex(selected)), true);
      selected = speed;
      printer.sendCommand (new String("\u000b"+"Hprintspeed      "+converthex(selected)), true);
      closeODVQualityWizard();
    }

  }

  }

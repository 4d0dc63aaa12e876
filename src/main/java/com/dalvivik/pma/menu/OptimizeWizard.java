package com.dalvivik.pma.menu;

import com.dalvivik.pma.barcode.BarcodeVerifier;
import com.dalvivik.pma.barcode.RecordSink;
import com.dalvivik.pma.components.TermFrame;
import com.dalvivik.pma.event.PrinterSession;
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

public class OptimizeWizard extends TermFrame implements ActionListener, RecordSink {
	private AbstractSettingsPanel wizard = null;

    private MenuConfig speedConfig = null;

    private MenuConfig intensityConfig = null;
    
    private boolean dirty = false;
    
    static PrinterDataBase printerDataBase = null;
    
    private int pendingValue = 0;

    private int failCount = 0;

    private boolean waiting = true; // wait for new messages

    private Timer refreshTimer = null;

    private static final String padding = "                ";

    public ProductFrame parent = null;
    
    BarcodeVerifier wizardFile;
    
    String optimumLabel = new String();
    
    String increaseSpeedMsg = new String();
    
    String reduceSpeedMsg = new String();
    
    String pleaseWaitMsg = new String();
    
    String shortReportMsg = new String();
    
    String noResponseMsg = new String();
    
    String notOptimalMsg = new String();
    
    String shortErrorMsg = new String();
    
    String notEnabledMsg = new String();
    
    public OptimizeWizard(ProductFrame owner, PrinterSession dev, boolean b) {
    	super(owner, dev, "com.dalvivik.pma.resources.SpeedKeys", b);
    
    	printerDataBase = ProductFrame.getDatabase();	
    	
    	parent = owner;

        refreshTimer = new Timer(30000, this);

        try {
        	
        	if (owner.getOEMCfgID() == 5) {
        		setTitle(resources.getTitle("OBVWizard") + " [" + dev.getPrinterName() + "]"); 
        	} else {
        		setTitle(resources.getTitle("ODVWizard") + " [" + dev.getPrinterName() + "]"); 
        	}
             
            setResizable(true);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            addNotify();
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    close2();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

	@Override
	public int getTermType() {
		
		return 10;
		
	}

	public boolean isRunning() {
		
		return false;
		
	}

	public boolean isConnected() {
		
		return false;
		
	}

	public int[] getFieldIndexes() {
		
		return null;
		
	}

	public String[] getFieldNames() {
		
		return null;
		
	}

	public boolean[] getFieldFlags() {
		
		boolean[] dummy = {};
   	 return dummy;
		
	}

	public void enqueue(Object[] data) {
		
		
	}


	public PrinterSession getField(String name) {
		
		return session;
		
	}

	public void setField(PrinterSession dev) {

		
	}

	public boolean isReady() {

		return true;
		
	}

	public int getCount() {
		int printheaddpi = 0;
		
		printheaddpi = readNumericSetting("diPrintHeadDPI");
		
		return printheaddpi;
		
	}

	public int getErrorCount() {

		
		return 1;
		
	}

	public int getStatus() {
		
		return 0;
		
	}
	
	private int readNumericSetting(String key) {



		byte[] buf = new byte[1024];
	    byte[] tmp = null;
	    int    idx = 0;
	    String str = new String();

	    String padded = key + (padding.substring(0, 16 - key.length()));

	    session.startTransfer(this, "INITMNUI");
	    session.sendText(new String("\u000bI" + padded), true);
	    do
	    {
	      tmp = session.readBytes(this, "INITMNUI");
	      if (tmp.length == 0 || tmp.length > buf.length - idx)
	        throw new IllegalStateException("Setting response too long");
	      System.arraycopy(tmp, 0, buf, idx, tmp.length);
	      idx += tmp.length;
	    }
	    while (tmp[(tmp.length - 1)] != 6);
	    idx -= 1;
	    session.finishTransfer(this, "INITMNUI");
	    
	    tmp = new byte[idx];
	    System.arraycopy(buf, 0, tmp, 0, idx);

	    return Integer.parseInt(new String(tmp), 16);
	  }
		
	public void setValue(int type, String rating) {
		
		if (type == 1) {
			
			wizard.tableModel.setCellValue(optimumLabel,0,1);

			wizard.tableModel.setCellValue(rating,1,1);

			waiting = true;
		
		} else if (type == 2) {
			wizard.tableModel.setCellValue(increaseSpeedMsg,0,1);

			wizard.tableModel.setCellValue(rating + notOptimalMsg ,1,1);

			waiting = true;
		} else if (type == 3) {

			wizard.tableModel.setCellValue(reduceSpeedMsg,0,1);
			wizard.tableModel.setCellValue(rating + notOptimalMsg,1,1);

			waiting = true;
		} else if (type == 4) {

			if (!waiting)
			{
				failCount++;

				if ((failCount == 3) || rating.equals("Fail"))
				{
					wizard.tableModel.setCellValue(noResponseMsg,0,1);
					wizard.tableModel.setCellValue(rating,1,1);

					waiting = true;
				}
			}
		} else if (type == 5) {

			wizard.tableModel.setCellValue(shortReportMsg,0,1);
				wizard.tableModel.setCellValue(shortErrorMsg,1,1);
			waiting = true;

		}
	}
	
	public void reset() {
		
	}

	  public MenuConfig getIntensityConfig()
	  {
		  dirty = true;
	    return intensityConfig;
	  }

	  public MenuConfig getSpeedConfig()
	  {
		  dirty = true;
	    return speedConfig;
	  }

	  public int getSpeedValue() {
		  dirty = true;
		  return wizard.firstSelector.getValue();
	  }
	  public int getIntensityValue() {
		  dirty = true;
		  return wizard.secondSelector.getValue();
	  }
	  public String getFirstMessage() {
		  dirty = true;
		  return (String)wizard.tableModel.getValueAt(0,1);
	  }
	  public String getSecondMessage() {
		  dirty = true;
		  return (String)wizard.tableModel.getValueAt(1,1);
	  }
	  public void setSpeedValue(int val) {
		  dirty = true;
		  wizard.firstSelector.setIntValue(val);
	  }
	  public void setIntensityValue(int val) {
		  dirty = true;
		  wizard.secondSelector.setIntValue(val);
	  }
	  public void applyCurrentSettings() {
		  dirty = true;
		  wizard.onValuesChanged(intensityConfig.selectedIndex, speedConfig.selectedIndex);
	  }
	  public void startTest() {
		  dirty = true;
		  wizard.saveSettings();
	  }
	  public void applyValues() {
		  dirty = true;
		  wizard.applyValues(wizard.firstSelector.getValue(), wizard.secondSelector.getValue());
	  }

	@Override
	public boolean startPorts() {
		WizardStubPanel wizardStubPanel = null;
		
		if (!session.getPrinterInfo().isSupported(3L)) {
			JOptionPane.showMessageDialog(parentFrame, ProductFrame.messages.getMessage("operationNotAllowed"),
					ProductFrame.messages.getTitle("error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

        if (!supportsSpeedKeys(session.getPrinterType())) {
        	JOptionPane.showMessageDialog(parentFrame, ProductFrame.messages.getMessage("operationNotSupported"),
    				ProductFrame.messages.getTitle("error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (!session.canSend()) {

            ProductFrame.appendErrorMessage(ProductFrame.messages.getMessage("securityViolation") + '\n');

            return false;
        }
       
        optimumLabel = resources.getString("odvOptimumSettings");
        increaseSpeedMsg = resources.getString("OdvIncreaseSpeed");
        reduceSpeedMsg = resources.getString("OdvReduceSpeed");
        pleaseWaitMsg = resources.getString("OdvPleaseWait");
        shortReportMsg = resources.getString("OdvShortReport");
        noResponseMsg = resources.getString("OdvNoResponse");
        notOptimalMsg = resources.getString("OdvNotOptimal");
        shortErrorMsg = resources.getString("OdvShortError");
        notEnabledMsg = resources.getString("OdvNotEnabled");

   	    wizardStubPanel = new WizardStubPanel();

   	    speedConfig = new MenuConfig(session, "printspeed      ");
   	    intensityConfig = new MenuConfig(session, "printintensity  ");

        wizardStubPanel.setIntensityLabel(intensityConfig.label);
   	    wizardStubPanel.setIntensitySecondLabel(intensityConfig.secondLabel);
   	    wizardStubPanel.setIntensityMax(String.valueOf(intensityConfig.maxValue));
   	    wizardStubPanel.setIntensityMin(String.valueOf(intensityConfig.minValue));
   	    wizardStubPanel.setIntensityPrecision(String.valueOf(intensityConfig.precision));
   	    wizardStubPanel.setIntensityStep(String.valueOf(intensityConfig.stepValue));
   	    wizardStubPanel.setIntensitySelection(String.valueOf(intensityConfig.selectedIndex));
   	    wizardStubPanel.setSpeedLabel(speedConfig.label);
   	    wizardStubPanel.setSpeedSecondLabel(speedConfig.secondLabel);
   	    wizardStubPanel.setSpeedMax(String.valueOf(speedConfig.maxValue));
   	    wizardStubPanel.setSpeedMin(String.valueOf(speedConfig.minValue));
   	    wizardStubPanel.setSpeedPrecision(String.valueOf(speedConfig.precision));
   	    wizardStubPanel.setSpeedStep(String.valueOf(speedConfig.stepValue));
   	    wizardStubPanel.setSpeedSelection(String.valueOf(speedConfig.selectedIndex));
   	    wizardStubPanel.setTestPrintText(resources.getString("testprint"));
   	    wizardStubPanel.setOkText(ProductFrame.messages.getString("ok"));
   	    wizardStubPanel.setCancelText(ProductFrame.messages.getString("cancel"));
   	    wizardStubPanel.setRecommendationText(resources.getString("settingsrecommendation"));
   	    wizardStubPanel.setBarcodeErrorText(resources.getString("barcodeerror"));

   	    
    	wizard = new SpeedWizardController(this, wizardStubPanel);


			try {
				wizard.initialize();
				wizard.setPrinterInfo(session);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
   	    

		wizardFile = new BarcodeVerifier(this, session.getPrinterInfo(), "ODVWizardFile.odv"); 
		wizardFile.start2();
		wizardFile.setPaused(true);
		wizardFile.connect();
       	 
		pack();
		
		centerOnScreen();

		refreshTimer.start();
		
		return true;
      
	}
	
	  void centerOnScreen()
	  {
	    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    int width = screenSize.width * 11 / 16;
	    int height = screenSize.height * 6 / 16;

	    setSize(width, height);

	    Dimension dialogSize = getSize();
	    setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
	  }

	@Override
	public void dispose() {
		
	}
	
    private boolean supportsSpeedKeys(int prtType)
    {
      boolean supported = false;
      switch (prtType)
      {
      case 3 :
      case 6 :
      case 10 :
    	  if (session.hasStatus("SPDKYS")) {
    		  supported = true;
      	}
        break;
      default :
      }
      return supported;
    }

  public void close2() {
         closeWindow();
         setVisible(false);
         
  }

	
	 @Override
	 public void closeWindow() {
         refreshTimer.stop();
         wizardFile.shutdown();
         session.deleteObserver(this);
  }

	public void actionPerformed(ActionEvent e) {
		
        if (e.getSource() == refreshTimer) {
        	
        	if (dirty) {
        		dirty = false;
        	} else {
        		if (!isVisible()) {
        			closeWindow();
        		}
        	}
        }
		
	}
        
    class WizardStubPanel extends WizardStep{
    }
    
    class SpeedWizardController extends AbstractSettingsPanel{

	  public SpeedWizardController(RootPaneContainer rootPaneContainer, WizardStep wizardStep)
	  {
	    super(rootPaneContainer, wizardStep);

	    rootPaneContainer.getRootPane().setBorder(BorderFactory.createRaisedBevelBorder());
	  }
	  @Override
	  public void applyValues(int firstValue , int secondValue) {
		  
		  if (readNumericSetting("eVerifyEnable") == 1) {

		         pendingValue = firstValue;
		         printerInfo.sendText(new String("\u000bHprintintensity  " + toHexString(pendingValue)), true);

		         pendingValue = secondValue;
		         printerInfo.sendText(new String("\u000bHprintspeed      " + toHexString(pendingValue)), true);

		         pendingValue = 9;

		         printerInfo.sendText(new String("\u000bHptests          " + toHexString(pendingValue)), true);

		         tableModel.setCellValue(pleaseWaitMsg, 0, 1);

		         tableModel.setCellValue(pleaseWaitMsg, 1, 1);
		         waiting = false;
		         failCount = 0;
		      }
		      else {
		    	  tableModel.setCellValue(notEnabledMsg, 0, 1);
		         
		         tableModel.setCellValue(noResponseMsg, 1, 1);
		         
		         waiting = false;
		         failCount = 0;
		      }
	  }
	  @Override
	  public void saveSettings() {

		  printerInfo.sendText(new String("\u000bS1"), true);
		  
		  close2();
		  
	  }
	  
	  @Override
	  public void onLoad() {
		  
		  
	  }
	  
	  @Override
	  public void onValuesChanged(int intensity, int speed) {
	      pendingValue = intensity;
	      printerInfo.sendText(new String("\u000bHprintintensity  " + toHexString(pendingValue)), true);

	      pendingValue = speed;
	      printerInfo.sendText(new String("\u000bHprintspeed      " + toHexString(pendingValue)), true);

	      close2();
	   
	  }
    }
    
}

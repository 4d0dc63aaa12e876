package com.dalvivik.pma.pdb;

import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.gpio.GpioProperties;
import com.dalvivik.pma.gpio.SaGpioManager;
import com.dalvivik.pma.products.PmaProductVersion;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ResourceHandler;

import javax.swing.JCheckBoxMenuItem;

/**
 * GPIO manager hosted inside the product frame; closing hides the window instead of disposing it.
 */
public class PdbGpioManager extends SaGpioManager
{
    /** parent frame */
    private ProductFrame parent = null;
    
	/** product info object */
	private PmaProductVersion pInfo = null;
    
    /**
    * Constructor
    */
	public PdbGpioManager(ProductFrame p, PmaProductVersion pInfo)
	{
		super();
		this.parent  = p;
		this.pInfo   = pInfo;
		
		VERSION_MESSAGE = resources.getMessage("agmVersionRequiredPNE");
	}
	
	public void init() throws Exception
	{
		// The option must be set before super.init so the base class sees it during setup.
		GpioProperties.setOption(1);
		super.init();
		
		// hide the help menu
		ResourceHandler.getMenuItem(getJMenuBar(),"help").setVisible(false);
	}

	/**
	* Get the title string for display
	* @return String
	*/
	public String getProductInfo()
	{
		return (pInfo == null) ? "N/A" :
			"GPIO Manager, part of the "+pInfo.getApplicTitle()+" - "+pInfo.getSplashText()[1];
	}
	
	
	
	/**
	* User wants to close this window.
	*/
	public void close()
	{
		closeActionPerformed();
	}	
	
	/**
	* Default close action: put up warning if updated data not saved yet.
	*/
	protected boolean closeActionPerformed()
	{
		// Returns false when the user cancels the save prompt, leaving the window open.
		if ( checkIfSaveNeeded() != 2 ) // not CANCEL
		{
    		// hide this frame
    		setVisible(false);
		        
            saveProperties();
            
            return true;
		}
		else
		  return false;
	}
	

	/**
	* Get the printer to use for Downloads
	* @return Printer
	*/
	protected Printer getDownloadPrinter()
	{
		Printer printer = null;
		
		// get our checkbox
		JCheckBoxMenuItem jcbMenu = (JCheckBoxMenuItem)ResourceHandler.getMenuItem(menuBar1,"jcbDownUseLastSelected");

		// Skips the "GPIO_Dummy" placeholder; picking a new printer replaces the remembered one
		// only if a connection was returned.
		if ( jcbMenu.getState() && (downloadPrinterProps != null) &&
			 !downloadPrinterProps.getName().equals("GPIO_Dummy") )
		{
			// use the last selected
			printer = parent.getPrinterConnection(downloadPrinterProps.getName());
		}
		else
		{
			printer = parent.getPrinterConnection(this);
			
			if ( printer != null )
			  downloadPrinterProps = printer.getPrinterProperties();
		}
		
		return printer;
	}

	
    /**
    * Get the printer to use for Uploads
    * @return Printer
    */	
    protected Printer getUploadPrinter()
    {
    	Printer printer = null;
    	
		// get our checkbox
		JCheckBoxMenuItem jcbMenu = (JCheckBoxMenuItem)ResourceHandler.getMenuItem(menuBar1,"jcbUpUseLastSelected");
    	
		// Same selection rule as downloads, kept separately for uploads.
		if ( jcbMenu.getState() && (uploadPrinterProps != null) &&
			 !uploadPrinterProps.getName().equals("GPIO_Dummy") )
		{
			// use the last selected
			printer = parent.getPrinterConnection(uploadPrinterProps.getName());
		}
		else
		{
			printer = parent.getPrinterConnection(this);
			
			if ( printer != null )
				uploadPrinterProps = printer.getPrinterProperties();
		}
    	
    	return printer;
    }	

}

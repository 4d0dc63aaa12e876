/*
 * Adapts the standalone GPIO manager to a product frame. It picks the GPIO option from a system
 * property before the base initialises, hides the help menu, and builds its about text from the
 * product. It also obtains download and upload printer connections through the frame.
 */
package com.dalvivik.pma.printerdb;

import com.dalvivik.pma.gpio.GpioProperties;
import com.dalvivik.pma.gpio.SaGpioManager;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.PmaProductVersion;
import com.dalvivik.pma.util.ResourceHandler;

import javax.swing.JCheckBoxMenuItem;

public class GpioManagerWindow extends SaGpioManager
{
	private ProductFrame parent = null;
	private PmaProductVersion product = null;
	
	public GpioManagerWindow ( ProductFrame parent, PmaProductVersion product )
	{
		this.parent = parent;
		this.product = product;
		
		// Replaces the base version message with this product's resource text.
		VERSION_MESSAGE = resources.getMessage( "agmVersionRequiredPNE" );

	}
	
	@Override
	public void init() throws Exception
	{
		// GPIO_VERSION defaults to "BAS_GPIOManager". Only "ADV_GPIOManager" selects option 1, and
		// that option is set before super.init runs.
		if( System.getProperty( "GPIO_VERSION", "BAS_GPIOManager" ).equals( "ADV_GPIOManager" ))
		{
			GpioProperties.setOption( 1 );	
		}
		
		super.init();
			
		// Hide the help menu
		ResourceHandler.getMenuItem( getJMenuBar(), "help" ).setVisible( false );
		
	}
	
	@Override
	public String getProductInfo()
	{
        // With no product the about text is "N/A". Otherwise splash text entry [1] is used, which
        // needs at least two entries.
        if ( product == null )
            return "N/A";
        else
        	return "GPIO Manager, part of the " + product.getApplicTitle() + " - " + product.getSplashText()[1];
	}
	
	public void dismiss()
	{
		// The result of closeActionPerformed is discarded.
		closeActionPerformed();
	}

	
	@Override
	protected boolean closeActionPerformed()
	{
		boolean successfullyExit = false;
		
		// A cancelled save prompt (2) blocks closing and returns false.
		if( checkIfSaveNeeded() != 2 )
		{				
			// The window is hidden before the settings are saved. Unlike CstManagerDialog, the
			// frame is not notified here.
			setVisible( false );		  
			saveProperties();
		    successfullyExit = true;
		}		
		return( successfullyExit );		
	}	
	

	
	@Override
	protected Printer getDownloadPrinter() 
    {
	    Printer session = null;
        
	    // A stored download printer is reused only when the toggle is checked and the name is not
	    // "GPIO_Dummy". Otherwise the frame is asked, and the chosen printer's properties are
	    // remembered.
	    if( ((JCheckBoxMenuItem)ResourceHandler.getMenuItem( menuBar1, "jcbDownUseLastSelected" )).getState()
			&& (downloadPrinterProps != null) && !downloadPrinterProps.getName().equals( "GPIO_Dummy" ))
	    {
		   session = parent.getPrinterConnection( downloadPrinterProps.getName() );		   
	    }
	    else
        {
          session = parent.getPrinterConnection( this );
          if( session != null )
            downloadPrinterProps = session.getPrinterProperties();
        }
	    
        	return( session );
    }
    
    @Override
    protected Printer getUploadPrinter() 
    {
    		Printer session = null;
	    
    	
	    // Follows the same rule for upload, using the upload toggle and uploadPrinterProps.
	    if( ((JCheckBoxMenuItem)ResourceHandler.getMenuItem( menuBar1, "jcbUpUseLastSelected" )).getState() 
			&& (uploadPrinterProps != null) && !uploadPrinterProps.getName().equals( "GPIO_Dummy" ))
	    {
		   session = parent.getPrinterConnection( uploadPrinterProps.getName() );

	    }
	    else
        {
          session = parent.getPrinterConnection( this );
          if( session != null )
            uploadPrinterProps = session.getPrinterProperties();	            
        }

        	return( session );
        
        
    }

}

package com.dalvivik.pma.printerdb;

import com.dalvivik.pma.gpio.GpioConfigFrame;
import com.dalvivik.pma.session.PrinterSession;
import com.dalvivik.pma.products.Product;
import com.dalvivik.pma.products.ProductModel;
import com.dalvivik.pma.util.MessageBundle;

import javax.swing.JCheckBoxMenuItem;

/**
 * GPIO configuration frame hosted inside a Product window.
 */
public class GpioManagerWindow extends GpioConfigFrame
{
	private Product parent = null;
	private ProductModel product = null;
	
	public GpioManagerWindow ( Product parent, ProductModel product )
	{
		this.parent = parent;
		this.product = product;
		
		headerText = messages.getMessage( "agmVersionRequiredPNE" );

	}
	
	@Override
	public void initialize() throws Exception
	{
		// The mode is set before super.initialize so it is already in place during setup; any
		// value other than ADV_GPIOManager keeps the default mode.
		if( System.getProperty( "GPIO_VERSION", "BAS_GPIOManager" ).equals( "ADV_GPIOManager" ))
		{
			gpioSettings.setMode( 1 );	
		}
		
		super.initialize();
			
		// Hide the help menu
		MessageBundle.findComponent( getJMenuBar(), "help" ).setVisible( false );
		
	}
	
	@Override
	public String getUserName()
	{
        if ( product == null )
            return "N/A";
        else
        	return "GPIO Manager, part of the " + product.getProductName() + " - " + product.getVersionInfo()[1];
	}
	
	public void dismiss()
	{
		exitApplication();
	}

	
	@Override
	protected boolean exitApplication()
	{
		boolean successfullyExit = false;
		
		// Frame state 2 blocks closing and returns false.
		if( getFrameState() != 2 )
		{				
			setVisible( false );		  
			closeWindow();
		    successfullyExit = true;
		}		
		return( successfullyExit );		
	}	
	

	
	@Override
	protected PrinterSession getDownloadPrinter() 
    {
	    PrinterSession session = null;
        
	    // Uses the remembered printer only when the option is ticked and it is not the GPIO_Dummy
	    // entry; otherwise the user is asked to pick one.
	    if( ((JCheckBoxMenuItem)messages.findComponent( optionsMenu, "jcbDownUseLastSelected" )).getState()
			&& (downloadPrinter != null) && !downloadPrinter.getName().equals( "GPIO_Dummy" ))
	    {
		   session = parent.getPrinterSession( downloadPrinter.getName() );		   
	    }
	    else
        {
          session = parent.selectPrinterSession( this );
          // Cancelling the choice keeps the previous download printer.
          if( session != null )
            downloadPrinter = session.getConfig();
        }
	    
        	return( session );
    }
    
    @Override
    protected PrinterSession getUploadPrinter() 
    {
    		PrinterSession session = null;
	    
    	
	    if( ((JCheckBoxMenuItem)messages.findComponent( optionsMenu, "jcbUpUseLastSelected" )).getState() 
			&& (uploadPrinter != null) && !uploadPrinter.getName().equals( "GPIO_Dummy" ))
	    {
		   session = parent.getPrinterSession( uploadPrinter.getName() );

	    }
	    else
        {
          session = parent.selectPrinterSession( this );
          // Cancelling the choice keeps the previous upload printer.
          if( session != null )
            uploadPrinter = session.getConfig();	            
        }

        	return( session );
        
        
    }

}

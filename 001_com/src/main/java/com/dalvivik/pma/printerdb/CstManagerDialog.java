package com.dalvivik.pma.printerdb;

import com.dalvivik.pma.paa.BasicCstManager;
import com.dalvivik.pma.session.PrinterSession;
import com.dalvivik.pma.products.Product;
import com.dalvivik.pma.products.ProductModel;
import com.dalvivik.pma.products.ProductNode;
import com.dalvivik.pma.util.MessageBundle;

import javax.swing.JCheckBoxMenuItem;

/**
 * CST manager hosted inside a Product window rather than running standalone.
 */
public class CstManagerDialog extends BasicCstManager {
	protected Product parent = null;
	private ProductModel product = null;
	/**
	 * The label reads product and version from the field at call time, so it becomes valid once
	 * the constructor sets product.
	 */
	private ProductNode productNode = new ProductNode() {
		@Override
		public String toString() {
			if ( product == null )
				return "N/A";
			else
				return "CST Manager, part of the " + product.getProductName() + " - " + product.getVersionInfo()[1];
		}
	};
	
	public CstManagerDialog( Product parent, ProductModel product ) {
		// Errors during setup are only printed, so the dialog may open with the help menu still
		// shown.
		super( null );
		try
		{
			// Set the parameters
			this.parent = parent;
			this.product = product;
			
			// Hide the help menu
			MessageBundle.findComponent( getJMenuBar(), "help" ).setVisible( false );
			
			// Set the application name
			applicationName = productNode;
		}
		catch( Exception error ) 
		{
			error.printStackTrace();
		}
	}
	
    @Override
    protected void exitManager() 
    {
      // Run state 2 skips closing; otherwise the parent is told first, before resources are
      // released.
      if( getRunState() != 2 )
      {
		  	parent.managerClosed();
		  	
        if( childFrame != null )
        {
          childFrame.setVisible( false );
          childFrame = null;
        }
        cleanUp();
        releaseResources();
      }
    }

    /**
     * The parent is told only when checkExit returns false.
     */
    private void closeIfRejected( boolean isExplicitExit )
    {
    	if( !checkExit( isExplicitExit ) )
    	{
    		parent.managerClosed();
    	}
    }
    
    public void close()
    {
      	closeIfRejected( false );
    }
    
    @Override
    protected PrinterSession selectDownloadPrinter() 
    {
    	PrinterSession session = null;
        
    	// Reuses the last printer only if that option is ticked and the printer is a real one and
    	// not the PAA_Dummy entry; otherwise the user is asked.
    	if( ((JCheckBoxMenuItem)MessageBundle.findComponent( settingsMenu, "jcbDownUseLastSelected" )).getState() 
    			&& (lastDownloadPrinter != null)
    			&& !lastDownloadPrinter.getName().equals( "PAA_Dummy" ) )		  
        {
    	   session = parent.getPrinterSession( lastDownloadPrinter.getName() );
        }
    	else
        {
          session = parent.selectPrinterSession( this );
          // A cancelled choice leaves the remembered printer as it was.
          if( session != null )
            lastDownloadPrinter = session.getConfig();
        }
    	
    	return( session );
    }

    @Override
    protected PrinterSession selectUploadPrinter() 
    {
    	PrinterSession session = null;
      
    	if( ((JCheckBoxMenuItem)MessageBundle.findComponent( settingsMenu, "jcbUpUseLastSelected" )).getState()
    			&& (lastUploadPrinter != null)
    			&& !lastUploadPrinter.getName().equals( "PAA_Dummy" ) )
       
        {
    	   session = parent.getPrinterSession( lastUploadPrinter.getName() );
        }
    	else
        {
            session = parent.selectPrinterSession( this );
            if( session != null )
                lastUploadPrinter = session.getConfig();
        }
    	
    	return( session );
    }

}

/*
 * Adapts the base CST manager to run inside a product frame. It supplies about text built from the
 * product, hides the help menu, and reports closing to the frame. It also gets download and upload
 * printer connections from the frame, either reusing the last printer picked or asking again.
 */
package com.dalvivik.pma.printerdb;

import com.dalvivik.pma.paa.BasicCstManager;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.PmaProductVersion;
import com.dalvivik.pma.products.ProductIdentify;
import com.dalvivik.pma.util.ResourceHandler;

import javax.swing.JCheckBoxMenuItem;

public class CstManagerDialog extends BasicCstManager {
	protected ProductFrame parent = null;
	private PmaProductVersion product = null;
	/**
	 * Reads product each time toString runs, so the text follows the field. getSplashText must
	 * return at least two entries.
	 */
	private ProductIdentify productNode = new ProductIdentify() {
		@Override
		public String toString() {
			if ( product == null )
				return "N/A";
			else
				return "CST Manager, part of the " + product.getApplicTitle() + " - " + product.getSplashText()[1];
		}
	};
	
	public CstManagerDialog( ProductFrame parent, PmaProductVersion product ) {
		// Any exception during setup is printed, and the dialog is still built with the remaining
		// steps skipped.
		super( null );
		try
		{
			// Set the parameters
			this.parent = parent;
			this.product = product;
			
			// Hide the help menu
			ResourceHandler.getMenuItem( getJMenuBar(), "help" ).setVisible( false );
			
			// Set the application name
			productIdentify = productNode;
		}
		catch( Exception error ) 
		{
			error.printStackTrace();
		}
	}
	
    @Override
    protected void quitActionPerformed() 
    {
      // A cancelled save prompt (2) skips closing; otherwise the parent is told first, before the
      // settings are saved.
      if( checkIfSaveNeeded() != 2 )
      {
		  	parent.closeCstManager();
		  	
        // The test dialog is hidden and its reference dropped.
        if( cstTestDialog != null )
        {
          cstTestDialog.setVisible( false );
          cstTestDialog = null;
        }
        removeAllPaaEntities();
        saveProperties();
      }
    }

    /**
     * The parent is told only when checkSave returns false.
     */
    private void closeIfRejected( boolean isExplicitExit )
    {
    	if( !checkSave( isExplicitExit ) )
    	{
    		parent.closeCstManager();
    	}
    }
    
    public void close()
    {
      	// false means the close is not an explicit exit.
      	closeIfRejected( false );
    }
    
    @Override
    protected Printer getDownloadPrinter() 
    {
    	Printer session = null;
        
    	// The last download printer is reused only when three things hold: the menu toggle is
    	// checked, properties were stored earlier, and the name is not the placeholder
    	// "PAA_Dummy". Otherwise the frame is asked, with this dialog passed to it, and the chosen
    	// printer's properties are kept for next time. The result may be null.
    	if( ((JCheckBoxMenuItem)ResourceHandler.getMenuItem( menuBar1, "jcbDownUseLastSelected" )).getState() 
    			&& (downloadPrinterProps != null)
    			&& !downloadPrinterProps.getName().equals( "PAA_Dummy" ) )		  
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
      
    	// Follows the same rule as getDownloadPrinter, using the upload toggle and
    	// uploadPrinterProps.
    	if( ((JCheckBoxMenuItem)ResourceHandler.getMenuItem( menuBar1, "jcbUpUseLastSelected" )).getState()
    			&& (uploadPrinterProps != null)
    			&& !uploadPrinterProps.getName().equals( "PAA_Dummy" ) )
       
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

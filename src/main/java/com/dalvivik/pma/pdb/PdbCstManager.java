/*
 * Adapts the CST manager to run inside a product frame. The parent frame closes it and supplies
 * printer connections, and the product info feeds the identify text. Download and upload each pick
 * a printer in one of two ways. When the matching menu check box is ticked, the printer remembered
 * last time is reconnected. Otherwise the parent is asked for a new connection, which is then
 * remembered.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.paa.BasicCstManager;
import com.dalvivik.pma.products.PmaProductVersion;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.ProductIdentify;
import com.dalvivik.pma.util.ResourceHandler;

import javax.swing.JCheckBoxMenuItem;

public class PdbCstManager extends BasicCstManager
{
    /** parent frame */
    protected ProductFrame parent = null;
    
	/** product info object */
	private PmaProductVersion pInfo = null;

	/** the product for this class */
	private ProductIdentify pdbIdentify = new ProductIdentify()
	{
		public String toString()
		{
			return (pInfo == null) ? "N/A" :
			"CST Manager, part of the "+pInfo.getApplicTitle()+" - "+pInfo.getSplashText()[1];
		}
	};
	
	public PdbCstManager(ProductFrame p, PmaProductVersion pInfo)
	{
		super(null);
		
        // An exception while hiding the help menu or installing the identify object is printed,
        // and construction carries on.
        try
        {
    	    this.parent = p;
            this.pInfo = pInfo;
            
    	    ResourceHandler.getMenuItem(getJMenuBar(),"help").setVisible(false);

            productIdentify = pdbIdentify;
        }
        catch(Exception e)
        {
    		e.printStackTrace();
        }    
	}

    protected void quitActionPerformed()
    {
        // Any save answer other than 2 closes. The parent is told first; then the test dialog is
        // hidden and dropped, entities are removed and properties saved. On 2 nothing changes.
        if( checkIfSaveNeeded() != 2 )
        {
            parent.closeCstManager();
            
            if(cstTestDialog != null)
            {
            	cstTestDialog.setVisible(false);
            	cstTestDialog = null; 
            }
            
            removeAllPaaEntities();
        	
            saveProperties();
        }

    }

	private void close_actionPerformed( boolean cancellable )
	{
		// A false result from checkSave leads to closing. close passes false, so that save check
		// is not cancellable.
		if( !checkSave(cancellable) )
		   parent.closeCstManager();
	}
	
	public void close()
	{
		close_actionPerformed( false );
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

			// The remembered printer is reused only when the check box is ticked, properties exist
			// and the name is not PAA_Dummy. Otherwise the parent is asked, and a non-null result
			// becomes the new remembered printer.
			if ( jcbMenu.getState() && (downloadPrinterProps != null) &&
				 !downloadPrinterProps.getName().equals("PAA_Dummy") )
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
	    	
			// Same rule as for downloads, but with its own check box and its own remembered
			// properties.
			if ( jcbMenu.getState() && (uploadPrinterProps != null) &&
				 !uploadPrinterProps.getName().equals("PAA_Dummy") )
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

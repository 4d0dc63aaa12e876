package com.dalvivik.pma.pdb;

import com.dalvivik.pma.config.PrinterConnection;
import com.dalvivik.pma.config.PrinterProperties;
import com.dalvivik.pma.paa.BasicCstManager;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ComponentLocator;

import javax.swing.JCheckBoxMenuItem;

/**
 * This class encapsulates the BasicCstManager for use in the Printer database
 */
public class CstManagerWindow extends BasicCstManager {
	protected ProductFrame parent = null;

	public CstManagerWindow(ProductFrame prodFrame) {
		super(null);

		try{
			parent = prodFrame;
			//hide the help button from the ProductFrame
			ComponentLocator.findComponent(this.getJMenuBar(), "help").setVisible(false);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Closes the window unless it is busy (status 2).
	 */
	protected void handleClose() {
		// Status 2 means busy; in that case the close request is ignored.
		if (getStatus() != 2){
			parent.closeCustomManager();
			// The status dialog is hidden and dropped before the state is reset, so a later open
			// starts without it.
			if (statusDialog != null) {
				statusDialog.setVisible(false);
				statusDialog = null;
			}
			resetState();
			closeFrame();
		}
	}

	private void applyVisibility(boolean value){
		// When updateVisibility returns false the parent is told the custom manager is closed.
		if (updateVisibility(value) == false ){
		  parent.closeCustomManager();
		}
	}

	public void closeWindow(){
	  applyVisibility(false);
	}

	/**
	 * Use existing connection or allow user to choose download source
	 * @return the PrinterConnection
	 */
	protected PrinterConnection selectDownloadSource() {
		PrinterProperties p = null;
		PrinterConnection conn = null;

		// should I use last selected?
		JCheckBoxMenuItem item = (JCheckBoxMenuItem )ComponentLocator.findComponent(optionsMenu, "jcbDownUseLastSelected");
		// The remembered printer is reused only when the option is checked and it is not the
		// placeholder PAA_Dummy; otherwise the user chooses, and a non-null choice is remembered
		// for next time.
		if (item.getState() && lastDownloadSource != null && ! lastDownloadSource.getName().equals("PAA_Dummy")){
			conn = parent.attachPrinterByName(this, lastDownloadSource.getName());
		}else{
			conn = parent.chooseAndAttachPrinter(this);
			if (conn != null){
				lastDownloadSource = conn.getProperties();
			}
		}
		return conn;
	}
	/**
	 * Use existing connection or allow user to choose upload source
	 *
	 * @return the PrinterConnection
	 */
	protected PrinterConnection selectUploadSource() {
		PrinterProperties p = null;
		PrinterConnection conn = null;
		// should I use last selected?
		JCheckBoxMenuItem item = (JCheckBoxMenuItem )ComponentLocator.findComponent(optionsMenu, "jcbUpUseLastSelected");
		// Same rule as for download, applied to the upload option and source.
		if (item.getState() && lastUploadSource != null && ! lastUploadSource.getName().equals("PAA_Dummy")){
			conn = parent.attachPrinterByName(this, lastUploadSource.getName());
		}else{
			conn = parent.chooseAndAttachPrinter(this);
			if (conn != null){
				lastUploadSource = conn.getProperties();
			}
		}
		return conn;
	}

}

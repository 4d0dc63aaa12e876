package com.dalvivik.pma.printerdb;

import com.dalvivik.pma.bundle.BasicCstManager;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.status.PrinterSession;
import com.dalvivik.pma.util.MessageBundle;

import javax.swing.JCheckBoxMenuItem;

public class PrinterTreeWindow extends BasicCstManager {
  
  protected ProductFrame parent = null;

  public PrinterTreeWindow(ProductFrame parent) {

    // No parent is passed to the superclass; this window keeps its own ProductFrame reference
    // instead.
    super(null);
    
    try {
      this.parent = parent;

      // Any failure here is only printed, so the window can still be used without the help item
      // hidden.
      MessageBundle.findComponent(getJMenuBar(), "help").setVisible(false);

    }catch(Exception e) {
      e.printStackTrace();
    }
  }


  protected void exitApp() {

    // 2 means an operation is still running
    if (confirmDiscardChanges() != 2) {

      // The custom storage view is hidden before the window closes.
      setVisible(false);
      dispose();
      
      // dispose of any open child window
      if (testDialog != null) {
        testDialog.setVisible(false);
        // The child window is cleared after hiding it, so a later exit will not touch it again.
        testDialog = null;
      }

      clearEntryContainers();
      
      saveSettings();
    }
  }
  
  // attempt open, hide the custom storage view if it failed
  private void attemptOpen(boolean browse) {
	    
	// confirmClose answers true when the user cancels the save prompt; otherwise the window goes.
	if (!confirmClose(browse)) {
		setVisible(false);
		dispose();
	}
  }

  public void openDefault() {
    // False means open without browsing.
    attemptOpen(false);
  }

  
  protected PrinterSession selectDownloadPrinter() {
		
	PrinterSession pSession = null;

	// reuse the last session-proxy if the flag is checked, otherwise get a session from the parent application
	if ((((JCheckBoxMenuItem)MessageBundle.findComponent(menuBar, "jcbDownUseLastSelected")).getState() == true) &&
			(downloadPrinter != null) &&
			(!downloadPrinter.getPrinterName().equals("PAA_Dummy"))){

		// reuse the last session
		pSession = ProductFrame.getDatabase().attachSession(downloadPrinter.getPrinterName());
	}else{

		// get a session from the parent application
		if( (pSession = this.parent.selectAttachedPrinter(this)) != null ){
			// The remembered printer changes only when the chooser returns a session.
			downloadPrinter = pSession.getSessionInfo();
		}
	}
	return pSession;
}

  
  
protected PrinterSession selectUploadPrinter() {
		
	PrinterSession pSession = null;

	// reuse the last session-proxy if the flag is checked, otherwise get a session from the parent application
	if ((((JCheckBoxMenuItem)MessageBundle.findComponent(menuBar, "jcbUpUseLastSelected")).getState() == true) &&
			(uploadPrinter != null) &&
			(!uploadPrinter.getPrinterName().equals("PAA_Dummy"))){

		// reuse the last session
		pSession = ProductFrame.getDatabase().attachSession(uploadPrinter.getPrinterName());
	}else{

		// get a session from the parent application
		if( (pSession = this.parent.selectAttachedPrinter(this)) != null ){
			// A null session from the chooser leaves the previous upload printer unchanged.
			uploadPrinter = pSession.getSessionInfo();
		}
	}
	return pSession;
}



  
}

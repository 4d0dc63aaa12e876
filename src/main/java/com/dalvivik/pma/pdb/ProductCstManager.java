package com.dalvivik.pma.pdb;

import com.dalvivik.pma.cstupload.BasicCstManager;
import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.MessageBundle;

import javax.swing.JCheckBoxMenuItem;

/**
 * Description: Custom String Manager<br>
 */

public class ProductCstManager extends BasicCstManager {

  protected ProductFrame parent = null;

  /**
   * Constructor
   */
  public ProductCstManager(ProductFrame f) {
    // The frame passed to the base class is null. The product frame is kept separately in parent
    // and used for closing the dialog and attaching printers.
    super(null);
    try {
      parent = f;
      // The help menu item is hidden in this embedded manager. Any failure is only printed, and
      // the object stays usable with parent already set.
      MessageBundle.findComponent(this.getJMenuBar(), "help").setVisible(false);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * override reset. Does nothing while an upload or download is in progress.
   */
  protected void resetDialog() {
    // An operation state of 2 means an upload or download is running; the reset is skipped so that
    // transfer is not torn down.
    if (getOperationState() == 2) // return if Up/Down is in progress
      return;

    // The parent is told first, then the local status dialog and data are cleared.
    this.parent.closeCustomStringManager(); // let the parent close the
    // custom string manager

    if (statusDialog != null) {
      statusDialog.setVisible(false);
      statusDialog = null;
    }

    // reset all the data
    resetData();

    // reset application
    resetApplication();
  }

  /**
   * apply selection of everything and cleanup.
   * 
   * @param isCloseDialog
   *          passed on to the selection check
   */
  private void applySelection(boolean isCloseDialog) {

    // When confirmSelection returns false, the parent closes the manager; when it returns true,
    // nothing more happens here.
    if (confirmSelection(isCloseDialog)) {
      // printer is selected
    } else {
      // no printer selected, let the parent close the manager
      this.parent.closeCustomStringManager();
    }
  }

  /**
   * cancel selection of everything and cleanup.
   */
  public void cancelSelection() {

    applySelection(false);
  }

  /**
   * Choose the printer to download from
   */
  protected PrinterConnection getDownSelection() {
    PrinterConnection pmD = null;
    JCheckBoxMenuItem m = ((JCheckBoxMenuItem) MessageBundle.findComponent(menuBar,
        "jcbDownUseLastSelected"));
    // The remembered printer is reused only when "use last selected" is checked and the printer is
    // not the "PAA_Dummy" placeholder; otherwise the user picks one. Only a successful pick is
    // remembered.
    if (m.getState() == true && lastDownPrinter != null
        && !lastDownPrinter.getName().equals("PAA_Dummy")) {
      // We have the information perform the autodownload
      pmD = this.parent.attachPrinterByName(lastDownPrinter.getName());
    } else {
      // Make the user choose a printer
      pmD = this.parent.chooseAndAttachPrinter(this);
      if (pmD != null)
        lastDownPrinter = pmD.getProperties();
    }
    return pmD;

  }

  /**
   * Choose the printer to upload to
   */
  protected PrinterConnection getUpSelection() {
    PrinterConnection pmU = null;
    JCheckBoxMenuItem m = ((JCheckBoxMenuItem) MessageBundle.findComponent(menuBar,
        "jcbUpUseLastSelected"));
    // This follows the same rule as getDownSelection, but uses the upload menu item and the last
    // upload printer.
    if (m.getState() == true && lastUpPrinter != null
        && !lastUpPrinter.getName().equals("PAA_Dummy")) {
      // We have the information perform the autoupload
      pmU = this.parent.attachPrinterByName(lastUpPrinter.getName());
    } else {
      // Make the user choose a printer
      pmU = this.parent.chooseAndAttachPrinter(this);
      if (pmU != null)
        lastUpPrinter = pmU.getProperties();
    }
    return pmU;

  }

}

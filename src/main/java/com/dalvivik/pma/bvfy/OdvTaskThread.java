/*
 * Runs one printer-list task off the event thread, chosen by the action string given at
 * construction, which also names the thread. run reads the selected rows once, then runs one
 * branch. Branches read and change the frame's shared model, report generator and report file
 * fields. Printers move through string states: collecting, stopped, loading, genReport and closed.
 * Each path ends the while loop after one pass, and long loops poll the frame's terminate flag
 * through isCancelRequested so a global stop cuts them short.
 */
package com.dalvivik.pma.bvfy;

import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.util.FileHandler;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 *	This class encapsulates the implementation of the many ODV tasks, which are
 *  executed in a separate thread.
 */
public class OdvTaskThread extends java.lang.Thread {
	
	/**
	 * Loop flag for run; cleared by requestStop, or when isCancelRequested sees the frame's
	 * terminate flag.
	 */
	boolean running=true;
	String action="";
    final OdvPrintersFrame printersFrame;
	
	public OdvTaskThread(OdvPrintersFrame printersFrame, String action) {
        super(action);
        this.printersFrame = printersFrame;
		this.action=action;
	}
	
	public OdvTaskThread(OdvPrintersFrame printersFrame, Runnable r, String action) {
        super(r,action);
        this.printersFrame = printersFrame;
		this.action=action;
	}

	/**
	 * Also clears running when the frame's terminate flag is set, so a cancel seen inside a branch
	 * ends the outer loop too.
	 */
	public boolean isCancelRequested() {
		if (printersFrame.isTerminateAllActions()) running=false;
		return printersFrame.isTerminateAllActions();
	}
	
	public void requestStop() {
		running=false;
	}
	
	@Override
	public void run() {
		// The selection is read once, so rows selected after the task starts are ignored; every
		// later branch indexes the model through this snapshot.
		int[] idx = printersFrame.getSelectedRows();
		while (running) {
			if (action.equals("addOdvPtrs")) {
				Vector printers = OdvPrintersFrame.pdb.getSelections(2);
				// Stops adding at the first cancel seen; printers already loaded stay in the
				// model.
				for (int i=0; i<printers.size() && isCancelRequested() == false; i++) {
					printersFrame.odvModel.load( printersFrame.odvModel.findPrinterIndex((PrinterTree)printers.get(i)) );
				}			
				// The save runs even when the loop was cut short, so a partial add is persisted.
				try {
					printersFrame.save();
				}
				catch (IOException ex) {
				}
				requestStop();
			}
			else if (action.equals("viewData")) {
				// Only the first selected row is viewed.
				OdvPrinter p = printersFrame.odvModel.get(idx[0]);
				if ( p.getState().equals("collecting") || p.getState().equals("stopped") ) {
					// Any open data window is closed first; when an external database is open no
					// new one is made, so no data window remains open.
					if (printersFrame.odvDataFrame != null) printersFrame.odvDataFrame.close();
					if (printersFrame.isExtDbOpen()==false) printersFrame.odvDataFrame = new BarcodeVerificationFrame(printersFrame.frame, p);
				}
				else if ( p.getState().equals("genReport") ) {
					JOptionPane.showMessageDialog(printersFrame.frame,OdvPrintersFrame.resources.getMessage("rptsInProgress"),
							OdvPrintersFrame.resources.getTitle("inProgress"),JOptionPane.WARNING_MESSAGE);
				}
				else if ( p.getState().equals("loading") ) {
					JOptionPane.showMessageDialog(printersFrame.frame,OdvPrintersFrame.resources.getMessage("loadInProgress"),
							OdvPrintersFrame.resources.getTitle("inProgress"),JOptionPane.WARNING_MESSAGE);
				}
				requestStop();
			}
			else {
				// Every branch below works on the selection; with none, the error is shown and
				// break leaves the loop at once.
				if (idx.length <= 0) {
					JOptionPane.showMessageDialog(printersFrame.frame,OdvPrintersFrame.resources.getMessage("selectAnyPrinter"),
							OdvPrintersFrame.resources.getTitle("error"),JOptionPane.ERROR_MESSAGE);
					break;
				}
				if (action.equals("removeOdvPtrs")) {
					int i;
					// Walking from the last selected entry down means, for an ascending idx,
					// removing a row never shifts the index of one still to be removed.
					for (i=idx.length-1; i>=0 && isCancelRequested() == false; --i) {
						OdvPrinter p = printersFrame.odvModel.get(idx[i]);
						// A printer still loading is saved, and one in a report run closes the
						// shared generator, before its row is ended.
						if (p.getState().equals("loading")) {
							p.save();
						}
						else if (p.getState().equals("genReport")) {
							printersFrame.rptgen.close();
							p.setState("closed");
						}
						printersFrame.odvModel.end(idx[i]);
					}
					// Rows are removed later on the event thread, using only the rows of idx that
					// were ended above.
					final int[] endedIdx = idx;
					// The loop leaves i at the last entry it did not end, so firstEnded marks
					// where the ended entries begin. With idx {2,5,7} and a cancel seen before
					// idx[0], i=0 and firstEnded=1, so rows 7 and then 5 are removed. With no
					// cancel, i=-1 and all rows go.
					final int firstEnded = i+1;
					// Removal is posted to the event thread, which is where Swing reads the table
					// model.
					SwingUtilities.invokeLater(new Runnable() {
						int[] idx = endedIdx;
						public void run() {
							for (int i=idx.length-1; i>=firstEnded; --i) {
								OdvTaskThread.this.printersFrame.odvModel.remove(idx[i]);
							}
						}
					});
				}
				else if (action.equals("reportParms")) {
					Vector<Object> odvSelections = new Vector<Object>();
					// Any previous generator is disposed before a new one replaces it on the
					// frame.
					if (printersFrame.rptgen != null) printersFrame.rptgen.dispose();
					// Takes every row in the model, not only the selection; a cancel shortens the
					// list.
					for (int i=0; i<printersFrame.odvModel.getRowCount() && isCancelRequested() == false; i++) {
						odvSelections.add(printersFrame.odvModel.get(i));
					}
					printersFrame.rptgen = new OdvReportGenerator(printersFrame.frame,odvSelections);
					// This branch only builds the generator with init(true); no report is written
					// here.
					printersFrame.rptgen.init(true);
				}
				else if (action.equals("genAllReports")) {
					Vector<OdvPrinter> odvSelections = new Vector<OdvPrinter>();
					boolean hasError = false;
					for (int i=0; i<printersFrame.odvModel.getRowCount() && isCancelRequested() == false; i++) {
						OdvPrinter p = printersFrame.odvModel.get(i);
						// One row in the wrong state stops the whole batch; rows already marked
						// genReport before the break go back to stopped.
						if (p.getState().equals("collecting") || p.getState().equals("loading") || p.getState().equals("closed")) {
							JOptionPane.showMessageDialog(printersFrame.frame,OdvPrintersFrame.resources.getMessage("wrongStatus"),
									OdvPrintersFrame.resources.getTitle("error"),JOptionPane.ERROR_MESSAGE);
							hasError=true;
							break;
						}
						else if (p.getState().equals("genReport")) {
							JOptionPane.showMessageDialog(printersFrame.frame,OdvPrintersFrame.resources.getMessage("rptsInProgress"),
									OdvPrintersFrame.resources.getTitle("inProgress"),JOptionPane.WARNING_MESSAGE);
							hasError=true;
							break;
						}
						// Marking each row genReport as it is gathered makes it look busy to any
						// other task that checks its state.
						p.setState("genReport");
						odvSelections.add(p);
					}
					// Runs only when hasError is set, undoing the marks on rows gathered before
					// the failing one.
					for (int i=0; hasError && i<odvSelections.size(); i++) {
						odvSelections.get(i).setState("stopped");
					}
					// A cancel during the scan is not an error, so a report is still made from the
					// rows gathered so far.
					if (hasError==false) {
						// An existing generator is reused with the new printer list; otherwise one
						// is built and kept on the frame for later tasks.
						if (printersFrame.rptgen != null) {
							printersFrame.rptgen.updatePtrs(odvSelections);
							printersFrame.rptgen.createReport(false);
							JOptionPane.showMessageDialog(printersFrame.frame,OdvPrintersFrame.resources.getMessage("reportCreated")+printersFrame.reportFileDir
									+"\ncalled "+printersFrame.reportFileName,OdvPrintersFrame.resources.getTitle("reportDone"),JOptionPane.INFORMATION_MESSAGE);
						}
						else {
							printersFrame.rptgen = new OdvReportGenerator(printersFrame.frame,odvSelections);
							printersFrame.rptgen.init(false);
							printersFrame.rptgen.createReport(false);
							JOptionPane.showMessageDialog(printersFrame.frame,OdvPrintersFrame.resources.getMessage("reportCreated")+printersFrame.reportFileDir
									+"\ncalled "+printersFrame.reportFileName,OdvPrintersFrame.resources.getTitle("reportDone"),JOptionPane.INFORMATION_MESSAGE);
						}		
						// Rows go back to stopped once the report is written; this loop also halts
						// on cancel.
						for (int i=0; i<odvSelections.size() && isCancelRequested() == false; i++) {
							odvSelections.get(i).setState("stopped");
						}
					}
				}
				else if (action.equals("genSelReports")) {
					Vector<OdvPrinter> odvSelections = new Vector<OdvPrinter>();
					boolean hasError = false;
					// Same state checks and rollback as genAllReports, but only over the selected
					// rows.
					for (int i=0; i<idx.length && isCancelRequested() == false; i++) {
						OdvPrinter p = printersFrame.odvModel.get(idx[i]);
						if (p.getState().equals("collecting") || p.getState().equals("loading") || p.getState().equals("closed")) {
							JOptionPane.showMessageDialog(printersFrame.frame,OdvPrintersFrame.resources.getMessage("wrongStatus"),
									OdvPrintersFrame.resources.getTitle("error"),JOptionPane.ERROR_MESSAGE);
							hasError=true;
							break;
						}
						else if (p.getState().equals("genReport")) {
							JOptionPane.showMessageDialog(printersFrame.frame,OdvPrintersFrame.resources.getMessage("rptsInProgress"),
									OdvPrintersFrame.resources.getTitle("inProgress"),JOptionPane.WARNING_MESSAGE);
							hasError=true;
							break;
						}
						p.setState("genReport");
						odvSelections.add(p);
					}
					for (int i=0; hasError && i<odvSelections.size(); i++) {
						odvSelections.get(i).setState("stopped");
					}
					if (hasError==false) {
						if (printersFrame.rptgen != null) {
							printersFrame.rptgen.updatePtrs(odvSelections);
							printersFrame.rptgen.createReport(false);
							JOptionPane.showMessageDialog(printersFrame.frame,OdvPrintersFrame.resources.getMessage("reportCreated")+printersFrame.reportFileDir+"\ncalled "
									+printersFrame.reportFileName,OdvPrintersFrame.resources.getTitle("reportDone"),JOptionPane.INFORMATION_MESSAGE);
						}
						else {
							printersFrame.rptgen = new OdvReportGenerator(printersFrame.frame,odvSelections);
							printersFrame.rptgen.init(false);
							printersFrame.rptgen.createReport(false);
							JOptionPane.showMessageDialog(printersFrame.frame,OdvPrintersFrame.resources.getMessage("reportCreated")+printersFrame.reportFileDir+"\ncalled "
									+printersFrame.reportFileName,OdvPrintersFrame.resources.getTitle("reportDone"),JOptionPane.INFORMATION_MESSAGE);
						}
						for (int i=0; i<odvSelections.size() && isCancelRequested() == false; i++) {
							odvSelections.get(i).setState("stopped");
						}
					}
				}
				else if (action.equals("genSimpleReport")) {
					Vector<OdvPrinter> odvSelections = new Vector<OdvPrinter>();
					boolean hasError = false;
					// Selected rows are checked and marked the same way as in genSelReports.
					for (int i=0; i<idx.length && isCancelRequested() == false; i++) {
						OdvPrinter p = printersFrame.odvModel.get(idx[i]);
						if (p.getState().equals("collecting") || p.getState().equals("loading") || p.getState().equals("closed")) {
							JOptionPane.showMessageDialog(printersFrame.frame,OdvPrintersFrame.resources.getMessage("wrongStatus"),
									OdvPrintersFrame.resources.getTitle("error"),JOptionPane.ERROR_MESSAGE);
							hasError=true;
							break;
						}
						else if (p.getState().equals("genReport")) {
							JOptionPane.showMessageDialog(printersFrame.frame,OdvPrintersFrame.resources.getMessage("rptsInProgress"),
									OdvPrintersFrame.resources.getTitle("inProgress"),JOptionPane.WARNING_MESSAGE);
							hasError=true;
							break;
						}
						p.setState("genReport");
						odvSelections.add(p);
					}
					for (int i=0; hasError && i<odvSelections.size(); i++) {
						odvSelections.get(i).setState("stopped");
					}
					if (hasError==false) {
						// The chooser opens in the last report directory, with the last text
						// report name filled in.
						FileHandler.setCurrentDirectory(printersFrame.reportFileDir);
						FileHandler reportFileChooser = new FileHandler("txt", OdvPrintersFrame.resources.getTitle("odvTextFile"));
						reportFileChooser.setApproveButtonToolTipText(OdvPrintersFrame.resources.getLabel("createTxtRpt"));
						reportFileChooser.setDialogTitle(OdvPrintersFrame.resources.getTitle("chooseRptFile"));
						reportFileChooser.setFileName(printersFrame.reportTxtFileName);
						int choice = reportFileChooser.showDialog(printersFrame.frame,OdvPrintersFrame.resources.getLabel("ok"));
						// Any other choice skips the report, but the rows are still reset to
						// stopped below.
						if (choice == FileHandler.APPROVE_OPTION) {
							// save file name
							printersFrame.reportTxtFileName = reportFileChooser.getSelectedFile().getName();
							// getParent drops the trailing separator, so one is added. With '/' as
							// separator, a chosen file with parent R and name x.txt gives dir R/
							// and path R/x.txt.
							printersFrame.reportFileDir = reportFileChooser.getSelectedFile().getParent()+File.separatorChar;
							printersFrame.reportCompletePath = printersFrame.reportFileDir+printersFrame.reportTxtFileName;				
							if (printersFrame.rptgen != null) {
								printersFrame.rptgen.updatePtrs(odvSelections);
								// The text report passes true to createReport, where the other
								// report branches pass false.
								printersFrame.rptgen.createReport(true);
								JOptionPane.showMessageDialog(printersFrame.frame,OdvPrintersFrame.resources.getMessage("reportCreated")+printersFrame.reportFileDir+"\ncalled "
										+printersFrame.reportTxtFileName,OdvPrintersFrame.resources.getTitle("reportDone"),JOptionPane.INFORMATION_MESSAGE);
							}
							else {
								printersFrame.rptgen = new OdvReportGenerator(printersFrame.frame,odvSelections);
								printersFrame.rptgen.init(false);
								printersFrame.rptgen.createReport(true);
								JOptionPane.showMessageDialog(printersFrame.frame,OdvPrintersFrame.resources.getMessage("reportCreated")+printersFrame.reportFileDir+"\ncalled "
										+printersFrame.reportTxtFileName,OdvPrintersFrame.resources.getTitle("reportDone"),JOptionPane.INFORMATION_MESSAGE);
							}		
						}
						for (int i=0; i<odvSelections.size() && isCancelRequested() == false; i++) {
							odvSelections.get(i).setState("stopped");
						}
					}
				}
				else if (action.equals("selReportParms")) {
					// In EPC data utility mode only one row may be chosen; return ends run
					// directly rather than through the loop flag.
					if (printersFrame.isEpcDataUtility() && idx.length > 1) {
						JOptionPane.showMessageDialog(printersFrame.frame,OdvPrintersFrame.resources.getMessage("onlyOneAllowed"),
								OdvPrintersFrame.resources.getTitle("error"),JOptionPane.ERROR_MESSAGE);
						return;
					}
					Vector<Object> odvSelections = new Vector<Object>();
					if (printersFrame.rptgen != null) printersFrame.rptgen.dispose();
					if (printersFrame.isEpcDataUtility()) {
						// In that mode only the first selected row is used; otherwise every
						// selected row is passed.
						odvSelections.add(printersFrame.odvModel.get(idx[0]));
					}
					else {
						for (int i=0; i<idx.length; i++) odvSelections.add(printersFrame.odvModel.get(idx[i]));
					}
					printersFrame.rptgen = new OdvReportGenerator(printersFrame.frame,odvSelections);
					printersFrame.rptgen.init(true);
				}
				// user has requested the file properties dialog box.
				else if (action.equals("selDataCaptureFile")) {
					OdvPrinter p = printersFrame.odvModel.get(idx[0]);
					String eventDesc="";
					// A printer still collecting is refused; its file can change only once
					// collection has stopped.
					if (p.getState().equals("collecting")) {
						JOptionPane.showMessageDialog(printersFrame.frame,OdvPrintersFrame.resources.getMessage("stopCollection"),
								OdvPrintersFrame.resources.getTitle("error"),JOptionPane.ERROR_MESSAGE);
					}
					else { 
						// As in removal, loading data is saved and a report run is closed before
						// the dialog opens.
						if (p.getState().equals("loading")) {
							p.save();
						}
						else if (p.getState().equals("genReport")) {
							printersFrame.rptgen.close();
							p.setState("closed");
						}
						String title = OdvPrintersFrame.resources.getTitle("dvEPCFileProperties");
						OdvFilePropsDialog propsDialog = new OdvFilePropsDialog(printersFrame.frame, title, printersFrame.allowRfid);
						propsDialog.setFilename(p.getOdvFilename());
						propsDialog.setVisible(true);
						// Nothing changes when the dialog is not valid or the name is unchanged.
						if (propsDialog.isValid()) {
							if (p.getOdvFilename().equals(propsDialog.getFilename()) == false) {
								// clear out any old data
								p.save();
								// The new name is set between saving the old data and loading, so
								// load reads the newly chosen file.
								p.setOdvFilename(propsDialog.getFilename());
								p.load();
							}
						}
					}
				}
			}
			// Reached by every branch that did not break or return, so the loop body runs only
			// once.
			requestStop();
		}
	}
}

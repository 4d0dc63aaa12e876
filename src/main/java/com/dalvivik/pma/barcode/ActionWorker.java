/*
 * Runs one user-requested action on the ODV printers frame away from the UI thread, chosen by the
 * action string: adding printers, viewing data, removing printers, setting report parameters,
 * generating reports, or changing a verifier's capture file. The owner frame is shared state: its
 * table model, selection, resources, report generator and report file fields are read and updated
 * here. Most actions need at least one selected row and check each verifier's state before acting.
 * Every branch ends with cancel, break or return, so the loop body runs once per thread.
 */
package com.dalvivik.pma.barcode;

import com.dalvivik.pma.bvfy.BarcodeVerificationFrame;
import com.dalvivik.pma.bvfy.OdvPrinter;
import com.dalvivik.pma.bvfy.OdvPrintersFrame;
import com.dalvivik.pma.bvfy.OdvReportGenerator;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ExtensionFileChooser;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ActionWorker extends Thread {
	/**
	 * Loop flag for run; cleared by cancel and also by isCancelled when the owner requests that
	 * all actions terminate.
	 */
	boolean running = true;
	/**
	 * Dispatch key compared in run; it is also used as the thread name.
	 */
	String action = "";

	/**
	 * Frame that supplies the model, selection, message resources and the shared report generator
	 * this worker reads and replaces.
	 */
	final OdvPrintersFrame owner;

	/**
	 * Constructor
	 *
	 */
	public ActionWorker(OdvPrintersFrame owner, String action) {
		// The action string doubles as the thread name.
		super(action);
		this.owner = owner;
		this.action = action;
	}

	/**
	 * Constructor
	 *
	 */
	public ActionWorker(OdvPrintersFrame owner, Runnable target, String action) {
		super(target, action);
		this.owner = owner;
		this.action = action;
	}

	public boolean isCancelled() {
		// Mirrors the owner's terminate-all flag into running, so a global stop also ends the
		// outer loop, not just the inner loops that poll this method.
		if (owner.isTerminateAllActions()) {
			running = false;
		}
		return owner.isTerminateAllActions();
	}

	public void cancel() {
		running = false;
	}

	@Override
	public void run() {
		// The selection is captured once at start; later selection changes in the table do not
		// affect this run.
		int[] selRows = owner.getSelectedRows();

		while (running) {

			// This action works from the product database selections rather than the table
			// selection, so it is handled before the empty-selection check.
			if (action.equals("addOdvPtrs")) {
				Vector printers = ProductFrame.getPdb().getSelections(2);
				for (int i = 0; i < printers.size() && !isCancelled(); i++) {
					// Each selected printer tree is mapped to its model index and loaded; a cancel
					// stops the loop but the save below still runs.
					owner.odvModel.load(owner.odvModel.findPrinterIndex((PrinterTree) printers.get(i)));
				}
				try {
					// Persists the model after loading; a failure is only reported in a dialog and
					// the worker still ends.
					owner.save();
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(owner, ex.toString(),
							owner.resources.getCaption("error"), JOptionPane.ERROR_MESSAGE);
				}
				cancel();
			} else if (action.equals("viewData")) {
				// Requires at least one selected row; an empty selection shows an error and ends
				// the run.
				if (selRows.length == 0) {
					JOptionPane.showMessageDialog(owner,
							owner.resources.getMessage("selectAnyPrinter"),
							owner.resources.getCaption("error"), JOptionPane.ERROR_MESSAGE);
					break;
				}
				// Only the first selected row is used.
				OdvPrinter bcverf = owner.odvModel.get(selRows[0]);
				if (bcverf.getState().equals("collecting") || bcverf.getState().equals("stopped")) {
					// Any open data frame is closed first, so at most one is kept on the owner; a
					// new one is opened only when no external database is open.
					if (owner.odvDataFrame != null) {
						owner.odvDataFrame.close();
					}
					if (!owner.isExtDbOpen()) {
						owner.odvDataFrame = new BarcodeVerificationFrame(owner, bcverf);
					}
				} else if (bcverf.getState().equals("genReport")) {
					JOptionPane.showMessageDialog(owner,
							owner.resources.getMessage("rptsInProgress"),
							owner.resources.getCaption("inProgress"), JOptionPane.WARNING_MESSAGE);
				} else if (bcverf.getState().equals("loading")) {
					JOptionPane.showMessageDialog(owner,
							owner.resources.getMessage("loadInProgress"),
							owner.resources.getCaption("inProgress"), JOptionPane.WARNING_MESSAGE);
				}
				// Other states, and the genReport and loading warnings, just end the run.
				cancel();
			} else if (selRows.length > 0) {
				if (action.equals("removeOdvPtrs")) {
					// Walks the selection from the last row to the first; a verifier that is
					// loading is saved and one generating a report has the shared generator closed
					// and is marked closed before the model ends it.
					for (int i = selRows.length - 1; i >= 0 && !isCancelled(); i--) {
						OdvPrinter bcVer = owner.odvModel.get(selRows[i]);
						if (bcVer.getState().equals("loading")) {
							bcVer.save();
						} else if (bcVer.getState().equals("genReport")) {
							owner.rptgen.close();
							bcVer.setState("closed");
						}
						owner.odvModel.end(selRows[i]);
					}
					// remove records visually from bottom to top
					SwingUtilities.invokeLater(new Runnable() {
						// This initializer runs when the Runnable is created, on the worker
						// thread, so it reads the selection at that moment rather than on the
						// event thread.
						int[] rows = owner.getSelectedRows();

						public void run() {
							// Removes highest indices first so lower ones are not shifted; for
							// rows {1, 3}, removing row 1 first would move old row 3 to index 2.
							for (int i = rows.length - 1; i >= 0; i--) {
								owner.odvModel.remove(rows[i]);
							}
						}
					});
				} else if (action.equals("reportParms")) {
					// Uses every row in the model, not only the selection, although a non-empty
					// selection is still needed to reach this branch.
					Vector runRecs = new Vector();
					if (owner.rptgen != null) {
						// The previous generator is disposed before a new one replaces it on the
						// owner.
						owner.rptgen.dispose();
					}
					for (int i = 0; i < owner.odvModel.getRowCount() && !isCancelled(); i++) {
						runRecs.add(owner.odvModel.get(i));
					}
					owner.rptgen = new OdvReportGenerator(owner, runRecs);
					owner.rptgen.init(true);
				} else if (action.equals("genAllReports")) {
					Vector runRecs = new Vector();
					OdvPrinter bcVer;
					// Set when any verifier blocks the batch; drives the rollback and skips report
					// creation.
					boolean err = false;
					for (int i = 0; i < owner.odvModel.getRowCount() && !isCancelled(); i++) {
						bcVer = owner.odvModel.get(i);
						// Any verifier that is collecting, loading or closed stops the whole
						// batch; verifiers already switched to genReport before the break are
						// set back to stopped.
						if (bcVer.getState().equals("collecting") || bcVer.getState().equals("loading") || bcVer.getState().equals("closed")) {
							JOptionPane.showMessageDialog(
									owner, owner.resources.getMessage("wrongStatus"),
									owner.resources.getCaption("error"),
									JOptionPane.ERROR_MESSAGE);
							err = true;
							break;
						} else if (bcVer.getState().equals("genReport")) {
							JOptionPane.showMessageDialog(owner,
									owner.resources.getMessage("rptsInProgress"),
									owner.resources.getCaption("inProgress"), JOptionPane.WARNING_MESSAGE);
							err = true;
							break;
						} else {
							bcVer.setState("genReport");
							runRecs.add(bcVer);
						}
					}
					// Rollback: verifiers already switched to genReport are set back to stopped.
					if (err) {
						for (int i = 0; i < runRecs.size(); i++) {
							((OdvPrinter) runRecs.get(i)).setState("stopped");
						}
					}
					if (!err) {
						// An existing generator is reused by handing it the new verifier list;
						// otherwise one is created and initialised with false, unlike the
						// parameter branches that pass true.
						if (owner.rptgen != null) {
							owner.rptgen.updatePtrs(runRecs);
							owner.rptgen.createReport(false);
							JOptionPane.showMessageDialog(owner,
									owner.resources.getMessage("reportCreated") + owner.reportFileDir +
									"\ncalled " + owner.reportFileName,
									owner.resources.getCaption("reportDone"),
									JOptionPane.INFORMATION_MESSAGE);
						} else {
							owner.rptgen = new OdvReportGenerator(owner, runRecs);
							owner.rptgen.init(false);
							owner.rptgen.createReport(false);
							JOptionPane.showMessageDialog(owner,
									owner.resources.getMessage("reportCreated") + owner.reportFileDir +
									"\ncalled " + owner.reportFileName,
									owner.resources.getCaption("reportDone"),
									JOptionPane.INFORMATION_MESSAGE);
						}
						// After the report, verifiers return to stopped; a cancel stops this loop,
						// so verifiers after that point keep the genReport state.
						for (int i = 0; i < runRecs.size() && !isCancelled(); i++) {
							((OdvPrinter) runRecs.get(i)).setState("stopped");
						}
					}
				} else if (action.equals("genSelReports")) {
					// Same checks and rollback as genAllReports, but limited to the selected rows.
					Vector runRecs = new Vector();
					boolean err = false;
					for (int i = 0; i < selRows.length && !isCancelled(); i++) {
						OdvPrinter bcVer = owner.odvModel.get(selRows[i]);
						if (bcVer.getState().equals("collecting") || bcVer.getState().equals("loading") || bcVer.getState().equals("closed")) {
							JOptionPane.showMessageDialog(
									owner, owner.resources.getMessage("wrongStatus"),
									owner.resources.getCaption("error"),
									JOptionPane.ERROR_MESSAGE);
							err = true;
							break;
						} else if (bcVer.getState().equals("genReport")) {
							JOptionPane.showMessageDialog(owner,
									owner.resources.getMessage("rptsInProgress"),
									owner.resources.getCaption("inProgress"), JOptionPane.WARNING_MESSAGE);
							err = true;
							break;
						} else {
							bcVer.setState("genReport");
							runRecs.add(bcVer);
						}
					}
					if (err) {
						for (int i = 0; i < runRecs.size(); i++) {
							((OdvPrinter) runRecs.get(i)).setState("stopped");
						}
					}
					if (!err) {
						if (owner.rptgen != null) {
							owner.rptgen.updatePtrs(runRecs);
							owner.rptgen.createReport(false);
							JOptionPane.showMessageDialog(owner,
									owner.resources.getMessage("reportCreated") + owner.reportFileDir +
									"\ncalled " + owner.reportFileName,
									owner.resources.getCaption("reportDone"),
									JOptionPane.INFORMATION_MESSAGE);
						} else {
							owner.rptgen = new OdvReportGenerator(owner, runRecs);
							owner.rptgen.init(false);
							owner.rptgen.createReport(false);
							JOptionPane.showMessageDialog(owner,
									owner.resources.getMessage("reportCreated") + owner.reportFileDir +
									"\ncalled " + owner.reportFileName,
									owner.resources.getCaption("reportDone"),
									JOptionPane.INFORMATION_MESSAGE);
						}
						for (int i = 0; i < runRecs.size() && !isCancelled(); i++) {
							((OdvPrinter) runRecs.get(i)).setState("stopped");
						}
					}
				} else if (action.equals("genSimpleReport")) {
					// Same state checks as the other report branches, then asks for a text file
					// before calling createReport with true.
					Vector runRecs = new Vector();
					boolean err = false;
					for (int i = 0; i < selRows.length && !isCancelled(); i++) {
						OdvPrinter bcVer = owner.odvModel.get(selRows[i]);
						if (bcVer.getState().equals("collecting") || bcVer.getState().equals("loading") || bcVer.getState().equals("closed")) {
							JOptionPane.showMessageDialog(
									owner, owner.resources.getMessage("wrongStatus"),
									owner.resources.getCaption("error"),
									JOptionPane.ERROR_MESSAGE);
							err = true;
							break;
						} else if (bcVer.getState().equals("genReport")) {
							JOptionPane.showMessageDialog(owner,
									owner.resources.getMessage("rptsInProgress"),
									owner.resources.getCaption("inProgress"), JOptionPane.WARNING_MESSAGE);
							err = true;
							break;
						} else {
							bcVer.setState("genReport");
							runRecs.add(bcVer);
						}
					}
					if (err) {
						for (int i = 0; i < runRecs.size(); i++) {
							((OdvPrinter) runRecs.get(i)).setState("stopped");
						}
					}
					if (!err) {
						// The chooser starts in the last report directory and offers the last text
						// report name.
						ExtensionFileChooser.setCurrentDir(owner.reportFileDir);
						ExtensionFileChooser fchooser =
								new ExtensionFileChooser("txt", owner.resources.getCaption("odvTextFile"));
						fchooser.setApproveButtonToolTipText(
								owner.resources.getText("createTxtRpt"));
						fchooser.setDialogTitle(owner.resources.getCaption("chooseRptFile"));
						fchooser.setFileName2(owner.reportTxtFileName);
						if (fchooser.showDialog(owner, owner.resources.getText("ok")) == JFileChooser.APPROVE_OPTION) {
							// Choosing /tmp/a.txt gives reportTxtFileName "a.txt", reportFileDir
							// "/tmp/" (parent plus separator) and reportCompletePath "/tmp/a.txt".
							owner.reportTxtFileName = fchooser.getSelectedFile().getName();
							owner.reportFileDir = fchooser.getSelectedFile().getParent() + File.separatorChar;
							owner.reportCompletePath = owner.reportFileDir + owner.reportTxtFileName;
							if (owner.rptgen != null) {
								owner.rptgen.updatePtrs(runRecs);
								owner.rptgen.createReport(true);
								JOptionPane.showMessageDialog(owner,
										owner.resources.getMessage("reportCreated") + owner.reportFileDir +
										"\ncalled " + owner.reportTxtFileName,
										owner.resources.getCaption("reportDone"),
										JOptionPane.INFORMATION_MESSAGE);
							} else {
								owner.rptgen = new OdvReportGenerator(owner, runRecs);
								owner.rptgen.init(false);
								owner.rptgen.createReport(true);
								JOptionPane.showMessageDialog(owner,
										owner.resources.getMessage("reportCreated") + owner.reportFileDir +
										"\ncalled " + owner.reportTxtFileName,
										owner.resources.getCaption("reportDone"),
										JOptionPane.INFORMATION_MESSAGE);
							}
						}
						// Runs even when the chooser is dismissed, so verifiers return to stopped
						// with no report made.
						for (int i = 0; i < runRecs.size() && !isCancelled(); i++) {
							((OdvPrinter) runRecs.get(i)).setState("stopped");
						}
					}
				} else if (action.equals("selReportParms")) {
					// In EPC data utility mode only one verifier may be selected; return ends the
					// thread directly.
					if (owner.isEpcDataUtility() && selRows.length > 1) {
						JOptionPane.showMessageDialog(
								owner, owner.resources.getMessage("onlyOneAllowed"),
								owner.resources.getCaption("error"),
								JOptionPane.ERROR_MESSAGE);
						return;
					} else {
						Vector runRecs = new Vector();
						if (owner.rptgen != null) {
							owner.rptgen.dispose();
						}
						// In EPC mode only the first selected verifier is passed to the generator;
						// otherwise all selected ones are.
						if (owner.isEpcDataUtility()) {
							runRecs.add(owner.odvModel.get(selRows[0]));
						} else {
							for (int i = 0; i < selRows.length; i++) {
								runRecs.add(owner.odvModel.get(selRows[i]));
							}
						}
						owner.rptgen = new OdvReportGenerator(owner, runRecs);
						owner.rptgen.init(true);
					}
				} else if (action.equals("selDataCaptureFile")) {
					// Works on the first selected verifier only; it must not be collecting.
					OdvPrinter bcVer = owner.odvModel.get(selRows[0]);
					if (bcVer.getState().equals("collecting")) {
						JOptionPane.showMessageDialog(
								owner, owner.resources.getMessage("stopCollection"),
								owner.resources.getCaption("error"),
								JOptionPane.ERROR_MESSAGE);
					} else {
						String dlgTitle = "";
						// Before the dialog, a loading verifier is saved and one in genReport has
						// the shared generator closed and is marked closed.
						if (bcVer.getState().equals("loading")) {
							bcVer.save();
						} else if (bcVer.getState().equals("genReport")) {
							owner.rptgen.close();
							bcVer.setState("closed");
						}
						dlgTitle = owner.resources.getCaption("dvEPCFileProperties");
						CaptureFileDialog captFileDlg = new CaptureFileDialog(owner, dlgTitle, owner.allowRfid);
						captFileDlg.setFileName(bcVer.getOdvFilename());
						captFileDlg.setVisible(true);
						if (captFileDlg.isValid()) {
							// Only a changed name triggers save of the current data, the switch to
							// the new file name, and a load from it.
							if (!bcVer.getOdvFilename().equals(captFileDlg.getFileName())) {
								bcVer.save();
								bcVer.setOdvFilename(captFileDlg.getFileName());
								bcVer.load();
							}
						}
					}
				}
			} else {
				// Any other action with an empty selection shows an error and ends the run.
				JOptionPane.showMessageDialog(owner,
						owner.resources.getMessage("selectAnyPrinter"),
						owner.resources.getCaption("error"), JOptionPane.ERROR_MESSAGE);
				break;
			}
			// Ends the loop after the single pass.
			cancel();
		}
	}
}

/*
 * Runs one printer-list command from the frame on a background thread, with the command string
 * given at construction choosing the branch. run reads the frame's selected rows once and then
 * enters a loop whose body finishes after a single pass, because every branch breaks, returns, or
 * reaches stopWork at the bottom. The branches add or remove printer entries, open the data view,
 * build or run report generators, or swap an entry's capture file. They read and write the frame's
 * shared table model, report generator, data frame and report path fields. Cancellation is polled
 * through isCancelled inside the per-entry loops.
 */
package com.dalvivik.pma.dbbacklog;

import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

//////////////////////////////////////////////////////////////////////////////////////////////////
//
//  class ActionWorker
//
//////////////////////////////////////////////////////////////////////////////////////////////////

public class ActionWorker extends Thread {
   /**
    * Loop guard for run, cleared either by stopWork or by isCancelled once the frame reports
    * cancellation.
    */
   boolean running;
   /**
    * Selects the branch in run by equals. A name that matches no branch does nothing beyond the
    * empty-selection check.
    */
   String command;
   /**
    * Shared frame whose model, report generator, data frame and report file fields this worker
    * reads and replaces.
    */
   final OdvPrintersFrame printersFrame;

    public ActionWorker(final OdvPrintersFrame printersFrame, String command) {
        // The command also becomes the thread's name.
        super(command);
        this.printersFrame = printersFrame;
      this.running = true;
      this.command = "";
      this.command = command;
   }

    public ActionWorker(final OdvPrintersFrame printersFrame, Runnable target, String command) {
        super(target, command);
        this.printersFrame = printersFrame;
      this.running = true;
      this.command = "";
      this.command = command;
   }

   public boolean isCancelled() {
      // When the frame's flag is set, running is also cleared so the loop does not start another
      // pass; the value returned is read again from the frame, not from running.
      if (OdvPrintersFrame._access$000(this.printersFrame)) {
         this.running = false;
      }
      return OdvPrintersFrame._access$000(this.printersFrame);
   }

   public void stopWork() {
      this.running = false;
   }

   @Override
   public void run() {

      PrinterEntry entry;
      // Row indices are read once before the loop, and every branch indexes the model with this
      // array rather than rereading the selection.
      int[] selRows = this.printersFrame.getSelectedRows();

      while (this.running) {

         //////////////////////////////////////////////////////////////////////////////////////////
         //  addOdvPtrs
         //////////////////////////////////////////////////////////////////////////////////////////
         if (this.command.equals("addOdvPtrs")) {
            // This branch comes before the empty-selection check, so it needs no selected rows.
            // Each element is cast to PrinterTree, turned into an entry by the model and appended;
            // cancelling stops the loop, but the entries added so far are still saved.
            Vector v = OdvPrintersFrame.pdb.getSelections(2);
            for (int i = 0; i < v.size() && !isCancelled(); i++) {
               entry = this.printersFrame.odvModel.createEntry((PrinterTree) v.get(i));
               this.printersFrame.odvModel.addEntry(entry);
            }
            // An IOException from save is caught and dropped, so the worker still stops normally.
            try {
               this.printersFrame.save();
            } catch (IOException e) {
            }

            stopWork();
            break;
         }

         else if (this.command.equals("viewData") && selRows.length > 0) {
            // Only the first selected row is viewed. A collecting or stopped entry closes any open
            // data frame, and a new one opens only while no external database is open. genReport
            // and loading show a warning, and any other status does nothing.
            entry = this.printersFrame.odvModel.getEntry(selRows[0]);
            if (entry.getStatus().equals("collecting") || entry.getStatus().equals("stopped")) {
               if (this.printersFrame.odvDataFrame != null) {
                     this.printersFrame.odvDataFrame.closeFrame();
                }
               if (!this.printersFrame.isExtDbOpen()) {
                     this.printersFrame.odvDataFrame = new OdvDataFrame(this.printersFrame.frame, entry);
                }
            } else if (entry.getStatus().equals("genReport")) {
                     JOptionPane.showMessageDialog(this.printersFrame.frame, OdvPrintersFrame.resources.getMessage("rptsInProgress"), OdvPrintersFrame.resources.getTitle("inProgress"), JOptionPane.WARNING_MESSAGE);
                } else if (entry.getStatus().equals("loading")) {
                     JOptionPane.showMessageDialog(this.printersFrame.frame, OdvPrintersFrame.resources.getMessage("loadInProgress"), OdvPrintersFrame.resources.getTitle("inProgress"), JOptionPane.WARNING_MESSAGE);
                }
            stopWork();
                break;
         }

         // Every command below needs at least one selected row. This check also catches viewData
         // with nothing selected, since that branch required a non-empty selection.
         if (selRows.length <= 0) {
                JOptionPane.showMessageDialog(this.printersFrame.frame, OdvPrintersFrame.resources.getMessage("selectAnyPrinter"), OdvPrintersFrame.resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
            break;
         }

         //////////////////////////////////////////////////////////////////////////////////////////
         //  removeOdvPtrs
         //////////////////////////////////////////////////////////////////////////////////////////
         if (this.command.equals("removeOdvPtrs")) {
            // Rows are removed from the highest index down so earlier removals do not shift the
            // rows still to come. For selected rows 1 and 3, removing 1 first would move the old
            // row 3 to index 2. Entries still loading or generating a report are stopped before
            // removal.
            for (int i = selRows.length - 1; i >= 0 && !isCancelled(); i--) {
               entry = this.printersFrame.odvModel.getEntry(selRows[i]);
               if (entry.getStatus().equals("loading")) {
                  entry.stopLoading();
               } else if (entry.getStatus().equals("genReport")) {
                     this.printersFrame.rptgen.stopReport();
                     entry.setStatus("closed");
                }
               this.printersFrame.odvModel.removeEntry(selRows[i]);
            }
            // The follow-up step is queued to the Swing event thread rather than run on this
            // worker thread.
            SwingUtilities.invokeLater(new OdvPrintersFrameClosure4(this));
         }

         //////////////////////////////////////////////////////////////////////////////////////////
         //  view/create/edit report parameters
         //////////////////////////////////////////////////////////////////////////////////////////
         else if (this.command.equals("reportParms")) {
            // Any existing generator is disposed and replaced by one built over every row of the
            // model, not just the selection.
            Vector reports = new Vector();
                if (this.printersFrame.rptgen != null) {
                    this.printersFrame.rptgen.dispose();
                }
                for (int i = 0; i < this.printersFrame.odvModel.getRowCount() && !isCancelled(); i++) {
                reports.add(this.printersFrame.odvModel.getEntry(i));
            }
                this.printersFrame.rptgen = new ReportGenerator(this.printersFrame.frame, reports);
                this.printersFrame.rptgen.showParameters(true);
         }

         //////////////////////////////////////////////////////////////////////////////////////////
         //  genAllReports
         //////////////////////////////////////////////////////////////////////////////////////////
         else if (this.command.equals("genAllReports")) {
            Vector reports = new Vector();
            boolean hasError = false;

            // Every entry must be eligible; the first bad status shows a dialog and aborts the
            // whole report, returning the entries already passed to stopped.
            for (int i = 0; i < this.printersFrame.odvModel.getRowCount() && !isCancelled(); i++) {
               entry = this.printersFrame.odvModel.getEntry(i);
               // An entry passes only with a status other than collecting, loading, closed and
               // genReport, for example stopped.
               if (entry.getStatus().equals("collecting") || entry.getStatus().equals("loading") || entry.getStatus().equals("closed")) {
                      JOptionPane.showMessageDialog(this.printersFrame.frame, OdvPrintersFrame.resources.getMessage("wrongStatus"), OdvPrintersFrame.resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
                        hasError = true;
                        break;
                    } else if (entry.getStatus().equals("genReport")) {
                     JOptionPane.showMessageDialog(this.printersFrame.frame, OdvPrintersFrame.resources.getMessage("rptsInProgress"), OdvPrintersFrame.resources.getTitle("inProgress"), JOptionPane.WARNING_MESSAGE);
                        hasError = true;
                        break;
                    }
                    // Passing entries are marked genReport as they are collected, which is why a
                    // failure further on has to reset them.
                    entry.setStatus("genReport");
                    reports.add(entry);
            }

            // Runs only after a failure. For example, if row A is stopped and row B is loading, A
            // becomes genReport, B fails, and this loop sets A back to stopped.
            for (int i = 0; hasError && i < reports.size(); i++) {
               ((PrinterEntry) reports.get(i)).setStatus("stopped");
            }

            // If cancellation cuts the loop short, hasError stays false and the report is
            // generated for the entries collected so far.
            if (!hasError) {
                    // An existing generator is reused with the new entry list. Otherwise a new one
                    // is created, and showParameters(false) is called on it before generating.
                    if (this.printersFrame.rptgen != null) {
                        this.printersFrame.rptgen.setEntries(reports);
                        this.printersFrame.rptgen.generateReport(false);
                        // The success message joins the localized text, the report directory and
                        // the report file name.
                        JOptionPane.showMessageDialog(this.printersFrame.frame, OdvPrintersFrame.resources.getMessage("reportCreated") + this.printersFrame.reportFileDir + "\ncalled " + this.printersFrame.reportFileName, OdvPrintersFrame.resources.getTitle("reportDone"), JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        this.printersFrame.rptgen = new ReportGenerator(this.printersFrame.frame, reports);
                        this.printersFrame.rptgen.showParameters(false);
                        this.printersFrame.rptgen.generateReport(false);
                        JOptionPane.showMessageDialog(this.printersFrame.frame, OdvPrintersFrame.resources.getMessage("reportCreated") + this.printersFrame.reportFileDir + "\ncalled " + this.printersFrame.reportFileName, OdvPrintersFrame.resources.getTitle("reportDone"), JOptionPane.INFORMATION_MESSAGE);
                    }

                    // Afterwards every reported entry returns to stopped, unless cancellation
                    // interrupts this loop.
                    for (int i = 0; i < reports.size() && !isCancelled(); i++) {
                        ((PrinterEntry) reports.get(i)).setStatus("stopped");
               }
            }
         }

         //////////////////////////////////////////////////////////////////////////////////////////
         //  gen reports for selected printers
         //////////////////////////////////////////////////////////////////////////////////////////
         else if (this.command.equals("genSelReports")) {
            Vector reports = new Vector();
            boolean hasError = false;

            // Same validation, rollback and generation as genAllReports, but over the selected
            // rows only.
            for (int i = 0; i < selRows.length && !isCancelled(); i++) {
               entry = this.printersFrame.odvModel.getEntry(selRows[i]);
               if (entry.getStatus().equals("collecting") || entry.getStatus().equals("loading") || entry.getStatus().equals("closed")) {
                      JOptionPane.showMessageDialog(this.printersFrame.frame, OdvPrintersFrame.resources.getMessage("wrongStatus"), OdvPrintersFrame.resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
                        hasError = true;
                        break;
                    } else if (entry.getStatus().equals("genReport")) {
                     JOptionPane.showMessageDialog(this.printersFrame.frame, OdvPrintersFrame.resources.getMessage("rptsInProgress"), OdvPrintersFrame.resources.getTitle("inProgress"), JOptionPane.WARNING_MESSAGE);
                        hasError = true;
                        break;
                    }
                    entry.setStatus("genReport");
                    reports.add(entry);
            }

            for (int i = 0; hasError && i < reports.size(); i++) {
               ((PrinterEntry) reports.get(i)).setStatus("stopped");
            }

            if (!hasError) {
                if (this.printersFrame.rptgen != null) {
                    this.printersFrame.rptgen.setEntries(reports);
                    this.printersFrame.rptgen.generateReport(false);
                        JOptionPane.showMessageDialog(this.printersFrame.frame, OdvPrintersFrame.resources.getMessage("reportCreated") + this.printersFrame.reportFileDir + "\ncalled " + this.printersFrame.reportFileName, OdvPrintersFrame.resources.getTitle("reportDone"), JOptionPane.INFORMATION_MESSAGE);
                    } else {
                    this.printersFrame.rptgen = new ReportGenerator(this.printersFrame.frame, reports);
                    this.printersFrame.rptgen.showParameters(false);
                    this.printersFrame.rptgen.generateReport(false);
                        JOptionPane.showMessageDialog(this.printersFrame.frame, OdvPrintersFrame.resources.getMessage("reportCreated") + this.printersFrame.reportFileDir + "\ncalled " + this.printersFrame.reportFileName, OdvPrintersFrame.resources.getTitle("reportDone"), JOptionPane.INFORMATION_MESSAGE);
                    }

               for (int i = 0; i < reports.size() && !isCancelled(); i++) {
                    ((PrinterEntry) reports.get(i)).setStatus("stopped");
               }
                }
         }
         else if (this.command.equals("genSimpleReport")) {
            Vector reports = new Vector();
            boolean hasError = false;

            // Validates the selected rows as above, but asks for a text file and calls
            // generateReport(true) instead of false.
            for (int i = 0; i < selRows.length && !isCancelled(); i++) {
               entry = this.printersFrame.odvModel.getEntry(selRows[i]);
               if (entry.getStatus().equals("collecting") || entry.getStatus().equals("loading") || entry.getStatus().equals("closed")) {
                    JOptionPane.showMessageDialog(this.printersFrame.frame, OdvPrintersFrame.resources.getMessage("wrongStatus"), OdvPrintersFrame.resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
                   hasError = true;
                   break;
               }else if (entry.getStatus().equals("genReport")) {
                    JOptionPane.showMessageDialog(this.printersFrame.frame, OdvPrintersFrame.resources.getMessage("rptsInProgress"), OdvPrintersFrame.resources.getTitle("inProgress"), JOptionPane.WARNING_MESSAGE);
                   hasError = true;
                    break;
               }
               entry.setStatus("genReport"); 
               reports.add(entry);
            }

            for (int i = 0; hasError && i < reports.size(); i++) {
               ((PrinterEntry) reports.get(i)).setStatus("stopped");
            }

            if (!hasError) {
                FileUtils.checkForDirAndMakeOne(this.printersFrame.reportFileDir);
                FileUtils fd = new FileUtils("txt",  OdvPrintersFrame.resources.getTitle("odvTextFile"));
               fd.setApproveButtonToolTipText(OdvPrintersFrame.resources.getLabel("createTxtRpt"));
               fd.setDialogTitle(OdvPrintersFrame.resources.getTitle("chooseRptFile"));
               fd.setDefaultFileName(this.printersFrame.reportTxtFileName);

                // A cancelled chooser skips generation entirely.
                if (fd.showDialog(this.printersFrame.frame, OdvPrintersFrame.resources.getLabel("ok")) == JFileChooser.APPROVE_OPTION) { 
                    // An approved choice updates the frame's name, directory and full path. For
                    // example, picking reports/out.txt with '/' as separator stores out.txt,
                    // reports/ and reports/out.txt.
                    this.printersFrame.reportTxtFileName = fd.getSelectedFile().getName();
                    this.printersFrame.reportFileDir = fd.getSelectedFile().getParent() + File.separatorChar;
                    this.printersFrame.reportCompletePath = this.printersFrame.reportFileDir + this.printersFrame.reportTxtFileName;

                    if (this.printersFrame.rptgen != null) {
                       this.printersFrame.rptgen.setEntries(reports);
                       this.printersFrame.rptgen.generateReport(true);
                        JOptionPane.showMessageDialog(this.printersFrame.frame, OdvPrintersFrame.resources.getMessage("reportCreated") + this.printersFrame.reportFileDir + "\ncalled "
                              + this.printersFrame.reportTxtFileName, OdvPrintersFrame.resources.getTitle("reportDone"), JOptionPane.INFORMATION_MESSAGE);
                    } else {
                       this.printersFrame.rptgen = new ReportGenerator(this.printersFrame.frame, reports);
                       this.printersFrame.rptgen.showParameters(false);
                       this.printersFrame.rptgen.generateReport(true);
                        JOptionPane.showMessageDialog(this.printersFrame.frame, OdvPrintersFrame.resources.getMessage("reportCreated") + this.printersFrame.reportFileDir + "\ncalled "
                              + this.printersFrame.reportTxtFileName, OdvPrintersFrame.resources.getTitle("reportDone"), JOptionPane.INFORMATION_MESSAGE);
                    }
                }

                // This reset sits outside the approval check, so the entries return to stopped
                // even when the chooser was cancelled.
                for (int i = 0; i < reports.size() && !isCancelled(); i++) {
                    ((PrinterEntry) reports.get(i)).setStatus("stopped");
                }
            } 

         }

         //////////////////////////////////////////////////////////////////////////////////////////
         //  view/create/edit report parameters for selected printers
         //////////////////////////////////////////////////////////////////////////////////////////
         else if (this.command.equals("selReportParms")) {
            // When isEpcDataUtility is true, more than one selected row is refused. Returning here
            // leaves run directly, which ends the thread.
            if (this.printersFrame.isEpcDataUtility() && selRows.length > 1) {
                  JOptionPane.showMessageDialog(this.printersFrame.frame, OdvPrintersFrame.resources.getMessage("onlyOneAllowed"), OdvPrintersFrame.resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
               return ;
            }
            Vector reports = new Vector();
                if (this.printersFrame.rptgen != null) {
                    this.printersFrame.rptgen.dispose();
                }
                // In that mode only the first selected row is passed; otherwise every selected row
                // is passed, with no cancellation check.
                if (this.printersFrame.isEpcDataUtility()) {
               reports.add(this.printersFrame.odvModel.getEntry(selRows[0]));
            } else {
               for (int i = 0; i < selRows.length; i++) {
                    reports.add(this.printersFrame.odvModel.getEntry(selRows[i]));
               }
                }
                this.printersFrame.rptgen = new ReportGenerator(this.printersFrame.frame, reports);
                this.printersFrame.rptgen.showParameters(true);
         }

         //////////////////////////////////////////////////////////////////////////////////////////
         //  select data capture file
         //////////////////////////////////////////////////////////////////////////////////////////
         else if (this.command.equals("selDataCaptureFile")) {
            // selRows has at least one element here, because an empty selection already ended the
            // run above.
            entry = this.printersFrame.odvModel.getEntry(selRows[0]);
            // A collecting entry is refused. For any other status, a running load or report is
            // stopped before the properties dialog opens.
            if (entry.getStatus().equals("collecting")) {
                  JOptionPane.showMessageDialog(this.printersFrame.frame, OdvPrintersFrame.resources.getMessage("stopCollection"), OdvPrintersFrame.resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
               } else {
               String oldName = "";
               if (entry.getStatus().equals("loading")) {
                  entry.stopLoading();
               } else if (entry.getStatus().equals("genReport")) {
                     this.printersFrame.rptgen.stopReport();
                     entry.setStatus("closed");
                }

               String title = OdvPrintersFrame.resources.getTitle("dvEPCFileProperties");
               EpcPropertiesDialog props = new EpcPropertiesDialog(this.printersFrame.frame, title, this.printersFrame.allowRfid);
               props.setFileName(entry.getDataFile());
               props.setVisible(true);
               // Loading restarts only when the dialog reports valid and the chosen name differs
               // from the current data file. An unchanged name leaves the entry as it is.
               if (props.isValid() && !entry.getDataFile().equals(props.getFileName())) {
                  entry.stopLoading();
                  entry.setDataFile(props.getFileName());
                  entry.startLoading();
               }
            }
         }
         // Every branch that neither breaks nor returns ends here, so the loop exits after this
         // one pass.
         stopWork();
      }
   }
}

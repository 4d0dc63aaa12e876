/*
 * Runs one user-chosen action on the verifier table outside the event thread, picked by the action
 * string that is also the thread's name. It reads the selected rows once at the start and then
 * runs one branch: adding verifiers, opening a data view, removing rows, setting report
 * parameters, generating reports for all or for selected verifiers, or changing a capture file.
 * Long loops poll the owner's terminate-all flag through shouldStop. Report actions mark each
 * verifier "genReport" while the report is built and set it back to "stopped" afterwards.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.bvfy.OdvPrinter;
import com.dalvivik.pma.bvfy.OdvPrintersFrame;
import com.dalvivik.pma.bvfy.OdvReportGenerator;
import com.dalvivik.pma.products.ProductFrame;

import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ActionThread extends Thread {

    /**
     * Cleared by halt or shouldStop; the loop in run tests it before each pass.
     */
    boolean running;
    /**
     * Compared with equals against fixed names. An unknown name with a non-empty selection runs no
     * branch and simply halts.
     */
    String action = "";
    final OdvPrintersFrame owner;

    /**
     * The action doubles as the thread name, so it shows in thread listings.
     */
    public ActionThread(OdvPrintersFrame owner, String action) {
        super(action);
        this.owner = owner;
        this.running = true;
        this.action = action;
    }

    /**
     * Passes r and the name to Thread; the overridden run below still dispatches on action.
     */
    public ActionThread(OdvPrintersFrame owner, Runnable r, String action) {
        super(r, action);
        this.owner = owner;
        this.running = true;
        this.action = action;
    }

    /**
     * When the owner's flag is set, running is cleared so the loop ends after the current pass,
     * and the caller breaks its inner loop. The returned value is the flag read a second time, not
     * running.
     */
    public boolean shouldStop() {
        if (owner.isTerminateAllActions()) {
            this.running = false;
        }
        return owner.isTerminateAllActions();
    }

    /**
     * Only clears the flag; the current pass still runs to its end.
     */
    public void halt() {
        this.running = false;
    }

    public void run() {
        // The selection is captured once, so selection changes made in the UI while this thread
        // runs do not alter these indices.
        int[] index = owner.getSelectedRows();
        // The body runs at most once: every path halts, breaks or returns.
        while (this.running) {
            if (action.equals("addOdvPtrs")) {
                Vector sels = ProductFrame.getPdb().getSelections(2);
                // With 5 rows and 2 selections, the loop loads rows 5-2+0=3 and 5-2+1=4.
                for (int i = 0; i < sels.size(); i++) {
                    if (shouldStop()) {
                        break;
                    }
                    // Starts each newly added row once, so it assumes the new rows were appended
                    // before this thread ran.
                    owner.odvModel.load(owner.odvModel.getRowCount() - sels.size() + i);
                }
                try {
                    // The table is saved even when the loop stopped early.
                    owner.save();
                } catch (IOException ex) {
                }
                halt();
                break;
            } else if (action.equals("viewData")) {
                // Only the first selected row is viewed.
                OdvPrinter bv = owner.odvModel.get(index[0]);
                // The previous data frame is closed first, so owner.odvDataFrame holds at most one
                // open viewer; none is opened while the external database is open.
                if (bv.getState().equals("collecting") || bv.getState().equals("stopped")) {
                    if (owner.odvDataFrame != null) {
                        owner.odvDataFrame.close();
                    }
                    if (!owner.isExtDbOpen()) {
                        owner.odvDataFrame = new com.dalvivik.pma.bvfy.BarcodeVerificationFrame(owner, bv);
                    }
                } else if (bv.getState().equals("genReport")) {
                    // Verifiers busy with a report or a load get a warning instead of a viewer;
                    // other states do nothing.
                    JOptionPane.showMessageDialog(owner, OdvPrintersFrame.resources.getMessage("rptsInProgress"), OdvPrintersFrame.resources.getTitle("inProgress"), JOptionPane.WARNING_MESSAGE);
                } else if (bv.getState().equals("loading")) {
                    JOptionPane.showMessageDialog(owner, OdvPrintersFrame.resources.getMessage("loadInProgress"), OdvPrintersFrame.resources.getTitle("inProgress"), JOptionPane.WARNING_MESSAGE);
                }

                halt();
                break;
            } else {
                // Every remaining action needs at least one selected row; with none, an error is
                // shown and the thread ends without running a branch.
                if (index.length <= 0) {
                    JOptionPane.showMessageDialog(owner, OdvPrintersFrame.resources.getMessage("selectAnyPrinter"), OdvPrintersFrame.resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
                    break;
                }
            }

            if (action.equals("removeOdvPtrs")) {

                // Before a row is ended, a loading verifier is saved, and one in report generation
                // closes the owner's generator and is marked "closed".
                for (int i = index.length - 1; i >= 0; i--) {
                    if (shouldStop()) {
                        break;
                    }

                    OdvPrinter bv = owner.odvModel.get(index[i]);
                    if (bv.getState().equals("loading")) {
                        bv.save();
                    } else if (bv.getState().equals("genReport")) {
                        owner.rptgen.close();
                        bv.setState("closed");
                    }
                    owner.odvModel.end(index[i]);
                }
                // Removal is posted to the event thread, and the selection is re-read when this
                // object is built. Indices go from highest to lowest so each removal leaves the
                // lower ones valid: with rows 1 and 3 selected, removing 3 then 1 hits both, while
                // removing 1 first would shift old row 3 to 2.
                SwingUtilities.invokeLater(new Runnable() {

                    int[] index = owner.getSelectedRows();

                    public void run() {
                        for (int i = index.length - 1; i >= 0; i--) {
                            owner.odvModel.remove(index[i]);
                        }
                    }
                });
            } else if (action.equals("reportParms")) {

                Vector<OdvPrinter> sets = new Vector<OdvPrinter>();

                // Any earlier generator is disposed before a new one is built over every row, and
                // init(true) is called here, unlike the init(false) in the generate branches.
                if (owner.rptgen != null) {
                    owner.rptgen.dispose();
                }
                for (int i = 0; i < owner.odvModel.getRowCount(); i++) {
                    if (shouldStop()) {
                        break;
                    }
                    sets.add(owner.odvModel.get(i));
                }
                owner.rptgen = new OdvReportGenerator(owner, sets);
                owner.rptgen.init(true);
            } else if (action.equals("genAllReports")) {
                Vector<OdvPrinter> sets = new Vector<OdvPrinter>();
                // Becomes true when some verifier's state aborts the report.
                boolean status = false;
                for (int i = 0; i < owner.odvModel.getRowCount(); i++) {
                    if (shouldStop()) {
                        break;
                    }
                    OdvPrinter bv = owner.odvModel.get(i);
                    // A single verifier that is collecting, loading or closed cancels the whole
                    // report; verifiers marked genReport before it are set back to stopped.
                    if (bv.getState().equals("collecting") || bv.getState().equals("loading") || bv.getState().equals("closed")) {
                        JOptionPane.showMessageDialog(owner, OdvPrintersFrame.resources.getMessage("wrongStatus"), OdvPrintersFrame.resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
                        status = true;
                        break;
                    } else if (bv.getState().equals("genReport")) {
                        JOptionPane.showMessageDialog(owner, OdvPrintersFrame.resources.getMessage("rptsInProgress"), OdvPrintersFrame.resources.getTitle("inProgress"), JOptionPane.WARNING_MESSAGE);
                        status = true;
                        break;
                    } else {
                        bv.setState("genReport");
                        sets.add(bv);
                    }
                }
                // Example: states stopped, stopped, collecting: rows 0 and 1 become "genReport",
                // row 2 aborts, and both are set back to "stopped".
                if (status) {
                    for (int i = 0; i < sets.size(); i++) {
                        sets.get(i).setState("stopped");
                    }
                }
                if (!status) {
                    // An existing generator is reused with the new verifier list; otherwise one is
                    // created and kept in owner.rptgen. The message shows owner.reportFileDir and
                    // owner.reportFileName.
                    if (owner.rptgen != null) {
                        owner.rptgen.updatePtrs(sets);
                        owner.rptgen.createReport(false);
                        JOptionPane.showMessageDialog(owner, OdvPrintersFrame.resources.getMessage("reportCreated") + owner.reportFileDir + "\ncalled " + owner.reportFileName, OdvPrintersFrame.resources.getTitle("reportDone"), JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        owner.rptgen = new OdvReportGenerator(owner, sets);
                        owner.rptgen.init(false);
                        owner.rptgen.createReport(false);
                        JOptionPane.showMessageDialog(owner, OdvPrintersFrame.resources.getMessage("reportCreated") + owner.reportFileDir + "\ncalled " + owner.reportFileName, OdvPrintersFrame.resources.getTitle("reportDone"), JOptionPane.INFORMATION_MESSAGE);
                    }
                    // Frees the verifiers once the report is written; this loop also stops when
                    // the terminate flag is set.
                    for (int i = 0; i < sets.size(); i++) {
                        if (shouldStop()) {
                            break;
                        }
                        sets.get(i).setState("stopped");
                    }
                }
            } else if (action.equals("genSelReports")) {
                // Same as the all-reports branch, but only the selected rows are collected, in
                // selection order.
                Vector<OdvPrinter> sets = new Vector<OdvPrinter>();
                boolean status = false;
                for (int i = 0; i < index.length; i++) {
                    if (shouldStop()) {
                        break;
                    }
                    OdvPrinter bv = owner.odvModel.get(index[i]);
                    if (bv.getState().equals("collecting") || bv.getState().equals("loading") || bv.getState().equals("closed")) {
                        JOptionPane.showMessageDialog(owner, OdvPrintersFrame.resources.getMessage("wrongStatus"), OdvPrintersFrame.resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
                        status = true;
                        break;
                    } else if (bv.getState().equals("genReport")) {
                        JOptionPane.showMessageDialog(owner, OdvPrintersFrame.resources.getMessage("rptsInProgress"), OdvPrintersFrame.resources.getTitle("inProgress"), JOptionPane.WARNING_MESSAGE);
                        status = true;
                        break;
                    } else {
                        bv.setState("genReport");
                        sets.add(bv);
                    }
                }
                if (status) {
                    for (int i = 0; i < sets.size(); i++) {
                        sets.get(i).setState("stopped");
                    }
                }
                if (!status) {
                    if (owner.rptgen != null) {
                        owner.rptgen.updatePtrs(sets);
                        owner.rptgen.createReport(false);
                        JOptionPane.showMessageDialog(owner, OdvPrintersFrame.resources.getMessage("reportCreated") + owner.reportFileDir + "\ncalled " + owner.reportFileName, OdvPrintersFrame.resources.getTitle("reportDone"), JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        owner.rptgen = new OdvReportGenerator(owner, sets);
                        owner.rptgen.init(false);
                        owner.rptgen.createReport(false);
                        JOptionPane.showMessageDialog(owner, OdvPrintersFrame.resources.getMessage("reportCreated") + owner.reportFileDir + "\ncalled " + owner.reportFileName, OdvPrintersFrame.resources.getTitle("reportDone"), JOptionPane.INFORMATION_MESSAGE);
                    }
                    for (int i = 0; i < sets.size(); i++) {
                        if (shouldStop()) {
                            break;
                        }
                        sets.get(i).setState("stopped");
                    }
                }
            } else if (action.equals("selReportParms")) {
                // In EPC data utility mode only one verifier may be chosen; return ends run at
                // once.
                if (owner.isEpcDataUtility() && index.length > 1) {
                    JOptionPane.showMessageDialog(owner, OdvPrintersFrame.resources.getMessage("onlyOneAllowed"), OdvPrintersFrame.resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
                    return;
                }

                Vector<OdvPrinter> sets = new Vector<OdvPrinter>();

                if (owner.rptgen != null) {
                    owner.rptgen.dispose();
                }
                // In that mode only the first selected row goes to the generator.
                if (owner.isEpcDataUtility()) {
                    sets.add(owner.odvModel.get(index[0]));
                } else {
                    for (int i = 0; i < index.length; i++) {
                        sets.add(owner.odvModel.get(index[i]));
                    }
                }
                owner.rptgen = new OdvReportGenerator(owner, sets);
                owner.rptgen.init(true);

            } else if (action.equals("selDataCaptureFile")) {
                // Only the first selected row's capture file is changed, and never while it is
                // collecting.
                OdvPrinter bv = owner.odvModel.get(index[0]);
                if (bv.getState().equals("collecting")) {
                    JOptionPane.showMessageDialog(owner, OdvPrintersFrame.resources.getMessage("stopCollection"), OdvPrintersFrame.resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
                } else {
                    String title = "";
                    // As in removal, a loading verifier is saved and a reporting one closes the
                    // generator and is marked "closed" before the dialog opens.
                    if (bv.getState().equals("loading")) {
                        bv.save();
                    } else if (bv.getState().equals("genReport")) {
                        owner.rptgen.close();
                        bv.setState("closed");
                    }
                    title = OdvPrintersFrame.resources.getTitle("dvEPCFileProperties");
                    CaptureFileDialog dlg = new CaptureFileDialog(owner, title, owner.allowRfid);
                    dlg.setPath(bv.getOdvFilename());
                    dlg.setVisible(true);
                    // The file is switched only when dlg.isValid() returns true and the path
                    // differs: the old file's data is saved, the new path set, then loaded.
                    if (dlg.isValid()) {
                        if (!bv.getOdvFilename().equals(dlg.getPath())) {
                            bv.save();
                            bv.setOdvFilename(dlg.getPath());
                            bv.load();
                        }
                    }
                }
            }
            // Ends the loop after the one pass for every branch that reaches this line.
            halt();
        }
    }
}

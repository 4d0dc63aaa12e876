/*
 * Lets the user switch four report options that live as static flags on ConfigReportWriter. The
 * constructor fills the check boxes from those flags, packs, places and shows the dialog.
 * actionPerformed copies the boxes back to the flags only on the "ok" command. Because the flags
 * are static, a saved change affects every later report.
 */
package com.dalvivik.pma.cfg;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

import com.dalvivik.pma.ui.BaseDialog;
import com.dalvivik.pma.ui.DialogPlacer;

class ReportPropertiesDialog extends BaseDialog {

  final static int RESULT_OK = 0;
  final static int RESULT_CANCEL = 1;
  boolean modified = false;
  /**
   * Starts as RESULT_OK and changes only on an "ok" or "cancel" command, so getResult reports OK
   * if neither arrives.
   */
  int result = RESULT_OK;
  JCheckBox reportAddedBox = new JCheckBox(ReportViewer.resources.getLabel("reportAdded"));
  JCheckBox infoMsgsBox = new JCheckBox(ReportViewer.resources.getLabel("reportInfoMsgs"));
  JCheckBox warningsBox = new JCheckBox(ReportViewer.resources.getLabel("reportWarnings"));
  JCheckBox interventionsBox = new JCheckBox(ReportViewer.resources.getLabel("reportInterventions"));
  Box checkBoxPanel = Box.createVerticalBox();

  public ReportPropertiesDialog(Frame frame) {
    // A Frame that is not a JFrame gives the base dialog a null owner.
    super(frame instanceof JFrame ? (JFrame) frame : null);
    try {
      this.setTitle("Report Properties");
      // populate must run before pack so that the packed size includes the check boxes.
      populate();
      pack();
      DialogPlacer.position(frame, this);
      this.setVisible(true);

    }
    catch (Exception ex) {
      // If building fails, the trace is printed and the dialog may never be shown.
      ex.printStackTrace();
    }
  }

  /**
   * Each box starts with its flag's current value and is followed by a 10-pixel vertical gap.
   */
  public void populate() throws Exception {
    reportAddedBox.setSelected(ConfigReportWriter.reportNewMenus);
    checkBoxPanel.add(reportAddedBox);
    checkBoxPanel.add(Box.createVerticalStrut(10));
    infoMsgsBox.setSelected(ConfigReportWriter.reportInfo);
    checkBoxPanel.add(infoMsgsBox);
    checkBoxPanel.add(Box.createVerticalStrut(10));
    warningsBox.setSelected(ConfigReportWriter.reportWarnings);
    checkBoxPanel.add(warningsBox);
    checkBoxPanel.add(Box.createVerticalStrut(10));
    interventionsBox.setSelected(ConfigReportWriter.reportInterventions);
    checkBoxPanel.add(interventionsBox);
    checkBoxPanel.add(Box.createVerticalStrut(10));
    JPanel p = new JPanel();
    p.add(checkBoxPanel);
    addToCenter(p, "Center");
  }

  public int getResult() {
    return result;
  }

  /**
   * Any command besides "ok" or "cancel" just hides the dialog and leaves the result as it was.
   */
  public void actionPerformed(ActionEvent evt) {
    String s = evt.getActionCommand();
    if (s.equals("ok")) {
      result = RESULT_OK;
      saveSettings();
    }
    else if (s.equals("cancel")) {
      result = RESULT_CANCEL;
    }
    this.setVisible(false);
  } // actionPerformed

  /**
   * Each box's selected state overwrites its matching static flag, even when the box was not
   * changed.
   */
  void saveSettings() {
    if (reportAddedBox.isSelected())
      ConfigReportWriter.reportNewMenus = true;
    else
      ConfigReportWriter.reportNewMenus = false;
    if (infoMsgsBox.isSelected())
      ConfigReportWriter.reportInfo = true;
    else
      ConfigReportWriter.reportInfo = false;
    if (warningsBox.isSelected())
      ConfigReportWriter.reportWarnings = true;
    else
      ConfigReportWriter.reportWarnings = false;
    if (interventionsBox.isSelected())
      ConfigReportWriter.reportInterventions = true;
    else
      ConfigReportWriter.reportInterventions = false;
  }

} // ReportPropertiesDialog

/*
 * Lets the user choose which kinds of messages reports include, through four check boxes, each
 * loaded from and saved to one of ConfigWriter's static report flags. The constructor builds,
 * packs, centres and shows the dialog. An "ok" command copies the boxes into the flags and
 * "cancel" leaves them alone; both hide the dialog and set the result that getResult returns.
 */
package com.dalvivik.pma.cfg;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

import com.dalvivik.pma.gui.ButtonDialog;
import com.dalvivik.pma.gui.WindowLocator;

/** Dialog for choosing which kinds of messages the reports include. */

class ReportPropertiesDialog extends ButtonDialog {
	
	final static int RESULT_OK = 0;
	final static int RESULT_CANCEL = 1;

	boolean changed = false;
	/**
	 * Starts as RESULT_OK; a command other than "ok" or "cancel" hides the dialog without saving
	 * and leaves this value as it was.
	 */
	int result = RESULT_OK;

	JCheckBox addedBox = 
	    new JCheckBox(ResourceBundles.resources.getText("reportAdded"));
	JCheckBox infoMsgsBox =
	    new JCheckBox(ResourceBundles.resources.getText("reportInfoMsgs"));
	JCheckBox warningsBox =
	    new JCheckBox(ResourceBundles.resources.getText("reportWarnings"));
	JCheckBox interventionsBox =
	    new JCheckBox(ResourceBundles.resources.getText("reportInterventions"));
	
	Box checkBoxes = Box.createVerticalBox();

    public ReportPropertiesDialog(Frame frame){
	    // Only a JFrame becomes the owner; any other Frame type gives the dialog no owner, though
	    // that frame is still passed to centerOnFrame.
	    super(frame instanceof JFrame ? (JFrame)frame : null);
	    try {
		    setTitle("Report Properties");
		    buildContent();
		    pack();
		    WindowLocator.centerOnFrame(frame, this);
		    setVisible (true);
		}
	    catch (Exception ex) {
		    ex.printStackTrace();
		}
	}

    public void buildContent() throws Exception {
	
	    // Each box mirrors the flag's current value, so reopening the dialog shows the last saved
	    // choices.
	    addedBox.setSelected(ConfigWriter.reportNewMenus);
		checkBoxes.add(addedBox);
	    checkBoxes.add(Box.createVerticalStrut(10));
	    infoMsgsBox.setSelected(ConfigWriter.reportInfo);
		checkBoxes.add(infoMsgsBox);
	    checkBoxes.add(Box.createVerticalStrut(10));
	    warningsBox.setSelected(ConfigWriter.reportWarnings);
	    checkBoxes.add(warningsBox);
	    checkBoxes.add(Box.createVerticalStrut(10));
	    interventionsBox.setSelected(ConfigWriter.reportInterventions);
	    checkBoxes.add(interventionsBox);
	    checkBoxes.add(Box.createVerticalStrut(10));

		JPanel checkPanel = new JPanel();
		checkPanel.add(checkBoxes);
		addContent(checkPanel, BorderLayout.CENTER);
}

	public int getResult() {
		return result;
	}

	public void actionPerformed(ActionEvent ae) {

		String command = ae.getActionCommand();

		if (command.equals("ok")) {
			result = RESULT_OK;
		    saveSettings();
		} else if (command.equals("cancel")) {
			result = RESULT_CANCEL;
		}
		setVisible(false);
	}

    /**
     * The flags are static fields, so the new values are seen by any code that reads them
     * afterwards.
     */
    void saveSettings() {
	    if (addedBox.isSelected())
		ConfigWriter.reportNewMenus = true;
	    else
		ConfigWriter.reportNewMenus = false;
	    if (infoMsgsBox.isSelected())
		ConfigWriter.reportInfo = true;
	    else
		ConfigWriter.reportInfo = false;
	    if (warningsBox.isSelected())
		ConfigWriter.reportWarnings = true;
	    else
		ConfigWriter.reportWarnings = false;
	    if (interventionsBox.isSelected())
		ConfigWriter.reportInterventions = true;
	    else
		ConfigWriter.reportInterventions = false;
	}

}

/*
 * Shows four check boxes that mirror the static report flags in PmaCfgReport. Each box is seeded
 * from its flag when the dialog is built, and all four are written back only when the dialog gets
 * an "ok" command. Callers read getOption afterwards to learn how the dialog was closed.
 */
package com.dalvivik.pma.cfg;

import com.dalvivik.pma.layout.BaseDialog;
import com.dalvivik.pma.layout.DialogManager;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

class ReportPropertiesDialog extends BaseDialog {

	static final int OK_OPTION = 0;
	
	static final int CANCEL_OPTION = 1;
	
	boolean doMigration = false;

	/**
	 * Starts as OK_OPTION, so a dialog closed by any command other than "ok" or "cancel" still
	 * reports OK, even though the flags stay unchanged.
	 */
	int option = OK_OPTION;
	
	JCheckBox cbAdded = new JCheckBox(PmaCfgReportViewer.resources.getLabel("reportAdded"));
	
	JCheckBox cbInfoMsgs = new JCheckBox(PmaCfgReportViewer.resources.getLabel("reportInfoMsgs"));
	
	JCheckBox cbWarningMsgs = new JCheckBox(PmaCfgReportViewer.resources.getLabel("reportWarnings"));
	
	JCheckBox cbInterventionMsgs = new JCheckBox(PmaCfgReportViewer.resources.getLabel("reportInterventions"));
	
	Box reportPropsBox = Box.createVerticalBox();
	
	public ReportPropertiesDialog(Frame parent) {
		// A parent that is not a JFrame gives the dialog no owner. Any exception during setup is
		// printed and swallowed, so the caller still gets an object whose option is OK_OPTION.
		super((parent instanceof JFrame)?(JFrame) parent:null);
		try {
			setTitle("Report Properties");
			init();
			pack();
			DialogManager.centerToParent(parent, this);
			// show the dialog.
			setVisible(true);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each box starts from its current flag, and a 10-pixel strut follows each one to space the
	 * vertical column.
	 */
	public void init() throws Exception {
		
		cbAdded.setSelected(PmaCfgReport.showNewMenus);
		reportPropsBox.add(cbAdded);
		reportPropsBox.add(Box.createVerticalStrut(10));

		cbInfoMsgs.setSelected(PmaCfgReport.showInfoMsgs);
		reportPropsBox.add(cbInfoMsgs);	
		reportPropsBox.add(Box.createVerticalStrut(10));		

		cbWarningMsgs.setSelected(PmaCfgReport.showWarningMsgs);
		reportPropsBox.add(cbWarningMsgs);
		reportPropsBox.add(Box.createVerticalStrut(10));
		
		cbInterventionMsgs.setSelected(PmaCfgReport.showInterventionMsgs);
		reportPropsBox.add(cbInterventionMsgs);
		reportPropsBox.add(Box.createVerticalStrut(10));		
		
		JPanel jp = new JPanel();
		jp.add(reportPropsBox);
		addControl(jp, BorderLayout.CENTER);		
		
	}
	
	public int getOption() {
		return option;
	}

	/**
	 * Every command hides the dialog, but only "ok" copies the boxes into PmaCfgReport.
	 */
	public void actionPerformed(ActionEvent ae) {
		String cmd = ae.getActionCommand();
		if (cmd.equals("ok")) {
			option = OK_OPTION;
			reportProperties_actionPerformed();
		} else if (cmd.equals("cancel")) {
			option = CANCEL_OPTION;
		}
		setVisible(false);
	}
	
	   /**
	    * Each flag takes exactly its box's selected state, so unchecking a box turns that report
	    * category off.
	    */
	   void reportProperties_actionPerformed() {
		   if ( cbAdded.isSelected() ) {
			   PmaCfgReport.showNewMenus = true;
		   } else {
			   PmaCfgReport.showNewMenus = false;
		   }
		   
		   if ( cbInfoMsgs.isSelected() ) {
			   PmaCfgReport.showInfoMsgs = true;
		   } else {
			   PmaCfgReport.showInfoMsgs = false;
		   }
		   
		   if ( cbWarningMsgs.isSelected() ) {
			   PmaCfgReport.showWarningMsgs = true;
		   } else {
			   PmaCfgReport.showWarningMsgs = false;
		   }
		   
		   if ( cbInterventionMsgs.isSelected() ) {
			   PmaCfgReport.showInterventionMsgs = true;
		   } else {
			   PmaCfgReport.showInterventionMsgs = false;
		   }		   

	   }

}

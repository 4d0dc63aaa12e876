/*
 * Shows a modal AWT dialog with a multi-line message and a row of buttons, and returns the label
 * of the button pressed. showAndWait builds and lays out the dialog, packs and centres it, then
 * blocks in show() until actionPerformed stores the pressed button's label in result and hides the
 * dialog. It then reads result and disposes the dialog. Button labels come from one
 * comma-separated string.
 */
package com.zerog.ia.customcode.dialogs;

import com.zerog.ia.customcode.util.miscutils.MultilineLabel;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

public class MessageDialog extends Dialog implements ActionListener {

    /**
     * result holds the action command of the last button clicked and stays null until one is.
     */
    private String labelsAsString, buttonsAsString, result;

    private final static String DELIMITER = ",";

    /*************************************************
      This constructor DOES NOT call layoutDialog()
      *************************************************/
    public MessageDialog() {
	// Modal is true, so show() blocks the caller until hide() runs.
	super(new Frame(), true);        // 'Dummy' frame.
	setBackground(SystemColor.control);
    }

    public MessageDialog(String dialogTitle,
			 String labelsAsString,
			 String buttonsAsString) {
	this();
	setTitle(dialogTitle);
	this.labelsAsString  = labelsAsString;
	this.buttonsAsString = buttonsAsString;
	layoutDialog();
    }

    public static String showAndWait(String dialogTitle, 
				     String labelsAsString,
				     String buttonsAsString) {
	MessageDialog messageDialog = 
	    new MessageDialog(dialogTitle, labelsAsString, buttonsAsString);
	messageDialog.showDialog();
	
	String result = messageDialog.getResult();
	messageDialog.dispose();
	messageDialog = null;

	return result;
    }

    /**
     * Only stores the string; the layout is built once in the three-argument constructor, so
     * calling this later does not change an already laid-out dialog.
     */
    public void setLabels(String labelsAsString) {
	this.labelsAsString = labelsAsString;
    }

    public void setButtons(String buttonsAsString) {
	this.buttonsAsString = buttonsAsString;
    }

    public String getResult() {
	return result;
    }

    // need to parse the labels in a string with carriage returns.
    private void layoutDialog() {
	this.setLayout(new GridBagLayout());

	Component labels = new MultilineLabel(labelsAsString);
	labels.setBackground(SystemColor.control);

	// gridy -1 is GridBagConstraints.RELATIVE and gridwidth 0 is REMAINDER, so the label and the
	// button panel each take their own row, stacked top to bottom, with 10-pixel insets.
	this.add(labels, 
		 gbc(0,-1,0,1,GridBagConstraints.NONE,GridBagConstraints.SOUTHWEST,0,0,
		     0,0,10,10,10,10));

	// create a panel for buttons.
	Panel buttons = new Panel();
	buttons.setBackground(SystemColor.control);
	// With a non-zero row count GridLayout adds columns as needed, so more than four buttons still
	// share one row, 8 pixels apart.
	buttons.setLayout(new GridLayout(1,4,8,0));

	StringTokenizer st = new StringTokenizer(buttonsAsString, DELIMITER);
	Button buttonThisTime = null;
	String buttonLabel;

	// Without a comma the whole string is one label; with commas StringTokenizer skips empty
	// tokens, so "Yes,,No" gives two buttons.
	if (buttonsAsString.indexOf(DELIMITER) != -1) {
	    // If there is at least one delimiter, assume several buttons
	    while (st.hasMoreTokens()) {
		buttonLabel = st.nextToken();
		buttonThisTime = new Button(buttonLabel);
		buttons.add(buttonThisTime);
		buttonThisTime.addActionListener(this);
	    }
	}
	else {
	    buttonThisTime = new Button(buttonsAsString);
	    buttons.add(buttonThisTime);
	    buttonThisTime.addActionListener(this);
	}
	
	this.add(buttons,
		 gbc(0,-1,0,1,GridBagConstraints.NONE,GridBagConstraints.SOUTH,0,0,
		     100,3,10,10,10,10));
    }

    public void actionPerformed(ActionEvent e) {
	// An AWT Button's action command defaults to its label, so result is the text of the pressed
	// button.
	this.result = e.getActionCommand();
	hide();
    }

    private void showDialog() {
	this.pack();
	center();
	this.show();
    }

    private void center() {
	Dimension screenSize =  Toolkit.getDefaultToolkit().getScreenSize();
	// For example, a 1024x768 screen and a 300x200 dialog give location (362, 284).
	this.setLocation((screenSize.width - getSize().width)/2, (screenSize.height - getSize().height)/ 2);
    }     

    private GridBagConstraints gbc(int gridx, 
				   int gridy,
				   int gridwidth, 
				   int gridheight, 
				   int fill,
				   int anchor,
				   double weightx, 
				   double weighty, 
				   int ipadx, 
				   int ipady, 
				   int top, 
				   int left, 
				   int right,
				   int bottom) {
	GridBagConstraints gbc = new GridBagConstraints();

	gbc.gridx  = gridx;
	gbc.gridy  = gridy;
	gbc.gridwidth  = gridwidth;
	gbc.gridheight = gridheight;
	
	gbc.fill   = fill;
	gbc.anchor = anchor;
	
	gbc.weightx = weightx;
	gbc.weighty = weighty;
	
	gbc.ipadx   = ipadx;
	gbc.ipady   = ipady;
	
	gbc.insets.top    = top;
	gbc.insets.left   = left;
	gbc.insets.right  = right;
	gbc.insets.bottom = bottom;
	
	return gbc;
    }
}

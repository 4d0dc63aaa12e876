/*
 * Shows a small non-modal notice with an information icon and a single cancel button, centered on
 * its owner. The constructor calls setBusy(false) on the printer and then shows the dialog itself,
 * so creating it is enough to display it. Pressing cancel hides the dialog and then calls
 * setBusy(true). Closing the window only hides it.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import com.dalvivik.pma.layout.WindowLayout;
import com.dalvivik.pma.products.ProductFrame;

class CancelableDialog extends JDialog implements ActionListener {
	protected PrinterController	printer;

	public CancelableDialog(JFrame owner, String title, String displayString, PrinterController printer) {
		// The modal flag is false, so setVisible at the end of the constructor returns at once and
		// the caller keeps running while the dialog is shown.
		super(owner,title,false);
		Container				c=getContentPane();
		JLabel					msg;
		JButton					cancel;
		
		this.printer=printer;
		msg=new JLabel(displayString,UIManager.getIcon("OptionPane.informationIcon"),SwingConstants.LEFT);
		msg.setForeground(Color.black);
		cancel=new JButton(ProductFrame.resources.getString("cancel"));
		cancel.addActionListener(this);
		c.setLayout(new GridBagLayout());
		setSize(300,120);
		setResizable(false);
		WindowLayout.centerOn(owner,this);
		c.add(msg,new GridBagConstraintsCreator(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,
											  new Insets(12,0,0,12),0,0));
		c.add(cancel,new GridBagConstraintsCreator(0,1,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,
		 										   new Insets(20,12,20,12),0,0));
		this.addWindowListener(new DialogCloseHandler(this));
		printer.setBusy(false);
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		this.setVisible(true);
	}
	
	public void dismiss() {
		this.setVisible(false);
	}
	
	public void actionPerformed(ActionEvent e) {
		dismiss();
		// This runs after dismiss, so the dialog is already hidden when setBusy(true) is called.
		printer.setBusy(true);
	}

}

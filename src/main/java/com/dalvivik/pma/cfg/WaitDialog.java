/*
 * Shows a non-modal "please wait" box over the ConfigEditor with a title, a status line and an
 * optional progress bar, and disables the parent while the box is visible. The message type picks
 * the layout: MSG_COMPLETE shows the progress bar, while MSG_WAITING and MSG_HIDDEN hide it. In
 * MSG_HIDDEN mode, showing the dialog starts a background thread that keeps reading the byte count
 * from the parent's printerLink into the status line. The thread runs until hiding or disposing
 * the dialog sets the stopped flag.
 */
package com.dalvivik.pma.cfg;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.ui.DialogPlacer;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.UIManager;




class WaitDialog extends JDialog implements Runnable {


	private ConfigEditor parent;
	private JLabel titleLabel = new JLabel();
	private JLabel statusLabel = new JLabel();
	/**
	 * Written from setVisible and dispose and read by the worker thread, which is why it is
	 * volatile.
	 */
	private volatile boolean stopped = false;
	private JProgressBar progressBar = new JProgressBar(0,100);
	private Thread worker = null;
	private int messageType = MSG_WAITING;
	
	public static final int MSG_HIDDEN = 0;
	public static final int MSG_COMPLETE = 1;
	public static final int MSG_WAITING = 2;



	WaitDialog(ConfigEditor parentFrame) {
		// Defaults to MSG_HIDDEN, the mode that runs the byte-count thread once the dialog is
		// shown.
		this(parentFrame, MSG_HIDDEN);
	}

	WaitDialog(ConfigEditor parentFrame, int messageType) {
		super(parentFrame, ConfigEditor.resources.getTitle("pleaseWait"), false);

		// The user cannot close the dialog from the window frame; it goes away only through
		// setVisible(false) or dispose.
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		Container contentPane = this.getContentPane();
		contentPane.setLayout(new GridBagLayout());

		contentPane.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		setSize(300, 120);

		setResizable(false);

		this.parent = parentFrame;

		titleLabel.setForeground(Color.black);
		statusLabel.setForeground(Color.black);

		contentPane.add(new JLabel(UIManager.getIcon("OptionPane.informationIcon")),
		               	new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,	GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 12, 0, 0), 0, 0));
		contentPane.add(titleLabel,
		                new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0,	GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 12, 0, 12), 0, 0));
		contentPane.add(statusLabel,
				new GridBagConstraintsCreator(1, 1, 1, 1, 1.0, 0.0,	GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 12, 12, 12), 0, 0));
		contentPane.add(progressBar,
				new GridBagConstraintsCreator(1, 2, 1, 1, 1.0, 0.0,	GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 12, 12, 12), 0, 0));

		progressBar.setBorderPainted(true);
		progressBar.setStringPainted(true);

		progressBar.setVisible(false);

                DialogPlacer.center(parentFrame, this);

                setMessageType(messageType);
		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    	}

	public void setTitleText(String text) {
		titleLabel.setText(text);
	
		this.toFront();
	}


	void showBytes(int passBytes) {
		// A count of zero or less leaves the previous status text in place.
		if (passBytes > 0) {
			statusLabel.setText(new Integer(passBytes).toString() + " " + ConfigEditor.resources.getString("bytes"));
		}
	}


	void showMessage(String msg) {
		statusLabel.setText(msg);
	}


	void setProgress(int percent) {
		progressBar.setValue(percent);
	}


	public void setVisible(boolean value) {
		
		if (parent.isVisible()) {
			DialogPlacer.center(parent, this);
		}
		
		super.setVisible(value);

		// The parent stays disabled for as long as the dialog is shown and is enabled again when
		// it is hidden.
		parent.setEnabled(!value);

		// Only showing the dialog in MSG_HIDDEN mode starts a worker, and at most one runs at a
		// time. Any other call stops a running worker by setting stopped and dropping the
		// reference, and the thread ends after its current pause.
		if ((value == true) &&
		    (messageType == MSG_HIDDEN)) {
			if (worker == null) {
				stopped = false;
				worker = new Thread(this);
				worker.start();
			}
		} else if (worker != null) {
			stopped = true;
			worker = null;
		}
	}



	/**
	 * Polls with PpmUtils.pause(500) between reads, and checks printerLink for null on each pass.
	 */
	public void run() {
		while (stopped != true) {
			PpmUtils.pause(500);
			if (parent.printerLink != null) {
				showBytes(parent.printerLink.getByteCount());
			}
		}
	}

	/**
	 * Restores the parent's default cursor and stops the worker; a NullPointerException raised
	 * during this is ignored.
	 */
	public void dispose() {
		try {

			parent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR)); 
			stopped = true;
			super.dispose();

		} catch (java.lang.NullPointerException e) {

		}
	}


	/**
	 * Changing the type does not start or stop the worker; that happens on the next setVisible
	 * call.
	 */
	public void setMessageType(int type) {
		messageType = type;

		switch (type) {
			case MSG_COMPLETE:
				setTitleText(ConfigEditor.resources.getString("complete"));
				progressBar.setVisible(true);
				progressBar.setValue(0);
				statusLabel.setText("");
				break;
				
			case MSG_WAITING:
			case MSG_HIDDEN:
				progressBar.setVisible(false);
				statusLabel.setText(" ");
				break;

			default:
				System.out.println("PmaCfgDialog: Invalid message type");
		}
	}



}

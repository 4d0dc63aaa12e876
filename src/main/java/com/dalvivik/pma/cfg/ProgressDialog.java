package com.dalvivik.pma.cfg;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.util.PpmUtils;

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

import com.dalvivik.pma.dialogs.WindowLocator;

/**
 * Wrapper class around JDialog which displays current update progress
 */
class ProgressDialog extends JDialog implements Runnable {

    /** Reference to the main ConfigEditor frame */
    private ConfigEditor parent;

    /**
     * Top message line, set through setMessage.
     */
    private JLabel messageLabel = new JLabel();

    /** Label showing progress details, such as bytes transferred */
    private JLabel detailLabel = new JLabel();

    /** Dialog's visible status */
    private boolean visible = false;

    /** Used to stop the update progress background polling task */
    private volatile boolean stopRequested = false;

    /**
     * Range 0 to 100, so setProgress takes a percentage.
     */
    private JProgressBar progressBar = new JProgressBar(0, 100);
    private Thread pollThread = null;

    /** Inidicates which, if any, components to display */
    private int messageType = TYPE_HIDDEN;

    /** no gui components displayed when in IDLE mode and polling begins */
    public static final int TYPE_IDLE = 0;

    /** Only displays the ProgressBar */
    public static final int TYPE_PROGRESS = 1;

    /**
     * the default mode. No progress bar, only displays two messages, the top
     * message and the bottom detail message
     */
    public static final int TYPE_HIDDEN = 2;

    /**
     * Construct a new modeless dialog whose owner is determined by 'parent''.
     * It has a border, a title ("please wait") and icon. The dialog is sized
     * fixed to a default size of 300x120 and is centered according to the
     * parent's bounds. Any parent components are disabled while this dialog is
     * visible
     * 
     * @param parent
     *            the ConfigEditor parent
     * @param message
     *            not used
     * @param i
     *            the dialog's msg type TYPE_*
     */
    ProgressDialog(ConfigEditor parent, String message, int i) {
	// Modeless, so the caller keeps running. Instead, the parent is disabled in setVisible while
	// this dialog is shown.
	super(parent, ConfigEditor.resources.getTitle("pleaseWait"), false);
	// The user cannot close the dialog from the window frame; only code hides or disposes it.
	super.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

	Container c = this.getContentPane();
	c.setLayout(new GridBagLayout());
	c.setCursor(new Cursor(Cursor.WAIT_CURSOR));

	this.setSize(300, 120);
	this.setResizable(false);

	// Must be set before setMessageType or any setVisible call, because setVisible reads parent.
	this.parent = parent;

	messageLabel.setForeground(Color.black);

	detailLabel.setForeground(Color.black);

	c.add(new JLabel(UIManager.getIcon("OptionPane.informationIcon")),
		new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(0, 12, 0, 0), 0, 0));
	c.add(messageLabel, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0,
		GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
		new Insets(0, 12, 0, 12), 0, 0));
	c.add(detailLabel, new GridBagConstraintsCreator(1, 1, 1, 1, 1.0, 0.0,
		GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
		new Insets(0, 12, 12, 12), 0, 0));
	c.add(progressBar, new GridBagConstraintsCreator(1, 2, 1, 1, 1.0, 0.0,
		GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
		new Insets(0, 12, 12, 12), 0, 0));

	progressBar.setBorderPainted(true);
	progressBar.setStringPainted(true);
	progressBar.setVisible(false);

	WindowLocator.centerOnFrame(parent, this);

	// Called last, once the labels and the progress bar exist, because it changes their state.
	setMessageType(i);

	setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }

    /**
     * Construct a new modeless dialog whose owner is determined by 'parent''.
     * It has a border, a title ("please wait") and icon. The dialog is sized
     * fixed to a default size of 300x120 and is centered according to the
     * parent's bounds. Any parent components are disabled while this dialog is
     * visible
     * 
     * @param parent
     *            the ConfigEditor parent
     */
    ProgressDialog(ConfigEditor parent) {
	// IDLE type: showing this dialog starts the background byte-count polling.
	this(parent, "", TYPE_IDLE);
    }

    /**
     * Sets the dialog's top message and brings the dialog to the front
     * 
     * @param message
     *            the message to display
     */
    public void setMessage(String message) {
	messageLabel.setText(message);
	this.toFront();
	return;
    }

    /**
     * Show some visual indication of the download progress by outputting the
     * number of bytes transferred so far
     * 
     * @param bytes
     *            the number of bytes transferred as if by a file copy operation
     */
    void showByteCount(int bytes) {
	// Zero or negative counts leave the previous text in place, so the label never drops back to
	// "0 bytes".
	if (bytes > 0)
	    detailLabel.setText(new StringBuffer().append(bytes).append(" ")
		    .append(ConfigEditor.resources.getLabel("bytes")).toString());
	return;
    }

    /**
     * Sets the text that is displayed on the second line of the dialog
     * 
     * @param taskstring
     */
    void setDetailText(String taskstring) {
	detailLabel.setText(taskstring);
    }

    /**
     * Sets the visual progress of the 'Progress' versino of this dialog
     * 
     * @param percentComplete
     *            percent of progress completed
     */
    void setProgress(int percentComplete) {
	progressBar.setValue(percentComplete);
    }

    /**
     * Make the dialog visible or invisible and set the parent to be enabled
     * disabled, respectively. If messageType == IDLE, start the polling task
     * when the dialog is visible and stop when invisible
     */
    public void setVisible(boolean visible) {

	// Whether T/F the dialog needs to display, keep track of first the
	// visibility
	this.visible = visible;

	// Re-centered on every show or hide, so it follows the parent if the parent has moved since
	// construction.
	if (parent.isVisible()) {
	    WindowLocator.centerOnFrame(parent, this);
	}

	super.setVisible(visible);

	// When the dialog is displayed, disable the top-level ConfigEditor or
	// enable it otherwise
	parent.setEnabled(!visible);

	// Depending on if the dialog is being show, and the type of message
	// being shown ... start or stop the polling task
	if (visible && (this.messageType == TYPE_IDLE)) {
	    // make sure the reader is not already running
	    if (pollThread == null) {
		// start running
		stopRequested = false;
		pollThread = new Thread(this);
		pollThread.start();
	    }
	}
	else {
	    if (pollThread != null) {
		// stop the polling task
		stopRequested = true;
		pollThread = null;
	    }
	}
	return;
    }

    /**
     * Background poller: every 500 ms it shows the printer link's byte count, until stopRequested
     * is set. It runs off the event thread and updates the label directly.
     */
    public void run() {
	while (!stopRequested) {
	    PpmUtils.pause(500); // wait half second between byte count
	    // updates

	    if (parent.printerLink != null)
		showByteCount(parent.printerLink.getByteCount());
	}
    }

    /**
     * Restore the parent's default cursor, stop the polling task and dispose
     * of the dialog
     */
    public void dispose() {
	// Sets stopRequested so the poller ends even if the dialog is disposed without being hidden
	// first. Any NullPointerException from a missing parent is swallowed.
	try {
	    parent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	    if (visible)
		parent.setEnabled(true);
	    stopRequested = true;
	    super.dispose();
	}
	catch (NullPointerException e) {
	    // ignored
	}
	return;
    }

    /**
     * Set the type of message to be displayed by this Progress Dialog
     * 
     * @param type
     *            the int constant specifying the kind of message to be
     *            displayed, either TYPE_PROGRESS, TYPE_HIDDEN or TYPE_IDLE
     */
    public void setMessageType(int type) {

	// Stored before the switch, so an unknown type is still recorded even though only a message is
	// printed.
	messageType = type;
	switch (type) {
	case TYPE_PROGRESS:
	    // show the progress bar
	    this.setMessage(ConfigEditor.resources.getLabel("complete"));
	    progressBar.setVisible(true);
	    progressBar.setValue(0);
	    detailLabel.setText("");
	    break;

	case TYPE_IDLE:
	case TYPE_HIDDEN:
	    // remove both components from view
	    progressBar.setVisible(false);
	    // A single space instead of empty text keeps the label at one line of height.
	    detailLabel.setText(" ");
	    break;

	default:
	    System.out.println("PmaCfgDialog: Invalid message type");
	    break;
	}
    }
}

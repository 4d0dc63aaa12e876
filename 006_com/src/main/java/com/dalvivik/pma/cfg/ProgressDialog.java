/*
 * Modeless wait dialog for the configuration editor that shows a message, a detail line and
 * optionally a progress bar, and disables the editor while it is visible. setMode picks one of
 * three displays. In TYPE_HIDDEN mode, showing the dialog starts a background thread that copies
 * the printer link's byte count into the detail line every 500 ms. Hiding or disposing the dialog
 * stops that thread and re-enables the editor.
 */
package com.dalvivik.pma.cfg;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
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
import javax.swing.WindowConstants;

import com.dalvivik.pma.layout.WindowLayout;

class ProgressDialog extends JDialog implements Runnable {
    private ConfigEditor parent;
    private JLabel messageLabel = new JLabel();
    private JLabel detailLabel = new JLabel();
    /**
     * Tracks the last setVisible call so that dispose knows whether the editor still needs
     * re-enabling.
     */
    private boolean visible = false;
    /**
     * Volatile because setVisible and dispose set it on the caller's thread while run polls it.
     */
    private volatile boolean cancelled = false;
    private JProgressBar progressBar = new JProgressBar(0, 100);
    private Thread updater = null;
    private int messageType = TYPE_IDLE;

    public static final int TYPE_HIDDEN = 0;
    public static final int TYPE_PROGRESS = 1;
    public static final int TYPE_IDLE = 2;

    /**
     * Sets up and lays out the progress dialog
     * 
     * @param editor - the Editor frame
     * @param title - not used
     * @param mode - the initial message type
     */
    ProgressDialog(ConfigEditor editor, String title, int mode) {
        // The final argument false makes the dialog modeless, so input to the editor is blocked
        // only by disabling it in setVisible.
        super(editor, ConfigEditor.messages.getTitle("pleaseWait"), false);
        // The window close button does nothing; the dialog goes away only through setVisible or
        // dispose.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        Container c = getContentPane();
        GridBagLayout gbl = new GridBagLayout();
        c.setLayout(gbl);
        c.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        this.setSize(300, 120);
        this.setResizable(false);
        this.parent = editor;
        messageLabel.setForeground(Color.black);
        detailLabel.setForeground(Color.black);
        c.add(new JLabel(UIManager.getIcon("OptionPane.informationIcon")), new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 12, 0, 0), 0, 0));
        c.add(messageLabel, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(0, 12, 0, 12), 0, 0));
        c.add(detailLabel, new GridBagConstraintsCreator(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(0, 12, 12, 12), 0, 0));
        c.add(progressBar, new GridBagConstraintsCreator(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(0, 12, 12, 12), 0, 0));
        progressBar.setBorderPainted(true);
        progressBar.setStringPainted(true);
        progressBar.setVisible(false);
        WindowLayout.centerOn(editor, this);
        setMode(mode);
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }

    ProgressDialog(ConfigEditor parent) {
        this(parent, "", TYPE_HIDDEN);
    }

    /**
     * Set the main line for the information message
     * 
     * @param s
     *            - the line of text to display
     */
    public void setMessage(String s) {
        messageLabel.setText(s);
        this.toFront();
    }

    /**
     * Sets the Suffix line.
     * 
     * @param newTotal
     *            - the number of bytes transferred so far
     */
    void setByteCount(int newTotal) {
        // A zero or negative count leaves the previous detail text unchanged.
        if (newTotal > 0) detailLabel.setText(newTotal + " " + ConfigEditor.messages.getText("bytes"));
    }

    void setDetail(String detail) {
        detailLabel.setText(detail);
    }

    void setProgress(int value) {
        progressBar.setValue(value);
    }

    /**
     * show or hide the progress modal
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        // Re-centers on the editor each time the dialog is shown or hidden, but only while the
        // editor window is visible.
        if (parent.isVisible()) WindowLayout.centerOn(parent, this);
        super.setVisible(visible);
        // The editor is disabled exactly while the dialog is visible.
        parent.setEnabled(!visible);
        // Only a shown dialog in TYPE_HIDDEN mode runs the byte-count thread, and no second thread
        // starts while updater is set; any other call stops it.
        if (visible && (messageType == TYPE_HIDDEN)) {
            if (updater == null) {
                cancelled = false;
                updater = new Thread(this);
                updater.start();
            }
        }
        else {
            if (updater != null) {
                // The thread notices the flag after its current sleep, so it may run up to 500 ms
                // longer.
                cancelled = true;
                updater = null;
            }
        }
    }

    public void run() {
        while (!cancelled) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {}
            // Without a printer link, the detail line is left as it is.
            if (parent.printerLink != null) setByteCount(parent.printerLink.getByteCount());
        }
    }

    public void dispose() {
        // A NullPointerException during cleanup, such as one from a null parent, is ignored.
        try {
            parent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            cancelled = true;
            // Re-enables the editor only if the dialog was shown, matching the disable in
            // setVisible.
            if (visible) {
                parent.setEnabled(true);
                visible = false;
            }
            super.dispose();
        } catch (NullPointerException npe) {
        }
    }

    public void setMode(int type) {
        messageType = type;
        switch (messageType) {
            // TYPE_HIDDEN and TYPE_IDLE look the same here; they differ only in whether setVisible
            // starts the byte-count thread.
            case TYPE_HIDDEN:
            case TYPE_IDLE:
                progressBar.setVisible(false);
                detailLabel.setText(" ");
                break;
            // Progress mode resets the bar to 0 and empties the detail line; later values arrive
            // through setProgress.
            case TYPE_PROGRESS:
                setMessage(ConfigEditor.messages.getText("complete"));
                progressBar.setVisible(true);
                progressBar.setValue(0);
                detailLabel.setText("");
                break;
            // An unknown type is still stored in messageType, and the display is left unchanged.
            default:
                System.out.println("PmaCfgDialog: Invalid message type");
                break;
        }
    }
}

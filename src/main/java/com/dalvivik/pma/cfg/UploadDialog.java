/*
 * A modal progress dialog with a title label and a message label. It centers itself over a showing
 * parent and is then made visible from its own thread, because setVisible blocks on a modal dialog
 * and the constructor has to return. The volatile hidden flag lets hide, called from any thread,
 * stop that thread from showing the dialog, or close it again once it opens. The close box does
 * nothing until cancel is called.
 */
package com.dalvivik.pma.cfg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class UploadDialog extends JDialog implements Runnable {

    JLabel titleLabel;
    JLabel messageLabel;
    JPanel contentPanel;
    BorderLayout contentLayout;
    Border contentBorder;
    /**
     * This default is replaced by a non-null constructor title, and its text width also sizes the
     * content panel.
     */
    String dialogTitle = "Configuration Editor - Upload";

    /**
     * While false, window-closing events are dropped, so the close box has no effect.
     */
    private boolean cancelled = false;
    // Set once the dialog is hidden or disposed, so that its thread does not show it afterwards.
    private volatile boolean hidden = false;

    public UploadDialog() {
        this(null, null);
    }

    public UploadDialog(Frame parent) {
        this(parent, null);
    }

    /**
     * The constructor starts the showing thread and returns without waiting for the modal dialog
     * to close.
     */
    public UploadDialog(Frame parent, String title) {
        super(parent);

        titleLabel = new JLabel();
        messageLabel = new JLabel();
        contentPanel = new JPanel();
        contentLayout = new BorderLayout();

        if (title != null) {
            dialogTitle = title;
        }

        try {
            buildUi();
            pack();
            setResizable(false);
            validate();

            //  center dialog within parent dialog
            if (parent != null && parent.isShowing()) {
            Point parentOffset = parent.getLocationOnScreen();
            Dimension parentSize = parent.getSize();
            Dimension dialogSize = getSize();

            // Clamping changes only the copy used for the centering math, not the dialog itself,
            // so an oversized dialog lands at the parent's top-left corner.
            if (dialogSize.height > parentSize.height) {
                dialogSize.height = parentSize.height;
            }

            if (dialogSize.width > parentSize.width) {
                dialogSize.width = parentSize.width;
            }

            // A parent at (100, 50) sized 600x400 with a 300x100 dialog gives the location (250,
            // 200).
            setLocation(parentOffset.x + (parentSize.width - dialogSize.width) / 2, parentOffset.y + (parentSize.height - dialogSize.height) / 2);
            }

            //  bring up dialog box
            new Thread(this).start();
        } catch (Exception e) {
            // Any failure is printed, and no thread is started, so the dialog is not shown by
            // itself.
            e.printStackTrace();
        }
    }

    private void buildUi() throws Exception {
        titleLabel.setFont(new Font("Dialog", Font.BOLD, 14));
        // This heading stays until setMessages replaces it.
        titleLabel.setText("Retrieving Configuration...");

        contentLayout.setVgap(12);
        contentPanel.setLayout(contentLayout);
        contentBorder = BorderFactory.createEmptyBorder(8, 8, 8, 8);
        contentPanel.setBorder(contentBorder);
        contentPanel.add(messageLabel, BorderLayout.SOUTH);
        contentPanel.add(titleLabel, BorderLayout.NORTH);
        Dimension labelSize = new JLabel(dialogTitle).getPreferredSize();
        // The panel is the title's label width plus 100 pixels wide, and a fixed 70 pixels high.
        contentPanel.setPreferredSize(new Dimension(labelSize.width + 100, 70));

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Modal, so setVisible(true) in run blocks the dialog's own thread until it is hidden.
        setModal(true);

        setTitle(dialogTitle);

        getContentPane().add(contentPanel, BorderLayout.CENTER);
    }

    public void setMessages(String title, String msg) {
        // A null title blanks both labels even when a message is given; a null message alone
        // blanks only the message.
        if (title == null) {
            title = "";
            msg = "";
        } else if (msg == null) {
            msg = "";
        }

        titleLabel.setText(title);
        messageLabel.setText(msg);
    }

    protected void processWindowEvent(WindowEvent e) {
        // WINDOW_CLOSING is swallowed until cancel is called; every other event is passed on.
        if (e.getID() != WindowEvent.WINDOW_CLOSING || cancelled) {
            super.processWindowEvent(e);
        }
        // Hidden while its thread was still showing it: hide it again.
        if (e.getID() == WindowEvent.WINDOW_OPENED && hidden) {
            setVisible(false);
        }
    }

    // Hiding and disposing both come here; the dialog is marked as hidden.
    public void hide() {
        // The flag is set before the window hides so that run, on the other thread, skips showing.
        // If run has already passed its check, the WINDOW_OPENED handling hides the window again.
        hidden = true;
        super.hide();
    }

    public void cancel() {
        // Only enables the close box; the flag is read back through isCancelled.
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Runs on the thread started by the constructor, so the modal setVisible blocks there rather
     * than in the caller.
     */
    public void run() {
        if (!hidden) {
            setVisible(true);
        }
    }
}

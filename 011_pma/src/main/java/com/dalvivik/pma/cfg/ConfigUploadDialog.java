package com.dalvivik.pma.cfg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class ConfigUploadDialog extends javax.swing.JDialog
    implements java.lang.Runnable
{
    JLabel messageLabel = new JLabel();
    JLabel detailLabel = new JLabel();
    JPanel panel = new JPanel();
    BorderLayout layout = new BorderLayout();
    Border border;
    // Set once the dialog is hidden or disposed, so that its thread does not show it afterwards.
    volatile boolean hidden = false;

    public ConfigUploadDialog() {
        this(null);
    }

    public ConfigUploadDialog(Frame frame) {
        super(frame);

        try {
            initComponents();
            pack();
            validate();
            // With no frame (the no-argument constructor) the dialog is shown uncentred.
            if (frame != null) {
            Point loc = frame.getLocationOnScreen();
            Dimension rs = frame.getSize();	
            Dimension fs = getSize();
            // Dialog size is capped at the frame's size so the centring offset is never negative.
            if (fs.height > rs.height)
                fs.height = rs.height;
            if (fs.width > rs.width)
                fs.width = rs.width;
            setLocation(loc.x+((rs.width-fs.width)/2),
                        loc.y+((rs.height-fs.height)/2));
            }
            // Start the thread
            new Thread(this).start();
        }
        catch(Exception e) {
            e.printStackTrace();
        }		
    }

    private void initComponents() throws Exception {
        // Setup component defaults
        messageLabel.setFont(new Font("Dialog", Font.BOLD, 14));
        messageLabel.setText("Retrieving Configuration...");
        layout.setVgap(12);
        panel.setLayout(layout);
        border = BorderFactory.createEmptyBorder(8,8,8,8);
        panel.setBorder(border);
        panel.add (detailLabel, BorderLayout.SOUTH);
        panel.add (messageLabel, BorderLayout.NORTH);
	    // The window cannot be closed by the user; it is meant to be hidden by the code doing the
	    // work.
	    setDefaultCloseOperation(javax.swing.JDialog.DO_NOTHING_ON_CLOSE);
	    setModal(true);
	    setResizable(false);	    	    	    
	    this.setTitle("Configuration Editor - Upload");
	    getContentPane().add(panel, BorderLayout.CENTER);
    }

    /**
     * A null main message clears both labels, even a detail that was given.
     */
    public void setMessage(String mainMessage, String detail) {
        if (mainMessage == null) {
            mainMessage = "";
            detail = "";
        }
        else {
            if (detail == null) 
                detail = "";
        }
        messageLabel.setText(mainMessage);
        detailLabel.setText(detail);
    }

    /**
     * A dialog hidden while its thread was still showing it is hidden again once it opens.
     */
    protected void processWindowEvent(WindowEvent e) {
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_OPENED && hidden)
            setVisible(false);
    }

    /**
     * Hiding and disposing both come here; the dialog is marked as hidden.
     */
    public void hide() {
        hidden = true;
        super.hide();
    }

    /**
     * A modal setVisible blocks until the dialog is hidden, so it runs on its own thread to let
     * the constructor return. A dialog already hidden is not shown.
     */
    public void run(){
        if (!hidden)
            setVisible(true);
    }
}

/*
 * Modal dialog that asks for a CD path, with a prompt row, a text field with a Browse button, and
 * OK and Cancel buttons. The caller makes it visible, which blocks because the dialog is modal. OK
 * or Cancel records the choice in valid and hides the dialog, after which the caller reads isOk()
 * and getPath(). Browse opens a file chooser and, on approval, writes the chosen file's canonical
 * path into the field, which the user may still edit. setPath can preload the field before the
 * dialog is shown.
 */
package com.dalvivik.pma.update;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.ui.DialogPlacer;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class CdPathDialog extends JDialog implements ActionListener {
    private boolean valid = false;
    private JButton okButton = new JButton(ProductFrame.messages.getLabel("ok"));
    private JButton cancelButton = new JButton(ProductFrame.messages.getLabel("cancel"));
    private JButton browseButton = new JButton(ProductFrame.messages.getLabel("browse"));
    private JTextField pathField = new JTextField();
    
    public CdPathDialog(Frame parent) {
        // The true argument makes the dialog modal, so setVisible(true) does not return until
        // actionPerformed hides it.
        super(parent, ProductFrame.messages.getLabel("selectCd"), true);
                
        Box panel1 = new Box(BoxLayout.X_AXIS);
        panel1.add(Box.createRigidArea(new Dimension(5, 0)));
        panel1.add(new JLabel(ProductFrame.messages.getLabel("insertCdPath")));
        panel1.add(Box.createRigidArea(new Dimension(5, 0)));
        
        Box panel2 = new Box(BoxLayout.X_AXIS);
        panel2.add(Box.createRigidArea(new Dimension(5, 0)));
        panel2.add(pathField);
        panel2.add(Box.createRigidArea(new Dimension(10, 0)));
        panel2.add(browseButton);
        panel2.add(Box.createRigidArea(new Dimension(5, 0)));
        
        Box panel3 = new Box(BoxLayout.X_AXIS);
        panel3.add(Box.createHorizontalGlue());
        panel3.add(okButton);
        panel2.add(Box.createRigidArea(new Dimension(5, 0)));
        panel3.add(cancelButton);
        panel3.add(Box.createHorizontalGlue());

        Box mainPanel = new Box(BoxLayout.Y_AXIS);        
        getContentPane().add(mainPanel);
        mainPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        mainPanel.add(panel1);
        mainPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        mainPanel.add(panel2);
        mainPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        mainPanel.add(panel3);
        mainPanel.add(Box.createRigidArea(new Dimension(0, 5)));

        // pack() runs before DialogPlacer.place so the dialog already has its final size when it
        // is positioned.
        pack();
        DialogPlacer.place(parent, this);
        setResizable(false);
        // All three buttons share this one listener, which tells them apart by comparing the event
        // source.
        cancelButton.addActionListener(this);
        okButton.addActionListener(this);
        browseButton.addActionListener(this);
    }

    /**
     * OK and Cancel only hide the dialog rather than disposing it, so the text field and the valid
     * flag stay readable afterwards.
     */
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == okButton) {
            valid = true;
            setVisible(false);
        }
        if (evt.getSource() == cancelButton) {
            valid = false;
            setVisible(false);
        }
        if (evt.getSource() == browseButton) {
            JFileChooser fc = new JFileChooser();
            fc.setDialogTitle(ProductFrame.messages.getLabel("cdPathTitle"));
            fc.setApproveButtonToolTipText(ProductFrame.messages.getLabel("selectCdPath"));
            int value = fc.showDialog(this, ProductFrame.messages.getLabel("select"));
            File file = fc.getSelectedFile();
            // A cancelled chooser or a null selection leaves the current text unchanged, and an
            // IOException while resolving the canonical path also leaves the field as it was.
            if (value == JFileChooser.APPROVE_OPTION && file != null) {
                try {
                    pathField.setText(file.getCanonicalPath());
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * True only if OK was the last of the two closing buttons pressed; a new dialog starts as
     * false.
     */
    public boolean isOk() { return valid; }
    public String  getPath() { return pathField.getText(); }
    public void    setPath(String str) { pathField.setText(str); }
}

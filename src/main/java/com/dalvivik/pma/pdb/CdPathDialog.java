/*
 * Asks the user for a directory path in a modal dialog that has a prompt, a text field with a
 * Browse button, and OK and Cancel buttons. The constructor builds and places the dialog but does
 * not show it. Because the dialog is modal, the caller's show call returns only after OK or Cancel
 * hides it. The caller then reads isOk to learn which button closed it and getPath for the field's
 * text. Calling setPath beforehand pre-fills the field.
 */
package com.dalvivik.pma.pdb;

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

import com.dalvivik.pma.dialogs.WindowLocator;
import com.dalvivik.pma.products.ProductFrame;

class CdPathDialog extends JDialog implements ActionListener {
    /**
     * Starts false and changes only in actionPerformed: OK sets it and Cancel clears it.
     */
    private boolean valid      = false;
    private JButton okButton     = new JButton(ProductFrame.resources.getString("ok"));
    private JButton cancelButton = new JButton(ProductFrame.resources.getString("cancel"));
    private JButton browseButton = new JButton(ProductFrame.resources.getString("browse"));
    private JTextField pathField = new JTextField();
    
    /**
     * The layout is three horizontal rows inside a vertical box, separated by 5-pixel spacers.
     * Glue on both sides of the button row centers OK and Cancel. pack() runs after every row is
     * added, so the fixed, non-resizable size fits them all.
     */
    public CdPathDialog(Frame frame)
    {
        super(frame, ProductFrame.resources.getString("selectCd"), true);

        Box hBox = new Box(BoxLayout.X_AXIS);
        hBox.add(Box.createRigidArea(new Dimension(5, 0)));
        hBox.add(new JLabel(ProductFrame.resources.getString("insertCdPath")));
        hBox.add(Box.createRigidArea(new Dimension(5, 0)));
        
        Box hBox1 = new Box(BoxLayout.X_AXIS);
        hBox1.add(Box.createRigidArea(new Dimension(5, 0)));
        hBox1.add(pathField);
        hBox1.add(Box.createRigidArea(new Dimension(10, 0)));
        hBox1.add(browseButton);
        hBox1.add(Box.createRigidArea(new Dimension(5, 0)));
        
        Box hBox2 = new Box(BoxLayout.X_AXIS);
        hBox2.add(Box.createHorizontalGlue());
        hBox2.add(okButton);
        hBox2.add(Box.createRigidArea(new Dimension(5, 0)));
        hBox2.add(cancelButton);
        hBox2.add(Box.createHorizontalGlue());
        
        Box vBox = new Box(BoxLayout.Y_AXIS);
        getContentPane().add(vBox);
        vBox.add(Box.createRigidArea(new Dimension(0, 5)));
        vBox.add(hBox);
        vBox.add(Box.createRigidArea(new Dimension(0, 5)));
        vBox.add(hBox1);  
        vBox.add(Box.createRigidArea(new Dimension(0, 5)));
        vBox.add(hBox2);
        vBox.add(Box.createRigidArea(new Dimension(0, 5)));
        pack();

        WindowLocator.centerOnFrame(frame, this);
        setResizable(false);

        // All three buttons share this one handler, which tells them apart by event source.
        cancelButton.addActionListener(this);
        okButton.addActionListener(this);
        browseButton.addActionListener(this);
    }


    /**
     * The checks are independent ifs, and any event source matches at most one of them.
     */
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == okButton) {
            valid = true;
            setVisible(false);
        }
        if (event.getSource() == cancelButton) {
            valid = false;
            setVisible(false);
        }

        if (event.getSource() == browseButton) {

            //  ---------------------------------------------------
            // | < This Folder is the path you want to select guy  |
            // |  ___________________________________________       |
            // |  File Name:  /foo/bar/baz/fubar                   |
            // | Files of Type:         All Files                  |
            // |                                                   |
            // |____________________________________________[Select]

            JFileChooser jfc = new JFileChooser();

            jfc.setDialogTitle(ProductFrame.resources.getString("cdPathTitle"));
            jfc.setApproveButtonToolTipText(ProductFrame.resources.getString("selectCdPath"));
            // The chooser is set to directories only, so the CD directory can be picked directly.
            jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            // showDialog blocks until the chooser closes. The selection is used only on
            // APPROVE_OPTION, so cancelling the chooser leaves the field unchanged.
            int ret = jfc.showDialog(this, ProductFrame.resources.getString("select"));

            File theFile = jfc.getSelectedFile();

            if( ret == JFileChooser.APPROVE_OPTION && theFile != null )
            {
                try
                {
                    // The canonical path resolves relative parts. If resolving throws IOException,
                    // the field keeps its previous text.
                    pathField.setText(theFile.getCanonicalPath());
                } catch (IOException e) {/* eat */}
            }
        }
    }


    /**
     * Whether the dialog was closed with OK.
     */
    public boolean isOk() { return valid; }
    /**
     * Returns the field text as typed or picked, with no check that it names an existing
     * directory; it may be empty.
     */
    public String getPath() { return pathField.getText(); }
    public void setPath(String str) { pathField.setText(str); }
}

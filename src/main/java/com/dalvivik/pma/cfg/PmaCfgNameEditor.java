/*
 * Shows a fixed-size window where the user edits the names of eight configurations, one text field
 * each. jbInit fills field i from the data model's configuration i-1 and lays the fields out. OK
 * writes every field back as a space-padded byte array and marks the model as needing a save.
 * Reset fills the fields with default names, and Cancel or closing the window drops the edits. The
 * constructor builds and shows the window at once, so creating an instance is enough to open it.
 */
package com.dalvivik.pma.cfg;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class PmaCfgNameEditor extends JFrame implements ActionListener, PmaCfgTokens {
    /**
     * Name size at which resetnames uses the predefined name lists whatever the printer model.
     */
    public static final int MaxCfgNameSize = 40;

    protected JButton buttonOK;
    protected JButton buttonCancel;
    protected JButton buttonReset;
    /**
     * Slot 0 is null so that indices 1 to 8 match the configuration numbers shown in the titles;
     * the loops start at 1 and use data-model slot i-1.
     */
    protected BoundedTextField[] nameControl = {
        null,
        new BoundedTextField(),
        new BoundedTextField(),
        new BoundedTextField(),
        new BoundedTextField(),
        new BoundedTextField(),
        new BoundedTextField(),
        new BoundedTextField(),
        new BoundedTextField()};
    protected JPanel[] groupBox = {
        null,
        new JPanel(),
        new JPanel(),
        new JPanel(),
        new JPanel(),
        new JPanel(),
        new JPanel(),
        new JPanel(),
        new JPanel()};

    private PmaCfgFrame cfg;

    public PmaCfgNameEditor(PmaCfgFrame editor) {
        super();
        setTitle(PmaCfgFrame.resources.getTitle("editNames")); //$NON-NLS-1$
        
        cfg = editor;
        // cfg must be set before jbInit, since jbInit reads the names and the size limit from
        // cfg.dataModel.
        jbInit();
        setVisible(true);
    }

    private void jbInit() {
        Container c = getContentPane();
        c.setLayout(new GridBagLayout());

        setSize(new Dimension(500, 300));
        setResizable(false);
        addWindowListener(new PmaCfgNameEditor_windowAdapter(this));

   	    buttonOK = new JButton(PmaCfgFrame.resources.getLabel("ok"));
	    buttonOK.addActionListener(this);
	    buttonCancel = new JButton(PmaCfgFrame.resources.getLabel("cancel"));
	    buttonCancel.addActionListener(this);
	    buttonReset = new JButton(PmaCfgFrame.resources.getLabel("reset"));
	    buttonReset.addActionListener(this);

        for (int i = 1; i <= 8; i++) {
            groupBox[i].setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), PmaCfgFrame.resources.getTitle("configuration")+ " " + i)); //$NON-NLS-1$
            // The limit is cfgnamesize - 1, the same byte count that apply writes for each name.
            nameControl[i].setMaxLength(cfg.dataModel.cfgnamesize - 1);
            // Trimming drops the space padding that apply adds, so a stored "Draft    " shows as
            // "Draft".
            nameControl[i].setText(cfg.dataModel.getConfigName(i-1).trim());
            groupBox[i].setLayout(new BorderLayout());
            groupBox[i].add(nameControl[i]);
        }

        JPanel controlPanel = new JPanel(new GridBagLayout());
        controlPanel.setBorder(new EtchedBorder());
        // The first two numbers appear to give column and row: the boxes fill three columns row by
        // row, with configuration 1 in the second column, so the top-left cell stays empty. Only
        // the right column gets a right inset of 12, and only the bottom row gets a bottom inset
        // of 11.
        controlPanel.add(groupBox[1], new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 0), 0, 0));
        controlPanel.add(groupBox[2], new GridBagConstraintsCreator(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 12), 0, 0));
        controlPanel.add(groupBox[3], new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 0), 0, 0));
        controlPanel.add(groupBox[4], new GridBagConstraintsCreator(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 0), 0, 0));
        controlPanel.add(groupBox[5], new GridBagConstraintsCreator(2, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 12), 0, 0));
        controlPanel.add(groupBox[6], new GridBagConstraintsCreator(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 11, 0), 0, 0));
        controlPanel.add(groupBox[7], new GridBagConstraintsCreator(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 11, 0), 0, 0));
        controlPanel.add(groupBox[8], new GridBagConstraintsCreator(2, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 11, 12), 0, 0));

        JPanel buttonPanel = new JPanel(new GridLayout());
        ((GridLayout)buttonPanel.getLayout()).setHgap(5);
   	    buttonPanel.add(buttonReset, null);
   	    buttonPanel.add(buttonOK, null);
   	    buttonPanel.add(buttonCancel, null);
        
        c.add(controlPanel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 12, 0, 12), 0, 0));
        c.add(buttonPanel, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 12, 5, 12), 0, 0));
    }

    void close() {
        setVisible(false);
        dispose();
    }

    /**
     * Each field's text becomes bytes in the platform default charset. These are copied up to
     * cfgnamesize-1 bytes and padded with spaces to exactly that length. With cfgnamesize 10,
     * "Draft" becomes "Draft" plus four spaces, and a 12-byte text keeps only its first 9 bytes.
     */
    void apply() {
        for (int i = 1; i <= 8; i++) {
			byte[] name = new byte[cfg.dataModel.cfgnamesize-1];
            byte[] temp = nameControl[i].getText().getBytes();

            int j;
            for (j = 0; j < temp.length && j < cfg.dataModel.cfgnamesize-1; j++)
                name[j] = temp[j];
            for (; j < cfg.dataModel.cfgnamesize-1; j++)
                name[j] = (byte)' ';
            cfg.dataModel.setConfigName(i-1, name);
        }
        cfg.updateLabels(0);
    }

    /**
     * Changes only the text fields; the data model keeps its names until OK runs apply. If the
     * name size is not MaxCfgNameSize and the printer model is neither 1 nor 7, the fields get "1"
     * to "8", and models 9 and 10 then replace these with the Pegasus list. Otherwise model 7 uses
     * its own list and every other case uses the general list. Each resource array must hold at
     * least eight entries.
     */
    void resetnames() {
        String[] names = null;                
        
        
        if(cfg.dataModel.cfgnamesize != MaxCfgNameSize
           && cfg.dataModel.printerModel != 1
           && cfg.dataModel.printerModel != 7) {
            for (int i = 1; i <= 8; i++) {
                nameControl[i].setText(Integer.toString(i));
                // Caret at 0 keeps the start of each name in view.
                nameControl[i].setCaretPosition(0);
            }
            
            // Predefined configuration names for Pegasus printer models
            if((cfg.dataModel.printerModel == 9)
               || (cfg.dataModel.printerModel == 10)) {
                names = PmaCfgFrame.resources.getArray("predefinedPegasusNames"); //$NON-NLS-1$
                
                for (int i = 1; i <= 8; i++) {
                    nameControl[i].setText(names[i-1].trim());
                    nameControl[i].setCaretPosition(0);
                }
            }
        } else {        
            if(cfg.dataModel.printerModel == 7 ) {
                names = PmaCfgFrame.resources.getArray("predefinedNamesP7"); //$NON-NLS-1$
            } else {
                names = PmaCfgFrame.resources.getArray("predefinedNames"); //$NON-NLS-1$
            }
            
            for (int i = 1; i <= 8; i++) {
                nameControl[i].setText(names[i-1].trim());
                nameControl[i].setCaretPosition(0);
            }
        }  
    }

    /**
     * Cancel closes without storing. OK stores the names, flags a save and closes. Reset refills
     * the fields and flags a save while the window stays open, so a later Cancel leaves the model
     * unchanged but still flagged.
     */
    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();

        if (o instanceof JButton) {
            JButton button = (JButton) o;

            if (button == buttonCancel) {
                close();
            } else if (button == buttonOK) {
                apply();
                cfg.dataModel.saveNeeded = true;
                close();
            }
            else if (button == buttonReset) {
                resetnames();
                cfg.dataModel.saveNeeded = true;
            }
        }
    }
}

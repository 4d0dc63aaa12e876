/*
 * Window for editing the names of the eight printer configurations held in the data model of a
 * PmaCfgFrame. The constructor builds one length-limited text field per configuration, fills it
 * from the model and shows the window. Save writes each field back as a fixed-length, space-padded
 * byte array, refreshes the frame's labels and marks the model as needing a save. Reset fills the
 * fields with predefined or numeric names without touching the model, and Cancel closes without
 * writing. The component arrays use configuration numbers 1 to 8, while the model uses 0 to 7.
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

/***********************************************************************************
 * PrinterName Edit/Modification
 * <p>
 * This class allows the operator to edit the names of the printer configurations.
 * </p>
 **********************************************************************************/
public class ConfigNamesFrame extends JFrame implements ActionListener, ConfigConstants {

    protected JButton      saveButton;
    protected JButton      cancelButton;
    protected JButton      resetButton;
    /**
     * Slot 0 is null so that the array index equals the configuration number; field i edits model
     * name i-1.
     */
    protected LimitedTextField[]  nameFields    = {null, new LimitedTextField(), new LimitedTextField(), new LimitedTextField(),
                                            new LimitedTextField(), new LimitedTextField(), new LimitedTextField(), new LimitedTextField(), new LimitedTextField() };

    /**
     * Indexed like nameFields: panel i frames field i, and slot 0 is not used.
     */
    protected JPanel[]     configPanels  = {null, new JPanel(), new JPanel(), new JPanel(), new JPanel(), new JPanel(), new JPanel(),
                                            new JPanel(), new JPanel() };
    //used to access currentConfig;
    private PmaCfgFrame   config;

    /**
     * ConfigDownloader also pads names to this size, and resetNames uses predefined names when the
     * model's name size equals it.
     */
    public static final int NAME_LENGTH  = 40;

    /*******************************************************************************
     * Create the modification form to edit Printer Configurations Names.
     ******************************************************************************/
    public ConfigNamesFrame(PmaCfgFrame theConfig) {
        setTitle( PmaCfgFrame.resources.getLabel("editNames") );
        // Assigned before buildLayout, which reads the model's name size and current names.
        config = theConfig;
        buildLayout();
        setVisible(true);
    }

    // we always need two groups of components:
    // a panel containing 8 text fields for the config names and a set of buttons
    private void buildLayout() {
        Container contentPane;

        contentPane = this.getContentPane();
        contentPane.setLayout(new GridBagLayout());

        this.setSize(new Dimension(500, 300));
        this.setResizable(false);
        this.addWindowListener(new DialogWindowCloseAdapter(this));

        saveButton = new JButton(PmaCfgFrame.resources.getString("ok"));
        saveButton.addActionListener(this);

        cancelButton = new JButton(PmaCfgFrame.resources.getString("cancel"));
        cancelButton.addActionListener(this);

        resetButton = new JButton(PmaCfgFrame.resources.getString("reset"));
        resetButton.addActionListener(this);

        // one titled text field per configuration
        for (int i = 1; i <= 8; i++) {
            // Field i accepts cfgnamesize - 1 characters, the same bound saveNames uses for bytes;
            // names are shown trimmed, so the model's padding spaces do not appear in the field.
            configPanels[i].setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED),
                                                                        PmaCfgFrame.resources.getLabel("configuration") + 
                                                                        " " + i));
            nameFields[i].setMaxLength(config.dataModel.cfgnamesize - 1);
            nameFields[i].setText(config.dataModel.getConfigName(i - 1).trim());
            configPanels[i].setLayout(new BorderLayout());
            configPanels[i].add(nameFields[i]);
        }

        JPanel msPanel = new JPanel(new GridBagLayout());
        msPanel.setBorder(new EtchedBorder());

        // Add each JPanel individually so that they aren't "stacked"
        // each one goes in its own place within the panel
        msPanel.add(configPanels[1], new GridBagConstraintsCreator(COL_1, ROW_0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                    GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 0), 0, 0));
        // Panel 1 sits in column 1 and panel 2 in column 2 of row 0, so column 0 of that row stays
        // empty; panels 3 to 5 and 6 to 8 fill rows 1 and 2. Panels in column 2 get a right inset
        // of 12, and those in row 2 a bottom inset of 11.
        msPanel.add(configPanels[2], new GridBagConstraintsCreator(COL_2, ROW_0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, 
                    GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 12), 0, 0));
        msPanel.add(configPanels[3], new GridBagConstraintsCreator(COL_0, ROW_1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                    GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 0), 0, 0));
        msPanel.add(configPanels[4], new GridBagConstraintsCreator(COL_1, ROW_1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                    GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 0), 0, 0));
        msPanel.add(configPanels[5], new GridBagConstraintsCreator(COL_2, ROW_1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                    GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 12), 0, 0));
        msPanel.add(configPanels[6], new GridBagConstraintsCreator(COL_0, ROW_2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, 
                    GridBagConstraints.HORIZONTAL, new Insets(11, 12, 11, 0), 0, 0));
        msPanel.add(configPanels[7], new GridBagConstraintsCreator(COL_1, ROW_2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                    GridBagConstraints.HORIZONTAL, new Insets(11, 12, 11, 0), 0, 0));
        msPanel.add(configPanels[8], new GridBagConstraintsCreator(COL_2, ROW_2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                    GridBagConstraints.HORIZONTAL, new Insets(11, 12, 11, 12), 0, 0));

        // Add a panel with a grid layout to hold the three buttons.  
        JPanel buttonPanel = new JPanel(new GridLayout());
        ((GridLayout)(buttonPanel.getLayout())).setHgap(5);
        buttonPanel.add(resetButton, null);
        buttonPanel.add(saveButton, null);
        buttonPanel.add(cancelButton, null);

        // The names panel takes the first row and stretches both ways; the buttons sit
        // right-aligned in the second row at their natural size.
        contentPane.add(msPanel, new GridBagConstraintsCreator(COL_0, ROW_0, 1, 1, 0, 1, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(5, 12, 0, 12), 0, 0));
        contentPane.add(buttonPanel, new GridBagConstraintsCreator(COL_0, ROW_1, 1, 1, 1, 0, GridBagConstraints.EAST,
                                GridBagConstraints.NONE, new Insets(5, 12, 5, 12), 0, 0));
    }

    void closeDialog() {
        // dispose releases the window's native resources after it is hidden.
        setVisible(false);
        dispose();
    }

    void saveNames() {
        int i, j;
        byte[] configNameBytes;
        for (i = 1; i <= 8; i++) {
            // force each text field's string to fit into the configName array in
            // currentConfig by padding it and truncating it at configNameLength - 1 bytes.
            configNameBytes = new byte[(config.dataModel.cfgnamesize - 1)];
            byte[] uBytes = nameFields[i].getText().getBytes();
            // copy the text, then fill the rest with spaces
            for (j = 0; (j < uBytes.length) && (j < config.dataModel.cfgnamesize - 1); j++) {
                configNameBytes[j] = uBytes[j];
            }
            for (; j < config.dataModel.cfgnamesize - 1; j++) {
                configNameBytes[j] = ' ';
            }
            config.dataModel.setConfigName((i - 1), configNameBytes);
        }
        // The labels are refreshed once, after all eight names are stored.
        config.updateLabels(MODE_0);
    }

    /***************************************************************************
     * resetNames
     * <p>
     * When the reset button is pressed, set the name fields to the values of 
     * config names without modifying the config file.  This is different than 
     * loading defaults.
     **************************************************************************/
    void resetNames() {
        int i;
        // Predefined names are used when the name size is exactly NAME_LENGTH or the printer model
        // is 7 or 1, and model 7 reads its own resource array, which must hold at least eight
        // names. Otherwise the fields get the digits "1" to "8". Only the fields change; the model
        // is written only if Save is pressed afterwards.
        if ((config.dataModel.cfgnamesize == NAME_LENGTH) ||
            (config.dataModel.printerModel == 7)                ||
            (config.dataModel.printerModel == 1)) {

            String[] rawDefaultNames = null;
            String oldName = null;
            if (config.dataModel.printerModel == 7) {
                rawDefaultNames = PmaCfgFrame.resources.getStringArray("predefinedNamesP7");
            } else {
                rawDefaultNames = PmaCfgFrame.resources.getStringArray("predefinedNames");
            }
            for (i = 1; i <= 8; i++) {
                nameFields[i].setText(rawDefaultNames[i - 1].trim());
                // With the caret at 0, a long name shows from its start.
                nameFields[i].setCaretPosition(0);
            }
        } else {
            for (i = 1; i <= 8; i++) {
                nameFields[i].setText(Integer.toString(i));
                nameFields[i].setCaretPosition(0);
            }
        }
    }

    /***************************************************************************
     * actionPerformed
     * <p>
     * Implements the {@link ActionListener} method to handle button press events.
     * </p>
     **************************************************************************/
    @Override
    public void actionPerformed(ActionEvent anADE) {
        Object source = anADE.getSource();
        if (source instanceof JButton) {
            JButton jb = (JButton) source;
            if (jb == cancelButton) {
                closeDialog();
            } else if (jb == saveButton) {
                // The names are written before saveNeeded is set and the window closes. Reset also
                // sets saveNeeded but keeps the window open, and Cancel leaves both the model and
                // the flag unchanged.
                saveNames();
                config.dataModel.saveNeeded = true;
                closeDialog();
            } else if (jb == resetButton) {
                resetNames();
                config.dataModel.saveNeeded = true;
            }
        }
    }

}

/*
 * Builds and runs a dialog for one slot of a ConfigDownloadFrame, with nine configuration rows,
 * each with a label, a download checkbox and a power-up button. Row 0 is always the factory
 * default. Rows 1 to 8 are editable only when printerSettings.fExists reports them. The
 * constructor only stores its inputs, and the rows are created when buildContent runs. On OK,
 * saveSettings writes each checkbox to printerSettings and the chosen power-up index to
 * saveObject, then asks the controller to redraw row slot. Cancel closes without writing anything.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.cfg.ConfigConstants;
import com.dalvivik.pma.cfg.ConfigSaveObject;
import com.dalvivik.pma.cfg.PrinterSettings;
import com.dalvivik.pma.products.MainFrame;
import com.dalvivik.pma.util.ResourceUiFactory;
import com.dalvivik.pma.window.ButtonDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;

/**
 * Dialog that chooses which configurations to download and which one is
 * selected for power-up.
 */
class DownloadSettingsDialog extends ButtonDialog implements ActionListener,
    ConfigConstants {
    private ResourceUiFactory strings = MainFrame.resources;
    private JPanel settingsPanel = new JPanel(new GridBagLayout());
    private PrinterSettings printerSettings;
    private ConfigDownloadFrame settingsController;
    private int slot;
    /**
     * All three arrays share the row index n from 0 to 8, so outputBoxes[n], powerUpButtons[n] and
     * powerUpSelected[n] describe the same configuration.
     */
    private final JCheckBox[] outputBoxes = new JCheckBox[9];
    private final JRadioButton[] powerUpButtons = new JRadioButton[9];
    /**
     * Holds only choices made by clicks in this dialog and starts all false, even when a button is
     * preselected from saved data. The first click on that preselected button therefore computes
     * newState true and keeps it selected.
     */
    private final boolean[] powerUpSelected = new boolean[9];
    private ConfigSaveObject saveObject;

    /**
     * Constructor for the DownloadSettingsDialog object.
     */
    public DownloadSettingsDialog(PrinterSettings printerSettings,
        ConfigDownloadFrame settingsController, int slot,
        ConfigSaveObject saveObject) {
        // The button keys "ok" and "cancel" given here are the same strings that actionPerformed
        // compares against.
        super(settingsController, MainFrame.resources.getString("downloadSettings"),
            new String[] { "ok", "cancel" });
        this.printerSettings = printerSettings;
        this.settingsController = settingsController;
        this.slot = slot;
        this.saveObject = saveObject;
    }

    /**
     * Builds the settings panel.
     *
     * @see ButtonDialog#buildContent()
     */
    public void buildContent() {
        this.setResizable(false);

        JRadioButton noPwrUpButton = new JRadioButton();
        // saveSettings stores -1 when no power-up is chosen, and -1 matches no row index, so in
        // that case no button starts selected.
        short selectedPwrUpNum = saveObject.selectedPwrUpNum;

        // Ticking or unticking a row's checkbox enables or disables that row's power-up button.
        // Disabling leaves its selection in place, but saveSettings ignores a power-up on an
        // unticked row.
        ActionListener outputButtonListener = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                int index = Integer.parseInt(ae.getActionCommand());
                powerUpButtons[index].setEnabled(outputBoxes[index]
                    .isSelected());
            }
        };

        // The buttons are kept mutually exclusive by hand, which also lets the user clear the
        // choice. For example, with row 3 already chosen through this listener, clicking 3 again
        // gives newState false and leaves no row selected. Clicking 5 instead gives true and moves
        // the choice to 5.
        ActionListener powerUpButtonListener = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                int index = Integer.parseInt(ae.getActionCommand());
                // The new state is read before the loop below clears every flag; otherwise it
                // would always come out true.
                boolean newState = !powerUpSelected[index];

                for (int n = 0; n < powerUpButtons.length; n++) {
                    powerUpButtons[n].setSelected(false);
                    powerUpSelected[n] = false;
                }

                powerUpButtons[index].setSelected(newState);
                powerUpSelected[index] = newState;
            }
        };

        // Column headers sit at gridy 0, so each configuration row n is placed at gridy n + 1.
        settingsPanel.add(new JLabel(strings.getString("name") + ":"),
            new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(6, 12, 0, 0), 0, 0));

        settingsPanel.add(new JLabel(strings.getString("download") + ":"),
            new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(6, 6, 0, 0), 0, 0));
        settingsPanel.add(new JLabel(strings.getString("powerUp") + ":"),
            new GridBagConstraintsCreator(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(6, 12, 0, 12), 0, 0));

        for (int n = 0; n < 9; n++) {
            outputBoxes[n] = new JCheckBox();
            outputBoxes[n].addActionListener(outputButtonListener);
            // The row index travels as the action command text, and both listeners parse it back
            // with Integer.parseInt.
            outputBoxes[n].setActionCommand(n + "");
            powerUpButtons[n] = new JRadioButton();
            powerUpButtons[n].addActionListener(powerUpButtonListener);
            powerUpButtons[n].setActionCommand(n + "");

            if (n == selectedPwrUpNum) {
                powerUpButtons[n].setSelected(true);
            }

            JComponent tempLabel;

            // The factory default row is never disabled, even though printerSettings.fExists is
            // not consulted for it.
            if (n == 0) {
                tempLabel = new JLabel(strings.getString("factoryDefault"));
                outputBoxes[n].setSelected(printerSettings.getState(n));
            } else if (printerSettings.fExists(n)) {
                // An existing configuration without a stored name shows its number padded with
                // spaces, e.g. " 4 ".
                if (saveObject.cfgname[n] == null) {
                    tempLabel = new JLabel(" " + n + " ");
                } else {
                    tempLabel = new JLabel(String.valueOf(saveObject.cfgname[n]));
                }

                outputBoxes[n].setSelected(printerSettings.getState(n));
            } else {
                // A missing configuration is shown in brackets, e.g. "[4]". Its row is disabled
                // and unticked, and it cannot be chosen for power-up.
                if (saveObject.cfgname[n] == null) {
                    tempLabel = new JLabel("[" + n + "]");
                } else {
                    tempLabel = new JLabel("[" + String.valueOf(saveObject.cfgname[n]) +
                            "]");
                }

                tempLabel.setEnabled(false);
                outputBoxes[n].setEnabled(false);
                outputBoxes[n].setSelected(false);
                powerUpButtons[n].setEnabled(false);
            }

            tempLabel.setForeground(Color.black);
            settingsPanel.add(tempLabel,
                new GridBagConstraintsCreator(0, n + 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(6, 12, 0, 12), 0, 0));
            settingsPanel.add(outputBoxes[n],
                new GridBagConstraintsCreator(1, n + 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.NONE,
                    new Insets(6, 24, 0, 12), 0, 0));
            settingsPanel.add(powerUpButtons[n],
                new GridBagConstraintsCreator(2, n + 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.NONE,
                    new Insets(6, 12, 0, 12), 0, 0));
        }

        settingsPanel.setBorder(BorderFactory.createTitledBorder(
                new EtchedBorder(), strings.getString("configurations")));

        this.addToContentPanel(settingsPanel, BorderLayout.CENTER);
        this.pack();
    }

    /**
     * Hides and disposes the dialog.
     */
    void close() {
        this.setVisible(false);
        this.dispose();
    }

    /**
     * Stores the chosen downloads and power-up configuration.
     */
    void saveSettings() {
        // Starts at -1 so that, when no row is both ticked and chosen, nothing is stored as the
        // power-up choice.
        saveObject.selectedPwrUpNum = -1;

        for (int n = 0; n < 9; n++) {
            printerSettings.setOutput(n, outputBoxes[n].isSelected());

            // A power-up choice only counts when its row is also ticked for download. If more than
            // one row qualifies, the highest index wins.
            if (powerUpButtons[n].isSelected() && outputBoxes[n].isSelected()) {
                saveObject.selectedPwrUpNum = (short) n;
            }
        }

        // Redraws the controller's row for this slot so it shows the values just written.
        settingsController.refreshRow(slot);
    }

    /**
     * Handles the ok and cancel buttons.
     */
    public void actionPerformed(ActionEvent ae) {
        // Only JButton sources are expected here, because the dialog is registered as the listener
        // for its OK and Cancel buttons.
        JButton pushed = (JButton) ae.getSource();

        if (pushed.getActionCommand().equals("cancel")) {
            close();
        } else if (pushed.getActionCommand().equals("ok")) {
            saveSettings();
            close();
        }
    }
}

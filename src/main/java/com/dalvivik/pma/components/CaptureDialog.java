/*
 * Builds a dialog for editing capture trigger settings: a titled start-trigger panel and
 * stop-trigger panel, each with a text field, a trigger count, a byte count and an ignore-case
 * box, plus a bottom row with a checkbox and a byte limit. loadSettings copies a FileHeaderInfo
 * into the controls, and readSettings copies the controls back into that same object, so a caller
 * loads, shows the dialog, then reads. The stopAfterSavingBox checkbox drives updateEnabled, which
 * switches editing between the stop panel and the byte limit. actionPerformed records whether the
 * command was ok and hides the dialog.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import com.dalvivik.pma.cfg.NumberSpinner;
import com.dalvivik.pma.dialogs.BaseDialog;
import com.dalvivik.pma.dialogs.WindowLocator;
import com.dalvivik.pma.util.MessageBundle;

/**
 * Registered as an ItemListener on its own stopAfterSavingBox, so toggling that box switches which
 * controls can be edited.
 */
public class CaptureDialog extends BaseDialog implements ItemListener {
    /**
     * Declared before the other fields because their initializers call it, and Java runs instance
     * field initializers in textual order.
     */
    private MessageBundle strings = new MessageBundle('e', "com.dalvivik.pma.resources.JobCapture");

    /**
     * Both trigger panels use the same two-row grid: the text field across row 0, then label and
     * spinner pairs and the ignore-case box across row 1.
     */
    private JPanel startPanel = new JPanel(new GridBagLayout());
    private JPanel stopPanel = new JPanel(new GridBagLayout());
    private JCheckBox startIgnoreCase = new JCheckBox(strings.getLabel("ignoreCase"));
    private JCheckBox stopIgnoreCase = new JCheckBox(strings.getLabel("ignoreCase"));
    /**
     * Created without text; its caption is the separate stopAfterSavingLabel placed beside it in
     * the bottom row.
     */
    private JCheckBox stopAfterSavingBox = new JCheckBox();
    private TextInputField startText = new TextInputField();
    private TextInputField stopText = new TextInputField();
    private NumberSpinner startTriggerCount = new NumberSpinner(1, 1, 99999);
    private NumberSpinner startBytesBefore = new NumberSpinner(0, 0, 99999);
    private NumberSpinner stopTriggerCount = new NumberSpinner(1, 1, 99999);
    private NumberSpinner stopBytesAfter = new NumberSpinner(0, 0, 99999);
    /**
     * Editable only while stopAfterSavingBox is checked; see updateEnabled.
     */
    private NumberSpinner bytesLimit = new NumberSpinner(1, 1, 99999);
    private JLabel startTriggerLabel = new JLabel(strings.getLabel("triggerCount") + ":");
    private JLabel startBytesLabel = new JLabel(strings.getLabel("bytesBeforeTrigger") + ":");
    private JLabel stopTriggerLabel = new JLabel(strings.getLabel("triggerCount") + ":");
    private JLabel stopBytesLabel = new JLabel(strings.getLabel("bytesAfterTrigger") + ":");
    private JLabel stopAfterSavingLabel = new JLabel(strings.getLabel("stopAfterSaving") + ":");
    private JLabel bytesLabel = new JLabel(strings.getLabel("bytes"));

    /**
     * The object last passed to loadSettings; readSettings writes into it in place, or creates a
     * new one if nothing was loaded.
     */
    private FileHeaderInfo settings = null;

    /**
     * A parent that is not a JFrame is passed to BaseDialog as null, while centering still
     * receives the original parent.
     */
    public CaptureDialog(Frame parent, String title) {
        super(parent instanceof JFrame ? (JFrame) parent : null);

        // Any exception from building is printed and construction continues with whatever content
        // was added; pack comes after buildContent so the size covers every component, and
        // centering follows pack so it positions the final size.
        try {
            setTitle(title);
            buildContent();
            pack();
            WindowLocator.centerOnFrame(parent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lays out both trigger panels, nests them in bottomPanel, hands that panel to addContent in
     * the Center position and registers the item listener last.
     */
    public void buildContent() throws Exception {
        // A TitledBorder drawn over a lowered EtchedBorder frames each group with its title from
        // the bundle.
        startPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), strings.getTitle("startTrigger")));
        stopPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), strings.getTitle("stopTrigger")));

        // start trigger panel
        startPanel.add(startText, new GridBagConstraintsCreator(0, 0, // x, y
                                                     5, 1, // nx, ny
                                                     0.0, 1.0, // wx, wy
                                                     GridBagConstraints.CENTER, // anchor
                                                     GridBagConstraints.HORIZONTAL, // fill
                                                     new Insets(5, 12, 0, 12), // insets
                                                     0, 0 // padx, pady
                                                     ));
        // Labels have no right inset, so the gap between each right-anchored label and its
        // left-anchored spinner is just the spinner's 12-pixel left inset.
        startPanel.add(startTriggerLabel, new GridBagConstraintsCreator(0, 1, // x, y
                                                              1, 1, // nx, ny
                                                              0.0, 0.0, // wx, wy
                                                              GridBagConstraints.EAST, // anchor
                                                              GridBagConstraints.NONE, // fill
                                                              new Insets(5, 12, 5, 0), // insets
                                                              0, 0 // padx, pady
                                                              ));
        // VERTICAL fill stretches the spinner to the row height without widening it.
        startPanel.add(startTriggerCount, new GridBagConstraintsCreator(1, 1, // x, y
                                                              1, 1, // nx, ny
                                                              0.0, 1.0, // wx, wy
                                                              GridBagConstraints.WEST, // anchor
                                                              GridBagConstraints.VERTICAL, // fill
                                                              new Insets(5, 12, 5, 5), // insets
                                                              0, 0 // padx, pady
                                                              ));
        startPanel.add(startBytesLabel, new GridBagConstraintsCreator(2, 1, // x, y
                                                            1, 1, // nx, ny
                                                            0.0, 0.0, // wx, wy
                                                            GridBagConstraints.EAST, // anchor
                                                            GridBagConstraints.NONE, // fill
                                                            new Insets(5, 12, 5, 0), // insets
                                                            0, 0 // padx, pady
                                                            ));
        startPanel.add(startBytesBefore, new GridBagConstraintsCreator(3, 1, // x, y
                                                             1, 1, // nx, ny
                                                             0.0, 0.0, // wx, wy
                                                             GridBagConstraints.WEST, // anchor
                                                             GridBagConstraints.VERTICAL, // fill
                                                             new Insets(5, 12, 5, 5), // insets
                                                             0, 0 // padx, pady
                                                             ));
        // This is the only row-1 cell with weightx 1.0, so all spare width goes to column 4;
        // anchored WEST, the box stays next to the spinners and the slack lies to its right.
        startPanel.add(startIgnoreCase, new GridBagConstraintsCreator(4, 1, // x, y
                                                            1, 1, // nx, ny
                                                            1.0, 0.0, // wx, wy
                                                            GridBagConstraints.WEST, // anchor
                                                            GridBagConstraints.NONE, // fill
                                                            new Insets(5, 12, 5, 12), // insets
                                                            0, 0 // padx, pady
                                                            ));

        // stop trigger panel
        stopPanel.add(stopText, new GridBagConstraintsCreator(0, 0, // x, y
                                                     5, 1, // nx, ny
                                                     0.0, 1.0, // wx, wy
                                                     GridBagConstraints.CENTER, // anchor
                                                     GridBagConstraints.HORIZONTAL, // fill
                                                     new Insets(5, 12, 0, 12), // insets
                                                     0, 0 // padx, pady
                                                     ));
        // The stop panel repeats the start panel's grid cell for cell with the stop controls.
        stopPanel.add(stopTriggerLabel, new GridBagConstraintsCreator(0, 1, // x, y
                                                              1, 1, // nx, ny
                                                              0.0, 0.0, // wx, wy
                                                              GridBagConstraints.EAST, // anchor
                                                              GridBagConstraints.NONE, // fill
                                                              new Insets(5, 12, 5, 0), // insets
                                                              0, 0 // padx, pady
                                                              ));
        stopPanel.add(stopTriggerCount, new GridBagConstraintsCreator(1, 1, // x, y
                                                              1, 1, // nx, ny
                                                              0.0, 1.0, // wx, wy
                                                              GridBagConstraints.WEST, // anchor
                                                              GridBagConstraints.VERTICAL, // fill
                                                              new Insets(5, 12, 5, 5), // insets
                                                              0, 0 // padx, pady
                                                              ));
        stopPanel.add(stopBytesLabel, new GridBagConstraintsCreator(2, 1, // x, y
                                                            1, 1, // nx, ny
                                                            0.0, 0.0, // wx, wy
                                                            GridBagConstraints.EAST, // anchor
                                                            GridBagConstraints.NONE, // fill
                                                            new Insets(5, 12, 5, 0), // insets
                                                            0, 0 // padx, pady
                                                            ));
        stopPanel.add(stopBytesAfter, new GridBagConstraintsCreator(3, 1, // x, y
                                                             1, 1, // nx, ny
                                                             0.0, 1.0, // wx, wy
                                                             GridBagConstraints.WEST, // anchor
                                                             GridBagConstraints.VERTICAL, // fill
                                                             new Insets(5, 12, 5, 5), // insets
                                                             0, 0 // padx, pady
                                                             ));
        stopPanel.add(stopIgnoreCase, new GridBagConstraintsCreator(4, 1, // x, y
                                                            1, 1, // nx, ny
                                                            1.0, 0.0, // wx, wy
                                                            GridBagConstraints.WEST, // anchor
                                                            GridBagConstraints.NONE, // fill
                                                            new Insets(5, 12, 5, 12), // insets
                                                            0, 0 // padx, pady
                                                            ));

        // main panel holding both trigger panels and the auto stop row
        JPanel bottomPanel = new JPanel(new GridBagLayout());
        // A plain etched border around all the content, unlike the titled borders of the two inner
        // panels.
        bottomPanel.setBorder(new EtchedBorder());
        // Both trigger panels span columns 0 to 3, the width of the four-cell bottom row, and
        // HORIZONTAL fill stretches them across it.
        bottomPanel.add(startPanel, new GridBagConstraintsCreator(0, 0, // x, y
                                                        4, 1, // nx, ny
                                                        0.0, 1.0, // wx, wy
                                                        GridBagConstraints.CENTER, // anchor
                                                        GridBagConstraints.HORIZONTAL, // fill
                                                        new Insets(12, 12, 0, 12), // insets
                                                        0, 0 // padx, pady
                                                        ));
        bottomPanel.add(stopPanel, new GridBagConstraintsCreator(0, 1, // x, y
                                                        4, 1, // nx, ny
                                                        0.0, 1.0, // wx, wy
                                                        GridBagConstraints.CENTER, // anchor
                                                        GridBagConstraints.HORIZONTAL, // fill
                                                        new Insets(5, 12, 5, 12), // insets
                                                        0, 0 // padx, pady
                                                        ));
        // Bottom row: checkbox, its caption, the byte-limit spinner and a units label in columns 0
        // to 3.
        bottomPanel.add(stopAfterSavingBox, new GridBagConstraintsCreator(0, 2, // x, y
                                                                1, 1, // nx, ny
                                                                0.0, 0.0, // wx, wy
                                                                GridBagConstraints.WEST, // anchor
                                                                GridBagConstraints.NONE, // fill
                                                                new Insets(5, 17, 5, 0), // insets
                                                                0, 0 // padx, pady
                                                                ));
        bottomPanel.add(stopAfterSavingLabel, new GridBagConstraintsCreator(1, 2, // x, y
                                                                  1, 1, // nx, ny
                                                                  0.0, 0.0, // wx, wy
                                                                  GridBagConstraints.EAST, // anchor
                                                                  GridBagConstraints.NONE, // fill
                                                                  new Insets(5, 0, 5, 0), // insets
                                                                  0, 0 // padx, pady
                                                                  ));
        bottomPanel.add(bytesLimit, new GridBagConstraintsCreator(2, 2, // x, y
                                                          1, 1, // nx, ny
                                                          0.0, 1.0, // wx, wy
                                                          GridBagConstraints.WEST, // anchor
                                                          GridBagConstraints.VERTICAL, // fill
                                                          new Insets(5, 12, 5, 0), // insets
                                                          0, 0 // padx, pady
                                                          ));
        // The units label is the only bottom-row cell with weightx 1.0, so spare width collects
        // after it and the row stays packed to the left.
        bottomPanel.add(bytesLabel, new GridBagConstraintsCreator(3, 2, // x, y
                                                          1, 1, // nx, ny
                                                          1.0, 1.0, // wx, wy
                                                          GridBagConstraints.WEST, // anchor
                                                          GridBagConstraints.NONE, // fill
                                                          new Insets(5, 12, 5, 12), // insets
                                                          0, 0 // padx, pady
                                                          ));

        // add the panel to the center of the dialog
        addContent(bottomPanel, "Center");

        // No enabled state is set here, so every control starts enabled until loadSettings calls
        // updateEnabled.
        stopAfterSavingBox.addItemListener(this);
    }

    /**
     * fi must not be null, since its getters are called right away. Each getter feeds one control,
     * for example getPageCount into startTriggerCount and isHidden into stopAfterSavingBox;
     * readSettings uses the same pairing in reverse, so a change to one mapping must be made in
     * both places.
     */
    public void loadSettings(FileHeaderInfo fi) {
        settings = fi;

        startText.setText(settings.getFileName());
        startTriggerCount.setValue2(settings.getPageCount());
        startBytesBefore.setValue2(settings.getFileSize());
        startIgnoreCase.setSelected(settings.isSelected());
        stopText.setText(settings.getDescription());
        stopBytesAfter.setValue2(settings.getCopyCount());
        stopTriggerCount.setValue2(settings.getRowCount());
        stopIgnoreCase.setSelected(settings.isReadOnly());
        stopAfterSavingBox.setSelected(settings.isHidden());
        bytesLimit.setValue2(settings.getVersion());

        // Called directly because setSelected fires an item event only when the selection actually
        // changes, so loading an unchanged value would leave the enabled state as it was.
        updateEnabled(stopAfterSavingBox.isSelected());
    }

    /**
     * Changes the loaded object in place and returns that same instance, so the caller's reference
     * sees the new values even if the return value is ignored.
     */
    public FileHeaderInfo readSettings() {
        if (settings == null)
            settings = new FileHeaderInfo();

        settings.setFileName(startText.getText());
        settings.setPageCount(startTriggerCount.readValue());
        settings.setFileSize(startBytesBefore.readValue());
        settings.setSelected(startIgnoreCase.isSelected());
        settings.setDescription(stopText.getText());
        settings.setCopyCount(stopBytesAfter.readValue());
        settings.setRowCount(stopTriggerCount.readValue());
        settings.setReadOnly(stopIgnoreCase.isSelected());
        settings.setHidden(stopAfterSavingBox.isSelected());
        settings.setVersion(bytesLimit.readValue());

        return settings;
    }

    /**
     * valid, inherited from BaseDialog, is set only for ok and left as it was for any other
     * command; every command hides the dialog.
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();

        if (cmd.equals("ok")) {
            valid = true;
        }

        setVisible(false);
    }

    /**
     * true disables every component in stopPanel through setEnabledRecursive and enables
     * bytesLimit; false does the reverse, so the stop panel and the byte limit are never editable
     * together.
     */
    private void updateEnabled(boolean onCount) {
        WindowLocator.setEnabledRecursive(stopPanel, !onCount);
        WindowLocator.setEnabledRecursive(bytesLimit, onCount);
    }

    /**
     * Reads the box's current state rather than the event type, so both selection and deselection
     * lead to the matching mode.
     */
    public void itemStateChanged(ItemEvent e) {
        updateEnabled(stopAfterSavingBox.isSelected());
    }
}

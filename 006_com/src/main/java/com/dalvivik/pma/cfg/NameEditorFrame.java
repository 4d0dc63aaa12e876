/*
 * Window for editing the eight configuration names stored in the editor's configData.cfgname at
 * indices 1 to 8. buildLayout fills one text field per name, using the stored characters or the
 * number itself when none is stored, and arranges them in a 3 by 3 grid above reset, OK and Cancel
 * buttons. OK writes each field back as a space-padded char array and refreshes the editor. Reset
 * refills the fields with defaults without saving, and Cancel discards the edits.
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


public class NameEditorFrame extends JFrame implements ActionListener {
    /**
     * Name size at which Reset uses the localized predefined names instead of plain numbers.
     */
    public static final int NAME_SIZE = 40;
    protected JButton okButton, cancelButton, resetButton;
    private ConfigEditor config;
    /**
     * Index 0 is null in both arrays so that indices match configuration numbers 1 to 8.
     */
    protected NameField[] nameFields = { null, new NameField(), new NameField(), new NameField(), new NameField(), 
        new NameField(), new NameField(), new NameField(), new NameField() };
    protected JPanel[] panels = { null, new JPanel(), new JPanel(), new JPanel(), new JPanel(), new JPanel(), new JPanel(), 
        new JPanel(), new JPanel() };

    public NameEditorFrame(ConfigEditor parent) {
        super();
        setTitle(ConfigEditor.messages.getTitle("editNames"));
        config = parent;
        buildLayout();
        setVisible(true);
    }

    private void buildLayout() {
        Container c = getContentPane();
        GridBagLayout gbl = new GridBagLayout();
        c.setLayout(gbl);
        this.setSize(new Dimension(500, 300));
        this.setResizable(false);
        addWindowListener(new ConfigFrameCloser(this));
        okButton = new JButton(ConfigEditor.messages.getText("ok"));
        okButton.addActionListener(this);
        cancelButton = new JButton(ConfigEditor.messages.getText("cancel"));
        cancelButton.addActionListener(this);
        resetButton = new JButton(ConfigEditor.messages.getText("reset"));
        resetButton.addActionListener(this);
        for (int i = 1; i <= 8; i++) {
            panels[i].setBorder(new TitledBorder((new EtchedBorder(EtchedBorder.LOWERED)),
                            ConfigEditor.messages.getTitle("configuration") + " " + i));
            // Each field is limited to cfgnamesize - 1 characters, the same length saveNames
            // writes back.
            nameFields[i].setMaxLength(config.configData.cfgnamesize - 1);
            if (config.configData.cfgname[i] != null) {
                // Stored names are padded with spaces, so trimming shows only the text.
                nameFields[i].setText(new String(config.configData.cfgname[i]).trim());
            }
            else {
                nameFields[i].setText(Integer.toString(i));
            }
            panels[i].setLayout(new BorderLayout());
            panels[i].add(nameFields[i]);
        }
        JPanel containerPanel = new JPanel(new GridBagLayout());
        containerPanel.setBorder(new EtchedBorder());
        // Panel 1 sits in column 1 of row 0, leaving cell (0,0) empty, and panels 3 to 8 fill rows
        // 1 and 2. Panels in column 2 get a right inset of 12, and those in row 2 get a bottom
        // inset of 11.
        containerPanel.add(panels[1], new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 0), 0, 0));
        containerPanel.add(panels[2], new GridBagConstraintsCreator(2, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 12), 0, 0));
        containerPanel.add(panels[3], new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 0), 0, 0));
        containerPanel.add(panels[4], new GridBagConstraintsCreator(1, 1, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 0), 0, 0));
        containerPanel.add(panels[5], new GridBagConstraintsCreator(2, 1, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 12), 0, 0));
        containerPanel.add(panels[6], new GridBagConstraintsCreator(0, 2, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 11, 0), 0, 0));
        containerPanel.add(panels[7], new GridBagConstraintsCreator(1, 2, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 11, 0), 0, 0));
        containerPanel.add(panels[8], new GridBagConstraintsCreator(2, 2, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 11, 12), 0, 0));
        JPanel buttonContainer = new JPanel(new GridLayout());
        ((GridLayout)buttonContainer.getLayout()).setHgap(5);
        buttonContainer.add(resetButton, null);
        buttonContainer.add(okButton, null);
        buttonContainer.add(cancelButton, null);
        // The name grid stretches in both directions, while the button row below keeps its
        // preferred size and sits at the right.
        c.add(containerPanel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 12, 0, 12), 0, 0));
        c.add(buttonContainer, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 12, 5, 12), 0, 0));
    }

    void close() {
        this.setVisible(false);
        this.dispose();
    }

    /**
     * Each name becomes a new array of exactly cfgnamesize - 1 characters: text is copied up to
     * that length and the rest is filled with spaces. With cfgnamesize 40, the text Day gives 'D',
     * 'a', 'y' followed by 36 spaces, and longer text is cut to 39 characters.
     */
    void saveNames() {
        for (int nameNo = 1; nameNo <= 8; nameNo++) {
            char[] newName = new char[config.configData.cfgnamesize - 1];
            String text = nameFields[nameNo].getText();
            char[] textChars = text.toCharArray();
            int i = 0;
            for (; (i < textChars.length) && (i < config.configData.cfgnamesize - 1); i++)
                newName[i] = textChars[i];
            for (; i < config.configData.cfgnamesize - 1; i++)
                newName[i] = ' ';
            config.configData.cfgname[nameNo] = newName;
        }
        // The editor refreshes its configuration display only after all eight names are stored.
        config.refreshConfigs(0);
    }

    void resetNames() {
        // Only a name size of exactly NAME_SIZE uses the predefinedNames resource, which must
        // supply at least eight entries; any other size resets each field to its number.
        if (config.configData.cfgnamesize != NAME_SIZE) {
            for (int i = 1; i <= 8; i++) {
                nameFields[i].setText(Integer.toString(i));
                nameFields[i].setCaretPosition(0);
            }
        }
        else {
            String[] defaultValues = ConfigEditor.messages.getArray("predefinedNames");
            for (int i = 1; i <= 8; i++) {
                // Entry i - 1 of the resource array fills field i.
                nameFields[i].setText(defaultValues[i - 1].trim());
                nameFields[i].setCaretPosition(0);
            }
        }
    }

    /**
     * One of the components' action(typically a button push) has caused an
     * event to occur. Respond accordingly.
     * 
     * @param e
     *            - The EventObject containing relevant information.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source instanceof JButton) {
            JButton button = (JButton)source;
            if (button == cancelButton) {
                // Cancel closes without calling saveNames, so edits are lost.
                close();
            }
            else if (button == okButton) {
                saveNames();
                close();
            }
            else if (button == resetButton) {
                // Reset only changes the fields; nothing is stored until OK is pressed.
                resetNames();
            }
        }
    }
}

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


/**
 * Window for renaming configurations 1 to 8. The text fields and panels arrays keep index 0 as
 * null, so each configuration number can be used directly as the index.
 */
public class ConfigNamesDialog extends JFrame implements ActionListener {

  public static final int DEFAULT_NAME_SIZE = 40;

  protected JButton okButton;
  protected JButton cancelButton;
  protected JButton resetButton;

  /** MaxLengthTextFields for each of the Configuration names */
  protected LimitedTextField[] nameFields = { null, new LimitedTextField(),
      new LimitedTextField(), new LimitedTextField(),
      new LimitedTextField(), new LimitedTextField(),
      new LimitedTextField(), new LimitedTextField(),
      new LimitedTextField() };

  /** Panels holding the MaxLengthTextFields */
  protected JPanel[] panels = { null, new JPanel(), new JPanel(), new JPanel(),
      new JPanel(), new JPanel(), new JPanel(), new JPanel(), new JPanel() };

  /** Reference the ConfigEditor object containing the saved or current data */
  private ConfigEditor parent;

  /**
   * Opens immediately: the layout is built from parent's configData, so parent and its configData
   * must already be set.
   */
  public ConfigNamesDialog(ConfigEditor parent) {
    this.setTitle(ConfigEditor.resources.getTitle("editNames"));
    this.parent = parent;
    buildLayout();
    this.setVisible(true);
  }

  /**
   * Creates the dialog's layout using a GridBagLayout
   */
  private void buildLayout() {

    Container c = this.getContentPane();

    c.setLayout(new GridBagLayout());

    this.setSize(new Dimension(500, 300));
    this.setResizable(false);

    // Create the custom window listener to handle window events
    this.addWindowListener(new ConfigWindowCloser(this));

    // create OK, Cancel, Reset buttons and assign this class to be their
    // ActionListener
    okButton = new JButton(ConfigEditor.resources.getLabel("ok"));
    okButton.addActionListener(this);

    cancelButton = new JButton(ConfigEditor.resources.getLabel("cancel"));
    cancelButton.addActionListener(this);

    resetButton = new JButton(ConfigEditor.resources.getLabel("reset"));
    resetButton.addActionListener(this);

    // set up 8 borderwithTitle borders, one for each panel.
    // set the title of each panel to "Configuration <N>" then add the name
    // field to each panel
    for (int i = 1; i <= 8; i++) {

      panels[i].setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED),
          ConfigEditor.resources.getTitle("configuration") + " " + i));

      // Limit each name to one less than the configured name size
      nameFields[i].setMaxLength(parent.configData.cfgnamesize - 1);

      // A null stored name falls back to the configuration number, so configuration 3 shows "3".
      // Stored names are trimmed to drop the space padding that saveNames adds.
      if (parent.configData.cfgname[i] != null) {
        nameFields[i].setText(new String(parent.configData.cfgname[i]).trim());
      }
      else {
        nameFields[i].setText(Integer.toString(i));
      }

      panels[i].setLayout(new BorderLayout());
      panels[i].add(nameFields[i]);
    }

    // Add panels in (col, row) format in 3 rows, 3 columns
    JPanel mainArea = new JPanel(new GridBagLayout());
    mainArea.setBorder(new EtchedBorder());

    // The first two ints are column and row, as noted above. Panel 1 starts in column 1 of row 0.
    // Only panels in the last column get a right inset of 12, and only the last row gets a bottom
    // inset of 11.
    mainArea.add(panels[1], new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0,
            0), 0, 0));
    mainArea.add(panels[2], new GridBagConstraintsCreator(2, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0,
            12), 0, 0));
    mainArea.add(panels[3], new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0,
            0), 0, 0));
    mainArea.add(panels[4], new GridBagConstraintsCreator(1, 1, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0,
            0), 0, 0));
    mainArea.add(panels[5], new GridBagConstraintsCreator(2, 1, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0,
            12), 0, 0));
    mainArea.add(panels[6], new GridBagConstraintsCreator(0, 2, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 12,
            11, 0), 0, 0));
    mainArea.add(panels[7], new GridBagConstraintsCreator(1, 2, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 12,
            11, 0), 0, 0));
    mainArea.add(panels[8], new GridBagConstraintsCreator(2, 2, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(11, 12,
            11, 12), 0, 0));

    // Create the button panel. Ues a grid layout with columnspacing of 5
    // pixels
    Container buttonArea = new JPanel(new GridLayout());
    ((GridLayout) buttonArea.getLayout()).setHgap(5);

    // Buttons are added left to right in this order: Reset, OK, Cancel.
    buttonArea.add(resetButton, null);
    buttonArea.add(okButton, null);
    buttonArea.add(cancelButton, null);

    // Add both panels to the layout
    c.add(mainArea, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,
            12, 0, 12), 0, 0));
    c.add(buttonArea, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 12, 5,
            12), 0, 0));

  }

  /**
   * Hide the dialog and clean up its resources
   */
  void closeDialog() {
    this.setVisible(false);
    this.dispose();
  }

  /**
   * Transfer user changes into the configuration data wrapper class, then
   * refresh all views from the data model
   */
  void saveNames() {
    // store the names into the external data structure
    for (int i = 1; i <= 8; i++) {
      // Each stored name has exactly cfgnamesize - 1 chars. Longer text is cut and shorter text is
      // padded with spaces. With cfgnamesize 40, "Shipping" becomes 8 letters plus 31 spaces.
      char[] newName = new char[parent.configData.cfgnamesize - 1];
      char[] name = nameFields[i].getText().toCharArray();
      int j = 0;

      while ((j < name.length && j < (parent.configData.cfgnamesize - 1))) {
        newName[j] = name[j];
        j++;
      }

      // pad the rest of the name with spaces
      while (j < (parent.configData.cfgnamesize - 1)) {
        newName[j] = ' ';
        j++;
      }

      // Replaces the parent's array entry outright; the old char array is not reused.
      parent.configData.cfgname[i] = newName;
    }

    // Accept any changes the user may have made to the config names
    parent.refreshConfigViews(0);
  }

  /**
   * Restore all the config name fields, using the predefined names when the
   * name size is the default one
   */
  void resetNames() {
    // use the config numbers as names unless the name size is the default
    if (parent.configData.cfgnamesize != DEFAULT_NAME_SIZE) {
      for (int i = 1; i <= 8; i++) {

        nameFields[i].setText(Integer.toString(i));
        // Moves the caret to the start so each name is shown from its first character.
        nameFields[i].setCaretPosition(0);
      }
    }
    else {
      // The predefinedNames resource must hold at least 8 entries. Entry i - 1 belongs to
      // configuration i.
      String newStr[] = ConfigEditor.resources.getStringArray("predefinedNames");
      for (int i = 1; i <= 8; i++) {

        nameFields[i].setText(newStr[i - 1].trim());
        nameFields[i].setCaretPosition(0);
      }
    }
  }

  /**
   * Determine if a button click event has occured and take the appropriate
   * action based on which of the 3 buttons have been clicked
   */
  public void actionPerformed(ActionEvent e) {
    Object eventSrc = e.getSource();

    if (eventSrc instanceof JButton) {
      JButton sourceButton = (JButton) eventSrc;

      // Cancel closes without saving, so the configuration data keeps its previous names.
      if (sourceButton == cancelButton) {
        closeDialog();
      }
      else if (sourceButton == okButton) {
        // Names are saved before closing, so the fields are still intact when they are read.
        saveNames();
        closeDialog();

      }
      else if (sourceButton == resetButton) {
        // Reset changes only the text fields. Nothing reaches configData until OK is pressed.
        resetNames();
      }
    }
  }
}

/*
 * Lets the user choose which of nine configurations to download: the factory default and
 * configurations 1 to 8, each with its own radio button in a titled panel on a 3x3 grid. The
 * constructor stores the PrinterSettings, the ConfigFrame that opened the window and that frame's
 * row index, then builds the layout and packs. A slot's button is enabled and preset from the
 * settings only when the settings report that the slot exists. OK writes every button's selection
 * back through setOutput, asks the ConfigFrame to refresh its row and closes the window. Cancel
 * closes without writing anything.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.cfg.PrinterSettings;
import com.dalvivik.pma.file.MessageBundle;
import com.dalvivik.pma.products.ProductFrame;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Dialog to retreive the desired settings for downloading multiple configs
 */
class DownloadSettingsDialog extends JFrame
  implements ActionListener {

  private MessageBundle strings=ProductFrame.resources;
  /**
   * Both buttons are also compared by identity in actionPerformed to tell the two actions apart.
   */
  protected JButton okButton=new JButton(strings.getText("ok"));
  protected JButton cancelButton=new JButton(strings.getText("cancel"));
  // the configurations to download
  protected JRadioButton[] radioButtons=new JRadioButton[9];
  protected JPanel[] panels=new JPanel[9];
  protected JPanel gridPanel=new JPanel(new GridBagLayout());
  /**
   * A no-argument GridLayout puts its components in one row, so OK and Cancel sit side by side
   * with equal widths.
   */
  protected JPanel buttonPanel=new JPanel(new GridLayout());
  // a reference to the settings which the user has to edit
  PrinterSettings settings;
  // a reference to the ConfigFrame that summoned this dialog
  ConfigFrame downloader;
  // the row of the ConfigFrame to refresh after saving
  int configIndex;

  public DownloadSettingsDialog(PrinterSettings settings,
                                ConfigFrame downloader, int configIndex) {
    this.settings=settings;
    this.downloader=downloader;
    this.configIndex=configIndex;
    // buildLayout must run before pack, since pack sizes the frame to the components added there.
    buildLayout();
    pack();
  }

  /**
   * Build the layout of the GUI.
   */
  private void buildLayout() {
    this.setTitle(strings.getText("configDownloadSettings"));
    Container pane=getContentPane();
    pane.setLayout(new GridBagLayout());
    this.setResizable(false);

    // Registering this frame as listener routes both button clicks to actionPerformed.
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);

    // Each button sits alone in its own panel and no ButtonGroup is created, so any number of
    // configurations can be selected at once.
    for (int i=0; i<9; i++) {
      radioButtons[i]=new JRadioButton();
      panels[i]=new JPanel();

      // create the border for each radiobutton group
      if (i==0)
        panels[i].setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED),
          strings.getText("factoryDefault")));
      else
        panels[i].setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED),
          strings.getText("configuration")+" "+i));

      // determine the enable state of each radiobutton and panel
      radioButtons[i].setText(strings.getText("download"));
      // Missing slots are disabled and forced unselected, so saveAndDownload writes false for
      // them.
      if (settings.fExists(i)) {
        radioButtons[i].setEnabled(true);
        panels[i].setEnabled(true);
        radioButtons[i].setSelected(settings.getState(i));
      }
      else {
        radioButtons[i].setEnabled(false);
        panels[i].setEnabled(false);
        radioButtons[i].setSelected(false);
      }
      panels[i].setLayout(new BorderLayout());
      panels[i].add(radioButtons[i]);
    }

    // The panels fill the grid row by row, panel i at column i%3 and row i/3; for example, panel 5
    // lands at column 2, row 1. Only the right-hand column gets a right inset of 12 and only the
    // bottom row a bottom inset of 11, which closes the grid's border spacing.
    gridPanel.add(panels[0],
                  new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0,
                                      GridBagConstraints.CENTER,
                                      GridBagConstraints.BOTH,
                                      new Insets(11, 12, 0, 0),
                                      50, 0));
    gridPanel.add(panels[1],
                  new GridBagConstraintsCreator(1, 0, 1, 1, 0, 0,
                                      GridBagConstraints.CENTER,
                                      GridBagConstraints.BOTH,
                                      new Insets(11, 12, 0, 0),
                                      50, 0));
    gridPanel.add(panels[2],
                  new GridBagConstraintsCreator(2, 0, 1, 1, 0, 0,
                                      GridBagConstraints.CENTER,
                                      GridBagConstraints.BOTH,
                                      new Insets(11, 12, 0, 12),
                                      50, 0));
    gridPanel.add(panels[3],
                  new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0,
                                      GridBagConstraints.CENTER,
                                      GridBagConstraints.BOTH,
                                      new Insets(11, 12, 0, 0),
                                      0, 0));
    gridPanel.add(panels[4],
                  new GridBagConstraintsCreator(1, 1, 1, 1, 0, 0,
                                      GridBagConstraints.CENTER,
                                      GridBagConstraints.BOTH,
                                      new Insets(11, 12, 0, 0),
                                      0, 0));
    gridPanel.add(panels[5],
                  new GridBagConstraintsCreator(2, 1, 1, 1, 0, 0,
                                      GridBagConstraints.CENTER,
                                      GridBagConstraints.BOTH,
                                      new Insets(11, 12, 0, 12),
                                      0, 0));
    gridPanel.add(panels[6],
                  new GridBagConstraintsCreator(0, 2, 1, 1, 0, 0,
                                      GridBagConstraints.CENTER,
                                      GridBagConstraints.BOTH,
                                      new Insets(11, 12, 11, 0),
                                      0, 0));
    gridPanel.add(panels[7],
                  new GridBagConstraintsCreator(1, 2, 1, 1, 0, 0,
                                      GridBagConstraints.CENTER,
                                      GridBagConstraints.BOTH,
                                      new Insets(11, 12, 11, 0),
                                      0, 0));
    gridPanel.add(panels[8],
                  new GridBagConstraintsCreator(2, 2, 1, 1, 0, 0,
                                      GridBagConstraints.CENTER,
                                      GridBagConstraints.BOTH,
                                      new Insets(11, 12, 11, 12),
                                      0, 0));

    pane.add(gridPanel,
             new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0,
                                 GridBagConstraints.CENTER,
                                 GridBagConstraints.BOTH,
                                 new Insets(5, 5, 5, 5),
                                 0, 0));
    // The button panel is anchored EAST with no fill, so the buttons stay at their preferred size
    // on the right under the grid.
    pane.add(buttonPanel,
             new GridBagConstraintsCreator(0, 1, 1, 1, 0, 0,
                                 GridBagConstraints.EAST,
                                 GridBagConstraints.NONE,
                                 new Insets(5, 5, 5, 5),
                                 0, 0));
    gridPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
    ((GridLayout) buttonPanel.getLayout()).setHgap(5);
    buttonPanel.add(okButton, null);
    buttonPanel.add(cancelButton, null);
  }

  /**
   * Close the dialog.
   */
  void closeDialog() {
    // Hides the frame and then disposes of it, freeing its native resources; the window is not
    // reused afterwards.
    setVisible(false);
    dispose();
  }

  /**
   * Saves the selected outputs into the settings and asks the owning
   * ConfigFrame to refresh the edited row.
   */
  void saveAndDownload() {
    // Rows 0 to 8 match the nine buttons. Every row is written, including disabled ones, which
    // carry false.
    for (int row=0; row<=8; row++)
      settings.setOutput(row, radioButtons[row].isSelected());

    // configIndex, given to the constructor, tells the ConfigFrame which of its rows shows these
    // settings.
    downloader.refreshRow(configIndex);
  }

  /**
   * Handle the ok & cancel buttons for closing the window.
   */
  public void actionPerformed(ActionEvent ev) {
    Object ob=ev.getSource();
    // Sources other than the two buttons are ignored.
    if (ob==cancelButton)
      closeDialog();
    else if (ob==okButton) {
      // OK saves and then closes. Closing through the window controls falls back to JFrame's
      // default hide, which saves nothing.
      saveAndDownload();
      closeDialog();
    }
  }
}

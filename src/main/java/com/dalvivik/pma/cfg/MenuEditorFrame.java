package com.dalvivik.pma.cfg;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import com.dalvivik.pma.util.ResourceHandler;

/**
* Abstract base class for editing ItemMenus, EnumMenus, and other menu types
*/
public abstract class MenuEditorFrame extends JFrame implements ConfigConstants,
    ActionListener  {

  private ResourceHandler messages = PmaCfgFrame.resources;
  /**
  * Index into settings for factory value
  */
  public static final int FACTORY_INDEX = 0;
  protected static final int ROW_HEIGHT = 20;
  protected static final int MIN_WIDTH = 205;
  protected JButton okButton = new JButton(messages.getLabel("ok"));
  protected JButton cancelButton = new JButton(messages.getLabel("cancel"));
  protected JButton hideAllButton = new JButton(messages.getLabel("hideAll"));
  protected JButton applyButton = new JButton(messages.getLabel("apply"));
  protected JButton copyButton = new JButton();
  /**
   * Nine slots: index 0 is the factory setting, 1 to 8 are the numbered configurations.
   */
  protected JRadioButton[] hiddenRadios = new JRadioButton[9];
  protected JPanel[] menuPanels = new JPanel[9];
  protected PmaCfgFrame configSet;
  protected PmaCfgMenu menu;
  public int copySource;
  public int menuNumber;
  //set to true to edit factory
  public boolean factoryEdit = false;
  /**
   * True means the next Hide All press hides; it flips on every press.
   */
  private boolean allHidden = true;

  protected MenuEditorFrame(PmaCfgFrame configSet, PmaCfgMenu menuTemplate,
      int menuNumber, boolean factory) {
    this.configSet = configSet;
    menu = menuTemplate;
    this.menuNumber = menuNumber;
    factoryEdit = factory;
  }

  /**
  * Called to transfer the current config's settings into the edit frame
  */
  public abstract void refreshFields();
  /**
  * @return true if value for config index is out of synch with factory val
  */
  public abstract boolean hasChanges();
  /**
  * Called after all rows have been refreshed
  */
  public abstract void refreshExtras();
  /**
  * Override to see if value for this config is changed
  */
  public abstract void onValueChanged(int index);
  /**
  * Override to save user changes to current config
  */
  public abstract void collectValues();
  /**
  * Copies a setting from one config to another
  */
  public abstract void copyValue(int copyFrom, int copyTo);

  /**
  * @return true if an item is enabled for edit for this config setting.
  * This method is quite simple and can be overridden for fancier behavior.
  */
  public boolean isEnabledFor(int index) {
    // Factory slot 0 is editable only in factory-edit mode; other slots follow the config set's
    // enabled state.
    return configSet.isConfigLoaded(index)
        && ( (index != FACTORY_INDEX) || factoryEdit);
  }

  /**
  * Override me!
  */
  public String toString() {
    return messages.getTitle("menuEditor") + " " + menu.getName();
  }

  /**
  * Call at the end of your constructor to create the GUI.
  */
  protected void buildLayout(JLabel label) {
    // Subclasses must call this after their own fields exist, since it calls toString and
    // isEnabledFor, which they may override.
    Container contentPane = getContentPane();
    GridBagLayout mainGBL = new GridBagLayout();
    contentPane.setLayout(mainGBL);
    addWindowListener(new WindowCloseAdapter(this));
    // getSize is still the unpacked size here, so the free position is chosen before pack sets the
    // real size.
    setLocation(configSet.getNewMenuLocation(getSize()));
    setTitle(toString());
    //Make the buttons and panels
    String hiddenString = messages.getLabel("hidden");
    String zoneString = messages.getTitle("configuration") + " ";

    for (int i = 0; i < 9; ++i) {
      menuPanels[i] = new JPanel();
      hiddenRadios[i] = new JRadioButton();
      menuPanels[i].setEnabled(isEnabledFor(i));
      // Slot 0 is titled by factory-edit state instead of by number.
      if (i == 0) {
        if (factoryEdit) {
          menuPanels[FACTORY_INDEX].setBorder(new TitledBorder(new
              EtchedBorder(EtchedBorder.LOWERED),
              messages.getTitle("factoryEditOn")));
        }
        else {
          menuPanels[FACTORY_INDEX].setBorder(new TitledBorder(new
              EtchedBorder(EtchedBorder.LOWERED),
              messages.getTitle("factoryEditOff")));
        }
      }
      else {
        menuPanels[i].setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED),
            zoneString + i));
      }
      hiddenRadios[i].setEnabled(isEnabledFor(i));
      hiddenRadios[i].setText(hiddenString);
      menuPanels[i].setLayout(new BorderLayout());
      menuPanels[i].add(hiddenRadios[i], BorderLayout.SOUTH);
    }
    //mash it all together
    JPanel centerPanel = new JPanel(new GridBagLayout());
    centerPanel.setBorder(new EtchedBorder());
    // Panels fill a 3x3 grid in column-major order: slots 0-2 in the first column, 3-5 the second,
    // 6-8 the third.
    centerPanel.add(menuPanels[FACTORY_INDEX],
        new GridBagConstraintsCreator(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(11, 12, 0, 0), 70, ROW_HEIGHT + 5));
    centerPanel.add(menuPanels[1],
        new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(11, 12, 0, 0), 70, 0));
    centerPanel.add(menuPanels[2],
        new GridBagConstraintsCreator(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(11, 12, 0, 12), 70, 0));

    centerPanel.add(menuPanels[3],
        new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(11, 12, 0, 0), 0, ROW_HEIGHT + 5));
    centerPanel.add(menuPanels[4],
        new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(11, 12, 0, 0), 0, 0));
    centerPanel.add(menuPanels[5],
        new GridBagConstraintsCreator(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(11, 12, 0, 12), 0, 0));

    centerPanel.add(menuPanels[6],
        new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(11, 12, 11, 0), 0, ROW_HEIGHT + 5));
    centerPanel.add(menuPanels[7],
        new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(11, 12, 11, 0), 0, 0));
    centerPanel.add(menuPanels[8],
        new GridBagConstraintsCreator(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(11, 12, 11, 12), 0, 0));

    JPanel southPanel = new JPanel(new GridLayout());
    ( (GridLayout) (southPanel.getLayout())).setHgap(5);
    southPanel.add(hideAllButton, null);
    southPanel.add(copyButton, null);
    southPanel.add(okButton, null);
    southPanel.add(cancelButton, null);
    southPanel.add(applyButton, null);
    if (label != null) {
      contentPane.add(label,
          new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
              GridBagConstraints.BOTH, new Insets(5, 12, 0, 12), 0, 0));
    }
    contentPane.add(centerPanel,
        new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(5, 12, 0, 12), 0, 0));
    // Row order is label, grid, buttons; with a null label, row 0 is simply left empty.
    contentPane.add(southPanel,
        new GridBagConstraintsCreator(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(5, 12, 5, 12), 0, 0));
    pack();

    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    hideAllButton.addActionListener(this);
    applyButton.addActionListener(this);
    copyButton.addActionListener(this);

    // The copy button text depends on the config set's current copy source, so it is set once the
    // button exists.
    setCopySource(configSet.copyFrom);
    setResizable(false);
  }

  /**
  * Clean up and prepare for removal
  */
  void closeAndDispose() {
    menu.endEdit();
    menu = null;
    configSet = null;
    this.setVisible(false);
    // hiddenRadios and menuPanels are both nine long, so one length serves both.
    for (int i = 0; i < hiddenRadios.length; ++i) {
      menuPanels[i].removeAll();
    }
    this.removeAll();
    this.dispose();
  }

  /**
  * Reads panels to settings controls into current config
  */
  void saveChanges() {
    collectValues();

    for (int i = 0; i < 9; ++i) {
      if (isEnabledFor(i)) {
        if (hiddenRadios[i].isSelected()) {
          // Bits 0x90 mark a slot as hidden; setting or clearing both keeps them in step with the
          // radio button.
          menu.fAccess[i] |= 0x90;
        }
        else {
          menu.fAccess[i] &= ~0x90;
        }
        configSet.dataModel.checkAdminUserSetting(menu, i);
        configSet.dataModel.link.update(menu, i);
      }
    }
    configSet.refresh();
  }

  /**
  * Set all controls true values for currentConfig
  */
  void copyToAll() {
    for (int i = 0; i < 9; ++i) {
      // Skips the source slot and any disabled one, so factory slot 0 is copied into only in
      // factory-edit mode.
      if (i != configSet.copyFrom && isEnabledFor(i)) {
        if (configSet.copyFrom < hiddenRadios.length) {
          hiddenRadios[i].setSelected(hiddenRadios[configSet.copyFrom].
              isSelected());
          copyValue(configSet.copyFrom, i);
        }
        else {
          // The base configuration (9) has no panel, so its stored value and hidden flag are
          // shown in panel i; the menu keeps its own value until OK or Apply.
          hiddenRadios[i].setSelected((menu.fAccess[configSet.copyFrom] & 0x90) != 0);
          int kept = menu.lValue[i];
          menu.lValue[i] = menu.lValue[configSet.copyFrom];
          onValueChanged(i);
          menu.lValue[i] = kept;
        }
      }
    }
  }

  public void actionPerformed(ActionEvent evt) {
    Object source = evt.getSource();
    if (source instanceof JButton) {
      JButton source2 = (JButton) source;
      if (source2 == cancelButton) {
        closeAndDispose();
      }
      else if (source2 == okButton) {
        saveChanges();
        closeAndDispose();
      }
      else if (source2 == applyButton) {
        //update current node
        saveChanges();
      }
      else if (source2 == copyButton) {
        copyToAll();
      }
      else if (source2 == hideAllButton) {
        // Disabled slots keep their current hidden state in both branches.
        if (allHidden) {
          for (int i = 0; i < 9; ++i) {
            if (isEnabledFor(i)) {
              hiddenRadios[i].setSelected(true);
            }
          }
          hideAllButton.setText(messages.getLabel("unhideAll"));
          allHidden = false;
        }
        else {
          for (int i = 0; i < 9; ++i) {
            if (isEnabledFor(i)) {
              hiddenRadios[i].setSelected(false);
            }
          }
          hideAllButton.setText(messages.getLabel("hideAll"));
          allHidden = true;
        }
      }
    }
  }

  /**
  * Updates a row's controls from the menu's access flags
  */
  private void refreshRow(int index) {
    boolean enable = isEnabledFor(index);
    hiddenRadios[index].setEnabled(enable);
    menuPanels[index].setEnabled(enable);
    // Either of bits 0x90 counts as hidden here, though saveChanges always writes both together.
    if ( (menu.fAccess[index] & 0x90) != 0) {
      hiddenRadios[index].setSelected(true);
    }
    else {
      hiddenRadios[index].setSelected(false);
    }
  }

  public void refreshAll() {
    for (int i = 0; i < 9; ++i) {
      refreshRow(i);
    }
    refreshExtras();
  }

  /**
  * Call me in a method to update selected control on current config.
  */

  public void refreshAt(int index) {
    refreshRow(index);
    onValueChanged(index);
  }

  /**
  * Sets the source for copy to all
  */
  public void setCopySource(int index) {
    copySource = index;
    if (index == FACTORY_INDEX) {
      copyButton.setText(messages.getLabel("copyFact"));
    }
    else if (index > 8) {
      copyButton.setText(messages.getLabel("copyBase"));
    }
    else {
      copyButton.setText(messages.getLabel("copyNum") + index);
    }
  }
} //MenuEditorFrame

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

import com.dalvivik.pma.util.MessageBundle;

/**
 * This class is the base class for the ConfigEditor menu editors
 * It is responsible for displaying headers, option settings, and
 * all other generic UI objects common to all editors
 */
public abstract class OptionEditor extends JFrame implements ConfigTokens, ActionListener {

  /**
   * Taken from the shared ConfigEditor bundle at construction, so every editor uses the same
   * labels as the top-level editor.
   */
  private MessageBundle resources = ConfigEditor.resources;

  /** Index of the factory configuration */
  public static final int FACTORY_INDEX = 0;

  /**
   * Layout spacing constants for subclasses; this class does not use them itself.
   */
  protected static final int MARGIN = 20;
  protected static final int DEFAULT_WIDTH = 205;

  /** Default button */
  protected JButton okButton = new JButton(resources.getText("ok"));
  /** Cancel button */
  protected JButton cancelButton = new JButton(resources.getText("cancel"));
  /** Visibility control */
  protected JButton hideAllButton = new JButton(resources.getText("hideAll"));
  /** Saves all changes without closing the editor */
  protected JButton  applyButton  = new JButton(resources.getText("apply"));
  /** Copies the current configuration settings to all */
  protected JButton  copyButton   = new JButton();

  /** Hidden toggle of each configuration */
  protected JRadioButton radioButtons[] = new JRadioButton[9];
  /** Bordered panel of each configuration */
  protected JPanel panels[] = new JPanel[9];

  /** A pointer to the top level config editor object to facilitate exchange of data. */
  protected ConfigEditor configModel;
  /** The menu parameter block shown by this editor component. */
  protected ConfigEntry menu;
  /** The index of the configuration that settings are copied from. */
  public int selectedIndex;
  /** a local copy of the menuIndex */
  public int menuIndex;
  /** Determines if factory edits are permitted */
  public boolean factoryEdit = false;

  /**
   * True means the next Hide All click hides everything. It starts true to match the button's
   * initial "hideAll" text, and it flips with each click.
   */
  private boolean allHidden=true;

  /**
   * Construct base editor full of useful stuff
   * @param model <code>ConfigEditor</code> object
   * @param menuA <code>ConfigEntry</code> object
   * @param i <code>int</code>
   * @param factoryMode <code>boolean</code> true if factory edits allowed
   */
  protected OptionEditor(ConfigEditor model, ConfigEntry menuA, int i, boolean factoryMode) {
    // The constructor only stores references and builds no UI. Subclasses must call buildLayout
    // from init, or the panel and radio button arrays stay null.
    configModel  = model;
    menu         = menuA;
    menuIndex    = i;
    factoryEdit  = factoryMode;
  }

  /** Allow descendent componentization */
  public abstract void init();

  /** Allow simpler cross-editor validation checks */
  public abstract boolean validateSettings();

  /** Called after all configurations have been refreshed */
  public abstract void onRefreshed();

  /** Called after a single configuration has been refreshed */
  public abstract void onItemChanged(int i);

  /** Collects all option selections made in the editor */
  public abstract void collectSelections();

  /** Used by 'copyToAll' to transfer settings between configurations */
  public abstract void copySetting(int j, int k);

  /**
   * Tests that the configuration is loaded and, for the factory
   * configuration, that factory edits are permitted
   */
  public boolean isMenuEnabled(int i)  {
    // Configuration 0 is editable only in factory mode. The same test is repeated inline in
    // buildLayout, save, copyToAll, actionPerformed and refreshItem, so a change here must be made
    // in all of them.
    return configModel.isConfigLoaded(i)
      && ( i!=FACTORY_INDEX || factoryEdit ); // Factory configuration
  }


  /** <code>toString</code> returns the menu editor title followed by the menu name */
  public String toString() {
    // Used as the window title by buildLayout, so menu must be non-null when this is called.
    return new StringBuffer()
      .append(resources.getTitle("menuEditor"))
      .append(" ")
      .append(menu.getName())
      .toString();
  }

  /**
   * Draw the contents of the editor.  The 9 configs are
   * presented in three groups of three, with a row of
   * buttons below them.
   */
  protected void buildLayout(JLabel label) {
    // Must run after the subclass has filled its components. pack() below sizes the frame from
    // everything added here.
    Container pane = getContentPane();
    pane.setLayout(new GridBagLayout());
    // The listener is added each time this method runs, so buildLayout should be called only once
    // per editor.
    addWindowListener(new EditorWindowListener(this));

    // Position dialog relative to root frame
    setLocation(configModel.findFreePoint(getSize()));
    // getSize() is taken before pack(), so findFreePoint receives the unpacked size, which is
    // usually zero.
    setTitle(toString());

    String textHidden     = resources.getText("hidden");
    // The trailing space separates the title from the number, giving for example "Configuration
    // 4".
    String textCfg        = resources.getTitle("configuration") + " ";

    // draw the labeled borders
    for(int n=0;  n <= 8; n++) {
      // Indices 0..8 are fixed. Both arrays hold 9 slots and every loop in this class runs n =
      // 0..8.
      panels[n] = new JPanel();
      radioButtons[n] = new JRadioButton();
      panels[n].setEnabled( configModel.isConfigLoaded(n)
        && ( n!=FACTORY_INDEX || factoryEdit )); // Factory configuration

      // Factory Config has a special border
      if( n==FACTORY_INDEX ) {
        // Only the factory panel's border shows whether factory mode is on. Its title never shows
        // a number.
        if( factoryEdit )
          panels[0].setBorder(				// Factory edit mode on
            new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), resources.getTitle("factoryEditOn")));
        else
          panels[0].setBorder(				// Factory edit mode off
            new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), resources.getTitle("factoryEditOff")));
      } else {
        // Configurations 1..8 are titled with their index.
        panels[n].setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), textCfg+n));
      }
      radioButtons[n].setEnabled( configModel.isConfigLoaded(n)
        && ( n!=FACTORY_INDEX || factoryEdit )); // Factory configuration
      radioButtons[n].setText(textHidden);
      panels[n].setLayout(new BorderLayout());
      panels[n].add(radioButtons[n], BorderLayout.SOUTH);
     }

    // install each panel in the layout
    JPanel pan2 = new JPanel(new GridBagLayout());
    // The grid uses (gridx, gridy) = (n / 3, n % 3). Column 0 holds 0..2, column 1 holds 3..5 and
    // column 2 holds 6..8.
    pan2.setBorder(new EtchedBorder());

    // FACTORY row
    pan2.add(panels[0], new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(11, 12, 0, 0), 70, 25));
    // Only column 0 takes horizontal weight and only row 0 takes vertical weight. Extra space
    // therefore grows the factory column and the first row.
    pan2.add(panels[1], new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(11, 12, 0, 0), 70, 0));
    pan2.add(panels[2], new GridBagConstraintsCreator(2, 0, 1, 1, 1.0, 0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(11, 12, 0, 12), 70, 0));

    // FIRST row
    pan2.add(panels[3], new GridBagConstraintsCreator(0, 1, 1, 1, 0, 1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(11, 12, 0, 0), 0, 25));
    pan2.add(panels[4], new GridBagConstraintsCreator(1, 1, 1, 1, 0, 0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(11, 12, 0, 0), 0, 0));
    pan2.add(panels[5], new GridBagConstraintsCreator(2, 1, 1, 1, 0, 0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(11, 12, 0, 12), 0, 0));

    // SECOND row
    pan2.add(panels[6], new GridBagConstraintsCreator(0, 2, 1, 1, 0, 1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(11, 12, 11, 0), 0, 25));
    pan2.add(panels[7], new GridBagConstraintsCreator(1, 2, 1, 1, 0, 0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(11, 12, 11, 0), 0, 0));
    pan2.add(panels[8], new GridBagConstraintsCreator(2, 2, 1, 1, 0, 0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(11, 12, 11, 12), 0, 0));

    // An unbounded GridLayout puts the five buttons in one row of equal-width cells.
    JPanel jpButtons  = new JPanel(new GridLayout());
    ((GridLayout)jpButtons.getLayout()).setHgap(5);

    // Add all the buttons
    jpButtons.add(hideAllButton, null);
    jpButtons.add(copyButton, null);
    jpButtons.add(okButton, null);
    jpButtons.add(cancelButton, null);
    jpButtons.add(applyButton, null);
  
    // Install the two panes into the dialog
    if( label!=null ) pane.add(label,      new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 12, 0, 12), 0, 0));
    // GridBagConstraintsCreator is given x before y here as well, so label, grid and buttons stack
    // vertically in rows 0, 1 and 2.
    pane.add(pan2,        new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 12, 0, 12), 0, 0));
    pane.add(jpButtons,   new GridBagConstraintsCreator(0, 2, 1, 1, 0, 0
      ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 12, 5, 12), 0, 0));
    // Packs before the listeners are attached. The copy button text is set after packing, so its
    // width was computed from an empty label.
    pack();

    // enable the listeners
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    hideAllButton.addActionListener(this);
    applyButton.addActionListener(this);
    copyButton.addActionListener(this);

    // allows copyToAll to use correct label
    setSelectedIndex( configModel.copySourceNum );
    setResizable(false);
  }

  /** Close the editor */
  void close() {
    // Releases the menu and clears both references. The editor cannot be saved or refreshed after
    // this, because any later call dereferences null.
    menu.release();
    menu = null;
    configModel = null;
    setVisible(false);

    // free up graphic objects
    for(int n=0;  n <= 8; n++ ) {
      panels[n].removeAll();
    }
    removeAll();
    dispose();
  }
  
  /** Save the current dialog settings into mem. */
  void save() {
    // Subclass selections are gathered first, so each writeConfigRecursive call below writes
    // up-to-date values.
    collectSelections();
    for(int n=0;  n <= 8; n++ ) {
      if( configModel.isConfigLoaded(n)
        && ( n!=0 || factoryEdit )) { // Factory Configuration

        // Store the hidden state of the configuration
        if (radioButtons[n].isSelected()) {
          // Both bits of 0x90 are set or cleared together. refreshItem treats either bit as
          // hidden.
          menu.flags[n] |= 0x90;
        } else {
          menu.flags[n] &= ~0x90;
        }
        // Only loaded and editable configurations are written. The factory configuration is
        // skipped unless in factory mode.
        configModel.undoHistory.applyTo(menu, n);
      }
    }
    // Refreshed once after all nine configurations, not once per configuration.
    configModel.refreshNodeTree(menu);
  }

  /** <code>copyToAll</code> transfers the data in this instance to all other configurations. */
  void copyToAll() {
    for(int n=0; n <= 8; n++ ) {
      // The source is skipped so it is not copied onto itself. A copySourceNum above 8 never
      // matches, so every editable configuration receives the copy.
      if( n==configModel.copySourceNum ) continue; // source config
      if( !configModel.isConfigLoaded(n)              // empty
        || ( n==0 && !factoryEdit )) continue;    // factory configuration

      // Copy the hidden state and settings from the source configuration
      if( configModel.copySourceNum <= 8 )
        radioButtons[n].setSelected(radioButtons[configModel.copySourceNum].isSelected());
      // Changes only the on-screen state. Nothing is stored until save() runs.
      copySetting(configModel.copySourceNum, n);
    }
  }

  /**
   * {@inheritDoc}
   * 
   * Only button clicks are handled by this editor
   */
  public void actionPerformed(ActionEvent e) {
    Object src = e.getSource();

    if( src instanceof JButton ) {
      JButton jbutton = (JButton)src;
      // Cancel closes without saving, so edits since the last Apply are discarded.
      if( jbutton==cancelButton ) close();
      else if( jbutton==okButton ) {
        // Save must run before close, because close() nulls menu and configModel.
        save();
        close();
      }
      else if( jbutton==applyButton ) save();
      else if( jbutton==copyButton ) copyToAll();
      else if( jbutton==hideAllButton ) {
        // The toggle state is not re-derived from the radio buttons. Manual clicks on individual
        // buttons do not change what this button does next.
        if(allHidden== true) {
          for(int n=0;  n <= 8; n++ ) {
            if( configModel.isConfigLoaded(n) && !(n==0 && !factoryEdit) ) {
              radioButtons[n].setSelected(true);
            }
          }
          hideAllButton.setText(resources.getText("unhideAll"));
          allHidden=false;
        }
        else {
          for(int n=0;  n <= 8; n++ ) {
            if( configModel.isConfigLoaded(n) && !(n==0 && !factoryEdit) ) {
              radioButtons[n].setSelected(false);
            }
          }
          hideAllButton.setText(resources.getText("hideAll"));
          allHidden=true;
        }
      }
    }
  }

  /**
   * Updates the enabled and hidden state of one configuration.
   * @param i the item to refresh
   */
  private void refreshItem(int i) {
    // The same enabled rule as isMenuEnabled.
    boolean enabled = configModel.isConfigLoaded(i) && !(i==0 && !factoryEdit);
    radioButtons[i].setEnabled( enabled );
    panels[i].setEnabled( enabled );

    // Set state of hidden control
    if( (menu.flags[i] & 0x90) != 0 ) 
      radioButtons[i].setSelected(true);
    else radioButtons[i].setSelected(false);
  }

  /**
   * Refreshes every configuration, then the menu specific controls
   */
  public void refreshAll() {
    // Each item is refreshed before the single onRefreshed callback, so subclasses see consistent
    // base controls.
    for(int n=0; n <= 8; n++ ) {
      refreshItem(n);
    }
    onRefreshed();
  }

  /**
   * Refreshes one configuration, then the menu specific controls
   */
  public void updateItem(int i) {
    // The single item is refreshed before onItemChanged is called.
    refreshItem(i);
    onItemChanged(i);
  }

  /**
   * Update of <code>selectedIndex</code> initiated by
   * <code>ConfigModel().copySourceNum</code>
   * @param i <code>int</code>
   */
  public void setSelectedIndex(int i) {
    selectedIndex = i;

    // set correct labelling on the button
    if( i==0 ) {
      copyButton.setText(resources.getText("copyFact"));
    } else if( i>8 ) {
      copyButton.setText(resources.getText("copyBase"));
    } else {
      StringBuffer sb = new StringBuffer();
      sb.append(resources.getText("copyNum"))
        .append(i);
      copyButton.setText(sb.toString());
    }
  }
}

/*
 * A modal dialog that collects search text and the backward and ignore-case flags. A caller can
 * pre-fill the controls from a FindPanel with setOptions and then show the dialog. Once it hides,
 * isValid tells whether the Find button ended it, and getOptions copies the controls into a new
 * FindPanel. Find, Cancel and closing the window all just hide the dialog rather than disposing of
 * it.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class FindDialog extends JDialog implements ActionListener
{
  private ResourceUiFactory resources = new ResourceUiFactory('e', "com.dalvivik.pma.resources.Maint");
  /**
   * Set to true only when the Find button fires, and read back through isValid.
   */
  private boolean valid = false;
  private JButton findButton = new JButton(resources.getLabel("find"));
  private JButton cancelButton = new JButton(resources.getLabel("cancel"));
  private JCheckBox backwardsCheckBox = new JCheckBox(resources.getLabel("searchbackwards"));
  private JCheckBox ignoreCaseCheckBox = new JCheckBox(resources.getLabel("ignorecase"));
  private BaseTextField searchField = new BaseTextField();

  public FindDialog(JFrame owner, String title)
  {
    // The dialog is modal, so setVisible(true) blocks the caller until the dialog hides, and the
    // results can be read straight afterwards.
    super(owner, title, true);
    try
    {
      buildLayout();
      // Packing comes before placement, so the dialog already has its preferred size when it is
      // positioned.
      pack();

      // place dialog
      com.dalvivik.pma.ui.DialogPlacer.place( (owner == null) ? (Frame)getParent() : owner, this);
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  void buildLayout() throws Exception
  {
    Container cp = this.getContentPane();
    cp.setLayout(new GridBagLayout());

    // search options panel
    JPanel pnlFind = new JPanel(new GridBagLayout());
    pnlFind.setBorder(new EtchedBorder());

    // The search field spans both columns, sitting above the two checkboxes.
    pnlFind.add(searchField,
                new GridBagConstraintsCreator(0, 0, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER,
                                    GridBagConstraints.HORIZONTAL, new Insets(10, 12, 0, 12), 0, 0));
    pnlFind.add(backwardsCheckBox,
                new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                    GridBagConstraints.NONE, new Insets(5, 12, 5, 0), 0, 0));
    pnlFind.add(ignoreCaseCheckBox,
                new GridBagConstraintsCreator(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                                    GridBagConstraints.NONE, new Insets(5, 12, 5, 12), 0, 0));

    // button panel
    JPanel pnlButton = new JPanel(new GridLayout());
    ( (GridLayout)pnlButton.getLayout()).setHgap(5);
    pnlButton.add(findButton, null);
    pnlButton.add(cancelButton, null);

    // Only rows 1 and 2 of the content pane are used, and GridBagLayout gives the empty row 0 no
    // height.
    cp.add(pnlFind,
           new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                               GridBagConstraints.BOTH, new Insets(5, 12, 5, 12), 0, 0));
    cp.add(pnlButton,
           new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                               GridBagConstraints.NONE, new Insets(5, 12, 5, 12), 0, 0));

    // register
    findButton.addActionListener(this);
    cancelButton.addActionListener(this);

    // add other listeners
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent evt)
      {
        // Closing the window hides the dialog without setting valid, so it has the same effect as
        // Cancel.
        setVisible(false);
      }

    });
  }

  /**
   * Is this dialog valid?
   * @return the valid state.
   */
  @Override
  public boolean isValid()
  {
    return valid;
  }

  /**
   * This dialog will use this info to display data
   * @param info the find info.
   */
  public void setOptions(FindPanel info)
  {
    searchField.setText(info.getSearchText());
    backwardsCheckBox.setSelected(info.isBackward());
    ignoreCaseCheckBox.setSelected(info.isIgnoreCase());
  }

  /**
   * Get the options selected from the dialog
   * @return the current options selected.
   */
  public FindPanel getOptions()
  {
    // Each call builds a fresh FindPanel, so editing the result does not change the dialog's
    // controls.
    FindPanel info = new FindPanel();
    info.setSearchText(searchField.getText());
    info.setBackward(backwardsCheckBox.isSelected());
    info.setIgnoreCase(ignoreCaseCheckBox.isSelected());
    return info;
  }

  /**
   * Listen for action events.
   * @param evt the event object.
   */
  public void actionPerformed(ActionEvent evt)
  {
    // Only Find sets valid; Cancel skips straight to hiding.
    if(evt.getSource() == findButton)
    {
      valid = true;
    }

    // hide
    setVisible(false);
  }
}

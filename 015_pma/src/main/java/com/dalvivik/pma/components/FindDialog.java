/*
 * Modal find dialog that collects a search text and two options (search backwards, ignore case)
 * and reports whether it was closed with Find. A caller fills the controls with setSearchOptions,
 * then calls setVisible(true), which blocks until either button hides the dialog. The caller then
 * checks isValid and reads the controls back through getSearchOptions. The valid flag is the only
 * state kept across showings: it is cleared on every show and set only by the Find button.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class FindDialog extends JDialog implements ActionListener {
  private ResourceUiFactory messages = new ResourceUiFactory('e', "com.dalvivik.pma.resources.Maint");
  private boolean valid = false;
  private JButton findButton = new JButton(this.messages.getString("find"));
  private JButton cancelButton = new JButton(this.messages.getString("cancel"));
  private JCheckBox searchBackwardsBox = new JCheckBox(this.messages.getString("searchbackwards"));
  private JCheckBox ignoreCaseBox = new JCheckBox(this.messages.getString("ignorecase"));
  private MacroTextArea searchTextField = new MacroTextArea();

  public FindDialog(JFrame parent, String title) {
    // The third argument makes the dialog modal, so setVisible(true) does not return until
    // actionPerformed hides it again.
    super(parent, title, true);
    try {

      buildLayout();

      pack();

      // With a null parent, Swing gives the dialog a shared hidden owner frame, so getParent is
      // used to center against that frame instead.
      DialogPlacer.centerDialog(parent == null ? (Frame)getParent() : parent, this);
    }
    catch (Exception e) {
      // Layout failures are only printed; the dialog is still constructed, possibly without some
      // of its components.
      e.printStackTrace();
    }
  }

  void buildLayout() throws Exception {
    Container content = getContentPane();
    content.setLayout(new GridBagLayout());

    JPanel bp = new JPanel(new GridBagLayout());
    bp.setBorder(new EtchedBorder());
    bp.add(this.searchTextField, new GridBagConstraintsCreator(0, 0, 2, 1, 0.0D, 1.0D, 10, 2, new Insets(10, 12, 0, 12), 0, 0));

    bp.add(this.searchBackwardsBox, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(5, 12, 5, 0), 0, 0));

    bp.add(this.ignoreCaseBox, new GridBagConstraintsCreator(1, 1, 1, 1, 1.0D, 1.0D, 17, 0, new Insets(5, 12, 5, 12), 0, 0));

    Container sp = new JPanel(new GridLayout());
    ((GridLayout)sp.getLayout()).setHgap(5);
    sp.add(this.findButton, null);
    sp.add(this.cancelButton, null);

    content.add(bp, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0D, 1.0D, 10, 1, new Insets(5, 12, 5, 12), 0, 0));

    content.add(sp, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0D, 0.0D, 13, 0, new Insets(5, 12, 5, 12), 0, 0));

    this.findButton.addActionListener(this);
    this.cancelButton.addActionListener(this);

    addWindowListener(new A3Closure(this));
  }

  /**
   * Overrides Component.isValid, so it reports whether the last showing ended with Find, not
   * whether the layout is valid.
   */
  public boolean isValid() {
    return this.valid;
  }

  public void setVisible(boolean b) {
    if (b) {
      // Reset on every show so that a Find from an earlier showing does not carry over into a
      // showing that is later cancelled or closed.
      this.valid = false;
    }
    super.setVisible(b);
  }

  public void setSearchOptions(SearchOptions options) {
    this.searchTextField.setText(options.getText());
    this.searchBackwardsBox.setSelected(options.isSearchBackwards());
    this.ignoreCaseBox.setSelected(options.isIgnoreCase());
  }

  /**
   * Builds a fresh object from the current control states on each call, so later edits in the
   * dialog do not change an instance already returned.
   */
  public SearchOptions getSearchOptions() {
    SearchOptions options = new SearchOptions();
    options.setText(this.searchTextField.getText());
    options.setSearchBackwards(this.searchBackwardsBox.isSelected());
    options.setIgnoreCase(this.ignoreCaseBox.isSelected());

    return options;
  }

  public void actionPerformed(ActionEvent e) {
    // Only Find sets the flag; Cancel, or any other source, just hides the dialog and leaves valid
    // false.
    if (e.getSource() == this.findButton) {
      this.valid = true;
    }
    setVisible(false);
  }
}

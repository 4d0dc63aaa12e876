/*
 * One row of the macro editor: a run button labelled with the macro name, a repeat-count spinner
 * and a configure button. All three work on a shared MacroProperties object. Running hands those
 * properties to the owner frame. Configuring and spinner changes update them and mark the owner as
 * modified.
 */
package com.dalvivik.pma.macro;

import com.dalvivik.pma.cfg.IntSpinner;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

public class MacroEditorPanel
    extends JPanel implements ActionListener {

  JButton runButton = new JButton();
  JButton editButton = new JButton(MacroEditorFrame.messages.getLabel("configure"));
  IntSpinner repeatSpinner = new IntSpinner(1, 1, 99999);

  MacroProperties properties;
  MacroEditorFrame owner;

  public MacroEditorPanel(MacroEditorFrame owner, String initialMacroText) {
    this.owner = owner;
    setProperties(new MacroProperties(initialMacroText));

    try {
      buildLayout();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void buildLayout() throws Exception {
    this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    runButton.addActionListener(this);
    editButton.addActionListener(this);
    repeatSpinner.addActionListener(this);
    runButton.setPreferredSize(new Dimension(170, 25));

    this.add(runButton);
    this.add(repeatSpinner);
    this.add(editButton);
  }

  public void setProperties(MacroProperties properties) {
    this.properties = properties;
    runButton.setText(properties.getMacroName());
    int repeatCount = properties.getRepeatCount();
    // A count below 1, e.g. 0, is raised to 1 and written back, so the spinner and the stored
    // properties agree.
    if (repeatCount < 1) {
      repeatCount = 1;
      properties.setRepeatCount(repeatCount);
    }
    repeatSpinner.setCurrent(repeatCount);
  }

  public MacroProperties getProperties() {
    return properties;
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == editButton) {
      MacroEditDialog dlg = new MacroEditDialog(owner);
      dlg.setProperties(getProperties());
      dlg.setVisible(true);
      // Only an accepted dialog replaces the properties and marks the frame modified; the dialog
      // is disposed either way.
      if (dlg.isValid()) {
        setProperties(dlg.getProperties());
        owner.modified = true;
      }
      dlg.dispose();
    }
    else if (e.getSource() == runButton) {
      owner.applyMacro(properties);
    }
    else if (e.getSource() == repeatSpinner) {
      // Each spinner change is stored at once, so the properties passed on a later run carry the
      // new count.
      properties.setRepeatCount(repeatSpinner.getCurrent());
      owner.modified = true;
    }
  }
}

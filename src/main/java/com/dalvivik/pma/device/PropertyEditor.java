/*
 * A printer-properties dialog that hosts PrinterPropertyTabs. The constructors build the tabs, lay
 * them out through init and show the dialog. actionPerformed gives each event to the tabs first.
 * On "ok" it applies the settings and either shows an error or marks the dialog valid and hides
 * it. Callers then read isValid to learn whether the settings were accepted.
 */
package com.dalvivik.pma.device;

import com.dalvivik.pma.layout.BaseDialog;
import com.dalvivik.pma.layout.DialogManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * PropertyEditor is a dialog for editing printer properties.
 * The dialog closes on ok only when the settings are accepted.
 */
public class PropertyEditor extends BaseDialog {

  JFrame parent;
  boolean valid = false;
  String origName = null;
  PrinterPropertyTabs tabs;

  /**
   * namesInUse is passed through to the tabs, and the shorter constructors pass null for it.
   */
  public PropertyEditor(JFrame parent, PrinterProperties props, Vector namesInUse, int dialogType) {
    super(parent, "Printer Properties");
    this.parent = parent;
    tabs = new PrinterPropertyTabs(props, namesInUse, dialogType);
    init();
    setVisible(true);
  }

  public PropertyEditor(JFrame parent, PrinterProperties props, int dialogType) {
    this(parent, props, null, dialogType);
  }

  public PropertyEditor(JFrame parent, PrinterProperties props) {
    this(parent, props, null, 12);
  }

  public void init() {

    // A failure during layout is only printed, and the constructor still makes the dialog visible.
    try {

      addControl(tabs.buildDialog(),
          BorderLayout.CENTER);

      pack();

      tabs.addActions(this);

      setResizable(true);

      DialogManager.centerToParent(parent, this);
      setResizable(false);

    } catch (Exception x) {
      x.printStackTrace();
    }

  }

  /**
   * This overrides the AWT isValid, so it reports whether "ok" was accepted, not whether the
   * layout is valid.
   */
  public boolean isValid() {
    return valid;
  }

  public void actionPerformed(ActionEvent e) {

    //-- let the tabs handle their own actions first
    if (tabs.actionPerformed(e))
      return;

    if (e.getActionCommand().equals("ok")) {

      // Codes 1 to 5 each map to an error message and keep the dialog open. Codes 2 and 3 share
      // the "invalidChars" title but have different messages. Any other value, including 0, counts
      // as success.
      int error = tabs.applySettings();

      if (error == 1) {

        JOptionPane.showMessageDialog(this, tabs.resources.getMessage("nameAlreadyUsed"),
            tabs.resources.getTitle("nameAlreadyUsed"), JOptionPane.ERROR_MESSAGE);
      } else if (error == 2) {
        JOptionPane.showMessageDialog(this, tabs.resources.getMessage("invalidName"),
            tabs.resources.getTitle("invalidChars"), JOptionPane.ERROR_MESSAGE);
      } else if (error == 3) {
        JOptionPane.showMessageDialog(this, tabs.resources.getMessage("invalidDesc"),
            tabs.resources.getTitle("invalidChars"), JOptionPane.ERROR_MESSAGE);
      } else if (error == 4) {
        JOptionPane.showMessageDialog(this, tabs.resources.getMessage("invalidIP"),
            tabs.resources.getTitle("invalidIP"), JOptionPane.ERROR_MESSAGE);
      } else if (error == 5) {
        JOptionPane.showMessageDialog(this, tabs.resources.getMessage("nameFieldEmpty"),
            tabs.resources.getTitle("nameFieldEmpty"), JOptionPane.ERROR_MESSAGE);
      } else {
        valid = true;
        setVisible(false);
      }

    } else {
      // Any other command closes the dialog without setting valid, so isValid stays false.
      setVisible(false);
    }
  }

}

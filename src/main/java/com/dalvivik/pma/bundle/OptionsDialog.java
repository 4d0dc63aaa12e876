/*
 * Shows a tabbed dialog with one "general" panel; any button action hides it and records ok or
 * cancel as the result.
 */
package com.dalvivik.pma.bundle;

import com.dalvivik.pma.gui.ButtonDialog;
import com.dalvivik.pma.gui.WindowLocator;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/** 
 * CST options (customize) dialog
 */
public class OptionsDialog extends ButtonDialog {

  public static int RESULT_OK = 0;
  public static int RESULT_CANCEL = 1;
  /**
   * The result starts as RESULT_OK, so a dialog closed without either command reports ok.
   */
  private int result = RESULT_OK;
  
  private static MessageBundle resources = new MessageBundle('e',
		   "com.dalvivik.pma.resources.CstManager");

  JTabbedPane tabs = new JTabbedPane();
  JPanel generalPanel = new JPanel();
  
  boolean modified = false;
  boolean enabled = true;
  
  public OptionsDialog(Frame parent, String title) {
    super(parent instanceof JFrame ? (JFrame) parent : null);

    try {
      setTitle(title);
      buildContent();
      pack();
      WindowLocator.centerOnFrame(parent, this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void buildContent() throws Exception {

	// The tab title comes from the CstManager resource bundle under the key "general".
	tabs.add(generalPanel, resources.getLabel("general"));
	addToMessagePanel(tabs, "Center");
  }

  /**
   * return reason user exited dialog
   * 
   * @return int
   */
  public int getResult() {
    return result;
  }

  /**
   * handle the dialog buttons; any action closes the dialog
   * 
   * @param event ActionEvent
   */
  public void actionPerformed(ActionEvent event) {

    String cmd = event.getActionCommand();
    if (cmd.equals("ok"))
      result = RESULT_OK;
    else if (cmd.equals("cancel"))
      result = RESULT_CANCEL;
    // Every action hides the dialog; any command other than ok or cancel leaves result as it was.
    setVisible(false);
  }
  
}

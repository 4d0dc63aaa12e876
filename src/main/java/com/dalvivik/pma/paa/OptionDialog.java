package com.dalvivik.pma.paa;

import com.dalvivik.pma.layout.BaseDialog;
import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * @class : OptionDialog
 *
 * @description : Shows Option-Dialog for the CstManager
 *
 */
public class OptionDialog
    extends BaseDialog {

  /*
   * Constants for Options
   */
  public static int OK_OPTION = 0;
  public static int CANCEL_OPTION = 1;
  private int option = OK_OPTION;

  /**
   * Resource Handler
   */
  private static ResourceHandler resources = new ResourceHandler('e',
      "com.dalvivik.pma.resources.CstManager");

  JTabbedPane jTabbedPane1 = new JTabbedPane();
  JPanel pnlGeneral = new JPanel();

  /******************* MAIN-OPTIONS ********************************************/
  boolean sortTable = false;
  boolean showTooltips = true;

  /**
   * Constructor
   *
   * @param owner Frame
   * @param title String
   */
  public OptionDialog(Frame owner, String title) {

    //Pass JFrame to BaseDialog if you need one
    super(owner instanceof JFrame ? (JFrame) owner : null);
    try {
      // A null or failing title is caught below, which leaves init() and pack() undone.
      setTitle(title);
      init();
      pack();
      DialogManager.centerToParent(owner, this);
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Set attributes to the components
   *
   * @throws Exception
   */
  @Override
  public void init() throws Exception {

    jTabbedPane1.add(pnlGeneral, resources.getLabel("general"));

    // Add Tabbed-Pane to the BaseDialog
    this.addControl(jTabbedPane1, BorderLayout.CENTER);
  }

  /**
   * Get the selected option
   *
   * @return the option selected
   */
  public int getOption() {
    return option;
  }

  /**
   * Handling for the ActionListener
   *
   * @param evt ActionEvent
   */
  @Override
  public void actionPerformed(ActionEvent evt) {

    String cmd = evt.getActionCommand();

    // Set option to OK
    if (cmd.equals("ok")) { //$NON-NLS-1$

      // Any other command still hides the dialog and keeps the last option.
      option = OK_OPTION;
    }
    // Set option to CANCEL
    else if (cmd.equals("cancel")) { //$NON-NLS-1$

      option = CANCEL_OPTION;
    }

    // Hide dialog
    this.setVisible(false);
  }

}

/*
 * Options dialog with a single tab holding the empty "general" panel. Any action event hides the
 * dialog; only the "ok" and "cancel" commands change the result that getResult reports.
 */
package com.dalvivik.pma.pattern;

import com.dalvivik.pma.ui.BaseDialog;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Dialog for various options.
 * 
 */
public class OptionsDialog extends BaseDialog
{
  /** Result. */
  public static int RESULT_OK = 0;

  public static int RESULT_CANCEL = 1;

  /**
   * Starts as OK, so hiding the dialog without a "cancel" command reports OK.
   */
  private int result = RESULT_OK;

  private static ResourceUiFactory resources = new ResourceUiFactory('e', "com.dalvivik.pma.resources.CstManager");

  JTabbedPane tabs = new JTabbedPane();
  JPanel generalPanel = new JPanel();

  boolean modified = false;
  boolean enabled = true;

  /**
   * Construct an instance.
   */
  public OptionsDialog(Frame owner, String title)
  {
    super(owner instanceof JFrame ? (JFrame)owner : null);
    try
    {
      setTitle(title);
      populate();
      pack();
      DialogPlacer.place(owner, this);
    }
    catch (Exception exc)
    {
      exc.printStackTrace();
    }
  }

  /**
   * Initialize the contents of the dialog and add them to the background panel.
   */
  @Override
  public void populate() throws Exception
  {
    tabs.add(generalPanel, resources.getLabel("general"));
    addToCenter(tabs, BorderLayout.CENTER);
  }

  public int getResult()
  {
    return result;
  }

  @Override
  public void actionPerformed(ActionEvent evt)
  {
    String _cmd = evt.getActionCommand();
    if (_cmd.equals("ok"))
    {
      result = RESULT_OK;
    }
    else if (_cmd.equals("cancel"))
    {
      result = RESULT_CANCEL;
    }
    // Every action hides the dialog, even a command other than "ok" or "cancel", which leaves the
    // result unchanged.
    this.setVisible(false);
  }
}

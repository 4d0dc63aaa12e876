/*
 * A dialog of four check boxes, one for each MigrationReport static flag: new menus, info,
 * warnings and interventions. The constructor creates the boxes and calls buildLayout, which
 * copies the current flag values into them; it then packs, places and shows the dialog.
 * actionPerformed records the result, copies the boxes back to the flags only on "ok", and hides
 * the dialog. getResult then tells the caller which of the two commands closed it.
 */
package com.dalvivik.pma.cfg;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

import com.dalvivik.pma.gui.ActionRegistry;
import com.dalvivik.pma.gui.BaseDialog;

/**
 *
 *    The ReportProperties class creates a modal dialog for  properties
 *    related to migration reports.
 *
 */
class ReportPropertiesDialog extends BaseDialog
{
  static final int RESULT_OK = 0;
  static final int RESULT_CANCEL = 1;

  Box    checkBoxColumn;
  JCheckBox addedCheckBox;
  JCheckBox infoCheckBox;
  JCheckBox warningCheckBox;
  JCheckBox interventionCheckBox;

  boolean changed = false;

  /**
   * result starts as RESULT_OK, so it stays RESULT_OK if the dialog is hidden without an "ok" or
   * "cancel" action, even though no settings are saved then.
   */
  int result      = RESULT_OK;


  //------------------------------------------------------------------------
  public ReportPropertiesDialog( Frame parent)
  {
    // A parent that is not a JFrame gives BaseDialog a null owner.
    super( parent instanceof JFrame ? (JFrame)parent : null);

    addedCheckBox        = new JCheckBox( MigrationReportDialog.bundle.getText( "reportAdded"));
    infoCheckBox         = new JCheckBox( MigrationReportDialog.bundle.getText( "reportInfoMsgs"));
    warningCheckBox      = new JCheckBox( MigrationReportDialog.bundle.getText( "reportWarnings"));
    interventionCheckBox = new JCheckBox( MigrationReportDialog.bundle.getText( "reportInterventions"));
    checkBoxColumn       = Box.createVerticalBox();

    // An exception while building, packing or placing the dialog is only printed, so the
    // constructor still returns, and the dialog may not have been shown.
    try
    {
      setTitle( "Report Properties");
      buildLayout();
      pack();
      ActionRegistry.placeRelativeTo( parent, this); // position relative to parent
      setVisible( true);
    }
    catch ( Exception e)
    {
      e.printStackTrace();
    }
  }

  //------------------------------------------------------------------------
  /**
   * Construct the layout.
   */
  public void buildLayout() throws java.lang.Exception
  {

    addedCheckBox.setSelected(  MigrationReport.showNewMenus);
    checkBoxColumn.add( addedCheckBox);
    checkBoxColumn.add( Box.createVerticalStrut( 10));
    infoCheckBox.setSelected( MigrationReport.showInfo);
    checkBoxColumn.add( infoCheckBox);
    checkBoxColumn.add( Box.createVerticalStrut( 10));
    warningCheckBox.setSelected( MigrationReport.showWarnings);
    checkBoxColumn.add( warningCheckBox);
    checkBoxColumn.add( Box.createVerticalStrut( 10));
    interventionCheckBox.setSelected(  MigrationReport.showInterventions);
    checkBoxColumn.add( interventionCheckBox);
    checkBoxColumn.add( Box.createVerticalStrut( 10));

    JPanel checkBoxPanel = new JPanel();
    checkBoxPanel.add( checkBoxColumn);
    addContent( checkBoxPanel, BorderLayout.CENTER);
  }

  //------------------------------------------------------------------------
  public int getResult()
  {
    return result;
  }

  //------------------------------------------------------------------------
  /**
   * This method is used to process action events.
   * */
  public void actionPerformed( ActionEvent evt)
  {
    String cmd = evt.getActionCommand();

    if ( cmd.equals( "ok"))
    {
      result = RESULT_OK;
      saveSettings();
    }
    else if ( cmd.equals( "cancel"))
    {
      result = RESULT_CANCEL;
    }
    // Every action command hides the dialog, and one that is neither "ok" nor "cancel" leaves
    // result unchanged.
    setVisible( false);
  }

  /**
   * The flags are static, so the values stored here outlast this dialog, and the next dialog's
   * buildLayout starts from them.
   */
  void saveSettings()
  {
    if( addedCheckBox.isSelected())
    {
      MigrationReport.showNewMenus = true;
    }
    else
    {
      MigrationReport.showNewMenus = false;
    }

    if( infoCheckBox.isSelected())
    {
      MigrationReport.showInfo = true;
    }
    else
    {
      MigrationReport.showInfo = false;
    }

    if( warningCheckBox.isSelected())
    {
      MigrationReport.showWarnings = true;
    }
    else
    {
      MigrationReport.showWarnings = false;
    }

    if( interventionCheckBox.isSelected())
    {
      MigrationReport.showInterventions = true;
    }
    else
    {
      MigrationReport.showInterventions = false;
    }
  }
}

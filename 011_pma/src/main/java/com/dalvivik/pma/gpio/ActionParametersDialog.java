/*
 * Modal dialog that lets the user edit the parameters of one GPIO action in an editor panel chosen
 * by the action's id. The caller passes the action to setActionParameters, then calls
 * buildContent, then shows the dialog. Because the dialog is modal, showing it blocks until OK or
 * Cancel hides it. OK replaces the stored action with the editor's result and sets the result code
 * to 0. Cancel sets the result code to 2 and does not take the editor's action.
 */
package com.dalvivik.pma.gpio;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import com.dalvivik.pma.util.MessageBundle;

public class ActionParametersDialog extends JDialog
{
  static public MessageBundle resourceManager = new MessageBundle('e',
                                "com.dalvivik.pma.resources.GpioConfigManager");

  /**
   * Stays null until buildContent runs, and onOk reads from it, so buildContent must come before
   * the dialog is shown.
   */
  private EntityPanel  currentEditor = null;
  private GpioAction actionParameters = null;
  private JPanel     buttonPanel = new JPanel(new GridBagLayout());
  private JPanel     editorPanel = new JPanel(new GridBagLayout());
  private JButton    cancelButton = new JButton(resourceManager.getLabel("cancel"));
  private JButton    okButton = new JButton(resourceManager.getLabel("ok"));
  private GpioProperties gpioEntity = null;

  private Frame      parent;
  /**
   * 0 after OK, 2 after Cancel; it also starts at 0 before either button is pressed.
   */
  private int        result = 0;

  /**
   * One listener serves both buttons and dispatches by comparing the event source with each button
   * object.
   */
  private ActionListener buttonListener = new ActionListener () {
    public void actionPerformed(ActionEvent action)
    {
      Object source = action.getSource();
      if (source == cancelButton)
      {
        onCancel(action);
      }
      else
      if (source == okButton)
      {
        onOk(action);
      } //if
    } //actionPerformed
  };

  // constructor
  public ActionParametersDialog (Frame parent, GpioProperties entity)
  {
    // True makes the dialog modal, so a setVisible(true) call returns only after onOk or onCancel
    // hides the dialog.
    super(parent, true);
    this.parent = parent;
    gpioEntity = entity;
    setTitle(resourceManager.getTitle("setActionParameters"));
    getContentPane().setLayout(new BorderLayout());
    cancelButton.addActionListener(buttonListener);
    okButton.addActionListener(buttonListener);
    setResizable(false);
  } //constructor

  public void setActionParameters(GpioAction action)
  {
    // The editor works on a clone, not the caller's action object, and the clone is tied to this
    // dialog's properties entity.
    actionParameters = (GpioAction) action.clone();
    actionParameters.setGpioProperties(gpioEntity);
  } //setActionParameters

  public GpioAction getActionParameters()
  {
    return actionParameters;
  } //getActionParameters

  void buildContent() throws Exception
  {
    Container content;

    // get the content pane
    content = getContentPane();
    // Clearing both panels lets buildContent run again without stacking an old editor under the
    // new one.
    content.removeAll();
    editorPanel.removeAll();

    // OK takes all the extra horizontal weight and is anchored east, so both buttons sit together
    // at the right edge.
    buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
      GridBagConstraints.EAST, GridBagConstraints.NONE,
      new Insets(5, 5, 5, 5), 0, 0));
    buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
      GridBagConstraints.EAST, GridBagConstraints.NONE,
      new Insets(5, 0, 5, 5), 0, 0));

    // choose the editor by the action id
    switch (actionParameters.getId())
    {
      case 18:
        currentEditor = new DataEntryPanel();
        break;
      case 19:
        currentEditor = new DataFieldPanel();
        break;
      case 240:
        currentEditor = new AskQuestionPanel();
        break;
      case 257:
      case 258:
        currentEditor = new WaitPanel();
        break;
      case 519:
        currentEditor = new ModalDialogPanel();
        break;
      case 768:
        currentEditor = new MovePaperPanel();
        break;
      case 784:
      case 785:
        currentEditor = new OutputConfigPanel();
        break;
      case 1280:
        currentEditor = new SelectTablePanel();
        ((SelectTablePanel) currentEditor).setStartIndex(((GpioMapFrame) parent).getSelectedTabIndex());
        break;
      case 1281:
        currentEditor = new BlinkSettingsPanel();
        break;
      case 1282:
        currentEditor = new BeepConfigPanel();
        break;
      case 1283:
        currentEditor = new ReplyInterfacePanel();
        break;
    } //switch

    // The editor is given the properties entity first and then the action it is to show.
    currentEditor.setGpioProperties(gpioEntity);
    currentEditor.acceptsAction(actionParameters);
    content.add(buttonPanel, BorderLayout.SOUTH);
    content.add(currentEditor, BorderLayout.NORTH);
    // pack sizes the dialog to the chosen editor; since resizing is off, this is the size the user
    // sees.
    pack();
  } //buildContent

  /**
   * Gets the result of the ok/cancel options.
   * 0 is returned for ok, 2 for cancel.
   * @return Result
   */
  public int getResult()
  {
    return result;
  } //this.getResult

  /**
   *  On Ok
   *  Takes the edited action from the editor and closes the dialog
   */
  void onOk (ActionEvent action)
  {
    // The editor's returned action replaces the clone, and the caller then reads it through
    // getActionParameters.
    actionParameters = currentEditor.getAction();
    result = 0;
    setVisible(false);
  } //onOk

  /**
   *  On Cancel
   *  Cancel the dialog
   */
  void onCancel (ActionEvent action)
  {
    result = 2;
    setVisible(false);
  } //onCancel

} //ActionParametersDialog

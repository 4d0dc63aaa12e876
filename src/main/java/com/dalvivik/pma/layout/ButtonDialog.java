/*
 * Provides a modal JDialog base: a content panel sits above a right-aligned row of buttons, one
 * per given name, with "ok" and "cancel" used when none are given. Each button is labelled from
 * the message bundle, uses its name as the action command and reports to this dialog. Subclasses
 * fill the content lazily in createContents, which setVisible(true) calls only while the content
 * panel is empty. Subclasses also handle the buttons and the one-shot two-second closeTimer in
 * actionPerformed and set valid, which isValid returns.
 */
package com.dalvivik.pma.layout;

import com.dalvivik.pma.file.MessageBundle;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Modal dialog with a row of command buttons, ok/cancel by default
 */
public abstract class ButtonDialog extends JDialog implements ActionListener
{
  /**
   * One bundle is shared by all dialogs and loaded when the class is initialised.
   */
  private static MessageBundle messages = new MessageBundle('e', "com.dalvivik.pma.resources.Maint");
  private JPanel  contentPanel = new JPanel(new BorderLayout(5,5));
  private JPanel  buttonPanel  = new JPanel(new GridLayout(1, 0, 5, 5));

  /**
   * The timer is created without a listener; layoutComponents registers this dialog on it and
   * makes it fire only once. Subclasses start it.
   */
  protected Timer closeTimer = new Timer(2000, null);
  /**
   * Set by subclasses when the dialog was confirmed
   */
  protected boolean valid = false;


  public ButtonDialog() {
    this(null, null);
  }

  public ButtonDialog(JFrame frame) {
    this(frame, null);
  }

  public ButtonDialog(JFrame parent,String[] buttons) {
    // true makes the dialog modal.
    super(parent, true);
    try {
      layoutComponents();
      if (buttons == null || buttons.length == 0)
        buttons = new String[] { "ok", "cancel" };
      for (int i = 0; i < buttons.length; i++)
        addButton(buttons[i]);

      setResizable(false);
    }catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  private void layoutComponents()  throws Exception {
    Container cp = getContentPane();
    cp.setLayout(new GridBagLayout());
    // The content cell has weights 1 and fills its space, so it takes any extra size. The button
    // row has weight 0 and stays at the east edge.
    cp.add(contentPanel,
           new GridBagConstraintsCreator(0,0,1,1,1,1,
                               GridBagConstraints.CENTER,GridBagConstraints.BOTH,
                               new Insets(5,12,5,12),0,0));
    cp.add(buttonPanel,
           new GridBagConstraintsCreator(0,1,1,1,0,0,
                               GridBagConstraints.EAST,GridBagConstraints.NONE,
                               new Insets(5,12,5,12),0,0));
    closeTimer.addActionListener(this);
    closeTimer.setRepeats(false);
  }

  protected void addButton(String name) {
    AbstractButton button = new JButton(messages.getText(name));
    // Handlers compare against the untranslated name, such as "cancel", not the label text.
    button.setActionCommand(name);
    button.addActionListener(this);
    buttonPanel.add(button);
  }

  /**
   * Clears the two panels but keeps them in the content pane, so addContent and addButton still
   * work afterwards.
   */
  public void removeAll() {
    contentPanel.removeAll();
    buttonPanel.removeAll();
  }

  protected void addContent(JComponent c, Object constraint) {
    contentPanel.add(c, constraint);
  }

  /**
   * Overrides Component.isValid, so any caller of that AWT method gets this flag instead.
   */
  public boolean isValid() {
    return valid;
  }

  @Override
  public void setVisible(boolean on) {
    // The content is built only while the panel is empty, so showing the dialog again reuses it
    // unless removeAll ran first.
    if (on && contentPanel.getComponentCount() == 0) {
      try {
        createContents();
      }catch(Exception ex){
        ex.printStackTrace();
      }
      // A placeholder label is added if createContents added nothing or threw.
      if (contentPanel.getComponentCount() == 0)
        contentPanel.add(new JLabel("Nothing to do, add controls!"), BorderLayout.CENTER);
    }
    super.setVisible(on);
  }

  public abstract void createContents()  throws Exception;
  public abstract void actionPerformed(ActionEvent e);
}

package com.dalvivik.pma.macro;

import com.dalvivik.pma.cfg.NumericSpinner;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * One row of the editor: a button that runs the macro, a copies spinner and a configure button.
 */
public class MacroControl extends JPanel implements ActionListener
{
  JButton nameButton = new JButton();
  JButton configureButton = new JButton(MacroEditor.resources.getLabel("configure"));
  /// use restricted to 1..99999
  NumericSpinner repeatSpinner = new NumericSpinner(1, 1, 99999);
  MacroProperties properties;
  MacroEditor owner;

  public MacroControl (MacroEditor parent, String macroName)
  {
    owner = parent;
    setProperties(new MacroProperties(macroName));
    try
    {
      buildPanel();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  private void buildPanel () throws Exception
  {
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    nameButton.addActionListener(this);
    configureButton.addActionListener(this);
    repeatSpinner.addActionListener(this);
    nameButton.setPreferredSize(new Dimension(170, 25));
    add(nameButton);
    add(repeatSpinner);
    add(configureButton);
  }

  public void setProperties (MacroProperties mp)
  {
    properties = mp;
    nameButton.setText(mp.getMacroName());
    int count = mp.getRepeatCount();
    // Keeps the count inside the spinner's range; a zero or negative count from a file becomes 1
    // and is written back into the properties.
    if (count < 1)
    {
      count = 1;
      mp.setRepeatCount(count);
    }
    repeatSpinner.setScrollValue(count);
  }

  public MacroProperties getProperties ()
  {
    return properties;
  }

  public void actionPerformed (ActionEvent ev)
  {
    if (ev.getSource() == configureButton)
    {
      MacroDialog conf = new MacroDialog(owner);
      conf.setProperties(getProperties());
      conf.setVisible(true);
      // False when the dialog was cancelled or closed, in which case the current properties stay
      // as they were.
      if (conf.isValid())
      {
        // Replaces the properties object, which also refreshes the button label and spinner.
        setProperties(conf.getProperties());
        owner.fChanged = true;
      }
      conf.dispose();
    }
    else if (ev.getSource() == nameButton)
    {
      owner.executeMacro(properties);
    }
    else if (ev.getSource() == repeatSpinner)
    {
      properties.setRepeatCount(repeatSpinner.getValue());
      owner.fChanged = true;
    }
  }
}

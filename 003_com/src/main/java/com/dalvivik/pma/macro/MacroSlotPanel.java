package com.dalvivik.pma.macro;

import com.dalvivik.pma.cfg.NumberSpinner;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

public class MacroSlotPanel extends JPanel implements ActionListener {
   JButton runButton = new JButton();
   JButton configButton = new JButton(MacroEditFrame.messages.getLabel("configure"));
   NumberSpinner repeatSpinner = new NumberSpinner(1, 1, 99999);
   MacroProperties properties;

   MacroEditFrame owner;

   public MacroSlotPanel(MacroEditFrame editFrame, String macroName) {
      owner = editFrame;
      // Runs before buildUi, so the label and the count are set even if layout fails.
      setProperties(new MacroProperties(macroName));

      try {
         buildUi();
      } catch(Exception ex) {
         ex.printStackTrace();
      }
   }

   private void buildUi()
      throws Exception {
      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      runButton.addActionListener(this);
      configButton.addActionListener(this);
      repeatSpinner.addActionListener(this);
      runButton.setPreferredSize(new Dimension(170, 25));

      this.add(runButton);
      this.add(repeatSpinner);
      this.add(configButton);
   }

   public void setProperties(MacroProperties properties) {
      this.properties = properties;
      runButton.setText(properties.getMacroName());
      int repeat = properties.getRepeatCount();
      // A stored count below 1 is raised to 1 and written back, so the spinner and the properties
      // never disagree.
      if(repeat < 1) {
         repeat = 1;
         properties.setRepeatCount(repeat);
      }
      repeatSpinner.setValue2(repeat);
   }

   public MacroProperties getProperties() {
      return properties;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      if(event.getSource() == configButton) {
         MacroEditDialog dialog = new MacroEditDialog(owner);
         dialog.setProperties(getProperties());

         dialog.setVisible(true);

         // The properties are replaced and the frame marked dirty only when the dialog reports
         // valid. Otherwise the current properties stay.
         if(dialog.isValid()) {
            setProperties(dialog.getProperties());
            owner.dirty = true;
         }

         dialog.dispose();
      } else if(event.getSource() == runButton) {
         owner.runMacro(this.properties);
      } else if(event.getSource() == repeatSpinner) {
         // This changes the same object getProperties returns, so anyone holding it sees the new
         // count.
         this.properties.setRepeatCount(repeatSpinner.readValue());
         owner.dirty = true;
      }
   }
}

/*
 * Edits a wait action either as a fixed delay taken from a spinner or as a reference to a data
 * field from the owner's category 0. acceptsAction builds the controls from the given action, and
 * the checkbox switches which of the two is visible. getAction then builds a new GpioAction from
 * the selected mode, storing either the delay or the field id in paramValue1.
 */
package com.dalvivik.pma.gpio;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

class WaitActionPanel extends EntityPanel {

   private NumberSpinner delaySpinner = null;
   private JComboBox<DataField> entryCombo = null;
   private JCheckBox useDataFieldBox = new JCheckBox("Use DataField");

   public boolean acceptsAction(GpioAction a) {
      initBorder("wait");
      // The action counts as reference-based when its id is ACTION_WAIT_EXT; paramValue1 then
      // holds a field id rather than milliseconds.
      boolean isRefBased = (a.getId() == GpioAction.ACTION_WAIT_EXT);
      add(new JLabel(EntityPanel.resources.getString("wait") + " ms"),
          new GridBagConstraints(0, 0, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));

      delaySpinner = new NumberSpinner((int) a.paramValue1, 50L, Integer.MAX_VALUE);
      delaySpinner.setStep(50);
      delaySpinner.setPreferredSize(new Dimension(50, 21));

      add(delaySpinner,
          new GridBagConstraints(0, 1, 2, 1, 1., 1., GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));

      // entities of category 0 that may supply the wait time
      Vector<DataField> vt = owner.getEntityContainer(0);
      // With no candidates, only the spinner is added and the checkbox stays unselected. getAction
      // then takes the spinner branch and never touches the combo, which is still null.
      if (vt == null || vt.size() <= 0)
         return true;

      // copy to own vector, but skip entities of type 6
      Vector<DataField> finds = new Vector<DataField>(vt.size());
      DataField timer = null;
      DataField found = null;
      for (Enumeration<DataField> e = vt.elements(); e.hasMoreElements();) {
         timer = e.nextElement();
         // Type 6 entries are left out. A kept entry whose id equals paramValue1 becomes the
         // preselected one.
         if (timer.getType() != 6) {
            finds.addElement(timer);
            if (timer.getId() == a.paramValue1)
               found = timer;
         }
      }
      if (finds.size() <= 0)
         return true;

      // selector is only shown if there is something to select from.

      useDataFieldBox.setSelected(isRefBased);
      add(useDataFieldBox,
          new GridBagConstraints(1, 0, 1, 1, 1., 1., GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));

      entryCombo = new JComboBox<DataField>(finds);

      // The combo shares grid cell (0,1) with the spinner; the visibility calls below show only
      // one of them.
      add(entryCombo,
          new GridBagConstraints(0, 1, 2, 1, 1., 1., GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));

      delaySpinner.setVisible(!isRefBased);
      entryCombo.setVisible(isRefBased);
      if (found != null)
         entryCombo.setSelectedItem(found);

      useDataFieldBox.addActionListener(new ActionListener() {

         @Override
         public void actionPerformed(ActionEvent ae) {
            boolean refMode = useDataFieldBox.isSelected();
            delaySpinner.setVisible(!refMode);
            entryCombo.setVisible(refMode);
         }
      });

      return true;
   }

   public GpioAction getAction() {
      GpioAction r = new GpioAction();
      // Reference mode stores the field id and also sets level MODE_THREE and option bit 1. The
      // combo always holds a selection here, because it was built from a non-empty list. Fixed
      // mode stores the spinner's milliseconds.
      if (useDataFieldBox.isSelected()) {
         r.setId(GpioAction.ACTION_WAIT_EXT);
         r.paramValue1 = ((DataField) (entryCombo.getSelectedItem())).getId();
         r.setLevel(GpioConstants.MODE_THREE);
         r.setOption(true, 1);
      } else {
         r.setId(GpioAction.ACTION_WAIT);
         r.paramValue1 = delaySpinner.getIntValue();
      }
      return r;
   }
}

/*
 * Shows a modal search dialog with a text field and options for searching backwards and ignoring
 * case, labelled from the Maint message bundle. Callers load it from a SearchPanel with setOptions
 * and show it. Afterwards they read isValid to learn whether Find was pressed, and getOptions for
 * the entered values. Find, Cancel and the window's close box all just hide the dialog, and only
 * Find sets the flag.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.dialogs.WindowLocator;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

@SuppressWarnings({"nls"})
public class FindDialog extends JDialog implements ActionListener {

   private MessageBundle messages = new MessageBundle('e', "com.dalvivik.pma.resources.Maint");
   // Becomes true when the dialog is closed with Find; Cancel and the close box leave it
   // unchanged.
   private boolean valid = false;

   // gui elements
   private JButton findButton = new JButton(messages.getLabel("find")); //$NON-NLS-1$
   private JButton cancelButton = new JButton(messages.getLabel("cancel")); //$NON-NLS-1$
   private JCheckBox searchBackwardsBox = new JCheckBox(messages.getLabel("searchbackwards")); //$NON-NLS-1$
   private JCheckBox ignoreCaseBox = new JCheckBox(messages.getLabel("ignorecase")); //$NON-NLS-1$

   private TextInputField searchField = new TextInputField();

   public FindDialog(JFrame parent, String title) {

      // Because the dialog is modal, showing it blocks the caller until a button or the close box
      // hides it.
      super(parent, title, true); // modal true

      try {
         buildLayout();

         pack();
         // The dialog is packed first so its size is known, then centered over the given frame, or
         // over the owner Swing assigned to it when parent is null.
         WindowLocator.centerOnFrame(parent == null ? (Frame) getParent()
               : parent, this);

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   // The bordered panel holds the search field across two columns above the two check boxes. Below
   // it the buttons share a one-row grid with a 5 pixel gap, so both get the same width.
   void buildLayout() throws Exception {
      Container pane = getContentPane();
      pane.setLayout(new GridBagLayout());

      JPanel panel1 = new JPanel(new GridBagLayout());
      panel1.setBorder(new EtchedBorder());

      panel1.add(searchField, new GridBagConstraintsCreator(0, 0, 2, 1, 0.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(10, 12, 0, 12), 0, 0));
      panel1.add(searchBackwardsBox, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 12,
                  5, 0), 0, 0));
      panel1.add(ignoreCaseBox, new GridBagConstraintsCreator(1, 1, 1, 1, 1.0, 1.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 12,
                  5, 12), 0, 0));

      JPanel panel2 = new JPanel(new GridLayout());
      ((GridLayout) panel2.getLayout()).setHgap(5);
      panel2.add(findButton, null);
      panel2.add(cancelButton, null);

      pane.add(panel1, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,
                  12, 5, 12), 0, 0));
      pane.add(panel2, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 12,
                  5, 12), 0, 0));

      // add listeners
      findButton.addActionListener(this);
      cancelButton.addActionListener(this);

      // Closing through the window frame hides the dialog without touching valid, so it counts as
      // a cancel.
      addWindowListener(new WindowAdapter() {
         @Override
		public void windowClosing(WindowEvent e) {
            setVisible(false);
         }
      });
   }

   public boolean isValid() {
      return valid;
   }

   /*
    * set dialog fields with passed in values
    */
   public void setOptions(SearchPanel searchPanel) {
      searchField.setText(searchPanel.getText());
      searchBackwardsBox.setSelected(searchPanel.isBackward());
      ignoreCaseBox.setSelected(searchPanel.isIgnoreCase());
   }

   /*
    * get the current dialog field values
    */
   public SearchPanel getOptions() {
      // Builds a new SearchPanel on each call, filled from the current field and check box states.
      SearchPanel searchPanel = new SearchPanel();

      searchPanel.setText(searchField.getText());
      searchPanel.setBackward(searchBackwardsBox.isSelected());
      searchPanel.setIgnoreCase(ignoreCaseBox.isSelected());

      return searchPanel;
   }

   @Override
	public void actionPerformed(ActionEvent e) {
      // Only Find marks the result; both buttons close the dialog.
      if (e.getSource() == findButton)
         valid = true;

      setVisible(false);
   }
}

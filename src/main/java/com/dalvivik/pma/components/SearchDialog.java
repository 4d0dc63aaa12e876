/*
 * Modal dialog that collects a search string and two options, backwards search and ignore case,
 * and records whether it was confirmed with Find. setProperties fills the controls from a
 * SearchProperties, and getProperties copies them back into a new one. Find, Cancel and the
 * window's close button all only hide the dialog, setting valid from which one was used, so the
 * same instance keeps its controls and can be shown again.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.util.ResourceHandler;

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

public class SearchDialog extends JDialog implements ActionListener {
   /**
    * Button and check box labels come from the Maint bundle through this handler; field
    * initializers run in textual order, so it must stay declared above the controls that read it.
    */
   private ResourceHandler resources = new ResourceHandler('e',
                                                           "com.dalvivik.pma.resources.Maint");

   /**
    * Stays false unless Find was pressed, so cancelling or closing the window reports the search
    * as not valid; Cancel and closing the window set it back to false when the dialog is reused.
    */
   private boolean valid = false;

   private JButton btnFind = new JButton(resources.getLabel("find"));
   private JButton btnCancel = new JButton(resources.getLabel("cancel"));
   private JCheckBox cbBackwardsSearch = new JCheckBox(resources.getLabel("searchbackwards"));
   private JCheckBox cbIgnoreCase = new JCheckBox(resources.getLabel("ignorecase"));
   /**
    * getProperties and setProperties read and write the search string through this field's getText
    * and setText.
    */
   private PpmTextField streditSearchString = new PpmTextField();

   /**
    * Passing true to super makes the dialog modal, so setVisible(true) blocks the caller until
    * Find, Cancel or closing hides it. Any exception from building or centering is only printed,
    * which can leave a partly built dialog. With a null frame, centering uses the owner Swing
    * assigned as the parent.
    */
   public SearchDialog(JFrame frame, String title) {
      super(frame, title, true);
      try {
         jbInit();
         pack();
         DialogManager.centerToParent(frame == null ? (Frame) getParent() : frame,
                                      this);
      }
      catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * The content pane places the control panel at row 1, filling both ways, and the button panel
    * at row 2, anchored east. Inside the control panel, the text field spans two columns on the
    * first row and the two check boxes sit side by side below it.
    */
   void jbInit() throws Exception {
      Container contentPane = getContentPane();
      contentPane.setLayout(new GridBagLayout());

      JPanel controlPanel = new JPanel(new GridBagLayout());
      controlPanel.setBorder(new EtchedBorder());

      controlPanel.add(streditSearchString,
                       new GridBagConstraintsCreator(0,
                                                     0,
                                                     2,
                                                     1,
                                                     0.0,
                                                     1.0,
                                                     GridBagConstraints.CENTER,
                                                     GridBagConstraints.HORIZONTAL,
                                                     new Insets(10,
                                                                12,
                                                                0,
                                                                12),
                                                     0,
                                                     0));
      controlPanel.add(cbBackwardsSearch,
                       new GridBagConstraintsCreator(0,
                                                     1,
                                                     1,
                                                     1,
                                                     0.0,
                                                     0.0,
                                                     GridBagConstraints.WEST,
                                                     GridBagConstraints.NONE,
                                                     new Insets(5,
                                                                12,
                                                                5,
                                                                0),
                                                     0,
                                                     0));
      controlPanel.add(cbIgnoreCase,
                       new GridBagConstraintsCreator(1,
                                                     1,
                                                     1,
                                                     1,
                                                     1.0,
                                                     1.0,
                                                     GridBagConstraints.WEST,
                                                     GridBagConstraints.NONE,
                                                     new Insets(5,
                                                                12,
                                                                5,
                                                                12),
                                                     0,
                                                     0));

      // A GridLayout made with no arguments lays its components out in one row of equal cells, so
      // Find and Cancel get the same width with a 5-pixel gap.
      JPanel buttonPanel = new JPanel(new GridLayout());

      ((GridLayout) buttonPanel.getLayout()).setHgap(5);

      buttonPanel.add(btnFind, null);
      buttonPanel.add(btnCancel, null);

      contentPane.add(controlPanel,
                      new GridBagConstraintsCreator(0,
                                                    1,
                                                    1,
                                                    1,
                                                    1.0,
                                                    1.0,
                                                    GridBagConstraints.CENTER,
                                                    GridBagConstraints.BOTH,
                                                    new Insets(5,
                                                               12,
                                                               5,
                                                               12),
                                                    0,
                                                    0));
      contentPane.add(buttonPanel,
                      new GridBagConstraintsCreator(0,
                                                    2,
                                                    1,
                                                    1,
                                                    0.0,
                                                    0.0,
                                                    GridBagConstraints.EAST,
                                                    GridBagConstraints.NONE,
                                                    new Insets(5,
                                                               12,
                                                               5,
                                                               12),
                                                    0,
                                                    0));

      // Both buttons share actionPerformed, which tells them apart by the event source.
      btnFind.addActionListener(this);
      btnCancel.addActionListener(this);

      // Closing from the title bar must clear valid as Cancel does; otherwise a valid value left
      // by an earlier Find would still read true.
      addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosing(WindowEvent e) {
            valid = false;
            setVisible(false);
         }
      });
   }

   // Return true if action is valid (find button pressed)
   @Override
   public boolean isValid() {
      // This replaces Component.isValid, which otherwise reports whether the component's layout is
      // up to date, so every caller of isValid on this dialog gets the Find flag instead.
      return valid;
   }

   /**
    * Loads the controls from props before the dialog is shown; a null props throws
    * NullPointerException at the first getter.
    */
   public void setProperties(SearchProperties props) {
      streditSearchString.setText(props.getSearchString());
      cbBackwardsSearch.setSelected(props.getSearchBackwards());
      cbIgnoreCase.setSelected(props.getIgnoreCase());
   }

   /**
    * Returns a fresh SearchProperties built from the current controls on each call, whether or not
    * Find was pressed; isValid tells whether those values were confirmed.
    */
   public SearchProperties getProperties() {
      SearchProperties props = new SearchProperties();

      props.setSearchString(streditSearchString.getText());
      props.setSearchBackwards(cbBackwardsSearch.isSelected());
      props.setIgnoreCase(cbIgnoreCase.isSelected());
      return props;
   }

   // Event Handling
   @Override
   public void actionPerformed(ActionEvent e) {
      // valid is true only when the source is btnFind, so a Find followed on a later showing by
      // Cancel reports not valid.
      valid = (e.getSource() == btnFind);

      setVisible(false);
   }
}

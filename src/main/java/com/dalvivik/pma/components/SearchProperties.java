/*
 * Keeps the search options of an editor session in long-lived Swing controls: the search text with
 * a history of earlier entries, ignore-case, direction, scope and origin. editProperties builds a
 * new SearchDialog around these same controls on each call and shows it. When the search is
 * accepted, it records the text in the combo box history. The getters read the choices straight
 * from the controls, so each choice carries over from one dialog to the next. SearchEditor makes
 * the combo box edit through the searchString field, so the combo box and getSearchString see the
 * same text.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.BaseDialog;
import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class SearchProperties {

   public static final int ORIGIN_CURSOR = 0;
   public static final int ORIGIN_SCOPE = 1;
   
   final static int MAX_HISTORY_COUNT = 10;
   /**
    * Shared by every instance and by SearchDialog, which copies the reference. It supplies each
    * label, title and mnemonic by key.
    */
   private static ResourceHandler resources = new ResourceHandler('e', "com.dalvivik.pma.resources.Maint");
   
   /**
    * Initial state: forward, global scope and from-cursor are selected, and ignore-case starts
    * cleared.
    */
   private JCheckBox cbIgnoreCase = new JCheckBox(resources.getLabel("ignorecase"));
   private PpmTextField searchString = new PpmTextField();
   private JComboBox searchComboBox = new JComboBox();
   private JRadioButton forward = new JRadioButton(resources.getLabel("forward"), true);
   private JRadioButton backward = new JRadioButton(resources.getLabel("backward"), false);
   private JRadioButton globalScope = new JRadioButton(resources.getLabel("global"), true);
   private JRadioButton selectedText = new JRadioButton(resources.getLabel("selectedText"), false);
   private JRadioButton fromCursor = new JRadioButton(resources.getLabel("fromCursor"), true);
   private JRadioButton entireScope = new JRadioButton(resources.getLabel("entireScope"), false);

   /**
    * Each group, filled in the constructor, makes its pair of radio buttons mutually exclusive.
    */
   private ButtonGroup directionGroup = new ButtonGroup();
   private ButtonGroup scopeGroup = new ButtonGroup();
   private ButtonGroup originGroup = new ButtonGroup();

   public SearchProperties () {
      super();

      // The combo box is editable with a custom editor, so typing happens in searchString. A
      // history entry chosen from the list is written back into that field through setItem.
      searchComboBox.setEditable(true);
      searchComboBox.setEditor(new SearchEditor());

      directionGroup.add(forward);
      directionGroup.add(backward);

      scopeGroup.add(globalScope);
      scopeGroup.add(selectedText);

      originGroup.add(fromCursor);
      originGroup.add(entireScope);

      cbIgnoreCase.setMnemonic(resources.getMnemonic("ignorecase"));
      forward.setMnemonic(resources.getMnemonic("forward"));
      backward.setMnemonic(resources.getMnemonic("backward"));
      globalScope.setMnemonic(resources.getMnemonic("global"));
      selectedText.setMnemonic(resources.getMnemonic("selectedText"));
      fromCursor.setMnemonic(resources.getMnemonic("fromCursor"));
      entireScope.setMnemonic(resources.getMnemonic("entireScope"));
   }

   /**
    * Adapts searchString as the combo box editor: an entry picked from the list lands in the
    * field, and the field's text is the combo's current item.
    */
   private class SearchEditor implements ComboBoxEditor {

      public Component getEditorComponent() {
         return searchString;
      }

      public void setItem(Object anObject) {
         // A null item shows an empty field.
         searchString.setText((anObject != null) ? anObject.toString() : "");
      }

      public Object getItem() {
         // Returns a String, the same type as the items that editProperties inserts into the
         // history.
         Object newItem = searchString.getText();
         return newItem;
      }

      /**
       * Focus is requested first so the selection is visible and typing replaces the whole text.
       */
      public void selectAll() {
         searchString.requestFocus();
         searchString.selectAll();
      }

      public void addActionListener(ActionListener l) {
         searchString.addActionListener(l);
      }

      public void removeActionListener(ActionListener l) {
         searchString.removeActionListener(l);
      }
   }

   public String getSearchString () {
      return searchString.getText();
   }

   public void setSearchString (String s) {
      searchString.setText(s);
   }

   public boolean getSearchBackwards () {
      return backward.isSelected();
   }

   /**
    * Both buttons are set explicitly so the pair matches the flag whichever value is passed.
    */
   public void setSearchBackwards (boolean bBackwards) {
      backward.setSelected(bBackwards);
      forward.setSelected(!bBackwards);
   }

   public boolean getIgnoreCase () {
      return cbIgnoreCase.isSelected();
   }

   public void setIgnoreCase (boolean bIcase) {
      cbIgnoreCase.setSelected(bIcase);
   }
   
   /**
    * Set the state of the scope buttons.
    * If global is set, then this function will select the global radio button
    * If global is false, then the select button will be enabled, and "selected text" will 
    * be selected.
    * @param global
    */
   public void setGlobalScope(boolean global) {
      // With global scope, the selected-text choice is disabled, so the dialog cannot switch to
      // it. Calling setGlobalScope(false) enables it and selects it again.
      if (global) {
         globalScope.setSelected(true);
         selectedText.setEnabled(false);
      } else {
         selectedText.setEnabled(true);
         selectedText.setSelected(true);
      }
   }
   
   public boolean isGlobalScope() {
      return globalScope.isSelected();
   }

   /**
    * Reads the origin group: true for entire scope, false for from cursor.
    */
   public boolean isEntireScope() {
      return entireScope.isSelected();
   }

   public boolean editProperties (JFrame frame) {
      // A new dialog is built on every call and reuses this object's controls. Its result is read
      // after setVisible(true) returns.
      SearchDialog sDlg = new SearchDialog(frame);
      sDlg.setVisible(true);
      boolean isValid = sDlg.isValid();
      if (isValid) {
         String itemText = searchString.getText();
         int itemCount = searchComboBox.getItemCount();
         boolean hasItem = false;
         // A linear search that stops at the first item equal to the text. An existing entry is
         // left where it is, so repeating an older search does not move it to the front.
         for (int i = 0; i < itemCount && ! hasItem; i ++) {
            if (searchComboBox.getItemAt(i).equals(itemText)) {
               hasItem = true;
            }
         }
         if (! hasItem) {
            // New text goes to the front and is selected, so a selection on the oldest entry never
            // moves to another entry's text when that entry is removed below.
            searchComboBox.insertItemAt(itemText, 0);
            searchComboBox.setSelectedIndex(0);
         }
         // Recounted because the insert above may have raised the count.
         itemCount = searchComboBox.getItemCount();
         // At most one item is added per accepted search, so removing a single item keeps the
         // history at MAX_HISTORY_COUNT. With 10 entries plus one new one, the eleventh is
         // dropped. New items go to the front, so the item removed is the oldest.
         if (itemCount > MAX_HISTORY_COUNT) {
            searchComboBox.removeItemAt(itemCount - 1);
         }
      }
      return isValid;
   }

   /**
    * Lays out the outer object's controls and reports acceptance through valid. The option values
    * themselves stay in the outer fields.
    */
   private class SearchDialog extends BaseDialog {

      ResourceHandler resources = SearchProperties.resources;
      /**
       * Read once when the dialog is built; processKeyEvent compares it with each typed character.
       */
      char DATA_TO_FIND_MNEMONIC = resources.getMnemonic("dataToFind");

      private SearchDialog (JFrame owner) {
         super(owner);

         setTitle(resources.getTitle("searchDialog"));
         // OK starts enabled only if the field already holds text, for example from the previous
         // search. The key listener below updates the default button after every key release, so
         // clearing the field disables it.
         enableButton("ok", searchString.getText().length() > 0);
         searchString.addKeyListener(new KeyAdapter() {

            public void keyReleased (KeyEvent ke) {
               boolean hasSearchString = searchString.getText().length() > 0;
               ((SearchDialog.this).getDefaultButton()).setEnabled(hasSearchString);
            }
         });
         searchString.addKeyListener(keyListener);
      }

      public void processKeyEvent (KeyEvent ke) {
         char ch = ke.getKeyChar();

         // Both sides are upper-cased, so Alt with either case of the mnemonic moves focus to the
         // search field. For a mnemonic of 'd', a key char of 'D' or 'd' matches. Other keys go to
         // the base handling.
         if (ke.isAltDown() && Character.toUpperCase(ch) == Character.toUpperCase(DATA_TO_FIND_MNEMONIC)) {
            searchString.requestFocus();
         } else {
            super.processKeyEvent(ke);
         }
      }

      public void init () throws Exception {

         // Each option pair sits in its own titled panel. The second button of a pair gets weight
         // 1.0, so extra space collects below it and the buttons stay at the top left.
         JPanel optionPanel = new JPanel(new GridBagLayout());
         optionPanel.setBorder(new TitledBorder(resources.getLabel("options")));
         optionPanel.add(cbIgnoreCase, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
               GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));

         JPanel directionPanel = new JPanel(new GridBagLayout());
         directionPanel.setBorder(new TitledBorder(resources.getLabel("direction")));
         directionPanel.add(forward, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
               GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
         directionPanel.add(backward, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
               GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));

         JPanel scopePanel = new JPanel(new GridBagLayout());
         scopePanel.setBorder(new TitledBorder(resources.getLabel("scope")));
         scopePanel.add(globalScope, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
               GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
         scopePanel.add(selectedText, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
               GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));

         JPanel originPanel = new JPanel(new GridBagLayout());
         originPanel.setBorder(new TitledBorder(resources.getLabel("origin")));
         originPanel.add(fromCursor, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
               GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
         originPanel.add(entireScope, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
               GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));

         JLabel lblDataToFind = new JLabel(resources.getLabel("dataToFind"));
         lblDataToFind.setDisplayedMnemonic(resources.getMnemonic("dataToFind"));

         JPanel controlPanel = new JPanel(new GridBagLayout());
         controlPanel.setBorder(new EtchedBorder());

         // Main grid: the label is in row 0 and the combo box in row 1, both spanning two columns.
         // Options and direction share row 2, and scope and origin share row 3.
         controlPanel.add(lblDataToFind, new GridBagConstraintsCreator(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.WEST,
                           GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
         controlPanel.add(searchComboBox, new GridBagConstraintsCreator(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                           GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));

         // The 70-pixel internal padding widens the two row-2 panels, and through the shared
         // columns it also widens the scope and origin panels below them.
         controlPanel.add(optionPanel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
               GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 70, 0));
         controlPanel.add(directionPanel, new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
                           GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 70, 0));
         controlPanel.add(scopePanel, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
                           GridBagConstraints.BOTH, new Insets(5, 5, 5, 0), 0, 0));
         controlPanel.add(originPanel, new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
                           GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

         addControl(controlPanel, BorderLayout.CENTER);

         // Packing comes before centering so the dialog's final size is known when it is placed
         // over its parent. It cannot be resized afterwards.
         pack();
         setResizable(false);
         DialogManager.centerToParent(getParent(), this);
      }

      public void setVisible (boolean b) {
         if (b) {
            // Selecting the text before showing lets the user type over the previous search at
            // once.
            searchString.selectAll();
         }
         super.setVisible(b);
      }

      public void actionPerformed (ActionEvent e) {
         String cmd = e.getActionCommand();

         // valid is set only for the ok command with non-empty text. Any other command, or ok with
         // an empty field, hides the dialog without setting it.
         if (cmd.equals("ok") && (searchString.getText().length() > 0)) {
            valid = true;
         }
         setVisible(false);
      }
   }
}

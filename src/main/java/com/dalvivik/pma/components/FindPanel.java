/*
 * Owns the controls of a find dialog (a search text field, a history combo box, and option
 * buttons) and exposes their values through getters and setters. showDialog builds a FindDialog
 * around these same controls and shows it. When the dialog reports valid, showDialog adds the
 * search text to the history. The controls belong to the outer object rather than to the dialog,
 * so the text, option choices and history carry over from one showDialog call to the next. The
 * search field also serves as the combo box's editor, so typing in the combo and reading
 * getSearchText use one text component.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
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

import com.dalvivik.pma.ui.BaseDialog;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.util.ResourceUiFactory;

/**
 * A generic, reusable FindDialog.
 */
public class FindPanel {

   /**
    * This is the upper limit on searchHistory entries, and showDialog drops the oldest entry once
    * the count exceeds it.
    */
   static final int MAX_HISTORY = 10;

   public static final int SCOPE_ALL = 0;
   public static final int SCOPE_SELECTION = 1;

   private static ResourceUiFactory messages = new ResourceUiFactory('e', "com.dalvivik.pma.resources.Maint");

   private JCheckBox ignoreCaseBox = new JCheckBox(messages.getLabel("ignorecase")); 

   private PpmTextField searchField = new PpmTextField(); 
   private JComboBox searchHistory = new JComboBox();
  
   private JRadioButton forwardButton = new JRadioButton(messages.getLabel("forward"), true);
   private JRadioButton backwardButton = new JRadioButton(messages.getLabel("backward"), false); 
   
   private JRadioButton globalButton = new JRadioButton(messages.getLabel("global"), true); 
   private JRadioButton selectedTextButton = new JRadioButton(messages.getLabel("selectedText"), false);

   private JRadioButton fromCursorButton = new JRadioButton(messages.getLabel("fromCursor"), true); 
   private JRadioButton entireScopeButton = new JRadioButton(messages.getLabel("entireScope"), false);

   /**
    * Each group keeps its two radio buttons mutually exclusive, and the forward, global and
    * fromCursor buttons start selected.
    */
   private ButtonGroup directionGroup = new ButtonGroup();
   private ButtonGroup scopeGroup = new ButtonGroup();
   private ButtonGroup originGroup = new ButtonGroup();
  
   //--------------------------------------------------------------------------

   public FindPanel() {
      // An editable combo with SearchComboEditor makes searchField the visible editor, so choosing
      // a history item writes it into searchField through setItem.
      searchHistory.setEditable(true);
      searchHistory.setEditor(new SearchComboEditor());
      directionGroup.add(forwardButton);
      directionGroup.add(backwardButton);
      scopeGroup.add(globalButton);
      scopeGroup.add(selectedTextButton);
      originGroup.add(fromCursorButton);
      originGroup.add(entireScopeButton);

      // The mnemonics use the same resource keys as the labels, so each label stays paired with
      // its shortcut.
      ignoreCaseBox.setMnemonic(messages.getMnemonic("ignorecase"));
      forwardButton.setMnemonic(messages.getMnemonic("forward"));
      backwardButton.setMnemonic(messages.getMnemonic("backward"));
      globalButton.setMnemonic(messages.getMnemonic("global"));
      selectedTextButton.setMnemonic(messages.getMnemonic("selectedText"));
      fromCursorButton.setMnemonic(messages.getMnemonic("fromCursor"));
      entireScopeButton.setMnemonic(messages.getMnemonic("entireScope"));
   }

   //--------------------------------------------------------------------------

   public String getSearchText() {
      return searchField.getText();
   }

   public void setSearchText(String text) {
      searchField.setText(text);
   }

   public boolean isBackward() {
      return backwardButton.isSelected();
   }

   public void setBackward(boolean backward) {
      // Selecting one button of the pair deselects the other through directionGroup.
      backwardButton.setSelected(backward);
      forwardButton.setSelected(!backward);
   }

   public boolean isIgnoreCase() {
      return ignoreCaseBox.isSelected();
   }

   public void setIgnoreCase(boolean ignore) {
      ignoreCaseBox.setSelected(ignore);
   }

   /**
    * A global scope selects globalButton and disables the selected-text option. A non-global scope
    * enables and selects the selected-text option, which deselects globalButton through
    * scopeGroup.
    */
   public void setGlobalScope(boolean global) {
      if (global) {
         globalButton.setSelected(true);
         selectedTextButton.setEnabled(false);
      } else {
         selectedTextButton.setEnabled(true);
         selectedTextButton.setSelected(true);
      }
   }

   public boolean isGlobal() {
      return globalButton.isSelected();
   }

   public boolean isEntireScope() {
      return entireScopeButton.isSelected();
   }

   //--------------------------------------------------------------------------
	// Inner class for displaying dialog box to get the information.

	private class FindDialog extends BaseDialog {
     
      ResourceUiFactory bundle = messages;
      /**
       * This is the same mnemonic as the dataToFind label, and processKeyEvent uses it to move
       * focus to the search field.
       */
      char findMnemonic = bundle.getMnemonic("dataToFind");
     
      private FindDialog(JFrame frame) {
	      super(frame);
	      setTitle(bundle.getTitle("searchDialog"));

	      // Disable the "ok" button if the user has not type something.
	      setButtonEnabled("ok", searchField.getText().length() > 0);

	      // The OK state is first set from the current text, because the field may still hold an
	      // earlier search. It is then updated after every key release, so emptying the field
	      // disables the default button again.
	      searchField.addKeyListener(new KeyAdapter() {
		      public void keyReleased(KeyEvent e) {
				   boolean enabled = searchField.getText().length() > 0;
				   getDefaultButton().setEnabled(enabled);
		      }
	      }
	      );
	      searchField.addKeyListener(keyListener);
      }
	
	
// Catch [Alt + find mnemonic] key combination	
	public void processKeyEvent(KeyEvent ke) {
      char ch = ke.getKeyChar();

      if (ke.isAltDown()) {
         // The mnemonic is matched case-insensitively, so Alt+f and Alt+F both focus the field,
         // and any other key goes to BaseDialog's handling.
         if (Character.toUpperCase(ch) == Character.toUpperCase(findMnemonic))
            searchField.requestFocus();
         else
            super.processKeyEvent(ke);
      } else
         super.processKeyEvent(ke);
	}
	

	@Override
	public void populate() throws Exception {
      // The label sits in row 0 and the history combo in row 1, both spanning two columns. Options
      // sits beside direction in row 2 and scope beside origin in row 3, and the 70-pixel ipadx
      // widens the panels in row 2.
      JPanel optionsPanel = new JPanel(new GridBagLayout());
	      optionsPanel.setBorder(new TitledBorder(bundle.getLabel("options")));
	      optionsPanel.add(ignoreCaseBox, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0,
	      GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
	      new Insets(0, 5, 0, 5), 0, 0));

	      JPanel dirPanel = new JPanel(new GridBagLayout());
	      dirPanel.setBorder(new TitledBorder(bundle.getLabel("direction")));
	      dirPanel.add(forwardButton, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
	      GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
	      new Insets(0, 5, 0, 5), 0, 0));
	      dirPanel.add(backwardButton, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0,
	      GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
	      new Insets(0, 5, 0, 0), 0, 0));

	      JPanel scopePanel = new JPanel(new GridBagLayout());
	      scopePanel.setBorder(new TitledBorder(bundle.getLabel("scope")));
	      scopePanel.add(globalButton, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
	      GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
	      new Insets(0, 5, 0, 5), 0, 0));
	      scopePanel.add(selectedTextButton, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0,
	      GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
	      new Insets(0, 5, 0, 5), 0, 0));

	      JPanel originPanel = new JPanel(new GridBagLayout());
	      originPanel.setBorder(new TitledBorder(bundle.getLabel("origin")));
	      originPanel.add(fromCursorButton, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
	      GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
	      new Insets(0, 5, 0, 5), 0, 0));
	      originPanel.add(entireScopeButton, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0,
	      GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
	      new Insets(0, 5, 0, 5), 0, 0));

	      JLabel label = new JLabel(bundle.getLabel("dataToFind"));
	      label.setDisplayedMnemonic(bundle.getMnemonic("dataToFind"));

	      JPanel subPanel = new JPanel(new GridBagLayout());
	      subPanel.setBorder(new EtchedBorder());
	      subPanel.add(label, new GridBagConstraintsCreator(0, 0, 2, 1, 1.0, 1.0,
	      GridBagConstraints.WEST, GridBagConstraints.BOTH,
	      new Insets(5, 5, 0, 5), 0, 0));
	      subPanel.add(searchHistory, new GridBagConstraintsCreator(0, 1, 2, 1, 1.0, 1.0,
	      GridBagConstraints.CENTER, GridBagConstraints.BOTH,
	      new Insets(5, 5, 0, 5), 0, 0));
	      subPanel.add(optionsPanel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 1.0,
	      GridBagConstraints.CENTER, GridBagConstraints.BOTH,
	      new Insets(5, 5, 0, 0), 70, 0));
	      subPanel.add(dirPanel, new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 1.0,
	      GridBagConstraints.CENTER, GridBagConstraints.BOTH,
	      new Insets(5, 5, 0, 5), 70, 0));
	      subPanel.add(scopePanel, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 1.0,
	      GridBagConstraints.CENTER, GridBagConstraints.BOTH,
	      new Insets(5, 5, 5, 0), 0, 0));
	      subPanel.add(originPanel, new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, 1.0,
	      GridBagConstraints.CENTER, GridBagConstraints.BOTH,
	      new Insets(5, 5, 5, 5), 0, 0));

	      addToCenter(subPanel, "Center");
	      // pack sizes the dialog to its layout before the size is fixed and the dialog is placed
	      // relative to its parent.
	      pack();
	      setResizable(false);
	      // position the dialog
		  DialogPlacer.placeDialog(this.getParent(), this);	      
	}

      public void setVisible(boolean show) {
			// Selecting all the text before showing the dialog lets typed input replace the
			// previous search term.
			if(show)
				searchField.selectAll();

			super.setVisible(show);
      }

      //------------------------------------------------------------------------

	   public void actionPerformed(ActionEvent e) {
	      String cmd = e.getActionCommand();

	      // Only an OK with non-empty text sets valid. Any other command, such as cancel, hides
	      // the dialog without touching valid.
	      if (cmd.equals("ok")) {
			   if (searchField.getText().length() > 0)
				   valid = true;
	      }

	      // Every action hides the dialog.
	      setVisible(false);
	   }
	} 

   //--------------------------------------------------------------------------

   public boolean showDialog(JFrame frame) {
      // A new dialog is built on each call, but it puts the shared controls of this FindPanel into
      // its own panels.
      FindDialog dialog = new FindDialog(frame);
      dialog.setVisible(true);
      // The history is updated only when isValid reports true after setVisible returns.
      boolean valid = dialog.isValid();

      if (valid) {
         boolean found = false;
	      String text = searchField.getText();
	      int count = searchHistory.getItemCount();

	      // Duplicates are neither added again nor moved, so searching again for an existing entry
	      // leaves the history order unchanged.
	      for (int i = 0; !found && i < count; i++)
            if (searchHistory.getItemAt(i).equals(text))
               found = true;

	      if (!found)
            searchHistory.addItem(text);

         // For example, with 10 entries a new term makes 11, which exceeds MAX_HISTORY, so the
         // entry at index 0 is removed and 10 remain.
         count = searchHistory.getItemCount();

         // New items go on the end, so when the history is over MAX_HISTORY the first (oldest)
         // item is the one dropped.
         if (count > MAX_HISTORY)
            searchHistory.removeItemAt(0);
      }

      return valid;
   }

   //--------------------------------------------------------------------------
	// Allow JComboBox editing of a String data type.  

   private class SearchComboEditor implements ComboBoxEditor {
	   /**
	    * Returning searchField places the shared text field inside the combo box.
	    */
	   public Component getEditorComponent() {
		   return searchField;
	   }

	   public void setItem(Object item) {
		   // A null item is shown as the text null.
		   searchField.setText((item != null)? item.toString() : "null");
	   }

	   /**
	    * Returns the typed text as a String, so the combo's items are strings.
	    */
	   public Object getItem() {
		   return searchField.getText();
	   }

	   /**
	    * Requests focus for the field and then selects all of its text.
	    */
	   public void selectAll() {
		   searchField.requestFocus();
		   searchField.selectAll();
	   }

	   /**
	    * Listeners registered on the combo's editor are passed on to searchField, so pressing
	    * Enter in the field fires them.
	    */
	   public void addActionListener(ActionListener a) {
		   searchField.addActionListener(a);
	   }

	   public void removeActionListener(ActionListener a) {
		   searchField.removeActionListener(a);
	   }
	}
   
} // end of class

/*
 * Keeps the state of a text search in Swing controls that outlive any one dialog: the text, case
 * sensitivity, direction, scope and origin. showSearchDialog creates a SearchDialog that lays out
 * these same controls and reads back whether OK was pressed with non-empty text. On success it
 * records the text in a combo box history capped at ten entries. The combo box's editor is the
 * shared searchField, so typed text and a picked history entry both land there, and the getters
 * read from it.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import com.dalvivik.pma.gui.ButtonDialog;
import com.dalvivik.pma.gui.WindowLocator;
import com.dalvivik.pma.util.MessageBundle;

/**
 *  Class to hold and process the search criteria for a search string
 *  in text windows.
 *
 */
public class SearchOptionsPanel {
	/**
	 * Upper bound on history entries; showSearchDialog drops the oldest entry whenever an accepted
	 * search pushes the count past it.
	 */
	static final int maxHistoryItems = 10;
	public static final int DIRECTION_FORWARD = 0;
	public static final int DIRECTION_BACKWARD = 1;
	
	/**
	 * Static so the nested SearchDialog can reuse the same bundle for its titles, labels and
	 * mnemonics.
	 */
	private static MessageBundle resources = new MessageBundle('e', "com.dalvivik.pma.resources.Maint");

	private JCheckBox ignoreCaseBox = new JCheckBox(resources.getString("ignorecase"));
	/**
	 * Package-visible because SearchDialog reads it directly; it is also the editor component of
	 * searchHistoryBox.
	 */
	TextInputField searchField = new TextInputField();
	private JComboBox searchHistoryBox = new JComboBox();
	/**
	 * The initial selections are forward direction, global scope and search from cursor.
	 */
	private JRadioButton forwardButton = new JRadioButton(resources.getString("forward"), true);
	private JRadioButton backwardButton = new JRadioButton(resources.getString("backward"), false);
	private JRadioButton globalButton = new JRadioButton(resources.getString("global"), true);
	private JRadioButton selectedTextButton = new JRadioButton(resources.getString("selectedText"), false);
	private JRadioButton fromCursorButton = new JRadioButton(resources.getString("fromCursor"), true);
	private JRadioButton entireScopeButton = new JRadioButton(resources.getString("entireScope"), false);
	
	/**
	 * Each group holds one pair of radio buttons, so selecting one button of a pair deselects the
	 * other.
	 */
	private ButtonGroup directionGroup = new ButtonGroup();
	private ButtonGroup scopeGroup = new ButtonGroup();
	private ButtonGroup originGroup = new ButtonGroup();

	public SearchOptionsPanel() {
		searchHistoryBox.setEditable(true);
		// The custom editor makes searchField the editable part of the combo box.
		searchHistoryBox.setEditor(new SearchTextEditor());

		directionGroup.add(forwardButton);
		directionGroup.add(backwardButton);
		scopeGroup.add(globalButton);
		scopeGroup.add(selectedTextButton);
		originGroup.add(fromCursorButton);
		originGroup.add(entireScopeButton);

		// Set the mnemonics.
		ignoreCaseBox.setMnemonic(resources.getMnemonic("ignorecase"));
		forwardButton.setMnemonic(resources.getMnemonic("forward"));
		backwardButton.setMnemonic(resources.getMnemonic("backward"));
		globalButton.setMnemonic(resources.getMnemonic("global"));
		selectedTextButton.setMnemonic(resources.getMnemonic("selectedText"));
		fromCursorButton.setMnemonic(resources.getMnemonic("fromCursor"));
		entireScopeButton.setMnemonic(resources.getMnemonic("entireScope"));
	}
	
	/**
	 *  @return The search string text.
	 */
	public String getSearchText() { 
		return searchField.getText(); 
	}
	
	/**
	 *  Sets the search string in this object.
	 */
	public void setSearchText(String text) {
		searchField.setText(text);
	}

	/**
	 *  @return The direction of the search string.
	 */
	public boolean isBackward() { 
		return backwardButton.isSelected(); 
	}
	
	/**
	 *  Sets the direction of the search string in this object.
	 */
	public void setBackward(boolean backward) {
		// Inside a ButtonGroup, setSelected(false) leaves a selected button unchanged, so only the
		// call passing true takes effect, and the group then clears its partner.
		backwardButton.setSelected(backward);
		forwardButton.setSelected(!backward);
	}

	/**
	 *  @return The value of the case-sensitivity check box.
	 */
	public boolean isIgnoreCase() { 
		return ignoreCaseBox.isSelected(); 
	}
	
	/**
	 *  Sets the value of the case-sensitivity check box.
	 */
	public void setIgnoreCase(boolean ignoreCase) { 
		ignoreCaseBox.setSelected(ignoreCase); 
	}

	/**
	 *  Enables/disables the scope of the search.
	 *  Also sets the text selection scope search radio button.
	 */
	public void setGlobalScope(boolean global) {
		// Choosing global also disables the selected-text button so it cannot be picked; choosing
		// non-global re-enables that button and selects it.
		if (global) {
			globalButton.setSelected(true);
			selectedTextButton.setEnabled(false);
		} else {
			selectedTextButton.setEnabled(true);
			selectedTextButton.setSelected(true);
		}
	}

	/**
	 *  @return The value of the global search radio button.
	 */	
	public boolean isGlobal() { 
		return globalButton.isSelected(); 
	}

	/**
	 *  @return The search scope value in boolean form.
	 */	
	public boolean isEntireScope() { 
		// Reads the origin pair: true means search the entire scope, false means start from the
		// cursor.
		return entireScopeButton.isSelected(); 
	}

	/**
	 *  Displays the search dialog.
	 *  @param parent The parent frame for the panel.
	 *  @return true if the dialog was exited with the OK button.
	 */ 
	public boolean showSearchDialog(javax.swing.JFrame parent) {
		SearchDialog dlg = new SearchDialog(this, parent);
		dlg.setVisible(true);
		// The history is updated only when the dialog reports valid; its actionPerformed sets
		// valid only for the ok command with non-empty text.
		boolean valid = dlg.isValid();
		if (valid) {
			String text = searchField.getText();
			boolean exists = false;
			int size = searchHistoryBox.getItemCount();
			// Check if the string exists in the combo box item list.
			for (int i=0; i<size && !exists; i++) {
				// Matching uses equals, so it is case-sensitive: with Find already in the history,
				// find is added as a new entry.
				if (searchHistoryBox.getItemAt(i).equals(text)) {
					exists = true;
				}
			}
			// New text is inserted at the front, so the oldest entry is the one removed when the
			// list goes over maxHistoryItems.
			// The new entry is also selected, so removing the oldest never moves a selection that was
			// on it, which would put another entry's text in the search field.
			if (!exists) {
				searchHistoryBox.insertItemAt(text, 0);
				searchHistoryBox.setSelectedIndex(0);
			}
			// The count is read again after any insertion. For example, ten entries plus a new one
			// gives eleven, and the entry at index ten is removed.
			size = searchHistoryBox.getItemCount();
			if (size > maxHistoryItems) {
				// Drop the last entry of the history.
				searchHistoryBox.removeItemAt(size - 1);
			}
		}
		return valid;
	}

	/**
	 * Static nested dialog that arranges the outer panel's controls; it reaches them through
	 * optionsPanel and has no copies of its own.
	 */
	static class SearchDialog extends ButtonDialog {
		MessageBundle resources;
		char findMnemonic;
		final SearchOptionsPanel optionsPanel;
		
		private SearchDialog(SearchOptionsPanel panel, javax.swing.JFrame frame) { 
			super(frame);
			optionsPanel = panel;
			resources = SearchOptionsPanel.resources;
			// Pressing Alt with this letter moves focus to the search field in processKeyEvent.
			findMnemonic = resources.getMnemonic("dataToFind");
			setTitle(resources.getTitle("searchDialog"));
			// OK starts disabled when the field is empty, and the listener below checks again on
			// every key release.
			setButtonEnabled("ok", panel.searchField.getText().length() > 0);

			KeyListener fieldKeyListener = 
				new KeyAdapter() {
					public void keyReleased(KeyEvent e) {
						boolean enabled = optionsPanel.searchField.getText().length() > 0;
						getDefaultButton().setEnabled(enabled);
					}
				};
			
			// The listeners go on the shared field rather than the dialog, so they see keystrokes
			// typed into the combo box editor; keyListener is inherited, since SearchDialog
			// declares none.
			panel.searchField.addKeyListener(fieldKeyListener);
			panel.searchField.addKeyListener(keyListener);
		}

		public void processKeyEvent(KeyEvent e) {
			char ch = e.getKeyChar();
			// Both characters are upper-cased, so Alt with either case of the mnemonic letter
			// focuses the field; any other key goes to the inherited handling.
			if (e.isAltDown() && 
				Character.toUpperCase(ch)
					== Character.toUpperCase(findMnemonic))
				optionsPanel.searchField.requestFocus();
			else
				super.processKeyEvent(e);
		}
		
		/**
		 * Builds a four-row grid. The find label and the history combo box each span two columns,
		 * then options sits beside direction, then scope beside origin. The combo box is placed
		 * instead of searchField because the field is already its editor.
		 */
		public void buildContent() throws Exception {
			// Build the search options panel.
			JPanel varOptionsPanel = new JPanel(new GridBagLayout());
			varOptionsPanel.setBorder(new TitledBorder(resources.getString("options")));
			varOptionsPanel.add(optionsPanel.ignoreCaseBox, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
			JPanel varDirPanel = new JPanel(new GridBagLayout());
			varDirPanel.setBorder(new TitledBorder(resources.getString("direction")));
			varDirPanel.add(optionsPanel.forwardButton, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
			varDirPanel.add(optionsPanel.backwardButton, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
			JPanel varScopePanel = new JPanel(new GridBagLayout());
			varScopePanel.setBorder(new TitledBorder(resources.getString("scope")));
			varScopePanel.add(optionsPanel.globalButton, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
			varScopePanel.add(optionsPanel.selectedTextButton, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
			JPanel originPanel = new JPanel(new GridBagLayout());
			originPanel.setBorder(new TitledBorder(resources.getString("origin")));
			originPanel.add(optionsPanel.fromCursorButton, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
			originPanel.add(optionsPanel.entireScopeButton, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
			
			JLabel findLabel = new JLabel(resources.getString("dataToFind"));
			findLabel.setDisplayedMnemonic(resources.getMnemonic("dataToFind"));
			JPanel formPanel = new JPanel(new GridBagLayout());
			formPanel.setBorder(new EtchedBorder());
			formPanel.add(findLabel, new GridBagConstraintsCreator(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
			formPanel.add(optionsPanel.searchHistoryBox, new GridBagConstraintsCreator(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
			// Horizontal internal padding of 70 widens the options and direction boxes, and with
			// them the two grid columns that scope and origin share.
			formPanel.add(varOptionsPanel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 70, 0));
			formPanel.add(varDirPanel, new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 70, 0));
			formPanel.add(varScopePanel, new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 0), 0, 0));
			formPanel.add(originPanel, new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

			addToMessagePanel(formPanel, BorderLayout.CENTER);
			
			// pack runs first so the dialog has its final size when it is positioned over the
			// parent.
			pack();
			setResizable(false);
			WindowLocator.positionOver(getParent(), this);
		}

		public void setVisible(boolean b) {
			// Selecting the text on show means typing replaces the previous search rather than
			// appending to it.
			if (b) optionsPanel.searchField.selectAll();
			super.setVisible(b);
		}
		
		public void actionPerformed(ActionEvent e) {
			String btnPressed = e.getActionCommand();
			// Every button hides the dialog, but only ok with non-empty text sets valid.
			if (btnPressed.equals("ok")) {
				if (optionsPanel.searchField.getText().length() > 0) {
					valid = true;
				}
			}
			setVisible(false);
		}
	}

	/**
	 * Driver for the search box combo box editor.
	 */
	private class SearchTextEditor implements ComboBoxEditor {
		/**
		 * Non-static inner class, so each call works on the outer instance's searchField.
		 */
		public java.awt.Component getEditorComponent() {
			return searchField; 
		}

		public void setItem(Object item) {
			// A null item puts the four letters null into the field rather than clearing it.
			searchField.setText((item != null) ? item.toString() : "null");
		}

		public Object getItem() {
			// Returns whatever is typed in the field, so the combo box's value follows the edited
			// text.
			return (Object) searchField.getText();
		}

		public void selectAll() {
			// Focus is requested first so the selection is visible in the field.
			searchField.requestFocus();
			searchField.selectAll();
		}

		public void addActionListener(ActionListener l) {
			// Pressing Enter in the field fires the combo box's action listeners through this
			// delegation.
			searchField.addActionListener(l);
		}

		public void removeActionListener(ActionListener l) {
			searchField.removeActionListener(l);
		}
	}
}

// SearchOptionsPanel

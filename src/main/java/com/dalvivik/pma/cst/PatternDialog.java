/*
 * A two-tab Swing dialog for editing character definitions (ByteRangeSet entries keyed by codes
 * 32–255) and patterns (Pattern entries, each given a free code from usedSlots). The shared
 * vectors patterns and characters are the data behind the two JLists; every edit changes a vector
 * and then calls setListData so the list reloads it. Selection and document listeners switch
 * buttons on or off and flip the add button between "add" and "update". Callers load data with
 * setPatterns and setCharacters, show the dialog, and then read getPatterns and getCharacters,
 * checking valid, which only the "ok" command sets.
 */
package com.dalvivik.pma.cst;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Document;

import com.dalvivik.pma.dialogs.BaseDialog;
import com.dalvivik.pma.dialogs.WindowLocator;
import com.dalvivik.pma.dialogs.ZoomableRenderer;
import com.dalvivik.pma.util.HexUtil;
import com.dalvivik.pma.util.MessageBundle;

/**
 * Pattern definition dialog.
 */
public class PatternDialog extends BaseDialog  {

	private static MessageBundle messages = CstManager.resources;

	// Predefined ranges of characters
	public static final ByteRangeSet[] presetTypes =
	{ new ByteRangeSet(35, "0..9", "Numerals"),
	  new ByteRangeSet(85, "A..Z", "Upercase"),
	  new ByteRangeSet(76, "a..z", "Lowercase"),
	  new ByteRangeSet(65, "A..Z,a..z", "Alpha"),
	  new ByteRangeSet(64, "A..Z,a..z,0..9", "Alpha Numeric"),
	  new ByteRangeSet(72, "A..F,a..f,0..9", "Hex Values"),
	  new ByteRangeSet(67, "0x00..0x1F", "Ctrl-Codes"),
	  new ByteRangeSet(80, "0x20..0x7F", "Printables"),
	  new ByteRangeSet(83, "0x80..0xFF", "Upper Set"), };

	// Marks the pattern codes already in use
	private byte[] usedSlots    = new byte[256];

	/**
	 * Holds the pattern name; each edit re-checks whether the add button should read "update".
	 */
	private JTextField nameField = new JTextField();
	private JTextField noteField = new JTextField();
	/**
	 * Holds the pattern text; typing into it enables the add-pattern button, and emptying it
	 * disables the button.
	 */
	private PatternField patternField   = new PatternField();
	/**
	 * Editable combo of presets; its editor's text is the range of the character being defined.
	 */
	private JComboBox  rangeCombo       = new JComboBox(presetTypes);
	/**
	 * The combo's own editor field, so typed or preset range text lands here; the cast assumes the
	 * editor component is a JTextField.
	 */
	private JTextField characterField   = (JTextField) rangeCombo.getEditor().getEditorComponent();

	private JButton 
		newPatternButton       = new JButton(messages.getString("new")),
		addPatternButton       = new JButton(messages.getString("add")),
		editPatternButton      = new JButton(messages.getString("edit")),
		removePatternButton    = new JButton(messages.getString("remove")),
		moveUpButton           = new JButton(messages.getString("moveUp")),
		moveDownButton         = new JButton(messages.getString("moveDown")),
		addCharacterButton     = new JButton(messages.getString("add")),
		editCharacterButton    = new JButton(messages.getString("edit")),
		newCharacterButton     = new JButton(messages.getString("new")),
		removeCharacterButton  = new JButton(messages.getString("remove"));

	/**
	 * Pattern list in display order; move up and move down reorder it directly.
	 */
	private Vector patterns   = new Vector();
	/**
	 * Character definitions; the same vector is handed to patternField and is searched by
	 * CharacterSelector.
	 */
	private Vector characters = new Vector();

	/**
	 * Must stay declared after characters, the buttons and the text fields, because building the
	 * combo selects its first row, and that runs selectedItemChanged against those fields.
	 */
	private CharacterSelector characterCombo = new CharacterSelector(this);

	JList
		patternDisplayList   = new JList(),
		characterDisplayList = new JList(characters);

	/**
	 * One listener serves both lists and tells them apart by event source.
	 */
	ListSelectionListener selectionListener = new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent e) {
			JList source     = (JList) e.getSource();
			int[] selection  = source.getSelectedIndices();
			int selections   = selection.length;
			boolean hasItems = selections > 0;

			if( e.getSource() == patternDisplayList ) {
				// Index of the last pattern, used to stop moving down past the end.
				int last = patterns.size() - 1;

				removePatternButton.setEnabled( hasItems );
				editPatternButton.setEnabled( hasItems );
				// Moving is offered only for a single selection; with 3 patterns (last = 2), index
				// 0 disables up and index 2 disables down.
				moveUpButton.setEnabled( ( selections == 1 ) && ( selection[0] > 0 ? true : false ) );
				moveDownButton.setEnabled( ( selections == 1 ) && ( selection[0] < last ? true : false ) );

				// Check if we're updating or adding to the definition
				updateAddPatternLabel();
			} else {// characterDisplayList
				// Character edit and remove need at least one selected row.
				removeCharacterButton.setEnabled( hasItems );
				editCharacterButton.setEnabled( hasItems );
			}
		}
	};

	/**
	 * One listener serves three documents: pattern text, pattern name, and the range editor.
	 */
	DocumentListener documentListener = new DocumentListener() {
		public void insertUpdate(DocumentEvent e) {
			Document doc = e.getDocument();

			if( doc == patternField.getDocument() ) {
				// An insert always leaves text, so the add button can be enabled without checking
				// the length.
				addPatternButton.setEnabled(true);
			} else if( doc == nameField.getDocument() ) {
				updateAddPatternLabel();
			} else {// characterField
				addCharacterButton.setEnabled(true);
			}
		}

		public void removeUpdate(DocumentEvent e) {
			Document doc = e.getDocument();

			if( doc == patternField.getDocument() ) {
				// After a removal, add stays usable only if some text remains.
				addPatternButton.setEnabled( doc.getLength() > 0 );
			} else if( doc == nameField.getDocument() ) {
				updateAddPatternLabel();
			} else {// characterField
				addCharacterButton.setEnabled( doc.getLength() > 0 );
			}
		}

		// Attribute changes do not change the text, so there is nothing to update.
		public void changedUpdate(DocumentEvent e) {
		}
	};

	/**
	 * Create a pattern dialog
	 *
	 * @param  frame  owner frame
	 */
	public PatternDialog(JFrame frame) {
		// The dialog title comes from the shared message bundle.
		super(frame, messages.getText("patternDefinition"));

		// Any exception while building is printed and swallowed, so the dialog still exists,
		// possibly only partly laid out.
		try {
			buildLayout();
			setResizable(false);

			// Center the window.
			WindowLocator.centerOnFrame(frame, this);

		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 *  Check if pattern dialog is updating an existing pattern.
	 */
	private void updateAddPatternLabel() {
		// Builds a probe pattern with code 0 and asks whether an equal one is already listed.
		Pattern pattern = new Pattern(0, patternField.getText(), nameField.getText());

		if( patterns.indexOf(pattern) == -1 ) {
			addPatternButton.setText( messages.getString("add") );
		} else {
			addPatternButton.setText( messages.getString("update") );
		}
	}

	/**
	 * Process events from the user interface components.
	 */
	public void actionPerformed(ActionEvent e) {
		// Actions are dispatched by source component first; the ok and cancel buttons are matched
		// only by their action command.
		Object source   = e.getSource();
		String command = e.getActionCommand();

		if( source == newPatternButton ) {
			resetPatternFields();
		} else if( source == addPatternButton ) {
			addOrUpdatePattern();
		} else if( source == editPatternButton ) {
			editPattern();
		} else if( source == removePatternButton ) {
			removePatterns();
		} else if( source == moveUpButton ) {
			moveSelectedPattern(true);
		} else if( source == moveDownButton ) {
			moveSelectedPattern(false);
		} else if( source == addCharacterButton ) {
			addOrUpdateCharacter();
		} else if( source == editCharacterButton ) {
			editCharacter();
		} else if( source == removeCharacterButton ) {
			removeCharacters();
		} else if( source == newCharacterButton) {
			newCharacter();
		} else if( source == rangeCombo ) {
			presetSelected();
		} else if( command.equals("ok") ) {
			setVisible(false);
			// Only ok sets valid; cancel just hides the dialog and leaves the flag as it was.
			valid = true;
		} else if( command.equals("cancel") ) {
			setVisible(false);
		}
	}

	/**
	 * Delegates to buildLayout, which the constructor also calls.
	 */
	public void buildContent() throws Exception {
		buildLayout();
	}

	/**
	 * User has selected a preset from the range combo box.
	 */
	private void presetSelected() {
		// Typed text that matches no preset gives index -1 and is ignored by the range check
		// below.
		int index = rangeCombo.getSelectedIndex();

		if( ( index >= 0 ) && ( index < presetTypes.length ) ) {
			ByteRangeSet selected = presetTypes[index];
			noteField.setText( selected.getDescription() );
			characterField.setText( selected.getRangeText() );

			// Select the preset's code when it is not yet defined.
			if( characters.indexOf( selected ) == -1 ) {
				// A preset's code maps to a combo row by subtracting 32: code 35 selects row 3.
				// The row is left unchanged if that preset is already defined.
				characterCombo.setSelectedIndex( selected.getCode() - 32 );
			}
		}
	}

	/**
	 * Build the pattern dialog layout.
	 */
	private void buildLayout() throws Exception {
		JTabbedPane tabbedPane;
		JScrollPane characterScroll, patternScroll;

		// Both lists feed the same selection listener, which updates button state.
		characterDisplayList.addListSelectionListener(selectionListener);
		patternDisplayList.addListSelectionListener(selectionListener);
		patternDisplayList.setCellRenderer(new ZoomableRenderer());

		// Range Definition
		rangeCombo.setEditable(true);
		// Choosing a preset, or confirming typed text, fires an action that reaches
		// presetSelected.
		rangeCombo.addActionListener(this);
		characterField.getDocument().addDocumentListener( documentListener );
		// Clears whatever the newly editable combo shows, so the range field starts empty.
		characterField.setText("");

		// Pattern Definition
		nameField.getDocument().addDocumentListener( documentListener );
		// Pattern text edits enable or disable the add-pattern button through documentListener.
		patternField.getDocument().addDocumentListener( documentListener );

		// Labels
		JLabel nameLabel      = new JLabel( messages.getString("name") + ":" );
		JLabel patternLabel   = new JLabel( messages.getString("pattern") + ":" );
		JLabel patternList    = new JLabel( messages.getString("patternList") );

		// Action Buttons
		moveDownButton.setEnabled(false);
		moveUpButton.setEnabled(false);
		// Every button that needs text or a selection starts disabled; the listeners enable it
		// later.
		addPatternButton.setEnabled(false);
		editPatternButton.setEnabled(false);
		removePatternButton.setEnabled(false);
		addCharacterButton.setEnabled(false);
		editCharacterButton.setEnabled(false);
		removeCharacterButton.setEnabled(false);

		// Add listeners to buttons
		newPatternButton.addActionListener(this);
		addPatternButton.addActionListener(this);
		editPatternButton.addActionListener(this);
		removePatternButton.addActionListener(this);
		moveUpButton.addActionListener(this);
		moveDownButton.addActionListener(this);
		newCharacterButton.addActionListener(this);
		addCharacterButton.addActionListener(this);
		editCharacterButton.addActionListener(this);
		removeCharacterButton.addActionListener(this);

		// Labels
		JLabel characterList  = new JLabel( messages.getString("patternCharacterList") );
		JLabel characterLabel = new JLabel( messages.getString("character") + ":" );
		JLabel noteLabel      = new JLabel( messages.getString("note") + ":" );
		JLabel rangeLabel     = new JLabel( messages.getString("range") + ":" );

		// Set available characters in pattern field
		patternField.setItems(characters);

		// One mouse adapter handles double-clicks on both lists and loads the clicked entry for
		// editing.
		PatternMouseAdapter mouseAdapter = new PatternMouseAdapter( this );
		
		// Logs data events from the character list's initial model to standard output.
		characterDisplayList.getModel().addListDataListener( new ListDataListener() {
			public void intervalAdded(ListDataEvent e) { System.out.println(e); }
	        public void intervalRemoved(ListDataEvent e) { System.out.println(e); }
			public void contentsChanged(ListDataEvent e) { System.out.println(e); }		
		});
		characterDisplayList.addMouseListener( mouseAdapter );
		patternDisplayList.addMouseListener( mouseAdapter );

		// Add lists to scroll panes
		characterScroll = new JScrollPane(characterDisplayList);
		patternScroll = new JScrollPane(patternDisplayList);

		Container patternPanel = new JPanel(new GridBagLayout());
		Container characterPanel = new JPanel(new GridBagLayout());

		// Pattern Definition
		patternPanel.add( nameLabel, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0,
		      GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 12), 0, 0));

		patternPanel.add( patternLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
		      GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 12, 12), 0, 0));

		patternPanel.add( patternList, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
		      GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 12), 0, 0));

		patternPanel.add( nameField, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0, 
		      GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));

		patternPanel.add( patternScroll, new GridBagConstraints( 0, 3, 2, 6, 1.0, 1.0,
		      GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

		patternPanel.add( newPatternButton, new GridBagConstraints(
		      2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
		      GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));

		patternPanel.add( addPatternButton, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0,
		      GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));

		patternPanel.add( editPatternButton, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0,
		      GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));

		patternPanel.add( patternField, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0,
		      GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));

		patternPanel.add( removePatternButton, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0,
		      GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 12, 5), 0, 0));

		patternPanel.add( moveUpButton, new GridBagConstraints(2, 7, 1, 1, 0.0, 0.0,
		      GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));

		// Only this last button has vertical weight, and it is anchored to the north, so spare
		// height collects below the button column.
		patternPanel.add( moveDownButton, new GridBagConstraints(2, 8, 1, 1, 0.0, 1.0,
		      GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));

		// Character Definitions
		characterPanel.add( characterScroll, new GridBagConstraints(0, 3, 4, 5, 1.0, 1.0,
		      GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

		characterPanel.add( newCharacterButton, new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0,
		   GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));

		characterPanel.add( addCharacterButton, new GridBagConstraints(4, 4, 1, 1, 0.0, 0.0,
		      GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));

		characterPanel.add( characterLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
		      GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 12), 0, 0));

		characterPanel.add( rangeCombo, new GridBagConstraints(1, 1, 4, 1, 0.0, 0.0,
		      GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

		characterPanel.add( characterList, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
		      GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

		characterPanel.add( rangeLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
		      GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 12, 12), 0, 0));

		characterPanel.add( characterCombo, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
		      GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 12), 0, 0));

		characterPanel.add( editCharacterButton, new GridBagConstraints(4, 5, 1, 1, 0.0, 0.0,
		      GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));

		characterPanel.add( removeCharacterButton, new GridBagConstraints(4, 6, 1, 1, 0.0, 0.0,
		      GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));

		characterPanel.add( noteField, new GridBagConstraints(3, 0, 2, 1, 0.0, 0.0,
		      GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 5, 5), 0, 0));

		characterPanel.add( noteLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
		      GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 12), 0, 0));

		// Build tabbed panel
		tabbedPane = new JTabbedPane();
		// The character tab comes first, since patterns are built from defined characters.
		tabbedPane.add(characterPanel, messages.getString("definePatternCharacters"));
		tabbedPane.add(patternPanel, messages.getString("definePatterns"));

		// Add to main container.
		addContent(tabbedPane, BorderLayout.CENTER);

		// Layout the dialog.
		pack();
	}

	// Get the patterns defined in the dialog.
	public Vector getPatterns() {
		// Returns the dialog's own vector, not a copy, so later edits in the dialog show through
		// to the caller.
		return patterns;
	}

	// Set the patterns shown in the dialog and mark their codes as used.
	public void setPatterns(Vector patterns) {
		// Clears the list in place so the JList and other holders keep the same vector.
		this.patterns.removeAllElements();

		if( patterns != null ) {
			Enumeration enumer = patterns.elements();

			while(enumer.hasMoreElements()) {
				Object nxt = enumer.nextElement();

				if( nxt instanceof Pattern ) {
					this.patterns.addElement(nxt);
					// Marks each loaded pattern's code as taken; codes must fall within 0–255 to
					// index usedSlots.
					this.usedSlots[ ((Pattern) nxt).getCode() ] = 1;
				} 
			}
		} 

		// Non-Pattern elements were skipped above, so the list shows only patterns.
		patternDisplayList.setListData( this.patterns );
	}

	// Get the definitions of the characters used in the patterns
	public Vector getCharacters() {
		// Live vector, shared with patternField and the list.
		return characters;
	}

	// Set the character definitions shown in the dialog.
	public void setCharacters( Vector characters ) {
		// Cleared in place, because patternField holds this same vector.
		this.characters.removeAllElements();

		if( characters != null ) {
			Enumeration enumer = characters.elements();

			while(enumer.hasMoreElements()) {
				Object nxt = enumer.nextElement();

				if( nxt instanceof ByteRangeSet ) {
					// Only ByteRangeSet elements are kept; anything else is dropped without a
					// message.
					this.characters.addElement(nxt);
				} 
			}
		} 

		characterDisplayList.setListData( this.characters );
	}

	/**
	 * Get a list of predefined character sets
	 * 
	 * @return a list of predefined character sets
	 */
	public static Vector getPresetTypes() {
		// Builds a fresh vector each call, holding the presets in array order.
		Vector ranges = new Vector();

		if( presetTypes != null ) {
			int max = presetTypes.length;

			for(int i = 0; i < max; i++) {
				ranges.addElement(presetTypes[i]);
			}
		} else {// no preset types
			return ranges;
		}

		return ranges;
	}

	// Clear the pattern name and pattern fields
	private void resetPatternFields() {
		// Emptying the pattern field through its document also disables the add-pattern button.
		nameField.setText("");
		patternField.setText("");
	}

	// Add a new pattern or update an existing one
	private void addOrUpdatePattern() {
		int index;
		Pattern old, pattern = new Pattern( 0, 
				patternField.getText(), nameField.getText() );

		// A pattern with no equal entry is new and gets a code; otherwise the listed one is
		// replaced.
		if( ( index = patterns.indexOf( pattern ) ) == -1 ) {
			// Try and find a viable slot
			int slot = findFreeSlot();

			// When every code from 32 to 255 is taken, the pattern is dropped with no message.
			if( slot == -1 ) {
				return;// no free slots available
			} else {
				// The code is reserved before insertion, so the next search skips it.
				usedSlots[slot] = 1;
				pattern.setCode(slot);
			}

			patterns.add( pattern );
			addPatternButton.setText( messages.getString("update") );
		} else {
			// An update keeps the old code and list position, so references by code stay valid.
			old = ( Pattern ) patterns.elementAt( index );
			patterns.remove(index);
			pattern.setCode( old.getCode() );
			patterns.add(index, pattern);
		}

		// Add pattern to definition table
		patternDisplayList.setListData(patterns);
	}

	// Check the table of used pattern codes for a free slot.
	private int findFreeSlot() {
		// Searches upward from 32 and returns the lowest free code: with 32 and 33 used, it
		// returns 34; -1 means every code up to 255 is taken.
		int max = usedSlots.length;

		// Codes below 32 are never assigned.
		for(int i = 32; i < max; i++) {
			if( usedSlots[i] == 0 ) {
				return i;
			}
		}

		return -1;
	}

	// Load the selected pattern into the editor fields
	final void editPattern() {
		// With nothing selected, the fields are left unchanged.
		int index = patternDisplayList.getSelectedIndex();

		if( index == -1 ) {
			return;
		}

		// Get the selected pattern
		Pattern selected = (Pattern) patterns.elementAt(index);

		// Load selection into editor
		nameField.setText( selected.getText() );
		// Setting both fields fires the document listeners, so the add button then reads "update".
		patternField.setText( selected.getDescription() );
	}

	// Remove a pattern from the list of available patterns
	private void removePatterns() {
		// Removal asks for confirmation first; any answer but yes keeps the patterns.
		int option = JOptionPane.showConfirmDialog(this, 
				messages.getMessage("removePattern"), 
				messages.getText("warning"), 
				JOptionPane.YES_NO_OPTION, 
				JOptionPane.WARNING_MESSAGE);

		if( option != JOptionPane.YES_OPTION ) {
			return;
		}

		int[] selection = patternDisplayList.getSelectedIndices();

		// getSelectedIndices is ascending, so removing from the end keeps the lower indices valid;
		// for [1, 3], index 3 goes before 1.
		for(int i = selection.length - 1; i >= 0; i--) {
			Pattern pattern = (Pattern) patterns.elementAt( selection[i] );
			// Frees the code so findFreeSlot can give it out again.
			usedSlots[pattern.getCode()] = 0;
			patterns.removeElementAt( selection[i] );
		}

		patternDisplayList.setListData(patterns);
	}

	// Move the selected pattern up or down in the pattern list.
	private void moveSelectedPattern( boolean moveUp ) {
		// Relies on the selection listener allowing this only for one selected row that is not at
		// the edge, so the new index stays in range.
		int index = patternDisplayList.getSelectedIndex();
		Pattern pattern = (Pattern) patterns.elementAt(index);

		// Removes the first element equal to the pattern; the new position is then computed from
		// the old index.
		patterns.removeElement(pattern);
		index = moveUp ? index - 1: index + 1;
		patterns.insertElementAt(pattern, index);
		// Reselecting the moved row runs the selection listener, which updates the move buttons
		// for the new position.
		patternDisplayList.setSelectedIndex(index);
	}

	// Select the first character code without a definition and clear the fields.
	private void newCharacter() {
		ByteRangeSet character;
		// The combo has 224 rows, one for each code from 32 to 255.
		int max = characterCombo.getItemCount();

		for(int i = 0; i < max; i++) {
			// Build character ranger set and find index
			character = new ByteRangeSet(i + 32, "", "");

			// Stop at the first code without a definition
			if( !characters.contains(character) ) {
				// Picks the lowest undefined code: with 32 and 33 defined, row 2 (code 34) is
				// selected, and selectedItemChanged sets the label to "add".
				characterCombo.setSelectedIndex(i);// select available character
				break;
			}
		}

		// The fields are cleared even when every code is defined and no row was selected.
		characterField.setText("");
		noteField.setText("");
	}

	// Add a new character set or range to the list of available character sets.
	private void addOrUpdateCharacter() {		
		// Row i stands for code i + 32, so row 0 gives code 32.
		int code = characterCombo.getSelectedIndex();

		ByteRangeSet character = new ByteRangeSet( code + 32, 
				characterField.getText(), noteField.getText() );

		byte[] byteSet = character.toByteArray();

		// Range text that yields no bytes is rejected before the list is touched.
		if( byteSet.length == 0 ) {
			JOptionPane.showMessageDialog(this, messages.getMessage("invalidRange"), 
					messages.getText("error"), JOptionPane.ERROR_MESSAGE);
			
			return;
		}
		
		// A definition with an equal entry replaces it at the same position; otherwise it is
		// appended.
		int index = characters.indexOf(character); 

		if( index == -1 ) {
			characters.add(character);
		} else {
			characters.remove( index );
			characters.add(index, character);
			addCharacterButton.setText( messages.getString("update") );
		}

		// Add range to table of character ranges
		characterDisplayList.setListData( characters );
	}

	/**
	 * Display the selected character or range definitions in the edit boxes for
	 * updating.
	 */
	final void editCharacter() {
		// Does nothing when no row is selected.
		int index = characterDisplayList.getSelectedIndex();

		if( index == -1 ) {
			return;
		}

		// Get the selected byte range set
		ByteRangeSet selected = (ByteRangeSet) characters.elementAt(index);

		// Load selection into editor
		characterCombo.setSelectedIndex( selected.getCode() -32 );
		// Selecting the row has already filled these fields through selectedItemChanged; setting
		// them again keeps the editor showing the chosen entry.
		characterField.setText( selected.getRangeText() );
		noteField.setText( selected.getDescription() );
	}

	/**
	 * Remove the selected character definitions.
	 */
	private void removeCharacters() {
		// Removal starts from the highest index so the remaining indices still point at the right
		// rows.
		int[] selection = characterDisplayList.getSelectedIndices();

		if( selection.length == 0 ) {
			return;
		}

		int max = selection.length;
		
		for(int i = max - 1; i >= 0; i--) {
			characters.remove( selection[i] );
		}

		// Remove items from table of character ranges
		characterDisplayList.setListData( characters );
	}

	// Reset set of characters to the preset set.
	private void resetCharacters() {
		// Replaces all definitions with the nine presets, in array order.
		this.characters.removeAllElements();

		int max = presetTypes.length;

		for(int i = 0; i < max; i++) {
			this.characters.addElement( presetTypes[i] );
		}

		// Load preset items into table of character ranges
		characterDisplayList.setListData( this.characters );
	}

	/**
	 * Combo box listing the selectable character codes
	 */
	static class CharacterSelector extends JComboBox {

		/**
		 * Back-reference used to read the dialog's characters and update its fields and add
		 * button.
		 */
		private final PatternDialog dialog;

		public CharacterSelector(PatternDialog dialog) {
			this.dialog = dialog;
			
			// ascii values iso 8859-1
			for(int i = 32; i < 256; i++) {
				// Rows are built in code order, so a row's index plus 32 is its code.
				char ch = (char) i;

				// ISO control codes, 0x7F–0x9F in this range, show a blank instead of the glyph.
				addItem( "0x" + HexUtil.toHexString(i) + ": " 
						+ ( Character.isISOControl(ch) ? 
						" " : "" + ((char) i) ) );
			}

			// Typed keys are mapped to rows by CharKeySelectionManager.
			setKeySelectionManager( new CharKeySelectionManager(this) );
		}

		/**
		 * Runs whenever the selected row changes, including during construction when the first
		 * item is added.
		 */
		protected void selectedItemChanged() {
			super.selectedItemChanged();
			// Probe set carrying only the selected code, used to look up an existing definition.
			ByteRangeSet character = new ByteRangeSet( getSelectedIndex() + 32, "", "" );

			// Get index of selected character in table
			int index = dialog.characters.indexOf(character); 

			// An undefined code leaves the fields as they are and offers "add".
			if( index == -1 ) {
				dialog.addCharacterButton.setText( messages.getString("add") );
			} else {// update selected range
				ByteRangeSet selected = (ByteRangeSet) dialog.characters.elementAt(index);

				// A defined code loads its range and note into the editor, ready to update.
				dialog.characterField.setText( selected.getRangeText() );
				dialog.noteField.setText( selected.getDescription() );
				dialog.addCharacterButton.setText( messages.getString("update") );
			}
		}
	}

}

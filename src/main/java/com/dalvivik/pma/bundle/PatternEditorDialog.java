/*
 * A Swing dialog that edits four kinds of entries on four tabs: pattern characters, patterns,
 * formatted patterns and variables. During construction each tab copies the matching shared static
 * container into a private working Vector and marks every id it finds in a 256-slot boolean table,
 * which is later used to hand out free ids. Buttons, lists, combos and text fields report to
 * actionPerformed, to one shared selection listener and to one shared document listener, and these
 * change only the working Vectors. OK (applyChanges) replaces each container's contents with its
 * working Vector and sets valid, while cancel only hides the dialog, so the containers keep their
 * old contents. The character tab must be built first, because the pattern and formatted tabs hand
 * the same characters Vector to their input fields.
 */
package com.dalvivik.pma.bundle;

import com.dalvivik.pma.paa.PaaEntity;

import com.dalvivik.pma.cfg.SpinBox;
import com.dalvivik.pma.gui.ButtonDialog;
import com.dalvivik.pma.gui.CellRendererField;
import com.dalvivik.pma.gui.WindowLocator;
import com.dalvivik.pma.util.HexCodec;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Document;

/**
 *
 * Implements pattern editor plus all included editors for pattern, formatted pattern and pattern
 * characters.
 *
 *
 */
public class PatternEditorDialog extends ButtonDialog {

    /**
     * Language support.
     */
    private static MessageBundle messages7 = PaaBase.CST_MANAGER_RESOURCES;

    /**
     * These are some predfined character ranges the value are displayed in the predefined pattern
     * character choice.
     */
    public static final PatternCharacter[] predefinedCharacters =
            { new PatternCharacter('#', "0..9", "Numerals"),
                    new PatternCharacter('U', "A..Z", "Upercase"),
                    new PatternCharacter('L', "a..z", "Lowercase"),
                    new PatternCharacter('A', "A..Z,a..z", "Alpha"),
                    new PatternCharacter('@', "A..Z,a..z,0..9", "Alpha Numeric"),
                    new PatternCharacter('H', "A..F,a..f,0..9", "Hex Values"),
                    new PatternCharacter('C', "0x00..0x1F", "Ctrl-Codes"),
                    new PatternCharacter('P', "0x20..0x7F", "Printables"),
                    new PatternCharacter('S', "0x80..0xFF", "Upper Set") };

    /**
     * Book keeping of used IDs to assign the next one.
     */
    private boolean[] patternIdUsed = new boolean[256];
    /**
     * Used-id table for formatted patterns, indexed directly by getId(). Every id loaded from the
     * container must therefore lie in 0..255. New ids are searched from 0.
     */
    private boolean[] formattedIdUsed = new boolean[256];
    /**
     * Used-id table for variables, indexed by getId() in the same way. saveVariable scans it from
     * slot 0, while new pattern ids start at 32.
     */
    private boolean[] variableIdUsed = new boolean[256];

    /**
     * Input field for the name of a pattern.
     */
    private JTextField patternNameField = new JTextField();

    /**
     * Input field for the note of a pattern character.
     */
    private JTextField noteField = new JTextField();

    /**
     * Editfield, simple text field for pattern characters plus a dropdown combobox with the
     * predefined characters.
     */
    private JComboBox characterCombo = new JComboBox(predefinedCharacters);

    /**
     * The text component inside the editable combo's editor. Typed ranges and the range text of a
     * chosen predefined entry both end up here, and the document listener watches this field to
     * enable the character add button.
     */
    private JTextField characterField = (JTextField) characterCombo.getEditor().getEditorComponent();

    /**
     * Input field for entering patterns.
     */
    private PatternInputField patternField = new PatternInputField();

    /**
     * @label new
     */
    private JButton newPatternButton = new JButton(messages7.getString("new"));

    /**
     * @label add
     */
    private JButton addPatternButton = new JButton(messages7.getString("add"));

    /**
     * @label edit
     */
    private JButton editPatternButton = new JButton(messages7.getString("edit"));

    /**
     * @label remove
     */
    private JButton removePatternButton = new JButton(messages7.getString("remove"));

    /**
     * @label Move Up
     */
    private JButton moveUpButton = new JButton(messages7.getString("moveUp"));

    /**
     * @label Move Down
     */
    private JButton moveDownButton = new JButton(messages7.getString("moveDown"));

    /**
     * @label add
     */
    private JButton addCharacterButton = new JButton(messages7.getString("add"));

    /**
     * @label edit
     */
    private JButton editCharacterButton = new JButton(messages7.getString("edit"));

    /**
     * @label new
     */
    private JButton newCharacterButton = new JButton(messages7.getString("new"));

    /**
     * @label remove
     */
    private JButton removeCharacterButton = new JButton(messages7.getString("remove"));

    /**
     * Formatted pattern specific input controls.
     */
    private JTextField formattedNameField = new JTextField();
    /**
     * When ticked, onAutoDelimiterToggled disables both delimiter radios and their fields and
     * enables the flush and include boxes.
     */
    private JCheckBox autoDelimiterBox = new JCheckBox(messages7.getString("autoDelimeter"));
    /**
     * Enabled only while the auto delimiter box is ticked, and saved as a flag only in that mode.
     */
    private JCheckBox includeBox = new JCheckBox(messages7.getString("include"));
    /**
     * Like the include box, this box is live only in auto delimiter mode and maps to the flush
     * auto delimiter flag.
     */
    private JCheckBox flushBox = new JCheckBox(messages7.getString("flush"));
    /**
     * Only the first character of this field is stored as the start delimiter. The field is
     * enabled only while startRadio is selected.
     */
    private CharacterInputField startDelimiterField = new CharacterInputField(true);
    /**
     * Toggling this radio enables or disables startDelimiterField through actionPerformed.
     */
    private JRadioButton startRadio = new JRadioButton();
    private CharacterInputField endDelimiterField = new CharacterInputField(true);
    private JRadioButton endRadio = new JRadioButton();
    /**
     * Holds the data pattern. saveFormattedPattern stores only its first character, and
     * resetFormattedFields sets it to "*".
     */
    private CharacterInputField dataPatternField = new CharacterInputField(false);
    /**
     * Minimum length, from 0 to 255 with default 0. Each change raises the lower bound of
     * maxLengthField.
     */
    private SpinBox minLengthField = new SpinBox(0L, 0L, 255L);
    /**
     * Maximum length, from 1 to 255 with default 16. Its lower bound follows minLengthField, but
     * never goes below 1.
     */
    private SpinBox maxLengthField = new SpinBox(16L, 1L, 255L);

    /**
     * Action buttons for the formatted pattern list.
     */
    /**
     * @label new
     */
    private JButton newFormattedButton = new JButton(messages7.getString("new"));

    /**
     * @label add
     */
    private JButton addFormattedButton = new JButton(messages7.getString("add"));

    /**
     * @label edit
     */
    private JButton editFormattedButton = new JButton(messages7.getString("edit"));

    /**
     * @label remove
     */
    private JButton removeFormattedButton = new JButton(messages7.getString("remove"));

    /**
     * Input field for the name of a variable.
     */
    private JTextField variableNameField = new JTextField();

    /**
     * Action buttons for the variable list.
     */
    /**
     * @label new
     */
    private JButton newVariableButton = new JButton(messages7.getString("new"));

    /**
     * @label add
     */
    private JButton addVariableButton = new JButton(messages7.getString("add"));

    /**
     * @label edit
     */
    private JButton editVariableButton = new JButton(messages7.getString("edit"));

    /**
     * @label remove
     */
    private JButton removeVariableButton = new JButton(messages7.getString("remove"));

    /**
     * Local copy of the containers. The user performed changes stores here, if the dialog is
     * canceled the lists are lost but if the user press ok, the containers are replaced with the
     * lists.
     */
    private Vector patterns = new Vector();
    /**
     * Working copy of the formatted patterns. It is written back to FormattedPattern.container
     * only on OK.
     */
    private Vector formattedPatterns = new Vector();
    /**
     * Working copy of the pattern characters. The same Vector backs characterList and is passed to
     * setCharacters of the pattern, delimiter and data pattern fields.
     */
    private Vector characters = new Vector();
    /**
     * Working copy of the variables. It is written back to PaaVariable.container only on OK.
     */
    private Vector variables = new Vector();

    /**
     * Code combo of the pattern control. Gives a range of 0x20-0xFF to the user where he can
     * pre-view the coresponding character and start editing the range.
     */
    private CharacterCombo charCodeCombo = new CharacterCombo();

    /**
     * List views for patterns.
     */
    JList patternList = new JList();
    /**
     * List of the working formatted patterns. It is refreshed with setListData after every change,
     * because changing the Vector alone does not notify the JList.
     */
    JList formattedList = new JList();
    /**
     * Built directly over the characters Vector. Later edits still call setListData so the list
     * sees the new contents.
     */
    JList characterList = new JList(characters);
    /**
     * List of the working variables, refreshed with setListData in the same way.
     */
    private JList variableList = new JList();

    /**
     * Selection changed notifier.
     */
    ListSelectionListener selectionListener = new ListSelectionListener() {
        // One listener instance serves all four lists and tells them apart by event source. Any
        // source other than the pattern, formatted and variable lists is handled as characterList.
        public void valueChanged(final ListSelectionEvent e) {
            // Query posittion of selected element to enable or disable modifier buttons.
            final int[] ids = ((JList) e.getSource()).getSelectedIndices();
            final int size = ids.length;
            // Remove and edit need at least one selected row.
            final boolean enable = (size > 0);

            if (e.getSource() == patternList) {
                // Index of the last pattern. Move down is allowed only above this index.
                final int max = patterns.size() - 1;
                removePatternButton.setEnabled(enable);
                editPatternButton.setEnabled(enable);
                // Moving needs exactly one selected row that is not already at that edge. With
                // three patterns, selecting row 0 disables Move Up and enables Move Down, and
                // selecting row 2 does the reverse.
                moveUpButton.setEnabled((size == 1) && (ids[0] > 0));
                moveDownButton.setEnabled((size == 1) && (ids[0] < max));

                // Relabels the pattern add button "update" when the list already holds an entry
                // equal to a Pattern built from the current name. Its enabled state is left alone.
                updateButtonLabel(addPatternButton, patterns, new Pattern(0, "",
                        patternNameField.getText()));
            } else if (e.getSource() == formattedList) {
                removeFormattedButton.setEnabled(enable);
                editFormattedButton.setEnabled(enable);

                updateButtonLabel(addFormattedButton, formattedPatterns, new FormattedPattern(
                        patternNameField.getText()));

            } else if (e.getSource() == variableList) {
                // Remove and edit on variables follow whether any variable row is selected.
                removeVariableButton.setEnabled(enable);
                editVariableButton.setEnabled(enable);

                updateButtonLabel(addFormattedButton, formattedPatterns, new FormattedPattern(
                        patternNameField.getText()));

            } else {
                // List box of user defined character control.
                removeCharacterButton.setEnabled(enable);
                // Character list selection only toggles remove and edit. The add button depends on
                // typed text instead.
                editCharacterButton.setEnabled(enable);
            }
        }
    };

    /**
     * Key and documnet listener for the editable inout fields. When ever one of these fields is
     * modified the controls are updated to have valid controls enabled.
     */
    DocumentListener documentListener = new DocumentListener() {
        /**
         * Text was inserted, update the dependent buttons.
         *
         * @param e
         *            DocumentEvent
         */
        public void insertUpdate(final DocumentEvent e) {
            // The changed field is found by comparing Document identity with each watched field's
            // document.
            final Document d = e.getDocument();
            if (d == patternField.getDocument()) {
                // Any insertion into the pattern text enables add. removeUpdate disables it again
                // once the length drops to 0.
                addPatternButton.setEnabled(true);
            } else if (d == patternNameField.getDocument()) {

                // A name change only switches the label between add and update, depending on
                // whether that name already matches a listed pattern.
                updateButtonLabel(addPatternButton, patterns, new Pattern(0, "",
                        patternNameField.getText()));
            } else if (d == formattedNameField.getDocument()) {

                // Same add or update labelling for formatted patterns, based on the formatted name
                // field.
                updateButtonLabel(addFormattedButton, formattedPatterns, new FormattedPattern(
                        formattedNameField.getText()));
            } else if (d == variableNameField.getDocument()) {

                // Typing a variable name enables the variable add button.
                addVariableButton.setEnabled(true);
            } else {
                // Remaining documents are treated as the character combo's editor field, so typing
                // a range enables character add.
                addCharacterButton.setEnabled(true);
            }
        }

        /**
         * @param e
         *            DocumentEvent
         */
        public void changedUpdate(final DocumentEvent e) {

        }

        /**
         * One or more characters were removed, delete or update button depending on the length of
         * the field
         *
         * @param e
         *            DocumentEvent
         */
        public void removeUpdate(final DocumentEvent e) {
            // On removal the same fields are told apart again, and the enabled state is recomputed
            // from the remaining length.
            final Document d = e.getDocument();
            if (d == patternField.getDocument()) {
                // Deleting the last character gives length 0 and disables add, so an empty pattern
                // cannot be submitted.
                addPatternButton.setEnabled(d.getLength() > 0);

            } else if (d == patternNameField.getDocument()) {

                // Removing characters from the name can change whether it matches a listed
                // pattern, so the label is recomputed.
                updateButtonLabel(addPatternButton, patterns, new Pattern(0, "",
                        patternNameField.getText()));
            } else if (d == formattedNameField.getDocument()) {

                // Same recomputation for the formatted name.
                updateButtonLabel(addFormattedButton, formattedPatterns, new FormattedPattern(
                        formattedNameField.getText()));
            } else if (d == variableNameField.getDocument()) {

                // Variable add stays enabled only while the name field is non-empty.
                addVariableButton.setEnabled(d.getLength() > 0);
            } else {
                // Character add stays enabled only while the range text is non-empty.
                addCharacterButton.setEnabled(d.getLength() > 0);
            }
        }
    };

    /**
     * A single PatternListClickListener, given this dialog, is attached as mouse listener to all
     * four lists.
     */
    MouseAdapter mouseListener = new PatternListClickListener(this);

    /**
     * Constructor.
     * <p>
     * <b>Exceptions:</b> None
     * </p>
     *
     * @param frame
     *            JFrame
     */
    public PatternEditorDialog(final JFrame frame) {
        // The title string comes from the same message bundle as every other label.
        super(frame, messages7.getTitle("patternDefinition"));
        // Any exception while building the tabs is printed and swallowed, so the dialog can still
        // appear with an incomplete layout.
        try {
            buildContent();
            // Called after buildContent has packed the dialog to its preferred size, so the user
            // cannot resize it later.
            setResizable(false);
            // Places the dialog relative to the owning frame it was given.
            WindowLocator.centerOnFrame(frame, this);
        } catch (final Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows "update" when indexOf, which compares with equals, finds target in vector, and "add"
     * otherwise. Only the text changes, never the enabled state.
     */
    private void updateButtonLabel(final JButton button, final Vector vector, final Object target) {
        final int sel = vector.indexOf(target);
        if (sel == -1) {
            button.setText(messages7.getString("add"));
        } else {
            button.setText(messages7.getString("update"));
        }
    }

    /**
     * This function is called from all widgets which generate events.
     * <p>
     * Exceptions: None
     * </p>
     *
     * @param e
     *            ActionEvent
     */
    public void actionPerformed(final ActionEvent e) {
        // Widgets are matched by object identity, so each one must be registered with
        // addActionListener(this) in its build method to be handled here.
        final Object source = e.getSource();
        // The action command is checked only after no widget matched. It separates the OK and
        // cancel buttons, whose commands are "ok" and "cancel".
        final String command = e.getActionCommand();
        if (source == newPatternButton) {
            // Clearing both fields fires removeUpdate, which disables add and resets its label.
            clearPatternFields();
        } else if (source == addPatternButton) {
            savePattern();
        } else if (source == editPatternButton) {
            loadPattern();
        } else if (source == removePatternButton) {
            // The same removal routine serves patterns and formatted patterns. It frees the ids of
            // the removed entries.
            removeEntries(patternList, patterns);
        } else if (source == moveUpButton) {
            // movePattern relies on the selection listener having enabled this button only for a
            // single row that is not at the edge.
            movePattern(true);
        } else if (source == moveDownButton) {
            movePattern(false);
        } else if (source == addCharacterButton) {
            saveCharacter();
        } else if (source == editCharacterButton) {
            loadCharacter();
        } else if (source == removeCharacterButton) {
            removeCharacters();
        } else if (source == newCharacterButton) {
            newCharacter();
        } else if (source == characterCombo) {
            onCharacterSelected();
        } else if (source == newFormattedButton) {
            resetFormattedFields();
        } else if (source == addFormattedButton) {
            saveFormattedPattern();
        } else if (source == editFormattedButton) {
            loadFormattedPattern();
        } else if (source == removeFormattedButton) {
            removeEntries(formattedList, formattedPatterns);
        } else if (source == newVariableButton) {
            clearVariableField();
        } else if (source == addVariableButton) {
            saveVariable();
        } else if (source == editVariableButton) {
            loadVariable();
        } else if (source == removeVariableButton) {
            removeVariables();
        } else if (source == startRadio) {
            if (startRadio.isSelected()) {
                startDelimiterField.setEnabled(true);
                startDelimiterField.requestFocus();
            } else {
                startDelimiterField.setEnabled(false);
            }
        } else if (source == endRadio) {
            if (endRadio.isSelected()) {
                endDelimiterField.setEnabled(true);
                endDelimiterField.requestFocus();
            } else {
                endDelimiterField.setEnabled(false);
            }
        } else if (source == minLengthField) {
            // The minimum length changed, adjust the lower bound of the maximum length.
            final int min = minLengthField.getValue();
            // The minimum of the maximum length follows the minimum length but never drops below
            // 1. For example, min 5 sets max's minimum to 5, and min 0 leaves it at 1.
            maxLengthField.setMinimum(Math.max(1, min));
        } else if (source == autoDelimiterBox) {
            onAutoDelimiterToggled();
        } else if (command.equals("ok")) {
            // OK copies every working list into the shared containers before hiding the dialog.
            applyChanges();
        } else if (command.equals("cancel")) {
            // Cancel only hides the dialog. The working lists are never copied, so the containers
            // keep their previous contents.
            setVisible(false);
        }

    }

    /**
     * Build content for message panel.
     *
     * @throws Exception
     *             if building the content fails
     */
    public void buildContent() throws Exception {
        // Tab order is also build order. The character panel loads the characters Vector that the
        // later panels hand to their input fields.
        final JTabbedPane tabs = new JTabbedPane();
        tabs.add(buildCharacterPanel(), messages7.getString("patternCharacter"));
        tabs.add(buildPatternPanel(), messages7.getString("pattern"));
        tabs.add(buildFormattedPanel(), messages7.getString("formattedPattern"));
        tabs.add(buildVariablePanel(), "Variable");
        // The tabs fill the centre of the message panel provided by ButtonDialog.
        addToMessagePanel(tabs, BorderLayout.CENTER);
        // Sizes the dialog from the components' preferred sizes before it is made non-resizable.
        pack();

    }

    /**
     * Create all objects of the pattern character control.
     *
     * @return JPanel
     */
    private JPanel buildCharacterPanel() {

        // characterList falls into the listener's final branch, which toggles only the remove and
        // edit buttons.
        characterList.addListSelectionListener(selectionListener);

        // Editable so the user can type a custom range as well as pick a predefined one.
        characterCombo.setEditable(true);
        // Picking a predefined entry routes through actionPerformed to onCharacterSelected.
        characterCombo.addActionListener(this);
        // Typing in the combo's editor reaches the document listener, which enables character add.
        characterField.getDocument().addDocumentListener(documentListener);
        // An editable combo shows its first item in the editor. Clearing it starts the panel with
        // an empty range.
        characterField.setText("");

        // Add stays disabled until range text is typed, and edit and remove stay disabled until a
        // row is selected.
        addCharacterButton.setEnabled(false);
        editCharacterButton.setEnabled(false);
        removeCharacterButton.setEnabled(false);


        // Every character button reports to actionPerformed, which matches it by identity.
        newCharacterButton.addActionListener(this);
        addCharacterButton.addActionListener(this);
        editCharacterButton.addActionListener(this);
        removeCharacterButton.addActionListener(this);


        final JLabel charLabel = new JLabel(messages7.getString("patternCharacterList"));
        final JLabel range = new JLabel(messages7.getString("character") + ":");
        final JLabel note = new JLabel(messages7.getString("note") + ":");
        final JLabel codeRange = new JLabel(messages7.getString("range") + ":");
        // The shared mouse listener is attached to the character list as well.
        characterList.addMouseListener(mouseListener);
        final JScrollPane scrollPane = new JScrollPane(characterList);
        final JPanel panel = new JPanel(new GridBagLayout());
        // The list spans columns 0 to 3 and rows 3 to 7, and takes all extra space with weights
        // 1.0. The buttons sit in column 4.
        panel.add(scrollPane, new GridBagConstraints(0, 3, 4, 5, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        panel.add(newCharacterButton, new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5),
                0, 0));

        panel.add(addCharacterButton, new GridBagConstraints(4, 4, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5),
                0, 0));

        // Row 0 holds the "character" label, the code combo in column 1, and the note label and
        // field in columns 2 to 4.
        panel.add(range, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 12), 0, 0));
        // The editable range combo spans columns 1 to 4 in row 1, next to the "range" label.
        panel.add(characterCombo, new GridBagConstraints(1, 1, 4, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
        panel.add(charLabel, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        panel.add(codeRange, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(0, 5, 12, 12), 0, 0));
        // The code combo is placed in row 0, column 1. It lists codes 0x20 to 0xFF.
        panel.add(charCodeCombo, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 12), 0,
                0));


        panel.add(editCharacterButton, new GridBagConstraints(4, 5, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0,
                0));

        panel.add(removeCharacterButton, new GridBagConstraints(4, 6, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0,
                0));

        // The note field spans columns 3 and 4 of row 0.
        panel.add(noteField, new GridBagConstraints(3, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 0, 5, 5), 0, 0));
        panel.add(note, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(5, 0, 5, 12), 0, 0));

        // Cleared first so the working list matches the container exactly, without earlier
        // entries.
        characters.removeAllElements();
        // Loads whatever collection PaaBase.getContainer(1) returns into the working characters
        // list.
        characters.addAll(PaaBase.getContainer(1));

        // Rebinds the list to the refilled Vector so its rows match the loaded characters.
        characterList.setListData(characters);

        return (panel);
    }

    /**
     * Create all objects for the pattern control.
     *
     * @return JPanel
     */
    private JPanel buildPatternPanel() {

        // The pattern list goes through the listener's first branch, which handles the move
        // buttons and the add or update label.
        patternList.addListSelectionListener(selectionListener);

        // Rows of the pattern list are drawn by CellRendererField.
        patternList.setCellRenderer(new CellRendererField());
        // Name edits switch add or update. Pattern text edits enable or disable add.
        patternNameField.getDocument().addDocumentListener(documentListener);
        patternField.getDocument().addDocumentListener(documentListener);
        // (Re-)fill the short pattern control with characters given in the characters list.
        patternField.setCharacters(characters);

        // Every pattern button starts disabled until text is entered or a row is selected.
        moveDownButton.setEnabled(false);
        moveUpButton.setEnabled(false);
        addPatternButton.setEnabled(false);
        editPatternButton.setEnabled(false);
        removePatternButton.setEnabled(false);


        // The pattern buttons, including both move buttons, report to actionPerformed.
        newPatternButton.addActionListener(this);
        addPatternButton.addActionListener(this);
        editPatternButton.addActionListener(this);
        removePatternButton.addActionListener(this);
        moveUpButton.addActionListener(this);
        moveDownButton.addActionListener(this);

        // The shared mouse listener is attached to the pattern list as well.
        patternList.addMouseListener(mouseListener);

        final JLabel name = new JLabel(messages7.getString("name") + ":");
        final JLabel pattern = new JLabel(messages7.getString("pattern") + ":");
        final JLabel patternListLabel = new JLabel(messages7.getString("patternList"));

        final JPanel panel = new JPanel(new GridBagLayout());
        final JScrollPane scrollPane = new JScrollPane(patternList);
        // Labels sit in column 0, the name and pattern fields in columns 1 and 2, and the list in
        // rows 3 to 8 with the buttons in column 2.
        panel.add(name, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 12), 0, 0));
        panel.add(pattern, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(0, 0, 12, 12), 0, 0));
        panel.add(patternListLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 12), 0, 0));


        panel.add(patternNameField, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0,
                0));
        // The list spans rows 3 to 8 and takes all spare space.
        panel.add(scrollPane, new GridBagConstraints(0, 3, 2, 6, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        panel.add(newPatternButton, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5),
                0, 0));
        panel.add(addPatternButton, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5),
                0, 0));
        panel.add(editPatternButton, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5),
                0, 0));

        panel.add(patternField, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0,
                0));

        panel.add(removePatternButton, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 12, 5),
                0, 0));
        panel.add(moveUpButton, new GridBagConstraints(2, 7, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5),
                0, 0));
        // The last button gets vertical weight 1.0 and is anchored NORTH, so the button column
        // stays packed at the top.
        panel.add(moveDownButton, new GridBagConstraints(2, 8, 1, 1, 0.0, 1.0,
                GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0,
                0));


        // Cleared first so the working list holds only what the container holds now.
        patterns.removeAllElements();
        // Only Pattern instances are copied from Pattern.container. Any other element in it is
        // skipped.
        for (final Enumeration e = Pattern.container.elements(); e.hasMoreElements();) {
            final Object o = e.nextElement();
            if (o instanceof Pattern) {
                patterns.addElement(o);
                // Book keep used ids.
                final int id = ((Pattern) o).getId();
                // Marks the loaded id as taken so savePattern never hands it out again. The id
                // must lie in 0..255.
                patternIdUsed[id] = true;
            }
        }
        // Shows the loaded patterns in container order.
        patternList.setListData(patterns);

        return (panel);
    }

    /**
     * Create all objects of the formatted pattern control.
     *
     * @return JPanel
     */
    private JPanel buildFormattedPanel() {
        // GridBag panel whose columns 0 to 6 hold labels, inputs and, in column 6, the buttons.
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.add(new JLabel(messages7.getString("name") + ":"), new GridBagConstraints(0, 0, 1, 1,
                0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 11),
                0, 0));
        // The name field spans columns 1 to 6 of row 0.
        panel.add(formattedNameField, new GridBagConstraints(1, 0, 6, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0,
                0));

        // (Re-)fill the short pattern control for end and start selector with characters given in
        // the characters list.
        endDelimiterField.setPreferredSize(new Dimension(60, 48));
        // The three character input fields get the same fixed preferred size of 60 by 48.
        startDelimiterField.setPreferredSize(new Dimension(60, 48));
        dataPatternField.setPreferredSize(new Dimension(60, 48));

        // All three fields receive the same characters Vector that the character tab edits.
        endDelimiterField.setCharacters(characters);
        startDelimiterField.setCharacters(characters);
        dataPatternField.setCharacters(characters);

        panel.add(new JLabel(messages7.getString("delimiter") + ":"), new GridBagConstraints(0, 3, 1,
                1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0,
                        11), 0, 0));
        panel.add(new JLabel(messages7.getString("start") + ":"), new GridBagConstraints(1, 3, 1, 1,
                0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5),
                0, 0));
        // The start radio sits beside its label. The start delimiter field below it spans rows 4
        // and 5.
        panel.add(startRadio, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(startDelimiterField, new GridBagConstraints(1, 4, 2, 2, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0,
                0));
        // Toggling the start radio enables or disables startDelimiterField in actionPerformed.
        startRadio.addActionListener(this);

        panel.add(new JLabel(messages7.getString("end") + ":"), new GridBagConstraints(3, 3, 1, 1,
                0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5),
                0, 0));
        panel.add(endRadio, new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        panel.add(endDelimiterField, new GridBagConstraints(3, 4, 2, 2, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0,
                0));
        // The end radio toggles endDelimiterField in the same way.
        endRadio.addActionListener(this);

        panel.add(new JLabel(messages7.getString("auto") + ":"), new GridBagConstraints(5, 3, 1, 1,
                0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 11),
                0, 0));
        // Column 6 stacks the auto box over the flush and include boxes, which depend on it.
        panel.add(autoDelimiterBox, new GridBagConstraints(6, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        panel.add(flushBox, new GridBagConstraints(6, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 11), 0, 0));
        panel.add(includeBox, new GridBagConstraints(6, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        // The auto box goes through actionPerformed to onAutoDelimiterToggled.
        autoDelimiterBox.addActionListener(this);

        panel.add(new JLabel(messages7.getString("dataPattern") + ":"), new GridBagConstraints(0, 1,
                1, 2, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(0, 5, 0, 11), 0, 0));
        // The data pattern field spans rows 1 and 2. Its vertical weight 1.0 absorbs spare height
        // in the upper part.
        panel.add(dataPatternField, new GridBagConstraints(1, 1, 2, 2, 0.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0,
                0));
        panel.add(new JLabel(messages7.getString("minimumLength") + ":"), new GridBagConstraints(3,
                1, 3, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5,
                        5, 11), 0, 0));
        // The min and max spin boxes sit in column 6, rows 1 and 2, with their labels to the left.
        panel.add(minLengthField, new GridBagConstraints(6, 1, 1, 1, 0.0, 0.5,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0,
                0));
        final JLabel max = new JLabel(messages7.getString("maximumLength") + ":");
        panel.add(maxLengthField, new GridBagConstraints(6, 2, 1, 1, 0.0, 0.5,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0,
                0));
        panel.add(max, new GridBagConstraints(3, 2, 3, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));

        // Include list of used formatted patterns.
        formattedList.addListSelectionListener(selectionListener);

        final JScrollPane scrollPane = new JScrollPane(formattedList);

        panel.add(new JLabel(messages7.getString("formattedPatternList")), new GridBagConstraints(
                0, 6, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 5, 0, 0), 0, 0));

        // The formatted list spans columns 0 to 5 and rows 7 to 10. The buttons stack in column 6.
        panel.add(scrollPane, new GridBagConstraints(0, 7, 6, 4, 0.0, 1.0, GridBagConstraints.EAST,
                GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        // Add buttons for action on list of fromatted pattern previously supplied.
        panel.add(newFormattedButton, new GridBagConstraints(6, 7, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0,
                0));
        panel.add(addFormattedButton, new GridBagConstraints(6, 8, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0,
                0));
        panel.add(editFormattedButton, new GridBagConstraints(6, 9, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0,
                0));
        // This button's horizontal weight 1.0 makes column 6 take the spare width.
        panel.add(removeFormattedButton, new GridBagConstraints(6, 10, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0,
                0));

        // The formatted buttons all report to actionPerformed.
        newFormattedButton.addActionListener(this);
        addFormattedButton.addActionListener(this);
        removeFormattedButton.addActionListener(this);
        editFormattedButton.addActionListener(this);

        // min length changes arrive in actionPerformed, which raises the minimum of the max
        // length.
        minLengthField.addActionListener(this);

        // Edit and remove wait for a selection. Flush and include wait for the auto delimiter box.
        removeFormattedButton.setEnabled(false);
        editFormattedButton.setEnabled(false);

        flushBox.setEnabled(false);
        includeBox.setEnabled(false);

        formattedList.addListSelectionListener(selectionListener);
        // The shared mouse listener is attached to the formatted list as well.
        formattedList.addMouseListener(mouseListener);

        // Formatted name edits switch the add button between add and update.
        formattedNameField.getDocument().addDocumentListener(documentListener);

        formattedPatterns.removeAllElements();
        // Only FormattedPattern instances are copied from FormattedPattern.container, and each id
        // is marked as used.
        for (final Enumeration e = FormattedPattern.container.elements(); e.hasMoreElements();) {
            final Object o = e.nextElement();
            if (o instanceof FormattedPattern) {
                formattedPatterns.addElement(o);
                // Book keep used ids.
                final int id = ((FormattedPattern) o).getId();
                // The id must lie in 0..255. Marking it keeps resetFormattedFields and
                // saveFormattedPattern from reusing it.
                formattedIdUsed[id] = true;
            }
        }
        // Shows the loaded formatted patterns in container order.
        formattedList.setListData(formattedPatterns);

        // This runs after the formatted list is loaded, so the proposed default name skips the
        // ids already in use.
        resetFormattedFields();

        return (panel);

    }

    /**
     * Creates all objects for the variable control.
     *
     * @return JPanel
     */
    private JPanel buildVariablePanel() {

        // Same GridBag arrangement as the formatted tab: name in row 0, list in rows 7 to 10,
        // buttons in column 6.
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.add(new JLabel(messages7.getString("name") + ":"), new GridBagConstraints(0, 0, 1, 1,
                0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 11),
                0, 0));
        panel.add(variableNameField, new GridBagConstraints(1, 0, 6, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0,
                0));

        // variableList goes through the listener's variable branch for remove and edit.
        variableList.addListSelectionListener(selectionListener);

        final JScrollPane scrollPane = new JScrollPane(variableList);

        panel.add(new JLabel(messages7.getString("variableList")), new GridBagConstraints(0, 6, 3,
                1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0,
                        0), 0, 0));

        // The list takes all spare space with weights 1.0 in both directions.
        panel.add(scrollPane, new GridBagConstraints(0, 7, 6, 4, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        // Add buttons for action on the list of variables.
        panel.add(newVariableButton, new GridBagConstraints(6, 7, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0,
                0));
        panel.add(addVariableButton, new GridBagConstraints(6, 8, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0,
                0));
        panel.add(editVariableButton, new GridBagConstraints(6, 9, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0,
                0));
        panel.add(removeVariableButton, new GridBagConstraints(6, 10, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0,
                0));


        // The variable buttons report to actionPerformed.
        newVariableButton.addActionListener(this);
        addVariableButton.addActionListener(this);
        removeVariableButton.addActionListener(this);
        editVariableButton.addActionListener(this);

        // Add waits for a typed name. Remove and edit wait for a selection.
        addVariableButton.setEnabled(false);
        removeVariableButton.setEnabled(false);
        editVariableButton.setEnabled(false);

        variableList.addListSelectionListener(selectionListener);

        // The shared mouse listener is attached to the variable list as well.
        variableList.addMouseListener(mouseListener);

        // Typing a variable name enables add, and clearing it disables add.
        variableNameField.getDocument().addDocumentListener(documentListener);


        // Cleared first, then only PaaVariable instances are copied from PaaVariable.container.
        variables.removeAllElements();
        for (final Enumeration e = PaaVariable.container.elements(); e.hasMoreElements();) {
            final Object o = e.nextElement();
            if (o instanceof PaaVariable) {
                variables.addElement(o);
                // Book keep used ids.
                final int id = ((PaaVariable) o).getId();
                // The variable id must lie in 0..255. Marking it lets saveVariable pick the lowest
                // free id.
                variableIdUsed[id] = true;
            }
        }
        // Shows the loaded variables in container order.
        variableList.setListData(variables);

        return (panel);
    }

    /**
     * Combo box selection changed.
     */
    private void onCharacterSelected() {
        // Committing typed text that matches no item gives index -1. The method then returns and
        // the typed range is kept.
        final int id = characterCombo.getSelectedIndex();
        if ((id < 0) || (id >= predefinedCharacters.length)) return;

        final PatternCharacter pc = predefinedCharacters[id];

        // Picking a predefined entry overwrites the note with that entry's note.
        noteField.setText(pc.getNote());

        final String s = pc.getRangeText();
        // Writing the range into the editor field fires the document listener, which enables
        // character add.
        characterField.setText(s);

        // Set combo range box to first character of selected range.
        if (characters.indexOf(pc) == -1) {
            // Combo rows start at code 0x20, so the row is the code minus 0x20; for example, code
            // 0x41 is row 33. The combo moves only when no equal entry is in the working list yet.
            charCodeCombo.setSelectedIndex(pc.getId() - 0x20);
        }

    }

    /**
     * Returns a vector object with all predefined pattern characters.
     * <p>
     * Exceptions: None
     * </p>
     *
     * @return Vector
     */
    public static Vector getPredefinedCharacters() {
        // Builds a new Vector holding the predefined characters in array order. Callers get a
        // fresh Vector each time.
        final Vector pc = new Vector();

        if (predefinedCharacters != null) {
            for (int i = 0; i < predefinedCharacters.length; i++) {
                pc.addElement(predefinedCharacters[i]);
            }
        }
        return (pc);
    }

    /**
     * Resets Pattern input fields
     */
    private void clearPatternFields() {
        // Setting both fields to empty fires removeUpdate, which disables add and resets its
        // label.
        patternNameField.setText("");
        patternField.setText("");
    }

    /**
     * Save a pattern
     */
    private void savePattern() {
        // Create temporary pattern and test name and pattern for validity.
        final Pattern p = new Pattern(0, patternField.getText(), patternNameField.getText());

        // A match means an equal pattern is already listed, so it is replaced. No match means a
        // new entry is added.
        final int ord = patterns.indexOf(p);
        if (ord == -1) {
            // New pattern ids start at 32. For example, if 32 and 33 are used, the pattern gets
            // 34. If 32 to 255 are all used, the method returns without saving or reporting.
            final int freeId = findFreeId(this.patternIdUsed, 32);
            if (freeId == -1) return;

            // The id is marked before the pattern is added so a later save cannot pick it again.
            patternIdUsed[freeId] = true;
            p.setId(freeId);
            patterns.add(p);
            // The current name now matches a listed entry, so the button switches to update.
            addPatternButton.setText(messages7.getString("update"));
        } else {
            // Replace the existing pattern, keeping its id.
            final Pattern q = (Pattern) patterns.elementAt(ord);
            // The replacement keeps the old id, so the used-id table needs no change.
            p.setId(q.getId());
            // Removing and inserting at the same index keeps the pattern's position in the list.
            patterns.remove(ord);
            patterns.add(ord, p);
        }

        // Rebinds the list so it shows the changed Vector.
        patternList.setListData(patterns);
    }


    /**
     * Scans from startId upward and returns the first slot that is false. It returns -1 when every
     * slot from startId on is true, or when startId is at or past the end. For example, with slots
     * 0 to 2 used and startId 0, it returns 3.
     */
    private int findFreeId(final boolean used[], int startId) {
        final int n = used.length;
        while (startId < n) {
            if (!used[startId]) return (startId);
            startId++;
        }
        return (-1);
    }

    /**
     * Load a pattern into the control and prepare add button for edit/update feature.
     */
    final void loadPattern() {
        // Only the first selected row is loaded when several are selected.
        final int sel = patternList.getSelectedIndex();
        if (sel == -1) return;

        final Pattern p = (Pattern) patterns.elementAt(sel);

        // setText fires the document listener. Because the name now matches the loaded entry, add
        // is relabelled update.
        patternNameField.setText(p.getName());
        patternField.setText(p.getPattern());
    }

    /**
     * Remove all selected pattern from the list.
     */
    private void removeEntries(final JList list, final Vector v) {
        // Any answer other than Yes, including closing the prompt, leaves both the list and the
        // ids unchanged.
        int choice = JOptionPane.showConfirmDialog(this, messages7
                .getMessage("removePaaEntity"), messages7.getTitle("warning"),
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (choice != JOptionPane.YES_OPTION) {
            return;
        }
        final int[] sel = list.getSelectedIndices();
        // getSelectedIndices is ascending, so removing from the highest index down keeps the lower
        // indices valid. With rows {1, 3}, row 3 goes first and then row 1. Going up would shift
        // the old row 3 to index 2.
        for (int i = (sel.length - 1); i >= 0; i--) {

            final Object o = v.elementAt(sel[i]);
            // Freeing the id lets savePattern or saveFormattedPattern hand it out again.
            if (o instanceof Pattern) {
                // Remvoe id from used ids list.
                final int id = ((Pattern) o).getId();
                patternIdUsed[id] = false;
            } else if (o instanceof FormattedPattern) {
                // Remvoe id from used ids list.
                final int id = ((FormattedPattern) o).getId();
                formattedIdUsed[id] = false;
            }

            // The element is removed by index, so equal entries elsewhere in the list stay.
            v.removeElementAt(sel[i]);
        }
        // Rebinds the list to the shortened Vector.
        list.setListData(v);
    }

    /**
     * Move pattern selected to new postion.
     *
     * @param up
     *            boolean move the pattern one position up.
     */
    private void movePattern(final boolean up) {
        // The move buttons are enabled only for one selected row that can still move in that
        // direction.
        int i = patternList.getSelectedIndex();
        final Pattern p = (Pattern) patterns.elementAt(i);
        // removeElement removes the first equal element, which is the selected pattern itself.
        patterns.removeElement(p);
        // The new index is one above or below. For example, row 2 moved up is reinserted at index
        // 1.
        i = up ? (i - 1) : (i + 1);
        patterns.insertElementAt(p, i);
        // Reselecting the moved pattern keeps it highlighted and fires the selection listener,
        // which updates the move buttons for the new position.
        patternList.setSelectedIndex(i);
    }

    /**
     * Sets up the code combo box for a new character.
     */
    private void newCharacter() {
        // Selects the lowest code from 0x20 upward that has no equal PatternCharacter in the
        // working list. If 0x20 and 0x21 are taken, row 2 (0x22) is chosen. If every code is
        // taken, the combo does not move.
        final int n = charCodeCombo.getItemCount();
        for (int i = 0; i < n; i++) {
            final PatternCharacter t = new PatternCharacter(i + 0x20, "", "");
            final int sel = characters.indexOf(t);
            if (sel == -1) {
                // Changing the row runs CharacterCombo.selectedItemChanged, which sets the add
                // button label.
                charCodeCombo.setSelectedIndex(i);
                break;
            }
        }
        // Clearing the range text disables character add until a range is typed.
        characterField.setText("");
        noteField.setText("");
    }

    /**
     * Stores the character being edited in the character list.
     */
    private void saveCharacter() {
        // The combo row maps to the character code as row plus 0x20.
        final int code = charCodeCombo.getSelectedIndex();
        final PatternCharacter pc = new PatternCharacter(code + 0x20, characterField.getText(),
                noteField.getText());

        // If no character is in range, report ans abort.
        if (pc.getRange().length == 0) {
            // A range that yields no codes is reported and nothing is stored.
            JOptionPane.showMessageDialog(this, messages7.getMessage("invalidRange"), messages7
                    .getTitle("error"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        // An equal entry is replaced at its index so the list order is kept. Otherwise the new
        // character is appended.
        final int i = characters.indexOf(pc);
        if (i == -1) {
            characters.add(pc);
        } else {
            characters.remove(i);
            characters.add(i, pc);
        }
        // Once stored, the current code matches a list entry, so the label becomes update.
        addCharacterButton.setText(messages7.getString("update"));
        characterList.setListData(characters);
    }

    /**
     * Sets up the code combo box with currently selected character.
     */
    final void loadCharacter() {
        // Only the first selected character is loaded.
        final int sel = characterList.getSelectedIndex();
        if (sel != -1) {
            final PatternCharacter pc = (PatternCharacter) characters.elementAt(sel);
            // Selecting the row fires selectedItemChanged, which already fills the range and note.
            // The next two lines set the same values explicitly.
            charCodeCombo.setSelectedIndex(pc.getId() - 0x20);
            characterField.setText(pc.getRangeText());
            noteField.setText(pc.getNote());
        }
    }

    /**
     * Remove all currently selected characters form the list.
     */
    private void removeCharacters() {
        // Any answer other than Yes aborts without removing anything.
        int choice = JOptionPane.showConfirmDialog(this, messages7
                .getMessage("removePaaEntity"), messages7.getTitle("warning"),
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (choice != JOptionPane.YES_OPTION) {
            return;
        }
        final int[] sel = characterList.getSelectedIndices();
        if (sel.length != 0) {
            // Removes from the highest selected index down so the lower indices stay valid.
            for (int i = (sel.length - 1); i >= 0; i--) {
                characters.remove(sel[i]);
            }
            characterList.setListData(characters);
        }


    }

    /**
     * Resets the Variable input fields
     */
    private void clearVariableField() {
        // Clearing the name disables variable add through removeUpdate.
        variableNameField.setText("");
    }

    /**
     * Save a Variable
     */
    private void saveVariable() {
        // Create temporary Variable and test name and pattern for validity.
        final PaaVariable p = new PaaVariable();
        // The name is trimmed before it is compared with or stored in the list.
        p.setName(variableNameField.getText().trim());


        // A match means the variable is already listed, and only its stored name is rewritten.
        final int ord = variables.indexOf(p);
        if (ord != -1) {
            // already exists in the container, just change it's name
            ((PaaVariable) variables.elementAt(ord)).setName(p.getName());
        } else {
            // A new variable takes the lowest unused id counted from 0. With ids 0 and 1 taken, it
            // gets 2.
            int freeId = -1;
            for (freeId = 0; variableIdUsed[freeId] && (freeId < variableIdUsed.length); freeId++) {}
            if (freeId < variableIdUsed.length) {
                p.setId(freeId);
                // The variable is added only after its id is set, and that id is then marked as
                // used.
                variables.addElement(p);
                // keep track of used ids
                variableIdUsed[freeId] = true;
            }
        }

        // Rebinds the variable list to the changed Vector.
        variableList.setListData(variables);
    }

    /**
     * Load a Variable into the control and prepare add button for edit/update feature.
     */
    private void loadVariable() {
        // Only the first selected variable is loaded.
        final int sel = variableList.getSelectedIndex();
        if (sel == -1) return;

        final PaaVariable p = (PaaVariable) variables.elementAt(sel);

        // Putting the name in the field fires insertUpdate, which enables add.
        variableNameField.setText(p.getName());
    }


    /**
     * Remove all selected Variables from the list.
     */
    private void removeVariables() {
        // Any answer other than Yes aborts the removal.
        final int choice = JOptionPane.showConfirmDialog(this, messages7
                .getMessage("removePaaEntity"), messages7.getTitle("warning"),
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (choice != JOptionPane.YES_OPTION) {
            return;
        }
        final int[] sel = variableList.getSelectedIndices();
        // Goes from the highest selected index down so the indices not yet processed stay valid.
        for (int i = (sel.length - 1); i >= 0; i--) {

            final Object o = variables.elementAt(sel[i]);
            // Remvoe id from used ids list.
            final int id = ((PaaVariable) o).getId();
            // The freed id becomes available to the next saveVariable.
            variableIdUsed[id] = false;
            variables.removeElementAt(sel[i]);
        }
        variableList.setListData(variables);
    }

    /**
     * Resets the pattern of a pattern character to be predefined characters stored in
     * predefinedCharacters.
     */
    private void resetCharacters() {
        characters.removeAllElements();
        for (int i = 0; i < predefinedCharacters.length; i++) {
            characters.addElement(predefinedCharacters[i]);
        }
        characterList.setListData(characters);
    }

    /**
     * Resets the formatted pattern control to default values. A new name is selected which is not
     * used form an other pattern.
     * <p>
     * Exceptions: None
     * </p>
     */
    private void resetFormattedFields() {
        // Both delimiter radios are cleared and left enabled, because auto delimiter mode is
        // switched off below.
        startRadio.setSelected(false);
        startRadio.setEnabled(true);

        endRadio.setSelected(false);
        endRadio.setEnabled(true);

        autoDelimiterBox.setSelected(false);

        // Flush and include are cleared and disabled, since they apply only in auto delimiter
        // mode.
        flushBox.setSelected(false);
        flushBox.setEnabled(false);

        includeBox.setSelected(false);
        includeBox.setEnabled(false);

        // Apply a name that hasn't been used yet.
        formattedNameField.setText("fp" + findFreeId(formattedIdUsed, 0));

        // The delimiter fields are emptied and disabled to match the cleared radios.
        startDelimiterField.setText("");
        startDelimiterField.setEnabled(false);

        endDelimiterField.setText("");
        endDelimiterField.setEnabled(false);

        // After clearing, replaceSelection inserts at the caret, which is at position 0. The data
        // pattern becomes "*".
        dataPatternField.setText("");
        dataPatternField.replaceSelection("*");

        // Restores the same defaults the spin boxes were created with, min 0 and max 16.
        minLengthField.setValue(0);
        maxLengthField.setValue(16);
    }

    /**
     * Store the data in the formatted pattern control into internal used list of formatted
     * patterns.
     */
    private void saveFormattedPattern() {

        // An empty data pattern aborts silently, so the first character read below always exists.
        if (dataPatternField.getText().length() == 0) return;
        // Outside auto mode, a selected start or end radio whose field is empty aborts the save.
        // This guarantees the charAt(0) calls below have a character.
        if (!autoDelimiterBox.isSelected()
                && ((startRadio.isSelected() && (startDelimiterField.getText().length() == 0))
                || (endRadio.isSelected() && (endDelimiterField.getText().length() == 0)))) return;

        // Find out if a formatted pattern with that name already exists and
        // create a new one if it's not been found
        FormattedPattern p = new FormattedPattern(formattedNameField.getText());

        // The lookup uses a FormattedPattern built only from the name, so an equal entry is
        // replaced and otherwise a new one is added.
        final int ord = formattedPatterns.indexOf(p);
        if (ord == -1) {
            // No such pattern found generate an id and create iit.
            final int freeId = findFreeId(this.formattedIdUsed, 0);
            if (freeId == -1) return;
            // The id is marked before the pattern joins the list so later saves skip it.
            formattedIdUsed[freeId] = true;

            p.setId(freeId);
            formattedPatterns.add(p);

            // The current name now matches a listed entry, so the button changes to update.
            addFormattedButton.setText(messages7.getString("update"));

        } else {
            // Replace the existing pattern in the working list, keeping its id, so the shared
            // container object stays unchanged until OK.
            p.setId(((FormattedPattern) formattedPatterns.elementAt(ord)).getId());
            // set swaps the entry in place, keeping its list position and the id taken over above.
            formattedPatterns.set(ord, p);
        }

        if (p == null) return;

        // Flags start empty and are set only from the current control states.
        p.clearAllFlags();

        // In auto mode only the auto, flush and include flags are written. Delimiter characters
        // are not set in this mode.
        if (autoDelimiterBox.isSelected()) {
            p.setFlag(FormattedPattern.FLAG_AUTO_DELIMITER);
            if (flushBox.isSelected()) {
                p.setFlag(FormattedPattern.FLAG_FLUSH_AUTO_DELIMITER);
            }
            if (includeBox.isSelected()) {
                p.setFlag(FormattedPattern.FLAG_INCLUDE_AUTO_DELIMITER);
            }
        } else {
            // Outside auto mode, each selected radio sets its flag and stores the first character
            // of its field.
            if (startRadio.isSelected()) {
                p.setFlag(FormattedPattern.FLAG_START_DELIMITER);
                // A selected start radio with an empty field was rejected above, before the
                // pattern was added to the list.
                p.setStartDelimiter(startDelimiterField.getText().charAt(0));
            }
            // The end delimiter is handled the same way as the start delimiter, using the first
            // character of the end field.
            if (endRadio.isSelected()) {
                p.setFlag(FormattedPattern.FLAG_END_DELIMITER);
                p.setEndDelimiter(endDelimiterField.getText().charAt(0));
            }
        }

        // The data pattern field is reset to "*", and an empty field was rejected above.
        p.setDataPattern(dataPatternField.getText().charAt(0));
        // Both lengths are stored as the spin boxes currently show them.
        p.setMinimumLength(minLengthField.getValue());
        p.setMaximumLength(maxLengthField.getValue());

        // Rebinds the formatted list so it shows the new or replaced entry.
        formattedList.setListData(formattedPatterns);
    }

    /**
     * Load selected pattern in the list box into the formatted pattern control.
     */
    final void loadFormattedPattern() {
        // Only the first selected formatted pattern is loaded.
        final int sel = formattedList.getSelectedIndex();
        if (sel == -1) return;

        final FormattedPattern p = (FormattedPattern) formattedPatterns.elementAt(sel);

        formattedNameField.setText(p.getName());
        // The data pattern is stored as a character code and turned back into a one-character
        // string.
        dataPatternField.setText("" + (char) p.getDataPattern());

        // The spin boxes receive the stored minimum and maximum lengths.
        minLengthField.setValue(p.getMinimumLength());
        maxLengthField.setValue(p.getMaximumLength());

        // Both delimiter fields are cleared first, so text from an earlier pattern does not remain
        // when a flag is off.
        startDelimiterField.setText("");
        endDelimiterField.setText("");

        // Mirrors onAutoDelimiterToggled's enabled states by hand, then restores the flush and
        // include ticks from the flags.
        if (p.testFlag(FormattedPattern.FLAG_AUTO_DELIMITER)) {
            autoDelimiterBox.setSelected(true);
            flushBox.setEnabled(true);
            includeBox.setEnabled(true);
            flushBox.setSelected(p.testFlag(FormattedPattern.FLAG_FLUSH_AUTO_DELIMITER));
            includeBox.setSelected(p.testFlag(FormattedPattern.FLAG_INCLUDE_AUTO_DELIMITER));
            endRadio.setSelected(false);
            endRadio.setEnabled(false);
            startRadio.setSelected(false);
            startRadio.setEnabled(false);
            startDelimiterField.setEnabled(false);
            endDelimiterField.setEnabled(false);
        } else {
            // Calling setSelected on a radio fires no ActionEvent, so each delimiter field is
            // enabled or disabled here directly to match its flag.
            autoDelimiterBox.setSelected(false);
            startRadio.setEnabled(true);
            endRadio.setEnabled(true);
            flushBox.setEnabled(false);
            includeBox.setEnabled(false);
            flushBox.setSelected(false);
            includeBox.setSelected(false);

            if (p.testFlag(FormattedPattern.FLAG_START_DELIMITER)) {
                startRadio.setSelected(true);
                startDelimiterField.setEnabled(true);
                // The stored start delimiter code is shown again as a single character.
                startDelimiterField.setText("" + (char) p.getStartDelimiter());
            } else {
                startRadio.setSelected(false);
                startDelimiterField.setEnabled(false);
            }

            if (p.testFlag(FormattedPattern.FLAG_END_DELIMITER)) {
                endRadio.setSelected(true);
                endDelimiterField.setEnabled(true);
                endDelimiterField.setText("" + (char) p.getEndDelimiter());
            } else {
                endRadio.setSelected(false);
                endDelimiterField.setEnabled(false);
            }
        }
    }

    /**
     * When the auto delimiter for a formatted pattern was toggled, the dependent controls are
     * updated to reflect valid options for auto delimiter.
     * <p>
     * Exceptions: None
     * </p>
     *
     */
    public void onAutoDelimiterToggled() {
        // Toggling in either direction clears both radio selections and both flush and include
        // ticks, and disables both delimiter fields. Delimiter text is kept.
        final boolean selected = autoDelimiterBox.isSelected();

        endRadio.setSelected(false);
        startRadio.setSelected(false);
        startDelimiterField.setEnabled(false);
        endDelimiterField.setEnabled(false);

        // Ticking disables the radios and enables flush and include. Unticking does the opposite.
        startRadio.setEnabled(!selected);
        endRadio.setEnabled(!selected);

        includeBox.setEnabled(selected);
        includeBox.setSelected(false);

        flushBox.setEnabled(selected);
        flushBox.setSelected(false);
    }

    /**
     * Applies all changes to the global containers which are held locally until OK is pressed.
     * <p>
     * Exceptions: None
     * </p>
     */
    private void applyChanges() {
        // Each container is emptied before it is refilled, so OK replaces the contents completely
        // instead of merging. Container elements of other types, which the build loops skipped,
        // are dropped as well.
        Pattern.container.removeAllElements();
        Pattern.container.addAll(patterns);

        PatternCharacter.container.removeAllElements();
        PatternCharacter.container.addAll(characters);

        FormattedPattern.container.removeAllElements();
        FormattedPattern.container.addAll(formattedPatterns);

        PaaVariable.container.removeAllElements();
        PaaVariable.container.addAll(variables);

        // valid is set to true here, on OK. The cancel path never sets it.
        valid = true;
        setVisible(false);
    }

    /**
     * Render combo box to show hex value of character plus actual character as description.
     */
    class CharacterCombo extends JComboBox {
        /**
         * Adds one item per code from 0x20 to 0xFF, so row r stands for code r + 0x20; for
         * example, row 33 shows code 0x41 and its character. Codes that Character.isISOControl
         * accepts are shown with a blank instead of the character.
         */
        public CharacterCombo() {
            super();
            for (int i = 0x20; i < 0x100; i++) {
                if (Character.isISOControl((char) i)) {
                    addItem("0x" + HexCodec.toHexString(i) + ": " + " ");
                } else {
                    addItem("0x" + HexCodec.toHexString(i) + ": " + (char) i);
                }
            }
            // A CharacterKeySelectionManager tied to this combo handles keyboard selection.
            setKeySelectionManager(new CharacterKeySelectionManager(this));

        }

        /**
         * This also runs on programmatic selection, and already inside the constructor when the
         * first item is added. It therefore uses outer fields that are declared before
         * charCodeCombo. A known code loads its range and note and shows update. An unknown code
         * only shows add and leaves the fields as they are.
         */
        protected void selectedItemChanged() {
            super.selectedItemChanged();
            final PatternCharacter pc =
                    new PatternCharacter(getSelectedIndex() + 0x20, "", "");
            final int sel = characters.indexOf(pc);
            if (sel == -1) {
                addCharacterButton.setText(messages7.getString("add"));
            } else {
                final PatternCharacter ch = (PatternCharacter) characters.elementAt(sel);
                characterField.setText(ch.getRangeText());
                noteField.setText(ch.getNote());
                addCharacterButton.setText(messages7.getString("update"));
            }
        }
    }


}

/*
 * Lets the user edit four kinds of entities (pattern characters, patterns, formatted patterns and
 * variables), each on its own tab. Every tab works on a local Vector that is filled when its panel
 * is built. Button clicks, list selections, double clicks and text edits all go through
 * actionPerformed and the shared listener fields. Those handlers enable buttons and switch each
 * Add button between "add" and "update", depending on whether the typed name already exists.
 * Patterns, formatted patterns and variables get numeric IDs from 256-slot in-use tables, which
 * add and remove keep in step. OK writes every working Vector back into its static container;
 * cancel only hides the dialog, so any edits are dropped.
 */
package com.dalvivik.pma.paa;

import com.dalvivik.pma.cfg.PmaSpinBox;
import com.dalvivik.pma.layout.BaseDialog;
import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.layout.PpmListCellRenderer;
import com.dalvivik.pma.util.HexString;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ComboBoxModel;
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
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Document;

public class DefinePaaEntitiesDialog extends BaseDialog {

    /**
     * Shares the label, title and message lookup of PaaBase, so every caption and dialog text
     * below comes from that one resource set.
     */
    private static ResourceHandler resources = PaaBase.resources;

    /**
     * The built-in pattern characters that fill the editable range combo box. Picking one copies
     * its note and range text into the edit fields, and can preselect its code in
     * jcbPatternCharIDs.
     */
    public static final PatternCharacter[] defaultCharacters = {
            new PatternCharacter('#',
                            "0..9",
                            "Numerals"),
            new PatternCharacter('U',
                            "A..Z",
                            "Upercase"),
            new PatternCharacter('L',
                            "a..z",
                            "Lowercase"),
            new PatternCharacter('A',
                            "A..Z,a..z",
                            "Alpha"),
            new PatternCharacter('@',
                            "A..Z,a..z,0..9", "Alpha Numeric"),
            new PatternCharacter('H',
                            "A..F,a..f,0..9", "Hex Values"),
            new PatternCharacter('C',
                            "0x00..0x1F", "Ctrl-Codes"),
            new PatternCharacter('P',
                            "0x20..0x7F", "Printables"),
            new PatternCharacter('S',
                            "0x80..0xFF", "Upper Set")
    };

    /**
     * In-use tables indexed by entity ID. An ID must lie in 0..255 to index them. Each table is
     * filled while its panel loads, set on add and cleared on remove, and getFreeId reads it to
     * hand out the lowest unused ID.
     */
    private boolean[] patternInUse = new boolean[256];
    private boolean[] formattedPatternInUse = new boolean[256];
    private boolean[] variableInUse = new boolean[256];
    private JTextField jtfPatternName = new JTextField();
    private JTextField jtfRangeNote = new JTextField();
    private JComboBox jcbRange = new JComboBox(defaultCharacters);
    /**
     * The editable combo box's own editor field. Typing in the range combo edits this field, and
     * the document listener watches it to enable the pattern character Add button.
     */
    private JTextField jtfRange = (JTextField) jcbRange.getEditor().getEditorComponent();
    private PatternField pfPattern = new PatternField();
    private JButton jbtnNewPattern = new JButton(resources.getLabel("new"));
    private JButton jbtnAddPattern = new JButton(resources.getLabel("add"));
    private JButton jbtnEditPattern = new JButton(resources.getLabel("edit"));
    private JButton jbtnRemovePattern = new JButton(resources.getLabel("remove"));
    private JButton jbtnMovePatternUp = new JButton(resources.getLabel("moveUp"));
    private JButton jbtnMovePatternDown = new JButton(resources.getLabel("moveDown"));
    private JButton jbtnAddPatternCharacter = new JButton(resources.getLabel("add"));
    private JButton jbtnEditPatternCharacter = new JButton(resources.getLabel("edit"));
    private JButton jbtnNewPatternCharacter = new JButton(resources.getLabel("new"));
    private JButton jbtnRemovePatternCharacters = new JButton(resources.getLabel("remove"));
    private JTextField jtfFormattedPatternName = new JTextField();
    private JCheckBox jcbAutoDelimiter = new JCheckBox(resources.getLabel("autoDelimeter"));
    private JCheckBox jcbIncAutoDelimiter = new JCheckBox(resources.getLabel("include"));
    private JCheckBox jcbFlushAutoDelimiter = new JCheckBox(resources.getLabel("flush"));
    private FormattedPatternField pfStartDelimiter = new FormattedPatternField(true);
    private JRadioButton jrbtnUseStart = new JRadioButton();
    private FormattedPatternField pfEndDelimiter = new FormattedPatternField(true);
    private JRadioButton jrbtnUseEnd = new JRadioButton();
    private FormattedPatternField pfData = new FormattedPatternField(false);
    private PmaSpinBox psbMinlength = new PmaSpinBox(0L, 0L, 255L);
    private PmaSpinBox psbMaxlength = new PmaSpinBox(16L, 1L, 255L);
    private JButton jbtnNewFormattedPattern = new JButton(resources.getLabel("new"));
    private JButton jbtnAddFormattedPattern = new JButton(resources.getLabel("add"));
    private JButton jbtnEditFormattedPattern = new JButton(resources.getLabel("edit"));
    private JButton jbtnRemoveFormattedPattern = new JButton(resources.getLabel("remove"));
    private JTextField jtfVariableName = new JTextField();
    private JButton jbtnNewVariable = new JButton(resources.getLabel("new"));
    private JButton jbtnAddVariable = new JButton(resources.getLabel("add"));
    private JButton jbtnEditVariable = new JButton(resources.getLabel("edit"));
    private JButton jbtnRemoveVariable = new JButton(resources.getLabel("remove"));
    /**
     * Working copies of the four entity lists. The JLists display them, and okActionPerformed
     * copies them into the static containers; until then the containers are untouched.
     */
    private Vector patterns = new Vector();
    private Vector formattedPatterns = new Vector();
    private Vector patternCharacters = new Vector();
    private Vector variables = new Vector();
    /**
     * Offers the codes 32..255 as items 0..223, so an item index plus 32 gives the pattern
     * character ID used throughout.
     */
    private PatternCharacterComboBox jcbPatternCharIDs = new PatternCharacterComboBox();
    private JList jlPatternList = new JList();
    private JList jlFormattedPatternList = new JList();
    /**
     * Built directly on the patternCharacters Vector. After each change the code still calls
     * setListData so the list shows the current contents.
     */
    private JList jlPatternCharacterList = new JList(patternCharacters);
    private JList jlVariableList = new JList();

    /**
     * Builds all tabs, fixes the size and centers the dialog on its owner. An exception thrown
     * while building is printed and swallowed, so the dialog object still exists even if a tab
     * failed to build.
     */
    public DefinePaaEntitiesDialog(JFrame owner) {
        super(owner, resources.getTitle("patternDefinition"));
        try {
            init();
            setResizable(false);
            DialogManager.centerToParent(owner, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets a button's caption to "update" when the probe is found in the vector, and to "add"
     * otherwise. The probe is a throwaway entity carrying only the typed name, so the check relies
     * on the entity's equals matching on what the probe holds.
     */
    private void checkAddOrUpdate(JButton button, Vector v, Object probe) {
        if (v.indexOf(probe) == -1) {
            button.setText(resources.getLabel("add"));
        } else {
            button.setText(resources.getLabel("update"));
        }
    }

    /**
     * One listener serves all four lists; the list is told apart by the event source. Remove and
     * Edit follow whether anything is selected.
     */
    ListSelectionListener listSelectionListener = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
            JList l = (JList) e.getSource();
            int[] selectedIndices = l.getSelectedIndices();
            int count = selectedIndices.length;
            boolean hasSelection = (count > 0);

            if (e.getSource() == jlPatternList) {
                int maxIndex = (patterns.size() - 1);
                jbtnRemovePattern.setEnabled(hasSelection);
                jbtnEditPattern.setEnabled(hasSelection);
                // Moving is allowed only for a single selection that is not already at the edge.
                // For example, with three patterns and index 2 selected, Up is enabled and Down is
                // not. movePattern depends on this, because it does no bounds check itself.
                jbtnMovePatternUp.setEnabled(count == 1
                                && selectedIndices[0] > 0);
                jbtnMovePatternDown.setEnabled(count == 1
                                && selectedIndices[0] < maxIndex);
                // Refreshes the Add/Update caption against the name currently typed, since
                // selecting a row does not by itself change that text.
                checkAddOrUpdate(jbtnAddPattern,
                                patterns, new Pattern(0, "", jtfPatternName.getText()));
            } else if (e.getSource() == jlFormattedPatternList) {
                jbtnRemoveFormattedPattern.setEnabled(hasSelection);
                jbtnEditFormattedPattern.setEnabled(hasSelection);
                checkAddOrUpdate(jbtnAddFormattedPattern,
                                formattedPatterns, new FormattedPattern(jtfFormattedPatternName.getText()));
            } else if (e.getSource() == jlVariableList) {
                jbtnRemoveVariable.setEnabled(hasSelection);
                jbtnEditVariable.setEnabled(hasSelection);
                checkAddOrUpdate(jbtnAddFormattedPattern,
                                formattedPatterns, new FormattedPattern(jtfPatternName.getText()));
            } else {
                jbtnRemovePatternCharacters.setEnabled(hasSelection);
                jbtnEditPatternCharacter.setEnabled(hasSelection);
            }
        }
    };

    /**
     * Keeps the Add buttons in step with typing. It is registered on jtfRange, jtfPatternName,
     * pfPattern, jtfFormattedPatternName and jtfVariableName, so the final else branch handles
     * jtfRange.
     */
    DocumentListener documentListener = new DocumentListener() {
        public void changedUpdate(DocumentEvent e) {
            // Plain text components don't fire these events.
        }

        // Any insertion leaves the text non-empty, so Add can be enabled outright. The name fields
        // instead recheck whether the new name already exists.
        public void insertUpdate(DocumentEvent e) {
            Document doc = e.getDocument();
            if (doc == pfPattern.getDocument()) {
                jbtnAddPattern.setEnabled(true);
            } else if (doc == jtfPatternName.getDocument()) {
                checkAddOrUpdate(jbtnAddPattern,
                                patterns, new Pattern(0, "", jtfPatternName.getText()));
            } else if (doc == jtfFormattedPatternName.getDocument()) {
                checkAddOrUpdate(jbtnAddFormattedPattern,
                                formattedPatterns, new FormattedPattern(jtfFormattedPatternName.getText()));
            } else if (doc == jtfVariableName.getDocument()) {
                jbtnAddVariable.setEnabled(true);
            } else {
                jbtnAddPatternCharacter.setEnabled(true);
            }
        }

        // After a removal, Add stays enabled only while text remains. For example, deleting the
        // last character of the pattern makes getLength() return 0 and disables Add.
        public void removeUpdate(DocumentEvent e) {
            Document doc = e.getDocument();
            if (doc == pfPattern.getDocument()) {
                jbtnAddPattern.setEnabled(doc.getLength() > 0);
            } else if (doc == jtfPatternName.getDocument()) {
                checkAddOrUpdate(jbtnAddPattern,
                                patterns, new Pattern(0, "", jtfPatternName.getText()));
            } else if (doc == jtfFormattedPatternName.getDocument()) {
                checkAddOrUpdate(jbtnAddFormattedPattern,
                                formattedPatterns, new FormattedPattern(jtfFormattedPatternName.getText()));
            } else if (doc == jtfVariableName.getDocument()) {
                jbtnAddVariable.setEnabled(doc.getLength() > 0);
            } else {
                jbtnAddPatternCharacter.setEnabled(doc.getLength() > 0);
            }
        }
    };

    /**
     * A double click (click count above 1) on the pattern character, pattern or formatted pattern
     * list loads the clicked row into the edit fields, like pressing Edit.
     */
    MouseAdapter mouseAdapter = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() > 1) {
                Object source = e.getSource();
                if (source == jlPatternCharacterList) {
                    editPatternCharacter();
                } else if (source == jlPatternList) {
                    editPattern();
                } else if (source == jlFormattedPatternList) {
                    editFormattedPattern();
                }
            }
        }
    };

    /**
     * Central dispatcher for every control registered with this dialog as its action listener.
     * Matching is by source object identity, and sources not matched above are told apart by their
     * action command "ok" or "cancel".
     */
    public void actionPerformed(ActionEvent ae) {
        Object source = ae.getSource();
        String actionCommand = ae.getActionCommand();
        if (source == jbtnNewPattern) {
            newPattern();
        } else if (source == jbtnAddPattern) {
            addPattern();
        } else if (source == jbtnEditPattern) {
            editPattern();
        } else if (source == jbtnRemovePattern) {
            removePatterns(jlPatternList, patterns);
        } else if (source == jbtnMovePatternUp) {
            movePattern(true);
        } else if (source == jbtnMovePatternDown) {
            movePattern(false);
        } else if (source == jbtnAddPatternCharacter) {
            addPatternCharacter();
        } else if (source == jbtnEditPatternCharacter) {
            editPatternCharacter();
        } else if (source == jbtnRemovePatternCharacters) {
            removePatternCharacters();
        } else if (source == jbtnNewPatternCharacter) {
            newPatternCharacter();
        } else if (source == jcbRange) {
            jcbRangeActionPerformed();
        } else if (source == jbtnNewFormattedPattern) {
            newFormattedPattern();
        } else if (source == jbtnAddFormattedPattern) {
            addFormattedPattern();
        } else if (source == jbtnEditFormattedPattern) {
            editFormattedPattern();
        } else if (source == jbtnRemoveFormattedPattern) {
            removePatterns(jlFormattedPatternList, formattedPatterns);
        } else if (source == jbtnNewVariable) {
            newVariable();
        } else if (source == jbtnAddVariable) {
            addVariable();
        } else if (source == jbtnEditVariable) {
            editVariable();
        } else if (source == jbtnRemoveVariable) {
            removeVariable();
        } else if (source == jrbtnUseStart) {
            // Ticking a delimiter radio button enables its field and moves focus there for typing.
            // Unticking disables the field but keeps its text, which addFormattedPattern ignores
            // while the button is off.
            if (jrbtnUseStart.isSelected()) {
                pfStartDelimiter.setEnabled(true);
                pfStartDelimiter.requestFocus();
            } else {
                pfStartDelimiter.setEnabled(false);
            }
        } else if (source == jrbtnUseEnd) {
            if (jrbtnUseEnd.isSelected()) {
                pfEndDelimiter.setEnabled(true);
                pfEndDelimiter.requestFocus();
            } else {
                pfEndDelimiter.setEnabled(false);
            }
        } else if (source == psbMinlength) {
            // Keeps the maximum length from going below the minimum, and never lets it go below 1.
            // For example, a minimum of 5 raises the maximum's floor to 5, while a minimum of 0
            // leaves the floor at 1.
            int val = psbMinlength.getValue();
            psbMaxlength.setMinimum(Math.max(1, val));
        } else if (source == jcbAutoDelimiter) {
            autoDelimiterActionPerformed();
        } else if (actionCommand.equals("ok")) { //$NON-NLS-1$
            okActionPerformed();
        } else if (actionCommand.equals("cancel")) { //$NON-NLS-1$
            this.setVisible(false);
        }
    }

    /**
     * Adds the four tabs in order. The pattern character panel is built first, so
     * patternCharacters is already filled when the later panels pass that Vector to their pattern
     * fields.
     */
    public void init()
                    throws Exception {
        JTabbedPane jtpMainTabPane = new JTabbedPane();
        jtpMainTabPane.add(getPatternCharacterPanel(), resources.getLabel("patternCharacter"));
        jtpMainTabPane.add(getPatternPanel(), resources.getLabel("pattern"));
        jtpMainTabPane.add(getFormatedPatternPanel(), resources.getLabel("formattedPattern"));
        jtpMainTabPane.add(getVariablePanel(), ResourceHandler.getLabelText("variable"));
        addControl(jtpMainTabPane, BorderLayout.CENTER);
        pack();
    }

    /**
     * Wires the pattern character tab and fills its list. The editable combo fires actions into
     * jcbRangeActionPerformed, and its editor field feeds the document listener.
     */
    private JPanel getPatternCharacterPanel() {
        // init the components and lists
        jlPatternCharacterList.addListSelectionListener(listSelectionListener);
        jcbRange.setEditable(true);
        jcbRange.addActionListener(this);
        jtfRange.getDocument().addDocumentListener(documentListener);
        jtfRange.setText("");
        // disable the buttons
        jbtnAddPatternCharacter.setEnabled(false);
        jbtnEditPatternCharacter.setEnabled(false);
        jbtnRemovePatternCharacters.setEnabled(false);
        // add the listeners
        jbtnNewPatternCharacter.addActionListener(this);
        jbtnAddPatternCharacter.addActionListener(this);
        jbtnEditPatternCharacter.addActionListener(this);
        jbtnRemovePatternCharacters.addActionListener(this);

        final JLabel jlblPatternCharactersList = new JLabel(resources.getLabel("patternCharacterList"));
        final JLabel jlblCharacter = new JLabel(resources.getLabel("character") + ":");
        final JLabel jlblDescription = new JLabel(resources.getLabel("note") + ":");
        final JLabel jlblRange = new JLabel(resources.getLabel("range") + ":");

        jlPatternCharacterList.addMouseListener(mouseAdapter);
        // create the scrollpane for the pattern charcter list
        final JScrollPane jspForPatternCharacterList = new JScrollPane(jlPatternCharacterList);
        jspForPatternCharacterList.setPreferredSize(new Dimension(150, 150));
        final JPanel panel = new JPanel(new GridBagLayout());
        // The list spans columns 0..3 and rows 3..7 and takes all extra space. Its buttons stack
        // in column 4, rows 3..6, beside it.
        panel.add(jspForPatternCharacterList, new GridBagConstraints(0, 3, 4, 5,
                        1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, 5, 5, 5), 0, 0));
        panel.add(jbtnNewPatternCharacter, new GridBagConstraints(4, 3, 1, 1,
                        0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 5, 5), 0, 0));
        panel.add(jbtnAddPatternCharacter, new GridBagConstraints(4, 4, 1, 1,
                        0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 5, 5), 0, 0));
        panel.add(jlblCharacter, new GridBagConstraints(0, 0, 1, 1,
                        0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 12), 0, 0));
        panel.add(jcbRange, new GridBagConstraints(1, 1, 4, 1,
                        0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, 0, 5, 5), 0, 0));
        panel.add(jlblPatternCharactersList, new GridBagConstraints(0, 2, 2, 1,
                        0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 5, 0, 0), 0, 0));
        panel.add(jlblRange, new GridBagConstraints(0, 1, 1, 1,
                        0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(0, 5, 12, 12), 0, 0));
        panel.add(jcbPatternCharIDs, new GridBagConstraints(1, 0, 1, 1,
                        0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 0, 5, 12), 0, 0));
        panel.add(jbtnEditPatternCharacter, new GridBagConstraints(4, 5, 1, 1,
                        0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 5, 5), 0, 0));
        panel.add(jbtnRemovePatternCharacters, new GridBagConstraints(4, 6, 1, 1,
                        0, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 5, 5), 0, 0));
        panel.add(jtfRangeNote, new GridBagConstraints(3, 0, 2, 1,
                        0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(5, 0, 5, 5), 0, 0));
        panel.add(jlblDescription, new GridBagConstraints(2, 0, 1, 1,
                        0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(5, 0, 5, 12), 0, 0));
        // ok, update the Vector and the JList
        patternCharacters.removeAllElements();
        patternCharacters.addAll(PaaBase.getEntityContainer(1));
        jlPatternCharacterList.setListData(patternCharacters);
        return panel;
    }

    /**
     * Wires the pattern tab: name and pattern fields, the pattern list with its renderer, and six
     * buttons. It then loads the existing patterns.
     */
    private JPanel getPatternPanel() {

        // init the components and the lists

        jlPatternList.addListSelectionListener(listSelectionListener);
        jlPatternList.setCellRenderer(new PpmListCellRenderer());
        jtfPatternName.getDocument().addDocumentListener(documentListener);
        pfPattern.getDocument().addDocumentListener(documentListener);

        // set the pattern characters
        pfPattern.setPatternCharacters(patternCharacters);
        // disable the buttons
        jbtnMovePatternDown.setEnabled(false);
        jbtnMovePatternUp.setEnabled(false);
        jbtnAddPattern.setEnabled(false);
        jbtnEditPattern.setEnabled(false);
        jbtnRemovePattern.setEnabled(false);
        // add the listeners to the buttons
        jbtnNewPattern.addActionListener(this);
        jbtnAddPattern.addActionListener(this);
        jbtnEditPattern.addActionListener(this);
        jbtnRemovePattern.addActionListener(this);
        jbtnMovePatternUp.addActionListener(this);
        jbtnMovePatternDown.addActionListener(this);

        jlPatternList.addMouseListener(mouseAdapter);

        // create the labels
        JLabel jlblPatternName = new JLabel(resources.getLabel("name") + ":");
        JLabel jlblPatternDesign = new JLabel(resources.getLabel("pattern") + ":");
        JLabel jlblPatternList = new JLabel(resources.getLabel("patternList"));
        // create the scrollpane for the jlPatternList
        JScrollPane jspForPatternList = new JScrollPane(jlPatternList);
        jspForPatternList.setPreferredSize(new Dimension(150, 150));
        // === create the panel and add the components to it
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(jlblPatternName, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
                        GridBagConstraints.NONE, new Insets(5, 5, 5, 12), 0, 0));
        panel.add(jlblPatternDesign, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST,
                        GridBagConstraints.NONE, new Insets(0, 0, 12, 12), 0, 0));
        panel.add(jlblPatternList, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets(0, 5, 5, 12), 0, 0));
        panel.add(jtfPatternName, new GridBagConstraints(1, 0, 2, 1, 0, 0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
        panel.add(jspForPatternList, new GridBagConstraints(0, 3, 2, 6, 1.0, 1.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        panel.add(jbtnNewPattern, new GridBagConstraints(2, 3, 1, 1, 0, 0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
        panel.add(jbtnAddPattern, new GridBagConstraints(2, 4, 1, 1, 0, 0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
        panel.add(jbtnEditPattern, new GridBagConstraints(2, 5, 1, 1, 0, 0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
        panel.add(pfPattern, new GridBagConstraints(1, 1, 2, 1, 0, 0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
        panel.add(jbtnRemovePattern, new GridBagConstraints(2, 6, 1, 1, 0, 0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 12, 5), 0, 0));
        panel.add(jbtnMovePatternUp, new GridBagConstraints(2, 7, 1, 1, 0, 0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
        // The weighty of 1.0 on the last button takes up the spare vertical space, so the button
        // column stays packed at the top.
        panel.add(jbtnMovePatternDown, new GridBagConstraints(2, 8, 1, 1, 0, 1.0, GridBagConstraints.NORTH,
                        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
        // now, add the elements to the Vector
        patterns.removeAllElements();
        Enumeration enumList = Pattern.container.elements();
        Object entity;
        while (enumList.hasMoreElements()) {
            entity = enumList.nextElement();
            if (entity instanceof Pattern) {
                patterns.addElement(entity);
                patternInUse[((Pattern) entity).getId()] = true;
            }
        }
        jlPatternList.setListData(patterns);
        return panel;
    }




    /**
     * Wires the formatted pattern tab. It holds the data pattern field, optional start and end
     * delimiters behind radio buttons, an auto delimiter box with flush and include sub-options,
     * minimum and maximum length spinners, and the list. Finally it resets the editor to defaults.
     */
    private JPanel getFormatedPatternPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        JLabel jlblFormattedPatternName = new JLabel(resources.getLabel("name") + ":");
        panel.add(jlblFormattedPatternName, new GridBagConstraints(0, 0, 1, 1,
                        0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(0, 5, 5, 11), 0, 0));
        panel.add(jtfFormattedPatternName, new GridBagConstraints(1, 0, 6, 1,
                        0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 0, 5, 5), 0, 0));
        pfEndDelimiter.setPreferredSize(new Dimension(60, 48));
        pfStartDelimiter.setPreferredSize(new Dimension(60, 48));
        pfData.setPreferredSize(new Dimension(60, 48));
        // All three formatted pattern fields share the pattern character Vector from the first
        // tab.
        pfEndDelimiter.setPatternCharacters(patternCharacters);
        pfStartDelimiter.setPatternCharacters(patternCharacters);
        pfData.setPatternCharacters(patternCharacters);
        JLabel jlblDelimeters = new JLabel(resources.getLabel("delimiter") + ":");
        panel.add(jlblDelimeters, new GridBagConstraints(0, 3, 1, 1,
                        0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(0, 5, 0, 11), 0, 0));
        JLabel jlblStartDelimeter = new JLabel(resources.getLabel("start") + ":");
        panel.add(jlblStartDelimeter, new GridBagConstraints(1, 3, 1, 1,
                        0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 5), 0, 0));
        panel.add(jrbtnUseStart, new GridBagConstraints(2, 3, 1, 1,
                        0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0), 0, 0));
        panel.add(pfStartDelimiter, new GridBagConstraints(1, 4, 2, 2,
                        0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 5, 5), 0, 0));
        // The radio buttons are not grouped, so start and end can be chosen independently or
        // together.
        jrbtnUseStart.addActionListener(this);
        JLabel jlblEndDelimeter = new JLabel(resources.getLabel("end") + ":");
        panel.add(jlblEndDelimeter, new GridBagConstraints(3, 3, 1, 1,
                        0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 5, 0, 5), 0, 0));
        panel.add(jrbtnUseEnd, new GridBagConstraints(4, 3, 1, 1,
                        0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0), 0, 0));
        panel.add(pfEndDelimiter, new GridBagConstraints(3, 4, 2, 2,
                        0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 5, 5, 5), 0, 0));
        jrbtnUseEnd.addActionListener(this);
        JLabel jlblAutoDelimter = new JLabel(resources.getLabel("auto") + ":");
        panel.add(jlblAutoDelimter, new GridBagConstraints(5, 3, 1, 1,
                        0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 11), 0, 0));
        panel.add(jcbAutoDelimiter, new GridBagConstraints(6, 3, 1, 1,
                        0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 5), 0, 0));
        panel.add(jcbFlushAutoDelimiter, new GridBagConstraints(6, 4, 1, 1,
                        0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 11), 0, 0));
        panel.add(jcbIncAutoDelimiter, new GridBagConstraints(6, 5, 1, 1,
                        0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 5), 0, 0));
        jcbAutoDelimiter.addActionListener(this);
        JLabel jlblDataPattern = new JLabel(resources.getLabel("dataPattern") + ":");
        panel.add(jlblDataPattern, new GridBagConstraints(0, 1, 1, 2,
                        0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(0, 5, 0, 11), 0, 0));
        panel.add(pfData, new GridBagConstraints(1, 1, 2, 2,
                        0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 5, 5), 0, 0));
        JLabel jlblMinLength = new JLabel(resources.getLabel("minimumLength") + ":");
        panel.add(jlblMinLength, new GridBagConstraints(3, 1, 3, 1,
                        0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(0, 5, 5, 11), 0, 0));
        panel.add(psbMinlength, new GridBagConstraints(6, 1, 1, 1,
                        0.0, 0.5, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 5, 5), 0, 0));
        JLabel jlblMaxLength = new JLabel(resources.getLabel("maximumLength") + ":");
        panel.add(psbMaxlength, new GridBagConstraints(6, 2, 1, 1,
                        0.0, 0.5, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 5, 5), 0, 0));
        panel.add(jlblMaxLength, new GridBagConstraints(3, 2, 3, 1,
                        0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(0, 5, 5, 11), 0, 0));
        jlFormattedPatternList.addListSelectionListener(listSelectionListener);
        JScrollPane jspForFormattedPatternList = new JScrollPane(jlFormattedPatternList);
        jspForFormattedPatternList.setPreferredSize(new Dimension(150, 150));
        JLabel jlblDataPattern1 = new JLabel(resources.getLabel("formattedPatternList"));
        panel.add(jlblDataPattern1, new GridBagConstraints(0, 6, 3, 1,
                        0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 5, 0, 0), 0, 0));
        panel.add(jspForFormattedPatternList, new GridBagConstraints(0, 7, 6, 4,
                        0.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH,
                        new Insets(0, 5, 5, 5), 0, 0));
        panel.add(jbtnNewFormattedPattern, new GridBagConstraints(6, 7, 1, 1, 0.0,
                        0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 5, 5), 0, 0));
        panel.add(jbtnAddFormattedPattern, new GridBagConstraints(6, 8, 1, 1,
                        0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 5, 5), 0, 0));
        panel.add(jbtnEditFormattedPattern, new GridBagConstraints(6, 9, 1, 1,
                        0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 5, 5), 0, 0));
        panel.add(jbtnRemoveFormattedPattern, new GridBagConstraints(6, 10, 1, 1,
                        1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 5, 5), 0, 0));
        jbtnNewFormattedPattern.addActionListener(this);
        jbtnAddFormattedPattern.addActionListener(this);
        jbtnRemoveFormattedPattern.addActionListener(this);
        jbtnEditFormattedPattern.addActionListener(this);
        // Changing the minimum triggers actionPerformed, which raises the maximum's lower bound.
        psbMinlength.addActionListener(this);
        jbtnRemoveFormattedPattern.setEnabled(false);
        jbtnEditFormattedPattern.setEnabled(false);
        // Flush and include apply only under auto delimiting, so they start disabled;
        // autoDelimiterActionPerformed enables them.
        jcbFlushAutoDelimiter.setEnabled(false);
        jcbIncAutoDelimiter.setEnabled(false);
        jlFormattedPatternList.addListSelectionListener(listSelectionListener);
        jlFormattedPatternList.addMouseListener(mouseAdapter);
        jtfFormattedPatternName.getDocument().addDocumentListener(documentListener);

        // now, add the elements to the Vector
        formattedPatterns.removeAllElements();
        Enumeration enumList = FormattedPattern.container.elements();
        Object entity;
        while (enumList.hasMoreElements()) {
            entity = enumList.nextElement();
            if (entity instanceof FormattedPattern) {
                formattedPatterns.addElement(entity);
                formattedPatternInUse[((FormattedPattern) entity).getId()] = true;
            }
        }
        jlFormattedPatternList.setListData(formattedPatterns);
        // This runs after the loop above has filled formattedPatternInUse, so the suggested
        // default name skips IDs already in use.
        newFormattedPattern();
        return panel;
    }

    /**
     * Wires the variables tab: a name field, the list and four buttons. It then loads the existing
     * variables and marks their IDs in variableInUse.
     */
    private JPanel getVariablePanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        JLabel jlblName = new JLabel(resources.getLabel("name") + ":");
        panel.add(jlblName, new GridBagConstraints(0, 0, 1, 1,
                        0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(0, 5, 5, 11), 0, 0));
        panel.add(jtfVariableName, new GridBagConstraints(1, 0, 6, 1,
                        0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 0, 5, 5), 0, 0));

        jlVariableList.addListSelectionListener(listSelectionListener);
        JScrollPane jspForVariableList = new JScrollPane(jlVariableList);
        jspForVariableList.setPreferredSize(new Dimension(150, 150));

        JLabel jlblVariableList = new JLabel(resources.getLabel("variableList"));
        panel.add(jlblVariableList, new GridBagConstraints(0, 6, 3, 1,
                        0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 5, 0, 0), 0, 0));
        panel.add(jspForVariableList, new GridBagConstraints(0, 7, 6, 4,
                        1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH,
                        new Insets(0, 5, 5, 5), 0, 0));
        panel.add(jbtnNewVariable, new GridBagConstraints(6, 7, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 5, 5), 0, 0));
        panel.add(jbtnAddVariable, new GridBagConstraints(6, 8, 1, 1,
                        0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 5, 5), 0, 0));
        panel.add(jbtnEditVariable, new GridBagConstraints(6, 9, 1, 1,
                        0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 5, 5), 0, 0));
        panel.add(jbtnRemoveVariable, new GridBagConstraints(6, 10, 1, 1,
                        1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 5, 5), 0, 0));
        jbtnNewVariable.addActionListener(this);
        jbtnAddVariable.addActionListener(this);
        jbtnRemoveVariable.addActionListener(this);
        jbtnEditVariable.addActionListener(this);
        // Add waits for a typed name, and Edit and Remove wait for a selection.
        jbtnAddVariable.setEnabled(false);
        jbtnRemoveVariable.setEnabled(false);
        jbtnEditVariable.setEnabled(false);
        jlVariableList.addListSelectionListener(listSelectionListener);
        jlVariableList.addMouseListener(mouseAdapter);
        jtfVariableName.getDocument().addDocumentListener(documentListener);

        // now, add the elements to the Vector
        variables.removeAllElements();
        Enumeration enumList = PaaVariable.container.elements();
        Object entity;
        while (enumList.hasMoreElements()) {
            entity = enumList.nextElement();
            if (entity instanceof PaaVariable) {
                variables.addElement(entity);
                variableInUse[((PaaVariable) entity).getId()] = true;
            }
        }
        jlVariableList.setListData(variables);
        return panel;
    }

    /**
     * Runs when the range combo fires an action. Only an index inside defaultCharacters counts;
     * text typed into the editor gives index -1 and is ignored.
     */
    private void jcbRangeActionPerformed() {
        int index = jcbRange.getSelectedIndex();
        if (index >= 0 && index < defaultCharacters.length) {

            // The update is queued so it runs after the combo box has finished its own handling,
            // which writes the selected item into the editor field. Setting jtfRange afterwards
            // leaves the range text in place instead of the item's display text.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    PatternCharacter pc = defaultCharacters[index];
                    jtfRangeNote.setText(pc.getNote());
                    jtfRange.setText(pc.getRangeText());
                    // The default's code is preselected only when no entry equal to it exists yet;
                    // otherwise the current code selection is kept.
                    if (patternCharacters.indexOf(pc) == -1) {
                        jcbPatternCharIDs.setSelectedIndex(pc.getId() - 32);
                    }
                }
            });
        }
    }

    /**
     * Returns a new Vector holding the nine default PatternCharacter objects in array order. The
     * elements are the same objects as in defaultCharacters.
     */
    public static Vector getDefaultPatternCharacters() {
        Vector v = new Vector();
        if (defaultCharacters != null) {
            for (int i = 0; i < defaultCharacters.length; i++) {
                v.addElement(defaultCharacters[i]);
            }
        }
        return v;
    }

    // ============================
    // pattern related operations
    // ============================
    private void newPattern() {
        jtfPatternName.setText("");
        pfPattern.setText("");
    }

    /**
     * Adds the typed pattern, or replaces the entry that equals it. A new pattern gets the lowest
     * free ID from 32 upward, and the method returns silently once IDs 32..255 are all taken. A
     * replacement keeps both the old entry's ID and its list position.
     */
    private void addPattern() {
        Pattern p = new Pattern(0, pfPattern.getText(), jtfPatternName.getText());
        int index = patterns.indexOf(p);
        if (index == -1) {
            int freeId = getFreeId(patternInUse, 32);
            if (freeId == -1) {
                return;
            }
            patternInUse[freeId] = true;
            p.setId(freeId);
            patterns.add(p);
            // The pattern now exists, so pressing the button again updates it instead of adding a
            // duplicate.
            jbtnAddPattern.setText(resources.getLabel("update"));
        } else {
            Pattern oldPattern = (Pattern) patterns.elementAt(index);
            patterns.remove(index);
            p.setId(oldPattern.getId());
            patterns.add(index, p);
        }
        jlPatternList.setListData(patterns);
    }

    /**
     * Linear scan from startId for the first false slot. For example, with slots 32 and 33 set and
     * startId 32, it returns 34. It returns -1 when every slot from startId to the end is set.
     */
    private int getFreeId(boolean[] IDs, int startId) {
        for (; startId < IDs.length; startId++) {
            if (!IDs[startId]) {
                return startId;
            }
        }
        return -1;
    }

    /**
     * Copies the first selected pattern into the edit fields. Because the name is typed back in,
     * the document listener switches Add to "update" for this pattern.
     */
    private void editPattern() {
        int index = jlPatternList.getSelectedIndex();
        if (index == -1) {
            return;
        }
        Pattern p = (Pattern) patterns.elementAt(index);
        jtfPatternName.setText(p.getName());
        pfPattern.setText(p.getPattern());
    }

    /**
     * Shared removal for the pattern and formatted pattern tabs, after a yes/no confirmation.
     * Indices are processed from highest to lowest, so each removal leaves the lower indices still
     * pointing at the right rows. For example, removing selections 1 and 3 deletes 3 first, then
     * 1. Each removed entity's ID is freed in its in-use table.
     */
    private void removePatterns(JList list, Vector v) {
        int result = JOptionPane.showConfirmDialog(this, resources.getMessage("removePaaEntity"), resources
                        .getTitle("warning"),
                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (result != JOptionPane.YES_OPTION) {
            return;
        }
        Object entity;
        int[] index = list.getSelectedIndices();
        for (int i = index.length - 1; i >= 0; i--) {
            entity = v.elementAt(index[i]);
            if (entity instanceof Pattern) {
                patternInUse[((Pattern) entity).getId()] = false;
            } else if (entity instanceof FormattedPattern) {
                formattedPatternInUse[((FormattedPattern) entity).getId()] = false;
            }
            v.removeElementAt(index[i]);
        }
        list.setListData(v);
    }

    /**
     * Swaps the single selected pattern one place up or down and keeps it selected. It relies on
     * the move buttons being enabled only when such a move stays within the list.
     */
    private void movePattern(boolean up) {
        int index = jlPatternList.getSelectedIndex();
        Pattern p = (Pattern) patterns.elementAt(index);
        // Removal by element rather than index. The new index is computed against the shortened
        // Vector, so inserting there shifts the pattern exactly one place.
        patterns.removeElement(p);
        index = up ? index - 1 : index + 1;
        patterns.insertElementAt(p, index);
        jlPatternList.setSelectedIndex(index);
    }

    // =======================================
    // patternCharacter realted operations
    // =======================================
    private void newPatternCharacter() {
        // initialise the pattern character ID to the first available ID
        int itemCount = jcbPatternCharIDs.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            if (!patternCharacters.contains(new PatternCharacter(i + 32, "", ""))) {
                jcbPatternCharIDs.setSelectedIndex(i);
                break;
            }
        }
        // clear the remaining texts
        jtfRange.setText("");
        jtfRangeNote.setText("");
    }

    /**
     * Builds a pattern character from the selected code and the range and note text. It refuses an
     * empty parsed range with an error dialog. An entry equal to it is replaced at the same
     * position; otherwise it is appended.
     */
    private void addPatternCharacter() {
        int ID = jcbPatternCharIDs.getSelectedIndex();
        PatternCharacter pc = new PatternCharacter(ID + 32, jtfRange.getText(), jtfRangeNote.getText());
        if (pc.getRange().length == 0) {
            JOptionPane.showMessageDialog(this, resources.getMessage("invalidRange"), resources
                            .getTitle("error"),
                            JOptionPane.ERROR_MESSAGE);
            return;
        }
        int index = patternCharacters.indexOf(pc);
        if (index == -1) {
            patternCharacters.add(pc);
        } else {
            patternCharacters.remove(index);
            patternCharacters.add(index, pc);
        }
        // the current id is now in the list
        jbtnAddPatternCharacter.setText(resources.getLabel("update"));
        jlPatternCharacterList.setListData(patternCharacters);
    }

    /**
     * Loads the selected pattern character into the editor. Setting the combo index fires
     * selectedItemChanged, which already fills the text fields from the list; the two lines after
     * it set them again from the same entry.
     */
    private void editPatternCharacter() {
        int index = jlPatternCharacterList.getSelectedIndex();
        if (index == -1) {
            return;
        }
        PatternCharacter pc = (PatternCharacter) patternCharacters.elementAt(index);
        jcbPatternCharIDs.setSelectedIndex(pc.getId() - 32);
        jtfRange.setText(pc.getRangeText());
        jtfRangeNote.setText(pc.getNote());
    }

    /**
     * After confirmation, deletes the selected pattern characters from the highest index down so
     * the earlier indices stay valid. No in-use table is kept for pattern characters, because
     * their IDs come from the combo index.
     */
    private void removePatternCharacters() {
        int result = JOptionPane.showConfirmDialog(this, resources.getMessage("removePaaEntity"), resources
                        .getTitle("warning"),
                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (result != JOptionPane.YES_OPTION) {
            return;
        }
        int[] indices = jlPatternCharacterList.getSelectedIndices();
        if (indices.length == 0) {
            return;
        }
        for (int i = indices.length - 1; i >= 0; i--) {
            patternCharacters.remove(indices[i]);
        }
        jlPatternCharacterList.setListData(patternCharacters);
    }

    /**
     * Clearing the name fires removeUpdate, which disables Add until a name is typed again.
     */
    private void newVariable() {
        jtfVariableName.setText("");
    }

    /**
     * Adds a variable under the trimmed name. If an equal variable exists, only its name is
     * rewritten and its ID is kept. Otherwise the lowest unused ID from 0 is taken. For example,
     * with IDs 0 and 1 in use, the new variable gets 2.
     */
    private void addVariable() {
        PaaVariable var = new PaaVariable();
        var.setName(jtfVariableName.getText().trim());
        int index = variables.indexOf(var);
        if (index != -1) {
            PaaVariable oldVar = (PaaVariable) variables.elementAt(index);
            oldVar.setName(var.getName());
        } else {
            int id = 0;
            while (variableInUse[id] && id < variableInUse.length) {
                ++id;
            }
            if (id < variableInUse.length) {
                var.setId(id);
                variables.addElement(var);
                variableInUse[id] = true;
            }
        }
        jlVariableList.setListData(variables);
    }

    /**
     * Copies the first selected variable's name into the name field; pressing Add then finds it as
     * the existing variable.
     */
    private void editVariable() {
        int index = jlVariableList.getSelectedIndex();
        if (index == -1) {
            return;
        }
        PaaVariable var = (PaaVariable) variables.elementAt(index);
        jtfVariableName.setText(var.getName());
    }

    /**
     * Confirms, then frees each selected variable's ID and removes it, working from the highest
     * index down so the lower indices stay valid.
     */
    private void removeVariable() {
        int result = JOptionPane.showConfirmDialog(this, resources.getMessage("removePaaEntity"), resources
                        .getTitle("warning"),
                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (result != JOptionPane.YES_OPTION) {
            return;
        }
        Object variable;
        int[] index = jlVariableList.getSelectedIndices();
        for (int i = index.length - 1; i >= 0; i--) {
            variable = variables.elementAt(index[i]);
            variableInUse[((PaaVariable) variable).getId()] = false;
            variables.removeElementAt(index[i]);
        }
        jlVariableList.setListData(variables);
    }

    /**
     * A combo box of codes 0x20..0xFF. Each item shows the hex code and the character, and ISO
     * control characters such as 0x7F..0x9F are shown as a space. Choosing a code loads any
     * existing pattern character with that code.
     */
    class PatternCharacterComboBox extends JComboBox {
        public PatternCharacterComboBox() {
            for (int i = 32; i < 256; i++) {
                addItem("0x" + HexString.toHex(i) + ": " + (Character.isISOControl((char) i) ? " " : ("" + (char) i)));
            }
            setKeySelectionManager(new KeySelectionManager() {
                // Maps a typed key straight to an item index. Keys below 32 go to item 0, keys up
                // to 254 go to key - 32, and anything higher returns -1 for no selection. For
                // example, 'A' (65) selects item 33, shown as "0x41: A".
                public int selectionForKey(char aKey, ComboBoxModel aModel) {
                    return (aKey < 32) ? 0 : (aKey < 255) ? aKey - 32 : -1;
                }
            });
        }

        /**
         * Called on every selection change, including calls to setSelectedIndex from this class.
         * The probe carries only the code, and a matching entry fills the range and note. An
         * unused code leaves the text fields as they are and only switches the caption to "add".
         */
        protected void selectedItemChanged() {
            super.selectedItemChanged();
            PatternCharacter pc = new PatternCharacter(getSelectedIndex() + 32, "", "");
            int index = patternCharacters.indexOf(pc);
            if (index == -1) {
                // the selected character has not been used
                jbtnAddPatternCharacter.setText(resources.getLabel("add"));
            } else {
                pc = (PatternCharacter) patternCharacters.elementAt(index);
                jtfRange.setText(pc.getRangeText());
                jtfRangeNote.setText(pc.getNote());
                jbtnAddPatternCharacter.setText(resources.getLabel("update"));
            }
        }
    }

    /**
     * Resets the formatted pattern editor: no delimiters, auto delimiter off with its sub-options
     * disabled, data field "*", and lengths 0 and 16. The default name is "fp" followed by the
     * lowest unused ID, so with IDs 0 and 1 taken it suggests "fp2". The name change also drives
     * the Add/Update caption through the document listener.
     */
    private void newFormattedPattern() {
        jrbtnUseStart.setSelected(false);
        jrbtnUseStart.setEnabled(true);
        jrbtnUseEnd.setSelected(false);
        jrbtnUseEnd.setEnabled(true);
        jcbAutoDelimiter.setSelected(false);
        jcbFlushAutoDelimiter.setSelected(false);
        jcbFlushAutoDelimiter.setEnabled(false);
        jcbIncAutoDelimiter.setSelected(false);
        jcbIncAutoDelimiter.setEnabled(false);
        jtfFormattedPatternName.setText("fp" + getFreeId(formattedPatternInUse, 0));
        pfStartDelimiter.setText("");
        pfStartDelimiter.setEnabled(false);
        pfEndDelimiter.setText("");
        pfEndDelimiter.setEnabled(false);
        pfData.setText("");
        // The field is empty after setText(""), so replaceSelection inserts "*" at the caret as
        // the only character.
        pfData.replaceSelection("*");
        psbMinlength.setIntValue(0);
        psbMaxlength.setIntValue(16);
    }

    /**
     * The guard returns silently when the data field is empty. When auto delimiting is off, it
     * also returns if a chosen start or end delimiter field is empty. For example, with start
     * ticked and an empty start field, nothing is saved. This guard is what makes the charAt(0)
     * calls below valid.
     */
    private void addFormattedPattern() {
        if (pfData.getText().length() == 0 || (!jcbAutoDelimiter.isSelected()
                && ((jrbtnUseStart.isSelected() && pfStartDelimiter.getText().length() == 0)
                || (jrbtnUseEnd.isSelected() && pfEndDelimiter.getText().length() == 0)))) {
            return;
        }
        FormattedPattern fp = new FormattedPattern(jtfFormattedPatternName.getText());
        FormattedPattern fp1 = null;
        // An existing formatted pattern with this name is replaced at its position, keeping its
        // ID. A new name gets a fresh ID and is appended. In both cases all flags and fields below
        // are rewritten from the controls.
        int index = formattedPatterns.indexOf(fp);
        if (index == -1) {
            int freeId = getFreeId(formattedPatternInUse, 0);
            if (freeId == -1) {
                return;
            }
            formattedPatternInUse[freeId] = true;
            fp.setId(freeId);
            formattedPatterns.add(fp);
            jbtnAddFormattedPattern.setText(resources.getLabel("update"));
            fp1 = fp;
        } else {
            fp.setId(((FormattedPattern) formattedPatterns.elementAt(index)).getId());
            formattedPatterns.set(index, fp);
            fp1 = fp;
        }
        if (fp1 == null) {
            return;
        }
        // Flags are rebuilt from scratch. Auto delimiting and the explicit start and end
        // delimiters are mutually exclusive, so under auto only flush and include can be added.
        fp1.clearAllFlags();
        if (jcbAutoDelimiter.isSelected()) {
            fp1.setFlag(FormattedPattern.FLAG_AUTO_DELIMITER);
            if (jcbFlushAutoDelimiter.isSelected()) {
                fp1.setFlag(FormattedPattern.FLAG_FLUSH_AUTO_DELIMITER);
            }
            if (jcbIncAutoDelimiter.isSelected()) {
                fp1.setFlag(FormattedPattern.FLAG_INCLUDE_AUTO_DELIMITER);
            }
        } else {
            if (jrbtnUseStart.isSelected()) {
                fp1.setFlag(FormattedPattern.FLAG_START_DELIMITER);
                // This stores only the first character of the field; an empty field is not saved.
                fp1.setStartDelimiter(pfStartDelimiter.getText().charAt(0));
            }
            if (jrbtnUseEnd.isSelected()) {
                fp1.setFlag(FormattedPattern.FLAG_END_DELIMITER);
                fp1.setEndDelimiter(pfEndDelimiter.getText().charAt(0));
            }
        }
        // Only the first character of the data field is stored as the data pattern.
        // newFormattedPattern seeds it with "*"; an emptied field is not saved.
        fp1.setDataPattern(pfData.getText().charAt(0));
        // The spinners keep maximum >= max(1, minimum) only while the minimum is changed through
        // its action events; the values are stored as read.
        fp1.setMinimumLength(psbMinlength.getValue());
        fp1.setMaximumLength(psbMaxlength.getValue());
        jlFormattedPatternList.setListData(formattedPatterns);
    }

    /**
     * Loads the first selected formatted pattern into the editor. The stored data and delimiter
     * codes are shown as one-character strings. Both delimiter fields are cleared first so no
     * stale text survives. The control states then mirror those set by
     * autoDelimiterActionPerformed for the stored flags.
     */
    private void editFormattedPattern() {
        int index = jlFormattedPatternList.getSelectedIndex();
        if (index == -1) {
            return;
        }
        FormattedPattern fp = (FormattedPattern) formattedPatterns.elementAt(index);
        jtfFormattedPatternName.setText(fp.getName());
        pfData.setText("" + (char) fp.getDataPattern());
        psbMinlength.setIntValue(fp.getMinimumLength());
        psbMaxlength.setIntValue(fp.getMaximumLength());
        pfStartDelimiter.setText("");
        pfEndDelimiter.setText("");
        // Under auto delimiting the start and end controls are turned off and disabled, the same
        // as ticking the auto box, and flush and include show their stored flags.
        if (fp.testFlag(FormattedPattern.FLAG_AUTO_DELIMITER)) {
            jcbAutoDelimiter.setSelected(true);
            jcbFlushAutoDelimiter.setEnabled(true);
            jcbIncAutoDelimiter.setEnabled(true);
            jcbFlushAutoDelimiter.setSelected(fp.testFlag(FormattedPattern.FLAG_FLUSH_AUTO_DELIMITER));
            jcbIncAutoDelimiter.setSelected(fp.testFlag(FormattedPattern.FLAG_INCLUDE_AUTO_DELIMITER));
            jrbtnUseEnd.setSelected(false);
            jrbtnUseEnd.setEnabled(false);
            jrbtnUseStart.setSelected(false);
            jrbtnUseStart.setEnabled(false);
            pfStartDelimiter.setEnabled(false);
            pfEndDelimiter.setEnabled(false);
        } else {
            // Without auto delimiting the sub-options are cleared and disabled. Each delimiter is
            // shown only if its flag is set.
            jcbAutoDelimiter.setSelected(false);
            jrbtnUseStart.setEnabled(true);
            jrbtnUseEnd.setEnabled(true);
            jcbFlushAutoDelimiter.setEnabled(false);
            jcbIncAutoDelimiter.setEnabled(false);
            jcbFlushAutoDelimiter.setSelected(false);
            jcbIncAutoDelimiter.setSelected(false);
            if (fp.testFlag(FormattedPattern.FLAG_START_DELIMITER)) {
                jrbtnUseStart.setSelected(true);
                pfStartDelimiter.setEnabled(true);
                pfStartDelimiter.setText("" + (char) fp.getStartDelimiter());
            } else {
                jrbtnUseStart.setSelected(false);
                pfStartDelimiter.setEnabled(false);
            }
            if (fp.testFlag(FormattedPattern.FLAG_END_DELIMITER)) {
                jrbtnUseEnd.setSelected(true);
                pfEndDelimiter.setEnabled(true);
                pfEndDelimiter.setText("" + (char) fp.getEndDelimiter());
            } else {
                jrbtnUseEnd.setSelected(false);
                pfEndDelimiter.setEnabled(false);
            }
        }
    }

    /**
     * Toggling the auto box in either direction clears both delimiter choices, disables their
     * fields and resets flush and include. Turning it on enables flush and include and disables
     * the radio buttons; turning it off does the reverse. This keeps the editor in a state
     * addFormattedPattern can save consistently.
     */
    public void autoDelimiterActionPerformed() {
        boolean selected = jcbAutoDelimiter.isSelected();
        jrbtnUseEnd.setSelected(false);
        jrbtnUseStart.setSelected(false);
        pfStartDelimiter.setEnabled(false);
        pfEndDelimiter.setEnabled(false);
        jrbtnUseStart.setEnabled(!selected);
        jrbtnUseEnd.setEnabled(!selected);
        jcbIncAutoDelimiter.setEnabled(selected);
        jcbIncAutoDelimiter.setSelected(false);
        jcbFlushAutoDelimiter.setEnabled(selected);
        jcbFlushAutoDelimiter.setSelected(false);
    }

    /**
     * Replaces the contents of each static container with the matching working Vector, so
     * deletions made in the dialog take effect too. It then marks the result valid for the caller
     * and hides the dialog.
     */
    private void okActionPerformed() {
        Pattern.container.removeAllElements();
        Pattern.container.addAll(patterns);
        PatternCharacter.container.removeAllElements();
        PatternCharacter.container.addAll(patternCharacters);
        FormattedPattern.container.removeAllElements();
        FormattedPattern.container.addAll(formattedPatterns);
        PaaVariable.container.removeAllElements();
        PaaVariable.container.addAll(variables);
        valid = true;
        setVisible(false);
    }
}

/*
 * Edits four kinds of pattern-matching entities, namely pattern characters, patterns, formatted
 * patterns and variables, each on its own tab of one dialog. Each tab builder copies its entities
 * from a shared container into a working Vector. For patterns, formatted patterns and variables it
 * also marks their ids in a 256-slot table, so new entries get a free id. The dialog's buttons,
 * the editable combo, the delimiter radios and the minimum spin box report to actionPerformed,
 * which routes each event to one load, save, remove or reset method. List selection, document and
 * double-click listeners enable buttons, switch the add button between add and update, and load
 * entries into the fields. Only the OK command copies the working Vectors back into the shared
 * containers; cancel just hides the dialog. Entries are found with indexOf on freshly built probe
 * objects, so matching depends on how each entity class defines equals.
 */
package com.dalvivik.pma.pattern;

import com.dalvivik.pma.cfg.SpinBox;
import com.dalvivik.pma.paa.FormattedPattern;
import com.dalvivik.pma.paa.PaaVariable;
import com.dalvivik.pma.paa.Pattern;
import com.dalvivik.pma.paa.PatternCharacter;
import com.dalvivik.pma.ui.BaseDialog;
import com.dalvivik.pma.layout.PpmListCellRenderer;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.util.HexFormatter;
import com.dalvivik.pma.util.ResourceUiFactory;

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

/**
 * Registers itself as the action listener of its own buttons, combo and spin box, so every such
 * event arrives in actionPerformed below.
 */
public class PatternEditorDialog extends BaseDialog{
  
  /**
   * All labels, titles and messages shown by the dialog come from this shared resource factory.
   */
  private static ResourceUiFactory messages = PaaBase.cstResources;

  /**
   * Predefined character types offered in the editable combo. The first constructor argument is
   * the character id, which the code selector shows at index id - 32, so id 35 appears at selector
   * index 3.
   */
  public static final PatternCharacter[] characterTypes = {
    new PatternCharacter(35, "0..9",              "Numerals"),
    new PatternCharacter(85, "A..Z",              "Upercase"),
    new PatternCharacter(76, "a..z",              "Lowercase"),
    new PatternCharacter(65, "A..Z,a..z",         "Alpha"),
    new PatternCharacter(64, "A..Z,a..z,0..9",    "Alpha Numeric"),
    new PatternCharacter(72, "A..F,a..f,0..9",    "Hex Values"),
    new PatternCharacter(67, "0x00..0x1F",        "Ctrl-Codes"),
    new PatternCharacter(80, "0x20..0x7F",        "Printables"),
    new PatternCharacter(83, "0x80..0xFF",        "Upper Set"),
  };

  /*** ids for pattern entities which are currently in use */
  private boolean[] usedPatternIds   = new boolean[256];
  /**
   * Each table is indexed by entity id, so an id read from a container must be below 256 or the
   * build loops throw. Pattern ids are handed out from 32 upward, formatted and variable ids from
   * 0 upward.
   */
  private boolean[] usedFormattedIds = new boolean[256];
  private boolean[] usedVariableIds  = new boolean[256];

  /*** fields for pattern */
  private JTextField patternNameField = new JTextField();
  private JTextField noteField        = new JTextField();
  private JComboBox  characterCombo   = new JComboBox(characterTypes);
  /**
   * The editable combo's own editor component, so text typed into the combo and text set by code
   * both land in this one field. Its document events fall into the last branch of
   * documentListener, which enables or disables the character add button.
   */
  private JTextField rangeField = (JTextField) characterCombo.getEditor().getEditorComponent();
  /**
   * Receives the characters Vector in buildPatternPanel, so it works with the same character
   * definitions that the character tab edits.
   */
  private PatternField patternField = new PatternField();

  /*** buttons for pattern */
  private JButton newPatternButton    = new JButton(messages.getLabel("new"));
  private JButton addPatternButton    = new JButton(messages.getLabel("add"));
  private JButton editPatternButton   = new JButton(messages.getLabel("edit"));
  private JButton removePatternButton = new JButton(messages.getLabel("remove"));
  private JButton moveUpButton        = new JButton(messages.getLabel("moveUp"));
  private JButton moveDownButton      = new JButton(messages.getLabel("moveDown"));

  private JButton addCharacterButton     = new JButton(messages.getLabel("add"));
  private JButton editCharacterButton    = new JButton(messages.getLabel("edit"));
  private JButton newCharacterButton     = new JButton(messages.getLabel("new"));
  private JButton removeCharacterButton  = new JButton(messages.getLabel("remove"));

  /*** fields for pattern formatting */
  private JTextField formattedNameField = new JTextField();

  /*** toggle buttons and fields for pattern format */
  private JCheckBox autoDelimiterBox      = new JCheckBox(messages.getLabel("autoDelimeter"));
  private JCheckBox includeDelimiterBox   = new JCheckBox(messages.getLabel("include"));
  private JCheckBox flushDelimiterBox     = new JCheckBox(messages.getLabel("flush"));
  private PatternTextField startDelimiterField = new PatternTextField(true);
  private JRadioButton startDelimiterRadio = new JRadioButton();
  private PatternTextField endDelimiterField = new PatternTextField(true);
  private JRadioButton endDelimiterRadio = new JRadioButton();
  private PatternTextField dataPatternField = new PatternTextField(false);
  /**
   * The minimum spin box is also an action source: each change raises the maximum box's lower
   * bound in actionPerformed.
   */
  private SpinBox minimumLengthField = new SpinBox(0L,0L,255L);
  private SpinBox maximumLengthField = new SpinBox(16L,1L,255L);

  private JButton newFormattedButton     = new JButton(messages.getLabel("new"));
  private JButton addFormattedButton     = new JButton(messages.getLabel("add"));
  private JButton editFormattedButton    = new JButton(messages.getLabel("edit"));
  private JButton removeFormattedButton  = new JButton(messages.getLabel("remove"));

  /*** fields and buttons for pattern variable */
  private JTextField variableNameField = new JTextField();
  private JButton newVariableButton    = new JButton(messages.getLabel("new"));
  private JButton addVariableButton    = new JButton(messages.getLabel("add"));
  private JButton editVariableButton   = new JButton(messages.getLabel("edit"));
  private JButton removeVariableButton = new JButton(messages.getLabel("remove"));

  /*** current data */
  private Vector  patterns          = new Vector();
  private Vector  formattedPatterns = new Vector();
  private Vector  characters        = new Vector();
  private Vector  variables         = new Vector();

  /*** selectable list of character sets */
  private CharacterComboBox characterSelector = new CharacterComboBox();

  /*** pattern list */
  private JList patternList          = new JList();
  /*** formatted pattern list */
  private JList formattedPatternList = new JList();
  /*** character list */
  private JList characterList        = new JList(characters);
  /*** variable list */
  private JList variableList         = new JList();

  /**
   * Builds all four tabs through populate. Any exception is printed and leaves the dialog with
   * whatever parts were already built, and it is placed relative to the given frame.
   */
  public PatternEditorDialog(JFrame frame) {
    super(frame, messages.getTitle("patternDefinition"));
    try {
      populate();
      setResizable(false);
      DialogPlacer.place(frame,this);
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }

  }

  /**
   * button label depends on whether entity is new or already in list
   */
  private void updateButtonLabel(JButton btn, Vector list, Object entity) {
    if(list.indexOf(entity) == -1) {
      btn.setText(messages.getLabel("add"));
    }
    else {
      btn.setText(messages.getLabel("update"));
    }
  }

  /**
   * updates button states when a list selection changes
   */
  ListSelectionListener selectionListener = new ListSelectionListener() {
    public void valueChanged(ListSelectionEvent evt) {
      int[] selected = ((JList)evt.getSource()).getSelectedIndices();
      int length = selected.length;
      boolean itemSelected = length > 0;
      if(evt.getSource() == patternList) {
        // Move buttons need exactly one selected row that is not already at that end. With three
        // patterns, selecting index 2 enables only move up, and selecting index 0 enables only
        // move down.
        int last = patterns.size() - 1;
        removePatternButton.setEnabled(itemSelected);
        editPatternButton.setEnabled(itemSelected);
        moveUpButton.setEnabled( length==1 && selected[0] > 0);
        moveDownButton.setEnabled(length==1 && selected[0] < last);
        // The probe carries only the typed name, with id 0 and empty pattern text, so an existing
        // pattern is recognised through whatever Pattern's equals compares.
        updateButtonLabel(addPatternButton, patterns, new Pattern(0,"",patternNameField.getText()));
      }
      else if(evt.getSource() == formattedPatternList) {
        removeFormattedButton.setEnabled(itemSelected);
        editFormattedButton.setEnabled(itemSelected);
        updateButtonLabel(addFormattedButton, formattedPatterns, new FormattedPattern(patternNameField.getText()));
      }
      else if(evt.getSource() == variableList) {
        removeVariableButton.setEnabled(itemSelected);
        editVariableButton.setEnabled(itemSelected);
        updateButtonLabel(addFormattedButton, formattedPatterns, new FormattedPattern(patternNameField.getText()));
      }
      else {
        removeCharacterButton.setEnabled(itemSelected);
        editCharacterButton.setEnabled(itemSelected);
      }
    }
  };
  /**
   * Registered on five documents: the pattern text, pattern name, formatted name, variable name
   * and the combo editor's range text. The last branch of each method handles that range field.
   */
  DocumentListener documentListener = new DocumentListener() {
    // After an insert the document cannot be empty, so the add buttons are enabled without
    // checking the length.
    public void insertUpdate(DocumentEvent evt) {
      Document doc = evt.getDocument();
      if(doc == patternField.getDocument()) {
        addPatternButton.setEnabled(true);
      }
      else if(doc == patternNameField.getDocument()) {
        updateButtonLabel(addPatternButton, patterns, new Pattern(0,"",patternNameField.getText()));
      }
      else if(doc == formattedNameField.getDocument()) {
        updateButtonLabel(addFormattedButton, formattedPatterns, new FormattedPattern(formattedNameField.getText()));
      }
      else if(doc == variableNameField.getDocument()) {
        addVariableButton.setEnabled(true);
      }
      else {
        addCharacterButton.setEnabled(true);
      }
    }
    // After a removal the document may be empty, so the add buttons stay enabled only while text
    // remains. Clearing the range field therefore disables the character add button.
    public void removeUpdate(DocumentEvent evt) {
      Document doc = evt.getDocument();
      if(doc == patternField.getDocument()) {
        addPatternButton.setEnabled(doc.getLength() > 0);
      }
      else if(doc == patternNameField.getDocument()) {
        updateButtonLabel(addPatternButton, patterns, new Pattern(0,"",patternNameField.getText()));
      }
      else if(doc == formattedNameField.getDocument()) {
        updateButtonLabel(addFormattedButton, formattedPatterns, new FormattedPattern(formattedNameField.getText()));
      }
      else if(doc == variableNameField.getDocument()) {
        addVariableButton.setEnabled(doc.getLength() > 0);
      }
      else {
        addCharacterButton.setEnabled(doc.getLength() > 0);
      }
    }
    // Only attribute changes arrive here, and the plain text fields have nothing to react to.
    public void changedUpdate(DocumentEvent evt) {
    }
  };
  /**
   * A double click acts like the matching edit button and loads the selected entry into the
   * fields. It is handled for the character, pattern and formatted pattern lists.
   */
  MouseAdapter mouseListener = new MouseAdapter() {
    @Override
    public void mouseClicked(MouseEvent evt) {
    	
      if(evt.getClickCount() > 1) {
        Object src = evt.getSource();
        if(src == characterList) {
          loadCharacter();
        }
        else if(src == patternList) {
          loadPatternIntoFields();
        }
        else if(src == formattedPatternList) {
          loadFormattedPattern();
        }
      }
    }
  };

  @Override
  public void actionPerformed(ActionEvent evt) {
    // Events are matched first by source object. Only a source that matches none of those falls
    // through to the "ok" and "cancel" command checks at the end.
    Object src = evt.getSource();
    String command = evt.getActionCommand();

    /*** select pattern action */
    if(src == newPatternButton) {
      clearPatternFields();
    }
    else if(src == addPatternButton) {
      savePattern();
    }
    else if(src == editPatternButton) {
      loadPatternIntoFields();
    }
    else if(src == removePatternButton) {
      removeSelected(patternList, patterns);
    }
    else if(src == moveUpButton) {
      movePattern(true);
    }
    else if(src == moveDownButton) {
      movePattern(false);
    }

    /*** select pattern character action */
    else if(src == addCharacterButton) {
      saveCharacter();
    }
    else if(src == editCharacterButton) {
      loadCharacter();
    }
    else if(src == removeCharacterButton) {
      removeCharacters();
    }
    else if(src == newCharacterButton) {
      newCharacter();
    }
    else if(src == characterCombo) {
      // The editable combo fires here both when a predefined type is picked and when edited text
      // is committed. onCharacterSelected ignores the second case.
      onCharacterSelected();
    }

    /*** select formatted pattern action */
    else if(src == newFormattedButton) {
      resetFormattedFields();
    }
    else if(src == addFormattedButton) {
      saveFormattedPattern();
    }
    else if(src == editFormattedButton) {
      loadFormattedPattern();
    }
    else if(src == removeFormattedButton) {
      removeSelected(formattedPatternList, formattedPatterns);
    }

    /*** select pattern variable action */
    else if(src == newVariableButton) {
      clearVariableName();
    }
    else if(src == addVariableButton) {
      saveVariable();
    }
    else if(src == editVariableButton) {
      loadVariable();
    }
    else if(src == removeVariableButton) {
      removeVariables();
    }

    /*** defined delimiter action */
    else if(src == startDelimiterRadio) {
      // The start and end radios are not grouped, so each works as its own toggle and both
      // delimiters can be on at once. Selecting one enables its text field and focuses it for
      // input.
      if(startDelimiterRadio.isSelected()) {
        startDelimiterField.setEnabled(true);
        startDelimiterField.requestFocus();
      }
      else {
        startDelimiterField.setEnabled(false);
      }
    }

   /*** defined delimiter action */
    else if(src == endDelimiterRadio) {
      if(endDelimiterRadio.isSelected()) {
        endDelimiterField.setEnabled(true);
        endDelimiterField.requestFocus();
      }
      else {
        endDelimiterField.setEnabled(false);
      }
    }

    /*** format pattern spin boxes action */
    else if(src == minimumLengthField) {
      // Keeps the maximum's lower bound at the current minimum, but never below 1. A minimum of 0
      // gives a floor of 1, and a minimum of 10 gives a floor of 10.
      int currentMinimum = minimumLengthField.getValue();
      maximumLengthField.setMinimum(Math.max(1,currentMinimum));
    }

    /*** auto format delimiter toggle button */
    else if( src == autoDelimiterBox) {
      onAutoDelimiterToggled();
    }
    /*** user input finished */
    else if(command.equals("ok")) {
      saveAndClose();
    }
    /*** cancel */
    else if(command.equals("cancel")) {
      // Cancel only hides the dialog: valid is left unset and the shared containers are not
      // touched.
      setVisible(false);
    }
  }

  @Override
  public void populate() throws Exception {
    JTabbedPane tabbedPane = new JTabbedPane();
    tabbedPane.add(buildCharacterPanel(), messages.getLabel("patternCharacter") );
    tabbedPane.add(buildPatternPanel(), messages.getLabel("pattern"));
    tabbedPane.add(buildFormattedPanel(), messages.getLabel("formattedPattern") );
    // This tab title is a literal string rather than a label from the resource factory.
    tabbedPane.add(buildVariablePanel(), "Variable");
    addToCenter(tabbedPane, BorderLayout.CENTER);
    pack();
  }

  /**
   * Wires the character tab. The range field's document listener must be attached before the text
   * is cleared, so that clearing already updates the add button.
   */
  private JPanel buildCharacterPanel() {
    /*** character selection */
    characterList.addListSelectionListener(selectionListener);
    // Editable so a range can be typed directly instead of only picked from the predefined types.
    characterCombo.setEditable(true);
    characterCombo.addActionListener(this);
    rangeField.getDocument().addDocumentListener(documentListener);
    // Clears whatever text the editor shows for the combo's initial selection, so the tab opens
    // with an empty range.
    rangeField.setText("");
    addCharacterButton.setEnabled(false);
    editCharacterButton.setEnabled(false);
    removeCharacterButton.setEnabled(false);
    newCharacterButton.addActionListener(this);
    addCharacterButton.addActionListener(this);
    editCharacterButton.addActionListener(this);
    removeCharacterButton.addActionListener(this);

    JLabel listLabel      = new JLabel( messages.getLabel("patternCharacterList") );
    JLabel rangeLabel     = new JLabel( messages.getLabel("character")+":");
    JLabel noteLabel      = new JLabel( messages.getLabel("note")+":");
    // Note that rangeLabel carries the "character" text and sits beside the code selector in row
    // 0. characterLabel carries the "range" text and sits beside the combo in row 1.
    JLabel characterLabel = new JLabel( messages.getLabel("range")+":");

    characterList.addMouseListener(mouseListener);
    JScrollPane patternScrollPane = new JScrollPane(characterList);

    patternScrollPane.setPreferredSize(new Dimension(150,150));
    JPanel patternPanel = new JPanel(new GridBagLayout());
    // The list spans columns 0 to 3 and rows 3 to 7, and takes all spare space. The four character
    // buttons stack in column 4 beside it.
    patternPanel.add(patternScrollPane, new GridBagConstraints(0, 3, 4, 5, 1.0d, 1.0d ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

    patternPanel.add(newCharacterButton, new GridBagConstraints(4, 3, 1, 1, 0.0d, 0.0d ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
    patternPanel.add(addCharacterButton, new GridBagConstraints(4, 4, 1, 1, 0.0d, 0.0d ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));

    patternPanel.add(rangeLabel,     new GridBagConstraints(0, 0, 1, 1, 0.0d, 0.0d ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 12), 0, 0));
    patternPanel.add(characterCombo, new GridBagConstraints(1, 1, 4, 1, 0.0d, 0.0d ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
    patternPanel.add(listLabel,      new GridBagConstraints(0, 2, 2, 1, 0.0d, 0.0d ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
    patternPanel.add(characterLabel, new GridBagConstraints(0, 1, 1, 1, 0.0d, 0.0d ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 12, 12), 0, 0));
    patternPanel.add(characterSelector, new GridBagConstraints(1, 0, 1, 1, 0.0d, 0.0d ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 12), 0, 0));
    patternPanel.add(editCharacterButton, new GridBagConstraints(4, 5, 1, 1, 0.0d, 0.0d ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
    patternPanel.add(removeCharacterButton, new GridBagConstraints(4, 6, 1, 1, 0.0d, 0.0d ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
    patternPanel.add(noteField, new GridBagConstraints(3, 0, 2, 1, 0.0d, 0.0d ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 5, 5), 0, 0));
    patternPanel.add(noteLabel, new GridBagConstraints(2, 0, 1, 1, 0.0d, 0.0d ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 12), 0, 0));
    // addAll appends, so the Vector is emptied first to keep a second build from listing every
    // character twice.
    characters.removeAllElements();
    characters.addAll(PaaBase.getContainer(1));
    characterList.setListData(characters);

    return patternPanel;
  }

  private JPanel buildPatternPanel() {
    // Selection changes enable edit, remove and the move buttons, and the custom renderer draws
    // the entries.
    patternList.addListSelectionListener(selectionListener);
    patternList.setCellRenderer(new PpmListCellRenderer());
    patternNameField.getDocument().addDocumentListener(documentListener);
    patternField.getDocument().addDocumentListener(documentListener);
    // The field gets the same Vector instance, so characters added or removed on the character tab
    // are seen by the pattern field without another call.
    patternField.setCharacters(characters);

    // Every button that needs a selection or typed pattern text starts disabled; the listeners
    // enable them later.
    moveDownButton.setEnabled(false);
    moveUpButton.setEnabled(false);
    addPatternButton.setEnabled(false);
    editPatternButton.setEnabled(false);
    removePatternButton.setEnabled(false);
    newPatternButton.addActionListener(this);
    addPatternButton.addActionListener(this);
    editPatternButton.addActionListener(this);
    removePatternButton.addActionListener(this);
    moveUpButton.addActionListener(this);
    moveDownButton.addActionListener(this);

    patternList.addMouseListener(mouseListener);
    JLabel nameLabel = new JLabel( messages.getLabel("name") + ":");
    JLabel patternLabel = new JLabel( messages.getLabel("pattern") + ":");
    JLabel listLabel = new JLabel( messages.getLabel("patternList"));

    JScrollPane patternScrollPane = new JScrollPane(patternList);

    patternScrollPane.setPreferredSize(new Dimension(150,150));

    JPanel patternPanel = new JPanel(new GridBagLayout());
    patternPanel.add(nameLabel,       new GridBagConstraints(0, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 12), 0, 0));
    patternPanel.add(patternLabel,    new GridBagConstraints(0, 1, 1, 1, 0.0d, 0.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 12, 12), 0, 0));
    patternPanel.add(listLabel        , new GridBagConstraints(0, 2, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 12), 0, 0));
    patternPanel.add(patternNameField , new GridBagConstraints(1, 0, 2, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
    patternPanel.add(patternScrollPane, new GridBagConstraints(0, 3, 2, 6, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    patternPanel.add(newPatternButton , new GridBagConstraints(2, 3, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
    patternPanel.add(addPatternButton , new GridBagConstraints(2, 4, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
    patternPanel.add(editPatternButton, new GridBagConstraints(2, 5, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
    patternPanel.add(patternField     , new GridBagConstraints(1, 1, 2, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
    patternPanel.add(removePatternButton, new GridBagConstraints(2, 6, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 12, 5), 0, 0));
    patternPanel.add(moveUpButton     , new GridBagConstraints(2, 7, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
    patternPanel.add(moveDownButton   , new GridBagConstraints(2, 8, 1, 1, 0.0d, 1.0d, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
    // Rebuilds the working list from Pattern.container. Only Pattern instances are copied, and
    // each one's id is marked as used, so a pattern with id 40 sets usedPatternIds[40].
    patterns.removeAllElements();

    Object entity;
    for(Enumeration e = Pattern.container.elements(); e.hasMoreElements() ;) {
      entity = e.nextElement();
      if(entity instanceof Pattern) {
        patterns.addElement(entity);
        usedPatternIds[((Pattern)entity).getId()] = true;
      }
    }
    // The list model reads the patterns Vector that savePattern, removeSelected and movePattern
    // later change.
    patternList.setListData(patterns);
    
    return patternPanel;
  }

  /**
   * Lays out the formatted pattern tab and loads the existing formatted patterns. It ends by
   * resetting the fields to a fresh entry.
   */
  private JPanel buildFormattedPanel() {
    /* Field name */
    JPanel formattedPanel = new JPanel(new GridBagLayout());

    formattedPanel.add(new JLabel( messages.getLabel("name") + ":"),           new GridBagConstraints( 0, 0, 1, 1, 0.0d, 0.0d ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));
    formattedPanel.add(formattedNameField, new GridBagConstraints( 1, 0, 6, 1, 0.0d, 0.0d ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));

    // The three pattern text fields get a fixed 60 by 48 size so the grid does not shrink them to
    // their content.
    endDelimiterField.setPreferredSize(new Dimension(60,48));
    startDelimiterField.setPreferredSize(new Dimension(60,48));
    dataPatternField.setPreferredSize(new Dimension(60,48));

    // All three fields share the characters Vector, like the pattern field on the pattern tab.
    endDelimiterField.setPatternChars(characters);
    startDelimiterField.setPatternChars(characters);
    dataPatternField.setPatternChars(characters);

    /* Field delimiter */
    formattedPanel.add(new JLabel( messages.getLabel("delimiter") + ":"),  new GridBagConstraints( 0, 3, 1, 1, 0.0d, 0.0d ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 11), 0, 0));

    formattedPanel.add(new JLabel( messages.getLabel("start") + ":"), new GridBagConstraints( 1, 3, 1, 1, 0.0d, 0.0d ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    formattedPanel.add(startDelimiterRadio, new GridBagConstraints( 2, 3, 1, 1, 0.0d, 0.0d ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    formattedPanel.add(startDelimiterField, new GridBagConstraints( 1, 4, 2, 2, 0.0d, 0.0d ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
    startDelimiterRadio.addActionListener(this);

    formattedPanel.add(new JLabel( messages.getLabel("end") + ":"),   new GridBagConstraints( 3, 3, 1, 1, 0.0d, 0.0d ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
    formattedPanel.add(endDelimiterRadio,   new GridBagConstraints( 4, 3, 1, 1, 0.0d, 0.0d ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    formattedPanel.add(endDelimiterField,  new GridBagConstraints( 3, 4, 2, 2, 0.0d, 0.0d ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    endDelimiterRadio.addActionListener(this);

    formattedPanel.add(new JLabel( messages.getLabel("auto") + ":"),   new GridBagConstraints( 5, 3, 1, 1, 0.0d, 0.0d ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 11), 0, 0));
    formattedPanel.add(autoDelimiterBox,   new GridBagConstraints( 6, 3, 1, 1, 0.0d, 0.0d ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    formattedPanel.add(flushDelimiterBox,   new GridBagConstraints( 6, 4, 1, 1, 0.0d, 0.0d ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 11), 0, 0));
    formattedPanel.add(includeDelimiterBox,   new GridBagConstraints( 6, 5, 1, 1, 0.0d, 0.0d ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    // Toggling auto delimiter switches between the two delimiter modes through
    // onAutoDelimiterToggled.
    autoDelimiterBox.addActionListener(this);

    /* Fields with restricttion about contained characters */
    formattedPanel.add(new JLabel( messages.getLabel("dataPattern") + ":"), new GridBagConstraints( 0, 1, 1, 2, 0.0d, 0.0d ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 11), 0, 0));
    formattedPanel.add(dataPatternField, new GridBagConstraints( 1, 1, 2, 2, 0.0d, 1.0d ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));

    /* Field min and max length */
    formattedPanel.add(new JLabel( messages.getLabel("minimumLength") + ":"), new GridBagConstraints( 3, 1, 3, 1, 0.0d, 0.0d ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));
    formattedPanel.add(minimumLengthField, new GridBagConstraints( 6, 1, 1, 1, 0.0d, 0.5d ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));

    JLabel maximum = new JLabel( messages.getLabel("maximumLength") + ":");
    formattedPanel.add(maximumLengthField, new GridBagConstraints( 6, 2, 1, 1, 0.0d, 0.5d ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
    formattedPanel.add(maximum, new GridBagConstraints( 3, 2, 3, 1, 0.0d, 0.0d ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));

    /* formattedPattern entities list */
    formattedPatternList.addListSelectionListener(selectionListener);

    JScrollPane formattedPatternScrollPane = new JScrollPane(formattedPatternList);
    formattedPatternScrollPane.setPreferredSize(new Dimension(150,150));
    formattedPanel.add(new JLabel( messages.getLabel("formattedPatternList")), new GridBagConstraints( 0, 6, 3, 1, 0.0d, 0.0d ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
    formattedPanel.add(formattedPatternScrollPane, new GridBagConstraints( 0, 7, 6, 4, 0.0d, 1.0d ,GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

    formattedPanel.add(newFormattedButton, new GridBagConstraints( 6, 7, 1, 1, 0.0d, 0.0d ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
    formattedPanel.add(addFormattedButton, new GridBagConstraints( 6, 8, 1, 1, 0.0d, 0.0d ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
    formattedPanel.add(editFormattedButton, new GridBagConstraints( 6, 9, 1, 1, 0.0d, 0.0d ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
    formattedPanel.add(removeFormattedButton, new GridBagConstraints( 6, 10, 1, 1, 1.0d, 0.0d ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
    newFormattedButton.addActionListener(this);
    addFormattedButton.addActionListener(this);
    removeFormattedButton.addActionListener(this);
    editFormattedButton.addActionListener(this);
    minimumLengthField.addActionListener(this);
    removeFormattedButton.setEnabled(false);
    editFormattedButton.setEnabled(false);
    // Flush and include only apply to automatic delimiters, so they start disabled while auto is
    // off.
    flushDelimiterBox.setEnabled(false);
    includeDelimiterBox.setEnabled(false);
    formattedPatternList.addListSelectionListener(selectionListener);
    formattedPatternList.addMouseListener(mouseListener);
    formattedNameField.getDocument().addDocumentListener(documentListener);
    formattedPatterns.removeAllElements();
    Object entity;
    // Copies only FormattedPattern instances and marks their ids as used, for the same reason as
    // on the pattern tab.
    for(Enumeration e = FormattedPattern.container.elements(); e.hasMoreElements() ;) {
      entity = e.nextElement();
      if(entity instanceof FormattedPattern) {
        formattedPatterns.addElement(entity);
        usedFormattedIds[((FormattedPattern)entity).getId()] = true;
      }
  
    }
    formattedPatternList.setListData(formattedPatterns);
    // The default name is proposed after the used ids are known, so it names no existing pattern.
    resetFormattedFields();
    
    return formattedPanel;
  }
  
  
  /**
   * Lays out the variable tab and copies the existing variables into the working list.
   */
  private JPanel buildVariablePanel() {
    JPanel variablePanel = new JPanel(new GridBagLayout());
    variablePanel.add(new JLabel( messages.getLabel("name") + ":"),            new GridBagConstraints( 0, 0, 1, 1, 0.0d, 0.0d ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 11), 0, 0));
    variablePanel.add(variableNameField, new GridBagConstraints( 1, 0, 6, 1, 0.0d, 0.0d ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));

    variableList.addListSelectionListener(selectionListener);

    JScrollPane variableScrollPane = new JScrollPane(variableList);
    variableScrollPane.setPreferredSize(new Dimension(150,150));
    variablePanel.add(new JLabel( messages.getLabel("variableList")), new GridBagConstraints( 0, 6, 3, 1, 0.0d, 0.0d ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
    variablePanel.add(variableScrollPane, new GridBagConstraints( 0, 7, 6, 4, 1.0d, 1.0d ,GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

    variablePanel.add(newVariableButton,    new GridBagConstraints( 6, 7, 1, 1, 0.0d, 0.0d ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
    variablePanel.add(addVariableButton,    new GridBagConstraints( 6, 8, 1, 1, 0.0d, 0.0d ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
    variablePanel.add(editVariableButton,   new GridBagConstraints( 6, 9, 1, 1, 0.0d, 0.0d ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
    variablePanel.add(removeVariableButton, new GridBagConstraints( 6,10, 1, 1, 1.0d, 1.0d ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));

    newVariableButton.addActionListener(this);
    addVariableButton.addActionListener(this);
    removeVariableButton.addActionListener(this);
    editVariableButton.addActionListener(this);

    // Add waits for a typed name; edit and remove wait for a selection.
    addVariableButton.setEnabled(false);
    removeVariableButton.setEnabled(false);
    editVariableButton.setEnabled(false);

    variableList.addListSelectionListener(selectionListener);
    variableList.addMouseListener(mouseListener);

    variableNameField.getDocument().addDocumentListener(documentListener);

    variables.removeAllElements();
    Object entity;
    // Copies only PaaVariable instances and marks their ids, so saveVariable can hand out the
    // lowest id that is still free.
    for(Enumeration e = PaaVariable.container.elements(); e.hasMoreElements();) {
      entity = e.nextElement();
      if(entity instanceof PaaVariable) {
        variables.addElement(entity);
        usedVariableIds[((PaaVariable)entity).getId()] = true;
      }
    }
    variableList.setListData(variables);
    
    return variablePanel;
  }

  /**
   * fills range and note from the chosen predefined character type
   */
  private void onCharacterSelected() {
    // When the text typed into the editable combo matches none of its items, the selected index is
    // -1 and nothing is filled in.
    final int index = characterCombo.getSelectedIndex();
    if(index < 0 || index >= characterTypes.length) {
      return;
    }
    // rangeField is the combo's own editor, so the fields are written in a later event-thread
    // task, after the combo has finished handling the current event.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        PatternCharacter selectedType = characterTypes[index];
        noteField.setText(selectedType.getNote());
        rangeField.setText(selectedType.getRangeText());
        if( characters.indexOf(selectedType) == -1) {
          // Moves the code selector to the type's own id only when no equal character is defined
          // yet. For example, id 85 selects index 53, and that selection change relabels the add
          // button through selectedItemChanged.
          characterSelector.setSelectedIndex(selectedType.getId()-32);
        }
      }
    });
  }

  /**
   * Returns a new Vector holding the predefined types in table order. The array is static and
   * never reassigned here, so the null check only guards the loop.
   */
  public static Vector defaultCharacters() {
    Vector list = new Vector();
    if(characterTypes != null) {
      for(int i=0; i<characterTypes.length; i++) {
        list.addElement(characterTypes[i]);
      }
    }
    return list;
  }

  /**
   * Clearing both fields fires removeUpdate, which disables the pattern add button and resets its
   * label for an empty name.
   */
  private void clearPatternFields() {
    patternNameField.setText("");
    patternField.setText("");
  }

  private void savePattern() {
    // The id is 0 until the code below either assigns a free id or copies the id of the entry
    // being replaced.
    Pattern pattern = new Pattern(0,patternField.getText(), patternNameField.getText());
    int position = patterns.indexOf(pattern);
    if(position == -1) {
      // New patterns take the lowest free id from 32 upward; with ids 32 and 33 taken, the new
      // pattern gets 34. If all ids 32 to 255 are taken, nothing is saved and no message is shown.
      int id = findFreeId(usedPatternIds, 32);
      if(id == -1) {
        return;
      }
      usedPatternIds[id] = true;
      pattern.setId(id);
      patterns.add(pattern);
      // The saved pattern is now in the list, so the same button would update it next time.
      addPatternButton.setText( messages.getLabel("update"));
    }
    else {
      // An equal pattern is replaced at its old position and keeps its id, so references by id
      // stay valid.
      Pattern previous = (Pattern)patterns.elementAt(position);
      patterns.remove(position);
      pattern.setId(previous.getId());
      patterns.add(position, pattern);
    }
    patternList.setListData(patterns);
  }

  /**
   * returns the first unused id starting at startAt, or -1 if all are in use
   */
  private int findFreeId(boolean[] usedIds, int startAt) {
    for(int i=startAt;i<usedIds.length; i++) {
      if(!usedIds[i]) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Loads the first selected pattern into the fields. The document listeners then relabel the add
   * button, usually as "update", because the name now matches the loaded entry.
   */
  private void loadPatternIntoFields() {
    int index = patternList.getSelectedIndex();
    if(index == -1) {
      return;
    }
    Pattern pattern = (Pattern)(patterns.elementAt(index));
    patternNameField.setText(pattern.getName());
    patternField.setText(pattern.getPattern());
  }

  /**
   * Shared by the pattern and formatted lists, and runs only after the user confirms. It frees the
   * id of each removed entity in that entity's own table, so the id can be reused.
   */
  private void removeSelected(JList list, Vector container) {
    if( JOptionPane.showConfirmDialog(this, messages.getMessage("removePaaEntity"), messages.getTitle("warning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION ) {
      return;
    }
    int[] indices = list.getSelectedIndices();
    int last = indices.length - 1;
    Object entity;
    // JList returns the selected indices in ascending order, so removal runs from the last one
    // backwards. With [1, 3], removing 1 first would shift the entry at 3 to 2 and the wrong
    // element would be removed.
    for(int i=last; i>=0; i--) {
      entity = container.elementAt(indices[i]);
      if(entity instanceof Pattern) {
        usedPatternIds[((Pattern)entity).getId()] = false;
      }
      else if(entity instanceof FormattedPattern) {
        usedFormattedIds[((FormattedPattern)entity).getId()] = false;
      }
      container.removeElementAt(indices[i]);
    }
    list.setListData(container);
  }

  /**
   * Reached only while the move buttons are enabled, which guarantees one selected row that has a
   * neighbour in the chosen direction.
   */
  private void movePattern(boolean up) {
    int index = patternList.getSelectedIndex();
    Pattern pattern = (Pattern)(patterns.elementAt(index));
    patterns.removeElement(pattern);
    // After the removal, inserting at index + 1 puts the pattern one step lower. For example,
    // moving down from index 1 of three leaves it at index 2.
    index = up ? index -1 : index + 1;
    patterns.insertElementAt(pattern, index);
    // The selection follows the moved pattern, which fires the selection listener again and
    // updates both move buttons for the new position.
    patternList.setSelectedIndex(index);
  }

  /**
   * selects the first character code not yet defined
   */
  private void newCharacter() {
    // Walks the selector from code 32 upward and stops at the first code that has no equal
    // character in the list. If every code is defined, the selection stays where it was.
    int count = characterSelector.getItemCount();
    for(int i=0; i<count; i++) {
      if( ! characters.contains(new PatternCharacter(i+32,"",""))) {
        characterSelector.setSelectedIndex(i);
        break;
      }
    }
    // Clearing the range disables the add button until a range is typed.
    rangeField.setText("");
    noteField.setText("");
  }

  private void saveCharacter() {
    int pos = characterSelector.getSelectedIndex();
    // The character id is the selector index plus 32, so index 0 gives id 32. The range and note
    // are taken from the two text fields.
    PatternCharacter character = new PatternCharacter(pos+32, rangeField.getText(), noteField.getText());
    // A range that PatternCharacter parses to nothing is refused with an error dialog, and nothing
    // is stored.
    if(character.getRange().length == 0) {
      JOptionPane.showMessageDialog(this, messages.getMessage("invalidRange"), messages.getTitle("error"), JOptionPane.ERROR_MESSAGE);
      return;
    }
    int position = characters.indexOf(character);
    // A new id is appended; an existing id is replaced at the same position, so the list order is
    // kept.
    if(position == -1) {
      characters.add(character);
    }
    else {
      characters.remove(position);
      characters.add(position, character);
    }
    addCharacterButton.setText( messages.getLabel("update"));
    characterList.setListData(characters);
  }

  private void loadCharacter() {
    // Loads the first selected character. Setting the selector already fills range and note
    // through selectedItemChanged, and the fields are then set again from the same entry.
    int pos = characterList.getSelectedIndex();
    if(pos != -1) {
      PatternCharacter character = (PatternCharacter)characters.elementAt(pos);;
      characterSelector.setSelectedIndex(character.getId()-32);
      rangeField.setText(character.getRangeText());
      noteField.setText(character.getNote());
    }
  }

  /**
   * Runs only after confirmation. Characters have no id table, because their id comes from the
   * code selector, so only the list entries are removed.
   */
  private void removeCharacters() {
    if( JOptionPane.showConfirmDialog(this, messages.getMessage("removePaaEntity"), messages.getTitle("warning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION ) {
      return;
    }
    int[] pos = characterList.getSelectedIndices();
    if(pos.length != 0) {
      // Removes from the highest selected index down, so the lower indices still point at the
      // right entries.
      for(int i=pos.length-1; i>= 0; i--) {
        characters.remove(pos[i]);
      }
      characterList.setListData(characters);
    }
  }

  private void clearVariableName() {
    variableNameField.setText("");
  }

  private void saveVariable() {
    // A fresh variable with only the trimmed name set serves as the probe. If it matches nothing,
    // the same object is stored.
    PaaVariable variable = new PaaVariable();
    variable.setName(variableNameField.getText().trim());
    int position = variables.indexOf(variable);
    // An entry that equals the probe is renamed in place and keeps its object and id, so no new id
    // is used.
    if(position != -1) {
      PaaVariable previous = (PaaVariable)variables.elementAt(position);
      previous.setName(variable.getName());
    }
    else {
      // A new variable takes the lowest free id from 0 upward. If all 256 ids are used, it is
      // silently not added, though the list is still refreshed.
      int index = 0;
      while(index < usedVariableIds.length) {
        if(usedVariableIds[index] == false) {
          break;
        }
        index++;
      }
      if(index < usedVariableIds.length) {
        variable.setId(index);
        variables.addElement(variable);
        usedVariableIds[index] = true;
      }
    }
    variableList.setListData(variables);
  }

  private void loadVariable() {
    // Loads the first selected variable's name into the name field.
    int index = variableList.getSelectedIndex();
    if(index == -1) {
      return;
    }
    PaaVariable variable = (PaaVariable)(variables.elementAt(index));
    variableNameField.setText(variable.getName());
  }

  /**
   * Runs only after confirmation. It removes from the last selected index backwards and frees each
   * id for reuse.
   */
  private void removeVariables() {
    if( JOptionPane.showConfirmDialog(this, messages.getMessage("removePaaEntity"), messages.getTitle("warning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION ) {
      return;
    }
    int[] indices = variableList.getSelectedIndices();
    int last = indices.length - 1;
    Object entity;
    for(int i=last; i>=0; i--) {
      entity = variables.elementAt(indices[i]);
      usedVariableIds[((PaaVariable)entity).getId()] = false;
      variables.removeElementAt(indices[i]);
    }
    variableList.setListData(variables);
  }

  /**
   * Prepares the tab for a new formatted pattern: no delimiters, auto and its options off, data
   * pattern "*", length 0 to 16. It also proposes a name from the lowest free id.
   */
  private void resetFormattedFields()   {
    startDelimiterRadio.setSelected(false);
    startDelimiterRadio.setEnabled(true);
    endDelimiterRadio.setSelected(false);
    endDelimiterRadio.setEnabled(true);
    autoDelimiterBox.setSelected(false);
    flushDelimiterBox.setSelected(false);
    flushDelimiterBox.setEnabled(false);
    includeDelimiterBox.setSelected(false);
    includeDelimiterBox.setEnabled(false);

    // With ids 0 and 1 used the name becomes "fp2". When all 256 ids are used, findFreeId returns
    // -1 and the name reads "fp-1".
    formattedNameField.setText("fp" + findFreeId(usedFormattedIds, 0));
    startDelimiterField.setText("");
    startDelimiterField.setEnabled(false);

    endDelimiterField.setText("");
    endDelimiterField.setEnabled(false);

    dataPatternField.setText("");
    // replaceSelection inserts "*" at the caret of the just-emptied field, so the field holds
    // exactly that one character.
    dataPatternField.replaceSelection("*");

    // These values match the two spin boxes' initial construction values.
    minimumLengthField.setIntValue(0);
    maximumLengthField.setIntValue(16);
  }

  private void saveFormattedPattern() {
    // Nothing is saved, and no message is shown, when the data pattern is empty. The same holds
    // when auto is off and a selected delimiter radio has an empty field. This guard is what makes
    // the later charAt(0) calls safe from empty text.
    if(dataPatternField.getText().length() == 0 || (!autoDelimiterBox.isSelected()
        && ((startDelimiterRadio.isSelected() && startDelimiterField.getText().length() == 0)
        || (endDelimiterRadio.isSelected() && endDelimiterField.getText().length() == 0)))) {
      return;
    }
    // The probe carries only the name. The code below gives it either a free id or the id of the
    // matching entry, and then fills in its flags and values.
    FormattedPattern pattern = new FormattedPattern(formattedNameField.getText());
    FormattedPattern formattedPattern = null;
    int position = formattedPatterns.indexOf(pattern);
    if(position == -1) {
      // New formatted patterns take ids from 0 upward. If all 256 are taken, the save is dropped
      // silently.
      int id = findFreeId(usedFormattedIds, 0);
      if(id == -1) {
        return;
      }
      usedFormattedIds[id] = true;
      pattern.setId(id);
      formattedPatterns.add(pattern);
      formattedPattern = pattern;
      addFormattedButton.setText( messages.getLabel("update"));
    }
    else {
      // The working list gets a new object with the same id, so the shared container object stays
      // unchanged until OK.
      pattern.setId(((FormattedPattern)formattedPatterns.elementAt(position)).getId());
      formattedPatterns.set(position, pattern);
      formattedPattern = pattern;
    }
    if(formattedPattern == null) {
      return;
    }
    // All flags are rebuilt from the current check boxes and radios, so a flag from an earlier
    // save cannot remain.
    formattedPattern.clearAllFlags();
    // In auto mode only the auto flags are set and no delimiter characters are stored. Manual
    // start and end delimiters apply only while auto is off.
    if(autoDelimiterBox.isSelected()) {
      formattedPattern.setFlag(FormattedPattern.FLAG_AUTO_DELIMITER);
      if(flushDelimiterBox.isSelected()) {
        formattedPattern.setFlag(FormattedPattern.FLAG_FLUSH_AUTO_DELIMITER);
      }
      if(includeDelimiterBox.isSelected()) {
        formattedPattern.setFlag(FormattedPattern.FLAG_INCLUDE_AUTO_DELIMITER);
      }
    }
    else {
      if(startDelimiterRadio.isSelected()) {
        formattedPattern.setFlag(FormattedPattern.FLAG_START_DELIMITER);
        // Only the first character of the field is stored; an empty field is not saved.
        formattedPattern.setStartDelimiter(startDelimiterField.getText().charAt(0));
      }
      if(endDelimiterRadio.isSelected()) {
        formattedPattern.setFlag(FormattedPattern.FLAG_END_DELIMITER);
        formattedPattern.setEndDelimiter(endDelimiterField.getText().charAt(0));
      }
    }

    // The data pattern is one character; resetFormattedFields puts "*" here, and an emptied field
    // is not saved.
    formattedPattern.setDataPattern(dataPatternField.getText().charAt(0));
    // Both lengths are taken as the spin boxes show them. The only link between them is the
    // maximum's floor set in actionPerformed.
    formattedPattern.setMinimumLength(minimumLengthField.getValue());
    formattedPattern.setMaximumLength(maximumLengthField.getValue());

    formattedPatternList.setListData(formattedPatterns);
  }

  /**
   * Mirrors saveFormattedPattern: it writes the stored values back into the fields and sets the
   * enabled state of each control from the flags.
   */
  private void loadFormattedPattern()   {
    int index = formattedPatternList.getSelectedIndex();
    if(index == -1) {
      return;
    }
    FormattedPattern formattedPattern = (FormattedPattern)(formattedPatterns.elementAt(index));
    formattedNameField.setText(formattedPattern.getName());
    // The data pattern is stored as a character code and cast back, so the field always shows
    // exactly one character.
    dataPatternField.setText(""+(char)formattedPattern.getDataPattern());
    minimumLengthField.setIntValue(formattedPattern.getMinimumLength());
    maximumLengthField.setIntValue(formattedPattern.getMaximumLength());

    // Both delimiter fields are cleared first, so a delimiter from the previously loaded entry
    // cannot remain when this entry has none.
    startDelimiterField.setText("");
    endDelimiterField.setText("");

    // Auto mode: the two sub-options become usable and show their flags, while both manual
    // delimiter radios and fields are turned off.
    if(formattedPattern.testFlag(FormattedPattern.FLAG_AUTO_DELIMITER)) {
      autoDelimiterBox.setSelected(true);

      flushDelimiterBox.setEnabled(true);
      includeDelimiterBox.setEnabled(true);

      flushDelimiterBox.setSelected(formattedPattern.testFlag(FormattedPattern.FLAG_FLUSH_AUTO_DELIMITER));
      includeDelimiterBox.setSelected(formattedPattern.testFlag(FormattedPattern.FLAG_INCLUDE_AUTO_DELIMITER));

      endDelimiterRadio.setSelected(false);
      endDelimiterRadio.setEnabled(false);

      startDelimiterRadio.setSelected(false);
      startDelimiterRadio.setEnabled(false);

      startDelimiterField.setEnabled(false);
      endDelimiterField.setEnabled(false);
    }
    else {
      // Manual mode: the radios are usable, the auto sub-options are cleared and disabled, and
      // each delimiter is shown only if its flag is set.
      autoDelimiterBox.setSelected(false);

      startDelimiterRadio.setEnabled(true);
      endDelimiterRadio.setEnabled(true);

      flushDelimiterBox.setEnabled(false);
      includeDelimiterBox.setEnabled(false);
      flushDelimiterBox.setSelected(false);
      includeDelimiterBox.setSelected(false);

      if(formattedPattern.testFlag(FormattedPattern.FLAG_START_DELIMITER)) {
        startDelimiterRadio.setSelected(true);
        startDelimiterField.setEnabled(true);
        startDelimiterField.setText(""+(char)formattedPattern.getStartDelimiter());
      }
      else {
        startDelimiterRadio.setSelected(false);
        startDelimiterField.setEnabled(false);
      }

      if(formattedPattern.testFlag(FormattedPattern.FLAG_END_DELIMITER)) {
        endDelimiterRadio.setSelected(true);
        endDelimiterField.setEnabled(true);
        endDelimiterField.setText(""+(char)formattedPattern.getEndDelimiter());
      }
      else {
        endDelimiterRadio.setSelected(false);
        endDelimiterField.setEnabled(false);
      }
    }
  }

 /**
  * In both directions the manual radios and the sub-options are deselected, so no choice from the
  * other mode carries over. Turning auto on disables the radios and enables flush and include;
  * turning it off does the reverse. Delimiter text is left in place, but the fields are disabled.
  */
 public void onAutoDelimiterToggled() {
   boolean autoIsOn = autoDelimiterBox.isSelected();

   endDelimiterRadio.setSelected(false);
   startDelimiterRadio.setSelected(false);
   startDelimiterField.setEnabled(false);
   endDelimiterField.setEnabled(false);
   startDelimiterRadio.setEnabled(!autoIsOn);
   endDelimiterRadio.setEnabled(!autoIsOn);

   includeDelimiterBox.setEnabled(autoIsOn);
   includeDelimiterBox.setSelected(false);
   flushDelimiterBox.setEnabled(autoIsOn);
   flushDelimiterBox.setSelected(false);
 }

  private void saveAndClose() {
    // Each shared container is emptied and then refilled from its working list. Anything the build
    // loops skipped because it was not of the expected type is therefore not carried over.
    Pattern.container.removeAllElements();
    Pattern.container.addAll(patterns);
    // Characters are written to PatternCharacter.container, while the character tab loaded them
    // from PaaBase.getContainer(1).
    PatternCharacter.container.removeAllElements();
    PatternCharacter.container.addAll(characters);
    FormattedPattern.container.removeAllElements();
    FormattedPattern.container.addAll(formattedPatterns);
    PaaVariable.container.removeAllElements();
    PaaVariable.container.addAll(variables);
    // valid marks the dialog as closed with OK; the cancel path never sets it.
    valid = true;
    setVisible(false);
  }

  /**
   * combo box listing the character codes 0x20..0xFF
   */
  class CharacterComboBox extends JComboBox {

    public CharacterComboBox() {
      for(int i= 32; i<256; i++) {
        // Each item shows the code in hex and the character itself. ISO control codes are shown as
        // a space so the list stays readable.
        addItem( "0x"+HexFormatter.format(i) + ": " + ( Character.isISOControl( (char)i ) ? " " : ""+(char)i ) );
      }
      setKeySelectionManager(new KeySelectionManager() {
        // Typing a key jumps straight to its code instead of matching item text. Keys below 32
        // select index 0, and 'A' (65) selects index 33. Keys from 255 up return -1, which leaves
        // the selection unchanged.
        public int selectionForKey(char aKey,ComboBoxModel aModel) {
          if(aKey < 32) {
            return 0;
          }
          else if(aKey < (char)255) {
            return aKey -32;
          }
          return -1;
        }
      });
    }

    @Override
    protected void selectedItemChanged() {
      super.selectedItemChanged();
      PatternCharacter testCharacter = new PatternCharacter(getSelectedIndex()+32,"","");
      int pos = characters.indexOf(testCharacter);
      if(pos == -1) {
        addCharacterButton.setText( messages.getLabel("add"));
      }
      else {
        PatternCharacter previous = (PatternCharacter)characters.elementAt(pos);
        rangeField.setText(previous.getRangeText());
        noteField.setText(previous.getNote());
        addCharacterButton.setText( messages.getLabel("update"));
      }
    }
  }
}

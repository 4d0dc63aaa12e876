/*
 * Holds the search term, its history and the search options (ignore case, direction, scope and
 * origin) as Swing components that outlive any one dialog. showDialog builds a fresh SearchDialog
 * around these shared components and shows it; if the result is valid, it adds the term to a
 * history of at most MAX_HISTORY entries. The history combo edits through SearchEditor, so typing
 * or picking in it goes straight into textField, which getText reads. The option getters and
 * setters work on radio buttons grouped in pairs, so one choice per pair is always selected.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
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

import com.dalvivik.pma.dialogs.BaseDialog;
import com.dalvivik.pma.dialogs.WindowLocator;
import com.dalvivik.pma.util.MessageBundle;

public class SearchPanel {

  /**
   * Upper bound on history entries; showDialog drops the oldest item once it is exceeded.
   */
  static final int MAX_HISTORY = 10;

  final public static int OPTION_OFF = 0;
  final public static int OPTION_ON  = 1;

  /**
   * Shared by the panel's own labels and by SearchDialog, which takes this same bundle.
   */
  private static MessageBundle messages =
      new MessageBundle('e', "com.dalvivik.pma.resources.Maint");

  private JCheckBox ignoreCaseBox   = new JCheckBox(messages.getString("ignorecase"));
  TextInputField    textField       = new TextInputField();
  private JComboBox historyCombo    = new JComboBox();
  private JRadioButton forwardButton    = new JRadioButton(messages.getString("forward"), true);
  private JRadioButton backwardButton   = new JRadioButton(messages.getString("backward"), false);
  private JRadioButton globalButton     = new JRadioButton(messages.getString("global"), true);
  private JRadioButton selectedTextButton = new JRadioButton(messages.getString("selectedText"), false);
  private JRadioButton fromCursorButton = new JRadioButton(messages.getString("fromCursor"), true);
  private JRadioButton entireScopeButton = new JRadioButton(messages.getString("entireScope"), false);

  private ButtonGroup directionGroup    = new ButtonGroup();
  private ButtonGroup scopeGroup        = new ButtonGroup();
  private ButtonGroup originGroup       = new ButtonGroup();


  public SearchPanel() {
    historyCombo.setEditable(true);
    // With this editor the combo's editing field is textField itself, so a term picked from the
    // history lands in the field that the dialog checks and getText returns.
    historyCombo.setEditor(new SearchEditor());

    // Each group makes its pair mutually exclusive, so selecting one button deselects the other.
    directionGroup.add(forwardButton);
    directionGroup.add(backwardButton);
    scopeGroup.add(globalButton);
    scopeGroup.add(selectedTextButton);
    originGroup.add(fromCursorButton);
    originGroup.add(entireScopeButton);

    ignoreCaseBox.setMnemonic(messages.getMnemonic("ignorecase"));
    forwardButton.setMnemonic(messages.getMnemonic("forward"));
    backwardButton.setMnemonic(messages.getMnemonic("backward"));
    globalButton.setMnemonic(messages.getMnemonic("global"));
    selectedTextButton.setMnemonic(messages.getMnemonic("selectedText"));
    fromCursorButton.setMnemonic(messages.getMnemonic("fromCursor"));
    entireScopeButton.setMnemonic(messages.getMnemonic("entireScope"));
  }


  public String getText() {
    return textField.getText();
  }

  public void setText(String term) {
    textField.setText(term);
  }

  public boolean isBackward() {
    return backwardButton.isSelected();
  }

  public void setBackward(boolean backward) {
    // Both buttons are set so the pair stays consistent whichever value is passed.
    backwardButton.setSelected(backward);
    forwardButton.setSelected(!backward);
  }

  public boolean isIgnoreCase() {
    return ignoreCaseBox.isSelected();
  }

  public void setIgnoreCase(boolean chk) {
    ignoreCaseBox.setSelected(chk);
  }

  public void setGlobalScope(boolean global) {
    // Global scope selects the global button and disables the selected-text option; otherwise the
    // selected-text button is enabled and selected, and its group then turns global off.
    if (global) {
      globalButton.setSelected(true);
      selectedTextButton.setEnabled(false);
    }
    else {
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


  public boolean showDialog(JFrame frame) {
    // A new dialog is made on each call, but it lays out this panel's own components, so their
    // state carries over from one search to the next.
    SearchDialog dlg = new SearchDialog(this, frame);

    dlg.setVisible(true);

    // The dialog's isValid result decides the outcome; actionPerformed sets valid only when OK is
    // pressed with text present.
    boolean ok = dlg.isValid();

    if (ok) {
      String find = textField.getText();

      // add the search term to the history unless it is already there
      int n = historyCombo.getItemCount();
      boolean entryFound = false;

      // Exact, case-sensitive match that stops at the first hit, so "abc" is still added when only
      // "ABC" is present.
      for (int i = 0; i < n && !entryFound; ++i) {
        if (historyCombo.getItemAt(i).equals(find)) {
          entryFound = true; // term already in history
        }
      }
      if (!entryFound) {
        historyCombo.addItem(find);
      }

      // restrict if necessary
      n = historyCombo.getItemCount();
      // Only one entry is removed per call, which is enough because at most one item is added per
      // call; for example 11 entries drop back to 10. The removed entry is the first item, which is
      // the oldest one in the history.
      if (n > MAX_HISTORY) {
        historyCombo.removeItemAt(0);
      }
    }
    return ok;
  }


//----------------------------------------------------------------------------
//  SearchDialog
//----------------------------------------------------------------------------
  static class SearchDialog extends BaseDialog {

    final SearchPanel searchPanel;
    /**
     * Letter that, pressed with Alt, moves focus to the search field; it is read from the
     * dataToFind entry in the constructor.
     */
    char mnemonic;
    MessageBundle messages;

//----------------------------------------------------------------------------
    private SearchDialog(SearchPanel searchPanel, JFrame parent) {
      super(parent);
      this.searchPanel = searchPanel;
      this.messages = SearchPanel.messages;

      mnemonic = messages.getMnemonic("dataToFind");
      setTitle(messages.getTitle("searchDialog"));
      // OK starts enabled only if the field already holds text, such as a term left from the
      // previous search.
      setButtonEnabled("ok", searchPanel.textField.getText().length() > 0);

      searchPanel.textField.addKeyListener(new KeyAdapter() {
        // Rechecked after every key release, so clearing the field disables the default button and
        // typing enables it again.
        public void keyReleased(KeyEvent e) {
          boolean textEntered = searchPanel.textField.getText().length() > 0;
          getDefaultButton().setEnabled(textEntered);
        }
      });
      searchPanel.textField.addKeyListener(keyListener);
    }


//----------------------------------------------------------------------------
    public void processKeyEvent(KeyEvent e) {
      char keyChar = e.getKeyChar();

      // The comparison ignores case, so with mnemonic 'x' both Alt+x and Alt+X focus the field;
      // all other keys go to the base dialog.
      if (e.isAltDown() && Character.toUpperCase(keyChar) == Character.toUpperCase(mnemonic)) {
        searchPanel.textField.requestFocus();
      }
      else {
        super.processKeyEvent(e);
      }
    }

//----------------------------------------------------------------------------
    public void buildContent() throws Exception {
      JPanel optionsPanel = new JPanel(new GridBagLayout());
      optionsPanel.setBorder(new TitledBorder(messages.getString("options")));
      optionsPanel.add(searchPanel.ignoreCaseBox,
          new GridBagConstraintsCreator(0,1,1,1, 1.0,1.0, GridBagConstraints.NORTHWEST,
              GridBagConstraints.HORIZONTAL,
              new Insets(0,5,0,5), 0,0));

      JPanel dirPanel = new JPanel(new GridBagLayout());
      dirPanel.setBorder(new TitledBorder(messages.getString("direction")));
      dirPanel.add(searchPanel.forwardButton,
          new GridBagConstraintsCreator(0,0,1,1, 0.0,0.0, GridBagConstraints.NORTHWEST,
              GridBagConstraints.HORIZONTAL,
              new Insets(0,5,0,5), 0,0));
      // The second button gets weight 1.0 so the spare space falls below it and both buttons stay
      // at the top of the panel; the other option panels do the same.
      dirPanel.add(searchPanel.backwardButton,
          new GridBagConstraintsCreator(0,1,1,1, 1.0,1.0, GridBagConstraints.NORTHWEST,
              GridBagConstraints.HORIZONTAL,
              new Insets(0,5,0,0), 0,0));

      JPanel scopePanel = new JPanel(new GridBagLayout());
      scopePanel.setBorder(new TitledBorder(messages.getString("scope")));
      scopePanel.add(searchPanel.globalButton,
          new GridBagConstraintsCreator(0,0,1,1, 0.0,0.0, GridBagConstraints.NORTHWEST,
              GridBagConstraints.HORIZONTAL,
              new Insets(0,5,0,5), 0,0));
      scopePanel.add(searchPanel.selectedTextButton,
          new GridBagConstraintsCreator(0,1,1,1, 1.0,1.0, GridBagConstraints.NORTHWEST,
              GridBagConstraints.HORIZONTAL,
              new Insets(0,5,0,5), 0,0));

      JPanel originPanel = new JPanel(new GridBagLayout());
      originPanel.setBorder(new TitledBorder(messages.getString("origin")));
      originPanel.add(searchPanel.fromCursorButton,
          new GridBagConstraintsCreator(0,0,1,1, 0.0,0.0, GridBagConstraints.NORTHWEST,
              GridBagConstraints.HORIZONTAL,
              new Insets(0,5,0,5), 0,0));
      originPanel.add(searchPanel.entireScopeButton,
          new GridBagConstraintsCreator(0,1,1,1, 1.0,1.0, GridBagConstraints.NORTHWEST,
              GridBagConstraints.HORIZONTAL,
              new Insets(0,5,0,5), 0,0));


      JLabel l = new JLabel(messages.getString("dataToFind"));
      l.setDisplayedMnemonic(messages.getMnemonic("dataToFind"));

      // Outer grid: the label and the history combo each span both columns in rows 0 and 1,
      // options and direction share row 2 with 70 px of extra width each, and scope and origin
      // share row 3.
      JPanel optionsPredefPanel = new JPanel(new GridBagLayout());
      optionsPredefPanel.setBorder(new EtchedBorder());

      optionsPredefPanel.add(l,
          new GridBagConstraintsCreator(0,0,2,1, 1.0,1.0, GridBagConstraints.WEST,
              GridBagConstraints.BOTH,
              new Insets(5,5,0,5), 0,0));
      optionsPredefPanel.add(searchPanel.historyCombo,
          new GridBagConstraintsCreator(0,1,2,1, 1.0,1.0, GridBagConstraints.CENTER,
              GridBagConstraints.BOTH,
              new Insets(5,5,0,5), 0,0));

      optionsPredefPanel.add(optionsPanel,
          new GridBagConstraintsCreator(0,2,1,1, 0.0,1.0, GridBagConstraints.CENTER,
              GridBagConstraints.BOTH,
              new Insets(5,5,0,0), 70,0));
      optionsPredefPanel.add(dirPanel,
          new GridBagConstraintsCreator(1,2,1,1, 0.0,1.0, GridBagConstraints.CENTER,
              GridBagConstraints.BOTH,
              new Insets(5,5,0,5), 70,0));
      optionsPredefPanel.add(scopePanel,
          new GridBagConstraintsCreator(0,3,1,1, 0.0,1.0, GridBagConstraints.CENTER,
              GridBagConstraints.BOTH,
              new Insets(5,5,5,0), 0,0));
      optionsPredefPanel.add(originPanel,
          new GridBagConstraintsCreator(1,3,1,1, 0.0,1.0, GridBagConstraints.CENTER,
              GridBagConstraints.BOTH,
              new Insets(5,5,5,5), 0,0));

      addContent(optionsPredefPanel, BorderLayout.CENTER);
      // Packing before centering fixes the final size, so the centering uses the real dimensions.
      pack();
      setResizable(false);
      WindowLocator.centerOnContainer(getParent(), this);
    }


//----------------------------------------------------------------------------
    public void setVisible(boolean show) {
      if (show) {
        // Selecting the previous term when the dialog opens lets typing replace it at once.
        searchPanel.textField.selectAll();
      }
      super.setVisible(show);
    }


//----------------------------------------------------------------------------
    public void actionPerformed(ActionEvent e) {
      // Only OK with a non-empty term sets valid; any other command just hides the dialog.
      if (e.getActionCommand().equals("ok")) {
        if (searchPanel.textField.getText().length() > 0) {
          valid = true;
        }
      }
      setVisible(false);
    }


  } // SearchDialog


//----------------------------------------------------------------------------
//  SearchEditor
//----------------------------------------------------------------------------
  private class SearchEditor implements ComboBoxEditor {


    public Component getEditorComponent() {
      return textField;
    }

    public void setItem(Object anObject) {
      // A null item shows an empty field.
      textField.setText((anObject != null) ? anObject.toString() : "");
    }

    public Object getItem() {
      // Returns the live text, so the combo's edited value is whatever is currently typed rather
      // than a stored item.
      return textField.getText();
    }

    public void selectAll() {
      // Focus is requested before selecting, so the selection shows and the next keystroke
      // replaces it.
      textField.requestFocus();
      textField.selectAll();
    }

    public void addActionListener(ActionListener l) {
      // Listeners the combo registers on its editor are attached to textField, so pressing Enter
      // in the field fires them.
      textField.addActionListener(l);
    }

    public void removeActionListener(ActionListener l) {
      textField.removeActionListener(l);
    }

  } // SearchEditor

} // SearchPanel

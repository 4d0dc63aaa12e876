package com.dalvivik.pma.cst;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.cfg.NumberSpinner;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel for editing a single CST entry: an input field, an optional auxiliary
 * input field, an output field, a mode selector, a count spinner and a once flag.
 **/

public class CommandPanel
    extends JPanel
    implements ActionListener, AttributeListener {

  /** Resource file. */
  private MessageBundle resources = new MessageBundle('e',
      "com.dalvivik.pma.resources.CstManager");

  /**
   * Static, so one vector is shared by every CommandPanel.
   */
  public static Vector itemList = new Vector();

  /** Input Field: Primary pattern. */
  protected CodeField primaryField = new CodeField(0);
  /** Input Field: Extension to primary field for mode 3 or 4. */
  protected CodeField auxiliaryField = new CodeField(2);
  /** Output Field. */
  protected CodeField secondaryField = new CodeField(1);
  /** Combo box that stores a list of the modes. */
  public JComboBox modeCombo = new JComboBox();
  /** Keeps track of the currently selected mode. */
  protected static int currentMode = 0;
  /** Keeps track of the currently selected states of the special function flags. */
  protected static int currentFlags = 0;

  /** Number spinner that allows one to easily change the count value of codes using
      a suitable gui component. */
  protected NumberSpinner countSpinner = new NumberSpinner(1, 1, 999999);
  /** Check box that allows one to easily toggle on/off the once flag. */
  private JCheckBox onceCheckBox = new JCheckBox(resources.getLabel("once"));

  /** Split pane holding the primary and auxiliary input fields. */
  private JSplitPane splitPane = new JSplitPane();
  /** Title labels */
  private JLabel outputTitleLabel = new JLabel(resources.getLabel("output") +
                                               ":");
  private JLabel inputTitleLabel = new JLabel(resources.getLabel("input") + ":");
  private JLabel modeTitleLabel = new JLabel(resources.getLabel("mode") + ":");
  private JLabel countTitleLabel = new JLabel(resources.getLabel("count") + ":");

  /** Holds a reference to the last focused component. */
  private Component lastFocused = null;
  /** Maps combo box indexes to modes and modes to combo box indexes. */
  private int[] modeIndexMap = {
      0, 1, 2, 3, 4, 6, 5, 7, 8, 9, 10,
  };

  /** Event handler to keep a reference to the last focused component. */
  private FocusListener focusListener = new FocusListener() {
    // Only focus loss is recorded; gaining focus changes nothing.
    public void focusGained(FocusEvent e) {}

    public void focusLost(FocusEvent e) {
      // Recorded on loss, so when the combo or check box takes focus the field that just left is
      // remembered and refocused by actionPerformed.
      lastFocused = e.getComponent();
    }
  };
  /**
   * Combo index restored when mode 10 is refused; updated when changeMode accepts a mode or a
   * command is loaded.
   */
  int lastModeIndex = 0;

  /**
   * Constructor.
   */
  public CommandPanel() {
    super();
    addFocusListenerToFields(focusListener);
    // Spinner actions match no branch in actionPerformed and only trigger the refocus.
    countSpinner.addActionListener(this);
    try {
      // Build errors are printed and swallowed, leaving a possibly partial panel.
      buildUi();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Adds a new listener of type <code>CaretListener</code> to the three panels.
   */
  public void addCaretListenerToFields(CaretListener l) {
    primaryField.addCaretListener(l);
    secondaryField.addCaretListener(l);
    auxiliaryField.addCaretListener(l);
  }

  /**
   * Adds a new listener of type <code>FocusListener</code> to the three panels.
   */
  public void addFocusListenerToFields(FocusListener l) {
    primaryField.addFocusListener(l);
    secondaryField.addFocusListener(l);
    auxiliaryField.addFocusListener(l);
  }

  /**
   * Builds the user interface.
   * @throws Exception Any error that may occure.
   */
  private void buildUi() throws Exception {
    setLayout(new GridBagLayout());

    // Setup primary and auxiliary fields; the primary field gets 70% of the width
    splitPane.setBorder(null);
    splitPane.setLeftComponent(primaryField);
    splitPane.setRightComponent(auxiliaryField);
    splitPane.setResizeWeight(0.7);
    // Zero until an auxiliary field is shown, when updateAuxiliaryVisibility sets it to 2.
    splitPane.setDividerSize(0);

    Container contPanel = new JPanel(new GridBagLayout());
    contPanel.add(onceCheckBox,
                  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(0, 5, 0, 0), 0, 0));
    contPanel.add(inputTitleLabel,
                  new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                         GridBagConstraints.SOUTHWEST,
                                         GridBagConstraints.NONE,
                                         new Insets(0, 0, 0, 0), 0, 0));
    contPanel.add(modeTitleLabel,
                  new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0,
                                         GridBagConstraints.SOUTHWEST,
                                         GridBagConstraints.NONE,
                                         new Insets(0, 5, 0, 0), 0, 0));
    // Spans rows 1 and 2 so the mode label and combo stack to the left of the input.
    contPanel.add(splitPane,
                  new GridBagConstraints(1, 1, 1, 2, 1.0, 1.0,
                                         GridBagConstraints.CENTER,
                                         GridBagConstraints.HORIZONTAL,
                                         new Insets(0, 0, 0, 0), 0, 0));
    contPanel.add(modeCombo,
                  new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                                         GridBagConstraints.CENTER,
                                         GridBagConstraints.HORIZONTAL,
                                         new Insets(0, 5, 0, 12), 0, 0));
    contPanel.add(outputTitleLabel,
                  new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
                                         GridBagConstraints.SOUTHWEST,
                                         GridBagConstraints.NONE,
                                         new Insets(0, 0, 0, 0), 0, 0));
    contPanel.add(countTitleLabel,
                  new GridBagConstraints(0, 3, 1, 1, 0.0, 1.0,
                                         GridBagConstraints.SOUTHWEST,
                                         GridBagConstraints.NONE,
                                         new Insets(5, 5, 0, 0), 0, 0));
    contPanel.add(countSpinner,
                  new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
                                         GridBagConstraints.NORTHWEST,
                                         GridBagConstraints.HORIZONTAL,
                                         new Insets(0, 5, 0, 12), 0, 0));
    contPanel.add(secondaryField,
                  new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0,
                                         GridBagConstraints.NORTH,
                                         GridBagConstraints.HORIZONTAL,
                                         new Insets(0, 0, 0, 0), 0, 0));
    add(contPanel,
        new GridBagConstraintsCreator(1, 0, 1, 1, 1, 1,
                            GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH,
                            new Insets(0, 0, 0, 0), 0, 0));

    // The listener is attached before the items are loaded, so adding the first item selects it
    // and reaches changeMode with mode 0.
    modeCombo.addActionListener(this);
    onceCheckBox.addActionListener(this);
    primaryField.addAttributeListener(this);

    secondaryField.setPopupEnabled(false);

    // Enabled only when a repeat count marker is typed in mode 3 or 4.
    countSpinner.setEnabled(false);

    // Load the mode combo box with the mode names
    for (int i = 0; i < modeIndexMap.length; i++) {
      // Item i shows the name of mode modeIndexMap[i], so index 5 names mode 6 and index 6 names
      // mode 5.
      modeCombo.addItem(ControlSequence.MODE_NAMES[modeIndexMap[i]]);
    }

  }

  /**
   * Constructs a control sequence representing the combination of characters currently
   * entered in the command panel.
   * @return The command sequence representing the currently selected code.
   */
  public ControlSequence buildCommand() {
    // Get input and output patterns
    String input = primaryField.getText();
    String output = secondaryField.getText();

    // Modify field content depending on given mode
    switch (currentMode) {
      case 1:
        // Mode 1 drops the output text; updateSecondaryFieldState also disables that field.
        output = "";
        break;
      case 10:
        // Mode 10 prefixes a NUL character: "AB" becomes "\0AB".
        output = '\0' + output;
        break;
      case 3:
      case 4:

        // Auxiliary field shown? Append its text to the input
        if (auxiliaryField.isVisible()) {
          char[] modifier = auxiliaryField.getText().toCharArray();
          if (modifier.length > 0) {
            // Marks where the auxiliary part starts, which loadSplitCommand finds by this 0x2000
            // bit; 'A' (0x0041) becomes 0x2041. Empty auxiliary text adds nothing.
            modifier[0] |= CstConstants.CONST_FLAG_2000;
            input += new String(modifier);
          }
        }
        else {
          // Count spinner enabled? Prefix the count to the output
          if (countSpinner.isEnabled() == true) {
            // Retrieve the times value from the spinner
            int timesVal = countSpinner.readValue();
            // The count is used only while the auxiliary field is hidden and the spinner is
            // enabled.
            String timesStr = Integer.toString(timesVal);
            // Pad the string on the left and append
            String t = "000000";
            // Left pad to six digits: 42 becomes "000042". The spinner maximum 999999 keeps the
            // length at most six, so the substring end is never negative.
            t = t.substring(0, 6 - timesStr.length()) + timesStr;
            // Append to output string
            output = t + output;
          }
        }
        break;
    }

    // Construct and return the new command
    return new ControlSequence(input, (short) (currentMode | currentFlags),
                               output);
  }

  /**
   * Loads the command panel with the data for the given control code.
   * @param code The control sequence to load.
   */
  public void loadCommand(ControlSequence code) {
    ControlSequence clone = (ControlSequence) code.clone();
    // These are static, so loading a command here sets the mode and flags every CommandPanel
    // builds with.
    currentMode = code.getMode();
    currentFlags = code.getFlags();
    boolean isOnce = (currentFlags & CstConstants.CONST_FLAG_ONCE) > 0;
    onceCheckBox.setSelected(isOnce);
    // currentMode is set first, so any action this selection fires reaches changeMode with an
    // unchanged mode and does nothing; the mode 10 protocol check and setMode calls are skipped.
    // The map only swaps 5 and 6, so it is its own inverse; a mode above 10 throws
    // ArrayIndexOutOfBoundsException.
    modeCombo.setSelectedIndex(modeIndexMap[currentMode]);
    lastModeIndex = modeCombo.getSelectedIndex();
    // Reset so a command without a count shows the minimum.
    countSpinner.setValue2(countSpinner.getMinimum());

    // Modes 3 and 4 are split into primary, auxiliary and secondary,
    // with an optional count; this takes more effort
    if (currentMode == 3 ||
        currentMode == 4) {
      loadSplitCommand(clone);
    }
    else {
      primaryField.setTextForMode(clone.getInputString(true), currentMode);
      secondaryField.setTextForMode(clone.getOutputString(true), currentMode);
      // Non-split modes hide the auxiliary field and remove it from the split pane.
      auxiliaryField.setVisible(false);
      auxiliaryField.setText("");
      countSpinner.setEnabled(false);
      splitPane.setRightComponent(null);
      splitPane.setDividerSize(0);
      splitPane.revalidate();
    }
    // Is the output field disabled?
    updateSecondaryFieldState();
    primaryField.requestFocus();
  }

  /**
   * Loads the panel for a mode that uses a split display
   * and optional count value for the secondary field.
   * @param code The control sequence to load.
   */
  private void loadSplitCommand(ControlSequence code) {
    String input = code.getInputString(true);
    String allowTimesStr;
    String output = code.getOutputString(true);
    String allowDelayStr = "";

    // Scan the input codes for the first marker that splits the input
    // into an auxiliary part, or that marks a count at the start of the output

    char[] inputChars = input.toCharArray();
    char[] outputChars = output.toCharArray();

    boolean bFound2ndLT = false;

    // Search the input string for the special characters
    for (int i = 0; i < inputChars.length; i++) {
      // Which codes do we have?
      int code_test = ( (inputChars[i] & 0xff00) >> 8);
      // First marker found?
      if (bFound2ndLT == false && (code_test & CstConstants.CONST_SUB_2) != 0) {
        // The first marked character only arms the split; it stays in the input and the scan moves
        // on.
        bFound2ndLT = true;
        continue;
      }

      // After the first marker, this code starts the auxiliary part
      if (bFound2ndLT == true && (code_test & CstConstants.CONST_BIT_32) != 0) {

        // Split the input string at this position
        allowDelayStr = new String(inputChars, i,
                                   inputChars.length - i);
        // The auxiliary text starts at the marked character, which keeps its 0x2000 bit.
        input = new String(inputChars, 0, i);
        break;
      }

      // Repeat count character?
      if ( (code_test & CstConstants.CONST_SUB_8) != 0) {

        // Take the count from the start of the output string
        int extractNumbers = outputChars.length > 6 ? 6 : outputChars.length;
        // Up to six leading output characters are parsed as the count: "000042XY" gives 42 and
        // output "XY". Non-digits or an empty output throw NumberFormatException.
        allowTimesStr = output.substring(0, extractNumbers);
        countSpinner.setValue2(Integer.parseInt(allowTimesStr));
        output = output.substring(extractNumbers, output.length());
        break;
      }
    }

    primaryField.setTextForMode(input, currentMode);
    secondaryField.setTextForMode(output, currentMode);
    // Empty when no split was found.
    auxiliaryField.setTextForMode(allowDelayStr, currentMode);
  }

  /**
   * Updates the secondary field to be either enabled or disabled depending on the
   * current mode.
   */
  private void updateSecondaryFieldState() {
    // Field disabled?
    boolean disabledMode = (currentMode == 1 ||
                            currentMode == 8 ||
                            currentMode == 7 ||
                            currentMode == 9);
    // Modes 1, 7, 8 and 9 have no output, so the field is disabled and cleared.
    if (disabledMode == true) {
      secondaryField.setEnabled(false);
      secondaryField.setTextForMode("", currentMode);
    }
    else {
      secondaryField.setEnabled(true);
    }
  }

  /**
   * Notify all listeners that have registered interest for
   * notification on this event type.
   */
  protected void fireStateChanged(Object source) {

    // The list holds class and listener pairs, so the loop steps by 2 from the last pair down,
    // creating a new event for each matching listener.
    Object[] listeners = listenerList.getListenerList();
    // Process the listeners last to first, notifying
    // those that are interested in this event
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == ChangeListener.class) {
        ( (ChangeListener) listeners[i + 1]).stateChanged(new ChangeEvent(source));
      }
    } // for i
  }

  /**
   * Places the keyboard focus on the given field.
   * @param field The name of the field to focus.
   *  I = input
   *  O = output
   */
  public void focusField(char field) {
    // Input?
    if (field == 'I') {
      primaryField.requestFocus();
    }

    // Output?
    else if (field == 'O') {
      secondaryField.requestFocus();
    }
  }

  /**
   * Implementation of the AttributeListener interface.
   */
  public void attributesChanged(PatternEvent event) {
    Object source = event.getSource();
    int ID = event.getID();
    // Events 0 and 1 are honoured only from the primary field; event 4 is taken from any source.
    switch (ID) {
      case 0:
        if (event.getSource() == primaryField) {
          updateAuxiliaryVisibility(event);
        }
        break;
      case 1:
        if (event.getSource() == primaryField) {
          clearAuxiliaryField(event);
        }
        break;
      case 2:
        onItemsChanged(event);
        break;
      case 3:
        onIndexMapChanged(event);
        break;
      case 4:
        secondaryField.setSecondaryItems( (Vector) event.getData());
        break;
    }
    // Runs for every event, including IDs not handled above.
    revalidate();
    repaint();
  }

  /**
   * Hides the auxiliary field and disables the count spinner.
   * @param event The pattern event.
   */
  private void clearAuxiliaryField(PatternEvent event) {
    // The text is kept; buildCommand ignores it while the field is hidden.
    auxiliaryField.setVisible(false);
    countSpinner.setEnabled(false);
    splitPane.setRightComponent(null);
    splitPane.setDividerSize(0);
    splitPane.revalidate();
  }

  /**
   * Updates the visibility of the auxiliary field depending on what is typed in the primary field.
   * @param event The pattern event.
   */
  private void updateAuxiliaryVisibility(PatternEvent event) {
    // Only modes 3 and 4 react; other modes ignore the event.
    switch (currentMode) {
      case 3:
      case 4: {

        // Determine if the last code entry that is being typed
        // has signalled that an auxiliary field should be shown
        int code = ( (Integer) event.getData()).intValue();
        boolean wasAuxVisible = auxiliaryField.isVisible();
        // -1 carries no code, so the field and the spinner are both turned off.
        if (code != -1) {
          int code_test = ( (code & 0xff00) >> 8);
          // The split marker takes precedence over the count marker: 0x0A41 has high byte 0x0A and
          // shows the auxiliary field.
          if ( (code_test & CstConstants.CONST_SUB_2) > 0) {
            // Show auxiliary field
            auxiliaryField.setVisible(true);
            countSpinner.setEnabled(false);
          }
          else if ( (code_test & CstConstants.CONST_SUB_8) > 0) {
            // Repeat count flag entered, enable spinner and hide auxiliary field
            auxiliaryField.setVisible(false);
            countSpinner.setEnabled(true);
          }
          else {
            // No - hide auxiliary field
            auxiliaryField.setVisible(false);
            countSpinner.setEnabled(false);
          }
        }
        else {
          auxiliaryField.setVisible(false);
          countSpinner.setEnabled(false);
        }
        // The split pane is rebuilt only when visibility flips, so typing does not reset the
        // divider on each keystroke.
        if (wasAuxVisible != auxiliaryField.isVisible()) {
          splitPane.setDividerSize(auxiliaryField.isVisible() ? 2 : 0);
          splitPane.setRightComponent(auxiliaryField.isVisible() ?
                                      auxiliaryField : null);
          splitPane.revalidate();
          // Reapplies the 70 to 30 split once the right component changes.
          splitPane.setDividerLocation(0.7);
        }
      }
    }
  }

  /**
   * Passes the items from the primary field on to the secondary field.
   */
  private void onItemsChanged(PatternEvent event) {
    if (event.getSource() == primaryField) {
      secondaryField.setItems( (Vector) event.getData());
    }
  }

  /**
   * Gets the index map from the primary panel and makes it available
   * to the secondary panel.
   */
  private void onIndexMapChanged(PatternEvent event) {
    if (event.getSource() == primaryField) {
      secondaryField.setIndexMap( (int[]) event.getData());
    }
  }

  /**
   * Changes the current mode to the one specified. The text will not change, but the
   * character set offset will.
   * @param newMode The mode to set as current.
   */
  private void changeMode(int newMode) {

    // Has mode changed?
    if (newMode != currentMode) {

      // Mode 10 can not be selected if no protocol is defined
      if (newMode == 10 &&
          CstManager.protocols.size() == 0) {
        JOptionPane.showMessageDialog(getParent(),
                                      resources.getMessage("noProtocolDefined"),
                                      resources.getTitle("error"),
                                      JOptionPane.ERROR_MESSAGE);
        // Reselecting the old index fires this listener again with the mode at that index.
        modeCombo.setSelectedIndex(lastModeIndex);
        return;
      }

      // Set the new mode
      lastModeIndex = modeCombo.getSelectedIndex();
      currentMode = newMode;
      // Only the field modes change; their text stays.
      primaryField.setMode(currentMode);
      secondaryField.setMode(currentMode);
      auxiliaryField.setMode(currentMode);

      // Check the state of the secondary field
      updateSecondaryFieldState();
    }
  }

  /**
   * Handles mode combo box and once check box actions, then restores the focus.
   */
  public void actionPerformed(ActionEvent event) {
    Object source = event.getSource();
    if (source == modeCombo) {
      // Combo index is turned into a mode through the same map.
      changeMode(modeIndexMap[modeCombo.getSelectedIndex()]);
    }
    else if (source == onceCheckBox) {
      boolean isOnceSet = ( (JCheckBox) source).isSelected();
      if (isOnceSet == true) {
        currentFlags |= CstConstants.CONST_FLAG_ONCE;
      }
      else {
        currentFlags &= ~CstConstants.CONST_FLAG_ONCE;
      }
    }
    // Nothing is refocused until some field has lost focus at least once.
    if (lastFocused != null) {
      if (lastFocused.isVisible() == true && lastFocused.isEnabled() == true) {

        // Components may get hidden or disabled - only refocus a usable one
        lastFocused.requestFocus();
      }
      else {
        // A hidden or disabled last field falls back to the primary field.
        primaryField.requestFocus();
      }
    }
  }

}

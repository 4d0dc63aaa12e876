/*
 * A Swing dialog for defining a list of timers. The user fills in a name, repeat or occurrence
 * settings and mode-specific fields; add, insert or update then builds a TimerEntity from those
 * fields, validates it and stores it in the editable list. An edit event runs the reverse path and
 * loads an entity's values back into the fields. Delay, daily and weekly modes swap the contents
 * of one shared options panel, and the mode field records which set is shown and which encoding
 * buildTimer uses. List changes stay in the dialog until OK hands every item to the manager, while
 * cancel only hides the dialog.
 */
package com.dalvivik.pma.gpio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;

import com.dalvivik.pma.bundle.MessageNode;
import com.dalvivik.pma.util.EditableList;
import com.dalvivik.pma.util.LocalizedStrings;
import com.dalvivik.pma.util.TreeView;
import com.dalvivik.pma.window.ButtonDialog;

public class TimerDialog extends ButtonDialog {

  /**
   * Timer kinds stored by setKind and read back in onEdit; they also index modeButtons, except
   * KIND_OTHER, which has no button and leaves the dialog in delay mode when such a timer is
   * edited.
   */
  private static final int KIND_DELAY = 0;
  private static final int KIND_DAILY = 1;
  private static final int KIND_WEEKLY = 2;
  private static final int KIND_OTHER = 3;

  /**
   * Unit sizes used to convert the four delay spinners to and from one millisecond count;
   * MILLIS_PER_HOUR works out to 3,600,000.
   */
  private static final int MILLIS_PER_SECOND = 1000;
  private static final int MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
  private static final int MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;

  private static final int MAX_COUNT = Integer.MAX_VALUE;

  // Localized strings
  private LocalizedStrings strings = new LocalizedStrings('e', "com.dalvivik.pma.resources.GpioConfigManager");

  /**
   * Supplies the timer entities loaded by the constructor and receives the list in onOk.
   */
  private GpioManager timerService = null;
  private EditableList timerList = new EditableList();
  private JTextField nameField = new JTextField();
  private JCheckBox repeatCheck = new JCheckBox("", true);

  /**
   * Number of firings when repeat is off; buildTimer stores it as the timer mode, while a
   * repeating timer stores mode 0.
   */
  private NumberSpinner occurrenceSpinner = new NumberSpinner(1, 1, MAX_COUNT);

  private JCheckBox initialDelayCheck = new JCheckBox("Initial Delay", false);

  /**
   * Time-of-day spinners shared by daily and weekly modes; both modes place them through
   * buildTimePanel.
   */
  private NumberSpinner hourSpinner = new NumberSpinner(12, 0, 23);
  private NumberSpinner minuteSpinner = new NumberSpinner(0, 0, 59);
  private NumberSpinner secondSpinner = new NumberSpinner(0, 0, 59);
  /**
   * optionsPanel is emptied and refilled by each show method, while occurrencePanel and
   * initialDelayPanel are switched on and off as whole groups by updateEnabledState.
   */
  private JPanel optionsPanel = new JPanel(new GridBagLayout());
  private JPanel initialDelayPanel = new JPanel(new GridBagLayout());
  private JPanel occurrencePanel = new JPanel(new GridBagLayout());

  /**
   * The kind currently shown. It starts at -1 so that the first showDelayMode call, made from
   * resetFields, always builds the delay panel, because each show method rebuilds only when the
   * kind changes.
   */
  private int mode = -1;
  /**
   * Carries flag 2 of the timer last loaded by onEdit into the next built timer, so an update
   * keeps it; resetFields clears it.
   */
  private boolean flagged = false;

  /**
   * These labels are untranslated keys; buildContent copies them into action commands before
   * replacing the text with localized strings.
   */
  private final JRadioButton[] modeButtons = { new JRadioButton("delay"),
      new JRadioButton("daily"), new JRadioButton("weekly") };

  /**
   * Delay as hours, minutes, seconds and milliseconds, indexed 0 to 3 by readDelayMillis and
   * setDelayMillis; the millisecond spinner moves in steps of 50.
   */
  private final NumberSpinner[] delaySpinners = { new NumberSpinner(0, 0, 596), // hour
      new NumberSpinner(0, 0, 59), // minute
      new NumberSpinner(0, 0, 59), // second
      new NumberSpinner(100, 0, 950) }; // millisecond

  /**
   * Same layout for the optional initial delay, which buildTimer stores as the end time in delay
   * mode.
   */
  private final NumberSpinner[] initialDelaySpinners = { new NumberSpinner(0, 0, 596), // hour
      new NumberSpinner(0, 0, 59), // minute
      new NumberSpinner(0, 0, 59), // second
      new NumberSpinner(100, 0, 950) }; // millisecond

  /**
   * Order matters: index i is bit i of the weekly day mask, so Monday is bit 0 and Sunday is bit
   * 6.
   */
  private final JCheckBox[] dayChecks = {
      new JCheckBox(this.strings.getString("monday")),
      new JCheckBox(this.strings.getString("tuesday")),
      new JCheckBox(this.strings.getString("wednesday")),
      new JCheckBox(this.strings.getString("thursday")),
      new JCheckBox(this.strings.getString("friday")),
      new JCheckBox(this.strings.getString("saturday")),
      new JCheckBox(this.strings.getString("sunday")) };

  /**
   * Builds the content before loading the entities, then shows the dialog; an exception during
   * setup only prints its message and skips the remaining steps.
   */
  public TimerDialog(JFrame parent, GpioManager manager) {
    super(parent);

    try {
      setTitle(this.strings.getTitle("defineTimers"));

      this.timerService = manager;
      buildContent();

      setEnterMovesFocus(true);
      setFocusSetsDefault(true);

      setDefaultButton2("add");

      // Load the existing timer entities.
      Object[] objects = manager.getEntities(7).toArray();
      // The loaded entities seed the list only; the manager is not changed until onOk.
      this.timerList.addAll(objects);

      setVisible(true);
    }
    catch (Exception e) {
      System.out.println(e.getMessage());
    }
  }

  /**
   * Places the timer list on the left and a right panel holding the common fields on top, with the
   * mode radios and the swappable options panel below. resetFields runs before pack so the options
   * panel already holds its delay content when sizes are computed.
   */
  public void buildContent() throws Exception {
    // Occurrences panel.
    this.occurrencePanel.add(new JLabel("Occurrences:"),
        new GridBagConstraints(0, 0, 1, 1, 0, 0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 11), 0, 0));
    this.occurrencePanel.add(this.occurrenceSpinner, new GridBagConstraints(1, 0, 1, 1,
        1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
        new Insets(0, 0, 0, 0), 0, 15));

    // General options panel.
    JPanel generalPanel = new JPanel(new GridBagLayout());
    generalPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
        new Color(148, 145, 140)), "Common"));
    generalPanel.add(new JLabel("Name:"),
        new GridBagConstraints(0, 0, 1, 1, 1, 0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(5, 5, 5, 11), 0, 0));
    generalPanel.add(this.nameField, new GridBagConstraints(1, 0, 3, 1, 1, 0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(5, 0, 5, 5), 0, 0));
    generalPanel.add(new JLabel("Repeat:"),
        new GridBagConstraints(0, 1, 1, 1, 0, 0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(5, 5, 5, 11), 0, 0));
    generalPanel.add(this.repeatCheck, new GridBagConstraints(1, 1, 1, 1, 0, 0,
        GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(5, 0, 5, 5), 0, 0));
    generalPanel.add(this.occurrencePanel, new GridBagConstraints(2, 1, 1, 1, 1, 1,
        GridBagConstraints.WEST, GridBagConstraints.BOTH,
        new Insets(5, 0, 5, 5), 0, 0));
    // These three controls only change which fields are enabled; actionPerformed matches them by
    // source, because their action commands are just their label texts.
    this.repeatCheck.addActionListener(this);
    this.occurrenceSpinner.addActionListener(this);
    this.initialDelayCheck.addActionListener(this);

    // Timer mode panel.
    JPanel modePanel = new JPanel(new GridBagLayout());
    modePanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
        new Color(148, 145, 140)), "Mode"));

    ButtonGroup group = new ButtonGroup();

    for (int i = 0; i < this.modeButtons.length; i++) {
      this.modeButtons[i].addActionListener(this);
      // The action command keeps the untranslated key (delay, daily, weekly), so actionPerformed
      // can match it whatever the localized label says.
      this.modeButtons[i].setActionCommand(this.modeButtons[i].getText());
      this.modeButtons[i].setText(this.strings.getString(this.modeButtons[i].getText()));
      group.add(this.modeButtons[i]);
      // Only the last button gets vertical weight, which pushes the whole group to the top of the
      // panel.
      modePanel.add(this.modeButtons[i], new GridBagConstraints(0, i, 1, 1, 1,
          (i == (this.modeButtons.length - 1)) ? 1 : 0,
          GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
          new Insets(0, 0, 0, 0), 0, 0));
    }

    this.optionsPanel.setBorder(new TitledBorder(BorderFactory
        .createEtchedBorder(Color.white, new Color(148, 145, 140)), "Options"));
    // The millisecond spinners range from 0 to 950 in steps of 50.
    this.initialDelaySpinners[3].setStep(50);
    this.delaySpinners[3].setStep(50);

    this.timerList.setBorder(new TitledBorder(BorderFactory
        .createEtchedBorder(Color.white, new Color(148, 145, 140)), "Timer List"));
    // Events from the list reach actionPerformed, which dispatches on their action command.
    this.timerList.addActionListener(this);
    this.optionsPanel.setPreferredSize(new Dimension(200, 175));

    Container rightPanel = new A2Closure(this, new GridBagLayout());
    rightPanel.add(generalPanel, new GridBagConstraints(0, 0, 2, 1, 1, 0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(0, 5, 5, 0), 0, 0));
    rightPanel.add(modePanel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
        GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
        new Insets(0, 5, 0, 5), 0, 0));
    rightPanel.add(this.optionsPanel, new GridBagConstraints(1, 1, 1, 1, 1, 1,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(0, 0, 0, 0), 0, 0));

    JPanel mainPanel = new JPanel(new GridBagLayout());
    mainPanel.add(this.timerList, new GridBagConstraints(0, 0, 1, 1, 0, 1,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(0, 0, 0, 0), 0, 0));
    mainPanel.add(rightPanel, new GridBagConstraints(1, 0, 1, 1, 1, 0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(0, 0, 0, 0), 0, 0));

    resetFields();

    addToContentPanel(mainPanel, BorderLayout.EAST);

    this.optionsPanel.addContainerListener(this.containerListener);

    pack();
  }

  /**
   * Gives focus to the name field once the window opens, so typing can start immediately.
   */
  public void processWindowEvent(WindowEvent e) {
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_OPENED) {
      this.nameField.requestFocus();
    }
  }

  /**
   * Creates a fresh TimerEntity from the current field values and never modifies an existing
   * entity; the caller decides whether it is added, inserted or used for an update.
   */
  private TimerEntity buildTimer() {
    TimerEntity timer = new TimerEntity();
    // Restores flag 2 from the timer last loaded by onEdit.
    if (this.flagged) {
      timer.addFlag(2);
    }

    // Update timer name.
    timer.setName(this.nameField.getText());

    // Update timer mode.
    if (this.repeatCheck.isSelected()) {
      // Repeating timers store mode 0, and non-repeating ones store the occurrence count (at least
      // 1) in the same field.
      timer.addFlag(1);
      timer.setMode(0);
    }
    else {
      timer.removeFlag(1);
      timer.setMode(this.occurrenceSpinner.getIntValue());
    }

    // Update timer kind.
    timer.setKind(this.mode);

    // Update timer cycle.
    switch (this.mode) {
      case KIND_DELAY:
        // For example, 1 h 2 min 3 s 50 ms gives 3,600,000 + 120,000 + 3,000 + 50 = 3,723,050.
        int millis = readDelayMillis(this.delaySpinners);
        timer.setStartTime(millis);
        // The initial delay counts only while its checkbox is both enabled and selected; otherwise
        // the end time equals the start time. onEdit treats equal values as no initial delay, so
        // an initial delay equal to the delay is stored the same as none.
        timer.setEndTime((initialDelayCheck.isEnabled() &&
                          initialDelayCheck.isSelected()) ?
                         readDelayMillis(this.initialDelaySpinners) : millis);
        break;

      case KIND_DAILY:
        // Time of day in seconds since midnight: 13:05:30 gives 13*3600 + 5*60 + 30 = 47130.
        timer.setStartTimeChecked(this.hourSpinner.getIntValue()
            * 3600
            + this.minuteSpinner.getIntValue() * 60
            + this.secondSpinner.getIntValue());

        // No end time.
        break;

      case KIND_WEEKLY:
        int days = 0;
        for (int i = 0; i < this.dayChecks.length; i++) {
          if (this.dayChecks[i].isSelected()) {
            // Monday, Wednesday and Sunday give 1 + 4 + 64 = 69.
            days |= 1 << i;
          }
        }
        // In weekly mode the end time holds the day mask instead of a time.
        timer.setEndTimeUnchecked(days);
        timer.setStartTimeChecked(this.hourSpinner.getIntValue()
            * 3600
            + this.minuteSpinner.getIntValue() * 60
            + this.secondSpinner.getIntValue());
        break;
    }

    return timer;
  }

  /**
   * Shows an error dialog and returns false at the first failed rule: an empty name, a name used
   * by another list item, or a zero delay in delay mode. exception is the item being replaced and
   * is skipped by identity, so an update may keep its own name; add and insert pass null, so every
   * item is checked.
   */
  private boolean validateTimer(TimerEntity timer, TimerEntity exception) {
    // Cannot be empty string.
    String name = timer.getName();
    if (name.length() == 0) {
      JOptionPane.showMessageDialog(this, this.strings.getMessage("nameNotDefined"), this.strings.getTitle("error"), JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // Cannot already exist with same name.
    Object[] items = this.timerList.getItems();
    for (int i = 0; i < items.length; i++) {
      if ((TimerEntity) items[i] == exception) {
        continue;
      }

      if (name.equals(((TimerEntity) items[i]).getName())) {
        JOptionPane.showMessageDialog(this, this.strings.getMessage("duplicateName"), this.strings.getTitle("error"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }

    // Specific checker for delay mode.
    if ((this.mode == KIND_DELAY) && (timer.getStartTime() == 0)) {
      JOptionPane.showMessageDialog(this, "No delay time specified.", this.strings.getTitle("error"), JOptionPane.ERROR_MESSAGE);
      return false;
    }

    return true;
  }

  /**
   * Hands every list item to the manager's entity 6 in one call, so the additions, edits and
   * removals made in the dialog take effect only here; valid records that the dialog closed with
   * OK.
   */
  private void onOk() {
    // Commit changes to the manager.
    ((IntEnumMenuEditor) this.timerService
        .getEntity(6))
        .setEntities(this.timerList.getItems());

    // Closed with OK.
    this.valid = true;
    setVisible(false);
  }

  /**
   * Nothing is sent to the manager, so list changes made in the dialog are not applied.
   */
  private void onCancel() {
    // Dismissed with CANCEL.
    this.valid = false;
    setVisible(false);
  }

  /**
   * Returns every field to its defaults (noon, repeat on, one occurrence, zero delays, no days,
   * flag cleared) and switches to delay mode. It is used for the new command and before onEdit
   * loads a timer.
   */
  private void resetFields() {
    this.nameField.setText("");
    this.hourSpinner.applyValue(12);
    this.minuteSpinner.applyValue(0);
    this.secondSpinner.applyValue(0);
    this.repeatCheck.setSelected(true);
    this.occurrenceSpinner.applyValue(1);
    setDelayMillis(this.delaySpinners, 0);
    setDelayMillis(this.initialDelaySpinners, 0);
    this.initialDelayCheck.setSelected(false);
    this.modeButtons[0].setSelected(true);
    this.flagged = false;

    for (int i = 0; i < this.dayChecks.length; i++) {
      this.dayChecks[i].setSelected(false);
    }

    showDelayMode();
  }

  // Entity editing callbacks.
  private void onAdd() {
    // Appends the built timer only if it passes validation; the fields keep their values either
    // way.
    TimerEntity timer = buildTimer();
    if (validateTimer(timer, null)) {
      this.timerList.add(timer);
    }
  }

  /**
   * source is the array of selected items. Each timer for which addTreeNodes returns true is
   * listed under the error tree and set to null in the array, so removeItems drops only the
   * others. Returns true when at least one timer was kept.
   */
  private boolean onRemove(Object source) {
    Object[] items = (Object[]) source;

    MessageNode top = new MessageNode(this,
        "Remove Log: " + this.strings.getMessage("objectInUse") + " timer(s).",
        this.strings.getLabel("gpioLog"));
    DefaultMutableTreeNode error = new DefaultMutableTreeNode(top);
    DefaultMutableTreeNode node;
    ModeSettingsBase settings;

    // Usage is checked only when the dialog's parent is a GpioConfigFrame; otherwise every
    // selected item is removed.
    Container parent = getParent();
    if (parent instanceof GpioConfigFrame) {
      GpioConfigFrame frame = (GpioConfigFrame) parent;

      for (int i = 0; i < items.length; i++) {
        settings = (TimerEntity) items[i];
        MessageNode sub = new MessageNode(this, settings.getInfo()
            + " used by:", settings.getIcon());
        node = new DefaultMutableTreeNode(sub);
        if (frame.addTreeNodes(7,
            settings.getId(), node)) {
          error.add(node);
          items[i] = null;
        }
      }
    }

    this.timerList.removeItems(items);

    if (error.getChildCount() > 0) {
      JOptionPane
          .showMessageDialog(this, new JScrollPane(new TreeView(error)),
              this.strings.getTitle("error")
                  + " - Removing Timer(s)",
              JOptionPane.ERROR_MESSAGE);
    }
    return (error.getChildCount() > 0);
  }

  /**
   * Works like onAdd but passes the timer to the list's insert; source is not used.
   */
  private void onInsert(Object source) {
    TimerEntity timer = buildTimer();
    if (validateTimer(timer, null)) {
      this.timerList.insert(timer);
    }
  }

  /**
   * source is the list item being replaced, which is excluded from the duplicate-name check.
   */
  private void onUpdate(Object source) {
    TimerEntity timer = buildTimer();
    if (validateTimer(timer, (TimerEntity) source)) {
      this.timerList.update(timer);
    }
  }

  /**
   * Combines the four spinners into one millisecond count, the inverse of setDelayMillis.
   */
  private int readDelayMillis(NumberSpinner[] spinners) {
    return spinners[0].getIntValue() * MILLIS_PER_HOUR
        + spinners[1].getIntValue() * MILLIS_PER_MINUTE
        + spinners[2].getIntValue() * MILLIS_PER_SECOND
        + spinners[3].getIntValue();
  }

  /**
   * Splits a millisecond count across the four spinners by successive division and remainder:
   * 3,723,050 gives 1 h (rest 123,050), 2 min (rest 3,050), 3 s and 50 ms.
   */
  private void setDelayMillis(NumberSpinner[] spinners, int millis) {
    spinners[0].applyValue(millis / MILLIS_PER_HOUR);
    millis %= MILLIS_PER_HOUR;
    spinners[1].applyValue(millis / MILLIS_PER_MINUTE);
    millis %= MILLIS_PER_MINUTE;
    spinners[2].applyValue(millis / MILLIS_PER_SECOND);
    millis %= MILLIS_PER_SECOND;
    spinners[3].applyValue(millis);
  }

  /**
   * Loads a timer into the fields and ignores any source that is not a TimerEntity. resetFields
   * runs first so that values from the previous timer, such as selected days or a checked initial
   * delay box, do not carry over.
   */
  private void onEdit(Object source) {
    TimerEntity timer;

    if (source instanceof TimerEntity) {
      timer = (TimerEntity) source;
    }
    else {
      return;
    }

    // Clear and repopulate fields with timer settings.
    resetFields();

    // Keeps flag 2 so that buildTimer puts it back on update.
    this.flagged = timer.hasFlag2(2);

    // Get the timer kind.
    switch (timer.getKind()) {
      case KIND_DELAY:
        int startDelay = timer.getStartTime();
        int endDelay = timer.getEndTime();
        setDelayMillis(this.delaySpinners, startDelay);
        // Different start and end times mean an initial delay was set; equal times mean none.
        if (startDelay != endDelay) {
          this.initialDelayCheck.setSelected(true);
          setDelayMillis(this.initialDelaySpinners, endDelay);
        }
        else {
          setDelayMillis(this.initialDelaySpinners, 0);
        }
        showDelayMode();
        break;

      case KIND_DAILY:
        showDailyMode();

        // Reverses buildTimer's encoding: 47130 gives hour 13, minute 330 / 60 = 5 and second 30.
        int startTime = timer.getStartTimeOrDefault();

        // Set the time fields.
        this.hourSpinner.applyValue(startTime / 3600);
        this.minuteSpinner.applyValue(startTime
            % 3600
            / 60);
        this.secondSpinner.applyValue(startTime
            % 60);

        break;

      case KIND_WEEKLY:
        showWeeklyMode();

        startTime = timer.getStartTimeOrDefault();

        // Set the time fields.
        this.hourSpinner.applyValue(startTime / 3600);
        this.minuteSpinner.applyValue(startTime
            % 3600
            / 60);
        this.secondSpinner.applyValue(startTime
            % 60);

        // Each set bit i selects dayChecks[i], so mask 69 selects Monday, Wednesday and Sunday.
        int days = timer.getCycleEndTime();
        for (int i = 0; i < this.dayChecks.length; i++) {
          int flag = 1 << i;
          if ((days & flag) == flag) {
            this.dayChecks[i].setSelected(true);
          }
        }
        break;

      // This kind has no fields, so the dialog stays in the delay mode set by resetFields.
      case KIND_OTHER:
        break;
    }

    // Set the general fields.
    this.nameField.setText(timer.getName());
    // Repeat follows flag 1 and the occurrence count comes from getMode2, mirroring buildTimer.
    this.repeatCheck.setSelected(timer.hasFlag2(1));
    this.occurrenceSpinner.applyValue(timer.getMode2());

    // Update mode-selection radio buttons.
    this.modeButtons[this.mode].setSelected(true);

    // Finally, update field states.
    updateEnabledState();

    // Give focus to the name field.
    this.nameField.requestFocus();
  }

  /**
   * Rebuilds the options panel with the delay spinners, the initial delay checkbox and its spinner
   * panel, but only when switching from another kind. The spinners are fields, so they keep their
   * values across switches.
   */
  private void showDelayMode() {
    if (this.mode != KIND_DELAY) {
      this.mode = KIND_DELAY;

      // Clear the existing mode settings.
      removeChildren(this.optionsPanel);

      // Add settings for delay mode.
      this.optionsPanel.add(new JLabel(this.strings.getString("delay")),
          new GridBagConstraints(0, 0, 4, 1, 1, 0,
              GridBagConstraints.WEST, GridBagConstraints.NONE,
              new Insets(5, 5, 0, 5), 0, 0));
      this.optionsPanel.add(this.delaySpinners[0], new GridBagConstraints(0, 1, 1, 1, 1, 0,
          GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
          new Insets(0, 5, 0, 0), 0, 0));
      this.optionsPanel.add(new JLabel("HH"), new GridBagConstraints(0, 2, 1, 1, 1, 0,
          GridBagConstraints.NORTH, GridBagConstraints.NONE,
          new Insets(0, 0, 0, 0), 0, 0));
      this.optionsPanel.add(this.delaySpinners[1], new GridBagConstraints(1, 1, 1, 1, 1, 0,
          GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
          new Insets(0, 0, 0, 0), 0, 0));
      this.optionsPanel.add(new JLabel("MM"), new GridBagConstraints(1, 2, 1, 1, 1, 0,
          GridBagConstraints.NORTH, GridBagConstraints.NONE,
          new Insets(0, 0, 0, 0), 0, 0));
      this.optionsPanel.add(this.delaySpinners[2], new GridBagConstraints(2, 1, 1, 1, 1, 0,
          GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
          new Insets(0, 0, 0, 0), 0, 0));
      this.optionsPanel.add(new JLabel("SS"), new GridBagConstraints(2, 2, 1, 1, 1, 0,
          GridBagConstraints.NORTH, GridBagConstraints.NONE,
          new Insets(0, 0, 0, 0), 0, 0));
      this.optionsPanel.add(this.delaySpinners[3], new GridBagConstraints(3, 1, 1, 1, 1, 0,
          GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
          new Insets(0, 0, 0, 5), 0, 0));
      this.optionsPanel.add(new JLabel("ms"), new GridBagConstraints(3, 2, 1, 1, 1, 0,
          GridBagConstraints.NORTH, GridBagConstraints.NONE,
          new Insets(0, 0, 0, 0), 0, 0));
      // Adding the same components to initialDelayPanel on each switch moves them within it rather
      // than duplicating them, because Swing removes a component from its old parent on add.
      this.initialDelayPanel.add(this.initialDelaySpinners[0], new GridBagConstraints(0, 0, 1, 1,
          1, 0, GridBagConstraints.NORTH,
          GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      this.initialDelayPanel.add(new JLabel("HH"), new GridBagConstraints(0, 1, 1, 1, 1,
          1, GridBagConstraints.NORTH,
          GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
      this.initialDelayPanel.add(this.initialDelaySpinners[1], new GridBagConstraints(1, 0, 1, 1,
          1, 0, GridBagConstraints.NORTH,
          GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      this.initialDelayPanel.add(new JLabel("MM"), new GridBagConstraints(1, 1, 1, 1, 1,
          1, GridBagConstraints.NORTH,
          GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      this.initialDelayPanel.add(this.initialDelaySpinners[2], new GridBagConstraints(2, 0, 1, 1,
          1, 0, GridBagConstraints.NORTH,
          GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      this.initialDelayPanel.add(new JLabel("SS"), new GridBagConstraints(2, 1, 1, 1, 1,
          1, GridBagConstraints.NORTH,
          GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      this.initialDelayPanel.add(this.initialDelaySpinners[3], new GridBagConstraints(3, 0, 1, 1,
          1, 0, GridBagConstraints.NORTH,
          GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      this.initialDelayPanel.add(new JLabel("ms"), new GridBagConstraints(3, 1, 1, 1, 1,
          1, GridBagConstraints.NORTH,
          GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      this.optionsPanel.add(this.initialDelayCheck, new GridBagConstraints(0, 3, 4, 1, 1, 0,
          GridBagConstraints.WEST,
          GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
      this.optionsPanel.add(this.initialDelayPanel, new GridBagConstraints(0, 4, 4, 1, 1,
          1, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
          new Insets(0, 5, 5, 5), 0, 0));

      // Applies the enable rules to the newly added initial delay controls.
      updateEnabledState();

      // revalidate and repaint are needed because the children change after the dialog may already
      // be showing.
      this.optionsPanel.revalidate();
      this.optionsPanel.repaint();
    }
  }

  /**
   * Daily mode shows only the shared time spinners.
   */
  private void showDailyMode() {
    if (this.mode != KIND_DAILY) {
      this.mode = KIND_DAILY;

      // Clear the existing mode settings.
      removeChildren(this.optionsPanel);

      // Add settings for daily mode.
      buildTimePanel();

      this.optionsPanel.revalidate();
      this.optionsPanel.repaint();
    }
  }

  /**
   * Weekly mode adds the day checkboxes below the time spinners, two per row: index i goes to
   * column i % 2 and row i / 2, so Sunday sits alone in row 3.
   */
  private void showWeeklyMode() {
    if (this.mode != KIND_WEEKLY) {
      this.mode = KIND_WEEKLY;

      // Clear the existing mode settings.
      removeChildren(this.optionsPanel);

      // Add settings for weekly mode.
      buildTimePanel();

      // Build the days checkbox panel.
      JPanel dayPanel = new JPanel(new GridBagLayout());
      for (int i = 0; i < this.dayChecks.length; i++) {
        dayPanel.add(this.dayChecks[i], new GridBagConstraints(i % 2, i / 2, 1, 1,
            1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));
      }

      this.optionsPanel.add(dayPanel, new GridBagConstraints(0, 1, 1, 1, 1, 1,
          GridBagConstraints.CENTER, GridBagConstraints.BOTH,
          new Insets(0, 5, 0, 0), 0, 0));

      this.optionsPanel.revalidate();
      this.optionsPanel.repaint();
    }
  }

  /**
   * Adds a new panel holding the hour, minute and second spinners to the top cell of the options
   * panel; callers clear that panel first.
   */
  private void buildTimePanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    panel.add(new JLabel("Time"), new GridBagConstraints(0, 0, 3, 1, 1, 0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 5, 0, 5), 0, 0));
    panel.add(this.hourSpinner, new GridBagConstraints(0, 1, 1, 1, 1, 0,
        GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
        new Insets(0, 5, 0, 0), 0, 15));
    panel.add(new JLabel("Hour"), new GridBagConstraints(0, 2, 1, 1, 1, 1,
        GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
        new Insets(0, 5, 0, 0), 0, 0));
    panel.add(this.minuteSpinner, new GridBagConstraints(1, 1, 1, 1, 1, 0,
        GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
        new Insets(0, 0, 0, 0), 0, 15));
    panel.add(new JLabel("Minute"), new GridBagConstraints(1, 2, 1, 1, 1, 1,
        GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
        new Insets(0, 0, 0, 0), 0, 0));
    panel.add(this.secondSpinner, new GridBagConstraints(2, 1, 1, 1, 1, 0,
        GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
        new Insets(0, 0, 0, 5), 0, 15));
    panel.add(new JLabel("Second"), new GridBagConstraints(2, 2, 1, 1, 1, 1,
        GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
        new Insets(0, 0, 0, 5), 0, 0));

    this.optionsPanel.add(panel, new GridBagConstraints(0, 0, 1, 1, 1, 1,
        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
        new Insets(5, 5, 0, 5), 0, 0));
  }

  /**
   * Repeating timers disable the occurrence count and allow an initial delay, while a
   * non-repeating timer allows one only with more than one occurrence. Whenever the checkbox is
   * enabled, the initial delay spinners follow its selection. buildTimer reads isEnabled, so a box
   * that is disabled but still selected adds no initial delay.
   */
  private void updateEnabledState() {
    if (this.repeatCheck.isSelected()) {
      this.initialDelayCheck.setEnabled(true);
      setEnabledRecursive(this.occurrencePanel, false);
      setEnabledRecursive(this.initialDelayPanel, this.initialDelayCheck.isSelected());
    }
    else {
      setEnabledRecursive(this.occurrencePanel, true);
      if (this.occurrenceSpinner.getIntValue() == 1) {
        this.initialDelayCheck.setEnabled(false);
        setEnabledRecursive(this.initialDelayPanel, false);
      }
      else {
        this.initialDelayCheck.setEnabled(true);
        setEnabledRecursive(this.initialDelayPanel, this.initialDelayCheck.isSelected());
      }
    }
  }

  // This method processes action events from the interface.
  public void actionPerformed(ActionEvent e) {
    // Source checks come first because the checkboxes and the spinner are matched by identity; the
    // rest dispatches on the command string, with clear and remove both going to onRemove. An
    // event whose command matches nothing is ignored.
    String command = e.getActionCommand();
    Object source = e.getSource();

    // Repeat checkbox.
    if (source == this.repeatCheck) {
      updateEnabledState();
    }
    // Occurrence spinner.
    else if (source == this.occurrenceSpinner) {
      updateEnabledState();
    }
    // Initial delay checkbox.
    else if (source == this.initialDelayCheck) {
      updateEnabledState();
    }
    else if (command.equals("delay")) { // Delay mode button.
      showDelayMode();
    }
    else if (command.equals("daily")) { // Daily mode button.
      showDailyMode();
    }
    else if (command.equals("weekly")) { // Weekly mode button.
      showWeeklyMode();
    }
    else if (command.equals("new")) { // Add new button.
      resetFields();
    }
    else if (command.equals("add")) { // Add button.
      onAdd();
    }
    else if (command.equals("insert")) { // Insert button.
      onInsert(source);
    }
    else if (command.equals("update")) { // Update button.
      onUpdate(source);
    }
    else if (command.equals("edit")) {
      onEdit(source);
    }
    else if (command.equals("clear")) {
      onRemove(source);
    }
    else if (command.equals("remove")) {
      onRemove(source);
    }
    else if (command.equals("cancel")) {
      onCancel();
    }
    else if (command.equals("ok")) {
      onOk();
    }
  }
}

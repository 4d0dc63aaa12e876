package com.dalvivik.pma.profiler;

import com.dalvivik.pma.util.IntRangeFilter;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.AbstractDocument;

/**
 * Manages a frame to display the current contents of a {@link RulerModel}.
 * <p/>
 *
 */
public abstract class ProfilerFrame
    extends JFrame
    implements ProfilerListener {
  /**
   * Shared resource factory supplying labels, titles, actions, the menu bar and the tool bar.
   */
  public static ResourceUiFactory RESOURCES = new ResourceUiFactory('e',
      "com.dalvivik.pma.resources.MediaProfiler");

  /**
   * Label for the zoom selector.
   */
  public static final String FIT_WIDTH_LABEL = RESOURCES.getLabel("fitWidth");
  /**
   * Key used to store the action identifier.
   */
  private static final String ACTION_ID_KEY = "ACTION_ID";
  /**
   * Unused by the code in this frame.
   */
  public static final int BUILD_ID = 5066820;
  /**
   * Open action identifier.
   */
  public static final int OPEN_ACTION = 0;
  /**
   * Save action identifier.
   */
  public static final int SAVE_ACTION = 1;
  /**
   * Exit action identifier.
   */
  public static final int EXIT_ACTION = 2;
  /**
   * Start action identifier.
   */
  public static final int START_ACTION = 3;
  /**
   * Stop action identifier.
   */
  public static final int STOP_ACTION = 4;
  /**
   * ShowCrosshair action identifier.
   */
  public static final int SHOW_CROSSHAIR_ACTION = 5;
  /**
   * Clear action identifier.
   */
  public static final int CLEAR_ACTION = 6;
  /**
   * Zoom action identifier.
   */
  public static final int ZOOM_ACTION = 7;
  /**
   * Notes action identifier.
   */
  public static final int NOTES_ACTION = 8;
  /**
   * Save As action identifier.
   */
  public static final int SAVE_AS_ACTION = 9;
  /**
   * Informational status bar prefix.
   */
  private static final String STATUS_PREFIX = " " + RESOURCES.getLabel("status") + ": ";
  /**
   * Notes status bar prefix.
   */
  private static final String NOTE_PREFIX = " " + RESOURCES.getLabel("note") + ": ";
  /**
   * Model status bar prefix.
   */
  private static final String MODEL_PREFIX = " " + RESOURCES.getLabel("model") + ": ";
  /**
   * Version status bar prefix.
   */
  private static final String VERSION_PREFIX = " " + RESOURCES.getLabel("version") + ": ";
  /**
   * Part number status bar prefix.
   */
  private static final String PART_NUMBER_PREFIX = " " + RESOURCES.getLabel("partNumber") + ": ";
  /**
   * Informational status bar row.
   */
  protected static final int STATUS_ROW = 0;
  /**
   * Notes status bar row.
   */
  protected static final int NOTE_ROW = 1;
  /**
   * Model status bar row.
   */
  protected static final int MODEL_ROW = 2;
  /**
   * Version status bar row.
   */
  protected static final int VERSION_ROW = 3;
  /**
   * Part number status bar row.
   */
  protected static final int PART_NUMBER_ROW = 4;
  /**
   * Used to weight the status bar cells.
   */
  private static final double[] COLUMN_WEIGHTS = {0.8, 0.4, 0.1, 0.1, 0.1};
  /**
   * Informational status bar.
   */
  protected JLabel[] infoLabels = {new JLabel(STATUS_PREFIX),
      new JLabel(NOTE_PREFIX + "N/A"),
      new JLabel(MODEL_PREFIX + "N/A "),
      new JLabel(VERSION_PREFIX + "N/A "),
      new JLabel(PART_NUMBER_PREFIX + "N/A")};
  /**
   * Status bar label prefixes.
   */
  private static final String[] labelPrefixes = {STATUS_PREFIX, NOTE_PREFIX, MODEL_PREFIX, VERSION_PREFIX, PART_NUMBER_PREFIX};

  /**
   * View document model.
   */
  protected SampleBuffer document = new SampleBuffer();

  /**
   * Primary view.
   */
  protected RulerPanel view = new RulerPanel(document);

  /**
   * Zoom factor selection control.
   */
  private JComboBox zoomCombo = new JComboBox(new Object[] {"400%", "200%", "100%", "75%", "50%", "25%", FIT_WIDTH_LABEL});

  /**
   * File name for the current document.
   */
  protected String documentName = "Empty";

  /**
   * Notes for the current document.
   */
  protected String notes = "";

  /**
   * Profiling time(seconds) for the current document.
   */
  protected int profileSeconds = 0;

  /**
   * Remembers the last profile source used.
   */
  protected String profileSource = "";

  /**
   * Tracks modification state.
   */
  protected boolean modified = false;
  /**
   * Print profile flag.
   */
  protected boolean printProfile = false;

  /**
   * Timer used to stop profiling once the requested time has elapsed.
   */
  protected final Timer refreshTimer = new Timer(0,
      new ActionListener() {

        // Fires once after profileSeconds and ends the capture; see onStateChanged.
        public void actionPerformed(ActionEvent e) {
          stopProfiling();
        }
      });

  /**
   * Frame actions, indexed by action identifier.
   */
  protected final AbstractAction[] actions = new ProfilerAction[] {
      new ProfilerAction(OPEN_ACTION, "open", true),
      new ProfilerAction(SAVE_ACTION, "save", false),
      new ProfilerAction(EXIT_ACTION, "exit", true),
      new ProfilerAction(START_ACTION, "start", true),
      new ProfilerAction(STOP_ACTION, "stop", false),
      new ProfilerAction(SHOW_CROSSHAIR_ACTION, "jcbShowCrosshair", true),
      new ProfilerAction(CLEAR_ACTION, "clear", true),
      new ProfilerAction(ZOOM_ACTION, "zoom", true),
      new ProfilerAction(NOTES_ACTION, "notes", false),
      new ProfilerAction(SAVE_AS_ACTION, "saveAs", false)};

  /**
   * Opens a profile document file and notifies the user if anything went wrong.
   */
  protected abstract void openDocument();

  /**
   * Saves the current document in a user specified file.
   */
  protected abstract void saveAsDocument();

  /**
   * Saves the current document to the same file name used when it was read.
   */
  protected abstract void saveDocument();

  /**
   * Gets the list of available profile sources.
   *
   * @return Vector of available profile sources, possibly empty or null.
   */
  protected abstract Vector getProfileSources();

  /**
   * Runs the profiling operation.
   */
  protected abstract void runProfile();

  /**
   * Stops the profiling operation.
   */
  protected abstract void stopProfiling();

  /**
   * Gets key specific app strings.
   *
   * @param key (int) Key of the requested information.
   *
   * @return (String) Requested information.
   */
  protected abstract String getString(int key);

  /**
   * Creates the profiler frame.
   */
  public ProfilerFrame() {
    // The title is rebuilt on each setInfo call to add the document name and modified marker.
    super(RESOURCES.getTitle(""));
    buildLayout();

    // Give some change to the frame whenever the view properties change.
    view.addPropertyChangeListener(new PropertyChangeListener() {

      public void propertyChange(PropertyChangeEvent e) {
        onPropertyChanged(e);
      }
    });

    document.addListener(this);

  }

  /**
   * Builds the media profile UI.
   */
  private void buildLayout() {
    // Actions must be registered by command key before the menu and tool bar that use them are
    // fetched.
    for (int i = 0; i < actions.length; i++) {
      AbstractAction action = actions[i];
      RESOURCES.putAction(action.getValue(Action.ACTION_COMMAND_KEY), action);
    }
    // Add the menu bar.
    setJMenuBar(RESOURCES.getMenuBar());
    ((JCheckBoxMenuItem) RESOURCES.getMenuItem("jcbShowCrosshair")).setSelected(true);
    // Add the tool bar.
    zoomCombo.setAction(actions[ZOOM_ACTION]);
    zoomCombo.setEditable(true);
    // Index 2 is "100%".
    zoomCombo.setSelectedIndex(2);
    JToolBar toolBar = RESOURCES.getToolBar();
    toolBar.addSeparator();
    toolBar.add(zoomCombo);
    JPanel upperPane = new JPanel(new GridBagLayout());
    upperPane.add(toolBar, new GridBagConstraints(0, 0, 1, 1, 0.5, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 0, 0, 0), 0, 0));

    // Add the status panel.
    JPanel statusPane = new JPanel(new GridBagLayout());
    for (int i = 0; i < infoLabels.length; i++) {
      infoLabels[i].setBorder(BorderFactory.createEtchedBorder(1));
      statusPane.add(infoLabels[i], new GridBagConstraints(i, 0, 1, 1, COLUMN_WEIGHTS[i], 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    }
    // Add the primary view.
    JScrollPane scrollPane = new JScrollPane(view, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());
    contentPane.add(upperPane, BorderLayout.NORTH);
    contentPane.add(scrollPane, BorderLayout.CENTER);
    contentPane.add(statusPane, BorderLayout.SOUTH);
  }

  /**
   * Updates the UI to reflect changes in the {@link RulerPanel} properties. Invoked when a RulerPanel property changes.
   *
   * @param e (PropertyChangeEvent) change event.
   *
   */
  private void onPropertyChanged(PropertyChangeEvent e) {
    // Update the zoom field if the factor has changed.
    if (e.getPropertyName().equals("ZOOM_FACTOR")) {
      // The property is expected to carry a Float; it is unboxed for updateZoomField.
      updateZoomField((Float) e.getNewValue());
    }
  }

  /**
   * Reflect the zoom factor value in the zoom field.
   *
   * @param factor (float) New value.
   */
  private void updateZoomField(float factor) {
    // The combo box does not respond to the item change if it's set to the same value.
    // Forcing the edited item to null ensures that the change is detected even if
    // it's invoked by the change of a zoom factor.
    zoomCombo.setSelectedItem(null);
    // Convert into percentage string such as "4%"
    zoomCombo.getEditor().setItem("" + (int) (factor * (float) 100) + "%");
  }

  /**
   * Sets the modification state and initiates any required related action.
   *
   * @param m (boolean) Modification state.
   */
  protected void setModified(boolean m) {
    // Unless the document has pages, not considered modified.
    if (document.getPageLength() == 0) {
      // An empty document is never flagged modified, so there are no save prompts for nothing to
      // save.
      m = false;
    }
    // The status is refreshed only on a change, which also rebuilds the title marker.
    if (modified != m) {
      modified = m;
      showStatus("ready.");
    }
  }

  /**
   * Returns the document displayed by this frame.
   *
   * @return (RulerModel) Displayed document.
   */
  public RulerModel getDocument() {
    return document;
  }

  /**
   * Initiates the process to edit the notes.
   */
  private void editNotes() {
    JTextArea editor = new JTextArea(notes);
    JScrollPane scrollPane = new JScrollPane(editor);
    scrollPane.setPreferredSize(new Dimension(400, 300));
    int answer = JOptionPane.showConfirmDialog(this, scrollPane, RESOURCES.getTitle("addNotes"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    if (answer == JOptionPane.OK_OPTION) {
      String newNotes = editor.getText().trim();
      // Notes are trimmed, so edits that only change whitespace at the ends do not mark the
      // document modified.
      if (!notes.equals(newNotes)) {
        setNotes(newNotes);
        setModified(true);
      }
    }
  }

  /**
   * Sets the notes and initiates any required related action.
   *
   * @param n (String) Notes.
   */
  protected final void setNotes(String n) {
    notes = n;
    // If there are multiple lines of text, keep it to only the first one
    int eol = notes.indexOf('\n');
    // Display the notes in ths status bar.
    setInfo(eol == -1 ? notes : notes.substring(0, eol), NOTE_ROW);
  }

  /**
   * Closes this window.
   */
  protected void closeWindow() {
    setVisible(false);
  }

  /**
   * Initiates profiling.
   */
  protected void startProfiling() {
    // If the document is in modified, ask if it should be saved.
    // Return if saving the changes was requested and failed.
    if (!confirmSaveChanges()) {
      return;
    }

    Vector sources = getProfileSources();
    if (sources == null || sources.size() <= 0) {
      String message = RESOURCES.getMessage("noProfileSources");
      showStatus(message);
      JOptionPane.showMessageDialog(ProfilerFrame.this, message, RESOURCES.getTitle("information"), JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    JComponent profileSourceField = null;
    // With a single source there is nothing to choose; it is shown disabled and remembered.
    if (sources.size() > 1) {
      JComboBox combo = new JComboBox(sources);
      // Selects the last used source when it is still offered.
      int selected = sources.indexOf(profileSource);
      if (selected != -1) {
        combo.setSelectedIndex(selected);
      }
      profileSourceField = combo;
    } else {
      profileSource = sources.elementAt(0).toString();
      JLabel label = new JLabel(profileSource);
      label.setEnabled(false);
      profileSourceField = label;
    }

    JCheckBox printProfileField = new JCheckBox(RESOURCES.getLabel("printProfile"), printProfile);

    final JTextField profileSecondsField = new JTextField("" + profileSeconds);
    ((AbstractDocument) profileSecondsField.getDocument()).setDocumentFilter(new IntRangeFilter(0, 3600));
    profileSecondsField.addFocusListener(new FocusAdapter() {

      public void focusGained(FocusEvent e) {
        JTextField tf = (JTextField) e.getComponent();
        tf.setSelectionStart(0);
        tf.setSelectionEnd(tf.getText().length());
      }

    });

    JPanel progressPane = new JPanel(new GridBagLayout());
    progressPane.setBorder(BorderFactory.createEtchedBorder(1));
    progressPane.add(new JLabel(RESOURCES.getLabel("profileSource")), new GridBagConstraints(0, 0, 1, 1, 0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    progressPane.add(profileSourceField, new GridBagConstraints(1, 0, 2, 1, 0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    progressPane.add(printProfileField, new GridBagConstraints(1, 1, 2, 1, 0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
    progressPane.add(new JLabel(RESOURCES.getLabel("runFor")), new GridBagConstraints(0, 2, 1, 1, 0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    progressPane.add(profileSecondsField, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    progressPane.add(new JLabel(RESOURCES.getLabel("seconds")), new GridBagConstraints(2, 2, 1, 1, 0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    progressPane.add(new JLabel("1..3600s, 0=manual stop"), new GridBagConstraints(1, 3, 2, 1, 0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));

    int answer = JOptionPane.showConfirmDialog(ProfilerFrame.this, progressPane, RESOURCES.getTitle("startProfiling"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    if (answer == JOptionPane.OK_OPTION) {
      if (profileSourceField instanceof JComboBox) {
        profileSource = ((JComboBox) profileSourceField).getSelectedItem().toString();
      }
      printProfile = printProfileField.isSelected();
      // An empty field keeps the previous value, since the filter does not require a value.
      if (profileSecondsField.getText().length() > 0) {
        profileSeconds = Integer.parseInt(profileSecondsField.getText());
      }
      // Run the profile off the event dispatch thread.
      new Thread() {

        public void run() {
          runProfile();
        }
      }.start();
    }
  }

  /**
   * Updates the primary view zoom factor according to the currently set value in the zoom combo box. Manages non numeric values (such as 'Fit
   * to Width')
   */
  private void onZoomChanged() {
    Object item = zoomCombo.getSelectedItem();
    if (item instanceof String) {
      String zoomItem = (String) item;
      if (zoomItem.equals(FIT_WIDTH_LABEL)) {
        view.zoomToFit();
      } else {
        // Get the current absolute factor from the RulerPanel.
        int factor = (int) (view.getZoom() * (float) 100);
        try {
          // Remove the % sign if present.
          int percentIndex = zoomItem.indexOf('%');
          factor = Integer.parseInt(zoomItem.substring(0, percentIndex == -1 ? zoomItem.length() : percentIndex));
        } catch (Exception ex) {
          // Do nothing if we could not parse a new number.
        } finally {
          // Apply the factor, the current one if parsing failed.
          view.setZoom(factor / 100f);
        }
      }
      // Rewrites the field so it shows the factor actually applied, e.g. after fit-to-width.
      updateZoomField(view.getZoom());
    }
  }

  /**
   * Clears a document after prompting the user to save any pending changes.
   */
  private void clearDocument() {
    // Avoid resetting the document if the user decides after being informed about pending changes.
    if (confirmSaveChanges()) {
      resetDocument();
    }
  }

  /**
   * Resets a document initialized to its default value.
   */
  protected void resetDocument() {
    documentName = "Empty";
    document.clear();
    setNotes("");
    setModified(false);
  }

  /**
   * Confirms if the changes to the document should be saved before proceeding.
   *
   * @return (boolean) Flag to indicate if it is ok to proceed.
   */
  protected boolean confirmSaveChanges() {
    if (modified) {
      // Closing the prompt returns CLOSED_OPTION, which is treated like cancel.
      switch (JOptionPane.showConfirmDialog(this, RESOURCES.getMessage("saveChanges"), RESOURCES.getTitle("saveChanges"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE)) {
        // After YES, the document counts as saved only when saveDocument cleared the modified
        // flag.
        case JOptionPane.YES_OPTION:
          // Attempt to save the changes.
          saveDocument();
          // Failed to save, cannot continue.
          if (modified) {
            return false;
          } // Saved ok, can continue.
          else {
            break;
          }
        case JOptionPane.NO_OPTION:
          // Proceed.
          break;
        case JOptionPane.CANCEL_OPTION:
        case JOptionPane.CLOSED_OPTION:
          return false;
      }
    }
    return true;
  }

  /**
   * Invoked when a {@link RulerModel} state has changed.
   *
   * @param event (BufferEvent) State change event.
   *
   */
  public void onStateChanged(BufferEvent event) {
    switch (event.getType()) {
      // Capturing.
      case 1:
        // The timer starts only on the first capture event of a timed run; e.g. 30 seconds gives a
        // 30000 ms delay.
        if (!refreshTimer.isRunning() && profileSeconds > 0) {
          refreshTimer.setInitialDelay(profileSeconds * 1000);
          refreshTimer.start();
        }
        setModified(true);
        showStatus(RESOURCES.getMessage("capturing"));
        break;
      // Capture ended.
      case 2:
      case 3: {
        // Notes and Save stay disabled until the capture has produced pages.
        boolean notEmpty = document.getPageLength() > 0;
        actions[NOTES_ACTION].setEnabled(notEmpty);
        actions[SAVE_ACTION].setEnabled(notEmpty);
        actions[SAVE_AS_ACTION].setEnabled(notEmpty);
        break;
      }
      // Printer information changed.
      case 11: {
        // Each info row is filled through getString with its own row index as the key.
        setInfo(getString(MODEL_ROW), MODEL_ROW);
        setInfo(getString(VERSION_ROW), VERSION_ROW);
        setInfo(getString(PART_NUMBER_ROW), PART_NUMBER_ROW);
        break;
      }
    }
  }

  /**
   * Sets the status bar text.
   *
   * @param message (String) Message to display.
   * @param row (int) Status bar row.
   */
  public final void setInfo(String message, int row) {
    setTitle(RESOURCES.getTitle("") + " - [" + documentName + "]" + (modified ? "*" : ""));
    // Rows out of range change only the title.
    if (row >= 0 && row < infoLabels.length) {
      infoLabels[row].setText(labelPrefixes[row] + message);
    }
  }

  /**
   * Displays an informational message to the user in the status bar.
   *
   * @param message (String) Message to display.
   */
  public final void showStatus(final String message) {
    // Labels may only be touched on the event dispatch thread, so calls from the profiling thread
    // are posted there.
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(new Runnable() {

        public void run() {
          setInfo(message, STATUS_ROW);
        }
      });
    } else {
      setInfo(message, STATUS_ROW);
    }
  }

  /**
   * Registers standard actions for this frame. AbstractActions properties are kept in a localization resource.
   */
  class ProfilerAction
      extends AbstractAction {

    /**
     * Creates an {@link AbstractAction} for this frame. Intialized values are taken from a localization resource.
     *
     * @param actionId (int) Numeric identifier.
     * @param commandKey (String) Key for long name/description etc.
     * @param enabled (boolean) Enabled/disabled at startup.
     */
    public ProfilerAction(int actionId, String commandKey, boolean enabled) {
      // Set the unique id for this action.
      putValue(ACTION_ID_KEY, new Integer(actionId));
      // Allow lookups by command key.
      putValue(ACTION_COMMAND_KEY, commandKey);
      // Set the name using default value if missing.
      String name = RESOURCES.getString(commandKey + "Label");
      // Falls back to the command key when the resource has no label.
      putValue(Action.NAME, name == null ? commandKey : name);
      // Set the accelerator if present.
      KeyStroke accelerator = KeyStroke.getKeyStroke(RESOURCES.getString(commandKey + "Accelerator"));
      if (accelerator != null) {
        putValue(Action.ACCELERATOR_KEY, accelerator);
      }
      // Set the tooltip.
      putValue(Action.SHORT_DESCRIPTION, RESOURCES.getTooltip(commandKey));
      // Set the enable state.
      setEnabled(enabled);
    }

    /**
     * Receives the event and dispatches it to the appropriate method on the event dispatch thread.
     *
     * @param e (final ActionEvent) Event that occurred.
     */
    public void actionPerformed(ActionEvent e) {
      // Cache the informations to avoid accessing the event when performing the action.
      final int actionId = ((Integer) getValue(ACTION_ID_KEY)).intValue();
      // Copied now so the deferred call does not depend on the event object.
      final Object source = e.getSource();
      // Jump on the event dispatch thread.
      SwingUtilities.invokeLater(new Runnable() {

        public void run() {
          dispatch(actionId, source);
        }
      });
    }

    /**
     * Computes the action to be performed for the specified identifier. Runs on the event dispatch thread.
     *
     * @param actionId (int) Identifier for this action.
     * @param source (Object) Event source.
     */
    private void dispatch(int actionId, Object source) {
      switch (actionId) {
        case OPEN_ACTION:
          openDocument();
          break;
        case SAVE_ACTION:
          saveDocument();
          break;
        case EXIT_ACTION:
          closeWindow();
          break;
        case START_ACTION:
          startProfiling();
          break;
        case STOP_ACTION:
          stopProfiling();
          break;
        case SHOW_CROSSHAIR_ACTION:
          // The source is assumed to be the crosshair menu item; the cast fails for any other
          // source.
          view.setShowMarkers(((JCheckBoxMenuItem) source).isSelected());
          break;
        case CLEAR_ACTION:
          clearDocument();
          break;
        case ZOOM_ACTION:
          onZoomChanged();
          break;
        case NOTES_ACTION:
          editNotes();
          break;
        case SAVE_AS_ACTION:
          saveAsDocument();
          break;
      }
    }

  }

  /**
   * Exception carrying a profiler error message.
   */
  protected class ProfilerException
      extends Exception {

    /**
     * Creates a new exception with the specified message.
     *
     * @param message (String) Message.
     */
    public ProfilerException(String message) {
      super(message);
    }

  }

}

/*
 * Provides a Swing window that captures print-job data from one selected input source into an
 * editor pane, and lets the user view, search, save and reload it. Menu and toolbar items are
 * built from resource names and all route through ActionHandler to private methods on the frame.
 * Capture runs on a separate worker thread: run() calls beginCapture(), polls a stop flag, then
 * calls endCapture(), while the current host type decides which PortReceiver is created and later
 * stopped. The host type and view mode together decide which views are enabled, whether the text
 * is editable, and how saveFile() writes the data.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import com.dalvivik.pma.file.BitMask;
import com.dalvivik.pma.file.CaptureRecord;
import com.dalvivik.pma.file.FileChooser;
import com.dalvivik.pma.file.HexDigits;
import com.dalvivik.pma.file.MessageBundle;
import com.dalvivik.pma.layout.WindowLayout;
import com.dalvivik.pma.pdb.PrinterController;
import com.dalvivik.pma.products.ProductFrame;

public class JobCaptureFrame
    extends JFrame
    implements Runnable {

  
  /**
   * Shared resource bundle for this window's strings, captions and menu construction;
   * ActionHandler instances are registered in it by name before the menu bar and toolbar are
   * created from it.
   */
  public static MessageBundle resources = new MessageBundle('e', "com.dalvivik.pma.resources.JobCapture"); 


  
  /**
   * Host type flags, each a single distinct bit; hostType holds exactly one of them, and
   * hostMenuNames lists their menu names in the same bit order.
   */
  public static final int PARALLEL_IN = 0x0001;
  public static final int SERIAL_IN = 0x0002;
  public static final int SERIAL_OUT = 0x0004;
  public static final int TWHOST_DATA = 0x0008;
  public static final int COAX_HOST_DATA = 0x0010;
  public static final int CTBASE_DATA = 0x0020;
  // These must be in the same order as the type constants above:
  String[] hostMenuNames = {"parin", "serin", "serout", "twhostdata", "coaxhostdata", "ctbase"};


  /**
   * View modes stored in viewMode; applyHostType and updateViewAvailability can force them, and
   * saveCapture picks its file format from them.
   */
  public static final int TEXT_VIEW = 0;
  public static final int HEX_VIEW = 1;
  public static final int CAPSTONE_VIEW = 2; // The capture file view


  
  /**
   * Selects the receiver created in beginCapture and stopped in endCapture, so it must not change
   * while a capture is running.
   */
  protected int hostType = PARALLEL_IN; // Default is parallel in
  protected int viewMode = TEXT_VIEW;
  /**
   * Display format 0, 1 or 2, set by the "normal", "dots" and "mnemonics" actions and passed to
   * textArea.setMode for every view except hex.
   */
  protected int displayFormat = 0;


  
  protected CodeEditorPane textArea;
  protected PortReceiver serialInJob;
  protected PortReceiver parallelOutJob;
  protected PortReceiver parallelInJob;
  protected PortReceiver ctdrCJob;
  protected PortReceiver ctdrTJob;
  protected PortReceiver ctHiJob;
  protected PrinterController session;
  /**
   * Holds the packets received during a capture; an empty packet list makes parallel input save as
   * raw editor bytes instead of packet records.
   */
  protected CaptureReceiver captureManager;


  
  BorderLayout layout = new BorderLayout();
  /**
   * Set by the worker thread once capture begins and cleared when run() finishes; dispose() and
   * the close handler read it.
   */
  boolean running = false;
  JPanel statusPanel = new JPanel();
  /**
   * Set to this frame only by the session constructor, so with the no-argument constructor the "no
   * action defined" message has a null parent.
   */
  JFrame parent = null;

  
  private JLabel lengthLabel = new JLabel();
  private JLabel rowLabel = new JLabel();
  private JLabel columnLabel = new JLabel();
  private JLabel caretLabel = new JLabel();
  private JLabel modeLabel = new JLabel();
  private JLabel portLabel = new JLabel();
  private JLabel captureLabel = new JLabel();
  private JLabel receivedLabel = new JLabel();
  private JLabel savedLabel = new JLabel();


  
  /**
   * Trigger settings: text, a bold flag and a multiplier. After a capture, the text is searched
   * for and the bold flag is passed as the search option.
   */
  TextStyle triggers = new TextStyle();
  /**
   * Reused as search state: the name holds the search text, visible holds the option passed to
   * findTextWithOptions, and active selects backward searching in findNext.
   */
  ComponentState searchOptions = new ComponentState();
  int pendingCount = 0;
  /**
   * Polled by run() every 500 ms; requestStop() sets it and run() clears it before starting a
   * capture.
   */
  boolean stopRequested = false;
  Thread worker;
  private String title = resources.getTitle("Title");
  protected JMenuBar menuBar;
  private JToolBar toolBar;
  /**
   * The file last opened or saved; null means the next Save must prompt for a file name.
   */
  private File captureFile = null;

  
  /**
   * The editor and capture receiver must exist before buildUi() and applyHostType(), because those
   * add the editor to the layout and reset the receiver. applyHostType in turn needs the menu bar
   * that buildUi() creates.
   */
  public JobCaptureFrame() {
    try {
      textArea = new CodeEditorPane();
      captureManager = new CaptureReceiver(this);
      buildUi();
      setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
      applyHostType(PARALLEL_IN);

    }
    catch (Exception e) {
      // Any failure is only printed, so the frame can still be shown half-built.
      e.printStackTrace();
    }
  } // end of JobCaptureFrame()

  
  /**
   * Builds the base frame, then tags the title with the session name so later title changes keep
   * it, and places the window relative to the session database frame.
   */
  public JobCaptureFrame(PrinterController session) {
    this();
    parent = this;
    this.session = session;
    title = title + " [" + session.getName2() + "]";
    this.setTitle(title);
    WindowLayout.placeDialog(session.getDataBase().frame, this);
    updateStatus(resources.getString("off"));

  } // end of JobCaptureFrame(PrinterController)

  
  /**
   * Registers one ActionHandler per command name so the resource bundle can bind menu and toolbar
   * items to them. It then lays out the toolbar, the scrolling editor and a two-row status bar,
   * and sets the initial enabled states.
   */
  private void buildUi() throws Exception {
    this.setForeground(Color.black);
    this.setSize(new Dimension(657, 359));

    Container contentPane = getContentPane();
    contentPane.setLayout(layout);

    String[] names = {"open", "save", "saveas", "clear", "quit", "text", "hex", "capstone", "normal", "dots", "mnemonics", "find", "findagain", "start", "stop", "parin", "serin", "serout", "twhostdata", "coaxhostdata", "ctbase", "configure", "jcbdisableprinting"};

    // Each name here must also be handled in ActionHandler.actionPerformed; a name with no branch
    // there only shows a "no action defined" message.
    for (int i = 0; i < names.length; i++) {

      AbstractAction a = new ActionHandler(this, names[i]);
      resources.register(a.getValue(Action.NAME), a);

    }

    menuBar = resources.createMenuBar();
    this.setJMenuBar(menuBar);

    toolBar = resources.createToolBar();

    contentPane.add(toolBar, BorderLayout.NORTH);
    contentPane.add(new JScrollPane(textArea), BorderLayout.CENTER);
    contentPane.add(statusPanel, BorderLayout.SOUTH);

    lengthLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
    lengthLabel.setPreferredSize(new Dimension(100, 20));

    rowLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
    rowLabel.setPreferredSize(new Dimension(75, 20));

    columnLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
    rowLabel.setPreferredSize(new Dimension(75, 20));

    caretLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
    caretLabel.setPreferredSize(new Dimension(100, 20));

    modeLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
    modeLabel.setPreferredSize(new Dimension(100, 20));

    portLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
    portLabel.setPreferredSize(new Dimension(150, 20));

    captureLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
    captureLabel.setPreferredSize(new Dimension(100, 20));

    receivedLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));

    savedLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
    statusPanel.setLayout(new GridBagLayout());
    // Status bar grid: row 0 holds length, row, column, caret and mode; row 1 holds port (spanning
    // columns 0 and 1), capture, received and saved. Only the cells with weight 1.0 grow when the
    // window widens.
    statusPanel.add(lengthLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
    statusPanel.add(rowLabel, new GridBagConstraintsCreator(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
    statusPanel.add(columnLabel, new GridBagConstraintsCreator(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
    statusPanel.add(caretLabel, new GridBagConstraintsCreator(3, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
    statusPanel.add(modeLabel, new GridBagConstraintsCreator(4, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 0, 2), 0, 0));
    statusPanel.add(portLabel, new GridBagConstraintsCreator(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
    statusPanel.add(captureLabel, new GridBagConstraintsCreator(2, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
    statusPanel.add(receivedLabel, new GridBagConstraintsCreator(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
    statusPanel.add(savedLabel, new GridBagConstraintsCreator(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 0, 2), 0, 0));
    contentPane.add(statusPanel, BorderLayout.SOUTH);

    // Stop stays disabled until a capture starts, and find-again stays disabled until
    // showFindDialog sets non-empty search text.
    setActionEnabled("stop", false);
    MessageBundle.findItem(menuBar, "findagain").setEnabled(false);
    this.addKeyListener(new AmClosure(this));
    // Passing null to updateStatus refreshes every label except the capture state, so caret moves
    // leave that label unchanged.
    textArea.addCaretListener(
        new CaretListener() {

          public void caretUpdate(CaretEvent e) {
            updateStatus(null);
          }
        }
    );

  } // end of buildUi()

  
  /**
   * Looks up the item by command name in both the toolbar and the menu bar, so both are updated
   * together.
   */
  public void setActionEnabled(String name, boolean state) {

    MessageBundle.findItem(toolBar, name).setEnabled(state);
    MessageBundle.findItem(menuBar, name).setEnabled(state);

  } // end of setActionEnabled(String, boolean)

  
  public int getHostType() {
    return hostType;
  } // end of getHostType()

  
  public int getViewMode() {
    return viewMode;
  } // end of getViewMode()

  
  /**
   * Delegates to applyViewMode, which does nothing when the mode is already current.
   */
  public void setViewMode(int mode) {
    applyViewMode(mode);
  } // end of setViewMode(int)

  
  /**
   * Returns true when the caller should abandon its operation. If the text is unmodified, it
   * returns false without asking. With force, the dialog also offers Cancel; otherwise only Yes
   * and No are offered.
   */
  protected boolean confirmDiscard(boolean force) {

    boolean result = false;

    if (textArea.getModified()) {

      // Closing the dialog returns CLOSED_OPTION, which matches no case below, so the result stays
      // false and the caller goes ahead with the text still marked modified.
      int i = JOptionPane.showConfirmDialog(this, resources.getMessage("datachanged"), title, force ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

      switch (i) {

        case JOptionPane.YES_OPTION: {
          saveFile(true);
          // saveFile(true) clears the modified flag only when the save succeeds, so a failed or
          // cancelled save makes this return true and stops the caller.
          result = textArea.getModified(); // Modified still indicates error saving file.
          break;
        }

        // Discarding clears the flag so later checks do not ask again.
        case JOptionPane.NO_OPTION: {
          textArea.setModified(false);
          break;
        }

        case JOptionPane.CANCEL_OPTION: {
          result = true; // Stop the operation.
          break;
        }

      }

    }

    return result;

  } // end of confirmDiscard(boolean)

  
  /**
   * Sets the stop flag and then spins until run() clears running. When no capture has started,
   * running is false and disposal goes ahead at once.
   */
  public void dispose() {

    requestStop();
    while (running); // Block until thread stops.
    super.dispose();

  } // end of dispose()

  
  protected void quit() {

    // If the disable-printing checkbox is still checked, the "\fA" printer command is sent before
    // leaving.
    if (( (JCheckBoxMenuItem)MessageBundle.findItem(menuBar, "jcbdisableprinting")).getState()) {
      setPrintingDisabled(true);
    }
    // Only when the user does not cancel is the frame handed to the session's runDeferred with the
    // value 5.
    if (!confirmDiscard(true)) {
      session.runDeferred(this, 5);
    }

  } // end of quit()

  
  /**
   * Offers Yes/No only and ignores the result, so the caller always goes on.
   */
  public void checkUnsaved() {
    confirmDiscard(false);
  } // end of checkUnsaved()

  
  public void requestStop() {
    stopRequested = true;
  } // end of requestStop()

  
  /**
   * Worker-thread body started by launchWorker. Unsaved text is confirmed first; the capture then
   * runs until requestStop, and afterwards any trigger text is searched for in the captured data.
   */
  public void run() {

    if (!confirmDiscard(true))

    {
      stopRequested = false;
      beginCapture();
      // running is set only after the prompt passes, so a cancelled start never makes dispose()
      // wait.
      running = true;
      while (!stopRequested) {
        try {
          Thread.sleep(500);
        }
        catch (InterruptedException ie) {} // Ignore
      }

      // The port receiver is stopped first, then the capture receiver.
      endCapture();
      captureManager.stop();
      // Non-empty captured data is marked modified so clearing, opening or quitting later prompts
      // to save it.
      if (textArea.getLength2()
       > 0) {

        textArea.setModified(true);

        // The trigger text is copied into searchOptions so find-again continues from it. Setting
        // active to false keeps findNext searching forward.
        String text = triggers.getText(false);

        if (text.length() > 0) {
          searchOptions.setName(text);
          searchOptions.setVisible(triggers.isBold());
          searchOptions.setActive(false);
          textArea.findTextWithOptions(text, triggers.isBold());
          textArea.findFirst();
        }

      }

      running = false;

    }

  } // end of run()

  
  /**
   * Disables the controls, clears the editor and current file name, and starts the PortReceiver
   * that matches hostType. It then configures the capture receiver with the trigger settings and
   * updates the session connection state.
   */
  void beginCapture() {
    setCaptureControls(false);
    textArea.setText("");
    captureFile = null;
    this.setTitle(title);

    // Exactly one receiver field is filled, and endCapture relies on the same hostType to find and
    // stop it.
    switch (hostType) {

      case PARALLEL_IN: {
        parallelInJob = new PortReceiver(this, "PARLJOBP");
        parallelInJob.start();
        break;
      }

      case SERIAL_IN: {
        serialInJob = new PortReceiver(this, "SERLJOBS");
        serialInJob.start();
        break;
      }

      case SERIAL_OUT: {
        parallelOutJob = new PortReceiver(this, "PARLOUTS");
        parallelOutJob.start();
        break;
      }

      case TWHOST_DATA: {
        ctdrTJob = new PortReceiver(this, "CTDRJOBT");
        ctdrTJob.start();
        break;
      }

      case COAX_HOST_DATA: {
        ctdrCJob = new PortReceiver(this, "CTDRJOBC");
        ctdrCJob.start();
        break;
      }
      case CTBASE_DATA: {
        ctHiJob = new PortReceiver(this, "CTHIJOBI");
        ctHiJob.start();
        break;
      }
    }

    captureManager.configure(triggers);
    updateViewAvailability();
    // The CTBASE source sets a different connection state value from all other sources.
    if (hostType != CTBASE_DATA) {
      session.connection.setState((byte) 8);
    } else {
      session.connection.setState((byte) 9);
    }

  } // end of beginCapture()

  
  /**
   * Shows a wait cursor, sets the connection state, stops and drops the receiver chosen by
   * hostType, then restores the controls and the "off" status.
   */
  void endCapture() {

    textArea.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    updateStatus(resources.getString("ending"));

    session.connection.setState((byte) 20);

    // If hostType had changed since beginCapture, the receiver field checked here would be null;
    // setCaptureControls(false) disables the menus during capture to prevent that.
    switch (hostType) {

      case PARALLEL_IN: {
        parallelInJob.requestStop();
        parallelInJob = null;
        break;
      }

      case SERIAL_IN: {
        serialInJob.requestStop();
        serialInJob = null;
        break;
      }

      case SERIAL_OUT: {
        parallelOutJob.requestStop();
        parallelOutJob = null;
        break;
      }

      case TWHOST_DATA: {
        ctdrTJob.requestStop();
        ctdrTJob = null;
        break;
      }

      case COAX_HOST_DATA: {
        ctdrCJob.requestStop();
        ctdrCJob = null;
        break;
      }
      case CTBASE_DATA: {
        ctHiJob.requestStop();
        ctHiJob = null;
        break;
      }
    }

    // Now set the gui state.
    setCaptureControls(true);
    textArea.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    updateStatus(resources.getString("off"));

  } // end of endCapture()

  
  /**
   * true means idle: start, open, save and the named menus are enabled and stop is disabled; false
   * reverses each of these settings for an active capture.
   */
  void setCaptureControls(boolean capturing) {

    setActionEnabled("start", capturing);
    setActionEnabled("stop", !capturing);
    MessageBundle.findItem(toolBar, "open").setEnabled(capturing);
    MessageBundle.findItem(toolBar, "save").setEnabled(capturing);
    MessageBundle.setMenuEnabled(menuBar, resources.getString("options"), capturing);
    MessageBundle.setMenuEnabled(menuBar, resources.getString("triggers"), capturing);
    MessageBundle.setMenuEnabled(menuBar, resources.getString("file"), capturing);
    MessageBundle.setMenuEnabled(menuBar, resources.getString("search"), capturing);
    MessageBundle.setMenuEnabled(menuBar, resources.getString("jrbdatafrom"), capturing);

  } // end of setCaptureControls()

  
  /**
   * Each start creates a new thread running run(); the start action is disabled during capture by
   * setCaptureControls.
   */
  void launchWorker() {
    worker = new Thread(this);
    worker.start();
  } // end of launchWorker()

  
  void stopCapture() {
    requestStop();
  } // end of stopCapture()

  
  /**
   * After the user confirms, resets the receiver's packets and empties the editor, so the port
   * label no longer reports packet data.
   */
  void clearText() {
    if (!confirmDiscard(true)) {
      captureManager.reset();
      textArea.setText("");
      updateStatus(resources.getString("off"));
    }

  } // end of clearText()

  
  /**
   * Refreshes every status label from the editor and capture receiver. capture, when not null,
   * replaces the capture-state text. For example, with the caret at 5 on 'A' (65), the caret label
   * reads "5: 0x" plus the hex of 65, then ", A".
   */
  public void updateStatus(String capture) {

    // Length, row and column captions come from the ProductFrame bundle; all other captions come
    // from this window's bundle.
    MessageBundle res = ProductFrame.resources;
    int total = textArea.getDocument().getLength();
    int position = textArea.getCaretPosition();
    Point pos = textArea.getCaretCoordinates();

    lengthLabel.setText(res.getString("length") + ": " + total);
    rowLabel.setText(res.getString("row") + ": " + (pos.y + 1));
    columnLabel.setText(res.getString("column") + ": " + (pos.x + 1));

    String text = position + ": ";

    // A caret at the end of the document has no character under it, so "<EOF>" is shown instead.
    if (position < total) {

      char ch = textArea.getCharAtCaret();
      // Only the low byte is shown in hex; bit 256 is tested separately below as a flag carried in
      // the character value.
      text = text + "0x" + HexDigits.toHex(ch & 255) + ", "; // Get ascii hex value

      if ( (ch & 256) > 0) {
        text = text + resources.getString("piset");
      }
      else if (Character.isISOControl( (char) (ch & 255))) {
        char chdot = (char)(ch & 255);
        if (chdot < 32)
          text = text + ControlCharNames.names[chdot];
        else
          text = text +".";
      }
      else if (Character.isSpaceChar( (char) (ch & 255))) {
        text = text + "<SPACE>";
      }
      else {
        text = text + ch;
      }
    }
    else {
      text = text + "<EOF>";
    }
    caretLabel.setText(text);

    modeLabel.setText(textArea.getStatusText());

    // Packets are only checked for parallel input.
    boolean packets = (hostType == PARALLEL_IN) && (captureManager.getPackets().size() > 0);
    // Packet data is reported only for parallel input with at least one packet received.
    portLabel.setText(resources.getString("port") + ": " + getHostName() + (packets ? " / " + resources.getString("tcpipds") : ""));

    if (capture != null) {
      captureLabel.setText(resources.getString("capture") + ": " + capture);
    }

    // Received and saved counts are read from static fields of CaptureReceiver, so they are shared
    // across every capture window.
    receivedLabel.setText(resources.getString("received") + ": " + CaptureReceiver.displayedSize);
    savedLabel.setText(resources.getString("saved") + ": " + CaptureReceiver.totalBytes);

  } // end of updateStatus(String)

  
  /**
   * After the user confirms, loads a .cap or .mon file into the editor as parallel input, resets
   * the host type to parallel input and shows the file name in the title.
   */
  private void openFile() {
    if (!confirmDiscard(true)) {
      FileChooser chooser = new FileChooser("cap;mon","Job Capture File");
      if (chooser.showOpenDialog(this) == FileChooser.APPROVE_OPTION) {
        File file = chooser.getSelectedFile();
        // The host is switched before loading so the view and editable state match parallel input
        // data.
        applyHostType(PARALLEL_IN);
        try {
          // Load the file and indicate that it's parallel input.
          textArea.loadBytes(FileChooser.loadFile(file), PARALLEL_IN);
          textArea.setModified(false);
        }
        catch (IOException e) {
          System.out.println(e.toString());
        }
        // This runs even when loading threw, so the title names the file in that case too.
        captureFile = file;
        this.setTitle(title + " - " + captureFile.getName());
      }

    }
  } // end of openFile()

  
  /**
   * Saves to captureFile, prompting for a name when newFile is true or no file is set yet. A
   * cancelled prompt or a failed save puts the previous captureFile back, and success clears the
   * modified flag.
   */
  private void saveFile(boolean newFile) {
    File originalFile = captureFile;

    if (newFile || (captureFile == null)) {
      FileChooser chooser = new FileChooser("cap","Job Capture File");
      if (chooser.showSaveDialog(this) == FileChooser.APPROVE_OPTION) {
        captureFile = chooser.getSelectedFile();
      }
      else {
        captureFile = null;
      }

    }

    if (captureFile != null) {

      boolean success = false;

      // The save format depends on hostType: packet records, raw editor bytes, or a view-dependent
      // packet format.
      switch (hostType) {

        // Parallel input with packets saves as packet records; with no packets it falls through
        // into the raw-bytes case below.
        case PARALLEL_IN: {
          if (captureManager.getPackets().size() > 0) {
            success = saveCapture();
            break;
          }

        }
        case SERIAL_IN:
        case SERIAL_OUT:
        case CTBASE_DATA: {
          try {
            success = FileChooser.saveFile(captureFile, textArea.getContentBytes(), false);
          }
          catch (IOException e) {
            System.out.println(e.toString());
          }
          break;
        }

        // These sources are always saved as packets, and only if the current view supports the
        // first packet's format; otherwise an error is shown and success stays false.
        case TWHOST_DATA:
        case COAX_HOST_DATA: {
          if (isViewSupported()) {
            success = saveCapture();
          } else {
              JOptionPane.showMessageDialog(this, resources.getMessage("formatnotsupported"), this.getTitle(), JOptionPane.ERROR_MESSAGE);
          }
          break;
        }

      }

      if (success) {
        this.setTitle(title + " - " + captureFile.getName());
        textArea.setModified(false);
      }
      else {
        // Restoring the old file keeps Save pointed at the last good file after a failed write.
        captureFile = originalFile;
      }
    }
    else {
      captureFile = originalFile;
    }

  } // end of saveFile(boolean)




  /**
   * Check if current view mode supports the type of captured data.
   * @return true if view mode is supported, otherwise false.
   */
  private boolean isViewSupported() {

    boolean supported = false;

    // Only the first packet is checked, so the list must hold at least one packet.
    Vector packets = captureManager.getPackets();


    // Each view maps to its own code passed to isSupported: 1 for text, 2 for hex, 8 for capstone.
    switch (viewMode) {

      case TEXT_VIEW: {
        if (((DisplayFormat)packets.elementAt(0)).isSupported(1)) {
          supported = true;
        }
        break;

      }

      case HEX_VIEW: {
        if (((DisplayFormat)packets.elementAt(0)).isSupported(2)) {
          supported = true;
        }
        break;

      }

      case CAPSTONE_VIEW: {
        if (((DisplayFormat)packets.elementAt(0)).isSupported(8)) {
          supported = true;
        }
        break;

      }

    }

    return supported;

  } // end of isViewSupported()




  /**
   * Saves the captured packets to file in the format of the current view mode.
   * @return boolean -- true if file has been saved, otherwise false.
   */
  private boolean saveCapture() {

    boolean result = false;

    Vector content = captureManager.getPackets(); // Retrieve the packets


    // Capstone view writes one file per record, and hex view writes one raw file. Text view
    // matches neither case and returns false.
    if (content != null) {

      // Determine the saving style.
      switch (viewMode) {

        // Save each record to its own file.
        case CAPSTONE_VIEW: {
          result = saveSplitFiles(content);
          break;
        }

        // Save in byte format.
        case HEX_VIEW: {
          result = saveBytes(content);
          break;
        }

      }

    }

    return result;

  } // end of saveCapture()




  /**
   * Save capture file in raw format.
   * @param content A vector of unsplit capture records.
   * @return true if file saved successfully; otherwise, false.
   */
  private boolean saveBytes(Vector content) {

    boolean result = false;

    // Each record's getContent() is appended in order; an empty vector writes an empty file.
    int items = content.size();
    StringBuffer payload = new StringBuffer("");
    CaptureRecord entity;

    // Convert re-formatted objects to bytes.
    for (int i = 0; i < items; i++) {

      entity = (CaptureRecord)content.elementAt(i);
      payload.append(entity.getContent());

    }

    // Save file in raw format.
    try {
      // The joined text is encoded with the platform default charset before writing.
      result = FileChooser.saveFile(this.captureFile, payload.toString().getBytes(), false);
    }
    catch (IOException e) {
      System.out.println(e.toString());
    }

    return result;

  } // end of saveBytes(Vector)




  /**
   * Save capture in single files, one for each entity received.
   * @param content A vector of captured records.
   * @return true if file(s) saved successfully; otherwise, false.
   */
  private boolean saveSplitFiles(Vector content) {

    // Only packet records can be split into separate files.
    if (!(content.elementAt(0) instanceof PacketRecord)) {
      // Only the first element's type is checked.
      return false;
    }

    boolean result = false;

    // Obtain the default base file name without extension type.
    String baseName = FileChooser.getBaseName(captureFile);
    // Files go into FileChooser's last directory path, not the directory part of captureFile. The
    // path is joined directly to the base name, so it must end with a separator.
    String tempPath = FileChooser.getLastDirectoryPath(false);
    String newPath = tempPath + baseName;

    // Convert the records into .mon script chunks.
    Vector payload = PacketRecord.toScriptChunks(content, baseName);
    // toScriptChunks converts the records into string chunks, each saved below as its own file.
    int items = payload.size();
    File entity;

    // Save each chunk under its own .mon file name.
    for (int i = 0; i < items; i++) {

      try {

        // Names run base.mon, then base0.mon, base1.mon and so on: the first chunk takes the plain
        // name, and chunk i+1 takes base plus i. With three chunks for base "job", the files are
        // job.mon, job0.mon and job1.mon.
        entity = new File(newPath + ".mon");
        result = FileChooser.saveFile(entity, ((String)payload.elementAt(i)).getBytes(), false);

        // Setup for next file.
        newPath = tempPath + baseName + i;

      }
      catch (IOException e) {
        System.out.println(e.toString());
        result = false;
      }

    }

    return result;

  } // end of saveSplitFiles(Vector)




  /**
   * Executes a "find" operation with the current search text.
   * @param restart Indicates whether to find the first occurrence or the next occurrence.
   */
  void findNext(boolean restart) {
    // An active searchOptions means a backward search, so restart starts from the last match and
    // continue moves to the previous one. Otherwise the search moves forward from the first match.
    if (searchOptions.isActive()) {
      if (restart) {
        textArea.findLast();
      }
      else {
        textArea.findPrevious();
      }
    }
    else {
      if (restart) {
        textArea.findFirst();
      }
      else {
        textArea.findNext();
      }

    }

  } // end of findNext(boolean)




  /**
   * Returns the name of the input port selected.
   */
  public String getHostName() {
    // Maps each host flag to its localized menu caption; a value that is not one of the six flags
    // gives the "unknownhost" string.
    return
        hostType == PARALLEL_IN ?
        resources.getString("parin") :
        (hostType == SERIAL_IN ?
        resources.getString("serin") :
        (hostType == SERIAL_OUT ?
        resources.getString("serout") :
        (hostType == TWHOST_DATA ?
        resources.getString("twhostdata") :
        (hostType == COAX_HOST_DATA ?
        resources.getString("coaxhostdata") :
        (hostType == CTBASE_DATA ?
        resources.getString("ctbase") : resources.getString("unknownhost"))))));
  } // end of getHostName()




  
  /**
   * Switches to a new input source after confirming that unsaved data may be lost. On cancel, the
   * radio item for the current source is reselected so the menu matches hostType. check is not
   * read.
   */
  private void selectHost(int hostType, boolean check) {

    if (hostType != this.hostType) {

      if (!confirmDiscard(false)) {

        textArea.setText("");
        this.setTitle(title);
        applyHostType(hostType);
        updateStatus(resources.getString("off"));

      }
      else { // user cancelled, so set to last selected hosttype.
        // The index from BitMask picks the name from hostMenuNames, which depends on the array
        // keeping the same order as the flag constants.
        BitMask bitMask = new BitMask(32, this.hostType);

        MessageBundle.findItem(menuBar, hostMenuNames[bitMask.getHighest()]).
            setSelected(true);

      }

    }

  } // end of selectHost(int)




  
  /**
   * Resets the capture state and sets view options for a host. Two-wire data is locked to capstone
   * view and coax data to hex view, both read-only. Parallel in, serial in, serial out and CTBASE
   * use editable text view.
   */
  private void applyHostType(int hostType) {
    // Reset to 2 on every call, so only serial out ends with a multiplier of 1.
    triggers.setMultiplier(2); // Default triggers in bytes.
    captureManager.reset();

    switch (hostType) {

      case TWHOST_DATA: {

        MessageBundle.findItem(menuBar, "text").setEnabled(false);
        JMenuItem item = MessageBundle.findItem(menuBar, "capstone");
        item.setEnabled(true);
        item.setSelected(true);
        viewMode = CAPSTONE_VIEW;
        this.textArea.setEditable(false);
        break;

      }

      case COAX_HOST_DATA: {

        // Lock capstone view
        MessageBundle.findItem(menuBar, "capstone").setEnabled(false);
        // Lock view mode to hex
        MessageBundle.findItem(menuBar, "text").setEnabled(false);
        // Set view to hex
        JMenuItem item1 = MessageBundle.findItem(menuBar, "hex");
        item1.setSelected(true);
        item1.setEnabled(true);
        viewMode = HEX_VIEW;
        this.textArea.setEditable(false);
        break;

      }

      // Serial out sets its multiplier and then falls through to share the text-view setup.
      case SERIAL_OUT: {

        triggers.setMultiplier(1); // Serial out uses chars.

      }

      case PARALLEL_IN:

      case SERIAL_IN:

      case CTBASE_DATA: {

        MessageBundle.findItem(menuBar, "capstone").setEnabled(false);
        JMenuItem item = MessageBundle.findItem(menuBar, "text");
        item.setSelected(true);
        item.setEnabled(true);
        viewMode = TEXT_VIEW;
        textArea.setEditable(true);
        break;

      }

      // Reached only for values that are not host flags; the assignment below also covers this
      // case.
      default: {
        this.hostType = hostType;
      }

    }

    // Assigned after the switch, which reads only the parameter, so the new value is in place once
    // menu setup ends.
    this.hostType = hostType; // Now that we've saved the current value.
    // Uses displayFormat even when the switch above chose hex view.
    textArea.setMode(displayFormat);

  } // end of applyHostType(int)




  /**
   * Present the trigger options dialog window.
   */
  void configureTriggers() {

    // The new settings are kept only when dialog.isValid() is true, and the dialog is disposed
    // either way.
    TriggerDialog dialog = new TriggerDialog(this, resources.getCaption("configureTriggers"));
    dialog.loadSettings(triggers);
    dialog.show();
    if (dialog.isValid()) {
      this.triggers = dialog.getSettings();
    }
    dialog.dispose();

  } // end of configureTriggers()




  
  void showFindDialog() {

    // After the dialog, find-again is enabled only for non-empty search text. The search then
    // reruns from its start in the direction chosen by the active flag.
    FindDialog dialog = new FindDialog(this, resources.getCaption("searchData"));
    dialog.setSearchOptions(searchOptions);
    dialog.show();
    if (dialog.isValid()) {
      this.searchOptions = dialog.getSearchOptions();
    }
    dialog.dispose();

    if (searchOptions.getName().length() == 0) {
      MessageBundle.findItem(menuBar, "findagain").setEnabled(false);
    }
    else {
      MessageBundle.findItem(menuBar, "findagain").setEnabled(true);
    }
    textArea.findTextWithOptions(searchOptions.getName(), searchOptions.isVisible());
    findNext(true);

  } // end of showFindDialog()




  /**
   *  Send a printer command to disable or enable printing while jobcapture is open
   *  @param enable Indicates whether to enable or disable printing
   */
  void setPrintingDisabled(boolean enable) {

    // Sends a two-byte command over the session connection: true sends "\fA" and false sends
    // "\fB". The checkbox handler sends "\fB" when the box is checked and "\fA" when it is not.
    if (enable) {
      session.connection.sendBytes( (new String("\fA")).getBytes()); // stop printing
    }
    else {
      session.connection.sendBytes( (new String("\fB")).getBytes()); // enable printing
    }

  } // end of setPrintingDisabled(boolean)




  /**
   *  Override version handles window events, including close.
   */
  protected void processWindowEvent(WindowEvent e) {
    // The frame uses DO_NOTHING_ON_CLOSE, so closing is handled only here through quit().
    super.processWindowEvent(e);
    if (e.getID()
     == WindowEvent.WINDOW_CLOSING) {

      // Starting at 0, which equals YES_OPTION, means an idle window goes straight to quit(); only
      // a running capture asks first.
      int choice = 0;
      if (running) {
        choice = JOptionPane.showConfirmDialog(this, resources.getMessage("closedWhileActive"), title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

      }

      if (choice == JOptionPane.YES_OPTION) {
        quit();
      }

    }

  } // end of processWindowEvent(WindowEvent)




  /**
   *  Disable the text view option if packets were received.
   */
  public void updateViewAvailability() {
    // Only parallel input changes here: any received packets force read-only hex view with text
    // disabled, and no packets re-enable text and editing.
    if (hostType == PARALLEL_IN) {

      if (captureManager.getPackets().size() > 0) {
        MessageBundle.findItem(menuBar, "text").setEnabled(false);
        MessageBundle.findItem(menuBar, "hex").setSelected(true);
        viewMode = HEX_VIEW;
        textArea.setEditable(false); // Text is not appropriate for this.
        textArea.setMode(displayFormat);
      }
      else {
        MessageBundle.findItem(menuBar, "text").setEnabled(true);
        textArea.setEditable(true);
      }

    }

  } // end of updateViewAvailability()




  
  /**
   * Records the new view. Two-wire data is re-rendered from the stored packets with sendData();
   * any other host sets the editor mode, 3 for hex and displayFormat for any other view.
   */
  private void applyViewMode(int viewMode) {
    if (viewMode != this.viewMode) { // Set the view mode...
      this.viewMode = viewMode;

      switch (hostType) {

        case TWHOST_DATA: {
          // Changing view on the fly.
          captureManager.sendData();
          break;

        }

        default: {

          if (this.viewMode == HEX_VIEW) {
            textArea.setMode(3);
          }
          else { // Only other choice is text mode.
            textArea.setMode(this.displayFormat);
          }

          break;

        }

      }

    }

  } // end of applyViewMode(int)




  
  /**
   * Applies display format 0, 1 or 2. Where hex view cannot stay, the view goes back to text
   * first; the editor mode is then set to the new format.
   */
  private void applyDisplayFormat(int displayFormat) {
    if (this.displayFormat != displayFormat) {

      this.displayFormat = displayFormat;
      switch (hostType) {

        // Parallel input keeps hex view only when packets were received, since packet data is
        // shown only in hex.
        case PARALLEL_IN: {

          if ( (viewMode == HEX_VIEW) && (captureManager.getPackets().size() == 0)) {
            viewMode = TEXT_VIEW;
            MessageBundle.findItem(menuBar, "text").setSelected(true);
          }
          break;

        }

        // Two-wire and coax sources keep their locked view; only the editor mode changes below.
        case TWHOST_DATA: {

          break;

        }

        case COAX_HOST_DATA: {
          break;

        }

        // Serial and CTBASE sources leave hex view for text when a display format is chosen.
        default: {

          if (viewMode == HEX_VIEW) {
            viewMode = TEXT_VIEW;
            MessageBundle.findItem(menuBar, "text").setSelected(true);
          }

        }

      }

      textArea.setMode(this.displayFormat);

    }

  } // end of applyDisplayFormat(int)






  
  /**
   * Binds one command name to the frame. The name given to the constructor is both the Action name
   * used for registration and the key used for dispatch.
   */
  static class ActionHandler
      extends AbstractAction {

    private final JobCaptureFrame owner;

    
    public ActionHandler(JobCaptureFrame frame, String name) {
      super(name);
      owner = frame;
    } // end of ActionHandler(JobCaptureFrame, String)

    
    /**
     * Dispatches on the Action name string to the matching frame method; each name listed in
     * buildUi needs a branch here.
     */
    public void actionPerformed(ActionEvent e) {
      e.getSource();
      String name = this.getValue(Action.NAME).toString();

      if (name.equals("open")) {
        owner.openFile();
      }
      else if (name.equals("save")) {
        owner.saveFile(false);
      }
      else if (name.equals("saveas")) {
        owner.saveFile(true);
      }
      else if (name.equals("clear")) {
        owner.clearText();
      }
      else if (name.equals("quit")) {
        owner.quit();
      }
      else if (name.equals("find")) {
        owner.showFindDialog();
      }
      else if (name.equals("findagain")) {
        owner.findNext(false);
      }
      else if (name.equals("start")) {
        owner.launchWorker();
      }
      else if (name.equals("stop")) {
        owner.stopCapture();
      }
      else if (name.equals("text")) {
        owner.applyViewMode(TEXT_VIEW);
      }
      else if (name.equals("hex")) {
        owner.applyViewMode(HEX_VIEW);
      }
      else if (name.equals("capstone")) {
        owner.applyViewMode(CAPSTONE_VIEW);
      }
      else if (name.equals("normal")) {
        owner.applyDisplayFormat(0);
      }
      else if (name.equals("dots")) {
        owner.applyDisplayFormat(1);
      }
      else if (name.equals("mnemonics")) {
        owner.applyDisplayFormat(2);
      }
      else if (name.equals("parin")) {
        owner.selectHost(PARALLEL_IN, true);
      }
      else if (name.equals("serin")) {
        owner.selectHost(SERIAL_IN, true);
      }
      else if (name.equals("serout")) {
        owner.selectHost(SERIAL_OUT, true);
      }
      else if (name.equals("twhostdata")) {
        owner.selectHost(TWHOST_DATA, true);
      }
      else if (name.equals("coaxhostdata")) {
        owner.selectHost(COAX_HOST_DATA, true);
      }
      else if (name.equals("ctbase")) {
        owner.selectHost(CTBASE_DATA, true);
      }
      else if (name.equals("configure")) {
        owner.configureTriggers();
      }
      else if (name.equals("jcbdisableprinting")) {
        // A JCheckBoxMenuItem updates its state before firing, so this reads the newly toggled
        // value: checked sends "\fB" and unchecked sends "\fA".
        if (((JCheckBoxMenuItem)MessageBundle.findItem(owner.menuBar, "jcbdisableprinting")).getState()) {
          owner.setPrintingDisabled(false);
        }
        else {
          owner.setPrintingDisabled(true);
        }
      }
      else {
        // Any unmatched name shows an information message instead of failing.
        JOptionPane.showMessageDialog(owner.parent, "No action defined yet for " +
                                      name, "Message", JOptionPane.INFORMATION_MESSAGE);
      }
    } // end of actionPerformed(ActionEvent)




  }

} // end of class JobCaptureFrame

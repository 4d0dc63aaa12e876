/*
 * Records the byte stream the printer sends from one selected port, shows it in a hex/text editor
 * pane, and saves or reopens it as capture files. Starting a capture puts run() on a new thread.
 * beginCapture resets the decoder and buffer, starts a PortReaderThread for the chosen port and
 * sends a start byte. Incoming blocks reach append2, which decodes them into frames for the
 * CaptureBuffer. The loop polls runState until stopCapture or a printer event ends it, then
 * endCapture shuts the reader down. The fields runState, capturing and idleCount are shared
 * between the capture thread and the Swing side.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.HexCodec;
import com.dalvivik.pma.util.DisplayFormat;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.IntBitSet;
import com.dalvivik.pma.util.ByteDecoder;
import com.dalvivik.pma.util.ResourceUiFactory;
import com.dalvivik.pma.printer.PrinterListener;
import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.pdb.MessageSource;
import com.dalvivik.pma.ctrlport.PortReaderThread;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.gui.ActionRegistry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Observable;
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
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Acts as a printer listener so printer messages can end a running capture, and as a Runnable
 * whose run() is the capture loop.
 */
public class JobCaptureWindow extends DatabaseFrame implements Runnable, PrinterListener {
  /**
   * Each port constant is a single distinct bit from 0x01 to 0x80, so bit i is the port whose menu
   * name sits at index i of portMenuNames.
   */
  static final public int PARIN_PORT = 0x01;
  static final public int SERIN_PORT = 0x02;
  static final public int SEROUT_PORT = 0x04;
  static final public int TWHOSTDATA_PORT = 0x08;
  static final public int COAXHOSTDATA_PORT = 0x10;
  static final public int CTBASE_PORT = 0x20;
  static final public int ETHIN_PORT = 0x40;
  static final public int USBIN_PORT = 0x80;

  /**
   * Index order must match the bit order of the port constants; switchPort uses this to reselect
   * the current port's menu item.
   */
  String[] portMenuNames = {
      "parin", "serin", "serout", "twhostdata", "coaxhostdata", "ctbase", "ethin", "usbin"
  };

  /**
   * View modes held in viewMode; they decide which save path saveFrames takes and which menu item
   * is selected.
   */
  static final public int TEXT_MODE = 0;
  static final public int HEX_MODE = 1;
  static final public int CAPSTONE_MODE = 2;

  /**
   * Line styles are passed straight to captureArea.setMode; hex display uses the separate value 3
   * in changeViewMode.
   */
  static final private int TEXT_STYLE_NORMAL = 0;
  static final private int TEXT_STYLE_DOTS = 1;
  static final private int TEXT_STYLE_MNEMONICS = 2;

  /**
   * Holds exactly one port bit; it changes only in applyPortType, which also sets the view mode
   * and editability to match.
   */
  protected int portType = PARIN_PORT;
  protected int viewMode = TEXT_MODE;
  protected int lineStyle = TEXT_STYLE_NORMAL;

  protected HexEditorPane captureArea;
  protected PortReaderThread portThread;
  protected CaptureBuffer captureBuffer;

// ===Instance data ===
  BorderLayout layout = new BorderLayout();
  /**
   * Set true only after beginCapture has run and false when run() finishes; dispose polls it to
   * wait for the loop to end.
   */
  boolean capturing = false;
  JPanel statusPanel = new JPanel();
  JFrame frame;
  private JLabel lengthLabel = new JLabel();
  private JLabel rowLabel = new JLabel();
  private JLabel columnLabel = new JLabel();
  private JLabel charLabel = new JLabel();
  private JLabel selectionLabel = new JLabel();
  private JLabel portLabel = new JLabel();
  private JLabel captureLabel = new JLabel();
  private JLabel receivedLabel = new JLabel();
  private JLabel savedLabel = new JLabel();

  /**
   * Replaced as a whole by configureTriggers. run() uses its file name as search text after a
   * capture, and beginCapture adds it to the buffer as the first packet.
   */
  FileHeaderInfo triggerSettings = new FileHeaderInfo();

  /**
   * 0 means capture running, 1 means a stop was asked for by the user, 2 means a printer event
   * ended it; endCapture sends the stop byte only when the value is not 2.
   */
  private int runState = 0;
  private String title = "";

  protected JMenuBar menuBar;
  private JToolBar toolBar;

  /**
   * Null until a file is opened or saved, and reset to null when a new capture begins, so a plain
   * save then asks for a name.
   */
  private File captureFile = null;

  /**
   * One decoder is kept across all append2 calls and reset only in beginCapture, so its state
   * carries over between data blocks.
   */
  private ByteDecoder byteDecoder = new ByteDecoder();

  /**
   * Counts 500 ms waits in run() since the last data block; append2 sets it back to 0.
   */
  private int idleCount = 0;

  /**
   * Closing is left to processWindowEvent so unsaved data can be confirmed first; the bare title
   * is kept in title because later titles append a printer name or file name to it.
   */
  public JobCaptureWindow(Frame frame, PrinterConnection printer) {
    super(frame, printer, "com.dalvivik.pma.resources.JobCapture");
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    this.frame = this;
    title = resources.getTitleString("Title");
    setTitle(title + " [" + printer.getPrinterName() + "]");
  }

  /**
   * captureArea and captureBuffer are created first because updateStatus and applyPortType, called
   * at the end, read both. Returns true on every path.
   */
  public boolean loadData() {
    captureArea = new HexEditorPane(this);
    captureBuffer = new CaptureBuffer(this);

    setForeground(Color.black);
    setSize(new Dimension(657, 359));
    Container contentPane = getContentPane();
    contentPane.setLayout(layout);

    String commandNames[] = {
        "open", "save", "saveas", "clear", "quit", "text", "hex", "capstone", "normal",
        "dots", "mnemonics", "find", "findagain", "start", "stop", "parin", "serin",
        "serout", "twhostdata", "coaxhostdata", "ctbase", "ethin", "usbin", "configure",
        "jcbdisableprinting"
    };
    // Each command name becomes an action registered under that name before the menu bar and
    // toolbar are built from the same resources.
    for (int i = 0; i < commandNames.length; i++) {
      CommandAction action = new CommandAction(this, commandNames[i]);
      resources.registerAction(action.getValue(Action.NAME), action);
    }

    menuBar = resources.createMenuBar();
    setJMenuBar(menuBar);
    toolBar = resources.createToolBar();
    contentPane.add(toolBar, BorderLayout.NORTH);
    contentPane.add(new JScrollPane(captureArea), BorderLayout.CENTER);
    contentPane.add(statusPanel, BorderLayout.SOUTH);

    // set up status panel
    lengthLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
    lengthLabel.setPreferredSize(new Dimension(100, 20));
    rowLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
    rowLabel.setPreferredSize(new Dimension(75, 20));
    columnLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
    columnLabel.setPreferredSize(new Dimension(75, 20));
    charLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
    charLabel.setPreferredSize(new Dimension(100, 20));
    selectionLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
    selectionLabel.setPreferredSize(new Dimension(100, 20));
    portLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
    portLabel.setPreferredSize(new Dimension(150, 20));
    captureLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
    captureLabel.setPreferredSize(new Dimension(100, 20));
    receivedLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
    savedLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));

    statusPanel.setLayout(new GridBagLayout());
    statusPanel.add(lengthLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
    statusPanel.add(rowLabel, new GridBagConstraintsCreator(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
    statusPanel.add(columnLabel, new GridBagConstraintsCreator(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
    statusPanel.add(charLabel, new GridBagConstraintsCreator(3, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
        GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
    statusPanel.add(selectionLabel, new GridBagConstraintsCreator(4, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
        GridBagConstraints.BOTH, new Insets(0, 5, 0, 2), 0, 0));
    statusPanel.add(portLabel, new GridBagConstraintsCreator(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.WEST,
        GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
    statusPanel.add(captureLabel, new GridBagConstraintsCreator(2, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
        GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
    statusPanel.add(receivedLabel, new GridBagConstraintsCreator(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
    statusPanel.add(savedLabel, new GridBagConstraintsCreator(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.BOTH, new Insets(0, 5, 0, 2), 0, 0));

    contentPane.add(statusPanel, BorderLayout.SOUTH);

    // No capture is running and no search has been made yet, so stop and find-again start
    // disabled.
    resources.getMenuItem("stop").setEnabled(false);
    resources.getMenuItem("findagain").setEnabled(false);

    addKeyListener(new JobCaptureWindowKeyListener(this));

    // Passing null keeps the capture state label as it is and refreshes only the caret, length and
    // counter fields.
    captureArea.addCaretListener(new CaretListener() {
      @Override
      public void caretUpdate(CaretEvent e) {
        updateStatus(null);
      }
    });

    ActionRegistry.register(parent, this);
    updateStatus(resources.getString("off"));
    // Must follow createMenuBar, since applyPortType looks up the text, hex and capstone menu
    // items by name.
    applyPortType(PARIN_PORT);
    setVisible(true);
    return (true);
  }

  /**
   * Every block sets the status to receiving and clears idleCount, which keeps run() from showing
   * idle. Bytes go one at a time into the shared decoder, so a frame may be split across blocks.
   */
  public void append2(String port, byte[] bytes) {
    updateStatus(resources.getString("receiving"));
    idleCount = 0;

    for (int i = 0; i < bytes.length; i++) {
      // A result of 2 from decode is the point where getFrame's content is handed to the capture
      // buffer; other results just keep feeding bytes.
      if (byteDecoder.decode(bytes[i]) == 2) {
        captureBuffer.handleBytes(byteDecoder.getFrame());
      }
    }
  }

  @Override
  public int getStatusCode() {
    return (5);
  }

  public int getPortType() {
    return (portType);
  }

  public int getViewMode() {
    return (viewMode);
  }

  /**
   * Routes through changeViewMode, so setting the current mode again does nothing.
   */
  public void setViewMode(int mode) {
    changeViewMode(mode);
  }

  // prompt user before startnig new job capture if user changed data
  protected boolean confirmDataChange(boolean proceeding) {
    boolean rc = false;
    // Returns true when the caller must abort: the user cancelled or closed the dialog, or chose
    // to save and the save did not clear the modified flag. Unmodified data returns false without
    // a prompt.
    if (captureArea.isModified()) {
      // new data so confirm
      String prompt = resources.getMessage("datachanged");
      // With proceeding false only Yes and No are offered, so abort then comes only from closing
      // the dialog or a failed save.
      int opt = JOptionPane.showConfirmDialog(JobCaptureWindow.this, prompt, title,
          proceeding ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION,
          JOptionPane.QUESTION_MESSAGE);
      switch (opt) {
      case JOptionPane.YES_OPTION: // user wants to save data - see if save ok
        // Always opens the file dialog, even when a capture file is already known.
        saveCapture(true);
        if (captureArea.isModified()) { // if data still modified then save failed
          rc = true;
        }
        break;

      case JOptionPane.NO_OPTION: // user wants to throw away data
        captureArea.setModified(false);
        break;

      case JOptionPane.CANCEL_OPTION:
      case JOptionPane.CLOSED_OPTION:
        rc = true;
        break;
      }
    }
    return (rc);
  }

  @Override
  public void dispose() {
    // Asks the loop to stop, then polls every 50 ms until run() has cleared capturing; when no
    // capture runs this returns at once.
    stopCapture();
    while (capturing) {
      PpmUtils.pause(50);
    }
    super.dispose();
  }

  protected void quitWindow() {
    // The window closes only if unsaved data was saved or discarded. When the disable-printing box
    // is checked, printing is switched back on before the window goes.
    if (!confirmDataChange(true)) {
      // If 'disable printing' was checked, then we're enabling printing now
      JCheckBoxMenuItem cbItem = (JCheckBoxMenuItem) MessageBundle.findMenuItem(menuBar,
          "jcbdisableprinting");
      if (cbItem.getState()) {
        setPrintingEnabled(true);
      }
      super.closeWindow();
    }
  }

  @Override
  public void closeWindow() {
    // The prompt's result is not checked here, so the close goes ahead whatever the user answers.
    confirmDataChange(false);
    super.closeWindow();
  }

  // ask the capture loop to end
  public void stopCapture() {
    // Only sets the flag; the loop in run() notices it within one 500 ms pause and then performs
    // endCapture.
    runState = 1;
  }

  // capture loop, run on its own thread once capture is started
  @Override
  public void run() {
    // Unsaved data is confirmed first, because beginCapture clears the editor; if the user aborts,
    // no capture starts and capturing stays false.
    if (!confirmDataChange(true)) {
      runState = 0;
      beginCapture();
      capturing = true;

      // wait until capture is stopped
      while (runState == 0) {
        // Polling with pauses rather than blocking lets stopCapture and update end the loop just
        // by changing runState.
        PpmUtils.pause(500);
        idleCount++;
        // idleCount is reset to 0 by append2 on every data block, so "idle" appears only
        // after more than three 500 ms waits with no data, about 2 seconds.
        if (idleCount > 3) { // 500*3 = 1.5 second
          updateStatus(resources.getString("idle"));
        }
      }

      // Remaining frames are finished only after the reader thread has been stopped, so nothing
      // more is appended afterwards.
      endCapture();
      captureBuffer.finishCapture();

      // The trigger text is searched only when something was captured; an empty capture stays
      // unmodified and no confirmation prompt follows.
      if (captureArea.getDocumentLength() > 0) {
        // Marking non-empty data as modified makes the next capture, port switch or close ask
        // before discarding it.
        captureArea.setModified(true);
        String text = triggerSettings.getFileName();
        if (text.length() > 0) {
          captureArea.setSearchOptions(text, triggerSettings.isSelected(), false);
          captureArea.findFirst();
        }
      }
      capturing = false;
    }
  }

  /* Do what is necessary to begin capturing data */
  void beginCapture() {
    setMenusEnabled(false);
    captureArea.setText("");
    captureFile = null;
    // Drops any file name from the title, since the new capture is not tied to a saved file.
    setTitle(title + " [" + database.getPrinterName() + "]");

    // Decoder and buffer are emptied before the reader thread starts, so no partial frame or
    // packet from an earlier capture is mixed in.
    byteDecoder.reset();
    captureBuffer.reset();

    updateStatus(resources.getString("on"));

    String portName = "";
    // Maps the port bit to the name given to PortReaderThread; a portType outside these cases
    // leaves the name empty.
    switch (portType) {
    case PARIN_PORT:
      portName = "PARLJOBP";
      break;
    case CTBASE_PORT:
      portName = "CTHIJOBI";
      break;
    case SERIN_PORT:
      portName = "SERLJOBS";
      break;
    case SEROUT_PORT:
      portName = "****OUTS";
      break;
    case TWHOSTDATA_PORT:
      portName = "CTDRJOBT";
      break;
    case COAXHOSTDATA_PORT:
      portName = "CTDRJOBC";
      break;
    case ETHIN_PORT:
      portName = "ENETJOBP";
      break;
    case USBIN_PORT:
      portName = "USBTJOBP";
      break;
    }
    portThread = new PortReaderThread(this, portName);
    portThread.start();

    // The trigger settings go in as a packet before refreshViewMode, which then sees the packet
    // list as it stands and picks hex or text display for the parallel and Ethernet ports.
    captureBuffer.addPacket(triggerSettings);
    // set correct line style for captured data
    refreshViewMode();

    // the CT base port uses its own start byte
    if (portType != CTBASE_PORT) {
      database.sendByte((byte) 0x08);
    } else {
      database.sendByte((byte) 0x09);
    }
  }

  /* Do what is necessary to stop capturing data */
  void endCapture() {
    // The wait cursor covers the stop byte and the reader shutdown, and is restored before the
    // status goes back to off.
    captureArea.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    updateStatus(resources.getString("ending"));

    // if stopped by host then no need to stop target
    if (runState != 2) {
      database.sendByte((byte) 0x14);
    }

    // The reader is told to stop and the reference dropped, so the next beginCapture always
    // creates a fresh thread.
    portThread.requestStop();
    portThread = null;

    setMenusEnabled(true);
    captureArea.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    updateStatus(resources.getString("off"));
  }

  // turn off menu selections while capturing
  void setMenusEnabled(boolean enable) {
    // Start and stop are always opposite, so only one of them is usable at a time; whole menus are
    // switched by their localized titles.
    resources.getMenuItem("start").setEnabled(enable);
    resources.getMenuItem("stop").setEnabled(!enable);
    resources.getMenuItem("open").setEnabled(enable);
    resources.getMenuItem("save").setEnabled(enable);
    MessageBundle.setMenuEnabled(menuBar, resources.getString("options"), enable);
    MessageBundle.setMenuEnabled(menuBar, resources.getString("triggers"), enable);
    MessageBundle.setMenuEnabled(menuBar, resources.getString("file"), enable);
    MessageBundle.setMenuEnabled(menuBar, resources.getString("search"), enable);
    MessageBundle.setMenuEnabled(menuBar, resources.getString("jrbdatafrom"), enable);
  }

  void launchCapture() {
    // A new thread is made for each start so the Swing event thread is not blocked while run()
    // polls.
    Thread thread = new Thread(this);
    thread.start();
  }

  void clearCapture() {
    // Clears the buffer and editor only after unsaved data is confirmed; the cleared state counts
    // as unmodified.
    if (!confirmDataChange(true)) {
      captureBuffer.reset();
      captureArea.setText("");
      captureArea.setModified(false);
      updateStatus(resources.getString("off"));
    }
  }

  public void updateStatus(String line) {
    ResourceUiFactory messages = ProductFrame.messages;
    String rc;
    // Gathers length, caret offset and caret row and column from the editor; the row and column
    // shown are the zero-based point values plus one.
    int len = captureArea.getDocument().getLength();
    int caret = captureArea.getCaretPosition();
    Point point = captureArea.getCaretLocation();
    lengthLabel.setText(messages.getString("length") + ": " + len);
    rowLabel.setText(messages.getString("row") + ": " + (point.y + 1));
    columnLabel.setText(messages.getString("column") + ": " + (point.x + 1));
    // The character field begins with the caret offset, e.g. caret 12 gives "12: ", followed by
    // the hex of the low 8 bits and a description.
    rc = "" + caret + ": ";
    if (caret < len) {
      char ch = captureArea.getCharAtCaret();

      rc = rc + "0x" + HexCodec.toHexString(ch & 0xFF) + ", ";

      // Bit 0x100 in the editor character is tested before anything else; when set, the piset text
      // is shown instead of the character.
      if ((ch & 0x100) > 0) {
        rc = rc + resources.getString("piset");
      } else if (Character.isISOControl((char) (ch & 0xff))) {
        char c = (char) (ch & 0xff);
        rc = rc + ((c < ' ') ? ControlCharNames.names[c] : ".");
      } else if (Character.isSpaceChar((char) (ch & 0xff))) {
        rc = rc + "<SPACE>";
      } else {
        // Any other character is appended as the full editor char, without the 0xFF mask used
        // above.
        rc = rc + ch;
      }

    } else {
      // A caret at or past the end of the document has no character to show.
      rc = rc + "<EOF>";
    }
    charLabel.setText(rc);

    selectionLabel.setText(captureArea.toString());

    // Only the parallel and Ethernet ports can hold frames, so only they add the tcpipds note when
    // the buffer has packets.
    boolean hasFrames = false;
    if (portType == PARIN_PORT || portType == ETHIN_PORT) {
      if (captureBuffer.getPackets().size() > 0) {
        hasFrames = true;
      }
    }

    portLabel.setText(resources.getString("port") + ": " + getPortName()
        + ((hasFrames) ? " / " + resources.getString("tcpipds") : ""));

    // Null leaves the capture state label unchanged, which is how caret moves refresh the other
    // fields.
    if (line != null) {
      captureLabel.setText(resources.getString("capture") + ": " + line);
    }

    receivedLabel
        .setText(resources.getString("received") + ": " + captureBuffer.offset);
    // Received shows the buffer's offset field and saved shows its size field.
    savedLabel.setText(resources.getString("saved") + ": " + captureBuffer.size);
  }

  // === load file into text area ===============================================
  private void openCapture() {
    if (!confirmDataChange(true)) {
      // Only when unsaved data has been dealt with is the chooser shown, limited to the cap and
      // mon extensions.
      FileChooser fc = new FileChooser("cap;mon", "Job Capture File");
      int rc = fc.showOpenDialog(this);
      // A result of 0 is taken as approval. Every loaded file is shown as parallel port data, so
      // the parallel item is selected to match.
      if (rc == 0) {
        File newfile = fc.getSelectedFile();
        // loaded files are shown as parallel port data
        applyPortType(PARIN_PORT);
        MessageBundle.findMenuItem(menuBar, "parin").setSelected(true);
        byte[] bytes;
        try {
          bytes = FileChooser.loadFile(newfile);
          captureArea.setBytes(bytes, PARIN_PORT);
          captureArea.setModified(false);
        } catch (IOException ex) {
          System.out.println(ex.toString());
        }
        this.captureFile = newfile;
        setTitle(title + " - " + this.captureFile.getName());
      }
    }
  }

  // === save text area into file ===============================================
  private void saveCapture(boolean allowChoose) {
    File previous = captureFile;
    // Save as always asks for a name; plain save asks only when no file is known. Cancelling the
    // dialog nulls captureFile, which the else branch below turns back into the previous name.
    if (allowChoose || captureFile == null) {
      FileChooser fc = new FileChooser("cap", "Job Capture File");
      int rc = fc.showSaveDialog(this);
      if (rc == 0) {
        captureFile = fc.getSelectedFile();
      } else {
        captureFile = null;
      }
    }
    if (captureFile != null) {
      boolean isWritten = false;
      // Serial, CT base and USB data are written as the raw editor bytes. Host data ports need
      // frame output, and parallel and Ethernet choose between the two by whether packets were
      // captured.
      switch (portType) {
      case SERIN_PORT:
      case SEROUT_PORT:
      case CTBASE_PORT:
      case USBIN_PORT:
        // save byte stream
        try {
          isWritten = FileChooser.saveFile(captureFile, captureArea.getBytes3(), false);
        } catch (IOException ex) {
          System.out.println(ex.toString());
        }
        break;

      case TWHOSTDATA_PORT:
      case COAXHOSTDATA_PORT:
        // When the first frame does not support the current view, an error dialog is shown and
        // nothing is written.
        if (canSaveFrames()) {
          isWritten = saveFrames();
        } else {
          JOptionPane.showMessageDialog(this,
              resources.getMessage("formatnotsupported"), getTitle(),
              JOptionPane.ERROR_MESSAGE);
        }
        break;

      case PARIN_PORT:
      case ETHIN_PORT:
        if (captureBuffer.getPackets().size() > 0) {
          // save frames
          isWritten = saveFrames();
        } else {
          // save byte stream
          try {
            isWritten = FileChooser.saveFile(captureFile, captureArea.getBytes3(), false);
          } catch (IOException ex) {
            System.out.println(ex.toString());
          }
        }
        break;
      }

      // A write that fails or is refused leaves the old file name and the modified flag in place,
      // so confirmDataChange sees the save as failed.
      if (isWritten) {
        setTitle(title + " - " + captureFile.getName());
        captureArea.setModified(false);
      } else {
        captureFile = previous; // restore last save name
      }
    } else {
      captureFile = previous; // restore last save name
    }
  }

  private boolean canSaveFrames() {
    boolean rc = false;
    Vector frames = captureBuffer.getPackets();
    // An empty packet list can never be saved as frames.
    if (frames.size() == 0) {
      return (rc);
    }
    // Only the first frame is checked, with a value chosen by view mode: 1 for text, 2 for hex, 8
    // for capstone.
    switch (viewMode) {
    case TEXT_MODE:
      if (((HostBuffer) frames.elementAt(0)).isSupported(1)) {
        rc = true;
      }
      break;
    case HEX_MODE:
      if (((HostBuffer) frames.elementAt(0)).isSupported(2)) {
        rc = true;
      }
      break;
    case CAPSTONE_MODE:
      if (((HostBuffer) frames.elementAt(0)).isSupported(8)) {
        rc = true;
      }
      break;
    }
    return (rc);
  }

  private boolean saveFrames() {
    boolean isSaved = false;
    Vector frames = captureBuffer.getPackets();
    if (frames != null) {
      // Text mode has no case here, so frames are never written in text mode and the result stays
      // false.
      switch (viewMode) {
      case HEX_MODE:
        isSaved = saveDisplayFormats(frames);
        break;

      case CAPSTONE_MODE:
        isSaved = saveSplitFrames(frames);
        break;
      }
    }
    return (isSaved);
  }

  private boolean saveDisplayFormats(Vector dspframes) {
    boolean isSaved = false;
    int count = dspframes.size();
    StringBuffer framedata = new StringBuffer("");
    // All frames are cast to DisplayFormat and their hex dumps joined in capture order into one
    // file.
    for (int i = 0; i < count; i++) {
      framedata.append(((DisplayFormat) dspframes.elementAt(i)).toHexDump());
    }
    try {
      isSaved = FileChooser.saveFile(captureFile, framedata.toString().getBytes(), false);
    } catch (IOException ex) {
      System.out.println(ex.toString());
    }
    return (isSaved);
  }

  private boolean saveSplitFrames(Vector splitframes) {
    boolean isSaved = false;
    // Only twinax frames can be split; any other first frame returns false without writing.
    if (splitframes.elementAt(0) instanceof TwinaxBuffer) {
      String filename = FileChooser.getBaseName(captureFile);
      String dirname = FileChooser.getDirectoryPath(false);
      String fullname = dirname + filename;
      Vector results = TwinaxBuffer.toCapstone(splitframes, filename);
      int count = results.size();
      // The first result is written to base.mon, and each later one to the base name followed by
      // the previous index. With base "job" and three results: job.mon, job0.mon, job1.mon. The
      // return value reflects only the last write.
      for (int i = 0; i < count; i++) {
        try {
          isSaved = FileChooser.saveFile(new File(fullname + ".mon"),
              ((String) results.elementAt(i)).getBytes(), false);
          fullname = dirname + filename + i;
        } catch (IOException ex) {
          System.out.println(ex.toString());
          isSaved = false;
        }
      }
    }
    return (isSaved);
  }

  public String getPortName() {
    String name;
    // Maps the current port bit to its localized name; a value that is not one of the eight bits
    // gives the unknownhost string.
    if (portType == PARIN_PORT) {
      name = resources.getString("parin");
    } else if (portType == SERIN_PORT) {
      name = resources.getString("serin");
    } else if (portType == SEROUT_PORT) {
      name = resources.getString("serout");
    } else if (portType == TWHOSTDATA_PORT) {
      name = resources.getString("twhostdata");
    } else if (portType == COAXHOSTDATA_PORT) {
      name = resources.getString("coaxhostdata");
    } else if (portType == CTBASE_PORT) {
      name = resources.getString("ctbase");
    } else if (portType == ETHIN_PORT) {
      name = resources.getString("ethin");
    } else if (portType == USBIN_PORT) {
      name = resources.getString("usbin");
    } else {
      name = resources.getString("unknownhost");
    }
    return (name);
  }

  private void switchPort(int port, boolean forceSwitch) {
    // Picking the port already in use does nothing. Otherwise the editor is cleared only after
    // unsaved data is dealt with.
    if (port != portType) {
      if (!confirmDataChange(false)) {
        captureArea.setText("");
        captureArea.setModified(false);
        setTitle(title + " [" + database.getPrinterName() + "]");
        applyPortType(port);
        updateStatus(resources.getString("off"));
      } else {
        // When the user aborts, the menu item for the still-active port is selected again, with
        // IntBitSet's getMax used as the index into portMenuNames.
        IntBitSet b = new IntBitSet(32, portType);
        MessageBundle.findMenuItem(menuBar, portMenuNames[b.getMax()]).setSelected(true);
      }
    }
  }

  private void applyPortType(int port) {
    // The block size is 2 for every port except serial output, whose case sets it to 1 before
    // continuing into the shared text-port setup.
    captureBuffer.reset();
    captureBuffer.setBlockSize(2);
    // Text ports become editable and show text with capstone disabled. Twinax shows capstone with
    // text disabled, coax shows hex with text and capstone disabled, and neither host port can be
    // edited.
    switch (port) {
    case SEROUT_PORT:
      captureBuffer.setBlockSize(1);
      // falls through to the other text ports
    case PARIN_PORT:
    case SERIN_PORT:
    case CTBASE_PORT:
    case ETHIN_PORT:
    case USBIN_PORT: {
      MessageBundle.findMenuItem(menuBar, "capstone").setEnabled(false);
      JMenuItem item = MessageBundle.findMenuItem(menuBar, "text");
      item.setSelected(true);
      item.setEnabled(true);
      viewMode = TEXT_MODE;
      captureArea.setEditable(true);
      break;
    }
    case TWHOSTDATA_PORT: {
      MessageBundle.findMenuItem(menuBar, "text").setEnabled(false);
      JMenuItem item = MessageBundle.findMenuItem(menuBar, "capstone");
      item.setEnabled(true);
      item.setSelected(true);
      viewMode = CAPSTONE_MODE;
      captureArea.setEditable(false);
      break;
    }
    case COAXHOSTDATA_PORT: {
      MessageBundle.findMenuItem(menuBar, "capstone").setEnabled(false);
      MessageBundle.findMenuItem(menuBar, "text").setEnabled(false);
      JMenuItem item = MessageBundle.findMenuItem(menuBar, "hex");
      item.setSelected(true);
      item.setEnabled(true);
      viewMode = HEX_MODE;
      captureArea.setEditable(false);
      break;
    }
    default:
      portType = port;
      break;
    }
    portType = port;
    // The current line style is applied in every case, including the host ports whose view mode
    // was just forced.
    captureArea.setMode(lineStyle);
  }

  void configureTriggers() {
    CaptureDialog dialog = new CaptureDialog(this, resources
        .getDialogTitle("configureTriggers"));
    dialog.loadSettings(triggerSettings);
    dialog.setVisible(true);
    // Settings are replaced only when the dialog reports valid input; otherwise the old settings
    // stay.
    if (dialog.isValid()) {
      triggerSettings = dialog.readSettings();
    }
    dialog.dispose();
  }

  void updateFindAgain() {
    // The search result from showFind decides whether find-again is usable.
    boolean enable = captureArea.showFind();
    MessageBundle.findMenuItem(menuBar, "findagain").setEnabled(enable);
  }

  void setPrintingEnabled(boolean enabled) {
    if (enabled) {
      // The two commands differ only in their last character, A to enable and B to disable
      // printing.
      database.sendText(new String("\014A"));
    } else {
      database.sendText(new String("\014B"));
    }
  }

  @Override
  protected void processWindowEvent(WindowEvent we) {
    super.processWindowEvent(we);
    if (we.getID() == WindowEvent.WINDOW_CLOSING) {
      // With no capture running the window quits without the extra question. While capturing, Yes
      // has the same value as OK_OPTION, so Yes continues to quitWindow.
      int option = JOptionPane.OK_OPTION;
      if (capturing) {
        String msg = resources.getMessage("closedWhileActive");
        option = JOptionPane.showConfirmDialog(this, msg, title, JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE);
      }

      if (option == JOptionPane.OK_OPTION) {
        quitWindow();
      }
    }
  }

  public void refreshViewMode() {
    // Parallel and Ethernet captures that hold packets are forced into read-only hex with text
    // disabled; without packets text is re-enabled. Other ports are not changed.
    if (portType == PARIN_PORT || portType == ETHIN_PORT) {
      if (captureBuffer.getPackets().size() > 0) {
        MessageBundle.findMenuItem(menuBar, "text").setEnabled(false);
        MessageBundle.findMenuItem(menuBar, "hex").setSelected(true);
        viewMode = HEX_MODE;
        captureArea.setEditable(false);
        captureArea.setMode(lineStyle);
      } else {
        MessageBundle.findMenuItem(menuBar, "text").setEnabled(true);
        captureArea.setEditable(true);
      }
    }
  }

  private void changeViewMode(int mode) {
    if (mode != viewMode) {
      viewMode = mode;
      // Twinax output is re-rendered by the buffer for the new mode. Other ports set the editor
      // mode directly: 3 for hex, otherwise the line style, e.g. text with dots gives mode 1.
      switch (portType) {
      case TWHOSTDATA_PORT:
        captureBuffer.flushByMode();
        break;
      default:
        if (viewMode == HEX_MODE) {
          captureArea.setMode(3);
        } else {
          captureArea.setMode(lineStyle);
        }
        break;
      }
    }
  }

  private void setLineStyle(int style) {
    // A new line style moves the view out of hex: always for the serial, CT base and USB ports,
    // for parallel and Ethernet only when there are no packets, and never for the host ports.
    if (lineStyle != style) {
      lineStyle = style;
      switch (portType) {
      case PARIN_PORT:
      case ETHIN_PORT:
        if (viewMode == HEX_MODE && captureBuffer.getPackets().size() == 0) {
          viewMode = TEXT_MODE;
          MessageBundle.findMenuItem(menuBar, "text").setSelected(true);
        }
        break;
      case COAXHOSTDATA_PORT:
      case TWHOSTDATA_PORT:
        break;
      default:
        if (viewMode == HEX_MODE) {
          viewMode = TEXT_MODE;
          MessageBundle.findMenuItem(menuBar, "text").setSelected(true);
        }
        break;
      }
      captureArea.setMode(lineStyle);
    }
  }

  // === monitor printer events
  @Override
  public void update(Observable observed, Object evt) {
    // These event codes end a running capture with runState 2, so endCapture skips the stop byte;
    // outside a capture they are ignored.
    switch (((MessageSource.Message) evt).code) {
    case 16:
    case 17:
    case 18:
    case 22:
    case 61:
      if (capturing) {
        runState = 2;
      }
      break;

    // Printing is switched off again while the disable box is checked.
    case 21:
      // disable printing again if 'disable printing' is checked
      JCheckBoxMenuItem cbItem = (JCheckBoxMenuItem) MessageBundle.findMenuItem(menuBar,
          "jcbdisableprinting");
      if (cbItem.getState()) {
        setPrintingEnabled(false);
      }
      break;
    }
    // Every event, handled here or not, is also passed to the parent class.
    super.update(observed, evt);
  }

  /**
   * Each instance carries one command name as its NAME value and dispatches on that name when
   * fired.
   */
  static class CommandAction extends AbstractAction {
    private final JobCaptureWindow window;

    public CommandAction(JobCaptureWindow window, String name) {
      super(name);
      this.window = window;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
      // The name is read back from the action, so it matches the string registered in loadData.
      String cmd = (getValue(Action.NAME)).toString();
      if (cmd.equals("open")) {
        window.openCapture();
      } else if (cmd.equals("save")) {
        window.saveCapture(false);
      } else if (cmd.equals("saveas")) {
        window.saveCapture(true);
      } else if (cmd.equals("clear")) {
        window.clearCapture();
      } else if (cmd.equals("quit")) {
        window.quitWindow();
      } else if (cmd.equals("find")) {
        window.updateFindAgain();
      } else if (cmd.equals("findagain")) {
        window.captureArea.findInDirection();
      } else if (cmd.equals("start")) {
        window.launchCapture();
      } else if (cmd.equals("stop")) {
        window.stopCapture();
      } else if (cmd.equals("text")) {
        window.changeViewMode(JobCaptureWindow.TEXT_MODE);
      } else if (cmd.equals("hex")) {
        window.changeViewMode(JobCaptureWindow.HEX_MODE);
      } else if (cmd.equals("capstone")) {
        window.changeViewMode(JobCaptureWindow.CAPSTONE_MODE);
      } else if (cmd.equals("normal")) {
        window.setLineStyle(JobCaptureWindow.TEXT_STYLE_NORMAL);
      } else if (cmd.equals("dots")) {
        window.setLineStyle(JobCaptureWindow.TEXT_STYLE_DOTS);
      } else if (cmd.equals("mnemonics")) {
        window.setLineStyle(JobCaptureWindow.TEXT_STYLE_MNEMONICS);
      } else if (cmd.equals("parin")) {
        window.switchPort(PARIN_PORT, true);
      } else if (cmd.equals("serin")) {
        window.switchPort(SERIN_PORT, true);
      } else if (cmd.equals("serout")) {
        window.switchPort(SEROUT_PORT, true);
      } else if (cmd.equals("twhostdata")) {
        window.switchPort(TWHOSTDATA_PORT, true);
      } else if (cmd.equals("coaxhostdata")) {
        window.switchPort(COAXHOSTDATA_PORT, true);
      } else if (cmd.equals("ctbase")) {
        window.switchPort(CTBASE_PORT, true);
      } else if (cmd.equals("ethin")) {
        window.switchPort(ETHIN_PORT, true);
      } else if (cmd.equals("usbin")) {
        window.switchPort(USBIN_PORT, true);
      } else if (cmd.equals("configure")) {
        window.configureTriggers();
      } else if (cmd.equals("jcbdisableprinting")) {
        // The item's state is read after the click has toggled it, so a checked box sends the
        // disable command and an unchecked one the enable command.
        JCheckBoxMenuItem disItem = (JCheckBoxMenuItem) MessageBundle.findMenuItem(window.menuBar,
            "jcbdisableprinting");
        if (disItem.getState()) {
          window.setPrintingEnabled(false);
        } else {
          window.setPrintingEnabled(true);
        }
      } else {
        // Reached only by a name outside the command list registered in loadData.
        JOptionPane.showMessageDialog(window.frame, "No action defined yet for " + cmd, "Message",
            JOptionPane.INFORMATION_MESSAGE);
      }
    }
  }
}

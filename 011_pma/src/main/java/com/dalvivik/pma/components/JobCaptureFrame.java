/*
 * Captures print-job data from one printer-session port, shows it in a hex editor pane, and saves
 * it to or loads it from files. Menu and toolbar commands reach the frame through MenuAction, and
 * choosing a port runs applyPortMode, which sets the view mode, editability and capture-buffer
 * mode for that port. Starting a capture runs run() on a new thread. startCapture launches a
 * ReaderThread with a port-specific command and sends a start byte, then the loop polls
 * stopRequest every 500 ms until the stop action, dispose or a status message from update sets it.
 * Bytes given to receiveData pass through frameDecoder, and each completed frame is queued in
 * captureBuffer. The running, stopRequest and idleCount fields are shared between the capture
 * thread and the Swing event thread.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.ctrlport.ReaderThread;
import com.dalvivik.pma.gui.WindowLocator;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.status.PrinterConstants;
import com.dalvivik.pma.status.PrinterSession;
import com.dalvivik.pma.status.StatusSource;
import com.dalvivik.pma.util.Base64OutputStream;
import com.dalvivik.pma.util.BitMask;
import com.dalvivik.pma.util.DisplayFormat;
import com.dalvivik.pma.util.FileChooserDialog;
import com.dalvivik.pma.util.HexCodec;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.PpmUtils;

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
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Displays a frame which captures various types of data and displays it in a
 * hex editor window. The data can be saved to a file and subsequently opened
 * for display. The stop button and associated request flag are used to shut
 * down the printer port capture.
 *
 * @see PrinterSession
 */
public class JobCaptureFrame extends BaseFrame implements Runnable,
		PrinterConstants {

	/**
	 * Port capture selection flags.
	 */
	public static final int PORT_PARIN_FLAG = 1;
	/**
	 * Each flag is a distinct power of two whose bit position equals the index of its name in
	 * portMenuNames, e.g. PORT_SEROUT_FLAG = 4 is bit 2 and "serout" is index 2; selectPort relies
	 * on this to find the menu item for the current port.
	 */
	public static final int PORT_SERIN_FLAG = 2;
	public static final int PORT_SEROUT_FLAG = 4;
	public static final int PORT_TWHOST_FLAG = 8;
	public static final int PORT_COAXHOST_FLAG = 16;
	public static final int PORT_CTBASE_FLAG = 32;
	public static final int PORT_ETHIN_FLAG = 64;
	public static final int PORT_USBIN_FLAG = 128;

	/**
	 * Port capture menu command names.
	 */
	String[] portMenuNames = { "parin", "serin", "serout", "twhostdata",
			"coaxhostdata", "ctbase", "ethin", "usbin" };

	/**
	 * Capture state constants.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_ACTIVE = 1;
	public static final int STATE_ENDING = 2;

	/**
	 * Data display mode.
	 */
	private static final int VIEW_TEXT = 0;
	/**
	 * isSaveSupported maps these view modes to the isSupported arguments 1, 2 and 8.
	 */
	private static final int VIEW_HEX = 1;
	private static final int VIEW_CAPSTONE = 2;

	/**
	 * The port capture request flag. May contain one of the PORT_ constants.
	 */
	protected int portType = PORT_PARIN_FLAG;

	/**
	 * The logical display mode.
	 */
	protected int viewMode = VIEW_TEXT;

	/**
	 * The editor display mode.
	 */
	protected int displayMode = 0;

	/**
	 * The data display component.
	 */
	protected HexEditorPane editor;
	/**
	 * Created and started in startCapture, then cancelled and set to null in stopCapture, so it is
	 * non-null only during a capture.
	 */
	protected ReaderThread portReader;
	/**
	 * Holds the decoded frames; whether it has packets decides if the PARIN and ETHIN ports switch
	 * to the hex view and which save path saveFile takes.
	 */
	protected PacketCapture captureBuffer;

	BorderLayout layout = new BorderLayout();
	/**
	 * Set after startCapture returns and cleared at the end of run; dispose waits on it, and
	 * closing the window asks for confirmation while it is set.
	 */
	boolean running = false;

	JPanel statusPanel = new JPanel();
	/**
	 * The same object as this frame, assigned in the constructor; MenuAction uses it as the parent
	 * of its fallback message dialog.
	 */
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
	 * Added to captureBuffer when a capture starts; afterwards a non-empty trigger name is
	 * searched for in the editor, with isLandscape passed as the second findWithOptions argument.
	 */
	PrintParameters triggers = new PrintParameters();
	/**
	 * 0 keeps the capture loop running, 1 is set by requestStop, and 2 is set by update for
	 * certain status codes, in which case stopCapture skips sending byte 20.
	 */
	private int stopRequest = 0;
	private String title = "";

	protected JMenuBar menuBar;
	private JToolBar toolBar;

	/**
	 * Null until a file is opened or saved, and cleared when a capture starts; saveFile restores
	 * the previous value when the dialog is cancelled or the write fails.
	 */
	private File currentFile = null;

	/**
	 * Keeps partial frames across receiveData calls, so a frame may span several reads; it is
	 * reset at the start of each capture so stale bytes are not joined to new data.
	 */
	private Base64OutputStream frameDecoder = new Base64OutputStream();
	/**
	 * Reset to 0 by every receiveData call and incremented once per 500 ms poll in run.
	 */
	private int idleCount = 0;

	/**
	 * DO_NOTHING_ON_CLOSE routes the close box through processWindowEvent, which can ask before
	 * closing. The UI is not built here, so buildUI must run before any method that touches
	 * editor, captureBuffer or menuBar.
	 */
	public JobCaptureFrame(Frame appFrame, PrinterSession session) {
		super(appFrame, session, "com.dalvivik.pma.resources.JobCapture");

		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		frame = this;

		title = bundle.getString("Title");
		setTitle(title + " [" + session.getSessionName() + "]");

	}

	/**
	 * Creates editor and captureBuffer first because updateStatus and applyPortMode, called at the
	 * end, read both, as well as the menu bar built from the registered actions.
	 */
	public boolean buildUI() {

		editor = new HexEditorPane(this);
		captureBuffer = new PacketCapture(this);

		setForeground(Color.black);
		this.setSize(new Dimension(657, 359));
		Container contentPane = getContentPane();
		contentPane.setLayout(layout);

		// Build menu items.

		String names[] = { "open", "save", "saveas", "clear", "quit", "text",
				"hex", "capstone", "normal", "dots", "mnemonics", "find",
				"findagain", "start", "stop", "parin", "serin", "serout",
				"twhostdata", "coaxhostdata", "ctbase", "ethin", "usbin",
				"configure", "jcbdisableprinting" };

		// Each command name becomes a MenuAction stored in the bundle under its NAME, so that
		// createMenuBar and createToolBar can attach it; a name not handled in MenuAction ends in
		// the fallback message dialog.
		for (int k = 0; k < names.length; k++) {
			MenuAction action = new MenuAction(this, names[k]);
			bundle.putAction(action.getValue(Action.NAME), action);
		}
		menuBar = bundle.createMenuBar();
		setJMenuBar(menuBar);

		// Build toolbar.

		toolBar = bundle.createToolBar();
		contentPane.add(toolBar, BorderLayout.NORTH);
		contentPane.add(new JScrollPane(editor), BorderLayout.CENTER);
		contentPane.add(statusPanel, BorderLayout.SOUTH);

		// Build status area.

		lengthLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		lengthLabel.setPreferredSize(new Dimension(100, 20));

		rowLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		rowLabel.setPreferredSize(new Dimension(75, 20));

		columnLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		columnLabel.setPreferredSize(new Dimension(75, 20));

		charLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		charLabel.setPreferredSize(new Dimension(100, 20));

		selectionLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		selectionLabel.setPreferredSize(new Dimension(100, 20));

		portLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		portLabel.setPreferredSize(new Dimension(150, 20));

		captureLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		captureLabel.setPreferredSize(new Dimension(100, 20));

		receivedLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));

		savedLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));

		// Two status rows: length, row, column, character and selection on top; port (spanning two
		// columns), capture, received and saved below. Labels with a weight of 1.0 share any extra
		// width.
		statusPanel.setLayout(new GridBagLayout());
		statusPanel.add(lengthLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(0, 2, 0, 2), 0, 0));
		statusPanel.add(rowLabel, new GridBagConstraintsCreator(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(0, 2, 0, 2), 0, 0));
		statusPanel.add(columnLabel, new GridBagConstraintsCreator(2, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
		statusPanel.add(charLabel, new GridBagConstraintsCreator(3, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,
						2, 0, 2), 0, 0));
		statusPanel.add(selectionLabel, new GridBagConstraintsCreator(4, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,
						5, 0, 2), 0, 0));
		statusPanel.add(portLabel, new GridBagConstraintsCreator(0, 1, 2, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,
						2, 0, 2), 0, 0));
		statusPanel.add(captureLabel, new GridBagConstraintsCreator(2, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,
						2, 0, 2), 0, 0));
		statusPanel.add(receivedLabel, new GridBagConstraintsCreator(3, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,
						2, 0, 2), 0, 0));
		statusPanel.add(savedLabel, new GridBagConstraintsCreator(4, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,
						5, 0, 2), 0, 0));
		contentPane.add(statusPanel, BorderLayout.SOUTH);

		// Specify a default state.

		bundle.getAction("stop").setEnabled(false);
		bundle.getAction("findagain").setEnabled(false);

		addKeyListener(new A1Closure(this));
		// Passes null so that caret moves refresh position details while the capture label keeps
		// its last text.
		editor.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				updateStatus(null);
			}
		});

		WindowLocator.placeWindow(parentFrame, this);
		updateStatus(bundle.getLabel("off"));
		// Calls applyPortMode directly because selectPort returns early when the new port equals
		// portType, which already starts as PORT_PARIN_FLAG.
		applyPortMode(PORT_PARIN_FLAG);
		setVisible(true);
		return true;
	}

	/**
	 * Receives data read from the printer port and queues each completed
	 * frame for display.
	 */
	public void receiveData(String filename, byte[] bytes) {
		// Each call marks the capture as receiving and resets idleCount so that the run loop does
		// not report idle while data flows.
		updateStatus(bundle.getLabel("receiving"));
		idleCount = 0;
		for (int i = 0; i < bytes.length; ++i) {
			// A return value of 2 from encodeByte marks a completed frame, whose buffer is then
			// queued.
			if (frameDecoder.encodeByte(bytes[i]) == 2)
				captureBuffer.addPacket(frameDecoder.getBuffer());
		}
	}

	public int getWindowType() {
		return 5;
	}

	public int getComponentId() {
		return getWindowType();
	}

	public int getPortType() {
		return portType;
	}

	public int getViewMode() {
		return viewMode;
	}

	public void setView(int i) {
		setViewMode(i);
	}

	/**
	 * If the editor is presenting modified data, put up a notice and wait for
	 * the user to respond.
	 *
	 * @return false if the operation may go on, true if it was canceled or
	 *         the modified data was not saved
	 */
	protected boolean confirmDiscard(boolean allowCancel) {
		// true means the caller must abort. After YES, the data counts as saved only if saveFile
		// cleared the modified flag, so a cancelled or failed save also returns true. With
		// allowCancel false the dialog has no cancel button, and closing it yields CLOSED_OPTION,
		// which matches no case, so res stays false.
		boolean res = false;

		if (editor.isModified()) {
			int opt = JOptionPane.showConfirmDialog(this,
					bundle.getMessage("datachanged"), title,
					allowCancel ? JOptionPane.YES_NO_CANCEL_OPTION
							: JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			switch (opt) {
			case JOptionPane.YES_OPTION:
				saveFile(true);
				if (editor.isModified())
					res = true; // Canceled in Save dialog.
				break;
			case JOptionPane.NO_OPTION:
				editor.setModified(false); // Drop changes.
				break;
			case JOptionPane.CANCEL_OPTION:
				res = true;
				break;
			}
		}
		return res;
	}

	/**
	 * Asks the capture loop to end and polls every 50 ms until run clears running. If no capture
	 * is active, running is false and the wait ends at once.
	 */
	public void dispose() {
		requestStop();
		while (running)
			PpmUtils.pause(50); // Make sure thread ends cleanly.

		super.dispose();
	}

	protected void quit() {
		// Quitting with disable-printing checked sends "\fA" (setPrintingDisabled(true)), which lets
		// the printer print again before closing.
		if (confirmDiscard(true)) return;
		JCheckBoxMenuItem jcbItem = (JCheckBoxMenuItem) MessageBundle.findMenuItem(menuBar,
				"jcbdisableprinting");
		if (jcbItem.getState()) setPrintingDisabled(true);
		super.closeFrame();
	}

	/**
	 * The discard result is ignored, so the frame closes even if the user's save was cancelled.
	 */
	public void closeFrame() {
		confirmDiscard(false);
		super.closeFrame();
	}

	public void requestStop() {
		stopRequest = 1;
	}

	/**
	 * The order matters: confirmDiscard can abort before anything changes, stopRequest is cleared
	 * before startCapture so an earlier stop does not end the new loop at once, and running is set
	 * only after the reader has started.
	 */
	public void run() {
		if (confirmDiscard(true)) return;
		stopRequest = 0;
		startCapture();
		running = true;
		while (stopRequest == 0) {
			PpmUtils.pause(500);
			// Example: with no data, the fourth poll (about 2 seconds) makes idleCount 4, which is
			// greater than 3, so the status shows idle until receiveData resets the count.
			if (++idleCount > 3) {
				updateStatus(bundle.getLabel("idle"));
			}
		}
		stopCapture();
		captureBuffer.stopCapture();
		// Marking captured text as modified makes confirmDiscard prompt before a later action
		// drops it.
		if (editor.getTextLength() > 0) {
			editor.setModified(true);
			String s = triggers.getName();
			if (s.length() > 0) {
				editor.findWithOptions(s, triggers.isLandscape(), false);
				editor.findFirst();
			}
		}
		running = false;
	}

	/**
	 * Disables menus, clears the editor and file, and resets the decoder and buffer before the
	 * reader starts, so no earlier bytes mix into the new capture. Each port maps to an
	 * eight-character command; a portType outside the flags leaves the command empty.
	 */
	void startCapture() {
		setMenuEnabled(false); // Disable menus.
		editor.setText(""); // Clear prior contents.
		currentFile = null;

		setTitle(title + " [" + session.getSessionName() + "]");

		frameDecoder.reset();
		captureBuffer.reset();

		updateStatus(bundle.getLabel("on"));
		String command = "";
		switch (portType) {
		case PORT_PARIN_FLAG:
			command = "PARLJOBP";
			break;
		case PORT_SERIN_FLAG:
			command = "SERLJOBS";
			break;
		case PORT_SEROUT_FLAG:
			command = "****OUTS";
			break;
		case PORT_TWHOST_FLAG:
			command = "CTDRJOBT";
			break;
		case PORT_COAXHOST_FLAG:
			command = "CTDRJOBC";
			break;
		case PORT_CTBASE_FLAG:
			command = "CTHIJOBI";
			break;
		case PORT_ETHIN_FLAG:
			command = "ENETJOBP";
			break;
		case PORT_USBIN_FLAG:
			command = "USBTJOBP";
			break;
		}
		// The reader is given this frame and the port command, and is started before the session
		// is told to begin sending.
		portReader = new ReaderThread(this, command);
		portReader.start();

		captureBuffer.addTriggers(triggers);
		updateViewForPort();

		if (portType != PORT_CTBASE_FLAG) {
			// Every port except PORT_CTBASE_FLAG sends byte 8; PORT_CTBASE_FLAG sends byte 9.
			session.sendCommand((byte) 8);
		} else {
			session.sendCommand((byte) 9);
		}
	}

	/**
	 * Shows the wait cursor while the capture ends. Byte 20 is sent only when the stop did not
	 * come from a session status message (stopRequest other than 2). Menus are enabled again and
	 * the status returns to off.
	 */
	void stopCapture() {
		editor.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		updateStatus(bundle.getLabel("ending"));
		if (stopRequest != 2)
			session.sendCommand((byte) 20);
		portReader.cancel();
		portReader = null;
		setMenuEnabled(true); // Enable menus.
		editor.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		updateStatus(bundle.getLabel("off"));
	}

	/**
	 * start and stop always take opposite states, and the file, search, options, trigger and
	 * data-source menus follow state, so port, view and file cannot change mid-capture.
	 */
	void setMenuEnabled(boolean state) {
		bundle.getAction("start").setEnabled(state);
		bundle.getAction("stop").setEnabled(!state);

		bundle.getAction("open").setEnabled(state);
		bundle.getAction("save").setEnabled(state);

		MessageBundle.enableMenu(menuBar, bundle.getLabel("options"), state);
		MessageBundle.enableMenu(menuBar, bundle.getLabel("triggers"), state);
		MessageBundle.enableMenu(menuBar, bundle.getLabel("file"), state);
		MessageBundle.enableMenu(menuBar, bundle.getLabel("search"), state);
		MessageBundle.enableMenu(menuBar, bundle.getLabel("jrbdatafrom"), state);
	}

	// Runs the capture loop on its own thread.
	void start2() {
		new Thread(this).start();
	}

	/**
	 * Does nothing when confirmDiscard reports a cancel; otherwise empties both the buffer and the
	 * editor and clears the modified flag.
	 */
	void clearCapture() {
		if (!confirmDiscard(true)) {
			captureBuffer.reset();
			editor.setText("");
			editor.setModified(false);
			updateStatus(bundle.getLabel("off"));
		}
	}

	/**
	 * Rebuilds every status label from the editor's length, caret offset and caret point, with row
	 * and column shown 1-based. For the character under the caret it shows the offset and the low
	 * byte in hex, then the piset label if bit 256 is set, a ControlCharNames entry for codes
	 * below a space, "." for other control codes, <SPACE> for space characters, or the character
	 * itself; past the end it shows <EOF>.
	 */
	public void updateStatus(String status) {
		MessageBundle messages = ProductFrame.messages;
		int len = editor.getDocument().getLength();
		int pos = editor.getCaretPosition();
		Point p = editor.getCaretPoint();
		lengthLabel.setText(messages.getLabel("length") + ": " + len);
		rowLabel.setText(messages.getLabel("row") + ": " + (p.y + 1));
		columnLabel.setText(messages.getLabel("column") + ": " + (p.x + 1));
		String s = "" + pos + ": ";
		char ch;
		if (pos < len) {
			ch = editor.getCharAtCaret();
			s += "0x" + HexCodec.toHexString(ch & 0xff) + ", ";
			if ((ch & 256) > 0) {
				s += bundle.getLabel("piset");
			} else {
				if (Character.isISOControl((char) (ch & 0xff))) {
					ch = (char) (ch & 0xff);
					s += ch < ' ' ? ControlCharNames.NAMES[ch] : ".";
				} else if (Character.isSpaceChar((char) (ch & 0xff))) {
					s += "<SPACE>";
				} else {
					s += ch;
				}
			}
		} else
			s += "<EOF>";
		charLabel.setText(s);
		selectionLabel.setText(editor.getStatusText());

		boolean showTcpIpDs = false;

		// The tcpipds suffix appears only for the PARIN and ETHIN ports once the buffer holds
		// packets.
		if (portType == PORT_PARIN_FLAG || portType == PORT_ETHIN_FLAG) {
			if (captureBuffer.getPackets().size() > 0) {
				showTcpIpDs = true;
			}
		}

		portLabel.setText(bundle.getLabel("port") + ": " + getPortName()
				+ (showTcpIpDs ? " / " + bundle.getLabel("tcpipds") : ""));
		// A null status leaves the capture label unchanged, which is how caret updates refresh the
		// rest.
		if (status != null) {
			captureLabel.setText(bundle.getLabel("capture") + ": " + status);
		}
		receivedLabel.setText(bundle.getLabel("received") + ": " + captureBuffer.byteCount);
		savedLabel.setText(bundle.getLabel("saved") + ": " + captureBuffer.fileBytes);
	}

	/**
	 * Accepts cap and mon files and always switches to the PARIN port and its menu item before
	 * loading the bytes with mode 1. A read error is only printed, and currentFile and the title
	 * are still set to the chosen file.
	 */
	private void openFile() {
		if (!confirmDiscard(true)) {
			FileChooserDialog fc = new FileChooserDialog("cap;mon",
					"Job Capture File");

			int returnVal = fc.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				applyPortMode(JobCaptureFrame.PORT_PARIN_FLAG);
				MessageBundle.findMenuItem(menuBar, "parin").setSelected(true);
				try {
					byte[] data = FileChooserDialog
							.readFile(file);
					editor.loadBytes(data, 1);
					editor.setModified(false);
				} catch (IOException ioe) {
					System.out.println(ioe.toString());
				}
				currentFile = file;
				setTitle(title + " - " + currentFile.getName());
			}
		}
	}

	/**
	 * oldFile lets a cancelled dialog or failed write restore the earlier file. The save path
	 * depends on the port: PARIN and ETHIN write packets through saveCapture when the buffer has
	 * any and the raw editor bytes otherwise; the serial, CTBASE and USB ports always write raw
	 * bytes; the host-data ports need packets and a supported view, else an error dialog. Only a
	 * successful write updates the title and clears the modified flag.
	 */
	private void saveFile(boolean saveAs) {
		File oldFile = currentFile; // In case of cancel/error.

		if (saveAs || currentFile == null) {
			FileChooserDialog fc = new FileChooserDialog("cap",
					"Job Capture File");

			int returnVal = fc.showSaveDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				currentFile = file;
			} else
				currentFile = null;
		}

		if (currentFile != null) {
			boolean applyChanges = false;
			switch (portType) {
			case PORT_PARIN_FLAG:
			case PORT_ETHIN_FLAG:
				if (captureBuffer.getPackets().size() > 0) {
					applyChanges = saveCapture();
				} else {
					try {
						applyChanges = FileChooserDialog
								.writeFile(currentFile, editor
										.getContentBytes(), false);
					} catch (IOException ioe) {
						System.out.println(ioe.toString());
					}
				}
				break;
			case PORT_SERIN_FLAG:
			case PORT_SEROUT_FLAG:
			case PORT_CTBASE_FLAG:
			case PORT_USBIN_FLAG:
				try {
					applyChanges = FileChooserDialog.writeFile(currentFile,
							editor.getContentBytes(), false);
				} catch (IOException ioe) {
					System.out.println(ioe.toString());
				}
				break;
			case PORT_TWHOST_FLAG:
			case PORT_COAXHOST_FLAG:
				if (captureBuffer.getPackets().size() > 0 && isSaveSupported()) {
					applyChanges = saveCapture();
				} else
					JOptionPane.showMessageDialog(this, bundle
							.getMessage("formatnotsupported"), getTitle(),
							JOptionPane.ERROR_MESSAGE);
				break;
			}

			if (applyChanges) {
				setTitle(title + " - " + currentFile.getName());
				editor.setModified(false);
			} else
				currentFile = oldFile;
		} else
			currentFile = oldFile;
	}

	/**
	 * Checks only the first packet, so callers must make sure the buffer is not empty; saveFile
	 * tests the size before calling.
	 */
	private boolean isSaveSupported() {
		boolean answer = false;
		Vector packets = captureBuffer.getPackets();
		switch (viewMode) {
		case VIEW_TEXT:
			if (((DisplayValue) packets.elementAt(0))
					.isSupported(1)) {
				answer = true;
			}
			break;
		case VIEW_HEX:
			if (((DisplayValue) packets.elementAt(0))
					.isSupported(2)) {
				answer = true;
			}
			break;
		case VIEW_CAPSTONE:
			if (((DisplayValue) packets.elementAt(0))
					.isSupported(8)) {
				answer = true;
			}
			break;
		}

		return answer;
	}

	/**
	 * Only the hex and capstone views produce output. In the text view answer stays false, so
	 * saveFile restores the earlier file.
	 */
	private boolean saveCapture() {
		boolean answer = false;
		Vector packets = captureBuffer.getPackets();
		if (packets != null) {

			switch (viewMode) {
			case VIEW_HEX:
				answer = writeTextFile(packets);
				break;
			case VIEW_CAPSTONE:
				answer = writeMonFiles(packets);
				break;
			}
		}
		return answer;
	}

	/**
	 * Joins the getCode text of every packet in order and writes it as bytes in the platform
	 * default charset.
	 */
	private boolean writeTextFile(Vector packets) {
		boolean status = false;

		int numPackets = packets.size();
		StringBuffer msg = new StringBuffer("");
		for (int i = 0; i < numPackets; i++) {
			msg.append(((DisplayFormat) packets.elementAt(i)).getCode());
		}
		try {
			status = FileChooserDialog.writeFile(currentFile,
					new String(msg).getBytes(), false);
		} catch (IOException ioe) {
			System.out.println(ioe.toString());
		}

		return status;
	}

	/**
	 * Write one or more MON files named after the current file.
	 */
	private boolean writeMonFiles(Vector packets) {
		// Needs the first packet to be a HostDataMessage, otherwise it returns false without
		// writing. Scripts built by HostDataMessage.buildScripts are written into the directory
		// from FileChooserDialog.getDirectoryPath(false). The result reflects only the last write.
		boolean status = false;

		if (!(packets.elementAt(0) instanceof HostDataMessage))
			return status;

		String tempName = FileChooserDialog.getBaseName(currentFile);
		String path = FileChooserDialog.getDirectoryPath(false);
		String fullName = path + tempName;

		Vector v = HostDataMessage.buildScripts(packets, tempName);
		int size = v.size();

		for (int i = 0; i < size; i++) {
			try {
				File file = new File(fullName + ".mon");

				String script = (String) v.elementAt(i);
				status = FileChooserDialog.writeFile(file, script
						.getBytes(), false);
				// Example: with base name "job" and three scripts, the files are job.mon, job0.mon
				// and job1.mon, because the name for script i+1 uses index i.
				fullName = path + tempName + i;
			} catch (IOException ioe) {
				System.out.println(ioe.toString());
				status = false;
			}
		}

		return status;
	}

	/**
	 * Any portType that is not one of the eight flags yields the unknownhost label.
	 */
	public String getPortName() {
		return portType == PORT_PARIN_FLAG ? bundle.getLabel("parin")
				: portType == PORT_SERIN_FLAG ? bundle.getLabel("serin")
						: portType == PORT_SEROUT_FLAG ? bundle.getLabel("serout")
								: portType == PORT_TWHOST_FLAG ? bundle.getLabel("twhostdata")
										: portType == PORT_COAXHOST_FLAG ? bundle.getLabel("coaxhostdata")
												: portType == PORT_CTBASE_FLAG ? bundle.getLabel("ctbase")
														: portType == PORT_ETHIN_FLAG ? bundle.getLabel("ethin")
																: portType == PORT_USBIN_FLAG ? bundle.getLabel("usbin")
																		: bundle.getLabel("unknownhost");
	}

	/**
	 * Asks without a cancel option. If the user chose to save and the save did not complete, the
	 * port stays unchanged and the current port's menu item is selected again, undoing the radio
	 * change the click made.
	 */
	private void selectPort(int newport, boolean reset) {
		if (newport == portType) return;

		if (!confirmDiscard(false)) {
			editor.setText("");
			editor.setModified(false);

			setTitle(title + " [" + session.getSessionName() + "]");

			applyPortMode(newport);

			updateStatus(bundle.getLabel("off"));
		} else {
			// Changes were kept, so reselect the menu item of the current port.
			BitMask mask = new BitMask(PORT_PARIN_FLAG << 5,
					portType);
			MessageBundle.findMenuItem(menuBar, portMenuNames[mask.getIndex()])
					.setSelected(true);
		}
	}

	/**
	 * Called to configure various elements for a port selection.
	 */
	private void applyPortMode(int newport) {
		// The buffer is reset and set to mode 2; PORT_SEROUT_FLAG falls through after switching to
		// mode 1, so it alone uses mode 1. Text-type ports get the editable text view with
		// capstone disabled, TWHOST gets the read-only capstone view, and COAXHOST gets the
		// read-only hex view. For a value outside the flags only the reset, the mode and portType
		// change.
		captureBuffer.reset();
		captureBuffer.setMode(2);

		switch (newport) {
		case PORT_SEROUT_FLAG:
			captureBuffer.setMode(1);
		case PORT_PARIN_FLAG:
		case PORT_SERIN_FLAG:
		case PORT_CTBASE_FLAG:
		case PORT_ETHIN_FLAG:
		case PORT_USBIN_FLAG:
			MessageBundle.findMenuItem(menuBar, "capstone").setEnabled(false);
			JMenuItem menuItem = MessageBundle.findMenuItem(menuBar, "text");
			menuItem.setSelected(true);
			menuItem.setEnabled(true);
			viewMode = VIEW_TEXT;
			editor.setEditable(true);
			break;

		case PORT_TWHOST_FLAG:
			MessageBundle.findMenuItem(menuBar, "text").setEnabled(false);
			menuItem = MessageBundle.findMenuItem(menuBar, "capstone");
			menuItem.setEnabled(true);
			menuItem.setSelected(true);
			viewMode = VIEW_CAPSTONE;
			editor.setEditable(false);
			break;

		case PORT_COAXHOST_FLAG:
			MessageBundle.findMenuItem(menuBar, "capstone").setEnabled(false);
			MessageBundle.findMenuItem(menuBar, "text").setEnabled(false);
			menuItem = MessageBundle.findMenuItem(menuBar, "hex");
			menuItem.setSelected(true);
			menuItem.setEnabled(true);
			viewMode = VIEW_HEX;
			editor.setEditable(false);
		}
		portType = newport;
		editor.setEditMode(displayMode);
	}

	/**
	 * The stored triggers are replaced only when the dialog reports valid settings.
	 */
	void configureTriggers() {

		TriggerCaptureDialog dlg = new TriggerCaptureDialog(this, bundle.getCaption(
				"configureTriggers"));
		dlg.setSettings(triggers);
		dlg.setVisible(true);
		if (dlg.isValid())
			triggers = dlg.getSettings();
		dlg.dispose();
	}

	void updateFindAgain() {
		boolean answer = editor.showFindDialog();
		// Find again is enabled only when the find dialog returns true.
		MessageBundle.findMenuItem(menuBar, "findagain").setEnabled(answer);
	}

	/**
	 * true sends the string "\fA" to the session and false sends "\fB".
	 */
	void setPrintingDisabled(boolean disabled) {
		if (disabled)
			session.sendString(new String("\fA"));
		else
			session.sendString(new String("\fB"));
	}

	/**
	 * The default handling runs first. On a close request during a capture the user must confirm,
	 * and quit can still cancel through confirmDiscard.
	 */
	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			int response = JOptionPane.YES_OPTION;
			if (running) {
				response = JOptionPane.showConfirmDialog(this, bundle
						.getMessage("closedWhileActive"), title,
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			}
			if (response == JOptionPane.YES_OPTION) {
				quit();
			}
		}
	}

	/**
	 * Only affects the PARIN and ETHIN ports: once packets exist, the text view is disabled and
	 * the read-only hex view is forced; otherwise the editable text view is allowed.
	 */
	public void updateViewForPort() {

		if (portType == PORT_PARIN_FLAG || portType == PORT_ETHIN_FLAG) {
			if (captureBuffer.getPackets().size() > 0) {
				MessageBundle.findMenuItem(menuBar, "text").setEnabled(false);
				MessageBundle.findMenuItem(menuBar, "hex").setSelected(true);
				viewMode = VIEW_HEX;
				editor.setEditable(false);
				editor.setEditMode(displayMode);
			} else {
				MessageBundle.findMenuItem(menuBar, "text").setEnabled(true);
				editor.setEditable(true);
			}
		}
	}

	/**
	 * Ignores a repeat of the current mode. On the TWHOST port the buffer re-dispatches its
	 * packets for the new view; other ports use editor edit mode 3 for hex and the current display
	 * mode otherwise.
	 */
	private void setViewMode(int viewMode) {
		if (viewMode != this.viewMode) {
			this.viewMode = viewMode;
			switch (portType) {
			case PORT_TWHOST_FLAG:
				captureBuffer.dispatch();
				break;
			default:
				if (this.viewMode == VIEW_HEX) {
					editor.setEditMode(3);
				} else {
					editor.setEditMode(displayMode);
				}
				break;
			}
		}
	}

	/**
	 * Modes 0, 1 and 2 come from the normal, dots and mnemonics commands. Leaving the hex view
	 * depends on the port: PARIN and ETHIN return to text only when no packets exist, the
	 * host-data ports keep their view, and all other ports always return to text before the new
	 * mode is applied.
	 */
	private void setDisplayMode(int mode) {
		if (displayMode != mode) {

			displayMode = mode;
			switch (portType) {
			case PORT_PARIN_FLAG:
			case PORT_ETHIN_FLAG:
				if (viewMode == VIEW_HEX
						&& captureBuffer.getPackets().size() == 0) {

					viewMode = VIEW_TEXT;
					MessageBundle.findMenuItem(menuBar, "text").setSelected(true);
				}
				break;
			case PORT_TWHOST_FLAG:
			case PORT_COAXHOST_FLAG:
				break;
			default:
				if (viewMode == VIEW_HEX) {

					viewMode = VIEW_TEXT;
					MessageBundle.findMenuItem(menuBar, "text").setSelected(true);
				}
				break;
			}
			editor.setEditMode(displayMode);
		}
	}

	/**
	 * While a capture is running, status codes 16, 17, 18, 22 and 64 set stopRequest to 2, which
	 * ends the loop without stopCapture sending byte 20. Code 21 with the disable-printing item
	 * checked calls setPrintingDisabled(false). The message is always passed to the base class
	 * afterwards.
	 */
	public void update(Observable o, Object arg) {
		StatusSource.StatusMessage msg = (StatusSource.StatusMessage) arg;
		switch (msg.code) {
		case 16:
		case 17:
		case 18:
		case 22:
		case 64:
			if (running) {
				stopRequest = 2;
			}
			break;
		case 21:
			JCheckBoxMenuItem jcbItem = (JCheckBoxMenuItem) MessageBundle.findMenuItem(
					menuBar, "jcbdisableprinting");
			if (jcbItem.getState()) {
				setPrintingDisabled(false);
			}
			break;
		}
		super.update(o, arg);
	}

	/**
	 * Dispatches on the action's NAME value, which buildUI set to the command name, so each name
	 * there needs a matching branch here.
	 */
	static class MenuAction extends AbstractAction {
		private final JobCaptureFrame owner;

		public MenuAction(JobCaptureFrame owner, String title) {
			super(title);
			this.owner = owner;
		}

		public void actionPerformed(ActionEvent evt) {
			String name = getValue(NAME).toString();
			if (name.equals("open")) {
				owner.openFile();
			} else if (name.equals("save")) {
				owner.saveFile(false);
			} else if (name.equals("saveas")) {
				owner.saveFile(true);
			} else if (name.equals("clear")) {
				owner.clearCapture();
			} else if (name.equals("quit")) {
				owner.quit();
			} else if (name.equals("find")) {
				owner.updateFindAgain();
			} else if (name.equals("findagain")) {
				owner.editor.findInEditDirection();
			} else if (name.equals("start")) {
				owner.start2();
			} else if (name.equals("stop")) {
				owner.requestStop();
			} else if (name.equals("text")) {
				owner.setViewMode(VIEW_TEXT);
			} else if (name.equals("hex")) {
				owner.setViewMode(VIEW_HEX);
			} else if (name.equals("capstone")) {
				owner.setViewMode(VIEW_CAPSTONE);
			} else if (name.equals("normal")) {
				owner.setDisplayMode(0);
			} else if (name.equals("dots")) {
				owner.setDisplayMode(1);
			} else if (name.equals("mnemonics")) {
				owner.setDisplayMode(2);
			} else if (name.equals("parin")) {
				owner.selectPort(PORT_PARIN_FLAG, true);
			} else if (name.equals("serin")) {
				owner.selectPort(PORT_SERIN_FLAG, true);
			} else if (name.equals("serout")) {
				owner.selectPort(PORT_SEROUT_FLAG, true);
			} else if (name.equals("twhostdata")) {
				owner.selectPort(PORT_TWHOST_FLAG, true);
			} else if (name.equals("coaxhostdata")) {
				owner.selectPort(PORT_COAXHOST_FLAG, true);
			} else if (name.equals("ctbase")) {
				owner.selectPort(PORT_CTBASE_FLAG, true);
			} else if (name.equals("ethin")) {
				owner.selectPort(PORT_ETHIN_FLAG, true);
			} else if (name.equals("usbin")) {
				owner.selectPort(PORT_USBIN_FLAG, true);
			} else if (name.equals("configure")) {
				owner.configureTriggers();
			} else if (name.equals("jcbdisableprinting")) {
				JCheckBoxMenuItem jcbItem = (JCheckBoxMenuItem) MessageBundle.findMenuItem(owner.menuBar,
						"jcbdisableprinting");
				// The item state has already been toggled by the click, so a checked item now
				// disables printing and an unchecked one enables it. setPrintingDisabled(false)
				// sends "\fB", the command that stops printing; true sends "\fA", which resumes it.
				if (jcbItem.getState()) {
					owner.setPrintingDisabled(false);
				} else {
					owner.setPrintingDisabled(true);
				}
			} else {
				// Any command without a branch ends here and only shows a message.
				JOptionPane.showMessageDialog(owner.frame,
						"No action defined yet for " + name, "Message",
						JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}
}

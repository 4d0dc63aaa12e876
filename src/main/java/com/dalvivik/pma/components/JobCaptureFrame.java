package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.ctrlport.PortReaderThread;
import com.dalvivik.pma.dialogs.WindowLocator;
import com.dalvivik.pma.pdb.MessageSource;
import com.dalvivik.pma.pdb.PrinterCommConstants;
import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.CaptureByteParser;
import com.dalvivik.pma.util.DisplayFormat;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.HexUtil;
import com.dalvivik.pma.util.IntBitSet;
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
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * JobCapture window.
 * <p>
 * This tool listens for data passing through one of several different host
 * ports and displays the results to a window.
 */
public class JobCaptureFrame extends DatabaseFrame implements Runnable,
		PrinterCommConstants {
	/**
	 * Port flags are single bits (1, 2, 4 … 64). switchPort turns one back into an index with
	 * IntBitSet.getHighestIndex(), so bit n must match portNames[n]. For example, PORT_CTBASE = 32
	 * is bit 5, which gives "ctbase".
	 */
	static public final int PORT_PARIN = 1;
	static public final int PORT_SERIN = 2;
	static public final int PORT_SEROUT = 4;
	static public final int PORT_TWHOSTDATA = 8;
	static public final int PORT_COAXHOSTDATA = 16;
	static public final int PORT_CTBASE = 32;
	static public final int PORT_ETHIN = 64;

	/**
	 * The order must follow the PORT_ bit positions, because switchPort indexes this array by bit
	 * number. The names are also the menu item keys.
	 */
	String[] portNames = { "parin", "serin", "serout", "twhostdata",
			"coaxhostdata", "ctbase", "ethin" };

	static public final int MODE_TEXT = 0;
	static public final int MODE_HEX = 1;
	static public final int MODE_CAPSTONE = 2;

	private static final int DISPLAY_NORMAL = 0;
	private static final int DISPLAY_DOTS = 1;
	private static final int DISPLAY_MNEMONICS = 2;

	protected int portType = PORT_PARIN;
	protected int captureMode = MODE_TEXT;
	protected int displayMode = DISPLAY_NORMAL;

	protected HexEditorPane editor;
	protected PortReaderThread readerThread;
	protected CaptureController controller;

	BorderLayout borderLayout = new BorderLayout();
	/**
	 * dispose() polls this flag, so it must go false only after run() has finished all its work.
	 */
	volatile boolean running = false; // true while the capture thread runs
	JPanel statusPanel = new JPanel();
	JFrame frame;
	private JLabel lengthLabel = new JLabel();
	private JLabel rowLabel = new JLabel();
	private JLabel columnLabel = new JLabel();
	private JLabel charLabel = new JLabel();
	private JLabel modeLabel = new JLabel();
	private JLabel portLabel = new JLabel();
	private JLabel captureLabel = new JLabel();
	private JLabel receivedLabel = new JLabel();
	private JLabel savedLabel = new JLabel();
	FileHeaderInfo captureSettings = new FileHeaderInfo();
	/**
	 * The value 2 is set only by update() when the printer ends the job itself. It makes
	 * endCapture skip sending its own end command.
	 */
	private volatile int stopState = 0; // 0=continue, 1=stop, 2=forced end
	private String title = "";
	protected JMenuBar menuBar; // main menu bar
	private JToolBar toolBar; // main tool bar
	private File outputFile = null;
	private CaptureByteParser parser = new CaptureByteParser(); // collects
																// received
																// bytes into
																// packets
	private int idleCount = 0;

	// Construct the frame
	public JobCaptureFrame(Frame owner, PrinterConnection printconn) {
		super(owner, printconn, "com.dalvivik.pma.resources.JobCapture");

		// don't bang the window closed until finished
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		frame = this;
		title = resources.getText("Title");
		this.setTitle(title + " [" + printconn.getPrinterName() + "]");

	}

	// Initialize component
	public boolean loadData() {
		editor = new HexEditorPane(this);
		controller = new CaptureController(this);

		this.setForeground(Color.black);
		this.setSize(new Dimension(657, 359));
		Container contentPane = this.getContentPane();
		contentPane.setLayout(borderLayout);

		String[] keys = { "open", "save", "saveas", "clear", "quit", "text",
				"hex", "capstone", "normal", "dots", "mnemonics", "find",
				"findagain", "start", "stop", "parin", "serin", "serout",
				"twhostdata", "coaxhostdata", "ctbase", "ethin", "configure",
				"jcbdisableprinting" };
		for (int i = 0; i < keys.length; i++) {
			AbstractAction action = new MenuActionListener(this, keys[i]);
			resources.registerAction(action.getValue(Action.NAME), action);
		}

		menuBar = resources.createMenuBar();
		this.setJMenuBar(menuBar);

		toolBar = resources.createToolBar();
		contentPane.add(toolBar, BorderLayout.NORTH);

		contentPane.add(new JScrollPane(editor), java.awt.BorderLayout.CENTER);
		contentPane.add(statusPanel, BorderLayout.SOUTH);

		// set sizes for these labels so they look decent
		lengthLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		lengthLabel.setPreferredSize(new Dimension(100, 20));
		rowLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		rowLabel.setPreferredSize(new Dimension(75, 20));
		columnLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		rowLabel.setPreferredSize(new Dimension(75, 20));
		charLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		charLabel.setPreferredSize(new Dimension(100, 20));
		modeLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		modeLabel.setPreferredSize(new Dimension(100, 20));
		portLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		portLabel.setPreferredSize(new Dimension(150, 20));
		captureLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		captureLabel.setPreferredSize(new Dimension(100, 20));
		receivedLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		savedLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));

		statusPanel.setLayout(new GridBagLayout());
		statusPanel.add(lengthLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(0, 2, 0, 2), 0, 0));
		statusPanel.add(rowLabel, new GridBagConstraintsCreator(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(0, 2, 0, 2), 0, 0));
		statusPanel.add(columnLabel, new GridBagConstraintsCreator(2, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(0, 2, 0, 2), 0, 0));
		statusPanel.add(charLabel, new GridBagConstraintsCreator(3, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(0, 2, 0, 2), 0, 0));
		statusPanel.add(modeLabel, new GridBagConstraintsCreator(4, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(0, 5, 0, 2), 0, 0));
		statusPanel.add(portLabel, new GridBagConstraintsCreator(0, 1, 2, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(0, 2, 0, 2), 0, 0));
		statusPanel.add(captureLabel, new GridBagConstraintsCreator(2, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(0, 2, 0, 2), 0, 0));
		statusPanel.add(receivedLabel, new GridBagConstraintsCreator(3, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(0, 2, 0, 2), 0, 0));
		statusPanel.add(savedLabel, new GridBagConstraintsCreator(4, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(0, 5, 0, 2), 0, 0));
		contentPane.add(statusPanel, java.awt.BorderLayout.SOUTH);

		resources.getMenuItem("stop").setEnabled(false);
		resources.getMenuItem("findagain").setEnabled(false);

		this.addKeyListener(new JobCaptureFrameKeyListener(this));

		editor.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				updateStatus(null);
			}
		});

		// centre the window
		WindowLocator.placeWindow(parent, this);

		// some nice defaults...
		updateStatus(resources.getString("off"));
		setPort(PORT_PARIN);

		this.setVisible(true);
		return true;
	}

	public void append2(String mediStr, byte[] data) {
		// tell current display
		updateStatus(resources.getString("receiving"));
		// Resetting this keeps run() from showing "idle" while data still arrives.
		idleCount = 0;

		// pass bytes to parser; state 2 means a complete packet is ready
		for (int i = 0; i < data.length; i++) {
			if (parser.decode(data[i]) == 2) {
				controller.handleBytes(parser.getResult());
			}
		}

	}

	public int getStatusCode() {
		return 5;
	}

	public int getPortType() {
		return portType;
	}

	public int getCaptureMode() {
		return captureMode;
	}

	// For menu access
	public void setCaptureMode(int mode) {
		applyCaptureMode(mode);
	}

	/**
	 * Query user for whether they want to throw out unsaved data or just save
	 * it.
	 */
	protected boolean confirmDiscard(boolean bWithCancel) {
		boolean bCancelled = false;

		if (editor.isModified()) {
			int nOptions = (bWithCancel ? JOptionPane.YES_NO_CANCEL_OPTION
					: JOptionPane.YES_NO_OPTION);
			int choice = JOptionPane.showConfirmDialog(this, resources
					.getMessage("datachanged"), title, nOptions,
					JOptionPane.QUESTION_MESSAGE);
			switch (choice) {
			// The Yes choice always goes through the Save As dialog. If the user backs out of that
			// dialog, this counts as a cancel.
			case JOptionPane.YES_OPTION:
				this.saveFile(true);
				if (editor.isModified()) {
					bCancelled = true; // data is still unsaved
				}
				break;
			case JOptionPane.NO_OPTION:
				editor.setModified(false);
				break;
			case JOptionPane.CANCEL_OPTION:
				bCancelled = true;
				break;
			} // end choice:
		} // end if(modified)

		return bCancelled;
	}

	/**
	 * stopCapture only sets a flag. We then poll every 50 ms until run() clears running, so the
	 * frame is never disposed under an active capture loop.
	 */
	public void dispose() {
		this.stopCapture(); // force capture finish

		// Wait for capture thread to finish.
		while (running) {
			PpmUtils.pause(50L);
		}

		super.dispose();
	}

	/**
	 * Close the window unless the user cancels saving unsaved data.
	 */
	protected void requestClose() {
		if (!confirmDiscard(true)) {
			// Printing is disabled on close only if the checkbox is ticked. update() re-enables it
			// when message 21 arrives.
			if (((JCheckBoxMenuItem) MessageBundle.findMenuItem(menuBar,
					"jcbdisableprinting")).getState()) {
				setPrintingDisabled(true);
			}
			super.closeWindow();
		}
	}

	/**
	 * Shut the window too
	 */
	public void closeWindow() {
		// The prompt here has no Cancel and its result is ignored, so the window always closes.
		confirmDiscard(false);
		super.closeWindow();
	}

	/**
	 * Tell the capture loop to terminate
	 */
	public void stopCapture() {
		stopState = 1;
	}

	/**
	 * Capturing is done here!
	 */
	public void run() { // runnable implementation
		// If the user cancels, we return before running is set, so dispose() never waits on a
		// capture that did not start.
		if (confirmDiscard(true)) { // true means user cancelled
			return;
		}

		stopState = 0; // let capture go!
		startCapture();
		// This is set after startCapture(), so a dispose() during startup does not wait. stopState
		// is already 0, so the loop below still runs.
		running = true;
		while (stopState == 0) {
			PpmUtils.pause(500L);
			++idleCount;
			// The loop sleeps 500 ms per pass, so about 2 seconds with no append2 call (4 passes)
			// switches the status to idle.
			if (idleCount > 3) {
				updateStatus(resources.getString("idle"));
			}

		}

		// endCapture() must run before finishCapture() so the end command and reader stop come
		// before the controller is finalised.
		endCapture();
		controller.finishCapture();

		if (editor.getDocumentLength() > 0) {
			// mark the captured data as unsaved
			editor.setModified(true);

			// search for the name from the trigger settings
			String searchItem = captureSettings.getFileName();
			// An empty trigger name skips the automatic search.
			if (searchItem.length() > 0) {
				editor.setSearchOptions(searchItem, captureSettings.isSelected(),
						false);
				editor.findFirst();
			}
		}
		running = false;

	}

	/**
	 * Setup the parser and controller and send parin start command.
	 */
	void startCapture() {
		setControlsEnabled(false);
		// clean out last session before getting new data
		editor.setText("");
		outputFile = null;
		this.setTitle(title + " [" + database.getPrinterName() + "]");

		// reset these objects
		parser.reset();
		controller.reset();
		updateStatus(resources.getString("on"));

		// start the thread that feeds bytes to the controller
		String name = "";
		switch (portType) {
		case PORT_PARIN:
			name = "PARLJOBP";
			break;
		case PORT_SERIN:
			name = "SERLJOBS";
			break;
		case PORT_SEROUT:
			name = "****OUTS";
			break;
		case PORT_TWHOSTDATA:
			name = "CTDRJOBT";
			break;
		case PORT_COAXHOSTDATA:
			name = "CTDRJOBC";
			break;
		case PORT_CTBASE:
			name = "CTHIJOBI";
			break;
		case PORT_ETHIN:
			name = "ENETJOBP";
			break;
		}
		readerThread = new PortReaderThread(this, name);
		readerThread.start();

		// The trigger settings configure the controller's trigger buffer before syncModes().
		controller.addPacket(captureSettings);
		syncModes();

		// Send initial start download command to the printer
		if (portType != PORT_CTBASE) {
			database.sendByte((byte) 8); // initialize the download
		} else {
			// ctbase special
			database.sendByte((byte) 9); // initialize the download
		}

	}

	/**
	 * Finish the capture: send the end command unless the printer already
	 * ended it, stop the reader thread and re-enable the controls.
	 */
	void endCapture() {
		editor.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		updateStatus(resources.getString("ending"));

		// When the printer already ended the capture (stopState 2), the end command is not sent
		// again.
		if (stopState != 2) {
			database.sendByte((byte) 20); // End the capture
		}

		// The reader is told to stop after the end command, so the printer's last bytes can still
		// arrive.
		readerThread.requestStop();
		readerThread = null;
		setControlsEnabled(true);
		editor.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		updateStatus(resources.getString("off"));
	}

	/**
	 * Toggle the appropriate menus when capturing or finished.
	 */
	void setControlsEnabled(boolean enabled) {
		resources.getMenuItem("start").setEnabled(enabled);
		// Stop is always the opposite of Start, so only one of them can be used at a time.
		resources.getMenuItem("stop").setEnabled(!enabled);
		resources.getMenuItem("open").setEnabled(enabled);
		resources.getMenuItem("save").setEnabled(enabled);

		MessageBundle.setMenuEnabled(menuBar, resources.getString("options"),
				enabled);
		MessageBundle.setMenuEnabled(menuBar, resources.getString("triggers"),
				enabled);
		MessageBundle.setMenuEnabled(menuBar, resources.getString("file"),
				enabled);
		MessageBundle.setMenuEnabled(menuBar, resources.getString("search"),
				enabled);
		MessageBundle.setMenuEnabled(menuBar,
				resources.getString("jrbdatafrom"), enabled);
	}

	/**
	 * Create and run the capture thread.
	 */
	void startThread() {
		(new Thread(this)).start();
	}

	/**
	 * Reset to a visual capture zero-state, prompting for cancel if unsaved
	 * data exists.
	 */
	void clearCapture() {
		if (!confirmDiscard(true)) {
			controller.reset();
			editor.setText("");
			editor.setModified(false);
			updateStatus(resources.getString("off"));
		}
	}

	/**
	 * @param capStatus
	 *            if null, assume previous value
	 */
	public void updateStatus(String capStatus) {
		MessageBundle bundle = ProductFrame.resources;
		int txtlen = editor.getDocument().getLength();
		int offset = editor.getCaretPosition();

		// show the byte value and location
		Point loc = editor.getCaretLocation();
		lengthLabel.setText(bundle.getString("length") + ": " + txtlen);
		rowLabel.setText(bundle.getString("row") + ": " + (loc.y + 1));
		columnLabel.setText(bundle.getString("column") + ": " + (loc.x + 1));

		// assemble the status string
		String msg = "" + offset + ": ";
		// When the caret is at the end of the text (offset == length), there is no character, so
		// "<EOF>" is shown.
		if (offset < txtlen) {
			char chardata = editor.getCharAtCaret();
			msg += "0x" + HexUtil.toHexString(chardata & 0xFF) + ", ";
			// Bit 0x100 above the byte value marks a piset character. Only the low 8 bits are
			// shown in hex.
			if ((chardata & 0x100) > 0) {
				msg += resources.getString("piset");
			} else if (Character.isISOControl((char) (chardata & 0xFF))) {
				chardata &= 0xFF;
				// Control codes below space use the name table. Others, such as 0x7F, show ".".
				// For example, 0x0A is shown as "0x" + hex, then NAMES[10].
				msg += (chardata < ' ' ? ControlCharNames.NAMES[chardata]
						: ".");
			} else if (Character.isSpaceChar((char) (chardata & 0xFF))) {
				msg += "<SPACE>";
			} else {
				msg += chardata;
			}
		} else {
			msg += "<EOF>";
		}
		charLabel.setText(msg);

		// handle other labels
		modeLabel.setText(editor.getModeLabel());

		// The extra tcpipds label appears only when parin or ethin has collected packets.
		boolean multihost = (portType == PORT_PARIN || portType == PORT_ETHIN)
				&& controller.getPackets().size() > 0;
		portLabel.setText(resources.getString("port")
				+ ": "
				+ getPortName()
				+ (multihost ? " / " + resources.getString("tcpipds") : ""));
		if (capStatus != null) {
			captureLabel.setText(resources.getString("capture") + ": "
					+ capStatus);
		}
		receivedLabel.setText(resources.getString("received") + ": "
				+ controller.offset);
		savedLabel.setText(resources.getString("saved") + ": "
				+ controller.size);

	} // end updateStatus()

	/**
	 * Load a capture file into view, prompting for cancel if unsaved data
	 * exists.
	 */
	private void openFile() {
		if (!confirmDiscard(true)) {
			FileChooser saver = new FileChooser("cap;mon", "Job Capture File");
			int choice = saver.showOpenDialog(this);
			if (choice == JFileChooser.APPROVE_OPTION) {
				File filename = saver.getSelectedFile();
				// A loaded file is always shown as parin data, with the matching menu item
				// selected.
				setPort(PORT_PARIN);
				MessageBundle.findMenuItem(menuBar, "parin").setSelected(true);
				try {
					editor.setBytes(FileChooser.loadFile(filename), 1);
					editor.setModified(false);
				} catch (IOException ex) {
					System.out.println(ex.toString());
				}
				this.outputFile = filename;
				this.setTitle(title + " - " + outputFile.getName());
			}
		}

	}

	/**
	 * Save current data view to a capture file.
	 * 
	 * @param bForceFileNameQuestion
	 *            True if forcing a copy to a new file explicitly, false if
	 *            assuming saving to a previous filename.
	 */
	private void saveFile(boolean bForceFileNameQuestion) {
		// outputFile is restored to this value whenever the dialog is cancelled or the write
		// fails.
		File previousFile = outputFile;
		boolean bSaved = false;

		// prompt for filename if explicit save
		if (bForceFileNameQuestion || outputFile == null) {
			FileChooser saver = new FileChooser("cap", "Job Capture File");
			int choice = saver.showSaveDialog(this);
			outputFile = (choice == JFileChooser.APPROVE_OPTION ? saver
					.getSelectedFile() : null);
		}

		// check result of dialog or previous
		if (outputFile != null) {
			// write the current capture type...
			switch (portType) {
			case PORT_PARIN:
			case PORT_ETHIN:
				// If there are no packets, control falls through to the plain byte write below.
				if (controller.getPackets().size() > 0) {
					bSaved = writeCapture();
					break;
				}
				// else fall through if no packet data is present
			case PORT_SERIN:
			case PORT_SEROUT:
			case PORT_CTBASE:
				try {
					bSaved = FileChooser.saveFile(outputFile, editor
							.getBytes3(), false);
				} catch (IOException ex) {
					System.out.println(ex.toString());
				}
				break;
			case PORT_TWHOSTDATA:
			case PORT_COAXHOSTDATA:
				// Host-data ports are written only if the first packet accepts the current capture
				// mode.
				if (supportsCurrentFormat()) {
					bSaved = writeCapture();
				} else {
					JOptionPane.showMessageDialog(this, resources
							.getMessage("formatnotsupported"), this.getTitle(),
							JOptionPane.ERROR_MESSAGE);
				}
				break;
			}

			if (bSaved) {
				this.setTitle(title + " - " + outputFile.getName());
				editor.setModified(false);
			} else {
				outputFile = previousFile;
			}

		} else {
			outputFile = previousFile;
		} // end if(choice)
	}

	/**
	 * Test if the current capture is valid within it's current model.
	 * 
	 * @return true if mode and capture match
	 */
	private boolean supportsCurrentFormat() {
		boolean bSupported = false;
		Vector packets = controller.getPackets();
		if (packets.size() == 0) {
			return bSupported;
		}

		// handle general packet data
		switch (captureMode) {
		case MODE_TEXT:
			if (((HostBuffer) packets.elementAt(0)).isSupported(1)) {
				bSupported = true;
			}
			break;
		case MODE_HEX:
			if (((HostBuffer) packets.elementAt(0)).isSupported(2)) {
				bSupported = true;
			}
			break;
		case MODE_CAPSTONE:
			if (((HostBuffer) packets.elementAt(0))
					.isSupported(8)) {
				bSupported = true;
			}
			break;
		}

		return bSupported;
	}

	/**
	 * Dispatch capture items to the appropriate write method (e.g. one file or
	 * suite).
	 */
	private boolean writeCapture() {
		boolean bSaved = false;
		Vector packets = controller.getPackets();

		// handle general packet data
		if (packets != null) {
			// Text mode has no case, so nothing is written and false is returned.
			switch (captureMode) {
			case MODE_HEX:
				bSaved = writeRaw(packets);
				break;
			case MODE_CAPSTONE:
				bSaved = writeScripts(packets);
				break;
			}
		}

		return bSaved;
	}

	/**
	 * Collect all packets into one buffer and write it to the output file.
	 */
	private boolean writeRaw(Vector packets) {
		boolean bSaved = false;
		int nLen = packets.size();
		StringBuffer buf = new StringBuffer("");

		// collect each packet's bytes into one buffer
		for (int p = 0; p < nLen; p++) {
			// Each packet's getName() text is appended in order. getBytes() below uses the
			// platform's default charset.
			buf.append(((DisplayFormat) packets.elementAt(p)).toHexDump());
		}

		try {
			bSaved = FileChooser.saveFile(outputFile, buf.toString()
					.getBytes(), false);
		} catch (IOException ex) {
			System.out.println(ex.toString());
		}

		return bSaved;

	}

	/**
	 * Write all of the capstone scripts into a suite and, if necessary,
	 * sub-scripts.
	 */
	private boolean writeScripts(Vector packets) {
		boolean bSaved = false;
		// Nothing is written unless the first packet is a CommandPacket.
		if (packets.elementAt(0) instanceof TwinaxBuffer) {
			String prefix = FileChooser.getBaseName(outputFile);
			String dir = FileChooser.getDirectoryPath(false);
			String context = dir + prefix;
			Vector scripts = TwinaxBuffer.toCapstone(packets, prefix);
			int nScriptCount = scripts.size();

			// The first script goes to prefix.mon. Script s+1 goes to prefix + s + ".mon". Three
			// scripts give prefix.mon, prefix0.mon and prefix1.mon. bSaved reflects only the last
			// write.
			for (int s = 0; s < nScriptCount; s++) {
				try {
					bSaved = FileChooser.saveFile(new File(context + ".mon"),
							((String) scripts.elementAt(s)).getBytes(), false);
					// forget about prefix in favour of subscript numbering
					context = dir + prefix + s;
				} catch (IOException ex) {
					System.out.println(ex.toString());
					bSaved = false;
				}
			}
		} // end if
		return bSaved;
	}

	/**
	 * Convenience method for returning a user-friendly name for this window's
	 * port.
	 */
	public String getPortName() {
		// Any portType other than the seven flags shows "unknownhost".
		return (portType == PORT_PARIN ? resources.getString("parin") : portType == PORT_SERIN ? resources
				.getString("serin") : portType == PORT_SEROUT ? resources
				.getString("serout") : portType == PORT_TWHOSTDATA ? resources
				.getString("twhostdata") : portType == PORT_COAXHOSTDATA ? resources
				.getString("coaxhostdata") : portType == PORT_CTBASE ? resources
				.getString("ctbase") : portType == PORT_ETHIN ? resources
				.getString("ethin") : resources.getString("unknownhost"));
	}

	/**
	 * Change to another port type, prompting if unsaved data exists.
	 */
	private void switchPort(int newPort, boolean bClearText) {
		if (newPort != portType) {
			// Without a Cancel option, true means the Yes path did not save. The old port's menu
			// radio is then re-selected, because the menu has already moved.
			if (confirmDiscard(false)) {
				// restore the menu item and return if user cancelled
				IntBitSet portBits = new IntBitSet(32, portType);
				MessageBundle.findMenuItem(menuBar,
						portNames[portBits.getMax()]).setSelected(true);
			} else {
				editor.setText("");
				editor.setModified(false);
				this.setTitle(title + " [" + database.getPrinterName() + "]");
				setPort(newPort);
				updateStatus(resources.getString("off")); // refresh the
															// stale port
			}
		}

	}

	/**
	 * Propagate the current port type to controller and editor.
	 */
	private void setPort(int parTwo) {
		// Every port starts with block size 2. serout alone changes it to 1 and then falls through
		// to the text setup.
		controller.reset();
		controller.setBlockSize(2);

		switch (parTwo) {
		// twhostdata forbids text and forces read-only capstone. coaxhostdata forbids text and
		// capstone and forces read-only hex.
		case PORT_TWHOSTDATA: // force capstone view
			MessageBundle.findMenuItem(menuBar, "text").setEnabled(false);

			JMenuItem item = MessageBundle.findMenuItem(menuBar, "capstone");
			item.setEnabled(true);
			item.setSelected(true);
			captureMode = MODE_CAPSTONE;
			editor.setEditable(false);
			break;
		case PORT_COAXHOSTDATA: // force hex view
			MessageBundle.findMenuItem(menuBar, "capstone").setEnabled(false);
			MessageBundle.findMenuItem(menuBar, "text").setEnabled(false);

			item = MessageBundle.findMenuItem(menuBar, "hex");
			item.setSelected(true);
			item.setEnabled(true);
			captureMode = MODE_HEX;
			editor.setEditable(false);
			break;
		case PORT_SEROUT:
			controller.setBlockSize(1);
		case PORT_PARIN:
		case PORT_SERIN:
		case PORT_CTBASE:
		case PORT_ETHIN:
			MessageBundle.findMenuItem(menuBar, "capstone").setEnabled(false);

			item = MessageBundle.findMenuItem(menuBar, "text");
			item.setSelected(true);
			item.setEnabled(true);
			captureMode = MODE_TEXT;
			editor.setEditable(true);
			break;
		default:
			portType = parTwo;
			break;
		}
		// portType is set after the menu changes, for every value, including ones the switch does
		// not handle.
		portType = parTwo;
		// The display mode is applied again so the editor matches the new port's editable state.
		editor.setMode(displayMode); // re-express

	}

	/**
	 * Display the Capture dialog for trigger configuration and file naming.
	 */
	void configureTriggers() {
		CaptureDialog triggered = new CaptureDialog(this, resources
				.getTitle("configureTriggers"));
		triggered.loadSettings(captureSettings);
		triggered.show();
		// The settings are replaced only when the dialog reports valid. Otherwise the earlier
		// trigger settings stay.
		if (triggered.isValid()) {
			captureSettings = triggered.readSettings();
		}
		triggered.dispose();
	}

	/**
	 * Show the Find dialog initialized for current jobcapture mode/view.
	 */
	void showFindDialog() {
		boolean found = editor.showFind();
		// Find Again is enabled only after a search has found something.
		MessageBundle.findMenuItem(menuBar, "findagain").setEnabled(found);
	}

	/**
	 * Send the command that disables or re-enables printing to the printer.
	 */
	void setPrintingDisabled(boolean bDisable) {
		String cmd;

		if (bDisable) {
			cmd = new String("\fA");
		} else {
			cmd = new String("\fB");
		}
		database.sendText(cmd);
	}

	/**
	 * Ask before closing while a capture is running.
	 */
	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			// 0 equals YES_OPTION. When no capture is running, the window goes straight to
			// requestClose without asking.
			int nChoice = 0;
			if (running) {
				nChoice = JOptionPane.showConfirmDialog(this, resources
						.getMessage("closedWhileActive"), title,
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);
			}
			if (nChoice == JOptionPane.YES_OPTION) {
				requestClose();
			}
		}

	}

	// ==========================DISPLAY MODES==========================
	public void syncModes() {
		// Once parin or ethin has packet data, text view is locked out and hex is forced. With no
		// packets, text stays available.
		if (portType == PORT_PARIN || portType == PORT_ETHIN) {
			// packet data is only shown in hex
			if (controller.getPackets().size() > 0) {
				MessageBundle.findMenuItem(menuBar, "text").setEnabled(false);
				MessageBundle.findMenuItem(menuBar, "hex").setSelected(true);
				captureMode = MODE_HEX;
				editor.setEditable(false);
				editor.setMode(displayMode);
			} else {
				MessageBundle.findMenuItem(menuBar, "text").setEnabled(true);
				editor.setEditable(true);
			}
		} // end if
	} // end syncModes()

	/**
	 * Handle printer status messages.
	 */
	public void update(Observable o, Object arg) {
		MessageSource.Message msg = (MessageSource.Message) arg;
		switch (msg.code) {
		// These printer messages end the capture with stopState 2, so endCapture skips the end
		// command. They are ignored when not capturing.
		case 16:
		case 17:
		case 18:
		case 22:
		case 61: // just stop capture and let user save
			if (running) { // don't change if not capturing
				stopState = 2;
			}
			break;
		// If printing was disabled at close, this message turns it back on.
		case 21:
			if (((JCheckBoxMenuItem) MessageBundle.findMenuItem(menuBar,
					"jcbdisableprinting")).getState() == true)
				setPrintingDisabled(false);
			break;
		}
		// The superclass still gets every message, including the ones handled above.
		super.update(o, arg);
	}

	// =====================MENU ACTION LISTENER=====================
	static class MenuActionListener extends AbstractAction {

		private final JobCaptureFrame owner; // menu owner

		public MenuActionListener(JobCaptureFrame frame, String key) {
			super(key);
			this.owner = frame;
		}

		public void actionPerformed(ActionEvent evt) {
			evt.getSource();
			String key = this.getValue(Action.NAME).toString();

			if (key.equals("open")) {
				owner.openFile();
			}

			else if (key.equals("save")) {
				owner.saveFile(false);
			}

			else if (key.equals("saveas")) {
				owner.saveFile(true);
			}

			else if (key.equals("clear")) {
				owner.clearCapture(); // clear out gui
			}

			else if (key.equals("quit")) {
				owner.requestClose(); // attempt to close frame
			}

			else if (key.equals("find")) {
				owner.showFindDialog();
			}

			else if (key.equals("findagain")) {
				owner.editor.findInDirection();
			}

			else if (key.equals("start")) {
				owner.startThread();
			}

			else if (key.equals("stop")) {
				owner.stopCapture();
			}

			else if (key.equals("text")) {
				owner.applyCaptureMode(MODE_TEXT);
			}

			else if (key.equals("hex")) {
				owner.applyCaptureMode(MODE_HEX);
			}

			else if (key.equals("capstone")) {
				owner.applyCaptureMode(MODE_CAPSTONE);
			}

			else if (key.equals("normal")) {
				owner.applyDisplayMode(DISPLAY_NORMAL);
			}

			else if (key.equals("dots")) {
				owner.applyDisplayMode(DISPLAY_DOTS);
			}

			else if (key.equals("mnemonics")) {
				owner.applyDisplayMode(DISPLAY_MNEMONICS);
			}

			else if (key.equals("parin")) {
				owner.switchPort(PORT_PARIN, true);
			}

			else if (key.equals("serin")) {
				owner.switchPort(PORT_SERIN, true);
			}

			else if (key.equals("serout")) {
				owner.switchPort(PORT_SEROUT, true);
			}

			else if (key.equals("twhostdata")) {
				owner.switchPort(PORT_TWHOSTDATA, true);
			}

			else if (key.equals("coaxhostdata")) {
				owner.switchPort(PORT_COAXHOSTDATA, true);
			}

			else if (key.equals("ctbase")) {
				owner.switchPort(PORT_CTBASE, true);
			}

			else if (key.equals("ethin")) {
				owner.switchPort(PORT_ETHIN, true);
			}

			else if (key.equals("configure")) {
				owner.configureTriggers();
			}

			else if (key.equals("jcbdisableprinting")) {
				if (((JCheckBoxMenuItem) MessageBundle.findMenuItem(
						owner.menuBar, "jcbdisableprinting")).getState() == true)
					owner.setPrintingDisabled(false);
				else
					owner.setPrintingDisabled(true);
			}

			else {
				JOptionPane.showMessageDialog(owner.frame,
						"No action defined yet for " + key, "Message",
						JOptionPane.INFORMATION_MESSAGE);
			}

		} // end actionPerformed()

	} // end MenuAction

	private void applyCaptureMode(int iModeId) {
		if (iModeId != captureMode) {
			captureMode = iModeId;
			// twhostdata re-renders its data through the controller. The other ports only change
			// the editor's mode.
			switch (portType) {
			case PORT_TWHOSTDATA:
				controller.flushByMode();
				break;
			default: // passthrough for text/hex models
				if (captureMode == MODE_HEX) {
					// Hex view uses editor mode 3, which is separate from the display modes 0–2.
					editor.setMode(3);
				} else // always switch to local display mode for text/capstone
				{
					editor.setMode(displayMode);
				}
				break;
			}
		}

	}

	/**
	 * Switch to a new display, changing capture type if the new display doesn't
	 * support all capture data.
	 */
	private void applyDisplayMode(int iModeId) {
		if (displayMode != iModeId) {
			displayMode = iModeId;
			switch (portType) {
			case PORT_PARIN:
			case PORT_ETHIN:
				// On parin and ethin, hex is kept only while packet data exists. Without packets
				// it drops back to text. The two host-data ports keep their forced mode. All other
				// ports always leave hex for text.
				if ((captureMode == MODE_HEX)
						&& (controller.getPackets().size() == 0)) {
					captureMode = MODE_TEXT;
					MessageBundle.findMenuItem(menuBar, "text")
							.setSelected(true);
				}
				break;
			case PORT_TWHOSTDATA:
			case PORT_COAXHOSTDATA:
				break;
			default:
				if (captureMode == MODE_HEX) {
					captureMode = MODE_TEXT;
					MessageBundle.findMenuItem(menuBar, "text")
							.setSelected(true);
				}
				break;
			}

			// set pane with new mode
			editor.setMode(displayMode);
		}
	}

} // end JobCaptureFrame

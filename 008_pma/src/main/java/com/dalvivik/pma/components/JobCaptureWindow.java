package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.ComponentLocator;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.ByteStreamParser;
import com.dalvivik.pma.util.CaptureChunk;
import com.dalvivik.pma.util.BitMaskIndex;
import com.dalvivik.pma.util.HexFormatter;
import com.dalvivik.pma.config.CaptureListener;
import com.dalvivik.pma.config.PrinterConnection;
import com.dalvivik.pma.config.PrinterMessages;
import com.dalvivik.pma.ctrlport.PrinterPortThread;
import com.dalvivik.pma.gui.ComponentRegistry;
import com.dalvivik.pma.products.ProductFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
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
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Dialog providing a textual display of data printed by the host, for download
 * to a file for examination.
 *
 */
public class JobCaptureWindow extends BaseDialog implements Runnable, CaptureListener {
	/** Indicates the host type currently being captured */
	public static final int HOST_PARIN = 1;
	public static final int HOST_SERIN = 2;
	public static final int HOST_SEROUT = 4;
	public static final int HOST_TWHOST = 8;
	public static final int HOST_COAXHOST = 16;
	public static final int HOST_CTBASE = 32;
	public static final int HOST_ETHIN = 64;
	public static final int HOST_USBIN = 128;
	String[] hostNames = { "parin", "serin", "serout", "twhostdata", "coaxhostdata", "ctbase", "ethin", "usbin" };
	/** Indicates the data display format for the current host */
	public static final int VIEW_TEXT = 0;
	public static final int VIEW_HEX = 1;
	public static final int VIEW_CAPSTONE = 2;
	/** Formatting options for text display of data */
	private static final int STYLE_NORMAL = 0;
	private static final int STYLE_DOTS = 1;
	private static final int STYLE_MNEMONICS = 2;
	/** Current host being displayed */
	protected int hostType = HOST_PARIN;
	/** Current display mode */
	protected int viewMode = VIEW_TEXT;
	/** Character display style */
	protected int charStyle = STYLE_NORMAL;
	/** Scrollable display of captured data */
	protected HexEditorPane textPane;
	/** Port listener thread */
	protected PrinterPortThread portThread;
	/** Data capture buffer */
	protected CaptureBuffer captureBuffer;
	/** Overall layout of the dialog */
	BorderLayout layout = new BorderLayout();
	/** Indicates whether capture function is active */
	boolean capturing = false;
	/** Holds the status bar components */
	JPanel statusPanel = new JPanel();
	/** Pointer to dialog object for nested class access */
	JFrame window;
	/** Special display elements on the status bar */
	private JLabel lengthLabel = new JLabel();
	private JLabel rowLabel = new JLabel();
	private JLabel columnLabel = new JLabel();
	private JLabel charLabel = new JLabel();
	private JLabel infoLabel = new JLabel();
	private JLabel portLabel = new JLabel();
	private JLabel captureLabel = new JLabel();
	private JLabel receivedLabel = new JLabel();
	private JLabel savedLabel = new JLabel();
	/** Capture trigger settings */
	TriggerSettings triggers = new TriggerSettings();
	/** Signals the capture loop to stop */
	private int stopRequest = 0;
	/** Main window title */
	private String title = "";
	/** Dialog menus */
	protected JMenuBar menuBar;
	private JToolBar toolBar;
	/** Name of current capture file (if not null) */
	private File captureFile = null;
	/** Assembles received bytes into packets */
	private ByteStreamParser byteParser = new ByteStreamParser();
	private int idleTicks = 0;

	/**
	 * Default constructor for a Job Capture dialog
	 */
	public JobCaptureWindow(Frame frame, PrinterConnection printer) {
		super(frame, printer, "com.dalvivik.pma.resources.JobCapture");
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// Keeps a reference to the dialog as a frame, for use as the parent of messages shown by
		// the menu actions.
		window = this;
		title = resourceMenus.getString("Title");
		setTitle(title + " [" + printer.getPrinterName() + "]");
	}

	/**
	 * Initializes the user interface
	 *
	 * @return boolean
	 */
	@Override
	public boolean initUI() {
		textPane = new HexEditorPane(this);
		captureBuffer = new CaptureBuffer(this);
		setForeground(Color.black);
		setSize(new Dimension(657, 359));
		Container contentPane = getContentPane();
		contentPane.setLayout(layout);
		String[] commands = { "open", "save", "saveas", "clear", "quit", "text", "hex", "capstone", "normal", "dots",
				"mnemonics", "find", "findagain", "start", "stop", "parin", "serin", "serout", "twhostdata",
				"coaxhostdata", "ctbase", "ethin", "usbin", "configure", "jcbdisableprinting" };
		for (int i = 0; i < commands.length; i++) {
			MenuCommandAction action = new MenuCommandAction(this, commands[i]);
			resourceMenus.putAction(action.getValue(Action.NAME), action);
		}
		menuBar = resourceMenus.createMenuBar();
		setJMenuBar(menuBar);
		toolBar = resourceMenus.createToolBar();
		contentPane.add(toolBar, BorderLayout.NORTH);
		contentPane.add(new JScrollPane(textPane), BorderLayout.CENTER);
		contentPane.add(statusPanel, BorderLayout.SOUTH);
		// Initialize the status components
		lengthLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		lengthLabel.setPreferredSize(new Dimension(100, 20));
		rowLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		rowLabel.setPreferredSize(new Dimension(75, 20));
		columnLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		rowLabel.setPreferredSize(new Dimension(75, 20));
		charLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		charLabel.setPreferredSize(new Dimension(100, 20));
		infoLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		infoLabel.setPreferredSize(new Dimension(100, 20));
		portLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		portLabel.setPreferredSize(new Dimension(150, 20));
		captureLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		captureLabel.setPreferredSize(new Dimension(100, 20));
		receivedLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		savedLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		// Lay out the status bar
		statusPanel.setLayout(new GridBagLayout());
		statusPanel.add(lengthLabel,
				new GridBagConstraintsCreator(0, 0, 1, 1, 0.0D, 0.0D, 17, 1, new Insets(0, 2, 0, 2), 0, 0));
		statusPanel.add(rowLabel,
				new GridBagConstraintsCreator(1, 0, 1, 1, 0.0D, 0.0D, 17, 1, new Insets(0, 2, 0, 2), 0, 0));
		statusPanel.add(columnLabel,
				new GridBagConstraintsCreator(2, 0, 1, 1, 0.0D, 0.0D, 17, 1, new Insets(0, 2, 0, 2), 0, 0));
		statusPanel.add(charLabel,
				new GridBagConstraintsCreator(3, 0, 1, 1, 1.0D, 1.0D, 17, 1, new Insets(0, 2, 0, 2), 0, 0));
		statusPanel.add(infoLabel,
				new GridBagConstraintsCreator(4, 0, 1, 1, 1.0D, 1.0D, 17, 1, new Insets(0, 5, 0, 2), 0, 0));
		statusPanel.add(portLabel,
				new GridBagConstraintsCreator(0, 1, 2, 1, 1.0D, 1.0D, 17, 1, new Insets(0, 2, 0, 2), 0, 0));
		statusPanel.add(captureLabel,
				new GridBagConstraintsCreator(2, 1, 1, 1, 1.0D, 1.0D, 17, 1, new Insets(0, 2, 0, 2), 0, 0));
		statusPanel.add(receivedLabel,
				new GridBagConstraintsCreator(3, 1, 1, 1, 0.0D, 0.0D, 17, 1, new Insets(0, 2, 0, 2), 0, 0));
		statusPanel.add(savedLabel,
				new GridBagConstraintsCreator(4, 1, 1, 1, 0.0D, 0.0D, 17, 1, new Insets(0, 5, 0, 2), 0, 0));
		contentPane.add(statusPanel, BorderLayout.SOUTH);
		// Disable certain items to start with
		resourceMenus.getAction("stop").setEnabled(false);
		resourceMenus.getAction("findagain").setEnabled(false);
		addKeyListener(new A1Closure(this));
		textPane.addCaretListener(new CaretListener() {
			@Override
			public void caretUpdate(CaretEvent event) {
				updateStatus(null);
			}
		});
		// Register this window
		ComponentRegistry.register(parentFrame, this);
		updateStatus(resourceMenus.getLabel("off"));
		setHostType(HOST_PARIN);
		setVisible(true);
		return true;
	}

	/**
	 * Reports received capture data from a port (called by PrinterPortThread)
	 *
	 * @param source String
	 * @param data   byte[]
	 */
	@Override
	public void receiveData(String source, byte[] data) {
		updateStatus(resourceMenus.getLabel("receiving"));
		// Resetting the idle counter here is what keeps the run loop from showing the idle status
		// while data keeps arriving.
		idleTicks = 0;
		/** Pass each completed packet on to the capture buffer */
		for (int i = 0; i < data.length; i++) {
			// Only a return value of 2 from the parser hands a packet on; bytes that leave a
			// packet unfinished stay buffered in the parser until a later call, even one from a
			// later data block.
			if (byteParser.addByte(data[i]) == 2) {
				captureBuffer.addPacket(byteParser.getPacket());
			}
		}
	}

	/**
	 * Returns the number of external port names available to the user
	 *
	 * @return int
	 */
	public int getHostCount() {
		// Counts five hosts, although more host types are defined.
		return 5;
	}

	/**
	 * Returns the host type currently selected
	 *
	 * @return int
	 */
	public int getHostType() {
		return hostType;
	}

	/**
	 * Returns the current data view mode
	 *
	 * @return int
	 */
	public int getViewMode() {
		return viewMode;
	}

	/**
	 * Sets the current view mode
	 *
	 * @param mode int
	 */
	public void setViewMode(int mode) {
		applyViewMode(mode);
	}

	/**
	 * Checks if the original data is modified and not saved and prompts the user if
	 * they would like to save it
	 *
	 * @return boolean
	 */
	protected boolean confirmDiscardChanges(boolean withCancel) {
		boolean result = false;
		// Returns true when the caller should stop, which happens after Cancel or after a save
		// that did not clear the modified flag. No discards the data by clearing the flag.
		// Unmodified data never prompts.
		if (textPane.isModified()) {
			switch (JOptionPane.showConfirmDialog(this, resourceMenus.getMessage("datachanged"), this.title,
					withCancel ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE)) {
			case JOptionPane.CANCEL_OPTION:
				result = true;
				break;
			case JOptionPane.NO_OPTION:
				textPane.setModified(false);
				break;
			case JOptionPane.YES_OPTION:
				saveCapture(true);
				if (textPane.isModified()) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Stops any running capture before disposing the dialog
	 */
	@Override
	public void dispose() {
		// Stop the capture as needed
		stopCapture();
		// The capture thread clears this flag only after it has shut down the port thread and
		// flushed the buffer, so disposing first would tear down components that loop still uses.
		// It polls every 50 ms and never times out.
		while (capturing) {
			PpmUtils.pause(50);
		}
		// Call the base class object's default implementation
		super.dispose();
	}

	/**
	 * Quits the job capture dialog, if it's okay to do so
	 */
	protected void quit() {
		if (!confirmDiscardChanges(true)) {
			// When the disable-printing box is checked, printing is disabled again as the dialog
			// closes.
			if (((JCheckBoxMenuItem) ComponentLocator.findMenuItem(menuBar, "jcbdisableprinting")).getState()) {
				setPrintingDisabled(true);
			}
			super.close();
		}
	}

	/**
	 * Leaves the job capture dialog, discarding any data captured
	 */
	@Override
	public void close() {
		// The answer is ignored, so the dialog always closes, though a Yes still saves first.
		confirmDiscardChanges(false);
		super.close();
	}

	/**
	 * Signals the capture loop to terminate
	 */
	public void stopCapture() {
		stopRequest = 1;
	}

	/**
	 * Runs a capture session until stopped explicitly by the user
	 */
	@Override
	public void run() {
		// Only capture if it's okay to discard changes
		if (!confirmDiscardChanges(true)) {
			// The flag is reset before startCapture() so that a stop left over from an earlier
			// session does not end this one at once.
			stopRequest = 0;
			startCapture();
			// This is set only after startCapture() has returned, so a close during start-up does
			// not see an active capture.
			capturing = true;
			/** Loop until stopped */
			while (stopRequest == 0) {
				/** Sleep for 0.5 seconds */
				PpmUtils.pause(500);
				/** Reset the activity status after three idle ticks (1.5 seconds) */
				idleTicks++;
				// The counter grows by one per 500 ms pause, so the idle status first appears on
				// the fourth tick, about 2 seconds after the last received block, and is set again
				// on every later tick.
				if (idleTicks > 3) {
					updateStatus(resourceMenus.getLabel("idle"));
				}
			}
			/** End the capture and flush the capture buffer */
			endCapture();
			// The buffer is flushed only after the port thread is shut down, so no packet can
			// arrive after the flush.
			captureBuffer.flush();
			/** Run a search on the captured data if necessary */
			if (textPane.getTextLength() > 0) {
				// Fresh capture data is marked as modified so that quitting, clearing or a new
				// capture will prompt before it is discarded.
				textPane.setModified(true);
				/** Get the search string, if any */
				String text = triggers.getSearchText();
				// An empty search text skips the search, so no match is marked.
				if (text.length() > 0) {
					/** Perform the search and mark the first occurrence */
					textPane.findText(text, triggers.isMatchCase(), false);
					textPane.findFirst();
				}
			}
			capturing = false;
		}
	}

	/**
	 * Empties the current capture buffer and captures new data
	 */
	void startCapture() {
		/** Disable the menus during capture */
		setCaptureMenus(false);
		/** Remove all previous text display contents */
		textPane.setText("");
		captureFile = null;
		/** Update the title bar information */
		setTitle(title + " [" + printerController.getPrinterName() + "]");
		/** Clear the byte collector */
		byteParser.reset();
		/** Clear the segment buffer */
		captureBuffer.clear();
		/** Display the starting status message */
		updateStatus(resourceMenus.getLabel("on"));
		/** Determine the host flags */
		String jobCode = "";
		switch (hostType) {
		case HOST_PARIN:
			jobCode = "PARLJOBP";
			break;
		case HOST_SERIN:
			jobCode = "SERLJOBS";
			break;
		case HOST_SEROUT:
			jobCode = "****OUTS";
			break;
		case HOST_TWHOST:
			jobCode = "CTDRJOBT";
			break;
		case HOST_COAXHOST:
			jobCode = "CTDRJOBC";
			break;
		case HOST_CTBASE:
			jobCode = "CTHIJOBI";
			break;
		case HOST_ETHIN:
			jobCode = "ENETJOBP";
			break;
		case HOST_USBIN:
			jobCode = "USBTJOBP";
			break;
		}
		/** Create and start the port listener thread */
		portThread = new PrinterPortThread(this, jobCode);
		// The job code chosen above picks which port stream the thread listens to. A host type not
		// listed leaves the code empty.
		portThread.start();
		/** Initialize the capture buffer parser using the current settings */
		captureBuffer.setTriggers(triggers);
		/** Make sure the hex view option is set properly */
		updateHexModeForHost();
		// Every host except the CT base sends control byte 8 to begin a capture; the CT base sends
		// 9. The port thread is started first, so it is already listening when the printer starts
		// to send.
		if (hostType != HOST_CTBASE) {
			printerController.sendControl((byte) 8);
		} else {
			printerController.sendControl((byte) 9);
		}
	}

	/**
	 * Ends the current capture process
	 */
	void endCapture() {
		textPane.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		updateStatus(resourceMenus.getLabel("ending"));
		// A value of 2 is set only by update() when a printer event ends the capture, and in that
		// case no stop control byte is sent. A user stop (value 1) always sends it.
		if (stopRequest != 2) {
			printerController.sendControl((byte) 20);
		}
		/** Stop the port listener thread */
		portThread.shutdown();
		portThread = null;
		setCaptureMenus(true);
		textPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		updateStatus(resourceMenus.getLabel("off"));
	}

	/**
	 * Sets enabled status of the selected menus during capture
	 *
	 * @param enable boolean
	 */
	void setCaptureMenus(boolean enable) {
		resourceMenus.getAction("start").setEnabled(enable);
		resourceMenus.getAction("stop").setEnabled(!enable);
		resourceMenus.getAction("open").setEnabled(enable);
		resourceMenus.getAction("save").setEnabled(enable);
		ComponentLocator.setMenuEnabled(menuBar, resourceMenus.getLabel("options"), enable);
		ComponentLocator.setMenuEnabled(menuBar, resourceMenus.getLabel("triggers"), enable);
		ComponentLocator.setMenuEnabled(menuBar, resourceMenus.getLabel("file"), enable);
		ComponentLocator.setMenuEnabled(menuBar, resourceMenus.getLabel("search"), enable);
		ComponentLocator.setMenuEnabled(menuBar, resourceMenus.getLabel("jrbdatafrom"), enable);
	}

	/**
	 * Launches a new capture thread
	 */
	void launchCapture() {
		// Create and launch a new capture thread
		new Thread(this).start();
	}

	/**
	 * Clears the current capture display as long as it is okay to do so
	 */
	void clearCapture() {
		if (!confirmDiscardChanges(true)) {
			captureBuffer.clear();
			textPane.setText("");
			textPane.setModified(false);
			updateStatus(resourceMenus.getLabel("off"));
		}
	}

	/**
	 * Updates the status bar
	 */
	public void updateStatus(String captureString) {
		// Access to globalized messages
		ComponentLocator messages = ProductFrame.messages;
		// Display the job length information
		int length = textPane.getDocument().getLength();
		int position = textPane.getCaretPosition();
		Point point = textPane.getCaretPoint();
		lengthLabel.setText(messages.getLabel("length") + ": " + length);
		rowLabel.setText(messages.getLabel("row") + ": " + (point.y + 1));
		columnLabel.setText(messages.getLabel("column") + ": " + (point.x + 1));
		String string = position + ": ";
		if (position < length) {
			char c = textPane.getCharAtCaret();
			string += "0x" + HexFormatter.toHexString(c & 0xFF) + ", ";
			// Bit 8 set in the caret character marks a character from the PI set. Only the low 8
			// bits are shown as its hex value.
			if ((c & 0x100) > 0) {
				string += resourceMenus.getLabel("piset");
			} else if (Character.isISOControl((char) (c & 0xFF))) {
				c = (char) (c & 0xFF);
				// Control codes below 32 are shown with their mnemonic; higher control codes are
				// shown as a dot.
				string += (c < 32 ? CharCodec.mnemonics[c] : ".");
			} else if (Character.isSpaceChar((char) (c & 0xFF))) {
				string += "<SPACE>";
			} else {
				string += c;
			}
		} else {
			string += "<EOF>";
		}
		charLabel.setText(string);
		infoLabel.setText(textPane.getInsertModeText());
		// The port label adds a TCP/IP note only for parallel or ethernet captures that hold
		// segments.
		boolean isNetParLink = (hostType == HOST_PARIN || hostType == HOST_ETHIN)
				&& captureBuffer.getSegments().size() > 0;
		portLabel.setText(resourceMenus.getLabel("port") + ": " + getHostName()
				+ (isNetParLink ? (" / " + resourceMenus.getLabel("tcpipds")) : ""));
		if (captureString != null) {
			captureLabel.setText(resourceMenus.getLabel("capture") + ": " + captureString);
		}
		receivedLabel.setText(resourceMenus.getLabel("received") + ": " + captureBuffer.receivedCount);
		savedLabel.setText(resourceMenus.getLabel("saved") + ": " + captureBuffer.savedCount);
	}

	/**
	 * Opens a .cap or .mon file
	 */
	private void openCaptureFile() {
		// Only do this if it is okay to discard any current data
		if (!confirmDiscardChanges(true)) {
			FileChooser fileChooser = new FileChooser("cap;mon", "Job Capture File");
			// Display the file selection dialog box
			if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				File file = fileChooser.getSelectedFile();
				// Loaded files are always shown as parallel input, and that menu item is selected
				// to match.
				setHostType(1);
				ComponentLocator.findMenuItem(menuBar, "parin").setSelected(true);
				try {
					textPane.loadBytes(FileChooser.readFile(file), 1);
					textPane.setModified(false);
				} catch (IOException e) {
					System.out.println(e.toString());
				}
				// The file is remembered even when reading it failed.
				captureFile = file;
				setTitle(title + " - " + captureFile.getName());
			}
		}
	}

	/**
	 * Saves the current capture display to a file, using a chooser dialog as
	 * needed and the data in the capture buffer or the text pane, as appropriate.
	 *
	 * @param saveAs boolean
	 */
	private void saveCapture(boolean saveAs) {
		boolean saved = false;
		File priorFile = captureFile;
		// The chooser appears for Save As or when no file is known yet. A cancelled chooser sets
		// the file to null, and the prior file is restored below.
		if (saveAs || captureFile == null) {
			FileChooser fileChooser = new FileChooser("cap", "Job Capture File");
			// Display the file selection dialog box
			if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
				captureFile = fileChooser.getSelectedFile();
			} else {
				captureFile = null;
			}
		}
		if (captureFile != null) {
			switch (hostType) {
			case HOST_PARIN:
			case HOST_ETHIN:
				// Parallel and ethernet hosts save the segment data only when segments exist. With
				// no segments, the missing break lets control fall through and save the raw bytes
				// from the text pane.
				if (captureBuffer.getSegments().size() > 0) {
					saved = saveData();
					break;
				}
			case HOST_SERIN:
			case HOST_SEROUT:
			case HOST_CTBASE:
			case HOST_USBIN:
				try {
					saved = FileChooser.writeFile(captureFile, textPane.toBytes(), false);
				} catch (IOException e) {
					System.out.println(e.toString());
				}
				break;
			case HOST_TWHOST:
			case HOST_COAXHOST:
				if (isSaveSupported()) {
					saved = saveData();
				} else {
					JOptionPane.showMessageDialog(this, resourceMenus.getMessage("formatnotsupported"), getTitle(),
							JOptionPane.ERROR_MESSAGE);
				}
				break;
			}
			// The file name is kept only after a write succeeds. On failure the previous file is
			// restored, so a later plain Save does not reuse a name that was never written.
			if (saved) {
				setTitle(title + " - " + captureFile.getName());
				textPane.setModified(false);
			} else {
				captureFile = priorFile;
			}
		} else {
			captureFile = priorFile;
		}
	}

	/**
	 * Checks if saving the complete data stream is supported. This depends on the
	 * current display format.
	 *
	 * @return boolean
	 */
	private boolean isSaveSupported() {
		boolean status = false;
		Vector lines = captureBuffer.getSegments();
		if (lines.isEmpty()) {
			return status;
		}
		switch (viewMode) {
		case VIEW_TEXT:
			// Only the first segment's flags decide whether the whole stream can be saved in the
			// current view. Flag 1 covers text, 2 covers hex and 8 covers capstone.
			if (((CaptureSegment) lines.elementAt(0)).hasFlag(1)) {
				status = true;
			}
			break;
		case VIEW_HEX:
			if (((CaptureSegment) lines.elementAt(0)).hasFlag(2)) {
				status = true;
			}
			break;
		case VIEW_CAPSTONE:
			if (((CaptureSegment) lines.elementAt(0)).hasFlag(8)) {
				status = true;
			}
			break;
		}
		return status;
	}

	/**
	 * Places all data in the capture buffer into the specified file
	 *
	 * @return boolean
	 */
	private boolean saveData() {
		boolean result = false;
		Vector lines = captureBuffer.getSegments();
		if (lines != null) {
			// Only the capstone and hex views write anything. In any other view this returns false
			// and the save is treated as failed.
			switch (viewMode) {
			case VIEW_CAPSTONE:
				result = writeSplitFiles(lines);
				break;
			case VIEW_HEX:
				result = writeSingleFile(lines);
				break;
			}
		}
		return result;
	}

	/**
	 * Writes the data segments to the current capture file
	 *
	 * @param lines Vector
	 * @return boolean
	 */
	private boolean writeSingleFile(Vector lines) {
		boolean branch = false;
		int count = lines.size();
		StringBuffer b = new StringBuffer("");
		for (int i = 0; i < count; i++) {
			b.append(((CaptureChunk) lines.elementAt(i)).getText());
		}
		try {
			branch = FileChooser.writeFile(captureFile, b.toString().getBytes(), false);
		} catch (IOException e) {
			System.out.println(e.toString());
		}
		return branch;
	}

	/**
	 * Writes the data segments to one or more .mon files
	 *
	 * @param lines Vector
	 * @return boolean
	 */
	private boolean writeSplitFiles(Vector lines) {
		boolean status = false;
		// Split output is written only when the first segment is a SegmentWriter; otherwise
		// nothing is written and false is returned.
		if (lines.elementAt(0) instanceof SegmentWriter) {
			String fileName = FileChooser.getBaseName(captureFile);
			// Pages are written to the chooser's directory rather than the directory of the chosen
			// file.
			String path = FileChooser.getDirectory(false);
			String aFile = path + fileName;
			Vector pages = SegmentWriter.splitPages(lines, fileName);
			int count = pages.size();
			for (int i = 0; i < count; i++) {
				try {
					// The first page goes to base.mon. Each later page i goes to the base name
					// followed by the number i-1, so with three pages the files are base.mon,
					// base0.mon and base1.mon. The result reflects only the last page written.
					status = FileChooser
							.writeFile(new File(aFile + ".mon"),
									((String) pages.elementAt(i)).getBytes(), false);
					aFile = path + fileName + i;
				} catch (IOException e) {
					System.out.println(e.toString());
					status = false;
				}
			}
		}
		return status;
	}

	/**
	 * Returns the string representation of a printer host type
	 *
	 * @return String
	 */
	public String getHostName() {
		return hostType == HOST_PARIN ? resourceMenus.getLabel("parin")
				: hostType == HOST_SERIN ? resourceMenus.getLabel("serin")
						: hostType == HOST_SEROUT ? resourceMenus.getLabel("serout")
						: hostType == HOST_TWHOST ? resourceMenus.getLabel("twhostdata")
								: hostType == HOST_COAXHOST ? resourceMenus.getLabel("coaxhostdata")
										: hostType == HOST_CTBASE ? resourceMenus.getLabel("ctbase")
										: hostType == HOST_ETHIN ? resourceMenus.getLabel("ethin")
										: hostType == HOST_USBIN ? resourceMenus.getLabel("usbin")
										: resourceMenus.getLabel("unknownhost");
	}

	/**
	 * Toggles the selected host being displayed
	 *
	 * @param type  int
	 * @param clear boolean
	 */
	private void selectHost(int type, boolean clear) {
		if (type != hostType) {
			// Clear the old capture only if the user agrees
			if (!confirmDiscardChanges(false)) {
				textPane.setText("");
				textPane.setModified(false);
				setTitle(title + " [" + printerController.getPrinterName() + "]");
				setHostType(type);
				updateStatus(resourceMenus.getLabel("off"));
			} else {
				// Force the check box to its prior setting
				BitMaskIndex b = new BitMaskIndex(32, hostType);
				ComponentLocator.findMenuItem(menuBar, hostNames[b.getIndex()]).setSelected(true);
			}
		}
	}

	/**
	 * Sets the capture host type and determines if the data can be properly
	 * reported and captured using one or more view formats.
	 *
	 * @param type int
	 */
	private void setHostType(int type) {
		// Clear all current capture data
		captureBuffer.clear();
		// Format 2 is the default for every host. Only serial output overrides it with format 1
		// and then falls through to the shared text and hex setup.
		captureBuffer.setFormat(2);
		switch (type) {
		case HOST_TWHOST:
			/** One view: CAPSTONE */
			ComponentLocator.findMenuItem(menuBar, "text").setEnabled(false);
			JMenuItem mi = ComponentLocator.findMenuItem(menuBar, "capstone");
			mi.setEnabled(true);
			mi.setSelected(true);
			viewMode = VIEW_CAPSTONE;
			textPane.setEditable(false);
			break;
		case HOST_COAXHOST:
			/** One view: HEX */
			ComponentLocator.findMenuItem(menuBar, "capstone").setEnabled(false);
			ComponentLocator.findMenuItem(menuBar, "text").setEnabled(false);
			mi = ComponentLocator.findMenuItem(menuBar, "hex");
			mi.setSelected(true);
			mi.setEnabled(true);
			viewMode = VIEW_HEX;
			textPane.setEditable(false);
			break;
		case HOST_SEROUT:
			captureBuffer.setFormat(1);
		case HOST_PARIN:
		case HOST_SERIN:
		case HOST_CTBASE:
		case HOST_ETHIN:
		case HOST_USBIN:
			/** Two views: TEXT and HEX */
			ComponentLocator.findMenuItem(menuBar, "capstone").setEnabled(false);
			mi = ComponentLocator.findMenuItem(menuBar, "text");
			mi.setSelected(true);
			mi.setEnabled(true);
			viewMode = VIEW_TEXT;
			textPane.setEditable(true);
		}
		// The new host type is stored only after the menus are set, and the buffer is always
		// cleared, even when the same type is chosen again.
		hostType = type;
		textPane.setViewMode(charStyle);
	}

	/**
	 * Displays the trigger configuration dialog
	 */
	void configureTriggers() {
		TriggerDialog dialog = new TriggerDialog(this, resourceMenus.getCaption("configureTriggers"));
		dialog.setTriggers(triggers);
		dialog.show();
		// The triggers are replaced only when the dialog reports valid input; otherwise the
		// earlier settings are kept.
		if (dialog.isValid()) {
			triggers = dialog.getTriggers();
		}
		dialog.dispose();
	}

	/**
	 * Starts a search in the text pane and enables or disables the Find Again
	 * menu item according to its result.
	 */
	void updateFindAgain() {
		boolean enabled = textPane.find();
		ComponentLocator.findMenuItem(menuBar, "findagain").setEnabled(enabled);
	}

	/**
	 * Sends the printing control command to the printer
	 *
	 * @param disabled boolean
	 */
	void setPrintingDisabled(boolean disabled) {
		if (disabled) {
			printerController.sendCommand(new String("\014A"));
		} else {
			printerController.sendCommand(new String("\014B"));
		}
	}

	/**
	 * Processes close events from the title bar.
	 *
	 * @param we WindowEvent
	 */
	@Override
	protected void processWindowEvent(WindowEvent we) {
		super.processWindowEvent(we);
		if (we.getID() == WindowEvent.WINDOW_CLOSING) {
			int result = JOptionPane.YES_OPTION;
			// Only an active capture asks for confirmation. Declining leaves the window open,
			// because the default close operation does nothing.
			if (capturing) {
				result = JOptionPane.showConfirmDialog(this, resourceMenus.getMessage("closedWhileActive"), this.title,
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			}
			if (result == JOptionPane.YES_OPTION) {
				quit();
			}
		}
	}

	/**
	 * Updates the view menus and the text pane for parallel and ethernet hosts,
	 * switching to hex view when the capture buffer holds segments.
	 */
	public void updateHexModeForHost() {
		if (hostType == HOST_PARIN || hostType == HOST_ETHIN) {
			// Once parallel or ethernet data has buffered segments, only hex view is offered and
			// editing is turned off. Without segments the text view comes back and the pane can be
			// edited.
			if (captureBuffer.getSegments().size() > 0) {
				ComponentLocator.findMenuItem(menuBar, "text").setEnabled(false);
				ComponentLocator.findMenuItem(menuBar, "hex").setSelected(true);
				viewMode = VIEW_HEX;
				textPane.setEditable(false);
				textPane.setViewMode(charStyle);
			} else {
				ComponentLocator.findMenuItem(menuBar, "text").setEnabled(true);
				textPane.setEditable(true);
			}
		}
	}

	/**
	 * Sets the selected view mode for all display formats
	 *
	 * @param mode int
	 */
	private void applyViewMode(int mode) {
		if (mode != viewMode) {
			viewMode = mode;
			switch (hostType) {
			case HOST_TWHOST:
				// For this host the buffer re-renders its segments in the new view instead of the
				// pane changing style.
				captureBuffer.refresh();
				break;
			default:
				int textStyle = charStyle;
				if (viewMode == VIEW_HEX) {
					// Hex view always uses display style 3, whatever the chosen character style
					// is. Other views use the current character style.
					textStyle = 3;
				}
				textPane.setViewMode(textStyle);
			}
		}
	}

	/**
	 * Sets the character display style for text representations of the data
	 *
	 * @param style int
	 */
	private void setCharStyle(int style) {
		if (charStyle != style) {
			charStyle = style;
			switch (hostType) {
			case HOST_TWHOST:
				break;
			case HOST_COAXHOST:
				break;
			case HOST_PARIN:
			case HOST_ETHIN:
				// Revert to text view if hex is selected without buffered segments
				if (viewMode == VIEW_HEX && captureBuffer.getSegments().size() == 0) {
					viewMode = VIEW_TEXT;
					ComponentLocator.findMenuItem(menuBar, "text").setSelected(true);
				}
				break;
			default:
				// Revert to text view if hex selected
				if (viewMode == VIEW_HEX) {
					viewMode = VIEW_TEXT;
					ComponentLocator.findMenuItem(menuBar, "text").setSelected(true);
				}
			}
			textPane.setViewMode(charStyle);
		}
	}

	/**
	 * Handles printer message notifications
	 *
	 * @param observable Observable
	 * @param obj        Object
	 */
	@Override
	public void update(Observable observable, Object obj) {
		PrinterMessages.PrinterEvent event = (PrinterMessages.PrinterEvent) obj;
		switch (event.type) {
		case 16:
		case 17:
		case 18:
		case 22:
		case 64:
			if (capturing) {
				// These printer events end an active capture through the same flag the user's stop
				// uses, but with value 2, so endCapture() skips the stop control byte.
				stopRequest = 2;
			}
			break;
		case 21:
			// Printing is enabled again when this event arrives, but only while the
			// disable-printing box is checked.
			if (((JCheckBoxMenuItem) ComponentLocator.findMenuItem(menuBar, "jcbdisableprinting")).getState()) {
				setPrintingDisabled(false);
			}
			break;
		}
		super.update(observable, obj);
	}

	/**
	 * Handles all actionPerformed commands from the menu system
	 *
	 */
	static class MenuCommandAction extends AbstractAction {
		private final JobCaptureWindow owner;

		public MenuCommandAction(JobCaptureWindow owner, String name) {
			super(name);
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			e.getSource();
			String cmd = getValue(AbstractAction.NAME).toString();
			if (cmd.equals("open")) {
				owner.openCaptureFile();
			} else if (cmd.equals("save")) {
				owner.saveCapture(false);
			} else if (cmd.equals("saveas")) {
				owner.saveCapture(true);
			} else if (cmd.equals("clear")) {
				owner.clearCapture();
			} else if (cmd.equals("quit")) {
				owner.quit();
			} else if (cmd.equals("find")) {
				owner.updateFindAgain();
			} else if (cmd.equals("findagain")) {
				owner.textPane.findInCurrentDirection();
			} else if (cmd.equals("start")) {
				owner.launchCapture();
			} else if (cmd.equals("stop")) {
				owner.stopCapture();
			} else if (cmd.equals("text")) {
				owner.applyViewMode(VIEW_TEXT);
			} else if (cmd.equals("hex")) {
				owner.applyViewMode(VIEW_HEX);
			} else if (cmd.equals("capstone")) {
				owner.applyViewMode(VIEW_CAPSTONE);
			} else if (cmd.equals("normal")) {
				owner.setCharStyle(STYLE_NORMAL);
			} else if (cmd.equals("dots")) {
				owner.setCharStyle(STYLE_DOTS);
			} else if (cmd.equals("mnemonics")) {
				owner.setCharStyle(STYLE_MNEMONICS);
			} else if (cmd.equals("parin")) {
				owner.selectHost(HOST_PARIN, true);
			} else if (cmd.equals("serin")) {
				owner.selectHost(HOST_SERIN, true);
			} else if (cmd.equals("serout")) {
				owner.selectHost(HOST_SEROUT, true);
			} else if (cmd.equals("twhostdata")) {
				owner.selectHost(HOST_TWHOST, true);
			} else if (cmd.equals("coaxhostdata")) {
				owner.selectHost(HOST_COAXHOST, true);
			} else if (cmd.equals("ctbase")) {
				owner.selectHost(HOST_CTBASE, true);
			} else if (cmd.equals("ethin")) {
				owner.selectHost(HOST_ETHIN, true);
			} else if (cmd.equals("usbin")) {
				owner.selectHost(HOST_USBIN, true);
			} else if (cmd.equals("configure")) {
				owner.configureTriggers();
			} else if (cmd.equals("jcbdisableprinting")) {
				// The check box state has already changed when this runs, so the command sent is
				// based on the state it had before the click.
				if (((JCheckBoxMenuItem) ComponentLocator.findMenuItem(owner.menuBar, "jcbdisableprinting"))
						.getState()) {
					owner.setPrintingDisabled(false);
				} else {
					owner.setPrintingDisabled(true);
				}
			} else {
				JOptionPane.showMessageDialog(owner.window, "No action defined yet for " + cmd,
						"Message", JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}
}

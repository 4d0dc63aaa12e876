/*
 * Captures a printer's incoming job data from one selected port into a byte editor, and lets the
 * user view, search, load and save it. startPorts builds the window, and the start action runs
 * run() on a new thread. run() calls startCapture, which sends a port-specific command to a
 * QueryThread and writes the first byte to the session. receive feeds incoming bytes through
 * captureParser, and each completed record goes to captureBuffer. The run loop polls runState
 * until the stop action, dispose or a port notification in update() changes it, then calls
 * endCapture. runState, running and idleCounter are shared between the capture thread and the
 * Swing thread.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.ctrlport.QueryThread;
import com.dalvivik.pma.event.AsyncObservable;
import com.dalvivik.pma.event.PrinterConstants;
import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.util.BitField;
import com.dalvivik.pma.util.ByteAccumulator;
import com.dalvivik.pma.util.ExtensionFileChooser;
import com.dalvivik.pma.util.HexFormatter;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.ResourceUiFactory;
import com.dalvivik.pma.util.TextChunk;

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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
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

public class JobCaptureFrame extends TermFrame implements Runnable, PrinterConstants {

	/**
	 * Each port constant is a single bit, and PORT_MENU_NAMES lists the menu names in bit order.
	 * Position n names the port whose value is 1 << n, so position 4 is "coaxhostdata" for 0x10.
	 * switchPort relies on this order.
	 */
	public static final int PORT_PARIN 		= 0x01;
	public static final int PORT_SERIN 		= 0x02;
	public static final int PORT_SEROUT 	= 0x04;
	public static final int PORT_TWHOSTDATA = 0x08;
	public static final int PORT_COAXHOSTDATA = 0x10;
	public static final int PORT_CTBASE 	= 0x20;
	public static final int PORT_ETHIN 	= 0x40;
	public static final int PORT_USBIN 	= 0x80;	
	String PORT_MENU_NAMES[] = {"parin", "serin", "serout", "twhostdata", "coaxhostdata", "ctbase", "ethin", "usbin"};

	/**
	 * The VIEW_ values serve both viewMode (text, hex or capstone menu) and displayMode (normal,
	 * dots or mnemonics menu). The display mode is what is passed to textArea.setMode.
	 */
	public static final int VIEW_NORMAL = 0;
	public static final int VIEW_DOTS = 1;
	public static final int VIEW_MNEMONICS = 2;
	private static final int MODE_TEXT = 0;
	private static final int MODE_HEX = 1;
	private static final int MODE_CAPSTONE = 2;

	/**
	 * Holds exactly one PORT_ value at a time, set only through setPortType. It picks the start
	 * command, the save format and the menu states.
	 */
	protected int portType = PORT_PARIN;
	protected int viewMode = VIEW_NORMAL;
	protected int displayMode = VIEW_NORMAL;
	protected ByteEditorPane textArea;
	protected QueryThread portThread;
	protected TraceCapture captureBuffer;

	BorderLayout layout = new BorderLayout();
	/**
	 * True from just after startCapture returns until run() finishes, including endCapture and the
	 * trigger search. dispose waits on it, and update() and processWindowEvent only act on a
	 * running capture when it is true.
	 */
	boolean running = false;
	JPanel statusPanel = new JPanel();
	JFrame frame;

	private JLabel lengthLabel = new JLabel();
	private JLabel rowLabel = new JLabel();
	private JLabel columnLabel = new JLabel();
	private JLabel caretLabel = new JLabel();
	private JLabel charLabel = new JLabel();
	private JLabel portLabel = new JLabel();
	private JLabel captureLabel = new JLabel();
	private JLabel receivedLabel = new JLabel();
	private JLabel savedLabel = new JLabel();

	/**
	 * Search settings that run() applies to the text once a capture with data ends.
	 * configureTriggers replaces the object, and startCapture also passes it to captureBuffer.
	 */
	Command triggers = new Command();

	// 0 = capturing, 1 = stopped by the user, 2 = stopped by a port notification
	private int runState = 0;
	private String title = "";
	protected JMenuBar menuBar;
	private JToolBar toolBar;
	private File currentFile = null;
	/**
	 * Collects bytes from receive until addByte reports a complete record. Bytes of an unfinished
	 * record stay here between receive calls, and startCapture resets it for each capture.
	 */
	private ByteAccumulator captureParser = new ByteAccumulator();
	/**
	 * Reset to 0 by every receive and raised by 1 on each 500 ms pass of the run loop. After four
	 * passes with no data (about two seconds), 4 > 3 and the capture label changes to idle.
	 */
	private int idleCounter = 0;

	/**
	 * Only sets the title and close behaviour. The editor, buffer, menus and status bar are built
	 * later in startPorts, so none of them may be used before that call. DO_NOTHING_ON_CLOSE
	 * leaves closing to processWindowEvent.
	 */
	public JobCaptureFrame(Frame parentFrame, PrinterSession printerProfile) {
		super(parentFrame, printerProfile, "com.dalvivik.pma.resources.JobCapture");
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame = this;
		title = resources.getText("Title");
		setTitle(title + " [" + printerProfile.getPrinterName() + "]");
	}

	@Override
	public boolean startPorts() {
		// textArea and captureBuffer must exist before setPortType and updateStatus run at the end
		// of this method, because both dereference them.
		textArea = new ByteEditorPane(this);
		captureBuffer = new TraceCapture(this);

		setForeground(Color.black);
		setSize(new Dimension(657, 359));

		Container contents = getContentPane();
		contents.setLayout(layout);

		// Build the Menu
		String[] menuNames = {	"open", "save", "saveas", "clear", "quit",
								"text", "hex", "capstone", "normal", "dots", "mnemonics",
								"find", "findagain",
								"start", "stop",
								"parin", "serin", "serout", "twhostdata" , "coaxhostdata", "ctbase",  "ethin",  "usbin", "configure", "jcbdisableprinting"};
		MenuAction listener;
		// Each menu name gets a MenuAction whose NAME is that same string. The actions are
		// registered with resources before createMenuBar and createToolBar run, and MenuAction
		// dispatches on that name.
		for (int i = 0; i < menuNames.length; i++) {
			listener = new MenuAction(menuNames[i]);
			resources.putAction(listener.getValue(Action.NAME), listener);
		}
		menuBar = resources.createMenuBar();
		setJMenuBar(menuBar);

		toolBar = resources.createToolBar();

		// lay out the frame
		contents.add(toolBar, BorderLayout.NORTH);
		contents.add(new JScrollPane(textArea), BorderLayout.CENTER);
		contents.add(statusPanel, BorderLayout.SOUTH);

		// status panel
		lengthLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		lengthLabel.setPreferredSize(new Dimension(100, 20));
		rowLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		rowLabel.setPreferredSize(new Dimension(75, 20));
		columnLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		rowLabel.setPreferredSize(new Dimension(75, 20));
		caretLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		caretLabel.setPreferredSize(new Dimension(100, 20));
		charLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		charLabel.setPreferredSize(new Dimension(100, 20));
		portLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		portLabel.setPreferredSize(new Dimension(150, 20));
		captureLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		captureLabel.setPreferredSize(new Dimension(100, 20));
		receivedLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		savedLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		statusPanel.setLayout(new GridBagLayout());
		// Two status rows. Row 0 holds length, row, column, caret and char; row 1 holds port (two
		// columns wide), capture, received and saved. Cells with weight 1.0 take the extra width.
		statusPanel.add(lengthLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
		statusPanel.add(rowLabel, new GridBagConstraintsCreator(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
		statusPanel.add(columnLabel, new GridBagConstraintsCreator(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
		statusPanel.add(caretLabel, new GridBagConstraintsCreator(3, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
		statusPanel.add(charLabel, new GridBagConstraintsCreator(4, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 0, 2), 0, 0));
		statusPanel.add(portLabel, new GridBagConstraintsCreator(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
		statusPanel.add(captureLabel, new GridBagConstraintsCreator(2, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
		statusPanel.add(receivedLabel, new GridBagConstraintsCreator(3, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
		statusPanel.add(savedLabel, new GridBagConstraintsCreator(4, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 0, 2), 0, 0));
		contents.add(statusPanel, BorderLayout.SOUTH);

		// reset to proper state
		resources.getAction("stop").setEnabled(false);
		resources.getAction("findagain").setEnabled(false);

		// register the listeners

		this.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// A null status refreshes every label except the capture state, which keeps its
				// last text.
				updateStatus(null);
			}
		});

		textArea.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				updateStatus(null);
			}
		});

		DialogPlacer.centerOn(parentFrame, this);
		this.updateStatus(resources.getLabel("off"));
		// Calling setPortType here also resets captureBuffer and selects the text view. This puts
		// every new window in the parallel-input state.
		this.setPortType(JobCaptureFrame.PORT_PARIN);
		this.setVisible(true);

		return true;
	}

	/**
	 * In the case of job capture, send data to an accumlator for post processing
	 * See run()
	 */
	@Override
	public void receive(String printerName, byte[] bytes) {

		// A record split across two calls completes during the second call. Any byte after a
		// completed record starts the next one within the same loop.
		this.updateStatus(resources.getLabel("receiving"));
		idleCounter = 0;

		for (int i=0; i<bytes.length; i++)
		{
			// 2 means a complete record is ready
			if (captureParser.addByte(bytes[i]) == 2)
			{
				captureBuffer.onBytes(captureParser.takeRecord());
			}
		}
	}

	/**
	 * Return the Frame Type/Identifier of this Frame
	 * 
	 * @return Returns the type of this frame.
	 */
	@Override
	public int getTermType() {
		return 5;
	}

	public int getPortType() {
		return this.portType;
	}

	public int getViewMode() {
		return this.viewMode;
	}

	/**
	 * Public entry to setViewMode. Passing the current mode does nothing.
	 */
	public void changeViewMode(int mode) {
		this.setViewMode(mode);
	}

	/**
	 * Returns true when the caller should abandon its action. Without unsaved changes it returns
	 * false with no prompt. On Yes it saves through the file dialog and cancels if the text is
	 * still modified, for example when the save dialog was dismissed or the write failed. On No it
	 * clears the modified flag, so the data counts as discarded. Closing the prompt gives
	 * JOptionPane.CLOSED_OPTION, which matches no case, so the caller proceeds.
	 */
	protected boolean confirmDataDiscard(boolean cancel) {

		boolean doCancel = false;

		if (textArea.isModified() == true) {

			// check for data discard
			int response = JOptionPane.showConfirmDialog(this, resources.getMessage("datachanged"), title,
					cancel ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);

			switch (response) {
			case JOptionPane.YES_OPTION:
				this.saveFile(true);
				if (textArea.isModified() == true)
					doCancel = true;
				break;
			case JOptionPane.NO_OPTION:
				textArea.setModified(false);
				break;
			case JOptionPane.CANCEL_OPTION:
				doCancel = true;
				break;
			}
		}
		return doCancel;
	}

	@Override
	public void dispose() {
		// stopCapture only sets a flag. The 50 ms loop then waits until run() has finished
		// endCapture and cleared running, so the window is never disposed mid-capture. If no
		// capture is running, it returns at once.
		this.stopCapture();

		while (running == true) {
			PpmUtils.pause(50);
		}

		super.dispose();
	}

	// quit application
	protected void quitCapture() {
		// Quits only if the user did not cancel. When the disable-printing item is checked,
		// setPrintingDisabled(true) is sent before the window closes.
		if (this.confirmDataDiscard(true) == false) {
			JCheckBoxMenuItem disable = (JCheckBoxMenuItem) ResourceUiFactory.findMenuItem(menuBar, "jcbdisableprinting");
			if (disable.getState()) {
				this.setPrintingDisabled(true);
			}
			super.closeWindow();
		}
	}

	// close window
	@Override
	public void closeWindow() {

		// Offers save or discard without a cancel choice and ignores the result, so the window
		// always closes.
		this.confirmDataDiscard(false);
		super.closeWindow();
	}

	public void stopCapture() {
		// Sets runState to 1, which the run loop sees within one 500 ms pause and then ends the
		// capture.
		runState = 1;
	}

	/**
	 * See receive()
	 */
	public void run() {
		// Runs on the thread started by launchCaptureThread and does nothing if the user keeps
		// unsaved data. runState is reset before startCapture, so a stop from an earlier capture
		// does not end this one at once.
		if (this.confirmDataDiscard(true) == false) {

			// reset
			runState = 0;

			// start the specific listener
			this.startCapture();
			// Set only after startCapture returns, so notifications in update() before this point
			// do not stop the capture.
			running = true;

			while (runState == 0) {
				PpmUtils.pause(500);
				idleCounter++;

				// report idle after a few quiet intervals
				if (idleCounter > 3) {
					this.updateStatus(resources.getLabel("idle"));
				}
			}

			// endCapture stops the query thread before captureBuffer.finishCapture runs.
			this.endCapture();
			captureBuffer.finishCapture();

			// check for data captured
			if (textArea.getDocumentLength() > 0) {
				// Captured data is marked modified so that later open, clear, port change or quit
				// prompts before discarding it.
				textArea.setModified(true);

				// search for topic triggers
				String topic = triggers.getSearchText();
				// An empty trigger text skips the search. Otherwise the search starts from the
				// beginning of the captured text.
				if (topic.length() > 0) {
					textArea.startSearch(topic, triggers.getSearchOption(), false);
					textArea.searchFromStart();
				}
			}

			running = false;
		}
	}

	/**
	 * Clears the previous capture, file name and title before the new capture starts.
	 * setCaptureControls(false) turns off start, open, save and the option menus for the whole
	 * capture.
	 */
	void startCapture() {

		// reset for the next blast
		this.setCaptureControls(false);
		textArea.setText("");
		currentFile = null;
		setTitle(title + " [" + session.getPrinterName() + "]");
		captureParser.reset();
		captureBuffer.reset();
		this.updateStatus(resources.getLabel("on"));

		String sCommand = "";
		// Picks the eight-character command for the query thread. A portType matching no case
		// leaves the command empty.
		switch (portType) {
		case PORT_PARIN:
			sCommand = "PARLJOBP";
			break;
		case PORT_SERIN:
			sCommand = "SERLJOBS";
			break;
		case PORT_SEROUT:
			sCommand = "****OUTS";
			break;
		case PORT_TWHOSTDATA:
			sCommand = "CTDRJOBT";
			break;
		case PORT_COAXHOSTDATA:
			sCommand = "CTDRJOBC";
			break;
		case PORT_CTBASE:
			sCommand = "CTHIJOBI";
			break;
		case PORT_ETHIN:
			sCommand = "ENETJOBP";
			break;		
		case PORT_USBIN:
			sCommand = "USBTJOBP";
			break;			
		}

		// prepare the port for queries
		portThread = new QueryThread(this, sCommand);
		portThread.start();

		// and our own query buffer, if needed
		captureBuffer.addItem(triggers);
		this.updateCaptureMenus();

		// write the first query
		if (portType != PORT_CTBASE) {
			session.sendByte((byte) 8);
		} else {
			session.sendByte((byte) 9);
		}
	}

	/**
	 * Requires a preceding startCapture, because it calls portThread.finish on the thread that
	 * startCapture created.
	 */
	void endCapture() {

		// disable controls
		textArea.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		this.updateStatus(resources.getLabel("ending"));

		// no end command when the capture was stopped by a port notification
		if (runState != 2)
			session.sendByte((byte) 20);

		// stop the listener thread
		portThread.finish();
		portThread = null;

		// enable controls
		this.setCaptureControls(true);
		textArea.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		this.updateStatus(resources.getLabel("off"));
	}

	// set state of controls in windows and menu
	void setCaptureControls(boolean disable) {
		resources.getAction("start").setEnabled(disable);
		resources.getAction("stop").setEnabled(!disable);
		resources.getAction("open").setEnabled(disable);
		resources.getAction("save").setEnabled(disable);

		ResourceUiFactory.setMenuEnabled(menuBar, resources.getLabel("options"), disable);
		ResourceUiFactory.setMenuEnabled(menuBar, resources.getLabel("triggers"), disable);
		ResourceUiFactory.setMenuEnabled(menuBar, resources.getLabel("file"), disable);
		ResourceUiFactory.setMenuEnabled(menuBar, resources.getLabel("search"), disable);
		ResourceUiFactory.setMenuEnabled(menuBar, resources.getLabel("jrbdatafrom"), disable);
	}

	/**
	 * Each call starts a new thread running run(). A second capture is blocked only because
	 * startCapture turns off the start action.
	 */
	void launchCaptureThread() {

		// create the thread
		new Thread(this).start();
	}

	// clear current capture info
	void clearCapture() {

		// check for data captured
		if ( !this.confirmDataDiscard(true)) {
			captureBuffer.reset();
			textArea.setText("");
			textArea.setModified(false);
			this.updateStatus(resources.getLabel("off"));
		}
	}

	/**
	 * Called from key and caret listeners and from the capture thread through run and receive. Row
	 * and column are shown 1-based from the caret coordinates.
	 */
	public void updateStatus(String status) {

		ResourceUiFactory resource = ProductFrame.messages;

		// document length
		int length = textArea.getDocument().getLength();
		int caret = textArea.getCaretPosition();
		Point coords = textArea.getCaretCoordinates();
		lengthLabel.setText(resource.getLabel("length") + ": " + length);
		rowLabel.setText(resource.getLabel("row") + ": " + (coords.y + 1));
		columnLabel.setText(resource.getLabel("column") + ": " + (coords.x + 1));

		// update char info
		String text = caret + ": ";

		if (caret < length) {
			char chr = textArea.getCharAtCaret();

			// Only the low byte is shown in hex. Bit 0x100 marks a char as "piset" and takes
			// priority over its byte value.
			text += "0x" + HexFormatter.toHexString(chr & 0xff) + ", ";

			// check for pi state
			if ((chr & 0x100) > 0) {
				text += resources.getLabel("piset");
			} else if (Character.isISOControl((char) (chr & 0xff))) {
				// ISO control codes below 0x20 show their name from ControlCharNames, for example
				// 0x0A shows names[10]. Control codes 0x7F to 0x9F show ".". Space characters such
				// as 0x20 or 0xA0 show <SPACE>. A caret at or past the end shows <EOF>.
				text += ((chr & 0xff) < ' ' ? ControlCharNames.names[(chr & 0xff)] : ".");
			} else if (Character.isSpaceChar((char) (chr & 0xff))) {
				text += "<SPACE>";
			} else {
				text += chr;
			}
		} else {
			text += "<EOF>";
		}
		caretLabel.setText(text);

		// insertion state
		charLabel.setText(textArea.getInsertModeLabel());

		// parallel port extra data
		int dsCount = (portType == PORT_PARIN || portType == PORT_ETHIN) && (captureBuffer.getRecords().size() > 0) ? 1 : 0;
		portLabel.setText(resources.getLabel("port") + ": " + this.getPortName() + (dsCount != 0 ? " / " + resources.getLabel("tcpipds") : ""));

		// set status
		if (status != null)
			captureLabel.setText(resources.getLabel("capture") + ": " + status);

		// received, saved labels
		receivedLabel.setText(resources.getLabel("received") + ": " + captureBuffer.pending);
		savedLabel.setText(resources.getLabel("saved") + ": " + captureBuffer.totalBytes);
	}

	/**
	 * Loaded files are always treated as parallel-input data. The port is switched to PORT_PARIN
	 * and its menu item selected before the bytes are put into the editor.
	 */
	private void openFile() {

		if (this.confirmDataDiscard(true) == false) {
			String extensions = "cap;mon";
			ExtensionFileChooser chooser = new ExtensionFileChooser(extensions, "Job Capture File");

			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {

				File file = chooser.getSelectedFile();
				this.setPortType(PORT_PARIN);
				ResourceUiFactory.findMenuItem(menuBar, "parin").setSelected(true);

				try {
					// load the file contents
					textArea.setBytes(ExtensionFileChooser.readBytes(file), 1);
					textArea.setModified(false);
				} catch (IOException e) {
					System.out.println(e.toString());
				}

				currentFile = file;
				this.setTitle(title + " - " + currentFile.getName());
			}
		}
	}

	private void saveFile(boolean saveAs) {

		// Remembers the current file so it can be restored when the dialog is dismissed or nothing
		// is saved. A failed save then leaves the name and title unchanged.
		File tempFile = currentFile;

		// if "save as" was selected or no filename has been assign yet, force
		// dialog for filename
		if (saveAs || currentFile == null) {
			ExtensionFileChooser chooser = new ExtensionFileChooser("cap", "Job Capture File");
			if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
				currentFile = chooser.getSelectedFile();
			else
				currentFile = null;
		}

		if (currentFile != null) {
			boolean saved = false;

			// Parallel and Ethernet captures with records use saveCaptured. With no records they
			// fall through to the raw editor-bytes save used by the serial, CT base and USB ports.
			// The two host-data ports save only in a view that isSaveSupported allows.
			switch (portType) {
			case PORT_PARIN:
			case PORT_ETHIN:

				if (captureBuffer.getRecords().size() > 0) {
					saved = this.saveCaptured();
					break;
				}

			case PORT_SERIN:
			case PORT_SEROUT:
			case PORT_CTBASE:
			case PORT_USBIN:
				try {
					saved = ExtensionFileChooser.saveBytes(currentFile, textArea.getDataBytes(), false);
				} catch (IOException e) {
					System.out.println(e.toString());
				}
				break;
			case PORT_TWHOSTDATA:
			case PORT_COAXHOSTDATA:
				if (isSaveSupported()) {
					saved = this.saveCaptured();
				} else {
					JOptionPane.showMessageDialog(this, resources.getMessage("formatnotsupported"), this.getTitle(), JOptionPane.ERROR_MESSAGE);
				}
				break;
			}

			// update the filename and title if we saved successfully
			if (saved) {
				setTitle(title + " - " + currentFile.getName());
				textArea.setModified(false);
			} else {
				currentFile = tempFile;
			}
		} // end if (a filename was given)
		else {
			currentFile = tempFile;
		}
	}

	/**
	 * Decides from the first record alone, read as a ScanCounter. The type tested follows
	 * viewMode, and an empty record list always gives false.
	 */
	private boolean isSaveSupported() {

		boolean mode = false;
		Vector records = captureBuffer.getRecords();

		if (records.size() == 0)
			return mode;

		switch (viewMode) {
		case VIEW_NORMAL:
			if (((ScanCounter) records.elementAt(0)).hasType(1) == true) {
				mode = true;
			}
			break;
		case VIEW_DOTS:
			if (((ScanCounter) records.elementAt(0)).hasType(2) == true) {
				mode = true;
			}
			break;
		case VIEW_MNEMONICS:
			if (((ScanCounter) records.elementAt(0)).hasType(8) == true) {
				mode = true;
			}
			break;
		}

		return mode;
	}

	// save current file
	private boolean saveCaptured() {

		boolean saved = false;
		Vector records = captureBuffer.getRecords();

		if (records != null) {
			// check the choice in the text, hex window menu
			switch (viewMode) {
			case VIEW_DOTS:
				saved = this.writeBinary(records);
				break;
			case VIEW_MNEMONICS:
				saved = this.writeMonFiles(records);
				break;
			}
		}

		return saved;
	}

	// save out binary file
	private boolean writeBinary(Vector records) {

		boolean saved = false;
		StringBuffer buffer = new StringBuffer("");

		// concat all the chunks
		int size = records.size();
		for (int i = 0; i < size; i++) {
			buffer.append(((TextChunk) records.elementAt(i)).getText());
		}

		try {
			saved = ExtensionFileChooser.saveBytes(currentFile, buffer.toString().getBytes(), false);
		} catch (IOException e) {
			System.out.println(e.toString());
		}

		return saved;
	}

	// utilties to export data to mon files
	private boolean writeMonFiles(Vector records) {

		boolean saved = false;

		// only response records can be written as .mon files
		if (records.elementAt(0) instanceof ResponseRecord) {
			String baseName = ExtensionFileChooser.getBaseName(currentFile);
			String currentDir = ExtensionFileChooser.getCurrentDirPath(false);
			// Files go to the directory from getCurrentDirPath(false), joined to the base name of
			// the chosen file.
			String fileName = currentDir + baseName;
			Vector files = ResponseRecord.splitIntoFiles(records, baseName);

			int fileCount = files.size();
			for (int i = 0; i < fileCount; i++) {
				try {
					// add the counter to the filename for the next saved .mon
					saved = ExtensionFileChooser.saveBytes(new File(fileName + ".mon"), ((String) files.elementAt(i)).getBytes(), false);
					// The first file is written as base.mon, then the name advances. Three files
					// are written as base.mon, base0.mon and base1.mon.
					fileName = currentDir + baseName + i;
				} catch (IOException e) {
					System.out.println(e.toString());
					// saved reflects only the last write, so a failure on an earlier file is
					// hidden if the last one succeeds.
					saved = false;
				}
			}
		}
		return saved;
	}

	/**
	 * Any value that is not one of the eight PORT_ constants shows the unknownhost label.
	 */
	public String getPortName() {
		return portType == PORT_PARIN ? resources.getLabel("parin")
							: portType == PORT_SERIN ? resources.getLabel("serin")
							: portType == PORT_SEROUT ? resources.getLabel("serout")
							: portType == PORT_TWHOSTDATA ? resources.getLabel("twhostdata")
							: portType == PORT_COAXHOSTDATA ? resources.getLabel("coaxhostdata")
							: portType == PORT_CTBASE ? resources.getLabel("ctbase")
							: portType == PORT_ETHIN ? resources.getLabel("ethin") 
							: portType == PORT_USBIN ? resources.getLabel("usbin")
							: resources.getLabel("unknownhost");
	}

	private void switchPort(int newPort, boolean menuSelected) {

		// Choosing the current port again does nothing. A change first offers to keep unsaved
		// data, then clears the editor and title and applies the new port.
		if (newPort != portType) {
			// check for data discard
			if (this.confirmDataDiscard(false) == false) {
				textArea.setText("");
				textArea.setModified(false);
				this.setTitle(title + " [" + session.getPrinterName() + "]");

				this.setPortType(newPort);
				this.updateStatus(resources.getLabel("off"));

			} // end if (confirmDataDiscard == false)
			else {
				// When the user keeps the data, the menu selection is put back on the current
				// port. The bit index picks its name from PORT_MENU_NAMES.
				BitField field = new BitField(32, portType);
				int port = field.getBitIndex();
				JMenuItem menuItem = ResourceUiFactory.findMenuItem(menuBar, PORT_MENU_NAMES[port]);
				menuItem.setSelected(true);
			}
		}
	}

	private void setPortType(int newType) {

		// Every port change empties the capture buffer and uses capture mode 2, except
		// PORT_SEROUT, which uses mode 1.
		captureBuffer.reset();
		captureBuffer.setCaptureMode(2);

		switch (newType) {
		case PORT_PARIN:
		case PORT_SERIN:
		case PORT_CTBASE:
		case PORT_ETHIN:
		case PORT_USBIN:
			ResourceUiFactory.findMenuItem(menuBar, "capstone").setEnabled(false);

			JMenuItem menuItem = ResourceUiFactory.findMenuItem(menuBar, "text");
			menuItem.setSelected(true);
			menuItem.setEnabled(true);
			// viewMode is set directly here rather than through setViewMode, so the editor is not
			// switched to mode 3. It ends in the current display mode set at the end of this
			// method.
			viewMode = VIEW_NORMAL;
			textArea.setEditable(true);
			break;

		case PORT_TWHOSTDATA:
			ResourceUiFactory.findMenuItem(menuBar, "text").setEnabled(false);
			menuItem = ResourceUiFactory.findMenuItem(menuBar, "capstone");
			menuItem.setEnabled(true);
			menuItem.setSelected(true);
			// Two-wire host data uses only the capstone view and a read-only editor. Coaxial host
			// data uses only the hex view.
			viewMode = VIEW_MNEMONICS;
			textArea.setEditable(false);
			break;

		case PORT_COAXHOSTDATA:
			ResourceUiFactory.findMenuItem(menuBar, "capstone").setEnabled(false);
			ResourceUiFactory.findMenuItem(menuBar, "text").setEnabled(false);
			menuItem = ResourceUiFactory.findMenuItem(menuBar, "hex");
			menuItem.setSelected(true);
			menuItem.setEnabled(true);
			viewMode = VIEW_DOTS;
			textArea.setEditable(false);
			break;

		case PORT_SEROUT:
			captureBuffer.setCaptureMode(1);
			ResourceUiFactory.findMenuItem(menuBar, "capstone").setEnabled(false);

			menuItem = ResourceUiFactory.findMenuItem(menuBar, "text");
			menuItem.setSelected(true);
			menuItem.setEnabled(true);
			viewMode = VIEW_NORMAL;
			textArea.setEditable(true);
			break;

		default:
			portType = newType;
			break;
		}

		portType = newType;
	    textArea.setMode(this.displayMode);
	}

	void configureTriggers() {

		CaptureTriggerDialog dialog = new CaptureTriggerDialog(this,resources.getDialogTitle("configureTriggers"));
		// The dialog edits a copy of the current triggers. triggers is replaced only if
		// dialog.isValid() reports true after setVisible returns.
		dialog.setConfig(triggers);
		dialog.setVisible(true);
		if (dialog.isValid() == true)
			triggers = dialog.getConfig();
		dialog.dispose();
	}

	void updateFindAgain() {
		// Find-again is enabled only when doFind reports a result.
		boolean enableAgain = textArea.doFind();
		ResourceUiFactory.findMenuItem(menuBar, "findagain").setEnabled(enableAgain);
	}

	void setPrintingDisabled(boolean disabled) {
		// true sends the command string "\fA" to the session and false sends "\fB".
		if (disabled) {
			session.sendCommand(new String("\fA"));
		} else {
			session.sendCommand(new String("\fB"));
		}
	}

	// override the standard window event to trap the closing of the job capture
	// window
	@Override
	protected void processWindowEvent(WindowEvent e) {

		// With DO_NOTHING_ON_CLOSE the window does not close here by itself. When no capture runs,
		// response stays 0, which equals YES_OPTION, so quitCapture runs without this question. A
		// running capture asks first, and No leaves the window open.
		super.processWindowEvent(e);

		// trap presection of the close box while window is active to kill all
		// ports
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			int response = 0;

			if (running)
				response = JOptionPane.showConfirmDialog(this, resources.getMessage("closedWhileActive"), title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

			if (response == JOptionPane.YES_OPTION) {
				this.quitCapture();
			}
		}
	}

	public void updateCaptureMenus() {
		// Only parallel and Ethernet input change here. Once records exist, the view is forced to
		// hex and read-only; otherwise text is re-enabled and editable.
		if (portType == PORT_PARIN || portType == PORT_ETHIN) {

			if (captureBuffer.getRecords().size() > 0) {

				// select the hex option
				ResourceUiFactory.findMenuItem(menuBar, "text").setEnabled(false);
				ResourceUiFactory.findMenuItem(menuBar, "hex").setSelected(true);
				viewMode = VIEW_DOTS;
				textArea.setEditable(false);
				textArea.setMode(this.displayMode);
			} else {
				ResourceUiFactory.findMenuItem(menuBar, "text").setEnabled(true);
				textArea.setEditable(true);
			}
		}
	}

	private void setViewMode(int mode) {

		// Selecting the current view does nothing. Two-wire host data re-renders the buffer
		// through flushByMode. Other ports use editor mode 3 for the hex view and the display mode
		// otherwise.
		if (mode != this.viewMode) {

			this.viewMode = mode;

			switch (portType) {
			case PORT_TWHOSTDATA:
				captureBuffer.flushByMode();
				break;
			default:
				if (this.viewMode == VIEW_DOTS) {
					textArea.setMode(3);
				} else {
					textArea.setMode(this.displayMode);
				}
				break;
			}
		}
	}

	// changes the display mode
	private void setDisplayMode(int mode) {

		// Changing the display mode can leave the hex view. Parallel and Ethernet input leave it
		// only when there are no records. The two host-data ports keep their view. Every other
		// port always returns to text, and the editor then takes the new display mode.
		if (this.displayMode != mode) {

			this.displayMode = mode;
			switch (portType) {
			case PORT_PARIN:
			case PORT_ETHIN:
				if (viewMode == VIEW_DOTS && captureBuffer.getRecords().size() == 0) {
					viewMode = VIEW_NORMAL;
					ResourceUiFactory.findMenuItem(menuBar, "text").setSelected(true);
				}
				break;
			case PORT_TWHOSTDATA:
				break;
			case PORT_COAXHOSTDATA:
				break;
			default:
				if (viewMode == VIEW_DOTS) {
					viewMode = VIEW_NORMAL;
					ResourceUiFactory.findMenuItem(menuBar, "text").setSelected(true);
				}
				break;
			}

			textArea.setMode(this.displayMode);
		}
	}

	@Override
	public void update(Observable observable, Object objectToSend) {
		// Messages of type 16, 17, 18, 22 or 64 end a running capture with runState 2, so
		// endCapture skips its end byte. Type 21 sends setPrintingDisabled(false) when the
		// disable-printing item is checked. Every message is still passed to the superclass.
		AsyncObservable.Message message = (AsyncObservable.Message) objectToSend;
		switch (message.type) {
		case 16:
		case 17:
		case 18:
		case 22:
		case 64:
			// on these notifications, stop an active capture
			if (running) {
				runState = 2;
			}
			break;
		case 21:
			// re-enable printing when the disable printing option is checked
			JCheckBoxMenuItem disable = (JCheckBoxMenuItem) ResourceUiFactory.findMenuItem(menuBar, "jcbdisableprinting");
			if (disable.getState()) {
				setPrintingDisabled(false);
			}
			break;
		default:
			break;
		}
		super.update(observable, objectToSend);
	}

	/**
	 * Dispatches on the action's NAME. Every name registered in startPorts has a branch, so the
	 * fallback message appears only for other names.
	 */
	class MenuAction extends AbstractAction {
		public MenuAction(String text) {
			super(text);
		}

		public void actionPerformed(ActionEvent e) {
			String name = this.getValue(Action.NAME).toString();

			if (name.equals("open")) {
				openFile();
			} else if (name.equals("save")) {
				saveFile(false);
			} else if (name.equals("saveas")) {
				saveFile(true);
			} else if (name.equals("clear")) {
				clearCapture();
			} else if (name.equals("quit")) {
				quitCapture();
			} else if (name.equals("find")) {
				updateFindAgain();
			} else if (name.equals("findagain")) {
				textArea.findFromCaret();
			} else if (name.equals("start")) {
				launchCaptureThread();
			} else if (name.equals("stop")) {
				stopCapture();
			}// view mode
			else if (name.equals("text")) {
				setViewMode(VIEW_NORMAL);
			} else if (name.equals("hex")) {
				setViewMode(VIEW_DOTS);
			} else if (name.equals("capstone")) {
				setViewMode(VIEW_MNEMONICS);
			}// display mode
			else if (name.equals("normal")) {
				setDisplayMode(VIEW_NORMAL);
			} else if (name.equals("dots")) {
				setDisplayMode(VIEW_DOTS);
			} else if (name.equals("mnemonics")) {
				setDisplayMode(VIEW_MNEMONICS);
			}// port menus
			else if (name.equals("parin")) {
				switchPort(PORT_PARIN, true);
			} else if (name.equals("serin")) {
				switchPort(PORT_SERIN, true);
			} else if (name.equals("serout")) {
				switchPort(PORT_SEROUT, true);
			} else if (name.equals("twhostdata")) {
				switchPort(PORT_TWHOSTDATA, true);
			} else if (name.equals("coaxhostdata")) {
				switchPort(PORT_COAXHOSTDATA, true);
			} else if (name.equals("ctbase")) {
				switchPort(PORT_CTBASE, true);
			} else if (name.equals("ethin")) {
				switchPort(PORT_ETHIN, true);
			} else if (name.equals("usbin")) {
				switchPort(PORT_USBIN, true);
			} else if (name.equals("configure")) {
				configureTriggers();
			} else if (name.equals("jcbdisableprinting")) {
				// The checkbox has already toggled when this runs. A checked box sends
				// setPrintingDisabled(false), and an unchecked box sends
				// setPrintingDisabled(true).
				JCheckBoxMenuItem disable = (JCheckBoxMenuItem) ResourceUiFactory.findMenuItem(menuBar, "jcbdisableprinting");
				if (disable.getState()) {
					setPrintingDisabled(false);
				} else {
					setPrintingDisabled(true);
				}
			} else {
				JOptionPane.showMessageDialog(frame, "No action defined yet for " + name, "Message", JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}
}

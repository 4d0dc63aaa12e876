package com.dalvivik.pma.components;

import com.dalvivik.pma.ctrlport.DefaultReader;
import com.dalvivik.pma.ctrlport.TextReader;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterCommConstants;
import com.dalvivik.pma.device.PrinterObservable;
import com.dalvivik.pma.layout.DialogManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.Observable;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.text.Document;

/**
 * The debug terminal application.
 * 
 */
public class PmaDebugTerm extends PrinterApplication implements PrinterCommConstants {

	/** The debug window */
	protected DebugWindow debugWin = new DebugWindow();

	/** The size of text */
	protected int textSize = 0;

	/** The split pane for the debug term and the misc window */
	protected JSplitPane debugTermSplitPane;

	/** The misc window */
	protected JTextArea miscWin = new JTextArea();

	/** The data reader */
	private DefaultReader debugReader;

	/** The text data reader */
	private TextReader miscReader;

	/**
	 * Instantiates a new PmaDebugTerm application
	 * 
	 * @param parentFrame
	 *            The parent frame
	 * @param printer
	 *            The printer to be associated with this
	 */
	public PmaDebugTerm(Frame parentFrame, Printer printer) {

		super(parentFrame, printer, "com.dalvivik.pma.resources.DebugTerm");

		String title = resources.getTitle("");
		setTitle(title + " [" + printer.getName() + "]");

		miscWin.setEditable(false);
		miscWin.setBackground(Color.white);
		miscWin.setForeground(Color.red);
		miscWin.setFont(new Font("Courier", Font.PLAIN, 12));

		// Set up the split pane
		debugTermSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(debugWin), new JScrollPane(miscWin));
		debugTermSplitPane.setOneTouchExpandable(true);

		getContentPane().add(debugTermSplitPane);

		// center the debugTerm to its parent frame
		DialogManager.setApplicationGeometry(parentFrame, this);
		// Runs after setApplicationGeometry so the frame size is known; 70 percent of the height
		// goes to the debug pane, e.g. 600 pixels gives a divider at 420.
		debugTermSplitPane.setDividerLocation(getSize().height * 7 / 10);

	}// PmaDebugTerm

	/**
	 * Initializes the debug terminal application
	 * 
	 * @return (<code>boolean</code>) <code>true</code> if all went well, <code>false</code> if not
	 */
	@Override
	public boolean init() {
		// Readers are created here rather than in the constructor, so dispose() checks them for
		// null in case init() never ran.
		debugReader = new DefaultReader(this, ".SYD");
		miscReader = new TextReader(this, "MISC", true);
		debugReader.start();
		miscReader.start();
		return true;
	}

	/** Cleans up the printer signals, etc. */
	@Override
	public void dispose() {
		if (debugReader != null)
			debugReader.dispose();
		if (miscReader != null)
			miscReader.dispose();
		super.dispose();
	}

	/** Called when the close action is performed. */
	void close_actionPerformed() {
		if (JOptionPane.showOptionDialog(this, resources.getMessage("closeWarning"), resources.getTitle("warning"),
				JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, new Object[] { resources.getLabel("close"),
						resources.getLabel("cancel") }, resources.getLabel("cancel")) == JOptionPane.OK_OPTION)
			close();

	}// close_actionPerformed

	/**
	 * Intercepts and handles <code>WindowEvent</code>s such as when the dialog is closed and activates the exit method.
	 * 
	 * @param e
	 *            The type of window event
	 * 
	 * @see WindowEvent
	 */
	@Override
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
			close_actionPerformed();
		else
			super.processWindowEvent(e);
	}

	/**
	 * Performs whatever action should occur when data is received from the printer
	 * 
	 * @param data
	 *            The data received from the printer
	 */
	@Override
	public void handleStreamData(String source, byte[] data) {

		// Only the source names passed to the readers in init() are handled; data from any other
		// source is ignored.
		if (source.equals("MISC")) {
			miscWin.append(new String(data));
			String debugLog = System.getProperty("DEBUG_LOG", "off");
			if (!debugLog.equals("off")) {
				System.out.print(new String(data));
			}
			miscWin.setCaretPosition(miscWin.getDocument().getLength());
		} else if (source.equals(".SYD")) {
			handleDebugData(data);
		}
	}

	/**
	 * Gets the ID of this application
	 * 
	 * @return (<code>int</code>) This application's ID
	 */
	@Override
	public int getApplicationID() {
		return 3;
	}

	/**
	 * The <code>JTextArea</code> for the debug window. Key strokes typed into it are sent to the printer.
	 * 
	 */
	class DebugWindow extends JTextArea {

		/** Constructor for the Debug window */
		public DebugWindow() {

			super();
			setFont(new Font("Courier", Font.PLAIN, 12));
			setBackground(Color.white);
			setForeground(Color.blue);

		}// DebugWindow

		/**
		 * Appends the given string to the end of the window
		 * 
		 * @param s
		 *            The string to be appended
		 */
		@Override
		public void append(String s) {

			// append the text to whatever is existing...
			super.append(s);
			
			String debugLog = System.getProperty("DEBUG_LOG", "off");
			if (!debugLog.equals("off")) {
				System.out.print(s);
			}
			setCaretPosition(getDocument().getLength());

		}// append

		/**
		 * This sends individual key strokes to the printer. Ctrl+P reboots the printer if exclusive access can be obtained, otherwise an alert beep is sounded.
		 */
		@Override
		public void processKeyEvent(KeyEvent e) {

			if (e.getID() == KeyEvent.KEY_TYPED) {

				// get the ascii value for this key
				byte b = (byte) (ConvertTables.getAscii(e.getKeyChar()) & 0xFF);

				// check for LF... if so, convert to CR
				if (b == 10)
					b = 13;

				// Check if Ctrl+P
				if (b == 16) {

					// Rebooting requires exclusive access; it is released once the reboot call
					// returns.
					if (printer.getExclusiveAccess(this)) {
						// Reboot the printer
						printer.reboot(true);
						// Release exclusive access
						printer.giveUpExclusiveAccess(this, 15);
					} // if
					else {
						this.append("\nSession locked, please try again later.");
						Toolkit.getDefaultToolkit().beep();
					} // else
				} else // All other keystrokes are handled by this method of sending the byte to the printer
					printer.sendByte(b);
			} // key typed

			// Consume the key event
			e.consume();

		}// processKeyEvent

	}// DebugWindow

	/**
	 * Handle data from syd port.
	 * 
	 * <br>
	 * <br>
	 * Control characters other than line feed are dropped; a backspace removes the previous character.
	 * 
	 */
	private void handleDebugData(byte[] data) {
		try {
			Document doc = debugWin.getDocument();
			byte[] buffCopy = new byte[data.length];
			int indx = 0;

			for (int i = 0; i < data.length; i++) {
				// Bytes are signed, so values of 128 and above are negative and dropped together
				// with control characters other than line feed.
				if (data[i] >= 32 || data[i] == 10) {
					buffCopy[indx++] = data[i];
				}
				// ascii backspace
				else if (data[i] == 8) {
					// Are we within our buffer?
					if (indx > 0) {
						indx--;
					} else if (doc.getLength() > 0) {
						// Removing from the document does not go through append, so such deletions
						// are not echoed to the debug log.
						doc.remove(doc.getLength() - 1, 1);
					}
				}
			}
			if (indx > 0) {
				debugWin.append(new String(buffCopy, 0, indx));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void update(Observable o, Object arg) {

		PrinterObservable.Message message = (PrinterObservable.Message) arg;

		switch (message.id) {

			// Reconnect request
			case 66:
				// Message id 66 is answered here with a reconnect; every other message goes to the
				// superclass.
				printer.reconnect(0, false);
				return;

			default:
				super.update(o, arg);
				return;
		}// switch

	}// update

}// PmaDebugTerm

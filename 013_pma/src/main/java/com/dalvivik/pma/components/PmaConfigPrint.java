package com.dalvivik.pma.components;

import com.dalvivik.pma.ctrlport.TextReader;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.FileHandler;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The configuration print application.
 * 
 */
public class PmaConfigPrint extends PrinterApplication {

	/** The configuration window */
	protected tempTextArea configWin;

	/** The thread to get the configuration text */
	protected TextReader cfgReader = new TextReader(this, "INITPCFG", true);

	/** The thread to get the error log text */
	protected TextReader errLogReader = new TextReader(this, "INITELOG", true);

	/** The menubar */
	protected JMenuBar menuBar1;

	/** Indicates there has been a change to the config win that has not been saved */
	public boolean saveNeeded = false;

	/** Indicates a command to clear the error log was sent */
	public boolean sentClearLogCmd = false;

	/** The size of the data buffer */
	private int buffer_size;

	/** To handle the buffer full condition */
	private BufferFullThread bft = null;

	/** Indicates if data was received or not */
	private boolean dataReceived = false;

	/** Font combobox */
	private JComboBox fontBox = new JComboBox();

	/** Font size values */
	private final String[] fontSizes = { "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48",
			"72" };

	/** Font size combo box */
	private JComboBox fontSizeBox = new JComboBox(fontSizes);

	/**
	 * Instantiates a new PmaConfigPrint
	 * 
	 * @param parentFrame
	 *            The parent frame
	 * @param printer
	 *            The printer to be associated with this
	 */
	public PmaConfigPrint(Frame parentFrame, Printer printer) {
		super(parentFrame, printer, "com.dalvivik.pma.resources.ConfigPrint");

		String title = resources.getTitle("");
		setTitle(title + " [" + printer.getName() + "]");

		// Get the size of the buffer capable of being displayed for Infocap
		try {
			// A missing property falls back to "200000"; a set but non-numeric value is caught
			// below and gets the same default, so buffer_size always ends up positive only if the
			// property itself is positive.
			buffer_size = Integer.parseInt(System.getProperty("INFOCAP_BUF_SIZE", "200000"));
		}// try
		catch (NumberFormatException nfe) {
			buffer_size = 200000;
		}// catch

	}// PmaConfigPrint

	/**
	 * Initializes the configuration print application by setting the components of the frame.
	 * 
	 * @return <code>true</code> since the configuration print requires no initialization from the printer
	 */
	@Override
	public boolean init() {

		// Set up the textarea for data
		configWin = new tempTextArea();
		configWin.setForeground(Color.blue);
		configWin.setEditable(false);
		configWin.setFont(new Font("DialogInput", Font.PLAIN, 12));

		// Each key here becomes a named action registered with the resources, so menu items built
		// from the resource file find their command by this name.
		String[] actionKeys_Default = { "saveas", "print", "clear", "close", "current", "factory", "powerup",
				"allconfigs", "config1", "config2", "config3", "config4", "config5", "config6", "config7",
				"config8", "allerrors", "clearerrors", "filesystem" };

		// The model 7, 8 and 11 list splits "current" into "currentshort" and "currentlong"; the
		// dispatcher in ConfigPrintAction must use the same names for those models.
		String[] actionKeys_P7 = { "saveas", "print", "clear", "close", "currentshort", "currentlong", "factory",
				"powerup", "allconfigs", "config1", "config2", "config3", "config4", "config5", "config6",
				"config7", "config8", "allerrors", "clearerrors", "filesystem" };

		String[] actionKeys;

		// Models 7, 8 and 11 are tested the same way in the menubar choice and in
		// ConfigPrintAction; all three checks must change together or menus and command codes fall
		// out of step.
		if ((printer.getModel() == 8)
				|| (printer.getModel() == 7)
				|| (printer.getModel() == 11)) {

			actionKeys = actionKeys_P7;
		} else {
			actionKeys = actionKeys_Default;
		}

		for (int i = 0; i < actionKeys.length; i++) {
			AbstractAction action = new ConfigPrintAction(this, actionKeys[i]);
			// Actions must be registered before createMenubar runs below, since the menubar looks
			// up its commands by these names.
			resources.putCommand(action.getValue("Name"), action);
		} // for

		// Add action to font combo:
		AbstractAction font_action = new ConfigPrintAction(this, "choose_font");
		resources.putCommand(font_action.getValue("Name"), font_action);

		// One action serves both combo boxes, so any change of family or size rebuilds the font
		// from the current selection of both.
		fontBox.addActionListener(font_action);
		fontSizeBox.addActionListener(font_action);

		// Set up the menubar
		if ((printer.getModel() == 8)
				|| (printer.getModel() == 7)
				|| (printer.getModel() == 11)) {
			menuBar1 = resources.createMenubar("menubar_p7");
		} // if
		else {
			menuBar1 = resources.createMenubar();
		} // else
		
		// When OEMCfgID is 5 the font toolbar is left out; the combo boxes still exist but stay
		// empty, so chooseFont_actionPerformed must not be reached in that case.
		if (ProductFrame.OEMCfgID != 5) {
			// Fill in font list combobox:
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			String[] all = ge.getAvailableFontFamilyNames();
			for (int i = 0; i < all.length; i++) {
				fontBox.addItem(all[i]);
			}

			// select default font "DialogInput":
			for (int i = 0; i < all.length; i++) {
				// If "DialogInput" is not among the installed families, the box keeps its first
				// entry while the text area still uses DialogInput set above.
				if (all[i].equals("DialogInput")) {
					fontBox.setSelectedIndex(i);
					break;
				}
			}
			
			JPanel jpnlToolBar = new JPanel(new GridBagLayout());
			jpnlToolBar.add(fontBox, new GridBagConstraints(0, 0, 1, 1, 0.5, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
					new Insets(3, 0, 0, 0), 0, 0));
			
			// font size combo box:
			// select default size 12:
			fontSizeBox.setSelectedIndex(2);
			jpnlToolBar.add(fontSizeBox, new GridBagConstraints(1, 0, 1, 1, 0.5, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(3, 0, 0, 0), 0, 0));
			menuBar1.add(jpnlToolBar);
		}

		setJMenuBar(menuBar1);

		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		c.add(new JScrollPane(configWin), BorderLayout.CENTER);

		// center the configPrint to its parent frame
		DialogManager.setApplicationGeometry(parentFrame, this);

		// Start the threads
		cfgReader.start();
		// Readers start only after the window is built, because incoming data is appended straight
		// into configWin.
		errLogReader.start();

		// Show it
		setVisible(true);

		// return ok
		return true;

	}// init

	/**
	 * Checks if the data is to be saved
	 * 
	 * @param cancelable
	 * 			  Indicates if the displayed confirmation dialog can be cancelled
	 * @return <code>true</code> if the action was cancelled
	 */
	protected boolean checkSave(boolean cancelable) {

		boolean cancelled = false;

		if (saveNeeded) {
			int optionType = cancelable ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION;
			int result = JOptionPane.showConfirmDialog(this, resources.getMessage("saveFirst"),
					resources.getTitle("question"), optionType);

			switch (result) {
				case JOptionPane.YES_OPTION:
					// The save dialog clears saveNeeded only on a successful write, so a still-set
					// flag means the user backed out or the write failed.
					saveAs_actionPerformed();
	
					// If the user clicked cancel instead of OK on the file chooser, don't
					// dispose
					if (saveNeeded)
						cancelled = true;
					break;

				case JOptionPane.NO_OPTION:
					saveNeeded = false;
					break;

				// Covers Cancel and closing the dialog without a choice, which returns
				// CLOSED_OPTION.
				default:
					cancelled = true;
					break;
			}// switch
		}// if

		return cancelled;

	}// checkSave

	/** Cleans up the readers */
	@Override
	public void dispose() {

		// Readers are disposed after the frame; both references are then nulled, so a second
		// dispose call would fail on the null reader.
		super.dispose();

		// Dispose of this and clean up printer signals
		cfgReader.dispose();
		cfgReader = null;
		errLogReader.dispose();
		errLogReader = null;

	}// dispose

	/** Called when the close action is performed. It checks for unsaved data and prompts the user to save it */
	protected void close_actionPerformed() {

		// If the user chose "cancel" on the checkSave dialog, don't dispose
		if (!checkSave(true))
			super.close();

	}// close_actionPerformed

	/** Offers to save unsaved data, then closes the application */
	@Override
	public void close() {
		// check if data was saved
		checkSave(false);
		// The choice from the non-cancelable prompt is not checked; the window closes whether the
		// data was saved or not.
		super.close();
	}

	/**
	 * Intercepts and handles <code>WindowEvent</code>s such as when the dialog is closed and activates the checkSave method.
	 * 
	 * @param e
	 *            The type of window event
	 * 
	 * @see WindowEvent
	 */
	@Override
	protected void processWindowEvent(WindowEvent e) {
		// Closing goes through the save prompt instead of the default handling, so Cancel keeps
		// the window open.
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
			close_actionPerformed();
		else
			super.processWindowEvent(e);
	}

	/** Performs the save data to file operation */
	void saveAs_actionPerformed() {

		FileHandler filer = new FileHandler("txt", ResourceHandler.getLabelText("infocap") + " " + ResourceHandler.getLabelText("file"));
		filer.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int option = filer.showSaveDialog(this);
		File selectedFile = filer.getSelectedFile();

		if (option == JFileChooser.APPROVE_OPTION && selectedFile != null) {

			try {
				FileOutputStream fos = new FileOutputStream(selectedFile.getPath());
				// Text is always written as UTF-8, even when the printer data was decoded with the
				// platform charset.
				fos.write(configWin.getText().getBytes("UTF-8"));
				fos.close();
				// reset flag...
				saveNeeded = false;
			}// try
			catch (IOException ioe) {
				// A failed write leaves saveNeeded set, so the close prompt asks again.
				System.out.println(ioe);
			}// catch IOE

		}// if

	}// saveAs_actionPerformed

	/** Handles the clear log command */
	void clearLog_actionPerformed() {
		if (printer.haveFullAccess()) {
			if (JOptionPane.showConfirmDialog(this, resources.getMessage("sureToClearErrorLog"),
					resources.getTitle("question"), JOptionPane.YES_NO_CANCEL_OPTION) == JOptionPane.YES_OPTION) {
				configWin.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				
				// The flag set below lets complete() report an empty reply as a cleared log rather
				// than as missing data.
				printer.sendCommand(new String("\007" + "B"), false);
				// indicate that we sent a clear log cmd:
				sentClearLogCmd = true;
			}// if sure to clear error log?
		}// if supervisor access
		else {
			// Don't allow this:
			JOptionPane.showMessageDialog(this, resources.getMessage("supervisorAccessRequired"),
					resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
		}

	}// clearLog_actionPerformed

	/**
	 * Called when the font or fontsize combo box is changed.
	 */
	void chooseFont_actionPerformed() {
		configWin.setFont(new Font((String)fontBox.getSelectedItem(),
								   Font.PLAIN,
								   Integer.parseInt((String)fontSizeBox.getSelectedItem())));
		repaint();
	}

	/**
	 * Performs whatever action should happen when data capture is complete
	 */
	@Override
	public void complete(String source) {

		if (!dataReceived) {
			String msg;

			// The flag is consumed only when no data arrived; if data does come back after a clear
			// it stays set until a later empty capture.
			if (sentClearLogCmd) {
				msg = resources.getMessage("errorLogCleared");
				sentClearLogCmd = false;
			} // if
			else {
				msg = resources.getMessage("noDataCaptured");
			} // else

			JOptionPane.showMessageDialog(this, msg, resources.getTitle("information"), JOptionPane.INFORMATION_MESSAGE);
			
		} // if no data received

		// Put the cursor back to default...
		configWin.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		// Stop the thread
		if (bft != null) {
			// A running buffer-full thread is told the capture ended, and the reference is dropped
			// so the next overflow can start a new one.
			bft.flushComplete();
			bft = null;
		}
		// Reset for the next capture, so each capture reports "no data" on its own.
		dataReceived = false;

	}// complete

	/**
	 * Performs whatever action should occur when the streaming data is received from the printer
	 * 
	 * This method ensures that the data loaded into the text window does not cause the JVM to run out of memory because of lack of heap space.
	 */
	@Override
	public void handleStreamData(String source, byte[] data) {

		boolean supportsUTF8 = printer.isUTF8();

		if (data.length > 0) {

			// check the length of the buffer etc.. make sure we don't run out of memory
			int spaceLeft = buffer_size - configWin.getText().length();

			try {

				// Example: buffer_size 200000, text length 199990, 50 bytes arriving: spaceLeft is
				// 10, so only the first 10 bytes are appended and the rest dropped.
				if (spaceLeft >= data.length) {
					// skip a line feed at the start of the data...
					if (configWin.getText().length() == 0 && data[0] == 10) {
						if (supportsUTF8){
							configWin.append(new String(data, 1, data.length - 1, "UTF-8"));
						}else {
							configWin.append(new String(data, 1, data.length - 1));
						}
					} 
					else if (supportsUTF8){
						configWin.append(new String(data,"UTF-8"));
					} else {	
						configWin.append(new String(data));
					}
				} // if
				else {
					if (supportsUTF8){
						// Cutting at a byte count can split a UTF-8 sequence at the end, leaving a
						// replacement character there.
						configWin.append(new String(data, 0, spaceLeft,"UTF-8"));
					}else {	
						configWin.append(new String(data, 0, spaceLeft));
					}
				} // else
	
			}// try
			catch(UnsupportedEncodingException e){
				System.out.println("UTF-8 Encoding Error");
			}
			
			// Set the caret position to the end of the text displayed...
			configWin.setCaretPosition(configWin.getText().length());
			dataReceived = true;
			saveNeeded = true;

			// Starts at most one BufferFullThread per capture; bft stays non-null until complete()
			// clears it.
			if (configWin.getText().length() >= buffer_size && bft == null) {
				// Start the buffer full thread
				bft = new BufferFullThread();
				bft.setParent(this);
				bft.start();
			}// if

		}// if have data

	}// handleStreamData

	/**
	 * Gets the printer instance that is associated with this
	 * 
	 * @return (<code>Printer</code>) the printer instance (can be <code>null</code>)
	 */
	@Override
	public Printer getPrinter() {
		return printer;
	}

	/**
	 * Creates the context-sensitive action listener for this config print application
	 * 
	 */
	class ConfigPrintAction extends AbstractAction {

		JFrame parent;

		public ConfigPrintAction(JFrame parent, String text) {
			super(text);
			this.parent = parent;
		}// ConfigPrintAction

		@Override
		public void actionPerformed(ActionEvent e) {

			// The action's name is its command key from init(), so string matching here must use
			// those same keys.
			String act = getValue("Name").toString();

			if (act.equals("saveas"))
				saveAs_actionPerformed();
			else if(act.equals("print"))
				PrintModule.print(parent, (String)fontBox.getSelectedItem(), configWin.getText());
			else if (act.equals("clear")) {
				// Clearing the window also clears saveNeeded, so the discarded text is not offered
				// for saving.
				configWin.setText("");
				// reset flag
				saveNeeded = false;
			} // else if
			else if (act.equals("close"))
				close_actionPerformed();
			else if (act.equals("clearerrors"))
				clearLog_actionPerformed();
			else if (act.equals("choose_font"))
				chooseFont_actionPerformed();
			else {
				// Set the cursor for this class...
				configWin.setCursor(new Cursor(Cursor.WAIT_CURSOR));

				// The same action name maps to a different letter per model family, for example
				// "factory" sends 5,'C' on models 7, 8 and 11 but 5,'B' on the others.
				if ((printer.getModel() == 8)
						|| (printer.getModel() == 7)
						|| (printer.getModel() == 11)) {

					if (act.equals("currentshort"))
						printer.sendCommand(new String("" + (char) 5 + "A"), false);
					else if (act.equals("currentlong"))
						printer.sendCommand(new String("" + (char) 5 + "B"), false);
					else if (act.equals("factory"))
						printer.sendCommand(new String("" + (char) 5 + "C"), false);
					else if (act.equals("powerup"))
						printer.sendCommand(new String("" + (char) 5 + "D"), false);
					else if (act.equals("allconfigs"))
						printer.sendCommand(new String("" + (char) 5 + "E"), false);
					else if (act.equals("config1"))
						printer.sendCommand(new String("" + (char) 5 + "F"), false);
					else if (act.equals("config2"))
						printer.sendCommand(new String("" + (char) 5 + "G"), false);
					else if (act.equals("config3"))
						printer.sendCommand(new String("" + (char) 5 + "H"), false);
					else if (act.equals("config4"))
						printer.sendCommand(new String("" + (char) 5 + "I"), false);
					else if (act.equals("config5"))
						printer.sendCommand(new String("" + (char) 5 + "J"), false);
					else if (act.equals("config6"))
						printer.sendCommand(new String("" + (char) 5 + "K"), false);
					else if (act.equals("config7"))
						printer.sendCommand(new String("" + (char) 5 + "L"), false);
					else if (act.equals("config8"))
						printer.sendCommand(new String("" + (char) 5 + "M"), false);
					else if (act.equals("allerrors"))
						printer.sendCommand(new String("" + (char) 7 + "A"), false);
					else if (act.equals("filesystem"))
						printer.sendCommand(new String("" + (char) 18 + "A"), false);
					else
						JOptionPane.showMessageDialog(parent, "No action defined yet for " + act, "Message",
								JOptionPane.INFORMATION_MESSAGE);
				}// if P7 menu items
				else{
					// Non-P7 menu items:
					if (act.equals("current"))
						printer.sendCommand("" + (char) 5 + 'A', false);
					else if (act.equals("factory"))
						printer.sendCommand("" + (char) 5 + 'B', false);
					else if (act.equals("powerup"))
						printer.sendCommand("" + (char) 5 + 'C', false);
					else if (act.equals("allconfigs"))
						printer.sendCommand("" + (char) 5 + 'D', false);
					else if (act.equals("config1"))
						printer.sendCommand("" + (char) 5 + 'E', false);
					else if (act.equals("config2"))
						printer.sendCommand("" + (char) 5 + 'F', false);
					else if (act.equals("config3"))
						printer.sendCommand("" + (char) 5 + 'G', false);
					else if (act.equals("config4"))
						printer.sendCommand("" + (char) 5 + 'H', false);
					else if (act.equals("config5"))
						printer.sendCommand("" + (char) 5 + 'I', false);
					else if (act.equals("config6"))
						printer.sendCommand("" + (char) 5 + 'J', false);
					else if (act.equals("config7"))
						printer.sendCommand("" + (char) 5 + 'K', false);
					else if (act.equals("config8"))
						printer.sendCommand("" + (char) 5 + 'L', false);
					else if (act.equals("allerrors"))
						printer.sendCommand("" + (char) 7 + 'A', false);
					else if (act.equals("filesystem"))
						printer.sendCommand(new String("" + (char) 18 + "A"), false);
					else {
						JOptionPane.showMessageDialog(parent, "No action defined yet for " + act, "Message",
								JOptionPane.INFORMATION_MESSAGE);
					}
				}// else the rest

			}// else something other than save, clear, close... clear log, choose font
		}// actionPerformed
	}// ConfigPrintAction

	/**
	 * Gets the ID of this application
	 * 
	 * @return (<code>int</code>) This application's ID
	 */
	@Override
	public int getApplicationID() {
		return 4;
	}

}// PmaConfigPrint

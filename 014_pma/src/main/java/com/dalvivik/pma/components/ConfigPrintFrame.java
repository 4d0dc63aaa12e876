package com.dalvivik.pma.components;

import com.dalvivik.pma.ctrlport.ControlPortListener;
import com.dalvivik.pma.gui.WindowPlacement;
import com.dalvivik.pma.printer.PrinterConfig;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * Defines the panel to display information capture data.
 */
public class ConfigPrintFrame extends PrinterFrame {


	protected OutputTextArea outputArea;

	protected ControlPortListener initPcfgPort = new ControlPortListener(this, "INITPCFG", true);
	protected ControlPortListener initElogPort = new ControlPortListener(this, "INITELOG", true);

	protected JMenuBar menuBar;

	public boolean dirty = false;
	public boolean errorLogCleared = false;


	private int bufferLimit;

	private FlushThread flushThread = null;

	private boolean receiving = false;


	public ConfigPrintFrame(Frame parent, PrinterConfig config) {
		super(parent, config, "com.dalvivik.pma.resources.ConfigPrint");

		String title = resources.getString("Title");
		setTitle(title + " [" + config.getDisplayName() + "]");

		// Get the configuration buffer limit from the system properties, or default
		try {
			// The limit can be set with the INFOCAP_BUF_SIZE system property and falls back to
			// 200000 characters if it is not a number.
			bufferLimit = Integer.parseInt( System.getProperty( "INFOCAP_BUF_SIZE", "200000" ) );
		}
		catch ( NumberFormatException nfe ) {
			// Set the default if the property was bad
			bufferLimit = 200000;
		}
	}


	/**
	 *
	 * Build the panels and initialize the configuration data
	 * Start up the data transfer from the printer
	 *
	 */
	public boolean init() {

		// Display the configuration information in the output area
		// Can be scrolled, cut, pasted, saved to file, etc.
		outputArea = new OutputTextArea();
		outputArea.setForeground(Color.blue);
		outputArea.setEditable(false);
		outputArea.setFont(new Font("Courier", 0, 14));
		getContentPane().add(new JScrollPane(outputArea));

		// Menu commands
		String[] menuCmd = {
			"saveas",
			"print",
			"clear",
			"close",
			"current",
			"factory",
			"powerup",
			"allconfigs",
			"config1",
			"config2",
            "config3",
            "config4",
            "config5",
            "config6",
            "config7",
            "config8",
			"allerrors",
			"clearerrors",
			"filesystem"
		};

		String[] menuCmdP7 = {
				"saveas",
				"print",
				"clear",
				"close",
				"currentshort",
				"currentlong",
				"factory",
				"powerup",
				"allconfigs",
				"config1",
				"config2",
	            "config3",
	            "config4",
	            "config5",
	            "config6",
	            "config7",
	            "config8",
				"allerrors",
				"clearerrors",
				"filesystem"
		};

		String []commands = null;

		// Printer types 8 and 7 use the long command set
		if ( config.getPrinterType() == 8 || config.getPrinterType() == 7 ) {
			commands = menuCmdP7;
		}
		else {
			commands = menuCmd;
		}

		for ( int i = 0; i < commands.length; i++ ) {
			MenuAction action = new MenuAction(this, this, commands[i]);
			resources.putAction(action.getValue(Action.NAME), action);
		}

		// The menu bar must match the command set registered above, or its items would have no
		// actions.
		if ( config.getPrinterType() != 8 && config.getPrinterType() != 7 ) {
			menuBar = resources.createMenuBar();
		}
		else {
			menuBar = resources.createMenuBarFrom("menubar_p7");
		}

		setJMenuBar(menuBar);

		WindowPlacement.placeFrame(ownerFrame, this);

		// Receive the printer configuration from the interface
		initPcfgPort.start();

		// Receive the error log from the interface
		initElogPort.start();

		setVisible(true);
		return true;

	}			// public boolean init ( )


	/**
	 *
	 * Checks whether the data is 'dirty' and asks the user
	 * whether to save it.
	 *
	 * @return false if saved or discarded the changes. true if the user
	 * 		   cancels the close action
	 *
	 */
	protected boolean confirmDiscard(boolean checkCancel) {

		boolean cancel = false;

		if ( dirty ) {
			// Offer a cancel button only when the close can be aborted
			int optionType = (checkCancel) ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION;

			// Ask the user what to do
			int retval = JOptionPane.showConfirmDialog( this, resources.getMessage("saveFirst"),
					resources.getTitle("question"),
					optionType );

			switch( retval ) {
				case JOptionPane.YES_OPTION:
					// Save the dirty data
					saveAs();

					// saveAs clears dirty only after a successful write, so data that is still
					// dirty means the chooser was cancelled or the write failed.
					if ( dirty ) {
						// If data is still dirty, user canceled
						cancel = true;
					}

					break;
				case JOptionPane.NO_OPTION:
					// Discard the data
					dirty = false;
					break;
				default:
					// Cancel the action
					cancel = true;
					break;
			}
		}			// if ( dirty )

		return cancel;

	}			// protected boolean confirmDiscard ( boolean )


	/**
	 * Each port is unregistered and then set to null, so calling dispose a second time would throw
	 * a NullPointerException.
	 */
	public void dispose() {
		super.dispose();

		// Unregister the PCFG port
		initPcfgPort.unregister();
		initPcfgPort = null;

		// Unregister the error log port
		initElogPort.unregister();
		initElogPort = null;
	}			// public void dispose ( )


	// Called when the user closes the window
	protected void onClose() {

		if ( !confirmDiscard(true) )
			// Continue with the close action
			super.doClose();
	}			// protected void onClose ()

	// Called when the application exits
	public void doClose() {

		// If the data is dirty, ask the user to save it until it is saved or discarded
		while ( confirmDiscard(false) ) {
		}

		// Continue with the close action
		super.doClose();

	}			// public void doClose ()


	/**
	 *
	 * Close the window provided the user saves or discards
	 * any changes to the data in the window
	 *
	 * @param event The window event
	 *
	 */
	protected void processWindowEvent(WindowEvent event) {
		// Window closing is routed through onClose so the user can keep unsaved data; the
		// superclass never sees the closing event.
		if ( event.getID() == WindowEvent.WINDOW_CLOSING ) {
			onClose();
		}
		else {
			super.processWindowEvent(event);
		}
	}			// protected void processWindowEvent ( WindowEvent )


	/*---void saveAs()-----------------------------------------
	|  Responsibilities:  Save the data to a user named file.
	|
	|  Pre-condition:  None.
	|
	|  Post-condition: None.
	|
	|  Parameters:     None.
	|
	|  Returns:		None.
	*-----------------------------------------------------------------*/
    void saveAs() {

        com.dalvivik.pma.util.ExtensionFileChooser chooser = new com.dalvivik.pma.util.ExtensionFileChooser("txt", "Information Capture File");

		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int returnVal = chooser.showSaveDialog(this);
		File theFile = chooser.getSelectedFile();

		if ( returnVal == JFileChooser.APPROVE_OPTION && theFile != null ) {
			// The user did not hit cancel.
			try {
		    	FileOutputStream outFile = new FileOutputStream(theFile.getPath());
		    	outFile.write((outputArea.getText()).getBytes());
		    	outFile.close();
		    	dirty = false;
			}
			catch (IOException e) {
				System.out.println(e);
				JOptionPane.showMessageDialog(this, e.toString(),
						resources.getTitle("error"),
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}					// void saveAs ()


	/**
	 *
	 * Method to clear the error log on the printer
	 * after the user confirms.
	 *
	 */
	void clearErrorLog() {

		// Only access allowed for supervisor use ...
		if ( config.hasSupervisorAccess() ) {

			// If yes, clear the error log
			if ( JOptionPane.showConfirmDialog( this, resources.getMessage("sureToClearErrorLog"),
													  resources.getTitle("question"),
													  JOptionPane.YES_NO_CANCEL_OPTION ) == JOptionPane.YES_OPTION ) {

				outputArea.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				// The clear command produces no captured text, so onTransferComplete uses
				// errorLogCleared to report the clear instead of "no data".
				config.sendCommand(new String("" + (char) 7 + 'B'), false);

				// Remember we have cleared the Error Log
				errorLogCleared = true;
			}
		}
		else {
			JOptionPane.showMessageDialog(this, resources.getMessage("supervisorAccessRequired"),
												resources.getTitle("error"),
												JOptionPane.ERROR_MESSAGE);
		}
	}			// void clearErrorLog ( )


	/**
	 *
	 * Callback method for updating the infocap buffer
	 * when the info capture data has completed
	 *
	 * @param name
	 */
	public void onTransferComplete(String name) {
		// receiving is false when no data arrived during this transfer, which is the case that
		// needs a message.
		if ( !receiving ) {
			String message;

			if ( errorLogCleared ) {
				message = resources.getMessage("errorLogCleared");
				errorLogCleared = false;
			}
			else {
				message = resources.getMessage("noDataCaptured");
			}

			JOptionPane.showMessageDialog( this, message,
								resources.getTitle("information"),
										   JOptionPane.INFORMATION_MESSAGE);
        }

		outputArea.setCursor ( new Cursor( Cursor.DEFAULT_CURSOR ) );

		if ( flushThread != null ) {
		    flushThread.halt();
		    flushThread = null;
		}
		receiving = false;
	}			// public void onTransferComplete ( String )


	/**
	 *
	 * Callback method for updating the infocap data buffer
	 *
	 * @param name
	 * @param data
	 */
	public void appendData(String name, byte[] data) {

		if ( data.length > 0 ) {
			// Counted in characters of the text area, compared against a byte count; for example,
			// with a 200000 limit and 199990 characters already present, only 10 bytes of the next
			// chunk are kept.
			int availableLength = bufferLimit - outputArea.getText().length(); 

			// Check to see if the buffer can accommodate the data
			if ( availableLength >= data.length ) {
				// Check to see if the beginning of the data contains a newline and no prior data
				// Prevents an extra blank line from being added to an empty buffer
				if ( (outputArea.getText().length() == 0) && (data[0] == 0x0a) )
					outputArea.append(new String ( data, 1, data.length-1 ));
				else
					outputArea.append(new String ( data ));
			}
			// If not, just append the portion which can be appended
			else {
				outputArea.append(new String ( data, 0, availableLength ));
			}

			outputArea.setCaretPosition ( outputArea.getText().length() );

			receiving = true;
			dirty = true;

			// Start the flush thread once the buffer reaches its configured limit
			if (	outputArea.getText().length() >= bufferLimit &&
					flushThread == null ) {

				flushThread = new FlushThread();
				flushThread.setFrame(this);
				flushThread.start();
			}
		}
	}			// public void appendData ( String, byte[] )


	/**
	 * To return the configuration associated with this frame.
	 *
	 * @return configuration of the associated printer
	 */
	public PrinterConfig getConfig() { return config; }			// public PrinterConfig getConfig ()

	public int getFrameType() { return 4; }			// public int getFrameType ( )


	/**
	 * MenuAction class for handling callbacks from
	 * the menubar depending on the printer type
	 *
	 */
	static class MenuAction extends AbstractAction
	{
		JFrame parentFrame;
		private final ConfigPrintFrame owner;

		public MenuAction(ConfigPrintFrame owner, JFrame parent, String cmd) {

			super(cmd);
			this.owner = owner;
			this.parentFrame = parent;
		}			// public MenuAction ( ConfigPrintFrame, JFrame, String )

		public void actionPerformed(ActionEvent e) {

			Object src = e.getSource();
			String name = getValue(Action.NAME).toString();


			if (name.equals("saveas"))
				owner.saveAs();

			else if (name.equals("print"))
				TextPrinter.print(parentFrame,owner.outputArea.getText());

			else if (name.equals("clear")) {
				owner.outputArea.setText("");
				owner.dirty = false;
			}

			else if (name.equals("close")) {
				owner.onClose();
			}

			else if (name.equals("clearerrors"))
				owner.clearErrorLog();

			else {
				owner.outputArea.setCursor ( new Cursor( Cursor.WAIT_CURSOR ) );

				if ( owner.config.getPrinterType() == 8 || owner.config.getPrinterType() == 7 ) {

					if ( name.equals("currentshort") ) {
					
						owner.config.sendCommand((char) 5 + "A", false);
					}
					else if ( name.equals("currentlong") ) {
					
						owner.config.sendCommand((char) 5 + "B", false);
					}

					else if ( name.equals("factory") ) {
					
						owner.config.sendCommand((char) 5 + "C", false);
					}

					else if ( name.equals("powerup") ) {
						
						owner.config.sendCommand((char) 5 + "D", false);
					}

					else if ( name.equals("allconfigs") ) {
					
						owner.config.sendCommand((char) 5 + "E", false);
					}

					else if ( name.equals("config1") ) {
					
						owner.config.sendCommand((char) 5 + "F", false);
						
					}

					else if ( name.equals("config2") ) {
						
						owner.config.sendCommand((char) 5 + "G", false);
					}

					else if ( name.equals("config3") ) {
					
						owner.config.sendCommand((char) 5 + "H", false);
					}

					else if ( name.equals("config4") ) {
					
						owner.config.sendCommand((char) 5 + "I", false);
					}

					else if ( name.equals("config5") ) {
					
						owner.config.sendCommand((char) 5 + "J", false);
					}

					else if ( name.equals("config6") ) {
					
						owner.config.sendCommand((char) 5 + "K", false);
					}

					else if ( name.equals("config7") ) {
					
						owner.config.sendCommand((char) 5 + "L", false);
					}

					else if ( name.equals("config8") ) {
					
						owner.config.sendCommand((char) 5 + "M", false);
					}

					else if ( name.equals("allerrors") )
						owner.config.sendCommand((char) 7 + "A", false);

					else if ( name.equals("filesystem") )
						owner.config.sendCommand((char) 18 + "A", false);

					else {
						JOptionPane.showMessageDialog(this.parentFrame,
						    "No action defined yet for " + name,
						    "Message",
						    JOptionPane.INFORMATION_MESSAGE);
					}

				}
				else {

					if ( name.equals("current") ) {
					
						owner.config.sendCommand((char) 5 + "A", false);
					}

					else if ( name.equals("factory") ) {
					
						owner.config.sendCommand((char) 5 + "B", false);
					}

					else if ( name.equals("powerup") ) {
						
						owner.config.sendCommand((char) 5 + "C", false);
					}

					else if ( name.equals("allconfigs") ) {
					
						owner.config.sendCommand((char) 5 + "D", false);
					}

					else if ( name.equals("config1") ) {
					
						owner.config.sendCommand((char) 5 + "E", false);
						
					}

					else if ( name.equals("config2") ) {
						
						owner.config.sendCommand((char) 5 + "F", false);
					}

					else if ( name.equals("config3") ) {
					
						owner.config.sendCommand((char) 5 + "G", false);
					}

					else if ( name.equals("config4") ) {
					
						owner.config.sendCommand((char) 5 + "H", false);
					}

					else if ( name.equals("config5") ) {
					
						owner.config.sendCommand((char) 5 + "I", false);
					}

					else if ( name.equals("config6") ) {
					
						owner.config.sendCommand((char) 5 + "J", false);
					}

					else if ( name.equals("config7") ) {
					
						owner.config.sendCommand((char) 5 + "K", false);
					}

					else if ( name.equals("config8") ) {
					
						owner.config.sendCommand((char) 5 + "L", false);
					}

					else if ( name.equals("allerrors") )
						owner.config.sendCommand((char) 7 + "A", false);

					else if ( name.equals("filesystem") )
						owner.config.sendCommand((char) 18 + "A", false);

					else {
						JOptionPane.showMessageDialog(this.parentFrame,
						    "No action defined yet for " + name,
						    "Message",
						    JOptionPane.INFORMATION_MESSAGE);
					}

				}

			}

		}					// MenuAction.actionPerformed()

	}					// static class MenuAction extends AbstractAction
}			// public class ConfigPrintFrame extends PrinterFrame

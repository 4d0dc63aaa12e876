package com.dalvivik.pma.components;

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
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import com.dalvivik.pma.ctrlport.FilteredReadThread;
import com.dalvivik.pma.pdb.PrinterSession;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.ui.DialogPlacer;

public class ConfigPrintFrame extends PanelWindow {

	protected OutputTextArea outputArea;
	protected FilteredReadThread configPort = new FilteredReadThread(this, "INITPCFG", true);
	protected FilteredReadThread logPort = new FilteredReadThread(this, "INITELOG", true);
	protected JMenuBar menuBar;
	public boolean dirty = false;
	public boolean logCleared = false;
	private int bufferSize;
	private FlushTimer flushTimer = null;
	private boolean outputReceived = false;

	public ConfigPrintFrame(Frame frame, PrinterSession printerSession) {
		super(frame, printerSession, "com.dalvivik.pma.resources.ConfigPrint");
		String title = messages.get("Title");
		setTitle(title + " [" + printerSession.getPrinterName() + "]");
		try {
			this.bufferSize = Integer.parseInt(System.getProperty("INFOCAP_BUF_SIZE", "200000"));
		} catch (NumberFormatException e) {
			this.bufferSize = 200000;
		}
	}

	public boolean buildUi() {
		this.outputArea = new OutputTextArea();
		this.outputArea.setForeground(Color.blue);
		this.outputArea.setEditable(false);
		this.outputArea.setFont(new Font("Courier", Font.PLAIN, 14));
		getContentPane().add(new JScrollPane(this.outputArea));

		String firmwerSpecificMenuActionName[] = { "saveas", "print", "clear", "close", "current", "factory",
				"powerup", "allconfigs", "config1", "config2", "config3", "config4", "config5", "config6", "config7",
				"config8", "allerrors", "clearerrors", "filesystem" };

		// P7 items
		String p7SpecificMenuActionName[] = { "saveas", "print", "clear", "close", "currentshort", "currentlong",
				"factory", "powerup", "allconfigs", "config1", "config2", "config3", "config4", "config5", "config6",
				"config7", "config8", "allerrors", "clearerrors", "filesystem" };

		String menuActionName[];
		if (this.printerSession.getPrinterState() == 8)
			menuActionName = p7SpecificMenuActionName;
		else
			menuActionName = firmwerSpecificMenuActionName;

		for (int i = 0; i < menuActionName.length; i++) {
			MenuActionHandler action = new MenuActionHandler(this, this, menuActionName[i]);
			messages.register(action.getValue("Name"), action);
		}

		if (this.printerSession.getPrinterState() == 8)
			this.menuBar = messages.getMenuBar("menubar_p7");
		else
			this.menuBar = messages.getDefaultMenuBar();

		setJMenuBar(this.menuBar);

		DialogPlacer.center(registry, this);
		this.configPort.start();
		this.logPort.start();
		setVisible(true);
		return true;

	}

	/**
	 * Asks whether to save unsaved output; returns true if closing should be
	 * aborted.
	 */
	protected boolean confirmSaveChanges(boolean xinCloseBox) {
		boolean abort = false;
		if (this.dirty) {
			int saveActionBarLocation = xinCloseBox ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION;
			switch (JOptionPane.showConfirmDialog(this, messages.getMessage("saveFirst"),
					messages.getDialogTitle("question"), saveActionBarLocation)) {
			case JOptionPane.YES_OPTION:
				saveToFile();
				if (this.dirty)
					abort = true; // cancel
				break;
			case JOptionPane.NO_OPTION:
				this.dirty = false;
				break;
			case JOptionPane.CANCEL_OPTION:
				abort = true;
				break;
			default:
				abort = true;
				break;
			}
		}
		return abort;
	}

	@Override
	public void dispose() {
		super.dispose();
		this.configPort.requestStop();
		this.configPort = null;
		this.logPort.requestStop();
		this.logPort = null;
	}

	@Override
	protected void requestClose() {
		if (!confirmSaveChanges(true/* inCloseBox */))
			super.close();
	}

	@Override
	public void close() {
		// no cancel option, since the user asked to close
		confirmSaveChanges(false/* inCloseBox */);
		super.close();
	}

	@Override
	protected void processWindowEvent(WindowEvent event) {
		if (event.getID() == WindowEvent.WINDOW_CLOSING) {
			requestClose();
		} else
			super.processWindowEvent(event);
	}

	void saveToFile() {
		// allow the user to choose the file
		FileChooser fileChooser = new FileChooser("txt", "Information Capture File");
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int userAction = fileChooser.showSaveDialog(this);

		// exit if the user hit cancel
		File chosenFile = fileChooser.getSelectedFile();
		if (userAction != JFileChooser.APPROVE_OPTION || chosenFile == null)
			return;

		// save the contents of the file
		try {
			// open file
			FileOutputStream out = new FileOutputStream(chosenFile.getPath());
			// which file to write to text
			out.write(this.outputArea.getText().getBytes());
			out.close();
			this.dirty = false;
		} catch (IOException e) {
			System.out.println(e);
		}
	}

	void clearErrorLog() {
		// see if we're allowed to send the clear error log command
		if (this.printerSession.isPortOpen()) {
			// ask the user to confirm the command
			if (JOptionPane.showConfirmDialog(this, messages.getMessage("sureToClearErrorLog"),
					messages.getDialogTitle("question"), JOptionPane.YES_NO_CANCEL_OPTION) == JOptionPane.YES_OPTION) {
				this.outputArea.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				this.printerSession.sendCommand(new String("\u0007B"), false);
				this.logCleared = true;
			}
		} else
			JOptionPane.showMessageDialog(this, messages.getMessage("supervisorAccessRequired"),
					messages.getDialogTitle("error"), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * finishCapture ends a capture, telling the user when no data was received
	 */
	public void finishCapture(String path) {
		if (!this.outputReceived) {
			String message;
			if (this.logCleared) {
				message = messages.getMessage("errorLogCleared");
				this.logCleared = false;
			} else
				message = messages.getMessage("noDataCaptured");
			JOptionPane.showMessageDialog(this, message, messages.getDialogTitle("information"),
					JOptionPane.INFORMATION_MESSAGE);
		}
		this.outputArea.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		if (this.flushTimer != null) {
			this.flushTimer.requestStop();
			this.flushTimer = null;
		}
		this.outputReceived = false;
	}

	/**
	 * appendData appends new bytes read from the given port to the outputArea,
	 * obeying the limit specified by the System property, INFOCAP_BUF_SIZE.
	 */
	public void appendData(String path, byte[] bytes) {
		// only append additional data while below buffer size
		if (bytes.length > 0) {
			int availableSpace = this.bufferSize - this.outputArea.getText().length();
			if (availableSpace >= bytes.length) {
				// if data empty && first byte is a newline, skip it
				if (this.outputArea.getText().length() == 0 && bytes[0] == '\n')
					this.outputArea.append(new String(bytes, 1, bytes.length - 1));
				else
					this.outputArea.append(new String(bytes));
			} else
				// simply put (availableSpace) bytes to bring us to the buffer
				// size
				this.outputArea.append(new String(bytes, 0, availableSpace));
			this.outputArea.setCaretPosition(this.outputArea.getText().length());
			this.outputReceived = true;
			this.dirty = true; // enables Clear command on menu
			if (this.outputArea.getText().length() >= this.bufferSize && this.flushTimer == null) {
				// TextArea at or beyond buffer size
				this.flushTimer = new FlushTimer();
				this.flushTimer.setHandler(this);
				this.flushTimer.start();
			}
		}
	}

	/**
	 * getDatabase returns the database field
	 */
	@Override
	public PrinterSession getDatabase() {
		return this.printerSession;
	}

	@Override
	public int getPanelKind() {
		return 4;
	}

	/**
	 * MenuActionHandler is a AbstractAction class to handle all the menu
	 * item action.
	 */
	static class MenuActionHandler extends AbstractAction {
		JFrame frame = null;
		private final ConfigPrintFrame owner;

		public MenuActionHandler(ConfigPrintFrame f, javax.swing.JFrame frame, String actionCommand) {
			super(actionCommand);
			this.owner = f;
			this.frame = frame;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			// which object triggered the event?
			Object source = evt.getSource();
			String s = getValue("Name").toString();
			if (s.equals("saveas"))
				this.owner.saveToFile();
			else if (s.equals("print"))
				PrintHelper.print(this.frame, this.owner.outputArea.getText());
			else if (s.equals("clear")) {
				this.owner.outputArea.setText(""); // clear the text
				this.owner.dirty = false;
			} else if (s.equals("close")) {
				this.owner.requestClose();
			}
			else if (s.equals("clearerrors"))
				this.owner.clearErrorLog();
			else {
				// not requested to clear the error log, so request the matching
				// config
				// determine what command to send to the printer
				this.owner.outputArea.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				if (this.owner.printerSession.getPrinterState() == 8) {
					if (s.equals("currentshort"))
						this.owner.printerSession.sendCommand("\u0005A", false);
					else if (s.equals("currentlong"))
						this.owner.printerSession.sendCommand("\u0005B", false);
					else if (s.equals("factory"))
						this.owner.printerSession.sendCommand("\u0005C", false);
					else if (s.equals("powerup"))
						this.owner.printerSession.sendCommand("\u0005D", false);
					else if (s.equals("allconfigs"))
						this.owner.printerSession.sendCommand("\u0005E", false);
					else if (s.equals("config1"))
						this.owner.printerSession.sendCommand("\u0005F", false);
					else if (s.equals("config2"))
						this.owner.printerSession.sendCommand("\u0005G", false);
					else if (s.equals("config3"))
						this.owner.printerSession.sendCommand("\u0005H", false);
					else if (s.equals("config4"))
						this.owner.printerSession.sendCommand("\u0005I", false);
					else if (s.equals("config5"))
						this.owner.printerSession.sendCommand("\u0005J", false);
					else if (s.equals("config6"))
						this.owner.printerSession.sendCommand("\u0005K", false);
					else if (s.equals("config7"))
						this.owner.printerSession.sendCommand("\u0005L", false);
					else if (s.equals("config8"))
						this.owner.printerSession.sendCommand("\u0005M", false);
					else if (s.equals("allerrors"))
						this.owner.printerSession.sendCommand("\u0007A", false);
					else if (s.equals("filesystem"))
						this.owner.printerSession.sendCommand("\u0012A", false);
					else
						JOptionPane.showMessageDialog(this.frame, "No action defined yet for " + s, "Message",
								JOptionPane.INFORMATION_MESSAGE);
				} else {
					if (s.equals("current"))
						this.owner.printerSession.sendCommand("\u0005A", false);
					else if (s.equals("factory"))
						this.owner.printerSession.sendCommand("\u0005B", false);
					else if (s.equals("powerup"))
						this.owner.printerSession.sendCommand("\u0005C", false);
					else if (s.equals("allconfigs"))
						this.owner.printerSession.sendCommand("\u0005D", false);
					else if (s.equals("config1"))
						this.owner.printerSession.sendCommand("\u0005E", false);
					else if (s.equals("config2"))
						this.owner.printerSession.sendCommand("\u0005F", false);
					else if (s.equals("config3"))
						this.owner.printerSession.sendCommand("\u0005G", false);
					else if (s.equals("config4"))
						this.owner.printerSession.sendCommand("\u0005H", false);
					else if (s.equals("config5"))
						this.owner.printerSession.sendCommand("\u0005I", false);
					else if (s.equals("config6"))
						this.owner.printerSession.sendCommand("\u0005J", false);
					else if (s.equals("config7"))
						this.owner.printerSession.sendCommand("\u0005K", false);
					else if (s.equals("config8"))
						this.owner.printerSession.sendCommand("\u0005L", false);
					else if (s.equals("allerrors"))
						this.owner.printerSession.sendCommand("\u0007A", false);
					else if (s.equals("filesystem"))
						this.owner.printerSession.sendCommand("\u0012A", false);
					else
						JOptionPane.showMessageDialog(this.frame, "No action defined yet for " + s, "Message",
								JOptionPane.INFORMATION_MESSAGE);
				}
			}
		}
	}
}

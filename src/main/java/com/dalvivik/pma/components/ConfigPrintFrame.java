package com.dalvivik.pma.components;

import java.awt.Color;
import java.awt.Container;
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

// A frame displaying the INITPCFG and INITELOG ctrlport responses.
// This type of data is put into the given text area instance.
// The window has menu options to save the text to a file and/or print it out or clear the text,
// and to request the various configuration, error log and file system reports.

public class ConfigPrintFrame extends com.dalvivik.pma.components.DatabaseFrame {
	protected com.dalvivik.pma.ctrlport.TextStreamThread initPcfgPort = new com.dalvivik.pma.ctrlport.TextStreamThread(this, "INITPCFG", true);
	protected com.dalvivik.pma.ctrlport.TextStreamThread initElogPort = new com.dalvivik.pma.ctrlport.TextStreamThread(this, "INITELOG", true);
	protected JMenuBar menuBar;
	protected CaptureTextArea outputArea;
	public boolean dirty = false;
	public boolean errorLogCleared = false;
	private int bufferLimit = 200000;
	private FlushDialogThread logReader = null;
	private boolean capturing = false;

	public ConfigPrintFrame(Frame frame, com.dalvivik.pma.pdb.PrinterConnection database) {
		super(frame, database, "com.dalvivik.pma.resources.ConfigPrint");
		String label = this.resources.getLabel("Title");
		this.setTitle(label + " [" + database.getPrinterName() + "]");
		try {
			String limit = System.getProperty("INFOCAP_BUF_SIZE", "200000");
			this.bufferLimit = Integer.parseInt(limit);
		} catch (NumberFormatException e) {
			this.bufferLimit = 200000;
		}
	}
	
// Builds the text area and menus, starts the port readers and shows the window.
	public boolean loadData() {
		this.outputArea = new com.dalvivik.pma.components.CaptureTextArea();
		this.outputArea.setForeground(Color.blue);
		this.outputArea.setEditable(false);
		Font font = new Font("Courier", Font.PLAIN, 14);
		this.outputArea.setFont(font);
		Container contentPane = this.getContentPane();
		JScrollPane scrollPane = new JScrollPane(this.outputArea);
		contentPane.add(scrollPane);
		String[] names = {"saveas", "print", "clear", "close", "current", "factory", "powerup", "allconfigs", 
						  "config1", "config2", "config3", "config4", "config5", "config6", "config7", "config8",
						  "allerrors", "clearerrors","filesystem"};
		for (int i=0; i < names.length; ++i) {
			ConfigMenuAction action = new ConfigMenuAction(this, this, names[i]);
			this.resources.putAction(action.getValue("Name"), action);
		}
		this.menuBar = this.resources.createMenuBar();
		this.setJMenuBar(this.menuBar);
		com.dalvivik.pma.dialogs.WindowLocator.placeWindow(this.parent, this);
		this.initPcfgPort.start();
		this.initElogPort.start();
		this.setVisible(true);
		return true;
	}
	
// Offers to save unsaved text; returns true when the close should be vetoed.
	protected boolean confirmSave(boolean ask) {
		boolean vetoed = false;

		if (this.dirty) {
			int opt = ask ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION;
			int choice = JOptionPane.showConfirmDialog(this, resources.getMessage("saveFirst"), resources.getDialogTitle("question"), opt);
			switch (choice) {
				case JOptionPane.YES_OPTION:
					this.saveToFile();
					if (this.dirty) {
						vetoed = true;
					}
					break;
				case JOptionPane.NO_OPTION:
					this.dirty = false;
					break;
				default: 
					vetoed = true;
					break;
			}
		}
		return vetoed;
	}
	
// Shut down and release the two ports.
	public void dispose() {
		super.dispose();
		this.initPcfgPort.requestStop();
		this.initPcfgPort = null;
		this.initElogPort.requestStop();
		this.initElogPort = null;
	}
	
// Closes the window unless the user cancels when asked to save.
	protected void requestClose() {
		boolean cancelled = this.confirmSave(true);

		if (!cancelled) {
			super.closeWindow();
		}
	}
	
// Offers to save without a cancel option until the text is saved or discarded, then closes.
	public void closeWindow() {
		while (this.confirmSave(false)) {
		}
		super.closeWindow();
	}
	
// A window closing event goes through requestClose() so the user can save or cancel.
	protected void processWindowEvent(WindowEvent event) {	
		int etype = event.getID();

		if (etype == WindowEvent.WINDOW_CLOSING) {
			this.requestClose();
		} else {
			super.processWindowEvent(event);
		}
	}
	
	void saveToFile() {
		com.dalvivik.pma.util.FileChooser fc = new com.dalvivik.pma.util.FileChooser("txt", "Information Capture File");

		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int RetVal = fc.showSaveDialog(this);
		File selectedFile = fc.getSelectedFile();
		if (RetVal == JFileChooser.APPROVE_OPTION && selectedFile != null) {
			try {
				FileOutputStream fos = new FileOutputStream(selectedFile.getPath());
				fos.write(this.outputArea.getText().getBytes());
				fos.close();
				this.dirty = false;
			} catch (IOException e) {
				System.out.println(e);
				JOptionPane.showMessageDialog(this, e.toString(), resources.getDialogTitle("error"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	void clearErrorLog() {
		String m;

		if (this.database.isSessionReady()) {
			m = resources.getMessage("sureToClearErrorLog");
			if (JOptionPane.showConfirmDialog(this, m, resources.getDialogTitle("question"), JOptionPane.YES_NO_CANCEL_OPTION) == JOptionPane.YES_OPTION) {
				this.outputArea.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				this.database.sendTextSync(new String("\u0007B"), false);
				this.errorLogCleared = true;
			}
		} else {
			m = resources.getMessage("supervisorAccessRequired");
			JOptionPane.showMessageDialog(this, m, resources.getDialogTitle("error"), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public void markDone(String portId) {
		if (!this.capturing) {
			String message;
			if (this.errorLogCleared) {
				message = resources.getMessage("errorLogCleared");
				this.errorLogCleared = false;
			} else {
				message = resources.getMessage("noDataCaptured");
			}
			JOptionPane.showMessageDialog(this, message, resources.getDialogTitle("information"), JOptionPane.INFORMATION_MESSAGE);
		}
		outputArea.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		if (logReader != null) {
			logReader.showFlushComplete();
			logReader = null;
		}
		this.capturing = false;
	}
	
// Appends received data, truncated to the buffer limit.
	public void append2(String portId, byte[] bytes) {
		if (bytes.length > 0) {
			int bytesAvailable = this.bufferLimit - this.outputArea.getText().length();
			if (bytesAvailable >= bytes.length) {
				if (this.outputArea.getText().length() == 0 && bytes[0] == 10) {
					// Skip a leading newline.
					this.outputArea.append(new String(bytes, 1, bytes.length-1));
				} else {
					this.outputArea.append(new String(bytes));
				}
			} else {
				this.outputArea.append(new String(bytes, 0, bytesAvailable));
			}
			this.outputArea.setCaretPosition(this.outputArea.getText().length());
			this.capturing = true;
			this.dirty = true;
			if (this.outputArea.getText().length() >= this.bufferLimit && this.logReader == null) {
				this.logReader = new FlushDialogThread();
				this.logReader.create(this);
				this.logReader.start();
			}
		}
	}

	public com.dalvivik.pma.pdb.PrinterConnection getTarget() {
		return this.database;
	}
	
	public int getStatusCode() {
		return 4;
	}
	
	static class ConfigMenuAction extends AbstractAction {
		JFrame parentFrame;
		private final ConfigPrintFrame configFrame;

		public ConfigMenuAction(ConfigPrintFrame configFrame, JFrame parent, String name) {
			super(name);
			this.configFrame = configFrame;
			this.parentFrame = parent;
		}
	
		public void actionPerformed(ActionEvent event) {
			Object source = event.getSource();
			Object exposedName = this.getValue("Name");
			String name = exposedName.toString();
			if (name.equals("saveas")) {
				this.configFrame.saveToFile();
			} else if (name.equals("print")) {
				PrintJobTask.printText(this.parentFrame, this.configFrame.outputArea.getText());
			} else if (name.equals("clear")) {
				this.configFrame.outputArea.setText("");
				this.configFrame.dirty = false;
			} else if (name.equals("close")) {
				this.configFrame.requestClose();
			} else if (name.equals("clearerrors")) {
				this.configFrame.clearErrorLog();
			} else {
				this.configFrame.outputArea.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				if (name.equals("current")) {
					this.configFrame.database.sendTextSync("\005A", false);
				} else if (name.equals("factory")) {
					this.configFrame.database.sendTextSync("\005B", false);
				} else if (name.equals("powerup")) {
					this.configFrame.database.sendTextSync("\005C", false);
				} else if (name.equals("allconfigs")) {
					this.configFrame.database.sendTextSync("\005D", false);
				} else if (name.equals("config1")) {
					this.configFrame.database.sendTextSync("\005E", false);
				} else if (name.equals("config2")) {
					this.configFrame.database.sendTextSync("\005F", false);
				} else if (name.equals("config3")) {
					this.configFrame.database.sendTextSync("\005G", false);
				} else if (name.equals("config4")) {
					this.configFrame.database.sendTextSync("\005H", false);
				} else if (name.equals("config5")) {
					this.configFrame.database.sendTextSync("\005I", false);
				} else if (name.equals("config6")) {
					this.configFrame.database.sendTextSync("\005J", false);
				} else if (name.equals("config7")) {
					this.configFrame.database.sendTextSync("\005K", false);
				} else if (name.equals("config8")) {
					this.configFrame.database.sendTextSync("\005L", false);
				} else if (name.equals("allerrors")) {
					this.configFrame.database.sendTextSync("\007A", false);
				} else if (name.equals("filesystem")) {
					this.configFrame.database.sendTextSync("\022A", false);
				} else {
					JOptionPane.showMessageDialog(this.parentFrame, "No action defined yet for " + name, "Message", JOptionPane.INFORMATION_MESSAGE);
				}
			}
		}
	}
}

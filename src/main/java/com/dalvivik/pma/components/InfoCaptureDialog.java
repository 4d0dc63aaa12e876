package com.dalvivik.pma.components;

import com.dalvivik.pma.ctrlport.ControlPort;
import com.dalvivik.pma.gui.DialogHelper;
import com.dalvivik.pma.printer.PrinterNode;
import com.dalvivik.pma.util.FileChooser;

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

public class InfoCaptureDialog extends BaseDialog {
	protected OutputTextArea outputArea;
	protected ControlPort initPcfgPort =
	    new ControlPort(this, "INITPCFG", true);
	protected ControlPort initElogPort =
	    new ControlPort(this, "INITELOG", true);
	protected JMenuBar menuBar;

	public boolean dirty = false;
	public boolean errorLogCleared = false;
	private int bufferLimit;
	private CaptureMonitor captureMonitor = null;
	private boolean capturing = false;

	public InfoCaptureDialog(Frame parent, PrinterNode port) {
		super(parent, port, "com.dalvivik.pma.resources.ConfigPrint");

		String title = this.resources.getText("Title");
		setTitle(title + " [" + port.getName() + "]");

		// maximum number of characters kept in the capture window
		try
		{
			bufferLimit = Integer.parseInt(System.getProperty("INFOCAP_BUF_SIZE", "200000"));
		}
		catch(NumberFormatException e)
		{
			bufferLimit = 200000;
		}
	}

	public boolean initAndShow() {
		outputArea = new OutputTextArea();
		outputArea.setForeground(Color.blue);
		outputArea.setEditable(false);
		outputArea.setFont(new Font("Courier", 0, 14));
		getContentPane().add(new JScrollPane(outputArea));

		String P7Actions[] = {
		                         "saveas", "print", "clear", "close", "current", "factory", "powerup",
		                         "allconfigs", "config1", "config2", "config3", "config4", "config5",
		                         "config6", "config7", "config8",
		                         "allerrors", "clearerrors", "filesystem",
		                     };

		String PP7Actions[] = {
		                          "saveas", "print", "clear", "close", "currentshort", "currentlong", "factory", "powerup",
		                          "allconfigs", "config1", "config2", "config3", "config4", "config5", "config6",
		                          "config7", "config8", "allerrors", "clearerrors", "filesystem"
		                      };
              
		String actions[];
              
		if (printerNode.getPrinterType() != 8 && 
                        printerNode.getPrinterType() != 7) 
			actions = P7Actions;
              
		else actions = PP7Actions;
              
		for (int i = 0; i < actions.length; i++) {
			AbstractAction action = new ActionHandler(this, this, actions[i]);
			resources.registerAction(action.getValue("Name"), action);
		}

		if (printerNode.getPrinterType() != 8 && 
                    printerNode.getPrinterType() != 7) 
			menuBar = resources.createMenuBar();
          
		else menuBar = resources.buildMenuBar("menubar_p7");

		setJMenuBar(menuBar);
		DialogHelper.placeWindow(parentFrame, this);

		this.initPcfgPort.start();
		this.initElogPort.start();

		setVisible(true);

		return true;
	}

	protected boolean confirmSaveChanges(boolean cancelBtnOnLeft) {
		boolean cancelFlag = false;

		if (this.dirty) {
			int choice;

			if (cancelBtnOnLeft) {
				choice = JOptionPane.showConfirmDialog(this, resources.getMessage("saveFirst"),
				                                       resources.getTitle("question"), JOptionPane.YES_NO_CANCEL_OPTION);
			} else {
				choice = JOptionPane.showConfirmDialog(this, resources.getMessage("saveFirst"),
				                                       resources.getTitle("question"), JOptionPane.YES_NO_OPTION);
			}

			switch (choice) {
			case JOptionPane.YES_OPTION:
				saveCaptureToFile();

				if (this.dirty) cancelFlag = true;
				break;

			case JOptionPane.NO_OPTION:
				this.dirty = false;
				break;

			default:
				cancelFlag = true;
			}
		}

		return cancelFlag;
	}

	public void dispose() {
        	super.dispose();
		this.initPcfgPort.shutdown();
		this.initPcfgPort = null;
		this.initElogPort.shutdown();
		this.initElogPort = null;
	}

	protected void closeWindow() {
		if(!this.confirmSaveChanges(true))
		{
			super.closeFrame();
		}
	}
	
	public void closeFrame()
	{
		this.confirmSaveChanges(false);
		super.closeFrame();
		
	}
	
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == 201)
			closeWindow();
		else
			super.processWindowEvent(e);
	}

	void saveCaptureToFile() {
		FileChooser fc = new FileChooser("txt", "Information Capture File");
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

		int returnVal = fc.showSaveDialog(this);
		File file = fc.getSelectedFile();

		if (returnVal == 0 && file != null)
			try {
				FileOutputStream os = new FileOutputStream(file.getPath());
				os.write(outputArea.getText().getBytes());
				os.close();
				this.dirty = false;
			} catch (IOException ioerr) {
				System.out.println(ioerr);
			}
	}

	void clearErrorLog() {
		if (printerNode.hasSupervisorAccess()) {
			int choice = JOptionPane.showConfirmDialog(this,
			             resources.getMessage("sureToClearErrorLog"), resources.getTitle("question"),
			             JOptionPane.YES_NO_CANCEL_OPTION);

			if (choice == JOptionPane.YES_OPTION) {
				outputArea.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				printerNode.sendCommand(new String("\u0007B"), false);
				this.errorLogCleared = true;
			}
		} else {
			JOptionPane.showMessageDialog(this,
			                              resources.getMessage("supervisorAccessRequired"), resources.getTitle("error"),
			                              JOptionPane.ERROR_MESSAGE);
		}
	}

	public void onCaptureComplete(String result) {
		if(capturing == false) 
		{
			String message;
			if (this.errorLogCleared) {
				message = resources.getMessage("errorLogCleared");
				this.errorLogCleared = false;
			}
			else {
				message = resources.getMessage("noDataCaptured");
			}

			JOptionPane.showMessageDialog(this, message,
									  resources.getTitle("information"), 1);
		}
		outputArea.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		
		if( captureMonitor != null)
		{
			captureMonitor.shutdown();
			captureMonitor = null;
		}
		
		capturing = false;
	}

	public void appendCapture(String s, byte[] data) {
		if(data.length > 0)
		{
			int freeSpace = bufferLimit - outputArea.getText().length();
			if(freeSpace >= data.length)
			{
				if (outputArea.getText().length() == 0 && data[0] == '\n')
				{
					// Skip a newline that leads the first capture
					outputArea.append(new String(data, 1, data.length-1));			
				}
				else
				{
					outputArea.append(new String(data));
				}
			}
			else
			{
				outputArea.append(new String(data, 0, freeSpace));
			}
			outputArea.setCaretPosition(outputArea.getText().length());
			capturing = true;
			dirty = true;
			if(outputArea.getText().length() >= bufferLimit && captureMonitor == null)
			{
				captureMonitor = new CaptureMonitor();
				captureMonitor.setDialog(this);
				captureMonitor.start();
			}
		}
	}

	public PrinterNode getPortHandle() {
		return printerNode;
	}

	public int getWindowKind() {
		return 4;
	}

	static class ActionHandler extends AbstractAction {
		JFrame ownerFrame;
		private final InfoCaptureDialog dialog;

		public ActionHandler(InfoCaptureDialog dialog, JFrame parent, String cmd) {
			super(cmd);
			this.dialog = dialog;
			ownerFrame = parent;
		}

		public void actionPerformed(ActionEvent evt) {
			Object source = evt.getSource();
			String action = getValue("Name").toString();

			if (action.equals("saveas")) {
				dialog.saveCaptureToFile();
			} else if (action.equals("print")) {
				PrintHelper.print(ownerFrame, dialog.outputArea.getText());
			} else if (action.equals("clear")) {
				dialog.outputArea.setText("");
				dialog.dirty = false;
			} else if (action.equals("close")) {
				dialog.closeWindow();
			} else if (action.equals("clearerrors")) {
				dialog.clearErrorLog();
			} else {
				dialog.outputArea.setCursor(new Cursor(Cursor.WAIT_CURSOR));

				if (dialog.printerNode.getPrinterType() != 8 && 
                                    dialog.printerNode.getPrinterType() != 7) {
					if (action.equals("current")) dialog.printerNode.sendCommand(new String("\005A"), false);
					else if (action.equals("factory")) dialog.printerNode.sendCommand(new String("\005B"), false);
					else if (action.equals("powerup")) dialog.printerNode.sendCommand(new String("\005C"), false);
					else if (action.equals("allconfigs")) dialog.printerNode.sendCommand(new String("\005D"), false);
					else if (action.equals("config1")) dialog.printerNode.sendCommand(new String("\005E"), false);
					else if (action.equals("config2")) dialog.printerNode.sendCommand(new String("\005F"), false);
					else if (action.equals("config3")) dialog.printerNode.sendCommand(new String("\005G"), false);
					else if (action.equals("config4")) dialog.printerNode.sendCommand(new String("\005H"), false);
					else if (action.equals("config5")) dialog.printerNode.sendCommand(new String("\005I"), false);
					else if (action.equals("config6")) dialog.printerNode.sendCommand(new String("\005J"), false);
					else if (action.equals("config7")) dialog.printerNode.sendCommand(new String("\005K"), false);
					else if (action.equals("config8")) dialog.printerNode.sendCommand(new String("\005L"), false);
					else if (action.equals("allerrors")) dialog.printerNode.sendCommand(new String("\007A"), false);
					else if (action.equals("filesystem")) dialog.printerNode.sendCommand(new String("\022A"), false);
					else JOptionPane.showMessageDialog(ownerFrame, "No action defined yet for " + action, "Message", 1);
				} else {
					if (action.equals("currentshort")) dialog.printerNode.sendCommand(new String("\005A"), false);
					else if (action.equals("currentlong")) dialog.printerNode.sendCommand(new String("\005B"), false);
					else if (action.equals("factory")) dialog.printerNode.sendCommand(new String("\005C"), false);
					else if (action.equals("powerup")) dialog.printerNode.sendCommand(new String("\005D"), false);
					else if (action.equals("allconfigs")) dialog.printerNode.sendCommand(new String("\005E"), false);
					else if (action.equals("config1")) dialog.printerNode.sendCommand(new String("\005F"), false);
					else if (action.equals("config2")) dialog.printerNode.sendCommand(new String("\005G"), false);
					else if (action.equals("config3")) dialog.printerNode.sendCommand(new String("\005H"), false);
					else if (action.equals("config4")) dialog.printerNode.sendCommand(new String("\005I"), false);
					else if (action.equals("config5")) dialog.printerNode.sendCommand(new String("\005J"), false);
					else if (action.equals("config6")) dialog.printerNode.sendCommand(new String("\005K"), false);
					else if (action.equals("config7")) dialog.printerNode.sendCommand(new String("\005L"), false);
					else if (action.equals("config8")) dialog.printerNode.sendCommand(new String("\005M"), false);
					else if (action.equals("allerrors")) dialog.printerNode.sendCommand(new String("\007A"), false);
					else if (action.equals("filesystem")) dialog.printerNode.sendCommand(new String("\022A"), false);
					else JOptionPane.showMessageDialog(ownerFrame, "No action defined yet for " + action, "Message", 1);
				}
			}
		}
	}
	
}

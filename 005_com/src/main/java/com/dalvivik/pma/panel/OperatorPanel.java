package com.dalvivik.pma.panel;

import com.dalvivik.pma.components.BaseConfigWindow;
import com.dalvivik.pma.ctrlport.FontDownloader;
import com.dalvivik.pma.printer.ObservableDevice;
import com.dalvivik.pma.printer.PrinterMaintenance;
import com.dalvivik.pma.printer.PrinterMonitor;
import com.dalvivik.pma.util.HexCodec;
import com.dalvivik.pma.util.PpmUtils;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Observable;

import javax.swing.JFrame;
import javax.swing.RootPaneContainer;
import javax.swing.Timer;

/**
 * PPM operator panel dialog. It depends on OperatorPanel2 to create the GUI components that
 * simulate the actual panel.
 *
 * <p>When connected, the dialog builds the panel view, starts the threads that watch the printer's
 * panel messages and enables remote control of the panel. When it is hidden, or when the refresh
 * timer finds it hidden and idle, it stops those threads and detaches from the device.
 */
public class OperatorPanel extends BaseConfigWindow implements ActionListener
{
	// Data members and class fields
	private PrinterMonitor config;			// Current printer session
	private CommandThread panelMonitor;		// Watches for changes in operator panel elements
	private com.dalvivik.pma.ctrlport.CommandThread printerReader;	// Monitors printer ready status 
	private com.dalvivik.pma.ctrlport.CommandThread panelReader;		// Monitors panel and display status
	private PanelView panelView = null;		// The control panel component
	private Timer refreshTimer = new Timer(15000, this);	// Checks if the panel should be closed
	private boolean commandPending = false;	// A remote request was served since the last timer tick
	private boolean stopped = true;			// Indicates that this view has been detached from its device

//============================================================================================================================//

/** Handle messages from the printer asynchronously */
	public void handleMessage(String key, byte[] data)
	{
		// If activating panel...
		if(key.equals("PANLGREY"))
		{
			panelView.activate();
		}
		else if (key.equals("CPTRPRNT")) {
			for(int i=0; i<data.length; i++) {
				if (data[i] == '1') {
					panelView.setReady(true);
					PpmUtils.pause(1000L);
				}
				else {
					panelView.setReady(false);
				}
			}
		}
	}



	public OperatorPanel(Frame parent, PrinterMaintenance printer) {
		this(parent, printer, true);
    }

	public OperatorPanel(Frame parent, PrinterMaintenance printer, boolean modalityFlag)
	{
		super(parent, printer, null, modalityFlag);
		setTitle("Operator Panel [" + printer.getName() + "]");
		addNotify();
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent WE) 
            {
				setVisible(false);
			}
        });

	}

	public String getEncodedState() 
	{
		commandPending = true;
		return panelView.getEncodedState();
	}

	public String getSizeText()
	{
		commandPending = true;
		return panelView.getSizeString();
	}

/** Returns the configuration object associated with the current printer */
	public PrinterMonitor getConfig() 
	{
		return config;
	}

/** Copy the contents of the LCD display into a String */
	public String getDisplayText()
	{
		commandPending = true;
		return panelView.getDataString();
	}

/** Send a keycode to the panel view, or deactivate it for code FFFF */
	public void sendKey(String codeText)
	{
		commandPending = true;
		if (codeText.equals("FFFF")) {
			panelView.deactivate(true);
		}
		else {
			panelView.sendCommand(codeText);
		}
	}

/** Send a flag that enables/disables remote control of the operator panel */
	private void updateControlFlag(boolean b)
	{
		if(isPanelActive()) {
			sendControlFlag(b);
		}
	}

	private void sendControlFlag(boolean b)
	{
		if (printer.hasFeature("PPM_MSG_CTL")) {
			if(b) {
				printer.sendText(new String("\u000bKA"), true);
			}
			else {
				printer.sendText(new String("\u000bKB"), true);
			}
		}
    }

	/** All device initialization steps get carried out here */
	public boolean connect()
	{
		// Get the current printer's saved state and initialize view components
		config = printer.getSession();
		panelView = new PanelView(this, this, printer.getKeyData());
		panelView.build();
		pack();
		sendControlFlag(true);
		setResizable(false);

		// Compute the current view size
		Dimension sz = getRootPane().getPreferredSize();
		Insets ins = getInsets();
		if (panelView.getDisplay() instanceof PanelDisplay) {
			if (ImageCache.getImage(0, (int)'A') == null) {
				FontDownloader.loadFontSet(printer, 0);
				FontDownloader.loadFontSet(printer, 1);
				FontDownloader.loadFontSet(printer, 2);
			}
			sz.width += ins.right;
			sz.height += ins.bottom;
		}
		else {
			sz.width += ins.left + ins.right;
			sz.height += ins.bottom * 2;
		}
		panelView.resize(sz);

		// Set up thread controllers
		panelMonitor = new CommandThread(panelView, printer);
		printerReader = new com.dalvivik.pma.ctrlport.CommandThread(this, "CPTRPRNT");
		panelReader = new com.dalvivik.pma.ctrlport.CommandThread(this, "PANLGREY");
		printerReader.start();
		panelReader.start();
		refreshTimer.start();
		printer.sendByte((byte)0x02);
		stopped = false;
		return true;

	}// connect()

/** Stop all auxiliary threads and detach from the device */
	public void disconnect()
	{
		// Make sure no more commands will get sent
		stopped = true;
		refreshTimer.stop();
		panelMonitor.requestStop();
		printerReader.requestStop();
		panelReader.requestStop();
		panelView.stopTimers();
		panelView.onDisplayHidden(panelView.display);
		updateControlFlag(false);
		super.disconnect();
	}

	public int getPanelType() 
	{
		return 2;
    }

/** Position the window when shown; disconnect when hidden unless a command is pending */
	public synchronized void setVisible(boolean b)
	{
		if (b)
		{
			int panelX=50;
			int panelY=50;		
			setLocation(panelX, panelY);	
		}
		else if (!commandPending && !stopped) disconnect();
		super.setVisible(b);
	}

/** Used to display several temporary messages on the LCD panel */
	private void showMessage(String textA, String textB)
	{
		LineDisplay ld = panelView.getDisplay();
		if (ld != null) {
			ld.setRow(0, textA);
			ld.setRow(1, textB);
		}
	}

	/** When a printer event or exception occurs */
	public void update(Observable obs, Object arg) 
	{
		if (!isSuspended() && isAvailable()) {
			ObservableDevice.Event event = (ObservableDevice.Event)arg;
			// Check for codes that may affect the operator panel
			switch(event.code) {
				case 9 :
					showMessage("RECONNECTING", "PLEASE WAIT");
					break;			
				case 16 :
				case 18 :
					showMessage("REBOOTING", "PLEASE WAIT");
					break;
				case 21 :
					sendControlFlag(true);
					printer.sendByte((byte)0x02);
					break;
				case 22 :
					showMessage("ACCESS DENIED", "TRY AGAIN LATER");
					break;
				case 23 :
					if (!printer.isConnected()) {
						printer.sendByte((byte)0x02);
					}
					break;
				case 24 :
					showMessage("DOWNLOADING...", "PLEASE WAIT");
					break;
				case 64 :
					showMessage("ERROR", "CONNECTION LOST");
					break;
				case 66 :
					showMessage("RECONNECT FAILED", "CLOSING PANEL");
					break;
				default:
					break;
			}
		}
		super.update(obs, arg);
	}

//============================================================================================================================//

/** When refreshTimer expires */
	public void actionPerformed(ActionEvent e) 
	{
		if (e.getSource() == refreshTimer) {
			if (commandPending) commandPending = false;
			else if (!isVisible()) disconnect();
		}
	}

//============================================================================================================================//

	/** A custom view parameterized by an OperatorPanel object */
	static class PanelView extends OperatorPanel2
	{
		private Dimension size;
		private final OperatorPanel owner;

		public PanelView(OperatorPanel owner, RootPaneContainer root, byte[] keyData)
		{
			super(root, keyData);
			this.owner = owner;
			// Default view size
			size = new Dimension(640, 400);
		}

		public void sendCommand(String s) 
		{
			if (owner.isPanelActive() && !owner.panelClosing) {
				owner.printer.sendText(new String(new StringBuffer().append('\u000b').append(s).toString()), true);
			}
			else {
				Toolkit.getDefaultToolkit().beep();
			}
		}

		public void onDisplayShown(LineDisplay display)
		{
			owner.getConfig().addObserver(display);
		}
		public void onDisplayHidden(LineDisplay display)
		{
			owner.getConfig().deleteObserver(display);
		}

		/** Stores the current view size */
		public void resize(Dimension size)
		{
			this.size = size;
		}

		/** Returns the view size as "width;height" */
		public String getSizeString()
		{
			String s = new StringBuffer().append("").append(size.width).append(";").append(size.height).toString();
			return s;
		}

		public void deactivate(boolean b) 
		{
			super.deactivate(b);
			owner.updateControlFlag(true);
		}

/** Returns the encoded panel state followed by the display contents */
		public String getEncodedState()
		{
			int state = 0;
			for(int i=0; i<12; i++) {
				if (components[i] != null) {
					// Two bits per component state
					state |= components[i].getState() << (i * 2);
				}
			}
			// 24 low bits hold component states (2 for each of 12 components)
			state |= panelMode << 24;
			if (enableButton.isEnabled()) state |= 0x04000000;
			if (ledOn) state |= 0x10000000;
			String s = new String(HexCodec.toHexBytes(state, 8));
			s += new String(HexCodec.toHexBytes(display.getCursor(), 2));
			return (s+display.getDisplayText());
		}

	}// PanelView

}// OperatorPanel

/*
 * A frame showing the printer's operator panel for one session; build must run before any other
 * call. build creates the PanelConnection, starts a command reader and two ReaderThreads on the
 * CPTRPRNT and PANLGREY streams, starts a 15-second refresh timer and sends byte 2. Each remote
 * query sets commandPending and each timer tick clears it. A tick that finds no pending query
 * while the window is hidden disconnects, and hiding the window disconnects at once unless a query
 * came since the last tick.
 */
package com.dalvivik.pma.panel;

import com.dalvivik.pma.components.BaseFrame;
import com.dalvivik.pma.ctrlport.ReaderThread;
import com.dalvivik.pma.status.PrinterMonitor;
import com.dalvivik.pma.status.PrinterSession;
import com.dalvivik.pma.status.StatusSource;
import com.dalvivik.pma.util.HexCodec;
import com.dalvivik.pma.util.PpmUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Observable;

import javax.swing.RootPaneContainer;
import javax.swing.Timer;

public class OperatorPanel extends BaseFrame implements ActionListener
{
    private PrinterMonitor model;
    private CommandReaderThread keyHandler;
    private ReaderThread cptrReader,panlReader;
	private PanelConnection connection=null;
	/**
	 * Fires actionPerformed every 15000 ms; started in build and stopped in disconnect.
	 */
	private Timer refreshTimer = new Timer(15000, this);
	/**
	 * A hidden panel lives on for as long as queries keep arriving between ticks.
	 */
	private boolean commandPending = false;
    /**
     * Stays true until build finishes, so hiding a panel that was never built does not run
     * disconnect on null threads.
     */
    private boolean disconnected = true;
	
    public void appendData(String name, byte[] data)
    {
        if (name.equals("PANLGREY"))
        { // PANEL is released
            // connection is created in build, so data must not arrive before then.
            connection.enablePanel();
        }
        else if (name.equals("CPTRPRNT"))
        { // CPTRPRNT is printer on/off

            // Every byte is a state: 0x31 means online and any other byte offline. Each online
            // byte holds this thread for one second before the next byte, and the last byte wins,
            // so a chunk of 0x31 then 0x30 ends offline after a one-second pause.
            for (int i = 0; i < data.length; i++)
            {
                if (data[i] == 0x31)
                {
                    // Online
                    connection.setOnline(true);
                    PpmUtils.pause(1000);
                }
                else
                {
                    // offline
                    connection.setOnline(false);
                }
            }

        }
    }

    public OperatorPanel(java.awt.Frame parent, PrinterSession ppm)
    {
        // Defaults to a modal frame.
        this(parent, ppm, true);
    }

    public OperatorPanel(java.awt.Frame parent, PrinterSession ppm, boolean modal)
    {
        super(parent, ppm, null, modal);
        setTitle("Operator Panel [" + ppm.getSessionName() + "]");
        this.addNotify();
        // Closing only hides the frame; the setVisible override then decides whether to
        // disconnect.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                OperatorPanel.this.setVisible(false);
            }
        });		
    }

    public String getEncodedState()
    {
        // state and buttons
        commandPending = true;
        return connection.encodeState();
    }

    public String getPanelSize()
    {
        commandPending = true;
        return connection.getSizeString();
    }

    public PrinterMonitor getModel()
    {
        return model;
    }

    public String getStatus()
    {
		commandPending = true;
		return connection.getConfig();
	}

	public void sendCommand(String data) {
		commandPending = true;
        // "FFFF" means a full panel reset, which also turns the backlight on. Any other text goes
        // to showCode, which sends it after byte 11.
        if (data.equals("FFFF"))
        {
            connection.resetPanel(true);
        }
        else
        {
            connection.showCode(data);
        }
	}
	
    private void setBacklight(boolean onOff)
    {
        // The connection check lives here; sendBacklightCommand itself does not check.
        if (isConnected())
        {
            sendBacklightCommand(onOff);
        }
    }

    private void sendBacklightCommand(boolean v)
    {
        // Nothing is sent unless the device reports PPM_MSG_CTL. The on and off commands are byte
        // 11 plus two bytes and differ only in the last one, 0x41 for on and 0x42 for off.
        if (device.hasStatus("PPM_MSG_CTL"))
        {
            if (v)
            {
                device.sendStringRaw(new String(new byte[] { 11, 0x4b, 0x41 }),
                        true);
            }
            else
            {
                device.sendStringRaw(new String(new byte[] { 11, 0x4b, 0x42 }),
                        true);
            }
        }
    }

    public boolean build()
	{
        // Assigned first because PanelConnection's indicator callbacks reach the model through
        // getModel.
        model = device.getProcessor();
        connection = new PanelConnection(this, this, device.getInitKeyData());
        connection.buildPanel();
        sendBacklightCommand(true);
        setResizable(false);
        keyHandler = new CommandReaderThread(connection, device);
        cptrReader = new ReaderThread(this, "CPTRPRNT");
        panlReader = new ReaderThread(this, "PANLGREY");
        cptrReader.start();
        panlReader.start();
        refreshTimer.start();

        // The same byte is sent again on status codes 21 and 23.
        device.sendByte((byte) 2);

        // Cleared last, so a failure earlier in build leaves the frame marked disconnected.
        disconnected = false;
        return true;
    }

    public void disconnect()
    {
        // Set first, so a setVisible(false) during shutdown cannot start disconnect a second time.
        disconnected = true;
        refreshTimer.stop();
        keyHandler.requestStop();
        cptrReader.cancel();
        panlReader.cancel();
        connection.stopTimers();
        // The override only removes the current indicator from the model's observers.
        connection.setIndicator(connection.indicator);
		setBacklight(false);		
		super.requestClose();
	}     

    public int getPanelType()
    {
        return 2;
    }

    public int getComponentId()
    {
        return getPanelType();
    }

	/**
	 * Showing always places the frame at (50,50). Hiding disconnects only while connected and with
	 * no query since the last tick; otherwise the timer disconnects later.
	 */
	public synchronized void setVisible(boolean b) {
        if (b) {
			setLocation(50,50);
        } else if (!commandPending && !disconnected) {
			disconnect();
        }
        super.setVisible(b);
    }
 
    private void showStatus(String msg1, String msg2)
    {
        LcdDisplay panlDisplay = connection.getIndicator();
        if (panlDisplay != null)
        {
            panlDisplay.setLine(0, msg1);
            panlDisplay.setLine(1, msg2);
        }
    }

    public void update(Observable o, Object arg)
    {
        // arg must be a StatusMessage. Codes not listed do nothing here, and super.update runs for
        // every message whether or not the frame is ready.
        if (isReady())
        {
            StatusSource.StatusMessage msg = (StatusSource.StatusMessage) arg;

            switch (msg.code)
            {
            // Code 21 turns the backlight on and resends byte 2, while code 23 resends only when
            // the device is not busy.
            case 21:
            {
                sendBacklightCommand(true);
                device.sendByte((byte) 2);
                break;
            }
            case 9:
            {
                showStatus("RECONNECTING", "PLEASE WAIT");
                break;
            }
            case 66:
            {
                showStatus("RECONNECT FAILED", "CLOSING PANEL");
                break;
            }
            case 64:
            {
                showStatus("ERROR", "CONNECTION LOST");
                break;
            }
            case 23:
            {
                if (!device.isBusy()) {
                    device.sendByte((byte) 2);
                }
                break;
            }
            case 24:
            {
                showStatus("DOWNLOADING...", "PLEASE WAIT");
                break;
            }
            case 16:
            case 18:
            {
                showStatus("REBOOTING", "PLEASE WAIT");
                break;
            }
            case 22:
            {
                showStatus("ACCESS DENIED", "TRY AGAIN LATER");
                break;
            }
            }
        }
        super.update(o, arg);
    }

    public void actionPerformed(ActionEvent e)
    {
		// Example: a query sets the flag, the next tick clears it, and if no query comes before
		// the following tick while the frame is hidden, that tick disconnects, 15 to 30 seconds
		// after the last query.
		if (e.getSource() == refreshTimer) {
			if (commandPending) {
				commandPending = false;
            } else if (!isVisible()) {
				disconnect();
			}
        }
    }
    

    /**
     * Ties the ConfigDialog panel to the owner's device and model; the owner's methods call into
     * it.
     */
    static class PanelConnection extends ConfigDialog
    {
        private final OperatorPanel owner;

        public PanelConnection(final OperatorPanel panel,
                RootPaneContainer appwin, byte[] initKeys)
        {
            super(appwin, initKeys);
            owner = panel;
        }

        public void showCode(String data)
        {
            // Beeps instead of sending when the owner is not connected or is busy.
            if (owner.isConnected() && !owner.busy)
            {
                owner.device.sendStringRaw(new String((char) 11 + data), true);
            }
            else
            {
                java.awt.Toolkit.getDefaultToolkit().beep();
            }
        }

        public void onIndicatorSet(LcdDisplay ind)
        {
            owner.getModel().addObserver(ind);
        }

        /**
         * Does not store ind; it only stops it from observing the model, the reverse of
         * onIndicatorSet.
         */
        public void setIndicator(LcdDisplay ind)
        {
            owner.getModel().deleteObserver(ind);
        }

        public void setPanelSize(Dimension size)
        {
            owner.setSize(size);
        }

        /**
         * Subtracts 20 from the frame height, so a 400x320 frame gives "400;300".
         */
        public String getSizeString()
        {
            Dimension size = owner.getSize();
            // we need the pure panel size without the frame
            return "" + (int) size.getWidth() + ";"
                    + ((int) (size.getHeight() - 20));
        }

        public void resetPanel(boolean fullReset)
        {
            super.resetPanel(fullReset);
            owner.setBacklight(true);
        }

        /**
         * Gives two bits per item for twelve items (bits 0..23), the state from bit 24, 0x04000000
         * when the enable button is on and 0x10000000 when online. Example: item 0 in state 1,
         * item 1 in state 2, state 0, enabled and online gives 1|8|0x04000000|0x10000000 =
         * 0x14000009. The result is the word as 8 characters, then the cursor position as 2, then
         * the display text.
         */
        public String encodeState()
        {
            // generates the encoded panel state
            int word = 0;
            for (int i = 0; i < 12; i++)
            {
                // Null items add no bits, so their two bits read as 0.
                if (items[i] != null)
                {
                    word |= (items[i].getState()) << (2 * i);
                }
            }
            word |= state << 24;

            if (enableButton.isEnabled())
            {
                word |= 0x04000000;
            }
            if (online)
            {
                word |= 0x10000000;
            }
            String header = new String(HexCodec.toHexBytes(word, 8));
            String headerWithCursor = header
                    + new String(HexCodec.toHexBytes(indicator
                            .getCursorPosition(), 2));
            return headerWithCursor + indicator.getText();
        }
    }//class PanelConnection
}//class OperatorPanel

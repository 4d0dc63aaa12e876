package com.dalvivik.pma.oppanel;

import com.dalvivik.pma.components.DatabaseFrame;
import com.dalvivik.pma.components.PrinterStatus2;
import com.dalvivik.pma.ctrlport.PortReaderThread;
import com.dalvivik.pma.pdb.MessageSource;
import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.util.HexUtil;
import com.dalvivik.pma.util.PpmUtils;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Observable;

import javax.swing.RootPaneContainer;
import javax.swing.Timer;
import javax.swing.WindowConstants;

public class OperatorPanel
    extends DatabaseFrame
    implements ActionListener {

    private PrinterStatus2 statusModel;

    private CommandThread keyHandler;
    private PortReaderThread printerReader;
    private PortReaderThread panelGreyReader;

    private PanelController controller = null;

    private Timer refreshTimer = new Timer(15000, this);
    private boolean activity = false;
    private boolean closed = true;

    public void receivePortData(String name, byte[] value) {

        if (name.equals("PANLGREY")) {
            controller.enablePanel();
        }
        else if (name.equals("CPTRPRNT")) {
            for (int i = 0; i < value.length; ++i) {
                // '1' means the printer is online
                if (value[i] == 0x31) {
                    controller.setOnline(true);
                    PpmUtils.pause(1000);
                }
                else {
                    controller.setOnline(false);
                }
            }
        }
    }

    /** Creates the panel for the given printer */
    public OperatorPanel(Frame owner, PrinterConnection connection) {
        this(owner, connection, true);
    }

    /** Instantiate the monitor screen tied to the specified printer */
    public OperatorPanel(Frame owner, PrinterConnection connection,
                         boolean alpha) {
        super(owner, connection, null /* statusModel */, alpha);

        setTitle("Operator Panel [" +
                 connection.getPrinterName() + "]");
        addNotify();
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                setVisible(false);
            }
        });
    }

    /** Returns the string used to get the printer state */
    public String getStateCode() {
        activity = true;
        return controller.getStateString();
    }

    /** Returns the string that represents the window size */
    public String getStatusText() {
        activity = true;
        return controller.getSizeString();
    }

    public PrinterStatus2 getStatusModel() {
        return statusModel;
    }

    public String getLineText() {
        activity = true;
        return controller.getData();
    }

    public void setLine(String text) {
        activity = true;
        if (text.equals("FFFF"))
            controller.setReady(true);
        else
            controller.sendCommand(text);
    }

    private void setPanelDisplay(boolean enable) {

        if (isInitialized())
            sendControl(enable);
    }

    private void sendControl(boolean enable) {

        if (database.hasFeature("PPM_MSG_CTL")) {
            if (enable)
                database.sendTextSync(new String("\u000bKA"), true);
            else
                database.sendTextSync(new String("\u000bKB"), true);
        }
    }

    /**
     * Prepare the panel for viewing, create the handler threads
     * and start the port readers and the refresh timer.
     */
    public boolean loadData() {

        statusModel = database.getMonitor();

        controller = new PanelController(this, this, database.getKeyData());
        controller.setupPanel();

        sendControl(true);

        setResizable(false);

        keyHandler = new CommandThread(controller, database);
        printerReader = new PortReaderThread(this, "CPTRPRNT");
        panelGreyReader = new PortReaderThread(this, "PANLGREY");

        printerReader.start();
        panelGreyReader.start();
        refreshTimer.start();

        database.sendByte((byte) 2);

        closed = false;
        return true;
    }

    public void closeWindow() {
        closed = true;
        refreshTimer.stop();
        keyHandler.stop();
        printerReader.requestStop();
        panelGreyReader.requestStop();
        controller.stopTimers();
        setPanelDisplay(false);
        super.closeWindow();
    }

    public int getStatusCode() {
        return 2;
    }

    /**
     * Places the Operator Panel at a fixed location when shown;
     * closes it when hidden without recent activity.
     */
    public synchronized void setVisible(boolean visible) {

        if (visible) {
            setLocation(50, 50);
        }
        else if (!activity && !closed) {
            closeWindow();
        }

        super.setVisible(visible);
    }

    private void showMessage(String firstLine, String secondLine) {

        PanelDisplay display = controller.getDisplay();
        if (display != null) {
            display.setLine(0, firstLine);
            display.setLine(1, secondLine);
        }
    }

    public void update(Observable o, Object arg) {
        if (isInitialized()) {
            MessageSource.Message msg = (MessageSource.Message)arg;
            switch (msg.code) {
                case 9:
                    showMessage("RECONNECTING", "PLEASE WAIT");
                    break;
                case 16:
                case 18:
                    showMessage("REBOOTING", "PLEASE WAIT");
                    break;
                case 21:
                    sendControl(true);
                    database.sendByte((byte) 2);
                    break;
                case 22:
                    showMessage("ACCESS DENIED", "TRY AGAIN LATER");
                    break;
                case 23:
                    if (!database.isSessionConnected())
                        database.sendByte((byte) 2);
                    break;
                case 24:
                    showMessage("DOWNLOADING...", "PLEASE WAIT");
                    break;
                case 61:
                    showMessage("ERROR", "CONNECTION LOST");
                    break;
                case 63:
                    showMessage("RECONNECT FAILED", "CLOSING PANEL");
                    break;
            }
        }
        super.update(o, arg);
    }

    // implementation of: interface java.awt.event.ActionListener
    /** Monitor the activity of the panel, closing it when hidden and idle */
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == refreshTimer) {
            if (activity) {
                activity = false;
            }
            else if (!isVisible()) {
                closeWindow();
            }
        }
    }

    static class PanelController
        extends PanelLayoutBase {

        private final OperatorPanel owner;

        public PanelController(OperatorPanel parent,
                               RootPaneContainer container, byte[] keydata) {

            super(container, keydata);
            owner = parent;
        }

        public void sendCommand(String text) {

            if (owner.isInitialized()) {
                String data = new String('\u000b' + text);
                owner.database.sendTextSync(data, true);
            }
            else {
                Toolkit.getDefaultToolkit().beep();
            }
        }

        public void addObserver(PanelDisplay observer) {
            owner.getStatusModel().addObserver(observer);
        }

        public void removeObserver(PanelDisplay observer) {
            owner.getStatusModel().deleteObserver(observer);
        }

        public void setPanelSize(Dimension size) {
            owner.setSize(size);
        }

        //
        // OVERRIDES
        //

        public String getSizeString() {
            Dimension size = owner.getSize();
            return (
                new StringBuffer()).append("").
                append( (int) size.getWidth()).
                append(";").
                append( (int) (size.getHeight() - 20.0)).toString();
        }

        public void setReady(boolean isReady) {
            super.setReady(isReady);
            owner.setPanelDisplay(true);
        }

        public String getStateString() {
            int state = 0;
            for (int row = 0; row < SLOT_LIMIT; ++row) {
                if (components[row] != null)
                    state |= (components[row].getMode() << (row * 2));
            }

            // two bits per widget mode, then the status code and flags
            state |= (statusCode << 24);
            if (enableButton.isEnabled())
                state |= (1 << 26);
            if (online)
                state |= (1 << 28);

            // 8 hex digits for the widget modes and flags
            String result = new String(HexUtil.toHexDigits(state, 8));

            // 2 hex digits for the display buttons
            result = result +
                new String(HexUtil.toHexDigits(display.getButtonState(), 2));

            // followed by the display's own state text
            result = result + display.getScreenState();
            return result;
        }
    }
}

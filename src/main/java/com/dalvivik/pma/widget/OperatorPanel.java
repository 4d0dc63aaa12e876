package com.dalvivik.pma.widget;

import com.dalvivik.pma.components.TermFrame;
import com.dalvivik.pma.ctrlport.QueryThread;
import com.dalvivik.pma.event.AsyncObservable;
import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.event.PrinterStatus;
import com.dalvivik.pma.util.HexFormatter;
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

import javax.swing.RootPaneContainer;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * <code>OperatorPanel.java</code> This class interprets PPM messages to affect onscreen panel operation.
 */

public class OperatorPanel extends TermFrame implements ActionListener {

    private PrinterStatus device;

    private PanelStateModel panelModel = null;
    private CommandThread inputHandler;

    private Timer idleTimer = new Timer(15000, this); // 15 seconds

    private QueryThread printStatusThread;

    private QueryThread greyPegThread;

    private boolean userActive = false;

    private boolean closed2 = true; // true while the panel's ports are stopped

    @Override
    public void receive(String status, byte[] configData) {
        if (status.equals("PANLGREY")) {
            /*
             * enable the grey peg panel
             */
            panelModel.enable();
        } else if (status.equals("CPTRPRNT")) {
            /*
             * update online/offline state
             */
            for (int i = 0; i < configData.length; i++) {
                if (configData[i] == 49) {
                    panelModel.setOnlineLed(true);
                    PpmUtils.pause(1000L);
                } else {
                    panelModel.setOnlineLed(false);
                }
            }
        }
    }

    public OperatorPanel(Frame owner, PrinterSession session) {
        this(owner, session, true);
    }

    public OperatorPanel(Frame owner, PrinterSession session, boolean show) {
        super(owner, session, null, show);

        this.setTitle("Operator Panel [" + session.getPrinterName() + "]");
        this.addNotify();
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) { // only hide the panel, resources stay allocated
                OperatorPanel.this.setVisible(false);
            }
        });
    }

    public String getEncodedState() {
        userActive = true;
        return panelModel.encodeState();
    }

    public String getSizeString() {
        userActive = true;
        return panelModel.encodeSize();
    }

    public PrinterStatus getDevice() {
        return device;
    }

    public String getStatusText() {
        userActive = true;
        return panelModel.getConfigString();
    }

    public void sendKey(String kbdString) {
        userActive = true;
        if (kbdString.equals("FFFF")) {
            panelModel.disable(true);
        } else {
            panelModel.showMessage(kbdString);
        }
    }

    private void sendLockIfEnabled(boolean state) {
        if (isReady2()) {
            sendLockCommand(state);
        }
    }

    private void sendLockCommand(boolean state) {
        if (session.hasStatus("PPM_MSG_CTL")) {
            if (state) {
                session.sendText(new String("\u000bKA"), true);
            } else {
                session.sendText(new String("\u000bKB"), true);
            }
        }
    }

    @Override
    public boolean startPorts() {
        device = session.getPollTimer();

        panelModel = new PanelStateModel(this, session.getFlashImage());
        panelModel.deviceConnection = session;
        panelModel.overlays = OverlayRepository.getOverlays(session, true);
        panelModel.initialize();

        Dimension panelSize = getRootPane().getPreferredSize();
        Insets engine = getInsets();
        if (System.getProperty("os.name").indexOf("Vista") != -1) {
            // size manually on Vista instead of packing
            this.setSize(panelSize.width + engine.left + engine.right - 10, panelSize.height + engine.top
                    + engine.bottom - 10);
        } else {
            this.pack();
        }

        LcdDisplay visualStatus = panelModel.getStatusLight();
        if (visualStatus instanceof CharImageDisplay) { // fonts are used by the char image display
            if (FontRepository.hasFonts(session)) {
                ((CharImageDisplay) visualStatus).setImages(FontRepository.getFonts(session));
            } else {
                setEnabled(false);
                visualStatus.setWaiting(true, "Loading Graphics");
                if (showOnStart) {
                    this.setVisible(true);
                }
                FontRepository.loadFonts(session);
                ((CharImageDisplay) visualStatus).setImages(FontRepository.getFonts(session));
                visualStatus.setWaiting(false, null);
                setEnabled(true);
            }
            panelSize.width += engine.right;
            panelSize.height += engine.bottom;
        } else {
            panelSize.width += engine.left + engine.right;
            panelSize.height += engine.bottom * 2;
        }
        panelModel.setPanelSize(panelSize);

        setResizable(false);

        device.addObserver(this);
        sendLockCommand(true); // take control when opening the panel

        inputHandler = new CommandThread(panelModel, session);

        // poll online state and grey peg state
        printStatusThread = new QueryThread(this, "CPTRPRNT");
        greyPegThread = new QueryThread(this, "PANLGREY");
        printStatusThread.start();
        greyPegThread.start();

        idleTimer.start();

        session.sendByte((byte) 2);
        closed2 = false;
        return true;
    }

    @Override
    public void closeWindow() {
        closed2 = true;
        idleTimer.stop();
        inputHandler.requestStop();
        printStatusThread.finish();
        greyPegThread.finish();
        panelModel.stopTimers();
        device.deleteObserver(this);
        sendLockIfEnabled(false);
        super.closeWindow();
    }

    @Override
    public int getTermType() {
        return 2;
    }

    @Override
    public synchronized void setVisible(boolean visibleFlag) {
        // newly opened panels go to (50, 50)
        if (visibleFlag) {
            this.setLocation(50, 50);
        } else {
            // close when the user is idle and the panel is still open
            if (!userActive && !closed2) {
                closeWindow();
            }
        }
        super.setVisible(visibleFlag);
    }

    private void showMessage(String top, String bottom) {
        panelModel.getStatusLight().showMessage(top, bottom);
    }

    private void handleDeviceUpdate(PrinterStatus device, Object infoObject) {
        LcdDisplay light;
        if (infoObject instanceof Integer) { // update for line information
            int line = ((Integer) infoObject).intValue();
            if (line < 0 || line >= 8) {
                return;
            }
            light = panelModel.statusLight;
            light.setLine(line, device.getLine(line), device.isOnline(), device.lineModes[line]);
        } else if (infoObject instanceof Long) {
            panelModel.statusLight.handleCommand(((Long) infoObject).intValue(), Integer.valueOf(device.getMode()));
        } else if (infoObject instanceof Object[] && panelModel.statusLight instanceof CharImageDisplay) {
            ((CharImageDisplay) panelModel.statusLight).drawImageAt((Object[]) infoObject);
        }
    }

    @Override
    public synchronized void update(Observable observable, Object infoObject) {
        if (observable instanceof PrinterStatus) {
            handleDeviceUpdate((PrinterStatus) observable, infoObject);
            return;
        }
        if (!isStarting() && isInitialized()) {

            // otherwise, this is a connection message
            switch (((AsyncObservable.Message) infoObject).type) {
            case 9:
                showMessage("RECONNECTING", "PLEASE WAIT");
                break;
            case 16:
            case 18:
                showMessage("REBOOTING", "PLEASE WAIT");

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException x) {
                    System.out.println(x);
                }
                break;
            case 21:
                sendLockCommand(true);
                session.sendByte((byte) 2);
                break;
            case 22:
                showMessage("ACCESS DENIED", "TRY AGAIN LATER");
                break;
            case 23:
                if (!session.isSessionBusy()) {
                    session.sendByte((byte) 2);
                }
                break;
            case 24:
                showMessage("DOWNLOADING...", "PLEASE WAIT");
                break;
            case 64:
                showMessage("ERROR", "CONNECTION LOST");
                break;
            case 66:
                showMessage("RECONNECT FAILED", "CLOSING PANEL");
                break;
            default:
                break;
            } // switch
        } // not starting
        super.update(observable, infoObject);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == idleTimer) {
            if (userActive) {
                userActive = false;
            } else {
                if (!this.isVisible()) {
                    closeWindow(); // close a hidden panel once the user is idle
                }
            }
        }
    }

    class PanelStateModel extends AbstractOpPanel {

        PrinterSession deviceConnection = null;
        private java.awt.Dimension panelSize = new java.awt.Dimension(640, 400); // default size

        public PanelStateModel(RootPaneContainer frame, byte[] iconData) {
            super(frame, iconData);
        }

        @Override
        public void showMessage(String cellString) {
            if (!isReady2() || sessionLocked) {
                Toolkit.getDefaultToolkit().beep();
            } else {
                deviceConnection.sendText(new String('\u000b' + cellString), true);
            }
        }

        @Override
        public void setPanelSize(java.awt.Dimension size) {
            panelSize = size;
        }

        public String encodeSize() {
            return "" + panelSize.width + ";" + panelSize.height;
        }

        @Override
        public void disable(boolean overrideEnableButton) {
            super.disable(overrideEnableButton);
            sendLockIfEnabled(true);
        }

        public String encodeState() {
            int value, state = 0;
            for (int i = 0; i < 12; i++) {
                if (components[i] != null) {
                    value = components[i].getState();
                    state |= (value << (i * 2));
                }
            }
            state |= (this.state << 24);
            if (enableButton.isEnabled()) {
                state |= (1 << 26);
            }
            if (online) {
                state |= (1 << 28);
            }
            String body = new String(HexFormatter.format(state, 8));
            body += new String(HexFormatter.format(statusLight.getCursorIndex(), 2));
            return body += statusLight.getText();
        }
    }
}

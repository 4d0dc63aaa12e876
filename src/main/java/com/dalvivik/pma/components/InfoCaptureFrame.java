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
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import com.dalvivik.pma.ctrlport.ResponseReader;
import com.dalvivik.pma.gui.WindowLocator;
import com.dalvivik.pma.status.PrinterSession;
import com.dalvivik.pma.util.FileChooserDialog;

public class InfoCaptureFrame extends BaseFrame {
    protected CaptureTextArea outputArea;
    protected ResponseReader initPcfgPort = new ResponseReader(this, "INITPCFG", true);
    protected ResponseReader initElogPort = new ResponseReader(this, "INITELOG", true);
    protected JMenuBar menuBar;
    public boolean unsaved = false;
    public boolean errorLogCleared = false;
    private int maxBufferSize;
    private BufferFullDialog flushTimer = null;
    private boolean dataPending = false;

    public InfoCaptureFrame(Frame frame, PrinterSession device) {
        super(frame, device, "com.dalvivik.pma.resources.ConfigPrint");
        String title = messages.getString("Title");
        setTitle(new StringBuffer().append(title).append(" [").append(device.getSessionName()).append("]").toString());
        try {
            this.maxBufferSize = Integer.parseInt(System.getProperty("INFOCAP_BUF_SIZE", "200000"));
        } catch (NumberFormatException e) {
            this.maxBufferSize = 200000;
        }
    }

    public boolean build() {
        this.outputArea = new CaptureTextArea();
        this.outputArea.setForeground(Color.blue);
        this.outputArea.setEditable(false);
        this.outputArea.setFont(new Font("Courier", Font.PLAIN, 14));
        getContentPane().add(new JScrollPane(this.outputArea));
        String[] names = {"saveas", "print", "clear", "close", "current", "factory", "powerup", "allconfigs", "config1", "config2", "config3", "config4", "config5", "config6", "config7", "config8", "allerrors", "clearerrors", "filesystem"};
        String[] namesP7 = {"saveas", "print", "clear", "close", "currentshort", "currentlong", "factory", "powerup", "allconfigs", "config1", "config2", "config3", "config4", "config5", "config6", "config7", "config8", "allerrors", "clearerrors", "filesystem"};
        String[] actionNames = (this.device.getPrinterType() == 8 || this.device.getPrinterType() == 7) ? namesP7 : names;
        for (int i = 0; i < actionNames.length; i++) {
            AbstractAction a = new CaptureMenuAction(this, this, actionNames[i]);
            messages.putAction(a.getValue("Name"), a);
        }
        if (this.device.getPrinterType() == 8 || this.device.getPrinterType() == 7) {
            this.menuBar = messages.buildMenuBar("menubar_p7");
        } else {
            this.menuBar = messages.buildDefaultMenuBar();
        }
        setJMenuBar(this.menuBar);
        WindowLocator.placeWindow(ownerFrame, this);
        this.initPcfgPort.start();
        this.initElogPort.start();
        setVisible(true);
        return true;
    }

    static class CaptureMenuAction extends AbstractAction {
        JFrame frame;
        private final InfoCaptureFrame owner;

        public CaptureMenuAction(InfoCaptureFrame owner, JFrame frame, String name) {
            super(name);
            this.owner = owner;
            this.frame = frame;
        }

        public void actionPerformed(ActionEvent event) {
            event.getSource();
            String action = getValue("Name").toString();
            if (action.equals("saveas")) {
                this.owner.saveToFile();
            } else if (action.equals("print")) {
                PrintSender.printText(this.frame, this.owner.outputArea.getText());
            } else if (action.equals("clear")) {
                this.owner.outputArea.setText("");
                this.owner.unsaved = false;
            } else if (action.equals("close")) {
                this.owner.confirmClose();
            } else if (action.equals("clearerrors")) {
                this.owner.clearErrorLog();
            } else {
                this.owner.outputArea.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                if (this.owner.device.getPrinterType() == 8 || this.owner.device.getPrinterType() == 7) {
                    if (action.equals("currentshort")) {
                        this.owner.device.sendStringRaw("\u0005A", false);
                    } else if (action.equals("currentlong")) {
                        this.owner.device.sendStringRaw("\u0005B", false);
                    } else if (action.equals("factory")) {
                        this.owner.device.sendStringRaw("\u0005C", false);
                    } else if (action.equals("powerup")) {
                        this.owner.device.sendStringRaw("\u0005D", false);
                    } else if (action.equals("allconfigs")) {
                        this.owner.device.sendStringRaw("\u0005E", false);
                    } else if (action.equals("config1")) {
                        this.owner.device.sendStringRaw("\u0005F", false);
                    } else if (action.equals("config2")) {
                        this.owner.device.sendStringRaw("\u0005G", false);
                    } else if (action.equals("config3")) {
                        this.owner.device.sendStringRaw("\u0005H", false);
                    } else if (action.equals("config4")) {
                        this.owner.device.sendStringRaw("\u0005I", false);
                    } else if (action.equals("config5")) {
                        this.owner.device.sendStringRaw("\u0005J", false);
                    } else if (action.equals("config6")) {
                        this.owner.device.sendStringRaw("\u0005K", false);
                    } else if (action.equals("config7")) {
                        this.owner.device.sendStringRaw("\u0005L", false);
                    } else if (action.equals("config8")) {
                        this.owner.device.sendStringRaw("\u0005M", false);
                    } else if (action.equals("allerrors")) {
                        this.owner.device.sendStringRaw("\u0007A", false);
                    } else if (action.equals("filesystem")) {
                        this.owner.device.sendStringRaw("\u0012A", false);
                    } else {
                        JOptionPane.showMessageDialog(this.frame, new StringBuffer().append("No action defined yet for ").append(action).toString(), "Message", JOptionPane.INFORMATION_MESSAGE);
                    }
                } else if (action.equals("current")) {
                    this.owner.device.sendStringRaw("\u0005A", false);
                } else if (action.equals("factory")) {
                    this.owner.device.sendStringRaw("\u0005B", false);
                } else if (action.equals("powerup")) {
                    this.owner.device.sendStringRaw("\u0005C", false);
                } else if (action.equals("allconfigs")) {
                    this.owner.device.sendStringRaw("\u0005D", false);
                } else if (action.equals("config1")) {
                    this.owner.device.sendStringRaw("\u0005E", false);
                } else if (action.equals("config2")) {
                    this.owner.device.sendStringRaw("\u0005F", false);
                } else if (action.equals("config3")) {
                    this.owner.device.sendStringRaw("\u0005G", false);
                } else if (action.equals("config4")) {
                    this.owner.device.sendStringRaw("\u0005H", false);
                } else if (action.equals("config5")) {
                    this.owner.device.sendStringRaw("\u0005I", false);
                } else if (action.equals("config6")) {
                    this.owner.device.sendStringRaw("\u0005J", false);
                } else if (action.equals("config7")) {
                    this.owner.device.sendStringRaw("\u0005K", false);
                } else if (action.equals("config8")) {
                    this.owner.device.sendStringRaw("\u0005L", false);
                } else if (action.equals("allerrors")) {
                    this.owner.device.sendStringRaw("\u0007A", false);
                } else if (action.equals("filesystem")) {
                    this.owner.device.sendStringRaw("\u0012A", false);
                } else {
                    JOptionPane.showMessageDialog(this.frame, new StringBuffer().append("No action defined yet for ").append(action).toString(), "Message", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        }
    }

    protected boolean confirmDiscard(boolean allowCancel) {
        boolean result = false;
        if (this.unsaved) {
            switch (JOptionPane.showConfirmDialog(this, messages.getMessage("saveFirst"), messages.getTitle("question"), allowCancel ? 1 : 0)) {
                case 0:
                    saveToFile();
                    if (this.unsaved) {
                        result = true;
                        break;
                    }
                    break;
                case 1:
                    this.unsaved = false;
                    break;
                default:
                    result = true;
                    break;
            }
        }
        return result;
    }

    public void dispose() {
        super.dispose();
        this.initPcfgPort.cancel();
        this.initPcfgPort = null;
        this.initElogPort.cancel();
        this.initElogPort = null;
    }

    protected void confirmClose() {
        if (!confirmDiscard(true)) {
            super.requestClose();
        }
    }

    public void requestClose() {
        confirmDiscard(false);
        super.requestClose();
    }

    protected void processWindowEvent(WindowEvent event) {
        if (event.getID() == 201) {
            confirmClose();
        } else {
            super.processWindowEvent(event);
        }
    }

    void saveToFile() {
        FileChooserDialog c = new FileChooserDialog("txt", "Information Capture File");
        c.setFileSelectionMode(0);
        int returnVal = c.showSaveDialog(this);
        File report = c.getSelectedFile();
        if (returnVal == 0 && report != null) {
            try {
                FileOutputStream out = new FileOutputStream(report.getPath());
                out.write(this.outputArea.getText().getBytes());
                out.close();
                this.unsaved = false;
            } catch (IOException e) {
                System.out.println(e);
                JOptionPane.showMessageDialog(this, e.toString(), messages.getTitle("error"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    void clearErrorLog() {
        if (this.device.isReady()) {
            if (JOptionPane.showConfirmDialog(this, messages.getMessage("sureToClearErrorLog"), messages.getTitle("question"), 1) == 0) {
                this.outputArea.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                this.device.sendStringRaw(new String("\u0007B"), false);
                this.errorLogCleared = true;
            }
        } else {
            JOptionPane.showMessageDialog(this, messages.getMessage("supervisorAccessRequired"), messages.getTitle("error"), JOptionPane.ERROR_MESSAGE);
        }
    }

    public void markClosed(String cmd) {
        String msg;
        if (!this.dataPending) {
            if (this.errorLogCleared) {
                msg = messages.getMessage("errorLogCleared");
                this.errorLogCleared = false;
            } else {
                msg = messages.getMessage("noDataCaptured");
            }
            JOptionPane.showMessageDialog(this, msg, messages.getTitle("information"), JOptionPane.INFORMATION_MESSAGE);
        }
        this.outputArea.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        if (this.flushTimer != null) {
            this.flushTimer.showFlushComplete();
            this.flushTimer = null;
        }
        dataPending = false;
    }

    public void appendData(String cmd, byte[] message) {
        if (message.length > 0) {
            int maxWrite = this.maxBufferSize - this.outputArea.getText().length();
            if (maxWrite >= message.length) {
                if (this.outputArea.getText().length() == 0 && message[0] == 10) {
                    this.outputArea.append(new String(message, 1, message.length - 1));
                } else {
                    this.outputArea.append(new String(message));
                }
            } else {
                this.outputArea.append(new String(message, 0, maxWrite));
            }
            this.outputArea.setCaretPosition(this.outputArea.getText().length());
            dataPending = true;
            this.unsaved = true;
            if (this.outputArea.getText().length() >= this.maxBufferSize && this.flushTimer == null) {
                this.flushTimer = new BufferFullDialog();
                this.flushTimer.buildDialog(this);
                this.flushTimer.start();
            }
        }
    }

    public PrinterSession getDevice() {
        return this.device;
    }

    public int getFrameType() {
        return 4;
    }

    public int getComponentId() {
        return getFrameType();
    }
}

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
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import com.dalvivik.pma.config.PrinterConnection;
import com.dalvivik.pma.ctrlport.ControlPortHandler;
import com.dalvivik.pma.registry.ComponentRegistry;
import com.dalvivik.pma.util.FileChooser;

public class InfoCaptureFrame extends BaseDialog {

    protected OutputTextArea outputArea;
    protected ControlPortHandler initPcfgPort = new ControlPortHandler(this, "INITPCFG", true);
    protected ControlPortHandler initElogPort = new ControlPortHandler(this, "INITELOG", true);
    protected JMenuBar menuBar;
    public boolean hasUnsavedData = false;
    public boolean errorLogCleared = false;
    private int bufferSize;
    private BufferFlusher bufferFlusher = null;
    private boolean newDataArrived = false;

    public InfoCaptureFrame(Frame frame, PrinterConnection printerHost) {

        super(frame,
                printerHost,
                "com.dalvivik.pma.resources.ConfigPrint");

        String appName = resourceMenus.getString("Title");
        this.setTitle(appName + " [" + printerHost.getDisplayName() + "]");

        try {
            String size = System.getProperty("INFOCAP_BUF_SIZE", "200000");
            bufferSize = Integer.parseInt(size);
        } catch (NumberFormatException ex) {
            bufferSize = 200000;
        }

    }

    public boolean initUi() {
        this.outputArea = new OutputTextArea();
        outputArea.setForeground(Color.blue);
        outputArea.setEditable(false);
        outputArea.setFont(new Font("Courier", Font.PLAIN, 14));
        this.getContentPane().add(new JScrollPane(outputArea));

        String[] configNames = {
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

        String[] infoNames2 = {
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

        String[] cfgInfoNames = null;
        if (printer.getInterpreterMode() == 8 || printer.getInterpreterMode() == 7) {
            cfgInfoNames = infoNames2;
        } else {
            cfgInfoNames = configNames;
        }

        for (int i = 0; i < cfgInfoNames.length; i++) {
            AbstractAction action = new MenuAction(this, this, cfgInfoNames[i]);
            resourceMenus.register(action.getValue(Action.NAME), action);
        }

        if (printer.getInterpreterMode() == 8 || printer.getInterpreterMode() == 7) {
            menuBar = resourceMenus.getMenuBar("menubar_p7");
        } else {
            menuBar = resourceMenus.getDefaultMenuBar(); // Then get registered menubar
        }

        this.setJMenuBar(menuBar);

        ComponentRegistry.register(registryKey, this);

        initPcfgPort.start();
        initElogPort.start();

        this.setVisible(true);

        return true;
    }

    /**
     * Check if user wants to save his data before proceeding.
     *
     * @param askToSave If true, also offer a Cancel choice
     * @return true if the operation should be cancelled
     */
    protected boolean confirmDiscardChanges(boolean askToSave) {
        boolean cancel = false;

        if (hasUnsavedData) {
            int optionType = askToSave ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION;
            int answer = JOptionPane.showConfirmDialog(this, resourceMenus.getMessage("saveFirst"),
                    resourceMenus.getTitle("question"),
                    optionType);

            switch (answer) {
                case JOptionPane.YES_OPTION:
                    saveCapturedToFile();
                    if (hasUnsavedData) {
                        // can't save to a file for some reason
                        cancel = true;
                    }
                    break;
                case JOptionPane.NO_OPTION:
                    hasUnsavedData = false;
                    break;
                case JOptionPane.CANCEL_OPTION:
                case JOptionPane.CLOSED_OPTION:
                    cancel = true;
                    break;
            }
        }

        return cancel;
    }

    public void dispose() {
        super.dispose();

        // shutdown control port handlers
        initPcfgPort.shutdown();
        initPcfgPort = null;

        initElogPort.shutdown();
        initElogPort = null;
    }

    protected void requestClose() {
        // Check if user want to save his data before proceeding.
        boolean cancel = confirmDiscardChanges(true);

        if (!cancel) {
            super.close();
        }
    }

    public void close() {
        // Check if user want to save his data before proceeding.
        confirmDiscardChanges(false);

        super.close();
    }

    protected void processWindowEvent(WindowEvent e) {
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            requestClose();
        } else {
            super.processWindowEvent(e);
        }
    }

    void saveCapturedToFile() {
        FileChooser fChooser = new FileChooser("txt", "Information Capture File");
        fChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        int status = fChooser.showSaveDialog(this);
        File selectedFile = fChooser.getSelectedFile();

        if (status == JFileChooser.APPROVE_OPTION && selectedFile != null) {

            try {

                FileOutputStream fos = new FileOutputStream(selectedFile.getPath());
                fos.write(outputArea.getText().getBytes());
                fos.close();

                hasUnsavedData = false;

            } catch (IOException ioe) {
                System.out.println(ioe);
                JOptionPane.showMessageDialog(this, ioe.toString(),
                        resourceMenus.getTitle("error"),
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    void clearErrorLog() {
        // send command to clear the error log
        if (printer.hasSupervisorAccess()) {
            if (JOptionPane.showConfirmDialog(this, resourceMenus.getMessage("sureToClearErrorLog"),
                    resourceMenus.getTitle("question"),
                    JOptionPane.YES_NO_CANCEL_OPTION)
                    == JOptionPane.YES_OPTION) {

                outputArea.setCursor(new Cursor(Cursor.WAIT_CURSOR));

                printer.sendCommand(new String("\u0007B"), false);

                // remember that the clear command was sent.
                errorLogCleared = true;
            }
        } else {
            JOptionPane.showMessageDialog(this,
                    resourceMenus.getMessage("supervisorAccessRequired"),
                    resourceMenus.getTitle("error"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    public void finishCapture(String channel) {
        String displayMsg = null;
        int mode = JOptionPane.INFORMATION_MESSAGE;

        // check if any data was received from the printer hence the capture
        if (!newDataArrived) {
            if (errorLogCleared) {
                displayMsg = resourceMenus.getMessage("errorLogCleared");
                errorLogCleared = false;
            } else {
                displayMsg = resourceMenus.getMessage("noDataCaptured");
            }

            JOptionPane.showMessageDialog(this, displayMsg,
                    resourceMenus.getTitle("information"),
                    mode);
        }

        // reset our mouse cursor
        outputArea.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

        if (bufferFlusher != null) {
            bufferFlusher.cancel();
            bufferFlusher = null;
        }
        newDataArrived = false;
    }

    // appends received data, up to bufferSize characters
    public void appendData(String channel, byte[] bytes) {

        if (bytes.length > 0) {

            int buflimit = bufferSize - outputArea.getText().length();
            if (buflimit >= bytes.length) {
                if (outputArea.getText().length() == 0 && bytes[0] == '\n') {
                    // skip the initial LF.
                    outputArea.append(new String(bytes, 1, bytes.length - 1));
                } else {
                    outputArea.append(new String(bytes));
                }
            } else {
                outputArea.append(new String(bytes, 0, buflimit));
            }
            outputArea.setCaretPosition(outputArea.getText().length());
            newDataArrived = true;
            hasUnsavedData = true;

            if (outputArea.getText().length() >= bufferSize && bufferFlusher == null) {
                bufferFlusher = new BufferFlusher();
                bufferFlusher.attach(this);
                bufferFlusher.start();
            }
        }
    }

    public PrinterConnection getPrinter() {
        return printer;
    }

    public int getPanelType() {
        return 4;
    }

    static class MenuAction extends AbstractAction {

        JFrame frame;
        private final InfoCaptureFrame owner;

        public MenuAction(InfoCaptureFrame adaptee, JFrame frame, String label) {
            super(label);
            this.owner = adaptee;
            this.frame = frame;
        }

        public void actionPerformed(ActionEvent e) {
            e.getSource();
            String source_name = getValue(Action.NAME).toString();

            if (source_name.equals("saveas")) {
                // open a file dialog.
                owner.saveCapturedToFile();

            } else if (source_name.equals("print")) {

                TextPrinter.print(frame, owner.outputArea.getText());

            } else if (source_name.equals("clear")) {
                owner.outputArea.setText("");
                owner.hasUnsavedData = false;

            } else if (source_name.equals("close")) {
                owner.requestClose();

            } else if (source_name.equals("clearerrors")) {
                owner.clearErrorLog();
            } else {
                // Use cursor to indicate waiting for data
                owner.outputArea.setCursor(new Cursor(Cursor.WAIT_CURSOR));

                if (owner.printer.getInterpreterMode() == 8 || owner.printer.getInterpreterMode() == 7) {
                    if (source_name.equals("currentshort")) {
                        owner.printer.sendCommand("\u0005A", false);

                    } else if (source_name.equals("currentlong")) {
                        owner.printer.sendCommand("\u0005B", false);

                    } else if (source_name.equals("factory")) {
                        owner.printer.sendCommand("\u0005C", false);

                    } else if (source_name.equals("powerup")) {
                        owner.printer.sendCommand("\u0005D", false);

                    } else if (source_name.equals("allconfigs")) {
                        owner.printer.sendCommand("\u0005E", false);

                    } else if (source_name.equals("config1")) {
                        owner.printer.sendCommand("\u0005F", false);

                    } else if (source_name.equals("config2")) {
                        owner.printer.sendCommand("\u0005G", false);

                    } else if (source_name.equals("config3")) {
                        owner.printer.sendCommand("\u0005H", false);

                    } else if (source_name.equals("config4")) {
                        owner.printer.sendCommand("\u0005I", false);

                    } else if (source_name.equals("config5")) {
                        owner.printer.sendCommand("\u0005J", false);

                    } else if (source_name.equals("config6")) {
                        owner.printer.sendCommand("\u0005K", false);

                    } else if (source_name.equals("config7")) {
                        owner.printer.sendCommand("\u0005L", false);

                    } else if (source_name.equals("config8")) {
                        owner.printer.sendCommand("\u0005M", false);

                    } else if (source_name.equals("allerrors")) {
                        owner.printer.sendCommand("\u0007A", false);

                    } else if (source_name.equals("filesystem")) {
                        owner.printer.sendCommand("\u0012A", false);

                    } else {
                        JOptionPane.showMessageDialog(frame, "No action defined yet for " + source_name, "Message", JOptionPane.INFORMATION_MESSAGE);
                    }
                } else {
                    if (source_name.equals("current")) {
                        owner.printer.sendCommand("\u0005A", false);

                    } else if (source_name.equals("factory")) {
                        owner.printer.sendCommand("\u0005B", false);

                    } else if (source_name.equals("powerup")) {
                        owner.printer.sendCommand("\u0005C", false);

                    } else if (source_name.equals("allconfigs")) {
                        owner.printer.sendCommand("\u0005D", false);

                    } else if (source_name.equals("config1")) {
                        owner.printer.sendCommand("\u0005E", false);

                    } else if (source_name.equals("config2")) {
                        owner.printer.sendCommand("\u0005F", false);

                    } else if (source_name.equals("config3")) {
                        owner.printer.sendCommand("\u0005G", false);

                    } else if (source_name.equals("config4")) {
                        owner.printer.sendCommand("\u0005H", false);

                    } else if (source_name.equals("config5")) {
                        owner.printer.sendCommand("\u0005I", false);

                    } else if (source_name.equals("config6")) {
                        owner.printer.sendCommand("\u0005J", false);

                    } else if (source_name.equals("config7")) {
                        owner.printer.sendCommand("\u0005K", false);

                    } else if (source_name.equals("config8")) {
                        owner.printer.sendCommand("\u0005L", false);

                    } else if (source_name.equals("allerrors")) {
                        owner.printer.sendCommand("\u0007A", false);

                    } else if (source_name.equals("filesystem")) {
                        owner.printer.sendCommand("\u0012A", false);

                    } else {
                        JOptionPane.showMessageDialog(frame, "No action defined yet for " + source_name, "Message", JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            }
        }
    }

}

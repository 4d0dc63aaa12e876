/*
 * Builds a Swing window where the user enters a host, an OID and a community, then runs single
 * SNMP gets or subtree walks through PrinterSnmpProbe and collects the results in a read-only text
 * area. A CommandButton press copies the three fields into the frame's session fields. A get
 * appends its result directly, while a walk starts a WalkThread whose probe reports each further
 * value back through update. The dirty flag is set by gets and walks and cleared by Clear, a
 * successful save or a No answer. confirmDiscard reads it so that closeWindow can refuse to close.
 * Menu actions route open, save, print and close to the matching methods.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.util.ExtensionFileChooser;
import com.dalvivik.pma.util.ResourceUiFactory;

/*
 Description:
 This class defines the graphical look for the SNMP Browser Frame
 */
public class SnmpWalkFrame extends JFrame implements Observer {

    /**
     * Shared by every instance and replaced by each constructor call; every label, title, message,
     * menu and action comes from it, so the constructor's resource load must succeed before
     * buildLayout runs.
     */
    static ResourceUiFactory messages = null;

    protected JMenuBar menuBar;

    JTextField addressField;
    JTextField oidField;
    JTextField communityField;

    CommandButton getButton;
    CommandButton walkButton;
    CommandButton clearButton;
    JTextArea outputArea;

    // Window Session data
    String ipAddress;
    /**
     * Written by each non-Clear button press and read by WalkThread.run when it starts its walk,
     * so the walk uses whatever the latest press stored.
     */
    String oid;
    String community;

    // flag to keep track if we have modified, added, or deleted any info
    // if we have then we should probably ask if we should save before quiting
    boolean dirty = false;

    /**
     * The window is made visible during construction, centered on parentFrame; ip must not be null
     * because its length is read.
     */
    public SnmpWalkFrame(JFrame parentFrame, String ip) {
        super();

        ipAddress = ip;

        try {
            messages = new ResourceUiFactory('e', "com.dalvivik.pma.resources.Snmp");
        } catch (Exception e) {
            System.out.println("Exception in construct SnmpWalkFrame(),\n\n" + e.toString());
        }

        if (ip.length() == 0) {
            messages.getLabel("ipDefault");
        }

        // With the default close disabled, the window closes only through closeWindow, so unsaved
        // output can keep it open.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE); // override default close operation (as defined in JFrame)

        buildLayout();
        DialogPlacer.centerOnParent(parentFrame, this);
        setVisible(true);

        addWindowListener(new WindowCloseListener());
    }

    /**
     * Lays out one row of three label and field pairs above a row of three equal-width buttons,
     * all placed in the frame's NORTH area.
     */
    void buildInputPanel() {
        JPanel inputPanel = new JPanel(new GridBagLayout());
        JPanel subPanel = new JPanel(new GridBagLayout());
        JPanel buttonPanel = new JPanel(new GridLayout(1, 3, 5, 10));

        JLabel addressLabel = new JLabel(messages.getLabel("ip") + ":");
        JLabel oidLabel = new JLabel(messages.getLabel("oid") + ":");
        JLabel communityLabel = new JLabel(messages.getLabel("community") + ":");
        addressField = new JTextField(ipAddress);
        oidField = new JTextField(messages.getLabel("oidDefault"));
        communityField = new JTextField(messages.getLabel("communityDefault"));
        // Each button's action command is its localized label, and mousePressed compares it with
        // the literals Clear, Get and Walk. A label other than those three still runs the host
        // check and the isFeatureEnabled call, but neither a get nor a walk.
        getButton = new CommandButton(this, messages.getLabel("getButton"));
        walkButton = new CommandButton(this, messages.getLabel("walkButton"));
        clearButton = new CommandButton(this, messages.getLabel("clearButton"));

        Insets i = new Insets(11, 0, 0, 0);
        // Labels are given zero weight and no fill while fields get weight 1.0 and horizontal
        // fill, so extra width goes to the three fields; only the last field has a right inset of
        // 12.
        subPanel.add(addressLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, i, 0, 0));
        i = new Insets(11, 12, 0, 0);
        subPanel.add(addressField, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, i, 0, 0));
        subPanel.add(oidLabel, new GridBagConstraintsCreator(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, i, 0, 0));
        subPanel.add(oidField, new GridBagConstraintsCreator(3, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, i, 0, 0));
        subPanel.add(communityLabel, new GridBagConstraintsCreator(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, i, 0, 0));
        i = new Insets(11, 12, 0, 12);
        subPanel.add(communityField, new GridBagConstraintsCreator(5, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, i, 0, 0));

        // Build button panel
        buttonPanel.add(getButton);
        buttonPanel.add(walkButton);
        buttonPanel.add(clearButton);

        i = new Insets(11, 12, 0, 0);
        inputPanel.add(subPanel, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, i, 0, 0));
        i = new Insets(11, 12, 11, 0);
        inputPanel.add(buttonPanel, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, i, 0, 0));

        inputPanel.setBorder(BorderFactory.createEtchedBorder());
        this.getContentPane().add(inputPanel, BorderLayout.NORTH);
    }

    void buildLayout() {
        // Each name becomes a MenuActionHandler registered with messages under its Action.NAME
        // before createMenuBar is called, and the same name selects the branch in actionPerformed.
        String[] menuNames = {"open", "save", "print", "close"};

        // Create actions for menus and tool bars.
        for (int i = 0; i < menuNames.length; i++) {
            AbstractAction action;
            action = new MenuActionHandler(menuNames[i]);
            messages.putAction(action.getValue(Action.NAME), action);
        }

        getContentPane().setLayout(new BorderLayout());

        // Add menubar to frame.
        menuBar = messages.createMenuBar("snmpBrowserMenubar");
        setJMenuBar(menuBar);

        // Build upper panel
        buildInputPanel();

        // Create scrolling output TextArea and build center panel
        outputArea = new JTextArea();
        // The area is made read-only, so every place that empties it must briefly re-enable
        // editing, because cut does nothing on a non-editable text component.
        outputArea.setRows(15);
        JScrollPane outputScrollPane = new JScrollPane(outputArea);
        outputScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        outputArea.setEditable(false);
        this.getContentPane().add(outputScrollPane, BorderLayout.CENTER);

        this.setTitle(messages.getTitle("snmpBrowser"));

    }

    /*********************************************
     * Confirm Discard
     *
     * @param cancellable true if they can cancel out
     * @return true if they hit cancel OR if save fails
     *********************************************/
    protected boolean confirmDiscard(boolean cancellable) {
        // Returns true when closing must stop. Not dirty gives false with no dialog. Yes runs
        // saveOutput; if the chooser is cancelled or writing fails, dirty stays set and the result
        // is true. No clears dirty and gives false. Cancel or dismissing the dialog falls to the
        // default and gives true, even when only Yes and No are offered.
        boolean returnValue = false;

        if (dirty) {

            int optiontype = cancellable
                    ? JOptionPane.YES_NO_CANCEL_OPTION
                    : JOptionPane.YES_NO_OPTION;

            int n = JOptionPane.showConfirmDialog(this,
                    messages.getMessage("saveFirst"),
                    messages.getTitle("question"),
                    optiontype);
            switch (n) {
                case JOptionPane.YES_OPTION:
                    saveOutput();
                    if (dirty) {
                        returnValue = true;
                    }
                    break;
                case JOptionPane.NO_OPTION:
                    dirty = false; // they don't want to save, so the user selected No and we're clean
                    break;
                default: // they hit cancel
                    returnValue = true;
                    break;
            }
        }

        return returnValue;
    }

    /**
     * Writes the whole output as one serialized String through ObjectOutputStream, not as plain
     * text, which is the form openOutput reads back. dirty is cleared only after the write and
     * close succeed; an IOException is printed and leaves dirty set.
     */
    void saveOutput() {
        ExtensionFileChooser fc = new ExtensionFileChooser();
        fc.setFileSelectionMode(ExtensionFileChooser.FILES_ONLY);
        int returnVal = fc.showSaveDialog(this);
        File writeFile = fc.getSelectedFile();
        if (returnVal == ExtensionFileChooser.APPROVE_OPTION && writeFile != null) {
            try {
                FileOutputStream fos = new FileOutputStream(writeFile.getPath());
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(outputArea.getText());
                oos.flush();
                oos.close();
                dirty = false;
            } catch (IOException ioe) {
                System.out.println(ioe);
            }
        }
    }

    void openOutput() {
        ExtensionFileChooser fc = new ExtensionFileChooser();
        fc.setFileSelectionMode(ExtensionFileChooser.FILES_ONLY);
        int returnVal = fc.showOpenDialog(this);
        File readFile = fc.getSelectedFile();
        if (returnVal == ExtensionFileChooser.APPROVE_OPTION && readFile != null) {
            try {
                FileInputStream fis = new FileInputStream(readFile.getPath());
                // The ObjectInputStream is built before the area is cleared, so a file without a
                // serialization header fails with the old text intact. A failure in readObject,
                // including a non-String object, comes after clearing and leaves the area empty.
                ObjectInputStream ois = new ObjectInputStream(fis);
                outputArea.setEditable(true);
                // Cut also places the removed text on the system clipboard; opening a file leaves
                // dirty unchanged.
                outputArea.selectAll();
                outputArea.cut();
                outputArea.setEditable(false);
                outputArea.append((String) ois.readObject());
                ois.close();

            } catch (Exception ioe) {
                System.out.println(ioe);
            }
        }
    }

    void printOutput() {
        PrintSender.printText( this, outputArea.getText() );
    }

    void closeWindow() {
        if (!confirmDiscard(true)) {
            setVisible(false);
            dispose();
        }
    }

    /*************************************************
     * Observer - Update function
     *************************************************/
    public void update(Observable o, Object arg) {
        // Only notifications from a PrinterSnmpProbe are shown, each argument cast to String and
        // written on its own line; during a walk these come from the probe that WalkThread
        // registers.
        if (o instanceof PrinterSnmpProbe) {
            outputArea.append((String) arg + "\n");

        }
    }

    /**
     * Commands run from ButtonMouseListener on mouse press rather than from an action listener, so
     * activating the button from the keyboard fires no command.
     */
    class CommandButton extends JButton {

        public CommandButton(SnmpWalkFrame frame, String buttonLabel) {
            owner = frame;
            this.setText(buttonLabel);
            this.setActionCommand(buttonLabel);
            this.addMouseListener(new ButtonMouseListener(frame));
        }
        SnmpWalkFrame owner;

        class ButtonMouseListener extends MouseAdapter implements MouseListener {

            SnmpWalkFrame owner;

            public ButtonMouseListener(SnmpWalkFrame frame) {
                owner = frame;
            }

            /**
             * Shows a warning dialog with no parent window, whose only choice is the localized
             * cancel label.
             */
            void showError(String pError) {
                JOptionPane.showOptionDialog(null, pError, messages.getTitle("errorWindow"),
                        JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
                        new Object[]{messages.getLabel("cancel")}, messages.getLabel("cancel"));
            }

            /**
             * Returns false after showing pMsg for an empty host, or for one that
             * InetAddress.getByName can neither parse as an address nor resolve as a name. A name
             * lookup runs on the calling thread, which here is the mouse event's thread.
             */
            boolean checkHost(String pHost, String pMsg) {
                if (0 == pHost.length()) {
                    showError(pMsg);
                    return false;
                }
                try {
                    InetAddress.getByName(pHost);
                } catch (UnknownHostException e) {
                    showError(pMsg);
                    return false;
                }
                return true;
            }

            public void mousePressed(MouseEvent event) {
                String cmd = CommandButton.this.getActionCommand();
                if (cmd.equals("Clear")) {
                    dirty = false;
                    outputArea.setEditable(true);
                    outputArea.selectAll();
                    outputArea.cut();
                    outputArea.setEditable(false);
                } else {
                    // Every press other than Clear stores the fields into the frame's session
                    // fields before validating, so even a rejected host replaces the stored
                    // ipAddress.
                    ipAddress = addressField.getText();
                    if (!checkHost(ipAddress, messages.getMessage("invalidIP"))) {
                        return;
                    }

                    //Get OID which we use for both get and walk
                    oid = oidField.getText();
                    community = communityField.getText();
                    //Call PrinterSnmpProbe Class to do get or walk
                    PrinterSnmpProbe probe = new PrinterSnmpProbe();
                    // A fresh probe is created per press, and the isFeatureEnabled result is
                    // passed as the last argument to both the get and the walk.
                    boolean v2 = probe.isFeatureEnabled(ipAddress, community);

                    if (cmd.equals("Get")) {
                        dirty = true;
                        outputArea.append(probe.getSingleValue("", ipAddress, community, oid, v2));
                        outputArea.append("\n");
                    } else if (cmd.equals("Walk")) {
                        dirty = true;
                        // The walk first shows the starting OID's own value as oid=value, then
                        // hands the subtree to a WalkThread, so mousePressed returns while the
                        // walk is still running.
                        outputArea.append(oid + "=" + probe.getSingleValue("", ipAddress, community, oid, v2));
                        outputArea.append("\n");
                        WalkThread walker = new WalkThread(owner, v2);
                        walker.start();
                    }
                }
            }

            class WalkThread extends Thread {

                SnmpWalkFrame owner;
                boolean v2 = false;

                public WalkThread(SnmpWalkFrame frame, boolean v2) {
                    owner = frame;
                    this.v2 = v2;
                }

                /**
                 * The frame is added as observer before the walk and removed afterwards, so only
                 * values reported while walkSubtree runs reach update.
                 */
                public void run() {
                    PrinterSnmpProbe probe = new PrinterSnmpProbe();
                    probe.addObserver(owner);
                    probe.walkSubtree("", ipAddress, community, oid, v2);
                    probe.deleteObserver(owner);
                }
            }
        }
    }

    class MenuActionHandler extends AbstractAction {

        public MenuActionHandler(String actionName) {
            super(actionName);
        }

        /**
         * Dispatches on the name given at construction, read back through the Name key that
         * Action.NAME denotes; any name other than the four does nothing.
         */
        public void actionPerformed(ActionEvent e) {
            Object object;
            object = e.getSource();

            String btnCmd = getValue("Name").toString();
            if (btnCmd.equals("close")) {
                closeWindow();
            } else if (btnCmd.equals("save")) {
                saveOutput();
            } else if (btnCmd.equals("open")) {
                openOutput();
            } else if (btnCmd.equals("print")) {
                printOutput();
            }
        }
    }

    class WindowCloseListener extends WindowAdapter {

        /**
         * Because default closing is disabled, this is the route by which the title-bar close
         * reaches closeWindow and its save prompt.
         */
        public void windowClosing(WindowEvent e) {
            closeWindow();
        }
    }
}

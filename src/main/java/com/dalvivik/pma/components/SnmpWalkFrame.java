package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.util.FileHandler;
import com.dalvivik.pma.util.ResourceHandler;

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
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * This is the component that presents the snmpWalk information (GET and WALK).
 * The oids, community string, and ip address of the printer are entered, and the
 * information is presented in a scrollable text area. The text area information
 * cannot be modified; however, it can be printed, saved, loaded into the text area,
 * or cleared completely.<p>
 *
 * This frame uses the observer pattern. <br>
 *
 * The observers of "SnmpQuery" are informed when new data arrives. The status on
 * the query can be gleaned from this event. <p>
 *
 */
@SuppressWarnings("serial")
public class SnmpWalkFrame extends JFrame implements Observer {
    static ResourceHandler resources = null;
    protected JMenuBar menuBar;
    JTextField ipTextField;
    JTextField oidTextField;
    JTextField communityTextField;
    SnmpWalkButton getButton;
    SnmpWalkButton walkButton;
    SnmpWalkButton clearButton;
    JTextArea display;

    String ipString;
    String oidString;
    String communityString;

    boolean saveNeeded = false;

    /**
     * Constructor.
     *
     * @param ipString the memorized printer IP address.
     */
    public SnmpWalkFrame(JFrame parent,
                         String ipString) {
        this.ipString = ipString;

        try {
            resources = new ResourceHandler('e', "com.dalvivik.pma.resources.Snmp");
        } catch (Exception e) {
            System.out.println("Exception in construct SnmpWalkFrame(),\n\n" + e.toString());
        }
        // An empty memorized address falls back to the default address from the resource bundle.
        // If the bundle failed to load above, resources is still null here and this line throws.
        if (ipString.length() == 0) {
            this.ipString = resources.getLabel("ipDefault");
        }
        // Closing is routed through MyListener, which asks whether to save first. The default
        // close operation would skip that question.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        buildFrame();

        // The geometry is set before the frame is shown, so it appears where intended the first
        // time.
        DialogManager.setApplicationGeometry(parent, this);
        this.setVisible(true);

        addWindowListener(new MyListener());


    }//end constructor

    /**
     * Creates the top panel of the GUI.
     */
    void buildTopPanel() {

        JPanel topPanel = new JPanel(new GridBagLayout());
        JPanel pnlInputFields = new JPanel(new GridBagLayout());
        // One row of three buttons, with 5 pixels between columns.
        JPanel pnlButtons = new JPanel(new GridLayout(1, 3, 5, 10));

        JLabel ipLabel = new JLabel(resources.getLabel("ip") + ":");
        JLabel oidLabel = new JLabel(resources.getLabel("oid") + ":");
        JLabel communityLabel = new JLabel(resources.getLabel("community") + ":");


        ipTextField = new JTextField(ipString);
        oidTextField = new JTextField(resources.getLabel("oidDefault"));
        communityTextField = new JTextField(resources.getLabel("communityDefault"));


        getButton = new SnmpWalkButton(this, "getButton");
        walkButton = new SnmpWalkButton(this, "walkButton");
        clearButton = new SnmpWalkButton(this, "clearButton");

        pnlInputFields.add(
            ipLabel,
            new GridBagConstraintsCreator(0, 0, 1, 1,
                                          0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                                          new Insets(11, 0, 0, 0), 0, 0));
        pnlInputFields.add(ipTextField,
                           new GridBagConstraintsCreator(1, 0, 1, 1,
                                                         1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                         new Insets(11, 12, 0, 0), 0, 0));
        pnlInputFields.add(oidLabel,
                           new GridBagConstraintsCreator(2, 0, 1, 1,
                                                         0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                                                         new Insets(11, 12, 0, 0), 0, 0));
        pnlInputFields.add(oidTextField,
                           new GridBagConstraintsCreator(3, 0, 1, 1,
                                                         1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                         new Insets(11, 12, 0, 0), 0, 0));
        pnlInputFields.add(communityLabel,
                           new GridBagConstraintsCreator(4, 0, 1, 1,
                                                         0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                                                         new Insets(11, 12, 0, 0), 0, 0));
        // Only the last field has a right inset of 12, which keeps the row off the panel's right
        // edge.
        pnlInputFields.add(communityTextField,
                           new GridBagConstraintsCreator(5, 0, 1, 1,
                                                         1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                         new Insets(11, 12, 0, 12), 0, 0));

        pnlButtons.add(getButton);
        pnlButtons.add(walkButton);
        pnlButtons.add(clearButton);

        topPanel.add(pnlInputFields,
                     new GridBagConstraintsCreator(0, 0, 1, 1,
                                                   1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                   new Insets(11, 12, 0, 0), 0, 0));
        topPanel.add(pnlButtons,
                     new GridBagConstraintsCreator(0, 1, 1, 1,
                                                   1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                   new Insets(11, 12, 11, 0), 0, 0));

        topPanel.setBorder(BorderFactory.createEtchedBorder());
        getContentPane().add(topPanel, BorderLayout.NORTH);
    }//end buildTopPanel

    /**
    * Utility method to create the GUI.
    */
    void buildFrame() {
        String[] actionKeys = {
                              "open", "save", "print", "close"};

        // The menu actions are registered before createMenubar so the bundle can bind each menu
        // item to its command by name.
        for (int i = 0; i < actionKeys.length; i++) {
            AbstractAction action = new SnmpWalkAction(actionKeys[i]);
            // The action name is the key, for example "save". SnmpWalkAction later compares this
            // same name to decide what to run.
            resources.putCommand(action.getValue(Action.NAME), action);
        }
        getContentPane().setLayout(new BorderLayout());
        menuBar = resources.createMenubar("snmpBrowserMenubar");
        setJMenuBar(menuBar);

        buildTopPanel();

        display = new JTextArea();
        display.setRows(15);
        JScrollPane scrollPane = new JScrollPane(display);
        scrollPane.setVerticalScrollBarPolicy(
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        display.setEditable(false);
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        this.setTitle(resources.getTitle("snmpBrowser"));
    }//end builFrame

    /**
     * Displays a message asking if the data needs to be saved.
     * If save is needed, save data is called. If the calling method
     * wishes the check save routine to be cancelable, a
     * cancel button will be added to the message and the return
     * value of this method can be checked to determine if any
     * action needs to be taken.
     *
     * @return true if user has canceled with respect to the save
     * question. Otherwise false.
     */
    protected boolean checkSave(boolean cancelable) {
        boolean cancelled = false;
        if (saveNeeded) {
            // The Cancel button is offered only when the caller can stop its own action on a true
            // return.
            int optionType = (cancelable) ? JOptionPane.YES_NO_CANCEL_OPTION :
                             JOptionPane.YES_NO_OPTION;
            int result = JOptionPane.showConfirmDialog(this, resources.getMessage("saveFirst"), resources.getTitle("question"), optionType);
            switch (result) {
                case JOptionPane.YES_OPTION:
                    save_actionPerformed();
                    // save_actionPerformed leaves saveNeeded set when the user dismisses the file
                    // dialog or the write throws. In that case the close counts as cancelled, so
                    // unsaved data is not discarded.
                    if (saveNeeded == true) { //if cancelled
                        cancelled = true;
                    }
                    break;
                case JOptionPane.CANCEL_OPTION:
                // Closing the dialog without a choice returns CLOSED_OPTION, which falls into this
                // default branch. It is treated as a cancel even when the dialog was shown as not
                // cancelable.
                default:
                    cancelled = true;
                    break;
                case JOptionPane.NO_OPTION:
                    // Answering No drops the unsaved data. The flag is cleared so the question is
                    // not asked again.
                    saveNeeded = false;
                    break;
            }//end switch
        }//end if
        return (cancelled);
    }//end checkSave

    /**
     * This method is invoked by the SnmpWalkAction listener when the
     * "save" command is invoked.
     */
    void save_actionPerformed() {
        FileHandler filer = new FileHandler();
        filer.setFileSelectionMode(JFileChooser.FILES_ONLY);

        int option = filer.showSaveDialog(this);
        File f = filer.getSelectedFile();

        if (option == JFileChooser.APPROVE_OPTION && f != null) {
            try {
                FileOutputStream fos = new FileOutputStream(f.getPath());
                ObjectOutputStream out = new ObjectOutputStream(fos);
                // The whole display is saved as a single serialized String. open_actionPerformed
                // accepts only this format.
                out.writeObject(display.getText());
                out.flush();
                out.close();
                // The flag is cleared only after the stream is written and closed without error. A
                // failed write keeps it set, which checkSave relies on.
                saveNeeded = false;
            }

            catch (IOException ioe) {
                System.out.println(ioe);
            }
        }
    }//end save_actionPerformed

    /**
     * This method is invoked by the SnmpWalkAction listener when the
     * "open" command is invoked.
     */
    void open_actionPerformed() {
        FileHandler filer = new FileHandler();
        filer.setFileSelectionMode(JFileChooser.FILES_ONLY);

        int option = filer.showOpenDialog(this);
        File f = filer.getSelectedFile();

        if (option == JFileChooser.APPROVE_OPTION && f != null) {

            try {
                FileInputStream fis = new FileInputStream(f.getPath());
                ObjectInputStream in = new ObjectInputStream(fis) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                        // Only java.lang.String may be resolved from a saved file, because the
                        // save path writes a single String with writeObject. Any other class in
                        // the stream fails with InvalidClassException before it is loaded, so a
                        // file holding some other object graph never reaches the display.
                        if (!String.class.getName().equals(desc.getName())) {
                            throw new InvalidClassException(desc.getName(),
                                "Unexpected class in saved data");
                        }
                        return super.resolveClass(desc);
                    }

                    @Override
                    protected Class<?> resolveProxyClass(String[] interfaces)
                        throws IOException, ClassNotFoundException {
                        // Proxy classes are refused outright for the same reason. A saved file
                        // holds one String and never needs a dynamic proxy.
                        throw new InvalidClassException("proxy",
                            "Unexpected class in saved data");
                    }
                };
                // The text area is read-only, so it is made editable just long enough for
                // selectAll and cut to empty it. Note that the cut text goes to the system
                // clipboard. This runs before the file is read, so if readObject later throws, the
                // display is left empty.
                display.setEditable(true);
                display.selectAll();
                display.cut();
                display.setEditable(false);
                // The cast matches the String written in save_actionPerformed. The resolveClass
                // filter above means any other class in the file fails before this cast is
                // reached.
                display.append( (String) in.readObject());
                in.close();
            } catch (Exception e) {
                System.out.println(e);
            }

        }
    }//end open_actionPerformed

    /**
     * This method is invoked by the SnmpWalkAction listener when the
     * "print" command is invoked.
     */
    void print_actionPerformed() {
        PrintModule.print(this, display.getText());
    }//end print_actionPerformed

    /**
     * This method is invoked by the SnmpWalkAction listener when the
     * "close" command is invoked. The checkSave method is invoked
     */
    void close_actionPerformed() {
        // The frame is disposed only when the save question was not cancelled.
        if (!checkSave(true)) {
            this.setVisible(false);
            this.dispose();
        }
    }//end close_actionPerformed

    /**
     * The update method receives the results of the current SNMP query
     * via the observer pattern.
     *
     * @param o the Observable object which provides the query results.
     * @param arg the text of the latest query result.
     */
    public void update(Observable o, Object arg) {
        if (o instanceof SnmpQuery) {
            // send new text to the display text area
            display.append( (String) arg + "\n");
        }
    }//end update

    /**
     * MyListener closes the frame when the window is closing.
     */
    class MyListener
        extends WindowAdapter {
        public void windowClosing(WindowEvent e) {
            close_actionPerformed();
        }
    }//end MyListener

    /**
     * SnmpWalkAction is a listener that processes menubar commands.
     */
    class SnmpWalkAction
        extends AbstractAction {
        public SnmpWalkAction(String text) {
            super(text);
        }

        public void actionPerformed(ActionEvent e) {
            e.getSource();
            // This is the name given to the constructor, so it is always one of open, save, print
            // or close. Any other name would do nothing.
            String act = this.getValue("Name").toString();
            if (act.equals("close")) {
                close_actionPerformed();
            }
            else if (act.equals("save")) {
                save_actionPerformed();
            }
            else if (act.equals("open")) {
                open_actionPerformed();
            }
            else if (act.equals("print")) {
                print_actionPerformed();
            }
        }//end actionPerformed
    }//end SnmpWalkAction

    /**
     * A SnmpWalkButton object creates the appropriate button label and usability.
     * Also, it handles the Mouse events generated when the Action button is pressed.
     * It has a listener such that the main class will receive the indication when the
     * button is activated.
     */
    class SnmpWalkButton
        extends JButton {
        SnmpWalkFrame frame;

        public SnmpWalkButton(SnmpWalkFrame frame,
                              String text) {
            this.frame = frame;
            this.setText(resources.getLabel(text));
            // The resource key is also used as the action command, and mousePressed tests it
            // against the literal key names.
            this.setActionCommand(text); // the text becomes the command

            // The button reacts to mousePressed rather than an ActionListener. So it fires on the
            // press itself, not on release, and keyboard activation does not trigger a query.
            addMouseListener(new MyListener(frame));
        }

        class MyListener
            extends MouseAdapter
            implements MouseListener {
            SnmpWalkFrame frame;

            /**
             * MyListener implements MouseListener interface so the button will respond to the events.
             * @param frame the owning SnmpWalkFrame
             */

            public MyListener(SnmpWalkFrame frame) {
                this.frame = frame;
            }

            /**
             * Create error message on same frame popup
             */
            void createErrorMessage(String errorMessage) {
                Object[] options = {
                                   resources.getLabel("cancel")};
                String cancel = resources.getLabel("cancel");
                // A null parent centres the warning on the screen rather than on this frame.
                JOptionPane.showOptionDialog(null, errorMessage, resources.getTitle("errorWindow"), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, cancel);

            }//end createErrorMessage

            /**
             * Validates the IP address string.
             * @param s the IP address string.
             * @param errorMessage the error message string.
             * @return true is the inet address passed by string is valid, otherwise false.
             */
            boolean validateInetAddress(String s,
                                        String errorMessage) {
                // An empty string is rejected up front, before the lookup is tried.
                if (s.length() == 0) { //if IP address is empty
                    createErrorMessage(errorMessage);
                    return false;
                }

                try {
                    // A host name is accepted as well as a numeric address. A name may cause a DNS
                    // lookup here on the GUI thread.
                    InetAddress.getByName(s);
                } catch (UnknownHostException exception) {
                    createErrorMessage(errorMessage);
                    return false;
                }

                return true;
            }//end validateInetAddress

            /**
             * mousePressed() notifies this Adapter when the mouse button is pressed and
             * the mouse cursor is over this button.
             */
            public void mousePressed(MouseEvent e) {
                String act = getActionCommand();

                if (act.equals("clearButton")) {
                    saveNeeded = false;
                    // The display is emptied the same way as in open_actionPerformed. saveNeeded
                    // is cleared first because an empty display has nothing to save.
                    display.setEditable(true);
                    display.selectAll();
                    display.cut();
                    display.setEditable(false);
                    return;
                }

                // The IP address is read from the field on every press, so a change is picked up
                // without reopening the frame. The field is stored in the shared ipString, which
                // QueryThread also reads later.
                ipString = ipTextField.getText(); //get the IP address string
                if (!validateInetAddress(ipString,
                                         resources.getMessage("invalidIP"))) {
                    return;
                }

                oidString = oidTextField.getText(); //get the OID string
                communityString = communityTextField.getText(); //get the community string

                // call the snmp query to go fetch status or configuration data
                // based on the button that was pushed

                SnmpQuery query = new SnmpQuery();
                // The encoding is detected once per press and handed to both the read and the walk
                // thread, so they decode the same way.
                boolean utf8 = query.isUTF8Encoded(ipString,
                    communityString);

                if (act.equals("getButton")) {
                    saveNeeded = true;
                    display.append(query.read("", ipString, communityString,
                                              oidString, utf8));
                    display.append("\n");
                } else if (act.equals("walkButton")) {
                    saveNeeded = true;
                    // The walk first shows the value at the starting OID as "oid=value" on the GUI
                    // thread. The background thread then appends the remaining results through
                    // update().
                    display.append(oidString + "=" +
                                   query.read("", ipString, communityString,
                                              oidString, utf8));
                    display.append("\n");
                    // The walk runs on its own thread so that the GUI does not hang while the
                    // printer is queried. The thread reads ipString, communityString and oidString
                    // from the frame when it runs, not when it is created, so a second press can
                    // change them mid-walk.
                    QueryThread qt = new QueryThread(frame, utf8);
                    qt.start();
                }
            }//end mousePresed

            /**
             * A subclass of a thread that is used for processing snmp walk requests so that the gui
             * doesn't hang while processing this request;
             */

            class QueryThread
                extends Thread {
                SnmpWalkFrame frame;
                boolean encodedUTF8 = false;

                public QueryThread(SnmpWalkFrame frame, boolean _utf8) {
                    this.frame = frame;
                    encodedUTF8 = _utf8;
                }

                public void run() {
                    SnmpQuery query = new SnmpQuery();
                    // The frame is registered only for the length of this one walk and removed
                    // afterwards. Each walk's results therefore go only to this frame, and the
                    // query object keeps no reference to it once the walk returns.
                    query.addObserver(frame);
                    query.walk("", ipString, communityString, oidString,
                               encodedUTF8);
                    query.deleteObserver(frame);
                }
            } //end QueryThread

        } //end MyListener
    }//end SnmpWalkButton
}//end SnmpWalkFrame

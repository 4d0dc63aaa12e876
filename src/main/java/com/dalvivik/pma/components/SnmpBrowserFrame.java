/*
 * A Swing window that sends SNMP get and walk requests to one address and collects the replies in
 * a read-only text area. The constructor loads the shared message bundle, builds the menu and the
 * input row, and shows the frame. Button presses go through ButtonPressListener, which copies the
 * three fields into the frame's address, oid and community before probing. A walk runs on a
 * WalkThread that registers the frame as an Observer, so subtree results arrive through update.
 * The dirty flag is set by get and walk and cleared by clear, by a save or by a declined prompt;
 * it decides whether closing asks to save first. Saved output is a single serialized String that
 * open reads back.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import java.awt.BorderLayout;
import java.awt.Container;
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

import com.dalvivik.pma.dialogs.WindowLocator;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.MessageBundle;

public class SnmpBrowserFrame extends JFrame implements Observer {
  /**
   * Static, so every frame and the static nested classes share one bundle, and each new frame's
   * constructor replaces it.
   */
  static MessageBundle bundle = null;
  protected JMenuBar menuBar;

  JTextField addressField;
  JTextField oidField;
  JTextField communityField;
  SnmpButton getButton;
  SnmpButton walkButton;
  SnmpButton clearButton;
  JTextArea outputArea;
  /**
   * Copies of the field texts taken on each get or walk press; the walk thread reads these, not
   * the text fields.
   */
  String address, oid, community;
  /**
   * True while the output area holds results not yet saved; confirmDiscard checks it before the
   * window closes.
   */
  boolean dirty = false;

  public SnmpBrowserFrame(JFrame pframe, String address) {
    this.address = address;

    try {
      // Everything below reads strings from the bundle: the default address, the labels, the menus
      // and the title.
      bundle = new MessageBundle('e', "com.dalvivik.pma.resources.Snmp");
    }
    catch (Exception e) {
      System.out.println("Exception in construct SnmpWalkFrame(),\n\n" + e.toString());
    }

    // If no address was given (empty string), initialize with
    // a bogus default value.
    if (address.length() == 0) {
      this.address = bundle.getString("ipDefault");
    }

    // handle what actions should be taken when the WalkBrowser user presses
    // the 'X' button to close the window.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

    initLayout();

    // Position the frame relative to its parent and show it
    WindowLocator.placeWindow(pframe, this);
    setVisible(true);
    // The title-bar close button reaches closeWindow only through this listener, because the
    // default close operation was turned off above.
    this.addWindowListener(new WindowCloseListener(this));
  }

  /**
   * Builds the north panel as one GridBag row of label/field pairs in columns 0 to 5, with a 1x3
   * grid of equal buttons below it. Labels have weight 0, so only the three fields widen. The
   * fields start with the constructor's address and the bundle's default OID and community.
   */
  void buildInputPanel() {
    JPanel snmpPanel = new JPanel(new GridBagLayout());
    JPanel m_nonEditablePanel = new JPanel(new GridBagLayout());
    JPanel m_buttonPanel = new JPanel(new GridLayout(1, 3, 5, 10));

    JLabel ipLabel = new JLabel(bundle.getString("ip") + ":");
    JLabel oidLabel = new JLabel(bundle.getString("oid") + ":");
    JLabel communityLabel = new JLabel(bundle.getString("community") + ":");
    addressField = new JTextField(address);
    oidField = new JTextField(bundle.getString("oidDefault"));
    communityField = new JTextField(bundle.getString("communityDefault"));
    // The same frame is passed as both browser and owner for all three buttons.
    getButton = new SnmpButton(this, this, bundle.getString("getButton"));
    walkButton = new SnmpButton(this, this, bundle.getString("walkButton"));
    clearButton = new SnmpButton(this, this, bundle.getString("clearButton"));

    m_nonEditablePanel.add(ipLabel,
        new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(11, 0, 0, 0), 0, 0));
    m_nonEditablePanel.add(addressField, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 0), 0, 0));

    m_nonEditablePanel.add(oidLabel, new GridBagConstraintsCreator(2, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
    m_nonEditablePanel.add(oidField, new GridBagConstraintsCreator(3, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 0), 0, 0));

    m_nonEditablePanel.add(communityLabel, new GridBagConstraintsCreator(4, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 12, 0, 0), 0, 0));
    m_nonEditablePanel.add(communityField, new GridBagConstraintsCreator(5, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 12), 0, 0));

    m_buttonPanel.add(getButton);
    m_buttonPanel.add(walkButton);
    m_buttonPanel.add(clearButton);

    snmpPanel.add(m_nonEditablePanel, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(11, 12, 0, 0), 0, 0));

    snmpPanel.add(m_buttonPanel, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(11, 12, 11, 0), 0, 0));

    snmpPanel.setBorder(BorderFactory.createEtchedBorder());

    getContentPane().add(snmpPanel, BorderLayout.NORTH);
  }

  /**
   * Builds the frame in this order: menu actions, menu bar, input panel at the north, scrolling
   * output area in the centre, then the title.
   */
  void initLayout() {
    /*
     * The following collection of objects are the menu actions that have been
     * implemented in this class. Therefore, instantiate them and register them with
     * the Bundle so the Bundle can attach them to the appropriate menu options
     * when they are added.
     */
    AbstractAction action;
    String menuItems[] = new String[] {"open", "save", "print", "close"};
    for (int i = 0; i < menuItems.length; i++) {
      action = new SnmpBrowserFrame.MenuAction(this, menuItems[i]);
      // AbstractAction(String) stores the string as the action's Name, so each action is
      // registered under its key, such as "open", and MenuAction later dispatches on that same
      // value.
      bundle.registerAction(action.getValue("Name"), action);
    }

    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());

    // Must come after the registration loop so the bundle already holds the actions it attaches to
    // the menu items.
    menuBar = bundle.createMenuBar("snmpBrowserMenubar");
    setJMenuBar(menuBar);

    buildInputPanel();

    // Echo box --------------------------------------------------------
    outputArea = new JTextArea();
    outputArea.setRows(15);
    JScrollPane script = new JScrollPane(outputArea);
    script.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    // Read-only for the user. Code that clears the area briefly makes it editable, because cut
    // does nothing on a non-editable text component.
    outputArea.setEditable(false);
    contentPane.add(script, BorderLayout.CENTER);

    setTitle(bundle.getTitle("snmpBrowser"));
  }

  /**
   * Returns true when the caller should abort and keep the unsaved output. With nothing unsaved it
   * returns false at once; otherwise it asks whether to save first, offering Cancel only when
   * pallowcancel is true.
   */
  protected boolean confirmDiscard(boolean pallowcancel) {
    boolean abort = false;
    int result;

    if (dirty) {
      int cancel = pallowcancel ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION;
      result = JOptionPane.showConfirmDialog(this, bundle.getMessage("saveFirst"), bundle
          .getTitle("question"), cancel);
      switch (result) {
        // No discards the output: dirty is cleared and the caller may go on.
        case JOptionPane.NO_OPTION:
          dirty = false;
          break;

        case JOptionPane.YES_OPTION:
          saveOutput();
          // saveOutput leaves dirty set if the chooser is cancelled or the write fails, so the
          // close is aborted rather than losing the text.
          if (dirty) {
            abort = true;
          }
          break;

        // Reached for Cancel and also for CLOSED_OPTION when the dialog is dismissed; both abort.
        default: // cancel option
          abort = true;
      }
    }
    return (abort);
  }

  /**
   * Writes the whole output text as one serialized String object, not as plain text, so
   * openOutput's reader is what reads it back.
   */
  void saveOutput() {
    FileChooser fchooser = new FileChooser();

    fchooser.setFileSelectionMode(FileChooser.FILES_ONLY);
    int result = fchooser.showSaveDialog(this);
    File curfile = fchooser.getSelectedFile();

    // Nothing happens unless the user approved a file. Dirty is cleared only after a completed
    // write; an IOException is printed to standard output and leaves dirty set.
    if (result == FileChooser.APPROVE_OPTION && curfile != null) {
      try {
        FileOutputStream str = new FileOutputStream(curfile.getPath());
        ObjectOutputStream objstr = new ObjectOutputStream(str);
        objstr.writeObject(outputArea.getText());
        objstr.flush();
        objstr.close();
        dirty = false;
      }
      catch (IOException ex) {
        System.out.println(ex);
      }
    }
  }

  /**
   * Replaces the output area with a String read from a file that saveOutput wrote.
   */
  void openOutput() {
    FileChooser fchooser = new FileChooser();

    fchooser.setFileSelectionMode(FileChooser.FILES_ONLY);
    int result = fchooser.showOpenDialog(this);
    File curfile = fchooser.getSelectedFile();

    if (result == FileChooser.APPROVE_OPTION && curfile != null) {
      try {
        FileInputStream str = new FileInputStream(curfile.getPath());
        // The anonymous subclass allows only java.lang.String class descriptors and rejects every
        // dynamic proxy. A file holding any other serialized class therefore fails with
        // InvalidClassException before that class is loaded.
        ObjectInputStream objstr = new ObjectInputStream(str) {
          @Override
          protected Class<?> resolveClass(ObjectStreamClass desc)
              throws IOException, ClassNotFoundException {
            if (!String.class.getName().equals(desc.getName())) {
              throw new InvalidClassException(desc.getName(), "Unexpected class in saved output");
            }
            return super.resolveClass(desc);
          }

          @Override
          protected Class<?> resolveProxyClass(String[] interfaces)
              throws IOException, ClassNotFoundException {
            throw new InvalidClassException("Unexpected proxy class in saved output");
          }
        };
        // The area is emptied before reading, so a failed read leaves it blank. The editable
        // toggle is needed because cut acts only on editable components, and cut also puts the old
        // text on the system clipboard.
        outputArea.setEditable(true);
        outputArea.selectAll();
        outputArea.cut();
        outputArea.setEditable(false);
        // The dirty flag is not touched here, so loading keeps whatever unsaved state the area
        // had.
        outputArea.append((String) objstr.readObject());
        objstr.close();
      }
      catch (Exception ex) {
        System.out.println(ex);
      }
    }
  }

  /**
   * Hands the current text to PrintJobTask.printText along with this frame; dirty is left
   * unchanged.
   */
  void printOutput() {
    // Print the contents of the output area
    PrintJobTask.printText(this, outputArea.getText());

  }

  /**
   * Hides and disposes the frame only when confirmDiscard does not abort; passing true lets the
   * user cancel the close.
   */
  void closeWindow() {
    if (!confirmDiscard(true)) {
      setVisible(false);
      dispose();
    }
  }

  /**
   * Observer callback from the probe that a WalkThread runs. Each result is appended as its own
   * line, and notices from any other Observable are ignored.
   */
  public void update(Observable pprobe, Object presult) {
    if (pprobe instanceof SnmpPrinterProbe) {
      outputArea.append((String) presult + "\n");
    }
  }

  /**
   * A button whose action command equals its label. It reacts to the mouse press itself through
   * ButtonPressListener.
   */
  static class SnmpButton extends JButton {

    SnmpBrowserFrame owner;
    private final SnmpBrowserFrame browser;

    public SnmpButton(SnmpBrowserFrame snmpBrowser, SnmpBrowserFrame powner, String cmd) {
      browser = snmpBrowser;
      owner = powner;
      setText(cmd);
      setActionCommand(cmd);
      addMouseListener(new SnmpBrowserFrame.SnmpButton.ButtonPressListener(this, powner));
    }

    /**
     * Handles presses for one SnmpButton, reaching the frame's fields and output area through
     * button.browser.
     */
    static class ButtonPressListener extends MouseAdapter implements MouseListener {
      SnmpBrowserFrame owner;
      private final SnmpButton button;

      public ButtonPressListener(SnmpButton m_button, SnmpBrowserFrame powner) {
        button = m_button;
        owner = powner;
      }

      /**
       * Shows a warning with a single Cancel choice and no parent window, titled from the bundle.
       */
      void showError(String message) {
        JOptionPane.showOptionDialog(null, message, bundle.getTitle("errorWindow"),
            JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
            new Object[] {bundle.getString("cancel")}, bundle.getString("cancel"));
      }

      @SuppressWarnings("unused")
      boolean isValidAddress(String pip, String perror) {
        InetAddress address;

        if (pip.length() == 0) {
          showError(perror);
          return (false);
        }

        try {
          address = InetAddress.getByName(pip);
        }
        catch (UnknownHostException ex) {
          showError(perror);
          return (false);
        }

        return (true);
      }

      /**
       * The command is matched against the literal labels Clear, Get and Walk, so the bundle's
       * button texts must equal these for a press to act. Any other text is still validated but
       * then does nothing.
       */
      public void mousePressed(MouseEvent mouseEvent) {
        String command = button.getActionCommand();

        if (command.equals("Clear")) {
          button.browser.dirty = false;
          button.browser.outputArea.setEditable(true);
          button.browser.outputArea.selectAll();
          button.browser.outputArea.cut();
          button.browser.outputArea.setEditable(false);
          return;
        }
        // The typed address is stored in the frame before validation, so the frame keeps it even
        // when it is rejected.
        button.browser.address = button.browser.addressField.getText();
        if (!isValidAddress(button.browser.address, bundle.getMessage("invalidIP"))) {
          return;
        }
        button.browser.oid = button.browser.oidField.getText();
        button.browser.community = button.browser.communityField.getText();
        /* Always use lowercase for community name */
        button.browser.community = button.browser.community.toLowerCase();
        // Get runs one request on the event thread before returning and appends the value it gets.
        if (command.equals("Get")) {
          button.browser.dirty = true;
          SnmpPrinterProbe printerProbe = new SnmpPrinterProbe();
          button.browser.outputArea.append(printerProbe.getValue("", button.browser.address,
              button.browser.community, button.browser.oid));
          button.browser.outputArea.append("\n");
        }
        else {
          // Walk first appends the root OID's own value as oid=value, then starts a WalkThread for
          // the subtree, whose results arrive later through update.
          if (command.equals("Walk")) {
            button.browser.dirty = true;
            SnmpPrinterProbe printerProbe = new SnmpPrinterProbe();
            button.browser.outputArea.append(button.browser.oid
                + "="
                + printerProbe.getValue("", button.browser.address, button.browser.community,
                    button.browser.oid));
            button.browser.outputArea.append("\n");
            new SnmpBrowserFrame.SnmpButton.ButtonPressListener.WalkThread(this, owner).start();
          }
        }
      }

      /**
       * Runs walkSubtree off the event thread, with the frame registered as an observer of this
       * probe only for the length of the walk. It reads address, community and OID from the frame
       * at the moment it runs.
       */
      static class WalkThread extends Thread {
        SnmpBrowserFrame owner;
        private final ButtonPressListener listener;

        public WalkThread(ButtonPressListener m_listener, SnmpBrowserFrame powner) {
          listener = m_listener;
          owner = powner;
        }

        public void run() {
          SnmpPrinterProbe probe;
          probe = new SnmpPrinterProbe();
          probe.addObserver(owner);
          probe.walkSubtree("", listener.button.browser.address,
              listener.button.browser.community, listener.button.browser.oid);
          probe.deleteObserver(owner);
        }
      }
    }
  }

  /**
   * Dispatches on the action's Name, which is the key given at construction: close, save, open or
   * print. Any other name does nothing.
   */
  static class MenuAction extends AbstractAction {

    private final SnmpBrowserFrame browser;

    public MenuAction(SnmpBrowserFrame snmpBrowser, String cmd) {
      super(cmd);
      browser = snmpBrowser;
    }

    public void actionPerformed(ActionEvent event) {
      Object source = event.getSource();
      String command = getValue("Name").toString();

      if (command.equals("close")) {
        browser.closeWindow();
      }
      else {
        if (command.equals("save")) {
          browser.saveOutput();
        }
        else {
          if (command.equals("open")) {
            browser.openOutput();
          }
          else {
            if (command.equals("print")) {
              browser.printOutput();
            }
          }
        }
      }
    }
  }

  /**
   * Sends the title-bar close to closeWindow, so unsaved output can stop the window from closing.
   */
  static class WindowCloseListener extends WindowAdapter {
    private final SnmpBrowserFrame browser;

    WindowCloseListener(SnmpBrowserFrame snmpBrowser) {
      browser = snmpBrowser;
    }

    public void windowClosing(WindowEvent e) {
      browser.closeWindow();
    }
  }

}

/*
 * Shows a small window telling the user where two socket relays for a printer session listen, and
 * creates those relays: one tagged .SYD on the chosen port and one tagged MISC on the next port.
 * The constructor sets the title and resolves the local address and port. startPorts builds the
 * labels and the relays, and dispose shuts down whichever relays exist. A close request is
 * intercepted and confirmed, and only a confirmed close reaches closeWindow, which also clears the
 * session's try mode.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.event.PrinterConstants;
import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.ui.DialogPlacer;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.MissingResourceException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Debug terminal
 * 
 * Starts up two socket relays and then waits.
 */
public class DebugTermFrame2 extends TermFrame implements PrinterConstants {
  /**
   * Both relays stay null until startPorts runs.
   */
  private SocketServerThread sydRelay;
  private SocketServerThread miscRelay;

  /**
   * Port of the .SYD relay; the MISC relay uses port + 1.
   */
  private int port;
  private InetAddress localAddress;

  private String title = "";

  /**
   * Creates new <code>DebugTermFrame2</code> object
   * 
   * @param frame
   *          the <code>Frame</code> calling this
   * @param session
   *          the <code>PrinterSession</code> which created this frame
   * @param p
   *          the port number to start the initial SocketServerThread
   */
  public DebugTermFrame2(final Frame frame, final PrinterSession session, final String p) {
    super(frame, session, "com.dalvivik.pma.resources.DebugTerm");

    try {
      title = resources.getFrameTitle("TitleExt");
      this.setTitle(title + " [" + session.getPrinterName() + "]");

      this.localAddress = InetAddress.getLocalHost();
      this.port = Integer.parseInt(p);
    } catch (final UnknownHostException uhex) {
      System.out.println("Can't determine Local Host IP.");
    } catch (final MissingResourceException mrex) {
      System.out.println("Can't find resource file.");
    } catch (final NumberFormatException nfe) {
      // A port string that is not a number, or is null, falls back to 9001, so the relays listen
      // on 9001 and 9002.
      this.port = 9001;
    }
  }

  @Override
  public boolean startPorts() {
    // Try mode is switched on only when the EXT_DBG_KEEPALIVE system property holds something
    // other than enabled; an unset property counts as enabled.
    if (!"enabled".equals(System.getProperty("EXT_DBG_KEEPALIVE", "enabled"))) {
      session.setTryMode(true);
    }

    String msg = resources.getString("debugAvailableOn");
    String portMsg = resources.getString("port");
    JLabel debugAvailable = new JLabel(" " + msg + " " + this.localAddress + " " + portMsg + " " + this.port + " ");

    msg = resources.getString("miscAvailableOn");
    JLabel miscAvailable = new JLabel(" " + msg + " " + this.localAddress + " " + portMsg + " " + (this.port + 1) + " ");

    JLabel icon = new JLabel("", UIManager.getIcon("OptionPane.informationIcon"), SwingConstants.LEFT);

    debugAvailable.setForeground(Color.black);
    miscAvailable.setForeground(Color.black);

    Container pane = getContentPane();
    pane.setLayout(new GridBagLayout());
    this.setSize(500, 120);

    DialogPlacer.place(parentFrame, this);

    pane.add(icon, new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    pane.add(debugAvailable, new GridBagConstraintsCreator(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 12, 0, 12), 0,
        0));
    pane.add(miscAvailable, new GridBagConstraintsCreator(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 12, 0, 12), 0,
        0));

    this.sydRelay = new SocketServerThread(session, ".SYD", this.port);
    this.miscRelay = new SocketServerThread(session, "MISC", this.port + 1);

    return true;
  }

  @Override
  public void closeWindow() {
    super.closeWindow();

    // Try mode is cleared on every close, even when startPorts left it unchanged.
    session.setTryMode(false);
  }

  @Override
  public int getTermType() {
    return 3;
  }

  void confirmClose() {
    // With DEFAULT_OPTION and custom options, showOptionDialog returns the index of the chosen
    // button. Close gives 0, matching YES_OPTION, and cancel gives 1, matching NO_OPTION.
    // Dismissing the dialog gives CLOSED_OPTION (-1), which falls to default. Cancel is
    // preselected.
    Object param[] = { resources.getString("close"), resources.getString("cancel") };
    int selection = JOptionPane.showOptionDialog(this, resources.getMessage("closeWarning"), resources.getDialogTitle("warning"), JOptionPane.DEFAULT_OPTION,
        JOptionPane.WARNING_MESSAGE, null, param, resources.getString("cancel"));

    switch (selection) {
    case JOptionPane.YES_OPTION:
      closeWindow();
      break;

    case JOptionPane.NO_OPTION:
      break;

    default:
      break;
    }
  }

  @Override
  public void dispose() {
    // The null checks cover a frame disposed before startPorts created the relays.
    if (this.sydRelay != null) {
      this.sydRelay.shutdown();
    }

    if (this.miscRelay != null) {
      this.miscRelay.shutdown();
    }

    super.dispose();
  }

  @Override
  protected void processWindowEvent(final WindowEvent e) {
    // WINDOW_CLOSING is not passed to the superclass, so the window closes only through
    // confirmClose; every other event is handled normally.
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      confirmClose();
    } else {
      super.processWindowEvent(e);
    }
  }
}

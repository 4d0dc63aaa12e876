/*
 * Debug terminal window for one printer session. The upper text area shows the .SYD stream and
 * turns typed keys into bytes written to the session. The lower read-only area logs the MISC
 * stream in red. startPorts() starts one channel per stream, receive() routes incoming data by
 * stream name, and dispose() stops both channels. Closing asks for confirmation first, and status
 * code 66 sends a code-mode command instead of going to the inherited handling.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.ctrlport.CommandPoller;
import com.dalvivik.pma.ctrlport.ResponseCollector;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.event.AsyncObservable;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.Observable;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.text.Document;

public class DebugTerm extends TermFrame {

  protected InputArea inputArea = new InputArea();

  protected int state = 0;
  protected JSplitPane splitPane;
  protected JTextArea  logArea = new JTextArea();


  public DebugTerm(final Frame owner, final PrinterSession session) {
    // Passing a resource bundle name here is what makes resources non-null for the title lookup
    // below and for the close dialog.
    super(owner, session, "com.dalvivik.pma.resources.DebugTerm");

    String title = resources.getString("Title");
    setTitle(title + " [" + session.getPrinterName() + "]");

    logArea.setEditable(false);
    logArea.setBackground(Color.white);
    logArea.setForeground(Color.red);
    logArea.setFont(new Font("Courier", Font.PLAIN, 12));

    splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
        new JScrollPane(inputArea), new JScrollPane(logArea));
    splitPane.setOneTouchExpandable(true);
    getContentPane().add(splitPane);

    DialogPlacer.place(owner, this);
    // The divider goes at 70 percent of the frame's current height, which gives the terminal area
    // the larger share.
    splitPane.setDividerLocation(getSize().height * 7 / 10);
  }


  @Override
  public boolean startPorts() {
    // The stream names given here must match the ones tested in receive().
    sydChannel = new CommandPoller(this, ".SYD");
    miscChannel = new ResponseCollector(this, "MISC", true);

    sydChannel.start();
    miscChannel.start();

    return true;
  }


  @Override
  public void dispose() {

    // The null checks cover a frame disposed before startPorts() ran.
    if (sydChannel != null) {
      sydChannel.requestStop();
    }

    if (miscChannel != null) {
      miscChannel.finish();
    }
    super.dispose();
  }


  private CommandPoller   sydChannel;
  private ResponseCollector miscChannel;


  void confirmExit() {
    int choice = JOptionPane.showOptionDialog(
        this,
        resources.getMessage("closeWarning"),
        resources.getTitle("warning"),
        JOptionPane.DEFAULT_OPTION,
        JOptionPane.WARNING_MESSAGE,
        null,
        new Object[] {
            resources.getButtonLabel("close"), resources.getButtonLabel("cancel")
        },
        resources.getButtonLabel("cancel"));

    // Index 0 is the close button; cancel, or dismissing the dialog (a negative result), keeps the
    // window open.
    if (choice == 0) {
      closeWindow();
    }
  }


  @Override
  protected void processWindowEvent(final WindowEvent e) {
    // Closing is routed through a confirmation instead of the default handler, which TermFrame
    // sets to do nothing.
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      confirmExit();
    } else {
      super.processWindowEvent(e);
    }
  }


  // Terminal area: shows the .SYD stream and sends typed keys to the printer
  class InputArea extends JTextArea {

    public InputArea() {

      this.setFont(new Font("Courier", Font.PLAIN, 12));
      this.setBackground(Color.white);
      this.setForeground(Color.blue);
    }


    @Override
    public void append(final String s) {

      super.append(s);

      // A DEBUG_LOG system property with any value other than off also echoes the text to standard
      // output.
      if (!System.getProperty("DEBUG_LOG", "off").equals("off")) {
        System.out.print(s);
      }
      // Moving the caret to the end keeps the newest text scrolled into view.
      this.setCaretPosition(this.getDocument().getLength());

    }


    @Override
    public void processKeyEvent(final KeyEvent evt) {
      byte c;
      if (evt.getID() == KeyEvent.KEY_TYPED) {

        c = (byte) (ControlCharNames.translate(evt.getKeyChar()) & 0xff);
        // A typed line feed is sent to the printer as a carriage return.
        if (c == 0x0A) {
          c = 0x0D;
        }
        // 0x10 is handled locally instead of being written. If this area can claim session
        // ownership, it restarts the session and sets a countdown of 15; otherwise it reports the
        // lock and beeps.
        if (c == 0x10) {
          if (session.tryClaimOwner(this)) {
            session.restartSession(true);
            session.setCountdown(this, 15);
          } else {
            append("\nSession locked, please try again later.");
            Toolkit.getDefaultToolkit().beep();
          }
        } else {
          session.writeByte(c);
        }
      }
      // Every key event is consumed, so the area never edits its own text; what appears comes only
      // from append().
      evt.consume();
    }
  }


  @Override
  public void receive(final String streamName, final byte[] data) {
    if (streamName.equals("MISC")) {
      // Bytes are decoded with the platform default charset.
      logArea.append(new String(data));
      if (!System.getProperty("DEBUG_LOG", "off").equals("off")) {
        System.out.print(new String(data));
      }
      logArea.setCaretPosition(logArea.getDocument().getLength());

    } else if (streamName.equals(".SYD")) {
      writeSydData(data);
    }
  }


  @Override
  public int getTermType() {
    return 3;
  }


  // Drops control characters except line feeds; backspace removes the previous character
  private void writeSydData(final byte[] data) {
    int c = 0;
    try {
      Document doc = inputArea.getDocument();

      byte[] t = new byte[data.length];

      // Keeps printable bytes and line feeds and drops other control bytes. Java bytes are signed,
      // so bytes 0x80 and above compare negative and are dropped too. A backspace erases a byte
      // still buffered, or otherwise the last character already shown. Example: A, B, 0x08, C
      // appends AC.
      for (int i = 0; i < data.length; i++) {
        if ((data[i] >= 0x20) || (data[i] == 0x0A)) {
          t[c++] = data[i];
        } else if (data[i] == 0x08) {
          if (c > 0) {
            c--;
          } else {
            // With an empty document the offset is -1 and remove throws. The catch below prints
            // the trace, and the rest of this chunk is not appended.
            doc.remove(doc.getLength() - 1, 1);
          }
        }
      }
      if (c > 0) {
        inputArea.append(new String(t, 0, c));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  @Override
  public void update(final Observable observable, final Object arg) {
    AsyncObservable.Message event = (AsyncObservable.Message) arg;
    switch (event.type) {

    // Code 66 is handled here instead of in TermFrame, where it would close the frame.
    case 66:

      session.sendCodeMode(0, false);

      break;

    default:
      super.update(observable, arg);
    }
  }

}

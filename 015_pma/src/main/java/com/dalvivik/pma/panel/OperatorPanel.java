package com.dalvivik.pma.panel;

import com.dalvivik.pma.components.PanelModel;
import com.dalvivik.pma.components.PanelWindow;
import com.dalvivik.pma.ctrlport.ReadThread;
import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.pdb.StatusPublisher;
import com.dalvivik.pma.util.HexFormatter;
import com.dalvivik.pma.util.PpmUtils;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Observable;

import javax.swing.JFrame;
import javax.swing.RootPaneContainer;
import javax.swing.Timer;

public class OperatorPanel extends PanelWindow implements ActionListener {
  private PanelModel observable;
  private BuzzerReader controlHandler;

  private ReadThread printPortThread;
  private ReadThread greyPanelThread;

  private PanelAdapter panelAdapter = null;
  private Timer closeTimer = new Timer(15000, this);

  private boolean interacted = false;
  private boolean stopped = true;

  public void onPortMessage(String portName, byte data[]) {
    if ( portName.equals("PANLGREY") )
      panelAdapter.resetAndEnable();
    else if ( portName.equals("CPTRPRNT") ) {
      for ( int i = 0; i < data.length; ++i )
        if ( data[i] == '1' ) {
          panelAdapter.setOnline(true);
          PpmUtils.pause(1000L);
        } else
          panelAdapter.setOnline(false);
    }
  }

  public OperatorPanel(Frame parent, PrinterConnection connection) {
    this(parent, connection, true);
  }

  public OperatorPanel(Frame parent, PrinterConnection connection, boolean modal) {
    super(parent, connection, null, modal);

    setTitle("Operator Panel [" + connection.getPrinterName() + "]");
    addNotify();
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        setVisible(false); // hide when closing
      }
    });
  }

  public String getStatusCode() {
    interacted = true;
    return panelAdapter.getEncodedState();
  }

  public String getWindowSize() {
    interacted = true;
    return panelAdapter.getWindowSizeText();
  }

  public PanelModel getObservable() {
    return observable;
  }

  public String getConfigCode() {
    interacted = true;
    return panelAdapter.getConfigText();
  }

  public void handleKey(String buttonId) {
    interacted = true;
    if ( buttonId.equals("FFFF") )
      panelAdapter.setDisabled(true); // disable panel

    else
      panelAdapter.sendCommand(buttonId);
  }

  private void refreshLock(boolean lock) {
    if ( isConnected() )
      sendLockMessage(lock);
  }

  private void sendLockMessage(boolean lock) {
    if ( printer.hasOption("PPM_MSG_CTL") ) {
      if ( lock )
        printer.sendMessage(new String("\u000bKA"), true); // send the lock panel command
      else
        printer.sendMessage(new String("\u000bKB"), true); // send the unlock panel command
    }
  }

  public boolean initialize() {
    observable = printer.getTerminal();
    panelAdapter = new PanelAdapter(this, this, printer.getKeyMacroData());
    panelAdapter.buildLayout();
    sendLockMessage(true); // send the lock panel command
    setResizable(false);
    controlHandler = new BuzzerReader(panelAdapter, printer);

    printPortThread = new ReadThread(this, "CPTRPRNT");
    greyPanelThread = new ReadThread(this, "PANLGREY");
    printPortThread.start();
    greyPanelThread.start();
    closeTimer.start();
    printer.sendRequest((byte) 2);
    stopped = false;

    return true;
  }

  public void shutdown() {
    stopped = true;
    closeTimer.stop();
    controlHandler.stop();

    printPortThread.requestStop();
    greyPanelThread.requestStop();

    panelAdapter.stopTimers();
    panelAdapter.onIndicatorSet(panelAdapter.indicator);
    refreshLock(false);
    super.shutdown();
  }

  public int getPanelType() {
    return 2;
  }

  public synchronized void setVisible(boolean show) {
    if ( show )
      setLocation(50, 50); // place on upper left of screen
    else if ( !interacted && !stopped )
      shutdown();

    super.setVisible(show);
  }

  private void showStatus(String line1, String line2) {
    TextDisplay display = panelAdapter.getIndicator();
    if ( display != null ) {
      display.setLine(0, line1);
      display.setLine(1, line2);
    }
  }

  public void update(Observable obs, Object o) {
    if ( isActive() ) {
      switch ( ((StatusPublisher.StatusMessage) o).code ) {
        case 61:
          showStatus("ERROR", "CONNECTION LOST");
          break;

        case 9:
          showStatus("RECONNECTING", "PLEASE WAIT");
          break;

        case 63:
          showStatus("RECONNECT FAILED", "CLOSING PANEL");
          break;

        case 21:
          sendLockMessage(true); // send the lock panel command on reconnect
          printer.sendRequest((byte) 2);
          break;

        case 24:
          showStatus("DOWNLOADING...", "PLEASE WAIT");
          break;

        case 22:
          showStatus("ACCESS DENIED", "TRY AGAIN LATER");
          break;

        case 16:
        case 18:
          showStatus("REBOOTING", "PLEASE WAIT");
          break;

        case 23:
          if ( !printer.isPortInitializing() )
            printer.sendRequest((byte) 2);
          break;
      }
    }
    super.update(obs, o);
  }

  public void actionPerformed(ActionEvent e) {
    if ( e.getSource() == closeTimer ) {
      if ( interacted )
        interacted = false;
      else if ( !isVisible() ) // close if not visible
        shutdown();
    }
  }

  static class PanelAdapter extends AbstractPanel {
    private final OperatorPanel owner;

    public PanelAdapter(
      OperatorPanel owner,
      RootPaneContainer container,
      byte keyMacroData[]) {
      super(container, keyMacroData);
      this.owner = owner;
    }

    public void sendCommand(String command) {
      if ( owner.isConnected() && !owner.readOnly )
        owner.printer.sendMessage(new String('\013' + command), true);
      else
        Toolkit.getDefaultToolkit().beep();
    }

    public void onIndicatorChanged(TextDisplay textDisplay) {
      owner.getObservable().addObserver(textDisplay);
    }

    public void onIndicatorSet(TextDisplay textDisplay) {
      owner.getObservable().deleteObserver(textDisplay);
    }

    public void resize(Dimension d) {
      owner.setSize(d);
    }

    public String getWindowSizeText() {
      Dimension d = owner.getSize();
      return ""
        + (int) d.getWidth()
        + ";"
        + (int) (d.getHeight() - 20);
    }

    public void setDisabled(boolean disable) {
      super.setDisabled(disable);
      owner.refreshLock(true);
    }

    public String getEncodedState() {
      int n;
      int stateCode = 0;
      // two bits per slot, then the panel state and flag bits above them
      for ( int i = 0; i < 12; ++i )
        if ( slots[i] != null ) {
          n = slots[i].getStateBits();
          stateCode |= n << (i * 2);
        }
      stateCode |= (state << 24);
      if ( enableButton.isEnabled() )
        stateCode |= (1 << 26);
      if ( online )
        stateCode |= (1 << 28);
      String stateText = new String(HexFormatter.toHex(stateCode, 8));
      String cursorText = new String(HexFormatter.toHex(indicator.getCursor(), 2));
      String encodeString = new String(stateText + cursorText);
      encodeString += indicator.getText();
      return encodeString;
    }
  }
}

package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.connection.PrinterSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;

import javax.swing.Timer;

/**
 * Opens the session's control port on its own thread; a timer checks once a second and
 * interrupts it when the timeout (in seconds) has passed.
 */
public class ConnectTimeoutThread extends Thread implements ActionListener {
  protected PrinterSession session;
  protected boolean timedOut = false;
  protected long startTime = System.currentTimeMillis();
  protected int timeoutMillis;
  /** -1 on success, else the session's error code. */
  protected int result = -1;
  protected Timer watchdog = new Timer(1000, this);

  public ConnectTimeoutThread(PrinterSession session, int timeout) {
    this.session = session;
    this.timeoutMillis = timeout * 1000;
  }

  @Override
  public void run() {
    startTime = System.currentTimeMillis();
    watchdog.start();
    try {
      int status = session.ctrlPort.init();
      if (status != 0) {
        result = (status == 1) ? 33 : 34;
      }
    } catch (UnknownHostException ex) {
      result = 31;
    } catch (ConnectException ex) {
      result = 40;
    } catch (NoRouteToHostException ex) {
      result = 32;
    } catch (Exception ex) {
      result = 30;
    }
    watchdog.stop();
  }

  public boolean isTimedOut() {
    return timedOut;
  }

  public int getResult() {
    return result;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (System.currentTimeMillis() > startTime + timeoutMillis) {
      timedOut = true;
      watchdog.stop();
      interrupt();
    }
  }
}

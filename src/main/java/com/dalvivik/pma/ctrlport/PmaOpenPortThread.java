package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.session.PmaSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;

import javax.swing.Timer;

/**
 * Opens the session's control port. The error is -1 when the port opened;
 * otherwise a session error id (PmaSessionMsgTxt). After the time-out the
 * thread is interrupted and getTimeout() returns true.
 */
public class PmaOpenPortThread extends Thread implements ActionListener {

  private PmaSession session;
  private int error = -1;
  private boolean timedOut = false;
  private long startTime;
  private long timeoutMillis;
  private Timer timer = new Timer(1000, this);

  public PmaOpenPortThread(PmaSession session, int timeoutSeconds) {
    this.session = session;
    this.timeoutMillis = timeoutSeconds * 1000L;
  }

  public void run() {
    startTime = System.currentTimeMillis();
    timer.start();
    try {
      int result = session.ctrlport.init();
      if (result != 0)
        error = (result == 1) ? 33 : 34;
    }
    catch (UnknownHostException e) {
      error = 31;
    }
    catch (ConnectException e) {
      error = 40;
    }
    catch (NoRouteToHostException e) {
      error = 32;
    }
    catch (Exception e) {
      error = 30;
    }
    timer.stop();
  }

  public int getError() {
    return error;
  }

  public boolean getTimeout() {
    return timedOut;
  }

  public void actionPerformed(ActionEvent e) {
    if (System.currentTimeMillis() > startTime + timeoutMillis) {
      timedOut = true;
      timer.stop();
      interrupt();
    }
  }
}

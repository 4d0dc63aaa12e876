/*
 * Runs the control port's init on its own thread and stores the outcome as a numeric result code.
 * A one-second Swing timer acts as a watchdog: once the allowed time has passed it sets the
 * timed-out flag, stops itself and interrupts this thread. Callers read isTimedOut and getResult
 * afterwards.
 */
package com.dalvivik.pma.ctrlport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;

import javax.swing.Timer;

import com.dalvivik.pma.scramble.SessionManager;

public class ConnectThread extends Thread implements ActionListener {
	protected SessionManager session;
	protected boolean timedOut = false;
	protected long startTime;
	protected int timeoutMillis;
	/**
	 * Stays -1 when init returns 0 without throwing; each failure path overwrites it.
	 */
	protected int result = -1;
	protected Timer watchdog = new Timer(1000, this);

	public ConnectThread(SessionManager session, int timeout) {
		this.session = session;
		// The timeout is given in seconds, so 10 becomes 10000 ms.
		this.timeoutMillis = timeout * 1000;
	}

	@Override
	public void run() {
		watchdog.start();
		startTime = System.currentTimeMillis();
		try {
			int status = session.ctrlPort.init();
			if (status != 0) {
				if (status == 1) {
					result = 31;
				} else {
					result = 32;
				}
			}
		} catch (UnknownHostException ex1) {
			result = 29;
		} catch (ConnectException ex2) {
			result = 38;
		} catch (NoRouteToHostException ex3) {
			result = 30;
		} catch (Exception ex4) {
			result = 28;
		}

		watchdog.stop(); // stop the watchdog
	}

	public boolean isTimedOut() {
		return timedOut;
	}

	public int getResult() {
		return result;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Runs on the Swing event thread at each one-second tick, so a timeout is noticed up to a
		// second after the limit passes.
		if (System.currentTimeMillis() > (startTime + timeoutMillis)) {
			timedOut = true;
			watchdog.stop();
			interrupt();
		}
	}
}

/*
 * Registers with a PrinterConnection as an observer and turns the message codes it reports into
 * two flags, succeeded and finished. update sets them from each message, cancel and detach end the
 * wait from outside, and waitForResult polls until one of the flags is set.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.util.PpmUtils;

import java.util.Observable;

public class DownloadObserver implements RefreshListener {

	private boolean finished = false;
	private boolean succeeded = false;
	protected PrinterConnection printer = null;

	public DownloadObserver(PrinterConnection printer) {
		this.printer = printer;
		if (printer != null) {
			printer.addObserver(this);
		}
	}

	public void refresh() {
	}

	/**
	 * Polls every 50 ms and returns as soon as a success code arrives, even though finished stays
	 * false then; it ends without success only after cancel, detach or a failure code sets
	 * finished.
	 */
	public boolean waitForResult() {
		while (!succeeded && !finished) {
			PpmUtils.pause(50);
		}
		return succeeded;
	}

	public boolean isSucceeded() {
		return succeeded;
	}

	public void cancel(int theError) {
		if (printer != null) {
			printer.removeObserverWithMode(this, theError);
		}
		succeeded = false;
		finished = true;
	}

	public void detach() {
		if (printer != null) {
			printer.deleteObserver(this);
		}
		succeeded = false;
		finished = true;
	}

	public void update(Observable src, Object arg) {
		PrinterConnection connection;
		MessageSource.Message msg;

		if (!(src instanceof PrinterConnection)) {
			return;
		}
		if (!(arg instanceof MessageSource.Message)) {
			return;
		}

		msg = (MessageSource.Message) arg;
		connection = (PrinterConnection) src;

		switch (msg.code) {
		// Success messages.
		case 11:
		case 19:
		case 21:
		case 23:
			succeeded = true;
			break;

		// Failure messages.
		case 12:
		case 15:
		case 63:
			connection.deleteObserver(this);
			finished = true;
			succeeded = false;
			break;

		case 14:
		case 22:
			succeeded = false;
			break;

		case 26:
			connection.resumeSession(this);
			break;

		case 61:
			connection.sendCodeMode(0, false);
			succeeded = false;
			break;
		}
	}
}

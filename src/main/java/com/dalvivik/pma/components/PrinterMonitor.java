/*
 * Observable store for one printer's state: two message slots, a ready flag, and ribbon figures.
 * The state is filled by reader threads that start() creates over a ProtocolReader. Each setter
 * except setRunning marks the object changed and notifies observers. The argument is the slot
 * index for setMessage and -1 for every other change. The running flag decides which format
 * RibbonReader parses. start must be called before stop.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.ctrlport.ProtocolReader;

import java.util.Observable;

public class PrinterMonitor extends Observable {
	
	public static final int STATUS_UNKNOWN = -1;
	public static final int STATUS_IDLE = 0;
	public static final int STATUS_BUSY = 1;
	public static final int STATUS_ERROR = 2;
	
	/**
	 * Exactly two slots, so setMessage and getMessage accept only index 0 or 1.
	 */
	protected String messages[] = {"",""};
	protected boolean ready = false;
	protected boolean running = false; 
	
	protected int ribbonLength = 100;
	protected int criticalRibbonLength = 50;
	protected int ribbonUsed = 100;
	/**
	 * -1 until the first level arrives; readers also store -1 in length fields when a number fails
	 * to parse.
	 */
	protected int ribbonLevel = -1;
	
	protected ProtocolReader port = null;
	protected LcdReader statusPoller;
	protected LcdReader ribbonPoller;
	protected StatusPoller faultWatcher;
	protected StatusPoller dataWatcher;
	protected RibbonReader ribbonReader;

	/**
	 * port is assigned first because the reader constructors copy it from this monitor.
	 */
	public void start (ProtocolReader port) {
		this.port = port;
		statusPoller = new LcdReader(this, "****PLCD");
		faultWatcher = new StatusPoller(this, "****FALT");
		ribbonReader = new RibbonReader(this);
		statusPoller.start();
		faultWatcher.start();
		ribbonReader.start();
	}
	
	/**
	 * Only sets stop flags; each thread leaves its loop on its own, and the fields are null if
	 * start never ran.
	 */
	public void stop () {
		statusPoller.requestStop();
		faultWatcher.requestStop();
		ribbonReader.requestStop();
	}
	
	public void setMessage (String message, int index) {
		messages[index] = message;
		setChanged();
		notifyObservers(new Integer(index));
	}
	
	public String getMessage (int index) {
		return messages[index];
	}

	public void setReady (boolean ready) {
		this.ready = ready;
		setChanged();
		notifyObservers(new Integer(-1));
	}
	
	public boolean isReady () {
		return ready;
	}

	/**
	 * Unlike the other setters, this one does not notify observers.
	 */
	public void setRunning (boolean running) {
		this.running = running;
	}
	
	public boolean isRunning () {
		return running;
	}

	public void setRibbonLength (int ribbonLength) {
		this.ribbonLength = ribbonLength;
		setChanged();
		notifyObservers(new Integer(-1));
	}
	
	public int getRibbonLength () {
		return ribbonLength;
	}

	public void setCriticalRibbonLength (int criticalRibbonLength) {
		this.criticalRibbonLength = criticalRibbonLength;
		setChanged();
		notifyObservers(new Integer(-1));
	}
	
	public int getCriticalRibbonLength () {
		return criticalRibbonLength;
	}
	
	public void setRibbonUsed (int ribbonUsed) {
		this.ribbonUsed = ribbonUsed;
		setChanged();
		notifyObservers(new Integer(-1));
	}
	
	public int getRibbonUsed () {
		return ribbonUsed;
	}
	
	public void setRibbonLevel (int ribbonLevel) {
		this.ribbonLevel = ribbonLevel;
		setChanged();
		notifyObservers(new Integer(-1));
	}
	
	public int getRibbonLevel () {
		return ribbonLevel;
	}
}

package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.util.PpmUtils;

/**
 ** A separate thread that polls the printer for responses to one or more
 ** control commands and hands them to the control session.
 **
 **/
public class CommandPoller extends Thread {

	protected CtrlPortSink session = null;
	protected String      currentName = null;
	protected volatile boolean stopRequested = false; 
	
	private   String[] names = null;
	private   long     lastActivity = 0;
	private   long     timeoutMillis = 0;
	
	/**
	 *
	 * @param msecs - maximum time allowed without a response
	 * before terminating the poller.  A value of zero disables the time out.
	 **/
	public CommandPoller(CtrlPortSink ctrlSession, String[] commandName, long msecs) {
		timeoutMillis = msecs;
		names = commandName;
		session = ctrlSession;
		
		if(names != null && names.length > 0) {
			currentName = names[0];
		}
	}

	public CommandPoller(CtrlPortSink ctrlSession, String commandName, long msecs) {
		this(ctrlSession, new String[] { commandName }, msecs);
	}
	
	public CommandPoller(CtrlPortSink ctrlSession, String commandName) {
		this(ctrlSession, commandName, 0);
	}
  
	/**
	 ** Continually loops polling the specified commands until it is explicitly 
	 ** stopped by the call to requestStop or the time out expires.
	 **
	 **/
	public void run() {
		// Every command is started before polling begins, and every one is ended and reported
		// finished after the loop, so each start has a matching end.
		if(session != null && names != null && names.length > 0) {
			PrinterSession pSession = session.getHost();
			int rc, i;

			for(i = 0; i < names.length; i++) {
				pSession.startTransfer(this, names[i]);
			}
			
			boolean responded = false;
			int j = 0;
			
			lastActivity = System.currentTimeMillis();
			while(!stopRequested) {
				rc = pSession.availableBytes(this, currentName);
				// Polls the commands in round-robin order. While responses keep arriving it stays
				// on the same command, and otherwise moves to the next.
				if (rc > 0) {
					responded = true;
					session.receive(currentName, pSession.readBytes(this, currentName));
					lastActivity = System.currentTimeMillis();
				} else {
					j++;
					// It pauses 50 ms only after a full pass with no response. The timeout counts
					// from the last response, so steady traffic never times out.
					if (j >= names.length) {
						if(!responded) {
							long ms = System.currentTimeMillis() - lastActivity;
							if(timeoutMillis != 0 && ms >= timeoutMillis) {
								stopRequested = true;
							}
	
							PpmUtils.pause(50);
						}
						j = 0;
						responded = false;
					}
					currentName = names[j];
				}
			}
					
			for(i = 0; i < names.length; i++) {
				pSession.finishTransfer(this, names[i]);
				session.markDone(names[i]);
			}
		}
	}

	/**
	 ** Tells the polling thread to stop gracefully.
	 **
	 **/
	public void requestStop() {
		stopRequested = true;
	}
}

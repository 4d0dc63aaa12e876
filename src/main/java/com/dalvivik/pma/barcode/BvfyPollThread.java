package com.dalvivik.pma.barcode;

import com.dalvivik.pma.event.PrinterConstants;
import com.dalvivik.pma.util.PpmUtils;

import java.util.Date;

/**
 * Polls the Bvfy and Plbl transfer buffers and fires report generation.
 */
class BvfyPollThread
extends Thread
implements PrinterConstants {

	/**
	 * The owner supplies the printer session and handles accumulated bytes and label processing.
	 */
	protected BarcodeVerifier owner;
	protected volatile boolean stopRequested = false;
	private volatile boolean running = false;
	
	BvfyPollState state;
	
	
	/* ======================================================================================
	 * BvfyPollThread
	 * ======================================================================================
	 */
	public BvfyPollThread(BarcodeVerifier owner) {
		this.owner = owner;
		this.state = new BvfyPollState();
		
		owner.printerSession.startTransfer(this, "****BVFY");
		owner.printerSession.startTransfer(this, "****PLBL");
	}
	
	
	/* ======================================================================================
	 * run
	 * ======================================================================================
	 */
	public void run() {
		running = true;
		
		while (!stopRequested) {
			boolean sleepy = true;
			byte	incoming;
			
			
			/* ==============================================================================
			 * service the Bvfy buffers
			 * ==============================================================================
			 */
			if (!stopRequested && owner != null && owner.printerSession != null) {
				
				// Reading pauses while the state says a buffer is busy, so bytes wait in the
				// transfer buffer.
				if (!state.bvfyBusy) {
							
					if (0 != owner.printerSession.availableBytes(this, "****BVFY")) { 
						sleepy = false;
							
						incoming = owner.printerSession.readByte(this, "****BVFY");
						
						// readByte returns a signed byte, so values 0x80–0xFF arrive as negative
						// and, like zero, stop the poller.
						if (incoming > 0) {
							
							owner.accumulateByte(incoming, state);
						}
						else {
							
							// a non-positive byte stops the poller
							owner.stopPoller();
						}
					}
				}
			}
			
			
			/* ==============================================================================
			 * service the Plbl buffers
			 * ==============================================================================
			 */
			if (!stopRequested && owner != null && owner.printerSession != null) {
				
				if (!state.plblBusy) {
							
					if (0 != owner.printerSession.availableBytes(this, "****PLBL")) { 
						sleepy = false;
							
						incoming = owner.printerSession.readByte(this, "****PLBL");
						
						if (incoming > 0) {
							
							owner.accumulateTagByte(incoming, state);
						}
						else {
							
							owner.stopPoller();
						}
					}
				}
			}
			
			// In RFID mode with the alternate layout a report needs both a new item and a pending
			// one; otherwise a pending item alone is enough.
			if (!stopRequested && owner.rfidMode) {
				
				/* ==============================================================================
				 * fire report generation for rfid labels.
				 * ==============================================================================
				 */
				if (state.endSeen) {
					
					if (state.odvLabelReady && state.rfidLabelReady) {
						
						owner.processLabels(state, new Date());
						state.clearFlags();
					}
				}
				else {
					
					if (state.rfidLabelReady) {
						
						owner.processLabels(state, new Date());
						state.clearFlags();
					}
				}
			}
			else if (!stopRequested) {

				/* ==============================================================================
				 * fire report generation for standard non-RFID labels.
				 * ==============================================================================
				 */
				if (state.endSeen) {
					
					if (state.odvLabelReady) {
						
						owner.processLabels(state, new Date());
						state.clearFlags();
					}
				}
				else {
					
					if (state.odvLabelReady ) {
						
						owner.processLabels(state, new Date());
						state.clearFlags();
					}
				}

			}
			
			
			// The 50 ms pause happens only when neither buffer gave a byte, so a steady stream is
			// read without delay.
			if (sleepy) {

				/* ==============================================================================
				 * nothing to do, so take a quick nap and then poll the transfer buffers again
				 * ==============================================================================
				 */
				PpmUtils.pause(50);
			}
		}
		
		owner.printerSession.finishTransfer(this, "****BVFY");
		
		// PLBL transfer is ended only with altFraming, although both transfers are always started
		// in the constructor.
		if (owner.altFraming) {
			owner.printerSession.finishTransfer(this, "****PLBL");
		}
		
		PpmUtils.pause(1000);	// one second delay before returning from the poller thread.
		running = false;
	}
	
	
    /* ======================================================================================
     * stopPolling
     * ======================================================================================
     */
	public void stopPolling() {
		stopRequested = true;
		
		// Blocks the caller until run() exits, including its final 1 s pause; if run() was never
		// started, running stays false and this returns at once.
		while (running) {
			
			PpmUtils.pause(50);
		}
	}
}

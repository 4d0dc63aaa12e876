/*
 * Runs in the background: it opens a named stream on the frame's port and polls it every 50 ms.
 * Each byte it reads sets the frame's ready light: '1' lights it and then pauses a second, and any
 * other byte dims it. After requestStop ends the loop, the stream is removed.
 */
package com.dalvivik.pma.display;

class StatusPollThread extends Thread {
	protected PanelFrame panel;
	protected String key;
	/**
	 * This is volatile so the loop sees a stop requested from another thread.
	 */
	volatile protected boolean stopRequested = false;
			
	public StatusPollThread(PanelFrame vt, String ks) {
		panel = vt;
		key = ks;
	}
	
	public void run() {
		
		panel.port.writeStream(this, key);

		while (!stopRequested) {

			if ( panel.port.availableBytes( this, key ) > 0 )  {
				byte[] bufferRead = panel.port.readStreamBytes( this, key );
			
				for ( int i=0; i < bufferRead.length; i++ ){
					if ( bufferRead[i] == '1' ){
						panel.setReadyState( true );
		            		
			             // The pause follows each '1' byte, so a buffer holding several of them
			             // takes one second per '1'.
			             try { Thread.sleep( 1000 ); } catch ( InterruptedException ie ) { }
				    } else {
						panel.setReadyState( false );
					}
				}
			} else {
				try { Thread.sleep( 50 ); } catch ( Exception e ) { }
			}
		}
        panel.port.removeStream(this, key);
		try { Thread.sleep( 1000 ); } catch ( Exception e ) { e.printStackTrace(); }
	}

	public void requestStop() {
		stopRequested = true;
	}
}

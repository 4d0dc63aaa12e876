package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.storage.FirmwareStore;
import com.dalvivik.pma.session.ConnectionListener;
import com.dalvivik.pma.session.ControlSession;
import com.dalvivik.pma.session.PrinterSession;

/**
	 *  This class will download a requested MFNT font from the printer and
	 *  save a copy of it locally.
	 */
	public class MfntRequest 
					extends ControlBuffer 
					implements ConnectionListener {
	
	private MfntRequest(PrinterSession pSession) {
		super(pSession, 16384);
	}
	
	/**
	 * Download an MFNT font from the printer.
	 * @param pSession Printer session to make the request to.
	 * @param number font number to request (0 to 3).
	 */
	public static void requestMfnt(PrinterSession pSession, int number) {
		if (pSession == null || number < 0 || number > 3) {
			return;
		}
		if (number == 3 && !pSession.supportsUtf8()) {
			return;   //  font 3 not supported by this printer
		}
		
		String request = "\u000bP" + number;
		
		MfntRequest mfnt = new MfntRequest(pSession);
		if (!pSession.enableListening(mfnt)) {
			return;
		}
		
		try {
			CommandPoller optThread;
			optThread = new CommandPoller(mfnt, "INITMFNT");
			ControlSession session = pSession.getControlSession(mfnt);
			optThread.start();
			pSession.sendCommand(request, false, mfnt);
			
			while (!mfnt.isComplete()) {
				Thread.sleep(10);
			}
			
			session.close();
			byte[] mfntData = mfnt.getData();
			if (mfntData != null) {
				FirmwareStore.saveFont(pSession, number, mfntData);
			}
		} 
		catch (Exception ee) {
		} 
		finally {
			pSession.releaseAfterDelay(mfnt, 0);
		}
	}
}

package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.widget.FontRepository;

/**
	 *  This class will download a requested MFNT font from the printer and
	 *  save a copy of it locally.
	 */
	public class MfntRequest 
					extends ByteCapture {
	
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
		if (!pSession.tryClaimOwner(mfnt)) {
			return;
		}
		
		CommandPoller optThread = null;
		try {
			optThread = new CommandPoller(mfnt, "INITMFNT", 5000);
						optThread.start();
			pSession.sendTextOwned(request, false, mfnt);
			
			while (!mfnt.isDone()) {
				Thread.sleep(10);
			}
			
			optThread.requestStop();
			byte[] mfntData = mfnt.takeBytes();
			if (mfntData != null) {
				FontRepository.addFont(pSession, number, mfntData);
			}
		} 
		catch (Exception ee) {
		} 
		finally {
			if (optThread != null) {
				optThread.requestStop();
			}
			pSession.setCountdown(mfnt, 0);
		}
	}
}

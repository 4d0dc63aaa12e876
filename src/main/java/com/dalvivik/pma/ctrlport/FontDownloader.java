package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.panel.ImageCache;
import com.dalvivik.pma.pdb.DownloadObserver;
import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.printer.PrinterListener;

/**
 * This class loads the fonts from the printer.
 */
public class FontDownloader extends AckResponseSink implements PrinterListener {

	/**
	 * Private constructor
	 * 
	 * @param printer
	 *            PrinterMaintenance
	 */
	private FontDownloader(PrinterConnection printer) {
		super(printer, 16384);
	}

	/**
	 * Load a font set from the printer.
	 * <p>
	 * This synchronous command blocks the calling thread until the font set is loaded, or until
	 * there is an error.
	 * 
	 * @param printer
	 *            PrinterMaintenance object
	 * @param fontSet
	 *            font set (0-2).
	 */
	public static void loadFontSet(PrinterConnection printer, int fontSet) {
		if (printer == null)
			return;
		if (fontSet < 0 || fontSet > 2)
			return;

		String cmdString = "" + (char) 11 + 'P' + fontSet;
		FontDownloader fontLoader = new FontDownloader(printer);

		// If currently owned by another object then return immediately
		if (!printer.tryLock(fontLoader)) {
			return;
		}

		try {

			// Thread that collects the reply
			CommandThread thread = new CommandThread(fontLoader, "INITMFNT");

			// Acquire a session on the target printer
			DownloadObserver sessionHandle = new DownloadObserver(printer);
			if (!sessionHandle.waitForResult())
				sessionHandle = null;

			// Start the receiving thread, then send command string
			thread.start();
			printer.sendTextWith(cmdString, false, fontLoader);

			// Wait until the reply is complete
			while (!fontLoader.isDone()) {
				Thread.sleep(10);
			}

			// Release printer connection
			if (sessionHandle != null)
				sessionHandle.detach();

			// Hand the received font data to the image cache
			byte[] imageData = fontLoader.takeBytes();

			if (imageData != null) {
				ImageCache.loadImages(fontSet, imageData);
			}
		} catch (Exception e) {
			return;
		} finally {
			// Ownership is released on every path after a successful claim, including exceptions.
			printer.unlock(fontLoader, 0);
		}

	}

}

package com.dalvivik.pma.components;

import org.jdom.input.SAXBuilder;

/**
 * Parses the XML file chosen in the <code>WirelessConfigDialog</code> and
 * calls methods in that class to validate and send the loaded data until it
 * is finished.
 */

class WirelessConfigSendThread extends Thread {
	
	/**
	 * The dialog is shared with the UI thread; this thread reads and writes its fields directly.
	 */
	private final WirelessConfigDialog wcd;
	
	WirelessConfigSendThread(WirelessConfigDialog wcd){
		this.wcd = wcd;
	}

	public void run() {
		try {
			SAXBuilder parser = new SAXBuilder();
			// Lets the XML declaration name Java encoding names as well as IANA ones.
			parser.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
			// do not resolve external entities from the loaded file
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			wcd.document = parser.build(wcd.wirelessFile);
			
			// The loop repeats validate-and-send until finished is set; a failed validation sets
			// it here, ending the loop after one pass.
			while (wcd.sendDone == false) {
				// The log is cleared on every pass, so it only shows output from the current
				// attempt.
				wcd.outputArea.setText("");
				if (wcd.validateFile()) {
					wcd.sendToPrinters();
				} else {
					wcd.sendDone = true;
				}
			}			
		} catch (Exception e) {
			wcd.outputArea.setText(wcd.outputArea.getText() + e + "\n");
		}
		// Reset so the next start begins a fresh loop. This and the button restore below run even
		// after a parse or send exception, which is written to the output area above.
		wcd.sendDone = false;
		wcd.startButton.setText(wcd.resources.getLabel("start"));
		wcd.startButton.setBackground(wcd.defaultBackground);
		wcd.cancelButton.setEnabled(true);
		wcd.startButton.setActionCommand("start");
	}
}

/*
 * Window listener that answers a close request by calling closePSSetupConfig on the owning
 * PrintServerSetupFrame.
 */
package com.dalvivik.pma.cfg;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PrintServerSetupWindowCloser extends WindowAdapter {
    private final PrintServerSetupFrame owner;

	PrintServerSetupWindowCloser(PrintServerSetupFrame owner) {
        this.owner = owner;
	}

	public void windowClosing(WindowEvent e) {
		owner.closePSSetupConfig();
	}
}

/*
 * On its own thread, shows the downloader's observed message key in the owner frame, then a
 * warning dialog with that key, a blank line and the observed message at index 0.
 */
package com.dalvivik.pma.cfg;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

class CstWarningThread extends Thread {

	private final ConfigDownloader downloader;
	private final JFrame frame;
    private final ConfigEditFrame owner;
	CstWarningThread(ConfigEditFrame owner, ConfigDownloader downloader, JFrame frame) {
	    this.owner = owner;
	    this.downloader = downloader;
	    this.frame = frame;
	}

	public void run() {
		String msgKey = downloader.getObservedMsg(1);
	    owner.showMessageKey(msgKey);
	    String msg = ( msgKey + "\n\n" +
			   downloader.getObservedMsg(0) );

		JOptionPane.showMessageDialog(
			frame,
			msg,
			ConfigEditFrame.resources.getTitle("warning"),
			JOptionPane.WARNING_MESSAGE);
	    }
}

/*
 * Mirrors a printer operator panel: the keymap is fetched from a servlet, the display is built
 * from it, and the "status" command is polled every 400 ms, with each reply rendered on the
 * panel's keys, lights and two-line LCD. A status reply holds 8 hex characters of key and flag
 * bits, 2 hex characters of cursor position, and then two text lines of equal length. Key presses
 * are forwarded as commands through the same request method, and their replies are ignored.
 */
package com.dalvivik.pma.applet;

import com.dalvivik.pma.util.HexString;
import com.dalvivik.pma.oppanel.AbstractOpPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.RootPaneContainer;
import javax.swing.Timer;

public class OpPanelApplet extends JApplet implements ActionListener {
	private OpPanelDisplay panel = null;
	private String baseUrl = null;
	private String host = "localhost";
	private int port = 8080;
	private String servletPath = "/servlet/com.dalvivik.pma.servlet.PpmOpPanelServlet";
	private String ipAddress = "";
	private String printerName = "";
	private Timer pollTimer = new Timer (400, this);
	/**
	 * Text starts after the 8 key-bit characters and the 2 cursor characters.
	 */
	private int textOffset = 10;
	/**
	 * Set from the LCD column count in init; each displayed line is cut to this length.
	 */
	private int maxTextLength;

	/**
	 * Returns the first reply line, or null if the request fails; the reader is closed after it.
	 */
	protected String getPanelData (String command) {
		String rtn = null;
		URLConnection connection = null;
		try {
		   String urlData =  baseUrl + "?" +
						   URLEncoder.encode ("id", "UTF-8") + "=" + URLEncoder.encode (printerName, "UTF-8") + "&" +
						   URLEncoder.encode ("addr", "UTF-8") + "=" + URLEncoder.encode (ipAddress, "UTF-8") + "&" +
						   URLEncoder.encode ("cmd", "UTF-8") + "=" + URLEncoder.encode (command, "UTF-8");
		
		   URL url = new URL (urlData);
		   connection = url.openConnection();
   
		   InputStreamReader in = new InputStreamReader (connection.getInputStream());
		
		   try {
		      rtn = new BufferedReader (in).readLine ();
		   } finally {
		      in.close ();
		   }
		} catch (Exception e) {System.out.println ("Connection problem");}
		return rtn;
	}

	public void init() {
		URL codeBase = getCodeBase ();
		host = codeBase.getHost ();
		port = codeBase.getPort ();
		if (port == -1) {
			port = 80;
		}
		baseUrl = "http://" + host + ":" + port + servletPath;
		printerName = getParameter ("printerName");
		ipAddress = getParameter ("ipAddress");
		String dataStr = getPanelData ("keymap");
		if ((dataStr == null) || (dataStr.length () == 0)) {
			// This fallback keymap is also the marker, tested below, for showing an error instead
			// of polling.
			dataStr = "00M01\t";
		}
		panel = new OpPanelDisplay (this, this, dataStr.getBytes ());
		panel.initialize ();
		maxTextLength = panel.getLcdText().getColumns ();
		if (dataStr.equals ("00M01\t")) {  // Let the user know that something is wrong
			// 42 characters: the 10-character header, then "ERROR GETTING   " and "PANEL INFO
			// " as two 16-character lines.
			panel.updateDisplay ("AAAAAAAAFFERROR GETTING   PANEL INFO      ");
			panel.enableButton.setEnabled (false);
		} else {
			pollTimer.start ();
		}
	}

	public void destroy () {
		panel.stopTimers ();
		pollTimer.stop ();
	}

	public void actionPerformed (ActionEvent ae) {
		if ((ae.getSource () == pollTimer) && isVisible()) {
			long time = System.currentTimeMillis ();
			String dataStr = getPanelData ("status");
			time = System.currentTimeMillis () - time;
			// A null reply means the request failed, so polling stops for good and the enable
			// button is switched off.
			if (dataStr == null) {
				pollTimer.stop ();
				panel.updateDisplay ("AAAAAAAAFFCONNECTION LOST TRY AGAIN LATER ");
				panel.enableButton.setEnabled (false);
			} else if (dataStr.length () < 42) {
				// Shorter replies are logged and dropped, so the display keeps its last state.
				System.out.println ("Invalid status received: [" + dataStr + "]");
			} else {
				panel.updateDisplay (dataStr);
			}
		}
	}

	/**
	 * UI panel - the GUI for this applet
	 */
      static class OpPanelDisplay extends AbstractOpPanel {

         private final OpPanelApplet applet;

         public OpPanelDisplay (OpPanelApplet applet, RootPaneContainer frame, byte [] keymap) {
            super (frame, keymap);
		    frame.getRootPane().setBorder (BorderFactory.createRaisedBevelBorder ());
            this.applet = applet;
         }

		public void sendText (String dataStr) {
			// The key text is sent as the cmd value, and the servlet's reply is discarded.
			applet.getPanelData (dataStr);
		}
		
		public void setPanelSize (Dimension size) {
			applet.setSize (size);
		}

		public void updateDisplay (String dataStr) {
			boolean flash = false;
			int dispFrame = 0;
			// The first 8 characters are read as hex into one int of bit fields.
			int keys = new HexString (dataStr.substring (0, 8)).toInt ();
			for (int i = 0; i < 12; i++) {
				if (this.keys [i] != null) {
					// Each key takes two bits, keys 0 to 11 using bits 0 to 23; for i=3 the mask
					// is 3<<6=0xC0, so keys=0x80 gives keyStatus 2.
					int keyStatus = (keys & (3 << (i * 2))) >> (i * 2);
					this.keys [i].setState (keyStatus);
					if (keyStatus == 2) {
						flash=true;
					}
				}
			}
			// Bits 24-25 hold the flash rate, read into a field of the superclass.
			flashRate = (keys & 0x03000000) >> 24;
			if (flashRate == 1){
			}
			// The blink timer is always started, whatever the key states
			flash = true;
			// Bits 26-27 set the enable state; setReady or setBusy runs only when that state
			// changes.
			boolean enable = (keys & 0x0c000000) > 0;
			if (enable != enableButton.isEnabled ()) {
				if (enable) {
					setReady ();
				} else {
					setBusy (false);
				}
			}
			// Bits 28-29 switch the LED on when either is set.
			int leds = keys & 0x30000000;
			setLedOn (leds > 0);
			int attr = new HexString (dataStr.substring (8, 10)).toInt ();
			lcdText.setCursor ((byte) attr);  // cursor position, FF = off
			if (flash) {
				startBlinkTimer ();
			}
			// Half of the remaining length is taken as the length of each line; a 42-character
			// reply gives (42-10)/2=16, and a reply of exactly 10 characters gives 0 and clears
			// both lines.
			int start = (dataStr.length () - applet.textOffset) / 2;
			if (start == 0) {
				lcdText.setLine (0, "");
				lcdText.setLine (1, "");
			} else {
				int end = applet.textOffset + start;
				// Longer lines are cut to the LCD width, but the second line still begins at end,
				// which is based on the full length.
				if (start > applet.maxTextLength) {
					lcdText.setLine (0, dataStr.substring (applet.textOffset, applet.textOffset + applet.maxTextLength));
					lcdText.setLine (1, dataStr.substring (end, end + applet.maxTextLength));
				} else {
					lcdText.setLine (0, dataStr.substring (applet.textOffset, applet.textOffset + start));
					lcdText.setLine (1, dataStr.substring (end, end + start));
				}
			}
		}
      }
}

/*
 * Drives a desktop operator panel that mirrors a printer's front panel and forwards key presses to
 * it, or instead opens the printer's web virtual panel in a browser for some models. init builds a
 * FrameBasedPanel, starts readers for the "CPTRPRNT" and "PANLGREY" streams, observes the
 * printer's LcdText and asks for a first download. LcdText changes and printer messages arrive
 * through update, and stream bytes through handleStreamData. Remote status and key calls set
 * receivedXmlRequest. A timer and setVisible use that flag to decide when a hidden panel closes.
 */
package com.dalvivik.pma.oppanel;

import com.dalvivik.pma.components.PrinterApplication;
import com.dalvivik.pma.ctrlport.DefaultReader;
import com.dalvivik.pma.device.LcdText;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterObservable;
import com.dalvivik.pma.util.HexString;
import com.dalvivik.pma.util.HttpUtils;
import com.dalvivik.pma.util.PpmUtils;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Observable;

import javax.swing.JOptionPane;
import javax.swing.RootPaneContainer;
import javax.swing.Timer;

public class OpPanel extends PrinterApplication implements ActionListener {
	private LcdText lcdText;

	private FrameBasedPanel base = null;

	private IndicatorReader indicatorReader;

	private DefaultReader busyReader;

	private DefaultReader lockOutReader;

	/**
	 * 60000 / 4 gives a 15000 ms period, and this object handles the ticks in actionPerformed.
	 */
	private Timer webAccessTimer = new Timer(60000 / 4, this); // try
	// 4
	// times
	// a
	// minute

	private boolean receivedXmlRequest = false;

	/**
	 * Starts true and turns false only at the end of a successful init. A setVisible(false) during
	 * init therefore does not run close on fields that are not yet built.
	 */
	private boolean closed = true;

	class FrameBasedPanel extends PnlBase {
		Printer printer = null;

		private Dimension preferedSize = new Dimension(640, 400);

		public FrameBasedPanel(RootPaneContainer root, byte[] keyMap) {
			super(root, keyMap);
		}

		/**
		 * Keys are sent with a character code 11 prefix, the same framing setWarning uses. The
		 * panel beeps instead when the printer is disconnected or the session is locked.
		 */
		public void sendKeyPress(String theKey) {
			if (OpPanel.this.isConnected() && !OpPanel.this.sessionLocked) {
				printer.sendCommand(new String((char) 11 + theKey), true);
			} else {
				Toolkit.getDefaultToolkit().beep();
			}
		}

		public void setPanelSize(Dimension d) {
			preferedSize = d;
		}

		public String getPanelSize() {
			return "" + preferedSize.width + ";" + preferedSize.height;
		}

		/**
		 * After the base class enables the panel, this re-sends the "KA" warning command if
		 * connected.
		 */
		public void enablePanel(boolean realKey) {
			super.enablePanel(realKey);
			OpPanel.this.setWarningIfConnected(true);
		}

		/**
		 * Packs state into one int and renders it as 8 hex digits, then 2 hex digits of cursor
		 * position, then the LCD text. Indicator i takes bits i*2 upward, and the buzzer starts at
		 * bit 24. Enable is bit 26 and busy is bit 28. Example: indicator 0 in state 1, indicator
		 * 2 in state 2 and busy give 1 | 2<<4 | 1<<28 = 0x10000021.
		 */
		public String getStatus() {
			int result = 0;
			for (int i = 0; i < 12; i++) {
				if (indArr[i] != null) {
					int state = indArr[i].getState();
					result |= state << i * 2;
				}
			}
			result |= buzzerState << 24;

			if (enableButton.isEnabled()) {
				result |= 1 << 26;
			}
			if (printerBusy) {
				result |= 1 << 28;
			}

			String status = new String(HexString.decimalToHex(result, 8));

			// next two hex digits: position of the flashing cursor
			status += new String(HexString.decimalToHex(lcd
					.getFlashCursorPos(), 2));

			status += lcd.getText();

			return status;
		}

	}

	public void handleStreamData(String source, byte[] data) {
		// Any data from "PANLGREY" locks the panel, whatever its bytes.
		if (source.equals("PANLGREY")) {
			base.lockOut();
		} else if (source.equals("CPTRPRNT")) {
			// Each byte is handled in turn, so the last byte decides the final busy state. Each
			// 0x31 also blocks the reading thread for one second.
			for (int i = 0; i < data.length; i++) {
				if (data[i] == 0x31) { // Printing....
					base.setBusyState(true);
					PpmUtils.pause(1000);
				} else { // Ready
					base.setBusyState(false);
				}
			}
		}
	}

	public OpPanel(Frame parentFrame, Printer printer) {
		this(parentFrame, printer, true);
	}

	public OpPanel(Frame parentFrame, Printer printer, boolean showOnInit) {
		super(parentFrame, printer, null, showOnInit);
		setTitle("Operator Panel [" + printer.getName() + "]");
		addNotify();
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// Closing the window only hides it. Going through the setVisible override lets the
		// remote-request rule decide whether to close.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				setVisible(false);
			}
		});
	}

	public String getStatus() {
		receivedXmlRequest = true;
		return base.getStatus();
	}

	public String getPanelSize() {
		receivedXmlRequest = true;
		return base.getPanelSize();
	}

	public LcdText getLcdText() {
		return lcdText;
	}

	public String getKeymap() {
		receivedXmlRequest = true;
		return base.getKeymap();
	}

	public void pressKey(String theKey) {
		receivedXmlRequest = true;
		// "FFFF" is a reserved code that enables the panel instead of being sent as a key.
		if (theKey.equals("FFFF")) {
			base.enablePanel(true);
		} else {
			base.sendKeyPress(theKey);
		}
	}

	/**
	 * Returns each overlay key followed by ";", such as "a;b;". It returns an empty string when
	 * there are no overlays.
	 */
	public String queryOverlay() {
		String result = "";
		receivedXmlRequest = true;
		if (base.overlays != null) {
			Enumeration keys = base.overlays.keys();
			while (keys.hasMoreElements()) {
				result += keys.nextElement() + ";";
			}
		}
		return result;
	}

	/**
	 * Unlike the other remote calls, this does not set receivedXmlRequest.
	 */
	public String getOverlay(String key) {
		if (base.overlays != null) {
			return HttpUtils.getCompressedBinary(OverlayRepository.getOverlay(
					printer, key));
		} else {
			return "";
		}
	}

	private void setWarningIfConnected(boolean b) {
		if (isConnected()) {
			setWarning(b);
		}
	}

	private void setWarning(boolean b) {
		// Sends nothing unless the printer reports the PPM_MSG_CTL attribute. "KA" is sent for
		// true and "KB" for false.
		if (printer.checkPrinterAttribute("PPM_MSG_CTL")) {
			if (b) {
				printer.sendCommand(new String((char) 11 + "KA"), true);
			} else {
				printer.sendCommand(new String((char) 11 + "KB"), true);
			}
		}
	}

	/**
	 * Returns false on the browser path, so no panel is built there. Returns true only after the
	 * panel is fully set up.
	 */
	public boolean init() {
		lcdText = printer.getLcdText();

		// these models show the printer's web-based virtual panel instead
		if ((printer.getModel() == 12)
				|| (printer.getModel() == 13)
				|| (printer.getModel() == 14)
				|| (printer.getModel() == 15)) {

			String url = new String();

			String os = System.getProperty("os.name").toLowerCase();
			Runtime rt = Runtime.getRuntime();

			// Access methods above 1 are rejected, because the URL is built from the printer's IP
			// address.
			if (printer.getPrinterProperties().getAccessMethod() > 1) {
				JOptionPane
						.showMessageDialog(
								parentFrame,
								"Virtual front panel not supported on locally attached T6000/T8000 printers\n",
								"ERROR", JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				url = "http://"
						+ printer.getPrinterProperties().getIpAddress()
						+ "/virtualPanel.html";
			}

			try {
				if (os.indexOf("win") >= 0) {
					rt.exec("rundll32 url.dll,FileProtocolHandler " + url);
				} else if (os.indexOf("mac") >= 0) {
					rt.exec("open " + url);
				} else if ((os.indexOf("nix") >= 0) || (os.indexOf("nux") >= 0)) {

					// Best guess on unix: try a list of browsers, in this order.
					String[] browsers = {"firefox", "chromium", "mozilla", "epiphany", "opera",
							"konqueror", "netscape", "elinks", "links", "lynx"};

					// Build a command string which looks like
					// browser1 "$1" || browser2 "$1" || browser3 "$1", ...
					// where $1 is the url passed as a separate argument
					StringBuffer cmd = new StringBuffer();
					// Joins the browsers with "||", so the shell tries each in turn until one
					// starts. The URL is passed as $1 rather than spliced into the command text.
					for (int i = 0; i < browsers.length; i++) {
						cmd.append((i == 0 ? "" : " || ") + browsers[i]
								+ " \"$1\" ");
					}

					rt.exec(new String[] {"sh", "-c", cmd.toString(), "sh", url});
				}
			} catch (Exception e) {
				System.out.println("Unable to call browser:" + e.toString());
			}

			return false;
		} else {
			base = new FrameBasedPanel(this, printer.getKeyMap());
			base.printer = printer;
			base.overlays = OverlayRepository.getOverlays(printer, true);
			base.useUTF8 = printer.isUTF8();
			base.init();

			Dimension d = getRootPane().getPreferredSize();
			Insets insets = getInsets();
			// On these two Windows versions the frame is sized from the root pane plus insets,
			// less 10 pixels in each direction, instead of being packed.
			if ((System.getProperty("os.name").indexOf("Vista") != -1)
					|| (System.getProperty("os.name").indexOf("Windows 7") != -1)) {
				System.out.println("OS: "
						+ System.getProperty("os.name").toString());

				this
						.setSize(d.width + insets.left + insets.right - 10,
								d.height + insets.top + insets.bottom - 10);

			} else {
				this.pack();
			}

			PnlLcd lcd = base.getLcd();

			// When fonts are not cached, the window is disabled and shows "Loading Graphics" while
			// the upload runs on this thread. It is re-enabled only after the fonts are set.
			if (lcd instanceof GraphicLcd) {
				if (MenuFontRepository.hasFont(printer)) {
					((GraphicLcd) lcd).setFonts(MenuFontRepository
							.getFonts(printer));
				} else {
					setEnabled(false);
					lcd.setPleaseWait(true, "Loading Graphics");
					if (showOnInit) {
						this.setVisible(showOnInit);
					}
					MenuFontRepository.uploadFonts(printer);
					((GraphicLcd) lcd).setFonts(MenuFontRepository
							.getFonts(printer));
					lcd.setPleaseWait(false, null);
					setEnabled(true);
				}
				// Graphic and text LCDs add different inset amounts to the size reported by
				// getPanelSize.
				d.width += insets.right;
				d.height += insets.bottom;
			} else {
				d.width += insets.left + insets.right;
				d.height += insets.bottom * 2;
			}
			base.setPanelSize(d);

			setResizable(false);

			lcdText.addObserver(this);
			setWarning(true);
			// Observers, readers and the timer are all started before the first download request,
			// so its replies are not missed.
			indicatorReader = new IndicatorReader(base, printer);

			busyReader = new DefaultReader(this, "CPTRPRNT");
			lockOutReader = new DefaultReader(this, "PANLGREY");
			busyReader.start();
			lockOutReader.start();

			webAccessTimer.start();

			printer.sendCommand((byte) 2); // initial download of indicators and lcd
											// text

			closed = false;
			return true;
		}
	}

	/**
	 * Stops the timer and readers and detaches from LcdText before the base close. Sets closed
	 * first so a later setVisible(false) will not call close again.
	 */
	public void close() {
		closed = true;
		webAccessTimer.stop();
		indicatorReader.stopReading();
		busyReader.dispose();
		lockOutReader.dispose();
		base.close();
		lcdText.deleteObserver(this);
		setWarningIfConnected(false);
		super.close();
	}

	public int getApplicationID() {
		return 2;
	}

	/**
	 * Showing always places the frame at 50,50. Hiding calls close only when no remote request
	 * arrived since the last timer tick and the panel is still open.
	 */
	public synchronized void setVisible(boolean show) {
		if (show) {
			setLocation(50, 50);
		} else {
			if (receivedXmlRequest || closed) {
				// do nothing
			} else {
				close();
			}
		}
		super.setVisible(show);
	}

	private void setLcdText(String line1, String line2) {
		base.getLcd().showMessage(line1, line2);
	}

	private void update(LcdText lcdText, Object arg) {
		if (arg instanceof Integer) {
			int lineNr = ((Integer) arg).intValue();
			if ((lineNr < 0) || (lineNr >= 8)) {
				return;
			}

			base.lcd.update(lineNr, lcdText.getText(lineNr),
					lcdText.reverseVideo, lcdText.fontType[lineNr]);
		} else if (arg instanceof Long) {
			base.lcd.handleLcdEvent(((Long) arg).intValue(), lcdText
					.getActiveFont());
		} else if (arg instanceof Object[]) {
			if (base.lcd instanceof GraphicLcd) {
				((GraphicLcd) base.lcd).update((Object[]) arg);
			}
		}
	}

	/**
	 * Printer messages change the LCD only once initialization has finished. Every non-LcdText
	 * message is still passed on to the superclass.
	 */
	public synchronized void update(Observable o, Object arg) {
		if (o instanceof LcdText) {
			update((LcdText) o, arg);
		} else {
			if (!isInitializing() && isInitialized()) {
				PrinterObservable.Message message = (PrinterObservable.Message) arg;
				switch (message.id) {
				case 64:
					setLcdText("ERROR", "CONNECTION LOST");
					break;
				case 66:
					setLcdText("RECONNECT FAILED", "CLOSING PANEL");
					break;
				case 16:
				case 18:
					setLcdText("REBOOTING", "PLEASE WAIT");
					PpmUtils.pause(2000);
					break;
				case 23:
					// The indicator refresh is skipped while the printer says a reconnect is
					// required.
					if (!printer.isReconnectRequired()) {
						printer.sendCommand((byte) 2); // Update indicators
						// and lcd
					}
					break;

				case 24:
					setLcdText("DOWNLOADING...", "PLEASE WAIT");
					break;
				case 21:
					setWarning(true);
					printer.sendCommand((byte) 2); // update indicators and lcd
					break;
				case 9:
					setLcdText("RECONNECTING", "PLEASE WAIT");
					break;
				case 22:
					setLcdText("ACCESS DENIED", "TRY AGAIN LATER");
					break;
				}
			}
			super.update(o, arg);
		}
	}

	/**
	 * A tick with the flag set only clears it. Example: a request, then ticks at 15 s and 30 s
	 * with no further requests, closes a hidden panel at 30 s.
	 */
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == webAccessTimer) {
			if (receivedXmlRequest) {
				receivedXmlRequest = false;
			} else if (!isVisible()) {
				close();
			}
		}
	}

}

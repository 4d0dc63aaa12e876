package com.dalvivik.pma.device;

import com.dalvivik.pma.ctrlport.DefaultReader;
import com.dalvivik.pma.ctrlport.StreamConsumer;
import com.dalvivik.pma.util.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.util.Observable;

/**
 * This object represents the text on the LCD console panel of the
 * printer. It is an observable object that sends a notification whenever one of
 * its texts is updated.
 * 
 *
 */
public class LcdText extends Observable implements StreamConsumer, PrinterCommConstants {
	/** No ribbon action */
	public static final int NOT_ACTIVE = -1;

	/** No ribbon life action */
	public static final int NO_ACTION = 0;

	/** Display ribbon life */
	public static final int DISPLAY_ACTION = 1;

	/** Fault detected */
	public static final int FAULT_ACTION = 2;

	/** Max number of lines */
	public static final int MAX_LINE_NUMBER = 8;

	private String theText[] = { "", "", "", "", "", "", "", "" };

	private boolean fault = false;

	private boolean ribbonLengthIndicator = false;

	private int ribbonLength = 100;

	private int criticalLength = 50;

	private int ribbonLife = 100;

	private int ribbonAction = NOT_ACTIVE;

	private Printer printer = null;

	private DefaultReader pnlLcd = new DefaultReader(this, "****PLCD", 0L);

	private DefaultReader faultReader = new DefaultReader(this, "****FALT");

	private DefaultReader ribbonReader = new DefaultReader(this, "****RBMD");

	private int lcdTextCnt = 0;

	private long lastUpdate[] = new long[theText.length];

	private boolean gotAction = false;

	private boolean checkForTableMismatch = false;

	private boolean tableMismatchFound = false;

	private String ribbonText = "";

	private int activeFont = 0;

	/** Font type per line */
	public int fontType[] = { 0, 0, 0, 0, 0, 0, 0, 0 };

	/** Signal that LCD entire set of text will be displayed in reverse video */
	public boolean reverseVideo = false;

	private ByteArrayOutputStream itemBuffer = new ByteArrayOutputStream();

	/** Minimal time we want this LCD Text to be on the screen. Default is 300 ms. */
	private int minimalDisplayTime = 300;

	private volatile boolean isUpdating = false;

	/**
	 * Constructor.
	 * 
	 * @param printer
	 */
	public LcdText(Printer printer) {
		this.printer = printer;
		pnlLcd.start();
		faultReader.start();
		ribbonReader.start();
		// Models 9 and above skip the minimum display delay.
		if (printer.getModel() >= 9)
			minimalDisplayTime = 0;
	}

	public void close() {
		pnlLcd.dispose();
		faultReader.dispose();
		ribbonReader.dispose();
	}

	/**
	 * Sets the text on a specified line.
	 * 
	 * @param text Text to display.
	 * @param lineNr Line number (0=top)
	 */
	public void setText(String text, int lineNr) {
		theText[lineNr] = text;
		notifyObservers(new Integer(lineNr));
	}

	public void notifyObservers(Object arg) {
		setChanged();
		super.notifyObservers(arg);
	}

	/**
	 * Returns the text on a specified line.
	 */
	public String getText(int lineNr) {
		return theText[lineNr];
	}

	public void complete(String source) {
	}

	public void handleStreamData(String source, byte[] data) {
		if (data == null || data.length == 0)
			return;
		if (source.equals("****PLCD")) {
			handleLcdData(data);
		} else if (source.equals("****FALT")) {
			handleFaultData(data);
		} else if (source.equals("****RBMD")) {
			handleRibbonMinderData(data);
		}
	}

	/**
	 * Return printer associated with this object.
	 * 
	 */
	public Printer getPrinter() {
		return printer;
	}

	public void setFault(boolean fault) {
		this.fault = fault;
		setChanged();
		notifyObservers(new Integer(NOT_ACTIVE));
	}

	public boolean getFault() {
		return fault;
	}

	public void setRibbonLengthIndicator(boolean val) {
		ribbonLengthIndicator = val;
	}

	public boolean getRibbonLengthIndicator() {
		return ribbonLengthIndicator;
	}

	public void setRibbonLength(int length) {
		ribbonLength = length;
		setChanged();
		notifyObservers(new Integer(NOT_ACTIVE));
	}

	public int getRibbonLength() {
		return ribbonLength;
	}

	public void setCriticalLength(int length) {
		criticalLength = length;
		setChanged();
		notifyObservers(new Integer(NOT_ACTIVE));
	}

	public int getCriticalLength() {
		return criticalLength;
	}

	public void setRibbonLife(int life) {
		ribbonLife = life;
		setChanged();
		notifyObservers(new Integer(NOT_ACTIVE));
	}

	public int getRibbonLife() {
		return ribbonLife;
	}

	public void setRibbonAction(int action) {
		ribbonAction = action;
		setChanged();
		notifyObservers(new Integer(NOT_ACTIVE));
	}

	public int getRibbonAction() {
		return ribbonAction;
	}

	private void handleFaultData(byte[] data) {
		boolean fault = false;
		// Only the last byte decides the fault state; earlier bytes are overwritten.
		for (int i = 0; i < data.length; i++)
			fault = (data[i] == '1');
		setFault(fault);
	}

	private void handleRibbonMinderData(byte[] ribbonData) {
		if (ribbonLengthIndicator) {
			// Digits accumulate in ribbonText across calls; 'A' ends a ribbon length and 'B' a
			// critical length, and unparsable text is stored as NOT_ACTIVE.
			for (int i = 0; i < ribbonData.length; i++) {
				if (ribbonData[i] == 'A') { // Got Ribbon Length
					try {
						setRibbonLength(Integer.parseInt(ribbonText));
					} catch (Exception ex) {
						setRibbonLength(NOT_ACTIVE);
					}
					ribbonText = "";
				} else if (ribbonData[i] == 'B') { // Got critical length
					try {
						setCriticalLength(Integer.parseInt(ribbonText));
					} catch (Exception ex) {
						setCriticalLength(NOT_ACTIVE);
					}
					ribbonText = "";
				} else {
					ribbonText += (char) ribbonData[i];
				}
			}
		} else {
			for (int i = 0; i < ribbonData.length; i++) {
				if (gotAction) {
					if (ribbonData[i] == 'A') { // Got Ribbon Life
						try {
							setRibbonLife(Integer.parseInt(ribbonText));
						} catch (Exception ex) {
							setRibbonAction(NOT_ACTIVE);
						}
						ribbonText = "";
						gotAction = false;
					} else {
						ribbonText += (char) ribbonData[i];
					}
				} else {
					// In action mode the first byte is a digit giving the action, and the
					// following digits up to 'A' give the ribbon life.
					setRibbonAction(ribbonData[i] - '0');
					gotAction = true;
				}
			}
		}
	}

	public boolean hasTableMisMatch() {
		return tableMismatchFound;
	}

	/**
	 * Enable/Disable a check for table mismatch message.
	 * 
	 * @param b True to enable
	 */
	public void enableTableMisMatchCheck(boolean b) {
		checkForTableMismatch = b;
		tableMismatchFound = false;
	}

	/**
	 * Return active font id
	 * 
	 * @return int Font Id
	 */
	public int getActiveFont() {
		return activeFont;
	}

	private void handleLcdData(byte[] lcdData) {
		// Observers get 0 before the batch and 1 after it, so they can group the line updates in
		// between.
		notifyObservers(new Long(0L));

		for (int i = 0; i < lcdData.length; i++) {

			// Bytes are collected across calls until a 0x06 terminator, so an item split over two
			// reads is still decoded whole.
			if (lcdData[i] != 0x06) {
				// collect data until end of command found

				itemBuffer.write(lcdData[i]);

			} else {
				// we have one ore more complete texts in the buffer
				// decode text depending on leading char
				byte[] itemData = itemBuffer.toByteArray();

				// An empty item, a 0x06 with no bytes before it, goes to handleLcdText, which
				// ignores it.
				switch (itemData.length > 0 ? itemData[0] : 0) {
				case 'F': // font change
					if (itemData.length < 2) break;
					int fondId = itemData[1] - '0';
					if (activeFont != fondId) {
						activeFont = fondId;
						// Font ids of 2 and above are shifted up by one, so a received '2' becomes
						// font 3; the comparison above uses the received id, so after a shift the
						// same id is seen as a change again.
						if (activeFont >= 2) {
							activeFont++;
						}
						notifyObservers(new Long(4L));
					}
					break;
				case 'R': // Reverse video
					if (itemData.length < 2) break;
					boolean rv = (itemData[1] == '1');
					if (rv != reverseVideo) {
						reverseVideo = rv;
						notifyObservers(new Long(3L));
					}
					break;
				case 'I':
					handleLcdIcon(itemData);
					break;
				default:
					handleLcdText(itemData);
				}
				itemBuffer.reset();
			}
		}
		notifyObservers(new Long(1L));
	}

	private void handleLcdText(byte[] lcdText) {

		try {

			int offset = 0;
			// Only lines '0' to '7' are accepted, matching the eight entries of theText and
			// fontType.
			if (lcdText[offset] < '0' || lcdText[offset] > '7')
				return;
			int lineNr = lcdText[offset++] - '0';
			fontType[lineNr] = activeFont;
			String lineText;
			// If we have a UTF-8 printer, handle the string data as such.
			if (printer.isUTF8()) {
				lineText = new String(lcdText, offset, lcdText.length - offset, "UTF-8");
			} else {
				lineText = HttpUtils.byteArrayToString(lcdText, offset, lcdText.length - offset);
			}

			if (checkForTableMismatch) {
				if (lineNr == 0 && !tableMismatchFound) {
					// While the check is on, only line 0 is scanned, and a found mismatch stays
					// set until the check is enabled again.
					tableMismatchFound = lineText.indexOf("TABLE MISMATCH") != -1;
				}
			} else {
				if (minimalDisplayTime > 0) {
					long tmp = System.currentTimeMillis();
					// A line whose last update came sooner than minimalDisplayTime is held with a
					// sleep on the reader's thread. For example, with 300 ms and a line last set
					// 120 ms ago, the new text waits 180 ms. Blank text is never held.
					long timeDisplayed = tmp - lastUpdate[lineNr];
					if (((lineText.trim().length() > 0) && (timeDisplayed < minimalDisplayTime))) {
						Thread.sleep((int) (minimalDisplayTime - timeDisplayed));
					}
				}
			}
			setText(lineText, lineNr);
			lastUpdate[lineNr] = System.currentTimeMillis();

		} catch (Exception ex) {
		}
	}

	private void handleLcdIcon(byte[] iconData) {
		try {
			// Obtain icon data from string: after the leading 'I' come
			// two hex digits each for X position, Y position, font id,
			// icon index and reverse video.
			String iconText = new String(iconData);
			// The fields occupy fixed positions, so an item shorter than 11 characters throws and
			// is dropped silently.
			int xPos = Integer.parseInt(iconText.substring(1, 3), 16);
			int yPos = Integer.parseInt(iconText.substring(3, 5), 16);
			int fontId = Integer.parseInt(iconText.substring(5, 7), 16);
			int index = Integer.parseInt(iconText.substring(7, 9), 16);
			reverseVideo = Integer.parseInt(iconText.substring(9, 11), 16) == 1;

			setChanged();
			notifyObservers(new Object[] { new Integer(xPos), new Integer(yPos), new Integer(fontId),
			    new Integer(index), new Boolean(reverseVideo) });
		} catch (Exception ex) {
		}
	}

}

package com.dalvivik.pma.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.net.Socket;
import java.util.Observable;

import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;
import javax.comm.ParallelPort;
import javax.comm.SerialPort;

/**
 * Sends raw print data to a comm port or socket on a background thread, and drives an AWT PrintJob
 * through static page helpers. Observers are notified whenever the status text or the percentage
 * changes.
 */
public class PrintModule extends Observable implements Runnable {

	// ------------------- PRIVATE DATA ------------------------
	private PrintModuleProperties props = null;
	private String status = "";
	private int percentage = 0;
	private CommPort port;
	private Socket socket;
	private OutputStream os = null;
	private RandomAccessFile fis = null;
	private byte buffer[];
	private boolean printing = false;
	private Thread printThread = null;
	private int copies = 1;

	private boolean printFile = false;

	/*
	 * printing termination
	 */
	private volatile boolean fInterrupted = false;

	// -------------------- STATIC DATA ------------------------
	public static PrintJob printJob = null;
	public static Graphics pageBitmap = null;
	static Dimension printArea = null;
	static int halfInch = 0;

	/**
	 * Specifies the time to wait before closing the socket connection after a
	 * printjob. The value is the delay (in 10th of seconds).
	 */
	public static final String MACRO_SKT_CLOSE_DELAY_DEFAULT = "50";
	private boolean autoClose = true;

	// ---------------- PUBLIC METHODS ------------------------
	public void setProperties(PrintModuleProperties props) {
		this.props = props;
	}

	/**
	 * Returns false when a job is already running or the file cannot be opened. In string mode
	 * only the low byte of each char is kept, so chars above 0xFF are truncated.
	 */
	public boolean print(String hexString, boolean isFileName) {
		// returns true if the job has been accepted, false if printer is busy
		boolean result = true;
		if (printing)
			result = false;
		else {
			if (isFileName) {
				try {
					// The file stays open until run() finishes. When props is null or no output
					// stream opens, send() starts no thread, so the file is only closed by a later
					// closeOutputStream().
					fis = new RandomAccessFile(hexString, "r");
				} catch (IOException ioe) {
					result = false;
				}
			} else {
				fis = null;
				buffer = new byte[hexString.length()];
				for (int i = 0; i < hexString.length(); i++)
					buffer[i] = (byte) (hexString.charAt(i) & 0x00FF);
			}
			if (result)
				send();
		}
		return (result);
	}

	public void setCopies(int nr) {
		copies = nr;
	}

	/**
	 * Ignored silently while a job is running. The caller's array is used directly, so it must not
	 * be changed until printing ends.
	 */
	public void print(byte buf[]) {
		if (!printing) {
			fis = null;
			buffer = buf;
			send();
		}
	}

	private void sendStatus() {
		setChanged();
		notifyObservers();
	}

	private void sendStatus(String stat) {
		status = stat;
		sendStatus();
	}

	private void sendStatus(int perc) {
		percentage = perc;
		sendStatus();
	}

	private void sendStatus(String stat, int perc) {
		status = stat;
		percentage = perc;
		sendStatus();
	}

	public String getMessage() {
		return status;
	}

	public int getPercentageComplete() {
		return percentage;
	}

	public void setAutoClose(boolean bool) {
		autoClose = bool;
	}

	// -------------------- PRIVATE METHODS ----------------------
	private void send() {
		// Without properties nothing is opened and no thread starts, so the job is dropped with no
		// status message.
		if (props == null)
			return;
		openOutputStream();
		if (os != null) {
			sendStatus("Printing", 0);
			printing = true;
			printThread = new Thread(this, "PrintThread");
			printThread.start();
		}
	}

	/*
	 * try to cancel the current printing
	 */
	public void cancelPrint() {
		// The flag is only polled between writes, so a write already in progress still completes
		// before the job stops.
		if (printThread != null && printThread.isAlive() && !fInterrupted) {
			sendStatus("Cancel print");
			fInterrupted = true;
		}
	}

	private void openOutputStream() {
		// An open stream is reused, which is how autoClose=false keeps the connection for the next
		// job.
		if (os != null)
			return;
		// type 2 is a network connection, anything else a comm port
		if (props.type == 2) {
			try {
				socket = new Socket(props.networkAddress, props.networkPort);
				os = socket.getOutputStream();
			} catch (Exception e) {
				os = null;
				sendStatus("Error opening socket");
				System.out.println(e.getMessage());
			}
		} else {
			CommPortIdentifier portId = null;
			try {
				portId = CommPortIdentifier.getPortIdentifier(props.portName);
				if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
					SerialPort serPort = (SerialPort) portId.open("Serial port test",
							2000);
					serPort.setSerialPortParams(props.baudRate, props.dataBits,
							props.stopBits, props.parity);
					serPort.setFlowControlMode(props.flowContrl);
					port = serPort;
				} else {
					ParallelPort parPort;
					parPort = (ParallelPort) portId.open("Parallel port test", 2000);
					port = parPort;
				}
			} catch (Exception e) {
				sendStatus("Error opening port");
				System.out.println(e.getMessage());
			}
			// This runs even when opening the port failed, in which case port may be null. The
			// catch then reports a write error and leaves os null.
			try {
				os = port.getOutputStream();
			} catch (Exception e) {
				os = null;
				sendStatus("Error writing to port");
				System.out.println(e.getMessage());
			}
		}
	}

	public void closeOutputStream() {
		// Clearing os first makes the next job reopen the connection.
		os = null;
		try {
			if (props.type == 2) {

				// delay before closing the socket
				int delay = 50;
				try {
					delay = Integer.parseInt(System.getProperty(
							"MACRO_SKT_CLOSE_DELAY", MACRO_SKT_CLOSE_DELAY_DEFAULT));
				} catch (NumberFormatException nfe) {
					delay = 50;
				}

				// Need to sleep to allow the print server to get through the
				// job. Sleep time is represented in 10th of seconds
				try {
					// The delay is given in tenths of a second, so the default "50" waits 5000 ms
					// before the socket closes.
					Thread.currentThread().sleep(delay * 100);
				} catch (Exception e) {
				}

				socket.close();
			} else {
				port.close();
			}
			if (fis != null)
				fis.close();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	// -------------------- RUN --------------------------------
	public void run() {
		long len;
		int bytesRead, copy;

		if (os != null) {
			try {
				printing = true;

				copy = 0;
				if (fis != null) { // printing a file
					len = fis.length();
					// adjust percentage for multiple copies
					long totalLen = len * copies;
					buffer = new byte[1000];
					// A copy only counts once EOF is reached, so a cancel partway through leaves
					// copy below copies.
					while ((!fInterrupted) && (copy < copies)) {
						bytesRead = fis.read(buffer);
						while ((!fInterrupted) && (bytesRead != -1)) {
							os.write(buffer, 0, bytesRead);
							long pointer = fis.getFilePointer();
							long done = (len * copy) + pointer;
							// Progress is given as a percentage of all copies combined, e.g. len
							// 1000, copies 2, copy 1, pointer 500 gives 1500*100/2000 = 75.
							sendStatus((int) (done * 100 / totalLen));
							bytesRead = fis.read(buffer);
						}
						if (bytesRead == -1)
							copy++;
						fis.seek(0);
					}
				} else { // printing a buffer
					int totalLen = copies * buffer.length;
					while ((!fInterrupted) && (copy < copies)) {
						os.write(buffer);
						// This reports the progress before the current copy is added, so the loop
						// never reports 100 itself. The final sendStatus(100) does that.
						sendStatus(totalLen == 0 ? 0 : 100 * (copy * buffer.length) / totalLen);
						copy++;
					}
				}
				if (fInterrupted && (copy < copies))
					os.write((byte) 0x0C); // end the interrupted print
				sendStatus(100);
			} catch (IOException ioe) {
				sendStatus("Error writing to port");
				System.out.println(ioe.getMessage());
			}
		}
		if (fis != null) {
			try {
				fis.close();
			} catch (IOException ioe) {
			}
		}
		if (autoClose) {
			closeOutputStream();
		}
		// The state is reset for the next job. copies always returns to 1, so setCopies must be
		// called before each job.
		printing = false;
		fInterrupted = false;
		copies = 1;
		sendStatus("Idle", 0);
	}

	// ------------------ STATIC METHODS ------------------------
	/*
	 * make a new page and cache the print job parameters
	 */
	private static void getNewPage() {
		pageBitmap = printJob.getGraphics();
		pageBitmap.setColor(Color.black);
		Dimension pageDim = printJob.getPageDimension();
		halfInch = printJob.getPageResolution() / 2;
		// A one-inch left margin and half-inch right, top and bottom margins are reserved, e.g. at
		// 72 dpi, halfInch is 36 and 108 px of width are removed.
		printArea = new Dimension(pageDim.width - (halfInch * 3), pageDim.height
				- (halfInch * 2));
		// establish margins
		pageBitmap.translate(halfInch * 2, halfInch);
		pageBitmap.setClip(0, 0, printArea.width, printArea.height);

	}

	/*
	 * frame argument must be non null. terminate any previous print job if it
	 * exists, get the graphics context for the print job
	 */
	public static Graphics getFirstPage(Frame f) {
		if (printJob != null) {
			printJob.end();
		}
		// If the user cancels the dialog, printJob is null. pageBitmap is then returned as it was
		// left, which may be a page from an earlier job.
		printJob = f.getToolkit().getPrintJob(f, "PPM_PrintJob", null);
		if (printJob != null) {
			getNewPage();
		}
		return pageBitmap;
	}

	/*
	 * return the new page
	 */
	public static Graphics getNextPage() {
		// release the current page, if any
		if (pageBitmap != null) {
			pageBitmap.dispose();
		}
		// Still need to verify that the print job is still exists.
		// printJob could be nulled by call to completeJob method
		if (printJob != null) {
			getNewPage();
		}
		return pageBitmap;
	}

	public static void completeJob(boolean dataOnPage) {
		if (dataOnPage) {
			if (pageBitmap != null) {
				pageBitmap.dispose();
				pageBitmap = null;
			}
		}
		if (printJob != null) {
			printJob.end();
			printJob = null;
		}
	}

	public static Dimension getPrintArea() {
		return printArea;
	}

	/*
	 * print a text page
	 */
	public static boolean print(Frame f, String buf) {
		boolean result;
		result = print(f, "Courier", buf);
		return result;
	}

	public static boolean print(Frame f, String fontName, String buf) {
		int printedLines = 0;
		boolean success = false;
		Graphics g = getFirstPage(f);
		if (g != null) {
			Font font = new Font(fontName, Font.PLAIN, 10);
			FontMetrics fm = f.getFontMetrics(font);
			g.setFont(font);
			int lineHeight = fm.getHeight();
			int maxLinesPerPage = printArea.height / lineHeight;
			int top = fm.getMaxAscent();
			String line;
			try {
				BufferedReader br = new BufferedReader(new StringReader(buf));
				while ((line = br.readLine()) != null) {
					g.drawString(line, 0, top + (printedLines * lineHeight));
					// After a page change, g comes from getNextPage. It may be null if the job
					// ended, and any exception that follows is swallowed.
					if (++printedLines == maxLinesPerPage) {
						g = getNextPage();
						g.setFont(font);
						printedLines = 0;
					}
				}
			} catch (Exception e) {
			}

			// A page is disposed only when it holds lines. Ending the job still runs either way.
			completeJob(printedLines > 0);
			success = true;
		}
		return success;
	}
} // end of PrintModule.java

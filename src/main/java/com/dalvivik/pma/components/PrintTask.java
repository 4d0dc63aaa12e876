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
 * PrintTask class is for tasking a printout to the selected portName
 *
 */

public class PrintTask extends Observable implements Runnable {

	private PrintModuleProperties settings = null;
	private String status = "";
	private int progress = 0;
	private CommPort commPort;
	private Socket socket;
	private OutputStream output;
	private RandomAccessFile file;
	private byte[] data;
	private boolean printing = false;
	private Thread thread = null;
	private int copies = 1;
	private boolean started = false;
	private volatile boolean cancelRequested = false;
	// static storage variables for printing values
	public static PrintJob printJob = null;
	public static Graphics graphics = null;
	static Dimension pageSize = null;
	static int margin = 0;

	/**
	 * Sets the port configuration settings.
	 *
	 * @param ppms
	 *            PrintModuleProperties
	 */
	public void setSettings(PrintModuleProperties ppms) {
		settings = ppms;
	}

	/**
	 * Sets the source for the data to print from file or from string data
	 * and starts printing. If it is from a file it attempts to open the
	 * file. If the file cannot be opened, false is returned.
	 *
	 * @param source
	 *            String name of file or string of data to print.
	 * @param isfile
	 *            boolean if data is from a file.
	 * @return boolean
	 */
	public boolean setSource(String source, boolean isfile) {

		boolean ok = true;

		// While a job is running, new sources are ignored and true is still returned.
		if (printing)
			return ok;

		// If it is from a file set up the file as a random access file
		if (isfile == false) {
			file = null;
			data = new byte[source.length()];
			for (int i = 0; i < source.length(); i++) {
				data[i] = (byte)(source.charAt(i) & 0xFF);
			}
		}
		else {
			try {
				file = new RandomAccessFile(source, "r");
			}
			catch (IOException ioex) {
				ok = false;
			}
		}

		if (ok)
			startPrinting();

		return ok;
	}

	/**
	 * Sets the number of copies to print.
	 *
	 * @param copies
	 *            int
	 */
	public void setCopies(int copies) {
		this.copies = copies;
	}

	public void setData(byte[] data) {
		if (!printing) {
			this.data = data;
			startPrinting();
		}
	}

	// The next methods notify any observers of changes
	private void notifyChange() {
		setChanged();
		notifyObservers();
	}

	private void setStatus(String s) {
		status = s;
		notifyChange();
	}

	private void setProgress(int p) {
		progress = p;
		notifyChange();
	}

	private void setStatusProgress(String s, int p) {
		status = s;
		progress = p;
		notifyChange();
	}

	public String getStatus() {
		return status;
	}

	public int getProgress() {
		return progress;
	}

	private void startPrinting() {

		if (settings == null)
			return;

		CommPortIdentifier portIdentifier;
		boolean ok = false;

		setStatusProgress("Printing", 0);

		// Type 2 selects a network socket. Any other type opens a serial or parallel comm port.
		if (settings.type != 2) {
			// Serial or LPT Port
			try {
				// use method to get Identifier for com port
				portIdentifier = CommPortIdentifier.getPortIdentifier(
						settings.portName);
				if (portIdentifier.getPortType() == CommPortIdentifier.
					PORT_SERIAL) {
					SerialPort serialport;
					serialport = ( (SerialPort) portIdentifier.open(
						"Serial port test", 2000));
					try {
						serialport.setSerialPortParams(settings.baudRate,
								settings.dataBits, settings.stopBits,
								settings.parity);
						serialport.setFlowControlMode(settings.flowContrl);
					}
					catch (Exception e) {
						serialport.close();
						throw e;
					}
					commPort = serialport;
				}
				else {
					ParallelPort parallelport;
					parallelport = ( (ParallelPort) portIdentifier.open(
						"Parallel port test", 2000));
					commPort = parallelport;
				}
			}
			catch (Exception ex) {
				setStatus("Error opening port");
				System.out.println(ex.getMessage());
			}

			// do following regardless of opening the port
			try {
				output = commPort.getOutputStream();
				ok = true;
			}
			catch (Exception ex) {
				setStatus("Error writing to port");
				System.out.println(ex.getMessage());
			}
		}
		else {
			// Network Port
			try {
				socket = new Socket(settings.networkAddress,
						settings.networkPort);
				output = socket.getOutputStream();
				ok = true;
			}
			catch (Exception ex) {
				setStatus("Error opening socket");
				System.out.println(ex.getMessage());
			}
		}

		// printing is set only when a stream was obtained. On failure the error status stays set
		// and further sources are still accepted.
		if (ok) {
			// Create the thread and start the thread
			// Signify the task is printing
			printing = true;

			thread = new Thread(this, "PrintThread");
			thread.start();
		}
	}

	/**
	 * cancel the current print task
	 */
	public void cancel() {

		// Only flags the running thread, and only once per job. The loops in run() poll the flag
		// between writes.
		if ( (thread != null) && (thread.isAlive()) && !cancelRequested) {
			setStatus("Cancel print");
			cancelRequested = true;
		}
	}

	private void finishPrinting() {

		// Close the ports.
		try {
			if (settings.type == 2) {
				socket.close();
			}
			else {
				commPort.close();
			}
			if (file != null)
				file.close();
		}
		catch (Exception ex) {
			System.out.println(ex.getMessage());
		}

		printing = false;
		cancelRequested = false;
		// copies returns to 1 after every job, so callers must set it again before each source.
		copies = 1;
		setStatusProgress("Idle", 0);
	}

	public void run() {
		if (output != null) {

			try {
				int copy = 0;

				if (file != null) {
					// Calculate size of file for progress report
					long c = file.length();
					// Example: with c=1000 and copies=2, copy=1 with the pointer at 500 reports
					// (1000+500)*100/2000 = 75.
					long total = c * copies;

					// Replaces data with a 1000-byte read buffer.
					data = new byte[1000];
					while ( (!cancelRequested) && (copy < copies)) {
						int b = file.read(data);

						while ( (!cancelRequested) && (b != -1)) {
							output.write(data, 0, b);

							// calculate progress for report
							setProgress( (int) ( ( c * copy +
												  file.getFilePointer()) * 100 /
												total));

							b = file.read(data);
						}
						// A copy counts only when the end of the file was reached; a cancel
						// part-way leaves copy unchanged.
						if (b == -1) // End of file
							copy++;

						// Rewinds the file for the next copy.
						file.seek(0);
					}
				}
				else {
					int b = data.length * copies;
					while ( (!cancelRequested) && (copy < copies)) {
						output.write(data);
						// Reported before each copy is written. With 3 copies this gives 0, 33,
						// 66, followed by 100 below.
						setProgress(b == 0 ? 0 : (copy * data.length * 100) / b);
						copy++;
					}
				}

				if ( (cancelRequested) && (copy < copies)) {
					// cancelled in middle of job - so send a form feed
					output.write(12);
				}

				setProgress(100);

			}
			catch (IOException ioex) {
				setStatus("Error writing to port");
				System.out.println(ioex.getMessage());
			}

		}

		// Ports are closed and the state is reset on every path, including errors and output ==
		// null.
		finishPrinting();
	}

	/**
	 * Utility to initialize across calls.
	 */
	private static void initGraphics() {
		// get graphics object for the current page
		graphics = printJob.getGraphics();
		graphics.setColor(Color.black);

		// retrieve page dimension and leave margins
		Dimension dim = printJob.getPageDimension();
		// A margin of half the resolution, e.g. 36 at 72 dpi. Translating by 2 margins and
		// narrowing by 3 leaves 72 on the left, 36 on the right and 36 at top and bottom.
		margin = printJob.getPageResolution() / 2;
		pageSize = new Dimension(dim.width - (margin * 3),
								 dim.height - (margin * 2));

		graphics.translate(margin * 2, margin);
		graphics.setClip(0, 0, pageSize.width, pageSize.height);
	}

	/**
	 * Begin a print job
	 *
	 * @param parentFrame
	 *            Frame
	 * @return Graphics
	 */
	public static Graphics beginJob(Frame parentFrame) {

		// if we have an existing job, end it first
		if (printJob != null) {
			// Only one job exists at a time; a previous job is ended first.
			printJob.end();
		}

		// create a PrintJob object and display the print dialog
		printJob = parentFrame.getToolkit().getPrintJob(parentFrame,
				"PPM_PrintJob", null);

		// getPrintJob returns null when the print dialog is cancelled, and graphics is then
		// returned unchanged.
		if (printJob != null) {
			initGraphics();
		}

		return graphics;
	}

	/**
	 * Print on a new page.
	 * @return Graphics
	 */
	public static Graphics nextPage() {

		// dispose the graphics of the last page
		if (graphics != null) {
			graphics.dispose();
		}

		// get the graphics for a new page
		if (printJob != null) {
			initGraphics();
		}

		return graphics;
	}

	/**
	 * End page printing
	 *
	 * @param newPage
	 *            boolean
	 */
	public static void endJob(boolean newPage) {

		if (newPage && (graphics != null)) {
			graphics.dispose();
			graphics = null;
		}

		if (printJob != null) {
			printJob.end();
			printJob = null;
		}
	}

	/**
	 * Return the page size for bounds checking.
	 * @return Dimension
	 */
	public static Dimension getPageSize() {
		return pageSize;
	}

	/**
	 * Print plain text.
	 * @param parentFrame Frame
	 * @param strToPrint String
	 * @return boolean
	 */
	public static boolean printText(Frame parentFrame,
									String strToPrint) {

		Graphics tmpGraphics = null;

		int currentLinePosition = 0;
		int linesPerPage = 0;

		boolean printed = false;

		tmpGraphics = beginJob(parentFrame);

		if (tmpGraphics != null) {

			// define font to print with
			Font font = new Font("Courier", Font.PLAIN, 10);
			FontMetrics metrics = parentFrame.getFontMetrics(font);
			tmpGraphics.setFont(font);

			// init line positioning caluations
			int lineHeight = metrics.getHeight();
			// Page height is divided by line height; for example, 684/12 gives 57 lines.
			linesPerPage = pageSize.height / lineHeight;

			// calculate where to start the first line
			int offsetY = metrics.getMaxAscent();
			int offsetX = 0;

			// now parse the string we are to print. Because it will contain
			// results of the test which will have multiple new lines, extract
			// the different lines and print each one as it's own string. We
			// don't handle tabs or any special characters
			try {
				BufferedReader in = new BufferedReader(new StringReader(
						strToPrint));
				String line = null;
				while ( (line = in.readLine()) != null) {
					// draw a line of text on the page
					tmpGraphics.drawString(line,
										   offsetX,
										   offsetY + (lineHeight * currentLinePosition));
					// A full page starts a new page, and the font must be set again on its fresh
					// Graphics.
					if (++currentLinePosition == linesPerPage) {
						tmpGraphics = nextPage();
						tmpGraphics.setFont(font);
						currentLinePosition = 0;
					}
				}
			}
			catch (Exception ex) {
				// not much we can do if this occurs
			}

			// The current page's graphics are disposed only if it holds lines. A page just started
			// by nextPage is left undisposed.
			endJob(currentLinePosition > 0);

			printed = true;
		}

		return printed;
	}

}

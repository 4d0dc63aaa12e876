/*
 * Sends raw bytes to a printer, over a serial or parallel port through javax.comm or over a TCP
 * socket, on a background thread, and publishes status text and percent progress to Observers.
 * Callers set the printer properties, and optionally copies and closeWhenDone, then hand over a
 * file name, a string or a byte array. That handoff opens the port and starts run, which writes
 * the data copies times and then resets the job state. A separate group of static helpers drives
 * an AWT PrintJob to lay plain text out in pages, sharing one static job, graphics context and
 * page size among all callers.
 */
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
 * this class used for printing operations
 *  
 */
public class PrintSender extends Observable implements Runnable {

    /**
     * Must be set before any data handoff, because startPrint does nothing while it is null; its
     * type field picks a socket (2) or a comm port.
     */
    private PrintModuleProperties printerProperties = null;
    private String statusMessage = "";
    private int progress = 0;
    private CommPort commPort;
    private Socket socket;
    private OutputStream outputStream = null;
    private RandomAccessFile sourceFile = null;
    private byte[] data;
    /**
     * True from startPrint until the end of run; setDataSource and setData refuse new work while
     * it is set.
     */
    private boolean printing = false;
    private Thread printThread = null;
    /**
     * Reset to 1 at the end of every job, so setCopies must be called again before each handoff
     * that needs more than one copy.
     */
    private int copies = 1;
    private boolean flushPending = false;
    /**
     * Set by cancel on the caller's thread and polled by run between writes; volatile makes the
     * change visible to the print thread.
     */
    private volatile boolean cancelled = false;

    /* Static variables used for print job */
    public static PrintJob printJob = null;
    public static Graphics graphics = null;
    static Dimension pageSize = null;
    static int margin = 0;

    /** Default macro socket close delay in 100 millisecond ticks. */
    public static final String DEFAULT_CLOSE_DELAY = "50";

    /**
     * When false, run leaves the port open, and the next job reuses outputStream because openPort
     * returns early.
     */
    private boolean closeWhenDone = true;

    public PrintSender() {
        // Nothing to do
    }

    /**
     * setPrinterProperties
     * 
     * @param printerProperties
     *            PrinterProperties
     */
    public void setPrinterProperties(PrintModuleProperties printerProperties) {
        this.printerProperties = printerProperties;
    }

    // //////////////////////////////////////////////////
    //
    // setDataSource
    //
    // //////////////////////////////////////////////////
    /**
     * setDataSource
     * 
     * @return boolean false if can't open the file or if the class is busy, true
     *         otherwise.
     * @param dataSource
     *            String the file name or data string. Data will be read from the
     *            file or sent to the port using the buffer of size 1000 bytes.
     * @param isFileName
     *            boolean true if the source is a file, false otherwise.
     */
    public boolean setDataSource(String dataSource, boolean isFileName) {
        boolean isOk = true;
        if (printing) {
            return false;
        }

        // In file mode, run later reads the file in 1000-byte chunks instead of holding it all in
        // memory.
        if (isFileName) {
            try {
                sourceFile = new java.io.RandomAccessFile(dataSource, "r");
            } catch (java.io.IOException e) {
                isOk = false;
            }
        } else {
            sourceFile = null;
            data = new byte[dataSource.length()];
            // Each char keeps only its low 8 bits, with no charset encoding: 'é' (0xE9) becomes
            // byte 0xE9, while '€' (0x20AC) becomes 0xAC.
            for (int i = 0; i < dataSource.length(); i++) {
                Character ch = new Character(dataSource.charAt(i));
                data[i] = (byte) (ch.charValue() & 0xff);
            }
        }
        // isOk reflects only the file open. startPrint can still fail to open the port, which it
        // reports through the status without starting a thread, so true does not prove a job
        // began.
        if (isOk) {
            startPrint();
        }
        return isOk;
    }

    // //////////////////////////////////////////////////
    //
    // setCopies
    //
    // //////////////////////////////////////////////////
    /**
     * setCopies
     * 
     * @param numCopies
     *            int
     */
    public void setCopies(int numCopies) {
        copies = numCopies;
    }

    // //////////////////////////////////////////////////
    //
    // setData
    //
    // //////////////////////////////////////////////////
    /**
     * setData
     * 
     * @param newData
     *            byte[]
     */
    public void setData(byte[] newData) {
        // Unlike setDataSource, a busy sender drops the array silently and gives the caller no
        // result.
        if (printing) {
            return;
        }

        data = newData;
        startPrint();
    }

    // //////////////////////////////////////////////////
    //
    // notifyListeners
    //
    // //////////////////////////////////////////////////
    /**
     * notifyListeners
     */
    private void notifyListeners() {
        // Observable.notifyObservers does nothing unless the changed flag is set first. Observers
        // run on the calling thread, which during a job is the print thread.
        setChanged();
        notifyObservers();
    }

    // //////////////////////////////////////////////////
    //
    // setStatus
    //
    // //////////////////////////////////////////////////
    /**
     * setStatus
     * 
     * @param status
     *            String
     */
    private void setStatus(String status) {
        statusMessage = status;
        notifyListeners();
    }

    // //////////////////////////////////////////////////
    //
    // setProgress
    //
    // //////////////////////////////////////////////////
    /**
     * setProgress
     * 
     * @param progress_
     *            int
     */
    private void setProgress(int progress_) {
        progress = progress_;
        notifyListeners();
    }

    // //////////////////////////////////////////////////
    //
    // setStatusAndProgress
    //
    // //////////////////////////////////////////////////
    /**
     * setStatusAndProgress
     * 
     * @param status
     *            String
     * @param progress_
     *            int
     */
    private void setStatusAndProgress(String status, int progress_) {
        statusMessage = status;
        progress = progress_;
        notifyListeners();
    }

    // //////////////////////////////////////////////////
    //
    // getStatus
    //
    // //////////////////////////////////////////////////
    /**
     * getStatus
     * 
     * @return String
     */
    public String getStatus() {
        return statusMessage;
    }

    // //////////////////////////////////////////////////
    //
    // getProgress
    //
    // //////////////////////////////////////////////////
    /**
     * getProgress
     * 
     * @return int
     */
    public int getProgress() {
        return progress;
    }

    // //////////////////////////////////////////////////
    //
    // setCloseWhenDone
    //
    // //////////////////////////////////////////////////
    /**
     * setCloseWhenDone
     * 
     * @param closeWhenDone_
     *            boolean
     */
    public void setCloseWhenDone(boolean closeWhenDone_) {
        closeWhenDone = closeWhenDone_;
    }

    // //////////////////////////////////////////////////
    //
    // startPrint
    //
    // //////////////////////////////////////////////////
    /**
     * startPrint
     */
    private void startPrint() {
        // Starts a thread only if openPort produced a stream. printing is set here, before start,
        // so a second handoff that arrives before run begins is already refused.
        if (printerProperties != null) {
            openPort();
            if (outputStream != null) {
                setStatusAndProgress("Printing", 0);
                printing = true;
                printThread = new Thread(this, "PrintThread");
                printThread.start();
            }
        }
    }

    // //////////////////////////////////////////////////
    //
    // cancel
    //
    // //////////////////////////////////////////////////
    /**
     * cancel
     */
    public void cancel() {
        // Only raises a flag; run sees it at its next loop test, so a write already under way
        // finishes first. A second cancel during the same job is ignored.
        if ((printThread != null) && printThread.isAlive() && !cancelled) {
            setStatus("Cancel print");
            cancelled = true;
        }
    }

    // //////////////////////////////////////////////////
    //
    // openPort
    //
    // //////////////////////////////////////////////////
    /**
     * openPort
     */
    private void openPort() {

        // A stream left open by an earlier job, when closeWhenDone was false, is reused as it is.
        if (outputStream != null) {
            return;
        }

        // type 2 is a socket connection
        if (printerProperties.type != 2) {
            // ------------------------- we're here for either serial or
            // parallel port

            try {
                CommPortIdentifier portId = CommPortIdentifier
                        .getPortIdentifier(printerProperties.portName);
                // Serial ports are opened with a 2000 ms ownership timeout and then configured
                // from the properties; a configuration failure closes the port before rethrowing,
                // so it is not left held.
                if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                    SerialPort serialPort = (SerialPort) portId.open(
                            "Serial port test", 2000);
                    try {
                        serialPort.setSerialPortParams(printerProperties.baudRate,
                                printerProperties.dataBits,
                                printerProperties.stopBits,
                                printerProperties.parity);
                        serialPort.setFlowControlMode(printerProperties.flowContrl);
                    } catch (Exception ex) {
                        serialPort.close();
                        throw ex;
                    }
                    commPort = serialPort;
                } else {
                    CommPort port = portId.open("Parallel port test", 2000);
                    if (!(port instanceof ParallelPort)) {
                        port.close();
                    }
                    commPort = (ParallelPort) port;
                }
            } catch (Exception e) {
                // Errors show up only through the status. outputStream stays null, which stops
                // startPrint from launching a thread.
                setStatus("Error opening port");
                System.out.println(e.getMessage());
            }
            try {
                // Runs even when opening failed; any exception here is caught and leaves
                // outputStream null.
                outputStream = commPort.getOutputStream();
            } catch (Exception e) {
                outputStream = null;
                setStatus("Error writing to port");
                System.out.println(e.getMessage());
            }
        } else {
            // ------------------------- we're here for socket
            try {
                // A failed connect is reported the same way and also leaves outputStream null.
                socket = new Socket(printerProperties.networkAddress,
                        printerProperties.networkPort);
                outputStream = socket.getOutputStream();
            } catch (Exception e) {
                outputStream = null;
                setStatus("Error opening socket");
                System.out.println(e.getMessage());
            }
        }
    }

    // //////////////////////////////////////////////////
    //
    // closePort
    //
    // //////////////////////////////////////////////////
    /**
     * closePort
     */
    public void closePort() {
        // Cleared first, so the next openPort opens a fresh port instead of returning early.
        outputStream = null;
        try {
            if (printerProperties.type == 2) {
                // ------------------------- we're here for Socket
                int closeDelay;
                try {
                    // The delay comes from the MACRO_SKT_CLOSE_DELAY system property, in 100 ms
                    // ticks: the default "50" waits 5000 ms, "20" waits 2000 ms, and a non-numeric
                    // value falls back to 50.
                    closeDelay = Integer.parseInt(System.getProperty(
                            "MACRO_SKT_CLOSE_DELAY", PrintSender.DEFAULT_CLOSE_DELAY));
                } catch (NumberFormatException e) {
                    closeDelay = Integer
                            .parseInt(PrintSender.DEFAULT_CLOSE_DELAY);
                }
                try {
                    // The sleep comes before socket.close, so the connection stays open that long
                    // after the last write, and closePort blocks its caller for the same time.
                    Thread.sleep(closeDelay * 100);
                } catch (Exception e) {
                }
                socket.close();
            } else {
                // ------------------------- we're here for serial or parallel
                // port
                commPort.close();
            }
            // The source file is closed here as well as in run, and any exception along the way is
            // printed and not rethrown.
            if (sourceFile != null) {
                sourceFile.close();
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    // //////////////////////////////////////////////////
    //
    // run
    //
    // //////////////////////////////////////////////////
    /**
     * run
     */
    public void run() {
        // count holds the number of copies fully sent; the form-feed test below compares it with
        // copies.
        int count = 0;
        long accumulatedBytesRead = 0;
        if (outputStream != null) {
            try {
                printing = true;
                if (sourceFile != null) {
                    final long fileLength = sourceFile.length();
                    // The total across all copies is used for progress. For a 2500-byte file and 2
                    // copies it is 5000: after the first 1000-byte chunk, progress is
                    // 100*1000/5000 = 20, and after the second chunk of the second copy it is
                    // 100*4500/5000 = 90.
                    final long bytesToRead = fileLength * copies;
                    data = new byte[1000];
                    while (!cancelled && count < copies) {
                        // An empty file returns -1 straight away, so the inner loop and its
                        // division never run and the copy is counted at once.
                        int bytesRead = sourceFile.read(data);
                        while (!cancelled && (bytesRead != -1)) {
                            outputStream.write(data, 0, bytesRead);
                            accumulatedBytesRead = (fileLength * count)
                                    + sourceFile.getFilePointer();
                            setProgress((int) (100 * accumulatedBytesRead / bytesToRead));
                            bytesRead = sourceFile.read(data);
                        }
                        // A pass counts only when it reached end of file; a pass broken off by
                        // cancel is not counted.
                        if (bytesRead == -1) {
                            count++;
                        }
                        // Rewinds so the next copy starts from the first byte.
                        sourceFile.seek(0);
                    }
                } else {
                    // Progress uses count before it is incremented: with 10 bytes and 3 copies,
                    // fullsize is 30 and the reports after each write are 0, 33 and 66, then 100
                    // below. Empty data reports 100.
                    final int fullsize = copies * data.length;
                    for (count = 0; !cancelled && count < copies; count++) {
                        outputStream.write(data);
                        setProgress(fullsize == 0 ? 100 : 100 * (data.length * count) / fullsize);
                    }
                }
                // Need to eject a page if the job was canceled during a
                // multi-copy job.
                if (cancelled && (count < copies)) {
                    // Not sent when the cancel came after the last copy had already finished.
                    outputStream.write('\f');
                }
                // Reported as 100 even after a cancel.
                setProgress(100);
            } catch (java.io.IOException e) {
                setStatus("Error writing to port");
                System.out.println(e.getMessage());
            }
        }
        if (sourceFile != null) {
            try {
                sourceFile.close();
            } catch (java.io.IOException e) {
            }
        }
        if (closeWhenDone) {
            closePort();
        }
        // The job state is reset only after the port is closed, socket delay included, so new
        // handoffs are refused until closing has finished.
        printing = false;
        cancelled = false;
        copies = 1;
        setStatusAndProgress("Idle", 0);
    }

    // //////////////////////////////////////////////////////////////////////
    //
    // Static Methods that aid in printing
    //
    // //////////////////////////////////////////////////////////////////////

    // ///////////////////////////////////////////////////////////
    //
    // initGraphics
    //
    // //////////////////////////////////////////////////
    /**
     * initGraphics
     */
    private static void initGraphics() {
        // Sets up a fresh page: black ink, margins derived from the page resolution, the origin
        // moved inside the margin, and drawing clipped to the printable area.
        graphics = printJob.getGraphics();
        graphics.setColor(Color.black);
        Dimension screenSize = printJob.getPageDimension();

        // divide the margin by two because you're also using it on
        // the other side.
        margin = printJob.getPageResolution() / 2;
        // margin is half the resolution. At 72 per inch, margin is 36, so a 612x792 page gives a
        // 504x720 printable area with a 72-pixel left margin and 36-pixel right, top and bottom
        // margins.
        pageSize = new Dimension(screenSize.width - (margin * 3),
                screenSize.height - (margin * 2));
        graphics.translate(margin * 2, margin);
        graphics.setClip(0, 0, pageSize.width, pageSize.height);
    }

    // //////////////////////////////////////////////////
    //
    // beginJob
    //
    // //////////////////////////////////////////////////
    /**
     * beginJob
     * 
     * @param thisFrame
     *            Frame
     * @return Graphics
     */
    public static Graphics beginJob(Frame thisFrame) {
        // Any job still open is ended first, so at most one static job exists.
        if (printJob != null) {
            printJob.end();
        }

        // getPrintJob shows the platform print dialog and returns null when the user cancels.
        // initGraphics is then skipped and the current value of graphics is returned as it stands.
        printJob = thisFrame.getToolkit().getPrintJob(thisFrame,
                "PPM_PrintJob", null);

        if (printJob != null) {
            initGraphics();
        }

        return graphics;
    }

    // //////////////////////////////////////////////////
    //
    // nextPage
    //
    // //////////////////////////////////////////////////
    /**
     * nextPage
     * 
     * @return Graphics
     */
    public static Graphics nextPage() {
        if (graphics != null) {
            // Disposing a PrintJob graphics sends that page to the printer; initGraphics then
            // fetches a new graphics for the next page with the same margins.
            graphics.dispose();
        }

        if (printJob != null) {
            initGraphics();
        }

        return graphics;
    }

    // //////////////////////////////////////////////////
    //
    // endJob
    //
    // //////////////////////////////////////////////////
    /**
     * endJob
     * 
     * @param disposeGraphics_
     *            boolean
     */
    public static void endJob(boolean disposeGraphics_) {
        // Passing false leaves the last page undisposed, so an empty trailing page is not emitted;
        // end then finishes the job.
        if (disposeGraphics_ && (graphics != null)) {
            graphics.dispose();
            graphics = null;
        }

        if (printJob != null) {
            printJob.end();
            printJob = null;
        }
    }

    // //////////////////////////////////////////////////
    //
    // getPageSize
    //
    // //////////////////////////////////////////////////
    /**
     * getPageSize
     * 
     * @return Dimension
     */
    public static Dimension getPageSize() {
        return pageSize;
    }

    // //////////////////////////////////////////////////
    //
    // printText
    //
    // //////////////////////////////////////////////////
    /**
     * printText
     * 
     * @return boolean
     * @param frame
     *            java.awt.Frame
     * @param text
     *            java.lang.String
     */
    public static boolean printText(java.awt.Frame frame, String text) {
        // Uses Courier, so every character takes the same width.
        return printTextWithFont(frame, "Courier", text);
    }

    // //////////////////////////////////////////////////
    //
    // printTextWithFont
    //
    // //////////////////////////////////////////////////
    /**
     * printTextWithFont
     * 
     * @return boolean
     * @param frame
     *            java.awt.Frame
     * @param fontName
     *            java.lang.String
     * @param text
     *            java.lang.String
     */
    public static boolean printTextWithFont(java.awt.Frame frame,
            String fontName, String text) {
        Graphics g;
        int lineCount = 0, printedLineCount;
        Font f;
        FontMetrics fm;
        boolean result = false;
        g = beginJob(frame);
        if (g != null) {
            f = new Font(fontName, Font.PLAIN, 10);
            fm = frame.getFontMetrics(f);
            g.setFont(f);

            // Lines per page is the printable height divided by the line height, for example 720 /
            // 13 = 55. Drawing starts at the maximum ascent, so the first line's tops stay inside
            // the clip.
            printedLineCount = pageSize.height / fm.getHeight();
            lineCount = 0;
            int y = fm.getMaxAscent();
            // Errors while reading are swallowed; the lines drawn before the error are still
            // printed.
            try {
                BufferedReader in = new BufferedReader(new StringReader(text));
                String line;
                while ((line = in.readLine()) != null) {
                    g.drawString(line, 0, y + (lineCount * fm.getHeight()));
                    lineCount++;
                    // Once a page holds its full number of lines, the next page is started and the
                    // new graphics needs the font set again.
                    if (lineCount == printedLineCount) {
                        g = nextPage();
                        g.setFont(f);
                        lineCount = 0;
                    }
                }
            } catch (Exception e) {
            }
            // A lineCount of 0 means nothing is drawn on the current page (text was empty or just
            // filled a page), so that page is not disposed. The result is true whenever a graphics
            // was obtained.
            endJob(lineCount > 0);
            result = true;
        }
        return result;
    }
}

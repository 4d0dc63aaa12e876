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
 * A print job consists of sending the given data to the specified printer port
 * or network socket.
 */
public class PrintSender
    extends Observable
    implements Runnable {

    // members =================================================================

    // private section, data --------------------------
    private PrintModuleProperties properties = null;
    private String statusMessage = "";
    private int progress         = 0;

    /** The comm port (serial or parallel) */
    private CommPort commPort;

    /** The network socket */
    private Socket socket;

    /** The output stream */
    private OutputStream outputStream;

    /** The source file */
    private RandomAccessFile sourceFile;

    /** The data buffer */
    private byte buffer[];

    /** Flag indicating printing in progress */
    private boolean printing = false;

    /** The print thread */
    private Thread printThread = null;

    /** The number of copies */
    private int copies = 1;

    /** The ready flag */
    private boolean ready = false;

    /** tag for thread to look for, to cancel print job */
    private volatile boolean cancelled = false;

    /** PrintJob instance */
    public static PrintJob printJob = null;

    /** Graphics instance */
    public static Graphics graphics = null;

    /** Page dimension */
    static Dimension pageSize = null;

    /** Half of the page resolution, used as page margin unit */
    static int resolution = 0;

    // ===== OBSERVABLE METHODS =====

    /**
     * Sets printer properties.
     *
     * @param        properties PrintModuleProperties
     */
    public void setProperties(PrintModuleProperties properties) {
        this.properties = properties;
    }

    /**
     * Sets the source and starts printing it.
     *
     * @param      source String
     * @param      file boolean
     * @return     true if source was valid
     */
    public boolean setSource(String source, boolean file) {
        boolean ok = true;
        // While a job runs the call changes nothing and still returns true, so a caller cannot
        // tell it was ignored.
        if (printing) {
            return ok;
        } // can't change source while printing

        // open the source file
        if (file) {
            try {
                sourceFile = new RandomAccessFile(source, "r");
            } catch (IOException e) {
                // On a failed open no print starts; sourceFile keeps whatever it held before this
                // call.
                ok = false;
            }
        }

        // setup for output string
        else {
            sourceFile = null;  // no source file
            buffer     = new byte[source.length()];
            for (int ind = 0; ind < source.length(); ind++) {
                // Only the low byte of each char is kept, so characters above 0xFF lose their high
                // byte; plain Latin-1 text passes through unchanged.
                buffer[ind] = (byte) (source.charAt(ind) & 0x00FF);
            }
        }
        if (ok) {
            // Printing starts from here, so copies and properties must already be set; with null
            // properties startPrint returns and nothing is sent.
            startPrint();    // if everything set, print the source
        }
        return ok;
    }

    // ===== END OBSERVABLE METHODS =====

    /**
     * Sets the number of copies.
     *
     * <P>
     *
     * Remarks: 
     *    This method must be called before calling "setSource", because
     *           "setSource" starts printing immediately.
     * <S>
     * @param      copies int
     */
    public void setCopies(int copies) {
        // Read by the print thread for the whole job and put back to 1 by finishPrint, so each job
        // needs its own call before setSource or setData.
        this.copies = copies;
    }

    /**
     * Sets the data to print.
     *
     * @param      data : byte[]
     */
    public void setData(byte[] data) {
        // The array is kept as given, not copied; changing it during a job changes the bytes that
        // go to the printer.
        if (!printing) {
            buffer = data;
            startPrint();
        }
    }

    /**
     * Notify the observers of a change.
     */
    private void notifyChange() {
        setChanged();
        notifyObservers();
    }

    /**
     * Sets the status message.
     *
     * @param      message : String
     */
    private void setStatus(String message) {
        statusMessage = message;
        notifyChange();
    }

    /**
     * Sets the progress.
     *
     * @param        percentComplete: int
     */
    private void setProgress(int percentComplete) {
        progress = percentComplete;
        notifyChange();
    }

    /**
     * Updates the status message and progress.
     *
     * @param      message : String
     * @param        percentComplete: int
     */
    private void updateStatus(String message, int percentComplete) {
        statusMessage = message;
        progress      = percentComplete;
        notifyChange();
    }

    /**
     * Gets the status message.
     *
     * @return      statusMessage: String
     */
    public String getStatus() {
        return statusMessage;
    }

    /**
     * Gets current progress.
     *
     * @return     percent complete: int
     */
    public int getProgress() {
        return progress;
    }

    //========================================================================

    // ===== PRINTER METHODS =====

    /** Starts the print operation. */
    private void startPrint() {

        // make sure properties are set
        if (properties == null) {
            return;
        }

        // update status
        updateStatus("Printing", 0);

        // Open the print port/socket
        boolean openSuccess = false;
        
        // Any type other than 2 is treated as a comm port named by portName.
        if (properties.type != 2) {    // type 2 is a network socket

            // open the comm port
            CommPortIdentifier portId = null;
            CommPort opened = null;
            try {
                portId = CommPortIdentifier.getPortIdentifier(
                    properties.portName);
                // A port of any type other than serial is cast to ParallelPort, so other port
                // types fail the cast and land in the catch.
                if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {

                    // set serial port parameters, if applicable
                    SerialPort serialPort = (SerialPort) portId.open(
                                                "Serial port test", 2000);
                    opened = serialPort;
                    // Line settings apply only to serial ports; parallel ports are opened with
                    // their defaults.
                    serialPort.setSerialPortParams(properties.baudRate,
                            properties.dataBits, properties.stopBits,
                                properties.parity);
                    serialPort.setFlowControlMode(properties.flowContrl);
                    commPort = serialPort;
                } else {
                    opened = portId.open("Parallel port test", 2000);
                    commPort = (ParallelPort) opened;
                }
            } // end print port open
            catch (Exception e) {
                if (opened != null) {
                    opened.close();
                }
                setStatus("Error opening port");
                System.out.println(e.getMessage());
            }

            // If the open above failed, commPort is null or left from an earlier job; the
            // exception this raises is caught and openSuccess stays false.
            try {
                outputStream = commPort.getOutputStream();
                openSuccess = true;
            } catch (Exception e) {
                setStatus("Error writing to port");
                System.out.println(e.getMessage());
            }
        } // else open the socket connection to the printer
        else {
            try {
                socket = new Socket(properties.networkAddress,
                                    properties.networkPort);
                outputStream = socket.getOutputStream();
                openSuccess = true;
            } catch (Exception e) {
                setStatus("Error opening socket");
                System.out.println(e.getMessage());
            }
        }


        /*
         * Spawn thread to print
         */
        if (openSuccess) {
            // Both the comm and socket branches must set openSuccess, since only then is a thread
            // started and the printing flag set.
            printThread = new Thread(this, "PrintThread");
            // printing is set before start, so the new thread never runs while the flag is
            // still false.
            printing   = true;
            printThread.start();
        }    // end spawn thread
    }

    /**
     * Stop print.
     */
    public void cancelPrint() {
        // cancelled is volatile so the print thread sees it between writes; the thread does the
        // closing, because it alone knows when the last write is done.
        if ((printThread != null) && printThread.isAlive() &&!cancelled) {
            setStatus("Cancel print");

            // end of printing is handled by the printThread because that's the
            // thread
            // that knows when to close the port
            cancelled = true;
        }
    }

    /**
     * Completes the print operation.
     *
     * <P>
     *
     * Remarks: This method is called when printing is finished, regardless of
     *          whether it was done printing all copies or was cancelled.
     * <S>
     */
    private void finishPrint() {

        // close the port (or socket)
        try {
            if (properties.type == 2) {    // network socket

                // wait for MACRO_SKT_CLOSE_DELAY 100ms before closing to give
                // the collector time
                // to read the last packet of data. othewise we may get a error
                // trying to close.
                int delayFactor;
                try {
                    // The property is in units of 100 ms, so the default of 50 waits 5 seconds
                    // before the socket is closed.
                    delayFactor = Integer.parseInt(
                        System.getProperty("MACRO_SKT_CLOSE_DELAY","50"));
                }
                catch (NumberFormatException e) {
                    delayFactor = 50;
                }
                try {
                    Thread.sleep(delayFactor*100);
                }
                catch (Exception e) {
                }
                socket.close();
            } else {
                // commPort is closed for every non-socket type, matching how startPrint opened it.
                commPort.close();
            }
            if (sourceFile != null) {
                sourceFile.close();
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        // update status
        printing   = false;
        cancelled  = false;
        copies     = 1;
        updateStatus("Idle", 0);
    }

    /** Performs a print job. */
    public void run() {
        // Only reached when startPrint's open succeeded; the null check still lets finishPrint run
        // and reset state.
        if (outputStream == null) {
            ;    // error port not open
        } else {
            try {

                // Print Loop starts here
                int bytePtr = 0;
                if (sourceFile != null) {

                    // get the source file length
                    long len       = sourceFile.length();
                    // Total bytes over all copies, the divisor for progress; a zero-length file
                    // makes it 0 and the division throws ArithmeticException.
                    long totalSize = len * copies;

                    // setup the data buffer
                    buffer = new byte[1000];

                    // loop the source through the copies
                    while (!cancelled && (bytePtr < copies)) {

                        // copy the file into the port
                        int numRead =
                            sourceFile.read(buffer);
                        while (!cancelled && (numRead != -1)) {
                            outputStream.write(buffer, 0,
                                               numRead);
                            // Example: len 2000, on copy 2 (bytePtr 1) at file offset 500 with 3
                            // copies gives 100*(2000+500)/6000 = 41 percent.
                            int progress =
                                (int) ((100L
                                        * (len * bytePtr
                                           + sourceFile.getFilePointer()))
                                       / totalSize);
                            setProgress(progress);
                            numRead = sourceFile.read(buffer);
                        }
                        // A copy counts only when its read hit end of file; a cancel mid-copy
                        // leaves bytePtr short, which the form feed check below relies on.
                        if (numRead == -1) {
                            bytePtr++;
                        }
                        // Rewinding here lets the next copy start from the beginning of the file.
                        sourceFile.seek(0);    // reset the file pointer
                                               // back to the
                                               // beginning
                    }    // end while copies
                } else {

                    // using the data buffer
                    int totalSize = buffer.length * copies;

                    // loop once for each copy
                    while (!cancelled && (bytePtr < copies)) {
                        outputStream.write(buffer);
                        // Int arithmetic: 100 * bytes can overflow for large data; an empty buffer
                        // makes totalSize 0 and the progress is then reported as 0.
                        int status = (totalSize == 0) ? 0
                                     : 100 * (bytePtr * buffer.length) / totalSize;
                        setProgress(status);
                        bytePtr++;
                    }
                }

                // just in case the user cancelled, eject page
                if (cancelled && (bytePtr < copies)) {

                    // sent ^L <formfeed> to eject the page
                    outputStream.write(0x0C);
                }

                // are we done
                setProgress(100);
            }

            // End Print loop here
            // Catch the problems
            catch (IOException e) {
                setStatus("Error writing to port");
                System.out.println(e.getMessage());
            }
        }
        // Called on every path, including errors, so the port or socket is always closed and the
        // state reset.
        finishPrint();    // stop printing

        // This thread's run is terminated at this point...
    }    // end of run method

    // ===== END PRINTER METHODS =====

    /**
     * Initialize graphics environment.
     */
    private static void initGraphics() {
        graphics = printJob.getGraphics();
        graphics.setColor(Color.black);
        Dimension d = printJob.getPageDimension();
        // Half the resolution is the margin unit: two units on the left, one on the right, top and
        // bottom.
        resolution = printJob.getPageResolution() / 2;
        // Example: a 612x792 page at 72 dpi gives a unit of 36 and a printable area of 504x720.
        pageSize = new Dimension(d.width - (resolution * 3),
                                 d.height - (resolution * 2));
        graphics.translate(resolution * 2, resolution);
        graphics.setClip(0, 0, pageSize.width, pageSize.height);
    }

    /**
     * Start a print job.
     *
     * @param      parent parent frame
     * @return     graphics context, or null if not started
     */
    public static Graphics beginPrintJob(Frame parent) {
        if (printJob != null) {
            // An earlier job left open is ended before a new one replaces it.
            printJob.end();
        }
        printJob = parent.getToolkit().getPrintJob(parent, "PPM_PrintJob",
                null);
        if (printJob != null) {
            initGraphics();
        }
        // Returns the graphics of an earlier job when the dialog is cancelled and printJob is
        // null, so the result is not null in that case.
        return graphics;
    }

    /**
     * Start a new page.
     *
     * @return     graphics context
     */
    public static Graphics nextPage() {
        if (graphics != null) {
            // Disposing the page graphics tells AWT the page is finished; getGraphics in
            // initGraphics then starts the next page.
            graphics.dispose();
        }
        if (printJob != null) {
            initGraphics();
        }
        return graphics;
    }

    /**
     * End the print job.
     *
     * @param      closePage true to close the current page first
     */
    public static void endPrintJob(boolean closePage) {
        if (closePage && (graphics != null)) {
            graphics.dispose();
            graphics = null;
        }
        if (printJob != null) {
            printJob.end();
            printJob = null;
        }
    }

    /**
     * Gets the page size.
     *
     * @return     page size
     */
    public static Dimension getPageSize() {
        return pageSize;
    }

    /**
     * Print the specified text.
     *
     * <P>
     *
     * Remarks: The specified string is printed in 10pt Courier, with automatic
     * pagination.
     * <S>
     * @param      parent parent frame
     * @param      text text to print
     * @return     true if a print job was created
     */
    public static boolean printText(Frame parent, String text) {
        boolean printed = false;
        Graphics g      = beginPrintJob(parent);
        if (g != null) {
            Font font             = new Font("Courier", Font.PLAIN, 10);
            FontMetrics metrics   = parent.getFontMetrics(font);
            int lineNo            = 0;
            g.setFont(font);
            int lineHeight        = metrics.getHeight();
            // Whole lines only; a partial line at the bottom goes to the next page.
            int linesPerPage      = pageSize.height / lineHeight;
            int baselineFromLine0 = metrics.getMaxAscent();
            try {
                BufferedReader reader = new BufferedReader(new StringReader(
                                            text));
                String line;
                while ((line = reader.readLine()) != null) {
                    g.drawString(line, 0, baselineFromLine0
                                          + (lineNo * lineHeight));
                    lineNo++;
                    // After a page fills, a new page is opened at once, so text ending exactly at
                    // a page break leaves lineNo 0 and the blank page is not closed below.
                    if (lineNo == linesPerPage) {
                        g = nextPage();
                        g.setFont(font);
                        lineNo = 0;
                    }
                }
            } catch (Exception ignore) {}
            // The current page is closed only if something was drawn on it.
            endPrintJob(lineNo > 0);
            printed = true;
        }
        return printed;
    }
}

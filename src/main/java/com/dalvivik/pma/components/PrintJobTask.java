/*
 * Sends one job to a printer and reports its status and progress to observers, and separately
 * offers static helpers that print text pages through AWT. setSource or setData stores the bytes
 * or opens the file. startPrinting then opens a serial or parallel port, or a socket when the
 * properties' type is 2, and starts a thread that executes run. run writes the data the requested
 * number of times, and ends with closePort, which closes the connection and resets printing, the
 * cancel flag and the copy count. The static PrintJob, Graphics, page size and margin are shared
 * by all callers of beginJob, nextPage, endJob and printText.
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
 * Sends data or a file to a printer over a serial, parallel or socket
 * connection in a background thread, and prints text pages via AWT.
 */
public class PrintJobTask extends Observable implements Runnable {
    /**
     * Must be set before a source is given; while it is null, startPrinting does nothing and no
     * job runs.
     */
    private PrintModuleProperties printerProperties = null;
    private String statusMessage = "";
    private int progress = 0;
    private CommPort commPort;
    private Socket socket;
    private OutputStream outputStream;
    private RandomAccessFile dataFile;
    private byte[] dataBuffer;
    /**
     * True from a successful open until closePort; while it is set, setSource and setData ignore
     * new data.
     */
    private boolean printing = false;
    private Thread printThread = null;
    /**
     * Reset to 1 by closePort, so it has to be set again before each job's source.
     */
    private int copies = 1;
    private boolean ready = false;

    /**
     * Volatile because cancelPrint sets it on the caller's thread while run polls it on the print
     * thread.
     */
    private volatile boolean cancelRequested = false;
    /**
     * Shared by every instance and by the static page helpers, so only one AWT print job is open
     * at a time.
     */
    public static PrintJob printJob = null;
    public static Graphics graphics = null;
    static Dimension pageSize = null;
    /**
     * Half the page resolution in pixels, that is half an inch; set by initGraphics.
     */
    static int margin = 0;

    public void setPrinterProperties(PrintModuleProperties printerProperties) {
        this.printerProperties = printerProperties;
    }

    public boolean setSource(String pathName, boolean isFile) {
        boolean ok = true;

        if (printing)
            return (ok);

        if (isFile == false) {
            dataFile = null;
            dataBuffer = new byte[pathName.length()];
            for (int i = 0; i < pathName.length(); i++)
                dataBuffer[i] = (byte)(pathName.charAt(i) & 0xff);
        }
        else {
            try {
                dataFile = new RandomAccessFile(pathName, "r");
            }
            catch (IOException e) {
                ok = false;
            }
        }
        if (ok == true) {
            startPrinting();
        }

        return (ok);
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }

    /**
     * Uses the given array itself as the buffer and starts at once; ignored while a job is
     * running.
     */
    public void setData(byte[] data) {
        if (!printing) {
            dataBuffer = data;
            startPrinting();
        }
    }

    /**
     * setChanged must come first, because Observable.notifyObservers does nothing unless the
     * object is marked changed; observers then read getStatus and getProgress.
     */
    private void notifyProgress() {
        this.setChanged();
        this.notifyObservers();
    }

    private void setStatus(String statusMessage) {
        this.statusMessage = statusMessage;
        notifyProgress();
    }

    private void setProgress(int progress) {
        this.progress = progress;
        notifyProgress();
    }

    private void setStatusAndProgress(String statusMessage, int progress) {
        this.statusMessage = statusMessage;
        this.progress = progress;
        notifyProgress();
    }

    public String getStatus() { return statusMessage; }
    public int getProgress() { return progress; }

    /**
     * Sets the status to Printing with progress 0 and opens the connection. The print thread
     * starts only if an output stream was obtained; otherwise the error stays in the status.
     */
    private void startPrinting() {
        if (printerProperties != null) {
            boolean openOk = false;
            setStatusAndProgress("Printing", 0);
            // Any type other than 2 goes through the javax.comm port named by portName. The port's
            // own type selects serial or parallel setup, and each open waits up to 2000 ms.
            if (printerProperties.type != 2) {
                CommPortIdentifier portId = null;
                try {
                    portId = CommPortIdentifier.getPortIdentifier(printerProperties.portName);
                    if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                        SerialPort serialPort = (SerialPort)
                        portId.open("Serial port test", 2000);
                        try {
                            serialPort.setSerialPortParams(
                                printerProperties.baudRate,
                                printerProperties.dataBits,
                                printerProperties.stopBits,
                                printerProperties.parity);
                            serialPort.setFlowControlMode(printerProperties.flowContrl);
                        }
                        catch (Exception ex) {
                            serialPort.close();
                            throw ex;
                        }
                        commPort = serialPort;
                    }
                    else {
                        ParallelPort parallelPort = (ParallelPort)
                            portId.open("Parallel port test", 2000);
                        commPort = parallelPort;
                    }
                }
                catch (Exception e) {
                    setStatus("Error opening port");
                    System.out.println(e.getMessage());
                }
                // This step runs whether or not the open above succeeded; openOk is set only when
                // it returns a stream.
                try {
                    outputStream = commPort.getOutputStream();
                    openOk = true;
                }
                catch (Exception e) {
                    setStatus("Error writing to port");
                    System.out.println(e.getMessage());
                }
            }
            else {
                try {
                    // Type 2 connects a plain TCP socket to networkAddress and networkPort.
                    socket = new Socket(printerProperties.networkAddress, printerProperties.networkPort);
                    outputStream = socket.getOutputStream();
                    openOk = true;
                }
                catch (Exception e) {
                    setStatus("Error opening socket");
                    System.out.println(e.getMessage());
                }
            }
            if (openOk == true) {
                // Set before the thread starts, so the thread's closePort always runs after it. A
                // failed open leaves printing false, so a new source is accepted.
                printing = true;
                printThread = new Thread(this, "PrintThread");
                printThread.start();
            }
        }
    }

    /**
     * Only sets the flag; the print thread stops at its next loop check, and closePort then clears
     * the flag. Calls made while a cancel is pending, or with no live thread, do nothing.
     */
    public void cancelPrint() {
        if (printThread != null && printThread.isAlive() && !cancelRequested) {
            setStatus("Cancel print");
            cancelRequested = true;
        }
    }

    private void closePort() {

        try {
            if (printerProperties.type == 2) {
               // The socket close waits MACRO_SKT_CLOSE_DELAY tenths of a second: the default 50
               // gives 5000 ms, and a non-numeric value falls back to 50.
               int closeDelay = 50;
               try {
                   String delay = System.getProperty("MACRO_SKT_CLOSE_DELAY", "50");
                   closeDelay = Integer.parseInt(delay);
               } catch (NumberFormatException e) {
                   closeDelay = 50;
               }
               try {
                   Thread.sleep(closeDelay*100);
               } catch (Exception e)  {
                   //Nothing to do here...
               }
               socket.close();
            }
            else {
                // Jobs that are not socket jobs close the comm port opened in startPrinting.
                commPort.close();
            }
            if (dataFile != null)
                dataFile.close();
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
        }

        // Reset even when closing failed, so the task accepts a new source afterwards.
        printing = false;
        cancelRequested = false;
        copies = 1;

        setStatusAndProgress("Idle", 0);
    }

    public void run() {
        // A null stream skips all writing, but the job still reaches closePort below.
        if (outputStream != null) {
            try {
                int bufSize;
                int copy = 0;

                // File jobs read 1000-byte chunks and rewind with seek(0) after each pass. copy
                // advances only when a pass reaches end of file, so a cancel in mid-pass leaves
                // copy below copies.
                if (dataFile != null) {
                    int bytesRead;
                    long sourceLength = dataFile.length();
                    long totalLength = sourceLength * copies;
                    dataBuffer = new byte[1000];
                    while (cancelRequested == false && copy < copies) {
                        bytesRead = dataFile.read(dataBuffer);
                        while (cancelRequested == false && bytesRead != -1) {
                            outputStream.write(dataBuffer, 0, bytesRead);
                            // Progress counts whole earlier copies plus the file pointer. For a
                            // 4000-byte file with 2 copies, totalLength is 8000; after the first
                            // chunk of the second copy, 100 * (4000 + 1000) / 8000 = 62. An empty
                            // file reads -1 at once, so this division is never reached.
                            setProgress(
                                (int)(100 * (sourceLength * copy +
                                    dataFile.getFilePointer()) / totalLength));
                            bytesRead = dataFile.read(dataBuffer);
                        }
                        if (bytesRead == -1)
                            copy++;
                        dataFile.seek(0);
                    }
                }
                else {
                    // In-memory jobs write the whole buffer once per copy. Progress is taken
                    // before copy advances, so a 10-byte buffer with 3 copies reports 0, 33 and
                    // 66, then 100 below; an empty buffer makes bufSize 0 and reports 100.
                    bufSize = copies * dataBuffer.length;
                    while (cancelRequested == false && copy < copies) {
                        outputStream.write(dataBuffer);
                        setProgress(bufSize == 0 ? 100 : 100 *
                            (dataBuffer.length * copy) / bufSize);
                        copy++;
                    }
                }
                // form feed after a cancelled job
                if (cancelRequested == true && copy < copies) {
                    outputStream.write(12);
                }
                setProgress(100);
            }
            catch (IOException e) {
                setStatus("Error writing to port");
                System.out.println(e.getMessage());
            }
        }

        // Reached after success, after a cancel and after a write error alike.
        closePort();
    }

    /**
     * The printable area loses two margins on the left, one on the right and one each at top and
     * bottom. At 72 dpi on a 612 x 792 page: margin 36, pageSize 504 x 720, origin moved to (72,
     * 36), and drawing clipped to that area.
     */
    private static void initGraphics() {
        graphics = printJob.getGraphics();
        graphics.setColor(Color.black);
        Dimension d = printJob.getPageDimension();
        margin = printJob.getPageResolution() / 2;
        pageSize = new Dimension(d.width - margin * 3, d.height - margin * 2);
        graphics.translate(margin * 2, margin);
        graphics.setClip(0, 0, pageSize.width, pageSize.height);
    }

    /**
     * Ends any job left open, then asks the toolkit for a new job, which shows the platform print
     * dialog; getPrintJob returns null when the user cancels, and then no page graphics are set up
     * here.
     */
    public static Graphics beginJob(Frame frame) {
        if (printJob != null)
            printJob.end();

        printJob = frame.getToolkit().getPrintJob(frame, "PPM_PrintJob", null);
        if (printJob != null) {
            initGraphics();
        }

        return (graphics);
    }

    /**
     * Disposing a PrintJob page graphics sends that page; initGraphics then takes a fresh page
     * from the same job.
     */
    public static Graphics nextPage() {
        if (graphics != null)
            graphics.dispose();

        if (printJob != null)
            initGraphics();

        return (graphics);
    }

    /**
     * endGraphics decides whether the current page graphics are disposed before the job itself is
     * ended.
     */
    public static void endJob(boolean endGraphics) {
        if (endGraphics == true && graphics != null) {
            graphics.dispose();
            graphics = null;
        }
        if (printJob != null) {
            printJob.end();
            printJob = null;
        }
    }

    public static Dimension getPageSize() {
        return (pageSize);
    }

    /**
     * Draws each line in 10-point Courier and moves to a new page after linesPerPage lines; a
     * 720-pixel page with 13-pixel lines holds 55 lines. An exception while drawing is caught and
     * ignored, so true only means a print job was obtained.
     */
    public static boolean printText(Frame frame, String text) {
        int lineNo = 0;
        boolean success = false;
        Graphics g = beginJob(frame);
        if (g != null) {
            Font font = new Font("Courier", Font.PLAIN, 10);
            FontMetrics fontMetrics = frame.getFontMetrics(font);
            g.setFont(font);
            int lineHeight = fontMetrics.getHeight();
            int linesPerPage = pageSize.height / lineHeight;
            int yBaseline = fontMetrics.getMaxAscent();
            try {
                BufferedReader lineReader =
                    new BufferedReader(new StringReader(text));
                String nextLine;
                while ((nextLine = lineReader.readLine()) != null) {
                    g.drawString(nextLine, 0, yBaseline + (lineNo * lineHeight));
                    lineNo++;
                    if (lineNo == linesPerPage) {
                        g = nextPage();
                        g.setFont(font);
                        lineNo = 0;
                    }
                }
            }
            catch (Exception e) {
            }
            // lineNo is 0 only right after a page break or when there was no text, so the current
            // page graphics are disposed only when something was drawn on them.
            endJob(lineNo > 0);
            success = true;
        }

        return (success);
    }
}

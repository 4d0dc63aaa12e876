/*
 * Sends raw print data to a printer over a TCP socket or a serial or parallel port, and separately
 * renders plain text through the AWT print dialog. A raw job starts with print(), which claims the
 * single printing flag and loads either a file handle or a byte buffer. It then opens the output
 * stream from the properties and hands off to run() on a new thread, which writes the requested
 * copies and reports progress. Observers are notified on each status or percentage change and read
 * the values back through getMessage() and getPercentageComplete(). The static methods share one
 * AWT PrintJob and page Graphics across calls, so page requests belong between getFirstPage() and
 * completeJob().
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

public class PrintModule extends Observable
        implements Runnable {

    /**
     * Must be set before printing; send() drops the job and clears the printing flag while this is
     * null.
     */
    private PrintModuleProperties props = null;
    private String status = "";
    private int percentage = 0;
    private CommPort port;
    private Socket socket;
    private OutputStream os = null;
    private RandomAccessFile fis = null;
    private byte[] buffer;
    /**
     * Guards against overlapping jobs; set in claimPrinter() and cleared when a job cannot start
     * or when run() finishes.
     */
    private volatile boolean printing = false;
    private Thread printThread = null;
    /**
     * Reset to 1 at the end of every run(), so setCopies() has to be called again before each job.
     */
    private int copies = 1;
    private boolean printFile = false;
    /**
     * Polled by run() between writes, so a cancel takes effect once the current chunk has been
     * written.
     */
    private volatile boolean fInterrupted = false;

    /**
     * Shared by all the static page methods, so only one AWT print job is active for the whole
     * class at a time.
     */
    public static PrintJob printJob = null;
    public static Graphics pageBitmap = null;
    static Dimension printArea = null;
    /**
     * Half the printer resolution in dots per inch, recomputed on each new page and used as the
     * margin unit.
     */
    static int halfInch = 0;

    /**
     * closeOutputStream() sleeps this value times 100 ms, so the default of 50 waits 5000 ms
     * before the socket closes.
     */
    public static final String MACRO_SKT_CLOSE_DELAY_DEFAULT = "50";
    /**
     * When false, run() leaves the stream open and openOutputStream() reuses it for the next job
     * until closeOutputStream() is called.
     */
    private boolean autoClose = true;

    public PrintModule() {
    }

    public void setProperties(PrintModuleProperties props) {
        this.props = props;
    }

    public PrintModuleProperties getProperties() {
        return props;
    }

    /**
     * Returns false at once when another job holds the printer or the file cannot be opened; true
     * means the job was handed to send(), not that the data was printed.
     */
    public boolean print(String str, boolean isFile) {
        boolean result = true;

        if (!claimPrinter()) {
            return false;
        }

        if (isFile) {
            try {
                fis = new RandomAccessFile(str, "r");
            } catch (IOException ioe) {
                result = false;
                printing = false;
            }
        } else {
            fis = null;
            // Keeps only the low 8 bits of each char, so U+00E9 becomes byte 0xE9 and U+20AC
            // becomes 0xAC; no charset encoding is applied.
            buffer = new byte[str.length()];
            for (int i = 0; i < str.length(); i++) {
                buffer[i] = (byte)(str.charAt(i) & 0xff);
            }
        }
        if (result) {
            send();
        }
        return result;        
    }

    public void setCopies(int n) {
        copies = n;
    }

    /**
     * The caller's array itself is what the print thread writes, so changes made to it before the
     * write happen are printed.
     */
    public void print(byte[] byteArray) {
        if (!claimPrinter()) return;
        fis = null;
        buffer = byteArray;
        send();
    }

    /**
     * Synchronized test-and-set, so when two print calls race only one of them gets true.
     */
    private synchronized boolean claimPrinter() {
        if (printing) return false;
        printing = true;
        return true;
    }

    /**
     * Observable notifies only after setChanged(), so every status update marks the object changed
     * first.
     */
    private void sendStatus() {
        setChanged();
        notifyObservers();
    }
    private void sendStatus(String statusStr) {
        this.status = statusStr;
        sendStatus();
    }
    private void sendStatus(int percent) {
        this.percentage = percent;
        sendStatus();
    }
    private void sendStatus(String statusStr, int percent) {
        this.status = statusStr;
        this.percentage = percent;
        sendStatus();
    }

    public String getMessage() { return status; }
    public int getPercentageComplete() { return percentage; }

    public void setAutoClose(boolean enabled)
    {
        autoClose = enabled;
    }

    /**
     * Runs on the caller's thread: the stream is opened synchronously, and only the writing
     * happens on PrintThread.
     */
    private void send() {

        if (props == null) { printing = false; return; }

        openOutputStream();

        if (os != null) {
            sendStatus("Printing", 0);

            printThread = new Thread(this, "PrintThread");
            printThread.start();
        } else {
            printing = false;
        }
    }

    /**
     * Only raises the flag; run() stops, sends a form feed if copies remain and clears the flag
     * itself. Does nothing when no print thread is alive or a cancel is already pending.
     */
    public void cancelPrint() {
        if (printThread != null && printThread.isAlive() && !fInterrupted){
            sendStatus("Cancel print");
            fInterrupted = true;
        }
    }
    private void openOutputStream() {
        // Reuses a stream that was left open because autoClose was off.
        if (os != null) return;

        // Every type other than NETWORK, including USB, goes through the comm port path below.
        if (props.type == props.NETWORK) {
        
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
                CommPortIdentifier identifier = portId;

                if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                    SerialPort serPort;
                    // Waits up to 2000 ms for another owner to release the port.
                    serPort = (SerialPort)portId.open("Serial port test", 2000);
                    try {
                        serPort.setSerialPortParams(
                                props.baudRate, props.dataBits,
                                props.stopBits, props.parity);
                        serPort.setFlowControlMode(props.flowContrl);
                    } catch (Exception ex) {
                        // Closes the port when a setting is rejected so it is not left held, then
                        // rethrows to the outer handler.
                        serPort.close();
                        throw ex;
                    }
                    this.port = serPort;
                } else {
                    ParallelPort parPort;
                    parPort = (ParallelPort)portId.open("Parallel port test", 2000);
                    this.port = parPort;
                }
            } catch (Exception e) {
                sendStatus("Error opening port");
                System.out.println(e.getMessage());
            }
            // Runs even when opening failed above; any exception here leaves os null, and send()
            // then clears the printing flag.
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
        // Cleared first so that a later openOutputStream() opens a fresh connection even if
        // closing fails below.
        os = null;
        try {
            if (props.type == props.NETWORK){
                int closeDelay = 50;
                try {
                    // Falls back to the default when the system property does not hold an integer.
                    closeDelay = Integer.parseInt(System.getProperty("MACRO_SKT_CLOSE_DELAY" , MACRO_SKT_CLOSE_DELAY_DEFAULT));
                } catch (NumberFormatException nfe) {
                    closeDelay = 50;
                }
                try {
                    Thread.sleep(closeDelay * 100);
                } catch (Exception e) {}
                socket.close();
            } else {            
                port.close();
            }
            // run() may already have closed the file; closing a RandomAccessFile a second time has
            // no effect.
            if (fis != null) {
                fis.close();
            }
        } catch (Exception e) {
                System.out.println(e.getMessage());
        }
    }
    
    public void run() {
        if (os != null) {
            try {
                printing = true;
                int cnt = 0;
                if (fis != null) {
                    // Progress counts across all copies: with a 1000-byte file and 2 copies
                    // totalLen is 2000, and after the first full read of the first copy done is
                    // 1000, so 50 is reported.
                    long len = fis.length();
                    long totalLen = len * copies;
                    buffer = new byte[1000];
                    while ((!fInterrupted) && (cnt < copies)) {
                        int bytesRead = fis.read(buffer);
                        while ((!fInterrupted) && (bytesRead != -1)) {
                            os.write(buffer, 0, bytesRead);
                            long pointer = fis.getFilePointer();
                            long done = len * cnt + pointer;
                            sendStatus((int)(done * 100 / totalLen));
                            bytesRead = fis.read(buffer);
                        }
                        // A cancel leaves bytesRead at a real count, so the interrupted copy is
                        // not counted and the form feed below is sent.
                        if (bytesRead == -1)
                            cnt++;
                        fis.seek(0);
                    }
                } else {
                    // Percent is reported before each write, so 2 copies report 0 and then 50,
                    // with 100 sent after the loop; a zero-length buffer skips these reports.
                    int totalLen = copies * buffer.length;
                    while ((!fInterrupted) && (cnt < copies)) {
                        os.write(buffer);
                        if (totalLen > 0) {
                            sendStatus((100 * (cnt * buffer.length)) / totalLen);
                        }
                        cnt++;
                    }
                }
                if (fInterrupted && cnt < copies) {
                    // Byte 12 is the ASCII form feed, ejecting the page of a job that was cut
                    // short.
                    os.write(12);
                }
                sendStatus(100);
            } catch(IOException ioe) {
                sendStatus("Error writing to port");
                System.out.println(ioe.getMessage());
            }
        }
        if (fis != null) try { fis.close(); } catch (IOException ioe) {}
        if (autoClose) {
            closeOutputStream();
        }
        // These resets also run after a write error, leaving the module ready for the next job.
        printing = false;
        fInterrupted = false;
        copies = 1;
        sendStatus("Idle", 0);
    }


    /**
     * Needs printJob to be set; each call takes a fresh page Graphics from the job and recomputes
     * the margins from its resolution.
     */
    private static void getNewPage() {
        
        pageBitmap = printJob.getGraphics();
        pageBitmap.setColor(Color.black);
        // Get the page dimensions
        Dimension pageDim = printJob.getPageDimension();

        // Get half an inch in current (printer) resolution
        halfInch = printJob.getPageResolution();
        // At 72 dpi halfInch is 36, so a 612x792 page gives a 504x720 print area with the origin
        // moved to (72, 36).
        halfInch /= 2;

        // Calculate our print Area, 1.5" horizontal and 1" vertical margins
        printArea = new Dimension (pageDim.width-(halfInch*3),
                                   pageDim.height-(halfInch*2));

        // translate the origin to be 1" from the left and 0.5" from the top
        pageBitmap.translate(halfInch*2, halfInch);
        
        // Create a clipping region that is limited to our print Area
        pageBitmap.setClip(0, 0, printArea.width, printArea.height);
    }
    
    /**
     * Ends any job still open, then asks the toolkit for a new one, which shows the platform print
     * dialog; a cancelled dialog yields a null job and no new page is made.
     */
    public static Graphics getFirstPage(Frame jframe) {

        if (printJob != null) {
            printJob.end();
        }
        printJob = jframe.getToolkit().getPrintJob(jframe,"PPM_PrintJob", null);
        if( printJob != null ) {
            getNewPage();
        }
        return(pageBitmap);
    }

    /**
     * Disposing the finished page's Graphics sends that page to the printer before the next page
     * is taken from the job.
     */
    public static Graphics getNextPage() {
        
        if( pageBitmap != null ) {
            pageBitmap.dispose();
        }
        if( printJob != null ) {
            getNewPage();
        }
        return(pageBitmap);
    }

    /**
     * Pass true to dispose the current page so it prints; pass false when the last page has
     * nothing drawn on it.
     */
    public static void completeJob(boolean endPage) {
        
        if( endPage == true && pageBitmap != null ) {
            pageBitmap.dispose();
            pageBitmap = null;
        }
        if( printJob != null ) {
            printJob.end();
            printJob = null;
        }
    }
    
    public static Dimension getPrintArea(){ return printArea; } 

    public static boolean print(Frame jframe, String text) {

        return print(jframe, "Courier", text);
    }

    /**
     * Draws the text line by line in a 10-point plain font and starts a new page after every max
     * lines; returns true whenever a print job was obtained, even if drawing threw.
     */
    public static boolean print(Frame jframe, String fontName, String text) {

        FontMetrics fm;
        Font font;
        int lineHeight, top;
        int max, err = 0;
        boolean result = false;

        Graphics g = getFirstPage(jframe);
        if (g != null) {
            font = new Font(fontName, Font.PLAIN, 10);
            fm = jframe.getFontMetrics(font);
            g.setFont(font);
            lineHeight = fm.getHeight();
            // Lines per page; for example a 720-dot area with a 12-dot line height holds 60 lines.
            max = printArea.height / lineHeight;
            // The first baseline sits one ascent below the top so that the first line is not
            // clipped.
            top = fm.getMaxAscent();
            try {
                BufferedReader nBr = new BufferedReader(new StringReader(text));
                String line;
                while ((line = nBr.readLine()) != null) {
                    g.drawString(line, 0, top + err * lineHeight);
                    ++err;
                    if( err == max ) {
                        g = getNextPage();
                        // Each new page Graphics starts with the default font, so the font is set
                        // again.
                        g.setFont(font);
                        err = 0;
                    }
                }
            }
            catch (Exception e) {}
            // err counts the lines on the last page; zero means a page break has just happened and
            // the fresh page stays blank.
            completeJob(err > 0);
            result = true;
        }
        return( result);
    }
}

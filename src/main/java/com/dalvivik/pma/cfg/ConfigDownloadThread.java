package com.dalvivik.pma.cfg;

import com.dalvivik.pma.pdb.ConfigDownloadDialog;
import com.dalvivik.pma.pdb.ConfigFrame;
import com.dalvivik.pma.pdb.DownloadObserver;
import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.pdb.PrinterCommConstants;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.PpmUtils;

import java.io.ByteArrayOutputStream;

/**
 * The ConfigDownloadThread class is a representation of an independent thread running a download
 * operation.
 */
public class ConfigDownloadThread implements Runnable, PrinterCommConstants, ConfigTokens {

    //  printer, handy to have it around for the methods.
    private PrinterConnection		printer;

    //  stores the configuration we are downloading.
    private PrinterSettings		settings;

    //  needed for updating the progress dialog.
    private int				index;

    //  the progress dialog when in GUI mode.
    private ConfigDownloadDialog	progress;

    //  the batch download frame (006's form), which takes the slot back like the dialog.
    private ConfigFrame			frame;

    //  if not -1, then the slot to install as the pwrup config.
    private int				cfgSlot;

    //  Set when the download has finished.
    private boolean			finished = false;

    //  If true, break out of download loop.
    private volatile boolean		cancelled = false;

    /**
     * Creates and runs a configuration download operation in a new thread.  Running in a new thread
     * allows processing to continue normally after the constructor returns.
     * @param p The PrinterConnection object to communicate with the printer.
     * @param set The PrinterSettings object to use for the data stream.
     * @param number The printer number in the download dialog window.
     * @param gui The download dialog.
     * @param slot Power-Up configuration location (0-7, 1-8 in ui).
     */
    public ConfigDownloadThread(PrinterConnection p, PrinterSettings set, int number, ConfigDownloadDialog gui, int slot) {
        this(p, set, number, gui, null, slot);
    }

    /**
     * Creates and runs a download whose progress, and the slot it gives back, go to a ConfigFrame row.
     */
    public ConfigDownloadThread(PrinterConnection p, PrinterSettings set, int number, ConfigFrame owner, int slot) {
        this(p, set, number, null, owner, slot);
    }

    private ConfigDownloadThread(PrinterConnection p, PrinterSettings set, int number, ConfigDownloadDialog gui, ConfigFrame owner, int slot) {
        printer = p;
        settings = set;
        progress = gui;
        frame = owner;
        index = number;
        cfgSlot = slot;
        // The thread starts before the constructor returns, so all fields must be set above this
        // line.
        new Thread(this).start();
    }

    /**
     * Creates and runs a configuration download operation in a new thread.  Running in a new thread
     * allows processing to continue normally after the constructor returns.
     * @param p The PrinterConnection object to communicate with the printer.
     * @param set The PrinterSettings object to use for the data stream.
     * @param number The printer number in the download dialog window.
     * @param slot Power-Up configuration location (0-7, 1-8 in ui).
     */
    public ConfigDownloadThread(PrinterConnection p, PrinterSettings set, int number, int slot) {
        this(p, set, number, (ConfigDownloadDialog) null, slot);
    }


    /**
     * Provides access to the index in the download dialog's list that is associated with this thread.
     * @return The printer dialog index.
     */
    public int getIndex() {
        return index;
    }

    /**
     * Waits for a response acknowledging receipt of the data, or until cancellation is detected.
     * After the go byte is sent, the printer replies with '1' (0x31) to indicate everything went ok.
     * This method polls the printer every 250ms, giving up after 180 attempts.  If the digit is not
     * received, or the thread is cancelled, then true is returned.  Otherwise false.
     * @return True if the transfer failed or was cancelled, false otherwise.
     */
    private boolean waitForAck(){
        boolean fError = false;
        int iCountdown = 180;
        if (progress != null) {
            progress.statusList.setElementAt( ProductFrame.resources.getString("wait"), index );
            progress.refreshRow( index );
        }
        if (frame != null) {
            frame.statuses.setElementAt( ProductFrame.resources.getString("wait"), index );
            frame.refreshRow( index );
        }
        // Clear any pending input so that an old reply is not taken for the acknowledgement.
        if (printer.getTransferStatus(this, "INITCFGD") > 0)
          //Flush any trash in the pipe.
          printer.readBlock(this, "INITCFGD");
        // Sends the separator byte that asks the printer to acknowledge the data queued so far.
        printer.sendByteSync((byte) 15, false);
        while (!cancelled && !fError) {
          PpmUtils.pause(250);
          iCountdown--;
          // 180 polls of 250 ms gives about 45 seconds before giving up.
          if (iCountdown == 0) {
            fError = true;
          }
          else if (printer.getTransferStatus(this, "INITCFGD") != 0) {
               byte rep[] = printer.readBlock(this, "INITCFGD");
               // Only an ASCII '1' (49) counts as success; any other first byte is a failure.
               if (rep[0] != 49)
                 fError = true;
               else
                 break;
          }
        }
        return ((fError) || (cancelled));
    }

    /**
     * Returns the current status of the download thread.  When this method returns true, the thread has
     * finished processing and will soon terminate.
     * @return True if the thread has completed processing.
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * Returns the percentage of the settings already sent, or 100 if there are no settings.
     */
    public int getPercentComplete() {
        return settings == null ? 100 : settings.getPercentComplete();
    }

    /**
     * Used for updating the progress dialog during downloads.  Nothing happens unless the progress
     * dialog has been supplied.
     */
    void updateProgress(){
        if(progress != null) {
            progress.statusList.setElementAt(new String(new StringBuffer().append(settings.getPercentComplete()).append("%").toString()), index);
            progress.refreshRow(index);
        }
        if (frame != null) {
            frame.statuses.setElementAt(settings.getPercentComplete() + "%", index);
            frame.refreshRow(index);
        }
    }

    /**
     * Downloads the configuration data to the printer.  This method is run by the thread started in the
     * constructor and should not be called directly.
     */
    public void run() {

      DownloadObserver observer = new DownloadObserver(printer);
      // If the observer does not grant the printer, nothing is sent, but finished is still set so
      // cancel() does not wait forever.
      if (!observer.waitForResult()) {
        if (progress != null)
          progress.releaseSlot();
        if (frame != null)
          frame.release();
        observer.detach();
        finished = true;
        return;
      }

      //  data to the printer is sent in blocks, so output data is written
      //  into the buffer, and when it is full, it is sent to the printer.
      //  this helps to manage large data streams.
      ByteArrayOutputStream ba = new ByteArrayOutputStream(500);

      //  Read data from the settings, accumulating output
      //  until 500 bytes are ready to send.
      int cOut = 0;
      boolean fDone = false;
      printer.beginTransfer(this, "INITCFGD");
      while(!cancelled) {
        cOut = settings.read();
        if(cOut == -1) {
            if(ba.size() > 0)
              printer.queueBytes(ba.toByteArray());
            break;
        }
        // A 29 starts a 41-byte name record, which is sent whole right away rather than through
        // the 500-byte buffer.
        if(cOut == 29) {
		byte[] b = new byte[41];
		b[0] = (byte) cOut;
                for (int i=1; i < b.length; i++)
                  b[i] = (byte) settings.read();
		printer.sendBytes(b);
                updateProgress();
        } else {
            // Separator bytes are never sent as data; each one flushes the buffer and waits for an
            // acknowledgement.
            if(cOut != 15) {
                ba.write(cOut);
                if(ba.size() >= 500) {
                    printer.queueBytes(ba.toByteArray());
                    ba.reset();
                    updateProgress();
                    PpmUtils.pause( 20 );
                }
            } else {
                //  Configuration separator, write out any data,
                //  but pause before reading.  Then wait until
                //  the response returns.
                if( ba.size() > 0 ) {
                    printer.queueBytes(ba.toByteArray());
                    ba.reset();
                    // Gives the printer time to take the queued data before the acknowledgement
                    // request.
                    PpmUtils.pause(500);
                }
                // A failed or cancelled acknowledgement stops the rest of the stream.
                if( waitForAck() )
                  fDone = true;
            }
        }
        if (fDone)
          break;
      }
      // Ends the transfer on every path, including cancellation and failed acknowledgement.
      printer.endTransfer(this, "INITCFGD");

      boolean fOk = !fDone && !cancelled;
      if(fOk && cfgSlot > -1) {

        //  Select the appropriate power-up configuration.
        byte setcfg[] = { 30, 66, (byte)('A' + cfgSlot) };
        printer.sendBytesSync( setcfg, false );
        PpmUtils.pause(1000);
      }
      if(progress != null) {
        progress.releaseSlot();
        if (fOk)
          progress.statusList.setElementAt( ProductFrame.resources.getString("done"), index );
        progress.refreshRow( index );
      }
      if (frame != null) {
        frame.release();
        if (fOk)
          frame.statuses.setElementAt( ProductFrame.resources.getString("done"), index );
        frame.refreshRow( index );
      }

      observer.detach();
      // Set last, so cancel() returns only after all printer output from this thread is done.
      finished = true;

    }

    /**
     * Cancels the configuration download operation in progress and waits until the download thread has
     * finished.  The stream ends after the current packet is sent.  When a progress dialog is used, a
     * cancel byte is then sent to the printer.
     */
    public void cancel() {

        // The loop in run() checks this flag between bytes, so the current packet still finishes.
        cancelled = true;

        //  wait for the flag to complete.
        while(!finished)
          PpmUtils.pause( 50 );

        if(progress != null || frame != null) {
            //  Make sure things are reset on the pipe.
            printer.sendByteSync((byte) 27, false);
        }
    }

}

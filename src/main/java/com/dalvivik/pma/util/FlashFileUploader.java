/*
 * Reads flash files back from a printer, reporting progress to observers as status strings through
 * Observable. uploadFiles is a polling state machine over the printer's "INITFILU" stream reader.
 * It sends one command chosen by flash file version, headersOnly and showLocation, then parses the
 * reply field by field into the files array until all files are read, dispose interrupts, the
 * session times out or an exception occurs. uploadFile and readFile fetch a single file and
 * forward the printer's status text through a JLabel property listener. getFilesAsByteArray and
 * hasFile read the collected files afterwards.
 */
package com.dalvivik.pma.util;

import com.dalvivik.pma.device.DefaultPrinterObserver;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterCommConstants;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Observable;

import javax.swing.JLabel;

public class FlashFileUploader extends Observable
    implements PrinterCommConstants {

  static ResourceHandler resources = new ResourceHandler('e', "com.dalvivik.pma.resources.Maint");
  /**
   * Parser states for uploadFiles; each names the reply field the loop waits for next.
   */
  final int GET_FILE_COUNT = 0;
  final int GET_FILE_NAME_SIZE = 1;
  final int GET_FILE_NAME = 2;
  final int GET_PROPERTY = 3;
  final int GET_CHECKSUM = 4;
  final int GET_DATA = 5;
  final int GET_FILE_LENGTH = 6;
  final int GET_LOCATION = 7;
  /**
   * Volatile so a write from dispose on another thread is seen by the polling loop's next check.
   */
  volatile boolean fInterupted = false;
  private boolean fFinished = false;
  private boolean fError = false;
  private String command = "\u0015UA000";
  /**
   * Sized from the file count in the reply and filled in order, so entries beyond the last parsed
   * file stay null if the loop stops early.
   */
  private PrinterFile files[] = null;

  public boolean isFinished() {
    return this.fFinished;
  }

  public PrinterFile[] getFiles() {
    return files;
  }

  public boolean hasFile(String fileName) {
    if (files != null && files.length > 0) {
      for (int i = 0; i < files.length; i++) {
        // Null entries are skipped, so a partial upload can still be searched.
        if (files[i] != null && files[i].getName().equals(fileName)) {
          return true;
        }
      }
    }
    return false;
  }

  public byte[] getFilesAsByteArray() {
    byte[] result = null;

    // Returns null unless the full upload finished; each file contributes its header followed by
    // its data, in array order, and an IOException also leaves null.
    if (fFinished && files != null && files.length > 0) {
      try {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();

        for (int i = 0; i < files.length; i++) {
          buf.write(files[i].getHeader());
          buf.write(files[i].getData());
        }

        result = buf.toByteArray();
      } catch (IOException e) {
      }
    }

    return result;
  }

  /**
   * Method to notify observer(progress bar) of the current status.
   */
  private void updateStatus(String status) {
    // setChanged is needed first, or notifyObservers would not notify anyone.
    setChanged();
    notifyObservers(status);
  }

  /**
   * Request to upload a single flash file.
   */
  public PrinterFile uploadFile(Printer printer, String name) {
    PrinterFile file = null;

    if (!printer.getExclusiveAccess(this)) {
      updateStatus(resources.getLabel("cannotAccess"));
      return file;
    }

    JLabel status = new JLabel();

    // The label serves only as a channel: each text change made by the printer side is passed on
    // to observers as a status string.
    status.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("text")) {
          updateStatus((String) evt.getNewValue());
        }
      }
    }
    );

    file = printer.getFlashFile(this, name, status);
    // Access is held only for the getFlashFile call and released right after it.
    printer.giveUpExclusiveAccess(this, 0);

    return file;
  }

  /**
   * Request to upload a single flash file over an older printer session.
   */
  public FlashImage readFile(com.dalvivik.pma.event.PrinterSession session, String name) {
    if (!session.tryClaimOwner(this)) {
      updateStatus(resources.getLabel("cannotAccess"));
      return null;
    }
    JLabel status = new JLabel();
    status.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("text")) {
          updateStatus((String) evt.getNewValue());
        }
      }
    }
    );
    FlashImage image = session.downloadFile(this, name, status);
    // Called with 0 once the download returns, mirroring the release step in uploadFile.
    session.setCountdown(this, 0);
    return image;
  }

  /**
   * Request to upload all flash files.
   */
  public void uploadFiles(Printer printer, boolean headersOnly, boolean showLocation) {
    int fileNameSize = 0;

    if (!printer.getExclusiveAccess(this)) {
      updateStatus(resources.getLabel("cannotAccess"));
      return;
    }

    DefaultPrinterObserver printerObserver = new DefaultPrinterObserver(printer);
    updateStatus(resources.getMessage("connecting"));

    if (!printerObserver.waitUntilConnected()) {
      updateStatus(resources.getMessage("connectionFailed"));
      printer.giveUpExclusiveAccess(this, 0);
      return;
    }

    // Any upload needs the FFUPLD attribute, and a headers-only upload also needs FFUPLD_EXT.
    if (!printer.checkPrinterAttribute("FFUPLD")
        || (printer.checkPrinterAttribute("FFUPLD_EXT") == false && headersOnly)) {
      updateStatus(resources.getMessage("flashFileUploadNotSupported"));
      printerObserver.disconnect();
      printer.giveUpExclusiveAccess(this, 0);
      return;
    }

    String[] uploading = {
      resources.getLabel("uploading"),
      resources.getLabel("file").toLowerCase()
    };

    // The flash file version decides the command and the reply layout: version 2 or higher sends a
    // 2-digit name size before each name, and with showLocation (the 002 command) also an 8-digit
    // hex location.
    int ffsVersion = printer.getFlashFileVersion();
    int status = GET_FILE_COUNT;
    int filesUploaded = 0;
    // Starts at 4 bytes for the file count; later states reassign it to each field's width.
    byte[] buf = new byte[4];
    // Compared each iteration with the session idle time to end the loop when the printer stops
    // sending.
    int timeOutTime = printer.getPrinterProperties().getTimeOut();
    BinaryAscii dataBuf = new BinaryAscii();

    //	add a stream reader for the flash file initializer
    printer.addStreamReader(this, "INITFILU");

    //	get the correct command to send
    if (ffsVersion >= 2) {
      if (headersOnly) {
        if (showLocation) {
          command = "\u0015UH002";
        } else {
          command = "\u0015UH001";
        }
      } else {
        if (showLocation) {
          command = "\u0015UA002";
        } else {
          command = "\u0015UA001";
        }
      }
    } else {
      if (headersOnly) {
        command = "\u0015UH000";
      } else {
        command = "\u0015UA000";
      }
    }

    //	send the command to upload all files
    printer.sendCommand(command.getBytes(), false/*no script*/, this);

    updateStatus(resources.getMessage("uploadingFiles"));

    // Leaves on user interrupt, normal finish or error; each case below reads a field only when
    // all its bytes are available, otherwise it breaks and the next iteration polls again without
    // consuming anything.
    while (!fInterupted && !fFinished && !fError) {
      try {
        int available = printer.getAvailable(this, "INITFILU");

        if (available > 0) {
          switch (status) {
            case GET_FILE_COUNT:
              if (available >= 4) {
                printer.read(this, "INITFILU", buf);

                // The count is four ASCII decimal digits; "0003" gives 3 files, and a non-numeric
                // reply throws and ends the loop as an error.
                int fileCount = Integer.parseInt(new String(buf));

                //	end if no files found
                if (fileCount == 0) {
                  updateStatus(resources.getMessage("noFilesFound"));
                  fFinished = true;

                  // This break only leaves the switch; fFinished is what ends the loop.
                  break;
                }

                files = new PrinterFile[fileCount];

                status = (ffsVersion >= 2 ? GET_FILE_NAME_SIZE : GET_FILE_NAME);
              }
              break;

            case GET_FILE_NAME_SIZE:
              if (available >= 2) {
                buf = new byte[2];
                printer.read(this, "INITFILU", buf);

                // Two decimal digits giving the length of the name that follows, e.g. "08" for an
                // eight-byte name.
                fileNameSize = Integer.parseInt(new String(buf));
                status = GET_FILE_NAME;
              }
              break;

            case GET_FILE_NAME:
              if (ffsVersion >= 2) {
                if (available >= fileNameSize) {
                  files[filesUploaded] = new PrinterFile();
                  buf = new byte[fileNameSize];

                  printer.read(this, "INITFILU", buf);

                  files[filesUploaded].setName(new String(buf));

                  status = (showLocation ? GET_LOCATION : GET_PROPERTY);
                }
              } else {
                // Before version 2, names have a fixed width of 12 bytes with no size field.
                if (available >= 12) {
                  files[filesUploaded] = new PrinterFile();
                  buf = new byte[12];

                  printer.read(this, "INITFILU", buf);

                  files[filesUploaded].setName(new String(buf));

                  status = GET_PROPERTY;
                }
              }
              break;

            case GET_PROPERTY:
              if (available >= 8) {
                buf = new byte[8];

                printer.read(this, "INITFILU", buf);

                // Eight hex digits parsed base 16; "0000001F" gives 31.
                files[filesUploaded].setProperty(Long.parseLong(new String(buf), 16));

                status = GET_CHECKSUM;
              }
              break;

            case GET_CHECKSUM:
              if (available >= 8) {
                // buf still holds the 8 bytes set in GET_PROPERTY, so this reads exactly the eight
                // checksum digits.
                printer.read(this, "INITFILU", buf);

                files[filesUploaded].setChecksum(Long.parseLong(new String(buf), 16));

                // Headers-only replies carry a length field in place of the file data.
                status = (headersOnly ? GET_FILE_LENGTH : GET_DATA);
              }
              break;

            case GET_DATA:
              // Consumes one byte per iteration, since the data length is tracked by dataBuf
              // rather than by this loop.
              int bStatus = dataBuf.putByte((byte) printer.read(this, "INITFILU"));

              //	status 2: the whole file has been received
              if (bStatus == 2) {
                files[filesUploaded].setData(dataBuf.getBuffer());

                filesUploaded++;

                if (filesUploaded >= files.length) {
                  updateStatus(resources.getLabel("completed"));
                  fFinished = true;
                } else {
                  status = (ffsVersion >= 2 ? GET_FILE_NAME_SIZE : GET_FILE_NAME);
                }
              }

              // Notifies at every 512 processed bytes and once at completion; after completion
              // filesUploaded has already been incremented, so the count shown is filesUploaded
              // and the name comes from the previous entry, giving for example "2/3" during the
              // second of three files and again when it completes.
              if (bStatus == 1 && (dataBuf.getBytesProcessed() % 512L) == 0
                  || bStatus == 2) {
                updateStatus(
                    uploading[0] + " "
                    + uploading[1] + " "
                    + (bStatus == 2 ? filesUploaded : filesUploaded + 1) + "/"
                    + files.length + " ["
                    + files[bStatus
                    == 2 ? filesUploaded - 1 : filesUploaded].getName().trim() + "] "
                    + dataBuf.getBytesProcessed() + " / " + dataBuf.getCount()
                );
              }
              break;

            case GET_FILE_LENGTH:
              if (available >= 8) {
                // Reuses the 8-byte buf left from the property and checksum reads.
                printer.read(this, "INITFILU", buf);

                files[filesUploaded].setLength(Long.parseLong(new String(buf), 16));

                filesUploaded++;

                if (filesUploaded >= files.length) {
                  fFinished = true;
                  updateStatus(resources.getLabel("completed"));
                } else {
                  status = (ffsVersion >= 2 ? GET_FILE_NAME_SIZE : GET_FILE_NAME);
                }
              }
              break;

            case GET_LOCATION:
              if (available >= 8) {
                buf = new byte[8];

                printer.read(this, "INITFILU", buf);

                // Read between the name and the property fields; parsing then carries on at
                // GET_PROPERTY as in the layout without location.
                files[filesUploaded].setLocation(Long.parseLong(new String(buf), 16));

                status = GET_PROPERTY;
              }
              break;

            default:
              break;
          }
        } else {
          // Sleeps briefly only when nothing is buffered, so the loop does not spin.
          Thread.sleep(50L);
        }

        // Checked on every iteration, not only when idle, so a stalled reply ends the loop with an
        // error.
        if (printer.getSessionIdleTime() > timeOutTime) {
          fError = true;
          updateStatus(resources.getMessage("timeOut"));
        }

      } catch (Exception e) {
        // Any exception, including number parse errors, ends the loop as an error with the
        // exception text as its status.
        fError = true;
        updateStatus(e.toString());
      }
    }

    //	remove flash file stream reader
    printer.removeStreamReader(this, "INITFILU");

    printerObserver.disconnect();
    printer.giveUpExclusiveAccess(this, 0);

    return;
  }

  public void dispose() {
    // Only raises the flag; uploadFiles stops at its next loop check and still runs its own
    // cleanup.
    fInterupted = true;
    updateStatus(resources.getMessage("interruptedByUser"));
  }
}

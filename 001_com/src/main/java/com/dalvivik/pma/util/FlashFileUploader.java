/*
 * Pulls the list of stored files from a printer over a claimed PrinterSession and reports progress
 * to observers as status strings. upload() claims the session and opens a ControlSession. It then
 * sends one upload command and polls the INITFILU control stream, parsing the reply with a small
 * state machine that fills the files array. openFile() fetches a single entry instead. The
 * interrupted, finished and failed flags end the polling loop, every path hands the session back
 * through releaseAfterDelay, and getFiles() and getFileData() are meant to be read after upload()
 * has set finished.
 */
package com.dalvivik.pma.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Observable;

import javax.swing.JLabel;

import com.dalvivik.pma.session.ConnectionListener;
import com.dalvivik.pma.session.ControlSession;
import com.dalvivik.pma.session.PrinterSession;

@SuppressWarnings({ "serial", "rawtypes" })
public class FlashFileUploader extends Observable implements ConnectionListener {
  
  /* STRING KEYS */
  static MessageBundle messages = new MessageBundle('e', "com.dalvivik.pma.resources.Maint");

  // Reply parsing states used by upload(). For flash file version 2 and later each file runs
  // NAME_LENGTH, NAME, optionally ATTRIBUTES, SIZE, CHECKSUM, then DATA or TRAILER. Older versions
  // skip NAME_LENGTH and ATTRIBUTES and read a fixed 12-byte name.
  final int STEP_FILE_COUNT = 0;
  final int STEP_NAME_LENGTH = 1;
  final int STEP_NAME = 2;
  final int STEP_SIZE = 3;
  final int STEP_CHECKSUM = 4;
  final int STEP_DATA = 5;
  final int STEP_TRAILER = 6;
  final int STEP_ATTRIBUTES = 7;

  // Volatile because interrupt() can be called from another thread while upload() polls this flag;
  // the loop then stops at its next check and still ends the control command and releases the
  // session.
  volatile boolean interrupted = false;
  // Set once the last file entry has been parsed, or when the printer reports zero files;
  // getFileData() returns bytes only after this.
  private boolean finished = false;
  // Set on timeout or on any exception inside the polling loop; nothing in this class clears it
  // again.
  private boolean failed = false;
  /** 
   * Command that starts the upload, chosen in upload().
   */
  private String uploadCommand = "\u0015UA000";
  // Sized from the file count the printer sends; it stays null when the count is zero or upload()
  // has not run, and slots past the last parsed index stay null if the loop stops early.
  private FileEntry[] files = null;

  public boolean isFinished() {
    return finished;
  }

  public FileEntry[] getFiles() {
    return files;
  }

  // Compares against names exactly as read from the stream, untrimmed, unlike the progress
  // messages which trim them; null slots are skipped.
  public boolean hasFile(String filename) {
    if (files != null && files.length > 0) {
      for (int i = 0; i < files.length; i++) {
        if (files[i] != null && files[i].getName().equals(filename)) {
          return true;
        }
      }
    }
    return false;
  }

  // Concatenates each entry's flags and raw header in file order; returns null before the upload
  // has finished, when no files were found, or if writing throws.
  public byte[] getFileData() {
    byte[] flashfile = null;
    if (finished && files != null && files.length > 0) {
      try {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for (int i = 0; i < files.length; i++) {
          baos.write(files[i].getFlags());
          baos.write(files[i].getRawHeader());
        }
        flashfile = baos.toByteArray();
      } catch (IOException e) {}
    }
    return flashfile;
  }

  // setChanged() must come first, otherwise Observable's notifyObservers() delivers nothing.
  private void notifyStatus(String status) {
    setChanged();
    notifyObservers(status);
  }

  // Fetches one named file entry; returns null when the session cannot be claimed.
  public FileEntry openFile(PrinterSession session, String filename) {
    FileEntry result = null;
    // claim control of printer session
    if (!session.claimOwner(this)) {
      notifyStatus(messages.getString("cannotAccess"));
      return result;
    }
    // The label serves only as a status sink: any text set on it while fetchFileEntry runs is
    // forwarded to observers as a status string.
    JLabel label = new JLabel();
    label.addPropertyChangeListener(new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent e) {
        if (e.getPropertyName().equals("text")) {
          notifyStatus((String) e.getNewValue());
        }
      }
    });
    result = session.fetchFileEntry(this, filename, label);
    // A delay of 0 hands the session back as soon as the fetch returns.
    session.releaseAfterDelay(this, 0);
    return result;
  }

  /**
   * 
   * @param session
   *          printer session on which upload should be performed
   * @param useDataMgmt
   *          if true the data management (UH) upload command is used and each file is read with a trailer instead of its content
   * @param useAllFeatures
   *          if true the 002 command variant is requested (flash file version 2 and later)
   */
  public void upload(PrinterSession session, boolean useDataMgmt, boolean useAllFeatures) {
    // claim control of printer session
    if (!session.claimOwner(this)) {
      notifyStatus(messages.getString("cannotAccess"));
      return;
    }
    ControlSession controlSession = new ControlSession(session);
    notifyStatus(messages.getMessageText("connecting"));
    if (controlSession.connect()) {
      // A plain upload needs only FFUPLD; the data-management variant also needs FFUPLD_EXT.
      if (session.hasFeature("FFUPLD") && (session.hasFeature("FFUPLD_EXT") || !useDataMgmt)) {
        // This local array shadows the static messages field, which is why the bundle is reached
        // through the class name inside this block.
        String[] messages = { FlashFileUploader.messages.getString("uploading"), FlashFileUploader.messages.getString("file").toLowerCase() };
        int step = 0, fileIndex = 0, nameLen = 0;
        int flashFileVersion = session.getFlashFileVersion();
        // Starts at 4 bytes for the file count. Later steps reallocate it, and CHECKSUM and
        // TRAILER reuse the 8-byte buffer left by the step before them.
        byte[] buf = new byte[4];
        int timeOut = session.getConfig().getFlashTimeout();
        // Refreshed whenever bytes are available, so the timeout below measures silence rather
        // than total duration.
        long lastActivity = System.currentTimeMillis();
        FileDataReader fdr = new FileDataReader();
        session.startControlCommand(this, "INITFILU");
        // Version 2 or later with data management sends UH002 with all features and UH001 without;
        // without data management it sends UA002 or UA001. Older versions ignore useAllFeatures
        // and send UH000 or UA000.
        if (flashFileVersion >= 2) {
          if (useDataMgmt) {
            if (useAllFeatures) {
              uploadCommand = "\u0015UH002";
            } else {
              uploadCommand = "\u0015UH001";
            }
          } else {
            if (useAllFeatures) {
              uploadCommand = "\u0015UA002";
            } else {
              uploadCommand = "\u0015UA001";
            }
          }
        } else { // flash file version below 2
          if (useDataMgmt) {
            uploadCommand = "\u0015UH000";
          } else {
            uploadCommand = "\u0015UA000";
          }
        }
        session.sendBytes(uploadCommand.getBytes(), false, this);
        notifyStatus(FlashFileUploader.messages.getMessageText("uploadingFiles"));
        // Each pass consumes one field when enough bytes are buffered, or sleeps 50 ms when none
        // are. A partly buffered field is retried on the next pass without sleeping.
        while (!interrupted && !finished && !failed) {
          try {
            int available = session.getControlStatus(this, "INITFILU");
            if (available > 0) {
              lastActivity = System.currentTimeMillis();
              switch (step) {
              case STEP_FILE_COUNT:
                if (available >= 4) {
                  session.readControlStream(this, "INITFILU", buf);
                  // The count arrives as four ASCII decimal digits; bytes that do not parse throw
                  // NumberFormatException, which the catch below turns into failed.
                  int fileCount = Integer.parseInt(new String(buf));
                  if (fileCount == 0) {
                    notifyStatus(FlashFileUploader.messages.getMessageText("noFilesFound"));
                    finished = true;
                  } else {
                    files = new FileEntry[fileCount];
                    if (flashFileVersion >= 2) {
                      step = STEP_NAME_LENGTH;
                    } else {
                      step = STEP_NAME;
                    }
                  }
                }
                break;
              case STEP_NAME_LENGTH:
                if (available >= 2) {
                  buf = new byte[2];
                  session.readControlStream(this, "INITFILU", buf);
                  // Two ASCII decimal digits give the length of the name that follows.
                  nameLen = Integer.parseInt(new String(buf));
                  step = STEP_NAME;
                }
                break;
              case STEP_NAME:
                if (flashFileVersion >= 2) {
                  // The entry is created only once the whole name is buffered, so the later steps
                  // can always index files[fileIndex].
                  if (available >= nameLen) {
                    files[fileIndex] = new FileEntry();
                    buf = new byte[nameLen];
                    session.readControlStream(this, "INITFILU", buf);
                    files[fileIndex].setName(new String(buf));
                    if (useAllFeatures) {
                      step = STEP_ATTRIBUTES;
                    } else {
                      step = STEP_SIZE;
                    }
                  }
                } else {
                  if (available >= 12) {
                    files[fileIndex] = new FileEntry();
                    buf = new byte[12];
                    session.readControlStream(this, "INITFILU", buf);
                    files[fileIndex].setName(new String(buf));
                    step = STEP_SIZE;
                  }
                }
                break;
              case STEP_ATTRIBUTES:
                if (available >= 8) { // attributes is 4 ASCII Hex
                  buf = new byte[8];
                  session.readControlStream(this, "INITFILU", buf);
                  // Parsed as hexadecimal text into a long, so eight digits up to FFFFFFFF fit
                  // without overflow.
                  files[fileIndex].setAttributes(Long.parseLong(new String(buf), 0x10));
                  step = STEP_SIZE;
                }
                break;
              case STEP_SIZE:
                if (available >= 8) { // size is 4 ASCII Hex
                  buf = new byte[8];
                  session.readControlStream(this, "INITFILU", buf);
                  files[fileIndex].setSize(Long.parseLong(new String(buf), 0x10));
                  step = STEP_CHECKSUM;
                }
                break;
              case STEP_CHECKSUM:
                if (available >= 8) {
                  // Reads into the 8-byte buffer left by SIZE.
                  session.readControlStream(this, "INITFILU", buf);
                  files[fileIndex].setChecksum(Long.parseLong(new String(buf), 0x10));
                  if (useDataMgmt) {
                    step = STEP_TRAILER;
                  } else {
                    step = STEP_DATA;
                  }
                }
                break;
              case STEP_DATA:
                // Content is fed one byte per pass, and a feed() result of 2 is taken as the end
                // of this file's content.
                int state = fdr.feed((byte) session.readControlStreamByte(this, "INITFILU"));
                if (state == 2) {
                  files[fileIndex].setContent(fdr.getContent());
                  fileIndex++;
                  if (fileIndex >= files.length) {
                    notifyStatus(FlashFileUploader.messages.getString("completed"));
                    finished = true;
                  } else {
                    if (flashFileVersion >= 2) {
                      step = STEP_NAME_LENGTH;
                    } else {
                      step = STEP_NAME;
                    }
                  }
                }
                // Progress is reported at every 512-byte boundary and at file end. After a file
                // completes, fileIndex has already moved on, hence the adjustments: with three
                // files, finishing the first shows 1/3 with the name of files[0], and data for it
                // also shows 1/3 through fileIndex + 1.
                if ((state == 1 && (fdr.getBytesRead() % 512) == 0) || state == 2) {
                  notifyStatus(messages[0] + " " + messages[1] + " " + (state == 2 ? fileIndex : fileIndex + 1) + "/" + files.length
                          + " [" + files[state == 2 ? (fileIndex - 1) : fileIndex].getName().trim() + "] "
                          + fdr.getBytesRead() + " / " + fdr.getTotalSize());
                }
                break;
              case STEP_TRAILER:
                if (available >= 8) {
                  // In data-management mode an 8-digit hex trailer takes the place of the content,
                  // and then the same advance-or-finish logic as in DATA follows.
                  session.readControlStream(this, "INITFILU", buf);
                  files[fileIndex].setTrailer(Long.parseLong(new String(buf), 0x10));
                  fileIndex++;
                  if (fileIndex >= files.length) {
                    finished = true;
                    notifyStatus(FlashFileUploader.messages.getString("completed"));
                  } else {
                    if (flashFileVersion >= 2) {
                      step = STEP_NAME_LENGTH;
                    } else {
                      step = STEP_NAME;
                    }
                  }
                }
                break;
              }
            } else {
              Thread.sleep(50);
            }
            // Example: a flash timeout of 30 fails the upload after 30000 ms without available
            // bytes; the multiplication is done in long.
            if (System.currentTimeMillis() - lastActivity > timeOut * 1000L) {
              failed = true;
              notifyStatus(FlashFileUploader.messages.getMessageText("timeOut"));
            }
          } catch (Exception e) {
            failed = true;
            notifyStatus(e.toString());
          }
        }
        // Cleanup runs after every exit from the loop, including an interrupt, in this order: end
        // the control command, disconnect, then release the session.
        session.endControlCommand(this, "INITFILU");
        controlSession.disconnect();
        session.releaseAfterDelay(this, 0);
      } else {
        // Disconnects here too, because connect() succeeded.
        notifyStatus(FlashFileUploader.messages.getMessageText("flashFileUploadNotSupported"));
        controlSession.disconnect();
        session.releaseAfterDelay(this, 0);
      }
    } else {
      // Outside the block above, messages refers to the static bundle again.
      notifyStatus(messages.getMessageText("connectionFailed"));
      session.releaseAfterDelay(this, 0);
    }
  }

  // Only raises the flag; upload() sees it at the start of its next pass, so a step already in
  // progress still completes.
  public void interrupt() {
    interrupted = true;
    notifyStatus(messages.getMessageText("interruptedByUser"));
  }

}

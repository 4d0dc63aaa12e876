/*
 * Takes each captured frame from its owner and routes it, by the owner's current port value, to
 * one of three places: a TriggerModule decoder, a list of TwinaxBuffer or CoaxBuffer records, or a
 * capture file on disk. reportedSize and totalBytes track what has arrived, and reset clears them.
 * Once the decoded stream grows past 1 MB, the user is asked to switch to file capture; after
 * that, data goes straight to disk and rolls between two files. finish ends decoding, refreshes
 * the owner's editor pane through onStateChanged and closes any open file, after which onData
 * ignores input.
 */
package com.dalvivik.pma.components;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;

// a capture sink is used to finally put the formatted data somwhere
public class CaptureSink extends ControlCharNames {

    /**
     * Capture files used in rotation by writeToFile; both entries are replaced by the user's
     * chosen path and a "jc2" variant of it.
     */
    private String[] fileNames = {"./tmpjob1.cpt", "./tmpjob2.cpt"};
    /**
     * Size step for rotation: a new file is opened each time totalBytes passes another multiple of
     * this value.
     */
    private static long MAX_FILE_BYTES = 16384000L;
    protected PmaJobCapture owner;
    protected PpmEditorPane output;
    protected TriggerModule decoder = new TriggerModule();
    protected boolean finished; // set to true when no further capture is done
    /**
     * True while data goes to fileStream instead of the decoder.
     */
    private boolean capturing = false;
    private FileOutputStream fileStream = null;
    protected Vector records = new Vector(); // stores capture records
    /**
     * Passed to the decoder and to writeToFile; a value of 2 makes writeToFile keep only every
     * second byte.
     */
    private int streamMode = 1;
    boolean started = false;
    int reportedSize = 0; // size of the binary datastream, as it is reported back to this.owner
    int totalBytes = 0; // all received bytes so far
    int fileIndex = 0; // index of file that was written last

    public CaptureSink(PmaJobCapture owner) {
        this.owner = owner;
        // The owner's capturedData pane is read here, so it must already be set when the sink is
        // built.
        this.output = this.owner.capturedData;
    }

    public void pushFrame(TriggerProperties frame) {
        decoder.init(frame);
    }

    public void reset() {
        // Only the records and counters are cleared; the decoder, the capture file and the
        // capturing flag keep their state.
        this.records = new Vector();
        this.reportedSize = 0;
        this.totalBytes = 0;
        this.started = false;
        this.finished = false;
    }

    public void setStreamMode(int mode) {
        this.streamMode = mode;
    }

    public Vector getRecords() {
        return records;
    }

    protected void finish() {
        // The display is refreshed before the file is closed; closing the file also clears the
        // editor's save-needed flag.
        decoder.endRecording();
        finished = true;
        onStateChanged();
        if (capturing) {
            capturing = false;
            try {
                if (fileStream != null) {
                    fileStream.close();
                    fileStream = null;
                    output.setSaveNeeded(false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void onStateChanged() {
        // Port values 1 and 64 show the records as text once any exist and the decoder buffer
        // otherwise; 2, 4, 32 and 128 always show the decoder buffer; 8 and 16 always show the
        // records; any other value leaves the pane unchanged.
        switch (owner.getPort()) {
            case 1:
            case 64:
                if (records.size() > 0) { // records collected in this mode are flushed as text
                    flushRecords();
                } else {
                    output.setBuffer(decoder.getBuffer(), 1);
                }
                break;
            case 2:
            case 4:
            case 32:
            case 128:
                output.setBuffer(decoder.getBuffer(), 1);
                break;
            case 8:
            case 16:
                flushRecords();
                break;
            default:
                break;
        }
    }

    public void onData(byte[] b) {

        if (finished) {
            return;
        }

        // Host and reverse-channel frames are those on port 8, or those on ports 1 and 64 whose
        // first byte exceeds 1; the first two bytes of each frame are a header and are not counted
        // as payload.
        int state = owner.getPort();

        // time to split host from reverse channel data
        if ((state == 8) || (((state == 1) || (state == 64)) && ((b[0] & 0xFF) > 1))) {
            // Once the decoder holds data, or when the second byte is exactly 0x80, the frame is
            // treated as reverse data and goes to the decoder or the file rather than to the
            // records.
            if ((decoder.getReceivedSize() > 0) || ((b[1] & 0xFF) == 128)) {

                // wrap the payload in [[[ ]]] markers
                byte[] bx = new byte[b.length + 4];
                // The array is b.length + 4 long: three '[' bytes, the b.length - 2 payload bytes
                // after the header, then three ']' bytes; a 10-byte frame gives 14 bytes with the
                // payload at 3..10.
                System.arraycopy(b, 2, bx, 3, b.length - 2);
                for (int i = 0; i < 3; i++) {
                    bx[i] = 0x5b;
                    bx[bx.length - (i + 1)] = 0x5d;
                }
                if (capturing) {
                    writeToFile(bx, 1);
                } else {
                    decoder.addReverseData(bx, bx.length);
                    totalBytes = decoder.getBufferSize();
                    reportedSize = decoder.getReceivedSize();
                }

            } else {
                // Here the second byte is not exactly 0x80, so a set high bit marks reverse data
                // for the last record; a dummy record with null data is created first if the list
                // is empty.
                if ((b[1] & 0x80) > 0) {
                    if (records.size() == 0) {
                        records.addElement(new TwinaxBuffer(null));  // create a first & dummy record
                    }
                    ((TwinaxBuffer) records.lastElement()).addReverseData(b);
                } else {
                    records.addElement(new TwinaxBuffer(b));
                }

                // The owner is told only when the list grows from empty to one record.
                if (records.size() == 1) { // notify about first record available
                    owner.validateDisplayFormat();
                }
                // Counts payload bytes without the 2-byte header; in record mode the reported size
                // equals this running total.
                totalBytes += (b.length - 2);
                reportedSize = totalBytes;
            }

        } else {

            // time to collapse binary data
            if (state == 16) {
                // In mode 16, a frame starting with 0x44 continues the last CoaxBuffer; any
                // other frame starts a new record.
                if ((b[0] == 0x44) && (records.size() > 0)) {
                    ((CoaxBuffer) records.lastElement()).setData(b);
                } else {
                    records.addElement(new CoaxBuffer(b));
                }
                totalBytes += (b.length - 2);
                reportedSize = totalBytes;

            } else if (capturing) {
                writeToFile(b, streamMode);
            } else {
                // In decoder mode both counters are taken from the decoder, so totalBytes is
                // replaced, not summed.
                decoder.add(b, streamMode);
                totalBytes = decoder.getBufferSize();
                reportedSize = decoder.getReceivedSize();

                // responding to the last state
                if (decoder.getStatus() == 2) {
                    // Decoder status 2 ends the capture; the size check below still runs
                    // afterwards.
                    owner.requestStop();
                    finish();
                }

                // if the datastream reached more than 1MB in size, change into
                // file - capturing mode
                if (!(totalBytes > (1024 * 1024))) {
                    // 1024 * 1024 is 1,048,576 bytes, and below it the data stays in the decoder.
                    return;
                }

                int ans = JOptionPane.showConfirmDialog(owner, owner.resources.getMessage("filetolarge"), owner.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (ans == JOptionPane.YES_OPTION) {
                    // No file is open yet, so writeToFile first shows the save dialog and sets
                    // capturing; the whole decoder buffer is written in mode 1, and later frames
                    // bypass the decoder.
                    writeToFile(decoder.getBuffer(), 1);
                } else {
                    owner.requestStop();
                }

            }
        }
    }

    private void writeToFile(byte[] b, int streamType) {
        try {
            byte[] buffer = null;
            if (streamType == 2) {
                // keep every second byte, starting at index 1
                buffer = new byte[b.length / streamType];
                // Mode 2 keeps the odd-index bytes: a 7-byte input gives 3 bytes, taken from b[1],
                // b[3] and b[5]; any other mode writes b unchanged.
                for (int i=0, n=1; i < buffer.length; n+= streamType, i++) {
                    buffer[i] = b[n];
                }
            } else {
                buffer = b;
            }
            // No open stream means this is the first write: the user picks the target, which with
            // its "jc2" sibling becomes the two rotation files, and the first chunk resets
            // totalBytes.
            if (fileStream == null) {
                // show file dialog
                com.dalvivik.pma.util.FileChooser fc = new com.dalvivik.pma.util.FileChooser();
                fc.showSaveDialog(owner);
                File f = fc.getSelectedFile();
                if (f != null) {
                    fileNames[0] = f.getPath();
                    fileNames[1] = com.dalvivik.pma.util.FileHandler.getFileWithNewExtension(f, "jc2").getPath();
                    fileIndex = 0;

                    capturing = true;
                    JOptionPane.showMessageDialog(owner, owner.resources.getMessage("capturetofile1") + ": " + fileNames[0] + owner.resources.getMessage("capturetofile2") + ": " + fileNames[1] + ". " + owner.resources.getMessage("capturetofile3"), this.owner.getTitle(), JOptionPane.INFORMATION_MESSAGE);

                    if (f.exists()) {
                        f.delete();
                    }
                    fileStream = new FileOutputStream(f);
                    fileStream.write(buffer);
                    totalBytes = buffer.length;
                    reportedSize = totalBytes;
                } else {
                    // Cancelling the dialog ends the capture and stops the owner.
                    finished = true;
                    owner.requestStop();
                }
            } else {
                // continue writing to the file
                fileStream.write(buffer);
                totalBytes += buffer.length;
                reportedSize = totalBytes;
                // Long division decides the rollover: past 16,384,000 bytes fileIndex becomes 1
                // and output moves to fileNames[1]; past 32,768,000 it becomes 2 and fileNames[0]
                // is deleted and rewritten, so at most two segments remain on disk.
                if (((totalBytes / MAX_FILE_BYTES) > fileIndex)) {
                    // next file
                    fileIndex++;
                    fileStream.close();
                    File f = new File(fileNames[fileIndex % 2]);
                    if (f.exists()) {
                        f.delete();
                    }
                    fileStream = new FileOutputStream(fileNames[fileIndex % 2]);
                }
            }
        } catch (IOException ex) {
            // Any open or write failure ends the capture, stops the owner and shows the exception
            // text.
            finished = true;
            owner.requestStop();
            JOptionPane.showMessageDialog(owner, ex.toString(), owner.getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }

    private void flushRecords() {
        StringBuffer sb = new StringBuffer("");
        // The text is cut off after the first record that takes it past 1,048,576 characters, so
        // it can exceed the limit by up to one record.
        int limit = 1024 * 1024;

        int size = records.size();
        int formatFlag = owner.getDisplayFormat();
        for (int i = 0; i < size; i++) {
            // Display format 0 is ASCII, 1 is a hex dump and 2 is the toCapstone form; other
            // values append nothing, and every record must implement DisplayFormat.
            switch (formatFlag) {
                case 0:
                    sb.append(((com.dalvivik.pma.util.DisplayFormat) records.elementAt(i)).toAscii());
                    break;
                case 1:
                    sb.append(((com.dalvivik.pma.util.DisplayFormat) records.elementAt(i)).toHexDump());
                    break;
                case 2:
                    sb.append(((com.dalvivik.pma.util.DisplayFormat) records.elementAt(i)).toCapstone(true));
                    break;
                default:
                    break;
            }
            // for safety
            if (sb.length() > limit) {
                break;
            }
        }
        // flush now
        boolean flushFlag = output.getSaveNeeded();
        output.setBuffer(sb.toString().getBytes(), 1);

        output.setSaveNeeded(flushFlag);
    }
}

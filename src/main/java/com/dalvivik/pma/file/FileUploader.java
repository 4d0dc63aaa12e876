/*
 * Reads the list of flash files from a printer over its session and keeps them as FileEntry
 * objects. upload disables the printer controls, registers a response stream, sends the upload
 * command and then polls the stream through a state machine. The state machine reads a four-digit
 * file count, then for each file a 12-byte name, an 8-digit hex address, an 8-digit hex checksum
 * and a decoded data block. Progress, errors and timeouts reach observers as status strings.
 * cancel sets a volatile flag that ends the loop. After success, toBytes rebuilds the files as
 * header-plus-data records.
 */
package com.dalvivik.pma.file;

import com.dalvivik.pma.pdb.PrinterController;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.session.PrinterSession;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Observable;

public class FileUploader extends Observable {

    private MessageBundle messages = ProductFrame.resources;
    /**
     * Parsing states for upload, in the order the response fields arrive.
     */
    final int STATE_COUNT = 0;
    final int STATE_NAME = 1;
    final int STATE_ADDRESS = 2;
    final int STATE_CHECKSUM = 3;
    final int STATE_DATA = 4;
    /**
     * Volatile so that a cancel from another thread is seen by the polling loop.
     */
    volatile boolean interrupted = false;
    private boolean finished = false;
    private boolean failed = false;
    private String uploadCommand = "\u0015UA000";
    private FileEntry files[] = null;

    public boolean isFinished() {
        return finished;
    }

    public FileEntry[] getFiles() {
        return files;
    }

    public byte[] toBytes() {
        byte[] data = null;
        // Returns null unless the upload finished with at least one file; each record is the
        // header from buildHeader followed by that file's raw data.
        if (finished && files != null && files.length > 0) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (int i = 0; i < files.length; i++) {
                    out.write(files[i].buildHeader());
                    byte[] fileData = files[i].getData();
                    if (fileData != null) out.write(fileData);
                }
                data = out.toByteArray();
            }
            catch (java.io.IOException e) {
            }
        }
        return data;
    }

    private void publishStatus(String status) {
        // setChanged must come first, otherwise Observable.notifyObservers sends nothing.
        setChanged();
        notifyObservers(status);
    }

    public void upload(PrinterController printer) {
        printer.setControlsEnabled(false);
        // Only printers reporting the FFUPLD status are asked; all others get the not-supported
        // message.
        if (printer.hasStatus("FFUPLD")) {
            String label[] = { messages.getLabel("uploading"),
                messages.getLabel("file").toLowerCase() };
            PrinterSession connection = printer.connection;
            String decoder = "INITFILU";
            int state = STATE_COUNT;
            int index = 0;
            // Four bytes hold the file count as text; later states replace this buffer with
            // 12-byte and 8-byte ones.
            byte header[] = new byte[4];

            // allocate an input stream for the response; it is freed below
            connection.sessionWorker.writeStream(this, decoder);
            // Uses the same owner and decoder key that releaseStream is given after the loop.
            InputStream rawInput = connection.sessionWorker.getInputStream(this,
                decoder);

            ByteStreamDecoder input = new ByteStreamDecoder();

            connection.sendOptionalTimeout(uploadCommand.getBytes(), false);

            publishStatus(messages.getMessage("uploadingFiles"));
            int c;
            while (!interrupted && !finished && !failed) {
                try {
                    // Each header state waits until its whole field is available before reading,
                    // so a field that has only partly arrived is read on a later pass.
                    c = rawInput.available();
                    if (c > 0) {
                        switch (state) {
                            case STATE_COUNT:
                                if (c >= 4) {
                                    rawInput.read(header);
                                    // The count is parsed as decimal text, e.g. "0003" gives 3;
                                    // any non-digit text throws NumberFormatException, which the
                                    // catch below treats as a failure.
                                    int count = Integer.parseInt(new String(header));
                                    if (count == 0) {
                                        // nothing to do
                                        publishStatus(messages.getMessage("noFilesFound"));
                                        finished = true;
                                        // This break leaves only the switch; finished then ends
                                        // the while loop.
                                        break;
                                    }
                                    files = new FileEntry[count];
                                    state = STATE_NAME;
                                }
                                break;

                            case STATE_NAME:
                                if (c >= 12) {
                                    files[index] = new FileEntry();
                                    // Names are 12 bytes and are stored with their padding; the
                                    // progress message trims them.
                                    header = new byte[12];
                                    rawInput.read(header);
                                    files[index].setName(new String(header));
                                    state = STATE_ADDRESS;
                                }
                                break;

                            case STATE_ADDRESS:
                                if (c >= 8) {
                                    header = new byte[8];
                                    rawInput.read(header);
                                    // Eight hex digits, e.g. "00010000" gives 65536.
                                    files[index].setAddress(Long.parseLong(new String(header),
                                        16));
                                    state = STATE_CHECKSUM;
                                }
                                break;

                            case STATE_CHECKSUM:
                                if (c >= 8) {
                                    // Reuses the 8-byte buffer allocated in STATE_ADDRESS.
                                    rawInput.read(header);
                                    files[index].setChecksum(Long.parseLong(new String(header),
                                        16));
                                    state = STATE_DATA;
                                }
                                break;

                            case STATE_DATA:
                                // Data is fed to the decoder one byte per pass, and its return
                                // value decides the next step.
                                c = input.decode((byte) rawInput.read());
                                // 2: end of block, 1: data byte
                                if (c == 2) {
                                    files[index].setData(input.getData());
                                    // Moves on to the next file's name, or marks the upload
                                    // finished after the last file.
                                    index++;
                                    if (index < files.length) {
                                        state = STATE_NAME;
                                    }
                                    else {
                                        finished = true;
                                    }
                                }
                                else if (c == 1
                                    && input.getReceived() % 512 == 0) {
                                    // Reported every 512 received bytes: the two labels, the file
                                    // number out of the count, the trimmed name in brackets, then
                                    // bytes received and total.
                                    publishStatus(
                                        label[0] + " " + label[1] + " "
                                        + (index + 1) + "/" + files.length
                                        + " [" + files[index].getName().trim()
                                        + "] " + input.getReceived() + " / "
                                        + input.getTotal());
                                    }
                                break;
                        }
                    }
                    else {
                        // Waits 50 ms between polls while nothing is available.
                        Thread.sleep(50);
                        // give up when the connection has been idle too long
                        if (connection.controlPort.getIdleTime() > 10) {
                            failed = true;
                            publishStatus(messages.getMessage("timeOut"));
                        }
                    }

                }
                catch (Exception e) {
                    // Any exception, parse errors included, ends the loop and reports its text.
                    failed = true;
                    publishStatus(e.toString());
                }
            }

            // don't leak input streams that were allocated
            connection.sessionWorker.releaseStream(this, decoder);
        }
        else {
            // printer does not support flash file upload
            publishStatus(
                messages.getMessage("flashFileUploadNotSupported"));
        }

        // in all cases, enable controls for next actions
        printer.setControlsEnabled(true);
    }

    public void cancel() {
        // Only sets the flag; upload notices it on its next pass, then releases the stream and
        // re-enables the controls.
        interrupted = true;
        publishStatus(messages.getMessage("interruptedByUser"));
    }

}

package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.util.Base64DecodingStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An implementation of the {@link ResponseHandler} interface used for collecting byte arrays from
 * the printer, optionally with Base64 decoding. Use one of the constructors to set up a
 * ByteResponseHandler with a {@link Printer} and an estimated size, and if required, the Base64
 * decode flag. After activating the ReadThread, collect the response data by calling the
 * {@link #takeResponse()} method.
 * 
 */
public class ByteResponseHandler implements ResponseHandler {

    /**
     * The {@link Printer printer} from which this handler collects response data.
     */
    private PrinterConnection session = null;

    /**
     * The stream that collects the response data.
     */
    private OutputStream buffer = null;

    /**
     * Flag that marks the completion of the response. It is set when an ACK (0x06) is received or
     * the read thread finishes, and cleared by {@link #takeResponse()}.
     */
    private volatile boolean finished = false;

    /**
     * Creates a handler for collecting a byte stream.
     * 
     * @param session the printer that will provide the input stream for this byte collection
     * @param isBase64 whether this byte stream uses Base64 encoding
     * @param initialSize the creation size of the ByteArrayOutputStream that will receive the byte
     *        stream.
     */
    public ByteResponseHandler(PrinterConnection session, boolean isBase64, int initialSize) {
        this.session = session;
        if (isBase64) {
            // With Base64 the initialSize argument is ignored.
            buffer = new Base64DecodingStream();
        } else {
            buffer = new ByteArrayOutputStream(initialSize);
        }
    }

    /**
     * Calls the base constructor with base64 flag set to false.
     * 
     * @param session the source printer
     * @param initialSize the estimated size of the byte stream to be sent by the printer
     */
    public ByteResponseHandler(PrinterConnection session, int initialSize) {
        this(session, false, initialSize);
    }

    /**
     * Called by the attached ReadThread when the read finishes.
     * 
     * @param key the key of the corresponding
     *        {@link com.dalvivik.pma.ctrlport.PortDispatcher port dispatcher} channel
     */
    public void onFinished(String key) {
        finished = true;
    }

    /**
     * Called by the attached ReadThread when it receives data from the input stream. The data is
     * captured to the output stream up to the first ACK (0x06).
     * 
     * @param key the key of the corresponding
     *        {@link com.dalvivik.pma.ctrlport.PortDispatcher port dispatcher} channel
     * @param buf the buffer that contains the raw byte(s) that were received
     */
    public void onData(String key, byte[] buf) {
        byte buffer_byte;

        int index = 0;
        // Once finished is set, later calls drop all their bytes until takeResponse clears the
        // flag, so data arriving after the ACK is lost rather than starting a new response.
        while (index < buf.length && finished == false) {
            buffer_byte = buf[index++];
            // The ACK byte itself is never written to the buffer; bytes after it in the same chunk
            // are discarded.
            if (buffer_byte == (byte) 0x06) {
                finished = true;
                break;
            }
            try {
                buffer.write(buffer_byte);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the printer that corresponds to this handler.
     * 
     * @return the {@link com.dalvivik.pma.pdb.Printer printer} from which this handler
     *         received the input
     */
    public PrinterConnection getSession() {
        return session;
    }

    /**
     * Returns the current state of the finished flag.
     * 
     * @return true when read operation has terminated
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * Returns the current size of the internal buffer. If the buffer is a Base64DecodingStream,
     * return the output position. If it's a ByteArrayOutputStream, return the
     * ByteArrayOutputStream.size().
     * 
     * @return the current size of the underlying buffer.
     */
    public int getBufferSize() {
        if (buffer instanceof ByteArrayOutputStream) {
            return ((ByteArrayOutputStream) buffer).size();
        } else if (buffer instanceof Base64DecodingStream) {
            return (int) ((Base64DecodingStream) buffer).getOutputPos();
        } else {
            // Any other stream type reports 0; the constructors only ever create the two handled
            // types.
            return 0;
        }
    }

    /**
     * Returns the final response as a byte array if the response has finished, and clears the
     * finished flag. Otherwise this method returns null. If using a Base64DecodingStream, we call
     * getOutput() on it.
     * 
     * @return the collected command response
     */
    public byte[] takeResponse() {
        byte[] response = null;
        if (finished) {
            if (buffer instanceof ByteArrayOutputStream) {
                // The buffer is reset after copying so the handler can collect the next response.
                // The Base64 branch does no such reset in this class.
                response = ((ByteArrayOutputStream) buffer).toByteArray();
                ((ByteArrayOutputStream) buffer).reset();

            } else if (buffer instanceof Base64DecodingStream) {
                response = ((Base64DecodingStream) buffer).getOutput();
            }
            // Clearing the flag re-arms onData; a second call before the next ACK returns null.
            finished = false;
        }
        return response;
    }
}

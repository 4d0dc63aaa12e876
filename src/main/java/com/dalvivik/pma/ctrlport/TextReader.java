/*
 * Polling reader thread for one stream: it registers with the printer, converts each chunk of
 * bytes to text and passes it to the consumer until stopReader is set, then unregisters. A 0x06
 * byte marks the end of the stream's output and triggers complete.
 */
package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.components.ConvertTables;
import com.dalvivik.pma.device.Printer;

import java.io.ByteArrayOutputStream;

public class TextReader extends DefaultReader
{
    ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
    /**
     * When true, form feeds are passed on as line feeds.
     */
    boolean formFeedToLineFeed = false;

    public TextReader(StreamConsumer streamConsumer, String streamName, boolean formFeedToLineFeed)
    {
        super(streamConsumer, streamName);
        this.formFeedToLineFeed = formFeedToLineFeed;
    }
    public TextReader(StreamConsumer streamConsumer, String streamName) {
        this(streamConsumer, streamName, false);
    }

    @Override
    public void run() {
        int value;
        int available;
        Printer printer = this.consumer.getPrinter();

        printer.addStreamReader(this, this.streamName);

        while (!this.stopReader) {

            available = printer.getAvailable(this, this.streamName);
            if (available != 0) {
                byte[] b = printer.getBytes(this, this.streamName);
                this.baos.reset();
                for (int i = 0; i < b.length; i++) {
                    value = b[i] & 0xff;
                    // In UTF-8 mode bytes pass through unchanged so multi-byte sequences stay
                    // intact; 0x0C and 0x06 still fall to the control-byte branch.
                    if (printer.isUTF8() && value!=0x0C && value!=0x06) {
                        this.baos.write(value);
                    } else if ((value < 0x20) && (value != 0x0A)) {
                        if (value == 0x0C) {
                            this.baos.write(this.formFeedToLineFeed ? 0x0A : 0x0C);
                        } else if (value == 0x06) {
                            // Flushes the text gathered before the marker so it reaches the
                            // consumer ahead of complete; any bytes after the marker in this chunk
                            // are sent below.
                            if (this.baos.size() > 0) {
                                this.consumer.handleStreamData(this.streamName, this.baos.toByteArray());
                                this.baos.reset();
                            }
                            this.consumer.complete(this.streamName);
                        }
                    } else {
                        this.baos.write(ConvertTables.getAscii(value));
                    }
                }
                // After a stop request, the tail of the chunk is not delivered.
                if ((!this.stopReader) && (this.baos.size() > 0)) {
                    this.consumer.handleStreamData(this.streamName, this.baos.toByteArray());
                }
            } else {
                try {
                    // Waits 50 ms between empty polls.
                    sleep(50L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        printer.removeStreamReader(this, this.streamName);
    }
}

/*
 * A reader thread that turns each chunk read for its key into text for the listener. Control bytes
 * below 0x20 are dropped, except three. Newline passes through, form feed is kept or turned into a
 * newline, and ACK flushes the collected text and marks the listener closed. Other bytes go
 * through ControlCharNames.translate. Unlike the base class, it has no idle timeout, and on stop
 * it calls only finishTransfer.
 */
package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.components.ControlCharNames;

import java.io.ByteArrayOutputStream;

public class ResponseReader extends ReaderThread {
   /**
    * Reused for each chunk and reset before each one, so no text carries over from one read to the
    * next.
    */
   ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
   boolean formFeedAsNewline = false;

   public ResponseReader(PortListener s, String key, boolean formFeedAsNewline) {
      super(s, key);

      this.formFeedAsNewline = formFeedAsNewline;
   }

   public ResponseReader(PortListener s, String key) {
       this(s, key, false);
   }

   public void run() {
      byte[] bytes;
      com.dalvivik.pma.status.PrinterSession printer = session.getPrinter();
      printer.startTransfer(this, name);

      while(! stopped) {
         if(printer.pollTransfer(this, name) == 0) {
            try {
               sleep(50);
            }
            catch(Exception e) {
               e.printStackTrace();
            }
         }
         else {
            bytes = printer.readTransfer(this, name);
            buffer.reset();

            int c;

            for(int i=0; i<bytes.length; ++i) {
                // Masking makes bytes 0x80 and above into 128..255 rather than negatives, so they
                // reach translate instead of the control branch.
                c = bytes[i] & 0xff;

                if(c < 0x20 && c != '\n') {
                    if(c == '\f') {
                        buffer.write(formFeedAsNewline ? '\n' : '\f');
                    }
                    else if(c == 0x06) {
                        if(buffer.size() > 0) {
                            session.appendData(name, buffer.toByteArray());
                            buffer.reset();
                        }

                        // ACK does not end the loop; bytes after it in the same chunk are still
                        // collected and sent at the end.
                        session.markClosed(name);
                    }
                }
                else {
                    buffer.write(ControlCharNames.translate(c));
                }
            }
            // If cancel arrives while a chunk is being processed, any text left in the buffer is
            // discarded.
            if((! stopped) && (buffer.size() > 0)) {
                session.appendData(name, buffer.toByteArray());
            }
         }
      }

      printer.finishTransfer(this, name);
    }

}

package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.components.ControlCharNames;
import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.util.PpmUtils;

import java.io.ByteArrayOutputStream;

/**
 * Reads a text stream: passes printable bytes and LF on, turns FF into LF when asked, ends a
 * response at ACK and drops other control bytes.
 */
public class ResponseCollector extends QueryThread {
  ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
  boolean formFeedAsNewline = false;

  public ResponseCollector(CtrlPortSink sink, String streamId, boolean formFeedAsNewline) {
    super(sink, streamId);
    this.formFeedAsNewline = formFeedAsNewline;
  }

  public ResponseCollector(CtrlPortSink sink, String streamId) {
    this(sink, streamId, false);
  }

  @Override
  public void run() {
    PrinterSession host = sink.getHost();
    host.startTransfer(this, streamId);

    while (!finished) {
      if (host.availableBytes(this, streamId) != 0) {
        byte[] block = host.readBytes(this, streamId);
        buffer.reset();
        for (int i = 0; i < block.length; i++) {
          int c = block[i] & 0xFF;
          if ((c < 32) && (c != 10)) {
            if (c == 12) {
              buffer.write(formFeedAsNewline ? 10 : 12);
            } else if (c == 6) {
              // ACK ends the response; text before it belongs to it
              if (buffer.size() > 0) {
                sink.receive(streamId, buffer.toByteArray());
                buffer.reset();
              }
              sink.markDone(streamId);
            }
          } else {
            buffer.write(ControlCharNames.translate(c));
          }
        }
        if (!finished && buffer.size() > 0)
          sink.receive(streamId, buffer.toByteArray());
      } else {
        PpmUtils.pause(50);
      }
    }
    host.finishTransfer(this, streamId);
  }
}

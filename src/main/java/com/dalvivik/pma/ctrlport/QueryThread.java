package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.util.PpmUtils;

/**
 * Hands the blocks of one control port stream to a sink until finish is called or, with a
 * nonzero timeout, the stream stays idle that long.
 */
public class QueryThread extends Thread {
  protected CtrlPortSink sink = null;
  protected String streamId = null;
  protected volatile boolean finished = false;
  private long lastActivity = 0;
  private long timeoutMillis = 0;

  public QueryThread(CtrlPortSink sink, String streamId, long timeoutMillis) {
    this.sink = sink;
    this.streamId = streamId;
    this.timeoutMillis = timeoutMillis;
  }

  public QueryThread(CtrlPortSink sink, String streamId) {
    this(sink, streamId, 0);
  }

  @Override
  public void run() {
    if (sink != null) {
      PrinterSession host = sink.getHost();

      host.startTransfer(this, streamId);
      lastActivity = System.currentTimeMillis();

      while (!finished) {
        if (host.availableBytes(this, streamId) > 0) {
          sink.receive(streamId, host.readBytes(this, streamId));
          lastActivity = System.currentTimeMillis();
        } else if ((timeoutMillis != 0) && (System.currentTimeMillis() - lastActivity >= timeoutMillis)) {
          finished = true;
        } else {
          PpmUtils.pause(50);
        }
      }

      host.finishTransfer(this, streamId);
      sink.markDone(streamId);
    }
  }

  /** Stops reading; the stream is closed and the sink marked done. */
  public void finish() {
    finished = true;
  }
}

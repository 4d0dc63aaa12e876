package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.device.Printer;

/**
 * Reads one stream of the printer and hands the bytes to its consumer until
 * dispose() is called or, with a timeout, no byte came for that long; then
 * the consumer is told the stream is complete.
 */
public class DefaultReader extends Thread {

  protected StreamConsumer consumer = null;
  protected String streamName = null;
  protected volatile boolean stopReader = false;
  protected long timeout = 0;

  public DefaultReader(StreamConsumer streamConsumer, String streamName, long timeout) {
    this.consumer = streamConsumer;
    this.streamName = streamName;
    this.timeout = timeout;
  }

  public DefaultReader(StreamConsumer streamConsumer, String streamName) {
    this(streamConsumer, streamName, 0L);
  }

  public void run() {
    Printer printer = consumer.getPrinter();
    printer.addStreamReader(this, streamName);
    long lastActivity = System.currentTimeMillis();

    while (!stopReader) {
      if (printer.getAvailable(this, streamName) > 0) {
        consumer.handleStreamData(streamName, printer.getBytes(this, streamName));
        lastActivity = System.currentTimeMillis();
      }
      else if (timeout != 0 && System.currentTimeMillis() - lastActivity >= timeout) {
        stopReader = true;
      }
      else {
        try {
          sleep(50L);
        }
        catch (InterruptedException e) {
          // dispose() may interrupt the wait
        }
      }
    }
    printer.removeStreamReader(this, streamName);
    consumer.complete(streamName);
  }

  /**
   * Stops reading.
   */
  public void dispose() {
    stopReader = true;
  }
}

package com.dalvivik.pma.panel;

import com.dalvivik.pma.ctrlport.PortReader;

/**
 * This Thread polls a port for characters which need to be read and reads them.
 * The port stream is closed on exit of this thread.
 */
class PortPollerThread extends Thread {

  protected ConfigDialog printer;
  protected PortReader port;
  protected volatile boolean stopRequested = false;
  protected String portName;

/*------------------------------------------------------------------------------*/
/* Constructors                                                          PUBLIC */
/*------------------------------------------------------------------------------*/
  public PortPollerThread(ConfigDialog printer, PortReader port, String name) {
    super();
    this.printer = printer;
    this.portName = name;
    this.port = port;
    // The thread starts itself here, so run() may begin before a subclass constructor finishes;
    // every field it reads is set above.
    start();
  }

/*------------------------------------------------------------------------------*/
/* Methods                                                               PUBLIC */
/*------------------------------------------------------------------------------*/
  public void run() {
    boolean receivedData;

    port.writeStream(this, portName);

    // stopRequested is volatile so a stop from another thread is seen on the next pass, at most
    // about 50 ms later.
    while (!stopRequested) {

      receivedData = port.available(this, portName) > 0;
      if (receivedData) {
        // Any data read re-enables the panel; an idle port leaves it as it was.
        port.readAll(this, portName);
        printer.enablePanel();
      }
      else {
        try {
          sleep(50);
        }catch(Exception e) {
        }
      }
    }

    // The stream is closed only after the loop ends, so it is never closed while a read is still
    // running.
    port.closeStream(this, portName);

    // Pause before the thread exits
    try {
      sleep(1000);
    } catch(Exception e) {
      e.printStackTrace();
    }

  }

  public void requestStop() {
    stopRequested = true;
  }

}

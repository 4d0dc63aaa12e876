/*
 * Listens to a PrinterConnection and to its monitor. On each notification while a monitor exists,
 * it passes the printer name and monitor to the host frame's updateStatus. The constructor
 * registers with both, so detach must be called to stop updates. The field itself is created
 * disabled.
 */
package com.dalvivik.pma.pdb;

import java.awt.TextField;
import java.util.Observable;
import java.util.Observer;

//
// Class used to read status from printer
//
class StatusTextField extends TextField implements Observer {

    protected PrinterConnection printer = null;
    protected PrinterStatusFrame host   = null;
        
    /**
     * printer and its monitor must be non-null, since both are dereferenced here.
     */
    public StatusTextField(PrinterStatusFrame host, PrinterConnection printer) { 
        super(); 
        this.host = host;
        this.printer = printer;
        setEnabled(false); 
        printer.monitor.addObserver(this);
        printer.addObserver(this);
    }        


    public void requestUpdate() {
        printer.sendByte((byte) 2); // request printer update on state
    }

    public void detach() {
        if (printer != null) {
            if (printer.monitor != null) {
                printer.monitor.deleteObserver(this);
            }
            printer.deleteObserver(this);
        }
    }


    //
    // Observable reports new data available
    //

    public void update(Observable o, Object arg) {
        // the port sends notice that printer may not exist
        if (printer.monitor != null) {
            if (arg instanceof MessageSource.Message) {
                MessageSource.Message message=(MessageSource.Message)arg;
                // Codes of 55 and above mark the connection as faulted before the host refreshes.
                // They set the fault flag, put "Connection Lost" in the first message line and
                // clear the second.
                if (message.code>=55) {
                    printer.monitor.setFaultActive(true);
                    printer.monitor.setMessage("Connection Lost",0);
                    printer.monitor.setMessage("", 1);
                }
            }

            host.updateStatus(printer.getPrinterName(), printer.monitor);
        }
    }

}

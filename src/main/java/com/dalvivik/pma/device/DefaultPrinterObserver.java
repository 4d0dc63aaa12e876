/*
 * Tracks a printer connection by registering as an observer of the printer and turning the message
 * ids it receives into connected, failed and session-locked flags. Callers block in
 * waitUntilConnected, which polls the flags that update sets from the printer's notifications.
 * Both disconnect methods unregister the observer and mark the connection failed, so a waiting
 * loop ends.
 */
package com.dalvivik.pma.device;

import com.dalvivik.pma.util.PpmUtils;

import java.util.Observable;

public class DefaultPrinterObserver implements PrinterObserver {
    
    private boolean connectionFailed = false;
    private boolean connected = false;
    private boolean sessionLocked = false;
    protected Printer printer = null;
    
    public DefaultPrinterObserver(Printer printer) {
        this.printer = printer;
        if (printer != null) {
            printer.addObserver(this);
        }
    }
    
    public void closingConnection() {
        return;
    }
    
    public boolean waitUntilConnected() {
        // Polls every 50 ms until update sets connected or a failure is recorded; a cancel request
        // on the printer ends the wait with false.
        while(!connected && !connectionFailed) {
            PpmUtils.pause(50);
            if (printer.isCancelConnect()) {
                connectionFailed = true;
            }
            
        }
        return connected;
    }
    
    public boolean isConnected() {
        return connected;
    }
    
    public void disconnect(int keepAliveTimeInSeconds) {
        if (printer != null) 
            printer.deleteObserver(this, keepAliveTimeInSeconds);
        connected = false;
        // Setting connectionFailed makes any running waitUntilConnected return false instead of
        // polling forever.
        connectionFailed = true;
    }
    
    public void disconnect() {
        if (printer != null) 
            printer.deleteObserver(this);
        connected = false;
        connectionFailed = true;
    }
    
    public void update(Observable observable, Object arg) {
        if (observable instanceof Printer && arg instanceof PrinterObservable.Message) {
            PrinterObservable.Message message = (PrinterObservable.Message) arg;
            Printer printer = (Printer) observable;
            
            // Ids 11, 19 and 21 mark connected; 12, 15 and 66 unregister and fail; 22 and 23 set
            // and clear the session lock; 27 renews the lease; 64 and 14 clear connected.
            switch (message.id) {
                
            case 11:
            case 19:
            case 21:
                connected = true;
                break;
                
            case 12:
            case 15:
            case 66:
                printer.deleteObserver(this);
                connected = false;
                connectionFailed = true;
                break;

            case 22:
                sessionLocked = true;
                break;

            case 23:
                sessionLocked = false;
                break;

            case 27:
                printer.renewLeaseFor(this);
                break;
                
            case 64:
                printer.reconnect(0, false);
                // falls through: the connection is lost until the reconnect succeeds
            case 14:
                connected = false;
                break;                
            }
        }
    }
}

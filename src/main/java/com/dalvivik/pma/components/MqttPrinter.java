/*
 * Holds one printer's MQTT setup state: its PrinterProperties, a display name, a status text that
 * starts as "Idle", and flags for setup, each upload step, running and abort, all false at first.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.device.PrinterProperties;

public class MqttPrinter{
	
    public PrinterProperties mqttPtr;
    public String printerName;
    public String printerStatus;
    public boolean isMqttSetup, isUploadCertFile, isUploadFileStore;
    public boolean isUploadPtrCert, isUploadPrvtKey, isRunning;
    public boolean isAbortSetup;
    public final Object THREAD_LOCK = new Object(); 
	
    public MqttPrinter(PrinterProperties ptr) {	
        mqttPtr = ptr;
        printerName = "";
        printerStatus = "Idle";
        isMqttSetup = false;
        isUploadCertFile = false;
        isUploadFileStore = false;
        isUploadPrvtKey = false;
        isUploadPtrCert = false;
        isRunning = false;
        isAbortSetup = false;
    }
}

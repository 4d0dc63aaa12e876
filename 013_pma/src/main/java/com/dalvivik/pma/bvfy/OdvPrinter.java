/*
 * Collects barcode-verifier and print-label data for one printer, turns it into per-label records,
 * and stores them. Records go to a local BarcodeDatabase, or to the client as property rows when
 * the client reports an external database open. load opens local storage, and startOdvPtr
 * (normally run on its own thread) attaches the printer and installs an observer that starts an
 * OdvReader once connection messages arrive. procBVFYData and procPLBLData take one byte at a time
 * and fill a PrinterLabel, which procPrinterLabel then records. Each state change goes through
 * setState, which notifies the client; end detaches the printer, and close also releases storage.
 */
package com.dalvivik.pma.bvfy;

import com.dalvivik.pma.device.PersistentPrinterObserver;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterObservable;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.products.ProductFrame;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Vector;

/**
 * This handles reading data from the PTR for one printer.  It
 * manages the current status and history of each.
 */
public class OdvPrinter
{
    // Client using the OdvPrinter
    OdvPrinterClient client;

    /**
     * Text state such as "closed", "loading", "stopped", "collecting" or "error"; in this class it
     * is assigned only through setState, so the client hears of each change.
     */
    String state = "closed";

    /**
     * When null, the constructor and startOdvPtr set state "error"; getName uses it without a
     * check.
     */
    PrinterProperties printerProperties = null;

    /**
     * Obtained from client.attachPrinter in startOdvPtr and handed back through
     * client.releasePrinter in closePrinter; null while detached.
     */
    Printer printer = null;

    /**
     * Non-null once startOdvPtr has installed an observer, which makes later startOdvPtr calls
     * return at once until closePrinter clears it.
     */
    PersistentPrinterObserver printerObserver = null;

    /**
     * Local storage, opened by load only when the client has no external database open; while
     * null, the count accessors report 0.
     */
    BarcodeDatabase bdb = null;

    /**
     * Created and started by startReader at most once, until stopReader disposes it and sets it
     * back to null.
     */
    OdvReader reader = null;

    // Barcode verifier's message buffer
    byte[] bvfyMsgbuf = new byte[200];

    /**
     * Bytes gathered in bvfyMsgbuf since the last lead-in byte or the last completed record; also
     * reset when collecting starts.
     */
    int bvfyMsgcnt = 0;

    /**
     * Second buffer, for the print-label channel; like the verifier buffer it holds at most 200
     * bytes of one message.
     */
    byte[] plblMsgbuf = new byte[200];

    int plblMsgcnt = 0;

    // Leading byte of a barcode verifier message or Extended print label msg
    int bvfyLeadin;

    /**
     * Last lead-in seen on the print-label channel (4 or 7); it decides what procPLBLData does
     * with a closing 0x06 byte.
     */
    int plblLeadin;

    // Name the ODV barcode file
    String odvFilename = "";

    int eventcount = 0;
    
    // Starts the OdvPrinter for measuring automatically when connected to
    // a printer.
    Boolean startable = new Boolean(false);
    
    /**
     * Taken from the last barcode checked in checkBarcodeQuality.
     */
    boolean shortReport = false;
    
    // accumulators
    int extDbBarcodeCount = 0;
    /**
     * Counters used only with the external database. extDbBarcodeCount numbers barcodes within the
     * current label, and it and extDbRfidCount are reset whenever a label record is written.
     */
    int extDbRfidCount    = 0;
    int extDbLabelCount   = 0;
    /**
     * extDbLabelCount counts label records and forms the record ids; the passed and failed counts
     * are what getPassedLabels and getFailedLabels return while the external database is open.
     */
    int extDbLabelsPassed = 0;
    int extDbLabelsFailed = 0;
    
    // used to reject barcodes and rfid bits of info
    boolean allowBarcodes;
    /**
     * When false, completed records of that kind are dropped by the byte handlers instead of being
     * added to the PrinterLabel.
     */
    boolean allowRfid;
    
    // Gen 2 indicator
    public boolean supportsRFIDGen2 = false;
    
    // Dates used for reporting criteria
    Date reportStartDate = null;
    Date reportEndDate = null;
    
    // This is set to true when all records are to be reported
    // This is set to false when the user selects a date range
    boolean reportAllRecords = true;
    
    
    /**
     * Stores the settings but opens nothing; load must follow before local records can be kept.
     * The state becomes "closed", or "error" when printerProperties is null, and because setState
     * calls client.update, client must be non-null here.
     */
    public OdvPrinter(OdvPrinterClient client, PrinterProperties printerProperties, String odvFilename, boolean allowBarcodes, boolean allowRfid)
    {
        this.client = client;
        this.printerProperties = printerProperties;
        this.odvFilename = odvFilename;
        this.allowBarcodes = allowBarcodes;
        this.allowRfid = allowRfid;
        setState("closed");
        
        if (printerProperties == null) {
            setState("error");
        }
    }
    public OdvPrinter(OdvPrinterClient client, PrinterProperties printerProperties, String odvFilename)
    {
        // Defaults to accepting barcode records and rejecting RFID records.
        this(client, printerProperties, odvFilename, true, false);
    }

    /**
     * State moves through "loading" to "stopped". The local database is created only when no
     * external database is open, so bdb stays null in the external case.
     */
    public void load()
    {
        // Open barcode database
        setState("loading");
        
        if (!client.isExtDbOpen()) {
            bdb = new BarcodeDatabase(this);
            bdb.open();
        }
        setState("stopped");
    }

    /**
     * Closes the local database if one is open, drops it, and reports "closed"; load can open a
     * new one later.
     */
    public void save()
    {
        if (bdb != null) {
            bdb.close();
        }
        
        bdb = null;
        setState("closed");
    }

    /**
     * Has no effect while no local database is open.
     */
    public void setDeleteOnExit(boolean flg) {
        if (bdb != null) {
            bdb.setDeleteOnExit(flg);
        }
    }
    
    String getName()
    {
        // Requires printerProperties to be non-null.
        return printerProperties.getName();
    }

    Boolean getStartable()
    {
        return startable;
    }
    /**
     * Passing true runs startOdvPtr on a new thread, so this call does not wait for the printer to
     * connect; false calls end on the calling thread. A null argument throws NullPointerException
     * when it is unboxed in the test.
     */
    void setStartable(Boolean val)
    {
        startable = val;
        if (startable) {
            // start this printer
            new Thread() {
                @Override
                public void run() {
                    startOdvPtr();
                }
            }.start();
        }
        else {
            // stop this printer
            end();
        }
    }
    /**
     * Returns an empty string instead of failing when no printer properties were given.
     */
    String getIpAddress()
    {
        if (printerProperties == null) {
            return "";
        }
        return printerProperties.getIpAddress();
    }

    /**
     * While the external database is open this returns the localized label wrapped in braces
     * instead of the file name; setOdvFilename refuses names starting with "{", so that display
     * value cannot be stored back as a file name.
     */
    String getOdvFilename()
    {
        if (client.isExtDbOpen()) {
            return "{" + ProductFrame.resources.getLabel("externalDatabase") + "}";
        }
        else
            return odvFilename;
    }
    
    /**
     * Ignored while the external database is open; otherwise the new name is kept and the client
     * is asked to save its settings.
     */
    void setOdvFilename(String name)
    {
        // only a file name can be set, not the external database
        if (!name.startsWith("{") && !client.isExtDbOpen()) {
            odvFilename = name;
            client.updateSettings();
        }
    }

    /**
     * Each change pushes an UNKNOWN recommendation with an empty result so the client can refresh
     * its display.
     */
    void setState(String state)
    {
        this.state = state;
        client.update(OdvPrinterClient.ODV_RECOMMENDATION_UNKNOWN, "");
    }

    String getState()
    {
        return state;
    }

    /*
     * Barcode Database operations
     */
    String getBacklogText()
    {
        // Non-empty only while the external database backlog exceeds 100; for example, a backlog
        // of 150 gives ", backlog = 150", and a backlog of exactly 100 gives "".
        String str = "";
        if (client.isExtDbOpen() && client.getExtDbBacklog() > 100) {
            str = str + ", backlog = " + client.getExtDbBacklog();
        }
        return str;
    }
    /**
     * True when the given name matches this printer's configured name; needs printerProperties to
     * be set.
     */
    boolean isDuplicate(String printerName)
    {
        return getName().equals(printerName);
    }
    /**
     * 0 when no local database is open.
     */
    int size()
    {
        if (bdb == null) return 0;
        return bdb.size();
    }
    int getLabelCount()
    {
        if (bdb == null) return 0;
        return bdb.getLabelCount();
    }
    /**
     * The external-database counters take priority; otherwise the count comes from the local
     * database, or 0 without one.
     */
    int getPassedLabels()
    {
        if (client.isExtDbOpen()) {
            return extDbLabelsPassed;
        }
        if (bdb == null) return 0;
        return bdb.getPassedLabels();
    }
    int getFailedLabels()
    {
        if (client.isExtDbOpen()) {
            return extDbLabelsFailed;
        }
        if (bdb == null) return 0;
        return bdb.getFailedLabels();
    }
    /**
     * Needs an open local database; with bdb null the call fails with NullPointerException.
     */
    Barcode getBarcode(int index) throws IOException
    {
        return bdb.getBarcode(index);
    }
    BarcodeDatabase getBarcodeDatabase()
    {
        return bdb;
    }

    /*
     * Watch the OdvPrinter's progress..
     */
    void entryAdded()
    {
        // Perform any needed status updates here
    }

    
    /**
     * Bytes 1, 3, 4, 5 and 7 are lead-ins: each starts a new message and is not stored. Other
     * bytes are appended until a terminator completes a record, and the terminator stays in the
     * record. Under lead-in 3 or 5 a 0x0A byte ends a barcode record. Under lead-in 7 a 0x06 byte
     * ends an old-style RFID record, and under any other lead-in a 0x06 byte ends the label
     * record. For example, lead-in 3 followed by bytes ending in 0x0A adds one barcode record.
     */
    public void procBVFYData(byte xbcurr, PrinterLabel printerLabel)
    {
        if (xbcurr == 1 || xbcurr == 3 || xbcurr == 4 || xbcurr == 5 || xbcurr == 7) {
            // start of a new message
            bvfyMsgcnt = 0;
            bvfyLeadin = xbcurr;   // save the actual message
            
            if (bvfyLeadin == 3 || bvfyLeadin == 5) {
                // The label is marked as having barcodes at the lead-in, before any record
                // completes, so procPLBLData can already wait for the old-style label.
                printerLabel.haveBarcodes = true;
            }
            return;
        }
        // Once 200 bytes are held for one message, further bytes are ignored until the next
        // lead-in, so an over-long message never completes.
        if (bvfyMsgcnt >= bvfyMsgbuf.length) {
            return;
        }
        bvfyMsgbuf[bvfyMsgcnt++] = xbcurr;
        if ((bvfyLeadin == 3 || bvfyLeadin == 5) && xbcurr == 0x0A) {   // line-feed
            if (!allowBarcodes) return;
            
            // The record is copied to its exact length because the shared buffer is reused for the
            // next message.
            byte[] ob = new byte[bvfyMsgcnt];
            System.arraycopy(bvfyMsgbuf, 0, ob, 0, bvfyMsgcnt);
            bvfyMsgcnt = 0;
            // Records that Barcode flags as internal errors are dropped; the counter is already
            // reset, so the next record starts clean.
            if(Barcode.isInternalError(ob))
            {
                return;
            }
            printerLabel.barcodeRecords.add(ob);
            printerLabel.haveBarcodes = true;
        } else if (bvfyLeadin == 7 && xbcurr == 0x06) { // Ack - end of message
            if (!allowRfid) return;
            
            // With Gen 2 support, old-style RFID records are ignored; RFID data then comes from
            // the extended channel in procPLBLData.
            if (supportsRFIDGen2 == true) {
                return;
            }
            byte[] ob = new byte[bvfyMsgcnt];
            System.arraycopy(bvfyMsgbuf, 0, ob, 0, bvfyMsgcnt);
            bvfyMsgcnt = 0;
            printerLabel.oldRFIDRecords.add(ob);
        } else if ((xbcurr & 0xFF) == 0x06) { // Ack - end of message
            // process the message
            byte[] ob = new byte[bvfyMsgcnt];
            System.arraycopy(bvfyMsgbuf, 0, ob, 0, bvfyMsgcnt);
            bvfyMsgcnt = 0;
            printerLabel.oldLabel = ob;
            // The old and extended label records may arrive in either order; with Gen 2 support
            // this flag says whether the extended one is still due.
            if (supportsRFIDGen2 == true) {
                if (printerLabel.receivedExtdLabel == false) {
                    printerLabel.waitingForExtdLabel = true;
                } else {
                    printerLabel.waitingForExtdLabel = false;
                }
            }
            printerLabel.receivedOldLabel = true;
        }
        // accumulating more of the message
    }
    
    
    
    /**
     * Counterpart of procBVFYData for the print-label channel. Lead-in 4 or 7 starts a message,
     * and a 0x06 byte ends it and stays in the record. Under 7 the record becomes an extended RFID
     * record, and under 4 it becomes the extended label. Under any other lead-in, bytes only
     * accumulate up to the 200-byte limit.
     */
    public void procPLBLData(byte xbcurr, PrinterLabel printerLabel)
    {
        
        // print label leadin start
        if (xbcurr == 4 || xbcurr == 7) {
            // start of a new message
            plblMsgcnt = 0;
            plblLeadin = xbcurr;   // save the actual message
            return;
        }
        if (plblMsgcnt >= plblMsgbuf.length) {
            return;
        }
        plblMsgbuf[plblMsgcnt++] = xbcurr;
        if ((plblLeadin == 7) && (xbcurr == 0x06)) {
            // When RFID is not allowed the message is not kept.
            if (!allowRfid) {
                return;
            }
            byte[] ob = new byte[plblMsgcnt];
            System.arraycopy(plblMsgbuf, 0,ob,0,plblMsgcnt);
            plblMsgcnt = 0;
            printerLabel.extdRfidRecords.add(ob);
        } else if ((plblLeadin == 4) && (xbcurr == 0x06)) {
            byte[] ob = new byte[plblMsgcnt];
            System.arraycopy(plblMsgbuf, 0, ob, 0, plblMsgcnt);
            plblMsgcnt = 0;
            printerLabel.extdLabel = ob;
            // Mirrors the Gen 2 check in procBVFYData: if the label has barcodes and the old-style
            // label has not yet arrived, the label is marked as still waiting for it.
            if (printerLabel.haveBarcodes) {
                if (printerLabel.receivedOldLabel == false) {
                    printerLabel.waitingForOldLabel = true;
                } else {
                    printerLabel.waitingForOldLabel = false;
                }
            }
            printerLabel.receivedExtdLabel = true;
        }
    }
  
    
    /**
     * Records one finished PrinterLabel under the given date, in a fixed order. RFID records come
     * first, and extended ones are used when present, otherwise old-style ones. Barcode records
     * follow, then exactly one label record: extended if present, else old-style, else an error is
     * logged. External-database ids use the letter R, B or L plus the label number; RFID and
     * barcode rows use extDbLabelCount + 1 because the label row that increments the count is
     * written last.
     */
    public void procPrinterLabel(PrinterLabel printerLabel, Date date) {
        
        boolean completedFieldData = false;
        boolean foundStartOfChain = false;
        
        Vector dataRecords = new Vector();
        
        if (printerLabel.extdRfidRecords.size() > 0) {
            for (Enumeration records = printerLabel.extdRfidRecords.elements(); records.hasMoreElements();) {
                byte[] ob = (byte[])records.nextElement();
                try {
                    String fieldName = Barcode.getFieldType(ob).trim();
                    
                    int totalDL = Barcode.getTotalDataLength(ob);
                    
                    // Only USR or EPC fields whose total data length exceeds 32 are split over
                    // several records; any other record is complete as it stands.
                    if (((fieldName.equalsIgnoreCase("usr"))||(fieldName.equalsIgnoreCase("epc")))
                            &&(totalDL > 32)) {
                        // Position 0 opens a chain. A second opening before the chain ends is only
                        // reported, and the records already collected are kept.
                        if (Barcode.getChainPositionFromData(ob) == 0) {
                            if (foundStartOfChain) {
                                System.out.println("Error: Start of chain encountered before last end of chain received!");
                            } else {
                                foundStartOfChain = true;
                            }
                        }
                        // Position 2 closes the chain. The field data of every collected record,
                        // including this one, is concatenated after a 50-byte header taken from
                        // this record. For example, pieces of 32, 32 and 10 bytes give 74 data
                        // bytes and a 124-byte record.
                        if (Barcode.getChainPositionFromData(ob) == 2) {
                            dataRecords.add(getFieldDataFromData(ob));
                            //Create one big byte array for the data from the end of the chain
                            //It will be the same length as the data length + header length
                            
                            //First get the total amount of memory needed.  It can be determined
                            //from the size of each element in the record vector
                            int bytes = 0;
                            for (int i = 0; i < dataRecords.size(); i++) {
                                bytes += ((byte[])dataRecords.get(i)).length;
                            }
                            
                            //Next get the memory where the end of the chain information will be stored
                            byte[] allFieldData = new byte[bytes];
                            
                            //copy the data into new array
                            int index = 0;
                            for (int i = 0; i < dataRecords.size(); i++) {
                                byte[] tempArray = (byte[])dataRecords.get(i);
                                System.arraycopy(tempArray, 0,allFieldData, index, tempArray.length);
                                index += tempArray.length;
                            }
                            
                            //Now create a new byte array combining the header from the ob array
                            //and the data (FieldData) from the allFieldData array
                            byte[] newOb = new byte[50+allFieldData.length];
                            
                            System.arraycopy(ob, 0, newOb, 0, Math.min(50, ob.length));
                            System.arraycopy(allFieldData, 0, newOb, 50, allFieldData.length);
                            
                            //Update the TotalDataLength value in the new record
                            byte[] totalDataLength = new byte[4];
                            // Copies the four bytes at offset 42 of the merged header over the
                            // four at offset 46, so both fields hold the value from offset 42.
                            System.arraycopy(newOb, 42, totalDataLength, 0, 4);
                            System.arraycopy(totalDataLength, 0, newOb, 46, 4);
                            
                            ob = newOb;
                            dataRecords.removeAllElements();
                            
                            completedFieldData = true;
                            foundStartOfChain = false;
                        } else {
                            dataRecords.add(getFieldDataFromData(ob));
                            //Keep collecting unless this record completes the field data
                            if (Barcode.getChainPositionFromData(ob) == 3) {
                                completedFieldData = true;
                                dataRecords.removeAllElements();
                                foundStartOfChain = false;
                            }
                        }
                    } else {
                        // Records that are not chained are stored one by one as they come.
                        completedFieldData = true;
                    }
                    // Add the RFID record to the database.
                    if (completedFieldData) {
                        if (client.isExtDbOpen()) {
                            extDbRfidCount++;
                            String rfidTagName = getTagNameFromData(ob);
                            Barcode barcode = new Barcode(ob, date, 5, "R"+Integer.toString(extDbLabelCount + 1)+".1", getName(), getIpAddress(), rfidTagName);
                            String[] tagNames = client.getPropertyTags();
                            boolean[] propertyInts = client.getExtDbPropertyInts();
                            Object[] data = new Object[tagNames.length];
                            // One column per property tag; getExtDbPropertyInts must be at least
                            // as long as getPropertyTags.
                            for (int j = 0; j < tagNames.length; j++) {
                                data[j] = barcode.getProperty(tagNames[j], propertyInts[j]);
                            }
                            client.addExtDbEntry(data);
                            client.update(OdvPrinterClient.ODV_RECOMMENDATION_UNKNOWN, "");
                            completedFieldData = false;
                        } else if (bdb != null) {
                            bdb.add(ob, date, 5, false);
                            client.update(OdvPrinterClient.ODV_RECOMMENDATION_UNKNOWN, "Pass");
                            completedFieldData = false;
                        }
                    }
                } catch (IOException ioe) {
                    String msg = printer.getName() + ":Error adding RFID label " + ioe;
                    OdvPrintersFrame.writeError(msg,0);
                    System.out.println(msg);
                }
            }
        } else if (printerLabel.oldRFIDRecords.size() > 0) {
            for (Enumeration records = printerLabel.oldRFIDRecords.elements(); records.hasMoreElements();) {
                byte[] ob = (byte[])records.nextElement();
                try {
                    if (client.isExtDbOpen()) {
                        extDbRfidCount++;
                        Barcode barcode = new Barcode(ob, date, 4, "R"+Integer.toString(extDbLabelCount + 1)+".1", getName(), getIpAddress(), null);
                        String[] tagNames = client.getPropertyTags();
                        boolean[] propertyInts = client.getExtDbPropertyInts();
                        Object[] data = new Object[tagNames.length];
                        for (int j = 0; j < tagNames.length; j++) {
                            data[j] = barcode.getProperty(tagNames[j], propertyInts[j]);
                        }
                        client.addExtDbEntry(data);
                        client.update(OdvPrinterClient.ODV_RECOMMENDATION_UNKNOWN, "");
                    } else if (bdb != null) {
                        bdb.add(ob, date, 4, false);
                        client.update(OdvPrinterClient.ODV_RECOMMENDATION_UNKNOWN, "Pass");
                    }
                } catch (IOException ioe) {
                    String msg = printer.getName() + ":Error adding ODV label " + ioe;
                    OdvPrintersFrame.writeError(msg,0);
                    System.out.println(msg);
                }
            }
        }
        
        if (printerLabel.barcodeRecords.size() > 0) {
            for (Enumeration records = printerLabel.barcodeRecords.elements(); records.hasMoreElements();) {
                byte[] ob = (byte[])records.nextElement();
                try {
                    if (client.isExtDbOpen()) {
                        extDbBarcodeCount++;
                        Barcode barcode = new Barcode(ob, date, 1, "B"+Integer.toString(extDbLabelCount + 1)+"."+Integer.toString(extDbBarcodeCount), getName(), getIpAddress(), null);
                        String[] tagNames = client.getPropertyTags();
                        boolean[] propertyInts = client.getExtDbPropertyInts();
                        Object[] data = new Object[tagNames.length];
                        for (int j = 0; j < tagNames.length; j++) {
                            data[j] = barcode.getProperty(tagNames[j], propertyInts[j]);
                        }
                        client.addExtDbEntry(data);
                    } else if (client.isQualityReportRequired() && bdb != null) {
                        // Like the next branch, this one requires an open local database.
                        Barcode barcode = bdb.add(ob, date, 1, true);
                        checkBarcodeQuality(barcode);
                    } else if (bdb != null) {
                        bdb.add(ob, date, 1, false);
                        client.update(OdvPrinterClient.ODV_RECOMMENDATION_UNKNOWN, "Pass");
                    }
                } catch (IOException ioe) {
                    String msg = printer.getName() + ":Error adding ODV barcode " + ioe;
                    OdvPrintersFrame.writeError(msg,0);
                    System.out.println(msg);
                }
            }
        }
        
        if (printerLabel.extdLabel != null) {
            byte[] ob = printerLabel.extdLabel;
            try {
                if (client.isExtDbOpen()) {
                    extDbLabelCount++;
                    // The label id joins the label number and the count of barcodes in the label;
                    // for example, the third label after two barcodes gets "L3.2". Both per-label
                    // counters then restart at 0.
                    Barcode barcode = new Barcode(ob, date, 6, "L"+Integer.toString(extDbLabelCount)+"."+extDbBarcodeCount, getName(), getIpAddress(), null);
                    extDbBarcodeCount = 0;
                    extDbRfidCount = 0;
                    String[] tagNames = client.getPropertyTags();
                    boolean[] propertyInts = client.getExtDbPropertyInts();
                    Object[] data = new Object[tagNames.length];
                    for (int j = 0; j < tagNames.length; j++) {
                        data[j] = barcode.getProperty(tagNames[j], propertyInts[j]);
                    }
                    client.addExtDbEntry(data);
                    // An extended label counts as passed when bit 0 of the failure code read with
                    // argument 2 is clear.
                    if ((Barcode.readLabelFailureCode(ob, 2) & 1) == 0) {
                        extDbLabelsPassed++;
                    } else {
                        extDbLabelsFailed++;
                    }
                    client.update(OdvPrinterClient.ODV_RECOMMENDATION_UNKNOWN, "");
                } else if (bdb != null) {
                    bdb.add(ob, date, 6, false);
                    client.update(OdvPrinterClient.ODV_RECOMMENDATION_LABEL, (Barcode.readLabelFailureCode(ob, 2) & 1) == 0 ? "Pass" : "Fail");
                }
            } catch (IOException ioe) {
                String msg = printer.getName() + ":Error adding label " + ioe;
                OdvPrintersFrame.writeError(msg,0);
                System.out.println(msg);
            }
        } else if (printerLabel.oldLabel != null) {
            byte[] ob = printerLabel.oldLabel;
            try {
                if (client.isExtDbOpen()) {
                    extDbLabelCount++;
                    Barcode barcode = new Barcode(ob, date, 0, "L"+Integer.toString(extDbLabelCount)+"."+extDbBarcodeCount, getName(), getIpAddress(), null);
                    extDbBarcodeCount = 0;
                    extDbRfidCount = 0;
                    String[] tagNames = client.getPropertyTags();
                    boolean[] propertyInts = client.getExtDbPropertyInts();
                    Object[] data = new Object[tagNames.length];
                    for (int j = 0; j < tagNames.length; j++) {
                        data[j] = barcode.getProperty(tagNames[j], propertyInts[j]);
                    }
                    client.addExtDbEntry(data);
                    // For an old-style label in the external database, only a failure code of
                    // exactly zero counts as passed; the local branch below reports Pass or Fail
                    // from bit 0 alone.
                    if (Barcode.readLabelFailureCode(ob, 0) == 0)
                        extDbLabelsPassed++;
                    else
                        extDbLabelsFailed++;
                    client.update(OdvPrinterClient.ODV_RECOMMENDATION_UNKNOWN, "");
                } else if (bdb != null) {
                    bdb.add(ob, date, 0, false);
                    client.update(OdvPrinterClient.ODV_RECOMMENDATION_LABEL, (Barcode.readLabelFailureCode(ob, 0) & 1) == 0 ? "Pass" : "Fail");
                }
            } catch (IOException ioe) {
                String msg = printer.getName() + ":Error adding ODV label " + ioe;
                OdvPrintersFrame.writeError(msg,0);
                System.out.println(msg);
            }
        } else {
            // Neither label record arrived, so nothing is recorded for the label itself; only the
            // error message is written.
            String msg = printer.getName() + ":Error - Missing a label report";
            OdvPrintersFrame.writeError(msg,0);
            System.out.println(msg);
        }
    }
    
    /*
     * 1. Verify this is a Code 39 barcode.
     * 2. Get the barcode deviation (which is a signed number). If the
     *            deviation is positive, the element length is greater than the
     *            nominal and the deviation is toward the larger bars and spaces.
     *            If negative, the bars and spaces are closer together (smaller)
     *            than the nominal.
     * 3. If deviation less than -15 (-17 at 300 dpi), recommend reducing intensity.
     *            If greater than 15 (17 at 300 dpi) recommend increasing.
     */
    void checkBarcodeQuality(Barcode barcode)
    {
        // First verify that this is the correct type of barcode 
        // to do the check with.
        //
        int recommentation = OdvPrinterClient.ODV_RECOMMENDATION_OPTIMAL;
        // Only Code 39 gets a deviation check; any other symbology reports Fail, with
        // CHANGE_REPORT for a short report and UNKNOWN otherwise.
        int deviation = barcode.getDeviation();
        shortReport = barcode.isShortReport();
        if (!barcode.getBarcodeSymbologyName().equals("Code 39")) {
            if (shortReport) {
                client.update(OdvPrinterClient.ODV_RECOMMENDATION_CHANGE_REPORT, "Fail");
            }
            else {
                client.update(OdvPrinterClient.ODV_RECOMMENDATION_UNKNOWN, "Fail");
            }
        } else {
            // The limits are exclusive: ±17 on a 300-dpi head and ±15 on any other head. For
            // example, a deviation of -16 gives REDUCE on other heads but stays OPTIMAL at 300
            // dpi.
            if (client.getHeadDpi() == 300) {
                if (deviation < -17)
                    recommentation = OdvPrinterClient.ODV_RECOMMENDATION_REDUCE;
                else if (deviation > 17)
                    recommentation = OdvPrinterClient.ODV_RECOMMENDATION_INCREASE;
                client.update(recommentation, barcode.getFailure());
            } else {
                if (deviation < -15)
                    recommentation = OdvPrinterClient.ODV_RECOMMENDATION_REDUCE;
                else if (deviation > 15)
                    recommentation = OdvPrinterClient.ODV_RECOMMENDATION_INCREASE;
                client.update(recommentation, barcode.getFailure());
                
            }
        }
    }

    
    /**
     * Start the OdvPrinter in a new thread if it is startable.
     * 
     * This method can be called again after this OdvPrinter has been stopped by a 
     * call to method 'end'. Use method 'close' to completely close this OdvPrinter.
     */
    public void startStartable()
    {
        // The startable flag is unboxed here, so a null value throws NullPointerException.
        if (startable) {
            // start
            new Thread() {
                @Override
                public void run() {
                    startOdvPtr();
                }
            }.start();
        }
    }
    
    /**
     * Starts on a new thread whatever the startable flag is; startOdvPtr itself returns at once if
     * an observer already exists.
     */
    public void startNow()
    {
        // start
        new Thread() {
            @Override
            public void run() {
                startOdvPtr();
            }
        }.start();
    }
    
    
    /**
     * Returns false when no printer is attached or its model is not listed. The reader is allowed
     * for model codes 3, 6, 9, 10, 12 and 13, or for any model when the BVFY_TEST system property
     * is set to something other than "off". An existing reader is reused, so repeated calls return
     * true without starting another.
     */
    boolean startReader()
    {
    	if( printer == null )
    		return false;
    	
    	// check if printer supports BVFY channels
    	int model = printer.getModel();
        if (model == 3 || 
        		model == 6 ||
        		model == 9 ||
        		model == 10 || 
        		model == 12 || 
        		model == 13 ||
        		!"off".equals(System.getProperty("BVFY_TEST","off")) ) {
            // start printer barcode reader
            if (reader == null) {
                reader = new OdvReader(this);
                reader.start();
            }
            return true;
       } else {
            return false;
        }
    }
    
    /**
     * Safe to call repeatedly; after disposal the next startReader creates a fresh reader.
     */
    void stopReader()
    {
        if (reader != null) {
            reader.dispose();
            reader = null;
        }
    }


    /**
     * Wait for an ODV printer to connect and then complete its start sequence.
     */
    public void startOdvPtr()
    {
        // This guard keeps repeated start calls from attaching twice; closePrinter clears the
        // observer to allow a restart.
        if (printerObserver != null) {
            return;
        }
        
        if (printerProperties == null) {
            setState("error");
            return;
        }
        
        if (printer == null) {
            // The printer is attached only once and kept across restarts until closePrinter
            // releases it.
            printer = client.attachPrinter(getName());
        }

        if (printer != null && printerObserver == null) {
            // wait for printer to connect, and then initialize ODVPrinter.
            printerObserver = new PersistentPrinterObserver(printer) {
                @Override
                public void update(Observable o, Object arg) {
                    PrinterObservable.Message message = (PrinterObservable.Message) arg;
                    // Ids 9 and 10 only update the state, and 15 sets "error" and disconnects. Ids
                    // 11, 21 and 19 (the last after a one-second pause) fall through to start the
                    // reader. Every other id is passed on unchanged.
                    switch (message.id)
                    {
                    case 9:
                        setState("reconnecting");
                        super.update(o, arg);
                        return;

                    case 10:
                        setState("connecting");
                        super.update(o, arg);
                        return;

                    case 11:
                    case 21:
                        break;

                    case 15:
                        setState("error");
                        if( printerObserver != null ) {
                            printerObserver.disconnect();
                        }
                        super.update(o, arg);
                        return;

                    case 19:
                        try {
                            Thread.sleep(1000); // wait time for connections to stabilize
                        } catch (InterruptedException e) {
                        }
                        break;

                    default:
                        super.update(o, arg);
                        return;
                    }
                    // start collecting from the printer
                    if (startReader()) {
                        setState("collecting");
                        bvfyMsgcnt = 0;
                        plblMsgcnt = 0;
                    } else {
                        setState("unsupportedPrinter");
                    }
                    super.update(o, arg);
                }
            };
        }
        
        // The printer-specific setup below runs only when waitUntilConnected returns true.
        if (printerObserver != null && printerObserver.waitUntilConnected()) {
            // initialize an attached printer
            int model = printer.getModel();

            if (printer != null)
            {
                // The RFID tag table is read only for extended-RFID printers with the same model
                // codes startReader accepts, and only when the product type is not 2.
                if (isExtendedRFID() && (model == 3 || 
                		model == 6 ||
                		model == 9 ||
                		model == 10 || 
                		model == 13 ||
                		model == 12)
                        && ProductFrame.getProductType() != 2) {
                    printer.readRFIDTagTable();
                }
            }
        }
    }

    /**
     * Recomputes supportsRFIDGen2 on every call, and procBVFYData reads that field. An attached
     * printer decides by its "RFID_EXT" attribute. Otherwise the local database decides by the
     * first entry whose id starts with 'R': a value above 1 in column 7 means Gen 2. Without a
     * printer or database, or on an IOException, the result is false.
     */
    public boolean isExtendedRFID()
    {
        // Check the printer or odv file if this is an extended Printer
        supportsRFIDGen2 = false;
        if (printer != null)
        {
            supportsRFIDGen2 = printer.checkPrinterAttribute("RFID_EXT");
        } else if (bdb != null) {
            try {
                int count = bdb.size();
                for (int i = 0; i < count; i++) {
                    Object[] data = bdb.getOdvEntrySummary(i);
                    if (data != null && ((String)data[0]).charAt(0) == 'R') {
                        int version = ((Integer)data[7]).intValue();
                        if (version > 1) {
                            supportsRFIDGen2 = true;
                            break;
                        } else {
                            supportsRFIDGen2 = false;
                            break;
                        }
                    }
                }
            } catch (IOException ioe) { }
        }
        return supportsRFIDGen2;
    }
    
    /** 
     * Close the printer.
     */
    public void closePrinter()
    {
        // The reader is stopped first, then the observer disconnected, then the printer released.
        // All three fields end up null, so startOdvPtr can attach again.
        stopReader();
        if (printerObserver != null) {
            printerObserver.disconnect();
            printerObserver = null;
        }
        if (printer != null) {
            client.releasePrinter(printer);
            printer = null;
        }
    }

    /**
     * Detach this printer from use by the OdvPrinter. This method can be called again after 
     * this OdvPrinter has been restarted caused by a call to method 'startOdvPtr'.
     * 
     * Use method 'close' to completely close this OdvPrinter. 
     * 
     * A call to 'end' closes the current threads in use by this and the underlying printer.
     */
    public void end()
    {
        // Leaves the local database open, so a later start can continue into it; close also
        // releases storage.
        closePrinter();
        setState("stopped");
    }

    /** 
     * Method close 
     * close the Printer Object, Reader
     */
    public void close()
    {
        // Stops the printer before closing storage, so the state ends as "closed".
        end();
        save();
    }
    
    /*
     * This method will pull the tag index out of the RFID record
     * and will then call the printer to get the name.
     */
    public String getTagNameFromData(byte[] rawData)
    {
        // The tag index is four bytes at offset 16 in extended records or 30 otherwise, read as
        // decimal text; for example, "0003" gives index 3. Text that is not a number throws
        // NumberFormatException, and an attached printer is required.
        byte[] indexNum = new byte[4];
        String tagName = "";
        
        if (isExtendedRFID()) {
            System.arraycopy(rawData,16,indexNum,0,4);
        } else {
            System.arraycopy(rawData, 30, indexNum, 0, 4);
            
        }
        String indexNumStr = new String(indexNum);
        
        tagName = printer.getRFIDTagName(new Integer(indexNumStr));
        
        return tagName;
    }
    
    /**
     * Field data starts at offset 50 in extended records and 38 otherwise, and each length unit is
     * two bytes. The length is computed in long so a huge value cannot overflow, then clamped to
     * what the record holds. For example, a 100-byte extended record with length 30 asks for 60
     * bytes but gets the 50 available; a negative length gives an empty array.
     */
    public byte[] getFieldDataFromData(byte[] rawData)
    {
        int dataLength = 0;
        if (isExtendedRFID()) {
            dataLength = Barcode.getDataMsgLength(rawData);
        } else {
            dataLength = Barcode.getRfidDataLength(rawData);
        }
        
        // isExtendedRFID is evaluated again here and recomputes the Gen 2 flag.
        int offset = isExtendedRFID() ? 50 : 38;
        
        // field data takes two bytes per data length unit, limited to the bytes in the record
        long length = (long) dataLength * 2;
        int available = Math.max(0, rawData.length - offset);
        if (length < 0) {
            length = 0;
        } else if (length > available) {
            length = available;
        }
        byte[] fieldData = new byte[(int) length];
        
        if (length > 0) {
            System.arraycopy(rawData, offset, fieldData, 0, (int) length);
        }
        
        return fieldData;
    }

}

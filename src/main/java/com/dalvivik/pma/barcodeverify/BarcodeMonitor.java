/*
 * Turns a printer's raw verification byte stream into barcode and label records and reports pass
 * or fail status to a ValidationSink host. processData splits the bytes into lines in a 200-byte
 * buffer. When the host reports isFinished, the records become column values queued on the host;
 * otherwise they go to the BarcodeCollector opened by start. startCollecting attaches an observer
 * to the printer's repository item, and connection events start a fetch thread; release and close
 * undo these steps.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.pdb.ItemObserver;
import com.dalvivik.pma.pdb.PdbItem;
import com.dalvivik.pma.pdb.PrinterProperties;
import com.dalvivik.pma.pdb.events.PrinterEvent;
import com.dalvivik.pma.products.ProductFrame;

import java.io.IOException;
import java.util.Date;
import java.util.Observable;

/**
 * Monitors the barcode verification data of one printer.
 */
public class BarcodeMonitor {

	/**
	 * Constructor
	 */
	public BarcodeMonitor(ValidationSink host, PrinterProperties props, String remoteHost) {
		super();
		this.host = host;
		printerProperties = props;
		this.remoteHost = remoteHost;
		// setStatus also clears the host's item status, so construction already calls the host. A
		// null props leaves the status at "error".
		setStatus("closed");

		if (props == null) {
			setStatus("error");
		}

	}

	/** 
	 * Starts the collector unless the host is finished.
	 */
	public void start() {
		// The status goes from "loading" to "stopped" whether or not a collector was opened. When
		// the host is finished no collector exists, and the count getters fall back to 0 or to the
		// local tallies.
		setStatus("loading");
		if (!host.isFinished()) {
			collector = new BarcodeCollector(this);
			collector.open();
		}
		setStatus("stopped");
	}

	/**
	 * Stop the monitor.
	 */
	public void stop() {
		if (collector != null)
			collector.close();
		collector = null;

		setStatus("closed");
	}

	/**
	 * @param value  
	 */
	public void setSuspended(boolean value) {
		if (collector != null)
			collector.setSuspended(value);
	}

	/**
	 * Look up the item in the repository.
	 * 
	 * @return boolean
	 */
	public boolean lookupItem() {
		boolean status = false;

		item = host.findItem(getPrinterName());
		if (item != null)
			status = true;
		return status;
	}

	/**
	 * Returns the printerName.
	 * 
	 * @return String
	 */
	String getPrinterName() {
		return printerProperties.getName();
	}

	/** True when the monitor is collecting */
	Boolean isCollecting() {
		return collecting;
	}

	/**
	 * @param value  
	 */
	void setCollecting(Boolean value) {
		collecting = value;

		if (collecting)
			startCollecting();
		else
			stopCollecting();
	}

	/**
	 * Returns the printerAddress.
	 * 
	 * @return String
	 */
	String getPrinterAddress() {
		if (printerProperties == null)
			return "";

		return printerProperties.getIpAddress();
	}

	/**
	 * @param newHost The address of the host computer
	 */
	void setRemoteHost(String newHost) {
		// Values starting with "{", the form getHostLabel returns for the external database, are
		// ignored, as is any change once the host is finished. An accepted change resets the host.
		if (!newHost.startsWith("{") && !host.isFinished()) {
			remoteHost = newHost;
			host.reset();
		}
	}

	String getHostLabel() {
		if (host.isFinished())
			return "{" + ProductFrame.messages.getString("externalDatabase") + "}";
		return remoteHost;
	}

	/** @param value  */
	void setStatus(String value) {
		status = value;
		host.setItemStatus(0, "");
	}

	/** @return String */
	String getStatus() {
		return status;
	}

	/** @return String */
	String getBacklogText() {
		String value = "";

		// A backlog note appears only when the host is finished and more than 100 entries are
		// waiting, for example ", backlog = 150".
		if (host.isFinished() && host.getBacklog() > 100)
			value += ", backlog = " + host.getBacklog();

		return value;
	}

	/** @param value  */
	boolean isNamed(String value) {
		return getPrinterName().equals(value);
	}

	/** @return int */
	int getLabelCount() {
		if (collector == null)
			return 0;
		return collector.getLabelCount();
	}

	/** @return int */
	int getBarcodeCount() {
		if (collector == null)
			return 0;
		return collector.getBarcodeCount();
	}

	/** @return int */
	int getPassCount() {
		// When the host is finished, the counts come from the label tallies kept in processData;
		// otherwise they come from the collector.
		if (host.isFinished())
			return passCount;

		if (collector == null)
			return 0;

		return collector.getPassCount();
	}

	/** @return int */
	int getFailCount() {
		if (host.isFinished())
			return failCount;

		if (collector == null)
			return 0;

		return collector.getFailCount();
	}

	/**
	 * @param index  
	 * @return BarcodeRecord
	 * @throws IOException  
	 */
	BarcodeRecord getRecord(int index) throws IOException {
		return collector.getRecord(index);
	}

	/**
	 * @return BarcodeCollector
	 */
	BarcodeCollector getCollector() {
		return collector;
	}

	void refresh() {
	}

	/**
	 * @param data  
	 */
	public void processData(byte[] data, Date timestamp) {
		// Each byte is added to the buffer before it is tested, so a finished barcode keeps its
		// trailing newline and a label keeps its trailing ACK (6).
		for (int i = 0; i < data.length; i++) {

			// 0x01, 0x03 and 0x04 discard the pending line
			if (data[i] == 0x01 || data[i] == 0x03 || data[i] == 0x04) {
				bufferLength = 0;
			} else {
				// Other characters are used; a line longer than the buffer is discarded
				if (bufferLength >= buffer.length)
					bufferLength = 0;
				buffer[bufferLength++] = data[i];

				if (data[i] == '\n') // 0x0a
					{
					byte[] barcode = new byte[bufferLength];
					System.arraycopy(buffer, 0, barcode, 0, bufferLength);
					bufferLength = 0;

					try {

						if (host.isFinished()) {
							// A newline ends a barcode record
							barcodeIndex++;
							// Barcode IDs use the next label number. With recordIndex 0, the first
							// two newlines give "B1.1" and "B1.2". The ACK that follows makes
							// label "L1.2" and resets barcodeIndex, so the next barcode is "B2.1".
							BarcodeRecord record =
								new BarcodeRecord(
									barcode,
									timestamp,
									1,
									"B"
										+ Integer.toString(recordIndex + 1)
										+ "."
										+ Integer.toString(barcodeIndex),
									getPrinterName(),
									getPrinterAddress());

							// Values are built for each host column in host order, and each is
							// hashed or not by the matching entry of getColumnHashed. Both arrays
							// therefore need the same length.
							int[] columns = host.getColumnIndexes();
							boolean[] hashed = host.getColumnHashed();
							Object[] values = new Object[columns.length];

							for (int column = 0; column < columns.length; ++column)
								values[column] = record.getColumnValue(columns[column], hashed[column]);

							host.enqueue(values);
						} else {
							if (host.isEnabled() && collector != null) {
								// The record is added and reported only when a collector is open.
								BarcodeRecord record = collector.addRecord(barcode, timestamp, 1, true);
								reportRecord(record);
							} else if (collector != null) {
								// With the host disabled, the record is still stored, flagged
								// false, and the status shows Pass without checking the barcode.
								collector.addRecord(barcode, timestamp, 1, false);
								host.setItemStatus(0, "Pass");
							}

						}

					} catch (IOException e) {
						System.out.println("Error adding ODV barcode " + e);
					}

				} else if (data[i] == 6) { // Treat ASCII ACK as a label delimiter

					byte[] barcode = new byte[bufferLength];
					System.arraycopy(buffer, 0, barcode, 0, bufferLength);

					bufferLength = 0;
					try {

						if (host.isFinished()) {
							recordIndex++;
							BarcodeRecord record =
								new BarcodeRecord(
									barcode,
									timestamp,
									0,
									"L" + Integer.toString(recordIndex) + "." + barcodeIndex,
									getPrinterName(),
									getPrinterAddress());

							barcodeIndex = 0;

							int[] columns = host.getColumnIndexes();
							boolean[] hashed = host.getColumnHashed();
							Object[] values = new Object[columns.length];

							for (int column = 0; column < columns.length; ++column)
								values[column] = record.getColumnValue(columns[column], hashed[column]);

							host.enqueue(values);

							// Any nonzero result flag counts as a failure here, while the branch
							// below looks only at the lowest bit.
							if (BarcodeRecord.getResultFlags(barcode, 0) == 0)
								passCount++;
							else
								failCount++;

							host.setItemStatus(0, "");
						} else {
							if (collector != null) {
								collector.addRecord(barcode, timestamp, 0, false);
								host.setItemStatus(
									4,
									(BarcodeRecord.getResultFlags(barcode, 0) & 1) == 0 ? "Pass" : "Fail");
							}

						}

					} catch (IOException e) {
						System.out.println("Error adding ODV label " + e);
					}

				}

			}

		}

	}

	/**
	 * @param record  
	 */
	void reportRecord(BarcodeRecord record) {
		int deviation = 0;
		int severity = 1;

		// Code 39 barcodes get a severity from the deviation, with a threshold of 17 at resolution
		// 300 and 15 otherwise. Other symbologies report only pass or fail, with Fail at severity
		// 5.
		deviation = record.getDeviation();
		lastFailed = record.isFailed();
		if (!record.getSymbology().equals("Code 39")) {
			if (lastFailed)
				host.setItemStatus(5, "Fail");
			else
				host.setItemStatus(0, "Pass");
		} else {

			if (host.getResolution() == 300) {
				// For example, a deviation of -20 gives 3 and 20 gives 2, while 16 gives 1 at
				// resolution 300 but 2 at other resolutions.
				if (deviation < -17)
					severity = 3;
				else if (deviation > 17)
					severity = 2;

				host.setItemStatus(severity, record.getStatusText());
			} else {
				if (deviation < -15)
					severity = 3;
				else if (deviation > 15)
					severity = 2;

				host.setItemStatus(severity, record.getStatusText());
			}
		}
	}

	/**
	 * 
	 */
	public void resumeIfCollecting() {
		if (collecting)
			startCollecting();
	}

	/**
	 * @return boolean
	 */
	boolean startFetchThread() {
		if (item == null)
			return false;

		// Barcode ports 3 and 6 are always accepted; any other port goes through the BVFY_TEST
		// system property check.
		int barcodePort = item.getBarcodePort();
		if ((barcodePort != 3) && (barcodePort != 6)) {
			String propertyValue = System.getProperty("BVFY_TEST", "off");
			if (propertyValue == "off")
				return false;
		}

		if (fetchThread == null) {
			fetchThread = new BarcodeFetchThread(this);
			fetchThread.start();
		}

		return true;
	}

	/** 
	 */
	void stopReconnect() {
		if (fetchThread != null) {
			fetchThread.requestStop();
			fetchThread = null;
		}
	}

	/**
	 * 
	 */
	public void startCollecting() {
		// An existing observer means collecting has already started, so repeated calls do nothing.
		// Without props, the status becomes "error" and no observer is made.
		if (observer != null)
			return;

		if (printerProperties == null) {
			setStatus("error");
		} else {
			if (item == null)
				item = host.findItem(getPrinterName());

			if (item == null)
				return;

			if (observer == null) {
				// Event types 9 and 10 only update the status. Type 19 waits one second and then
				// acts like 11 and 21, which start the fetch thread and clear the line buffer, or
				// mark the printer unsupported. Type 15 sets "error". Every case passes the event
				// on to the base observer.
				observer = new ItemObserver(item) {
						public void update(Observable source, Object arg) {
							switch (((PrinterEvent) arg).type) {
								case 9 :
									setStatus("reconnecting");
									super.update(source, arg);
									return;
								case 10 :
									setStatus("connecting");
									super.update(source, arg);
									return;

									case 19 :
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
									}
									// falls through after the pause
								case 11 :
								case 21 :

									if (startFetchThread()) {
										setStatus("collecting");
										bufferLength = 0;
									} else {
										setStatus("unsupportedPrinter");
									}

									super.update(source, arg);
									break;
								case 15 :
									setStatus("error");
									super.update(source, arg);
									break;
									default :
									super.update(source, arg);
									break;
							}

						}
					};
			}

		}

	}

	/**
	 * 
	 */
	public void release() {
		// Stops the fetch thread first, then detaches the observer so later events cannot restart
		// it, then hands the item back to the host with addItem.
		stopReconnect();

		if (observer != null) {
			observer.detach();
			observer = null;
		}

		if (item != null) {
			host.addItem(item);
			item = null;
		}

	}

	/**
	 * 
	 */
	public void stopCollecting() {
		release();
		setStatus("stopped");
	}

	/**
	 * 
	 */
	public void close() {
		// Collecting is stopped before the collector is closed, so the final status is "closed".
		stopCollecting();
		stop();
	}

	ValidationSink host;

	PrinterProperties printerProperties = null;

	String status = "closed";

	PdbItem item = null;
	ItemObserver observer = null;
	BarcodeCollector collector = null;
	BarcodeFetchThread fetchThread = null;
	/**
	 * Holds the partial line between processData calls, so one barcode may span several data
	 * chunks.
	 */
	byte[] buffer = new byte[200];
	int bufferLength = 0;
	String remoteHost = "";
	int lineCount = 0;
	Boolean collecting = new Boolean(false);

	boolean lastFailed = false;
	int barcodeIndex = 0;
	/**
	 * recordIndex counts labels and barcodeIndex counts barcodes since the last label; both change
	 * only on the finished-host path.
	 */
	int recordIndex = 0;

	int passCount = 0;
	int failCount = 0;
}

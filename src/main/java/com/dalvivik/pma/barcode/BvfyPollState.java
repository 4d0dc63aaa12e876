package com.dalvivik.pma.barcode;

import java.util.Vector;

/**
 * Packets of one printer poll: collected by BarcodeVerifier.accumulateByte/accumulateTagByte,
 * handed to processLabels by BvfyPollThread, then cleared for the next label.
 */
class BvfyPollState {
	Vector<byte[]> barcodeList = new Vector<byte[]>(); // barcode telemetry packets (type 3)
	Vector<byte[]> odvList = new Vector<byte[]>(); // type 7 packets of the Bvfy stream
	Vector<byte[]> rfidList = new Vector<byte[]>(); // RFID report segments (Plbl stream)
	byte[] odvLabel = null; // label report of the Bvfy stream
	byte[] rfidLabel = null; // label report of the Plbl stream
	boolean endSeen = false; // barcodes are expected for this label
	boolean odvLabelReady = false;
	boolean rfidLabelReady = false;
	boolean odvFailed = false; // RFID label came without its ODV label
	boolean rfidFailed = false; // ODV label came without its RFID label
	boolean bvfyBusy = false; // pauses reading the Bvfy stream while set
	boolean plblBusy = false; // pauses reading the Plbl stream while set

	void clearFlags() {
		barcodeList.removeAllElements();
		odvList.removeAllElements();
		rfidList.removeAllElements();
		odvLabel = null;
		rfidLabel = null;
		endSeen = false;
		odvLabelReady = false;
		rfidLabelReady = false;
		odvFailed = false;
		rfidFailed = false;
		bvfyBusy = false;
		plblBusy = false;
	}
}

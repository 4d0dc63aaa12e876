/*
 * Keeps a document name as a config block, trimming it on every set and firing
 * DOCUMENT_NAME_CHANGED only when the trimmed value differs. Clearing resets it to a generated
 * name built from the shared static programIndex. The payload is the raw name bytes in the
 * platform default charset.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DocumentNameBlock extends ConfigBlock {
	public static final String DOCUMENT_NAME_CHANGED = "DocumentNameChanged";
	private static final String DEFAULT_BLOCK_NAME = "Document Name Block";
	private static final String PROGRAM_NAME_PREFIX = "GPIOProgram";
	private static final String FILE_EXTENSION = ".gpf";
	/**
	 * Shared by every instance, and clearData reads it, so it must be set before clearing; with 3
	 * the name becomes "GPIOProgram3.gpf".
	 */
	public static int programIndex=0;

	private String documentName = "";

	public DocumentNameBlock() {
		super();
		id = 32768;
		name = DEFAULT_BLOCK_NAME;
	}

	/**
	 * Sets document name.
	 */
	public void setDocumentName(String documentName) {
		// Trimming before the comparison means setting " a " after "a" fires no event; a null
		// argument throws here.
		String newDocumentName = documentName.trim();
		if (!newDocumentName.equals(this.documentName)) {
			String oldDocumentName = this.documentName;
			this.documentName = newDocumentName;
			this.fireChange(DOCUMENT_NAME_CHANGED, oldDocumentName, this.documentName);
		}
	}

	/**
	 * Returns the document name.
	 */
	public String getDocumentName() {
		return documentName;
	}

	public void clearData() {
		super.clearData();
		setDocumentName(PROGRAM_NAME_PREFIX + programIndex+FILE_EXTENSION);
	}

	public void readPayload(DataInputStream stream) throws IOException {
		// The buffer is sized from available(), so the whole rest of the payload stream is taken
		// as the name; an empty payload gives an empty name.
		byte[] data = new byte[stream.available()];
		stream.read(data);
		setDocumentName(new String(data));
	}

	public void writePayload(DataOutputStream stream) throws IOException {
		// An empty name writes no bytes, which readPayload turns back into an empty name.
		if (documentName.length() > 0) {
			stream.write(documentName.getBytes());
		}
	}
}

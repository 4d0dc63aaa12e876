package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Manager-only block holding the document name (short length and bytes). A new document is named
 * after docCount, which the manager counts up for each new document.
 */
public class DocumentNameBlock extends GpioBlock {

	private static final String NAME = "Document Name Block";

	public static int docCount = 1;

	private String documentName = "Untitled" + docCount;

	public DocumentNameBlock() {
		id = BLOCK_DOCUMENT_NAME;
		name = NAME;
	}

	public String getDocumentName() {
		return documentName;
	}

	public void setDocumentName(String documentName) {
		String old = this.documentName;
		this.documentName = documentName;
		firePropertyChanged("DOCUMENT_NAME", old, documentName);
	}

	@Override
	public void reset() {
		super.reset();
		documentName = "Untitled" + docCount;
	}

	@Override
	public void readProperties(DataInputStream dis) throws IOException {
		byte[] buf = new byte[dis.readShort()];
		dis.readFully(buf);
		documentName = new String(buf);
	}

	@Override
	public void writeProperties(DataOutputStream dos) throws IOException {
		byte[] buf = documentName.getBytes();
		dos.writeShort(buf.length);
		dos.write(buf);
	}
}

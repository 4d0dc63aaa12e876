package com.dalvivik.pma.bundle;

import com.dalvivik.pma.paa.DefineProtocolsDialog;
import com.dalvivik.pma.paa.PaaEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * The status protocol editor of PaaBase: paa's DefineProtocolsDialog, fed with this package's
 * StatusProtocols. Both kinds share one stream layout, so items pass through write and read.
 */
public class EditablePanel extends DefineProtocolsDialog {

	public EditablePanel(JFrame owner) {
		super(owner);
	}

	public void setItems(Vector items) {
		Vector protocols = new Vector();
		for (int i = 0; i < items.size(); i++) {
			protocols.addElement(convert((PaaEntity) items.elementAt(i), new com.dalvivik.pma.paa.StatusProtocol()));
		}
		setProtocols(protocols);
	}

	public Vector getItems() {
		Vector protocols = getProtocols();
		Vector items = new Vector();
		for (int i = 0; i < protocols.size(); i++) {
			items.addElement(convert((PaaEntity) protocols.elementAt(i), new StatusProtocol()));
		}
		return items;
	}

	static PaaEntity convert(PaaEntity from, PaaEntity to) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			from.write(new DataOutputStream(bytes));
			to.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return to;
	}
}

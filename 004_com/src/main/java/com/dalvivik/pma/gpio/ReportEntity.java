/*
 * Keeps an ordered list of section entity ids for a report, renders their formatted text in that
 * order (optionally as HTML paragraphs), and serializes to a binary record. The record layout is
 * the id as a short, the name's byte length and bytes, then the id count and each id as a short.
 * read parses the same layout into a new ReportEntity rather than filling the receiver.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A GPIO Entity of type Report that lists the ids of the section entities it is built from.
 *
 */

public class ReportEntity extends GpioEntity2 {

	public static final int MAX_ID = 0x100;

	public static final String[] TYPE_NAMES = {"Static String", "Data Field"};

	/**
	 * Never null, because setIds swaps null for an empty array; the caller's array is stored as
	 * is, and getIds returns it directly.
	 */
	private int ids[] = new int[0];


	public ReportEntity() {
		setFlag2(true, 1);
		setState(3);
	}


	@Override
	public int getMaxId() {
		return MAX_ID;
	}

	@Override
	public String getEntityType() {
		return "Report";
	}

	public int[] getIds() {
		return this.ids;
	}

	public void setIds(int[] newIds) {
		this.ids = (newIds == null) ? new int[0] : newIds;
	}

	public boolean containsId(int id) {
		for (int j = 0; j < this.ids.length; j++) {
			if (this.ids[j] == id)
				return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return getEntityName();
	}

	public String getPlainText() {
		return getText(false);
	}

	public String getText(boolean withHtml) {
		return buildText(GpioProperties.getEntityList(1), withHtml);
	}

	public String buildText(Vector entities, boolean withHtml) {
		String text = (withHtml) ? "<HTML>" : "";
		for (int i = 0; i < this.ids.length; i++) {
			// The order of ids sets the order of parts: ids {4, 2} render section 4's text, then
			// section 2's.
			SectionEntity e = (SectionEntity) GpioProperties.findInVector(this.ids[i], entities);
			String part = e.format(0, null);
			text += (withHtml) ? ("<P>" + part + "</P>") : part;
		}
		return (withHtml) ? (text + "</HTML>") : text;
	}


	@Override
	public void write(DataOutputStream output) throws IOException {
		output.writeShort(getId());

		// Encoded with the platform default charset, which read also uses to decode, so names
		// round-trip only when both sides share that default.
		byte[] namebytes = getEntityName().getBytes();
		output.writeShort(namebytes.length);
		if (namebytes.length > 0)
			output.write(namebytes);

		output.writeShort(this.ids.length);
		for (int i = 0; i < this.ids.length; i++)
			output.writeShort(this.ids[i]);
	}

	@Override
	public GpioEntity read(DataInputStream input) throws IOException {
		ReportEntity obj = new ReportEntity();
		// The serialized id written by write comes back as this object's id.
		obj.setId(input.readShort());
		byte[] namebytes = new byte[input.readShort()];
		if (namebytes.length > 0) {
			input.read(namebytes);
			obj.setEntityName(new String(namebytes));
		}
		// The count and ids come back as signed shorts, matching the writeShort calls in write.
		obj.ids = new int[input.readShort()];
		for (int i = 0; i < obj.ids.length; i++)
			obj.ids[i] = input.readShort();
		return obj;
	}

}

package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Report defines a structure for processing data sections. While the Report
 * defines the section order, content & delimiter is defined by the included
 * data sections and fields.
 */
public class Report extends GpioBaseEntity {
	// maximum id allowed
	public static final int MAX_ID = 256;

	public static final String[] typeDescriptions = { "Static String",
			"Data Field", };

	// ids of the data sections used by this report
	private int[] sectionIds = new int[0];

	// ------------------------ GPIO Data Object Implementation ----------------

	public Report() {
		setOption(true, 1);
		setLevel(3);
	}

	public int getMaxId() {
		return MAX_ID;
	}

	public String getEntityType() {
		return "Report";
	}

	// ------------------- Attribute Edit Operations ------------------------

	public int[] getSectionIds() {
		return sectionIds;
	}

	public void setSectionIds(int[] ids) {
		// Null becomes an empty array, so sectionIds is never null; a non-null array is kept as
		// given, not copied.
		sectionIds = (ids == null) ? new int[0] : ids;
	}

	// --------------------------------------------------------------------------

	public boolean usesDataSection(int id) {
		for (int i = 0; i < sectionIds.length; i++) {
			if (sectionIds[i] == id) {
				return true;
			}
		}
		return false;
	}

	// --------------------------------------------------------------------------

	public String toString() {
		return getName();
	}

	// ------------ Preview Operations -----------------------------------

	/**
	 * Get report preview based upon data section previews.
	 * 
	 * @return String - preview for this report
	 */
	public String getPreview() {
		return getPreview(false);
	}

	/**
	 * Get report preview based upon data section previews, mark as HTML.
	 * 
	 * @return String - preview for this report
	 */
	public String getPreview(boolean asHtml) {
		return getPreview(GpioProperties.getEntityContainer(1), asHtml);
	}

	/**
	 * Sections are concatenated in sectionIds order with no separator between them; in HTML mode
	 * each one is wrapped in its own paragraph. With no section ids the HTML result is just the
	 * two tags.
	 */
	public String getPreview(Vector dataSecions, boolean asHtml) {
		String preview = "";
		if (asHtml) {
			preview = "<HTML>";
		}
		for (int i = 0; i < sectionIds.length; i++) {
			// Every referenced id is expected to resolve to a DataSection; the result is
			// dereferenced without a null check.
			DataSection dataSection = (DataSection) GpioProperties.getEntity(sectionIds[i], dataSecions);
			String s = dataSection.getPreview(0, null);
			preview += asHtml ? "<P>" + s + "</P>" : s;
		}

		if (asHtml) {
			preview += "</HTML>";
		}

		return preview;
	}

	// ------------ Persistence Operations -----------------------------------

	public void write(DataOutputStream dos) throws IOException {
		// Record layout: id short, name length short, name bytes, section count short, then one
		// short per section id. read() must consume fields in exactly this order.
		dos.writeShort(getId());
		// Uses the platform default charset, so the name round-trips only where reader and writer
		// share that charset.
		byte[] buf = getName().getBytes();
		dos.writeShort(buf.length);
		if (buf.length > 0) {
			dos.write(buf);
		}
		dos.writeShort(sectionIds.length);
		for (int i = 0; i < sectionIds.length; i++) {
			dos.writeShort(sectionIds[i]);
		}
	}

	public GpioEntity read(DataInputStream dis) throws IOException {
		Report report = new Report();
		// Ids are stored as signed shorts, so values above 32767 come back negative.
		report.setId(dis.readShort());

		byte[] buf = new byte[dis.readShort()];
		if (buf.length > 0) {
			// readFully() fills buf completely or throws EOFException, keeping the stream aligned.
			dis.readFully(buf);
			report.setName(new String(buf));
		}

		// A negative count read here throws NegativeArraySizeException.
		report.sectionIds = new int[dis.readShort()];
		for (int i = 0; i < report.sectionIds.length; i++) {
			report.sectionIds[i] = dis.readShort();
		}
		return report;
	}
}

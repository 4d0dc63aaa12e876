/*
 * Holds a report as an ordered array of field ids. To render it, each id is looked up in a field
 * list and the formatted values are joined, either plainly or as HTML paragraphs. On the stream a
 * report is a short id, a short name length followed by the name bytes, and a short count followed
 * by one short per field id. New reports start with option bit 1 set and a length of 3.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Describes and stores an individual Report
 *
 */
public class ReportEntity extends AbstractGpioEntity {
	public static final int MAX_ID = 256;
	public static final String[] FIELD_TYPE_NAMES = new String[] {
		"Static String",
		"Data Field"
	};
	
	/**
	 * Never null, because `setFieldIds` turns null into an empty array; the given array is stored
	 * as is, not copied.
	 */
	private int[] fieldIds = new int[0];
	
	public ReportEntity() {
		this.setOptionBits(true, 1);
		this.setLength(3);
	}
	
	public int getMaxId() {
		return MAX_ID;
	}
	
	public String getEntityType() {
		return "Report";
	}
	
	public int[] getFieldIds() {
		return fieldIds;
	}
	
	public void setFieldIds(int[] value) {
		fieldIds = (null == value)?new int[0]:value;
	}
	
	public boolean containsFieldId(int id) {
		boolean retVal = false;
		for(int i = 0; i < fieldIds.length; ++i) {
			if(fieldIds[i] == id) {
				retVal = true;
				break;
			}
		}
		return retVal;
	}
	
	public String toString() {
		return getIdentifier();
	}
	
	public String getDisplayText(GpioProperties gpioProperties) {
		return renderText(gpioProperties, false);
	}
	
	public String renderText(GpioProperties gpioProperties, boolean asHtml) {
		// Uses the properties' entities of kind 1 as the field list.
		return renderText(gpioProperties, gpioProperties.getEntities(1), asHtml);
	}

	public String renderText(GpioProperties gpioProperties, Vector fields, boolean asHtml) {
		String retVal = (asHtml)?"<HTML>":"";
	
		for(int i = 0; i < fieldIds.length; ++i) {
			// Every id must resolve to a `GpioSection` in `fields`; each value is formatted with 0
			// and null.
			GpioSection field = (GpioSection)GpioProperties.findEntityInList(fieldIds[i], fields);
			String textPart = field.formatValue(gpioProperties, 0, null);
			// For fields rendering "A" and "B", HTML mode gives "<HTML><P>A</P><P>B</P></HTML>"
			// and plain mode gives "AB".
			retVal += (asHtml)?"<P>" + textPart + "</P>":textPart;
		}

		return (asHtml)?(retVal + "</HTML>"):retVal;
	}
	
	public void write(DataOutputStream stream) throws IOException {
		stream.writeShort(getId());

		//Get name bytes
		byte[] identifierBytes = getIdentifier().getBytes();

		//name length
		stream.writeShort(identifierBytes.length);
		
		//name bytes
		if(identifierBytes.length > 0) stream.write(identifierBytes);
		
		stream.writeShort(fieldIds.length);
			for(int i = 0; i < fieldIds.length; ++i){
				stream.writeShort(fieldIds[i]);
			}
		}

	public GpioEntity read(DataInputStream stream) throws IOException {
		ReportEntity e = new ReportEntity();
		// `readShort` is signed, and `setId` drops anything outside 0 to 255, so the new entity
		// keeps id -1 in that case.
		e.setId(stream.readShort());
		
		// A negative length read from the stream throws NegativeArraySizeException.
		byte[] nameBytes = new byte[stream.readShort()];
		
		if(nameBytes.length > 0) {
			// The whole name is read before any later field.
			stream.readFully(nameBytes);
			e.setIdentifier(new String(nameBytes));
		}
		// Reads the fields in the same order `write` writes them: id, name, then the field count
		// and the ids.
		e.fieldIds = new int[stream.readShort()]; 
		for(int i = 0; i < e.fieldIds.length; ++i) {
			e.fieldIds[i] = stream.readShort();
		}
		return e;
	}
}

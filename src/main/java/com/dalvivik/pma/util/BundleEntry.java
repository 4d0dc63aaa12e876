package com.dalvivik.pma.util;

import com.dalvivik.pma.pdb.PrinterConnection;

import java.io.ByteArrayOutputStream;

/** An Object containing the information about one bundle file entry,
 *  together with its data once loaded.
 */

public class BundleEntry extends BundleReader {
    private String             name = "";
    private long               offset = -1;
    private long               stamp = 0;
    private long               size = 0;
    private byte[]             data = null;
    private PrinterConnection  owner = null;
    private boolean            loading = false;
    private long               checksum = 0;
    /**
     * An unset kind is 'A'.
     */
    private byte               kind = 'A';

    public BundleEntry() {
    }

    /**
     * Only setData updates size, so this constructor leaves size at 0.
     */
    public BundleEntry(String name, String owner, byte[] data, byte kind) {
	this.data    = data;
	this.name    = name;
	this.kind    = kind;
    }

    /**************************************************************************
     * Return a byte array containing the entry header
     */

    public byte[] header() {

	return super.buildFile( this.data,
	                        this.name,
				this.kind,
				this.offset );
    }

    /**************************************************************************
     * Produce a concatenated bundle file record by merging the header and
     * data.  Returns null if the record could not be produced.
     */
    public byte[] toBytes() {
	ByteArrayOutputStream  collector = null;
	byte[]                 ret = null;
	
	try {
	    // The capacity is only a starting size; the stream grows as needed.
	    collector = new ByteArrayOutputStream((int)(256+size));
	    collector.write(header());
	    // A null data array makes this write throw, so the method returns null.
	    collector.write(data);
	    ret = collector.toByteArray();

	} catch(Exception e) {
	    System.out.println(e);
	}

	return ret;
    }

    public void setData(byte[] data) {
        this.data = data;

	// Setting null data keeps the previous size.
	if(this.data != null) {
	    this.size = this.data.length;
	}
    }

    public byte[] getData() {
        return (this.data);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setOffsetChars(String offset) {
        this.offset = (offset.charAt(0) & 0xff) << 24;
        this.offset |= (offset.charAt(1) & 0xff) << 16;
        this.offset |= (offset.charAt(2) & 0xff) << 8;
        this.offset |= (offset.charAt(3) & 0xff) << 0;
    }

    public long getOffset() {
        return this.offset;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }

    public long getStamp() {
        return this.stamp;
    }

    public void setSize(long size) {

        // Shouldn't be needed if setData was called.
	if(this.data == null) 
	    this.size = size;
    }

    public long getSize() {
        return this.size;
    }

    /** The kind byte of the entry (its file type). */
    public byte getType() {
        return kind;
    }

    /** The attributes: the property word a printer's file listing sends, as 4 bytes. */
    public byte[] getAttributes() {
        return longToBytes(offset);
    }

    /** The checksum a printer's extended file listing sends. */
    public void setChecksum(long checksum) {
        this.checksum = checksum;
    }

    public void setOwner(PrinterConnection owner) {
	this.owner = owner;
    }

    public PrinterConnection getOwner() {
	return owner;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public String toString() {

        String ret = name + ", ";
        ret += (size + " bytes, ");

        // The loading state takes precedence over whether data is present.
        if (loading) {
            ret += "loading...";
        }
        else {
            ret += ("data " + (data==null?"not ":"") + "loaded.");
        }

    	return ret;
    }
}

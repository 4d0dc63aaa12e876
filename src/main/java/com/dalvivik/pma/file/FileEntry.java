/*
 * Holds one uploaded file's name, load address, checksum and data. It builds that file's 256-byte
 * record header through FirmwareFile.buildRecord, using type byte 65 and the address as the
 * property code.
 */
package com.dalvivik.pma.file;

public class FileEntry extends FirmwareFile {

    private String name = "";
    private long address = -1;
    private long checksum = 0;
    private byte[] data = new byte[0];

    public FileEntry() {
    }

    public byte[] buildHeader() {
        // The stored checksum field is not used here; buildRecord computes its own over the header
        // and the data.
        return super.buildRecord(data, name, (byte) 65, address);
    }

    public void setData(byte[] value) {
        // Keeps the caller's array itself, not a copy.
        data = value;
    }

    public byte[] getData() {
        return data;
    }

    public void setName(String value) {
        name = value;
    }

    public String getName() {
        return name;
    }

    public void setAddress(long value) {
        address = value;
    }

    public long getAddress() {
        return address;
    }

    public void setChecksum(long value) {
        checksum = value;
    }

    public long getChecksum() {
        return checksum;
    }

    public String toString() {
        String value = name + ", ";
        value = value + data.length + " bytes";
        return value;
    }

}

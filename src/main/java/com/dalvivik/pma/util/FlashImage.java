/*
 * Holds one flash file from a firmware image: its name, numeric code, address, size, flag and raw
 * bytes, plus the session that owns it and a loading marker. The uploader fills these through the
 * setters, and getHeader and getBytesWithHeader turn them into bytes by calling
 * FontFile.buildFontData. Data that already starts with the "dalviVik" marker is treated as
 * carrying its own 256-byte header. applyHeaderMode rewrites that header in place.
 */
package com.dalvivik.pma.util;

import java.io.ByteArrayOutputStream;

import com.dalvivik.pma.event.PrinterSession;

/**
 * Class containing methods to hold and control a firmware flash image file.
 */
public class FlashImage extends FontFile {

    private String          name            = "";
    /**
     * A code of -1 means no code has been set.
     */
    private long            code            = -1;
    private long            address         = 0;
    private long            size            = 0;
    private byte            data[]          = null;
    private PrinterSession  owner           = null;
    private boolean         loading         = false;
    /**
     * The header mode byte passed to buildFontData. It stays 'A' unless the four-argument
     * constructor supplies another.
     */
    private byte            mode            = (byte)'A';
    private boolean			flag			= false;

    //=========================================================================

    /** Default constructor */
    public FlashImage() {
    }

    /** Constructor */
    public FlashImage(String name, String code, byte data[], byte mode) {
        this.name = name;
        this.mode = mode;
        this.setCodeFromString(code);
        this.setData(data);
    }

    //=========================================================================

    public boolean hasDalvivikHeader() {
        // Requires at least 256 bytes, enough for a full header, and requires the data to begin
        // with the marker's ASCII bytes.
        if (data == null || data.length < 256)
            return false;
        for (int i = 0; i < "dalviVik".length(); i++)
            if (data[i] != "dalviVik".charAt(i))
                return false;
        return true;
    }

    /** Get the header bytes */
    public byte[] getHeader() {
        return FontFile.buildFontData(data, name, mode, code, flag);
    }

    /** Get byte array with the header attached */
    public byte[] getBytesWithHeader() {
        try {
            ByteArrayOutputStream out = null;
            // Data with the marker is copied as it is. Otherwise a built header is placed first.
            // The size only sets the buffer's starting capacity.
            if (hasDalvivikHeader()) {
                out = new ByteArrayOutputStream((int)size);
            } else {
                out = new ByteArrayOutputStream((int)(256 + size));
                out.write(getHeader());
            }
            out.write(data);
            return out.toByteArray();
        } catch (Exception exception) {
            System.out.println(exception);
            return null;
        }
    }

    //=========================================================================

    public void setData(byte data[]) {
        this.data = data;
        // A null array leaves the previous size unchanged.
        if (this.data != null)
            this.size = data.length;
    }

    public byte[] getData() {
        return data;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
    
    public void setFlagCode(long flagcode) {
    	// Only the value 1 sets the flag. For example, parsing "00000001" gives true, while
    	// "00000002" gives false.
    	if (flagcode == 1) {
    		flag = true;
    	}
    	else {
    		flag = false;
    	}
    }
    
    public boolean isFlag() {
    	return flag;
    }
    
    public void setFlag(boolean flag) {
    	this.flag = flag;
    }
    

    public void setCode(long code) {
        this.code = code;
    }

    public void setCodeFromString(String codeString) {
        // Packs the first four characters big-endian, so "ABCD" gives 0x41424344. The string must
        // have at least four characters.
        code =  (codeString.charAt(0) & 0xFF) << 24;
        code |= (codeString.charAt(1) & 0xFF) << 16;
        code |= (codeString.charAt(2) & 0xFF) << 8;
        code |= (codeString.charAt(3) & 0xFF) << 0;
    }

    public long getCode() {
        return code;
    }

    public void setAddress(long address) {
        this.address = address;
    }

    public long getAddress() {
        return address;
    }

    public void setSizeIfUnloaded(long size) {
        // A size reported from outside never overrides the length of data that is already loaded.
        if (this.data == null)
            this.size = size;
    }

    public long getSize() {
        return size;
    }

    public void setOwner(PrinterSession owner) {
        this.owner = owner;
    }

    public PrinterSession getOwner() {
        return owner;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public String toString() {
        String out = name + ", ";
        // Produces text such as "NAME, 4096 bytes, data loaded.", or "loading..." while loading is
        // set.
        return out + size + " bytes, " + (loading ? "loading..." :
            "data " + (data == null ? "not " : "") + "loaded.");
    }

    //=========================================================================

    /**
     * Rewrites the 256 byte header at the start of the data in place.
     * 'mode' parameter can be set to one of the following:
     * <pre>
     *           0  leave the header as it is
     *           1  rebuild the header with the flag cleared, if it is set
     *           2  rebuild the header with the flag set, if it is not set
     * </pre>
     * @param mode header option
     */
    public void applyHeaderMode(int mode) {
        byte noStrip[] = new byte[0];

        // For modes 1 and 2, data must hold at least 256 bytes, or allocating strip fails.
        if (mode == 0)
            return;

        byte strip[] = new byte[data.length - 256];
        // The header is rebuilt only when the flag state differs from what was asked. The payload
        // after byte 256 is passed to buildFontData and left unchanged, and only the first 256
        // bytes are overwritten.
        if (mode == 2 && !FontFile.isFlagSet(data)) {
            // Copy out the font data only
            System.arraycopy(data, 256, strip, 0, data.length - 256);
            // The mode field (this.mode) is used here, not the method argument, which shadows it.
            byte header[] = buildFontData(strip, name, this.mode, code, true);
            System.arraycopy(header, 0, data, 0, 256);
        }
        else if (mode == 1 && FontFile.isFlagSet(data)) {
            // Copy out the font data only
            System.arraycopy(data, 256, strip, 0, data.length - 256);
            byte header[] = buildFontData(strip, name, this.mode, code, false);
            System.arraycopy(header, 0, data, 0, 256);
        }
    }
}

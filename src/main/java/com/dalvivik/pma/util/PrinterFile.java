package com.dalvivik.pma.util;

import com.dalvivik.pma.device.Printer;

import java.io.ByteArrayOutputStream;

public class PrinterFile extends FlashFile {
	
	private String	name = "";
	private long	property = -1,
					checksum = 0,
					length = 0;
	
	private byte[]	data = null;

	private Printer	printer = null;
	
	private boolean isLoading	= false;
    private byte    hardwareType = 65;
    private boolean useEFC      = false;

	
	public PrinterFile () { }

	
	public PrinterFile (String name, String property, byte[] data, byte hardwareType) {
		this.name = name;
        this.hardwareType = hardwareType;
        
		setProperty (property);
		setData (data);
	}
	
	
    /**
     * A file counts as already headed only if it is at least 256 bytes and starts with the marker
     * text. That 256-byte header is what getDownloadData and changeFileDestination rely on.
     */
    public boolean hasHeader() {
        if ((data == null) || (data.length < 256))
            return false;
        else {
            for (int i = 0; i < "dalviVik".length(); i++)
                if (data[i] != "dalviVik".charAt(i))
                    return false;
            return true;
        }
    }
    
    
    /**
     * Returns the complete header for this file.
     */
    public byte[] getHeader() {
        return getHeader (data, name, hardwareType, property, useEFC);
    }
    
    
	/**
	 * Returns the chunk of data that will actually be sent to the printer to load the
     * file. This includes the header data if the header is not already part of the data
     * for this file.
	 */
	public byte[] getDownloadData () {
		try {
			ByteArrayOutputStream baos = null;
            // The header is prepended only when it is absent, so data that is already headed is
            // never headed twice. The capacities are just sizing hints.
            if (hasHeader ())
                baos = new ByteArrayOutputStream ((int) length);
            else {
                baos = new ByteArrayOutputStream ((int) (256 + length));
                baos.write (getHeader ());
            }
            baos.write (data);
			return baos.toByteArray ();
		} catch (Exception e) {
			System.out.println(e);
			return null;
		}
	}
		

	public void setData (byte[] d) {
		data = d;
		// length follows the data array. setLength has effect only while data is null.
		if (data != null)
			length = data.length;
	}
	
	public byte[] getData () {
		return data;
	}
	
	public void setName (String n) {
		name = n;
	}
	
	public String getName () {
		return name;
	}
	
	public void setLocation (long loc) {
        // Location 1 means the file goes to EFC. Any other value clears the flag.
        if (loc == 1)
            useEFC = true;
        else
            useEFC = false;
	}
    
    public boolean isDestinedForEFC() {
        return useEFC;
    }
    
    public void setEFC(boolean b) {
        useEFC = b;
    }
	
	public void setProperty (long p) {
		property = p;
	}
	
	public void setProperty (String s) {
		// Only the low byte of each of the first four chars is kept, packed big-endian. The string
		// must have at least 4 chars.
		property = (s.charAt(0) & 0x0000000ff) << 24;
		property |= (long) ((s.charAt(1) & 0x0000000ff) << 16);
		property |= (long) ((s.charAt(2) & 0x0000000ff) << 8);
		property |= (long) ((s.charAt(3) & 0x0000000ff) << 0);
	}
	
	public long getProperty () {
		return property;
	}
	
	public void setChecksum (long c) {
		checksum = c;
	}
	
	public long getChecksum () {
		return checksum;
	}
	
	public void setLength (long l) {
		if (data == null)
			length = l;
	}
	
	public long getLength () {
		return length;
	}
	
	public void setPrinter (Printer p) {
		printer = p;
	}
	
	public Printer getPrinter ()  {
		return printer;
	}

	public void setLoading (boolean b) {
		isLoading = b;
	}
	
	
	@Override
	public String toString () {
		String result = name + ", ";
		
		result += length + " bytes, " + (isLoading ? "loading..." : "data " + (data == null ? "not " : "") + "loaded.");
		
		return result;
	}

    
    /**
     * Changes the destination of the file (0 = unchanged, 1 = flash, 2 = EFC).
     * Based on the destination, this file will be modified with appropriate header
     * information.
     */
    public void changeFileDestination (int dest) {
        byte[]  newHeader = new byte[0];
        
        // This assumes data already carries a 256-byte header and is at least that long. The body
        // is copied out, a header for the target is rebuilt from it, and only the first 256 bytes
        // are overwritten in place.
        if (dest != 0) {
            // valid destination chosen. convert the needed file
            // get the data in the file + header
            byte[] noHeader = new byte[data.length - 256];
            // A file already at the requested destination is left as it is.
            if ((dest == 2) && !FlashFile.isFileDestEFC(data)) {
                // FLT to EFC
                System.arraycopy(data, 256, noHeader, 0, data.length - 256);
                newHeader = getHeader(noHeader, name, hardwareType, property, true);
                
                // now overwrite the new header
                System.arraycopy(newHeader, 0, data, 0, 256);
            } else if ((dest == 1) && FlashFile.isFileDestEFC(data)) {
                // EFC to FLT
                System.arraycopy(data, 256, noHeader, 0, data.length - 256);
                newHeader = getHeader(noHeader, name, hardwareType, property, false);
                
                // now overwrite the new header
                System.arraycopy(newHeader, 0, data, 0, 256);
            }
        }
    }
    
	
}

/*
 * Holds one flash file's name, signature, offset, size, compression flag and data, and turns it
 * into bytes with a 256-byte header made by the parent's buildFontData. setData keeps size equal
 * to the data length, while setSize applies only while no data is loaded, so a size taken from a
 * printer listing survives only for files without content. toBytes skips the header when the data
 * already starts with the marker string, and convertHeader rewrites the header in place.
 */
package com.dalvivik.pma.util;

import java.io.ByteArrayOutputStream;

import com.dalvivik.pma.pdb.PrinterConnection;

////////////////////////////////////////////////////////////////
//
//	Title			:	FirmwareImage
//	Description	:	Contains flash file definition & data
//
////////////////////////////////////////////////////////////////

public class FirmwareImage extends PrinterFontFile
{
	private String name = "";
	/**
	 * -1 marks a signature that was never set.
	 */
	private long signature = -1;
	private long offset = 0;
	private long size = 0;

	private byte[] data = null;

	// Who's using this object?
	private PrinterConnection owner = null;

	// indicates if data is currently being loaded from a printer
	private boolean loading = false;

	private byte type = 65;

	private boolean compressed = false;

	
	
	public FirmwareImage()
	{
	}


	public FirmwareImage(String name, String sig_str, byte[] data, byte type)
	{
		this.name = name;
		this.type = type;
		this.setSignatureText(sig_str);
		this.setData(data);
	}


	public boolean hasMagic()
	{
		// Data shorter than 256 bytes cannot hold a full header, so it never counts as carrying
		// the marker.
		if (data == null || data.length < 256) {
			return(false);
		}
		for(int i=0; i < "dalviVik".length(); i++) {
			if(data[i] != "dalviVik".charAt(i)) {
				return(false);
			}
		}
		return(true);
	}


	// Build & return a header for the current data
	public byte[] buildHeader()
	{
		return (super.buildFontData(data, name, type, signature, compressed));
	}


	public byte[] toBytes()
	{
		try {
			ByteArrayOutputStream baos = null;
			if (hasMagic()) {
				// The data already carries its own header, so it is written unchanged; the
				// capacity is only an initial buffer hint.
				baos = new ByteArrayOutputStream((int)size);
			} else {
				// Without the marker, a freshly built header is written ahead of the data.
				baos = (new ByteArrayOutputStream((int)(256+size)));
				baos.write(buildHeader());
			}
			baos.write(data);
			return(baos.toByteArray());

		} catch (Exception e) {
			System.out.println(""+e);
			return (null);
		}
	}


	public void setData(byte[] data)
	{
		this.data = data;
		if (this.data != null) {
			this.size = this.data.length;
		}
	}


	public byte[] getData()
	{
		return(data);
	}


	public void setName(String name)
	{
		this.name = name;
	}


	public String getName()
	{
		return(name);
	}


	public void setCompressionCode(long code)
	{
		// Only code 1 means compressed; any other value clears the flag.
		if (code == 1) {
			this.compressed = true;
		} else {
			this.compressed = false;
		}
	}


	public boolean isCompressed()
	{
		return(this.compressed);
	}


	public void setCompressed(boolean isCompressed)
	{
		this.compressed = isCompressed;
	}


	public void setSignature(long signature)
	{
		this.signature = signature;
	}


	public void setSignatureText(String sig_str)
	{
		// Packs the low 8 bits of the first four characters, first one highest, so "ABCD" gives
		// 0x41424344; the string needs at least four characters.
		this.signature = (sig_str.charAt(0) & 0xff) << 24;
		this.signature |= (sig_str.charAt(1) & 0xff) << 16;
		this.signature |= (sig_str.charAt(2) & 0xff) << 8;
		this.signature |= (sig_str.charAt(3) & 0xff) << 0;
	}


	public long getSignature()
	{
		return(this.signature);
	}


	public void setOffset(long offset)
	{
		this.offset = offset;
	}


	public long getOffset()
	{
		return(this.offset);
	}


	// Sets file size field; if data is loaded, its size has priority
	public void setSize(long size)
	{
		// Once data is loaded, its length decides the size.
		if (this.data ==null) {
			this.size = size;
		}
	}


	public long getSize()
	{
		return(this.size);
	}


	public void setOwner(PrinterConnection owner)
	{
		this.owner = owner;
	}


	public PrinterConnection getOwner()
	{
		return(this.owner);
	}


	public void setLoading(boolean mode)
	{
		this.loading=mode;
	}


	public String toString()
	{
		String str = name + ", ";
		str += size + " bytes, ";
		// While the loading flag is set, the text shows "loading..." whether or not data is
		// present.
		str += (loading ? "loading..." : ("data " + ((data == null) ? "not " : "") + "loaded."));
		return(str);
	}


	// Rebuild the header to indicate either
	// compressed (2) or uncompressed (1) data.
	public void convertHeader(int type)
	{
		byte[] inBuf = new byte[0];
		// Data must be non-null and at least 256 bytes, because everything after the first 256
		// bytes is treated as payload.
		byte[] outBuf = new byte[data.length - 256];

		switch (type) {
			case 2:
				// Rewrites only when the flag disagrees with the request, so repeating a
				// conversion changes nothing; the payload goes into the new header build, and its
				// first 256 bytes overwrite the old header.
				if (!PrinterFontFile.hasSpecialFlag(data)) {
					System.arraycopy(data, 256, outBuf, 0, data.length-256);
					System.arraycopy(buildFontData(outBuf, name, this.type, signature, true),0,
						data, 0, 256);
				}
			break;
			case 1:
				if (PrinterFontFile.hasSpecialFlag(data)) {
					System.arraycopy(data, 256, outBuf, 0, data.length-256);
					System.arraycopy(buildFontData(outBuf, name, this.type, signature, false),0,
						data, 0, 256);
				}
			break;
		}
	}

}

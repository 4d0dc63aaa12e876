package com.dalvivik.pma.util;

import com.dalvivik.pma.pdb.PrinterConnection;

import java.io.ByteArrayOutputStream;

/**
 * A wrapper for a File Data Bundle Block.
 */
public class FileDataBlock  extends BundleReader {

  private String name = "";
  private long fileId = -1L;
  private long checksum = 0;
  private long length = 0;
  private byte[] data = null;
  private PrinterConnection owner = null;
  private boolean loading = false;
  private byte type = 65;

  /**
   * Create a block.
   */
  public FileDataBlock() { /* empty */ }

  /**
   * Create a block holding the given data.
   * @param fileName name that refers to the data.
   * @param id not used.
   * @param data the data bytes.
   * @param dataType type of file data block
   */
  public FileDataBlock(String fileName, String id, byte[] data, byte dataType) {
    this.data = data;
    this.name = fileName;
    this.type = dataType;
  }

  /**
   * returns the bytes created from the encoding of the header object only.
   */
  public byte[] encodeHeader () {
  	// Passes data, name, type and fileId to the codec; the checksum and length fields are not part
  	// of the header.
  	return(super.buildFile(data, name, type, fileId));
  }

  /**
   * returns the encoded header followed by the data bytes.
   */
  public byte[] toBytes() {
    try {
      // The size is only an initial capacity: 256 bytes of header room plus the data length. Fails
      // and returns null if data is null.
      ByteArrayOutputStream baos = new ByteArrayOutputStream( (int)(256 + length) );
      baos.write( encodeHeader() );
  		baos.write (data);
  		return (baos.toByteArray());
    } catch (Exception e){
      System.out.println( e );
    } //end try-catch
    return null;
  } //end toBytes


  /**
   * Set the data byte array.
   */
  public void setData( byte[] data ) {
    // Length follows the data here; with null data the old length stays.
    this.data = data;
    if (this.data != null) {
      this.length = this.data.length;
    } //end if
  } //end setData

  /**
   * Get the data byte array.
   */
  public byte[] getData() {
    return this.data;    
  } //end getData

  /**
   * Set the name that refers to the data.
   */
  public void setName(String name) {  this.name = name; }
  /**
   * Get the name that refers to the data.
   */
  public String getName() { return name; }

  /**
   * Set the fileId of the block
   */
  public void setFileId(long fileId) {  this.fileId = fileId; }

  /**
   * Set the fileId from the low bytes of the first four characters of the text.
   */
  public void setFileIdText(String fId) {  
    // Only the low byte of each of the first four characters is used. For "ABCD" this gives
    // 0x41424344. Fewer than four characters throws.
    this.fileId = (fId.charAt(0) & 0xff) << 24;
    this.fileId |= (fId.charAt(1) & 0xff) << 16;
    this.fileId |= (fId.charAt(2) & 0xff) << 8;
    this.fileId |= (fId.charAt(3) & 0xff) << 0; 
  }

  
  /**
   * Get the file ID.
   */
  public long getFileId() { return fileId; }

  /**
   * Set the checksum of the block
   */
  public void setChecksum(long checksum) {  this.checksum = checksum; }
  /**
   * Get the checksum of the block.
   */
  public long getChecksum() { return checksum; }

  /**
   * Set the length of the data within the block.
   */
  public void setLength(long length) {
    // Once data is present, its array length wins and this call is ignored.
    if (this.data == null) {
      this.length = length;
    } //end if
  } //end setLength

  /**
   * Get the length of the data within the block.
   */
  public long getLength() { return length; }

  /**
   * Set the connection to printer as owner.
   */
  public void setOwner(PrinterConnection pc) { this.owner = pc; }
  /**
   * Get the printer connection object.
   */
  public PrinterConnection getOwner() { return owner; }

  /**
   * Set a flag indicating that the block is not yet fully loaded.
   */
  public void setLoading(boolean loading) { this.loading = loading; }

  /**
   * Creates a string with properties of this bundle block.
   * @return a string representation of this bundle block.
   */
  public String toString() {
    String rep = name + ", ";
    rep += length + " bytes, ";
    rep += (loading ? "loading..." : "data " + ((data == null) ? "not " : "") + "loaded.");
    return rep;
  } // end toString
	
} // end class FileDataBlock

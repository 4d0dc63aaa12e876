/*
 * Stateless static helpers that share no data, so each call stands alone. They convert a host name
 * to and from an IPv4 address packed into a long, write a big-endian int into a byte array, read
 * and write JDOM attributes with fallbacks, check a dotted address, deep-copy an object through
 * serialization, and detect, write and extract zip entries. Each add overload that takes a default
 * writes nothing when the value equals that default. The matching get overload returns its default
 * when the element is null, the attribute is absent or its text will not convert, so a reader
 * passing the same default gets the value back.
 */
package com.dalvivik.pma.util;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class PpmUtils {

//------------------------------------------------------------------------------

  public static void pause(long delay) {
    // An interrupt is printed and swallowed, so the method returns early. Because Thread.sleep
    // clears the interrupt flag when it throws, callers cannot see that it happened.
    try {
      Thread.sleep(delay);
    }
    catch (InterruptedException e) {
      System.out.println(e);
    }
  }

//------------------------------------------------------------------------------

  public static long getIp(String host) {
    long result = 0;
    byte[] buffer = null;
    InetAddress address;

    try {
      address = InetAddress.getByName(host);
    }
    catch (UnknownHostException ex) {
      address = null;
    }
    if (address == null) return 0;

    buffer = address.getAddress();
    // Masking with 0xff turns each signed byte back into its unsigned value from 0 to 255 before
    // shifting.
    result += ((buffer[0] & 0xff) << 24);
    result += ((buffer[1] & 0xff) << 16);
    result += ((buffer[2] & 0xff)<<  8);
    result += ((buffer[3] & 0xff) << 0);

    return result;

  }

//------------------------------------------------------------------------------

  public static String getIp(long address) {
    return new StringBuffer(String.valueOf(((address >> 24) & 0xFF)))
    .append(".")
    .append(String.valueOf(((address >> 16) & 0xFF)))
    .append(".")
    .append(String.valueOf(((address >> 8) & 0xFF)))
    .append(".")
    .append(String.valueOf(( (address) & 0xFF)))
    .toString();
  }

//------------------------------------------------------------------------------

  public static void forceJava2() {
    // On a runtime reporting version 1.0.x or 1.1.x, it shows an error window, blocks this thread
    // for 15 seconds and exits with status 1. On any other version it returns at once.
    String VERSION = System.getProperty("java.version");
    if (VERSION.startsWith("1.0.") || VERSION.startsWith("1.1.")) {
      Frame f = new Frame("JRE Version Error");
      f.add(new TextArea("Fatal Error: This product is not compatible with a Java Runtime (JRE) version\n"
      + "earlier than 1.2\n\n" + "Exiting in 15 seconds."));
      f.pack();
      Dimension d1 = f.getSize();
      Dimension d2 = Toolkit.getDefaultToolkit().getScreenSize();
      // Centers the packed window on the screen using half the difference between the screen size
      // and the window size.
      f.setLocation((d2.width - d1.width) / 2, (d2.height - d1.height) / 2);
      f.setVisible(true);
      try {
        Thread.sleep(15000);
      }
      catch (InterruptedException ie) {
      }
      System.exit(1);
    }
  }

//------------------------------------------------------------------------------

  /**
   *  This method will store an integer into a byte array starting with an index
   *
   */

  public static void writeInt(int anInt, int aByteIndex, byte[] aBuffer) {
    // The last of the four bytes must be a valid index, or nothing is written and no error is
    // raised. For example, index 2 in a 6-byte buffer fills bytes 2 to 5, but the same call on a
    // 5-byte buffer writes nothing.
    if ((aByteIndex + 3) < aBuffer.length) {
      aBuffer[aByteIndex + 0] = (byte) ((anInt >>> 24) & 0xFF);
      aBuffer[aByteIndex + 1] = (byte) ((anInt >>> 16) & 0xFF);
      aBuffer[aByteIndex + 2] = (byte) ((anInt >>>  8) & 0xFF);
      aBuffer[aByteIndex + 3] = (byte) ((anInt >>>  0) & 0xFF);
    }
  }

//------------------------------------------------------------------------------

  public static void addBooleanAttribute(Element ppmElem, String name, boolean value) {
    // Stores the value as the text "true" or "false".
    ppmElem.setAttribute(new Attribute(name, new Boolean(value).toString()));
  }

//------------------------------------------------------------------------------

  public static void addBooleanAttribute(Element ppmElem, String name, boolean value, boolean defVal) {
    // When the value equals the default, the method returns without touching the element, so any
    // attribute of that name already on it stays as it was.
    if (value == defVal) return;
    ppmElem.setAttribute(new Attribute(name, new Boolean(value).toString()));
  }

//------------------------------------------------------------------------------

  public static boolean getBooleanAttribute(Element elem, String name, boolean result) {
    // The third parameter is both the default and the result. It is replaced only when the
    // attribute exists and JDOM can convert its text to a boolean, and a conversion error is
    // silently ignored.
    if (elem == null) return result;
    Attribute rappAttr = elem.getAttribute(name);
    if (rappAttr != null) {
      try {
        result = rappAttr.getBooleanValue();
      }
      catch (DataConversionException ex) {
      }
    }
    return result;
  }

//------------------------------------------------------------------------------

  public static boolean getBooleanAttribute(Element elem, String name) {
  	// A missing attribute reads as false, the same as a stored "false".
  	return getBooleanAttribute(elem,name,false);
  }
//------------------------------------------------------------------------------
  public static void addIntAttribute(Element ppmElem, String name, int value) {
    ppmElem.setAttribute(new Attribute(name, String.valueOf(value)));
  }

//------------------------------------------------------------------------------

  public static void addIntAttribute(Element ppmElem, String name, int value, int defVal) {
    // Same rule as the boolean overload: when the value equals the default, nothing is written and
    // any existing attribute is left in place.
    if (value == defVal) return;
    ppmElem.setAttribute(new Attribute(name, String.valueOf(value)));
  }

//------------------------------------------------------------------------------

  public static int getIntAttribute(Element elem, String name,int result) {
    // For example, an attribute whose text is "abc" fails conversion, so the caller's default is
    // returned.
    if (elem == null) return result;
    Attribute rappAttr = elem.getAttribute(name);
    if (rappAttr != null) {
      try {
        result = rappAttr.getIntValue();
      }
      catch (DataConversionException ex) {
      }
    }
    return result;
  }

//------------------------------------------------------------------------------

  public static int getIntAttribute(Element elem, String name) {
  	// With a default of 0, a missing or unconvertible attribute cannot be told apart from a stored
  	// 0.
  	return getIntAttribute(elem,name,0);
  }
//------------------------------------------------------------------------------

  public static String getStringAttribute(Element elem, String name,String defValue) {
    // Unlike the boolean and int readers, no conversion happens: any attribute that is present
    // returns its raw text, and the default is used only for a null element or a missing
    // attribute.
    String result = defValue;
    if (elem == null) return result;
    Attribute attr = elem.getAttribute(name);
    if (attr != null) {
      result = attr.getValue();
    }
    return result;
  }

//------------------------------------------------------------------------------

  public static String getStringAttribute(Element elem, String name) {
  	return getStringAttribute(elem,name,"");
  }
//------------------------------------------------------------------------------
  // Debug and test --------------------------
  void showDocument(Document d) {
    // Prints the document as indented XML to standard output and ignores write errors. It is an
    // instance method, so it needs a PpmUtils object.
    try {
      new XMLOutputter("  ", true).output(d, System.out);
    }
    catch (IOException e) {
    }
  }

//------------------------------------------------------------------------------
  public static boolean checkInternetAddress(String str) {

  	String intAdd = "";
  	String delim = ".";
  	boolean ok = true;

  	// StringTokenizer skips empty parts between consecutive dots, so "1..2.3.4" yields four tokens
  	// and passes the count check.
  	StringTokenizer st = new StringTokenizer(str, delim);

  	// An address needs at least four dot-separated parts; more than four still passes. A
  	// non-numeric part makes the address invalid.
  	int n = st.countTokens();
  	if (n < 4) ok = false;

  	while (st.hasMoreTokens()) {
      intAdd = st.nextToken();
  		int num;
  		try {
  			num = Integer.parseInt(intAdd);
  		}
  		catch (NumberFormatException e) {
  			return false;
  		}
  		// Integer.parseInt accepts a leading minus sign, so a part such as "-1" fails here rather
  		// than in the parse.
  		if ((num < 0) || (num > 255)) ok = false;
  	}

  	return ok;
  }

  /**
   * Writes the object graph to an in-memory stream and reads it back, producing new copies of
   * every reachable object. Everything reachable must be Serializable. Any failure prints the
   * message and returns null, and the caller must cast the result.
   */
  public static Object deepClone( Object obj ) {
    try{
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      (new ObjectOutputStream( baos )).writeObject( obj );

      ByteArrayInputStream  bais = new ByteArrayInputStream( baos.toByteArray() );
      return (new ObjectInputStream( bais )).readObject();
    } catch(Exception e){
      System.out.println("Exception : " + e.getMessage());
      return null;
    }
  }
  
  /**
   * Returns true only when the file opens as a zip archive with at least one entry. An empty
   * archive, a missing file or any open error gives false.
   */
  public static boolean isZipFile(File file)
  {
     boolean isZipped;
  
     try
     {
         // see if we can load the file as a zip 
         ZipFile zippy = new ZipFile(file);
         // see if we got anything 
         isZipped = (zippy.size() > 0);
     }
     catch(Exception e)
     {
         //if here, it probably wasn't a zip 
         isZipped = false;
     }
  
     return isZipped;
  }  
  
  /**
   * Writes blobIn as one entry named saveAsName into an already open stream. Neither stream is
   * closed here, so the caller owns both. The compression level is set on the whole stream, so it
   * also applies to later entries. An IOException is only printed, and the method returns
   * normally.
   */
  public static void saveToZipFile(ZipOutputStream out, InputStream blobIn, String saveAsName)
  {
  	String entryName = saveAsName;

  	byte[] buf = new byte[18024];
  	int len;

  	try 
  	{
  		// Add ZIP entry to output stream.
  		out.setLevel(Deflater.DEFAULT_COMPRESSION);
  		out.putNextEntry( new ZipEntry(entryName) );
  		// Transfer the data to the zip file
  		while ((len = blobIn.read(buf)) > 0) {
  			out.write(buf, 0, len);
  		}

  		// Complete the entry
  		out.closeEntry();
  	} 
  	catch (IOException e) 
  	{
  		e.printStackTrace();
  	}
  }  
   
  /**
   * Scans the entries in order for an exact, case-sensitive name match. On a match it copies that
   * entry into a TempFile; with no match it returns null. Exceptions are swallowed.
   */
  public static TempFile getFileFromZip(ZipFile in_file, String zipEntryName) {
    TempFile tempFile = null;
    boolean exists = false;
    BufferedOutputStream bos = null;
    BufferedInputStream bis = null;

    try {
      
      Enumeration e = in_file.entries(); 
      ZipEntry entry = null;
      while (e.hasMoreElements()) {
        entry = (ZipEntry) e.nextElement();
      
        if (entry.getName().equals(zipEntryName)) {
          exists = true;
          break;
        }
      }
      
      // The entry variable is the matched one only when exists is true; otherwise it holds the
      // last entry scanned, or null.
      if (exists) {
        bis = new BufferedInputStream( in_file.getInputStream(entry) );
       	tempFile = TempFiles.createTempFile("uc_file");
       	bos = new BufferedOutputStream( new FileOutputStream(tempFile) );
       	TempFiles.copyStream(bis, bos);
       	bos.flush();
        bis.close();
       }       
    }
    catch (Exception ex) {
    }
    finally {
    	   // Closes the output stream whether or not the copy finished.
    	   try { if (bos != null) bos.close(); } catch (Exception ex1) {}
    	   bos = null;
    	  
    	   if (!exists && (tempFile != null)) {
    	   	 tempFile.delete();
    	  	 tempFile = null;
    	   }
       } 

    return tempFile;
  }

  /**
   * Uses the same exact-name lookup, but copies through a 2048-byte buffer into a plain temporary
   * file. File.createTempFile with a null suffix uses ".tmp", and the file is set to be deleted
   * when the JVM exits. A missing entry or any exception returns null.
   */
  public static File getFileFromZip_Old(ZipFile in_file, String zipEntryName) {

    try {
      
      Enumeration e = in_file.entries(); 
      ZipEntry entry = null;
      boolean exists = false;
      while (e.hasMoreElements()) {
        entry = (ZipEntry) e.nextElement();
      
        if (entry.getName().equals(zipEntryName)) {
          exists = true;
          break;
        }
      }
      
      if (exists) {
        BufferedInputStream bis = null;
        bis = new BufferedInputStream( in_file.getInputStream(entry) );
       	File f = File.createTempFile("uc_file",null);
        f.deleteOnExit();
       	FileOutputStream  fos = new FileOutputStream(f);
       	BufferedOutputStream bos = new BufferedOutputStream(fos, 2048);
       	int bufSize = 2048;
       	byte[] buf = new byte[bufSize];
       	int count = 0;
       	while ((count = bis.read(buf, 0, bufSize)) != -1) {
       	   bos.write(buf, 0, count);
       	}
       	bos.flush();
       	bos.close(); bos = null;
        bis.close(); bis = null;
        return f;
       }
       else {
        return null; 
       }
    }
    catch (Exception ex) {
      return null;
    }
  }

  
}

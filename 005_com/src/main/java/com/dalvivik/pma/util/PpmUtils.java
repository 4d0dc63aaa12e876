/*
 * Static helpers used across the program: conversion between dotted IPv4 strings and packed long
 * values, a JRE version gate, JDOM attribute reading and writing with defaults, a deep copy
 * through serialization, and writing and extracting zip entries through temporary files. The add
 * methods that take a default write nothing when the value equals that default. The matching get
 * methods return that default when the element or attribute is absent or cannot be parsed, so a
 * pair called with the same default round-trips. The class has no fields, so its methods share no
 * state.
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
	
	/**
	 * Interruption is printed and ignored, so the sleep can end early without the caller being
	 * told.
	 */
	public static void pause(long mSecs) {
	  try { Thread.sleep(mSecs); }
	  catch (InterruptedException ex) { System.out.println(ex); }
	}

	/*****************************************************************************
	 * Convert ip address string to network long
	 *
	 * @param host String ip address
	 * @return network long ip address
	 * @see #getIp(long)
	 *****************************************************************************/
	public static long getIp(String host)
	{
	  long ip = 0;

	  byte[] address = null;
	  // Given ip address (nnn.nnn.nnn.nnn) convert to network long
	  try
	  {
	    // When host is a name rather than a literal address, this may do a DNS lookup.
	    address = InetAddress.getByName(host).getAddress();
	  }
	  catch (UnknownHostException e)
	  {
	     return(0);
	  }
	  ip += (address[0] & 0xFF) << 24;
	  ip += (address[1] & 0xFF) << 16;
	  ip += (address[2] & 0xFF) << 8;
	  ip += (address[3] & 0xFF) << 0;

	  return (ip);
	}

	/*****************************************************************************
	 * Convert ip address (network long) to formatted ip string
	 *
	 * @param address network long ip address
	 * @return formatted ip address String
	 * @see #getIp(String)
	 *****************************************************************************/
	public static String getIp(long address)
	{
	  return (String.valueOf(address >> 24 & 0xFF) + "." +
	      String.valueOf(address >> 16 & 0xFF) + "." +
	      String.valueOf(address >> 8 & 0xFF) + "." +
	      String.valueOf(address >> 0 & 0xFF));
	}

	
	/**************************************************************************************
	 * Called by applications to determine if Java2 is the default, and if not exit.
	 **************************************************************************************/
	public static void forceJava2() {
	  String sJreVersion = System.getProperty("java.version");
	  // Only version strings starting with 1.0. or 1.1. trigger the exit; any other value passes.
	  if (sJreVersion.startsWith("1.0.") || sJreVersion.startsWith("1.1.")) {
	    Frame jtxtErrorFrame = new Frame("JRE Version Error");
	    jtxtErrorFrame.add(new TextArea("Fatal Error: This product is not compatible with a Java Runtime " +
	                                    "(JRE) version\nearlier than 1.2\n\n" +
	                                    "Exiting in 15 seconds.")
	                       );
	    jtxtErrorFrame.pack();
	    Dimension windowSize = jtxtErrorFrame.getSize();
	    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    // Centres the packed frame on the screen using the difference between screen and window
	    // sizes.
	    jtxtErrorFrame.setLocation( (screenSize.width - windowSize.width) / 2,
	                               (screenSize.height - windowSize.height) / 2);
	    jtxtErrorFrame.setVisible(true);

	    // Blocks the calling thread for 15 seconds so the message can be read, then ends the JVM
	    // with status 1.
	    try { Thread.sleep(15000); } catch (InterruptedException e) {}
	    System.exit(1);
	  }
	}
	
	public static void writeInt(int value, int offset, byte buffer[]) {
		// Writes only when all four bytes fit, otherwise does nothing; with length 8, offset 4
		// writes bytes 4 to 7 and offset 5 writes nothing.
		if ((offset+3)<buffer.length) {
			// Big-endian order: the most significant byte goes at offset.
			buffer[offset+0] = (byte)((value >>> 24) & 0xFF);
	    buffer[offset+1] = (byte)((value >>> 16) & 0xFF);
	    buffer[offset+2] = (byte)((value >>>  8) & 0xFF);
	    buffer[offset+3] = (byte)((value >>>  0) & 0xFF);		
		}
	}	
	
	
	public static void addBooleanAttribute(Element e, String attrName, boolean value) {
	 // Stores the value as the text "true" or "false".
	 e.setAttribute(new Attribute(attrName, new Boolean(value).toString()));		
	}
	
	public static void addBooleanAttribute(Element e, String attrName, boolean value, boolean defaultValue) {
		// Writes nothing when the value equals the default, relying on the reader to be given the
		// same default.
		if (value==defaultValue) {
			return;
		}
	 e.setAttribute(new Attribute(attrName, new Boolean(value).toString()));		
	}
	
	public static boolean getBooleanAttribute(Element e, String attrName, boolean defaultValue) {
		// Returns the default for a null element, a missing attribute, or a value JDOM cannot
		// convert to boolean.
		boolean b = defaultValue;
		if (e==null) {
			return b;
		}
		Attribute a = e.getAttribute(attrName);
	  if (a!=null) {
	  	try {
				b = a.getBooleanValue();
			} catch (DataConversionException ex) {}
	  }
	  return b;
	}
	
	public static boolean getBooleanAttribute(Element e, String attrName) {
		// Uses false as the default.
		return getBooleanAttribute(e, attrName, false);
	}		
	
	
	public static void addIntAttribute(Element e, String attrName, int value) {
	  e.setAttribute(new Attribute(attrName, String.valueOf(value)));		
	}
	
	public static void addIntAttribute(Element e, String attrName, int value, int defaultValue) {
	  // Writes nothing when the value equals the default, so readers must pass the same default to
	  // get it back.
	  if (value==defaultValue) {
	  	return;
	  }
	  e.setAttribute(new Attribute(attrName, String.valueOf(value)));		
	}	
	
	public static int getIntAttribute(Element e, String attrName, int defaultValue) {
		// Returns the default for a null element, a missing attribute, or non-numeric text such as
		// "abc".
		int i = defaultValue;
		if (e==null) {
			return i;
		}
		Attribute a = e.getAttribute(attrName);
	  if (a!=null) {
	  	try {
				i = a.getIntValue();
			} catch (DataConversionException ex) {}
	  }	  
	  return i;
	}
	
	public static int getIntAttribute(Element e, String attrName) {
		// Uses 0 as the default.
		return getIntAttribute(e, attrName, 0);
	}		
	
	
	public static String getStringAttribute(Element e, String attrName, String defaultValue) {
		String s = defaultValue;
		if (e==null) {
			return s;
		}
		Attribute a = e.getAttribute(attrName);
	  // Any value that is present is returned unchanged, including an empty one; only a missing
	  // attribute or null element gives the default.
	  if (a!=null) {
			s = a.getValue();
	  }	  
	  return s;
	}
	
	public static String getStringAttribute(Element e, String attrName) {
		return getStringAttribute(e, attrName, "");
	}	
	
	  void showDocument(Document doc) {
	    try {
	      // Prints the document to standard output with two-space indentation and new lines;
	      // output errors are ignored.
	      XMLOutputter xmlOut = new XMLOutputter("  ", true);
	      xmlOut.output(doc, System.out);
	    } catch (IOException ex) {
	    }
	  }	

	/*********************************************************************
	 * Check if internet address is between 0.0.0.0 and 255.255.255.255
	 *
	 * @param checkAddr to be checked
	 * @return true if valid, false if not
	 ********************************************************************/
	public static boolean checkInternetAddress(String checkAddr)
	{
	  final String SEPARATOR = ".";
	  boolean bIsPass = true;

	  // The parts of a valid internet address should be integers between
	  // 0 and 255.
	  StringTokenizer st = new StringTokenizer(checkAddr, SEPARATOR);
	  // Fewer than four parts fails at once; StringTokenizer drops empty tokens, so consecutive
	  // dots count as one separator.
	  if (st.countTokens() < 4)
	  {
	    bIsPass = false;
	  }

	  while (st.hasMoreTokens())
	  {
	    int nVal;
	    try
	    {
	      // A signed part such as "-1" parses and is then rejected by the range test.
	      nVal = Integer.parseInt(st.nextToken());
	    }
	    catch (NumberFormatException ex)
	    {
	      bIsPass = false;
	      // Keeps scanning after a non-numeric part; the result is already false.
	      continue;
	    }
	    if (nVal < 0 || nVal > 255)
	    {
	      bIsPass = false;
	    }
	  }
	  return (bIsPass);
	}
	
	public static Object deepClone(Object object) {
	  try {
	   // Writes the object graph to an in-memory buffer and reads it back, so every reachable
	   // object must be Serializable.
	   ByteArrayOutputStream baos = new ByteArrayOutputStream();
	   ObjectOutputStream oos = new ObjectOutputStream(baos);
	   oos.writeObject(object);
	   ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
	   ObjectInputStream ois = new ObjectInputStream(bais);
	   return ois.readObject();
	  }
	  catch (Exception e) {
	   // Any failure, such as a non-serializable member, is printed and gives null.
	   System.out.println("Exception : " + e.getMessage());
	   return null;
	  }
	}	
	
	public static boolean isZipFile(File fileToTest) {
		ZipFile zf = null;
		try {
			zf = new ZipFile(fileToTest);
			// True only when the file opens as a zip with at least one entry; an empty archive or
			// unreadable file gives false.
			if (zf.size()<=0) {
				return false;
			}
			return true;
		} catch (Exception eZf) {	}
		return false;
	}
	
  public static void saveToZipFile(ZipOutputStream zos, InputStream is, String fname) {
  	// Copies in 18024-byte chunks until read returns zero or -1.
  	byte b[] = new byte[18024];
  	try {
			// The level applies to entries written from this point on.
			zos.setLevel(Deflater.DEFAULT_COMPRESSION);
			// Starts one new entry named fname; zos stays open for further entries, so the caller
			// must finish and close it.
			zos.putNextEntry(new ZipEntry(fname));
			int nRead=0;
			while ((nRead = is.read(b))>0) {
				zos.write(b, 0, nRead);
			}
			zos.closeEntry();
		} catch (IOException ex) {
			// On an I/O error the trace is printed and the method returns without a status.
			ex.printStackTrace();
		}  	
  }
  
  
  public static DeletableFile getFileFromZip(ZipFile zipFile, String fileEntryName) {
  	DeletableFile df = null;
  	BufferedOutputStream bos = null;
  	boolean b = false;
		try {
			// loop through elements of zip file to get a hold of the filename.
			Enumeration e = zipFile.entries();
			ZipEntry tempEntry2 = null;
			boolean found = false;
			for(; e.hasMoreElements(); ) {
			  tempEntry2 = (ZipEntry) e.nextElement();
			  if(tempEntry2.getName().equals(fileEntryName)) {
			  	// we got the file in the zip file
			    found = true;
			    break;
			  }
			}
			// a boolean indicating if we found the filename in the zip file or not.
			if (found==true) {
   			BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(tempEntry2));
   			// The temporary file comes from TempFileUtils and is returned to the caller.
   			df = TempFileUtils.createTempFile("uc_file");
  			bos = new BufferedOutputStream(new FileOutputStream(df));	
  			TempFileUtils.copyStream(bis, bos);
        bos.flush();
        bis.close();
			}
		} catch (Exception eZf) {
		} finally {
			try {
				// Closes the output stream whether or not the copy succeeded.
				if (bos!=null) {
					bos.close();
				}
			} catch (Exception ex) {}
			bos = null;
			
			if (b==true && df!=null) {
				df.delete();
				df = null;
			}
		}

		// Null when the entry is not found or an exception occurs before the file is created.
		return df;
  }
  
  public static File getFileFromZip_Old(ZipFile zipFile, String fileEntryName) {
  	try {
  		// loop through elements of zip file to get a hold of the filename.
  		Enumeration e = zipFile.entries();
  		ZipEntry tempEntry2 = null;
  		boolean b = false;
  		for(; e.hasMoreElements(); ) {
  		  tempEntry2 = (ZipEntry) e.nextElement();
  		  if(tempEntry2.getName().equals(fileEntryName)) {
  		  	// we got the file in the zip file
  		    b = true;
  		    break;
  		  }
  		}
  		// a boolean indicating if we found the filename in the zip file or not.
  		if (b==true) {
  			ZipEntry entry = tempEntry2;
  			InputStream is = null;
  			is = new BufferedInputStream(zipFile.getInputStream(entry));
  			// Uses the JDK's own temporary file; deleteOnExit removes it when the JVM exits
  			// normally.
  			File file = File.createTempFile("uc_file", null);
  			file.deleteOnExit();
  			FileOutputStream fos = new FileOutputStream(file);
  			BufferedOutputStream dest = new BufferedOutputStream(fos, 2048);
  			int count;
  			byte b2[] = new byte[2048];
  			// Copies in 2048-byte blocks until end of stream.
  			while ((count = is.read(b2, 0, 2048)) != -1)
  				dest.write(b2, 0, count);
  			dest.flush();
  			dest.close();
  			is.close();
  			return file;
  		}
  	} catch (Exception eZf) {
  	}
		// Null when the entry is missing or any exception occurs.
		return null;
  }  
  
}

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

/**
 * A collection of useful utility methods
 *
 */
public class PpmUtils {


	/** 
	 * Have the program "pause" for the given number of milliseconds */
	public static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException ie) {
		    System.out.println(ie); }
	}
	
	
	/**	
	 * Return an IP address string as a numeric value 
	 */
	public static long getIp(String host) {
		
		long val = 0;
		byte[] bytes = null;
		try {
			bytes = InetAddress.getByName(host).getAddress();
		} catch (UnknownHostException uhe) {
		    return 0;
		}
		
		val += (long) ( bytes[0] & 0x000000ff ) << 24;
		val += (long) (( bytes[1] & 0x000000ff ) << 16 );
		val += (long) (( bytes[2] & 0x000000ff ) << 8 );
		val += (long) (( bytes[3] & 0x000000ff ) << 0 );
		
		return val;
	}
	
	
	/** 
	 * Return an IP address (as a long) in the standard dotted-quad format */
	public static String getIp(long ip) {
		
		return String.valueOf((ip >> 24) & 255) + "." + 
					String.valueOf((ip >> 16) & 255) + "." +
					String.valueOf((ip >> 8) & 255) + "." +
					String.valueOf((ip >> 0) & 255);
	}
	
	
	/**
	 * Verifies that the installed version of JRE is not 1.0.x or 1.1.x.
	 */
	public static void forceJava2() {

		// get JRE version
		String jreVersion = System.getProperty("java.version");
		// Only JRE versions starting with "1.0." or "1.1." are refused. Any other version string
		// passes.
		if (jreVersion.startsWith("1.0.") || jreVersion.startsWith("1.1.")) {
			// fail
			Frame frame = new Frame("JRE Version Error");
			TextArea textArea = new TextArea(
				"Fatal Error: This product is not compatible with a Java Runtime (JRE) version\n" +
				"earlier than 1.2\n\n" +
				"Exiting in 15 seconds.");
			frame.add(textArea);
			frame.pack();
			//center the frame
			Dimension windowSize = frame.getSize();
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			frame.setLocation((screenSize.width - windowSize.width)/2,(screenSize.height - windowSize.height)/2); 
        	frame.setVisible(true);
			try {
				// The dialog stays up for 15 seconds before exit, and an interrupt only shortens
				// the wait.
				Thread.sleep(15000);
			} catch (InterruptedException e) {
			}
			System.exit(1);
		}
	}
	
	
	/**
	 * Writes a 32-bit integer into a byte buffer starting at the given index 
	 */
	public static void writeInt(int val, int off, byte[] buf) {
		// The write happens only when all four bytes fit. An offset too close to the end silently
		// writes nothing rather than throwing.
		if ((off + 3) < buf.length) {
			buf[off+0] = (byte) ((val >>> 24) & 255);
			buf[off+1] = (byte) ((val >>> 16) & 255);
			buf[off+2] = (byte) ((val >>> 8) & 255);
			buf[off+3] = (byte) ((val >>> 0) & 255);
		}		
	}
	
	
    /**
     * Adds a boolean attribute to an element
     */
    public static void addBooleanAttribute(Element element, String name, boolean value) {
        element.setAttribute(new Attribute(name, new Boolean(value).toString()));
    }
    
    
    /** 
     * Adds a boolean attribute to an element if its value differs from the default 
     */
    public static void addBooleanAttribute(Element element, String name, boolean value, boolean dft) {
        // Nothing is written when the value equals the default, so readers must pass the same
        // default to getBooleanAttribute to get the value back.
        if (value == dft) {
            // this attribute has the default value.  Don't bother storing it
            return;
        }
        element.setAttribute(new Attribute(name, new Boolean(value).toString()));
    }
    
    
	/**
	 * Gets a boolean attribute of an element.
	 * 
	 * <P>If no such attribute is found, the given default value will be returned.
	 */    
	public static boolean getBooleanAttribute(Element element, String name, boolean dft) {
		boolean value = dft;
		
		if (element == null)
			return value;
		Attribute attribute = element.getAttribute(name);
		if (attribute != null) {
			try {
				// A value that is not a valid boolean leaves the default in place instead of
				// failing.
				value = attribute.getBooleanValue();
			} catch (DataConversionException dce) {} 
		}
		return value;
	}
	
	
	/**
	 * Gets a boolean attribute of an element.
	 * 
	 * <P>If no such attribute is found, the value will be false.
	 */    
	public static boolean getBooleanAttribute(Element element, String name) {
        return getBooleanAttribute(element,name,false);
	}
	
	
    /**
     * Adds an int attribute to an element
     */
    public static void addIntAttribute(Element element, String name, int value) {
        element.setAttribute(new Attribute(name, String.valueOf(value)));
    }
    
    
    /** 
     * Adds an int attribute to an element if its value differs from the default 
     */
    public static void addIntAttribute(Element element, String name, int value, int dft) {
        // The default is omitted here as well, so getIntAttribute must be called with the same
        // default.
        if (value == dft) {
            // this attribute has the default value.  Don't bother storing it
            return;
        }
        element.setAttribute(new Attribute(name, String.valueOf(value)));
    }
    
    
	/**
	 * Gets an int attribute of an element.
	 * 
	 * <P>If no such attribute is found, the given default value will be returned.
	 */    
	public static int getIntAttribute(Element element, String name, int dft) {
		int value = dft;
		
		if (element == null)
			return value;
		Attribute attribute = element.getAttribute(name);
		if (attribute != null) {
			try {
				// A non-numeric value likewise falls back to the default.
				value = attribute.getIntValue();
			} catch (DataConversionException dce) {} 
		}
		return value;
	}
	
	
	/**
	 * Gets an int attribute of an element.
	 * 
	 * <P>If no such attribute is found, the value will be 0.
	 */    
	public static int getIntAttribute(Element element, String name) {
        return getIntAttribute(element,name,0);
	}
	
	
	/**
	 * Gets a String attribute of an element.
	 * 
	 * <P>If no such attribute is found, the given default value will be returned.
	 */    
	public static String getStringAttribute(Element element, String name, String dft) {
		String value = dft;
		
		if (element == null)
			return value;
		Attribute attribute = element.getAttribute(name);
		if (attribute != null) {
			value = attribute.getValue();
		}
		return value;
	}
	
	
	/**
	 * Gets a String attribute of an element.
	 * 
	 * <P>If no such attribute is found, the String value will be empty.
	 */    
	public static String getStringAttribute(Element element, String name) {
        return getStringAttribute(element,name,"");
	}
	
	
	/**
	 * Display the document in textual form to stdout (used for debugging only)
	 */
	void showDocument(Document doc) {
		try {
			XMLOutputter outputter = new XMLOutputter("  ", true);
			outputter.output(doc, System.out);
		} catch (IOException ioe) {
		}
	}
	
    /**
     * Check IP Address is valid
     */
	public static boolean checkInternetAddress(String ipAddr)
	{
		boolean validAddress = true;
		String delimiter = ".";
		StringTokenizer addressParser = new StringTokenizer(ipAddr.trim(), delimiter);
		int addrValue;
		String ipAddrSegment;
		
		// Should have four segments
		if (addressParser.countTokens() < 4){
			validAddress = false;
		}
		
		while ((validAddress && addressParser.hasMoreTokens())) {
			ipAddrSegment = addressParser.nextToken();
			// A non-numeric segment, as in "a.b.c.d", makes the address invalid.
			try {
				addrValue = Integer.parseInt(ipAddrSegment);
			} catch (NumberFormatException nfe) {
				return false;
			}
			if (addrValue < 0 || addrValue > 255){
					validAddress = false;
			}		
		}
		
		return validAddress;
	} // end checkInternetAddress
	
    /**
     * Check Host Name is valid
     */
	public static String checkHostName(String hostName)
	{
		String validHost;
		InetAddress host;
		
		try {
			// A dotted name is resolved in full.
			if (hostName.contains("."))
			{
			   String [] str = hostName.split("\\.");
			   host = InetAddress.getByName(hostName);
			}
			else
				host = InetAddress.getByName(hostName);
			// The result is the resolved address text, or the literal "Invalid" when lookup fails.
			// Callers must compare against that string.
			validHost = host.getHostAddress();
		} catch(UnknownHostException unknownHost) {
		    validHost = "Invalid";
		}
		return validHost;
	} // end checkHostName
	
	
	/**
	 * Return a clone of the given object from heap memory using a store/restore technique. The source
	 * object and all objects reachable from it - industrial-strength deep copy rather than just 
	 * a simpleminded bit-wise object copy into a new instance.
	 */
	 public static Object deepClone(Object from) {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(b);
			// Every object reachable from the argument must be Serializable. Otherwise the catch
			// prints a message and null is returned, so callers must handle null.
			out.writeObject(from);
			ByteArrayInputStream bin = new ByteArrayInputStream(b.toByteArray());
			ObjectInputStream oi = new ObjectInputStream(bin);
			return(oi.readObject());
		}catch (Exception e)  {System.out.println("Object " + e.getMessage() + "is not Serializable");
		return null;}
    };
    
    /**
     * Check if it is a zip file.
     */
    public static boolean isZipFile(File file){
    	try {
        	ZipFile zipFile = new ZipFile(file); 
        	// A readable archive with no entries counts as not a zip file.
        	try {
        		return zipFile.size() > 0;
        	} finally {
        		zipFile.close();
        	}
    	}catch (Exception e){
    		return false;
    	}
    }
    
    /**
     * Save data to zip file.
     */    
    public static void saveToZipFile(ZipOutputStream out, InputStream in, String zipEntryName) {
	    byte[] buffer = new byte[18024];
	    try{
	    out.setLevel(Deflater.DEFAULT_COMPRESSION);
	    // Each call adds exactly one entry and closes it, so several calls can share one stream.
	    // The caller still owns and closes both streams.
	    out.putNextEntry(new ZipEntry(zipEntryName));
	    int len;
	    // The loop stops on 0 as well as -1, so a stream that returns zero bytes without reaching
	    // its end ends the copy early.
	    while((len = in.read(buffer)) > 0)
	    {
	      out.write(buffer, 0, len);
	    }
	    out.closeEntry();
	    }
	    catch (IOException ioe) {ioe.printStackTrace(); } 
    	
    }

    /**
     * Read file from zip file.
     */
    public static TempFile getFileFromZip(ZipFile zipFile, String fileName){
 	   // Returns null when the entry is absent or any step fails. On failure a temp file that was
 	   // already created is deleted first.
 	   TempFile file = null;
 	   BufferedOutputStream bos = null;
 	   boolean errorFlag = false;
 	   
 	   try{
 		   // Process each entry
 		   Enumeration<?> enumList = zipFile.entries();
 		   ZipEntry zipEntry = null;
 		   boolean foundFile = false;
 		   
 		   // loop until we find the file we are looking for
 		   while (enumList.hasMoreElements()) {
 				zipEntry = (ZipEntry)enumList.nextElement();
 				if(zipEntry.getName().equals(fileName)){
 				    foundFile = true;
 				    break;
 				}
 		   }
 		   
 		   //Found Zip file so write and return
 		   if(foundFile){
 			  BufferedInputStream in = new BufferedInputStream(zipFile.getInputStream(zipEntry)); 
 			  
 			  //get Temp File
 			  file = StreamUtil.createTempFile("uc_file");
 			  			  
 			  // Write the file to the disk
 			  FileOutputStream fos = new FileOutputStream(file);
 			  bos = new BufferedOutputStream(fos);
 			  StreamUtil.copyStream(in, bos);
 			  bos.flush();
 			  fos.close();
 			  in.close();
 		   }
 	   }catch (Exception ex) {
 	     errorFlag = true;
 	   } finally {
 		  // The buffered stream is closed here on every path, because the try block does not reach
 		  // it when the copy throws.
 		  try { if (bos != null) bos.close(); } catch (Exception e2) {};
 		  bos = null;

 	      // errorFlag is set only by the catch, so a file that copied completely is never deleted
 	      // here.
 	      if (errorFlag && (file != null) ) {
 	        file.delete();
 	        file = null;
 	      }
 	    }
 	   
 	   return file;
 	   
    }
    
    /**
     * Read file from zip file.
     */
    public static File getFileFromZip_Old(ZipFile zipFile, String fileName){
 	   final int BUFFER_SIZE = 2048;
 	   try{
 		   // Process each entry
 		   Enumeration<?> enumList = zipFile.entries();
 		   ZipEntry zipEntry = null;
 		   boolean foundFile = false;
 		   
 		   // loop until we find the file we are looking for
 		   while (enumList.hasMoreElements()) {
 				zipEntry = (ZipEntry)enumList.nextElement();
 				if(zipEntry.getName().equals(fileName)){
 				    foundFile = true;
 				    break;
 				}
 		   }
 		   
 		   //Found Zip file so write and return
 		   if(foundFile){
 			  File file = null;
 			  BufferedInputStream in = new BufferedInputStream(zipFile.getInputStream(zipEntry)); 
 			  
 			  //get Temp File
 			  file = File.createTempFile("uc_file", null);
 			  // The temp file lasts only until the JVM exits. Null is returned both for a missing
 			  // entry and for any error.
 			  file.deleteOnExit();
 			  
 			  // Write the file to the disk
 			  FileOutputStream fos = new FileOutputStream(file);
 			  BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER_SIZE);
 			  int count;
 			  byte data[] = new byte[BUFFER_SIZE];
 			  while ((count = in.read(data, 0, BUFFER_SIZE)) != -1) { bos.write(data, 0, count); }
 			  bos.flush();
 			  bos.close();
 			  in.close();
 			  return file;
 		   }
 	   }catch (Exception ex) {
 	     return null;
 	   }
 	   return null;
    }
}

/*
 * Collects unrelated static helpers. They convert IPv4 addresses between dotted text and a packed
 * long, and read or write typed attributes on JDOM elements with fallback defaults. They also stop
 * pre-1.2 runtimes, deep-copy objects by serialization, and move data into and out of zip
 * archives. The methods share no state, so they can be called in any order. Most failures are
 * caught inside the method and turned into a default, null or false result instead of an
 * exception.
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
	 * An interruption ends the wait early and is only printed. Catching it clears the thread's
	 * interrupted status, and the interruption is not passed on to the caller.
	 */
	public static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			System.out.println(e);
		}
	}

	public static long getIp(String s) {
		long ip = 0;
		InetAddress ia = null;
		try {
			ia = InetAddress.getByName(s);
		} catch (UnknownHostException e) {
			return ip;
		}
		byte[] addr = ia.getAddress();

		ip += ((long) (addr[0] & 0xff) << 24);
		ip += ((addr[1] & 0xff) << 16);
		ip += ((addr[2] & 0xff) << 8);
		// The shift by 24 runs in long, so bytes from 128 up keep that term positive.
		ip += ((addr[3] & 0xff) << 0);
		return ip;
	}

	public static String getIp(long ip) {
		StringBuffer sb = new StringBuffer();
		sb.append(String.valueOf((ip >> 24) & 0xff)).append(".");
		sb.append(String.valueOf((ip >> 16) & 0xff)).append(".");
		sb.append(String.valueOf((ip >> 8) & 0xff)).append(".");
		sb.append(String.valueOf((ip >> 0) & 0xff));
		return sb.toString();
	}
	
	

	/**
	* Ensure that the java version is java2. 
	*/
	public static void forceJava2() {
		// Only version strings that start with 1.0. or 1.1. are rejected; every other runtime
		// returns at once.
		String jversion = System.getProperty("java.version");

		// do nothing on correct version ..
		if (!jversion.startsWith("1.0.") && !jversion.startsWith("1.1.")) {
			return;
		}

		// .. abort on incorrect version !

		Frame frame = new Frame("JRE Version Error");
		frame.add(
			new TextArea("Fatal Error: This product is not compatible with a "
				+ "Java Runtime (JRE) version\n"
				+ "earlier than 1.2\n" 
				+ "\nExiting in 15 seconds."));
		// The frame is packed first so its size is known, then centred by halving the spare screen
		// space on each axis.
		frame.pack();
		Dimension size = frame.getSize();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		frame.setLocation(
			(screenSize.width - size.width) / 2,
			(screenSize.height - size.height) / 2);
		frame.setVisible(true);
		try {
			Thread.sleep(15 * 1000);
		} catch (InterruptedException e) {
		}
		// Status 1 ends the whole JVM after the fixed 15-second display, whatever other threads
		// are doing.
		System.exit(1);
	}

	
	/*
	 * Write a 4 byte integer value to the buffer at the offset.
	 */
	public static void writeInt (int intVal, int offset, byte[] buf) {
		// Writes big-endian, so 0x01020304 at offset 0 gives bytes 1, 2, 3, 4. If the four bytes
		// would run past the end of the buffer, nothing is written and no error is raised.
		if((offset+3)<buf.length){
		
			buf[offset+0]=(byte)((intVal>>>24)&0xFF);
			buf[offset+1]=(byte)((intVal>>>16)&0xFF);
			buf[offset+2]=(byte)((intVal>>>8)&0xFF);
			buf[offset+3]=(byte)((intVal>>>0)&0xFF);	
		}
	}
	
	public static void addBooleanAttribute(Element ppse, String name, boolean value) {
		ppse.setAttribute(new Attribute(name, new Boolean(value).toString()));
	}
	
	/**
	 * Writes nothing when the value equals the default, so a reader must pass the same default to
	 * getBooleanAttribute to get the value back. In that case an attribute already on the element
	 * is left as it is.
	 */
	public static void addBooleanAttribute(Element ppse, String name, boolean value, boolean defaultValue) {
		
		if(value == defaultValue)
			return;
		
		ppse.setAttribute(new Attribute(name, new Boolean(value).toString()));
	}

	/**
	 * Falls back to the default when the element is null, the attribute is absent, or its text
	 * does not convert to a boolean; the conversion error is swallowed.
	 */
	public static boolean getBooleanAttribute(Element ppse, String name, boolean defaultValue) {
		
		boolean rval = defaultValue;
		
		if(ppse == null) 
			return rval;
		
		Attribute attr = ppse.getAttribute(name);
		if(attr != null) {
			try {
				rval = attr.getBooleanValue();
			} catch (DataConversionException e) {
			}
		}
		return rval;
	}
	
	/**
	 * A missing or unreadable attribute reads as false.
	 */
	public static boolean getBooleanAttribute(Element ppse, String name){
        return getBooleanAttribute(ppse, name, false);
    }

	public static void addIntAttribute(Element ppse, String name, int value){
	    
		ppse.setAttribute(new Attribute(name, String.valueOf(value)));
	}
	
	/**
	 * Same default-skipping rule as the boolean variant: writing 5 with default 5 adds nothing, so
	 * the read must also use default 5.
	 */
	public static void addIntAttribute(Element ppse, String name, int value, int defaultValue){
	    
		if(value == defaultValue)
			return;
		ppse.setAttribute(new Attribute(name, String.valueOf(value)));
			
	}
	
	/**
	 * A null element, a missing attribute or non-integer text all yield the default.
	 */
	public static int getIntAttribute(Element ppse, String name, int defaultValue) {
		
		int rval = defaultValue;
		
		if(ppse == null) 
			return rval;
		
		Attribute attr = ppse.getAttribute(name);
		if(attr != null) {
			try {
				rval = attr.getIntValue();
			} catch (DataConversionException e) {
			}
		}
		return rval;
	}
	
	public static int getIntAttribute(Element ppse, String name){		
	    
		return getIntAttribute(ppse, name, 0);
	}
	
	/**
	 * Unlike the typed getters, this returns the attribute text exactly as stored. Only a null
	 * element or a missing attribute gives the fallback.
	 */
	public static String getStringAttribute(Element ppse, String name, String value) {
		String rval = value;

		if(ppse == null) 
			return rval;

		Attribute attr = ppse.getAttribute(name);
		
		if(attr != null) {
		    
			rval = attr.getValue();
		}

		return rval;
	}
	
	public static String getStringAttribute(Element ppse, String name){		
	    
		return getStringAttribute(ppse, name, "");
	}
	
	void showDocument(Document configDoc) {

		try {
			// Prints the document to standard output with a two-space indent and newlines; output
			// errors are ignored.
			XMLOutputter xo = new XMLOutputter("  ",true);
			xo.output(configDoc, System.out);
		} catch(IOException ex) {
		}
	}
	
	
	/**
	 * Check if an Internet Address is Valid. 
	 */

	public static boolean checkInternetAddress(String inadds) {

		String sep = ".";	// separator
		boolean rval = true;
	
		StringTokenizer adds = new StringTokenizer(inadds.trim(), sep);
		if(adds.countTokens() < 4)
			rval = false;
		
		while((rval == true) && adds.hasMoreTokens()) {
			int val;
			try {
				val = Integer.parseInt(adds.nextToken());
			} catch (NumberFormatException e) {
				// A non-numeric token becomes -1, which the range check below rejects.
				val = -1;
			}
			
			if((val < 0) | (val > 255))
				rval = false;
		}
		return rval;
	}
	
	
	/**
	 * Clone an object through serialization.
	 */

	public static Object deepClone(Object object) {
		// Writes the whole reachable object graph to a byte array and reads it back, so every
		// object in the graph must be serializable. On any failure it prints a message and returns
		// null.
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			ObjectInputStream ois = new ObjectInputStream(bais);
			return ois.readObject();
		}
		catch (Exception e) {
			System.out.println("Object " 
				+ e.getMessage() 
				+ "is not Serializable");
			return null;
		}
	}


	/**
	 * Determine if a given file is a non-empty ZipFile. 
	 */
	public static boolean isZipFile(File file) {
		// Anything that cannot be opened as a zip archive gives false, and so does an archive with
		// no entries.
		try {
			ZipFile zipfile = new ZipFile(file);
			if(zipfile.size() > 0) {
				return true;
			} else {
				return false;
			}
		} catch(Exception ex) {
			return false;
		}
	}



	/**
	 * Make a zip file entry out of a input stream.
	 */
	public static void saveToZipFile(ZipOutputStream zip, InputStream is, String name) {
		int len;
		byte buf[] = new byte[18024];

		try {
			// -1 selects the deflater's default compression level. Bytes are then copied until
			// read returns 0 or less. The entry is closed so the next putNextEntry starts a fresh
			// one. I/O errors are printed, not rethrown, and the caller keeps ownership of both
			// streams.
			zip.setLevel(-1);
			zip.putNextEntry(new ZipEntry(name));
			while((len = is.read(buf)) > 0) {
				zip.write(buf,0, len);
			}
			zip.closeEntry();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}



	/**
	 * Extract a file from a zip file as temporary File for further use.
	 */
	public static TempFile getFileFromZip(ZipFile zipfile, String filename){
		
		// Finds the entry by exact name with a linear scan and copies it into a temporary file
		// from StreamUtil; a missing entry gives null. If any exception occurs, the finally block
		// deletes that file and null is returned.
		TempFile rtnFile=null;
		BufferedOutputStream dest = null;

		boolean erroroccured = false;
		
		try{
		    
			Enumeration e = zipfile.entries();
			ZipEntry entry = null;
			boolean findentry = false;
			
			while(e.hasMoreElements() == true){
			    
				entry =(ZipEntry) e.nextElement();
				
				if(entry.getName().equals(filename)==true){
				    
					findentry = true;
					break;
				}
			}
			
			if(findentry == true){
				
				BufferedInputStream is = new BufferedInputStream(
					zipfile.getInputStream(entry));
				
				rtnFile = StreamUtil.createTempFile("uc_file");
				
				FileOutputStream fos = new FileOutputStream(rtnFile);
				dest = new BufferedOutputStream(fos);
				
				StreamUtil.copyStream(is, dest);
				
				// The buffered stream is flushed before the file stream closes so no buffered
				// bytes are lost. The finally block still closes dest, which matters only when an
				// exception skipped these lines.
				dest.flush();
				fos.close();
				is.close();
			}
		}catch(Exception ex){
			erroroccured = true;
		}finally{
		
			if(dest != null){
			
				try{
					dest.close();					
				}catch(Exception e){
					; //empty by design
				}
				
				dest = null;
			}

			//cleanup if faulty and exception does occur
			if(erroroccured == true){
			
				if(rtnFile != null){
				
					rtnFile.delete();
					rtnFile = null;
				}
			}
		}
		
		return rtnFile;
	}
	
	/**
	 * Extract a file from a zip file.
	 */
	public static File getFileFromZip_Old(ZipFile zipfile, String filename){
		// Uses the same linear lookup, but takes its temporary file from File.createTempFile and
		// marks it for deletion when the JVM exits. The entry is copied through a 2048-byte
		// buffer, and any exception returns null.
		int BUFFER = 2048;
		File rtnFile=null;

		try{
			Enumeration e = zipfile.entries();
			ZipEntry entry = null;
			boolean findentry = false;
			while(e.hasMoreElements() == true){
				entry=(ZipEntry) e.nextElement();
				if(entry.getName().equals(filename)==true){
					findentry = true;
					break;
				}
			}
			if(findentry == true){
				BufferedInputStream is = new BufferedInputStream(zipfile.getInputStream(entry));
				int count;
				byte data[] = new byte[BUFFER];
				rtnFile = File.createTempFile("uc_file",null);
				rtnFile.deleteOnExit();
				
				FileOutputStream fos = new FileOutputStream(rtnFile);
				BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
				while((count=is.read(data, 0, BUFFER)) != -1){
					dest.write(data, 0, count);
				}

				dest.flush();
				dest.close();
				is.close();
			}	
		}catch(Exception ex){
			return null;
		}

		return rtnFile;
	}
	
	
}

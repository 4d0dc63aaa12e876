/*
 * Static helpers that work independently of one another: converting IPv4 addresses between dotted
 * text and packed numbers, writing big-endian ints into byte arrays, reading and writing typed
 * attributes on JDOM elements with defaults, checking dotted addresses, deep copying through Java
 * serialization, and moving data into and out of zip archives through temporary files. The methods
 * share no state. Each attribute setter that takes a default pairs with the getter of the same
 * type, because an attribute left unwritten reads back as that default. Most failures are
 * swallowed and reported through return values such as 0, null, false or the default.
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
     * Sleeps for the given milliseconds; an interruption ends the pause early and is only printed,
     * not rethrown.
     */
    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ie) {
            System.out.println(ie);
        }
    }

    public static long getIp(String host) {
        long val = 0;
        byte[] bytes = null;

        try {
            bytes = InetAddress.getByName(host).getAddress();
        } catch (UnknownHostException uhe) {
            return 0;
        }

        // Each byte is masked with 0xff so that a negative Java byte contributes its unsigned
        // value.
        val += (bytes[0] & 0xff) << 24;
        val += (bytes[1] & 0xff) << 16;
        val += (bytes[2] & 0xff) << 8;
        val += (bytes[3] & 0xff) << 0;

        return val;
    }

    public static String getIp(long ip) {

        return String.valueOf((ip >> 24) & 0xff) + "." +
                String.valueOf((ip >> 16) & 0xff) + "." +
                String.valueOf((ip >> 8) & 0xff) + "." +
                String.valueOf((ip >> 0) & 0xff);
    }

    /**
     * Returns at once unless the version string starts with 1.0. or 1.1.; on those runtimes it
     * shows a centred error window for 15 seconds and then exits.
     */
    public static void forceJava2() {
        String jreVersion = System.getProperty("java.version");

        if (! (jreVersion.startsWith("1.0.") || jreVersion.startsWith("1.1.")))
            return;

        Frame frame = new Frame("JRE Version Error");
        TextArea textArea = new TextArea("Fatal Error: This product is not compatible with a Java Runtime (JRE) version\nearlier than 1.2\n\nExiting in 15 seconds.");
        frame.add(textArea);
        frame.pack();
        Dimension windowSize = frame.getSize();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the frame on screen; pack must run first so that getSize reports the real window
        // size.
        frame.setLocation((screenSize.width - windowSize.width)/2,
                          (screenSize.height - windowSize.height)/2);
        frame.setVisible(true);
        try { Thread.sleep(15000); } catch (InterruptedException ex) {}
        // Ends the JVM with status 1 after the wait, even if the sleep was interrupted.
        System.exit(1);
    }

    /**
     * Stores val big-endian in buf[off] to buf[off+3], e.g. 0x01020304 at off 2 sets buf[2..5] to
     * 1, 2, 3, 4; if all four bytes do not fit, buf is left unchanged and no exception is thrown.
     */
    public static void writeInt(int val, int off, byte[] buf) {
        if (off+3 < buf.length) {
            buf[off+0] = (byte) ((val >>> 24) & 0xFF);
            buf[off+1] = (byte) ((val >>> 16) & 0xFF);
            buf[off+2] = (byte) ((val >>>  8) & 0xFF);
            buf[off+3] = (byte) ((val >>>  0) & 0xFF);
        }
    }

    /**
     * Always writes "true" or "false", and JDOM replaces any existing attribute of the same name.
     */
    public static void addBooleanAttribute(Element element, String name,
                                           boolean value) {
        element.setAttribute(
            new Attribute(name, new Boolean(value).toString()));
    }

    /**
     * Writes only when value differs from dft, so a reader must pass the same dft to
     * getBooleanAttribute to get the value back; when value equals dft, an attribute already on
     * the element is left as it is.
     */
    public static void addBooleanAttribute(Element element, String name,
                                           boolean value, boolean dft) {
        if (value == dft)
            return;
        element.setAttribute(
            new Attribute(name, new Boolean(value).toString()));
    }

    /**
     * Returns dft for a null element, a missing attribute, or text that JDOM cannot convert to a
     * boolean; the conversion error is discarded.
     */
    public static boolean getBooleanAttribute(Element element, String name,
                                              boolean dft) {
        boolean value = dft;

        if (element == null)
            return value;

        Attribute attribute = element.getAttribute(name);
        if (attribute != null) {
            try {
                value = attribute.getBooleanValue();
            }
            catch (DataConversionException ex) { }
        }

        return value;
    }

    /**
     * Missing or unreadable attributes read as false.
     */
    public static boolean getBooleanAttribute(Element element, String name) {
        return getBooleanAttribute(element, name, false);
    }

    /**
     * Writes the decimal text of value, e.g. -7 becomes "-7".
     */
    public static void addIntAttribute(Element element, String name,
                                       int value) {
        element.setAttribute(
            new Attribute(name, String.valueOf(value)));
    }

    /**
     * Skips the write when value equals dft, e.g. addIntAttribute(e, "w", 5, 5) adds nothing, yet
     * getIntAttribute(e, "w", 5) still returns 5.
     */
    public static void addIntAttribute(Element element, String name,
                                       int value, int dft) {
        if (value == dft)
            return;
        element.setAttribute(
            new Attribute(name, String.valueOf(value)));
    }

    /**
     * Falls back to dft for a null element, a missing attribute, or text that does not parse as an
     * int.
     */
    public static int getIntAttribute(Element element, String name, int dft) {
        int value = dft;

        if (element == null)
            return value;

        Attribute attribute = element.getAttribute(name);
        if (attribute != null) {
            try {
                value = attribute.getIntValue();
            }
            catch (DataConversionException ex) { }
        }

        return value;
    }

    /**
     * Missing or unparseable attributes read as 0, which cannot be told apart from a stored 0.
     */
    public static int getIntAttribute(Element element, String name) {
        return getIntAttribute(element, name, 0);
    }

    /**
     * Returns the attribute text unchanged, even when it is empty; dft applies only to a null
     * element or a missing attribute.
     */
    public static String getStringAttribute(Element element, String name,
                                            String dft) {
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
     * Missing attributes read as the empty string.
     */
    public static String getStringAttribute(Element element, String name) {
        return getStringAttribute(element, name, "");
    }

    /**
     * Prints the document to standard output with two-space indentation and new lines, ignoring
     * output errors; unlike the other helpers it is a package-access instance method.
     */
    void showDocument(Document doc) {
        try {
              new XMLOutputter("  ", true).output(doc, System.out);
        }
        catch (IOException ex) { }
    }

  /** Check if a string is internet address in formated of (segment).(segment)...(segment).
     * segment 's value should be between 0 to 255
     */
   public static boolean checkInternetAddress(String ipAddr) {

       // StringTokenizer treats consecutive dots as one separator, so empty segments are dropped
       // before counting; fewer than four remaining segments fail, and every remaining segment is
       // range checked.
       String delimiter = ".";
       boolean validAddress = true;

       // remove the space
       StringTokenizer addressParser = new StringTokenizer(ipAddr.trim(), delimiter);
       // check number of segment
       if (addressParser.countTokens() < 4) {
           validAddress = false;
       }

       // check each segment value
       while ((validAddress) && (addressParser.hasMoreTokens())) {
           String ipAddrSegment = addressParser.nextToken();
           int addrValue;
           try {
               // Any segment that is not a decimal integer, such as "a1", fails at once.
               addrValue = Integer.parseInt(ipAddrSegment);
           } catch (NumberFormatException nfe) {
               validAddress = false;
               break;
           }
           if(!((addrValue >= 0) && (addrValue <= 255))){
               validAddress = false;
               break;
           }
       }
       return validAddress;
   }


    /**
     * This method can be used to do deep copy (deep cloning) of Objects that are Serializable
     * @param from  the object wanted to clone.
     * @return   Clone of parameter object 'from' and null if some error.
     */
    public static Object deepClone(Object from) {
	  // Serializes the object into a byte array and reads it straight back, so the copy is built
	  // from those bytes; every object reachable from 'from' must be Serializable.
	  try {
			 ByteArrayOutputStream b = new ByteArrayOutputStream();
			 ObjectOutputStream out = new ObjectOutputStream(b);

			 // In-memory serialization skipping disk writes to improve performances
			 // write(): The writeObject method is responsible for writing
			 //          the state of the object for its particular class
			 // throws IOException - Any exception thrown by the underlying OutputStream.
			 //                      class not Serializable
			 out.writeObject(from);



			 // readObject: The objectInputStream's readObject method
			 // returns the next object from the stream
			 ByteArrayInputStream bin = new ByteArrayInputStream(b.toByteArray());
			 // Reads the bytes written just above; these streams only wrap memory, so nothing here
			 // needs closing.
			 ObjectInputStream oi = new ObjectInputStream(bin);

			 // - a ClassNotFoundException is thrown if the class
			 //   of the serialized object cannot be found
			 // - a InvalidClassException is thrown if something is
			 //   wrong with a class used by serialization.
			 // - a StreamCorruptedException is thrown if control information in the stream is inconsistent.
			 // - an ObjectStreamException is a superclass of all exceptions specific to Object Stream classes.
			 // - an OptionalDataException is thrown by an ObjectInputStream
			 //   to indicate the amount of primitive data or the
			 //   fact that the end of the stream has been reached,
			 return  oi.readObject();
	  }
	  catch(Exception e) {
		// Any failure, including a class that cannot be found while reading, is printed and
		// becomes null, so callers cannot tell a failed copy from a copy of null.
		System.out.println("Object "+e.getMessage()+"is not Serializable");
		return null;
	  }
    }


    /**
     * Returns true only when ZipFile can open the file and it holds at least one entry; any error
     * opening it yields false, and the finally block closes the archive on every path.
     */
    public static boolean isZipFile(File file) {
      ZipFile zipFile = null;
      try{
        zipFile = new ZipFile(file);
        if( zipFile.size() <= 0 ) {
          return false;
        }
        return true;
      } catch (Exception e) {
      } finally {
        try { if( zipFile != null ) { zipFile.close(); } } catch (Exception ex1) {}
      }
      return false;
    }


    /**
     * Sets the default compression level on the whole stream, starts an entry named zipEntryName,
     * copies from in until read returns 0 or -1, then closes only that entry. Neither stream is
     * closed, so out can take more entries; an IOException is printed, not thrown.
     */
    public static void saveToZipFile(ZipOutputStream out, InputStream in, String zipEntryName) {

        byte[] buffer = new byte[18024];
        try{
            // default compression level
            out.setLevel( Deflater.DEFAULT_COMPRESSION );

            // nex file in zip file will be zipEntryName
            out.putNextEntry( new ZipEntry( zipEntryName ) );

            // fill zip file
            int len;
            while ((len = in.read(buffer)) > 0)
            {
                out.write(buffer, 0, len);
            }
            out.closeEntry();
         } catch (IOException ioe) {
            ioe.printStackTrace();
         }
    }


    /**
     * Finds the entry whose name matches exactly, copies it into the file given by
     * StreamUtil.createTempFile and returns that file, or null when no entry matches. If any step
     * throws, the finally block closes the output and deletes the partly written file, so a
     * non-null result comes only from a copy that finished without an exception.
     */
    public static TempFile getFileFromZip(ZipFile zipFile, String fileName) {
        TempFile      file = null;
        BufferedOutputStream bos = null;
        boolean       errorFlag = false;

        try {
          Enumeration enumList = zipFile.entries();
          ZipEntry    zipEntry = null;
          boolean     foundFile = false;
          while(enumList.hasMoreElements()) {
            zipEntry = (ZipEntry) enumList.nextElement();
            if( zipEntry.getName().equals(fileName)) {
              foundFile = true;
              break;
            }
          }
          if(foundFile) {
            // reading
            BufferedInputStream in = new BufferedInputStream(zipFile.getInputStream(zipEntry));

            // creating temporal file
            file = StreamUtil.createTempFile("uc_file");

            // copying memory->file
            FileOutputStream fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            StreamUtil.copyStream(in, bos);
            // Flushing first pushes the buffered bytes into fos before fos is closed.
            bos.flush();
            fos.close();
            in.close();
          }
        } catch (Exception ex) {
          errorFlag = true;
        } finally {
          try { if( bos != null ) { bos.close(); } } catch (Exception ex1) {}
          bos = null;
          // Only a failure deletes the file, and the reference is cleared so that null is
          // returned.
          if(errorFlag && file!=null) { file.delete(); file =null;}
        }
        return file;
    }

    /**
     * Uses the same lookup as getFileFromZip but writes to File.createTempFile with deleteOnExit
     * and a 2048-byte copy loop; it returns null when no entry matches or when any step throws,
     * and a file created before a failure stays until the JVM exits.
     */
    public static File getFileFromZip_Old(ZipFile zipFile, String fileName) {
        final int BUFFER_SIZE = 2048;
        try {
          Enumeration enumList = zipFile.entries();
          ZipEntry    zipEntry = null;
          boolean     foundFile = false;
          while(enumList.hasMoreElements()) {
            zipEntry = (ZipEntry) enumList.nextElement();
            if( zipEntry.getName().equals(fileName)) {
              foundFile = true;
              break;
            }
          }
          if(foundFile) {
            File      file = null;
            // reading
            BufferedInputStream in = new BufferedInputStream(zipFile.getInputStream(zipEntry));

            // creating temporal file
            file = File.createTempFile("uc_file", null);
            file.deleteOnExit(); // VM will delete in exit
            // copying memory->file
            FileOutputStream fos = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER_SIZE);
            byte data[] = new byte[BUFFER_SIZE];
            int count = 0;
            // read returns -1 only at the end of the entry, and count may be less than
            // BUFFER_SIZE, so only count bytes are written.
            while ((count = in.read(data, 0, BUFFER_SIZE)) != -1) {
              bos.write(data, 0, count);
            }
            bos.flush();
            bos.close();

            in.close();


            return file;
            }

        } catch (Exception ex) {}


        return null;
    }

}

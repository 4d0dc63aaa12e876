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
 * Miscellaneous utility functions.
 */

public class PpmUtils {
  
  /**
   * Pause the current thread for the specified number of milliseconds.
   * @param ms the number of milliseconds to pause.
   */
  public static void pause(long ms) {
    // An interrupt ends the pause early and is only printed; the interrupt flag is not restored.
    try {
      Thread.sleep( ms );
    } catch (InterruptedException ie) {
      System.out.println(ie);
    }
  }
  
  /**
   * Get the IP address from a hostname. 
   * If the IP address cannot be obtained return 0
   * @param host ip address
   * @return the address
   */
  public static long getIp(String host) {
    // Returns 0 for an unknown host. Only the first four bytes are read, so an IPv6 result keeps
    // just its leading bytes.
    long result = 0;
    byte[] address = null;
    try {
        InetAddress addr = InetAddress.getByName(host);
        address = addr.getAddress();
    } catch(UnknownHostException uhe) {
        return 0;
    }
    result += (address[0] & 0xFF) << 24;
    result += (address[1] & 0xFF) << 16;
    result += (address[2] & 0xFF) << 8;
    result += (address[3] & 0xFF) << 0;
    return result;
  }
  
  /**
   * Format an IP address as a string, using the standard format 192.168.1.2
   * @param ip IP address to be formatted
   * @return ip String representation of the IP address
   */
  public static String getIp(long ip) {
      String result;
      result = String.valueOf((ip >> 24) & 0xFF) + "." +
              String.valueOf((ip >> 16) & 0xFF) + "." +
              String.valueOf((ip >> 8) & 0xFF) + "." +
              String.valueOf((ip >> 0) & 0xFF);
      return result;
  }
  
  /**
   * On a 1.0 or 1.1 runtime, shows an error window for 15 seconds and then exits with status 1; on
   * any other version it returns at once.
   */
  public static void forceJava2() {
    String version = System.getProperty("java.version");
    if ((version.startsWith("1.0.")) || 
        (version.startsWith("1.1."))) {
      Frame jreError = new Frame("JRE Version Error");
      TextArea errMsg;
      errMsg = new TextArea("Fatal Error: This product is not compatible with a Java Runtime (JRE) version\n" +
                            "earlier than 1.2\n\nExiting in 15 seconds.");
      jreError.add(errMsg);
      jreError.pack();
      Dimension size = jreError.getSize();
      Dimension scrnSize = Toolkit.getDefaultToolkit().getScreenSize();
      jreError.setLocation( (scrnSize.width - size.width)/2, 
          (scrnSize.height - size.height)/2 ); 
      jreError.setVisible(true);
      try {
        Thread.sleep(15000);
      } catch (InterruptedException e) { ; }
      System.exit(1);
    } //end if
  }

  /**
   * Writes the specified int to a byte array at the given offset
   * @param n int to be written
   * @param offset where to begin
   * @param dst byte array to write in
   */
  public static void writeInt(int n, int offset, byte[] dst) {
      // Writes big-endian, most significant byte first. If the four bytes would not fit, nothing
      // is written and no error is raised.
      if (offset + 3 < dst.length) {
        dst[offset + 0] = (byte) ((n >>> 24) & 0xff);
        dst[offset + 1] = (byte) ((n >>> 16) & 0xff);
        dst[offset + 2] = (byte) ((n >>> 8) & 0xff);
        dst[offset + 3] = (byte) ((n >>> 0) & 0xff);
      }
  }

  /**
   * adds boolean named attribute
   */
  public static void addBooleanAttribute (Element el, String attribName, boolean attribVal) {
    el.setAttribute (new Attribute(attribName, (new Boolean(attribVal)).toString() ));
  }

  /**
   * adds boolean named attribute but doesn't add the attribute if the value matches the passed defaultVal.
   */
  public static void addBooleanAttribute (Element el, String attribName, boolean attribVal, boolean defaultAttribVal) {
    // Leaving out a value equal to the default keeps the XML short; readers must pass the same
    // default to getBooleanAttribute.
    if(attribVal == defaultAttribVal) {
      return;
    }
    el.setAttribute (new Attribute(attribName, (new Boolean(attribVal)).toString() ));
  }

  /**
   * retrieves boolean attribute by name, returns defaultValue if attribute not found or cannot convert.
   */
  public static boolean getBooleanAttribute (Element el, String name, boolean defaultValue) {
    boolean bool = defaultValue;

    if(el == null){
      return bool;
    }
    Attribute attrib = el.getAttribute(name);
    
    if (attrib != null) {
      try {
        // A value that cannot be converted keeps the default instead of throwing.
        bool = attrib.getBooleanValue();
      } catch (DataConversionException ex) {}
    }
    return bool;
  }

  /**
   * retrieves boolean attribute by name, returns FALSE if attribute not found or cannot convert.
   */
  public static boolean getBooleanAttribute (Element el, String name) {
    return getBooleanAttribute(el, name, false);
  }


  /**
   * adds int named attribute
   */
  public static void addIntAttribute (Element el, String attribName, int attribVal) {
    el.setAttribute (new Attribute(attribName, String.valueOf(attribVal) ));
  }

  /**
   * adds int named attribute but doesn't add the attribute if the value is the value matches the passed defaultval.
   */
  public static void addIntAttribute (Element el, String attribName, int attribVal, int defaultAttribVal) {
    if(attribVal == defaultAttribVal) {
      return;
    }
    el.setAttribute (new Attribute(attribName, String.valueOf(attribVal) ));
  }

  /**
   * retrieves int attribute by name, returns defaultValue if attribute not found or cannot convert.
   */
  public static int getIntAttribute (Element el, String name, int defaultValue) {
    int j = defaultValue;

    if(el == null) {
      return j;
    }
    
    Attribute attrib = el.getAttribute(name);
    
    if (attrib != null) {
      try {
        // Non-numeric text falls back to the default, which is 0 in the two-argument form.
        j = attrib.getIntValue();
      } catch (DataConversionException ex) {}
    }
    return j;
  }

  /**
   * retrieves int attribute by name, returns 0 if attribute not found.
   */
  public static int getIntAttribute (Element el, String name) {
    return getIntAttribute(el, name, 0);
  }
  
  /**
   * retrieves string attribute by name, returns defaultValue if the element or attribute is not found.
   */
  public static String getStringAttribute (Element el, String name, String defaultValue) {
    String s = defaultValue;
    
    if(el == null) {
      return s;
    }

    Attribute attrib = el.getAttribute(name);
    
    if (attrib != null) {
      s = attrib.getValue();
    }
    return s;
  }

  /**
   * retrieves string attribute by name, returns "" if the element or attribute is not found.
   */
  public static String getStringAttribute (Element el, String name) {
    return getStringAttribute(el, name, "");
  }

  /**
   * show the XML representation of the passed document.
   */
  void showDocument (Document doc) {
    try {
      (new XMLOutputter ("  ", true)).output (doc, System.out);
    } catch (IOException e) {}
  }

  /**
   * Copies through Java serialization, so the object and everything it references must be
   * Serializable. On failure it prints the message and returns null.
   */
  public static Object deepClone(Object object) {

    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(baos);
      oos.writeObject(object);
      ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
      ObjectInputStream ois = new ObjectInputStream(bais);
      return ois.readObject();
    }
    catch (Exception e) {
      System.out.println("Exception : " + e.getMessage());
    }
    return null;
  } //end deepClone

  /**
   * returns true if the passed file is a ZipFile.
   * this can be determined by checking to see if the file contains any entries.  throws no exceptions.
   */
  public static boolean isZipFile (File file) {
    // An empty archive or an unreadable file both count as not a zip file.
    try {
      ZipFile zip = new ZipFile (file);

      try {
        if (zip.size () > 0)
          return true;
      } finally {
        try {
          zip.close ();
        } catch (IOException closeEx) {
          ;
        }
      }
    } catch (Exception ex) {
      ; // well, this is not a zip file then
    }
    return false;
  }

  /**
   * saves an InputStream into a ZipEntry.  throws no exceptions.
   */
  public static void saveToZipFile (ZipOutputStream zip, InputStream inp, String fileName) {
    // The loop copies until read returns 0 or less. The stream is left open and the entry's bytes
    // are not checked; an IOException is only printed.
    byte buffer[] = new byte[18024];
    int nRead;

    try {
      zip.setLevel (Deflater.DEFAULT_COMPRESSION);
      zip.putNextEntry (new ZipEntry(fileName));

      while ((nRead = inp.read(buffer)) > 0) {
        zip.write (buffer, 0, nRead);
      }

      zip.closeEntry();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * copies the named entry of the passed ZipFile into a temporary file and returns that file,
   * or null if the entry is not found.  throws no exceptions.
   */
  public static File getFileFromZip (ZipFile zipFile, String fileName) {
    try {
      ZipEntry zipEntry = null;
      // Linear scan; the first entry with exactly this name wins.
      Enumeration en = zipFile.entries();
      boolean found = false;

      while (en.hasMoreElements()) {
        zipEntry = (ZipEntry)en.nextElement();

        if (zipEntry.getName().equals(fileName)) {
          found = true;
          break;
        }
      }
      
      if (found) {
        BufferedInputStream bis = null;
        bis = new BufferedInputStream (zipFile.getInputStream(zipEntry));
        // The temporary copy is removed when the JVM exits. An exception here returns null and
        // leaves the opened streams unclosed.
        File uc_file = File.createTempFile ("uc_file", null);
        uc_file.deleteOnExit();
        FileOutputStream einputfos = new FileOutputStream (uc_file);
        BufferedOutputStream bos = new BufferedOutputStream (einputfos, 2048);
        int i;
        byte c[] = new byte[2048];
        while ((i = bis.read(c, 0, 2048)) != -1) {
          bos.write (c, 0, i);
        }
        bos.flush();
        bos.close();
        bis.close();
        return uc_file;
      }
    } catch (Exception ex) {
      return null;
    }
    return null;
  } //end getFileFromZip

}

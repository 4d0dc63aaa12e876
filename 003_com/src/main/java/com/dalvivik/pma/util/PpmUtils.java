package com.dalvivik.pma.util;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * General utilities
 */
public class PpmUtils {
    /*************************************************************************
     * Wait for time to elapse
     */
    public static void pause(long delay) {
	// An interrupt ends the wait early; it is printed and not rethrown, so callers cannot tell a
	// short pause from a full one.
	try {
	    Thread.sleep(delay);

        } catch(InterruptedException e) {
	    System.out.println(e);
	}
    }

    /*************************************************************************
     * Convert a host name to an IP address
     */
    public static long getIp(String host) {
	long       ipl = 0;
	InetAddress adr= null;
	byte[]      ipb = null;

	try {
	    adr = InetAddress.getByName(host);
	    ipb = adr.getAddress();

	} catch(UnknownHostException e) {
	    return 0;
	}

	ipl+= ((ipb[0] & 0x00ff) << 24);
	ipl+= ((ipb[1] & 0x00ff) << 16);
	ipl+= ((ipb[2] & 0x00ff) << 8);
	ipl+= ((ipb[3] & 0x00ff) << 0);

	return ipl;
    }

    /*************************************************************************
     * Convert an IP address to a readable address
     */
    public static String getIp(long ip) {
	return (String.valueOf((ip >> 24) & 0xff) + "." +
	        String.valueOf((ip >> 16) & 0xff) + "." +
		String.valueOf((ip >>  8) & 0xff) + "." +
		String.valueOf((ip >>  0) & 0xff) );
    }

    /*************************************************************************
     * Make sure the current JRE is not earlier than level 1.2.
     * If it is, display an error and exit the program.
     */
    public static void forceJava2() {
        String jreVersion = System.getProperty("java.version");

	// Force to a terminal error level if this is an older JVM
	if (   jreVersion.startsWith("1.0.")
            || jreVersion.startsWith("1.1."))
        {
	    String errorMsg = "Fatal Error: This product is not compatible " +
		              "with a Java Runtime (JRE) version\n" +
			      "earlier than 1.2\n\n" +
			      "Exiting in 15 seconds.";

	    Frame errorFrame = new Frame("JRE Version Error");
	    errorFrame.add(new TextArea(errorMsg));
	    // pack() must run before getSize(), or the size is not yet known and the frame would not
	    // be centred.
	    errorFrame.pack();
	    Dimension dim = errorFrame.getSize();
	    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

	    errorFrame.setLocation((screen.width  - dim.width) / 2,
	                           (screen.height - dim.height) / 2);
	    errorFrame.setVisible(true);
        
	    try {
                // The message text promises 15 seconds, so keep this delay and the text in step.
                Thread.sleep(15000);
            } catch(InterruptedException e) {}

	    System.exit(1);
        }
    }

    /*************************************************************************
     * Write a specified integer to a specified location in a byte array
     */
    public static void writeInt(int value, int offset, byte[] array) {
        // verify the array can handle the data
        if ((offset+3) < array.length) {
            array[offset+0] = (byte)((value >>> 24) & 0xff);
            array[offset+1] = (byte)((value >>> 16) & 0xff);
            array[offset+2] = (byte)((value >>>  8) & 0xff);
            array[offset+3] = (byte)((value >>>  0) & 0xff);
        }
    }

    /*************************************************************************
     * Save a boolean value as a data attribute
     */
    public static void addBooleanAttribute(Element rec, String name,
                                           boolean value) {
	// Always add the attribute to the element
	rec.setAttribute(new Attribute(name, (new Boolean(value)).toString()));
    }

    /*************************************************************************
     * Save a boolean value as a data attribute if not a default value
     */
    public static void addBooleanAttribute(Element rec, String name,
                                           boolean value, boolean defValue) {
	// Don't add the attribute unless it's different from the default
	if (value == defValue) {
	    // When the value equals the default, nothing is written and any attribute already on the
	    // element is left unchanged.
	    return;
	}

	rec.setAttribute(new Attribute(name, (new Boolean(value)).toString()));
    }

    /*************************************************************************
     * Retrieve a boolean value from a data attribute
     */
    public static boolean getBooleanAttribute(Element rec, String name,
                                              boolean defVal) {
	Attribute    attr = null;
	// A null element, a missing attribute, or a value JDOM cannot read as boolean all yield
	// defVal.
	boolean      result = defVal;

	if(rec == null)
	    return result;

	attr = rec.getAttribute(name);
	if(attr != null) {
	    try {
		result = attr.getBooleanValue();

	    } catch(DataConversionException e) {
		// ignore.
	    }
	}

	return result;
    }

    /*************************************************************************
     * Retrieve a boolean value from a data attribute
     */
    public static boolean getBooleanAttribute(Element rec, String name) {
	return getBooleanAttribute(rec, name, false);
    }

    /*************************************************************************
     * Save an integer value as a data attribute
     */
    public static void addIntAttribute(Element rec, String name, int value) {
	// Always add the attribute to the element
	rec.setAttribute(new Attribute(name, String.valueOf(value)));
    }

    /*************************************************************************
     * Save an integer value as a data attribute if not a default value
     */
    public static void addIntAttribute(Element rec, String name, int value,
                                       int defValue) {
        // Don't add the attribute unless it's different from the default
	if (value == defValue) {
	    return;
	}

	rec.setAttribute(new Attribute(name, String.valueOf(value)));
    }

    /*************************************************************************
     * Retrieve an int value from a data attribute
     */
    public static int getIntAttribute(Element rec, String name,
                                      int defVal) {
	Attribute    attr = null;
	// A null element, a missing attribute, or a non-integer value all yield defVal.
	int          result = defVal;

	if(rec == null)
	    return result;

	attr = rec.getAttribute(name);
	if(attr != null) {
	    try {
		result = attr.getIntValue();

	    } catch(DataConversionException e) {
		// ignore.
	    }
	}

	return result;
    }

    /*************************************************************************
     * Retrieve a int value from a data attribute with a default of zero
     */
    public static int getIntAttribute(Element rec, String name) {
	return getIntAttribute(rec, name, 0);
    }

    /*************************************************************************
     * Retrieve a String value from a data attribute
     */
    public static String getStringAttribute(Element rec, String name,
                                            String defVal) {
	Attribute    attr = null;
	String       result = defVal;

	if(rec == null)
	    return result;

	attr = rec.getAttribute(name);
	if(attr != null) {
	    // The raw value is returned even when it is empty, so defVal applies only to a missing
	    // attribute or a null element.
	    result = attr.getValue();
	}

	return result;
    }

    /*************************************************************************
     * Retrieve a String value from a data attribute with default "" 
     */
    public static String getStringAttribute(Element rec, String name) {
	return getStringAttribute(rec, name, "");
    }

    /*************************************************************************
     * Show the document contents
     */
    void showDocument(Document doc) {
	try {
	    (new XMLOutputter("  ", true)).output(doc, System.out);

	} catch(IOException e) {
           ;  // Fail silently.
	}
    }

    /*************************************************************************
     *  Return a deep clone of an object.  This works only if all objects
     *  reachable from the object are Serializable.  Singleton objects are
     *  not compatible with this technique.
     */
     public static Object deepClone(Object obj) {
	Object                ret = null;
        ByteArrayOutputStream bytes = null;
        ByteArrayInputStream bais = null;

        try {
            // Serialize 'object' to ByteArrayOutputStream
            bytes = new ByteArrayOutputStream();
            // The whole object graph is serialized, so every reachable object must be
            // Serializable, and transient fields come back with their default values.
            new ObjectOutputStream(bytes).writeObject(obj);

            // Read the serialized object back
            bais = new ByteArrayInputStream(bytes.toByteArray());
            ret = (new ObjectInputStream(bais)).readObject();

        } catch(Exception e) {
            System.out.println("Exception : " + e.getMessage());
            // Null is returned both on failure and when obj itself is null.
            return null;
        }

        return ret;
    }
}

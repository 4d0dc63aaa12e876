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
	 * An interrupt ends the sleep early and is only printed; the interrupt flag is not restored.
	 */
	public static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			System.out.println(e);
		}
	}

	/**
	 * convert "a.b.c.d" IP address to long value, allows for DNS names
	 * as well.
	 */
	public static long getIp(String dotformat) {
		long ipaddr   = 0L;
		InetAddress inetAddr = null;
		byte[] addr = null;

		try {
			inetAddr = InetAddress.getByName(dotformat);
			// Only the first four bytes are read, so an IPv4 address is expected.
			addr = inetAddr.getAddress();
		} catch (UnknownHostException uhe) {
			return 0L;
		}

		// Each byte is masked with 0xff first so negative Java bytes do not carry sign bits into
		// the sum.
		ipaddr = ((long)(addr[0] & 0xff) << 24) +
		((addr[1] & 0xff) << 16) +
		((addr[2] & 0xff) << 8) +
		((addr[3] << 0) & 0xff);

		return ipaddr;
	}

	public static String getIp(long ipaddr) {
		String addr = String.valueOf((ipaddr>>24) & 0xFF) + "." +
		String.valueOf((ipaddr>>16) & 0xFF) + "." +
		String.valueOf((ipaddr>>8) & 0xFF) + "." +
		String.valueOf((ipaddr>>0) & 0xFF);
		return addr;
	}

	/**
	 * Displays message and exits if current Java Runtime Edition (JRE) is pre-1.2
	 */
	public static void forceJava2() {
		String version = System.getProperty("java.version");

		// if pre-version 1.2 (Java 2)
		if ((version.startsWith("1.0.")) || (version.startsWith("1.1."))) {
			Frame f = new Frame("JRE Version Error");
			TextArea ta = new TextArea("Fatal Error: "+
			"This product is not compatible with a Java Runtime (JRE) version\n"+
			"earlier than 1.2\n"+
			"\n"+
			"Exiting in 15 seconds.");
			f.add(ta);
			f.pack();
			Dimension d1 = f.getSize();
			Dimension d2 = Toolkit.getDefaultToolkit().getScreenSize();
			f.setLocation((d2.width-d1.width)/2,
			(d2.height-d1.height)/2);
			f.setVisible(true);
			// The window stays up for 15 seconds before the process exits with status 1.
			try { Thread.sleep(15000); } catch (InterruptedException ie) { }
			System.exit(1);
		}
	}

	/**
	 * Writes a 32-bit int value into a byte array at index
	 */
	public static void writeInt(int value, int index, byte[] array) {
		if (index+3 < array.length) {
			array[index+0] = (byte)((value >>> 24) & 0xFF);
			array[index+1] = (byte)((value >>> 16) & 0xFF);
			array[index+2] = (byte)((value >>>  8) & 0xFF);
			array[index+3] = (byte)((value >>>  0) & 0xFF);
		}
	}

	/**
	 * Add Boolean attribute to XML Element
	 */
	public static void addBooleanAttribute(Element ele, String name, boolean value) {
		ele.setAttribute(new Attribute(name, new Boolean(value).toString()));
	}

	/**
	 * Skipping the default keeps the XML small; readers must then pass the same default to
	 * getBooleanAttribute.
	 */
	public static void addBooleanAttribute(Element ele, String name, boolean value, boolean defaultValue) {
		if (value == defaultValue)
			return;
		ele.setAttribute(new Attribute(name, new Boolean(value).toString()));
	}

	/**
	 * Get Boolean attribute from XML Element.
	 * Returns specified default value on error.
	 */
	public static boolean getBooleanAttribute(Element ele, String name,
			boolean defaultValue) {
		boolean value = defaultValue;
		if (ele == null)
			return value;
		Attribute attr = ele.getAttribute(name);
		if (attr != null) {
			try {
				value = attr.getBooleanValue();
			} catch (DataConversionException dce) {
				// this just means the value is not a boolean
			}
		}
		return value;
	}

	/**
	 * Get Boolean attribute from XML Element.
	 * Assumes 'false' as the default value on error.
	 */
	public static boolean getBooleanAttribute(Element ele, String name) {
		return getBooleanAttribute(ele, name, false);
	}

	/**
	 * Add int attribute to XML Element
	 */
	public static void addIntAttribute(Element ele, String name, int value) {
		ele.setAttribute(new Attribute(name, String.valueOf(value)));
	}

	public static void addIntAttribute(Element ele, String name, int value, int defaultValue) {
		if (value == defaultValue)
			return;
		ele.setAttribute(new Attribute(name, String.valueOf(value)));
	}

	/**
	 * Get int attribute from XML Element.
	 * Returns specified default value on error.
	 */
	public static int getIntAttribute(Element ele, String name, int defaultValue) {
		int value = defaultValue;
		if (ele == null)
			return value;
		Attribute attr = ele.getAttribute(name);
		if (attr != null) {
			try {
				value = attr.getIntValue();
			} catch (DataConversionException dce) {
				// this just means the value is not an int
			}
		}
		return value;
	}

	/**
	 * Get int attribute from XML Element.
	 * Assumes '0' as the default value on error.
	 */
	public static int getIntAttribute(Element ele, String name) {
		return getIntAttribute(ele, name, 0);
	}


	/**
	 * Get String attribute from XML Element
	 */
	public static String getStringAttribute(Element ele, String name, String defaultValue) {
		String value = defaultValue;
		if (ele == null)
			return value;
		Attribute attr = ele.getAttribute(name);
		if (attr != null) {
			value = attr.getValue();
		}
		return value;
	}

	/**
	 * Get String attribute from XML Element.
	 * Uses "" as the default value on error.
	 */
	public static String getStringAttribute(Element ele, String name) {
		return getStringAttribute(ele, name, "");
	}

	/**
	 * Output the XML document
	 */
	void showDocument(Document doc) {
		try {
			XMLOutputter xmlOut = new XMLOutputter("  ", true);
			xmlOut.output(doc, System.out);
		} catch (IOException e) {
		}
	}

	/**
	 * Check for 4 "integer octets" of a cki value (represents IP address)
	 */
	public static boolean checkInternetAddress(String cki) {
		// Requires at least four dot-separated numbers, each 0 to 255; more than four tokens are
		// still accepted.
		String delim = ".";
		StringTokenizer st = new StringTokenizer(cki.trim(), delim);
		boolean ipValid = true;

		int tokenCount = st.countTokens();
		if (tokenCount < 4) {
			ipValid = false;
		}

		while (ipValid && st.hasMoreTokens()) {
			// A non-numeric token throws NumberFormatException to the caller rather than returning
			// false.
			int octet = Integer.parseInt(st.nextToken());
			if ((octet < 0) || (octet > 255)) {
				ipValid = false;
			}
		}

		return ipValid;
	}


	/***
	 * Ensures that the object contained in src parameter is
	 * Serializable, and then clones a deep copy and returns a new
	 * Object.
	 */
	public static Object deepClone(Object src) {
		try {
			// Serialize
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(src);

			// Now create de-serialized object
			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			ObjectInputStream   ois   = new ObjectInputStream(bais);
			return ois.readObject();

		} catch (Exception e) {
			System.out.println("Object "+e.getMessage()+"is not Serializable");
			return null;
		}

	}

	/**
	 * Returns true if the given File is determined to be a valid
	 * Zip file (e.g. having > 0 entries inside)
	 */
	public static boolean isZipFile(File f) {
		try {
			ZipFile zipFile = new ZipFile(f);
			try {
				// A readable archive with no entries counts as not a zip file.
				return ((zipFile.size() > 0))? true : false;
			} finally {
				zipFile.close();
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Writes one entry from the stream; the stream and zos stay open for the caller, and IO errors
	 * are only printed.
	 */
	public static void saveToZipFile(ZipOutputStream zos, InputStream is, String zipEntryName) {
		final int BLOCK_SZ = 18024;
		int bytesRead;
		byte[] buf = new byte[BLOCK_SZ];

		try {
			zos.setLevel(Deflater.DEFAULT_COMPRESSION);
			zos.putNextEntry(new ZipEntry(zipEntryName));

			while ((bytesRead = is.read(buf)) > 0) {
				zos.write(buf, 0, bytesRead);
			}

			zos.closeEntry();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Extracts the named entry to a temporary file; returns null if the entry is absent, and on
	 * any error deletes the partial file and returns null.
	 */
	public static TempFile getFileFromZip(ZipFile zf, String filename) {
		boolean error = false;
		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;

		TempFile fe = null;

		try {
			Enumeration en = zf.entries();
			ZipEntry entry = null;
			boolean found = false;
			while (en.hasMoreElements()) {
				entry = (ZipEntry) en.nextElement();
				String entryName = entry.getName();

				// Matches the full entry name exactly, including any directory prefix and case.
				if (entryName.equals(filename)) {
					found = true;
					break;
				}
			}

			if (found) {
				bis = new BufferedInputStream(zf.getInputStream(entry));

				fe = FileCopier.createTempFile("uc_file");

				fos = new FileOutputStream(fe);
				bos = new BufferedOutputStream(fos);

				FileCopier.copyStream(bis, bos);

				bos.flush();

				fos.close();
				bis.close();
			}
		} catch (Exception e) {
			error = true;
		} finally {
			try {
				if (bos != null)
					bos.close();
			} catch (Exception e) {
				// unable to close bufferedOutputStream
			}

			// The temporary file is kept only when no exception occurred.
			bos = null;
			if (error && (fe != null)) {
				fe.delete();
				fe = null;
			}
		}
		return fe;
	}

	/**
	 * Same lookup as getFileFromZip, but uses a plain temp file deleted at JVM exit.
	 */
	public static File getFileFromZip_Old(ZipFile zf, String filename) {
		try {
			Enumeration en = zf.entries();
			ZipEntry entry = null;
			boolean found = false;
			while (en.hasMoreElements()) {
				entry = (ZipEntry) en.nextElement();
				String entryName = entry.getName();

				if (entryName.equals(filename)) {
					found = true;
					break;
				}
			}

			if (found) {
				InputStream is = null;
				is = new BufferedInputStream(zf.getInputStream(entry));
				File fe = File.createTempFile("uc_file", null);
				fe.deleteOnExit();
				FileOutputStream fos = new FileOutputStream(fe);
				BufferedOutputStream bos = new BufferedOutputStream(fos, 2048);

				byte[] buf = new byte[2048];
				int bytesRead = 0;
				while ((bytesRead = is.read(buf, 0, 2048)) != -1) {
					bos.write(buf, 0, bytesRead);
				}
				bos.flush();
				bos.close();
				is.close();
				return fe;
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

}

package app.vendor;

import app.error.AppException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * VendorInfo: Information about the vendor this app is being distributed to.
 */
public class VendorInfo implements Serializable
{
	// Save error message prefix
	private static final String SAVE_ERROR_PREFIX = "I/O error occured while saving current vendor settings: ";
	
	// Name of the file to save to
	private static final String FILE_NAME = "vendorinfo.ser";

	public String name = null;
	public String url  = null;
	public String contact = null;
	public String email = null;
	public String city = null;
	public String country = null;
	
	
	/**
	 * Saves the current vendor information to the file designated by FILE_NAME in
	 * this class as a compressed serialized object.
	 * 
	 * @throws AppException If an I/O error occurs while saving.
	 */
	public void save() throws AppException
	{
		// Output is a gzip-compressed Java serialization of this whole object, written to
		// FILE_NAME relative to the working directory.
		try
		{	
			// Structure to define the file being written to, and to compress output
			FileOutputStream       fos = new FileOutputStream(FILE_NAME);
	    	GZIPOutputStream      gzos = new GZIPOutputStream(fos);
	    	
	    	// Construct and write
	    	ObjectOutputStream oos = new ObjectOutputStream(gzos);
			oos.writeObject(this);
			oos.flush();
			// Closing the object stream also closes the gzip and file streams and writes the gzip
			// trailer; without it the file is truncated. On an exception before this line the
			// streams stay open.
			oos.close();
		}
		catch(IOException ex)
		{
			throw new AppException(SAVE_ERROR_PREFIX + ex);
		}
	}
	
	
	/**
	 * Loads a set of vendor information from the file located relative to the
	 * specified class.
	 * 
	 * @return The loaded VendorInfo, or null if the file could not be found or read.
	 */
	public static VendorInfo load(Class clazz)
	{
		VendorInfo  vs = null; 
		
		try
		{
			// Attempt to get URL of the file as a stream relative to the class
			// structure of the specified object. If this works, we are good to
			// go and open the file, otherwise just return null
			InputStream is = clazz.getResource(VendorInfo.FILE_NAME).openStream();
			GZIPInputStream    gzis = new GZIPInputStream(is);
			ObjectInputStream  ois = new ObjectInputStream(gzis);
		
			// Build and cast our return object
			vs = (VendorInfo)ois.readObject();
			ois.close();
		}
		catch(Exception ex)
		{
			// Will occur if the file is not found, IO error, or error deserializing.
			// Return null in all cases.
		}
		
		// Null means the file was missing, unreadable, not gzip, or not a VendorInfo; callers
		// cannot tell these apart.
		return vs;
	}
}

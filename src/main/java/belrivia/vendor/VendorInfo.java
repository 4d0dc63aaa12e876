/*
 * Saves the public vendor and product strings as a gzip-compressed Java-serialized object and
 * reads them back. Saving writes to the working directory, but loading looks the same name up as a
 * resource of the given class, so a saved file is found only where that lookup reaches.
 */
package belrivia.vendor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import belrivia.error.MicroplexException;

/**
 * Class to store vendor information.
 */

public class VendorInfo implements Serializable {

    private static final String UNABLE_TO_SAVE_STATE = "I/O error occured while saving current vendor settings: ";

	private static final String SERIALIZED_FILENAME = "vendorinfo.ser";

	public String productName = null;

	public String vendorName = null;

	public String webSite = null;

	public String supportName = null;

	public String supportWebSite = null;

	public String logoFilename = null;

	/**
	 * Save the vendor information state.
	 */
	public void saveVendorInfo() throws MicroplexException {
		try {
			FileOutputStream fos = new FileOutputStream(SERIALIZED_FILENAME);
			GZIPOutputStream gzos = new GZIPOutputStream(fos);

			ObjectOutputStream out = new ObjectOutputStream(gzos);
			// Serializes the whole object, with all six public fields, inside the gzip layer.
			out.writeObject(this);
			out.flush();
			// Closing finishes the gzip trailer, which flush alone does not write.
			out.close();
		}
		catch (IOException e) {
			throw new MicroplexException(UNABLE_TO_SAVE_STATE + e);
		}
	}

	/**
	 * Load the vendor information state, or null if it cannot be read.
	 */
	public static VendorInfo loadVendorInfo(Class programClass) {
		VendorInfo vendorInfo;

		try {
			// A missing resource makes getResource return null, so openStream throws and null is
			// returned below.
			InputStream fis = programClass.getResource(SERIALIZED_FILENAME).openStream();
			GZIPInputStream gzis = new GZIPInputStream(fis);

			ObjectInputStream in = new ObjectInputStream(gzis);
			vendorInfo = (VendorInfo)in.readObject();
			in.close();
		}
		catch (Exception e) {
			vendorInfo = null;
		}
		return vendorInfo;
	}
}

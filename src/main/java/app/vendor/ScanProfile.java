/*
 * Serializable contact record written as a GZIP-compressed Java serialized object to a fixed file
 * name in the working directory. load reads that name back as a class-path resource relative to
 * the given class.
 */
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

public class ScanProfile implements Serializable
{

  public String   name;
  public String   url;
  public String   email;
  public String   phone;
  public String   contact;
  public String   address;

  private static final String   SAVE_ERROR_PREFIX = "I/O error occured while saving current vendor settings: ";
  private static final String   FILE_NAME         = "vendorinfo.ser";


/**
 *    persistance
 */
  public void save () throws AppException {

    try {

      FileOutputStream ofstream = new FileOutputStream(FILE_NAME);

    	GZIPOutputStream gostream = new GZIPOutputStream(ofstream);
      ObjectOutputStream oostream = new ObjectOutputStream(gostream);

      oostream.writeObject(this);
      oostream.flush();
      // Closing the object stream also writes the GZIP trailer and closes the file; the saved file
      // is complete only after this call.
      oostream.close();

    }catch (IOException e) { throw new AppException(SAVE_ERROR_PREFIX + e); }

  }
  public static ScanProfile load (Class clazz) {

    try {

    	// The file is read through getResource, so it is found only if it sits on the class path.
    	// Any failure, such as no resource, a read error or a bad cast, makes load return null.
    	InputStream istream = clazz.getResource(FILE_NAME).openStream();
      GZIPInputStream ginstream = new GZIPInputStream(istream);
      ObjectInputStream oistream = new ObjectInputStream(ginstream);

      ScanProfile profile = (ScanProfile) oistream.readObject();
      oistream.close();
      return profile;

    }catch (Exception ex) { 
    	  return null;
    }
  }


}

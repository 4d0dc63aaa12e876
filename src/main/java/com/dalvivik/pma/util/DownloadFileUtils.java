package com.dalvivik.pma.util;

import com.dalvivik.pma.cfg.PmaCfgDataModel;
import com.dalvivik.pma.cfg.PmaCfgFileAccess;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * contains various static functions to test, install and manage certain types of files otherwise
 * not handled by the basic file handlers
 */
public class DownloadFileUtils extends BasicDownloadFileUtils
{

  /**
   * returns the file type for the file which is located in the local file system
   * 
   * @param name the filename of the file which is located in the local file system
   * @return the type of the file
   */
  public static int getFileType(String name)
  {

    // check for empty name
    if ((name == null) || name.isEmpty())
    {
      // Null or empty names yield type 1, which is also one of the types still re-tested when
      // found by the base handler.
      return 1;
    }

    int type = BasicDownloadFileUtils.getFileType(name);

    // the basic handler did not recognize the file
    if ( (type == 10) || (type == 0)
        || (type == 1) )
    {
      File file = new File(name);

      if (file.isFile())
      {

        if (PmaCfgDataModel.isConfigFile(file) == true)
        {
          return 4;
        }

        if (PmaCfgFileAccess.getAccess().isRestoredConfigFile(file))
        {
          return 15;
        }
      }
    }

    return type;
  }


  /**
   * return the type of URL file.
   * 
   * @param name the URL as string.
   * @return the URL type
   */
  public static int getUrlType(String name)
  {

    // Only URLs that the base handler cannot type (0) are tested as configuration files, and both
    // tests yield 5.
    int urlType = BasicDownloadFileUtils.getUrlType(name);

    // if no Url type was found then see if it is a configuration file
    if (urlType == 0)
    {

      URL url = openAsUrl(name);

      // check whether the URL is correct
      if (url == null)
      {
        return 0;
      }

      // local URL files with zip content
      if (url.getProtocol().toLowerCase().equals("file"))
      {

        File file = getFile(url);
        File unzipped_file = getUnZippedFile(file);

        if ((unzipped_file != null) && PmaCfgDataModel.isConfigFile(unzipped_file))
        {
          return 5;
        }
      }

      File file = getFile(openAsUrl(name));

      if (PmaCfgDataModel.isConfigFile(file))
      {
        return 5;
      }

    }

    return urlType;
  }


  /**
   * returns the download type of a file
   * 
   * @param name the file name stored in the file system
   * @return the tested type of the file
   */
  public static int testDownloadFile(String name)
  {
    // 14 is returned for names that do not exist; types 10 and 9 are refined by the base class.
    int type = 14;
    File tempFile = new File(name);

    if (tempFile.exists())
    {

      type = getFileType(name);

      if ( (type == 10) || (type == 9))
      {
        type = BasicDownloadFileUtils.testDownloadFile(name, type);
      }
    }
    return type;
  }

  // ////////////////////////////////////////////////
  // download functionalities for zipped files
  // ////////////////////////////////////////////////

  /**
   * returns the type of the zip file contained in the zip entry
   * 
   * @param zipFile the main zip Contained file
   * @param zipEntry the entry which is located inside the zip file
   * @return the type of the zip file
   */
  public static int getDownloadType(ZipFile zipFile, ZipEntry zipEntry)
  {
    int downloadType = BasicDownloadFileUtils.getDownloadType(zipFile, zipEntry);
    if (downloadType == 0)
    {
      try
      {
        // The XML test looks at the whole archive, not at this entry, so any entry of such an
        // archive yields 4.
        if (PmaCfgDataModel.isXmlConfigFile(zipFile) == true)
        {
          return 4;
        }

        if (PmaCfgDataModel.isSerializedConfigFile(zipFile.getInputStream(zipEntry)) == true)
        {
          return 4;
        }

        // is the entry an PMA config file?
        if (zipEntry.getName().endsWith("cfg"))
        {
          return 15;
        }
      }
      catch (Exception e)
      {
        // unreadable entry: keep the basic type
      }
    }

    return downloadType;
  }

  /**
   * Creates a Dalvivik format file from another file.
   * 
   * @param sourceFile source
   * @return target
   * @throws IOException if anything goes wrong with the io or if the source is a configuration
   * file.
   */
  public static File createDalvivikFile(File sourceFile) throws IOException
  {
    // Configuration files are refused before conversion.
    if (PmaCfgDataModel.isConfigFile(sourceFile))
    {
      throw new IOException("Cannot create a dalvivik file from a configuration file.");
    }
    return BasicDownloadFileUtils.createDalvivikFile(sourceFile);
  }

}

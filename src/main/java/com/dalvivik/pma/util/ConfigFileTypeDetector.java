/*
 * Adds configuration-file recognition to the base detector. Each method first asks
 * FileTypeDetector and, only when that answer is inconclusive (unknown, invalid or a plain zip),
 * checks the content with PmaCfgDataModel and upgrades the result to CONFIG_FILE or CONFIG_URL.
 * These static methods hide the base ones rather than override them, so the extra checks run only
 * when called through this class; calls made inside FileTypeDetector, such as its
 * detectArchiveType calling getFileType, still use the base versions.
 */
package com.dalvivik.pma.util;

import com.dalvivik.pma.cfg.PmaCfgDataModel;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ConfigFileTypeDetector extends FileTypeDetector {

  public static int getFileType(String path){
    if(path==null || path=="")return INVALID_FILE;
    int fileType = FileTypeDetector.getFileType(path);
    if(fileType == ZIP_FILE || fileType == UNKNOWN_TYPE || fileType == INVALID_FILE ){
      File file = new File(path);
      if(file.isFile()){
        // A zip whose content parses as a configuration file is reported as CONFIG_FILE rather
        // than ZIP_FILE.
        if( PmaCfgDataModel.isConfigFile(file) ) return CONFIG_FILE;
      }
    }
    return fileType;
  }

  public static int getUrlType(String path){
    int urlType = FileTypeDetector.getUrlType(path);
    if(urlType == UNKNOWN_TYPE){
      URL url = toUrl(path);
      if(url==null) return UNKNOWN_TYPE;
      if(url.getProtocol().toLowerCase().equals("file")){
        File gzFile = fetchToTempFile(url);
        // gunzipToTemp returns null when the content is not gzip, so the raw content is then
        // checked below.
        File unzFile = gunzipToTemp(gzFile);
        if(unzFile!=null)if( PmaCfgDataModel.isConfigFile(unzFile) ) return CONFIG_URL;
      }
      File file = fetchToTempFile(toUrl(path));
      if( PmaCfgDataModel.isConfigFile(file) ) return CONFIG_URL;
    }
    return urlType;
  }

  public static int detectArchiveType(String path){
    int fileType = getFileType( path );
    if( fileType==ZIP_FILE || fileType==JAR_FILE ){
      // Only archives are scanned further; the base method runs its own base getFileType again.
      fileType = FileTypeDetector.detectArchiveType(path);
    }
    return fileType;
  }

  public static int classifyEntry( ZipFile zipFile, ZipEntry zipEntry ) {
    int entryType = FileTypeDetector.classifyEntry(zipFile, zipEntry);
    if(entryType == UNKNOWN_TYPE){
      try {
        // If the archive as a whole is an XML configuration, every entry the base class cannot
        // classify is reported as a configuration file; otherwise the entry's own bytes are
        // checked, and any exception leaves UNKNOWN_TYPE.
        if( PmaCfgDataModel.isXmlConfigFile(zipFile) ) return CONFIG_FILE;
        if( PmaCfgDataModel.isSerializedConfigFile( zipFile.getInputStream( zipEntry ) ) ) return CONFIG_FILE;
      }
      catch (Exception e) {}
   }
    return entryType;
  }

  public static File createFlashFile( File file ) throws IOException{
    // Configuration files are refused before the base conversion is attempted.
    if( PmaCfgDataModel.isConfigFile(file) ) throw new IOException("Cannot create a dalvivik file from a configuration file.");
    return FileTypeDetector.createFlashFile(file);
  }

}

package com.dalvivik.pma.util;

import com.dalvivik.pma.cfg.ConfigXmlStore;
import com.dalvivik.pma.cfg.PmaCfgDataModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ConfigAwareFileDetector
    extends FileDetector {

  public static int detectType(final String s) {
    if (s==null || s.equals("")) return INVALID;
    
    int ftype = FileDetector.detectType(s);
    
    // Only results the base detector could not settle firmly are rechecked as config files.
    if (ftype == ZIP ||
        ftype == UNKNOWN ||
        ftype == INVALID) {
      File file = new File(s);
      if (file.isFile()) {
        // if the file is a configuration file, then set it as such
        if (PmaCfgDataModel.isConfigFile(file)) {
            // The config test comes before the stored settings test, so a valid config is never
            // reported as RESTORED_CONFIG.
            ftype = CONFIG; // classification override
        // check if we have a configuration setting for this file
        } else if (ConfigXmlStore.getInstance().hasConfigSetting(file)) {
            ftype = RESTORED_CONFIG;
        }
      }
    }
    return ftype;
  }

  public static int detectUrlType(final String s) {
    int ftype = FileDetector.detectUrlType(s);

    // A URL that is not a program may still be a config file, possibly gzipped.
    if (ftype == UNKNOWN) {
      URL url = toUrl(s);
      if (url == null) {
          return UNKNOWN;
      }

      // be sure to identify any possible config files before setting ZIP type
      if (url.getProtocol().toLowerCase().equals("file")) {
        // A local file is first tried as gzip. If it is not gzip, the result is a temp file, not
        // null, and that file fails the config test.
        File gzfile = gunzipToTempFile(downloadToTempFile(url));
        if (gzfile != null && PmaCfgDataModel.isConfigFile(gzfile)) {
          return CONFIG_URL;
          }
        }

      // The uncompressed content is checked as a config file for any protocol.
      if (PmaCfgDataModel.isConfigFile(downloadToTempFile(toUrl(s)))) {
        return CONFIG_URL;
        }
      }
    return ftype;
    }

    public static int detectExistingType(String path) {
        int type = NOT_FOUND;
        File file = new File(path);
        if (file.exists()) {
            type = detectType(path);
            // Archives are opened to tell config bundles and recovery files from plain ZIP or JAR.
            if (type == ZIP || type == JAR) {
                type = resolveArchiveType(path, type);
            }
        }
        return type;
    }/* end of detectExistingType */

    public static int classifyZipEntry(ZipFile zipFile, ZipEntry entry) {
        int result = 0;
        result = FileDetector.classifyZipEntry(zipFile, entry);

        if (result == 0) {// could be Registry setting, or restored config setting
            try {
                // This tests the whole zip rather than this entry, so every entry not otherwise
                // classified in a zip with a config entry is reported as CONFIG.
                if (PmaCfgDataModel.isXmlConfigFile(zipFile))  {
                    return CONFIG;
                } else if (PmaCfgDataModel.isSerializedConfigFile(zipFile.getInputStream(entry))) {
                    return CONFIG;
                } else if (entry.getName().endsWith("cfg")) {
                    return RESTORED_CONFIG;
                }
            } catch (Exception ex) {}
        }
        return result;
    } /* end of classifyZipEntry */

    /**
     * Create a flash image from a file.
     * @param file The file to convert into a flash.
     * @return The flash file.
     */
    public static File createFlashFile(File file) throws IOException {
        // Config files are refused before the base class checks for archives.
        if (PmaCfgDataModel.isConfigFile(file)) {
            throw new IOException("Cannot create a dalvivik file from a configuration file.");
        }
        return FileDetector.createFlashFile(file);
    }

    /**
     * Opens a configuration file that is not plain XML (a gzipped one) for parsing.
     */
    public static InputStream openInput(File file) throws IOException {
        return new FileInputStream(gunzipToTempFile(file));
    }

}

package com.dalvivik.pma.bundle;

import com.dalvivik.pma.paa.CharacterSequenceTable;
import com.dalvivik.pma.paa.PaaBase;
import com.dalvivik.pma.util.FontFile;

import java.io.File;
import java.util.Vector;

/**
 * contains utility functions to dissect and load bundle files
 */
public class BundleFiles {

  /**
   * function to read the character set names defined by the file
   * 
   * @param file File
   * @return String[]
   */
  public static String[] getEntryNames(File file) {
    // Returns an empty array rather than null when the file cannot be read.
    String names[] = null;

    Vector entries = readEntries(file);
    if (entries != null) {
      names = new String[entries.size()];
      for (int i = 0; i < names.length; i++) {
        // Each element is cast, so every parsed entry must be a CharacterSequenceTable.
        names[i] = ((CharacterSequenceTable) entries.elementAt(i)).getName();
      }
    }
    else {
      names = new String[0];
    }
    return names;
  }

  /**
   * read contents from file
   * 
   * @param file File
   * @return Vector
   */
  public static Vector readEntries(File file) {
    // Returns null for a null file or when reading reports any error flag.
    FontFile ffnt;
    Vector vntrs = null;
    if (file != null) {
      ffnt = new FontFile();
      byte fontData[] = ffnt.readFontData(file, "CSTF");
      if (ffnt.getErrorFlags() == 0) {
        vntrs = PaaBase.getCstBundle(fontData);
      }
    }
    return vntrs;
  }

}

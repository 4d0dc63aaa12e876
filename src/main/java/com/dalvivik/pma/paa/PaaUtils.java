package com.dalvivik.pma.paa;

import com.dalvivik.pma.util.FlashFile;

import java.io.File;
import java.util.Vector;

/**
 * @class : PaaUtils
 *
 * @description : Provides some Useful Class and PAA related functionality
 *
 */
public class PaaUtils {

  /**
   * @method : getCstNames
   * @description :
   *    Fetch a list if Cst-Names out of the file
   * @param file File
   * @return Array of Strings
   */
  public static String[] getCstNames(File file) {

    // Never returns null: a missing or unreadable file gives an empty array.
    String[] names = null;

    Vector cstBundle = getCstBundle(file);

    if (cstBundle != null) {

      names = new String[cstBundle.size()];

      for (int i = 0; i < names.length; i++) {
        // Assumes every element of the bundle is a CharacterSequenceTable; any other object throws
        // ClassCastException.
        names[i] = ( (CharacterSequenceTable) cstBundle.elementAt(i)).getName();
      }
    }
    else {
      names = new String[0];
    }

    return names;
  }

  /**
   * @method : getCstBundle
   * @description :
   *    Fetch a Bundle of CST-Bundle out of the file
   * @param file File
   * @return Vector of CharacterSequenceTables
   */
  public static Vector getCstBundle(File file) {

    // Returns null when the file is null or the read reports an error, so callers must check.
    Vector cstBundle = null;

    if (file != null) {

      FlashFile ptxFlashFile = new FlashFile();
      byte[] buf = ptxFlashFile.read(file, "CSTF");

      if (ptxFlashFile.getError() == 0) {
        cstBundle = PaaBase.getCstBundle(buf);
      }
    }

    return cstBundle;
  }
}

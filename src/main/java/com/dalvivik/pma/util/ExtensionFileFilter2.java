package com.dalvivik.pma.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExtensionFileFilter2
	extends FileFilter {

  String[] extensions  = null;
  String   description = "";

  public ExtensionFileFilter2(String[] exts, String desc) {
    int nExt = exts.length;
    extensions  = new String[nExt];
    description = desc;
    for(int i = 0; i < extensions.length; i++) {
      // Extensions are stored in lower case, and extensionOf lowers the file's extension too, so
      // matching is case-insensitive.
      extensions[i] = exts[i].toLowerCase();
    }
  }


  /**
   * Determines if a file should appear in the JFileChooser
   */
  public boolean accept(File fl) {
    boolean acc = false;

    // Directories are always accepted so the chooser can still navigate.
    if(fl.isDirectory()) {
      // Accept all directories
      acc = true;
    } else {
      // Grab the file's extension
      String ext = extensionOf(fl);

      // Test for a match
      int i = 0;
      while(!acc && i < extensions.length) {
        if(ext.equals(extensions[i++])) acc = true;
      }
    }

    return(acc);
  }

  /**
   * The file's extension
   */
  static public String extensionOf(File fl) {
    String ext = "";
    if(fl != null) {
      String name = fl.getName();  // File name and extension
      int    n    = name.lastIndexOf('.');
      // n > 0 skips names that begin with a dot, and the upper bound skips a trailing dot. So
      // "a.TXT" gives "txt", "x.tar.gz" gives "gz", and ".profile" gives "".
      if(n > 0 && n < name.length()-1) {
        ext = name.substring(n+1).toLowerCase();
      }
    }
    return(ext);
  }

  /**
   * The description of the filter's given extensions in the form:
   *   "Description ( *.ext1 *.ext2 *.ext3 )"
   */
  public String getDescription() {
    // First build the extension test string: ( *.ext1 *.ext2 etc )
    String tests = " ( ";
    // For example, {"gif","png"} with "Images" yields "Images ( *.gif *.png )".
    for(int i = 0; i < extensions.length; i++) {
      tests += "*." + extensions[i] + " ";
    }
    tests += ")";
    // Now append the test string to the description, returning the result
    return(description + tests);
  }
}

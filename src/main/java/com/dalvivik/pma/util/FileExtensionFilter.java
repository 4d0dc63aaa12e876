/*
 * Accepts directories and files whose extension matches one of the given extensions, ignoring
 * case, for use in a Swing file chooser; the description shows the accepted patterns.
 */
package com.dalvivik.pma.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter accepting directories and files with one of the given extensions.
 */

public class FileExtensionFilter extends FileFilter
{

  String[] extensions = null;

  String description = "";


  public FileExtensionFilter(String[] exts, String descr)
  {
    extensions = new String[exts.length];
    description = descr;

    for (int i = 0; i < extensions.length; i++)
    {
      // Stored in lowercase so that "PNG" matches the lowercase result of getExtension.
      extensions[i] = exts[i].toLowerCase();
    }
  }


  public boolean accept(File f)
  {
    return (f == null) ? false : ((f.isDirectory()) ? true : testExtension(f));
  }


  public boolean testExtension(File f)
  {
    boolean extensionFound = false;
    String extension;

    extension = getExtension(f);

    // The counter advances inside the comparison, and the loop stops at the first match.
    for (int i = 0; (!extensionFound) && (i < extensions.length);)
    {
      if (extension.equals(extensions[i++]))
      {
        extensionFound = true;
      }
    }


    return extensionFound;
  } // testExtension


  public String getDefaultExtension()
  {

    // The first given extension with a leading dot, e.g. {"txt","log"} gives ".txt".
    return (extensions == null) ? "" : ("." + extensions[0]);
  }


  public static String getExtension(File f)
  {
    String result = "";

    if (f != null)
    {
      String filename = f.getName();
      int i = filename.lastIndexOf('.');

      // A leading dot (".profile") or a trailing dot ("a.") yields "".
      if ((i > 0) && (i < (filename.length() - 1)))
      {
        result = filename.substring(i + 1).toLowerCase();
      }
    }

    return result;
  } // getExtension


  public String getDescription()
  {
    String result = " ( ";

    // Description "Text" with {"txt","log"} gives "Text ( *.txt *.log )".
    for (int i = 0; i < extensions.length; i++)
    {
      result += ("*." + extensions[i] + " ");
    }

    result += ")";

    return (description + result);

  } // getDescription
}

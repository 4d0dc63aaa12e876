/*
 * Limits a Swing file chooser to directories and to files whose last extension matches one of the
 * given extensions, ignoring case.
 */
package com.dalvivik.pma.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExtensionFileFilter extends FileFilter {
  String[] extensions = null;
  String description = "";

  /**
   * Extensions must be given without a leading dot to match, because getFileExtension returns only
   * the text after the dot.
   */
  public ExtensionFileFilter(String[] acceptedExts, String desc) {
    extensions = new String[acceptedExts.length];
    description = desc;
    for (int i = 0; i < extensions.length; i++) {
      extensions[i] = acceptedExts[i].toLowerCase();
    }
  }

  public boolean accept(File f) {
    return (f == null) ? false : (f.isDirectory() ? true : accepts(f));
  }

  public boolean accepts(File f) {
    boolean accepted = false;

    String ext = getFileExtension(f);
    int idx = 0;

    while (accepted == false && idx < extensions.length) {
      if (ext.equals(extensions[idx++])) {
        accepted = true;
      }
    }
    return accepted;
  }

  public String getExtension() {
    return (extensions == null) ? "" : new StringBuffer().append(".").append(extensions[0]).toString();
  }

  /**
   * Returns the lowercased text after the last dot, or an empty string when there is no dot or the
   * dot is first or last. Example: "fw.PAR" gives "par" and ".par" gives "".
   */
  public static String getFileExtension(File f) {
    String ext = "";
    if (f != null) {
      String name = f.getName();
      int extIndex = name.lastIndexOf('.');

      if (extIndex > 0 && extIndex < name.length() - 1) {
        ext = name.substring(extIndex + 1).toLowerCase();
      }
    }

    return ext;
  }

  /**
   * Example: description "Archives" with extensions par and zip gives "Archives ( *.par *.zip )".
   */
  public String getDescription() {
    String acceptable = " ( ";
    for (int i = 0; i < extensions.length; i++) {
      acceptable += "*." + extensions[i] + " ";
    }
    acceptable += ")";
    return new StringBuffer().append(description).append(acceptable).toString();
  }

}

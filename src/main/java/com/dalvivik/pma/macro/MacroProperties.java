/*
 * Holds one macro's settings: the macro text, its name, whether to print from a file, the file
 * name and directory, and the repeat count. The class is serializable so that MacroEditor can
 * store ten of these per macro file; the fixed serialVersionUID keeps files that were already
 * written readable as long as it is unchanged.
 */
package com.dalvivik.pma.macro;

import java.io.Serializable;

public class MacroProperties implements Serializable
{
  static final long serialVersionUID = 2669769759478310735L;
  protected String strMacroString = "";
  protected String strMacroName = "";
  protected boolean bUseFile = false;
  protected String strFileName = "";
  protected String strFileDir = "";
  protected int repeatCount = 1;

  /**
   * Only the name is set here; every other field keeps its default: empty strings, file mode off
   * and a repeat count of 1.
   */
  public MacroProperties (String name)
  {
    strMacroName = name;
  }

  public String getMacroString ()
  {
    return strMacroString;
  }

  public void setMacroString (String macroString)
  {
    strMacroString = macroString;
  }

  public String getMacroName ()
  {
    return strMacroName;
  }

  public void setMacroName (String name)
  {
    strMacroName = name;
  }

  public boolean getUseFile ()
  {
    return bUseFile;
  }

  public void setUseFile (boolean b)
  {
    bUseFile = b;
  }

  public void setRepeatCount (int count)
  {
    repeatCount = count;
  }

  public int getRepeatCount ()
  {
    return repeatCount;
  }

  public String getFileName ()
  {
    return strFileName;
  }

  public void setFileName (String fileName)
  {
    strFileName = fileName;
  }

  public String getFileDir ()
  {
    return strFileDir;
  }

  public void setFileDir (String dir)
  {
    strFileDir = dir;
  }

  /**
   * Joins the directory and the file name with no separator; for example, directory docs/ and name
   * a.txt give docs/a.txt.
   */
  public String getFullName ()
  {
    return new StringBuffer()
      .append(strFileDir)
      .append(strFileName)
      .toString();
  }
}

/*
 * A Swing file chooser whose instances all share one static record of the last selected file. Each
 * constructor opens at that location. getSelectedFile updates it, and getDirectoryPath and
 * getExtension read it back. approveSelection checks the choice before the dialog closes: a save
 * needs overwrite confirmation or a test write, and an open needs an existing regular file. Static
 * helpers read or write whole byte arrays and derive base names and sibling files with another
 * extension.
 */
package com.dalvivik.pma.util;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * A file chooser that remembers the last selected file and checks the
 * selection before approving it, asking before an existing file is
 * overwritten.
 */


public class FileChooser extends JFileChooser {
  /**
   * Starts as the working directory with a trailing separator, but later holds the last selected
   * file, so it is not always a directory.
   */
  static File currentDir = new File(System.getProperty("user.dir")+File.separatorChar);

  static MessageBundle RESOURCES = new MessageBundle('e',"com.dalvivik.pma.resources.FileHandler");

  /**
   * Holds "*." plus the first extension, which showDialog preselects; it stays empty when no
   * filter was set up.
   */
  String filterPattern = "";
  ExtensionFileFilter2  fileFilter = null;

  public FileChooser() {
    this("","");
  }
  
  /**
   * Set up the File Chooser, to open with the current directory, limited
   * to the specified extensions.
   */
  public FileChooser(String[] extensions, String name) {
    super(currentDir);
    // An empty array or a null name installs no filter; the no-argument constructor passes "",
    // which splits into zero extensions.
    if(extensions.length > 0  && name != null) {
      filterPattern = "*."+extensions[0];
      fileFilter = new ExtensionFileFilter2(extensions, name);
      addChoosableFileFilter(fileFilter);
      setFileFilter(fileFilter);
    }
  }

 public FileChooser(String extensions, String name) {
   this(splitExtensions(extensions), name);
 }

 /*
  * Divide a string of space- or semicolon-separated extensions into an array
  */
 private static String[] splitExtensions(String extensions) {
    // Example: "txt; csv" gives {"txt","csv"}, because runs of spaces and semicolons count as one
    // delimiter.
    StringTokenizer st = new StringTokenizer(extensions," ;");
    String[] result  = new String[st.countTokens()];
    int count = 0;
    while(st.hasMoreTokens()) {
      result[count++] = st.nextToken();
    }
    return result;
 }

  public void addFileFilter(String extensions,String name) {
    addChoosableFileFilter(new ExtensionFileFilter2(splitExtensions(extensions),name));
    // The new filter is only added to the list; the selection goes to the constructor's filter.
    setFileFilter(fileFilter);
  }

  public static String getDirectoryPath(boolean absolute) {
    String result = "";
    result = absolute ? currentDir.getAbsolutePath(): currentDir.getPath();
    // A non-directory is cut after its last separator, so "/home/u/a.txt" gives "/home/u/", and a
    // bare name with no separator gives "".
    if(currentDir.isDirectory() && !result.endsWith(File.separator))
      return result + File.separatorChar;
    result = result.substring(0,result.lastIndexOf(File.separatorChar)+1);
    return result;
  }

  /**
   * Override the normal behavior to update the current directory
   */
  public File getSelectedFile() {
    File result = super.getSelectedFile();
    // Names containing '*' are the pattern that showDialog preselects, not real files, so they do
    // not replace currentDir.
    if((result != null) && (result.getName().indexOf('*') < 0)){
      currentDir = result;
    }
    return result;
  }

  public String getExtension() {
    String result = "";
    result = currentDir.getName();
    // Example: "data.tar.gz" gives ".gz", dot included, and a name without a dot gives "".
    result = (result.lastIndexOf('.') < 0) ? "" : result.substring(result.lastIndexOf('.'),result.length());
    return result;
  }

  /**
   * Make sure that the specified filename is valid.  If the file already
   * exists, the user is prompted to confirm that the file is to be overwritten.
   */
  public void approveSelection() {
    File selectedFile = getSelectedFile();
    if(getDialogType() == JFileChooser.SAVE_DIALOG) {
      if(selectedFile.exists()) {
        int response = confirmOverwrite();
        // Returning without calling super keeps the dialog open for another choice.
        if (response != JOptionPane.YES_OPTION) {
          return;
        }
        super.approveSelection();
      }else {
        try {
            // Writability is tested by creating and then deleting the file, and any exception
            // shows the error and keeps the dialog open.
            FileOutputStream dummy = new FileOutputStream(selectedFile);
            dummy.close();
            selectedFile.delete();
            super.approveSelection();
        }catch(Exception e) {
          JOptionPane.showMessageDialog(JOptionPane.getRootFrame(),
            RESOURCES.getMessage("cannotWriteFile"),
            RESOURCES.getTitle("error"),
            JOptionPane.ERROR_MESSAGE);
        }
      }
    }else {
      // An open dialog only accepts an existing regular file.
      if(selectedFile.isFile()) {
        super.approveSelection();
      }else {
        JOptionPane.showMessageDialog(JOptionPane.getRootFrame(),
          RESOURCES.getMessage("fileNotFound"),
          RESOURCES.getTitle("error"),
          JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  public static void setCurrentDir(String name) {
    // A null name keeps the current value.
    currentDir = (name != null) ? new File(name) : currentDir;
  }

  private static int confirmOverwrite() {
    return JOptionPane.showConfirmDialog(
      JOptionPane.getRootFrame(),
      RESOURCES.getMessage("fileExists"),
      RESOURCES.getTitle("question"),
      JOptionPane.YES_NO_OPTION,
      JOptionPane.QUESTION_MESSAGE);
  }

  public static boolean saveFile(File target, byte[] data, boolean confirm)
    throws IOException {
    boolean success = true;
    // With confirm false, an existing file is overwritten without asking, and false is returned
    // only when the user declines.
    if(confirm && target.exists()) {
      int response = confirmOverwrite();
      if (response != JOptionPane.YES_OPTION) {
        success = false;
      }
    }
    
    if(success) {
      FileOutputStream out = new FileOutputStream(target);
      out.write(data);
      out.close();
    }
    return success;
  }

  public static byte[] loadFile(File target)
    throws IOException {
    // The buffer is sized to the file length at the time of the call.
    byte[] data = new byte[(int) target.length()];
    FileInputStream in = new FileInputStream(target);
    in.read(data);
    in.close();
    return data;
  }
  
  public static String getBaseName(File file) {
    // A null file falls back to a resource label, and only the last extension is removed, so
    // "report.v2.txt" gives "report.v2".
    String name = (file == null) ? RESOURCES.getLabel("nullFile") : file.getName();
    int pos = name.lastIndexOf('.');
    return name.substring(0,(pos==-1) ? name.length() : pos);
  }

  public static File withExtension(File base, String extension) {
    // A null base gives a file with no parent, which is a relative path.
    return new File((base == null) ? null : base.getParentFile(), getBaseName(base)+'.'+extension);
  }

  public int showDialog(Component parent, String approveButtonText) {
    // Preselects a name such as "*.txt" in the current directory.
    if(filterPattern.length() > 0) {
      setSelectedFile(new File(getCurrentDirectory(), filterPattern));
    }
    return super.showDialog(parent, approveButtonText);
  }
  
}

package com.dalvivik.pma.util;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.basic.BasicFileChooserUI;
import javax.swing.text.Document;

/**
 * Wrapper for JFileChooser to simplify file write selection requirements.
 * <p>
 * It provides the following file choosing behavior: 
 * <ul>
 * <li> Maintains a static member variable containing the most recently
 * selected file and defaults subsequent selection to it.
 * <li> Keeps track of the extension for the current filter.
 * <li> Returns chosen file with extension if a valid filter was used.
 * <li> Asks for confirmation before overwriting existing files.
 * </ul>
 * It is recommended to use this class with GUI as a simple replacement
 * for JFileChooser
 */
public class FileChooserDialog
    extends JFileChooser {

  /**
   * Shared by every instance: each selection made through getSelectedFile replaces it, so later
   * dialogs open where the last one left off.
   */
  static File currentDirectory = new File(System.getProperty("user.dir")
      + java.io.File.separatorChar);
  static MessageBundle messages = new MessageBundle('e',
      "com.dalvivik.pma.resources.FileHandler");

  /**
   * Initial file name pattern for the default filter
   */
  String defaultFilterPattern = "";
  /**
   * Stays null when the constructor got no extensions or a null description; addFilter then
   * selects this null filter.
   */
  ExtensionFileFilter filter = null;

  /**
   * Constructor for FileChooserDialog
   */
  public FileChooserDialog() {
    this("", "");
  }

  /**
   * Constructor for FileChooserDialog; ONE is selected by default
   * @param extensions an array of extensions
   * @param fileDescr a description string for the file type
   */
  public FileChooserDialog(String[] extensions,
      String fileDescr) {
    super(currentDirectory);

    // A null extensions array throws here; an empty one or a null description leaves only the
    // chooser's default filter.
    if (extensions.length > 0 && fileDescr != null) {
      // The first extension seeds the pattern, e.g. {"txt","log"} gives "*.txt", preselected by
      // showDialog.
      defaultFilterPattern = "*." + extensions[0];
      filter = new ExtensionFileFilter(extensions, fileDescr);
      addChoosableFileFilter(filter);
      setFileFilter(filter);
    }
  }

  /**
   * Constructor for FileChooserDialog; ONE is selected by default
   * @param extensions tokenizable string of extensions
   * @param fileDescr a description string for the filetype
   */
  public FileChooserDialog(String extensions,
      String fileDescr) {
    this(splitExtensions(extensions), fileDescr);
  }

  private static String[] splitExtensions(String str) {
    // Spaces and semicolons both split, and runs of them yield no empty tokens: "txt; log" gives
    // {"txt","log"}.
    StringTokenizer tokenizer = new StringTokenizer(str, " ;");
    String[] extensions = new String[tokenizer.countTokens()];
    int i = 0;
    while (tokenizer.hasMoreTokens()) {
      extensions[i++] = tokenizer.nextToken();
    }
    return extensions;
  }

  /**
   * Adds a filter to the chooser
   * 
   * @param extensions tokenizable string of extensions
   * @param fileDescr a description string for the file type
   */
  public void addFilter(String extensions,
      String fileDescr) {
    addChoosableFileFilter(new ExtensionFileFilter(
        splitExtensions(extensions), fileDescr));
    // Re-selects the constructor's filter, not the one just added, so the first filter stays the
    // active one.
    setFileFilter(filter);
  }

  /**
   * @param fn Filename to set on dialog
   */
  public void setFileName2(String fn) {
    javax.swing.plaf.FileChooserUI fsui = getUI();
    if (fsui instanceof BasicFileChooserUI) {
      ((BasicFileChooserUI) fsui).setFileName(fn);
    }
  }

  /**
   * Retrieve the most recent working directory
   * 
   * @param absolute if true absolute directory path is returned
   * @return the path of the most recently chosen directory
   */
  public static String getDirectoryPath(boolean absolute) {
    String u = absolute ? currentDirectory.getAbsolutePath()
        : currentDirectory.getPath();

    // With no separator the index is -1 and the substring below is empty.
    int index = u.lastIndexOf(java.io.File.separatorChar);

    // Keep everything up to and including the last separator char.
    u = u.substring(0, index + 1);

    return (u);
  }

  /* (non-Javadoc)
   * @see javax.swing.JFileChooser#getSelectedFile()
   */
  public File getSelectedFile() {
    File file = super.getSelectedFile();
    if (file != null) {
      // now check if this selected File satisfied ExtensionFileFilter.
      // if not, then return modified file name(Appending filter extention)
      FileFilter tmpFilter = getFileFilter();
      if (tmpFilter instanceof ExtensionFileFilter) {
        ExtensionFileFilter ff = (ExtensionFileFilter) tmpFilter;
        // A name the filter rejects gets the filter's extension appended, so "report" becomes
        // "report" plus that extension under the same parent.
        if (!ff.accepts(file)) {
          //So Append Filter Extention to File Name and create a new File with it.
          File modifiedFile = new File(file.getParent(), file.getName()
              + ff.getExtension());
          file = modifiedFile;
        }
      }//if(tmpFilter
      // The preselected "*.ext" pattern must not become the remembered file, or the next dialog
      // would open on a wildcard name.
      if (file.getName().indexOf('*') < 0) {
        // Remember the file unless it is just a filter pattern
        currentDirectory = file;
      }
    }
    return file;
  }

  /**
   * @return extension of the most recently selected file
   */
  public String getFilterExtension() {
    // Reads the shared last selection, so the result may come from another dialog instance.
    return getExtension(currentDirectory);
  }

  /**
   * Returns the extension of the specified file.
   * 
   * @param file File to get extension of
   * @return extension of the given file, empty string if it has none
   */
  public static String getExtension(File file) {
    String name = file.getName();
    int index = name.lastIndexOf('.');
    if (index < 0) {
      return "";
    }
    // The extension keeps its leading dot: "a.b.txt" gives ".txt"; only the last dot counts.
    return name.substring(index, name.length());
  }

  /**
   * Approves the selected file. Save dialogs ask before overwriting an
   * existing file and check that a new file can be written; custom dialogs
   * approve directly; other dialogs require an existing file.
   */
  public void approveSelection() {

    // Goes through the override above, so the existence and write checks apply to the name with
    // the filter extension appended.
    File file = getSelectedFile();
    if (getDialogType() == JFileChooser.SAVE_DIALOG) {
      if (file.exists()) {
        if (showOverwriteConfirm() == JOptionPane.YES_OPTION) {
          // ok to overwrite
          super.approveSelection();
        }
      } else {
        // Check that the file can be written before approving.
        try {
          // Probes writability by creating and removing an empty file; any failure shows the
          // cannot-write message and leaves the dialog open.
          FileOutputStream fos = new FileOutputStream(file);
          fos.close();
          file.delete();
          super.approveSelection();

        } catch (Exception ex) {

          JOptionPane.showMessageDialog(JOptionPane.getRootFrame(),
              messages.getMessage("cannotWriteFile"), messages.getTitle("error"),
              JOptionPane.ERROR_MESSAGE);
        }
      }
    } else if (getDialogType() == JFileChooser.CUSTOM_DIALOG) {
      // Custom dialogs skip every existence check.
      super.approveSelection();

    } else if (file.isFile()) {
      super.approveSelection();
    } else {
      JOptionPane.showMessageDialog(JOptionPane.getRootFrame(),
          messages.getMessage("fileNotFound"), messages.getTitle("error"),
          JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * @param dir the default directory for this dialog to display
   */
  public static void setDefaultDirectory(String dir) {
    // A null argument keeps the current directory.
    currentDirectory = (dir != null) ? new File(dir) : currentDirectory;
  }

  private static int showOverwriteConfirm() {
    return JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(),
        messages.getMessage("fileExists"), messages.getTitle("question"),
        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
  }

  /**
   * Writes the given byte data to specified file.
   * 
   * @param file 
   * @param bytes
   * @param overwriteCheck flag to ask before overwriting an existing file
   * @returns true if file was successfully written
   * @throws IOException
   */
  public static boolean writeFile(File file,
      byte[] bytes,
      boolean overwriteCheck)
      throws IOException {

    boolean success = true;

    // Ask for overwriting permission if checked.
    if (overwriteCheck && file.exists()
        && (showOverwriteConfirm() != JOptionPane.YES_OPTION)) {

      success = false;

    } else {
      // successfully get the confirmation or no need of it.
      FileOutputStream fos = new FileOutputStream(file);
      fos.write(bytes);
      fos.close();
    }

    return success;
  }

  /**
   * Reads the bytes from the given file.
   *  
   * @param f
   * @returns the bytes from file
   * @throw IOException
   */
  public static byte[] readFile(File f)
      throws IOException {

    // The cast limits this to files under 2 GB, and one read call may return fewer bytes than the
    // file holds.
    byte[] b = new byte[(int) f.length()];
    FileInputStream fis = new FileInputStream(f);
    fis.read(b);
    fis.close();

    return b;
  }

  /**
   * Reads the contents of a file into a document, performing character conversion as needed.
   * 
   * @param f
   * @param doc
   * @throws Exception
   */
  public static void readFileIntoDocument(File f,
      Document doc)
      throws Exception {

    int numRead = 0;
    byte[] buffer = new byte[16384];
    FileInputStream fis = new FileInputStream(f);

    // Reading stops when available() reports zero, which for a local file means end of file.
    while (fis.available() > 0) {

      if ((numRead = fis.read(buffer)) > 0) {
        // do a crappy bad conversion
        char[] chars = new char[numRead];
        for (int i = 0; i < numRead; i++) {
          if (buffer[i] < 32 && buffer[i] > 127 && buffer[i] != '\n'
              && buffer[i] != '\r')
            System.out.print("0x" + Integer.toHexString(buffer[i]));
          // Each byte maps to the char with the same value (0-255), i.e. ISO-8859-1; multi-byte
          // encodings are not decoded.
          chars[i] = (char) (buffer[i] & 0xff);
        }
        doc.insertString(doc.getLength(), new String(chars), null);
      }
    }
    fis.close();
  }

  /**
   * Get the "base name" of the file description.  That is, return everything in the full
   * name of the file, up to, but not including, the last "." character.
   *
   * @param m_selectedFile A file.
   * @return The base name of the file.
   */
  public static String getBaseName(File m_selectedFile) {

    String baseName;
    if (m_selectedFile == null) {
      // A null file falls back to a message text, which is then cut at its last dot like a file
      // name.
      baseName = messages.getText("nullFile");
    } else {
      baseName = m_selectedFile.getName();
    }

    // Only the last dot splits: "a.b.txt" gives "a.b"; a name without a dot is returned whole.
    int n = baseName.lastIndexOf('.');

    if (n == -1) {
      n = baseName.length();
    }

    return baseName.substring(0, n);
  }

  /**
   * Generate a new file name.
   *
   * @param m_selectedFile A file
   * @param newExt The new extension name without the dot.  For example, "dot".
   * @return a new file object.
   */
  public static File replaceExtension(File m_selectedFile,
      String newExt) {

    // The new file keeps the parent directory and only changes the extension.
    return new File((m_selectedFile == null) ? null : m_selectedFile.getParentFile(),
        getBaseName(m_selectedFile) + '.' + newExt);
  }

  /* (non-Javadoc)
   * @see javax.swing.JFileChooser#showDialog(java.awt.Component, java.lang.String)
   */
  public int showDialog(java.awt.Component parent,
      String approveButtonText) {
    String fn = null;
    javax.swing.plaf.FileChooserUI fsui = getUI();
    if (fsui instanceof BasicFileChooserUI) {
      fn = ((BasicFileChooserUI) fsui).getFileName();
    }

    // Only a chooser with no file name typed yet gets the filter pattern preselected; an existing
    // name is left alone.
    if (fn == null) { // No name has been set yet
      if (defaultFilterPattern.length() > 0) {
        // Preselect the pattern of the default filter.
        setSelectedFile(new File(getCurrentDirectory(), defaultFilterPattern));
      }
    }
    return super.showDialog(parent, approveButtonText);
  }
}

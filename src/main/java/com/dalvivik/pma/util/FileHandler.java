/*
 * A Swing file chooser that remembers the last chosen file in a static field shared by all
 * instances, and opens each new chooser in that place. Extension filters are parsed from a space-
 * or semicolon-separated string. getSelectedFile appends the active filter's default extension
 * when the name lacks a matching one, and records the result. approveSelection asks before
 * overwriting a save target, probes that the target can be written, and rejects open targets that
 * are not existing files. Static helpers read and write whole files, split names from extensions,
 * and load byte content into a text Document.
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
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.basic.BasicFileChooserUI;
import javax.swing.text.Document;

/**
* Extended <code>JFileChooser</code> with additional enhancements and improves the display. 
*/
public class FileHandler extends JFileChooser {
    
    /**
     * Static, so every chooser shares it: constructors open in it, getSelectedFile overwrites it
     * and setCurrentDirectory replaces it.
     */
    static File file = new File(System.getProperty("user.dir") + (File.separatorChar));
    static ResourceHandler resources = new ResourceHandler( 'e', "com.dalvivik.pma.resources.FileHandler");
    /**
     * Stays empty when no filter was given, which keeps showDialog from presetting a pattern.
     */
    String firstFilter = "";
    FileExtensionFilter ppmFilter = null;
    
    public FileHandler() {
        this ("", "");
    }
    public FileHandler( String[] filters, String descr) {
        super(file);
        // An empty filter string tokenizes to zero extensions, so no filter is installed and the
        // chooser keeps its default all-files view.
        if (filters.length > 0 && descr != null) {
            // For example "ptx dat" gives "*.ptx", which showDialog later presets as the file
            // name.
            firstFilter =  "*." + filters[0];
            ppmFilter = new FileExtensionFilter(filters, descr);
            addChoosableFileFilter(ppmFilter);
            setFileFilter( ppmFilter );
        }
    }
    
    /**
    * Constructs an extended <code>JFileChooser</code> with the default directory.
    * The <code>filter</code> may be empty if a simple file chooser is required.
    *
    * @param filter    the file extensions to show, separated by spaces or semicolons
    * @param descr     a description for the filter
    */    
    public FileHandler( String filter, String descr) {  
         this(getExtensions(filter), descr);
    }
    
    private static String[] getExtensions(String filter) {
        // Make a array of extentions
        StringTokenizer tk = new StringTokenizer( filter, " ;");
        // countTokens sizes the array before any token is consumed; runs of separators collapse,
        // so "a; b" yields {"a", "b"}.
        String[] filters = new String[tk.countTokens()];
        int i = 0;
        while (tk.hasMoreTokens())
            filters[i++] = tk.nextToken();
        return filters;
    }
    public void addChoosableFileFilter( String filter, String descr) {
        addChoosableFileFilter( new FileExtensionFilter(getExtensions(filter), descr));
        // Re-selects the constructor's filter so that adding another choice does not change the
        // active one.
        setFileFilter( ppmFilter );
    }
    
    public void setFileName( String fileName) {
        FileChooserUI ui = getUI();
        // Other UI classes offer no name field setter, so the call is silently skipped for them.
        if (ui instanceof BasicFileChooserUI) {
            ((BasicFileChooserUI) ui).setFileName(fileName);
        }
	}
    public static String getCurrentDirectory( boolean absolute) {
        String result = absolute ?file.getAbsolutePath():file.getPath();
        // Keeps the text up to and including the last separator, e.g. "/data/a.ptx" gives
        // "/data/".
        return result.substring(0, result.lastIndexOf(File.separatorChar) + 1);
    }
    
    public File getSelectedFile() {
        File tmpFile = super.getSelectedFile(); 
        if (tmpFile != null) {
            FileFilter fileFiler = getFileFilter();
            if ( fileFiler instanceof FileExtensionFilter) {
                FileExtensionFilter fef = (FileExtensionFilter) fileFiler;
                if (! fef.testExtension(tmpFile)) {
                    // getParent may be null for a bare relative name; the two-argument File
                    // constructor then resolves the name alone.
                    tmpFile = new File(tmpFile.getParent(), tmpFile.getName() + fef.getDefaultExtension());
                }
            }
            // Names holding '*', such as the pattern preset by showDialog, are not remembered, so
            // the shared file keeps a real path.
            if (tmpFile.getName().indexOf('*') < 0)
                file = tmpFile;
        }
        return tmpFile;
    }
    
    public String getExtension() {
        return getExtension(file);
    }
    
    public static String getExtension(File f) {
        if (f == null) {
            return "";
        }
        String name = f.getName();
        int dotPos = name.lastIndexOf('.');
        // The dot is included: "a.tar.gz" gives ".gz", and "README" gives "".
        return dotPos == -1 ? "" : name.substring(dotPos, name.length());
    }
    
    public static int getFileType(File f) {
        int fileType = 0;
        int i;
        if (f == null) {
            return fileType;
        }
        
        // Each upper-cased extension character contributes its low byte, shifted in from the
        // right. For example "ptx" gives 0x50 << 16 | 0x54 << 8 | 0x58 = 0x505458. Extensions
        // longer than four characters push the earliest characters out of the int.
        String name = f.getName().toUpperCase();
        int dotPos = name.lastIndexOf('.');
        if (dotPos != -1) {
            for( i=dotPos+1; i < name.length(); i++) {
                fileType = (fileType << 8);
                fileType += (0x00FF & name.charAt(i));
            }
        }
        
        return fileType;
    }
    
    public void approveSelection() {
        // Goes through the override above, so f already carries any appended default extension.
        File f = getSelectedFile();
        
        if (getDialogType() == SAVE_DIALOG ) {        
            if (f.exists()) {
                if (fileExist() == JOptionPane.YES_OPTION)
                    super.approveSelection();
            } else {
                // Probes writability by creating and then deleting an empty file. On failure an
                // error is shown and the dialog stays open.
                try {
                    FileOutputStream fos = new FileOutputStream(f);
                    fos.close();
                    f.delete();
                    super.approveSelection();
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(JOptionPane.getRootFrame(), 
                                                  resources.getMessage("cannotWriteFile"), 
                                                  resources.getTitle("error"),
                                                  JOptionPane.ERROR_MESSAGE);
                }
            }
        } else if (getDialogType() == CUSTOM_DIALOG) {
            // Custom dialogs are approved without any existence or write check.
            super.approveSelection();
        } else if (f.isFile())
            super.approveSelection();
         else
            JOptionPane.showMessageDialog(JOptionPane.getRootFrame(), 
                                          resources.getMessage("fileNotFound"), 
                                          resources.getTitle("error"),
                                          JOptionPane.ERROR_MESSAGE);
        
    }
    /** Set the current working directory.
    *  <br> By default it is the user's working directory; a null directory
    *  <br> specification leaves the current directory unchanged
    */
    public static void setCurrentDirectory(String dir) {
        file = dir != null ? new File(dir) : file;
    }
    
    private static int fileExist() {
        return JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), 
                                 resources.getMessage("fileExists"), 
                                 resources.getTitle("question"),
                                 JOptionPane.YES_NO_OPTION, 
                                 JOptionPane.QUESTION_MESSAGE);
    }
    
    
    public static boolean saveFile(File sFile, byte[] data, boolean saveAs) throws IOException {
        boolean save = true;
        
        // Confirmation is asked only when saveAs is set; a plain save overwrites without asking.
        // The method returns false when the user declines.
        if (saveAs && sFile.exists() )
            if (fileExist() != JOptionPane.YES_OPTION)
                save = false;
        if (save) {
            FileOutputStream fos = new FileOutputStream(sFile);
            fos.write(data);
            fos.close();
        }
        return save;
    }
    
    /** Retrieves the file data (binary content) and return them in a buffer.
    *
    * @param file to be loaded in memory
    * @return <code>byte[]</code> an array of byte which is the content of the file
    */
    public static byte[] getFileData(File file) throws IOException {
        // The buffer is sized from the length cast to int and is filled by one read call, whose
        // count is not checked.
        byte[] result = new byte[ (int) file.length() ];
        FileInputStream fos = new FileInputStream(file);
        fos.read(result);
        fos.close();
        return result;
    } 
    
    /** Retrieves the file data (ascii content) and return them in a Document.
    *
    * @param file to be read
    * @param doc where document is inserted
    */
    public static void getString(File file, Document doc) throws Exception {
        int bytesRead;
        // Reads in 16 KiB chunks while available reports pending bytes, and appends each chunk at
        // the end of the document.
        byte[] buf = new byte[16 * 1024];
        FileInputStream fos = new FileInputStream(file);
        while ( fos.available() > 0){
            bytesRead = fos.read(buf);
            if (bytesRead > 0) {
                char[] value = new char[bytesRead];
                for (int i = 0; i < bytesRead; i++) {
                    if (buf[i] < 0x20 && buf[i] > 0x7F && buf[i] != 0x0A && buf[i] != 0x0D)
                        System.out.print("0x" + Integer.toHexString(buf[i]));
                    // Masking maps each byte one-to-one onto characters 0 to 255, so negative
                    // bytes become 128 to 255 instead of sign-extended values.
                    value[i] = (char) (buf[i] & 0xFF);
                }
                doc.insertString(doc.getLength(),  new String(value), null);
            }
        }
        fos.close();
    } 


	public static String getFileNameWithoutExtension (File file) {
        // A null file falls back to a label from the resources, stripped like any other name.
        return getNameWithoutExtension (file == null ? resources.getLabel("nullFile") : file.getName());
    } 


	public static String getNameWithoutExtension (String name) {
        if (name == null)
            return "";
        int dotIndex = name.lastIndexOf('.');
        // Only the last extension is cut: "a.b.c" gives "a.b", and a name without a dot is
        // returned whole.
        return name.substring(0, dotIndex == -1 ? name.length() : dotIndex);
    } 


	public static File getFileWithNewExtension(File file, String newExtension) {
        // The new name is placed in the source file's folder; without a folder the result is
        // relative to the working directory.
        return new File(file == null ? null : file.getParent(), getFileNameWithoutExtension(file) + '.' + newExtension);
    }
    
    public int showDialog(Component parent, String approveButtonText) {    
        String fileName = null;
        FileChooserUI ui = getUI();
        if (ui instanceof BasicFileChooserUI)
            fileName = ((BasicFileChooserUI) ui).getFileName();
        // The first filter pattern is preset in the current directory only when the UI reports no
        // typed name, so a name already entered is kept.
        if ( (fileName == null) && firstFilter.length() > 0 ){
            setSelectedFile(new File(getCurrentDirectory(), firstFilter));
        }
        
        return super.showDialog(parent, approveButtonText);
    }

}

/*
 * Extends JFileChooser with extension filters, an overwrite check for save dialogs and an
 * existence check for open dialogs. It also has static helpers that read and write whole files as
 * bytes. A static lastDirectory, shared by every instance, sets where each new chooser starts.
 * getSelectedFile updates it to the last file returned, so later choosers, getExtension and
 * getLastDirectoryPath all see that choice. Dialog texts come from a shared MessageBundle.
 * showDialog preselects a "*.ext" name built from the first extension before the dialog opens.
 */
package com.dalvivik.pma.file;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class FileChooser extends JFileChooser {

    String defaultFileName = "";
    static File lastDirectory
        = new File("." + File.pathSeparatorChar);

    /** Message bundle */
    static MessageBundle messages = new MessageBundle(
        'e',
        "com.dalvivik.pma.resources.FileHandler");

    // no filter given: only for all files
    public FileChooser() {
        // An empty extension string splits into an empty array, so no filter is added and the
        // chooser keeps its default all-files view.
        this("", "");
    }

    // filter given on multiple extensions
    public FileChooser(String extensions[], String description) {
        super(lastDirectory);
        // Only the first extension seeds defaultFileName, e.g. {"txt","log"} gives "*.txt"; an
        // empty array leaves the name empty, so showDialog presets nothing.
        if (extensions.length > 0 && description != null) {
            defaultFileName = "*." + extensions[0];
            ExtensionFileFilter fileFilter = new ExtensionFileFilter(extensions,
                description);
            addChoosableFileFilter(fileFilter);
            setFileFilter(fileFilter);
        }
    }

    // filter given on single extension string: space or semicolon delimiter
    public FileChooser(String extensions, String description) {
        // The split is done by a static helper inside the this(...) argument, which is why
        // splitExtensions must be static.
        this(splitExtensions(extensions), description);
    }

    private static String[] splitExtensions(String str) {
        // Any run of spaces or semicolons separates tokens, so "txt; log" yields {"txt","log"} and
        // empty pieces are dropped.
        StringTokenizer st = new StringTokenizer(str, " ;");
        String extensions[] = new String[st.countTokens()];
        int index = 0;
        while (st.hasMoreTokens()) {
            extensions[index++] = st.nextToken();
        }
        return extensions;
    }

    public void addFilter(String extensions, String description) {
        addChoosableFileFilter(
            new ExtensionFileFilter(splitExtensions(extensions), description));
    }

    public static String getLastDirectoryPath(boolean absolutePath) {
        String lastDirectoryPath
            = absolutePath
                ? lastDirectory.getAbsolutePath()
                : lastDirectory.getPath();
        // Keeps the path up to and including the last separator, e.g. "/home/u/a.txt" gives
        // "/home/u/"; a path with no separator gives an empty string.
        return lastDirectoryPath.substring(0,
            lastDirectoryPath.lastIndexOf(File.separatorChar) + 1);
    }

    public File getSelectedFile() {
        File file = super.getSelectedFile();
        if (file != null) {
            // Recording the choice here means every caller, including approveSelection, updates
            // the shared lastDirectory, even when approval is later refused.
            lastDirectory = file;
        }
        return file;
    }

    public String getExtension() {
        // Works on lastDirectory, the last file returned, not on the current selection; the result
        // keeps the dot, e.g. "a.tar.gz" gives ".gz".
        int p = lastDirectory.getName().lastIndexOf('.');
        return p == -1 ? "" : lastDirectory.getName().substring(p,
            lastDirectory.getName().length());
    }

    public void approveSelection() {
        File f = getSelectedFile();
        if (getDialogType() == SAVE_DIALOG) {
            if (f.exists()) {
                if (confirmOverwrite() == JOptionPane.YES_OPTION) {
                    super.approveSelection();
                }
            }
            else {
                try {
                    (new FileOutputStream(f)).close();
                    f.delete();
                    super.approveSelection();
                }
                catch (Exception ex) {
                    JOptionPane.showMessageDialog(JOptionPane.getRootFrame(),
                        messages.getMessage("cannotWriteFile"),
                        messages.getTitle("error"),
                        JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        else if (f.isFile()) {
            // Open dialogs accept only existing regular files; a directory or a missing name shows
            // the not-found message instead.
            super.approveSelection();
        } else {
            JOptionPane.showMessageDialog(JOptionPane.getRootFrame(),
                messages.getMessage("fileNotFound"),
                messages.getTitle("error"),
                JOptionPane.ERROR_MESSAGE);
            }
    }

    static public void setLastDirectory(String lastPath) {
        // A null path keeps the current value.
        lastDirectory = lastPath != null
            ? new File(lastPath)
            : lastDirectory;
    }

    private static int confirmOverwrite() {
        return JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(),
            messages.getMessage("fileExists"),
            messages.getTitle("question"),
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE);
    }

    public static boolean saveFile(File file,
        byte[] data,
        boolean confirmOverwrite) throws java.io.IOException {
        boolean isSaved = true;
        // The prompt appears only when confirmation is requested and the file exists; any answer
        // but yes leaves the file untouched and returns false.
        if (confirmOverwrite && file.exists()
            && confirmOverwrite() != JOptionPane.YES_OPTION)
            isSaved = false;
        if (isSaved) {
            // The output stream truncates an existing file before the whole array is written.
            FileOutputStream fileOut = new FileOutputStream(file);
            fileOut.write(data);
            fileOut.close();
        }
        return isSaved;
    }

    public static byte[] loadFile(File file) throws java.io.IOException {
        // Sized to the whole file so one buffer holds all of its bytes.
        byte[] data = new byte[(int) file.length()];
        FileInputStream fileIn = new FileInputStream(file);
        fileIn.read(data);
        fileIn.close();
        return data;
    }

    public static String getBaseName(File file) {
        // A null file falls back to a label from the message bundle, so callers still get a name.
        String fileName = file == null
            ? messages.getLabel("nullFile")
            : file.getName();
        int p = fileName.lastIndexOf('.');
        // Cuts at the last dot, e.g. "a.tar.gz" gives "a.tar"; a name without a dot is returned
        // whole.
        fileName = fileName.substring(0, p == -1 ? fileName.length() : p);
        return fileName;
    }

    // returns a new file object with a different extension
    public static File withExtension(File file, String extension) {
        // Keeps the parent directory, e.g. /d/x.bin with "hex" gives /d/x.hex; a null file gives
        // the bundle label plus the extension, with no parent.
        return new File(file == null ? null : file.getParentFile(), getBaseName(file) + '.' + extension);
    }

    // overrides super: presets the default file name before showing the dialog
    public int showDialog(Component parent, String approveButtonText) {
        if (defaultFileName.length() > 0) {
            // The preset file sits in the chooser's current directory, so the name field shows the
            // "*.ext" pattern when the dialog opens.
            setSelectedFile(new File(getCurrentDirectory(), defaultFileName));
        }
        return super.showDialog(parent, approveButtonText);
    }

}

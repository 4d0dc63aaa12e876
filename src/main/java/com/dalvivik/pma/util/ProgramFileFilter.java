package com.dalvivik.pma.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * This class implements a file filter.
 * 
 */
public class ProgramFileFilter extends FileFilter
{
    /**
     * Creates a new <code>ProgramFileFilter</code>.
     * 
     * @param fileExtensions the extensions of files to accept
     * @param description the description of files to accept
     */

    public ProgramFileFilter(String[] fileExtensions, String description)
    {
        // Extensions are stored in lower case so matching ignores case; getFileExtension()
        // lowercases too.
        extensions = new String[fileExtensions.length];
        this.description = description;

        for (int i = 0; i < extensions.length; i++)
        {
            extensions[i] = fileExtensions[i].toLowerCase();
        }
    }

    /**
     * Checks if the <code>File</code> "f" should be displayed by this filter
     * or not.
     * 
     * @param f the file to check for
     * 
     * @return true if the file should be accepted, false otherwise
     */
    public boolean accept(File f)
    {
        if (f != null)
        {
            // Directories are always accepted so the chooser can still navigate into them.
            if (f.isDirectory())
            {
                return true;
            }

            return acceptsExtension(f);
        }

        return false;
    }

    public boolean acceptsExtension(File f)
    {
        boolean accepted = false;
        String fileExtension = getFileExtension(f);

        int i = 0;

        while ((accepted == false) && (i < extensions.length))
        {
            if (fileExtension.equals(extensions[(i++)]))
            {
                accepted = true;
            }
        }

        return accepted;
    }

    public String getPrimaryExtension()
    {
        // Throws when constructed with no extensions, because element 0 is read; the null check
        // cannot be hit after construction.
        return extensions == null ? "" : new StringBuffer().append(".").append(extensions[0]).toString();
    }

    /**
     * Determines the extension of a given <code>File</code>.
     * 
     * @param f the file to determine the extension for
     * 
     * @return the extension as a lower case <code>String</code>
     */
    public static String getFileExtension(File f)
    {
        String ext = "";

        if (f != null)
        {
            String filename = f.getName();
            int i = filename.lastIndexOf('.');

            // A leading dot (hidden file) or a trailing dot gives no extension, so "" is returned
            // and matches only an explicitly listed empty extension.
            if ((i > 0) && (i < filename.length() - 1))
            {
                ext = filename.substring(i + 1).toLowerCase();
            }
        }

        return ext;
    }

    public String getDescription()
    {
        String extList = " ( ";

        for (int i = 0; i < extensions.length; i++)
        {
            extList += "*." + extensions[i] + " ";
        }

        extList += ")";

        return this.description + extList;
    }

    String[] extensions = null;

    String description = "";
}

package com.dalvivik.pma.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filters files by extension for use in <i>JFileChooser</i> objects. Use this class
 * to restrict the selectable files to a list of given extensions, as an example a
 * <i>FileFilter</i> may globally accepts "*.BMP" and as second option, a local one
 * accepts "*.JPG" & "*.JPEG" as synonyms.                          <p>
 *
 */
public class ExtensionFileFilter2 extends FileFilter {
    String[] extensions;
    String description;

    /** Constructor for a filter that only accepts one extension *.<text> */
    public ExtensionFileFilter2(String extension) {
        this( new String[] {extension}, null);
    }

    /**
     * Constructor. Accepts *an array* of extensions *.<text> [*.<text T_i>]
     * @param   desc    if null, it will construct a generic description as "<ext[0]> files" */
    public ExtensionFileFilter2 (String[] ext, String desc) {
        // Extensions are stored in lower case so that matching ignores case.
        extensions = new String[ext.length];
        for(int i=ext.length-1; i >= 0; i--) {
            extensions[i] = ext[i].toLowerCase();
        }

        // An empty ext array throws here when no description is given.
        description = (desc == null) ? (new StringBuffer()).append(ext[0]).append(" files").toString() : desc;
    }

    //Accept all directories and all files ending with one of the extensions.
    public boolean accept(File f) {
        // Directories are accepted so the chooser can still open them.
        if (f.isDirectory()) return true;

        String name = f.getName().toLowerCase();
        // Plain suffix match: "bmp" also matches a name like "xbmp" because no dot is required.
        for(int i=extensions.length-1; i >= 0; i--)
            if (name.endsWith(extensions[i])) return true;

        return false;
    }

    //The description of this filter
    public String getDescription() { 
        return description; 
    }
}

/*
 * Swing file-chooser filter that shows every directory, plus any file whose lowercased name ends
 * with one of the suffixes, which are lowercased once in the constructor.
 */
package com.dalvivik.pma.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File extension filter
 */
public class ExtensionFileFilter extends FileFilter {

    String   extensions[];
    String   description;

    public ExtensionFileFilter(String extension) {
        this(new String[] { extension }, null);
    }

    public ExtensionFileFilter(String[] filters, String description) {

        extensions = new String[filters.length];
        for (int i=filters.length-1; i >= 0; --i)
            extensions[i] = filters[i].toLowerCase();
        // Without a description, the first suffix supplies one; for example, ".bin" gives ".bin
        // files".
        this.description = (description == null) ? filters[0] + " files" : description;
    }

    public boolean accept(File file) {
        if (file.isDirectory())
            return true;
        String name = file.getName().toLowerCase();
        // This is a plain suffix test with no dot added, so the suffix "bin" also accepts a file
        // named "cabin".
        for (int i=extensions.length-1; i >= 0; --i)
            if (name.endsWith(extensions[i]))
                return true;
        return false;
    }

    public String getDescription() {
        return description;
    }

}

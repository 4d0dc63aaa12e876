/*
 * Filters a Swing file chooser's listing to directories and to files whose extension matches one
 * in a list, ignoring case. The constructor lowercases the extensions once. accept lowercases each
 * file's extension through getExtension, so both sides are compared in lower case.
 */
package com.dalvivik.pma.file;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExtensionFileFilter extends FileFilter {

    String extensions[] = null;
    String description = "";

    /**
     * Copies into a new array rather than keeping the caller's, so later changes to the argument
     * do not affect the filter; a null element throws here.
     */
    public ExtensionFileFilter(String extensions[], String description) {
        this.extensions = new String[extensions.length];
        this.description = description;
        for (int i = 0; i < this.extensions.length; i++) {
            this.extensions[i] = extensions[i].toLowerCase();
        }
    }

    // Accept all directories and all files with a listed extension.
    public boolean accept(File f) {
        boolean result = false;
        if (f.isDirectory()) {
            result = true;
        }
        else {
            String extension = getExtension(f);
            int i = 0;
            while (!result && (i < extensions.length)) {
                if (extension.equals(extensions[i++])) {
                    result = true;
                }
            }
        }
        return result;
    }

    public static String getExtension(File f) {
        String ext = "";
        if (f != null) {
            String s = f.getName();
            // Only a dot after the first character and before the last counts, so ".profile" and
            // "notes." both give an empty extension.
            int i = s.lastIndexOf('.');
            if ((i > 0) && (i < s.length() - 1)) {
                ext = s.substring(i + 1).toLowerCase();
            }
        }
        return ext;
    }

    // The description of this filter
    public String getDescription() {
        // For description "Images" and extensions gif and png this returns "Images ( *.gif *.png
        // )".
        String result = " ( ";
        for (int i = 0; i < extensions.length; i++) {
            result += "*." + extensions[i] + " ";
        }
        result += ")";
        return description + result;
    }

}

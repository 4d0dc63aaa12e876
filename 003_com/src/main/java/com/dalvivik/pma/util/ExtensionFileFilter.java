/*
 * Swing file-chooser filter that lists every directory and each file whose lowercased name ends
 * with one of the suffixes, which the constructor lowercases once so matching ignores case.
 */
package com.dalvivik.pma.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** Filters only files with a specific extension and shows a specific extension
 *  and description in Open dialogs */
public class ExtensionFileFilter extends FileFilter {

	String[] extensions;
	String description;

	public ExtensionFileFilter(String ext) {
		this(new String[] {ext}, null);
	}

	public ExtensionFileFilter(String[] ext, String s) {
		this.extensions = new String[ext.length];
		for (int i = extensions.length - 1; i >= 0; i--) {
			extensions[i] = ext[i].toLowerCase();
		}
		// With no description given, the first suffix as passed names it, so "xml" shows as "xml
		// files".
		description = (s == null) ? ext[0] + " files" : s;
	}

	public boolean accept(File f) {
		if (f.isDirectory()) return true;
		String path = f.getName().toLowerCase();
		for (int i = extensions.length - 1; i >= 0; i--) {
			if (path.endsWith(extensions[i])) return true;
		}
		return false;
	}

	public String getDescription() {
		return description;
	}
}

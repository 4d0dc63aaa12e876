package com.dalvivik.pma.util;

import java.io.File;

public class TempFile extends File {
	private boolean deleteFlag = false;

	public TempFile(String pathname) {

		super(pathname);

	}

	public TempFile(File file) {
		this(file.getAbsolutePath());
	}

	/**
	 * 
	 * To cleanup the file before finalize
	 * 
	 */
	public void dispose() {

		// The file is deleted only when setDelete(true) was called; dispose then clears the flag
		// so the deletion happens once.
		if (deleteFlag) {

			delete();

			deleteFlag = false;

		}

	}

	/**
	 * @param b
	 *            whether the file is deleted on dispose
	 */
	public void setDelete(boolean b) {

		deleteFlag = b;

	}

	/**
	 * Deletion at finalization is not guaranteed to run at any particular time.
	 */
	protected void finalize() {

		dispose();

	}

}

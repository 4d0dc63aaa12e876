package com.dalvivik.pma.util;

import java.io.File;

/*
 * This is a temp file.  It implements a way of deleting the file when
 * we are done with it.
 */
public class TempFile extends File {
  /**
   * Set only by markForDelete; cleared again once the file has been deleted.
   */
  private boolean delete = false;

  /**
   * Use the same properties as File
   */
  public TempFile(String pathname) {
    super(pathname);
  }

  public TempFile(File aFile) {
    this(aFile.getAbsolutePath());
  }

  /**
   * Delete the file if we were told earlier we were to delete it
   */
  public void deleteIfMarked() {
    if (delete) {
      delete();
      delete = false;
    }
  }

  /**
   * Set the flag telling us we want to delete this file when
   * deleteIfMarked is called. The parameter is ignored.
   */
  public void markForDelete(boolean param) {
    delete = true;
  }

  /**
   * Deletes the file on finalization if it was marked for deletion.
   */
  protected void finalize() {
    deleteIfMarked();
  }
}

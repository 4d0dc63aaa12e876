package com.dalvivik.pma.util;

import java.io.File;

/**
 * A subclass of <code>File</code> that can be marked for deletion with <code>markForDeletion</code>;
 * a marked file is deleted by <code>deleteIfMarked</code> or at finalize().
 */
public class DeletableFile extends File {

  private boolean markedForDelete = false;

  public DeletableFile(String pathname) {
    super(pathname);
  }

  public DeletableFile(File file) {
    this(file.getAbsolutePath());
  }

  public void deleteIfMarked() {
    if (markedForDelete) {
      delete();
      markedForDelete = false;
    }
  }

  public void markForDeletion(boolean value) {
    // The argument sets or clears the mark.
    markedForDelete = value;
  }

  /**
   * Deletion at finalize happens only if the object is collected, and only if it is still marked.
   */
  protected void finalize() {
    deleteIfMarked();
  }
}

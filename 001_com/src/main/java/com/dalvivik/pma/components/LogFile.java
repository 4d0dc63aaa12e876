package com.dalvivik.pma.components;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Supports writing and reading UTF-8 log files with a fixed maximum file size.
 */

public class LogFile {

  /**
   * Size limit in bytes; append compacts once the current size plus new text would reach it.
   */
  long maxSize  = 10000;
  /**
   * Amount dropped from the front on each compact, kept at one tenth of maxSize by setMaxSize.
   */
  long trimSize = maxSize / 10;
  long size     = 0;

  String           fileName;
  RandomAccessFile file;


  /**
   * A file that does not yet exist is created holding only a UTF-8 byte order mark; creation
   * errors are printed and not rethrown.
   */
  public LogFile(final String fileName) {
    this.fileName = fileName;

    File f = new File(fileName);
    if (!f.exists()) {
      byte[] array = utf8Bom();

      FileOutputStream w;
      try {
        w = new FileOutputStream(f);
        w.write(array);
        w.close();
      } catch (FileNotFoundException e) {
        System.out.println("LogFile error: " + e);
      } catch (IOException e) {
        System.out.println("LogFile error: " + e);
      }

    }

  }


  /**
   * Open the file for read/write access
   * @throws IOException
   */
  public void open() throws IOException {
    // Opening twice is a no-op, so size is read from disk only on the first call.
    if (file != null) {
      return;
    }
    file = new RandomAccessFile(fileName, "rw");
    size = file.length();
  }


  /**
   * Set the file size to zero
   */
  public void clear() {
    try {
      if (file != null) {
        file.setLength(0);
      }
      // Size is reset even when the file was never opened.
      size = 0;
    } catch (IOException e) {
      System.out.println("LogFile clear error: " + e);
    }
  }


  /**
   * Skip the first trimSize bytes (up to the end of the line they end in) and
   * copy the remaining contents to the start of the file. This frees up space
   * for new entries.
   * @throws IOException
   */
  public void compact() throws IOException {

    // Requires open() first; with the defaults this skips 1000 bytes, then the rest of that line,
    // so the first kept entry starts on a line boundary.
    file.seek(trimSize);
    file.readLine(); // read incomplete line at end of skip region
    long readPos = file.getFilePointer();
    long writePos = 0;

    // Copies byte by byte toward the start; writePos never passes readPos, so unread data is not
    // overwritten.
    while (readPos < file.length()) {
      byte b;

      try {
        file.seek(readPos);
        b = file.readByte();
      } catch (EOFException e) {
        file.setLength(writePos);
        // On early end of file the size is one past the last written byte, unlike the normal path
        // below.
        size = writePos + 1;
        return;
      }

      readPos = file.getFilePointer();
      file.seek(writePos);
      file.writeByte(b);
      writePos = file.getFilePointer();
    }
    file.setLength(writePos);
    size = writePos;
  }


  public void append(final String text) throws IOException {
    Object o = null;

    // Compares character count, not UTF-8 byte count, so multi-byte text can make the file pass
    // maxSize.
    if ((size + text.length()) >= maxSize) {
      compact();
    }
    // Writes at the tracked size rather than the file end, so size must match the real content
    // length.
    file.seek(size);
    final byte[] b = text.getBytes("UTF-8");
    file.write(b);
    size = file.getFilePointer();
  }


  /**
   * Set the max file size
   */
  public void setMaxSize(final int size) {
    // Values below 1000 are raised to 1000, giving a trimSize of at least 100.
    if (size >= 1000) {
      maxSize = size;
      trimSize = maxSize / 10;
    } else {
      maxSize = 1000;
      trimSize = maxSize / 10;
    }
  }


  public long getMaxSize() {
    return maxSize;
  }


  public long getTrimSize() {
    return trimSize;
  }


  private byte[] utf8Bom() {
    byte[] array = {(byte) Integer.parseInt("EF", 16),
        (byte) Integer.parseInt("BB", 16),
        (byte) Integer.parseInt("BF", 16),
    };
    return array;
  }


  public static String readFile(final String pathName) {
    String contents = null;
    try {
      RandomAccessFile rasf = new RandomAccessFile(pathName, "r");
      try {
        rasf.seek(0);
        // The whole file is read into memory; a length over the int range does not fit this cast.
        byte[] array = new byte[(int) rasf.length()];
        rasf.readFully(array);

        contents = new String(array, "UTF-8");
      } finally {
        rasf.close();
      }
    } catch (IOException e) {
      // Any read failure, including a missing file, yields this fixed text instead of null.
      contents = new String("File Empty");
    }
    return contents;
  }
}

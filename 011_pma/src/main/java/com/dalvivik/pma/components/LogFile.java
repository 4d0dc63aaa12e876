/*
 * Keeps a log file near a byte limit. open() must run first: it creates the RandomAccessFile and
 * sets writePos to the end of the file. append3() writes at writePos and calls compact() first
 * when the text would reach maxSize. compact() drops about the first threshold bytes by shifting
 * the rest down to offset zero.
 */
package com.dalvivik.pma.components;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * <p>Title: LogFile</p>
 *
 * <p>Description: A size-bounded log file that drops its oldest lines when full.</p>
 *
 */

public class LogFile {

  long maxSize = 10000;
  long threshold = maxSize / 10;
  long writePos = 0;
  RandomAccessFile file;
  String fileName;

  public LogFile(String fname) {
    this.fileName = fname;
  }

  public void open() throws IOException {

    if (file != null) {
      return;
    }

    file = new RandomAccessFile(fileName, "rw");
    // Starting at the current length makes later appends follow the text already in the file
    // rather than overwrite it.
    writePos = file.length();
  }

  public void clear() {

    try {
      if (file != null) {
        file.setLength(0);
      }
      writePos = 0;
    }
    catch (IOException e) {
      System.out.println("LogFile clear error: " + e);
    }
  }

  // truncates the log file on disk; the argument is not used
  public void clearFile(String name) throws IOException {
    try {
    RandomAccessFile trapFile = new RandomAccessFile(fileName, "rw");
    trapFile.setLength(0);
    writePos = 0;
    }
    catch (IOException e) {
      System.out.println("LogFile clear error: " + e);
    }
  }

  public void compact() throws IOException {

    // With the default threshold of 1000, reading starts at byte 1000 and readLine moves just past
    // the next line end, so the line that was cut is dropped whole.
    file.seek(threshold); // skip one threshold
    file.readLine(); // skip over the nearest newline char - now we're aligned

    long startPos = file.getFilePointer();
    long destPos = 0;

    // Bytes move one at a time to destPos, which always trails startPos, so each byte is read
    // before its position is overwritten; the file is then cut at destPos.
    while (startPos < file.length()) {
      byte ch;
      try {
        file.seek(startPos);
        ch = file.readByte();
      }
      catch (EOFException e) {
        file.setLength(destPos);
        writePos = destPos;
        return;
      }
      startPos = file.getFilePointer();
      file.seek(destPos);
      file.writeByte(ch);
      destPos = file.getFilePointer();
    }

    file.setLength(destPos);
    writePos = destPos;
  }

  public void append3(String text) throws IOException {

    if (writePos + text.length() >= maxSize) {
      compact();
    }

    file.seek(writePos);

    byte[] arr = text.getBytes();

    file.write(arr);

    writePos = file.getFilePointer();
  }

  public void setMaxSize(int max) {

    // Any value below 1000 becomes 1000, and threshold stays a tenth, so 5000 gives 500 and 200
    // gives 100.
    if (max >= 1000) {
      maxSize = max;
      threshold = maxSize / 10;
    }
    else {
      maxSize = 1000;
      threshold = maxSize / 10;
    }
  }

  public long getMaxSize() {
    return maxSize;
  }

  public long getThreshold() {
    return threshold;
  }

  // returns "File Empty" if the file cannot be read
  public static String readFile(String filePathName) {

    String result = "";
    RandomAccessFile file;

    try {
      file = new RandomAccessFile(filePathName, "r");
      file.seek(0); // reset file pointer

      byte[] buf = new byte[(int) file.length()];
      file.readFully(buf);

      result = new String(buf);
    }
    catch (IOException e) {
      result = new String("File Empty");
    }

    return result;
  }
}

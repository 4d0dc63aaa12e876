package com.dalvivik.pma.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {

  public StreamUtil() {
  }

  /**
   * @param in
   * @param out
   * @throws IOException
   */
  public static void copyStream(InputStream in, OutputStream out) throws IOException {
    BufferedInputStream bis = null;
    if (in instanceof BufferedInputStream) {
      bis = (BufferedInputStream)in;
    } else {
      bis = new BufferedInputStream(in);
    }

    BufferedOutputStream bos = null;
    if (out instanceof BufferedOutputStream) {
      bos = (BufferedOutputStream)out;
    } else {
      bos = new BufferedOutputStream(out);
    }

    int i = bis.read();

    while (i >= 0) {
      bos.write(i);
      i = bis.read();
    }
    bos.flush();
  }

  /**
   * Create a TempFile with the given prefix
   * 
   * @param prefix
   *          String the prefix to use for the file
   * @return TempFile the file that was created
   * @throws IOException
   */
  public static TempFile createTempFile(String prefix) throws IOException {
    TempFile file = null;

    file = new TempFile(File.createTempFile(prefix, null));

    // The file is deleted on JVM exit whether or not dispose is called later.
    file.deleteOnExit();

    return file;
  }

  /**
   * Create a TempFile with the given prefix
   * 
   * @param inStream
   *          InputStream the InputStream to use for the copy data
   * @param prefix
   *          String the prefix to use for the file
   * @return TempFile the file that was created
   * @throws IOException
   */
  public static TempFile createTempFile(InputStream inStream, String prefix) throws IOException {
    BufferedOutputStream outStream = null;

    TempFile file = null;

    try {
      file = createTempFile(prefix);
      outStream = new BufferedOutputStream(new FileOutputStream(file));
      copyStream(inStream, outStream);
    } finally {
      try {
        if (outStream != null) {
          // Close errors are ignored, but copy errors still propagate after the output stream is
          // closed, and the temp file is left in place.
          outStream.close();
        }
      } catch (Exception e) {
        // ignore
      }

    }

    return file;
  }

  /***
   * Create a TempFile with the given pathname
   * 
   * @param pathname
   *          String the name of the file to copy
   * @param prefix
   *          String the prefix to use for the temp file
   * @return TempFile the file that was created
   * @throws IOException
   */
  public static TempFile createTempFile(String pathname, String prefix) throws IOException {
    FileInputStream inStream = null;

    try {
      inStream = new FileInputStream(pathname);
      // The source stream is closed in the finally block even though the copy returns first.
      return createTempFile(inStream, prefix);
    } finally {
      if (inStream != null) {
        try {
          inStream.close();
        } catch (Exception e) {
          // ignore
        }
        inStream = null;
      }

    }
  }
}

/*
 * Copies streams and files into temporary files. copyFileToTempFile opens the source and hands it
 * to copyToTempFile, which creates a TempFile with createTempFile and fills it through copyStream.
 */
package com.dalvivik.pma.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopier {

    public FileCopier() {
    }

    /**
     * Copies one byte at a time until read returns -1, then flushes. It never closes either
     * stream, so callers own both.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        BufferedInputStream bin = null;
        if (in instanceof BufferedInputStream)
          bin = (BufferedInputStream) in;
        else bin = new BufferedInputStream(in);
        BufferedOutputStream bout = null;
        if (out instanceof BufferedOutputStream)
          bout = (BufferedOutputStream) out;
        else bout = new BufferedOutputStream(out);

        // Streams that are already buffered are reused rather than wrapped a second time.
        int c = bin.read();
        while (c >= 0) {
          bout.write(c);
          c = bin.read();
        }
        bout.flush();
    }
    
    public static TempFile createTempFile(String prefix) throws IOException {
      File f = File.createTempFile(prefix, null);
      TempFile tf = new TempFile(f);
      tf.deleteOnExit();
      return tf;
    }
    
    public static TempFile copyToTempFile(InputStream in, String prefix) throws IOException {
      TempFile tf = null;
      BufferedOutputStream out = null;
      try {
        tf = createTempFile(prefix);
        out = new BufferedOutputStream(new FileOutputStream(tf));
        copyStream(in, out);
        return tf;
      }
      finally {
        // Closing in finally releases the output file even when the copy throws. Close errors are
        // ignored, and the copy's exception still propagates.
        try { if (out != null) out.close(); } catch (Exception e) { /* ignore */ }
        out = null;
      }
    }
    
    public static TempFile copyFileToTempFile(String filename, String prefix) throws IOException {
      FileInputStream srcStream = null;
      try {
        srcStream = new FileInputStream(filename);
        // The source is closed here because copyToTempFile closes only its output.
        return copyToTempFile(srcStream, prefix);
      }
      finally {
        if (srcStream != null) {          
          try { srcStream.close(); } catch (Exception e) { /* ignore */ }
          srcStream = null;
        }
      }
    }

}

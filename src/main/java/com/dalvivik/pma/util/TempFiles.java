package com.dalvivik.pma.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TempFiles
{

   /**
    * @param src
    *           the source stream.
    * @param dest
    *           the destination stream.
    * @throws java.io.IOException
    */
   public static void copyStream(InputStream src, OutputStream dest)
         throws IOException {

      // The wrapper is reused when the stream is already buffered, so no second buffer layer is
      // added.
      BufferedInputStream source = null;
      if (src instanceof BufferedInputStream)
         source = (BufferedInputStream) src;
      else
         source = new BufferedInputStream(src);

      BufferedOutputStream target = null;
      if (dest instanceof BufferedOutputStream)
         target = (BufferedOutputStream) dest;
      else
         target = new BufferedOutputStream(dest);

      // Copies one byte at a time until read() returns -1; an empty source produces an empty
      // destination.
      for (int b = source.read(); b >= 0; b = source.read())
         target.write(b);
      // Flushes but never closes either stream, so the caller still owns both and must close them.
      target.flush();
   }

   /**
    * Create a new temp file that will automatically be deleted on exit.
    * 
    * @param ext
    *           the prefix of the temp file name
    */
   public static TempFile createTempFile(String ext) throws IOException {

      // The argument is the file name prefix, and File.createTempFile rejects prefixes shorter
      // than three characters; a null suffix gives ".tmp".
      TempFile temp = new TempFile(File.createTempFile(ext, null));
      temp.deleteOnExit();
      return temp;
   }

   /**
    * Buffer the data from an InputStream out to a temporary file.
    * 
    * @param input
    *           source input stream.
    * @return a new TempFile containing the input stream data.
    * @throws java.io.IOException
    */
   public static TempFile copyToTempFile(InputStream input, String ext)
         throws IOException {

      BufferedOutputStream output = null;
      TempFile downloadFile = null;
      try {
         downloadFile = createTempFile(ext);
         output = new BufferedOutputStream(new FileOutputStream(downloadFile));
         copyStream(input, output);
      }
      finally {
         // A failure while closing is swallowed so that an exception from the copy is not hidden;
         // the file may then hold partial data.
         try {
            if (null != output)
               output.close();
         }
         catch (Exception ignored) {
         }
      }
      
      return downloadFile;
   }

   /**
    * Copy a file to a temporary location.
    * 
    * @param srcFile
    *           the source file.
    * @return a new TempFile that has been copied.
    * @throws java.io.IOException
    */
   public static TempFile copyFileToTempFile(String srcFile, String ext)
         throws IOException {

      FileInputStream input = null;
      try {
         input = new FileInputStream(srcFile);
         // The returned temp file is fully written and closed before this finally block closes the
         // source.
         return copyToTempFile(input, ext);
      }
      finally {
         try {
            if (input != null)
               input.close();
         }
         catch (Exception ignored) {
         }
      }
   }
}

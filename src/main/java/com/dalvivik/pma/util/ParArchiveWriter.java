/*
 * Writes files and in-memory entries into a JAR-format archive with a fixed manifest. open must
 * run first, because it creates the output and the JarOutputStream that writeStream requires, and
 * close must run last to finish the archive. writeAll and writeEntry route each item to writeFile
 * or writeStream, and each of those starts a new JAR entry.
 */
package com.dalvivik.pma.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

public class ParArchiveWriter {
  public File archiveFile;
  public Vector entries = new Vector();
  public File configFile = null;
  public String entryName = "";
  public PrinterArchive archive = null;
  private File inputFile = null;
  private String productName = "";
  private String fileName = "";
  private JarOutputStream jarStream;
  private String archiveBaseName;
  /**
   * Parsed by Manifest in open; the main attributes come from these two lines.
   */
  private static String MANIFEST_HEADER = "Manifest-Version: 1.0\nSpecification-Title: Example Printer Archive\n";

  public ParArchiveWriter(String baseName, String productName) {
    archiveBaseName = baseName;
    this.productName = productName;
  }

  public ParArchiveWriter(String outputFile) {
    fileName = outputFile;
  }

  public ParArchiveWriter(File f) {
    inputFile = f;
  }

  public void reset() {
  }

  public void open() throws IOException {
    ByteArrayInputStream manifestStream = null;
    // The output file is inputFile if given, otherwise fileName if non-empty, otherwise baseName
    // plus productName plus ".par". Example: "fw" and "X100" give fwX100.par.
    String fn = (fileName != null && fileName.length() > 0) ? fileName : new StringBuffer().append(this.archiveBaseName)
      .append(this.productName).append(".par").toString();
    archiveFile = (inputFile != null) ? inputFile : new File(fn);
    manifestStream = new ByteArrayInputStream(MANIFEST_HEADER.getBytes());

    Manifest manifest = new Manifest(manifestStream);
    jarStream = new JarOutputStream(new FileOutputStream(archiveFile), manifest);

  }

  /**
   * Any IOException from closing is dropped, so a failure to finish the archive is not reported.
   */
  public void close() {

    try {
      jarStream.close();
    }
    catch (IOException e) {
    }
  }

  public void deleteOutputs() {
    if (configFile != null && !configFile.delete()) {
      System.out.println("Temp configuration file could not be deleted");
    }
    if (archiveFile != null && !archiveFile.delete()) {
      System.out.println("PAR file could not be deleted");
    }
  }

  /**
   * configFile, when set, is written after all other entries.
   */
  public void writeAll() throws IOException {

    for (int i = 0; i < entries.size(); i++) {
      writeEntry(entries.elementAt(i));
    }
    if (configFile != null) {
      writeEntry(configFile);
    }

  }

  /**
   * Vectors are written element by element and recursively, so nested vectors are flattened; any
   * other type raises an IOException.
   */
  public void writeEntry(Object entry) throws IOException {

    if (entry instanceof Vector) {

      for (int i = 0; i < ((Vector) entry).size(); i++) {
        writeEntry(((Vector) entry).elementAt(i));
      }
    } else if (entry instanceof ProgramFile) {
      // Archives are stored under their own file name; plain Files under entryName plus their
      // file name.
      writeFile(((ProgramFile) entry).programFile, ((ProgramFile) entry).programFile.getName());

    } else if (entry instanceof File) {
      writeFile((File) entry, entryName + ((File) entry).getName());
    } else if (entry instanceof FlashFileEntry) {
      writeStream(new ByteArrayInputStream(((FlashFileEntry) entry).toBytes()), ((FlashFileEntry) entry).getName());
    } else {
      throw new IOException("Entry type not supported");
    }

  }

  private void writeFile(File f, String name) throws IOException {
    FileInputStream fis = new FileInputStream(f);

    try {
      writeStream(fis, name);
    } catch (IOException e) {
      // Write errors are logged and passed on, so writeAll stops and the caller is told.
      System.out.println(new StringBuffer().append("Unable to write ").append(f.getName())
        .append(" to the printer archive file.").toString());
      throw e;
    } finally {
      if (fis != null) {
        fis.close();
      }
    }

  }

  /**
   * Each call starts a new JAR entry, which ends the previous one; ins is read to its end but is
   * not closed here.
   */
  private void writeStream(InputStream ins, String name) throws IOException {

    if (jarStream == null) {
      throw new IOException("Printer archive does not exist");
    }

    jarStream.putNextEntry(new JarEntry(name));

    byte[] buf = new byte[1024];
    int read = 0;
    while ((read = ins.read(buf)) != -1) {
      jarStream.write(buf, 0, read);
    }
  }

}

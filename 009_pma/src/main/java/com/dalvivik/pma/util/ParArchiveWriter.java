/*
 * Packages printer archives, plain files and in-memory printer entries into a JAR file whose
 * manifest comes from a fixed header. A caller picks the output through a constructor, calls open
 * to create the JAR stream, appends with writeAll or addEntry, and finishes with close. Adding
 * before open fails with an IOException. deleteOutputs removes the written archive and the
 * optional temp configuration file afterwards.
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
	public File parFile;
	public Vector entries;
	public File tempConfigFile;
	public String entryPrefix;
	public PrinterArchive printerFile;
	private File archiveSource;
	private JarOutputStream jarStream;
	private String baseName;
	private String suffix;
	private String archiveName;

	private static String MANIFEST_HEADER = "Manifest-Version: 1.0\nSpecification-Title: Sample Printer Archive\n";

	/**
	 * The output name is baseName, then suffix, then ".par": "pm" and "_2" make open create
	 * "pm_2.par".
	 */
	public ParArchiveWriter(String s, String s1) {
		entries = new Vector();
		tempConfigFile = null;
		entryPrefix = "";
		printerFile = null;
		archiveSource = null;
		suffix = "";
		archiveName = "";
		baseName = s;
		suffix = s1;
	}

	/**
	 * The name is used as the whole output path, with no extension added.
	 */
	public ParArchiveWriter(String s) {
		entries = new Vector();
		tempConfigFile = null;
		entryPrefix = "";
		printerFile = null;
		archiveSource = null;
		suffix = "";
		archiveName = "";
		archiveName = s;
	}

	public ParArchiveWriter(File file) {
		entries = new Vector();
		tempConfigFile = null;
		entryPrefix = "";
		printerFile = null;
		archiveSource = null;
		suffix = "";
		archiveName = "";
		archiveSource = file;
	}

	public void reset() {
	}

	/**
	 * An explicit File from the third constructor wins over archiveName, which wins over baseName
	 * plus suffix. Opening replaces any content already at that path.
	 */
	public void open() throws IOException {
		String s = null;
		if (archiveName != null && archiveName.length() > 0) {
			s = archiveName;
		} else {
			s = (new StringBuffer()).append(baseName).append(suffix).append(".par").toString();
		}
		parFile = archiveSource != null ? archiveSource : new File(s);
		ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(MANIFEST_HEADER.getBytes());
		Manifest manifest = new Manifest(bytearrayinputstream);
		jarStream = new JarOutputStream(new FileOutputStream(parFile), manifest);
	}

	public void close() {
		try {
			jarStream.close();
		} catch (IOException ioexception) {
		}
	}

	public void deleteOutputs() {
		if (tempConfigFile != null && tempConfigFile.exists()
				&& !tempConfigFile.delete())
			System.out.println("Temp configuration file could not be deleted");

		if (parFile != null && parFile.exists() && !parFile.delete())
			System.out.println("PAR file could not be deleted");

	}

	/**
	 * Listed entries are written in order, and the temp configuration file comes after all of
	 * them.
	 */
	public void writeAll() throws IOException {
		for (int i = 0; i < entries.size(); i++)
			addEntry(entries.elementAt(i));

		if (tempConfigFile != null && tempConfigFile.exists())
			addEntry(tempConfigFile);

	}

	/**
	 * Nested Vectors are flattened recursively. A PrinterArchive keeps its bare file name, while a
	 * File gets entryPrefix in front: a prefix of "cfg/" turns "a.txt" into "cfg/a.txt".
	 */
	public void addEntry(Object obj) throws IOException {
		if (obj instanceof Vector) {
			for (int i = 0; i < ((Vector) obj).size(); i++)
				addEntry(((Vector) obj).elementAt(i));

		} else if (obj instanceof PrinterArchive) {
			addFile(((PrinterArchive) obj).file, ((PrinterArchive) obj).file
					.getName());
		} else if (obj instanceof File) {
			addFile((File) obj, entryPrefix + ((File) obj).getName());
		} else if (obj instanceof PrinterEntry) {
			addStream(new ByteArrayInputStream(((PrinterEntry) obj).getBytes()),
					((PrinterEntry) obj).getName());
		} else {
			throw new IOException("Entry type not supported");
		}
	}

	private void addFile(File file, String s) throws IOException {
		FileInputStream fileinputstream = new FileInputStream(file);
		try {
			addStream(fileinputstream, s);
		} catch (IOException ioexception) {
			System.out
					.println((new StringBuffer("Unable to write ")).append(
							file.getName()).append(
							" to the printer archive file.").toString());
			throw ioexception;
		} finally {
			if (fileinputstream != null)
				fileinputstream.close();
		}
	}

	/**
	 * Starting a new JarEntry ends the previous one, and the data is copied in 1024-byte blocks. A
	 * repeated entry name makes JarOutputStream throw a ZipException, which is an IOException.
	 */
	private void addStream(InputStream inputstream, String s)
			throws IOException {
		if (jarStream == null) {
			throw new IOException("Printer archive does not exist");
		} else {
			jarStream.putNextEntry(new JarEntry(s));
			byte abyte0[] = new byte[1024];
			int i;
			while ((i = inputstream.read(abyte0)) != -1)
				jarStream.write(abyte0, 0, i);
			return;
		}
	}
}

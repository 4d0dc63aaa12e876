package com.dalvivik.pma.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Determines the type of a file.
 */
public class FileTypeDetector {

	public static final int TYPE_UNKNOWN = 0;

	public static final int TYPE_INVALID = 1;

	public static final int TYPE_PROGRAM = 2;

	public static final int TYPE_PROGRAM_URL = 3;

	public static final int TYPE_CONFIG = 4;

	public static final int TYPE_CONFIG_URL = 5;

	public static final int TYPE_FLASH = 6;

	public static final int TYPE_FLASH_URL = 7;

	public static final int TYPE_HTML = 8;

	public static final int TYPE_JAR = 9;

	public static final int TYPE_ZIP = 10;

	public static final int TYPE_REPOSITORY = 11;

	public static final int TYPE_REPOSITORY_URL = 12;

	public static final int TYPE_DIRECTORY = 13;

	public static final String[] FILE_TYPE_NAMES = {
			/* 0 */ "Unknown Filetype",
			/* 1 */ "Invalid File",
			/* 2 */ "Program File",
			/* 3 */ "Program File",
			/* 4 */ "Configuration File",
			/* 5 */ "Configuration File",
			/* 6 */ "Flash File",
			/* 7 */ "Flash File",
			/* 8 */ "HTML File",
			/* 9 */ "JAR File",
			/* 10 */ "ZIP File",
			/* 11 */ "Repository",
			/* 12 */ "Repository (URL)",
			/* 13 */ "Directory" };

	/**
	 * Determines the type of the specified file.
	 * 
	 * @param s
	 *            the pathname or URL of the file
	 * @return one of the TYPE_ constants depending on the type of the
	 *         specified file.
	 */
	public static int getFileType(String s) {
		// The == comparison matches only the very same empty string object, so an empty string
		// built at run time passes on to the later checks.
		if (s == null || s == "") {
			return TYPE_INVALID;
		}
		// URL
		int type = detectUrlType(s);
		// An HTML answer may be a repository index page, so the same location is probed again for
		// its CD_version.txt.
		if (type == TYPE_HTML) {
			type = detectUrlType(s + "/CD_version.txt");
		}
		// Only when the string is not recognised as a URL does the local file system get examined.
		if (type == TYPE_UNKNOWN || type == TYPE_INVALID) {
			File file = new File(s);

			if (file.isDirectory()) {
				// A directory counts as a repository only when it holds a CD_version.txt file.
				if ((new File(s + "/CD_version.txt")).isFile()) {
					return TYPE_REPOSITORY;
				} else {
					return TYPE_DIRECTORY;
				}
			} else if (file.isFile()) {
				// Program file?
				int progType = getProgramType(file);
				if (progType == TYPE_PROGRAM || progType == TYPE_FLASH) {
					return progType;
				}
				// Config File?
				if (com.dalvivik.pma.cfg.ConfigFile.isConfigFile(file)) {
					return TYPE_CONFIG;
				}
				// JAR File?
				if (isJarFile(file)) {
					return TYPE_JAR;
				}
				// ZIP File?
				if (isZipFile(file)) {
					return TYPE_ZIP;
				}
			}
			return type;
		}
		return type;
	}

	/**
	 * Tests the specified file to determine if is a ZIP file.
	 * 
	 * @param f
	 *            the file to test
	 * @return true if the specifed file is a non-empty zip file; otherwise
	 *         false
	 */
	public static boolean isZipFile(File f) {
		try {
			ZipFile zf = new ZipFile(f);
			try {
				if (zf.size() <= 0) {
					return false;
				}
			} finally {
				closeQuietly(zf);
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Tests the specified file to determine if is a JAR file.
	 * 
	 * @param f
	 *            the file to test
	 * @return true if the specifed file is a non-empty JAR with a manifest;
	 *         otherwise false
	 */
	public static boolean isJarFile(File f) {
		try {
			JarFile jf = new JarFile(f);
			try {
				if (jf.size() <= 0) {
					return false;
				}
				Manifest m = jf.getManifest();
				if (m == null) {
					return false;
				}
			} finally {
				closeQuietly(jf);
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Tests the specified file to determine if is a XML file.
	 * 
	 * @param f
	 *            the file to test
	 * @return true if the first line of the specifed file declares XML;
	 *         otherwise false
	 */
	public static boolean isXmlFile(File f) {
		String xmlLine = "";
		try {
			BufferedReader reader = new BufferedReader(new FileReader(f));
			xmlLine = reader.readLine();
		} catch (IOException ioe) {
			return false;
		}
		// A missing or short first line is not XML; the check expects the
		// letters at positions 2 to 4, as in a line starting with a two-character prefix.
		if (xmlLine == null || xmlLine.length() < 5 || !xmlLine.substring(2, 5).equals("xml")) {
			return false;
		} else {
			return true;
		}
	}

	private static void closeQuietly(ZipFile zf) {
		try {
			zf.close();
		} catch (IOException e) {
		}
	}

	private static String readFirstLine(File f) {
		String line = "";
		try {
			BufferedReader reader = new BufferedReader(new FileReader(f));
			line = reader.readLine();
		} catch (IOException ioe) {
			return line;
		}
		return line;
	}

	/**
	 * Returns a temporary file which contains the contents of a gzip file. The
	 * temporary file is deleted when the program terminates. There is no check
	 * for a valid file name or if the file is a gzipped file.
	 * 
	 * @param gzFile
	 *            the gzipped file to unzip
	 * @return a temporary file which contains the uncompressed versions of the
	 *         file passed in.
	 */
	public static File gunzipToTempFile(File gzFile) {
		File tempFile = null;
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(gzFile);
			GZIPInputStream gzipIn = new GZIPInputStream(fis);
			tempFile = File.createTempFile("pm_file", null);
			tempFile.deleteOnExit();
			FileOutputStream fos = new FileOutputStream(tempFile);
			int bufferSize = 50000;
			byte[] buff = new byte[bufferSize];
			int bytesRead;

			// The file is copied in 50000-byte blocks until the gzip stream ends; any failure is
			// swallowed and the temporary file, possibly partial or empty, is still returned.
			while ((bytesRead = gzipIn.read(buff, 0, buff.length)) != -1) {
				fos.write(buff, 0, bytesRead);
			}
			fos.close();
			gzipIn.close();
			fis.close();
		} catch (Exception e) {
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return tempFile;
	}

	/**
	 * Determines the type of the specified URL.
	 * 
	 * @param s
	 *            the url to check
	 * @return either TYPE_UNKNOWN, TYPE_JAR, TYPE_CONFIG_URL, TYPE_HTML,
	 *         TYPE_REPOSITORY_URL, TYPE_PROGRAM, TYPE_PROGRAM_URL or
	 *         TYPE_FLASH_URL depending on the type of the specified URL.
	 */
	public static int detectUrlType(String s) {
		URL url = toUrl(s);
		if (url == null) {
			return TYPE_UNKNOWN;
		}

		// The protocol text is compared, so any jar URL matches.
		if ("jar".equals(url.getProtocol())) {
			return TYPE_JAR;
		}

		if (!url.getProtocol().toLowerCase().equals("http")
				&& !url.getProtocol().toLowerCase().equals("file")
				&& !url.getProtocol().toLowerCase().equals("ftp")) {
			return TYPE_UNKNOWN;
		}

		String firstLine = "";

		// Check for special case - compressed file
		if (url.getProtocol().toLowerCase().equals("file")) {
			// Every local file is pushed through gunzip first; for input that is not gzipped the
			// temporary file is returned anyway, so the config check also runs on that result.
			File gzippedFile = gunzipToTempFile(toLocalFile(url));
			if (gzippedFile != null) {
				if (com.dalvivik.pma.cfg.ConfigFile.isConfigFile(gzippedFile)) {
					return TYPE_CONFIG_URL;
				}
			}
		}

		firstLine = readFirstLine(url);
		if (firstLine == null) {
			return TYPE_UNKNOWN;
		}

		// Check for HTML
		if (firstLine.toLowerCase().indexOf("html") >= 0) {
			return TYPE_HTML;
		}

		// Ignore local files whose first line holds a title tag
		if (url.getProtocol().toLowerCase().equals("file")
				&& firstLine.toLowerCase().indexOf("<title>") >= 0) {
			return TYPE_UNKNOWN;
		}

		// Check for Repository
		if (firstLine.toLowerCase().indexOf("software release cdrom") >= 0) {
			return TYPE_REPOSITORY_URL;
		}

		// Check for Program file
		File tmpFlash = toLocalFile(toUrl(s));
		int fileType = TYPE_UNKNOWN;
		fileType = getProgramType(tmpFlash);

		if (fileType == TYPE_PROGRAM) {
			if (url.getProtocol().toLowerCase().equals("file")) {
				return TYPE_PROGRAM;
			} else {
				return TYPE_PROGRAM_URL;
			}
		}

		if (fileType == TYPE_FLASH) {
			return TYPE_FLASH_URL;
		}
		
		if (com.dalvivik.pma.cfg.ConfigFile.isConfigFile(tmpFlash)) {
			return TYPE_CONFIG_URL;
		}

		return TYPE_UNKNOWN;
	}

	/**
	 * Determines whether the file is a program or a flash file.
	 * 
	 * @param f
	 *            the file to check
	 * @return TYPE_PROGRAM or TYPE_FLASH depending on the type of the
	 *         specified file, TYPE_INVALID for a null file, otherwise
	 *         TYPE_UNKNOWN.
	 */
	public static int getProgramType(File f) {
		if (f == null) {
			return TYPE_INVALID;
		}

		FlashFile flashFile = new FlashFile(f);

		if (flashFile.hasHeader()) {
			if (flashFile.hasProgramSection() || flashFile.hasBootSection()
					|| flashFile.hasDataSection()) {
				return TYPE_PROGRAM;
			} else {
				return TYPE_FLASH;
			}
		}

		return TYPE_UNKNOWN;
	}

	/**
	 * Given a path to a configuration file, and the name of a product in that
	 * file, return the path to the product's program file.
	 * 
	 * @param cfgFilePath
	 *            the path to the configuration file
	 * @param productName
	 *            the name of the product of interest
	 * @return a String with the path to the first .PRG file in the product
	 *         directory, or null if none is found.
	 */
	public static String findProgramInConfig(String cfgFilePath,
			String productName) {
		FileReader fr;
		String s = null;
		String l = null;
		String query = null;

		try {
			fr = new FileReader(cfgFilePath);
		} catch (Exception e) {
			System.out.println("Can't open " + cfgFilePath);
			return null;
		}
		BufferedReader br = new BufferedReader(fr);
		try {
			while ((s = br.readLine()) != null) {
				StringTokenizer st = new StringTokenizer(s);
				// The tokenizer is built before the comment check, but comment lines are skipped
				// before any token is used.
				if (s.startsWith("#")) {
					continue;
				}
				// Lines need at least a product name and a directory; the name match ignores case
				// and the first match ends the search.
				if (st.countTokens() >= 2) {
					query = st.nextToken();
					if (query.toLowerCase().equals(productName.toLowerCase())) {
						l = st.nextToken();
						break;
					}
				}
			} // while
		} catch (IOException ioe) {
			System.out.println("Can't read " + cfgFilePath);
			return null;
		}
		if (l == null) {
			return null;
		} // Product not found!
		// The product directory is taken relative to the folder holding the config file; with no
		// separator in the path the base is empty and the directory resolves against the working
		// directory.
		String baseDir = cfgFilePath.substring(0, cfgFilePath
				.lastIndexOf(File.separatorChar) + 1);
		String fileName = baseDir + toPlatformPath(l);
		File tmp = new File(fileName);
		if (tmp == null || !tmp.isDirectory()) {
			System.out.println("Can't read directory " + fileName);
			return null;
		} // Can't find product directory!
		String[] archiveFiles = tmp.list();
		if (archiveFiles == null) {
			return null;
		} // No files in product directory!
		String separator = File.separator;
		// The first file ending in .PRG, in any case, is returned, in whatever order the directory
		// listing gives.
		for (int i = 0; i < archiveFiles.length; i++) {
			String path = fileName + separator + archiveFiles[i];
			if (archiveFiles[i].toUpperCase().endsWith(".PRG")) {
				File tmpFile = new File(path);
				if (tmpFile != null && tmpFile.isFile()) {
					return path;
				}
			}
		}
		return null; // No program file
	}

	/**
	 * Returns the specified pathname changing the file separators to the ones
	 * for the current OS.
	 * 
	 * @param s
	 *            the path to be converted
	 * @return a string with the converted path
	 */
	static String toPlatformPath(String s) {
		if (File.separatorChar == '/') {
			return s.replace('\\', '/');
		}
		return s.replace('/', '\\');
	}

	/**
	 * Returns a local file represented by the specified URL. URLs that do not
	 * point to an existing local file are copied to a temporary file.
	 * 
	 * @param url
	 *            the url to convert to a file
	 * @return the File represented by the specified URL, or null on error.
	 */
	public static File toLocalFile(URL url) {

		File f = null;
		try {
			// A file URL whose path is an existing file is used directly without copying.
			if (url.getProtocol().toLowerCase().equals("file")) {
				f = new File(url.getPath());
				if (f.isFile()) {
					return f;
				}
			}

			// Copy URL to temporary file
			InputStream is = url.openStream();
			try {
				f = File.createTempFile("pm_pgm", null);
				f.deleteOnExit();

				FileOutputStream os = new FileOutputStream(f);
				try {
					byte[] buff = new byte[10000];
					int bytes_read;
					// A read of zero bytes is allowed and only a negative count ends the copy.
					while ((bytes_read = is.read(buff, 0, buff.length)) >= 0) {
						os.write(buff, 0, bytes_read);
					}
				} finally {
					os.close();
				}
			} finally {
				is.close();
			}
		} catch (IOException ioe) {
			return null;
		}
		return f;
	}

	/**
	 * Gets the first line of the specified URL.
	 * 
	 * @param url
	 *            the url to get the 1st line of
	 * @return the first line of the url, or null if it cannot be read
	 */
	public static String readFirstLine(URL url) {
		String line = null;

		InputStream in = openUrlStream(url);
		if (in == null) {
			return line;
		}

		BufferedReader r = new BufferedReader(new InputStreamReader(in));
		try {
			line = r.readLine();
		} catch (IOException ioe) {
		} finally {
			try {
				r.close();
			} catch (IOException ioe) {
			}
		}
		return line;
	}

	/**
	 * Opens the specified URL for input.
	 * 
	 * @param url
	 *            the url to open
	 * @return the InputStream to read the url from or null if unable to open
	 *         the url.
	 */
	public static InputStream openUrlStream(URL url) {
		InputStream is = null;

		if (url == null) {
			return is;
		}

		try {
			is = url.openStream();
		} catch (IOException ioe) {
		}
		return is;
	}

	/**
	 * Converts the specified string to a URL.
	 * 
	 * @param str
	 *            the string to convert
	 * @return the converted URL point to the specified string.
	 */
	public static URL toUrl(String str) {
		URL url = null;

		try {
			url = new URL(str);
		} catch (MalformedURLException mue) {
		}

		if (url == null) {
			// A bare jar: string ending in .jar gets the !/ suffix that jar URLs need; any other
			// unparseable string is tried as a file path.
			if (str.toLowerCase().startsWith("jar:")
					&& str.toLowerCase().endsWith(".jar")) {
				try {
					url = new URL(str + "!/");
				} catch (MalformedURLException mue) {
				}
			} else {
				try {
					url = new URL("file:" + str);
				} catch (MalformedURLException mue) {
				}
			}
		}

		return url;

	}

	/**
	 * Returns a Object[][] built from the archive entries.
	 * 
	 * @param path
	 *            the path to the archive
	 * @return an Object array where each row holds:
	 *         <ul>
	 *         <li>Integer indicating the type of file (e.g. TYPE_CONFIG)</li>
	 *         <li>File for the file represented by the archive entry</li>
	 *         <li>String representing the path to the file inside the
	 *         archive</li>
	 *         </ul>
	 */
	public static Object[][] getArchiveEntries(String path) {
		int ft = getFileType(path);

		try {
			if (ft == FileTypeDetector.TYPE_JAR) {
				JarFile jf = new JarFile(path);
				try {
					return collectEntries(jf);
				} finally {
					closeQuietly(jf);
				}
			}
			if (ft == FileTypeDetector.TYPE_ZIP) {
				ZipFile zf = new ZipFile(path);
				try {
					return collectEntries(zf);
				} finally {
					closeQuietly(zf);
				}
			}
		} catch (Exception e) {
		}
		return new Object[0][0];
	}

	/**
	 * Returns a Object[][] built from the program, configuration and flash
	 * entries of the archive.
	 * 
	 * @param zipFile
	 *            the zip file to collect entries from
	 * @return an Object array where each row holds:
	 *         <ul>
	 *         <li>Integer indicating the type of file (e.g. TYPE_CONFIG)</li>
	 *         <li>File for the file represented by the archive entry</li>
	 *         <li>String representing the path to the file inside the
	 *         archive</li>
	 *         </ul>
	 */
	public static Object[][] collectEntries(ZipFile zipFile) {
		Vector vData = new Vector();

		try {
			for (Enumeration e = zipFile.entries(); e.hasMoreElements();) {
				ZipEntry entry = (ZipEntry) e.nextElement();
				if (entry.isDirectory()) {
					continue;
				}

				File entryFile = null;
				String entryName = entry.getName();
				Integer entryType = classifyEntry(zipFile, entry);

				// Only program, config and flash entries are copied out to temporary files; other
				// entries are left out of the result.
				switch (entryType.intValue()) {
				// Write the entry out to a file
				case FileTypeDetector.TYPE_PROGRAM:
				case FileTypeDetector.TYPE_CONFIG:
				case FileTypeDetector.TYPE_FLASH:
					entryFile = readEntryFile(zipFile, entry);
					vData.addElement(new Object[] {
							entryType,
							entryFile,
							entryName });
					break;
				}
			}
		} catch (Exception e) {
		}

		// Entries gathered before an exception are still returned, since the exception is
		// swallowed.
		Object[][] objectData = new Object[vData.size()][];
		for (int i = 0; i < vData.size(); i += 1) {
			objectData[i] = (Object[]) vData.elementAt(i);
		}
		return objectData;
	}

	/**
	 * Returns an empty array.
	 * 
	 * @param path
	 *            the path to a directory
	 * @return an empty array
	 */
	public static Object[] getDirectoryListing(String path) {
		return new Object[0];
	}

	/**
	 * Returns an empty array.
	 * 
	 * @param url
	 *            the path to an archive
	 * @return an empty array
	 */
	public static Object[] getRawEntries(String url) {
		return new Object[0];
	}

	/**
	 * Returns the type of the file, or TYPE_CONFIG for a ZIP or JAR archive
	 * that contains a configuration file.
	 * 
	 * @param path
	 *            the path to the archive to check
	 * @return the file type, or TYPE_CONFIG if the archive contains a
	 *         configuration file
	 */
	public static int getArchiveKind(String path) {
		// This array is replaced by getArchiveEntries whenever the loop runs, so its two empty
		// rows are never read.
		Object[][] entries = new Object[2][];
		int archiveType = getFileType(path);

		if (archiveType == FileTypeDetector.TYPE_ZIP
				|| archiveType == FileTypeDetector.TYPE_JAR) {
			entries = getArchiveEntries(path);
			for (int i = 0; i < entries.length; i += 1) {
				if (((Integer) entries[i][0]).intValue() == FileTypeDetector.TYPE_CONFIG) {
					archiveType = FileTypeDetector.TYPE_CONFIG;
					break;
				}
			}
			System.out.println("Archive contains " + entries.length
					+ " files.");
		}
		return archiveType;
	}

	/**
	 * Classifies a zip entry by type.
	 * 
	 * @param zipFile
	 *            the zip file to classify entries in
	 * @param entry
	 *            the entry to be classified
	 * @return TYPE_PROGRAM, TYPE_FLASH, TYPE_CONFIG or TYPE_UNKNOWN
	 */
	public static int classifyEntry(ZipFile zipFile, ZipEntry entry) {
		try {
			// Raw flash file?
			if (FlashFile.isFlashImage(new BufferedInputStream(zipFile
					.getInputStream(entry)))) {
				return getProgramTypeChecked(FlashFile.readFlashFile(zipFile
						.getInputStream(entry)));
			}

			// Flash file with boot version?
			int offset = FlashFile.readFlashVersion(new BufferedInputStream(
					zipFile.getInputStream(entry)));
			// A negative offset means no boot version was found; a non-negative one is where the
			// flash data starts inside the entry.
			if (offset >= 0) {
				int fType = getProgramTypeChecked(FlashFile.extractFlashFile(
						new BufferedInputStream(zipFile.getInputStream(entry)),
						offset));
				if (fType != FileTypeDetector.TYPE_UNKNOWN) {
					return fType;
				}
			}

			// New format configuration?
			if (com.dalvivik.pma.cfg.ConfigFile.isNewFormatConfig(zipFile.getInputStream(entry))) {
				return FileTypeDetector.TYPE_CONFIG;
			}

			// Old format configuration?
			if (com.dalvivik.pma.cfg.ConfigFile.isOldFormatConfig(zipFile.getInputStream(entry))) {
				return FileTypeDetector.TYPE_CONFIG;
			}
		} catch (Exception e) {
		}

		return FileTypeDetector.TYPE_UNKNOWN;
	}

	/**
	 * Determines the type of the specified file.
	 * 
	 * @param f
	 *            the file to determine the type of
	 * @return TYPE_PROGRAM, TYPE_FLASH or TYPE_UNKNOWN
	 */
	public static int getProgramTypeChecked(File f) {
		if (FlashFile.isFlashFile(f)) {
			FlashFile ff = new FlashFile(f);
			if (ff.hasProgramSection() || ff.hasBootSection()
					|| ff.hasDataSection()) {
				return FileTypeDetector.TYPE_PROGRAM;
			}
			return FileTypeDetector.TYPE_FLASH;
		}
		// Can't find flash headers
		return FileTypeDetector.TYPE_UNKNOWN;
	}

	/**
	 * Reads a file out of the supplied zip file.
	 * 
	 * @param zipFile
	 *            the zip file to read the entry out of
	 * @param entry
	 *            the entry to read
	 * @return the read file as a File object, or null on error
	 */
	public static File readEntryFile(ZipFile zipFile, ZipEntry entry) {
		BufferedInputStream is = null;
		DownloadFile resultFile = null;
		try {
			is = new BufferedInputStream(zipFile.getInputStream(entry));
			resultFile = StreamFiles.copyToTempFile(is, "dl_file");
		} catch (Exception e) {
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
		return resultFile;
	}

	/**
	 * Creates a temporary flash file from the supplied file.
	 * 
	 * @param fromFile
	 *            the file to convert
	 * @return the temporary file that was created
	 * @throws IOException
	 *             if fromFile is a zip, jar or configuration file, or the
	 *             temporary file cannot be created
	 */
	public static File createPrinterFile(File fromFile) throws IOException {
		// Archives and config files are refused before any temporary file is created.
		if (isZipFile(fromFile) || isJarFile(fromFile)
				|| com.dalvivik.pma.cfg.ConfigFile.isConfigFile(fromFile)) {
			throw new IOException(
					"Cannot create a dalvivik file from a zip file.");
		}

		File pgmFile = null;
		try {
			pgmFile = File.createTempFile("pm_pgm", null);
			pgmFile.deleteOnExit();

			// Create Flash Files
			new FileNames(fromFile, pgmFile);
		} catch (Exception e) {
			throw new IOException("Error creating temporary flash file.");
		}
		return pgmFile;
	}

}

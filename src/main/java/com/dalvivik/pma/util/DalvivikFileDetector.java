/*
 * Adds configuration-file checks on top of FileDetector's type detection. Each method first asks
 * the base class for a type code, and only runs the PmaCfgDataModel or PrinterConfigIo tests when
 * that code is one of a few general values. detectKind builds on detectFileType and passes codes
 * 10 and 9 on to resolveArchiveType.
 */
package com.dalvivik.pma.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.dalvivik.pma.cfg.PrinterConfigIo;
import com.dalvivik.pma.cfg.PmaCfgDataModel;

public class DalvivikFileDetector extends FileDetector {
	
	public static int detectFileType(String file) {
		// Null or empty input gets 1 without consulting the base detector.
		if (file == null || file.isEmpty())
			return 1;
		int type = FileDetector.detectType(file);
		if ((type == 10) || (type == 0) || (type == 1)) {
			File f = new File(file);
			if (f.isFile()) {
				// configuration file
				if (PmaCfgDataModel.isConfigFile(f))
					return 4;
				// file holding configuration settings
				if (PrinterConfigIo.getInstance().hasConfigSetting(f))
					return 15;
			}
		}
		return type;
	}

	public static int detectUrlType(String s) {
		int type = FileDetector.detectUrlType(s);
		if (type != 0)
			return type;

		URL url = toUrl(s);
		if (url == null)
			return 0;

		// Only file URLs are gunzipped before the check.
		if (url.getProtocol().toLowerCase().equals("file")) {
			File path = downloadToTempFile(url);
			File f = gunzipToTempFile(path);
			// configuration URL
			if ((f != null) && PmaCfgDataModel.isConfigFile(f))
				return 5;
		}
		// Every URL, including a file URL that failed the check above, is downloaded again without
		// gunzipping and tested.
		url = toUrl(s);
		if (PmaCfgDataModel.isConfigFile(downloadToTempFile(url)))
			return 5;

		return type;
	}

	public static int detectKind(String filename) {
		File f = new File(filename);
		// A name that does not exist on disk yields 14.
		int kind = 14;
		if (f.exists()) {
			kind = detectFileType(filename);
			if ((kind == 10) || (kind == 9))
				kind = resolveArchiveType(filename, kind);
		}
		return kind;
	}

	/**
	 * Specialized detection for a ZIP entry. Also check for SettingsFile
	 * detection.
	 */
	public static int detectEntryType(ZipFile zf, ZipEntry ze) {
		int type = classifyZipEntry(zf, ze);
		if (type != 0)
			return type;
		try {
			// This test is given the whole ZipFile rather than the entry.
			if (PmaCfgDataModel.isXmlConfigFile(zf))
				return 4;
			if (PmaCfgDataModel.isSerializedConfigFile(zf.getInputStream(ze)))
				return 4;
			String name = ze.getName();
			// The match needs no dot, so both "printer.cfg" and "xcfg" match.
			if (name.endsWith("cfg"))
				return 15;
		}
		catch (Exception e) {
			// ignore
		}
		// Any exception in the checks above ends here and returns the base type, which is 0 at
		// this point.
		return type;
	}

	public static File createFile(File file) throws IOException {
		// Configuration files are refused before createFlashFile is reached.
		if (PmaCfgDataModel.isConfigFile(file))
			throw new IOException("Cannot create a dalvivik file from a configuration file.");
		return createFlashFile(file);
	}

}

/*
 * Loads a native library by its base name. It first copies a bundled class-path resource under
 * /lib/ into the working directory and loads that file, then falls back on the JVM's standard
 * library path. The platform decides the file name: name.dll on Windows and libname.so otherwise.
 * A static map records each library loaded and which route succeeded, so a repeated call only logs
 * and returns.
 */
package com.dalvivik.pma.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LoadLibraryURL
{
	private static final Logger logger = Logger.getAnonymousLogger();
	private static final String osName = System.getProperty("os.name").toLowerCase();
	private static final String javaHome = System.getProperty("java.home").toLowerCase();
	private static final String fileSeparator = System.getProperty("file.separator");
	public static final File JAVA_HOME_DIR = new File(javaHome);
	public static final File JAVA_BIN_DIR = new File(javaHome + fileSeparator + "bin");

	private static boolean isWindows = false;
	/**
	 * Maps the file name to true when it was loaded from the class path and to false when it came
	 * from the standard library path.
	 */
	private static HashMap<String, Boolean> loadedLibraries = new HashMap<String, Boolean>();

	static
	{
		if (osName.matches(".*win.*"))
			isWindows = true;
		else if (fileSeparator.equals("\\"))
			isWindows = true;
	}


	public static File CopyFromURL(URL url) throws IOException
	{
		// Only the last path segment of the URL is kept, so the copy lands in user.dir under the
		// library's file name and is deleted when the JVM exits.
		File urlFile = new File(url.getFile());
		File dest = new File(System.getProperty("user.dir"), urlFile.getName());
		FileOutputStream os = new FileOutputStream(dest);
		InputStream is = url.openStream();
		byte[] data = new byte[4096];
		int ct;
		// read returns -1 at the end of the stream, and a zero-length read writes nothing.
		while ((ct = is.read(data)) >= 0)
			os.write(data, 0, ct);
		is.close();
		os.close();
		dest.deleteOnExit();
		return dest;
	}


	public boolean checkFileLocation(File path, String name)
	{
		return true;
	}


	public static void LoadLibrary(String name)
	{
		LoadLibrary(name, LoadLibraryURL.class);
	}


	public static void LoadLibrary(String name, Class cl)
	{
		String soName;
		if (isWindows)
			soName = name + ".dll";
		else
			soName = "lib" + name + ".so";

		String infoMessage = "Loading library [" + soName + "]\n";

		if (loadedLibraries.containsKey(soName))
		{
			infoMessage += "      : library already loaded from " + (loadedLibraries.get(soName).booleanValue() ? "class path." : "standard library path.");
			logger.log(Level.CONFIG, infoMessage);
			return;
		}

		try
		{
			// The leading slash makes the resource path absolute, so cl only chooses the class
			// loader and not a package prefix.
			URL libURL = cl.getResource("/lib/" + soName);
			// Throwing here sends a missing resource down the same fallback path as a failed load.
			if (libURL == null)
				throw new Throwable("library not found in class path");
			infoMessage += "    : found it in class path, location [" + libURL + "]\n";

			File libFile = CopyFromURL(libURL);
			infoMessage += "    : loading [" + libFile + "]\n";
			System.load(libFile.getPath());

			infoMessage += "    : library successfully loaded.";
			loadedLibraries.put(soName, true);
			logger.log(Level.INFO, infoMessage);
			return;
		}
		catch (Throwable e)
		{
			infoMessage += "    : failed to load library on first attempt.\n    : cause, " + e.getMessage() + "\n";
		}

		try
		{
			infoMessage += "    : trying to load library from standard library path.\n";
			// loadLibrary takes the base name and adds the platform prefix and suffix itself.
			System.loadLibrary(name);
			infoMessage += "    : library loaded.";
			logger.log(Level.INFO, infoMessage);
			loadedLibraries.put(soName, false);
			return;
		}
		catch (Throwable e)
		{
			infoMessage += "    : failed to load library.\n    : cause [" + e.getMessage() + "]";
			logger.log(Level.SEVERE, infoMessage);
			// The full log is written at SEVERE before the error is thrown. Nothing is recorded in
			// the map, so a later call tries both routes again.
			throw new UnsatisfiedLinkError("Unable to load [" + soName + "] library.");
		}
	}
}

/*
 * Classifies a path, URL or archive into one of the DL_ type codes and pulls downloadable program
 * files out of zip and jar archives. getFileType drives the classification: it first tries
 * getUrlType, which reads the first line of the content and, where needed, copies the content
 * locally through getFile so ProgramFile can inspect its header. Only when that gives no answer
 * does it inspect the name as a local directory or file. The archive helpers walk the zip entries,
 * classify each one through getDownloadType and getDalvivikFileType, and copy the entries that
 * match into temporary files through getDownloadFile. Temporary copies are either marked
 * deleteOnExit or deleted explicitly through TempFile once they have been classified.
 */
package com.dalvivik.pma.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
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
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class BasicDownloadFileUtils {

    /**
     * Each code is also the index of its label in DL_NAMES, so the values must stay contiguous
     * from 0 and in the same order as that array.
     */
    public static final int DL_UNKNOWN       = 0;
    public static final int DL_INVALID       = 1;
    public static final int DL_SOFTWAREFILE  = 2;
    public static final int DL_SOFTWAREURL   = 3;
    public static final int DL_CONFIGFILE    = 4;
    public static final int DL_CONFIGURL     = 5;
    public static final int DL_FLASHFILE     = 6;
    public static final int DL_FLASHURL      = 7;
    public static final int DL_HTML          = 8;
    public static final int DL_JAR           = 9;
    public static final int DL_ZIP           = 10;
    public static final int DL_REPOSITORY_FILE    = 11;
    public static final int DL_REPOSITORY_URL     = 12;
    public static final int DL_DIRECTORY		   = 13;
    public static final int DL_FILE_NOT_FOUND   = 14;
    public static final int DL_RESTORED_SETTINGS   = 15;
    public static final int DL_PAR_FILE         = 16;

	
    /**
     * Labels indexed by the DL_ codes; for example, DL_NAMES[DL_FLASHURL] is the flash-file label.
     * The file and URL forms of software, configuration and flash share one label, while the
     * repository URL form gets a " (URL)" suffix. The array is built once, at class load, through
     * ResourceHandler.
     */
    public final static String[] DL_NAMES = {ResourceHandler.getLabelText("unknownFiletype"),
                                             ResourceHandler.getLabelText("invalidFile"),
                                             ResourceHandler.getLabelText("programFile"),
                                             ResourceHandler.getLabelText("programFile"),
                                             ResourceHandler.getLabelText("configurationFile"),
                                             ResourceHandler.getLabelText("configurationFile"),
                                             ResourceHandler.getLabelText("flashFile"),
                                             ResourceHandler.getLabelText("flashFile"),
                                             ResourceHandler.getLabelText("htmlFile"),
                                             ResourceHandler.getLabelText("jarFile"),
                                             ResourceHandler.getLabelText("zipFile"),
                                             ResourceHandler.getLabelText("repository"),
                                             ResourceHandler.getLabelText("repository")+" (URL)",
                                             ResourceHandler.getLabelText("directory"),
                                             ResourceHandler.getLabelText("fileNotFound"),
                                             ResourceHandler.getLabelText("restoredConfigurationSettings"),
                                             ResourceHandler.getLabelText("recoveryFile")};


    /**
     * A null or empty name is DL_INVALID. An HTML result is retried against name +
     * "/CD_version.txt", so a web folder holding that file is classified by the file's content
     * instead of as a page. Only an unknown or invalid URL result falls through to the local
     * checks.
     */
    public static int getFileType(String name) {
        if ((name == null) || (name.isEmpty())) return (DL_INVALID);
    
        int type = getUrlType(name);
        if (type == DL_HTML) {
          type = getUrlType(name + "/CD_version.txt");
        }
        if ((type == DL_UNKNOWN) || (type == DL_INVALID)) {
          File f = new File(name);
          // A directory counts as a repository only when it contains a regular file named
          // CD_version.txt; otherwise it is a plain directory.
          if (f.isDirectory()) {
            f = new File(name + "/CD_version.txt");
            if (f.isFile()) type = DL_REPOSITORY_FILE;
            else type = DL_DIRECTORY;
          }
          else if (f.isFile()) {
            // The program header is checked before the archive checks, and the jar check comes
            // before the zip check, because every jar also opens as a zip. A file that passes none
            // of these checks keeps the type from the URL step.
            int ptnxType = getPrintronFileType(f);
            if ((ptnxType == DL_SOFTWAREFILE) || (ptnxType == DL_FLASHFILE)) {
              type = ptnxType;
            } else if (isJarFile(f)) {
                if (isPARFile(name)) {
                    type = DL_PAR_FILE;
                } else {
                    type = DL_JAR;
                }
            } else if (isZipFile(f)) {
              type = DL_ZIP;
            }
          }
        }
        
        return (type);
    }
    
    /**
     * Returns true only when the file opens as a zip and has at least one entry. Any error while
     * opening, such as a file that is not a zip, gives false, and try-with-resources closes the
     * handle.
     */
    public static boolean isZipFile(File file) {
      try (ZipFile zipfile = new ZipFile(file)) {
        if (zipfile.size()<=0) return false;
        return true;
      } catch (Exception e) {
        return false;
      }
    }
    
    /**
     * Here a jar is a zip with entries and a manifest, so a plain zip without a manifest returns
     * false.
     */
    public static boolean isJarFile(File file) {
      try (JarFile jarfile = new JarFile(file)) {
        if ((jarfile.size()<=0) || (jarfile.getManifest()==null)) return false;
        return true;
      } catch (Exception e) {
        return false;
      }
    }
    
    /**
     * Reads only the first line and requires characters 2 to 4 to be "xml", as in a line starting
     * "<?xml". An empty file, a first line shorter than five characters, or a read error gives
     * false.
     */
    public static boolean checkXmlHeader(File file){

      BufferedReader br;
    	try {
			br = new BufferedReader( new FileReader(file) );
			String s = br.readLine();
			if (s == null || s.length() < 5 || !s.substring(2, 5).equals("xml")) return false; 
		} catch (IOException e) {
			return false;
		}
    	
    	return true;
    	
    }
    
    /**
     * Gunzips the file into a deleteOnExit temp file, copying 50000-byte blocks until read returns
     * -1. On any failure it closes whatever streams were opened, deletes the partial temp file and
     * returns null, so callers must check for null.
     */
    public static File getUnZippedFile (File compressedFile){
    	File file = null;
    	FileInputStream fis = null;
    	GZIPInputStream gzis = null;
    	FileOutputStream fos = null;
    	try{
	    	fis = new FileInputStream(compressedFile);
	    	gzis = new GZIPInputStream(fis);
	    			
	    	file = File.createTempFile("pm_file",null);
	    	file.deleteOnExit();
	    	
	    	fos = new FileOutputStream(file);
	    	
	    	byte [] bytes = new byte[50000];
	    	for(;;){
	    		int block = gzis.read(bytes, 0, bytes.length);
	    		 if (block == -1){
	    			 fos.close();
	    			 gzis.close();
	    			 fis.close();
	    			 return file;
	    		 }
	    		 fos.write(bytes,0,block);
	    	}
    	}catch(Exception e){
    		try {
    			if (fos != null) fos.close();
    			if (gzis != null) gzis.close();
    			if (fis != null) fis.close();
    		} catch (IOException ioe) {}
    		if (file != null) file.delete();
    		return null;
    	}    	    	
    }
    
    /**
     * Only http, file and ftp content is read. The first line settles the HTML and repository
     * cases; only after that is the whole content copied locally so its program header can be
     * examined. Software content reports DL_SOFTWAREFILE for a file: URL and DL_SOFTWAREURL
     * otherwise, while flash content reports DL_FLASHURL even for file: URLs.
     */
    public static int getUrlType(String name) {
      // STEP 1: check if its an URL
      URL url = openAsUrl(name);
      if (url == null) return (DL_UNKNOWN);

      // STEP 2: can only deal with http, file, ftp or jar URL's
      if (url.getProtocol() == "jar") return (DL_JAR);
      if (!url.getProtocol().toLowerCase().equals("http") &&
        !url.getProtocol().toLowerCase().equals("file") &&
        !url.getProtocol().toLowerCase().equals("ftp")) return (DL_UNKNOWN);

      String line = "";
      line = getFirstLineFromUrl(url);
      // Content that cannot be opened, or that is empty so readLine returns null, gives
      // DL_UNKNOWN.
      if (line == null) return (DL_UNKNOWN);

      // STEP 3: check for HTML - if found then exit
      if (line.toLowerCase().indexOf("html") >= 0) return (DL_HTML);

      // STEP 4&5: a file url with an HTML <title> tag is unknown,
      // otherwise get type from PTNX file header
      if (url.getProtocol().toLowerCase().equals("file") &&
        (line.toLowerCase().indexOf("<title>") >= 0)) return (DL_UNKNOWN);

      // The repository marker is matched case-insensitively anywhere in the first line.
      if (line.toLowerCase().indexOf("software release cdrom") >= 0) return (DL_REPOSITORY_URL);

      // getFile returns null on an I/O failure. getPrintronFileType maps that null to DL_INVALID,
      // which falls through to DL_UNKNOWN below.
      File f = getFile(openAsUrl(name));
      int type = getPrintronFileType(f);
        
      if (type == DL_SOFTWAREFILE) {
          if (url.getProtocol().toLowerCase().equals("file")) {
            return (DL_SOFTWAREFILE);
          } else {
            return (DL_SOFTWAREURL);
          }
      } else if (type == DL_FLASHFILE) {
        return (DL_FLASHURL);
      }
      
      return (DL_UNKNOWN);
    }
    
    /**
     * A null file is DL_INVALID, and a file that ProgramFile rejects stays DL_UNKNOWN. A valid
     * file is software when hasDcProgram, hasEcProgram or hasEthernetFile is true, and flash
     * otherwise.
     */
    public static int getPrintronFileType(File f) {
        int type = DL_UNKNOWN;
        if (f == null) {
            type = DL_INVALID;
        } else {
          ProgramFile p = new ProgramFile(f);
          if (p.isValid()) {
            if (p.hasDcProgram() || p.hasEcProgram() || p.hasEthernetFile()) {
              type = DL_SOFTWAREFILE;
            }
            else 
              type = DL_FLASHFILE;
          }
          // When the ProgramFile holds a TempFile, that file is deleted before returning.
          if (p.programFile instanceof TempFile) p.programFile.delete();
        }
        return (type);
    }
    
    /**
     * @return the complete path of the .PRG file described by indexfilename
     *     for the given printer type.
     */
    public static String getCdFilenameFromPrinterType(String indexfilename, String printertype) {
        String filename = null;
        FileReader fr;
        String path = null;

        // A failure to open or to read the index prints a message and returns null.
        try {
            fr = new FileReader(indexfilename);
        } catch (Exception e) {
            System.out.println("Can't open " + indexfilename);
            return null;
        }

        BufferedReader rdr = new BufferedReader(fr);

        try {

            String line;
            // Index lines are whitespace-separated type and path pairs. Lines starting with "#"
            // and lines with fewer than two tokens are skipped, and the printer type is compared
            // case-insensitively.
            while ((line = rdr.readLine()) != null) {
                StringTokenizer st = new StringTokenizer(line);
                if (line.startsWith("#") || st.countTokens() < 2)
                    continue;
                String type = st.nextToken();
                if (type.toLowerCase().equals(printertype.toLowerCase())) {
                    // Accept first match
                    path = st.nextToken(); // e.g. DC_FIRMW/PDU/130/
                    break;
                }
            }

        } catch (IOException e) {
            System.out.println("Can't read " + indexfilename);
            return null;
        }
        
        if (path == null) return null;

        //-- get name of the .PRG file in the path
        String root = indexfilename.substring(0, indexfilename.lastIndexOf(File.separatorChar) + 1);
        path = root + convertFileSeparators(path);
        File f = new File(path);
        if (f == null || !f.isDirectory()) {
            System.out.println("Can't read directory " + path);
            return null;
        }
        String filelist[] = f.list();
        if (filelist == null) return null;
        String sep = File.separator;
        // Returns the first listed entry whose name ends in ".PRG", in any case, and that is a
        // regular file. If no entry qualifies, filename stays null.
        for (int i=0; i<filelist.length; i++) {
            String name = path + sep + filelist[i];
            if (filelist[i].toUpperCase().endsWith(".PRG")) {
                f = new File(name);
                if (f != null && f.isFile()) {
                    filename = name;
                    break;
                }
            }
        }
        return filename;
    }

    /**
     * Rewrites both separator styles to the platform's own; on Unix, "A\B/" becomes "A/B/".
     */
    public static String convertFileSeparators(String str) {
        if (File.separatorChar == '/') {
            return str.replace('\\','/');
        } else {
            return str.replace('/','\\');
        }
    }

    /**
     * A file: URL naming an existing regular file is used in place. Anything else, including a
     * file: URL to a directory, is streamed into a deleteOnExit temp copy, reading until read
     * returns a negative count. An IOException at any point returns null.
     */
    public static File getFile(URL url) {
        File f = null;

        try {
            // if file, it could be a directory so check if its a file first
            if (url.getProtocol().toLowerCase().equals("file")) {
              f = new File(url.getPath());
              if (f.isFile()) return(f);
            }
            // create a local copy of the file
            try (InputStream in = url.openStream()) {
              f = File.createTempFile("pm_pgm", null);
              f.deleteOnExit();
              try (FileOutputStream fos = new FileOutputStream(f)) {
                int len = 0;
                byte[] buf = new byte[10000];
                while((len = in.read(buf, 0, buf.length)) >= 0) {
                  fos.write(buf, 0, len);
                }
              }
            }
        } catch (IOException ioe) {
          return(null);
        }
        return(f);
    }

    /**
     * Returns null when the URL is null or cannot be opened, when the content is empty, or when
     * reading fails. Once opened, the stream is closed in every case, and the text is decoded with
     * the platform default charset.
     */
    public static String getFirstLineFromUrl(URL url) {
        String line = null;
        InputStream in = getInputStreamFromUrl(url);
        if (in == null) return(line);
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        try {
            line = br.readLine();
        } catch (IOException e) {
        } finally {
            try { br.close(); } catch (IOException e) {}
        }
        return (line);
    }


    /**
     * The IOException is swallowed, so callers can detect failure only through the null result.
     */
    public static InputStream getInputStreamFromUrl(URL url) {
        InputStream in = null;
        if (url == null) return(in);
        try {
            in = url.openStream();
        } catch (IOException e) {}
        return(in);
    }


    /**
     * A name that does not parse as a URL is retried. A name starting "jar:" and ending ".jar"
     * gets "!/" appended, the form a jar URL needs; any other name becomes "file:" + name, so
     * "/tmp/a.prg" becomes "file:/tmp/a.prg". The result can still be null.
     */
    public static URL openAsUrl(String name) {
        // check if its an URL (file:, http:, ftp: JarFile)
        URL url = null;
        try {
            url = new URL(name);
        } catch (MalformedURLException mue) {
            // not a URL so continue
        }
        if (url == null) {
            if (name.toLowerCase().startsWith("jar:") && name.toLowerCase().endsWith(".jar")) {
                try {
                    url = new URL(name + "!/");
                } catch (MalformedURLException mue) {}
            } else {
                try {
                    url = new URL("file:" + name);
                } catch (MalformedURLException mue) {}
            }
        }
        return(url);
    }

    /**
     * Opens the archive as a JarFile or a ZipFile according to type, and closes it after listing.
     * The File objects returned are copies that outlive the archive. Any other type, or a failure
     * to open, gives an empty array rather than null.
     */
    public static Object[][] getDownloadFilesFromArchive(String name, int type) {
        ZipFile zipFile;
        try { 
            if (type == DL_JAR) {
                zipFile = new JarFile(name);
                try {
                    return getDownloadFilesFromZipFile(zipFile);
                } finally {
                    try { zipFile.close(); } catch (IOException ioe) {}
                }
            } else if (type == DL_ZIP) {
                zipFile = new ZipFile(name);
                try {
                    return getDownloadFilesFromZipFile(zipFile);
                } finally {
                    try { zipFile.close(); } catch (IOException ioe) {}
                }
            }
        } catch (Exception e) {}
        return (new Object[0][0]);
    }



    /**
     * Each row is {Integer type, extracted File, entry name}. Directory entries and entries of any
     * other type are skipped. An exception stops the walk, but the rows already collected are
     * kept.
     */
    public static Object[][] getDownloadFilesFromZipFile(ZipFile zipFile) {

     Vector<Object[]> vector = new Vector<Object[]>();
     try {
        Enumeration enumList = zipFile.entries();
        while(enumList.hasMoreElements()) {
            ZipEntry zipEntry = (ZipEntry) enumList.nextElement();
            if (zipEntry.isDirectory()) continue;
            String name = zipEntry.getName();
            int type = getDownloadType(zipFile, zipEntry);
            if ((type != DL_SOFTWAREFILE) && (type != DL_CONFIGFILE) && (type != DL_FLASHFILE)) continue;
            Object[] fileInfo = new Object[3];
            fileInfo[0] = new Integer(type);
            fileInfo[1] = getDownloadFile(zipFile, zipEntry, false);
            fileInfo[2] = name;
            vector.addElement(fileInfo);
        }
    } catch (Exception e) {}
    // convert vector array to Object[][]
    Object[][] fileInfos = new Object[vector.size()][];
    for (int i=0; i<vector.size(); i++) {
      fileInfos[i] = vector.elementAt(i);
    }
    return (fileInfos);

   }

   /**
    * Each probe reopens the entry stream, because each check consumes the stream it reads. An
    * entry that is itself a Dalvivik file is classified from a file built by
    * ProgramFile.createFile. Otherwise the entry is treated as zipped data: the first local file
    * header found at index is unpacked and classified, and a negative index means unknown. Any
    * exception gives DL_UNKNOWN.
    */
   public static int getDownloadType(ZipFile zipFile, ZipEntry zipEntry) {
        try {
            // if a Dalvivik file, return the type
            // else assume its a zipped file and return the type of the first zip entry
            if (ProgramFile.isDalvivikFile(new BufferedInputStream(zipFile.getInputStream(zipEntry)))) {
                return getDalvivikFileType(ProgramFile.createFile(zipFile.getInputStream(zipEntry)));
            }
            int index = ProgramFile.findLocalFileHeader(new BufferedInputStream(zipFile.getInputStream(zipEntry)));
            if (index < 0) return(DL_UNKNOWN);
            int type = getDalvivikFileType(ProgramFile.getFirstZippedFile(new BufferedInputStream(zipFile.getInputStream(zipEntry)), index));
            if (type == DL_UNKNOWN) {
                return(DL_UNKNOWN);
            }
            return(type);
        } catch (Exception e) {}
        return(DL_UNKNOWN);
    }

    /**
     * Applies the same software-versus-flash rule as getPrintronFileType, but only after
     * ProgramFile.isDalvivikFile accepts the file. A TempFile argument is marked and deleted
     * whatever the outcome, so callers must not use it afterwards; a failed delete is only
     * printed.
     */
    public static int getDalvivikFileType(File f) {
        int type = DL_UNKNOWN;
        if (ProgramFile.isDalvivikFile(f)) {
            ProgramFile pfile = new ProgramFile(f);
            if (pfile.hasDcProgram() || pfile.hasEcProgram() || pfile.hasEthernetFile()) {
                type = DL_SOFTWAREFILE;
            }
            else type = DL_FLASHFILE;
        }
        if (f instanceof TempFile) { ((TempFile) f).setDelete(true); if (!f.delete()) System.out.println("Error: Deleting temp file - " + f.getPath()); }
        return(type);
    }

        
    /**
     * The entry is always copied into a TempFile through StreamUtil first. With useOriginalName,
     * that copy is duplicated under the entry's own name in the same folder, so the returned file
     * carries the archive name.
     */
    public static File getDownloadFile(ZipFile zipFile, ZipEntry zipEntry, boolean useOriginalName) {
        BufferedInputStream inStream = null;
        BufferedOutputStream outStream = null;
        FileOutputStream fos = null;
        TempFile newFile = null;
        TempFile file = null;
        try {
            inStream = new BufferedInputStream(zipFile.getInputStream(zipEntry));
	        file = StreamUtil.createTempFile(inStream, "dl_file");            
     	    if (useOriginalName) {
              String parent = file.getParent();  
              String entryName = zipEntry.getName().trim();
              // The entry name is resolved against the temp folder and canonicalised. A name such
              // as "../x" lands outside that folder and throws, so nothing is written beyond it.
              File baseDir = file.getAbsoluteFile().getParentFile().getCanonicalFile();
              File target = new File(baseDir, entryName).getCanonicalFile();
              if (!target.toPath().startsWith(baseDir.toPath())) {
                throw new IOException("Archive entry is outside the target directory: " + entryName);
              }
              newFile = new TempFile(parent + File.separator + entryName);
              fos = new FileOutputStream(newFile);
              outStream = new BufferedOutputStream(fos);  
              FileInputStream fis = new FileInputStream(file);               
            
              try {
                StreamUtil.copyStream(fis, outStream);
                outStream.flush();
              } finally {
                fis.close();
              }
            }
        } catch (Exception e) {
            if (newFile != null) {
              try {
                if (outStream != null) outStream.close();
              } catch (Exception ce) {}
              newFile.setDelete(true);
              newFile.delete();
              newFile = null;
            }
        } finally {
          try {
            if (inStream != null) inStream.close();
            if (outStream != null) {
              outStream.close();
              fos.close();
            } 
          } catch (Exception e) {}
        }
        // The renamed copy succeeded, so the intermediate temp file is marked and deleted, and
        // only the renamed file is returned.
        if (newFile != null) {
            file.setDelete(true);
            if (!file.delete()) System.out.println("Error: deleting temp file.");
            return(newFile);
          } 
        return(file);
    }

    public static Object[] getDownloadFilenamesFromZip(String name) {
    return (new Object[0]);
  }

  public static Object[] getDownloadFilenamesFromDir(String name) {
    return (new Object[0]);
  }

  /**
   * This method checks to see if the selected file is a zip or jar file.  If it is, it checks for
   * a correct zipped Dalvivik file and also checks for a correct Dalvivik configuration file.
   * If therre is a configuration file, then a DL_CONFIGFILE is return, else, the file type is returned.
   * @param name String URL or path and file name.
   * @param type int filetype. DL_JAR or DL_ZIP is expected.
   * @return int DL_CONFIGFILE if one exists else returns parameter type.
   */
  public static int testDownloadFile (String name, int type) {
    Object[][] retval = null;
    retval = new Object[2][];
    retval[0] = new Object[1];

    // Types other than DL_ZIP and DL_JAR are returned unchanged. A jar whose name ends in "par"
    // becomes DL_PAR_FILE without being opened. Any other archive is listed, and its first
    // configuration entry turns the result into DL_CONFIGFILE.
    if ((type == DL_ZIP) || (type == DL_JAR)) {
      // check if its a PAR file
      if ((type == DL_JAR) && (isPARFile(name))) {
        type = DL_PAR_FILE;
      } else {
          retval = getDownloadFilesFromArchive(name, type);
          for (int i=0; i<retval.length; i++) {
        	  Integer fileType = (Integer) retval[i][0];
        	  if (fileType.intValue() == DL_CONFIGFILE) {
        		  type = DL_CONFIGFILE;
        		  break;
        	  }
          }
         // The listing creates a temp copy of every matching entry as a side effect of this test.
         System.out.println("Archive contains " + retval.length + " files.");
        }
    }
    return type;
  }

    
    /**
     * A case-sensitive suffix test: "update.par" matches, while "update.PAR" does not.
     */
    private static boolean isPARFile(String thePARFileName) {
        boolean isValidPARExtension = false;
        if (thePARFileName.endsWith("par")) {
            isValidPARExtension = true;
        }
        return isValidPARExtension;
    }
    
  /** 
  * @param sourceFile the original file 
  * @return a file that is a Dalvivik File
  * @exception IOException if the file object cannot be created
  */
  public static File createDalvivikFile(File sourceFile) throws IOException{
  	// Zip and jar files are rejected up front. Any other file is handed to FlashFile together with
  	// a deleteOnExit temp destination.
  	if (isZipFile(sourceFile) || isJarFile(sourceFile))  {
  		throw new IOException("Cannot create a dalvivik file from a zip file." );
  	}
  	
  	File destFile = null;
  	try{
	  	destFile = File.createTempFile("pm_pgm",null);
	  	destFile.deleteOnExit();
	  	new FlashFile(sourceFile,destFile);
	  	return destFile;
  	}catch(Exception e){
  		throw new IOException( "Error creating temporary flash file.");
  	}  	
  }
}

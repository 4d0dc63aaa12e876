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

public class FileDetector {

  /** Unknown file type **/
  public static final int UNKNOWN    = 0;
  /** Invalid file type **/
  public static final int INVALID    = 1;
  /** Program file type **/
  public static final int PROGRAM    = 2;
  /** Program file type from a URL **/
  public static final int PROGRAM_URL= 3;
  /** Configuration file type **/
  public static final int CONFIG     = 4;
  /** Configuration file type from a URL **/
  public static final int CONFIG_URL = 5;
  /** Flash file type **/
  public static final int FLASH      = 6;
  /** Flash file type from a URL **/
  public static final int FLASH_URL  = 7;
  /** HTML file type **/
  public static final int HTML       = 8;
  /** Jar file type **/
  public static final int JAR        = 9;
  /** Zip file type **/
  public static final int ZIP        = 10;
  /** CD_version file type. Identifies a repository **/
  public static final int REPOSITORY = 11;
  /** CD_version file type. Identifies a repository at a URL **/
  public static final int REPOSITORY_URL = 12;
  /** Not a file at all. This is a directory. **/
  public static final int DIRECTORY = 13;
  /** File not found. **/
  public static final int NOT_FOUND = 14;  
  /** File is a configuration settings file **/
  public static final int RESTORED_CONFIG = 15;  
  /** This is a recovery file **/
  public static final int RECOVERY = 16;

  /**
   * Indexed by the type constants above, so its order must match them: TYPE_NAMES[CONFIG] is
   * "Configuration File". A new constant needs a new name at the same position.
   */
  public static final String TYPE_NAMES[] =
   {"Unknown Filetype", "Invalid File", "Program File", "Program File", "Configuration File", "Configuration File", "Flash File", "Flash File", "HTML File", "JAR File", "ZIP File", "Repository", "Repository (URL)", "Directory", "File Not Found", "Restored Configuration Settings", "Recovery File"};
  
  
  /**Combines URL detection, content classification and archive checks to identify a file.
   */
  public static int detectType(final String s) {
    int ftype = UNKNOWN;
    // Null and empty names are rejected before any URL or file lookup.
    if (s==null || s.equals("")) return INVALID;

    ftype = detectUrlType(s);
    // A URL whose first line mentions "html" may be a repository index page, so the CD_version.txt
    // under it is probed; if that is not found the result becomes UNKNOWN and the local file
    // checks below run.
    if (ftype == HTML) {
    	ftype = detectUrlType(s+"/CD_version.txt"); //Check for a remote repository
    }
    
    // Only names that did not resolve as a URL resource fall through to the local file system
    // checks.
    if (ftype == UNKNOWN || ftype == INVALID) {
    	
    	File file = new File(s);
    	
    	if (file.isDirectory()) {
        	
    		// A directory holding CD_version.txt is a local repository; any other directory is
    		// just DIRECTORY.
    		if (new File(s+"/CD_version.txt").isFile()) { //Check for a local repository
      		  ftype = REPOSITORY;
        	} else {
        	  ftype = DIRECTORY;
        	}
    	
    	} else if (file.isFile()) {

    		//detect program or flash file
    		ftype = classifyFile(file);
    		// Program and flash content wins over archive detection, so such a file is never
    		// reported as JAR or ZIP.
    		if (ftype == PROGRAM || ftype == FLASH) {
    			return ftype;
    		}
    		
    		// The JAR test must come before the ZIP test, since every jar is also a valid zip.
    		if (isJarArchive(file)) { //detect jar file
    			// A jar whose name ends in "par" is a recovery file rather than a plain JAR.
    			if(isParFile(s)){
    				ftype = RECOVERY; 
    			} else{
    				ftype = JAR;
    			}
        } else if (isZipArchive(file)) { //detect zip file
          ftype = ZIP;
        }
    	}
    }
    return ftype;
  }

  /**Encapsulate ZIP file detection.
   */
  public static boolean isZipArchive(File file) {
    try{
      // Any file that cannot be opened as a zip, or a zip with no entries, gives false.
      ZipFile zzip = new ZipFile(file);
      try{
        int count = zzip.size();
        return count>0;
      }finally{
        zzip.close();
      }
    }catch(Exception e){}
    return false;
  }/* end of isZipArchive */

  /**Encapsulate JAR file detection.
   */
  public static boolean isJarArchive(File file) {
    try{
      JarFile jjar = new JarFile(file);
      try{
        int count = jjar.size();
        // A jar needs entries and a manifest; a zip without a manifest is therefore not a JAR here.
        return count>0 && jjar.getManifest()!=null;
      }finally{
        jjar.close();
      }
    }catch(Exception e){}
    return false;
  }/* end of isJarArchive */

  public static boolean isXmlFile(File file) {
    try{
      BufferedReader in = new BufferedReader(new FileReader(file));
      String line = in.readLine();
      // Reads characters 2 to 4 of the first line, so "<?xml ..." matches. A first line shorter
      // than 5 characters, or an empty file, gives false.
      if (line == null || line.length() < 5) {
        return false;
      }
      line = line.substring(2, 5); // this is the top line of an xml file
      if (!line.equals("xml")) {
        return false;
        }
      }catch(IOException e){
      return false;
      }
    return true;
  }/* end of isXmlFile */

  /** Decompresses a gzip file into a temporary file.
   */
  public static File gunzipToTempFile(File gzFile) {
    File result = null;
    FileInputStream fistream = null;
    try{
      fistream = new FileInputStream(gzFile);
      GZIPInputStream gistream = new GZIPInputStream(fistream);

      result = File.createTempFile("pm_file", null);
      // The temp file is removed when the JVM exits, not when the caller is finished with it.
      result.deleteOnExit();
      FileOutputStream fostream = new FileOutputStream(result);

      byte[] bytes = new byte[50000];
      int bytesRead = 0;
      while(true){
        bytesRead = gistream.read(bytes, 0, bytes.length);
        if(bytesRead==-1) break;
        fostream.write(bytes, 0, bytesRead);
      }
      fostream.close();
      gistream.close();
      fistream.close();
    }catch(Exception e){
    }finally{
      if(fistream!=null) try{ fistream.close(); }catch(IOException e){}
    }

    // On any failure this is null, or a partly written temp file if the error came after it was
    // created.
    return result;
  }

  /**Identifies the type of a resource named by a URL or file name from
   * its first line and, if needed, its content.
   * @param s The name of the file to load.
   */
  public static int detectUrlType(final String s) {
    int ftype = UNKNOWN;
    URL url = toUrl(s);
    if (url==null) return UNKNOWN;

    // Compared by value, so any "jar" protocol string matches.
    if (url.getProtocol().equals("jar")) {
      return JAR;
    } else if (url.getProtocol().toLowerCase().equals("http")
               || url.getProtocol().toLowerCase().equals("file")
               || url.getProtocol().toLowerCase().equals("ftp")) {
      //At this point we only want to support Http, File and ftp urls.
      String line = "";
      line = readFirstLine(url); //Read first line to identify type.
      // Unreadable or empty resources give UNKNOWN (0).
      if (line == null) return ftype;

      // Any first line containing "html", in any case, is taken as HTML before the other checks
      // run.
      if (line.toLowerCase().indexOf("html") >= 0) {
        ftype = HTML;
      } else if( url.getProtocol().toLowerCase().equals("file") && line.toLowerCase().indexOf("<title>")>=0) {
        //Return UNKNOWN if a local, HTML file is specified
        ftype = UNKNOWN;
      } else if(line.toLowerCase().indexOf("software release cdrom")>=0) {  //If the name of the CD, then this looks like a repository
        ftype = REPOSITORY_URL;
      } else {
        //At this point the only supported files are ones that contain
        //program images.
        File file = downloadToTempFile(toUrl(s));
        int fileType = classifyFile(file);
        if (fileType==PROGRAM) {
          // Local file URLs report PROGRAM, while remote ones report PROGRAM_URL.
          ftype = url.getProtocol().toLowerCase().equals("file") ?
            PROGRAM : PROGRAM_URL;
        }
        else if (fileType==FLASH) {
          ftype = FLASH_URL;
    	}
        else {
          ftype = UNKNOWN;
        }
      }
    }
    return ftype;
  }/* end of detectUrlType */

  //Classify all files except ZIP from their content.
  public static int classifyFile(File file) {
    int ftype = 0;
    // With no file there is nothing to read, as when a download failed.
    if (file==null) return INVALID;

    ProgramImage pmx = new ProgramImage(file);
    if(pmx.hasPrograms()){
      // A program image with a DC, EC or Ethernet download part is a PROGRAM; one with other parts
      // is a FLASH.
      if(pmx.hasDcProgram() || pmx.hasEcProgram() || pmx.hasEthDLoad()){
        ftype = PROGRAM;
      }else{
        ftype = FLASH;
      }
    }
    // A TempFile made while reading the image is removed once the image has been classified.
    if(pmx.file instanceof TempFile) {
      pmx.file.delete();
    }
    return ftype;
  }/* end of classifyFile */

  public static String findProgramInConfig(String cfgFile, String progType) {
    String programDirectory = null;
    FileReader cfx;
    try{
      cfx = new FileReader(cfgFile);
    }catch(Exception e){
      System.out.println("Can't open "+cfgFile);
      return null;
    }
    BufferedReader br = new BufferedReader(cfx);
    try{
      String line;
      while((line = br.readLine()) !=null){
        StringTokenizer st = new StringTokenizer(line);
        // Comment lines start with "#"; lines with fewer than two tokens are skipped.
        if(line.startsWith("#")) continue;
        if(st.countTokens()>=2) {
          // The first token is the program type, compared without regard to case; the second token
          // is the directory.
          if(!st.nextToken().toLowerCase().equals(progType.toLowerCase()))
            continue;
          programDirectory = st.nextToken();
          break;
        }
      }
    }catch(IOException e){
      System.out.println("Can't read "+cfgFile);
      return null;
    }
    if(programDirectory == null) return null;

    // The directory is taken as relative to the folder holding the config file; lastIndexOf is -1
    // for a bare name, which gives an empty prefix.
    String repository = cfgFile.substring(0, cfgFile.lastIndexOf(File.separatorChar)+1);
    String progDir =  repository + toPlatformPath(programDirectory);

    File imgDirectory = new File(progDir);
    //Find program file
    if(imgDirectory != null && imgDirectory.isDirectory()){
      String[] programs = imgDirectory.list();
      if(programs == null) return null;
      String prgFile = null;
      String separator = File.separator;
      for(int i = 0; i<programs.length; i++){
        prgFile = progDir+separator+programs[i];
        // Gives back the first listed ".PRG" file, in any case. The order of the listing depends
        // on the file system.
        if(programs[i].toUpperCase().endsWith(".PRG")){
          File imageFile = new File(prgFile);
          if(imageFile != null && imageFile.isFile())
           return prgFile;
        }
      }
    }else{
      System.out.println("Can't read directory "+progDir);
      return null;
    }
    return null;
  }/* end of findProgramInConfig */

  public static String toPlatformPath(String s) {
    String result;
    if (File.separatorChar == '/') {
      // Converts separators both ways, so config paths written with either style work on the
      // running platform.
      result = s.replace('\\', '/');
    }else{
      result = s.replace('/', '\\');
    }
    return result;
  }/* end of toPlatformPath */

  public static File downloadToTempFile(URL url) {
    File result = null;
    File fileTemp = null;
    FileOutputStream foStream = null;

    try  {
      // Existing local files are used in place without copying, so callers must not delete the
      // returned file for file URLs.
      if (url.getProtocol().toLowerCase().equals("file")) {
        fileTemp = new File(url.getPath());
        if (fileTemp.isFile()) {
          return fileTemp;
        }
      }

      InputStream iStream = url.openStream();
      try {
        fileTemp = File.createTempFile("pm_pgm", null);
        fileTemp.deleteOnExit();

        foStream = new FileOutputStream(fileTemp);
        try {
          byte [] bytes = new byte [10000];
          int count = 0;

          // Reads until the end of the stream (-1); a read of 0 bytes loops again.
          while ((count = iStream.read(bytes, 0, bytes.length)) >= 0) {
            foStream.write(bytes, 0, count);
          }
        } finally {
          foStream.close();
        }
      } finally {
        iStream.close();
      }

      result = fileTemp;
    } catch (IOException iOException) {
      result = null;
    }
    return result;
  }/* end of downloadToTempFile */

  /**Read the first line of a resource to detect it if is an HTML file.
   */
  public static String readFirstLine(URL url) {
   String line = null;
   InputStream stream = openUrlStream(url);
   if (stream==null) return line;

   BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
   try {
     line = reader.readLine();
   } catch (IOException iOException) {
   } finally {
     try { reader.close(); } catch (IOException iOException) {}
   }
   return line;
  }/* end of readFirstLine */

  public static InputStream openUrlStream(URL url) {
    InputStream stream = null;
    if (url==null) return stream;
    try {
      stream = url.openStream();
    } catch (IOException iOException) {}
    return stream;
  }/* end of openUrlStream */

  public static URL toUrl(String filename) {
    URL url = null;
    try {
      url = new URL(filename);
    } catch (MalformedURLException malformedURLException) {}

    if (url==null) {
      // A "jar:" name ending in ".jar" gets "!/" added, so it forms a URL naming the jar's root.
      if (filename.toLowerCase().startsWith("jar:")
          && filename.toLowerCase().endsWith(".jar")) { //Try to handle JAR URLs and filenames
        try {
          url = new URL(filename+"!/");
        } catch (MalformedURLException malformedURLException) {}
      } else { //Try to handle local file names in a reasonable way.
        try {
          // Any other text that fails as a URL is tried as a relative or absolute local path.
          url = new URL("file:"+filename);
        } catch (MalformedURLException ex) {}
      }
    }
    return url;
  }/* end of toUrl */

  public static Object[][] listArchive(String selectedFileName, int ftype) {
    Object[][] result = null;
    try{
      if(ftype==JAR){
        JarFile jarFile = new JarFile(selectedFileName);
        try{ result = listZipEntries(jarFile); }finally{ jarFile.close(); }
      }else if(ftype==ZIP){
        ZipFile zipFile = new ZipFile(selectedFileName);
        try{ result = listZipEntries(zipFile); }finally{ zipFile.close(); }
      }
    }catch(Exception e){
    }
    // Failures and other types give an empty 0x0 array, never null.
    if(result == null) {
      result = new Object[0][0];
    }
    return result;
  }/* end of listArchive */

  public static Object[][] listZipEntries(ZipFile zipFile) {
    Vector list = new Vector();
    try{
      Enumeration entries = zipFile.entries();
      while(entries.hasMoreElements()){
        ZipEntry entry = (ZipEntry)entries.nextElement();
        if(entry.isDirectory()) continue;
        String name = entry.getName();
        int ftype = classifyZipEntry(zipFile, entry);
        // Only program, config and flash entries are listed. Each row holds the Integer type, the
        // extracted File and the entry name.
        if(ftype == PROGRAM|| ftype==CONFIG||ftype==FLASH){
          Object row[] = new Object[3];
          row[0] = new Integer(ftype);
          row[1] = extractEntry(zipFile, entry, false); // extract , don't copy
          row[2] = name;
          list.addElement(row);
          }
        }
      }catch(Exception e){}
    Object[][] result = new Object[list.size()][];
    for(int i=0; i<list.size(); i++){
       result[i] = (Object[])list.elementAt(i);
       }
    return result;
    }/* end of listZipEntries */


  public static int classifyZipEntry(ZipFile zipFile, ZipEntry entry){
    File image =null;
    int ftype = 0;
    try{
      //if it has a header signature, go with it
      if ( ProgramImage.hasHeaderSignature(
          new BufferedInputStream(
              zipFile.getInputStream(entry)) ) ) {
          image = ProgramImage.readEmbeddedFile(zipFile.getInputStream(entry));
          ftype = classifyExtractedFile(image);
      } else {
          //try to decompress
          //locate the program data within the zip entry
          int index = ProgramImage.findMagicOffset(new BufferedInputStream(zipFile.getInputStream(entry)));
          // An entry with neither a header signature nor a magic offset is not a program image.
          if (index < 0) {
              return 0;
          }
          //new try and decompress the entry
          image = ProgramImage.extractZipEntries(new BufferedInputStream(zipFile.getInputStream(entry)), index);
          //do real check of the file
          ftype = classifyExtractedFile(image);
          if (ftype == 0) {
              return 0;
          }
      }
    }catch(Exception ex){
    }
    return ftype;
  }/* End of classifyZipEntry*/

  public static int classifyExtractedFile(File file){
    int ftype = 0;

    if(ProgramImage.isProgramFile(file)){
        ProgramImage pmx = new ProgramImage(file);
        if(pmx.hasDcProgram() || pmx.hasEcProgram() || pmx.hasEthDLoad()) {
          ftype = PROGRAM;
        } else {
          ftype = FLASH;
        }
    }
    if(file instanceof TempFile){
      ((TempFile)file).setDelete(true);
      // The extracted image is removed after it has been checked; only the type is kept.
      if (file.delete() == false) {
      	System.out.println("Error: Deleting temp file - "+file.getPath());
      }
    }
    return ftype;
  }/* end of classifyExtractedFile */

 public static File extractEntry(ZipFile zipFile, ZipEntry entry, boolean copy){
  BufferedInputStream bufIn = null;
  BufferedOutputStream bufOut = null;
  FileOutputStream fileOut = null;
  FileInputStream fileIn = null;
  TempFile destFile = null;
  TempFile fileTemp = null;

  try{
    bufIn = new BufferedInputStream(zipFile.getInputStream(entry));
    fileTemp = StreamUtil.createTempFile(bufIn, "dl_file");
    if(copy){
        //copy to source
      String fullPath = fileTemp.getParent()+File.separator+entry.getName().trim();
      // An entry name with "../" parts, or an absolute name, could land outside the temp
      // directory, so such entries are refused.
      if (!isInsideDirectory(fileTemp.getParentFile(), new File(fullPath))) {
        throw new IOException("Entry is outside of the target directory: "+entry.getName());
      }
      destFile = new TempFile(fullPath);
      fileOut = new FileOutputStream(destFile);
      bufOut = new BufferedOutputStream(fileOut);
      fileIn = new FileInputStream(fileTemp);
      StreamUtil.copyStream(fileIn, bufOut);
      fileIn.close();
    }
  }catch(Exception ex){
  }finally{
    try{
        if(bufIn!=null){
          bufIn.close();
        }
        if(bufOut!=null){
          bufOut.close();
          fileOut.close();
        }
    }catch(Exception e){}
  }
  // When a copy was made, the temp file is removed and the named copy is returned. If the copy
  // failed, the raw temp file is returned instead, or null.
  if(destFile != null){ // unpack the file and delete the old bits
    fileTemp.setDelete(true);
    if (fileTemp.delete() == false) {
    	System.out.println("Error: deleting temp file.");
    }
    return destFile;
  }
   return fileTemp;
 }/* end of extractEntry */

  private static boolean isInsideDirectory(File dir, File file) throws IOException {
    String base = dir.getCanonicalPath();
    // The trailing separator stops "/tmp/ab" from counting as inside "/tmp/a".
    if (!base.endsWith(File.separator)) {
      base = base + File.separator;
    }
    return file.getCanonicalPath().startsWith(base);
  }

  // a dummy list method, used to hint at an empty listing.
  public static Object[] emptyListing(String fileName){return new Object[0];}
  public static Object[] emptyArchiveListing(String fileName) { return new Object[0]; }

  /**Examine a zip file to determine if a configuration file is present.
   * @param fileName The zip archive to inspect.
   * @param filetype The type of the archive.
   * @return The type of file if configuration file is not present otherwise
   * CONFIG.
   */
  public static int resolveArchiveType(String fileName, int filetype) {
    Object files[][] = new Object[2][];
    files[0] = new Object[1];
    int result = filetype;
    Object list[][];
    if (filetype!=ZIP && filetype!=JAR) return result;

    // A JAR whose name ends in "par" becomes RECOVERY without listing its contents.
    if (filetype == JAR && isParFile(fileName)) {
      result = RECOVERY;
    } else {
      list = listArchive(fileName, filetype);
      result = filetype;
      for(int i=0; i<list.length; i++) {
        // One config entry is enough to make the whole archive CONFIG.
        if (((Integer)list[i][0]).intValue()==CONFIG) {
          result = CONFIG;
          break;
        }
      }
      System.out.println("Archive contains "+list.length+" files.");
    }
    
    return result;
  }/* end of resolveArchiveType */
  
  private static boolean isParFile(String fileName) {

	  boolean result = false;
	  if (fileName.endsWith("par")) {
		  result = true;  
	  }
	  
	  return result;
  }

  /**Create a flash image from a file.
   * @param file The file to convert into a flash.
   * @return The flash file.
   */
  public static File createFlashFile(File file) throws IOException {
    // Archives are refused before any temp file is created.
    if (isZipArchive(file) || isJarArchive(file))
        throw new IOException("Cannot create a dalvivik file from a zip file.");

    File flash = null;
    try {
        flash = File.createTempFile("pm_pgm", null);
        flash.deleteOnExit();
        new FontFile(file, flash);
    } catch (Exception e) {
        throw new IOException("Error creating temporary flash file.");
    }
    return flash;
}

}/* end of FileDetector */

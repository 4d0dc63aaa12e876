/*
 * Classifies a path or URL into one of the integer type codes declared below. getFileType tries
 * the path as a URL first: getUrlType reads the first line to spot HTML and repository pages, then
 * copies the content to a temp file and asks ProgramFile. If that is inconclusive, it falls back
 * to the local file system to recognise directories, repositories, program or flash files, jars
 * and zips. The archive helpers walk zip or jar entries, classify each one through classifyEntry
 * and copy matching entries to temporary files. Errors are mostly swallowed and turned into
 * UNKNOWN_TYPE, INVALID_FILE, null or an empty array.
 */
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
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileTypeDetector {

  public static final int UNKNOWN_TYPE =  0;
  public static final int INVALID_FILE =  1;
  public static final int PROGRAM_FILE =  2;
  public static final int PROGRAM_URL =   3;
  public static final int CONFIG_FILE =   4;
  public static final int CONFIG_URL =    5;
  public static final int FLASH_FILE =    6;
  public static final int FLASH_URL =     7;
  public static final int HTML_FILE =     8;
  public static final int JAR_FILE =      9;
  public static final int ZIP_FILE =      10;
  public static final int REPOSITORY =    11;
  public static final int REPOSITORY_URL = 12;
  public static final int DIRECTORY =     13;
  /**
   * Indexed by type code, so its order must match the constants; for example CONFIG_URL (5) shows
   * as "Configuration File", and only the repository codes have separate file and URL labels.
   */
  public static final String [] FILE_TYPE_NAMES = {
      "Unknown Filetype",
      "Invalid File",
      "Program File",
      "Program File",
      "Configuration File",
      "Configuration File",
      "Flash File",
      "Flash File",
      "HTML File",
      "JAR File",
      "ZIP File",
      "Repository",
      "Repository (URL)",
      "Directory",
  };

  public FileTypeDetector() {
  }

  public static int getFileType(String path){
    if(path==null || path=="")return INVALID_FILE;
    int urlType = getUrlType(path);
    // The HTML answer is replaced by the classification of "CD_version.txt" under the same path,
    // which becomes REPOSITORY_URL when that file's first line carries the release marker.
    if(urlType == HTML_FILE){  // this is the type of automatically listed repository URL
      urlType = getUrlType(path+"/CD_version.txt");
    }
    if(urlType == UNKNOWN_TYPE || urlType == INVALID_FILE){
      File file = new File(path);
      // A directory holding a CD_version.txt file counts as a repository, and any other directory
      // as a plain directory.
      if(file.isDirectory())return new File(path+"/CD_version.txt").isFile() ? REPOSITORY : DIRECTORY;
      if(file.isFile()){
        int fileType = classifyFile(file);
        if(fileType==PROGRAM_FILE || fileType==FLASH_FILE)return fileType;
        // Jar is tested before zip because every jar is also a zip; a jar must have at least one
        // entry and a manifest.
        if( isJarFile(file) ) return JAR_FILE;
        if( isZipFile(file) ) return ZIP_FILE;
      }
    }
    return urlType;
  }

  public static boolean isZipFile (File file){
    try {
      ZipFile zipFile = new ZipFile(file);
      // An archive with no entries is not counted as a zip.
      try{ if(zipFile.size()>0)return true; }
      finally{ zipFile.close(); }
    }
    catch (Exception e) {}
    return false;
  }

  public static boolean isJarFile (File file){
    try {
      JarFile jarFile = new JarFile(file);
      try{ if(jarFile.size()>0 && jarFile.getManifest()!=null)return true; }
      finally{ jarFile.close(); }
    }
    catch (Exception e) {}
    return false;
  }

  public static boolean isXmlFile(File f){
   try{
      FileReader fr = new FileReader(f);
      BufferedReader br = new BufferedReader(fr);
      String line = br.readLine();
      // An empty file or a first line shorter than five characters is not XML.
      if(line!=null && line.length()>=5 && line.substring(2,5).equals("xml")) return true;
    }catch(IOException e){}
    return false;
  }

  public static File gunzipToTemp(File gzFile){
    File outFile=null;
    FileInputStream fis=null;
    try{
      fis = new FileInputStream(gzFile);
      GZIPInputStream gis = new GZIPInputStream(fis);
      // The temp file is created only after the gzip header is accepted, so non-gzip input returns
      // null; an error during the copy returns the partly written temp file.
      outFile = File.createTempFile("pm_file",null);
      outFile.deleteOnExit();
      FileOutputStream fos = new FileOutputStream(outFile);
      byte[] buffer = new byte[50000];
      int len;
      while( (len=gis.read(buffer,0,buffer.length)) != -1 ){
        fos.write(buffer,0,len);
      }
      fos.close();
      gis.close();
      fis.close();
    }catch(Exception e){}
    finally{
      if(fis!=null) try{ fis.close(); }catch(IOException e){}
    }
    return outFile;
  }

  public static int getUrlType(String path){
    URL url = toUrl(path);
    // toUrl falls back to a "file:" URL, so nearly any path reaches the checks below.
    if(url==null) return UNKNOWN_TYPE;

    // Compared by value, so any "jar" protocol string matches.
    if(url.getProtocol().equals("jar")) return JAR_FILE;
    // Only http, file and ftp go on to be examined; every other protocol is unknown.
    if(!url.getProtocol().toLowerCase().equals("http") && !url.getProtocol().toLowerCase().equals("file") && !url.getProtocol().toLowerCase().equals("ftp")) return UNKNOWN_TYPE;

    String fileSuffix="";

    // Null when the stream cannot be opened or the content is empty.
    String firstLine = readFirstLine(url);
    if(firstLine==null) return UNKNOWN_TYPE;
    // Any first line containing "html", in any case, counts as an HTML page.
    if(firstLine.toLowerCase().indexOf("html")>=0) return HTML_FILE;
    if(url.getProtocol().toLowerCase().equals("file") &&
       firstLine.toLowerCase().indexOf("<title>")>=0 ) return UNKNOWN_TYPE;      // required for "file" protocol
    // A first line naming the release CD-ROM marks the URL as a repository.
    if(firstLine.toLowerCase().indexOf("software release cdrom")>=0) return REPOSITORY_URL;

    // The content is fetched again, or the local file is used as it is, and is classified through
    // ProgramFile.
    File tempFile = fetchToTempFile(toUrl(path));
    int urlType = classifyFile(tempFile);

    // Program content from a file URL counts as a local PROGRAM_FILE and from other protocols as
    // PROGRAM_URL, while flash content is FLASH_URL even for file URLs.
    if(urlType==PROGRAM_FILE){
      if(url.getProtocol().toLowerCase().equals("file")) return PROGRAM_FILE;
      return PROGRAM_URL;
    }
    if(urlType==FLASH_FILE) return FLASH_URL;

    return UNKNOWN_TYPE;
  }

  /**
   * A valid ProgramFile with a DC program, an EC program or an Ethernet file is a program file; a
   * valid one with none of these is a flash file; an invalid one is unknown.
   */
  public static int classifyFile(File file){
    if(file==null) return INVALID_FILE;
    ProgramFile programFile = new ProgramFile( file );
    if(programFile.isValid()){
      if( programFile.hasDcProgram()
         || programFile.hasEcProgram()
         || programFile.hasEthernetFile() ){
        return PROGRAM_FILE;
      }
      else return FLASH_FILE;
    }
    else return UNKNOWN_TYPE;
  }

  /**
   * Finds the first line whose first token matches key, treats its second token as a directory
   * relative to the config file's folder, and returns the first file in that directory whose name
   * ends in .PRG in any case.
   */
  public static String findProgramFromConfig(String cfgPath, String key){
    String dlPath=null;
    String value = null;
    FileReader fr;
    StringTokenizer tokens;

    try{fr = new FileReader(cfgPath);}
    catch(Exception e){
      System.out.println("Can't open "+cfgPath);
      return null;
    }
    BufferedReader br = new BufferedReader(fr);
    try{
      while(true){
        String line=br.readLine();
        if(line==null) break;
        tokens = new StringTokenizer(line);
        // Lines starting with '#' are comments, lines with fewer than two tokens are skipped, and
        // tokens after the second are ignored.
        if( !line.startsWith("#") && tokens.countTokens()>=2 && tokens.nextToken().toLowerCase().equals(key.toLowerCase()) ){
          value = tokens.nextToken();
          break;
        }
      }
    }
    catch(IOException e){
      System.out.println("Can't read "+cfgPath);
      return null;
    }
    if(value==null) return null;
    // basePath keeps its trailing separator; for "/a/b/site.cfg" and the value "dl\pgm" on Unix
    // this gives "/a/b/dl/pgm". Without any separator in cfgPath, lastIndexOf gives -1, basePath
    // is empty and the path is relative to the working directory.
    String basePath = cfgPath.substring(0,cfgPath.lastIndexOf(File.separatorChar)+1);
    String path = basePath + toNativeSeparators(value);
    File dlDir = new File(path);
    if( dlDir!=null && dlDir.isDirectory() ){
      // File.list guarantees no order, so which .PRG file counts as first depends on the file
      // system.
      String [] dlNames = dlDir.list();
      if(dlNames==null) return null;
      String slash = File.separator;
      for( int i=0; i<dlNames.length; i++ ){
        String filePath = path + slash + dlNames[i];
        if( dlNames[i].toUpperCase().endsWith(".PRG") ){
          File dlFile = new File(filePath);
          if(dlFile!=null && dlFile.isFile()){
            return filePath;
          }
        }
      }
    }
    else{
      System.out.println("Can't read directory "+path);
      return null;
    }
    // Still null here when no .PRG file was found.
    return dlPath;
  }

  public static String toNativeSeparators (String path){
    // Turns both kinds of separator into the platform's own, so "a\b" becomes "a/b" on Unix.
    if(File.separatorChar=='/') return path.replace('\\','/');
    return path.replace('/','\\');
  }

  public static File fetchToTempFile( URL url ){
    try{
      // For an existing local file the original file is returned, not a copy.
      if( url.getProtocol().toLowerCase().equals("file") ){
        File file = new File(url.getPath());
        if(file.isFile()) return file;
      }
      InputStream urlIn = url.openStream();
      try{
        File tempFile = File.createTempFile("pm_pgm",null);
        // Temp copies are removed when the JVM exits.
        tempFile.deleteOnExit();
        FileOutputStream fileOut = new FileOutputStream(tempFile);
        try{
          byte[] buffer = new byte[10000];
          int blockSize;
          while(true){
            blockSize=0;
            blockSize=urlIn.read(buffer,0,buffer.length);
            if(blockSize<0) break;
            fileOut.write(buffer,0,blockSize);
          }
        }
        finally{ fileOut.close(); }
        return tempFile;
      }
      finally{ urlIn.close(); }
    }
    catch(IOException e){
      // Any I/O failure gives null.
      return null;
    }
  }

  public static String readFirstLine( URL url ) {
    String firstLine=null;
    InputStream urlStream = openUrlStream( url );
    if(urlStream==null) return firstLine;
    BufferedReader reader = new BufferedReader( new InputStreamReader(urlStream) );
    try{ firstLine=reader.readLine(); }
    catch( IOException e ){}
    finally{
      try{ reader.close(); }catch( IOException e ){}
    }
    return firstLine;
  }

  public static InputStream openUrlStream( URL url ){
    InputStream in=null;
    if( url==null ) return in;
    try{ in = url.openStream(); }
    catch( IOException e ){}
    return in;
  }

  public static URL toUrl( String path ){
    URL url = null;
    try {
      url = new URL(path);
    }
    catch (MalformedURLException e) {}

    if(url==null){
      // A "jar:" path ending in ".jar" gets "!/" appended so it names the archive root; for
      // example "jar:file:/x/a.jar" becomes "jar:file:/x/a.jar!/". Any other unparsable path gets
      // a "file:" prefix, so "/tmp/a.prg" becomes a file URL.
      if( path.toLowerCase().startsWith("jar:") && path.toLowerCase().endsWith(".jar") ){
        try {
          url = new URL(path+"!/");
        }
        catch( MalformedURLException e ) {}
      }
      else{
        try {
          url = new URL("file:"+path);
        }
        catch (MalformedURLException e) {}
      }
    }
    return url;
  }

  public static Object[][] listArchiveEntries( String path ){
    int fileType = getFileType(path);
    try {
      ZipFile archive = null;
      if( fileType==JAR_FILE ) archive = new JarFile(path);
      else if( fileType==ZIP_FILE ) archive = new ZipFile(path);
      if( archive!=null ){
        try{ return collectEntries( archive ); }
        finally{ archive.close(); }
      }
    }
    catch (Exception e) {}
    // Non-archives and failures both give an empty table.
    return new Object[0][0];
  }

  /**
   * Each row is {Integer type, extracted temp File, entry name}; directories are skipped and only
   * program, configuration and flash entries are kept.
   */
  public static Object[][] collectEntries( ZipFile zipFile ) {
    Vector entries = new Vector();
    try {
      for( Enumeration e = zipFile.entries(); e.hasMoreElements(); ){
        ZipEntry entry = (ZipEntry) e.nextElement();
        if( entry.isDirectory() ) continue;
        String entryName = entry.getName();
        int entryType = classifyEntry(zipFile, entry);
        if(entryType == PROGRAM_FILE || entryType == CONFIG_FILE || entryType == FLASH_FILE ){
          Object [] values = new Object[3];
          values[0] = new Integer(entryType);
          values[1] = extractEntryFile(zipFile, entry);
          values[2] = entryName;
          entries.addElement(values);
        }
      }
    }
    catch (Exception e) {}
    Object[][] zipContents = new Object[entries.size()][];
    for(int i=0; i<entries.size(); i++){
      zipContents[i] = (Object []) entries.elementAt(i);
    }
    return zipContents;
  }

  public static int classifyEntry( ZipFile zipFile, ZipEntry zipEntry ) {
    try {
      // Each check opens a fresh entry stream because each read uses one up. An entry is
      // classified either as a program file itself or, when it holds a zip local file header at
      // some position, by the first file zipped inside it.
      if( ProgramFile.isDalvivikFile(new BufferedInputStream(zipFile.getInputStream(zipEntry))) ){
        return classifyProgramFile( ProgramFile.createFile(zipFile.getInputStream(zipEntry)) );
      }
      else {
        int pos = ProgramFile.findLocalFileHeader(new BufferedInputStream(zipFile.getInputStream(zipEntry)));
        if( pos<0 ) return UNKNOWN_TYPE;
        int archiveType = classifyProgramFile(  ProgramFile.getFirstZippedFile(new BufferedInputStream(zipFile.getInputStream(zipEntry)), pos) );
        if(archiveType==UNKNOWN_TYPE) return UNKNOWN_TYPE;
        return archiveType;
      }
    }
    catch (Exception e) {}
    return UNKNOWN_TYPE;
  }

  public static int classifyProgramFile( File programFile ) {
    if( ProgramFile.isDalvivikFile(programFile) ){
      ProgramFile programArchive = new ProgramFile(programFile);
      if( programArchive.hasDcProgram() ||
          programArchive.hasEcProgram() ||
          programArchive.hasEthernetFile()    ) return PROGRAM_FILE;
      else return FLASH_FILE;
    }
    return UNKNOWN_TYPE;
  }

  public static File extractEntryFile( ZipFile zipFile, ZipEntry zipEntry ) {
    BufferedInputStream bis = null;
    TempFile tempFile = null;
    try {
      bis = new BufferedInputStream(zipFile.getInputStream(zipEntry));
      // Null is returned if the copy fails.
      tempFile = TempFiles.copyToTempFile(bis, "dl_file");
    }
    catch( Exception e ){}
    finally {
      try {
        if(bis!=null) bis.close();
      }
      catch( Exception e2 ) { }
    }
    return tempFile;
  }

  public static Object[] noEntries( String archivePath ) {
    return new Object[0];
  }

  public static Object[] noEntryArray( String path ) {
    return new Object[0];
  }

  public static int detectArchiveType(String path){
    Object [][]test = {new Object[1]};
    int fileType = getFileType( path );
    // Non-archives return their own type; an archive becomes CONFIG_FILE only if one of its listed
    // entries has that type, and otherwise stays ZIP_FILE or JAR_FILE.
    if( fileType!=ZIP_FILE && fileType!=JAR_FILE ) return fileType;
    Object[][] entries = listArchiveEntries(path);
    for(int i=0; i< entries.length; i++){
      if( ((Integer)entries[i][0]).intValue()==CONFIG_FILE){ fileType = CONFIG_FILE; break; }
    }
    System.out.println("Archive contains "+entries.length+" files.");
    return fileType;
  }

  public static File createFlashFile( File file ) throws IOException{
    // Zip and jar files are refused first.
    if( isZipFile(file) || isJarFile(file) ) throw new IOException("Cannot create a dalvivik file from a zip file.");
    File entryFile = null;
    try{
      entryFile = File.createTempFile("pm_pgm", null);
      entryFile.deleteOnExit();
      // FontFile gets the source and the temp target, and the temp file is returned; any failure
      // becomes an IOException with a generic message, and the original cause is dropped.
      FontFile fontFile = new FontFile(file, entryFile);
    }
    catch (Exception e) {throw new IOException("Error creating temporary flash file.");}
    return entryFile;
  }

}

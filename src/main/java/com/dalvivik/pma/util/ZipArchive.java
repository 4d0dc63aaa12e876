/*
 * Keeps chosen entries of one zip file in memory. The constructor records each entry's declared
 * size from the zip's central directory; loadEntries then streams the archive and keeps the bytes
 * of the wanted entries keyed by name, using the recorded size when the stream does not give one.
 * extractEntry and extractEntries write loaded bytes to disk, so loadEntries must run before them.
 * extractImages uses this to copy a fixed set of images out of the first jar it finds in the
 * application's lib folder.
 */
package com.dalvivik.pma.util;

import com.dalvivik.pma.products.ProductFrame;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipArchive {
  /**
   * Entry name to Integer size as read through ZipFile; needed because ZipInputStream reports -1
   * for entries whose size is stored after their data.
   */
  private Hashtable entrySizes = new Hashtable();
  /**
   * Entry name to byte array, filled only by loadEntries; names are keyed exactly as the archive
   * stores them.
   */
  private Hashtable entryData = new Hashtable();
  private String zipPath;

  public ZipArchive(String zipPath) {
    this.zipPath = zipPath;
    loadEntrySizes();
  }

  /**
   * Returns null unless loadEntries has loaded the entry; extractEntry then fails with
   * NullPointerException, while extractEntries skips that entry.
   */
  public byte[] getEntry(String zipEntry){
    return (byte []) entryData.get(zipEntry);
  }

  public void extractEntry(String zipEntry, String destPath) throws IOException{
    byte[] data = getEntry(zipEntry);
    // Creates or overwrites the file at destPath.
    FileOutputStream fos = new FileOutputStream(destPath);
    fos.write(data);
    fos.close();
  }

  /**
   * Each row is {entry name, destination path}; entries that were not loaded are skipped.
   */
  public void extractEntries(String[][] destPath) throws IOException{
    for(int i=0; i<destPath.length; i++){
      byte[] data = getEntry(destPath[i][0]);
      if(data==null)continue;
      FileOutputStream fos = new FileOutputStream(destPath[i][1]);
      fos.write(data);
      fos.close();
    }
  }

  void loadEntrySizes(){
      try{
        ZipFile zipFile = new ZipFile(zipPath);
        for(Enumeration en = zipFile.entries(); en.hasMoreElements(); ){
          ZipEntry zipEntry = (ZipEntry)en.nextElement();
          entrySizes.put( zipEntry.getName(), new Integer( (int)zipEntry.getSize()) );
        }
        zipFile.close();
      }catch(NullPointerException e){
        System.out.println("file read");
      }catch(FileNotFoundException e){
        e.printStackTrace();
      }catch (IOException ex) {
        ex.printStackTrace();
      }
    }

  public void loadEntries(String[] ze){
    try {
      FileInputStream fi = new FileInputStream(zipPath);
      BufferedInputStream bi = new BufferedInputStream(fi);
      ZipInputStream in = new ZipInputStream(bi);
      ZipEntry zipEntry = null;

      while ( (zipEntry = in.getNextEntry()) != null ) {
        if( zipEntry.isDirectory() ){
          continue;
        }
        else if( ze!=null ){
          boolean foundZipEntry=false;
          for(int i=0; i<ze.length; i++){
            if(ze[i].equals(zipEntry.getName())){foundZipEntry=true; break;}
          }
          if(foundZipEntry == false)continue;
        }
        int size = (int) zipEntry.getSize();
        // The fallback needs the entry in entrySizes; if it is missing, the NullPointerException
        // caught below ends the whole load.
        if(size==-1)size = ((Integer)entrySizes.get(zipEntry.getName())).intValue();
        byte[] b = new byte[ size ];
        int remainingBytes=size;
        int updatedTotal = 0;
        int bytesRead;
        // Reads in a loop because one read may return fewer bytes than asked; a size of 5000 might
        // arrive as 4096 and then 904, and an early end leaves the rest of the array zero.
        while(remainingBytes > 0) {
          if ( (bytesRead=in.read(b,updatedTotal,remainingBytes)) == -1 ) {
             break;
          }
          updatedTotal+=bytesRead;
          remainingBytes-=bytesRead;
        }

        // A later entry with the same name replaces an earlier one.
        entryData.put(zipEntry.getName(), b);
      }
    }catch(NullPointerException e){
      System.out.println("file read");

    }catch(FileNotFoundException e){
      e.printStackTrace();
    }catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  public static void extractImages() {
    String fs = System.getProperty("file.separator");
    // On Unix this is ProductFrame.ppmHome followed by "/lib/".
    String libPath = ProductFrame.ppmHome+fs+"lib"+fs;
    String jarFile = null;
    // The first jar that exists, taken in this fixed order, is used; if none exists nothing is
    // extracted.
    if( new File(libPath+"admin.jar").exists() ){jarFile="admin.jar";}
    else if( new File(libPath+"atk.jar").exists()){jarFile="atk.jar";}
    else if( new File(libPath+"hpljatk.jar").exists()){jarFile="hpljatk.jar";}
    else if( new File(libPath+"hpljpm.jar").exists()){jarFile="hpljpm.jar";}
    else if( new File(libPath+"odvmgr.jar").exists()){jarFile="odvmgr.jar";}
    else if( new File(libPath+"pmu.jar").exists()){jarFile="pmu.jar";}
    else if( new File(libPath+"pmuatk.jar").exists()){jarFile="pmuatk.jar";}
    else if( new File(libPath+"pmuodvmgr.jar").exists()){jarFile="pmuodvmgr.jar";}
    if(jarFile==null)return;
    ZipArchive za = new ZipArchive(libPath+jarFile);
    za.loadEntries(new String[] {  "com/dalvivik/pma/images/copy.gif",
                                   "com/dalvivik/pma/images/cut.gif",
                                   "com/dalvivik/pma/images/delete.gif",
                                   "com/dalvivik/pma/images/paste.gif",
                                   "com/dalvivik/pma/images/help.gif",
                                   "com/dalvivik/pma/images/eye.gif",
    });
    try {
      // Images are written into the lib folder under their bare file names; an IOException stops
      // the loop, so entries after the failing one are not written, and the error is ignored.
      za.extractEntries(new String[][]{ { "com/dalvivik/pma/images/copy.gif", libPath+"copy.gif" },
                                        { "com/dalvivik/pma/images/cut.gif", libPath+"cut.gif" },
                                        { "com/dalvivik/pma/images/delete.gif", libPath+"delete.gif" },
                                        { "com/dalvivik/pma/images/paste.gif", libPath+"paste.gif" },
                                        { "com/dalvivik/pma/images/help.gif", libPath+"help.gif" },
                                        { "com/dalvivik/pma/images/eye.gif", libPath+"eye.gif" },
      });
    }
    catch (IOException ex) {}

  }

}

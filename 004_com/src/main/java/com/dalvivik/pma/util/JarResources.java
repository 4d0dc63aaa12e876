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

/**
 * A class used to load resources from jar files.
 *
 * The class was not specifically  designed for loading resources such
 * as images, but that will likely be the most common situation. It also works
 * on the assumption (as jars do) that the name of the resource
 * is unique in the jar file.
 */

public class JarResources {

  /**
   * Entry sizes by name come from the zip's central directory; they fill in when a stream entry's
   * size is unknown.
   */
  private Hashtable entrySizes = new Hashtable();
  private Hashtable entryData = new Hashtable();

  private String zipPath;

  public JarResources(String zipPath){
    this.zipPath = zipPath;
  // extracts just sizes only.
    loadEntrySizes();
  }

// Returns a loaded jar resource as a blob.

  public byte[] getEntry(String name) {
    // Null unless loadEntries has loaded this name.
    return (byte[])entryData.get(name);
  }

  public void saveEntry(String resourceName, String fileName) throws IOException{
    byte[] data = getEntry(resourceName);
    FileOutputStream out = new FileOutputStream(fileName);
    // A resource that was not loaded gives null data, and write throws a NullPointerException.
    out.write(data);
    out.close();
    }

  public void saveEntries(String[][] nameFileArray) throws IOException{
    for(int i=0; i<nameFileArray.length; i++){
      byte[] data = getEntry(nameFileArray[i][0]);
      if(data == null) continue;
      FileOutputStream out = new FileOutputStream(nameFileArray[i][1]);
      out.write(data);
      out.close();
    }
  }

 /**
  * Records the sizes of the Jar file entries.
  */
  void loadEntrySizes() {

    Enumeration entries;
    try {
      ZipFile zf = new ZipFile(zipPath);
      entries = zf.entries();
      while(entries.hasMoreElements()) {
            ZipEntry ze = (ZipEntry)entries.nextElement();
            // A size above the int range gets truncated by the cast.
            entrySizes.put(ze.getName(),new Integer((int)ze.getSize()));
      }
      zf.close();
    } catch (NullPointerException e) {
      System.out.println("file read");
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Extracts specified resources from Jar file.
   *
   * @param resources the name of the entries to load (case sensitive). If NULL then all Jar entries are loaded.
   */

  public void loadEntries(String[] resources) {
    try {
      //Open Jar file
      FileInputStream fis = new FileInputStream(zipPath);
      BufferedInputStream bis = new BufferedInputStream(fis);
      ZipInputStream zis = new ZipInputStream(bis);
      ZipEntry ze = null;

      //Get each Jar entry
      while ((ze = zis.getNextEntry()) != null) {
        if (ze.isDirectory()) continue;
        boolean found = false;
        // A null resources array loads every entry; otherwise only exact, case sensitive name
        // matches are loaded.
        if(resources != null) {
          for(int i=0; i<resources.length; i++) {
            if(resources[i].equals(ze.getName())){
              found = true;
              break;
            }
          }
          if(!found) continue;
        }

        //-1 if size is unknown.
        int size = (int)ze.getSize();
        if(size == -1) {
          // Streamed entries can report -1; the size recorded from the central directory is used.
          // A name missing from that table throws a NullPointerException.
          size = ((Integer)entrySizes.get(ze.getName())).intValue();
        }

        byte[] b = new byte[(int)size];
        int rb = 0;
        int chunk = 0;
        while (((int)size - rb) > 0) {
          chunk = zis.read(b, rb, (int)size - rb);
          // A short stream leaves the rest of the buffer zeroed rather than failing.
          if(chunk == -1) {
            break;
          }
          rb += chunk;
        }

        //add to internal resource hashtable
        entryData.put(ze.getName(), b);
      }
    } catch (NullPointerException e) {
      System.out.println("file read");
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public static void extractToolImages() {
    String subDir = "lib" + System.getProperty("file.separator");
    String dirName = ProductFrame.homeDir + System.getProperty("file.separator") + subDir;
    String jarName = null;
    // The first jar found in this fixed order is used; later ones are ignored.
    if(new File(dirName + "admin.jar" ).exists()) jarName = "admin.jar";
    else if(new File(dirName + "atk.jar" ).exists()) jarName = "atk.jar";
    else if(new File(dirName + "hpljatk.jar" ).exists()) jarName = "hpljatk.jar";
    else if(new File(dirName + "hpljpm.jar" ).exists()) jarName = "hpljpm.jar";
    else if(new File(dirName + "odvmgr.jar" ).exists()) jarName = "odvmgr.jar";
    else if(new File(dirName + "pmu.jar" ).exists()) jarName = "pmu.jar";
    else if(new File(dirName + "pmuatk.jar" ).exists()) jarName = "pmuatk.jar";
    else if(new File(dirName + "pmuodvmgr.jar" ).exists()) jarName = "pmuodvmgr.jar";
    // If none of the known jars is present, nothing is extracted.
    if(jarName == null) return;
    JarResources jarResource = new JarResources(dirName + jarName);

    String[] images = new String[] {"com/dalvivik/pma/images/copy.gif",
                             "com/dalvivik/pma/images/cut.gif",
                             "com/dalvivik/pma/images/delete.gif",
                             "com/dalvivik/pma/images/paste.gif",
                             "com/dalvivik/pma/images/help.gif",
                             "com/dalvivik/pma/images/eye.gif"};
    jarResource.loadEntries(images);

    try{
    jarResource.saveEntries(new String[][]{
        {"com/dalvivik/pma/images/copy.gif", dirName + "copy.gif"},
        {"com/dalvivik/pma/images/cut.gif",dirName + "cut.gif"},
        {"com/dalvivik/pma/images/delete.gif",dirName + "delete.gif"},
        {"com/dalvivik/pma/images/paste.gif",dirName + "paste.gif"},
        {"com/dalvivik/pma/images/help.gif",dirName + "help.gif"},
        {"com/dalvivik/pma/images/eye.gif",dirName + "eye.gif"}
    });
    }catch(IOException e){
    }
  }
  
}

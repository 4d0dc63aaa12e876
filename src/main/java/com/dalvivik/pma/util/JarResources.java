package com.dalvivik.pma.util;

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
import com.dalvivik.pma.products.ProductFrame;

public class JarResources {

    // jar resource mapping tables
    private Hashtable entrySizes = new Hashtable(); 
    private Hashtable entryData = new Hashtable(); 
    private String zipPath;

    // a jar resource
    // each entry in the jar file is considered a resource
    // takes as a parameter the name of the Jar resource file from which to
    // draw
    public JarResources(String path) {
    	this.zipPath = path;
   
    	// Sizes are read up front from the central directory because loadEntries streams the
    	// archive and cannot always learn an entry's size from the stream alone.
    	loadEntrySizes();
    }

    // getter method
    // extracts a jar resource as a blob
    public byte[] getEntry(String name) {
		return (byte[]) entryData.get(name);
    }

    // extracts a jar resource to the path specified
    public void extractEntry(String name, String path)
    	throws IOException
    {
		// The entry must have been loaded by loadEntries first; otherwise data is null and write
		// throws a NullPointerException after the output file has already been created.
		byte[] data = getEntry(name);
		FileOutputStream fos = new FileOutputStream(path);
		fos.write(data);
		fos.close();
    }

    public void extractEntries(String[][] entries)
    	throws IOException
    {
    	// Each row is a pair of entry name and target path; rows are written in order, and an
    	// IOException stops the loop, leaving later rows unwritten. A row whose entry was not
    	// loaded is skipped.
    	for (int i = 0; i < entries.length; i ++) {
			byte[] data = getEntry(entries[i][0]);
			if (data == null) {
				continue;
			}
			FileOutputStream fos = new FileOutputStream(entries[i][1]);
			fos.write(data);
			fos.close();    		
    	}
    }


    // records the uncompressed size of every entry in the jar file
    // internal method, do not call directly
    void loadEntrySizes() {
	try {
		ZipFile zf = new ZipFile(zipPath);
	    Enumeration e = zf.entries();
	    while (e.hasMoreElements()) {
			ZipEntry ze = (ZipEntry) e.nextElement();
			entrySizes.put(ze.getName(), new Integer((int)ze.getSize()));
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

    // loads the named entries (all entries if names is null) from the jar file
    public void loadEntries(String[] names) {
	FileInputStream fis = null;
	try {
	    fis = new FileInputStream(zipPath);
	    BufferedInputStream bis = new BufferedInputStream(fis);
	    ZipInputStream zis = new ZipInputStream(bis);
	    ZipEntry ze = null;
	    while ((ze = zis.getNextEntry()) != null) {
			if (ze.isDirectory()) {
			    continue;
			}
			// A null names array loads every non-directory entry; otherwise only entries whose
			// full path matches exactly, with case significant, are kept.
			if (names != null) {
				boolean found = false;
				for (int i = 0; i < names.length; i ++) {
					if (names[i].equals(ze.getName())) {
						found = true;
						break;
					}
				}
				
				if (!found) {
					continue;
				}
			}
			
			int size = (int)ze.getSize();
			// -1 means unknown size.
			if (size == -1) {
			    // The central directory size recorded by loadEntrySizes stands in for the -1 the
			    // stream gives when the local header carries no size; an entry absent from
			    // entrySizes would throw a NullPointerException here, caught below.
			    size = ((Integer)entrySizes.get(ze.getName())).intValue();
			}
			byte[] b = new byte[size];
			int rb = 0;
			int chunk = 0;
			// A single read may return fewer bytes than asked, so reading repeats until the buffer
			// is full or the stream ends early, in which case the tail of the array stays zero.
			while ((size - rb) > 0) {
			    chunk = zis.read(b, rb, size - rb);
	    		if (chunk == -1) {
					break;
	    		}
	    		rb += chunk;
			}
			// add to internal resource hashtable
			entryData.put(ze.getName(), b);
	    }
	} catch (NullPointerException e) {
	    System.out.println("file read");
	} catch (FileNotFoundException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	} finally {
	    if (fis != null) {
		try {
		    fis.close();
		} catch (IOException e) {
		}
	    }
	}
    }

    public static void extractImagesFromJar() {

    	String fileSeparator = System.getProperty("file.separator");
    	String libPath = ProductFrame.ppmHome + fileSeparator + "lib" + fileSeparator;
    	String jarFilename = null;
    	
    	// The first of these archives found in the lib directory wins, so the order of the checks
    	// decides which one the images come from.
    	if ((new File(libPath + "admin.jar")).exists()) {
    		jarFilename = "admin.jar";
    	} else if ((new File(libPath + "atk.jar")).exists()) {
    		jarFilename = "atk.jar";
    	} else if ((new File(libPath + "hpljatk.jar")).exists()) {
    		jarFilename = "hpljatk.jar";
    	} else if ((new File(libPath + "hpljpm.jar")).exists()) {
    		jarFilename = "hpljpm.jar";
    	} else if ((new File(libPath + "odvmgr.jar")).exists()) {
    		jarFilename = "odvmgr.jar";
    	} else if ((new File(libPath + "pmu.jar")).exists()) {
    		jarFilename = "pmu.jar";
    	} else if ((new File(libPath + "pmuatk.jar")).exists()) {
    		jarFilename = "pmuatk.jar";
    	
    	} else if ((new File(libPath + "pmuodvmgr.jar")).exists()) {
    		jarFilename = "pmuodvmgr.jar";
    	}
    	
    	if (jarFilename == null) {
    		return;
    	}
    	
    	JarResources resources = new JarResources(libPath + jarFilename);
    	
    	String entryImages[] = { 
    			"com/dalvivik/pma/images/copy.gif",
		   		"com/dalvivik/pma/images/cut.gif",
		   		"com/dalvivik/pma/images/delete.gif",
		   		"com/dalvivik/pma/images/paste.gif",
		   		"com/dalvivik/pma/images/help.gif",
		   		"com/dalvivik/pma/images/eye.gif"
		};
		
		// Only the six images are loaded, keeping the rest of the archive out of memory.
		resources.loadEntries(entryImages);
		
		try {
			resources.extractEntries(new String[][] {
					{"com/dalvivik/pma/images/copy.gif", libPath + "copy.gif"},
					{"com/dalvivik/pma/images/cut.gif", libPath + "cut.gif"},
					{"com/dalvivik/pma/images/delete.gif", libPath + "delete.gif"},
					{"com/dalvivik/pma/images/paste.gif", libPath + "paste.gif"},
					{"com/dalvivik/pma/images/help.gif", libPath + "help.gif"},
					{"com/dalvivik/pma/images/eye.gif", libPath + "eye.gif"}
	    	});
		} catch (IOException e) {
			}
    }

}

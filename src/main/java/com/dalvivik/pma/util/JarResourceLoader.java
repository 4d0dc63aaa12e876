/*
 * Reads entries out of a zip or JAR archive into memory and writes chosen ones to files. The
 * constructor records every entry's size from the archive's central directory through ZipFile.
 * loadEntries then streams the archive with ZipInputStream and keeps, by name, the bytes of its
 * file entries, using those recorded sizes when an entry header gives none. getEntry, extractEntry
 * and extractEntries only read what loadEntries stored, so loadEntries must run first.
 * extractImageFiles uses this to copy six toolbar images out of an archive in the product's lib
 * directory.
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

public class JarResourceLoader
{
	
	/**
	 * Maps each entry name to its Integer size; filled once by readSizes from the constructor.
	 */
	private Hashtable	sizes	= new Hashtable();
	/**
	 * Maps each entry name to its byte[] contents; stays empty until loadEntries runs.
	 */
	private Hashtable	entries	= new Hashtable();
	private String		path;
	
	public JarResourceLoader(String path)
	{
		this.path = path;
		readSizes();
	}
	
	/**
	 * Returns null for any name that was not loaded, including names left out by the filter given
	 * to loadEntries.
	 */
	public byte[] getEntry(String name)
	{
		return (byte[]) this.entries.get(name);
	}
	
	public void extractEntry(String name, String filename) throws IOException
	{
		byte[] data;
		data = getEntry(name);
		FileOutputStream outputFile = new FileOutputStream(filename);
		outputFile.write(data);
		outputFile.close();
	}
	
	/**
	 * Each row is {entry name, output file}. Rows whose entry was not loaded are skipped, so no
	 * file is created for them.
	 */
	public void extractEntries(String[][] names) throws IOException
	{
		for(int ii = 0; ii < names.length; ii++)
		{
			byte[] data;
			data = getEntry(names[ii][0]);
			if (data == null)
				continue;
			FileOutputStream outputFile = new FileOutputStream(names[ii][1]);
			outputFile.write(data);
			outputFile.close();
		}
	}
	
	void readSizes()
	{
		try
		{
			ZipFile zipFile = new ZipFile(this.path);
			Enumeration zipFileEnum = zipFile.entries();
			while (zipFileEnum.hasMoreElements())
			{
				ZipEntry entry = (ZipEntry) zipFileEnum.nextElement();
				// Sizes are cast to int, and an entry whose size ZipFile reports as unknown is
				// stored as -1.
				this.sizes.put(entry.getName(), new Integer((int) entry.getSize()));
			}
			
			zipFile.close();
		}
		catch (NullPointerException ex)
		{
			// Any failure is only printed to the console; sizes keeps what was read before it, and
			// the loader is still constructed.
			System.out.println("file read");
		}
		catch (FileNotFoundException ex)
		{
			ex.printStackTrace();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void loadEntries(String[] resources)
	{
		try
		{
			FileInputStream fis = new FileInputStream(this.path);
			BufferedInputStream bis = new BufferedInputStream(fis);
			ZipInputStream zis = new ZipInputStream(bis);
			ZipEntry entry = null;
			while ((entry = zis.getNextEntry()) != null)
			{
				if (entry.isDirectory())
					continue;
				
				// A null filter loads every file entry; otherwise a name must equal the stored
				// entry name exactly.
				if (resources != null)
				{
					boolean found = false;
					for(int ii = 0; ii < resources.length; ii++)
					{
						if (resources[ii].equals(entry.getName()))
						{
							found = true;
							break;
						}
					}
					if (!found)
						continue;
				}
				
				int size = (int) entry.getSize();
				// A size of -1 means the local header gave none, so the size from readSizes is
				// used. A name missing from sizes throws a NullPointerException, which ends the
				// whole load.
				if (size == -1)
				{ // Some JARs don't set this.
					size = ((Integer) this.sizes.get(entry.getName())).intValue();
				}
				byte[] b = new byte[size];
				int rb = 0;
				int chunk = 0;
				// A read may return fewer bytes than asked, so the loop continues until size bytes
				// are in. At an early end of the entry, the rest of b stays zero. For size 1000
				// with reads of 512 and 488, rb goes 0, 512, 1000.
				while ((size - rb) > 0)
				{
					chunk = zis.read(b, rb, size - rb);
					if (chunk == -1)
					{
						break;
					}
					rb += chunk;
				}
				
				this.entries.put(entry.getName(), b);
			}
		}
		catch (NullPointerException ex)
		{
			// As in readSizes, errors are only printed, and entries stored before the failure
			// remain available.
			System.out.println("file read");
		}
		catch (FileNotFoundException ex)
		{
			ex.printStackTrace();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
	}
	
	public static void extractImageFiles()
	{
		String destPath = ProductFrame.ppmHome + System.getProperty("file.separator") + "lib" + System.getProperty("file.separator");
		
		String resourceFile = null;
		
		// Only the first archive found in this order is used, even if several exist.
		if (new File(destPath + "admin.jar").exists())
		{
			resourceFile = "admin.jar";
		}
		else if (new File(destPath + "atk.jar").exists())
		{
			resourceFile = "atk.jar";
		}
		else if (new File(destPath + "hpljatk.jar").exists())
		{
			resourceFile = "hpljatk.jar";
		}
		else if (new File(destPath + "hpljpm.jar").exists())
		{
			resourceFile = "hpljpm.jar";
		}
		else if (new File(destPath + "odvmgr.jar").exists())
		{
			resourceFile = "odvmgr.jar";
		}
		else if (new File(destPath + "pmu.jar").exists())
		{
			resourceFile = "pmu.jar";
		}
		else if (new File(destPath + "pmuatk.jar").exists())
		{
			resourceFile = "pmuatk.jar";
		}
		else if (new File(destPath + "pmuodvmgr.jar").exists())
		{
			resourceFile = "pmuodvmgr.jar";
		}
		
		// If no listed archive exists, nothing is extracted.
		if (resourceFile == null)
			return;
		
		JarResourceLoader jr = new JarResourceLoader(destPath + resourceFile);
		
		String[] resources =
		{
				"com/dalvivik/pma/images/copy.gif",
				"com/dalvivik/pma/images/cut.gif",
				"com/dalvivik/pma/images/delete.gif",
				"com/dalvivik/pma/images/paste.gif",
				"com/dalvivik/pma/images/help.gif",
				"com/dalvivik/pma/images/eye.gif" };
		// Only these six entries are read into memory.
		jr.loadEntries(resources);
		try
		{
			String[][] images =
			{
					{
							"com/dalvivik/pma/images/copy.gif",
							destPath + "copy.gif" },
					{
							"com/dalvivik/pma/images/cut.gif",
							destPath + "cut.gif" },
					{
							"com/dalvivik/pma/images/delete.gif",
							destPath + "delete.gif" },
					{
							"com/dalvivik/pma/images/paste.gif",
							destPath + "paste.gif" },
					{
							"com/dalvivik/pma/images/help.gif",
							destPath + "help.gif" },
					{
							"com/dalvivik/pma/images/eye.gif",
							destPath + "eye.gif" } };
			// Images absent from the archive are skipped. A write failure stops the remaining
			// copies and is ignored.
			jr.extractEntries(images);
		}
		catch (IOException e1)
		{
		}
		
	}
	
}

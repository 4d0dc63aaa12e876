/*
 * Reads the entries of a zip or jar archive into memory and writes chosen entries back out as
 * files. The constructor scans the archive's central directory once to record each entry's
 * uncompressed size. buildContentsTable then streams the archive and stores the bytes of the
 * requested entries, keyed by entry name, and falls back on the recorded size when the stream
 * gives none. getBlob and the write methods read only from that contents table, so
 * buildContentsTable must run before them. createUpgradeDecoys chains these steps to copy six
 * image entries out of the first listed jar present in the lib directory under
 * ProductFrame.ppmHome.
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

public class JarAccess 
{
    /**
     * Maps entry name to its uncompressed size as an Integer, filled by buildSizesTable. It is
     * consulted only when a streamed entry reports size -1.
     */
    private Hashtable sizes = new Hashtable();
    /**
     * Maps entry name to its byte[] contents, filled by buildContentsTable; it stays empty until
     * that method runs.
     */
    private Hashtable contents = new Hashtable();
    private String filename;
    
    public JarAccess( String filename )
    {
        this.filename = filename;
        // Sizes are read here, before any contents, so buildContentsTable can size its buffers for
        // streamed entries whose header omits the length.
        buildSizesTable();
    }
    
    public byte[] getBlob( String blobname )
    {
        // Returns null for a name that buildContentsTable did not load.
        return (byte[])contents.get( blobname );
    }
    
    public void writeBlobToFile( String blobname, String filename )
    throws IOException
    {
        byte[] buf = getBlob( blobname );
        FileOutputStream fos = new FileOutputStream( filename );
        fos.write( buf );
        fos.close();
    }
    
    /**
     * Each row pairs an entry name at index 0 with a destination path at index 1. Rows are written
     * in order, and the first IOException propagates and leaves the earlier files already written.
     */
    public void writeBlobsToFiles( String[][] names )
    throws IOException
    {
        for ( int i=0; i<names.length; i++ ) {
            byte[] buf = getBlob( names[i][0] );
            FileOutputStream fos = new FileOutputStream( names[i][1] );
            fos.write( buf );
            fos.close();
        }
    }
    
    void buildSizesTable()
    {
        try {
            ZipFile zipfile = new ZipFile( filename );
            Enumeration enumList = zipfile.entries();
            while ( enumList.hasMoreElements() ) {
                ZipEntry entry = (ZipEntry)enumList.nextElement();
                // ZipFile takes sizes from the central directory, so they are known even where the
                // streaming reader would report -1.
                sizes.put( entry.getName(), new Integer((int)entry.getSize()) );
            }
            zipfile.close();
        }
        catch ( NullPointerException npe ) { System.out.println( "file read" ); }
        catch ( FileNotFoundException fnfe ) { fnfe.printStackTrace(); }
        catch ( IOException ioe ) { ioe.printStackTrace(); }
    }
    
    /**
     * Passing null loads every non-directory entry. Otherwise only entries whose names exactly
     * equal one of resourcenames are loaded, found by a linear scan for each entry.
     */
    public void buildContentsTable( String resourcenames[] )
    {
        try {
            FileInputStream fis = new FileInputStream( filename );
            BufferedInputStream bis = new BufferedInputStream( fis );
            ZipInputStream zis = new ZipInputStream( bis );
            int size;
            ZipEntry entry = null;
            while ( (entry = zis.getNextEntry()) != null ) {
                if ( entry.isDirectory() ) continue;
                // find/extract requested resources, extract all by default
                if ( resourcenames != null ) {
                    boolean found = false;
                    for ( int i=0; i<resourcenames.length; i++ ) {
                        if ( resourcenames[i].equals( entry.getName() ) ) {
                            found = true;
                            break;
                        }
                    }
                    if ( !found ) continue;
                }
                size = (int)entry.getSize();
                // ZipInputStream reports -1 for entries whose size is written after their data, so
                // the table built at construction supplies the size instead.
                if ( size == -1 ) size = ((Integer)sizes.get( entry.getName() )).intValue();
                byte[] bytes = new byte[ size ];
                int cnt = 0, block =0;
                // read may return fewer bytes than asked, so this loops until the buffer is full
                // or the entry ends. On an early end the remaining bytes stay zero.
                while ( size-cnt > 0 ) 
                {
                    block = zis.read( bytes, cnt, size-cnt );
                    if ( block == -1 ) break;
                    cnt+=block;
                }
                // A later entry with the same name replaces the bytes stored earlier.
                contents.put( entry.getName(), bytes );
            }
        }
        catch ( NullPointerException npe ) { System.out.println( "file read" ); }
        catch ( FileNotFoundException fnfe ) { fnfe.printStackTrace(); }
        catch ( IOException ioe ) { ioe.printStackTrace(); }
    }
    
    public static void createUpgradeDecoys()
    {
        // The path ends in a separator so jar and image names can be appended directly.
        String libname = ProductFrame.ppmHome + System.getProperty("file.separator") + "lib" + System.getProperty("file.separator");
        String jarname = null;
        // Candidate jar names are checked in this fixed order, and only the first one that exists
        // is used.
        if ( new File( libname + "admin.jar" ).exists() )
            jarname = "admin.jar";
        else if ( new File( libname + "atk.jar" ).exists() )
            jarname = "atk.jar";
        else if ( new File( libname + "hpljatk.jar" ).exists() )
            jarname = "hpljatk.jar";
        else if ( new File( libname + "hpljpm.jar" ).exists() )
            jarname = "hpljpm.jar";
        else if ( new File( libname + "odvmgr.jar" ).exists() )
            jarname = "odvmgr.jar";
        else if ( new File( libname + "pmu.jar" ).exists() )
            jarname = "pmu.jar";
        else if ( new File( libname + "pmuatk.jar" ).exists() )
            jarname = "pmuatk.jar";
        else if ( new File( libname + "pmuodvmgr.jar" ).exists() )
            jarname = "pmuodvmgr.jar";
        // Nothing is extracted when none of the candidate jars is present.
        if ( jarname == null ) return;
        JarAccess jaraccess = new JarAccess( libname + jarname );
        // Only the six images written out below are loaded, so the contents table holds just those
        // entries.
        jaraccess.buildContentsTable( new String[] {"com/dalvivik/pma/images/copy.gif", "com/dalvivik/pma/images/cut.gif", 
                                                    "com/dalvivik/pma/images/delete.gif", "com/dalvivik/pma/images/paste.gif",
                                                    "com/dalvivik/pma/images/help.gif", "com/dalvivik/pma/images/eye.gif"} );
        try {
            // Each image is written straight into the lib directory under its bare file name. IO
            // and null failures are caught and ignored, so the caller never sees them.
            jaraccess.writeBlobsToFiles( new String[][] {{"com/dalvivik/pma/images/copy.gif", libname + "copy.gif"}, 
                                                         {"com/dalvivik/pma/images/cut.gif", libname + "cut.gif"},
                                                         {"com/dalvivik/pma/images/delete.gif", libname + "delete.gif"},
                                                         {"com/dalvivik/pma/images/paste.gif", libname + "paste.gif"},
                                                         {"com/dalvivik/pma/images/help.gif", libname + "help.gif"},
                                                         {"com/dalvivik/pma/images/eye.gif", libname + "eye.gif"}} );
        }
        catch ( IOException ioe ) { }
        catch ( NullPointerException npe ) { }
    }
}

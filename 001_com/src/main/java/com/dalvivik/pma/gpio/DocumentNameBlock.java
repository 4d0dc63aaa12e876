/*
 * Holds the document name as a block. setDocumentName trims the name and fires
 * DOCUMENT_NAME_CHANGED only when it differs from the current one. refresh builds a default name
 * from a prefix, the shared program counter and an extension. The name is read from, and written
 * as, the raw bytes of the block body.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DocumentNameBlock extends BlockEntity
{
    public static final String DOCUMENT_NAME_CHANGED  = "DocumentNameChanged";
    private static final String DOCUMENT_NAME_BLOCK_TITLE  = "Document Name Block";
    private static final String DEFAULT_NAME_PREFIX  = "GPIOProgram";
    private static final String FILE_EXTENSION  = ".gpf";
    /* number put into the default document name */
    public static int nextProgramNumber = 0;
    private String documentName = "";

    public DocumentNameBlock( GpioProperties config )
    {
	super( config );
	this.blockType = 32768;
	this.title = DOCUMENT_NAME_BLOCK_TITLE;
    }

    public void setDocumentName(String value)
    {
	// Trimming before the compare means names that differ only in surrounding spaces raise no
	// event.
	String val = value.trim();
	if( !val.equals(documentName) )
	{
	    String prev = documentName;
	    documentName = val;
	    fireChange( DOCUMENT_NAME_CHANGED, prev, documentName );
	}
    }
    public String getDocumentName()
    {
	return this.documentName;
    }

    public void refresh()
    {
	// With nextProgramNumber at 3 the name becomes GPIOProgram3.gpf; the counter is not advanced
	// here.
	setDocumentName( DEFAULT_NAME_PREFIX+nextProgramNumber+FILE_EXTENSION );
    }

    public void readData( DataInputStream is )
	throws IOException
    {
	/* the remaining bytes are the document name */
	byte[] data = new byte[is.available()];
	is.read( data );
	// The bytes are decoded with the platform default charset, as getBytes encodes them in
	// writeData.
	setDocumentName( new String(data) );
    }

    public void writeData( DataOutputStream os )
	throws IOException
    {
	// An empty name writes no bytes at all.
	if( documentName.length() > 0 )
	    os.write( documentName.getBytes() );
    }
}

/*
 * Stores barcode records in an XML file and reads them back. openDocument either parses the
 * existing file or builds an empty tree, and load then turns each Barcode element into a
 * BarcodeRecord and drops the tree. save and backupFileName rebuild the whole tree from records
 * through buildDocument and appendRecord, then write it with writeFile. The document field is
 * shared state: it must be parsed or built before readRecords or writeFile touch it. Across these
 * methods a boolean result of true means failure and false means success.
 */
package com.dalvivik.pma.barcodeverify;

import com.sun.xml.tree.ElementNode;
import com.sun.xml.tree.XmlDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * The main data storage for the Barcode Verifier program.
 * All data is stored in an XML document.
 */
class BarcodeDatabase
{
    /**
     * Vector of BarcodeRecord objects; it is the only state kept between load and save, because
     * document is rebuilt or discarded around each of them.
     */
    public Vector records = new Vector();
    XmlDocument document = null;
    String filePath = null;
    String printerModel = null;
    String printerName = null;
    String spareText = null;

    /**
     * Written as the DOCTYPE system identifier on every rebuilt document and again just before
     * each write.
     */
    String dtdName = "ptnx_dv1.dtd";

    String formatVersion = "1.0";

    
    public BarcodeDatabase( String fileNameIn, String modelIn, String nameIn )
    {
        filePath = fileNameIn;
        printerModel = modelIn;
        printerName = nameIn;
    }

    /**
     * Returns true on failure. On success records is replaced, not merged, with what the file
     * holds, or with an empty Vector when the file does not exist yet.
     */
    public boolean load()
    {
        if ( openDocument())
            return true;

        if ( document == null )
        {
            System.err.println( "Error: Could not create BarcodeDatabase" );
            return true;
        }

        records = readRecords();
        // The parsed tree is no longer needed once records holds the data; later saves build a
        // fresh one.
        document = null;

        return false;
    }

    public boolean save()
    {
        buildDocument( records );
        return writeFile( filePath );
    }

    /**
     * Returns the name of the numbered copy just written, or null if no free name was found or the
     * write failed. For example, with filePath "log.xml" and "log_1.xml" already present, the copy
     * goes to "log_2.xml".
     */
    public String backupFileName()
    {
        buildDocument( records );

        // The path is split at its last '.', so the number goes before the extension.
        String fileBase = filePath.substring( 0, filePath.lastIndexOf('.'));
        String fileExt = filePath.substring( filePath.lastIndexOf('.'));

        String numberedFileName = null;
        // The first unused number from 1 to 9999 is taken; existing files are never overwritten.
        for ( int n = 1; n < 10000; n++ )
        {
            String testName = fileBase + "_" + n + fileExt;
            java.io.File testFile = new File( testName );
            
            if (( testFile != null ) && !testFile.exists())
            {
                numberedFileName = testName;
                break;
            }
        }

        // writeFile returns true on failure, so a failed write turns the result into null.
        if (( numberedFileName != null ) && writeFile( numberedFileName ))
            return null;

        return numberedFileName;
    }


    /**
     * Only DatePrinted and the RawData Value are read back; symbology, quality and parsed text are
     * recomputed when each BarcodeRecord constructor parses the raw bytes. A missing RawData child
     * makes item(0) null and the cast then fails.
     */
    Vector readRecords()
    {
        Element rootElement = document.getDocumentElement();
        Vector tempRecords = new Vector();
        NodeList nodeList;
        int i, n;
        String tempString = "";
        Node element = null;

        nodeList = rootElement.getElementsByTagName( "Barcode" );


        n = nodeList.getLength();

        for ( i = 0; i < n; i++ )
        {
            element = nodeList.item( i );
            
            // Obtain Date Printed
            java.util.Date datePrinted = BarcodeRecord.parseDate( ((Element)element).getAttribute("DatePrinted"));

            // Obtain Raw Data
            tempString = ((Element)((Element)element).getElementsByTagName("RawData").item(0)).getAttribute("Value");

            // Create a BarcodeRecord record and add it to the record vector
            tempRecords.addElement( new BarcodeRecord( tempString.getBytes(), datePrinted ));
        }
        
        return tempRecords;
    }

    /**
     * Writes one Barcode element with Quality, RawData and ParsedData children. The attributes
     * derived from the record are informational, since readRecords ignores them.
     */
    void appendRecord( Element dataElement, BarcodeRecord record )
    {
        Element barcodeElement, childElement;

        barcodeElement = document.createElement( "Barcode" );
        dataElement.appendChild( barcodeElement );
        barcodeElement.setAttribute( "DatePrinted", record.getDatePrintedText());
        barcodeElement.setAttribute( "Symbology", record.getSymbologyName());
        barcodeElement.setAttribute( "ReportFormat", record.getFormatName());

        childElement = document.createElement( "Quality" );
        barcodeElement.appendChild( childElement );
        childElement.setAttribute( "Failure", record.getFailureName());
        childElement.setAttribute( "Deviation", record.getDeviationText());

        childElement = document.createElement( "RawData" );
        barcodeElement.appendChild( childElement );
        childElement.setAttribute( "version", formatVersion );

        // The raw bytes become text with the platform default charset, and readRecords turns them
        // back into bytes with getBytes.
        childElement.setAttribute( "Value", new String( record.data ));

        childElement = document.createElement( "ParsedData" );
        barcodeElement.appendChild( childElement );
        childElement.setAttribute( "Value", record.parsedData );
    }

    /**
     * Rebuilds the XML document from the given records.
     */
    void buildDocument( Vector records )
    {
        // The generic 'Document' class doesn't support setDoctype or write
        document = new XmlDocument();
        // Layout is DalvivikDataValidation, holding a Header with one Printer, then a Data element
        // with one Barcode per record in list order.
        ElementNode rootElement = (ElementNode) document.createElement( "DalvivikDataValidation" );

        // The root element has all child elements inside of it.
        rootElement.setAttribute( "version", formatVersion );
        // SaveDate is the time of the rebuild, so each save or backup gets a new value.
        rootElement.setAttribute( "SaveDate", BarcodeRecord.formatDate( new java.util.Date() ));
        document.appendChild( rootElement );

        // Only the document node supports the setDoctype method
        document.setDoctype( null, dtdName, null );

        // Now for the "Header" section.
        // The root node supports the appendChild method
        Node parent = rootElement.appendChild( document.createElement( "Header" ));

        // The generic 'Node' class doesn't support the setAttribute method
        ElementNode header;
        header = (ElementNode) document.createElement( "Printer" );

        parent.appendChild( header );

        header.setAttribute("Model", printerModel);
        header.setAttribute("Name", printerName);

        // The "Data" section is where the actual barcode data is kept.
        ElementNode dataElement = (ElementNode) rootElement.appendChild( document.createElement( "Data" ));

        // Now add all of the barcode records to the data node
        int n = records.size();
        for ( int i = 0; i < n; i++ )
        {
            appendRecord( dataElement, (BarcodeRecord) records.elementAt( i ));
        }
    }


    
    /**
     * Overwrites fileName with the current document; returns true only when an IOException occurs.
     */
    boolean writeFile( String fileName )
    {
        try
        {
            Writer writer = new OutputStreamWriter( new FileOutputStream( fileName ));
            document.setDoctype( null, dtdName, null );
            document.write( writer );
            writer.close();
        }
        catch( IOException e )
        {
            System.err.println( "IO Exception writing document:" + e );
            return true;
        }
        return false;
    }

    /**
     * Returns true when the existing file cannot be parsed. A missing file is not an error and
     * yields an empty tree.
     */
    boolean openDocument()
    {
        if ( ! new File( filePath ).exists()) 
        {
            // The file doesn't exist, so create the root tree
            buildDocument( new Vector() );
        }
        else
        {
            try
            {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();

                // The cast requires the configured JAXP parser to return an XmlDocument; otherwise
                // the ClassCastException is caught as a Throwable below and reported as failure.
                document = (XmlDocument) builder.parse( new File( filePath ) );         
            }
            catch ( SAXParseException spe )
            {
                // Error generated by the parser
                System.out.println("XML Parsing error, line " + spe.getLineNumber()
                + ", uri " + spe.getSystemId() );
                System.out.println("   " + spe.getMessage() );

                return true;
            }
            catch ( SAXException sxe )
            {
                // Error generated by this application
                // (or a parser-initialization error)
                Exception x = sxe.getException();
                System.err.println( "Other SAX Exception:" );
                sxe.printStackTrace();
                return true;
            }
            catch ( Throwable t )
            {
                t.printStackTrace();
                return true;
            }
        }
        return false;
    }
}

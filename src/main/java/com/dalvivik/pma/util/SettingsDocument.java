package com.dalvivik.pma.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

// ===========================================================================
//
// Title: XmlPropertyIO.java
//
// Technical Description:
//
//     XmpPropertyIO is a data IO class which is used to persist the
//     state of a GUI component to an XML file. The component is
//     one that is self contained and has its own method of persisting
//     its state. The author of this component is responsible
//     for implementing the method signatures described by the
//     ElementHandler interface.
//
// Design Considerations:
//     This class uses the JDOM library for XML document transforms
//     to XML. The document is gzip compressed unless the system
//     property GZipGpio is "off".
//
// ===========================================================================

public abstract class SettingsDocument implements ElementHandler {

    // ---------------
    // members
    // ---------------

    private String rootName = "root";    // default name of root element
    /**
     * The same path is used for both reading and writing.
     */
    private String fileName = null;     // target file to persist data
    protected String version = "1.0";    // defualt version

    /** Creates a new instance of XmlPropertyIO */
    public SettingsDocument(String fileName) {
        this.fileName = fileName;
    }

    public SettingsDocument(String fileName, String rootName) {
        this.fileName = fileName;
        this.rootName = rootName;
    }

    /**
     * Subclasses only fill and read the Body element; the root, its attributes and the Header are
     * handled here.
     */
    public abstract void read(Element e);
    public abstract void write(Element e);

    /**
     * Returns true when reading failed: the file is missing or unreadable, or the root has no Body
     * child. The root name and Version are not checked.
     */
    public boolean readSettings() {
        boolean errors = false;
        Document doc = getDocument();

        if ( doc == null ) {
            errors = true;
        } else {
            Element body = doc.getRootElement().getChild("Body");
            if (body != null) {
                read(body);
            } else {
                System.err.println("Error:  XmlPropertyIO.read() - Did not find XMl body in [" +
                        fileName + "].");
                errors = true;
            }
        }
        return errors;
    }

    /**
     * Also returns true on failure.
     */
    public boolean writeSettings() {
        boolean errors = false;
        try {
            Document doc = buildDocument();
            writeDocument(doc);
        } catch (IOException e) {
            System.out.println("Error: XmlPropertyIO.write() - Could not write settings to file " + fileName );
            errors = true;
        }

        return errors;

    }

    private void writeDocument(Document doc) throws IOException {
        Writer writer;

        // The property defaults to "off", so the file is plain XML unless GZipGpio is set to some
        // other value.
        if ( "off".equals(System.getProperty("GZipGpio","off")) ) {
            writer = new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8");
        } else {
            FileOutputStream fos = new FileOutputStream(fileName);
            GZIPOutputStream gzos = new GZIPOutputStream(fos);
            writer = new OutputStreamWriter(gzos, "UTF-8");
        }

        // Two-space indent, new lines on, and UTF-8 declared in the XML header.
        XMLOutputter xo = new XMLOutputter("  ", true, "UTF-8");
        xo.output(doc, writer);
        writer.close();
    }

    private Document getDocument() {
        Document doc = null;
        File f = new File(fileName);

        // A missing file yields null, which readSettings reports as an error.
        if ( f.exists() ) {
            try {
                SAXBuilder builder = new SAXBuilder();
                // A file whose first line does not look like an XML declaration is read as gzip,
                // whatever GZipGpio is set to now.
                if ( ! isXmlFile() )  {
                    GZIPInputStream isr = new GZIPInputStream(new FileInputStream(fileName));
                    doc = builder.build(isr);
                } else {
                    doc = builder.build(new File(fileName));
                }
            } catch (Exception e) {
                // Any failure ends here with null, including the runtime exceptions isXmlFile
                // throws for a short or empty first line.
                System.out.println("Error: XmlPropertyIO.getDocument() " + e.getMessage());
                return null;
            }
        }
        return doc;
    }

    /**
     * Read the first line of a file to determine if it is plain XML.
     * @return true if characters 2 to 4 of the first line are "xml", false otherwise
     */
    private boolean isXmlFile() {
        boolean isXmlFile = false;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(fileName));
            String line = reader.readLine();
            // "<?xml" has "xml" at indexes 2 to 4. A first line shorter than 5 characters throws
            // StringIndexOutOfBoundsException, and an empty file gives a null line; neither is
            // caught here.
            if( line.substring(2,5).equals("xml")) {
                isXmlFile = true;
            }
        }
        catch (IOException ex) {
            System.out.println("Error: XmlPropertyIO.checkXmlHeader() - " +
            ex.getMessage());
        }

        return isXmlFile;
    }



    private String currentTimestamp() {
        // Twelve digits in local time, starting with a two-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        return sdf.format(new java.util.Date());
    }

    private Document buildDocument() {
        Document doc;
        Element root = new Element(rootName);
        doc = new Document(root);

        // set doc version
        root.setAttribute(new Attribute("Version",version));
        root.setAttribute(new Attribute("SaveDate",currentTimestamp()));

        // Header placeholder
        Element header = new Element("Header");
        // The Header is written empty. The Body follows it and is filled by the subclass after
        // being attached.
        root.addContent(header);

        // build body
        Element body = new Element("Body");
        root.addContent(body);
        write(body);  // delegate to object writing its own properties
        return doc;
    }
}

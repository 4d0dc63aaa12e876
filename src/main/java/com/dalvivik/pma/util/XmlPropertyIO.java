package com.dalvivik.pma.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Base for settings classes stored as XML under a root element holding a "Body" child. Subclasses
 * fill and read that Body through writeProperties and extractProperties.
 */
public abstract class XmlPropertyIO implements PropertyIO {
    private String rootName = "root";
    private String filename = null;
    protected String version = "1.0";
    private boolean includeHeaderData = true;

    /**
     * Constructor.
     *
     * @param filename name of file
     */
    public XmlPropertyIO(String filename) {
        this.filename = filename;
    }

    /**
     * Constructor.
     *
     * @param filename name of file
     * @param rootName name of root elements
     */
    public XmlPropertyIO(String filename, String rootName) {
        this.filename = filename;
        this.rootName = rootName;
    }

    /**
     * Extracts properties for inheriting class
     *
     * @param properties interface to current Elements
     */
    @Override
    public abstract void extractProperties(Element properties);

    /**
     * Write properties for inheriting class
     *
     * @param properties interface to current Elements
     */
    @Override
    public abstract void writeProperties(Element properties);

    /**
     * Reads settings from disk.
     *
     * @return true if error occurs, false otherwise
     */
    public boolean read() {
        // Starts as true, meaning error, so a missing file or any exception reports failure.
        boolean result = true;
        File file = new File(filename);
        if (file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                // The header check reopens the file by name, so the stream opened above is still
                // at its start.
                if (checkXmlHeader()) {
                    result = read(fis, false);
                }
                else {
                    // Try gzip
                    result = read(fis, true);
                }
                fis.close();
            }
            catch (Exception e) {
                System.out.println("Error: XmlPropertyIO.getDocument() " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Extracts settings from XML input stream.
     *
     * @param is input stream
     * @param gZip if true, opens GZIP File InputStream
     * @return true if error occurs, false otherwise
     */
    public boolean read(InputStream is, boolean gZip) {

        boolean result = true;
        Document doc = null;

        try {
            if (gZip) {
                // Should be gzipped file
                doc = getDocument(new GZIPInputStream(is));
            }
            else {
                doc = getDocument(is);
            }

            // Get the properties section
            Element body = doc.getRootElement().getChild("Body");
            if (body != null) {
                extractProperties(body);
                // Only a Body element found and handed to extractProperties counts as success.
                result = false;
            }
            else {
                Logger.getLogger(XmlPropertyIO.class.getName()).log(Level.SEVERE, "Error:  XmlPropertyIO.read() - Did not find XMl body in [" + filename + "].");

            }
        }
        catch (Throwable t) {
            Logger.getLogger(XmlPropertyIO.class.getName()).log(Level.SEVERE, null, t);
        }
        return result;
    }

    /**
     * Writes settings to disk.
     *
     * @return true if error occurs, false otherwise
     */
    public boolean write() {
        boolean errorOccurred = true;
        try {
            // The file is truncated as soon as this stream opens, even if writing later fails.
            errorOccurred = write(new FileOutputStream(filename));
        }
        catch (IOException ioe) {
            System.out.println("Error: XmlPropertyIO.write() - Could not write settings to file " + filename + " - cause, " + ioe.getMessage());
        }
        return errorOccurred;
    }

    /**
     * Writes settings to an output stream.
     *
     * @param os output stream
     * @return true if error occurs, false otherwise
     * @throws IOException if error occurs with the output stream
     */
    public boolean write(OutputStream os) throws IOException {
        if (os == null) {
            return true;
        }
        // The second argument is false when the GZipGpio system property is unset or equals "off".
        write(os, !System.getProperty("GZipGpio", "off").equals("off"));
        return false;
    }

    /**
     * Writes settings to an output stream.
     *
     * @param os output stream
     * @param gZip if true, opens GZIP File OutputStream
     * @throws IOException if error occurs with the output stream
     */
    public void write(OutputStream os, boolean gZip) throws IOException {
        Writer out;
        // The document is built before any stream is wrapped, so writeProperties runs before
        // output begins.
        Document doc = getXmlDocument();
        if (!gZip) {
            // Write uncompressed file
            out = new OutputStreamWriter(os, "UTF-8");
        }
        else {
            // Write gzip'd file
            out = new OutputStreamWriter(new GZIPOutputStream(os), "UTF-8");
        }

        XMLOutputter outputter = new XMLOutputter("  ", true, "UTF-8");
        outputter.output(doc, out);
        // Closing flushes the writer and, for gzip, writes the trailer. Without it the compressed
        // file cannot be read back.
        out.close();
    }

    /**
     * Enables / disables the header data for the XML file.
     *
     * @param b true to enable, false to disable
     */
    public void setHeaderData(boolean b) {
        this.includeHeaderData = b;
    }

    /**
     * Builds a JDom Document object from an input stream.
     *
     * @param is input stream
     * @return Document object, null if error occurs
     */
    private Document getDocument(InputStream is) {
        Document doc = null;
        SAXBuilder builder = new SAXBuilder();
        try {
            // Do not resolve external entities or DTDs
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            doc = builder.build(is);
            return doc;
        }
        catch (Exception e) {
            System.out.println("Error: XmlPropertyIO.getDocument() " + e.getMessage());
        }
        // Parse failures are printed and turned into null instead of being thrown.
        return null;
    }

    /**
     * Reads first line of file to see if it is in XML format.
     *
     * @return true if in xml format, false otherwise
     */
    private boolean checkXmlHeader() {
        boolean isValid = false;
        try {
            BufferedReader br = new BufferedReader(new FileReader(filename));
            String s = br.readLine();
            // Characters 2 to 4 of the first line must be "xml", as in "<?xml ...".
            if (s != null && s.length() >= 5 && s.substring(2, 5).equals("xml")) {
                isValid = true;
            }
        }
        catch (IOException ioe) {
            System.out.println("Error: XmlPropertyIO.checkXmlHeader() - " + ioe.getMessage());
        }
        return isValid;
    }

    /**
     * Returns the current time in the format yyMMddHHmmss.
     *
     * @return formatted current time
     */
    private String getTimeString() {
        // Twelve digits, with a two-digit year and a 24-hour clock.
        return new SimpleDateFormat("yyMMddHHmmss").format(new Date());
    }

    /**
     * Creates an XML document from the current settings.
     *
     * @return Document object containing current settings
     */
    private Document getXmlDocument() {
        // Create Document
        Element root = new Element(this.rootName);
        Document doc = new Document(root);

        // Add header information if desired
        if (includeHeaderData) {
            // Version and SaveDate are only written when header data is on. read() never checks
            // them.
            root.setAttribute(new Attribute("Version", version));
            root.setAttribute(new Attribute("SaveDate", getTimeString()));

            // Add header section (future expansion)
            root.addContent(new Element("Header"));
        }

        // Add properties section
        Element body = new Element("Body");
        root.addContent(body);

        writeProperties(body);

        return doc;
    }

}

/*
 * Stores a subclass's settings as an XML document, plain or gzip-compressed, at one file path.
 * Saving builds a root element named by the constructor (default "root"). It can tag the root with
 * Version and SaveDate attributes and add an empty Header, then adds a Body that the subclass
 * fills through writeBody. Loading parses the file, finds the root's Body child and hands it to
 * readBody. loadFile reads the first line to choose between plain and gzip parsing, while saveFile
 * picks compression from the GZipGpio system property; the stream methods also work on
 * caller-supplied streams.
 */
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
import java.io.StringReader;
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
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public abstract class XmlPropertyIO implements StateHolder {

    private String rootName = "root";
    private String filePath = null;
    /**
     * Written as the root's Version attribute; protected so a subclass can set it before saving.
     */
    protected String version = "1.0";
    /**
     * When false, buildDocument leaves out Version, SaveDate and Header; readStream only looks for
     * Body, so files written either way load the same.
     */
    private boolean writeHeader = true;

    public XmlPropertyIO(String path) {
        filePath = path;
    }

    public XmlPropertyIO(String path, String rootLabel) {
        filePath = path;
        rootName = rootLabel;
    }

    /**
     * This method MUST be implemented by the subclass. It should read in from
     * the parent element and load up its settings.
     *
     * @param parent - the element to read settings as children from.
     */
    public abstract void readBody(Element parent);

    /**
     * This method MUST be implemented by the subclass. It should write out the
     * settings that it wishes to persist.
     *
     * @param parent - the element to attach settings, as children, to.
     */
    public abstract void writeBody(Element parent);

    /**
     * Attempts to read the settings in from the filePath
     *
     * @return - true if the file was read but its settings were not loaded.
     */
    public boolean loadFile() {
        // Starts false, so a missing file or an exception caught below reports success; only
        // readStream's result can make it true.
        boolean failed = false;

        File toLoadFrom = new File(filePath);
        if (toLoadFrom.exists()) {
            try {
                FileInputStream fis = new FileInputStream(toLoadFrom);
                // checkXmlHeader opens the file again through its own reader, so fis is still at
                // its first byte when parsing starts.
                if (checkXmlHeader()) {
                    failed = readStream(fis, false);
                } else { // zip
                    failed = readStream(fis, true);
                }
            } catch (Exception e) {
                System.out.println("Error: XmlPropertyIO.getDocument() " + e.getMessage());
            }
        }
        return failed;
    }

    public boolean readStream(InputStream is, boolean isZipped) {
        // Starts true; only getting through readBody without an exception clears it.
        boolean failed = true;
        Document xmlFile = null;

        try {
            if (isZipped) {
                GZIPInputStream gzin = new GZIPInputStream(is);
                xmlFile = parseDocument(gzin);
            } else {
                xmlFile = parseDocument(is);
            }

            // If parsing failed, parseDocument returned null and getRootElement throws; that
            // exception, like any thrown by readBody, reaches the Throwable catch, is logged, and
            // failed stays true.
            Element body = xmlFile.getRootElement().getChild("Body");
            if (body != null) {

                readBody(body);

                failed = false;
            } else {
                Logger.getLogger(XmlPropertyIO.class.getName()).log(Level.SEVERE, "Error:  XmlPropertyIO.read() - Did not find XMl body in [" + filePath + "].");
            }
        } catch (Throwable ex) {
            Logger.getLogger(XmlPropertyIO.class.getName()).log(Level.SEVERE, null, ex);
        }
        return failed;
    }

    /**
     * Attempts to save the settings out to the filePath
     *
     * @return - true if settings were not successfully saved.
     */
    public boolean saveFile() {
        // Stays true if opening or writing the file throws an IOException.
        boolean failed = true;
        try {
            OutputStream os = new FileOutputStream(filePath);
            failed = writeStream(os);
        } catch (IOException ex) {
            System.out.println("Error: XmlPropertyIO.write() - Could not write settings to file " + filePath + " - cause, " + ex.getMessage());
        }
        return failed;
    }

    public boolean writeStream(OutputStream os) throws IOException {
        if (os == null) {
            return true;
        }
        // Any value other than exactly "off" turns gzip on; when the property is unset it defaults
        // to "off".
        String zipFlag = System.getProperty("GZipGpio", "off");

        writeStream(os, !zipFlag.equals("off"));

        // Reached after any write that did not throw, so a non-null stream always yields false
        // here.
        return false;
    }

    public void writeStream(OutputStream os, boolean isZipped) throws IOException {
        Document doc = buildDocument();

        Writer osw;
        if (!isZipped) {
            osw = new OutputStreamWriter(os, "UTF-8");
        } else {
            GZIPOutputStream gos = new GZIPOutputStream(os);
            osw = new OutputStreamWriter(gos, "UTF-8");
        }

        // Indents by two spaces, writes newlines, and declares UTF-8 in the prolog to match the
        // writer's encoding.
        XMLOutputter out = new XMLOutputter("  ", true, "UTF-8");
        out.output(doc, osw);

        // Closing the writer flushes it and closes the GZIPOutputStream (which writes the gzip
        // trailer) and the caller's stream; without it a zipped file would be incomplete.
        osw.close();
    }

    public void setWriteHeader(boolean tf) {
        writeHeader = tf;
    }

    private Document parseDocument(InputStream is) {
        Document outgoing = null;
        SAXBuilder sb = new SAXBuilder();
        // Resolves every external entity, such as a DTD reference, to empty input, so parsing
        // never fetches it.
        sb.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });

        try {
            outgoing = sb.build(is);
        } catch (Exception e) {
            System.out.println("Error: XmlPropertyIO.getDocument() " + e.getMessage());
        }
        return outgoing;
    }

    private boolean checkXmlHeader() {
        boolean isXml = false;
        try {
            // a plain XML file starts with "<?xml"; anything else is treated as gzip.
            BufferedReader in = new BufferedReader(new FileReader(filePath));
            String ver = in.readLine();
            // For a first line "<?xml version=...", characters 2 to 4 are "xml". An empty file or
            // a line under five characters throws an unchecked exception that is not caught here
            // but in loadFile.
            String xmlStr = ver.substring(2, 5);
            if (xmlStr.equals("xml")) {
                isXml = true;
            }
        } catch (IOException ex) {
            System.out.println("Error: XmlPropertyIO.checkXmlHeader() - " + ex.getMessage());
        }
        return isXml;
    }

    private String currentTimestamp() {
        // Gives twelve digits, two-digit year first, in the local time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        Date date = new Date();
        return sdf.format(date);
    }

    private Document buildDocument() {
        Element root = new Element(rootName);

        Document doc = new Document(root);

        if (writeHeader == true) {
            root.setAttribute(new Attribute("Version", version));
            root.setAttribute(new Attribute("SaveDate", currentTimestamp()));
            Element header = new Element("Header");
            root.addContent(header);
        }

        // Body always follows the optional Header as a direct child of the root, which is where
        // readStream looks for it.
        Element body = new Element("Body");
        root.addContent(body);

        // now write the body content.
        writeBody(body);

        return doc;
    }
}

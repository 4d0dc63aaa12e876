/*
 * Saves and restores a subclass's settings as XML in a fixed frame: a root with Version and
 * SaveDate attributes, an empty Header, and a Body. The subclass fills the Body in writeBody and
 * reads it back in readBody. write builds the frame, lets the subclass populate Body, then writes
 * the file plain or gzip-compressed depending on a system property. read detects compression from
 * the file's first line and hands Body to the subclass. Both methods return true on failure.
 */
package com.dalvivik.pma.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public abstract class XmlPropertyIO implements Persistable
{
    private String rootName = "root";
    private String fileName = null;

    /**
     * Written as the root's Version attribute; a subclass may change it before write, and read
     * does not check it.
     */
    protected String version = "1.0";

    public XmlPropertyIO(String fileName)
    {
        this.fileName = fileName;
    }

    public XmlPropertyIO(String fileName, String rootName)
    {
        this.fileName = fileName;
        this.rootName = rootName;
    }

    public abstract void readBody(Element element);

    public abstract void writeBody(Element element);

    public boolean read()
    {
        boolean error = false;

        Document doc = loadDocument();
        // A file that does not exist also yields null here, so read reports an error for settings
        // that were never saved.
        if (doc == null)
        {
            // No document could be loaded.
            error = true;
        }
        else
        {
            Element rootElement = doc.getRootElement();

            // Load the body.
            Element bodyElem = rootElement.getChild("Body");
            if (bodyElem != null)
            {
                readBody(bodyElem);
            }
            else
            {
                System.err.println("Error:  XmlPropertyIO.read() - Did not find XMl body in [" + fileName + "].");
                error = true;
            }
        }

        // True means failure; false means Body was found and passed to readBody.
        return error;
    }

    public boolean write()
    {
        boolean error = false;

        try
        {
            Document doc = buildDocument();
            writeDocument(doc);
        }
        catch (IOException e)
        {
            System.out.println("Error: XmlPropertyIO.write() - Could not write settings to file " + fileName);
            error = true;
        }
        return error;
    }

    private void writeDocument(Document docToWrite) throws IOException
    {
        OutputStreamWriter os;
        // Output stays plain unless the GZipGpio property is set to something other than off; an
        // unset property counts as off.
        if ("off".equals(System.getProperty("GZipGpio", "off")))
            os = new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8");
        else
        {
            java.io.FileOutputStream fos = new java.io.FileOutputStream(fileName);
            java.util.zip.GZIPOutputStream gzo = new java.util.zip.GZIPOutputStream(fos);
            os = new OutputStreamWriter(gzo, "UTF-8");
        }
        // Output is indented by two spaces and declared and written as UTF-8.
        XMLOutputter outputter = new XMLOutputter("  ", true, "UTF-8");
        outputter.output(docToWrite, os);
        // Closing the writer also closes the gzip stream, which writes its trailer; without that
        // the compressed file would be incomplete.
        os.close();
    }

    private Document loadDocument()
    {
        Document doc = null; // will hold the last saved document.

        if (new File(fileName).exists())
        {
            // Try and get the doc first.
            try
            {
                SAXBuilder builder = new SAXBuilder();
                if (hasXmlHeader())  // plain XML file; otherwise it is gzip-compressed
                    doc = builder.build(new File(fileName));
                else
                {
                    FileInputStream is = new FileInputStream(fileName);
                    doc = builder.build(new java.util.zip.GZIPInputStream(is));
                }
            }
            catch (Exception e)
            {
                System.out.println("Error: XmlPropertyIO.getDocument() " + e.getMessage());
                // Any exception ends loading with null, including a failure inside the header
                // check.
                return null;
            }
        }
        return doc;
    }

    private boolean hasXmlHeader()
    {
        boolean xmlFile = false;
        try
        {
            BufferedReader in = new BufferedReader(new FileReader(fileName));
            // A plain file starting with <?xml has xml at characters 2 to 4. An empty file makes
            // readLine return null, and a first line under five characters makes substring throw;
            // both are caught in loadDocument, not here.
            String headerLine = in.readLine();
            //get the first line and check if there's a "xml"
            if (headerLine.substring(2, 5).equals("xml"))
                xmlFile = true;

        }
        catch (IOException e)
        {
            // After a read error the file is treated as compressed.
            System.out.println("Error: XmlPropertyIO.checkXmlHeader() - " + e.getMessage());
        }
        return xmlFile;
    }

    private String currentTimestamp()
    {
        // Gives twelve digits, two each for year, month, day, hour, minute and second, in the
        // default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        Date time = new Date();
        return sdf.format(time);
    }

    private Document buildDocument()
    {
        // Create root element.
        Element root = new Element(rootName);

        // Create root document.
        Document doc = new Document(root);

        // Set the header attributes.
        root.setAttribute(new Attribute("Version", version));
        root.setAttribute(new Attribute("SaveDate", currentTimestamp()));

        // Add header element.
        root.addContent(new Element("Header"));

        // Add body element.
        Element body = new Element("Body");
        // Body is attached before writeBody runs, so the subclass fills an element that is already
        // in the tree.
        root.addContent(body);

        // Now populate the body element.
        writeBody(body);

        return doc;
    }

}

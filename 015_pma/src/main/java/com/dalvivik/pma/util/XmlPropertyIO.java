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

/**
 * The abstract class <code>XmlPropertyIO</code> provides the i/o methods and
 * utility methods for XML file reading and writing.
 * Extending this class will allow subclass to override the abstract method for
 * reading and writing xml xontent.
 * <code>XmlPropertiesIO</code> contains attributes for file name, document root
 * name and version id for clients.
 */
public abstract class XmlPropertyIO {

  private String rootName = "root";
  private String fileName = null;
  protected String version = "1.0";

  /**
   * Constructor.
   *
   * @param fn file name
   */
  public XmlPropertyIO(String fn) {
    this.fileName = fn;
  }

  /**
   * Construct a XMLPropertyIO object.
   *
   * @param fn   file name
   * @param name xml root name
   */
  public XmlPropertyIO(String fn, String name) {
    this.fileName = fn;
    this.rootName = name;
  }

  /**
   * Reads Xml file body.
   */
  public abstract void readBody(Element body);

  /**
   * Writes Xml file body.
   */
  public abstract void writeBody(Element body);

  /**
   * @return boolean true if error occurred, otherwise false.
   */
  public boolean read() {
    // Returns true on failure, so callers test for errors rather than success.
    boolean err = false;
    Document doc = readDocument();
    if (doc == null) {
      System.err.println("Error:  XmlPropertyIO.read() - Could not read settings from file [" + this.fileName + "].");
      err = true;
    } else {
      // Only the Body child is read; the header and root attributes are ignored here.
      Element body = doc.getRootElement().getChild("Body");
      if (body != null) {
        this.readBody(body);
      } else {
        System.err.println("Error:  XmlPropertyIO.read() - Did not find XMl body in [" + this.fileName + "].");
        err = true;
      }
    }
    return err;
  }

  /**
   * @return boolean true if error occurred, otherwise false.
   */
  public boolean write() {
    boolean err = false;
    try {
      writeDocument(buildDocument());
    } catch (IOException exp) {
      System.out.println("Error: XmlPropertyIO.write() - Could not write settings to file " + this.fileName);
      err = true;
    }
    return err;
  }

  private Document readDocument() {
    Document doc = null;
    if (new File(this.fileName).exists()) {
      try {
         SAXBuilder builder = new SAXBuilder();
         // External entities are turned off so parsing a settings file cannot pull in outside
         // content.
         builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
         builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         // A file whose first line lacks the xml marker is taken to be gzip-compressed, matching
         // what writeDocument produces when compression is on.
         if (this.hasXmlHeader()) {
          doc = builder.build(new File(this.fileName));
        } else {
          FileInputStream fin = new FileInputStream(this.fileName);
          GZIPInputStream gin = new GZIPInputStream(fin);
          doc = builder.build(gin);
        }
      } catch (Exception e) {
        System.out.println("Error: XmlPropertyIO.getDocument() " + e.getMessage());
        // Any parse or I/O failure yields null, which read() reports as an error.
        return null;
      }
    }
    // A missing file also yields null, so read() treats it the same as an unreadable one.
    return doc;
  }

  /** Reads very first line to check for xml header */
  private boolean hasXmlHeader() {
    boolean hasHeader = false;
    try {
      BufferedReader reader = new BufferedReader(new FileReader(this.fileName));
      String firstLine = reader.readLine();
      // Checks characters 2 to 4 of the first line for "xml", as in a line starting with "<?xml".
      if ( firstLine.substring(2,5).equals("xml") ) hasHeader = true;
    } catch (IOException exp) {
      System.out.println("Error: XmlPropertyIO.checkXmlHeader() - " + exp.getMessage());
    }
    return hasHeader;
  }


  private void writeDocument(Document doc) throws IOException {
    Writer writer = null;
    // Compression is on unless the GZipGpio system property is absent or "off".
    if ( "off".equals(System.getProperty("GZipGpio","off")) )
      writer = new OutputStreamWriter(new FileOutputStream(this.fileName), "UTF-8");
    else {
      FileOutputStream fout = new FileOutputStream(this.fileName);
      GZIPOutputStream gout = new GZIPOutputStream(fout);
      writer = new OutputStreamWriter( gout, "UTF-8" );
    }
    XMLOutputter out = new XMLOutputter("  ", true, "UTF-8");
    out.output(doc, writer);
    // Closing the writer also finishes the gzip stream when compression is on.
    writer.close();
  }

  private String timestamp() {
    // Two-digit year followed by month, day and time, for example 240131235959.
    return (new SimpleDateFormat("yyMMddHHmmss")).format(new Date());
  }

  /**
   * Builds the document with a root element carrying version and save date,
   * an empty header and a body filled by {@link #writeBody(Element)}.
   *
   * @return the new document
   */
  private Document buildDocument() {

    Element root = new Element(this.rootName);
    Document doc = new Document(root);

    root.setAttribute(new Attribute("Version", this.version));
    root.setAttribute(new Attribute("SaveDate", this.timestamp()));

    Element header = new Element("Header");
    root.addContent(header);

    Element body = new Element("Body");
    root.addContent(body);

    // The subclass fills the body after the root, header and body elements are in place.
    this.writeBody(body);

    return doc;
  }

}

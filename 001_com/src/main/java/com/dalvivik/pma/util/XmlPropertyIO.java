/*
 * Saves and loads a subclass's settings as an XML file, and the subclass fills or reads only the
 * "Body" element. write builds a root element named rootName with Version and SaveDate attributes,
 * an empty Header and a Body filled by writeBody, then writes it as UTF-8. The output is
 * gzip-compressed unless the GZipGpio system property is "off" or unset. read parses the file as
 * plain or gzipped XML and hands the Body element to readBody. Both return true to signal failure
 * instead of throwing.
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
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public abstract class XmlPropertyIO implements Persistable {
  /**
   * Used only as the root element's name on write; read accepts whatever root the file has.
   */
  private String rootName = "root";
  private String fileName = null;
  /**
   * Written as the root's Version attribute; read never compares it.
   */
  protected String version = "1.0";

  public XmlPropertyIO(String fileName, String rootName) {
    this.fileName = fileName;
    this.rootName = rootName;
  }

  public XmlPropertyIO(String fileName) {
    this.fileName = fileName;
  }

  public abstract void readBody(Element body);
  public abstract void writeBody(Element body);

  /**
   * Returns boolean -- true value indicates error
   */
  public boolean read() {
    boolean error = false;
    Document doc = loadDocument();
    // A null document means the file was missing or could not be parsed.
    if (doc == null) {
      error = true;
    } else {
      Element root = doc.getRootElement();
      Element body = root.getChild("Body");
      if (body != null) {
        readBody(body);
      } else {
        System.err.println("Error:  XmlPropertyIO.read() - Did not find XMl body in [" + fileName + "]." );
        error = true;
      }
    }
    return(error);
  }

  /**
   * Returns boolean -- true value indicates error
   */
  public boolean write() {
    boolean error = false;
    try {
      Document doc = buildDocument();
      writeDocument(doc);
    } catch (IOException e) {
      System.out.println("Error: XmlPropertyIO.write() - Could not write settings to file " + fileName);
      error =  true;
    }
    return(error);
  }

  private void writeDocument(Document doc) throws IOException {
    FileOutputStream fileOut;
    OutputStreamWriter outWriter;
    XMLOutputter outputter;
    GZIPOutputStream gZipOut;

    // The default "off" makes an unset property produce plain XML; any other value gzips the file.
    if ("off".equals(System.getProperty("GZipGpio", "off"))){
      outWriter = new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8");
    }
    else {
      fileOut = new FileOutputStream(fileName);
      gZipOut = new GZIPOutputStream(fileOut);
      outWriter = new OutputStreamWriter(gZipOut, "UTF-8");
    }
    outputter = new XMLOutputter("  ", true, "UTF-8");
    outputter.output(doc, outWriter);
    // Closing the writer also closes the streams under it, and for gzip this finishes the
    // compressed data.
    outWriter.close();

  }

  private Document loadDocument(){
    Document jdomDocument = null;
    // A missing file leaves the document null, so read reports an error without printing a message
    // here.
    if (new File(fileName).exists()){
      try {
        SAXBuilder builder = new SAXBuilder();
        // The first line of the file decides the parser: plain files are parsed directly, and all
        // other files are decompressed through GZIPInputStream.
        if (hasXmlHeader()){
          jdomDocument = builder.build(new File(fileName));
        }
        else {
          FileInputStream fileIn = new FileInputStream(fileName);
          GZIPInputStream gzipIn = new GZIPInputStream(fileIn);
          jdomDocument = builder.build(gzipIn);
        }
      } catch(Exception e) {
        System.out.println("Error: XmlPropertyIO.getDocument() " + e.getMessage());
        return(null);
      }
    }
    return(jdomDocument);
  }

  private boolean hasXmlHeader(){
    boolean hasHeader = false;
    try {
      BufferedReader reader = new BufferedReader(new FileReader(fileName));
      String firstLine = reader.readLine();
      // For "<?xml version=..." the characters at indexes 2 to 4 are "xml", so the file counts as
      // plain.
      hasHeader = firstLine.substring(2 ,5).equals("xml");
    }
    catch(IOException e) {
      System.out.println("Error: XmlPropertyIO.checkXmlHeader() - " + e.getMessage() );
    }
    return(hasHeader);
  }

  private String timestamp(){
    // Gives 12 digits: a two-digit year, then month, day, hour, minute and second.
    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyMMddHHmmss");
    return(dateFormatter.format(new Date()));
  }

  private Document buildDocument(){
    // Create root Element:
    Element root = new Element(rootName);

    // Create root Document:
    Document doc = new Document(root);

    // Set document header fields:
    root.setAttribute(new Attribute("Version", version));
    root.setAttribute(new Attribute("SaveDate", this.timestamp()));

    // Add an empty header section:
    root.addContent(new Element("Header"));

    // Add body section:
    Element body = new Element("Body");
    root.addContent(body);
    // Body is attached to the root before writeBody runs, so the subclass fills it in place.
    writeBody(body);
    return(doc);
  }

}

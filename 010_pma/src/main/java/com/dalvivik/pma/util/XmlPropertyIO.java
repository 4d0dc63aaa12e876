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
 * Abstract class for the XML save and restore operations.
 */
public abstract class XmlPropertyIO implements PropertyIO {
   protected String version = "1.0";
   
   private String rootName = "root";

   //The path name of the XML file  
   private String filePath = null;

   //Flags indicating whether to read or write the header record.
   private boolean includeHeader = true;

   /**
    * Constructs XmlPropertyIO object.
    *    
    * @param filePath a string indicating the  path name of the XML file.
    */
   public  XmlPropertyIO(String filePath) {
      this.filePath = filePath;
   }
   
   /**
    * Constructs XmlPropertyIO object.
    *    
    * @param filePath a string indicating the  path name of the XML file.
    * @param rootName a string to use as the XML root name
    */
   public  XmlPropertyIO(String filePath, String rootName) {
      this.filePath = filePath;
      this.rootName = rootName;
   }   
 
   /**
    * Abstract method that is invoked by the parser to read XML's information
    * contained within the body after parsing header information. 
    *    
    * @param body XML body
    */
   abstract public void readBody(Element body);

   /**
    * Abstract method for invoking write operations for the body of the XML.
    *   
    * @param body XML body
    */
   abstract public void writeBody(Element body);


   
   /**
    * Read the entire XML record from the file specified by
    * <code>filePath</code> using a SaxParser.
    *    
    * @return true if the file exists but could not be read, otherwise false.
    */
   public boolean load() {
      boolean fail = false;
      
      File f = new File(filePath);
      
      // A missing file is not a failure, so load() returns false and nothing is read; only an
      // exception from read() or a missing Body yields true.
      if( f.exists() ) {
         try {
           FileInputStream theFile = new FileInputStream( f );
           
           // A file whose first line is an XML declaration is parsed as plain text; any other file
           // is treated as gzip-compressed.
           if (hasXmlHeader() == false) {
              fail = read(theFile, true);
           } else {
              fail = read(theFile, false);  
           }                   
         } catch (Exception e) {
            // The exception is only printed and fail keeps its value, so an unreadable file can
            // still return false here.
            System.out.println("Error: XmlPropertyIO.getDocument() " + e.getMessage());
         }         
      } 
      
      return fail;
  }

   /**
    * Reads data from an input stream and generates corresponding InputStream
    * associated with the filter input stream, if compressed parameter is true,
    * to read compressed data.
    *    
    * @param inputStream the specified InputStream to be read.
    * @param compressed flag indicating whether to use a GZIPInputStream or not. 
    * <dl compact>
    *    <dt> true 
    *    <dd> for a GZIPInputStream
    *    <dt> false 
    *    <dd> for no GZIPInputStream, but a regular InputStream
    * </dl>
    * @return true if reading failed, otherwise false.
    */ 
  public boolean read( 
      InputStream inputStream, 
      boolean compressed ) {

      // Starts as failed and is cleared only after the Body element has been handed to readBody().
      boolean fail = true;
      Document document = null;
      
      try {
         if (compressed) {  // assuming gzip compression
            document = parse(
                  new GZIPInputStream(inputStream));
         } else {
            document = parse(
               inputStream );  	
         }
         
         // parse() returns null when the XML cannot be built, so this line then throws and the
         // catch below reports the failure.
         Element body = document.getRootElement().getChild("Body");
         if (body != null) {            
            readBody( body );   
            fail = false;
         } else {
            // The message is passed as the parameter object with a null message string, so the
            // handler may not show it as text.
            Logger.getLogger(XmlPropertyIO.class.getName()).log(Level.SEVERE, null, "Error:  XmlPropertyIO.read() - Did not find XMl body in [" + filePath + "].");   
         }
      } catch (Throwable t) {
          Logger.getLogger(XmlPropertyIO.class.getName()).log(Level.SEVERE, null, t);         
      }         
       
      return fail;
   }

   /**
    * Stores the XML record with all the settings to the file specified by
    * <code>filePath</code>.
    *    
    * @return a boolean error code where false for success, true for an error.
    */
   public boolean save() {
      boolean fail = true;

      try {
         // Opening the stream truncates any existing file before write() has built the new
         // content.
         FileOutputStream theFile = new FileOutputStream(filePath);             
         fail = write(theFile);
      } catch (IOException e) {
         System.out.println("Error: XmlPropertyIO.write() - Could not write settings to file " + filePath + " - cause, " + e.getMessage());
      }

      return fail;
   }
   
   /**
    * Write the document to the specified output stream outStream.
    *    
    * @param outStream the specified OutputStream.
    * @return true if outStream is null, otherwise false.
    * @throws IOException if writing the document fails.
    */   
   public boolean write( OutputStream outStream ) throws IOException {
      boolean fail = true;      
        
      if (outStream == null) 
         return fail;
         
      // Compression is on unless the system property GZipGpio is set to something other than
      // "off"; with the property unset, output is gzipped.
      write(outStream, 
            (System.getProperty("GZipGpio", "off").equals("off")) ? true : false); //if false - no GZIPOutputStream
         
      // Any IOException from the inner write propagates, so false is returned only after the
      // document was fully written and the writer closed.
      fail = false;
      return fail;
   }   
   
   /**
    * Write the document to the specified output stream outStream
    * with file writer (gzip) based upon "on/off" argument.
    * 
    * @param outStream the OutputStream where the content is written.
    * @param on boolean flag indicating whether to use GZIPOutputStream or not.
    * 
    * @throws IOException if writer.close() or XMLOutputter.output fails.
    * <dl compact>
    *    <dt> true
    *    <dd> for a GZIPOutputStream
    *    <dt> false
    *    <dd> for no GZIPOutputStream
    * </dl>
    */   
   public void write( 
      OutputStream outStream, 
      boolean on ) throws IOException {
      
      Document document = buildDocument();
      Writer writer = null;
      
      // The writer encodes in UTF-8, matching the declaration written by the outputter.
      if( false == on ) {
         writer = new OutputStreamWriter(outStream, "UTF-8");
      } else {
         writer = new OutputStreamWriter
            (new GZIPOutputStream(outStream), "UTF-8");
      }	           	

      XMLOutputter out = new XMLOutputter("  ", true, "UTF-8");
      out.output(document, writer); 
      // Closing the writer finishes the gzip trailer and closes outStream; without it a compressed
      // file would be truncated.
      writer.close();      
   }      

   public void setIncludeHeader(boolean flag) {
      includeHeader = flag;
   }

   private Document parse(InputStream inStream) {
       
      Document document = null;          
      SAXBuilder builder = new SAXBuilder();   
      // do not resolve external entities
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      
      try {
         // On a parse error the message is printed and null is returned rather than thrown.
         document = builder.build(inStream);  
      } catch (Exception e) {
         System.out.println("Error: XmlPropertyIO.getDocument() " + e.getMessage());
      }
      
      return document;
   }

   private boolean hasXmlHeader() {
      boolean hasXmlHeader = false;
      
      //inspect the XML declaration on the first line of the file
      try {
         // Reads the first line as text to sniff the format; the reader is not closed here.
         BufferedReader br = new BufferedReader(new FileReader(filePath));

         String hdr = br.readLine();
         
         // Checks characters 2 to 4 for "xml", as in "<?xml"; a first line under 5 characters, or
         // an empty file where readLine() returns null, throws an unchecked exception that load()
         // catches.
         if (hdr.substring(2,5).equals("xml")) {
            hasXmlHeader = true;
         }        
      } catch (IOException e) {
         System.out.println("Error: XmlPropertyIO.checkXmlHeader() - " + e.getMessage());
      }
    
      return hasXmlHeader; 
   }
   
   private String currentDate() {
       		
      // Two-digit year, then month, day, hours, minutes and seconds, for example 240315134501.
      SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
      return sdf.format(new java.util.Date());
   }    

   /** 
    * Generates document content of XML File. An implicit object when adding an node to 
    * an element is a content
    */
   private Document buildDocument() {
      
      //Define root node
      Element rootElement = new Element(rootName);

      //Define document, using rootElement as its root element
      Document document = new Document(rootElement);

      // initiate XML Header Record
      if (includeHeader) {
         // Version and SaveDate are root attributes, and the Header element stays empty; with
         // includeHeader false only Body is written.
         rootElement.setAttribute(new Attribute("Version", version));
         rootElement.setAttribute(new Attribute("SaveDate", currentDate())); 
         Element header = new Element("Header");
         rootElement.addContent(header);
      }

      Element body = new Element("Body");
      rootElement.addContent(body);
      
      // Subclasses fill Body after it is attached, so the element is already part of the document.
      writeBody( body );   
      
      return document;
   }   
}

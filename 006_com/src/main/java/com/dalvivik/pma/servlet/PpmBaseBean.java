package com.dalvivik.pma.servlet;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.Socket;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * This class has all the methods to communicate with the PPM.
 */
public class PpmBaseBean {

    /**
     * Defaults to the local host; the servlets set only the port, so they always use this address.
     */
    protected String ppmAddr = "127.0.0.1"; // IP address of PPM (default is
                                            // local host)

    protected int ppmPort = 8081; // Port PPM is listening on (8081)

    /**
     * Base for the PPM request beans: a subclass builds a request document and passes it to
     * getXmlData.
     */
    protected Socket skt; // Socket to the PPM

    protected DataInputStream in; // Input stream from PPM

    protected PrintWriter out; // Output stream to the PPM

    private Document doc;

    /**
     * No argument constructor
     */
    PpmBaseBean() {
    }

    /**
     * Set the IP address of the PPM
     * 
     * @param ipAddr
     */
    public void setPpmAddr(String ipAddr) {
        ppmAddr = ipAddr;
    }

    /**
     * Set the port of the PPM
     * 
     * @param prtPort
     */
    public void setPpmPort(int prtPort) {
        ppmPort = prtPort;
    }

    /**
     * Write the XML request document to file1
     */
    private void writeXmlFile() {
        try {
            // The path is relative to the working directory and shared by every instance, so each
            // call overwrites it.
            FileOutputStream xmlFile = new FileOutputStream("file1");
            XMLOutputter outputter = new XMLOutputter();
            outputter.output(doc, xmlFile);
        } catch (IOException e1) {
            System.out.println("Write Error");
        }
    }

    /**
     * Send XML Request to the PPM
     */
    private void sendXmlRequest() {
        String temp = "";
        try {
            String line = "";
            // The request is framed by a line holding only char 2 before it and a line holding
            // only char 6 after it.
            temp = temp + (char) 2;
            out.println(temp);

            // Send XML Request
            temp = "";
            BufferedReader in1 = new BufferedReader(new FileReader("file1"));
            while (line != null) {
                line = in1.readLine();
                if (line == null)
                    break;

                out.println(line);
            }
            in1.close();
        } catch (Exception e) {
            System.out.println("Send XML Error");
        }

        // The trailer is sent even if copying the file failed, so the PPM still sees the end of
        // the request.
        temp = temp + (char) 6;
        out.println(temp);
    }

    /**
     * Receive XML data from PPM and parse it
     */
    private Document receiveXmlData() {
        StringBuffer xmlInput = new StringBuffer();
        char c = 0;
        // Read XML document back until the char 6 terminator
        try {
            // Each readChar consumes two bytes. If the stream ends before char 6 arrives, whatever
            // was read is still parsed.
            while ((c = in.readChar()) != (char) 6) {
                xmlInput.append(c);
            }
        } catch (Exception e) {
            System.out.println("error");
        }
        try {
            // Write the document to file1
            FileOutputStream xmlFile = new FileOutputStream("file1");
            for (int i = 0; i < xmlInput.length(); i++) {
                // Each char is written as its low eight bits only, one byte per char.
                xmlFile.write(xmlInput.charAt(i));
            }

            // Close the file.
            xmlFile.close();
            File f1 = new File("file1");

            // Create a SAXBuilder
            SAXBuilder builder = new SAXBuilder();
            // Every external entity or DTD the response names resolves to empty input, so nothing
            // is fetched while parsing.
            builder.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId,
                        String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });

            // If parsing fails, doc still holds the request set in getXmlData, and that request is
            // what gets returned.
            doc = builder.build(f1);

            // Delete the Temporary File
            f1.delete();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return doc;
    }

    public Document getXmlData(Document d) {

        // The lock is on the class, so all beans and subclasses take turns. They share "file1" and
        // would overwrite each other's data.
        synchronized (PpmBaseBean.class) {
            doc = d;
            // If the PPM cannot be reached, the caller gets its own request document back
            // unchanged.
            if (openPort()) {
                writeXmlFile();
                sendXmlRequest();
                d = receiveXmlData();
                closePort();
            }
        }
        return d;
    }

    /**
     * Open the port on host and port number specified.
     * 
     * @return true if succesful. False if not
     */
    protected boolean openPort() {
        boolean rc = true;

        try {
            skt = new Socket(ppmAddr, ppmPort);
            in = new DataInputStream(skt.getInputStream());
            // Autoflush sends each println at once; the request goes out line by line.
            out = new PrintWriter(skt.getOutputStream(), true);
        } catch (IOException e) {
            rc = false;
        }
        return rc;
    }

    /**
     * Close the port
     * 
     * @return always true
     */
    protected boolean closePort() {
        boolean rc = true;

        try {
            // Closing the socket also closes in and out. Errors are ignored and true is always
            // returned.
            skt.close();
        } catch (IOException e) {
        }
        return rc;
    }
}

/*
 * Sends an XML request document to a PPM server over a TCP socket and parses the XML reply back
 * into the same doc and root fields. A subclass calls buildDOM, which creates a ppmXML root and
 * calls addDomContent to fill in the request. It then calls getXmlData, which opens the socket if
 * needed, writes the framed request and blocks until the framed reply arrives. The socket is
 * closed afterwards unless keep-alive is set. Because the reply replaces doc and root, buildDOM
 * must run again before each new request.
 */
package com.dalvivik.pma.servlet;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Base class for the PPM xml data classes.
 * 
 */
public abstract class PpmBaseBean
{

    /** XML document for receiving data and requesting the same. */
    protected Document        doc;

    /** The root element in an XML document. */
    protected Element         root;

    /**
     * True while skt, in and out hold a connection; openPort reuses that connection instead of
     * reconnecting while this is set.
     */
    private boolean           portOpen  = false;
    /**
     * When true, getXmlData leaves the socket open after a reply so the next request reuses it.
     */
    private boolean           keepAlive = false;

    /**
     * Seconds readXML waits for each next reply character; zero or a negative value waits without
     * limit.
     */
    private int               timeout   = 15;

    /**
     * Server port and address are read only when openPort creates a new socket, so changing them
     * while a kept-alive connection is open has no effect until it is closed.
     */
    private int               ppmPort   = 8081;
    private String            ppmAddr   = "127.0.0.1";

    private Socket            skt;
    private BufferedReader    in;
    private PrintWriter       out;

    @SuppressWarnings("unused")
    private boolean           supportsUTF8 = true;

    public void setKeepAlive(boolean b)
    {
        keepAlive = b;
    }

    public void setTimeout(int seconds)
    {
        timeout = seconds;
    }

    public void setPpmAddr(String ppmAddr)
    {
        this.ppmAddr = ppmAddr;
    }

    public void setPpmPort(int ppmPort)
    {
        this.ppmPort = ppmPort;
    }

    /**
     * Writes doc between a 0x02 line and a 0x06 line; readXML treats 0x06 as the end of the reply
     * in the same way. With a null doc nothing is written.
     */
    private void sendXML()
    {
        TransformerFactory tFactory = TransformerFactory.newInstance();

        if (doc != null)
        {
            Transformer transformer;
            try
            {
                transformer = tFactory.newTransformer();
                DOMSource source = new DOMSource(doc);
                out.println((char) 0x02);
                StreamResult result = new StreamResult(out);

                transformer.transform(source, result);
                out.println("\n" + (char) 0x06);
            }
            catch (TransformerConfigurationException e)
            {
                e.printStackTrace();
            }
            catch (TransformerException e)
            {
                e.printStackTrace();
            }
            // Transform errors are only printed, so the flush still runs and whatever part was
            // written is sent.
            out.flush();
        }
    }

    private void readXML()
    {
        StringBuffer retstr = new StringBuffer(1024);
        int tempChar = '*';

        try
        {

            do
            {
                // The deadline is recomputed for every character, so with the default 15 seconds a
                // reply fails only if one gap between characters exceeds about 15000 ms, not if
                // the whole reply takes longer.
                long deadline = System.currentTimeMillis() + timeout * 1000L;
                while (in.ready() == false)
                { // loop until we receive reply from server or time runs out
                    if (timeout > 0 && System.currentTimeMillis() > deadline)
                    {
                        throw new IOException("read timed out");
                    }
                    Thread.sleep(10); // sleep 10 milliseconds to allow I/O
                    // to complete
                }

                tempChar = in.read();
                if (tempChar == -1)
                {
                    throw new IOException("connection closed");
                }
                if (tempChar == (char) 0x06)
                {
                    break;
                }
                // Null characters are dropped; every other character before the 0x06 marker goes
                // into the buffer.
                if (tempChar != (char) 0x00)
                {
                    retstr.append((char) tempChar);
                }
            }
            while (true);

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            // Do not resolve external entities in the reply.
            try
            {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            }
            catch (ParserConfigurationException pce)
            {
                // parser does not support these features
            }
            DocumentBuilder builder = factory.newDocumentBuilder();

            // The collected text is encoded as UTF-8 bytes for the parser, matching the UTF-8
            // reader it came from.
            doc = builder.parse(new ByteArrayInputStream(retstr.toString().getBytes("UTF-8")));
            root = doc.getDocumentElement();

        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("BaseBean: readXML error " + e);
            System.out.println("Buffer data = " + retstr);
            System.out.println("Last char = " + String.valueOf(tempChar));
            // Any timeout, closed connection or parse error clears doc and root, which getXmlData
            // reports as failure.
            doc = null;
            root = null;
        }
    }

    /**
     * Returns true only when the connection opened and a reply parsed; doc must already hold the
     * request, since the reply overwrites it.
     */
    protected boolean getXmlData()
    {

        boolean succes = true;

        if (openPort() == true)
        {
            sendXML();
            readXML();
            if (doc == null)
            {
                succes = false;
            }
            if (!keepAlive)
            {
                closePort();
            }
        }
        else
        {
            succes = false;
        }
        return succes;
    }

    /*
     * Build a new request document with a "ppmXML" root and let the subclass
     * add its content.
     */

    protected void buildDOM()
    {

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try
        {
            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.newDocument();
            root = doc.createElement("ppmXML");
            doc.appendChild(root);
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
        addDomContent();
    }

    /**
     * Add Content to the DOM
     */

    protected abstract void addDomContent();

    /*
     * Search and return the last occurrence of a specified node within an
     * element.
     */

    protected Element getChild(Element element, String tagName)
    {

        // getElementsByTagName lists matching descendants at any depth in document order, so the
        // loop ends holding the last match; the result is null when there is none.
        Element child = null;
        NodeList children = element.getElementsByTagName(tagName);
        for (int i = 0; i < children.getLength(); ++i)
        {
            if (children.item(i).getNodeName().equals(tagName))
            {
                child = (Element) children.item(i);
            }
        }
        return child;
    }

    /**
     * Open Port to Server
     */

    private boolean openPort()
    {

        // An already open connection is returned as is, without checking that the server still
        // holds it.
        if (portOpen == false)
        {
            try
            {
                skt = new Socket(ppmAddr, ppmPort);
                in = new BufferedReader(new InputStreamReader(skt.getInputStream(), "UTF-8"));

                // Open output stream using Printwriter.
                OutputStreamWriter osw = new OutputStreamWriter(skt.getOutputStream(), "UTF-8");
                // Auto-flush is on, so each println in sendXML is pushed to the socket.
                out = new PrintWriter(osw, true);
                portOpen = true;
            }
            catch (IOException ioe)
            {
                System.out.println(ioe);
                return false;
            }
        }
        return portOpen;
    }

    /**
     * Close the port
     */

    private boolean closePort()
    {

        try
        {
            skt.close();
            // Clearing the flag makes the next openPort create a fresh socket with the current
            // address and port.
            portOpen = false;
        }
        catch (IOException e)
        {
            // do nothing.
        }

        return true;
    }

}

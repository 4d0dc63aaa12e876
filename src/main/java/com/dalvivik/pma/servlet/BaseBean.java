package com.dalvivik.pma.servlet;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.Socket;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

//===============================================================================
// Class: BaseBean
//
// Description: This class has the basic functions that all PpmBeans have, this
//		class is a base class of the other Beans.
//===============================================================================
public abstract class BaseBean
{
   // internal resources
   private Socket socket;
   /**
    * Read one char at a time by readDocument; readChar consumes two bytes per char, so the reply
    * is taken as 16-bit big-endian units.
    */
   private DataInputStream input;
   private PrintWriter output;
   private boolean connected = false;
   /**
    * When true, exchange leaves the socket open so the next exchange reuses it instead of
    * reconnecting.
    */
   private boolean persistent = false;

   /**
    * Stored by setTimeout; readDocument gives up when no data arrives for this many seconds. A
    * value of zero or less lets reads wait indefinitely.
    */
   private int timeout = 15;
   private int port = 8081;
   private String host = "127.0.0.1";

   // resources available to derived classes
   protected Document document;
   protected Element rootElement;

   //===========================================================================
   // Description: Sets whether the connection stays open after an exchange.
   //============================================================================
   public void setPersistent(boolean isPersistent)
   {
      persistent = isPersistent;
   }

   //===========================================================================
   // Description: Sets the timeout value.
   //============================================================================
   public void setTimeout(int seconds)
   {
      timeout = seconds;
   }

   //===========================================================================
   // Description: Sets the host name for the connection.
   //
   // Parameters: str := hostname
   //============================================================================
   public void setHost(String str)
   {
      host = str;
   }

//===========================================================================
// Description: Sets the port number for the connection.
//
// Parameters: wval := port number
//============================================================================
   public void setPort(int wval)
   {
      port = wval;
   }

   //===========================================================================
   // Description: Serialize the document into a String object that represent the
   //		the serialized XML representation.
   //
   // Parameters: none
   //
   // Return: The serialized document in a String object.
   //============================================================================
   private String serializeDocument()
   {
      // Any IOException leaves the result as an empty string, which is then still sent as the
      // request body.
      ByteArrayOutputStream buffer;
      XMLOutputter outputter;
      String xmlText = "";

      try
      {
         outputter = new XMLOutputter("", false, "UTF-8");
         buffer = new ByteArrayOutputStream();

         outputter.output(document, buffer);
         // Bytes are decoded with the platform default charset even though the outputter encodes
         // them as UTF-8, so non-ASCII text can change if the two differ.
         xmlText = new String(buffer.toByteArray());
      }
      catch (IOException e)
      {
         System.out.println("Write Error");
      }

      return xmlText;
   }

   //===========================================================================
   // Description: Send XML request to the remote PPM.
   //
   // Parameters: req := String object that contains the request to be sent to
   //		the remote host.
   //
   // Return: Method has no return value.
   //============================================================================
   private void sendMessage(String req)
   {
      StringBuffer rw;

      // build string buffer with notation scheme as required by PPM
      rw = new StringBuffer();
      // Frame layout is char 2, newline, the XML, newline, char 6; readDocument stops on the same
      // char 6 terminator.
      rw.append((char) 2).append("\n");

      rw.append(req).append("\n");

      rw.append((char) 6);

      // The writer flushes automatically on println, so the frame leaves at once; println also
      // appends a line separator after the char 6.
      output.println(rw.toString());
   }

   //===========================================================================
   // Description: Reads the remote document.
   //
   // Parameters:
   //
   // Return:
   //============================================================================
   private void readDocument()
   {
      SAXBuilder builder;

      StringBuffer xmlText = new StringBuffer(1024);
      char ch = '*';

      try
      {

         long deadline = System.currentTimeMillis() + timeout * 1000L;
         do
         {
            // Polls every 10 ms instead of blocking; if no data arrives for timeout seconds
            // before char 6, the read is abandoned.
            if (input.available() != 0)
            {
               ch = input.readChar();
               deadline = System.currentTimeMillis() + timeout * 1000L;
               if (ch != (char) 6)
               {
                  xmlText.append(ch);
               }
               else
               {
                  // The terminator itself is dropped so the buffer holds only the document text.
                  break;
               }
            }
            else
            {
               if (timeout > 0 && System.currentTimeMillis() > deadline)
               {
                  throw new IOException("read timed out");
               }
               Thread.sleep(10);
            }
         } while (true);

         // from the string build the document
         builder = new SAXBuilder();
         // Lets the parser accept Java encoding names in the XML declaration.
         builder.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
         // do not resolve external entities in the received document
         builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
         builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         // build a jdom document with the string
         document = builder.build(new StringReader(xmlText.toString()));
         // get the root element from the document
         rootElement = document.getRootElement();

      }
      catch (Exception e)
      {
         System.out.println("BaseBean: readXML error " + e);
         System.out.println("Buffer data = " + xmlText);
         System.out.println("Last char = " + String.valueOf(ch));

         // Both fields are nulled on any read or parse failure; exchange uses the null document as
         // its failure signal.
         document = null;
         rootElement = null;
      }
   }

   //===========================================================================
   // Description: Sends the serialized request document to remote host and
   //		gets the serialized responds document.
   //
   // Parameters:
   //
   // Return: Returns true or false depending on whether the operation was
   //	     successful or not.
   //============================================================================
   protected boolean exchange()
   {
      // Returns false on connect failure or an unparseable reply; after a failure document and
      // rootElement are null, so callers that then read rootElement get an exception.
      boolean success = true;

      if (connect())
      {
         // serialize the internal xml document
         String xmlText = serializeDocument();

         // send the request document to the remote process
         sendMessage(xmlText);

         //now read answer document
         readDocument();

         // The request document is replaced by the reply in readDocument, so after this point
         // document and rootElement describe the response.
         if (document == null)
         {
            success = false;
         }

         if (!persistent)
         {
            disconnect();
         }
      }
      else
      {
         // can't connect to remote host
         success = false;
      }

      return success;
   }

   //===========================================================================
   // Description: Create a new document and a root node.
   //
   // Parameters:
   //
   // Return: Method has no return value.
   //============================================================================
   protected void newDocument()
   {
      // Every request is wrapped in a ppmXML root; buildRequest runs last so subclasses can add
      // children to rootElement.
      document = new Document(new Element("ppmXML"));
      try
      {
         rootElement = document.getRootElement();
      }
      catch (Exception e)
      {
         System.out.println(e);
      }
      buildRequest();
   }

   //===========================================================================
   // Description: Derived class is responsible for adding the actual item to the
   // 		document.
   //
   // Parameters:
   //
   // Return: Method has no return value.
   //============================================================================
   protected abstract void buildRequest();

   //===========================================================================
   // Description: Connects to the remote host.
   //
   // Parameters:
   //
   // Return: Returns true or false depending if the method was able to be
   //	 connected to the remote host.
   //============================================================================
   private boolean connect()
   {
      BufferedInputStream bufferedInput;

      // An open connection is reused as is; no check is made that the peer is still there.
      if (!connected)
         try
         {
            socket = new Socket(host, port);

            bufferedInput = new BufferedInputStream(socket.getInputStream());
            input = new DataInputStream(bufferedInput);
            output = new PrintWriter(socket.getOutputStream(), true);
            connected = true;
         }
         catch (IOException e)
         {
            System.out.println(e);
            return (false);
         }
      return (connected);
   }

   //===========================================================================
   // Description: Disconnects from the remote host.
   //
   // Parameters:
   //
   // Return: Returns true or false depending if the method was able to be
   //	disconnected from the remote host.
   //============================================================================
   private boolean disconnect()
   {
      try
      {
         // Clears connected only if close succeeds; the return value is always true.
         socket.close();
         connected = false;
      }
      catch (IOException e)
      {
      }
      return (true);
   }

}

package com.dalvivik.pma.components;

import com.dalvivik.pma.products.ProductFrame;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Base64;

import javax.swing.JOptionPane;

/**
 * An object of this class represents a simple SMTP mail agent. It
 * establishes a connection to a SMTP mail relay server. Once the
 * connection has been successfully established mail messages can be
 * sent.
 *
 */
public class SmtpAgent {
  
  String server = "";
  String from   = "";
  String to     = "";
  String subject= "";
  String text   = "";

  private Socket connection;
  private DataOutputStream outStream;
  private BufferedReader inStream;

  public SmtpAgent() {
  }
  
  /**
   * The constructor establishes a connection to the SMTP server
   * @param  String, name or ip address of the SMTP mail relay server
   * @param  int,    port number of the SMTP mail relay server
   * @param  String, return address 
   * @param  String, target address
   * @param  String, subject line 
   * @param  String, text message
   */
  public SmtpAgent(String server, int port, String from, String to, String subject, String text) {
    // save parameter values
    setSmtpServer(server);
    setFrom(from);
    setTo(to);
    setSubject(subject);
    setText(text);

    // open connection
    try {
      connection = new Socket(server, port);
      inStream = new BufferedReader(new InputStreamReader(connection.getInputStream()));
      outStream = new DataOutputStream(connection.getOutputStream());
      // The server must greet with 220 before any command is sent.
      if (!checkResponse("220"))
        throw new Exception("Could not open connection on " + server + ":" + port);
    } catch (Exception e) {
      System.out.println("Email Failed" + e.getMessage());
    }
  }

  
  /**
   * setSmtpServer changes the name of the smtp server.
   * Side effect: none.
   * @param String of server name
   */
  public void setSmtpServer(String server) {
    this.server = server;
  }

  /**
   * setFrom changes the 'from' email address
   * Side effect: none.
   * @param String of 'from' name
   */
  public void setFrom(String from) {
    this.from = from;
  }

  /**
   * setTo changes the target email address(es)
   * Side effect: none.
   * @param String of target email address(es)
   */
  public void setTo(String to) {
    this.to = to;
  }

  /**
   * setSubject changes the subject
   * Side effect: none.
   * @param String of new subject
   */
  public void setSubject(String subject) {
    this.subject = subject;
  }

  /**
   * setText changes the body text of the message
   * Side effect: none.
   * @param String of text message
   */
  public void setText(String text) {
    this.text = text;
  }
  
  /**
   * Sends the actual email.
   * @param isUTF8 if true, the subject and text are sent UTF-8 encoded.
   * @throws Exception if send fails.
   */
  public void send(boolean isUTF8) throws Exception {

 	 String tempStr = "";
 	 byte[] tempBytes = null;
 	 
     // Shows an error dialog and returns without throwing when no connection was made.
     if (outStream == null) {
         JOptionPane.showMessageDialog(null, ProductFrame.resources.getMessage("wrongESA"), 
                                       ProductFrame.resources.getTitle("emailError"), 
                                       JOptionPane.ERROR_MESSAGE);
         return;
     }

    try {
      if (from == null) 
        throw new Exception("SEND: failed because from is null");
      if (to == null)
        throw new Exception("SEND: failed because to is null");
      if (subject == null)
        throw new Exception("SEND: failed because subject is null");
      if (text == null)
        throw new Exception("SEND: failed because text is null");

      // HELO
      outStream.writeBytes("HELO " + InetAddress.getLocalHost().getHostName() + "\r\n");
      outStream.flush();
      // The result of the HELO reply is not checked. Only the later commands are.
      checkResponse("250");

      // MAIL FROM
      outStream.writeBytes("MAIL FROM: <" + stripLineBreaks(from) + ">\r\n");
      outStream.flush();
      if (!checkResponse("250")) {
        shutDown();
        throw new Exception("MAIL FROM: failed, closing connection.");
      }
      
      // RCPT TO
      outStream.writeBytes("RCPT TO: <" + stripLineBreaks(to) + ">\r\n");
      outStream.flush();
      if (!checkResponse("250")) {
        shutDown();
        throw new Exception("RCPT TO: failed, closing connection.");
      }

      // DATA
      outStream.writeBytes("DATA" + "\r\n");
      outStream.flush();
      if (!checkResponse("354")) {
        shutDown();
        throw new Exception("DATA: failed, closing connection.");
      }
      // The header values have their line breaks stripped, so they cannot add extra header lines.
      outStream.writeBytes("To:      " + stripLineBreaks(to) + "\r\n");
      outStream.writeBytes("From:    " + stripLineBreaks(from) + "\r\n");
      
      if (isUTF8) {
          outStream.writeBytes("MIME-Version: 1.0\r\n");
          outStream.writeBytes("Content-Type: text/plain; charset=UTF-8\r\n");
          outStream.writeBytes("Content-Transfer-Encoding: 8bit\r\n");
          tempStr = "Subject: =?UTF-8?B?"
              + Base64.getEncoder().encodeToString(stripLineBreaks(subject).getBytes("UTF-8")) + "?=\r\n";
          // The subject is sent as a MIME encoded word and the body as UTF-8 with a charset header.
          tempBytes = tempStr.getBytes("UTF-8");
          outStream.write(tempBytes);
          // This blank line separates the headers from the body.
          outStream.writeBytes("\r\n");
      } else {
          outStream.writeBytes("Subject: " + stripLineBreaks(subject) + "\r\n");
          outStream.writeBytes("\r\n");
      }
      
      if (isUTF8) {
          tempStr = dotStuff(text) + "\r\n";
          tempBytes = tempStr.getBytes("UTF-8");
          outStream.write(tempBytes);
          // The lone "." line ends DATA. dotStuff makes sure no line of the body can match it
          // first.
          outStream.writeBytes(".\r\n"); 
      } else {
          outStream.writeBytes(dotStuff(text) + "\r\n");
          outStream.writeBytes(".\r\n"); 
      }
      
      outStream.flush(); 
      if (!checkResponse("250")) {
        shutDown();
        throw new Exception("DATA: failed, closing connection.");
      }
      quit();
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Removes line breaks so a value cannot start a new SMTP command or header.
   */
  private static String stripLineBreaks(String value) {
    return value.replace("\r", "").replace("\n", "");
  }

  /**
   * Doubles a leading dot on every line so the body cannot end the DATA section early.
   */
  private static String dotStuff(String value) {
    String stuffed = value.replace("\n.", "\n..");
    // The first line has no "\n" before it, so a leading dot there is doubled separately. For
    // example ".a\n.b" becomes "..a\n..b".
    return stuffed.startsWith(".") ? "." + stuffed : stuffed;
  }

  /**
   * quit will quit the current SMTP session
   * Side effect: none.
   */
  private void quit() throws Exception {
    try {
      // The QUIT reply is never read, and the socket is left open after this.
      outStream.writeBytes("QUIT\n");
    } catch (Exception e) {
      throw new Exception(e.getMessage());
    }
  }

  /**
   * shutdown closes the mail session
   * Side effect: none.
   */
  private void shutDown() throws Exception {
    try {
      connection.close();
    } catch (IOException e) {
      throw new Exception(e.getMessage());
    }
  }

  /**
   * checkResponse checks the response of the server
   * when successful it returns true, if not it returns false
   * Side effect: none.
   * @param String of expected message
   * @return true if the server response starts with the expected code
   */
  private boolean checkResponse(String returnCode) throws Exception {
    String response = null;

    try {
      response = inStream.readLine();
      while (response.length() > 3 && response.charAt(3) == '-') {
        response = inStream.readLine();
      }
      // A closed connection makes readLine return null, which throws a NullPointerException here,
      // and that is not wrapped like an IOException.
      if (!response.startsWith(returnCode)) {
        return false;
      }
    } catch (IOException e) {
      throw new Exception(e.getMessage());
    }
    return true;
  }
}

package com.dalvivik.pma.components;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;

import javax.swing.JOptionPane;

public class SmtpMailer
{
    String server = "";
    String from = "";
    String to = "";
    String subject = "";
    String body = "";

    private Socket socket;
    private DataOutputStream out;
    private BufferedReader reader;

    public SmtpMailer() {
    }
    public SmtpMailer(String server, int port, String from, String to, String subject, String body) {
        setServer (server);
        setFrom (from);
        setTo (to);
        setSubject (subject);
        setBody (body);
        try {
            // Connection failures are only printed, leaving out null; send() checks for that and
            // shows an error dialog instead of throwing.
            this.socket = new Socket(server, port);
            this.reader = new BufferedReader(
            new InputStreamReader(this.socket.getInputStream()));
            out = new DataOutputStream(this.socket.getOutputStream());

            if (!expectReply("220")) {
                throw new Exception("Could not open connection on " + server + ":" + port);
            }

        } catch (Exception ex) {
            System.out.println ( "Email Failed" + ex.getMessage());
        }
    }

    public void setServer (String server) {
        this.server = server;
    }
    
    public void setFrom (String from) {
        this.from = from;
    }

    public void setTo (String to) {
        this.to = to;
    }

    public void setSubject (String subject) {
        this.subject = subject;
    }

    public void setBody (String body) {
        this.body = body;
    }

    public void send() throws Exception {
        if (out == null) {
            JOptionPane.showMessageDialog(null, "Wrong Email Server address", "Email Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        try {

            if (from == null) {
                throw new Exception("SEND: failed because from is null");
            }

            if (to == null) {
                throw new Exception("SEND: failed because to is null");
            }

            if (subject == null) {
                throw new Exception("SEND: failed because subject is null");
            }

            if (body == null) {
                throw new Exception("SEND: failed because text is null");
            }

            // prepare smtp "HELO", send it, and wait for response
            // (note that each line must be followed by CRLF)
            out.writeBytes("HELO " + InetAddress.getLocalHost().getHostName() + "\r\n");
            out.flush();

            // The HELO reply is read but not checked, unlike the later steps.
            expectReply("250");

            // prepare smtp "MAIL FROM", send it, and wait for response
            out.writeBytes("MAIL FROM: <" + singleLine(from) + ">\r\n");
            out.flush();

            if (!expectReply("250")) {
                closeSocket();
                throw new Exception("MAIL FROM: failed, closing connection.");
            }

            // prepare smtp "RCPT", send it, and wait for response
            out.writeBytes("RCPT TO: <" + singleLine(to) + ">\r\n");
            out.flush();

            if (!expectReply("250")) {
                closeSocket();
                throw new Exception("RCPT TO: failed, closing connection.");
            }

            // prepare smtp "DATA", send it, and wait for response
            out.writeBytes("DATA\r\n");
            out.flush();

            if (!expectReply("354")) {
                closeSocket();
                throw new Exception("DATA: failed, closing connection.");
            }

            // prepare smtp email content, send it and expect a reply
            // (note that each line must be followed by CRLF)
            out.writeBytes("To:      " + singleLine(to) + "\r\n");
            out.writeBytes("From:    " + singleLine(from) + "\r\n");
            out.writeBytes("Subject: " + singleLine(subject) + "\r\n");
            out.writeBytes("\r\n");
            // Body lines that begin with "." get an extra dot (dot-stuffing), so a line
            // holding only "." does not end the message early.
            out.writeBytes(body.replaceAll("(?m)^\\.", "..") + "\r\n");
            out.writeBytes(".\r\n"); // this "." indicates "end of message".
            out.flush();

            if (!expectReply("250")) {
                closeSocket();
                throw new Exception("DATA: failed, closing connection.");
            }

            quit();

        } catch (Exception ex) {
            throw ex;
        }
    }

    // Removes line breaks so a value cannot add SMTP commands or headers.
    private static String singleLine(String value) {
        return value.replace("\r", "").replace("\n", "");
    }

    private void quit() throws Exception {
        try {
            // send QUIT to close the session
            out.writeBytes("QUIT\n");
        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        }
    }

    private void closeSocket() throws Exception {
        try {
            socket.close();
        } catch (IOException ex) {
            throw new Exception(ex.getMessage());
        }
    }

    private boolean expectReply(String expectedCode) throws Exception {
        String reply = null;

        try {
            // read next reply
            reply = reader.readLine();
            // skip continuation lines ("code-text") of a multi-line reply
            while (reply != null && reply.length() > 3 && reply.charAt(3) == '-') {
                reply = reader.readLine();
            }
            // readLine returns null at end of stream, which makes startsWith throw a
            // NullPointerException that is not turned into false. All lines of a
            // multi-line reply are read and the last one is checked.
            if (!reply.startsWith(expectedCode)) {
                return false;
            }
        } catch (IOException ex) {
            throw new Exception(ex.getMessage());
        }
        return true;
    }

}

package com.dalvivik.pma.components;

import java.io.IOException;
import java.io.PrintStream;

import sun.net.smtp.SmtpClient;

/**
 * Simple SMTP utility.
 */
public class SmtpMessage {
    String server = "";
    String from = "";
    String to = "";
    String subject = "";
    String body = "";
    
    public SmtpMessage() {}

    public SmtpMessage(String newServer,
		       String newFrom,
		       String newTo,
		       String newSubject,
		       String newBody) {
	setServer(newServer);
	setFrom(newFrom);
	setTo(newTo);
	setSubject(newSubject);
	setBody(newBody);
    } // end SmtpMessage
    
    public void setServer(String newServer) {
	server = newServer;
    } // end setServer

    public void setFrom(String newFrom) {
	from = newFrom;
    } // end setFrom

    public void setTo(String newTo) { 
	to = newTo;
    } // end setTo

    public void setSubject(String newSubject) {
	subject = newSubject;
    } // end setSubject

    public void setBody(String newBody) {
        body = newBody;
    } // end setBody

    /**
     * Uses the JDK-internal sun.net.smtp client, which may not be present on every runtime.
     */
    public void send() throws IOException {
	SmtpClient client = new SmtpClient(server);
	client.from(from);
	client.to(to);
	
	// Create the output stream for the message.
	PrintStream msg = client.startMessage();

	// Print the headers.
	msg.println("From: " + from);
	// Only single From, To and Subject headers are written; any newline in these values ends up
	// inside the header block.
	msg.println("To: " + to);
	msg.println("Subject: " + subject);
	msg.println();
		
	// Now, print the body of the message and send the message.
	msg.print(body);
	msg.flush();
		
	// Closing the message stream completes the DATA phase; closeServer then ends the SMTP session.
	msg.close();
	client.closeServer();
    } // end send    
}
// end SmtpMessage

/*
 * Collects message text for one email recipient and sends it over SMTP, and stores a list of such
 * recipients as XML. Calls to addMsg build up the body, and sendMail delivers it to the address
 * kept in the "address" column entry, which init adds. So init has to run before sendMail. The
 * static saveXml writes one recipient element per vector entry under a single container element,
 * and readXml rebuilds each entry by calling init and then readAttributes.
 */
package com.dalvivik.pma.components;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.jdom.Element;

/**
 * This controls the Email number table in the StatusNotificationDlg
 * 
 *
 */
public class EmailNotification extends Notification
{
	public static final String TAG_RECIPIENTS = "email_recipients";
	public static final String TAG_RECIPIENT = "email_recipient";

	/**
	 * Text added by addMsg piles up here until sendMail delivers and clears it.
	 */
	String message = "";
	Vector dataVector = new Vector();
    int emailVectorLength = 0;


	public EmailNotification() 
	{
	}

	public void init()
	{
		// sendMail reads this "address" entry for the recipient, so without init its lookup finds
		// no entry.
		notificationTable.put("address", ColumnInfo.getUseLabel("emailAddress", 120, null, "none")); 
		super.init();
	}

	void	addMsg(String msg)
	{
		// Empty strings are skipped; others are joined with no separator, so "a" then "b" gives
		// "ab".
		if (msg.length() != 0)
		{
			message +=	msg;
		}
	}

	// Sends the collected messages to the recipient address through SmtpAgent
	// and clears them.
	void	sendMail(String server,	
					 int port, 
					 String from,
					 String	subject, 
					 boolean isUTF8)
	{
		if (message.length() != 0)
		{
			String address = ((ColumnInfo)notificationTable.get("address")).value; 

			SmtpAgent smtpAgent = new SmtpAgent(server,	
									  port,
					  				  from, 
								 	  address, 
								 	  subject, 
								 	  message);
		    // The body is cleared before the send is tried, so a send that throws loses its text
		    // instead of keeping it for the next call.
		    message = "";
			try
			{
				smtpAgent.send(isUTF8);
			}
			catch	(Exception e)
			{
				System.out.println("EmailNotification:" + e);
			}
		}
	}

	// load and save XML methods //////////////////////////////////////////
    public static void saveXml(Element base, Vector vector)
    {
		// The container element is written even for an empty vector.
		Element				ele = new Element(TAG_RECIPIENTS);
		base.addContent(ele);
        Enumeration			e = vector.elements();
        EmailNotification	emailRecipient;
        Element				ele2;

        while(e.hasMoreElements())
        {
            emailRecipient = (EmailNotification)e.nextElement();
            ele2 = new Element(TAG_RECIPIENT);
            ele.addContent(ele2);
			emailRecipient.writeAttributes(ele2);
        }
    }

    public static void readXml(Element base, Vector vector)
    {
    	if ((base == null) || (vector == null))
    	{
			return;
    	}

		Element emailElement = base.getChild(TAG_RECIPIENTS);
		if (emailElement == null)
			return;
	
        List list = emailElement.getChildren(TAG_RECIPIENT);
        Element email_recipient;
        EmailNotification email;

        for (int i = 0; i < list.size(); i++)
        {
            email_recipient = (Element)list.get(i);
			email = new EmailNotification();
			// init runs first so the "address" entry exists before readAttributes fills in values.
			email.init();
            email.readAttributes(email_recipient);
            vector.addElement(email);
       }
    }
	// load and save XML methods //////////////////////////////////////////

}

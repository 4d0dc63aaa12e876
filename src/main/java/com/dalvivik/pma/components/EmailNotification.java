/*
 * Keeps one email recipient's alert settings in notificationTable, under the fixed keys "address",
 * "type", "first", "last" and "comment", plus one key per alert column title. The alert columns
 * are the titles from index 4 up to, but not including, the last "Comment" column. Which title
 * list is used, and so which alert keys exist, depends on the POWERCART_OPTION system property.
 * Text built up with addMsg is sent by sendMail and then cleared. saveXml and readXml map a vector
 * of recipients to and from "email_recipient" elements.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.util.PpmUtils;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Element;

public class EmailNotification extends Notification
{

	/**
	 * The full list is used only when POWERCART_OPTION is "true". It has 19 columns, so indexes 4
	 * to 17 give 14 alert columns, including "Power Cart".
	 */
	static final public String[] columnNames = new String[] { "Email Address", "Device", "First", "Last", "Offline",
			"Warning", "Media Input", "Media Output", "Media Path", "Marker", "Cutter", "Barcode", "RFID", "Scanner",
			"Label", "Intervention Needed", "Consumables", "Power Cart", "Comment" };

	static final int[] columnWidths = new int[] { 120, // Email Address
			50, // Device
			50, // First
			50, // Last
			50, // offline
			50, // warning
			100, // media input
			100, // media output
			100, // media path
			50, // Marker
			50, // cutter
			50, // Barcode
			50, // RFID
			50, // Scanner
			50, // Label
			140, // intervention needed
			100, // consumables
			100, // Power Cart
			75 }; // Comment

	/**
	 * The same as columnNames but without "Power Cart". With 18 titles, indexes 4 to 16 give 13
	 * alert columns, ending at "Consumables".
	 */
	static final public String[] columnNamesSubset = new String[] { "Email Address", "Device", "First", "Last",
			"Offline", "Warning", "Media Input", "Media Output", "Media Path", "Marker", "Cutter", "Barcode", "RFID",
			"Scanner", "Label", "Intervention Needed", "Consumables", "Comment" };

	static final int[] columnWidthsSubset = new int[] { 120, // Email Address
			50, // Device
			50, // First
			50, // Last
			50, // offline
			50, // warning
			100, // media input
			100, // media output
			100, // media path
			50, // Marker
			50, // cutter
			50, // Barcode
			50, // RFID
			50, // Scanner
			50, // Label
			140, // intervention needed
			100, // consumables
			75 }; // Comment

	String message = "";

	Vector dataVector = new Vector();

	int emailVectorLength = 0;

	/**
	 * Sets empty defaults and the type "Folder: root", then sets every alert title to "enable". It
	 * uses whichever title list getColumnNames returns at the time of the call.
	 */
	public void init()
	{
		notificationTable.put("address", "");
		notificationTable.put("type", "Folder: root");
		notificationTable.put("first", "");
		notificationTable.put("last", "");
		notificationTable.put("comment", "");
		String columnTitles[] = getColumnNames();
		for (int i = 4; i < columnTitles.length - 1; i++)
		{
			notificationTable.put(columnTitles[i], "enable");
		}
	}

	public String[] getColumnNames()
	{
		// The property is read on every call. If it changes between init, getValues and setValues,
		// the alert keys and vector positions no longer line up.
		String include = System.getProperty("POWERCART_OPTION", "false");
		if (include.equals("true"))
		{
			return columnNames;
		} else
		{
			return columnNamesSubset;
		}
	}

	public int[] getColumnWidths()
	{
		String include = System.getProperty("POWERCART_OPTION", "false");
		if (include.equals("true"))
		{
			return columnWidths;
		} else
		{
			return columnWidthsSubset;
		}
	}

	/**
	 * Returns one entry per column, in column order. Column 1 gets its device choices from
	 * addDeviceChoices, each alert column gets the pair enable/disable, and every other column
	 * gets null.
	 */
	public Vector getColumnChoices()
	{
		Vector vector = new Vector();
		int columns = this.getColumnWidths().length;
		for (int i = 0; i < columns; i++)
		{
			if (i == 1)
			{ // device
				addDeviceChoices(vector, false, true);
			} else if (i >= 4 && i < columns - 1)
			{
				vector.addElement(new String[] { "enable", "disable" });
			} else
			{
				vector.addElement(null);
			}
		}
		return vector;
	}

	/**
	 * The order matches the column titles: address, type, first, last, one value per alert title,
	 * then comment.
	 */
	public Vector getValues()
	{
		Vector vector = new Vector();
		vector.addElement((String) notificationTable.get("address"));
		vector.addElement((String) notificationTable.get("type"));
		vector.addElement((String) notificationTable.get("first"));
		vector.addElement((String) notificationTable.get("last"));
		String columnTitles[] = getColumnNames();
		for (int i = 4; i < columnTitles.length - 1; i++)
		{
			vector.addElement((String) notificationTable.get(columnTitles[i]));
		}
		vector.addElement((String) notificationTable.get("comment"));
		return vector;
	}

	/**
	 * The vector must follow the getValues order. Alert values are read at their column index, and
	 * the comment is always taken from the final element. First and last follow the same check as
	 * DiscoverPollJob: an empty value keeps the stored one, and an empty last with a stored first
	 * throws code 5.
	 */
	public void setValues(Vector vector) throws StatusJob.StatusJobException
	{
		notificationTable.put("address", (String) vector.elementAt(0));
		notificationTable.put("type", (String) vector.elementAt(1));

		String tempStr = "";
		tempStr = (String) vector.elementAt(2);
		if (tempStr.length() > 0)
		{
			checkAddress(tempStr, 1);
			notificationTable.put("first", tempStr);
		}
		tempStr = (String) vector.elementAt(3);
		if (tempStr.length() > 0)
		{
			checkAddress(tempStr, 1);
			notificationTable.put("last", tempStr);
		} else if (((String) notificationTable.get("first")).length() > 0)
		{
			throw new StatusJob.StatusJobException(5, tempStr);
		}

		String columnTitles[] = getColumnNames();
		for (int i = 4; i < columnTitles.length - 1; i++)
		{
			notificationTable.put(columnTitles[i], (String) vector.elementAt(i));
		}
		notificationTable.put("comment", (String) vector.elementAt(vector.size() - 1));
	}

	/**
	 * Messages are joined with no separator, and an empty msg is ignored. Both branches give the
	 * same result as plain concatenation.
	 */
	void addMsg(String msg)
	{
		if (msg.length() != 0)
		{
			if (message.length() == 0)
			{
				message = msg;
			} else
			{
				message += msg;
			}
		}
	}

	/**
	 * Does nothing while no message has built up. The message is cleared before send is called, so
	 * text from a failed send is lost, and the exception is only printed.
	 */
	void sendMail(String server, int port, String from, String subject, boolean isUTF8)
	{
		String address = new String();
		if (message.length() == 0)
		{
			return;
		} else
		{
			address = (String) notificationTable.get("address");
			SmtpAgent smtpAgent = new SmtpAgent(server, port, from, address, subject, message);
			message = "";
			try
			{
				smtpAgent.send(isUTF8);
			} catch (Exception e)
			{
				System.out.println("EmailNotification:" + e);
			}
		}
	}

	/**
	 * Unlike DiscoverPollJob, this always adds the "email_recipients" wrapper, even for an empty
	 * vector. A null first, last or comment is written as "none", and the alert enables are
	 * written by setAlerts.
	 */
	public static void saveXml(Element base, Vector vector)
	{
		Element emailRecipients = new Element("email_recipients");
		base.addContent(emailRecipients);
		for (Enumeration e = vector.elements(); e.hasMoreElements();)
		{
			EmailNotification emailRecipient = (EmailNotification) e.nextElement();
			Element emailRecipientElement = new Element("email_recipient");
			emailRecipients.addContent(emailRecipientElement);
			emailRecipientElement.setAttribute(
					new Attribute("address", (String) emailRecipient.notificationTable.get("address")));
			emailRecipientElement.setAttribute(new Attribute("type", (String) emailRecipient.notificationTable.get("type")));
			if ((String) emailRecipient.notificationTable.get("first") != null)
			{
				emailRecipientElement
						.setAttribute(new Attribute("first", (String) emailRecipient.notificationTable.get("first")));
			} else
			{
				emailRecipientElement
						.setAttribute(new Attribute("first", "none"));
			}
			if ((String) emailRecipient.notificationTable.get("last") != null)
			{
				emailRecipientElement
						.setAttribute(new Attribute("last", (String) emailRecipient.notificationTable.get("last")));
			} else
			{
				emailRecipientElement
						.setAttribute(new Attribute("last", "none"));
			}
			if ((String) emailRecipient.notificationTable.get("comment") != null)
			{
				emailRecipientElement
						.setAttribute(new Attribute("comment", (String) emailRecipient.notificationTable.get("comment")));
			} else
			{
				emailRecipientElement
						.setAttribute(new Attribute("comment", "none"));
			}
			setAlerts(emailRecipientElement, emailRecipient.notificationTable);
		}
	}

	/**
	 * init runs first, so any alert the element does not set stays "enable" before
	 * readAlertEnables applies the stored values. A missing attribute is read with "" as its
	 * fallback.
	 */
	public static void readXml(List list, Vector vector)
	{
		for (int i = 0; i < list.size(); i++)
		{
			Element email_recipient = (Element) list.get(i);

			EmailNotification email = new EmailNotification();
			email.init();
			email.notificationTable.put("address", PpmUtils.getStringAttribute(email_recipient, "address", ""));
			email.notificationTable.put("type", PpmUtils.getStringAttribute(email_recipient, "type", ""));
			email.notificationTable.put("first", PpmUtils.getStringAttribute(email_recipient, "first", ""));
			email.notificationTable.put("last", PpmUtils.getStringAttribute(email_recipient, "last", ""));
			email.notificationTable.put("comment", PpmUtils.getStringAttribute(email_recipient, "comment", ""));

			Notification.readAlertEnables(email_recipient, email);
			vector.addElement(email);
		}
	}
}

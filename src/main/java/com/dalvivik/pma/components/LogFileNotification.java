/*
 * Keeps one log-file notification's settings in the inherited notificationTable. It moves them to
 * and from a table row as a Vector ordered like getColumnNames(), and to and from JDOM XML. The
 * columns depend on the POWERCART_OPTION system property. Every column from index 5 up to the one
 * before the comment is an alert toggle keyed by its own title. setValues and readXml rebuild the
 * LogFile from the stored name and size, while addMsg buffers text that sendLog writes to it.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.util.PpmUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.jdom.Attribute;
import org.jdom.Element;

public class LogFileNotification extends Notification {
	/**
	 * Full titles, used when POWERCART_OPTION is "true": 20 entries with the comment last.
	 */
	static final String[] columnNames = { "Log File", "Size", "Device",
		"First", "Last",
		"Offline", "Warning",
		"Media Input", "Media Output", "Media Path",
		"Marker", "Cutter", "Barcode", "RFID", "Scanner",
		"Label", "Intervention Needed",
		"Consumables","Power Cart","Comment" };

	/**
	 * Widths pair with columnNames by index, so both arrays must keep the same length.
	 */
	static final int[] columnWidths = { 75, 50, 50, 50, 50,
		75, 75,
		100, 100, 100,
		50, 50, 50, 50, 50,
		50, 140, 100, 100, 75 };

	/**
	 * Same titles without "Power Cart" (19 entries), used when the option is not "true".
	 */
	static final String[] columnNamesSubset = { "Log File", "Size", "Device",
		"First", "Last",
		"Offline", "Warning",
		"Media Input", "Media Output", "Media Path",
		"Marker", "Cutter", "Barcode", "RFID", "Scanner",
		"Label", "Intervention Needed",
		"Consumables","Comment" };

	static final int[] columnWidthsSubset = { 75, 50, 50, 50, 50,
		75, 75,
		100, 100, 100,
		50, 50, 50, 50, 50,
		50, 140, 100, 75 };
		
	/**
	 * Text buffered by addMsg; it is cleared only after sendLog writes it.
	 */
	String message="";
	LogFile file =null;

	/**
	 * Creates the LogFile and caps its size; any exception is only printed, not passed on.
	 */
	void LogFileNotification(String filename,int filesize) {
		try {
			file =new LogFile(filename);
			file.setMaximumSize(filesize);
		}
		catch (Exception e) {
			System.out.println("Can not open log file" +filename+"  "+e);
		}
	}
	/**
	 * Defaults for a new entry; size 1000 is the smallest value setValues accepts.
	 */
	public void init() {
		notificationTable.put("name", "");
		notificationTable.put("size", new Integer(1000));
		notificationTable.put("type", "Folder: root");
		notificationTable.put("first", "");
		notificationTable.put("last", "");
		notificationTable.put("comment", "");

		String[] columnTitles = getColumnNames();
		// Alert columns run from index 5 to length-2 (Offline up to Power Cart, or up to
		// Consumables in the subset), and each starts as "enable".
		for (int i = 5; i < columnTitles.length - 1; i++)
			notificationTable.put(columnTitles[i], "enable");
		
	}

	public String[] getColumnNames() {
		// Only the exact string "true" selects the full set; an unset property or any other value,
		// such as "TRUE", gives the subset.
		if ( System.getProperty("POWERCART_OPTION", "false").equals("true") ) {
			return columnNames;
		} else {
			return columnNamesSubset;
		}
	}

	public int[] getColumnWidths() {
		if ( System.getProperty("POWERCART_OPTION", "false").equals("true") ) {
			return columnWidths;
		} else {
			return columnWidthsSubset;
		}
	}

	/**
	 * Builds one entry per column: index 2 gets device choices from addDeviceChoices, alert
	 * columns get the enable/disable pair, and all others get null.
	 */
	public Vector getColumnChoices() {
		Vector vector = new Vector();
		int i;

		int columns = getColumnWidths().length;
		for (i = 0; i < columns; i++) {
			if (i == 2) {
				// Device
				addDeviceChoices(vector, false, true);
			} else if (i >= 5 && i < columns - 1) {
				// alerts
				vector.addElement(new String[] { "enable", "disable" });
			} else {
				vector.addElement(null);
			}
		}
		return vector;
	}

	public Vector getValues() {
		Vector vector = new Vector();
		
		// An empty stored name is shown as "alerts.log"; the table itself keeps the empty string.
		if ( ((String) notificationTable.get("name")).length() > 0 )
			vector.addElement(notificationTable.get("name"));
		else
			vector.addElement("alerts.log");
		vector.addElement(String.valueOf(((Integer) notificationTable.get("size"))
						.intValue()));
		vector.addElement(notificationTable.get("type"));

		vector.addElement(notificationTable.get("first"));
		vector.addElement(notificationTable.get("last"));

		String[] columnTitles = getColumnNames();
		for (int i = 5; i < columnTitles.length - 1; i++)
			vector.addElement(notificationTable.get(columnTitles[i]));

		vector.addElement(notificationTable.get("comment"));
		return vector;
	}

	/**
	 * Reads a row in getValues order. An empty name or a bad size only shows an error dialog and
	 * keeps the old stored value; the rest of the row is still applied.
	 */
	public void setValues(Vector vector)
			throws StatusJob.StatusJobException {
		String tempStr = "";
		int size;
		String message="";
		
		if ( ((String)vector.elementAt(0)).length() > 0 )
			notificationTable.put("name",vector.elementAt(0));
		else 
		    message="Log file name missing.\n Please enter the name of the log file."   ;
		
		if ( message.length()>0){
				      JOptionPane.showMessageDialog(null,
				           message,
				          "File Name Error",
				          JOptionPane.ERROR_MESSAGE);
		      }
		
		
		message="";
		
		try {
		    // Example: "999" is rejected as under 1000, "abc" fails parsing and gets the same
		    // message, and "2048" is stored.
		    size = Integer.parseInt( (String)vector.elementAt( 1 ) );
		    
		    if (size <1000){
		      message="File size must be a minimum of 1K bytes.\nPlease re-enter the file size."   ;
		    }
		
		    else 
		    notificationTable.put("size", new Integer((String) vector.elementAt(1)));		    
		} catch ( NumberFormatException nfe ) {
			message="File size must be a minimum of 1K bytes.\nPlease re-enter the file size."   ;			
		}
		
	      if ( message.length()>0){
			      JOptionPane.showMessageDialog(null,
			           message,
			          "File Size Error",
			          JOptionPane.ERROR_MESSAGE);
	      }
			

		notificationTable.put("type",vector.elementAt(2));

		tempStr = "";
		tempStr = (String) vector.elementAt(3);
		// A blank first value leaves the stored one in place; a non-empty one goes through
		// checkAddress before being stored.
		if (tempStr.length() > 0) {
			checkAddress(tempStr, 1);
			notificationTable.put("first", tempStr);
		}
		tempStr = (String) vector.elementAt(4);
		// A blank last value throws code 5 only when a first value is stored, whether it was set
		// just above or earlier.
		if (tempStr.length() > 0) {
			checkAddress(tempStr, 1);
			notificationTable.put("last", tempStr);
		} else if (((String) notificationTable.get("first"))
				.length() > 0) {
			throw new StatusJob.StatusJobException( 5,
							tempStr);
		}

		String[] columnTitles = getColumnNames();
		// The vector must follow the current getColumnNames layout, since positions 5 to length-2
		// are matched to alert titles and the last element is taken as the comment.
		for (int i = 5; i < columnTitles.length - 1; i++)
			notificationTable.put(columnTitles[i], vector.elementAt(i));
		notificationTable.put("comment", vector.elementAt(vector
				.size() - 1));
		
		// Every call replaces the LogFile, using the name and size stored after the checks above.
		file = new LogFile(( (String) notificationTable.get("name") ) );
		file.setMaximumSize(((Integer) notificationTable.get("size")).intValue());
		

	}
	/**
	 * Appends with no separator and ignores empty input, so text builds up until sendLog runs.
	 */
	void addMsg(String msg) {
		if (msg.length() == 0)
			return;
		else
		{
			if (message.length()==0) 				
			    message=msg;
			else
				message = message + msg;
		}
			
		
	}
	
	/**
	 * Writes the whole buffer as one entry. If open or add throws an IOException, the buffer is
	 * kept, so the same text is tried again on the next call.
	 */
	void sendLog() {
		try {
			if (message.length()!=0){
				file.open();
				file.add(message);
				message="";	
			}

	  } catch (IOException ioe) {
	        // An error occurred - inform user.
		System.out.println("LogFileNotification error:" +ioe);
	  }
		
   }
	void clear() {
		file.clear();
	}
	/**
	 * Writes one logfile_recipient per entry of vector under a new logfile_recipients child of
	 * base; the vector must hold only LogFileNotification objects. Null first, last or comment
	 * values are written as "none", and setAlerts adds the alert settings.
	 */
	public static void saveXml(Element base, Vector vector) {

		Element recipientsElement = new Element("logfile_recipients");
		Element recipientElement;
		base.addContent(recipientsElement);

		Enumeration e = vector.elements();
		while (e.hasMoreElements()) {
			LogFileNotification logFileRecipient = (LogFileNotification)e.nextElement();
			recipientElement = new Element("logfile_recipient");
			recipientsElement.addContent(recipientElement);

			recipientElement.setAttribute(new Attribute("name", (String) logFileRecipient.notificationTable
							.get("name")));

			recipientElement.setAttribute(new Attribute("size", String
							.valueOf(((Integer) logFileRecipient.notificationTable
									.get("size")).intValue())));

			recipientElement.setAttribute(new Attribute("type", (String) logFileRecipient.notificationTable
							.get("type")));

			if ((String) logFileRecipient.notificationTable.get("first") != null)
				recipientElement.setAttribute(new Attribute("first",
									(String) logFileRecipient.notificationTable
											.get("first")));
			else
				recipientElement.setAttribute(new Attribute("first",
									"none"));

			if ((String) logFileRecipient.notificationTable.get("last") != null)
				recipientElement.setAttribute(new Attribute("last",
									(String) logFileRecipient.notificationTable
											.get("last")));
			else
				recipientElement.setAttribute(new Attribute("last",
									"none"));
			if ((String) logFileRecipient.notificationTable.get("comment") != null)
				recipientElement.setAttribute(new Attribute("comment",
									(String) logFileRecipient.notificationTable
											.get("comment")));
			else
				recipientElement.setAttribute(new Attribute("comment",
									"none"));
			setAlerts(recipientElement,
					logFileRecipient.notificationTable);
		}
	}

	/**
	 * Appends one notification per logfile_recipient element. init runs first, so each alert
	 * column's key exists as "enable" before readAlertEnables applies the saved values. Size is
	 * read directly, so a missing or non-numeric size attribute throws.
	 */
	public static void readXml(List list, Vector vector) {
		LogFileNotification logfile = null;
		Element logfile_recipient = null;
		int size = 0;
		String name ="";

		for (int i = 0; i < list.size(); i++) {
			logfile_recipient = (Element) list.get(i);

			logfile = new LogFileNotification();
			logfile.init();

			name = PpmUtils.getStringAttribute(logfile_recipient,
							"name", "");
			logfile.notificationTable.put("name", name);
			
			size = Integer.valueOf(logfile_recipient.getAttribute("size")
							.getValue()).intValue();
			logfile.notificationTable.put("size", new Integer(size));
			logfile.file =new LogFile(name);
			logfile.file.setMaximumSize(size);
			logfile.notificationTable.put("type",
							PpmUtils.getStringAttribute(
									logfile_recipient, "type", ""));

			logfile.notificationTable.put("first",
							PpmUtils.getStringAttribute(
									logfile_recipient, "first", ""));
			logfile.notificationTable.put("last",
							PpmUtils.getStringAttribute(
									logfile_recipient, "last", ""));
			logfile.notificationTable.put("comment",
							PpmUtils.getStringAttribute(
									logfile_recipient, "comment", ""));
			Notification.readAlertEnables(logfile_recipient,
					logfile);

			vector.addElement(logfile);
		}
	}

}

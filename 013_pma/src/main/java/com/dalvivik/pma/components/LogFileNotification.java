/*
 * Collects notification text in memory and appends it to a LogFile whose name and maximum size
 * come from the "name" and "size" entries of the inherited notificationTable. init puts default
 * entries in the table and opens a default handle, and setValues replaces that handle from the
 * edited entries. addMsg concatenates text, and sendLog writes the buffer out and then empties it.
 * saveXml and readXml store a group of recipients under one container element, and readXml runs
 * init on each new instance before readAttributes.
 */
package com.dalvivik.pma.components;

import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.jdom.Element;

public class LogFileNotification extends Notification {

	private static final String ELEM_RECIPIENTS = "logfile_recipients";
	private static final String ELEM_RECIPIENT = "logfile_recipient";
	private static final String ATTR_SIZE = "size";

	private static final String DEFAULT_NAME = "alerts.log";
	private static final String DEFAULT_SIZE = "1000";

	String message = "";
	LogFile file = null;

	public LogFileNotification() {
	}

	@Override
	public void init() {
		notificationTable.put("name", Notification.ColumnInfo.getUseLabel("logFile", 120, null, DEFAULT_NAME));
		notificationTable.put("size", Notification.ColumnInfo.getUseLabel("size", 120, null, DEFAULT_SIZE));

		super.init();

		try {
			file = new LogFile(DEFAULT_NAME);
			file.setMaximumSize(Integer.parseInt(DEFAULT_SIZE));
		}
		catch (Exception e) {
			System.out.println("Can not open log file" + DEFAULT_NAME + "  " + e);
		}
	}

	@Override
	public void setValues(Vector vector) throws StatusJob.StatusJobException {
		super.setValues(vector);

		// overwrite file handle if user updated the filename in GUI
		ColumnInfo fileNameAttr = (ColumnInfo) notificationTable.get("name");
		// An empty name falls back to alerts.log. A new LogFile is made on every call, even when
		// the name did not change.
		if (fileNameAttr.value.isEmpty()) {
			fileNameAttr.value = DEFAULT_NAME;
		}
		file = new LogFile(fileNameAttr.value);

		ColumnInfo sizeAttr = (ColumnInfo) notificationTable.get("size");
		{
			// Sizes under 1000 are raised to 1000 and the table entry is reset to the default
			// text, so "500" becomes "1000". A non-numeric value makes parseInt throw
			// NumberFormatException.
			int size = Integer.parseInt(sizeAttr.value);
			if (size < 1000) {
				sizeAttr.value = DEFAULT_SIZE;
				size = 1000;
			}

			file.setMaximumSize(size);
		}
	}

	@Override
	void addMsg(String msg) {
		if (msg.length() != 0) {
			if (message.length() == 0) {
				message = msg;
			}
			else {
				message += msg;
			}
		}
	}

	void sendLog() {
		try {
			if (message.length() != 0) {
				// open returns early once the file is open, so calling it on every send does not
				// reopen it. The buffer is emptied only after the write succeeds, so after an
				// IOException the text is kept for the next send.
				file.open();
				file.add(message);
				message = "";
				return;
			}

		}
		catch (IOException ioe) {
			System.out.println("LogFileNotification error:" + ioe);
		}
	}

	void clear() {
		file.clear();
	}

	public static void saveXml(Element base, Vector vector) {
		Element ele = new Element(ELEM_RECIPIENTS);
		base.addContent(ele);

		for (Enumeration e = vector.elements(); e.hasMoreElements();) {
			LogFileNotification logFileRecipient = (LogFileNotification) e.nextElement();
			Element ele2 = new Element(ELEM_RECIPIENT);
			ele.addContent(ele2);
			logFileRecipient.writeAttributes(ele2);
		}
	}

	public static void readXml(Element base, Vector vector) {
		if (base == null || vector == null) {
			return;
		}
		Element logFileElement = base.getChild(ELEM_RECIPIENTS);
		if (logFileElement == null) {
			return;
		}
		@SuppressWarnings("unchecked")
		List list = logFileElement.getChildren(ELEM_RECIPIENT);
		for (int i = 0; i < list.size(); i++) {
			Element logfile_recipient = (Element) list.get(i);
			LogFileNotification logfile = new LogFileNotification();
			// init runs first so that the default entries exist before readAttributes overwrites
			// them from the element.
			logfile.init();
			logfile.readAttributes(logfile_recipient);
			vector.addElement(logfile);
		}
	}

}

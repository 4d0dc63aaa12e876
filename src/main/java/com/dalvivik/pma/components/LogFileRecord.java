package com.dalvivik.pma.components;

import java.util.List;
import java.util.Vector;

import org.jdom.Element;

/**
 * A log-file recipient row of the status-monitor settings as a ConfigItem; the built
 * LogFileNotification holds the row and does the work.
 */
public class LogFileRecord extends ConfigItem {

  LogFileNotification entry = new LogFileNotification();

  public void init() {entry.init();}

  public String[] getColumnNames() {return entry.getColumnNames();}

  public int[] getColumnWidths() {return entry.getColumnWidths();}

  public Vector getColumnChoices() {return entry.getColumnChoices();}

  public Vector getValues() {return entry.getValues();}

  public void setValues(Vector vector) throws ValidationException {
    try {
      entry.setValues(vector);
    } catch (StatusJobException e) {
      throw new ValidationException(e.problemType, e.problemStr);
    }
  }

  /** Writes the logfile_recipients element. */
  public static void writeRecipients(Element element, Vector records) {
    Vector entries = new Vector();
    for (int i = 0; i < records.size(); i++) {
      entries.addElement(((LogFileRecord) records.elementAt(i)).entry);
    }
    LogFileNotification.saveXml(element, entries);
  }

  /** Reads logfile_recipient elements into the vector. */
  public static void readRecipients(List children, Vector records) {
    Vector entries = new Vector();
    LogFileNotification.readXml(children, entries);
    for (int i = 0; i < entries.size(); i++) {
      LogFileRecord record = new LogFileRecord();
      record.entry = (LogFileNotification) entries.elementAt(i);
      records.addElement(record);
    }
  }
}

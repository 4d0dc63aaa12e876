package com.dalvivik.pma.components;

import java.util.List;
import java.util.Vector;

import org.jdom.Element;

/**
 * A log-file recipient of status alerts under the name the older status settings use; the built
 * LogFileNotification does the work.
 */
public class LogFileEntry extends LogFileNotification {

  /** Writes the logfile_recipients element. */
  public static void writeEntries(Element element, Vector entries) {
    saveXml(element, entries);
  }

  /** Reads logfile_recipient elements into the vector. */
  public static void readEntries(List children, Vector entries) {
    readXml(children, entries);
  }
}

package com.dalvivik.pma.components;

import java.util.List;
import java.util.Vector;

import org.jdom.Element;

/**
 * An e-mail recipient of status alerts under the name the older status settings use; the built
 * EmailNotification does the work.
 */
public class EmailRecipientEntry extends EmailNotification {

  /** Writes the email_recipients element. */
  public static void writeRecipients(Element element, Vector recipients) {
    saveXml(element, recipients);
  }

  /** Reads email_recipient elements into the vector. */
  public static void readRecipients(List children, Vector recipients) {
    readXml(children, recipients);
  }
}

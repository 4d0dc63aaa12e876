/*
 * A syslog recipient whose address and port (514 unless changed) are stored in the inherited
 * notificationTable. Text collected through addMsg is sent by sendLog as a single UDP datagram.
 * The static saveXml and readXml map a Vector of recipients to and from a syslog_recipients
 * element with one syslog_recipient child each, and StatMonProps calls them inside its
 * notification section.
 */
package com.dalvivik.pma.components;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.jdom.Element;

public class SysLogNotification extends Notification {

   public static final String       SYSLOG_RECIPIENTS = "syslog_recipients";
   public static final String       SYSLOG_RECIPIENT  = "syslog_recipient";

   String                           message           = "";


   public SysLogNotification() {
      super();
   }

   /**
    * The address and port entries must exist before sendLog runs, because it reads both from
    * notificationTable; readXml calls init on each new recipient before reading its attributes.
    */
   public void init() {
      notificationTable.put("address", ColumnInfo.getUseLabel("machineAddress", 120, null, ""));
      notificationTable.put("port"   , ColumnInfo.getUseLabel("port"           , 50 , null, "514"));
      super.init();
   }

   /**
    * Empty text is ignored, and pieces are joined with no separator, so "A" followed by "B" gives
    * "AB".
    */
   void addMsg(String msg) {
      if (msg.length() != 0) {
         if (message.length() == 0 ) {
            message = msg;
         } else {
            message += msg;
         }
      }
   }

   /**
    * Does nothing while no text has been collected. The message is cleared only after a successful
    * send, so after an IOException, including an unresolvable host, the text stays and is sent
    * with later additions on the next call. A non-numeric port throws NumberFormatException, which
    * this catch does not handle.
    */
   void sendLog() {
      try {
         // Send the accumulated message as one datagram
         if (message.length() != 0) {
            DatagramSocket socket = new DatagramSocket();
            socket.connect(InetAddress.getByName(notificationTable.get("address").value),
                           Integer.parseInt(notificationTable.get("port").value));
            byte[] buffer = message.getBytes("UTF-8");
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            socket.send(packet);
            socket.disconnect();
            socket.close();
            // Clear out the message
            message = "";
         }
      } catch (IOException ioe) {
         System.out.println("SysLogNotification error:" + ioe);
      }
   }

   /**
    * Always adds a syslog_recipients element, even for an empty Vector, and each element must be a
    * SysLogNotification or the cast fails.
    */
   public static void saveXml(Element base, Vector recipients) {
      Element recipientsEle = new Element(SYSLOG_RECIPIENTS);
      base.addContent(recipientsEle);

      Enumeration enumeration = recipients.elements();
      while (enumeration.hasMoreElements()) {
         SysLogNotification sysLogRecipient = (SysLogNotification) enumeration.nextElement();
         Element recipientEle = new Element(SYSLOG_RECIPIENT);
         recipientsEle.addContent(recipientEle);
         sysLogRecipient.writeAttributes(recipientEle);
      }
   }

   /**
    * Appends to recipients without clearing it, and returns without change when the element, the
    * Vector or the syslog_recipients child is missing.
    */
   public static void readXml(Element element, Vector recipients) {
      if (element == null || recipients == null) {
         return;
      }

      Element sysElement = element.getChild(SYSLOG_RECIPIENTS);
      if (sysElement == null) {
        return;
      }

      List list = sysElement.getChildren(SYSLOG_RECIPIENT);
      for (int i=0; i<list.size(); i++) {
         Element syslog_recipient = (Element) list.get(i);
         SysLogNotification sysLog = new SysLogNotification();
         sysLog.init();

         sysLog.readAttributes(syslog_recipient);
         recipients.addElement(sysLog);
      }
   }
}

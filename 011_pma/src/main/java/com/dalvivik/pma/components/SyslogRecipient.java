/*
 * Holds one syslog destination and buffers text for it, sending the buffer to the destination's
 * address and port as a single UDP datagram. Settings live in the inherited properties map as
 * address, port (an Integer), type, first, last, comment and one enable/disable entry per flag
 * column. The flag entries are keyed by the column names themselves. The column set depends on the
 * POWERCART_OPTION system property, which adds a Power Cart column and swaps the Barcode and RFID
 * positions. Table rows and XML elements are converted to and from these properties.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.util.PpmUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Element;

public class SyslogRecipient
  extends ResultSink
{
  /**
   * Each names array must have the same length as its widths array: 20 entries with the power cart
   * option, 19 without. Index 2 gets the type editor, indices 5 through length-2 are flag columns,
   * and the last is Comment.
   */
  static final String[] COLUMN_NAMES_POWERCART = {
    "Machine Address", "Port","Device","First","Last","Offline","Warning","Media Input","Media Output","Media Path","Marker","Cutter","Barcode", "RFID", "Scanner","Label","Intervention Needed","Consumables", "Power Cart","Comment"};
  static final int[] COLUMN_WIDTHS_POWERCART = {
      120, 50, 50, 50, 50, 75, 75, 100, 100, 100, 50, 50, 50, 50, 50, 50, 140, 100, 100, 75 };
  static final String[] COLUMN_NAMES = {
    "Machine Address", "Port","Device","First","Last","Offline","Warning","Media Input","Media Output","Media Path","Marker","Cutter","RFID", "Barcode", "Scanner","Label","Intervention Needed","Consumables", "Comment"};
  static final int[] COLUMN_WIDTHS = {
      120, 50, 50, 50, 50, 75, 75, 100, 100, 100, 50, 50, 50, 50, 50, 50, 140, 100,75};

  /**
   * Text accumulated by appendMessage; it is cleared only after a successful send.
   */
  String pendingMessage = "";
  
  public SyslogRecipient()
  {
  }

  @Override
public void setDefaults()
  {
    properties.put("address", "");
    // 514 is the standard syslog UDP port.
    properties.put("port", new Integer(514));
    properties.put("type", "Folder: root");
    properties.put("first", "");
    properties.put("last", "");
    properties.put("comment", "");
    String [] names = getColumnNames();
    //Start at Offline and stop before the Comment column
    for (int i = 5; i < names.length-1; i++)
      properties.put(names[i], "enable");
  }

  /**
   * Empty text is ignored, and messages are joined with no separator between them.
   */
  void appendMessage(String message)
  {
    if ( message.length() == 0 )
      return;
    if (pendingMessage.length() == 0)
      pendingMessage = message;
    else
      pendingMessage = pendingMessage + message;
  }

  /**
   * The host name is resolved on every call. If anything throws, pendingMessage is left intact, so
   * the text is resent together with later messages on the next call.
   */
  void sendPending()
  {
    try {
      if (pendingMessage.length() != 0) {
        DatagramSocket datagramSocket = new DatagramSocket();
        try {
        datagramSocket.connect(InetAddress.getByName((String)properties.get("address")),
                               ((Integer)properties.get("port")).intValue() );
        // getBytes uses the platform default charset.
        byte msg[] = pendingMessage.getBytes();
        DatagramPacket datagramPacket = new DatagramPacket(msg,msg.length);
        datagramSocket.send(datagramPacket);
        datagramSocket.disconnect();
        } finally {
        // Closing in finally releases the socket even when resolving, connecting or sending fails.
        datagramSocket.close();
        }
        pendingMessage = "";
      }
    }
    catch (IOException e) {
      System.out.println("SysLogNotification error:" + e);
    }
  }

   @Override
public String[] getColumnNames()
   {
       // The property is read on every call, so every caller must see the same setting or the
       // property keys and row indices will not line up.
       if (System.getProperty("POWERCART_OPTION", "false").equals("true")) return COLUMN_NAMES_POWERCART;
       return COLUMN_NAMES;
   }

   @Override
public int[] getColumnWidths()
   {
     if (System.getProperty("POWERCART_OPTION", "false").equals("true")) return COLUMN_WIDTHS_POWERCART;
       return COLUMN_WIDTHS;
   }

   @Override
public Vector getColumnEditors()
  {
    Vector editors = new Vector();
    // For 19 columns this yields a type editor at index 2, enable/disable choices at indices
    // 5..17, and null elsewhere.
    int size = getColumnWidths().length;
    for (int i=0; i<size; i++)
    {
      if (i==2) addTypeEditor( editors );
      else if ( (i>=5) && i < (size-1) ) editors.addElement(new String[] { "enable", "disable" });
      else editors.addElement(null);
    }
    return editors;
  }

  @Override
public Vector getRowValues()
  {
    // The element order must match getColumnNames, because setValues reads values back by the same
    // positions.
    Vector t = new Vector();

    t.addElement( (String)properties.get("address") );
    t.addElement( String.valueOf( ((Integer)properties.get("port")).intValue() ) );
    t.addElement( (String)properties.get("type") );
    t.addElement( (String)properties.get("first") );
    t.addElement( (String)properties.get("last") );
    String [] names = getColumnNames();
    for (int i = 5; i < names.length-1; i++)
      t.addElement( (String)properties.get( names[i] ) );
    t.addElement( (String)properties.get("comment") );
    return t;
  }

  @Override
public void setValues(Vector values) throws ConfigItem.ValidationException
  {
    String temp = "";
    properties.put("address",  (String)values.elementAt(0) );
    properties.put("port", new Integer( (String)values.elementAt(1)) );
    properties.put("type", (String)values.elementAt(2) );

    temp = (String)values.elementAt(3);
    if ( temp.length() > 0 )
    {
      validateValue(temp, 1);
      properties.put("first", temp );
    }
    else
      properties.put("first", temp );

    temp = (String)values.elementAt(4);
    if ( temp.length() > 0 )
    {
      validateValue(temp, 1);
      properties.put("last", temp );
    }
    else if ( ((String)properties.get("first")).length() > 0 )
      throw new ConfigItem.ValidationException(this, 5, temp);
    else
      properties.put("last", temp );

    String [] names = getColumnNames();
    for (int i = 5; i < names.length-1; i++)
      properties.put(names[i], (String)values.elementAt(i) );
    // The comment is taken from the last element, so flag values must occupy indices 5 to size-2.
    properties.put("comment", (String)values.elementAt( values.size()-1 ) );
  }

  /**
   * Adds one syslog_recipients element to printer with one syslog_recipient child per entry. Every
   * element of recipients must be a SyslogRecipient, or the cast fails. A null first, last or
   * comment is written as "none".
   */
  public static void writeRecipients( Element printer, Vector recipients )
  {
    Element recipientsElement = new Element("syslog_recipients");
    printer.addContent(recipientsElement);
    Enumeration iter = recipients.elements();
    while ( iter.hasMoreElements() )
    {
      SyslogRecipient smr = (SyslogRecipient)iter.nextElement();
      Element destinationElement = new Element("syslog_recipient");
      recipientsElement.addContent( destinationElement );
      destinationElement.setAttribute(new Attribute("address", (String)smr.properties.get("address") ) );
      destinationElement.setAttribute(new Attribute("port", String.valueOf( ((Integer)smr.properties.get("port")).intValue()) ) );
      destinationElement.setAttribute(new Attribute("type", (String)smr.properties.get("type") ) );
      if ( (String)smr.properties.get("first") != null )
        destinationElement.setAttribute(new Attribute("first", (String)smr.properties.get("first") ) );
      else
        destinationElement.setAttribute(new Attribute("first", "none") );
      if ( (String)smr.properties.get("last") != null )
        destinationElement.setAttribute(new Attribute("last", (String)smr.properties.get("last") ) );
      else
        destinationElement.setAttribute(new Attribute("last", "none") );
      if ( (String)smr.properties.get("comment") != null )
        destinationElement.setAttribute(new Attribute("comment", (String)smr.properties.get("comment")) );
      else
        destinationElement.setAttribute(new Attribute("comment", "none"));
      writeSettings(destinationElement, smr.properties);
    }
  }

  /**
   * Each element starts from setDefaults, so every property has a value before attributes
   * overwrite it. A missing port attribute makes getAttribute return null and throw
   * NullPointerException; a non-numeric port throws NumberFormatException.
   */
  public static void readRecipients( List destinations, Vector recipients )
  {
    String tempString = "";
    for (int i=0; i<destinations.size(); i++)
    {
      SyslogRecipient syslogRecipient = new SyslogRecipient();
      syslogRecipient.setDefaults();
      Element syslogElement = (Element)destinations.get(i);

      tempString = PpmUtils.getStringAttribute(syslogElement, "address", "");
      syslogRecipient.properties.put("address", tempString );
      tempString = syslogElement.getAttribute("port").getValue();
      int tempInt = java.lang.Integer.valueOf(tempString).intValue();
      syslogRecipient.properties.put("port", new Integer( tempInt ) );
      tempString = PpmUtils.getStringAttribute(syslogElement, "type", "");
      syslogRecipient.properties.put("type", tempString );

      tempString = PpmUtils.getStringAttribute(syslogElement, "first", "");
      syslogRecipient.properties.put("first", tempString );

      tempString = PpmUtils.getStringAttribute(syslogElement, "last", "");
      syslogRecipient.properties.put("last", tempString );

      tempString = PpmUtils.getStringAttribute(syslogElement, "comment", "");
      syslogRecipient.properties.put("comment", tempString );

      readSettings( syslogElement, syslogRecipient );
      recipients.addElement(syslogRecipient);
    }
  }
}

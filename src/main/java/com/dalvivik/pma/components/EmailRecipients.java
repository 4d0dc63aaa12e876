/*
 * Holds one email recipient's notification settings as a table row, converts that row to and from
 * the vector form a settings table uses, buffers notification text and mails it, and saves or
 * loads lists of recipients as XML. Every row follows the column order of getColumnNames: address,
 * device type, first and last name, one enable/disable flag per event column, then a comment. The
 * system property POWERCART_OPTION picks between two column sets, so init, getColumnChoices,
 * getValues and setValues must all run under the same setting. Text collected by appendText is
 * mailed and cleared by sendNotification.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.util.PpmUtils;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Element;

public class EmailRecipients extends NotificationSettings{
    /**
     * Used when POWERCART_OPTION is "true"; these 19 names match the 18 below plus "Power Cart"
     * before "Comment".
     */
    public static final String[] extendedColumnNames = {"Email Address","Device","First",
							"Last","Offline","Warning",
							"Media Input","Media Output",
							"Media Path","Marker","Cutter",
							"Barcode","RFID","Scanner",
							"Label","Intervention Needed",
							"Consumables","Power Cart",
							"Comment"};

    /**
     * One width per name in extendedColumnNames, index for index; both arrays must stay the same
     * length because getColumnChoices counts columns from the widths.
     */
    static final int[] extendedColumnWidths = {120,50,50,50,50,50,100,100,100,50,50,
					       50,50,50,50,140,100,100,75};

    public static final String[] columnNames = {"Email Address","Device","First",
						"Last","Offline","Warning",
						"Media Input","Media Output",
						"Media Path","Marker","Cutter",
						"Barcode","RFID","Scanner",
						"Label","Intervention Needed",
						"Consumables",
						"Comment"};
    /**
     * Width list for columnNames, 18 entries, one per name.
     */
    static final int[] columnWidths = {120,50,50,50,50,50,100,100,100,50,50,
				       50,50,50,50,140,100,75};

    /**
     * Notification text waiting to be mailed; appendText grows it and sendNotification empties it.
     */
    String pendingText = "";

    Vector recipients = new Vector();
    int index = 0;

    public EmailRecipients(){
	super();
    }

    public void init(){
	// Defaults for the fixed fields; the event flags follow below, keyed by their column names.
	settings.put("address","");
	settings.put("type","Folder: root");
	settings.put("first","");
	settings.put("last","");
	settings.put("comment","");
	String[] selections = getColumnNames();
	// Index 4 through the one before last are the flag columns, so the comment column is skipped;
	// with the 18 standard names that is 13 flags, Offline through Consumables, each set to
	// "enable".
	for (int i = 4; i < selections.length-1; i++){
	    settings.put(selections[i],"enable");
	}
    }

    public String[] getColumnNames() {
	// Any value other than the exact string "true", including an unset property, selects the
	// standard columns.
	if(System.getProperty("POWERCART_OPTION","false").equals("true")) {
	    return extendedColumnNames;
	}
	else 
	    return columnNames;
    }

    public int[] getColumnWidths() {
	if(System.getProperty("POWERCART_OPTION","false").equals("true")) {
	    return extendedColumnWidths;
	}
	else
	    return columnWidths;
    }

    public Vector getColumnChoices(){
	Vector choices = new Vector();
	// Counting by widths gives 18 or 19 entries, one choice per column in getColumnNames order.
	int count = getColumnWidths().length;
	for (int i = 0; i < count; i++){
	    // Column 1 is the device column, so its choices come from addDeviceChoices instead of a
	    // fixed list.
	    if (i == 1){
		addDeviceChoices(choices,false,true);
	    }else{
		// Flag columns offer "enable" and "disable"; the rest get a null entry so positions still
		// line up with the columns.
		if ( i >= 4 && i < count-1){
		    String[] selections = {"enable","disable"};
		    choices.addElement(selections);
		}else{
		    choices.addElement(null);
		}
	    }
	}
	return choices;
    }

    public Vector getValues() {
	Vector vect = new Vector();
	// Order must match the columns: 0 address, 1 type, 2 first, 3 last, flags from 4, comment
	// last; setValues reads by the same positions.
	vect.addElement((String)settings.get("address"));
	vect.addElement((String)settings.get("type"));
	vect.addElement((String)settings.get("first"));
	vect.addElement((String)settings.get("last"));
	String[] selections = getColumnNames();
	for (int i = 4; i < selections.length-1; i++){
	    vect.addElement((String)settings.get(selections[i]));
	}
	vect.addElement((String)settings.get("comment"));
	return vect;
    }

    public void setValues(Vector vect) throws ConfigItem.ValidationException {
	settings.put("address",(String)vect.elementAt(0));
	settings.put("type",(String)vect.elementAt(1));
	String name = "";
	name = (String)vect.elementAt(2);
	// An empty first name is neither validated nor stored, so the first name already held stays in
	// settings.
	if (name.length() > 0){
	    validateValue(name,1);
	    settings.put("first",name);
	}
	name = (String)vect.elementAt(3);
	if (name.length() > 0){
	    validateValue(name,1);
	    settings.put("last",name);
	}else if (((String)settings.get("first")).length() > 0){
	    throw new ValidationException(5,name);
	}
	String []selections = getColumnNames();
	// Flag i comes from vector position i, the same index as its column name; position 4 sets
	// "Offline".
	for (int i = 4; i < selections.length-1; i++){
	    settings.put(selections[i],(String)vect.elementAt(i));
	}
	// The comment is always the last element, whatever the vector length.
	settings.put("comment",(String)vect.elementAt(vect.size()-1));
    }


    void appendText(String text){
	// Empty text leaves the buffer untouched; otherwise both branches end with the text appended
	// to what is pending.
	if (text.length() == 0) return;
	if (pendingText.length() == 0){
	    pendingText = text;
	}else{
	    pendingText += text;
	}
    }

    void sendNotification(String hostname, int port, 
			  String fromAddress, String subject){
	if (pendingText.length() == 0) return;
	String emailAddress = (String)settings.get("address");
	SmtpMailer mailer;
	mailer = new SmtpMailer(hostname, port, fromAddress, emailAddress,
				subject,pendingText);
	// The buffer is cleared before sending, so text from a failed send is not kept for a later
	// call.
	pendingText = "";
	try{
	    mailer.send();
	}
	catch(Exception e){
	    // Send failures are only printed to standard output; the caller is not told.
	    System.out.println("EmailNotification:"+e);
	}
    }

    /**
     * Adds one email_recipients element under parent with one email_recipient child per entry;
     * each entry must be an EmailRecipients or the cast fails.
     */
    public static void writeRecipients(Element parent, Vector  recipients){
	Element recipientsElement = new Element("email_recipients");
	parent.addContent(recipientsElement);

	// fill in the data for each recipient
	EmailRecipients recipient;
	Element recipientElement;

	Enumeration e = recipients.elements();
	while (e.hasMoreElements())
	{
	    recipient = (EmailRecipients) e.nextElement();
	    recipientElement = new Element("email_recipient");
	    recipientsElement.addContent(recipientElement);
			
	    recipientElement.setAttribute( new Attribute( "address", (String)recipient.settings.get("address")));
	    recipientElement.setAttribute( new Attribute( "type",  (String)recipient.settings.get("type")));
	    // A null first, last or comment is written as the text "none" instead of leaving the
	    // attribute out.
	    if ((String)recipient.settings.get("first") != null)
		recipientElement.setAttribute( new Attribute( "first", (String)recipient.settings.get("first")));
	    else
		recipientElement.setAttribute( new Attribute( "first","none"));

	    if ((String)recipient.settings.get("last") != null)
		recipientElement.setAttribute( new Attribute( "last", (String)recipient.settings.get("last")));
	    else
		recipientElement.setAttribute( new Attribute( "last", "none"));

	    if ((String)recipient.settings.get("comment") != null)
		recipientElement.setAttribute( new Attribute( "comment", (String)recipient.settings.get("comment")));
	    else
		recipientElement.setAttribute( new Attribute( "comment", "none"));

	    // write the stored values
	    saveSettings(recipientElement,recipient.settings);
	}
    }

    // read recipients from their XML elements
    public static void readRecipients(List resultSinks, Vector recipients){
	EmailRecipients recipient;

	// Read each email_recipient element
	for (int i=0; i < resultSinks.size(); i++)
	{
	    // Each list entry must be an Element; new recipients are appended, so entries already in
	    // the vector stay.
	    Element resultSink = (Element) resultSinks.get(i);
	    recipient = new EmailRecipients();
	    // init runs first so every flag column holds "enable" before the element's values are
	    // applied.
	    recipient.init();
	    // Each fixed field is read with an empty-string default argument and replaces its init
	    // value, including the "Folder: root" type.
	    recipient.settings.put("address", PpmUtils.getStringAttribute(resultSink,"address",""));
	    recipient.settings.put("type", PpmUtils.getStringAttribute(resultSink,"type",""));
	    recipient.settings.put("first", PpmUtils.getStringAttribute(resultSink,"first",""));
	    recipient.settings.put("last", PpmUtils.getStringAttribute(resultSink,"last",""));
	    recipient.settings.put("comment", PpmUtils.getStringAttribute(resultSink,"comment",""));

	    loadSettings(resultSink, recipient); // read the remaining fields

	    // Add this EmailRecipient object into the vector
	    recipients.addElement(recipient);
	}
    }
}

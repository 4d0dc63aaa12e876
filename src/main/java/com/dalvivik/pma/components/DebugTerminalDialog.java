package com.dalvivik.pma.components;

import com.dalvivik.pma.dialogs.WindowLocator;
import com.dalvivik.pma.ctrlport.PortReaderThread;
import com.dalvivik.pma.ctrlport.TextStreamThread;
import com.dalvivik.pma.pdb.MessageSource;
import com.dalvivik.pma.pdb.PrinterCommConstants;
import com.dalvivik.pma.pdb.PrinterConnection;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.Observable;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.text.Document;

//////////////////////////////////////////////////////////////////////
// Debug terminal dialog (splits printed data and log messages)
//////////////////////////////////////////////////////////////////////
public 
class DebugTerminalDialog extends DatabaseFrame
implements PrinterCommConstants {
    // Split-pane terminal,debug output
    protected TerminalArea terminal = new TerminalArea(this);
    protected int pendingCount = 0;
    protected JSplitPane splitPane;
    protected JTextArea debugOutput = new JTextArea();
    private PortReaderThread sydPoller;
    private TextStreamThread miscPoller;
    
    //////////////////////////////////////////////////////////////////////
    // Constructor
    //////////////////////////////////////////////////////////////////////
    public DebugTerminalDialog(Frame owner, PrinterConnection database) {
	// The base class loads the named resource bundle into resources, so nothing in this
	// constructor may read resources before this call.
	super(owner, database, "com.dalvivik.pma.resources.DebugTerm");

	String appTitle = resources.getString("Title");
	setTitle(appTitle+" ["+database.getPrinterName()+"]");
	
	debugOutput.setEditable(false);
	debugOutput.setBackground(Color.white);
	debugOutput.setForeground(Color.red);
	debugOutput.setFont(new Font("Courier", Font.PLAIN,12));
	
	splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
	    new JScrollPane(terminal),
	    new JScrollPane(debugOutput));
	splitPane.setOneTouchExpandable(true);
	Container contentPane = getContentPane();
	contentPane.add(splitPane);

	// Position on screen relative to owning window
	WindowLocator.placeWindow(owner, this);
	// Must run after placeWindow has fixed the window size; the terminal gets the top 70 percent,
	// e.g. a 500 pixel high window puts the divider at 350.
	splitPane.setDividerLocation( (getSize().height * 7)/10);
    }

    //////////////////////////////////////////////////////////////////////
    // Start polling the network port
    //////////////////////////////////////////////////////////////////////
    public boolean loadData() {
	// Create the background reader threads
	sydPoller = new PortReaderThread(this, ".SYD");
	// Both threads hand their data back through append2, keyed by the device names given here, so
	// these names must match the checks there.
	miscPoller = new TextStreamThread(this, "MISC", true);
	
	// Start reading (async)
	sydPoller.start();
	miscPoller.start();
	return(true);
    }

    //////////////////////////////////////////////////////////////////////
    // Stop polling before closing
    //////////////////////////////////////////////////////////////////////
    public void dispose() {
	// The null checks cover a dispose before loadData has ever created the pollers.
	if (sydPoller != null) {
	    sydPoller.requestStop();
	}
	if (miscPoller != null) {
	    miscPoller.requestStop();
	}
	super.dispose();
    } 	// END public void dispose()

    void confirmClose() {
	// Confirm exit from printer:
	Object[] buttons = {
	    resources.getLabel("close"),
	    resources.getLabel("cancel") };
	// Option 0 is the first button, close; cancel is the default, and dismissing the dialog
	// returns -1, which also keeps the window open.
	if (JOptionPane.showOptionDialog(this, 
	    resources.getMessage("closeWarning"),
	    resources.getTitle("warning"),
		JOptionPane.DEFAULT_OPTION, 
		JOptionPane.WARNING_MESSAGE,
		null,
		buttons, 
		resources.getLabel("cancel")) == 0) {
	    closeWindow();
	}
    }
	
    //////////////////////////////////////////////////////////////////////
    // Ask for confirmation when the window is being closed
    //////////////////////////////////////////////////////////////////////
    protected void processWindowEvent(WindowEvent event) {
	
	switch (event.getID()) {
	// Closing is routed through a confirmation instead of the default handling, so the window
	// stays open unless the user picks close.
	case WindowEvent.WINDOW_CLOSING:
	    confirmClose();
	    break;
	    
	default:
	    // Nothing else to process, these we let the parent
	    // framework handle
	    super.processWindowEvent(event);
	}
    } 	// END protected void processWindowEvent(WindowEvent event)

    //////////////////////////////////////////////////////////////////////
    // Stream data to correct window
    //////////////////////////////////////////////////////////////////////
    public void append2(String deviceName, byte[] body) {
	// is data meant for debug log?
	if (deviceName.equals("MISC")) {
	    // MISC data is decoded with the platform default charset and shown unfiltered, unlike the
	    // .SYD stream.
	    debugOutput.append(new String(body));
	    // Any DEBUG_LOG value other than off, including an unset property read as off, also echoes
	    // the text to standard output.
	    if (!System.getProperty("DEBUG_LOG", "off").equals("off")) {
		System.out.print(new String(body));
	    }
	    // Scroll view...
	    int docLen = debugOutput.getDocument().getLength();
	    // Moving the caret to the end keeps the newest output in view.
	    debugOutput.setCaretPosition(docLen);
	}
	
	else if (deviceName.equals(".SYD")) {
	    appendSydBytes(body);
	}
    }

    //////////////////////////////////////////////////////////////////////
    // Status code reported by this dialog
    //////////////////////////////////////////////////////////////////////
    public int getStatusCode() {
	return 3;
    }

    //////////////////////////////////////////////////////////////////////
    // Convert bytes to printable where possible
    //////////////////////////////////////////////////////////////////////
    private void appendSydBytes(byte[] body) {
	try {
	    Document terminalDoc = terminal.getDocument();
	    byte[] filtered = new byte[body.length]; // String-worker array
	    int i,j;
	    for (i = j = 0; i < body.length; i++) {
		// Bytes are signed, so values 0x80 to 0xFF are negative and dropped here along with
		// control characters other than newline.
		if ((body[i] >= 0x20) || (body[i] == 0x0A)) {
		    // Printable and newline allowed
		    filtered[j++] = body[i];
		}
		else if (body[i] == 0x08) {
		    // Backspace, strip last char (or in doc)
		    if (j > 0) {
			// A backspace first removes a byte still held in this batch; only when none is pending
			// does it erase the last character already in the document.
			j--;
		    }
		    else {
			// On an empty document this asks to remove offset -1, which throws and is caught
			// below, abandoning the rest of the batch.
			terminalDoc.remove(terminalDoc.getLength()-1,1);
		    }
		}
		// Otherwise ignore char (except \n)
	    }

	    // Append to doc
	    if (j > 0) {
		terminal.append(new String(filtered, 0, j));
	    }
	} catch (Exception ble) {
	    ble.printStackTrace();
	}
    }

    //////////////////////////////////////////////////////////////////////
    // Special events passed down from intermediate classes
    //////////////////////////////////////////////////////////////////////
    public void update(Observable o, Object arg) {
	// Assumes every notification argument is a MessageSource.Message; any other type throws a
	// ClassCastException here.
	switch (((MessageSource.Message)arg).code) {
	    case 63:
		database.sendCodeMode(0,false);
		break;
	    default:
		super.update(o, arg);
	}
    }

    //////////////////////////////////////////////////////////////////////
    // AutoScrolling TextArea subclass
    //////////////////////////////////////////////////////////////////////
    static class TerminalArea extends JTextArea {
	
	private final DebugTerminalDialog dialog;
	
	//////////////////////////////////////////////////////////////////////
	// Constructor
	//////////////////////////////////////////////////////////////////////
	public TerminalArea(DebugTerminalDialog data) {
	    dialog = data;
	    setFont(new Font("Courier", Font.PLAIN,12));
	    setBackground(Color.white);
	    setForeground(Color.blue);
	    }

	//////////////////////////////////////////////////////////////////////
	// Override methods
	//////////////////////////////////////////////////////////////////////
	public void append(String s) {
	    super.append(s);
	    if (!System.getProperty("DEBUG_LOG", "off").equals("off")) {
		System.out.print(s);
	    }
	    int docLen = getDocument().getLength();
	    setCaretPosition(docLen);
	} // END public void append(String s)

	//////////////////////////////////////////////////////////
	// Trap all key events into this window and send to printer
	//////////////////////////////////////////////////////////
	public void processKeyEvent(KeyEvent ke) {
	    // Only typed keys are sent; pressed and released events are still consumed below so the
	    // text area never edits itself.
	    if (ke.getID() == KeyEvent.KEY_TYPED) {
		byte val = 0x00;
		// Compress control-keys into printer-friendly codes
		// 0x0A (NL) is converted to 0x0D (CR)
		// 0x10 (DLE) causes us to disconnect from the printer
		
		// trap 0x10 (DLE)(Ctrl-P)  (disconnect from printer)
		val = (byte)(ControlCharNames.mapCharCode(ke.getKeyChar())&0xFF);
		
		// convert 0x0A to 0x0D
		if (val == 0x0A) {
		    // The Enter key is sent to the printer as a carriage return instead of a line feed.
		    val = 0x0D;
		}
		
		// Ctrl-P disconnects rather than being sent, and only if the database lock can be taken so
		// another holder is not cut off.
		if (val == 0x10) {
		    if (dialog.database.tryLock(this)) {
			// disconnect, then release the lock
			dialog.database.disconnect(this);
			dialog.database.unlock(this, 0x0f);
		    }
		    else {
			// lock held by someone - add a small message and beep
			append("\nSession locked, please try again later.");
			Toolkit.getDefaultToolkit().beep();
		    }
		}
		else {
		    dialog.database.queueByte(val);
		}
	    }
	    // We've handled this key - disallow any further propagation
	    ke.consume();
	    } // END public void processKeyEvent(KeyEvent ke)
    } // END static class TerminalArea extends JTextArea
} // END public class DebugTerminalDialog extends DatabaseFrame

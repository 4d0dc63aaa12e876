package com.dalvivik.pma.components;

import com.dalvivik.pma.ctrlport.DefaultReader;
import com.dalvivik.pma.ctrlport.TextReader;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterCommConstants;
import com.dalvivik.pma.device.PrinterObservable;
import com.dalvivik.pma.layout.DialogManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.Observable;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.text.Document;

/**
 * Debug terminal for a printer.  shows the data of the printer's debug
 * channel and its miscellaneous output in two split panes, and sends
 * the keys typed into the debug window to the printer.
 */
public class PmaDebugTerm
   extends PrinterApplication
   implements PrinterCommConstants
{

   protected DebugWindow   debugWin    = new DebugWindow();
   protected int           textSize    = 0;
   protected JSplitPane    debugTermSplitPane;
   protected JTextArea     miscWin     = new JTextArea();
   private DefaultReader debugReader;
   private TextReader miscReader;
   private static JMenuBar mb;
   private static JMenu file;
   private static JMenuItem copyWindow1, copyWindow2;

   /**
    * public constructor
    * @param parentFrame the parent of this application
    * @param printer the printer we are talking to
    */
   public PmaDebugTerm(Frame parentFrame, Printer printer)
   {

      super(parentFrame, printer, "com.dalvivik.pma.resources.DebugTerm");

      String title = resources.getResourceString("Title");

      setTitle(title + " [" + printer.getName() + "]");

      addMenuBar();

      // read-only text areas
      miscWin.setEditable(false);
      miscWin.setBackground(Color.white);
      miscWin.setForeground(Color.red);
      miscWin.setFont(new Font("Courier", Font.PLAIN, 12));

      debugTermSplitPane =
         new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                        new JScrollPane(debugWin),
                        new JScrollPane(miscWin)
                       );

      debugTermSplitPane.setOneTouchExpandable(true);

      // layout

      getContentPane().add(debugTermSplitPane);

      DialogManager.setApplicationGeometry(parentFrame, this);

      // get position synced
      debugTermSplitPane.setDividerLocation(getSize().height * 7 / 10);
   }

   /**
    * initialization method
    * @return true if the init was successful
    */
   public boolean init()
   {

      // The debug channel is read raw and filtered in handleDebugData, while MISC uses a
      // TextReader.
      debugReader = new DefaultReader(this, ".SYD");
      miscReader = new TextReader(this, "MISC", true);

      debugReader.start();
      miscReader.start();

      return true;
   }

   /**
    * Adds the menu bar for this dialog
    */
   public void addMenuBar() {
       
	   // These fields are static, so every instance that runs this replaces the menu references
	   // for all instances.
	   mb = new JMenuBar();
	   file = new JMenu("File");
	   copyWindow1 = new JMenuItem("Copy Window 1");
	   copyWindow1.addActionListener(new ActionListener() {
		  		public void actionPerformed(ActionEvent ae){
 		 	  		// An empty window leaves the clipboard unchanged.
 		 	  		if(debugWin.getText().length() == 0)
				   	return ;

					StringSelection strSelect = new StringSelection(debugWin.getText());
				   	Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
					clipboard.setContents(strSelect, null);
                    }
                 }
            );
	   copyWindow2 = new JMenuItem("Copy Window 2");
	   copyWindow2.addActionListener(new ActionListener() {
		  		public void actionPerformed(ActionEvent ae){
 		 	  		// An empty window leaves the clipboard unchanged.
 		 	  		if(miscWin.getText().length() == 0)
				   	return ;

					StringSelection strSelect = new StringSelection(miscWin.getText());
				   	Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
					clipboard.setContents(strSelect, null);
                    }
                 }
            );
	   file.add(copyWindow1);
	   file.add(copyWindow2);
	   mb.add(file);
	   setJMenuBar(mb);	   
   }
   
   /**
    * dispose of heavyweight items
    */
   public void dispose()
   {

      // The readers are created only in init(), so they are null if init never ran.
      if (debugReader != null)
      {
         debugReader.dispose();
      }

      if (miscReader != null)
      {
         miscReader.dispose();
      }

      // The readers are disposed before the superclass releases the window.
      super.dispose();
   }

   /**
    * method called when the close menu item is selected
    */
   void close_actionPerformed()
   {

      // YES_OPTION equals index 0, which is the "close" button. Cancel, or dismissing the dialog,
      // returns another value and leaves the window open.
      if (JOptionPane.showOptionDialog(this,
                                       resources.getMessage("closeWarning"),
                                       resources.getTitle("warning"),
                                       JOptionPane.DEFAULT_OPTION,
                                       JOptionPane.WARNING_MESSAGE,
                                       null,
                                       new Object[]{resources.getLabel("close"), resources.getLabel("cancel")},
                                       resources.getLabel("cancel")
                                      ) == JOptionPane.YES_OPTION)
      {
         close();
      }
   }
   
   /**
    * handle window events
    * @param e the event
    */
   protected void processWindowEvent(WindowEvent e)
   {

      // WINDOW_CLOSING is not passed on, so the window closes only through the confirmation in
      // close_actionPerformed.
      if (e.getID() == WindowEvent.WINDOW_CLOSING)
      {
         close_actionPerformed();
      }
      else
      {
         super.processWindowEvent(e);
      }
   }

   /**
    * handle incoming data
    * @param source the name of the data source
    * @param data the byte array of data
    */
   public void handleStreamData(String source, byte[] data)
   {

      if (source.equals("MISC"))
      {
         // Bytes are decoded with the platform default charset.
         miscWin.append(new String(data));
      	 // Any DEBUG_LOG value other than "off" echoes incoming MISC data to standard output. The
      	 // default is "off".
      	 if (!(System.getProperty("DEBUG_LOG", "off").equals("off")))
	 		System.out.print(new String(data));
         miscWin.setCaretPosition(miscWin.getDocument().getLength());
      }
      else if (source.equals(".SYD"))
      {
         // if the debug channel was selected
         handleDebugData(data);
      }
   }

   public int getApplicationID()
   {
      return 3;
   }

   /**
    * handle data coming in from the debug channel
    * @param data the array of bytes
    */
   private void handleDebugData(byte[] data)
   {
      try
      {
          Document doc = debugWin.getDocument();
          // The copy buffer is sized to the input because filtering only ever drops bytes, so the
          // output can never be longer than the data received.
          byte[] buffCopy = new byte[data.length];
          int indx = 0;
          // Backspace first removes a byte still pending in this chunk, and only then deletes from
          // text already shown. For example, "ab\bc" appends "ac", and a chunk that starts with
          // '\b' removes the last character of the document.
          for(int i = 0; i < data.length; i++) {
              // control characters other than newline are dropped; backspace erases the last character
              if (data[i] < 32 && data[i] != '\n') {
                  if(data[i] == '\b') {
                      if (indx > 0)
                          indx--;
                      else if (doc.getLength() > 0)
                          doc.remove(doc.getLength()-1, 1);
                  }
              }
              else {
                  buffCopy[indx++] = data[i];
              }
          }
          // A chunk made up only of control bytes appends nothing.
          if (indx > 0)
              debugWin.append(new String(buffCopy, 0, indx));
      }
      catch (Exception e) {
          e.printStackTrace();
      }
   }

   /**
    * responds to update() from message queue
    */
   public void update(Observable o, Object arg)
   {

      PrinterObservable.Message message = (PrinterObservable.Message)arg;

      switch (message.id)
      {
         // Message 66 triggers a reconnect; every other message id goes to the superclass handler.
         case 66 :

            printer.reconnect(0, false);

            break;

         default :

            super.update(o, arg);

            break;
      }
   }

   /**
    * debug window - will not allow editing except for bytes coming
    * from printer.
    */
   class DebugWindow
      extends JTextArea
   {
       
      public DebugWindow()
      {

         setFont(new Font("Courier", Font.PLAIN, 12));
         setBackground(Color.white);
         setForeground(Color.blue);
      }
      public void append(String s) {
      	super.append(s);
      	// This follows the same DEBUG_LOG rule as the MISC channel.
      	if (!(System.getProperty("DEBUG_LOG", "off").equals("off")))
         	 System.out.print(s);
  	 	// The caret is moved to the end so the view follows new output.
  	 	setCaretPosition(getDocument().getLength());
      }
      public void processKeyEvent(KeyEvent e)
      {

         if (e.getID() == KeyEvent.KEY_TYPED)
         {
            byte b = (byte)(ConvertTables.getAscii(e.getKeyChar()) &
                            0xff);

            // convert typed LFs to CRs
            if (b == '\n')
            {
               b = '\r';
            }

            // Byte 0x10 is never forwarded to the printer. It triggers a reboot instead, and only
            // when exclusive access is granted.
            if (b == 0x10)
            {
               // reboot the printer while holding exclusive access
               if (printer.getExclusiveAccess(this))
               {
                  printer.reboot(true);
                  // Exclusive access is released only on the path where it was obtained.
                  printer.giveUpExclusiveAccess(this, 15);
               } else
               {
                  append("\nSession locked, please try again later.");
                  Toolkit.getDefaultToolkit().beep();
               }
            } else
            {
               printer.sendByte(b);
            }
         }
         // Every key event is consumed, including non-typed ones, so keystrokes never edit the
         // area locally. Its text comes only from the printer.
         e.consume();
      }
   }
}

package com.dalvivik.pma.components;

import com.dalvivik.pma.ctrlport.TextReader;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.FileHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PmaConfigPrint
   extends PrinterApplication
{

   protected TextReader cfgReader  = new TextReader(this, "INITPCFG", true);
   protected TextReader errLogReader = new TextReader(this, "INITELOG", true);
   protected tempTextArea  configWin;
   protected JMenuBar    menuBar1;
   public boolean        saveNeeded  = false;
   public boolean        sentClearLogCmd = false;
   private int buffer_size;
   private BufferFullThread bft = null;

   /**
    * true if data is received from the printer
    */
   private boolean dataReceived = false;

   /**
    * Holds the font family names
    */
   private JComboBox fontBox = new JComboBox();

   /**
    * Holds the Font Size values
    */
   private final String[] fontSizes = {"10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72"};

   /**
    * Font size box offering the fixed font size values
    */
   private JComboBox fontSizeBox = new JComboBox(fontSizes);

   /**
    * public constructor
    * @param parentFrame the parent of this application
    * @param printer the printer we are talking to
    */
   public PmaConfigPrint(Frame parentFrame, Printer printer)
   {

      super(parentFrame, printer, "com.dalvivik.pma.resources.ConfigPrint");

      String title = resources.getResourceString("Title");

      setTitle(title + " [" + printer.getName() + "]");

      try {
          buffer_size = Integer.parseInt(System.getProperty("INFOCAP_BUF_SIZE", "200000"));
      } catch(NumberFormatException nfe) {
          buffer_size = 200000;
      }
   }

   /**
    * initialization method
    * @return true if the init was successful
    */
   public boolean init()
   {

      configWin = new tempTextArea();

      configWin.setForeground(Color.blue);
      configWin.setEditable(false);
      configWin.setFont(new Font("DialogInput", Font.PLAIN, 12));

      String[] actionKeys_Default =
      {
         "saveas",
         "print",
         "clear",
         "close",
         // the following actionKeys have a 1-1 correspondence to menu items
         "current",
         "factory",
         "powerup",
         "allconfigs",
         "config1",
         "config2",
         "config3",
         "config4",
         "config5",
         "config6",
         "config7",
         "config8",
         "allerrors",
         "clearerrors",
         "filesystem",
         "validreport"
      };

      String[] actionKeys_P7 =
      {
         "saveas",
         "print",
         "clear",
         "close",
         //the following actionKeys have a 1-1 correspondence to menu items
         "currentshort",
         "currentlong",
         "factory",
         "powerup",
         "allconfigs",
         "config1",
         "config2",
         "config3",
         "config4",
         "config5",
         "config6",
         "config7",
         "config8",
         "allerrors",
         "clearerrors",
         "filesystem",
         "vaildreport"
      };

      String[] actionKeys = null;
      if (printer.getModel() == 8 || printer.getModel() == 7 || printer.getModel() == 11) {
          actionKeys = actionKeys_P7;
      }
      else {
          actionKeys = actionKeys_Default;
      }

      AbstractAction action;
      for (int i = 0; i < actionKeys.length; i++) {
          // the valid report action is only registered for model 12
          if (printer.getModel() == 12 || !actionKeys[i].equals("validreport")) {
              action = new ConfigPrintAction(this, actionKeys[i]);
              resources.putCommand(action.getValue(Action.NAME), action);
          }
      }


      /**
       * Font Box Action listener
       */

      AbstractAction font_action = new ConfigPrintAction(this, "choose_font");
      resources.putCommand(font_action.getValue(Action.NAME), font_action);
      fontBox.addActionListener(font_action);

      /**
       * Font Size Box Action listener
       */
      fontSizeBox.addActionListener(font_action);

      if (printer.getModel() == 8 || printer.getModel() == 7 || printer.getModel() == 11) {
          menuBar1 = resources.createMenubar("menubar_p7");
      }
      else {
          menuBar1 = resources.createMenubar();
      }

      // the font chooser is not shown for OEM configuration 5
      if (ProductFrame.OEMCfgID != 5) {

          GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
          String[] all =ge.getAvailableFontFamilyNames();

          for (int i = 0; i < all.length; i++)
          {
             fontBox.addItem(all[i]);
          }

          for (int i = 0; i < all.length; i++)
          {
             if (all[i].equals("DialogInput"))
             {
                fontBox.setSelectedIndex(i);
                break;
             }
          }

          JPanel jpnlToolBar = new JPanel (new GridBagLayout());
          jpnlToolBar.add (fontBox, new GridBagConstraints (0, 0, 1, 1, 0.5, 1.0, GridBagConstraints.EAST,
                                             GridBagConstraints.NONE, new Insets (3, 0, 0, 0), 0, 0));

          fontSizeBox.setSelectedIndex(2);
          jpnlToolBar.add (fontSizeBox, new GridBagConstraints (1, 0, 1, 1, 0.5, 1.0,
              GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (3, 0, 0, 0), 0, 0));
          menuBar1.add (jpnlToolBar);
      }

      setJMenuBar(menuBar1);

      Container contentPane = getContentPane();

      contentPane.setLayout(new BorderLayout());

      contentPane.add(new JScrollPane(configWin), BorderLayout.CENTER);
      DialogManager.setApplicationGeometry(parentFrame, this);

      cfgReader.start();
      errLogReader.start();

      setVisible(true);

      return true;
   }

   /**
    * our check for the state of our saved file, and prompt to user to save
    * if necessary.
    * @param cancelable whether user can press cancel button
    * @return true if cancel was pressed
    */
   protected boolean checkSave(boolean cancelable)
   {

      boolean cancelled = false;

      if (saveNeeded)
      {
         int optionType = (cancelable ? JOptionPane.YES_NO_CANCEL_OPTION :
                           JOptionPane.YES_NO_OPTION);

         int result = JOptionPane.showConfirmDialog(this,
                                                    resources.getMessage(
            "saveFirst"), resources.getTitle("question"),
            optionType);

         switch (result)
         {

            case JOptionPane.YES_OPTION:

               saveAs_actionPerformed();

               if (saveNeeded) // if file not saved, saveAs was canceled
               {
                  cancelled = true;
               }

               break;

            case JOptionPane.NO_OPTION:

               saveNeeded = false;

               break;

            default:

               cancelled = true;

               break;
         }

      }

      return cancelled;
   }

   /**
    * dispose of heavyweight items
    */
   public void dispose()
   {

      super.dispose();

      cfgReader.dispose();
      cfgReader = null;

      errLogReader.dispose();
      errLogReader = null;
   }

   /**
    * method called when the close menu item is selected
    */
   protected void close_actionPerformed()
   {

      if (!checkSave(true))
      {
         super.close();
      }
   }

   /**
    * Method augmented to provide prompt to user for saving file, until it is saved or discarded
    */
   public void close()
   {

      while (checkSave(false))
      {
      }

      super.close();
   }

   /**
    * handle window events
    * @param e the event
    */
   protected void processWindowEvent(WindowEvent e)
   {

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
    * method called when Save As selected from File menu
    */
   void saveAs_actionPerformed()
   {

      FileHandler filer = new FileHandler("txt", "Information Capture File");
      filer.setFileSelectionMode(JFileChooser.FILES_ONLY);

      int option = filer.showSaveDialog(this);
      File selectedFile = filer.getSelectedFile();

      if ((option == JFileChooser.APPROVE_OPTION) && (selectedFile != null))
      {

         try {
            FileOutputStream fos = new FileOutputStream(selectedFile.getPath());
            fos.write(configWin.getText().getBytes("UTF-8"));
            fos.close();

            saveNeeded = false;
         }
         catch (IOException ioe) {
            System.out.println(ioe);
            JOptionPane.showMessageDialog(this, ioe.toString(), resources.getTitle("error"),
                                          JOptionPane.ERROR_MESSAGE);
         }
      }

   }

   /**
    * method called when Clear Errors selected on Actions menu
    */
   void clearLog_actionPerformed()
   {

      if (printer.haveFullAccess())
      {
         if (JOptionPane.showConfirmDialog(this,
                                           resources.getMessage("sureToClearErrorLog"),
                                           resources.getTitle("question"),
                                           JOptionPane.YES_NO_CANCEL_OPTION)
             == JOptionPane.YES_OPTION)
         {
            configWin.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            printer.sendCommand("\u0007B", false);
            sentClearLogCmd = true;
         }
      } else
      {
         JOptionPane.showMessageDialog(this,
                                       resources.getMessage("supervisorAccessRequired"),
                                       resources.getTitle("error"),
                                       JOptionPane.ERROR_MESSAGE);
      }
   }


   /**
    * sets the font size and family of the text area.
    * whenever one of two options is changed in toolbar, this function should be called
    */

   void chooseFont_actionPerformed()
   {
        configWin.setFont (new Font ((String)fontBox.getSelectedItem(), Font.PLAIN, Integer.parseInt((String)fontSizeBox.getSelectedItem())));
        repaint();
   }

   /**
    * our implementation of the Stream User interface
    *
    * if we didn't get any data from the printer, let the user know
    *
    * @param source not used
    */

   public void complete(String source)
   {

      if(dataReceived == false)
      {
         //if the clear error log command was sent, show a status message
         String msg;
         if(sentClearLogCmd == true)
         {
            msg = resources.getMessage("errorLogCleared");
            sentClearLogCmd = false;
         }
         else
         {
            msg = resources.getMessage("noDataCaptured");
         }

         JOptionPane.showMessageDialog(this,
            msg,
            resources.getTitle( "information" ),
            JOptionPane.INFORMATION_MESSAGE);
      }

      configWin.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      if (bft != null){// dump extra data
          bft.flushComplete();
          bft = null;
      }
      dataReceived = false;
   }

   /**
    * We will allow only buffer_size characters of data into the text area.
    * Once the buffer is full, a BufferFullThread is started.
    * @param source not used
    * @param data to append
    */
   public void handleStreamData(String source, byte[] data)
   {
      //get a boolean on UTF8
      boolean supportsUTF8 = printer.isUTF8();

      if(data.length > 0)
      {
         int spaceLeft = buffer_size - configWin.getText().length();
         try {
            if (spaceLeft >= data.length)
            {
               if((configWin.getText().length() == 0) && data[0] == 0x0A)
               {
                  if(supportsUTF8)
                     configWin.append(new String(data,1,data.length-1, "UTF-8"));
                  else
                     configWin.append(new String(data,1,data.length-1));
               }
               else
               {
                  if(supportsUTF8)
                     configWin.append(new String(data, "UTF-8"));
                  else
                     configWin.append(new String(data));
               }
            }
            else
            {
               if(supportsUTF8)
                  configWin.append(new String(data,0,spaceLeft, "UTF-8"));
               else
                  configWin.append(new String(data,0,spaceLeft));
            }
         }
         catch (UnsupportedEncodingException e) {
            //bad things
            System.out.println("UTF-8 Encoding Error");
         }
         configWin.setCaretPosition (configWin.getText().length());
         dataReceived = true;
         saveNeeded = true;

         if(configWin.getText().length() >= buffer_size) {
             if(bft == null) {
                 bft = new BufferFullThread();
                 bft.setParent(this);
                 bft.start();
             }
         }
      }
   }



   /**
    * get the printer associated with this application
    * @return the printer
    */
   public Printer getPrinter() {
      return printer;
   }

   /**
    * get the application ID
    * @return the id
    */
   public int getApplicationID() {
      return 4;
   }


   /**
    * ConfigPrintAction   handles the menu and font chooser actions
    */
   class ConfigPrintAction extends AbstractAction
   {

      JFrame parent;

      public ConfigPrintAction(JFrame parent, String text)
      {

         super(text);

         this.parent     = parent;
      }

      public void actionPerformed(ActionEvent e)
      {

         Object source = e.getSource();
         String act = getValue(NAME).toString();

         if (act.equals("saveas")) {
            saveAs_actionPerformed();
         } else if (act.equals("print")) {
            PrintModule.print(parent, (String)fontBox.getSelectedItem(), configWin.getText());
         } else if (act.equals("clear")) {
            configWin.setText ("");
            saveNeeded = false;
         } else if (act.equals("close")) {
            close_actionPerformed( );
         } else if (act.equals("clearerrors")) {
            clearLog_actionPerformed( );
         } else if (act.equals("choose_font")) {
            chooseFont_actionPerformed();
         } else {
             configWin.setCursor(new Cursor(Cursor.WAIT_CURSOR));
             if (printer.getModel() == 8 || printer.getModel() == 7 || printer.getModel() == 11) {
                 if(act.equals("currentshort")) {
                     printer.sendCommand("\u0005A",false);
                 } else if(act.equals("currentlong")) {
                     printer.sendCommand("\u0005B",false);
                 } else if(act.equals("factory")) {
                     printer.sendCommand("\u0005C",false);
                 } else if(act.equals("powerup")) {
                     printer.sendCommand("\u0005D",false);
                 } else if(act.equals("allconfigs")) {
                     printer.sendCommand("\u0005E",false);
                 } else if(act.equals("config1")) {
                     printer.sendCommand("\u0005F",false);
                 } else if(act.equals("config2")) {
                     printer.sendCommand("\u0005G",false);
                 } else if(act.equals("config3")) {
                     printer.sendCommand("\u0005H",false);
                 } else if(act.equals("config4")) {
                     printer.sendCommand("\u0005I",false);
                 } else if(act.equals("config5")) {
                     printer.sendCommand("\u0005J",false);
                 } else if(act.equals("config6")) {
                     printer.sendCommand("\u0005K",false);
                 } else if(act.equals("config7")) {
                     printer.sendCommand("\u0005L",false);
                 } else if(act.equals("config8")) {
                     printer.sendCommand("\u0005M",false);
                 } else if(act.equals("allerrors")) {
                     printer.sendCommand("\u0007A",false);
                 } else if(act.equals("filesystem")) {
                     printer.sendCommand("\u0012A",false);
                 } else if(act.equals("validreport")) {
                     printer.sendCommand("!A",false);
                 } else {
                     JOptionPane.showMessageDialog(
                             parent, "No action defined yet for " + act, "Message", JOptionPane.INFORMATION_MESSAGE);
                 }
             } else {
                 if(act.equals("current")) {
                     printer.sendCommand("\u0005A",false);
                 } else if(act.equals("factory")) {
                     printer.sendCommand("\u0005B",false);
                 } else if(act.equals("powerup")) {
                     printer.sendCommand("\u0005C",false);
                 } else if(act.equals("allconfigs")) {
                     printer.sendCommand("\u0005D",false);
                 } else if(act.equals("config1")) {
                     printer.sendCommand("\u0005E",false);
                 } else if(act.equals("config2")) {
                     printer.sendCommand("\u0005F",false);
                 } else if(act.equals("config3")) {
                     printer.sendCommand("\u0005G",false);
                 } else if(act.equals("config4")) {
                     printer.sendCommand("\u0005H",false);
                 } else if(act.equals("config5")) {
                     printer.sendCommand("\u0005I",false);
                 } else if(act.equals("config6")) {
                     printer.sendCommand("\u0005J",false);
                 } else if(act.equals("config7")) {
                     printer.sendCommand("\u0005K",false);
                 } else if(act.equals("config8")) {
                     printer.sendCommand("\u0005L",false);
                 } else if(act.equals("allerrors")) {
                     printer.sendCommand("\u0007A",false);
                 } else if(act.equals("filesystem")) {
                     printer.sendCommand("\u0012A",false);
                 } else if(act.equals("validreport")) {
                     printer.sendCommand("!A", false);
                 } else {
                     JOptionPane.showMessageDialog(
                             parent, "No action defined yet for " + act, "Message", JOptionPane.INFORMATION_MESSAGE);
                 }
             }
         }
      }
   }
}

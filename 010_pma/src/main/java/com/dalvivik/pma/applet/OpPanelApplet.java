package com.dalvivik.pma.applet;

import com.dalvivik.pma.oppanel.ExtendedPanel;
import com.dalvivik.pma.oppanel.OperatorPanel;
import com.dalvivik.pma.util.PanelWord;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.RootPaneContainer;
import javax.swing.Timer;

/**
 * Operator Panel Java applet
 **/

public class OpPanelApplet extends JApplet implements ActionListener  {
   private PanelView panel = null;
   
   // URL to the servlet
   private String servletUrl = null;
   // Host attributes (used by the servlet)
   private String host       = "localhost";
   private int    port       = 8080;
   private String servletPath = "/opPanel";
   // Printer attach information (IP and printer name)
   private String printerName = "";
   private String ipAddress = "";
   // Polling timer
   private Timer pollTimer = new Timer(400, this);
   // Data offset to LCD panel content
   private int dataOffset = 10;
   // LCD panel character width
   private int lcdWidth;


   /**
    * Using a servlet as an agent between this java applet and the PMA application,
    * send the given command to the network printer.
    *
    * @param cmd, the command to send.
    * @return return a query response if one is expected.
    */
   protected String getPanelData(String cmd) {
      String res = null;

      try {
         String queryData = "";
         queryData += URLEncoder.encode("id",   "UTF-8") + "=" +
                      URLEncoder.encode(ipAddress,  "UTF-8");
         queryData += "&" + URLEncoder.encode("addr", "UTF-8") + "=" +
                      URLEncoder.encode(printerName, "UTF-8");
         queryData += "&" + URLEncoder.encode("cmd",    "UTF-8") + "=" +
                      URLEncoder.encode(cmd,  "UTF-8");

         // Open a connection to the servlet and send HTTP query to it
         URL url = new URL(servletUrl + "?" + queryData);
         URLConnection conn = url.openConnection();

         // Read a servlet response
         InputStreamReader isr = new InputStreamReader(conn.getInputStream());
         BufferedReader in = new BufferedReader(isr);

         try {
            res = in.readLine();
         } finally {
            in.close();
         }
      } catch (Exception e) {
         System.out.println("Connection problem");
      }
      return res;
   }


   /**
    * Initialize this applet with an appropriate LCD panel face plate and
    * parameters required to connect to the servlet running on the host computer.
    */
   @Override
   public void init() {
      // Set connection parameters
      URL codeBase = this.getCodeBase();
      host = codeBase.getHost();
      port = codeBase.getPort();
      // getPort() gives -1 when the code base URL has no explicit port, so the HTTP default 80 is
      // used.
      if (port == -1) {
         port = 80;
      }
      servletUrl = "http://" + host + ":" + port + servletPath;

      // The two fields are filled from crossed parameter names, so the servlet receives
      // printerName as "id" and ipAddress as "addr".
      ipAddress   = getParameter("printerName");
      printerName = getParameter("ipAddress");

      // Get the key map data from the servlet:
      String lcdStr  = getPanelData("keymap");

      // If no data returned from the printer, use a default value ...
      if (lcdStr == null || lcdStr.length() == 0) {
         // Indicate an error with the connection or the printer.
         lcdStr = "00M01\t";
      }

      // Draw the panel
      panel = new PanelView(this, lcdStr.getBytes());
      panel.buildLayout();

      lcdWidth = panel.getIndicator().getLineWidth();

      // Polling starts only when real keymap data arrived; otherwise the panel shows an error and
      // Enable stays off.
      if (lcdStr.equals("00M01\t")) {
         //------------------------------------
         // UNABLE TO CONNECT TO THE PRINTER
         //------------------------------------
         panel.showMessage("AAAAAAAAFF", new String[]{"ERROR GETTING","PANEL INFO"});
         panel.enableButton.setEnabled(false);

      } else {
         //------------------------------------
         // DISPLAY THE FIRST PANEL
         //------------------------------------
         pollTimer.start();
      }
   }


   /**
    * Stop any threads/timers that may still be running.
    */
   @Override
   public void destroy() {
      panel.stopTimers();
      pollTimer.stop();
   }

   /**
    * Handle timer events
    */
    public void actionPerformed(ActionEvent evt) {
      // Polls every 400 ms but only while the applet is visible; any null reply stops polling for
      // good.
      if (evt.getSource() == pollTimer && isVisible()) {
         // Get the panel status from the printer.
         String panelStatus = getPanelData("status");

         if (panelStatus == null) {
            //------------------------------------
            // LOST CONNECTION TO THE PRINTER
            //------------------------------------

            // Stop the polling timer.
            pollTimer.stop();

            // Override the displayed panel.
            panel.showMessage("AAAAAAAAFF", new String[]{"CONNECTION LOST","TRY AGAIN LATER"});
            panel.enableButton.setEnabled(false);
         } else {
            //------------------------------------
            // UPDATE THE PANEL STATUS, BUTTONS, LEDS, LCD LINES ...
            //------------------------------------
            panel.updatePanel(panelStatus);
         }
      }
   }
   //==========================================================================
   /**
    * Private panel extension class to override methods that are specific to the applet.
    **/
   class PanelView extends OperatorPanel {

      public PanelView(RootPaneContainer restrain, byte[] data) {
         super(restrain, data);
         // Setting the border on the container's root pane gives the whole applet the raised
         // bevel.
         restrain.getRootPane().setBorder(BorderFactory.createRaisedBevelBorder());
      }

      // The default behavior for a command from the panel is to tell the printer.
      // This is done via the servlet for an applet.
      @Override
      public void sendCommand(String cmd) {
         getPanelData(cmd);
      }

      /**
       * Apply the given dimension object to the container's size.
       **/
      @Override
      public void applySize(Dimension d) {
         OpPanelApplet.this.setSize(d); // Apply change to base class.
      }

       /**
       * Helper method to insert the given message into the status LEDs and LCD display elements.
       * The message consists of an indicator status string and multiline
       * display panel text.
       */
      private void showMessage(String statString, String[] lcdLines) {
         // The first 8 characters are the status word; "AAAAAAAAFF" is used for error displays and
         // its last two characters are not read here.
         applyStatusBits(new PanelWord(statString.substring(0,8)).intValue());

         indicator.clear();  // clear the panel text
         for (int i=0; i < lcdLines.length; i++) {
            indicator.setLine(i,lcdLines[i]);
         }
      }

      /**
       * Helper method to insert the given indicator status string.
       */
      private void applyStatusBits(int indBits) {
         int state = -1;
         boolean active = false;
         boolean blink = false;

         // Apply the indicator status to the LEDs on the panel.
         int led = 0;
         // Twelve 2-bit states occupy bits 0 to 23; bit pair i sits at shift i*2, for example LED
         // 3 at bits 6 and 7.
         for (int i = 0; i < 12; i++) {
            if (this.segments[i] != null) {
               state = (indBits & (3 << (i*2))) >> (i*2);
               // i%8 reuses letters A to H, so LEDs 8 to 11 are labelled A to D again.
               segments[i].setLetter(i%8);  // A - H
               segments[i].setState(state);
               if (state == 2) blink = true;
            }
         }
         // Update remaining display and operational buttons ...
         buzzerState = (indBits & 0x03000000) >> 24; // Alarm Buzzer state
         if (buzzerState == 1) {
         }
         int blinkMode = 1;

         active = (indBits & 0x0C000000) > 0; // Pause / Resume button
         // Acts only when the bit state differs from the button, so repeated polls with the same
         // state do nothing.
         if (active != enableButton.isEnabled()) {
            if (active) {
               enableAcknowledge();
            } else {
               resetBusy(false);
            }
         }

         // Printing status led
         if ((indBits & 0x30000000) > 0) {
            setConnected(true);
         } else {
            setConnected(false);
         }

         // blinkMode is always 1, so startBlink() runs on every status update.
         if (blinkMode == 1) {
            startBlink();
         }
      }


      /**
       * Helper method to update an operator panel GUI change using a query string.
       * The query string should be made up of contents from the selected operator panel LCD
        * display format.
       */
      public void updatePanel(String lcdStr) {
         try {
            //------------ Status LEDs  --------------
            // indicator bits encoded into a string
            applyStatusBits(new PanelWord(lcdStr.substring(0,8)).intValue());
            // override bits encoded into a string
            indicator.setOverride(new PanelWord(lcdStr.substring(8,10)).intValue());

            //------------ LCD Data  --------------
            if (indicator instanceof ExtendedPanel) {  // Text format used for LCD data

               // In the extended format, characters 10 to 17 hold the text length in hex, for
               // example "0000001A" means 26 characters follow.
               int dataStart = dataOffset + 8;
               // The data past the LED data starts with a length.
               int width = Integer.parseInt(lcdStr.substring(dataOffset,dataStart),16);
               // The remaining data is the text data.
               String data = lcdStr.substring(dataStart, dataStart+width);
               ((ExtendedPanel)indicator).setText(data);

            } else {  // Two-row format for LCD data

               // The data past the LED data is two rows of equal width.
               int width = (lcdStr.length() - dataOffset) / 2;
               int row2 = dataOffset + width;

               if (width == 0) {
                  indicator.setLine(0,"");
                  indicator.setLine(1,"");
               } else {
                  // clip to the panel's LCD width
                  if (width > lcdWidth) {
                     indicator.setLine(0,lcdStr.substring(dataOffset, dataOffset+lcdWidth));
                     indicator.setLine(1,lcdStr.substring(row2,row2+lcdWidth));
                  } else {
                     indicator.setLine(0,lcdStr.substring(dataOffset, dataOffset+width));
                     indicator.setLine(1,lcdStr.substring(row2,row2+width));
                  }

               }
            }
         } catch (Exception e) {
            // Any malformed reply, such as a short string or a bad hex length, shows this message
            // instead of stopping polling.
            showMessage("AAAAAAAAFF", new String[]{"RECIEVE ERROR","Invalid LCD Data"});
         }
      }

   }
   //==================================================
}

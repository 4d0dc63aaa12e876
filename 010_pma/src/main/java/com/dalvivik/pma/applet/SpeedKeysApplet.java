package com.dalvivik.pma.applet;

import com.dalvivik.pma.controls.SpeedSlider;
import com.dalvivik.pma.menus.MenuBase;
import com.dalvivik.pma.util.OptionParser;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.RootPaneContainer;
import javax.swing.Timer;

/**
 * Speed Keys Java applet
 **/

public class SpeedKeysApplet extends JApplet implements ActionListener  {
   private MenuPanel panel = null;

   // URL to the servlet
   private String servletUrl = null;
   // Host attributes (used by the servlet)
   private String host       = "localhost";
   private int    port       = 8080;
   private String servletPath = "/servlet/com.dalvivik.pma.servlet.PpmSpeedKeysServlet";

   // Printer attach information (IP and printer name)
   private String printerIp = "";
   private String printerName = "";
   private static final int refreshInterval = 15000;
   private Timer refreshTimer = new Timer(refreshInterval, this);
   private static String lastError = "";
   private String errorTitle = "Speed Keys Error:";


   /**
    * Using a servlet as an agent between this java applet and the PMA application,
    * send the given command and parameters to the network printer.
    *
    * @param cmd, the command get or set the menu parameters
    * @param menu, name of the menu
    * @param value, value of the menu setting
    *
    * @return return a query response if one is expected.
    */
   protected String sendCommand(String cmd, String menu, String value) {
      String res = null;

      try {
         String queryData = "";
         queryData += URLEncoder.encode("id",   "UTF-8") + "=" +
                      URLEncoder.encode(printerName,  "UTF-8");
         queryData += "&" + URLEncoder.encode("addr", "UTF-8") + "=" +
                      URLEncoder.encode(printerIp, "UTF-8");
         queryData += "&" + URLEncoder.encode("cmd",    "UTF-8") + "=" +
                      URLEncoder.encode(cmd,  "UTF-8");
         // Only getMenu carries a menu name and only setMenu also carries a value; other commands
         // send just id, addr and cmd.
         if (cmd.compareTo("getMenu") == 0) {
            queryData += "&" + URLEncoder.encode("menu",    "UTF-8") + "=" +
                         URLEncoder.encode(menu,  "UTF-8");
         }
         else if (cmd.compareTo("setMenu") == 0) {
            queryData += "&" + URLEncoder.encode("menu",    "UTF-8") + "=" +
                         URLEncoder.encode(menu,  "UTF-8");
            queryData += "&" + URLEncoder.encode("value",    "UTF-8") + "=" +
                         URLEncoder.encode(value,  "UTF-8");
         }
         
         // Open a connection to the servlet and send HTTP query to it
         String url = servletUrl + "?" + queryData;
        System.out.println("This is the HTTP request URL to the servlet => ");
         System.out.println(url);
         URL sndCmd = new URL(url);
         URLConnection conn = sndCmd.openConnection();

         // Read a servlet response
         InputStreamReader isr = new InputStreamReader(conn.getInputStream());
         BufferedReader in = new BufferedReader(isr);

         // Only the first line of the servlet reply is returned; null means no reply or a
         // connection failure.
         res = in.readLine();
         isr.close();
      } catch (Exception e) {
         System.out.println("Connection problem");
      }
      return res;
   }
   
   private String sendKeepAlive() {
      String res = null;
      // Sent as the keepAlive value; the 15-second refresh interval keeps calls inside 20.
      int servletTimeout = 20;

      try {
         String queryData = "";
         queryData += URLEncoder.encode("id",   "UTF-8") + "=" +
                      URLEncoder.encode(printerName,  "UTF-8");
         queryData += "&" + URLEncoder.encode("addr", "UTF-8") + "=" +
                      URLEncoder.encode(printerIp, "UTF-8");
         queryData += "&" + URLEncoder.encode("cmd",    "UTF-8") + "=" +
                      URLEncoder.encode("keepAlive",  "UTF-8");
         queryData += "&" + URLEncoder.encode("value",    "UTF-8") + "=" +
                      URLEncoder.encode(Integer.toString(servletTimeout),  "UTF-8");
         
         // Open a connection to the servlet and send HTTP query string to the servlet
         String url = servletUrl + "?" + queryData;
        System.out.println("This is the HTTP request URL to the servlet => ");
         System.out.println(url);
         URL sndCmd = new URL(url);
         URLConnection conn = sndCmd.openConnection();

         // Read a servlet response
         InputStreamReader isr = new InputStreamReader(conn.getInputStream());
         BufferedReader in = new BufferedReader(isr);

         res = in.readLine();
         isr.close();
      } catch (Exception e) {
         System.out.println("Connection problem");
      }
      return res;
   }
   
   /**
    * Replies are ';'-separated; a first field of "Error" marks a failure and its second field
    * becomes lastError.
    */
   public static boolean isError(String s) {
      // no response from the servlet
      if (s == null) {
         return true;
      }
      boolean isError = false;
      java.util.StringTokenizer st1 = new java.util.StringTokenizer(s, ";");
      // An empty reply has no tokens, so nextToken() throws here; an "Error" reply with no second
      // field throws on the next line.
      if (st1.nextToken().equals("Error")) {
         System.out.println("SpeedKeysApplet received an error " + s);
         lastError = st1.nextToken();
         isError = true;
      }
      return isError;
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
      if (port == -1) {
         port = 80;
      }
      servletUrl = "http://" + host + ":" + port + servletPath;

      printerName = getParameter("printerName");
      printerIp = getParameter("ipAddress");

      // make a GET MENUS INFO command to the servlet
      try {
         String menusInfo = sendCommand("getMenusInfo", "", "0");
         
         if ( isError(menusInfo) ) {
            // On a failed getMenusInfo a bare panel is built so the error text can still be shown,
            // and no refresh timer is started.
            panel = new MenuPanel(this);
            System.out.println("Error sending getMenusInfo command to " + printerName + " at IP address " + printerIp);
            panel.showError();
         }
         else {
             MenusInfo menus = new MenusInfo(menusInfo);
             panel = new MenuPanel(this, menus);
             // The form size unit is read from the printer and applied before periodic refresh
             // begins.
             int unit = panel.getFormSizeUnit();
             panel.applyFormSizeUnit(unit);
             // The first keep-alive fires after 1 second and then every 15 seconds.
             this.refreshTimer.setInitialDelay(1*1000); //first call in 1 sec
             this.refreshTimer.start();
         }

      } catch (Exception e) {
         System.out.println("Exception:in SpeedKeysApplet init() " + e.toString());
         e.printStackTrace();
      } // end catch

   }

   @Override
   public void stop() {

      super.stop();
   }


   /**
    * Stop any threads/timers that may still be running.
    */
   @Override
   public void destroy() {
      panel.shutdown();
      super.destroy();
   }

   /**
    * Handle timer events
    */
   public void actionPerformed(ActionEvent evt) {
      if (evt.getSource() == refreshTimer && isVisible()) {
         // The elapsed time is computed after a good reply but not used.
         long starTime = System.currentTimeMillis();
         // send keep alive message to the printer via servlet
         String theMenu = sendKeepAlive();

         if ( isError(theMenu) ) {
            System.out.println("Connection lost to printer " + printerName + " at IP address " + printerIp);
            panel.showError();
         }
         else {
            long currentTime = System.currentTimeMillis() - starTime;
         }
      }
   }
   //==========================================================================
   /**
    * Private panel extension class to override methods that are specific to the applet.
    **/
   class MenuPanel extends MenuBase {

      public MenuPanel(RootPaneContainer restrain, MenusInfo menusObj) {
         super(restrain, menusObj);
         restrain.getRootPane().setBorder(BorderFactory.createRaisedBevelBorder());
      }
      
      public MenuPanel(RootPaneContainer restrain) {
         super(restrain);
         restrain.getRootPane().setBorder(BorderFactory.createRaisedBevelBorder());
      }

      @Override
      public void stopTimer() {
         refreshTimer.stop();
      }
      
      @Override
      public void setMenuValue(String menuName, int value) {
         String theMenu = "";
         //handle sending the setMenu command to the server
          if ( isError(theMenu = sendCommand("setMenu", menuName, Integer.toString(value))) ) {
            System.out.println("Speed Keys - Unable to set value to " + Integer.toString(value));
            showError();
         }
      }

      public int getFormSizeUnit() {
         int index = 0;
         String newMenu = sendCommand("getMenu", "eFormSizeUnit", "0");
         try {
            // After showError() the code keeps going, so a null reply throws in the tokenizer and
            // index stays 0.
            if (isError(newMenu)) {
               System.out.println("Error trying to retrieve the requested menu from printer "
                                  + printerName + " at IP address " + printerIp);
               showError();
            }

            // valid menu was returned ...
            StringTokenizer st = new StringTokenizer(newMenu, ";");
            String type = st.nextToken();

            // grab the data section
            String data = st.nextToken();
            StringTokenizer token = new StringTokenizer(data, ",");
            //The current index
            token.nextToken();
            index = Integer.parseInt(token.nextToken());
         }
         catch (Exception e) {
            System.out.println("SpeedKeysApplet: Error parsing menu data " + e.toString());
         }
         return index;
      }
      
      
      @Override
      public void loadMenu(String menuName) {
         String newMenu = sendCommand("getMenu", menuName, "0");
         try {
            if (isError(newMenu)) {
               System.out.println("Error trying to retrieve the requested menu from printer "
                                  + printerName + " at IP address " + printerIp);
               showError();
            }
            
            // valid menu was returned ...
            StringTokenizer st = new StringTokenizer(newMenu, ";");
            String type = st.nextToken();

            // Only the first character selects the menu type, while completeMenu() gets the whole
            // type field as a number.
            switch(type.charAt(0)) { // switch on menu type
               case '0' : // ComboBox menu

                  addComboMenu(newMenu);
                  completeMenu(Integer.parseInt(type));
                  break;
               case '1' : // Form Menu

                  addFormMenu(newMenu);
                  completeMenu(Integer.parseInt(type));
                  break;
               case '2' : // Text Menu

                  addTextMenu(newMenu);
                  completeMenu(Integer.parseInt(type));
                  break;
               default :
                  System.out.println("Error:This menu type is not supported!");
                  break;
            } // end switch
         } // end try
         catch (Exception e) {
            System.out.println("SpeedKeysApplet: Error parsing menu data " + e.toString() );
         }
      }   // End loadMenu

      // The Combo Menu is one JLabel and one JComboBox
       public void addComboMenu(String theMenu) {
          String labelText = null;
          int index = 0;
            StringTokenizer st1 = new StringTokenizer(theMenu, ";");
            // get the menu type (already obtained so don't have to bother with it)
            st1.nextToken();
             // get the label data
             String labels = st1.nextToken();
             StringTokenizer st2 = new StringTokenizer(labels, ",");
             labelText = st2.nextToken();
             index = Integer.parseInt(st2.nextToken());  // index will be the actual index used to set the selected Item in the JComboBox
            // get the data
            String data = st1.nextToken();
            StringTokenizer st3 = new StringTokenizer(data, ",");
            // The data field is count,item1,item2,...; fewer items than count make nextToken()
            // throw, which loadMenu() catches.
            int size = Integer.parseInt(st3.nextToken());  // the first number tells how many items are in the menu
            menuItems = new String[size];  // create the string array to hold the menu items
            for(int i = 0; i < size; i++) {
               menuItems[i] = st3.nextToken();
            }

            javax.swing.JLabel label = new javax.swing.JLabel(labelText);
            label.setAlignmentX(0.5f);
            addTop(label);

            OptionParser op = new OptionParser();
            op.parse(menuItems);

            javax.swing.JComboBox menu = new javax.swing.JComboBox(op.getOptions());
            // Items containing "invalid_option" are left out of the combo box, so the selection is
            // looked up by value in the filtered list.
            menu.setSelectedIndex(op.indexOfValue(menuItems[index]));
            menu.addActionListener(this);
	    FontMetrics metrics = SpeedKeysApplet.this.getFontMetrics(menu.getFont());
	    // The width of "-0" sets a unit, so the combo box is capped at 20 of those units and one
	    // line height plus 4 pixels.
	    int w = metrics.stringWidth("-0");
	    menu.setMaximumSize(new Dimension(w*20, metrics.getHeight()+4));
            addTop(menu);

       }   // End addComboMenu

       // The Form Menu is two JLabels and one SpeedSlider
       public void addFormMenu(String theMenu) {
          String labelText = null;
            StringTokenizer st1 = new StringTokenizer(theMenu, ";");
            // get the menu type
            String type = st1.nextToken();
             // get the label and slider data
             String labels = st1.nextToken();
             // A form menu's label field holds front label, label, unit index, minimum, maximum,
             // current value and slice size in that order.
             StringTokenizer st2 = new StringTokenizer(labels, ",");
             String front_label = st2.nextToken();
             labelText = st2.nextToken();
            // the Units
            String Units = st2.nextToken();
            // the Minimum
            String Minimum = st2.nextToken();
            // the Maximum
            String Maximum = st2.nextToken();
            // the Value
            String Value = st2.nextToken();
            // the slice
            String slice = st2.nextToken();

              javax.swing.JLabel label = new javax.swing.JLabel(front_label);
              label.setAlignmentX(0.5f);
              addTop(label);

              javax.swing.JLabel label2 = new javax.swing.JLabel(labelText);
              label2.setAlignmentX(0.5f);
              addMiddle(label2);

            slider = new SpeedSlider();
            // All settings are applied before buildSlider(), which uses them to lay out the
            // slider.
            slider.setUnitIndex(Integer.parseInt(Units));
	    slider.setMinValue(Integer.parseInt(Minimum));
            slider.setMaxValue(Integer.parseInt(Maximum));
            slider.setCurrentValue(Integer.parseInt(Value));
            slider.setSliceSize(Integer.parseInt(slice));
            slider.buildSlider();
            slider.setAlignmentX(0.5f);
            addTop(slider);
       }  // End addFormMenu
       
       
       // The Text Menu is composed of 3 JLabel
       public void addTextMenu(String theMenu) {
          String labelText = null;
          StringTokenizer st1 = new StringTokenizer(theMenu, ";");
          // get the menu type
          String type = st1.nextToken();
          // get the label data
          String labels = st1.nextToken();
          // A text menu's label field is front,middle,back text, shown in the top, middle and
          // bottom areas.
          StringTokenizer st2 = new StringTokenizer(labels, ",");
          String front_label = st2.nextToken();
          labelText = st2.nextToken();
          String back_label = st2.nextToken();

          javax.swing.JLabel label = new javax.swing.JLabel(front_label);
          label.setAlignmentX(0.5f);
          addTop(label);

          javax.swing.JLabel label2 = new javax.swing.JLabel(labelText);
          label2.setAlignmentX(0.5f);
          addMiddle(label2);

          javax.swing.JLabel label3 = new javax.swing.JLabel(back_label);
          label3.setAlignmentX(0.5f);
          addBottom(label3);
       }  // End addTextMenu
               
       public void showError() {
          // The refresh timer is stopped first so that keep-alive calls no longer repeat the error
          // display.
          stopTimer();
          JLabel errorTitle1 = new JLabel(errorTitle);
          errorTitle1.setAlignmentX(0.5f);
          addTop(errorTitle1);
          
          // lastError is static, so it shows the most recent error from any instance, or an empty
          // label if none was parsed.
          JLabel errorLabel = new JLabel(lastError);
          errorLabel.setAlignmentX(0.5f);
          addMiddle(errorLabel);
          this.showContent();
       }

   } // end MenuPanel
}

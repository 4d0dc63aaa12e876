package com.dalvivik.pma.applet;

import com.dalvivik.pma.util.OptionParser;
import com.dalvivik.pma.base.MenuPanelBase;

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
 * SpeedKeysApplet. This applet acts as a client.
 */
public class SpeedKeysApplet
    extends JApplet
    implements ActionListener {

  /**
   * The menuPanel displays the Speedkeys menus.
   */
  private MenuPanel menuPanel = null;

  /**
   * The servletUrl address for the servlet.
   */
  private String servletUrl = null;

  /**
   * Host of the servlet, taken from the code base in init().
   */
  private String host = "localhost";

  /**
   * Port of the servlet, taken from the code base in init().
   */
  private int port = 8080;

  /**
   * By default we assume the servlet is in this location.
   */
  private String servletPath =
      "/servlet/com.dalvivik.pma.servlet.PpmSpeedKeysServlet";

  /**
   * Address of the printer we are talking to.
   */
  private String ipAddress = "";

  /**
   * Printer name , used to identify the printer in the servlet.
   */
  private String printerName = "";

  /**
   * The interval we use to send keep alive commands to the servlet/printer.
   */
  private static final int pollInterval = 15000; // 15 seconds

  /**
   * Timer used for keep alive.
   */
  private Timer pollTimer = new Timer(pollInterval, this);

  /**
   * Stores the last error reported by the servlet we are talking to.
   */
  private static String lastError = "";

  /**
   * Error prefix.
   */
  private String errorPrefix = "Speed Keys Error:";

  /**
   * This method sends the specified command to the servlet.
   * <p>
   * The commands values are:
   * <ul>
   * <li>getMenusInfo
   * <li>getMenu
   * <li>setMenu
   * </ul>
   * </p>
   */

  protected String sendCommand(String cmd, String menu, String val) {
    String message = null;
    String data = null;
    try {
      // Every request carries id, addr and cmd. getMenu adds menu, and setMenu adds menu and
      // value. Other commands ignore menu and val.
      String urlData = servletUrl + "?" + URLEncoder.encode("id", "UTF-8") +
          "=" + URLEncoder.encode(printerName, "UTF-8") + "&" +
          URLEncoder.encode("addr", "UTF-8") + "=" +
          URLEncoder.encode(ipAddress, "UTF-8") + "&" +
          URLEncoder.encode("cmd", "UTF-8") + "=" +
          URLEncoder.encode(cmd, "UTF-8");
      if (cmd.compareTo("getMenu") == 0) {
        urlData = urlData + "&" + URLEncoder.encode("menu", "UTF-8") + "=" +
            URLEncoder.encode(menu, "UTF-8");
      }
      else if (cmd.compareTo("setMenu") == 0) {
        urlData = urlData + "&" + URLEncoder.encode("menu", "UTF-8") + "=" +
            URLEncoder.encode(menu, "UTF-8");
        urlData = urlData + "&" + URLEncoder.encode("value", "UTF-8") + "=" +
            URLEncoder.encode(val, "UTF-8");
      }
      // Send data
      System.out.println("This is the HTTP request URL to the servlet => ");
      System.out.println(urlData);
      // The code base that init() reads decides where the servlet lives. Before init(), servletUrl
      // is null, so the URL would begin with "null?".
      URL url = new URL(urlData);
      URLConnection conn = url.openConnection();
      InputStreamReader rd = new InputStreamReader(conn.getInputStream());
      // Get the response
      BufferedReader reader = new BufferedReader(rd);
      // Only the first line of the reply is read, so a reply must fit on one line. A null return
      // means either no line was sent or the connection failed.
      message = reader.readLine();
      rd.close();
    }
    catch (Exception e) {
      System.out.println("Connection problem");
    }
    return message;
  }

  /**
   * This method sends a keep alive command to the servlet.
   * The keep alive time is hard coded to 20 seconds, a little longer
   * than the 15 second polling interval.
   */

  private String sendKeepAlive() {
    String message = null;
    String data = null;
    // keep alive time, longer than the polling interval
    String kptime = "20";
    try {
      // This is the same query layout as sendCommand, with cmd fixed to keepAlive and value set to
      // the keep-alive time in seconds.
      String urlData = servletUrl + "?" + URLEncoder.encode("id", "UTF-8") +
          "=" + URLEncoder.encode(printerName, "UTF-8") + "&" +
          URLEncoder.encode("addr", "UTF-8") + "=" +
          URLEncoder.encode(ipAddress, "UTF-8") + "&" +
          URLEncoder.encode("cmd", "UTF-8") + "=" +
          URLEncoder.encode("keepAlive", "UTF-8") + "&" +
          URLEncoder.encode("value", "UTF-8") + "=" +
          URLEncoder.encode(kptime, "UTF-8");
      // Send data
      System.out.println("This is the HTTP request URL to the servlet => ");
      System.out.println(urlData);
      URL url = new URL(urlData);
      URLConnection conn = url.openConnection();
      InputStreamReader rd = new InputStreamReader(conn.getInputStream());
      // Get the response
      BufferedReader reader = new BufferedReader(rd);
      message = reader.readLine();
      rd.close();
    }
    catch (Exception e) {
      System.out.println("Connection problem");
    }
    return message;
  }

  /**
   * This method returns true if the passed result string is
   * an error response.
   */
  public static boolean isError(String reply) {
    boolean result = false;

    // no reply means the servlet could not be reached
    if (reply == null) {
      return true;
    }

    // Replies are split on ';', and the first token is the key. An empty reply has no token, so
    // nextToken() would throw here.
    StringTokenizer sTok = new StringTokenizer(reply, ";");
    String key = sTok.nextToken();
    if (key.equals("Error")) {
      System.out.println("SpeedKeysApplet received an error " + reply);
      // An "Error" reply with nothing after the key would throw here. lastError is static, so the
      // message is shared by every applet instance in the JVM.
      lastError = sTok.nextToken();
      result = true;
    }

    return result;
  }

  /**
   * PMA Java applet calls this method automatically when it is about
   * to begin running. Applet's must implement this method to perform
   * initialization actions.
   *
   */
  public void init() {


    // Extract the host, port from the code base.
    URL codeBase = this.getCodeBase();
    host = codeBase.getHost();
    port = codeBase.getPort();
    // getPort() returns -1 when the code base has no explicit port, so the HTTP default of 80 is
    // used.
    if (port == -1) {
      port = 80;
    }
    servletUrl = "http://" + host + ":" + port + servletPath;

    // Get printer name and IP address specified in the HTML
    printerName = this.getParameter("printerName");
    // getParameter returns null for a parameter missing from the HTML, and URLEncoder.encode would
    // then throw inside sendCommand, giving a null reply.
    ipAddress = this.getParameter("ipAddress");

    try {

      String cmd = "getMenusInfo";
      // Send message
      String msg = sendCommand(cmd, "", "0");

      // On failure, a panel without menu info is built just to show the error, and the poll timer
      // is never started.
      if (isError(msg)) {
        menuPanel = new MenuPanel(this);
        System.out.println("Error sending getMenusInfo command to " +
                           printerName + " at IP address " + ipAddress);
        menuPanel.showError();

      }
      else {
        // parse msg, initialize fields with success
        // we change the menu info string here into a MenusInfo object
        MenusInfo mInfo = new MenusInfo(msg);
        menuPanel = new MenuPanel(this, mInfo);

        // Read the form size units
        int value = menuPanel.readFormSizeUnit();
        // set form size units to english or metric.
        menuPanel.setFormSizeUnit(value);

        // enable the polling timer.
        pollTimer.setInitialDelay(1000);
        pollTimer.start();
      }
    }
    catch (Exception e) {
      System.out.println("Exception:in SpeedKeysApplet init() " + e.toString());
      e.printStackTrace();
    }
  }

  /**
   * Called by the browser or applet viewer to inform
   * this JApplet that it should stop its execution.
   */
  public void stop() {
    super.stop();
  }

  /**
   * Called by the browser or applet viewer to inform
   * this JApplet that it is being reclaimed and that it should destroy
   * any resources that it has allocated.
   */
  public void destroy() {
    // menuPanel is set only when init() gets past creating it; without it there is nothing to
    // shut down.
    if (menuPanel != null) {
      menuPanel.shutdown();
    }
    super.destroy();
  }

  /**
   * Invoked when an action occurs.
   */
  public void actionPerformed(ActionEvent evt) {

    // The timer fires on the event thread, so the HTTP call blocks the UI until the reply arrives
    // or the connection fails. Ticks are skipped while the applet is hidden.
    if ( evt.getSource() == pollTimer && isVisible()) {

      long time = System.currentTimeMillis();

      // send command
      String msg = sendKeepAlive();

      if (isError(msg)) {

        System.out.println("Connection lost to printer " + printerName +
                           " at IP address " + ipAddress);
        // showError() stops the poll timer, so a single failed keep-alive ends polling for good.
        menuPanel.showError();

      }
      else {

        // each keep alive should return quickly
        time = System.currentTimeMillis() - time;
      }
    }
  }

  /**
   * Displays all the available Speedkeys.
   * <ul>  <li> combo menu
   * <li> fields menu
   * <li> label menu
   * </ul>
   */
  class MenuPanel
      extends MenuPanelBase {

    /**
     * Construct a panel from the available Speed Key menus.
     * @param topContainer RootPaneContainer
     * @param menusInfo The list of available Speed Key menu's.
     */
    public MenuPanel(RootPaneContainer topContainer, MenusInfo menusInfo) {
      super(topContainer, menusInfo);
      topContainer.getRootPane().setBorder(BorderFactory.createRaisedBevelBorder());
    }

    /**
     * Construct a panel.
     * @param topContainer RootPaneContainer
     */
    public MenuPanel(RootPaneContainer topContainer) {
      super(topContainer);
      topContainer.getRootPane().setBorder(BorderFactory.createRaisedBevelBorder());
    }

    /**
     * Stops the keep alive polling.
     */
    public void stopPolling() {
      pollTimer.stop();
    }

    /**
     * Sends the new value of the given menu to the printer.
     */
    public void setMenuValue(String name, int value) {
      String cmd = "";
      String msg = "";
      cmd = "setMenu";
      // Send message
      msg = sendCommand(cmd, name, Integer.toString(value));
      // The value is sent as decimal text. For example, 42 becomes "42" in the value parameter.
      if (isError(msg)) {
        System.out.println("Speed Keys - Unable to set value to " +
                           Integer.toString(value));
        showError();
      }

    }

    /**
     * Reads the form size unit value: metric or english.
     */
    public int readFormSizeUnit() {
      int result = 0;
      String msg = "";
      String cmd = "";
      cmd = "getMenu";
      // send command to servlet to retrieve menu
      msg = sendCommand(cmd, "eFormSizeUnit", "0");

      // Parse msg, populate menu
      try {
        // msg starts with menu type
        // mark error if could not retrieve
        if (isError(msg)) {

          // After the error is shown, parsing still continues. A null msg makes the tokenizer
          // throw, which is caught below, so the result stays 0.
          System.out.println(
              "Error trying to retrieve the requested menu from printer " +
              printerName + " at IP address " + ipAddress);
          showError();

        }
        StringTokenizer tok = new StringTokenizer(msg, ";");
        String field = tok.nextToken(); // this is the menu key
        // The second field has the form "label,value". For example, in "x;Units,1" the value is 1.
        field = tok.nextToken(); // should have a "Label,Data"

        tok = new StringTokenizer(field, ",");
        String label = tok.nextToken(); // not used
        String data = tok.nextToken(); // just care about value
        result = Integer.parseInt(data);
      }
      catch (Exception e) {
        System.out.println("SpeedKeysApplet: Error parsing menu data " +
                           e.toString());
      }
      return result;
    }

    /**
     * Creates and loads the menu panel.
     */

    public void loadMenu(String name) {
      String msg = "";
      String cmd = "";
      cmd = "getMenu";
      // send command to servlet to retrieve menu
      msg = sendCommand(cmd, name, "0");

      // Parse msg, populate menu
      // msg starts with menu type
      // mark error if could not retrieve
      try {
        if (isError(msg)) {
          System.out.println(
              "Error trying to retrieve the requested menu from printer " +
              printerName + " at IP address " + ipAddress);
          // Execution falls through to parsing on error as well. With a null msg the exception is
          // caught below and no menu is added.
          showError();

        }
        // separate into fields
        StringTokenizer tok = new StringTokenizer(msg, ";");
        // get menu type
        String menuType = tok.nextToken();
        // Only the first character picks the handler. parseInt on the whole token then gives the
        // type passed to setMenuType, which is called after the GUI has been added.
        switch (menuType.charAt(0)) {
          case '0':
            addComboMenu(msg);
            setMenuType(Integer.parseInt(menuType));
            break;
          case '1':
            addFieldsMenu(msg);
            setMenuType(Integer.parseInt(menuType));
            break;
          case '2':
            addLabelMenu(msg);
            setMenuType(Integer.parseInt(menuType));
            break;
          default:
            System.out.println("Error:This menu type is not supported!");
        }
      }
      catch (Exception e) {
        System.out.println("SpeedKeysApplet: Error parsing menu data " +
                           e.toString());
      }
    }

    /**
     * Handles a combo menu.
     */

    public void addComboMenu(String msg) {

      // this menu is of the form : "0;label,data;numItems,list;"
      // where list = item0,item1,...itemn

      String field = "";

      // separate into fields
      StringTokenizer tok = new StringTokenizer(msg, ";");

      // ignore menutype
      field = tok.nextToken();

      // get label for last item selected
      field = tok.nextToken();
      // parse into sub fields:
      StringTokenizer subFields = new StringTokenizer(field, ",");
      String val = subFields.nextToken();
      // id is an index into the item list. It must be below numItems, or the comboItems[id] lookup
      // below throws.
      int id = Integer.parseInt(subFields.nextToken());
      // save the item number, create GUI as last step

      // get number of items, and the list
      field = tok.nextToken();
      // parse into sub fields:
      subFields = new StringTokenizer(field, ",");
      String temp = subFields.nextToken();
      // numItems must match the number of list entries. Fewer entries make nextToken() throw, and
      // extra entries are ignored.
      int numItems = Integer.parseInt(temp);
      comboItems = new String[numItems];

      for (int i = 0; i < numItems; i++) {
        comboItems[i] = subFields.nextToken();
      }

      // create GUI now

      JLabel label = new JLabel(val);
      label.setAlignmentX(0.5f);
      addTop(label);

      OptionParser model = new OptionParser();
      model.parse(comboItems);

      JComboBox combo = new JComboBox(model.getOptions());

      // The selection is found by text through the model rather than by raw index. The model's
      // order may differ from comboItems.
      combo.setSelectedIndex(model.indexOfValue(comboItems[id]));

      // The panel listens for selection changes. This works because MenuPanelBase is presumed to
      // be an ActionListener, given that addActionListener(this) compiles.
      combo.addActionListener(this);

      FontMetrics fm = SpeedKeysApplet.this.getFontMetrics(combo.getFont());
      int w = fm.stringWidth("-0");
      // The combo is capped at the width of 20 copies of "-0" and at the font height plus 4 pixels
      // of padding.
      combo.setMaximumSize(new Dimension(w * 20, fm.getHeight() + 4));
      addTop(combo);

    }

    /**
     * Handles a fields menu.
     */

    public void addFieldsMenu(String msg) {

      // this menu is of the form :
      //                  "1;labela,labelb,inc,slowinc,currentval,max,min"

      String field = "";

      // separate into fields
      StringTokenizer tok = new StringTokenizer(msg, ";");

      // ignore menutype
      field = tok.nextToken();

      // get label for last item selected
      field = tok.nextToken();

      // parse into sub fields:
      StringTokenizer subFields = new StringTokenizer(field, ",");
      String valA = subFields.nextToken();
      String valB = subFields.nextToken();
      // servlet order: min, max, decimal places, increment, current value
      String min = subFields.nextToken();
      String max = subFields.nextToken();
      String decimals = subFields.nextToken();
      String inc = subFields.nextToken();
      String curVal = subFields.nextToken();
      String slowInc = inc;

      // create GUI now

      JLabel labelA = new JLabel(valA);
      labelA.setAlignmentX(0.5f);
      addTop(labelA);

      JLabel labelB = new JLabel(valB);
      labelB.setAlignmentX(0.5f);
      addMiddle(labelB);

      // now add the fields panel

      fieldsPanel = new com.dalvivik.pma.controls.ValueFieldPanel();
      fieldsPanel.setIncrement(Integer.parseInt(inc));
      fieldsPanel.setSlowIncrement(Integer.parseInt(slowInc));
      fieldsPanel.setValue(Integer.parseInt(curVal));

      // The maximum and minimum are set after the current value and before build(), which builds
      // the control from these settings.
      fieldsPanel.setMaximum(Integer.parseInt(max));
      fieldsPanel.setMinimum(Integer.parseInt(min));
      fieldsPanel.build();
      fieldsPanel.setAlignmentX(.5f);
      addTop(fieldsPanel);

    }

    /**
     * Handles a label menu. This data is not editable, just informational.
     */

    public void addLabelMenu(String msg) {

      // this menu is of the form :
      //                  "2;label,labelA,labelB"


      String field = "";

      // separate into fields
      StringTokenizer tok = new StringTokenizer(msg, ";");

      // ignore menutype
      field = tok.nextToken();

      // get label for last item selected
      field = tok.nextToken();

      // parse into sub fields:
      StringTokenizer subFields = new StringTokenizer(field, ",");
      String label = subFields.nextToken();
      String valA = subFields.nextToken();
      String valB = subFields.nextToken();


      // create GUI now

      JLabel labelC = new JLabel(label);
      labelC.setAlignmentX(0.5f);
      addTop(labelC);

      JLabel labelA = new JLabel(valA);
      labelA.setAlignmentX(0.5f);
      addMiddle(labelA);

      JLabel labelB = new JLabel(valB);
      labelB.setAlignmentX(0.5f);
      addBottom(labelB);

    }

    /**
     * Every time we fail communication we stop polling
     * and show an error display.
     */
    public void showError() {

      // Polling stops first so the timer does not add more error labels while this one is being
      // shown.
      stopPolling();
      JLabel label = new JLabel(errorPrefix);
      label.setAlignmentX(0.5f);
      addTop(label);

      // This shows the last message parsed from an "Error;..." reply. For a null reply, it is
      // whatever earlier error was stored, which may be empty.
      JLabel errorLabel = new JLabel(lastError);
      errorLabel.setAlignmentX(0.5f);
      addMiddle(errorLabel);

      // update the display
      updateDisplay();

    }

  }

}

package com.dalvivik.pma.applet;

import com.dalvivik.pma.cfg.NumberSpinner;
import com.dalvivik.pma.cfg.MenuEditor;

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

public class SpeedKeysApplet extends JApplet implements ActionListener {

    private SpeedKeysApplet.MenuPanel menuPanel = null;
    private String serviceUrl = null;
    private String host = "localhost";
    private int port = 8080;
    private String servletPath = "/servlet/com.dalvivik.pma.servlet.PpmSpeedKeysServlet";
    private String ipAddress = "";
    private String printerName = "";
    private final static int pollInterval = 15000;
    private Timer pollTimer = new Timer(pollInterval, this);
    private static String lastError = "";
    private String errorPrefix = "Speed Keys Error:";

    /**
     * Sends and http request to the servlet
     * @param cmd - the command to run on the printer.
     * @param menuName - the menu to process
     * @param value - command specific parameter. (for example value to set)
     * @return String - response from the servlet
     */
    protected String sendRequest(String cmd, String menuName, String value) {
        URL url;
        URLConnection connection;
        String returnLine = null;
        InputStreamReader inputStreamReader = null;

        try {
            // Every request carries id, addr and cmd; "getMenu" adds menu and "setMenu" adds menu
            // and value, while any other command sends only the three, so menuName and value are
            // ignored for them.
            String urlString = serviceUrl + "?"
                    + URLEncoder.encode("id") + "=" + URLEncoder.encode(printerName) + "&"
                    + URLEncoder.encode("addr") + "=" + URLEncoder.encode(ipAddress) + "&"
                    + URLEncoder.encode("cmd") + "=" + URLEncoder.encode(cmd);

            if (cmd.compareTo("getMenu") == 0) {
                urlString = urlString + "&"
                        + URLEncoder.encode("menu") + "=" + URLEncoder.encode(menuName);
            } else if (cmd.compareTo("setMenu") == 0) {
                urlString = urlString + "&"
                        + URLEncoder.encode("menu") + "=" + URLEncoder.encode(menuName) + "&"
                        + URLEncoder.encode("value") + "=" + URLEncoder.encode(value);
            }

            System.out.println("This is the HTTP request URL to the servlet => ");
            System.out.println(urlString);
            url = new URL(urlString);
            connection = url.openConnection();
            inputStreamReader = new InputStreamReader(connection.getInputStream());
            BufferedReader in = new BufferedReader(inputStreamReader);
            // Only the first line of the response is read; the servlet reply is expected as a
            // single line of ";"-separated records.
            returnLine = (String) in.readLine();
            inputStreamReader.close();

        } //end of try
        catch (Exception e) {
            System.out.println("Connection problem");
        }
        return returnLine;
    }

    /**
     * Sends and http request to the servlet to keep the http connection alive.
     * @return String - the response from the servlet
     */
    private String keepAlive() {
        URL url;
        URLConnection connection;
        String returnLine = null;
        // The keepAlive command always sends the fixed value "20".
        String value = "20";
        InputStreamReader inputStreamReader = null;

        try {
            String urlString = serviceUrl + "?"
                    + URLEncoder.encode("id") + "=" + URLEncoder.encode(printerName) + "&"
                    + URLEncoder.encode("addr") + "=" + URLEncoder.encode(ipAddress) + "&"
                    + URLEncoder.encode("cmd") + "=" + URLEncoder.encode("keepAlive") + "&"
                    + URLEncoder.encode("value") + "=" + URLEncoder.encode(value);

            System.out.println("This is the HTTP request URL to the servlet => ");
            System.out.println(urlString);
            url = new URL(urlString);
            connection = url.openConnection();
            inputStreamReader = new InputStreamReader(connection.getInputStream());
            BufferedReader in = new BufferedReader(inputStreamReader);
            returnLine = (String) in.readLine();
            inputStreamReader.close();

        } //end of try
        catch (Exception e) {
            System.out.println("Connection problem");
        }
        return returnLine;
    }

    /**
     * Parses the http response from the servlet and determines if it is an
     * error message or data from the printer
     * @param contents - the http response
     * @return boolean - true for an error message, false for printer data
     */
    public static boolean checkForError(String contents) {
        boolean error = false;
        // The response is split on ";"; a leading "Error" record means the next token holds the
        // message text shown later by showError.
        // A null response means the request failed, so it is reported as an error.
        if (contents == null) {
            return true;
        }
        StringTokenizer st = new StringTokenizer(contents, ";");
   	 	// An empty string throws NoSuchElementException because
   	 	// there is no first token.
   	 	String record = (String) st.nextToken();
        if (record.equals("Error")) {
            System.out.println(new StringBuffer().append("SpeedKeysApplet received an error ").append(contents).toString());
            // lastError is static, so every applet instance in the same class loader shares the
            // most recent error text.
            lastError = st.nextToken();
            error = true;
        }
        return error;
    }

    /**
     * Initializes the applet by obtaining the configuration information from
     * the printer.
     */
    public void init() {
        URL base = getCodeBase();
        host = base.getHost();
        port = base.getPort();
        // getPort returns -1 when the code base URL has no explicit port, so the HTTP default 80
        // is used instead.
        if (port == -1) {
            port = 80;
        }
        serviceUrl = new StringBuffer().append("http://").append(host).append(":").append(port).append(servletPath).toString();
        printerName = getParameter("printerName");
        ipAddress = getParameter("ipAddress");
        try {
            // If the request fails, returnLine is null and checkForError reports it as an error,
            // so the error panel is shown.
            String returnLine = sendRequest("getMenusInfo", "", "0");
            if (checkForError(returnLine)) {
                menuPanel = new SpeedKeysApplet.MenuPanel(this);
                System.out.println(new StringBuffer().append("Error sending getMenusInfo command to ").append(printerName).append(" at IP address ").append(ipAddress).toString());
                menuPanel.showError();
            } else {
                AppletConfigParser appletConfigParser = new AppletConfigParser(returnLine);
                // The size unit is fetched over a second request before the menu is built, because
                // buildMenu needs it.
                menuPanel = new SpeedKeysApplet.MenuPanel(this, appletConfigParser);
                int sizeUnit = menuPanel.getSizeUnit();
           		menuPanel.buildMenu(sizeUnit);
                // The first keep-alive fires after one second; later ones repeat every
                // pollInterval milliseconds (15 s).
                pollTimer.setInitialDelay(1000);
                pollTimer.start();
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception:in SpeedKeysApplet init() ").append(e.toString()).toString());
            e.printStackTrace();
        }
    }

    public void stop() {
        super.stop();
    }

    public void destroy() {
    	// destroy stops polling and dereferences menuPanel only if init created the panel.
    	pollTimer.stop();
    	if (menuPanel != null) {
    		menuPanel.onShow();
    	}
        super.destroy();
    }

    /**
     * Required from ActionListener interface
     * @param evt - the ActionEvent that caused this method to get invoked
     */
    public void actionPerformed(ActionEvent evt) {
        // Polling only sends a keep-alive while the applet is visible; hidden ticks do nothing.
        if ((evt.getSource() == pollTimer) && isVisible()) {
            long start = System.currentTimeMillis();
            String line = keepAlive();
            if (checkForError(line)) {
                System.out.println(new StringBuffer().append("Connection lost to printer ").append(printerName).append(" at IP address ").append(ipAddress).toString());
                menuPanel.showError();
            } else {
                // The round-trip time is measured but not used.
                long time = System.currentTimeMillis() - start;
            }
        }
    }

    @SuppressWarnings("serial")
    class MenuPanel extends MenuEditor {
        public MenuPanel(RootPaneContainer rpc, AppletConfigParser configInfo) {
            super(rpc, configInfo);
            rpc.getRootPane().setBorder(BorderFactory.createRaisedBevelBorder());
        }

        public MenuPanel(RootPaneContainer rpc) {
            super(rpc);
            rpc.getRootPane().setBorder(BorderFactory.createRaisedBevelBorder());
        }

        /**
         * Stops polling the printer.
         */
        public void onConfirm() {
        	// Stopping the poll timer is how every error display ends keep-alive traffic, since
        	// showError calls this first.
        	pollTimer.stop();
        }

        /**
         * Sends the selected value of a menu to the printer.
         * @param menuName - the menu name
         * @param value - the user selected value
         */
        public void onValueSelected(String menuName, int value) {
        	String results = "";
            // The value is sent to the printer as its decimal string; a failed set shows the error
            // panel and stops polling.
            if (checkForError(sendRequest("setMenu", menuName, Integer.toString(value)))) {
        		System.out.println(new StringBuffer().append("Speed Keys - Unable to set value to ").append(Integer.toString(value)).toString());
        		showError();
            }
        }

        /**
         * Obtain the size unit setting from the printer
         * @return int - the size unit value
         */
        public int getSizeUnit() {
  		  	String retLine = "";
            int sizeUnit = 0;
            try {
            	// Expected reply shape: type;title,sizeUnit. For example "0;Units,2" yields 2.
            	retLine = sendRequest("getMenu", "eFormSizeUnit", "0");
                if (checkForError(retLine)) {
                    System.out.println( new StringBuffer().append("Error trying to retrieve the requested menu from printer ").
                                        append(printerName).append(" at IP address ").append(ipAddress).toString());
                    showError();
                }
                StringTokenizer st = new StringTokenizer(retLine, ";");
                String menuType = (String) st.nextToken();
                String menuInfo = (String) st.nextToken();
                StringTokenizer info = new StringTokenizer(menuInfo, ",");
                String menuTitle = info.nextToken();
                // Parse failures are caught below and leave sizeUnit at 0.
                sizeUnit = Integer.parseInt((String)info.nextToken());
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("SpeedKeysApplet: Error parsing menu data ").append(e.toString()).toString());
            }
            return sizeUnit;
        }

        /**
         * Retrieves the given menu from the printer and shows it.
         * @param menuName - the name of the menu
         */
        public void onButtonSelected(String menuName) {
            String retLine = sendRequest("getMenu", menuName, "0");
            try {
                // After an error the code falls through and tries to parse the error reply as a
                // menu; its type "Error" starts with 'E' and reaches the default branch.
                if (checkForError(retLine)) {
                    System.out.println( new StringBuffer().append("Error trying to retrieve the requested menu from printer ").
                                        append(printerName).append(" at IP address ").append(ipAddress).toString());
                    showError();
                }
                StringTokenizer st = new StringTokenizer(retLine, ";");
                String menuType = (String) st.nextToken();
                // Only the first character of the type record chooses the editor, but showMenu
                // gets the whole record parsed as an int, so the record must be purely numeric.
                switch (menuType.charAt(0)) {
                    case '0':
                        buildComboMenu(retLine);
                        showMenu(Integer.parseInt(menuType));
                        break;
                    case '1':
                        buildGroupMenu(retLine);
                        showMenu(Integer.parseInt(menuType));
                        break;
                    case '2':
                        buildLabelMenu(retLine);
                        showMenu(Integer.parseInt(menuType));
                        break;
                    default:
                        System.out.println("Error:This menu type is not supported!");
                        break;
                }
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("SpeedKeysApplet: Error parsing menu data ").append(e.toString()).toString());
            }
        }

        /**
         * Build the combobox editor to display the menu returned from the
         * printer.
         * @param menuInfo - the raw http response from the servlet
         */
        public void buildComboMenu(String menuInfo) {
            // Reply layout: type;title,selectedIndex;count,option1,option2,... The count gives the
            // number of option tokens that follow.
            StringTokenizer st = new StringTokenizer(menuInfo, ";");
            String menuType = (String) st.nextToken();
            String menuHdr = (String) st.nextToken();
            StringTokenizer hdr = new StringTokenizer(menuHdr, ",");
            String menuTitle = hdr.nextToken();
            int selInx = Integer.parseInt((String) hdr.nextToken());
            String menuBody = st.nextToken();
            StringTokenizer body = new StringTokenizer(menuBody, ",");
            int numOptions = Integer.parseInt((String) body.nextToken());
            optionNames = new String[numOptions];
            for (int i = 0; i < numOptions; i++) {
                // Fewer option tokens than the count throws NoSuchElementException, which reaches
                // the catch in onButtonSelected.
                optionNames[i] = (String) body.nextToken();
            }
            JLabel titleLbl = new JLabel(menuTitle);
            titleLbl.setAlignmentX(0.5f);
            setTitleLabel(titleLbl);
            //create combobox
            JComboBox combo = new JComboBox(optionNames);
            // The selected index must lie in 0..count-1, or JComboBox throws
            // IllegalArgumentException.
            combo.setSelectedIndex(selInx);
            combo.addActionListener(this);

            // Limit the combo box to 20 times the width of "-0" in the combo's font.
            FontMetrics fm = SpeedKeysApplet.this.getFontMetrics(combo.getFont());
            int charLen = fm.stringWidth("-0");
            // Example: if "-0" is 12 px wide, the combo box is capped at 240 px wide and at the
            // font height plus 4 px tall.
            Dimension d = new Dimension(charLen * 20, fm.getHeight() + 4);
            combo.setMaximumSize(d);

            setComboBox(combo);
        }

        /**
         * Build the numberspinner editor to display the menu returned from the
         * printer.
         * @param menuInfo - the raw http response from the servlet
         */
        public void buildGroupMenu(String menuInfo) {
            // Reply layout: type;title,second,min,max,decimals,step,current. All five numbers must
            // parse as int.
            StringTokenizer st = new StringTokenizer(menuInfo, ";");
            String menuType = (String) st.nextToken();
            String menuHdr = (String) st.nextToken();
            StringTokenizer hdr = new StringTokenizer(menuHdr, ",");
            String menuTitle = hdr.nextToken();
            String menuSecond = hdr.nextToken();
            String min = hdr.nextToken();
            String max = hdr.nextToken();
            String decimal = hdr.nextToken();
            String step = hdr.nextToken();
            String curval = hdr.nextToken();

            JLabel titleLbl = new JLabel(menuTitle);
            titleLbl.setAlignmentX(0.5f);
            setTitleLabel(titleLbl);
            JLabel secondLbl = new JLabel(menuSecond);
            secondLbl.setAlignmentX(0.5f);
            setSecondLabel(secondLbl);

            menuComponent = new NumberSpinner();
            menuComponent.setMinimum(Integer.parseInt(min));
            menuComponent.setMaximum(Integer.parseInt(max));
            // The settings are applied in order: min and max before the current value, so
            // setValue2 sees the final range.
            menuComponent.setDecimals(Integer.parseInt(decimal));
            menuComponent.setStep(Integer.parseInt(step));
            menuComponent.setValue2(Integer.parseInt(curval));
            menuComponent.updateMaximumSize();
            menuComponent.setAlignmentX(0.5f);
            setMenuComponent(menuComponent);
        }

        /**
         * Build the labels to display the menu returned from the
         * printer.
         * @param menuInfo - the raw http response from the servlet
         */
        public void buildLabelMenu(String menuInfo) {
            // Reply layout: type;title,second,third. Exactly three header tokens are read and any
            // extra tokens are ignored.
            StringTokenizer st = new StringTokenizer(menuInfo, ";");
            String menuName = (String) st.nextToken();
            String menuHdr = (String) st.nextToken();
            StringTokenizer hdr = new StringTokenizer(menuHdr, ",");
            String menuTitle = hdr.nextToken();
            String menuSecond = hdr.nextToken();
            String menuThird = hdr.nextToken();

            JLabel titleLbl = new JLabel(menuTitle);
            titleLbl.setAlignmentX(0.5f);
            setTitleLabel(titleLbl);
            JLabel secondLbl = new JLabel(menuSecond);
            secondLbl.setAlignmentX(0.5f);
            setSecondLabel(secondLbl);
            JLabel thirdLbl = new JLabel(menuThird);
            thirdLbl.setAlignmentX(0.5f);
            setThirdLabel(thirdLbl);

        }

        public void showError() {
            // onConfirm stops the poll timer, so once an error is shown no further keep-alives are
            // sent.
            onConfirm();
            JLabel titleLbl = new JLabel(errorPrefix);
            titleLbl.setAlignmentX(0.5f);
            setTitleLabel(titleLbl);
            // lastError is whatever the latest "Error" reply held, or "" if no error reply has
            // come yet.
            JLabel secondLbl = new JLabel(lastError);
            secondLbl.setAlignmentX(0.5f);
            setSecondLabel(secondLbl);
            showSimpleMenu();
        }
    }
}

/*
 * Runs a printer quality wizard inside a Swing applet by sending each command as an HTTP GET to a
 * servlet on the host the applet came from. init builds the servlet URL from the code base and
 * sends getInfo. If that works, it opens the wizard on its first page and starts a repeating poll
 * timer; if not, it shows the error page. Each timer tick calls the nested QualityWizard's
 * refreshBarcodeStatus, which sends getStatus and puts the reply's first two fields into the
 * barcode status display. Replies are semicolon-separated, and isError keeps the text after a
 * leading Error in the static lastError for showError to display.
 */
package com.dalvivik.pma.applet;

import com.dalvivik.pma.cfg.WizardBase;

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
import javax.swing.JLabel;
import javax.swing.RootPaneContainer;
import javax.swing.Timer;

/**
    * ODV Quality Wizard Applet - Applet mode.
    * Sends the wizard commands to the ODV quality wizard servlet on the applet's host.
    */


public class ODVQualityWizardApplet extends JApplet implements ActionListener {
	    /**
	     * Built by init on both the success and the error path; it stays null until then, which
	     * destroy checks.
	     */
	    private QualityWizard wizard = null;

	    private String baseUrl = null;
	    /**
	     * Defaults only; init replaces both host and port with the code base's host and port.
	     */
	    private String host = "localhost";
	    private int port = 8080;
	    private String servletPath = "/servlet/com.dalvivik.pma.servlet.PpmODVQualityWizardServlet";

	    /**
	     * Both values come from applet parameters in init and go out with every command, as addr
	     * and id.
	     */
	    private String ipAddress = "";
	    private String printerName = "";

	    /**
	     * Used only as the poll timer's period, so getStatus is sent every 15000 ms; no HTTP
	     * timeout is taken from it.
	     */
	    private static final int commandTimeout    = 15000;

	    /**
	     * Repeats by default and delivers its ticks to this applet's actionPerformed; it is
	     * started only after a successful getInfo.
	     */
	    private Timer pollTimer = new Timer(commandTimeout,this);

	    /**
	     * Built from the raw first line of the getInfo reply.
	     */
	    private QualityWizardInfo wizardInfo = null;
	    /**
	     * Static, so it is shared by every instance and holds the text of the most recent Error
	     * reply that any isError call has seen.
	     */
	    private static String lastError = "";
	    /**
	     * Shown by showError as the heading line above lastError.
	     */
	    private String errorPrefix = "ODV Quality Wizard Error:";


	    /**
	     * Returns only the first line of the servlet reply, or an error reply when the connection
	     * or read throws; callers pass this straight to isError.
	     */
	    protected String sendCommand(String cmd,String intensity, String speed) {
	        String uri = null;
	        String result = null;
	        URLConnection vi = null;
	        try {
	        // For cmd getStatus this gives baseUrl?id=P&addr=A&cmd=getStatus, where P and A are
	        // the parameter values. Each name and value is encoded by the one-argument
	        // URLEncoder.encode, which uses the platform default charset.
	        uri = baseUrl +
	              "?" + URLEncoder.encode("id") + "=" + URLEncoder.encode(printerName) +
	              "&" + URLEncoder.encode("addr") + "=" + URLEncoder.encode(ipAddress) +
	              "&" + URLEncoder.encode("cmd") + "=" + URLEncoder.encode(cmd);

	              // Only testPrint carries intensity and speed; every other command ignores those
	              // two arguments, so callers pass empty strings.
	              if (cmd.compareTo("testPrint") == 0){
	                        uri = uri +
	                        "&" + URLEncoder.encode("intensity") + "=" + URLEncoder.encode(intensity)+ "&"
	                        +URLEncoder.encode("speed") + "=" + URLEncoder.encode(speed) ;
	                }
	              System.out.println("This is the HTTP request URL to the servlet => ");
	              System.out.println(uri);
	            URL url = new URL(uri);
	            vi = url.openConnection();
	            // Opening the input stream is the step that sends the request.
	            InputStreamReader in = new InputStreamReader(vi.getInputStream());
	            BufferedReader bufferedReader = new BufferedReader(in);
	            result = bufferedReader.readLine();
	            in.close();
	        }
	        catch (Exception e) {
	            System.out.println("Connection problem");
	            // Any failure, including a malformed URL, is turned into a reply in the server's
	            // Error format, so isError reports it and sets lastError to Connection problem.
	            result = "Error;Connection problem";
	        }

	        return result;
	    }

	    /**
	     * Checks the first semicolon-separated field. For example, "Error;Busy" returns true and
	     * sets lastError to Busy, while "OK;x" returns false and leaves lastError unchanged. An
	     * Error reply with no second field throws NoSuchElementException from the second
	     * nextToken.
	     */
	    public static boolean isError(String result) {
	        boolean isError = false;
	        StringTokenizer resultTokens = new StringTokenizer(result, ";");
	        if (resultTokens.nextToken().equals("Error")) {
	            System.out.println("ODV Quality Wizard received an error " +result );
	            lastError = resultTokens.nextToken();
	            isError = true;
	        }
	    return isError;
	    }


	    public void init(){
	        URL codeBase = getCodeBase();
	        host = codeBase.getHost();
	        port = codeBase.getPort();
	        if (port == -1) { port = 80; }
	        baseUrl = "http://" +host +":" + port + servletPath;
	        printerName = this.getParameter("printerName");
	        ipAddress = this.getParameter("ipAddress");
	        try {

	                // The wizard opens only after getInfo succeeds; the whole reply line is handed
	                // to QualityWizardInfo to parse.
	                String result = sendCommand("getInfo", "","");

	                if(isError(result)) {
	                    // The error page is built without info. showError stops the poll timer,
	                    // which has not been started at this point.
	                    wizard = new QualityWizard(this,this);
	                    System.out.println("Error sending getODVWizardInfo command to " +printerName+ " at IP address " + ipAddress);
	                    wizard.showError();
	                } else {
	                    wizardInfo = new QualityWizardInfo(result);
	                    wizard = new QualityWizard(this,this,wizardInfo);
	                    wizard.showFirstPage();
	                    // Polling starts only after the first page is shown, so ticks always find
	                    // a built wizard.
	                    pollTimer.start();
	                }

	        } catch (Exception e){
	            // Exceptions from building the wizard end up here, and the applet is left without
	            // a page.
	            System.out.println("Exception:in ODVQualityWizardApplet init() " + e.toString());
	            e.printStackTrace();
	        }
	    }


	    public void stop(){
	        super.stop();
	    }

	    public void destroy(){

	        // wizard is set only when init got as far as building it; if init threw first, there
	        // is nothing to close.
	        if (wizard != null) {
	            wizard.close();
	        }

	        super.destroy();
	    }

	    public void actionPerformed(ActionEvent ae) {
	            // Ticks are ignored while the applet is hidden, but the timer keeps running; only
	            // showError, through stopTimer, stops it.
	            if (ae.getSource() == pollTimer && this.isVisible()) {
	            long start = System.currentTimeMillis();
	           wizard.refreshBarcodeStatus();
	            long elapsed = System.currentTimeMillis() - start;
	        }
	    }


	    /**
	     * A WizardBase page host whose actions go back through the applet's sendCommand. As a
	     * nested class it reads the applet's private fields directly.
	     */
	    static class QualityWizard extends WizardBase {
	        private final ODVQualityWizardApplet applet;

	        public QualityWizard(ODVQualityWizardApplet applet,RootPaneContainer c,QualityWizardInfo wizardInfo) {
	            super(c,wizardInfo);
	            this.applet = applet;
	            // Both constructors put a raised bevel border around the root pane of the
	            // container they are given.
	            c.getRootPane().setBorder(BorderFactory.createRaisedBevelBorder());
	        }

	        public QualityWizard(ODVQualityWizardApplet applet,RootPaneContainer c) {
	            super(c);
	            this.applet = applet;
	            c.getRootPane().setBorder(BorderFactory.createRaisedBevelBorder());
	        }

	        public void stopTimer() {
	            applet.pollTimer.stop();
	        }


	       	    // Test print  transmission of values.
	        public void applyTestPrint(int sdValue, int speedValue) {
	            String result = "";
	        	// Sends testPrint with both values as decimal strings; for example, (5, 3) adds
	        	// intensity=5&speed=3. An Error reply switches the wizard to the error page.
	        	if( ODVQualityWizardApplet.isError(applet.sendCommand("testPrint", Integer.toString(sdValue), Integer.toString(speedValue)))) {
	                System.out.println("ODVQualityWizard - Unable to set value to Intensity = " +Integer.toString(sdValue)+"Speed = "+Integer.toString(speedValue));
	                showError();
	            }
	        }

	        public void saveSettings() {
	            String result = "";
	         	// Sends saveSettings with no intensity or speed; an Error reply shows the error
	         	// page.
	         	if( ODVQualityWizardApplet.isError(applet.sendCommand("saveSettings", "",""))) {
	                System.out.println("ODVQualityWizard saveSettings - Unable to save values.");
	                showError();
	            }
	         }
	        public void restoreTestPrint(int sdValue, int speedValue) {
	            String result = "";
	         	// Sends the same testPrint command as applyTestPrint and differs only in its log
	         	// text, so it restores values only if the caller passes the original ones.
	         	if( ODVQualityWizardApplet.isError(applet.sendCommand("testPrint", Integer.toString(sdValue), Integer.toString(speedValue)))) {
	                System.out.println("ODVQualityWizard testPrint - Unable to restore original values of Intensity = " +Integer.toString(sdValue)+"Speed = "+Integer.toString(speedValue));
	                showError();
	            }
	         }

	        public void refreshBarcodeStatus() {

	            // The reply must have at least two fields. Field one goes to status slot 0 and
	            // field two to slot 1, and a field equal to Invalid leaves its slot unchanged. For
	            // example, "Good;Invalid" updates only slot 0.
	            String result = applet.sendCommand("getStatus", "","");

	            try {
	            	  if (ODVQualityWizardApplet.isError(result)) {
	                      System.out.println("Error trying to retrieve the barcode status " +applet.printerName + " at IP address " + applet.ipAddress);
	                      showError();
	                  }
	                    StringTokenizer resultTokens = new StringTokenizer(result, ";");
	                    String temp =  resultTokens.nextToken();
	                    if (!temp.equals("Invalid"))
	                        barcodeStatus.setStatus(temp,0,1);
	                    temp =  resultTokens.nextToken();
	                    if (!temp.equals("Invalid"))
	                        barcodeStatus.setStatus(temp,1,1);
	            } catch (Exception e) {
	            System.out.println("ODVQualityWizardApplet: Error parsing barcode status data " + e.toString());
	            // A missing field, or any other failure while parsing, blanks both slots.
	            barcodeStatus.setStatus("",0,1);
	            barcodeStatus.setStatus("",1,1);
	            }
	        }

	        public void showError() {
	            // Stopping the poll timer first keeps later ticks from sending more getStatus
	            // requests once the error page is up.
	            stopTimer();
	            JLabel msg = new JLabel(applet.errorPrefix);
	            msg.setAlignmentX(JLabel.CENTER_ALIGNMENT);
	            addComponent(msg);
	            // Because lastError is static, this shows the most recent Error text seen by any
	            // instance.
	            msg = new JLabel(lastError);
	            msg.setAlignmentX(JLabel.CENTER_ALIGNMENT);
	            addSecondComponent(msg);
	            finish();
	        }
	    }
	}

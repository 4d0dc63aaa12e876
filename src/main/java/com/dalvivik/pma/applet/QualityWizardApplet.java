package com.dalvivik.pma.applet;

import com.dalvivik.pma.cfg.AbstractSettingsPanel;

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

public class QualityWizardApplet extends JApplet implements ActionListener {
	// controller for most of the GUI behavior
	private WizardController controller =null;
	
	// These are required to contact the server for set/get data
	private String baseUrl = null; 
	private String host = "localhost";        //***default
	private int port = 8080;                  //***default
	private String servletPath = "/servlet/com.dalvivik.pma.servlet.PpmODVQualityWizardServlet";   // URL mapping
	private String ipAddress = "";
	private String printerName = "";

	// poll the printer status every fifteen seconds
	private static final int POLL_INTERVAL = 15000;
	private Timer pollTimer = new Timer(POLL_INTERVAL, this);

    // all the data the users get to fiddle with
    private WizardAppletData wizardInfo=null;

    // if an error occurs we put up an error message - we have a suitably
    // generic one that can be displayed if nothing else is available
	private static String errorText = "";
    private String errorPrefix = "ODV Quality Wizard Error:";

	/*=====================================================================*/
	/*
	 * sendCommand()
	 * Sends a command to the Servlet over an http connection, along with the
	 * printerName and ipAddress, and returns the first line of the response.
	 * The commands that can be sent from this Applet are:
	 *  getInfo,
	 *  getStatus,
	 *  testPrint,
	 *  saveSettings
	 */
	protected String sendCommand(String cmd, String intensity, String speed) {
		String returnStr = null;
		URL url = null;
		try {
			// Every request carries id, addr and cmd; intensity and speed are appended only for
			// testPrint.
			String query = baseUrl + 
				"?"+URLEncoder.encode("id")+"="+URLEncoder.encode(printerName)+
				"&"+URLEncoder.encode("addr")+"="+URLEncoder.encode(ipAddress)+
				"&"+URLEncoder.encode("cmd")+"="+URLEncoder.encode(cmd);
				
			if (cmd.compareTo("testPrint") == 0) {
				query = query + 
					"&"+URLEncoder.encode("intensity")+"="+URLEncoder.encode(intensity)+
					"&"+URLEncoder.encode("speed")+"="+URLEncoder.encode(speed);
			}
			System.out.println("This is the HTTP request URL to the servlet => ");
			System.out.println(query);
			url = new URL(query);
			URLConnection connection = url.openConnection();
			InputStreamReader isReader = new InputStreamReader(connection.getInputStream());
			BufferedReader in = new BufferedReader(isReader);
			// Only the first response line is returned; null comes back on an empty reply.
			String line = in.readLine();
			returnStr = line;			
			isReader.close();
		} catch (Exception e) {
			System.out.println("Connection problem");
			returnStr = "Error;Connection problem";
		}
		return returnStr;
	}

	/*
     *  isError()
     *  This method will check the "value" returned to the applet to determine if it is
     *  an error condition that is being sent.
     */
   public static boolean isError(String returnStr) {
       boolean status = false;
       
       StringTokenizer localTokens = new StringTokenizer(returnStr, ";");
       if ((localTokens.nextToken()).equals("Error")) {
           System.out.println("ODV Quality Wizard received an error " + returnStr);
           errorText = localTokens.nextToken();    //just get back the error message for now
           status = true;
       }
       return status;
   }
    
	/*
	 * init()
	 * Reads the printer parameters from the page, fetches the wizard data
	 * through the servlet and creates the controller.
	 */
	public void init() {

		URL codeBase = getCodeBase();

		// get the server name and port
		host = codeBase.getHost();
		port = codeBase.getPort();
		// getPort returns -1 when the page URL has no explicit port, so the HTTP default 80 is
		// used.
		if (port==-1) port = 80;

		// construct the URL to contact the servlet
		baseUrl = "http://" + host + ":" + port + servletPath;

		// the printer to talk to
		printerName = getParameter("printerName");
		ipAddress = getParameter("ipAddress");

        try {

			// connect through the servlet and get printer information
			String result = sendCommand("getInfo", "", "");

			// On error the controller is built without wizard data and polling is never started.
			if (isError(result)) {
                controller = new WizardController(this, this);
                System.out.println("Error sending getODVWizardInfo command to " + printerName + " at IP address " + ipAddress);
				controller.showError();
                return;
			}
			// Throws into the catch below if result is null, leaving controller unset, which destroy
			// then skips.
			wizardInfo = new WizardAppletData(result);
		
			// create the controller
			controller = new WizardController(this, this, wizardInfo);
			controller.buildLayout();
			pollTimer.start();
	
        } catch (Exception e) {
            System.out.println ("Exception:in ODVQualityWizardApplet init() " + e.toString());
			e.printStackTrace();
		}	
	}

	public void stop() {
		super.stop();
	}

	/*
	 * destroy()
	 * this method is called when the browser is terminated
	 */
	public void destroy() {
		if (controller != null) {
			controller.onShown();
		}
		super.destroy();
	}

	/*
	 * actionPerformed()
	 * polls the printer status on each timer tick while the applet is visible
	 */
	public void actionPerformed(ActionEvent e) {
		// Ticks are ignored while the applet is hidden, but the timer keeps running until refresh
		// stops it.
		if ((e.getSource() == pollTimer) && isVisible()) {
			final long start = System.currentTimeMillis();
			controller.pollStatus();
			final long diff = System.currentTimeMillis() - start;
		}
	}

	/*
	 * WizardController
	 * Controls what appears in the Wizard window and sends the user's
	 * settings to the printer through the applet.
	 */
		static class WizardController extends AbstractSettingsPanel {
			/**
			 * The applet is held so the controller can send commands and stop the poll timer.
			 */
			private final QualityWizardApplet applet;
		
			
			public WizardController(QualityWizardApplet applet, RootPaneContainer model, WizardAppletData wizardData) {
				super(model, wizardData);
				this.applet = applet;

				model.getRootPane().setBorder(BorderFactory.createRaisedBevelBorder());
	
			}

			public WizardController(QualityWizardApplet applet, RootPaneContainer model) {
				super(model);
				this.applet = applet;
				
				model.getRootPane().setBorder(BorderFactory.createRaisedBevelBorder());
	
			}

			/**
			 * Refreshing means stopping the poll timer; showError relies on this to halt polling.
			 */
			public void refresh() {
				applet.pollTimer.stop();
			}
			
			/**
			 * Sends the values as a testPrint request; failure shows the error panel, which also
			 * stops polling.
			 */
			public void applyValues(int intensityValue, int speedValue) {
				String response = "";
				
				response = applet.sendCommand("testPrint", 
							Integer.toString(intensityValue),
							Integer.toString(speedValue));   
				if(QualityWizardApplet.isError(response)) {
					System.out.println("ODVQualityWizard - Unable to set value to Intensity = " +
								Integer.toString(intensityValue) +
								"Speed = " +
								Integer.toString(speedValue));
					showError();
				}
			}
			
			public void save() {
				String response = "";
				
				response = applet.sendCommand("saveSettings", "", "");
				if(QualityWizardApplet.isError(response)) {
					System.out.println("ODVQualityWizard saveSettings - Unable to save values.");
					showError();
				}
			}
			
			/**
			 * Same testPrint request as applyValues, used to put the original values back.
			 */
			public void restoreValues(int intensityValue, int speedValue) {
				String response = "";

				response = applet.sendCommand("testPrint", 
							Integer.toString(intensityValue),
							Integer.toString(speedValue));   
				if(QualityWizardApplet.isError(response)) {
					System.out.println("ODVQualityWizard testPrint - Unable to restore original values of Intensity = " +
								Integer.toString(intensityValue) +
								"Speed = " +
								Integer.toString(speedValue));
					showError();
				}
			}

			/**
			 * Expects two ';' tokens for rows 0 and 1 of column 1; "Invalid" leaves a cell
			 * unchanged. An error reply still falls through to parsing, which then may blank both
			 * cells.
			 */
			public void pollStatus() {
				String line = applet.sendCommand("getStatus", "", "");   	
				try {
					if(QualityWizardApplet.isError(line)) {
						System.out.println("Error trying to retrieve the barcode status " + applet.printerName + " at IP address " + applet.ipAddress);
						showError();
					}
					String token;
					StringTokenizer strTok= new StringTokenizer(line, ";");
					token = strTok.nextToken();
					if (!token.equals("Invalid")) {
						tableModel.setCell(token, 0, 1);
					}
					token = strTok.nextToken();
					if (!token.equals("Invalid")) {
						tableModel.setCell(token, 1, 1);
					}
				} catch (Exception e) {
					System.out.println("ODVQualityWizardApplet: Error parsing barcode status data " + e.toString());
					tableModel.setCell("", 0, 1);
					tableModel.setCell("", 1, 1);
				}
			}

			public void showError() {
				refresh();     // stop polling
				JLabel error = new JLabel(applet.errorPrefix);
				error.setAlignmentX(JLabel.CENTER_ALIGNMENT);
				setMessageLabel(error);
				// errorText is static, so it holds the most recent error seen by any instance.
				error = new JLabel(errorText);
				error.setAlignmentX(JLabel.CENTER_ALIGNMENT);
				setStatusLabel(error);
				showResult();
			}   
	}

}

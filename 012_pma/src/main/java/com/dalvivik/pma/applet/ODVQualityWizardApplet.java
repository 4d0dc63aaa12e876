/*
 * Runs a print-quality wizard that talks over HTTP GET to a servlet on the applet's own code-base
 * host, passing the printer name, address and a command, and reading one reply line whose fields
 * are split on semicolons. init asks for printer info with getInfo, builds the wizard panel from
 * the reply and starts a 15-second timer whose ticks call refreshBarcodeStatus to poll getStatus.
 * The nested panel sends testPrint and saveSettings on the user's behalf. A reply beginning with
 * "Error" stores its message in the static lastError, and showError stops polling and displays
 * that message.
 */
package com.dalvivik.pma.applet;

import com.dalvivik.pma.wizard.WizardPanelBase;

import java.awt.Component;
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

public class ODVQualityWizardApplet extends JApplet implements ActionListener {
	private QualityWizardPanel wizard = null;
	private String baseUrl = null;
	private String host = "localhost";
	private int port = 8080;
	private String servletPath = "/servlet/com.dalvivik.pma.servlet.PpmODVQualityWizardServlet";
	private String ipAddress = "";
	private String printerName = "";
	private static final int POLL_INTERVAL = 15000;
	private Timer pollTimer = new Timer (POLL_INTERVAL, this);
	private QualityWizardData printerInfo = null;
	private static String lastError = "";
	private String errorTitle = "ODV Quality Wizard Error:";	
	
	/**
	 * Builds the query from URL-encoded id, addr and cmd parameters and returns only the first
	 * reply line; any exception is logged and yields null, which callers then pass to isError.
	 */
	protected String sendCommand (String command, String intensity, String speed) {
		String responseData = null;
		URLConnection connection = null;
		try {
		   String urlData =  baseUrl   + "?" +
						   URLEncoder.encode ("id",   "UTF-8") + "=" + URLEncoder.encode (printerName, "UTF-8") + "&" +
						   URLEncoder.encode ("addr", "UTF-8") + "=" + URLEncoder.encode (ipAddress,   "UTF-8") + "&" +
						   URLEncoder.encode ("cmd",  "UTF-8") + "=" + URLEncoder.encode (command,     "UTF-8") ;	 	
		   //
		   // A test print also carries the intensity and speed values
		   //
		   if ( command.compareTo("testPrint") == 0){
			   // For example, intensity 5 and speed 3 append "&intensity=5&speed=3"; other
			   // commands are sent with empty intensity and speed, which are never added.
			   urlData = urlData + "&" +
			   URLEncoder.encode ("intensity","UTF-8") + "=" + URLEncoder.encode (intensity, "UTF-8") + "&" +
			   URLEncoder.encode ("speed","UTF-8") + "=" + URLEncoder.encode (speed, "UTF-8");			   
		   }
		   
		   System.out.println ("This is the HTTP request URL to the servlet => ");
		   System.out.println (urlData);
		   
		   URL url = new URL (urlData);
		   connection = url.openConnection();
   
		   InputStreamReader in = new InputStreamReader (connection.getInputStream());
		   responseData = new BufferedReader (in).readLine ();		
		   in.close();
		} catch (Exception e) {
			System.out.println ("Connection problem");
		}
		return responseData;
	}

	/**
	 * Checks whether the string represents an error
	 * Extracts the error message if there is one
	 * @param data
	 * @return true if the string represents an error
	 **/
	public static boolean isError (String data) {
		// A reply of "Error;Printer offline" sets lastError to "Printer offline" and returns true;
		// a bare "Error" or an empty reply makes nextToken throw NoSuchElementException, and a
		// null reply throws from the StringTokenizer constructor.
		boolean errorPresent = false;
		StringTokenizer st = new StringTokenizer (data, ";");
		String prefix = st.nextToken ();
		if (prefix.equals ("Error")) {
			System.out.println ("ODV Quality Wizard received an error " + data);
			// lastError is static, so showError reads the message left by whichever call last
			// failed.
			ODVQualityWizardApplet.lastError = st.nextToken ();
			errorPresent = true;
		}
		return errorPresent;
	}
	
   public void init() {
	    URL codeBase = getCodeBase ();
	    host = codeBase.getHost ();
	    port = codeBase.getPort ();
	    if (port == -1) {
	        port = 80;
	    }
	    baseUrl = "http://" + host + ":" + port + servletPath;
	    printerName = getParameter ("printerName");
	    ipAddress = getParameter ("ipAddress");
		try {
			String result = sendCommand ("getInfo", "", "");
		    // A null reply from sendCommand makes isError throw, which lands in the catch below
		    // and leaves wizard null; destroy then skips wizard.cleanup.
		    if (isError(result) ) {
				// On an error reply the panel is built without printer data and the poll timer is
				// never started.
				wizard = new QualityWizardPanel(this, this);
				System.out.println ("Error sending getODVWizardInfo command to " + printerName + " at IP address " + ipAddress );
				wizard.showError();
				
		    } else {
		    	// The timer is started only after wizard exists, because actionPerformed
		    	// dereferences wizard on every tick.
		    	printerInfo = new QualityWizardData (result);
				wizard = new QualityWizardPanel (this, this, printerInfo);
				wizard.initialize ();
				pollTimer.start ();
		  }
		  
		} catch (Exception e) {
			System.out.println ("Exception:in ODVQualityWizardApplet init() " + e.toString());
            e.printStackTrace ();
		}
   }
   
   public void stop () {
      super.stop ();
   }

   public void destroy () {
	  if (wizard != null) {
		  wizard.cleanup ();
	  }
      super.destroy ();
   }

   public void actionPerformed (ActionEvent ae) {
	  // Ticks that arrive while the applet is hidden are skipped, but the timer keeps running.
	  if ((ae.getSource () == pollTimer) && isVisible()) {
		 long time = System.currentTimeMillis ();
		 wizard.refreshBarcodeStatus ();
		 time = System.currentTimeMillis () - time;
	  }
   }

   /**
	* UI panel - the GUI for this applet
	*/
   static class QualityWizardPanel extends WizardPanelBase {

	   /**
	    * Nested-class access to the applet's private pollTimer, printerName, ipAddress and
	    * errorTitle goes through this reference.
	    */
	   private final ODVQualityWizardApplet applet;

	   public QualityWizardPanel (ODVQualityWizardApplet applet, RootPaneContainer frame, QualityWizardData data) {
         super (frame, data);
	     frame.getRootPane().setBorder (BorderFactory.createRaisedBevelBorder ());
		 this.applet = applet;
	   }

	   public QualityWizardPanel (ODVQualityWizardApplet applet, RootPaneContainer frame) {
         super (frame);
		   frame.getRootPane().setBorder (BorderFactory.createRaisedBevelBorder ());
		 this.applet = applet;
	   }

	   public void stopPolling (){
		   applet.pollTimer.stop ();
	   }

	   /**
	    * The values travel as decimal strings; a null reply makes isError throw, and that
	    * exception reaches the caller.
	    */
	   public void applyTestPrint (int intensityValue,int speedValue){
		   String result = "";
		   result = applet.sendCommand ("testPrint", Integer.toString (intensityValue), Integer.toString (speedValue));
		   if (ODVQualityWizardApplet.isError(result)) {
			   System.out.println ("ODVQualityWizard - Unable to set value to Intensity = "+ Integer.toString (intensityValue) +
					   "Speed = "+ Integer.toString (speedValue)  );
			   showError();
		   	}
	   }
	   
	   public void saveSettings (){
		   String result = "";
		   result = applet.sendCommand ("saveSettings", "", "");
		   if (ODVQualityWizardApplet.isError(result)) {
			   System.out.println ("ODVQualityWizard saveSettings - Unable to save values.");
			   showError();
		   	}	
	   }
	   
	   /**
	    * Restoring reuses the testPrint command with the final values; no separate restore command
	    * is sent.
	    */
	   public void restoreSettings(int finalIntensity, int finalSpeed){
		   String result ="";
		   result = applet.sendCommand ("testPrint", Integer.toString (finalIntensity), Integer.toString (finalSpeed));
		   if (ODVQualityWizardApplet.isError(result)){
			   System.out.println ("ODVQualityWizard testPrint - Unable to restore original values of Intensity = "+ Integer.toString (finalIntensity) +
					   "Speed = "+ Integer.toString (finalSpeed)  );
			   showError(); 
		   }
	   }
	   
	   public void refreshBarcodeStatus () {
		   	String dataStr = applet.sendCommand ("getStatus", "", "");
		   	try {
		         if (ODVQualityWizardApplet.isError(dataStr)) {
		        	 System.out.println ("Error trying to retrieve the barcode status " + applet.printerName + " at IP address " + applet.ipAddress);
					 showError();
		         } 
	   			// The reply is read as two semicolon-separated tokens, the first for status slot 0
	   			// and the second for slot 1; a token of "Invalid" leaves that slot unchanged.
	   			StringTokenizer st = new StringTokenizer (dataStr,";");
	   			String tmpStr = st.nextToken();
	   			if (!tmpStr.equals ("Invalid")){
	   				barcodeStatus.setStatus (tmpStr, 0, 1);
	   			}
	   			tmpStr = st.nextToken();
	   			if (!tmpStr.equals ("Invalid")){
	   				barcodeStatus.setStatus (tmpStr, 1, 1);
	   			}
		   	} catch (Exception e){
		   		System.out.println ("ODVQualityWizardApplet: Error parsing barcode status data " + e.toString());
		   		// Any failure, including a null reply that makes isError throw, blanks both status
		   		// slots.
		   		barcodeStatus.setStatus ("",0,1);
		   		barcodeStatus.setStatus ("",1,1);
		   	}
	   }
	   
	   public void showError () {
	        // Polling stops first, so later timer ticks do not send getStatus while the error page
	        // is shown.
	        stopPolling ();
	        JLabel label = new JLabel (applet.errorTitle);
	        label.setAlignmentX (Component.CENTER_ALIGNMENT);
	        setErrorTitle(label);
	        label = new JLabel (ODVQualityWizardApplet.lastError);
	        label.setAlignmentX (Component.CENTER_ALIGNMENT);
	        setErrorMessage (label);
	        showErrorPage ();
	   }	   
   }
   
} // ODVQualityWizardApplet

package com.dalvivik.pma.components;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.MissingResourceException;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * The MQTT Server Menu UI 
 */
public final class MqttSetup extends JPanel {

	private JLabel lblHost;
	private JLabel lblPort;
	private JLabel lblTopic;
	private JLabel lblKpAlive;
	private JLabel lblUser;
	private JLabel lblPasswd;
	private JLabel lblTenantID;

	private JTextField txtHost;
	private JTextField txtPort;
	private JTextField txtTopic;
	private JTextField txtKpAlive;
	private JTextField txtUser;
	private JPasswordField txtPasswd;
	private JTextField txtTenantID;

	private JCheckBox chkbAutoConnect;
	private JCheckBox chkbTLS;
	private JCheckBox chkbEnableMqtt;

	private ResourceHandler resources;
	
	public MqttSetup() {
		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createTitledBorder("MQTT Server Configuration"));
		try {
			// If the bundle is missing, resources stays null and the first getLabel call in
			// initMqttMenus throws a NullPointerException, so the panel cannot be built without
			// it.
			resources  = new ResourceHandler('e', "com.dalvivik.pma.resources.MqttSetup");
		} catch(MissingResourceException mre) {
			System.out.println("Exception in MqttSetupFrame(): "+mre.toString());
		}

		// Fields are created before they are placed; addMqttMenus reads every field, so it must
		// run after initMqttMenus.
		buildPanel();
	}
	
	/**
	 * A method that calls initMqttMenus() and addMqttMenus()
	 */
	public void buildPanel() {
		// initMqttMenus must run first because addMqttMenus adds the components it creates;
		// calling buildPanel twice replaces the fields and adds a second set of components.
		initMqttMenus();
		addMqttMenus();
	}
	
	/**
	 * Initializes labels and text fields for MQTT config and will call resources
	 * to fill in corresponding labels with words.
	 */
	public void initMqttMenus() {

		/**************************************
		 * Initializes MQTT setup labels
		 **************************************/
		lblHost = new JLabel(resources.getLabel("host"));
		// Each label text comes from the MqttSetup resource bundle by key, so renaming a key here
		// needs the same change in the bundle.
		lblPort = new JLabel(resources.getLabel("port"));
		lblTopic = new JLabel(resources.getLabel("topic"));
		lblKpAlive = new JLabel(resources.getLabel("keepalive"));
		lblUser = new JLabel(resources.getLabel("username"));
		lblPasswd = new JLabel(resources.getLabel("password"));
		lblTenantID = new JLabel(resources.getLabel("tenantID"));

		/**************************************
		 * Initializes MQTT setup text fields
		 **************************************/
		txtHost = new JTextField(10);
	    // Replacing the document caps the host at 41 characters; text set before this call would
	    // be lost, so setDocument must come before any setText.
	    txtHost.setDocument(new JCustomTextField(41));
		
		txtPort = new JTextField(4);
		// The port field has no length limit and no digit filter, so callers must check the text
		// and can mark it with setPortError.
		txtPort.setText("1883");
		
		txtTopic = new JTextField(12);
		// The default topic is set after the 41-character document so the limit applies to it; at
		// 19 characters it fits.
		txtTopic.setDocument(new JCustomTextField(41));
		txtTopic.setText("SOTICONNECT/clients");
		
		txtKpAlive = new JTextField(4);
		// Default keep-alive text; like the port it is free text, and setKeepAliveError is the
		// matching error hook.
		txtKpAlive.setText("60");

		txtUser = new JTextField(10);
		txtUser.setDocument(new JCustomTextField(41));

		txtPasswd = new JPasswordField(10);
		// The password field also takes the limited document, so getPassword returns at most 41
		// characters.
		txtPasswd.setDocument(new JCustomTextField(41));

		txtTenantID = new JTextField(15);
		txtTenantID.setDocument(new JCustomTextField(41));

		/**************************************
		 * Initializes MQTT setup check boxes
		 **************************************/
		chkbAutoConnect = new JCheckBox(resources.getLabel("autoConnect"));
		// Auto-connect and Enable MQTT start checked, while TLS starts unchecked.
		chkbAutoConnect.setSelected(true);
		
		chkbTLS = new JCheckBox(resources.getLabel("tls"));
		
		chkbEnableMqtt = new JCheckBox(resources.getLabel("enable"));
		// No setter exists for this box, so only the user can clear it after construction.
		chkbEnableMqtt.setSelected(true);
	}
	
	/**
	 * This will add all MQTT text fields, labels, and check boxes
	 * to the MQTT Server Configuration layout within the panel.
	 */
	public void addMqttMenus() {

		/**************************************
		 * Adds MQTT labels and text fields
		 **************************************/
		this.add(lblHost, new GridBagConstraintsCreator(0, 0, 1, 1, 0.5, 0.0, GridBagConstraintsCreator.WEST, GridBagConstraintsCreator.NONE, new Insets(10, 10, 0, 0), 0, 0));
		// The label and field share the same grid cell; the field's larger left inset of 50 places
		// it to the right of the label rather than on top of it, so a longer label text can
		// overlap the field.
		this.add(txtHost, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraintsCreator.WEST, GridBagConstraintsCreator.NONE, new Insets(10, 50, 0, 0), 0, 0));

		this.add(lblPort, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraintsCreator.WEST, GridBagConstraintsCreator.NONE, new Insets(10, 10, 5, 0), 0, 0));
		this.add(txtPort, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraintsCreator.WEST, GridBagConstraintsCreator.NONE, new Insets(10, 50, 5, 0), 0, 0));

		this.add(lblTopic, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraintsCreator.WEST, GridBagConstraintsCreator.NONE, new Insets(10, 10, 5, 0), 0, 0));
		this.add(txtTopic, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraintsCreator.WEST, GridBagConstraintsCreator.NONE, new Insets(10, 50, 5, 0), 0, 0));

		// The second column uses an inset of 80 instead of 50 to fit its longer labels; the label
		// gets weightx 0.5 so extra width is shared among columns.
		this.add(lblUser, new GridBagConstraintsCreator(1, 0, 1, 1, 0.5, 0.0, GridBagConstraintsCreator.WEST, GridBagConstraintsCreator.NONE, new Insets(10, 10, 0, 0), 0, 0));
		this.add(txtUser, new GridBagConstraintsCreator(1, 0, 1, 1, 0.0, 0.0, GridBagConstraintsCreator.WEST, GridBagConstraintsCreator.NONE, new Insets(10, 80, 0, 0), 0, 0));

		this.add(lblPasswd, new GridBagConstraintsCreator(1, 1, 1, 1, 0.5, 0.0, GridBagConstraintsCreator.WEST, GridBagConstraintsCreator.NONE, new Insets(10, 10, 0, 0), 0, 0));
		this.add(txtPasswd, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, GridBagConstraintsCreator.WEST, GridBagConstraintsCreator.NONE, new Insets(10, 80, 0, 0), 0, 0));

		this.add(lblKpAlive, new GridBagConstraintsCreator(1, 2, 1, 1, 0.5, 0.0, GridBagConstraintsCreator.WEST, GridBagConstraintsCreator.NONE, new Insets(10, 10, 0, 0), 0, 0));
		this.add(txtKpAlive, new GridBagConstraintsCreator(1, 2, 1, 1, 0.0, 0.0, GridBagConstraintsCreator.WEST, GridBagConstraintsCreator.NONE, new Insets(10, 80, 0, 0), 0, 0));

		this.add(lblTenantID, new GridBagConstraintsCreator(2, 0, 1, 1, 0.5, 0.0, GridBagConstraintsCreator.WEST, GridBagConstraintsCreator.NONE, new Insets(10, 10, 0, 0), 0, 0));
		this.add(txtTenantID, new GridBagConstraintsCreator(2, 0, 1, 1, 0.0, 0.0, GridBagConstraintsCreator.WEST, GridBagConstraintsCreator.NONE, new Insets(10, 80, 0, 0), 0, 0));

		/**************************************
		 * Adds MQTT checkboxes
		 **************************************/
		this.add(chkbAutoConnect, new GridBagConstraintsCreator(2, 1, 1, 1, 0.5, 0.0, GridBagConstraintsCreator.WEST, GridBagConstraintsCreator.NONE, new Insets(10, 10, 0, 0), 0, 0));
		// The TLS box shares the cell of auto-connect and is pushed right by an inset of 120.
		this.add(chkbTLS, new GridBagConstraintsCreator(2, 1, 1, 1, 0.5, 0.0, GridBagConstraintsCreator.WEST, GridBagConstraintsCreator.NONE, new Insets(10, 120, 0, 0), 0, 0));
		this.add(chkbEnableMqtt, new GridBagConstraintsCreator(2, 2, 1, 1, 0.5, 0.0, GridBagConstraintsCreator.WEST, GridBagConstraintsCreator.NONE, new Insets(10, 10, 0, 0), 0, 0));
	}
	
	/**
	 * Returns host name text field
	 * @return String 
	 */
	public String getHost() {
		return txtHost.getText();
	}
	
	/**
	 * Returns port text field
	 * @return String 
	 */
	public String getPort() {
		return txtPort.getText();
	}
	
	/**
	 * Returns topic text field
	 * @return String 
	 */
	public String getTopicStr() {
		return txtTopic.getText();
	}
	
	/**
	 * Returns the keep alive text field
	 * @return String 
	 */
	public String getKeepAlive() {
		return txtKpAlive.getText();
	}
	
	/**
	 * Returns the user name text field
	 * @return String 
	 */
	public String getUser() {
		return txtUser.getText();
	}
	
	/**
	 * Returns the password text field
	 * @return String 
	 */
	public String getPasswd() {
		// getPassword returns a char array; the result is turned into an ordinary String here, so
		// callers receive the password as a String.
		return String.valueOf(txtPasswd.getPassword());
	}
	
	/**
	 * Returns the tenant id text field
	 * @return String 
	 */
	public String getTenantID() {
		return txtTenantID.getText();
	}

	/**
	 * Sets the background color to a certain color based on error checking of text field
	 * @param err a color 
	 */
	public void setHostError(Color err) {
		// Only host, port and keep-alive have error setters; passing the normal background color
		// clears the mark.
		txtHost.setBackground(err);
	}
	
	/**
	 * Sets the background color to a certain color based on error checking of text field
	 * @param err a color 
	 */
	public void setPortError(Color err) {
		txtPort.setBackground(err);
	}
	
	/**
	 * Sets the background color to a certain color based on error checking of text field
	 * @param err a color 
	 */
	public void setKeepAliveError(Color err) {
		txtKpAlive.setBackground(err);
	}
	
	/**
	 * Returns a boolean and checks whether the auto connect has been selected or not
	 * @return boolean
	 */
	public boolean isAutoConnect() {
		return chkbAutoConnect.isSelected();
	}
	
	/**
	 * Returns a boolean and checks whether the TLS has been selected or not
	 * @return boolean
	 */
	public boolean isTLS() {
		return chkbTLS.isSelected();
	}
	
	/**
	 * Returns a boolean and checks whether the enable MQTT has been selected or not
	 * @return boolean
	 */
	public boolean isEnableMqtt() {
		return chkbEnableMqtt.isSelected();
	}

	/**
	 * Sets the hostname field with a given string
	 * @param host the MQTT host name
	 */
	public void setTxtHost(String host) {
		txtHost.setText(host);
	}
	
	/**
	 * Sets the port field with a given string
	 * @param port the MQTT port number 
	 */
	public void setTxtPort(String port) {
		txtPort.setText(port);
	}
	
	/**
	 * Sets the topic field with a given string
	 * @param topic the MQTT topic
	 */
	public void setTxtTopic(String topic) {
		txtTopic.setText(topic);
	}
	
	/**
	 * Sets the keep alive field with a given string
	 * @param kpAlive the MQTT keep alive value
	 */
	public void setTxtKpAlive(String kpAlive) {
		txtKpAlive.setText(kpAlive);
	}
	
	/**
	 * Sets the user name field with a given string
	 * @param user the MQTT user name
	 */
	public void setTxtUser(String user) {
		txtUser.setText(user);
	}
	
	/**
	 * Sets the password field with a given string
	 * @param pass the MQTT password
	 */
	public void setTxtPasswd(String pass) {
		// A password longer than 41 characters is dropped entirely, since the document rejects the
		// whole insert.
		txtPasswd.setText(pass);
	}
	
	/**
	 * Sets the tenant id field with a given string
	 * @param tenant the MQTT tenant id
	 */
	public void setTxtTenantID(String tenant) {
		txtTenantID.setText(tenant);
	}
	
	/**
	 * Checks the TLS check box based on the parameter given
	 * @param isTls state of the TLS option
	 */
	public void setTLS(boolean isTls) {
		chkbTLS.setSelected(isTls);
	}
	
	/**
	 * Checks the auto connect check box based on the parameter given
	 * @param isAuto state of the auto connect option
	 */
	public void setAutoConnect(boolean isAuto) {
		chkbAutoConnect.setSelected(isAuto);
	}
	
	/**
	 * JCustomTextField contains the number of characters each text field can hold.
	 */
	class JCustomTextField extends PlainDocument {
		/**
		 * Maximum total characters the document may hold.
		 */
		private final int limit;

		public JCustomTextField(int limit) {
			super();
			this.limit = limit;
		}

		/**
		 * Limits the amount of characters depending on the limit given
		 * @param offset starting location of text string
		 * @param str string of text
		 * @param attr holds the attributes of the text
		 */
		public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
			// An insert that would exceed the limit is dropped whole, not truncated, so pasting 45
			// characters into an empty 41-limit field leaves it empty; a null insert is ignored.
			if (str == null) {
				return;
			} else if ((getLength() + str.length()) <= limit) {
				super.insertString(offset, str, attr);
			}
		}
	}
	
}

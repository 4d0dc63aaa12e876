/*
 * Modal dialog for entering a subnet's name, network ID, mask and gateway, plus static helpers
 * that turn those four values into one display string and back. The caller shows the dialog, which
 * blocks until OK or Cancel hides it, then reads isValid to learn whether OK was pressed and
 * getName for the formatted string. buildDisplay pads each address to 15 characters so that
 * parseFields can cut the addresses out at fixed offsets. setName uses parseFields to refill the
 * fields from such a string.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.gui.WindowPositioner;
import com.dalvivik.pma.products.ProductInfo;
import com.dalvivik.pma.util.LocalizedMessages;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class SubnetDialog extends JDialog implements ActionListener {

    /**
     * Only the OK button sets this to true, and nothing here sets it back. A dialog that is shown
     * again therefore keeps reporting OK once it has been pressed.
     */
    boolean valid = false;
    private LocalizedMessages strings = ProductInfo.localizedMessages; //get translated texts
    private JLabel subnetLabel = new JLabel(strings.getString("subnetName"));
    private JLabel networkIdLabel = new JLabel(strings.getString("networkId"));
    private JLabel networkMaskLabel = new JLabel(strings.getString("networkMask"));
    private JLabel gatewayLabel = new JLabel(strings.getString("gateway"));
    private JTextField subnetField = new JTextField(32);
    private JTextField networkIdField = new JTextField(16);
    private JTextField networkMaskField = new JTextField(16);
    private JTextField gatewayField = new JTextField(16);
    private JButton okButton = new JButton(strings.getString("ok"));
    private JButton cancelButton = new JButton(strings.getString("cancel"));

    public SubnetDialog(Frame parent, String title) {
	// The third argument makes the dialog modal, so setVisible(true) blocks the caller until
	// actionPerformed hides the dialog.
	super(parent, title, true);

	try {
	    Container pane = getContentPane();
	    pane.setLayout(new GridBagLayout());

	    JPanel catPanel = new JPanel(new GridBagLayout());
	    catPanel.setBorder(new EtchedBorder());

	    catPanel.add(subnetLabel, new GridBagConstraintsCreator(0, 0, 1, 1,
		    0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
		    new Insets(11, 12, 0, 0), 0, 0));
	    catPanel.add(subnetField, new GridBagConstraintsCreator(1, 0, 1, 1,
		    1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
		    new Insets(11, 12, 0, 12), 0, 6));

	    catPanel.add(networkIdLabel, new GridBagConstraintsCreator(0, 1, 1, 1,
		    0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
		    new Insets(5, 12, 0, 0), 0, 0));
	    catPanel.add(networkIdField, new GridBagConstraintsCreator(1, 1, 1, 1,
		    0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
		    new Insets(5, 12, 0, 12), 0, 6));

	    catPanel.add(networkMaskLabel, new GridBagConstraintsCreator(0, 2, 1, 1,
		    0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
		    new Insets(5, 12, 0, 0), 0, 0));
	    catPanel.add(networkMaskField, new GridBagConstraintsCreator(1, 2, 1, 1,
		    0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
		    new Insets(5, 12, 0, 12), 0, 6));

	    catPanel.add(gatewayLabel, new GridBagConstraintsCreator(0, 3, 1, 1,
		    0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
		    new Insets(5, 12, 11, 0), 0, 0));
	    catPanel.add(gatewayField, new GridBagConstraintsCreator(1, 3, 1, 1,
		    0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
		    new Insets(5, 12, 11, 12), 0, 6));


	    //Buttons
	    JPanel buttonPanel = new JPanel(new GridLayout());
	    ( (GridLayout) buttonPanel.getLayout()).setHgap(5);
	    buttonPanel.add(okButton, null);
	    buttonPanel.add(cancelButton, null);

	    //Main Frame
	    pane.add(catPanel, new GridBagConstraintsCreator(0, 1, 1, 1,
				     1.0, 1.0, GridBagConstraints.CENTER,
				     GridBagConstraints.BOTH, new Insets(5, 12, 5, 12),
				     0, 0));
	    pane.add(buttonPanel, new GridBagConstraintsCreator(0, 2, 1, 1,
					0.0, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(5, 12, 5, 12),
					0,
					0));

	    //Add a handler to flag when the 'Ok' button is pressed.
	    okButton.addActionListener(this);
	    cancelButton.addActionListener(this);

	    pack();
	    setResizable(false);
	    WindowPositioner.position(parent, this);
	}
	catch (Exception ex) {
	    // A failure while building the dialog is only printed, and the constructor still
	    // completes.
	    ex.printStackTrace();
	}
    }

    /**
     * Overrides Component.isValid, so it reports whether OK was pressed rather than whether the
     * layout is valid.
     */
    public boolean isValid() {
	return valid;
    }

    public String getName() {
	return buildDisplay(subnetField.getText(), networkIdField.getText(), networkMaskField.getText(),
			    gatewayField.getText());
    }


    /**
     * Expects a string in buildDisplay's format. parseFields reads it by position, so the fields
     * receive padded addresses.
     */
    public void setName(String displaySt) {
	Vector values = parseFields(displaySt);

	subnetField.setText((String)values.elementAt(0));
	networkIdField.setText((String)values.elementAt(1));
	networkMaskField.setText((String)values.elementAt(2));
	gatewayField.setText((String)values.elementAt(3));
    }

    public static Vector parseFields(String displaySt) {
	// Positions are counted from the first '('. The name ends one character before it, dropping
	// the space that buildDisplay adds. Each address is the 15 characters after its label. The
	// offsets 4, 26 and 51 assume that the 'idis', 'maskis' and 'gatewayis' texts plus '=' take 3,
	// 5 and 8 characters; with other lengths every cut shifts. A string without '(' gives indx -1,
	// and substring(0, -2) throws.
	int indx = displaySt.indexOf("(");
	Vector v = new Vector();

	v.addElement(displaySt.substring(0, indx - 1));
	v.addElement(displaySt.substring(indx + 4, indx + 19));
	v.addElement(displaySt.substring(indx + 26, indx + 41));
	v.addElement(displaySt.substring(indx + 51, indx + 66));
	return v;
    }

    public static String buildDisplay(String subnetSt, String ipAddress, String subnetMask,
				      String gateway) {
        // Each part is trimmed and each address is padded to 15 characters, which lets parseFields
        // use fixed offsets.
        return subnetSt.trim() + " (" + ProductInfo.localizedMessages.getString("idis") + "=" + padAddress(ipAddress.trim()) + ", " +
            ProductInfo.localizedMessages.getString("maskis") + "=" + padAddress(subnetMask.trim()) + ", " + ProductInfo.localizedMessages.getString("gatewayis") + "=" +
            padAddress(gateway.trim()) + ")";
    }


    public void actionPerformed(ActionEvent e) {
	//OK button
	if (e.getSource() == okButton) {
	    // Both buttons hide the dialog and end the modal wait; only OK marks the result valid.
	    valid = true;
	}
	setVisible(false);
    }

    //************************************************************************
    // Public Methods
    //************************************************************************
    public static String padAddress(String assignNode) {
	// Expects four dot-separated parts; parts that cannot be located or parsed stay zero.
	int dot1 = assignNode.indexOf(".");
	// dot2 and dot3 search the text after the previous dot and add that offset back. When no
	// further dot exists, indexOf gives -1, so the position falls back onto the previous dot.
	int dot2 = assignNode.substring(dot1 + 1).indexOf(".") + dot1 + 1;
	int dot3 = assignNode.substring(dot2 + 1).indexOf(".") + dot2 + 1;

	String cv;
	int cb = 0;
	int cc = 0;
	int cd = 0;
	int ce = 0;
	try {
	    cb = Integer.parseInt(assignNode.substring(0, dot1));
	    cc = Integer.parseInt(assignNode.substring(dot1 + 1, dot2));
	    cd = Integer.parseInt(assignNode.substring(dot2 + 1, dot3));
	    ce = Integer.parseInt(assignNode.substring(dot3 + 1));
	} catch (NumberFormatException nfe) {
	    //unparsable parts stay zero
	} catch (StringIndexOutOfBoundsException sioobe) {
	    //missing parts stay zero
	}

	// Pad each part to three digits
	cv = Integer.toString(cb + 1000).substring(1, 4);
	// Each part, the first included, is padded by adding 1000 and dropping the leading digit: 7
	// becomes "1007", then "007"; 10 becomes "010". This gives three digits for parts from 0 to
	// 999.
	cv += ".";
	cv += Integer.toString(cc + 1000).substring(1, 4);
	cv += ".";
	cv += Integer.toString(cd + 1000).substring(1, 4);
	cv += ".";
	cv += Integer.toString(ce + 1000).substring(1, 4);
	return cv;
    }

}

package com.dalvivik.pma.menu;

import com.dalvivik.pma.cfg.DigitalControl;
import com.dalvivik.pma.components.BaseFrame;
import com.dalvivik.pma.printerdb.PrinterDataBase;
import com.dalvivik.pma.products.Product;
import com.dalvivik.pma.session.PrinterSession;
import com.dalvivik.pma.gui.WindowLocator;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.OptionList;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.RootPaneContainer;
import javax.swing.WindowConstants;

/** SpeedKeysDialog is a BaseFrame that edits the Speed Keys of the connected printer.
 */

public class SpeedKeysDialog extends BaseFrame {
	static PrinterDataBase printerDataBase = null; 
	Product parent = null;
	private SpeedKeysEditor editor = null;

	static final String INVALID_OPTION = "invalid_option";
	


	/**
	 * SpeedKeysDialog Constructor.
	 *
	 * @param parent	- Product class being monitored.
	 * @param session	- session of the printer being edited.
	 */


	public SpeedKeysDialog(Product parent, PrinterSession session) {

		// Call super constructor with key value of resources file label.
		super(parent, session, "com.dalvivik.pma.resources.SpeedKeys");
		this.parent = parent;
		this.printerDataBase = Product.getPrinterDataBase();		
		
		try {
			// Use titled product name.
			setTitle(resources.getString("SpeedKeys")  + " [" + session.getPrinterName() + "]");

			// Set resizable.
			setResizable(true);

			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

			addNotify();
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent event) {
					shutdown();
				}
			});

		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Connects the editor to the printer session.
	 *
	 * @return		boolean			-		Success flag.  The connection fails on missing
	 * 											permission, missing support or a lost connection.
	 */
	@Override
	public boolean connect() {

		// If user does not have security. 
		if (!session.getConfig().isAllowed(3L)) {

			// Display error.
			JOptionPane.showMessageDialog(parentFrame, Product.messages.getMessage("operationNotAllowed"), Product.messages.getString("error"), JOptionPane.ERROR_MESSAGE);
			return (false);
		}

		// If printer does not support Speed Keys. 
		if(!isSpeedKeysSupported(session.getPrinterType())) {

			// Display error.
			JOptionPane.showMessageDialog(parentFrame, Product.messages.getMessage("operationNotSupported"), Product.messages.getString("error"), JOptionPane.ERROR_MESSAGE);
			return (false);
		}

		// If printer not connected. 
		if (!session.isConnected()) {
			// Display error.
			JOptionPane.showMessageDialog(parentFrame, Product.messages.getMessage("securityViolation"), Product.messages.getString("error"), JOptionPane.ERROR_MESSAGE);
			return (false);
		}
		
		final EditorContext context = new EditorContext();

		this.editor = new SpeedKeysDialog.SpeedKeysEditor(this, context);
		
		try {
			this.editor.setSession(this.session);

			int size_unit = this.editor.getValue("eFormSizeUnit");
			this.editor.setUnits(size_unit);			
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		Dimension screenSize = this.parentFrame.getSize();
		this.parentFrame.setSize(400, 400);
		this.pack();
		WindowLocator.positionOver(this.parentFrame, this);
		this.parentFrame.setSize(screenSize);
		return(true);
	}
	
    private boolean isSpeedKeysSupported(int type) {
        boolean test = false;
        switch (type) {
            case 3:
            case 6:
            case 9:
            case 10:
        		//check if the printer supports this feature.
        		if (session.hasFeature("SPDKYS")) {
        			test = true;
        		}
                break;
            default:
                test = false;
                break;
        }
        return test;
    }
	
	/**
	 * Looks up a localized string in the SpeedKeys resources.
	 *
	 * @param		key		String -	Resource key to get localized string.
	 * @return		String -	resource value.
	 */
	static String localize(String key) {
		return(new MessageBundle('e', "com.dalvivik.pma.resources.SpeedKeys").lookup(key));
	}



	/**
	 * Invoked when the window is closing.
	 */
	@Override
	public void shutdown() {

		// Remove SpeedKeysDialog as observer from PrinterSession.
		session.deleteObserver(this);
	}

	/**
	 * Get Priority of observer.
	 */
	@Override
	public int getPriority() {

		return(9);
	}
	
	
	class SpeedKeysEditor extends MenuEditor {

		/**
		 * Creates the editor and gives the frame a raised bevel border.
		 */
		public SpeedKeysEditor(RootPaneContainer frame, EditorContext context) {
			super(frame, context);
			frame.getRootPane().setBorder(BorderFactory.createRaisedBevelBorder());
		}
		/**
		 * Save the current settings in the editor to the local printer.
		 */
		@Override
		public void save() {
					
		}

		@Override
		public void sendSpeedKey(String text, int index) {
			String blank = "                ";
			String string = null;
	    	
			if(text.length() < 16) {
				string = text + blank.substring(0 , (16 - text.length()));
			} else {
				string = text;
			}
			
			// Send the padded name followed by the value as hex
	  		session.sendCommand(new String("\u000bH" + string + toHexString(index)), true);			
			session.sendCommand(new String("\u000bS1"), true);						

		}
		
		/**
		 * Build the interface out of the properties of the given object
		 */
		@Override
		public void onRevert(String property) {
						
			Persistable s = null;

			// SpeedKeys value depends on type of consumable.
			if(property.equals("iTransPOThresh")) {
				if((new Persistable(session, "mediasensor").value == 1)) {
					s = new Persistable(session, "iPh3RePOThresh");
					propertyName = "iPh3RePOThresh";
				}
				else	{
					s = new Persistable(session, "iPh3TrPOThresh");
					propertyName = "iPh3TrPOThresh";
				}
			}
			else 
				s = new Persistable(session, property);
			
			if (s.menuType == 0) {
				JLabel propNameLabel = new JLabel(s.label);
				propNameLabel.setAlignmentX(0.5f);
				addControl(propNameLabel);

				OptionList comboBoxModel = new OptionList();				
    			int type =	session.getPrinterType();
				if((type == 9 || type == 10) && property.equals("mediasensor")) {
					s.values[3] = INVALID_OPTION;
					s.values[4] = INVALID_OPTION;
				}

    			comboBoxModel.setOptions(s.values);
				JComboBox combo = new JComboBox(comboBoxModel.getOptions());
				combo.setSelectedIndex(comboBoxModel.indexOf(s.values[s.value]));
				combo.addActionListener(this);
				FontMetrics metrics = SpeedKeysDialog.this.getFontMetrics(combo.getFont());
				int maxWidthInChars = 
					metrics.stringWidth("-0");
				combo.setMaximumSize(
					new Dimension(
						maxWidthInChars * 20, metrics.getHeight() + 4));
				addControl(combo);
				layoutControls(s.menuType);
			}
			else if (s.menuType == 1) {
				JLabel header1Lable = new JLabel(s.label);
				header1Lable.setAlignmentX(0.5f);
				addControl(header1Lable);

				JLabel header2Lable = new JLabel(s.subtitle);
				header2Lable.setAlignmentX(0.5f);
				addSubtitle(header2Lable);

				DigitalControl digitalControl = new DigitalControl();
				digitalControl.setMinimum(s.minimum);
				digitalControl.setMaximum(s.maximum);
				digitalControl.setIncrement(s.increment);
				digitalControl.setDigits(s.digits);
				digitalControl.setValue(s.value);
				digitalControl.build();
				digitalControl.setAlignmentX(0.5f);
				addControl(digitalControl);
				layoutControls(s.menuType);

			}
			else if (s.menuType == 2) {
				JLabel propNameLabel = new JLabel(s.label);
				propNameLabel.setAlignmentX(0.5f);
				addControl(propNameLabel);

				JLabel header2Lable = new JLabel(s.subtitle);
				header2Lable.setAlignmentX(0.5f);
				addSubtitle(header2Lable);

				JLabel executeMessage = new JLabel(localize("executeMenu"));
				executeMessage.setAlignmentX(0.5f);
				addMessage(executeMessage);
				layoutControls(s.menuType);

			}
			else {
				System.out.println("Menu type not supported");
			}
				
			return;

		}
	
	}

}

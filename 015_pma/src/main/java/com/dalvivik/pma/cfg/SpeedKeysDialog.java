package com.dalvivik.pma.cfg;

import com.dalvivik.pma.components.PanelWindow;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterSession;
import com.dalvivik.pma.products.MainFrame;
import com.dalvivik.pma.util.LocalizedStrings;
import com.dalvivik.pma.util.OptionList;
import com.dalvivik.pma.window.WindowCentering;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.RootPaneContainer;

public class SpeedKeysDialog extends PanelWindow {

	static PrinterDataBase printerDb = null;
	MainFrame parent = null;
	private MenuItemEditor menuEditor=null;


	public SpeedKeysDialog(MainFrame parent, PrinterSession acq_ps) {
	    super(parent, acq_ps,
		  "com.dalvivik.pma.resources.SpeedKeys");

	    this.parent = parent;

	    printerDb = MainFrame.getDatabase();

	    try {
		setTitle(strings.getTitle("SpeedKeys") +
			 " [" + acq_ps.getPrinterName() + "]");
		this.setResizable(true);
		this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
	        addNotify();
		
		addWindowListener(new WindowAdapter() {
		    public void windowClosing(WindowEvent e) {
			onClose();
		    }
		});
		
	    } catch(Exception ex) {
		ex.printStackTrace();
	    }
	}


	public boolean runEditor() {

		if (!session.getProperties()
				.isCompatible(3L)) {
			JOptionPane.showMessageDialog(mainPanel, MainFrame.resources
					.getMessage("operationNotAllowed"), MainFrame.resources
					.getTitle("error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		int ps = session.getPrinterState();
		if (!((ps == 3) || (ps == 6))
				|| !session.hasOption("SPDKYS")) {
		    JOptionPane.showMessageDialog(mainPanel,
						  MainFrame.resources.getMessage("operationNotSupported"),
						  MainFrame.resources.getTitle("error"),
						  JOptionPane.ERROR_MESSAGE);
		    return false;
		}

		if (!session.isPortOpen()) {
		    JOptionPane.showMessageDialog(mainPanel,
						  MainFrame.resources.getMessage("securityViolation"),
						  MainFrame.resources.getTitle("error"),
						  JOptionPane.ERROR_MESSAGE);
		    return false;
		}

	    MenuEditorModel rc = new MenuEditorModel();
	    menuEditor = new MenuItemEditor(this, rc);
	    
	    try {
	    	menuEditor.setDataSource(session);
	    	int FormUnits = menuEditor.queryInt("eFormSizeUnit");
	    	menuEditor.buildLayout(FormUnits);
	    } catch (Exception e){
	    	
	    	e.printStackTrace();
	    }
	    
	    
	    Dimension d = mainPanel.getSize();
		mainPanel.setSize(400, 400);
		pack();
		
		
		WindowCentering.center(mainPanel, this);
		mainPanel.setSize(d);

		return true;
	}
	
	  static String resourceString(String key)
	  {
	    LocalizedStrings ls = new LocalizedStrings('e', "com.dalvivik.pma.resources.SpeedKeys");
	    return ls.getString(key);
	  }
	
	public void onClose(){
	    session.deleteObserver(this);
	}
	
	public int getMenuCount(){
		return 9;
	}
	
	class MenuItemEditor extends AbstractMenuEditor {

		public MenuItemEditor(RootPaneContainer rpc, MenuEditorModel dm){
			super(rpc,dm);
			rpc.getRootPane().setBorder(BorderFactory.createRaisedBevelBorder());
		}
	
	
		public void onCancel(){
			
		}
		
		// Called after a new value is chosen from the menu options.
		public void saveValue(String itemName,int value){

			String pad = "                ";
			String key="";
			// pad the item name to 16 characters
			if(itemName.length()<16)
				key=itemName+(pad.substring(0,(16-itemName.length())));
			else
				key=itemName;
			dataSource.sendCommand(new String("\u000bH" + key + toHexString(value)),true);
			
			dataSource.sendCommand(new String("\u000bS1"),true);
	
		} // end saveValue
	
		public void onValueChosen(String itemName){
			MenuNode n;
	
			// Create a new node (even if it is not currently used) to represent this menu
			n = new MenuNode(dataSource,itemName);
			
			//If Option type menu, ie. simple text menu			
			if (n.menuType==0){ 
				JLabel menuHeader = new JLabel(n.title);
				menuHeader.setAlignmentX(Component.CENTER_ALIGNMENT);
				
				setTitleLabel(menuHeader);
	
				OptionList ol = new OptionList();
				ol.parse(n.options);
	
				JComboBox choiceList = new JComboBox(ol.getEntries());
				choiceList.setSelectedIndex(ol.indexOfOption(n.options[n.value]));
				choiceList.addActionListener(this);
				FontMetrics fm = SpeedKeysDialog.this.getFontMetrics(choiceList.getFont());
				int sw = fm.stringWidth("-0");
				choiceList.setMaximumSize(new Dimension(sw*20, fm.getHeight()+4));
				
				setChoiceCombo(choiceList);
	
				setMenuType(n.menuType);
			}
			//If integer type menu			
			else if(n.menuType==1){
				JLabel menuHeader = new JLabel(n.title);
				menuHeader.setAlignmentX(Component.CENTER_ALIGNMENT);
				setTitleLabel(menuHeader);
				
				JLabel submenuHeader = new JLabel(n.subtitle);
				submenuHeader.setAlignmentX(Component.CENTER_ALIGNMENT);
				setSubtitleLabel(submenuHeader);
				
				IntSpinner is = new IntSpinner();
				is.setMinimum(n.minimum);
				is.setMaximum(n.maximum);
				is.setDecimalPlaces(n.decimalPlaces);
				is.setIncrement(n.increment);
				is.setValue2(n.value);
				is.updateMaximumSize();
				is.setAlignmentX(Component.CENTER_ALIGNMENT);
				setValueSpinner(is);
				
				setMenuType(n.menuType);
			}
			// If execute type menu
			else if (n.menuType==2){
				JLabel menuHeader = new JLabel(n.title);
				menuHeader.setAlignmentX(Component.CENTER_ALIGNMENT);
				setTitleLabel(menuHeader);
				
				JLabel submenuHeader = new JLabel(n.subtitle);
				submenuHeader.setAlignmentX(Component.CENTER_ALIGNMENT);
				setSubtitleLabel(submenuHeader);
				
				JLabel rightComboHeader = new JLabel(SpeedKeysDialog.resourceString("executeMenu"));
				rightComboHeader.setAlignmentX(Component.CENTER_ALIGNMENT);
				setFooterLabel(rightComboHeader);


				
				setMenuType(n.menuType);
			}
			
			// Unused, not supported.
			else {
				System.out.println("Menu type not supported");
			}
		} // chose
	}

} // Class

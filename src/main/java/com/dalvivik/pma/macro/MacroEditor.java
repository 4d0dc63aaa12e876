package com.dalvivik.pma.macro;

import com.dalvivik.pma.components.PrintModule;
import com.dalvivik.pma.components.PrintModuleProperties;
import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.FileHandler;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.util.Observable;
import java.util.Observer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EtchedBorder;

/**
 * This class represents the Macro Editor.
 * <p>
 *
 */
public class MacroEditor
	extends JFrame
	implements Observer, ActionListener
{
	/**
	 * Handler for localizable strings.
	 */
	static public ResourceHandler resources = new ResourceHandler('e',
		"com.dalvivik.pma.resources.MacroEdit");	
	
	/**
	 * Array of MacroControl objects.
	 */
	private MacroControl[] macroControl = new MacroControl[10];
		
	private JMenuBar menuBar1;
	
	/**
	 * Set if any of the data fields change.
	 */
	boolean fChanged = false;
	
	private PrintModule printModule = new PrintModule();
	private Frame parent;
	
	private JPanel bvlControlPnl = new JPanel();
	private JProgressBar pmPrintProgress = new JProgressBar();
	private JButton btnCancel = new JButton(resources.getLabel("stop"));
	private JLabel lblPrinterName = new JLabel("LPT1");
	private JLabel lblPrintTo = new JLabel(resources.getLabel("printTo"));
	private JLabel lblPrinterStatus1 = new JLabel(resources.getLabel("status") );
	private JLabel lblPrinterStatus2 = new JLabel(resources.getLabel("idle") );
	private JLabel lblMacroName = new JLabel(resources.getLabel("macroName") );
	private JLabel lblCopies = new JLabel(resources.getLabel("copies") );
	private File mcfFile = null;
	private String title = resources.getResourceString("Title");
	/**
	 * Share name of the printer used for USB printing.
	 */
     private String printerShareName;
	
	/**
	 * Class constructor.
	 */
	public MacroEditor(Frame parent) {
		this.parent = parent;
		try {
			this.setTitle(title);
			jbInit();
			pack();
			DialogManager.centerToParent(parent, this);
			this.setResizable(false);
			loadPreferenceFile();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Initialize components.
	 */
	private void jbInit() throws Exception {
		Container contentPane = getContentPane();
		contentPane.setLayout(new GridBagLayout());
		
		// create MacroEditAction objects first, they will be attached to menu-items
		String[] actionKeys = {"new", "open", "save", "saveas", "close"};
		AbstractAction action;
		for (int i = 0; i < actionKeys.length; i++)
		{
			action = new MacroEditAction (actionKeys[i]);
			resources.putCommand(
				action.getValue("Name"), action); 
		}
		
		// create menu
		menuBar1 = resources.createMenubar();
		setJMenuBar(menuBar1);
		
		btnCancel.addActionListener(this);
		pmPrintProgress.setBorder(new EtchedBorder());
		pmPrintProgress.setStringPainted(true);
		pmPrintProgress.setToolTipText(resources.getTooltip("progress"));
		btnCancel.setEnabled(false);
		
		bvlControlPnl.setLayout(new BoxLayout(bvlControlPnl, BoxLayout.Y_AXIS));
		
		// add macro name and copies label
		contentPane.add(lblMacroName,
			new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(11, 5, 0, 0), 0, 0) );
		
		contentPane.add(lblCopies,
			new GridBagConstraintsCreator(1, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.EAST, GridBagConstraints.NONE,
			new Insets(11, 12, 0, 25), 0, 0) );
		
		// add bevel panel containing the macro-controls
		contentPane.add(bvlControlPnl,
			new GridBagConstraintsCreator(0, 1, 3, 1, 1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(5, 5, 5, 5), 0, 0) );
		
		contentPane.add(lblPrintTo,
			new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
			GridBagConstraints.EAST, GridBagConstraints.NONE,
			new Insets(11, 12, 0, 0), 0, 0) );
		
		contentPane.add(lblPrinterName,
			new GridBagConstraintsCreator(1, 2, 2, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(11, 12, 0, 12), 0, 0) );
			
		contentPane.add(lblPrinterStatus1,
			new GridBagConstraintsCreator(0, 3, 1, 1, 0.0, 0.0,
			GridBagConstraints.EAST, GridBagConstraints.NONE,
			new Insets(11, 12, 0, 0), 0, 0) );
		
		contentPane.add(lblPrinterStatus2,
			new GridBagConstraintsCreator(1, 3, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(11, 12, 0, 12), 0, 0) );

		contentPane.add(pmPrintProgress,
			new GridBagConstraintsCreator(1, 4, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.BOTH,
			new Insets(11, 12, 11, 0), 0, 0) );

		contentPane.add(btnCancel,
			new GridBagConstraintsCreator(2, 4, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
			new Insets(11, 12, 11, 12), 0, 0) );
		
		printModule.addObserver(this);
		
		// fill panel with macro controls
		for (int i = 0; i < 10; i++)
		{
			macroControl[i] = new MacroControl(this, ""+(i+1));
			bvlControlPnl.add(macroControl[i]);
		}
	}
	
	/**
	 * Check, if data has changed and if data should be saved in configuration
	 * file.
	 *
	 * @param cancellable True, if cancel-button is provided.
	 * @return True if, cancel-button was pressed.
	 */
	protected boolean checkSave(boolean cancellable)
	{
		boolean cancelled = false;
		
		if (fChanged)
		{
			// If cancel can be pressed, display Yes, No, and Cancel options.
			int optionType = cancellable ? 
				JOptionPane.YES_NO_CANCEL_OPTION : 
				JOptionPane.YES_NO_OPTION;
				
			int option = JOptionPane.showConfirmDialog(this,	
				resources.getMessage("saveFirst"),
				resources.getTitle("question"), optionType,
				JOptionPane.QUESTION_MESSAGE);
				
			switch(option) {
				// for Yes, save first
				case JOptionPane.YES_OPTION:
					saveAs_actionPerformed();
					if (fChanged)
						cancelled = true;
					break;
				// for No, uncheck data changed flag
				case JOptionPane.NO_OPTION:
					fChanged = false;
					break;
				// for Cancel, inhibit any action	
				case JOptionPane.CANCEL_OPTION:
					cancelled =  true;
					break;
				// closing the dialog counts as Cancel where Cancel is offered
				case JOptionPane.CLOSED_OPTION:
					cancelled = cancellable;
			}
		}
		
		return cancelled;
	}
	
	/**
	 * Close macro editor.
	 * <p>
	 * @param cancellable if set cancel is available
	 */
	protected void close_actionPerformed(boolean cancellable) {
		if (!checkSave(cancellable))
			((ProductFrame)parent).closeMacroEditor();
	}

	/**
	 * Close macro editor externally.
	 * <p>
	 */
	public void close() {
		close_actionPerformed(false);
	}
	
	/**
	 * Load configuration from file.
	 * <p>
	 * @param filename path of the macro configuration file
	 */
	protected void loadConfigFile(String filename) {
		try {
			FileInputStream fos = new FileInputStream(filename);
			GZIPInputStream gzos = new GZIPInputStream(fos);
			ObjectInputStream ios = new ObjectInputStream(gzos) {
				protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
					if (!isMacroConfigClass(desc.getName()))
						throw new InvalidClassException(desc.getName(),
							"unexpected class in macro configuration file");
					return super.resolveClass(desc);
				}
			};
			
			for (int i = 0; i < 10; i++)
				macroControl[i].setProperties(
					(MacroProperties)ios.readObject());
			
			ios.close();
			fChanged = false;
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(this, 
				resources.getMessage("invalidMacroFile"), 
				resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Checks whether a class may appear in a macro configuration file.
	 */
	private static boolean isMacroConfigClass(String name) {
		int i = 0;
		while (i < name.length() && name.charAt(i) == '[')
			i++;
		if (i > 0) {
			if (i >= name.length() || name.charAt(i) != 'L')
				return true;
			name = name.substring(i + 1, name.length() - 1);
		}
		return name.startsWith("java.")
			|| name.startsWith("com.dalvivik.pma.");
	}
	
	/**
	 * Checks whether a value can be placed in quotes on a cmd command line.
	 */
	private static boolean isPlainCommandValue(String s) {
		return s != null && s.indexOf('"') < 0;
	}
	
	/**
	 * LOAD button handler.
	 * <p>
	 * Process when the LOAD button is pushed.
	 * Macro Configurations are loaded from a file.
	 */
	void load_actionPerformed() {
		if (!checkSave(true)) {
			FileHandler filer = new FileHandler("mcf",
				resources.getLabel("mcfFiles"));
			filer.setFileSelectionMode(JFileChooser.FILES_ONLY);
			filer.setDialogTitle(resources.getTitle("loadMacroConfigs"));
			
			switch(filer.showOpenDialog(this)) {
				case JFileChooser.APPROVE_OPTION: {
					mcfFile = filer.getSelectedFile();
					
					if (mcfFile != null) {	
						loadConfigFile(mcfFile.getPath());
						this.setTitle(title + " - " + mcfFile.getName());					
					}	
					else {
						JOptionPane.showMessageDialog(this,	
							resources.getMessage("macroFileNotFound"),
							resources.getTitle("error"), 
							JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		}
	}	
	
	/**
	 * Prepares loading of Macro Configurations from file.
	 * <p>
	 */
	protected void loadPreferenceFile() {
		// get configuration file name from system preferences
		String filename = ((ProductFrame)parent).getGlobalPrefs().macroConfigFile;
	
		// check, if file is there
		File infile = new File(filename);
		if (infile.exists()) {
			loadConfigFile(filename);
			mcfFile = infile;
			this.setTitle(title + " - " + mcfFile.getName());
		}
	}
	
	/**
	 * SAVE button handler.
	 * <p>
	 * Process when the SAVE button is pushed.	
	 * Macro Configurations are saved to a file.	
	 */
	void save_actionPerformed() {
		if(mcfFile == null)
			saveAs_actionPerformed();	
		else
			saveMacroConfigurationFile();		
	}

	void saveMacroConfigurationFile () {
		try {
			FileOutputStream fos = new FileOutputStream(mcfFile.getPath());
			GZIPOutputStream gzos = new GZIPOutputStream(fos);
			ObjectOutputStream oos = new ObjectOutputStream(gzos);
			
			for (int i = 0; i < 10; i++)
				oos.writeObject(macroControl[i].getProperties());
			
			oos.flush();
			oos.close();			
			fChanged = false;
		}
		catch (IOException ioe) {
			JOptionPane.showMessageDialog(this, ioe, 
				this.getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * SAVE AS button handler.
	 * <p>
	 * Process when the SAVE AS button is pushed.	
	 * Macro Configurations are saved to a file.	
	 */
	void saveAs_actionPerformed() {
		FileHandler filer = new FileHandler("mcf",
			resources.getLabel("mcfFiles") );
		filer.setFileSelectionMode(JFileChooser.FILES_ONLY);
		filer.setDialogTitle(resources.getTitle("saveMacroConfigs") );
		switch(filer.showSaveDialog(this) ) {
			case JFileChooser.APPROVE_OPTION: {
				mcfFile = filer.getSelectedFile();	
				if(mcfFile != null) {	
					saveMacroConfigurationFile();
					this.setTitle(title + " - " + mcfFile.getName() );
					
				}	
				else {
					JOptionPane.showMessageDialog(this, 
						resources.getMessage("macroFileNotFound"), 
						resources.getTitle("error"), 
						JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}	
	
	/**
	 * Response to the updating of the print module.
	 */
	public void update(Observable o, Object arg) {
		
		// get the print module
		PrintModule pm = (PrintModule)o;
			
		// get the percentage complete and update the progress bar
		int perc = pm.getPercentageComplete();
		pmPrintProgress.setValue(perc);
		
			
		// get the print module message and update the printer status
		lblPrinterStatus2.setText(pm.getMessage());
	
		// if the print is complete disable the cancel button
		if (perc == 100)
			btnCancel.setEnabled(false);
	}
	
	/**
	 * Sets the print property for this macro editor.
	 */
	public void setPrintProperties(String ipAddress, String name)
	{
		PrintModuleProperties pmp = new PrintModuleProperties();
		
			// network printer
			pmp.type = 2;
			pmp.networkAddress = ipAddress;
		
		printModule.setProperties(pmp);
		lblPrinterName.setText(name);
	}
	
	/**
	 * Sets the print properties for this macro editor.
	 */
	public void setPrintProperties(PrintModuleProperties pmp)
	{
		printModule.setProperties(pmp);
		
		// 2: network printer, 3: USB printer, otherwise a port
		if(pmp.type == 2) {
			lblPrinterName.setText(pmp.networkAddress);			
		} else
		if (pmp.type == 3) {
			lblPrinterName.setText(pmp.usbName);
		} else {
			lblPrinterName.setText(pmp.portName);
		}		
	}

	/**
	 * Executes the macro set in the given MacroProperties and configures the
	 * print module with the parameters specified in the macro property.
	 */
	protected void executeMacro(MacroProperties macroProps) {
		btnCancel.setEnabled(true);
		PrintModuleProperties moduleProps = printModule.getProperties();
		printModule.setCopies(macroProps.getRepeatCount());
		boolean isMacroString = false;
        String hostName = "";
        
        // printer database holding the current printer selection
        PrinterDataBase pdb = ProductFrame.getPdb();
                   
        // if this connection is USB and used for sharing then
        // allow the user to select name of share of the printer
        if(moduleProps.type == 3 &&
            pdb.getSelection().getPrinterProperties().getAccessMethod() == 6) {
            System.out.println("Print via USB");
                // a preset share name becomes the default
                    if(moduleProps.shareName != null)
                    {
                        printerShareName = moduleProps.shareName;
                    }
                
            // if sending a string via a USB connection then we need to
            // write the string to the file system so that it can be used
            // for the shared connection
                        if(macroProps.getUseFile() == false)
            {
                isMacroString = true;
                String stringBuffer = macroProps.getMacroString();
                FileWriter fWrite;
                
                try
                {
                    fWrite = new FileWriter(new File("macroString.txt"),false);
                    fWrite.write(stringBuffer);
                    fWrite.close();
                }
                catch(Exception e)
                {
                    System.out.println(e);
                }
            }
                
            // ask user for name of printer as defined on remote computer
            printModule.getProperties().shareName = 
                   (String) JOptionPane.showInputDialog(parent, 
                    resources.getMessage("usbSharedPrinter"),
                    resources.getMessage("printShare"),
                    JOptionPane.PLAIN_MESSAGE,
                    null, null, printerShareName);
            
            String printJobPath = null;
            
            if(isMacroString == true) {
                isMacroString = false;
            
                File file = new File("macroString.txt");
            
                if(file.exists() == true) {
                    printJobPath = file.getPath();
                }
                else {
                    printJobPath = "macroString.txt";
                }
            }
            else {
                printJobPath = macroProps.getFileName();
            }
            
            // get name of host that sends the file
            try {
                InetAddress addr = InetAddress.getLocalHost();
                hostName = addr.getHostName();
            }
            catch(IOException e) {
                System.out.println("Unable to find hostname: "+e);
            }
            
            if (!isPlainCommandValue(printJobPath) ||
                !isPlainCommandValue(printModule.getProperties().shareName)) {
                lblPrinterStatus2.setText(resources.getLabel("unableToPrint")+" "+
                    printModule.getProperties().shareName);
                return;
            }
            String fixedPath;
            fixedPath = "\"";
            fixedPath = fixedPath + printJobPath + "\"";
            // using the "copy" command from cmd shell
            String command = "cmd /c cmd.exe /C copy /b "+fixedPath+
                    " \"\\\\"+hostName+"\\"+ printModule.getProperties().shareName + "\"";
            
    	    try {
                int repeatCount = macroProps.getRepeatCount();
                
                for(int i = 0; i < repeatCount; i++) {
                
                Process process = Runtime.getRuntime().exec(command);
                try {
                InputStream is = process.getInputStream();
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                
                String strValue = br.readLine();   
                
                //strip all whitespace from string
                String regexString = strValue.replaceAll("\\s","");
                
                // compare if response from the host os is 0 then the
                // copy did not complete and data could not be printed
                if(regexString.charAt(0) == '0') {
                    lblPrinterStatus2.setText(resources.getLabel("unableToPrint")+" "+
                        printModule.getProperties().shareName);
                    revalidate();
					repaint();
                }
                else {
                    lblPrinterStatus2.setText(resources.getLabel("idle"));
                    revalidate();
					repaint();
                }
                }
                finally {
                    process.destroy();
                    process.getInputStream().close();
                    process.getOutputStream().close();
                    process.getErrorStream().close();
                }
                }
            }
            catch(IOException e) {
                System.out.println("Couldn't send command");
            }
        }
        else
		if (macroProps.getUseFile()) {
			if (!printModule.print(macroProps.getFileName(),true) ) {
				JOptionPane.showMessageDialog(this,
					resources.getMessage("cannotOpenFile"),
					resources.getTitle("error"),
					JOptionPane.ERROR_MESSAGE);
			}
		} else {
			String macroString = macroProps.getMacroString();
			if (macroString.length() > 0) {
				printModule.print(macroString, false);
			} else {
				JOptionPane.showMessageDialog(this,
					resources.getMessage("noTextOrFileSet"),
					resources.getTitle("error"),
					JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * STOP button handler.
	 * <p>
	 * Process when the STOP button is pushed.
	 */
	void cancel_actionPerformed() {
		printModule.cancelPrint();
		btnCancel.setEnabled(false);
	}
	
	/**
	 * NEW button handler.
	 * <p>
	 * Process when the NEW button is pushed.
	 */
	void new_actionPerformed()
	{
		if (!checkSave(true))
		{
			mcfFile = null;
			for (int i = 0; i < 10; i++)
				macroControl[i].setProperties(
					new MacroProperties(new Integer(i+1).toString()));
		}		
	}
	
	/**
	 * External recognition of a window being closed.
	 * <p>
	 * @param e An Event object.
	 */
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
			// execute close command
			close_actionPerformed(true);
		else
			super.processWindowEvent(e);
	}
	
	/**
    * Handle and process all actions.
    * <P>
    * The method
    * <PRE>
    * 	actionPerformed
    * </PRE>
    * determines the source of the action and calls the action method
    * that has been assigned to it.
    * <p>
    */
	public void actionPerformed(ActionEvent e) {
		if ( e.getSource() == btnCancel ) {
			// call method assigned to the stop button
			cancel_actionPerformed();
		}
	}
	
	class MacroEditAction
		extends AbstractAction
	{
		/**
		 * Create an action associated with this resource key.
		 * @param text resource key for the type of access action
		 */
		public MacroEditAction(String text)
		{
			super(text);
		}

		/**
		 * Respond to specific keys.
		 * <P>
		 * @param e Action Event to determine which action is selected
		 */
		public void actionPerformed(ActionEvent e)
		{
			String act = this.getValue("Name").toString();
			
			if ( act.equals("new") ) {
				new_actionPerformed();
			}
			else
			if ( act.equals("open") ) {
				load_actionPerformed();
			}
			else
			if ( act.equals("save") ) {
				save_actionPerformed();
			}
			else
			if ( act.equals("saveas") ) {
				saveAs_actionPerformed();
			}
			else
			if ( act.equals("close") ) {
				close_actionPerformed(true);
			}
		}
	}	
	
	
}

package com.dalvivik.pma.speedkeys;

import com.dalvivik.pma.cfg.PmaSpinBox;
import com.dalvivik.pma.components.PrinterApplication;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.MenuOptions;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.RootPaneContainer;

/**
 * SpeedKeysFrame shows the speed keys dialog for a printer.
 * 
 * @see SpeedKeysData
 * @see SpeedKeysBase
 * @see SpeedKeysConsoleData
 */
public class SpeedKeysFrame extends PrinterApplication
{
	static PrinterDataBase pdb = null;

	ProductFrame parent = null;

	private SpeedKeysFrameBase base = null;

	// Used to mark a menu index that does not exist in pdb
	static final String INVALID = "invalid_option";

	/**
	 * SpeedKeys information displayed in the main contents panel.
	 */
	class SpeedKeysFrameBase extends SpeedKeysBase
	{

		/**
		 * constructor
		 * 
		 * @param root
		 * @param theData
		 */
		public SpeedKeysFrameBase(RootPaneContainer root, SpeedKeysConsoleData theData)
		{
			super(root, theData);
			root.getRootPane().setBorder(BorderFactory.createRaisedBevelBorder());
		}

		/**
		 * Override method. Nothing to do here.
		 */
		public void closeSpeed()
		{
		}

		/**
		 * Send selection to printer
		 * 
		 * @param menuName
		 *            - name of the menu
		 * @param selectedValue
		 *            - value selected
		 */
		public void sendSelections(String menuName, int selectedValue)
		{

			/*
			 * Pad the menu name with blanks to 16 characters.
			 */
			String blankString = "                ";
			String newMenuName = null;

			if (menuName.length() < 16)
				newMenuName = menuName + blankString.substring(0, (16 - menuName.length()));
			else
				newMenuName = menuName;
			printer.sendCommand(new String("\u000bH" + newMenuName + converthex(selectedValue)), true);

			/*
			 * Send the response command to printer.
			 */
			printer.sendCommand(new String("\u000bS1"), true);
		}

		/**
		 * Create the menu item for a given speed key menu name
		 * 
		 * @param menuName
		 *            - menu name
		 */
		public void displayMenuDialog(String menuName)
		{
			SpeedKeysMenu tempMenu = null;
			int model = printer.getModel();
			SpeedKeysMenu Menu;
			if (menuName.equals("iTransPOThresh"))
			{
				Menu = new SpeedKeysMenu(printer, "mediasensor");

				if (model == 12 || model == 13 || model == 14 || model == 15)
				{
					if (Menu.currentValue == 1)
					{
						Menu = new SpeedKeysMenu(printer, "ReflPOThresh");
						currentMenu = "ReflPOThresh";
					}
					else
					{
						Menu = new SpeedKeysMenu(printer, "TransPOThresh");
						currentMenu = "TransPOThresh";
					}
				}
				else
				{
					if (Menu.currentValue == 1)
					{
						Menu = new SpeedKeysMenu(printer, "iPh3RePOThresh");
						currentMenu = "iPh3RePOThresh";
					}
					else
					{
						Menu = new SpeedKeysMenu(printer, "iPh3TrPOThresh");
						currentMenu = "iPh3TrPOThresh";
					}
				}

			}
			else if (menuName.equals("transcalvalue"))
			{
				if (model == 12 || model == 13 || model == 14 || model == 15)
				{
					Menu = new SpeedKeysMenu(printer, "TransTOFThresh");
					currentMenu = "TransTOFThresh";
				}
				else
				{
					Menu = new SpeedKeysMenu(printer, "transcalvalue");
					currentMenu = "transcalvalue";
				}
			}

			else
			{
				if (menuName.equals("printfmmspeed"))
				{
					tempMenu = new SpeedKeysMenu(printer, "printspeed");
				}
				Menu = new SpeedKeysMenu(printer, menuName);
			}
			if (Menu.menutype == 0)
			{

				JLabel menuLabel = new JLabel(Menu.Line1);
				menuLabel.setAlignmentX(0.5f);
				setMenuLine1(menuLabel);

				MenuOptions options = new MenuOptions();
				if (((model == 9) || (model == 10) || (model == 14) || (model == 13) || (model == 15)) && menuName.equals("mediasensor"))
				{
					Menu.enumStr[3] = INVALID;
					Menu.enumStr[4] = INVALID;
				}
				String[] tempOptions = null;
				if (menuName.equals("printfmmspeed") && tempMenu != null)
				{
					tempOptions = new String[tempMenu.maxValue];
					tempOptions = Arrays.copyOfRange(Menu.enumStr, 0, tempMenu.maxValue);
				}
				if (tempOptions != null)
				{
					options.setOptions(tempOptions);
				}
				else
				{
					options.setOptions(Menu.enumStr);
				}
				JComboBox enumList = new JComboBox(options.getOptions());

				enumList.setSelectedIndex(options.getMenuIndex(Menu.enumStr[Menu.currentValue]));
				enumList.addActionListener(this);

				FontMetrics metrics = SpeedKeysFrame.this.getFontMetrics(enumList.getFont());
				  
				// assuming 20 characters is the longer option
				String maxLengthStr = "-0"; 
				int preferredWidth = metrics.stringWidth(maxLengthStr);
				
				Dimension preferredSize;
				preferredSize = new Dimension(preferredWidth*20, (metrics.getHeight()+4)); 
				enumList.setMaximumSize(preferredSize);
				
				setEnumList(enumList);

				/* build and display the menu */
				buildDialogBox(Menu.menutype);
			}
			else if (Menu.menutype == 1)
			{
				JLabel menuLabel = new JLabel(Menu.Line1);
				menuLabel.setAlignmentX(0.5f);
				setMenuLine1(menuLabel);

				JLabel menuLabel2 = new JLabel(Menu.Line2);
				menuLabel2.setAlignmentX(0.5f);
				setMenuLine2(menuLabel2);

				PmaSpinBox intList = new PmaSpinBox();

				intList.setMinimum(Menu.minValue);
				intList.setMaximum(Menu.maxValue);
				intList.setDecimalPlaces(Menu.iDecimal);
				intList.setIncrement(Menu.incValue);
				intList.setIntValue(Menu.currentValue);
				intList.setMaxSize();
				intList.setAlignmentX(0.5f);
				setintList(intList);

				/* build and display the menu */
				buildDialogBox(Menu.menutype);
			}
			else if (Menu.menutype == 2)
			{
				JLabel menuLabel = new JLabel(Menu.Line1);
				menuLabel.setAlignmentX(0.5f);
				setMenuLine1(menuLabel);

				JLabel menuLabel2 = new JLabel(Menu.Line2);
				menuLabel2.setAlignmentX(0.5f);
				setMenuLine2(menuLabel2);

				JLabel menuLabel3 = new JLabel(SpeedKeysFrame.getLabel("executeMenu"));
				menuLabel3.setAlignmentX(0.5f);
				setMenuLine3(menuLabel3);

				/* build and display the menu */
				buildDialogBox(Menu.menutype);
			}
			else
			{
				System.out.println("Menu type not supported");
			}
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            reference to the parent ProductFrame
	 * @param printer
	 *            target printer
	 */
	public SpeedKeysFrame(ProductFrame parent, Printer printer)
	{

		super(parent, printer, "com.dalvivik.pma.resources.SpeedKeys");
		this.parent = parent;
		pdb = ProductFrame.getPdb();
		try
		{
			setTitle(resources.getTitle("SpeedKeys") + " [" + printer.getName() + "]");
			setResizable(true);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);

			this.addNotify();
			this.addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					close();
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * init
	 * 
	 * @return boolean
	 */
	public boolean init()
	{
		final PrinterProperties props = printer.getPrinterProperties();
		int model = 0;

		// Check if this printer has privileges to gain access to SpeedKeys.
		if (!props.isCompatible(3L))
		{
			JOptionPane.showMessageDialog(parentFrame, ProductFrame.resources.getMessage("operationNotAllowed"), ProductFrame.resources.getTitle("error"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		model = printer.getModel();

		if (!supportsSpeedkeys(model))
		{
			JOptionPane.showMessageDialog(parentFrame, ProductFrame.resources.getMessage("operationNotSupported"), ProductFrame.resources.getTitle("error"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// do not consider password-protected printers for speed keys...
		if (!printer.haveFullAccess())
		{
			JOptionPane.showMessageDialog(parentFrame, ProductFrame.resources.getMessage("securityViolation"), ProductFrame.resources.getTitle("error"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		SpeedKeysConsoleData theData = new SpeedKeysConsoleData();
		base = new SpeedKeysFrameBase(this, theData);
		try
		{
			// Get display data from the xml file
			base.setPrinter(printer);
			int units = base.getMenuValue("eFormSizeUnit");
			base.init(units);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		Dimension pfd = parentFrame.getSize();
		parentFrame.setSize(400, 400);
		pack();
		DialogManager.centerToParent(parentFrame, this);
		parentFrame.setSize(pfd);
		return true;
	}

	/**
	 * supportsSpeedkeys
	 * 
	 * @param model
	 *            int
	 * @return boolean
	 */
	private boolean supportsSpeedkeys(int model)
	{
		boolean validModel = false;
		switch (model)
		{
			case 3:
			case 6:
			case 9:
			case 10:
			case 12:
			case 13:
			case 14:
			case 15:

				if (printer.checkPrinterAttribute("SPDKYS"))
				{
					validModel = true;
				}
			default:
				break;
		}

		return (validModel);
	}

	/**
	 * getLabel
	 * 
	 * @param id
	 *            String
	 * @return String
	 */
	static String getLabel(String id)
	{
		ResourceHandler rh = new ResourceHandler('e', "com.dalvivik.pma.resources.SpeedKeys");
		return rh.getLabel(id);
	}

	/**
	 * override for printerApplication class' close() method
	 */
	public void close()
	{
		printer.deleteObserver(this);

	}

	/**
	 * Override application ID
	 * 
	 * @return int
	 */
	public int getApplicationID()
	{
		return 9;
	}

}

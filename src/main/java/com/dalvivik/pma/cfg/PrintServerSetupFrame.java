package com.dalvivik.pma.cfg;

import com.dalvivik.pma.device.DefaultPrinterObserver;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.pdb.PrinterTreeConstants;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PrintServerSetupFrame extends JFrame implements PrinterTreeConstants, Runnable,ActionListener
{
	private PrinterDataBase pdb = null;
	static final int TableEntries = 10;

	private JTable PrinterList;

	private JButton start, cancel;
  private JTextField userID = new JTextField();
  private JLabel  startStopText;
  private JPasswordField txfPassword = new JPasswordField(10);
  private JCheckBox autoPassword;

	private static final String[] trapText = {"Set","Clear"};
	private JComboBox setClearComboBox = new JComboBox(trapText);
	protected ResourceHandler resources;
	private ProductFrame parent;
	private PSSetupModel  setupDataModel;

	private boolean portOpen = false;
	private Socket socket;
	private DataInputStream in;
	private PrintWriter out;
	private volatile boolean fRunning = false;
	private volatile boolean fInterrupted = false;
	private static final Boolean set = new Boolean(true);
	private static final Boolean clear = new Boolean(false);
	public static final long TwoSecs = 2000;	// Maximum amount of time to check for something
	private int currentRow = 0;
	byte[] testBuf;

	// These constants define the column number for each individual column
	public static final int PRINTER_COL	     = 0;
	public static final int STATUS_COL       = 1;
	public static final int TRAP_COL	      	= 2;
	public static final int WARNING_COL      = 3;
	public static final int OFFLINE_COL    	= 4;
	public static final int MEDIA_INPUT_COL  = 5;
	public static final int MEDIA_OUT_COL    = 6;
	public static final int MEDIA_PATH_COL   = 7;
	public static final int MARKER_COL       = 8;
	public static final int CUTTER_COL       = 9;
	public static final int BARCODE_COL      = 10;
	public static final int RFID_COL         = 11;
	public static final int SCANNER_COL      = 12;
	public static final int INTERVENTION_COL = 13;
	public static final int CONSUMABLE_COL   = 14;
	public static final int LABEL_COL        = 15;
	public static final int POWERCART_COL    = 16;

  TableColumnModel psSetupColumnModel = new DefaultTableColumnModel(){
		int column = 0;

  	public void addColumn(TableColumn tc)
    {
    	switch(column)
      {
      	case PRINTER_COL : tc.setMinWidth(120);
                           super.addColumn(tc);
                           break;
        case STATUS_COL  : tc.setMinWidth(175);
                           super.addColumn(tc);
                           break;
        case TRAP_COL    : tc.setMinWidth(100);
                           super.addColumn(tc);
                           break;
        case WARNING_COL : tc.setMinWidth(50);
                           super.addColumn(tc);
                           break;
        case OFFLINE_COL : tc.setMinWidth(50);
                           super.addColumn(tc);
                           break;
        case MEDIA_INPUT_COL : tc.setMinWidth(100);
                               super.addColumn(tc);
                               break;
        case MEDIA_OUT_COL : tc.setMinWidth(100);
                             super.addColumn(tc);
                             break;
        case MEDIA_PATH_COL : tc.setMinWidth(100);
                              super.addColumn(tc);
                              break;
        case MARKER_COL    : tc.setMinWidth(50);
                             super.addColumn(tc);
                             break;
        case CUTTER_COL    : tc.setMinWidth(50);
                             super.addColumn(tc);
                             break;
        case BARCODE_COL   : tc.setMinWidth(50);
                             super.addColumn(tc);
                             break;
        case RFID_COL      : tc.setMinWidth(50);
                             super.addColumn(tc);
                             break;
        case SCANNER_COL   : tc.setMinWidth(50);
                             super.addColumn(tc);
                             break;
        case INTERVENTION_COL : tc.setMinWidth(50);
                                super.addColumn(tc);
                                break;
        case CONSUMABLE_COL : tc.setMinWidth(100);
                              super.addColumn(tc);
                              break;
        case LABEL_COL : tc.setMinWidth(50);
                         super.addColumn(tc);
                         break;
        case POWERCART_COL : tc.setMinWidth(100);
                             super.addColumn(tc);
                             break;

      }
      column++;
	  }
  };

	class PSSetupModel extends DefaultTableModel
  {
		Vector headers = new Vector();
		Vector printerNodes = new Vector();
		Vector status = new Vector();
		Vector trapSelection = new Vector();
		Vector warningSelection = new Vector();
		Vector offlineSelection = new Vector();
		Vector mediaInputSelection = new Vector();
		Vector mediaOutSelection = new Vector();
		Vector mediaPathSelection = new Vector();
		Vector markerSelection = new Vector();
		Vector cutterSelection = new Vector();
		Vector barcodeSelection = new Vector();
		Vector rfidSelection = new Vector();
		Vector scannerSelection = new Vector();
		Vector interventionSelection = new Vector();
		Vector consumableSelection = new Vector();
		Vector powercartSelection = new Vector();
		Vector labelSelection = new Vector();

  	public PSSetupModel()
    {
    	String[] headersArray;

      if (System.getProperty("POWERCART_OPTION").equals("true"))
      {
      headersArray = resources.getArray("setupTableHeaders");
      } else {
      headersArray = resources.getArray("setupTableHeadersSubset");
      }

  		for(int i = 0; i < headersArray.length; i++)
    	{
      	headers.addElement(headersArray[i]);
    	}
  	}

    public int getNumberOfRows()
    {
  		return printerNodes.size();
		}

    public Vector getPrinterNodes()
    {
  		return printerNodes;
		}

		public Vector getVectorAt(int column)
    {
      Vector columnVector = new Vector();
      switch(column)
      {
      	case PRINTER_COL     : columnVector =  printerNodes; break;
        case STATUS_COL      : columnVector =  status; break;
        case TRAP_COL        : columnVector =  trapSelection; break;
        case WARNING_COL     : columnVector =  warningSelection; break;
        case OFFLINE_COL     : columnVector =  offlineSelection; break;
        case MEDIA_INPUT_COL : columnVector =  mediaInputSelection; break;
        case MEDIA_OUT_COL   : columnVector =  mediaOutSelection; break;
        case MEDIA_PATH_COL  : columnVector =  mediaPathSelection; break;
        case MARKER_COL      : columnVector =  markerSelection; break;
        case CUTTER_COL      : columnVector =  cutterSelection; break;
        case BARCODE_COL     : columnVector =  barcodeSelection; break;
        case RFID_COL        : columnVector =  rfidSelection; break;
        case SCANNER_COL     : columnVector =  scannerSelection; break;
        case INTERVENTION_COL: columnVector =  interventionSelection; break;
        case CONSUMABLE_COL  : columnVector =  consumableSelection; break;
        case LABEL_COL       : columnVector =  labelSelection; break;
        case POWERCART_COL   : columnVector =  powercartSelection; break;
      }

      return  columnVector;
		}


    public Vector getHeaders()
    {
  		return headers;
		}

    public int getColumnCount()
    {
  		return headers.size();
		}

    public String getColumnName(int c)
    {
  	 	return (String)headers.elementAt(c);
		}

    public Class getColumnClass(int c)
    {
  	 	return getValueAt(0, c).getClass();
		}

    public Object getValueAt(int row, int column)
    {
    	switch(column)
      {
      	case PRINTER_COL     : return ((PrinterTree)printerNodes.elementAt(row)).getPrinterProperties().getName();
        case STATUS_COL      : return (String)status.elementAt(row);
        case TRAP_COL        : return (String)trapSelection.elementAt(row);
        case WARNING_COL     : return (Boolean)warningSelection.elementAt(row);
        case OFFLINE_COL     : return (Boolean)offlineSelection.elementAt(row);
        case MEDIA_INPUT_COL : return (Boolean)mediaInputSelection.elementAt(row);
        case MEDIA_OUT_COL   : return (Boolean)mediaOutSelection.elementAt(row);
        case MEDIA_PATH_COL  : return (Boolean)mediaPathSelection.elementAt(row);
        case MARKER_COL      : return (Boolean)markerSelection.elementAt(row);
        case CUTTER_COL      : return (Boolean)cutterSelection.elementAt(row);
        case BARCODE_COL     : return (Boolean)barcodeSelection.elementAt(row);
        case RFID_COL        : return (Boolean)rfidSelection.elementAt(row);
        case SCANNER_COL     : return (Boolean)scannerSelection.elementAt(row);
        case INTERVENTION_COL: return (Boolean)interventionSelection.elementAt(row);
        case CONSUMABLE_COL  : return (Boolean)consumableSelection.elementAt(row);
        case LABEL_COL       : return (Boolean)labelSelection.elementAt(row);
        case POWERCART_COL   : return (Boolean)powercartSelection.elementAt(row);
      }
      return "";
		}

    public void setValueAt(Object value, int row, int column)
    {
    	switch(column)
      {
  			case STATUS_COL      : setStatus((String)value, row); break;
        case TRAP_COL        : trapSelection.setElementAt(value, row); break;
        case WARNING_COL     : warningSelection.setElementAt(value, row); break;
        case OFFLINE_COL     : offlineSelection.setElementAt(value, row); break;
        case MEDIA_INPUT_COL : mediaInputSelection.setElementAt(value, row); break;
        case MEDIA_OUT_COL   : mediaOutSelection.setElementAt(value, row); break;
        case MEDIA_PATH_COL  : mediaPathSelection.setElementAt(value, row); break;
        case MARKER_COL      : markerSelection.setElementAt(value, row); break;
        case CUTTER_COL      : cutterSelection.setElementAt(value, row); break;
        case BARCODE_COL     : barcodeSelection.setElementAt(value, row); break;
        case RFID_COL        : rfidSelection.setElementAt(value, row); break;
        case SCANNER_COL     : scannerSelection.setElementAt(value, row); break;
        case INTERVENTION_COL: interventionSelection.setElementAt(value, row); break;
        case CONSUMABLE_COL  : consumableSelection.setElementAt(value, row); break;
        case LABEL_COL       : labelSelection.setElementAt(value, row); break;
        case POWERCART_COL   : powercartSelection.setElementAt(value, row); break;
      }

      fireTableCellUpdated(row,column);
		}

    void setStatus(String val, int row)
    {
	  	status.setElementAt(val, row);
		}

    public boolean isCellEditable(int row, int column)
    {
  	  if (column == 0) return false;
  	  else return true;
		}
	} //PSSetupModel


  public PrintServerSetupFrame(ProductFrame parent, PrinterDataBase pdb)
	{

		this.parent = parent;
    this.pdb = pdb;

    try
    {
			resources = new ResourceHandler('e', "com.dalvivik.pma.resources.Snmp");
  	}
    catch(MissingResourceException mre)
  	{
     	System.out.println("Resource file not found" + mre);
    	System.exit(1);
  	}

		try
  	{
		  setupDataModel = new PSSetupModel();

      // initialize the table's model and columns
			initDataModel();
		 	PrinterList = new JTable(setupDataModel, psSetupColumnModel);

		 	PrinterList.createDefaultColumnsFromModel();


			// Make up the title
			setTitle(resources.getTitle("setupPS"));

			setResizable(true);
      setDefaultCloseOperation (JFrame.DISPOSE_ON_CLOSE);

			// Handle window closing to allow running threads to terminate gracefully
			addNotify();
			addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{

					closePSSetupConfig();
				}
			});

			FrameInit();
    }
		catch (Exception e)
    {
    	e.printStackTrace();
  	}

  }

  void FrameInit()
  {
  	Container c = this.getContentPane();
  	c.setLayout(new GridBagLayout());
    setSize(620, 320);

		PrinterList.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(setClearComboBox));
		PrinterList.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);


    JScrollPane listScrollPane = new JScrollPane(PrinterList);

    start = new JButton(resources.getLabel("start"));
    start.addActionListener(this);
    start.setBackground(Color.green);
		start.setFocusPainted(false);
		start.setActionCommand("startThread");

  	cancel = new JButton(resources.getLabel("cancel"));
    cancel.addActionListener(this);

    JPanel buttonPanel = new JPanel(new GridLayout());

    // for userID & Password
    userID.setColumns(0);
    userID.setText("12345678901234567890");
    userID.setFont(new Font("Monospaced", Font.PLAIN, 12));
    userID.setPreferredSize(userID.getPreferredSize());
    userID.setMaximumSize(new Dimension(300,50));
    userID.setText("");
    JLabel lblUserID   = new JLabel(resources.getLabel("username")+": ");
    JLabel lblPassword = new JLabel(resources.getLabel("password")+": ");
	  autoPassword = new JCheckBox(resources.getLabel("auto"),true);
	  txfPassword.setMaximumSize(new Dimension(200,50));
	  Box  passwordBox = Box.createHorizontalBox();
	  passwordBox.add(lblUserID);
	  passwordBox.add(userID);
	  passwordBox.add(Box.createHorizontalStrut(10));
	  passwordBox.add(lblPassword);
	  passwordBox.add(txfPassword);
	  passwordBox.add(Box.createHorizontalStrut(5));
    passwordBox.add(autoPassword);
    passwordBox.add(Box.createHorizontalGlue());

		startStopText = new JLabel(resources.getLabel("selectToStart"));
    ((GridLayout)buttonPanel.getLayout()).setHgap(5);

    c.add(passwordBox,    new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 0.0,
                                                        GridBagConstraints.WEST,
                                                        GridBagConstraints.HORIZONTAL,
                                                        new Insets(12,12,6,6),0,0));
  	c.add(listScrollPane, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 1.0,
                                                        GridBagConstraints.WEST,
                                                        GridBagConstraints.BOTH,
                                                        new Insets(6,6,6,6),0,0));
  	c.add(startStopText,  new GridBagConstraintsCreator(0, 2, 1, 1, 1.0, 0.0,
                                                        GridBagConstraints.WEST,
                                                        GridBagConstraints.HORIZONTAL,
                                                        new Insets(12,12,6,6),0,0));
  	c.add(buttonPanel,    new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
                                                        GridBagConstraints.EAST,
                                                        GridBagConstraints.NONE,
                                                        new Insets(5,5,5,5),0,0));

    buttonPanel.add(start,null);
    buttonPanel.add(cancel,null);

    this.pack();
		setGeometry();
		setVisible(true);
  }


  public void initDataModel()
  {

		Vector rows = new Vector();

  	try
    {
    	Enumeration printers = pdb.getSelections(2).elements();

      while (printers.hasMoreElements())
      {
				PrinterTree printerNode = (PrinterTree)printers.nextElement();
				PrinterProperties printerProperties = printerNode.getPrinterProperties();
				printerProperties = printerNode.getPrinterProperties();
				if (printerProperties.isCompatible(3L))
				{
          if (pdb.isActive(printerNode))
          {
           	Vector item = new Vector();

						setupDataModel.getVectorAt(PRINTER_COL).addElement(printerNode);
						setupDataModel.getVectorAt(STATUS_COL).addElement(resources.getLabel("ready"));
						setupDataModel.getVectorAt(TRAP_COL).addElement(resources.getLabel("set"));
						setupDataModel.getVectorAt(WARNING_COL).addElement(set);
						setupDataModel.getVectorAt(OFFLINE_COL).addElement(set);
						setupDataModel.getVectorAt(MEDIA_INPUT_COL).addElement(set);
						setupDataModel.getVectorAt(MEDIA_OUT_COL).addElement(set);
						setupDataModel.getVectorAt(MEDIA_PATH_COL).addElement(set);
						setupDataModel.getVectorAt(MARKER_COL).addElement(set);
						setupDataModel.getVectorAt(CUTTER_COL).addElement(set);
						setupDataModel.getVectorAt(BARCODE_COL).addElement(set);
						setupDataModel.getVectorAt(RFID_COL).addElement(set);
						setupDataModel.getVectorAt(SCANNER_COL).addElement(set);
						setupDataModel.getVectorAt(INTERVENTION_COL).addElement(set);
						setupDataModel.getVectorAt(CONSUMABLE_COL).addElement(set);
						setupDataModel.getVectorAt(LABEL_COL).addElement(set);
						setupDataModel.getVectorAt(POWERCART_COL).addElement(set);

						item.addElement(printerNode.getText());
            item.addElement(resources.getLabel("ready"));
						item.addElement(resources.getLabel("set"));
	       		for (int i = 0; i < 12; i++)
	       		{
	         		item.addElement(set);
	       		}

						rows.addElement(item);
		 			}
				}
			}

			setupDataModel.setDataVector(rows, setupDataModel.getHeaders());
  	}
    catch (Exception e)
    {
    	e.printStackTrace();
  	}

 	}


	void setGeometry()
	{
		// Get the screen size so we can determine the geometry
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		// Set the frame to 11/16 of the screen size Width and 6/16 of the screen size Height
		this.setSize((screenSize.width * 11)/16, (screenSize.height * 6)/16);

		// Center the frame
		Dimension frameSize = this.getSize();
		this.setLocation((screenSize.width - frameSize.width)/2,
						 (screenSize.height - frameSize.height)/2);
	}


  public void actionPerformed(ActionEvent e)
  {
    Object source = e.getSource();

    if (source == start)
    {
    	if (e.getActionCommand().equals("startThread"))
      {
				// Create the thread and start it
        new Thread(this).start();
        start.setText(resources.getLabel("stop"));
        start.setBackground(Color.red);
        cancel.setEnabled(false);
				start.setActionCommand("stopThread");
        startStopText.setText(resources.getLabel("selectToStop"));

				// reset the status column to ready
				for (int i = 0; i < setupDataModel.getPrinterNodes().size(); i++)
        {
        	setupDataModel.setValueAt(resources.getLabel("ready"), i, STATUS_COL);
				}

  		}
   		else
    	{
      	fInterrupted = true;
    	}
    }
 		else
    if (source == cancel)
    {
			closePSSetupConfig();
  	}
  }

  public void run()
  {
		fRunning = true;
		currentRow = 0;

		Enumeration printers = setupDataModel.getPrinterNodes().elements();

		while ((printers.hasMoreElements()) && !fInterrupted)
		{
  		//  Connect to the device
			PrinterTree printerNode = (PrinterTree)printers.nextElement();
			String ipAddr = printerNode.getPrinterProperties().getIpAddress();

			PrinterList.setRowSelectionInterval(currentRow, currentRow);

			setupDataModel.setValueAt(resources.getLabel("connecting"), currentRow, STATUS_COL);

			if (openPort(ipAddr))
      {
   			// Socket connection established, now update setup information.
    	  updatePSConfig(printerNode);
      	// close the socket
      	closePort();
    	} else
      {
    		setupDataModel.setValueAt(resources.getLabel("noConnect"), currentRow, STATUS_COL);
			}

      currentRow++;

		} //while

		// See if user stopped the loop
		if (fInterrupted)
		{
			closePort();
			setupDataModel.setValueAt(resources.getLabel("interrupted"), --currentRow, STATUS_COL);
			fInterrupted = false;
		}

		// Reset the start and cancel buttons and the status text
		start.setBackground(Color.green);
		start.setActionCommand("startThread");
		start.setText(resources.getLabel("start"));

		cancel.setEnabled(true);
		startStopText.setText(resources.getLabel("selectToStart"));

		// Mark the thread as done
  	fRunning = false;

  }


	public String getEnteredPassword()
  {
  	return  (new String(txfPassword.getPassword()));
	}


  void updatePSConfig(PrinterTree node)
  {
    String rootLogin    = "";
    String rootPassword = "";
    // Get the name of the current printer
		String name = node.getPrinterProperties().getName();
		boolean haveLoginInfo = false;

    setupDataModel.setValueAt(resources.getLabel("authenticate"), currentRow, STATUS_COL);

    // Check for auto-password
  	if(autoPassword.isSelected())
    {
    	Printer printer = pdb.attachPrinter(name);
      DefaultPrinterObserver printerObserver = new DefaultPrinterObserver(printer);

      // waitUntilConnected() returns true if the connection occurs
      if(printerObserver.waitUntilConnected())
      {
      	// Check for PPM auto password support
        if (supportsAutoPassword(printer))
        {
          // get username and password
        	rootLogin = getUserName(printer);
          rootPassword = getPassword(printer);
          printerObserver.disconnect();
          haveLoginInfo = true;
        } else
        {
        	// PPM does not support auto password
          printerObserver.disconnect();
        }
      }
    } else
    if ((rootLogin = userID.getText()).length() > 0)
    {
      // use the user ID and password entered from JTextFields
    	rootPassword =  getEnteredPassword();
      haveLoginInfo = true;
    }

    if(haveLoginInfo)
    {
      if (openTelnetSession(rootLogin,rootPassword))
      {
        // Telnet login successfull. Set/Clear the selected SNMP settings
				String trap = (String)setupDataModel.getValueAt(currentRow, TRAP_COL);
        if (trap.equals(resources.getLabel("set")))
				{
        	setupDataModel.setValueAt(resources.getLabel("setTrap"), currentRow, STATUS_COL);
        	if (!fInterrupted)
          {
             if(setSNMPTrap(rootLogin))
            {
            	setupDataModel.setValueAt(resources.getLabel("done"), currentRow, STATUS_COL);
            }
            else
            {
            	setupDataModel.setValueAt(resources.getLabel("tableFull"), currentRow, STATUS_COL);
            }
          }
				} else
        {
        	setupDataModel.setValueAt(resources.getLabel("clearTrap"), currentRow, STATUS_COL);
				if (!fInterrupted)
        	 {
            if ( setSNMPClearTrap(rootLogin) )
            {
            	setupDataModel.setValueAt(resources.getLabel("cleared"), currentRow, STATUS_COL);
            } else
            {
            	setupDataModel.setValueAt(resources.getLabel("ipNotFound"), currentRow, STATUS_COL);
            }
          }
				}

        out.println("exit");
 				try{
          Thread.sleep(200);
        }
        catch(InterruptedException e){
        }
      }
      else
      {
      	setupDataModel.setValueAt(resources.getLabel("notAuthenticate"), currentRow, STATUS_COL);
      }

    }
    else
    {
      // no login information available
      setupDataModel.setValueAt(resources.getLabel("notAuthenticate"), currentRow, STATUS_COL);
    }
  }


  public boolean supportsAutoPassword(Printer printer)
  {
    boolean supports = false;

    if(printer.checkPrinterAttribute("NICAUTO"))
    {
      if(printer.haveFullAccess())
      {
        supports = true;
      }
      else
      {
        setupDataModel.setValueAt(resources.getLabel("security"), currentRow, STATUS_COL);
      }
    }

    return supports;
  }


  private String getUserName(Printer printer)
  {
    ByteArrayOutputStream bfr = new ByteArrayOutputStream(20);
  	byte[] tbuf = null;
  	int bfrcnt = 0;

  	printer.addStreamReader(this, "INITNUSE");
  	printer.sendCommand(new String("\u0007D"), true);			// ^G D

  	do {
  		tbuf =  printer.getBytes(this, "INITNUSE");
  		bfr.write(tbuf, 0, tbuf.length);
  		bfrcnt += tbuf.length;
  	} while (tbuf.length == 0 || tbuf[tbuf.length -1] != '\006');

  	bfrcnt--;  //strip off '\006'
  	printer.removeStreamReader(this, "INITNUSE");

    byte[] username = new byte[bfrcnt];
    System.arraycopy(bfr.toByteArray(), 0, username, 0, bfrcnt);

    return (new String(username));
  }

  private String getPassword(Printer printer)
  {
		ByteArrayOutputStream bfr = new ByteArrayOutputStream(25);
  	byte[] tbuf = null;
  	int bfrcnt = 0;

  	printer.addStreamReader(this, "INITNPAS");
  	printer.sendCommand(new String("\u0007E"), true);			// ^G E

  	do {
  		tbuf =  printer.getBytes(this, "INITNPAS");
  		bfr.write(tbuf, 0, tbuf.length);
  		bfrcnt += tbuf.length;
  	} while (tbuf.length == 0 || tbuf[tbuf.length -1] != '\006');

  	bfrcnt--;  //strip off '\006'
  	printer.removeStreamReader(this, "INITNPAS");

    if(bfrcnt == 0)
    { return( new String(" "));
    }
    else
    {
    	byte[] password = new byte[bfrcnt];  //the password may end with a space
    	System.arraycopy(bfr.toByteArray(), 0, password, 0, bfrcnt);

    	return (new String(password));
    }
  }

  public boolean matches(String match) {
    boolean timedOut = false;
    boolean found = false;
    boolean mismatch = false;
    boolean tooLong = false;
    byte[] compare = new byte[25];
    int index=0;


    try {
			byte[] matchBytes = match.getBytes();

			while (compare[index] != '\r' && !tooLong && !timedOut) {
    		if (in.available() == 0) {
    			Thread.sleep(10);
    		} else {
  				if (index < match.length()-1) {
						compare[index++] = in.readByte();
    			} else {
     				tooLong = true;
  				}
  			}
			}
			if (!tooLong) {
				for (int i = 0; i <= match.length(); i++) {
					if (compare[i] != matchBytes[i]) {
						mismatch = true;
						break;
					}
				}
				if (!mismatch) {
					found = true;
				}
			}
    } // try

    catch (Exception e) {
			System.out.println(e);
    }
    return found;
  }



  public boolean findMatch(String match) {
    byte tempByte = '*';
    boolean mismatch = false;
    boolean timedOut = false;
    boolean found = false;
    byte[] compare = new byte[25];

    try {
			byte[] matchBytes = match.getBytes();
			long startOfSearchTime = System.currentTimeMillis();
			while (found == false && timedOut == false) {
				if (System.currentTimeMillis() - startOfSearchTime >= TwoSecs) {
					timedOut = true;
				}
    		if (in.available() == 0) {
      			Thread.sleep(10);
    		}
    		else {
      			tempByte = in.readByte();
      			if (tempByte == matchBytes[0]) {
							compare[0] = tempByte;
	  					for (int i = 1; i < match.length(); i++) {
	    					compare[i] = in.readByte();
	    					if (compare[i] != matchBytes[i]) {
	      						mismatch = true;
	      						break;
	    					} // if
	  					} // for
	  					if (!mismatch) {
	    					found = true;
	  					} // if
						else mismatch = false;
					} // if
      		}  // else
  		} // while
    } // try

    catch (Exception e) {
      System.out.println(e);
    }
    return(found);
  }

  public boolean openTelnetSession(String login, String password)
	{
    boolean opened = false;

    try
    {
		  // Wait for prompt for login
    	if (!findMatch("login:"))
      {
        throw new Exception("Error: Could not find the login prompt.");
			}
      // Send the login
      out.println(login);

			// Wait for the password prompt
    	if (!findMatch("Password:"))
      {
        throw new Exception("Error: Could not find the password prompt.");
      }

    	// Send password
    	out.println(password);

    	// Allow time for password to be authenticated
    	Thread.sleep(200);

			// Check for possible Telnet error
      if(findMatch(login+">"))
      {
      	opened = true;
      }
    }
    catch(Exception e)
    {
    	System.out.println(e);
    }


    return opened;
  } // end of openTelnetSession


  public boolean setSNMPTrap(String login)
	{
    boolean foundIP = false, foundEmptyEntry = false;
    boolean tableEntryFound = false;
    int ipIndex = 0;

    try
    {
      String ipPPM = InetAddress.getLocalHost().getHostAddress();
      String trapPort = String.valueOf(parent.getGlobalPrefs().snmpTrapServerPort);

      for (int i=1;i<=TableEntries;i++)
      {
      	out.println("debug snmp ip "+ String.valueOf(i));
      	if (findMatch(ipPPM))
        {
          findMatch(login+">");
          out.println("debug snmp port "+ String.valueOf(i));
          if (findMatch(trapPort))
          {
            foundIP = true;
            ipIndex = i;
            break;
          }
        }
      }   // trap already exists?
      if (!foundIP)
      {
        // try to find an empty table entry
        for (int i=1;i<=TableEntries;i++)
      	{
					out.println("debug snmp ip "+ String.valueOf(i));
      	  if (findMatch("0.0.0.0"))
          {
						foundEmptyEntry = true; // found an empty entry
            ipIndex = i; 
						break;
					}
				} // empty entry
				if (foundEmptyEntry)
	 			{
					// Set manager and port number
					findMatch(login+">");
					out.println("set snmp manager " +String.valueOf(ipIndex) +" "+ipPPM+" public");
					findMatch(login+">");
        	out.println("set snmp trapport " +String.valueOf(ipIndex) +" "+trapPort);
				}
			} // trap not found

    	// trap exists so configure it
    	if ((foundIP) || (foundEmptyEntry))
      {
        // Set the trap to active
				findMatch(login+">");
        out.println("set snmp trap "+String.valueOf(ipIndex) +" active");
        // Set alert groups
        alertGroups(ipIndex, login, false);
			  findMatch(login+">");
        out.println("save");
        setupDataModel.setValueAt(resources.getLabel("saving"), currentRow, STATUS_COL);
        Thread.sleep(500);
        findMatch(login+">");
			}
    }
    catch (Exception e)
    {
    	System.out.println(e);
    }

		// Return an indication of Success/failure.
		if ((foundIP)||(foundEmptyEntry))
		{
			tableEntryFound = true;
		}
		else
		{
			tableEntryFound = false;
		}

    return tableEntryFound;
  } //end of setSNMPTrap



  public boolean setSNMPClearTrap(String login)
	{
    boolean trapCleared = false, foundIP = false;
    int ipIndex = 0;

    try
    {
      String ipPPM = InetAddress.getLocalHost().getHostAddress();
			String trapPort = String.valueOf(parent.getGlobalPrefs().snmpTrapServerPort);

			findMatch(login+">");
      for (int i=1;i<=TableEntries;i++)
      {
      	out.println("debug snmp ip "+ String.valueOf(i));
      	if (findMatch(ipPPM))
        {
					findMatch(login+">");
          out.println("debug snmp port "+ String.valueOf(i));
          if (findMatch(trapPort))
          {
          	foundIP = true;
            // get table index
            ipIndex = i;
           	break;
          }
        }
      } // end of trap index search

      if (foundIP)
			{
        // Delete the trap by writing 0.0.0.0 as the manager address
				findMatch(login+">");
				out.println("set snmp manager "+String.valueOf(ipIndex)+" 0.0.0.0 public");
				findMatch(login+">");
				out.println("set snmp trap "+String.valueOf(ipIndex) +"-active");
        // Set alert groups
        alertGroups(ipIndex, login, true);
				findMatch(login+">");
				// save changes
        out.println("save");
        setupDataModel.setValueAt(resources.getLabel("saving"), currentRow, STATUS_COL);
				trapCleared = true;
			  Thread.sleep(500);
			  findMatch(login+">");
      } //end if

    } // end try
    catch (Exception e)
    {
    	System.out.println(e);
    }

		return trapCleared;
  } //end of setSNMPClearTrap


  public void alertGroups(int tableIndex, String login, boolean clearAll)
  {
  	try
    {
    	String alerts_1 = new String("");
      if (!clearAll)
      {
				if ((Boolean)setupDataModel.getValueAt(currentRow, WARNING_COL))
				{
					alerts_1 = alerts_1 + "warning ";
				} else
				{
					alerts_1 = alerts_1 + "-warning ";
				}

				if ((Boolean)setupDataModel.getValueAt(currentRow, OFFLINE_COL))
				{
					alerts_1 = alerts_1 + "offline ";
				} else
				{
					alerts_1 = alerts_1 + "-offline ";
				}

				if ((Boolean)setupDataModel.getValueAt(currentRow, MEDIA_INPUT_COL))
        {
					alerts_1 = alerts_1 + "mediainput ";
				} else
				{
					alerts_1 = alerts_1 + "-mediainput ";
				}

				if ((Boolean)setupDataModel.getValueAt(currentRow, MEDIA_OUT_COL))
				{
					alerts_1 = alerts_1 + "mediaoutput ";
				} else
				{
					alerts_1 = alerts_1 + "-mediaoutput ";
				}

				if ((Boolean)setupDataModel.getValueAt(currentRow, MEDIA_PATH_COL))
				{
					alerts_1 = alerts_1 + "mediapath ";
				} else
				{
					alerts_1 = alerts_1 + "-mediapath ";
				}

    		String alerts_2 = new String("");

				if ((Boolean)setupDataModel.getValueAt(currentRow, MARKER_COL))
				{
					alerts_2 = alerts_2 + "marker ";
				} else
				{
					alerts_2 = alerts_2 + "-marker ";
				}

				if ((Boolean)setupDataModel.getValueAt(currentRow, CUTTER_COL))
				{
					alerts_2 = alerts_2 + "cutter ";
				} else
				{
					alerts_2 = alerts_2 + "-cutter ";
				}

				if ((Boolean)setupDataModel.getValueAt(currentRow, BARCODE_COL))
				{
					alerts_2 = alerts_2 + "barcode ";
				} else
				{
					alerts_2 = alerts_2 + "-barcode ";
				}

				if ((Boolean)setupDataModel.getValueAt(currentRow, RFID_COL))
				{
					alerts_2 = alerts_2 + "rfid ";
				} else
				{
					alerts_2 = alerts_2 + "-rfid ";
				}

				if ((Boolean)setupDataModel.getValueAt(currentRow, SCANNER_COL))
				{
					alerts_2 = alerts_2 + "scanner ";
				} else
				{
					alerts_2 = alerts_2 + "-scanner ";
				}

        String alerts_3 = new String("");

        if ((Boolean)setupDataModel.getValueAt(currentRow, INTERVENTION_COL))
				{
					alerts_3 = alerts_3 + "intervention ";
				} else
				{
					alerts_3 = alerts_3 + "-intervention ";
				}

        if ((Boolean)setupDataModel.getValueAt(currentRow, CONSUMABLE_COL))
				{
					alerts_3 = alerts_3 + "consumable ";
				} else
				{
					alerts_3 = alerts_3 + "-consumable ";
				}

        if ((Boolean)setupDataModel.getValueAt(currentRow, LABEL_COL))
				{
					alerts_3 = alerts_3 + "label ";
				} else
				{
					alerts_3 = alerts_3 + "-label ";
				}

        if ((Boolean)setupDataModel.getValueAt(currentRow, POWERCART_COL))
				{
					alerts_3 = alerts_3 + "powercart ";
				} else
				{
					alerts_3 = alerts_3 + "-powercart ";
				}

    			findMatch(login+">");
          out.println("set snmp alerts "+String.valueOf(tableIndex)+ " " + alerts_1);
          Thread.sleep(200);
					findMatch(login+">");
          out.println("set snmp alerts "+String.valueOf(tableIndex)+ " " + alerts_2);
          Thread.sleep(200);
          findMatch(login+">");
          out.println("set snmp alerts "+String.valueOf(tableIndex)+ " " + alerts_3);

      } else
      {
				alerts_1 = "-all";

    		findMatch(login+">");
        out.println("set snmp alerts "+String.valueOf(tableIndex)+ " " + alerts_1);
			} //end if
    } //end try

    catch(Exception e)
    {
    	System.out.println(e);
    }
  }


  public int available() throws IOException
  {
  	return in == null ? 0 : in.available();
	}

  private boolean openPort(String psIPAddress) {

		if(portOpen == false) {

			// create the new thread for connection so we can timed out
			Connector connector = new Connector(psIPAddress, 23);
			Thread sktThread = new Thread(connector);
			sktThread.start();

			try {

				Socket socket = connector.connect(5000);

				if (socket != null) {
					in =new DataInputStream(new BufferedInputStream(socket.getInputStream()));
					out = new PrintWriter(socket.getOutputStream(), true);
					portOpen = true; }
				else sktThread.interrupt();

			} catch (IOException e) {
	  		      System.out.println("Exception occured trying to close the socket.");
			} catch (InterruptedException ie) {
			    sktThread.interrupt();
			  }
		}
		return portOpen;
	}

	 /**
   * This class is used to open a socket to a remote address,
   * so it can timeout if necessary.
   */
	private class Connector implements Runnable {

		private String address = "";
		private int port = 0;
		private Object mSocketOrException = null;
		private boolean mDoneWaiting = false;


		public Connector(String address, int port)
		{
			this.address = address;
			this.port = port;
		}


		public synchronized Socket connect(long timeout) throws SocketException, InterruptedException {
    		try {
       			if (mSocketOrException == null) {
          			if (timeout < 0) {
            			wait();
          			} else if (timeout > 0) {
             			wait(timeout);
          			} else {
             	// no sense waiting if not a timeout.
             			return null;
          			}
        		}
    		}
    		finally {
        		mDoneWaiting = true;
    		}
    
			if (mSocketOrException instanceof Socket)
			{
   			return (Socket) mSocketOrException;
			} else if (mSocketOrException instanceof InterruptedIOException)
			{
				throw new InterruptedException();
			} else if (mSocketOrException instanceof Exception)
			{
				throw new SocketException("Unable to connect to " + address +
													 	", " + ((Exception) mSocketOrException).getMessage());
			} else
			{
    		return null;
    	}
  }


  public void run()
  {
  	try
    {
    		socket = new Socket(address, port);
      	synchronized (this)
       	{
        	if (!mDoneWaiting) {
            	mSocketOrException = socket;
            	notify();
        	}
      	}
    }
    catch (Exception e)
    {
      	synchronized (this)
       	{
        	mSocketOrException = e;
        	notify();
      	}
  	}

	}
 }


	private boolean closePort()
  {
  	try
  	{
    	if (portOpen)
      {
      	socket.close();
        Thread.sleep(2000);
        portOpen = false;
      }
  	}
    catch(Exception e)
    {
    	System.out.println(e);
  	}
  	return true;
	}


	public void closePSSetupConfig()
  {
    if(fRunning)
    {
			fInterrupted = true;
		}

    if(portOpen)
    {
    	closePort();
    }

  	dispose();
	}

}

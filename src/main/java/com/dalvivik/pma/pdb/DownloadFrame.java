package com.dalvivik.pma.pdb;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.file.MessageBundle;
import com.dalvivik.pma.layout.WindowLayout;
import com.dalvivik.pma.products.ProductFrame;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
	 * The download frame will show downloading of firmware to multiple printers.
 */
 public class DownloadFrame extends javax.swing.JFrame implements PrinterTreeConstants,
 	PrinterCommConstants, Runnable, ActionListener {
 	
 	private MessageBundle resources = ProductFrame.resources;	// link to resources

 	PrinterDataBase database = null;					// database backreference
 	DownloadTable table = new DownloadTable(this);		// main list
 	JButton upgradeButton;								// upgrade button
 	JButton cancelButton;								// cancel button
 	JLabel statusLabel;									// logging display
 	Vector printerNodes = new Vector();					// list of selected nodes
 	Vector fileNodes = new Vector();					// list of file nodes
 	Vector statuses = new Vector();						// writing status table
 	Vector downloaders = new Vector();					// downloading threads
 	Vector modes = new Vector();						// mode table
 	int nextRow = 0;
 	int activeCount = 0;
 	int runningCount = 0;
 	int maxConcurrent = 1;
 	private String[] modeNames = null;

 	private volatile boolean stopRequested = false;
 	private volatile boolean busy = false;
 	
/*+===========================================================================
  Method: DownloadFrame
	Constructor
  ===========================================================================*/
	public DownloadFrame(Frame parent) {
		try {
			buildUi();							// build the user interface
			WindowLayout.centerOn(parent, this);	// center as child of parent
			maxConcurrent = Integer.parseInt(System.getProperty("CONCURRENT_DL", "4"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

/*+===========================================================================
  Method: buildUi
  Description: Builds the user interface
  ===========================================================================*/
	void buildUi() throws Exception {
		Container cp = getContentPane();
		cp.setLayout(new GridBagLayout());
		setSize(620, 320);
		setTitle(resources.getTitle("fileDownload"));

	    modeNames = resources.getStringArray("downloadMode");

		// add close window listener
		addWindowListener(new DownloadWindowListener(this));

		// create the bottom panel and buttons
		JScrollPane scroller = new JScrollPane(table);
		upgradeButton = new JButton(resources.getString("upgrade"));
		upgradeButton.addActionListener(this);
		cancelButton = new JButton(resources.getString("cancel"));
		cancelButton.addActionListener(this);
		Container bottomPane = new JPanel(new GridLayout());
		((GridLayout) bottomPane.getLayout()).setHgap(5);
		
		// add components to content pane
		cp.add(new JLabel(resources.getString("doubleClickToChangeMode")), new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(12, 12, 6, 6), 0, 0));
		cp.add(scroller, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0
						,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(6, 12, 6, 6), 0, 0));
		cp.add(bottomPane, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0
						,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		bottomPane.add(upgradeButton, null);
		bottomPane.add(cancelButton, null);
	}
	
	synchronized public boolean tryAcquire() {
		if (runningCount < maxConcurrent) {
			runningCount++;
			return true;
		} else {
			return false;
		}
	}
	
	synchronized public void release() {
		runningCount--;
		if (runningCount < 0) runningCount = 0;
	}

/*+===========================================================================
	Method: fileLength
	Description: Returns the length of a file by its name.
  ===========================================================================*/
	long fileLength(String fileName) {
		long result = 0;
		RandomAccessFile file;
		try {
			file = new RandomAccessFile(fileName, "r");
			result = file.length();
			file.close();				// be sure we close the file
		} catch (IOException ex) {
			
		}
		return result;
	}
	
/*+===========================================================================
  Method: buildRow
	Converts data in the lists to a Vector that can be added to the 
	DownloadTable.
  ===========================================================================*/
	Vector buildRow(int row) {
		Vector result = new Vector(4);				// 4 column row
		PrinterTree printerNode = (PrinterTree) printerNodes.elementAt(row);
		PrinterTree fileNode = (PrinterTree) fileNodes.elementAt(row);

		result.addElement(printerNode.getText());		// printer name
		result.addElement(modeNames[((Integer) modes.elementAt(row)).intValue()]);		// download setting
		result.addElement(statuses.elementAt(row));	// current status message
		result.addElement(fileNode.getText());		// file name to download
		
		return result;
	}
	
/*+===========================================================================
  Method: addRow
	Adds row to the table at row x of the database.
  ===========================================================================*/
	void addRow() {
		table.addRow(buildRow(nextRow++));
	}

/*+===========================================================================
  Method: setStatus
    Sets the status text message of a row in the table.
  ===========================================================================*/
	public void setStatus(String statusMessage, int row) {
		statuses.setElementAt(statusMessage, row);
		((DownloadTableModel) table.getModel()).fireTableDataChanged();
	}

/*+===========================================================================
  Method: setMode
    Sets the DownloadMode of a row in the table.
  ===========================================================================*/
	public void setMode(Integer mode, int row) {
		modes.setElementAt(mode, row);
		((DownloadTableModel) table.getModel()).fireTableDataChanged();
	}
	
/*+===========================================================================
  Method: addSelection
	Adds all selected printers and files to the download list if they have
	a mapping.
  ===========================================================================*/
	public boolean addSelection(PrinterDataBase hdb) {
		database = hdb;									// set backreference
		PrinterTree firmwareNode = null;				// associated firmware
		Object selection = null;						// current selection

		// must have some selection
		if (database.treeControl.getSelectionCount() == 0) {
			JOptionPane.showMessageDialog(
				database.frame, resources.getMessage("selectPrinterOrFolder"),
				resources.getTitle("selectionError"), JOptionPane.ERROR_MESSAGE);
				return false;
		}

		// selections must not contain nodes of type 3
		if (database.getSelections(3).elements().hasMoreElements() == true) {
			JOptionPane.showMessageDialog(
				database.frame, resources.getMessage("onlyFoldersOrPrinters"),
				resources.getTitle("selectionError"), JOptionPane.ERROR_MESSAGE);
				return false;
		}

		// now search for nodes having matching firmware files
		Enumeration selectionList = database.getSelections(2).elements();
		while (selectionList.hasMoreElements()) {
		    PrinterTree node = (PrinterTree) selectionList.nextElement();
			firmwareNode = database.
				findAssociatedNode(node, 3);
		    if (database.isActive(node) && (firmwareNode != null)) {
				printerNodes.addElement(node);
				fileNodes.addElement(firmwareNode);
				if (fileLength(firmwareNode.getText()) != 0) {
				    statuses.addElement(resources.getString("idle"));
				} else {
				    statuses.addElement(resources.getString("fileNotFound"));
				}
				modes.addElement(new Integer(0));
				addRow();				// add new row from both lists
			}
		}
		return true;
	}


	/**
		 * Downloads the firmware to row n.
		 * 
		 * @param row int
	 */
	void downloadFile(int row , boolean keepConfigSettings) {
		
		// status message
		setStatus(resources.getString("wait"), row);

		// get a download slot
		while (tryAcquire () == false && stopRequested == false) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException ex1) {
			}
		}
		
	    // open the file and check its header
		PrinterTree fileNode;			// file node to download from
		PrinterTree printerNode;
		RandomAccessFile downloadFile;
		fileNode = (PrinterTree) fileNodes.elementAt(row);
		printerNode = (PrinterTree) printerNodes.elementAt(row);
		try {
			downloadFile = new RandomAccessFile(fileNode.getText(), "r");
			byte[] header = new byte[10];
			downloadFile.read(header);
			String headerStr = new String (header);
		    if (!headerStr.startsWith("dalviVik")) {
			    setStatus(resources.getString("invalid"), row);
			    downloadFile.close();
			    release();
			} else {
				downloadFile.seek(0);
			    // open the printer session
				setStatus(resources.getString("connecting"), row);
				PrinterController connection;
				connection = 
					database.attachPrinter(
						printerNode.getPrinterName(), null);
				if (connection != null) {
					setStatus(resources.getString("wait"), row);
					if (connection.connection.isPasswordSet()) {
						setStatus(
							resources.getMessage("wrongPassword"), row);
						connection.release();
						connection = null;
						release();
					} else {
						
						if ((connection.getAccessMethod() == 0)
							&& (connection.getDownloadMode() == 0)) {
							connection.closeWindows();
						}
						
						// now download the file
						downloaders.addElement(new FirmwareDownloader(
							connection, downloadFile, row, this, keepConfigSettings));
						activeCount++;
					}
				} else {
				    setStatus(resources.getMessage("connectionFailed"), row);
				    release();
				}
			}
		} catch (java.io.IOException ex1) {		// error reading from file 
			setStatus(resources.getString("fileNotFound"), row);
			release();
		}
	}
	
/*+===========================================================================
  Method: run
    Thread starter method to begin downloads.
  ===========================================================================*/
	public void run() {
		busy = true;
		// start the download for row n if status is good
		for (int row = 0; (row < nextRow) && (stopRequested == false); row++) {
		    switch (((Integer) modes.elementAt(row)).intValue()) {
		    	case 0:
					downloadFile(row, true);
					break;
		               		        
		        case 1:
					downloadFile(row, false);
					break;
					
		        case 2:
					setStatus(modeNames[2],
		                          row);
		                break;
			}
		}

		// wait for each downloader to finish
		try {
			Thread.sleep(5000);
		} catch (InterruptedException ex1) {
		}
		int finished = 0;						// numer of finished threads
		FirmwareDownloader d;					// existing downloader
		while (!stopRequested && (finished < activeCount)) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException ex) {
			}
			for (int row = 0; row < activeCount ; row++) {
				if (downloaders.elementAt(row) instanceof FirmwareDownloader) {
					d = (FirmwareDownloader) downloaders.elementAt(row);
					if (!d.isRunning()) {
					    downloaders.setElementAt(resources.getString("done"), row);
						d.cancel();
					    finished++;
					}
				}
			}
		}

		if (stopRequested) {
			for (int row = 0; row < downloaders.size(); row++) {
			    if (downloaders.elementAt(row) instanceof FirmwareDownloader) {
			     	d = (FirmwareDownloader) downloaders.elementAt(row);
			     	d.cancel();
			    }
			}
		}
		busy = false;
	}

/*+===========================================================================
  Method: actionPerformed
	ActionListener method.
  ===========================================================================*/
	      public void actionPerformed(ActionEvent e) {
		      Object source = e.getSource();
		
		      // upgrade button
		      if (source == upgradeButton) {
					upgradeButton.setEnabled(false);
					(new Thread(this)).start();
					
		      // cancel button
		      } else if (source == cancelButton) {
					dispose();
		      }
	      }

/*+===========================================================================
 * Method: dispose
 *   Override the behavior of dispose().
 *   ===========================================================================*/
	      public void dispose() {
		      stopRequested = true;
		      while (busy) {
				  // allow the thread to stop
			      try {
				      Thread.sleep(100);
			      } catch (Exception ex) {
			      }
		      }
		      super.dispose();
	      }

	      void onWindowClosing(WindowEvent e) {
		      dispose();
	      }
/*===========================================================================
  Method: toggleMode
  ===========================================================================*/
	void toggleMode(int row) {
		int currentMode = ((Integer) modes.elementAt(row)).intValue();
		setMode (new Integer((currentMode + 1) % 3), row);
	}
	
/*+===========================================================================
  Class: DownloadTable
	Table used for the table of download contents.
  ===========================================================================*/
	static class DownloadTable extends JTable {

		Vector columnNames;
		Vector rows;
		private final DownloadFrame frame;
    
		// constructor
		public DownloadTable(DownloadFrame owner) {
		    frame = owner;
			columnNames = new Vector(0);				// column header names
			rows = new Vector(0);						// row data
		    columnNames.addElement(owner.resources.getString("printer"));
		    columnNames.addElement(owner.resources.getString("downloadingMode"));
		    columnNames.addElement(owner.resources.getString("progress"));
			columnNames.addElement(owner.resources.getString("upgradeFile"));
			setIntercellSpacing(new Dimension(2, 2));
			setModel(new DownloadTableModel(owner));
		}

		
		/**
			 * Adds a row to the table. 
			 * 
			 * @param row Vector
		 */
		public void addRow(Vector row) {
			rows.addElement(row);
			((DefaultTableModel) getModel()).setDataVector(rows, columnNames);
		}
		

		// method to catch mouse events over the table
		public void processMouseEvent(MouseEvent e) {	
			if (!frame.busy) {
				// switch on the sort of mouse
			    if ((e.getID() == MouseEvent.MOUSE_CLICKED)
					&& (e.getClickCount() == 2)  // handle double click
					&& (getSelectedRow() >= 0)) {
				    frame.toggleMode(getSelectedRow());
			    }
			}
			super.processMouseEvent(e);						// chain the event
		}
	}

	static class DownloadTableModel extends DefaultTableModel {
		private final DownloadFrame frame;
		DownloadTableModel(DownloadFrame owner) {
		    frame = owner;
		}
		// method inherited from DefaultTableModel
		public boolean isCellEditable(int row, int col) {
		   return false;
		}
		// method inherited from DefaultTableModel
		public Object getValueAt(int row, int col) {
		   return frame.buildRow(row).elementAt(col); 
		}
	}
 }

package com.dalvivik.pma.pdb;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.cfg.ConfigDownloadThread;
import com.dalvivik.pma.cfg.ConfigModel;
import com.dalvivik.pma.cfg.PrinterSettings;
import com.dalvivik.pma.file.MessageBundle;
import com.dalvivik.pma.layout.WindowLayout;
import com.dalvivik.pma.products.ProductFrame;

import java.awt.Container;
import java.awt.Cursor;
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
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
	 * The config frame will show downloading of configuration settings to multiple printers.
 */
 public class ConfigFrame extends javax.swing.JFrame implements PrinterTreeConstants, Runnable, ActionListener {

 	private MessageBundle resources = ProductFrame.resources;	// link to resources

 	PrinterDataBase database = null;					// database backreference
 	ConfigTable table = new ConfigTable(this);			// main list
 	JLabel statusLabel;									// instruction label
 	JButton upgradeButton;
 	JButton cancelButton;
 	Vector printerNodes = new Vector();					// list of selected nodes
 	Vector fileNodes = new Vector();					// list of file nodes
 	Vector settingsList = new Vector();					// list of settings
 	PrinterSettings defaultSettings = new PrinterSettings();
 	
 	private volatile boolean stopRequested = false;
 	private volatile boolean busy = false;
 	
 	public Vector statuses = new Vector();
 	Vector workers = new Vector();				// downloading threads
 	int nextRow = 0;
 	int activeCount = 0;
 	int runningCount = 0;
 	int maxConcurrent = 1;
 	
/*+===========================================================================
  Method: ConfigFrame
	Constructor
  ===========================================================================*/
	public ConfigFrame(Frame parent) {
		try {
			buildUi();									// build the user interface
			WindowLayout.centerOn(parent, this);		// center as child of parent
			maxConcurrent = Integer.parseInt(System.getProperty("CONCURRENT_DL", "4"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public PrinterDataBase getDatabase()  {
		return database;
	}
	
/*+===========================================================================
  Method: buildUi
  Description: Builds the user interface
  ===========================================================================*/
	void buildUi() throws Exception {
		// add close window listener
		addWindowListener(new ConfigWindowListener(this));

		// create the main user interface
		Container cp = getContentPane();
		cp.setLayout(new GridBagLayout());
		setSize(620, 320);
		setTitle(resources.getTitle("configDownload"));
		statusLabel = new JLabel(
			resources.getString("doubleClickToChangeSettings"));
		JScrollPane scroller = new JScrollPane(table);
		upgradeButton = new JButton(resources.getString("upgrade"));
		upgradeButton.addActionListener(this);
		cancelButton = new JButton(resources.getString("cancel"));
		cancelButton.addActionListener(this);
		Container bottomPane = new JPanel(new GridLayout());
		((GridLayout) bottomPane.getLayout()).setHgap(5);

		// add components to content pane
		cp.add(statusLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(12, 12, 6, 6), 0, 0));
		cp.add(scroller, new GridBagConstraintsCreator(0, 1, 4, 1, 1.0, 1.0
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
	Method: loadSettings
	Description: Load settings from a file.
  ===========================================================================*/
	PrinterSettings loadSettings(String fileName) {
		PrinterSettings result;
		try {
			FileInputStream fileStream = new FileInputStream(fileName);
			GZIPInputStream zipFileStream = new GZIPInputStream(fileStream);
			ObjectInputStream objectStream = ConfigModel.openSettingsStream(zipFileStream);
			result = (PrinterSettings) objectStream.readObject();
			objectStream.close();
		} catch (java.io.IOException ex0) {
			return null;
		} catch (ClassNotFoundException ex0) {
			return null;
		}
		settingsList.addElement(result);			// save settings object!
		return result;
	}
	
/*+===========================================================================
  Method: buildRow
	Converts data in the lists to a Vector that can be added to the 
	ConfigTable.
  ===========================================================================*/
	Vector buildRow(int row) {
		PrinterTree fileNode = null;
		Vector result = new Vector(4);				// 4 column row
		PrinterSettings ps = (PrinterSettings) settingsList.elementAt(row);
		PrinterTree printerNode = (PrinterTree) printerNodes.elementAt(row);
		fileNode = (PrinterTree) fileNodes.elementAt(row);
		result.addElement(printerNode.getText());		// printer name
		result.addElement(fileNode.getText());			// settings file name
		result.addElement(statuses.elementAt(row));		// state of download
		result.addElement(ps.toString());		// feature status messages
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
	Method: refreshRow
	Refresh a row of the table database.
  ===========================================================================*/
	public void refreshRow(int row) {
		if (!(row < nextRow)) return;
		Vector rowData = buildRow(row); 				// new data for that row
		int column;
		for (column = 0; column < 4; column++) {
			table.setValueAt(rowData.elementAt(column), row, column);
		}
	}

/*+===========================================================================
	Method: addSelection
	Description:
	  Loads the config files and matches them to network locations of printers
  ===========================================================================*/
	public boolean addSelection(PrinterDataBase hdb) {
		database = hdb;									// set backreference
		
		// reject selections containing nodes of type 0 or 3
		Enumeration selectionList;
		Enumeration filesOnly = database.getSelections(0).elements();
		Enumeration oldConfigs = database.getSelections(3).elements();
		if (filesOnly.hasMoreElements() || oldConfigs.hasMoreElements()) {
			JOptionPane.showMessageDialog(
				database.frame, resources.getMessage("onlyFoldersOrPrinters"),
				resources.getTitle("selectionError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// now search for nodes having matching setting files
		PrinterTree node;
		PrinterTree settingsFile;
		Object selection = null;
		selectionList = database.getSelections(2).elements();
		while (selectionList.hasMoreElements()) {
			node = (PrinterTree) selectionList.nextElement();
			settingsFile = database.findAssociatedNode(node, 0);
			if (database.isActive(node) &&
				(settingsFile != null)) {
				if (loadSettings(settingsFile.getText()) != null) {
					printerNodes.addElement(node);
					fileNodes.addElement(settingsFile);
					statuses.addElement(resources.getString("idle"));
					addRow();
				} else {
					settingsList.addElement(defaultSettings);
					printerNodes.addElement(node);
					fileNodes.addElement(settingsFile);
					statuses.addElement(resources.getString("fileNotFound"));
					addRow();
		}
			}
		}
		return true;
	}

	
/*+===========================================================================
  Method: startConfig
	Downloads one row of the table.
  ===========================================================================*/
	void startConfig(PrinterSettings ps, PrinterTree printerNode, int row) {
		PrinterConnection connection;			// online connection instance
			
	    // get a download slot
		while (tryAcquire() == false && stopRequested == false) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException ex1) {
			}
		}
	    
		// open the printer session
		if ((ps.available() != 0) && !stopRequested) {
			connection = 
				PrinterConnection.attach(database, printerNode.getPrinterProperties().
					getName());
			DownloadObserver observer = new DownloadObserver(connection);
			if ((connection != null) && !(observer.waitForResult() && connection.isSessionReady())) {
				connection.deleteObserver(observer);
				connection = null;
			}

			if (connection != null) {
				// now configure the printer
				connection.deleteObserver(observer);
				workers.addElement(new ConfigDownloadThread(
					connection, ps, row, this, -1));
				activeCount++;
			} else {
				statuses.setElementAt(resources.getString("error"), row);
				refreshRow(row);
				release();
			}
		} else {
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
		PrinterSettings ps;
		PrinterTree node;
		for (int row = 0; (row < nextRow) && (!stopRequested); row++) {
			ps = (PrinterSettings) settingsList.elementAt(row);
			node = (PrinterTree) printerNodes.elementAt(row);
			startConfig(ps, node, row);
		}
		
		// wait for each downloader to finish
		int finished = 0;						// total number of finished threads
		while ((finished < activeCount) && !stopRequested) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException ex) {
			}
			// check each of the downloaders for status
			ConfigDownloadThread d;
			for (int w = 0; w < activeCount ; w++) {
				if (!(workers.elementAt(w) instanceof ConfigDownloadThread)) continue;
				d = (ConfigDownloadThread) workers.elementAt(w);
				if (d.isFinished()) {
					int i = d.getIndex();
					if (d.getPercentComplete() == 100) {
					    statuses.setElementAt(resources.getString("done"), i);
					} else {
					    statuses.setElementAt(resources.getString("fail"), i);
					}
					refreshRow(i);
					workers.setElementAt(resources.getString("done"), w);
					d.cancel();
					d = null;
							
					// mark progress
					finished++;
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
	      if (source == upgradeButton) {
				if (!busy) (new Thread(this)).start();
	      } else if (source == cancelButton) {
	            dispose();
	      }
    }

/*+===========================================================================
 * Method: dispose
 * Override the behavior of dispose().
 *   ===========================================================================*/
	      public void dispose() {
		      setBusyCursor(true);
		      stopRequested = true;
		      while (busy) {
			      try {
				      Thread.sleep(100);
			      } catch (Exception ex) {
			      }
		      }

			for (int w = 0; w < workers.size(); w++) {
			    if (workers.elementAt(w) instanceof ConfigDownloadThread) {
					((ConfigDownloadThread) workers.elementAt(w)).cancel();
			    }
			}
		    super.dispose();
		    setBusyCursor(false);
	      }

/*+===========================================================================
 * Method: setBusyCursor
 *   Sets the cursor to a busy state.
 *   ===========================================================================*/
		public void setBusyCursor(boolean state) {
			if (state) {
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
			} else {
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		}
		
	      void onWindowClosing(WindowEvent e) {
		      dispose();
	      }

/*+===========================================================================
  Method: openSettings
	Opens the settings dialog for a row of the database
  ===========================================================================*/
	    void openSettings(int row) {
			DownloadSettingsDialog d;
			d = new DownloadSettingsDialog(
				(PrinterSettings) settingsList.elementAt(row),
				this, row);
		    WindowLayout.centerOn(this, d);
			d.setVisible(true);
	    }
	    
/*+===========================================================================
  Class: ConfigTable
	Table used for the table of config contents.
  ===========================================================================*/
	static class ConfigTable extends JTable {
		
		Vector columnNames;								// column heading names
		Vector rows;									// row data (vector of vectors)
		private final ConfigFrame frame;
	    
		// constructor
		public ConfigTable(ConfigFrame owner) {
		    frame = owner;
			columnNames = new Vector(0);				// column header names
			rows = new Vector(0);						// row data
		    columnNames.addElement(owner.resources.getString("printer"));
		    columnNames.addElement(owner.resources.getString("upgradeFile"));
		    columnNames.addElement(owner.resources.getString("progress"));
		    columnNames.addElement(owner.resources.getString("configurations"));
			setIntercellSpacing(new Dimension(2, 2));
			setModel(new ConfigTableModel(owner));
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
		    switch (e.getID()) {
		    case MouseEvent.MOUSE_CLICKED:  	// handle mouse clicks
				if ((e.getClickCount() == 2)	// handle double clicks
					 && (getSelectedRow() >= 0)) {
					frame.openSettings(getSelectedRow());
					}
				break;
			    
			default:
				break;
		    }
		    super.processMouseEvent(e);						// chain the event
	    }
	}
	
	static class ConfigTableModel extends DefaultTableModel {
		private final ConfigFrame frame;
		ConfigTableModel(ConfigFrame p_frame) {
			frame = p_frame;
		}
		
		// method inherited from DefaultTableModel
		public boolean isCellEditable(int row, int col) {
		   return false;
		}
	}

}

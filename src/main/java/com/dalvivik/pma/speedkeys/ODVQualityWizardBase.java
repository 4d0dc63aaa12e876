package com.dalvivik.pma.speedkeys;

import com.dalvivik.pma.cfg.PmaSpinBox;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.RootPaneContainer;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The ODVQualityWizardBase component is the base class for the manager/operator ODV 
 * quality wizard.
 * It has methods and properties that are common to both managed and operator panels.
 */

public abstract class ODVQualityWizardBase implements ActionListener {

	protected class ODVBarcodeTableModel extends AbstractTableModel {

		/**
		 * Row 0 holds the barcode-settings label and row 1 the status label in column 0; column 1
		 * carries the per-row progress text written by actionPerformed.
		 */
		String [][] data = {    {"row1", ""},
								{"row2", ""} };
		String [] header = {"", ""};

		public int getRowCount()
		{
			return data.length;
		}

		public int getColumnCount()
		{
			return header.length;
		}

		public Object getValueAt(int r, int c)
		{
			return data[r][c];
		}

		public String getColumnName(int col)
		{
			return header[col].toString();
		}

		public boolean isCellEditable(int row, int col)
		{
			return true;
		}
		
		/**
		 * This is an overload taking String, not an override of setValueAt(Object,int,int), so
		 * JTable cell edits reach the inherited no-op and are discarded; only direct calls with a
		 * String change data.
		 */
		public void setValueAt (String value, int row, int col){
			data[row][col] = value;
			fireTableCellUpdated(row, col);		
		}
	}
	
	/**
	 * The column model sizes columns by arrival order: the first column added gets width 40, the
	 * second 200. Any further column is counted but never added, so the table shows at most two
	 * columns.
	 */
	TableColumnModel odvColumnModel = new DefaultTableColumnModel() {
		int tblCol = 0;

		public void addColumn(TableColumn tc) {

			switch (tblCol) {
			case 0:
				tc.setPreferredWidth(40);
				super.addColumn(tc);
				break;
			case 1:
				tc.setPreferredWidth(200);
				super.addColumn(tc);
				break;
			}
			// The counter keeps growing on each call, so a second createDefaultColumnsFromModel on
			// the same model adds no columns at all.
			tblCol++;
		}
	};

	/**
	 * Values read from panelData in init; Cancel and any other non-test, non-ok action put the
	 * spin boxes back to these and pass them to restoreSettings.
	 */
	private int initialPtrIntensity = 0, initialPtrSpeed = 0;
	/**
	 * Passed as barcodeValue to applySettings: 1 for the first test-print button, 2 for the
	 * second.
	 */
	private static final int BARCODE_DEMO_1D = 1;
	private static final int BARCODE_DEMO_2D = 2;
	
	/**
	 * The Speedkeys control panel, and button panel.
	 */
	private JPanel controlPanel = new JPanel(new BorderLayout(5, 5));
	private JPanel buttonPanel = new JPanel(new GridLayout(1, 0, 5, 5));
	private JPanel panelBase = new JPanel();
	private JPanel errorBase = new JPanel();
	private JPanel pnlIntensity = new JPanel();
	private JPanel pnlSpeed = new JPanel();
	private JLabel speedLabel = null;
	private JLabel speedLabel2 = null;
	public PmaSpinBox speedList = null;
	private JLabel intensityLabel= null;
	private JLabel intensityLabel2 = null;
	public PmaSpinBox intensityList = null;
	protected Container contentPane = null;
	protected JLabel menuLabel = null;
	protected JLabel menuLabel2 = null;
	protected JLabel menuLabel3 = null;
	private JTable pnlODVResults;
	protected JButton btnTestPrint = null;
	protected JButton btnTestPrint2 = null;
	public ODVBarcodeTableModel ODVWizardModel = new ODVBarcodeTableModel();

	/**
	 * Reference to the ODVQualityWizardData object.
	 */

	private ODVQualityWizardData panelData = null;

	/**
	 * Save a reference to the parent frame of this split panel.
	 */
	private RootPaneContainer root = null;

	/**
	 * Constructor: Create an instance of ODVQualityWizardBase. Complete the setup
	 * necessary for the panel.
	 * 
	 * @param rootContainer
	 *            - current root container.
	 * @param panelElements
	 *            - data used to build the panel.
	 */

	public ODVQualityWizardBase(RootPaneContainer rootContainer, ODVQualityWizardData panelElements) {

		root = rootContainer;
		// rootContainer must be non-null; its content pane is captured once and later cleared and
		// refilled by init and buildErrorMessage.
		contentPane = root.getContentPane();

		panelData = panelElements;
	}

	/**
	 * Constructor: Create an instance of ODVQualityWizardBase. Complete the setup
	 * necessary for the panel.
	 * 
	 * @param rootContainer
	 *            - current root container.
	 */

	public ODVQualityWizardBase(RootPaneContainer rootContainer) {

		// This constructor leaves panelData null, so init would throw NullPointerException unless
		// a subclass sets the data first.
		root = rootContainer;
		contentPane = root.getContentPane();
	}
	/**
	 * Initialize the manager or operator panel. Build the panel from
	 * the ODVQualityWizardData settings.
	 */

	public boolean init() {
		
		panelBase.setLayout(new BoxLayout(panelBase,BoxLayout.Y_AXIS));
	    intensityLabel = new JLabel(panelData.getIntensityLine1());
	    intensityLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
	    intensityLabel2 = new JLabel(panelData.getIntensityLine2());
	    intensityLabel2.setAlignmentX(Component.CENTER_ALIGNMENT);
		intensityList = new PmaSpinBox();
		intensityList.setMinimum(Integer.parseInt(panelData.getIntensityMinimum()));
		intensityList.setMaximum(Integer.parseInt(panelData.getIntensityMaximum()));
		intensityList.setDecimalPlaces(Integer.parseInt(panelData.getIntensityDecPlaces()));
		intensityList.setIncrement(Integer.parseInt(panelData.getIntensityIncrement()));
		initialPtrIntensity = Integer.parseInt(panelData.getIntensityCurrent());
		intensityList.setIntValue(initialPtrIntensity);
		intensityList.setMaxSize();
		intensityList.setAlignmentX(Component.CENTER_ALIGNMENT);
		pnlIntensity.add(Box.createGlue());
		pnlIntensity.add(intensityLabel);
		pnlIntensity.add(Box.createRigidArea(new Dimension(0,5)));
		pnlIntensity.add(intensityLabel2);
		pnlIntensity.add(Box.createRigidArea(new Dimension(0,5)));
		pnlIntensity.add(intensityList);
		pnlIntensity.add(Box.createGlue());
		pnlIntensity.setBorder(BorderFactory.createLineBorder(Color.black));

		speedLabel = new JLabel(panelData.getSpeedLine1());
		speedLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
	    speedLabel2 = new JLabel(panelData.getSpeedLine2());
	    speedLabel2.setAlignmentX(Component.CENTER_ALIGNMENT);
		speedList = new PmaSpinBox();
		speedList.setMinimum(Integer.parseInt(panelData.getSpeedMinimum()));
		speedList.setMaximum(Integer.parseInt(panelData.getSpeedMaximum()));
		speedList.setDecimalPlaces(Integer.parseInt(panelData.getSpeedDecPlaces()));
		speedList.setIncrement(Integer.parseInt(panelData.getSpeedIncrement()));
		initialPtrSpeed = Integer.parseInt(panelData.getSpeedCurrent());
		speedList.setIntValue(initialPtrSpeed);
		speedList.setMaxSize();
		speedList.setAlignmentX(Component.CENTER_ALIGNMENT);
		pnlSpeed.add(Box.createGlue());
		pnlSpeed.add(speedLabel);
		pnlSpeed.add(Box.createRigidArea(new Dimension(0,5)));
		pnlSpeed.add(speedLabel2);
		pnlSpeed.add(Box.createRigidArea(new Dimension(0,5)));
		pnlSpeed.add(speedList);
		pnlSpeed.add(Box.createGlue());
		pnlSpeed.setBorder(BorderFactory.createLineBorder(Color.black));
		
		
		JButton btnOk = new JButton(panelData.getOkText());
		btnOk.setActionCommand("ok");
		JButton btnCancel = new JButton(panelData.getCancelText());
		btnTestPrint = new JButton();
		btnTestPrint.setText(panelData.getTestPrint());
		btnTestPrint.setAlignmentX(Component.LEFT_ALIGNMENT);
		btnTestPrint2 = new JButton();
		btnTestPrint2.setText(panelData.getTestPrint2());
		btnTestPrint2.setAlignmentX(Component.LEFT_ALIGNMENT);
		ODVWizardModel.setValueAt(panelData.getBarcodeSettings(), 0, 0);
		ODVWizardModel.setValueAt(panelData.getBarcodeStatus(), 1, 0);
		pnlODVResults = new JTable(ODVWizardModel,odvColumnModel);
		// The JTable was built with an explicit column model, so columns are not auto-created;
		// this call feeds the model's two columns through the width-setting addColumn above.
		pnlODVResults.createDefaultColumnsFromModel();
		
		
		panelBase.add(Box.createGlue());
		panelBase.add(pnlIntensity);
		panelBase.add(Box.createRigidArea(new Dimension(0,5)));
		panelBase.add(pnlSpeed);
		panelBase.add(Box.createRigidArea(new Dimension(0,5)));
		panelBase.add(btnTestPrint);
		panelBase.add(Box.createRigidArea(new Dimension(0,5)));
		panelBase.add(btnTestPrint2);
		panelBase.add(Box.createRigidArea(new Dimension(0,5)));	
		panelBase.add(pnlODVResults);
		
		panelBase.add(Box.createGlue());
		btnTestPrint.addActionListener(this);
		btnTestPrint2.addActionListener(this);
		btnOk.addActionListener(this);
		btnCancel.addActionListener(this);
		
		
		buttonPanel.add(btnOk);
		buttonPanel.add(btnCancel);

		controlPanel.add(panelBase,BorderLayout.CENTER);

		contentPane.setLayout(new GridBagLayout());
		contentPane.add(controlPanel, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(5, 12, 5, 12), 0, 0));

		// With two buttons always added, align is EAST; CENTER applies only if exactly one button
		// were present.
		int align = (buttonPanel.getComponentCount() == 1) ? GridBagConstraints.CENTER : GridBagConstraints.EAST;
		contentPane.add(buttonPanel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, align,
				GridBagConstraints.NONE, new Insets(5, 12, 5, 12), 0, 0));

		return true;
	}

	/**
	 * Close the edit panel. Close the splitpanel.
	 */

	public abstract void closeODVWizard();
	
	
	/**
	 * Method for closing the print panel window.
	 */

	public void close() {
	}

	/**
	 * Give the signal to apply the current settings of the panel to the printer.
	 * 
	 * @param intensity
	 * @param speed
	 * @param barcodeValue
	 */

	public abstract void applySettings(int intensity, int speed, int barcodeValue);

	/**
	 * Give the signal to save the current settings of the panel.
	 */
	
	public abstract void saveSettings();

	/**
	 * Give the signal to restore the current settings of the panel.
	 * 
	 * @param intensity
	 * @param speed
	 */

	public abstract void restoreSettings(int intensity, int speed);

	/**
	 * Save reference to the Printer object for later use.
	 * 
	 * @param prt
	 */

	protected Printer printer;

	public void setPrinter(Printer prt) {
		printer = prt;
	}

	/**
	 * Set error message labels.
	 */

	public void setMenuLine1(JLabel errLabel1) {
		menuLabel = errLabel1;
	}

	public void setMenuLine2(JLabel errLabel2) {
		menuLabel2 = errLabel2;
	}

	public void setMenuLine3(JLabel errLabel3) {
		menuLabel3 = errLabel3;
	}

	/**
	 * Build error message panel
	 */
	public void buildErrorMessage() {

		errorBase.setLayout(new BoxLayout(errorBase, BoxLayout.Y_AXIS));
		errorBase.add(Box.createGlue());
		errorBase.add(menuLabel);
		errorBase.add(Box.createRigidArea(new Dimension(0, 5)));
		errorBase.add(menuLabel2);
		errorBase.add(Box.createGlue());
		if (controlPanel != null) {
			controlPanel.setVisible(false);
			buttonPanel.setVisible(false);

			contentPane.removeAll();
		}

		errorBase.setVisible(true);
		contentPane.add(errorBase);
		contentPane.validate();
	}

	/**
	 * Stub method. Subclasses may override it as necessary.
	 */

	public void dispose() {
	}

	/**
	 * Implementation of the ActionListener Interface. Handle events associated with
	 * buttons.
	 * 
	 * @param e
	 *            - ActionEvent object.
	 */

	public void actionPerformed(ActionEvent e) {

		int ptrIntensity = intensityList.getValue();
		int ptrSpeed = speedList.getValue();
		
		if (e.getSource() == btnTestPrint) {
			applySettings(ptrIntensity, ptrSpeed, BARCODE_DEMO_1D);
			contentPane.validate();
		} else {
			if (e.getSource() == btnTestPrint2) {
				applySettings(ptrIntensity, ptrSpeed, BARCODE_DEMO_2D);
				contentPane.validate();
				
			} else {
				
				if(e.getActionCommand().equals("ok")) {
					
					String saving = "Saving settings ...";
					// Status text is written to column 1 of both rows before and after
					// saveSettings; if saveSettings throws, the rows keep showing "Saving settings
					// ...".
					ODVWizardModel.setValueAt(saving, 0, 1);
					ODVWizardModel.setValueAt(saving, 1, 1);
					contentPane.validate();
					saveSettings();
					String done = "Done";
					ODVWizardModel.setValueAt(done, 0, 1);
					ODVWizardModel.setValueAt(done, 1, 1);
					contentPane.validate();
					
				} else {
					// any other action: restore the initial values
				
					intensityList.setIntValue(initialPtrIntensity);
					speedList.setIntValue(initialPtrSpeed);
					String clear = " ";
					ODVWizardModel.setValueAt(clear, 0, 1);
					ODVWizardModel.setValueAt(clear, 1, 1);
					contentPane.validate();
					restoreSettings(initialPtrIntensity, initialPtrSpeed);
				} 
			}
		}
	}
	
	/**
	 * utility method to convert an int to an 8-character uppercase hex string
	 *
	 * @param idata data to be converted
	 * @return the described string
	 */
	public String converthex(int idata)
	{
		int bytes = 4;
		//
		int iShift;
		int iPos;
		int iUpper;
		int iValue;
		long data = 0;
		byte[] output = new byte[8];
		//
		// convert for output
		//
		data = idata;
		iPos = 0;
		// 4 bytes << 3 = 32 bits; minus 8 gives 24, the shift of the top byte, and the loop runs
		// at 24, 16, 8, 0.
		iShift = (bytes << 3) - 8;
		while (iShift >= 0)
		{
			iValue = (int)((data >> iShift) & 0xFF);
			iUpper = (iValue >> 4) & 0xF;
			iValue = (iValue & 0xF);
			// 0x30 is '0'; for 10-15 adding 0x37 gives 'A'-'F' (10 + 0x37 = 0x41).
			if (iUpper <= 9)
				output[iPos++] = (byte)(iUpper + 0x30);
			else
				output[iPos++] = (byte)(iUpper + 0x37);
			if (iValue <= 9)
				output[iPos++] = (byte)(iValue + 0x30);
			else
				output[iPos++] = (byte)(iValue + 0x37);
			iShift = iShift - 8;
		}
		
		// All bytes are ASCII, so decoding with the platform default charset gives the same 8
		// characters.
		return new String(output);
	}
}

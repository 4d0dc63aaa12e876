package com.dalvivik.pma.menu;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.cfg.SpinBox;
import com.dalvivik.pma.session.PrinterSession;

import java.awt.BorderLayout;
import java.awt.Color;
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
 * <b>SettingsPanel:</b><br>
 * Abstract settings panel. Provides a basic implementation of the UI, with two controls, the Apply
 * Button, a status table and the OK and Cancel buttons. buildUi() initializes the UI.
 */
public abstract class SettingsPanel implements ActionListener {

	protected class StatusTableModel extends AbstractTableModel {
		/**
		 * The table always has two rows, so row indexes passed to setCellValue must be 0 or 1.
		 * Column 0 holds the status name and column 1 holds the status text.
		 */
		String[][] cells = new String[][] { { "row1", "" }, { "row2", "" } };
		String[] columnNames = { "", "" };

		/**
		 * @see javax.swing.table.TableModel#getRowCount()
		 */
		public int getRowCount() {
			return cells.length;
		}

		/**
		 * @see javax.swing.table.TableModel#getColumnCount()
		 */
		public int getColumnCount() {
			return columnNames.length;
		}

		/**
		 * @see javax.swing.table.TableModel#getValueAt(int, int)
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			return cells[rowIndex][columnIndex];
		}

		/**
		 * Get column name
		 */
		public String getColumnName(int columnIndex) {
			return columnNames[columnIndex].toString();
		}

		/**
		 * All cells are editable.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}

		/**
		 * Set cell value.
		 * 
		 * @param value String containing cell value.
		 * @param row cell row.
		 * @param column cell column.
		 */
		public void setCellValue(String value, int row, int column) {
			cells[row][column] = value;
			fireTableCellUpdated(row, column);
		}
	}

	/**
	 * Only the first two columns reach the model, with preferred widths of 40 and 200. The counter
	 * still advances for any later column, and those columns are dropped.
	 */
	TableColumnModel columnModel = new DefaultTableColumnModel() {
		int columnIndex = 0;

		public void addColumn(TableColumn aColumn) {
			switch (columnIndex) {
			case 0:
				aColumn.setPreferredWidth(40);
				super.addColumn(aColumn);
				break;

			case 1:
				aColumn.setPreferredWidth(200);
				super.addColumn(aColumn);
				break;
			}

			columnIndex++;
		}
	};

	/** the initial value of the first control. */
	private int firstSelection = 0;

	/** the initial value of the second control. */
	private int secondSelection = 0;

	/** the top level panel. */
	private JPanel topPanel = new JPanel(new BorderLayout(5,5));

	/** the button panel. */
	private JPanel buttonPanel = new JPanel(new GridLayout(1,0,5,5));

	/** the panel that holds both control panels, the apply button and the status table. */
	private JPanel mainPanel = new JPanel();

	private JPanel messagePanel = new JPanel();

	/** the panel that holds the components for the first control. */
	private JPanel firstPanel = new JPanel();

	/** the panel that holds the components for the second control. */
	private JPanel secondPanel = new JPanel();

	/** the title label of the second control. */
	private JLabel titleLabel1 = null;

	/** the subtitle label of the second control. */
	private JLabel titleLabel2 = null;

	/**
	 * the second control.
	 */
	public SpinBox secondControl = null;

	/** the title label of the first control. */
	private JLabel firstLabel = null;

	/** the subtitle label of the first control. */
	private JLabel firstValueLabel = null;

	/**
	 * the first control.
	 */
	public SpinBox firstControl = null;

	/**
	 * the content pane of the container.
	 */
	protected Container contentPane = null;
	
	/**
	 * the header label.
	 */
	protected JLabel headerLabel = null;
	
	/** the footer label. */
	protected JLabel footerLabel = null;
	
	/** the description label. */
	protected JLabel descriptionLabel = null;
	
	/** The Table used for the status messages */
	private JTable table; 
	
	/** the apply button. */
	protected JButton applyButton = null;
	
	/**
	 * the source of the texts, ranges and values shown in this panel.
	 */
	private WizardStep settingsSource = null;
	
	/** the RootPaneContainer to hold this panel. */
	private RootPaneContainer container = null;	
	
	/**
	 * the PrinterSession.
	 */
	protected PrinterSession settings;
	
	/**
	 * The buttons write progress text into column 1 of this model, and buildUi writes the row
	 * names into column 0.
	 */
	public StatusTableModel statusModel = new StatusTableModel();
	/**
	 * Constructor
	 * 
	 * @param parent - parent for this object
	 * @param settings - source of the texts and values shown
	 */
	public SettingsPanel(RootPaneContainer parent, WizardStep settings) {
		container = parent;
		contentPane = parent.getContentPane();
		settingsSource = settings;
	}


	/**
	 * Constructor
	 * 
	 * @param parent - parent for this object
	 */
	public SettingsPanel(RootPaneContainer parent) {
		// This constructor leaves settingsSource null, so buildUi needs the other constructor or
		// it fails on the first getter call.
		container = parent;
		contentPane = parent.getContentPane();

	}

	/**
	 * Initialize the UI.
	 * 
	 * @return boolean - true if UI has been initialized
	 */
	public boolean buildUi() {
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

		// Every range and value below is parsed with Integer.parseInt, so a non-numeric string
		// from the source throws NumberFormatException and stops the build.
		firstLabel = new JLabel(settingsSource.getFirstTitle());
		firstLabel.setAlignmentX(0.5f);

		firstValueLabel = new JLabel(settingsSource.getFirstLabel());
		firstValueLabel.setAlignmentX(0.5f);

		// first control panel
		firstControl = new SpinBox();
		firstControl.setMinimum(Integer.parseInt(settingsSource.getFirstMinimum()));
		firstControl.setMaximum(Integer.parseInt(settingsSource.getFirstMaximum()));
		firstControl.setIncrement(Integer.parseInt(settingsSource.getFirstIncrement()));
		firstControl.setDecimalPlaces(Integer.parseInt(settingsSource.getFirstDecimals()));
		// This initial value is kept so that Cancel can restore the control to it.
		firstSelection = Integer.parseInt(settingsSource.getFirstValue());
		firstControl.setValue(firstSelection);
		firstControl.updateMaximumSize();
		firstControl.setAlignmentX(0.5f);
		firstPanel.add(Box.createGlue());
		firstPanel.add(firstLabel);
		firstPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		firstPanel.add(firstValueLabel);
		firstPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		firstPanel.add(firstControl);
		firstPanel.add(Box.createGlue());
		firstPanel.setBorder(BorderFactory.createLineBorder(Color.black));

		titleLabel1 = new JLabel(settingsSource.getSecondTitle());
		titleLabel1.setAlignmentX(0.5f);

		titleLabel2 = new JLabel(settingsSource.getSecondLabel());
		titleLabel2.setAlignmentX(0.5f);

		// second control panel
		secondControl = new SpinBox();
		secondControl.setMinimum(Integer.parseInt(settingsSource.getSecondMinimum()));
		secondControl.setMaximum(Integer.parseInt(settingsSource.getSecondMaximum()));
		secondControl.setIncrement(Integer.parseInt(settingsSource.getSecondIncrement()));
		secondControl.setDecimalPlaces(Integer.parseInt(settingsSource.getSecondDecimals()));
		// This initial value is kept so that Cancel can restore the control to it.
		secondSelection = Integer.parseInt(settingsSource.getSecondValue());
		secondControl.setValue(secondSelection);
		secondControl.updateMaximumSize();
		secondControl.setAlignmentX(0.5f);
		secondPanel.add(Box.createGlue());
		secondPanel.add(titleLabel1);
		secondPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		secondPanel.add(titleLabel2);
		secondPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		secondPanel.add(secondControl);
		secondPanel.add(Box.createGlue());
		secondPanel.setBorder(BorderFactory.createLineBorder(Color.black));

		
		// button panel
		JButton okButton = new JButton(settingsSource.getOkText());
		// OK is recognized in actionPerformed by this command string, not by its source object.
		// Cancel gets no command of its own.
		okButton.setActionCommand("ok");

		JButton cancelButton = new JButton(settingsSource.getCancelText());

		applyButton = new JButton();
		applyButton.setText(settingsSource.getApplyText());
		applyButton.setAlignmentX(0.5f);
		
		// status table
		statusModel.setCellValue(settingsSource.getFirstRowText(), 0, 0);
		statusModel.setCellValue(settingsSource.getSecondRowText(), 1, 0);
		
		table = new JTable(statusModel, columnModel);
		// The table is given an explicit column model, so columns are not created automatically.
		// This call adds them, passing through the width rules in columnModel.
		table.createDefaultColumnsFromModel();
		
		

		// create main panel
		mainPanel.add(Box.createGlue());
		mainPanel.add(firstPanel);
		mainPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		mainPanel.add(secondPanel);
		mainPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		mainPanel.add(applyButton);
		mainPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		mainPanel.add(table);
		mainPanel.add(Box.createGlue());
		

		applyButton.addActionListener(this);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		topPanel.add(mainPanel, BorderLayout.CENTER);

		// create the dialog panel
		contentPane.setLayout(new GridBagLayout());
		contentPane.add(topPanel, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 12, 5, 12), 0, 0));
		// The button panel holds OK and Cancel here, so the anchor stays EAST. CENTER applies only
		// when the panel holds a single button.
		int anchor = GridBagConstraints.EAST;
		if (buttonPanel.getComponentCount() == 1) {
			anchor = GridBagConstraints.CENTER;
		}
		contentPane.add(buttonPanel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, anchor,	GridBagConstraints.NONE, new Insets(5, 12, 5, 12), 0, 0));
		return true;

	}

	/**
	 * Refresh method
	 */
	public abstract void refresh();

	/**
	 * Called when the applyButton in the dialog is clicked.
	 * 
	 * @param firstSelection - the current value of the first control
	 * @param secondSelection - the current value of the second control
	 */
	public abstract void onSelect(int firstSelection, int secondSelection);

	/**
	 * Saves the settings. Subclass must implement.
	 */
	public abstract void save();

	/**
	 * Called on cancel with the initial values of both controls.
	 * Subclass must implement.
	 */
	public abstract void onRevert(int c1Selection, int c2Selection);

	/**
	 * Set the PrinterSession variable
	 * 
	 * @param settings - the settings of the printer
	 */
	public void setSettings(PrinterSession settings) {
		this.settings = settings;
	}

	/**
	 * Set the header label
	 * 
	 * @param label - the header label
	 */
	public void setHeaderLabel(JLabel label) {
		headerLabel = label;
	}

	/**
	 * Set the footer label
	 * 
	 * @param label - the footer label
	 */
	public void setFooterLabel(JLabel label) {
		footerLabel = label;
	}

	/**
	 * Set the description label
	 * 
	 * @param label - the description label
	 */
	public void setDescriptionLabel(JLabel label) {
		descriptionLabel = label;
	}

	/**
	 * Replace the content pane with the header and footer message
	 */
	public void showMessage() {
		messagePanel.setLayout(new BoxLayout(messagePanel, BoxLayout.Y_AXIS));
		messagePanel.add(Box.createGlue());
		messagePanel.add(headerLabel);
		messagePanel.add(Box.createRigidArea(new Dimension(0, 5)));
		messagePanel.add(footerLabel);
		messagePanel.add(Box.createGlue());

		if (topPanel != null){
			topPanel.setVisible(false);
			buttonPanel.setVisible(false);
			// This clears everything in the content pane, including the button panel. The message
			// panel then becomes its only child.
			contentPane.removeAll();
		}
		messagePanel.setVisible(true);
		contentPane.add(messagePanel);
		contentPane.validate();
	}

	/**
	 * Let subclass implement
	 * 
	 */
	public void onShow() {
	}

	/**
	 * Let subclass implement
	 * 
	 */
	public void onHide() {
	}

	/**
	 * Handles the Apply, OK and Cancel buttons.
	 * 
	 * @param event - the action event.
	 */
	public void actionPerformed(java.awt.event.ActionEvent event) {
		// Both values are read before the branch, but only Apply uses them. OK and Cancel work
		// from the saved state and the initial values.
		int firstSelection = firstControl.getValue();
		int secondSelection = secondControl.getValue();

		if (event.getSource() == applyButton) {
			onSelect(firstSelection, secondSelection);
			contentPane.validate();
		} else if (event.getActionCommand().equals("ok")) {
			String savingSettings = "Saving settings ...";  
			statusModel.setCellValue(savingSettings, 0, 1);
			statusModel.setCellValue(savingSettings, 1, 1);

			// This runs on the event thread, so "Saving settings ..." may never be painted before
			// save() returns and the text becomes "Done".
			contentPane.validate();
			save();
			String done = "Done";
			statusModel.setCellValue(done, 0, 1);
			statusModel.setCellValue(done, 1, 1);
			contentPane.validate();
		} else {
			// The controls are reset before onRevert runs, so the subclass sees controls that
			// already match the values it is passed.
			firstControl.setValue(this.firstSelection);
			secondControl.setValue(this.secondSelection);
			String clearStatus = " ";
			statusModel.setCellValue(clearStatus, 0, 1);
			statusModel.setCellValue(clearStatus, 1, 1);
			contentPane.validate();
			onRevert(this.firstSelection, this.secondSelection);

		}
	}

	/**
	 * Convert the value to an 8 digit upper case hex string representation
	 */
	public String toHexString(int decimalValue) {
		int numBytes = 4;
		// The result is (4 << 3) - 8 = 24. Shifts of 24, 16, 8 and 0 take the four bytes most
		// significant first and give exactly eight digits.
		int shiftValue = (numBytes << 3)- 8;
		long decimal = 0;
		
		byte[] hexValue = new byte[8];
		// The int widens with sign extension, but only the low 32 bits are read. For example, 255
		// gives "000000FF" and -1 gives "FFFFFFFF".
		decimal = decimalValue;

		// parse 1 byte at a time, most significant byte first
		int digitPtr = 0;
		while (shiftValue >= 0) {
			
			// get 1 byte
			int nextByte = (int) ((decimal >> shiftValue) & 0xFF);
			
			// mask each nibble
			int leftNibble = (nextByte >> 4) & 0x0000000f;
			int rightNibble = nextByte & 0x0000000f;
			
			// convert to ascii by adding 48
			if (leftNibble <= 9) {
			   // number 0-9
               hexValue[digitPtr++] = (byte) (leftNibble + 48);
			} else {
			   // letter A-F adjust by 55. 10->A, 11->B, 12->C, 13->D, 14->E, 15->F
			   hexValue[digitPtr++] = (byte) (leftNibble + 55);
			}
			
			// The values 48 and 55 map to ASCII '0' and 'A'-10, so 10 becomes 'A' and 15 becomes
			// 'F'.
			if (rightNibble <= 9) {
				hexValue[digitPtr++] = (byte) (rightNibble + 48);
			} else {
			   // letter A-F
				hexValue[digitPtr++] = (byte) (rightNibble + 55);
			}
		
			shiftValue -= 8;
		} // while
		
		// Every byte is an ASCII digit or uppercase letter, so decoding with the platform charset
		// gives the same eight characters.
		String hexString = new String(hexValue);
		return hexString;
	}
}

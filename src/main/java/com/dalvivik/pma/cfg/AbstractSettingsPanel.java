/*
 * Builds a settings body with two NumberSpinner controls configured from ConfigProperties strings,
 * a button labelled by getTestPrintButton, a two-row status table and OK/Cancel buttons, all
 * routed through actionPerformed. Subclasses supply the work: actionPerformed calls applyValues
 * for the test button, save for OK, and restoreValues with the loaded baseline for Cancel.
 * buildLayout must run before any button event, since actionPerformed reads both spinners.
 * showResult then replaces everything with the message and status labels given through the
 * setters.
 */
package com.dalvivik.pma.cfg;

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

import com.dalvivik.pma.pdb.PrinterConnection;

public abstract class AbstractSettingsPanel implements ActionListener {
	
	// Sets preferred widths for the first two columns; any further columns are dropped.
	TableColumnModel columnModel = new DefaultTableColumnModel() {
        // The counter is never reset, so only the first two columns ever added to this model are
        // kept, even if columns are recreated later.
        int columnIndex = 0;
        public void addColumn(TableColumn column) {
        	switch (columnIndex ) {
        	case 0:
    			column.setPreferredWidth(40);
    			super.addColumn(column); 
    			break;
    		case 1:
    			column.setPreferredWidth(200);
    			super.addColumn(column); 
    			break;
    		}
        	columnIndex++;
        }
    };

	private int firstValue = 0;
	private int secondValue = 0;
	private JPanel mainPanel = new JPanel(new BorderLayout(5,5));
	private JPanel buttonPanel = new JPanel(new GridLayout(1, 0, 5, 5 ));
	private JPanel contentPanel = new JPanel();
	private JPanel resultPanel = new JPanel();
	private JPanel firstSpinPanel = new JPanel();
	private JPanel secondSpinPanel = new JPanel();	
	private JLabel secondLabel = null;
	private JLabel firstLabel = null;
	public NumberSpinner secondSpinner = null;
	private JLabel firstTitleLabel = null;
	private JLabel secondTitleLabel = null;		
	public NumberSpinner firstSpinner = null;

	
	protected Container container = null;
	protected JLabel messageLabel = null;
	protected JLabel statusLabel = null;
	protected JLabel detailLabel = null;
	private JTable table;
	
	protected JButton applyButton = null;
	
	private ConfigProperties settings = null;
	private RootPaneContainer rootContainer = null;

	protected PrinterConnection connection;
	
	public AbstractSettingsPanel(RootPaneContainer root, ConfigProperties cp) {
		this.rootContainer = root;
		this.container = root.getContentPane();
		this.settings = cp;
	}

	/**
	 * settings stays null here, and buildLayout dereferences it for every label and limit.
	 */
	public AbstractSettingsPanel(RootPaneContainer root) {
		this.rootContainer = root;
		this.container = root.getContentPane();
	}
	
	public ValueTableModel tableModel = new ValueTableModel(this);

	/**
	 * A fixed two-by-two grid: buildLayout fills column 0 with labels and actionPerformed writes
	 * status text into column 1.
	 */
	public static class ValueTableModel extends AbstractTableModel {
		
		private final AbstractSettingsPanel owner;
		
	    String[][] cells;
	    String[] columnNames;

	    
		protected ValueTableModel( AbstractSettingsPanel owner) {
			this.owner = owner;
			this.cells = new String[][] { 
					{ "row1", "" }, 
					{ "row2", "" } };
			this.columnNames = new String[] { "", "" };

		}

		public int getRowCount() {
			return cells.length;
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public Object getValueAt(int row, int col) {
			return cells[row][col];
		}

		public String getColumnName(int column) {
			return columnNames[column].toString();
		}

		public boolean isCellEditable(int row, int col) {
			return true;
		}

		/**
		 * Notifies the table so the cell is repainted; row and col must be 0 or 1, or an
		 * ArrayIndexOutOfBoundsException follows.
		 */
		public void setCell(String newValue, int row, int col) {
			cells[row][col] = newValue;
			fireTableCellUpdated(row, col);
		}

	}
	
	/**
	 * Every limit goes through Integer.parseInt, so a non-integer setting throws
	 * NumberFormatException before anything reaches the container.
	 */
	public boolean buildLayout() {
		
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		
		firstTitleLabel = new JLabel(settings.getIntensityLine1());
		firstTitleLabel.setAlignmentX(Component.CENTER_ALIGNMENT);

		secondTitleLabel = new JLabel(settings.getIntensityLine2());
		secondTitleLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		firstSpinner = new NumberSpinner();
		
		firstSpinner.setMinimum(Integer.parseInt(settings.getIntensityMinimum()));
		firstSpinner.setMaximum(Integer.parseInt(settings.getIntensityMaximum()));
		firstSpinner.setDecimals(Integer.parseInt(settings.getIntensityDecimals()));
		firstSpinner.setStep(Integer.parseInt(settings.getIntensityIncrement()));
		// The field keeps the parsed number as the Cancel baseline, while setValue2 shows it
		// clamped to the range set above.
		firstValue = Integer.parseInt(settings.getIntensityCurrent());
		firstSpinner.setValue2(firstValue);	
		firstSpinner.updateMaximumSize();
		firstSpinner.setAlignmentX(Component.CENTER_ALIGNMENT);		

		
		firstSpinPanel.add(Box.createGlue());
		firstSpinPanel.add(firstTitleLabel);
		firstSpinPanel.add(Box.createRigidArea(new Dimension(0,5)));		 
		firstSpinPanel.add(secondTitleLabel);
		firstSpinPanel.add(Box.createRigidArea(new Dimension(0,5)));		
        firstSpinPanel.add(firstSpinner);
		firstSpinPanel.add(Box.createGlue());
		
		firstSpinPanel.setBorder(BorderFactory.createLineBorder(Color.black));
		


		// secondLabel and firstLabel carry the two speed lines, in that order, above
		// secondSpinner.
		secondLabel = new JLabel(settings.getSpeedLine1());
		secondLabel.setAlignmentX(Component.CENTER_ALIGNMENT);

		
		firstLabel = new JLabel(settings.getSpeedLine2());
		firstLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		secondSpinner = new NumberSpinner(); 
		
		secondSpinner.setMinimum(Integer.parseInt(settings.getSpeedMinimum()));
		secondSpinner.setMaximum(Integer.parseInt(settings.getSpeedMaximum()));
		secondSpinner.setDecimals(Integer.parseInt(settings.getSpeedDecimals()));
		secondSpinner.setStep(Integer.parseInt(settings.getSpeedIncrement()));
		secondValue = Integer.parseInt(settings.getSpeedCurrent());
		secondSpinner.setValue2(secondValue);
		secondSpinner.updateMaximumSize();
		secondSpinner.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		secondSpinPanel.add(Box.createGlue());
		secondSpinPanel.add(secondLabel);
		secondSpinPanel.add(Box.createRigidArea(new Dimension(0,5)));
		secondSpinPanel.add(firstLabel);
		secondSpinPanel.add(Box.createRigidArea(new Dimension(0,5)));		
		secondSpinPanel.add(secondSpinner);
		secondSpinPanel.add(Box.createGlue());

		secondSpinPanel.setBorder(BorderFactory.createLineBorder(Color.black));		
		
		// OK is recognised by its action command; cancel sets none, so its events carry its label
		// text and fall to the last branch of actionPerformed unless that label is itself "ok".
		JButton OK = new JButton(settings.getOkButton());
		OK.setActionCommand("ok");

		JButton cancel = new JButton(settings.getCancelButton());

		applyButton =  new JButton();
		applyButton.setText(settings.getTestPrintButton());
		applyButton.setAlignmentX(Component.CENTER_ALIGNMENT);

		tableModel.setCell(settings.getBarcodeSettings(), 0, 0);	
		tableModel.setCell(settings.getBarcodeStatus(), 1, 0);
		// With an explicit column model JTable creates no columns itself, so
		// createDefaultColumnsFromModel adds them through the width-setting addColumn above.
		table = new JTable( tableModel, columnModel);
		table.createDefaultColumnsFromModel();	

		contentPanel.add(Box.createGlue());
		contentPanel.add(firstSpinPanel);
		contentPanel.add(Box.createRigidArea(new Dimension(0,5)));
		contentPanel.add(secondSpinPanel);
		contentPanel.add(Box.createRigidArea(new Dimension(0,5)));
		contentPanel.add(applyButton);
		contentPanel.add(Box.createRigidArea(new Dimension(0,5)));
		contentPanel.add(table);
		contentPanel.add(Box.createGlue());

		
		applyButton.addActionListener(this); 
		OK.addActionListener(this);
		cancel.addActionListener(this);

		buttonPanel.add(OK);
		buttonPanel.add(cancel);

				
		// buttonPanel is not inside mainPanel; it gets its own grid constraints below.
		mainPanel.add(contentPanel, BorderLayout.CENTER);
		
		container.setLayout(new GridBagLayout());
		
		container.add(mainPanel,
				new GridBagConstraintsCreator(0,0,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,
						new Insets(5,12,5,12),0,0));

		int bflag = GridBagConstraints.CENTER;
		// OK and cancel are both in the panel at this point, so bcount is 2 and the buttons anchor
		// EAST; CENTER applies only to a single button.
		int bcount = buttonPanel.getComponentCount();
		if ( bcount == 1 )
			bflag = GridBagConstraints.CENTER;
		else
			bflag = GridBagConstraints.EAST;

		container.add(buttonPanel,
				new GridBagConstraintsCreator(0,1,1,1,0.0, 0.0,bflag,GridBagConstraints.NONE,
						new Insets(5,12,5,12),0,0));		

		
		return true;
	}

    public abstract void refresh();

	public abstract void applyValues(int value, int value2);	

	public abstract void save();
	
	public abstract void restoreValues(int value, int value2);
	
	public void setRecord(PrinterConnection rec) {
		this.connection  = rec;
	}
	
	public void setMessageLabel(JLabel message) {
		this.messageLabel = message;
	}
	
	public void setStatusLabel(JLabel status) {
		this.statusLabel = status;
	}

	public void setDetailLabel(JLabel detail) {
		this.detailLabel = detail;
	}

	
	/**
	 * messageLabel and statusLabel must be set first, since Container.add rejects a null
	 * component.
	 */
	public void showResult() {

		resultPanel.setLayout(new BoxLayout(resultPanel, BoxLayout.Y_AXIS));
		resultPanel.add(Box.createGlue());
		resultPanel.add(messageLabel);
		resultPanel.add(Box.createRigidArea(new Dimension(0,5)));
		resultPanel.add(statusLabel);
		resultPanel.add(Box.createGlue());
		
		// mainPanel is assigned at declaration and never reassigned, so this block runs each time
		// and removes every component, buttonPanel included.
		if ( mainPanel != null ) {
			mainPanel.setVisible(false);
			buttonPanel.setVisible(false);
			container.removeAll();

		}
		resultPanel.setVisible(true);
		container.add(resultPanel);
		container.validate();
		
	}
	
	public void onShown() {		
	}	

	public void onClosed() {		
	}	
	
	/**
	 * These locals shadow the baseline fields, which the Cancel branch reads through this.
	 */
	public void actionPerformed(ActionEvent evt) {

		int firstValue = firstSpinner.readValue();
		int secondValue = secondSpinner.readValue();
		if ( evt.getSource() == applyButton ) {
			applyValues(firstValue, secondValue);
			container.validate();
		}
		else if ( evt.getActionCommand().equals("ok") ) {
			String s = "Saving settings ...";
			tableModel.setCell( s, 0, 1);
			tableModel.setCell( s, 1, 1);
			container.validate();
			save();
			s = "Done";
			tableModel.setCell( s, 0, 1);
			tableModel.setCell( s, 1, 1);
			container.validate();
		}
		else { 
			// Puts back the values loaded in buildLayout, clears both status cells, then lets the
			// subclass restore those same values.
			firstSpinner.setValue2(this.firstValue);
			secondSpinner.setValue2(this.secondValue);
			String s = " ";
			tableModel.setCell( s, 0, 1);
			tableModel.setCell( s, 1, 1);
			container.validate();
			restoreValues(this.firstValue, this.secondValue);			
		}

	}
	
	// Formats the value as eight upper-case hex digits.
	public String toHex(int value) {
		// Each byte from shift 24 down to 0 gives two characters: nibbles 0 to 9 add 0x30 for '0'
		// to '9', and 10 to 15 add 0x37 for 'A' to 'F'. So 255 gives "000000FF" and -1,
		// sign-extended, gives "FFFFFFFF".
		final int SIZE = 4;
		long val = 0;
		byte [] bytes = new byte[ 2 * SIZE ]; 
		long number = (long) value; 
 
        int index = 0;

        for ( int n = SIZE * Byte.SIZE-Byte.SIZE; n >= 0; n-=Byte.SIZE ) {
            byte b = (byte) ((number >> n) & 0xFF);

            int upper4 = (int) (((number >> n) >> 4) & 0x0F);
            int lower4 = b & 0x0F;
            
            if ( upper4 <= 9 )
            	bytes[index++] = (byte)(0x30 + upper4);
            else 
            	bytes[index++] = (byte)(0x37 + upper4);
            
            if ( lower4 <= 9 )
            	bytes[index++] = (byte)(0x30 + lower4);
            else 
            	bytes[index++] = (byte)(0x37 + lower4);
        }
		
		return new String(bytes);
	}

}

package com.dalvivik.pma.components;

import com.dalvivik.pma.util.ResourceHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.table.AbstractTableModel;

public class MqttTableModel extends AbstractTableModel {
	
	private static final int PRINTER_COLUMN = 0;
	private static final int STATUS_COLUMN = 1;
	private static final int MQTT_COLUMN = 2;
	private static final int CERT_FILE_COLUMN = 3;
	private static final int PRINTER_CERT_COLUMN = 4;
	private static final int PRIVATE_KEY_COLUMN = 5;
	private static final int FILE_STORE_COLUMN = 6;
	private final String[] columnNames;
	public List<MqttPrinter> mqttPtrs;
	private ResourceHandler resources;

	public MqttTableModel() {
		
		/**************************************
		 * Initializes resource handler to get table headers
		 **************************************/
		try {
            this.resources  = new ResourceHandler('e', "com.dalvivik.pma.resources.MqttSetup");
        } catch(MissingResourceException mre) {
            System.out.println("Exception in MqttTableModel(): "+mre.toString());
        }
		
		// With resources null this throws, so the table cannot be built without the bundle. The
		// header count sets the column count, so it should be at least 7 to match the switch
		// indexes.
		columnNames = resources.getArray("mqttTableHeaders");
		mqttPtrs = new ArrayList<MqttPrinter>();
		
	}

	/**
	 * Returns the column name on the table
	 * @param col index of the column on the table
	 */
	public String getColumnName(int col) {
		return columnNames[col];
	}

	/**
	 * Returns the integer value for the amount of rows in the table
	 * @return integer of rows
	 */
	public int getRowCount() {
		return mqttPtrs.size();
	}

	/**
	 * Returns the integer value for the amount of columns in the table
	 * @return integer of columns
	 */
	public int getColumnCount() {
		return columnNames.length;
	}

	/**
	 * Retrieves the value that is in the table based on the row and column
	 * @param row index of row on the table
	 * @param col index of column on the table
	 * @return an object that was in the table
	 */
	public Object getValueAt(int row, int col) {
		Object retVal = null;
		// A column index outside the switch returns null.
		MqttPrinter mqttRow = mqttPtrs.get(row);
		 
		switch (col) {
	        case PRINTER_COLUMN:
	            retVal = mqttRow.printerName;
	            break;
	        case STATUS_COLUMN:
	            retVal = mqttRow.printerStatus;
	            break;
	        case MQTT_COLUMN:
	        	retVal = mqttRow.isMqttSetup;
	            break;
	        case CERT_FILE_COLUMN:
	        	retVal = mqttRow.isUploadCertFile;
	            break;
	        case PRINTER_CERT_COLUMN:
	        	retVal = mqttRow.isUploadPtrCert;
	            break;
	        case PRIVATE_KEY_COLUMN:
	        	retVal = mqttRow.isUploadPrvtKey;
	            break;
	        case FILE_STORE_COLUMN:
	        	retVal = mqttRow.isUploadFileStore;
	            break;
	    }
		return retVal;
	}
	
	/**
	 * For the printer status column, this will set a new value to the cells.
	 * For the checkbox columns, this will set either to true or false
	 * @param value object that was edited on table
	 * @param row index of row on table
	 * @param col index of column on table
	 */
	public void setValueAt(Object value, int row, int col) {
		MqttPrinter mqttRow = mqttPtrs.get(row);
		
		switch (col) {
	        case STATUS_COLUMN:
	            // value must not be null here, and checkbox columns must receive Boolean values,
	            // or the cast throws.
	            mqttRow.printerStatus = value.toString();
	            break;
	        case MQTT_COLUMN:
	        	mqttRow.isMqttSetup = (Boolean) value;
	            break;
	        case CERT_FILE_COLUMN:
	        	mqttRow.isUploadCertFile = (Boolean) value;
	            break;
	        case PRINTER_CERT_COLUMN:
	        	mqttRow.isUploadPtrCert = (Boolean) value;
	            break;
	        case PRIVATE_KEY_COLUMN:
	        	mqttRow.isUploadPrvtKey = (Boolean) value;
	            break;
	        case FILE_STORE_COLUMN:
	        	mqttRow.isUploadFileStore = (Boolean) value;
	            break;
		}
		// This redraws the whole table rather than a single cell.
		fireTableDataChanged();
	}
	
	/**
	 * Returns the class of the values in the given column, taken from the first row.
	 * @param c index of column on the table
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Class getColumnClass(int c) {
		// Reads row 0, so with no printers in the list this throws IndexOutOfBoundsException.
		return getValueAt(0, c).getClass();
	}
	
	/**
	 * Returns whether the specific cell in the table is able to be edited or not
	 * @param row index of row on the table
	 * @param col index of column on the table
	 */
	public boolean isCellEditable(int row, int col) {
		// Name and status are read-only; every column from MQTT onward is editable.
		if (col < MQTT_COLUMN) {
			return false;
		} else {
			return true;
		}
	}
	
}

/*
 * Holds an ordered list of GPIO mappings as a Swing table model, plus one separate power-up
 * mapping that carries the default input state and never appears as a row. Rows live in the
 * Vector, and each method that changes the rows fires the matching table event so attached views
 * refresh. readFrom and writeTo share a layout whose leading count includes the power-up mapping,
 * which is written and read first, before the row mappings.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import com.dalvivik.pma.util.MessageBundle;

/**
 * The ViewModel for the table showing mappings between events and/or conditions to action(s).
 */
public class MappingTableModel extends AbstractTableModel {
	public static MessageBundle resources = new MessageBundle('e', "com.dalvivik.pma.resources.GpioConfigManager");
	/**
	 * readFrom and writeTo return this on success; a failure reaches the caller as an IOException
	 * instead.
	 */
	public static int RESULT_OK = 0;
    public static final int COL_ENABLED = 0;
    public static final int COL_NAME = 1;
    public static final int COL_EVENT  = 2;
    public static final int COL_ACTION  = 3;
    public static final int COL_PARAMETERS  = 4;
    
    private Vector mappings = new Vector(10);
    /**
     * Kept out of mappings so it never shows as a row and cannot be moved or removed; only its
     * action's inputState changes here, through setDefaultInputState.
     */
    private Mapping powerUpMapping = new Mapping("Defined Power-up State",
    		new GpioEvent2("GPIO Power Up", 512),
    		new GpioEvent("Default GPIO Input State", GpioEvent.DEFAULT_INPUT_STATE));
    
    private String[] columnNames = {
        "On",
        resources.getString("name"),
        resources.getString("event"),
        resources.getString("action"),
        resources.getString("parameters")
    };
    
    /**
     * Looked up lazily by getColumnClass and cached for all instances.
     */
    static Class booleanClass, mappingClass;

    public MappingTableModel() {
    }
    
    public int getRowCount() { return mappings.size(); } 
    
    public int getColumnCount() { return columnNames.length; }
    
    public String getColumnName(int column) { return columnNames[column]; }
    
    /**
     * Column 0 reports Boolean, which lets a JTable draw and edit it as a check box; every other
     * column reports Mapping.
     */
    public Class getColumnClass(int column) {
        Class cl = null;
        if (column == COL_ENABLED) {
        	if (booleanClass == null) {
                booleanClass = classForName("java.lang.Boolean");
            }
        	cl = booleanClass;            
        } else {
            if (mappingClass == null) {
            	mappingClass = classForName("com.dalvivik.pma.gpio.Mapping");
            }
            cl = mappingClass;
        }
        return cl;
    }

    public Object getValueAt(int row, int col) {
    	
    	
        // The row must be in range, or Vector throws ArrayIndexOutOfBoundsException. Every column
        // other than COL_ENABLED returns the whole Mapping, so the renderer for the Mapping class
        // decides which part each column shows.
        Mapping mapping = (Mapping)mappings.elementAt(row);
        if (col == COL_ENABLED) {
            // flag 1 marks a disabled mapping
            return new Boolean(!mapping.testFlag(1));
        } else {
            return mapping;
        }
    }

    /**
     * An out-of-range row, including -1, gets a fresh Mapping that is not in the list, so edits to
     * it never reach the table.
     */
    public Mapping getMapping(int row) {
        if (row >= 0 && row < mappings.size()) {
            return (Mapping)mappings.elementAt(row);
        } else {
            return new Mapping();
        }
    }

    public void setValueAt(Object value, int row, int col) {
        if (col == COL_ENABLED) {
            Mapping mapping = (Mapping)mappings.elementAt(row);
            // Checked means enabled, so true clears flag 1 and false sets it; the other columns
            // are not editable and are ignored.
            if (((Boolean)value).booleanValue()) {
            	mapping.clearFlag(1);
            } else {
                mapping.setFlag(1);
            }
            fireTableRowsUpdated(row,row);
        }
    }

    public boolean isCellEditable(int row, int col) { return col == COL_ENABLED; }

    /**
     * True when at least one mapping has flag 1 clear; an empty list gives false.
     */
    public boolean hasEnabledMappings() {
        int count = 0; 
        Enumeration enumeration = mappings.elements();
        while (enumeration.hasMoreElements()) {
            Mapping mapping = (Mapping)enumeration.nextElement();
            if (!mapping.testFlag(1)) {
                count++;
            }
        }
        return count > 0;
    }

    /**
     * Invalid indices, or from equal to to, change nothing and fire no event. to is the final
     * position: moving from 0 to 2 in a list of three removes the first row, leaving two, then
     * inserts at index 2, which is the end.
     */
    public void moveMapping(int from, int to) {
        int size = mappings.size();
        if (from < 0 || from >= size) {
            return;
        } else if (to < 0 || to >= size) {
            return;
        } else if (to != from) {
            Object mapping = mappings.elementAt(from);
            mappings.removeElementAt(from);
        	mappings.insertElementAt(mapping, to);
            fireTableDataChanged();
        }
    }
    
    public void addMapping(Mapping info) {
        int size = mappings.size();
        mappings.addElement(info);
        // size is read before adding, so it is the index of the new last row.
        fireTableRowsInserted(size, size);
    }

    public void removeMappings(int[] indices) {
        if (indices.length > 0) {
            int max = indices.length - 1;
	    	// The indices must be ascending. Removing from the last one keeps the earlier indices
	    	// valid: for {1, 3}, row 3 goes before row 1, whereas removing 1 first would shift the
	    	// old row 3 to index 2. The event then spans first to last, gaps included.
	    	for (int i = max; i >= 0; i--) {
	    	    mappings.removeElementAt(indices[i]);
	    	}
	        fireTableRowsDeleted(indices[0], indices[max]);
	    }
        return;
    }
    
    public void clearMappings() {
    	if (mappings.size() > 0) {
    		mappings.clear();
    		fireTableDataChanged();
    	}
    }
    
    public void setDefaultInputState(int state) {
    	// Only the low 8 bits are kept, so 0x1A5 is stored as 0xA5.
    	powerUpMapping.getGpioAction().inputState = state & 0xff;
    }
    
    public int getDefaultInputState() {
    	return powerUpMapping.getGpioAction().inputState;
    }
    
	public int readFrom(DataInputStream stream) throws IOException {
		// count includes the power-up mapping, so the loop starts at 1 and reads count - 1 rows; a
		// count of 0 or 1 leaves no rows.
		short count = stream.readShort();

		powerUpMapping.read(stream);
		
		mappings.clear();
		for (int i = 1; i < count; i++) {
			Mapping mapping = new Mapping(); 
			mapping.read(stream);
			mappings.addElement(mapping);
		}	

		fireTableDataChanged();
		return RESULT_OK;
	}

    public int writeTo(DataOutputStream stream) throws IOException {
		int count = mappings.size();
		// One more than the row count, to cover the power-up mapping written next.
		stream.writeShort(count + 1);
        powerUpMapping.write(stream);
		for(int i = 0; i < count; i++) {
			((Mapping)mappings.elementAt(i)).write(stream);
		}
		return RESULT_OK;
    }
    
    /**
     * Turns a missing class into an unchecked error, so callers need no try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

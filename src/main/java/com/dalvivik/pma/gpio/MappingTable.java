/*
 * Keeps one table's mappings as ordered rows and exposes them as a Swing table model. Column 0 is
 * an editable enabled checkbox, and the other columns return the Mapping itself for drawing.
 * Inserting a mapping updates the table's aggregated options and level and copies its
 * uninterrupted flag to every mapping with an equal event. Removing or replacing a mapping
 * recomputes those values through updateInfo, which also derives the table's error and warning
 * flags. read and write store a table as a short count followed by the mappings, with a mapping
 * whose action id is 256 carrying the initial IO input state instead of a row.
 */
package com.dalvivik.pma.gpio;

import com.dalvivik.pma.paa.EntryValidationStatus;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

public class MappingTable extends AbstractTableModel implements GpioEntity, CommonConstants {
	
	/**
	 * This one static mapping is shared by every table: read uses it to parse mappings from the
	 * stream, and write emits it as the initial IO mapping because it holds
	 * GpioAction.initialIoAction.
	 */
	private static Mapping mappingReader = 
		new Mapping("", new GpioEvent("", 512), GpioAction.initialIoAction);

	public static int ERROR_NONE = 0;

	public static final int COLUMN_ENABLED = 0;
	public static final int COLUMN_DESCRIPTION = 1;
	public static final int COLUMN_EVENT = 2;
	public static final int COLUMN_ACTION = 3;
	
	public static final int MAX_TABLE_COUNT = 64;

	private String[] columnIdentifiers = {
			resources.getLabel("on"),
			resources.getLabel("desrciption"),
			resources.getLabel("event"),
			resources.getLabel("action") };

	private GpioProperties gpioProperties = null;
	
	// GpioEntity data members
	private int id = -1;
	/**
	 * Options hold the bitwise OR of all mapping options, and level holds the highest mapping
	 * level; insertMapping updates both, and updateInfo rebuilds them.
	 */
	private int options = 0;
	private int level = 0;
	
	// MappingTable data members
	private String name = "";
	/**
	 * The order of elements in this vector is the row order shown in the table.
	 */
	private Vector mappings = new Vector(10);
	
	private static final int FLAG_SUBROUTINE = 1 << 0;
	public  static final int FLAG_HAS_ERRORS = 1 << 16;
	public  static final int FLAG_HAS_WARNINGS = 1 << 17;
	
	private int tableFlags = 0;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public int getMaxId() {
		return MAX_TABLE_COUNT;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public boolean hasReturn() {
		Mapping mapping = null;
		for (Enumeration enumList = mappings.elements(); enumList.hasMoreElements();) {
			mapping = (Mapping)enumList.nextElement();
			// Mappings with flag 1 are skipped; setValueAt sets that flag when a row's checkbox is
			// cleared.
			if (mapping.testFlag(1)) continue;
			GpioAction action = mapping.getGpioAction();
			if ((action instanceof SelectTableAction) && ((SelectTableAction)action).isReturnAction()) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isSubroutineTable() {
		return (tableFlags & FLAG_SUBROUTINE) > 0;
	}

	public void setSubroutineTable(boolean b) {
		setTableFlag(FLAG_SUBROUTINE, b);
		// Return-action rows are enabled in a subroutine table, and otherwise they are disabled
		// and marked with the flag that the renderer paints as an action error.
		int rowCount = getRowCount();
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            Mapping mapping = getMapping(rowIndex);
            GpioAction action = mapping.getGpioAction();
            if ((action instanceof SelectTableAction) && ((SelectTableAction)action).isReturnAction()) {
            	if (b) {
                	mapping.clearFlag(1);
                	mapping.clearFlag(262144);
            	} else {
                	mapping.setFlag(1);
                	mapping.setFlag(262144);
            	}
                fireTableRowsUpdated(rowIndex, rowIndex);
            }
        }
	}

	public void setTableFlag(int flag, boolean b) {
		int oldFlags = tableFlags;
		if (b) {
			tableFlags |= flag;
		} else {
			tableFlags &= (~flag);
		}
		// Listeners are notified only when the flags actually change, whereas setTableFlags below
		// replaces them with no event.
		if (tableFlags != oldFlags) {
			fireTableDataChanged();
		}
	}
	
	public void setTableFlags(int flags) {
		tableFlags = flags;
	}
	
	public int getTableFlags() {
		return tableFlags;
	}
	
	public boolean testTableFlag(int flag) {
		// This test is true only when every bit of flag is set.
		return (tableFlags & flag) == flag;
	}

	public GpioProperties getGpioProperties() {
		return gpioProperties;
	}

	public void setGpioProperties(GpioProperties gpioProperties) {
		this.gpioProperties = gpioProperties;
	}

	public ImageIcon getIcon() {
		try {
			return resources.getImageIcon("gpioTable", true);
		} catch (Exception e) {
			return null;
		}
	}

	public String getEntityType() {
		return "Table";
	}

	public String getInfo() {
		return getEntityType() + ": " + '\u0100' 
					+ name + '\u0100';
	}

	public int isSupported() {
		return 0;
	}

	public int getRowCount() {
		return mappings.size();
	}

	public int getColumnCount() {
		return columnIdentifiers.length;
	}

	public String getColumnName(int column) {
		return columnIdentifiers[column];
	}

	public Class getColumnClass(int columnIndex) {
		// Column 0 reports Boolean so the table treats it as a checkbox, and every other column
		// carries the whole Mapping.
		return columnIndex == 0 ? Boolean.class : Mapping.class;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		Mapping mapping = (Mapping)mappings.elementAt(rowIndex);
		if (columnIndex == 0) {
			return new Boolean(!mapping.testFlag(262145));
		}
		return mapping;
	}
	
	public Mapping getMapping(int rowIndex) {
		if (rowIndex >= 0 && rowIndex < mappings.size()) {
			return (Mapping)mappings.elementAt(rowIndex);
		}
		// An index out of range returns a fresh empty Mapping instead of null, so flag changes
		// made on it do not reach the table.
		return new Mapping();
	}

	/**
	 * Handler for enable checkbox, other columns are non-editable.
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			Mapping mapping = (Mapping)mappings.elementAt(rowIndex);
			boolean enable = ((Boolean)aValue).booleanValue();
			// Clearing the checkbox always sets flag 1; checking it clears that flag only when the
			// mapping fails the flag test on 327680, and otherwise the row stays disabled.
			if (!enable || mapping.testFlag(327680)) {
				mapping.setFlag(1);
			} else {
				mapping.clearFlag(1);
			}
			fireTableRowsUpdated(rowIndex, rowIndex);
		}
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return columnIndex == 0;
	}
	
	public boolean hasActiveMappings() {
		int activeCount = 0;
		for (Enumeration enumeration = mappings.elements(); enumeration.hasMoreElements();) {
			if (!((Mapping)enumeration.nextElement()).testFlag(1)) {
				activeCount++;
			}
		}
		return activeCount > 0;
	}

	public boolean usesGpioEntity(int entityType, int id, DefaultMutableTreeNode parentNode) {
		int childCount = parentNode.getChildCount();
		// Matches are first gathered under a temporary node, which is attached to parentNode only
		// when at least one mapping added a child.
		DefaultMutableTreeNode tableNode = new DefaultMutableTreeNode();
		for (Enumeration enumeration = mappings.elements(); enumeration.hasMoreElements();) {
			((Mapping)enumeration.nextElement()).usesGpioEntity(entityType, id, tableNode);
		}
		if (tableNode.getChildCount() > 0) {
			tableNode.setUserObject(new EntryValidationStatus(this, getInfo(), id, getIcon()));
			parentNode.add(tableNode);
		}
		// Returns true only if this call added nodes to parentNode.
		return parentNode.getChildCount() > childCount;
	}

	/*
	 * Move row from rowIndex to newRowIndex.
	*/
	public void moveRow(int rowIndex, int newRowIndex) {
		int numberOfRows = mappings.size();
		if (rowIndex  < 0 || rowIndex  >= numberOfRows) return;
		if (newRowIndex < 0 || newRowIndex >= numberOfRows) return;
		if (newRowIndex == rowIndex) return;
		
		Object mapping = mappings.elementAt(rowIndex);
		mappings.removeElementAt(rowIndex);
		// Removing before inserting shifts the rows in between; for example, in five rows, moving
		// row 0 to 3 puts it at index 3 and moves old rows 1 to 3 up by one.
		mappings.insertElementAt(mapping, newRowIndex);
		fireTableDataChanged();
	}

	public void addRow(Mapping aValue) {
		insertMapping(aValue, mappings.size());
	}
	
	public void insertMapping(Mapping aValue, int index) {
		// The flag sync runs before the new mapping is added, so the loop only visits existing
		// mappings.
		updateInterruptedFlag(aValue);
		if (index < mappings.size()) {
			mappings.insertElementAt(aValue, index);
		} else {
			// An index past the end appends the mapping, and index is reset so the insert event
			// reports the row's real position.
			index = mappings.size();
			mappings.addElement(aValue);
		}
		// OR and max can only grow here; shrinking them after a removal needs the full rebuild in
		// updateInfo.
		options |= aValue.getOptions();
		int mappingLevel = aValue.getLevel();
		if (mappingLevel > this.level) {
			this.level = mappingLevel;
		}
		fireTableRowsInserted(index, index);
	}

	private boolean isReturnMapping(Mapping aValue) {
    	GpioAction action = aValue.getGpioAction();
    	if ((action instanceof SelectTableAction)) {
            return ((SelectTableAction)action).isReturnAction();
    	}
		return false;
	}
	
	public void removeMapping(int index) {
		if (index >= 0 && index < mappings.size()) {
			removeRows(new int [] { index });
		}
	}

	/**
	 * When a mapping is inserted it has to be checked against other mappings for possible event overlap.
	 * All mappings with the same event take over the uninterrupted setting of the new mapping.
	 */
	private void updateInterruptedFlag(Mapping aValue) {
		boolean uninterrupted = aValue.testFlag(2);
		GpioEvent aEvent = aValue.getGpioEvent();
		Mapping cValue = null;
		GpioEvent cEvent = null;
		for (Enumeration elements = mappings.elements(); elements.hasMoreElements();) {
			cValue = (Mapping)elements.nextElement();
			cEvent = cValue.getGpioEvent();
			// Events are matched with equals, so distinct objects that are equal count as the same
			// event.
			if (cEvent.equals(aEvent)) {
				if (uninterrupted) {
					cValue.setFlag(2);
				} else {
					cValue.clearFlag(2);
				}
			}
		}
	}
	
	public void replaceRow(Mapping mapping, int rowIndex) {
		int size = mappings.size();
		if (size > 0 && rowIndex >= 0 && rowIndex < size) {
			// The old row is removed first so that it is not part of the flag sync, then the new
			// mapping takes its index.
			mappings.removeElementAt(rowIndex);
			updateInterruptedFlag(mapping);
			mappings.insertElementAt(mapping, rowIndex);
			// A replacement can drop options or lower the level, which the OR and max in
			// insertMapping cannot undo, so everything is recomputed.
			updateInfo();
			fireTableRowsUpdated(rowIndex, rowIndex);
		}
	}
	
	private void updateInfo() {
		level = 0;
		options = 0;
		Mapping mapping = null;
		// Each setTableFlag call here and in the loop can fire its own data-changed event when the
		// flags change.
		setTableFlag(MappingTable.FLAG_HAS_ERRORS, false);
		setTableFlag(MappingTable.FLAG_HAS_WARNINGS, false);
		int size = mappings.size();
		for (int i = 0; i < size; i++) {
			mapping = (Mapping)mappings.elementAt(i);
			level = Math.max(level, mapping.getLevel());
			options |= mapping.getOptions();
			if (mapping.testFlag(65536) || mapping.testFlag(262144)) {
				setTableFlag(FLAG_HAS_ERRORS, true);
			}
			if (mapping.testFlag(131072) || mapping.testFlag(524288)) {
				setTableFlag(FLAG_HAS_WARNINGS, true);
			}
		}
	}
	
    public void removeRows(int[] indices) {
    	if (indices.length > 0) {
	    	int lastIndex = indices.length - 1;
	    	// Indices are removed from the last to the first so earlier positions stay valid; this
	    	// needs ascending input, for example {1, 3} removes 3 and then 1.
	    	for (int i = lastIndex; i >= 0; i--) {
	    		mappings.removeElementAt(indices[i]);
	    	}
	    	updateInfo();
			// The reported deleted range runs from the first to the last index, so it spans any
			// rows in between.
			fireTableRowsDeleted(indices[0], indices[lastIndex]);
    	}
    }
	
    public void removeAll() {
		int [] indices = new int[mappings.size()];
		// An empty table gives an empty array, and removeRows then does nothing and fires no
		// event.
		for (int i = 0; i < indices.length; i++) indices[i] = i;
		removeRows(indices);
    }

	public String toString() {
		return this.name;
	}

	public int validateEntity() {
		int result = 0;
		
		// reset table flags
		setTableFlag(FLAG_HAS_ERRORS, false);
		setTableFlag(FLAG_HAS_WARNINGS, false);
		
		int rowCount = getRowCount();
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            Mapping mapping = getMapping(rowIndex);
            mapping.validateEntity();
			if (mapping.testFlag(65536) || mapping.testFlag(262144)) {
				setTableFlag(FLAG_HAS_ERRORS, true);
			}
			if (mapping.testFlag(131072) || mapping.testFlag(524288)) {
				setTableFlag(FLAG_HAS_WARNINGS, true);
			}
		}
		// The result is 2 if any mapping has errors, 1 if there are only warnings, and 0
		// otherwise.
		if (testTableFlag(FLAG_HAS_ERRORS)) {
			result = 2;
		} else if(testTableFlag(FLAG_HAS_WARNINGS)) {
			result = 1;
		}
        // force update of enable checkboxes
		fireTableDataChanged();
		return result;
	}

	public int getOptions() {
		return options;
	}

	public int getLevel() {
		return level;
	}

	public GpioEntity read(DataInputStream dis) throws IOException {
		// Reading builds and returns a new table without changing this one, and the new table's
		// name and id keep their defaults.
		MappingTable table = new MappingTable();
		// read a new table
		int mappingCount = dis.readShort();
		for (int i = 0; i < mappingCount; i++) {
			Mapping mapping = (Mapping)mappingReader.read(dis);
			GpioAction action = mapping.getGpioAction();
			// A mapping with action id 256 becomes no row; its input state mask goes to the
			// configuration block that GpioProperties.getBlock(7) returns.
			if (action.getId() == 256) {
				// handle io initial state mapping
				ConfigurationBlock cb = (ConfigurationBlock)GpioProperties.getBlock(7);
				cb.setInputState(action.inputStateBitMask);
			} else {
				table.addRow(mapping);
			}
		}
		return table;
	}

	public void write(DataOutputStream dos) throws IOException {
		
		int mappingCount = mappings.size();
		Mapping map = null;
		
		if (GpioAction.initialIoAction.inputStateBitMask > 0) {
			// The count includes the extra initial IO mapping, which is written before the table's
			// own mappings.
			dos.writeShort(mappingCount + 1);
			mappingReader.write(dos);
			// The mask is reset after writing, so a later write only emits the initial IO mapping
			// if the mask has been set again.
			GpioAction.initialIoAction.inputStateBitMask = 0;
		} else {
			dos.writeShort(mappingCount);
		}

		for (int i = 0; i < mappingCount; i++) {
			map = (Mapping)mappings.elementAt(i);
			map.write(dos);
		}
	}
}

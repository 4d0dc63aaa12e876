package com.dalvivik.pma.gpio;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The action to branch to another mapping table.
 */
public class MappingTableEntity extends LabelAction {
	/**
	 * Special table index used to denote that the target is the previous table.
	 */
	public static final int PREVIOUS_TABLE = 256;
	
	/** Flag to denote "call" versus "goto" operation */
	private static final int CALL_FLAG = 512;
    
	/** Table to branch to */
	private int tableIndex = -1;

	/**
	 * New entities have no target; tableIndex stays -1 until setTableIndex is called.
	 */
	public MappingTableEntity() {
		super("Select Mapping Table", 1280);
		hasParameters = true;
		setLevel(3);
	}

	/**
	 * Adds this entity to the tree when it refers to mapping table parentId (parent type 6).
	 */
	public boolean usesGpioEntity(int parentType, int parentId, DefaultMutableTreeNode node) {
		if (parentType == 6 && parentId == tableIndex) {
			node.add(createInfoNode());
			return true;
		}
		return false;
	}

	/**
	 * Set the table index.
	 * 
	 * @param index the index 
	 */
	public void setTableIndex(int index) {
		// The call bit is stripped on load; writeBody adds it back from the target table's active
		// state. For example, 515 becomes 3.
		tableIndex = index & ~CALL_FLAG;
	}

	/**
	 * Get the table index.
	 * 
	 * @return index 
	 */
	public int getTableIndex() {
		return tableIndex;
	}

	/**
	 * Return whether the entity points back to the previously active table.
	 * 
	 * @return <code>true</code> if the entity is setup to return to the
	 *  	   previous table; <code>false</code> otherwise
	 */
	public boolean isPrevious() {
		return tableIndex == PREVIOUS_TABLE;
	}

	/**
	 * Validate the entity's data.
	 * 
	 * @return the validation status
	 */
	public int validateEntity() {
		int status = super.validateEntity();
		
		// Returning to the previous table requires at least one mapping table to exist.
		if (tableIndex == PREVIOUS_TABLE) {
			if (GpioProperties.getEntityContainer(6).size() <= 0) {
				status = 2;
			}
		} else {
			if (getMappingTable() == null) {
				status = 2;
			}
		}
		return status;
	}

	/**
	 * Get the MappingTable identified by this entity.
	 * 
	 * @return the mapping table, or <code>null</code>
	 */
	private MappingTable getMappingTable() {
		Vector tables = GpioProperties.getEntityContainer(6);
		return (tableIndex < 0 || tableIndex >= tables.size()) ? 
				null : (MappingTable)tables.elementAt(tableIndex);
	}

	public String describe() {
		String description = "";
		if (tableIndex == PREVIOUS_TABLE) {
			description += "Return to " + "\u0100Previous\u0100";
			description += " table.";
		} else {
			MappingTable table = getMappingTable();
			if (table != null && table.isSubroutineTable()) {
				description += "Call Mapping Table ";
			} else {
				description += getName() + " ";
			}
			description += (table == null) ? "\u0100<NOT FOUND>\u0100" :
					"\u0100" + table.getName() + "\u0100";
		}
		return description;
	}

	public boolean equals(Object other) {
		return other instanceof MappingTableEntity ? ((MappingTableEntity)other).tableIndex == tableIndex : false;
	}
	
	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeShort(2);
		if (tableIndex == PREVIOUS_TABLE) {
			out.writeShort(tableIndex);
		} else {
			MappingTable table = getMappingTable();
			// The index is looked up again at write time. When the target table is missing,
			// no call flag is added.
			int value = GpioProperties.getEntityContainer(6).indexOf(table);
			// add in the CALL flag
			if (table != null && table.isSubroutineTable()) {
				// Active tables are written as calls: index 3 becomes 515.
				value |= CALL_FLAG;
			}
			out.writeShort(value);
		}
	}
}

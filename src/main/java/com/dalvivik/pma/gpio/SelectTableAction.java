package com.dalvivik.pma.gpio;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Selects another mapping table, or returns from a subroutine table (RETURN_TABLE). The
 * parameter is the table id (short).
 */
public class SelectTableAction extends AgmAction {

	/** Table id meaning "return to the calling table". */
	public static final int RETURN_TABLE = 0xFFFF;

	private int tableId = 0;

	public SelectTableAction() {
		super("Select Table", ACTION_GEN_SELECT_TABLE, 0x00070000, 4);
		hasParameters = true;
	}

	public int getTableId() {
		return tableId;
	}

	public void setTableId(int tableId) {
		this.tableId = tableId & 0xFFFF;
	}

	public boolean isReturnAction() {
		return tableId == RETURN_TABLE;
	}

	@Override
	public String getInfo() {
		if (isReturnAction()) {
			return "Return from table";
		}
		MappingTableBlock mtb = (MappingTableBlock) GpioProperties.getBlock(BLOCK_MAPPING_DATA);
		return "Select table " + '\u0100' + mtb.getTableName(tableId) + '\u0100';
	}

	@Override
	public boolean usesGpioEntity(int entityType, int id, DefaultMutableTreeNode parentNode) {
		if (entityType == ENTITY_TABLE && id == tableId) {
			parentNode.add(createInfoNode());
			return true;
		}
		return false;
	}

	@Override
	protected void writeParameters(DataOutputStream dos) throws IOException {
		dos.writeShort(2);
		dos.writeShort(tableId);
	}
}

package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The mapping tables of the document (BLOCK_MAPPING_DATA). Block 0 is stored without a length:
 * its id, then a short table count and each table. The table names are kept by the manager-only
 * TablePropertyBlock.
 */
public class MappingTableBlock extends GpioBlock {

	private static final String NAME = "Mapping Table Block";

	public static final String PROPERTY_TABLES_CHANGED = "TABLES_CHANGED";

	private static final MappingTable tableReader = new MappingTable();

	private Vector tables = new Vector();

	public MappingTableBlock() {
		id = BLOCK_MAPPING_DATA;
		name = NAME;
	}

	public int getTableCount() {
		return tables.size();
	}

	/** The table at index, or null past the last one (the print module stops there). */
	public MappingTable getMappingTableAt(int index) {
		return index < tables.size() ? (MappingTable) tables.elementAt(index) : null;
	}

	/**
	 * @return the live table container (entity type ENTITY_TABLE)
	 */
	public Vector getMappingTables() {
		return tables;
	}

	/**
	 * @return the name of the table, or "" if there is none at that index
	 */
	public String getTableName(int index) {
		return index >= 0 && index < tables.size() ? getMappingTableAt(index).getName() : "";
	}

	public void addMappingTable(MappingTable table) {
		tables.addElement(table);
		renumber();
		firePropertyChanged(PROPERTY_TABLES_CHANGED, null, tables);
	}

	/**
	 * Removes the table and numbers the others again.
	 *
	 * @return 3 if another table still refers to the removed one, else 0
	 */
	public int removeMappingTableAt(int index) {
		MappingTable table = getMappingTableAt(index);
		int removedId = table.getId();
		tables.removeElementAt(index);
		renumber();
		firePropertyChanged(PROPERTY_TABLES_CHANGED, table, tables);
		DefaultMutableTreeNode node = new DefaultMutableTreeNode();
		for (int i = 0; i < tables.size(); i++) {
			getMappingTableAt(i).usesGpioEntity(ENTITY_TABLE, removedId, node);
		}
		return node.getChildCount() > 0 ? 3 : 0;
	}

	private void renumber() {
		for (int i = 0; i < tables.size(); i++) {
			getMappingTableAt(i).setId(i);
		}
	}

	@Override
	public void reset() {
		super.reset();
		tables.removeAllElements();
	}

	@Override
	public void readProperties(DataInputStream dis) throws IOException {
		tables.removeAllElements();
		int count = dis.readShort();
		for (int i = 0; i < count; i++) {
			MappingTable table = (MappingTable) tableReader.read(dis);
			table.setName("Table-" + (i + 1));
			tables.addElement(table);
		}
		renumber();
	}

	@Override
	public void writeProperties(DataOutputStream dos) throws IOException {
		dos.writeShort(tables.size());
		for (int i = 0; i < tables.size(); i++) {
			getMappingTableAt(i).write(dos);
		}
	}

	/**
	 * Block 0 carries no length: the reader reads its properties straight from the stream.
	 */
	@Override
	public void write(DataOutputStream dos) throws IOException {
		java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
		writeProperties(new DataOutputStream(bos));
		blockData = bos.toByteArray();
		dos.writeShort(id);
		dos.write(blockData);
	}

	/**
	 * Manager-only block with the table names: a short count, then each name (short length and
	 * bytes).
	 */
	public static class TablePropertyBlock extends GpioBlock {

		private static final String NAME = "Table Property Block";

		private Vector names = new Vector();

		public TablePropertyBlock() {
			id = BLOCK_TABLE_PROPERTIES;
			name = NAME;
		}

		public int getCount() {
			return names.size();
		}

		public String getName(int index) {
			return (String) names.elementAt(index);
		}

		@Override
		public void reset() {
			super.reset();
			names.removeAllElements();
		}

		@Override
		public void readProperties(DataInputStream dis) throws IOException {
			names.removeAllElements();
			int count = dis.readShort();
			MappingTableBlock mtb = (MappingTableBlock) GpioProperties.getBlock(BLOCK_MAPPING_DATA);
			for (int i = 0; i < count; i++) {
				byte[] buf = new byte[dis.readShort()];
				dis.readFully(buf);
				String tableName = new String(buf);
				names.addElement(tableName);
				if (i < mtb.getTableCount()) {
					mtb.getMappingTableAt(i).setName(tableName);
				}
			}
		}

		@Override
		public void writeProperties(DataOutputStream dos) throws IOException {
			MappingTableBlock mtb = (MappingTableBlock) GpioProperties.getBlock(BLOCK_MAPPING_DATA);
			int count = mtb.getTableCount();
			if (count > 0) {
				dos.writeShort(count);
				for (int i = 0; i < count; i++) {
					byte[] buf = mtb.getTableName(i).getBytes();
					dos.writeShort(buf.length);
					dos.write(buf);
				}
			}
		}
	}
}

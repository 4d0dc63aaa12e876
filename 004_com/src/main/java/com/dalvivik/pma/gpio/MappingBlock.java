/*
 * Keeps an ordered list of GpioTableModel tables and listens to each one. Table edits, additions
 * and removals are re-fired as TABLE_CHANGED, TABLE_ADDED and TABLE_REMOVED events. After each
 * add, remove or edit it recomputes the block's flags and state from its tables. Removing a table
 * also renumbers table-selector actions in the tables that remain. The nested TableNameBlock reads
 * and writes names and flags for these same tables, so its payload must be read after this block
 * has created them.
 */
package com.dalvivik.pma.gpio;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class MappingBlock extends ConfigBlock implements javax.swing.event.TableModelListener {
	public static final String TABLE_ADDED_EVENT = "TABLE_ADDED";
	public static final String TABLE_REMOVED_EVENT = "TABLE_REMOVED";
	public static final String TABLE_CHANGED_EVENT = "TABLE_CHANGED";

	public static final String MAPPING_BLOCK_NAME = "Mapping Block";

	/**
	 * A table's position in this Vector is the index that MappingTableSelector actions refer to.
	 */
	private Vector tables = new Vector();
	public TableNameBlock tableNameBlock = new TableNameBlock();

	public MappingBlock() {
		name = MAPPING_BLOCK_NAME;
		id = 0;
	}

	public void tableChanged(javax.swing.event.TableModelEvent e) {
		// Editing a table can change its type or category, so the flags are recomputed after the
		// event is forwarded.
		fireChange(TABLE_CHANGED_EVENT, null, (GpioTableModel) e.getSource());
		refreshFlags();
	}

	/**
	 * With two tables of category 1 and 5 and type 2 and 4, flg is 1|2|4 = 7 and cat is max(3,1,5)
	 * = 5. One table passes its own type and category through unchanged, and with no tables both
	 * values are 0.
	 */
	private void refreshFlags() {
		int tblCnt = tables.size();
		int cat = 0;
		int flg = 0;

		if (tblCnt > 1) { // Table flag (Goto)
			flg |= 1;
			cat = 3;
			for (int i = 0; i < tblCnt; i++) {
				GpioTableModel t = (GpioTableModel)tables.elementAt(i);
				cat = Math.max(cat, t.getCategory());
				flg |= t.getType();
			}

		}
		else if (tblCnt == 1){
			GpioTableModel t = (GpioTableModel)tables.elementAt(0);
			flg |= t.getType();
			cat = t.getCategory();
		}
		setFlags(flg);
		setState(cat);
	}

	private void setTables(GpioTableModel[] newTables) {
		for (int i = 0, count = tables.size(); i < count; i++) {
			// Always removes index 0, because the vector shifts down after each removal. The count
			// is captured before the loop. Passing false skips selector renumbering.
			removeTableAt(0, false);
		}
		if (newTables != null && newTables.length > 0) {
			for (int i = 0; i < newTables.length; i++) {
				// Only the last append notifies, so one TABLE_ADDED event and one flag refresh
				// cover the whole batch.
				appendTable(newTables[i], i == newTables.length - 1);
			}
		}
	}

	public Vector getTables() {
		return tables;
	}

	public GpioTableModel getTable(int index) {
		GpioTableModel result = null;
		try {
			result = (GpioTableModel)tables.elementAt(index);
		} catch (ArrayIndexOutOfBoundsException e) {}
		return result;
	}

	public int removeTable(int index) {
		int result = removeTableAt(index, true);
		refreshFlags();
		return result;
	}

	/**
	 * The finally block runs the selector adjustment even when the index was out of range. The
	 * result is 0, or 3 when a selector that pointed at the removed table was reset.
	 */
	private int removeTableAt(int index, boolean adjustMappings) {
		int result = 0;

		try {
			GpioTableModel deletedTable = (GpioTableModel)tables.elementAt(index);
			deletedTable.removeTableModelListener(this);
			tables.removeElement(deletedTable);
			fireChange(TABLE_REMOVED_EVENT, deletedTable, null);
		} catch (ArrayIndexOutOfBoundsException e) {
		} finally {
			if (adjustMappings) {
				result = adjustActionsForRemoval(index);
			}
		}
		return result;
	}

	public void addTable(GpioTableModel table) {
		appendTable(table, true);
	}

	private void appendTable(GpioTableModel table, boolean notifyChange) {
		if (table != null) {
			table.addTableModelListener(this);
			tables.addElement(table);
			if (notifyChange) {
				// The old value is an array of all tables, including the new one. The new value
				// holds just the added table.
				fireChange(TABLE_ADDED_EVENT, tables.toArray(), new GpioTableModel[] {table});
				refreshFlags();
			}
		}
	}


	public int getTableCount() {
		return tables.size();
	}

	public void setTableName(int index, String newName) {
		try {
			((GpioTableModel)tables.elementAt(index)).setEntityName(newName);
		} catch (ArrayIndexOutOfBoundsException e) {
		}
	}

	public String getTableName(int index) {
		try {
			return ((GpioTableModel)tables.elementAt(index)).getEntityName();
		} catch (ArrayIndexOutOfBoundsException e) {
			return "";
		}
	}

	@Override
	public void clearData() {
		super.clearData();
		setTables((GpioTableModel[])null);
	}

	@Override
	public void readPayload(DataInputStream in) throws IOException {
		// t only serves as a reader. Each table gets a default one-based name such as "Table - 1",
		// which a later TableNameBlock read can replace.
		GpioTableModel t = new GpioTableModel();
		short numTables = in.readShort();
		GpioTableModel[] newTables = new GpioTableModel[numTables];
		for (int i = 0; i < newTables.length; i++) {
			newTables[i] = (GpioTableModel)t.read(in);
			newTables[i].setEntityName("Table - " + (i + 1));
		}
		setTables(newTables);
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		// Builds the whole block (id, count, then every table) in a buffer, keeps the bytes in
		// data, and copies them to out. writePayload is therefore left empty.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeShort(id);
		int tCount = tables.size();
		dos.writeShort(tCount);

		for (int i = 0; i < tCount; i++) {
			((GpioTableModel)tables.elementAt(i)).write(dos);
		}
		data = baos.toByteArray();
		out.write(data);
	}

	@Override
	public void writePayload(DataOutputStream out) throws IOException {}

	/**
	 * Runs after removal, so only the remaining tables are scanned. For example, removing index 1
	 * from tables 0 to 3 resets a selector pointing at 1 to -1 and flags its mapping, turns 3 into
	 * 2 and leaves 0 unchanged. Selectors that report isPrevious are skipped.
	 */
	private int adjustActionsForRemoval(int removedTableIndex) {
		int changeStatus = 0;
		int tblCnt = tables.size();

		for (int tblIdx = 0; tblIdx < tblCnt; tblIdx++) {
			GpioTableModel currentTable = (GpioTableModel)tables.elementAt(tblIdx);
			int mappCnt = currentTable.getRowCount();

			for (int mappIdx = 0; mappIdx < mappCnt; mappIdx++) {
				Mapping currentMapping = currentTable.getMapping(mappIdx);
				GpioAction currentAction = currentMapping.getGpioAction();
				if (currentAction instanceof MappingTableSelector) {
					MappingTableSelector currentSelector = (MappingTableSelector)currentAction;
					if (! currentSelector.isPrevious()) {
						int selectedTableIndex = currentSelector.getTableIndex();
						if (selectedTableIndex == removedTableIndex) {
							currentSelector.setTableIndex(-1);
							currentMapping.setFlag(1);
							currentMapping.setFlag(262144);
							changeStatus = 0x03;
						}
						else if (selectedTableIndex > removedTableIndex) {
							currentSelector.setTableIndex(--selectedTableIndex);
						}
					}
				}
			}
		}
		return changeStatus;
	}

	public class TableNameBlock extends ConfigBlock {
		public static final String TABLE_NAME_BLOCK_NAME = "Table Name Block";
		public static final int DEFAULT_INDEX = 0;

		/**
		 * Being private, only the enclosing MappingBlock's field creates it.
		 */
		private TableNameBlock() {
			super();
			id = 32770;
			name = TABLE_NAME_BLOCK_NAME;
		}

		public String getNameAt(int index) {
			return getTableName(index);
		}

		public int getCount() {
			return getTableCount();
		}

		@Override
		public void readPayload(DataInputStream in) throws IOException {
			// Each table has a length-prefixed record. Tag 0 is followed by a 4-byte flags int, 5
			// bytes in all. Any other first byte starts the name, which runs to the end of the
			// record. getTable(i) must already exist.
			short count = in.readShort();
			for (int i = 0; i < count; i++) {
				GpioTableModel table = getTable(i);
				short len = in.readShort();

				int offset = 0;
				while (offset < len) {
					int tag = in.read();
					switch (tag) {
					case 0: // flags
						table.setFlags(in.readInt());
						offset += 5;
						break;
					default: // name
						byte[] name = new byte[len - offset];
						// The byte read as a tag is the name's first character, so it is put back
						// at position 0.
						name[0] = (byte)tag;
						in.read(name, 1, name.length - 1);
						table.setEntityName(new String(name));
						offset = len;
					}
				}
			}
		}

		@Override
		public void writePayload(DataOutputStream out) throws IOException {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			out.writeShort((short)tables.size());
			for (Enumeration e = tables.elements(); e.hasMoreElements(); ) {
				// The buffer is reused per table. Each record has the optional flags part (only
				// when flags are above 0) followed by the name. writeBytes keeps the low byte of
				// each char.
				baos.reset();
				GpioTableModel t = (GpioTableModel)e.nextElement();

				int flags = t.getFlags();
				if (flags > 0) { // flags
					dos.write(0);
					dos.writeInt(flags);
				}
				dos.writeBytes(t.getEntityName());
				out.writeShort((short)baos.size());
				out.write(baos.toByteArray());
			}
		}
	}
}

package com.dalvivik.pma.gpio;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * <p>
 * The <code>MappingBlock</code> represents a collection of mapping table data
 * for a GPIO configuration.
 * </p>
 */

public class MappingBlock extends BlockEntity implements TableModelListener {
	/**
	 * The name of this entity.
	 */
	public static final String MAPPING_BLOCK_NAME = "Mapping Block";

	private Vector tables = new Vector();

	/**
	 * Maps mapping table indices to alias names.
	 */
	public TableNameBlock tableNames = new TableNameBlock();

	/**
	 * Default constructor.
	 * 
	 * @param c
	 *            GPIO config context.
	 */
	public MappingBlock(GpioProperties c) {
		super(c);

		name = MAPPING_BLOCK_NAME;
		id = 0;
	}

	public void tableChanged(TableModelEvent e) {
		refreshTables();
	}

	private void refreshTables() {

		// Clears then rebuilds the option bits from every table, firing OPTIONS_CHANGED only if
		// the combined bits differ.
		int size = tables.size();
		int maxLevel = 0;
		int num = getOptions();
		clearOptions();
		// With several tables the check level is at least 3 and used bit 1 is set, even if every
		// table reports less.
		if (size > 1) {
			setUsed(true, 1);
			maxLevel = 3;
			for (int i = 0; i < size; i++) {
				MappingTable table = (MappingTable) tables.elementAt(i);
				maxLevel = Math.max(maxLevel, table.getCheckLevel());
				setUsed(true, table.getOptions());				
			}
		} else if (size == 1){
			MappingTable table = (MappingTable) tables.elementAt(0);
			setUsed(true, table.getOptions());
			maxLevel = table.getCheckLevel();
		}
		if (num != getOptions()){
			firePropertyChange("OPTIONS_CHANGED", new Integer(num), new Integer(getOptions()));
		}
		setCheckLevel(maxLevel);
	}

	private void setTables(MappingTable[] mtables) {
		int sz = tables.size();

		// Always removes index 0 so the shrinking vector is emptied; link is false because there
		// are no go-to actions to fix up.
		for (int i = 0; i < sz; i++)
			removeTableAt(0, false);

		if (mtables != null && mtables.length > 0) {
			for (int i = 0; i < mtables.length; i++)
				addTable(mtables[i]);
			// An empty or null array skips this, yet the removals above do not refresh, so options
			// and check level keep their old values.
			refreshTables();
		}
	}

	/**
	 * Gets the list of <code>MappingTable</code>'s.
	 */
	public Vector getTables() {
		return tables;
	}

	/**
	 * Gets a <code>MappingTable</code> from this block.
	 * 
	 * @param index
	 *            table index.
	 * @return the table, or <b>null</b> if the index is out of range.
	 */
	public MappingTable getTable(int index) {
		MappingTable table = null;
		// Out-of-range indices return null instead of throwing.
		try {
			table = (MappingTable) tables.elementAt(index);
		} catch (ArrayIndexOutOfBoundsException ex) {
		}
		return table;
	}

	/**
	 * Removes a <code>MappingTable</code> from this block.
	 * 
	 * @param index
	 *            table index.
	 * 
	 * @return <b>3</b> iff actions referring to the table have changed as a
	 *         result of this operation, else <b>0</b>.
	 * 
	 */
	public int removeTable(int index) {
		int ret = removeTableAt(index, true);
		refreshTables();
		return ret;
	}

	private int removeTableAt(int index, boolean link) {

		int refresh = 0;
		try {
			MappingTable table = (MappingTable) tables.elementAt(index);
			table.removeTableModelListener(this);
			tables.removeElement(table);
		} catch (ArrayIndexOutOfBoundsException ex) {
		} finally {
			// Go-to links are adjusted even when the index was out of range and nothing was
			// removed.
			if (link)
				refresh = unlinkTable(index);
		}
		return refresh;

	}

	/**
	 * Adds a <code>MappingTable</code> to this block.
	 * 
	 * @param mt
	 *            mapping table.
	 * 
	 */
	public void addTable(MappingTable mt) {
		mt.addTableModelListener(this);
		tables.addElement(mt);
		refreshTables();
	}

	/**
	 * Gets the number of mapping tables.
	 */
	public int getTableCount() {
		return tables.size();
	}

	/**
	 * Sets the alias name of a mapping table.
	 * 
	 * @param index
	 *            table index
	 * @param name
	 *            table alias name.
	 */
	public void setTableName(int index, String name) {
		try {
			((MappingTable) tables.elementAt(index)).setName(name);
		} catch (ArrayIndexOutOfBoundsException ex) {
		}
	}

	/**
	 * Gets the alias name of a mapping table.
	 * 
	 * @param index
	 *            table index
	 * 
	 * @return table alias name.
	 */
	public String getTableName(int index) {
		String name = "";
		try {
			name = ((MappingTable) tables.elementAt(index)).getName();
		} catch (ArrayIndexOutOfBoundsException ex) {
		}
		return name;
	}

	public void reset() {
		setTables((MappingTable[]) null);
	}

	public void readBlock(DataInputStream in) throws IOException {

		MappingTable temp = new MappingTable(config);

		// read table data.
		short ntables = in.readShort();

		// A negative count makes this array allocation throw.
		MappingTable[] mtables = new MappingTable[ntables];

		for (int j = 0; j < ntables; j++) {
			// read returns a new entity or the temp itself; each result is used as its own table.
			mtables[j] = (MappingTable) temp.read(in);
			// default name.
			mtables[j].setName("Table - " + (j + 1));
		}
		setTables(mtables);
	}

	public void writeBlock(DataOutputStream out) throws IOException {

	}

	public void write(DataOutputStream out) throws IOException {
		// block type
		out.writeShort(id);

		Enumeration elements = tables.elements();
		int ntables = tables.size();

		// number of tables
		out.writeShort(ntables);

		while (elements.hasMoreElements()) {
			((MappingTable) elements.nextElement()).write(out);
		}
	}

	// Clears or shifts the table index of go-to actions after a table removal.
	private int unlinkTable(int index) {
		int refresh = 0;
		int size = tables.size();
		for (int i = 0; i < size; i++) {
			MappingTable table = (MappingTable) tables.elementAt(i);
			int rowCount = table.getRowCount();
			for (int row = 0; row < rowCount; row++) {
				Mapping mapping = table.getMapping(row);
				GpioAction2 gpioAction = mapping.getGpioAction();
				if (gpioAction instanceof GoToAction) {
					GoToAction goTo = (GoToAction) gpioAction;
					if (!goTo.isLocal()) {
						int target = goTo.getTableIndex();
						// Links to the removed table are cleared to -1 and the mapping flagged;
						// links past it shift down by one to follow the removal.
						if (target == index) {
							goTo.setTableIndex(-1);
							mapping.setFlag(1);
							mapping.setFlag(262144);
							refresh = 3;
						} else if (target > index) {
							goTo.setTableIndex(target - 1);
						}
					}
				}
			}
		}
		return refresh;
	}

	/**
	 * Maintains mapping table alias names. Block id is 32770.
	 * 
	 */
	public class TableNameBlock extends BlockEntity {

		/**
		 * Block name.
		 */
		public static final String TABLE_NAME_BLOCK_NAME = "Table Name Block";

		/**
		 * Block type constant.
		 */
		public static final int TABLE_NAME_BLOCK_TYPE = 0;

		private TableNameBlock() {
			super();
			id = 32770;
			name = TABLE_NAME_BLOCK_NAME;
		}

		/**
		 * Gets the alias name of a mapping table.
		 * 
		 * @param index
		 *            table index
		 * 
		 * @return table alias name.
		 */
		public String getTableName(int index) {
			return MappingBlock.this.getTableName(index);
		}

		/**
		 * Gets the number of mapping tables.
		 */
		public int getTableCount() {
			return MappingBlock.this.getTableCount();
		}

		/**
		 * Reads the table states and alias names.
		 * 
		 * @param in
		 * @throws IOException
		 */
		public void readBlock(DataInputStream in) throws IOException {

			short ntables = in.readShort();

			for (int j = 0; j < ntables; j++) {
				// Tables are matched by position, so this block must be read after the mapping
				// block; a missing table gives null and a failure when set.
				MappingTable table = MappingBlock.this.getTable(j);
				short sz = in.readShort();
				int k = 0;
				while (k < sz) {
					int id = in.read();
					switch (id) {
					case 0:
						table.setState(in.readInt());
						// The state record is one id byte plus a four-byte int.
						k += 5;
						break;
					default: {
						// name may not have an ID.
						byte[] bytes = new byte[sz - k];
						bytes[0] = (byte) id;
						in.read(bytes, 1, (bytes.length - 1));
						table.setName(new String(bytes));
						k = sz;
					}
					}
				}
			}
		}

		/**
		 * Writes the table states and alias names.
		 * 
		 * @param out
		 * @throws IOException
		 */
		public void writeBlock(DataOutputStream out) throws IOException {

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			out.writeShort(tables.size());

			Enumeration elements = tables.elements();

			while (elements.hasMoreElements()) {
				bos.reset();
				MappingTable table = (MappingTable) elements.nextElement();
				int state = table.getState2();
				// The state record is written only when positive; otherwise the record holds only
				// the name.
				if (state > 0) {
					dos.write(0);
					dos.writeInt(state);
				}
				dos.writeBytes(table.getName());
				// Each record is prefixed with its byte length so the reader can tell where the
				// name ends.
				out.writeShort(bos.size());
				out.write(bos.toByteArray());
			}
		}
	}
}

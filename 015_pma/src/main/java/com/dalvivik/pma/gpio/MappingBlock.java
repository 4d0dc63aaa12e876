package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

//============================================================================
public class MappingBlock extends AbstractGpioBlock
    implements TableModelListener {

    public static final String BLOCK_NAME = "Mapping Block";

    private Vector tables = new Vector();

    public TableNameBlock tableNames = new TableNameBlock();

    public MappingBlock(GpioManager manager) {
        super(manager);

        name = BLOCK_NAME;
        id = 0;

        // create at least one table
        addNewTable();
    }

    // ========================================================================
    // monitor content changes
    // ========================================================================

    // some part of the content has changed
    public void tableChanged(TableModelEvent e) {
        refresh();
    }

    /** Recompute the option bits and the level from the tables.
     * The level is the highest level among all the tables.
     * If the option bits changed, the manager is told so.
     */
    private void refresh() {
        int count = tables.size();
        int maxLevel = 0;
        int prev = getOptionBits();
        clearFlags();
        // With more than one table, option bit 1 is set and the level is at least 3.
        if (count > 1) {        // several tables: set option bit 1
            maxLevel = 3;       // and use at least level 3
            setFlag2(true, 1);
            MappingTable table;
            for (int i = 0; i < count; i++) {
                table = (MappingTable) tables.elementAt(i);
                maxLevel = Math.max(maxLevel, table.getLevel());
                setFlag2(true, table.getOptionBits());
            }
        } else {
            // fill in bits based on the state of the only table
            MappingTable table = (MappingTable) tables.elementAt(0);
            setFlag2(true, table.getOptionBits());
            maxLevel = table.getLevel();
        }
        // tell the manager that some content has changed
        if (prev != getOptionBits()) {
            // Only the options are announced to the manager; the level goes through setDelay.
            fireChange(
                "OPTIONS_CHANGED",
                new Integer(prev),
                new Integer(getOptionBits()));
        }
        // set the new level.
        setDelay(maxLevel);
    }

    // ========================================================================
    // mapping tables manipulation
    // ========================================================================

    public void setTables(MappingTable[] otherContent) {
        int count = tables.size();
        // Removes without adjusting, since all references are being replaced.
        for (int i = 0; i < count; i++) {
            removeTableAt(0, false);
        }
        if (otherContent != null && otherContent.length > 0) {
            for (int i = 0; i < otherContent.length; i++) {
                addTable(otherContent[i]);
            }
            refresh();
        } else {
            addNewTable();  	// create at least one empty table
        }
    }

    public Vector getTables() {
        return tables;
    }

    public MappingTable getTable(int index) {
        MappingTable result = null;
        try {
            result = (MappingTable) tables.elementAt(index);
        } catch (ArrayIndexOutOfBoundsException ignore) {
        }
        return result;
    }

    public int removeTable(int index) {
        int result = removeTableAt(index, true);
        // The block always keeps at least one table.
        if (tables.size() == 0) {   // possible but strange...
            addNewTable();              // be nice: create at least one
        }
        refresh();
        return result;
    }

    // ========================================================================
    // table removal
    // ========================================================================
    private int removeTableAt(int index, boolean adjust) {
        int option = 0;
        // A bad index is ignored, but the references are still adjusted in finally.
        try {
            MappingTable table = (MappingTable)tables.elementAt(index);
            table.removeTableModelListener(this);
            tables.removeElement(table);
        } catch (ArrayIndexOutOfBoundsException ignore) {
        } finally {
            if (adjust) {
                option = adjustMappingsAfterRemoval(index);
            }
        }
        return option;
    }

    /** Add new table. */
    private void addTable(MappingTable table) {
        table.addTableModelListener(this);
        tables.addElement(table);
    }

    /** Create and append an empty mapping table. */
    public MappingTable addNewTable() {
        MappingTable table = new MappingTable(manager);
        addTable(table);

        // name it after the new table count (first is 1)
        table.setName("Table-" + getTableCount());

        refresh();
        return table;
    }

    public int getTableCount() {
        return tables.size();
    }

    public void setTableName(int index, String name) {
        try {
            MappingTable table = (MappingTable) tables.elementAt(index);
            table.setName(name);
        } catch (ArrayIndexOutOfBoundsException ignore) {
        }
    }

    public String getTableName(int index) {
        String result = "";
        try {
            MappingTable table = (MappingTable) tables.elementAt(index);
            result = table.getName();
        } catch (ArrayIndexOutOfBoundsException ignore) {
        }
        return result;
    }

    // --------------------------------------------------------------------
    public void reset() {
        setTables( (MappingTable[]) null);
    }

    // ========================================================================
    // IO
    //      [block id as short]
    //      [number of tables as short]
    //      [each table]
    // ========================================================================

    public void readBody(DataInputStream data) throws IOException {
        MappingTable table = new MappingTable(manager);
        short tableCount = data.readShort();
        // A negative count makes the array allocation throw.
        MappingTable[] newTables = new MappingTable[tableCount];
        for (int i = 0; i < tableCount; i++) {
            newTables[i] = (MappingTable) table.read(data);
            // These default names differ from addNewTable's and are expected to be replaced when
            // the table name block is read.
            newTables[i].setName("Table - " + (i + 1));
        }
        setTables(newTables);
    }

    public void write(DataOutputStream data) throws IOException {
        // Writes the whole block itself, bypassing readBody/writeBody framing.
        data.writeShort(id);        // id known externally
        // write out the table count
        int tableCount = tables.size();
        data.writeShort(tableCount);

        // write out all tables
        MappingTable table = null;
        for (int i = 0; i < tableCount; i++) {
            table = (MappingTable) tables.elementAt(i);
            table.write(data);
        }
    }

    public void writeBody(DataOutputStream data) throws IOException {
        // everything is written by write()
    }

    /**
     * Link-data actions refer to their receiving table by index, not ID.
     * So when we remove a table, we scan all remaining tables for
     * link-data actions and, for each one found:
     * a) if its reference matches the removed table, set it to -1
     * and flag the mapping;
     * b) if its reference is greater than the removed index,
     * shift it by -1.
     * @return 3 if a reference to the removed table was cleared, else zero
     */
    private int adjustMappingsAfterRemoval(int removedIndex) {
        int result = 0;
        int tableCount = tables.size();
        MappingTable source;
        Mapping mapping = null;
        GpioAction action = null;
        for (int t = 0; t < tableCount; t++) {
            source = (MappingTable) tables.elementAt(t);
            int mappingCount = source.getRowCount();
            for (int m = 0; m < mappingCount; m++) { // loop thru all mappings
                mapping = source.getMapping(m);
                action = mapping.getGpioAction();
                // 1280 is the link-data action id, whose value2 holds a table index.
                if (action.getId() == 1280) {
                    if (action.value2 == removedIndex) {
                        action.value2 = -1;
                        mapping.setFlag(1);
                        // Marks the mapping as having lost its target table.
                        mapping.setFlag(262144);
                        result = 3;
                    } else if (action.value2 > removedIndex) {
                        action.value2 -= 1; // shift left (same order)
                    }
                }
            }
        }
        return result;
    }

// ============================================================================
    /**
     * Quick-name index for tables.
     */
    public class TableNameBlock extends AbstractGpioBlock {

        public static final String BLOCK_NAME = "Table Name Block";

        /**
         * Built only by the enclosing block, so the manager reference comes from the outer
         * instance.
         */
        private TableNameBlock() {
            super();
            id = 32770;
            name = BLOCK_NAME;
        }

        public String getTableNameAt(int index) {
            return getTableName(index);
        }

        public int getTableCount() {
            return MappingBlock.this.getTableCount();
        }

        // ========================================================================
        // IO
        // ========================================================================

        public void readBody(DataInputStream data) throws IOException {
            short tableCount = data.readShort();

            byte[] tableNameBytes;
            String tableName;
            for (int i = 0; i < tableCount; i++) {
                // Each name is a short byte length followed by the bytes; indexes with no table
                // are ignored by setTableName.
                tableNameBytes = new byte[data.readShort()];
                data.read(tableNameBytes);
                tableName = new String(tableNameBytes);
                MappingBlock.this.setTableName(i, tableName);
            }
        }

        public void writeBody(DataOutputStream data) throws IOException {
            int tableCount = MappingBlock.this.tables.size();
            byte[] tableNameBytes;
            data.writeShort(tableCount);

            for (int i = 0; i < tableCount; i++) {
                // Uses the platform default charset, as readBody does when decoding.
                tableNameBytes = MappingBlock.this.getTableName(i).getBytes();
                data.writeShort(tableNameBytes.length);
                data.write(tableNameBytes);
            }
        }
    } // TableNameBlock
}

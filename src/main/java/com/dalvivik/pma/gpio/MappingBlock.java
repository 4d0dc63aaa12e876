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
 * Keeps the mapping tables, derives its options and level from them, and reports changes to the
 * properties listener.
 */
public class MappingBlock extends BlockEntity implements TableModelListener
{
    public static final String  MAPPING_BLOCK_NAME   = "Mapping Block";

    private Vector      tables          = null;
    public TableNameBlock   tableNameBlock      = null;


    public MappingBlock (GpioProperties owner)
    {
        super (owner);

        tables = new Vector();
        tableNameBlock = new TableNameBlock ();

        name = MAPPING_BLOCK_NAME;
        id = 0;
    }


    public void tableChanged (TableModelEvent event)
    {
        updateOptionsAndLevel ();
    }


    /**
     * Runs again on any table edit, add or removal, so the options always reflect the current
     * tables.
     */
    private void updateOptionsAndLevel ()
    {
        MappingTable    table;
        int        tCount;
        int        level;
        int        previousOptions;

        tCount = tables.size ();
        level = 0;
        previousOptions = getOptions ();
        // Options are rebuilt from scratch, so options of removed tables do not remain.
        clearOptions ();

        // More than one table sets option bit 1 and needs at least level 3, raised further by any
        // table with a higher level.
        if (tCount > 1) {
            // There are multiple map tables; update the options
            // Turn on the multiple tables flag
            setOption (true, 1);

            // Multiple tables need at least level 3
            level = 3;

            // Go through all of the tables and get any extra options
            for (int tCount2 = 0; tCount2 < tCount; tCount2++) {
                table = (MappingTable)tables.elementAt (tCount2);

                // Get the level from the tables with the highest level
                level = Math.max (level, table.getLevel());

                // Get any options from the table
                setOption (true, table.getOptions());
            }

        } else if (tCount == 1) {
            // There is only one table; take over its options and level
            table = (MappingTable)tables.elementAt (0);

            setOption (true, table.getOptions());
            level = table.getLevel();
        }

        // An event is sent only when the options actually changed.
        if (previousOptions != getOptions()) {
            fireChange ("OPTIONS_CHANGED",
                                new Integer (previousOptions), new Integer (getOptions()));
        }

        // The level is passed to setLevel as the version level, the same way GpioProperties uses
        // it; no tables means level 0.
        setLevel (level);
    }


    private void setTables (MappingTable[] models)
    {
        int       tCount;
        int       nCount;

        // Remove any existing tables
        tCount = tables.size ();

        // Always removes index 0, since each removal moves the rest down; mappings are not
        // renumbered because every table goes.
        for (int tCount2 = 0; tCount2 < tCount; tCount2++) {
            removeTableInternal (0, false);
        }

        if (models != null && models.length > 0) {
            for (nCount = 0; nCount < models.length; nCount++) {
                addTable (models[nCount]);
            }

            // With no new tables this is not reached, so the options and level from before the
            // reset stay as they were.
            updateOptionsAndLevel ();
        }
    }


    public Vector getTables ()
    {
        return tables;
    }


    public MappingTable getTable (int index)
    {
        MappingTable    abstractModel;

        abstractModel = null;

        // An index out of range gives null rather than throwing.
        try {
            abstractModel = (MappingTable)tables.elementAt (index);

        } catch (ArrayIndexOutOfBoundsException exception) {
        }

        return abstractModel;
    }


    public int removeTable (int index)
    {
        int       result;

        result = removeTableInternal (index, true);

        updateOptionsAndLevel ();

        return (result);
    }


    /**
     * An out of range index leaves the list unchanged, yet the mappings are still renumbered when
     * asked.
     */
    private int removeTableInternal (int index, boolean updateMappings)
    {
        int       result;

        result = 0;
        MappingTable    model;

        try {
            model = (MappingTable)tables.elementAt (index);
            model.removeTableModelListener (this);
            tables.removeElement (model);

        } catch (ArrayIndexOutOfBoundsException exception) {
        } finally {
            if (updateMappings) {
                result = updateMappingsAfterRemoval (index);
            }
        }

        return (result);
    }


    public void addTable (MappingTable table)
    {
        table.addTableModelListener (this);
        tables.addElement (table);

        updateOptionsAndLevel ();
    }


    public int getTableCount ()
    {
        return tables.size ();
    }


    public void setTableName (int index, String name)
    {
        try {
            ((MappingTable)tables.elementAt (index)).setName (name);

        } catch (ArrayIndexOutOfBoundsException exception) {
        }
    }


    public String getTableName (int index)
    {
        String    name;

        try {
            name = ((MappingTable)tables.elementAt (index)).getName();

        } catch (ArrayIndexOutOfBoundsException exception) {
            name = "";
        }

        return (name);
    }


    /**
     * Removes all mapping tables.
     */
    public void afterLoad ()
    {
        setTables (null);
    }


    /**
     * Reads the mapping tables from the stream.
     */
    public void readPayload (DataInputStream dataStream) throws IOException
    {
        MappingTable     mappingTable;
        MappingTable[]     newTables;

        int       tableCount;

        mappingTable = new MappingTable ();
        // The table count is a signed 16-bit value; a negative count is rejected.
        tableCount = dataStream.readShort();

        if (tableCount < 0) {
            throw new IOException ("Invalid mapping table count: "+tableCount);
        }

        newTables = new MappingTable[tableCount];

        for (int nCount = 0; nCount < newTables.length; nCount++) {
            // One template model reads every table, and the cast assumes read returns a new
            // MappingTable.
            newTables[nCount] = (MappingTable)mappingTable.read (dataStream);
            // Default name; the table name block may replace it
            newTables[nCount].setName ("Table - "+(nCount+1));
        }

        // Just remove any existing and add the new ones.
        setTables (newTables);
    }


    /**
     * Writes the block id, the table count and each table.
     */
    public void write (DataOutputStream dataStream) throws IOException
    {
        // Writes its own id and count instead of a payload, which is why writePayload is empty.
        dataStream.writeShort (id);

        int       tCount;

        tCount = tables.size ();
        dataStream.writeShort (tCount);

        for (int tCount2 = 0; tCount2 < tCount; tCount2++) {
            ((MappingTable)tables.elementAt (tCount2)).write (dataStream);
        }
    }


    public void writePayload (DataOutputStream dataStream) throws IOException
    {
    }


    /**
     * Updates the table references of all mappings after a table was removed;
     * references to later tables move up by one.
     *
     * @return 0 if no mapping was affected, 3 if some were
     */
    private int updateMappingsAfterRemoval (int index)
    {
        int           result;

        result = 0;

        int           tCount;
        int           mCount;
        int           mTotal;
        MappingTable         table;
        Mapping         mapping;
        GpioAction            action;

        tCount = tables.size ();

        for (int tCount2 = 0; tCount2 < tCount; tCount2++) {
            table = (MappingTable)tables.elementAt (tCount2);
            mTotal = table.getRowCount();

            for (mCount = 0; mCount < mTotal; mCount++) {
                // Get the mapping
                mapping = table.getMapping (mCount);

                // Get the action of this mapping
                action = mapping.getGpioAction ();

                if (action instanceof MappingTableEntity) {
                    MappingTableEntity    tableEntity;
                    int         tableIndex;

                    // Get the table reference that might need updating
                    tableEntity = (MappingTableEntity)action;

                    // References marked as previous are never renumbered.
                    if (!tableEntity.isPrevious()) {
                        tableIndex = tableEntity.getTableIndex();

                        if (tableIndex == index) {
                            // Clear the reference to the removed table and flag the mapping
                            tableEntity.setTableIndex (-1);
                            mapping.setFlag (1);
                            mapping.setFlag (262144);
                            result = 3;

                        } else if (tableIndex > index) {
                            // Need to move all tables up one over the deleted table
                            tableEntity.setTableIndex (tableIndex-1);
                        }
                    }
                }
            }
        }

        return (result);
    }


    /**
     * Block holding the names and flags of the mapping tables.
     */
    public class TableNameBlock extends BlockEntity
    {
        public static final String    TABLE_NAME_BLOCK_NAME = "Table Name Block";
        public static final int     TABLE_NAME_TYPE = 0x00;


        private TableNameBlock ()
        {
            id = 32770;
            name = TABLE_NAME_BLOCK_NAME;
        }


        public String getTableName (int index)
        {
            return (MappingBlock.this.getTableName (index));
        }


        public int getTableCount ()
        {
            return (MappingBlock.this.getTableCount());
        }


        public void readPayload (DataInputStream dataStream) throws IOException
        {
            int           readCount;
            int           fieldType;
            MappingTable         table;
            short           tCount;
            short           tCount2;
            short           byteCount;

            tCount = dataStream.readShort();

            for (tCount2 = 0; tCount2 < tCount; tCount2++) {
                table = MappingBlock.this.getTable (tCount2);
                byteCount = dataStream.readShort();
                readCount = 0;

                // Entries with no matching table are skipped using their byte length, so later
                // entries stay aligned.
                if (table == null) {
                    // No table for this entry; skip its bytes
                    if (byteCount > 0) {
                        dataStream.skipBytes (byteCount);
                    }
                    continue;
                }

                while (readCount < byteCount) {
                    fieldType = dataStream.read();

                    switch (fieldType) {
                        case TABLE_NAME_TYPE:
                            table.setTableFlags (dataStream.readInt());
                            // One type byte plus a 4-byte int.
                            readCount += 5;
                            break;

                        default:
                            byte[]      buffer;

                            // The rest of the entry is the table name
                            buffer = new byte[byteCount-readCount];
                            // Get the first byte back
                            buffer[0] = (byte)fieldType;
                            // Read the name of the table
                            dataStream.read (buffer, 1, buffer.length-1);
                            table.setName (new String (buffer));
                            readCount = byteCount;
                            break;
                    }
                }
            }
        }


        public void writePayload (DataOutputStream dataStream) throws IOException
        {
            Enumeration     tables;
            MappingTable   table;
            ByteArrayOutputStream binStream;
            DataOutputStream    blockStream;
            int         options;

            binStream = new ByteArrayOutputStream ();
            blockStream = new DataOutputStream (binStream);

            // Output the table count
            dataStream.writeShort (MappingBlock.this.tables.size());

            for (tables = MappingBlock.this.tables.elements(); tables.hasMoreElements(); ) {
                binStream.reset ();

                table = (MappingTable)tables.nextElement();

                options = table.getTableFlags();

                // Flags are written only when positive, so zero or negative flags are not stored.
                if (options > 0) {
                    blockStream.write (TABLE_NAME_TYPE);
                    blockStream.writeInt (options);
                }

                // writeBytes keeps only the low byte of each character.
                blockStream.writeBytes (table.getName());

                // Write the block length
                dataStream.writeShort (binStream.size());
                // Write the block
                dataStream.write (binStream.toByteArray());
            }
        }
    }
}

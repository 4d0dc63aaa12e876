/*
 * Holds an ordered list of Mapping rows as a Swing table model and keeps summary state about them:
 * the OR of their usage flags, the highest priority, and a count of mappings whose selector action
 * has tableIndex2 equal to 256. Insert, replace, move and remove calls update the Vector, refresh
 * that summary and fire the matching table events so views repaint. Only the on/off column is
 * editable, and it toggles flag 0x1 on the Mapping. read and write stream the table as a short
 * count followed by each mapping, using a static template Mapping both to parse records and, when
 * NO_ACTION holds a positive key code, as an extra leading record.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

public class MappingTableModel extends AbstractTableModel implements Entity, GpioConstants {
    public static com.dalvivik.pma.util.eComponentLocator resources = new com.dalvivik.pma.util.eComponentLocator('e', "com.dalvivik.pma.resources.GpioConfigManager");

    /**
     * Shared by every instance: read uses it to parse each incoming mapping, and write may emit it
     * as an extra record. Its context is set to the current owner before each use.
     */
    private static Mapping templateMapping = new Mapping("", new EventEntity("", 0x200), GpioAction.NO_ACTION);
    public static int spareCounter = 0;

    public static final int COL_ON = 0;
    public static final int COL_DESCRIPTION = 1;
    public static final int COL_EVENT = 2;
    public static final int COL_ACTION = 3;
    public static final int MAX_ID = 64;

    private String[] columnNames = {
        resources.getString("on"), resources.getString("desrciption"), 
        resources.getString("event"), resources.getString("action")};

    private EntityTable owner = null;

    private int selectedRow = -1;
    /**
     * Running OR of getUsageFlags over all rows. insertMapping adds bits to it, while removal and
     * replacement rebuild it in recomputeSummary, because an OR cannot be undone row by row.
     */
    private int combinedFlags = 0;
    private int maxPriority = 0;
    private String name = "";
    private Vector mappings = new Vector(10);
    /**
     * Number of rows for which isSpecialAction holds; kept in step with maxPriority and
     * combinedFlags.
     */
    private int specialActionCount = 0;
    
    private static final int FLAG_DISABLED = 0x1;
    
    private int flags = 0;

    public MappingTableModel(EntityTable owner) {
        super();

        this.owner = owner;
    }

    public void setSelectedRow(int row) {
        selectedRow = row;
    }

    public int getSelectedRow() {
        return selectedRow;
    }

    public int getMaxId() {
        return MAX_ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public boolean hasSpecialAction() {
        return specialActionCount > 0;
    }
    
    public boolean isDisabled() {
        return (flags & FLAG_DISABLED) > 0;
    }
    
    /**
     * Stores the flag in the 'flags' variable.
     * @param disabled true if the table is disabled, false otherwise.
     */
    public void setDisabled(boolean disabled) {
        if (disabled) {
            flags |= FLAG_DISABLED;
        } else {
            flags &= ~FLAG_DISABLED;
        }        
    }

    /**
     * Restores the table status flags.
     * @param flags the status flags
     */
    public void setFlags(int flags) {
        // Replaces every bit at once, including FLAG_DISABLED, whereas setDisabled changes only
        // that bit.
        this.flags = flags;
    }

    /**
     * Returns the table status flags.
     * @return the status flags
     */
    public int getFlags() {
        return flags;
    }

    public EntityTable getOwner() {
        return owner;
    }

    public void setOwner(EntityTable owner) {
        this.owner = owner;
    }

    /**
     * Any failure to load the icon yields null instead of an exception.
     */
    public ImageIcon getTableIcon() {
        ImageIcon icon;

        try {
            icon = resources.getIcon("gpioTable", true);
        } catch (Exception e) {
            icon = null;
        }

        return icon;
    }

    public String getEntityType() {
        return "Table";
    }

    public String getLabel() {
        return getEntityType() + ": " + '\u0100' + name + '\u0100';
    }

    public int getEntityLevel() {
        return 0;
    }

    public int getRowCount() {
        return mappings.size();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }

    /**
     * Column COL_ON reports Boolean, so the table shows a checkbox. Every other column reports
     * Mapping, which matches getValueAt handing the whole Mapping to those cells. Each Class is
     * looked up once and cached in the static fields.
     */
    public Class getColumnClass(int c) {
        if (c == COL_ON) {
            if (booleanClass == null) {
                booleanClass = classForName("java.lang.Boolean");
            }

            return booleanClass;
        }

        if (mappingClass == null) {
            mappingClass = classForName("com.dalvivik.pma.gpio.Mapping");
        }

        return mappingClass;
    }

    public Object getValueAt(int row, int column) {
        Mapping map = (Mapping)mappings.elementAt(row);

        if (column == COL_ON) {
            // Flag 0x1 marks a mapping disabled, so the checkbox shows true when that bit is
            // clear.
            Object o = new Boolean(!map.testFlag(0x1));
            return o;
        }
        
        return map;
    }

    
    public Mapping getMapping(int row) {
        // An out-of-range row returns a fresh empty Mapping rather than throwing; for example,
        // getMapping(-1) or getMapping(size) both do this.
        return (row >= 0) && (row < mappings.size()) ? (Mapping)mappings.elementAt(row) : new Mapping();
    }

    public void setValueAt(Object value, int row, int column) {
        if (column == COL_ON) {
            
            Mapping map = (Mapping)mappings.elementAt(row);
            // Checking the box clears the disabled bit, unless the mapping has any bit of 0x50000
            // set, in which case it stays disabled.
            if (((Boolean)value).booleanValue() == true) {
                if (map.testFlag(0x50000)) {
                    map.setFlag(0x1); // force mapping to disable state as it is actively linked to another.
                } else {
                    map.clearFlag(0x1); // clear the disabled flag
                }
            } else {
                map.setFlag(0x1); // set the disabled flag
            }
            fireTableRowsUpdated(row, row);
        }        
    }

    // only the "ON" column is editable
    public boolean isCellEditable(int row, int col) {
        return (col == COL_ON);
    }

    /**
     * Returns true if this table model has at least one enabled mapping.
     */
    public boolean hasEnabledMappings() {
        int count = 0;

        for (Enumeration e = mappings.elements(); e.hasMoreElements();) {
            if (!((Mapping)e.nextElement()).testFlag(0x1)) {
                count++;
            }
        }

        return count > 0;
    }

    public boolean usesGpioEntity(int id, int level, DefaultMutableTreeNode parentNode) {
        // The child count is recorded first so the result reports whether this call added a node.
        int priorChildCount = parentNode.getChildCount();

        // Matches are gathered under a temporary node, which is attached to parentNode only if at
        // least one mapping added a child to it.
        DefaultMutableTreeNode node = new DefaultMutableTreeNode();

        for (Enumeration e = mappings.elements(); e.hasMoreElements();) {
            ((Mapping)e.nextElement()).usesGpioEntity(id, level, node);
        }

        if (node.getChildCount() > 0) {
            node.setUserObject(new com.dalvivik.pma.paa.GpioTableNode(this, getLabel(), level, getTableIcon()));
            parentNode.add(node);
        }

        return parentNode.getChildCount() > priorChildCount;
    }

    public void moveMapping(int fromIndex, int toIndex) {
        int n = mappings.size();

        if ((fromIndex < 0) || (fromIndex >= n)) {
            return;
        }

        if ((toIndex < 0) || (toIndex >= n)) {
            return;
        }

        // The row is removed before it is reinserted, so toIndex refers to the shortened list;
        // with [A,B,C], moving 0 to 2 gives [B,C] and then [B,C,A].
        if (toIndex != fromIndex) {
            Object o = mappings.elementAt(fromIndex);
            mappings.removeElementAt(fromIndex);
            mappings.insertElementAt(o, toIndex);
            fireTableDataChanged();
        }
    }

    public void addMapping(Mapping map) {
        insertMapping(map, mappings.size());
    }

    public void insertMapping(Mapping map, int index) {
        // Runs before the insertion, so flag 0x2 is copied only onto rows already present.
        syncEventFlags(map);

        // An index at or past the end appends the row; with 3 rows, index 10 becomes 3 before the
        // insert event fires.
        if (index < mappings.size()) {
            mappings.insertElementAt(map, index);
        } else {
            index = mappings.size(); // report the row where the mapping was appended

            mappings.addElement(map);
        }
        
        combinedFlags |= map.getUsageFlags();

        int priority = map.getPriority();

        if (priority > maxPriority) {
            maxPriority = priority;
        }

        if (isSpecialAction(map)) {
            specialActionCount++;
        }

        fireTableRowsInserted(index, index);
    }

    private boolean isSpecialAction(Mapping map) {
        GpioAction action = map.getGpioAction();

        if (action instanceof MappingTableSelector) {
            return ((MappingTableSelector)action).tableIndex2 == 256L;
        }

        return false;
    }

    public void removeMapping(int index) {
        if ((index >= 0) && (index < mappings.size())) {
            // A one-element array reuses the batch path, so the summary is rebuilt in the same
            // way.
            int[] indices = new int[1];
            indices[0] = index;

            removeMappings(indices);
        }
    }
    
    /**
     * Copies flag 0x2 of 'map' onto every mapping already in the table
     * that has an equal event: the flag is set on them if 'map' has it,
     * and cleared otherwise.
     * 
     * @param map a Mapping that is being added to the table model.
     */
    private void syncEventFlags(Mapping map) {
        boolean isEventsOnly = map.testFlag(0x2);
        EventEntity eventEntity = map.getGpioEvent();
        
        for (Enumeration e = mappings.elements(); e.hasMoreElements();) {
            Mapping m = (Mapping)e.nextElement();
            
            if (m.getGpioEvent().equals(eventEntity)) {
                if (isEventsOnly) {
                    m.setFlag(0x2);
                } else {
                    m.clearFlag(0x2);
                }
            }
        }        
    }

    public void replaceMapping(Mapping map, int selectedRow) {
        int n = mappings.size();

        if ((n > 0) && (selectedRow >= 0) && (selectedRow < n)) {
            // The old row is removed before syncEventFlags runs, so its flag is not touched. The
            // summary is rebuilt because the old row's flags and priority may have contributed to
            // it.
            mappings.removeElementAt(selectedRow);
            syncEventFlags(map);
            mappings.insertElementAt(map, selectedRow);

            recomputeSummary();
            fireTableRowsUpdated(selectedRow, selectedRow);
        }
    }

    private void recomputeSummary() {
        maxPriority = 0;
        combinedFlags = 0;
        specialActionCount = 0;

        int n = mappings.size();

        for (int i = 0; i < n; i++) {
            Mapping map = (Mapping)mappings.elementAt(i);

            if (isSpecialAction(map)) {
                specialActionCount++;
            }

            maxPriority = Math.max(maxPriority, map.getPriority());
            combinedFlags |= map.getUsageFlags();
        }
    }

    public void removeMappings(int[] indices) {
        // Indices are removed from last to first, so with ascending input each earlier index still
        // points at its original row; for example, {1,3} removes row 3 and then row 1. The delete
        // event spans indices[0] to the last entry. An empty array changes nothing and fires no
        // event.
        if (indices.length > 0) {
            int n = indices.length - 1;

            for (int i = n; i >= 0; i--) {
                mappings.removeElementAt(indices[i]);
            }

            recomputeSummary();
            fireTableRowsDeleted(indices[0], indices[n]);
        }
    }

    public void clearMappings() {
        // Lists every index in ascending order, so removeMappings deletes from the end. An empty
        // table fires no event.
        int[] indices = new int[mappings.size()];

        for (int i = 0; i < indices.length; i++) {
            indices[i] = i;
        }

        removeMappings(indices);
    }

    public String toString() {
        return name;
    }

    public int validateMappings() {
        int numerrs = 0;
        int numrows = getRowCount();

        for (int i = 0; i < numrows; i++) {
            // Results are ORed rather than summed, so a result of 0x1 from one row and 0x4 from
            // another gives 0x5. The table is refreshed only when some bit is set.
            numerrs |= getMapping(i).validateEntity();
        }

        if (numerrs != 0) {
            fireTableDataChanged();
        }

        return numerrs;
    }

    public int getCombinedFlags() {
        return combinedFlags;
    }

    public int getMaxPriority() {
        return maxPriority;
    }

    public Entity read(DataInputStream dis) throws IOException {
        // Builds and returns a new table with this model's owner instead of filling this one, and
        // its name is left empty.
        MappingTableModel table = new MappingTableModel(owner);

        int nMaps = dis.readShort();
        
        templateMapping.setContext(owner);

        for (int i = 0; i < nMaps; i++) {
            Mapping map = (Mapping)templateMapping.read(dis);
            GpioAction action = map.getGpioAction();

            // Records whose action id is 256 are not added as rows; their key code is stored in
            // the owner's entity 7, which is cast to ActionSettings.
            if (action.getId() == 256) {
                ActionSettings settings = (ActionSettings)owner.getEntity(7);
                settings.setKeyCode(action.keyCode);
            } else {
                table.addMapping(map);
            }
        }

        return table;
    }

    public void write(DataOutputStream dos) throws IOException {
        int nMaps = mappings.size();

        // When NO_ACTION carries a positive key code, the template mapping is written as an extra
        // first record and the count includes it. Resetting keyCode to 0 afterwards means only
        // this one write emits that record.
        if (GpioAction.NO_ACTION.keyCode > 0) {
            dos.writeShort(nMaps + 1);
            templateMapping.setContext(owner);
            templateMapping.getGpioAction().setActionContext(owner);
            templateMapping.getGpioEvent().setEventContext(owner);
            templateMapping.write(dos);
            GpioAction.NO_ACTION.keyCode = 0;
        } else {
            dos.writeShort(nMaps);
        }
        
        for (int i = 0; i < nMaps; i++) {
            Mapping map = (Mapping)mappings.elementAt(i);

            map.write(dos);
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an Error so that getColumnClass needs no try
     * block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException E) {
            NoClassDefFoundError err = new NoClassDefFoundError(E.getMessage());

            throw err;
        }
    }

    static Class booleanClass;
    static Class mappingClass;
}

package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

import com.dalvivik.pma.paa.EntryValidationStatus;
import com.dalvivik.pma.util.ResourceHandler;

/**
 * The <code>GpioTableModel</code> class holds the mappings of a GPIO
 * table and presents them as a table model.
 *
 */
public class GpioTableModel extends AbstractTableModel implements GpioEntity, GpioConstants
{
    public static ResourceHandler resources = new ResourceHandler('e', "com.dalvivik.pma.resources.GpioConfigManager");
    /**
     * Shared by every table as a reusable reader and as the pending placeholder row; write()
     * prepends it only while the placeholder action's panelKey is positive.
     */
    private static Mapping defaultMapping = new Mapping("", new GpioEvent("", 512), GpioAction.initialIoAction);
    public static int counter = 0;

    public static final int MODE_NONE2 = 0;
    public static final int MODE_ONE3 = 1;
    public static final int MODE_TWO3 = 2;
    public static final int MODE_THREE3 = 3;

    public static final int MAX_ENTRIES = 64;

    private Vector mappings = new Vector(10);
    private String columnNames[] =
    {
	resources.getString("on"), resources.getString("desrciption"), resources.getString("event"), resources.getString("action")
    };
 
    private GpioManager owner = null;
    private String name = "";
    private int entityId = -1;
    private int combinedFlags = 0;
    private int maxValue = 0;

    /**
     * The class constructor.
     *
     * @param owner - the <code>GpioManager</code> that owns the entity
     */
    public GpioTableModel(GpioManager owner)
    {
	this.owner = owner;
    }

    /**
     * Sets the entity id.
     *
     * @param entityId - the new entity id
     */
    public void setId(int entityId)
    {
	this.entityId = entityId;
    }

    /**
     * Get the entity id.
     */
    public int getId()
    {
	return entityId;
    }

    /**
     * Get the maximum entity id.
     */
    public int getMaxId()
    {
	return MAX_ENTRIES;
    }

    /**
     * Gets the name of this entity.
     *
     * @return - this entity's name
     */
    public String getName()
    {
	return name;
    }

    /**
     * Sets the name of this entity.
     *
     * @param name - the new name for this entity
     */
    public void setName(String name)
    {
	this.name = name;
    }

    /**
     * Get the gpio manager which owns this entity.
     *
     * @return - the <code>GpioManager</code> that owns this entity
     */
    public GpioManager getManager()
    {
	return owner;
    }
 
    /**
     * Set the gpio manager which owns this entity.
     *
     * @param manager - the <code>GpioManager</code> that owns this entity
     */
    public void setManager(GpioManager manager)
    {
	owner = manager;
    }

    /**
     * Get the icon for this entity.
     *
     * @return - the table icon, or null if it cannot be loaded
     */
    public ImageIcon getIcon()
    {
	try
	{
	    return resources.getImageIcon("gpioTable", true);
	}
	catch (Exception e)
	{
	    return null;
	}
    }

    /**
     * Return the GPIO entity type.
     *
     * @return - "Table"
     */
    public String getEntityType()
    {
	return "Table";
    }

    /**
     * Formats the entity type and name of this table.
     *
     * @return - a <code>String</code> containing the type and the delimited name
     */
    public String getInfo()
    {
	return getEntityType() + ": " + '\u0100' + name + '\u0100';
    }

    public int getMode()
    {
	return MODE_NONE2;
    }

    /**
     * Gets the number of rows.
     *
     * @return - the number of rows present in this model.
     */
    public int getRowCount()
    {
	return mappings.size();
    }

    /**
     * Gets the number of columns.
     *
     * @return - the number of columns present in this model.
     */
    public int getColumnCount()
    {
	return columnNames.length;
    }
  
    /**
     * Gets the name of a column.
     *
     * @param column - the column for which to get a name.
     * @return - name for the column
     */
    public String getColumnName(int column)
    {
	return columnNames[column];
    }
  
    static Class booleanClass;
    static Class mappingClass;
    
    /**
     * Gets the class used to edit the specified column.
     *
     * @param column - the column for which to get the class
     * @return - class used to edit the column
     */
    public Class getColumnClass(int column)
    {
	Class clazz;
	
	if (column == 0)
	{
	    if (booleanClass == null)
	    {
		clazz = classForName("java.lang.Boolean");
		booleanClass = clazz;
	    }
	    else
		clazz = booleanClass;
	}
	else
	{
	    if (mappingClass == null)
	    {
		clazz = classForName("com.dalvivik.pma.gpio.Mapping");
		mappingClass = clazz;
	    }
	    else
		clazz = mappingClass;
	}
	return clazz;
    }
  
    /**
     * Gets the value at the specified cell.
     *
     * @param row - row for which to get the value
     * @param column - column for which to get the value
     * @return - value for the requested cell
     */
    public Object getValueAt(int row, int column)
    {
	Mapping mapping = (Mapping)mappings.elementAt(row);
	if (column == 0)
	    return new Boolean(!mapping.testFlag(1));
	return mapping;
    }
  
    /**
     * Gets the mapping at the specified row.
     *
     * @param row - row for which to get the mapping
     * @return - mapping at the specified row, or a new empty mapping if the row is out of range
     */
    public Mapping getMapping(int row)
    {
	Mapping mapping;
	
	if (row >= 0 && row < mappings.size())
	    mapping = (Mapping)(mappings.elementAt(row));
	else
	    mapping = new Mapping();
	return mapping;
    }
  
    /**
     * Sets the value at the specified cell.
     *
     * @param value - value to set into the cell
     * @param row - row in which to set the value
     * @param column - column in which to set the value
     */
    public void setValueAt(Object value, int row, int column)
    {
	if (column == 0)
	{
	    Mapping mapping = (Mapping)mappings.elementAt(row);
	    // A row can only be switched on when none of the bits in 327680 are set on the mapping;
	    // any other request, including switching off, sets bit 1 and disables it.
	    if (((Boolean)value).booleanValue() && !mapping.testFlag(327680))
		mapping.clearFlag(1);
	    else
		mapping.setFlag(1);
	    // Only column 0 is editable, so other columns are ignored here.
	    fireTableRowsUpdated(row, row);
	}
    }
 
    /**
     * Check whether a cell is editable.
     *
     * @param row - row to check
     * @param column - column to check
     * @return - true if the cell is editable, false otherwise
     */
    public boolean isCellEditable(int row, int column)
    {
	return column == 0;
    }

    /**
     * Check whether there is at least one mapping in this
     * table which is enabled.
     *
     */
    public boolean hasEnabledMappings()
    {
	int nEnabled = 0;
	for (Enumeration en = mappings.elements(); en.hasMoreElements(); )
	{
	    if (!((Mapping)en.nextElement()).testFlag(1))
		++nEnabled;
	}
	return nEnabled > 0;
    }

    /**
     * Builds a list of all mappings which use the supplied
     * control. Such a list can then be used to update or
     * delete mappings which use a control in case this
     * control is updated or deleted.
     *
     * @param entityType - type of entity
     * @param level - tree level at which to add this control's entry info
     * @param node - node to which to add data for all mappings which use this entity
     * @return - true if any entry has been added, false otherwise
     */
    public boolean usesGpioEntity(int entityType, int level, DefaultMutableTreeNode node)
    {
	int nMappings = node.getChildCount();
	DefaultMutableTreeNode table = new DefaultMutableTreeNode();
	for (Enumeration en = mappings.elements(); en.hasMoreElements(); )
	    ((Mapping)en.nextElement()).usesGpioEntity(entityType, level, table);
	if (table.getChildCount() > 0)
	{
	    // The table node is attached only when at least one mapping reported a use, so tables
	    // without matches add nothing.
	    table.setUserObject(new EntryValidationStatus(this, getInfo(), level, getIcon()));
	    node.add(table);
	}
	// True only if this call added a child; a node that already had children before the call does
	// not count.
	return node.getChildCount() > nMappings;
    }

    /**
     * Moves a mapping from one position to another.
     * 
     * @param from - position of mapping to move
     * @param to - position to which to move the mapping
     */
    public void moveMapping(int from, int to)
    {
	int nMappings = mappings.size();
	// Out-of-range positions and a move onto itself are silently ignored and fire no event.
	if (from >= 0 && from < nMappings && to >= 0 && to < nMappings)
	{
	    if (to != from)
	    {
		Object mapping = mappings.elementAt(from);
		mappings.removeElementAt(from);
		mappings.insertElementAt(mapping, to);
		fireTableDataChanged();
	    }
	}
    }

    /**
     * Adds a single mapping to this table.
     *
     * @param mapping - mapping to insert
     */
    public void addMapping(Mapping mapping)
    {
	insertMapping(mapping, mappings.size());
    }

    /**
     * Adds a single mapping to this table.
     *
     * @param mapping - mapping to insert
     * @param row - row at which to insert the mapping
     */
    public void insertMapping(Mapping mapping, int row)
    {
	int newRow;
	// Any row at or past the end appends, so addMapping and a too-large row both land at the last
	// row.
	if (row < mappings.size())
	{
	    newRow = row;
	    mappings.insertElementAt(mapping, row);
	}
	else
	{
	    newRow = mappings.size();
	    mappings.addElement(mapping);
	}
	// combinedFlags and maxValue only grow on insert; removals and replacements rebuild them
	// through recomputeFlags.
	combinedFlags |= mapping.getOptions();
	int level = mapping.getLevel();
	if (level > maxValue)
	    maxValue = level;
	fireTableRowsInserted(newRow, newRow);
    }

    /**
     * Removes a single mapping from this table.
     *
     * @param row - row from which to remove the mapping
     */
    public void removeMapping(int row)
    {
	if (row >= 0 && row < mappings.size())
	    removeMappings(new int[] { row });
    }

    /**
     * Replaces the mapping in <code>index</code> with the provided mapping
     * @param m - the new mapping
     * @param index - row of the mapping to replace
     */
    public void replaceMapping(Mapping m, int index)
    {
	int size = mappings.size();
	if (size > 0 && index >= 0 && index < size)
	{
	    mappings.removeElementAt(index);
	    mappings.insertElementAt(m, index);
	    recomputeFlags();
	    fireTableRowsUpdated(index, index);
	}
    }

    /**
     * Calculates the maxValue and combinedFlags
     *
     */
    private void recomputeFlags()
    {
	// Starts from zero, so an empty table reports no option bits and level 0.
	maxValue = 0;
	combinedFlags = 0;
	int size = mappings.size();
	GpioBaseEntity p = null;
	for (int i = 0; i < size; i++)
	{
	    p = (GpioBaseEntity) mappings.elementAt(i);
	    maxValue = Math.max(maxValue, p.getLevel());
	    combinedFlags |= p.getOptions();
	}
    }
    /**
     * Removes a list of mappings from this model.
     *
     * @param rows - rows to delete
     */
    public void removeMappings(int rows[])
    {
	// Rows must be sorted ascending and unique: removing from the highest index first keeps the
	// lower indices valid, and the deletion event spans rows[0] to the last entry.
	if (rows.length > 0)
	{
	    int nRows = rows.length - 1;
	    for (int iRow = nRows; iRow >= 0; --iRow)
		mappings.removeElementAt(rows[iRow]);
	    recomputeFlags();
	    // The event reports one contiguous range even if the rows given had gaps.
	    fireTableRowsDeleted(rows[0], rows[nRows]);
	}
    }

    /**
     * Removes all mappings from this table.
     */
    public void clearMappings()
    {
	int rows[] = new int[mappings.size()];
	for (int iGr = 0; iGr < rows.length; ++iGr)
	    rows[iGr] = iGr;
	removeMappings(rows);
    }

    /**
     * Gets the name of this table.
     *
     * @return - the table name
     */
    public String toString()
    {
	return name;
    }

    /**
     * Checks references in all mappings.
     *
     * @return - OR of the validation bits of all mappings
     */
    public int validateMappings()
    {
	int errors = 0;
	int nMappings = getRowCount();
	for (int iMapping = 0; iMapping < nMappings; ++iMapping)
	    errors |= getMapping(iMapping).validateEntity();
	// Listeners are refreshed only when some mapping reported a problem.
	if (errors != 0)
	    fireTableDataChanged();
	return errors;
    }

    /**
     * Gets all options present in all mappings in this table.
     *
     * @return - OR of the option bits of all mappings
     */
    public int getOptionBits()
    {
	return combinedFlags;
    }

   /**
     * Gets the highest level of any mapping in this table.
     *
     * @return - highest level
     */
    public int getLevel()
    {
	return maxValue;
    }

  /**
     * Reads an entity from the data input stream.
     *
     * @param in - <code>DataInputStream</code> from which to read the entity
     * @return - the entity read from the data input stream
     */
    public GpioEntity read(DataInputStream in) throws IOException
    {
	// Returns a new model rather than filling this one; this instance only supplies the owner.
	GpioTableModel model = new GpioTableModel(owner);
	short count = in.readShort();
	// The shared default mapping is used as the reader, so it must carry the current owner before
	// reading.

	for (int i = 0; i < count; i++)
	{
	    Mapping mapping = (Mapping) defaultMapping.read(in);
	    GpioAction action = mapping.getGpioAction();
	    // timer actions are handed to entity 7 instead of being added as rows
	    if (action.getId() == 256)
	    {
		// Assumes the owner has an ActionSettings entity at id 7; a missing or different entity
		// there fails this cast or call.
		ConfigurationBlock timeout = (ConfigurationBlock) owner.getEntity(7);
		timeout.setInputState(action.inputStateBitMask);
	    }
	    else
	    {
		model.addMapping( mapping);
	    }
	}
	return model;
    }

    /**
     * Write entity to the data output stream.
     *
     * @param out - <code>DataOutputStream</code> to which to write the entity
     */
    public void write(DataOutputStream out) throws IOException
    {
	int nMappings = mappings.size();
	
	// When a placeholder is pending the count includes one extra entry, and the placeholder is
	// written before the regular mappings.
	if (GpioAction.initialIoAction.inputStateBitMask > 0)
	{
	    // For 5 mappings with a pending placeholder the count written is 6.
	    out.writeShort(nMappings + 1);
	    defaultMapping.write(out);
	    // write the pending placeholder once, then reset it
	    GpioAction.initialIoAction.inputStateBitMask = 0; 
	}
	else
	    out.writeShort(nMappings);
	 
	for (int iMapping = 0; iMapping < nMappings; ++iMapping)
	    ((Mapping)mappings.elementAt(iMapping)).write(out);
    }

    /**
     * Identifies the class for the supplied name.
     *
     * @param name - name of a class
     * @return - class for the given name
     */
    static Class classForName(String name)
    {
	try
	{
	    return Class.forName(name);
	}
	catch (ClassNotFoundException e)
	{
	    // Failing to find these built-in classes is treated as a linkage error, not a checked
	    // exception.
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}

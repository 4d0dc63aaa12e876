/*
 * Serves as a Swing table model over an ordered Vector of Mapping rows, where column 0 is an
 * editable on/off checkbox and the other columns hand the Mapping itself to the renderer. Insert,
 * replace and remove keep three cached values in step with the rows: the OR of all mapping entity
 * flags, the highest mapping priority, and the condition bits of the state field. insertMapping
 * updates these caches incrementally, while replace and remove rebuild them through updateFlags.
 * read builds a fresh table from a stream, and write emits a short count followed by each mapping,
 * optionally preceded by the shared template record.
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

import com.dalvivik.pma.cstupload.LogNode;
import com.dalvivik.pma.util.MessageBundle;

public class MappingTable extends AbstractTableModel implements GpioEntity2, GpioEntity
{
  /**
   * Shared by every table; it supplies the column headers and the table icon.
   */
  public static MessageBundle resources =	new MessageBundle('e',"com.dalvivik.pma.resources.GpioConfigManager");
	/**
	 * Static, so one instance serves all tables: read uses it as the prototype that parses each
	 * record, and write emits it as an extra first record; both calls set its config first.
	 */
	private static Mapping template = new Mapping("", new GpioEvent("", 0x0200), GpioAction2.DEFAULT_ACTION);
	public static int sharedCount = 0;

	/**
	 * validateMappings returns RESULT_FIRST when condition A is set, RESULT_SECOND when only B is
	 * set, and RESULT_NONE otherwise.
	 */
	public final static int RESULT_NONE	  = 0;
	public final static int RESULT_SECOND	= 1;
	public final static int RESULT_FIRST	= 2;
	public final static int RESULT_OTHER	= 3;

	public final static int MAX_ID        = 0x40;
	/**
	 * The order must match getColumnClass and getValueAt, which treat index 0 as the checkbox
	 * column.
	 */
	private String [] columnNames = {
		resources.getString("on"),
	  resources.getString("desrciption"),
	  resources.getString("event"),
	  resources.getString("action")
	};

  private GpioProperties config = null;
	private int selectedRow = -1;
	/**
	 * OR of getEntityFlags over the rows; insertMapping only ORs bits in, and updateFlags
	 * recomputes the value from scratch after a replace or remove.
	 */
	private int combinedFlags = 0;
	private int maxPriority = 0;
	private String name    = "";
	private Vector mappings = new Vector(10);
	/**
	 * Bit 1 means disabled, both in this table's state and in each Mapping's own flags.
	 */
	private final static int FLAG_DISABLED = 1;
  public final static int FLAG_CONDITION_A  = 0x00010000;
  public final static int FLAG_CONDITION_B  = 0x00020000;
	/**
	 * Bit field holding FLAG_DISABLED plus the condition bits FLAG_CONDITION_A and
	 * FLAG_CONDITION_B.
	 */
	private int state = 0;
	/**
	 * Lazily resolved by getColumnClass and shared across all instances.
	 */
	static Class booleanClass = null;
	static Class mappingClass = null;


	public MappingTable(GpioProperties config)
	{
		this.config = config;
	}

	public void setSelectedRow(int v)
	{
		selectedRow = v;
	}

	public int getSelectedRow()
	{
		return selectedRow;
	}

	public int getMaxId()
	{
		return MAX_ID;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String v)
	{
		name = v;
	}

	/**
	 * Skips disabled rows and stops at the first enabled mapping whose SelectMappingTable action
	 * returns to the previous table.
	 */
	public boolean hasActiveConditionAction()
	{
		boolean found = false;
		Mapping mapping;

		for (Enumeration e = mappings.elements();e.hasMoreElements();)
		{
			mapping = (Mapping)e.nextElement();
			if (mapping.testFlag(FLAG_DISABLED))
				continue;
		  GpioAction2 action = mapping.getGpioAction();
			if (action instanceof SelectMappingTable)
			{
				found = ((SelectMappingTable)action).isReturnToPrevious();
				if (found)
					break;
			}
		}
		return found;
	}

	public boolean isFlagSet()
	{
	  return (state & FLAG_DISABLED) > 0;
	}

	/**
	 * Records v in the table's disabled bit, then flips the return-to-previous mappings the
	 * opposite way: suspending (v true) clears FLAG_DISABLED and 0x00040000 on them, resuming sets
	 * both bits. The checkbox mask 0x00040001 in getValueAt covers exactly these two bits.
	 */
	public void setConditionsSuspended(boolean v)
 	{
	 	setFlagBits(FLAG_DISABLED, v);

		int numRows = getRowCount();
		for (int i = 0; i < numRows; i++)
	  {
	  	Mapping mapping = getMappingAt(i);
    	GpioAction2 action = mapping.getGpioAction();
	  	if (action instanceof SelectMappingTable)
			{
			  if (((SelectMappingTable)action).isReturnToPrevious())
				{
		  		if (v)
		  		{
		  			mapping.clearFlag(FLAG_DISABLED);
		  			mapping.clearFlag(0x00040000);
		  		}
		  		else
		  		{
		  			mapping.setFlag(FLAG_DISABLED);
		  			mapping.setFlag(0x00040000);
		  		}
					// redraw the updated row
	  			fireTableRowsUpdated(i, i);
		 		}
			}
	  }
	}

	/**
	 * Touches only the given bits; for example, state 0x10001 with setFlagBits(0x10000, false)
	 * becomes 0x1.
	 */
	public void setFlagBits(int flagBits, boolean value)
	{
		if (value)
  	{
    	state |= flagBits;
  	}
  	else
  	{
    	state &= ~flagBits;
  	}
	}

	public void setState(int v)
	{
		state = v;
	}

	/**
	 * Returns the real bit field; getState below is the interface method and returns 0 whatever
	 * the state holds.
	 */
	public int getState2()
	{
		return state;
	}

	/**
	 * Every requested bit must be set, so hasState(0x30000) is false when only condition A is set.
	 */
	public boolean hasState(int flags)
	{
		return (state & flags) == flags;
	}

	public GpioProperties getConfig()
	{
		return config;
	}

	public void setConfig(GpioProperties config)
	{
		this.config = config;
	}

	/**
	 * Any failure while loading the icon yields null, and usesGpioEntity passes that null on to
	 * LogNode.
	 */
	public ImageIcon getIcon()
	{
		try
		{
			return resources.getIcon("gpioTable", true);
		}
		catch(Exception e)
		{
			return null;
		}
	}

	public String getEntityType()
	{
		return "Table";
	}

	public String getEntityName()
	{
		StringBuffer buff = new StringBuffer(getEntityType());
		buff.append(": ");
		buff.append('\u0100');
		buff.append(name);
		buff.append('\u0100');

		return buff.toString();
	}

  public int getState()
  {
  	return 0;
  }

	public int getRowCount()
	{
		return mappings.size();
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public String getColumnName(int col)
	{
		return columnNames[col];
	}

	/** Use 'column' value to return the correct Class type
	 *
	 * Column 0 holds the on/off check box, so it is a Boolean;
	 * the other columns show the Mapping itself.
	 */
	public Class getColumnClass(int column)
	{
		Class c;

		if (column == 0)
		{
			if (booleanClass == null)
			{
				c = classForName("java.lang.Boolean");
				booleanClass = c;
			}
			else
				c = booleanClass;
		}
		else
		{
			if (mappingClass == null)
			{
				c = classForName("com.dalvivik.pma.gpio.Mapping");
				mappingClass = c;
			}
			else
				c = mappingClass;
		}

		return c;
	}

	/**
	 * An out-of-range row throws from Vector.elementAt, unlike getMappingAt; the checkbox appears
	 * checked only while the 0x00040001 mask test fails.
	 */
	public Object getValueAt(int row, int col)
	{
	 	Mapping mapping = (Mapping)mappings.elementAt(row);

		if (col == 0)
	  {
    	return new Boolean(!mapping.testFlag(0x00040001));
  	}
  	else
  	{
			return mapping;
		}
	}

	/**
	 * An out-of-range row returns a new empty Mapping instead of null, so the caller must not
	 * assume the object is stored in the table.
	 */
	public Mapping getMappingAt(int row)
	{
		if ( (row >= 0) && (row < mappings.size()))
		{
		 	return (Mapping)mappings.elementAt(row);
		}
		else
			return new Mapping();
	}

	/**
	 * Checking the box enables the row only if the mapping does not test 0x00050000, which
	 * combines FLAG_CONDITION_A and 0x00040000; otherwise, and whenever the box is unchecked, the
	 * row is marked disabled.
	 */
	public void setValueAt(Object value, int row, int col)
	{
		if (col == 0)
	  {
	   	Mapping mapping = (Mapping)mappings.elementAt(row);

	   	if ( (Boolean)value && !mapping.testFlag(0x00050000) )
		   	mapping.clearFlag(FLAG_DISABLED);
			else
				 mapping.setFlag(FLAG_DISABLED);

		  // redraw the updated row
  		fireTableRowsUpdated(row, row);
	  }
	}

	public boolean isCellEditable(int row, int col)
	{
		return (col == 0);
	}


  public boolean hasEnabledMappings()
  {
  	int count = 0;
  	Mapping mapping;

	 	for (Enumeration e = mappings.elements();e.hasMoreElements();)
			{
		 		mapping = (Mapping)e.nextElement();
		 		if (mapping.testFlag(FLAG_DISABLED))
		 		 continue;
		 		count++;
			}
		return count > 0;
  }


  /**
   * Collects matches from every mapping under a temporary root, and attaches that root, labelled
   * with this table, only when it gained children; comparing the parent's child count before and
   * after is therefore true exactly when the root was added.
   */
  public boolean usesGpioEntity(int entityType, int id, DefaultMutableTreeNode parent)
  {
  	int childCount = parent.getChildCount();
  	Mapping mapping;

  	DefaultMutableTreeNode root = new DefaultMutableTreeNode();
	 	for (Enumeration e = mappings.elements();e.hasMoreElements();)
			{
		 		mapping = (Mapping)e.nextElement();
		 		mapping.usesGpioEntity(entityType, id, root);
			}

		if (root.getChildCount() > 0)
		{
			root.setUserObject(new LogNode(this, getEntityName(), id, getIcon()));
		 	parent.add(root);
		}

		return parent.getChildCount() > childCount;
  }

  /**
   * Invalid or equal indices are ignored. Moving 0 to 2 on [A,B,C] removes A to give [B,C], then
   * inserts it at 2 to give [B,C,A]. A full change event is fired because several rows shift, and
   * the flag caches stay valid because the set of rows is unchanged.
   */
  public void moveMapping(int fromIndex, int toIndex)
  {
		int numRows = mappings.size();

		if ( (fromIndex >= 0) && (fromIndex < numRows))
		{
			if ( (toIndex >= 0) && (toIndex < numRows))
			{
				if (toIndex != fromIndex)
				{
					Object object = mappings.elementAt(fromIndex);
					mappings.removeElementAt(fromIndex);
					mappings.insertElementAt(object, toIndex);
					fireTableDataChanged();
				}
			}
		}
  }


  public void addMapping(Mapping mapping)
  {
  	insertMapping( mapping, mappings.size());
  }

  /**
   * Propagation runs before the add, so rows that already share the event adopt the newcomer's
   * flag 2. A position at or beyond the size appends, and position is reset to the real row so the
   * insert event is correct.
   */
  public void insertMapping(Mapping mappingToAdd, int position)
	{
		propagateEventFlag(mappingToAdd);

		if (position < mappings.size())
		 	mappings.insertElementAt(mappingToAdd, position);
		else
		{
			position = mappings.size();
			mappings.addElement(mappingToAdd);
		}

		// Only the cached flags and priority are updated here; the state's condition bits wait for
		// updateFlags or validateMappings.
		combinedFlags |= mappingToAdd.getEntityFlags();

		int priority = mappingToAdd.getPriority();
		if (priority > maxPriority)
		 	maxPriority = priority;

		fireTableRowsInserted(position,position);
 	}

  private boolean isConditionMapping(Mapping mapping)
  {
  	GpioAction2 action = mapping.getGpioAction();
		if (action instanceof SelectMappingTable)
		{
			return ((SelectMappingTable)action).isReturnToPrevious();
		}
		else
			return false;
  }

  public void removeMapping(int position)
  {
  	if ( (position >= 0) && (position < mappings.size()))
	  {
	    removeMappings(new int [] {position});
	 	}
  }

	// Copies flag 2 of the given mapping to all mappings with the same event
  private void propagateEventFlag(Mapping mappingToAdd)
  {
  	boolean set  = mappingToAdd.testFlag(2);
  	GpioEvent entityEvent = mappingToAdd.getGpioEvent();

  	Mapping mapping;

	 	for (Enumeration e = mappings.elements();e.hasMoreElements();)
			{
				mapping = (Mapping)e.nextElement();
				// Matching relies on GpioEvent.equals; for a DataFieldEvent that compares the
				// field, value type, operator and value.
				if (mapping.getGpioEvent().equals(entityEvent))
				{
					if (set)
						mapping.setFlag(2);
					else
						mapping.clearFlag(2);
				}
			}
  }

  /**
   * Removing the old row first keeps propagation from touching it, and the full recompute drops
   * any flags or priority that only the replaced mapping contributed.
   */
  public void replaceMapping(Mapping mapping, int row)
  {
		int rowCount = mappings.size();
		if ( (rowCount > 0) && (row >= 0) && (row < rowCount))
		{
			mappings.removeElementAt(row);

			propagateEventFlag(mapping);
			mappings.insertElementAt(mapping, row);

			updateFlags();

		  fireTableRowsUpdated(row, row);
		}
  }

  /**
   * Rebuilds maxPriority, combinedFlags and the A/B state bits from the current rows. A row counts
   * for A through FLAG_CONDITION_A or 0x00040000, and for B through FLAG_CONDITION_B or
   * 0x00080000; FLAG_DISABLED in state is left as is.
   */
  private void updateFlags()
  {
  	maxPriority = 0;
  	combinedFlags = 0;
  	setFlagBits(FLAG_CONDITION_A, false);
  	setFlagBits(FLAG_CONDITION_B, false);

		int rowCount = mappings.size();
  	for (int i=0; i < rowCount; i++)
			{
				Mapping mapping = (Mapping)mappings.elementAt(i);
	 			maxPriority = Math.max(maxPriority, mapping.getPriority() );
	 			combinedFlags |= mapping.getEntityFlags();

   		  if (mapping.testFlag(FLAG_CONDITION_A) || mapping.testFlag(0x00040000))
  		 		setFlagBits(FLAG_CONDITION_A, true);
  			if (mapping.testFlag(FLAG_CONDITION_B) || mapping.testFlag(0x00080000))
  		 		setFlagBits(FLAG_CONDITION_B, true);
			}
  }

  /**
   * Positions must be in ascending order, and removal runs from the last one down so that earlier
   * removals don't shift later ones: {1,3} on [A,B,C,D] removes D, then B, leaving [A,C]. The
   * delete event spans the first to the last position, including any gaps between them.
   */
  public void removeMappings(int [] positions)
  {
  	if (positions.length > 0)
  	{
  		int max = positions.length-1;
  		for (int i = max; i >= 0; i--)
  		{
  			mappings.removeElementAt(positions[i]);
  		}

  		updateFlags();

  		fireTableRowsDeleted(positions[0], positions[max]);
  	}
  }

  /**
   * An empty table yields an empty array, so nothing is removed and no event is fired.
   */
  public void clearMappings()
  {
  	int indices[] = new int [mappings.size()];
  	for (int i=0; i < indices.length; i++)
  	{
  	 	indices[i] = i;
  	}

  	removeMappings(indices);
  }

	public String toString()
	{
		return name;
	}

	/**
	 * validateEntity may set condition flags on each mapping before they are read, and condition A
	 * outranks B in the result; the priority and entity-flag caches are not touched.
	 */
	public int validateMappings()
	{
		int retValue = 0;

		// Clear condition warning flags
		setFlagBits(FLAG_CONDITION_A, false);
		setFlagBits(FLAG_CONDITION_B, false);

		Mapping mapping;
		for (int i = 0, numRows = getRowCount(); i < numRows; i++)
		{
		  mapping = getMappingAt(i);
			mapping.validateEntity();

 		  if (mapping.testFlag(FLAG_CONDITION_A) || mapping.testFlag(0x00040000))
		 		setFlagBits(FLAG_CONDITION_A, true);
			if (mapping.testFlag(FLAG_CONDITION_B) || mapping.testFlag(0x00080000))
		 		setFlagBits(FLAG_CONDITION_B, true);
		}

		if (hasState(FLAG_CONDITION_A) )
			retValue = RESULT_FIRST;
		else if (hasState(FLAG_CONDITION_B) )
			retValue = RESULT_SECOND;

		fireTableDataChanged();
		return retValue;
	}


  public int getEntityFlags()
  {
  	return combinedFlags;
  }

  public int getPriority()
  {
  	return maxPriority;
  }



	/**
	 * Returns a new table that shares this table's config instead of filling this one. A negative
	 * count from readShort reads no records, and a record whose action id is 0x0100 is not added
	 * as a row but handed to setInitialInput on config entity 7.
	 */
	public GpioEntity2 read(DataInputStream in) throws IOException
  {
    MappingTable mappingTable = new MappingTable(config);

  	short numMappings = in.readShort();
  	template.setConfig(config);

	 	for (int i=0; i < numMappings; i++)
	 	{
			Mapping mapping = (Mapping)template.read(in);
			GpioAction2 action = mapping.getGpioAction();
			if (action.getId() == 0x0100)
			{
				((ConfigurationBlock)config.getEntity(7)).setInitialInput(action.status);
			}
			else
				mappingTable.addMapping( mapping );
		}

		return mappingTable;
  }



	/**
	 * While DEFAULT_ACTION.status is positive, the count includes one extra record and the
	 * template is written first; the status is then reset to 0, so only that one write emits the
	 * extra record.
	 */
	public void write(DataOutputStream out) throws IOException
	{
  	int numMappings = mappings.size();

   if (GpioAction2.DEFAULT_ACTION.status > 0)
   {
  		out.writeShort(numMappings + 1);

  		template.setConfig(config);

			GpioAction2 action = template.getGpioAction();
			action.setConfig(config);

			GpioEvent event = template.getGpioEvent();
			event.setConfig(config);

			template.write(out);

  		GpioAction2.DEFAULT_ACTION.status = 0;
  	}
  	else
  	{
  		out.writeShort(numMappings);
 		}

	 	for (int i=0; i < numMappings; i++)
	 	{
			((Mapping)mappings.elementAt(i)).write(out);
		}
	}



	/**
	 * Turns the checked ClassNotFoundException into an Error so that getColumnClass does not have
	 * to declare it.
	 */
	static Class classForName(String className)
	{
			try
			{
				return Class.forName(className);
			}
			catch (ClassNotFoundException cnfe)
			{
				throw new NoClassDefFoundError(cnfe.getMessage());
			}
	}



}

/*
 * Serves a list of Mapping rows to a Swing table and keeps two aggregates over them: the OR of
 * every row's options and the highest row level. insertMapping updates the aggregates
 * incrementally, while replaceMapping and removeMappings rebuild them through recalcAggregates;
 * every change fires the matching table event so views refresh. Insertion and replacement first
 * copy bit 2 of the incoming row onto existing rows that have an equal event. read and write move
 * the rows through data streams using a shared static template Mapping. Rows whose action has id
 * 256 are turned into the reset value of configuration block 7 instead of being kept as rows.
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

import com.dalvivik.pma.paa.EntryValidationStatus;
import com.dalvivik.pma.util.MessageBundle;

/**
 * Mapping table model.
 */

public class MappingTableModel extends AbstractTableModel
                               implements GpioEntity, GpioConstants
{
  public static MessageBundle resources =
             new MessageBundle('e',
			 "com.dalvivik.pma.resources.GpioConfigManager");

  /**
   * Shared by every table: read uses it as the factory for each row and write uses it to emit the
   * reset entry, so its GpioProperties is set just before each use.
   */
  private static Mapping templateMapping =
                   new Mapping("", new GpioEvent("", 512),
                               GpioAction.resetAction);

  public static int defaultFlags = 0;

  public static final int COLUMN_ON = 0;
  public static final int COLUMN_DESCRIPTION = 1;
  public static final int COLUMN_EVENT = 2;
  public static final int COLUMN_ACTION = 3;
  public static final int MAX_ID = 64;

  private String[] columnNames =
                   {resources.getString("on"),
                    resources.getString("desrciption"),
                    resources.getString("event"),
                    resources.getString("action")};

  private GpioProperties owner = null;
  /**
   * Stays -1 until setId is called.
   */
  private int id = -1;
  /**
   * OR of getOptions over all rows; getOptions returns this value.
   */
  private int flagsAggregate = 0;
  /**
   * Highest getLevel among the rows; getLevel returns this value.
   */
  private int maxLevel = 0;
  private String name = "";
  private Vector mappings = new Vector(10);

  /**
   * On the table, this bit marks it active (see isActive). On a row, setValueAt sets it when the
   * row is switched off, so rows with this bit set are skipped as inactive.
   */
  private static final int ENABLED_FLAG = 1;
  public static final int ERROR_FLAG = 65536;
  public static final int WARNING_FLAG = 131072;

  private int flags = 0;

  //----------------------------------------------------------------------
  // Constructor..: MappingTableModel
  //----------------------------------------------------------------------
  // Purpose.: Constructor for mapping table model
  // Input...: GpioProperties gpioProperties    -- configuration owner
  //----------------------------------------------------------------------
  public MappingTableModel(GpioProperties gpioProperties)
  {
    owner = gpioProperties;
  }

  public void setId(int id)
  {
    this.id = id;
  }

  public int getId()
  {
    return id;
  }

  public int getMaxId()
  {
    return MAX_ID;
  }

  public String getIdentifier()
  {
    return name;
  }

  public void setIdentifier(String value)
  {
    name = value;
  }

  public boolean hasTriggeredAction()
  {
    Enumeration mapEnum = mappings.elements();

    while (mapEnum.hasMoreElements())
    {
      Mapping nextMapping = (Mapping)mapEnum.nextElement();

      // Rows with bit 1 set are switched off and cannot trigger.
      if (nextMapping.testFlag(ENABLED_FLAG)) continue;

      GpioAction nextAction = nextMapping.getGpioAction();

      if (nextAction instanceof MappingTableEntity)
      {
        // Only a MappingTableEntity action whose isPrevious returns true counts as a trigger.
        if (((MappingTableEntity)nextAction).isPrevious()) return true;
      }
    }
    return false;
  }



  //----------------------------------------------------------------------
  // Method..: isActive
  //----------------------------------------------------------------------
  // Purpose.: Returns a boolean indicating whether the table should be used
  // Output..: boolean
  //----------------------------------------------------------------------
  public boolean isActive()
  {
    return (flags & ENABLED_FLAG) > 0;
  }


  //----------------------------------------------------------------------
  // Method..: setAllRowsEnabled
  //----------------------------------------------------------------------
  // Purpose.: Enables or disables all rows in the mapping table.
  // Input...: bEnabled -- Flag indicating whether rows should be enabled
  //----------------------------------------------------------------------
  public void setAllRowsEnabled(boolean bEnabled)
  {
    // The table's own active bit changes even when no row qualifies for the loop below.
    setFlag(ENABLED_FLAG, bEnabled);
    int iNRows = getRowCount();

    for (int i = 0; i < iNRows; i++)
    {
      Mapping mappingRow = getMapping(i);
      GpioAction mappingAction = mappingRow.getGpioAction();

      if (mappingAction instanceof MappingTableEntity)
      {
        MappingTableEntity mappingTable = (MappingTableEntity) mappingAction;

        // Only rows whose action is a MappingTableEntity with isPrevious true are toggled; all
        // other rows keep their flags.
        if (mappingTable.isPrevious())
        {
          if (bEnabled)
          {
            // Enabling clears both bit 1 and bit 262144 on the row; disabling sets both.
            mappingRow.clearFlag(ENABLED_FLAG);
            mappingRow.clearFlag(262144);
          }
          else
          {
            mappingRow.setFlag(ENABLED_FLAG);
            mappingRow.setFlag(262144);
          }

          // Fired per changed row, so rows left untouched produce no event.
          fireTableRowsUpdated(i, i);
        }
      }//end: if MappingTableEntity
    }//end: for iNrows
  }



  //----------------------------------------------------------------------
  // Method..: setFlag
  // Purpose.: Set a flag bit
  //---------------------------------------------------------------------
  public void setFlag(int flag, boolean value)
  {
    if (value)
      flags = flags | flag;
    else
      flags = flags & ~flag;
  }

  public void setFlags(int flags)
  {
    this.flags = flags;
  }

  public int getFlags()
  {
    return flags;
  }

  public boolean hasFlag(int flag)
  {
    // True only when every bit of the mask is set; for example, with flags 1 and mask 65537 it
    // returns false.
    return (flags & flag) == flag;
  }

  public GpioProperties getGpioProperties()
  {
    return owner;
  }

  public void setGpioProperties(GpioProperties value)
  {
    owner = value;
  }

  public ImageIcon getIcon()
  {
    try
    {
      return resources.getImageIcon("gpioTable",true);
    }
    catch (Exception e) {}

    return null;
  }

  public String getEntityType()
  {
    return "Table";
  }

  public String describe()
  {
    return getEntityType() + ": " + "Ā" + name + "Ā";
  }

  public int getType()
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

  public String getColumnName(int iCol)
  {
    return columnNames[iCol];
  }

  public Class getColumnClass(int iCol)
  {
    if (iCol == COLUMN_ON)
      return Boolean.class;
    else
      return Mapping.class;
  }

  public Object getValueAt(int iRow, int iCol)
  {
    Mapping mapping = (Mapping)mappings.elementAt(iRow);

    if (iCol == COLUMN_ON)
       return new Boolean(!mapping.testFlag(262145));
    else
       return mapping;
  }

  public Mapping getMapping(int index)
  {
    if (index >= 0 && index < mappings.size())
       return (Mapping)mappings.elementAt(index);
    else
       return new Mapping();
  }

  public void setValueAt(Object ovValue, int iRow, int iCol)
  {
    if (iCol == COLUMN_ON)
    {
      Mapping mapping = (Mapping)mappings.elementAt(iRow);

      // Switching a row on only works while testFlag(327680) is false; 327680 is ERROR_FLAG plus
      // 262144. In every other case, including switching the row off, bit 1 is set.
      if (((Boolean)ovValue).booleanValue() && !mapping.testFlag(327680))
        mapping.clearFlag(ENABLED_FLAG);
      else
        mapping.setFlag(ENABLED_FLAG);

      fireTableRowsUpdated(iRow, iRow);
    }
  }

  public boolean isCellEditable(int row, int column)
  {
    return column == COLUMN_ON;
  }


  public boolean hasActiveMappings()
  {

    int count = 0;
    Enumeration mapEnum = mappings.elements();

    while (mapEnum.hasMoreElements())
    {
      Mapping nextMapping = (Mapping)mapEnum.nextElement();
      // Rows with bit 1 set are switched off and are not counted.
      if ((nextMapping.testFlag(ENABLED_FLAG))) continue;
      count++;
    }

    return count > 0;
  }

  public boolean usesGpioEntity(int type, int index,
                                DefaultMutableTreeNode tNode)
  {
    int initialCount = tNode.getChildCount();
    // Matches are first collected in this scratch node, so a table with no matching rows adds
    // nothing to tNode.
    DefaultMutableTreeNode localNode = new DefaultMutableTreeNode();

    // CHECK DATA AND ADD TO RESULTS
    Enumeration mapEnum = mappings.elements();

    while (mapEnum.hasMoreElements())
    {
      Mapping nextMapping = (Mapping)mapEnum.nextElement();
      nextMapping.usesGpioEntity(type, index, localNode);
    }

    if (localNode.getChildCount() > 0)
    {
      // The wrapper node carries this table's description and icon, with the matched rows grouped
      // beneath it.
      EntryValidationStatus nodeMessage = new EntryValidationStatus(this, describe(), index,
                                              getIcon());
      localNode.setUserObject(nodeMessage);
      tNode.add(localNode);
    }

    return tNode.getChildCount() > initialCount;
  }

  public void moveMapping(int oldIndex, int newIndex)
  {
    int size = mappings.size();

    if (oldIndex >= 0 && oldIndex < size
        && newIndex >= 0 && newIndex < size)
    {
      if (newIndex != oldIndex)
      {
        // Removing first and then inserting at newIndex shifts the rows in between. For example,
        // moving index 0 to 2 in [A,B,C,D] gives [B,C,A,D].
        Object obj = mappings.elementAt(oldIndex);

        mappings.removeElementAt(oldIndex);
        mappings.insertElementAt(obj, newIndex);

        fireTableDataChanged();
      }
    }
  }

  public void addMapping(Mapping toAdd)
  {
    insertMapping(toAdd, mappings.size());
  }

  public void insertMapping(Mapping toInsert, int index)
  {

    // Runs before the row is added, so only the existing rows with an equal event receive its bit
    // 2.
    syncEventFlag(toInsert);

    if (index < mappings.size())
    {
      mappings.insertElementAt(toInsert, index);
    }
    else
    {
      // An index at or past the end appends, and index is reset to the real row so the event names
      // that row.
      index = mappings.size();
      mappings.addElement(toInsert);
    }

    // Adding a row can only widen the OR and raise the maximum, so the aggregates are updated
    // without a full rescan.
    flagsAggregate |= toInsert.getOptions();

    int mappingLevel = toInsert.getLevel();
    if (mappingLevel > maxLevel)
      maxLevel = mappingLevel;

    fireTableRowsInserted(index, index);

  }

  private boolean isTriggerMapping(Mapping mapping)
  {
    GpioAction nextAction = mapping.getGpioAction();

    if (nextAction instanceof MappingTableEntity)
      return ((MappingTableEntity)nextAction).isPrevious();

    return false;
  }

  public void removeMapping(int index)
  {
    if (index >= 0 && index < mappings.size())
      removeMappings(new int[] {index});
  }

  // Copies flag 2 of the given mapping to all mappings with the same event.
 private void syncEventFlag(Mapping sourceMapping)
  {
    boolean newValue = sourceMapping.testFlag(2);
    GpioEvent targetEvent = sourceMapping.getGpioEvent();

    Enumeration mapEnum = mappings.elements();

    while (mapEnum.hasMoreElements())
    {
      Mapping nextMapping = (Mapping)mapEnum.nextElement();
      if (nextMapping.getGpioEvent().equals(targetEvent))
      {
        if (newValue)
          nextMapping.setFlag(2);
        else
          nextMapping.clearFlag(2);
      }
    }
  }

  public void replaceMapping(Mapping toReplace, int index)
  {
    int size = mappings.size();

    if (size > 0 && index >= 0 && index < size)
    {
      // The old row is removed before the sync, so its bit 2 does not take part and the new row's
      // value is copied to the remaining rows.
      mappings.removeElementAt(index);
      syncEventFlag(toReplace);
      mappings.insertElementAt(toReplace, index);
      // A full rescan is needed because the replaced row's options or level may have been the only
      // source of the current aggregate.
      recalcAggregates();
      fireTableRowsUpdated(index, index);
    }
  }

  private void recalcAggregates()
  {
    maxLevel = 0;
    flagsAggregate = 0;

    int nGF = mappings.size();

    for (int k = 0; k < nGF; k++)
    {
      Mapping mapping = (Mapping)mappings.elementAt(k);

      // Keep the highest level of all mappings
      maxLevel = Math.max(maxLevel, mapping.getLevel());

      // Combine the options of all mappings
      flagsAggregate |= mapping.getOptions();
    }
  }

  public void removeMappings(int[] indices)
  {
    if (indices.length > 0)
    {
      int lastIndex = indices.length - 1;

      // Removing from the last index back to the first keeps earlier indices valid, so indices
      // must be in ascending order. For {1,3}, row 3 is removed before row 1; removing row 1 first
      // would move the old row 3 to position 2.
      for (int i = lastIndex; i >= 0; i--)
        mappings.removeElementAt(indices[i]);

      recalcAggregates();
      // One event covers the span from the first to the last index given.
      fireTableRowsDeleted(indices[0], indices[lastIndex]);
    }
  }

  public void removeAllMappings()
  {
    int[] indices = new int[mappings.size()];

    // Builds the ascending list 0..size-1 that removeMappings expects; on an empty table the array
    // is empty and nothing happens.
    for (int i = 0; i < indices.length; i++) indices[i] = i;

    removeMappings(indices);
  }

  public String toString()
  {
    return name;
  }

  //----------------------------------------------------------------------
  // Method..: validateMappings
  //----------------------------------------------------------------------
  // Purpose.: Validates all mapping in this table.
  // Output..: int result -- 0 if valid, 1 if there are warnings, 2 if
  //                         there are errors.
  //----------------------------------------------------------------------
  public int validateMappings()
  {
    int rv = 0;
    // Both table flags are cleared first, so the result reflects only this pass.
    setFlag(ERROR_FLAG, false);
    setFlag(WARNING_FLAG, false);

    int rows = getRowCount();

    for (int i = 0; i < rows; i++)
    {
      Mapping map = getMapping(i);
      map.validateEntity();

      // A row marks the table as errored if testFlag reports true for ERROR_FLAG or for 262144.
      // Warnings are checked the same way with WARNING_FLAG and 524288.
      if (map.testFlag(ERROR_FLAG) || map.testFlag(262144))
         setFlag(ERROR_FLAG, true);

      if (map.testFlag(WARNING_FLAG) || map.testFlag(524288))
         setFlag(WARNING_FLAG, true);
    }

    // Errors take precedence: a table with both errors and warnings returns 2.
    if (hasFlag(ERROR_FLAG))
       rv = 2;
    else if (hasFlag(WARNING_FLAG))
       rv = 1;

    // Row flags can change during validation, so the whole table is refreshed.
    fireTableDataChanged();

    return rv;
  }

  public int getOptions()
  {
    return flagsAggregate;
  }

  public int getLevel()
  {
    return maxLevel;
  }

  public GpioEntity read(DataInputStream diStream) throws IOException
  {
       // A new table is built and returned, and it shares this table's owner.
       MappingTableModel mappingTable = new MappingTableModel(owner);

       // The count is a signed short, so a negative count reads no rows.
       short numberOfMappings = diStream.readShort();
       templateMapping.setGpioProperties(owner);


       for (int i = 0; i < numberOfMappings; i++)
       {
         Mapping nextMapping = (Mapping)templateMapping.read(diStream);

         GpioAction nextMappingAction = nextMapping.getGpioAction();

         // An action with id 256 is not stored as a row; its value becomes the reset value of
         // block 7.
         if (nextMappingAction.getId() == 256)
         {
           ConfigEntry configEntry =
                        (ConfigEntry)owner.getBlock(7);
           configEntry.setResetValue(nextMappingAction.value);
         }
         else
           mappingTable.addMapping(nextMapping);

       }

    return mappingTable;

  }

  public void write(DataOutputStream doStream) throws IOException
  {
    int numberOfMappings = mappings.size();

    // A pending reset value is written as one extra leading entry, so the count is one higher than
    // the number of rows.
    if (GpioAction.resetAction.value > 0)
    {
      doStream.writeShort(numberOfMappings+1);
      templateMapping.setGpioProperties(owner);

      templateMapping.getGpioAction().setGpioProperties(owner);
      templateMapping.getGpioEvent().setGpioProperties(owner);
      templateMapping.write(doStream);
      // Zeroing the value means the next write emits only the rows unless a new reset value is set
      // first.
      GpioAction.resetAction.value = 0;
    }
    else doStream.writeShort(numberOfMappings);


    for (int i = 0; i < numberOfMappings; i++)
    {
        Mapping nextMapping = (Mapping)mappings.elementAt(i);
        nextMapping.write(doStream);
    }

  }

}

package com.dalvivik.pma.gpio;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

//---------------------------------------------------------------------
/**
* Action defined this class is used to select or go to a new Mapping Table.
*/

//---------------------------------------------------------------------
public class MappingTableSelector extends BaseEntity
{
   //---------------------------------------------------------------------
   /**
    * When the tableIndex2 field is set to this value, the selector returns
    * to the previous table.
    */
   public static final int   PREVIOUS_TABLE = 0x0100;


   //---------------------------------------------------------------------
   /**
    * Assigns the name and code of this action and marks it as a target.
    */
   //---------------------------------------------------------------------
   public MappingTableSelector()
   {
      super("Select Mapping Table", 0x0500);
      
      // Mark this entity as a target.
      targetable = true;

      setDsTargetLineNumber(3);
   }
   

   //---------------------------------------------------------------------
   /**
    * Returns true if this Selector entity uses the GpioEntity with the
    * given id, false otherwise.
    *
    * @param targetId the type of the entity to check
    * @param id the id of the entity to check for in this target
    * @param oathNode the node that receives a child node when used
    * @return true if this Selector targets the id and target
    */

   public boolean usesGpioEntity(int targetId, int id, DefaultMutableTreeNode oathNode)
   {
	  // Only references to mapping tables (entity type 6) are matched, and the id is compared
	  // against the stored table index, not a table's own id.
	  if(targetId == 6 && 
		 id == tableIndex2) 
	  {
		  oathNode.add(createTreeNode());
		  return true;
	  }
	  return false;
      
   }

   //---------------------------------------------------------------------
   /**
    * Set which mapping table's index this reference targets.
    *
    * @param tableIndex the index to set
    */
   public void setTableIndex(int tableIndex )
   {
      // Clear the flag bit that marks a called table.
      tableIndex2 = tableIndex & ~0x0200;
      
   }


   //---------------------------------------------------------------------
   /**
    * Gets the value tableIndex2.
    *
    * @return The value of tableIndex2.
    */
   public int getTableIndex()
   {
      return (int) tableIndex2;
   }
   
   
   //---------------------------------------------------------------------
   /**
    * Validates this action; a missing table reference is an error.
    *
    * @return the validation result
    *
    * @see BaseEntity#validateEntity
    */

   public int validateEntity()
   {
      int   error = super.validateEntity();
      
      // PREVIOUS_TABLE lies outside the index range checked by getSelectedTable, so it must be
      // tested first or it would be reported as a missing table.
      if (tableIndex2 == PREVIOUS_TABLE)
      {
         // There must be at least one mapping table.
         if (program.getEntities(6).size() <= 0)
         {
            // Error code 2 is used both when no mapping tables exist and when the referenced index
            // has no table.
            error = 2;
         }
      }
      else if (getSelectedTable() == null)
      {
         // The table reference is not found,then error.
         error = 2;
      }
      
      return error;
   }
   
   
   //---------------------------------------------------------------------
   /**
    * Gets the table reference by table index from the table list.
    *
    * @return the table found, or null.
    */
   private MappingTableModel getSelectedTable()
   {
      MappingTableModel   table = null;
      Vector               tables = program.getEntities(6);

      // A negative index or one past the end of the list yields null rather than an exception.
      if ((tableIndex2 >= 0) && (tableIndex2 < tables.size()))
      {
         table = (MappingTableModel)tables.elementAt((int)tableIndex2);
      }
      return table;
   }

   
   //---------------------------------------------------------------------
   /**
    * Gets the label of this table selector for the tree node to display.
    */

   public String getLabel()
   {
      String   label = "";
      MappingTableModel   table;



      if (tableIndex2 == PREVIOUS_TABLE)
      {
         label = "Return to \u0100Previous\u0100";
         label += " table.";
      }
      else
      {
         table = getSelectedTable();
         if ((table != null) && (table.isCallTable()))
         {
        	
            label = "Call Mapping Table ";
         }
         else
         {
            label = getName() + " ";
         }

         // table is null when the index is out of range, and then the label falls back to the
         // entity name followed by the not-found marker.
         label += table == null ? "\u0100<NOT FOUND>\u0100" :
                  "\u0100" + table.getName() + "\u0100";
      }

      return label;         
   }


   //---------------------------------------------------------------------
   /**
    * Determines if the given object is equal to this one.
    * 
    * @param o Object
    *
    * @return boolean
    */

   public boolean equals(Object o)
   {
      boolean   isEqual = false;
      
      if (o instanceof MappingTableSelector)
      {
         // Two selectors are equal when they point at the same table index, whatever their other
         // state.
         isEqual = ((MappingTableSelector)o).tableIndex2 == tableIndex2;
      }
      
      return isEqual;
   }
   
   
   //---------------------------------------------------------------------
   /**
    * Writes this MappingTableSelector with the index of its table
    * to the given DataOutputStream.
    * 
    * @param out DataOutputStream
    *
    * @throws IOException if there's a problem writing to the stream
    *
    * @see      DataOutputStream#writeShort
    * @see      DataOutputStream#writeInt
    */

   public void write(DataOutputStream out) throws IOException
   {
      MappingTableModel   table;
      int      index;

      // Record layout: a zero short, the 0x0500 action code, a parameter length of 2, then the one
      // short parameter.
      out.writeShort(0);
      out.writeInt(0x0500);
      out.writeShort(2);      
      if (tableIndex2 == PREVIOUS_TABLE)
      {
         out.writeShort((int)tableIndex2);
      }
      else
      {
         table = getSelectedTable();
         // The index is looked up again from the table list, so an index with no table gives null
         // here and is written as the index indexOf returns for it.
         index = program.getEntities(6).indexOf(table);
         if ((table != null) && (table.isCallTable()))
         {
            // Setting bit 0x0200 marks a called table; setTableIndex clears the same bit when an
            // index is read back, so a stored index of 3 for a call table is written as 0x0203.
            index |= 0x0200;
         }
         out.writeShort(index);
      }
   }

}

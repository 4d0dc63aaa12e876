/*
 * Describes the action with id 1280, whose value2 indexes a table name in the MappingBlock held as
 * entity 0. The action is enabled only when that block has more than one table.
 */
package com.dalvivik.pma.gpio;

/**
* Action that selects a mapping table.
*/
public class SelectMappingTableAction  extends FlaggedAction
{
   public SelectMappingTableAction()
   {
      super("",1280);
      setDelay(3);
   }
   
   public boolean isEnabled()
   {
      MappingBlock mb = (MappingBlock)manager.getEntity(0);
      return mb!= null? (mb.getTableCount()>1): false;
   }
   public String getName()
   {
      return "Select Mapping Table";
   }
   
   public String getInfo()
   {
      String tabName=(((MappingBlock)manager.getEntity(0)).getTableName((int)value2));
      return getName()+ " "+
         '\u0100'+
         ( tabName==null? "<NOT FOUND>":tabName)+
         '\u0100';
   }
   
   public String getRequirementError()
   {
      String res=super.getRequirementError();
      // This fixed message applies only when the superclass reports no requirement problem.
      if ( res==null) res="Need more then one GPIO table.";
      return res;
   }
   
}

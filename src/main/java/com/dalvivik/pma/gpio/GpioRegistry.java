/*
 * Resolves numeric entity ids to DataField objects by range: ids below 4096 come from
 * GpioProperties type 0, ids from 4096 come from a fixed internal list or from timers, and ids
 * from 8192 come from a fixed input list. getEntities assembles filtered lists selected by a
 * bitmask, and createEntity with getCachedEntity gives one reusable instance per entity type. The
 * internal list is chosen once at class load from a system property, so changing the property
 * later has no effect.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

/**
 * Class acting as entity registry.
 */
public class GpioRegistry implements DataFieldConstants {
   /**
    * Placeholder field that reads and writes nothing, has size 0 and a null initial value.
    */
   public static final DataField NULL_ENTITY = new DataField() {
       public void readInitialValue(DataInputStream stream) throws IOException {}
       public void writeInitialValue(DataOutputStream stream) throws IOException {}
	   public void setInitialValue(Object newValue) {}
	   public Object getInitialValue() { return null; }
	   public int getSize() { return 0; }
   };

   // entity cache
   private static HashMap entityCache = new HashMap(); 

   // internal entity list
   private static DataField[] internalEntities;
   
   // inputs/commands list
   static final DataField[] inputEntities = {
	   new IOIntegerField("Opto-in", 8192),
	   new InputField("Opto-in - 1", 8193),
	   new InputField("Opto-in - 2", 8194),
	   new InputField("Opto-in - 3", 8195),
	   new InputField("Opto-in - 4", 8196),
	   new InputField("Opto-in - 5", 8197),
	   new InputField("Opto-in - 6", 8198),
	   new InputField("Opto-in - 7", 8199),
	   new InputField("Opto-in - 8", 8200),
	   new ExtendedInputField("Opto-in - 9", 8201),
	   new ExtendedInputField("Opto-in - 10", 8202),
	   new ExtendedInputField("Opto-in - 11", 8203),
	   new ExtendedInputField("Opto-in - 12", 8204),
	   new ExtendedInputField("Opto-in - 13", 8205),
	   new ExtendedInputField("Opto-in - 14", 8206),
	   new ExtendedInputField("Opto-in - 15", 8207),
	   new ExtendedInputField("Opto-in - 16", 8208),
	   new IntegerField("Labels Pending", 4,
			                   8209, 0x000f)
   };	   

   /**
    * Static initialization block, for setting internal entities.
    */
   static {
	   // verify for the "show internals" parameter
	   if (System.getProperty("DEFINE_INTERNAL_GPIO", "OFF").equals("ON")) {
		   // With DEFINE_INTERNAL_GPIO set to ON, three extra entries occupy ids 4099 to 4101;
		   // otherwise the internal ids stop at 4098.
		   internalEntities = new DataField[] {
				   new IOIntegerField("Opto-out", 4096),
				   new IOIntegerField("Relay", 4097),
				   new PaaStateCodes(),
				   new IntegerField("Mode", 0,
						                   4099, 16),
				   new IntegerField("State", 0,
                                           4100, 16),
				   new IntegerField("Control", 0,
                                           4101, 16)
		   };
	   } else {
		   internalEntities = new DataField[] {
				   new IOIntegerField("Opto-out", 4096),
				   new IOIntegerField("Relay", 4097),
				   new PaaStateCodes()
		   };
	   }
   }


   /**
    * Gets one <code>DataField</code> instance by id.
    */
    public static DataField getEntityById(int fieldId) {
    	DataField field = null;
    	
    	// Id 4097 maps to internalEntities[1]; 6147 maps to timer (6147-6144)/2 = 1 with the
    	// odd-id flag true; 8200 maps to inputEntities[8]. Ids in the gaps, such as 4200, or 8192
    	// plus the input count, return null.
    	if (fieldId < 4096) {
    		field = (DataField)GpioProperties.getEntity(fieldId, 0);
    	} else if (fieldId < 8192) {
    		// handle internal entities
    		if (fieldId < (4096 + internalEntities.length)) {
    			field = internalEntities[fieldId - 4096];
    		} else if ((fieldId >= 6144) && (fieldId < 6176)) {
    			// two delay entries per timer
    			int timerId = (fieldId - 6144) / 2;
    			// Timer slots cover ids 6144 to 6175, two per timer for 16 timers; a new
    			// TimerField is built on each call, and only for timers in mode 0.
    			GpioTimer timer = (GpioTimer)GpioProperties.getEntity(timerId, 7);
    			if ((timer != null) && (timer.getMode() == 0)) {
    			    field = new TimerField(timer, (fieldId % 2) > 0);
    			}
    		}
    	} else if (fieldId < (8192 + inputEntities.length)) {
    		// return an input as is
    		field = inputEntities[fieldId - 8192];
    	}

    	return field;
    }
   
   
   /**
    * Returns all entities defined in this file.
    */
   public static DataField[] getAllEntities() {
	   // -1 has every bit set, so all three groups are included.
	   return getEntities(-1);
   }

   /**
    * Returns entities of the provided type.
    */
   public static DataField[] getEntities(int searchType) {
	   // Bits 1, 4 and 2 select the specified fields, the internals with timer fields, and the
	   // inputs, which are added in that order.
	   Vector result = new Vector();

	   // add all specified fields
	   if ((searchType & 1) == 1) {
		   Vector list = GpioProperties.getEntityContainer(0);
		   int count = list.size();
		   for (int i=0; i<count; i++) {
			   result.addElement(list.elementAt(i));
		   }
	   }

	   // add all internals
	   if ((searchType & 4) == 4) {
		   // PROP_HARDWARE is looked up on every iteration; when it is false, entries carrying
		   // option 524288 are left out.
		   for (int i=0; i<internalEntities.length; i++) {
			   // without the hardware property, add only internal entities that do not have the deprecated flag set
               // with the hardware property, add all internal entities
               if ( ((Boolean)PropertyBlock.GET_PROPERTY("PROP_HARDWARE")).booleanValue() == false) {
                   if (internalEntities[i].hasOption(524288) == false) {
            	       result.addElement(internalEntities[i]);
                   }
               }
               else {
                   result.addElement(internalEntities[i]);
               }
		   }

		   // append all enabled delay entities
		   Vector list = GpioProperties.getEntityContainer(7);
		   int count = list.size();
		   for (int i=0; i<count; i++) {
			   GpioTimer timer = (GpioTimer)list.elementAt(i);
			   // Each mode-0 timer yields a main delay field and, when it has an initial delay, a
			   // second one, matching the odd ids in getEntityById.
			   if (timer.getMode() == 0) {
				   result.addElement(new TimerField(timer, false));
				   if (timer.hasInitialDelay()) {
				       result.addElement(new TimerField(timer, true));
				   }
		       }
		   }
	   }

	   // include the inputs
	   if ((searchType & 2) == 2) {
		   // Block 7 must be a ConfigurationBlock; in hardware mode its extended IO flag decides
		   // whether indexes 9 to 16 (Opto-in 9 to 16) appear, while indexes 0 to 8 and 17 always
		   // do. Without hardware mode, option 524288 filters the inputs instead.
		   ConfigurationBlock configBlock = (ConfigurationBlock)GpioProperties.getBlock(7);
		   for (int i=0; i<inputEntities.length; i++) {
               if ( ((Boolean)PropertyBlock.GET_PROPERTY("PROP_HARDWARE")).booleanValue( )) {
            	   // inputs 9 to 16 only with extended IO
            	   if( (i <= 8) || (i > 16) || configBlock.isExtendedIOEnabled() ) {
            		   result.addElement(inputEntities[i]);
                   }
               } else {
                   if (inputEntities[i].hasOption(524288) == false) {  
            	       result.addElement(inputEntities[i]);
                   }
               }	
		   }	   
	   }

	   // convert result to an array
	   int resultSize = result.size();
	   DataField[] resultArray = new DataField[resultSize];
	   for (int i=0; i<resultSize; i++) {
		   resultArray[i] = (DataField)result.elementAt(i);
	   }

	   return resultArray;
   }

   public static DataField createEntity(int entityId) {
	   DataField result = null;

	   // Types 0 to 5 share NumericValueEntity with the type passed along, 6 and 7 get string and
	   // choice fields, and any other value returns null.
	   switch (entityId) {
	   case 0: // fall through all numeric definitions
	   case 1:
	   case 2:
	   case 3:
	   case 4:
	   case 5:
		   result = new NumericValueEntity(entityId);
		   break;
	   case 6:
		   result = new StringDataField();
		   break;
	   case 7:
		   result = new ChoiceBlock();
		   break;	   
	   }

	   return result;
   }
   
   /**
    * Returns a requested entity.
    */
   public static DataField getCachedEntity(int entityType) {
	   // The cache stores whatever createEntity returns, so an unknown type caches null and later
	   // calls return it without rebuilding; each known type yields one shared instance.
	   Integer key = new Integer(entityType);
	   if (!entityCache.containsKey(key)) {
		   entityCache.put(key, createEntity(entityType));
	   }
	   return (DataField)entityCache.get(key);
   }

}

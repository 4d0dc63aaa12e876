/*
 * Holds one GPIO mapping, made of a name, one event, one action and a word of status flags, and
 * moves it to and from a binary stream. The constructors and read attach the event and action to
 * the manager and pass their option bits to the inherited setFlag2. validateEntity checks the
 * event and then the action, recording errors or warnings in the flags word, which write stores
 * and read restores. usesGpioEntity gathers into a tree node the references that both parts make
 * to a given entity.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

import com.dalvivik.pma.util.LocalizedStrings;

//***************************************************************************************
//
/**
*   This class represents one GPIO mapping. 
**/    
public class Mapping extends AbstractGpioEntity implements Cloneable
{

   public static LocalizedStrings resources = new LocalizedStrings('e',"com.dalvivik.pma.resources.GpioConfigManager");
   /**
    * These two readers are shared by every Mapping. read sets their manager before each use, and
    * they serve only as factories for the parsed parts.
    */
   static private GpioEvent eventReader= new GpioEvent();
   static private GpioAction actionReader= new GpioAction();
   public final static int INFO_FLAGS=0;     
   public final static int FLAG_NONE=0;
   public final static int FLAG_DISABLE=1;
   /**
    * Bit 0 is the disable flag, and the four status bits sit at positions 16 to 19, clear of it.
    */
   public final static int FLAG_EVENT_ERROR=(1<<16);
   public final static int FLAG_EVENT_WARNING=(1<<17);
   public final static int FLAG_ACTION_ERROR=(1<<18);
   public final static int FLAG_ACTION_WARNING=(1<<19);


   public Mapping(){
      this("",new GpioEvent(),new GpioAction());
   }
   
   
   public Mapping( String aName, GpioEvent theEvent,GpioAction theAction)
   {
      this(aName,theEvent,theAction,null);
   }      

   public Mapping( String aName, GpioEvent theEvent,GpioAction theAction,GpioManager theTable)
   {
      name=aName; 
      manager=theTable;
      setGpioEvent(theEvent);
      setGpioAction(theAction);
      // The delay is the larger of the two levels, so an event level of 2 and an action level of 3
      // give 3.
      setDelay(Math.max(theEvent.getLevel(),theAction.getLevel()));
   }
   
   public int getMaxId()
   {
      return Integer.MAX_VALUE;
   }
   
   public  String getEntityType(){ return "Mapping"; }

   
   //=========================================================================
   //   Nested component: GpioEvent 
   //------------------------------------------

   private GpioEvent gpioEvent;

   private void setGpioEvent(GpioEvent ge)
   {
      gpioEvent=ge;
      gpioEvent.setManager(manager);
      setFlag2(true,gpioEvent.getOptionBits());
   }
   
   public GpioEvent getGpioEvent()
   {
      return gpioEvent;
   }   
   
   
   //=========================================================================
   //   Nested component: GpioAction 
   //------------------------------------------
   private GpioAction gpioAction;
   /**
    * This status word is what write stores and read restores. testFlag, setFlag, clearFlag and
    * resetFlags all operate on it.
    */
   private int flags2 = 0;
   private void setGpioAction(GpioAction ga)
   {
      gpioAction=ga;
      gpioAction.setManager(manager);
      setFlag2(true,gpioAction.getOptionBits());
   }
   
   public GpioAction getGpioAction()
   {
      return gpioAction;
   }   
   
   public boolean testFlag(int mask)
   {
      // True when any bit of mask is set, and a mask of 0 gives false.
      return (flags2 & mask)>0;
   }
                                                                   
   
   public void setFlag(int mask){ flags2|=mask; }
   public void clearFlag(int mask){ flags2&=~mask; }
   public void resetFlags(){ flags2=FLAG_NONE; }
   
   //=========================================================================
   //   Copies this mapping  
   //------------------------------------------
   public Object clone()
   {
      Mapping clon = null;
      try {
          // super.clone copies every field, including flags2 and manager, so only the name, event
          // and action are replaced with separate copies.
          clon = (Mapping) super.clone();
          // copy name
          clon.name = new String(name);
          // create brand new gpio event object and copy the fields of our event
          clon.gpioEvent = (GpioEvent)gpioEvent.clone();
          // the same for the action
          clon.gpioAction = (GpioAction)gpioAction.clone();
      } catch (CloneNotSupportedException e) { clon = null; }
      return clon;
   }  
   
   //=========================================================================
   //   Render contents of the mapping to string
   //------------------------------------------
   public String toString()
   {
      return name +" - "+getGpioEvent()+" - "+getGpioAction();
   }

   //=========================================================================
   //   usesGpioEntity
   //------------------------------------------
   public boolean usesGpioEntity(int t,int id,DefaultMutableTreeNode vMappings)
   {
      boolean found = false;
      // The count taken before the search lets the result reflect only what this call adds.
      int oldcount = vMappings.getChildCount();
      // create a temporary folder
      DefaultMutableTreeNode mNode = createTreeNode();
      // collect the event and action items that reference the entity
      gpioEvent.usesGpioEntity(t, id, mNode);
      gpioAction.usesGpioEntity(t, id, mNode);
      // add the temporary folder to the result only if something was found
      if (mNode.getChildCount()> 0) vMappings.add(mNode);
      // we return success if number of children of this node has changed.
      
      found = ((vMappings.getChildCount() > oldcount));
      // Example: with 3 children before the call, a match in the event adds the temporary node,
      // the count becomes 4 and the result is true. With no match nothing is added and the result
      // is false.
      return found;
   }

   // Result bits: 1 = fatal error, 2 = warning
   public int validateEntity()
   {
      // A component code of 2 means an error and 1 a warning. In the result, bit 1 means error and
      // bit 2 means warning.
      int result=0;
      int m=0;
      // resetFlags runs after the event check but before any flag is set, so the flags reflect
      // only this validation. Example: if the event returns 1 and the action returns 2, the flags
      // become FLAG_EVENT_WARNING, FLAG_DISABLE and FLAG_ACTION_ERROR, and the result is 3.
      m=gpioEvent.validateEntity(); resetFlags();
      if (m==2){
         // An error in either part also sets the disable bit.
         setFlag  (FLAG_DISABLE|FLAG_EVENT_ERROR);
         result|=1;
      } else if (m==1) {
         setFlag  (FLAG_EVENT_WARNING);
         result|=2;
      } 

      m=gpioAction.validateEntity();
      if (m==2){
         setFlag  (FLAG_DISABLE|FLAG_ACTION_ERROR);
         result|=1;
      } else if (m==1) {
         setFlag(FLAG_ACTION_WARNING );
         result|=2;
      } 
      return result;
   }   
   //=========================================================================
   //   mappingToString
   //------------------------------------------
   public String mappingToString()
   {
      String str= "\n<MAPPING "+name+" >\n";
      // The event is rendered with toXmlString, while the action uses its plain toString.
      str+=gpioEvent.toXmlString();
      str+=gpioAction.toString();

      str+="</MAPPING>"+"\n";
      return str;
   }


   
   
   //=========================================================================
   //   Loads component from file.
   //------------------------------------------
   public GpioEntity read(DataInputStream instream) throws IOException
   {
      // read builds and returns a new Mapping that shares this one's manager, and the receiver
      // itself is left unchanged.
      Mapping result=new Mapping();
      result.setManager(manager);
      // Record layout: a short length, then that many option bytes, then the event record and the
      // action record.
      short optSize=instream.readShort();
      
      if (optSize>0){
          byte[] bytes=new byte[optSize];
          instream.read(bytes);
          // The loop body runs once, because its update sets k to optSize. Option 0 is followed by
          // four big-endian flag bytes, and the remaining bytes are the name. Example: a length of
          // 8 holding 0, four flag bytes and "Abc" gives k=5 and the name "Abc".
          int k=0;
          // scan the options
          for (k=0;k<optSize;k=optSize) {
             switch (bytes[k]){
                case 0 : {                      k++; //read option 0
                   result.flags2|=bytes[k++]<<24;
                   result.flags2|=bytes[k++]<<16;
                   result.flags2|=bytes[k++]<<8;
                   result.flags2|=bytes[k++]<<0;
                }  break;

             }
             // For any option code other than 0, k stays 0, so the whole block becomes the name.
             result.name=new String(bytes,k,optSize-k);
          }
      }
      
      // The static readers receive this mapping's manager before parsing. setGpioEvent and
      // setGpioAction then attach the manager to the parsed parts and pass on their option bits.
      eventReader.setManager(manager);
      result.setGpioEvent((GpioEvent)eventReader.read(instream));
      actionReader.setManager(manager);
      result.setGpioAction((GpioAction)actionReader.read(instream));
      return result;
   }

   //=========================================================================
   //   Dumps component to the file.
   //------------------------------------------
   public void write(DataOutputStream os) throws IOException
   {
      // Trimming changes this mapping's own name, not just the copy that is written.
      name=name.trim();
      // getBytes uses the platform default charset, which matches new String in read, and the
      // count is in bytes rather than characters.
      byte[] nameBytes=name.getBytes();
      int nameSize=nameBytes.length;
      // The length counts the 5 header bytes plus the encoded name bytes.
      os.writeShort(nameSize+5); // Option(1) + Flags (4) 
      os.write(0);      // Option(1)
      // flags2 is written as four big-endian bytes, the same order in which read rebuilds it.
      os.writeInt(flags2); //Flags (4)
      if (nameSize>0) os.write(nameBytes);
      gpioEvent.write(os);
      gpioAction.write(os);
   }
}

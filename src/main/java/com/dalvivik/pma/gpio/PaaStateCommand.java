/*
 * Builds a GPIO action whose level carries a PAA state; the shorter constructors chain down,
 * filling in state 3 and then flags 458752.
 */
package com.dalvivik.pma.gpio;

public class PaaStateCommand extends GpioAction
{
   // the flags always get bit 1 set
   public PaaStateCommand(String eventname,int actionid,int flags,int state)
   {
      super( eventname, actionid, flags|1);
      setLevel(state);
   }

   public PaaStateCommand(String eventname,int actionid,int flags)
   {
      this(eventname,actionid,flags|1,3);
   }


   public PaaStateCommand(String eventname,int actionid)
   {
      this(eventname,actionid,458752);
   }

}

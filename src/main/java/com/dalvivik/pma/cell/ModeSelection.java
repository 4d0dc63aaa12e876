package com.dalvivik.pma.cell;

/**
 * ModeSelection implements an encapsulation of commands mapped to a selection index
 */

public class ModeSelection {
   public static final int MODE_NONE = 0;
   public static final int MODE_SINGLE = 1;
   public static final int MODE_MULTI = 2;

   private Command parameter = null;
   /**
    * Always overwritten by the constructor, so the MODE_MULTI default never shows.
    */
   private int index = MODE_MULTI;

   public ModeSelection(Command param, int mode) {
      parameter = param;
      index = mode;
   }

   public int getIndex() {
      return index;
   }

   public Command getParameter() {
      return parameter;
   }

}

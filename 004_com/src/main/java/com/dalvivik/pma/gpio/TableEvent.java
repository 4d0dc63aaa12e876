/*
 * Represents a table entered or exited event: the id is fixed at 0x700, and state4 (0 or 1) picks
 * the label and is added to 0x700 to give getEncodedId, so Exited encodes as 0x701. The int
 * constructor takes an id from GpioEvent.read; 0x702 and above leave the state at Entered.
 */
package com.dalvivik.pma.gpio;

public class TableEvent extends FlaggedEntity {

   public static final int STATE_ENTERED = 0;
   public static final int STATE_EXITED = 1;

   private static final int ENTERED_VALUE = 0;
   private static final int EXITED_VALUE = 1;

   private int              state4 = STATE_ENTERED;

   public TableEvent() {
      super("Table Event", GpioEvent.ID_TABLE_1792);
      setState(4);
   }

   public TableEvent(int id) {
      this();
      setTableState(id - GpioEvent.ID_TABLE_1792);
   }

   @Override
   public int getEncodedId() {
      return (state4 + GpioEvent.ID_TABLE_1792);
   }

   // values other than STATE_ENTERED and STATE_EXITED are ignored
   public void setTableState(int i) {
      if ((i >= STATE_ENTERED) && (i <= STATE_EXITED)) {
         state4 = i;
      }
   }

   public int getTableState() {
      return state4;
   }

   @Override
   public String getLabel() {
      return ("Table " + (state4 == STATE_ENTERED ? "Entered" : "Exited"));
   }

   @Override
   public String describe() {
      return getLabel();
   }

   @Override
   public String toString() {
      return getLabel();
   }

   /* overriding base class methods */
   @Override
   public boolean equals(Object o) {
      // Equality ignores the id and compares only state4.
      return ((o instanceof TableEvent) && (((TableEvent) o).state4 == state4));
   }

}

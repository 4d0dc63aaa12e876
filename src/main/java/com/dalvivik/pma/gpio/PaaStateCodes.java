/*
 * Defines the numeric PAA state and acknowledgement codes and translates them to and from display
 * names through two static tables filled once at class load. Codes below REPLACE are treated as
 * acknowledgements and looked up in ackNames. Codes from REPLACE upward are states looked up in
 * stateNames, and describeState chooses the table by that split.
 */
package com.dalvivik.pma.gpio;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class PaaStateCodes extends IntegerField
{
   //
   // Acknowledges.
   //
   public static final int NACK = 0x0000;
   public static final int ACK  = 0x0001;

   //
   // Special Flushing states.
   //
   public static final int REPLACE = 0x10000;
   public static final int REMOVE  = 0x10001;
   public static final int INSERT  = 0x10003;

   public static final int FLUSH_START     = 0x10010;
   public static final int FLUSH_END       = 0x10011;
   public static final int FLUSH_COUNT     = 0x10012;
   public static final int TRANSPARENT_START = 0x10020;
   public static final int TRANSPARENT_END   = 0x10021;
   public static final int TRANSPARENT_COUNT = 0x10022;
   public static final int TRANSPARENT_GFX = 0x10023;

   public static final int CST_SELECT = 0x10030;
   public static final int CST_ON  = 0x10031;
   public static final int CST_OFF = 0x10032;
   public static final int CST_RESET = 0x10033;

   public static final int REPLY   = 0x10040;
   public static final int GPIO_EVENT = 0x10050;

   public static final int STORE   = 0x10060;
   public static final int RESET_VARIABLES = 0x10061;
   
   /**
    * Fixed order NACK then ACK, which getAckLabels follows.
    */
   public static final Integer[] ackCodes = { new Integer(NACK), new Integer(ACK) };

   private static Hashtable ackNames   = new Hashtable();
   private static Hashtable stateNames = new Hashtable();

   /**
    * Each state constant gets one name here; a new constant without a line here stays unnamed and
    * describeState reports it invalid.
    */
   static
   {
      ackNames.put(ackCodes[0],"NACK");
      ackNames.put(ackCodes[1],"ACK");

      stateNames.put( new Integer( REPLACE ), "Replace" );
      stateNames.put( new Integer( REMOVE ), "Remove" );
      stateNames.put( new Integer( INSERT ), "Insert" );
      stateNames.put( new Integer( FLUSH_START ), "Flush Start" );
      stateNames.put( new Integer( FLUSH_END ), "Flush End" );
      stateNames.put( new Integer( FLUSH_COUNT ), "Flush Count" );
      stateNames.put( new Integer( TRANSPARENT_START ), "Transparent Start" );
      stateNames.put( new Integer( TRANSPARENT_END ), "Transparent End" );
      stateNames.put( new Integer( TRANSPARENT_COUNT ), "Transparent Count" );
      stateNames.put( new Integer( TRANSPARENT_GFX ), "Transparent GFX" );
      stateNames.put( new Integer( CST_SELECT), "CST Select" );
      stateNames.put( new Integer( CST_ON ), "CST On" );
      stateNames.put( new Integer( CST_OFF ), "CST Off" );
      stateNames.put( new Integer( CST_RESET ), "CST Reset" );
      stateNames.put( new Integer( REPLY ), "Reply" );
      stateNames.put( new Integer( GPIO_EVENT ), "GPIO Event" );
      stateNames.put( new Integer( STORE ), "Store");
      stateNames.put( new Integer( RESET_VARIABLES ), "Reset Variables");
   }

   public PaaStateCodes()
   {
      super("PAA State",PaaStateCodes.REPLACE,0x1002);
   }

   public static Object[] getStateLabels() {
      // Hashtable has no defined iteration order, so these labels need not follow the order of the
      // constants.
      return stateNames.values().toArray();
   }

   public static Object[] getAckLabels() {
      Object[] retval = new Object[ackCodes.length];
      for( int i = 0; i < ackCodes.length; i++ )
         retval[i] = ackNames.get(ackCodes[i]);
      return retval;
   }

   public static int getStateCode( Object o )
   {
      // Reverse lookup by a linear scan of the names with equals; an unknown or null label gives
      // -1.
      for( Iterator i = stateNames.entrySet().iterator(); i.hasNext(); ) {
         Map.Entry e = (Map.Entry)i.next();
         
         if( e.getValue().equals(o))
            return ((Integer) e.getKey()).intValue();
      }

      return -1;
   }

   public static String getStateName( int code ) {
      // Returns null for a code with no name.
      return (String) stateNames.get(new Integer( code ));
   }
   
   public static String describeState( int state )
   {
      String retval = null;
      // For example 1 gives "ACK", 0x10011 gives "Flush End", and 5, which has no ack name, gives
      // "Invalid State!!".
      if( state < REPLACE )
         retval = (String) ackNames.get(new Integer(state));
      else
         retval = getStateName( state );
      
      if( retval == null )
         retval = "Invalid State!!";
      
      return retval;
   }
}

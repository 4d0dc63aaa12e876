/*
 * Shared integer constants for the GPIO classes: printer-mode flag bits tested by the actions'
 * hasFlag checks, interface indexes with their display names, and small numbers used as option,
 * kind and mode arguments. GpioAction tests the mode flags to decide in which printer mode an
 * action is offered and valid.
 */
package com.dalvivik.pma.gpio;

public interface GpioConstants {

   public static final int TYPE_NONE = 0;
   public static final int TYPE_SINGLE = 1;

   public static final int FLAG_LABEL_MODE = 0x10000; // Action allowed in Label
                                                      // mode
   public static final int FLAG_PAGE_MODE = 0x20000; // Action allowed in Page
                                                     // mode
   public static final int FLAG_FORM_MODE = 0x40000;
   /**
    * Equals 0x70000, the value GpioAction uses when a constructor is given no mode restriction.
    */
   public static final int FLAG_ALL_MODES = FLAG_LABEL_MODE | FLAG_PAGE_MODE | FLAG_FORM_MODE;

   public static final int STATE_OFF = 0;
   public static final int STATE_ON = 1;
   public static final int LEVEL_LOW = 0;

   public static final int OPTION_FIRST = 0;
   public static final int OPTION_SECOND = 1;
   public static final int OPTION_THIRD = 2;

   public static final int COUNT_TWO = 2;

   public static final int INDEX_FIRST = 0;

   /* interfaces, indexes into INTERFACE_NAMES */
   public static final int IFACE_ACTIVE = 0;
   public static final int IFACE_SERIAL = 1;
   public static final int IFACE_PARALLEL = 2;
   public static final int IFACE_NETWORK = 3;
   /**
    * The interface indexes 0 to 3 match INTERFACE_NAMES. The slot constants 4 to 8 lie past its
    * four entries, so they have no name there.
    */
   public static final int SLOT_FOUR = 4;
   public static final int SLOT_FIVE = 5;
   public static final int SLOT_SIX = 6;
   public static final int SLOT_SEVEN = 7;
   public static final int SLOT_EIGHT = 8;

   public static final int PORT_BASE_PLUS_TWO = 8;
   public static final int NO_VALUE = -1;

   public static final int KIND_ZERO = 0;
   public static final int KIND_ONE = 1;
   public static final int KIND_TWO = 2;
   public static final int KIND_THREE = 3;
   public static final int KIND_FOUR = 4;
   public static final int KIND_FIVE = 5;
   public static final int KIND_SIX = 6;
   public static final int KIND_SEVEN = 7;
   public static final int LIMIT_SEVEN = 7;

   public static final int FLAG_HIGH_HALF = 0x8000;
   public static final int PORT_BASE = 0x8000;
   public static final int PORT_BASE_PLUS_ONE = 0x8001;
   public static final int PORT_ALT_TWO = 0x8002;
   public static final int PORT_BASE_PLUS_TWO_ALT = 0x8002;
   public static final int MASK_LOW16 = 0xFFFF;

   /**
    * The actions pass MODE_ONE to MODE_THREE to setDelay and setLevel. GpioAction shows an output
    * delay only when value is MODE_TWO or higher.
    */
   public static final int MODE_ZERO = 0;
   public static final int MODE_ONE = 1;
   public static final int MODE_TWO = 2;
   public static final int MODE_THREE = 3;

   /* display names of the interfaces */
   public static final String[] INTERFACE_NAMES = { "Active", "Serial", "Parallel", "Network" };

}

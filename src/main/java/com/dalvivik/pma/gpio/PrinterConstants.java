/*
 * Shared integer codes and display strings: value type codes with their labels and ranges, field
 * kinds, bit and section values, consecutive command codes and a few defaults.
 */
package com.dalvivik.pma.gpio;

public interface PrinterConstants
   {
   // /////////////////////////////////////////////////////////////////
   // TYPE
   // /////////////////////////////////////////////////////////////////

   public static final int TYPE_U08     = 0;
   public static final int TYPE_S08     = 1;
   public static final int TYPE_U16     = 2;
   public static final int TYPE_S16     = 3;
   public static final int TYPE_U32     = 4;
   public static final int TYPE_S32     = 5;
   public static final int TYPE_STRING  = 6;
   /**
    * The TYPE_ codes 0 to 6 index DATA_TYPE_DESCRIPTIONS and DATA_TYPE_CODES, which hold
    * TYPE_COUNT entries each. The three low bits selected by TYPE_MASK can hold any of these
    * codes.
    */
   public static final int TYPE_COUNT   = 7;

   public static final int BIT_16       = (1 << 16);

   public static final int KIND_FIXED   = 0x00000000;
   public static final int TYPE_MASK    = 0x00000007;

   public static final int BIT_12       = (1 << 12);

   /**
    * OFFSET_PAGE, BIT_12 and COMMAND_4096 all share the value 4096.
    */
   public static final int OFFSET_PAGE  = 0x1000;      // 4096

   public static final int SECTION_6144 = 0x1800;
   public static final int SECTION_8192 = 0x2000;

   /**
    * The command codes run consecutively from 4096 to 4101.
    */
   public static final int COMMAND_4096 = 0x1000;
   public static final int COMMAND_4097 = 0x1001;
   public static final int COMMAND_4098 = 0x1002;
   public static final int COMMAND_4099 = 0x1003;
   public static final int COMMAND_4100 = 0x1004;
   public static final int COMMAND_4101 = 0x1005;

   public static final int SECTION_5888 = 0x1700;

   public static final int NONE_VALUE   = -1;

   /**
    * KIND_LABELS has entries only for KIND_FIXED and KIND_DATA_FIELD, at indices 0 and 1; KIND_2
    * and KIND_4 have no label.
    */
   public static final int KIND_DATA_FIELD = 1;
   public static final int KIND_2   = 2;
   public static final int KIND_4   = 4;

   public static final int ORIENT_0 = 0;
   public static final int ORIENT_1 = 1;
   
   /**
    * DEFAULT_0 and DEFAULT_0_ALT are equal, so code cannot tell them apart by value.
    */
   public static final int DEFAULT_0 = 0;
   public static final int DEFAULT_0_ALT = 0;
   public static final int DEFAULT_1 = 1;
   
   public static final int LEVEL_1 = 1;
   
   public static final String[] KIND_LABELS            = { "Fixed", "Data Field", };
   /**
    * Each entry gives the inclusive range of the type code at the same index.
    */
   public static final String[] DATA_TYPE_DESCRIPTIONS = { "U08: 0..255",
                                                       "S08: -128..127",
                                                       "U16: 0..65535",
                                                       "S16: -32768..32767",
                                                       "U32: 0..4294967295",
                                                       "S32: -2147483648..2147483647",
                                                       "String",                                                       
                                                       };

   /**
    * The three-letter codes follow the same TYPE_ order.
    */
   public static final String[] DATA_TYPE_CODES        = { "U08", "S08", "U16", "S16", "U32", "S32", "STR", };
   }; // PrinterConstants

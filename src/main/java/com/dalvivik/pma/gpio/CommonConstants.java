/*
 * Shared numeric and string constants for the GPIO configuration code: option bit masks, printer
 * model indices, LED status bits, entity and block type codes, and communication interface
 * indices. Several groups carry FIRST/LAST (or MAX) bounds equal to their lowest and highest
 * members, so code can range-check a code or loop over a group with those bounds. DataSection uses
 * ENTITY_DATA_FIELD to report references to data fields. DefineDataFieldsDialog reads its list
 * through ENTITY_DATA_FIELD and writes it back through BLOCK_DATA_FIELDS.
 */
package com.dalvivik.pma.gpio;

public abstract interface CommonConstants {

  public final static String SAVE_NEEDED          = "SAVE_NEEDED";
  public final static String PROCESSING           = "PROCESSING";
  /**
   * The low option values and the high ones (0x10000 and up) use separate bits, so they can be
   * OR'ed into one mask; OPTION_MAX equals the highest low option, OPTION_AGM.
   */
  public final static int OPTION_NONE             = 0x00000;
  public final static int OPTION_AGM              = 0x00001;
  public final static int OPTION_MAX              = 0x00001;
  public final static int OPTION_THERMAL          = 0x10000;
  public final static int OPTION_IMPACT           = 0x20000;
  public final static int OPTION_LASER            = 0x40000;
  public final static int OPTION_HARDWARE         = 0x80000;
  /**
   * Combines the three model options into 0x70000; OPTION_HARDWARE (0x80000) is not part of it.
   */
  public final static int OPTION_ALL_MODELS       =    (OPTION_THERMAL | OPTION_IMPACT | OPTION_LASER);
  public final static int SUPPORTED_YES           = 0;
  public final static int SUPPORTED_NO            = 1;
  /**
   * Model indices run contiguously from MODEL_FIRST to MODEL_LAST (0 to 7); adding a model means
   * moving MODEL_LAST with it.
   */
  public static final int MODEL_FIRST             = 0;
  public static final int MODEL_THERMAL           = 0;
  public static final int MODEL_IMPACT            = 1;
  public static final int MODEL_LASER             = 2;
  public static final int MODEL_T4M               = 3;
  public static final int MODEL_T8                = 4;
  public static final int MODEL_T6                = 5;
  public static final int MODEL_T800              = 6;
  public static final int MODEL_T4000             = 7;
  public static final int MODEL_LAST              = 7;
  /**
   * Each LED value is a single bit, so several states fit in one byte, e.g. LED_ONLINE | LED_JOB
   * gives 0x06.
   */
  public final static int LED_OFFLINE             = 0x01;
  public final static int LED_ONLINE              = 0x02;
  public final static int LED_JOB                 = 0x04;
  public final static int LED_MENU                = 0x08;
  public final static int LED_STANDBY             = 0x10;
  public final static int LED_LINE                = 0x20;
  public final static int LED_SYNC                = 0x40;
  public final static int LED_FAULT               = 0x80;
  /**
   * Entity types run 0 to 8 between ENTITY_FIRST_TYPE and ENTITY_LAST_TYPE; ENTITY_UNKNOWN (-1)
   * lies outside that range.
   */
  public final static int ENTITY_FIRST_TYPE       = 0;
  public final static int ENTITY_DATA_FIELD       = 0;
  public final static int ENTITY_DATA_SECTION     = 1;
  public final static int ENTITY_REPORT           = 2;
  public final static int ENTITY_ACTION           = 3;
  public final static int ENTITY_EVENT            = 4;
  public final static int ENTITY_MAPPING          = 5;
  public final static int ENTITY_TABLE            = 6;
  public final static int ENTITY_TIMER            = 7;
  public final static int ENTITY_BLOCK            = 8;
  public final static int ENTITY_LAST_TYPE        = 8;
  public final static int ENTITY_UNKNOWN          = -1;
  /**
   * Common block codes run 0 to 8, manager block codes start at 0x8000 with their own FIRST/LAST
   * bounds, and BLOCK_UNKNOWN lies outside both ranges.
   */
  public final static int BLOCK_MAPPING_DATA      = 0;
  public final static int BLOCK_VERSION_ID        = 1;
  public final static int BLOCK_PRINTER_MODEL     = 2;
  public final static int BLOCK_DATA_FIELDS       = 3;
  public final static int BLOCK_REPORTS           = 4;
  public final static int BLOCK_DATA_SECTIONS     = 5;
  public final static int BLOCK_TIMERS            = 6;
  public final static int BLOCK_CONFIGURATION     = 7;
  public final static int BLOCK_DEBOUNCE_INFO     = 8;
  public final static int BLOCK_LAST_COMMON       = 8;
  public final static int BLOCK_FIRST_MANAGER     = 0x08000;
  public final static int BLOCK_DOCUMENT_NAME     = 0x08000;
  public final static int BLOCK_PASSWORD          = 0x08001;
  public final static int BLOCK_TABLE_PROPERTIES  = 0x08002;
  public final static int BLOCK_VERSION_CONTROL   = 0x08003;
  public final static int BLOCK_PROPERTY          = 0x08004;
  public final static int BLOCK_LAST_MANAGER      = 0x08004;
  public final static int BLOCK_UNKNOWN           = 0xFFFF;
  public final static int INTERFACE_CURRENT       = 0;
  public final static int INTERFACE_SERIAL        = 1;
  public final static int INTERFACE_PARALLEL      = 2;
  public final static int INTERFACE_NETWORK       = 3;
  /**
   * Indexed by the INTERFACE_ values, so the order must stay in step with them:
   * interfaceAbreviations[INTERFACE_NETWORK] is "Network".
   */
  public final static String[] interfaceAbreviations = { "Active","Serial","Parallel","Network" };
  public final static String     CHECK_SAVE_NEEDED = "CHECK_SAVE_NEEDED";
}

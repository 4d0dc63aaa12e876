/*
 * Sets the common contract for GPIO configuration entities, namely a type name, a display name and
 * an info string, and holds shared constants for states, option bits, printer modes, validation
 * results, levels, slots, ids and ports. The event, action and block classes compare against the
 * same literal values, such as 65535 for an unresolved block id and 0 or 1 for thermal or impact
 * configurations.
 */
package com.dalvivik.pma.gpio;

import com.dalvivik.pma.components.PpmTextField;
import com.dalvivik.pma.util.ListItemIdentifier;
import com.dalvivik.pma.util.ResourceHandler;

public interface GpioEntity extends ListItemIdentifier {
  /**
   * Interface fields are implicitly static, so every user shares this one handler; the manager
   * frame and parameter editors read titles and labels through it.
   */
  public static final ResourceHandler resources = new ResourceHandler('e', "com.dalvivik.pma.resources.GpioConfigManager");

  /** Shows reply bytes with their control character names. */
  public static final PpmTextField byteConverter = new PpmTextField();

  /** Drawn for the info markers: \u0100 encloses strings, \u0104 parameters. */
  public static final char[] paramChars = {'"', ' ', ' ', ' ', '\''};

  public String getEntityType();

  public String getName();

  public String getInfo();

  static final int  STATE_OFF              = 0;
  static final int  STATE_ON               = 1;

  static final int  OPTION_BIT_16          = 0x00010000;
  static final int  OPTION_BIT_17          = 0x00020000;
  static final int  OPTION_BIT_18          = 0x00040000;
  static final int  OPTION_MASK            = 0x00070000;

  /**
   * The manager frame compares the configuration's printer model against these values and rejects
   * a download whose model kind does not match.
   */
  static final int  MODE_THERMAL           = 0;
  static final int  MODE_IMPACT            = 1;

  static final int  NO_OPTIONS             = 0;

  /**
   * SensorEvent.validateEntity returns 2 (INVALID) when the mode is 1 (MODE_IMPACT), otherwise 0
   * (VALID).
   */
  static final int  VALID                  = 0;
  static final int  WARNING                = 1;
  static final int  INVALID                = 2;
  static final int  VALIDATION_MAX         = 2;

  static final int  LEVEL_NONE             = 0;

  static final int  LEVEL_0                = 0;
  static final int  LEVEL_1                = 1;
  static final int  LEVEL_2                = 2;
  static final int  LEVEL_3                = 3;
  static final int  LEVEL_4                = 4;
  static final int  LEVEL_5                = 5;
  static final int  LEVEL_6                = 6;
  static final int  LEVEL_7                = 7;
  static final int  LEVEL_8                = 8;
  static final int  LEVEL_MAX              = 8;

  static final int  SLOT_NONE              = -1;
  static final int  SLOT_F1                = 0;
  static final int  SLOT_F2                = 1;
  static final int  SLOT_F3                = 2;
  static final int  SLOT_F4                = 3;
  static final int  SLOT_F5                = 4;
  static final int  SLOT_F6                = 5;
  static final int  SLOT_F7                = 6;
  static final int  SLOT_F8                = 7;
  static final int  SLOT_F9                = 8;
  static final int  SLOT_MAX               = 8;

  static final int  ID_MIN                 = 32768;
  static final int  ID_FIRST               = 32768;
  static final int  ID_SECOND              = 32769;
  static final int  ID_THIRD               = 32770;
  /**
   * Matches BlockEntity.getMaxId, which returns 32770.
   */
  static final int  ID_MAX                 = 32770;

  /**
   * BlockEntity.read stores this value as its id when no block is found for the id it read.
   */
  static final int  ID_INVALID             = 65535;

  static final int   PORT_ACTIVE            = 0;
  static final int   PORT_SERIAL            = 1;
  static final int   PORT_PARALLEL          = 2;
  static final int   PORT_NETWORK           = 3;
  /**
   * Indexed by the PORT_ constants, so PORT_NETWORK (3) gives "Network"; the order must stay in
   * step with them.
   */
  public static final String[] PORT_NAMES   = {"Active", "Serial", "Parallel", "Network"};
}

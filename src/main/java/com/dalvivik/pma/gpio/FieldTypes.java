/*
 * Shared integer and string constants for field types, value kinds, code numbers, roles, widths
 * and scopes, visible unqualified to any class that implements this interface.
 */
package com.dalvivik.pma.gpio;

public interface FieldTypes
{

  // types

  int TYPE_FIXED = 0;
  int TYPE_DATA_FIELD = 1;

  int KIND_U08 = 2;
  int KIND_S08 = 3;
  int KIND_U16 = 4;
  int KIND_S16 = 5;
  int KIND_U32 = 6;
  int KIND_S32 = 7;

  int FLAG_NUMERIC_RANGE = 0x00010000;
  int FLAG_NONE          = 0;

  /**
   * MASK_TYPE keeps the low three bits of a value.
   */
  int MASK_TYPE = 0x07;

  String[] FIELD_KINDS =
  {
    "Fixed", "Data Field"
  };

  int CODE_BASE = 4096;
  int CODE_LIMIT = 4096;
  int CODE_EXTENDED = (CODE_BASE * 2);

  /**
   * Each code adds a small type or kind number to CODE_BASE, e.g. CODE_HEX_VALUE = 4096 + 2 = 4098
   * and CODE_BIT_FLAGS = 4096 + 3 = 4099; ProcessAction.getInfo compares a field id against these
   * two.
   */
  int CODE_UNSIGNED_VALUE = CODE_BASE + TYPE_FIXED;
  int CODE_SIGNED_VALUE = CODE_BASE + TYPE_DATA_FIELD;
  int CODE_HEX_VALUE = CODE_BASE + KIND_U08;
  int CODE_BIT_FLAGS = CODE_BASE + KIND_S08;

  int NO_VALUE = -1;

  int ROLE_READ = 0x01;
  int ROLE_WRITE = 0x02;

  int WIDTH_BYTES = 4;

  int WIDTH_NONE = 0;
  int WIDTH_ONE = 1;

  /**
   * The seven descriptions match VALUE_TYPE_NAMES entry for entry, so one index selects both the
   * short name and its range text.
   */
  final String[] VALUE_TYPE_DESCRIPTIONS =
  {
    "U08: 0..255", "S08: -128..127", "U16: 0..65535", "S16: -32768..32767",
    "U32: 0..4294967295", "S32: -2147483648..2147483647", "String"
  };

  final String[] VALUE_TYPE_NAMES =
  {
    "U08", "S08", "U16", "S16", "U32", "S32", "STR"
  };

  int SCOPE_DEFAULT = 0;
  int SCOPE_NONE = 0;
  int SCOPE_ONE = 1;

  int SCOPE_ACTIVE = 1;

}

package com.dalvivik.pma.cst;

import com.dalvivik.pma.components.ControlCharNames;

import java.awt.Color;

/**
 * Colours and marker rules shared by the CST table cells and entry fields. A cell is a 16-bit
 * char: the low byte is the character or code, the high byte its attribute bits.
 */
public class CstUtil {

  /** Background of a pattern or field reference box. */
  public static Color patternBackground = new Color(175, 255, 175);
  /** Background of a protocol box (output of mode 10). */
  public static Color protocolBackground = new Color(200, 255, 255);

  /** Field numbers as the renderers pass them. */
  public static final int INPUT_FIELD = 0;
  public static final int OUTPUT_FIELD = 1;
  public static final int AUXILIARY_FIELD = 2;

  /**
   * True if the packed cell is a reference rather than a plain character: in the input (and its
   * auxiliary part) bit 0x100 marks a pattern code; in the output the bits 0x1F00 hold the
   * number (1 based) of the input field it copies. The rule is the same in every mode.
   */
  public static boolean isMarker(int packed, int field, int mode) {
    if (field == OUTPUT_FIELD) {
      return (packed & 0x1F00) != 0;
    }
    return (packed & 0x100) != 0;
  }

  /**
   * The text a cell is shown as: the pattern name, the field number, the protocol name, the
   * character itself, a control character name, or a dot for codes 128 to 255.
   */
  public static String getLabel(char packed, int field, int mode) {
    int lower = packed & 0xFF;
    if (isMarker(packed, field, mode)) {
      if (field == OUTPUT_FIELD) {
        return "" + ((packed >> 8) & 0xF);
      }
      Pattern pattern = CstManager.findPattern(lower);
      return (pattern == null) ? "Pattern Not Found!" : pattern.getText();
    }
    if (field == OUTPUT_FIELD && mode == 10 && (packed & 0x8000) != 0) {
      PortConfig config = CstManager.findProtocol(lower);
      return (config == null) ? "Protocol Not Found!" : config.toString();
    }
    if (lower >= 32 && lower <= 127) {
      return "" + (char) lower;
    }
    return (lower < 32) ? ControlCharNames.NAMES[lower] : ".";
  }

  /** True if the cell is drawn as a box (a reference or a protocol). */
  public static boolean isBoxed(char packed, int field, int mode) {
    return isMarker(packed, field, mode)
        || (field == OUTPUT_FIELD && mode == 10 && (packed & 0x8000) != 0);
  }
}

/*
 * Shows one byte as a Swing cell: an optional small label for its attributes, the character, and
 * the two hex digits below it. The attribute short packs a compare mode into bits 6-7 and flag
 * bits into bits 0-5. Labels and descriptions for these bits depend on a column index supplied by
 * the caller. Edit mode, nibble position and the selected cell are static, so all cells share
 * them, and selecting a cell deselects the one selected before it. handleKey changes the value
 * according to the edit mode, and write packs attributes and value into one short.
 */
package com.dalvivik.pma.cell;

import com.dalvivik.pma.components.ControlCharNames;
import com.dalvivik.pma.file.HexDigits;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.event.KeyEvent;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.JComponent;

public class ByteCell extends JComponent {

    public static final byte MODE_CHAR = 0;
    public static final byte MODE_HEX = 1;
    /**
     * Static, so switching between character and hex entry applies to every cell, not only to the
     * cell whose setEditMode was called.
     */
    private static byte editMode = MODE_CHAR;
    /**
     * Which hex digit the next key replaces: 0 is the high nibble and 1 the low. Selecting a cell
     * resets it to 0.
     */
    private static byte nibbleIndex = 0;

    /**
     * Marks an empty value or an empty attribute set; paintComponent and describe skip the parts
     * they would draw from a field holding it.
     */
    public static final short NO_VALUE = -1;

    public static final short MAX_MODE = 3;
    private static Color TEAL = new Color(0, 100, 100);
    private static Color highlightColor = new Color(0, 100, 100);
    /**
     * Indexed by compare mode (bits 6-7 shifted down, so 0 to 3), one colour per entry of
     * modeNames.
     */
    private static Color[] colorPalette = {
            Color.white, TEAL, Color.red, Color.blue};

    // compare modes (set in bits 6-7)
    public static final short COMPARE_M = 0x00;
    /**
     * Compare modes live in bits 6-7, so getMode returns 0x40 >> 6 = 1, which indexes "dc" in
     * modeNames.
     */
    public static final short COMPARE_DC = 0x40;
    public static final short COMPARE_DCE = 0x80;
    public static final short COMPARE_ICA = 0xC0;

    // one of these in compare mode
    public static final short ATTR_2 = 0x02;
    public static final short ATTR_4 = 0x04;
    public static final short ATTR_8 = (short) 0x08;
    public static final short ATTR_16 = (short) 0x10;
    public static final short ATTR_32 = (short) 0x20;
    /**
     * 0x02 | 0x40 = 0x42: compare mode dc with flag ATTR_2 set. updateFlags uses it when setting
     * in column 0.
     */
    public static final short DEFAULT_ATTRIBUTES = ATTR_2 | COMPARE_DC;
    public static final short SUB_FLAG = 0x20; // ignored for the fl* and tp* columns
    public static final short SUB_2 = 0x02;
    public static final short SUB_4 = 0x04;
    public static final short SUB_8 = 0x08;

    /**
     * The two masks split the low byte: bits 0-5 are flags and bits 6-7 are the compare mode.
     */
    public static final short ATTRIBUTE_MASK = 0x3F;
    public static final short COMPARE_MASK = (short) 0xC0;

    private static final String[] modeNames = {"m", "dc", "dce", "ica"};
    /**
     * Parallel to modeNames and resolved when the class loads, so CstManager.resources must
     * already be usable at that point.
     */
    private static final String[] localizedModeNames = {CstManager.resources
            .getText("m"), CstManager.resources.getText("dc"), CstManager.resources
            .getText("dce"), CstManager.resources.getText("ica")};

    /**
     * Index 0 is the small attribute-label font, 1 the bold character font and 2 the hex-digit
     * font. The metrics below follow the same order.
     */
    private static Font[] fonts = {
            new Font("Dialog", Font.PLAIN, 10),
            new Font("Dialog", Font.BOLD, 12), new Font("Dialog", Font.PLAIN, 12)};
    private static FontMetrics metricsSmall = null;
    private static FontMetrics metricsBold = null;
    private static FontMetrics metricsRegular = null;
    private static int lineHeight = -1;
    private static int charWidth = -1;
    public static int width = -1;
    public static int height = -1;

    /**
     * A placeholder cell, so setSelected can always deselect the previous cell without a null
     * check. Its constructor runs during static initialisation and reads fonts, so this line must
     * stay after the fonts array.
     */
    private static ByteCell selectedCell = new ByteCell();
    private boolean selected = false;
    private boolean cursorVisible = false;
    private boolean highlighted = false;
    private boolean changed = false;

    private short value = NO_VALUE;
    private short attributes = NO_VALUE;

    public ByteCell () {
        this(NO_VALUE, NO_VALUE);
    }

    public ByteCell (short value, short attributes) {
        // Metrics are computed once, by the first cell built, and shared. The cell is three 'M'
        // widths wide and three text lines tall: label, character, hex.
        if (metricsSmall == null) {
            metricsSmall = getFontMetrics(fonts[0]);
            metricsBold = getFontMetrics(fonts[1]);
            metricsRegular = getFontMetrics(fonts[2]);
            lineHeight = metricsSmall.getHeight();
            charWidth = metricsSmall.charWidth('M');
            width = charWidth * 3;
            height = lineHeight + metricsBold.getHeight() + metricsRegular
                    .getHeight();
        }
        setValue(value);
        this.attributes = attributes;
        setMaximumSize(new Dimension(width, height));
        setMinimumSize(new Dimension(width, height));
    }

    public void setValue (short v) {
        // Anything outside 0 to 255 becomes NO_VALUE, for example 300 or -5 both give -1.
        value = (v >= 0 && v < 256) ? v : NO_VALUE;
    }

    public void write (DataOutputStream stream) throws IOException {
        // Attributes go in the high byte and the value in the low byte, for example attributes
        // 0x42 with value 0x41 gives 0x4241. NO_VALUE masks to 0xFF, so an empty field is written
        // as 0xFF.
        stream.writeShort(((attributes & 0xFF) << 8) + ((value & 0xFF) << 0));
    }

    public short getValue () {
        return value;
    }

    public void setChanged (boolean c) {
        changed = c;
    }

    public boolean isChanged () {
        return changed;
    }

    public void setAttributes (int a) {
        attributes = (short) a;
    }

    public short getAttributes () {
        return attributes;
    }

    public void setAttributeBits (int bits) {
        // Keeps the flag bits and clears the compare mode before ORing, so a mode passed in bits
        // replaces the old mode. Flags in bits are added to the existing flags.
        attributes = (short) (attributes & ATTRIBUTE_MASK);
        attributes = (short) (attributes | bits);
    }

    public int getMode () {
        // Always 0 to 3. An empty attribute set (-1) masks to 0xC0 and yields 3.
        return (attributes & COMPARE_MASK) >> 6;
    }

    // update the flag bits (dc, prm, fls ...) by setting and resetting bits
    public void updateFlags (int bits, boolean set, int scrollCol) {
        // Column 0 is all-or-nothing: setting restores DEFAULT_ATTRIBUTES and clearing zeroes
        // everything. Other columns keep the compare mode and replace the flags with bits when
        // setting, or clear only the given bits.
        if (set) {
            if (scrollCol == 0) {
                attributes = DEFAULT_ATTRIBUTES;
            } else {
                attributes = (short) (attributes & COMPARE_MASK);
                attributes = (short) (attributes | bits);
            }
        } else {
            if (scrollCol == 0) {
                attributes = 0;
            } else {
                attributes = (short) (attributes & ~bits);
            }
        }
    }

    /**
     * Scans bits 5 down to 1 and returns the first one set, or 0 when none of them is. For masks 3
     * and 4 SUB_FLAG is dropped first, so flags 0x24 give 2 there but 5 under mask 0.
     */
    public int highestBit (int mask) {
        int bits = attributes & ATTRIBUTE_MASK;
        if (mask == 3 || mask == 4) {
            bits = bits & ~SUB_FLAG; // 00011111
        }
        int i = 5;
        for (; i > 0; i--) {
            if ((bits >> i & 0x1) != 0) {
                return i;
            }
        }
        return i;

    }

    public int getFlagBits () {
        return attributes & ATTRIBUTE_MASK;
    }

    public String getModeLabel (int scrollCol) {
        // Starts from the compare-mode name and swaps in a column-specific flag name only when the
        // flag bits equal exactly one value. For example, column 6 with flags 0x08 gives "g24",
        // and column 3 with 0x22 gives "fls" because SUB_FLAG is ignored.
        String ret = modeNames[(attributes & COMPARE_MASK) >> 6];
        int bits = attributes & ATTRIBUTE_MASK;
        switch (scrollCol) {
            case 0:
                ret = bits == ATTR_2 ? "prm" : ret;
                break;
            case 2:
                ret = bits == ATTR_2 ? "inb"
                        : bits == ATTR_4 ? "ina" : ret;
                break;
            case 3:
                bits = bits & ~SUB_FLAG;
                ret = bits == SUB_2 ? "fls"
                        : bits == SUB_4 ? "fle" : bits == SUB_8 ? "fln" : ret;
                break;
            case 4:
                bits = bits & ~SUB_FLAG;
                ret = bits == SUB_2 ? "tps"
                        : bits == SUB_4 ? "tpe" : bits == SUB_8 ? "tpn" : ret;
                break;
            case 6:
                ret = bits == ATTR_2 ? "g08" : bits == ATTR_4 ? "g16"
                        : bits == ATTR_8 ? "g24" : bits == ATTR_16 ? "gpl" : ret;
                break;
            default:
                break;
        }
        return ret;
    }

    public String describe (int scrollCol) {
        String desc = "";
        String mode = "";
        // With no attributes the result is the empty string. Otherwise it is the localized compare
        // mode plus an optional flag name chosen by the column.
        if (attributes != NO_VALUE) {
            // add compare mode
            mode = mode + CstManager.resources.getText("compareMode") + "=";
            mode = mode + localizedModeNames[(attributes & COMPARE_MASK) >> 6];

            int bits = attributes & ATTRIBUTE_MASK;

            switch (scrollCol) {
                // Columns 0 and 1 both describe prm here, while getModeLabel shows "prm" for
                // column 0 only.
                case 0:
                case 1:
                    mode = mode
                            + (bits == ATTR_2 ? ", "
                            + CstManager.resources.getFlagName("prm") : "");
                    break;
                case 2:
                    mode = mode
                            + (bits == ATTR_2 ? ", "
                            + CstManager.resources.getFlagName("inb")
                            : bits == ATTR_4 ? ", "
                            + CstManager.resources.getFlagName("ina") : "");
                    break;
                case 4:
                    bits = bits & ~SUB_FLAG;
                    // A changed cell in columns 3 and 4 gets a fixed message instead of its mode
                    // and flag text.
                    if (changed) {
                        mode = CstManager.resources.getMessage("attributeAlreadySet1");
                    } else {
                        mode = mode
                                + (bits == SUB_2 ? ", "
                                + CstManager.resources.getFlagName("tps")
                                : bits == SUB_4 ? ", "
                                + CstManager.resources.getFlagName("tpe")
                                : bits == SUB_8 ? ", "
                                + CstManager.resources.getFlagName("tpn")
                                : "");
                    }
                    break;
                case 3:
                    bits = bits & ~SUB_FLAG;
                    if (changed) {
                        mode = CstManager.resources.getMessage("attributeAlreadySet1");
                    } else {
                        mode = mode
                                + (bits == SUB_2 ? ", "
                                + CstManager.resources.getFlagName("fls")
                                : bits == SUB_4 ? ", "
                                + CstManager.resources.getFlagName("fle")
                                : bits == SUB_8 ? ", "
                                + CstManager.resources.getFlagName("fln")
                                : "");

                    }
                    break;
                case 5:
                    // Column 5 always adds scst, whatever the flag bits are.
                    mode = mode + ", " + CstManager.resources.getFlagName("scst");
                    break;
                case 6:
                    mode = mode
                            + (bits == ATTR_2 ? ", "
                            + CstManager.resources.getFlagName("g08")
                            : bits == ATTR_4 ? ", "
                            + CstManager.resources.getFlagName("g16")
                            : bits == ATTR_8 ? ", "
                            + CstManager.resources.getFlagName("g24")
                            : bits == ATTR_16 ? ", "
                            + CstManager.resources.getFlagName("gpl")
                            : "");
                    break;
                default:
                    break;
            }
        }
        desc = desc + mode;
        return desc;
    }

    public void setSelected (boolean s) {
        selected = s;
        if (selected) {
            cursorVisible = true;
            // only deselect if this is a different one
            if (getSelectedCell() != this) {
                selectedCell.setSelected(false);
            }
            selectedCell = this;
            // Hex entry on a newly selected cell always starts at the high nibble.
            nibbleIndex = 0;
        } else {
            cursorVisible = false;
        }
        repaint();
    }

    public void toggleCursor () {
        // The cursor is painted only while the cell is also selected, so toggling an unselected
        // cell has no visible effect.
        cursorVisible = !cursorVisible;
        repaint();
    }

    public void setHighlighted (boolean h) {
        highlighted = h;
    }

    public boolean isHighlighted () {
        return highlighted;
    }

    public boolean isSelected () {
        return selected;
    }

    public static byte getEditMode () {
        return editMode;
    }
    /**
     * Only this cell repaints, although the static mode also changes how other cells take keys.
     */
    public void setEditMode (byte mode) {
        if (mode != editMode) {
            editMode = mode;
            repaint();
        }
    }

    public void paintComponent (Graphics g) {
        int inset = 5, attyBase = 0;
        int charBaseline = metricsBold.getLeading()
                + metricsBold.getAscent();
        // Changed cells fill yellow, which overrides the highlight colour.
        Color noAttsColor = highlighted ? highlightColor : getBackground();
        g.setColor(changed ? Color.yellow : noAttsColor);
        g.fillRect(0, 0, width, height);
        int attyBaseline;
        if (attributes == NO_VALUE) {
            // Always 0, since the same value is subtracted from itself; with no attributes there
            // is no label strip and the character row starts at the top.
            attyBaseline = charBaseline - charBaseline;
        } else {
            attyBaseline = metricsSmall.getLeading()
                    + metricsSmall.getAscent();
            attyBase = lineHeight;
            // The label strip is drawn only when the cell also has a value. Otherwise the rows
            // below still shift down by lineHeight through attyBase.
            if (value != NO_VALUE) {
                g.setColor(SystemColor.control);
                g.fillRect(0, 0, width - 1, attyBaseline + 2);
                g.setFont(fonts[0]);
                g.setColor(colorPalette[(attributes & COMPARE_MASK) >> 6]);
                // The column passed to getModeLabel comes from EntryEditor.mode, not from this
                // cell.
                g.drawString(getModeLabel(EntryEditor.mode), inset, attyBaseline);
                charBaseline = attyBaseline + lineHeight;
            }
        }
        g.setColor(selected ? Color.gray : noAttsColor);
        g.drawRect(0, 0, width - 1, height - 1);

        if (selected && cursorVisible) {
            g.setColor(Color.black);
            // In hex mode the cursor bar sits in the hex row, beside the first digit for nibble 0
            // or beside the second digit for nibble 1. In character mode it sits in the row below
            // the label.
            if (editMode != MODE_CHAR) {
                int lineBase = metricsRegular.getAscent()
                        + metricsRegular.getDescent() - 2;
                g.fillRect(nibbleIndex == 0 ? 3 : charWidth + 2, attyBase
                        + metricsBold.getHeight(), 2, lineBase);
            } else {
                int lineBase = metricsBold.getAscent()
                        + metricsBold.getDescent() - 2;
                g.fillRect(3, attyBase, 2, lineBase);
            }
        }

        if (value != NO_VALUE) {

            g.setFont(fonts[1]);
            g.setColor(Color.black);
            // Values below 32 show their control-character name in small red type and values above
            // 128 show a red dot. Values 32 to 128 are drawn as the character itself.
            if (value < 32) {
                g.setColor(Color.red);
                g.setFont(fonts[0]);
                String txt = ControlCharNames.names[value];
                g.drawString(txt, inset, charBaseline);
            } else if (value > 128) {
                g.setColor(Color.red);
                g.drawString(".", inset, charBaseline);
            } else {
                g.drawString(new String("" + (char) value), inset, charBaseline);
            }
            int hexBaseline = charBaseline + metricsBold.getHeight();
            g.setFont(fonts[2]);
            g.setColor(Color.blue);
            // The high nibble is drawn first, one pixel right of the inset, and the low nibble one
            // character width further on.
            g.drawString(new String("" + (char) HexDigits.digits[(value & 0xF0)
                    >> 4]), inset + 1, hexBaseline);
            g.drawString(new String("" + (char) HexDigits.digits[value & 0x0F]),
                    charWidth + inset, hexBaseline);
        }
    }

    public static ByteCell getSelectedCell () {
        return selectedCell;
    }

    public static void setHighlightColor (Color c) {
        highlightColor = c;
    }

    public byte getNibbleIndex () {
        return nibbleIndex;
    }

    /**
     * Returns true only when a whole byte has been entered: one printable key in character mode,
     * or the second hex digit in hex mode.
     */
    public boolean handleKey (KeyEvent k) {
        boolean ret = false;
        char c = k.getKeyChar();
        if (editMode == MODE_CHAR) {
            // Only the low byte of the key character is used and only 32 to 127 is accepted, so a
            // character such as 0xE9 is ignored.
            short inc = (short) (c & 0xFF);
            if (inc > 31 && inc < 128) {
                value = inc;
                ret = true;
            }
        } else {
            // Keys for which digitValue returns -1 are ignored and leave the nibble position
            // unchanged.
            byte b = HexDigits.digitValue(c);
            if (b != -1) {
                switch (nibbleIndex) {
                    case 0:
                        // The first digit replaces the high nibble and keeps the low one. With an
                        // empty value (-1) the low nibble is 0xF, so typing '3' gives 0x3F. From
                        // 0x41, typing '7' then 'F' gives 0x71 and then 0x7F.
                        value = (short) (((b << 4) | (value & 0x0F)));
                        nibbleIndex = 1;
                        break;
                    case 1:
                        value = (short) ((b | (value & 0xF0)));
                        nibbleIndex = 0;
                        ret = true;
                        break;
                    default:
                        break;
                }
            }
        }
        return ret;
    }
}

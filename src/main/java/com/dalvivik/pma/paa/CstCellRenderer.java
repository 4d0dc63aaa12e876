/*
 * Paints cells of a control-sequence table. getTableCellRendererComponent stores the cell's
 * CstEntry, its selection state and its error/warning state in fields, and the later
 * paintComponent call reads them, so the two must run in that order for each cell. paintComponent
 * picks colours from that state, fills the background, then draws the mode text or hands off to
 * paintInputBuffer or paintOutputBuffer. Both buffer painters decode each char through
 * CstCharacter and draw plain text or labelled boxes side by side until the cell width runs out.
 * Entity names come from PaaBase.getPaaEntity.
 */
package com.dalvivik.pma.paa;

import com.dalvivik.pma.components.ConvertTables;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Control Sequence Table cell renderer.<br>
 * Cell layout:<br>
 * <ul>
 * <li>Column 1 input buffer,
 * <li>Column 2 edit mode,
 * <li>Column 3 output buffer
 * </ul>
 */
public class CstCellRenderer extends DefaultTableCellRenderer {
    /**
     * Holds the entry captured for the next paint. It stays null only until the first
     * getTableCellRendererComponent call, because non-entry values are replaced by an empty
     * CstEntry.
     */
    protected CstEntry entry = null;
    /**
     * A reused decoder for input characters. setProperties overwrites both value and attribute on
     * each use, so nothing carries over from one character to the next.
     */
    protected CstCharacter cstChar = new CstCharacter('0');

    private char[] buf = null;
    /**
     * Recomputed from the Graphics font at each paint, so string widths match the text actually
     * drawn.
     */
    FontMetrics fm = getFontMetrics(getFont());
    private int column = 0;
    private int delimeter = -1;

    private PaaEntity paaEntity;
    /**
     * Container id passed to PaaBase.getPaaEntity for the current extended input character: 0
     * pattern, 1 pattern character, 2 formatted pattern, 4 variable.
     */
    private int containerId;
    private Color fgColor;
    private Color bgColor;
    /**
     * These starting colours are reassigned in each of paintComponent's three branches before
     * anything is drawn.
     */
    private Color ctrlColor = Color.red;
    private Color asciiColor = Color.black;
    private Color background = getBackground();
    private Color selectionBackground = Color.black;
    private Color selectionForeground = Color.white;
    private Color delimeterColor = Color.blue;
    private boolean isSelected = false;
    private boolean isDisabled = false;
    private boolean hasError = false;
    private boolean hasWarning = false;

    /**
     * True when the entry has an error or a warning. It darkens the selection background and draws
     * control codes and delimiters in the plain text colour.
     */
    private boolean hasState = false;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        // Selection colours are read from the table at each call, so they follow the table's
        // current settings.
        selectionBackground = table.getSelectionBackground();
        selectionForeground = table.getSelectionForeground();

        // Values that are not a CstEntry become an empty entry, so painting always has an entry to
        // read.
        entry = (value instanceof CstEntry) ? (CstEntry) value : new CstEntry();
        this.column = column;
        this.isSelected = isSelected;
        this.hasError = entry.hasError();
        this.hasWarning = entry.hasWarning();
        // Entries with flag 16384 set are painted in the inactive caption colours.
        this.isDisabled = entry.testFlag(16384);
        hasState = hasError || hasWarning;
        // The state above is kept in fields because the returned component is painted later
        // through paintComponent. The same renderer instance serves every cell.
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    /**
     * Paints the cell background according to the selection, disabled and
     * error/warning state, then draws the column's content.
     * Input entities that cannot be found are shown as "Not Found!".
     * Output patterns show their pattern number.
     */
    @Override
    protected void paintComponent(Graphics g) {
        // Only true if painting happens before any getTableCellRendererComponent call.
        if (entry == null) {
            return;
        }
        fm = getFontMetrics(g.getFont());
        if (isSelected) {
            // A darker selection background keeps error and warning rows distinguishable while
            // selected.
            background = (hasState) ? selectionBackground.darker() : selectionBackground;
            ctrlColor = selectionForeground;
            asciiColor = selectionForeground;
            delimeterColor = selectionForeground;
        } else if (isDisabled) {
            background = getBackground();
            ctrlColor = SystemColor.inactiveCaption;
            asciiColor = SystemColor.inactiveCaption;
            delimeterColor = SystemColor.inactiveCaption;
        } else {
            // Error wins over warning when both are set.
            background = (hasError) ? CstEntryField.errorColor : (hasWarning) ? CstEntryField.warningColor
                    : getBackground();
            asciiColor = Color.black;
            // In error or warning rows, control codes and delimiters drop their red and blue and
            // use black like plain text.
            ctrlColor = (hasState) ? asciiColor : Color.red;
            delimeterColor = (hasState) ? asciiColor : Color.blue;
        }
        // The whole cell is filled first. Column 0, and any column above 3, shows only this
        // background.
        g.setColor(background);
        g.fillRect(0, 0, getWidth(), getHeight());

        switch (column) {
        case 1: //Input buffer/attribute
            buf = entry.getInputBuffer(true);
            paintInputBuffer(g);
            break;
        case 2: //Edit mode
            g.setColor(asciiColor);
            g.drawString(entry.getModeContext(), 0, fm.getAscent());
            break;
        case 3://Output buffer/attribute
            delimeter = -1;
            buf = entry.getOutputBuffer(true, true);
            paintOutputBuffer(g);
            break;
        }
    }

    /**
     * Draws left to right from x = 2 and stops at the end of the buffer or when x reaches the cell
     * width, so overflowing content is cut off, not wrapped. Plain characters become text;
     * extended characters become boxed entity labels.
     */
    private void paintInputBuffer(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        int x = 2;
        int y = fm.getAscent();
        int i = 0;
        // Compared with i after it has been incremented, so an offset of 3 draws " -> " right
        // after the third character.
        int delimeter = entry.getDelimeterOffset();
        boolean isEnabled = !entry.testFlag(16384);

        String text = "";
        // Patterns and formatted patterns are numbered separately from 1 in order of appearance.
        // For example, pattern, formatted pattern, pattern gives 1, 1, 2.
        int patternIndex = 1;
        int formattedPatternIndex = 1;
        while (i < buf.length && x < width) {
            cstChar.setProperties(buf[i++]);
            if (cstChar.hasExtendedMode()) {
                // Stays 0 for pattern characters and variables, which therefore get no "n: "
                // prefix.
                int entityIndex = 0;
                int extendedMode = cstChar.getExtendedMode();
                switch (extendedMode) {
                case CstCharacter.MODE_PATTERN:
                    containerId = 0;
                    bgColor = CstEntryField.patternColor;
                    entityIndex = patternIndex++;
                    break;
                case CstCharacter.MODE_PATTERN_CHARACTER:
                    containerId = 1;
                    bgColor = CstEntryField.patternColor;
                    break;
                case CstCharacter.MODE_FORMATTED_PATTERN:
                    containerId = 2;
                    bgColor = CstEntryField.formattedPatternColor;
                    entityIndex = formattedPatternIndex++;
                    break;
                case CstCharacter.MODE_VARIABLE:
                    containerId = 4;
                    bgColor = CstEntryField.variableColor;
                    break;
                }

                // A failed lookup still draws a box, labelled "Not Found!". The label uses the
                // error colour unless the row is selected or disabled.
                paaEntity = PaaBase.getPaaEntity(cstChar.getValue(), containerId);
                if (paaEntity == null) {
                    text = "Not Found!";
                    fgColor = (isSelected || isDisabled) ? asciiColor : CstEntryField.errorColor;
                } else {
                    fgColor = asciiColor;
                    text = ((entityIndex == 0) ? "" : ("" + entityIndex + ": ")) + paaEntity.getName();
                }
                int sWidth = fm.stringWidth(text);
                // The box spans x+2 to x+sWidth+6 with text at x+4, and advancing by sWidth+8
                // leaves a 2-pixel gap after it. Selected or disabled rows fill boxes with the row
                // background instead of the entity colour.
                g.setColor((isSelected || isDisabled) ? background : bgColor);
                g.fillRect(x + 2, 1, sWidth + 4, height - 3);
                g.setColor(fgColor);
                // Pattern characters get a filled box with no outline.
                if (extendedMode != CstCharacter.MODE_PATTERN_CHARACTER) {
                    g.drawRect(x + 2, 1, sWidth + 4, height - 3);
                }
                g.drawString(text, x + 4, y);
                x += sWidth + 8;
            } else {
                char ch = (char) cstChar.getValue();
                // Codes 32 to 127 draw as themselves. Codes below 32 use their name from
                // ConvertTables.ctrlCodes, and 128 to 255 show as ".".
                if (ch >= 32 && ch <= 127) {
                    text = "" + ch;
                    fgColor = asciiColor;
                } else {
                    text = (ch < 32) ? ConvertTables.ctrlCodes[ch] : ".";
                    fgColor = ctrlColor;
                }
                int sWidth = fm.stringWidth(text);
                // The delimiter bit is cleared first so that it alone does not trigger the
                // highlight. Only bits 1 to 4 decide it.
                cstChar.clearModeAttributte(CstCharacter.ATTR_DELIMETER);
                if (cstChar.hasModeAttributes()) {
                    g.setColor(CstEntryField.attributeColor);
                    g.fillRect(x, 1, sWidth, height - 2);
                }
                g.setColor(fgColor);
                g.drawString(text, x, y);
                x += sWidth;
            }
            if (i == delimeter) {
                g.setColor((isSelected || isDisabled) ? asciiColor : delimeterColor);
                g.drawString(" -> ", x, y);
                x += fm.stringWidth(" -> ");
            }
        }
    }

    /**
     * Uses the same width cut-off and box geometry as the input painter. Characters without an
     * output mode are drawn as text with the same control-code rules.
     */
    private void paintOutputBuffer(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        int x = 2;
        int y = fm.getAscent();
        int mode = entry.getMode();
        boolean isEnabled = !entry.testFlag(16384);

        String text = "";
        int i = 0;
        while (i < buf.length && x < width) {
            CstCharacter cstChar = new CstCharacter(buf[i++]);
            int outMode = cstChar.getOutputMode();
            if (outMode == CstCharacter.MODE_NONE) {
                char ch = (char) cstChar.getValue();
                if (ch >= 32 && ch <= 127) {
                    text = "" + ch;
                    g.setColor(asciiColor);
                    g.drawString(text, x, y);
                    x += fm.stringWidth(text);
                } else {
                    text = (ch < 32) ? ConvertTables.ctrlCodes[ch] : ".";
                    g.setColor(ctrlColor);
                    g.drawString(text, x, y);
                    x += fm.stringWidth(text);
                }
            } else {
                // New and formatted pattern ids are stored from 0 and shown from 1, while old
                // pattern ids are shown as stored. For example, a new pattern with id 2 falls
                // through to the old-pattern case after the increment and shows "3".
                int id = cstChar.getOutputID();
                switch (cstChar.getOutputMode()) {
                case CstCharacter.OUT_MODE_PATTERN_NEW:
                    id++;
                case CstCharacter.OUT_MODE_PATTERN_OLD:
                    fgColor = Color.black;
                    bgColor = CstEntryField.patternColor;
                    text = "" + id;
                    break;
                case CstCharacter.OUT_MODE_FORMATTED_PATTERN:
                    fgColor = Color.black;
                    bgColor = CstEntryField.formattedPatternColor;
                    text = "" + (id + 1);
                    break;
                case CstCharacter.OUT_MODE_VARIABLE:
                    // Variables are looked up in container 4, as in the input buffer; protocols
                    // use container 3.
                    PaaEntity entity = PaaBase.getPaaEntity(id, 4);
                    fgColor = (entity == null) ? CstEntryField.errorColor : asciiColor;
                    bgColor = CstEntryField.variableColor;
                    text = (entity == null) ? "Not Found!" : entity.getName();
                    break;
                case CstCharacter.OUT_MODE_PROTOCOL:
                    entity = PaaBase.getPaaEntity(id, 3);
                    fgColor = (entity == null) ? CstEntryField.errorColor : asciiColor;
                    bgColor = CstEntryField.attributeColor;
                    text = (entity == null) ? "Not Found!" : entity.getName();
                    break;
                }
                // Every output mode reaching here sets text; an unlisted mode reuses the previous
                // text and colours.
                int sWidth = fm.charsWidth(text.toCharArray(), 0, text.length());
                g.setColor((isSelected || isDisabled) ? background : bgColor);
                g.fillRect(x + 2, 1, sWidth + 4, height - 3);
                g.setColor(fgColor);
                g.drawRect(x + 2, 1, sWidth + 4, height - 3);
                g.drawString(text, x + 4, y);
                x += sWidth + 8;
            }
        }
    }
}

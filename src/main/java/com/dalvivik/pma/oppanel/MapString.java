package com.dalvivik.pma.oppanel;

import com.dalvivik.pma.util.BitArray;
import com.dalvivik.pma.util.HexString;

/**
 * Handles requested information from the printer on system-type and map-data-stream.
 */

public class MapString {
    public char compType;               // component type, 'K' for keys
    public int id = 0;                 // numeric value of the button code
    public int longId;                 // numeric value of the long button code
    public String cmd;                  // button code (2 hex || 4 hex)
    public String longCmd;              // long button code, follows '@'
    public int bitsSet;                // nr bits set in button code
    public int lastBit;                // position of last bit set
    public String[] label;              // window label arrays primary, high, low
    public String[] addOn;              // state to be reflected (UP, Down)
    public boolean hidden = false;      // Controls [visible]
    protected int idLength;             // button code length
    protected int stringPos;            // Current position in the text.

    // ----------------------------------------------------------------------
    // Constructor. Extracts a line from the [map] area and stores its contents.
    // Post: id, cmd, bitsSet and label contain valid values.
    //
    // @param map   MAP line including the button-code.
    // ----------------------------------------------------------------------
    public MapString(String map) {
        // Index 0 holds the label written before '>', 1 the primary label and 2 the label after
        // '<'.
        label = new String[4];
        addOn = new String[4];

        compType = map.charAt(0);
        // 'K' entries carry a 4-hex-digit code, all others 2 digits; e.g. "K0102" gives cmd "0102"
        // and id 258.
        idLength = (compType == 'K') ? 4 : 2;  // byte string length is variable
        cmd = map.substring(1, 1 + idLength);
        id = new HexString(cmd).toInt();
        stringPos = idLength + 1;
        int len = map.length();

        // An optional '@' adds a long code of the same length right after the short one.
        if ((stringPos < len) && (map.charAt(stringPos) == '@')) {
            stringPos++;
            longCmd = map.substring(stringPos, stringPos + idLength);
            longId = new HexString(longCmd).toInt();
            stringPos += idLength;
        }

        int curLabel = 1;                // Label counter starts at 1 (not 0)
        int lBegin = stringPos;

        // The text after the button code is split into labels: '%UP' and '%DOWN'
        // markers end a label and set its state, '<' and '>' separate the
        // labels and '#' marks the component as hidden.
        while (stringPos < len) {

            switch (map.charAt(stringPos)) {

                case '%':
                    // Only the letter after '%' is checked: 'U' skips "%UP" (3 chars), anything
                    // else skips 5 chars as "%DOWN".
                    if (map.charAt(stringPos + 1) == 'U') {  // Did we find %UP ?
                        label[curLabel] = map.substring(lBegin, stringPos);
                        addOn[curLabel] = "up";
                        stringPos += 3;
                    } else {

                        label[curLabel] = map.substring(lBegin, stringPos);
                        addOn[curLabel] = "down";
                        stringPos += 5;
                    }
                    lBegin = stringPos;
                    break;

                case '>':
                    if (lBegin < stringPos) {
                        // Text before '>' goes to slot 0; if a label was already closed by
                        // %UP/%DOWN it is moved from slot 1 to slot 0 with its state.
                        if (curLabel == 1) {
                            curLabel = 0;
                        }
                        label[curLabel] = map.substring(lBegin, stringPos);
                    } else if ((curLabel == 1) && (label[1] != null)) {
                        curLabel = 0;
                        label[curLabel] = label[1];
                        addOn[curLabel] = addOn[1];
                        label[1] = null;
                        addOn[1] = null;
                    }
                    stringPos++;
                    curLabel++;
                    lBegin = stringPos;
                    break;

                case '<':
                    if (lBegin < stringPos) {
                        label[curLabel] = map.substring(lBegin, stringPos);
                    }
                    // Text after '<' always goes to slot 2.
                    curLabel = 2;
                    stringPos++;
                    lBegin = stringPos;
                    break;

                case '#':
                    hidden = true;
                    lBegin = ++stringPos;
                    break;

                default:
                    stringPos++;
            }
        }

        if (lBegin < stringPos) {
            // Trailing text never lands in slot 0; it moves to slot 1.
            if (curLabel == 0) {
                curLabel++;
            }
            label[curLabel] = map.substring(lBegin, stringPos);
        }

        // determine the position of the last bit set and the number of bits set in the id
        BitArray idBits = new BitArray(idLength * 4, id);

        lastBit = idBits.getLastBit();
        bitsSet = idBits.getBitsSet();
    }

}

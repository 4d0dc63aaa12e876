package com.dalvivik.pma.oppanel;

import com.dalvivik.pma.util.HexString;
import com.dalvivik.pma.util.BitArray;

// Key definition class, holds keyID, hold key, and labels for drawing a key,
// parsed from a key definition string.

public class KeyDefinition {
    public char keyType;        // First character of the definition; 'K' keys use 4-digit codes.
    public int keyId = 0;       // 4-digit hex code for 'K' keys, 2-digit for other types.
    public int holdId;          // same size as keyId
    public String keyCodeText;  // 2 or 4-digit hex key id value, this is the value sent to the printer.
    public String holdCodeText; // same size as keyCodeText
    public int rowSpan;
    public int colSpan;
    public String[] labels = new String[4];     // label texts by position: 0 and 1 above the key, 2 and 3 below.
    public String[] labelKinds = new String[4]; // "up" or "down" when the label is followed by
                                                // an arrow that is displayed as an image.
    public boolean hasSeparator = false;    // set when the definition contains '#'

    // These members are used during the parsing of the key definition.
    protected int codeLength;   // 2-digit or 4-digit (control) keyId and holdId values start at keyType+1.
    protected int cursor;       // Used during parsing of attribute definitions
    
    public KeyDefinition(String keyText) {
        // Expected layout: a type character, 2 or 4 hex digits, an optional '@' with a hold code
        // of the same length, then the label text.
        keyType = keyText.charAt(0);
        codeLength = (keyType == 'K') ? 4 : 2;
        keyCodeText = keyText.substring(1,1+codeLength); // substring(start,start+len) start is inclusive, end is not
        keyId = (new HexString(keyCodeText)).toInt();

        // locate the start of the label text
        cursor = 1 + codeLength;
        int limit = keyText.length();
        
        // check for long press ID
        if (cursor < limit && keyText.charAt(cursor) == '@') {
            cursor += 1;
            // Throws StringIndexOutOfBoundsException if the text ends before a full hold code.
            holdCodeText = keyText.substring(cursor,cursor+codeLength);
            holdId = (new HexString(holdCodeText)).toInt();
            cursor += codeLength;
        }
        
        // parse the labels, this sets labels[i] with symbols
        int symbolPosition = 1;
        int symbolStart = cursor;
        while (cursor < limit) {
            switch (keyText.charAt(cursor)) {
            case '#':   // separator
                hasSeparator = true;
                symbolStart = ++cursor;
                break;
            case '<':   // start left or right symbols
                if (symbolStart < cursor) {
                    labels[symbolPosition] = keyText.substring(symbolStart,cursor);
                }
                symbolPosition = 2;
                symbolStart = ++cursor;
                break;
            case '>':   // end left or right symbols
                if (symbolStart < cursor) {
                	      // Text closed by '>' while still at position 1 goes to position 0, above
                	      // the key.
                	      if (symbolPosition == 1) {
                		        symbolPosition = 0;
                	      }
                    labels[symbolPosition] = keyText.substring(symbolStart,cursor);
                } else if (symbolStart == cursor) {
                    if (symbolPosition == 1 && labels[1] != null) {
                        // Move the single symbol to the first position
                        labels[0] = labels[1];  
                        labelKinds[0] = labelKinds[1];
                        labels[1] = null;
                        labelKinds[1] = null;
                        symbolPosition = 0;
                    }
                }
                symbolStart = ++cursor;
                ++symbolPosition;
                break;
            case '%':   //  up or down arrow
                // Reads one character past '%'; a '%' at the very end of the text throws. Cursor
                // skips 3 characters for 'U' and 5 otherwise.
                if (keyText.charAt(cursor+1) == 'U') {
                    labels[symbolPosition] = keyText.substring(symbolStart,cursor);
                    labelKinds[symbolPosition] = "up";
                    cursor += 3;
                }
                else {
                    labels[symbolPosition] = keyText.substring(symbolStart,cursor);
                    labelKinds[symbolPosition] = "down";
                    cursor += 5;
                }
                symbolStart = cursor;
                break;
            default:
                ++cursor;
            } // end switch
        } // end while
       
        // Store the remaining symbols.
        if (symbolStart < cursor) {
            // Leftover text never lands in position 0; it moves to position 1.
            if (symbolPosition == 0) {
                symbolPosition++;
            }
            labels[symbolPosition] = keyText.substring(symbolStart,cursor);
        }
        // Bit width is codeLength*4: 16 for 'K' keys and 8 for the others.
        BitArray kid = new BitArray(codeLength * 4,keyId);
        colSpan = kid.getLastBit();
        rowSpan = kid.getBitsSet();
    } // end KeyDefinition constructor     
    
} // end KeyDefinition

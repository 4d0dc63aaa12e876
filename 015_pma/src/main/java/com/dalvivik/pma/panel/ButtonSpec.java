/*
 * Parses a button definition string: a type letter, a code of four characters for type 'K' or two
 * otherwise, an optional '@' alternate code of the same length, then label text. Markers in that
 * text split it into up to four label and action slots. The code's bits then give size and
 * sizeValue through BitFlags.
 */
package com.dalvivik.pma.panel;

import com.dalvivik.pma.util.BitFlags;
import com.dalvivik.pma.util.HexFormatter;

//---------------------------------------------------------------------------------------------------------------------
public class ButtonSpec {

    public char type;
    public int code = 0, altCode, size, sizeValue;
    protected int position, codeLength;
    public String [] labels = new String [4];
    public String [] actions = new String [4];
    public String codeText, altCodeText;
    public boolean hasMarker = false;

    public ButtonSpec (String buttonCode)  {

        type = buttonCode.charAt (0);
        // Example: "K00FF..." yields codeText "00FF", while "A01..." yields "01".
        codeLength = type == 'K' ? 4 : 2;

        codeText = buttonCode.substring (1, 1 + codeLength);
        code = new HexFormatter (codeText).getValue();
        position = codeLength + 1;

        int length = buttonCode.length();
        // Requires codeLength more characters after '@'; otherwise substring throws.
        if (position < length && buttonCode.charAt (position) == '@')  {

            position++;
            altCodeText = buttonCode.substring(position, position + codeLength);
            altCode = new HexFormatter (altCodeText).getValue();
            position += codeLength;
        }

        // Labels start in slot 1; text closed by the first '>' moves to slot 0.
        int labelIndex = 1, labelStart = position;
        while (position < length)  {

            switch (buttonCode.charAt (position))  {

                case '>':
                    // Example: "A01Hello>World" stores "Hello" in slot 0 and, at the end, "World"
                    // in slot 1.
                    if (labelStart < position)  {

                        if (labelIndex == 1)
                            labelIndex = 0;
                        labels[labelIndex] = buttonCode.substring (labelStart, position);
                    }
                    else if (labelIndex == 1 && labels[1] != null)
                    {
                        // A label and action set by '%' just before an empty '>' move from slot 1
                        // to slot 0.
                        labelIndex = 0;
                        labels[labelIndex] = labels[1];
                        actions[labelIndex] = actions[1];
                        labels[1] = null;
                        actions[1] = null;
                    }
                    labelIndex++;
                    position++;
                    labelStart = position;
                    break;

                case '<':
                    if (labelStart < position)
                        labels[labelIndex] = buttonCode.substring (labelStart, position);
                    // Text after '<' goes to slot 2.
                    labelIndex = 2;
                    position++;
                    labelStart = position;
                    break;

                case '#':
                    hasMarker = true;
                    position++;
                    // Any text since the previous marker is dropped.
                    labelStart = position;
                    break;

                case '%':

                    // A character must follow '%'. 'U' skips three characters and marks "up"; any
                    // other character skips five and marks "down".
                    if (buttonCode.charAt (position + 1) == 'U')  {

                        labels[labelIndex] = buttonCode.substring (labelStart, position);
                        actions[labelIndex] = "up";
                        position += 3;
                    }
                    else  {

                        labels[labelIndex] = buttonCode.substring (labelStart, position);
                        actions[labelIndex] = "down";
                        position += 5;
                    }
                    labelStart = position;
                    break;

                default:
                    position++;
            }
        }

        if (labelStart < position)  {
            // Trailing text lands in slot 1 when the index is still 0.
            if (labelIndex == 0)
                labelIndex++;
            labels[labelIndex] = buttonCode.substring (labelStart, position);
        }

        // Covers four bits per code digit, for example 8 bits for a two-digit code.
        BitFlags bits = new BitFlags (codeLength * 4, code);
        sizeValue = bits.getHighestBit();
        size = bits.getBitCount();
    }
}

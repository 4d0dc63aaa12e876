package com.dalvivik.pma.panel;

import com.dalvivik.pma.util.BitField;
import com.dalvivik.pma.util.HexCodec;

/**
 * Parsed from a descriptor: a kind char, a hex key name (4 digits for kind 'K', otherwise 2), an
 * optional '@' repeat name, then label text.
 */
public class ButtonSpec {

    public char kind;
    public int keyCode = 0;  // numeric value of the key name
    public int repeatKeyCode;
    public String name;
    public String repeatName;

    public int rowOffset;
    public int columnOffset;
    public String[] labels;
    public String[] labelModes;

    public boolean wrapLabel = false;

    protected int nameLength;
    protected int position;


    public ButtonSpec(String desc) {

	labels = new String[4];
	labelModes = new String[4];

	// kind of button

	kind = desc.charAt(0);

	// For example, the descriptor "K1A2B..." gives name "1A2B", while any other kind takes 2
	// characters.
	nameLength = (kind == 'K')? 4 : 2;

	// key name

	name = desc.substring(1, 1 + nameLength);

        keyCode = new HexCodec(name).toInt();

	position = 1 + nameLength;

	// optional repeat command

	int len = desc.length();

	if (position < len && desc.charAt(position) == '@') {

	    position++;

	    repeatName = desc.substring(position, position + nameLength);

            // The repeat code is computed from repeatName.
            repeatKeyCode = new HexCodec(repeatName).toInt();

	    position += nameLength;
	}

	// label text, split by '<' and '>'

	int labelNum = 1;
	int labelStart = position;

	while (position < len) {

	    switch (desc.charAt(position)) {

	    // A '%' must be followed by at least one character. 'U' skips 3 characters; any other
	    // letter skips 5, matching the assumed marker lengths.
	    case '%':

		// up/down marker ending a label

		if (desc.charAt(position + 1) == 'U') {
		    labels[labelNum] = desc.substring(labelStart, position);
		    labelModes[labelNum] = "up";
		    position += 3;
		}
		else {
		    labels[labelNum] = desc.substring(labelStart, position);
		    labelModes[labelNum] = "down";
		    position += 5;
		}

		labelStart = position;
	        break;

	    // Text after '<' always goes to slot 2.
	    case '<':

		// text before '<' stays in the current label

		if (labelStart < position)
		    labels[labelNum] = desc.substring(labelStart, position);

		// next label goes to slot 2

		labelNum = 2;

		position++;

		labelStart = position;

		break;

	    // Text between markers ending in '>' goes to slot 0 when it would otherwise land in slot
	    // 1, and the next label then moves one slot further on.
	    case '>':

		if (labelStart < position) {
		    if (labelNum == 1)
			labelNum = 0;
		    labels[labelNum] = desc.substring(labelStart, position);
		}
		else
		// move a label already stored in slot 1 to slot 0

		if (labelNum == 1 && labels[1] != null) {
		    labelNum = 0;
		    labels[labelNum] = labels[1];
		    labelModes[labelNum] = labelModes[1];
		    labels[1] = null;
		    labelModes[1] = null;
		}

		position++;
		labelNum++;
		labelStart = position;

		break;

	    case '#':

		// remainder of label fills multiple lines

		wrapLabel = true;
		labelStart = ++position;

		break;

	    default:
		position++;
	    } // end switch

	} 	// end while

	// remainder of label beyond last "<" or ">"

	if (labelStart < position) {
	    // Trailing text never lands in slot 0.
	    if (labelNum == 0)
		labelNum++;
	    labels[labelNum] = desc.substring(labelStart, position);
	}

	// The bit width is four bits per hex digit, 16 for 'K' keys and 8 otherwise; the row and
	// column offsets come from the key code.
	BitField bf = new BitField(nameLength * 4, keyCode);

	columnOffset = bf.getColumn();
	rowOffset    = bf.getRow();
    }

}

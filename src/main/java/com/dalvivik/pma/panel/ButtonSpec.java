package com.dalvivik.pma.panel;

import com.dalvivik.pma.file.BitMask;
import com.dalvivik.pma.util.HexCodec;

/**
 * Parsed definition of a panel button. The source text starts with the kind character and a
 * hex key, optionally followed by '@' and an alternate key, then label text. Within the labels,
 * '#' marks the button, '%' ends a label with a direction, and '<' / '>' separate labels.
 */
public class ButtonSpec {

	/**
	 * The button kind, taken from the first character of the source; 'K' buttons use
	 * 4-character keys, all others 2-character keys.
	 */
	public char kind;
	
	/** The numeric value of the hex key. */
	public int code = 0;
	
	/** The numeric value of the alternate key, given after an '@' in the source. */
	public int altCode;

	/** The hex key string. */
	public String key;
	
	/** The alternate hex key string. */
	public String altKey;
	
	/** First value obtained from encoding this button's code. */
	public int encodedValue;
	
	/** Second value obtained from encoding this button's code. */
	public int encodedExtra;

	/**
	 * The button's label text, up to 4 entries.
	 */
	public String[] labels;
	
	/** "up" or "down" for labels that end with a direction marker. */
	public String[] directions;
	
	/**
	 * Set when a '#' appears anywhere in the labels.
	 */
	public boolean isMarked = false;

	/** Implementation variable that contains the length of the key strings. */
	protected int keyLength;
	
	/** Implementation variable that contains the position to begin parsing the next element. */
	protected int parsePosition;


	/**
		 * Parses a button definition.
		 * 
		 * @param source
		 *            The text-representation of the button.
		 */
		public ButtonSpec(String source) {
			labels = new String[4];
			directions = new String[4];
			kind = source.charAt(0);
			// Key length also fixes the bit width used to encode the code at the end of the
			// constructor.
			keyLength = kind == 'K'? 4 : 2;
			key = source.substring(1, 1 + keyLength);
			code = new HexCodec(key).toInt();
	
			parsePosition = keyLength + 1;
			int limit = source.length();
			// The bounds check stops a key-only source from reading past its end.
			if (parsePosition < limit && source.charAt(parsePosition) == '@') {
				parsePosition++;
				altKey = source.substring(parsePosition, parsePosition + keyLength);
				altCode = new HexCodec(altKey).toInt();
				parsePosition += keyLength;
			}
	
			// Labels start in slot 1; slot 0 is only used when a '>' closes the first label.
			int index = 1;
			int labelStart = parsePosition;
	
			/*
			 * Parse out up to 4 labels.
			 */
			while (parsePosition < limit) {
				char current = source.charAt(parsePosition);
				switch (current) {
					case '#':
						isMarked = true;
						labelStart = ++parsePosition;						
						break;
		
					case '%':
						// Reads the next character without a bounds check, so a '%' at the very
						// end throws. 'U' skips three characters and anything else skips five.
						if (source.charAt(parsePosition + 1) == 'U') {
							labels[index] = source.substring(labelStart, parsePosition);
							directions[index] = "up";
							parsePosition += 3;
						} else {
							labels[index] = source.substring(labelStart, parsePosition);
							directions[index] = "down";
							parsePosition += 5;
						}
						labelStart = parsePosition; // the next label starts after the direction marker
						break;			
					
					case '<':
						// An empty segment before '<' leaves the slot as it was.
						if (labelStart < parsePosition) {
							labels[index] = source.substring(labelStart, parsePosition);
						}
						// Text after '<' always goes to slot 2, whatever came before.
						index = 2;
						labelStart = ++parsePosition;
						break;
		
					case '>':
						if (labelStart < parsePosition) {
		
							/*
							 * Text closed by '>' while still on the first label goes into slot 0.
							 */
							if (index == 1) {
								index = 0;
							}
							labels[index] = source.substring(labelStart, parsePosition);
						} else if ((index == 1) && (labels[1] != null)) {
		
							/*
							 * Move the label already parsed from slot 1 into slot 0, along with its direction.
							 */
							index = 0;
							labels[index] = labels[1];
							directions[index] = directions[1];
							labels[1] = null;
							directions[1] = null;
						}
						labelStart = ++parsePosition;
						// After a move into slot 0 this leaves the index at 1, so the next label
						// goes into slot 1.
						index++;
						break;
		
					default:
						parsePosition++;
						break;
				}
			}
			// Text still pending at the end of the source is stored, and slot 0 is bumped to 1 so
			// it does not overwrite a label closed by '>'.
			if (labelStart < parsePosition) { // trailing label text
				if (index == 0) {
					index++;
				}
				labels[index] = source.substring(labelStart, parsePosition);
			}
			
			// Encode the code using keyLength * 4 bits.
			BitMask masker = new BitMask(keyLength * 4, this.code);
			this.encodedValue = masker.getHighest();
			this.encodedExtra = masker.getCount();
		}

}

package com.dalvivik.pma.cfg;

import com.dalvivik.pma.components.ConvertTables;

import java.util.Hashtable;

/**
 * PmaCfgMenuDisplay Class. Prepares menu text for display. Basically does printf
 * function without any libraries.
 */
public class PmaCfgMenuDisplay {
	private int iMenuIndex = 0;
    private int iDispIndex = 0;
    
    private PmaCfgMenu menu = null;
    private char[] chMenuText;
    private char[] chDispText;

    /**
     * Keyed by the numeric value parsed from each "s/value/text/" clause; filled only by
     * checkReplacement, so it stays empty unless a menu uses replacement strings.
     */
    private Hashtable<Number,String> htValues = new Hashtable<>();

	/**
	 * Interface to formatting process.
	 * 
	 * @param chMenuText		Menu text
	 * @param menu				Menu
	 * @return					Formatted string
	 */
	public static final String getString(char[] chMenuText, PmaCfgMenu menu) {
		// Null menu or text yields an empty string rather than an exception.
		String strDisplay = "";
		if (menu != null && chMenuText != null)
			strDisplay = new PmaCfgMenuDisplay(chMenuText, menu).parse();
    	return strDisplay;
    }

	/**
	 * Returns a hashtable of values for given menu.
	 * 
	 * @param menu	Menu
	 * @param language	Language
	 * @return	Hashtable of strings
	 */
	public static final Hashtable<Number,String> getReplacementValues(PmaCfgMenu menu, int language) {
		if (menu != null && menu.fUsesReplacementStrings) {
			// Parsing is run only for its side effect of filling htValues; returns null when the
			// menu has no replacement strings.
			PmaCfgMenuDisplay parser = new PmaCfgMenuDisplay(menu.getMessage(language).toCharArray(), menu);
			parser.parse();
			// no need for the menu string return
			return parser.htValues;
		}
		return null;
	}

	private PmaCfgMenuDisplay (char[] chMenuText, PmaCfgMenu menu) {
	    this.menu = menu;
        this.chMenuText = chMenuText;
        // Output can outgrow the input by a few chars (sign, tags, unit spaces); copy() drops
        // anything past this capacity instead of throwing.
        this.chDispText = new char[chMenuText.length + 10];
	}

	/*
	 * The engine. Reads from menu text and prepares the display string.
	 */
	private String parse() {
	    while (iMenuIndex < chMenuText.length) {
	        switch (chMenuText[iMenuIndex]) {
	        case '\\':
	            // if not enough char's left, terminate
	            if ((iMenuIndex + 4) < chMenuText.length)
	                parseLiteral();
	            else
	                iMenuIndex = chMenuText.length;
	            break;
	        case '%': parseEscapeString();
	            break;
	        default: copy(chMenuText[iMenuIndex++]); 
	        }
	    }
	    return new String(chDispText, 0, iDispIndex);
	}

	/*
	 * handles escaped literal strings
	 */
	private void parseLiteral() {
	    iMenuIndex++;
	    // A doubled backslash is treated as one escape, so "\\n" acts like "\n".
	    skipIfEquals('\\');
	    switch (chMenuText[iMenuIndex]) {
        // newline
        case 'n':
            copy(' ');
            break;
        // backspace
        case 'b':
            // Backspace can drive iDispIndex negative if it comes first, and the next copy() would
            // then throw.
            iDispIndex--;
            break;
        // formfeed
        case 'f':
            break;
        // carriage return
        case 'r':
            // Carriage return rewinds the output, so later text overwrites what came before.
            iDispIndex = 0;
            break;
        // tab 
        case 't':
            while (iDispIndex % 8 != 0 && iDispIndex < chDispText.length) copy(' ');
            break;
        // hex value
        case 'x':
            iMenuIndex++;
            short byteValue = hexToShort((short)chMenuText[iMenuIndex++]);
            // Two hex digits form one byte, e.g. "4A" gives 4*16+10 = 74; invalid digits count as
            // 0.
            byteValue = (short)((byteValue << 4) + hexToShort((short)chMenuText[iMenuIndex]));
            copy((char)ConvertTables.getAscii(byteValue));
            break;
        default:
            copy(chMenuText[iMenuIndex]);
	    }
	    iMenuIndex++;
	}

	/**
	 * Handles escaped strings
	 */
	private void parseEscapeString () {
	    iMenuIndex++;
	    // sign not used
	    skipIfEquals('-');
	    // fields handled internally to editors or parsed norm
	    while (isDigit()) iMenuIndex++;
	    // decimal handling
	    if (equals('.') || equals(',')) {
	        // The separator char and digit count persist on the menu, so later %d fields in the
	        // same text reuse them.
	        menu.chDecimal = chMenuText[iMenuIndex++];
	        menu.iDecimal = 0;
	        while (isDigit())
	            menu.iDecimal = menu.iDecimal * 10 + chMenuText[iMenuIndex++] - '0';
	    }
	    // nothing left to read, terminate
	    if (iMenuIndex >= chMenuText.length) return;
	    // handle data type
	    switch (chMenuText[iMenuIndex]) {
	    // ignored or handled in edit
	    case '-':
	    case 'Y':
	    case '+':
	    case 'c':
	    case 'y':
        case 's':
            iMenuIndex++;
            break;
        // unit type. add space before it unless already added by explicit space char
	    case 'T':
        case 't':
        case 'p':
            // Skips the space at the start of output or when one is already there, avoiding a
            // double space.
            if ((iDispIndex != 0) && (chDispText[iDispIndex-1] != ' '))
                copy(' ');
            iMenuIndex++;
            break;
        case '?':
        case 'v':
            skip(2);
            break;
        case '_':
            skip(4);
            break;
	    case 'x':
	    case 'd':
	        if (menu.fGetString) {
	            // Only in string mode is the live value printed; otherwise a placeholder pattern
	            // is emitted below.
	            int iVal = menu.getValue();
	            // values with a replacement string display
	            // nothing but the string.
	            if (menu.fUsesReplacementStrings)
	                if (checkReplacement(iVal))
	                    break;
	            // sign char goes out first
                if (iVal < 0) {
                    copy('-');
                    iVal = -iVal;
                }	
	            StringBuffer sVal;
	            if (chMenuText[iMenuIndex++] == 'x')
	                sVal = new StringBuffer(Integer.toHexString(iVal));
	            else {
	                sVal = new StringBuffer(new Integer(iVal).toString());
	                // Zero-pads so there is always a digit before the separator, e.g. 5 with 2
	                // decimals becomes "005" then "0.05".
	                while (menu.iDecimal >= sVal.length())
	                    sVal.insert(0, '0');
	                if (menu.iDecimal != 0)
	                    sVal.insert((sVal.length() - menu.iDecimal), menu.chDecimal);
	            }
	            // box it for tags
	            sVal.insert(0, (char)0x06);
	            sVal.append((char)0x15);
	            for (int i = 0; i < sVal.length(); i++)
	               copy(sVal.charAt(i));
	            break;
	        }
	        // Without a live value each digit position shows as 'n', e.g. 2 decimals gives "n.nn".
	        copy('n');
	        if (menu.iDecimal != 0) {
	            copy(menu.chDecimal);
	            for (int i = 0; i < menu.iDecimal; i++)
	                copy('n');
	        }
	        iMenuIndex++;
	        break;
	    // end of meaningful text, from here on filtered out of the display string
	    case 'e':
	        iMenuIndex = chMenuText.length;
	        break;
	    default:
	        // errors, etc. copy unknown and continue
	        copy(chMenuText[iMenuIndex++]);
	    }
	}
    
	/*
	 * checks menu data values for replacements and creates a 
	 * table of string values in their place when required
	 */
	private boolean checkReplacement(int iVal) {
        boolean fReplaced = false;
	 
        // Each clause looks like "%ds/12/text/"; offset 1 skips the current type char.
        while (equals(1,'s') && equals(2,'/')) {
           skip(3);
            int iT = iMenuIndex;
             // No closing '/' or a non-numeric value makes parseInt throw NumberFormatException.
             while (!equals('/'))
               iMenuIndex++;
            int lTemp1 = Integer.parseInt(new String(chMenuText, iT, iMenuIndex - iT));
            iMenuIndex++;
            // handle active value differently
            if (lTemp1 == iVal) {
                fReplaced = true;
                copy((char)0x06);
                // Remember where the text starts so the table entry excludes the 0x06 tag.
                iT = iDispIndex;
                while (!equals('/')) {
					if (equals('\\')) {
						parseLiteral();
						continue;
					}

					copy(chMenuText[iMenuIndex++]);
                }
                htValues.put(lTemp1, new String(chDispText, iT, iDispIndex - iT));
                copy((char)0x15);
                iMenuIndex++;
            }
            // all others written to hash table
            else {
                int iTempDispIndex = iDispIndex;
                // Non-active texts are rendered into a scratch buffer, then the real output buffer
                // and index are restored, so they never reach the display; texts over 100 chars
                // are truncated.
                char[] tempDisplay = chDispText;
                iDispIndex = 0;
                chDispText = new char[100];
                while (!equals('/')) {
					if (equals('\\')) {
						parseLiteral();
						continue;
					}
					copy(chMenuText[iMenuIndex++]);
                }
                htValues.put(lTemp1, new String(chDispText, 0, iDispIndex));
                iDispIndex = iTempDispIndex;
                chDispText = tempDisplay;
            }
       }
        return fReplaced;
	}

    /**
     * hex to short notation, used by the 'x' character
     */
    public static short hexToShort(short iHex) {
        if (iHex >= '0' && iHex <= '9')
            return (short)(iHex - '0');
        if (iHex >= 'a' && iHex <= 'f')
            return (short)(iHex - 'a' + 10);
        if (iHex >= 'A' && iHex <= 'F')
            return (short)(iHex - 'A' + 10);
        // Any non-hex char maps to 0.
        return 0;
    }

    /**
     * helper function for char checkings
     */
    private boolean equals(char c) {
    	return equals(0, c);
    }

    private boolean equals(int offs, char c) {
    	if (iMenuIndex + offs < chMenuText.length)
    		return chMenuText[iMenuIndex + offs] == c;
    	else
    		return false;
    }

    private boolean isDigit() {
    	if (iMenuIndex >= chMenuText.length)
    		return false;
        return (chMenuText[iMenuIndex] >= '0' && chMenuText[iMenuIndex] <= '9');
    }

    private void skipIfEquals(char c) {
        if (equals(c))
            iMenuIndex++;
    }

    private void skip(int c) {
        iMenuIndex += c;
    }

    private void copy(char c) {
        if (iDispIndex < chDispText.length)
            chDispText[iDispIndex++] = c;
    }
}

package com.dalvivik.pma.viewer;

/**
 * Parse font command
 * 
 */
public class PglvParseFont extends PglvParser {
    
    /**
     * This method parses the font command. 
     * 
     */
    
    public static void PglvParseFont() {
	
	// Stays false unless a darkness value sets it, so a missing darkness entry means not bold.
	boolean Bold = false;
	// Zero means upright; 1 and -1 are the two slant directions.
	int Slant = 0;
	//placeholder until a font number is read
	int FontNumber = 99999;
	
	//skip the command token
	lex.Next();
	
	//read in until the closing token (16)
	while (PglvLex.sym != 16) {
	    
	    //each entry starts with a separator
	    if (PglvLex.sym == 14) {
		lex.Next();
	    
		//font number keyword
		if (PglvLex.sym == 3) {
		    lex.Next();
		
		    //token needs to be a Number (this is font number)
		    if (PglvLex.sym == 30) {
		    
			// The number is stored as an int, so a fractional value is not kept.
			FontNumber = PglvLex.number;
		    
			lex.Next();
		    
			// Darkness and slant must follow the font number in that order; a missing one is a
			// parse error.
			if (PglvLex.sym == 14) {
			    lex.Next();
	    
			    //darkness keyword
			    if (PglvLex.sym == 28) {
				lex.Next();
		
				if (PglvLex.sym == 10) {
				    Bold = true;
				    lex.Next();
				} else if (PglvLex.sym == 11) {
				    Bold = false;
				    lex.Next();
				} else if (PglvLex.sym == 30) {
		    
				    // A numeric darkness of 1 means bold; any other number means not bold.
				    if (PglvLex.number == 1) {
					Bold = true;
				    } else {
					Bold = false;
				    }
		    
				    lex.Next();
				} else {
				    ParseError();
				}
	    
				if (PglvLex.sym == 14) {
				    lex.Next();
	    
				    //slant keyword
				    if (PglvLex.sym == 29) {
					lex.Next();
		
					if (PglvLex.sym == 11) {
					    Slant = 0;
					    lex.Next();
					} else if (PglvLex.sym == 22) {
					    Slant = 1;
					    lex.Next();
					} else if (PglvLex.sym == 21) {
					    Slant = -1;
					    lex.Next();
					} else if (PglvLex.sym == 30) {
		    
					    // A numeric slant of 1 gives 1 and every other number gives -1, so a
					    // numeric 0 still counts as slanted.
					    if (PglvLex.number == 1) {
						Slant = 1;
					    } else {
						Slant = -1;
					    }
		    
					    lex.Next();
					} else {
					    ParseError();
					}
				    } else {
					ParseError();
				    }
				} else {
				    ParseError();
				}
			    } else {
				ParseError();
			    }
			} else {
			    ParseError();
			}
		    } else {
			ParseError();
		    }
		} else {
		    ParseError();
		}
	    } else {
		ParseError();
	    }
	}
	
	boolean slanted;
	
	// Only the upright setting counts as not slanted; both directions map to true.
	if (Slant == 0) {
	    slanted = false;
	} else {
	    slanted = true;
	}
	
	//call to setfont characteristics
	com.dalvivik.pma.viewer.PglvCurrentFont.SetFontCharacteristics(
		FontNumber, "", Bold, slanted);
    }    
}

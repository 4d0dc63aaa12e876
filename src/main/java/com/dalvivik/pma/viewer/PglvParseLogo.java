package com.dalvivik.pma.viewer;

/**
 * Parse Logo command.
 * 
 */
public class PglvParseLogo extends PglvParser {
	
    /**
     * This method will parse the Logo command.
     * 
     */
    // Token 30 is a number, token 14 the separator and token 31 an identifier.
    public static void PglvParseLogo() {
	// Zero and empty stay in place when the header is malformed.
	int length = 0;
	int height = 0;
	String LogoName = "";
	
	//LOGO
	if (PglvLex.sym == 7) {
	    lex.Next();
	} else {
	    ParseError();
	}
	
	// This check runs even if the keyword check failed.
	if (PglvLex.sym == 16) {
	    lex.Next();
	    
	    if (PglvLex.sym == 30) {
		// Number values are stored as ints here, so fractions are not kept.
		length = PglvLex.number;
		lex.Next();
		
		if (PglvLex.sym == 14) {
		    lex.Next();
		
		    if (PglvLex.sym == 30) {
			height = PglvLex.number;
			lex.Next();
		    
			if (PglvLex.sym == 14) {
			    lex.Next();
		    
			    if (PglvLex.sym == 31) {
				LogoName = PglvLex.ident;
                        
				//create panel
				PglvImagePanel.SetDimensions(LogoName, length, height);
				lex.Next();
			
				//skip the logo data up to the closing token
				while (PglvLex.sym != 12) {
				    lex.Next();
				}
			
				//step past the closing token and the one after it
				lex.Next();
				// Two tokens are consumed, the closing token and the one after it, so the next
				// command starts clean.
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
    }
}

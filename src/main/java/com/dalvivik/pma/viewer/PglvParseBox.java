package com.dalvivik.pma.viewer;

/**
 * Parse Box command.
 * 
 */
public class PglvParseBox extends PglvParser {
    
    /**
     * Parse the BOX command
     */
    // Token 30 is a number and token 14 the separator between values.
    // If ParseError does not move the lexer on, an unexpected token
    // keeps the loop below from ending.
    public static void PglvParseBox() {
	
	//BOX
	if (PglvLex.sym == 6) {
	    // Only token 6 starts this block; anything else still falls through to the entry loop.
	    lex.Next();
	    
	    // Token 16 must follow the keyword before the first entry is read.
	    if (PglvLex.sym == 16) {
		lex.Next();
	    } else {
		ParseError();
	    }
	} else {
	    ParseError();
	}
	
	// Each pass reads one entry of five numbers; token 12 ends the block and is never consumed
	// inside the loop.
	while (PglvLex.sym != 12) {
	    
	    if (PglvLex.sym == 30) {
                
		// Values are read in the order thickness, start row, start column, end row, end column.
		double thickness = PglvLex.number;
		
		lex.Next();
	    
		if (PglvLex.sym == 14) {
		    lex.Next();
	    
		    if (PglvLex.sym == 30) {
			double startrow = PglvLex.number;
			
			lex.Next();
			
			if (PglvLex.sym == 14) {
			    lex.Next();
			    
			    if (PglvLex.sym == 30) {
				double startcolumn = PglvLex.number;
				
				lex.Next();
				
				if (PglvLex.sym == 14) {
				    lex.Next();
				    
				    if (PglvLex.sym == 30) {
					double endrow = PglvLex.number;
					
					lex.Next();
					
					if (PglvLex.sym == 14) {
					    lex.Next();
					    
					    if (PglvLex.sym == 30) {
						double endcolumn = PglvLex.number;
						
						lex.Next();
						
						//end of this box line
						if (PglvLex.sym == 16) {
                                                    // A panel is added only when all five numbers and
                                                    // the closing token 16 were read, so a malformed
                                                    // entry adds nothing.
                                                    PGLViewer.mainPanel.add(new PglvBoxPanel(thickness, startrow, startcolumn, endrow, endcolumn));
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
		} else {
		    ParseError();
		}
	    } else {
		ParseError();
	    }
	}
	
	//skip the closing token
	lex.Next();
        
    }
}

package com.dalvivik.pma.viewer;

/**
 * Parse Horz command.
 * 
 */
public class PglvParseHorz extends PglvParser {
    
    /**
     * Parse the horizontal line command
     */
    // Token 30 is a number and token 14 the separator between values.
    public static void PglvParseHorz() {
        
	//HORZ
	if (PglvLex.sym == 24) {
	    lex.Next();
	    
	    // Token 16 must follow the keyword before the first line entry is read.
	    if (PglvLex.sym == 16) {
		lex.Next();
	    } else {
		ParseError();
	    }
	} else {
	    ParseError();
	}
        
	// Each pass reads one entry of four numbers; token 12 ends the block and is consumed after the
	// loop, end of file (17) ends it too.
	while (PglvLex.sym != 12 && PglvLex.sym != 17) {
	    
	    if (PglvLex.sym == 30) {
                
		// Values are read in the order thickness, row, start column, end column.
		double thickness = PglvLex.number;
		
		lex.Next();
	    
		if (PglvLex.sym == 14) {
		    lex.Next();
	    
		    if (PglvLex.sym == 30) {
			double row = PglvLex.number;
		    
			lex.Next();
		    
			if (PglvLex.sym == 14) {
			    lex.Next();
		    
			    if (PglvLex.sym == 30) {
				double startcolumn = PglvLex.number;
			
				lex.Next();
			
				if (PglvLex.sym == 14) {
				    lex.Next();
			    
				    if (PglvLex.sym == 30) {
					double endcolumn = PglvLex.number;
			    
					lex.Next();
			    
					//end of this line entry
					if (PglvLex.sym == 16) {
                                            // A line is added only after the closing token 16
                                            // confirms the entry is complete.
                                            PGLViewer.mainPanel.add(new PglvHorzPanel(thickness, row, startcolumn, endcolumn));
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
	    } else if (PglvLex.sym == 16) {
		// a blank line, or the end of an entry that ParseError skipped
		lex.Next();
	    } else {
		ParseError();
	    }
        }
        
	//skip the closing token
	lex.Next();
        
    }
}

package com.dalvivik.pma.viewer;

/**
 * Parse Logo command.
 * Creates PCX Panel or Tiff Panel.  
 */
public class PglvParseLogoCreator extends PglvParser {
	
    /**
     * This method will parse the Logo command. 
     * 
     */
    // Token 14 is the separator, token 31 an identifier, 38 a PCX and 39 a TIFF logo.
    public static void PglvParseLogoCreator() {
	// Rotation stays 0 unless a rotation option is given; when several are given, the last one
	// wins.
	int rotation = 0;
	String LogoName = "";
	boolean eject = false;
	boolean Flip = false;
	
	//LOGO
	if (PglvLex.sym == 7) {
	    lex.Next();
	} else {
	    ParseError();
	}
	
	if (PglvLex.sym == 14) {
	    lex.Next();
	    
	    if (PglvLex.sym == 31) {
		LogoName = PglvLex.ident;
		lex.Next();
                
		if (PglvLex.sym == 14) {
		    lex.Next();
		
		    if (PglvLex.sym == 38) {
			lex.Next();
		    
			//optional settings, each after a separator
			while (PglvLex.sym == 14) {
			    lex.Next();
			
			    if (PglvLex.sym == 40) {
				// Flip is recorded but not passed to either panel.
				Flip = true;
				lex.Next();
			    } else if (PglvLex.sym == 26) {
				rotation = -90;
				lex.Next();
			    } else if (PglvLex.sym == 25) {
				rotation = 90;
				lex.Next();
			    } else if (PglvLex.sym == 27) {
				rotation = 180;
				lex.Next();
			    } else if (PglvLex.sym == 41) {
				eject = true;
				lex.Next();
			    }
			}
		    
			//reads the image data into PglvLex.ident
			PglvLex.GetPCXorTIFFData();
		    
			//create panel
			// eject is not used
			new PglvPCXPanel(LogoName, PglvLex.ident, rotation);
		    
		    } else if (PglvLex.sym == 39) {
			lex.Next();
		    
			//optional settings, each after a separator
			while (PglvLex.sym == 14) {
			    lex.Next();
			
			    if (PglvLex.sym == 40) {
				Flip = true;
				lex.Next();
			    } else if (PglvLex.sym == 26) {
				rotation = -90;
				lex.Next();
			    } else if (PglvLex.sym == 25) {
				rotation = 90;
				lex.Next();
			    } else if (PglvLex.sym == 27) {
				rotation = 180;
				lex.Next();
			    } else if (PglvLex.sym == 41) {
				eject = true;
				lex.Next();
			    }
			}
		    
			//reads the image data into PglvLex.ident
			PglvLex.GetPCXorTIFFData();
		    
			// Both the logo name and the image data are read before the panel is built, so the
			// name must not be taken from PglvLex.ident after this point.
			PGLViewer.mainPanel.add(new PglvTiffPanel(LogoName,
				PglvLex.ident, rotation));
		    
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

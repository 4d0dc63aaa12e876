package com.dalvivik.pma.viewer;

public class PglvParseVert extends PglvParser
{
    /**
     * Reads rows of four numbers separated by token 14, each ending at end of line, and adds one
     * vertical rule panel per complete row.
     */
    public static void PglvParseVert()
    {
	double thickness, column, startrow, endrow;

	// VERT_TABLE need at least one entry

	// VERT_TABLE
	// <CR>
	// ( THICK COL LINE_START LINE_END <CR> )
	// ( END_TABLE <CR> )

	if (lex.sym == 23)
	{
	    lex.Next();
	
             if (lex.sym == 16)
                 lex.Next();
                 else
                     ParseError();
            } else {
                 ParseError();
            }

	// runs until END_TABLE (12) or end of file (17)
	while (lex.sym != 12 && lex.sym != 17)
	{
	    if (lex.sym == 16)
	    {
		lex.Next();
		continue;
	    }

	    if (lex.sym == 30)
	    {
		thickness = lex.number;
		lex.Next();
	    } else {
		ParseError();
		// After ParseError the rest of the line has been consumed, so continue resumes at the end
		// of line token, which the top of the loop consumes before the next row.
		continue;
	    }

	    if (lex.sym == 14)
		lex.Next();
	    else {
		ParseError();
		continue;
	    }

	    if (lex.sym == 30)
	    {
		column = lex.number;
		lex.Next();
	    } else {
		ParseError();
		continue;
	    }

	    if (lex.sym == 14)
		lex.Next();
	    else {
		ParseError();
		continue;
	    }

	    if (lex.sym == 30)
	    {
		startrow = lex.number;
	        lex.Next();
	    } else {
		ParseError();
		continue;
	    }

	    if (lex.sym == 14)
		lex.Next();
	    else {
		ParseError();
		continue;
	    }

	    if (lex.sym == 30)
	    {
		endrow = lex.number;
		lex.Next();
	    } else {
		ParseError();
		continue;
	    }

	    if (lex.sym != 16)
	    {
		ParseError();
		continue;
	    }

	    // A rule is added only after all four numbers and the line end were read, so a malformed
	    // row adds nothing.
	    PGLViewer.mainPanel.add(new PglvVertPanel(
		thickness, column, startrow, endrow));

	    lex.Next();
	}

	// Consumes END_TABLE; at end of file this calls Next past token 17.
	lex.Next();
     }    
}

/*
 * Reads a SCALE statement from the shared lexer and hands its unit and up to two numbers to
 * PglvCoordinates.setScale; any other shape goes to ParseError.
 */
package com.dalvivik.pma.viewer;

public class PglvParseScale extends PglvParser
{
    public static void PglvParseScale()
    {
	
	/*
	 * SCALE ; unit <CR>
	 * SCALE ; unit ; num [ ; num ] <CR>
	 * where unit is token 45 or 46
	 */
	int units;

	if (lex.sym == 49)
	    lex.Next();
	else
	    ParseError();

	if (lex.sym == 14) {

	    lex.Next();

	    units = lex.sym;
	    switch (units) {
		case 45:
		    lex.Next();
		    if (lex.sym == 16) {
		      PglvCoordinates.setScale(45);
		      return;
		    }
		    break;

		case 46:
		    lex.Next();
		    if (lex.sym == 16) {
		      PglvCoordinates.setScale(46);
		      return;
		    }
		    break;

		default:
		    ParseError();
		    return;
	    }

	    if (lex.sym == 14) {

		int[] num = new int[2];
		int num_cnt = 0;

		lex.Next();

		// The end of line token stops the loop and is left for the caller; a ';' is accepted only
		// between the first and second number.
		while(lex.sym != 16) {
		if (lex.sym == 30 && num_cnt < 2) {

		    num[num_cnt++] = lex.number;
		    lex.Next();

		    } else if ((num_cnt == 1) && (lex.sym == 14)) {

		    lex.Next();

		    } else {

		    ParseError();
		    return;

		  }
	       }

		// Unit 46 takes one or two numbers, unit 45 exactly two, so "SCALE ; 45 ; 5" falls through
		// to the ParseError below.
		if (units == 46) {

		  if (num_cnt == 1) {
		    PglvCoordinates.setScale(46, num[0]);
		    return;
		  }
		  if (num_cnt == 2) {
		    PglvCoordinates.setScale(46, num[0], num[1]);
		    return;
		  }

	    } else if ((units == 45) && (num_cnt == 2)) {

		  PglvCoordinates.setScale(45, num[0], num[1]);
		  return;

	    }
		}
	    ParseError();
	} else
	    ParseError();

    }
}

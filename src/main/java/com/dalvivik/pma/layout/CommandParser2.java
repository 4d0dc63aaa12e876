/*
 * Reads one command from the shared token stream, using ParserState.type as the current token's
 * kind and parser.advance to move on. After an optional type-49 token and a required type-14
 * token, the next type picks function 45 or 46. A type-16 token right after it sets the paper
 * type; otherwise a list opened by type 14, holding up to two type-30 values, sets scaling or page
 * size through Units. Anything else falls back to skipToNextField.
 */
package com.dalvivik.pma.layout;

import com.dalvivik.pma.render.ParserState;

public class CommandParser2 extends CommandParser {

   public static void parseCommand() {

	  if (ParserState.type == 49) {
	     parser.advance();
      } else {
         skipToNextField();
      }

      if (ParserState.type == 14) {
	     parser.advance();
         int functionCode = ParserState.type;
	     switch(functionCode) {
            case 45:
       	       parser.advance();
	           if (ParserState.type == 16) {
	              Units.setPaperType(45);
	              return;
	           }
       		   break;
            case 46:
                parser.advance();
                if (ParserState.type == 16) {
                   Units.setPaperType(46);
                   return;
                }
                break;
            default:
                skipToNextField();
    		    return;
         }
         // parameter list follows the function code
         if (ParserState.type == 14) {
     		int paramCount = 0;
            int[] parameters = new int[2];
            parser.advance();
            // A type-14 token is accepted only between the first and second value, so 14 46 14
            // 30(3) 16 calls setScaling(46, 3), while a 14 before any value or after the second
            // aborts.
            while (ParserState.type != 16) {
               if (ParserState.type == 30) {
                  parameters[paramCount++] = ParserState.value;
	              parser.advance();
               } else if (ParserState.type != 14
                      || paramCount != 1) {
               	  skipToNextField();
                  return;
		       } else {
                  parser.advance();
               }
            }
            if (functionCode == 46) {
               if (paramCount == 1) {
                  Units.setScaling(46,
                                 parameters[0]);
                  return;
               }
               if (paramCount == 2) {
                  Units.setPageSize(46,
                                 parameters[0],
                                 parameters[1]);
                  return;
               }
            } else if (functionCode == 45 && paramCount == 2) {
               Units.setPageSize(45,
                              parameters[0],
                              parameters[1]);
               return;
            }
         }
         skipToNextField();
	  } else {
		 skipToNextField();
	  }      	
   }
}

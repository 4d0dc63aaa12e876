/*
 * Routes a command by the text of its type-31 token, read after optional type-5 and type-16
 * tokens. Texts starting 'C128C' go to FieldParser.parseRegion, texts whose second character is
 * '3' go to CharacterParser.parseCharacter, and any other text is skipped through skipToEnd. If
 * the token is not type 31, dispatch returns without further action.
 */
package com.dalvivik.pma.layout;

import com.dalvivik.pma.render.ParserState;

public class CommandRouter extends CommandParser {

   // skips tokens up to and including the end of the command
   private static void skipToEnd() {
      // Stops on a type-12 token and then advances once more, so the next read starts after the
      // command's terminator.
      while (ParserState.type != 12) {
         parser.advance();
	  }
      parser.advance();
   }

   public static void dispatch()  {
	   
	  int scanBox = 0;
	  int dataTerm = 0;
	  int commandCode = 0;

      if (ParserState.type == 5) {
	     parser.advance();
      } else {
         skipToNextField();
      }
	   
      if (ParserState.type == 16) {
	     parser.advance();
	  } else {
         skipToNextField();
	  }
	   
	  if (ParserState.type == 31) {
		  // handle commands
		  if (ParserState.text.charAt(0) == 'C') {
	         if (ParserState.text.charAt(1) == '1'
	       	      && ParserState.text.charAt(2) == '2'
	              && ParserState.text.charAt(3) == '8'
	              && ParserState.text.charAt(4) == 'C') {
	              // C128C
	        	 int regionCode = 11;
	        	 int regionStart = 0;
	        	 int regionMode = 2;
	        	 parser.advance();
	        	 FieldParser.parseRegion(regionCode, regionStart, regionMode);
	         } else if(ParserState.text.charAt(1) == '3')  {
	        	 // C3
	             parser.advance();
	        	 if (ParserState.type == 34) {
	        		 parser.advance();
	     			 if (ParserState.type == 30) {
	     				 // Only the value 9 reaches parseCharacter; other values return without
	     				 // consuming more tokens.
	     				 if (ParserState.value == 9) {
	         				 int formBox = 6;
	         				 int source = 3;
	         				 int control = 2;
	              		  
	         				 parser.advance();
	     					 CharacterParser.parseCharacter(formBox, source, control);
	     				 }
	     			 } else {
	     				 skipToNextField();
	     			 }
	     		} else {
	     			skipToNextField();
	     		}
	        } else {
               skipToEnd();
	        }
		  } else {
			  skipToEnd();
		  }
 	   }
   }
}

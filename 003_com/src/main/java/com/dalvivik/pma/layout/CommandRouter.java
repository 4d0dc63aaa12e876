package com.dalvivik.pma.layout;

public class CommandRouter extends CommandParser {

   // skips tokens up to and including the end of the command
   private static void skipToEnd() {
      while (TokenState.type != 12) {
         parser.parseText();
	  }
      parser.parseText();
   }

   public static void dispatch()  {
	   
	  int scanBox = 0;
	  int dataTerm = 0;
	  int commandCode = 0;

      // Optional leading token of type 5; any other token makes the parser skip to the next field
      // before going on.
      if (TokenState.type == 5) {
	     parser.parseText();
      } else {
         skipToNextField();
      }
	   
      if (TokenState.type == 16) {
	     parser.parseText();
	  } else {
         skipToNextField();
	  }
	   
	  if (TokenState.type == 31) {
		  // handle commands
		  if (TokenState.text.charAt(0) == 'C') {
	         // Reading charAt(1) to charAt(4) assumes the command text is at least five
	         // characters; shorter text starting with 'C' throws.
	         if (TokenState.text.charAt(1) == '1'
	       	      && TokenState.text.charAt(2) == '2'
	              && TokenState.text.charAt(3) == '8'
	              && TokenState.text.charAt(4) == 'C') {
	              // C128C
	        	 int regionCode = 11;
	        	 int regionStart = 0;
	        	 int regionMode = 2;
	        	 parser.parseText();
	        	 FieldParser.parseRegion(regionCode, regionStart, regionMode);
	         } else if(TokenState.text.charAt(1) == '3')  {
	        	 // C3
	             parser.parseText();
	        	 if (TokenState.type == 34) {
	        		 parser.parseText();
	     			 if (TokenState.type == 30) {
	     				 // Only a numeric value of 9 triggers character parsing; any other number
	     				 // falls through without consuming or skipping.
	     				 if (TokenState.value == 9) {
	         				 int formBox = 6;
	         				 int source = 3;
	         				 int control = 2;
	              		  
	         				 parser.parseText();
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

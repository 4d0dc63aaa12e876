package com.dalvivik.pma.graphics;

import com.dalvivik.pma.layout.BoxParser;
import com.dalvivik.pma.layout.CommandParser2;
import com.dalvivik.pma.layout.CommandRouter;
import com.dalvivik.pma.layout.DefineParser;
import com.dalvivik.pma.layout.FontParser;
import com.dalvivik.pma.layout.GraphLineParser;
import com.dalvivik.pma.layout.ImageParser;
import com.dalvivik.pma.layout.LineParser;
import com.dalvivik.pma.layout.OrientationParser;
import com.dalvivik.pma.layout.TextParser;
import com.dalvivik.pma.layout.ViewerFrame;
import com.dalvivik.pma.render.ParserState;

/**
 * Command Parser parses incoming tokens and initiates the matching actions.
 */
public class CommandParser {   
  /** Tokens returned by the lexer */
  protected static ParserState tokens;
    
    
  /**
   * Collect remaining tokens of the current line and append its text to
   * the output list
   */
  protected static void collectLine() {
    // Tokens are joined without separators.
    String text = "";
    //Stop at a type 16 token or at the end of input (17)
    while((tokens.type != 16) && (tokens.type != 17)) {
      text+=tokens.text;
      tokens.advance();
    }
        
    //Add the command line to the output list, if we have something to add
    if( !text.equals("EOL") ){
      // Newest line goes to the top of the list and is selected.
      ViewerFrame.pageSelector.insertItemAt(text, 0);
      ViewerFrame.pageSelector.setSelectedIndex(0);
    }
  }
    
  public CommandParser() {
  }
  /**
   * Create a new command parser, initialize tokens, and commence parsing.
   * @param given_input is file buffer
   */
  public CommandParser(String given_input, int given_units) {
    // Tokens are static, so a new parser replaces the stream for every parser and static caller.
    tokens = new ParserState(given_input);
    //Set the current unit of measurement to be used
    com.dalvivik.pma.layout.Units.setDpi(given_units);    
    //Parse the input
    parseAll();
  }
    
  /**
   * Call the appropriate command based on token type until the end of input (17). 
   */
  public void parseAll() {
    // Each handler has to move the tokens forward, or this loop never ends.
    while(tokens.type != 17) {
      System.out.println("Parsing " + tokens.type);
      switch(tokens.type) {
      case 1:
          CommandRouter.dispatch();
  	      break;
      case 2:
          OrientationParser.parseOrientation();
          break;
      case 16:
        tokens.advance();
        break;
  	  case 5:
          TextParser.parseText();
          break;
      case 6:
          DefineParser.parseDefine();
          break;
      case 7:
          BoxParser.parseBoxes();
          break;
      case 15:
          parseCommand();
          break;
      case 23:
          LineParser.parseLines();
          break;
      case 24:
          GraphLineParser.parseGraphLines();
          break;
      case 49:
          CommandParser2.parseCommand();
          break;
      default:
        collectLine();
        break;
      }
    }   
  }

  /**
   * Parse a command introduced by a type 15 token
   */
  public void parseCommand(){
    // Any other token first has its line collected, and then the switch below still looks at
    // whatever token follows.
    if(tokens.type == 15) 
      tokens.advance();
    else collectLine();
        
    switch(tokens.type) {
        case 7: 
          FontParser.parseFont(); 
          break;
        case 50:
          ImageParser.parseImage();
          break;
       default:
          collectLine();
          break;
    }
  }//end parseCommand()
}//end CommandParser

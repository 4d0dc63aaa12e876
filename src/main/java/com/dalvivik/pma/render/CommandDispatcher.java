/*
 * Reads a setup line that starts with token 50. Each known command token (48, 53, 54) is handed to
 * a small parser, which passes the number after it to the matching UnitScale setter.
 */
package com.dalvivik.pma.render;

/*
 * Dispatches each setup command to its handler.
 */

public class CommandDispatcher extends PglParser {
 
  public static void parseCommands() {
    if(lexer.token == 50)
      lexer.nextToken();
    else
      reportError();
    // Commands are read until end of line (16) or token 17, and unknown tokens are skipped one at
    // a time.
    while(lexer.token != 16 && lexer.token != 17) {
      switch(lexer.token) {
        case 48:
          parseDisplayOffset();
          break;
        case 53:
          parseOrientation();
          break;
        case 54:
          parseZoomFactor();
          break;
        default:
          lexer.nextToken();
      }
    }
  }
  
  private static void parseDisplayOffset() {
    if(lexer.token == 48) 
      lexer.nextToken();
    else
      reportError();
    
    // The number token is not consumed here, so the loop's default branch skips it on the next
    // pass.
    if(lexer.token == 30) 
      UnitScale.setDisplayOffset(lexer.numberValue);
    else 
      reportError();
  }
  
  private static void parseZoomFactor() {
    if(lexer.token == 54)
      lexer.nextToken();
    else
      reportError();
    
    if(lexer.token == 30) {
      UnitScale.setZoomFactor(lexer.numberValue);
    }
    else
      reportError();
  }
  
  private static void parseOrientation() {
    if(lexer.token == 53) 
      lexer.nextToken();
    else
      reportError();
    
    if (lexer.token == 30)
      UnitScale.setOrientation(lexer.numberValue);
    else
      reportError();
  }
}

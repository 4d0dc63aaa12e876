/*
 * Parses a block of box rows and adds one BoxPanel for each complete row to the shared PglViewer
 * canvas. The block starts with token 6 and an end of line (16). Rows follow, each made of five
 * numbers (30) split by separators (14) and ending in 16. Token 12 closes the block and is
 * consumed. The parsed values are passed to the BoxPanel constructor as they were read.
 */
package com.dalvivik.pma.render;

/*
 * Multiple styles boxes.
 */
public class BoxParser extends PglParser {
  
  public static void parseBoxes() {
    double order, top, left, bottom, right;
    
    // A bad header reports an error, but parsing still goes on to the rows.
    if(lexer.token == 6) {
      lexer.nextToken(); // Skip keyword
      if(lexer.token == 16)
        lexer.nextToken(); // Skip end of line
      else
        reportError();
    }
    else
      reportError();

    // A row must be complete. Any missing number or separator reports an error and the offending
    // token is skipped, and without a 12 this loop does not end.
    while(lexer.token != 12) {           // Get order 
      // The values are read in the order order, top, left, bottom, right, so a row 1,2,3,4,5
      // followed by an end of line builds BoxPanel(1, 2, 3, 4, 5).
      if(lexer.token == 30) {
        order = lexer.numberValue;
        lexer.nextToken();
        if(lexer.token == 14) {
          lexer.nextToken();
          if(lexer.token == 30) {
            top = lexer.numberValue;
            lexer.nextToken();
            if(lexer.token == 14) {
              lexer.nextToken();
              if(lexer.token == 30) {
                left = lexer.numberValue;
                lexer.nextToken();
                if(lexer.token == 14) {
                  lexer.nextToken();
                  if(lexer.token == 30) {
                    bottom = lexer.numberValue;
                    lexer.nextToken();
                    if(lexer.token == 14) {
                      lexer.nextToken();
                      if(lexer.token == 30) {
                        right = lexer.numberValue;
                        lexer.nextToken();
                        if(lexer.token == 16) {
                          // The panel is built only after the end of line has been seen, so a
                          // broken row adds nothing to the canvas.
                          BoxPanel b = new BoxPanel(order, top, left, bottom, right);
                          PglViewer.canvasPanel.add(b);
                          lexer.nextToken();
                        } 
                        else
                          reportError();
                      }
                      else 
                        reportError();
                    }
                    else
                      reportError();
                  }
                  else
                    reportError();
                }
                else
                  reportError();
              }
              else 
                reportError();
            }
            else 
              reportError();
          }
          else
            reportError();
        }
        else 
          reportError();
      }
      else {
        // A mismatch inside a row reports an error without consuming the token. The next pass then
        // lands here and skips the leftover tokens one at a time.
        reportError();
        lexer.nextToken();
      }
    }
    // Skip the closing 12.
    lexer.nextToken();
     
  }
}

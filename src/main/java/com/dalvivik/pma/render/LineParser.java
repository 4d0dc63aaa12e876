/*
 * Parses a block of line rows and adds one VerticalLinePanel for each complete row to the shared
 * PglViewer canvas. After token 23 and an end of line, each row holds four numbers, xA, yA, xB and
 * yB, split by separators and ending in 16. Token 12 closes the block and is consumed.
 */
package com.dalvivik.pma.render;

/*
 * Lines drawing
 */
public class LineParser extends PglParser {
 
  public static void parseLines() {
    double xA, yA, xB, yB;
    if (lexer.token == 23) {
      lexer.nextToken();
      if (lexer.token == 16)
        lexer.nextToken();
      else
        reportError();
    }
    else
      reportError();

    // Rows are read until token 12.
    while (lexer.token != 12) {
      if (lexer.token == 30) {
        xA = lexer.numberValue;
        lexer.nextToken();
        if (lexer.token == 14) {
          lexer.nextToken();
          if (lexer.token == 30) {
            yA = lexer.numberValue;
            lexer.nextToken();
            if (lexer.token == 14) {
              lexer.nextToken();
              if (lexer.token == 30) {
                xB = lexer.numberValue;
                lexer.nextToken();
                if (lexer.token == 14) {
                  lexer.nextToken();
                  if (lexer.token == 30) {
                    yB = lexer.numberValue;
                    lexer.nextToken();
                    if (lexer.token == 16) {
                      // A panel is built only after the whole row, including its end of line, has
                      // been read, so the row 1,2,1,8 gives VerticalLinePanel(1, 2, 1, 8).
                      PglViewer.canvasPanel.add(new VerticalLinePanel(xA, yA, xB, yB));
                      lexer.nextToken(); // to the next token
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
    // Skip the closing 12.
    lexer.nextToken();
  }
}

/*
 * Parses a block of text records and adds one RotatedTextPanel for each row to the shared
 * PglViewer canvas. After a header end of line, each row is read in two phases. First come
 * attribute items, each followed by a separator (14), until the first number; these are string
 * codes, the rotation tokens 25, 26 and 27, and tokens 43 and 4. Then come four numbers and a
 * quoted text (32), ending in end of line (16). The block closes with 12 followed by 16.
 */
package com.dalvivik.pma.render;

/*
 * Parses a record: text printed with attributes such as rotation,
 * orientation and font.
 */

public class RecordParser extends PglParser {

  /**
   * The attribute locals are declared once, outside the row loop, and are never reset, so an
   * attribute set on one row stays in force for every later row in the block. fontPoints stays 10
   * until a C code changes it.
   */
  public static void parseRecord() {
    boolean inverted = false;
    boolean expanded = false;
    int fontPoints = 10;
    boolean bold = false;
    boolean italic = false;
    int rotation = 0;
    boolean uppercase = false;
    boolean underline = false;
    boolean outline = false;
    boolean shadow = false;
    boolean border = false;
    int shadowHeight = 0;
    int fontScheme  = 0;
    int vres = 0;
    int hres = 0;
    int pageOffset = 0;
    String text = "";

    // The current token is skipped without being checked. An end of line must follow it, or the
    // whole block is rejected with a single error.
    lexer.nextToken();    
    if (lexer.token == 16) {
      lexer.nextToken();
      while(lexer.token != 12) {
        // Attributes up to the first number
        while (lexer.token != 30) {
          // String codes are matched by exact value or by prefix. An unrecognised string reports
          // an error and abandons the whole block, leaving the lexer on that string.
          if (lexer.token == 31) {
            if (lexer.stringValue.equals("R")) { //$NON-NLS-1$
              inverted = true;
              lexer.nextToken(); // into the next token
              if (lexer.token == 14) {
                lexer.nextToken();
              }
              else
                reportError();
            }
            else if (lexer.stringValue.equals("E")) { //$NON-NLS-1$
              expanded = true;
              lexer.nextToken();
              if (lexer.token == 14) {
                lexer.nextToken();
              }
              else
                reportError();
            }

            else if (lexer.stringValue.charAt(0) == 'C') {
              // The C code is read by position. Only the single character at index 1 gives the
              // point size, and index 3 picks bold (A) or italic (B); for example, C2xA sets
              // fontPoints to 2 and sets bold. The string needs at least four characters, or
              // charAt(3) throws StringIndexOutOfBoundsException, and a non-digit at index 1 makes
              // parseInt throw NumberFormatException.
              fontPoints = Integer.parseInt(lexer.stringValue.substring(1,2));
              if (lexer.stringValue.charAt(3) == 'A')
                bold = true;
              else if (lexer.stringValue.charAt(3) == 'B')
                italic = true;

              lexer.nextToken();
              if (lexer.token == 14) {
                lexer.nextToken();
              }
              else
                reportError();
            }

            else if (lexer.stringValue.equals("UC")) { //$NON-NLS-1$
              uppercase = true;
              lexer.nextToken();
              if (lexer.token == 14) {
                lexer.nextToken();
              }
              else
                reportError();
            }
            else if (lexer.stringValue.equals("D")) { //$NON-NLS-1$
              underline = true;
              lexer.nextToken();
              if (lexer.token == 14) {
                lexer.nextToken();
              }
              else
                reportError();
            }
            else if (lexer.stringValue.startsWith("HSD")) { //$NON-NLS-1$
              border = true;
              shadowHeight = Integer.parseInt(lexer.stringValue.substring(3));
              lexer.nextToken();
              if (lexer.token == 14) {
                lexer.nextToken();
              }
              else
                reportError();
            }
            else if (lexer.stringValue.startsWith("HS")) { //$NON-NLS-1$
              shadow = true;
              shadowHeight = Integer.parseInt(lexer.stringValue.substring(2));
              lexer.nextToken();
              if (lexer.token == 14) {
                lexer.nextToken();
              }
              else
                reportError();
            }
            else {
              reportError();
              return;
            }
          }
          else if (lexer.token == 26) {
            rotation = 1;
            lexer.nextToken();
            if(lexer.token == 14) {
              lexer.nextToken();
            }
            else
              reportError();
            
          }
          else if (lexer.token == 25) {
            rotation = 3;
            lexer.nextToken();
            if(lexer.token == 14) {
              lexer.nextToken();
            }
            else
              reportError();
            
          }
          else if (lexer.token == 27) {
            rotation = 2;
            lexer.nextToken();
            if(lexer.token == 14) {
              lexer.nextToken();
            }
            else
              reportError();
            
          }
          else if (lexer.token != 43 && lexer.token != 4) {
            reportError();
            return;
          }
          if (lexer.token == 43) {
            underline = true;
            lexer.nextToken();      
            if(lexer.token == 14) {
              lexer.nextToken();
            }
            else
              reportError();
          }
          if (lexer.token == 4) {
            outline = true;
            lexer.nextToken();      
            if(lexer.token == 14) {
              lexer.nextToken();
            }
            else
              reportError();
          }
        }
        // Position, font, page offset and text
        if (lexer.token == 30) {
          vres = lexer.numberValue;
          lexer.nextToken();
          if(lexer.token == 14) {
            lexer.nextToken();
          }
          else
            reportError();
          if (lexer.token == 30) {
            hres = lexer.numberValue;
            lexer.nextToken();
            if(lexer.token == 14) {
              lexer.nextToken();
            }
            else
              reportError();
            if (lexer.token == 30) {
              fontScheme = lexer.numberValue;
              lexer.nextToken();
              if(lexer.token == 14) {
                lexer.nextToken();
              }
              else
                reportError();
              if (lexer.token == 30) {
                pageOffset = lexer.numberValue;
                lexer.nextToken();
                if(lexer.token == 14) {
                  lexer.nextToken();
                }
                else
                  reportError();
                // A panel is added only when a quoted text follows the page offset. If the end of
                // line after the text is missing, an error is reported but the panel is still
                // created.
                if (lexer.token == 32) {
                  text = lexer.stringValue;
                  lexer.nextToken();
                  if (lexer.token == 16) { // End of the Simple Record
                    lexer.nextToken();
                  }
                  else
                    reportError();
                  RotatedTextPanel txt = new RotatedTextPanel(rotation, fontPoints, shadowHeight, vres, hres, fontScheme, pageOffset,
                      inverted, expanded, bold, italic, uppercase, underline, outline, shadow, border, text);
                  PglViewer.canvasPanel.add(txt);
                }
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
    
      // Consume the closing 12 and the end of line that must follow it.
      if (lexer.token == 12) {
        lexer.nextToken();
        if(lexer.token == 16) {
          lexer.nextToken();
        }
        else
          reportError();
      }
    }
    else {
      reportError();
    }
  }


}

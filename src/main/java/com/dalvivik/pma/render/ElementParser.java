/*
 * Parses one element line. It expects a keyword (7), a separator, an image name (31), a separator
 * and an image type token, then optional separated flags and a path. Type 38 builds a PcxPanel,
 * and type 39 builds a TiffPanel that is added to the shared PglViewer canvas. Both panels get the
 * name, the path and a rotation in degrees.
 */
package com.dalvivik.pma.render;

public class ElementParser extends PglParser {

  public static void parseElement() {
    boolean inverted = false;
    int rotation = 0;
    boolean bold = false;

    // A missing keyword reports an error, but the rest of the line is still checked.
    if(lexer.token == 7) {
      lexer.nextToken(); //skip keyword
    }
    else
      reportError();
    if(lexer.token == 14) {
      lexer.nextToken(); //skip separator
      if(lexer.token == 31) {
        String iName = lexer.stringValue; //Image name
        lexer.nextToken(); // skip variable
        if(lexer.token == 14) {
          lexer.nextToken(); //skip separator
          if(lexer.token == 38) {
            lexer.nextToken(); // Skip PCX
            // Each flag follows a separator. Rotation keeps the last rotation flag seen: 26 gives
            // -90, 25 gives 90, 27 gives 180, and 0 is the default. A separator followed by any
            // other token ends the loop and leaves that token unconsumed.
            while(lexer.token == 14) {
              lexer.nextToken(); // Skip separator
              if(lexer.token == 40) {
                lexer.nextToken();
                inverted = true;
              }
              else if(lexer.token == 26) {
                lexer.nextToken();
                rotation = -90;
              }
              else if(lexer.token == 25) {
                lexer.nextToken();
                rotation = 90;
              }
              else if(lexer.token == 27) {
                lexer.nextToken();
                rotation = 180;
              }
              else if(lexer.token == 41) {
                lexer.nextToken();
                bold = true;
              }
            }
            // The path is taken from stringValue once readRawText has run after the flags.
            lexer.readRawText();
            String name = lexer.stringValue; //Image full path
            PcxPanel t = new PcxPanel(iName, name, rotation);
          }
          
          else if(lexer.token == 39) {
            lexer.nextToken(); // Skip image type
            // Flags are handled the same way as in the 38 branch; only the panel type differs.
            while(lexer.token == 14) {
              lexer.nextToken(); // Skip separator
              if(lexer.token == 40) {
                lexer.nextToken();
                inverted = true;
              }
              else if(lexer.token == 26) {
                lexer.nextToken();
                rotation = -90;
              }
              else if(lexer.token == 25) {
                lexer.nextToken();
                rotation = 90;
              }
              else if(lexer.token == 27) {
                lexer.nextToken();
                rotation = 180;
              }
              else if(lexer.token == 41) {
                lexer.nextToken();
                bold = true;
              }
            }
            lexer.readRawText();
            String name = lexer.stringValue; //Image full path
            PglViewer.canvasPanel.add(new TiffPanel(iName, name, rotation));
          }
          
          else {
            reportError();
          }
        }
        else {
          reportError();
        }
      }
      else {
        reportError();
      }
    }
    else {
      reportError();
    }
  }
}

/*
 * Reads one character-area command from the token stream and adds a single RegionPanel to the
 * preview panel. The caller's line, column and mode are passed through unchanged as the start
 * values. One pass walks a fixed order of optional parts: a CD flag, a rotation token, an X size
 * field, an H height field, token 36 with a number, a BF field and token 43. Then come the
 * required column, row and text fields. The pass ends by dropping everything up to token 12, so
 * the outer loop runs only once.
 */
package com.dalvivik.pma.layout;

import com.dalvivik.pma.render.ParserState;

public class CharacterParser extends CommandParser {

  public static void parseCharacter(int line, int col, int mode) {

    String rotation = "";
    int cdFlag = 0;
    boolean aspectRatio = true;
    int reserved = 0;
    int xEnd = 0;
    int yStart = 0;
    int yEnd = 0;
    int xCenter = 0;
    int yCenter = 0;
    int startCol = col;
    int startLine = line;
    int startMode = mode;
    int textLength = 0;
    int colValue = 0;
    int rowValue = 0;
    int heightParam = 0;
    int angleOffset = 0;

    // token 30 carries a number in value, tokens 31 and 32 carry text
    while (ParserState.type != 12) {
      // The CD flag is recognised only as the very first token of the pass, and only as a text
      // token equal to CD.
      if (ParserState.type == 31 && ParserState.text.equals("CD")) {
        cdFlag = 1;
        parser.advance();
      }

      if (ParserState.type == 14) {
        parser.advance();
      } else {
        skipToNextField();
      }

      if (ParserState.type == 26
          || ParserState.type == 25
          || ParserState.type == 42
          || ParserState.type == 27) {
        rotation = ParserState.text;
        parser.advance();
      }

      if (ParserState.type == 14) {
        parser.advance();
      }

      // For an X field, a 'D' at index 2 sets aspectRatio true and takes the digit at index 3;
      // otherwise aspectRatio is false and the digit at index 2 is used. For example, X1D5 gives
      // true and 5, while X13 gives false and 3. Text shorter than the index read throws
      // StringIndexOutOfBoundsException, and Character.getNumericValue returns -1 for a character
      // with no numeric value.
      if (ParserState.type == 31 && ParserState.text.charAt(0) == 'X') {
        int numericValue;

        if (ParserState.text.charAt(2) == 'D') {
          aspectRatio = true;
          numericValue = Character.getNumericValue(ParserState.text.charAt(3));
        } else {
          aspectRatio = false;
          numericValue = Character.getNumericValue(ParserState.text.charAt(2));
        }

        parser.advance();

        if (ParserState.type == 35) {
          parser.advance();
        } else {
          skipToNextField();
        }

        if (ParserState.type == 30) {
          xEnd = ParserState.value;
          parser.advance();
        } else {
          skipToNextField();
        }

        if (ParserState.type == 35) {
          parser.advance();
        } else {
          skipToNextField();
        }

        if (ParserState.type == 30) {
          yStart = ParserState.value;
          parser.advance();
        } else {
          skipToNextField();
        }

        if (ParserState.type == 35) {
          parser.advance();
        } else {
          skipToNextField();
        }

        if (ParserState.type == 30) {
          yEnd = ParserState.value;
          parser.advance();
        } else {
          skipToNextField();
        }

        // Both centres use integer division. The digit from the X field is averaged with xEnd, and
        // yStart is averaged with yEnd. For example, digit 5 with xEnd 20 gives 12, and yStart 3
        // with yEnd 8 gives 5.
        xCenter = (numericValue + xEnd) / 2;
        yCenter = (yStart + yEnd) / 2;
      }

      if (ParserState.type == 14) {
        parser.advance();
      }

      if (ParserState.type == 31) {
        if (ParserState.text.charAt(0) == 'H') {
          String temp = ParserState.text.substring(1);
          // The text after 'H' is parsed as a decimal integer, so H12 gives 12, while a
          // non-numeric remainder throws NumberFormatException.
          heightParam = new Integer(temp);
        }

        parser.advance();
      }

      if (ParserState.type == 36) {
        parser.advance();

        if (ParserState.type == 30) {
          angleOffset = ParserState.value;
          parser.advance();
        } else {
          skipToNextField();
        }
      }

      if (ParserState.type == 14) {
        parser.advance();
      }

      // Any text token opens this block, but only one starting with BF is consumed. A token 14 and
      // a number after it are passed over, and their value is not kept.
      if (ParserState.type == 31) {
        if (ParserState.text.charAt(0) == 'B'
            && ParserState.text.charAt(1) == 'F') {
          parser.advance();
        }

        if (ParserState.type == 14) {
          parser.advance();
        }

        if (ParserState.type == 30) {
          parser.advance();
        }
      }

      if (ParserState.type == 14) {
        parser.advance();
      }

      if (ParserState.type == 43) {
        parser.advance();
      }

      if (ParserState.type == 14) {
        parser.advance();
      }

      // The column and row are required; if either is missing, skipToNextField runs and the value
      // stays 0.
      if (ParserState.type == 30) {
        colValue = ParserState.value;
        parser.advance();
      } else {
        skipToNextField();
      }

      if (ParserState.type == 14) {
        parser.advance();
      } else {
        skipToNextField();
      }

      if (ParserState.type == 30) {
        rowValue = ParserState.value;
        parser.advance();
      } else {
        skipToNextField();
      }

      if (ParserState.type == 16) {
        parser.advance();
      } else {
        skipToNextField();
      }

      // Only the length of the token-32 text reaches the panel, not the text itself.
      if (ParserState.type == 32) {
        textLength = ParserState.text.length();
        parser.advance();
      } else {
        skipToNextField();
      }

      if (ParserState.type == 16) {
        parser.advance();
      } else {
        skipToNextField();
      }

      // Everything up to token 12 is discarded, which also ends the outer loop after this single
      // pass.
      while (ParserState.type != 12) {
        parser.advance();
      }
    }

    // Steps past token 12 before the panel is built, so the caller resumes at the next command.
    parser.advance();

    RegionPanel bf =
        new RegionPanel(
            rotation,
            cdFlag,
            aspectRatio,
            xCenter,
            yCenter,
            startCol,
            startLine,
            startMode,
            textLength,
            colValue,
            rowValue,
            heightParam,
            angleOffset);

    ViewerFrame.previewPanel.add(bf);
  }

}

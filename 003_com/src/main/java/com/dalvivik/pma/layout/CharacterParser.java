package com.dalvivik.pma.layout;

public class CharacterParser extends CommandParser {

  /**
   * Collects the options of a character-region command and adds a single RegionPanel for it after
   * token 12; if several records appear, only the last values are kept.
   */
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
    // The original position and mode are copied so the panel gets the values the command started
    // with.
    int startCol = col;
    int startLine = line;
    int startMode = mode;
    int textLength = 0;
    int colValue = 0;
    int rowValue = 0;
    int heightParam = 0;
    int angleOffset = 0;

    // token 30 carries a number in value, tokens 31 and 32 carry text
    while (TokenState.type != 12) {
      if (TokenState.type == 31 && TokenState.text.equals("CD")) {
        cdFlag = 1;
        parser.next();
      }

      if (TokenState.type == 14) {
        parser.next();
      } else {
        skipToNextField();
      }

      if (TokenState.type == 26
          || TokenState.type == 25
          || TokenState.type == 42
          || TokenState.type == 27) {
        rotation = TokenState.text;
        parser.next();
      }

      if (TokenState.type == 14) {
        parser.next();
      }

      // An X option may have a D at index 2, which marks a fixed aspect ratio and moves the single
      // digit to index 3.
      if (TokenState.type == 31 && TokenState.text.charAt(0) == 'X') {
        int numericValue;

        if (TokenState.text.charAt(2) == 'D') {
          aspectRatio = true;
          // Only one digit is read, so "XD7" gives 7, and a non-digit gives -1.
          numericValue = Character.getNumericValue(TokenState.text.charAt(3));
        } else {
          aspectRatio = false;
          numericValue = Character.getNumericValue(TokenState.text.charAt(2));
        }

        parser.next();

        if (TokenState.type == 35) {
          parser.next();
        } else {
          skipToNextField();
        }

        if (TokenState.type == 30) {
          xEnd = TokenState.value;
          parser.next();
        } else {
          skipToNextField();
        }

        if (TokenState.type == 35) {
          parser.next();
        } else {
          skipToNextField();
        }

        if (TokenState.type == 30) {
          yStart = TokenState.value;
          parser.next();
        } else {
          skipToNextField();
        }

        if (TokenState.type == 35) {
          parser.next();
        } else {
          skipToNextField();
        }

        if (TokenState.type == 30) {
          yEnd = TokenState.value;
          parser.next();
        } else {
          skipToNextField();
        }

        // Integer midpoints; for example, a start of 3 and an end of 10 give 6.
        xCenter = (numericValue + xEnd) / 2;
        yCenter = (yStart + yEnd) / 2;
      }

      if (TokenState.type == 14) {
        parser.next();
      }

      if (TokenState.type == 31) {
        if (TokenState.text.charAt(0) == 'H') {
          String temp = TokenState.text.substring(1);
          // Everything after H must be an integer, or a NumberFormatException is thrown.
          heightParam = new Integer(temp);
        }

        parser.next();
      }

      if (TokenState.type == 36) {
        parser.next();

        if (TokenState.type == 30) {
          angleOffset = TokenState.value;
          parser.next();
        } else {
          skipToNextField();
        }
      }

      if (TokenState.type == 14) {
        parser.next();
      }

      if (TokenState.type == 31) {
        // The text must be at least two characters, or charAt(1) throws.
        if (TokenState.text.charAt(0) == 'B'
            && TokenState.text.charAt(1) == 'F') {
          parser.next();
        }

        if (TokenState.type == 14) {
          parser.next();
        }

        if (TokenState.type == 30) {
          parser.next();
        }
      }

      if (TokenState.type == 14) {
        parser.next();
      }

      if (TokenState.type == 43) {
        parser.next();
      }

      if (TokenState.type == 14) {
        parser.next();
      }

      if (TokenState.type == 30) {
        colValue = TokenState.value;
        parser.next();
      } else {
        skipToNextField();
      }

      if (TokenState.type == 14) {
        parser.next();
      } else {
        skipToNextField();
      }

      if (TokenState.type == 30) {
        rowValue = TokenState.value;
        parser.next();
      } else {
        skipToNextField();
      }

      if (TokenState.type == 16) {
        parser.next();
      } else {
        skipToNextField();
      }

      if (TokenState.type == 32) {
        textLength = TokenState.text.length();
        parser.next();
      } else {
        skipToNextField();
      }

      if (TokenState.type == 16) {
        parser.next();
      } else {
        skipToNextField();
      }

      // Discards whatever is left before token 12, so anything after the text string is ignored.
      while (TokenState.type != 12) {
        parser.next();
      }
    }

    parser.next();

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

/*
 * Reads a font command after token 50 and dispatches its options until token 16 or 17. Token 48
 * passes the number that follows to Units.setOrientation, token 53 passes it to Units.setDpi, and
 * token 54 passes it to Units.setMode. Each helper advances past its keyword but leaves the number
 * as the current token, so the loop's default branch consumes it on the next pass. The terminating
 * 16 or 17 is left unconsumed for the caller.
 */
package com.dalvivik.pma.layout;

import com.dalvivik.pma.render.ParserState;

public class FontParser extends CommandParser {

    public static void parseFont() {

        if (ParserState.type == 50) {
            parser.advance();
        } else {
            skipToNextField();
        }

        while (ParserState.type != 16
                && ParserState.type != 17) {

            switch (ParserState.type) {
                case 48 :
                    parseFontSize();
                    break;

                case 53 :
                    parseFontWidth();
                    break;

                case 54 :
                    parseFontAngle();
                    break;

                default :
                    parser.advance();
            }
        }
    }

    private static void parseFontSize() {

        if (ParserState.type == 48) {
            parser.advance();
        } else {
            skipToNextField();
        }

        // If no number follows the keyword, skipToNextField runs and Units keeps its previous
        // orientation.
        if (ParserState.type == 30) {
            Units.setOrientation(ParserState.value);
        } else {
            skipToNextField();
        }
    }

    private static void parseFontWidth() {

        if (ParserState.type == 53) {
            parser.advance();
        } else {
            skipToNextField();
        }

        if (ParserState.type == 30) {
            Units.setDpi(ParserState.value);
        } else {
            skipToNextField();
        }
    }

    private static void parseFontAngle() {

        if (ParserState.type == 54) {
            parser.advance();
        } else {
            skipToNextField();
        }

        if (ParserState.type == 30) {
            Units.setMode(ParserState.value);
        } else {
            skipToNextField();
        }
    }
}

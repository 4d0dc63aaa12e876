package com.dalvivik.pma.layout;

public class FontParser extends CommandParser {

    /**
     * Reads settings until token 16 or 17, dispatching each keyword to a handler and stepping over
     * any other token.
     */
    public static void parseFont() {

        if (TokenState.type == 50) {
            parser.next();
        } else {
            skipToNextField();
        }

        while (TokenState.type != 16
                && TokenState.type != 17) {

            switch (TokenState.type) {
                case 48 :
                    // Despite the names, these handlers set orientation, dpi and mode in Units,
                    // and they do not consume the number they read.
                    parseFontSize();
                    break;

                case 53 :
                    parseFontWidth();
                    break;

                case 54 :
                    parseFontAngle();
                    break;

                default :
                    parser.next();
            }
        }
    }

    private static void parseFontSize() {

        if (TokenState.type == 48) {
            parser.next();
        } else {
            skipToNextField();
        }

        // Because the numeric token is not consumed, the outer loop later reaches it through the
        // default case and steps past it.
        if (TokenState.type == 30) {
            Units.setOrientation(TokenState.value);
        } else {
            skipToNextField();
        }
    }

    private static void parseFontWidth() {

        if (TokenState.type == 53) {
            parser.next();
        } else {
            skipToNextField();
        }

        if (TokenState.type == 30) {
            Units.setDpi(TokenState.value);
        } else {
            skipToNextField();
        }
    }

    private static void parseFontAngle() {

        if (TokenState.type == 54) {
            parser.next();
        } else {
            skipToNextField();
        }

        if (TokenState.type == 30) {
            Units.setMode(TokenState.value);
        } else {
            skipToNextField();
        }
    }
}

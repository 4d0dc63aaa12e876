package com.dalvivik.pma.layout;

public class DefineParser extends CommandParser {

    /**
     * Reads the mode, dpi and key of an image definition and applies them to the image already
     * stored under that key.
     */
    public static void parseDefine() {

        // local declarations
        int mode = 0;
        int dpi = 0;
        String key = "";

        if (TokenState.type == 7) {

            parser.next();

        } else {
            skipToNextField();
        }

        if (TokenState.type == 16) {

            parser.next();

            if (TokenState.type == 30) {

                mode = TokenState.value;

                parser.next();

                if (TokenState.type == 14) {

                    parser.next();

                    if (TokenState.type == 30) {

                        dpi = TokenState.value;

                        parser.next();

                        if (TokenState.type == 14) {

                            parser.next();

                            if (TokenState.type == 31) {

                                // get the file name or download name
                                key = TokenState.text;

                                // update the image record
                                ImagePanel.updateByKey(key, mode, dpi);

                                parser.next();

                                // skip the rest of the field and the two tokens after it
                                while (TokenState.type != 12) {
                                    parser.next();
                                }

                                parser.next();

                                parser.next();

                                return;

                            } else {

                                skipToNextField();

                            } // if-else
                        } else {

                            skipToNextField();

                        } // if-else
                    } else {

                        skipToNextField();

                    } // if-else
                } else {

                    skipToNextField();

                } // if-else
            } else {

                skipToNextField();

            } // if-else
        } else {

            skipToNextField();

        } // if-else
    }
}

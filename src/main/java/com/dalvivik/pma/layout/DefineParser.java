/*
 * Reads a define command made of token 7, token 16, a number, token 14, a number, token 14 and a
 * text key. It passes the key, the first number as mode and the second as dpi to
 * ImagePanel.updateByKey. If any token along the chain is not the expected one, skipToNextField is
 * called and no record is updated.
 */
package com.dalvivik.pma.layout;

import com.dalvivik.pma.render.ParserState;

public class DefineParser extends CommandParser {

    public static void parseDefine() {

        // local declarations
        int mode = 0;
        int dpi = 0;
        String key = "";

        if (ParserState.type == 7) {

            parser.advance();

        } else {
            skipToNextField();
        }

        if (ParserState.type == 16) {

            parser.advance();

            // For example, numbers 1 and 300 followed by key LOGO lead to updateByKey("LOGO", 1,
            // 300).
            if (ParserState.type == 30) {

                mode = ParserState.value;

                parser.advance();

                if (ParserState.type == 14) {

                    parser.advance();

                    if (ParserState.type == 30) {

                        dpi = ParserState.value;

                        parser.advance();

                        if (ParserState.type == 14) {

                            parser.advance();

                            if (ParserState.type == 31) {

                                // get the file name or download name
                                key = ParserState.text;

                                // update the image record
                                ImagePanel.updateByKey(key, mode, dpi);

                                // The record is updated before the rest of the field is consumed,
                                // so ImagePanel receives the values even if the remaining tokens
                                // are malformed.
                                parser.advance();

                                // skip the rest of the field and the two tokens after it
                                while (ParserState.type != 12) {
                                    parser.advance();
                                }

                                // The first advance steps past token 12 and the second past
                                // whatever token follows it, whatever its type.
                                parser.advance();

                                parser.advance();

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

/*
 * Reads a box command from the shared token state in ParserState and adds one BoxPanel to the
 * preview panel for each complete group of five numbers. The opening is expected to be token 7
 * then token 16. After that, each group must be number, 14, number, 14, number, 14, number, 14,
 * number, closed by token 16. Each step reads ParserState.type and ParserState.value, then moves
 * on with parser.advance.
 */
package com.dalvivik.pma.layout;

import com.dalvivik.pma.render.ParserState;

public class BoxParser extends CommandParser {

    /**
     * On a normal exit the token 12 that ended the loop is consumed. When token 17 appears between
     * boxes, the method returns without advancing, so the caller still sees token 17 as the
     * current token.
     */
    public static void parseBoxes() {

        double depth;
        double top;
        double left;
        double bottom;
        double right;

        if (ParserState.type == 7) {
            parser.advance();

            if (ParserState.type == 16) {
                parser.advance();
            } else {
                skipToNextField();
            }
        } else {
            skipToNextField();
        }

        // each box is five numeric fields separated by token 14
        while (ParserState.type != 12) {

            // The numbers are taken in the order depth, top, left, bottom, right; for example, 0,
            // 10, 20, 60, 90 give a box 70 pixels-worth of units wide from left 20 to right 90 and
            // 50 tall from top 10 to bottom 60 before Units converts them.
            if (ParserState.type == 30) {

                depth = ParserState.value;

                parser.advance();

                if (ParserState.type == 14) {

                    parser.advance();

                    if (ParserState.type == 30) {

                        top = ParserState.value;

                        parser.advance();

                        if (ParserState.type == 14) {

                            parser.advance();

                            if (ParserState.type == 30) {

                                left = ParserState.value;

                                parser.advance();

                                if (ParserState.type == 14) {

                                    parser.advance();

                                    if (ParserState.type == 30) {

                                        bottom = ParserState.value;

                                        parser.advance();

                                        if (ParserState.type == 14) {
                                            parser.advance();

                                            if (ParserState.type == 30) {
                                                right = ParserState.value;

                                                parser.advance();

                                                // A box is built only after the fifth number is
                                                // followed by token 16; a break anywhere earlier in
                                                // the chain calls skipToNextField and the partial
                                                // values are discarded.
                                                if (ParserState.type == 16) {
                                                    BoxPanel bp =
                                                            new BoxPanel(
                                                                    depth, top, left, bottom, right);
                                                    ViewerFrame.previewPanel.add(bp);

                                                    parser.advance();
                                                } else {
                                                    skipToNextField();
                                                }
                                            } else {
                                                skipToNextField();
                                            }
                                        } else {
                                            skipToNextField();
                                        }
                                    } else {
                                        skipToNextField();
                                    }
                                } else {
                                    skipToNextField();
                                }
                            } else {
                                skipToNextField();
                            }
                        } else {
                            skipToNextField();
                        }
                    } else {
                        skipToNextField();
                    }

                } else {
                    skipToNextField();
                }
            } else if (ParserState.type == 16) {
                parser.advance();
            } else if (ParserState.type == 17) {
                return;
            } else {
                skipToNextField();
            }
        }

        // Consumes the token 12 that ended the loop.
        parser.advance();
    }
}

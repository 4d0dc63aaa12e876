/*
 * Reads a line command opened by token 23 and then token 16. It adds one VerticalLinePanel to the
 * preview panel for each group of four numbers joined by token 14 and closed by token 16.
 * VerticalLinePanel takes the second number as its horizontal position and the third and fourth as
 * its top and bottom. The loop ends at token 12, which is consumed on the way out.
 */
package com.dalvivik.pma.layout;

import com.dalvivik.pma.render.ParserState;

public class LineParser extends CommandParser {

    public static void parseLines() {

        double colParam;
        double rowParam;
        double lastCol;
        double lastRow;

        if (ParserState.type == 23) {
            parser.advance();

            if (ParserState.type == 16) {
                parser.advance();
            } else {
                skipToNextField();
            }
        } else {
            skipToNextField();
        }

        // each line is four numeric fields separated by token 14
        while (ParserState.type != 12) {
            // Any token that does not start a group, including a stray 16, goes to
            // skipToNextField.
            if (ParserState.type == 30) {
                colParam = ParserState.value;
                parser.advance();

                if (ParserState.type == 14) {
                    parser.advance();

                    if (ParserState.type == 30) {
                        rowParam = ParserState.value;
                        parser.advance();

                        if (ParserState.type == 14) {
                            parser.advance();

                            if (ParserState.type == 30) {
                                lastCol = ParserState.value;
                                parser.advance();

                                if (ParserState.type == 14) {
                                    parser.advance();

                                    if (ParserState.type == 30) {
                                        lastRow = ParserState.value;
                                        parser.advance();

                                        // For example, 5, 40, 10, 90 followed by token 16 build
                                        // VerticalLinePanel(5.0, 40.0, 10.0, 90.0), a line at
                                        // horizontal 40 from 10 down to 90. Without the closing
                                        // 16, the group is dropped.
                                        if (ParserState.type == 16) {
                                            VerticalLinePanel vlp =
                                                    new VerticalLinePanel(
                                                            colParam, rowParam, lastCol, lastRow);

                                            ViewerFrame.previewPanel.add(vlp);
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
        }

        // Consumes the token 12 that ended the loop.
        parser.advance();
    }
}

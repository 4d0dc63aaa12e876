/*
 * Reads a graph-line command opened by token 24 and then token 16. It adds one LinePanel to the
 * preview panel for each group of four numbers joined by token 14 and closed by token 16. The
 * numbers are passed on in the order read: column, row, end column, end row. The loop ends at
 * token 12, which is consumed on the way out.
 */
package com.dalvivik.pma.layout;

import com.dalvivik.pma.render.ParserState;

public class GraphLineParser extends CommandParser {

    public static void parseGraphLines() {

        double colParam;
        double rowParam;
        double lastCol;
        double lastRow;

        if (ParserState.type == 24) {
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

            // Every token that does not start a group goes to skipToNextField, including a stray
            // 16 or a 17. This differs from BoxParser, which treats those two specially.
            if (ParserState.type == 30) {

                // store the col position
                colParam = ParserState.value;

                parser.advance();

                if (ParserState.type == 14) {
                    parser.advance();

                    if (ParserState.type == 30) {

                        // store the row position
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

                                        // For example, 10, 20, 10, 80 followed by token 16 produce
                                        // LinePanel(10.0, 20.0, 10.0, 80.0). If the closing 16 is
                                        // missing, the group is dropped and no panel is added.
                                        if (ParserState.type
                                                == 16) {

                                            LinePanel lp =
                                                    new LinePanel(
                                                            colParam,
                                                            rowParam,
                                                            lastCol,
                                                            lastRow);

                                            ViewerFrame.previewPanel.add(lp);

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

package com.dalvivik.pma.layout;

public class GraphLineParser extends CommandParser {

    /**
     * Parses a list of graphic lines, each given as four numbers, and adds one LinePanel per
     * complete line.
     */
    public static void parseGraphLines() {

        double colParam;
        double rowParam;
        double lastCol;
        double lastRow;

        // Token 24 opens this command; the body is otherwise the same as the vertical-line list.
        if (TokenState.type == 24) {
            parser.next();

            if (TokenState.type == 16) {
                parser.next();
            } else {
                skipToNextField();
            }
        } else {
            skipToNextField();
        }

        // each line is four numeric fields separated by token 14
        while (TokenState.type != 12) {

            // A field out of order skips one field and the loop restarts, dropping the current
            // line.
            if (TokenState.type == 30) {

                // store the col position
                colParam = TokenState.value;

                parser.next();

                if (TokenState.type == 14) {
                    parser.next();

                    if (TokenState.type == 30) {

                        // store the row position
                        rowParam = TokenState.value;

                        parser.next();

                        if (TokenState.type == 14) {
                            parser.next();

                            if (TokenState.type == 30) {

                                lastCol = TokenState.value;

                                parser.next();

                                if (TokenState.type == 14) {
                                    parser.next();

                                    if (TokenState.type == 30) {

                                        lastRow = TokenState.value;

                                        parser.next();

                                        // A line is only added when token 16 closes its four
                                        // numbers.
                                        if (TokenState.type
                                                == 16) {

                                            LinePanel lp =
                                                    new LinePanel(
                                                            colParam,
                                                            rowParam,
                                                            lastCol,
                                                            lastRow);

                                            ViewerFrame.previewPanel.add(lp);

                                            parser.next();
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

        // Consumes token 12, which ends the list.
        parser.next();
    }
}

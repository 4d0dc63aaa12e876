package com.dalvivik.pma.layout;

public class LineParser extends CommandParser {

    /**
     * Parses a list of vertical lines, each given as four numbers, and adds one VerticalLinePanel
     * per complete line.
     */
    public static void parseLines() {

        double colParam;
        double rowParam;
        double lastCol;
        double lastRow;

        // Token 23 opens the command and token 16 follows it; either one missing makes the parser
        // skip a field instead.
        if (TokenState.type == 23) {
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
            // Any token out of order skips one field and restarts at the next record, so a bad
            // line is dropped without stopping the list.
            if (TokenState.type == 30) {
                colParam = TokenState.value;
                parser.next();

                if (TokenState.type == 14) {
                    parser.next();

                    if (TokenState.type == 30) {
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

                                        // A line is only kept when token 16 closes it, so four
                                        // numbers without it add nothing.
                                        if (TokenState.type == 16) {
                                            VerticalLinePanel vlp =
                                                    new VerticalLinePanel(
                                                            colParam, rowParam, lastCol, lastRow);

                                            ViewerFrame.previewPanel.add(vlp);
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

package com.dalvivik.pma.layout;

public class BoxParser extends CommandParser {

    /**
     * Parses a list of boxes, each given as five numbers (depth, top, left, bottom, right), and
     * adds one BoxPanel per complete box.
     */
    public static void parseBoxes() {

        double depth;
        double top;
        double left;
        double bottom;
        double right;

        if (TokenState.type == 6) {
            parser.next();

            if (TokenState.type == 16) {
                parser.next();
            } else {
                skipToNextField();
            }
        } else {
            skipToNextField();
        }

        // each box is five numeric fields separated by token 14
        while (TokenState.type != 12) {

            // Each expected field is checked in order; a mismatch skips one field and the loop
            // starts a new box from the next token.
            if (TokenState.type == 30) {

                depth = TokenState.value;

                parser.next();

                if (TokenState.type == 14) {

                    parser.next();

                    if (TokenState.type == 30) {

                        top = TokenState.value;

                        parser.next();

                        if (TokenState.type == 14) {

                            parser.next();

                            if (TokenState.type == 30) {

                                left = TokenState.value;

                                parser.next();

                                if (TokenState.type == 14) {

                                    parser.next();

                                    if (TokenState.type == 30) {

                                        bottom = TokenState.value;

                                        parser.next();

                                        if (TokenState.type == 14) {
                                            parser.next();

                                            if (TokenState.type == 30) {
                                                right = TokenState.value;

                                                parser.next();

                                                // A box is only added when token 16 closes its fifth
                                                // number.
                                                if (TokenState.type == 16) {
                                                    BoxPanel bp =
                                                            new BoxPanel(
                                                                    depth, top, left, bottom, right);
                                                    ViewerFrame.previewPanel.add(bp);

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

                } else {
                    skipToNextField();
                }
            } else {
                skipToNextField();
            }
        }

        // Consumes token 12, which ends the box list.
        parser.next();
    }
}

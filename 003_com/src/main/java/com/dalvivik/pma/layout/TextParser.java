package com.dalvivik.pma.layout;

public class TextParser extends CommandParser {

    /**
     * Parses one text command into a TextPanel per record, reading option tokens, then four
     * numeric fields and a quoted string, until token 12 ends the command.
     */
    public static void parseText() {

        // declare local variables
        boolean roll = false;
        boolean bold = false;
        int size = 10;
        boolean underlined = false;
        boolean italic = false;
        int angle = 0;
        boolean upperCase = false;
        boolean shadowed = false;
        boolean contoured = false;
        boolean inhibited = false;
        boolean hexSeq = false;
        int hexDumpSize = 0;
        int rowParam = 0;
        int colParam = 0;
        int afStart = 0;
        int afEnd = 0;
        String data = "";

        // token 30 carries a number in value, tokens 31 and 32 carry text
        parser.next();

        // Anything but token 16 here skips the whole command, so no panel is added.
        if (TokenState.type == 16) {

            parser.next();

            // Each pass reads one record; token 12 ends the list, and the following token is
            // consumed after the loop.
            while (TokenState.type != 12) {

                // options are read until the first numeric field
                while (TokenState.type != 30) {

                    if (TokenState.type == 31) {

                        // Options are matched by exact text, so "R" and "E" must stand alone while
                        // the C, HS and HSD forms carry digits inside the token.
                        if (TokenState.text.equals("R")) {
                            roll = true;
                            parser.next();

                            if (TokenState.type == 14) {
                                parser.next();
                            } else {
                                skipToNextField();
                            }

                        } else if (TokenState.text.equals("E")) {
                            bold = true;
                            parser.next();

                            if (TokenState.type == 14) {
                                parser.next();
                            } else {
                                skipToNextField();
                            }

                        } else if (TokenState.text.charAt(0) == 'C') {
                            // Reads a single digit after C, so "C5xA" gives size 5; the token must
                            // be at least four characters or charAt(3) throws.
                            size = Integer.parseInt(TokenState.text.substring(1, 2));

                            // The fourth character picks a style: A sets underline, B sets italic,
                            // and any other letter sets neither.
                            if (TokenState.text.charAt(3) == 'A') {
                                underlined = true;
                            } else if (TokenState.text.charAt(3) == 'B') {
                                italic = true;
                            }

                            parser.next();

                            if (TokenState.type == 14) {
                                parser.next();
                            } else {
                                skipToNextField();
                            }

                        } else if (TokenState.text.equals("UC")) {
                            upperCase = true;
                            parser.next();

                            if (TokenState.type == 14) {
                                parser.next();
                            } else {
                                skipToNextField();
                            }
                        } else if (TokenState.text.equals("D")) {
                            contoured = true;
                            parser.next();

                            if (TokenState.type == 14) {
                                parser.next();
                            } else {
                                skipToNextField();
                            }
                        } else if (TokenState.text.startsWith("HSD")) {
                            inhibited = true;
                            // The digits after HSD become the dump size, so "HSD16" gives 16;
                            // non-digits throw NumberFormatException.
                            hexDumpSize = Integer.parseInt(TokenState.text.substring(3));
                            parser.next();

                            if (TokenState.type == 14) {
                                parser.next();
                            } else {
                                skipToNextField();
                            }
                        } else if (TokenState.text.startsWith("HS")) {
                            hexSeq = true;
                            hexDumpSize = Integer.parseInt(TokenState.text.substring(2));
                            parser.next();

                            if (TokenState.type == 14) {
                                parser.next();
                            } else {
                                skipToNextField();
                            }
                        }
                    } else if (TokenState.type == 26) {
                        // Angle is stored in quarter turns, and TextPanel multiplies it by 90
                        // degrees; token 26 gives 1, 27 gives 2, and 25 gives 3.
                        angle = 1;
                        parser.next();

                        if (TokenState.type == 14) {
                            parser.next();
                        } else {
                            skipToNextField();
                        }
                    } else if (TokenState.type == 25) {
                        angle = 3;
                        parser.next();

                        if (TokenState.type == 14) {
                            parser.next();
                        } else {
                            skipToNextField();
                        }
                    } else if (TokenState.type == 27) {
                        angle = 2;
                        parser.next();

                        if (TokenState.type == 14) {
                            parser.next();
                        } else {
                            skipToNextField();
                        }
                    }

                    // This check and the shadow check after it run on every pass, after any option
                    // above, so a contour or shadow token can follow another option directly.
                    if (TokenState.type == 43) {
                        contoured = true;
                        parser.next();

                        if (TokenState.type == 14) {
                            parser.next();
                        } else {
                            skipToNextField();
                        }
                    }

                    if (TokenState.type == 4) {
                        shadowed = true;
                        parser.next();

                        if (TokenState.type == 14) {
                            parser.next();
                        } else {
                            skipToNextField();
                        }
                    }
                }

                // The fields are nested: row, column, then the two values passed as afStart and
                // afEnd, and a panel is built only when all four and the string are present.
                if (TokenState.type == 30) {
                    rowParam = TokenState.value;
                    parser.next();

                    if (TokenState.type == 14) {
                        parser.next();
                    } else {
                        skipToNextField();
                    }

                    if (TokenState.type == 30) {
                        colParam = TokenState.value;
                        parser.next();

                        if (TokenState.type == 14) {
                            parser.next();
                        } else {
                            skipToNextField();
                        }

                        if (TokenState.type == 30) {
                            afStart = TokenState.value;
                            parser.next();

                            if (TokenState.type == 14) {
                                parser.next();
                            } else {
                                skipToNextField();
                            }

                            if (TokenState.type == 30) {
                                afEnd = TokenState.value;
                                parser.next();

                                if (TokenState.type == 14) {
                                    parser.next();
                                } else {
                                    skipToNextField();
                                }

                                // With no token 32 here, nothing is skipped and the outer loop
                                // parses this token again as the start of a new record.
                                if (TokenState.type == 32) {
                                    data = TokenState.text;
                                    parser.next();

                                    if (TokenState.type == 16) {
                                        parser.next();
                                    } else {
                                        skipToNextField();
                                    }

                                    TextPanel tp =
                                            new TextPanel(
                                                    angle,
                                                    size,
                                                    hexDumpSize,
                                                    rowParam,
                                                    colParam,
                                                    afStart,
                                                    afEnd,
                                                    roll,
                                                    bold,
                                                    underlined,
                                                    italic,
                                                    upperCase,
                                                    contoured,
                                                    shadowed,
                                                    hexSeq,
                                                    inhibited,
                                                    data);

                                    ViewerFrame.previewPanel.add(tp);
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

            // Consumes token 12, which ends the command, before checking for the closing token 16.
            parser.next();

            if (TokenState.type == 16) {
                parser.next();
            } else {
                skipToNextField();
            }
        } else {
            skipToNextField();
        }
    }
}

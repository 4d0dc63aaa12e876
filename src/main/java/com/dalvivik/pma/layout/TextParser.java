/*
 * Reads a text command and adds a TextPanel to the preview panel for each text field it completes.
 * After the keyword and token 16, an option scan reads flags until the first number or token 17.
 * The text options are R, E, C…, UC, D, HSD… and HS…, and tokens 26, 25, 27, 43 and 4 also set
 * styling. Then four numbers for row, column, afStart and afEnd, separated by token 14, and a
 * token-32 text complete the panel. The option locals are initialised once, so a flag set for one
 * field carries over to later fields in the same command.
 */
package com.dalvivik.pma.layout;

import com.dalvivik.pma.render.ParserState;

public class TextParser extends CommandParser {

    /**
     * If the token after the keyword is not 16, only skipToNextField runs and nothing is built.
     * Otherwise, the method ends after stepping past the end token and one trailing 16.
     */
    public static void parseText() {

        // declare local variables
        boolean roll = false;
        boolean bold = false;
        // When no C option appears, size stays 10.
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
        parser.advance();

        if (ParserState.type == 16) {

            parser.advance();

            // Each pass of this loop handles one text field, and the loop stops at token 12 or 17.
            while (ParserState.type != 12 && ParserState.type != 17) {

                // options are read until the first numeric field
                while (ParserState.type != 30 && ParserState.type != 17) {

                    // Text options are tested in a fixed order by exact text, by first character
                    // and then by prefix, so the first matching test decides the branch.
                    if (ParserState.type == 31) {

                        // Roll also makes TextPanel clear its background and switch to black and
                        // white colours.
                        if (ParserState.text.equals("R")) {
                            roll = true;
                            parser.advance();

                            if (ParserState.type == 14) {
                                parser.advance();
                            } else {
                                skipToNextField();
                            }

                        } else if (ParserState.text.equals("E")) {
                            bold = true;
                            parser.advance();

                            if (ParserState.type == 14) {
                                parser.advance();
                            } else {
                                skipToNextField();
                            }

                        } else if (ParserState.text.charAt(0) == 'C') {
                            // For a C option, the single character at index 1 is the size, and the
                            // character at index 3 selects underline (A) or italic (B); index 2 is
                            // not read. For example, C8xA gives size 8 and underlined. Text
                            // shorter than 4 characters throws StringIndexOutOfBoundsException,
                            // and a non-digit at index 1 throws NumberFormatException.
                            size = Integer.parseInt(ParserState.text.substring(1, 2));

                            if (ParserState.text.charAt(3) == 'A') {
                                underlined = true;
                            } else if (ParserState.text.charAt(3) == 'B') {
                                italic = true;
                            }

                            parser.advance();

                            if (ParserState.type == 14) {
                                parser.advance();
                            } else {
                                skipToNextField();
                            }

                        } else if (ParserState.text.equals("UC")) {
                            upperCase = true;
                            parser.advance();

                            if (ParserState.type == 14) {
                                parser.advance();
                            } else {
                                skipToNextField();
                            }
                        } else if (ParserState.text.equals("D")) {
                            contoured = true;
                            parser.advance();

                            if (ParserState.type == 14) {
                                parser.advance();
                            } else {
                                skipToNextField();
                            }
                        } else if (ParserState.text.startsWith("HSD")) {
                            inhibited = true;
                            hexDumpSize = Integer.parseInt(ParserState.text.substring(3));
                            parser.advance();

                            if (ParserState.type == 14) {
                                parser.advance();
                            } else {
                                skipToNextField();
                            }
                        } else if (ParserState.text.startsWith("HS")) {
                            hexSeq = true;
                            hexDumpSize = Integer.parseInt(ParserState.text.substring(2));
                            parser.advance();

                            if (ParserState.type == 14) {
                                parser.advance();
                            } else {
                                skipToNextField();
                            }
                        } else {
                            // An unrecognised text option is consumed on its own, without the
                            // check for a following token 14.
                            parser.advance();
                        }
                    } else if (ParserState.type == 26) {
                        angle = 1;
                        parser.advance();

                        if (ParserState.type == 14) {
                            parser.advance();
                        } else {
                            skipToNextField();
                        }
                    } else if (ParserState.type == 25) {
                        angle = 3;
                        parser.advance();

                        if (ParserState.type == 14) {
                            parser.advance();
                        } else {
                            skipToNextField();
                        }
                    } else if (ParserState.type == 27) {
                        angle = 2;
                        parser.advance();

                        if (ParserState.type == 14) {
                            parser.advance();
                        } else {
                            skipToNextField();
                        }
                    } else if (ParserState.type != 43 && ParserState.type != 4) {
                        parser.advance();
                    }

                    // These checks also run right after any option above, so a 43 or 4 that
                    // directly follows another option is handled in the same pass.
                    if (ParserState.type == 43) {
                        contoured = true;
                        parser.advance();

                        if (ParserState.type == 14) {
                            parser.advance();
                        } else {
                            skipToNextField();
                        }
                    }

                    if (ParserState.type == 4) {
                        shadowed = true;
                        parser.advance();

                        if (ParserState.type == 14) {
                            parser.advance();
                        } else {
                            skipToNextField();
                        }
                    }
                }

                // For example, numbers 100, 50, 2, 3 and the text HELLO give rowParam 100,
                // colParam 50, afStart 2, afEnd 3 and data HELLO. TextPanel later uses afStart to
                // select the font size.
                if (ParserState.type == 30) {
                    rowParam = ParserState.value;
                    parser.advance();

                    if (ParserState.type == 14) {
                        parser.advance();
                    } else {
                        skipToNextField();
                    }

                    if (ParserState.type == 30) {
                        colParam = ParserState.value;
                        parser.advance();

                        if (ParserState.type == 14) {
                            parser.advance();
                        } else {
                            skipToNextField();
                        }

                        if (ParserState.type == 30) {
                            afStart = ParserState.value;
                            parser.advance();

                            if (ParserState.type == 14) {
                                parser.advance();
                            } else {
                                skipToNextField();
                            }

                            if (ParserState.type == 30) {
                                afEnd = ParserState.value;
                                parser.advance();

                                if (ParserState.type == 14) {
                                    parser.advance();
                                } else {
                                    skipToNextField();
                                }

                                // A panel is built only when the text token arrives after the four
                                // numbers. If it is missing, nothing is built and the loop
                                // continues without calling skipToNextField.
                                if (ParserState.type == 32) {
                                    data = ParserState.text;
                                    parser.advance();

                                    // The closing 16 is not required, because the panel is built
                                    // even when skipToNextField runs instead.
                                    if (ParserState.type == 16) {
                                        parser.advance();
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

            // Steps past the token 12 or 17 that ended the outer loop, then expects one final
            // token 16.
            parser.advance();

            if (ParserState.type == 16) {
                parser.advance();
            } else {
                skipToNextField();
            }
        } else {
            skipToNextField();
        }
    }
}

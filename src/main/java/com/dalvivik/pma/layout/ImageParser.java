/*
 * Reads an image command made of token 7, token 14, a text key, token 14 and a format token,
 * either 38 or 39. For either format, a run of options is read, each preceded by token 14: 40 and
 * 41 set flip, and 26, 25 and 27 set angle to -90, 90 and 180. The next token's text is then taken
 * as the image header and a panel is built. The 38 branch builds a PcxPanel and returns; the 39
 * branch builds a TiffPanel and adds it to the preview panel directly.
 */
package com.dalvivik.pma.layout;

import com.dalvivik.pma.render.ParserState;

public class ImageParser extends CommandParser {

    public static void parseImage() {

        // declared local variables
        int mode = 0;
        int flip = 0;
        int angle = 0;
        String imageType = "";
        String key = "";

        if (ParserState.type == 7) {
            parser.advance();
        } else {
            skipToNextField();
        }

        if (ParserState.type == 14) {

            parser.advance();

            if (ParserState.type == 31) {

                key = ParserState.text;
                parser.advance();

                if (ParserState.type == 14) {

                    parser.advance();

                    if (ParserState.type == 38) {

                        parser.advance();

                        // The option loop continues only while token 14 comes next. An option
                        // token other than the five listed is not consumed, so it ends the loop
                        // unless it happens to be 14. When several rotation tokens appear, the
                        // last one sets angle.
                        while (ParserState.type == 14) {

                            parser.advance();

                            if (ParserState.type == 40) {

                                parser.advance();
                                flip = 1;
                            } else if (ParserState.type == 26) {

                                parser.advance();
                                angle = -90;
                            } else if (ParserState.type == 25) {

                                parser.advance();
                                angle = 90;
                            } else if (ParserState.type == 27) {

                                parser.advance();
                                angle = 180;
                            } else if (ParserState.type == 41) {

                                parser.advance();
                                flip = 1;
                            }
                        }

                        // Advances ParserState directly instead of calling parser, and reads the
                        // next token's text as the image type data.
                        ParserState.advance();

                        // PcxPanel reads 16-bit little-endian bounds from characters 4 through 11
                        // of this header, so the header must be at least 12 characters long.
                        imageType = ParserState.text;

                        // process the PCX image
                        @SuppressWarnings("unused")
						PcxPanel pcxp = new PcxPanel(key, imageType, angle);
                        // Returns without adding the panel to the preview panel. PcxPanel
                        // registers itself in its constructor and is added to the preview panel
                        // only when its refresh method is called.
                        return;

                    } else if (ParserState.type == 39) {
                        parser.advance();

                        while (ParserState.type == 14) {
                            parser.advance();

                            if (ParserState.type == 40) {
                                parser.advance();
                                flip = 1;
                            } else if (ParserState.type == 26) {
                                parser.advance();
                                angle = -90;
                            } else if (ParserState.type == 25) {
                                parser.advance();
                                angle = 90;
                            } else if (ParserState.type == 27) {
                                parser.advance();
                                angle = 180;
                            } else if (ParserState.type == 41) {
                                parser.advance();
                                flip = 1;
                            }
                        }

                        ParserState.advance();

                        imageType = ParserState.text;

                        // create the TiffPanel object and add to the panel
                        TiffPanel tp = new TiffPanel(key, imageType, angle);
                        // Unlike the 38 branch, the TIFF panel goes onto the preview panel as soon
                        // as it is built.
                        ViewerFrame.previewPanel.add(tp);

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
}

package com.dalvivik.pma.layout;

public class ImageParser extends CommandParser {

    /**
     * Parses an image placement: a key, then token 38 for PCX or 39 for TIFF, then optional flip
     * and rotation options separated by token 14.
     */
    public static void parseImage() {

        // declared local variables
        int mode = 0;
        int flip = 0;
        int angle = 0;
        String imageType = "";
        String key = "";

        if (TokenState.type == 7) {
            parser.next();
        } else {
            skipToNextField();
        }

        if (TokenState.type == 14) {

            parser.next();

            if (TokenState.type == 31) {

                key = TokenState.text;
                parser.next();

                if (TokenState.type == 14) {

                    parser.next();

                    if (TokenState.type == 38) {

                        parser.next();

                        // Any option after a separator that is not listed here is not consumed, so
                        // the next check sees the same token again and the loop stops.
                        while (TokenState.type == 14) {

                            parser.next();

                            if (TokenState.type == 40) {

                                parser.next();
                                flip = 1;
                            } else if (TokenState.type == 26) {

                                parser.next();
                                // Here angle is in degrees, unlike the quarter-turn codes
                                // TextParser passes to TextPanel.
                                angle = -90;
                            } else if (TokenState.type == 25) {

                                parser.next();
                                angle = 90;
                            } else if (TokenState.type == 27) {

                                parser.next();
                                angle = 180;
                            } else if (TokenState.type == 41) {

                                parser.next();
                                flip = 1;
                            }
                        }

                        // Advances TokenState directly instead of calling parser, and reads the
                        // next token's text as the image type data.
                        TokenState.advance();

                        imageType = TokenState.text;

                        // process the PCX image
                        @SuppressWarnings("unused")
						PcxPanel pcxp = new PcxPanel(key, imageType, angle);
                        return;

                    } else if (TokenState.type == 39) {
                        parser.next();

                        while (TokenState.type == 14) {
                            parser.next();

                            if (TokenState.type == 40) {
                                parser.next();
                                flip = 1;
                            } else if (TokenState.type == 26) {
                                parser.next();
                                angle = -90;
                            } else if (TokenState.type == 25) {
                                parser.next();
                                angle = 90;
                            } else if (TokenState.type == 27) {
                                parser.next();
                                angle = 180;
                            } else if (TokenState.type == 41) {
                                parser.next();
                                flip = 1;
                            }
                        }

                        TokenState.advance();

                        imageType = TokenState.text;

                        // create the TiffPanel object and add to the panel
                        TiffPanel tp = new TiffPanel(key, imageType, angle);
                        // TIFF panels, unlike PCX ones, go straight into the preview panel.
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

package com.dalvivik.pma.cfg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StreamTokenizer;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

/** UTF-8 menu text keeps its high-byte escapes after a low one. */
class Part013PmaCfgMenuTextTest {

    @Test
    void highEscapeAfterLowEscapeDecodes() throws Exception {
        PmaCfgDataModel dm = new PmaCfgDataModel();
        dm.supportsUTF8 = true;
        PmaCfgMenu menu = new PmaCfgMenu("media", dm);
        StreamTokenizer tokens = new StreamTokenizer(new StringReader("A\\x41caf\\xC3\\xA9 \""));
        tokens.resetSyntax();
        tokens.wordChars(33, 255);
        tokens.whitespaceChars(0, 32);
        menu.addText(tokens, 0);
        assertEquals("A\\x41caf\u00e9", menu.getMessage(0));
    }
}

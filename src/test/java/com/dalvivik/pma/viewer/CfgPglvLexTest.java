package com.dalvivik.pma.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CfgPglvLexTest {

    @TempDir
    File dir;

    @Test
    void splitsPglIntoSymbols() throws Exception {
        File pgl = new File(dir, "t.pgl");
        Files.write(pgl.toPath(), "~PAPER;WIDTH 8.5\nalpha\nR;2;3;1;1;*HELLO*\nSTOP\n".getBytes("ISO-8859-1"));

        new PglvLex(pgl.getPath());
        int[] expected = {15, 50, 14, 48, 30, 16, 1, 16, 31, 14, 30, 14, 30, 14, 30, 14, 30, 14, 32, 16, 12, 16, 17};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], PglvLex.sym, "token " + i + " '" + PglvLex.ident + "'");
            if (i == 4) {
                assertEquals(8, PglvLex.number);
            }
            if (i == 18) {
                assertEquals("HELLO", PglvLex.ident);
            }
            PglvLex.Next();
        }
    }
}

package com.dalvivik.pma.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Part016LineCommandParserTest {

    @TempDir
    File dir;

    private void lex(String pgl) throws Exception {
        File f = new File(dir, "t.pgl");
        Files.write(f.toPath(), pgl.getBytes("ISO-8859-1"));
        PglParser.lexer = new ParserState(f.getPath());
        UnitScale.setZoomFactor(100);
    }

    @Test
    void scaleLineSetsBothScales() throws Exception {
        lex("SCALE;DOT;50;70\n");
        LineCommandParser.parseLineCommand();
        assertEquals(50, UnitScale.getHorizontalScale());
        assertEquals(70, UnitScale.getVerticalScale());
    }

    @Test
    void unknownScaleUnitIsReported() throws Exception {
        PglViewer.itemCombo = new JComboBox<String>();
        lex("SCALE;FOO\n");
        LineCommandParser.parseLineCommand();
        assertEquals("FOO", PglViewer.itemCombo.getItemAt(0));
    }
}

package com.dalvivik.pma.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Part001PglViewerTest {

    @TempDir
    File dir;

    @BeforeEach
    void viewerState() {
        PglViewer.canvasPanel = new JPanel();
        PglViewer.itemCombo = new JComboBox<String>();
    }

    private void parse(String pgl) throws Exception {
        File f = new File(dir, "t.pgl");
        Files.write(f.toPath(), pgl.getBytes("ISO-8859-1"));
        new PglParser(f.getPath(), 100);
    }

    @Test
    void drawsBoxesAndLinesOfAPglFile() throws Exception {
        parse("SCALE;DOT;60;72\nBOX\n1;10;10;20;20\nSTOP\nVERT\n1;5;1;30\nSTOP\n");
        assertEquals(2, PglViewer.canvasPanel.getComponentCount());
        assertTrue(PglViewer.canvasPanel.getComponent(0) instanceof BoxPanel);
        assertTrue(PglViewer.canvasPanel.getComponent(1) instanceof VerticalLinePanel);
        assertEquals(0, PglViewer.itemCombo.getItemCount());
    }

    @Test
    void scaleCommandSetsUnitsPerInch() throws Exception {
        parse("SCALE;DOT;60;72\n");
        assertEquals(60, UnitScale.getHorizontalScale());
        assertEquals(72, UnitScale.getVerticalScale());
        parse("SCALE;CHAR;8\n");
        assertEquals(10, UnitScale.getHorizontalScale());
        assertEquals(8, UnitScale.getVerticalScale());
    }

    @Test
    void boxRowMissingANumberIsSkippedAndTheNextRowDrawn() throws Exception {
        assertTimeoutPreemptively(Duration.ofSeconds(20),
            () -> parse("SCALE;DOT;60;72\nBOX\n1;10;10;20\n1;10;10;20;20\nSTOP\n"));
        assertEquals(1, PglViewer.canvasPanel.getComponentCount());
        assertTrue(PglViewer.canvasPanel.getComponent(0) instanceof BoxPanel);
    }

    @Test
    void fontHeaderOnTheLastLineWithoutLineEndIsRead() throws Exception {
        FontManager.fontFamily = "Monospaced";
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> parse("FONT;FACE 92250;BOLD ON;SLANT OFF"));
        assertEquals("Serif", FontManager.fontFamily);
    }

    @Test
    void unknownRecordAttributeEndsTheRecordAndLaterCommandsAreDrawn() throws Exception {
        assertTimeoutPreemptively(Duration.ofSeconds(20),
            () -> parse("SCALE;DOT;60;72\nALPHA\nX;10;10;0;0;*hi*\nSTOP\nBOX\n1;10;10;20;20\nSTOP\n"));
        assertEquals(1, PglViewer.canvasPanel.getComponentCount());
        assertTrue(PglViewer.canvasPanel.getComponent(0) instanceof BoxPanel);
    }

    @Test
    void barcodesWithoutStopAtEndOfFileAreDrawn() throws Exception {
        for (String type : new String[] {"C128C", "C3/9"}) {
            viewerState();
            assertTimeoutPreemptively(Duration.ofSeconds(20),
                () -> parse("SCALE;DOT;60;72\nBARCODE\n" + type + ";XRD1:1:2:2;H7;10;20\n*12*\n"));
            assertEquals(1, PglViewer.canvasPanel.getComponentCount(), type);
            assertTrue(PglViewer.canvasPanel.getComponent(0) instanceof RotatedMarker, type);
        }
    }

    @Test
    void elementsWithoutStopAtEndOfFileEndTheParse() throws Exception {
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> parse("SCALE;DOT;60;72\nBARCODE\nUPCA;XRD1:1:2:2\n"));
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> parse("LOGO\n10;20;NAME\n"));
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> parse("SCALE;DOT;60;72\nHORZ\n1;1;1;10\n"));
        assertEquals(1, PglViewer.canvasPanel.getComponentCount());
        assertTrue(PglViewer.canvasPanel.getComponent(0) instanceof HorizontalLinePanel);
    }

    @Test
    void unknownCommandIsListedAsError() throws Exception {
        parse("BOGUS;1\n");
        assertEquals("BOGUS;1", PglViewer.itemCombo.getItemAt(0));
    }
}

package com.dalvivik.pma.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A PGL form is parsed into the viewer's panels; lines it can't show are listed as messages. */
class CfgPglViewerTest {

    @TempDir
    File dir;

    @Test
    void formIsShownAsPanels() throws Exception {
        File pgl = new File(dir, "form.pgl");
        Files.write(pgl.toPath(), ("~CREATE;FORM\n"
            + "SCALE;DOT;60;72\n"
            + "ALPHA\nR;10;20;1;1;*SHIPPING*\nSTOP\n"
            + "BOX\n2;5;5;100;200\nSTOP\n"
            + "BARCODE\nC3/9;H5;30;40\n*12345*\nSTOP\n").getBytes("ISO-8859-1"));

        PGLViewer.mainPanel = new JPanel();
        PGLViewer.sysMsgs = new JComboBox();
        new PglvParser(pgl.getPath(), 9999);

        assertEquals(3, PGLViewer.mainPanel.getComponentCount());
        assertEquals(PglvTextPanel.class, PGLViewer.mainPanel.getComponent(0).getClass());
        assertEquals(PglvBoxPanel.class, PGLViewer.mainPanel.getComponent(1).getClass());
        assertEquals(PglvBarcodePanel.class, PGLViewer.mainPanel.getComponent(2).getClass());
        assertEquals("CREATE;FORM", PGLViewer.sysMsgs.getItemAt(0));
    }

    private static void parse(File pgl, String form) throws Exception {
        Files.write(pgl.toPath(), ("~CREATE;FORM\nSCALE;DOT;60;72\n" + form).getBytes("ISO-8859-1"));
        PGLViewer.mainPanel = new JPanel();
        PGLViewer.sysMsgs = new JComboBox();
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> new PglvParser(pgl.getPath(), 9999));
    }

    @Test
    void alphaWithTwoCharacterCompressionAndAnEntryWithoutText() throws Exception {
        parse(new File(dir, "alpha.pgl"), "ALPHA\nC5;10;20;1;1;*X*\n30;20;1;1\nSTOP\n"
            + "BOX\n2;5;5;100;200\nSTOP\n");
        assertEquals(PglvTextPanel.class, PGLViewer.mainPanel.getComponent(0).getClass());
        assertEquals(PglvBoxPanel.class, PGLViewer.mainPanel.getComponent(1).getClass());
    }

    @Test
    void blankLineInHorzTableKeepsLaterLines() throws Exception {
        parse(new File(dir, "horz.pgl"), "HORZ\n2;10;5;100\n\n2;20;5;100\nSTOP\n");
        assertEquals(2, PGLViewer.mainPanel.getComponentCount());
    }

    @Test
    void blankLineInVertTableKeepsLaterLines() throws Exception {
        parse(new File(dir, "vert.pgl"), "VERT\n2;10;5;100\n\n2;20;5;100\nSTOP\n");
        assertEquals(2, PGLViewer.mainPanel.getComponentCount());
    }
}
